/*
 * Shows a web page of featured apps inside a WebView, with a spinner dialog over the load.
 * onCreate opens the dialog, sets up the WebView and installs a client before loadUrl, so every
 * callback for that load goes through the client. The client sends Play Store app links out to
 * another app, closes the spinner when a page finishes, and swaps in a local error page when the
 * main page fails. The client callbacks and onDestroy share the spinner field, and each dismisses
 * it only if it is still showing.
 */
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.utils.DialogFactory;

public class IxmeNiaAppsActivity extends Activity {
    /**
     * Set in onCreate before loadUrl starts any callback, so the client callbacks and onDestroy
     * use it without a null check.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_photo_editor_featured_apps);

        loadingDialog = DialogFactory.createProgressDialog(this, getString(R.string.ds_photo_editor_loading_indicator_loading), ProgressDialog.STYLE_SPINNER, false);
        if (!loadingDialog.isShowing())
            loadingDialog.show();

        WebView myWebView = findViewById(R.id.ds_photo_editor_apps_web_view);
        WebSettings webSettings = myWebView.getSettings();
        // JavaScript is turned on, and wide viewport with overview mode lays the page out at its
        // own width and then zooms out to fit the screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        myWebView.setWebViewClient(new WebViewClient() {
            // Returning true tells the WebView this code handled the link. A URL containing the
            // Play Store apps path is sent out with ACTION_VIEW. If no app can take it, false lets
            // the WebView load the link itself, as it does for every other URL.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("play.google.com/store/apps/")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The local error page also ends here, after the error path has already closed the
                // dialog, so the isShowing check prevents a second dismiss.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed page load replaces the page; a failed image or script on it does
                // not, and onPageFinished closes the spinner.
                if (!request.isForMainFrame())
                    return;
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

                // Builds a small page around the localized network error text and loads it into
                // the same WebView, in place of the failed page.
                String html = "<html><body>"
                        + "<b><p style=\"font-size:60px; padding:20px\">"
                        + getString(R.string.ds_network_error_message)
                        + "</p></b>"
                        + "</body></html>";
                view.loadData(html, "text/html", "UTF-8");
            }
        });
        myWebView.loadUrl("https://www.vendor.example/featured-apps");
    }

    @Override
    protected void onDestroy() {
        // A page still loading leaves the spinner up; it closes with the screen.
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
    }

    public void onAppsBackClick(View view) {
        // Acts only when the view is the top back button, and leaves the screen through the normal
        // back path.
        if (view.getId() == R.id.ds_photo_editor_apps_top_button_back) {
            onBackPressed();
        }
    }
}
