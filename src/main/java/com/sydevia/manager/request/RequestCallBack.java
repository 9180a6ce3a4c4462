package com.sydevia.manager.request;

import com.lib.FunSDK;

import d.s.k_2;
import d.s.n_2;
import d.s.v;

import n.b;
import n.d_2;
import n.r;

/**
 * onFinish runs for every outcome. onSuccess and onError are skipped once onDestroy has been
 * recorded. With the no-argument constructor the state stays null, so results are always
 * delivered.
 */
public abstract  class RequestCallBack<T extends BaseResponse> implements d_2<T>, n_2 {

    public k_2.b lifecycleState;

    public RequestCallBack(k_2 lifecycle){
        lifecycle.a(this);
    }

    public RequestCallBack() {
    }

    @Override
    public void h(b<T> call, r<T> response) {
        onFinish();
        if (k_2.b.ON_DESTROY == lifecycleState) {
            return;
        }
        if (response == null || response.a() == null) {
            onError(FunSDK.TS("request_data_error"));
        }else if(response.a().getCode() == 2000 || response.a().getCode() == 200){
            onSuccess(response);
        }else{
            String msg = response.a().getMsg();
            if(msg == null){
                msg = "";
            }
            onError(msg);
        }
    }

    public abstract void onSuccess(r<T> response);

    public void onFinish() {
    }

    @Override
    public void f(b<T> call, Throwable t) {
        onFinish();
        if (k_2.b.ON_DESTROY == lifecycleState) {
            return;
        }
        // Throwable.getMessage may be null here.
        onError(t.getMessage());
    }

    public abstract void onError(String t);

    @v(k_2.b.ON_CREATE)
    public void onCreate() {
        lifecycleState = k_2.b.ON_CREATE;
    }

    @v(k_2.b.ON_RESUME)
    public void onResume() {
        lifecycleState = k_2.b.ON_RESUME;
    }

    @v(k_2.b.ON_DESTROY)
    public void onDestroy() {
        lifecycleState = k_2.b.ON_DESTROY;
    }
}
