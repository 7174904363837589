// Stand-in for the RenderScript support runtime: does the work on the CPU in Java.
package android.support.v8.renderscript;

/**
 * The kernels of one script. The stand-in cannot run bitcode: a script's bitcode holds the name of
 * a class implementing this, which ScriptC loads.
 */
public interface Kernels {
    /**
     * Computes cell (x, y) of kernel slot's output from the input cell (ARGB) and the globals set
     * through setVar (Integer, Float, Allocation or int[], by index); returns ARGB.
     */
    int run(int slot, int x, int y, int in, Object[] globals);

    /** Packs channels, each clamped to 0..255 and rounded, into an ARGB colour. */
    static int pack(int a, float r, float g, float b) {
        return a << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    static int clamp(float v) {
        return Math.round(Math.max(0, Math.min(255, v)));
    }
}
