/*
 * Sends pan, tilt, zoom and focus commands through FunSDK to the device and channel of a
 * PlayWindow, each either as a start or as a stop. Buttons call the setters or move directly. The
 * touch handlers turn a drag into a direction command: they stop the previous direction before
 * starting a new one, and stop it when the finger is lifted. The SDK's answers arrive in
 * OnFunSDKResult, which keeps the last result code.
 */
package app.core.player.window;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

/**
 * Pan / tilt / zoom / focus of the channel a play window shows: buttons start a move and stop it
 * (the boolean of each setter is "stop"), and a drag on the picture turns the camera the way of
 * the drag until the finger is lifted.
 */
public class PtzController implements IFunSDKResult {

    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int LEFT_UP = 4;
    public static final int LEFT_DOWN = 5;
    public static final int RIGHT_UP = 6;
    public static final int RIGHT_DOWN = 7;
    public static final int ZOOM_IN = 8;
    public static final int ZOOM_OUT = 9;
    public static final int FOCUS_NEAR = 10;
    public static final int FOCUS_FAR = 11;

    /** Distance (pixels) a finger has to move before the camera turns. */
    private static final float DRAG_SLOP = 30f;
    /**
     * The same speed value is sent with every command.
     */
    private static final int SPEED = 4;

    private final PlayWindow window;
    private int userId;
    private float downX;
    private float downY;
    /** Command running because of a drag, or -1. */
    private int dragCommand = -1;
    /**
     * Written only by OnFunSDKResult, so it stays 0 until the first answer arrives.
     */
    private int lastResult;

    public PtzController(PlayWindow window) {
        this.window = window;
    }

    private void send(int cmd, boolean stop) {
        // The previous id is passed back in and replaced by what GetId returns, before every
        // command.
        userId = FunSDK.GetId(userId, this);
        // Device and channel are read from the window on each call, so commands follow the
        // window's current channel.
        FunSDK.DevPTZControl(userId, window.getDevId(), window.getChannel(), cmd, stop, SPEED, cmd);
    }

    public void setZoomIn(boolean stop) {
        send(ZOOM_IN, stop);
    }

    public void setZoomOut(boolean stop) {
        send(ZOOM_OUT, stop);
    }

    public void setFocusNear(boolean stop) {
        send(FOCUS_NEAR, stop);
    }

    public void setFocusFar(boolean stop) {
        send(FOCUS_FAR, stop);
    }

    /** Turns the camera (command UP ... RIGHT_DOWN) or stops it. */
    public void move(int direction, boolean stop) {
        send(direction, stop);
    }

    /** A finger touches the picture at (x, y); ptz false: the touch is not for the camera. */
    public void onTouchDown(boolean ptz, float x, float y) {
        downX = x;
        downY = y;
        // A new touch starts with no drag command; stopping a turn is left to onTouchUp.
        dragCommand = -1;
    }

    /**
     * The finger moved to (x, y): once it is far enough from where it went down, the camera turns
     * the way of the drag (leftRight / upDown: whether the picture's axes run the other way). The
     * command changes only when the direction of the drag changes.
     */
    public void onTouchMove(boolean ptz, float x, float y, boolean enabled, boolean leftRight, boolean upDown) {
        if (!ptz || !enabled) {
            return;
        }
        float dx = x - downX;
        float dy = y - downY;
        // While the finger stays within 30 px on both axes nothing is sent, e.g. dx=25, dy=-20.
        if (Math.abs(dx) < DRAG_SLOP && Math.abs(dy) < DRAG_SLOP) {
            return;
        }
        int cmd;
        // A drag counts as horizontal only when |dx| is more than twice |dy|, and vertical the
        // other way round; anything between is diagonal, e.g. dx=50, dy=-40 gives RIGHT_UP.
        if (Math.abs(dx) > 2 * Math.abs(dy)) {
            // Comparing with leftRight swaps the direction when the picture's axis is reversed.
            cmd = (dx < 0) != leftRight ? LEFT : RIGHT;
        } else if (Math.abs(dy) > 2 * Math.abs(dx)) {
            cmd = (dy < 0) != upDown ? UP : DOWN;
        } else {
            boolean left = (dx < 0) != leftRight;
            boolean up = (dy < 0) != upDown;
            cmd = left ? (up ? LEFT_UP : LEFT_DOWN) : (up ? RIGHT_UP : RIGHT_DOWN);
        }
        // Stopping the old command before starting the new one means the device gets one start per
        // direction, not one per move event.
        if (cmd != dragCommand) {
            if (dragCommand >= 0) {
                send(dragCommand, true);
            }
            dragCommand = cmd;
            send(cmd, false);
        }
    }

    /** The finger is lifted: a turn started by the drag stops. */
    public void onTouchUp(boolean ptz, float x, float y) {
        // Nothing is sent if the drag never passed the slop or was ignored.
        if (dragCommand >= 0) {
            send(dragCommand, true);
            dragCommand = -1;
        }
    }

    /** Result of the last command the device answered (0, or the SDK's error). */
    public int getLastResult() {
        return lastResult;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        // Only arg1 of the answer is kept.
        lastResult = msg.arg1;
        return 0;
    }
}
