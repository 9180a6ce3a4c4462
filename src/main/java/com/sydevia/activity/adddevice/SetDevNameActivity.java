/*
 * Lets the user name a newly added device and, where the device returns channel titles, also
 * writes that name onto the video overlay. Start-up reads the AVEnc.VideoWidget config, and a good
 * reply triggers a read of the channel titles through command 1048. Confirming then runs a chain
 * inside OnFunSDKResult: write the widget config, then the title list, then a bitmap of the
 * overlay text view through command 1050, and finally rename the device's cached record with
 * SysChangeDevInfo. A failed widget or title write skips to that rename, and the DEV_CHANGE reply
 * opens the post-add guide.
 */
package com.sydevia.activity.adddevice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.adddevice.guide.view.AfterAddDevGuideActivity;
import com.sydevia.data.MessageEvent;

import app.codec.ByteCodec;
import app.ui.util.LayoutUtils;
import app.base.BaseActivity;
import app.base.util.CommonUtils;
import app.runtime.context.AppContext;

import java.util.List;

public class SetDevNameActivity extends BaseActivity {

    private EditText devNameEt;//输入的设备名
    private String devName;//设备名称
    private XTitleBar titleBar;//标题
    private ButtonCheck deleteInputBtn;//删除按钮
    private String originalName;//设备名称原名（账号名）
    private BtnColorBK okBtn;
    /**
     * True until the first ChannelTitle reply is parsed. That reply is a read of the titles, while
     * each later ChannelTitle reply is treated as the answer to a write and leads on to sending
     * the overlay bitmap.
     */
    private boolean firstLoad = true;
    private TextView osdText;
    /**
     * Stays null when the device never returns parseable channel titles, and the confirm handler
     * then skips the overlay steps entirely.
     */
    List<String> channelTitles;
    VideoWidgetBean videoWidget;
    HandleConfigData<Object> configData;
    /**
     * Built from the overlay view's size on the first bitmap send and reused afterwards, so its
     * buffer is sized from the view as it was at that moment.
     */
    private SDK_TitleDot titleDot;
    private RecyclerView roomRecycler;
    private DefaultNameAdapter adapter;//房间名适配器

