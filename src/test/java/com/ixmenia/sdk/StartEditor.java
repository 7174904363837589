/*
 * This is a hand-run probe: it starts the editor with a picture and key taken from system
 * properties, as a host app would, and then prints what the user would see. It reads the title,
 * the visible tool buttons, the latest showing alert dialog, the latest toast and whether the
 * activity is finishing. It asserts nothing, so it only reports how the editor reacts to the given
 * picture and key.
 */
package com.ixmenia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenia.sdk.activity.IxmeNiaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start: does a host app's part under Robolectric. Starts the editor with the picture and the
 * API key given as -Dpicture and -Dkey, and prints what the screen shows. Not in the default test
 * run: mvn test -Dtest=StartEditor -Dpicture=FILE -Dkey=KEY
 */
@RunWith(RobolectricTestRunner.class)
public class StartEditor {

    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IxmeNiaActivity.class);
        // Without -Dpicture the path is empty, and the editor gets a file URI for it.
        intent.setData(Uri.fromFile(new File(System.getProperty("picture", ""))));
        // Without -Dkey the extra is null.
        intent.putExtra("ds_photo_editor_api_key", System.getProperty("key"));
        IxmeNiaActivity editor = TestEditors.start(intent).get();

        // The title view may be absent, so the bottom-bar listing is skipped then.
        if (editor.findViewById(R.id.ds_photo_editor_top_text_view) != null) {
            System.out.println("title: " + ((TextView) editor.findViewById(R.id.ds_photo_editor_top_text_view)).getText());
            LinearLayout buttons = editor.findViewById(R.id.ds_photo_editor_main_bottom_bar_button_container);
            for (int i = 0; buttons != null && i < buttons.getChildCount(); i++) {
                View button = buttons.getChildAt(i);
                if (button.getVisibility() == View.VISIBLE) {
                    // Text buttons print their label, and other views print their resource entry
                    // name.
                    System.out.println("tool: " + (button instanceof Button ? ((Button) button).getText()
                            : editor.getResources().getResourceEntryName(button.getId())));
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an alert dialog that is still showing is reported.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("finishing: " + editor.isFinishing());
    }
}
