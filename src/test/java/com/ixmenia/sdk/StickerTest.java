/*
 * These tests cover sticker placement and touch handling. Two of them go through the editor's
 * sticker and text buttons: they start the child screen that the editor asked for, add stickers
 * from its strip or dialog, drag them, apply, and hand the child's result back to the editor. The
 * third puts a bare StickerView in a plain activity and feeds it hand-made MotionEvents to check
 * picking, dragging, and two-finger scaling and rotation. Positions are read back through
 * mapCenter, so they are given in view coordinates.
 */
package com.ixmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.activity.IxmeNiaStickerActivity;
import com.ixmenia.sdk.activity.IxmeNiaTextActivity;
import com.ixmenia.sdk.ui.stickerview.DrawableSticker;
import com.ixmenia.sdk.ui.stickerview.Sticker;
import com.ixmenia.sdk.ui.stickerview.StickerView;
import com.ixmenia.sdk.ui.stickerview.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    @Test
    public void stickerScreenAddsDragsAndApplies() throws Exception {
        IxmeNiaActivity editor = TestEditors.startLoaded(200, 100);
        editor.findViewById(R.id.ds_photo_editor_btn_sticker).performClick();
        IxmeNiaStickerActivity screen = TestEditors.startChild(editor, IxmeNiaStickerActivity.class);
        StickerView view = screen.findViewById(R.id.ds_photo_editor_sticker_view);
        assertTrue(view.getWidth() > 0);
        // The picture is 200 by 100, so the view keeps the same 2:1 shape, within one pixel.
        assertEquals(view.getWidth() / 2f, view.getHeight(), 1f);
        LinearLayout strip = screen.findViewById(R.id.ds_photo_editor_stickers_container);
        // Each strip tap adds a sticker and makes it current, so first and second are the stickers
        // added by the first and the sixth child.
        strip.getChildAt(0).performClick();
        Sticker first = view.getCurrentSticker();
        strip.getChildAt(5).performClick();
        Sticker second = view.getCurrentSticker();
        PointF start = centre(second);
        // A new sticker is placed at the view's centre.
        assertEquals(view.getWidth() / 2f, start.x, 0.5f);
        assertEquals(view.getHeight() / 2f, start.y, 0.5f);

        // The topmost sticker takes the drag; the one under it stays.
        drag(view, start.x, start.y, start.x + 30, start.y + 10);
        assertEquals(start.x + 30, centre(second).x, 0.01f);
        assertEquals(start.y + 10, centre(second).y, 0.01f);
        assertEquals(start.x, centre(first).x, 0.01f);

        screen.findViewById(R.id.ds_photo_editor_sticker_top_button_apply).performClick();
        TestEditors.waitUntil(screen::isFinishing);
        // Read before returnResult, so the same bitmap can then be checked as the editor's new HD
        // bitmap.
        Bitmap result = IxmeNiaActivity.intentResult;
        TestEditors.returnResult(editor, screen);
        assertSame(result, editor.getHdBitmap());
        // The result keeps the picture's size, not the view's, so stickers are drawn onto a
        // full-size picture.
        assertEquals(200, result.getWidth());
        assertEquals(100, result.getHeight());
    }

    @Test
    public void textScreenAddsRecoloursAndApplies() throws Exception {
        IxmeNiaActivity editor = TestEditors.startLoaded(120, 160);
        editor.findViewById(R.id.ds_photo_editor_btn_text).performClick();
        IxmeNiaTextActivity screen = TestEditors.startChild(editor, IxmeNiaTextActivity.class);
        StickerView view = screen.findViewById(R.id.ds_photo_editor_text_sticker_view);
        assertTrue(view.getWidth() > 0);

        // An empty text adds nothing.
        screen.findViewById(R.id.ds_photo_editor_text_sticker_add).performClick();
        // The dialog's content is left empty.
        TestEditors.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(view.getCurrentSticker());

        screen.findViewById(R.id.ds_photo_editor_text_sticker_add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ds_photo_editor_text_sticker_content)).setText("Hello");
        TestEditors.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        TextSticker text = (TextSticker) view.getCurrentSticker();
        assertEquals("Hello", text.getText());
        assertEquals(view.getWidth() / 2f, centre(text).x, 0.5f);

        // The colour is read from the private textPaint field by reflection.
        Field paint = TextSticker.class.getDeclaredField("textPaint");
        paint.setAccessible(true);
        assertEquals(0xFF000000, ((TextPaint) paint.get(text)).getColor());
        ((LinearLayout) screen.findViewById(R.id.ds_photo_editor_text_stickers_colors)).getChildAt(2).performClick();
        // The third swatch recolours the current sticker in place and does not create a new one.
        assertEquals(0xFF0D00FF, ((TextPaint) paint.get(text)).getColor());
        assertSame(text, view.getCurrentSticker());

        screen.findViewById(R.id.ds_photo_editor_text_sticker_top_button_apply).performClick();
        TestEditors.waitUntil(screen::isFinishing);
        TestEditors.returnResult(editor, screen);
        assertEquals(120, editor.getHdBitmap().getWidth());
        // The height may differ by one pixel.
        assertEquals(160, editor.getHdBitmap().getHeight(), 1);
    }

    @Test
    public void touchPicksMovesScalesAndRotates() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        StickerView view = new StickerView(activity, null);
        activity.setContentView(view);
        // Lays out the view, so it has a size before stickers are centred in it.
        TestEditors.idle();
        assertTrue(view.getWidth() > 0);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;

        // Two stickers of 40 by 20, both added at the centre, with b on top.
        Sticker a = sticker(activity), b = sticker(activity);
        view.addSticker(a);
        view.addSticker(b);
        // One finger: b, on top, follows the finger.
        drag(view, cx, cy, cx - 100, cy);
        assertEquals(cx - 100, centre(b).x, 0.01f);
        assertEquals(cx, centre(a).x, 0.01f);

        // A press picks the sticker that contains it; a miss keeps the current one.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx + 15, cy));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx + 15, cy));
        assertSame(a, view.getCurrentSticker());
        // cx + 100 hits neither sticker; the view does not take the event, and a stays current.
        assertFalse(view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx + 100, cy)));
        assertSame(a, view.getCurrentSticker());

        // Two fingers twice as far apart and turned by 90 degrees: scale 2, rotation 90, about
        // the centre.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx - 10, cy));
        view.dispatchTouchEvent(event(secondDown, cx - 10, cy, cx + 10, cy));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - 10, cy, cx + 10, cy));
        // The fingers go from 20 apart horizontally to 40 apart vertically, around the same
        // midpoint, so the sticker doubles in size and turns 90 degrees with its centre fixed.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx, cy - 20, cx, cy + 20));
        assertEquals(90f, a.getRotation(), 0.01f);
        // For scale s and angle t, MSKEW_Y is s sin t, so 2 sin 90 gives 2.
        assertEquals(2f, a.getMatrixValue(a.getMatrix(), Matrix.MSKEW_Y), 0.001f);
        assertEquals(cx, centre(a).x, 0.01f);
        assertEquals(cy, centre(a).y, 0.01f);
    }

    private static Sticker sticker(Activity activity) {
        return new DrawableSticker(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
    }

    private static PointF centre(Sticker sticker) {
        PointF centre = new PointF();
        // The two arrays are scratch space for mapping the centre through the sticker's matrix.
        sticker.mapCenter(centre, new float[2], new float[2]);
        return centre;
    }

    private static void drag(StickerView view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y0));
        // The midpoint move splits the drag into two steps, as a finger would.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x1, y1));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, y1));
    }

    /** A touch event with one pointer per x, y pair. */
    private static MotionEvent event(int action, float... xy) {
        // Pointers get ids 0 to count - 1; an odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time, event time, meta and button state, device, edge flags, source and flags are
        // all 0, and the precisions are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
