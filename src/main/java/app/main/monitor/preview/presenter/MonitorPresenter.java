/*
 * Two jobs share the main thread. refresh checks panorama support on the calling thread, decodes
 * the stored picture on a worker, and posts the result back through deliver, which holds the
 * latest result while the screen is paused and drops it if the device changed meanwhile.
 * onPanoramaTouch turns the camera towards a tapped point by chaining timed PTZ steps on
 * turnHandler: across first, then up or down, then turnDone. A new tap, a refused PTZ answer or
 * destroy cuts the chain short.
 */
package app.main.monitor.preview.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.main.MyApplication;
import com.sydevia.widget.ArrowView;
import com.ui.controls.PanoramaView;

import java.io.File;

import app.main.monitor.preview.contract.OnPanoramaListener;

/**
 * The panorama (PTZ overview picture) of the device a live screen shows: whether the device has
 * one, and its stored picture, read off the main thread and handed to the screen while it is in
 * front. A tap on the panorama turns the camera towards that point (first across, then up or
 * down, longer the farther the point lies from the centre) and shows the direction meanwhile.
 */
public class MonitorPresenter implements PanoramaView.OnPanormaViewListener, IFunSDKResult {

    /** Ability of a PTZ device that keeps a panorama of what it can turn to. */
    public static final String PANORAMA_ABILITY = "OtherFunction/SupportPanoramicPTZ";

    private OnPanoramaListener listener;
    /** PTZ commands of the device SDK: 0 up, 1 down, 2 left, 3 right. */
    private static final int PTZ_UP = 0;
    private static final int PTZ_DOWN = 1;
    private static final int PTZ_LEFT = 2;
    private static final int PTZ_RIGHT = 3;
    private static final int PTZ_SPEED = 4;
    /** Turning time for half the picture's width or height. */
    private static final long HALF_TURN_MS = 2000;
    /** Taps this close to the centre (as a share of the picture) do not turn that way. */
    private static final float CENTRE = 0.05f;

    /**
     * Two handlers on one looper, so stopTurn can clear only the turn steps without dropping
     * panorama results, and destroy can clear only the results.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler turnHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays 0 until the first tap registers it, which is why destroy checks for 0.
     */
    private int userId;
    private String devId;
    private boolean paused;
    /** The device and command of the turn under way, or null when none is. */
    private String turnDevId;
    private int turnCmd;
    /** A result that came while the screen was paused, handed over on resume. */
    private Runnable pendingResult;

    /** context: the screen (its looper is the main one). */
    public MonitorPresenter(Context context, OnPanoramaListener listener) {
        this.listener = listener;
    }

    /** Shows devId's panorama from now on. */
    public void setDevId(String devId) {
        this.devId = devId;
        // Setting the device also starts a refresh; results for an earlier device are then
        // dropped.
        refresh(devId);
    }

    /** The stored picture of the panorama of devId: imageDir/devId_Panoramic_0.jpg. */
    public static File panoramaFile(String devId) {
        return new File(MyApplication.IMAGE_PATH, devId + "_Panoramic_0.jpg");
    }

    /** Whether devId is a PTZ device with a panorama (its second window stays unused). */
    public boolean isChannelBlocked(String devId) {
        return devId != null && FunSDK.GetDevAbility(devId, PANORAMA_ABILITY) > 0;
    }

