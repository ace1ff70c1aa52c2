/*
 * Shows a list of MyDevice rows in a RecyclerView, each with a name, an icon, a connection label
 * and a lost time, and hands taps on a row's map or connect area to an OnDeviceClickListener.
 * onCreateViewHolder inflates one row and wraps it in a DeviceViewHolder. onBindViewHolder looks
 * up the device at that position and calls bind, which reads the live connection state from
 * BaseService. setDevices swaps in a whole new list, while refreshItem rebinds a single row.
 */
package unnamed;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.ifind.R;
import com.xx.blelibrary.BaseService;
import com.xx.blelibrary.model.MyDevice;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 功能：设备列表adapter
 */

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as passed, without a copy; null is allowed and counts as an empty list in
     * getItemCount.
     */
    private List<MyDevice> devices;
    /**
     * Used in bind for image loading, BaseService lookups and one string resource.
     */
    private final Context context;

    // 点击回调
    private final OnDeviceClickListener listener;

    // 点击事件接口
    public interface OnDeviceClickListener {
        /**
         * Receives the device bound to the row at the moment its map area was tapped.
         */
        void onMapClick(MyDevice device);
        void onConnectClick(MyDevice device);
    }

    public DeviceAdapter(List<MyDevice> devices, Context context, OnDeviceClickListener listener) {
        this.devices = devices;
        this.context = context;
        this.listener = listener;
    }

    // 设置数据
    public void setDevices(List<MyDevice> devices) {
        // Replaces the list and redraws every row, since no per-item difference is computed.
        this.devices = devices;
        notifyDataSetChanged();
    }

    // 刷新指定位置
    public void refreshItem(int position) {
        // Rebinds one row, which re-reads that device's connection state from BaseService;
        // position must be below getItemCount.
        notifyItemChanged(position);
    }

    /**
     * Looks up the row's views once at creation, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        CircleImageView iconView;
        private final TextView connectStateView;
        RelativeLayout mapLayout;
        TextView lostTimeView;
        LinearLayout connectLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            iconView = (CircleImageView) itemView.findViewById(R.id.iv_device);
            connectStateView = (TextView) itemView.findViewById(R.id.tv_connect_state);
            mapLayout = (RelativeLayout) itemView.findViewById(R.id.rl_map);
            lostTimeView = (TextView) itemView.findViewById(R.id.tv_losttime);
            connectLayout = (LinearLayout) itemView.findViewById(R.id.ll_connect);
        }

        // 绑定设备数据，点击事件委托给外部
        public void bind(final MyDevice device) {
            // 设置基础数据
            titleView.setText(device.getName());
            ImageLoaderUtil.getInstance().displayImage(context, device.getUrl(), iconView);

            // 设置连接状态
            if (BaseService.obtain(context)!=null){
                // Any state other than STATE_DISCONNECTED counts as connected here: a device
                // reporting STATE_CONNECTING takes the else branch and gets the connected text and
                // blue icon.
                if (BaseService.obtain(context).getConnectionState(device.getAddress())==BluetoothProfile.STATE_DISCONNECTED) {
                    connectStateView.setText(AppContextUtil.getStringRes(R.string.disconnect));
                    connectStateView.setTextColor(AppContextUtil.getColorRes(R.color.black_999));
                    ViewUtil.setDrawable(connectStateView, R.drawable.icon_disconnect);
                    // The string "0", which DeviceRepository gives new devices, hides the lost
                    // time, and getLost_time() must not be null here. Every branch sets the
                    // visibility because a recycled row may still show the previous device's
                    // state.
                    if (device.getLost_time().equals("0")) {
                        lostTimeView.setVisibility(View.GONE);
                    } else {
                        lostTimeView.setVisibility(View.VISIBLE);
                        lostTimeView.setText(device.getLost_time());
                    }
                } else {
                    connectStateView.setText(context.getString(R.string.connect));
                    lostTimeView.setVisibility(View.GONE);
                    connectStateView.setTextColor(AppContextUtil.getColorRes(R.color.base_blue));
                    ViewUtil.setDrawable(connectStateView, R.drawable.icon_connected);
                }
            }else {
                // With no BaseService instance there is no state to ask, so the row is drawn
                // exactly like a disconnected device, lost-time rule included.
                connectStateView.setText(AppContextUtil.getStringRes(R.string.disconnect));
                connectStateView.setTextColor(AppContextUtil.getColorRes(R.color.black_999));
                ViewUtil.setDrawable(connectStateView, R.drawable.icon_disconnect);
                if (device.getLost_time().equals("0")) {
                    lostTimeView.setVisibility(View.GONE);
                } else {
                    lostTimeView.setVisibility(View.VISIBLE);
                    lostTimeView.setText(device.getLost_time());
                }
            }

            // 点击事件委托给 listener
            mapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; when it is null, taps on the map area do nothing.
                    if (listener != null) {
                        listener.onMapClick(device);  // 通知外部处理
                    }
                }
            });

            // Both click listeners are replaced on every bind and capture the device just bound,
            // so a recycled row never reports the device it showed before.
            connectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConnectClick(device);  // 通知外部处理
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is attempted before data is supplied.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DeviceViewHolder instances.
        bindViewHolder((DeviceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceViewHolder(parent, viewType);
    }

    public DeviceViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout parameters are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_main, parent, false);
        return new DeviceViewHolder(view);
    }

    public void bindViewHolder(DeviceViewHolder holder, final int position) {
        // The position comes from RecyclerView and is below getItemCount, so the list is non-null
        // here.
        final MyDevice device = devices.get(position);

        holder.bind(device);
    }

}
