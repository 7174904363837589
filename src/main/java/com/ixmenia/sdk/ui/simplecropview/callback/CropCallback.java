/*
 * Declares the two results a crop can report: the cropped bitmap, or the failure that stopped it.
 */
package com.ixmenia.sdk.ui.simplecropview.callback;

import android.graphics.Bitmap;

/** Receives the outcome of a crop on the main thread. */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
