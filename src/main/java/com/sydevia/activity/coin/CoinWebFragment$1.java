/*
 * Callback for a coin-task report. Either outcome hides the fragment's loading dialog. A success
 * with data posts the CoinTaskFinishBean into the fragment's coinTaskResult, whose observer shows
 * CoinTaskDialog and reloads the page. The coinWebFragment field must be set before the call is
 * enqueued.
 */
package com.sydevia.activity.coin;

import android.util.Log;

import com.sydevia.data.CoinTaskFinishBean;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import retrofit2.Response;

public class CoinWebFragment$1 extends RequestCallBack<BaseResponse<CoinTaskFinishBean>>{
    public CoinWebFragment coinWebFragment;

    @Override
    public void onSuccess(Response<BaseResponse<CoinTaskFinishBean>> result) {
        Log.d("tag1", "request onSuccess");
        coinWebFragment.showLoading(false);
        if (result.body().getData() != null) {
            Log.d("tag1", "CoinTaskCheckEvent");
            CoinWebFragment.getCoinTaskResult(coinWebFragment).postValue(result.body().getData());
        }
    }

    @Override
    public void onError(String msg) {
        Log.d("tag1", "request onError");
        coinWebFragment.showLoading(false);
    }
}
