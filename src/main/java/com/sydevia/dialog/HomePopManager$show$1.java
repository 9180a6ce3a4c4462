/*
 * Handles the reply to the home-popup banner query. On success it takes the first banner from the
 * response body's data list. It passes that banner to the manager's frequency check only if the
 * list is non-empty and the activity still exists and is not destroyed. Errors are only logged,
 * tagged with the current thread's name.
 */
package com.sydevia.dialog;

import androidx.lifecycle.Lifecycle;

import com.sydevia.data.XMBannerInfoBean;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import app.base.BaseActivity;
import app.misc.LogUtils;

import java.util.List;

import retrofit2.Response;

public final class HomePopManager$show$1 extends RequestCallBack {

    public final BaseActivity activity;
    public final HomePopManager manager;

    @Override // com.sydevia.manager.request.RequestCallBack
    public void onError(String t) {
        String name = Thread.currentThread().getName();
        LogUtils.debug("tag1", name + "--" + t);
    }

    public HomePopManager$show$1(BaseActivity activity, HomePopManager homePopManager, Lifecycle lifecycle) {
        // The lifecycle goes to the base callback. It is null when the request was started without
        // an activity.
        super(lifecycle);
        this.activity = activity;
        this.manager = homePopManager;
    }

    @Override // com.sydevia.manager.request.RequestCallBack
    public void onSuccess(Response response) {
        try {
            List data = null;
            if (response != null) {
                BaseResponse baseResponse = (BaseResponse) response.body();
                if (baseResponse != null) {
                    data = (List) baseResponse.getData();
                }
            }
            // Only the first banner is used. The isDestroyed check keeps a dialog from being built
            // on a finished activity when the reply arrives late.
            if (data != null && !data.isEmpty() && activity != null && !activity.isDestroyed()) {
                HomePopManager.forwardBanner(manager, activity, (XMBannerInfoBean) data.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
