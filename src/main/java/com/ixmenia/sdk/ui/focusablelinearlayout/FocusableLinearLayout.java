/*
 * A LinearLayout with its own touch switch, separate from View.setEnabled; it starts switched on.
 */
package com.ixmenia.sdk.ui.focusablelinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children get no touches while it is not enabled; those touches are
 * swallowed by the layout itself.
 */
public class FocusableLinearLayout extends LinearLayout {
    private boolean touchEnabled = true;

    public FocusableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When off, every event is intercepted, so it goes to onTouchEvent below instead of to a
        // child.
        return !touchEnabled || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true when off consumes the event, so it goes no further up the hierarchy.
        return !touchEnabled || super.onTouchEvent(event);
    }
}
