/*
 * Turns Retrofit results for BaseResponse bodies into onSuccess or onError calls. When built with
 * a Lifecycle, it stays silent once that lifecycle is destroyed. onResponse and onFailure both
 * call onFinish first, then check the recorded lifecycle state, and only then choose success or
 * error.
 */
package com.sydevia.manager.request;

import com.lib.FunSDK;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract  class RequestCallBack<T extends BaseResponse> implements Callback<T>, LifecycleObserver {

    /**
     * The last lifecycle event seen. With the no-argument constructor it stays null, so results
     * are always delivered.
     */
    public Lifecycle.Event lifecycleState;

    public RequestCallBack(Lifecycle lifecycle){
        lifecycle.addObserver(this);
    }

    public RequestCallBack() {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onFinish();
        if (Lifecycle.Event.ON_DESTROY == lifecycleState) {
            return;
        }
        // A body code of 2000 or 200 counts as success. A missing body yields the translated
        // "request_data_error" text, and any other code yields the server message, with null
        // turned into an empty string.
        if (response == null || response.body() == null) {
            onError(FunSDK.TS("request_data_error"));
        }else if(response.body().getCode() == 2000 || response.body().getCode() == 200){
            onSuccess(response);
        }else{
            String msg = response.body().getMsg();
            if(msg == null){
                msg = "";
            }
            onError(msg);
        }
    }

    public abstract void onSuccess(Response<T> response);

    public void onFinish() {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFinish();
        if (Lifecycle.Event.ON_DESTROY == lifecycleState) {
            return;
        }
        // onError receives t.getMessage(), which may be null.
        onError(t.getMessage());
    }

    public abstract void onError(String t);

    /**
     * Only create, resume and destroy are recorded, so after a pause the state still reads
     * ON_RESUME.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        lifecycleState = Lifecycle.Event.ON_CREATE;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        lifecycleState = Lifecycle.Event.ON_RESUME;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        lifecycleState = Lifecycle.Event.ON_DESTROY;
    }
}
