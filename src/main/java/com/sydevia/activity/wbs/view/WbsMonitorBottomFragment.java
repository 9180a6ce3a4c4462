/*
 * Drives the bottom control panel under a camera's live view: an intercom layout (talk, snapshot,
 * local view), a PTZ layout (direction pad, zoom, a preset keypad and a grid of function items),
 * and cloud-storage and light-alarm entries. User actions go to the owning WbsMonitorActivity, to
 * a PlaybackRouter or to new activities. onCreateContentView runs findViews, bindListeners and
 * initTags in that order; initTags creates the router and grid helper, registers with
 * PresetManager, refreshes the views and starts an asynchronous cloud-service query. That query's
 * callback sets cloudState and cloudAvailable for the current channel and refreshes again, while
 * the shared PtzCmdManager's callback fills ptzControlCmd, which drives the flip/mirror dialog.
 * Device and channel live in the one MonitorInfoBean made by the two-argument constructor; the
 * no-argument constructor leaves it and the activity null.
 */
package com.sydevia.activity.wbs.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.adapter.ButtonGridAdapter;
import app.dialog.CalendarDialog;
import app.dialog.DialogHelper;
import app.module.monitor.core.contract.MonitorInfo;
import app.main.monitor.preview.presenter.MonitorPresenter;
import app.base.feature.monitor.view.MonitorView;
import app.module.monitor.core.model.MonitorInfoBean;
import app.module.monitor.function.listener.MonitorFunctionListener;
import app.module.monitor.function.presenter.PlaybackRouter;
import app.module.monitor.function.view.FlipMirrorDialog;
import app.module.popup.IntercomPanel;
import app.core.popup.MonitorPopupMenu;
import app.core.device.preset.control.PresetController;
import app.core.manager.PtzCmdManager;
import app.module.utils.GridHelper;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.core.listener.FileActionListener;
import app.module.utils.preset.PresetManager;
import app.sdk.device.manager.cache.CacheUtils;
import app.widget.dialog.loading.LoadingDialog;

