package com.sydevia.activity.monitor.view;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lib.FunSDK;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.XMUserInfoBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.devset.panoramic.view.PanoramicPTZActivity;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;

import app.cloud.session.api.helper.CloudSessionHelper;
import app.base.PermissionCheckActivity;
import app.common.utils.CommonUtils;
import app.common.utils.SharedPrefsHelper;
import app.common.utils.WhiteListManager;
import app.adapter.ImageSpinnerAdapter;
import app.main.channel.OnChannelChangeListener;
import app.main.channel.OnChannelSelectListener;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceEventBus;
import app.alarm.push.DeviceSleepManager;
import app.main.device.user.UserInfoLoader;
import app.main.feature.fisheye.control.FishEyeController;
import app.main.feature.fisheye.listener.OnPanoramaListener;
import app.main.feature.fisheye.listener.OnPreviewListener;
import app.main.listener.ChannelCallback;
import app.main.listener.ControlCallback;
import app.main.listener.DataCallback;
import app.main.listener.FileActionListener;
import app.main.listener.FishEyeFrameListener;
import app.main.listener.OnDeviceEventListener;
import app.main.listener.OnViewModeListener;
import app.main.panel.control.PanelListener;
import app.playback.AbstractVideoPlayer;
import app.main.play.window.PlayWindow;
import app.misc.ShareHelper;
import app.media.fisheye.view.control.FishEyePanel;
import java.util.Map;

/**
 * Live preview screen for one or more devices, switching between a single window (displayMode 1)
 * and a four-window grid (displayMode 4), with fish-eye, panorama, PTZ and intercom controls.
 */
public class MonitorActivity extends PermissionCheckActivity implements ButtonCheck.OnCheckListener, MultiWinLayout.OnWindowListener, OnDeviceEventListener, AdapterView.OnItemSelectedListener, DataCallback, OnViewModeListener, ChannelCallback, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener, FileActionListener, ControlCallback, OnPreviewListener, View.OnLongClickListener, PanelListener.OnPanelActionListener, OnPanoramaListener {
	public static final String TAG2;
	public LinearLayout controlPanel;
	public MultiWinLayout multiWinLayout;
	public PlayWindow [] windows;
	public FishEyeController fishEyeController;
	public int displayMode =1;
	public FrameLayout windowContainer;
	public FishEyePanel fishEyePanel; // 鱼眼控制面板
	public boolean isFullScreen = false;
	public RelativeLayout bottomBar;
	public SwitchFishEyeView fishEyeView;
	public RelativeLayout.LayoutParams previewLayoutParams;
	public ButtonCheck closePipButton;
	public ExtraSpinner<Integer> channelSpinner;
	public ImageSpinnerAdapter imageSpinnerAdapter;
	public ChannelManager ptzController;
	public MonitorBottomFragment bottomFragment;
	public ImageView fishEyeIcon;
	public ImageView panoramaIcon;
	public ImageView fishEyeIcon2;
	public PanoramaView panoramaView;
	public XTitleBar titleBar2;
	public DeviceSleepManager deviceManager;
	public boolean hasPendingSwitch;
	public Button lowLuxButton;
	public CameraParamExBean cameraParam;
	public String[] deviceIds;
	public int lensWidth = 0;
	public TextView networkSpeedText;
	public int[] devTypes;
	public float aspectRatio = 4.0F / 3;
	public ButtonCheck btnAnchorLeft;
	public ButtonCheck btnAnchorRight;
	public ButtonCheck btnPtzRight;
	public ButtonCheck btnPtzDown;
	public boolean hasNotice = false;
	public CloudSessionHelper[] playerArray;
	public int lastHeight = 0;
	public String currentDevId;
	public TextView nameText;
	public Map<String , Integer> channelIndexMap;
	public int currentWindowIndex = 0;
	public XMScaleSeekBar scaleSeekBar;
	public int currentLayoutMode = 0;
	public TipView tipView;
	public CheckBox audioCheckBox;
	public PlayWindow focusedWindow;

