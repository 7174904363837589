/*
 * Builds the photo editor's horizontally scrolling tool bar and sends each tool tap to the host
 * IxmeNiaActivity. When the view is created, paid mode can swap icons and hide two web buttons,
 * the fragment arguments can hide more tools by child position, and this fragment then listens for
 * clicks on every child still visible. A tap either swaps an adjustment, orientation, filter or
 * frame panel into the host's bottom bar container, or starts a separate editing activity for a
 * result. An editing activity gets the host's full-size bitmap through a static field. Every
 * branch except the two web buttons records the chosen tool in the host's toolType, and the scroll
 * offset is saved on pause and restored on resume.
 */
package com.ixmenia.sdk.bottombar;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.activity.IxmeNiaAppsActivity;
import com.ixmenia.sdk.activity.IxmeNiaCropActivity;
import com.ixmenia.sdk.activity.IxmeNiaDrawActivity;
import com.ixmenia.sdk.activity.IxmeNiaStickerActivity;
import com.ixmenia.sdk.activity.IxmeNiaTextActivity;
import com.ixmenia.sdk.utils.ConfigUtils;
import com.ixmenia.sdk.utils.ThemeConfig;

/**
 * One instance is the click listener for all visible buttons, so onClick dispatches on the view id
 * rather than on the view object.
 */
