/*
 * Bitmap helpers. One scales to a fixed width while keeping the aspect ratio, one centre-crops to
 * a square and then scales, and one writes a bitmap into a folder under the external storage root.
 * Saving picks PNG or JPEG from a single pixel's alpha, registers the file with the media scanner,
 * and returns the file, or null if writing throws an IOException.
 */
package com.ixmenia.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {

    public static Bitmap scaleBitmap(Bitmap original, int scale) {
        int width = scale;
        // Multiplying before dividing keeps precision in integer math: 400 x 300 at scale 200
        // gives 200 * 300 / 400 = 150.
        int height = scale * original.getHeight() / original.getWidth();
        return Bitmap.createScaledBitmap(original, width, height, true);
    }

    public static Bitmap cropToSquare(Bitmap original, int scale) {
        Bitmap bitmap;
        int width = original.getWidth();
        int height = original.getHeight();
        if (width > height) {
            // A 400 x 300 bitmap loses 50 columns on each side and becomes 300 x 300. The square
            // is then scaled to scale x scale.
            int xOffset = (width - height) / 2;
            bitmap = Bitmap.createBitmap(original, xOffset, 0, height, height);
        } else {
            int yOffset = (height - width) / 2;
            bitmap = Bitmap.createBitmap(original, 0, yOffset, width, width);
        }
        return scaleBitmap(bitmap, scale);
    }

    public static File saveBitmap(Context context, Bitmap bitmap, String directory) {
        try {
            boolean transparent = isTransparent(bitmap);
            // The format is decided once, so the file extension, the encoder and the scanner's
            // MIME type agree.
            String extension = transparent ? ".png" : ".jpg";

            if (directory == null || directory.trim().length() == 0) {
                // A null or blank folder name falls back to a fixed folder name.
                directory = "DS_Photo_Editor";
            } else {
                directory = directory.trim();
            }

            // The millisecond timestamp gives each save its own name unless two saves happen in
            // the same millisecond.
            String filename = "photo_editor_ds_" + System.currentTimeMillis() + extension;
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            File myDir = new File(root, directory);
            // mkdir makes only the last path level. If the folder is not there, opening the stream
            // throws and the method returns null.
            myDir.mkdir();

            File file = new File(myDir, filename);
            // The stream is closed when writing fails too.
            try (OutputStream outputStream = new FileOutputStream(file)) {
                if (transparent) {
                    // PNG keeps the alpha channel and ignores the quality value. JPEG has no alpha
                    // channel.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }

                outputStream.flush();
            }

            if (transparent) {
                // Scanning makes the new file visible to other apps, with the MIME type matching
                // the chosen encoder.
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            } else {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            }

            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isTransparent(Bitmap bitmap) {
        // Only the top-left pixel is sampled: a fully transparent corner selects PNG.
        return Color.alpha(bitmap.getPixel(0, 0)) == 0;
    }
}
