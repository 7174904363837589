/*
 * Feeds a compiled RenderScript kernel a frame image, its size and two float scales, then runs it
 * per pixel from ain into aout. Each setter writes its global immediately under the object lock
 * and mirrors the value in a field. apply rejects allocations that are not U8_4 or whose shapes
 * differ, and otherwise launches kernel slot 1 with whatever globals were set last.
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
 * Five globals, in slots 0–4 in setter order: frame image, frame width, frame height, scale X,
 * scale Y.
 */
public class FrameScript extends ScriptC {
    private Allocation frameImage;
    private int frameWidth;
    private int frameHeight;
    private float scaleX;
    private float scaleY;

    private Element allocationElement;
    private Element intElement;
    private Element floatElement;
    private Element pixelElement;

    public FrameScript(RenderScript rs) {
        super(rs, "frame", FrameBitcode.getBitcode32(), FrameBitcode.getBitcode64());
        // There is one element per kind of global the setters write: allocation for the image, I32
        // for the sizes and F32 for the scales. U8_4 is used to check pixels in apply.
        allocationElement = Element.ALLOCATION(rs);
        intElement = Element.I32(rs);
        floatElement = Element.F32(rs);
        pixelElement = Element.U8_4(rs);
    }

    // Accessors
    public synchronized void setFrameImage(Allocation frameImage) {
        // Binds the allocation by reference. No check here compares its size with ain or aout.
        setVar(0, frameImage);
        this.frameImage = frameImage;
    }

    public synchronized void setFrameWidth(int frameWidth) {
        // Width and height are plain ints passed as given, and nothing here ties them to the frame
        // image's real dimensions.
        setVar(1, frameWidth);
        this.frameWidth = frameWidth;
    }

    public synchronized void setFrameHeight(int frameHeight) {
        setVar(2, frameHeight);
        this.frameHeight = frameHeight;
    }

    public synchronized void setScaleX(float scaleX) {
        // The float setVar overload is used, so the script global must be a 32-bit float. Values
        // are sent without clamping.
        setVar(3, scaleX);
        this.scaleX = scaleX;
    }

    public synchronized void setScaleY(float scaleY) {
        setVar(4, scaleY);
        this.scaleY = scaleY;
    }

    public void apply(Allocation ain, Allocation aout) {
        apply(ain, aout, null);
    }

    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // Both the input and output elements must be four unsigned bytes per cell, or the call
        // throws before launch.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        // A 1920x1080 ain needs a 1920x1080 aout with the same face and mipmap flags, and any
        // difference throws before launch.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Null user data is passed, and null options, as supplied by the two-argument overload,
        // process every cell.
        forEach(1, ain, aout, null, sc);
        return;
    }

}
