package com.sydevia.activity.cloud_store.viewmodel;

import android.app.Activity;

import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.data.ListData;
import com.sydevia.data.LocalUploadRecord;
import com.sydevia.data.UploadedCloudRecord;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;
import com.sydevia.room.LocalUploadRecordDataBase;

import d.p.d.c_2;
import d.s.k_2;
import d.s.t;

import app.alarm.viewmodel.BaseViewModel;
import app.alarm.push.request.CloudApi;
import app.alarm.push.request.ApiFactory;
import app.misc.TipDialogHelper;
import app.alarm.room.LocalUploadRecordDao;
import app.alarm.upload.UploadState;

import app.view.widget.dialog.LoadingDialog;

import j.q;
import j.x.b.a;
import j.x.b.l_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import n.b;
import n.r;

public final class UploadRecordViewModel extends BaseViewModel {

    public final t<List<LocalUploadRecord>> records = new t<>();

    public final t<List<LocalUploadRecord>> getRecords() {
        return records;
    }

    /**
     * The lookup is handed to the database executor so the Room query runs off the calling thread.
     */
    public final void loadLocalRecords() {
        // 加载本地记录
        LocalUploadRecordDao dao = LocalUploadRecordDataBase.getInstance(MyApplication.getInstance()).getLocalUploadRecordDao();
        LocalUploadRecordDataBase.executor.execute(() -> queryLocalRecords(dao, UploadRecordViewModel.this));
    }

    /**
     * Static so the executor lambda passes both the DAO and the target view model explicitly.
     */
    public static final void queryLocalRecords(LocalUploadRecordDao dao, UploadRecordViewModel viewModel) {
        try {
            List<LocalUploadRecord> dataLocal = null;
            // Without a DAO the records are set to null, not an empty list, so observers must
            // handle null.
            if (dao != null) {
                // Only records in the upload, stop or error states are listed.
                dataLocal = dao.queryByStates(
                        UploadState.STATE_UPLOAD.getValue(),
                        UploadState.STATE_STOP.getValue(),
                        UploadState.STATE_ERROR.getValue()
                );
            }
            viewModel.records.k(dataLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file codes are sent in HashSet iteration order, which is unspecified. An empty selection
     * sends an empty list. Unlike the other requests here, no lifecycle is passed to the callback.
     */
    public final void requestDelete(c_2 activity, HashSet<UploadedCloudRecord> selectSet, a<q> deleteSuccess) {
        CloudApi api = ApiFactory.create(CloudApi.class);
        HashMap<String, Object> map = new HashMap<>();
        String uid = DataCenter.getUid();
        map.put("uid", uid);
        ArrayList<String> codeList = new ArrayList<>();
        for (UploadedCloudRecord record : selectSet) {
            codeList.add(record.getFile_code());
        }
        map.put("file_code", codeList);
        b<BaseResponse<?>> call = api.deleteUploadedFiles(map);
        LoadingDialog.getInstance(activity).show();
        call.a0(new RequestCallBack<BaseResponse<?>>() {
            @Override
            public void onSuccess(r<BaseResponse<?>> result) {
                // Runs only on success. Errors show a tip instead.
                deleteSuccess.a();
            }

            @Override
            public void onError(String msg) {
                TipDialogHelper.showTip(msg);
            }

            @Override
            public void onFinish() {
                LoadingDialog.getInstance(activity).dismiss();
            }
        });
    }

    public final void requestUploadedRecord(
            Activity activity,
            k_2 lifecycle,
            int page,
            Long fileId,
            l_2<? super ListData<UploadedCloudRecord>, q> callBack
    ) {
        CloudApi api = ApiFactory.create(CloudApi.class);
        HashMap<String, Object> params = new HashMap<>();
        // Pages are a fixed 10 items. file_id is sent only when fileId is non-null.
        params.put("page_size", 10);
        params.put("page", page);
        if (fileId != null) {
            params.put("file_id", fileId);
        }
        String uid = DataCenter.getUid();
        params.put("uid", uid);
        // Thumbnail height and width are sent as strings.
        params.put("imgh", "100");
        params.put("imgw", "100");
        b<BaseResponse<ListData<UploadedCloudRecord>>> call = api.getUploadedRecords(params);
        LoadingDialog.getInstance(activity).show();
        call.a0(new RequestCallBack<BaseResponse<ListData<UploadedCloudRecord>>>(lifecycle) {
            @Override
            public void onSuccess(r<BaseResponse<ListData<UploadedCloudRecord>>> result) {
                // callBack is skipped when the result, body or data is null. Only the loading
                // dialog is then dismissed.
                if (result != null) {
                    BaseResponse<ListData<UploadedCloudRecord>> response = result.a();
                    if (response != null) {
                        ListData<UploadedCloudRecord> resultData = response.getData();
                        if (resultData != null) {
                            callBack.invoke(resultData);
                        }
                    }
                }
            }

            @Override
            public void onError(String msg) {
                TipDialogHelper.showTip(msg);
            }

            @Override
            public void onFinish() {
                LoadingDialog.getInstance(activity).dismiss();
            }
        });
    }
}
