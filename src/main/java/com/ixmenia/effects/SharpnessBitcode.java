/*
 * Sharpness kernel, an unsharp mask: the input's difference from a blurred copy is scaled and
 * added back to it.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Kernels;

import java.nio.charset.StandardCharsets;

import static android.graphics.Color.alpha;
import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

/**
 * The "sharpness" kernel. Slot 1 adds the input's difference to the blurred image (global 1)
 * times the amount (global 0).
 */
public class SharpnessBitcode implements Kernels {
    // The bitcode names this class; the runtime loads it and runs its kernels.
    public static byte[] getBitcode32() {
        return SharpnessBitcode.class.getName().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBitcode64() {
        return getBitcode32();
    }

    @Override
    public int run(int slot, int x, int y, int in, Object[] g) {
        float k = (Float) g[0];
        // The blurred image is read at the same cell, so it must have the input's size.
        int b = ((Allocation) g[1]).cell(x, y);
        // An input of 150 over a blur of 130 with k = 0.5 gives 150 + 20 * 0.5 = 160; k = 0
        // returns the input, and flat areas, where blur equals input, stay unchanged.
        return Kernels.pack(alpha(in), red(in) + (red(in) - red(b)) * k, green(in) + (green(in) - green(b)) * k,
                blue(in) + (blue(in) - blue(b)) * k);
    }
}
