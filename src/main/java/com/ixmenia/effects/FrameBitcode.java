/*
 * Frame kernel: it maps each output cell onto the frame image and blends the frame over the input
 * by the frame's own alpha.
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
 * The "frame" kernel. Slot 1 lays the frame image (global 0, sized by globals 1 and 2) over the
 * input by its alpha, scaled to the input by scaleX and scaleY (globals 3 and 4).
 */
public class FrameBitcode implements Kernels {
    // The bitcode names this class; the runtime loads it and runs its kernels.
    public static byte[] getBitcode32() {
        return FrameBitcode.class.getName().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBitcode64() {
        return getBitcode32();
    }

    @Override
    public int run(int slot, int x, int y, int in, Object[] g) {
        // Output coordinates are divided by the scale and capped at the frame's last column and
        // row; a scaleX of 2.0 sends x = 101 to column 50.
        int fx = Math.min((int) (x / (Float) g[3]), (Integer) g[1] - 1);
        int fy = Math.min((int) (y / (Float) g[4]), (Integer) g[2] - 1);
        int f = ((Allocation) g[0]).cell(fx, fy);
        // Frame alpha 255 gives a = 1 and the frame colour alone; alpha 0 gives a = 0 and the
        // input unchanged. Output alpha is built the same way and clamped.
        float a = alpha(f) / 255f;
        return Kernels.pack(Kernels.clamp(alpha(f) + alpha(in) * (1 - a)), red(f) * a + red(in) * (1 - a),
                green(f) * a + green(in) * (1 - a), blue(f) * a + blue(in) * (1 - a));
    }
}
