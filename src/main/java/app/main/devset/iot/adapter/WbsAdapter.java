/*
 * RecyclerView adapter over a device list with single choice. Each row is the platform's
 * single-choice CheckedTextView, checked when its position is the selected one. A click moves the
 * selection to that row and redraws only the old and the new row. getSelectedDevice maps the
 * selected position back to the list.
 */
package app.main.devset.iot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.struct.SDBDeviceInfo;

import java.util.List;

/**
 * The devices an IoT accessory can be added to; one of them is chosen.
 */
public class WbsAdapter extends RecyclerView.Adapter<WbsAdapter.WbsHolder> {
    private final List<SDBDeviceInfo> devices;
    /**
     * NO_POSITION (-1) until the first click, so no row starts checked.
     */
    private int selected = RecyclerView.NO_POSITION;

    public WbsAdapter(List<SDBDeviceInfo> devices) {
        this.devices = devices;
    }

    /** The chosen device, null while none is chosen. */
    public SDBDeviceInfo getSelectedDevice() {
        // The bounds check also covers a list that shrank after the choice.
        return selected >= 0 && selected < devices.size() ? devices.get(selected) : null;
    }

    @NonNull
    @Override
    public WbsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new WbsHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull WbsHolder holder, int position) {
        holder.text.setText(devices.get(position).getDevName());
        holder.text.setChecked(position == selected);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public class WbsHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        WbsHolder(@NonNull View itemView) {
            super(itemView);
            // The root of the single-choice layout is a CheckedTextView, so the cast holds.
            text = (CheckedTextView) itemView;
            itemView.setOnClickListener(v -> {
                int previous = selected;
                // getAdapterPosition gives the row's place in the list at the moment of the click.
                selected = getAdapterPosition();
                // On the first click there is no previous row to uncheck.
                if (previous != RecyclerView.NO_POSITION) {
                    notifyItemChanged(previous);
                }
                notifyItemChanged(selected);
            });
        }
    }
}
