/*
 * Runs a compiled RenderScript kernel over U8_4 pixels, configured by an int block size in global
 * 0 and a bound input image in global 1. Each setter writes its global right away. apply checks
 * that ain and aout are U8_4 with the same shape, then launches kernel slot 1 using whatever block
 * size and image were set last.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class PixelateScript extends ScriptC {
    private int blockSize;
    private Allocation inputImage;

    private Element intElement;
    private Element allocationElement;
    private Element pixelElement;

    public PixelateScript(RenderScript rs) {
        super(rs, "pixelate", PixelateBitcode.getBitcode32(), PixelateBitcode.getBitcode64());
        intElement = Element.I32(rs);
        allocationElement = Element.ALLOCATION(rs);
        pixelElement = Element.U8_4(rs);
    }

    // Accessors
    public synchronized void setBlockSize(int blockSize) {
        // There is no range check, so zero or negative block sizes reach the script unchanged.
        setVar(0, blockSize);
        this.blockSize = blockSize;
    }

    public synchronized void setInputImage(Allocation inputImage) {
        // The image is bound by reference and is separate from ain, so nothing here requires it to
        // be ain or to match its size.
        setVar(1, inputImage);
        this.inputImage = inputImage;
    }

    public void apply(Allocation ain, Allocation aout) {
        apply(ain, aout, null);
    }

    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // ain must have four unsigned bytes per cell, or the call throws before launch.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        // For example, ain and aout both 800x600 with no faces or mipmaps pass, while an 800x601
        // aout throws.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Null user data is passed, and null options from the short overload cover the whole
        // allocation.
        forEach(1, ain, aout, null, sc);
        return;
    }

}
