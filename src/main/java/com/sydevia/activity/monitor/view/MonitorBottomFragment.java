/*
 * Runs the bottom control panel under a live device preview: talk, snapshot, PTZ joystick and
 * zoom, cloud and local playback entries, light alarm, one-key mask, picture-in-picture follow,
 * detection tracking, and preset and tour screens. onCreateContentView wires it in a fixed order.
 * It creates the DeviceModel and PTZ result listener, binds views, attaches listeners, then
 * refreshControls and loadCloudState pick which entries the device's abilities allow. The
 * intercom, PTZ and cloud sub-panels share one sliding container: animateSlideIn shows it,
 * hidePanelAnimated hides it, and the shared dragOffset links a finger drag to the hide animation.
 * User actions go to the host activity through OnPreviewListener, and preset and tour screens are
 * child fragments toggled in fragment_container.
 */
package com.sydevia.activity.monitor.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.sydevia.devset.preset.view.PresetFragment;
import com.sydevia.devset.tour.view.TourFragment;
import com.sydevia.widget.IndicatorView;
import com.sydevia.widget.ListSelectItemForCloud;

import app.base.BaseActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.adapter.ButtonGridAdapter;
import app.core.device.preset.control.PresetController;
import app.dialog.BaseDialog2;
import app.core.manager.PtzCmdManager;
import app.core.manager.RecyclerHelper;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.core.manager.config.ShareDeviceManager;
import app.module.utils.preset.PresetManager;
import app.core.popup.LightAlarmPopup;
import app.core.popup.MonitorPopupMenu;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.core.ui.monitor.contract.MonitorActions;
import app.main.monitor.preview.contract.OnPreviewListener;
import app.core.ui.monitor.contract.PanelStateListener;
import app.module.monitor.function.view.FlipMirrorDialog;
import app.module.monitor.function.listener.MonitorFunctionListener;
import app.module.monitor.function.presenter.PlaybackRouter;
import app.core.ui.monitor.presenter.DeviceModel;
import app.sdk.device.manager.cache.CacheUtils;
import app.widget.dialog.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as the listener for clicks, check buttons, pager page changes, PTZ joystick
 * events, detect-track results, preset events and function callbacks; setupListeners and
 * registerListeners register this object with each source.
 */
public class MonitorBottomFragment extends BaseFragment implements MonitorActions, View.OnClickListener, ButtonCheck.OnButtonClickListener, PanelStateListener, PtzView.OnPtzViewListener, ViewPager.OnPageChangeListener, RecyclerHelper.OnDetectTrackListener, PresetManager.PresetListener, MonitorFunctionListener {
    /**
     * Stored so it can be applied to talkButton whenever the button is bound or rebound;
     * bindTalkViews and setupListeners both reapply it when non-null.
     */
    public View.OnTouchListener talkTouchListener;
    public TourFragment tourFragment;
    public PresetController presetController;
    public BaseDialog2 tipDialog;
    /**
     * Tag text that marks the light page; onPageSelected compares each selected page's tag with
     * it. registerListeners sets it from the light layout's translated tag, and setDeviceTag
     * overrides both together.
     */
    public String lightTag;
    /**
     * Y position of the finger at ACTION_DOWN on functionView, the origin for computing dragOffset
     * on each move.
     */
    public float touchStartY;
    /**
     * Vertical drag distance of the panel, negative when dragged upward; hidePanelAnimated starts
     * its animation from this offset, and animateSlideIn resets it to 0 so a later hide starts
     * from rest.
     */
    public float dragOffset = 0.0F;
    /**
     * Channel count returned by the cloud query in loadCloudState, reset to 0 at the start of
     * every result; it is passed to the cloud playback item, to PlayBackActivity and to the
     * tracking event.
     */
    public int cloudState;
    public PtzCmdManager ptzCmdManager;
    /**
     * Last known flip/mirror command for channel 0; case 3 of handleFunctionItem sets it to null
     * before a forced query, and onPtzCmdResult refills it.
     */
    public UartPTZControlCmd ptzControlCmd;
    public FlipMirrorDialog ptzSettingsDialog;
    /**
     * Set only when the flip/mirror dialog has just requested fresh config, so that the next
     * matching onPtzCmdResult refreshes the dialog once and clears the flag.
     */
    public boolean showPtzSettingsPending;
    public PresetFragment presetFragment;
    public ButtonGridAdapter functionAdapter;
    public ViewPager viewPager;
    public IndicatorView indicatorView;
    public MonitorPagerAdapter pagerAdapter;
    public View intercomLayout;
    public View ptzLayout;
    public View cloudLayout;
    public ViewGroup lightLayout;
    public PtzView ptzControlView;
    public ImageView zoomOutButton;
    public ImageView zoomInButton;
    public TextView ptzTab;
    public TextView normalTab;
    public LinearLayout ptzContainer;
    public LinearLayout controlLayout;
    public TextView ptzTabVertical;
    public TextView normalTabVertical;
    public LinearLayout controlLayoutVertical;
    public PresetKeypad presetKeypad;
    public RippleButton talkButton;
    public ButtonCheck viewButton;
    public ButtonCheck snapshotButton;
    public ButtonCheck cloudVideoButton;
    public ButtonCheck cloudPicButton;
    public RecyclerView functionList;
    public ListSelectItemForCloud cloudPlaybackItem;
    public ListSelectItem localPlaybackItem;
    public ListSelectItem lightAlarmItem;
    public RelativeLayout bottomBackground;
    public RelativeLayout functionView;
    public LinearLayout functionView2;
    public ListSelectItem pipFollowItem;
    public ListSelectItem normalDetectTrackItem;
    public ListSelectItem oneKeyMaskItem;
    // 监控View拥有的事件
    public OnPreviewListener previewListener;
    public DeviceModel deviceModel;
    public PlaybackRouter cloudHelper;
    /**
     * Result of loadCloudState's checks; refreshControls reads it to show or hide the cloud
     * playback item.
     */
    public boolean showCloudPlayback;
    /**
     * Reset to 0 by refreshControls and read by showNextPage as the pager index to move to.
     */
    public int currentPage;
    public MonitorPopupMenu popupMenu;
    public LightAlarmPopup lightAlarmPopup;
    public LinearLayout lightAlarmLayout;
    public RecyclerHelper recyclerHelper;

