/*
 * Shows one page of a shared preset list as grid cells, with an add cell in normal mode and step
 * badges in tour mode. The tour is held as a map from whole-list index to step. setTourState fills
 * the map from slot ids, while addTourPreset and removeTourPreset change one entry at a time.
 * onBindViewHolder reads the map to draw badges and to decide dimming. Taps reach the listener as
 * whole-list indexes, first as a selection and then as a tour or preset click. The tour-full and
 * touring flags change only the drawing, not what a tap sends.
 */
package app.core.devset.preset.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.bean.preset.PresetBean;
import com.mobile.lite.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page (four cells) of the preset grid of PresetFragment. Outside tour mode the page after
 * the last preset ends with an "add" cell. In tour mode a tap puts a preset in the tour or takes
 * it out, and each preset of the tour shows its step number (1 to 3). Indexes given to the
 * listener are positions in the whole list.
 */
public class PresetGridAdapter extends RecyclerView.Adapter<PresetGridAdapter.ViewHolder> {
    public static final int PAGE_SIZE = 4;
    /** A page holds four cells, and the last one may be the add cell once 32 presets are reached. */
    public static final int MAX_PRESETS = 32;

    public interface OnPresetItemListener {
        void onPresetClick(int pageIndex, int index);

        boolean onPresetLongClick(int pageIndex, int index);

        /** Tap in tour mode: put the preset in the tour or take it out. */
        void onTourClick(int pageIndex, int index);

        void onAddClick(int pageIndex);

        /** The preset at index was tapped and is now the selected one. */
        void onItemSelected(int index);

        /** The tour was emptied, so no preset carries a step number any more. */
        void onReset();
    }

    /**
     * Whole list shared with the caller; positions outside this page are ignored when drawing.
     */
    private final List<PresetBean> presets;
    private final int page;
    /**
     * Fixed for the adapter's life: tour mode removes the add cell and turns taps into tour
     * toggles.
     */
    private final boolean tourMode;
    private OnPresetItemListener listener;
    /** Step (0-based) of each preset of this page in the tour, by position in the whole list. */
    private final Map<Integer, Integer> tourSteps = new HashMap<>();
    private boolean tourFull;
    /**
     * True while the tour is running; in tour mode every preset cell is then dimmed.
     */
    private boolean touring;

    public PresetGridAdapter(List<PresetBean> presets, int page, boolean tourMode) {
        this.presets = presets;
        this.page = page;
        this.tourMode = tourMode;
    }

    public void setOnItemListener(OnPresetItemListener listener) {
        this.listener = listener;
    }

    /** Redraws the cell of the preset with the same id. */
    public void updatePreset(PresetBean preset) {
        // Finds the first preset with the same id and redraws its cell only if that cell lies on
        // this page. For example, on page 1 list index 6 is cell 2, while index 2 is skipped.
        for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i).presetId == preset.presetId) {
                int position = i - page * PAGE_SIZE;
                if (position >= 0 && position < PAGE_SIZE) {
                    notifyItemChanged(position);
                }
                // Stops at the first match, so later presets with the same id are not redrawn.
                return;
            }
        }
    }

    /** The preset presetId at list position index is step `step` of the tour. */
    public void addTourPreset(int presetId, int step, int index) {
        // Ignored unless the index is in range and still holds that id, so a stale index left
        // after the list changed records nothing.
        if (index >= 0 && index < presets.size() && presets.get(index).presetId == presetId) {
            // Putting the entry replaces any step this index held before.
            tourSteps.put(index, step);
            notifyDataSetChanged();
        }
    }

    /** The preset presetId at list position index left step `step` of the tour. */
    public void removeTourPreset(int presetId, int step, int index) {
        // Removes the entry only when the index holds exactly that step. An index absent from the
        // map reads as -1 and never matches a real step.
        if (tourSteps.getOrDefault(index, -1) == step) {
            tourSteps.remove(index);
            notifyDataSetChanged();
        }
    }

    /** With a full tour no further preset can join it, so the others are drawn dimmed. */
    public void setTourFull(boolean tourFull) {
        // The value is only stored, so cells pick it up at the next redraw.
        this.tourFull = tourFull;
    }

    /** slots[step] holds the preset id of each tour step (-1: empty). */
    public void setTourState(int[] slots, boolean touring) {
        this.touring = touring;
        // Rebuilds the map from scratch. A preset whose id fills several slots keeps the last step
        // found, e.g. slots {5, -1, 5} give preset 5 step 2.
        tourSteps.clear();
        for (int i = 0; i < presets.size(); i++) {
            for (int step = 0; step < slots.length; step++) {
                if (slots[step] == presets.get(i).presetId) {
                    tourSteps.put(i, step);
                }
            }
        }
        // onReset fires only when no slot holds any id at all, not merely when none of the slot
        // ids matched a preset.
        if (tourSteps.isEmpty() && Arrays.stream(slots).allMatch(id -> id == -1) && listener != null) {
            listener.onReset();
        }
        notifyDataSetChanged();
    }

    private int presetsOnPage() {
        // Presets from this page's start, clamped to 0..4; e.g. 6 presets give 4 on page 0 and 2
        // on page 1.
        return Math.max(0, Math.min(PAGE_SIZE, presets.size() - page * PAGE_SIZE));
    }

    private boolean hasAddCell() {
        // The add cell appears only outside tour mode, on a page with room, while fewer than 32
        // presets exist. For example, with 6 presets page 0 has none and page 1 shows it as its
        // third cell.
        return !tourMode && presetsOnPage() < PAGE_SIZE && presets.size() < MAX_PRESETS;
    }

    @Override
    public int getItemCount() {
        // Never exceeds 4, because the add cell appears only on a page with fewer than four
        // presets.
        return presetsOnPage() + (hasAddCell() ? 1 : 0);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preset, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions past the presets can only be the add cell.
        if (position >= presetsOnPage()) {
            holder.nameText.setText("");
            holder.stepText.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
            // Every view state is reset here, since a recycled holder may come from a dimmed or
            // badged preset cell.
            holder.itemView.setAlpha(1f);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick(page);
                    }
                }
            });
            // Clears a long-press handler left by a preset cell on a recycled holder.
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        final int index = page * PAGE_SIZE + position;
        holder.addIcon.setVisibility(View.GONE);
        holder.nameText.setText(PresetAdapter.presetName(presets.get(index)));
        // Reads -1 when the preset is not in the tour. Badges show the step counted from 1, e.g.
        // step 0 shows "1".
        int step = tourSteps.getOrDefault(index, -1);
        if (tourMode && step >= 0) {
            holder.stepText.setVisibility(View.VISIBLE);
            holder.stepText.setText(String.valueOf(step + 1));
        } else {
            holder.stepText.setVisibility(View.GONE);
        }
        // While touring, or with a full tour for presets outside it, taps are refused by the
        // screen, so those cells are drawn dimmed.
        boolean dimmed = tourMode && (touring || (tourFull && step < 0));
        // Dimming is visual only; the tap handler below still reaches the listener.
        holder.itemView.setAlpha(dimmed ? 0.5f : 1f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // Selection is reported before the mode-specific click, in both modes.
                listener.onItemSelected(index);
                if (tourMode) {
                    listener.onTourClick(page, index);
                } else {
                    listener.onPresetClick(page, index);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onPresetLongClick(page, index);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView stepText;
        public final ImageView addIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_preset_name);
            stepText = itemView.findViewById(R.id.tv_tour_step);
            addIcon = itemView.findViewById(R.id.iv_preset_add);
        }
    }
}
