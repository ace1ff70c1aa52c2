/*
 * Screen contract that DeviceListPresenter drives: stored history, an empty state, scan results,
 * or scan results with a newly saved device.
 */
package unnamed;

import com.xx.blelibrary.model.MyDevice;

import java.util.List;

public interface DeviceListView extends PresenterView {
    void showHistory(List<MyDevice> devices);
    void showScanResult(List<MyDevice> devices, boolean isNewDevice);
    void showNewDevice(List<MyDevice> devices, boolean isNewDevice, MyDevice newDevice);
    void showEmptyState();
}
