/*
 * Orientation kernels: each output cell copies one source cell picked by the slot, so the pixel
 * passed in is never used.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Kernels;

import java.nio.charset.StandardCharsets;

/**
 * The "orientation" kernels. They read the source image (global 2, W x H from globals 0 and 1),
 * not the input: slot 1 rotates left, 2 rotates right, 3 flips horizontally, 4 flips vertically.
 */
public class OrientationBitcode implements Kernels {
    // The bitcode names this class; the runtime loads it and runs its kernels.
    public static byte[] getBitcode32() {
        return OrientationBitcode.class.getName().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBitcode64() {
        return getBitcode32();
    }

    @Override
    public int run(int slot, int x, int y, int in, Object[] g) {
        int w = (Integer) g[0], h = (Integer) g[1];
        Allocation src = (Allocation) g[2];
        switch (slot) {
            case 1:
                // The output is h wide and w tall; with w = 4, output (0, 0) reads source (3, 0),
                // the top-right corner, which a left turn puts at the top-left.
                return src.cell(w - 1 - y, x);
            case 2:
                return src.cell(y, h - 1 - x);
            case 3:
                return src.cell(w - 1 - x, y);
            // Any slot other than 1 to 3 also lands here and flips vertically.
            default:
                return src.cell(x, h - 1 - y);
        }
    }
}
