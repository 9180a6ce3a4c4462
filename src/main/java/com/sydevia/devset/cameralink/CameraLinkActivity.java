/*
 * Runs a screen where the user links two video views by picking a point on the second one and
 * sending it to the device as an offset. A PlayWindow plays the stream in the first container and
 * passes each decoded YUV frame to a VRSoftGLView in the second container. Dragging on that GL
 * view moves a marker and shows a floating popup with a blurred crop of the frame around the
 * finger. The title bar's right button turns the marker centre into the offset command. The SDK
 * result callback closes the screen on success.
 */
package com.sydevia.devset.cameralink;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xmgl.vrsoft.VRSoftGLView;

import core.app.image.BlurTransformation;
import app.core.player.window.PlayWindow;
import app.core.listener.DataCallback;
import app.playback.AbstractVideoPlayer;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;

public class CameraLinkActivity extends BaseActivity {

    public ScrollView linkScrollView;

    public RelativeLayout popLayout;
    public ImageView popImage;
    public ImageView selectPointImage;
    public RelativeLayout playContainerA;
    public RelativeLayout playContainerB;
    public TextView resetText;

    /**
     * Set in dp here; initViews converts it to pixels once. From then on it is the side length of
     * the square crop and of the popup bitmap.
     */
    public int cropSize = 60;
    public XTitleBar titleBar;

    /**
     * False while a finger is down on the GL view. The scroll view's touch listener reads it so
     * the page does not scroll during a drag.
     */
    public boolean idle = true;
    public PlayWindow player;
    public float touchX;
    public float touchY;
    /**
     * Title bar height plus status bar height. It is measured on each ACTION_DOWN and subtracted
     * when the popup is placed.
     */
    public int popYOffset;

    public VRSoftGLView glView;

    @Override
    public void onResultCode(int resultCode) {}

    /**
     * Builds a square of cropSize centred on the last touch and slides it back inside the bitmap
     * at the edges. For example, with size 180 and touchX 50, left becomes -40, which is clamped
     * to 0. The bitmap must be at least cropSize on each side, or createBitmap fails.
     */
    public final Bitmap cropAroundTouch(Bitmap source) {
        int size = cropSize;
        int imgWidth = source.getWidth();
        int imgHeight = source.getHeight();

        float left = touchX - size / 2;
        float top = touchY - size / 2;

        if (left <= 0) left = 0;
        if (left + size > imgWidth) left = imgWidth - size;
        if (top <= 0) top = 0;
        if (top + size > imgHeight) top = imgHeight - size;

        Bitmap cropped = Bitmap.createBitmap(source, (int) left, (int) top, cropSize, cropSize);
        return PanoramaView.scaleBitmap(cropped, cropSize, cropSize);
    }

