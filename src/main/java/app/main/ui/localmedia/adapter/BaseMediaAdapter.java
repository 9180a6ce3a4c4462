package app.main.ui.localmedia.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of media items: holds the list (items and dataList are the same list) and the edit
 * (selection) mode that subclasses draw.
 */
public abstract class BaseMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<MediaItem> items;
    public final List<MediaItem> dataList;

    public BaseMediaAdapter(List<MediaItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        this.dataList = this.items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<MediaItem> getData() {
        return items;
    }

    /** Replaces the items with those of the list. */
    public void setData(List<MediaItem> list) {
        List<MediaItem> source = list == null ? null : new ArrayList<>(list);
        items.clear();
        if (source != null) {
            items.addAll(source);
        }
        notifyDataSetChanged();
    }

    /** Adds a new item first (the newest file). */
    public void addItem(MediaItem item) {
        if (item == null) {
            return;
        }
        items.add(0, item);
        notifyItemInserted(0);
    }

    public void removeItems(List<MediaItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        items.removeAll(new ArrayList<>(list));
        notifyDataSetChanged();
    }

    public abstract boolean isEditMode();

    public abstract void setEditMode(boolean editMode);
}