    /**
     * False until bindViews has found the intercom layout, so callers can use it before the view
     * exists.
     */
    public boolean isIntercomVisible() {
        return intercomLayout != null && intercomLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPageSelected(int position) {
        // Pages come from the abstract MonitorPagerAdapter; a page whose tag text equals lightTag
        // gets the light controls shown inside it, and every other page hides them. A null page
        // view leaves the controls unchanged.
        View pageView = pagerAdapter.getPageView(position);
        if (pageView != null) {
            if (StringUtils.contrast((String) pageView.getTag(), lightTag)) {
                previewListener.showLightControl((ViewGroup) pageView, true);
            } else {
                previewListener.showLightControl((ViewGroup) pageView, false);
            }
        }
    }

    public boolean isLightAlarmPopupShowing() {
        return (lightAlarmPopup != null) && lightAlarmPopup.isPopupShowing();
    }

    @Override
    public void onPtzControl(int direction, boolean start) {
        // Devices with track-point support first stop all preset activity and reset the tour state
        // to 0, so a manual move interrupts any running tour, and then the raw direction goes to
        // the preview listener. Other devices get the direction remapped and sent through
        // deviceModel instead.
        if (deviceModel.isSupportTrackPoint()) {
            PresetManager.getInstance().stopAll();
            if (tourFragment != null) {
                tourFragment.setTourState(0);
            }
            previewListener.controlPtz(direction, start);
        } else {
            // The else-if chain remaps each input at most once: 0 and 1 swap when hasUpDownPtz is
            // true, and 2 and 3 swap when hasLeftRightPtz is true. For example, direction 2 with
            // only the local left-right flag set becomes 3. Any other value passes unchanged.
            if (direction == 1) {
                if (hasUpDownPtz(deviceModel.getDevId())) {
                    direction = 0;
                }
            } else if (direction == 0) {
                if (hasUpDownPtz(deviceModel.getDevId())) {
                    direction = 1;
                }
            } else if (direction == 2) {
                if (hasLeftRightPtz(deviceModel.getDevId())) {
                    direction = 3;
                }
            } else if (direction == 3) {
                if (hasLeftRightPtz(deviceModel.getDevId())) {
                    direction = 2;
                }
            }
            deviceModel.sendPtzCommand(direction, start);
        }
    }

    public boolean isPtzVisible() {
        return (ptzLayout != null) && ptzLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isTalkSupported() {
        return deviceModel != null && deviceModel.isSupportTalk();
    }

    /** 显示告警截图或者告警消息 */
    @Override
    public void openAlarmDetail(String time, boolean showMessageList, int channelId) {
        // The loading dialog is dismissed whatever the outcome. A null time shows a not-found
        // toast; otherwise showMessageList picks the message list or the alarm picture screen, and
        // both receive the same time and devId extras.
        LoadingDialog.getInstance(getContext()).dismissLoading();
        if (time != null) {
            if (showMessageList) {
                Intent intent = new Intent(getContext(), MessageNotificationActivity.class);
                intent.putExtra("time", time);
                intent.putExtra("devId", deviceModel.getDevId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), AlarmPicShowActivity.class);
                intent.putExtra("time", time);
                intent.putExtra("devId", deviceModel.getDevId());
                startActivity(intent);
            }
        } else {
            Toast.makeText(getContext(), FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Number pad for typing a preset number from 1 to 255. Its actions go through the outer
     * fragment's presetController. initPresetKeypad builds a new one with a freshly inflated view
     * each time the controls refresh.
     */
    public class PresetKeypad {
        /**
         * Closed by the cancel key when set; bindKeypad does not assign it.
         */
        public Dialog dialog;
        public View rootView;
        public ImageView backButton;
        public ImageView clearButton;
        public EditText presetInput;
        public BtnColorBK addPresetButton;
        public BtnColorBK ctrlPresetButton;
        public BtnColorBK cancelButton;
        /**
         * Indexed by digit; bindKeypad sets each button's tag to its index, which keyClickListener
         * inserts as text.
         */
        public BtnColorBK[] keyButtons = new BtnColorBK[10];

        public void bindKeypad(View root) {
            rootView = root;
            BaseActivity.translateViewTexts((ViewGroup) root);
            keyButtons[0] = rootView.findViewById(R.id.btn_keypad_0);
            keyButtons[1] = rootView.findViewById(R.id.btn_keypad_1);
            keyButtons[2] = rootView.findViewById(R.id.btn_keypad_2);
            keyButtons[3] = rootView.findViewById(R.id.btn_keypad_3);
            keyButtons[4] = rootView.findViewById(R.id.btn_keypad_4);
            keyButtons[5] = rootView.findViewById(R.id.btn_keypad_5);
            keyButtons[6] = rootView.findViewById(R.id.btn_keypad_6);
            keyButtons[7] = rootView.findViewById(R.id.btn_keypad_7);
            keyButtons[8] = rootView.findViewById(R.id.btn_keypad_8);
            keyButtons[9] = rootView.findViewById(R.id.btn_keypad_9);
            // The tag equals the array index, so the ids above must stay in digit order for each
            // key to type its own digit.
            for (int i = 0; i < keyButtons.length; i++) {
                keyButtons[i].setOnClickListener(keyClickListener);
                keyButtons[i].setTag(i);
            }
            addPresetButton = rootView.findViewById(R.id.btn_add_preset);
            ctrlPresetButton = rootView.findViewById(R.id.btn_ctrl_preset);
            backButton = rootView.findViewById(R.id.iv_back);
            clearButton = rootView.findViewById(R.id.iv_clear);
            cancelButton = rootView.findViewById(R.id.btn_cancel);
            presetInput = rootView.findViewById(R.id.et_preset_input);
            // TYPE_NULL keeps the soft keyboard away, so the field changes only through the
            // on-screen keys, while the cursor still marks where digits go.
            presetInput.setInputType(InputType.TYPE_NULL);
            presetInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the value in 1..255 by deleting the character just left of the cursor
                    // when the parsed number is 0 or above 255. For example, typing 6 after "25"
                    // gives 256, so the 6 is removed and the toast is shown; a leading 0 is
                    // removed the same way. The deletion fires this method again, which rechecks
                    // the shortened text.
                    if (s != null && !StringUtils.isStringNULL(s.toString())) {
                        int num = Integer.parseInt(s.toString());
                        int select = presetInput.getSelectionEnd();
                        if (num == 0 || num > 255){
                            presetInput.getEditableText().delete(select-1, select);
                            Toast.makeText(getContext(), FunSDK.TS("TR_Preset_Range"), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Backspace deletes the character left of the cursor and does nothing when the
                    // field is empty or the cursor is at the start.
                    int index = presetInput.getSelectionEnd();
                    Editable editable = presetInput.getEditableText();
                    if (editable.length() > 0 && index > 0) {
                        editable.delete(index - 1, index);
                    }

                }
            });
            clearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    presetInput.setText("");
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            ctrlPresetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns the camera to the typed preset number; an empty field shows a tip
                    // instead. The range check above keeps the text a number from 1 to 255.
                    String presetId = presetInput.getText().toString();
                    if (!StringUtils.isStringNULL(presetId)) {
                        presetController.turnToPreset(Integer.parseInt(presetId));
                    } else {
                        Toast.makeText(getContext(), FunSDK.TS("TR_Input_Preset_Empty_Tip"), Toast.LENGTH_LONG).show();
                    }
                }
            });

            addPresetButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Adds a preset under the typed number from the touch handler; returning false
                    // leaves the event unconsumed for the button's other handling.
                    String presetId = presetInput.getText().toString();
                    if (!StringUtils.isStringNULL(presetId)) {
                        presetController.addPreset(Integer.parseInt(presetId));
                    } else {
                        Toast.makeText(getContext(), FunSDK.TS("TR_Input_Preset_Empty_Tip"), Toast.LENGTH_LONG).show();
                    }
                    return false;

                }
            });
        }

        /**
         * Inserts the tapped key's digit at the cursor rather than at the end, and the TextWatcher
         * then validates the result.
         */
        public View.OnClickListener keyClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int cur = presetInput.getSelectionEnd();
                presetInput.getEditableText().insert(cur, "" + v.getTag());
            }
        };

    }

    /**
     * 按钮高度不超过对讲面板的高度
     */
    public void limitButtonHeights(boolean update) {
        // A height of 0 means the intercom panel has not been laid out yet, and capping to 0 would
        // hide the buttons, so nothing is done.
        if (intercomLayout.getHeight() == 0) {
            return;
        }

        // Each of the three buttons is capped at the panel height only when it is as tall as the
        // panel or taller; smaller buttons keep their size.
        if (talkButton.getHeight() >= intercomLayout.getHeight()) {
            talkButton.setMaxHeight(intercomLayout.getHeight());
        }

        if (snapshotButton.getHeight() >= intercomLayout.getHeight()) {
            snapshotButton.setMaxHeight(intercomLayout.getHeight());
        }
        if (viewButton.getHeight() >= intercomLayout.getHeight()) {
            viewButton.setMaxHeight(intercomLayout.getHeight());
        }
    }

    public final void initDeviceState() {
        // Must run before bindViews, setupListeners and registerListeners, because refreshControls
        // and the listeners read deviceModel and ptzCmdManager. The DeviceModel is built around
        // this fragment.
        deviceModel = new DeviceModel(this);

        ptzCmdManager = PtzCmdManager.getInstance();
        ptzCmdManager.setListener(new PtzCmdManager.OnPtzCmdListener() {
            @Override
            public void onPtzCmdResult(String devId, UartPTZControlCmd cmd, int result) {
                // Results are matched by the string devId plus "_0", so only channel 0 of the
                // current device is handled; results for other devices are ignored.
                if (StringUtils.contrast(devId, deviceModel.getDevId() + "_0")) {

                    if (getContext() != null) {
                        LoadingDialog.getInstance(getContext()).dismissLoading();
                    }

                    // The loading dialog is already dismissed here. Negative results other than
                    // the two listed codes end processing, while those two codes and all
                    // non-negative results continue.
                    if (result < 0 && result != -11406 && result != -400009) { return; }
                    if (cmd != null){
                        ptzControlCmd = cmd;
                        // When the user has not changed the flip/mirror settings themselves, flip
                        // is cleared and mirror takes the device default from isDefaultMirror; the
                        // adjusted command is saved for channel 0.
                        if (!ptzControlCmd.isModifyCfg()) {
                            //用户没有手动配置过PTZ的镜像翻转配置。以云台方向优先
                            ptzControlCmd.setFlipOperation(false);
                            ptzControlCmd.setMirrorOperation(ptzCmdManager.isDefaultMirror(deviceModel.getDevId()));
                            ptzCmdManager.saveCmd(deviceModel.getDevId(), 0, ptzControlCmd);
                        }
                    } else {
                        // No command returned: a new default command with only the default mirror
                        // flag set is built and saved for channel 0.
                        ptzControlCmd = new UartPTZControlCmd();
                        boolean mirroring = ptzCmdManager.isDefaultMirror(deviceModel.getDevId());
                        ptzControlCmd.setMirrorOperation(mirroring);
                        ptzCmdManager.saveCmd(deviceModel.getDevId(), 0, ptzControlCmd);
                    }

                    // Without the dialog the command is only stored, so later openings start from
                    // it.
                    if (ptzSettingsDialog == null) {
                        return;
                    }

                    ptzSettingsDialog.setState(ptzControlCmd.isFlipOperation(), ptzControlCmd.isMirrorOperation());

                    // Only the query made by opening the dialog in case 3 triggers a refresh;
                    // routine queries from refreshControls only update the dialog's state.
                    if (showPtzSettingsPending) {
                        showPtzSettingsPending = false;
                        ptzSettingsDialog.refresh();
                    }
                }
            }

            @Override
            public void onSaveResult(boolean result) {
                // A null context means the fragment is detached, so neither the dialog nor a toast
                // can be shown. A failed save only dismisses the loading dialog.
                if (getContext() == null) {
                    return;
                }
                LoadingDialog.getInstance(getContext()).dismissLoading();
                if (result) {
                    Toast.makeText(getContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void refreshFunctionList() {
        buildFunctionList();
    }

    /**
     * The cases 0 to 4 match the codes buildFunctionList puts in the list. Cases 0, 2 and 4 need
     * video to be playing, and case 1 opens the preset screen without that check.
     */
    public final void handleFunctionItem(int pos) {
        switch (pos) {
            case 0: {
                if (previewListener.isPlaying()) {
                    // Case 0 opens the tour screen in tour mode (trackMode false), with click
                    // tracking on.
                    showTourFragment(false, true);
                } else {
                    Toast.makeText(getContext(), FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1: {
                showPresetFragment(false);
                break;
            }
            case 2: {
                if (previewListener.isPlaying()) {
                    showPresetFragment(true);
                } else {
                    Toast.makeText(getContext(), FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 3: {
                // The dialog and its two listeners are created once and reused. Each toggle
                // updates ptzControlCmd, shows loading and sends both flags, reading the flag that
                // did not change from the dialog's current state.
                if (ptzSettingsDialog == null) {
                    ptzSettingsDialog = new FlipMirrorDialog(getContext());
                    ptzSettingsDialog.setFlipListener(new FlipMirrorDialog.DialogListener() {
                        @Override
                        public void onFlipChanged(boolean flip) {
                            if (ptzControlCmd == null) {
                                ptzControlCmd = new UartPTZControlCmd();
                            }
                            ptzControlCmd.setFlipOperation(flip);
                            LoadingDialog.getInstance(getContext()).showLoading();
                            ptzCmdManager.setFlipMirror(deviceModel.getDevId(), 0, flip, ptzSettingsDialog.isMirrorOn(), false);
                        }
                    });

                    ptzSettingsDialog.setMirrorListener(new FlipMirrorDialog.DialogListener() {
                        @Override
                        public void onFlipChanged(boolean mirroring) {
                            if (ptzControlCmd == null) {
                                ptzControlCmd = new UartPTZControlCmd();
                            }

                            ptzControlCmd.setMirrorOperation(mirroring);
                            LoadingDialog.getInstance(getContext()).showLoading();
                            ptzCmdManager.setFlipMirror(deviceModel.getDevId(), 0, ptzSettingsDialog.isFlipOn(), mirroring, false);
                        }
                    });
                }

                // Both switches show off until the forced query's result arrives and
                // onPtzCmdResult sets the real state.
                ptzSettingsDialog.setState(false, false);
                if (ptzCmdManager != null) {
                    LoadingDialog.getInstance(getContext()).showLoading();
                    //设置SDK配置指针为空以触发主动查询PTZ相关配置
                    ptzControlCmd = null;
                    showPtzSettingsPending = true;
                    // The force flag is true here, unlike refreshControls which requests with
                    // false, so the dialog gets current device values rather than cached ones.
                    ptzCmdManager.setForceRequest(true);
                    ptzCmdManager.requestCmd(deviceModel.getDevId(), 0, false);
                }
                break;
            }
            case 4: {
                if (previewListener.isPlaying()) {
                    // Case 4 opens the tour screen in track mode, showing the watch-point layout
                    // instead of the tour layout.
                    showTourFragment(true, true);
                } else {
                    Toast.makeText(getContext(), FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public void changeDevice(String devId) {
        // The id is stored even before the view exists, so a later onCreateContentView works on
        // the new device.
        if (this.deviceModel != null) {
            this.deviceModel.setDevId(devId);
        }

        // Without an attached view the remaining steps would touch unbound views, so they run only
        // once the fragment is added.
        if (!isAdded()) {
            return;
        }

        // An open PTZ panel is closed with animation because its contents belong to the previous
        // device; preset and tour screens are hidden and all controls are recomputed.
        if (ptzLayout.getVisibility() == View.VISIBLE) {
            showPtzPanel(false);
        }
        hideTourFragment();
        refreshControls();
        // 加载云服务状态
        loadCloudState();
    }

    /**
     * 根据设备能力生成功能列表
     */
    public final void buildFunctionList() {
        // Codes follow device abilities. Example: preset, preset tour and track point supported
        // but not detect track gives [1, 2, 3, 4]; tour without preset still adds 1 before 2, so
        // the preset entry is present whenever tour is. Code 3, PTZ settings, is always added.
        if (deviceModel == null) {
            return;
        }

        List<Integer> items = new ArrayList<>();
        if (deviceModel.isSupportDetectTrack()) {
            items.add(0);
        }
        if (deviceModel.isSupportPreset()) {
            items.add(1);
        }
        if (deviceModel.isSupportPresetTour()) {
            if (deviceModel.isSupportPreset()) {
                items.add(2);
            } else {
                items.add(1);
                items.add(2);
            }
        }
        // 云台设置
        items.add(3);
        if (deviceModel.isSupportTrackPoint()) { items.add(4); }

        setFunctionItems(items);
    }

    public void resetTalkButton() {
        if (talkButton != null) {
            talkButton.resetButton();
        }
    }

    public void setIntercomEnabled(boolean enabled) {
        // Returns early when the value is unchanged. Unlike updateTalkButton, which uses
        // INVISIBLE, this hides the button with GONE, so it also gives up its layout space.
        if (enabled == deviceModel.isSupportTalk()) {
            return;
        }
        deviceModel.setSupportTalk(enabled);
        if (talkButton != null) {
            talkButton.setVisibility((enabled && deviceModel.isSupportTalk()) ? View.VISIBLE : View.GONE);
        }
    }

    public void setTalkTouchListener(View.OnTouchListener listener) {
        // A null listener is ignored so the stored one survives, and the stored listener is
        // reapplied to the button in both cases.
        if (listener != null) {
            talkTouchListener = listener;
        }
        if (talkButton != null) {
            talkButton.setOnTouchListener(talkTouchListener);
        }
    }

    public void setTalkGestureEnabled(boolean enabled) {
        if (talkButton != null) {
            talkButton.setUpGestureEnable(enabled);
        }
    }

    /**
     * 显示或隐藏对讲面板
     */
    public void toggleFunctionPanel(boolean visible) {

        // Preset and tour screens are hidden first in both directions. Showing makes only the
        // intercom sub-panel visible inside functionView and slides it in; hiding is animated, and
        // visibility changes happen only when the animation ends.
        if (functionView == null) {
            return;
        }
        hideTourFragment();

        if (visible) {
            if (functionView == null) { return; }
            functionView.setVisibility(View.VISIBLE);
            intercomLayout.setVisibility(View.VISIBLE);
            ptzLayout.setVisibility(View.GONE);
            cloudLayout.setVisibility(View.GONE);

            animateSlideIn(functionView);
        } else {
            hidePanelAnimated();
        }
    }

    public void showLightAlarmPopup(boolean visible) {
        if (functionView == null) { return; }
        // Showing hides the whole function area immediately, without animation, and hosts the
        // light control in the popup's content layout; hiding reverses this. The preview layout is
        // updated in both cases.
        if (visible) {
            functionView.setVisibility(View.GONE);
            intercomLayout.setVisibility(View.GONE);
            ptzLayout.setVisibility(View.GONE);
            cloudLayout.setVisibility(View.GONE);

            // 展示灯光告警弹窗
            previewListener.showLightControl(lightAlarmLayout, true);
            lightAlarmPopup.showPopup();
        } else {
            functionView.setVisibility(View.GONE);
            previewListener.showLightControl(lightAlarmLayout, false);
            lightAlarmPopup.dismissPopup();
        }
        previewListener.updateLayout();
    }

    public void setShelterEnabled(boolean enabled) {
        // Does nothing without a model or when the value is unchanged. Controls are refreshed only
        // once lightLayout is bound, because the light alarm flag affects every tab.
        if (deviceModel == null || enabled == deviceModel.isSupportLightAlarm()) {
            return;
        }
        deviceModel.setSupportLightAlarm(enabled);
        if (lightLayout != null) {
            //影响所有tab的显示
            refreshControls();
        }
    }

    /**
     * Keeps the layout tag and lightTag equal so onPageSelected still recognises the light page;
     * lightLayout must already be bound.
     */
    public void setDeviceTag(String deviceTag) {
        lightLayout.setTag(deviceTag);
        lightTag = deviceTag;
    }

    public void registerLayoutListener() {
        if (indicatorView != null) {
            // One-shot listener: on the first layout change where the indicator's top moves, it
            // posts limitButtonHeights 200 ms later on the main thread and removes itself. If the
            // intercom panel still has no height then, limitButtonHeights returns without capping.
            indicatorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (top != oldTop) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                limitButtonHeights(true);
                            }
                        }, 200);
                        indicatorView.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }
    }

    public void setOneKeyMaskIcon(int resId) { oneKeyMaskItem.setLeftImageResource(resId); }

    public final void showNormalPtzTab() {
        // Switches from the PTZ joystick to the function grid. Tab colours and indicator marks are
        // set for both the horizontal and the vertical tab bars so the two stay in step.
        if (isViewDestroyed()) { return; }
        functionList.setVisibility(View.VISIBLE);
        ptzContainer.setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_ptz).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.iv_normal).setVisibility(View.VISIBLE);
        normalTab.setTextColor(getResources().getColor(R.color.deep_theme_color));
        ptzTab.setTextColor(Color.GRAY);
        // 竖屏布局
        rootView.findViewById(R.id.iv_ptz_vertical).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.iv_normal_vertical).setVisibility(View.VISIBLE);
        normalTabVertical.setTextColor(getResources().getColor(R.color.deep_theme_color));
        ptzTabVertical.setTextColor(Color.GRAY);

        Log.d("MonitorBottomFragment", "setPtzLayoutVisible: rl height "+functionList.getHeight());
    }

    public void setOneKeyMaskVisibility(int visible) {
        oneKeyMaskItem.setVisibility(visible);
    }

    /**
     * Mirror of showNormalPtzTab: shows the PTZ container and marks the PTZ tab selected in both
     * tab bars.
     */
    public final void showPtzTab() {
        functionList.setVisibility(View.GONE);
        ptzContainer.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.iv_normal).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.iv_ptz).setVisibility(View.VISIBLE);
        ptzTab.setTextColor(getResources().getColor(R.color.deep_theme_color));
        normalTab.setTextColor(Color.GRAY);
        // 竖屏布局
        rootView.findViewById(R.id.iv_normal_vertical).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.iv_ptz_vertical).setVisibility(View.VISIBLE);
        ptzTabVertical.setTextColor(getResources().getColor(R.color.deep_theme_color));
        normalTabVertical.setTextColor(Color.GRAY);

        Log.d("MonitorBottomFragment", "setPtzLayoutVisible: root height " + rootView.findViewById(R.id.rl_parent).getHeight());

    }


    public void setOneKeyMaskTip(String tip) { oneKeyMaskItem.setTip(tip); }

    /**
     * 从参数中读取设备ID
     */
    public final void readDeviceIdArgument() {
        // Only a non-empty deviceId argument switches the device; a missing bundle or empty id
        // leaves the current device.
        Bundle data = getArguments();
        if (data == null) { return; }
        String devId = data.getString("deviceId");
        if (!TextUtils.isEmpty(devId)) {
            changeDevice(devId);
        }
    }

    @Override
    public boolean isActive() {
        return isAdded() && !isPanelHidden();
    }

    /**
     * 监控按钮点击
     */
    @Override
    public boolean onButtonClick(ButtonCheck buttonCheck, boolean value) {
        // Every path returns false. The view button opens the popup menu with local entries only
        // when local storage is allowed and the device id is non-empty; cloud picture buttons open
        // the router with 2 and cloud video buttons with 1.
        switch (buttonCheck.getId()) {
            case R.id.monitor_snapshot: {
                previewListener.snapshot();
                break;
            }
            case R.id.btn_zoom_in: {
                previewListener.zoomIn();
                break;
            }
            case R.id.monitor_view: {
                if (!DataCenter.getInstance().isLocalStorageAllowed(deviceModel.getDevId())) {
                    Toast.makeText(getContext(), FunSDK.TS("TR_No_Local_Storage_Permission_tip"),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (StringUtils.isStringNULL(deviceModel.getDevId())) { return false; }
                popupMenu.setLocalVisible(true);
                popupMenu.show();
                break;
            }
            case R.id.monitor_cloud_pic:
            case R.id.popup_cloud_pic: {
                cloudHelper.open(getContext(), deviceModel.getDevId(), 2, -1);
                popupMenu.dismiss();
                break;
            }
            case R.id.popup_cloud_video:
            case R.id.monitor_cloud_video: {
                cloudHelper.open(getContext(), deviceModel.getDevId(), 1, -1);
                popupMenu.dismiss();
                break;
            }
            default:
                break;
        }
        return false;
    }

    public void updateTalkButton() {
        if (talkButton == null) {
            return;
        }
        // The label depends on whether the device supports two-way talk. INVISIBLE, unlike GONE,
        // keeps the button's space so neighbouring buttons do not shift.
        if (CacheUtils.isSupportDuplexTalk(getContext(), deviceModel.getDevId())) {
            talkButton.setTabText(FunSDK.TS("Double_direction_TalkBack"));
        } else {
            talkButton.setTabText(FunSDK.TS("monitor_intercom"));
        }
        // 是否支持对讲
        talkButton.setVisibility(deviceModel.isSupportTalk() ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOneKeyMaskTitle(String text) { oneKeyMaskItem.setTitle(text); }

    public void showVerticalControls() {
        // Switches to the vertical control bar and hides the dimmed background, then matches the
        // panel heights to the root.
        if (isViewDestroyed()) { return; }
        controlLayout.setVisibility(View.GONE);
        controlLayoutVertical.setVisibility(View.VISIBLE);
        bottomBackground.setVisibility(View.GONE);

        syncPanelHeights();
    }

    // 功能面板高度与根布局保持一致
    public void syncPanelHeights() {
        // The listener stays registered, so both function views are resized on every later layout
        // pass; passes where the root has not been measured yet are skipped.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootView.getMeasuredHeight() > 0) {
                    ViewGroup.LayoutParams params = functionView.getLayoutParams();
                    params.height = rootView.getMeasuredHeight();
                    functionView.setLayoutParams(params);

                    ViewGroup.LayoutParams params1 = functionView2.getLayoutParams();
                    params1.height = rootView.getMeasuredHeight();
                    functionView2.setLayoutParams(params1);
                }
            }
        });
    }

    public final void setupPtzDirection() {
        // The horizontal-only ability is checked first and wins if both are set. In horizontal
        // mode the up and down selections reuse the left and right images; vertical mode maps left
        // and right to the up and down images. With neither ability the joystick keeps its default
        // setup.
        if (FunSDK.GetDevAbility(deviceModel.getDevId(), "OtherFunction/SupportPTZDirectionHorizontalControl") == 1) {
            ptzControlView.setOnlySupportHorizontal(true);
            ptzControlView.setNormalBgSrcId(R.drawable.ic_ptz_ctrl_horizontal_nor);
            ptzControlView.setSelectedLeftBgSrcId(R.drawable.ic_ptz_ctrl_horizontal_left);
            ptzControlView.setSelectedRightBgSrcId(R.drawable.ic_ptz_ctrl_horizontal_right);

            ptzControlView.setSelectedUpBgSrcId(R.drawable.ic_ptz_ctrl_horizontal_left);
            ptzControlView.setSelectedDownBgSrcId(R.drawable.ic_ptz_ctrl_horizontal_right);
            ptzControlView.setImageResource(R.drawable.ic_ptz_ctrl_horizontal_nor);

        } else if (FunSDK.GetDevAbility(deviceModel.getDevId(), "OtherFunction/SupportPTZDirectionVerticalControl") == 1) {
            ptzControlView.setOnlySupportVertical(true);
            ptzControlView.setNormalBgSrcId(R.drawable.ic_ptz_ctrl_vertical_nor);
            ptzControlView.setSelectedLeftBgSrcId(R.drawable.ic_ptz_ctrl_vertical_up);
            ptzControlView.setSelectedRightBgSrcId(R.drawable.ic_ptz_ctrl_vertical_down);

            ptzControlView.setSelectedUpBgSrcId(R.drawable.ic_ptz_ctrl_vertical_up);
            ptzControlView.setSelectedDownBgSrcId(R.drawable.ic_ptz_ctrl_vertical_down);
            ptzControlView.setImageResource(R.drawable.ic_ptz_ctrl_vertical_nor);
        }
    }


    /**
     * 显示或隐藏云台面板
     *
     * @param visible 是否显示
     */
    public void showPtzPanel(boolean visible) {
        if (functionView == null) {
            return;
        }

        // Same flow as toggleFunctionPanel, but it shows the PTZ sub-panel and selects the PTZ tab
        // before sliding in.
        hideTourFragment();
        if (visible) {
            functionView.setVisibility(View.VISIBLE);
            intercomLayout.setVisibility(View.GONE);
            ptzLayout.setVisibility(View.VISIBLE);
            cloudLayout.setVisibility(View.GONE);
            showPtzTab();
            animateSlideIn(functionView);
        } else {
            hidePanelAnimated();
        }
        Log.d("MonitorBottomFragment", "setPtzLayoutVisible: root height "
                + rootView.findViewById(R.id.rl_parent).getLayoutParams().height);
    }

    @Override
    public void refreshDevice() {
        // Reloading happens only while this fragment is visible; otherwise the call does nothing.
        if (isVisible()) { previewListener.reloadDevice(deviceModel.getDevId()); }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps run in a required order: device state first, since later steps read
        // deviceModel; views bound before any listener uses them; registerListeners then refreshes
        // controls and cloud state; the deviceId argument is applied last.
        rootView = inflater.inflate(R.layout.fragment_monitor_bottom, null);

        // previewListener is set only when the host activity implements OnPreviewListener.
        if (getActivity() != null && getActivity() instanceof OnPreviewListener) {
            previewListener = (OnPreviewListener) getActivity();
        }
        initDeviceState();
        bindViews();
        setupListeners();
        registerListeners();

        readDeviceIdArgument();

        return rootView;
    }

    public void setDetectTrackState(int state) {
        normalDetectTrackItem.setSwitchState(state);
    }

    public void stopTalkButton() {
        if (talkButton != null) {
            talkButton.stopTalk();
        }
    }

    /**
     * 绘制面板滑动动画
     *
     * @param view 滑动面板
     */
    public void animateSlideIn(View view) {
        // Slides the view down from one root height above its place over 500 ms. dragOffset is
        // reset so a following hide starts from rest.
        dragOffset = 0;
        TranslateAnimation inAnimation = new TranslateAnimation(0, 0, -rootView.getHeight(), 0);
        inAnimation.setDuration(500);
        view.startAnimation(inAnimation);
    }

    // 设备配置与本地设置中仅有一个开启时才反转方向
    public final boolean hasLeftRightPtz(String devId) {
        // Reverses left-right only when exactly one of the device setting and the local preference
        // "ptz_is_control_left"+devId is on. For example, device reversed and local off gives
        // true, while both on cancel out to false.
        boolean deviceReversed = ptzCmdManager.isLeftRightReversed(devId, 0, false);
        boolean localReversed = SharedPrefsHelper.getInstance(getContext()).getBoolean("ptz_is_control_left" + devId, false);
        if (deviceReversed && localReversed) {
            return false;
        }
        return deviceReversed || localReversed;
    }

    public final void showPresetFragment(boolean needShowTips) {
        // Created once and reused, always set to mode 1. The activity's fragment manager is used,
        // and each call toggles the screen: added if absent, shown if hidden, otherwise hidden.
        // The tip text and tour mode are set after the commit.
        if (presetFragment == null) { presetFragment = PresetFragment.newInstance(); }
        presetFragment.setMode(1);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
        if (fragmentManager.findFragmentByTag(PresetFragment.class.getName()) == null) {
            transaction.add(R.id.fragment_container, presetFragment, PresetFragment.class.getName());
            transaction.commit();
        } else {
            if (presetFragment.isHidden()) {
                transaction.show(presetFragment);
                transaction.commit();
            } else {
                transaction.hide(presetFragment);
                transaction.commit();
            }
        }
        if (needShowTips) {
            // Tour mode shows three numbered tips, and plain preset mode shows two.
            presetFragment.setTipContent("1." + FunSDK.TS("TR_Operation_Tour_Tips1") + "\n2."
                    + FunSDK.TS("TR_Operation_Tour_Tips2") + "\n3."
                    + FunSDK.TS("TR_Operation_Tour_Tips3"));
            presetFragment.setTourMode(true);
        } else {
            presetFragment.setTipContent("1." + FunSDK.TS("TR_Operation_tips_Text1") + "\n2."
                    + FunSDK.TS("TR_Operation_Tour_Tips2"));
            presetFragment.setTourMode(false);
        }
    }

    @Override
    public boolean isHostActive() {
        // False when no preview listener is attached; otherwise the host reports whether it is in
        // the foreground.
        return previewListener != null && previewListener.isForeground();
    }

    // 同上，仅有一个开启时才反转上下方向
    public final boolean hasUpDownPtz(String devId) {
        // Same rule as hasLeftRightPtz, using the device's up-down setting and the preference
        // "ptz_is_control_up"+devId.
        boolean deviceReversed = ptzCmdManager.isUpDownReversed(devId, 0);
        boolean localReversed = SharedPrefsHelper.getInstance(getContext()).getBoolean("ptz_is_control_up" + devId, false);
        if (deviceReversed && localReversed) {
            return false;
        }
        return deviceReversed || localReversed;
    }

    /**
     * 设置功能列表
     */
    public final void setFunctionItems(List<Integer> types) {
        // A new three-column grid manager is set on every call. The adapter, click listener and
        // spacing decoration are created only the first time, so later calls only replace the item
        // codes and never stack decorations.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        functionList.setLayoutManager(manager);

        if (functionAdapter != null) {
            functionAdapter.setItems(types);
        } else {
            functionAdapter = new ButtonGridAdapter(getContext(), types);
            functionAdapter.setListener(new ButtonGridAdapter.OnButtonSelectedListener() {
                @Override
                public void onButtonSelected(int pos) {
                    handleFunctionItem(pos);
                }
            });
            functionList.setAdapter(functionAdapter);
            functionList.addItemDecoration(new ButtonGridAdapter.GridSpacingDecoration(20, getContext()), 0);
        }

        Log.d("dzc=====>", "resGridLayout: " + functionList.getItemDecorationCount());
    }

    /** 显示tour的Fragment */
    public final void showTourFragment(boolean trackMode, boolean clickTrack) {
        // Uses getFragmentManager, not the activity's manager used for the preset screen. The tour
        // fragment is created, linked back to this fragment and initialised only once. Every call
        // sets click tracking, the layout mode and the device on channel 0, then toggles its
        // visibility.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
        if (null == tourFragment) {
            tourFragment = TourFragment.newInstance();
            tourFragment.setPreviewListener(previewListener);
            tourFragment.setMonitorBottomFragment(this);
            tourFragment.initTour();
        }
        tourFragment.setClickTrack(clickTrack);

        if (trackMode) {
            tourFragment.setWatchPointLayoutVisible(true);
            tourFragment.setTourLayoutVisible(false);
        } else {
            tourFragment.setWatchPointLayoutVisible(false);
            tourFragment.setTourLayoutVisible(true);
        }
        tourFragment.setDevice(deviceModel.getDevId(), 0);

        if (fm.findFragmentByTag(TourFragment.class.getName()) == null) {
            // 显示Fragment
            transaction.add(R.id.fragment_container, tourFragment, TourFragment.class.getName());
            transaction.commit();
        } else {
            if (tourFragment.isHidden()) {
                transaction.show(tourFragment);
                transaction.commit();
            } else {
                transaction.hide(tourFragment);
                transaction.commit();
            }
        }
    }

    public void hidePanelAnimated() {
        // Moves the panel from its dragged offset up past the top. The duration is scaled to the
        // remaining distance: |height + dragOffset| * 500 / height. For example, height 800
        // dragged to -200 gives 600 * 500 / 800 = 375 ms, and an undragged panel takes 500 ms.
        Animation zeroLocationAnimation = new TranslateAnimation(0, 0, dragOffset, -rootView.getHeight());
        zeroLocationAnimation.setDuration((long) (Math.abs(rootView.getHeight() + dragOffset) * 500.0F / rootView.getHeight()));
        zeroLocationAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // All four containers go GONE only after the animation ends, and then the host
                // re-lays out the preview.
                functionView.setVisibility(View.GONE);
                intercomLayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.GONE);
                cloudLayout.setVisibility(View.GONE);
                previewListener.updateLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        functionView.startAnimation(zeroLocationAnimation);
    }

    public void showNextPage() {
        if (pagerAdapter == null) { return; }
        // Moves to currentPage when it is below the page count, otherwise wraps to page 0.
        // refreshControls resets currentPage to 0.
        int count = currentPage;
        int length = pagerAdapter.getCount();
        if (count < length) {
            viewPager.setCurrentItem(count, true);
        } else {
            viewPager.setCurrentItem(0, true);
        }
    }

    /**
     * 隐藏功能
     **/
    public void hideFunctionPanel() {
        // Needs the preview listener for both steps. updateLayout runs now and again when the hide
        // animation ends.
        if (previewListener == null) {
            return;
        }
        hidePanelAnimated();

        previewListener.showLightControl(lightAlarmLayout, false);

        previewListener.updateLayout();
    }

    /**
     * 智能追踪配置回调
     **/
    @Override
    public void onDetectTrack(final DetectTrackBean bean) {
        // A null bean is ignored. The switch is 1 only when enable is 1; any other value gives 0.
        // Exceptions are printed and swallowed.
        if (bean == null) { return; }
        try {
            if (deviceModel.isSupportDetectTrack()) { normalDetectTrackItem.setVisibility(View.VISIBLE); }
            int state = bean.getEnable() == 1 ? 1 : 0;
            normalDetectTrackItem.setSwitchState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hidePresetFragment() {
        if (presetFragment != null) {
            // Hides the preset screen only when it is currently showing and the activity exists;
            // an absent or already hidden screen is left alone.
            if (!presetFragment.isHidden() && getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
                transaction.hide(presetFragment);
                transaction.commit();
            }
        }
    }

    public final void loadCloudState() {
        if (getContext() == null || deviceModel == null) {
            return;
        }
        // The query runs asynchronously with the "xmc.service" key. Each result first resets
        // cloudState to 0, and a null map disables the cloud entry in the popup menu.
        ChannelInfoManager.getInstance().queryCloudInfo(getContext(), deviceModel.getDevId(), false, new OnDetectionResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> filter) {
                cloudState = 0;
                if (filter == null) {
                    popupMenu.setCloudEnabled(false);
                } else {
                    boolean viewCloudWeb = DataCenter.getInstance().isCloudWebAllowed(deviceModel.getDevId());
                    boolean viewCloudVideo = DataCenter.getInstance().isCloudVideoAllowed(deviceModel.getDevId());
                    boolean supportVid = false;
                    if (filter.containsKey("xmc.css.vid.support")) {
                        // The flag defaults to false when the key is absent.
                        supportVid = (boolean) filter.get("xmc.css.vid.support");
                    }
                    cloudState = ChannelInfoManager.getInstance().getChannelCount(filter);
                    // Playback needs video support and cloud video permission. It is also turned
                    // off when cloud web is not allowed and the channel count is not 1. For
                    // example, support true, video allowed, web not allowed and count 2 gives
                    // false.
                    showCloudPlayback = supportVid && viewCloudVideo;
                    if (!viewCloudWeb && cloudState != 1) {
                        showCloudPlayback = false;
                    }

                    //设置云存储按钮状态
                    cloudPlaybackItem.setCloudState(cloudState);
                    // Showing goes through refreshControls, which recomputes every control; hiding
                    // touches only the cloud item.
                    if (showCloudPlayback) {
                        refreshControls();
                    } else {
                        cloudPlaybackItem.setVisibility(View.GONE);
                    }
                }
            }
        }, "xmc.service");
    }

    public void hideTourFragment() {
        // The preset screen is always hidden first. The tour screen is hidden only if it is
        // showing, and then the detect-track switch takes the value the tour screen holds.
        hidePresetFragment();
        if (null != tourFragment) {
            if (!tourFragment.isHidden()) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
                transaction.hide(tourFragment);
                transaction.commit();
                if (null != tourFragment) {
                    normalDetectTrackItem.setSwitchState(tourFragment.getDetectTrackValue());
                }
            }
        }
    }

    /** 控制以下这些点是否显示 */
    public final void refreshControls() {
        // Recomputes every control from the device's abilities. The whole body is in one try, so
        // an exception skips the remaining steps and is only printed.
        try {
            if (isViewDestroyed()) { return; }
            // The pager position starts over from 0 on each refresh.
            currentPage = 0;
            //云存储
            if (showCloudPlayback) { cloudPlaybackItem.setVisibility(View.VISIBLE); }
            else { cloudPlaybackItem.setVisibility(View.GONE); }

            //本地回放
            if (DataCenter.getInstance().isLocalStorageAllowed(deviceModel.getDevId())) { localPlaybackItem.setVisibility(View.VISIBLE); }
            else { localPlaybackItem.setVisibility(View.GONE); }

            if (deviceModel.isSupportPtz()) {
                // When the first getConfig call returns null, it is called again with a no-op
                // callback.
                if (ShareDeviceManager.getInstance().getConfig(deviceModel.getDevId(), 0, null) == null) {
                    ShareDeviceManager.getInstance().getConfig(deviceModel.getDevId(), 0, (result, data) -> { });
                }
                // A non-forced request whose result arrives through the onPtzCmdResult listener
                // set in initDeviceState.
                ptzCmdManager.setForceRequest(false);
                ptzCmdManager.requestCmd(deviceModel.getDevId(), 0, false);
                setupPtzDirection();
                previewListener.setPtzSupported(true);
            } else {
                previewListener.setPtzSupported(false);
            }

            if (deviceModel.isSupportLightAlarm()) { lightAlarmItem.setVisibility(View.VISIBLE); }
            else { lightAlarmItem.setVisibility(View.GONE); }

            boolean mShowOneKeyMask = deviceModel.isSupportOneKeyMask();
            boolean mShowOneKeySleep = deviceModel.isSupportTimingSleep();
            // One-key mask takes priority over timed sleep; both reuse the same list item with
            // different text and icons, and a device with neither hides the item.
            if (mShowOneKeyMask) {
                setOneKeyMaskTitle(FunSDK.TS("One_Key_Mask_Video"));
                setOneKeyMaskTip(FunSDK.TS("Open_Shelter_Tips"));
                setOneKeyMaskIcon(R.drawable.monitor_one_key_mask);
                deviceModel.requestMaskState();
            } else if (mShowOneKeySleep) {
                setOneKeyMaskTitle(FunSDK.TS("Open_Timing_Sleep"));
                setOneKeyMaskTip(FunSDK.TS("Open_Shelter_Tips"));
                setOneKeyMaskIcon(R.drawable.ic_set_dev_sleep);
                deviceModel.requestMaskState();
            } else { setOneKeyMaskVisibility(View.GONE); }

            //对讲
            updateTalkButton();

            //智能追踪
            if (deviceModel.isSupportDetectTrack()) {
                deviceModel.requestDetectTrack();
                deviceModel.requestTrackAbility();
            } else {
                normalDetectTrackItem.setVisibility(View.GONE);
            }

            // The grid size is passed on only after the list has been laid out with a non-zero
            // size.
            if (functionList.getWidth() != 0 && functionList.getHeight() != 0) {
                recyclerHelper.updateSize(functionList.getWidth(), functionList.getHeight());
            }

            if (deviceModel.isSupportPipFollow()) {
                pipFollowItem.setVisibility(View.VISIBLE);
                // The follow switch is restored from the per-device preference that the item's
                // click handler writes.
                boolean follow = SharedPrefsHelper.getInstance(mContext).getBoolean("is_single_pip_follow"
                        + deviceModel.getDevId(), false);
                pipFollowItem.setSwitchState(follow ? 1 : 0);
            } else {
                pipFollowItem.setVisibility(View.GONE);
            }

            //初始化遥控面板的预置点
            initPresetKeypad();
            // Zoom buttons on the PTZ panel follow the device's zoom ability.
            boolean canZoom = deviceModel.isSupportZoom();
            // 云台图标的变焦按钮显示或隐藏
            ptzLayout.findViewById(R.id.ll_zoom_out).setVisibility(canZoom ? View.VISIBLE : View.GONE);
            ptzLayout.findViewById(R.id.ll_zoom_in).setVisibility(canZoom ? View.VISIBLE : View.GONE);

            syncPanelHeights();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Local playback and album entries do nothing unless the preview lets the user leave it.
        // Cloud entries open the router with 1 and close the popup menu, and the list item also
        // sends a tracking event with cloudState.
        switch (v.getId()) {
            case R.id.btn_add_preset: {
                showPresetFragment(false);
                break;
            }
            case R.id.ll_bottom_bg: {
                hideFunctionPanel();
                break;
            }
            case R.id.lsi_cloud_playback: {
                cloudHelper.open(getContext(), deviceModel.getDevId(), 1, -1);
                popupMenu.dismiss();
                new EventTracker(TrackEvent.CLICK_ITEM_HOME_CLOUD_FLOW).put("state", cloudState).send();
                break;
            }
            case R.id.popup_cloud: {
                cloudHelper.open(getContext(), deviceModel.getDevId(), 1, -1);
                popupMenu.dismiss();
                break;
            }
            case R.id.popup_record:
            case R.id.lsi_local_playback: {
                if (!previewListener.canLeavePreview()) { return; }
                Intent intent = new Intent(getContext(), PlayBackActivity.class);
                intent.putExtra("devId", deviceModel.getDevId());
                intent.putExtra("devType", deviceModel.getDevType());
                intent.putExtra("cloudState", cloudState);
                intent.putExtra("is_activity_destroy_sleep_dev", false);
                startActivity(intent);
                popupMenu.dismiss();
                break;
            }
            case R.id.lsi_light_alarm: {
                showLightAlarmPopup(true);
                break;
            }
            case R.id.popup_album: {
                if (!previewListener.canLeavePreview()) { return; }
                Intent intent = new Intent(getContext(), DeviceMediaActivity.class);
                startActivity(intent);
                popupMenu.dismiss();
                break;
            }
            case R.id.popup_cancel: {
                popupMenu.dismiss();
                break;
            }
            case R.id.popup_light_alarm_cancel: {
                lightAlarmPopup.dismissPopup();
                break;
            }
            case R.id.lsi_one_key_mask: {
                // 切换一键遮蔽状态
                if (oneKeyMaskItem.getSwitchState() == 0) {
                    // The switch flips, and the loading dialog opens, only when setOneKeyMask
                    // reports that the request was accepted; otherwise the switch keeps its state.
                    if (deviceModel.setOneKeyMask(true)) {
                        oneKeyMaskItem.setSwitchState(1);
                        LoadingDialog.getInstance(getContext()).getDialog().show();
                    }
                } else {
                    if (deviceModel.setOneKeyMask(false)) {
                        oneKeyMaskItem.setSwitchState(0);
                        LoadingDialog.getInstance(getContext()).getDialog().show();
                    }
                }
                break;
            }
            case R.id.normal_tv:
            case R.id.normal_tv_vertical: {
                showNormalPtzTab();
                break;
            }
            case R.id.ptz_tv:
            case R.id.ptz_tv_vertical: {
                showPtzTab();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Any open flip/mirror dialog or light alarm popup is closed on a configuration change, so
        // the user reopens it from the new layout.
        if (ptzSettingsDialog != null && ptzSettingsDialog.isShowing()) {
            ptzSettingsDialog.dismiss();
        }

        if (lightAlarmPopup != null && lightAlarmPopup.isPopupShowing()) {
            lightAlarmPopup.dismissPopup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the preset listener added in registerListeners and releases the device model.
        PresetManager.getInstance().removeListener(this);
        if (deviceModel != null) {
            deviceModel.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment clears any light control views placed in the light layout.
        if (hidden) {
            // 隐藏时移除灯光控制视图
            lightLayout.removeAllViews();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPause() {
        // The tip dialog is closed before pausing so it does not stay open over a paused screen.
        if (tipDialog != null && tipDialog.isDialogShowing()) {
            tipDialog.dismissDialog();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("show", "onResume: " + ptzContainer.getVisibility());
    }

    @Override
    public void onStop() {
        // Stops any talk session in progress when the fragment stops; talkButton is bound during
        // onCreateContentView.
        talkButton.stopTalk();
        super.onStop();
    }

    public final void bindCloudButtons() {
        // Cloud buttons are looked up inside the cloud layout, so it must be bound first.
        if (cloudLayout == null) { return; }
        cloudVideoButton = cloudLayout.findViewById(R.id.monitor_cloud_video);
        cloudPicButton = cloudLayout.findViewById(R.id.monitor_cloud_pic);
    }

    public void refreshIfReady() {
        // A bound ptzLayout is taken as the sign that the views exist, so a refresh before
        // onCreateContentView is skipped.
        if (ptzLayout != null) {
            refreshControls();
        }
    }

    public final void registerListeners() {
        // Each sub-panel's tag is its translated title, and the pager's page views are told apart
        // by these tags.
        intercomLayout.setTag(FunSDK.TS("TR_Monitor_Fun_Intercom"));
        ptzLayout.setTag(FunSDK.TS("TR_Monitor_Fun_Ptz"));
        lightLayout.setTag(FunSDK.TS("TR_Monitor_Fun_Light"));
        cloudLayout.setTag(FunSDK.TS("TR_Monitor_Cloud_Storage"));

        // lightTag is read back from the layout so the two always match until setDeviceTag changes
        // both.
        lightTag = (String) lightLayout.getTag();
        BaseActivity.translateViewTexts((ViewGroup) cloudLayout);
        BaseActivity.translateViewTexts((ViewGroup) intercomLayout);
        BaseActivity.translateViewTexts((ViewGroup) ptzLayout);

        cloudHelper = new PlaybackRouter(this);
        recyclerHelper = new RecyclerHelper(functionList);
        recyclerHelper.setListener(this);

        viewPager.addOnPageChangeListener(this);
        // Registered here and removed in onDestroy.
        PresetManager.getInstance().addListener(this);
        // The first full refresh and cloud query for the device known at creation time.
        refreshControls();
        loadCloudState();
    }

    public final void bindTalkViews() {
        // The intercom layout holds the talk, view and snapshot buttons; a stored talk listener is
        // applied at once.
        talkButton = intercomLayout.findViewById(R.id.monitor_talk);
        viewButton = intercomLayout.findViewById(R.id.monitor_view);
        snapshotButton = intercomLayout.findViewById(R.id.monitor_snapshot);
        if (talkTouchListener != null) {
            talkButton.setOnTouchListener(talkTouchListener);
        }
    }

    /**
     * Runs after bindViews because every listener goes on a bound view. Most clicks and button
     * checks are routed to this fragment's onClick and onButtonClick.
     */
    public final void setupListeners() {
        cloudPlaybackItem.setOnClickListener(this);
        localPlaybackItem.setOnClickListener(this);
        lightAlarmItem.setOnClickListener(this);
        oneKeyMaskItem.setOnClickListener(this);
        viewButton.setOnButtonClick(this);
        snapshotButton.setOnButtonClick(this);
        cloudVideoButton.setOnButtonClick(this);
        cloudPicButton.setOnButtonClick(this);

        normalTab.setOnClickListener(this);
        ptzTab.setOnClickListener(this);
        normalTabVertical.setOnClickListener(this);
        ptzTabVertical.setOnClickListener(this);

        popupMenu.setItemListener(this);
        popupMenu.setPopupListener(this);
        lightAlarmPopup.setOnItemClickListener(this);
        lightAlarmPopup.setOnStateChangeListener(new LightAlarmPopup.OnStateChangeListener() {
            @Override
            public void onStateChanged() {
                previewListener.showLightControl(lightAlarmLayout, false);
            }
        });

        ptzControlView.setOnPtzViewListener(this);
        if (talkTouchListener != null) { talkButton.setOnTouchListener(talkTouchListener); }

        // Press sends controlZoom(9, false) and release or cancel sends controlZoom(9, true), with
        // the pressed image swapped in and out; returning false leaves the event unconsumed. The
        // zoom-out button below does the same with 8.
        zoomInButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        previewListener.controlZoom(9, false);
                        zoomInButton.setImageResource(R.drawable.ic_zoom_in_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        previewListener.controlZoom(9, true);
                        zoomInButton.setImageResource(R.drawable.ic_zoom_in_nor);
                        break;
                }
                return false;
            }
        });

        zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        previewListener.controlZoom(8, false);
                        zoomOutButton.setImageResource(R.drawable.ic_zoom_out_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        previewListener.controlZoom(8, true);
                        zoomOutButton.setImageResource(R.drawable.ic_zoom_out_nor);
                        break;
                }
                return false;
            }
        });

        // 利用动画实现滑动收起功能隐藏功能
        functionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float currentY = event.getY();
                    dragOffset = currentY - touchStartY;
                    if (dragOffset < 0) {
                        Animation moveAnimation = new TranslateAnimation(0, 0, dragOffset, dragOffset);
                        moveAnimation.setFillAfter(true);
                        functionView.startAnimation(moveAnimation);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (dragOffset < 0) {
                        hidePanelAnimated();
                    }
                }
                return true;
            }
        });

        // A release on the dimmed background hides the panel and consumes the event; other events
        // are not consumed.
        bottomBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hidePanelAnimated();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Flips the switch and stores it under the device's follow key, which refreshControls
        // reads back.
        pipFollowItem.setOnClickListener(v -> {
             pipFollowItem.setSwitchState(pipFollowItem.getSwitchState() == 1 ? 0 : 1);
             SharedPrefsHelper.getInstance(mContext).putBoolean("is_single_pip_follow" + deviceModel.getDevId(), pipFollowItem.getSwitchState() == 1);
        });

        // Needs playing video; it then hosts the detect-track control in the light alarm popup's
        // content layout and opens that popup.
        normalDetectTrackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewListener.isPlaying()) {
                    previewListener.showDetectTrackControl(lightAlarmLayout, true);
                    lightAlarmPopup.showPopup();
                } else {
                    Toast.makeText(getContext(), FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_LONG).show();
                }
            }
        });

        registerLayoutListener();
    }

    public final void initPresetKeypad() {
        if (isViewDestroyed()) { return; }
        // A new keypad and preset controller for channel 0 are built on every call when the device
        // supports preset tours. The function list is rebuilt in either case.
        if (deviceModel != null && deviceModel.isSupportPresetTour() && getContext() != null) {
            presetKeypad = new PresetKeypad();
            presetController = new PresetController(deviceModel.getDevId(), 0);
            View keypadView = LayoutInflater.from(getContext()).inflate(R.layout.view_preset_layout, null);
            presetKeypad.bindKeypad(keypadView);
        }
        buildFunctionList();
    }

    public final void bindPtzViews() {
        ptzControlView = ptzLayout.findViewById(R.id.btn_ptz);
        zoomInButton = ptzLayout.findViewById(R.id.btn_zoom_in);
        zoomOutButton = ptzLayout.findViewById(R.id.btn_zoom_out);

        ((TextView) ptzLayout.findViewById(R.id.tv_zoom_in)).setText(FunSDK.TS("Zoom") + "+");
        ((TextView) ptzLayout.findViewById(R.id.tv_zoom_out)).setText(FunSDK.TS("Zoom") + "-");
    }

    @Override
    public void openCloudWeb(String devId, boolean showAlarm) {
        // isNewCloudWeb picks between the two cloud web activities; both receive only the device
        // id.
        Intent intent = CommonUtils.isNewCloudWeb() ? new Intent(getActivity(), CloudWebActivity.class)
                : new Intent(getActivity(), OldCloudWebActivity.class);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    @Override
    public void setLightAlarmState(boolean isLightAlarm) {
        // Drives the one-key mask item: makes it visible and sets its switch to 1 or 0 from the
        // flag.
        setOneKeyMaskVisibility(View.VISIBLE);
        oneKeyMaskItem.setSwitchState(isLightAlarm ? 1 : 0);
    }


    public final void bindViews() {
        viewPager = rootView.findViewById(R.id.media_view_pager);
        indicatorView = rootView.findViewById(R.id.indicator_view);
        functionList = rootView.findViewById(R.id.rl_top_layout);
        FrameLayout fragmentLayout = rootView.findViewById(R.id.fragment_container);

        intercomLayout = rootView.findViewById(R.id.fragment_monitor_intercom);
        ptzLayout = rootView.findViewById(R.id.fragment_monitor_ptz);
        lightLayout = rootView.findViewById(R.id.fragment_monitor_light);
        cloudLayout = rootView.findViewById(R.id.fragment_monitor_cloud);
        cloudPlaybackItem = rootView.findViewById(R.id.lsi_cloud_playback);
        localPlaybackItem = rootView.findViewById(R.id.lsi_local_playback);
        lightAlarmItem = rootView.findViewById(R.id.lsi_light_alarm);
        bottomBackground = rootView.findViewById(R.id.ll_bottom_bg);
        functionView = rootView.findViewById(R.id.ll_function_view);
        functionView2 = rootView.findViewById(R.id.ll_function_view2);
        pipFollowItem = rootView.findViewById(R.id.lsi_detect_track);
        normalDetectTrackItem = rootView.findViewById(R.id.lis_normal_detect_track);
        oneKeyMaskItem = rootView.findViewById(R.id.lsi_one_key_mask);

        // Both popups are created here. lightAlarmLayout is the light alarm popup's content
        // layout, and it hosts the light and detect-track controls shown through the preview
        // listener.
        popupMenu = new MonitorPopupMenu(getActivity());
        lightAlarmPopup = new LightAlarmPopup(getActivity());
        lightAlarmLayout = lightAlarmPopup.getContentLayout();

        normalTab = rootView.findViewById(R.id.normal_tv);
        ptzTab = rootView.findViewById(R.id.ptz_tv);
        ptzContainer = rootView.findViewById(R.id.ll_ptz);
        controlLayout = rootView.findViewById(R.id.ll_ctr);
        normalTabVertical = rootView.findViewById(R.id.normal_tv_vertical);
        ptzTabVertical = rootView.findViewById(R.id.ptz_tv_vertical);
        controlLayoutVertical = rootView.findViewById(R.id.ll_ctr_vertical);

        // The sub-binders search inside the layouts found above, so they must run after them.
        bindTalkViews();
        bindPtzViews();
        bindCloudButtons();
    }

    @Override
    public void openCloudPlayback(String devId, int status, boolean showAlarm) {
        // Opens cloud playback at today's date. Calendar.MONTH is 0-based, so for example January
        // is passed as 0.
        Calendar calendar = Calendar.getInstance();
        Intent intent = new Intent(getContext(), CloudPlayBackActivity.class);
        intent.putExtra("year", calendar.get(Calendar.YEAR));
        intent.putExtra("month", calendar.get(Calendar.MONTH));
        intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    public boolean isTalkActive() {
        // Talk counts as active only while the button's value is 1.
        return talkButton != null && talkButton.getButtonValue() == 1;
    }

    @Override
    public void onPresetChanged(PresetManager.PresetEvent item) {
    }

    /**
     * Extends PagerAdapter with direct access to a page's view so onPageSelected can read the
     * page's tag.
     */
    public abstract class MonitorPagerAdapter extends PagerAdapter {

        public abstract View getPageView(int position);
    }
}
