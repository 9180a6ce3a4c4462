/*
 * Shows one row per IOTAlarmAudio with its name, dimmed while the event handler is off. The list
 * and handler are set from outside, and each set rebinds every row. Play and delete taps go to
 * AudioListener with the row's position at the moment of the tap.
 */
package app.iot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.bean.iot.IOTAlarmAudio;
import com.lib.sdk.bean.iot.SmartEventHandler;
import com.mobile.lite.R;

import java.util.List;

/**
 * The alarm sounds of one IoT event: each row plays or deletes its sound. Rows are dimmed while
 * the event's handler is off.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioHolder> {
    /**
     * Kept as given, not copied; later changes to this list show only after another notify.
     */
    private List<IOTAlarmAudio> audioList;
    private SmartEventHandler eventHandler;
    private AudioListener listener;

    public interface AudioListener {
        void onAudioPlay(int index);

        void onAudioDelete(int index);
    }

    public void setAudioList(List<IOTAlarmAudio> audioList) {
        this.audioList = audioList;
        notifyDataSetChanged();
    }

    public void setEventHandler(SmartEventHandler eventHandler) {
        this.eventHandler = eventHandler;
        notifyDataSetChanged();
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AudioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iot_alarm_audio, parent, false);
        return new AudioHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioHolder holder, int position) {
        IOTAlarmAudio audio = audioList.get(position);
        holder.nameText.setText(audio.getName());
        // Without a handler rows stay fully opaque; they are dimmed to half only when a handler is
        // set and off. Taps still work on dimmed rows.
        holder.itemView.setAlpha(eventHandler == null || eventHandler.isEnable() ? 1f : 0.5f);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with no list.
        return audioList == null ? 0 : audioList.size();
    }

    public class AudioHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public AudioHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_audio_name);
            ImageView play = itemView.findViewById(R.id.iv_audio_play);
            ImageView delete = itemView.findViewById(R.id.iv_audio_delete);
            play.setOnClickListener(v -> {
                // The position is read at tap time, so it follows moved rows. NO_POSITION, a row
                // no longer in the adapter, is ignored, as is a tap with no listener.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onAudioPlay(getAdapterPosition());
                }
            });
            delete.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onAudioDelete(getAdapterPosition());
                }
            });
        }
    }
}
