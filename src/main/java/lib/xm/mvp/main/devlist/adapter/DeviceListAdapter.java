/*
 * Binds each SDBDeviceInfo in data to the platform's two-line row: the device name on the first
 * line, and the serial number with a translated Online or Offline text on the second. Taps on a
 * row go to the view. The adapter keeps the list it is given by reference, so a list refilled in
 * place elsewhere shows its new contents once notifyDataSetChanged runs.
 */
package lib.xm.mvp.main.devlist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import lib.xm.mvp.main.devlist.view.IDeviceListView;

/** Rows of the SDK sample's device list: name, serial number and state; a tap opens the device. */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.Holder> {

    public final IDeviceListView view;
    /**
     * Empty until setData is called; after that it is the caller's own list, not a copy.
     */
    public List<SDBDeviceInfo> data = new ArrayList<>();

    public DeviceListAdapter(IDeviceListView view) {
        this.view = view;
    }

    /** Shows this list; later changes to it show after notifyDataSetChanged. */
    public void setData(List<SDBDeviceInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SDBDeviceInfo info = data.get(position);
        String sn = info.getSN();
        holder.name.setText(info.getDevName());
        holder.detail.setText(sn + "  " + FunSDK.TS(info.isOnline ? "Online" : "Offline"));
        // sn is captured at bind time, so a tap reports the device the row showed when it was last
        // bound, always with click type 0.
        holder.itemView.setOnClickListener(v -> view.onItemClick(v, sn, 0));
    }

    @Override
    public int getItemCount() {
        // A null list passed to setData shows as no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView detail;

        public Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            detail = itemView.findViewById(android.R.id.text2);
        }
    }
}
