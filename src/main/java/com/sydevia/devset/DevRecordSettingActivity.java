/*
 * Shows and edits a device's recording settings: whether recording runs, clip length, main-stream
 * video quality and audio, which stream is recorded, and a multi-lens splicing record switch. On
 * creation it disables the controls, shows a non-cancelable busy dialog and asks the device for
 * its encode config, plus stream and splicing configs when the device reports those abilities. The
 * encode reply triggers the Record request, and the Record reply fills the controls through
 * applyEncodeConfig. Each setting change edits the held bean in place and sends it back through
 * FunSDK. OnFunSDKResult handles both read and write replies, telling them apart by the config
 * name in msgContent.str, and the config, modBean and zoomBean fields carry state between the read
 * and write paths.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.data.VideoModBean;
import com.sydevia.data.VideoZoomBean;

import app.codec.ByteCodec;
import app.core.encode.RecordConfigCache;
import app.misc.DeviceTypeUtil;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The AdapterView listener methods at the bottom are empty; spinner choices arrive through the
 * ExtraSpinner item listeners set in initQualitySpinner and initModSpinner.
 */
public class DevRecordSettingActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    public XTitleBar titleBar;
    public ListSelectItem recordSwitchItem, audioItem, clipItem, qualityItem, modeItem, zoomItem;
    public ViewGroup recordConfigLayout;
    public SeekBar clipSeekBar;
    /**
     * Holds the parser plus the parsed encode and record configs; the save methods send back the
     * same beans that applyEncodeConfig read, after editing only the fields this screen controls.
     */
    public RecordConfigCache config;
    public ExtraSpinner<Integer> qualitySpinner, modeSpinner;
    /**
     * Set only when a Storage.RecordStream reply parses with a non-null MainStream;
     * saveRecordStream does nothing while it is null.
     */
    public VideoModBean modBean;
    /**
     * Set only when a Storage.MultiLensSplicing reply parses with a non-null RecordStream;
     * saveZoomConfig does nothing while it is null.
     */
    public VideoZoomBean zoomBean;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views must be found before getRecordConfig disables them, and the listeners are attached
        // only after the requests have gone out.
        setContentView(R.layout.devset_record);
        initViews();

        getRecordConfig();

        initListeners();
    }

    public final void initViews() {
        recordSwitchItem = findViewById(R.id.ad_record_switch);
        audioItem = findViewById(R.id.ad_video_audio);
        titleBar = findViewById(R.id.record_set_title);
        clipItem = findViewById(R.id.lis_ad_video_clip);
        recordConfigLayout = findViewById(R.id.ll_record_config);
        qualityItem = findViewById(R.id.lis_ad_quality);
        modeItem = findViewById(R.id.lis_ad_mod);
        zoomItem = findViewById(R.id.ad_video_zoom);

        initSeekBar();

        initQualitySpinner();
        initModSpinner();

    }


    /**
     * The busy dialog is made non-cancelable so the user cannot act before the first reply, and
     * the switch, audio and zoom items stay disabled until their data arrives.
     */
    public final void getRecordConfig() {
        getSessionHelper().show();
        getSessionHelper().setCancelable(false);


        this.recordSwitchItem.setEnable(false);
        audioItem.setEnable(false);
        this.zoomItem.setEnable(false);
        // A fresh cache is made on each load; recordParam stays null until the Record reply, so
        // the switch and seek bar handlers return early before then.
        this.config = new RecordConfigCache();
        this.config.configData = new HandleConfigData();

        // Only the encode config is asked for here; the Record request is sent from this reply, so
        // the two parses through configData happen one after the other.
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Simplify.Encode", 1024, -1, 8000, 0);

        // An ability value above zero counts as supported; modeItem is only made visible from this
        // config's reply.
        if (FunSDK.GetDevAbility(getDevId(),"OtherFunction/SupportRecMainOrExtUseMainType")>0){
            //主辅码流录像的配置
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Storage.RecordStream", 1024, -1, 8000, 0);
        }

        // Without this ability the request is never sent, so zoomItem stays disabled and zoomBean
        // stays null.
        if (FunSDK.GetDevAbility(getDevId(),"OtherFunction/SupportMultiLensSplicingWfsRecordStream")>0){
            //鱼眼变焦编码的第几路进行录像
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Storage.MultiLensSplicing", 1024, -1, 8000, 0);
        }


    }

    /**
     * When the clip, quality or mode item has its extra panel shown, the back click is consumed by
     * that item and the screen stays open; it finishes only when none is shown.
     */
    public final void initListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                if (clipItem.isExtraShown()) {
                    clipItem.setExtraShown(true);
                    return;
                }
                if (qualityItem.isExtraShown()) {
                    qualityItem.setExtraShown(true);
                    return;
                }
                if (modeItem.isExtraShown()) {
                    modeItem.setExtraShown(true);
                    return;
                }
                DevRecordSettingActivity.this.finish();
            }
        });
        clipItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipItem.refreshExtra();
            }
        });
        // Flips the switch, shows or hides the config layout, rewrites the weekly schedule in
        // recordParam and saves it.
        this.recordSwitchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config == null || config.recordParam == null) {
                    return;
                }
                recordSwitchItem.setRightImage(recordSwitchItem.getRightValue() == 0 ? 1 : 0);
                recordSwitchItem.setShowBottomLine(recordSwitchItem.getRightValue() == 1);
                recordConfigLayout.setVisibility(recordSwitchItem.getRightValue() == 1 ? View.VISIBLE : View.GONE);

                int rightValue = recordSwitchItem.getRightValue();
                // RecordMode is forced to ConfigRecord only when the device sent one, so a later
                // load reads the on/off state from Mask.
                if (config.recordParam.RecordMode != null) {
                    config.recordParam.RecordMode = "ConfigRecord";
                }
                // Seven rows, one per weekday, each assumed present in Mask and TimeSection; only
                // entry 0 of each row is rewritten. Example: switching on writes 7 into every row,
                // switching off writes 6.
                for (int i = 0; i < 7; i++) {
                    if (config.recordParam.Mask != null) {
                        config.recordParam.Mask[i][0] = ByteCodec.hexLiteral(rightValue == 1 ? 7 : 6);
                    }
                    if (config.recordParam.TimeSection != null) {
                        // The first section of each row always spans the whole day, whichever way
                        // the switch went.
                        config.recordParam.TimeSection[i][0] = "1 00:00:00-24:00:00";
                    }
                }
                saveRecordConfig();
            }
        });

        this.audioItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioItem.setRightImage(audioItem.getRightValue() == 0 ? 1 : 0);
                saveEncodeConfig();
            }
        });
        zoomItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomItem.setRightImage(zoomItem.getRightValue() == 0 ? 1 : 0);
                saveZoomConfig();
            }
        });
    }

    /**
     * The bar runs 0 to 115 and the handlers add 5, giving clip lengths of 5 to 120; clipItem
     * stays disabled until the Record reply sets the real value.
     */
    public final void initSeekBar() {
        clipItem.setEnable(false);
        clipSeekBar = clipItem.getExtraSeekbar();
        clipSeekBar.setMax(120 - 5);
        clipSeekBar.setOnSeekBarChangeListener(this);
    }

    public final void initQualitySpinner() {
        qualitySpinner = qualityItem.getExtraSpinner();
        String[] qualityList = new String[]{
                FunSDK.TS("Poor"), FunSDK.TS("Bad"), FunSDK.TS("General"),
                FunSDK.TS("Good"), FunSDK.TS("Better"), FunSDK.TS("Best")
        };
        // Values line up with the labels by position: Poor is 1 and Best is 6; applyEncodeConfig
        // selects by value, saveEncodeConfig reads the value back.
        Integer[] qualityInts = new Integer[]{1, 2, 3, 4, 5, 6};
        qualitySpinner.setData(qualityList, qualityInts);
        qualityItem.setEnable(false);
        qualityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qualityItem.refreshExtra();
            }
        });
        qualityItem.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {

            @Override
            public void onItemSelected(int position, String text, Integer value) {
                saveEncodeConfig();
            }
        });
    }

    public final void initModSpinner() {
        modeSpinner = modeItem.getExtraSpinner();
        String[] modeList = new String[]{
                FunSDK.TS("TR_CLOUD_Video_HD"), FunSDK.TS("TR_CLOUD_Video_LOW_HD")
        };
        // The value is written straight into RecordStream.MainStream; 0 pairs with the first
        // label, 1 with the second.
        Integer[] modeInt = new Integer[]{0,1};
        modeSpinner.setData(modeList, modeInt);
        modeItem.setEnable(false);
        modeItem.setOnClickListener(v -> modeItem.refreshExtra());
        modeItem.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {

            @Override
            public void onItemSelected(int position, String text, Integer value) {
                saveRecordStream();
            }
        });
    }

    /**
     * Only the label changes while dragging; the device is written once, in onStopTrackingTouch.
     * Example: progress 25 shows 30 followed by the sMin text.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (clipSeekBar == seekBar) {
            clipItem.setRightText((progress + 5) + FunSDK.TS("sMin"));

        }
    }

    /**
     * Saves progress plus 5 as PacketLength, e.g. progress 115 becomes 120; nothing is sent before
     * the Record config has loaded.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (clipSeekBar == seekBar && config != null) {
            if (config.recordParam != null) {
                config.recordParam.PacketLength = clipSeekBar.getProgress() + 5;

                saveRecordConfig();
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Dispatches first on the message kind, then on the config name the SDK echoes back in
        // msgContent.str.
        switch (msg.what) {
            // config read from the device
            case EUIMSG.DEV_GET_CONFIG:
                // Any read reply dismisses the busy dialog, so it can close before the Record and
                // optional replies arrive.
                getSessionHelper().dismiss();
                if ("Simplify.Encode".equals(msgContent.str)) {
                    // A negative arg1 is an error code; the Record request below is still sent, so
                    // the record switch can load without encode data.
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    } else if (msgContent.pData != null) {
                        String json = ByteCodec.decodeUtf8Text(msgContent.pData);
                        // A false result means the JSON did not parse as the bean; encodeList then
                        // stays null and applyEncodeConfig skips quality and audio.
                        if (!config.configData.getDataObj(json, SimplifyEncodeBean.class)) {
                            getSessionHelper().dismiss();
                            Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                        } else {
                            config.encodeList = (List<SimplifyEncodeBean>) config.configData.getObj();

                            if (config.encodeList != null) {
                                audioItem.setVisibility(View.VISIBLE);
                                qualityItem.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Requests the Record config for the current channel; its reply runs
                    // applyEncodeConfig, which applies both the encode and record values.
                    FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Record", 1024, getChannel(), 8000, 0);
                } else if ("Record".equals(msgContent.str)) {
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    } else if (msgContent.pData != null) {
                        String json = ByteCodec.decodeUtf8Text(msgContent.pData);
                        if (!config.configData.getDataObj(json, RecordParamBean.class)) {
                            getSessionHelper().dismiss();
                            Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The device may send a list or a single object; a single one is put
                            // into a reused list so applyEncodeConfig can always take entry 0.
                            if (config.configData.getObj() instanceof List) {
                                config.recordParamList = (List<RecordParamBean>) config.configData.getObj();
                            } else {
                                if (config.recordParamList == null) {
                                    config.recordParamList = new ArrayList<RecordParamBean>();
                                } else {
                                    config.recordParamList.clear();
                                }
                                config.recordParamList.add((RecordParamBean) config.configData.getObj());
                            }
                            if (config.recordParamList != null) {
                                recordSwitchItem.setVisibility(View.VISIBLE);
                            }
                            applyEncodeConfig();
                        }
                    }
                }else if ("Storage.RecordStream".equals(msgContent.str)) {
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    } else if (msgContent.pData != null) {
                        String mod = ByteCodec.decodeUtf8Text(msgContent.pData);
                        Log.e("tag1","mod = "+mod);
                        try {
                            Gson gson = new Gson();
                            VideoModBean videoModBean = gson.fromJson(mod,VideoModBean.class);
                            // The bean is kept only with MainStream present, since applyModBean
                            // and saveRecordStream read it without further checks.
                            if (videoModBean!=null&&videoModBean.getRecordStream()!=null&&videoModBean.getRecordStream().getMainStream()!=null){
                                modBean = videoModBean;
                                modeItem.setVisibility(View.VISIBLE);
                                applyModBean(videoModBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if ("Storage.MultiLensSplicing".equals(msgContent.str)) {
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    } else if (msgContent.pData != null) {
                        String recordzoom = ByteCodec.decodeUtf8Text(msgContent.pData);
                        Log.e("tag1","mod = "+recordzoom);
                        try {
                            Gson gson = new Gson();
                            VideoZoomBean videoZoomBean = gson.fromJson(recordzoom,VideoZoomBean.class);
                            // The bean is kept only with RecordStream present, since applyZoomBean
                            // and saveZoomConfig read it directly.
                            if (videoZoomBean!=null&&videoZoomBean.getRecordStream()!=null){
                                zoomBean = videoZoomBean;
                                zoomItem.setVisibility(View.VISIBLE);
                                applyZoomBean(videoZoomBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // config written to the device
            case EUIMSG.DEV_SET_CONFIG:
                // This code is itself negative, so it must be checked before the general error
                // branch; it shows the Configure_success_reboot message and closes the screen.
                if (msg.arg1 == -11401) {
                    getSessionHelper().dismiss();
                    Toast.makeText(this, FunSDK.TS("Configure_success_reboot"), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (msg.arg1 < 0) {
                    getSessionHelper().dismiss();
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                } else if ((StringUtils.contrast("Record", msgContent.str)) || (StringUtils.contrast("Simplify.Encode", msgContent.str))|| (StringUtils.contrast("Storage.RecordStream", msgContent.str))|| (StringUtils.contrast("Storage.MultiLensSplicing", msgContent.str))) {
                    getSessionHelper().dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Runs after the Record reply: copies entry 0 of each parsed list into encodeBean and
     * recordParam and pushes their values into the controls.
     */
    public final void applyEncodeConfig() {
        if(config!=null){
            if (config.encodeList != null) {
                config.encodeBean = config.encodeList.get(0);
                if (config.encodeBean !=null&&config.encodeBean.MainFormat!=null){
                    if (config.encodeBean.MainFormat.Video != null){
                        qualitySpinner.setValue(config.encodeBean.MainFormat.Video.Quality);
                    }
                    // The label is read back from the spinner after setValue, so it always shows
                    // the name of the selected entry.
                    qualityItem.setRightText(qualitySpinner.getSelectedName());
                    audioItem.setRightImage(config.encodeBean.MainFormat.AudioEnable ? 1 : 0);
                    qualityItem.setEnable(true);
                    audioItem.setEnable(true);
                }
            }
            if (config.recordParamList != null) {
                config.recordParam = config.recordParamList.get(0);
                if (config.recordParam != null&&config.recordParam.RecordMode!=null) {
                    if (config.recordParam.RecordMode.equals("ConfigRecord")) {
                        if (config.recordParam.Mask != null) {
                            // Mask entry 7 counts as on and any other value as off, matching the 7
                            // or 6 the switch handler writes.
                            int seld = ByteCodec.parseIntLiteral(config.recordParam.Mask[0][0]) == 7 ? 1 : 0;
                            recordSwitchItem.setRightImage(seld);
                            recordConfigLayout.setVisibility(seld == 1 ? View.VISIBLE : View.GONE);
                        }
                    } else if (config.recordParam.RecordMode.equals("ManualRecord")) {
                        recordSwitchItem.setRightImage(1);
                        recordConfigLayout.setVisibility(View.VISIBLE);
                    } else {
                        recordSwitchItem.setRightImage(0);
                        recordConfigLayout.setVisibility(View.GONE);
                    }
                    recordSwitchItem.setEnable(true);
                    recordSwitchItem.setShowBottomLine(recordConfigLayout.getVisibility() == View.VISIBLE);

                    clipItem.setEnable(true);
                    // Example: PacketLength 30 sets progress 25; the label shows the raw
                    // PacketLength, while the bar keeps progress inside 0 to 115.
                    clipSeekBar.setProgress(config.recordParam.PacketLength - 5);
                    clipItem.setRightText(config.recordParam.PacketLength + FunSDK.TS("sMin"));
                }
            }
        }
    }

    /**
     * Audio comes from the switch image and quality from the spinner; both are copied into the
     * extra-stream format too, so both streams carry the same values. Nothing is sent until
     * encodeBean exists.
     */
    public final void saveEncodeConfig() {
        if (config.encodeBean != null) {
            if (config.encodeBean.MainFormat != null) {
                config.encodeBean.MainFormat.AudioEnable = audioItem.getRightValue() == 1;
                if (config.encodeBean.MainFormat.Video != null) {
                    config.encodeBean.MainFormat.Video.Quality = qualitySpinner.getSelectedValue();
                }
            }
            if (config.encodeBean.ExtraFormat != null) {
                config.encodeBean.ExtraFormat.AudioEnable = audioItem.getRightValue() == 1;
                if (config.encodeBean.MainFormat != null && config.encodeBean.MainFormat.Video != null) {
                    config.encodeBean.ExtraFormat.Video.Quality = config.encodeBean.MainFormat.Video.Quality;
                }
            }
            getSessionHelper().showWithText(FunSDK.TS("Saving"));
            // The name given to getSendData carries the suffix from appendChannelSuffix, and the
            // request is sent with channel 0.
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Simplify.Encode",
                    config.configData.getSendData(appendChannelSuffix("Simplify.Encode"), config.encodeBean), 0, 8000, 0);
        }
    }

    /**
     * Selects the spinner entry whose value matches the stored MainStream, shows its name and
     * enables the item for editing.
     */
    public final void applyModBean(VideoModBean videoModBean) {
       Integer mode =  videoModBean.getRecordStream().getMainStream();
       modeSpinner.setValue(mode);
       modeItem.setRightText(modeSpinner.getSelectedName());
       modeItem.setEnable(true);

    }
    /**
     * Shows the stored Enable flag as the switch image and enables the item; saveZoomConfig writes
     * the image state back.
     */
    public final void applyZoomBean(VideoZoomBean videoZoomBean){
        VideoZoomBean.RecordStream recordStream = videoZoomBean.getRecordStream();
        zoomItem.setEnable(true);
        zoomItem.setRightImage(recordStream.isEnable() ? 1 : 0);
    }

    /**
     * Writes the selected spinner value into modBean and sends the whole bean as JSON for the
     * current channel.
     */
    public final void saveRecordStream() {

        if (modBean != null) {
            getSessionHelper().showWithText(FunSDK.TS("Saving"));
            Integer mod = modeSpinner.getSelectedValue();
            modBean.getRecordStream().setMainStream(mod);
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Storage.RecordStream",new Gson().toJson(modBean), getChannel(), 8000, 0);
        }
    }

    /**
     * Sends recordParam as edited by the switch or seek bar handlers, with channel -1 and the
     * channel-suffixed name.
     */
    public final void saveRecordConfig() {
        if (config.recordParam != null) {
            getSessionHelper().showWithText(FunSDK.TS("Saving"));
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Record",
                    config.configData.getSendData(appendChannelSuffix("Record"), config.recordParam), -1, 8000, 0);
        }
    }
    /**
     * Stores the switch state in zoomBean and sends the whole bean, using the channel index from
     * resolveDeviceIndex.
     */
    public final void saveZoomConfig(){
        if (zoomBean != null) {
            getSessionHelper().showWithText(FunSDK.TS("Saving"));
            zoomBean.getRecordStream().setEnable(zoomItem.getRightValue() == 1);
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Storage.MultiLensSplicing",new Gson().toJson(zoomBean), resolveDeviceIndex(), 8000, 0);
        }
    }

    /**
     * Multi-channel devices get the current channel; any other device gets -1.
     */
    public final int resolveDeviceIndex() {
        if (DeviceTypeUtil.isMultiChannelDevice(this,getDevId())){
            return getChannel();
        }else {
            return -1;
        }
    }

    @Override
    public void onResultCode(int arg1) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
