/*
 * Lets the user tune one image effect with a seek bar and shows each result in the activity's main
 * image view. onCreateView captures the current bitmap, builds the RenderScript context and the
 * input and output allocations, creates only the script that the chosen type needs, and sets the
 * bar's range and start. Each progress change starts a FilterTask. Its background step maps
 * progress to the effect's parameter and writes into one shared result bitmap, and its UI step
 * shows that bitmap. onDestroy queues the release of the RenderScript objects behind the tasks
 * that are still pending.
 */
package com.ixmenia.sdk.bottombar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSIllegalArgumentException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixmenia.effects.ContrastScript;
import com.ixmenia.effects.ExposureScript;
import com.ixmenia.effects.PixelateScript;
import com.ixmenia.effects.SaturationScript;
import com.ixmenia.effects.SharpnessScript;
import com.ixmenia.effects.VignetteScript;
import com.ixmenia.effects.WarmthScript;
import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.effects.ImageEffects;

public class EffectFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set from the "TYPE" argument, or 0 when there are no arguments. Types 0 and 4 match no case
     * below, so no filter is built and runFilter returns null.
     */
    private int effectType;

    private RenderScript renderScript;
    private Allocation inputAllocation, outputAllocation;

    /**
     * sourceBitmap is the drawable's bitmap and backs inputAllocation. resultBitmap is a mutable
     * copy that every filter writes into and returns, so each task hands back the same object.
     */
    private Bitmap sourceBitmap, resultBitmap;

    /**
     * Only the script for the current effectType is created and the rest stay null, which is why
     * onDestroy checks each one before destroying it.
     */
    private SaturationScript saturationFilter;
    private ExposureScript exposureFilter;
    private SharpnessScript sharpenFilter;
    private WarmthScript warmthFilter;
    private ContrastScript contrastFilter;
    private VignetteScript vignetteFilter;
    private PixelateScript pixelateFilter;
    private ScriptIntrinsicBlur blurFilter;

    /**
     * Pixels of the source bitmap, read once in onCreateView and filled only for the round-corner
     * type.
     */
    private int[] pixels;
    private IxmeNiaActivity activity;
    private boolean leftWithoutApply;

    /**
     * The Integer argument is the bar's progress. The background step reads fields set in
     * onCreateView, and the listener is attached only at the end of that setup.
     */
    private class FilterTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Integer... progress) {
            return runFilter(progress);
        }

        @Override
        protected void onPostExecute(Bitmap newBitmap) {
            updateImage(newBitmap);
        }

        /**
         * Offsets put the slider midpoint at zero. With max 200, progress 100 gives 0. Contrast
         * uses max 360, so 180 gives 0. Sharpness uses max 30, so 15 gives 0. Any failure or
         * unknown type returns null, so the shown image stays as it was.
         */
        protected Bitmap runFilter(Integer... progress) {
            try {
                switch (effectType) {
                    case 1:
                        return ImageEffects.applyExposure(exposureFilter, inputAllocation, outputAllocation, resultBitmap, progress[0]-100);
                    case 3:
                        return ImageEffects.applySaturation(saturationFilter, inputAllocation, outputAllocation, resultBitmap, progress[0]-100);
                    case 2:
                        return ImageEffects.applyContrast(contrastFilter, inputAllocation, outputAllocation, resultBitmap, progress[0]-180);
                    case 5:
                        return ImageEffects.applyWarmth(warmthFilter, inputAllocation, outputAllocation, resultBitmap, progress[0]-100);
                    case 7:
                        // Pixelate passes progress with no offset, so the bar's start at 0 means a
                        // block size of 0.
                        return ImageEffects.applyPixelate(pixelateFilter, inputAllocation, outputAllocation, resultBitmap, progress[0]);
                    case 8:
                        return applyFilter(progress[0] - 15);
                    case 9:
                        return ImageEffects.applyVignette(vignetteFilter, inputAllocation, outputAllocation, resultBitmap, progress[0]-100);
                    case 6:
                        // applyRoundMask zeroes corner entries in place, so each run gets a fresh
                        // copy. Reusing pixels would keep the corners cut at a larger earlier
                        // radius after the slider moves back down.
                        int[] pixelsCopy = new int[pixels.length];
                        System.arraycopy(pixels, 0, pixelsCopy, 0, pixels.length);
                        return ImageEffects.applyRoundMask(resultBitmap, pixelsCopy, sourceBitmap.getWidth(), sourceBitmap.getHeight(), progress[0]);
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        protected void updateImage(Bitmap newBitmap){
            // Null means the filter failed; the last good image stays on screen. After cancel or
            // back, late results leave the restored image.
            if (newBitmap != null && !leftWithoutApply) {
                activity.dsMainImageView.setImageBitmap(newBitmap);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            effectType = getArguments().getInt("TYPE");
        }else{
            effectType = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ds_photo_editor_seekbar, container, false);

        activity = (IxmeNiaActivity) getActivity();
        try {
            Drawable currentDrawable = activity.dsMainImageView.getDrawable();
            // Hands the drawable shown before editing to the activity before any filter replaces
            // it in the view.
            activity.saveCurrentDrawable(currentDrawable);
            // Replaced by the final progress in onStopTrackingTouch.
            activity.seekBarValue = -1000;
            sourceBitmap = ((BitmapDrawable)currentDrawable).getBitmap();
            resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            renderScript = RenderScript.create(activity);
            inputAllocation = Allocation.createFromBitmap(renderScript, sourceBitmap);
            // The output has the same type as the input, so every script writes a full-size image
            // of the same layout, which copyTo can put into resultBitmap.
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

            SeekBar seekBar = view.findViewById(R.id.ds_photo_editor_seekbar);

            switch (effectType) {
                case 1:
                    exposureFilter = new ExposureScript(renderScript);
                    seekBar.setMax(200);
                    // The bar starts at its midpoint, which runFilter maps to 0. The listener is
                    // attached only after this switch, so these setProgress calls start no
                    // FilterTask.
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_exposure));
                    break;
                case 3:
                    saturationFilter = new SaturationScript(renderScript);
                    seekBar.setMax(200);
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_saturation));
                    break;
                case 2:
                    seekBar.setMax(360);
                    contrastFilter = new ContrastScript(renderScript);
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_contrast));
                    break;
                case 5:
                    warmthFilter = new WarmthScript(renderScript);
                    seekBar.setMax(200);
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_warmth));
                    break;
                case 6:
                    pixels = new int[sourceBitmap.getWidth()*sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    // The radius is capped at a third of the shorter side and at most 800. A
                    // 1200x900 image gives min(300, 800) = 300, so the corner scans stay inside
                    // the image.
                    seekBar.setMax(Math.min(Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight())/3, 800));
                    seekBar.setProgress(0);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_round));
                    break;
                case 7:
                    pixelateFilter = new PixelateScript(renderScript);
                    seekBar.setMax(60);
                    seekBar.setProgress(0);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_pixelate));
                    break;
                case 8:
                    // The blur works on 8-bit RGBA pixels. applyFilter uses it both as the blur
                    // itself and as the blurred input to the sharpen script.
                    blurFilter = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                    sharpenFilter = new SharpnessScript(renderScript);
                    seekBar.setMax(30);
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_sharpness));
                    break;
                case 9:
                    vignetteFilter = new VignetteScript(renderScript);
                    seekBar.setMax(200);
                    seekBar.setProgress(seekBar.getMax() / 2);
                    activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_vignette));
                    break;
            }
            seekBar.setOnSeekBarChangeListener(this);
        } catch (NullPointerException e) {
            Toast.makeText(activity, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
            FragmentManager manager = getFragmentManager();
            manager.popBackStack();
        }
        return view;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change starts a new task, including changes not made by the user.
        // AsyncTask.execute uses the default serial executor, so tasks run one at a time in order
        // and never write resultBitmap at the same moment.
        FilterTask task = new FilterTask();
        task.execute(seekBar.getProgress());
    }

    public void onStartTrackingTouch(SeekBar seekBar){
    }

    public void onStopTrackingTouch(SeekBar seekBar){
        // Records only the value where the drag ends, not each step in between.
        activity.seekBarValue = seekBar.getProgress();
    }

    // Negative values blur the image, non-negative values sharpen it
    private Bitmap applyFilter(int value){
        // Receives -15 to 15 from runFilter. Progress 5 gives -10, a blur of radius 10 copied
        // straight to resultBitmap. Progress 30 gives 15, a sharpness of 15 / 6 = 2.5. A value of
        // 0 takes the sharpen branch with sharpness 0. A RenderScript argument error returns null.
        try {
            Allocation tmpAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
            blurFilter.setInput(inputAllocation);
            if (value < 0) {
                float radius = -value;
                // ScriptIntrinsicBlur takes radii in (0, 25]. Values here reach at most 15, and
                // when the check fails resultBitmap keeps its previous content.
                if (radius > 0 && radius <= 25) {
                    blurFilter.setRadius(radius);
                    blurFilter.forEach(tmpAllocation);
                    tmpAllocation.copyTo(resultBitmap);
                }
            }else{
                // The sharpen script gets both the source and a radius-8 blur of it. The blur is
                // held in tmpAllocation, which is destroyed after either branch.
                blurFilter.setRadius(8);
                blurFilter.forEach(tmpAllocation);
                sharpenFilter.setInputImage(tmpAllocation);
                sharpenFilter.setSharpness(value / 6f);
                sharpenFilter.apply(inputAllocation, outputAllocation);
                outputAllocation.copyTo(resultBitmap);
            }
            tmpAllocation.destroy();
        }catch(RSIllegalArgumentException e){
            return null;
        }
        return resultBitmap;
    }

    @Override
    public void onDestroy() {
        // Apply shows the activity's loading indicator until its task is done; cancel and back
        // act only while it is hidden.
        leftWithoutApply = !activity.isLoadingIndicatorShowing();
        // Runs after the filter tasks already queued, so none of them uses a released script.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                if (inputAllocation != null) inputAllocation.destroy();
                if (outputAllocation != null) outputAllocation.destroy();
                if (renderScript != null) renderScript.destroy();
                if (contrastFilter != null) contrastFilter.destroy();
                if (saturationFilter != null) saturationFilter.destroy();
                if (exposureFilter != null) exposureFilter.destroy();
                if (warmthFilter != null) warmthFilter.destroy();
                if (pixelateFilter != null) pixelateFilter.destroy();
                if (blurFilter != null) blurFilter.destroy();
                if (sharpenFilter != null) sharpenFilter.destroy();
                if (vignetteFilter != null) vignetteFilter.destroy();
            }
        });

        super.onDestroy();
    }
}