public class BottomBarFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and used by every tap: it supplies the bitmap for tool activities, the
     * fragment manager for the panels, and owns toolType.
     */
    private IxmeNiaActivity activity;

    private HorizontalScrollView scrollView;
    /**
     * Its children are looked up by position for the hide list, so the child order in the layout
     * decides which tool each number hides.
     */
    private LinearLayout buttonContainer;

    /**
     * Starts at 0, so the first onResume leaves the bar at its leftmost position; it lives only in
     * this instance and is not written to the saved state bundle.
     */
    private int savedScrollX;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_ds_photo_editor_main_bottom_bar, container,
                false);

        // The host must be a IxmeNiaActivity; any other host throws ClassCastException here.
        activity = (IxmeNiaActivity) getActivity();

        scrollView = rootView
                .findViewById(R.id.ds_photo_editor_main_bottom_bar_scroll_view);
        buttonContainer = rootView
                .findViewById(R.id.ds_photo_editor_main_bottom_bar_button_container);

        // Runs before the hide and listener passes, so the buttons it hides in paid mode end up
        // with no click listener.
        applyToolIcons();

        // Hide the tools whose positions in the container are passed in the arguments
        int[] toolsToHide = getArguments().getIntArray("ds_photo_editor_tools_to_hide");
        // The arguments bundle itself must be set before this runs; only the int array inside it
        // may be absent, in which case nothing is hidden.
        if (toolsToHide != null && toolsToHide.length > 0) {
            for (int i = 0; i < toolsToHide.length; i++) {
                // Only positions 1 to 15 count, so the child at position 0 can never be hidden and
                // other values are dropped; for example [0, 3, 20] hides only the child at
                // position 3. The null check covers a position in range but past the last child.
                if (toolsToHide[i] >= 1 && toolsToHide[i] <= 15) {
                    View tool = buttonContainer.getChildAt(toolsToHide[i]);
                    if (tool != null) {
                        tool.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Hidden children get no listener, so if anything later made one visible again, tapping it
        // would do nothing.
        for (int i = 0; i < buttonContainer.getChildCount(); i++) {
            View tool = buttonContainer.getChildAt(i);
            if (tool.getVisibility() != View.GONE) {
                tool.setOnClickListener(this);
            }
        }

        return rootView;
    }

    /**
     * Changes icons only in paid mode and leaves the layout's defaults otherwise. Paid mode also
     * hides the sdk and apps buttons. Every id looked up below must exist in the layout as a
     * Button, or the call on it throws.
     */
    public void applyToolIcons() {
        if (ConfigUtils.isPaid(activity)) {
            View ixmeNiaButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_sdk);
            // The visibility check only skips a redundant call; the button ends up GONE either
            // way.
            if (ixmeNiaButton != null && ixmeNiaButton.getVisibility() != View.GONE) {
                ixmeNiaButton.setVisibility(View.GONE);
            }

            View appButton = buttonContainer.findViewById(R.id.ds_photo_editor_btn_apps);
            if (appButton != null && appButton.getVisibility() != View.GONE) {
                appButton.setVisibility(View.GONE);
            }

            Button filterButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_filters);
            // The one non-zero argument puts the theme drawable above the text; zero in the other
            // three slots leaves no left, right or bottom drawable.
            filterButton.setCompoundDrawablesWithIntrinsicBounds(0, ThemeConfig.getFilterDrawable(),
                    0, 0);

            Button frameButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_frame);
            frameButton.setCompoundDrawablesWithIntrinsicBounds(0, ThemeConfig.getFrameDrawable(), 0,
                    0);

            Button borderButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_round_corner);
            borderButton.setCompoundDrawablesWithIntrinsicBounds(0, ThemeConfig.getRoundDrawable(),
                    0, 0);

            Button exposureButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_exposure);
            exposureButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    ThemeConfig.getExposureDrawable(), 0, 0);

            Button contrastButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_contrast);
            contrastButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    ThemeConfig.getContrastDrawable(), 0, 0);

            Button vignetteButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_vignette);
            vignetteButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    ThemeConfig.getVignetteDrawable(), 0, 0);

            Button cropButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_crop);
            cropButton.setCompoundDrawablesWithIntrinsicBounds(0, ThemeConfig.getCropDrawable(), 0,
                    0);

            Button rotateButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_orientation);
            rotateButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    ThemeConfig.getOrientationDrawable(), 0, 0);

            Button saturationButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_saturation);
            saturationButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    ThemeConfig.getSaturationDrawable(), 0, 0);

            Button sharpnessButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_sharpness);
            sharpnessButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    ThemeConfig.getSharpnessDrawable(), 0, 0);

            Button warmthButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_warmth);
            warmthButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    ThemeConfig.getWarmthDrawable(), 0, 0);

            Button pixelateButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_pixelate);
            pixelateButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    ThemeConfig.getPixelateDrawable(), 0, 0);

            Button drawButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_draw);
            drawButton.setCompoundDrawablesWithIntrinsicBounds(0, ThemeConfig.getDrawDrawable(), 0,
                    0);

            Button stickerButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_sticker);
            stickerButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    ThemeConfig.getStickerDrawable(), 0, 0);

            Button textButton = buttonContainer
                    .findViewById(R.id.ds_photo_editor_btn_text);
            textButton
                    .setCompoundDrawablesWithIntrinsicBounds(0, ThemeConfig.getTextDrawable(), 0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured while the view still exists, so the bar comes back at the same offset after
        // this fragment pauses, for instance while a tool activity is in front.
        savedScrollX = scrollView.getScrollX();
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollView.setScrollX(savedScrollX);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Adjustment buttons pass a number to EffectFragment: 1 exposure, 2 contrast, 3
        // saturation, 5 warmth, 6 round corner, 7 pixelate, 8 sharpness, 9 vignette. commit only
        // schedules the transaction, so toolType is already set when the new panel's views are
        // created.
        if (id == R.id.ds_photo_editor_btn_contrast) {
            showAdjustment(2);
            activity.toolType = IxmeNiaActivity.TOOL_CONTRAST;

        } else if (id == R.id.ds_photo_editor_btn_saturation) {
            showAdjustment(3);
            activity.toolType = IxmeNiaActivity.TOOL_SATURATION;

        } else if (id == R.id.ds_photo_editor_btn_exposure) {
            showAdjustment(1);
            activity.toolType = IxmeNiaActivity.TOOL_EXPOSURE;

        } else if (id == R.id.ds_photo_editor_btn_warmth) {
            showAdjustment(5);
            activity.toolType = IxmeNiaActivity.TOOL_WARMTH;

        } else if (id == R.id.ds_photo_editor_btn_round_corner) {
            showAdjustment(6);
            activity.toolType = IxmeNiaActivity.TOOL_ROUND;

        } else if (id == R.id.ds_photo_editor_btn_pixelate) {
            showAdjustment(7);
            activity.toolType = IxmeNiaActivity.TOOL_PIXELATE;

        } else if (id == R.id.ds_photo_editor_btn_sharpness) {
            showAdjustment(8);
            activity.toolType = IxmeNiaActivity.TOOL_SHARPNESS;

        } else if (id == R.id.ds_photo_editor_btn_vignette) {
            showAdjustment(9);
            activity.toolType = IxmeNiaActivity.TOOL_VIGNETTE;

        } else if (id == R.id.ds_photo_editor_btn_orientation) {
            showOrientation();
            activity.toolType = IxmeNiaActivity.TOOL_ORIENTATION;

        } else if (id == R.id.ds_photo_editor_btn_filters) {
            showFilters();
            activity.toolType = IxmeNiaActivity.TOOL_FILTER;

        } else if (id == R.id.ds_photo_editor_btn_frame) {
            showFrame();
            activity.toolType = IxmeNiaActivity.TOOL_FRAME;

        } else if (id == R.id.ds_photo_editor_btn_crop) {
            // The bitmap goes to the crop screen through a static field, not through the intent.
            // The shared result is cleared first so a result from an earlier tool does not remain.
            // The host receives the outcome in onActivityResult under REQUEST_CODE_CROP.
            IxmeNiaActivity.intentResult = null;
            IxmeNiaCropActivity.original = activity.getHdBitmap();
            Intent cropIntent = new Intent(activity, IxmeNiaCropActivity.class);
            activity.startActivityForResult(cropIntent, activity.REQUEST_CODE_CROP);
            activity.toolType = IxmeNiaActivity.TOOL_CROP;

        } else if (id == R.id.ds_photo_editor_btn_sticker) {
            // Sticker, text and draw follow the crop pattern, each with its own request code so
            // the host can tell their results apart.
            IxmeNiaActivity.intentResult = null;
            IxmeNiaStickerActivity.original = activity.getHdBitmap();
            Intent stickerIntent = new Intent(activity, IxmeNiaStickerActivity.class);
            activity.startActivityForResult(stickerIntent, activity.REQUEST_CODE_STICKER);
            activity.toolType = IxmeNiaActivity.TOOL_STICKER;

        } else if (id == R.id.ds_photo_editor_btn_text) {
            IxmeNiaActivity.intentResult = null;
            IxmeNiaTextActivity.original = activity.getHdBitmap();
            Intent textIntent = new Intent(activity, IxmeNiaTextActivity.class);
            activity.startActivityForResult(textIntent, activity.REQUEST_CODE_TEXT);
            activity.toolType = IxmeNiaActivity.TOOL_TEXT;

        } else if (id == R.id.ds_photo_editor_btn_draw) {
            IxmeNiaActivity.intentResult = null;
            IxmeNiaDrawActivity.original = activity.getHdBitmap();
            Intent drawIntent = new Intent(activity, IxmeNiaDrawActivity.class);
            activity.startActivityForResult(drawIntent, activity.REQUEST_CODE_DRAW);
            activity.toolType = IxmeNiaActivity.TOOL_DRAW;

        } else if (id == R.id.ds_photo_editor_btn_sdk) {
            // Opens a fixed web address in whatever app handles ACTION_VIEW; neither web button
            // changes toolType.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.sample-vendor.example/"));
            activity.startActivity(browserIntent);

        } else if (id == R.id.ds_photo_editor_btn_apps) {
            // Started with startActivity, not for a result, so no request code or bitmap is
            // involved.
            Intent webViewIntent = new Intent(activity, IxmeNiaAppsActivity.class);
            activity.startActivity(webViewIntent);
        }
    }

    /**
     * The type number is the only argument the effect panel receives. replace removes whatever
     * fragment is in the bottom bar container, and addToBackStack lets Back undo that swap and
     * bring the previous fragment back.
     */
    private void showAdjustment(int type) {
        EffectFragment fragment = new EffectFragment();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        transaction.replace(R.id.ds_photo_editor_bottom_bar_fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Same transaction as showAdjustment but without arguments; showFilters and showFrame repeat
     * it with their own fragment classes.
     */
    private void showOrientation() {
        OrientationFragment fragment = new OrientationFragment();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(R.id.ds_photo_editor_bottom_bar_fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showFilters() {
        FilterFragment fragment = new FilterFragment();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(R.id.ds_photo_editor_bottom_bar_fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showFrame() {
        FrameFragment fragment = new FrameFragment();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(R.id.ds_photo_editor_bottom_bar_fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
