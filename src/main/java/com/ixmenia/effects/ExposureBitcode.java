/*
 * Exposure kernel: a per-channel lookup that sends red, green and blue through one shared tone
 * curve while alpha passes through.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Kernels;

import java.nio.charset.StandardCharsets;

import static android.graphics.Color.alpha;
import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

/**
 * The "exposure" kernel. Slot 1 maps each channel through the 256-entry curve in global 1.
 */
public class ExposureBitcode implements Kernels {
    // The bitcode names this class; the runtime loads it and runs its kernels.
    public static byte[] getBitcode32() {
        return ExposureBitcode.class.getName().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBitcode64() {
        return getBitcode32();
    }

    @Override
    public int run(int slot, int x, int y, int in, Object[] g) {
        int[] curve = (int[]) g[1];
        // Channels run 0..255, so the curve needs at least 256 entries; the entry's value becomes
        // the output channel, e.g. curve[200] = 220 turns a red of 200 into 220.
        return Kernels.pack(alpha(in), curve[red(in)], curve[green(in)], curve[blue(in)]);
    }
}
