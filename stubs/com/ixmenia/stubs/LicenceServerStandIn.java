package com.ixmenia.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in for the vendor's licence server, on loopback. It always refuses: every request, whatever
 * it holds, gets the JSON answer {"isValid":false,"isPaid":false}.
 * Start it with: java com.ixmenia.stubs.LicenceServerStandIn [port], then pass the printed URL as
 * the system property ixmenia.verify.url.
 */
public final class LicenceServerStandIn {
    private static final byte[] REFUSAL = "{\"isValid\":false,\"isPaid\":false}".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;

    /** Binds to 127.0.0.1 on the given port (0 picks a free one). */
    public LicenceServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                while (in.read() != -1) {
                    // reads the request through; its content doesn't matter
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, REFUSAL.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(REFUSAL);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The verify address this stand-in answers on. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/verify";
    }

    public static void main(String[] args) throws IOException {
        LicenceServerStandIn standIn = new LicenceServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        standIn.start();
        System.out.println(standIn.url());
    }
}
