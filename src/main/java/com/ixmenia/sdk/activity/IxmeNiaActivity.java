package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.bottombar.BottomBarFragment;
import com.ixmenia.sdk.bottombar.OrientationFragment;
import com.ixmenia.sdk.render.ApplyEffectTask;
import com.ixmenia.sdk.utils.ApiKeyChecker;
import com.ixmenia.sdk.utils.ConfigUtils;
import com.ixmenia.sdk.utils.DialogFactory;
import com.ixmenia.sdk.utils.ImageSaver;
import com.ixmenia.sdk.utils.ThemeConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * This class is the main "launching" activity which hosts the photo view and the bottom toolbar
 */
public class IxmeNiaActivity extends Activity implements View.OnClickListener {
    // Intent result of the returning activity
    public static Bitmap intentResult;

    // Used to load the content screen
    private Uri sourceUri;
    /**
     * Passed to ImageSaver as given; null when the extra is absent.
     */
    private String outputDirectory;

    // Fragment tag used to get a reference to the bottom toolbar fragment
    public static final String BOTTOM_FRAGMENT_TAG = "bottom_fragment_tag";

    private ImageButton applyButton, cancelButton;
    private ProgressBar loadingBar;
    private TextView titleView;
    public ImageView dsMainImageView;

    /**
     * Static so it can be set before launch. It is cleared in onDestroy so it does not outlive the
     * activity.
     */
    public static View dsCustomView;

    // Bitmaps
    private Bitmap hdBitmap;
    private Bitmap previewBitmap;

    private Drawable savedDrawable;

    /**
     * These ids are passed to ApplyEffectTask. Tools without a branch there (crop, draw, sticker,
     * text, orientation) change the image elsewhere.
     */
    public static final int TOOL_FILTER = 1;
    public static final int TOOL_FRAME = 2;
    public static final int TOOL_ROUND = 3;
    public static final int TOOL_EXPOSURE = 4;
    public static final int TOOL_CONTRAST = 5;
    public static final int TOOL_VIGNETTE = 6;
    public static final int TOOL_CROP = 7;
    public static final int TOOL_ORIENTATION = 8;
    public static final int TOOL_SATURATION = 9;
    public static final int TOOL_SHARPNESS = 10;
    public static final int TOOL_WARMTH = 11;
    public static final int TOOL_PIXELATE = 12;
    public static final int TOOL_DRAW = 13;
    public static final int TOOL_STICKER = 14;
    public static final int TOOL_TEXT = 15;

    // currently applied tool
    public int toolType;

    // Activity result ids for child activities
    public final int REQUEST_CODE_STICKER = 1, REQUEST_CODE_TEXT = 2, REQUEST_CODE_CROP = 3, REQUEST_CODE_DRAW = 4;

