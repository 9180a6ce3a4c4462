/*
 * Shows one grid cell per page of split windows, each labelled with the 1-based window range it
 * covers. setChannel and the split-selected flags redraw the grid. A cell is highlighted only
 * while a split is selected and the channel index falls on its page.
 */
package app.core.feature.split.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The pages of a split layout (4 or 9 windows a page) as grid cells: "1-4", "5-8", ... The cell
 * of the page holding the selected channel is marked while that split is the one in use.
 */
public class SplitWndAdapter extends BaseAdapter {
    private final Context context;
    private final int[] channels;
    private final int perPage;
    /**
     * -1 means no channel is selected, so no cell is marked.
     */
    private int channel = -1;
    private boolean splitSelected;

    public SplitWndAdapter(Context context, int[] channels, int perPage) {
        this.context = context;
        this.channels = channels != null ? channels : new int[0];
        this.perPage = perPage;
    }

    /** The window index of the selected channel (its position among the channels). */
    public void setChannel(int channel) {
        this.channel = channel;
        notifyDataSetChanged();
    }

    public void setFourSplitSelected(boolean selected) {
        splitSelected = selected;
        notifyDataSetChanged();
    }

    public void setNineSplitSelected(boolean selected) {
        splitSelected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Pages are rounded up: 10 channels at 4 a page give (10 + 3) / 4 = 3, and no channels
        // give 0.
        return (channels.length + perPage - 1) / perPage;
    }

    @Override
    public Object getItem(int position) {
        // The 0-based index of the first window on that page.
        return position * perPage;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        int first = position * perPage + 1;
        // The last page is cut at the channel count. With 10 channels, page 2 gives first 9 and
        // last min(12, 10) = 10, shown as 9-10; with 9 channels it would show just 9.
        int last = Math.min(first + perPage - 1, channels.length);
        cell.setText(first == last ? String.valueOf(first) : first + "-" + last);
        boolean marked = splitSelected && channel >= 0 && channel / perPage == position;
        cell.setTextColor(marked ? Color.parseColor("#FF4A90E2") : Color.WHITE);
        return cell;
    }
}
