/*
 * Draws one drawable as a sticker and reports the drawable's intrinsic size as the sticker's width
 * and height. The constructor fixes the drawing bounds once from that size. Each draw applies the
 * matrix the base Sticker holds, so moving, scaling or rotating the sticker never changes the
 * drawable's own bounds.
 */
package com.ixmenia.sdk.ui.stickerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * A sticker showing one drawable at its intrinsic size, placed by the sticker's matrix.
 */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;
    private final Rect bounds;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // getWidth and getHeight read the drawable, so this line works only because the field is
        // assigned on the line before; swapping the two lines would dereference a null drawable.
        this.bounds = new Rect(0, 0, this.getWidth(), this.getHeight());
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The save and restore pair keeps this sticker's matrix from carrying over to whatever the
        // canvas draws next, such as the following sticker.
        canvas.save();
        canvas.concat(this.getMatrix());
        this.drawable.setBounds(this.bounds);
        this.drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    @NonNull
    public Drawable getDrawable() {
        return this.drawable;
    }
}
