/*
 * Shows a device's alarm messages with a video player, acting as the presenter's view and as the
 * adapter's listener. Setup wires the views, creates the presenter and asks it to reload the
 * device. The answer arrives in onSystemInfoResult, which calls loadDay; the presenter then loads
 * the day and reports onLoadFinished. showAlarms next pulls the filtered alarms from the presenter
 * into the adapter, and scrolling asks the presenter for more. The day, the filters, the edit mode
 * and the resumed and playbackHeld flags are the state shared between the buttons, the list
 * callbacks and the presenter.
 */
package com.sydevia.activity.alarm.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.alarm.AlarmGroup;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.lib.sdk.bean.alarm.AlarmPicVideoInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.activity.alarm.AlarmPicViewActivity;
import com.sydevia.activity.alarm.presenter.AlarmPicVideoShowPresenter;
import com.ui.controls.XTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import alarm.picvideo.AlarmPicVideoAdapter;
import app.base.BaseActivity;
import app.util.TimeUtils;
import app.core.ui.alarm.listener.AlarmPicVideoListener;
import app.main.page.alarm.view.AlarmPlaybackView;
import app.widget.dialog.loading.LoadingDialog;

/**
 * A device's alarm messages, newest first from the day shown back over the presenter's range of
 * days, with a player for their videos: pick a day, filter by event or channel, play a video,
 * open a picture, select several to delete or put on the cloud disk, download the video playing.
 * Extras: "devId", "devType", "cloudState".
 */
public class AlarmPicVideoShowActivity extends BaseActivity implements AlarmPlaybackView, AlarmPicVideoListener {

    public AlarmPicVideoShowPresenter presenter;
    public AlarmPicVideoAdapter adapter;
    public RecyclerView listView;
    public LinearLayoutManager layoutManager;
    public TextView dateText;
    public TextView stateText;
    public TextView playTimeText;
    public TextView cloudTip;
    public ProgressBar playProgress;
    public ProgressBar loadingBar;
    public View editBar;
    public Button selectAllButton;
    public Button uploadButton;
    public String devId;
    public int devType;
    /**
     * Changed in place by the day buttons; loadDay hands the presenter a clone, so the presenter
     * never sees these later changes.
     */
    public Calendar day = Calendar.getInstance();
    /**
     * null means every event; it is set only from the filter dialog.
     */
    public String eventFilter;
    /**
     * -1 means every channel; passed to both the presenter and loadAlarms.
     */
    public int channelFilter = -1;
    /**
     * True only between onResume and onPause; shouldHoldPlayback answers from it.
     */
    public boolean resumed;
    /**
     * Set when the presenter held playback while the screen was not resumed, so onResume knows to
     * resync the player.
     */
    public boolean playbackHeld;

