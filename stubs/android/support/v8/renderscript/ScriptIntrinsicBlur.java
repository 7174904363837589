// Stand-in for the RenderScript support runtime: does the work on the CPU in Java.
package android.support.v8.renderscript;

/** Gaussian blur of every channel, edges clamped. */
public class ScriptIntrinsicBlur extends Script {
    private Allocation input;
    private float radius = 5;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        // The element is not checked, unlike the library, which throws RSIllegalArgumentException
        // for anything but U8_4 or U8.
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    /** Blurs the input into aout: a row pass, then a column pass. */
    public void forEach(Allocation aout) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            weights[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += weights[i + r];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        int w = input.getType().getX(), h = input.getType().getY();
        aout.cells = pass(pass(input.cells, w, h, weights, 1, 0), w, h, weights, 0, 1);
    }

    private static int[] pass(int[] src, int w, int h, float[] weights, int dx, int dy) {
        int r = weights.length / 2;
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float[] c = new float[4];
                for (int i = -r; i <= r; i++) {
                    int sx = Math.max(0, Math.min(w - 1, x + i * dx));
                    int sy = Math.max(0, Math.min(h - 1, y + i * dy));
                    int p = src[sy * w + sx];
                    for (int ch = 0; ch < 4; ch++) {
                        c[ch] += weights[i + r] * ((p >>> (24 - 8 * ch)) & 255);
                    }
                }
                out[y * w + x] = Kernels.clamp(c[0]) << 24 | Kernels.pack(0, c[1], c[2], c[3]);
            }
        }
        return out;
    }
}
