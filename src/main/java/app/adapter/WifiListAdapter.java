/*
 * Shows Wi-Fi scan results in a RecyclerView: one inflated row per result, with its SSID and a
 * signal level bucket. The adapter keeps its own copy of the results, so a caller's list can
 * change without affecting the rows until setData is called. Taps reach the listener by adapter
 * position, and setEnabled can mute them without rebinding anything.
 */
package app.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks of a scan, one row each with its name and signal level; a tap is passed on
 * while the list is enabled.
 */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * Filled by copying: both the constructor and setData add the caller's items, and a null list
     * leaves it empty.
     */
    private final List<ScanResult> data = new ArrayList<>();
    private OnItemClickListener listener;
    private boolean enabled = true;

    public WifiListAdapter(List<ScanResult> list, Context context) {
        this.context = context;
        if (list != null) {
            data.addAll(list);
        }
    }

    public void setData(List<ScanResult> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ScanResult getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_wifi_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ScanResult result = data.get(position);
        holder.ssid.setText(result.SSID);
        // calculateSignalLevel maps the RSSI onto 0..4 for five levels, so the row shows a single
        // digit; a strong signal shows 4 and a very weak one 0.
        holder.level.setText(String.valueOf(WifiManager.calculateSignalLevel(result.level, 5)));
        // enabled and the holder's position are read at tap time, not at bind time. A row that has
        // moved reports its new position, taps while disabled are dropped, and NO_POSITION covers
        // a row being removed.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (enabled && listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView ssid;
        final TextView level;

        Holder(View itemView) {
            super(itemView);
            ssid = itemView.findViewById(R.id.tv_wifi_ssid);
            level = itemView.findViewById(R.id.tv_wifi_level);
        }
    }
}
