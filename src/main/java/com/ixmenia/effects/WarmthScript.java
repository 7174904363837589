/*
 * Runs a compiled RenderScript kernel over U8_4 pixels using three int globals in slots 0 to 2, in
 * setter order. Each setter writes its global immediately under the object lock and records the
 * value. apply checks that ain and aout are U8_4 with identical shape and launches kernel slot 1
 * from ain into aout, using whatever values were set last.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class WarmthScript extends ScriptC {
    private int temperature;
    private int tint;
    private int intensity;

    private Element intElement;
    private Element pixelElement;

    public WarmthScript(RenderScript rs) {
        super(rs, "warmth", WarmthBitcode.getBitcode32(), WarmthBitcode.getBitcode64());
        // I32 matches the three int globals, and U8_4 is the pixel layout apply requires.
        intElement = Element.I32(rs);
        pixelElement = Element.U8_4(rs);
    }

    // Accessors
    public synchronized void setTemperature(int temperature) {
        // The int is sent unchanged, so negative values and values of any size reach the script.
        setVar(0, temperature);
        this.temperature = temperature;
    }

    public synchronized void setTint(int tint) {
        // Slot 1 follows temperature and must match the script's second global.
        setVar(1, tint);
        this.tint = tint;
    }

    public synchronized void setIntensity(int intensity) {
        // Slot 2 is the third global, and no range is enforced here either.
        setVar(2, intensity);
        this.intensity = intensity;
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
        // A 720x1280 ain needs a 720x1280 aout with matching faces and mipmaps, and any difference
        // throws before launch.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Kernel slot 1 runs with null user data, and null options cover the whole allocation.
        forEach(1, ain, aout, null, sc);
        return;
    }

}
