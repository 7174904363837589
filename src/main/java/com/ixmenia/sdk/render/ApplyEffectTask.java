/*
 * Applies one editing tool's effect to the activity's full-resolution bitmap on a background
 * thread. The result either replaces that bitmap through setHdBitmap or is copied from a
 * RenderScript output into it. The activity starts the task from its apply button after popping
 * the tool fragment. It passes the filter, frame and seek values it holds at that moment, and the
 * tool type as the single execute argument. The top progress bar is shown before the work and
 * hidden after it, and while it is visible the activity ignores apply, cancel and back presses.
 */
package com.ixmenia.sdk.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.ixmenia.effects.ContrastScript;
import com.ixmenia.effects.ExposureScript;
import com.ixmenia.effects.PixelateScript;
import com.ixmenia.effects.SaturationScript;
import com.ixmenia.effects.SharpnessScript;
import com.ixmenia.effects.VignetteScript;
import com.ixmenia.effects.WarmthScript;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.effects.ImageEffects;

/**
 * This task applies the selected effect to the hd bitmap in the background.
 */
public class ApplyEffectTask extends AsyncTask<Integer, Void, Void> {

    /**
     * All bitmap reads and writes go through this activity's getters and setters, so the hd bitmap
     * is shared state between the task and the UI.
     */
    private IxmeNiaActivity activity;
    private int seekValue;
    private int lutId;
    private int frameId;

