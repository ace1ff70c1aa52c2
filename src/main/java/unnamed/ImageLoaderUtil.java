/*
 * Chooses between the bundled logo and a Glide load: a null url or "icon" shows the logo at once,
 * anything else is loaded with the logo shown while loading and when the load fails.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmera.smalllovely2.R;

/**
 * Shows a tag's picture.
 */
public class ImageLoaderUtil {

    private static final int DEFAULT_PICTURE = R.mipmap.logo;
    private static ImageLoaderUtil instance;

    public static synchronized ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    /**
     * "icon", what a new tag is stored with, and a picture that can't be loaded show the default
     * tag picture.
     */
    public void displayImage(Context context, String url, ImageView imageView) {
        if (url == null || "icon".equals(url)) {
            imageView.setImageResource(DEFAULT_PICTURE);
        } else {
            // Placeholder and error use the same logo, so a failed load looks the same as the
            // default picture.
            Glide.with(context).load(url).placeholder(DEFAULT_PICTURE).error(DEFAULT_PICTURE).into(imageView);
        }
    }
}
