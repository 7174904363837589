/*
 * Tests the drawing screen opened from the editor's Draw tool. The helpers pick a palette colour
 * by its position in the colour bar, and they drive strokes as ten-step touch sequences sent to
 * the ImageBrushView. A stroke's position is given as fractions of the view that does the drawing.
 * One test expects an applied stroke to come back onto the full-size picture. The other expects
 * the eraser to restore the picture, and zoom mode to ignore both strokes and taps on the bar.
 */
package com.ixmenia.sdk;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.activity.IxmeNiaDrawActivity;
import com.ixmenia.sdk.ui.imagebrushview.ImageBrushView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawTest {
    /**
     * COLOR_3 is the pixel colour the tests expect after choosing palette entry 3.
     */
    private static final int W = 200, H = 100, COLOR_3 = 0xff0d00ff;

    private static IxmeNiaDrawActivity openDraw(IxmeNiaActivity editor) {
        editor.findViewById(R.id.ds_photo_editor_btn_draw).performClick();
        return TestEditors.startChild(editor, IxmeNiaDrawActivity.class);
    }

    /**
     * Palette entries are addressed by their child index in the colour bar.
     */
    private static View colour(IxmeNiaDrawActivity draw, int index) {
        return ((ViewGroup) draw.findViewById(R.id.ds_photo_editor_draw_colors_layout)).getChildAt(index);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are the same, and each event is recycled once dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A horizontal finger stroke across the picture, at fractions of its size. */
    private static void stroke(ImageBrushView view, float fromX, float toX, float atY) {
        View brush = view.getBrushDrawingView();
        // The positions are relative to the ImageBrushView, so the brush child's own offset inside
        // it is added.
        float y = brush.getTop() + atY * brush.getHeight();
        touch(view, MotionEvent.ACTION_DOWN, brush.getLeft() + fromX * brush.getWidth(), y);
        // Ten steps: nine moves and a final up at toX. Example: from 0.1 to 0.9, step 5 lands at
        // 0.5 of the width.
        for (int i = 1; i <= 10; i++) {
            float x = brush.getLeft() + (fromX + (toX - fromX) * i / 10) * brush.getWidth();
            touch(view, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y);
        }
    }

    /** A tap on a child, sent through the bar that holds it. */
    private static void tapThrough(View bar, View child) {
        int[] barAt = new int[2], childAt = new int[2];
        bar.getLocationInWindow(barAt);
        child.getLocationInWindow(childAt);
        // The difference of the window positions gives the child's position inside the bar,
        // because the bar receives events in its own coordinates; the tap hits the child's centre.
        float x = childAt[0] - barAt[0] + child.getWidth() / 2f, y = childAt[1] - barAt[1] + child.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
        // Runs the pending work on the main looper so any result of the tap exists before the next
        // step.
        TestEditors.idle();
    }

    @Test
    public void drawAppliesStrokeOverPictureAtItsSize() throws Exception {
        IxmeNiaActivity editor = TestEditors.startLoaded(W, H);
        IxmeNiaDrawActivity draw = openDraw(editor);
        colour(draw, 3).performClick();
        // A stroke along y = 0.25 from 0.1 to 0.9 of the width passes through both points checked
        // at H / 4.
        stroke(draw.findViewById(R.id.imageBrushView), 0.1f, 0.9f, 0.25f);
        draw.findViewById(R.id.ds_photo_editor_draw_top_button_apply).performClick();
        TestEditors.waitUntil(draw::isFinishing);
        TestEditors.returnResult(editor, draw);

        Bitmap result = editor.getHdBitmap();
        assertEquals(W, result.getWidth());
        assertEquals(H, result.getHeight());
        // The result is at the picture's full size, and the stroke lands at the matching picture
        // pixels.
        assertEquals(COLOR_3, result.getPixel(W / 4, H / 4));
        assertEquals(COLOR_3, result.getPixel(3 * W / 4, H / 4));
        // Row 2 is above the stroke, so the picture shows through there untouched.
        assertEquals(TestEditors.TOP_LEFT, result.getPixel(W / 4, 2));
        assertEquals(TestEditors.BOTTOM_RIGHT, result.getPixel(3 * W / 4, 3 * H / 4));
    }

    @Test
    public void eraserRestoresPictureAndZoomBlocksDrawingAndBar() throws Exception {
        IxmeNiaDrawActivity draw = openDraw(TestEditors.startLoaded(W, H));
        ImageBrushView image = draw.findViewById(R.id.imageBrushView);
        colour(draw, 3).performClick();
        stroke(image, 0.1f, 0.9f, 0.25f);
        // Palette entry 0 acts as the eraser in this test.
        colour(draw, 0).performClick();
        stroke(image, 0.05f, 0.5f, 0.25f);
        Bitmap shown = image.getBitmap();
        // The erase stroke from 0.05 to 0.5 covers W / 4, restoring the picture there, but stops
        // short of 3W / 4, where the colour stays.
        assertEquals(TestEditors.TOP_LEFT, shown.getPixel(W / 4, H / 4));
        assertEquals(COLOR_3, shown.getPixel(3 * W / 4, H / 4));

        colour(draw, 3).performClick();
        View zoom = draw.findViewById(R.id.ds_photo_editor_draw_zoom_button);
        // In zoom mode the stroke at 0.75 must not draw, and the tap on palette entry 2 must not
        // change the colour.
        zoom.performClick();
        stroke(image, 0.1f, 0.9f, 0.75f);
        tapThrough(draw.findViewById(R.id.ds_photo_editor_draw_bottom_bar), colour(draw, 2));
        // The second click leaves zoom mode, so the stroke at 0.55 draws again.
        zoom.performClick();
        stroke(image, 0.1f, 0.9f, 0.55f);
        shown = image.getBitmap();
        // The picture shows through where the stroke at 0.75 was made during zoom.
        assertEquals(TestEditors.BOTTOM_LEFT, shown.getPixel(W / 4, 3 * H / 4));
        // Still COLOR_3, so the tap on entry 2 during zoom did not change the colour.
        assertEquals(COLOR_3, shown.getPixel(W / 4, 55 * H / 100));
    }
}
