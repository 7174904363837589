/*
 * Process-wide theme settings held in static fields: two background colors, a fixed gray, drawable
 * resource ids for the editor's buttons, and an optional custom sticker array. Each field starts
 * at a built-in default. Every setter is private, so loadFromBundle is the only way to change the
 * values, and the public getters return whatever was last loaded. Because the state is static, one
 * load affects every later reader in the process.
 */
package com.ixmenia.sdk.utils;

import static com.ixmenia.sdk.utils.IxmeNiaConstants.*;

import android.os.Bundle;

import com.ixmenia.sdk.R;

public class ThemeConfig {

    /**
     * The colors are ARGB ints with alpha 0xff, so they are fully opaque.
     */
    private static int toolBarBackgroundColor = 0xff273239;
    private static int mainBackgroundColor = 0xff000000;
    /**
     * The gray has no key and no setter, so it always keeps this value.
     */
    private static int grayColor = 0xff888888;

    /**
     * Defaults for the tool buttons. loadFromBundle passes the same ids as fallbacks.
     */
    private static int filterDrawable = R.drawable.ds_btn_filter;
    private static int frameDrawable = R.drawable.ds_btn_frame;
    private static int roundDrawable = R.drawable.ds_btn_round;
    private static int exposureDrawable = R.drawable.ds_btn_exposure;
    private static int contrastDrawable = R.drawable.ds_btn_contrast;
    private static int vignetteDrawable = R.drawable.ds_btn_vignette;
    private static int cropDrawable = R.drawable.ds_btn_crop;
    private static int orientationDrawable = R.drawable.ds_btn_orientation;
    private static int saturationDrawable = R.drawable.ds_btn_saturation;
    private static int sharpnessDrawable = R.drawable.ds_btn_sharpness;
    private static int warmthDrawable = R.drawable.ds_btn_warmth;
    private static int pixelateDrawable = R.drawable.ds_btn_pixelate;
    private static int drawDrawable = R.drawable.ds_btn_draw;
    private static int stickerDrawable = R.drawable.ds_btn_sticker;
    private static int textDrawable = R.drawable.ds_btn_text;

    /**
     * Defaults for the orientation actions and the top bar buttons.
     */
    private static int orientationLeftDrawable = R.drawable.ds_orientation_rotate_left;
    private static int orientationRightDrawable = R.drawable.ds_orientation_rotate_right;
    private static int orientationHorizontalDrawable = R.drawable.ds_orientation_flip_horizontal;
    private static int orientationVerticalDrawable = R.drawable.ds_orientation_flip_vertical;

    private static int applyButtonDrawable = R.drawable.ds_top_bar_apply;
    private static int cancelButtonDrawable = R.drawable.ds_top_bar_cancel;

    /**
     * Null until a bundle holding DS_CUSTOM_STICKERS is loaded.
     */
    private static int[] customStickers;

