/*
 * Checks connectivity and verifies the host app with a remote service, then stores the paid state
 * and updates the UI. verifyApiKey posts the app's package name, platform and version as JSON
 * through Volley. On a reply it either shows a non-cancelable dialog that finishes the activity,
 * or saves isPaid through ConfigUtils and, when paid, refreshes the theme and the bottom bar
 * icons. verifyHash separately checks a secret against the lowercase SHA-1 hex of the key plus
 * "-android". Network and parse failures are only logged or ignored.
 */
package com.ixmenia.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.bottombar.BottomBarFragment;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiKeyChecker {
  /**
   * True only when an active network exists and reports connected; with no active network it
   * returns false rather than throwing.
   */
  public static boolean isNetworkAvailable(Activity activity) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  public static void verifyApiKey(final IxmeNiaActivity activity) {
    try {
      // A new queue is built on every call and the request runs asynchronously, so this method
      // returns before any result is known.
      RequestQueue queue = Volley.newRequestQueue(activity);
      // When the system property is set, it replaces the default endpoint.
      String url = System.getProperty("ixmenia.verify.url", "https://developer.photo-sdk.example/api/verify");
      Map<String, String> params = new HashMap<>();
      params.put("appId", activity.getApplicationContext().getPackageName());
      params.put("platform", "android");
      params.put("version", "2.0");
      JSONObject jsonParams = new JSONObject(params);
      JsonObjectRequest request =
          new JsonObjectRequest(
              Request.Method.POST,
              url,
              jsonParams,
              new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                  try {
                    // Both keys are read before branching, so a reply missing either one throws,
                    // and neither the dialog nor the stored flag changes.
                    boolean isValid = response.getBoolean("isValid");
                    boolean isPaid = response.getBoolean("isPaid");
                    if (!isValid) {
                      showExitDialog(activity, R.string.ds_photo_editor_error_invalid_api_key);
                    } else {
                      // The flag is stored even when false, so a later unpaid reply clears an
                      // earlier paid state.
                      ConfigUtils.setPaid(activity, isPaid);
                      if (isPaid) {
                        activity.refreshColorTheme();
                        BottomBarFragment bottomFragment =
                            (BottomBarFragment)
                                activity.getFragmentManager().findFragmentByTag("bottom_fragment_tag");
                        if (bottomFragment != null) {
                          bottomFragment.applyToolIcons();
                        }
                      }
                    }
                  } catch (JSONException e) {
                    // A malformed response is ignored
                  }
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  // Failures leave the stored paid flag as it was.
                  Log.e("IxmeNiaSDK", "Volley Error");
                }
              }) {
            @Override
            public Map<String, String> getHeaders() {
              Map<String, String> params = new HashMap<>();
              params.put("Content-Type", "application/json");
              params.put("Accept", "application/json");
              return params;
            }
          };
      queue.add(request);
    } catch (Exception e) {
      Log.e("IxmeNiaSDK", "Unknown Error");
    }
  }

  public static boolean verifyHash(String apiKey, String apiSecret) {
    // For apiKey "abc" the digest input is "abc-android".
    String apiKeyWithPlatform = apiKey + "-android";

    try {
      // Case is ignored, so an uppercase hex secret still matches the lowercase output of
      // toHexString.
      return apiSecret.equalsIgnoreCase(sha1Hex(apiKeyWithPlatform));
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
    }

    // Reached only when hashing fails, which counts as a mismatch.
    return false;
  }

  public static void showExitDialog(final Activity activity, int exitMessage) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder
        .setMessage(exitMessage)
        .setPositiveButton(
            R.string.ds_photo_editor_exit_dialog_positive_button,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                activity.finish();
              }
            });
    // Set other dialog properties
    AlertDialog dialog = builder.create();
    // Back presses and outside touches cannot dismiss the dialog, so the button, which finishes
    // the activity, is the only way out.
    dialog.setCancelable(false);
    dialog.show();
  }

  private static String toHexString(byte[] bytes) {
    StringBuilder hexString = new StringBuilder();
    for (byte aByte : bytes) {
      // The do-while runs twice per byte, first with the high nibble and then with the low nibble
      // set below, giving two lowercase hex digits; byte 0x3a emits '3' then 'a'. Masking with 0xf
      // after the unsigned shift also gives the right nibble for negative bytes, since the
      // sign-extended bits are discarded.
      int LO = aByte >>> 4 & 0xf;
      int HI = 0;
      do {
        hexString.append((char) (0 <= LO && LO <= 9 ? '0' + LO : 'a' + (LO - 10)));

        LO = aByte & 0xf;
      } while (HI++ < 1);
    }

    return hexString.toString();
  }

  private static String sha1Hex(String text)
      throws UnsupportedEncodingException, NoSuchAlgorithmException {
    MessageDigest messageDigest;
    byte[] digest;
    messageDigest = MessageDigest.getInstance("SHA-1");
    // Encoding as UTF-8 keeps the digest independent of the device's default charset; SHA-1 yields
    // 20 bytes, so the result is 40 hex characters.
    byte[] textBytes = text.getBytes("UTF-8");
    messageDigest.update(textBytes, 0, textBytes.length);
    digest = messageDigest.digest();
    return toHexString(digest);
  }
}
