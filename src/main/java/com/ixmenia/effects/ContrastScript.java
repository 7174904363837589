/*
 * Drives a compiled RenderScript kernel over U8_4 pixels with one int parameter held in script
 * global 0. A caller sets it with setContrast, which writes the global immediately. The caller
 * then calls apply, which checks ain and aout and runs kernel slot 1 from ain into aout using the
 * value last set.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class ContrastScript extends ScriptC {
    private int contrast;

    private Element intElement;
    private Element pixelElement;

    public ContrastScript(RenderScript rs) {
        // The script is identified as "contrast" and loaded from the 32-bit or 64-bit bitcode that
        // ContrastBitcode supplies, whichever the runtime needs.
        super(rs, "contrast", ContrastBitcode.getBitcode32(), ContrastBitcode.getBitcode64());
        intElement = Element.I32(rs);
        pixelElement = Element.U8_4(rs);
    }

    // Accessors
    public synchronized void setContrast(int contrast) {
        // Slot 0 is the script's first global, and the index must follow the order in which the
        // script declares its globals.
        setVar(0, contrast);
        this.contrast = contrast;
    }

    public void apply(Allocation ain, Allocation aout) {
        apply(ain, aout, null);
    }

    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // Both element checks require four unsigned bytes per cell, so an ARGB_8888 bitmap
        // allocation passes while a single-channel U8 allocation throws before any launch.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        // A 640x480 ain with a 480x640 aout fails the X check and throws here, so nothing is
        // launched.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Null user data, plus null launch options from the two-argument overload, runs the kernel
        // over the whole allocation.
        forEach(1, ain, aout, null, sc);
        return;
    }

}
