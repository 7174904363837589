// Stand-in for the RenderScript support runtime: does the work on the CPU in Java.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

/** A grid of U8_4 cells, each held as an ARGB colour int. */
public class Allocation extends BaseObj {
    private final Type type;
    int[] cells;

    private Allocation(Type type) {
        this.type = type;
        cells = new int[type.getCount()];
    }

    /** Reads the bitmap's pixels into a new allocation of its size. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation a = new Allocation(new Type(Element.U8_4(rs), b.getWidth(), b.getHeight()));
        b.getPixels(a.cells, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return a;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    /**
     * Writes the cells into the bitmap, mutable or not, as the runtime does (Robolectric's bitmap
     * takes the buffer's ints as ARGB colours).
     */
    public void copyTo(Bitmap b) {
        // No size or format check here, unlike the support library's copyTo, which throws
        // RSIllegalArgumentException when the bitmap does not match the allocation.
        b.copyPixelsFromBuffer(IntBuffer.wrap(cells));
    }

    public Type getType() {
        return type;
    }

    /** The cell at (x, y), as kernels read it. */
    public int cell(int x, int y) {
        return cells[y * type.getX() + x];
    }
}
