package com.sydevia.activity.coin;

import android.util.Log;

import com.sydevia.data.CoinTaskFinishBean;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import n.r;

public class CoinWebFragment$1 extends RequestCallBack<BaseResponse<CoinTaskFinishBean>>{
    public CoinWebFragment coinWebFragment;

    @Override
    public void onSuccess(r<BaseResponse<CoinTaskFinishBean>> result) {
        Log.d("tag1", "request onSuccess");
        // Loading is hidden on both success and error.
        coinWebFragment.showLoading(false);
        // Only non-null data is published, which makes initData show the task dialog and reload
        // the page.
        if (result.a().getData() != null) {
            Log.d("tag1", "CoinTaskCheckEvent");
            CoinWebFragment.getCoinTaskResult(coinWebFragment).k(result.a().getData());
        }
    }

    @Override
    public void onError(String msg) {
        Log.d("tag1", "request onError");
        coinWebFragment.showLoading(false);
    }
}