    /**
     * On API 24 and above, PixelCopy fills the bitmap asynchronously. The crop and blur then
     * happen in the callback and this method returns null. On older versions it crops the view
     * bitmap at once and returns it for the caller to blur. Any exception yields null.
     */
    public Bitmap captureVideoFrame() {
        try {
            // This one-element array lets the PixelCopy lambda swap in the cropped bitmap.
            final Bitmap[] holder = {PanoramaView.createViewBitmap(glView)};

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PixelCopy.request(glView, holder[0], copyResult -> {
                    Bitmap bitmap = cropAroundTouch(holder[0]);
                    holder[0] = bitmap;

                    if (holder[0] != null) {
                        blurIntoPopImage(holder[0]);
                    }
                }, new Handler());
                return null;
            }

            return cropAroundTouch(holder[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Must run only once, because it converts cropSize from dp to pixels in place. A second call
     * would scale an already converted value.
     */
    public final void initViews() {
        titleBar = findViewById(R.id.init_camera_title);
        titleBar.setRightTextNoUnderLine();
        titleBar.setLeftClick(this::finish);
        titleBar.setRightTvClick(() -> {
            // The marker's centre, in pixels relative to playContainerB.
            int x = (int) (selectPointImage.getX() + selectPointImage.getWidth() / 2);
            int y = (int) (selectPointImage.getY() + selectPointImage.getHeight() / 2);

            // Map the selected point to the device's -4096..4096 offset range
            x = x * 8192 / playContainerB.getWidth() - 4096;
            // The y value is negated so that the top of the view gives +4096. For example, with
            // height 562, y = 0 gives -(0 - 4096) = 4096, and x at mid-width gives 0.
            y = -(y * 8192 / playContainerB.getHeight() - 4096);

            // Points that map outside the device range send nothing.
            if (x < -4096 || x > 4096 || y < -4096 || y > 4096) return;
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Name", "OPGunBallPtzLocateAdjust");

            JSONObject subJsonObj = new JSONObject();
            subJsonObj.put("xoffset", x);
            subJsonObj.put("yoffset", y);

            JSONArray jsonArray = new JSONArray();
            jsonArray.add(subJsonObj);

            jsonObj.put("OPGunBallPtzLocateAdjust", jsonArray);

            // A progress dialog is shown until OnFunSDKResult dismisses it on the command's reply.
            getSessionHelper().show();
            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 3032,
                    "OPGunBallPtzLocateAdjust", 0, 8000, jsonObj.toString().getBytes(), -1, 0);
        });

        linkScrollView = findViewById(R.id.scrollView_link);

        playContainerA = findViewById(R.id.rl_play_a);
        playContainerB = findViewById(R.id.rl_play_b);
        popLayout = findViewById(R.id.ll_pop);
        popImage = findViewById(R.id.iv_pop);
        selectPointImage = findViewById(R.id.iv_select_point);
        resetText = findViewById(R.id.tv_reset);
        resetText.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playContainerA.getLayoutParams();
        // Sets a 16:9 height from the screen width minus margins and applies it to container B.
        // For example, a 1080 px screen with no margins gives 607.
        params.height = (int) ((screenWidth - params.getMarginStart() - params.getMarginEnd()) * 9f / 16f);
        playContainerB.setLayoutParams(params);

        resetText.setOnClickListener(v -> {
            // Centres the marker in container B again and hides the reset link until the next
            // drag.
            selectPointImage.setX(playContainerB.getWidth() / 2 - selectPointImage.getWidth() / 2);
            selectPointImage.setY(playContainerB.getHeight() / 2 - selectPointImage.getHeight() / 2);
            resetText.setVisibility(View.GONE);
        });

        cropSize = CommonUtils.dpToPx(this, cropSize);
        linkScrollView.setOnTouchListener((v, event) -> {
            // Returning true consumes the scroll view's events while a drag is active.
            return !idle;
        });
    }

    public final void blurIntoPopImage(Bitmap sourceBitmap) {
        BitmapPool pool = Glide.get(this).getBitmapPool();
        // The blur radius is half the crop size.
        BlurTransformation blurTransformation = new BlurTransformation(cropSize / 2);
        Bitmap blurredBitmap = blurTransformation.transform(pool, sourceBitmap, cropSize, cropSize);
        popImage.setImageBitmap(blurredBitmap);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_CMD:
                getSessionHelper().dismiss();
                // Only the locate-adjust reply is handled. An error is passed to the shared error
                // helper and the screen stays open. Success shows a toast and finishes.
                if ("OPGunBallPtzLocateAdjust".equals(msgContent.str)) {
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    } else {
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera_link);
        initViews();

        // The player's window is container A. The GL view in container B draws the same frames
        // through the data listener below.
        player = new PlayWindow(this, 1, playContainerA);
        player.setLensModeValue(0, 0);
        player.setWindowIndex(DataCenter.getInstance().getChannelIndex());
        player.setPendingFrameDraw(true);
        player.setFlagU(true);

        // Both listeners read the glView field when they fire, so they draw into the view created
        // further down.
        player.setDataCallback(new DataCallback() {
            @Override
            public void onMediaResult(MsgContent msgContent) {
                player.setVRSoftShapeType2(24);
                player.setTwoLensesDrawMode2(2);

                // Fills the GL view's parameters from halves and full values of the player's
                // current view size once media starts.
                glView.setParams(
                        (int) player.getViewSize().width / 2,
                        (int) player.getViewSize().height / 2,
                        (int) player.getViewSize().width / 2,
                        (int) player.getViewSize().width,
                        (int) player.getViewSize().height / 2
                );
            }
        });

        player.setDataListener(new AbstractVideoPlayer.DataListener() {
            @Override
            public void onData(byte[] data, int mWidth, int mHeight) {
                glView.setNewYUV(data, mWidth, mHeight);
            }
        });

        glView = new VRSoftGLView(this);
        glView.setType(24);
        glView.setTwoLensesDrawMode(3);
        playContainerB.addView(glView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        glView.setOnTouchListener((view, motionEvent) -> {
            float rawX = motionEvent.getX();
            float rawY = motionEvent.getY();

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Measured on each press so the popup's vertical position matches the current
                    // title and status bars.
                    popYOffset = titleBar.getHeight() + CommonUtils.getStatusBarHeight(CameraLinkActivity.this);
                    popLayout.setVisibility(View.VISIBLE);
                    // fall through
                case MotionEvent.ACTION_MOVE:
                    resetText.setVisibility(View.VISIBLE);
                    idle = false;

                    // Keeps the touch point at least half a crop away from each edge of container
                    // B. For example, with cropSize 180 and width 1000, x 20 becomes 90 and x 990
                    // becomes 910.
                    float clampedX = rawX < cropSize / 2 ? cropSize / 2 : rawX;
                    clampedX = clampedX > playContainerB.getWidth() - cropSize / 2 ? playContainerB.getWidth() - cropSize / 2 : clampedX;

                    float clampedY = rawY < cropSize / 2 ? cropSize / 2 : rawY;
                    clampedY = clampedY > playContainerB.getHeight() - cropSize / 2 ? playContainerB.getHeight() - cropSize / 2 : clampedY;

                    touchX = clampedX;
                    touchY = clampedY;

                    // Non-null only below API 24. Otherwise the PixelCopy callback sets the popup
                    // image itself.
                    Bitmap frame = captureVideoFrame();
                    if (frame != null) {
                        blurIntoPopImage(frame);
                    }

                    selectPointImage.setX((int) touchX - selectPointImage.getWidth() / 2);
                    selectPointImage.setY((int) touchY - selectPointImage.getHeight() / 2);

                    int[] location = new int[2];
                    playContainerB.getLocationOnScreen(location);

                    popLayout.setX(location[0] + touchX - popLayout.getWidth() / 2);
                    // Places the popup above the finger. It starts at the container's screen top
                    // plus touchY, then subtracts the popup height, popYOffset and a 20 px gap.
                    popLayout.setY(location[1] + touchY - popLayout.getHeight() - popYOffset - 5 * 4);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releases the scroll lock and hides the popup without removing its layout
                    // space.
                    idle = true;
                    popLayout.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each lifecycle method is guarded because player is created only in onActivityCreated.
        if (player != null) player.releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) player.setStateStopped();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) player.stopPlay();
    }
}
