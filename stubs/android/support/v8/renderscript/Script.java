// Stand-in for the RenderScript support runtime: does the work on the CPU in Java.
package android.support.v8.renderscript;

import java.util.Arrays;

/** A script: globals by index and kernels launched by slot. */
public class Script extends BaseObj {
    /** Launch options; the stand-in always launches over every cell. */
    public static final class LaunchOptions {
    }

    Kernels kernels;
    private Object[] globals = new Object[0];

    public void setVar(int index, int v) {
        set(index, v);
    }

    public void setVar(int index, float v) {
        set(index, v);
    }

    public void setVar(int index, BaseObj o) {
        set(index, o);
    }

    /** Sets an array global to the ints packed so far. */
    public void setVar(int index, FieldPacker v, Element e, int[] dims) {
        set(index, Arrays.copyOf(v.ints, v.count));
    }

    private void set(int index, Object value) {
        if (index >= globals.length) {
            globals = Arrays.copyOf(globals, index + 1);
        }
        globals[index] = value;
    }

    /** Runs kernel slot over every cell of aout; ain may be aout itself. */
    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
        // v and sc are ignored, so every cell always runs, while the library's launch options can
        // limit the range.
        int w = aout.getType().getX();
        int[] out = new int[aout.cells.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = kernels.run(slot, i % w, i / w, ain.cells[i], globals);
        }
        aout.cells = out;
    }
}
