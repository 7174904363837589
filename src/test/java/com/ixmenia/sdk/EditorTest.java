/*
 * Tests the main editor activity from start to finish, using TestEditors helpers to build intents,
 * pictures and running editors. The tests cover the checks made at start-up on the picture URI and
 * the API key, and loading the full-size picture and scaling its preview. They also cover loading
 * through a content provider, hiding tools, paid mode, saving and cancelling, theming, and the
 * featured apps screen. Dialogs and toasts are read through Robolectric's shadows. Paid mode is
 * set through ConfigUtils before an editor starts.
 */
package com.ixmenia.sdk;

import static com.ixmenia.sdk.TestEditors.clickLatestDialog;
import static com.ixmenia.sdk.TestEditors.editorIntent;
import static com.ixmenia.sdk.TestEditors.pictureFile;
import static com.ixmenia.sdk.TestEditors.quarters;
import static com.ixmenia.sdk.TestEditors.start;
import static com.ixmenia.sdk.TestEditors.startLoaded;
import static com.ixmenia.sdk.TestEditors.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.activity.IxmeNiaAppsActivity;
import com.ixmenia.sdk.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The editor shell: start, load, tool strip, save and cancel, theme, featured apps. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Test
    public void startNeedsUriAndKeyAndAValidKey() throws Exception {
        // A missing picture URI must end the activity at start-up with the no-URI toast.
        Intent noUri = editorIntent(pictureFile(quarters(40, 30))).setData(null);
        assertTrue(start(noUri).get().isFinishing());
        assertEquals(string(R.string.ds_photo_editor_error_no_uri), ShadowToast.getTextOfLatestToast());

        Intent noKey = editorIntent(pictureFile(quarters(40, 30)));
        // A missing key ends it the same way, with its own toast.
        noKey.removeExtra("ds_photo_editor_api_key");
        assertTrue(start(noKey).get().isFinishing());
        assertEquals(string(R.string.ds_photo_editor_error_no_api_key), ShadowToast.getTextOfLatestToast());

        // With both present but the key not accepted, the editor stays open behind the invalid-key
        // dialog.
        IxmeNiaActivity editor = start(editorIntent(pictureFile(quarters(40, 30)))).get();
        assertFalse(editor.isFinishing());
        assertTrue(editor.findViewById(R.id.ds_photo_editor_top_bar).isShown());
        // 17 tool buttons make up the bottom strip.
        assertEquals(17, buttons(editor).getChildCount());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.ds_photo_editor_error_invalid_api_key), shadowOf(dialog).getMessage().toString());
        // No full-size picture is loaded while the key is refused.
        assertNull(editor.getHdBitmap());
        // The dialog's button closes the editor
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void resetLoadsThePictureAndScalesThePreview() throws Exception {
        IxmeNiaActivity editor = startLoaded(1600, 1200);
        assertEquals(1600, editor.getHdBitmap().getWidth());
        assertEquals(1200, editor.getHdBitmap().getHeight());
        // The preview size is derived from the device's shorter display side, whatever the
        // orientation.
        int shortSide = Math.min(editor.getResources().getDisplayMetrics().widthPixels,
                editor.getResources().getDisplayMetrics().heightPixels);
        // Example: a short side of 320 gives a preview 288 wide; in integer order, 320 * 9 / 10 =
        // 288, then 288 * 3 / 4 = 216 high for the 4:3 picture.
        assertEquals(shortSide * 9 / 10, editor.getPreview().getWidth());
        assertEquals(shortSide * 9 / 10 * 3 / 4, editor.getPreview().getHeight());
        // The full-size bitmap is not scaled down, so its pixel (1500, 1100) is still in the
        // bottom-right quarter.
        assertEquals(TestEditors.BOTTOM_RIGHT, editor.getHdBitmap().getPixel(1500, 1100));
    }

    @Test
    public void aMediaStoreUriLoadsFromItsFilePath() throws Exception {
        final File picture = pictureFile(quarters(60, 40));
        // Answers every query with one row whose DATA column holds the file's path, the column the
        // editor is expected to read for a content URI.
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{picture.getAbsolutePath()});
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        // Registered under the authority "gallery", so the content URI below resolves to this
        // provider.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("gallery", media);
        IxmeNiaActivity editor = startLoaded(editorIntent(picture).setData(Uri.parse("content://gallery/images/7")));
        // A width of 60 shows the picture came from the file path the provider returned.
        assertEquals(60, editor.getHdBitmap().getWidth());
    }

    @Test
    public void toolsToHideHidesToolsByNumberAndPaidModeSwapsIcons() throws Exception {
        Intent intent = editorIntent(pictureFile(quarters(40, 30)));
        intent.putExtra("ds_photo_editor_tools_to_hide", new int[]{3, 20});
        LinearLayout buttons = buttons(start(intent).get());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Only tool 3 is hidden; 20 lies beyond the 17 buttons and is ignored without an
            // error.
            assertEquals(i == 3 ? View.GONE : View.VISIBLE, buttons.getChildAt(i).getVisibility());
        }
        // The numbers count the strip's children in order, so tool 3 is the round-corner button.
        assertEquals(R.id.ds_photo_editor_btn_round_corner, buttons.getChildAt(3).getId());

        // Paid mode is set before the second editor starts, because the strip is set up while the
        // editor starts.
        ConfigUtils.setPaid(RuntimeEnvironment.getApplication(), true);
        intent = editorIntent(pictureFile(quarters(40, 30)));
        // Replaces the Filters button's icon with another drawable resource; the test expects this
        // only in paid mode.
        intent.putExtra("ds_tool_filter_drawable", R.drawable.ds_btn_text);
        buttons = buttons(start(intent).get());
        assertEquals(View.GONE, buttons.findViewById(R.id.ds_photo_editor_btn_sdk).getVisibility());
        assertEquals(View.GONE, buttons.findViewById(R.id.ds_photo_editor_btn_apps).getVisibility());
        Button filters = buttons.findViewById(R.id.ds_photo_editor_btn_filters);
        // Index 1 of the compound drawables is the top drawable, where the icon sits.
        assertEquals(R.drawable.ds_btn_text, shadowOf(filters.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void applySavesTheFileAndCancelExits() throws Exception {
        IxmeNiaActivity editor = startLoaded(64, 48);
        editor.findViewById(R.id.ds_photo_editor_top_button_apply).performClick();
        // Saving runs asynchronously, so the test waits for the editor to finish.
        waitUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getData().getPath());
        // The result URI points to a non-empty .jpg in the "edited" folder of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "edited"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);

        editor = startLoaded(64, 48);
        editor.findViewById(R.id.ds_photo_editor_top_button_cancel).performClick();
        // Cancel asks for confirmation first; only the dialog's positive button ends the editor.
        assertEquals(string(R.string.ds_photo_editor_exit_dialog_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void paidThemeColoursTheBarsAndShowsTheCustomView() throws Exception {
        ConfigUtils.setPaid(RuntimeEnvironment.getApplication(), true);
        Intent intent = editorIntent(pictureFile(quarters(40, 30)));
        intent.putExtra("ds_tool_bar_background_color", Color.MAGENTA);
        intent.putExtra("ds_main_background_color", Color.DKGRAY);
        intent.putExtra("ds_custom_view", true);
        // The static custom view must be set before the editor starts; the ds_custom_view extra
        // asks the editor to use it.
        IxmeNiaActivity.dsCustomView = new TextView(RuntimeEnvironment.getApplication());
        View custom = IxmeNiaActivity.dsCustomView;
        IxmeNiaActivity editor = start(intent).get();
        assertEquals(Color.MAGENTA, ((ColorDrawable) editor.findViewById(R.id.ds_photo_editor_top_bar).getBackground()).getColor());
        assertEquals(Color.DKGRAY, ((ColorDrawable) editor.findViewById(R.id.ds_photo_editor_root_layout).getBackground()).getColor());
        ViewGroup container = editor.findViewById(R.id.ds_photo_editor_view_container);
        // The container holds only the custom view, the exact instance set above.
        assertEquals(1, container.getChildCount());
        assertSame(custom, container.getChildAt(0));
    }

    @Test
    public void appsScreenAndSdkLink() throws Exception {
        IxmeNiaActivity editor = start(editorIntent(pictureFile(quarters(40, 30)))).get();
        buttons(editor).findViewById(R.id.ds_photo_editor_btn_sdk).performClick();
        // The SDK button launches an ACTION_VIEW intent with an http or https link.
        Intent browser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().getScheme().startsWith("http"));

        buttons(editor).findViewById(R.id.ds_photo_editor_btn_apps).performClick();
        Intent appsIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(IxmeNiaAppsActivity.class.getName(), appsIntent.getComponent().getClassName());
        // The apps screen is built from the exact intent the editor fired.
        IxmeNiaAppsActivity apps = Robolectric.buildActivity(IxmeNiaAppsActivity.class, appsIntent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView web = apps.findViewById(R.id.ds_photo_editor_apps_web_view);
        // The latest dialog showing just after setup is the one the apps screen opens while its
        // page loads.
        assertNotNull(shadowOf(web).getLastLoadedUrl());

        // Store links are taken out of the web view (true) and opened through an ACTION_VIEW
        // intent instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=a.b"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(apps).getNextStartedActivity().getAction());
        // Other links return false, so the web view loads them itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.vendor.example/more"));

        // A one-element array lets the same request object answer isForMainFrame with false, then
        // true.
        boolean[] mainFrame = {false};
        WebResourceRequest page = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(shadowOf(web).getLastLoadedUrl());
            }

            public boolean isForMainFrame() {
                return mainFrame[0];
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
        // ERROR_HOST_LOOKUP is the error a web view reports when it cannot resolve a host.
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "offline";
            }
        };
        // A failed image or script leaves the page and its spinner; a failed page load replaces it
        shadowOf(web).getWebViewClient().onReceivedError(web, page, offline);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A failed sub-resource leaves the page alone: no replacement HTML is loaded.
        assertNull(shadowOf(web).getLastLoadData());
        mainFrame[0] = true;
        shadowOf(web).getWebViewClient().onReceivedError(web, page, offline);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed main-frame load closes the loading dialog and loads HTML containing the network
        // error message.
        assertTrue(shadowOf(web).getLastLoadData().data.contains(string(R.string.ds_network_error_message)));
    }

    /**
     * The tool strip whose children are the editor's tool buttons.
     */
    private static LinearLayout buttons(Activity editor) {
        return editor.findViewById(R.id.ds_photo_editor_main_bottom_bar_button_container);
    }

    /**
     * Resolves strings through the application, so it works before any editor exists.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
