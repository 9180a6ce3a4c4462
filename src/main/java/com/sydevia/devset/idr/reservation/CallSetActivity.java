/*
 * Edits one doorbell call reservation: either a new entry (type 0) or the entry at a given
 * position (type 1) in the reservation list passed in the intent. The name and repeat rows open
 * dialogs, while the time and mode rows slide a fragment into fragment_container. Those editors
 * write into the shared `parameter` object and set `modified`, directly or through the
 * CallSetListener callbacks. Saving first rejects a time whose minute another entry already uses.
 * It then wakes the device when its network type needs it, and adds or modifies the entry through
 * ReserveWakeUpManager. readIntent must run before initViews, because the views are filled from
 * `parameter`.
 */
package com.sydevia.devset.idr.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.ReserveWakeUp;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.dialog.SingleSelectionDlg;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import app.main.base.util.DateTimeUtils;
import app.module.device.devconfig.ConfigCallback;
import app.main.base.config.reserve.ReserveWakeUpManager;
import app.main.base.config.reserve.CallSetListener;
import app.dialog.DialogHelper;
import app.dialog.ModifyDevNameDialog;
import app.alarm.push.DeviceCallback;
import app.base.ErrorMessageHelper;
import app.sdk.device.manager.cache.CacheUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *来电预约编辑页面
 */
public class CallSetActivity extends BaseActivity implements CallSetListener, DeviceCallback {

    /**
     * Intent extra keys. readIntent requires type and data; pos is read only when type is 1.
     */
    public static String EXTRA_TYPE = "type";
    public static String EXTRA_DATA = "data";
    public static String EXTRA_POS = "pos";

    /**
     * Taken from the "devId" extra, or from DataCenter's current device when that extra is absent.
     */
    public String devId;
    /**
     * 0 creates a new reservation and 1 edits the one at `position`; the name row title and
     * saveParameters branch on it.
     */
    public int type;
    /**
     * All existing reservations, used for the duplicate-minute check and for the default name. In
     * edit mode `parameter` is taken from this list with get, so edits are made on that element.
     */
    public List<ReserveWakeUp.Parameter> parameters;
    /**
     * The entry being edited; every dialog, fragment callback and save reads or writes this
     * object.
     */
    public ReserveWakeUp.Parameter parameter;
    public int position;

    public ListSelectItem nameItem;
    public ListSelectItem timeItem;
    public ListSelectItem modeItem;
    public ListSelectItem repeatItem;

    public CallModeFragment modeFragment;
    public CallTimeFragment timeFragment;

    public ModifyDevNameDialog nameDialog;
    public SingleSelectionDlg repeatDialog;

    /**
     * Set by name, time and mode changes, but not by the repeat dialog; onBackPressed asks before
     * leaving when it is true.
     */
    public boolean modified;

    /**
     * Created on the first save attempt.
     */
    public ReserveWakeUpManager reserveManager;

