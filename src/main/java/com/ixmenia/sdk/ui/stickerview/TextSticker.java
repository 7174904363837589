/*
 * Sticker that draws a background drawable and, on top of it, text wrapped into a StaticLayout,
 * both under the sticker's matrix. Its size comes from the drawable's intrinsic size, and the text
 * area starts out filling that size. The setters only store values. updateLayout fits the text by
 * shrinking the paint size and, at the minimum size, cutting the text with an ellipsis. It then
 * builds the layout that draw needs, so it must run after the text changes and before the first
 * draw.
 */
package com.ixmenia.sdk.ui.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.ixmenia.sdk.R;

public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint textPaint;
    private final Rect bounds;
    private final Rect textBounds;
    private Drawable drawable;
    private StaticLayout staticLayout;
    private Layout.Alignment alignment;
    private float textSize;
    private float lineSpacingMultiplier = 1.0F;
    private float lineSpacingExtra = 0.0F;
    private String text;
    private float minTextSize;

    public TextSticker(@NonNull Context context) {
        this(context, null);
    }

    public TextSticker(@NonNull Context context, @Nullable Drawable drawable) {
        this.context = context;
        this.drawable = drawable;
        // Without a drawable, the sticker falls back to a transparent background resource, which
        // also sets its width and height.
        if (drawable == null) {
            this.drawable = ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background);
        }

        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // getWidth and getHeight read the drawable, so these lines must come after it is assigned.
        this.bounds = new Rect(0, 0, this.getWidth(), this.getHeight());
        this.textBounds = new Rect(0, 0, this.getWidth(), this.getHeight());
        // Sizes are stored in pixels: at a scaled density of 2, the start size is 64 px and the
        // minimum is 12 px.
        this.minTextSize = this.spToPx(6.0F);
        this.textSize = this.spToPx(32.0F);
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        this.textPaint.setTextSize(this.textSize);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Matrix matrix = this.getMatrix();
        canvas.save();
        canvas.concat(matrix);
        if (this.drawable != null) {
            this.drawable.setBounds(this.bounds);
            this.drawable.draw(canvas);
        }

        canvas.restore();
        canvas.save();
        canvas.concat(matrix);
        // When the text area spans the full width, the layout is centred in the whole sticker. The
        // halves use integer math, so a height of 200 and a layout height of 90 shift the text
        // down by 55. Otherwise the text is centred inside textBounds, starting from its top edge.
        if (this.textBounds.width() == this.getWidth()) {
            canvas.translate(0.0F, this.getHeight() / 2 - this.staticLayout.getHeight() / 2);
        } else {
            canvas.translate(this.textBounds.left, this.textBounds.top + this.textBounds.height() / 2 - this.staticLayout.getHeight() / 2);
        }

        this.staticLayout.draw(canvas);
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

    /**
     * Resizes both areas to the new drawable but keeps the old layout until updateLayout runs.
     */
    public TextSticker setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        this.bounds.set(0, 0, this.getWidth(), this.getHeight());
        this.textBounds.set(0, 0, this.getWidth(), this.getHeight());
        return this;
    }

    @NonNull
    public TextSticker setTypeface(@Nullable Typeface typeface) {
        this.textPaint.setTypeface(typeface);
        return this;
    }

    @NonNull
    public TextSticker setTextColor(@ColorInt int color) {
        this.textPaint.setColor(color);
        return this;
    }

    @NonNull
    public TextSticker setAlignment(@NonNull Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    @NonNull
    public TextSticker setText(@Nullable String text) {
        this.text = text;
        return this;
    }

    @Nullable
    public String getText() {
        return this.text;
    }

    @NonNull
    public TextSticker updateLayout() {
        int height = this.textBounds.height();
        int width = this.textBounds.width();
        CharSequence text = this.getText();
        // Empty text, an empty area or a non-positive size leave the paint, the text and the
        // current layout untouched.
        if (text != null && text.length() > 0 && height > 0 && width > 0 && !(this.textSize <= 0.0F)) {
            // Each call starts again from the full textSize, which itself never shrinks.
            float scaledTextSize = this.textSize;
            int finalTextHeight = this.measureTextHeight(text, width, scaledTextSize);

            // Shrink the text in steps until it fits or the minimum size is reached.
            while (finalTextHeight > height && scaledTextSize > this.minTextSize) {
                // With 64 and a minimum of 12, the sizes tried are 64, 62, and so on down to 12.
                // The clamp keeps an odd step such as 13 from dropping to 11.
                scaledTextSize = Math.max(scaledTextSize - 2.0F, this.minTextSize);
                finalTextHeight = this.measureTextHeight(text, width, scaledTextSize);
            }

            // Still too tall at the minimum size: cut the text and append an ellipsis.
            if (scaledTextSize == this.minTextSize && finalTextHeight > height) {
                // A copy keeps the shared paint's settings while measuring at the minimum size.
                TextPaint textPaint = new TextPaint(this.textPaint);
                textPaint.setTextSize(scaledTextSize);
                StaticLayout staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, false);
                if (staticLayout.getLineCount() > 0) {
                    // The line that contains y = height is only partly visible, so the line above
                    // it is the last full one. If the first line already crosses height, nothing
                    // is cut.
                    int lastLine = staticLayout.getLineForVertical(height) - 1;
                    if (lastLine >= 0) {
                        int start = staticLayout.getLineStart(lastLine);
                        int end = staticLayout.getLineEnd(lastLine);
                        float lineWidth = staticLayout.getLineWidth(lastLine);
                        float ellipseWidth = textPaint.measureText("…");

                        // Characters are dropped from the end of that line, and the line is
                        // remeasured until it fits in the width together with the ellipsis.
                        for (; width < lineWidth + ellipseWidth; lineWidth = textPaint.measureText(text.subSequence(start, end + 1).toString())) {
                            --end;
                        }

                        // This replaces the stored text, so the cut-off part is gone for later
                        // calls and for getText.
                        this.setText(text.subSequence(0, end) + "…");
                    }
                }
            }

            // measureTextHeight left its last trial size on the paint, so the chosen size is set
            // again before the real layout is built with the chosen alignment.
            this.textPaint.setTextSize(scaledTextSize);
            this.staticLayout = new StaticLayout(this.text, this.textPaint, this.textBounds.width(), this.alignment, this.lineSpacingMultiplier, this.lineSpacingExtra, true);
            return this;
        } else {

            return this;
        }
    }

    protected int measureTextHeight(@NonNull CharSequence text, int width, float textSize) {
        // Changes the shared paint's size as a side effect. Alignment does not change the height,
        // so ALIGN_NORMAL is enough here.
        this.textPaint.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(text, this.textPaint, width, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, true);
        return staticLayout.getHeight();
    }

    private float spToPx(float sp) {
        // scaledDensity already includes the user's font scale.
        return sp * this.context.getResources().getDisplayMetrics().scaledDensity;
    }
}
