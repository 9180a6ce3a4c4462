/*
 * Shows a swipeable list of alarm records with one row per AlarmInfo. Each row shows the start
 * time, a display name from AlarmPushManager, and an icon and text colour chosen from the record's
 * event string. The preview button shows only when the record has a picture. A tap on the row, the
 * preview button or the swipe-menu delete button goes to a single AlarmActionListener with the
 * adapter position, so the listener must resolve that position against the same list. The list is
 * held by reference, so callers change it and then notify the adapter.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.mobile.lite.R;
import com.ui.swipemenulib.SwipeMenuLayout;
import com.sydevia.widget.SwipeMenuRecyclerView;

import app.alarm.push.AlarmPushManager;

import java.util.List;

/**
 *  报警信息列表适配器
 *
 */
public class AlarmInfoAdapter extends RecyclerView.Adapter<AlarmInfoAdapter.AlarmViewHolder> {
    /**
     * Source of the open and close interpolators that are copied onto each new row's swipe layout.
     */
    public SwipeMenuRecyclerView recyclerView;

    /**
     * Rows come from this list in order; null counts as zero rows.
     */
    public List<AlarmInfo> alarms;
    /**
     * Stays null when the constructor gets a null context, and onCreateViewHolder then fails, so a
     * context is required before any row is created.
     */
    public LayoutInflater inflater;

    /**
     * Receives row, preview and delete taps; while it is null, every tap is ignored.
     */
    public AlarmActionListener eventListener;

    public AlarmInfoAdapter(SwipeMenuRecyclerView recyclerView, List<AlarmInfo> alarms, Context context) {
        this.recyclerView = recyclerView;
        this.alarms = alarms;
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
        }

    }

    public void setEventListener(AlarmActionListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, not an exception.
        return alarms == null ? 0 : alarms.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public void onBindViewHolder(AlarmViewHolder holder, int position) {
        // A null entry returns early and leaves the recycled row showing its previous content.
        AlarmInfo info = alarms.get(position);
        if (info == null)
            return;
        // Drops the first ten characters of the start time, so "yyyy-MM-dd HH:mm:ss" is shown as "
        // HH:mm:ss" with a leading space; the string must have at least ten characters.
        holder.timeText.setText(info.getStartTime().substring(10));
        // The display name is set before the event switch, so an event with no mapped code still
        // gets a name.
        String type = AlarmPushManager.getAlarmDisplayName(info.getEvent());
        holder.eventText.setText(type);
        holder.previewButton.setText(FunSDK.TS("View_Picture"));
        holder.previewButton.setTag(position);
        String msg = AlarmPushManager.getAlarmDisplayName(info.getEvent());

        // INVISIBLE rather than GONE keeps the button's space, so rows stay aligned whether or not
        // a picture exists.
        if(info.isHavePic()){
            holder.previewButton.setVisibility(View.VISIBLE);
        }else{
            holder.previewButton.setVisibility(View.INVISIBLE);
        }

        // Maps the event string to a local code, and unlisted events stay at -1. A switch on a
        // String throws NullPointerException if getEvent returns null.
        int evetType = -1;
        String event = info.getEvent();
        switch(event){
            case "TYPE_RECEIVED_CALL":
                evetType = 1;
                break;
            case "LocalAlarm":
                evetType = 0;
                break;
            case "PIRAlarm":
                evetType = 2;
                break;
            case "IntervalWakeAlarm":
                evetType = 3;
                break;
            case "ReserveWakeAlarm":
                evetType = 4;
                break;
            case "ForceDismantleAlarm":
                evetType = 5;
                break;
            case "LowBatteryAlarm":
                evetType = 6;
                break;
            default:
                break;
        }

        // Code 0 ("LocalAlarm") gets the missed-call icon in red, code 1 ("TYPE_RECEIVED_CALL")
        // gets the received-call icon in green, and codes 2 to 6 get their own icon in black. The
        // default case changes nothing, so a recycled row keeps its earlier icon and colour.
        switch(evetType){
            case 0://Missed call
                holder.eventText.setText(msg);
                holder.eventIcon.setImageResource(R.drawable.missed_call_ico);
                holder.eventText.setTextColor(Color.parseColor("#da4a4a"));
                break;
            case 1://Received call
                holder.eventText.setText(msg);
                holder.eventIcon.setImageResource(R.drawable.received_call_ico);
                holder.eventText.setTextColor(Color.parseColor("#0db007"));
                break;
            case 2://PIR
                holder.eventText.setText(msg);
                holder.eventIcon.setImageResource(R.drawable.loop_detection_ico);
                holder.eventText.setTextColor(Color.parseColor("#000000"));
                break;
            case 3://Interval Wake Alarm
                holder.eventText.setText(msg);
                holder.eventIcon.setImageResource(R.drawable.intercal_ico);
                holder.eventText.setTextColor(Color.parseColor("#000000"));
                break;
            case 4://Reserve Wake Alarm
                holder.eventText.setText(msg);
                holder.eventIcon.setImageResource(R.drawable.reserve_wake_ico);
                holder.eventText.setTextColor(Color.parseColor("#000000"));
                break;
            case 5://Force DisMantle Alarm
                holder.eventText.setText(msg);
                holder.eventIcon.setImageResource(R.drawable.ic_devremove);
                holder.eventText.setTextColor(Color.parseColor("#000000"));
                break;
            case 6://Low Battery Alarm
                holder.eventText.setText(msg);
                holder.eventIcon.setImageResource(R.drawable.low_electricity_ico);
                holder.eventText.setTextColor(Color.parseColor("#000000"));
                break;
            default:
                break;
        }
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach=false applies the parent's layout params while leaving
        // RecyclerView to attach the row.
        View itemView = inflater.inflate(R.layout.item_alarm_info_list, parent, false);
        AlarmViewHolder holder = new AlarmViewHolder(itemView);
        // The cast requires the root of item_alarm_info_list to be a SwipeMenuLayout.
        SwipeMenuLayout itemLayout = (SwipeMenuLayout) holder.itemView;
        itemLayout.setOpenInterpolator(recyclerView.getOpenInterpolator());
        itemLayout.setCloseInterpolator(recyclerView.getCloseInterpolator());
        itemLayout.setSwipeEnable(true);
        return holder;
    }

    public void setEditable(boolean editable) {
    }

    public class AlarmViewHolder extends RecyclerView.ViewHolder {
        public ImageView eventIcon;
        public TextView timeText;
        public TextView eventText;
        public TextView previewButton;
        public TextView deleteButton;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            // A tap on the whole row also reports onPreviewClick, the same as the preview button.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout
                        // update is pending, so the listener should check the value before
                        // indexing.
                        eventListener.onPreviewClick(getAdapterPosition());
                    }
                }
            });
            eventText = itemView.findViewById(R.id.event_type);
            timeText = itemView.findViewById(R.id.push_time);
            eventIcon = itemView.findViewById(R.id.event_ico);

            previewButton = itemView.findViewById(R.id.preview_back_play);
            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onPreviewClick(getAdapterPosition());
                    }
                }
            });

            deleteButton = itemView.findViewById(R.id.btDelete);
            // The delete label is localized once, when the holder is created.
            deleteButton.setText(FunSDK.TS("Delete"));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onDeleteClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Both callbacks receive the adapter position at the time of the tap.
     */
    public interface AlarmActionListener {
        void onPreviewClick(int position);

        void onDeleteClick(int position);
    }
}
