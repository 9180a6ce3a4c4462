/*
 * RecyclerView adapter over a list of found devices, which the caller fills one by one with
 * addData. Each row shows the device name, its serial (or the translated Bluetooth label for a
 * Bluetooth device) and its IP, which is blank when unknown. A click passes the row's current
 * position and its device to the listener.
 */
package app.core.device.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.sydevia.data.DevicePojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices found for adding (LAN and Bluetooth), one row each: name, and serial or "Bluetooth".
 */
public class DeviceSearchAdapter extends RecyclerView.Adapter<DeviceSearchAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, DevicePojo pojo);
    }

    private final Context context;
    private final List<DevicePojo> data = new ArrayList<>();
    private OnItemClickListener listener;

    public DeviceSearchAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The rows shown (the list itself: removing from it and then notifying changes the rows). */
    public List<DevicePojo> getData() {
        return data;
    }

    public void addData(DevicePojo pojo) {
        if (pojo != null) {
            data.add(pojo);
            // Only the new last row is announced, so rows already on screen are not rebound.
            notifyItemInserted(data.size() - 1);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_search_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DevicePojo pojo = data.get(position);
        holder.name.setText(pojo.getDeviceName());
        // A Bluetooth device shows the label instead of its id.
        holder.sn.setText(pojo.getNetWorkType() == DevicePojo.BLE_NET_TYPE ? FunSDK.TS("TR_Bluetooth") : pojo.getDeviceId());
        holder.ip.setText(pojo.ip == null ? "" : pojo.ip);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not taken from binding, because rows inserted or
            // removed since then shift it. NO_POSITION means the row is being removed, and the
            // click is ignored.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(pos, data.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps the three text views of a row, so binding does not search the layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView sn;
        final TextView ip;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.devname_tv);
            sn = itemView.findViewById(R.id.ip_sn_tv);
            ip = itemView.findViewById(R.id.ip_tv);
        }
    }
}