    /**
     * The bundle must not be null. Colors and custom stickers change only when their key is
     * present, so a later load without those keys keeps the earlier values. Every drawable is set
     * on each load and falls back to its built-in default, so a later load without a drawable key
     * resets that drawable.
     */
    public static void loadFromBundle(Bundle bundleExtras) {
        if (bundleExtras.containsKey(DS_TOOL_BAR_BACKGROUND_COLOR)) {
            // The key is known to exist here, so the fallback matters only when it holds another
            // type. In that case getInt returns the current color and nothing changes.
            setToolBarBackgroundColor(bundleExtras.getInt(DS_TOOL_BAR_BACKGROUND_COLOR, toolBarBackgroundColor));
        }

        if (bundleExtras.containsKey(DS_MAIN_BACKGROUND_COLOR)) {
            setMainBackgroundColor(bundleExtras.getInt(DS_MAIN_BACKGROUND_COLOR, mainBackgroundColor));
        }

        // Drawables are read without a key check, so a missing key restores the default id rather
        // than keeping an earlier override.
        setFilterDrawable(bundleExtras.getInt(DS_TOOL_FILTER_DRAWABLE, R.drawable.ds_btn_filter));
        setFrameDrawable(bundleExtras.getInt(DS_TOOL_FRAME_DRAWABLE, R.drawable.ds_btn_frame));
        setRoundDrawable(bundleExtras.getInt(DS_TOOL_ROUND_DRAWABLE, R.drawable.ds_btn_round));
        setExposureDrawable(bundleExtras.getInt(DS_TOOL_EXPOSURE_DRAWABLE, R.drawable.ds_btn_exposure));
        setContrastDrawable(bundleExtras.getInt(DS_TOOL_CONTRAST_DRAWABLE, R.drawable.ds_btn_contrast));
        setVignetteDrawable(bundleExtras.getInt(DS_TOOL_VIGNETTE_DRAWABLE, R.drawable.ds_btn_vignette));
        setCropDrawable(bundleExtras.getInt(DS_TOOL_CROP_DRAWABLE, R.drawable.ds_btn_crop));
        setOrientationDrawable(bundleExtras.getInt(DS_TOOL_ORIENTATION_DRAWABLE, R.drawable.ds_btn_orientation));
        setSaturationDrawable(bundleExtras.getInt(DS_TOOL_SATURATION_DRAWABLE, R.drawable.ds_btn_saturation));
        setSharpnessDrawable(bundleExtras.getInt(DS_TOOL_SHARPNESS_DRAWABLE, R.drawable.ds_btn_sharpness));
        setWarmthDrawable(bundleExtras.getInt(DS_TOOL_WARMTH_DRAWABLE, R.drawable.ds_btn_warmth));
        setPixelateDrawable(bundleExtras.getInt(DS_TOOL_PIXELATE_DRAWABLE, R.drawable.ds_btn_pixelate));
        setDrawDrawable(bundleExtras.getInt(DS_TOOL_DRAW_DRAWABLE, R.drawable.ds_btn_draw));
        setStickerDrawable(bundleExtras.getInt(DS_TOOL_STICKER_DRAWABLE, R.drawable.ds_btn_sticker));
        setTextDrawable(bundleExtras.getInt(DS_TOOL_TEXT_DRAWABLE, R.drawable.ds_btn_text));

        setOrientationLeftDrawable(bundleExtras.getInt(DS_ORIENTATION_LEFT_DRAWABLE, R.drawable.ds_orientation_rotate_left));
        setOrientationRightDrawable(bundleExtras.getInt(DS_ORIENTATION_RIGHT_DRAWABLE, R.drawable.ds_orientation_rotate_right));
        setOrientationHorizontalDrawable(bundleExtras.getInt(DS_ORIENTATION_HORIZONTAL_DRAWABLE, R.drawable.ds_orientation_flip_horizontal));
        setOrientationVerticalDrawable(bundleExtras.getInt(DS_ORIENTATION_VERTICAL_DRAWABLE, R.drawable.ds_orientation_flip_vertical));

        // The top bar buttons follow the same reset-to-default rule as the tool drawables.
        setApplyButtonDrawable(bundleExtras.getInt(DS_TOP_BUTTON_APPLY_DRAWABLE, R.drawable.ds_top_bar_apply));
        setCancelButtonDrawable(bundleExtras.getInt(DS_TOP_BUTTON_CANCEL_DRAWABLE, R.drawable.ds_top_bar_cancel));

        if (bundleExtras.containsKey(DS_CUSTOM_STICKERS)) {
            // A present key whose value is not an int array yields null, which clears any earlier
            // stickers.
            setCustomStickers(bundleExtras.getIntArray(DS_CUSTOM_STICKERS));
        }
    }

    /**
     * The getters return the current static values, which are the defaults above until a load
     * changes them.
     */
    public static int getToolBarBackgroundColor() {
        return toolBarBackgroundColor;
    }

    /**
     * The private setters leave loadFromBundle as the only writer of each field.
     */
    private static void setToolBarBackgroundColor(int backgroundColor) {
        ThemeConfig.toolBarBackgroundColor = backgroundColor;
    }

    public static int getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    private static void setMainBackgroundColor(int mainBackgroundColor) {
        ThemeConfig.mainBackgroundColor = mainBackgroundColor;
    }

    public static int getGrayColor() {
        return grayColor;
    }

    public static int getFilterDrawable() {
        return filterDrawable;
    }

    public static int getFrameDrawable() {
        return frameDrawable;
    }

    public static int getRoundDrawable() {
        return roundDrawable;
    }

    public static int getExposureDrawable() {
        return exposureDrawable;
    }

    public static int getContrastDrawable() {
        return contrastDrawable;
    }

    public static int getVignetteDrawable() {
        return vignetteDrawable;
    }

    public static int getCropDrawable() {
        return cropDrawable;
    }

    public static int getOrientationDrawable() {
        return orientationDrawable;
    }

