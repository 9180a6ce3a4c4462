/*
 * RecyclerView adapter that shows one centred number per entry of a boolean array, with a speaker
 * icon on the right when the entry is true. The array is held by reference, so after the caller
 * changes flags in it, applyChannelAudio must be called to redraw.
 */
package app.core.monitor.channel.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.lite.R;

/**
 * The pages of a multi-channel live view (four channels a page), one item per page: its number,
 * marked with a speaker when the sound of that page is on.
 */
public class ChannelAudioAdapter extends RecyclerView.Adapter<ChannelAudioAdapter.Holder> {
    private boolean[] audioOn;

    public ChannelAudioAdapter(boolean[] audioOn) {
        // Null becomes an empty array, so getItemCount and onBindViewHolder never see null.
        this.audioOn = audioOn != null ? audioOn : new boolean[0];
    }

    /** The sound flags of the pages changed (same array or a new one). */
    public void applyChannelAudio(boolean[] audioOn) {
        this.audioOn = audioOn != null ? audioOn : new boolean[0];
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        // Side padding of 8 density-independent pixels, converted to pixels with the screen
        // density.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Numbering starts at 1: position 0 shows "1".
        holder.text.setText(String.valueOf(position + 1));
        // A drawable id of 0 clears the icon, so a recycled view does not keep a speaker from an
        // earlier row.
        holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, audioOn[position] ? R.drawable.icon_voice_on : 0, 0);
    }

    @Override
    public int getItemCount() {
        return audioOn.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
