/*
 * Hosts one MediaFragment in the fl_content container and passes it the launch extras plus
 * INTENT_PARAMS_IS_ACTIVITY set to true, so the media page can tell it runs inside its own screen.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.sydevia.fragment.mediafragment.view.MediaFragment;

import app.base.BaseActivity;

/**
 * The album of the device shown in the live view or playback: the snapshots and recordings kept
 * on the phone, in the media page (MediaFragment) hosted in its own screen with a back button.
 */
public class DeviceMediaActivity extends BaseActivity {

    public MediaFragment mediaFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_media);
        mediaFragment = new MediaFragment();
        Bundle bundle = new Bundle();
        // Set before the extras are copied, so an extra with this same key replaces it.
        bundle.putBoolean("INTENT_PARAMS_IS_ACTIVITY", true);
        if (getIntent().getExtras() != null) {
            bundle.putAll(getIntent().getExtras());
        }
        mediaFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_content, mediaFragment);
        transaction.commitAllowingStateLoss();
    }

    /** This screen has no clickable view of its own: the media page handles its clicks. */
    @Override
    public void onResultCode(int viewId) {
        // Finishes only for the fl_content id, and only while the media page is not visible.
        if (viewId == R.id.fl_content && mediaFragment != null && !mediaFragment.isVisible()) {
            finish();
        }
    }

    /** The media page asks the SDK through its own presenter: nothing comes to this screen. */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // msg.what is returned unchanged; nothing else is done with the result.
        return msg.what;
    }
}
