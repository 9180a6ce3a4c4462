/*
 * Supplies the upload-record screens with local and server data. loadLocalRecords queries the
 * local database DAO on the database executor for records in the upload, stop or error states and
 * publishes them through records. requestDelete sends the selected records' file codes for
 * deletion and runs deleteSuccess on success. requestUploadedRecord fetches one page of uploaded
 * records and passes the list data to callBack. Both network calls show the loading dialog before
 * enqueuing and dismiss it in onFinish, and errors are shown as a tip instead of reaching the
 * callbacks.
 */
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

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import app.alarm.viewmodel.BaseViewModel;
import app.alarm.push.request.CloudApi;
import app.core.net.api.ApiFactory;
import app.misc.TipDialogHelper;
import app.core.dao.LocalUploadRecordDao;
import com.app.state.UploadState;

import app.widget.dialog.loading.LoadingDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public final class UploadRecordViewModel extends BaseViewModel {

    /**
     * Posted from the database executor thread; a null value means no DAO was available when
     * queried.
     */
    public final MutableLiveData<List<LocalUploadRecord>> records = new MutableLiveData<>();

    public final MutableLiveData<List<LocalUploadRecord>> getRecords() {
        return records;
    }

    public final void loadLocalRecords() {
        // 加载本地记录
        LocalUploadRecordDao dao = LocalUploadRecordDataBase.getInstance(MyApplication.getInstance()).getUploadRecordDao();
        // Runs the query off the calling thread; the static helper receives this view model
        // explicitly.
        LocalUploadRecordDataBase.executor.execute(() -> queryLocalRecords(dao, UploadRecordViewModel.this));
    }

    public static final void queryLocalRecords(LocalUploadRecordDao dao, UploadRecordViewModel viewModel) {
        try {
            List<LocalUploadRecord> dataLocal = null;
            if (dao != null) {
                dataLocal = dao.queryByStates(
                        UploadState.STATE_UPLOAD.getValue(),
                        UploadState.STATE_STOP.getValue(),
                        UploadState.STATE_ERROR.getValue()
                );
            }
            // postValue is needed because this runs on the executor rather than the main thread.
            viewModel.records.postValue(dataLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestDelete(FragmentActivity activity, HashSet<UploadedCloudRecord> selectSet, Function0<Unit> deleteSuccess) {
        CloudApi api = ApiFactory.create(CloudApi.class);
        HashMap<String, Object> map = new HashMap<>();
        String uid = DataCenter.getUid();
        map.put("uid", uid);
        // Only file codes are sent; because selectSet is a HashSet, list order follows the set's
        // iteration, not the order of selection.
        ArrayList<String> codeList = new ArrayList<>();
        for (UploadedCloudRecord record : selectSet) {
            codeList.add(record.getFile_code());
        }
        map.put("file_code", codeList);
        Call<BaseResponse<Object>> call = api.deleteUploadedFiles(map);
        LoadingDialog.getInstance(activity).show();
        // Unlike the other requests here, no Lifecycle is passed to this RequestCallBack.
        call.enqueue(new RequestCallBack<BaseResponse<Object>>() {
            @Override
            public void onSuccess(Response<BaseResponse<Object>> result) {
                // deleteSuccess runs only here; a failure shows msg as a tip instead.
                deleteSuccess.invoke();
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
            Lifecycle lifecycle,
            int page,
            Long fileId,
            Function1<? super ListData<UploadedCloudRecord>, Unit> callBack
    ) {
        CloudApi api = ApiFactory.create(CloudApi.class);
        HashMap<String, Object> params = new HashMap<>();
        // Fixed page size of 10; page is passed through unchanged.
        params.put("page_size", 10);
        params.put("page", page);
        // file_id is left out entirely when null rather than sent as null.
        if (fileId != null) {
            params.put("file_id", fileId);
        }
        String uid = DataCenter.getUid();
        params.put("uid", uid);
        // imgh and imgw are sent as the string "100", not as numbers.
        params.put("imgh", "100");
        params.put("imgw", "100");
        Call<BaseResponse<ListData<UploadedCloudRecord>>> call = api.getUploadedRecords(params);
        LoadingDialog.getInstance(activity).show();
        call.enqueue(new RequestCallBack<BaseResponse<ListData<UploadedCloudRecord>>>(lifecycle) {
            @Override
            public void onSuccess(Response<BaseResponse<ListData<UploadedCloudRecord>>> result) {
                // callBack fires only when response, body and data are all non-null; otherwise the
                // caller gets no call, though onFinish still closes the dialog.
                if (result != null) {
                    BaseResponse<ListData<UploadedCloudRecord>> response = result.body();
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
