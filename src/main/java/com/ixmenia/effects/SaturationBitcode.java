/*
 * Saturation kernel: each channel is pushed away from, or pulled toward, the pixel's weighted
 * luminance.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Kernels;

import java.nio.charset.StandardCharsets;

import static android.graphics.Color.alpha;
import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

/**
 * The "saturation" kernel. Slot 1 moves each channel away from the luminance by 1 + s / 100, s
 * (-100..100) being global 0.
 */
public class SaturationBitcode implements Kernels {
    // The bitcode names this class; the runtime loads it and runs its kernels.
    public static byte[] getBitcode32() {
        return SaturationBitcode.class.getName().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBitcode64() {
        return getBitcode32();
    }

    @Override
    public int run(int slot, int x, int y, int in, Object[] g) {
        // s = -100 gives k = 0 and a grey pixel, s = 0 keeps the pixel, s = 100 gives k = 2.
        float k = 1 + (Float) g[0] / 100;
        // The weights sum to 1, so a grey pixel (r = g = b) has l equal to its channels and stays
        // unchanged for any s.
        float l = 0.299f * red(in) + 0.587f * green(in) + 0.114f * blue(in);
        return Kernels.pack(alpha(in), l + (red(in) - l) * k, l + (green(in) - l) * k, l + (blue(in) - l) * k);
    }
}