    /**
     * The values are copied here, but the -1 and -1000 guards in doInBackground read the
     * activity's current fields instead.
     */
    public ApplyEffectTask(IxmeNiaActivity activity, int lutId, int frameId, int seekValue) {
        this.activity = activity;
        this.lutId = lutId;
        this.frameId = frameId;
        this.seekValue = seekValue;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Show the loading indicator while applying effects
        activity.showLoadingIndicator();
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // Only the first argument is read, so execute must receive at least one tool type.
        int toolType = params[0];

        // With no hd bitmap loaded, nothing is created and the task only shows and hides the
        // loading indicator.
        if (activity.getHdBitmap() != null) {
            // Create RenderScript
            RenderScript rs = RenderScript.create(activity);

            // Create allocations of the original image
            Allocation input = Allocation.createFromBitmap(rs, activity.getHdBitmap());
            // Output has the same type as input, so a script result can be copied straight back
            // into the hd bitmap at the same size.
            Allocation output = Allocation.createTyped(rs, input.getType());

            if (toolType == IxmeNiaActivity.TOOL_FILTER) {

                // Apply filter with LUT
                if (activity.filterLutIdValue != -1) {
                    // The lookup result replaces the hd bitmap; the input and output allocations
                    // go unused on this path.
                    activity.setHdBitmap(ImageEffects.applyLookup(activity, activity.getHdBitmap(), lutId));
                }

            } else if (toolType == IxmeNiaActivity.TOOL_FRAME) {

                // Decode the frame
                if (activity.frameIdValue != -1) {
                    // frameId is passed to decodeResource as a resource id.
                    Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), frameId);

                    // Apply the frame
                    activity.setHdBitmap(ImageEffects.applyFrame(activity, activity.getHdBitmap(), frame));

                    frame.recycle();
                }

            } else if (activity.seekBarValue != -1000) {
                // The value -1000 means the slider has no value, and then none of the slider tools
                // below run.
                if (toolType == IxmeNiaActivity.TOOL_ROUND) {
                    Bitmap hdCopy = activity.getHdBitmap().copy(Bitmap.Config.ARGB_8888, true);

                    // Apply effect
                    int w = hdCopy.getWidth();
                    int h = hdCopy.getHeight();
                    // The buffer holds one int per pixel, so a 4000x3000 image needs 12 million
                    // entries.
                    int[] pixels = new int[w * h];

                    hdCopy.getPixels(pixels, 0, w, 0, 0, w, h);

                    // The radius is in preview pixels and is scaled by the width ratio, which is
                    // computed after multiplying. Seek 40 with a 3000-wide hd and a 1000-wide
                    // preview gives 120.
                    ImageEffects.applyRoundMask(hdCopy, pixels, w, h, seekValue * activity.getHdBitmap().getWidth() / activity.getPreview().getWidth());
                    activity.setHdBitmap(hdCopy);

                } else if (toolType == IxmeNiaActivity.TOOL_CONTRAST) {

                    // Apply contrast
                    ContrastScript contrastScript = new ContrastScript(rs);
                    // Subtracting 180 centres the slider, so seek 180 passes 0 and seek 200 passes
                    // 20.
                    ImageEffects.applyContrast(contrastScript, input, output, activity.getHdBitmap(), seekValue - 180);
                    contrastScript.destroy();

                } else if (toolType == IxmeNiaActivity.TOOL_VIGNETTE) {

                    // Apply vignette
                    VignetteScript vignetteScript = new VignetteScript(rs);
                    // The slider is centred at 100: seek 100 passes 0 and seek 150 passes 50. The
                    // same offset is used for saturation, exposure and warmth.
                    ImageEffects.applyVignette(vignetteScript, input, output, activity.getHdBitmap(), seekValue - 100);
                    vignetteScript.destroy();

                } else if (toolType == IxmeNiaActivity.TOOL_SATURATION) {

                    // Apply saturation
                    SaturationScript saturationScript = new SaturationScript(rs);
                    ImageEffects.applySaturation(saturationScript, input, output, activity.getHdBitmap(), seekValue - 100);
                    saturationScript.destroy();

                } else if (toolType == IxmeNiaActivity.TOOL_EXPOSURE) {

                    // Apply exposure
                    ExposureScript exposureScript = new ExposureScript(rs);
                    ImageEffects.applyExposure(exposureScript, input, output, activity.getHdBitmap(), seekValue - 100);
                    exposureScript.destroy();

                } else if (toolType == IxmeNiaActivity.TOOL_WARMTH) {

                    // Apply warmth
                    WarmthScript warmthScript = new WarmthScript(rs);
                    ImageEffects.applyWarmth(warmthScript, input, output, activity.getHdBitmap(), seekValue - 100);
                    warmthScript.destroy();

                } else if (toolType == IxmeNiaActivity.TOOL_PIXELATE) {
                    // Apply pixel effect
                    PixelateScript pixelScript = new PixelateScript(rs);
                    // The block size is scaled from preview to hd pixels the same way as the round
                    // radius.
                    ImageEffects.applyPixelate(pixelScript, input, output, activity.getHdBitmap(), seekValue * activity.getHdBitmap().getWidth() / activity.getPreview().getWidth());
                    pixelScript.destroy();

                } else if (toolType == IxmeNiaActivity.TOOL_SHARPNESS) {
                    Allocation blurred = Allocation.createTyped(rs, input.getType());

                    // Apply gaussian blur
                    ScriptIntrinsicBlur gaussianBlurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    gaussianBlurScript.setInput(input);

                    // Apply sharpen
                    SharpnessScript sharpenScript = new SharpnessScript(rs);
                    // Seek 15 is neutral: lower values only blur, and higher values sharpen.
                    int value = seekValue - 15;

                    // This is integer division, so a ratio of 2.5 becomes 2, and an hd bitmap
                    // narrower than the preview gives 0.
                    int multiplicator = activity.getHdBitmap().getWidth() / activity.getPreview().getWidth();

                    // If value < 0, only blur
                    if (value < 0) {
                        // Scale the radius up to the original resolution
                        multiplicator = multiplicator * Math.abs(value);
                        // The radius is clamped to 1..25. With multiplicator 2, value -5 gives 10,
                        // value -15 gives 30 and is clamped to 25, and a multiplicator of 0
                        // becomes 1.
                        gaussianBlurScript.setRadius(Math.max(Math.min(multiplicator, 25), 1));
                        gaussianBlurScript.forEach(blurred);
                        blurred.copyTo(activity.getHdBitmap());
                    } else {
                        // Blur as prework with a radius of 8, scaled to the original resolution
                        gaussianBlurScript.setRadius(Math.max(Math.min(8f * multiplicator, 25), 1));
                        gaussianBlurScript.forEach(blurred);

                        // Sharpen the blurred image
                        sharpenScript.setInputImage(blurred);
                        // Seek 45 gives value 30 and sharpness 5.0.
                        sharpenScript.setSharpness(value / 6f);
                        // The script reads the original image through input and the blurred image
                        // through the input image set above.
                        sharpenScript.apply(input, output);

                        // Copy to bitmap
                        output.copyTo(activity.getHdBitmap());
                    }

                    blurred.destroy();
                    gaussianBlurScript.destroy();
                    sharpenScript.destroy();
                }
            }

            // Destroy RenderScript
            input.destroy();
            // Each run creates and destroys its own RenderScript context and allocations.
            output.destroy();
            rs.destroy();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // Remove loading indicator
        activity.dismissLoadingIndicator();

        // Runs on the UI thread after doInBackground returns, even when no effect was applied.
        super.onPostExecute(aVoid);
    }

}
