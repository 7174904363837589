/*
 * Checks how ApiKeyChecker.verifyApiKey reacts to the licence server. The test points the
 * ixmenia.verify.url system property at a LicenceServerStandIn and starts an editor. It expects a
 * refusal to add the invalid-key dialog without turning paid mode on. It then stops the server and
 * expects a second check to log a network error and leave the editor, its dialogs and paid mode as
 * they were.
 */
package com.ixmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.utils.ApiKeyChecker;
import com.ixmenia.sdk.utils.ConfigUtils;
import com.ixmenia.stubs.LicenceServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApiKeyCheckTest {
    /**
     * Clears the property after each test so later tests never reach a server that has already
     * stopped.
     */
    @After
    public void clearVerifyUrl() {
        System.clearProperty("ixmenia.verify.url");
    }

    /** The licence server's refusal ends in the invalid-key exit dialog; with it down, nothing changes. */
    @Test
    public void onlineCheckRefusedByLicenceServer() throws Exception {
        LicenceServerStandIn standIn = new LicenceServerStandIn(0);
        standIn.start();
        System.setProperty("ixmenia.verify.url", standIn.url());
        IxmeNiaActivity editor = TestEditors.start(
                TestEditors.editorIntent(TestEditors.pictureFile(TestEditors.quarters(40, 30)))).get();
        // Dialogs already shown while the editor starts are counted, so the wait below ends only
        // on a dialog added by this check.
        int shown = ShadowDialog.getShownDialogs().size();

        ApiKeyChecker.verifyApiKey(editor);
        TestEditors.waitUntil(() -> ShadowDialog.getShownDialogs().size() > shown);
        // Stopping the server here makes the second check fail on the network instead of getting
        // an answer.
        standIn.stop();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertEquals(editor.getString(R.string.ds_photo_editor_error_invalid_api_key),
                shadowOf(refusal).getMessage().toString());
        assertFalse(ConfigUtils.isPaid(editor));

        // This second check runs with the server down; the wait ends on the "Volley Error" log
        // under the IxmeNiaSDK tag.
        ApiKeyChecker.verifyApiKey(editor);
        TestEditors.waitUntil(() -> ShadowLog.getLogsForTag("IxmeNiaSDK").stream()
                .anyMatch(log -> log.msg.equals("Volley Error")));
        // Exactly one dialog was added in total: the earlier refusal. The network failure added
        // none.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(editor.isFinishing());
        assertFalse(ConfigUtils.isPaid(editor));
    }
}
