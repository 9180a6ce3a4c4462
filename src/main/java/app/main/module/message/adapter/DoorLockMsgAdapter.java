/*
 * Turns a list of door-lock AlarmInfo records into list rows built in code: a horizontal row with
 * an icon, a text that takes the spare width, and a time. The adapter keeps the caller's list
 * itself, so its count and items follow that list. The icon and the text come from
 * DoorLockMsgActivity's static helpers, keyed by the lock message type or, when that is missing,
 * by the event.
 */
package app.main.module.message.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.sdk.bean.alarm.AlarmInfo;
import com.sydevia.devset.doorlock.message.DoorLockMsgActivity;

import java.util.List;

/**
 * The door lock's messages, one row each: the icon of the message type, its text (the event's
 * title for a record without a lock message) and its time.
 */
public class DoorLockMsgAdapter extends BaseAdapter {

    private final List<AlarmInfo> alarms;

    public DoorLockMsgAdapter(List<AlarmInfo> alarms) {
        this.alarms = alarms;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // A recycled row is reused as it is; the child order icon, text, time is what
        // getChildAt(0..2) below relies on.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 12 dp of padding: at density 2.0 this is 24 px.
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new ImageView(parent.getContext()));
            TextView text = new TextView(parent.getContext());
            text.setPadding(pad, 0, pad, 0);
            // Width 0 with weight 1 lets the text take all the width left after the icon and the
            // time.
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(parent.getContext()));
        }
        AlarmInfo info = alarms.get(position);
        AlarmInfo.LinkCenterExt extra = info.getLinkCenterExt();
        // The lock message type wins over the event; with neither, type is null and the icon is
        // hidden.
        String type = extra != null && extra.getMsgType() != null ? extra.getMsgType() : info.getEvent();
        int icon = type == null ? 0 : DoorLockMsgActivity.getMsgIcon(type);
        ImageView iconView = (ImageView) row.getChildAt(0);
        if (icon != 0) {
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        String text = extra != null && extra.getMsgType() != null ? DoorLockMsgActivity.getMsgText(extra) : "";
        // An empty or missing lock text falls back to the event's title.
        if (TextUtils.isEmpty(text) && info.getEvent() != null) {
            text = DoorLockMsgActivity.getEventTitle(info.getEvent());
        }
        ((TextView) row.getChildAt(1)).setText(text);
        ((TextView) row.getChildAt(2)).setText(info.getStartTime());
        return row;
    }
}
