/*
 * Base class for a drawable item that sits under its own transform matrix and two flip flags.
 * Subclasses supply the size, the drawable and the drawing. This class derives corner points from
 * the size and flips, maps them through the matrix, and reads the rotation back from the matrix
 * values. Hit testing chains these steps: corners are mapped, then the corners and the touch point
 * are un-rotated, and BoundsHelper builds the box. The scratch arrays are reused by every call, so
 * calls on one instance must not overlap.
 */
package com.ixmenia.sdk.ui.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class Sticker {
    /**
     * Scratch buffers for getMatrixValue and contains. Each eight-float array holds four x, y
     * corners, and touchPoint holds one x, y pair.
     */
    private final float[] matrixValues = new float[9];
    private final float[] rotatedPoints = new float[8];
    private final float[] touchPoint = new float[2];
    private final float[] localPoints = new float[8];
    private final float[] mappedPoints = new float[8];
    private final RectF boundingBox = new RectF();
    private final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    public boolean isFlippedHorizontally() {
        return this.flippedHorizontally;
    }

    @NonNull
    public Sticker setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
        return this;
    }

    public boolean isFlippedVertically() {
        return this.flippedVertically;
    }

    @NonNull
    public Sticker setFlippedVertically(boolean flippedVertically) {
        this.flippedVertically = flippedVertically;
        return this;
    }

    /**
     * Returns the live matrix, so changing it moves the sticker directly.
     */
    @NonNull
    public Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * Copies the values into the owned matrix, so later edits to the argument do not affect the
     * sticker.
     */
    public Sticker setMatrix(@Nullable Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public abstract void draw(@NonNull Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    @NonNull
    public abstract Drawable getDrawable();

    // Fills dst with the four corners as x, y pairs, ordered according to the flip state.
    public void getCornerPoints(@NonNull float[] dst) {
        if (!this.flippedHorizontally) {
            if (!this.flippedVertically) {
                // The unflipped order is top-left, top-right, bottom-left, bottom-right in local
                // coordinates. A horizontal flip swaps x between 0 and the width, and a vertical
                // flip swaps y between 0 and the height.
                dst[0] = 0.0F;
                dst[1] = 0.0F;
                dst[2] = this.getWidth();
                dst[3] = 0.0F;
                dst[4] = 0.0F;
                dst[5] = this.getHeight();
                dst[6] = this.getWidth();
                dst[7] = this.getHeight();
            } else {
                dst[0] = 0.0F;
                dst[1] = this.getHeight();
                dst[2] = this.getWidth();
                dst[3] = this.getHeight();
                dst[4] = 0.0F;
                dst[5] = 0.0F;
                dst[6] = this.getWidth();
                dst[7] = 0.0F;
            }
        } else if (!this.flippedVertically) {
            dst[0] = this.getWidth();
            dst[1] = 0.0F;
            dst[2] = 0.0F;
            dst[3] = 0.0F;
            dst[4] = this.getWidth();
            dst[5] = this.getHeight();
            dst[6] = 0.0F;
            dst[7] = this.getHeight();
        } else {
            dst[0] = this.getWidth();
            dst[1] = this.getHeight();
            dst[2] = 0.0F;
            dst[3] = this.getHeight();
            dst[4] = this.getWidth();
            dst[5] = 0.0F;
            dst[6] = 0.0F;
            dst[7] = 0.0F;
        }

    }

    public void mapPoints(@NonNull float[] dst, @NonNull float[] src) {
        this.matrix.mapPoints(dst, src);
    }

    public void computeCenter(@NonNull PointF dst) {
        // Float division keeps half pixels: a width of 101 gives 50.5.
        dst.set(this.getWidth() / 2.0F, this.getHeight() / 2.0F);
    }

    /**
     * Both arrays are caller-owned scratch space of at least two floats. The local center is
     * mapped as the first point, so dst ends in the matrix's target coordinates.
     */
    public void mapCenter(@NonNull PointF dst, @NonNull float[] mappedPoints, @NonNull float[] localPoints) {
        this.computeCenter(dst);
        localPoints[0] = dst.x;
        localPoints[1] = dst.y;
        this.mapPoints(mappedPoints, localPoints);
        dst.set(mappedPoints[0], mappedPoints[1]);
    }

    public float getRotation() {
        return this.calculateRotation(this.matrix);
    }

    public float calculateRotation(@NonNull Matrix matrix) {
        // Index 0 is the x scale and index 1 the x skew. A 90 degree rotation stores 0 and -1
        // there, so atan2(-1, 0) is -90 degrees and the negation gives 90. A uniform positive
        // scale does not change the angle.
        return (float) Math.toDegrees(-Math.atan2(this.getMatrixValue(matrix, 1), this.getMatrixValue(matrix, 0)));
    }

    public float getMatrixValue(@NonNull Matrix matrix, @IntRange(from = 0L, to = 9L) int valueIndex) {
        // Copies all nine values into the shared buffer on each call, so valueIndex must be below
        // nine.
        matrix.getValues(this.matrixValues);
        return this.matrixValues[valueIndex];
    }

    // Un-rotates both the sticker corners and the point, then tests against the axis-aligned bounds.
    public boolean contains(@NonNull float[] point) {
        // Rotating every point about the origin by minus the rotation turns the mapped sticker
        // into an axis-aligned rectangle, so its bounding box matches it exactly. The touch point
        // gets the same rotation, so the inside test stays valid.
        Matrix tempMatrix = new Matrix();
        tempMatrix.setRotate(-this.getRotation());
        this.getCornerPoints(this.localPoints);
        this.mapPoints(this.mappedPoints, this.localPoints);
        tempMatrix.mapPoints(this.rotatedPoints, this.mappedPoints);
        tempMatrix.mapPoints(this.touchPoint, point);
        BoundsHelper.calculateBounds(this.boundingBox, this.rotatedPoints);
        return this.boundingBox.contains(this.touchPoint[0], this.touchPoint[1]);
    }
}
