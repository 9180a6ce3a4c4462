/*
 * Feeds a RecyclerView strip of record-timeline cells. Each Map in data supplies an XMRecordView's
 * "data" (a char[][]) and its "time" label, and each cell is sized to totalWidth / spanCount. The
 * first and last spanCount / 2 items are bound hidden. A click on a cell goes from its
 * RoundViewHolder to this adapter, which the holder holds as both item listeners, and the adapter
 * forwards it to the listeners set by its caller. updateData swaps the data, span count and
 * minutes together and rebinds everything.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.lite.R;
import com.ui.controls.XMRecordView;

import java.util.List;
import java.util.Map;

public class RoundItemAdapter extends RecyclerView.Adapter<RoundItemAdapter.RoundViewHolder>
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Each visible map must hold a char[][] under "data" and a String under "time", or the casts
     * in onBindViewHolder throw.
     */
    public List<Map<String, Object>> data;
    /**
     * The width shared out among spanCount cells; for example, 800 over 4 spans gives 200 per
     * cell.
     */
    public int totalWidth;
    public int spanCount;
    /**
     * Converted with minutes * 60 before being handed to setTimeUnit; for example, 10 gives 600.
     */
    public int minutes;
    public Context context;
    public LayoutInflater inflater;
    public AdapterView.OnItemClickListener onItemClickListener;
    public AdapterView.OnItemLongClickListener onItemLongClickListener;

    public RoundItemAdapter(Context context, List<Map<String, Object>> data, int dimension, int spanCount, int minutes) {
        this.context = context;
        this.data = data;
        totalWidth = dimension;
        // A span count of zero or less falls back to 4, which also keeps the divisions by
        // spanCount from dividing by zero.
        this.spanCount = spanCount <= 0 ? 4 : spanCount;
        this.minutes = minutes;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void onBindViewHolder(RoundViewHolder viewHolder, int dim) {
        int i = spanCount;
        LinearLayout cellLayout = RoundViewHolder.getLayout(viewHolder);
        // requestLayout is called only when the width actually differs, so an ordinary bind costs
        // no extra layout pass.
        if (cellLayout.getLayoutParams().width != totalWidth / spanCount) {
            cellLayout.getLayoutParams().width = totalWidth / spanCount;
            cellLayout.requestLayout();
        }
        // Items within half a span of either end are padding and stay hidden
        if (dim < i / 2 || dim >= getItemCount() - spanCount / 2) {
            // A hidden cell returns before setData, so it keeps whatever data it last showed but
            // is not displayed.
            RoundViewHolder.getRecordView(viewHolder).setShow(false);
            RoundViewHolder.getRecordView(viewHolder).requestLayout();
            return;
        }
        // The time unit is only pushed when it differs from the view's current one.
        if (RoundViewHolder.getRecordView(viewHolder).getTimeUnit() != minutes * 60) {
            RoundViewHolder.getRecordView(viewHolder).setTimeUnit(minutes * 60);
        }
        RoundViewHolder.getRecordView(viewHolder).setData((char[][]) data.get(dim).get("data"));
        RoundViewHolder.getRecordView(viewHolder).setShowTime((String) data.get(dim).get("time"));
        RoundViewHolder.getRecordView(viewHolder).requestLayout();
        RoundViewHolder.getRecordView(viewHolder).setShow(true);
        // This is true for exactly one item, the last visible one; with 10 items and spanCount 4
        // that is position 7.
        RoundViewHolder.getRecordView(viewHolder).setLastTime(dim + 1 == getItemCount() - spanCount / 2);
    }

    @Override
    public RoundViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.match_league_round_item, parent, false);
        // The adapter passes itself as both listeners, so holder clicks come back through
        // onItemClick and onItemLongClick.
        RoundViewHolder roundViewHolder = new RoundViewHolder(view, this, this);
        RoundViewHolder.setLayout(roundViewHolder, (LinearLayout) view.findViewById(R.id.match_league_roung_item_ll));
        RoundViewHolder.setRecordView(roundViewHolder, (XMRecordView) view.findViewById(R.id.imageView));
        RoundViewHolder.setTitleView(roundViewHolder, (TextView) view.findViewById(R.id.textView));
        // Each cell gets a fixed share of totalWidth, e.g. 800 px over 4 spans gives 200 px. The
        // width is set when a holder is created and corrected on bind if the span count changed.
        RoundViewHolder.getLayout(roundViewHolder).getLayoutParams().width = totalWidth / spanCount;
        return roundViewHolder;
    }

    public void updateData(List<Map<String, Object>> data, int spanCount, int minutes) {
        this.spanCount = spanCount <= 0 ? 4 : spanCount;
        this.minutes = minutes;
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        List<Map<String, Object>> list = data;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        AdapterView.OnItemClickListener onItemClickListener = this.onItemClickListener;
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(adapterView, view, i, j);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        AdapterView.OnItemLongClickListener onItemLongClickListener = this.onItemLongClickListener;
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(adapterView, view, i, j);
            // Returns false in both branches and drops the listener's own return value.
            return false;
        }
        return false;
    }

    /**
     * Static holder whose static accessor pairs only read or write its fields.
     */
    public static class RoundViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
        public XMRecordView recordView;
        public LinearLayout layout;
        public TextView titleView;
        public AdapterView.OnItemClickListener onItemClickListener;
        public AdapterView.OnItemLongClickListener onItemLongClickListener;

        public RoundViewHolder(View v, AdapterView.OnItemClickListener clickListener,
                               AdapterView.OnItemLongClickListener longClickListener) {
            super(v);
            this.onItemClickListener = clickListener;
            this.onItemLongClickListener = longClickListener;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        public static LinearLayout getLayout(RoundViewHolder roundViewHolder) {
            return roundViewHolder.layout;
        }

        public static LinearLayout setLayout(RoundViewHolder roundViewHolder, LinearLayout linearLayout) {
            roundViewHolder.layout = linearLayout;
            return linearLayout;
        }

        public static XMRecordView getRecordView(RoundViewHolder roundViewHolder) {
            return roundViewHolder.recordView;
        }

        public static XMRecordView setRecordView(RoundViewHolder roundViewHolder, XMRecordView xMRecordView) {
            roundViewHolder.recordView = xMRecordView;
            return xMRecordView;
        }

        public static TextView setTitleView(RoundViewHolder roundViewHolder, TextView textView) {
            roundViewHolder.titleView = textView;
            return textView;
        }

        @Override
        public void onClick(View view) {
            AdapterView.OnItemClickListener onItemClickListener = this.onItemClickListener;
            if (onItemClickListener != null) {
                // A RecyclerView is not an AdapterView, so the parent argument is always null, and
                // listeners must accept that.
                onItemClickListener.onItemClick(null, view, getPosition(), getItemId());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (this.onItemLongClickListener != null) {
                this.onItemLongClickListener.onItemLongClick(null, view, getPosition(), getItemId());
                return false;
            }
            return false;
        }
    }
}
