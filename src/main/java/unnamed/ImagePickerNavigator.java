/*
 * Lazily created shared holder for the loader the picker's list screen draws with; setImageLoader
 * must run before openImageList, because the list screen is given whatever loader is held, null if
 * none was set. The camera screen is started without a loader.
 */
package unnamed;

import android.app.Activity;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISCameraActivity;
import com.yuyh.library.imgsel.ui.ISListActivity;

/**
 * Opens the image picker's screens and holds the loader they draw images with.
 */
public class ImagePickerNavigator {

    private static ImagePickerNavigator instance;
    private ImageLoader imageLoader;

    public static synchronized ImagePickerNavigator getInstance() {
        if (instance == null) {
            instance = new ImagePickerNavigator();
        }
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * The picked image comes back to the activity under requestCode, as a list under "result".
     */
    public void openImageList(Activity activity, ISListConfig config, int requestCode) {
        ISListActivity.startForResult(activity, config, imageLoader, requestCode);
    }

    /**
     * The photo comes back to the activity under requestCode, as a path under "result".
     */
    public void openCamera(Activity activity, ISCameraConfig config, int requestCode) {
        ISCameraActivity.startForResult(activity, config, requestCode);
    }
}
