/*
 * Callback for a request that returns a Long offset. The value goes to callback only when
 * response, body and data are all present, and 0 is passed on error. The activity's loading dialog
 * is dismissed when the call finishes. Both public fields are read inside the callbacks, so they
 * must be set before the call is enqueued.
 */
package com.sydevia.activity.cloud_store.viewmodel;

import android.app.Activity;

import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import app.widget.dialog.loading.LoadingDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;

public final class UploadRecordViewModel$requestUploadOffset$1 extends RequestCallBack<BaseResponse<Long>> {
    public Activity activity;

    public Function1<Long, Unit> callback;

    @Override
    public void onSuccess(Response<BaseResponse<Long>> result) {
        if (result != null) {
            BaseResponse<Long> response = result.body();
            if (response != null) {
                Long resultData = response.getData();
                if (resultData != null) {
                    callback.invoke(resultData);
                }
            }
        }
    }

    @Override
    public void onError(String msg) {
        callback.invoke(0L);
    }

    @Override
    public void onFinish() {
        LoadingDialog.getInstance(activity).dismiss();
    }
}
