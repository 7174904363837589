package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

/**
 * Exposes four kernels in slots 1–4 (apply, applyFlipped, applyRotated, applyMirrored). All share
 * the rotation, mirror and overlay globals in slots 0–2.
 */
public class OrientationScript extends ScriptC {
    private int rotation;
    private int mirror;
    private Allocation overlay;

    private Element intElement;
    private Element allocationElement;
    private Element pixelElement;

    public OrientationScript(RenderScript rs) {
        super(rs, "orientation", OrientationBitcode.getBitcode32(), OrientationBitcode.getBitcode64());
        intElement = Element.I32(rs);
        allocationElement = Element.ALLOCATION(rs);
        pixelElement = Element.U8_4(rs);
    }

    // Accessors
    public synchronized void setRotation(int rotation) {
        // Global indices and kernel slots are separate index spaces; global 0 here is unrelated to
        // any kernel slot.
        setVar(0, rotation);
        this.rotation = rotation;
    }

    public synchronized void setMirror(int mirror) {
        setVar(1, mirror);
        this.mirror = mirror;
    }

    public synchronized void setOverlay(Allocation overlay) {
        setVar(2, overlay);
        this.overlay = overlay;
    }

    public void apply(Allocation ain, Allocation aout) {
        apply(ain, aout, null);
    }

    /**
     * Each entry point repeats the same validation, so every kernel gets U8_4 on both sides and
     * identical shapes.
     */
    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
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
        forEach(1, ain, aout, null, sc);
        return;
    }

    /**
     * The two-argument overloads pass null options, which launches over every cell.
     */
    public void applyFlipped(Allocation ain, Allocation aout) {
        applyFlipped(ain, aout, null);
    }

    public void applyFlipped(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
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
        // Slot 2 selects the flipped kernel. If the script's kernel order changes, this method
        // runs a different kernel without any error.
        forEach(2, ain, aout, null, sc);
        return;
    }

    public void applyRotated(Allocation ain, Allocation aout) {
        applyRotated(ain, aout, null);
    }

    public void applyRotated(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        // There is no exception for rotation: aout must still have ain's exact X, Y and Z. An
        // output with width and height swapped throws here unless the image is square.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(3, ain, aout, null, sc);
        return;
    }

    public void applyMirrored(Allocation ain, Allocation aout) {
        applyMirrored(ain, aout, null);
    }

    public void applyMirrored(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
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
        // Slot 4 is the mirrored kernel. Slots 1–4 must stay in step with the kernel order in the
        // compiled script.
        forEach(4, ain, aout, null, sc);
        return;
    }

}
