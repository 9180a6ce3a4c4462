/*
 * Backs a RecyclerView of alarm entries in which each row holds both a picture layout and a video
 * layout, and binding shows exactly one of them per alarm. The video half is chosen when the alarm
 * has video and the device grants cloud video viewing. Callers set the device id, then supply the
 * list through setAlarmList, which resets the selection and reports the first shown item to the
 * AlarmPicVideoListener. Row taps either move the single selection (selectedIndex) or, in
 * multi-select mode, toggle entries in checkedItems keyed by list position, and most state changes
 * end in notifyDataSetChanged so every visible row is rebound. Thumbnails come from an
 * AlarmPicLoader whose callback finds the target ImageView by a position tag set during binding,
 * while download progress is redrawn through viewHoldersByAlarm.
 */
package alarm.picvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.lib.sdk.bean.alarm.AlarmPicVideoInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BatteryView;
import com.ui.controls.BtnColorBK;
import com.ui.swipemenulib.SwipeMenuLayout;

import app.misc.FileUtils2;
import app.misc.AlarmFileNames;
import app.misc.DeviceTypeUtil;
import app.alarm.push.AlarmPushManager;
import app.alarm.push.AlarmPicLoader;
import app.base.BaseActivity;
import app.core.ui.alarm.listener.AlarmPicVideoListener;
import app.base.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlarmPicVideoAdapter extends RecyclerView.Adapter<AlarmPicVideoAdapter.AlarmViewHolder> implements AlarmPicLoader.PictureLoadCallback {
    /**
     * The rows' data source; this class only clears and refills it in place, so the same list
     * object survives setAlarmList and reset.
     */
    public List<AlarmPicVideoInfo> alarmList = new ArrayList<>();
    /**
     * Maps each bound alarm to the holder last bound to it, filled in onBindViewHolder and never
     * pruned here. Holders are recycled, so an entry can point at a holder that now shows another
     * alarm; refreshDownloadState checks for that before using it.
     */
    public HashMap<AlarmInfo, AlarmViewHolder> viewHoldersByAlarm = new HashMap<>();
    /**
     * Position of the single selected row outside multi-select. setAlarmList,
     * setMultiSelectMode(true) and reset put it back to 0, and binding compares it with each
     * position to pick the selected or normal flag icon.
     */
    public int selectedIndex;
    public AlarmPicVideoListener listener;
    public boolean multiSelect;
    /**
     * Checked rows in multi-select mode, keyed by list position rather than by alarm. It stays
     * null until setMultiSelectMode(true) first creates it, and each later enable makes a fresh
     * map.
     */
    public HashMap<Integer, AlarmPicVideoInfo> checkedItems;
    /**
     * Set by selectAll and cleared whenever a row is drawn unchecked; while it is true,
     * setAlarmList checks every position of a newly supplied list.
     */
    public boolean selectAll;
    /**
     * Passed negated to the thumbnail loader on each bind; setSwipeEnabled and setMultiSelectMode
     * keep it true whenever multi-select is on.
     */
    public boolean swipeEnabled;
    public AlarmPicLoader thumbnailLoader;
    public RecyclerView recyclerView;
    /**
     * Mirrors the device's delete-alarm permission, set in setDeviceId. It controls delete-button
     * visibility and whether a long press may open multi-select.
     */
    public boolean showCheckBox;
    /**
     * Read during binding for permission checks, thumbnail loading, the download path and channel
     * display.
     */
    public String deviceId;


    /**
     * 获取通道号
     */
    public int getChannel2(int position){

        // Returns 0 when the list is absent, the position is at or past the end, or the entry has
        // no AlarmInfo, so a real channel 0 looks the same as no data.
        if (alarmList != null && position < alarmList.size()){
            AlarmPicVideoInfo alarmPicVideoInfo = alarmList.get(position);
            if (alarmPicVideoInfo != null && alarmPicVideoInfo.getAlarmInfo() != null){
                AlarmInfo alarmInfo = alarmPicVideoInfo.getAlarmInfo();
                if (alarmInfo != null){
                    return alarmInfo.getChannel();
                }
            }
        }

        return 0;
    }

    /**
     * 获取开始时间
     */
    public String getStartTime(int position){

        // Uses the same guards as getChannel2, with null as the fallback instead of 0.
        if (alarmList != null && position < alarmList.size()){
            AlarmPicVideoInfo alarmPicVideoInfo = alarmList.get(position);
            if (alarmPicVideoInfo != null && alarmPicVideoInfo.getAlarmInfo() != null){
                AlarmInfo alarmInfo = alarmPicVideoInfo.getAlarmInfo();
                if (alarmInfo != null){
                    return alarmInfo.getStartTime();
                }
            }
        }

        return null;
    }

    /**
     * 获取当前的录像信息
     */
    public List<AlarmPicVideoInfo> getVideoAlarms() {
        // Builds a new list on each call, in alarmList order, so callers can change the result
        // without changing the adapter's rows.
        List<AlarmPicVideoInfo> alarms = new ArrayList<>();
        if (alarmList != null && alarmList.size() > 0) {
            Iterator<AlarmPicVideoInfo> iterator = alarmList.iterator();
            while (iterator.hasNext()) {
                AlarmPicVideoInfo alarm = iterator.next();
                if (alarm.isHaveVideo()) {
                    alarms.add(alarm);
                }
            }
        }
        return alarms;
    }

    public AlarmPicVideoInfo getSelectedAlarm() {
        // Returns null when selectedIndex is past the end, even in multi-select mode where the
        // index is otherwise unused. In multi-select the result is the first entry the HashMap
        // iterator yields, which is not tied to the order rows were checked. With nothing checked,
        // the result is null.
        if (this.alarmList == null || this.selectedIndex >= this.alarmList.size()) {
            return null;
        } else if (this.multiSelect) {
            if (this.checkedItems != null) {
                Iterator<Map.Entry<Integer, AlarmPicVideoInfo>> rets = this.checkedItems.entrySet().iterator();
                if (rets.hasNext()) {
                    return rets.next().getValue();
                }
            }
            return null;
        } else {
            return this.alarmList.get(this.selectedIndex);
        }
    }


    /**
     * 解析json字符串获得电量信息
     */
    public final int parseElectricity(String extInfo) {
        // Returns the Electricity field only when it lies in 0..100 and -1 otherwise. For example,
        // {"Electricity":57} gives 57, while {"Electricity":120} or a missing key gives -1. Text
        // that fails to parse lands in the catch and also gives -1.
        if (extInfo == null) {
            return-1;
        }
        try {
            JSONObject json = JSON.parseObject(extInfo);
            if (json == null) {
                return-1;
            }
            Integer electricity = json.getInteger("Electricity");
            if (electricity != null && electricity <= 100 && electricity >= 0) {
                return electricity;
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * Hands out the adapter's own map, so changes made by the caller alter which rows draw as
     * checked.
     */
    public HashMap<Integer, AlarmPicVideoInfo> getCheckedItems() {
        return this.checkedItems;
    }

    /**
     * Uses the same upper-bound rule as getChannel2 but returns the entry itself, or null.
     */
    public AlarmPicVideoInfo getAlarm(int position) {
        return this.alarmList != null && position < this.alarmList.size() ? (AlarmPicVideoInfo)this.alarmList.get(position) : null;
    }

    /**
     * Flips selectAll rather than setting it, so two calls check everything and then uncheck
     * everything. Checking puts every position into checkedItems and unchecking clears the map.
     * Nothing happens until multi-select mode has created checkedItems.
     */
    public void selectAll() {
        if (this.checkedItems != null && this.alarmList != null) {
            this.selectAll = !this.selectAll;
            if (this.selectAll) {
                for(int pos = 0; pos < this.alarmList.size(); ++pos) {
                    AlarmPicVideoInfo alarm = (AlarmPicVideoInfo)this.alarmList.get(pos);
                    this.checkedItems.put(pos, alarm);
                }
            } else {
                this.checkedItems.clear();
            }

            // Rebinding lets onBindViewHolder redraw each flag from checkedItems through
            // toggleItemChecked.
            this.notifyDataSetChanged();
        }
    }

    /**
     * Unlike selectAll, this always ends with nothing checked and selectAll false.
     */
    public void deselectAll() {
        if (this.checkedItems != null && this.alarmList != null) {
            this.selectAll = false;
            this.checkedItems.clear();
            this.notifyDataSetChanged();
        }
    }

    public boolean hasCheckedItems() {
        return this.checkedItems != null && !this.checkedItems.isEmpty();
    }

    /**
     * Reports the item to the listener through notifyItemSelected, then rebinds all rows. The
     * return value depends only on the list being non-empty, not on whether notifyItemSelected
     * found a usable item.
     */
    public final boolean selectAlarmAt(int position) {

        this.notifyItemSelected(position);
        notifyDataSetChanged();
        if (this.alarmList != null && !this.alarmList.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws the selected look at 16 dp square: a check mark in multi-select, otherwise the
     * position marker. Editing the layout params in place does not resize the view by itself,
     * hence the requestLayout call.
     */
    public final void applySelectedIcon(ImageView flag) {
        if (flag == null) {
            return;
        }
        flag.setImageResource(this.multiSelect ? R.drawable.correct_sel : R.drawable.ic_alarm_pic_video_position_sel);
        ViewGroup.LayoutParams lp = flag.getLayoutParams();
        if (lp != null) {
            lp.width = CommonUtils.dpToPx(flag.getContext(), 16.0F);
            lp.height = CommonUtils.dpToPx(flag.getContext(), 16.0F);
        }

        // 刷新
        flag.requestLayout();
    }

    /**
     * Counterpart of applySelectedIcon: draws the normal marker at 10 dp square, used both for
     * unselected rows and for unchecked rows in multi-select.
     */
    public final void applyNormalIcon(ImageView flag) {
        if (flag == null) {
            return;
        } else {
            flag.setImageResource(R.drawable.ic_alarm_pic_video_position_nor);
            ViewGroup.LayoutParams lp = flag.getLayoutParams();
            if (lp != null) {
                lp.width = CommonUtils.dpToPx(flag.getContext(), 10.0F);
                lp.height = CommonUtils.dpToPx(flag.getContext(), 10.0F);
            }

            flag.requestLayout();
        }
    }

    public final void bindDownloadState(AlarmViewHolder holder, AlarmInfo alarm) {
        // Looks for the alarm's file in the device download folder. Any file with a size above 0
        // forces download state 3 before drawing, so a file already on disk shows as downloaded
        // even if the alarm object was never updated.
        long downloadLength = FileUtils2.getFileSize(MyApplication.getDownloadPath(this.deviceId) + File.separator + AlarmFileNames.getFileName(this.deviceId, alarm, false));
        if (downloadLength > 0){
            alarm.setDownloadState(3);
        }

        // The play icon is reset first because a recycled holder may still carry the downloaded
        // icon from another alarm.
        holder.videoItem.playButton.setImageResource(R.drawable.ic_alarm_video_play);
        if (alarm.getDownloadState() == 3) {
            // State 3 has two looks, split by the time since getDownloadCompleteTime. Within 5000
            // ms (for example, 3 s after finishing) the bar is full and the success tip shows.
            // From 5 s on (for example, 6 s later) the play button shows the downloaded icon and
            // the bar returns to 0.
            if (System.currentTimeMillis() - alarm.getDownloadCompleteTime() >= 5000L) {
                holder.videoItem.progressBar.setProgress(0);
                holder.videoItem.playButton.setVisibility(View.VISIBLE);
                holder.videoItem.playButton.setImageResource(R.drawable.icon_downloaded);
                holder.videoItem.progressBar.setVisibility(View.VISIBLE);
                holder.videoItem.downloadTipText.setVisibility(View.GONE);
            } else {
                holder.videoItem.progressBar.setProgress(100);
                holder.videoItem.playButton.setVisibility(View.GONE);
                holder.videoItem.progressBar.setVisibility(View.VISIBLE);
                holder.videoItem.downloadTipText.setVisibility(View.VISIBLE);
                holder.videoItem.downloadTipText.setText(FunSDK.TS("TR_Download_Success_Tip"));
            }
        } else if (alarm.getDownloadState() == 2) {
            holder.videoItem.playButton.setVisibility(View.GONE);
            holder.videoItem.progressBar.setVisibility(View.VISIBLE);
            holder.videoItem.downloadTipText.setVisibility(View.VISIBLE);
            holder.videoItem.progressBar.setProgress(alarm.getDownloadProgress());
            holder.videoItem.downloadTipText.setText(FunSDK.TS("Downloading") + "\n" + alarm.getDownloadProgress() + "%");
        } else {
            // Any other state shows the plain play button with an empty bar and no tip.
            holder.videoItem.playButton.setVisibility(View.VISIBLE);
            holder.videoItem.progressBar.setVisibility(View.VISIBLE);
            holder.videoItem.downloadTipText.setVisibility(View.GONE);
            holder.videoItem.progressBar.setProgress(0);
        }

    }

    /**
     * Redraws only the download part of one row, without rebinding the list. The stored holder is
     * used only when its current adapter position still holds this same alarm; otherwise the
     * update is skipped and the next bind draws the state.
     */
    public void refreshDownloadState(AlarmInfo alarm) {
        if (alarm != null) {
            AlarmViewHolder holder = (AlarmViewHolder)this.viewHoldersByAlarm.get(alarm);
            if (holder != null) {
                int pos = holder.getAdapterPosition();
                AlarmPicVideoInfo bound = pos >= 0 ? this.getAlarm(pos) : null;
                if (bound != null && alarm.equals(bound.getAlarmInfo())) {
                    this.bindDownloadState(holder, alarm);
                }
            }

        }
    }

    /**
     * Serves two callers. A user tap (userClick true) flips the row's entry in checkedItems, while
     * binding (userClick false) only redraws the flag from the existing entry. For example, an
     * unchecked row 3 that is tapped goes into the map and gets the selected icon; on later binds
     * it stays selected because the entry is found and userClick is false.
     */
    public final void toggleItemChecked(ImageView flag, int position, boolean userClick) {
        if (position >= 0 && position < this.alarmList.size()) {
            try {
                boolean checked = false;
                AlarmPicVideoInfo info = (AlarmPicVideoInfo)this.checkedItems.get(position);
                if (info == null) {
                    if (userClick) {
                        info = (AlarmPicVideoInfo)this.alarmList.get(position);
                        this.checkedItems.put(position, info);
                        checked = true;
                    }
                } else if (!userClick) {
                    checked = true;
                } else {
                    this.checkedItems.remove(position);
                    checked = false;
                }

                if (checked) {
                    this.applySelectedIcon(flag);
                } else {
                    // A row drawn unchecked means not everything is checked, so the selectAll flag
                    // is dropped.
                    this.selectAll = false;
                    this.applyNormalIcon(flag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.listener != null) {
                // Tells the listener whether every row is checked; 4 entries in checkedItems for a
                // list of 4 gives true. This runs on every multi-select bind as well as on taps.
                this.listener.onSelectAllChanged(this.checkedItems.size() == this.alarmList.size());
            }

        }
    }

    /**
     * Registers the adapter as the loader's callback so finished thumbnails arrive in
     * onPictureLoaded. recyclerView is kept for the tag lookups that find row views by position.
     */
    public AlarmPicVideoAdapter(Context context, RecyclerView recyclerView) {
        this.thumbnailLoader = new AlarmPicLoader(context);
        this.thumbnailLoader.setCallback(this);
        this.recyclerView = recyclerView;
    }


    /**
     * Binding reads deviceId, so setting it before the list lets the first bind use the right
     * permissions and paths. It also passes the id to the loader and refreshes showCheckBox from
     * the delete permission.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        if (this.thumbnailLoader != null) {
            this.thumbnailLoader.setDevId(deviceId);
        }

        this.showCheckBox = DataCenter.getInstance().hasDeleteAlarmPermission(deviceId);
    }

    /**
     * Replaces the contents in place and returns false for a null list. selectedIndex goes back to
     * 0, and if selectAll is on every new position is checked. firstShowIndex is only reported to
     * the listener through selectAlarmAt, not stored, and that call also rebinds all rows.
     */
    public boolean setAlarmList(List<AlarmPicVideoInfo> list, int firstShowIndex) {
        if (list != null && this.alarmList != null) {
            try {
                this.alarmList.clear();
                this.alarmList.addAll(list);
                this.selectedIndex = 0;
                if (this.selectAll) {
                    for(int pos = 0; pos < this.alarmList.size(); ++pos) {
                        AlarmPicVideoInfo alarm = (AlarmPicVideoInfo)this.alarmList.get(pos);
                        this.checkedItems.put(pos, alarm);
                    }
                }

                return this.selectAlarmAt(firstShowIndex);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isMultiSelect() {
        return this.multiSelect;
    }

    public boolean isSwipeEnabled() {
        return this.swipeEnabled;
    }

    /**
     * Multi-select forces swiping on: with multiSelect true the field becomes true whatever
     * enabled is.
     */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled || this.multiSelect ? true : false;
    }

    /**
     * Entering the mode creates a new empty checkedItems, dropping earlier checks, and resets
     * selectedIndex; leaving it empties the map but keeps it. swipeEnabled follows the mode, and
     * the full rebind switches every flag style and each row's swipe lock.
     */
    public void setMultiSelectMode(boolean enable) {
        this.multiSelect = enable;
        this.swipeEnabled = this.multiSelect;
        if (this.multiSelect) {
            this.checkedItems = new HashMap<>();
            this.selectedIndex = 0;
        } else if (this.checkedItems != null) {
            this.checkedItems.clear();
        }

        this.notifyDataSetChanged();
    }

    public void setListener(AlarmPicVideoListener l) {
        this.listener = l;
    }

    /**
     * Clears data, checks and the loader (passing clearThumb on) and returns every flag to its
     * default, but does not notify the RecyclerView. Rows keep showing until refresh or
     * setAlarmList causes a rebind.
     */
    public void reset(boolean clearThumb) {
        if (this.alarmList != null) {
            this.alarmList.clear();
        }

        if (this.checkedItems != null) {
            this.checkedItems.clear();
        }

        if (this.thumbnailLoader != null) {
            this.thumbnailLoader.clear(clearThumb);
        }

        this.selectedIndex = 0;
        this.multiSelect = false;
        this.selectAll = false;
        this.swipeEnabled = false;
    }

    @Override
    public int getItemCount() {
        return this.alarmList == null ? 0 : this.alarmList.size();
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout holding both halves; onBindViewHolder hides the one
        // that does not apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_pic_video, (ViewGroup)null);
        BaseActivity.translateViewTexts((ViewGroup) view);
        return new AlarmViewHolder(view);
    }

    /**
     * View references for one half of a row. The same class serves both halves, so some fields
     * stay null on one side: rightLayout is set only for pictures, while rightFrame, playButton,
     * progressBar, downloadTipText and viewPicButton are set only for video.
     */
    public class ItemViews {
        public RelativeLayout rootLayout;
        public TextView timeText;
        public TextView messageText;
        public TextView channelText;
        public ImageView thumbnail;
        public ImageView bottomLine;
        public RelativeLayout  leftLayout;
        public FrameLayout rightLayout;
        public ImageView flagCircle;
        public SwipeMenuLayout swipeMenu;
        public BtnColorBK deleteButton;
        public BtnColorBK viewPicButton;
        public RelativeLayout itemLayout;
        public FrameLayout rightFrame;

        public ImageView playButton;

        public ProgressBar progressBar;

        public TextView downloadTipText;

        // 低电量提醒

        public ImageView lowPowerIcon;
        public BatteryView batteryView;


    }

    /**
     * Holds both halves of a row and wires their listeners once, at creation. The handlers read
     * getAdapterPosition at click time because the holder is reused for other positions.
     */
    public class AlarmViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout dateFlagLayout;
        public TextView dateText;
        public ItemViews picItem;
        public ItemViews videoItem;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            this.dateText = itemView.findViewById(R.id.tv_date_flag);
            this.dateFlagLayout = itemView.findViewById(R.id.ll_date_flag);
            this.picItem = new ItemViews();
            this.picItem.rootLayout = itemView.findViewById(R.id.layout_alarm_pic_video_pic);
            this.picItem.timeText = itemView.findViewById(R.id.tv_item_alarm_pic_video_pic_time);
            this.picItem.messageText = itemView.findViewById(R.id.tv_item_alarm_pic_video_pic_msg);
            this.picItem.thumbnail = itemView.findViewById(R.id.iv_item_alarm_pic_video_pic_thumb);
            this.picItem.bottomLine = itemView.findViewById(R.id.iv_item_alarm_pic_video_pic_line_bottom);
            this.picItem.leftLayout = itemView.findViewById(R.id.rl_item_alarm_pic_video_pic_left);
            this.picItem.rightLayout = itemView.findViewById(R.id.rl_item_alarm_pic_video_pic_right);
            this.picItem.flagCircle = itemView.findViewById(R.id.iv_item_alarm_pic_video_pic_circle);
            this.picItem.deleteButton = itemView.findViewById(R.id.iv_pic_item_alarm_msg_delete);
            this.picItem.itemLayout = itemView.findViewById(R.id.rl_pic_item);
            this.picItem.swipeMenu = itemView.findViewById(R.id.sl_pic_item);
            this.picItem.channelText = itemView.findViewById(R.id.tv_item_alarm_pic_video_pic_chn);

            this.picItem.lowPowerIcon = itemView.findViewById(R.id.iv_item_alarm_pic_video_pic_low_power_alarm_ic);
            this.picItem.batteryView = itemView.findViewById(R.id.iv_item_batteryView);

            this.videoItem = new ItemViews();
            this.videoItem.rootLayout = itemView.findViewById(R.id.layout_alarm_pic_video_video);
            this.videoItem.timeText = itemView.findViewById(R.id.tv_item_alarm_pic_video_video_time);
            this.videoItem.messageText = itemView.findViewById(R.id.tv_item_alarm_pic_video_video_msg);
            this.videoItem.thumbnail = itemView.findViewById(R.id.iv_item_alarm_pic_video_video_thumb);
            this.videoItem.bottomLine = itemView.findViewById(R.id.iv_item_alarm_pic_video_video_line_bottom);
            this.videoItem.leftLayout = itemView.findViewById(R.id.rl_item_alarm_pic_video_video_left);
            this.videoItem.rightFrame = itemView.findViewById(R.id.rl_item_alarm_pic_video_video_right);
            this.videoItem.flagCircle = itemView.findViewById(R.id.iv_item_alarm_pic_video_video_circle);
            this.videoItem.deleteButton = itemView.findViewById(R.id.iv_video_item_alarm_msg_delete);
            this.videoItem.itemLayout = itemView.findViewById(R.id.rl_video_item);
            this.videoItem.swipeMenu = itemView.findViewById(R.id.sl_video_item);
            this.videoItem.viewPicButton = itemView.findViewById(R.id.btn_video_item_view_pic);
            this.videoItem.channelText = itemView.findViewById(R.id.tv_item_alarm_pic_video_video_chn);
            this.videoItem.playButton = itemView.findViewById(R.id.iv_video_play);
            this.videoItem.progressBar = itemView.findViewById(R.id.pb_video_download);
            this.videoItem.downloadTipText = itemView.findViewById(R.id.tv_download_progress);

            this.videoItem.lowPowerIcon = itemView.findViewById(R.id.iv_item_alarm_pic_video_video_low_power_ic);
            this.videoItem.batteryView = itemView.findViewById(R.id.iv_item_video_batteryView);

            // Taps on the outer layout are forwarded to itemLayout so one handler serves both
            // areas; long presses are forwarded the same way below.
            this.picItem.rootLayout.setOnClickListener(view -> AlarmViewHolder.this.picItem.itemLayout.performClick());
            this.picItem.itemLayout.setOnClickListener(view -> {

                int position = getAdapterPosition();

                if (position >= 0 && position < AlarmPicVideoAdapter.this.alarmList.size()) {

                    // In multi-select the tap toggles this row's check. The flag is looked up
                    // through the pic_flag tag set at bind time, not taken from this holder.
                    if (AlarmPicVideoAdapter.this.multiSelect) {
                        ImageView flagCircle = (ImageView) AlarmPicVideoAdapter.this.recyclerView.findViewWithTag("pic_flag:" + position);
                        AlarmPicVideoAdapter.this.toggleItemChecked(flagCircle, position, true);

                    } else {
                        if (AlarmPicVideoAdapter.this.listener != null) {
                            // Outside multi-select, the old selected row's flag is found by its
                            // tag and reset before selectedIndex moves, and the listener is told
                            // with type 2 for the picture half. Nothing changes when no listener
                            // is set.
                            ImageView oldColorImage = (ImageView) AlarmPicVideoAdapter.this.recyclerView.findViewWithTag("pic_flag:" + AlarmPicVideoAdapter.this.selectedIndex);
                            if (oldColorImage != null) {
                                AlarmPicVideoAdapter.this.applyNormalIcon(oldColorImage);
                            }

                            AlarmPicVideoAdapter.this.selectedIndex = position;
                            AlarmPicVideoAdapter.this.listener.onItemSelected(view, 2, AlarmPicVideoAdapter.this.selectedIndex);

                        }

                    }

                    // A full rebind follows either way, so every flag is redrawn from
                    // selectedIndex or checkedItems.
                    AlarmPicVideoAdapter.this.notifyDataSetChanged();



                }
            });
            this.videoItem.rootLayout.setOnClickListener(view -> AlarmViewHolder.this.videoItem.itemLayout.performClick());
            this.videoItem.itemLayout.setOnClickListener(view -> {


                int position = getAdapterPosition();

                if (position >= 0 && position < AlarmPicVideoAdapter.this.alarmList.size()) {

                    if (AlarmPicVideoAdapter.this.multiSelect) {

                        // Follows the same steps as the picture half, but with video_flag tags.
                        ImageView flagCircle = (ImageView) AlarmPicVideoAdapter.this.recyclerView.findViewWithTag("video_flag:" + position);
                        AlarmPicVideoAdapter.this.toggleItemChecked(flagCircle, position, true);

                    } else {

                        if (AlarmPicVideoAdapter.this.listener != null) {

                            ImageView oldColorImage = (ImageView) AlarmPicVideoAdapter.this.recyclerView.findViewWithTag("video_flag:" + AlarmPicVideoAdapter.this.selectedIndex);
                            if (oldColorImage != null) {
                                AlarmPicVideoAdapter.this.applyNormalIcon(oldColorImage);
                            }

                            AlarmPicVideoAdapter.this.selectedIndex = position;
                            // The video half reports type 1 and also draws its own flag as
                            // selected at once, before the rebind below.
                            AlarmPicVideoAdapter.this.listener.onItemSelected(view, 1, AlarmPicVideoAdapter.this.selectedIndex);
                            AlarmPicVideoAdapter.this.applySelectedIcon(AlarmViewHolder.this.videoItem.flagCircle);
                        }


                    }

                    AlarmPicVideoAdapter.this.notifyDataSetChanged();


                }
            });
            this.picItem.rootLayout.setOnLongClickListener(view -> AlarmViewHolder.this.picItem.itemLayout.performLongClick());
            this.picItem.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens multi-select only when showCheckBox holds the delete
                    // permission and the mode is not already on. Returning true consumes the
                    // press; returning false lets normal handling continue.
                    if (!AlarmPicVideoAdapter.this.showCheckBox) {
                        return false;
                    } else {
                        if (!AlarmPicVideoAdapter.this.multiSelect) {
                            AlarmPicVideoAdapter.this.listener.onMultiSelectMode(true);
                            return true;
                        }

                        return false;
                    }
                }
            });
            this.videoItem.rootLayout.setOnLongClickListener(view -> AlarmViewHolder.this.videoItem.itemLayout.performLongClick());
            this.videoItem.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!AlarmPicVideoAdapter.this.showCheckBox) {
                        return false;
                    } else {
                        if (!AlarmPicVideoAdapter.this.multiSelect) {
                            AlarmPicVideoAdapter.this.listener.onMultiSelectMode(true);
                            return true;
                        }

                        return false;
                    }
                }
            });
            this.picItem.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getAdapterPosition is -1 for an unbound holder, which makes get throw.
                        // The catch absorbs that, and the call after the try still runs.
                        int position = getAdapterPosition();
                        AlarmPicVideoInfo alarm = (AlarmPicVideoInfo)AlarmPicVideoAdapter.this.alarmList.get(position);
                        AlarmPicVideoAdapter.this.listener.onDeleteAlarm(v, alarm, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AlarmViewHolder.this.picItem.swipeMenu.h();

                }
            });
            this.videoItem.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int position = getAdapterPosition();
                        AlarmPicVideoInfo alarm = (AlarmPicVideoInfo)AlarmPicVideoAdapter.this.alarmList.get(position);
                        AlarmPicVideoAdapter.this.listener.onDeleteAlarm(v, alarm, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AlarmViewHolder.this.videoItem.swipeMenu.h();

                }
            });
            this.videoItem.viewPicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int position = getAdapterPosition();
                        // Unlike delete, only the position is passed to the listener.
                        AlarmPicVideoAdapter.this.listener.onViewPicture(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AlarmViewHolder.this.videoItem.swipeMenu.h();

                }
            });
        }
    }

    @Override
    public void onBindViewHolder(AlarmViewHolder holder, int position) {
        // Binds one alarm into whichever half applies, then the date header, bottom line and
        // thumbnail. Every step runs inside one try, so a failure is printed and leaves that row
        // partly bound instead of breaking the list.
        if (position >= 0 && position < this.alarmList.size()) {

            try {
                AlarmPicVideoInfo alarm = (AlarmPicVideoInfo)this.alarmList.get(position);
                if (alarm.getAlarmInfo() != null) {
                    // Recorded first so refreshDownloadState can later find this holder for the
                    // alarm.
                    this.viewHoldersByAlarm.put(alarm.getAlarmInfo(), holder);
                }

                if (alarm != null) {
                    Bitmap bitmap = null;

                    // 开启云录像权限的机型
                    if (alarm.isHaveVideo()
                            && DataCenter.getInstance().hasViewCloudVideoPermission(this.deviceId)         // 拥有权限
                    ) {


                        // The video half is used only when the alarm has video and the device
                        // grants cloud video viewing; otherwise the picture half shows, even for a
                        // video alarm.
                        holder.picItem.rootLayout.setVisibility(View.GONE);
                        holder.videoItem.rootLayout.setVisibility(View.VISIBLE);
                        holder.videoItem.timeText.setText(alarm.getAlarmTime());

                        // 若当前是IOT设备 并且是报警是 IOTAlarm 时，则获取extInfo的信息作为底部文本框的内容
                        if (DataCenter.getInstance().findDeviceInfo(this.deviceId) != null && "IOTAlarm".equals(alarm.getAlarmEvent())){
                            // 将extinfo作为显示的内容
                            holder.videoItem.messageText.setText(alarm.getAlarmInfo().getExtInfo());
                            holder.videoItem.channelText.setVisibility(View.GONE);

                        }else {
                            // Other events show their display name, with the channel label only on
                            // multi-channel devices.
                            holder.videoItem.messageText.setText(AlarmPushManager.getAlarmDisplayName(alarm.getAlarmEvent()));
                            if (DeviceTypeUtil.isMultiChannelDevice(holder.itemView.getContext(),deviceId)){
                                holder.videoItem.channelText.setVisibility(View.VISIBLE);
                            }else {

                                holder.videoItem.channelText.setVisibility(View.GONE);
                            }
                        }

                        // A low-battery event overrides the message set above with the battery
                        // reminder and hides the view-picture button; bindLowBattery draws the
                        // battery level further down.
                        if (StringUtils.contrast(alarm.getAlarmInfo().getEvent(),"LowBatteryAlarm")){
                            holder.videoItem.messageText.setText(FunSDK.TS("TR_Battery_reminder"));
                            holder.videoItem.lowPowerIcon.setVisibility(View.VISIBLE);
                            holder.videoItem.viewPicButton.setVisibility(View.GONE);
                        }else {
                            holder.videoItem.lowPowerIcon.setVisibility(View.GONE);
                            holder.videoItem.viewPicButton.setVisibility(View.VISIBLE);
                        }

                        // Click handlers and onPictureLoaded find this row's views by these
                        // position tags. They are rewritten on every bind because the holder may
                        // now show another position.
                        holder.videoItem.thumbnail.setTag("video_thumb:" + position);
                        holder.videoItem.rootLayout.setTag("video_layout:" + position);
                        holder.videoItem.flagCircle.setTag("video_flag:" + position);
                        // Channels are shown one-based: channel 0 reads as the translated channel
                        // label followed by 1.
                        holder.videoItem.channelText.setText(FunSDK.TS("TR_CHANNEL") + (alarm.getAlarmInfo().getChannel() + 1));

                        // Asks for a 96 by 54 video thumbnail. A null result leaves the
                        // placeholder set further down, and a later onPictureLoaded can fill the
                        // view through the video_thumb tag.
                        bitmap = this.thumbnailLoader.getThumbnail(alarm.getAlarmInfo(), 1, position, 96, 54, !this.swipeEnabled);
                        if (this.showCheckBox) {
                            holder.videoItem.deleteButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.videoItem.deleteButton.setVisibility(View.GONE);
                        }

                        // Swipe menus are locked while multi-select is on.
                        holder.videoItem.swipeMenu.setSwipeEnable(this.multiSelect ? false : true);

                        // In multi-select the flag reflects checkedItems without changing it
                        // (userClick false); otherwise it marks selectedIndex.
                        if (this.multiSelect) {
                            this.toggleItemChecked(holder.videoItem.flagCircle, position, false);
                        } else if (this.selectedIndex == position) {
                            this.applySelectedIcon(holder.videoItem.flagCircle);
                        } else {
                            this.applyNormalIcon(holder.videoItem.flagCircle);
                        }

                        // Drawn last in this branch; low-battery rows hide the play button and bar
                        // again further down.
                        this.bindDownloadState(holder, alarm.getAlarmInfo());
                    } else {
                        holder.videoItem.rootLayout.setVisibility(View.GONE);
                        holder.picItem.rootLayout.setVisibility(View.VISIBLE);
                        holder.picItem.timeText.setText(alarm.getAlarmTime());
                        // 若当前是IOT设备 并且是报警是 IOTAlarm 时，则获取extInfo的信息作为底部文本框的内容
                        if (DataCenter.getInstance().findDeviceInfo(this.deviceId) != null && "IOTAlarm".equals(alarm.getAlarmEvent())){
                            // 将extinfo作为显示的内容
                            holder.picItem.messageText.setText(alarm.getAlarmInfo().getExtInfo());
                            holder.picItem.channelText.setVisibility(View.GONE);

                        }else {
                            holder.picItem.messageText.setText(AlarmPushManager.getAlarmDisplayName(alarm.getAlarmEvent()));

                            if (DeviceTypeUtil.isMultiChannelDevice(holder.itemView.getContext(),deviceId)){
                                holder.picItem.channelText.setVisibility(View.VISIBLE);
                            }else {

                                holder.picItem.channelText.setVisibility(View.GONE);
                            }
                        }

                        if (StringUtils.contrast(alarm.getAlarmInfo().getEvent(),"LowBatteryAlarm")){
                            holder.picItem.messageText.setText(FunSDK.TS("TR_Battery_reminder"));
                            holder.picItem.lowPowerIcon.setVisibility(View.VISIBLE);
                        }else {
                            holder.picItem.lowPowerIcon.setVisibility(View.GONE);
                        }

                        holder.picItem.thumbnail.setTag("pic_thumb:" + position);
                        holder.picItem.rootLayout.setTag("pic_layout:" + position);
                        holder.picItem.flagCircle.setTag("pic_flag:" + position);
                        holder.picItem.channelText.setText(FunSDK.TS( "TR_CHANNEL") + (alarm.getAlarmInfo().getChannel() + 1));
                        // A picture thumbnail is requested only when the alarm has a picture;
                        // otherwise bitmap stays null and the no-picture icon is used below.
                        if (alarm.isHavePic()) {
                            bitmap = this.thumbnailLoader.getThumbnail(alarm.getAlarmInfo(), 2, position, 96, 54, !this.swipeEnabled);
                        }


                        if (this.showCheckBox) {
                            holder.picItem.deleteButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.picItem.deleteButton.setVisibility(View.GONE);
                        }

                        holder.picItem.swipeMenu.setSwipeEnable(this.multiSelect ? false : true);
                        if (this.multiSelect) {
                            this.toggleItemChecked(holder.picItem.flagCircle, position, false);
                        } else if (this.selectedIndex == position) {
                            this.applySelectedIcon(holder.picItem.flagCircle);
                        } else {
                            this.applyNormalIcon(holder.picItem.flagCircle);
                        }
                    }

                    // The date header never shows on the first row, even when its flag is set.
                    if (alarm.isShowTopFlag() && position != 0) {
                        holder.dateFlagLayout.setVisibility(View.VISIBLE);
                        holder.dateText.setText(alarm.getAlarmDate());
                    } else {
                        holder.dateFlagLayout.setVisibility(View.GONE);
                    }

                    // The bottom divider is hidden on rows whose bottom flag is set and shown
                    // otherwise; only the visible half is touched.
                    if (alarm.isShowBottomFlag()) {
                        if (holder.videoItem.rootLayout.getVisibility() == View.VISIBLE) {
                            holder.videoItem.bottomLine.setVisibility(View.GONE);
                        } else if (holder.picItem.rootLayout.getVisibility() == View.VISIBLE) {
                            holder.picItem.bottomLine.setVisibility(View.GONE);
                        }
                    } else if (holder.videoItem.rootLayout.getVisibility() == View.VISIBLE) {
                        holder.videoItem.bottomLine.setVisibility(View.VISIBLE);
                    } else if (holder.picItem.rootLayout.getVisibility() == View.VISIBLE) {
                        holder.picItem.bottomLine.setVisibility(View.VISIBLE);
                    }

                    // Thumbnail choice for pictures: low-battery rows get the low-power background
                    // and battery level. Otherwise the order is a live bitmap, then a placeholder
                    // for alarms with a picture, then the no-picture icon. A recycled bitmap
                    // counts as missing.
                    if (holder.picItem.rootLayout.getVisibility() == View.VISIBLE) {
                        // 低电量
                        if (StringUtils.contrast(alarm.getAlarmInfo().getEvent(),"LowBatteryAlarm")){
                            bindLowBattery(holder.picItem,alarm);
                        }else {
                            holder.picItem.batteryView.setVisibility(View.GONE);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                holder.picItem.thumbnail.setImageBitmap(bitmap);
                            } else if (alarm.isHavePic()) {
                                holder.picItem.thumbnail.setImageResource(R.drawable.monitor_bg);
                            } else {
                                holder.picItem.thumbnail.setImageResource(R.drawable.ic_alarm_no_pic);
                            }
                        }



                    } else if (holder.videoItem.rootLayout.getVisibility() == View.VISIBLE) {
                        // Low-battery video rows hide the play button and bar that
                        // bindDownloadState just set.
                        if (StringUtils.contrast(alarm.getAlarmInfo().getEvent(),"LowBatteryAlarm")){
                            holder.videoItem.playButton.setVisibility(View.GONE);
                            holder.videoItem.progressBar.setVisibility(View.GONE);
                            bindLowBattery(holder.videoItem,alarm);

                        }else {
                            holder.videoItem.batteryView.setVisibility(View.GONE);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                holder.videoItem.thumbnail.setImageBitmap(bitmap);
                            } else  {
                                holder.videoItem.thumbnail.setImageResource(R.drawable.monitor_bg);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }



    /**
     * Shows the low-power background and, when parseElectricity yields 0..100 from the alarm's
     * extra info, the battery view with that percent. For example, Electricity 35 shows 35%, while
     * -1 hides the view.
     */
    public final void bindLowBattery(ItemViews itemViews, AlarmPicVideoInfo alarm) {

        itemViews.thumbnail.setImageResource(R.drawable.low_power_bg);
        int devElectricity = parseElectricity(alarm.getAlarmInfo().getExtInfo());
        Log.d("devElectricity", "onBindViewHolder: devElectricity:" + devElectricity);
        if (devElectricity >= 0){
            itemViews.batteryView.setShowPercent(true);
            itemViews.batteryView.setPercent(devElectricity);
            itemViews.batteryView.setVisibility(View.VISIBLE);
        }else {
            itemViews.batteryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPictureLoaded(boolean success, String cacheKey, Bitmap bitmap, int fileType, int position) {
        if (success) {
            ImageView iv = null;
            if (fileType == 2) {
                iv = (ImageView)this.recyclerView.findViewWithTag("pic_thumb:" + position);
            } else if (fileType == 1) {
                iv = (ImageView)this.recyclerView.findViewWithTag("video_thumb:" + position);
            }

            if (iv != null && bitmap != null && !bitmap.isRecycled()) {
                iv.setImageBitmap(bitmap);
            }

        }
    }

    /**
     * Requests one alarm's picture for the caller's own callback, passing 0 for both sizes and -1
     * where binding passes the row position. An alarm without a picture gets an immediate failure
     * callback with type 2 and position -1. A position past the end, or an entry without info,
     * produces no callback at all.
     */
    public void loadPicThumbnail(int pos, AlarmPicLoader.PictureLoadCallback callback) {
        if (this.alarmList != null && pos < this.alarmList.size()) {
            AlarmPicVideoInfo alarm = (AlarmPicVideoInfo)this.alarmList.get(pos);
            if (alarm != null && alarm.getAlarmInfo() != null) {
                if (alarm.isHavePic()) {
                    AlarmInfo info = alarm.getAlarmInfo();
                    if (info != null) {
                        this.thumbnailLoader.loadPicture(info, 2, 0, 0, -1, callback);
                    }
                } else if (callback != null) {
                    callback.onPictureLoaded(false, (String)null, (Bitmap)null, 2, -1);
                }

            }
        }
    }

    /**
     * Reports one item to the listener without touching selectedIndex. An index past the end falls
     * back to 0, so 7 in a 5-item list reports item 0; a negative index or an empty list returns
     * false. Type 1 is sent when the alarm's info is video and cloud video viewing is allowed,
     * else type 2. The result is true once the entry has info, whether or not a listener is set.
     */
    public boolean notifyItemSelected(int position) {
        if (this.alarmList != null && !this.alarmList.isEmpty() && position >= 0) {
            if (position >= this.alarmList.size()) {
                position = 0;
            }

            AlarmPicVideoInfo alarm = (AlarmPicVideoInfo)this.alarmList.get(position);
            if (alarm != null && alarm.getAlarmInfo() != null) {
                AlarmInfo alarmInfo = alarm.getAlarmInfo();
                if (alarmInfo != null) {
                    if (alarmInfo.isVideoInfo()
                            && DataCenter.getInstance().hasViewCloudVideoPermission(this.deviceId)
                    ) {
                        if (this.listener != null) {
                            this.listener.onItemSelected(null, 1, position);
                        }
                    } else if (this.listener != null) {
                        this.listener.onItemSelected(null, 2, position);
                    }
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Public entry for a full rebind, for example after reset, which does not notify by itself.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }
}
