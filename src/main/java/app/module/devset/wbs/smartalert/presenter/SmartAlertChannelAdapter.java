/*
 * Lists a base station's channels by name in a RecyclerView and reports the channel id of a tapped
 * row to a listener. Each row is built from the platform's one-line list item, and the click
 * handler set in the holder looks up the row's current adapter position, so the id comes from the
 * list as it stands at tap time.
 */
package app.module.devset.wbs.smartalert.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.bean.ChannelInfoBean;

import java.util.List;

/**
 * The channels of a base station on its smart-alert page; a tap opens that channel's smart alert.
 */
public class SmartAlertChannelAdapter extends RecyclerView.Adapter<SmartAlertChannelAdapter.Holder> {

    /**
     * Receives the channel's own id from getChnId, not its row position.
     */
    public interface OnChannelClickListener {
        void onChannelClick(int chnId);
    }

    /**
     * The list given to the constructor is used directly, with no copy, so both the row count and
     * tap lookups follow later changes to it.
     */
    private final List<ChannelInfoBean> channels;
    private final OnChannelClickListener listener;

    public SmartAlertChannelAdapter(List<ChannelInfoBean> channels, OnChannelClickListener listener) {
        this.channels = channels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform's simple_list_item_1 layout has a TextView as its root, which is why Holder
        // can cast the whole item view.
        View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(channels.get(position).getChannelName());
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Not static, so a click can reach the adapter's channels and listener.
     */
    public class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView;
            itemView.setOnClickListener(v -> {
                // A holder being removed or rebound has no position; a tap then is dropped rather
                // than indexing the list with -1.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onChannelClick(channels.get(getAdapterPosition()).getChnId());
                }
            });
        }
    }
}
