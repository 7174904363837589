/*
 * Builds an indeterminate ProgressDialog with the given message, style and cancelability; the
 * caller must still show it.
 */
package com.ixmenia.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogFactory {
  public static ProgressDialog createProgressDialog(
      Context context, String message, int progressType, boolean isCancelable) {
    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setMessage(message);
    dialog.setIndeterminate(true);
    // Horizontal bars hide the count and percent text by nulling both formats; any type other than
    // the two known styles keeps the default style.
    if (progressType == ProgressDialog.STYLE_HORIZONTAL) {
      dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      dialog.setProgressNumberFormat(null);
      dialog.setProgressPercentFormat(null);
    } else if (progressType == ProgressDialog.STYLE_SPINNER) {
      dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
    dialog.setCancelable(isCancelable);
    return dialog;
  }
}
