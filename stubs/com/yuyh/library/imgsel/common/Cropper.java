/*
 * Part of the stand-in for the image picker library (the library is not served here): the crop
 * both picker screens apply.
 */
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Cropper {

    /**
     * Takes the largest centred part of the image with the aspect ratio aspectX:aspectY, scales
     * it to outputX x outputY and writes it as a new JPEG in the app's cache; returns its path.
     */
    public static String crop(Context context, Bitmap image, int aspectX, int aspectY, int outputX, int outputY)
            throws IOException {
        int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
        int height = width * aspectY / aspectX;
        Bitmap part = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        Bitmap scaled = Bitmap.createScaledBitmap(part, outputX, outputY, true);
        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
