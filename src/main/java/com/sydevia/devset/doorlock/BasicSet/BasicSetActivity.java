/*
 * Shows and edits a door lock's basic settings: the device name with a matching on-screen text
 * preview, sleep time, talk mode, and left-right and up-down flip. Rows start disabled. Each is
 * enabled as its value arrives, either from the local device list in initViews or through the
 * BasicSetView callbacks after initData requests the config. User edits set the shared modified
 * flag, which onBackPressed checks before leaving. saveConfig gathers every row's current value,
 * turns the name preview into a dot bitmap and passes both to the presenter; talk mode goes only
 * to the local cache. onSaveSuccess clears the flag and closes the screen.
 */
package com.sydevia.devset.doorlock.BasicSet;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.data.MessageEvent;
import com.sydevia.widget.SpinnerSelectItem;

import app.codec.ByteCodec;
import app.main.devset.base.BaseActivity;
import app.core.devset.doorlock.basic.BasicSetPresenter;
import app.core.devset.doorlock.basic.BasicSetPresenterImpl;
import app.core.devset.doorlock.basic.BasicSetView;
import app.dialog.DialogHelper;
import app.dialog.ModifyDevNameDialog;
import app.base.util.CommonUtils;
import app.sdk.device.manager.cache.CacheUtils;
import org.greenrobot.eventbus.EventBus;

public class BasicSetActivity extends BaseActivity<BasicSetPresenter> implements BasicSetView, ModifyDevNameDialog.OnSubmitListener {

    public TextView osdText;
    public SpinnerSelectItem sleepTimeItem;
    public ListSelectItem nameItem;
    public ListSelectItem talkModeItem;
    public ListSelectItem flipLeftRightItem;
    public ListSelectItem flipUpDownItem;

    public Spinner sleepTimeSpinner;
    /**
     * Labels for the sleep-time spinner. initViews pairs them by index with the numbers 15 and 30,
     * so the order here must match that array.
     */
    public String[] sleepTimeOptions = {15 + FunSDK.TS("s"), 30 + FunSDK.TS("s")};

    public ModifyDevNameDialog nameDialog;
    /**
     * Set by any view click and by any spinner selection made after a touch. Only onSaveSuccess
     * clears it. While it is true, back navigation asks before leaving.
     */
    public boolean modified = false;
    /**
     * Stays false until the first finger-down on the spinner and is never reset. Until then,
     * selections made from code, as in onSleepTime, do not count as edits.
     */
    public boolean touched = false;