    /**
     * Taps on an item's right side go to the item's own click, so onResultCode handles both areas.
     */
    public ListSelectItem.OnRightClickListener rightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View v) {
            item.performClick();
        }
    };

    /**
     * No SDK messages are handled here; save results arrive through the ConfigCallback classes
     * below.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onStateChanged(boolean bSuccess) {

    }

    /**
     * Dispatches by row id. The time and mode pages replace the container content and are added to
     * the back stack, so Back returns to the row list.
     */
    @Override
    public void onResultCode(int id) {
        switch (id){
            case R.id.call_time:{
                if (timeFragment == null){
                    timeFragment = CallTimeFragment.newInstance();
                }
                FragmentManager fragmentManager = getSupportFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in, R.anim.quick_right_out);
                transaction.addToBackStack(null);

                transaction.replace(R.id.fragment_container, timeFragment, "CallTimeFragment");
                transaction.commit();

                // commit() is asynchronous, so the fragment may have no views yet; setDateTime
                // keeps the array and the text is drawn now or in the fragment's onStart.
                timeFragment.setDateTime(DateTimeUtils.parseDateTime(parameter.DateTime));
                break;
            }
            case R.id.call_mode:{
                if (modeFragment == null){
                    modeFragment = CallModeFragment.newInstance();
                }

                FragmentManager fragmentManager = getSupportFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in, R.anim.quick_right_out);
                transaction.addToBackStack(null);

                transaction.replace(R.id.fragment_container, modeFragment, "CallModeFragment");
                transaction.commit();

                // Pushed after commit for the same reason; the mode page reads these values when
                // it is shown.
                modeFragment.setDoorBellEnable(parameter.DoorBellEnable);
                modeFragment.setSnapEnable(parameter.SnapEnable);
                modeFragment.setPushMsg(parameter.PushMsg);
                modeFragment.setRecordEnable(parameter.RecordEnable);
                break;
            }
            // The dialog is built once. A choice is mapped back to Loop by comparing its text with
            // the translated "every_day" text, so any other choice means a one-time call.
            case R.id.call_repeat:{
                if (repeatDialog == null){
                    ArrayList<String> repeat = new ArrayList<>();
                    repeat.add(FunSDK.TS("every_day"));
                    repeat.add(FunSDK.TS("Only"));
                    repeatDialog = new SingleSelectionDlg(repeat);
                    repeatDialog.setOnSelectListener(new SingleSelectionDlg.OnSelectListener() {
                        @Override
                        public void onSelect(String s) {
                            parameter.Loop = StringUtils.contrast(s, FunSDK.TS("every_day"));
                            repeatItem.setRightText(s);
                        }
                    });
                }
                // Preselects the option that matches the current Loop value.
                String s = parameter.Loop ? FunSDK.TS("every_day") : FunSDK.TS("Only");
                repeatDialog.setSelected(s);
                repeatDialog.show(getSupportFragmentManager(), "SingleSelection");
                break;
            }
            case R.id.call_name:{
                // Rebuilt on every click so the dialog starts from the current name.
                nameDialog = new ModifyDevNameDialog(this, parameter.Name, FunSDK.TS("general_modify") + FunSDK.TS("Name"));
                nameDialog.setOnSubmitListener(new ModifyDevNameDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(String newData) {
                        // Empty input is ignored and leaves the name unchanged.
                        if (!TextUtils.isEmpty(newData)){
                            modified = true;
                            String data = StringUtils.getWholeText(newData,30);
                            parameter.Name = data;
                            nameItem.setRightText(data);
                        }
                    }
                });
                nameDialog.show();
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: the layout must exist for initViews, and initViews reads the parameter
        // set up by readIntent.
        setContentView(R.layout.idr_call_set_act);
        readIntent();
        initViews();
    }

    /**
     * The tags looked up here must match those used when the pages are shown in onResultCode, or
     * the restored fragments are not found.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored time page would be blank, because its date is kept only in a field that a row
        // click fills. So references are taken back and any restored page is removed, leaving the
        // row list showing.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null){
            modeFragment = (CallModeFragment) fragmentManager.findFragmentByTag("CallModeFragment");
            timeFragment = (CallTimeFragment) fragmentManager.findFragmentByTag("CallTimeFragment");
        }
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment != null){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragmentManager.findFragmentById(R.id.fragment_container));
            transaction.commit();
        }
    }

    public final void readIntent(){
        devId = getIntent().getStringExtra("devId");
        if (devId == null) {
            devId = DataCenter.getInstance().getCurDevId();
            Log.e("ccy",
                    "不建议通过DataCenter.getInstance().getCurDevId()来获取当前设备序列号");
        }
        // Both type and data are required, and their absence stops the activity with an exception.
        if (!getIntent().hasExtra(EXTRA_TYPE) || !getIntent().hasExtra(EXTRA_DATA)){
            throw new RuntimeException("请传入门铃来电预约编辑类型和已有的来电预约集合");
        }
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        parameters = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        if (type == 1){
            // Edit mode needs a real index; the -1 default would make get throw.
            position = getIntent().getIntExtra(EXTRA_POS, -1);
            parameter = parameters.get(position);
        } else {
            // Defaults for a new entry: a free numbered name, push on, snapshot and recording off.
            parameter = new ReserveWakeUp.Parameter();
            parameter.Name = nextDefaultName();
            // The ID is the local time as 14 digits, from year to second.
            String id = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            parameter.ID = id;
            parameter.PushMsg = true;
            parameter.SnapEnable = false;
            parameter.RecordEnable = false;
            // Seconds are fixed to 00 so that only the minute counts, matching checkCallTime and
            // the displayed text.
            parameter.DateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.CHINA).format(new Date());
        }
    }
    public final void initViews(){
        XTitleBar titleBar = findViewById(R.id.dev_set_title);
        // Both the row click and the right-side tap are routed to this activity's click handling.
        titleBar.setLeftClick(new BackClickListener(this));
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                trySave();
            }
        });

        titleBar.setTitleText(parameter.Name);

        nameItem = findViewById(R.id.call_name);
        timeItem = findViewById(R.id.call_time);
        modeItem = findViewById(R.id.call_mode);
        repeatItem = findViewById(R.id.call_repeat);

        nameItem.setOnClickListener(this);
        timeItem.setOnClickListener(this);
        modeItem.setOnClickListener(this);
        repeatItem.setOnClickListener(this);
        nameItem.setOnRightClick(rightClickListener);
        timeItem.setOnRightClick(rightClickListener);
        modeItem.setOnRightClick(rightClickListener);
        repeatItem.setOnRightClick(rightClickListener);

        // The row is titled "Name" for a new entry and "Rename" when editing.
        nameItem.setTitle(FunSDK.TS(type == 0 ? "Name" : "Rename"));
        nameItem.setRightText(parameter.Name);
        String date = parameter.DateTime;
        // Drops the trailing ":ss", e.g. "yyyy-MM-dd 07:30:00" is shown as "yyyy-MM-dd 07:30".
        timeItem.setRightText(date.substring(0, date.length() - 3));
        modeItem.setRightText(getEnabledTypesText());
        repeatItem.setRightText(FunSDK.TS(parameter.Loop ? "every_day" : "Only"));
    }

    /**
     * Compares strings without their last three characters, so "…07:30:00" and "…07:30:45" clash.
     * In edit mode the entry's own slot is skipped. A toast is shown at the first clash, and an
     * empty list always passes.
     */
    public final boolean checkCallTime(){
        boolean legal = true;
        String datetime = parameter.DateTime;
        datetime = datetime.substring(0, datetime.length() - 3);

        for (int i = 0; i< parameters.size(); ++i){
            if (type == 1 && i == position){//编辑当前条目，不检查
                continue;
            }
            boolean same = datetime.equals(parameters.get(i).DateTime.substring
                    (0, parameters.get(i).DateTime.length() - 3));
            //Seconds are not compared
            if (same){
                Toast.makeText(this, FunSDK.TS("Already_Has_The_Same_Call_Time"), Toast.LENGTH_LONG).show();
                legal = false;
                break;
            }
        }
        return legal;
    }

    /**
     * Joins the labels of the enabled modes with "/" in a fixed order: bell, capture, push,
     * record. For example, snapshot plus push gives "Capture/Alarm_message_push" (translated), and
     * nothing enabled gives an empty string.
     */
    public final String getEnabledTypesText(){
        StringBuffer stringBuffer = new StringBuffer();
        if (parameter.DoorBellEnable){
            stringBuffer.append(FunSDK.TS("Bell"));
        }
        if (parameter.SnapEnable){
            if (stringBuffer.length() > 0){
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Capture"));
        }
        if (parameter.PushMsg){
            if (stringBuffer.length() > 0){
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Alarm_message_push"));
        }
        if (parameter.RecordEnable){
            if (stringBuffer.length() > 0){
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Records"));
        }
        return stringBuffer.toString();
    }

    /**
     * Stores the four flags into `parameter`, then builds the same label text as
     * getEnabledTypesText from the arguments.
     */
    public final String applyTypesAndDescribe(boolean bell, boolean snap, boolean push, boolean record){
        StringBuffer stringBuffer = new StringBuffer();
        parameter.DoorBellEnable = bell;
        parameter.SnapEnable = snap;
        parameter.PushMsg = push;
        parameter.RecordEnable = record;

        if (bell){
            stringBuffer.append(FunSDK.TS("Bell"));
        }
        if (snap){
            if (stringBuffer.length() > 0){
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Capture"));
        }
        if (push){
            if (stringBuffer.length() > 0){
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Alarm_message_push"));
        }
        if (record){
            if (stringBuffer.length() > 0){
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Records"));
        }
        return stringBuffer.toString();
    }

    @Override
    public void onSettingsChanged(int confirmId) {
        trySave();
    }

    @Override
    public void onCallTimeChanged(int[] dateTime) {
        modified = true;
        // The stored string is shown without its last three characters, in the same way as
        // initViews.
        parameter.DateTime = DateTimeUtils.formatDateTime(true, dateTime);
        String date = parameter.DateTime;
        timeItem.setRightText(date.substring(0, date.length() - 3));
    }

    @Override
    public void onCallModeChanged(boolean bell, boolean snap, boolean push, boolean record) {
        modified = true;
        String modeText = applyTypesAndDescribe(bell, snap, push, record);
        modeItem.setRightText(modeText);
    }

    @Override
    public void onBackPressed() {
        // While a time or mode page is in the container, Back pops that page; the discard prompt
        // appears only at the row list after a change.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null && modified){//only there is no fragment show,and edited
            DialogHelper.showOkCancelDialog(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming closes the page without saving.
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    public final void trySave(){
        // Runs before the loading dialog is shown, so a rejected time leaves no spinner behind.
        if (!checkCallTime()){
            return;
        }

        if (reserveManager == null){
            reserveManager = new ReserveWakeUpManager();
        }
        getLoadingDialog().showLoading();
        // When a wake-up is needed, saving continues from WakeDoorBellCallback.onSuccess with the
        // loading dialog still shown.
        if (CacheUtils.needsWakeUp(DataCenter.getInstance().getDeviceNetType(devId))){//wake the device up first when required
            reserveManager.wakeUpDevice(devId, new WakeDoorBellCallback());
        } else {
            saveParameters();
        }
    }

    public final void saveParameters(){
        // Adding uses SaveCallback for its extra error handling; both paths close the page on
        // success.
        if (type == 0){
            reserveManager.addReservation(devId, parameter, new SaveCallback());
        } else if (type == 1){
            reserveManager.modifyReservation(devId, parameter, new ResultCallback<>());
        }
    }

    /**
     * Raises the suffix each time an entry's name equals the current candidate, checked in list
     * order. For example, names [base1, base2] give base3, and an empty list gives base1.
     */
    public final String nextDefaultName(){
        int next = 1;
        String baseName = FunSDK.TS("Call_Reservation");
        for (int i = 0; i < parameters.size(); ++i) {
            if (parameters.get(i).Name.equals(baseName + next)) {
                next++;
            }
        }
        return baseName + next;
    }

    /**
     * Hides the loading dialog only on failure, because on success the save that follows keeps it
     * shown.
     */
    public class WakeDoorBellCallback extends ResultCallback<Object>{
        @Override
        public void onFailed(Message message, MsgContent msgContent, String error) {
            getLoadingDialog().hideLoading();
            Toast.makeText(CallSetActivity.this, FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(Object data) {
            saveParameters();
        }
    }

    /**
     * Error code -10000 is shown with the Call_Time_List_Can_Not_Exceed_Five text, other errors go
     * to ErrorMessageHelper, and success comes from ResultCallback.
     */
    public class SaveCallback extends ResultCallback{
        @Override
        public void onFailed(Message message, MsgContent msgContent, String error) {
            getLoadingDialog().hideLoading();
            if (message.arg1 == -10000){
                Toast.makeText(CallSetActivity.this, FunSDK.TS("Call_Time_List_Can_Not_Exceed_Five"), Toast.LENGTH_LONG).show();
            } else {
                ErrorMessageHelper.getInstance().handleErrorWithCallback(message.what, message.arg1, msgContent.str, true, CallSetActivity.this);
            }
        }
    }

    /**
     * Shared result handling: on success it hides loading, confirms and closes the page. On
     * failure it uses the SDK error details when both are present, otherwise it toasts the error
     * string if that is not empty.
     */
    public class ResultCallback<T> implements ConfigCallback<T> {

        @Override
        public void onSuccess(T data) {
            getLoadingDialog().hideLoading();
            Toast.makeText(CallSetActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onFailed(Message message, MsgContent msgContent, String error) {
            getLoadingDialog().hideLoading();
            if (message != null && msgContent != null){
                ErrorMessageHelper.getInstance().handleErrorWithCallback(message.what, message.arg1, msgContent.str, true, CallSetActivity.this);
            } else {
                if (!TextUtils.isEmpty(error)){
                    Toast.makeText(CallSetActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends the title-bar back button through onBackPressed, so the unsaved-change prompt also
     * applies there.
     */
    public static class BackClickListener implements XTitleBar.LeftClickListener{
        public final CallSetActivity activity;

        public BackClickListener(CallSetActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLeftClick() {
            activity.onBackPressed();
        }
    }

    /**
     * Launches the editor; type 0 adds and 1 edits, and position only matters for type 1.
     */
    public static void start(Activity context, String devId, int type, ArrayList<ReserveWakeUp.Parameter> datas, int position) {
        Intent intent = new Intent(context, CallSetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putParcelableArrayListExtra(EXTRA_DATA, datas);
        intent.putExtra(EXTRA_POS, position);
        context.startActivity(intent);
    }
}
