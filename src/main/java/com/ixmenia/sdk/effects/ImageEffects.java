/*
 * Static helpers that run the RenderScript effect scripts on bitmaps. applyLookup, applyFrame and
 * applyOrientation each create and destroy their own RenderScript context, script and allocations,
 * so each call stands alone. The parameter helpers instead take a script and allocations owned by
 * the caller. They set the script's parameters, run it from input to output, and copy the result
 * into the caller's bitmap, which they return. applyRoundMask works on a plain pixel array without
 * RenderScript.
 */
package com.ixmenia.sdk.effects;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.ixmenia.effects.ContrastScript;
import com.ixmenia.effects.ExposureScript;
import com.ixmenia.effects.FiltersScript;
import com.ixmenia.effects.FrameScript;
import com.ixmenia.effects.OrientationScript;
import com.ixmenia.effects.PixelateScript;
import com.ixmenia.effects.SaturationScript;
import com.ixmenia.effects.VignetteScript;
import com.ixmenia.effects.WarmthScript;

/**
 * Class for static RenderScript based effect calls
 */
public class ImageEffects {

    /**
     * Returns an ARGB_8888 copy of the image. With effectId -1 the copy is returned unfiltered.
     * Otherwise the resource effectId is decoded as the lookup table and applied.
     */
    public static Bitmap applyLookup(Activity activity, Bitmap image, int effectId) {
        Bitmap resultBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(activity);
        Allocation inputAllocation = Allocation.createFromBitmap(rs, image);
        Allocation outputAllocation = Allocation.createTyped(rs, inputAllocation.getType());

        FiltersScript filter = new FiltersScript(rs);
        if (effectId != -1) {
            Allocation lookupAllocation = Allocation.createFromBitmap(rs, BitmapFactory.decodeResource(activity.getResources(), effectId));
            filter.setLookupTable(lookupAllocation);
            filter.apply(inputAllocation, outputAllocation);
            outputAllocation.copyTo(resultBitmap);
            lookupAllocation.destroy();
        }
        inputAllocation.destroy();
        outputAllocation.destroy();
        filter.destroy();
        rs.destroy();
        return resultBitmap;
    }

    public static Bitmap applyFrame(Activity activity, Bitmap image, Bitmap effectBitmap) {
        Bitmap resultBitmap = image.copy(image.getConfig(), true);
        RenderScript rs = RenderScript.create(activity);
        FrameScript frameFilter = new FrameScript(rs);
        Allocation inputAllocation = Allocation.createFromBitmap(rs, image);
        // The output allocation is backed by a copy of the image, so the frame script writes into
        // a buffer the same size as the input.
        Allocation outputAllocation = Allocation.createFromBitmap(rs, resultBitmap);

        Allocation frameAllocation = Allocation.createFromBitmap(rs, effectBitmap);
        frameFilter.setFrameImage(frameAllocation);
        // The scales relate the image size to the frame size, and the 1.0f factor forces float
        // division. A 1000x800 image with a 500x400 frame gives scaleX 2.0 and scaleY 2.0.
        frameFilter.setScaleX(1.0f * image.getWidth() / effectBitmap.getWidth());
        frameFilter.setScaleY(1.0f * image.getHeight() / effectBitmap.getHeight());
        frameFilter.setFrameWidth(effectBitmap.getWidth());
        frameFilter.setFrameHeight(effectBitmap.getHeight());
        frameFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(resultBitmap);

        frameAllocation.destroy();
        inputAllocation.destroy();
        outputAllocation.destroy();
        frameFilter.destroy();
        rs.destroy();
        return resultBitmap;
    }

    public static Bitmap applyOrientation(Activity activity, Bitmap image, int effectId) {
        Bitmap resultBitmap = null;
        RenderScript rs = RenderScript.create(activity);
        OrientationScript orientationFilter = new OrientationScript(rs);
        Allocation inputAllocation = Allocation.createFromBitmap(rs, image);
        Allocation outputAllocation = null;
        // The source goes in only through setSourceImage. Each case passes the output allocation
        // as both arguments.
        orientationFilter.setSourceImage(inputAllocation);
        orientationFilter.setWidth(image.getWidth());
        orientationFilter.setHeight(image.getHeight());

        // Ids 1 and 2 flip into a bitmap of the same size. Ids 3 and 4 rotate into one with width
        // and height swapped, so 400x300 becomes 300x400. Any other id leaves outputAllocation and
        // resultBitmap null, so the copy is skipped and null is returned.
        switch (effectId) {
            case 1:
                resultBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
                outputAllocation = Allocation.createFromBitmap(rs, resultBitmap);
                orientationFilter.applyFlipHorizontal(outputAllocation, outputAllocation);
                break;
            case 2:
                resultBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
                outputAllocation = Allocation.createFromBitmap(rs, resultBitmap);
                orientationFilter.applyFlipVertical(outputAllocation, outputAllocation);
                break;
            case 3:
                resultBitmap = Bitmap.createBitmap(image.getHeight(), image.getWidth(), image.getConfig());
                outputAllocation = Allocation.createFromBitmap(rs, resultBitmap);
                orientationFilter.applyRotateLeft(outputAllocation, outputAllocation);
                break;
            case 4:
                resultBitmap = Bitmap.createBitmap(image.getHeight(), image.getWidth(), image.getConfig());
                outputAllocation = Allocation.createFromBitmap(rs, resultBitmap);
                orientationFilter.applyRotateRight(outputAllocation, outputAllocation);
                break;
        }
        if(outputAllocation != null) {
            outputAllocation.copyTo(resultBitmap);
            outputAllocation.destroy();
        }
        inputAllocation.destroy();
        orientationFilter.destroy();
        rs.destroy();
        return resultBitmap;
    }

