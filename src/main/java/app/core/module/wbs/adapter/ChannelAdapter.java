/*
 * RecyclerView adapter for base-station channels. Each row shows the channel name, a state text
 * taken from a map keyed by channel id, and delete and pair buttons shown only while enabled.
 * Because states are keyed by channel id and not by row, they stay correct when setChannels
 * reorders the rows. Click handlers are set once per holder, read the current position and report
 * the channel id. Every setter redraws all rows.
 */
package app.core.module.wbs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.bean.ChannelInfoBean;
import com.mobile.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.devicelist.share.ChannelWakeController;

/**
 * The channels of a base station: name and state of each; a tap opens the channel, and when the
 * device allows it a row can be deleted or paired again.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> {

    public interface Listener {
        void onChannelClick(int channel);

        void onDeleteChannel(int channel);

        void onWirelessPairing(int channel);
    }

    /**
     * Used only to check whether a layout pass is running before notifying.
     */
    private final RecyclerView recyclerView;
    private final List<ChannelInfoBean> channels = new ArrayList<>();
    /**
     * Maps channel id to state. Entries are never removed, so a channel keeps its state across
     * setChannels calls.
     */
    private final Map<Integer, Integer> states = new HashMap<>();
    private Listener listener;
    private boolean deleteEnabled;
    private boolean pairEnabled;

    public ChannelAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDeleteEnabled(boolean enabled) {
        deleteEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setPairEnabled(boolean enabled) {
        pairEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setChannels(List<ChannelInfoBean> list) {
        channels.clear();
        if (list != null) {
            channels.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** A ChannelWakeController state (online, offline, asleep) for the channel. */
    public void setChannelState(int channel, int state) {
        states.put(channel, state);
        // RecyclerView throws IllegalStateException when notified during layout. In that case the
        // state is only stored and appears on the next bind.
        if (!recyclerView.isComputingLayout()) {
            notifyDataSetChanged();
        }
    }

    private static String stateText(Integer state) {
        // A missing or unknown state shows empty text.
        if (state == null || state == ChannelWakeController.STATE_UNKNOWN) {
            return "";
        }
        switch (state) {
            case ChannelWakeController.STATE_ONLINE:
                return FunSDK.TS("Online");
            case ChannelWakeController.STATE_SLEEP:
                return FunSDK.TS("TR_Sleep");
            // Any other value, offline included, shows the offline text.
            default:
                return FunSDK.TS("Offline");
        }
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wbs_channel, parent, false);
        return new ChannelHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        ChannelInfoBean info = channels.get(position);
        holder.nameText.setText(info.getChannelName());
        // Looked up by channel id; for example, a channel with id 3 bound in row 0 shows
        // states.get(3).
        holder.stateText.setText(stateText(states.get(info.getChnId())));
        holder.deleteView.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
        holder.pairView.setVisibility(pairEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Inner and not static, so the handlers can reach the adapter's listener and channels.
     */
    public class ChannelHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView stateText;
        public TextView deleteView;
        public TextView pairView;

        public ChannelHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_chn_name);
            stateText = itemView.findViewById(R.id.tv_chn_state);
            deleteView = itemView.findViewById(R.id.tv_chn_delete);
            pairView = itemView.findViewById(R.id.tv_chn_pair);
            deleteView.setText(FunSDK.TS("Delete"));
            pairView.setText(FunSDK.TS("TR_Wireless_Pairing"));
            // Handlers read channels at the holder's position at tap time, so recycled rows report
            // their current channel.
            itemView.setOnClickListener(v -> {
                // NO_POSITION occurs while the row is being removed, and the tap is then ignored.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onChannelClick(channels.get(getAdapterPosition()).getChnId());
                }
            });
            deleteView.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onDeleteChannel(channels.get(getAdapterPosition()).getChnId());
                }
            });
            pairView.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onWirelessPairing(channels.get(getAdapterPosition()).getChnId());
                }
            });
        }
    }
}
