/*
 * Shows TimeItem schedule slots, one per row: a numbered "Time_Slot" label, the slot's time range,
 * its weekday text and whether it is open. setItem replaces one slot in place and redraws. Rows
 * are recycled through a TimeSlotViewHolder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.entity.TimeItem;
import com.mobile.lite.R;

import java.util.ArrayList;
import java.util.List;

public class TimeSlotAdapter extends BaseAdapter {
    public List<TimeItem> items;
    public LayoutInflater inflater;

    public TimeSlotAdapter(Context context, ArrayList<TimeItem> arrayList) {
        this.inflater = LayoutInflater.from(context);
        // Held by reference, so setItem writes into the caller's list.
        this.items = arrayList;
    }

    public void setItem(int position, TimeItem item){
        // position must already exist: List.set replaces an element and throws for an out-of-range
        // index instead of appending.
        this.items.set(position, item);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        List<TimeItem> list = this.items;
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TimeSlotViewHolder timeSlotHolder;
        View convertView = view;
        if (view == null) {
            timeSlotHolder = new TimeSlotViewHolder();
            convertView = this.inflater.inflate(R.layout.show_timetask_item, parent, false);
            timeSlotHolder.labelView = convertView.findViewById(R.id.tv_label);
            timeSlotHolder.timeView = convertView.findViewById(R.id.tv_time);
            timeSlotHolder.weeksView = convertView.findViewById(R.id.date_state);
            timeSlotHolder.openView = convertView.findViewById(R.id.tv_open);
            convertView.setTag(timeSlotHolder);
        } else {
            timeSlotHolder = (TimeSlotViewHolder) convertView.getTag();
        }
        TimeItem timeItem = this.items.get(position);
        timeSlotHolder.timeView.setText(timeItem.getTime());
        timeSlotHolder.weeksView.setText(timeItem.getWeeks());
        TextView textView = timeSlotHolder.labelView;
        StringBuilder sb = new StringBuilder();
        sb.append(FunSDK.TS("Time_Slot"));
        sb.append("");
        // The number is position + 1 with no separator, so the first row shows the translated
        // "Time_Slot" text followed directly by "1".
        sb.append(position + 1);
        textView.setText(sb.toString());
        if (timeItem.isOpen()) {
            timeSlotHolder.openView.setText(FunSDK.TS("Already_Open"));
        } else {
            timeSlotHolder.openView.setText(FunSDK.TS("Not_Open"));
        }
        // The minimum width is measured from a sample range in this view's own paint, so every
        // row's time column is at least that wide and the columns line up.
        float measureText = timeSlotHolder.timeView.getPaint().measureText("24:44-24:44");
        timeSlotHolder.timeView.setMinWidth((int) measureText);
        // The minimum width covers the label text plus one digit, so two-digit labels, from
        // position 9 on, can be wider.
        float measureText2 = timeSlotHolder.labelView.getPaint().measureText(FunSDK.TS("Time_Slot") + "4");
        timeSlotHolder.labelView.setMinWidth((int) measureText2);
        return convertView;
    }

    public class TimeSlotViewHolder {
        public TextView labelView;
        public TextView timeView;
        public TextView weeksView;
        public TextView openView;

        public TimeSlotViewHolder() {
        }
    }
}
