package com.sydevia.activity.cloud_store.viewmodel;

import com.mobile.main.DataCenter;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.data.CloudInfo;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import d.s.k_2;
import d.s.t;

import app.misc.TipDialogHelper;
import app.alarm.viewmodel.BaseViewModel;
import app.alarm.push.request.CloudApi;
import app.alarm.push.request.ApiFactory;
import app.base.BaseActivity;

import app.view.widget.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import n.b;
import n.r;

public final class CloudMoreSettingViewModel extends BaseViewModel {
    public final t<Boolean> syncState = new t<>();

    public final t<Boolean> getSyncState() {
        return syncState;
    }

    public final void requestModifySwitch(final BaseActivity activity, final boolean isSync) {
        CloudApi api = ApiFactory.create(CloudApi.class);
        HashMap<String, Object> map = new HashMap<>();
        String uid = DataCenter.getUid();
        map.put("uid", uid);
        // The switch is sent as 2 when isSync is true and 1 when false. The cached CloudInfo below
        // uses the same mapping.
        map.put("is_sync", isSync ? 2 : 1);
        b<BaseResponse<Object>> call = api.modifySyncSwitch(map);
        LoadingDialog.getInstance(activity).show();
        k_2 lifecycle = activity.getLifecycle();
        call.a0(new RequestCallBack<BaseResponse<Object>>(lifecycle) {
            @Override
            public void onSuccess(r<BaseResponse<Object>> result) {
                CloudInfo info = CloudMemberData.cloudInfo;
                // The shared cached info may not be loaded yet. In that case only the server and
                // syncState are updated.
                if (info != null) {
                    info.setIs_sync(isSync ? 2 : 1);
                }
                // syncState holds "is_sync == 1", the same test loadSyncState uses. Sending
                // isSync=true writes 2, so the state becomes false.
                getSyncState().k(!isSync);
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
        b<BaseResponse<CloudInfo>> call = api.getCloudInfo(map);
        LoadingDialog.getInstance(activity).show();
        k_2 lifecycle = activity.getLifecycle();
        call.a0(new RequestCallBack<BaseResponse<CloudInfo>>(lifecycle) {

            @Override
            public void onSuccess(r<BaseResponse<CloudInfo>> result) {
                // A null result, body or data yields false, the same as any is_sync other than 1.
                getSyncState().k(result != null && result.a() != null && result.a().getData() != null && 1 == result.a().getData().getIs_sync());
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
