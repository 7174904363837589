/*
 * A drawing screen where the user paints strokes or erases over the input bitmap, then exports the
 * result at the original's scale. setupViews wires every control to this activity's single
 * onClick, maps the color buttons to colors, starts with zoom off and selects the first color.
 * brushMode records whether the brush or the eraser is active, and decides which size the size bar
 * changes when a drag ends. Apply resets the scale, shows the progress bar and, half a second
 * later, starts ExportBitmapTask, which scales the brush view's bitmap and finishes with
 * RESULT_OK. While the bar is visible, apply and back do nothing.
 */
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.ui.focusablelinearlayout.FocusableLinearLayout;
import com.ixmenia.sdk.ui.imagebrushview.BrushDrawingView;
import com.ixmenia.sdk.ui.imagebrushview.ImageBrushView;
import com.ixmenia.sdk.utils.ConfigUtils;
import com.ixmenia.sdk.utils.ThemeConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drawing screen. It uses the same hand-off as cropping: input comes in through the static
 * original, and the result goes out through IxmeNiaActivity.intentResult.
 */
public class IxmeNiaDrawActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static Bitmap original;
    /**
     * Indexed by a button's position in the colors layout. Entry 0 is transparent and never goes
     * into colorByViewId, because the mapping loop starts at 1.
     */
    private int[] brushColors = new int[]{Color.TRANSPARENT, 0xffffffff, 0xff000000,
            0xff0d00ff, 0xff037fff, 0xff02ffff,
            0xffa6a6a6, 0xff04aa02, 0xff80ff01,
            0xffffff3a, 0xffff800a, 0xffff00ff,
            0xff8000ff, 0xff7494cd, 0xffff0000,
            0xffff0080};
    /**
     * Maps a color button's view id to its color. Ids missing from it fall back to
     * Color.TRANSPARENT in onClick.
     */
    private SparseArray<Integer> colorByViewId;
    private ImageBrushView imageBrushView;
    private BrushDrawingView brushDrawingView;
    private SeekBar brushSizeBar;
    private LinearLayout colorsLayout;
    private ImageButton applyButton;
    private ImageButton cancelButton;
    private ProgressBar progressBar;
    private ImageButton zoomButton;
    private FocusableLinearLayout bottomBar;
    /**
     * The original's size, saved so the export can scale the captured bitmap back to it.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * zoomed mirrors the zoom button. brushMode is true for painting and false for erasing, and
     * picks which size onStopTrackingTouch updates.
     */
    private boolean zoomed;
    private boolean brushMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_photo_editor_draw);
        if (original != null && !original.isRecycled()) {
            setupViews();
            applyTheme();
        } else {
            Toast.makeText(this, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setupViews() {
        applyButton = findViewById(R.id.ds_photo_editor_draw_top_button_apply);
        cancelButton = findViewById(R.id.ds_photo_editor_draw_top_button_cancel);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        progressBar = findViewById(R.id.ds_photo_editor_draw_top_progress_bar);

        imageBrushView = findViewById(R.id.imageBrushView);
        imageBrushView.getSource().setImageBitmap(original);

        brushDrawingView = imageBrushView.getBrushDrawingView();

        zoomButton = findViewById(R.id.ds_photo_editor_draw_zoom_button);
        zoomButton.setOnClickListener(this);

        brushSizeBar = findViewById(R.id.ds_photo_editor_draw_seekbar);
        // The maximum is 50 and every size is progress + 1, so sizes run from 1 to 51. For
        // example, progress 0 gives size 1, never a zero-width brush. The bar starts at the view's
        // current brush size, rounded.
        brushSizeBar.setMax(50);
        brushSizeBar.setProgress(Math.round(brushDrawingView.getBrushSize()));
        brushSizeBar.setOnSeekBarChangeListener(this);
        colorsLayout = findViewById(R.id.ds_photo_editor_draw_colors_layout);
        // Every child gets the click listener, including child 0, which has no color entry.
        for (int i = 0; i < colorsLayout.getChildCount(); i++) {
            colorsLayout.getChildAt(i).setOnClickListener(this);
        }
        colorByViewId = new SparseArray<>();
        // Child i maps to brushColors[i], so the layout's buttons must follow the array's order,
        // and there can be at most 16 of them.
        for (int i = 1; i < colorsLayout.getChildCount(); i++) {
            colorByViewId.put(colorsLayout.getChildAt(i).getId(), brushColors[i]);
        }

        bottomBar = findViewById(R.id.ds_photo_editor_draw_bottom_bar);

        // Zoom starts off, which enables the bottom bar and disallows zoom in the brush view.
        zoomed = false;
        setZoomMode(zoomed);

        brushMode = true;

        imageWidth = original.getWidth();
        imageHeight = original.getHeight();

        // Acts as a tap on child 1, which runs the normal color path: it highlights that button
        // and sets brushColors[1] and the bar's size on the brush.
        onClick(colorsLayout.getChildAt(1));
    }

    private void applyTheme() {
        if (ConfigUtils.isPaid(this)) {
            findViewById(R.id.ds_photo_editor_draw_root_layout).setBackgroundColor(ThemeConfig.getMainBackgroundColor());
            findViewById(R.id.ds_photo_editor_draw_top_bar).setBackgroundColor(ThemeConfig.getToolBarBackgroundColor());
            findViewById(R.id.ds_photo_editor_draw_bottom_bar).setBackgroundColor(ThemeConfig.getToolBarBackgroundColor());

            applyButton.setImageResource(ThemeConfig.getApplyButtonDrawable());
            cancelButton.setImageResource(ThemeConfig.getCancelButtonDrawable());
        }
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.ds_photo_editor_draw_top_button_apply) {
            // The scale is reset to 1 before capture, and the 500 ms Timer delay lets that reset
            // happen before ExportBitmapTask reads the view.
            imageBrushView.setAllowZoom(true);
            imageBrushView.setScale(1);
            // The progress bar doubles as a busy flag, so a second apply while it is visible
            // starts nothing.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        new IxmeNiaDrawActivity.ExportBitmapTask().execute();
                    }
                }, 500);
            }
        } else if (id == R.id.ds_photo_editor_draw_top_button_cancel) {
            onBackPressed();
        } else if (id == R.id.ds_photo_editor_draw_eraser) {
            brushMode = false;
            highlightColorButton(id);
            // The eraser uses the same progress + 1 rule as the brush, and updateEraser is called
            // after its size is set.
            brushDrawingView.setBrushEraserSize(brushSizeBar.getProgress() + 1);
            brushDrawingView.updateEraser();
        } else if (id == R.id.ds_photo_editor_draw_zoom_button) {
            zoomed = !zoomed;
            setZoomMode(zoomed);
        } else {
            brushMode = true;
            highlightColorButton(id);
            // Any id not handled above is treated as a color button.
            int brushColor = colorByViewId.get(id, Color.TRANSPARENT);
            brushDrawingView.setBrushColor(brushColor);
            brushDrawingView.setBrushSize(brushSizeBar.getProgress() + 1);
        }
    }

    // Framework color resources: holo blue marks the active state, transparent the plain one
    private void setZoomMode(boolean zoomed) {
        if (zoomed) {
            zoomButton.setBackgroundResource(android.R.color.holo_blue_light);
        } else {
            zoomButton.setBackgroundResource(android.R.color.transparent);
        }
        // The bottom bar is enabled only when zoom is off, and the brush view allows zoom only
        // when it is on.
        bottomBar.setIsEnabled(!zoomed);
        imageBrushView.setAllowZoom(zoomed);
    }

    /**
     * Gives the chosen id the highlight background and clears it from every other child of the
     * colors layout.
     */
    private void highlightColorButton(int selectedColorId) {
        for (int i = 0; i < colorsLayout.getChildCount(); i++) {
            View currentColorButton = colorsLayout.getChildAt(i);

            // Check if the current button is the same as the selectedColorId
            if (currentColorButton.getId() == selectedColorId) {
                currentColorButton.setBackgroundResource(android.R.color.holo_blue_light);
            } else {
                currentColorButton.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The size is applied only when a drag ends, not on each progress change, and goes to the
     * brush or the eraser according to brushMode.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (brushMode) {
            brushDrawingView.setBrushSize(seekBar.getProgress() + 1);
        } else {
            brushDrawingView.setBrushEraserSize(seekBar.getProgress() + 1);
            brushDrawingView.updateEraser();
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes only when no export is running, as shown by the progress bar being hidden.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    private class ExportBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = imageBrushView.getBitmap();
            // Scales by the ratio of the shorter sides. For example, a 2000×1500 original captured
            // as 1080×810 gives 1500 / 810 ≈ 1.85, so the output is about 2000×1500.
            float ratio = (float) Math.min(imageWidth, imageHeight) / Math.min(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);

            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix,
                    true
            );
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Stored before finish so the caller finds the bitmap when it handles RESULT_OK.
            IxmeNiaActivity.intentResult = bitmap;
            progressBar.setVisibility(View.GONE);
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            super.onPostExecute(bitmap);
        }
    }
}
