/*
 * Sets six float globals on a compiled RenderScript kernel and runs it over U8_4 pixels from ain
 * into aout. Each setter pushes its value at once under the object lock and keeps a copy in a
 * field. apply enforces matching U8_4 element type and shape on both allocations, then launches
 * kernel slot 1 with whatever parameter values were set last.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

/**
 * Six F32 globals, in slots 0–5 in setter order: strength, scaleX, scaleY, radius, falloff,
 * feather.
 */
public class VignetteScript extends ScriptC {
    private float strength;
    private float scaleX;
    private float scaleY;
    private float radius;
    private float falloff;
    private float feather;

    private Element floatElement;
    private Element pixelElement;

    public VignetteScript(RenderScript rs) {
        super(rs, "vignette", VignetteBitcode.getBitcode32(), VignetteBitcode.getBitcode64());
        // F32 matches all six globals, and U8_4 is the pixel layout apply checks for.
        floatElement = Element.F32(rs);
        pixelElement = Element.U8_4(rs);
    }

    // Accessors
    public synchronized void setStrength(float strength) {
        // Slot 0 must stay aligned with the first global declared in the script.
        setVar(0, strength);
        this.strength = strength;
    }

    /**
     * Values go to the script unchanged. No range is enforced for the scales, radius or any other
     * parameter.
     */
    public synchronized void setScaleX(float scaleX) {
        setVar(1, scaleX);
        this.scaleX = scaleX;
    }

    public synchronized void setScaleY(float scaleY) {
        // Slot 2 follows scaleX, so the two scales must not be swapped in either this class or the
        // script.
        setVar(2, scaleY);
        this.scaleY = scaleY;
    }

    public synchronized void setRadius(float radius) {
        // Sent through the float overload, so a negative or zero radius reaches the script
        // unchanged.
        setVar(3, radius);
        this.radius = radius;
    }

    public synchronized void setFalloff(float falloff) {
        setVar(4, falloff);
        this.falloff = falloff;
    }

    public synchronized void setFeather(float feather) {
        // Slot 5 is the last of the six globals, and adding a global to the script before it would
        // shift this index.
        setVar(5, feather);
        this.feather = feather;
    }

    public void apply(Allocation ain, Allocation aout) {
        apply(ain, aout, null);
    }

    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // A cell type other than four unsigned bytes in either argument throws before launch.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        // For example, 1024x1024 against 1024x1024 passes, while a 1024x1024 ain with a 512x512
        // aout fails the X check and throws.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Null user data is passed, and null options from the two-argument overload process every
        // cell.
        forEach(1, ain, aout, null, sc);
        return;
    }

}
