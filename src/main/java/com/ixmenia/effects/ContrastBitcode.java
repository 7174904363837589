/*
 * Contrast kernel for the image runtime: it scales each colour channel's distance from mid-grey by
 * one factor derived from the contrast global, and keeps alpha as it is.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Kernels;

import java.nio.charset.StandardCharsets;

import static android.graphics.Color.alpha;
import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

/**
 * The "contrast" kernel. Slot 1 moves each channel away from 128 by (c + 180) / 180, c being the
 * contrast (-180..180) in global 0.
 */
public class ContrastBitcode implements Kernels {
    // The bitcode names this class; the runtime loads it and runs its kernels.
    public static byte[] getBitcode32() {
        return ContrastBitcode.class.getName().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBitcode64() {
        return getBitcode32();
    }

    @Override
    public int run(int slot, int x, int y, int in, Object[] g) {
        // c = 90 gives k = 1.5, so a red of 200 becomes 72 * 1.5 + 128 = 236; c = -180 gives k = 0
        // and every channel 128, and c = 0 leaves the pixel unchanged.
        float k = ((Integer) g[0] + 180) / 180f;
        return Kernels.pack(alpha(in), (red(in) - 128) * k + 128, (green(in) - 128) * k + 128, (blue(in) - 128) * k + 128);
    }
}
