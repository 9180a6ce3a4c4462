/*
 * Shows one fixed page of a shared preset list in a RecyclerView. The page number picks a window
 * of up to four items, and clicks become listener calls that carry whole-list indexes. Selection
 * is kept per adapter, so each page tracks only its own selected item. The list is stored by
 * reference, so after it changes the owner calls refresh.
 */
package app.core.devset.preset.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.bean.preset.PresetBean;
import com.mobile.lite.R;

import java.util.List;

/**
 * One page (four presets) of the preset list of PresetActivity. Indexes given to the listener
 * are positions in the whole list, so page 1 starts at index 4.
 */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ViewHolder> {
    public static final int PAGE_SIZE = 4;

    public interface OnPresetItemListener {
        void onItemSelected(int pageIndex, int index);

        void onItemClick(int pageIndex, int index);

        boolean onItemLongClick(int pageIndex, int index);

        void onPageSelected(int pageIndex);
    }

    /**
     * Whole list, shared with the caller; this adapter reads only the slice that belongs to its
     * page.
     */
    private final List<PresetBean> presets;
    private final int page;
    private OnPresetItemListener listener;
    /**
     * Whole-list index of the tapped preset; -1 means nothing on this page has been selected.
     */
    private int selectedIndex = -1;

    public PresetAdapter(List<PresetBean> presets, int page) {
        this.presets = presets;
        this.page = page;
    }

    public void setOnItemListener(OnPresetItemListener listener) {
        this.listener = listener;
    }

    /** Redraws the page after the preset list changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preset, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Maps the row to the whole list, e.g. page 2, row 1 gives index 9.
        final int index = page * PAGE_SIZE + position;
        PresetBean preset = presets.get(index);
        holder.nameText.setText(presetName(preset));
        holder.itemView.setSelected(index == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws the whole page so the previously selected row loses its highlight.
                selectedIndex = index;
                notifyDataSetChanged();
                if (listener != null) {
                    // On a tap the listener hears, in this order, the page, the selected index and
                    // then the click.
                    listener.onPageSelected(page);
                    listener.onItemSelected(page, index);
                    listener.onItemClick(page, index);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long press is reported as unhandled.
                return listener != null && listener.onItemLongClick(page, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the presets left from this page's start. For example, 10 presets give 4, 4 and 2
        // rows on pages 0 to 2, and a page past the end gets 0 rather than a negative count.
        int left = presets.size() - page * PAGE_SIZE;
        return Math.max(0, Math.min(PAGE_SIZE, left));
    }

    /** The preset's name, or "preset" and its number when it has none. */
    public static String presetName(PresetBean preset) {
        // A null or empty name falls back to FunSDK.TS("preset") with the id appended, e.g. id 3
        // appends "3".
        if (preset.name != null && !preset.name.isEmpty()) {
            return preset.name;
        }
        return FunSDK.TS("preset") + preset.presetId;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_preset_name);
        }
    }
}
