/*
 * Warmth kernel: adds a fixed integer offset to each of red, green and blue, keeping alpha.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Kernels;

import java.nio.charset.StandardCharsets;

import static android.graphics.Color.alpha;
import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

/**
 * The "warmth" kernel. Slot 1 adds the temperature (global 0) to red, the tint (1) to green and the
 * intensity (2) to blue.
 */
public class WarmthBitcode implements Kernels {
    // The bitcode names this class; the runtime loads it and runs its kernels.
    public static byte[] getBitcode32() {
        return WarmthBitcode.class.getName().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBitcode64() {
        return getBitcode32();
    }

    @Override
    public int run(int slot, int x, int y, int in, Object[] g) {
        // Offsets may be negative; a temperature of 20 turns a red of 240 into 260, which goes to
        // pack as it is.
        return Kernels.pack(alpha(in), red(in) + (Integer) g[0], green(in) + (Integer) g[1], blue(in) + (Integer) g[2]);
    }
}
