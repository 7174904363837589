/*
 * Lays stickers over a child picture view and lets touch gestures move, scale and rotate the
 * current one. dispatchDraw paints the child first and then every sticker in list order, so later
 * stickers cover earlier ones. A down on a sticker makes it current and records the gesture's
 * starting matrix, finger positions, distance and angle. Each later move rebuilds the sticker's
 * matrix from that starting matrix. A change in the number of fingers restarts the gesture from
 * the sticker's matrix at that moment. exportBitmap reuses the same drawing path to render the
 * picture and the stickers into a new bitmap.
 */
package com.ixmenia.sdk.ui.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the picture's ImageView as its child, so it takes the picture's shape, and draws the
 * stickers over it. Touching a sticker makes it current; one finger moves it, two scale and rotate
 * it about its centre.
 */
public class StickerView extends FrameLayout {

    /**
     * Told when a touch gesture on the current sticker ends.
     */
    public interface OnStickerOperationListener {
        void onStickerTransformFinished(Sticker sticker);
    }

    /**
     * Drawing order is list order, so the last element is topmost; findStickerAt walks the list
     * backwards for that reason.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final StickerTouchListener touchListener = new StickerTouchHandler();
    /**
     * The sticker's matrix as it stood when the gesture (re)started; every move is measured from
     * here, not from the previous move.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Reused buffer for the matrix of each move, copied from downMatrix first so changes never
     * pile up from one move to the next.
     */
    private final Matrix moveMatrix = new Matrix();
    /**
     * Pivot for scaling and rotating, filled once per two-finger gesture start by the sticker's
     * mapCenter together with the two arrays below.
     */
    private final PointF centre = new PointF();
    private final float[] mappedPoints = new float[2];
    private final float[] localPoints = new float[2];
    private OnStickerOperationListener onStickerOperationListener;
    private Sticker currentSticker;
    // Number of fingers the gesture's starting values were taken with.
    private int gesturePointers;
    /**
     * Start of the gesture: the first finger's position, and with two fingers their distance and
     * angle in degrees.
     */
    private float downX, downY, downDistance, downAngle;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Draws the picture (the child), then the stickers in the order they were added.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    /**
     * Centres the sticker, scales it down to fit when it is larger than the view, and makes it
     * current.
     */
    public void addSticker(Sticker sticker) {
        // The fit scale never exceeds 1, so small stickers keep their size. Example: a 400x300
        // view and an 800x200 sticker give min(0.5, 1.5) = 0.5.
        float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(),
                (float) getHeight() / sticker.getHeight()));
        Matrix matrix = sticker.getMatrix();
        // The sticker is centred first, then scaled about the view's centre, so it stays centred
        // after shrinking; with scale 1 the second step changes nothing.
        matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Puts the sticker where the current one stands, in the drawing order and on screen.
     */
    public void updateSticker(Sticker sticker) {
        // Needs a current sticker that is still in the list: a null currentSticker fails on
        // getMatrix, and one missing from the list gives index -1, which set rejects.
        sticker.setMatrix(currentSticker.getMatrix());
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    /**
     * Renders the picture and the stickers into a new bitmap of the view's size.
     */
    public Bitmap exportBitmap() {
        // The view must already be laid out, because createBitmap rejects a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw runs dispatchDraw, so the exported bitmap holds the stickers as well as the child
        // picture.
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action drops the pointer index bits, so secondary fingers arrive as
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP. ACTION_POINTER_DOWN has no case here; the next
        // move sees a new finger count and restarts the gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The topmost sticker under the finger becomes current; a miss ignores the gesture.
                Sticker touched = findStickerAt(event.getX(), event.getY());
                if (touched == null) {
                    // Returning false on the down means the rest of this gesture is not delivered
                    // to this view.
                    return false;
                }
                currentSticker = touched;
                startGesture(event);
                touchListener.onDown(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchListener.onMove(this, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining fingers start afresh on the next move.
                gesturePointers = 0;
                break;
            case MotionEvent.ACTION_UP:
                touchListener.onUp(this, event);
                break;
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }

    private Sticker findStickerAt(float x, float y) {
        float[] point = new float[]{x, y};
        // Reverse order makes the topmost sticker win where stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(point)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * One finger moves the current sticker by its travel since the gesture started; two scale it by
     * the change in their distance and rotate it by the change in their angle, about its centre.
     * When the number of fingers changes, the gesture starts again from here.
     */
    public void transformCurrentSticker(MotionEvent event) {
        // A second finger landing (count 2 against 1) or one lifting (gesturePointers was reset to
        // 0) only records new starting values; that move applies no change, so the sticker does
        // not jump.
        if (event.getPointerCount() != gesturePointers) {
            startGesture(event);
            return;
        }
        // Starting from downMatrix makes each move absolute: the result depends only on where the
        // fingers are now compared with the start.
        moveMatrix.set(downMatrix);
        if (gesturePointers == 1) {
            // Example: a down at (100, 100) and a move to (130, 90) shift the sticker by (30, -10)
            // from where it started.
            moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
        } else {
            // Example: fingers 100 px apart at the start and 150 px apart now give a scale of 1.5.
            float scale = distance(event) / downDistance;
            moveMatrix.postScale(scale, scale, centre.x, centre.y);
            // Angles come from atan2 in the range -180 to 180 degrees; a difference that jumps by
            // 360 when crossing that edge gives the same rotation.
            moveMatrix.postRotate(angle(event) - downAngle, centre.x, centre.y);
        }
        currentSticker.setMatrix(moveMatrix);
        invalidate();
    }

    private void startGesture(MotionEvent event) {
        gesturePointers = event.getPointerCount();
        downMatrix.set(currentSticker.getMatrix());
        downX = event.getX();
        downY = event.getY();
        if (gesturePointers > 1) {
            downDistance = distance(event);
            downAngle = angle(event);
            // The pivot is fixed at the start of the gesture, so scaling and rotating do not drift
            // the point they turn about.
            currentSticker.mapCenter(centre, mappedPoints, localPoints);
        }
    }

    private static float distance(MotionEvent event) {
        // Uses only the first two pointers; any further fingers are ignored. Example: pointers at
        // (0, 0) and (3, 4) are 5 apart.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        // Measured from the first pointer to the second, in degrees. Example: a second finger
        // straight below the first gives 90.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
