/*
 * Shows a device's live video at the top of the screen, sized 16:9 in portrait and filling the
 * window in landscape. A fisheye mode switcher sits over the video's lower-left corner.
 * onCreateContentView reads the device id, sizes the video box, then creates and starts the player
 * before adding the switcher, which is built from that player. The player reports back through
 * device events, media results and gestures. When it reports a fisheye or 180 fisheye stream, the
 * box is made square and the web page is told the new height, while rotation resizes the box and
 * toggles the window's full-screen flags.
 */
package com.sydevia.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;
import com.ui.media.VideoWndCtrl;
import com.sydevia.widget.SwitchFishEyeView;

import app.core.listener.DataCallback;
import app.core.listener.OnDeviceEventListener;
import app.common.video.VideoPlayer;

public class SquareLiveFragment extends BaseFragment implements OnDeviceEventListener, VideoWndCtrl.OnVideoWndGestureListener, DataCallback {

    public RelativeLayout videoContainer;
    public RelativeLayout videoLayout;
    public RelativeLayout.LayoutParams videoHeightLayoutParams;
    public SwitchFishEyeView fishEyeView;

    public View rootView;
    public VideoPlayer player;
    public WebView webView;
    /**
     * Portrait height of the video box in pixels. It starts at 16:9 of the screen width, becomes
     * the full screen width once a fisheye stream is detected, and is restored on each return to
     * portrait.
     */
    public int videoHeight;

    public Activity activity;
    public String deviceId;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // When the "devId" argument is absent, deviceId stays null and is passed to the player as
        // is.
        deviceId = getArguments() != null ? getArguments().getString("devId") : null;
        rootView = inflater.inflate(R.layout.activity_livevideo_web, container, false);
        videoContainer = rootView.findViewById(R.id.rtsp_videoview);
        videoLayout = rootView.findViewById(R.id.rl_video);

        // This params object is kept and changed in place by the rotation and fisheye handlers,
        // instead of new params being set.
        videoHeightLayoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        // For example, a screenWidth of 1080 gives 1080 / 1.7777778, about 607 px, which is a 16:9
        // box; screenWidth comes from BaseFragment.
        videoHeight  = (int) (screenWidth / 1.7777778f);
        videoHeightLayoutParams.height = videoHeight;

        // The player has to exist before addFishEyeView runs, because the switcher is constructed
        // with it.
        initPlayer();
        addFishEyeView();

        XTitleBar titleBar = rootView.findViewById(R.id.title_layout);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // In landscape, the back button first forces portrait and then, after one second,
                // releases the lock so the sensor can rotate again. In portrait it leaves through
                // exitFullScreen.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }, 1000);
                } else {
                    exitFullScreen();
                }
            }
        });
        return rootView;
    }

    /**
     * Locks the screen to portrait and runs AppVideo.goBack() in the page script.
     */
    public void exitFullScreen() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webView.loadUrl("javascript:AppVideo.goBack()");
    }

    public final void initPlayer() {
        player = new VideoPlayer(activity, 1, deviceId, videoLayout);
        player.init();
        // The fragment registers as device-event, gesture and data listener before startPlay, so
        // callbacks raised once playback begins reach it.
        player.setOnDeviceEventListener(this);
        player.getVideoWndCtrl().setOnViewSimpleGestureListener(this);
        player.setDataCallback(this);
        player.startPlay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the video box fills its parent and the window hides the status bar. In
        // portrait it gets back the stored videoHeight at full screen width, and the full-screen
        // and no-limits flags are cleared.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoHeightLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoHeightLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // 设置全屏
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoHeightLayoutParams.height = videoHeight;
            videoHeightLayoutParams.width = screenWidth;
            // 取消全屏设置
            final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            // Clears only the FLAG_FULLSCREEN bit and leaves the other window flags as they are.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player along with the fragment.
        player.destroy();
    }

    public final void addFishEyeView() {
        // The switcher wraps its content and is pinned to the bottom-left of videoContainer, so it
        // is drawn over the video.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        fishEyeView = new SwitchFishEyeView(activity, player);
        fishEyeView.setLayoutParams(params);
        videoContainer.addView(fishEyeView);
    }

    @Override
    public void onLongPress(View view, MotionEvent motionEvent) {

    }

    @Override
    public boolean onDoubleTap(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(View view, MotionEvent motionEvent) {
        // A confirmed single tap on the video calls hideFishInstall on the switcher. Returning
        // false leaves the event unconsumed.
        fishEyeView.hideFishInstall();
        return false;
    }

    @Override
    public boolean onScroll(View view, MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onFling(View view, MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onDown(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onMediaResult(MsgContent msgContent) {
        // Plain fisheye is checked before 180, and the first match picks the switcher mode. On
        // either match the box becomes square: a screenWidth of 1080 gives a height of 1080, and
        // the page receives setPlayHeight(1080).
        boolean showFish = false;
        if(player.isFishEye()){
            fishEyeView.showFish();
            showFish = true;
        }else if(player.isFishEye180()){
            fishEyeView.showFish180();
            showFish = true;
        }

        if(showFish){
            this.videoHeight = (int) (screenWidth / 1.0f);
            videoHeightLayoutParams.height = videoHeight;
            webView.loadUrl("javascript:AppVideo.setPlayHeight("+videoHeight+")");
        }
    }

    @Override
    public void onDeviceEvent(String devid, int index, int msgId, int result) {
        // Runs the same fisheye check as onMediaResult, but only while getPlayMode() returns 0.
        // The event's devid, index, msgId and result are not read.
        if(player.getPlayMode() == 0){
            boolean showFish = false;
            if(player.isFishEye()){
                fishEyeView.showFish();
                showFish = true;
            }else if(player.isFishEye180()){
                fishEyeView.showFish180();
                showFish = true;
            }

            if(showFish){
                this.videoHeight = (int) (screenWidth / 1.0f);
                videoHeightLayoutParams.height = videoHeight;
                webView.loadUrl("javascript:AppVideo.setPlayHeight("+videoHeight+")");
            }
        }
    }
}
