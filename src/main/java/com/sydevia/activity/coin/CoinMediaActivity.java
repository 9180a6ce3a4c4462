/*
 * Screen that hosts a MediaFragment in R.id.fl_content, with INTENT_PARAMS_IS_ACTIVITY set to true
 * in its arguments; CoinWebFragment opens it through launch for the share task. The SDK result
 * hooks do nothing.
 */
package com.sydevia.activity.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.sydevia.fragment.mediafragment.view.MediaFragment;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;

public class CoinMediaActivity extends BaseActivity {
    public MediaFragment mediaFragment;
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, CoinMediaActivity.class));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The layout must be set first so that fl_content exists when the fragment is added.
        setContentView(R.layout.activity_coin_media);
        initMediaFragment();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    public final void initMediaFragment() {
        mediaFragment = new MediaFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("INTENT_PARAMS_IS_ACTIVITY", true);
        mediaFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_content, mediaFragment);
        transaction.show(mediaFragment);
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost that the transaction may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResultCode(int errId) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
