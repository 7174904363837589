/*
 * Crop editor view: it draws the picture with FIT_CENTER, dims everything outside a frame held in
 * picture pixels, and lets the user move the frame or drag a corner to resize it within the
 * picture and the chosen ratio. Touches are mapped from view to picture pixels with the same scale
 * and offset used for drawing. crop() takes the frame as a CropRequest, whose callback setter cuts
 * the picture on a worker thread and reports on the main thread.
 */
package com.ixmenia.sdk.ui.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixmenia.sdk.ui.simplecropview.callback.CropCallback;

/**
 * Shows the picture fitted in the view with a crop frame over it. The frame is kept in picture
 * pixels, so the crop is cut at the picture's own resolution.
 */
public class CropImageView extends ImageView {

    /** Frame shapes; ratio is width / height, 0 for any ratio. */
    public enum CropMode {
        /**
         * CIRCLE uses a square frame and differs only when cutting, where pixels outside the
         * inscribed circle are cleared.
         */
        SQUARE(1f), RATIO_3_4(3f / 4f), RATIO_4_3(4f / 3f), RATIO_16_9(16f / 9f), RATIO_9_16(9f / 16f), FREE(0f), CIRCLE(1f);

        final float ratio;

        CropMode(float ratio) {
            this.ratio = ratio;
        }
    }

    /**
     * Corners are 0 to 3, so NONE and MOVE stay clear of them; handle holds one of these values
     * during a drag.
     */
    private static final int NONE = -1, MOVE = 4;

