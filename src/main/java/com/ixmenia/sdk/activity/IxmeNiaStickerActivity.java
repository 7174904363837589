/*
 * Lets the user place stickers over the input bitmap and exports the result at the original's
 * scale. onCreate builds the controls, shows the bitmap in an image view and records its size,
 * then applies the theme. Tapping a sticker button adds that drawable to the StickerView; the
 * drawable is looked up by the button's position in the container. Apply runs ExportStickerTask,
 * which captures the StickerView, scales it and finishes with RESULT_OK. Back finishes with
 * RESULT_CANCELED only while the progress bar is hidden.
 */
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.ui.stickerview.DrawableSticker;
import com.ixmenia.sdk.ui.stickerview.StickerView;
import com.ixmenia.sdk.utils.ConfigUtils;
import com.ixmenia.sdk.utils.ThemeConfig;
import com.squareup.picasso.Picasso;

/**
 * Sticker screen. It uses the same static hand-off as the other editors: original comes in, and
 * IxmeNiaActivity.intentResult goes out.
 */
public class IxmeNiaStickerActivity extends Activity implements View.OnClickListener {
    public static Bitmap original;
    private StickerView stickerView;
    private LinearLayout stickersContainer;
    private ProgressBar progressBar;
    private ImageButton applyButton;
    private ImageButton cancelButton;
    /**
     * Entry i must match child i of stickersContainer, because onClick looks the drawable up by
     * child index. loadStickers can replace this array together with the buttons.
     */
    private int[] stickerResIds = new int[]{R.drawable.ds_sticker_1, R.drawable.ds_sticker_2,
            R.drawable.ds_sticker_3, R.drawable.ds_sticker_4, R.drawable.ds_sticker_5,
            R.drawable.ds_sticker_6, R.drawable.ds_sticker_7, R.drawable.ds_sticker_8,
            R.drawable.ds_sticker_9, R.drawable.ds_sticker_10, R.drawable.ds_sticker_11,
            R.drawable.ds_sticker_12, R.drawable.ds_sticker_13, R.drawable.ds_sticker_14,
            R.drawable.ds_sticker_15, R.drawable.ds_sticker_16, R.drawable.ds_sticker_17,
            R.drawable.ds_sticker_18, R.drawable.ds_sticker_19, R.drawable.ds_sticker_20,
            R.drawable.ds_sticker_21, R.drawable.ds_sticker_22, R.drawable.ds_sticker_23,
            R.drawable.ds_sticker_24, R.drawable.ds_sticker_25, R.drawable.ds_sticker_26,
            R.drawable.ds_sticker_27, R.drawable.ds_sticker_28, R.drawable.ds_sticker_29,
            R.drawable.ds_sticker_30, R.drawable.ds_sticker_31};
    private int imageWidth;
    private int imageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_photo_editor_sticker_image);
        if (original != null && !original.isRecycled()) {
            setupViews();
            setupImage();
            applyTheme();
        } else {
            Toast.makeText(this, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setupViews() {
        applyButton = findViewById(R.id.ds_photo_editor_sticker_top_button_apply);
        cancelButton = findViewById(R.id.ds_photo_editor_sticker_top_button_cancel);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        stickerView = findViewById(R.id.ds_photo_editor_sticker_view);

        // A portrait image (height greater than width) gets equal margins around the sticker view,
        // taken from a dimension resource. Landscape and square images keep the layout's params.
        if (original.getHeight() > original.getWidth()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
            int margin = (int) getResources().getDimension(R.dimen.activity_ds_photo_editor_sticker_view_margin);
            layoutParams.setMargins(margin, margin, margin, margin);
            stickerView.setLayoutParams(layoutParams);
        }

        stickersContainer = findViewById(R.id.ds_photo_editor_stickers_container);

        progressBar = findViewById(R.id.ds_photo_editor_sticker_top_progress_bar);

        // Runs before the listeners are attached, so any buttons it builds also get the click
        // listener.
        loadStickers();

        for (int i = 0; i < stickersContainer.getChildCount(); i++) {
            stickersContainer.getChildAt(i).setOnClickListener(this);
        }
    }

    private void setupImage() {
        ImageView originalImageView = findViewById(R.id.ds_photo_editor_sticker_image_view);
        originalImageView.setImageBitmap(original);

        imageWidth = original.getWidth();
        imageHeight = original.getHeight();
    }

    private void applyTheme() {
        if (ConfigUtils.isPaid(this)) {
            findViewById(R.id.ds_photo_editor_sticker_root_layout).setBackgroundColor(ThemeConfig.getMainBackgroundColor());
            findViewById(R.id.ds_photo_editor_sticker_top_bar).setBackgroundColor(ThemeConfig.getToolBarBackgroundColor());
            findViewById(R.id.ds_photo_editor_sticker_bottom_bar).setBackgroundColor(ThemeConfig.getToolBarBackgroundColor());

            applyButton.setImageResource(ThemeConfig.getApplyButtonDrawable());
            cancelButton.setImageResource(ThemeConfig.getCancelButtonDrawable());
        }
    }

    /**
     * Custom stickers are used only when ConfigUtils.isPaid is true and ThemeConfig returns a
     * non-null array. In that case the layout's buttons are removed and one button is built per
     * id, so button order matches array order. An empty array leaves no buttons.
     */
    private void loadStickers() {
        if (ConfigUtils.isPaid(this)) {
            int[] customStickerResIds = ThemeConfig.getCustomStickers();
            if (customStickerResIds != null) {
                stickerResIds = customStickerResIds;
                stickersContainer.removeAllViews();
                // Creating buttons for stickers.
                int size = (int) getResources().getDimension(R.dimen.activity_ds_photo_editor_sticker_image_button_size);
                int margin = (int) getResources().getDimension(R.dimen.activity_ds_photo_editor_sticker_image_button_margin);
                // All the buttons share one LayoutParams instance: a square of the given size with
                // equal margins.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(margin, margin, margin, margin);
                for (int resId : stickerResIds) {
                    ImageButton stickerButton = new ImageButton(this);
                    stickerButton.setImageResource(resId);
                    stickerButton.setLayoutParams(lp);
                    stickerButton.setBackgroundColor(Color.TRANSPARENT);
                    // Picasso then loads the same resource into the button, scaled to fit inside
                    // it.
                    Picasso.get().load(resId).fit().centerInside().into(stickerButton);
                    stickersContainer.addView(stickerButton);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ds_photo_editor_sticker_top_button_apply) {
            new IxmeNiaStickerActivity.ExportStickerTask().execute();
        } else if (id == R.id.ds_photo_editor_sticker_top_button_cancel) {
            onBackPressed();
        } else {
            // Clicks other than apply and cancel come from container children, and the child's
            // index picks the drawable. Each tap adds a new sticker, so tapping twice adds two.
            int position = stickersContainer.indexOfChild(view);
            Drawable stickerDrawable = ContextCompat.getDrawable(this, stickerResIds[position]);
            DrawableSticker sticker = new DrawableSticker(stickerDrawable);
            stickerView.addSticker(sticker);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the export's progress bar is visible.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    private class ExportStickerTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Captured on the UI thread, then replaced by the scaled copy in the background.
         */
        private Bitmap stickerBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // exportBitmap reads the view, so it runs here on the UI thread; doInBackground only
            // scales the result.
            stickerBitmap = stickerView.exportBitmap();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Uses the same shorter-side ratio as the draw export. For example, a 1200×1600
            // original exported as 900×1200 gives 1200 / 900 ≈ 1.33, which brings it back to about
            // 1200×1600.
            float ratio = (float) Math.min(imageWidth, imageHeight) / Math.min(stickerBitmap.getWidth(), stickerBitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            stickerBitmap = Bitmap.createBitmap(
                    stickerBitmap,
                    0,
                    0,
                    stickerBitmap.getWidth(),
                    stickerBitmap.getHeight(),
                    matrix,
                    true
            );
            return stickerBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Stored in the shared static field before finish, so the caller can read it on
            // RESULT_OK.
            IxmeNiaActivity.intentResult = bitmap;
            progressBar.setVisibility(View.GONE);
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            super.onPostExecute(bitmap);
        }
    }
}
