/*
 * Default touch behaviour for a sticker view. A press does nothing, each move asks the view to
 * transform its current sticker, and release reports the finished transform when an operation
 * listener is set.
 */
package com.ixmenia.sdk.ui.stickerview;

import android.view.MotionEvent;

public class StickerTouchHandler implements StickerTouchListener {

    @Override
    public void onDown(StickerView view, MotionEvent event) {

    }

    @Override
    public void onMove(StickerView view, MotionEvent event) {
        view.transformCurrentSticker(event);
    }

    @Override
    public void onUp(StickerView view, MotionEvent event) {
        if (view.getOnStickerOperationListener() != null) {
            view.getOnStickerOperationListener().onStickerTransformFinished(view.getCurrentSticker());
        }
    }
}
