/*
 * Links DeviceRepository to a DeviceListView. Each method starts a repository call and forwards
 * whichever callback fires to the matching show method on the view. Scan results arrive about 300
 * ms later through a posted Handler message, and no result arrives when the stored history is
 * empty.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.xx.blelibrary.model.MyDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表 Presenter：调用 Repository 并把结果交给 View
 */
public class DeviceListPresenter extends BasePresenterHolder<DeviceListView> {

    private DeviceRepository repository = new DeviceRepository();

    public void loadHistory(Context context){
        repository.loadHistoryDevices(context, new DeviceRepository.HistoryCallback() {
            @Override
            public void onHistoryLoaded(List<MyDevice> devices) {
                // getView() is called when the result arrives, not when the request starts, so the
                // view attached at that time is the one that receives it.
                getView().showHistory(devices);
            }
            @Override
            public void onNoHistory() {
                getView().showEmptyState();
            }
        });
    }

    public void handleScanResult(Context context,ArrayList<BluetoothDevice> devices) {
        repository.handleScanResult(context, devices, new DeviceRepository.ScanCallback() {
            @Override
            public void onDevicesFound(List<MyDevice> devices, boolean isNewDevice) {
                getView().showScanResult(devices, isNewDevice);
            }
            @Override
            public void onNewDeviceFound(List<MyDevice> devices, boolean isNewDevice, MyDevice newDevice) {
                getView().showNewDevice(devices, isNewDevice, newDevice);
            }
        });
    }

}
