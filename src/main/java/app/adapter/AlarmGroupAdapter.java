/*
 * Binds a list of AlarmGroup entries to list rows. Each row shows the group's date, the number of
 * alarms in the group followed by a translated suffix, and a thumbnail read from disk, or a
 * placeholder drawable if no such file exists. getView recycles rows: it builds an
 * AlarmGroupViewHolder once per inflated row, stores it in the row's tag and reads it back on
 * reuse. The caller's list is held by reference.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.alarm.AlarmGroup;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;

import java.io.File;
import java.util.List;

public class AlarmGroupAdapter extends BaseAdapter {
    /**
     * Must be non-null, because getCount reads its size without a check.
     */
    public List<AlarmGroup> groups;
    public LayoutInflater inflater;

    public AlarmGroupAdapter(Context context,List<AlarmGroup> list) {
        this.inflater = LayoutInflater.from(context);
        this.groups = list;
    }

    @Override
    public int getCount() {
        return this.groups.size();
    }

    @Override
    public Object getItem(int position) {
        return this.groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AlarmGroupViewHolder alarmGroupHolder;
        View convertView = view;
        // With no row to recycle, it inflates one against the parent without attaching it, because
        // the list view adds the row itself.
        if (view == null) {
            convertView = this.inflater.inflate(R.layout.adapter_alarm_mess, parent, false);
            alarmGroupHolder = new AlarmGroupViewHolder();

            alarmGroupHolder.root = convertView.findViewById(R.id.rl_push_result_layout);
            alarmGroupHolder.picture = convertView.findViewById(R.id.iv_alarm_mess_pic);
            alarmGroupHolder.timeView = convertView.findViewById(R.id.tv_alarm_mess_time);
            alarmGroupHolder.countView = convertView.findViewById(R.id.tv_alarm_mess_num);
            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(alarmGroupHolder);
        } else {
            alarmGroupHolder = (AlarmGroupViewHolder) convertView.getTag();
        }
        List<AlarmGroup> list = this.groups;
        // getCount is 0 for an empty list, so this branch only covers a non-empty list; otherwise
        // the row's root is made invisible.
        if (list != null && !list.isEmpty()) {
            AlarmGroup alarmGroup = this.groups.get(position);
            String date = alarmGroup.getDate();
            alarmGroupHolder.timeView.setText(date);
            // The count and the translated text are joined with no space, so a group of 3 alarms
            // shows "3" directly followed by the "msg_tip" string.
            alarmGroupHolder.countView.setText(alarmGroup.getInfoList().size() + FunSDK.TS("msg_tip"));
            StringBuilder sb = new StringBuilder();
            // The picture path is the thumbnail folder (where AlarmPicLoader keeps alarm pictures),
            // then "/", then the first alarm's id and ".jpg".
            // The group must contain at least one alarm.
            sb.append(MyApplication.THUMBNAIL_PATH);
            sb.append("/");
            sb.append(((AlarmInfo) alarmGroup.getInfoList().get(0)).getId());
            sb.append(".jpg");
            String sb2 = sb.toString();
            // The placeholder branch also clears a thumbnail left over from the row's previous
            // group.
            if (new File(sb2).exists()) {
                alarmGroupHolder.picture.setImageDrawable(new BitmapDrawable(sb2));
            } else {
                alarmGroupHolder.picture.setImageResource(R.drawable.alarm_pic_bg);
            }
        } else {
            alarmGroupHolder.root.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class AlarmGroupViewHolder {
        public ViewGroup root;
        public ImageView picture;
        public TextView timeView;
        public TextView countView;

        AlarmGroupViewHolder() {
        }
    }
}