import com.lib.FunSDK;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.UartPTZControlCmd;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.ListSelectItem;
import com.ui.controls.PtzView;
import com.ui.controls.RippleButton;
import com.sydevia.activity.DeviceMediaActivity;
import com.sydevia.activity.alarm.MessageNotificationActivity;
import com.sydevia.activity.alarm.view.AlarmPicShowActivity;
import com.sydevia.activity.cloud.view.CloudWebActivity;
import com.sydevia.activity.cloud.view.OldCloudWebActivity;
import com.sydevia.activity.playback.CloudPlayBackActivity;
import com.sydevia.activity.playback.PlayBackActivity;
import com.sydevia.devset.tour.view.TourFragment;
import com.sydevia.widget.IndicatorView;
import com.sydevia.widget.ListSelectItemForCloud;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class WbsMonitorBottomFragment extends BaseFragment implements MonitorView,View.OnClickListener, ButtonCheck.OnButtonClickListener, MonitorFunctionListener,PtzView.OnPtzViewListener, ViewPager.OnPageChangeListener, GridHelper.Callback,PresetManager.PresetListener {
    /**
     * Found inside cloudLayout by findCloudButtons; clicks reach onButtonClick, which opens cloud
     * pictures through the router with type 2.
     */
    private ButtonCheck cloudPicButton;
    /**
     * Opens cloud video through the router with type 1 and channel -1, the same path as the
     * popup's cloud video entry.
     */
    private ButtonCheck cloudVideoButton;
    private View cloudLayout;
    /**
     * Set only when the flip/mirror function item starts a forced request; onPtzCmdResult clears
     * it and refreshes the dialog once, so unforced results from refreshMonitorViews don't redraw
     * it.
     */
    private boolean flipMirrorPending;
    /**
     * Rebuilt on each tap of the add-preset button from the current device and channel; the
     * keypad's turn-to and add buttons call it.
     */
    private PresetController presetController;
    private ButtonCheck snapshotButton;
    private ButtonCheck viewButton;
    /**
     * Whether the cloud playback row is shown; loadCloudServiceState computes it from the service
     * fields and the user's cloud permissions, and refreshMonitorViews reads it.
     */
    private boolean cloudAvailable;
    private MonitorInfoBean monitorInfo;
    /**
     * The intercom panel's layout; it is the view passed to the activity's onPanelStateChanged and
     * showDetectTrackControl.
     */
    private LinearLayout lightAlarmView;
    /**
     * The owning activity; playback state, PTZ, zoom and panel state changes all go through it.
     */
    private WbsMonitorActivity monitorPresenter;
    private IntercomPanel intercomPanel;
    private ListSelectItemForCloud cloudPlaybackItem;
    /**
     * 0 when cloud video isn't supported or no result came, 1 when the channel's service is
     * enabled and unexpired, 2 when enabled but lapsed or not normal, 3 when not enabled for the
     * channel; handed to PlayBackActivity and the cloud row.
     */
    private int cloudState = 0;
    private ListSelectItem localPlaybackItem;
    private ListSelectItem lightAlarmItem;
    /**
     * Detect-track switch row; hidden when the bean reports no support and shown again by
     * onDetectTrackChanged.
     */
    private ListSelectItem normalDetectTrackItem;


    private TextView normalTextView;
    private TextView ptzTextView;


    private View intercomLayout;
    private View ptzLayout;
    private ViewGroup lightLayout;
    private PtzView ptzView;
    private RippleButton talkButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;


    private ViewPager mediaViewPager;
    private IndicatorView indicatorView;

    private CalendarDialog pauseHelper;
    /**
     * scrollToCurrentPage returns early while this is null; onPageSelected asks it for the view at
     * a page position.
     */
    private PresetPagerAdapter pagerAdapter;
    /**
     * Created lazily by showTourFragment and added under fragment_container with its class name as
     * tag, which is how later calls find it again.
     */
    private TourFragment tourFragment;

    /**
     * Vertical drag distance in pixels from the functionLayout touch listener, negative when
     * dragged up; slideInView resets it and hideFunctionPanel starts its exit animation from it.
     */
    private float slideOffset = 0;

    /**
     * Created in initTags; open takes context, device id, a type (1 video, 2 pictures here) and a
     * channel, with -1 from the popup buttons.
     */
    private PlaybackRouter presenter;
    private MonitorPopupMenu popupMenu;


    /**
     * The sliding panel that holds the intercom and PTZ layouts; refreshMonitorViews sizes it to
     * the root view's measured height.
     */
    private RelativeLayout functionLayout;
    private LinearLayout functionLayout2;

    /**
     * Three-column grid of function items built by setupPresetGrid.
     */
    private RecyclerView functionList;

    private ButtonGridAdapter presetAdapter;
    private LinearLayout ptzPanel;
    private PresetKeypad presetPanel;

    private FlipMirrorDialog flipMirrorDialog;
    /**
     * Reset to 0 by refreshMonitorViews; scrollToCurrentPage falls back to page 0 whenever it is
     * not below the adapter's page count.
     */
    private int currentPage;
    private GridHelper gridHelper;
    /**
     * refreshChannelPopup compares a channel's light state with whether lightLayout is in this
     * list to decide whether to refresh.
     */
    private List<View> addedViews = new ArrayList();
    /**
     * Kept so a listener given before the view exists can be attached later in bindListeners.
     */
    private View.OnTouchListener talkTouchListener;
    /**
     * Last flip/mirror command for the current channel; onPtzCmdResult replaces it and the dialog
     * switches change it before sending.
     */
    private UartPTZControlCmd ptzControlCmd;
    /**
     * Shared manager instance; the constructor installs this fragment's result listener on it.
     */
    private PtzCmdManager cloudManager;
    /**
     * Read in onResume to reopen the intercom panel.
     */
    private boolean autoShow;
    public WbsMonitorBottomFragment(){};
    /**
     * Builds the MonitorInfoBean with this fragment as its view and registers the PTZ command
     * callbacks; results are filtered to the bean's current device and channel, so changing them
     * later through setDeviceAndChannel redirects which results are used.
     */
    public WbsMonitorBottomFragment(WbsMonitorActivity iMonitorEntity,FileActionListener actionListener){
        this.monitorPresenter=iMonitorEntity;
        this.monitorInfo=new MonitorInfoBean(this);
        this.monitorInfo.setActionListener(actionListener);
        cloudManager = PtzCmdManager.getInstance();
        cloudManager.setListener(new PtzCmdManager.OnPtzCmdListener() {
            @Override
            public void onPtzCmdResult(String devId, UartPTZControlCmd cmd, int result) {
                // Results are keyed as device id, underscore, channel, so with device "cam1" on
                // channel 2 only "cam1_2" passes.
                if (!StringUtils.contrast(devId, monitorInfo.getDevId() + "_" + monitorInfo.getChannelId())) {
                    return;
                }
                // The loading dialog is dismissed for every result of this channel, including
                // failures, because the flip/mirror actions show it before sending.
                LoadingDialog.getInstance(getContext()).dismiss();
                // Negative results stop here except for these two codes, which continue as if the
                // command had been read.
                if (result < 0 && result != -11406 && result != -400009) {
                    return;
                }
                if (cmd != null) {
                    ptzControlCmd = cmd;
                    // A command not flagged as a modified configuration is normalised before
                    // saving: flip forced off and mirror taken from the manager's stored state for
                    // this channel.
                    if (!ptzControlCmd.isModifyCfg()) {
                        ptzControlCmd.setFlipOperation(false);
                        ptzControlCmd.setMirrorOperation(cloudManager.getMirrorState(monitorInfo.getDevId(), monitorInfo.getChannelId()));
                        cloudManager.saveCmd(monitorInfo.getDevId(), monitorInfo.getChannelId(), ptzControlCmd);
                    }
                } else {
                    // With no command returned, a default one carrying the stored mirror state is
                    // saved, so the dialog's later toggles always have an object to change.
                    ptzControlCmd = new UartPTZControlCmd();
                    ptzControlCmd.setMirrorOperation(cloudManager.getMirrorState(monitorInfo.getDevId(), monitorInfo.getChannelId()));
                    cloudManager.saveCmd(monitorInfo.getDevId(), monitorInfo.getChannelId(), ptzControlCmd);
                }
                // The dialog exists only after the flip/mirror item was tapped once; before that
                // the command is just stored.
                if (flipMirrorDialog == null) {
                    return;
                }
                flipMirrorDialog.setState(ptzControlCmd.isFlipOperation(), ptzControlCmd.isMirrorOperation());
                // Only the request started from the flip/mirror item redraws the dialog, and only
                // once, since the flag is cleared here.
                if (flipMirrorPending) {
                    flipMirrorPending = false;
                    flipMirrorDialog.refresh();
                }
            }

            @Override
            public void onSaveResult(boolean success) {
                // The save result can arrive after the fragment is detached; without a context no
                // dialog or toast is touched.
                if (getContext() == null) {
                    return;
                }
                LoadingDialog.getInstance(getContext()).dismiss();
                if (success) {
                    Toast.makeText(getContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Updates the shared bean; when attached it also hides the tour fragment, which was set up for
     * the previous channel, and requeries cloud service. When not yet attached, initTags runs the
     * query later.
     */
    public void setDeviceAndChannel(String devId, int channelId) {

        this.monitorInfo.setDevId(devId);
        this.monitorInfo.setChannelId(channelId);
        if (isAdded()) {
            hideTourFragment();
            loadCloudServiceState();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a page whose tag equals deviceTag is reported to the activity as opened; other
        // pages and missing views are ignored.
        View pageView = this.pagerAdapter.getPageView(position);
        if (pageView == null || !StringUtils.contrast((String) pageView.getTag(), this.deviceTag)) {
            return;
        }
        this.monitorPresenter.onPanelStateChanged((ViewGroup) pageView, true);
    }

    /**
     * Builds the function grid codes in a fixed order: 0 with detect-track support, 1 and 2 with
     * PTZ, 3 always, 4 with light-alarm control. A PTZ-only device gets [1, 2, 3]; the codes match
     * the cases in handleFunctionItem.
     */
    private void initMenuItems() {
        List arrayList = new ArrayList();
        if (this.monitorInfo.isDetectTrackSupported()) {
            arrayList.add(0);
        }
        if (this.monitorInfo.isPtzSupported()) {
            arrayList.add(1);
            arrayList.add(2);
        }
        arrayList.add(3);
        if (this.monitorInfo.hasLightAlarmControl()) {
            arrayList.add(4);
        }
        setupPresetGrid(arrayList);
    }

    @Override
    public void onPtzDirectionPressed(int direction, boolean isStop) {
        if (this.monitorInfo.hasLightAlarmControl()) {
            PresetManager.getInstance().stopAll();
            this.monitorPresenter.onPtzControl(direction, isStop);
            return;
        }
        if (direction == 1) {
            if (isUpControlEnabled(this.monitorInfo.getDevId())) {
                direction = 0;
            }
        } else if (direction == 0) {
            if (isUpControlEnabled(this.monitorInfo.getDevId())) {
                direction = 1;
            }
        } else if (direction == 2) {
            if (isRightControlEnabled(this.monitorInfo.getDevId())) {
                direction = 3;
            }
        } else if (direction == 3 && isRightControlEnabled(this.monitorInfo.getDevId())) {
            direction = 2;
        }
        this.monitorInfo.setPtzControl(direction, isStop);
    }

    /**
     * Safe before the view exists: without a talk button nothing happens.
     */
    public void releaseTalkButton() {
        if (this.talkButton == null) {
            return;
        }
        this.talkButton.release();
    }

    /**
     * A null listener keeps the one already stored; the stored listener is applied now if the
     * button exists, or later by bindListeners.
     */
    public void setTalkTouchListener(View.OnTouchListener listener) {
        if (listener != null) {
            this.talkTouchListener = listener;
        }
        if (this.talkButton == null) {
            return;
        }
        this.talkButton.setOnTouchListener(this.talkTouchListener);
    }

    public void setTalkGestureEnabled(boolean enabled) {
        if (this.talkButton == null) {
            return;
        }
        this.talkButton.setUpGestureEnable(enabled);
    }

    /**
     * Opens the intercom variant of the panel, hiding PTZ, and slides it in; false hides it with
     * the exit animation. Returns quietly before the view is created.
     */
    public void showFunctionPanel(boolean isPRTZPanelVisible) {
        hideTourFragment();
        if (isPRTZPanelVisible) {
            if (this.functionLayout == null) {
                return;
            }
            this.functionLayout.setVisibility(View.VISIBLE);
            this.intercomLayout.setVisibility(View.VISIBLE);
            this.ptzLayout.setVisibility(View.GONE);
            slideInView(this.functionLayout);
            return;
        }
        hideFunctionPanel();
    }

    /**
     * Showing hides both sub-layouts and pops the intercom panel; hiding collapses the function
     * layout. The bottom buttons refresh afterwards, except when hiding before the view exists.
     */
    public void toggleLightAlarmPanel(boolean show) {
        if (show) {
            this.intercomLayout.setVisibility(View.GONE);
            this.ptzLayout.setVisibility(View.GONE);
            this.monitorPresenter.onPanelStateChanged(this.lightAlarmView, true);
            this.intercomPanel.show();
        } else {
            if (this.functionLayout == null) {
                return;
            }
            this.functionLayout.setVisibility(View.GONE);
            this.monitorPresenter.onPanelStateChanged(this.lightAlarmView, false);
            this.intercomPanel.hide();
        }
        this.monitorPresenter.refreshBottomButtons();
    }

    /**
     * Only the current channel matters; the views refresh when the on state disagrees with
     * lightLayout's presence in addedViews, e.g. on with lightLayout not yet added.
     */
    public void refreshChannelPopup(int channel, boolean isOn) {
        if (this.monitorInfo == null || channel != this.monitorInfo.getChannelId()) {
            return;
        }
        ViewGroup viewGroup = this.lightLayout;
        if (viewGroup == null) {
            return;
        }
        if ((isOn && !this.addedViews.contains(this.lightLayout)) || (!isOn && this.addedViews.contains(this.lightLayout))) {
            refreshMonitorViews();
        }
    }

    /**
     * Needs the view created, since the tag is written on lightLayout; onPageSelected then matches
     * pages against the new tag.
     */
    public void setDeviceTag(String deviceTag) {
        this.lightLayout.setTag(deviceTag);
        this.deviceTag = deviceTag;
    }

    /**
     * Same as showFunctionPanel but shows the PTZ layout and switches to the PTZ tab before
     * sliding in.
     */
    public void showPtzPanel(boolean toggle) {
        hideTourFragment();
        if (toggle) {
            if (this.functionLayout == null) {
                return;
            }
            this.functionLayout.setVisibility(View.VISIBLE);
            this.intercomLayout.setVisibility(View.GONE);
            this.ptzLayout.setVisibility(View.VISIBLE);
            showPtzView();
            slideInView(this.functionLayout);
            return;
        }
        hideFunctionPanel();
    }

    /**
     * Passes the state straight to the switch row, e.g. from the activity.
     */
    public void setDetectTrackState(int state) {
        this.normalDetectTrackItem.setSwitchState(state);
    }

    /**
     * Slides from one root height above down to rest over 500 ms; resetting slideOffset lets the
     * next hide compute a full-length exit.
     */
    public void slideInView(View view) {
        this.slideOffset = 0;
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -this.rootView.getHeight(), 0.0f);
        animation.setDuration(500L);
        view.startAnimation(animation);
    }

    /**
     * showTop true shows the tour layout (function 4), false the watch-point layout (function 0).
     * The fragment is added the first time, shown when hidden and hidden when visible, so a second
     * tap closes it.
     */
    private void showTourFragment(boolean showTop) {
        FragmentManager fm2 = getFragmentManager();
        FragmentTransaction ft = fm2.beginTransaction();
        ft.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
        if (tourFragment == null) {
            this.tourFragment = TourFragment.newInstance();
            this.tourFragment.setWbsMonitorFragment(this);
            // Tour mode 1 enables touring; this is set again below on every call so a reused
            // fragment reflects the current bean.
            this.tourFragment.setTourEnabled(this.monitorInfo.getTourMode() == 1);
        }
        if (showTop) {
            this.tourFragment.setTourLayoutVisible(true);
            this.tourFragment.setWatchPointLayoutVisible(false);
        } else {
            this.tourFragment.setTourLayoutVisible(false);
            this.tourFragment.setWatchPointLayoutVisible(true);
        }
        this.tourFragment.showCancelButton();
        this.tourFragment.setDevice(this.monitorInfo.getDevId(), this.monitorInfo.getChannelId());
        this.tourFragment.setTourEnabled(this.monitorInfo.getTourMode() == 1);
        if (fm2.findFragmentByTag(TourFragment.class.getName()) == null) {
            ft.add(R.id.fragment_container, this.tourFragment, TourFragment.class.getName());
            ft.commit();
        } else if (this.tourFragment.isHidden()) {
            ft.show(this.tourFragment);
            ft.commit();
        } else {
            ft.hide(this.tourFragment);
            ft.commit();
        }
    }

    /**
     * Animates to the stored page if it still exists, otherwise to the first page.
     */
    public void scrollToCurrentPage() {
        if (this.pagerAdapter == null) {
            return;
        }
        if (this.currentPage < this.pagerAdapter.getCount()) {
            this.mediaViewPager.setCurrentItem(this.currentPage, true);
        } else {
            this.mediaViewPager.setCurrentItem(0, true);
        }
    }

    /**
     * Asynchronously reads the device's cloud service fields and sets cloudState and
     * cloudAvailable for the current channel. Per-channel lists are used when the support flag is
     * set and both lists have the same length; otherwise a device-wide expiration decides.
     */
    private void loadCloudServiceState() {
        if (getContext() == null || this.monitorInfo == null) {
            return;
        }
        ChannelInfoManager.getInstance().queryChannelInfo(getContext(), this.monitorInfo.getDevId(), true, new OnDetectionResultCallback<Map<String, Object>>() {

        @Override
        public void onResult(Map<String, Object> map) {
            if (map != null) {
                boolean viewCloudWeb = DataCenter.getInstance().hasViewCloudWebPermission(monitorInfo.getDevId());
                boolean viewCloudVideo = DataCenter.getInstance().hasViewCloudVideoPermission(monitorInfo.getDevId());
                // Reset first so a failed parse leaves state 0 and no cloud row.
                cloudAvailable = false;
                cloudState = 0;
                boolean isResolutionSupport = false;
                boolean isEffective = false;
                boolean isSwitchOpen = false;
                int maxPlayNumber = -1;
                boolean isServiceExpired;
                // A missing key leaves its flag false.
                if (map.containsKey("xmc.css.vid.support")) {
                    isResolutionSupport = ((Boolean) map.get("xmc.css.vid.support")).booleanValue();
                }
                if (map.containsKey("xmc.css.vid.normal")) {
                    isEffective = ((Boolean) map.get("xmc.css.vid.normal")).booleanValue();
                }
                if (map.containsKey("xmc.css.vid.enable")) {
                    isSwitchOpen = ((Boolean) map.get("xmc.css.vid.enable")).booleanValue();
                }
                String[] chList = null;
                // Channel lists are underscore-separated with one entry per channel; "true_false"
                // with "5000_0" gives channel 0 enabled with expiry 5000 and channel 1 disabled.
                if (map.containsKey("xmc.css.vid.enable.channels") && (map.get("xmc.css.vid.enable.channels") instanceof String)) {
                    String chAll = (String) map.get("xmc.css.vid.enable.channels");
                    if (chAll != null) {
                        chList = chAll.split("_");
                    }
                }
                String[] timeDue = null;
                if (map.containsKey("xmc.css.vid.expirationtime.channels") && (map.get("xmc.css.vid.expirationtime.channels") instanceof String)) {
                    String che = (String) map.get("xmc.css.vid.expirationtime.channels");
                    if (che != null) {
                        timeDue = che.split("_");
                    }
                }
                // Stays -1 when absent, which the checks below treat as no limit on enabled
                // channels.
                if (map.containsKey("xmc.css.maxchannel") && (map.get("xmc.css.maxchannel") instanceof Integer)) {
                    maxPlayNumber = ((Integer) map.get("xmc.css.maxchannel")).intValue();
                }
                if (isResolutionSupport && chList != null && timeDue != null && chList.length == timeDue.length) {
                    try {
                        for (int i = 0; i < timeDue.length; i++) {
                            // Entry index equals channel id, so channel 1 reads the second entry
                            // of each list.
                            if (i == monitorInfo.getChannelId()) {
                                long time = Long.parseLong(timeDue[i]);
                                // Not enabled or no positive expiry gives state 3; the row still
                                // appears only with both cloud permissions and while enabled
                                // channels are below the limit, e.g. limit 2 with 2 enabled hides
                                // it.
                                if (time <= 0 || !"true".equals(chList[i])) {
                                    cloudState = 3;
                                    if ((maxPlayNumber >= 0 && maxPlayNumber <= countEnabledChannels(chList, timeDue)) || !viewCloudWeb || !viewCloudVideo) {
                                        cloudAvailable = false;
                                    } else {
                                        cloudAvailable = true;
                                    }
                                } else if (time > System.currentTimeMillis() / 1000) {
                                    cloudState = 1;
                                    cloudAvailable = viewCloudVideo;
                                } else {
                                    // Enabled but expired gives state 2 under the same limit and
                                    // permission rules as state 3.
                                    cloudState = 2;
                                    if ((maxPlayNumber >= 0 && maxPlayNumber <= countEnabledChannels(chList, timeDue)) || !viewCloudWeb || !viewCloudVideo) {
                                        cloudAvailable = false;
                                    } else {
                                        cloudAvailable = true;
                                    }
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A missing device-wide expiry throws on toString and is caught below,
                        // counting as expired.
                        long time2 = Long.parseLong(map.get("xmc.css.vid.expirationtime").toString());
                        if (time2 > 0 && time2 > System.currentTimeMillis() / 1000) {
                            isServiceExpired = false;
                        } else {
                            isServiceExpired = true;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        isServiceExpired = true;
                    }
                    // Without support the state stays 0; with the switch off it is 3; with it on,
                    // expired or not normal gives 2 and otherwise 1.
                    if (isResolutionSupport) {
                        if (isSwitchOpen) {
                            if (!isEffective || isServiceExpired) {
                                cloudState = 2;
                                if (!viewCloudWeb || !viewCloudVideo) {
                                    cloudAvailable = false;
                                } else {
                                    cloudAvailable = true;
                                }
                            } else {
                                cloudState = 1;
                                cloudAvailable = viewCloudVideo;
                            }
                        } else {
                            cloudState = 3;
                            if (!viewCloudWeb || !viewCloudVideo) {
                                cloudAvailable = false;
                            } else {
                                cloudAvailable = true;
                            }
                        }
                    } else {
                        cloudState = 0;
                    }
                }
                // Both paths update the row and then refreshMonitorViews, which applies
                // cloudAvailable.
                cloudPlaybackItem.setCloudState(cloudState);
                refreshMonitorViews();
                return;
            }
            // A null result zeroes the state but leaves cloudAvailable and the views as they were.
            cloudPlaybackItem.setCloudState(cloudState = 0);
        }
        }, "xmc.service");
    }

    @Override
    public void onWatchSetResult(boolean isChecked) {
        if (isChecked) {
            Toast.makeText(this.mContext, FunSDK.TS("TR_Set_Watch_S"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void openAlarmDetail(String time, boolean isNotificationMsg, int channelId) {
        LoadingDialog.getInstance(getContext()).dismiss();
        if (time != null) {
            if (isNotificationMsg) {
                Intent intent = new Intent(getContext(), MessageNotificationActivity.class);
                intent.putExtra("time", time);
                intent.putExtra("devId", this.monitorInfo.getDevId());
                startActivity(intent);
                return;
            }
            Intent intent2 = new Intent(getContext(), AlarmPicShowActivity.class);
            intent2.putExtra("time", time);
            intent2.putExtra("devId", this.monitorInfo.getDevId());
            intent2.putExtra("chnId", channelId);
            startActivity(intent2);
            return;
        }
        Toast.makeText(getContext(), FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
    }

    /**
     * One-shot: the first layout change that moves the indicator's top schedules a button height
     * cap 200 ms later on the main thread, then removes itself. Changes that keep the top in place
     * keep it listening.
     */
    public void listenForLayoutChange() {
        this.indicatorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top == oldTop) {
                    return;
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        limitButtonHeights(true);
                    }
                }, 200);
                indicatorView.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Recomputes visibility from permissions and the bean, requests the channel's PTZ command
     * without forcing, rebuilds the keypad and grid, and sizes both function layouts. Exceptions
     * are logged and swallowed, so a failure leaves the remaining steps undone.
     */
    private void refreshMonitorViews() {
        try {
            this.currentPage = 0;
            if (this.cloudAvailable) {
                this.cloudPlaybackItem.setVisibility(View.VISIBLE);
            } else {
                this.cloudPlaybackItem.setVisibility(View.GONE);
            }
            if (DataCenter.getInstance().hasLocalStoragePermission(this.monitorInfo.getDevId())) {
                this.localPlaybackItem.setVisibility(View.VISIBLE);
            } else {
                this.localPlaybackItem.setVisibility(View.GONE);
            }
            if (this.monitorInfo.isCloudSupported()) {
                // Unforced here; only the flip/mirror item forces a fresh request.
                this.cloudManager.setForceRequest(false);
                this.cloudManager.requestCmd(this.monitorInfo.getDevId(), this.monitorInfo.getChannelId(), true);
                this.monitorPresenter.setAutoButtonVisible(true);
            } else {
                this.monitorPresenter.setAutoButtonVisible(false);
            }
            if (!this.monitorInfo.hasLightAlarmItem()) {
                this.lightAlarmItem.setVisibility(View.GONE);
            } else {
                this.lightAlarmItem.setVisibility(View.VISIBLE);
            }
            updateTalkButton();
            // Supported devices load their detect-track state, which returns through
            // onDetectTrackChanged and shows the row.
            if (this.monitorInfo.isDetectTrackSupported()) {
                this.monitorInfo.initDetectTrack();
                this.monitorInfo.loadDetectTrackState();
            } else {
                this.normalDetectTrackItem.setVisibility(View.GONE);
            }
            setupPresetPanel();
            boolean isZoomEnabled = this.monitorInfo.isZoomEnabled();
            this.ptzLayout.findViewById(R.id.ll_zoom_out).setVisibility(isZoomEnabled ? View.VISIBLE : View.GONE);
            this.ptzLayout.findViewById(R.id.ll_zoom_in).setVisibility(isZoomEnabled ? View.VISIBLE : View.GONE);
            // Before the root view is measured the layouts keep their current heights.
            if (this.rootView.getMeasuredHeight() <= 0) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = this.functionLayout.getLayoutParams();
            layoutParams.height = this.rootView.getMeasuredHeight();
            this.functionLayout.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams2 = this.functionLayout2.getLayoutParams();
            layoutParams2.height = this.rootView.getMeasuredHeight();
            this.functionLayout2.setLayoutParams(layoutParams2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Normal tab: function grid shown, PTZ panel hidden, and the tab indicator and text colours
     * switched; showPtzView is its mirror.
     */
    private void showNormalView() {
        this.functionList.setVisibility(View.VISIBLE);
        this.ptzPanel.setVisibility(View.GONE);
        this.rootView.findViewById(R.id.iv_ptz).setVisibility(View.INVISIBLE);
        this.rootView.findViewById(R.id.iv_normal).setVisibility(View.VISIBLE);
        this.normalTextView.setTextColor(getResources().getColor(R.color.deep_theme_color));
        this.ptzTextView.setTextColor(Color.GRAY);
    }

    public void refreshViewsAfterChange() {
        refreshMonitorViews();
    }

    public void refreshIfPtzVisible() {
        if (this.ptzLayout == null) {
            return;
        }
        refreshMonitorViews();
    }

    private void showPtzView() {
        this.functionList.setVisibility(View.GONE);
        this.ptzPanel.setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.iv_normal).setVisibility(View.INVISIBLE);
        this.rootView.findViewById(R.id.iv_ptz).setVisibility(View.VISIBLE);
        this.ptzTextView.setTextColor(getResources().getColor(R.color.deep_theme_color));
        this.normalTextView.setTextColor(Color.GRAY);
    }

    /**
     * The label is the two-way talk text when the device type supports it and it is enabled,
     * otherwise intercom or broadcast by window mode.
     */
    public void updateTalkButton() {
        if (this.monitorInfo == null || this.talkButton == null) {
            return;
        }
        if (CacheUtils.isDoubleDirectionType(this.monitorInfo.getDevType()) && CacheUtils.isDoubleDirectionEnabled(getContext(), this.monitorInfo.getDevId())) {
            this.talkButton.setTabText(FunSDK.TS("Double_direction_TalkBack"));
        } else {
            if (this.monitorPresenter.isSingleWindowMode()) {
                this.talkButton.setTabText(FunSDK.TS("monitor_intercom"));
                this.talkButton.setNormalSrc(R.drawable.talk);
                this.talkButton.setSelectedSrc(R.drawable.talk_pressed);
            } else {
                this.talkButton.setTabText(FunSDK.TS("TR_Long_Press_Broadcast"));
                this.talkButton.setNormalSrc(R.drawable.ic_broadcast);
                this.talkButton.setSelectedSrc(R.drawable.ic_broadcast_sel);
            }
        }
        // 0 hides the button: in single-window mode with intercom not blocked, or without intercom
        // permission; otherwise it shows. INVISIBLE keeps its layout space.
        int i = (this.monitorPresenter.isSingleWindowMode() && !this.monitorInfo.isIntercomBlocked()) || !DataCenter.getInstance().hasIntercomPermission(this.monitorInfo.getDevId()) ? 0 : 1;
        RippleButton rippleButton = this.talkButton;
        rippleButton.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public void stopTalkButton() {
        if (this.talkButton == null) {
            return;
        }
        this.talkButton.stop();
    }

    public MonitorInfo getMonitorInfoBean() {
        return this.monitorInfo;
    }

    /**
     * Counts channels enabled with an expiry still in the future; null or mismatched lists give 0.
     * With enabled flags true, true, false and expiries future, 0, future the result is 1.
     */
    public int countEnabledChannels(String[] chList, String[] timeDue) {
        int count = 0;
        if (timeDue == null || chList == null) {
            return 0;
        }
        try {
            if (chList.length != timeDue.length) {
                return 0;
            }
            for (int i = 0; i < timeDue.length; i++) {
                long time = Long.parseLong(timeDue[i]);
                if (time > 0 && "true".equals(chList[i])) {
                    if (time > System.currentTimeMillis() / 1000) {
                        count++;
                    }
                }
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            // channels counted before the unparsable entry
            return count;
        }
    }

    /**
     * Exclusive or of the manager's left/right reversal and the stored per-device preference:
     * either alone inverts, both together cancel.
     */
    private boolean isRightControlEnabled(String devId) {
        boolean isControlRight = this.cloudManager.isLeftRightReversed(devId, this.monitorInfo.getChannelId(), true);
        boolean sp = SharedPrefsHelper.getInstance(getContext()).getBoolean("ptz_is_control_left" + devId, false);
        if (isControlRight && sp) {
            return false;
        }
        if (isControlRight || sp) {
            return true;
        }
        return false;
    }

    /**
     * Same exclusive-or rule for up/down, written as one expression.
     */
    private boolean isUpControlEnabled(String devId) {
        boolean isControlUp = this.cloudManager.isUpDownReversed(devId, this.monitorInfo.getChannelId());
        boolean sp = SharedPrefsHelper.getInstance(getContext()).getBoolean("ptz_is_control_up" + devId, false);
        return (!isControlUp || !sp) && (isControlUp || sp);
    }

    /**
     * The layout manager is replaced on every call, but the adapter and its spacing decoration are
     * created once; later calls only swap the items.
     */
    private void setupPresetGrid(List<Integer> functionItems) {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        this.functionList.setLayoutManager(layoutManager);
        if (this.presetAdapter != null) {
            this.presetAdapter.setItems(functionItems);
            return;
        }
        this.presetAdapter = new ButtonGridAdapter(getContext(), functionItems);
        this.presetAdapter.setListener(new ButtonGridAdapter.OnButtonSelectedListener() {
            @Override
            public void onButtonSelected(int index) {
                handleFunctionItem(index);
            }
        });
        this.functionList.setAdapter(this.presetAdapter);
        this.functionList.addItemDecoration(new ButtonGridAdapter.GridSpacingDecoration(20, getContext()), 0);
    }

    @Override
    public boolean isFragmentReady() {
        return isAdded() && !isDestroyedView();
    }

    @Override
    public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {
        switch (buttonCheck.getId()) {
            case R.id.btn_zoom_in:
                this.monitorPresenter.zoomIn();
                return false;
            case R.id.monitor_cloud_pic:
            case R.id.popup_cloud_pic:
                this.presenter.open(getContext(), this.monitorInfo.getDevId(), 2, -1);
                this.popupMenu.dismiss();
                return false;
            case R.id.monitor_cloud_video:
            case R.id.popup_cloud_video:
                this.presenter.open(getContext(), this.monitorInfo.getDevId(), 1, -1);
                this.popupMenu.dismiss();
                return false;
            case R.id.monitor_snapshot:
                this.monitorPresenter.onPreviewRequested();
                return false;
            case R.id.monitor_view:
                if (!DataCenter.getInstance().hasLocalStoragePermission(this.monitorInfo.getDevId())) {
                   Toast.makeText(getContext(), FunSDK.TS("TR_No_Local_Storage_Permission_tip"), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (StringUtils.isStringNULL(this.monitorInfo.getDevId())) {
                    return false;
                } else {
                    this.popupMenu.setLocalVisible(true);
                    this.popupMenu.show();
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Slides from the current drag offset up to one height above. Duration scales with the
     * remaining distance: height 1000 and offset -400 give 600 * 500 / 1000 = 300 ms. Layouts are
     * hidden only when the animation ends.
     */
    public void hideFunctionPanel() {
        if (this.rootView == null) {
            return;
        }
        Animation animation = new TranslateAnimation(0.0f, 0.0f, this.slideOffset, -this.rootView.getHeight());
        animation.setDuration((long) ((Math.abs(this.slideOffset + this.rootView.getHeight()) * 500.0f) / this.rootView.getHeight()));
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation2) {
                functionLayout.setVisibility(View.GONE);
                intercomLayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.GONE);
                cloudLayout.setVisibility(View.GONE);
                monitorPresenter.refreshBottomButtons();
            }

            @Override
            public void onAnimationRepeat(Animation animation2) {
            }

            @Override
            public void onAnimationStart(Animation animation2) {
            }
        });
        this.functionLayout.startAnimation(animation);
    }

    /**
     * Closes both the function panel and the intercom panel state, then refreshes the bottom
     * buttons.
     */
    public void dismissBottomPanel() {
        if (this.monitorPresenter == null) {
            return;
        }
        hideFunctionPanel();
        this.monitorPresenter.onPanelStateChanged(this.lightAlarmView, false);
        this.monitorPresenter.refreshBottomButtons();
    }

    /**
     * Does nothing when the tour fragment is absent or already hidden; otherwise hides it and
     * copies its detect-track value back into the switch row.
     */
    public void hideTourFragment() {
        if (this.tourFragment == null || this.tourFragment.isHidden()) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
        ft.hide(this.tourFragment);
        ft.commit();
        if (this.tourFragment.getDetectTrackValue() != null) {
            this.normalDetectTrackItem.setSwitchState(this.tourFragment.getDetectTrackValue());
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_monitor_bottom, null);
        findViews();
        bindListeners();
        initTags();
        return this.rootView;
    }

    private void findCloudButtons() {
        this.cloudVideoButton = this.cloudLayout.findViewById(R.id.monitor_cloud_video);
        this.cloudPicButton = this.cloudLayout.findViewById(R.id.monitor_cloud_pic);
    }

    /**
     * Tags are translated titles; deviceTag starts as the light layout's title, which
     * onPageSelected matches pages against.
     */
    private void initTags() {
        this.intercomLayout.setTag(FunSDK.TS("TR_Monitor_Fun_Intercom"));
        this.ptzLayout.setTag(FunSDK.TS("TR_Monitor_Fun_Ptz"));
        this.lightLayout.setTag(FunSDK.TS("TR_Monitor_Fun_Light"));
        this.cloudLayout.setTag(FunSDK.TS("TR_Monitor_Cloud_Storage"));
        this.deviceTag = (String) this.lightLayout.getTag();
        BaseActivity.translateViewTexts((ViewGroup) this.cloudLayout);
        BaseActivity.translateViewTexts((ViewGroup) this.intercomLayout);
        BaseActivity.translateViewTexts((ViewGroup) this.ptzLayout);
        this.presenter = new PlaybackRouter(this);
        this.gridHelper = new GridHelper(this.functionList);
        this.gridHelper.setCallback(this);
        this.mediaViewPager.addOnPageChangeListener(this);
        // Paired with removeListener in onDestroy.
        PresetManager.getInstance().addListener(this);
        refreshMonitorViews();
        loadCloudServiceState();
    }

    @Override
    public boolean isTalkAvailable() {
        return this.monitorPresenter != null && this.monitorPresenter.isSingleWindowMode();
    }

    private void findIntercomViews() {
        this.talkButton = this.intercomLayout.findViewById(R.id.monitor_talk);
        this.viewButton = this.intercomLayout.findViewById(R.id.monitor_view);
        this.snapshotButton = this.intercomLayout.findViewById(R.id.monitor_snapshot);
    }

    /**
     * Wires clicks to this fragment, the intercom panel's hide to a panel state update, zoom
     * touches, the drag-to-close gesture and the detect-track row.
     */
    private void bindListeners() {
        this.cloudPlaybackItem.setOnClickListener(this);
        this.localPlaybackItem.setOnClickListener(this);
        this.lightAlarmItem.setOnClickListener(this);
        this.viewButton.setOnButtonClick(this);
        this.snapshotButton.setOnButtonClick(this);
        this.cloudVideoButton.setOnButtonClick(this);
        this.cloudPicButton.setOnButtonClick(this);
        this.normalTextView.setOnClickListener(this);
        this.ptzTextView.setOnClickListener(this);
        this.rootView.findViewById(R.id.btn_add_preset).setOnClickListener(this);
        this.rootView.findViewById(R.id.ll_bottom_bg).setOnClickListener(this);
        this.popupMenu.setItemListener(this);
        this.popupMenu.setPopupListener(this);
        this.intercomPanel.setItemListener(this);
        this.intercomPanel.setOnPanelHiddenListener(new IntercomPanel.OnPanelListener() {

            @Override
            public void onPanelHidden() {
                monitorPresenter.onPanelStateChanged(lightAlarmView, false);
            }
        });
        this.ptzView.setOnPtzViewListener(this);
        if (this.talkTouchListener != null) {
            this.talkButton.setOnTouchListener(this.talkTouchListener);
        }
        // Press sends the zoom-in code with stop false and release or cancel sends it with stop
        // true; returning false leaves the event to the view's own handling.
        this.zoomInButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        monitorPresenter.onZoomKey(9, true);
                        zoomInButton.setImageResource(R.drawable.ic_zoom_in_nor);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        monitorPresenter.onZoomKey(9, false);
                        zoomInButton.setImageResource(R.drawable.ic_zoom_in_sel);
                        break;
                }
                return false;
            }
        });
        this.zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        monitorPresenter.onZoomKey(8, true);
                        zoomOutButton.setImageResource(R.drawable.ic_zoom_out_nor);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        monitorPresenter.onZoomKey(8, false);
                        zoomOutButton.setImageResource(R.drawable.ic_zoom_out_sel);
                        break;
                }
                return false;
            }
        });
        // Down records the start, moves upward follow the finger, and releasing after an upward
        // drag closes the panel; downward drags are ignored. Returning true keeps these events
        // here.
        this.functionLayout.setOnTouchListener(new View.OnTouchListener() {

            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == 0) {
                    this.startY = event.getY();
                } else if (event.getAction() == 2) {
                    float currentY = event.getY();
                    slideOffset = currentY - this.startY;
                    if (slideOffset < 0) {
                        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, slideOffset, slideOffset);
                        anim.setFillAfter(true);
                        functionLayout.startAnimation(anim);
                    }
                } else if (event.getAction() == 1 && slideOffset < 0) {
                    hideFunctionPanel();
                }
                return true;
            }
        });
        this.normalDetectTrackItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Detect-track control needs playing video; otherwise a toast explains why nothing
                // opens.
                if (monitorPresenter.isPlaying()) {
                    monitorPresenter.showDetectTrackControl(lightAlarmView, true);
                    intercomPanel.show();
                    return;
                }
                Toast.makeText(getContext(), FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_LONG).show();
            }
        });
        listenForLayoutChange();
    }

    /**
     * Skipped while finishing or detached; with PTZ a new keypad view is inflated on each call
     * before the grid is rebuilt.
     */
    private void setupPresetPanel() {
        if (isFinishing() || getContext() == null) {
            return;
        }
        if (this.monitorInfo.isPtzSupported()) {
            this.presetPanel = new PresetKeypad();
            this.presetPanel.bindViews(LayoutInflater.from(getContext()).inflate(R.layout.view_preset_layout, null));
        }
        initMenuItems();
    }

    /**
     * Zoom labels use the translated word with + or - appended.
     */
    private void findPtzViews() {
        this.ptzView = this.ptzLayout.findViewById(R.id.btn_ptz);
        this.zoomInButton = this.ptzLayout.findViewById(R.id.btn_zoom_in);
        this.zoomOutButton = this.ptzLayout.findViewById(R.id.btn_zoom_out);
        ((TextView) this.ptzLayout.findViewById(R.id.tv_zoom_in)).setText(FunSDK.TS("Zoom") + "+");
        ((TextView) this.ptzLayout.findViewById(R.id.tv_zoom_out)).setText(FunSDK.TS("Zoom") + "-");
    }

    @Override
    public void onDetectTrackChanged(DetectTrackBean bean) {
        if (bean == null) {
            return;
        }
        try {
            if (this.monitorInfo.isDetectTrackSupported()) {
                this.normalDetectTrackItem.setVisibility(View.VISIBLE);
            }

            this.normalDetectTrackItem.setSwitchState(bean.getEnable() != 1 ? 0 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        this.mediaViewPager = this.rootView.findViewById(R.id.media_view_pager);
        this.indicatorView = this.rootView.findViewById(R.id.indicator_view);
        this.functionList = this.rootView.findViewById(R.id.rl_top_layout);
        FrameLayout tourLayout = this.rootView.findViewById(R.id.fragment_container);
        this.intercomLayout = this.rootView.findViewById(R.id.fragment_monitor_intercom);
        this.ptzLayout = this.rootView.findViewById(R.id.fragment_monitor_ptz);
        this.lightLayout = this.rootView.findViewById(R.id.fragment_monitor_light);
        this.cloudLayout = this.rootView.findViewById(R.id.fragment_monitor_cloud);
        this.cloudPlaybackItem = this.rootView.findViewById(R.id.lsi_cloud_playback);
        this.localPlaybackItem = this.rootView.findViewById(R.id.lsi_local_playback);
        this.lightAlarmItem = this.rootView.findViewById(R.id.lsi_light_alarm);
        this.localPlaybackItem.setTip(FunSDK.TS("TR_Hard_Disk_Playback_Tip"));
        this.functionLayout = this.rootView.findViewById(R.id.ll_function_view);
        this.functionLayout2 = this.rootView.findViewById(R.id.ll_function_view2);
        this.popupMenu = new MonitorPopupMenu(getActivity());
        this.intercomPanel = new IntercomPanel(getActivity());
        this.lightAlarmView = intercomPanel.getLayout();
        this.normalDetectTrackItem = this.rootView.findViewById(R.id.lis_normal_detect_track);
        this.normalTextView = this.rootView.findViewById(R.id.normal_tv);
        this.ptzTextView = this.rootView.findViewById(R.id.ptz_tv);
        this.ptzPanel = this.rootView.findViewById(R.id.ll_ptz);
        findIntercomViews();
        findPtzViews();
        findCloudButtons();
    }

    public boolean isTalkPressed() {
        // Button value 1 counts as pressed; without a button, false.
        if (this.talkButton == null) {
            return false;
        }
        return this.talkButton.getButtonValue() == 1;
    }

    /**
     * Compared against page tags in onPageSelected; set by initTags and setDeviceTag.
     */
    private String deviceTag;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_preset:
                if (this.presetPanel != null) {
                    // The keypad's buttons turn to or add presets on the shown channel.
                    if (this.monitorInfo != null) {
                        presetController = new PresetController(this.monitorInfo.getDevId(), this.monitorInfo.getChannelId());
                    }
                    // Keypad dialog is 80 percent of screen width, with -2 height meaning wrap
                    // content.
                    int width = (int) (CommonUtils.getScreenWidth(getContext()) * 0.8);
                    this.presetPanel.keypadDialog = DialogHelper.createDialogInternal(getContext(), this.presetPanel.presetView, false, width, -2, null);
                    return;
                }
                return;
            case R.id.ll_bottom_bg:
                // Tapping the background closes the panel.
                dismissBottomPanel();
                return;
            case R.id.lsi_cloud_playback:
                this.presenter.open(getContext(), this.monitorInfo.getDevId(), 1, this.monitorInfo.getChannelId());
                this.popupMenu.dismiss();
                return;
            case R.id.lsi_light_alarm:
                toggleLightAlarmPanel(true);
                return;
            case R.id.lsi_local_playback:
                // Local playback needs an SD card; the playback screen gets the device, type,
                // cloud state and channel.
                if (!this.monitorPresenter.hasSdCard()) {
                    Toast.makeText(getContext(), FunSDK.TS("No_SDcard"), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent3 = new Intent(getContext(), PlayBackActivity.class);
                intent3.putExtra("devId", this.monitorInfo.getDevId());
                intent3.putExtra("devType", this.monitorInfo.getDevType());
                intent3.putExtra("cloudState", this.cloudState);
                intent3.putExtra("chnId", this.monitorInfo.getChannelId());
                intent3.putExtra("is_activity_destroy_sleep_dev", false);
                startActivity(intent3);
                this.popupMenu.dismiss();
                return;
            case R.id.normal_tv:
                showNormalView();
                return;
            case R.id.popup_album:
                // The album also needs an SD card before the media screen opens.
                if (!this.monitorPresenter.hasSdCard()) {
                    Toast.makeText(getContext(), FunSDK.TS("No_SDcard"), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    startActivity(new Intent(getContext(), DeviceMediaActivity.class));
                    this.popupMenu.dismiss();
                    return;
                }
            case R.id.popup_cancel:
                this.popupMenu.dismiss();
                return;
            case R.id.popup_cloud:
                this.presenter.open(getContext(), this.monitorInfo.getDevId(), 1, this.monitorInfo.getChannelId());
                this.popupMenu.dismiss();
                return;
            case R.id.popup_light_alarm_cancel:
                this.intercomPanel.hide();
                return;
            case R.id.popup_record:
                if (!this.monitorPresenter.hasSdCard()) {
                    Toast.makeText(getContext(), FunSDK.TS("No_SDcard"), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(getContext(), PlayBackActivity.class);
                intent.putExtra("devId", this.monitorInfo.getDevId());
                intent.putExtra("devType", this.monitorInfo.getDevType());
                intent.putExtra("cloudState", this.cloudState);
                intent.putExtra("chnId", this.monitorInfo.getChannelId());
                intent.putExtra("is_activity_destroy_sleep_dev", false);
                startActivity(intent);
                this.popupMenu.dismiss();
                return;
            case R.id.ptz_tv:
                showPtzView();
                return;
            default:
                return;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPresetChanged(PresetManager.PresetEvent presetEvent) {
    }

    /**
     * Digit keypad dialog for preset numbers 1 to 255. The input has input type 0 so no soft
     * keyboard appears, and each digit button inserts its tag at the cursor.
     */
    public class PresetKeypad {
        private View.OnClickListener keypadClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = inputEdit.getSelectionEnd();
                inputEdit.getEditableText().insert(index, "" + v.getTag());
            }
        };
        private Dialog keypadDialog;
        /**
         * Ten digit buttons; each is tagged with its own index, which is the digit it inserts.
         */
        private BtnColorBK[] keypadButtons = new BtnColorBK[10];
        private ImageView backButton;
        private BtnColorBK addPresetButton;
        private BtnColorBK ctrlPresetButton;
        private ImageView clearButton;
        private EditText inputEdit;
        private BtnColorBK cancelButton;
        private View presetView;

        /**
         * Must run before the dialog is built, since presetView is the dialog's content.
         */
        public void bindViews(View viewLayout) {
            this.presetView = viewLayout;
            BaseActivity.translateViewTexts((ViewGroup) this.presetView);
            this.keypadButtons[0] = this.presetView.findViewById(R.id.btn_keypad_0);
            this.keypadButtons[1] = this.presetView.findViewById(R.id.btn_keypad_1);
            this.keypadButtons[2] = this.presetView.findViewById(R.id.btn_keypad_2);
            this.keypadButtons[3] = this.presetView.findViewById(R.id.btn_keypad_3);
            this.keypadButtons[4] = this.presetView.findViewById(R.id.btn_keypad_4);
            this.keypadButtons[5] = this.presetView.findViewById(R.id.btn_keypad_5);
            this.keypadButtons[6] = this.presetView.findViewById(R.id.btn_keypad_6);
            this.keypadButtons[7] = this.presetView.findViewById(R.id.btn_keypad_7);
            this.keypadButtons[8] = this.presetView.findViewById(R.id.btn_keypad_8);
            this.keypadButtons[9] = this.presetView.findViewById(R.id.btn_keypad_9);
            for (int i = 0; i < this.keypadButtons.length; i++) {
                this.keypadButtons[i].setOnClickListener(this.keypadClickListener);
                this.keypadButtons[i].setTag(i);
            }
            this.addPresetButton = this.presetView.findViewById(R.id.btn_add_preset);
            this.ctrlPresetButton = this.presetView.findViewById(R.id.btn_ctrl_preset);
            this.backButton = this.presetView.findViewById(R.id.iv_back);
            this.clearButton = this.presetView.findViewById(R.id.iv_clear);
            this.cancelButton = this.presetView.findViewById(R.id.btn_cancel);
            this.inputEdit = this.presetView.findViewById(R.id.et_preset_input);
            this.inputEdit.setInputType(0);
            this.inputEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Parses the whole text after each change; 0 or above 255 removes the
                    // character before the cursor. Typing 6 after "25" gives 256 and is removed,
                    // and a lone leading 0 is removed too.
                    if (s == null || StringUtils.isStringNULL(s.toString())) {
                        return;
                    }
                    int number = Integer.parseInt(s.toString());
                    int index = inputEdit.getSelectionEnd();
                    if (number == 0 || number > 255) {
                        inputEdit.getEditableText().delete(index - 1, index);
                        Toast.makeText(getContext(), FunSDK.TS("TR_Preset_Range"), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            this.backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Backspace deletes the character before the cursor and does nothing at the
                    // start or on empty text.
                    int start = inputEdit.getSelectionEnd();
                    Editable editable = inputEdit.getEditableText();
                    if (editable.length() <= 0 || start <= 0) {
                        return;
                    }
                    editable.delete(start - 1, start);
                }
            });
            this.clearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    inputEdit.setText("");
                }
            });
            this.cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (keypadDialog != null) {
                        keypadDialog.dismiss();
                    }
                }
            });
            this.ctrlPresetButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Turns to the typed preset; empty input only shows a tip.
                    String text = inputEdit.getText().toString();
                    if (!StringUtils.isStringNULL(text)) {
                        presetController.turnToPreset(Integer.parseInt(text));
                    } else {
                        Toast.makeText(getContext(), FunSDK.TS("TR_Input_Preset_Empty_Tip"), Toast.LENGTH_LONG).show();
                    }
                }
            });
            this.addPresetButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stores the current position as the typed preset; empty input only shows a
                    // tip.
                    String text = inputEdit.getText().toString();
                    if (!StringUtils.isStringNULL(text)) {
                        presetController.addPreset(Integer.parseInt(text));
                    } else {
                        Toast.makeText(getContext(), FunSDK.TS("TR_Input_Preset_Empty_Tip"), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Lets onPageSelected reach a page's view by position so it can read its tag.
     */
    public abstract class PresetPagerAdapter extends PagerAdapter {
        public abstract View getPageView(int position);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.flipMirrorDialog != null && this.flipMirrorDialog.isShowing()) {
            this.flipMirrorDialog.dismiss();
        }
        if (this.intercomPanel != null && this.intercomPanel.isShowing()) {
            this.intercomPanel.hide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PresetManager.getInstance().removeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            this.lightLayout.removeAllViews();
        }
    }

    @Override
    public void onPause() {
        if (this.pauseHelper != null && this.pauseHelper.isShowing()) {
            this.pauseHelper.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.autoShow) {
            showFunctionPanel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.talkButton.stop();
    }

    public boolean isIntercomVisible() {
        return this.intercomLayout != null && this.intercomLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isLightAlarmVisible() {
        return this.lightLayout != null && this.lightLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isPtzVisible() {
        return this.ptzLayout != null && this.ptzLayout.getVisibility() == View.VISIBLE;
    }

    /** Whether a function panel (intercom or PTZ) is open below the live view. */
    public boolean isExpanded() {
        return isIntercomVisible() || isPtzVisible();
    }

    /** With autoShow the intercom panel opens each time the panel comes back on screen. */
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public boolean isChannelSupported() {
        // Returns the bean's intercom-blocked flag, or false without a bean.
        if (this.monitorInfo != null) {
            return this.monitorInfo.isIntercomBlocked();
        }
        return false;
    }

    @Override
    public void openCloudWeb(String devId, boolean isNvr) {
        Intent intent;
        if (CommonUtils.isNewCloudWeb()) {
            intent = new Intent(getActivity(), CloudWebActivity.class);
        } else {
            intent = new Intent(getActivity(), OldCloudWebActivity.class);
        }
        intent.putExtra("devId", devId);
        if (isNvr) {
            intent.putExtra("isNvr", true);
            intent.putExtra("chnId", this.monitorInfo.getChannelId());
        }
        startActivity(intent);
    }

    /**
     * Caps each intercom button to the intercom layout's height when it is at least that tall;
     * before layout, with height 0, nothing changes.
     */
    public void limitButtonHeights(boolean limit) {
        if (this.intercomLayout.getHeight() == 0) {
            return;
        }
        if (this.talkButton.getHeight() >= this.intercomLayout.getHeight()) {
            this.talkButton.setMaxHeight(this.intercomLayout.getHeight());
        }
        if (this.snapshotButton.getHeight() >= this.intercomLayout.getHeight()) {
            this.snapshotButton.setMaxHeight(this.intercomLayout.getHeight());
        }
        if (this.viewButton.getHeight() >= this.intercomLayout.getHeight()) {
            this.viewButton.setMaxHeight(this.intercomLayout.getHeight());
        }
    }


    @Override
    public void openCloudPlayback(String devId, int channelId, boolean isNvr) {
        Calendar calendar = Calendar.getInstance();
        Intent intent = new Intent(getContext(), CloudPlayBackActivity.class);
        intent.putExtra("year", calendar.get(Calendar.YEAR));
        intent.putExtra("month", calendar.get(Calendar.MONTH));
        intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        intent.putExtra("devId", devId);
        intent.putExtra("chnId", this.monitorInfo.getChannelId());
        intent.putExtra("isNvr", isNvr);
        startActivity(intent);
    }

    /**
     * Codes come from initMenuItems: 0 opens the watch-point view and 4 the tour view, both only
     * while video plays; 3 opens flip/mirror; 1 and 2 return without action.
     */
    private void handleFunctionItem(int functionType) {
        switch (functionType) {
            case 0:
                if (this.monitorPresenter.isPlaying()) {
                    showTourFragment(false);
                    return;
                } else {
                    Toast.makeText(getContext(), FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_LONG).show();
                    return;
                }
            case 1:
            case 2:
                return;
            case 3:
                // The dialog and its listeners are built once; each switch sends both states,
                // taking the other one from the dialog.
                if (this.flipMirrorDialog == null) {
                    this.flipMirrorDialog = new FlipMirrorDialog(getContext());
                    this.flipMirrorDialog.setFlipListener(new FlipMirrorDialog.DialogListener() {

                        @Override
                        public void onFlipChanged(boolean checked) {
                            if (ptzControlCmd == null) {
                                ptzControlCmd = new UartPTZControlCmd();
                            }
                            ptzControlCmd.setFlipOperation(checked);
                            LoadingDialog.getInstance(getContext()).show();
                            cloudManager.setFlipMirror(monitorInfo.getDevId(), monitorInfo.getChannelId(), checked, flipMirrorDialog.isMirrorOn(), false);
                        }
                    });
                    this.flipMirrorDialog.setMirrorListener(new FlipMirrorDialog.DialogListener() {

                        @Override
                        public void onFlipChanged(boolean checked) {
                            if (ptzControlCmd == null) {
                                ptzControlCmd = new UartPTZControlCmd();
                            }
                            ptzControlCmd.setMirrorOperation(checked);
                            LoadingDialog.getInstance(getContext()).show();
                            cloudManager.setFlipMirror(monitorInfo.getDevId(), monitorInfo.getChannelId(), flipMirrorDialog.isFlipOn(), checked, false);
                        }
                    });
                }
                // The switches show off until the cloud result arrives. ptzControlCmd is cleared
                // so that onPtzCmdResult fills it fresh and refreshes the dialog.
                this.flipMirrorDialog.setState(false, false);
                // Without the manager the dialog stays blank and no request is sent.
                if (this.cloudManager == null) {
                    return;
                }
                LoadingDialog.getInstance(getContext()).show();
                this.ptzControlCmd = null;
                this.flipMirrorPending = true;
                // Forcing makes the manager request again even when it holds a command for this
                // channel.
                this.cloudManager.setForceRequest(true);
                this.cloudManager.requestCmd(this.monitorInfo.getDevId(), this.monitorInfo.getChannelId(), true);

                return;
            case 4:
                if (this.monitorPresenter.isPlaying()) {
                    showTourFragment(true);
                    return;
                } else {
                    Toast.makeText(getContext(), FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                return;
        }
    }
}
