/*
 * Finger-drawing layer: touch events are turned into dabs written straight into a view-sized
 * bitmap, which onDraw shows. Brush and eraser keep separate sizes; setting the brush size or
 * colour leaves eraser mode, while setting the eraser size does not enter it.
 */
package com.ixmenia.sdk.ui.imagebrushview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * The layer the user draws on with a finger. The drawing is kept in a bitmap of the view's size:
 * a stroke stamps round dabs of the brush size along the touch path, in the brush colour, or
 * transparent with the eraser, so erasing clears only what was drawn.
 */
public class BrushDrawingView extends View {
    /** What was drawn, at the view's size; transparent where nothing was drawn. */
    Bitmap drawing;
    /**
     * Both sizes are dab diameters in view pixels.
     */
    private float brushSize = 20;
    private float eraserSize = 20;
    private int brushColor = Color.WHITE;
    private boolean eraser;
    /**
     * The last touch point, where the next move's dabs start.
     */
    private float lastX;
    private float lastY;

    public BrushDrawingView(Context context) {
        super(context);
    }

    public float getBrushSize() {
        return brushSize;
    }

    /** Sets the brush size and draws with the brush. */
    public void setBrushSize(float size) {
        brushSize = size;
        eraser = false;
    }

    /** Sets the brush colour and draws with the brush. */
    public void setBrushColor(int color) {
        brushColor = color;
        eraser = false;
    }

    public void setBrushEraserSize(float size) {
        eraserSize = size;
    }

    /** Switches to the eraser. */
    public void updateEraser() {
        eraser = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap throws for a zero width or height. Each new size starts a new, empty
        // drawing.
        if (w > 0 && h > 0) {
            drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawing != null) {
            canvas.drawBitmap(drawing, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A press draws one dab; release and other actions only record the point.
            stamp(x, y);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dabs every half radius along the segment from the last point.
            float step = Math.max(1, (eraser ? eraserSize : brushSize) / 4);
            // Size 20 gives step 5, so a 12-pixel move lays ceil(2.4) = 3 dabs, at a third, two
            // thirds and the end; no movement gives no dabs.
            int steps = (int) Math.ceil(Math.hypot(x - lastX, y - lastY) / step);
            for (int i = 1; i <= steps; i++) {
                stamp(lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
            }
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Sets the pixels of a disc of the current size around (cx, cy), one row at a time. */
    private void stamp(float cx, float cy) {
        // Size 20 gives r = 10 and a row of 21 pixels, enough for the widest line of the disc.
        int r = (int) ((eraser ? eraserSize : brushSize) / 2);
        int[] row = new int[2 * r + 1];
        Arrays.fill(row, eraser ? Color.TRANSPARENT : brushColor);
        int x0 = Math.round(cx);
        int y0 = Math.round(cy);
        for (int dy = -r; dy <= r; dy++) {
            int y = y0 + dy;
            // Half-width of this line of the disc: r = 10 and dy = 6 give 8.
            int half = (int) Math.sqrt(r * r - dy * dy);
            int left = Math.max(0, x0 - half);
            int right = Math.min(drawing.getWidth() - 1, x0 + half);
            // Lines are clipped to the bitmap; setPixels replaces pixels without blending, so the
            // eraser writes real transparency.
            if (y >= 0 && y < drawing.getHeight() && left <= right) {
                drawing.setPixels(row, 0, row.length, left, y, right - left + 1, 1);
            }
        }
    }
}
