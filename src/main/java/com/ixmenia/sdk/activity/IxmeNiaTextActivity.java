/*
 * Lets the user place text stickers over a preview of the static original bitmap, recolor the
 * selected sticker, and export the sticker layer. onCreate sets up the screen only when original
 * is present and not recycled: it wires the views, shows the image and records its pixel size,
 * then applies the paid theme. The add button opens a dialog that creates a black, bold, centered
 * TextSticker, and the color buttons recolor the current sticker. Apply runs SaveStickerTask,
 * which exports the sticker layer on the UI thread and rescales it in the background to the
 * image's pixel size before finishing.
 */
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.ui.stickerview.StickerView;
import com.ixmenia.sdk.ui.stickerview.TextSticker;
import com.ixmenia.sdk.utils.ConfigUtils;
import com.ixmenia.sdk.utils.ThemeConfig;

/**
 * Screen for placing text stickers over the static original bitmap. On apply, the rendered
 * stickers go into IxmeNiaActivity.intentResult and the screen finishes with RESULT_OK.
 */
public class IxmeNiaTextActivity extends Activity implements View.OnClickListener {

    private ImageButton applyButton, cancelButton;
    private StickerView stickerView;
    private ProgressBar progressBar;
    /**
     * Palette indexed by position: the i-th child of the colors container gets stickerColors[i],
     * so that container must not have more children than this array has entries.
     */
    private int stickerColors[] = new int[] { Color.WHITE, Color.BLACK, 0xFF0D00FF, 0xFF037FFF, 0xFF02FFFF, 0xFFA6A6A6,
            0xFF04AA02, 0xFF80FF01, 0xFFFFFF3A , 0xFFFF800A, 0xFFFF00FF, 0xFF8001FF, 0xFF7494CD, 0xFFFF0000, 0xFFFF0080};
    /**
     * Maps each color button's view id to its ARGB color; onClick treats any id missing here as
     * not a color button.
     */
    private SparseArray<Integer> colorButtonMap;
    /**
     * Static so the launching screen can set it before starting this activity; it must be a live
     * bitmap when onCreate runs, or the screen shows an error and closes.
     */
    public static Bitmap original;
    /**
     * Pixel size of original, used by SaveStickerTask to scale the exported sticker layer to match
     * the image.
     */
    private int imageWidth, imageHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_photo_editor_sticker_text);
        // A null or recycled bitmap cannot be shown or measured, so nothing is set up and the
        // activity finishes at once; progressBar stays null in that case.
        if(original != null && !original.isRecycled()) {
            initViews();
            readImageSize();
            // applyTheme must run after initViews because it sets images on applyButton and
            // cancelButton.
            applyTheme();
        }
        else {
            Toast.makeText(IxmeNiaTextActivity.this, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initViews() {
        applyButton = findViewById(R.id.ds_photo_editor_text_sticker_top_button_apply);
        cancelButton = findViewById(R.id.ds_photo_editor_text_sticker_top_button_cancel);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.ds_photo_editor_text_sticker_add).setOnClickListener(this);

        LinearLayout stickerColorsContainer = findViewById(R.id.ds_photo_editor_text_stickers_colors);
        for(int i=0; i<stickerColorsContainer.getChildCount(); i++){
            stickerColorsContainer.getChildAt(i).setOnClickListener(this);
        }
        colorButtonMap = new SparseArray<Integer> ();
        // Pairs children with palette entries by index; see stickerColors for the size rule.
        for(int i=0; i<stickerColorsContainer.getChildCount(); i++){
            colorButtonMap.put(stickerColorsContainer.getChildAt(i).getId(), stickerColors[i]);

        }
        stickerView = findViewById(R.id.ds_photo_editor_text_sticker_view);
        // Only portrait images, taller than wide, get the extra margin on all four sides; square
        // and landscape images keep the layout's own margins.
        if(original.getHeight() > original.getWidth()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
            int margin = (int)getResources().getDimension(R.dimen.activity_ds_photo_editor_sticker_view_margin);
            layoutParams.setMargins(margin, margin, margin, margin);
            stickerView.setLayoutParams(layoutParams);
        }
        progressBar = findViewById(R.id.ds_photo_editor_text_sticker_top_progress_bar);
    }

    private void readImageSize(){
        ImageView imageView = findViewById(R.id.ds_photo_editor_text_sticker_image_view);
        imageView.setImageBitmap(original);
        // Reads the size back from the drawable's bitmap, which is original itself, so imageWidth
        // and imageHeight are original's pixel dimensions.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    private void applyTheme(){
        // Theme colors and button drawables are applied only when ConfigUtils.isPaid is true;
        // otherwise the layout's defaults stay.
        if(ConfigUtils.isPaid(this)) {
            findViewById(R.id.ds_photo_editor_text_sticker_root_layout).setBackgroundColor(ThemeConfig.getMainBackgroundColor());
            findViewById(R.id.ds_photo_editor_text_sticker_top_bar).setBackgroundColor(ThemeConfig.getToolBarBackgroundColor());
            findViewById(R.id.ds_photo_editor_text_stickers_bottom_bar).setBackgroundColor(ThemeConfig.getToolBarBackgroundColor());
            applyButton.setImageResource(ThemeConfig.getApplyButtonDrawable());
            cancelButton.setImageResource(ThemeConfig.getCancelButtonDrawable());

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ds_photo_editor_text_sticker_top_button_apply){
            SaveStickerTask saveStickerTask = new SaveStickerTask();
            saveStickerTask.execute();
        }else if(id == R.id.ds_photo_editor_text_sticker_top_button_cancel){
            onBackPressed();
        }else if(id == R.id.ds_photo_editor_text_sticker_add){
            showAddTextDialog();
        }else {
            //it is color button click
            Integer color = colorButtonMap.get(v.getId(), 0);
            // The cast holds because showAddTextDialog is the only place in this activity that
            // adds stickers, and it adds only TextSticker objects.
            TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
            if((currentSticker != null) && (color != 0)){
                currentSticker.setTextColor(color);
                currentSticker.setTypeface(Typeface.DEFAULT_BOLD);
                stickerView.updateSticker(currentSticker);
                stickerView.invalidate();
            }
        }
    }

    private void showAddTextDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_ds_photo_editor_text_sticker, null);
        final EditText editText = dialogView.findViewById(R.id.ds_photo_editor_text_sticker_content);
        dialogBuilder.setView(dialogView)
                .setPositiveButton(getString(R.string.ds_photo_editor_text_dialog_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String textContent = editText.getText().toString();
                        // Empty input adds nothing; text made only of spaces still counts as
                        // content.
                        if(textContent.length() > 0){
                            TextSticker textSticker = new TextSticker(IxmeNiaTextActivity.this);
                            // New stickers start black, bold and centered on a transparent
                            // background drawable, and updateLayout runs after every text setting
                            // and before addSticker.
                            textSticker.setDrawable(ContextCompat.getDrawable(IxmeNiaTextActivity.this, R.drawable.sticker_transparent_background));
                            textSticker.setText(textContent);
                            textSticker.setTextColor(Color.BLACK);
                            textSticker.setTypeface(Typeface.DEFAULT_BOLD);
                            textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
                            textSticker.updateLayout();
                            stickerView.addSticker(textSticker);
                        }
                    }
                }).setNegativeButton(getString(R.string.ds_photo_editor_text_dialog_negative_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // While the progress bar is visible the save task is running, so back is ignored; back is
        // also ignored when progressBar is null. Otherwise it returns RESULT_CANCELED with an
        // empty Intent.
        if((progressBar != null) && (progressBar.getVisibility() != View.VISIBLE)) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    private class SaveStickerTask extends  AsyncTask<Void, Void, Bitmap>{

        private Bitmap stickerBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // The view is exported here on the UI thread, before doInBackground runs, because
            // drawing a view must happen on the main thread.
            stickerBitmap = stickerView.exportBitmap();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The scale is the ratio of the shorter sides, and 1f forces float division. For a
            // 2000x1500 image and a 1000x750 export, scale = 1500 / 750 = 2, giving a 2000x1500
            // result.
            float scale = (1f * Math.min(imageWidth, imageHeight)) / Math.min(stickerBitmap.getWidth(), stickerBitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The filter flag true smooths the resampled pixels; the scaled bitmap replaces
            // stickerBitmap.
            stickerBitmap = Bitmap.createBitmap(stickerBitmap, 0, 0,
                    stickerBitmap.getWidth(), stickerBitmap.getHeight(), matrix, true);
            return stickerBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The result travels back through the static field, not through the Intent, which is
            // left empty.
            IxmeNiaActivity.intentResult = bitmap;
            progressBar.setVisibility(View.GONE);
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
            super.onPostExecute(bitmap);
        }
    }
}
