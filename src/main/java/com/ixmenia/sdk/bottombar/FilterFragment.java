/*
 * Shows a row of lookup-table filter buttons and previews the chosen filter on the main image. On
 * creation it saves the activity's current drawable and keeps its bitmap as the source. It also
 * resets filterLutIdValue to -1, pairs each button with a LUT drawable, and starts ThumbnailTask
 * to render every filter on a shrunken copy for the button images. A click runs LutFilterTask on
 * the full source bitmap, shows the result, stores the chosen LUT drawable id in the activity and
 * highlights the button. Because each filter starts from the same source bitmap, choosing another
 * filter replaces the previous one instead of stacking on it.
 */
package com.ixmenia.sdk.bottombar;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.effects.ImageEffects;
import com.ixmenia.sdk.utils.ImageSaver;

import java.util.ArrayList;

public class FilterFragment extends Fragment implements View.OnClickListener{

    private IxmeNiaActivity activity;
    /**
     * Shorter side of the screen in pixels; thumbnails target one sixth of it.
     */
    private int thumbnailSize;
    private Bitmap sourceBitmap;
    private LinearLayout buttonContainer;
    /**
     * Parallel with lutDrawableIds: the button at index i applies the LUT at index i, so both
     * arrays must have the same length.
     */
    private int[] lutButtonIds = new int[] {R.id.ds_photo_editor_btn_filter_lut_1, R.id.ds_photo_editor_btn_filter_lut_2, R.id.ds_photo_editor_btn_filter_lut_3,
                                            R.id.ds_photo_editor_btn_filter_lut_4, R.id.ds_photo_editor_btn_filter_lut_5, R.id.ds_photo_editor_btn_filter_lut_6,
                                            R.id.ds_photo_editor_btn_filter_lut_7, R.id.ds_photo_editor_btn_filter_lut_8, R.id.ds_photo_editor_btn_filter_lut_9,
                                            R.id.ds_photo_editor_btn_filter_lut_10, R.id.ds_photo_editor_btn_filter_lut_11, R.id.ds_photo_editor_btn_filter_lut_12,
                                            R.id.ds_photo_editor_btn_filter_lut_13, R.id.ds_photo_editor_btn_filter_lut_14, R.id.ds_photo_editor_btn_filter_lut_15,
                                            R.id.ds_photo_editor_btn_filter_lut_16, R.id.ds_photo_editor_btn_filter_lut_17, R.id.ds_photo_editor_btn_filter_lut_18,
                                            R.id.ds_photo_editor_btn_filter_lut_19, R.id.ds_photo_editor_btn_filter_lut_20, R.id.ds_photo_editor_btn_filter_lut_21,
                                            R.id.ds_photo_editor_btn_filter_lut_22, R.id.ds_photo_editor_btn_filter_lut_23, R.id.ds_photo_editor_btn_filter_lut_24,
                                            R.id.ds_photo_editor_btn_filter_lut_25, R.id.ds_photo_editor_btn_filter_lut_26, R.id.ds_photo_editor_btn_filter_lut_27,
                                            R.id.ds_photo_editor_btn_filter_lut_28, R.id.ds_photo_editor_btn_filter_lut_29, R.id.ds_photo_editor_btn_filter_lut_30,
                                            R.id.ds_photo_editor_btn_filter_lut_31, R.id.ds_photo_editor_btn_filter_lut_32, R.id.ds_photo_editor_btn_filter_lut_33,
                                            R.id.ds_photo_editor_btn_filter_lut_34, R.id.ds_photo_editor_btn_filter_lut_35, R.id.ds_photo_editor_btn_filter_lut_36,
                                            R.id.ds_photo_editor_btn_filter_lut_37, R.id.ds_photo_editor_btn_filter_lut_38, R.id.ds_photo_editor_btn_filter_lut_39,
                                            R.id.ds_photo_editor_btn_filter_lut_40};
    private int[] lutDrawableIds = new int[] {R.drawable.ds_lut_1, R.drawable.ds_lut_2, R.drawable.ds_lut_3, R.drawable.ds_lut_4, R.drawable.ds_lut_5,
                                            R.drawable.ds_lut_6, R.drawable.ds_lut_7, R.drawable.ds_lut_8, R.drawable.ds_lut_9, R.drawable.ds_lut_10,
                                            R.drawable.ds_lut_11, R.drawable.ds_lut_12, R.drawable.ds_lut_13, R.drawable.ds_lut_14, R.drawable.ds_lut_15,
                                            R.drawable.ds_lut_16, R.drawable.ds_lut_17, R.drawable.ds_lut_18, R.drawable.ds_lut_19, R.drawable.ds_lut_20,
                                            R.drawable.ds_lut_21, R.drawable.ds_lut_22, R.drawable.ds_lut_23, R.drawable.ds_lut_24, R.drawable.ds_lut_25,
                                            R.drawable.ds_lut_26, R.drawable.ds_lut_27, R.drawable.ds_lut_28, R.drawable.ds_lut_29, R.drawable.ds_lut_30,
                                            R.drawable.ds_lut_31, R.drawable.ds_lut_32, R.drawable.ds_lut_33, R.drawable.ds_lut_34, R.drawable.ds_lut_35,
                                            R.drawable.ds_lut_36, R.drawable.ds_lut_37, R.drawable.ds_lut_38, R.drawable.ds_lut_39, R.drawable.ds_lut_40};
    /**
     * Maps a button view id to its LUT drawable id, filled from the two arrays in onCreateView.
     */
    private SparseIntArray lutIdMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ds_photo_editor_filters, container, false);
        activity = (IxmeNiaActivity) getActivity();
        activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_filter));
        Drawable currentDrawable = activity.dsMainImageView.getDrawable();
        // With no drawable there is nothing to filter, so the fragment shows an error and pops
        // itself, and no button gets a listener.
        if(currentDrawable != null) {
            activity.saveCurrentDrawable(currentDrawable);
            sourceBitmap = ((BitmapDrawable) currentDrawable).getBitmap();

            // Cleared to -1 until a button is clicked; onClick then stores the chosen LUT drawable
            // id here.
            activity.filterLutIdValue = -1;
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // For a 1080x1920 screen this is 1080, which gives 180 px thumbnails.
            thumbnailSize = Math.min(size.x, size.y);
            buttonContainer = view.findViewById(R.id.fragment_ds_photo_editor_filters_button_container);
            lutIdMap = new SparseIntArray();
            for(int i=0; i<lutButtonIds.length; i++){
                view.findViewById(lutButtonIds[i]).setOnClickListener(this);
                lutIdMap.append(lutButtonIds[i], lutDrawableIds[i]);
            }

            // Prepare thumbnails for buttons (apply filter on small size bitmaps)
            ThumbnailTask thumbnailTask = new ThumbnailTask();
            thumbnailTask.execute();
        }else {
            Toast.makeText(activity, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
            getFragmentManager().popBackStack();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        LutFilterTask filterTask = new LutFilterTask();
        // The task looks up the LUT itself from the button id, so its order relative to the
        // filterLutIdValue update does not matter.
        filterTask.execute(v.getId());
        // Stores the drawable id, not the button id; a view that is not mapped gives -1.
        activity.filterLutIdValue = lutIdMap.get(v.getId(), -1);

        // Clears every child's highlight first, so only the clicked button stays magenta; v is
        // expected to be one of buttonContainer's children.
        for(int i=0; i<buttonContainer.getChildCount(); i++){
            buttonContainer.getChildAt(i).setBackgroundResource(android.R.color.transparent);
        }
        v.setBackgroundColor(Color.MAGENTA);
    }

    private class LutFilterTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showLoadingIndicator();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int lutDrawableId = lutIdMap.get(params[0], -1);
            // Always filters sourceBitmap, the image as it was when the fragment opened, never the
            // previous preview.
            return ImageEffects.applyLookup(activity, sourceBitmap, lutDrawableId);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            activity.dsMainImageView.setImageBitmap(bitmap);
            activity.dismissLoadingIndicator();
        }
    }

    private class ThumbnailTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showLoadingIndicator();
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Void... params) {
            // Shrinks the image once and then applies every LUT to the small bitmap, which is much
            // cheaper than filtering the full image for each button.
            int targetSize = thumbnailSize / 6;
            Bitmap smallBitmap = ImageSaver.scaleBitmap(sourceBitmap, targetSize);
            ArrayList<Bitmap> lutBitmaps = new ArrayList<Bitmap>();
            // Runs in lutButtonIds order, so index i of the result belongs to button i.
            for(int i=0; i< lutButtonIds.length; i++)
            {
                int buttonId = lutButtonIds[i];
                int lutDrawableId = lutIdMap.get(buttonId, -1);
                Bitmap filtered = ImageEffects.applyLookup(activity, smallBitmap, lutDrawableId);
                lutBitmaps.add(filtered);
            }
            return lutBitmaps;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> lutBitmaps) {
            super.onPostExecute(lutBitmaps);
            int targetSize = thumbnailSize / 6;
            // Assumes the i-th child of buttonContainer is an ImageButton and is the button for
            // lutButtonIds[i].
            for(int i=0; i<lutBitmaps.size(); i++) {
                ((ImageButton) buttonContainer.getChildAt(i)).setImageBitmap(ImageSaver.cropToSquare(lutBitmaps.get(i), targetSize));
                // Each filtered thumbnail is recycled once the button has been given the
                // cropToSquare result, and it is not used again.
                lutBitmaps.get(i).recycle();
            }
            activity.dismissLoadingIndicator();
        }
    }
}
