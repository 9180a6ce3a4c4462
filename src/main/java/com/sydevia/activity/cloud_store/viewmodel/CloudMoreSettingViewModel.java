/*
 * Reads and changes the current user's cloud sync switch on the server and publishes it through
 * the syncState LiveData. loadSyncState fetches cloud info for the uid from DataCenter and posts
 * true only when is_sync is 1. requestModifySwitch sends is_sync as 2 or 1, updates the cached
 * CloudMemberData.cloudInfo and posts the negation of its argument, so both paths keep syncState
 * true exactly when the server value is 1. Each request shows the activity's loading dialog before
 * enqueuing and dismisses it in onFinish.
 */
package com.sydevia.activity.cloud_store.viewmodel;

import com.mobile.main.DataCenter;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.data.CloudInfo;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import app.misc.TipDialogHelper;
import app.alarm.viewmodel.BaseViewModel;
import app.alarm.push.request.CloudApi;
import app.core.net.api.ApiFactory;
import app.base.BaseActivity;

import app.widget.dialog.loading.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public final class CloudMoreSettingViewModel extends BaseViewModel {
    /**
     * Written with postValue from the request callbacks; true means the server's is_sync is 1.
     */
    public final MutableLiveData<Boolean> syncState = new MutableLiveData<>();

    public final MutableLiveData<Boolean> getSyncState() {
        return syncState;
    }

    public final void requestModifySwitch(final BaseActivity activity, final boolean isSync) {
        CloudApi api = ApiFactory.create(CloudApi.class);
        HashMap<String, Object> map = new HashMap<>();
        String uid = DataCenter.getUid();
        map.put("uid", uid);
        // Server encoding: isSync true sends 2, false sends 1.
        map.put("is_sync", isSync ? 2 : 1);
        Call<BaseResponse<Object>> call = api.modifySyncSwitch(map);
        LoadingDialog.getInstance(activity).show();
        Lifecycle lifecycle = activity.getLifecycle();
        call.enqueue(new RequestCallBack<BaseResponse<Object>>(lifecycle) {
            @Override
            public void onSuccess(Response<BaseResponse<Object>> result) {
                CloudInfo info = CloudMemberData.cloudInfo;
                if (info != null) {
                    // Keeps the shared cached value in step with the server, using the same 2/1
                    // encoding; skipped when nothing is cached.
                    info.setIs_sync(isSync ? 2 : 1);
                }
                // Posts the inverse so the value matches loadSyncState's rule: isSync true stored
                // 2, which reads back as false.
                getSyncState().postValue(!isSync);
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

    public final void loadSyncState(final BaseActivity activity) {
        CloudApi api = ApiFactory.create(CloudApi.class);
        Map<String, String> map = new HashMap<>();
        String uid = DataCenter.getUid();
        map.put("uid", uid);
        Call<BaseResponse<CloudInfo>> call = api.getCloudInfo(map);
        LoadingDialog.getInstance(activity).show();
        Lifecycle lifecycle = activity.getLifecycle();
        call.enqueue(new RequestCallBack<BaseResponse<CloudInfo>>(lifecycle) {

            @Override
            public void onSuccess(Response<BaseResponse<CloudInfo>> result) {
                // A missing response, body or data posts false rather than leaving the previous
                // value in place.
                getSyncState().postValue(result != null && result.body() != null && result.body().getData() != null && 1 == result.body().getData().getIs_sync());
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
