/*
 * Adapter that shares deviceInfos, activity and highlightPosition with BaseDeviceAdapter and draws
 * each row from the device, an optional wake-state provider and a drag flag. setDragMode switches
 * the DragListView and redraws. removeItem and insertItem change the shared list in place and
 * redraw, so a row is moved by removing it and inserting it at its new index.
 */
package app.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.sydevia.widget.DragListView;

import java.util.List;

import app.adapter.BaseDeviceAdapter;
import app.adapter.DeviceListAdapter;

/**
 * The device list in reorder mode: one row per device with its name, online state and a drag
 * handle; rows are moved with removeItem / insertItem.
 */
public class DragDeviceAdapter extends BaseDeviceAdapter {

    /** Wake states of the WakeStateProvider that the row tells apart. */
    private static final int WAKING = 10000;
    private static final int SLEEPING = 10003;

    private final DragListView dragListView;
    private DeviceListAdapter.WakeStateProvider wakeStateProvider;
    /**
     * Read by getView for every row; setDragMode keeps it in step with the list's own drag switch.
     */
    private boolean dragMode;

    public DragDeviceAdapter(Activity activity, DragListView listView, List<SDBDeviceInfo> devices) {
        this.activity = activity;
        this.dragListView = listView;
        this.deviceInfos = devices;
    }

    public void setWakeStateProvider(DeviceListAdapter.WakeStateProvider provider) {
        this.wakeStateProvider = provider;
    }

    /** Shows the drag handles (reordering) or hides them. */
    public void setDragMode(boolean enable) {
        dragMode = enable;
        dragListView.setDragEnabled(enable);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Positions outside the list, or a missing list, are ignored.
        if (deviceInfos != null && position >= 0 && position < deviceInfos.size()) {
            deviceInfos.remove(position);
            notifyDataSetChanged();
        }
    }

    public void insertItem(int position, SDBDeviceInfo item) {
        if (deviceInfos != null && item != null) {
            // The index is clamped into 0..size: with 3 devices, position 7 appends at index 3 and
            // position -2 inserts at 0.
            deviceInfos.add(Math.max(0, Math.min(position, deviceInfos.size())), item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return deviceInfos == null ? 0 : deviceInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceInfos == null || position < 0 || position >= deviceInfos.size() ? null : deviceInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a device's id changes when rows are moved.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_drag_device, parent, false);
        }
        // Unlike getItem, this assumes a list exists and the position is valid.
        SDBDeviceInfo info = deviceInfos.get(position);
        TextView name = view.findViewById(R.id.tv_drag_dev_name);
        TextView state = view.findViewById(R.id.tv_drag_dev_state);
        name.setText(info.getDevName());
        // -1 matches neither wake state, so without a provider an online device reads Online.
        int wake = wakeStateProvider == null ? -1 : wakeStateProvider.getWakeState(info.getSN());
        // Offline is checked first, so an offline device reads Offline whatever its wake state; an
        // online one with 10003 reads Sleep.
        state.setText(FunSDK.TS(!info.isOnline ? "TR_Offline" : wake == SLEEPING ? "TR_Sleep"
                : wake == WAKING ? "TR_Waking_Up" : "TR_Online"));
        view.findViewById(R.id.show_drag_view).setVisibility(dragMode ? View.VISIBLE : View.GONE);
        // A negative highlightPosition means no row is highlighted.
        if (highlightPosition >= 0 && position == highlightPosition) {
            highlight(view);
        }
        return view;
    }
}
