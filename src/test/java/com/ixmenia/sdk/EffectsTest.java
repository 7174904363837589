/*
 * These tests drive each editing tool through the editor's own buttons and slider under
 * Robolectric. They compare pixels of the shown preview and of the HD bitmap with colours the test
 * works out on its own. Each test starts an editor on a picture file, which is either one solid
 * colour or the four-quarter picture from TestEditors. It then opens a tool, moves the slider or
 * taps an option, and finally presses apply. Each of those helpers runs the main looper until the
 * loading indicator hides or a watched preview pixel changes, so every step sees the result of the
 * step before it. Tools stack, so each tool works on the HD bitmap that the previous apply left.
 */
package com.ixmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ixmenia.sdk.activity.IxmeNiaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Each tool from its bottom-bar button, previewed, applied to the HD bitmap. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    /**
     * Picture size, wider than tall, so the frame test gets the landscape frame; the centre is
     * (60, 40) and integer division splits the quarters there.
     */
    private static final int W = 120, H = 80;

    /** What a tool makes of colour c at (x, y). */
    private interface Formula {
        /**
         * Takes a pixel's coordinates and its colour before the tool, and returns the ARGB colour
         * expected after it.
         */
        int at(int x, int y, int c);
    }

    @Test
    public void filterPreviewsAndAppliesItsLookupTable() throws IOException {
        IxmeNiaActivity editor = editor(filled(Color.rgb(40, 130, 220)));
        open(editor, R.id.ds_photo_editor_btn_filters);
        click(editor, editor.findViewById(R.id.ds_photo_editor_btn_filter_lut_1));
        Bitmap lut = BitmapFactory.decodeResource(editor.getResources(), R.drawable.ds_lut_1);
        // Assumes the filter maps a channel value v to that channel of the table's pixel at column
        // v of row 0, so this fill reads columns 40, 130 and 220; because the fill is uniform, any
        // pixel can be checked.
        int expected = Color.rgb(Color.red(lut.getPixel(40, 0)), Color.green(lut.getPixel(130, 0)),
                Color.blue(lut.getPixel(220, 0)));
        assertNear(expected, preview(editor).getPixel(5, 5));
        apply(editor);
        assertNear(expected, editor.getHdBitmap().getPixel(W - 1, H - 1));
    }

    @Test
    public void frameOfAWidePictureIsTheLandscapeOneLaidOverByItsAlpha() throws IOException {
        IxmeNiaActivity editor = TestEditors.startLoaded(W, H);
        open(editor, R.id.ds_photo_editor_btn_frame);
        click(editor, ((ViewGroup) editor.findViewById(R.id.ds_photo_editor_frames_container)).getChildAt(0));
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.ds_frame_landscape_1);
        // Scale from frame pixels to picture pixels; the formula maps a picture pixel back by
        // dividing and clamps to the last row or column, which is a nearest-neighbour stretch of
        // the frame over the whole picture.
        float sx = 1f * W / frame.getWidth(), sy = 1f * H / frame.getHeight();
        Formula over = (x, y, c) -> {
            int f = frame.getPixel(Math.min((int) (x / sx), frame.getWidth() - 1), Math.min((int) (y / sy), frame.getHeight() - 1));
            // Source-over blend by the frame's alpha: an opaque frame pixel gives its own colour
            // and a clear one gives the picture's, so a = 0.5 over red 255 with frame red 0 gives
            // 128.
            float a = Color.alpha(f) / 255f;
            return Color.rgb(Math.round(Color.red(f) * a + Color.red(c) * (1 - a)),
                    Math.round(Color.green(f) * a + Color.green(c) * (1 - a)), Math.round(Color.blue(f) * a + Color.blue(c) * (1 - a)));
        };
        assertNear(over.at(0, 0, TestEditors.TOP_LEFT), preview(editor).getPixel(0, 0));
        apply(editor);
        assertNear(over.at(0, 0, TestEditors.TOP_LEFT), editor.getHdBitmap().getPixel(0, 0));
        // (119, 40) is in the bottom-right quarter, because y = 40 is not above H / 2, so this
        // checks the frame on the opposite part of the picture.
        assertNear(over.at(W - 1, H / 2, TestEditors.BOTTOM_RIGHT), editor.getHdBitmap().getPixel(W - 1, H / 2));
    }

    @Test
    public void colourSlidersApplyTheirFormulaToTheHdBitmap() throws IOException {
        IxmeNiaActivity editor = editor(filled(Color.rgb(60, 110, 150)));
        // The vignette measures distance in a square of side max = 120, so y is stretched by 120 /
        // 80 and the ellipse fits the picture; half = 60 is its radius.
        float max = Math.max(W, H), half = max / 2;
        Formula[] formulas = {
                // exposure 50: the sine curve
                (x, y, c) -> channels(c, v -> (int) (v + Math.sin(Math.PI * v / 255) * 50)),
                // contrast 60
                (x, y, c) -> channels(c, v -> (v - 128) * 240 / 180f + 128),
                // saturation 50
                (x, y, c) -> {
                    float l = 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
                    return channels(c, v -> l + (v - l) * 1.5f);
                },
                // warmth 60: temperature 30 to red, tint 20 to green
                (x, y, c) -> Color.rgb(clamp(Color.red(c) + 30), clamp(Color.green(c) + 20), Color.blue(c)),
                // vignette 100: corners lose 255, the middle keeps its colour
                (x, y, c) -> {
                    // At (0, 0), dx = dy = -60 and the loss is 255 * 7200 / 7200 = 255, so every
                    // channel goes to 0; at (60, 40) both are 0 and nothing is lost; at (119, 10),
                    // dx = 59, dy = -45 and about 195 is lost.
                    float dx = x * max / W - half, dy = y * max / H - half;
                    return channels(c, v -> v - 255 * (dx * dx + dy * dy) / (2 * half * half));
                }};
        int[] buttons = {R.id.ds_photo_editor_btn_exposure, R.id.ds_photo_editor_btn_contrast,
                R.id.ds_photo_editor_btn_saturation, R.id.ds_photo_editor_btn_warmth, R.id.ds_photo_editor_btn_vignette};
        // Progress values line up by index with the buttons and the formulas above.
        int[] progress = {150, 240, 150, 160, 200};
        for (int i = 0; i < buttons.length; i++) {
            // A copy, because each tool works on the previous tool's result, so its expected
            // colours must come from the pixels as they were just before this slide.
            Bitmap before = editor.getHdBitmap().copy(Bitmap.Config.ARGB_8888, false);
            // slide waits at (0, 0), so every tool here must change that pixel on the preview, or
            // the wait times out; with this fill each formula does, and the vignette turns it
            // black.
            slide(editor, buttons[i], progress[i], 0, 0);
            apply(editor);
            // A corner, the centre and a point near the right edge, which for the vignette give
            // full, zero and partial darkening.
            for (int[] p : new int[][] {{0, 0}, {W / 2, H / 2}, {W - 1, 10}}) {
                assertNear(formulas[i].at(p[0], p[1], before.getPixel(p[0], p[1])), editor.getHdBitmap().getPixel(p[0], p[1]));
            }
        }
    }

    @Test
    public void pixelateTakesBlockCornersAndRoundCornersClearsCorners() throws IOException {
        IxmeNiaActivity editor = TestEditors.startLoaded(W, H);
        slide(editor, R.id.ds_photo_editor_btn_pixelate, 25, W / 2, H / 2);
        apply(editor);
        Bitmap hd = editor.getHdBitmap();
        // Blocks of 25: (60, 40) lies in the block from (50, 25), still in the top-left quarter.
        assertEquals(TestEditors.TOP_LEFT, hd.getPixel(W / 2, H / 2));
        // The last pixel falls in the block from (100, 75), which lies wholly in the bottom-right
        // quarter.
        assertEquals(TestEditors.BOTTOM_RIGHT, hd.getPixel(W - 1, H - 1));

        // The watched pixel (0, 0) is one the round corners clear.
        slide(editor, R.id.ds_photo_editor_btn_round_corner, 20, 0, 0);
        apply(editor);
        hd = editor.getHdBitmap();
        assertEquals(W, hd.getWidth());
        // A cleared pixel is 0 in every channel, alpha included, so it is fully transparent.
        assertEquals(0, hd.getPixel(0, 0));
        assertEquals(0, hd.getPixel(W - 1, H - 1));
        // Row 0 keeps its colour from x = 20 on, and a point well inside the top-left quarter is
        // untouched, so only a corner area is cleared.
        assertEquals(TestEditors.TOP_LEFT, hd.getPixel(20, 0));
        assertEquals(TestEditors.TOP_LEFT, hd.getPixel(W / 4, H / 4));
    }

    @Test
    public void sharpnessBlursBelowTheMiddleAndSharpensAboveIt() throws IOException {
        // A vertical edge down the middle: columns 0 to 59 are grey 100 and columns 60 to 119 are
        // grey 150, so only the two columns at the edge have unlike neighbours.
        Bitmap picture = filled(Color.rgb(100, 100, 100));
        for (int y = 0; y < H; y++) {
            for (int x = W / 2; x < W; x++) {
                picture.setPixel(x, y, Color.rgb(150, 150, 150));
            }
        }
        IxmeNiaActivity editor = editor(picture);
        int dark = W / 2 - 1, light = W / 2, y = H / 2;

        slide(editor, R.id.ds_photo_editor_btn_sharpness, 10, dark, y);
        apply(editor);
        Bitmap hd = editor.getHdBitmap();
        int blurredDark = Color.red(hd.getPixel(dark, y)), blurredLight = Color.red(hd.getPixel(light, y));
        // A blur pulls the two sides of the edge toward each other, while column 0 has only equal
        // neighbours and must stay exactly 100.
        assertTrue(blurredDark > 100 && blurredLight < 150);
        assertEquals(Color.rgb(100, 100, 100), hd.getPixel(0, y));

        // This sharpens the already blurred bitmap, so the check compares against the blurred
        // values and not against 100 and 150.
        slide(editor, R.id.ds_photo_editor_btn_sharpness, 30, dark, y);
        apply(editor);
        hd = editor.getHdBitmap();
        assertTrue(Color.red(hd.getPixel(dark, y)) < blurredDark && Color.red(hd.getPixel(light, y)) > blurredLight);
        assertEquals(Color.rgb(150, 150, 150), hd.getPixel(W - 1, y));
    }

    @Test
    public void sliderResultsThatComeAfterLeavingShowAfterApplyOnly() throws Exception {
        IxmeNiaActivity editor = editor(filled(Color.rgb(60, 110, 150)));
        // Read before the slider is touched, so it is the exposure-free colour to compare with.
        int before = preview(editor).getPixel(5, 5);
        leaveWithResultsQueued(editor, R.id.ds_photo_editor_top_button_cancel);
        // After cancel, exposure results that come in late must not reach the preview.
        assertEquals(before, preview(editor).getPixel(5, 5));

        leaveWithResultsQueued(editor, R.id.ds_photo_editor_top_button_apply);
        // After apply, the late result is shown, and the preview must agree with the HD bitmap
        // within one per channel.
        assertTrue(before != preview(editor).getPixel(5, 5));
        assertNear(editor.getHdBitmap().getPixel(5, 5), preview(editor).getPixel(5, 5));
    }

    /** Moves the exposure slider while the task queue is held, leaves by the button, then lets the queue run. */
    private static void leaveWithResultsQueued(IxmeNiaActivity editor, int button) throws InterruptedException {
        open(editor, R.id.ds_photo_editor_btn_exposure);
        // held keeps the blocking task running; drained tells when a marker task queued after the
        // release has run.
        CountDownLatch held = new CountDownLatch(1), drained = new CountDownLatch(1);
        // A task that waits on held takes the serial executor, so any later work on that executor,
        // such as the slider's effect tasks, stays queued behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                // Wraps the interrupt in an AssertionError, so it is not lost on the executor's
                // thread.
                throw new AssertionError(e);
            }
        });
        SeekBar bar = editor.findViewById(R.id.ds_photo_editor_seekbar);
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener calls around setProgress stand in for a finger drag, so the editor sees a
        // completed slide.
        finger.onStartTrackingTouch(bar);
        bar.setProgress(150);
        finger.onStopTrackingTouch(bar);
        // The button is pressed while the effect work is still held in the queue.
        editor.findViewById(button).performClick();
        // The tool screen closes before its results come
        TestEditors.idle();
        // Only now can the queued work run.
        held.countDown();
        // The executor is serial, so the marker runs only after everything queued before it,
        // including the slider's work.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        // Results still pass through the main looper; the wait lets them land and the indicator
        // hide.
        TestEditors.waitUntil(() -> !editor.isLoadingIndicatorShowing());
    }

    @Test
    public void rotateSwapsTheSidesAndFlipMirrors() throws IOException {
        // Larger than the preview, so that the preview is scaled down
        int w = 600, h = 400;
        IxmeNiaActivity editor = TestEditors.startLoaded(w, h);
        Bitmap unturned = editor.getPreview();
        // Proves the preview is a scaled copy, so the later checks compare sides from the preview
        // with sides from the HD bitmap.
        assertTrue(unturned.getWidth() < w);
        open(editor, R.id.ds_photo_editor_btn_orientation);
        click(editor, editor.findViewById(R.id.ds_photo_editor_btn_rotate_left));
        assertEquals(unturned.getHeight(), preview(editor).getWidth());
        // A left turn brings the old top-right corner to (0, 0).
        assertEquals(TestEditors.TOP_RIGHT, preview(editor).getPixel(0, 0));
        click(editor, editor.findViewById(R.id.ds_photo_editor_btn_flip_horizontal));
        // A mirror of the turned picture puts at (0, 0) the corner that was top right after the
        // turn, which is the original bottom right.
        assertEquals(TestEditors.BOTTOM_RIGHT, preview(editor).getPixel(0, 0));
        apply(editor);
        Bitmap hd = editor.getHdBitmap();
        assertEquals(h, hd.getWidth());
        assertEquals(w, hd.getHeight());
        assertEquals(TestEditors.BOTTOM_RIGHT, hd.getPixel(0, 0));
        // (0, 599) is the new bottom-left corner, and after the turn and the flip it holds the
        // original bottom-left colour.
        assertEquals(TestEditors.BOTTOM_LEFT, hd.getPixel(0, w - 1));
        // After apply, the preview is rebuilt with its sides swapped to match the HD bitmap.
        assertEquals(unturned.getHeight(), editor.getPreview().getWidth());
        assertEquals(unturned.getWidth(), editor.getPreview().getHeight());

        // Two quick taps, the second before the first one's result is shown: a half turn on both
        open(editor, R.id.ds_photo_editor_btn_orientation);
        editor.findViewById(R.id.ds_photo_editor_btn_rotate_right).performClick();
        // The picture is now the original turned left and flipped, so its bottom-right corner
        // holds TOP_LEFT; only a full half turn brings it to (0, 0), while a lost tap would leave
        // BOTTOM_LEFT there.
        editor.findViewById(R.id.ds_photo_editor_btn_rotate_right).performClick();
        TestEditors.waitUntil(() -> !editor.isLoadingIndicatorShowing());
        apply(editor);
        assertEquals(TestEditors.TOP_LEFT, editor.getPreview().getPixel(0, 0));
        assertEquals(TestEditors.TOP_LEFT, editor.getHdBitmap().getPixel(0, 0));

        // Round corners then clears the same share of the width on the HD bitmap as on the preview
        slide(editor, R.id.ds_photo_editor_btn_round_corner, 24, 0, 0);
        float previewShare = clearedShareOfRowZero(preview(editor));
        apply(editor);
        // Shares are compared because the preview is smaller; 0.005 of a 400-pixel-wide HD bitmap
        // is 2 pixels.
        assertEquals(previewShare, clearedShareOfRowZero(editor.getHdBitmap()), 0.005f);
    }

    /** The share of row 0's width that is cleared from its left end. */
    private static float clearedShareOfRowZero(Bitmap bitmap) {
        int x = 0;
        // Stops at the first pixel that is not fully transparent or at the end of the row, so a
        // row with no cleared pixels gives 0 and a fully cleared row gives 1.
        while (x < bitmap.getWidth() && bitmap.getPixel(x, 0) == 0) {
            x++;
        }
        // For example, 10 cleared pixels in a 400-pixel row give 0.025.
        return 1f * x / bitmap.getWidth();
    }

    private static IxmeNiaActivity editor(Bitmap picture) throws IOException {
        // The picture goes through a PNG file and the standard start-and-load path, with the key
        // that fails the check.
        return TestEditors.startLoaded(TestEditors.editorIntent(TestEditors.pictureFile(picture)));
    }

    private static Bitmap filled(int colour) {
        // createBitmap gives a mutable bitmap, so a test can still setPixel on it before it is
        // written out.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static Bitmap preview(IxmeNiaActivity editor) {
        // Casts to BitmapDrawable, so this works only while the main image view holds a bitmap
        // drawable.
        return ((BitmapDrawable) editor.dsMainImageView.getDrawable()).getBitmap();
    }

    /** Opens a tool from the bottom bar and waits until it is ready. */
    private static void open(IxmeNiaActivity editor, int button) {
        click(editor, editor.findViewById(button));
    }

    private static void click(IxmeNiaActivity editor, android.view.View view) {
        view.performClick();
        // If the indicator never shows, the wait ends after one idle of the looper.
        TestEditors.waitUntil(() -> !editor.isLoadingIndicatorShowing());
    }

    /** Opens a slider tool, drags it to progress and waits until the preview changes at (x, y). */
    private static void slide(IxmeNiaActivity editor, int button, int progress, int x, int y) {
        // Read before the tool opens, so any change the tool makes to this pixel, even while
        // opening, ends the wait.
        int before = preview(editor).getPixel(x, y);
        open(editor, button);
        SeekBar bar = editor.findViewById(R.id.ds_photo_editor_seekbar);
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        finger.onStopTrackingTouch(bar);
        // Times out after 20 seconds if the tool leaves this pixel unchanged.
        TestEditors.waitUntil(() -> preview(editor).getPixel(x, y) != before);
    }

    /** Presses the top-bar apply and waits until the effect task is done. */
    private static void apply(IxmeNiaActivity editor) {
        click(editor, editor.findViewById(R.id.ds_photo_editor_top_button_apply));
    }

    private static int channels(int c, java.util.function.IntToDoubleFunction f) {
        // Alpha is kept as it is; each colour channel goes through f and is then clamped and
        // rounded.
        return Color.argb(Color.alpha(c), clamp(f.applyAsDouble(Color.red(c))), clamp(f.applyAsDouble(Color.green(c))),
                clamp(f.applyAsDouble(Color.blue(c))));
    }

    private static int clamp(double v) {
        // For example, 37.3 gives 37, 280.4 gives 255, and -3 gives 0.
        return (int) Math.round(Math.max(0, Math.min(255, v)));
    }

    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8, 16 and 24 take blue, green, red and alpha in turn; each may differ by 1,
        // and a failure shows the actual colour in hex.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 255, (actual >>> shift) & 255, 1);
        }
    }
}
