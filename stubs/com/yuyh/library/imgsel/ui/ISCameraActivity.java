/*
 * Stand-in for the image picker library's camera screen (the library is not served here): takes
 * a photo with the system camera, crops it as the config says and returns its path under
 * "result".
 */
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.yuyh.library.imgsel.common.Cropper;
import com.yuyh.library.imgsel.config.ISCameraConfig;

import java.io.IOException;

public class ISCameraActivity extends Activity {

    private static final int TAKE_PHOTO = 1;
    private ISCameraConfig config;

    public static void startForResult(Activity activity, ISCameraConfig config, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ISCameraActivity.class).putExtra("config", config), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ISCameraConfig) getIntent().getSerializableExtra("config");
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        }
    }

    /**
     * The camera app hands back its photo as a bitmap under "data".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && data != null) {
            // The camera is started without EXTRA_OUTPUT, so "data" holds only a small thumbnail,
            // and the saved or cropped image is thumbnail-sized, unlike the real library, which
            // has the camera write a full-size file.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            try {
                String path = config.needCrop
                        ? Cropper.crop(this, photo, config.aspectX, config.aspectY, config.outputX, config.outputY)
                        : Cropper.crop(this, photo, photo.getWidth(), photo.getHeight(), photo.getWidth(), photo.getHeight());
                setResult(RESULT_OK, new Intent().putExtra("result", path));
            } catch (IOException e) {
                Log.e("ISCameraActivity", "saving the photo failed", e);
            }
        }
        finish();
    }
}