    /** Reads devId's panorama support and picture again and tells the screen. */
    public void refresh(String devId) {
        if (devId == null) {
            return;
        }
        // Checked on the calling thread before the worker starts; the worker only reads the file.
        final boolean supported = isChannelBlocked(devId);
        new Thread(() -> {
            File file = panoramaFile(devId);
            // No picture when the device lacks the ability, the image directory is unset or the
            // file is missing; decodeFile also gives null for an unreadable file.
            Bitmap bitmap = supported && MyApplication.IMAGE_PATH != null && file.isFile()
                    ? BitmapFactory.decodeFile(file.getPath()) : null;
            deliver(() -> {
                // A result whose device is no longer the one shown is dropped: after setDevId(A)
                // then setDevId(B), A's picture is never shown.
                if (listener != null && devId.equals(this.devId)) {
                    listener.onPanoramaSupport(supported, bitmap,
                            bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
                }
            });
        }, "panorama").start();
    }

    private void deliver(Runnable result) {
        mainHandler.post(() -> {
            // Only one result waits: while paused, a newer result overwrites the older one.
            if (paused) {
                pendingResult = result;
            } else {
                result.run();
            }
        });
    }

    @Override
    public void onPanoramaTouch(String devId, float xRatio, float yRatio) {
        if (devId == null) {
            return;
        }
        // A new tap first cancels any turn still running.
        stopTurn();
        // Example: a tap at x 0.8, y 0.52 gives dx 0.3 (right) and dy 0.02, which is inside
        // CENTRE. The arrow is RIGHT, and the turn lasts 0.3 × 2 × 2000 = 1200 ms with no vertical
        // step.
        float dx = xRatio - 0.5f;
        float dy = yRatio - 0.5f;
        boolean left = dx < -CENTRE;
        boolean right = dx > CENTRE;
        boolean up = dy < -CENTRE;
        boolean down = dy > CENTRE;
        ArrowView.Direction direction = left ? (up ? ArrowView.Direction.LEFT_UP : down ? ArrowView.Direction.LEFT_DOWN : ArrowView.Direction.LEFT)
                : right ? (up ? ArrowView.Direction.RIGHT_UP : down ? ArrowView.Direction.RIGHT_DOWN : ArrowView.Direction.RIGHT)
                : up ? ArrowView.Direction.UP : down ? ArrowView.Direction.DOWN : ArrowView.Direction.NONE;
        if (listener != null) {
            listener.onArrowDirection(direction);
        }
        // A tap on the edge (|dx| 0.5) turns for the full HALF_TURN_MS.
        long horizontalMs = left || right ? (long) (Math.abs(dx) * 2 * HALF_TURN_MS) : 0;
        long verticalMs = up || down ? (long) (Math.abs(dy) * 2 * HALF_TURN_MS) : 0;
        userId = FunSDK.GetId(userId, this);
        // Across first, then vertical, then turnDone resets the arrow and the panorama; a step of
        // zero length is skipped at once.
        turn(devId, dx < 0 ? PTZ_LEFT : PTZ_RIGHT, horizontalMs,
                () -> turn(devId, dy < 0 ? PTZ_UP : PTZ_DOWN, verticalMs, this::turnDone));
    }

    /** Turns devId with cmd for ms, then stops it and runs next. */
    private void turn(String devId, int cmd, long ms, Runnable next) {
        if (ms <= 0) {
            next.run();
            return;
        }
        // Start command (false); the delayed step sends the same command with true to stop it.
        FunSDK.DevPTZControl(userId, devId, 0, cmd, false, PTZ_SPEED, 0);
        // Recorded so that stopTurn can stop this move if the chain is cut short.
        turnDevId = devId;
        turnCmd = cmd;
        turnHandler.postDelayed(() -> {
            // Cleared before the stop is sent, so a later stopTurn does not send the stop again.
            turnDevId = null;
            FunSDK.DevPTZControl(userId, devId, 0, cmd, true, PTZ_SPEED, 0);
            next.run();
        }, ms);
    }

    /** Drops the scheduled steps and stops a turn that is under way. */
    private void stopTurn() {
        // Removing the scheduled stop means the stop must be sent here instead, or the camera
        // keeps turning.
        turnHandler.removeCallbacksAndMessages(null);
        if (turnDevId != null) {
            FunSDK.DevPTZControl(userId, turnDevId, 0, turnCmd, true, PTZ_SPEED, 0);
            turnDevId = null;
        }
    }

    private void turnDone() {
        if (listener != null) {
            listener.onArrowDirection(ArrowView.Direction.NONE);
            listener.resetPanorama();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A refused turn ends the turning at once.
        if (msg.what == EUIMSG.DEV_PTZ_CONTROL && msg.arg1 < 0) {
            turnHandler.removeCallbacksAndMessages(null);
            turnDone();
        }
        return 0;
    }

    /** The screen went to the background: results wait. */
    public void pause() {
        paused = true;
    }

    /** The screen is in front again: a result that waited is handed over. */
    public void resume() {
        paused = false;
        // Taken out before it runs, so the same result is never handed over twice.
        if (pendingResult != null) {
            Runnable r = pendingResult;
            pendingResult = null;
            r.run();
        }
    }

    /** The screen is gone: nothing more is handed to it. */
    public void destroy() {
        // The listener is cleared first, so a result that a worker posts later finds null and does
        // nothing; the turn is stopped before unregistering, so its stop goes out with the
        // registered id.
        listener = null;
        pendingResult = null;
        mainHandler.removeCallbacksAndMessages(null);
        stopTurn();
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
        }
    }
}
