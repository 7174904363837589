/*
 * Applies a compiled RenderScript kernel to U8_4 pixels under a single float parameter held in
 * script global 0. setSaturation pushes the value immediately and records it. apply validates the
 * element type and shape of both allocations, then runs kernel slot 1 from ain into aout.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class SaturationScript extends ScriptC {
    private float saturation;

    private Element floatElement;
    private Element pixelElement;

    public SaturationScript(RenderScript rs) {
        super(rs, "saturation", SaturationBitcode.getBitcode32(), SaturationBitcode.getBitcode64());
        // F32 matches the float global, and U8_4 is the pixel layout every apply call requires.
        floatElement = Element.F32(rs);
        pixelElement = Element.U8_4(rs);
    }

    // Accessors
    public synchronized void setSaturation(float saturation) {
        // Sent through the float overload with no clamping, so any value, including negatives or
        // NaN, reaches the script.
        setVar(0, saturation);
        this.saturation = saturation;
    }

    public void apply(Allocation ain, Allocation aout) {
        apply(ain, aout, null);
    }

    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // Either allocation with a cell type other than four unsigned bytes throws here.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        // Six properties must match: cell count, X, Y, Z, faces and mipmaps. A mismatch in any one
        // of them throws before launch.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Kernel slot 1 runs with null user data, and null options mean every cell.
        forEach(1, ain, aout, null, sc);
        return;
    }

}