    private Bitmap bitmap;
    private CropMode mode = CropMode.FREE;
    private final RectF frame = new RectF();
    /**
     * The frame at touch-down; each drag is applied to it rather than step by step, so clamping
     * does not drift.
     */
    private final RectF start = new RectF();
    private final RectF viewFrame = new RectF();
    private int handle = NONE;
    private float downX, downY;
    private final float density;
    private final Paint dim = new Paint();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        density = getResources().getDisplayMetrics().density;
        dim.setColor(0x99000000);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * density);
    }

    /** Shows the picture with a free frame covering all of it. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // The mode is kept; the next setCropMode fits the frame to its ratio.
        frame.set(0, 0, bm.getWidth(), bm.getHeight());
        super.setImageBitmap(bm);
    }

    /** Sets the largest centred frame of the mode's ratio (the whole picture in FREE). */
    public void setCropMode(CropMode cropMode) {
        mode = cropMode;
        float bw = bitmap.getWidth(), bh = bitmap.getHeight(), w = bw, h = bh;
        if (mode.ratio > 0) {
            // A 4000 x 3000 picture in SQUARE gives w = min(4000, 3000) = 3000 and frame (500, 0,
            // 3500, 3000); in 16:9 it gives 4000 x 2250 from y = 375.
            w = Math.min(bw, bh * mode.ratio);
            h = w / mode.ratio;
        }
        frame.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    // View pixels per picture pixel, as FIT_CENTER draws it.
    private float scale() {
        float aw = getWidth() - getPaddingLeft() - getPaddingRight();
        float ah = getHeight() - getPaddingTop() - getPaddingBottom();
        // A 1080 x 1080 view without padding and a 4000 x 3000 picture give min(0.27, 0.36) =
        // 0.27.
        return Math.min(aw / bitmap.getWidth(), ah / bitmap.getHeight());
    }

    private float offsetX(float scale) {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - bitmap.getWidth() * scale) / 2;
    }

    private float offsetY(float scale) {
        // With that scale the picture is 810 tall, so offsetY = (1080 - 810) / 2 = 135.
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float s = scale(), ox = offsetX(s), oy = offsetY(s);
        float right = ox + bitmap.getWidth() * s, bottom = oy + bitmap.getHeight() * s;
        viewFrame.set(ox + frame.left * s, oy + frame.top * s, ox + frame.right * s, oy + frame.bottom * s);
        // Dims the picture around the frame.
        canvas.drawRect(ox, oy, right, viewFrame.top, dim);
        canvas.drawRect(ox, viewFrame.bottom, right, bottom, dim);
        // The side strips span only the frame's height, so no region is dimmed twice.
        canvas.drawRect(ox, viewFrame.top, viewFrame.left, viewFrame.bottom, dim);
        canvas.drawRect(viewFrame.right, viewFrame.top, right, viewFrame.bottom, dim);
        canvas.drawRect(viewFrame, line);
        if (mode == CropMode.CIRCLE) {
            canvas.drawOval(viewFrame, line);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float s = scale();
        // The inverse of the drawing map, so everything below works in picture pixels.
        float x = (event.getX() - offsetX(s)) / s, y = (event.getY() - offsetY(s)) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A reach of 16 dp, divided by the scale to give picture pixels.
                handle = hit(x, y, 16 * density / s);
                downX = x;
                downY = y;
                start.set(frame);
                // A press outside the frame and its corners is not consumed, so the rest of that
                // gesture is not delivered here.
                return handle != NONE;
            case MotionEvent.ACTION_MOVE:
                if (handle == MOVE) {
                    move(x - downX, y - downY);
                } else if (handle != NONE) {
                    // 48 dp, in picture pixels, is the smallest side a drag can make.
                    resize(x - downX, y - downY, 48 * density / s);
                }
                invalidate();
                return handle != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle = NONE;
                return true;
        }
        return false;
    }

    // The corner within reach (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right), else
    // MOVE inside the frame, else NONE.
    private int hit(float x, float y, float reach) {
        // Corners come first, so a press near a corner resizes even inside the frame. Bit 0 picks
        // the right edge, and values below 2 the top.
        for (int corner = 0; corner < 4; corner++) {
            float cx = (corner & 1) == 0 ? frame.left : frame.right;
            float cy = corner < 2 ? frame.top : frame.bottom;
            if (Math.abs(x - cx) <= reach && Math.abs(y - cy) <= reach) {
                return corner;
            }
        }
        return frame.contains(x, y) ? MOVE : NONE;
    }

    // Moves the frame by the drag, stopping at the picture's edges.
    private void move(float dx, float dy) {
        // Width 4000 and start.right 3800 cap a drag of 300 at 200.
        dx = Math.max(-start.left, Math.min(dx, bitmap.getWidth() - start.right));
        dy = Math.max(-start.top, Math.min(dy, bitmap.getHeight() - start.bottom));
        frame.set(start);
        frame.offset(dx, dy);
    }

    // Drags the held corner while the opposite corner stays; the mode's ratio holds and the frame
    // stays on the picture.
    private void resize(float dx, float dy, float minSize) {
        boolean left = (handle & 1) == 0, top = handle < 2;
        // The anchor is the corner opposite the handle; maxW and maxH are the room from it to the
        // picture's edges on the dragged side.
        float ax = left ? start.right : start.left, ay = top ? start.bottom : start.top;
        float maxW = left ? ax : bitmap.getWidth() - ax, maxH = top ? ay : bitmap.getHeight() - ay;
        float w = Math.max(left ? start.width() - dx : start.width() + dx, minSize);
        float h = Math.max(top ? start.height() - dy : start.height() + dy, minSize);
        if (mode.ratio > 0) {
            // The larger of the two drags sets the size, capped by the room on both axes. SQUARE
            // with anchor (1000, 1000) on 4000 x 3000, dragged to w 2500, h 2200: w = min(2500,
            // min(3000, 2000)) = 2000 and h = 2000.
            w = Math.min(Math.max(w, h * mode.ratio), Math.min(maxW, maxH * mode.ratio));
            h = w / mode.ratio;
        } else {
            w = Math.min(w, maxW);
            h = Math.min(h, maxH);
        }
        frame.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }

    /** A crop of the picture set on the view (the screen passes no source uri). */
    public CropRequest crop(Uri sourceUri) {
        // A frame of (10.4, 20.6, 110.5, 220.2) becomes x 10, y 21, width 101, height 199.
        int x = Math.round(frame.left), y = Math.round(frame.top);
        return new CropRequest(bitmap, x, y, Math.round(frame.right) - x, Math.round(frame.bottom) - y, mode == CropMode.CIRCLE);
    }

    /** The frame as it was when crop() was called; the callback starts the work. */
    public static class CropRequest {
        private final Bitmap source;
        private final int x, y, width, height;
        private final boolean circle;

        CropRequest(Bitmap source, int x, int y, int width, int height, boolean circle) {
            this.source = source;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.circle = circle;
        }

        /** Cuts the picture on a new thread and reports back on the main thread. */
        public void setCropCallback(final CropCallback callback) {
            // Created before the thread starts and bound to the main looper, so both callbacks run
            // on the main thread.
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap cropped = cut();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(cropped);
                            }
                        });
                    } catch (final Throwable e) {
                        // Any Throwable, out-of-memory errors included, reaches onError instead of
                        // ending the worker thread.
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }

        private Bitmap cut() {
            if (!circle) {
                return Bitmap.createBitmap(source, x, y, width, height);
            }
            // Clears the pixels whose centres lie outside the circle inscribed in the frame.
            int[] pixels = new int[width * height];
            source.getPixels(pixels, 0, width, x, y, width, height);
            float rx = width / 2f, ry = height / 2f;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    // Pixel centres are normalised to the frame's half-sizes; with width and
                    // height 100, column 0 at row 0 gives 0.99² + 0.99² > 1 and is cleared, while
                    // column 0 at row 50 gives about 0.98 and is kept.
                    float dx = (col + 0.5f - rx) / rx, dy = (row + 0.5f - ry) / ry;
                    if (dx * dx + dy * dy > 1) {
                        pixels[row * width + col] = Color.TRANSPARENT;
                    }
                }
            }
            // A new ARGB_8888 bitmap, so the cleared corners can hold transparency.
            Bitmap round = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            round.setPixels(pixels, 0, width, 0, 0, width, height);
            return round;
        }
    }
}
