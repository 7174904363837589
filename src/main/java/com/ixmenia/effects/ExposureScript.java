/*
 * Runs a compiled RenderScript kernel over U8_4 pixels using two globals: an int in slot 0 and a
 * 256-entry int table in slot 1. Each setter pushes its value into the script at once and records
 * it in a field. apply validates both allocations and launches kernel slot 1 from ain into aout,
 * so the launch sees whatever values were pushed last.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class ExposureScript extends ScriptC {
    private int exposure;
    private int[] curve;

    private Element intElement;
    private Element pixelElement;

    public ExposureScript(RenderScript rs) {
        super(rs, "exposure", ExposureBitcode.getBitcode32(), ExposureBitcode.getBitcode64());
        intElement = Element.I32(rs);
        pixelElement = Element.U8_4(rs);
    }

    // Accessors
    public synchronized void setExposure(int exposure) {
        // The value is sent unchanged, with no range check.
        setVar(0, exposure);
        this.exposure = exposure;
    }

    public synchronized void setCurve(int[] curve) {
        // Only the caller's array reference is kept here. The loop copies the values into the
        // packer, so later edits to that array do not reach the script until setCurve runs again.
        this.curve = curve;
        // 4 bytes per I32 times 256 entries gives a 1024-byte buffer. The curve must hold at least
        // 256 values, or the loop throws ArrayIndexOutOfBoundsException, and entries past index
        // 255 are ignored. A null curve throws NullPointerException.
        FieldPacker fp = new FieldPacker(4 * 256);
        for (int i = 0; i < 256; i++) {
            fp.addI32(curve[i]);
        }
        // The script global is a 256-entry int array
        setVar(1, fp, intElement, new int[]{256});
    }

    public void apply(Allocation ain, Allocation aout) {
        apply(ain, aout, null);
    }

    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // Each cell must be four unsigned bytes. Any other element in either argument throws
        // before the shape check.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Kernel slot 1 is the first kernel after root slot 0. Null user data is passed, and null
        // options cover every cell.
        forEach(1, ain, aout, null, sc);
        return;
    }

}
