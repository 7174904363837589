/*
 * Lets the user pick one of a set of decorative frames and previews it on the main image. On
 * creation it saves the activity's current drawable, keeps its bitmap as the source, resets
 * frameIdValue to -1, and binds each button in the frames container by position to a portrait and
 * a landscape frame drawable. A click picks the landscape frame when the source is wider than tall
 * and the portrait frame otherwise. It then loads and applies that frame in FrameLoadTask, records
 * the drawable id in the activity and highlights the button. Frames are always applied to the same
 * source bitmap, so a new choice replaces the old frame.
 */
package com.ixmenia.sdk.bottombar;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.effects.ImageEffects;

public class FrameFragment extends Fragment implements View.OnClickListener{

    private IxmeNiaActivity activity;
    private Bitmap sourceBitmap;
    private SparseArray<Integer> frameIdMap;
    private SparseArray<Integer> landscapeIdMap;
    private LinearLayout container;
    private View rootView;
    /**
     * Indexed like the container's children; this array and landscapeFrameIds must each have at
     * least as many entries as the container has children.
     */
    private int[] portraitFrameIds = {R.drawable.ds_frame_1, R.drawable.ds_frame_2, R.drawable.ds_frame_3, R.drawable.ds_frame_4,
                                R.drawable.ds_frame_5, R.drawable.ds_frame_6, R.drawable.ds_frame_7, R.drawable.ds_frame_8,
                                R.drawable.ds_frame_9, R.drawable.ds_frame_10, R.drawable.ds_frame_11, R.drawable.ds_frame_12,
                                R.drawable.ds_frame_13, R.drawable.ds_frame_14, R.drawable.ds_frame_15, R.drawable.ds_frame_16,
                                R.drawable.ds_frame_17, R.drawable.ds_frame_18, R.drawable.ds_frame_19};

    private int[] landscapeFrameIds = {R.drawable.ds_frame_landscape_1, R.drawable.ds_frame_landscape_2, R.drawable.ds_frame_landscape_3, R.drawable.ds_frame_landscape_4,
            R.drawable.ds_frame_landscape_5, R.drawable.ds_frame_landscape_6, R.drawable.ds_frame_landscape_7, R.drawable.ds_frame_landscape_8,
            R.drawable.ds_frame_landscape_9, R.drawable.ds_frame_landscape_10, R.drawable.ds_frame_landscape_11, R.drawable.ds_frame_landscape_12,
            R.drawable.ds_frame_landscape_13, R.drawable.ds_frame_landscape_14, R.drawable.ds_frame_landscape_15, R.drawable.ds_frame_landscape_16,
            R.drawable.ds_frame_landscape_17, R.drawable.ds_frame_landscape_18, R.drawable.ds_frame_landscape_19};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ds_photo_editor_frame, container, false);
        activity = (IxmeNiaActivity) getActivity();

        activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_frame));
        Drawable currentDrawable = activity.dsMainImageView.getDrawable();
        // Without a drawable the fragment shows an error and pops itself; setupFrameButtons is
        // skipped, so no clicks are wired.
        if(currentDrawable != null) {
            activity.saveCurrentDrawable(currentDrawable);
            sourceBitmap = ((BitmapDrawable) currentDrawable).getBitmap();
            activity.frameIdValue = -1;
            setupFrameButtons();
        }else {
            Toast.makeText(activity, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
            getFragmentManager().popBackStack();
        }
        return rootView;
    }

    private void setupFrameButtons(){
        frameIdMap = new SparseArray<Integer>();
        landscapeIdMap = new SparseArray<Integer>();
        container = rootView.findViewById(R.id.ds_photo_editor_frames_container);
        for(int i=0; i<container.getChildCount(); i++){
            container.getChildAt(i).setOnClickListener(this);
            frameIdMap.put(container.getChildAt(i).getId(), portraitFrameIds[i]);
            landscapeIdMap.put(container.getChildAt(i).getId(), landscapeFrameIds[i]);
        }
    }

    @Override
    public void onClick(View v) {
        int id;
        // Square images use the portrait set, since only images strictly wider than tall count as
        // landscape.
        if(sourceBitmap.getWidth() > sourceBitmap.getHeight()){
            // The Integer from the map is unboxed into an int, so the clicked view must be a
            // mapped container child.
            id = landscapeIdMap.get(v.getId());
        }else {
            id = frameIdMap.get(v.getId());
        }
        FrameLoadTask frameLoadTask = new FrameLoadTask();
        frameLoadTask.execute(id);
        // Stores the frame drawable id, matching the orientation chosen above.
        activity.frameIdValue = id;

        for(int i=0; i<container.getChildCount(); i++){
            container.getChildAt(i).setBackgroundResource(android.R.color.transparent);
        }
        v.setBackgroundColor(Color.MAGENTA);

    }

    private class FrameLoadTask extends AsyncTask<Integer, Integer, Bitmap>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showLoadingIndicator();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Load frame
            if(isVisible()) {
                Bitmap loadedBitmap = BitmapFactory.decodeResource(getResources(), params[0]);
                Bitmap result = ImageEffects.applyFrame(activity, sourceBitmap, loadedBitmap);
                // The decoded frame is recycled once applyFrame returns and is not used after
                // that.
                loadedBitmap.recycle();
                return result;
            }else return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves the preview unchanged, but the loading indicator is still
            // dismissed.
            if(bitmap != null) activity.dsMainImageView.setImageBitmap(bitmap);
            activity.dismissLoadingIndicator();
        }
    }
}
