/*
 * Fragment for the rotate and flip tool: it takes the picture shown in the activity's main image
 * view, and each of its four buttons starts a background task that applies one orientation step to
 * the full-size bitmap, then to the preview, and shows the new preview. A count of pending tasks
 * keeps the activity's loading indicator up until the last task has posted its result. Setup
 * happens in onCreateView, which must find a drawable; without one no button is wired.
 */
package com.ixmenia.sdk.bottombar;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.effects.ImageEffects;
import com.ixmenia.sdk.utils.ConfigUtils;
import com.ixmenia.sdk.utils.ThemeConfig;

/**
 * Orientation tool. Every rotate or flip goes to both the preview bitmap and the static hdBitmap,
 * so the two stay in the same orientation.
 */
public class OrientationFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView; used for the title, the main image view, the loading indicator and as
     * the context for the effects.
     */
    private IxmeNiaActivity activity;

    /**
     * Replaced by every task, so it holds the latest preview.
     */
    private Bitmap previewBitmap;
    // Tasks started and not yet posted
    private int tasksRunning;

    /**
     * Static, so there is one value for all instances of the fragment; it is read from the
     * activity in onCreateView and replaced by every task.
     */
    public static Bitmap hdBitmap;

    private ImageButton rotateLeftButton;
    private ImageButton rotateRightButton;
    private ImageButton flipHorizontalButton;
    private ImageButton flipVerticalButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated first, so a view can be returned even when there is no picture.
        View rootView = inflater.inflate(R.layout.fragment_ds_photo_editor_orientation, container, false);

        activity = (IxmeNiaActivity) getActivity();
        activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_orientation));

        // With no drawable the error toast is shown and the back stack is popped. The buttons then
        // get no listeners, so no task can run on unset bitmaps.
        Drawable drawable = activity.dsMainImageView.getDrawable();
        if (drawable != null) {
            rotateLeftButton = rootView.findViewById(R.id.ds_photo_editor_btn_rotate_left);
            rotateRightButton = rootView.findViewById(R.id.ds_photo_editor_btn_rotate_right);
            flipHorizontalButton = rootView.findViewById(R.id.ds_photo_editor_btn_flip_horizontal);
            flipVerticalButton = rootView.findViewById(R.id.ds_photo_editor_btn_flip_vertical);

            applyButtonIcons();

            rotateLeftButton.setOnClickListener(this);
            rotateRightButton.setOnClickListener(this);
            flipHorizontalButton.setOnClickListener(this);
            flipVerticalButton.setOnClickListener(this);

            // The drawable is stored with the activity before any rotate or flip runs.
            activity.saveCurrentDrawable(drawable);

            // This assumes the preview holds a BitmapDrawable; any other Drawable type throws
            // ClassCastException.
            previewBitmap = ((BitmapDrawable) drawable).getBitmap();
            // Both bitmaps must be set before any tap, since every task transforms them.
            hdBitmap = activity.getHdBitmap();

        } else {
            Toast.makeText(activity, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
            // popBackStack runs asynchronously, so the view is still returned below.
            this.getFragmentManager().popBackStack();
        }
        return rootView;
    }

    private void applyButtonIcons() {
        // Only paid configurations get the themed icons; otherwise the layout's own icons stay.
        if (ConfigUtils.isPaid(activity)) {
            rotateLeftButton.setImageResource(ThemeConfig.getOrientationLeftDrawable());
            rotateRightButton.setImageResource(ThemeConfig.getOrientationRightDrawable());
            flipHorizontalButton.setImageResource(ThemeConfig.getOrientationHorizontalDrawable());
            flipVerticalButton.setImageResource(ThemeConfig.getOrientationVerticalDrawable());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the four orientation buttons have this listener, so the id is always one of them.
        int id = view.getId();
        // Each tap starts its own task, keyed by the tapped button's id.
        new RotateFlipTask().execute(id);
    }

    // Applies the chosen rotation or flip to both the HD bitmap and the preview bitmap
    private class RotateFlipTask extends AsyncTask<Integer, Void, Bitmap>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the background work and dismissed in onPostExecute.
            tasksRunning++;
            activity.showLoadingIndicator();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int btnId = params[0];

            // The HD bitmap is transformed first, then the preview, each with the same code, so
            // both get identical edits. The preview result becomes the base for the next tap here,
            // before the next task runs, so taps accumulate. For example, rotate right twice gives
            // a 180 degree turn.
            if (btnId == R.id.ds_photo_editor_btn_rotate_left) {
                hdBitmap = ImageEffects.applyOrientation(activity, hdBitmap, 3);
                // The returned preview goes to onPostExecute to be shown; the HD result is kept
                // only in the static field.
                return previewBitmap = ImageEffects.applyOrientation(activity, previewBitmap, 3);

            } else if (btnId == R.id.ds_photo_editor_btn_rotate_right) {
                hdBitmap = ImageEffects.applyOrientation(activity, hdBitmap, 4);
                return previewBitmap = ImageEffects.applyOrientation(activity, previewBitmap, 4);

            } else if (btnId == R.id.ds_photo_editor_btn_flip_horizontal) {
                hdBitmap = ImageEffects.applyOrientation(activity, hdBitmap, 1);
                return previewBitmap = ImageEffects.applyOrientation(activity, previewBitmap, 1);

            } else if (btnId == R.id.ds_photo_editor_btn_flip_vertical) {
                hdBitmap = ImageEffects.applyOrientation(activity, hdBitmap, 2);
                return previewBitmap = ImageEffects.applyOrientation(activity, previewBitmap, 2);
            }

            // Any other id leaves both bitmaps unchanged.
            return null;
        }

        /**
         * Runs on the UI thread like onPreExecute, so tasksRunning is only ever changed on that
         * thread.
         */
        @Override
        protected void onPostExecute(Bitmap resultBitmap) {
            super.onPostExecute(resultBitmap);

            // A null result, from an id none of the branches match, is passed to the view as well.
            activity.dsMainImageView.setImageBitmap(resultBitmap);

            // Stays up while a later tap's task is still to come, so apply waits for it.
            if (--tasksRunning == 0)
                activity.dismissLoadingIndicator();
        }
    }
}
