package unnamed;

import com.yuyh.library.imgsel.common.ImageLoader;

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
}
