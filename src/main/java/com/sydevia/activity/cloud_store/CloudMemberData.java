/*
 * Keeps the account's cloud-disk state in one static field and two shared-preference flags, and
 * uses them to decide whether a file may be uploaded. The requests run in a chain:
 * requestDiskConfig stores the disk switch, requestCloudSwitch queries the capability and stores
 * the enable flag, and requestCloudInfo fills cloudInfo only when the disk switch allows it. The
 * checks return false, or block uploads, until this chain has stored these values. Each request
 * needs a logged-in user id.
 */
package com.sydevia.activity.cloud_store;

import android.text.TextUtils;
import android.util.Log;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.data.CloudInfo;
import com.sydevia.data.DiskConfigBean;
import com.sydevia.data.RequestBodyCaps;
import com.sydevia.data.ResponseCaps;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import app.core.net.api.ApiFactory;
import app.alarm.push.request.CloudApi;
import app.base.util.SharedPrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Callback;
import retrofit2.Response;

public class CloudMemberData {
    /**
     * Last quota and sync info from requestCloudInfo; it stays null until a response with a body
     * arrives, and each later such response replaces it.
     */
    public static CloudInfo cloudInfo;

    public static boolean canUploadFile(String uploadFilePath){
        // Every condition must hold: info is loaded, sync is on, both cloud flags are set, the
        // plan has not expired and the file fits. The null check comes first, so the later calls
        // never read a null cloudInfo.
        return cloudInfo!= null &&
                cloudInfo.syncIs() && isCloudEnabled() && !cloudInfo.expireIs() && !isFileTooLarge(uploadFilePath);
    }

    public static boolean isCloudEnabled() {
            if (MyApplication.getInstance() == null)
                return false;
            // Both the account-level disk switch and the capability flag stored by
            // requestCloudSwitch must be true; a preference that was never written reads as false.
            return isCloudDiskSwitchOn() &&
                    SharedPrefsHelper.getInstance(MyApplication.getInstance()).getBoolean("cloud_enable_swtich", false);

    }

    public static boolean isCloudDiskSwitchOn() {
        if (MyApplication.getInstance() == null)
            return false;
        return SharedPrefsHelper.getInstance(MyApplication.getInstance()).getBoolean("cloud_disk_switch", false);
    }


    public static boolean isCloudSyncReady(){
        return cloudInfo!= null &&
                cloudInfo.syncIs() && isCloudEnabled();
    }

    public static boolean isSpaceInsufficient(long uploadFileSize){
        long leftSpace;
        // memory_size is multiplied by 1024 three times before memory_size_used is subtracted, so
        // a value of 2 with 1073741824 used leaves 1073741824.
        leftSpace = cloudInfo.getMemory_size() * 1024L * 1024L * 1024L - cloudInfo.getMemory_size_used();
        return leftSpace < uploadFileSize;
    }
    public static boolean isFileTooLarge(String uploadFilePath)
    {
        long fileSize = 0;
        try {
            fileSize = new File(uploadFilePath).length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // File.length() returns 0 for a missing file as well as an empty one, so both count as too
        // large and block the upload.
        if (fileSize == 0)
            return true;

        long leftSpace;
        leftSpace = cloudInfo.getMemory_size() * 1024L * 1024L * 1024L - cloudInfo.getMemory_size_used();
        return leftSpace < fileSize;
    }

    public static void requestCloudInfo() {
        String uid = DataCenter.getUserId();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Without the disk switch no quota is requested, and cloudInfo keeps its earlier value.
        if (!isCloudDiskSwitchOn())
            return;

        CloudApi api = ApiFactory.create(CloudApi.class);
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("uid", uid);
        FunSDK.Log("CloudDisk requestCloudInfo");
        retrofit2.Call<BaseResponse<CloudInfo>> resultCaps = api.getCloudInfo(bodyMap);
        resultCaps.enqueue(new RequestCallBack<BaseResponse<CloudInfo>>() {
            @Override
            public void onSuccess(Response<BaseResponse<CloudInfo>> rListResponse) {
                if (rListResponse.body() != null) {
                    cloudInfo = rListResponse.body().getData();
                    FunSDK.Log("CloudDisk success");
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Asks the account's cloud-disk config (DiskConfigBean) and stores its disk switch and voice
     * speakers; the cloud-disk capability is asked after it either way.
     */
    public static void requestDiskConfig() {
        String uid = DataCenter.getUserId();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("uid", uid);
        ApiFactory.create(CloudApi.class).getDiskConfig(bodyMap).enqueue(new RequestCallBack<BaseResponse<DiskConfigBean>>() {
            @Override
            public void onSuccess(Response<BaseResponse<DiskConfigBean>> response) {
                DiskConfigBean config = response.body().getData();
                if (config != null) {
                    SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(MyApplication.getInstance());
                    prefs.putBoolean("cloud_disk_switch", config.isDisk());
                    // The speakers are stored as one comma-joined string, or as an empty string
                    // when the list is null.
                    prefs.putString("support_voice_speaker", config.getSpk() == null ? "" : TextUtils.join(",", config.getSpk()));
                }
                // Both branches go on to the capability request, so the enable flag is refreshed
                // even when the config call fails.
                requestCloudSwitch();
            }

            @Override
            public void onError(String error) {
                requestCloudSwitch();
            }
        });
    }

    public static void requestCloudSwitch() {
        String uid = DataCenter.getUserId();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        CloudApi api = ApiFactory.create(CloudApi.class);
        // The capability query sends the user id in its sn field and asks for a single capability.
        RequestBodyCaps requestBodyCaps = new RequestBodyCaps();
        requestBodyCaps.setVer("4.0.0");
        requestBodyCaps.setSn(uid);
        ArrayList<String> caps = new ArrayList<>();
        caps.add("xmc.cloud.disk");
        requestBodyCaps.setCaps(caps);
        FunSDK.Log("CloudDisk requestCloudSwitch");
        retrofit2.Call<ResponseCaps> resultCaps = api.getCaps(requestBodyCaps);
        resultCaps.enqueue(new Callback<ResponseCaps>() {
            @Override
            public void onFailure(retrofit2.Call<ResponseCaps> call, Throwable t) {
                Log.e("tag1", "onFailure");
            }

            @Override
            public void onResponse(retrofit2.Call<ResponseCaps> call, Response<ResponseCaps> response) {
                if (response.body() != null) {
                    ResponseCaps params = response.body();
                    // Only a ret of 200 with caps present changes anything; other answers and
                    // transport failures leave the stored flag as it was.
                    if (params.getRet() == 200) {
                        if (params.getCaps() != null) {
                            boolean enable = params.getCaps().isEnable();
                            // The stored flag follows the server's answer either way, so false
                            // turns isCloudEnabled off; only true goes on to load cloudInfo.
                            SharedPrefsHelper.getInstance(MyApplication.getInstance()).putBoolean("cloud_enable_swtich", enable);
                            FunSDK.Log("CloudDisk enable = " + enable);
                            if (enable) {
                                CloudMemberData.requestCloudInfo();
                            }
                        }
                    }
                }
            }
        });
    }
}
