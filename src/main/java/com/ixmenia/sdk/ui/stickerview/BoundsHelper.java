/*
 * Computes the axis-aligned box around a flat array of x, y pairs. Sticker.contains uses it on
 * corners it has already rotated, then tests a touch point against the box.
 */
package com.ixmenia.sdk.ui.stickerview;

import android.graphics.RectF;
import android.support.annotation.NonNull;

class BoundsHelper {
  public static void calculateBounds(@NonNull RectF boundingBox,
      @NonNull float[] rotatedPoints) {
    // Starting at infinity lets the first point set all four edges. With no points, sort swaps
    // each pair of edges, so the box spans everything.
    boundingBox.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY,
        Float.NEGATIVE_INFINITY);

    // Coordinates are rounded to one decimal place before extending the bounds.
    for (int i = 1; i < rotatedPoints.length; i += 2) {
      // Pairs are read as (i - 1, i), so eight floats give four points. Rounding turns 12.345 into
      // round(123.45) / 10 = 12.3.
      float x = Math.round(rotatedPoints[i - 1] * 10f) / 10f;
      float y = Math.round(rotatedPoints[i] * 10f) / 10f;
      boundingBox.left = x < boundingBox.left ? x : boundingBox.left;
      boundingBox.top = y < boundingBox.top ? y : boundingBox.top;
      boundingBox.right = x > boundingBox.right ? x : boundingBox.right;
      boundingBox.bottom = y > boundingBox.bottom ? y : boundingBox.bottom;
    }

    boundingBox.sort();
  }
}
