/*
 * The one callback through which DeviceInfoPresenter hands the screen a tag.
 */
package unnamed;

import com.xx.blelibrary.model.MyDevice;

/**
 * Screen for one tag's picture, name and alarm mode.
 */
public interface DeviceInfoView extends PresenterView {
    void showDevice(MyDevice device);
}
