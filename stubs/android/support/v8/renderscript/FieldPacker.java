// Stand-in for the RenderScript support runtime: does the work on the CPU in Java.
package android.support.v8.renderscript;

/** Packs values for an array global; holds the 32-bit ints added. */
public class FieldPacker {
    final int[] ints;
    int count;

    public FieldPacker(int len) {
        ints = new int[len / 4];
    }

    public void addI32(int v) {
        ints[count++] = v;
    }
}