    // Makes the pixels outside the rounded corners transparent
    public static Bitmap applyRoundMask(Bitmap image, int[] pixels, int width, int height, int radius){
        // Corner pixels are set to 0, which is transparent black, so the bitmap must report alpha
        // for them to show through.
        image.setHasAlpha(true);
        int radius2 = radius*radius;
        // Top-left corner, with the circle's center at (radius, radius). Each row is scanned from
        // the left edge inward, zeroing pixels until the first one inside the circle, where break
        // ends the row. With radius 10, row 5 first meets (x-10)^2 + 25 <= 100 at x = 2, so x = 0
        // and 1 are cleared. Row 0 clears all ten.
        for (int y = 0; y < radius; y++) {
            for (int x = 0; x < radius; x++) {
                if ((x-radius)*(x-radius) + (y-radius)*(y-radius) <= radius2) {
                    break;
                }
                pixels[(y*width) + x] = 0;
            }
        }
        // Top-right corner, with the center at (width - radius, radius). The scan runs from the
        // right edge leftward.
        for (int y = 0; y < radius; y++) {
            for (int x = width-1; x >= width-radius; x--) {
                if ((x-width+radius)*(x-width+radius) + (y-radius)*(y-radius) <= radius2) {
                    break;
                }
                pixels[(y*width) + x] = 0;
            }
        }
        // Bottom-left corner, with the center at (radius, height - radius).
        for (int y = height-radius; y < height; y++) {
            for (int x = 0; x < radius; x++) {
                if ((x-radius)*(x-radius) + (y-height+radius)*(y-height+radius) <= radius2) {
                    break;
                }
                pixels[(y*width) + x] = 0;
            }
        }
        // The bottom-right corner mirrors the top-left in both axes. radius must not exceed width
        // or height, or the indices leave the array. Radius 0 runs no loop and writes the pixels
        // back unchanged.
        for (int y = (height)-radius; y < height; y++) {
            for (int x = width-1; x >= width-radius; x--) {
                if ((x-width+radius)*(x-width+radius) + (y-height+radius)*(y-height+radius) <= radius2){
                    break;
                }
                pixels[(y*width) + x] = 0;
            }
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        return image;
    }

    /**
     * The contrast value is passed through as given. From the fragment it ranges from -180 to 180.
     */
    public static Bitmap applyContrast(ContrastScript contrastFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap output, int contrast) {
        contrastFilter.setContrast(contrast);
        contrastFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(output);
        return output;
    }

    public static Bitmap applyVignette(VignetteScript vignetteFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap output, int strength) {
        float centerX = 0.5f, centerY = 0.5f;
        float max = Math.max(output.getWidth(), output.getHeight());
        // Strength 100 becomes 255 and -100 becomes -255. The longer side gets scale 1. For
        // 800x600: max 800, scaleX 1.0, scaleY 800/600 ≈ 1.333, radius and falloff 400, and
        // feather 400^2 + 400^2 = 320000.
        float strength2 = 2.55f * strength;
        float scaleX = 1.0f * max / output.getWidth();
        float scaleY = 1.0f * max / output.getHeight();
        float radius = max * centerX;
        float falloff = max * centerY;
        float feather = radius*radius+falloff*falloff;
        vignetteFilter.setStrength(strength2);
        vignetteFilter.setScaleX(scaleX);
        vignetteFilter.setScaleY(scaleY);
        vignetteFilter.setRadius(radius);
        vignetteFilter.setFalloff(falloff);
        vignetteFilter.setFeather(feather);
        vignetteFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(output);
        return output;
    }

    public static Bitmap applySaturation(SaturationScript saturationFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap output, int saturation) {
        saturationFilter.setSaturation(saturation);
        saturationFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(output);
        return output;
    }

    public static Bitmap applyExposure(ExposureScript exposureFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap output, int exposure) {
        int[] curve = new int[256];
        exposureFilter.setExposure(exposure);
        // Adds a sine bump that is 0 at i = 0, near zero at i = 255 and largest mid-range, and the
        // cast truncates. With exposure 100, i = 128 gives 128 + 99.998, which becomes 227.
        for (int i=0; i < curve.length; i++) {
            curve[i] = (int)(i+Math.sin(Math.PI*i/255)*exposure);
        }
        exposureFilter.setCurve(curve);
        exposureFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(output);
        return output;
    }

    public static Bitmap applyWarmth(WarmthScript warmthFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap output, int warmth) {
        // Only one side is active at a time. Warmth 100 sets temperature 50 and tint 33 by integer
        // division, with intensity 0. Warmth -40 sets both to 0 and intensity to 40. Warmth 0 sets
        // all three to 0.
        if (warmth >= 0) {
            warmthFilter.setTemperature(warmth / 2);
            warmthFilter.setTint(warmth / 3);
            warmthFilter.setIntensity(0);
        }
        else {
            warmthFilter.setTemperature(0);
            warmthFilter.setTint(0);
            warmthFilter.setIntensity(-warmth);
        }
        warmthFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(output);
        return output;
    }

    public static Bitmap applyPixelate(PixelateScript pixelateFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap output, int pixelate) {
        // The input is both the image the script samples and the allocation it runs over. The
        // block size is the raw value, which the fragment sends as 0 to 60.
        pixelateFilter.setInputImage(inputAllocation);
        pixelateFilter.setBlockSize(pixelate);
        pixelateFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(output);
        return output;
    }
}
