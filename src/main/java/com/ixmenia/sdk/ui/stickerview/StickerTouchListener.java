/*
 * Callbacks for the press, move and release phases of a touch, each given the view and the raw
 * event.
 */
package com.ixmenia.sdk.ui.stickerview;

import android.view.MotionEvent;

public interface StickerTouchListener {
    void onDown(StickerView view, MotionEvent event);

    void onMove(StickerView view, MotionEvent event);

    void onUp(StickerView view, MotionEvent event);
}
