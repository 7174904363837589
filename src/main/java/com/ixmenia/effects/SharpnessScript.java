/*
 * Runs a compiled RenderScript kernel over U8_4 pixels, configured by a float in global 0 and a
 * bound image allocation in global 1. Setters write each global immediately under the object lock.
 * apply checks that ain and aout share element type and shape, then launches kernel slot 1 with
 * the values set last.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class SharpnessScript extends ScriptC {
    private float sharpness;
    private Allocation inputImage;

    private Element floatElement;
    private Element allocationElement;
    private Element pixelElement;

    public SharpnessScript(RenderScript rs) {
        super(rs, "sharpness", SharpnessBitcode.getBitcode32(), SharpnessBitcode.getBitcode64());
        // F32 and ALLOCATION match the two global kinds the setters write, and U8_4 is the
        // required pixel layout.
        floatElement = Element.F32(rs);
        allocationElement = Element.ALLOCATION(rs);
        pixelElement = Element.U8_4(rs);
    }

    // Accessors
    public synchronized void setSharpness(float sharpness) {
        // The float is sent without clamping, so zero, negative or very large values reach the
        // script as given.
        setVar(0, sharpness);
        this.sharpness = sharpness;
    }

    public synchronized void setInputImage(Allocation inputImage) {
        // The image is bound by reference, not copied, and no check here ties it to ain's size or
        // contents.
        setVar(1, inputImage);
        this.inputImage = inputImage;
    }

    public void apply(Allocation ain, Allocation aout) {
        apply(ain, aout, null);
    }

    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // Each cell must be four unsigned bytes, so a U8 or F32 allocation throws here.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        // A 1280x720 ain needs a 1280x720 aout with the same face and mipmap flags, or this
        // throws.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Null user data is passed, and null options from the short overload cover the whole
        // allocation.
        forEach(1, ain, aout, null, sc);
        return;
    }

}
