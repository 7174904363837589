/*
 * Vignette kernel: it subtracts one amount from red, green and blue that grows with the square of
 * the distance from a centre; alpha is untouched.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Kernels;

import java.nio.charset.StandardCharsets;

import static android.graphics.Color.alpha;
import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

/**
 * The "vignette" kernel. Slot 1 takes strength * d2 / feather off each channel, d2 being the
 * squared distance of the scaled cell from the centre. Globals: 0 strength, 1 scaleX, 2 scaleY,
 * 3 cx, 4 cy, 5 feather.
 */
public class VignetteBitcode implements Kernels {
    // The bitcode names this class; the runtime loads it and runs its kernels.
    public static byte[] getBitcode32() {
        return VignetteBitcode.class.getName().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBitcode64() {
        return getBitcode32();
    }

    @Override
    public int run(int slot, int x, int y, int in, Object[] g) {
        // Cell coordinates are scaled before the centre is taken off, so cx, cy and feather are in
        // the scaled units.
        float dx = x * (Float) g[1] - (Float) g[3];
        float dy = y * (Float) g[2] - (Float) g[4];
        // dx = 30, dy = 40, strength 0.4 and feather 100 give 0.4 * 2500 / 100 = 10 off each
        // channel; at the centre d is 0.
        float d = (Float) g[0] * (dx * dx + dy * dy) / (Float) g[5];
        return Kernels.pack(alpha(in), red(in) - d, green(in) - d, blue(in) - d);
    }
}
