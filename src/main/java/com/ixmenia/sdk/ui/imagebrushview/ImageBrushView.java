/*
 * Picture-and-drawing container: it sizes both children to the picture's aspect fitted in the
 * view, centres them, and gives both one shared scale and translation so the drawing stays aligned
 * with the picture while zoomed. Touches either pan and pinch-zoom, when zoom is allowed, or reach
 * the drawing layer. getBitmap merges the drawing onto the picture at the picture's own
 * resolution.
 */
package com.ixmenia.sdk.ui.imagebrushview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Holds the picture's ImageView and a BrushDrawingView laid over exactly the picture's fitted
 * area. With zoom allowed, one finger pans and two fingers zoom both together; otherwise touches
 * go to the brush view and draw.
 */
public class ImageBrushView extends ViewGroup {
    private final ImageView source;
    private final BrushDrawingView brushDrawingView;
    private boolean allowZoom;
    /**
     * Zoom and pan shared by both children; applyZoom keeps scale at least 1 and the pan within
     * bounds.
     */
    private float scale = 1;
    private float translationX;
    private float translationY;
    /**
     * Focus and spread of the previous touch event, the base for the next move.
     */
    private float lastFocusX;
    private float lastFocusY;
    private float lastSpan;

    public ImageBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        // onMeasure already gives the child the picture's aspect, so FIT_XY does not distort it.
        source.setScaleType(ImageView.ScaleType.FIT_XY);
        brushDrawingView = new BrushDrawingView(context);
        addView(source);
        addView(brushDrawingView);
    }

    public ImageView getSource() {
        return source;
    }

    public BrushDrawingView getBrushDrawingView() {
        return brushDrawingView;
    }

    public void setAllowZoom(boolean allowZoom) {
        this.allowZoom = allowZoom;
    }

    /** Sets the zoom; 1 shows the picture fitted and not panned. */
    public void setScale(float scale) {
        this.scale = scale;
        applyZoom();
    }

    /** The picture at its own size with the drawing, scaled to it, laid over (alpha over). */
    public Bitmap getBitmap() {
        Bitmap picture = ((BitmapDrawable) source.getDrawable()).getBitmap();
        int w = picture.getWidth();
        int h = picture.getHeight();
        // The drawing has the view's size, so it is stretched to the picture's pixels first; the
        // filter flag smooths the stretch.
        Bitmap drawing = Bitmap.createScaledBitmap(brushDrawingView.drawing, w, h, true);
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        int[] row = new int[w];
        int[] over = new int[w];
        for (int y = 0; y < h; y++) {
            result.getPixels(row, 0, w, 0, y, w, 1);
            drawing.getPixels(over, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                row[x] = alphaOver(over[x], row[x]);
            }
            result.setPixels(row, 0, w, 0, y, w, 1);
        }
        return result;
    }

    /**
     * Straight-alpha over with integer math. Top alpha 128 over an opaque bottom gives outA = 128
     * + 255 * 127 / 255 = 255, and a top channel of 255 over 0 gives 255 * 128 * 255 / (255 * 255)
     * = 128.
     */
    private static int alphaOver(int top, int bottom) {
        int a = top >>> 24;
        int b = bottom >>> 24;
        int outA = a + b * (255 - a) / 255;
        // Both pixels are fully transparent; returning early also avoids dividing by zero below.
        if (outA == 0) {
            return 0;
        }
        int color = outA << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int c = ((top >> shift & 0xff) * a * 255 + (bottom >> shift & 0xff) * b * (255 - a)) / (outA * 255);
            color |= c << shift;
        }
        return color;
    }

    /** Both children get the picture's size fitted into this view. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        Drawable picture = source.getDrawable();
        if (picture != null) {
            // A 1000 x 800 view and a 2000 x 1000 picture give fit = min(0.5, 0.8) = 0.5 and
            // children of 1000 x 500.
            float fit = Math.min((float) w / picture.getIntrinsicWidth(), (float) h / picture.getIntrinsicHeight());
            w = Math.round(picture.getIntrinsicWidth() * fit);
            h = Math.round(picture.getIntrinsicHeight() * fit);
        }
        int childWidth = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        source.measure(childWidth, childHeight);
        brushDrawingView.measure(childWidth, childHeight);
    }

    /** Centres both children. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = source.getMeasuredWidth();
        int h = source.getMeasuredHeight();
        // With that example, left = 0 and top = (800 - 500) / 2 = 150.
        int left = (r - l - w) / 2;
        int top = (b - t - h) / 2;
        source.layout(left, top, left + w, top + h);
        brushDrawingView.layout(left, top, left + w, top + h);
        // Run after layout because the pan limits use the children's new size.
        applyZoom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every event while zoom is on keeps the drawing layer from getting them; with it
        // off, they reach the children.
        return allowZoom;
    }

    /** Pans by the move of the fingers' centre and zooms about it by the change of their spread. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!allowZoom) {
            return false;
        }
        int action = event.getActionMasked();
        // A finger going up no longer counts.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float focusX = 0;
        float focusY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                focusX += event.getX(i);
                focusY += event.getY(i);
                count++;
            }
        }
        // count is at least 1: a pointer-up only comes while two or more fingers are down, so one
        // remains.
        focusX /= count;
        focusY /= count;
        float span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                span += Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY) / count;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // One finger gives lastSpan 0 and factor 1, a pure pan; a spread growing from 100 to
            // 150 gives 1.5.
            float factor = lastSpan > 0 ? span / lastSpan : 1;
            float pivotX = source.getLeft() + source.getWidth() / 2f;
            float pivotY = source.getTop() + source.getHeight() / 2f;
            // Moves with the focus, then scales about it.
            translationX = focusX + factor * (pivotX + translationX - lastFocusX) - pivotX;
            translationY = focusY + factor * (pivotY + translationY - lastFocusY) - pivotY;
            scale *= factor;
            applyZoom();
        }
        // Stored for every action, including down and pointer changes, so each move is measured
        // from the fingers now down.
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastSpan = span;
        return true;
    }

    /** Keeps the zoom at least 1 and the picture covering its fitted area, then shows it. */
    private void applyZoom() {
        scale = Math.max(1, scale);
        // Width 1000 at scale 1.5 gives maxX = 250: the scaled picture overhangs by 250 on each
        // side, so no edge can be pulled inside the fitted area.
        float maxX = (scale - 1) * source.getWidth() / 2;
        float maxY = (scale - 1) * source.getHeight() / 2;
        translationX = Math.max(-maxX, Math.min(maxX, translationX));
        translationY = Math.max(-maxY, Math.min(maxY, translationY));
        for (View child : new View[]{source, brushDrawingView}) {
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(translationX);
            child.setTranslationY(translationY);
        }
    }
}
