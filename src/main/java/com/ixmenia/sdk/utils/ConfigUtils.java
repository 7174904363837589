/*
 * Persists a single paid flag in the private "ds_photo_editor_pref" preferences; ApiKeyChecker
 * writes it after verification and isPaid reads it back.
 */
package com.ixmenia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigUtils {
  public static boolean isPaid(final Context context) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences("ds_photo_editor_pref", Context.MODE_PRIVATE);
    boolean isPaid = false;
    // A missing key yields false, the same as the getBoolean default.
    if (sharedPreferences.contains("is_paid_key")) {
      isPaid = sharedPreferences.getBoolean("is_paid_key", false);
    }
    return isPaid;
  }

  public static void setPaid(final Context context, boolean isPaid) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences("ds_photo_editor_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor prefEditor = sharedPreferences.edit();
    prefEditor.putBoolean("is_paid_key", isPaid);
    // commit writes synchronously, so the value is persisted before this returns.
    prefEditor.commit();
  }
}
