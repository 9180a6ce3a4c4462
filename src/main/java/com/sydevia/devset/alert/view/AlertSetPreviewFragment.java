/*
 * Shows a live preview of the current channel under a DrawGeometry overlay for AlertSetActivity.
 * initViews builds the PlayWindow and the overlay, and each media result resizes both to the
 * video's aspect ratio and then tells the activity once layout settles. Shape edits go to the
 * overlay, points are read and restored through DrawGeometryHelper in overlay pixels, and
 * revoke-state changes go back to the activity. The player follows the fragment's resume, stop and
 * destroy callbacks, and a device event of type 14 offers a jump to NotPreviewActivity.
 */
package com.sydevia.devset.alert.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.smartanalyze.Points;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.xm.ui.widget.drawgeometry.view.DrawGeometry;
import com.sydevia.activity.monitor.view.NotPreviewActivity;

import app.misc.FishEyeFrameCache;
import app.core.listener.DataCallback;
import app.core.listener.OnDeviceEventListener;
import app.dialog.DialogHelper;
import app.core.player.window.PlayWindow;
import app.core.devset.alert.helper.DrawGeometryHelper;
import app.base.util.CommonUtils;
import app.ui.widget.draw.geometry.listener.OnRevokeStateListener;

import java.util.List;

/**
 * 报警设置
 */
