/*
 * Lets the user choose a crop frame over the input bitmap and returns the cropped result. Without
 * a usable bitmap, onCreate shows an error toast and finishes before any view is set up. The
 * aspect buttons switch the CropImageView mode. Apply starts an asynchronous crop whose callback
 * finishes with RESULT_OK. Cancel, back and a crop error all finish with RESULT_CANCELED.
 */
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.ui.simplecropview.CropImageView;
import com.ixmenia.sdk.ui.simplecropview.callback.CropCallback;
import com.ixmenia.sdk.utils.ConfigUtils;
import com.ixmenia.sdk.utils.ThemeConfig;

/**
 * Crop screen. The caller sets the static original bitmap before starting it. The cropped bitmap
 * is returned through IxmeNiaActivity.intentResult, and the result Intent stays empty.
 */
public class IxmeNiaCropActivity extends Activity {
    /**
     * Read only in onCreate; if it is null or recycled at that point, the screen closes at once.
     */
    public static Bitmap original;
    /**
     * Assigned only on the success path of onCreate, so the click handlers rely on a valid bitmap
     * having been present.
     */
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_photo_editor_crop);
        if (original != null && !original.isRecycled()) {
            cropImageView = findViewById(R.id.cropImageView);
            cropImageView.setImageBitmap(original);
            applyTheme();
        } else {
            Toast.makeText(this, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Theme colors and button icons are applied only when ConfigUtils.isPaid returns true;
     * otherwise the layout's own styling stays.
     */
    private void applyTheme() {
        if (ConfigUtils.isPaid(this)) {
            findViewById(R.id.ds_photo_editor_crop_root_layout).setBackgroundColor(ThemeConfig.getMainBackgroundColor());
            findViewById(R.id.ds_photo_editor_crop_top_bar).setBackgroundColor(ThemeConfig.getToolBarBackgroundColor());
            findViewById(R.id.ds_photo_editor_crop_bottom_bar).setBackgroundColor(ThemeConfig.getToolBarBackgroundColor());
            ((ImageButton) findViewById(R.id.ds_photo_editor_crop_top_button_apply)).setImageResource(ThemeConfig.getApplyButtonDrawable());
            ((ImageButton) findViewById(R.id.ds_photo_editor_crop_top_button_cancel)).setImageResource(ThemeConfig.getCancelButtonDrawable());
        }
    }

    /**
     * One handler serves every button. The ids crop_1 to crop_7 select the square, 3:4, 4:3, 16:9,
     * 9:16, free and circle modes, in that order.
     */
    public void onCropClick(View view) {
        int id = view.getId();
        if (id == R.id.ds_photo_editor_crop_1) {
            cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        } else if (id == R.id.ds_photo_editor_crop_2) {
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
        } else if (id == R.id.ds_photo_editor_crop_3) {
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
        } else if (id == R.id.ds_photo_editor_crop_4) {
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
        } else if (id == R.id.ds_photo_editor_crop_5) {
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
        } else if (id == R.id.ds_photo_editor_crop_6) {
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
        } else if (id == R.id.ds_photo_editor_crop_7) {
            cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
        } else if (id == R.id.ds_photo_editor_crop_top_button_apply) {
            // The callback is attached to the object that crop returns, and the result arrives
            // later in onSuccess or onError.
            cropImageView.crop(null).setCropCallback(new CropCallback() {
                @Override
                public void onSuccess(Bitmap cropped) {
                    // A null or recycled bitmap sets no result and leaves the screen open.
                    // Otherwise the bitmap is stored in the shared static field before finish, so
                    // the caller can read it on return.
                    if (cropped != null && !cropped.isRecycled()) {
                        IxmeNiaActivity.intentResult = cropped;
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finish();
                }
            });
        } else if (id == R.id.ds_photo_editor_crop_top_button_cancel) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }
}
