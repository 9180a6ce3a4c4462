/*
 * Shows and edits a device's basic settings: name and on-screen text, sleep time, talk mode, lamp,
 * light mode, turn speed, speaker and mic volume, language and mirror/flip. The presenter created
 * in createPresenter fetches values and calls back through the view methods
 * (setSleepTimeSelection, setTalkMode, showAudioVolume and the others), which reveal and fill the
 * matching rows. User taps go through onSettingClicked and the listeners wired in initViews, and
 * set settingsChanged. The title bar's right button runs saveSettings, which sends everything in
 * one presenter call. onSaveSuccess then notifies other screens and closes, while onBackPressed
 * asks for confirmation while edits are unsaved.
 */
package com.sydevia.devset.idr.basicset;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.DevVolumeBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.data.MessageEvent;
import com.sydevia.widget.SpinnerSelectItem;

import app.main.devset.base.BaseActivity;
import app.device.settings.DevSetPresenter;
import app.device.settings.DevSetPresenterImpl;
import app.device.settings.DevSetView;
import app.dialog.DialogHelper;
import app.dialog.ModifyDevNameDialog;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.codec.ByteCodec;
import app.sdk.device.manager.cache.CacheUtils;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners;

public class BasicSetActivity extends BaseActivity<DevSetPresenter> implements DevSetView, ModifyDevNameDialog.OnSubmitListener {
    /**
     * Sleep values in seconds; each is paired with a spinner position in loadDeviceSettings and
     * mapped back in setSleepTimeSelection.
     */
    private static final int SLEEP_15 = 15;
    private static final int SLEEP_30 = 30;
    /**
     * Value stored for the third sleep entry; only the device type checked in loadDeviceSettings
     * gets that entry.
     */
    private static final int SLEEP_0 = -2;
    /**
     * Set by any row click and by confirming the third sleep choice; while true, back press shows
     * a discard prompt instead of closing.
     */
    private boolean settingsChanged = false;
    /**
     * Set on a finger-down on the sleep spinner, so selection events caused by setSelection calls
     * made from code do not open the confirm dialog.
     */
    private boolean userSelectingSleep = false;

