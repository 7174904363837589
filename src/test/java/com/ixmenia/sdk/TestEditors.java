/*
 * These shared helpers start an IxmeNiaActivity under Robolectric and run its main looper until
 * conditions hold. A test usually calls startLoaded, which writes a picture file, builds the
 * editor Intent, starts the activity, taps the image and confirms the dialog, then waits for both
 * the preview and the HD bitmap. waitUntil and idle are the only ways tests let queued main-thread
 * work run, so every UI step must be followed by one of them. startChild and returnResult play
 * Android's part for screens that the editor starts for a result, and they must be called in that
 * order, with the child finished in between.
 */
package com.ixmenia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the editor as a host app and a user do: starts it with an Intent, loads the picture
 * through the reset path behind the invalid-key dialog, opens child screens and hands their result
 * back.
 */
public final class TestEditors {
    /**
     * The colours of the four quarters, so a test can tell by colour which corner a pixel came
     * from.
     */
    public static final int TOP_LEFT = Color.RED, TOP_RIGHT = Color.GREEN, BOTTOM_LEFT = Color.BLUE,
            BOTTOM_RIGHT = Color.YELLOW;

    private TestEditors() {
    }

    /** A picture of four coloured quarters. */
    public static Bitmap quarters(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The split uses integer division, so for an odd width the right half is one
                // column wider; at width 120, columns 0 to 59 are left.
                boolean left = x < width / 2, top = y < height / 2;
                pixels[y * width + x] = top ? (left ? TOP_LEFT : TOP_RIGHT) : (left ? BOTTOM_LEFT : BOTTOM_RIGHT);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Writes the bitmap as a PNG file and returns it. */
    public static File pictureFile(Bitmap bitmap) throws IOException {
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every colour reaches the editor exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The Intent a host app starts the editor with: a key that fails the check. */
    public static Intent editorIntent(File picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IxmeNiaActivity.class);
        intent.setData(Uri.fromFile(picture));
        intent.putExtra("ds_photo_editor_api_key", "host-app-key");
        intent.putExtra("ds_photo_editor_output_directory", "edited");
        return intent;
    }

    public static ActivityController<IxmeNiaActivity> start(Intent intent) {
        // PicassoProvider is the content provider from which Picasso takes its application
        // context; it is created before the activity starts.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        // setup runs the activity through create, start, resume and visible.
        ActivityController<IxmeNiaActivity> controller = Robolectric.buildActivity(IxmeNiaActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Starts the editor on a quarters picture and loads it: tap the image, confirm. */
    public static IxmeNiaActivity startLoaded(int width, int height) throws IOException {
        return startLoaded(editorIntent(pictureFile(quarters(width, height))));
    }

    public static IxmeNiaActivity startLoaded(Intent intent) {
        IxmeNiaActivity editor = start(intent).get();
        editor.dsMainImageView.performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Both bitmaps must exist before a test can compare the preview with the HD bitmap.
        waitUntil(() -> editor.getHdBitmap() != null && editor.getPreview() != null);
        return editor;
    }

    public static void clickLatestDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is not an alert dialog or has already been dismissed.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** Runs the main looper, with background threads given time, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // A 20-second limit for the whole wait.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The sleep gives background threads real time to work, and idleFor then advances
                // the looper's clock, so delayed main-thread messages run as well.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        // Runs whatever the last check's work posted.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the editor asked for, as Android would. */
    public static <T extends Activity> T startChild(Activity editor, Class<T> type) {
        // Takes the next intent started for a result and removes it, so each call reads the next
        // one.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertTrue(intent.getComponent().getClassName().equals(type.getName()));
        T child = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return child;
    }

    /** Hands a finished child's result back to the editor. */
    public static void returnResult(Activity editor, Activity child) {
        assertTrue(child.isFinishing());
        // Passes the child's own intent as the request, so the shadow can match it with the
        // editor's earlier start for a result, together with the child's result code and data.
        shadowOf(editor).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
