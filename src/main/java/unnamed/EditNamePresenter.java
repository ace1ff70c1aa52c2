/*
 * Reads the tag by MAC, sets the name, saves it and then tells the view; a MAC not in the store
 * changes nothing and the view hears nothing.
 */
package unnamed;

import com.xx.blelibrary.model.MyDevice;

/**
 * Stores a tag's new name, then tells the screen.
 */
public class EditNamePresenter extends BasePresenterHolder<EditNameView> {

    public void updateName(String mac, String name) {
        MyDevice device = DeviceStore.getDevice(mac);
        if (device != null) {
            device.setName(name);
            DeviceStore.saveDevice(device);
            getView().onNameUpdated(name);
        }
    }
}