    @Override
    public BasicSetPresenter createPresenter() {
        return new BasicSetPresenterImpl(this);
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.doorlock_basic_set_act);
        initViews();
    }

    public final void initViews() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        osdText = findViewById(R.id.osd_tv);
        nameItem = findViewById(R.id.basic_set_name);
        sleepTimeItem = findViewById(R.id.basic_sleep_time);
        sleepTimeSpinner = sleepTimeItem.getSpinner();
        talkModeItem = findViewById(R.id.basic_talk_mode);
        flipLeftRightItem = findViewById(R.id.set_flip_lr);
        flipUpDownItem = findViewById(R.id.set_flip_ud);

        // These rows stay disabled until their data arrives: the name below if the device is in
        // the local list, sleep time in onSleepTime, and talk mode in initData.
        nameItem.setEnabled(false);
        sleepTimeItem.setEnabled(false);
        talkModeItem.setEnabled(false);

        initSpinner(sleepTimeSpinner, sleepTimeOptions, new int[]{15, 30});
        nameItem.setOnClickListener(this);
        talkModeItem.setOnClickListener(this);
        flipLeftRightItem.setOnClickListener(this);
        flipUpDownItem.setOnClickListener(this);

        // A tap on the right-hand part of these rows is turned into a click on the row itself, so
        // it reaches the same handler as a tap anywhere on the row.
        nameItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                item.performClick();
            }
        });
        talkModeItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                item.performClick();
            }
        });
        sleepTimeSpinner.setOnItemSelectedListener(spinnerSelectListener);
        sleepTimeSpinner.setOnTouchListener(spinnerTouchListener);

        // If the device is not found, the name row stays disabled and the preview text stays
        // empty.
        SDBDeviceInfo deviceInfo = DataCenter.getInstance().findDeviceInfo(getDevId());
        if (deviceInfo != null) {
            nameItem.setEnabled(true);
            nameItem.setRightText(deviceInfo.getDevName());
            setOsdText(deviceInfo.getDevName());
        }
    }

    @Override
    public void showProgress(boolean isShowProgress) {
        super.showProgress(isShowProgress);
    }

    @Override
    public void onViewClick(int id) {
        // Any click counts as an edit, including taps on the flip rows, not only the name row.
        modified = true;
        if (id == R.id.basic_set_name) {
            nameDialog = new ModifyDevNameDialog(this, nameItem.getRightText());
            nameDialog.setOnSubmitListener(this);
            nameDialog.show();
        }
    }

    public AdapterView.OnItemSelectedListener spinnerSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            //仅在用户触摸过下拉框后才视为修改
            if (touched) {
                modified = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touched = true;
            }
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        if (modified) {
            // With edits pending, confirming the dialog finishes the screen without calling
            // saveConfig. The cancel action is null, so cancelling keeps the user on the page.
            DialogHelper.showOkCancelDialog(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    public final SDK_TitleDot buildOsdDot() {
        // Returns null when the preview cannot be turned into dot bytes, and saveConfig passes
        // that null straight to the presenter.
        byte[] osdBytes = CommonUtils.toDotBytes(osdText);
        if (osdBytes != null) {
            SDK_TitleDot sdk_titleDot = new SDK_TitleDot(osdText.getWidth(), osdText.getHeight());
            ByteCodec.copyBytes(sdk_titleDot.st_3_pDotBuf, osdBytes);
            // The view's pixel size is narrowed to short. The width is the multiple of 8 set
            // earlier by setOsdText.
            sdk_titleDot.st_0_width = (short) osdText.getWidth();
            sdk_titleDot.st_1_height = (short) osdText.getHeight();
            return sdk_titleDot;
        }
        return null;
    }

    public final void saveConfig() {
        int sleepTime = getSpinnerValue(sleepTimeSpinner);
        SDK_TitleDot osdDot = buildOsdDot();
        boolean talkMode = (talkModeItem.getRightValue() == 1);
        int flipLeftRight = flipLeftRightItem.getRightValue();
        int flipUpDown = flipUpDownItem.getRightValue();
        presenter.setConfig(getDevId(), 0, nameItem.getRightText(), sleepTime, osdDot, flipLeftRight, flipUpDown);
        // Written at once, whatever the outcome of setConfig.
        CacheUtils.setTalkMode(this, getDevId(), talkMode);
    }

    @Override
    public void onSaveSuccess() {
        modified = false;
        // Subscribers on the default EventBus receive this event with the device id.
        EventBus.getDefault().post(new MessageEvent(2, getDevId()));
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onSubmit(String deviceName) {
        // An empty name from the dialog is ignored, so both the row and the preview keep their old
        // text.
        if (!TextUtils.isEmpty(deviceName)) {
            nameItem.setRightText(deviceName);
            setOsdText(deviceName);
        }
    }

    public final void setOsdText(String text) {
        osdText.setText(text);
        float osdWidthFlo = osdText.getPaint().measureText(text);
        int osdWidth = (int) osdWidthFlo;
        //宽度向上取整为8的倍数
        if (osdWidth % 8 != 0) {
            // Example: a measured 45.3 px truncates to 45, which leaves remainder 5, so the width
            // becomes (int)(45.3 + 3) = 48. A measured 40.6 px has remainder 0 and gets width 40.
            osdText.setWidth((int) (osdWidthFlo + 8 - osdWidth % 8));
        } else {
            osdText.setWidth(osdWidth);
        }
        // Requests a new layout so the padded width is applied before buildOsdDot later reads the
        // view's size.
        findViewById(R.id.osd_tv).requestLayout();
    }

    @Override
    public void onDevName(String devName) {

    }

    @Override
    public void onFlip(int flipLeftRight, int flipUpDown) {
        // Values above 1 are shown as 0, so only 0 or 1 ever reaches the rows.
        flipLeftRightItem.setRightImage(flipLeftRight > 1 ? 0 : flipLeftRight);
        flipUpDownItem.setRightImage(flipUpDown > 1 ? 0 : flipUpDown);
    }

    @Override
    public void onSleepTime(int sleepTime) {
        sleepTimeItem.setEnabled(true);
        // Up to 15 selects the first option and 16 to 30 selects the second, so 20 picks 30 s.
        // Anything above 30 keeps the current selection. Unless the user has already touched the
        // spinner, this selection does not mark the page modified.
        if (sleepTime <= 15) {
            sleepTimeSpinner.setSelection(0);
        } else if (sleepTime <= 30) {
            sleepTimeSpinner.setSelection(1);
        }
    }

    @Override
    public void initData(boolean isOpenTalkMode) {
        talkModeItem.setEnabled(true);
        // The switch shows the locally cached talk mode. After that, the device config is
        // requested, and its values come back through the callbacks above.
        talkModeItem.setRightImage(CacheUtils.getTalkMode(this, getDevId()) ? 1 : 0);
        presenter.getConfig(getDevId(), 0);
    }
}