    /** The layout of this screen: the player takes the screen's width (landscape video). */
    public int getLayoutId() {
        // The portrait subclass returns another layout; any layout returned must contain every
        // view id that onActivityCreated looks up.
        return R.layout.activity_alarm_pic_video_show;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        devId = getIntent().getStringExtra("devId");
        devType = getIntent().getIntExtra("devType", 0);
        // A pushed alarm ("alarmTime") opens the list on its day.
        Calendar alarmDay = TimeUtils.parseDate(getIntent().getStringExtra("alarmTime"));
        if (alarmDay != null) {
            day = alarmDay;
        }
        XTitleBar titleBar = findViewById(R.id.alarm_pic_video_title);
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
        // Falls back to the raw device id when the device is not in DataCenter.
        titleBar.setTitleText(info != null ? info.getDevName() : devId);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        dateText = findViewById(R.id.tv_alarm_date);
        stateText = findViewById(R.id.tv_alarm_play_state);
        playTimeText = findViewById(R.id.tv_alarm_play_time);
        cloudTip = findViewById(R.id.tv_alarm_cloud_tip);
        playProgress = findViewById(R.id.pb_alarm_play);
        loadingBar = findViewById(R.id.pb_alarm_loading);
        editBar = findViewById(R.id.ll_alarm_edit);
        selectAllButton = findViewById(R.id.btn_alarm_select_all);
        uploadButton = findViewById(R.id.btn_alarm_upload);
        // All these buttons click through to this activity and are told apart by id in
        // onResultCode.
        for (int id : new int[]{R.id.btn_alarm_prev_day, R.id.btn_alarm_next_day, R.id.btn_alarm_filter,
                R.id.btn_alarm_download, R.id.btn_alarm_select_all, R.id.btn_alarm_delete,
                R.id.btn_alarm_upload, R.id.btn_alarm_cancel}) {
            findViewById(id).setOnClickListener(this);
        }

        listView = findViewById(R.id.rv_alarm_list);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        adapter = new AlarmPicVideoAdapter(this, listView);
        adapter.setDeviceId(devId);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll passes the last visible row to the presenter, which decides whether
                // to fetch more. The presenter is assigned a few lines below, before the list can
                // lay out or scroll.
                presenter.loadMoreIfNeeded(layoutManager.findLastVisibleItemPosition());
            }
        });

        presenter = new AlarmPicVideoShowPresenter(this);
        // The player is placed in its container before anything can start playback.
        presenter.initPlayer(this, (ViewGroup) findViewById(R.id.fl_alarm_player));
        presenter.setDeviceId(devId);
        presenter.checkCloudPermission();
        // The date shows at once; the list itself is first loaded only after reloadDevice answers
        // through onSystemInfoResult.
        showDay();
        presenter.reloadDevice();
    }

    private void showDay() {
        dateText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime()));
    }

    private void loadDay() {
        showDay();
        // The old rows are dropped and redrawn empty before the new day is asked for, so the
        // previous day never shows under the new date.
        adapter.reset(false);
        adapter.refresh();
        presenter.loadDate((Calendar) day.clone());
    }

    /** The alarms the presenter holds, filtered, into the list. */
    private void showAlarms() {
        List<AlarmPicVideoInfo> alarms = presenter.loadAlarms(eventFilter, channelFilter);
        int target = presenter.getTargetPosition();
        // A null result becomes an empty list, and a negative target is clamped to 0 for the
        // adapter.
        adapter.setAlarmList(alarms != null ? alarms : new ArrayList<>(), Math.max(target, 0));
        adapter.refresh();
        // The list scrolls only for a target past the first row, since row 0 is already in view.
        if (target > 0) {
            listView.scrollToPosition(target);
        }
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_alarm_prev_day) {
            // Calendar.add rolls over month and year, e.g. one day before the 1st is the last day
            // of the previous month.
            day.add(Calendar.DAY_OF_MONTH, -1);
            loadDay();
        } else if (id == R.id.btn_alarm_next_day) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            loadDay();
        } else if (id == R.id.btn_alarm_filter) {
            showFilterDialog();
        } else if (id == R.id.btn_alarm_download) {
            // The download task list opens only when the presenter started a download; otherwise a
            // toast says no video was found.
            if (presenter.downloadFirstFile()) {
                startActivity(new Intent(this, DownloadTaskActivity.class));
            } else {
                Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btn_alarm_select_all) {
            // Toggles: a fully selected list is cleared, otherwise everything is selected.
            if (adapter.selectAll) {
                adapter.deselectAll();
            } else {
                adapter.selectAll();
            }
        } else if (id == R.id.btn_alarm_delete) {
            if (adapter.hasCheckedItems()) {
                // Edit mode is left at once, without waiting for the delete; the loading dialog
                // stays until setLoadingVisible dismisses it.
                LoadingDialog.getInstance(this).show();
                presenter.selectFromMap(adapter.getCheckedItems());
                setEditMode(false);
            }
        } else if (id == R.id.btn_alarm_upload) {
            if (adapter.hasCheckedItems()) {
                // Unlike delete, upload shows no loading dialog.
                presenter.startCloudUpload(this, adapter.getCheckedItems());
                setEditMode(false);
            }
        } else if (id == R.id.btn_alarm_cancel) {
            setEditMode(false);
        }
    }

    private void setEditMode(boolean edit) {
        // The adapter is switched only when its mode differs, so a call that matches the adapter's
        // current mode, as onMultiSelectMode may make, only shows or hides the edit bar.
        if (adapter.isMultiSelect() != edit) {
            adapter.setMultiSelectMode(edit);
        }
        editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    /** "All", the events of the loaded alarms, and each channel of a multi-channel device. */
    private void showFilterDialog() {
        // events holds each distinct event once, in the order first met across the presenter's
        // alarm groups. labels holds "All", then one label per event, then one per channel, and
        // that order is what maps a chosen row back to a filter.
        final List<String> events = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        labels.add(FunSDK.TS("All"));
        if (presenter.alarmGroups != null) {
            for (AlarmGroup group : presenter.alarmGroups) {
                for (AlarmInfo alarm : group.getInfoList()) {
                    if (alarm.getEvent() != null && !events.contains(alarm.getEvent())) {
                        events.add(alarm.getEvent());
                        labels.add(app.alarm.push.AlarmPushManager.getAlarmDisplayName(alarm.getEvent()));
                    }
                }
            }
        }
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
        // 0 when the device is unknown or has one channel, so channels get no rows then; inside
        // the loop info is never null.
        final int channels = info != null && info.getChnCount() > 1 ? info.getChnCount() : 0;
        for (int i = 0; i < channels; i++) {
            labels.add(info.getChnName(i));
        }
        new AlertDialog.Builder(this)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    // Only "All" clears both filters; picking an event keeps the channel filter
                    // and picking a channel keeps the event filter. With 2 events and 4 channels,
                    // row 2 is the second event, row 3 is channel 0 and row 6 is channel 3.
                    if (which == 0) {
                        eventFilter = null;
                        channelFilter = -1;
                    } else if (which <= events.size()) {
                        eventFilter = events.get(which - 1);
                    } else {
                        channelFilter = which - 1 - events.size();
                    }
                    // The presenter gets the channel every time, even when only the event changed,
                    // and the list is rebuilt from its alarms.
                    presenter.setChannelFilter(channelFilter);
                    showAlarms();
                })
                .show();
    }

    private void openPicture(int position) {
        AlarmPicVideoInfo alarm = adapter.getAlarm(position);
        // Does nothing when the row has no alarm or the alarm carries no AlarmInfo.
        if (alarm == null || alarm.getAlarmInfo() == null) {
            return;
        }
        Intent intent = new Intent(this, AlarmPicViewActivity.class);
        intent.putExtra("alarm", alarm.getAlarmInfo());
        intent.putExtra("devId", devId);
        intent.putExtra("chnId", alarm.getAlarmInfo().getChannel());
        intent.putExtra("devType", devType);
        startActivity(intent);
    }

    // ------------------------------------------------------------ AlarmPicVideoListener

    @Override
    public void onItemSelected(View view, int type, int position) {
        // The index is stored before playing so the presenter's getSelectedInfo calls see this
        // row.
        presenter.setSelectedIndex(position);
        // Type 1 starts the video at the row's start time on the row's channel and shows the
        // loading text until onVideoReady clears it.
        if (type == 1) {
            stateText.setText(FunSDK.TS("Loading_Wait"));
            presenter.playFromTime(adapter.getStartTime(position), adapter.getChannel2(position));
            presenter.updateChannelState(adapter.getChannel2(position));
        } else if (view != null) { // a tap; the list's own selection on loading (no view) opens nothing
            openPicture(position);
        }
    }

    @Override
    public void onSelectAllChanged(boolean allSelected) {
        // The button label follows the adapter's select-all state.
        selectAllButton.setText(FunSDK.TS(allSelected ? "Cancel_Select_All" : "Select_All"));
    }

    @Override
    public void onMultiSelectMode(boolean enabled) {
        setEditMode(enabled);
    }

    @Override
    public void onDeleteAlarm(View view, AlarmPicVideoInfo alarm, int position) {
        // Deletes a single alarm; the dialog stays up until setLoadingVisible dismisses it.
        LoadingDialog.getInstance(this).show();
        presenter.selectInfo(alarm);
    }

    @Override
    public void onViewPicture(int position) {
        openPicture(position);
    }

    // ------------------------------------------------------------ AlarmPlaybackView

    @Override
    public AlarmPicVideoInfo getSelectedInfo() {
        return adapter.getSelectedAlarm();
    }

    @Override
    public void onLoadFinished(boolean loadMore) {
        setLoadingState(false);
        showAlarms();
    }

    @Override
    public boolean shouldHoldPlayback() {
        // Playback is held whenever the screen is not resumed; onPlaybackHeld then records it for
        // onResume.
        return !resumed;
    }

    @Override
    public void onPlaybackHeld() {
        playbackHeld = true;
    }

    @Override
    public void onSystemInfoResult(boolean success, int error) {
        if (!success) {
            // Error -2 shows the device-not-found text; any other failure shows the not-awake
            // text.
            Toast.makeText(this, FunSDK.TS(error == -2 ? "EE_DVR_ARSP_NO_DEVICE" : "TR_Dev_Not_Awake"), Toast.LENGTH_SHORT).show();
        }
        // The alarms are kept by the cloud, so they are listed whether or not the device answers.
        loadDay();
    }

    @Override
    public void onVideoReady() {
        stateText.setText("");
    }

    @Override
    public void onVideoWndClick(View view, MotionEvent event) {
        presenter.syncPlayerState();
    }

    @Override
    public void onVideoWndDoubleClick() {
        // A double tap on the video hides or shows the list.
        listView.setVisibility(listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void refreshChannelNames() {
        adapter.refresh();
    }

    @Override
    public void refreshList() {
        showAlarms();
    }

    @Override
    public void setLoadingState(boolean loading) {
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // The dialog is always dismissed; the list is rebuilt only when visible is true.
        LoadingDialog.getInstance(this).dismiss();
        if (visible) {
            showAlarms();
        }
    }

    @Override
    public void setPlayerState(int state) {
        // 0 clears the state text, 1 shows the paused text and -1 shows the not-found text; any
        // other state leaves the text as it is.
        switch (state) {
            case 0:
                stateText.setText("");
                break;
            case 1:
                stateText.setText(FunSDK.TS("Pause"));
                break;
            case -1:
                stateText.setText(FunSDK.TS("Video_Not_Found"));
                break;
            default:
                break;
        }
    }

    @Override
    public void showFishEyeView(SDK_FishEyeFrame frame) {
        stateText.setText(FunSDK.TS("TR_Fish_Eye"));
    }

    @Override
    public void updateCloudStatus(boolean showBuyTip, boolean showCloudMenu) {
        cloudTip.setVisibility(showBuyTip ? View.VISIBLE : View.GONE);
        uploadButton.setVisibility(showCloudMenu ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateProgress(int progress, int playedSeconds, int totalSeconds) {
        playProgress.setProgress(progress);
        // Seconds become mm:ss on both sides, e.g. 125 played of 300 gives "02:05/05:00"; minutes
        // are not wrapped at 60, so 3700 seconds shows as "61:40".
        playTimeText.setText(String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d",
                playedSeconds / 60, playedSeconds % 60, totalSeconds / 60, totalSeconds % 60));
    }

    // ------------------------------------------------------------ life cycle

    @Override
    public void onResume() {
        super.onResume();
        // A playback the presenter held while the screen was away is resynced only now, after the
        // flags say the screen is back.
        resumed = true;
        presenter.setPaused(false);
        if (playbackHeld) {
            playbackHeld = false;
            presenter.syncPlayerState();
        }
    }

    @Override
    public void onPause() {
        // The flags are set before super.onPause so the presenter holds playback from this point
        // on.
        resumed = false;
        presenter.setPaused(true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The thumbnail loader is stopped and the presenter released before super.onDestroy, so no
        // loader or player work outlives the screen.
        adapter.thumbnailLoader.cancel(true);
        presenter.release();
        super.onDestroy();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // SDK messages are not handled by this screen.
        return 0;
    }
}