	@Override
	public void onResultCode(int resultCode) {
		beforeViewClick();

		switch (resultCode) {
			case R.id.fl_show_notice_img:
				// lensWidth 1 shares a file, 2 shares a video, and any other value does nothing.
				if (lensWidth == 1) {
					ShareHelper.getInstance(MonitorActivity.this).shareFile(this.currentDevId);
				}

				if (lensWidth == 2) {
					ShareHelper.getInstance(MonitorActivity.this).shareVideo(this.currentDevId);
				}
				break;
			case R.id.low_lux:
				// Toggles LowLuxMode between 0 and 1 and updates the icon before the whole bean is
				// sent as "Camera.ParamEx" for the current channel.
				if (this.cameraParam.LowLuxMode == 1) {
					this.cameraParam.LowLuxMode = 0;
					this.lowLuxButton.setBackgroundResource(R.drawable.starlight_nor);
				} else {
					this.cameraParam.LowLuxMode = 1;
					this.lowLuxButton.setBackgroundResource(R.drawable.starlight_sel);
				}

				FunSDK.DevSetConfigByJson(getFunSdkUserId(), this.getDevId(), "Camera.ParamEx", HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0), "0x01", this.cameraParam), DataCenter.getInstance().getChannelIndex(), 8000, 1010);
				break;
			case R.id.monitor_montage:
			case R.id.monitor_montage_scr:
				this.toggleRecording();
				break;
			case R.id.show_panorama:
				// Once the panorama has been shown, the button only toggles its visibility.
				if (this.panoramaView.isPanoramaShown()) {
					this.panoramaView.setVisibility(this.panoramaView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				} else {
					// Does not open the panoramic PTZ screen again while more than one run is
					// counted for this icon.
					if (WhiteListManager.getInstance().getRunningCount(this, this.panoramaIcon.hashCode()) > 1) {
						return;
					}

					startActivity(new Intent(this, PanoramicPTZActivity.class));
				}
				break;
			case R.id.tip_view:
			case R.id.tip_view_src:
				DeviceEventBus.getInstance().post(windows[multiWinLayout.getSelectedId()].getDeviceId());
				break;
			default:
				break;
		}
	}
	
	public final PlayWindow getChannelWindow(int index) {
		// Returns null when windows is unset or index is at or past its length.
		return windows != null && windows.length > index ? windows[index] : null;
	}
	
	public final void enterExtraMode() {
		// Does nothing for devices without lenses or with lens type 9.
		if (this.fishEyeController.getLensCount() <= 0 || isLensType9()) {
			return;
		}
		
		this.fishEyeController.configureLens(this.deviceIds[this.multiWinLayout.getSelectedId()], 0, this.scaleSeekBar.getProgress(), -1, 2);
		this.fishEyeIcon.setVisibility(View.VISIBLE);
		this.fishEyeIcon.setImageResource(R.drawable.icon_normal_mode);
		this.controlPanel.setVisibility(View.GONE);
		this.setViewVisibility2(R.id.fl_extra_layout, View.VISIBLE);
		this.updateVideoLayoutSize();
		this.btnAnchorLeft.setVisibility(View.GONE);
		this.btnAnchorRight.setVisibility(View.GONE);
		// A lens index of -1 means none is selected, so the spinner falls back to 0.
		if (this.fishEyeController.getLensIndex() != -1) {
			this.channelSpinner.setValue(this.fishEyeController.getLensIndex());
		} else {
			this.channelSpinner.setValue(0);
		}
		
		this.fishEyePanel.reset();
		this.fishEyePanel.setPanelVisible(true);
		this.fishEyePanel.setTouchEnabled(true);
		this.closePipButton.setBtnValue(1);
		// Layout modes: 0 normal, 1 extra fish-eye layout, 2 two windows.
		currentLayoutMode = 1;
	}
	
	@Override
	public void updateButtonStates() {
		// Hiding the intercom also ends any dual talk.
		if (this.bottomFragment.isIntercomVisible()) {
			this.btnPtzRight.setBtnValue(1);
		} else {
			this.btnPtzRight.setBtnValue(0);
			this.stopDualTalk();
		}

		if (this.bottomFragment.isPtzVisible()) {
			this.btnPtzDown.setBtnValue(1);
		} else {
			this.btnPtzDown.setBtnValue(0);
		}
		// This only ever checks the box and never clears it.
		if (this.bottomFragment.isLightAlarmShowing()) {
			this.audioCheckBox.setChecked(true);
		}
	}
	
	public final void loadUserInfo() {
		UserInfoLoader loader = UserInfoLoader.getInstance(MonitorActivity.this);
		loader.setCallback(new UserInfoLoader.UserInfoCallback() {

			@Override
			public void onUserInfo(XMUserInfoBean userInfo) {
				// A null result is ignored.
				if (userInfo != null) {
					MonitorActivity.setLastDeviceId(MonitorActivity.this, userInfo.getUserId());
				}
			}
		});
		loader.load();
	}
	
	public final void showSecondaryButton() {
		this.btnPtzDown.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void openNotPreview(String devId) {
		// The full device lists travel with the chosen id, and this screen finishes so it does not
		// stay on the back stack.
		Intent intent = new Intent(this, NotPreviewActivity.class);
		intent.putExtra("devIds", this.deviceIds);
		intent.putExtra("devTypes", this.devTypes);
		intent.putExtra("devId", devId);
		DataCenter.getInstance().setCurrentDevId(devId);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean isSingleWindow() {
		return this.displayMode == 1;
	}
	
	public final int getVideoScaleMode(String deviceId) {
		// Returns 0 when "video_scale" plus the device id is true. It defaults to 1 when the
		// preference is unset.
		return SharedPrefsHelper.getPrefs(MonitorActivity.this).getBoolean("video_scale" + deviceId, false) ? 0 : 1;
	}
	
	public final void enterTwoWindowMode() {
		if (this.fishEyeController.getLensCount() > 0) {
			this.fishEyeController.configureLens(this.deviceIds[multiWinLayout.getSelectedId()], 0, this.scaleSeekBar.getProgress(), -1, 2);
			this.fishEyeController.applyLensMode(this.deviceIds[multiWinLayout.getSelectedId()], 0, 1, -1);
			this.deviceManager.setSleepEnabled(this, false);
			this.fishEyeIcon.setVisibility(View.VISIBLE);
			this.fishEyeIcon.setImageResource(R.drawable.icon_normal_mode);
			this.controlPanel.setVisibility(View.GONE);
			this.multiWinLayout.setSupportPTZ(false);
			this.multiWinLayout.setSupportDoubleClick(false);
			this.bottomBar.setVisibility(View.VISIBLE);
			this.initPipWindow();
			AbstractVideoPlayer selectedPlayer = this.windows[this.multiWinLayout.getSelectedId()];
			// The selected player is muted and the Wi-Fi icon set only when currentWindowIndex is
			// not 0.
			if (selectedPlayer != null && this.currentWindowIndex != 0) {
				this.focusedWindow.setWiFiSignalIcon(this.currentWindowIndex);
				selectedPlayer.setAudioOn(false);
			}
			
			this.focusedWindow.refreshView();
			this.windows[multiWinLayout.getSelectedId()].setViewTransform(1.7777778F, 1, CommonUtils.getDisplayWidth(this), CommonUtils.getDisplayHeight(this));
			// Height for two 16:9 panes. The cast truncates before doubling, so a lastHeight of
			// 1080 gives 1080 / 1.7777778 = 607.5, then 607, then 1214.
			this.previewLayoutParams.height = (int) ((float) this.lastHeight / 1.7777778F) * 2;
			this.setViewVisibility2(R.id.ll_split_fun, View.GONE);
			this.networkSpeedText.setVisibility(View.GONE);
			this.btnAnchorLeft.setVisibility(View.GONE);
			this.btnAnchorRight.setVisibility(View.GONE);
		}
		
		// This part runs even when the device has no fish-eye lenses, and the layout mode is set
		// to 2 either way.
		if (this.bottomFragment != null) {
			this.bottomFragment.rebuildFunctionList();
			// Space left under the title bar after two panes of screenWidth / aspectRatio each.
			// With the default 4:3 ratio and a 1080 px width, each pane is 810 px and both take
			// 1620 px. Below 140 dp the secondary PTZ button is hidden.
			int bottomHeightDp = CommonUtils.px2dp(this, (int) (CommonUtils.getScreenHeight(this) - this.getResources().getDimension(R.dimen.title_height) - this.screenWidth / this.aspectRatio * 2));
			Log.d(TAG2, "showTwoWnd: bottomheight" + bottomHeightDp + "dp");
			if (bottomHeightDp < 140) {
				this.hideSecondaryButton();
			}
		}

		currentLayoutMode = 2;
	}
	
	public final void exitExtraLayout() {
		if (this.fishEyeController.getLensCount() > 0 && !this.isLensType9()) {
			this.fishEyeController.configureLens(this.deviceIds[this.multiWinLayout.getSelectedId()], 0, this.scaleSeekBar.getProgress(), -1, 1);
			this.fishEyePanel.release();
			this.setViewVisibility2(R.id.fl_extra_layout, View.GONE);
			this.setViewVisibility2(R.id.view_cover, View.GONE);
			this.channelSpinner.setVisibility(View.GONE);
			this.btnAnchorLeft.setVisibility(View.VISIBLE);
			this.btnAnchorRight.setVisibility(View.VISIBLE);
			this.fishEyeIcon.setVisibility(View.VISIBLE);
			this.fishEyeIcon.setImageResource(R.drawable.ic_show_pip);
			this.controlPanel.setVisibility(View.GONE);
			this.closePipButton.setBtnValue(0);
		}
	}
	
	public final void switchWindowMode() {
		// A single device cannot be shown in the grid, so only a toast is shown.
		if (this.deviceIds.length == 1) {
			Toast toast = Toast.makeText(this.getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT);
			toast.show();
		} else {
			// The fish-eye view and all players are torn down before the mode changes, and
			// addSwitchFishEyeView below adds the view back.
			this.windowContainer.removeView(this.fishEyeView);
			this.stopChannelPlayers();
			this.resetWindows();
			if (this.displayMode == 1) {
				// The tip is shown once, on the first switch to the grid, and the flag is then
				// cleared.
				if (SharedPrefsHelper.getPrefs(MonitorActivity.this).getBoolean("trans_tip", true)) {
					Toast tipToast = Toast.makeText(MonitorActivity.this, FunSDK.TS("trans_tip"), Toast.LENGTH_LONG);
					tipToast.setMargin(0.0F, 0.15F);
					tipToast.show();
					SharedPrefsHelper.getPrefs(MonitorActivity.this).putBoolean("trans_tip", false);
				}

				this.displayMode = 4;
				this.ptzController.refresh();
				this.bottomFragment.showNextPage();
				if (this.hasNotice) {
					this.networkSpeedText.setVisibility(View.GONE);
				}

				if (this.panoramaIcon.getVisibility() == View.VISIBLE) {
					this.panoramaIcon.setVisibility(View.GONE);
				}

				if (this.panoramaView.getVisibility() == View.VISIBLE) {
					this.panoramaView.setVisibility(View.GONE);
				}

				// Leaving the extra fish-eye layout is required in grid mode, and layout mode 0
				// records that.
				if (this.findViewById(R.id.fl_extra_layout).getVisibility() == View.VISIBLE) {
					this.exitExtraLayout();
					currentLayoutMode = 0;
				}
			} else {
				if (this.hasNotice) {
					this.networkSpeedText.setVisibility(View.VISIBLE);
				}

				this.displayMode = 1;
				this.ptzController.refresh();
				// The panorama icon and view appear only when the device is stored as supporting
				// panoramic PTZ and the user may modify its config.
				if (SharedPrefsHelper.getPrefs(MonitorActivity.this).getBoolean("is_support_panoramicPTZ" + this.getDevId(), false) && DataCenter.getInstance().hasModifyConfigPermission(getDevId())) {
					this.panoramaIcon.setVisibility(View.VISIBLE);
				} else {
					this.panoramaIcon.setVisibility(View.GONE);
				}

				if (SharedPrefsHelper.getPrefs(MonitorActivity.this).getBoolean("is_support_panoramicPTZ" + this.getDevId(), false) && DataCenter.getInstance().hasModifyConfigPermission(getDevId())) {
					this.panoramaView.setVisibility(View.VISIBLE);
				} else {
					this.panoramaView.setVisibility(View.GONE);
				}
			}

			// The view count is set from the new displayMode before the windows are rebuilt and
			// flagged below.
			this.multiWinLayout.setViewCount(this.displayMode);
			this.setupWindows();
			PlayWindow[] allWindows = this.windows;
			int count = allWindows.length;

			for (int i = 0; i < count; ++i) {
				AbstractVideoPlayer player = allWindows[i];
				if (this.displayMode == 4) {
					player.setSingleWindow(false);
				} else {
					player.setSingleWindow(true);
				}
			}

			this.addSwitchFishEyeView();
			this.refreshWindowsExcept(-1);
			// In full screen the full-screen layout is applied again instead of the normal display
			// mode.
			if (!this.isFullScreen) {
				this.refreshDisplayMode(this.multiWinLayout.getSelectedId());
			}

			if (this.isFullScreen) {
				this.enterFullScreen();
			}

			this.bottomFragment.changeDevice(this.deviceIds[this.multiWinLayout.getSelectedId()]);
			this.refreshViewLayout();
			this.updateTitleBar(this.multiWinLayout.getSelectedId());
			this.selectDevice(this.multiWinLayout.getSelectedId());
		}
	}
	
	@Override
	public void onPlayResult(String devId, boolean success) {
		if (success) {
			try {
				// A devId missing from the map throws on unboxing, and the catch below absorbs it.
				int channelIdx = this.channelIndexMap.get(devId);
				if (channelIdx < windows.length) {
					System.out.println("playHandle:" + windows[channelIdx].getPlayHandleId());
				}

				// A switch queued before playback started runs once, on the first successful play
				// result, and is then cleared.
				if (this.hasPendingSwitch) {
					this.getSessionHelper().reset();
					this.toggleHdMode();
					this.hasPendingSwitch = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void hideSecondaryButton() {
		this.btnPtzDown.setVisibility(View.GONE);
		this.bottomFragment.showPtzPanel(false);
	}
	
	public final void stopChannelPlayers() {
		if (this.playerArray == null) {
			return;
		}
		
		// Every other player is stopped, but the selected one is kept alive. All slots are nulled
		// either way, so a second call does nothing.
		for(int i = 0; i < this.playerArray.length; ++i) {
			CloudSessionHelper helper = this.playerArray[i];
			if (helper != null) {
				if (i != multiWinLayout.getSelectedId()) {
					helper.stop();
				} else {
					helper.keepAlive();
				}
				this.playerArray[i] = null;
			}
		}
	}
	
	static {
		TAG2 = MonitorActivity.class.getSimpleName();
	}
}
