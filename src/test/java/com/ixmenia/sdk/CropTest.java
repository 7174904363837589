/*
 * Tests the crop screen reached from the editor's Crop tool, and the touch rules of the crop frame
 * in CropImageView. The first test opens the screen three times on the same editor: it applies a
 * square crop, applies a round crop, then cancels, and reads the result back through
 * TestEditors.returnResult each time. The second test builds the crop activity directly from the
 * static IxmeNiaCropActivity.original. It checks each ratio mode, then drags the square frame's
 * corners and body. The drag helper converts picture pixels to view coordinates, and the crop
 * helper blocks until the crop callback returns a bitmap.
 */
package com.ixmenia.sdk;

import static com.ixmenia.sdk.TestEditors.BOTTOM_RIGHT;
import static com.ixmenia.sdk.TestEditors.TOP_LEFT;
import static com.ixmenia.sdk.TestEditors.TOP_RIGHT;
import static com.ixmenia.sdk.TestEditors.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.activity.IxmeNiaCropActivity;
import com.ixmenia.sdk.ui.simplecropview.CropImageView;
import com.ixmenia.sdk.ui.simplecropview.CropImageView.CropMode;
import com.ixmenia.sdk.ui.simplecropview.callback.CropCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The crop screen: from the editor's Crop tool, and the frame's touch rules. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    @Test
    public void cropToolReturnsTheFramedPart() throws Exception {
        IxmeNiaActivity editor = TestEditors.startLoaded(400, 300);
        IxmeNiaCropActivity crop = open(editor);
        crop.findViewById(R.id.ds_photo_editor_crop_1).performClick();
        Bitmap square = apply(editor, crop);
        // The square takes the picture's short side, 300, from the 400x300 picture.
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        // The centred square starts at picture x = 50, so its column 149 is picture column 199,
        // the last of the left half, and column 150 is picture column 200.
        assertEquals(TOP_LEFT, square.getPixel(149, 0));
        assertEquals(TOP_RIGHT, square.getPixel(150, 0));
        assertEquals(BOTTOM_RIGHT, square.getPixel(299, 299));

        crop = open(editor);
        // Clicks through the remaining shape buttons in turn; the frame ends in whatever shape the
        // last click leaves, which the assertions below expect to have transparent corners.
        for (int id : new int[] {R.id.ds_photo_editor_crop_2, R.id.ds_photo_editor_crop_3, R.id.ds_photo_editor_crop_4,
                R.id.ds_photo_editor_crop_5, R.id.ds_photo_editor_crop_6, R.id.ds_photo_editor_crop_7}) {
            crop.findViewById(id).performClick();
        }
        Bitmap round = apply(editor, crop);
        assertEquals(300, round.getWidth());
        // Alpha 0 at the corner shows that the round crop leaves the area outside the shape
        // transparent.
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(TOP_LEFT, round.getPixel(100, 100));

        // The third crop works on the round result, which is now the editor's picture; cancelling
        // must leave that exact bitmap object in place.
        crop = open(editor);
        crop.findViewById(R.id.ds_photo_editor_crop_top_button_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        TestEditors.returnResult(editor, crop);
        assertSame(round, editor.getHdBitmap());

        // With no picture to crop, the activity finishes as soon as it is set up and shows the
        // unknown-error toast.
        IxmeNiaCropActivity.original = null;
        assertTrue(Robolectric.buildActivity(IxmeNiaCropActivity.class).setup().get().isFinishing());
        assertEquals(editor.getString(R.string.ds_photo_editor_error_unknown), ShadowToast.getTextOfLatestToast());
    }

    private static IxmeNiaCropActivity open(IxmeNiaActivity editor) {
        editor.findViewById(R.id.ds_photo_editor_btn_crop).performClick();
        return TestEditors.startChild(editor, IxmeNiaCropActivity.class);
    }

    private static Bitmap apply(IxmeNiaActivity editor, IxmeNiaCropActivity crop) {
        crop.findViewById(R.id.ds_photo_editor_crop_top_button_apply).performClick();
        // The crop finishes asynchronously, so the test waits for the activity to finish before
        // passing its result back.
        waitUntil(crop::isFinishing);
        TestEditors.returnResult(editor, crop);
        return editor.getHdBitmap();
    }

    @Test
    public void frameKeepsRatioAndStaysOnThePicture() {
        // Must be set before the activity is built, because the activity reads it while being set
        // up.
        IxmeNiaCropActivity.original = TestEditors.quarters(400, 300);
        CropImageView view = Robolectric.buildActivity(IxmeNiaCropActivity.class).setup().get().findViewById(R.id.cropImageView);
        assertTrue(view.getWidth() > 0);
        CropMode[] modes = {CropMode.RATIO_3_4, CropMode.RATIO_4_3, CropMode.RATIO_16_9, CropMode.RATIO_9_16, CropMode.FREE};
        // FREE is expected to keep the previous full-size 4:3 frame, the whole 400x300 picture.
        float[] ratios = {3 / 4f, 4 / 3f, 16 / 9f, 9 / 16f, 4 / 3f};
        for (int i = 0; i < modes.length; i++) {
            view.setCropMode(modes[i]);
            Bitmap out = crop(view);
            assertEquals(ratios[i], out.getWidth() / (float) out.getHeight(), 0.01f);
            // Each frame fills the picture in at least one direction. Example: 16:9 is 400 wide by
            // 225 high, and 9:16 is 300 high by about 169 wide.
            assertTrue(out.getWidth() == 400 || out.getHeight() == 300);
        }

        // The square frame (50,0)-(350,300): its bottom-right corner dragged far in stops at the smallest size.
        view.setCropMode(CropMode.SQUARE);
        // Dragging the square's bottom-right corner far up and left shrinks the frame toward its
        // top-left corner until it reaches the view's minimum size.
        drag(view, 350, 300, -1000, -1000);
        int side = crop(view).getWidth();
        assertTrue(side < 150);
        assertEquals(side, crop(view).getHeight());
        // Dragged from inside far out, it stops in the bottom-right corner.
        drag(view, 50 + side / 2, side / 2, 1000, 1000);
        // The shrunken frame started at (50, 0); the drag above began at its centre and moved it
        // to the picture's bottom-right corner, leaving it at (400 - side, 300 - side).
        Bitmap corner = crop(view);
        // Since side < 150, the whole frame lies right of x = 250 and below y = 150, so both of
        // its corners fall in the bottom-right quarter.
        assertEquals(BOTTOM_RIGHT, corner.getPixel(0, 0));
        assertEquals(BOTTOM_RIGHT, corner.getPixel(side - 1, side - 1));
        // Its top-left corner dragged far out grows it as far as the picture allows, still square.
        drag(view, 400 - side, 300 - side, -1000, -1000);
        // The drag above pulled the top-left corner out from the bottom-right-anchored frame; it
        // can only grow to 300, the picture's height, giving (100, 0)-(400, 300).
        Bitmap grown = crop(view);
        assertEquals(300, grown.getWidth());
        assertEquals(300, grown.getHeight());
        // Pixel (0, 0) of that frame is picture (100, 0), which lies in the top-left quarter.
        assertEquals(TOP_LEFT, grown.getPixel(0, 0));
    }

    // Drags on the view between two points given in picture pixels (fitted inside equal padding).
    private static void drag(CropImageView view, float x0, float y0, float x1, float y1) {
        // Uses the left padding for every side and assumes the 400x300 picture is fitted into the
        // padded area.
        int pad = view.getPaddingLeft(), w = view.getWidth() - 2 * pad, h = view.getHeight() - 2 * pad;
        // Fit scale for the picture. Example: a padded area of 800x500 gives min(2.0, 1.667) =
        // 1.667, so the picture is drawn about 667x500.
        float s = Math.min(w / 400f, h / 300f);
        // Centring offsets inside the padding; in the example above ox = pad + 66.7 and oy = pad.
        float ox = pad + (w - 400 * s) / 2, oy = pad + (h - 300 * s) / 2;
        // The whole drag is one move, so the frame handles a single large jump rather than a
        // series of small steps.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ox + x0 * s, oy + y0 * s, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, ox + x1 * s, oy + y1 * s, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, ox + x1 * s, oy + y1 * s, 0));
    }

    private static Bitmap crop(CropImageView view) {
        // A one-element array lets the anonymous callback hand back the bitmap, which the wait
        // below polls for.
        Bitmap[] out = new Bitmap[1];
        view.crop(null).setCropCallback(new CropCallback() {
            @Override
            public void onSuccess(Bitmap cropped) {
                out[0] = cropped;
            }

            @Override
            public void onError(Throwable e) {
                // Any crop error fails the test at once instead of leaving the wait to time out.
                throw new AssertionError(e);
            }
        });
        waitUntil(() -> out[0] != null);
        return out[0];
    }
}
