/*
 * Stand-in for the image picker library's loader interface (the library is not served here):
 * the app hands one in, and the picker's screens draw their thumbnails through it.
 */
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}