public class AlertSetPreviewFragment extends BaseFragment implements OnRevokeStateListener
		, DataCallback ,OnDeviceEventListener {
	
    public View rootView;
    public PlayWindow player;
    public DrawGeometry shapeView;
    
    /**
     * Created in initViews around shapeView; its point calls take the overlay's current width and
     * height.
     */
    public DrawGeometryHelper drawHelper;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alert_set_preview, container, false);
        
        initViews();
        
        return rootView;
    }
    
    /**
     * Points are measured against the overlay's current size, which is 0 by 0 until the overlay
     * has been laid out.
     */
    public List<Points> getPoints() {
    	return drawHelper.getPoints(shapeView.getWidth(), shapeView.getHeight());
    }
    
    public void updateShape(int value) {
    	shapeView.l(value);
    }
    
    /**
     * Must run after rootView is inflated, since both views are looked up in it; until then player
     * and drawHelper are null, which the lifecycle methods guard against.
     */
    public final void initViews() {
    	// One player window inside video_view plays the channel held by DataCenter on its own,
    	// with touch off; this fragment receives its media results and device events.
    	player = new PlayWindow(getActivity(), 1, (ViewGroup)rootView.findViewById(R.id.video_view));
        player.initWindow(0, 0);
        player.setChannel(DataCenter.getInstance().getChannelIndex());
        player.setAutoPlay(true);
        player.setFishEyeMode(true);
        player.setTouchEnabled(false);
        player.setDataCallback(this);
        player.setStatusListener(this);
        // On every rendered frame, a software fisheye frame with lens type 9 in a video whose
        // ratio is below 1 under show mode 24 switches the scale mode to 3; onMediaResult applies
        // the same test when sizing.
        player.setFrameRenderer((info, frame) -> {
            if (frame instanceof SDK_FishEyeFrameSW
                    && ((SDK_FishEyeFrameSW) frame).st_1_lensType == 9) {
                if (player.getVideoRatio() < 1.0f && player.getShowMode() == 24) {
                    player.setVideoScaleMode(3);
                }
            }
        });
        
        shapeView = rootView.findViewById(R.id.shape_view);
        shapeView.setOnRevokeStateListener(this);
        
        drawHelper = new DrawGeometryHelper(shapeView);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (player != null)
			player.resume();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (player != null)
			player.stop();
	}
    
	public void revertShape() {
		if (shapeView != null)
			shapeView.n();
	}

	public void clearShape() {
		if (shapeView != null)
			shapeView.o();
	}
    
    public void setDirection(int direction) {
    	shapeView.setDirection(direction);
    }
    
    /**
     * revokeNu is how many leading points to restore; zero or less leaves the overlay as it is,
     * and a count beyond the list size makes subList throw.
     */
    public void restorePoints(List<Points> points, int revokeNu) {
    	if (revokeNu > 0) {
    		List<Points> list = points.subList(0,revokeNu);
            drawHelper.setPoints(list,shapeView.getWidth(),shapeView.getHeight());
    	}
    }
    
    public void setGeometryType(int type) {
    	if (shapeView != null) {
    		shapeView.setGeometryType(type);
        }
    }
    
    @Override
	public void onRevokeStateChanged(boolean eanble) {
		((AlertSetActivity)getActivity()).setRevokeEnabled(eanble);
	}
    
    @TargetApi(16)
	@Override
	public void onMediaResult(MsgContent msg) {
    	if (shapeView != null) {
    		ViewGroup.LayoutParams params = shapeView.getLayoutParams();
			int videoWidth = CommonUtils.getScreenWidth(getActivity());
			int videoHeight = shapeView.getHeight();
			float rate = player.getVideoRatio();
			// Missing layout params or a ratio of 0 or less skips all resizing.
			if (params != null && rate > 0) {
				// The video is fitted inside the screen width and the overlay's height: width
				// 1080, height 800 and ratio 16/9 give 1.35, which is not above 1.78, so the
				// height becomes 1080 / 1.78 = 607 and the width stays 1080.
				if (1.0f * videoWidth / (videoHeight*1.0f) > rate) {
					videoWidth = (int)(rate * videoHeight);
				} else {
					videoHeight = (int)(videoWidth / rate);
				}
				boolean isFishEye = false;
				SDK_FishEyeFrame frame = FishEyeFrameCache.getInstance().
                        getFrame(player.getDevId() + player.getChannelIndex());
				if (frame instanceof SDK_FishEyeFrameSW
						&& ((SDK_FishEyeFrameSW) frame).st_1_lensType == 9) {
					isFishEye = true;
				}
                // 鱼眼画面改为16:9
				if (isFishEye && rate < 1.0f && player.getShowMode() == 24) {
					// With integer math, a 1080 px width gives 1080 * 9 / 16 = 607 px height.
					videoWidth = CommonUtils.getScreenWidth(getActivity());
					videoHeight = videoWidth * 9 / 16;
					player.setVideoScaleMode(3);
				}
				// The overlay and the player window get the same size so the drawn shape lines up
				// with the video.
				params.width = videoWidth;
				params.height = videoHeight;
				
				player.setWindowSize(videoWidth, videoHeight);
				shapeView.requestLayout();
				
				// The listener removes itself after its first call, so the activity hears once per
				// media result, after the new size is laid out.
				ViewTreeObserver vto = shapeView.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						((AlertSetActivity)getActivity()).onPreviewLayoutChanged();
	        			vto.removeOnGlobalLayoutListener(this);
					}
				});
			}
		}
    }

	@Override
	public void onDeviceEvent(String msgObj, int code, int msg, int type) {
		// Only type 14 is handled, and msgObj is used as the device id.
		if (type == 14) {
			if (msgObj == null) {
				return;
			}
			// Only the first slot of each four-slot array is filled; the rest go to
			// NotPreviewActivity as null and 0.
			String[] msgObjs = new String[4];
			int[] types = new int[4];
			msgObjs[0] = msgObj;
			types[0] = DataCenter.getInstance().getDeviceType();
			String content = String.format(FunSDK.TS("TR_Android_Not_Preview_Tips"), CommonUtils.getDeviceName(msgObj));
			DialogHelper.showConfirmDialogCancelable(getContext()
					, content
					, v -> {
						// Without modify-config permission for this device, the confirm click does
						// nothing.
						if (DataCenter.getInstance().hasModifyConfigPermission(msgObj)) {
							Intent intent = new Intent(getActivity(), NotPreviewActivity.class);
							intent.putExtra("devIds", msgObjs);
							intent.putExtra("devTypes", types);
							intent.putExtra("devId", msgObj);
							DataCenter.getInstance().setCurrentDevId(msgObj);
							startActivity(intent);
						}
					}, false);
		}
	}
}
