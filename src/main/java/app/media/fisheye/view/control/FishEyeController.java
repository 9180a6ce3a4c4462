package app.media.fisheye.view.control;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.MultiLensParam;

import app.codec.ByteCodec;
import app.gesture.listener.PlayViewTouchListener;
import app.media.fisheye.frame.callback.OnFrameDataListener;
import app.media.fisheye.play.info.FishEyeFrameInfo;

/**
 * The extra lens view of a live screen: while its panel is shown it plays one stream of a device in
 * its own surface inside the container it was made for, hands the lens frames the stream carries to
 * a frame listener and the touches on it to a touch listener. A new controller takes the place of
 * the views an earlier one left in the container.
 */
public class FishEyeController implements IFunSDKResult {

    /** SDK message carrying the lens parameters of a multi-lens stream (8-byte header first). */
    private static final int MSG_LENS_PARAM = 5548;

    private final ViewGroup container;
    private final SurfaceView surface;
    private int userId;
    private int playHandle;
    private String devId;
    /** The stream the view plays: 0 main, 1 extra. */
    private int mode = 1;
    private boolean touchEnabled = true;
    private OnFrameDataListener frameListener;
    private PlayViewTouchListener touchListener;
    private float lastX;
    private float lastY;

    @SuppressLint("ClickableViewAccessibility")
    public FishEyeController(ViewGroup container) {
        this.container = container;
        this.surface = new SurfaceView(container.getContext());
        container.removeAllViews();
        container.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        surface.setOnTouchListener(this::onTouch);
        userId = FunSDK.GetId(0, this);
    }

    /** The device the view plays; a playing view switches to it. */
    public void setDevice(String devId) {
        this.devId = devId;
        if (playHandle != 0) {
            restart();
        }
    }

    public String getDevice() {
        return devId;
    }

    /** The stream the view plays (0 main, 1 extra); a playing view switches to it. */
    public void setMode(int mode) {
        this.mode = mode;
        if (playHandle != 0) {
            restart();
        }
    }

    public void setFrameListener(OnFrameDataListener listener) {
        this.frameListener = listener;
    }

    public void setTouchListener(PlayViewTouchListener listener) {
        this.touchListener = listener;
    }

    /** Shows the view and plays the device in it, or stops it and hides the view. */
    public void setPanelVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && playHandle == 0) {
            restart();
        } else if (!visible) {
            stop();
        }
    }

    /** Whether touches on the view reach the touch listener. */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /** A playing view starts the device's stream again from its whole picture. */
    public void reset() {
        if (playHandle != 0) {
            restart();
        }
    }

    /** Stops playing; the view stays in its container and plays again when its panel is shown. */
    public void release() {
        stop();
        FunSDK.UnRegUser(userId);
    }

    private void restart() {
        stop();
        if (devId != null) {
            userId = FunSDK.GetId(userId, this);
            playHandle = FunSDK.MediaRealPlay(userId, devId, 0, mode, surface, 0);
        }
    }

    private void stop() {
        if (playHandle != 0) {
            FunSDK.MediaStop(playHandle);
            playHandle = 0;
        }
    }

    private boolean onTouch(View v, MotionEvent event) {
        if (!touchEnabled || touchListener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                touchListener.onTouchDown(lastX, lastY, v, event);
                touchListener.onStateChanged(true, false);
                break;
            case MotionEvent.ACTION_MOVE:
                touchListener.onScrollMove(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchListener.onStateChanged(false, false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == MSG_LENS_PARAM && frameListener != null && msgContent != null
                && msgContent.sender == playHandle && msgContent.pData != null && msgContent.pData.length > 8) {
            MultiLensParam param = new MultiLensParam();
            byte[] body = new byte[msgContent.pData.length - 8];
            System.arraycopy(msgContent.pData, 8, body, 0, body.length);
            ByteCodec.unpack(param, body);
            frameListener.onFrame(new FishEyeFrameInfo(FishEyeFrameInfo.TYPE_MULTI_LENS), param);
        }
        return 0;
    }
}
