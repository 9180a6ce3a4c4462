/*
 * Shows the device's stored panorama and turns the camera towards a tapped point. onPanoramaTouch
 * splits the tap's offset from the centre into a horizontal and a vertical turn. turn runs the
 * horizontal one first and chains the vertical one from its stop step through the main-thread
 * handler. turningCmd records the command that is running, so stopTurning can stop it and drop any
 * pending step; stopTurning runs on every new tap and on destroy.
 */
package com.sydevia.devset.panoramic.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.PanoramaView;

import app.base.BaseActivity;

/**
 * Panoramic PTZ of the current device (DataCenter's device, no extras): its stored panorama picture
 * is shown, and a tap on it turns the camera towards that point, longer the farther the point lies
 * from the picture's centre.
 */
public class PanoramicPTZActivity extends BaseActivity implements PanoramaView.OnPanormaViewListener {
    /** PTZ commands of the device SDK: 0 up, 1 down, 2 left, 3 right. */
    private static final int PTZ_UP = 0;
    private static final int PTZ_DOWN = 1;
    private static final int PTZ_LEFT = 2;
    private static final int PTZ_RIGHT = 3;
    /** Turning time for half the picture's width or height. */
    private static final long HALF_TURN_MS = 2000;
    /**
     * Every start and stop command is sent with this one speed.
     */
    private static final int PTZ_SPEED = 4;

    /**
     * Runs on the main looper, so each delayed stop and chained step runs on the same thread as
     * the taps. removeCallbacksAndMessages(null) on it drops all of them at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PanoramaView panoramaView;
    private TextView tipView;
    /** Command of the turn now running, or -1 when the camera is still. */
    private int turningCmd = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_panoramic_ptz);
        panoramaView = findViewById(R.id.panoramic_ptz_view);
        tipView = findViewById(R.id.panoramic_ptz_tip);
        panoramaView.setDeviceId(getDevId());
        panoramaView.setShowTouchFlag(true);
        panoramaView.setOnPanormaViewListener(this);
        panoramaView.loadPanorama(getDevId());
        // The tip is chosen once, right after loadPanorama, from whether the view holds an image
        // at that moment.
        tipView.setText(FunSDK.TS(panoramaView.hasImage() ? "TR_Panorama_Touch_Tip" : "TR_No_Panorama"));
    }

    @Override
    public void onResultCode(int result) {
        // The screen has no clickable view besides the panorama, whose taps come to onPanoramaTouch.
    }

    @Override
    public void onPanoramaTouch(String devId, float xRatio, float yRatio) {
        // Stopping first means a previous turn, and the vertical step chained to it, cannot
        // overlap the new turn.
        stopTurning();
        // dx and dy are offsets from the picture's centre, as fractions of its width and height;
        // their signs pick the direction.
        float dx = xRatio - 0.5f;
        float dy = yRatio - 0.5f;
        int horizontal = dx < 0 ? PTZ_LEFT : PTZ_RIGHT;
        int vertical = dy < 0 ? PTZ_UP : PTZ_DOWN;
        // Example: xRatio 0.8 gives dx 0.3, so 0.3 * 2 * 2000 = 1200 ms to the right. yRatio 0.5
        // gives dy 0, so verticalMs is 0 and that turn is skipped.
        long horizontalMs = (long) (Math.abs(dx) * 2 * HALF_TURN_MS);
        long verticalMs = (long) (Math.abs(dy) * 2 * HALF_TURN_MS);
        // The vertical turn starts only from the horizontal turn's stop callback, so the two axes
        // never move at once.
        turn(horizontal, horizontalMs, () -> turn(vertical, verticalMs, null));
    }

    /** Turns the camera with cmd for ms, then stops it and runs next. */
    private void turn(int cmd, long ms, Runnable next) {
        // A zero time sends no command and goes straight on to next. A tap on the centre line
        // therefore turns only the other axis.
        if (ms <= 0) {
            if (next != null) {
                next.run();
            }
            return;
        }
        // The same call with false starts the move, and with true it stops it (see the delayed
        // step and stopTurning).
        FunSDK.DevPTZControl(getFunSdkUserId(), getDevId(), 0, cmd, false, PTZ_SPEED, 0);
        // Recorded so that stopTurning can send the matching stop if a tap or destroy comes before
        // the delay ends.
        turningCmd = cmd;
        // After ms the same command is sent with true to stop it, the camera is marked still, and
        // then the chained step runs.
        handler.postDelayed(() -> {
            FunSDK.DevPTZControl(getFunSdkUserId(), getDevId(), 0, cmd, true, PTZ_SPEED, 0);
            turningCmd = -1;
            if (next != null) {
                next.run();
            }
        }, ms);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A failed PTZ command drops every pending stop and chained step and replaces the tip
        // text.
        if (msg.what == EUIMSG.DEV_PTZ_CONTROL && msg.arg1 < 0) {
            handler.removeCallbacksAndMessages(null);
            tipView.setText(FunSDK.TS("TR_PTZ_Control_Failed"));
        }
        return 0;
    }

    /** Drops the pending steps and stops the turn now running, if any. */
    private void stopTurning() {
        // Pending steps are dropped before the stop is sent, so a delayed stop or chained turn
        // cannot fire afterwards.
        handler.removeCallbacksAndMessages(null);
        if (turningCmd >= 0) {
            FunSDK.DevPTZControl(getFunSdkUserId(), getDevId(), 0, turningCmd, true, PTZ_SPEED, 0);
            turningCmd = -1;
        }
    }

    @Override
    public void onDestroy() {
        // A running turn is stopped and no delayed step is left queued once the screen is gone.
        stopTurning();
        super.onDestroy();
    }
}