    @Override
    public void onResultCode(int resultCode) {
        switch (resultCode) {
            case R.id.ok_btn:
                devName = devNameEt.getText().toString().trim();
                // Quotes and backslashes are removed before the empty check, so a name made only
                // of those characters is rejected as empty.
                devName = devName.replace("\"", "");
                devName = devName.replace("\\", "");
                if (CommonUtils.isNullOrEmpty(devName)) {
                    Toast.makeText(SetDevNameActivity.this, FunSDK.TS("devname_null"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both the widget config and the title list must already be loaded; otherwise only
                // the cached device record is renamed.
                if (videoWidget != null && channelTitles != null) {
                    videoWidget.getChannelTitle().setName(devName);
                    AppContext.startLoading();
                    // Putting the new text in the overlay view now means it is what gets captured
                    // as a bitmap once the title write is acknowledged.
                    updateOsdText(devName);
                    FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "AVEnc.VideoWidget",
                            configData.getSendData(appendChannelSuffix("AVEnc.VideoWidget"), videoWidget), 0, 8000, 0);
                } else {
                    saveDeviceName(devName);
                }
                break;
        }
    }

    public SetDevNameActivity() {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        System.out.println("msg.what-->" + msg.what + "msg.arg1-->" + msg.arg1);
        switch (msg.what) {
            // Reply to the rename sent by saveDeviceName and the last step of the chain: it posts
            // event 2 for this device and opens the guide whatever the result code.
            case EUIMSG.DEV_CHANGE:
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2, getDevId()));
                showAddDeviceGuide();
                break;
            case EUIMSG.DEV_CMD:
                if ("ChannelTitle".equals(msgContent.str)) {
                    //通道命名
                    if (firstLoad) {
                        // The payload is parsed as a list of strings, and its first entry is shown
                        // in the overlay view. If parsing fails, firstLoad stays true, so the next
                        // ChannelTitle reply is again handled as a read.
                        if (msg.arg1 >= 0 && null != msgContent.pData && configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), String.class)) {
                            channelTitles = (List<String>) configData.getObj();
                            firstLoad = false;
                            updateOsdText(channelTitles.get(0));
                        }
                    } else if (msg.arg1 >= 0) {
                        // The overlay view is rendered to bytes; when the capture yields null,
                        // nothing further is sent from this branch.
                        byte[] bytes = CommonUtils.captureView(osdText);
                        if (bytes != null) {
                            if (titleDot == null) titleDot = new SDK_TitleDot(osdText.getWidth(), osdText.getHeight());
                            ByteCodec.copyBytes(titleDot.st_3_pDotBuf, bytes);
                            // Width and height are narrowed to short, so each side must stay
                            // within 32767 pixels.
                            titleDot.st_0_width = (short) osdText.getWidth();
                            titleDot.st_1_height = (short) osdText.getHeight();
                            getTitleDot();
                        }
                    } else {
                        // A failed title write skips the bitmap and goes straight to the account
                        // rename.
                        saveDeviceName(devName);
                    }
                } else if (msgContent.str.equals("TitleDot")) {
                    // The bitmap reply, whether it succeeded or not, ends the device-side steps
                    // and moves on to the rename.
                    saveDeviceName(devName);
                }
                break;
            case EUIMSG.DEV_GET_CONFIG:
                // Only a successful, parseable AVEnc.VideoWidget reply continues. Command 1048 is
                // then sent with no payload to ask for the titles, and its reply lands in the
                // first-load branch above.
                if (msg.arg1 >= 0 && null != msgContent.pData && "AVEnc.VideoWidget".equals(msgContent.str)
                        && configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), VideoWidgetBean.class)) {
                    videoWidget = (VideoWidgetBean) configData.getObj();
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1048,
                            "ChannelTitle", -1, 8000, null, -1, 0);
                }
                break;
            case EUIMSG.DEV_SET_CONFIG:
                AppContext.stopLoading();
                // The loading indicator started by the confirm handler's widget write is stopped
                // here for every result.
                if (msg.arg1 >= 0 && null != msgContent.pData) {
                    if ("AVEnc.VideoWidget".equals(msgContent.str)) {
                        if (channelTitles != null) {
                            //通道命名
                            channelTitles.set(0, devName);
                            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1048,
                                    "ChannelTitle", -1, 8000, configData.getSendData("ChannelTitle", channelTitles).getBytes(), -1, 0);
                        }
                    }
                } else {
                    // A failed widget write abandons the overlay steps and only renames the cached
                    // record.
                    saveDeviceName(devName);
                }
                break;
            default:
                break;
        }
        return 0;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_devname);
        initViews();
        setupListeners();
        setupRoomAdapter();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the device session is logged out, the main screen
        // opened and every other activity finished, the same as the title bar's left button.
        FunSDK.DevLogout(getFunSdkUserId(), getDevId(), 0);
        openPage(MainActivity.class);
        MyApplication.getInstance().finishActivitiesExcept(MainActivity.class.getSimpleName());
    }

    /**
     * Sends the packed title bitmap prepared in OnFunSDKResult; the TitleDot branch there handles
     * the reply.
     */
    void getTitleDot() {
        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1050, "TitleDot",
                1024, 8000, ByteCodec.pack(titleDot), -1, 0);
    }


    /**
     * Looks for the cached record whose MAC bytes decode to the current device id, writes the name
     * into it and sends the packed record to SysChangeDevInfo. With no cached list or no matching
     * record, no rename is sent and the guide opens at once.
     */
    void saveDeviceName(String name) {
        List<SDBDeviceInfo> deviceInfos = DataCenter.getInstance().getDeviceInfos();
        if (deviceInfos == null || deviceInfos.isEmpty()) {
            showAddDeviceGuide();
            return;
        }
        SDBDeviceInfo deviceInfo = null;
        for (SDBDeviceInfo info : deviceInfos) {
            if (info != null && getDevId().equals(ByteCodec.decodeUtf8Text(info.st_0_Devmac))) {
                deviceInfo = info;
                break;
            }
        }
        if (deviceInfo != null) {
            ByteCodec.copyStringTo(deviceInfo.st_1_Devname, name);
            FunSDK.SysChangeDevInfo(getFunSdkUserId(), ByteCodec.pack(deviceInfo), "", "", 0);
        } else {
            showAddDeviceGuide();
        }
    }

    private void setupListeners() {
        titleBar.setLeftClick(() -> {
            FunSDK.DevLogout(getFunSdkUserId(), getDevId(), 0);
            openPage(MainActivity.class);
            MyApplication.getInstance().finishActivitiesExcept(MainActivity.class.getSimpleName());
        });
        deleteInputBtn.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean z_is_check) {
                getDevNameEdit().setText("");
                return false;
            }
        });
        okBtn.setOnClickListener(this);
    }

    private EditText getDevNameEdit() {
        return devNameEt;
    }

    private void initViews() {
        //获取上个界面输入的账号
        originalName = DataCenter.getInstance().getLoginAccount();

        titleBar = findViewById(R.id.devname_title);
        devNameEt = findViewById(R.id.dev_name);
        deleteInputBtn = findViewById(R.id.delete_input);
        // The field starts with the login account name, which the user can overwrite by typing or
        // by tapping a room name.
        devNameEt.setText(originalName);
        okBtn = findViewById(R.id.ok_btn);
        osdText = findViewById(R.id.osd_tv);
        roomRecycler = findViewById(R.id.rv_defalut_dev_name);

        configData = new HandleConfigData<>();
        // Starts the whole chain. configData must be created before this call, because every reply
        // is parsed through it.
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "AVEnc.VideoWidget", 1024, 0, 8000, 0);
    }

    private void updateOsdText(String osdStr) {
        osdText.setText(osdStr);
        //宽度需8的倍数
        float width = osdText.getPaint().measureText(osdStr);
        // Rounds the measured width up to the next multiple of 8. For example, 53.4 truncates to
        // 53, leaving a remainder of 5, so the width becomes (int)(53.4 + 8 - 5) = 56; 48.7
        // truncates to 48 with remainder 0 and is set to 48.
        if ((int) width % 8 != 0) {
            osdText.setWidth((int) (width + 8 - (int) width % 8));
        } else {
            osdText.setWidth((int) width);
        }
        findViewById(R.id.osd_tv).requestLayout();
    }

    private void setupRoomAdapter() {
        adapter = new DefaultNameAdapter();
        roomRecycler.setAdapter(adapter);
        // Tablets show the room names in four columns and other devices in three.
        if (LayoutUtils.isTablet(this)) {
            roomRecycler.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        } else {
            roomRecycler.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        }
    }

    private void showAddDeviceGuide() {
        Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
        Intent intentAdd = new Intent(SetDevNameActivity.this, AfterAddDevGuideActivity.class);
        intentAdd.putExtra("devId", getDevId());
        startActivity(intentAdd);
    }

    /**
     * Offers fixed translated room names; tapping one copies it into the name field, where it is
     * confirmed like typed text.
     */
    private class DefaultNameAdapter extends RecyclerView.Adapter<DefaultNameAdapter.DefaultNameHolder> {

        public String[] defaultNames = {
                FunSDK.TS("TR_Living_Room"), FunSDK.TS("TR_Bedroom_I"),
                FunSDK.TS("TR_Bedroom_II"), FunSDK.TS("TR_Study_Room"),
                FunSDK.TS("TR_Doorway"), FunSDK.TS("TR_Corridor"),
                FunSDK.TS("TR_Garage"), FunSDK.TS("TR_Balcony")
        };

        @Override
        public void onBindViewHolder(@NonNull DefaultNameHolder holder, int position) {
            holder.nameButton.setText(defaultNames[position]);
        }

        @NonNull
        @Override
        public DefaultNameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_default_dev_name, null);
            return new DefaultNameHolder(view);
        }

        @Override
        public int getItemCount() {
            return defaultNames.length;
        }

        private class DefaultNameHolder extends RecyclerView.ViewHolder {

            private Button nameButton;

            DefaultNameHolder(View view) {
                super(view);

                nameButton = view.findViewById(R.id.btn_default_dev_name);

                nameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position < defaultNames.length) {
                            getDevNameEdit().setText(defaultNames[position]);
                        }
                    }
                });
            }
        }
    }


}