    private TextView osdText;
    private ModifyDevNameDialog renameDialog;
    /**
     * Spinner position captured at touch-down, restored if the user cancels the third sleep
     * choice.
     */
    private int savedSpinnerPosition;
    private ListSelectItem nameItem, talkModeItem, lampItem, doubleLightItem, turnAroundItem, audioVolumeItem, micVolumeItem,flipLeftRightItem,flipUpDownItem;
    private SpinnerSelectItem sleepTimeItem, languageItem;
    private Spinner sleepSpinner;
    private ExtraSpinner<Integer> lightSpinner;
    private ExtraSpinner turnAroundSpinner;

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.idrset_basic_set_act);
        initViews();
        loadDeviceSettings();
    }

    @Override
    public DevSetPresenter createPresenter() {
        return new DevSetPresenterImpl(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onError(String message) {

    }



    /**
     * The labels and values arrays are parallel: position 2 holds SLEEP_0 only in the first
     * branch, which is what the selection listener and setSleepTimeSelection rely on.
     */
    private void loadDeviceSettings() {
        // Only this device type offers the "never sleep" option
        if(DataCenter.getInstance().getDeviceNetType(getDevId()) == 285409282)
        {
            String[] items = {SLEEP_15 + FunSDK.TS("s"), SLEEP_30 + FunSDK.TS("s"),FunSDK.TS("Never_sleep")};
            int[] values = {SLEEP_15, SLEEP_30, SLEEP_0};
            initSpinner(sleepSpinner, items, values);
        }
        else
        {
            String[] items = {SLEEP_15 + FunSDK.TS("s"), SLEEP_30 + FunSDK.TS("s")};
            int[] values = {SLEEP_15, SLEEP_30};
            initSpinner(sleepSpinner, items, values);
        }
        // Both PTZ direction preferences for this device are reset to false each time the screen
        // opens.
        SharedPrefsHelper.getInstance(getBaseContext()).putBoolean("ptz_is_control_left"+getDevId(),false);
        SharedPrefsHelper.getInstance(getBaseContext()).putBoolean("ptz_is_control_up"+getDevId(),false);
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(getDevId());
        // The name row stays disabled when no cached device info exists. It is hidden for shared
        // devices, so they cannot rename here.
        if (info != null) {
            nameItem.setEnabled(true);
            nameItem.setRightText(info.getDevName());
            // Feeds the name into the OSD view so buildOsdDot can later render it.
            setOsdText(info.getDevName());
            if (info.isSharedDev()) {
                nameItem.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSceneChanged(boolean isIPC) {
        super.onSceneChanged(isIPC);
    }

    /**
     * Rows start disabled and are enabled only when the matching data arrives (name in
     * loadDeviceSettings, sleep in setSleepTimeSelection, talk in setTalkMode).
     */
    private void initViews() {
        XTitleBar titleBar = findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                saveSettings();
            }
        });
        osdText = findViewById(R.id.osd_tv);
        nameItem = findViewById(R.id.basic_set_name);
        sleepTimeItem = findViewById(R.id.basic_sleep_time);
        sleepSpinner = sleepTimeItem.getSpinner();
        talkModeItem = findViewById(R.id.basic_talk_mode);
        lampItem = findViewById(R.id.basic_open_lamp);
        languageItem = findViewById(R.id.device_language);

        nameItem.setEnabled(false);
        sleepTimeItem.setEnabled(false);
        talkModeItem.setEnabled(false);

        // Talk mode is hidden in local network mode.
        if (CacheUtils.isLocalMode(DataCenter.getInstance().getNetType())) {
            talkModeItem.setVisibility(View.GONE);
        } else {
            talkModeItem.setVisibility(View.VISIBLE);
        }

        // The activity itself receives row clicks. The ids handled in onSettingClicked are those
        // of these rows.
        nameItem.setOnClickListener(this);
        talkModeItem.setOnClickListener(this);
        // A tap on the right-hand part of the row is forwarded as a click on the whole row, so
        // both areas behave the same.
        nameItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem listSelectItem, View v) {
                listSelectItem.performClick();
            }
        });

        talkModeItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem listSelectItem, View v) {
                listSelectItem.performClick();
            }
        });

        // The touch listener records state that the selection listener reads, so both must be
        // attached to the same spinner.
        sleepSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        sleepSpinner.setOnTouchListener(spinnerTouchListener);

        doubleLightItem = findViewById(R.id.lsi_double_light_switch);
        turnAroundItem = findViewById(R.id.lsi_speed_turn_round);
        audioVolumeItem = findViewById(R.id.set_dev_audio_volume);
        micVolumeItem = findViewById(R.id.set_dev_mic_volume);
        audioVolumeItem.setOnClickListener(this);
        micVolumeItem.setOnClickListener(this);
        flipLeftRightItem = findViewById(R.id.set_flip_lr);
        flipUpDownItem = findViewById(R.id.set_flip_ud);
        flipLeftRightItem.setOnClickListener(this);
        flipUpDownItem.setOnClickListener(this);
    }

    private AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(final AdapterView<?> parent,final View view,final int position,final long id)
        {
                // Position 2 exists only for the special device type. The flag keeps setSelection
                // calls made from code, such as in setSleepTimeSelection, from showing this
                // dialog.
                if(isUserSelectingSleep() && position == 2)
                {
                    DialogHelper.showOkCancelDialogWithGravity(BasicSetActivity.this, FunSDK.TS("Set_Never_Sleep_Tips"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming keeps the third choice and marks the screen dirty for the
                            // back-press prompt.
                            setSettingsChanged(true);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling returns the spinner to the position saved at touch-down.
                            getSleepSpinner().setSelection(getSavedSpinnerPosition());
                        }
                    }, 3);
                }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    };

    private View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the spinner still gets the event and opens its drop-down.
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                setUserSelectingSleep(true);
                setSavedSpinnerPosition(getSleepSpinner().getSelectedItemPosition());
            }
            return false;
        }
    };

    /**
     * Maps the two labels to values 1 and 2. Selecting one updates the row text and keeps the
     * extra panel open.
     */
    private void initLightSpinner() {
        doubleLightItem.setVisibility(View.VISIBLE);
        lightSpinner = doubleLightItem.getExtraSpinner();
        lightSpinner.initData(new String[]{
                FunSDK.TS("TR_Infrared_Light"),
                FunSDK.TS("TR_White_Light"),
        }, new Integer[]{1, 2});
        doubleLightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDoubleLightItem().refreshExtra();
            }
        });
        lightSpinner.setOnExtraSpinnerItemListener(new ExtraSpinnerListeners.OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onItemSelected(int position, String itemName, Integer obj) {
                getDoubleLightItem().setRightText(itemName);
                getDoubleLightItem().setExtraShown(true);
            }
        });
    }



    @Override
    public void setLanguageOptions(String[] options, int[] values) {
        // Reveals the language row before filling it, since it may be hidden in the layout.
        setViewVisibility(R.id.device_language, 0);
        initSpinnerById(R.id.device_language, options, values);
    }

    @Override
    public void setLightMode(int mode) {
        // The light row and spinner are built only here. Until this runs, lightSpinner is null and
        // saveSettings sends 0 for the light mode.
        initLightSpinner();
        lightSpinner.setValue(mode);
        doubleLightItem.setRightText(lightSpinner.getSelectedName());
    }

    /**
     * Maps seconds to a spinner position. For example, 20 fails the <= 15 test and passes <= 30,
     * giving position 1, while 45 matches no branch and leaves the selection unchanged.
     */
    @Override
    public void setSleepTimeSelection(int sleepTime) {
        sleepTimeItem.setEnabled(true);

        // Only this device type treats SLEEP_0 as position 2. On other types the value -2 passes
        // the <= 15 test and selects position 0.
        if(DataCenter.getInstance().getDeviceNetType(getDevId()) == 285409282)
        {
            if (sleepTime == SLEEP_0) {
                sleepSpinner.setSelection(2);
            } else if (sleepTime <= SLEEP_15) {
                sleepSpinner.setSelection(0);
            } else if (sleepTime <= SLEEP_30) {
                sleepSpinner.setSelection(1);
            }
        }
        else
        {
            if (sleepTime <= SLEEP_15) {
                sleepSpinner.setSelection(0);
            } else if (sleepTime <= SLEEP_30) {
                sleepSpinner.setSelection(1);
            }
        }

    }

    @Override
    public void setTalkMode(boolean isOn) {
        talkModeItem.setEnabled(true);
        boolean talkRight = CacheUtils.isTalkModeEnabled(this, getDevId());
        talkModeItem.setRightImage(talkRight ? 1 : 0);
        presenter.requestSettings(getDevId(), 0);
    }

    @Override
    public void setLampState(int state) {
        lampItem.setVisibility(View.VISIBLE);
        lampItem.setRightImage(state);
    }

    @Override
    public void initTurnAround() {
        turnAroundItem.setVisibility(View.VISIBLE);
        String[] nameArr = {FunSDK.TS("Slow"), FunSDK.TS("Normal"), FunSDK.TS("Fast")};
        Integer[] values = {0, 1, 2};
        turnAroundSpinner = turnAroundItem.getExtraSpinner();
        turnAroundSpinner.initData(nameArr, values);
        // This speed is stored only in local preferences per device, with 1 (Normal) as the
        // default. Values of 3 or more fall back to 0 (Slow) before indexing nameArr.
        int speed = SharedPrefsHelper.getInstance(getApplicationContext()).getInt("turn_around_speed"+getDevId(), 1);
        if(speed >= 3)
            speed = 0;
        turnAroundSpinner.setValue(speed);
        turnAroundItem.setRightText(nameArr[speed]);
        turnAroundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTurnAroundItem().refreshExtra();
            }
        });
    }

    /**
     * The listener writes the chosen level into the given bean, setting left and right channels
     * alike, so that bean holds the edit.
     */
    @Override
    public void showAudioVolume(DevVolumeBean volume) {
        audioVolumeItem.setVisibility(View.VISIBLE);
        final SeekBar seekBar = audioVolumeItem.getExtraSeekbar();
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is pushed back to 1, so the lowest level kept is 1. The
                // re-entrant callback with 1 then takes the else branch and records it.
                if(progress <= 0) seekBar.setProgress(1);
                else {
                    volume.setLeftVolume(progress);
                    volume.setRightVolume(progress);
                    getAudioVolumeItem().setRightText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Applied after the listener is attached, so the initial value also goes through it and
        // updates the bean and text.
        seekBar.setProgress(volume.getRightVolume());
        audioVolumeItem.setRightText("" + volume.getRightVolume());
    }

    @Override
    public void showMicVolume(DevVolumeBean volume) {
        // A null bean leaves the mic row hidden.
        if(volume != null) {
            micVolumeItem.setVisibility(View.VISIBLE);
            final SeekBar seekBar = micVolumeItem.getExtraSeekbar();
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(progress <= 0) seekBar.setProgress(1);
                    else {
                        volume.setLeftVolume(progress);
                        volume.setRightVolume(progress);
                        getMicVolumeItem().setRightText("" + progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            seekBar.setProgress(volume.getRightVolume());
            micVolumeItem.setRightText("" + volume.getRightVolume());
        }
    }

    /**
     * Local-only settings (turn speed and talk mode) are written to preferences here. The rest go
     * to the device in one presenter call.
     */
    private void saveSettings() {
        if (turnAroundItem.isExtraShown()) {
            turnAroundItem.setExtraShown(true);
        }
        if (audioVolumeItem.isExtraShown()) {
            audioVolumeItem.setExtraShown(true);
        }
        // An open mic volume panel is closed before the settings are sent and cached.
        if (micVolumeItem.isExtraShown()) {
            micVolumeItem.setExtraShown(true);
        }
        // Speed is saved only when initTurnAround ran, since turnAroundSpinner is set only there.
        if(turnAroundItem.getVisibility() == View.VISIBLE){
            SharedPrefsHelper.getInstance(getApplicationContext()).putInt("turn_around_speed"+getDevId(), (Integer)turnAroundSpinner.getSelectedValue());
        }

        int sleepTime = getSpinnerValue(sleepSpinner);
        // Lamp status is sent as 0 when the lamp row was never shown.
        int lampStatus = 0;
        if (lampItem.getVisibility() == View.VISIBLE) {
            lampStatus = lampItem.getRightValue();
        }
        // May be null when the view could not be rendered to bytes. That null is passed on as is.
        SDK_TitleDot dot = buildOsdDot();
        // Language is sent as the spinner position, not a separate value, and the flip states are
        // sent as the current right-side values.
        presenter.saveBasicSettings(getDevId(), 0, nameItem.getRightText(), sleepTime, dot, lampStatus,
                languageItem.getSelectedItemPosition(), lightSpinner != null ? lightSpinner.getSelectedValue() : 0,flipLeftRightItem.getRightValue(),flipUpDownItem.getRightValue());
        // Talk mode is not part of the device request; it is cached locally right after the
        // request is issued.
        boolean talkMode = talkModeItem.getRightValue() == 1;
        CacheUtils.saveTalkMode(this, getDevId(), talkMode);
    }

    @Override
    public void setLanguageSelection(int lanIndex) {
        languageItem.setSelection(lanIndex);
    }

    @Override
    public void onSaveSuccess() {
        // Cleared before finish so no discard prompt appears while the screen closes.
        settingsChanged = false;
        // Event code 2 with the device id lets subscribers refresh after a save.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2, getDevId()));
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, the dialog's confirm button closes without saving. The cancel action
        // is null, so the screen stays open.
        if (settingsChanged) {
            DialogHelper.showOkCancelDialog(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasicSetActivity.this.finish();
                }
            }, null);
            return;
        }
        super.onBackPressed();
    }

    private void setSettingsChanged(boolean changed) {
        this.settingsChanged = changed;
    }

    private boolean isUserSelectingSleep()
    {
        return userSelectingSleep;
    }

    private void setUserSelectingSleep(boolean selecting)
    {
        this.userSelectingSleep = selecting;
    }

    private int getSavedSpinnerPosition()
    {
        return savedSpinnerPosition;
    }
    private void setSavedSpinnerPosition(int position)
    {
        this.savedSpinnerPosition = position;
    }
    private Spinner getSleepSpinner()
    {
        return sleepSpinner;
    }

    private ListSelectItem getDoubleLightItem() {
        return doubleLightItem;
    }

    private ListSelectItem getTurnAroundItem() {
        return turnAroundItem;
    }

    private ListSelectItem getAudioVolumeItem() {
        return audioVolumeItem;
    }
    private ListSelectItem getMicVolumeItem() {
        return micVolumeItem;
    }


    /**
     * Renders the OSD text view into bytes and copies them into a dot buffer sized to the view's
     * current width and height, which are stored as shorts.
     */
    private SDK_TitleDot buildOsdDot() {
        byte[] buffer = CommonUtils.getViewBytes(osdText);
        if (buffer != null) {
            SDK_TitleDot dot = new SDK_TitleDot(osdText.getWidth(), osdText.getHeight());
            ByteCodec.copyBytes(dot.st_3_pDotBuf,buffer);
            dot.st_0_width = (short) osdText.getWidth();
            dot.st_1_height = (short) osdText.getHeight();
            return dot;
        }
        return null;
    }

    @Override
    public void onSettingClicked(int resId) {
        // Any click reaching here marks the screen dirty, even for ids with no case below.
        settingsChanged = true;
        switch (resId) {
            case R.id.basic_set_name:
                renameDialog = new ModifyDevNameDialog(BasicSetActivity.this, nameItem.getRightText());
                renameDialog.setOnSubmitListener(this);
                renameDialog.show();
                break;
            case R.id.basic_talk_mode:
                // Toggle rule used by the switch rows: any non-zero right value becomes 0, and 0
                // becomes 1.
                talkModeItem.setRightImage(talkModeItem.getRightValue() != 0 ? 0 : 1);
                break;
            case R.id.set_dev_mic_volume:
                getMicVolumeItem().refreshExtra();
                break;
            case R.id.set_dev_audio_volume:
                getAudioVolumeItem().refreshExtra();
                break;
            case R.id.set_flip_lr:
                flipLeftRightItem.setRightImage(flipLeftRightItem.getRightValue() != 0 ? 0 : 1);
                break;
            case R.id.set_flip_ud:
                flipUpDownItem.setRightImage(flipUpDownItem.getRightValue() != 0 ? 0 : 1);
                break;
        }
    }

    // The OSD bitmap width is kept a multiple of 8
    private void setOsdText(String name) {
        osdText.setText(name);
        float strLen = osdText.getPaint().measureText(name);
        // Rounds the measured width up to the next multiple of 8. For example, 53.7 px truncates
        // to 53, 53 % 8 = 5, and (int)(53.7 + 8 - 5) gives 56.
        if ((int) strLen % 8 != 0) {
            osdText.setWidth((int) (strLen + 8 - (int) strLen % 8));
        } else {
            osdText.setWidth((int) strLen);
        }
        // Forces a new layout so the width is applied before the view is later rendered by
        // buildOsdDot.
        findViewById(R.id.osd_tv).requestLayout();
    }

    @Override
    public void onSubmit(String newName) {
        // An empty name is ignored, so the row and OSD keep the previous name.
        if (!TextUtils.isEmpty(newName)) {
            nameItem.setRightText(newName);
            setOsdText(newName);
        }
    }

    /**
     * Both flip rows appear only when camera parameters arrive.
     */
    @Override
    public void updateMirrorFlip(CameraParamBean cameraBean) {
        if(cameraBean != null)
        {
            flipLeftRightItem.setVisibility(View.VISIBLE);
            flipUpDownItem.setVisibility(View.VISIBLE);
            int lr = ByteCodec.parseIntLiteral(cameraBean.PictureMirror);
            int ud = ByteCodec.parseIntLiteral(cameraBean.PictureFlip);
            // Parsed values above 1 are shown as 0. For example, 2 displays the switch off, while
            // 0 or 1 are shown as they are.
            flipLeftRightItem.setRightImage(lr > 1 ? 0 : lr);
            flipUpDownItem.setRightImage(ud > 1 ? 0 : ud);
        }
    }
}
