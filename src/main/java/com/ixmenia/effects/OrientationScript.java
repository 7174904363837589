/*
 * Wraps a compiled RenderScript script that holds four kernels for reordering pixels, all sharing
 * two ints and one bound source allocation. A caller sets the globals, then calls one apply
 * method. Each apply method checks that ain and aout are U8_4 with identical shapes and launches
 * its own kernel slot from ain into aout. Each apply method also has a two-argument overload that
 * passes null launch options, so the whole allocation is processed. The setters are synchronized
 * and the apply methods are not, so a launch uses whatever values were set last.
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
 * Exposes four kernels in slots 1–4 (applyRotateLeft, applyRotateRight, applyFlipHorizontal,
 * applyFlipVertical). All share the width, height and source image globals in slots 0–2.
 */
public class OrientationScript extends ScriptC {
    private int width;
    private int height;
    private Allocation sourceImage;

    private Element intElement;
    private Element allocationElement;
    private Element pixelElement;

    public OrientationScript(RenderScript rs) {
        // The script is identified as "orientation" and loaded from the 32-bit or 64-bit bitcode
        // that OrientationBitcode supplies, whichever the runtime needs.
        super(rs, "orientation", OrientationBitcode.getBitcode32(), OrientationBitcode.getBitcode64());
        intElement = Element.I32(rs);
        allocationElement = Element.ALLOCATION(rs);
        pixelElement = Element.U8_4(rs);
    }

    // Accessors
    public synchronized void setWidth(int width) {
        // Width and height are sent as given, and nothing here checks them against ain, aout or
        // the source image.
        setVar(0, width);
        this.width = width;
    }

    public synchronized void setHeight(int height) {
        setVar(1, height);
        this.height = height;
    }

    public synchronized void setSourceImage(Allocation sourceImage) {
        // Binds the allocation itself rather than copying it, so later writes to it are visible to
        // subsequent launches.
        setVar(2, sourceImage);
        this.sourceImage = sourceImage;
    }

    public void applyRotateLeft(Allocation ain, Allocation aout) {
        // Null launch options run the rotate-left kernel over every cell of ain.
        applyRotateLeft(ain, aout, null);
    }

    public void applyRotateLeft(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // Each cell must be four unsigned bytes, so a single-channel U8 allocation in either
        // argument throws here.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        // The same shape check guards all four kernels, so even for a rotation aout must have
        // ain's X and Y. A 640x480 ain with a 480x640 aout throws.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Slot 1 is the first kernel after root slot 0, here rotate-left. Null user data is
        // passed.
        forEach(1, ain, aout, null, sc);
        return;
    }

    public void applyRotateRight(Allocation ain, Allocation aout) {
        // Delegates with null options, running rotate-right over the full allocation.
        applyRotateRight(ain, aout, null);
    }

    public void applyRotateRight(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        // The identical shape rule applies here: count, X, Y, Z, faces and mipmaps must all match.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Slot 2 selects the rotate-right kernel. If the script's kernel order changes, this method
        // runs a different kernel without any error.
        forEach(2, ain, aout, null, sc);
        return;
    }

    public void applyFlipHorizontal(Allocation ain, Allocation aout) {
        // Delegates with null options, running flip-horizontal over the full allocation.
        applyFlipHorizontal(ain, aout, null);
    }

    public void applyFlipHorizontal(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        // The rule matches the other kernels: for example, 800x600 against 800x600 passes and
        // 800x600 against 600x800 throws.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Slot 3 is flip-horizontal, and like the other slots it depends on the kernel order
        // compiled into the script.
        forEach(3, ain, aout, null, sc);
        return;
    }

    public void applyFlipVertical(Allocation ain, Allocation aout) {
        // Delegates with null options, running flip-vertical over the full allocation.
        applyFlipVertical(ain, aout, null);
    }

    public void applyFlipVertical(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // A non-U8_4 ain throws before the output is even examined.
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
        // Slot 4 is the flip-vertical kernel. Slots 1–4 must stay in step with the kernel order in
        // the compiled script.
        forEach(4, ain, aout, null, sc);
        return;
    }

}