    // current values of all effects
    public int filterLutIdValue;
    /**
     * ApplyEffectTask treats -1 here and in filterLutIdValue as "nothing selected".
     */
    public int frameIdValue;
    /**
     * -1000 means no slider value; ApplyEffectTask then skips all slider-based tools.
     */
    public int seekBarValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_photo_editor);

        // getExtras() is null if the caller attached no extras, so the launching intent must carry
        // them.
        String apiKey = getIntent().getExtras().getString("ds_photo_editor_api_key");
        sourceUri = getIntent().getData();
        outputDirectory = getIntent().getExtras().getString("ds_photo_editor_output_directory");

        // finish() does not stop this method; the else chain keeps the setup from running.
        if (sourceUri == null) {
            Toast.makeText(this, getString(R.string.ds_photo_editor_error_no_uri), Toast.LENGTH_LONG).show();
            finish();
        } else if (apiKey == null) {
            Toast.makeText(this, getString(R.string.ds_photo_editor_error_no_api_key), Toast.LENGTH_LONG).show();
            finish();
        } else {

            // Add the bottom fragment
            addBottomFragment(savedInstanceState);

            // Bind the views to visual components
            bindViews();

            // Refresh the theme color
            refreshColorTheme();

            boolean isApiKeyValid = ApiKeyChecker.verifyHash(IxmeNiaActivity.this.getApplicationContext().getPackageName(), apiKey);

            // check if api key is valid.
            if (!isApiKeyValid) {
                // Show message if not valid.
                ApiKeyChecker.showExitDialog(this, R.string.ds_photo_editor_error_invalid_api_key);
            } else {
                // Run the additional check if it is needed.
                if (ApiKeyChecker.isNetworkAvailable(this)) {
                    ApiKeyChecker.verifyApiKey(this);
                }

                // if valid: Load the image and proceed as usual.
                loadImage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        dsCustomView = null;
        super.onDestroy();
    }

    private void addBottomFragment(Bundle savedInstanceState) {
        if (findViewById(R.id.ds_photo_editor_bottom_bar_fragment_container) != null) {

            // After recreation the fragment manager restores the existing fragment; adding another
            // would duplicate it.
            if (savedInstanceState != null)
                return;

            BottomBarFragment bottomBarFragment = new BottomBarFragment();

            bottomBarFragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction().add(R.id.ds_photo_editor_bottom_bar_fragment_container, bottomBarFragment, BOTTOM_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Binds views to components
     */
    private void bindViews() {
        loadingBar = findViewById(R.id.ds_photo_editor_top_progress_bar);
        titleView = findViewById(R.id.ds_photo_editor_top_text_view);

        applyButton = findViewById(R.id.ds_photo_editor_top_button_apply);
        cancelButton = findViewById(R.id.ds_photo_editor_top_button_cancel);

        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        dsMainImageView = findViewById(R.id.ds_photo_editor_image_view);
        dsMainImageView.setOnClickListener(this);
    }

    public void refreshColorTheme() {
        // Apply new theme colors
        if (ConfigUtils.isPaid(this)) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                ThemeConfig.loadFromBundle(extras);

                findViewById(R.id.ds_photo_editor_root_layout).setBackgroundColor(ThemeConfig.getMainBackgroundColor());

                findViewById(R.id.ds_photo_editor_top_bar).setBackgroundColor(ThemeConfig.getToolBarBackgroundColor());
                findViewById(R.id.ds_photo_editor_bottom_bar_fragment_container).setBackgroundColor(ThemeConfig.getToolBarBackgroundColor());

                applyButton.setImageResource(ThemeConfig.getApplyButtonDrawable());
                cancelButton.setImageResource(ThemeConfig.getCancelButtonDrawable());

                // Replaces every child of the container. The view must be set before launch and
                // also requested via the extra.
                if (extras.getBoolean("ds_custom_view", false) && dsCustomView != null) {
                    LinearLayout viewContainer = findViewById(R.id.ds_photo_editor_view_container);
                    viewContainer.removeAllViews();
                    viewContainer.addView(dsCustomView);
                }
            }
        }
    }

    /**
     * Loads the image from the {@link Uri} "sourceUri" to the {@link ImageView} dsMainImageView.
     * Also generates the {@link Bitmap} "previewBitmap" containing a bitmap with a smaller dimension than hdBitmap
     */
    private void loadImage() {
        // Show the progress dialog until Picasso has loaded the image.
        final ProgressDialog progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.ds_photo_editor_loading_indicator_loading), ProgressDialog.STYLE_HORIZONTAL, false);
        progressDialog.show();

        // Prefer a file:// path if the uri can be resolved to one
        String filePath = getFilePathFromUri(sourceUri);
        if (filePath != null) {
            // The prefix turns the raw path into a URI string Picasso can load.
            filePath = "file://" + filePath;
        }

        // callback which will be executed after picasso has loaded the image
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                // Depends on Picasso having put a BitmapDrawable in the view. Skipping the memory
                // cache means each load, including a reset, decodes the source again.
                hdBitmap = ((BitmapDrawable) dsMainImageView.getDrawable()).getBitmap();

                // determine the screen resolution in pixels
                Display d = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                d.getSize(point);
                // Short and long screen sides, independent of the current orientation.
                int minWidth = Math.min(point.x, point.y);
                int maxHeight = Math.max(point.x, point.y);

                int newWidth = hdBitmap.getWidth();
                int newHeight = hdBitmap.getHeight();

                // scale down the image if its resolution is too high
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (hdBitmap.getWidth() > hdBitmap.getHeight()) {
                        if (hdBitmap.getWidth() > minWidth * 1.5) {
                            newWidth = (int) (minWidth * 1.5);
                            newHeight = (int) ((minWidth * 1.5) * hdBitmap.getHeight() / hdBitmap.getWidth());

                            hdBitmap = Bitmap.createScaledBitmap(hdBitmap, newWidth, newHeight, true);
                        }
                    } else {
                        if (hdBitmap.getHeight() > maxHeight * 1.2) {
                            newHeight = (int) (maxHeight * 1.2);
                            newWidth = (int) ((maxHeight * 1.2) * hdBitmap.getWidth() / hdBitmap.getHeight());

                            hdBitmap = Bitmap.createScaledBitmap(hdBitmap, newWidth, newHeight, true);
                        }
                    }
                }

                // create a smaller preview bitmap
                if (newWidth > newHeight) {
                    if (newWidth > minWidth * 9 / 10) {
                        int previewWidth = minWidth * 9 / 10;
                        int previewHeight = previewWidth * newHeight / newWidth;
                        previewBitmap = Bitmap.createScaledBitmap(hdBitmap, previewWidth, previewHeight, true);
                    } else {
                        // Copied even at equal size so preview and HD never share one bitmap.
                        previewBitmap = hdBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                } else {
                    if (newHeight > maxHeight * 6 / 10) {
                        int previewHeight = maxHeight * 6 / 10;
                        int previewWidth = previewHeight * newWidth / newHeight;
                        previewBitmap = Bitmap.createScaledBitmap(hdBitmap, previewWidth, previewHeight, true);
                    } else {
                        previewBitmap = hdBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                }

                // The view shows the preview. Effects run on hdBitmap only when applied.
                dsMainImageView.setImageBitmap(previewBitmap);
                progressDialog.dismiss();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(IxmeNiaActivity.this, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
                // A failed load closes the editor.
                progressDialog.dismiss();
                finish();
            }
        };

        if (filePath != null) {
            Picasso.get().load(filePath).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(dsMainImageView, callback);
        } else {
            Picasso.get().load(sourceUri).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(dsMainImageView, callback);
        }
    }

    /**
     * Tries to fetch a file path from an URI
     *
     * @param uri
     * @return The file path or null if not found
     */
    private String getFilePathFromUri(Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // A null cursor means the provider offers no path.
            cursor = this.getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            // Throws IllegalArgumentException when the column is absent; this is caught below and
            // yields null.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // On an empty cursor, getString throws CursorIndexOutOfBoundsException, which is also
            // mapped to null.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (CursorIndexOutOfBoundsException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            // Closed on every path, the failed ones too.
            if (cursor != null) cursor.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When a child activity returns a bitmap, replace the hd bitmap and rescale the preview bitmap
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_CROP || requestCode == REQUEST_CODE_STICKER || requestCode == REQUEST_CODE_TEXT || requestCode == REQUEST_CODE_DRAW) && intentResult != null && !intentResult.isRecycled() && previewBitmap != null && !previewBitmap.isRecycled()) {
            hdBitmap = intentResult;

            // Keeps the preview width and lets height follow the new aspect. Example: a 1500x900
            // result with a 1000-wide preview gives ratio 1.5 and a 1000x600 preview.
            float ratio = 1f * hdBitmap.getWidth() / previewBitmap.getWidth();
            previewBitmap = Bitmap.createScaledBitmap(hdBitmap, (int) (hdBitmap.getWidth() / ratio), (int) (hdBitmap.getHeight() / ratio), true);

            dsMainImageView.setImageBitmap(previewBitmap);
        }

        // set static bitmap to null to prevent memory leaks
        if (requestCode == REQUEST_CODE_CROP) {
            IxmeNiaCropActivity.original = null;
        } else if (requestCode == REQUEST_CODE_STICKER) {
            IxmeNiaStickerActivity.original = null;
        } else if (requestCode == REQUEST_CODE_TEXT) {
            IxmeNiaTextActivity.original = null;
        } else if (requestCode == REQUEST_CODE_DRAW) {
            IxmeNiaDrawActivity.original = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // No back-stack entries means no tool fragment is open.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            // Show "Do you want to exit without editing?" dialog
            showExitDialog();

        } else {
            // Ignored while an effect is being applied.
            if (!isLoadingIndicatorShowing()) {

                // Reset the image view to the status of the bitmap before opening the fragment
                if (savedDrawable != null) {
                    dsMainImageView.setImageDrawable(savedDrawable);
                    updateTopbarTitle(getString(R.string.ds_photo_editor_main_title));
                }

                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The current number of stacked fragments
        int backStackCount = getFragmentManager().getBackStackEntryCount();

        if (v.getId() == R.id.ds_photo_editor_top_button_apply) {
            if (backStackCount == 0) {
                // Save the bitmap to the file system and finish the activity
                if (hdBitmap != null && !isLoadingIndicatorShowing()) {
                    new SaveBitmapTask().execute(hdBitmap);
                }
            } else {
                if (!isLoadingIndicatorShowing()) {

                    // Close the tool fragment and apply the current value
                    getFragmentManager().popBackStack();
                    updateTopbarTitle(getString(R.string.ds_photo_editor_main_title));

                    // Apply the selected changes
                    if (toolType == TOOL_ORIENTATION) {
                        // The rotated bitmap is handed over through a static field, which is
                        // cleared after the handover.
                        setHdBitmap(OrientationFragment.hdBitmap);
                        OrientationFragment.hdBitmap = null;
                        previewBitmap = ((BitmapDrawable) dsMainImageView.getDrawable()).getBitmap();
                    }
                    new ApplyEffectTask(this, filterLutIdValue, frameIdValue, seekBarValue).execute(toolType);
                }
            }
        } else if (v.getId() == R.id.ds_photo_editor_top_button_cancel) {
            if (backStackCount == 0) {
                showExitDialog();
            } else {
                if (!isLoadingIndicatorShowing()) {

                    // Reset the image view to the status of the bitmap before opening the fragment
                    if (savedDrawable != null) {
                        dsMainImageView.setImageDrawable(savedDrawable);
                        getFragmentManager().popBackStack();
                        updateTopbarTitle(getString(R.string.ds_photo_editor_main_title));
                    }
                }
            }
        } else if (v.getId() == R.id.ds_photo_editor_image_view) {
            // Reset the picture to the way it was when it first loaded - show confirm dialog
            if (backStackCount == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.ds_photo_editor_main_reset_menu)
                        .setPositiveButton(R.string.ds_photo_editor_text_dialog_positive_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Reloads from sourceUri, dropping all edits once loading
                                // succeeds.
                                loadImage();
                            }
                        })
                        .setNegativeButton(R.string.ds_photo_editor_text_dialog_negative_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // just close the dialog
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    public Bitmap getHdBitmap() {
        return hdBitmap;
    }

    public void setHdBitmap(Bitmap hdBitmap) {
        this.hdBitmap = hdBitmap;
    }

    public Bitmap getPreview() {
        return previewBitmap;
    }

    /**
     * This will contain a drawables state before currently open fragment
     *
     * @param drawable - The drawable to be saved
     */
    public void saveCurrentDrawable(Drawable drawable) {
        // Restored on back or cancel to undo the preview of an open tool.
        savedDrawable = drawable;
    }

    public void showLoadingIndicator() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingIndicator() {
        loadingBar.setVisibility(View.GONE);
    }

    public boolean isLoadingIndicatorShowing() {
        // Visibility of this bar is the only busy flag the buttons and back key check.
        return loadingBar.getVisibility() == View.VISIBLE;
    }

    public void updateTopbarTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Shows a dialog asking the user if he really wants to finish the activity without saving the image.
     */
    private void showExitDialog() {
        // show dialog "Do you really want to exit without saving the image?"
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ds_photo_editor_exit_dialog_message)
                .setPositiveButton(R.string.ds_photo_editor_exit_dialog_positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent returnIntent = new Intent();
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.ds_photo_editor_exit_dialog_negative_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // just close the dialog
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private class SaveBitmapTask extends AsyncTask<Bitmap, Void, File> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show loading indicator
            progressDialog = DialogFactory.createProgressDialog(IxmeNiaActivity.this, getString(R.string.ds_photo_editor_finish_up_loading_indicator), ProgressDialog.STYLE_HORIZONTAL, false);

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        }

        @Override
        protected File doInBackground(Bitmap... params) {

            Bitmap bitmap = params[0];

            // Save the edited bitmap to the file system
            return ImageSaver.saveBitmap(IxmeNiaActivity.this, bitmap, outputDirectory);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            // Hide loading indicator again
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Without a file, the activity finishes with the default RESULT_CANCELED.
            if (file != null) {
                Uri returnUri = Uri.fromFile(file);

                Intent returnIntent = new Intent();
                returnIntent.setData(returnUri);
                setResult(RESULT_OK, returnIntent);
            }

            finish();
        }
    }

}