    public static int getSaturationDrawable() {
        return saturationDrawable;
    }

    public static int getSharpnessDrawable() {
        return sharpnessDrawable;
    }

    public static int getWarmthDrawable() {
        return warmthDrawable;
    }

    public static int getPixelateDrawable() {
        return pixelateDrawable;
    }

    public static int getDrawDrawable() {
        return drawDrawable;
    }

    public static int getStickerDrawable() {
        return stickerDrawable;
    }

    public static int getTextDrawable() {
        return textDrawable;
    }

    public static int getOrientationLeftDrawable() {
        return orientationLeftDrawable;
    }

    public static int getOrientationRightDrawable() {
        return orientationRightDrawable;
    }

    public static int getOrientationHorizontalDrawable() {
        return orientationHorizontalDrawable;
    }

    public static int getOrientationVerticalDrawable() {
        return orientationVerticalDrawable;
    }

    public static int getApplyButtonDrawable() {
        return applyButtonDrawable;
    }

    public static int getCancelButtonDrawable() {
        return cancelButtonDrawable;
    }

    /**
     * One private setter for each drawable field, each storing the id as given.
     */
    private static void setFilterDrawable(int filterDrawable) {
        ThemeConfig.filterDrawable = filterDrawable;
    }

    private static void setFrameDrawable(int frameDrawable) {
        ThemeConfig.frameDrawable = frameDrawable;
    }

    private static void setRoundDrawable(int roundDrawable) {
        ThemeConfig.roundDrawable = roundDrawable;
    }

    private static void setExposureDrawable(int exposureDrawable) {
        ThemeConfig.exposureDrawable = exposureDrawable;
    }

    private static void setContrastDrawable(int contrastDrawable) {
        ThemeConfig.contrastDrawable = contrastDrawable;
    }

    private static void setVignetteDrawable(int vignetteDrawable) {
        ThemeConfig.vignetteDrawable = vignetteDrawable;
    }

    private static void setCropDrawable(int cropDrawable) {
        ThemeConfig.cropDrawable = cropDrawable;
    }

    private static void setOrientationDrawable(int orientationDrawable) {
        ThemeConfig.orientationDrawable = orientationDrawable;
    }

    private static void setSaturationDrawable(int saturationDrawable) {
        ThemeConfig.saturationDrawable = saturationDrawable;
    }

    private static void setSharpnessDrawable(int sharpnessDrawable) {
        ThemeConfig.sharpnessDrawable = sharpnessDrawable;
    }

    private static void setWarmthDrawable(int warmthDrawable) {
        ThemeConfig.warmthDrawable = warmthDrawable;
    }

    private static void setPixelateDrawable(int pixelateDrawable) {
        ThemeConfig.pixelateDrawable = pixelateDrawable;
    }

    private static void setDrawDrawable(int drawDrawable) {
        ThemeConfig.drawDrawable = drawDrawable;
    }

    private static void setStickerDrawable(int stickerDrawable) {
        ThemeConfig.stickerDrawable = stickerDrawable;
    }

    private static void setTextDrawable(int textDrawable) {
        ThemeConfig.textDrawable = textDrawable;
    }

    private static void setOrientationLeftDrawable(int orientationLeftDrawable) {
        ThemeConfig.orientationLeftDrawable = orientationLeftDrawable;
    }

    private static void setOrientationRightDrawable(int orientationRightDrawable) {
        ThemeConfig.orientationRightDrawable = orientationRightDrawable;
    }

    private static void setOrientationHorizontalDrawable(int orientationHorizontalDrawable) {
        ThemeConfig.orientationHorizontalDrawable = orientationHorizontalDrawable;
    }

    private static void setOrientationVerticalDrawable(int orientationVerticalDrawable) {
        ThemeConfig.orientationVerticalDrawable = orientationVerticalDrawable;
    }

    private static void setApplyButtonDrawable(int applyButtonDrawable) {
        ThemeConfig.applyButtonDrawable = applyButtonDrawable;
    }

    private static void setCancelButtonDrawable(int cancelButtonDrawable) {
        ThemeConfig.cancelButtonDrawable = cancelButtonDrawable;
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller's edits are seen by every
     * later reader. Returns null when no stickers were loaded.
     */
    public static int[] getCustomStickers() {
        return customStickers;
    }

    /**
     * Keeps the reference the bundle returned.
     */
    private static void setCustomStickers(int[] customStickers) {
        ThemeConfig.customStickers = customStickers;
    }
}
