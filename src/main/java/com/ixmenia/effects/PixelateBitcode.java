/*
 * Pixelate kernel: every cell copies the top-left cell of the block it falls in.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Kernels;

import java.nio.charset.StandardCharsets;

/**
 * The "pixelate" kernel. Slot 1 gives each b x b block (b in global 0) the colour of its top-left
 * pixel in the image of global 1; b <= 1 copies the input.
 */
public class PixelateBitcode implements Kernels {
    // The bitcode names this class; the runtime loads it and runs its kernels.
    public static byte[] getBitcode32() {
        return PixelateBitcode.class.getName().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBitcode64() {
        return getBitcode32();
    }

    @Override
    public int run(int slot, int x, int y, int in, Object[] g) {
        int b = (Integer) g[0];
        // This also keeps b = 0 away from the modulo below.
        if (b <= 1) {
            return in;
        }
        // Rounds each coordinate down to a multiple of b: with b = 8, cell (13, 21) reads (8, 16).
        return ((Allocation) g[1]).cell(x - x % b, y - y % b);
    }
}
