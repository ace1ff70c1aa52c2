/*
 * Looks a tag up by MAC in DeviceRepository and passes the result, unchanged, to showDevice.
 */
package unnamed;

/**
 * Reads the tag the screen edits from the store.
 */
public class DeviceInfoPresenter extends BasePresenterHolder<DeviceInfoView> {

    public void loadDevice(String mac) {
        getView().showDevice(DeviceRepository.getDevice(mac));
    }
}
