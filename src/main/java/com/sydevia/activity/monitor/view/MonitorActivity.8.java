package com.sydevia.activity.monitor.view;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.widget.ArcProgressBar;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.TipView;
import app.misc.FeatureFlags;
import app.playback.AbstractVideoPlayer;
import app.main.playback.window.PlayWindow;
import app.main.monitor.preview.contract.OnPanoramaListener;
import app.main.monitor.preview.contract.OnPreviewListener;
import app.main.monitor.preview.presenter.LensRequester;
import app.main.monitor.preview.presenter.MonitorPresenter;
import app.main.listener.ChannelCallback;
import app.main.listener.DataCallback;
import app.main.listener.FileActionListener;
import app.main.listener.ControlCallback;
import app.main.listener.FishEyeFrameListener;
import app.main.listener.OnDeviceEventListener;
import app.main.listener.OnViewModeListener;
import app.main.channel.OnChannelChangeListener;
import app.main.channel.OnChannelSelectListener;
import app.main.panel.view.PanelListener;
import app.alarm.push.ChannelManager;
import app.main.helper.ScreenOrientationHelper;
import app.base.PermissionCheckActivity;
import app.base.util.SharedPrefsHelper;
import app.ui.widget.list.extra.spinner.item.listener.OnExtraSpinnerItemListener;
import java.util.HashMap;
import java.util.Map;

public class MonitorActivity extends PermissionCheckActivity implements
		ButtonCheck.OnButtonCheckListener,
		MultiWinLayout.OnWindowSelectListener, OnDeviceEventListener,
		AdapterView.OnItemSelectedListener, DataCallback, OnViewModeListener,
		ChannelCallback, CompoundButton.OnCheckedChangeListener, OnChannelChangeListener,
		OnChannelSelectListener, FishEyeFrameListener, FileActionListener,
		ControlCallback, OnPreviewListener, View.OnLongClickListener, PanelListener.OnPanelActionListener, OnPanoramaListener {

	public XTitleBar titleBar;//竖屏标题栏

	public XTitleBar titleBar2;//横屏标题栏

	public ButtonCheck recordButton;

	public ButtonCheck btnSnapshot;

	public ButtonCheck btnVoiceScr;

	public ButtonCheck albumButton;


	public float aspectRatio = 1.3333334F;

	public RelativeLayout.LayoutParams previewLayoutParams;

	public TextView displayModeText;

	public TextView cloudStatusText;

	public FrameLayout windowContainer;

	public ImageView expandIcon;

	public ImageView fishEyeIcon;

	public int currentLayoutMode = 0;

	public MultiWinLayout multiWinLayout;

	public MultiWinLayout mainWndLayout2;

	public int displayMode = 1;

	public LinearLayout controlPanel;

	public ExtraSpinner<Integer> channelSpinner;

	public XMScaleSeekBar scaleSeekBar;

	public XMScaleVerticalSeekBar verticalSeekBar;

	public ImageView closeExtraView;

	public View pipView;
	public String[] deviceIds;
	public ChannelManager ptzController;

	public boolean extraViewVisible;

	public Map<String, Boolean> deviceEnabledMap;

	public LensRequester fishEyeController;

	public MonitorPresenter presenter;

	public PlayWindow[] windows;

	public LinearLayout controlLayout;

	public LinearLayout bottomControlLayout;

	public ButtonCheck closePipButton;

	public ButtonCheck btnSplitTwo;

	public ButtonCheck btnDisplayMode;

	public ButtonCheck audioButton;

	public ButtonCheck ptzButton;

	public ButtonCheck btnAnchorLeft;

	public ButtonCheck btnAnchorRight;

	public ButtonCheck btnPtzLeft;

	public ButtonCheck btnPtzRight;

	public ButtonCheck btnPtzUp;

	public ButtonCheck btnPtzDown;

	public ButtonCheck btnLayoutWrap;

	public ButtonCheck btnRecord;

	public ButtonCheck btnFishEye;

	public Spinner splitSpinner;

	public LinearLayout noticeLayout;

	public FrameLayout controlFrame;

	public TextView nameText;

	public CheckBox autoCheck;

	public RelativeLayout bottomLayout;

	public ImageView ivIcon;

	public ImageView ivSwitchIcon;

	public ImageView bottomImage;

	public ImageView lockIcon;

	public ImageView secondaryImageView;

	public RelativeLayout bottomBar;

	public ButtonCheck btnFluency;

	public ButtonCheck btnAudio;

	public ButtonCheck alarmButton;

	public ButtonCheck closeExtraButton;

	public boolean extraViewClosed;

	public boolean isLandscape;

	public boolean hasNotice = false;

	public TextView networkSpeedText;

	public CheckBox audioCheckBox;

	public Button lowLuxButton;

	public ButtonCheck btnMute;

	public TipView tipView;

	public TipView secondTipView;

	public ArrowView arrowView;

	public NumberPickDialog numberPickDialog;

	public ImageView panoramaIcon;

	public PanoramaView panoramaView;

	public ArcProgressBar arcProgressBar;

	public RingProgressView montageProgress;

	public RingProgressView batteryRing;

	public LinearLayout ballTelescopicLayout;

	public BatteryView batteryView;

	public ImageView chargingIcon;

	/**
	 * Watches the system auto-rotate setting and updates the screen orientation when it changes.
	 */
	public class RotationObserver extends ContentObserver {
		/**
		 * The resolver is taken from the enclosing activity when the observer is created.
		 */
		public ContentResolver contentResolver = MonitorActivity.this.getContentResolver();

		public RotationObserver(Handler handler) {
			super(handler);
		}

		public void register() {
			// Only the auto-rotate setting itself is watched; notifyForDescendants is false. Each
			// register must be matched by unregister, or the observer outlives the activity.
			contentResolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), false, this);
		}

		public void unregister() {
			contentResolver.unregisterContentObserver(this);
		}

		@Override
		public void onChange(boolean selfChange) {
			// The work is posted to the main handler because callbacks may arrive off the UI
			// thread, while the orientation and UI changes need the main thread.
			MonitorActivity.this.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// A setting of 1 hands orientation back to the sensor. Any other value fixes
					// the orientation, clears the sensor flag and refreshes the UI to match.
					if (ScreenOrientationHelper.getAutoRotateSetting() == 1) {
						getOrientationHelper(MonitorActivity.this).enableSensorOrientation(MonitorActivity.this);
					} else {
						getOrientationHelper(MonitorActivity.this).applyFixedOrientation(MonitorActivity.this, true);
						setSensorRotating(MonitorActivity.this, false);
						refreshOrientationUi(MonitorActivity.this);
					}
				}
			});
		}
	}

	public final void initPipAndExtraListeners() {
		scaleSeekBar = (XMScaleSeekBar) findViewById(R.id.sb_video_scale);
		verticalSeekBar = (XMScaleVerticalSeekBar) findViewById(R.id.sb_video_scale_vertical);
		scaleSeekBar
				.setOnScaleSeekBarListener(new XMScaleSeekBar.OnScaleSeekBarListener() {

					@Override
					public void onScaleChanged(int count, boolean fromUser) {
						if (fromUser) {
							// Only user drags are saved, so programmatic progress changes do not
							// overwrite the stored value. The value is saved per device as count /
							// smallSubCount. Example: count 25 with 10 sub-steps stores 2.5.
							SharedPrefsHelper.of(MonitorActivity.this)
									.putFloat(
											"last_change_scale_times"
													+ getWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this)
															.getSelectedId()]
															.getDeviceId(),
															count * (1 / (float) getScaleSeekBar(MonitorActivity.this)
																	.getSmallSubCount()));
							getTalkController(MonitorActivity.this).applyZoomLevel(
									getWindows(MonitorActivity.this)[getMultiWinLayout(
											MonitorActivity.this).getSelectedId()],
											count, -1, isCallReady(MonitorActivity.this) ? 2 : 1);
						}
					}
				});
		verticalSeekBar
				.setOnScaleSeekBarListener(new XMScaleSeekBar.OnScaleSeekBarListener() {

					@Override
					public void onScaleChanged(int count, boolean fromUser) {
						if (fromUser) {
							// Same rule as the horizontal bar, so either bar leaves the same saved
							// value and zoom request for the same count.
							SharedPrefsHelper.of(MonitorActivity.this)
									.putFloat(
											"last_change_scale_times"
													+ getWindows(MonitorActivity.this)[getMultiWinLayout(MonitorActivity.this)
															.getSelectedId()]
															.getDeviceId(),
															count
															* (1 / (float) getVerticalSeekBar(
																	MonitorActivity.this)
																	.getSmallSubCount()));
							getTalkController(MonitorActivity.this).applyZoomLevel(
									getWindows(MonitorActivity.this)[getMultiWinLayout(
											MonitorActivity.this).getSelectedId()],
											count, -1, isCallReady(MonitorActivity.this) ? 2 : 1);
						}
					}
				});
		fishEyeIcon = (ImageView) findViewById(R.id.iv_show_pip);
		fishEyeIcon.setOnClickListener(view -> {
			onPipOperation();
			// The flag key is the device id followed by the window index, so each window of a
			// device keeps its own single-PIP state. The branch order matters: an active single
			// PIP wins first, a visible guide swallows the click, then an open bottom window or
			// extra layout is closed, and only otherwise is a new mode entered.
			if (SharedPrefsHelper.of(this).getBoolean(
					"is_single_pip"
							+ windows[multiWinLayout.getSelectedId()]
									.getDeviceId()
							+ windows[multiWinLayout.getSelectedId()]
									.getWindowIndex(), false)) {
				setViewVisibility2(R.id.iv_close_pip, View.VISIBLE);
				fishEyeIcon.setVisibility(View.GONE);
				windows[multiWinLayout.getSelectedId()].setDrawMode2(3);
				arcProgressBar.setVisibility(View.GONE);
			} else if (findViewById(R.id.rl_pip_guide).getVisibility() == View.VISIBLE) {
				// the PIP guide is showing, nothing to do
			} else if (bottomBar.getVisibility() == View.VISIBLE) {
				restoreTwoWindow();
			} else if (getViewVisibility(R.id.fl_extra_layout) == View.VISIBLE) {
				exitExtraLayout();
				currentLayoutMode = 0;
				// The PIP selection area is hidden and the closed flag set only when the extra
				// view was showing.
				if (extraViewVisible) {
					pipView.setVisibility(View.GONE);
					closeExtraView.setVisibility(View.GONE);
					extraViewClosed = true;
					extraViewVisible = false;
				}
			} else {
				// Devices reporting this ability get the mode selection panel instead of going
				// straight into the extra layout.
				if (FunSDK.GetDevAbility(windows[multiWinLayout
						.getSelectedId()].getDeviceId(),
						"OtherFunction/SupportMultiLensLinkageSplitScreen") > 0) {
					fishEyeIcon.setVisibility(View.GONE);
					controlPanel.setVisibility(View.VISIBLE);
				} else {
					pipView.setVisibility(View.GONE);
					closeExtraView.setVisibility(View.GONE);
					setViewVisibility2(R.id.view_cover, View.GONE);
					// The current lens is re-requested for the selected device before the layout
					// switches to the extra mode.
					fishEyeController.requestLens(
							deviceIds[multiWinLayout.getSelectedId()],
							fishEyeController.currentLens(), 1, -1);

					enterExtraMode();
				}
			}
		});
		findViewById(R.id.iv_close_pip).setOnClickListener(v -> {
			onPipOperation();
			fishEyeIcon.setVisibility(View.VISIBLE);
			setViewVisibility2(R.id.iv_close_pip, View.GONE);
			float xoffset = windows[multiWinLayout.getSelectedId()]
					.getRelativeXOffset2();
			if (!Float.isNaN(xoffset)) {
				// The offset is scaled by 100 and shifted by 100. Example: 0.25 gives 125, and 0
				// gives 100.
				int progress = (int) (xoffset * 100 + 100);
				// The progress is set only when it differs from the current value, which avoids
				// redundant updates.
				if (progress != arcProgressBar.getProgress()) {
					arcProgressBar.setProgress(progress);
				}
				arcProgressBar.setVisibility(View.VISIBLE);
			} else {
				// With no usable offset, the bar falls back to 100, the value an offset of 0 maps
				// to, and its visibility is left unchanged.
				arcProgressBar.setProgress(100);
			}
			windows[multiWinLayout.getSelectedId()].setDrawMode2(0);

		});
		channelSpinner = (ExtraSpinner) findViewById(R.id.sp_select_extra_sensor);
		channelSpinner.setOnExtraSpinnerItemListener(
				new OnExtraSpinnerItemListener<Integer>() {

					@Override
					public void onItemSelected(int position,
								  String name, Integer integer) {
						// The -1 entry does not name a lens. It resets status and talk state
						// instead of requesting one.
						if (integer == -1) {
							refreshStatus(MonitorActivity.this);
							setTalkState(MonitorActivity.this, 0);
						} else {
							getTalkController(MonitorActivity.this)
									.requestLens(
											getSpinnerItems(MonitorActivity.this)[getMultiWinLayout(
													MonitorActivity.this)
													.getSelectedId()],
													integer, 1, -1);
							getPickerSpinner(MonitorActivity.this).setVisibility(
									View.GONE);
						}
					}
				});
		pipView = findViewById(R.id.view_select_area);
		closeExtraView = (ImageView) findViewById(R.id.iv_close_extra_view);
		// Same reset as closing the extra layout from the PIP icon.
		closeExtraView.setOnClickListener(v -> {
			exitExtraLayout();
			currentLayoutMode = 0;
			pipView.setVisibility(View.GONE);
			closeExtraView.setVisibility(View.GONE);
			extraViewClosed = true;
			extraViewVisible = false;
		});
		arcProgressBar = (ArcProgressBar) findViewById(R.id.arc_progress_bar);
		View coverView = findViewById(R.id.view_cover);
		coverView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A locate request is sent only on release, and only when the selected window's
				// device grants PTZ permission.
				if (event.getAction() == MotionEvent.ACTION_UP && DataCenter
						.getInstance().hasPtzPermission(
								getWindows(MonitorActivity.this)[getMultiWinLayout(
										MonitorActivity.this).getSelectedId()]
										.getDeviceId())) {
					// map the touch point to the device's -4096..4096 coordinate range
					int xOffset = (int) ((event.getX() * 8192) / coverView.getWidth() - 4096);
					// The sign is flipped so the top edge maps to +4096 and the bottom edge to
					// -4096, the opposite of screen Y. Example: y = 0 gives +4096.
					int yOffset = -(int) ((event.getY() * 8192) / coverView.getHeight() - 4096);
					Log.e("kjt",
							("View width:" + coverView.getWidth() + " height:"
									+ coverView.getHeight() + " x:"
									+ event.getX() + " y:" + event.getY()
									+ " xOffset:" + xOffset + " yOffset:"
									+ yOffset));
					// An ACTION_UP can report a point outside the view after a drag, which maps
					// outside the range. Such releases are dropped instead of being sent.
					if (xOffset >= -4096 && xOffset <= 4096 && yOffset >= -4096
							&& yOffset <= 4096) {
						JSONObject request = new JSONObject();
						request.put("Name", "OPPtzLocate");
						JSONObject locate = new JSONObject();
						locate.put("xoffset", xOffset);
						locate.put("yoffset", yOffset);
						locate.put("zoomScale", 0);
						JSONArray locateArray = new JSONArray();
						locateArray.add(locate);
						request.put("OPPtzLocate", locateArray);
						Log.e("kjt", "json:" + request.toString());
						FunSDK.DevCmdGeneral(
								MonitorActivity.this.getFunSdkUserId(),
								getWindows(MonitorActivity.this)[getMultiWinLayout(
										MonitorActivity.this)
										.getSelectedId()].getDeviceId(),
										3032,
										"OPPtzLocate", 0, 8000, request
												.toString().getBytes(), -1, 0);
					}
				}
				// Returning false leaves the event for the view's own handling. The locate request
				// is a side effect only.
				return false;
			}
		});

		controlPanel = (LinearLayout) findViewById(R.id.ll_select_pip_mode);
		findViewById(R.id.iv_two_wnd).setOnClickListener(v -> {
			enterTwoWindowMode();
		});
		findViewById(R.id.iv_pip).setOnClickListener(v -> {
			onPipOperation();
			// This acts as a toggle: it leaves the extra layout when shown, otherwise it enters it
			// the same way as the PIP icon does.
			if (getViewVisibility(R.id.fl_extra_layout) == View.VISIBLE) {
				exitExtraLayout();
				currentLayoutMode = 0;
			} else {
				pipView.setVisibility(View.GONE);
				closeExtraView.setVisibility(View.GONE);
				setViewVisibility2(R.id.view_cover, View.GONE);
				fishEyeController.requestLens(
						deviceIds[multiWinLayout.getSelectedId()],
						fishEyeController.currentLens(), 1, -1);
				enterExtraMode();
			}
		});
		findViewById(R.id.iv_close).setOnClickListener(v -> {
			controlPanel.setVisibility(View.GONE);
			fishEyeIcon.setVisibility(View.VISIBLE);
			// The icon resource is restored because the panel path may have left it changed.
			fishEyeIcon.setImageResource(R.drawable.ic_show_pip);
		});
	}

	/**
	 * Returns false without changes when the selected window has no device id, or when its lens
	 * mode is 1 while s() is false. Otherwise it switches the stream type and returns true on
	 * every remaining path.
	 */
	public final boolean toggleHdMode() {
		if (StringUtils
				.isStringNULL(deviceIds[multiWinLayout.getSelectedId()])) {
			return false;
		} else {
			if (!multiWinLayout.s()
					&& windows[multiWinLayout.getSelectedId()].getLensMode() == 1) {
				Toast.makeText(this, FunSDK.TS("TR_Can_Not_Use_HD"),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// The lens mode read here is the value before the switch. Mode 1 selects stream type
			// 0, and any other mode selects 1.
			if (windows[multiWinLayout.getSelectedId()].getLensMode() == 1) {
				windows[multiWinLayout.getSelectedId()].setSubStream(false);
				windows[multiWinLayout.getSelectedId()].setStreamType(0);
			} else {
				windows[multiWinLayout.getSelectedId()].setSubStream(false);
				windows[multiWinLayout.getSelectedId()].setStreamType(1);
			}
			// An active two-way talk is toggled off when the stream changes.
			if (windows[multiWinLayout.getSelectedId()].isTalking())
				toggleTwoWayTalk();
			// The map is created lazily and then overwritten for every window, not just the
			// selected one. Windows sharing a device id keep the last window's value.
			if (deviceEnabledMap == null) {
				deviceEnabledMap = new HashMap<>();
			}
			for (AbstractVideoPlayer player : windows) {
				deviceEnabledMap.put(player.getDeviceId(),
						player.getLensMode() == 0);
			}
			// The PIP icon and close button are hidden only if one of them is showing, no single
			// PIP is active for this window, and s() is true.
			if ((fishEyeIcon.getVisibility() != View.VISIBLE &&
					closePipButton.getVisibility() != View.VISIBLE) ||
					SharedPrefsHelper.of(this).getBoolean(
							"is_single_pip"
									+ windows[multiWinLayout
									.getSelectedId()].getDeviceId()
									+ windows[multiWinLayout
									.getSelectedId()]
									.getWindowIndex(), false)
					|| !multiWinLayout.s())
				return true;
			fishEyeIcon.setVisibility(View.GONE);
			closePipButton.setVisibility(View.GONE);
			return true;
		}
	}

	/**
	 * deviceIds must already hold at least one entry, because entry 0 is read below.
	 */
	public final void initViews() {
		titleBar = (XTitleBar) findViewById(R.id.monitor_title);
		titleBar2 = (XTitleBar) findViewById(R.id.monitor_title_scr);
		batteryView = (BatteryView) findViewById(R.id.batteryView);
		batteryView.setShowPercent(true);
		chargingIcon = (ImageView) findViewById(R.id.iv_charging);
		ptzController = new ChannelManager();
		displayModeText = (TextView) findViewById(R.id.tv_monitor_title_bar_scale);
		multiWinLayout = (MultiWinLayout) findViewById(R.id.mywndviews);
		// The preview starts with a single window.
		multiWinLayout.setViewCount(1);
		mainWndLayout2 = (MultiWinLayout) findViewById(R.id.mywndviews2);
		bottomBar = (RelativeLayout) findViewById(R.id.rl_mywndviews2);
		btnFluency = (ButtonCheck) findViewById(R.id.monitor_voice);
		btnAnchorLeft = (ButtonCheck) findViewById(R.id.monitor_type);
		splitSpinner = (Spinner) findViewById(R.id.monitor_split);
		montageProgress = (RingProgressView) findViewById(R.id.monitor_montage);
		recordButton = (ButtonCheck) findViewById(R.id.monitor_scr);
		btnVoiceScr = (ButtonCheck) findViewById(R.id.monitor_voice_scr);
		btnAnchorRight = (ButtonCheck) findViewById(R.id.monitor_type_scr);
		btnAnchorRight.setIsChangeImgWhite(true);
		batteryRing = (RingProgressView) findViewById(R.id.monitor_montage_scr);
		if (FeatureFlags.useWordRecordIcon(this)) {
			montageProgress.setImageResource(R.drawable.record_selector_word);
			batteryRing.setImageResource(R.drawable.record_selector_word);
		}
		montageProgress.setShowCountText(false);
		batteryRing.setShowCountText(false);
		batteryRing.setImgResource(new int[] { R.drawable.montage_nor_full,
				R.drawable.montage_sel });
		btnSplitTwo = (ButtonCheck) findViewById(R.id.monitor_view);
		btnPtzLeft = (ButtonCheck) findViewById(R.id.monitor_snapshot);
		btnLayoutWrap = (ButtonCheck) findViewById(R.id.monitor_talk_scr);
		btnRecord = (ButtonCheck) findViewById(R.id.monitor_gsensor_scr);
		noticeLayout = (LinearLayout) findViewById(R.id.ll_show_notice_message);
		controlFrame = (FrameLayout) findViewById(R.id.fl_show_notice_img);
		cloudStatusText = (TextView) findViewById(R.id.tv_show_notice_message);
		// Alpha 76 of 255 is about 30% black behind the text.
		cloudStatusText.setBackgroundColor(Color.argb(76, 0, 0, 0));
		expandIcon = (ImageView) findViewById(R.id.iv_show_notice_message);
		windowContainer = (FrameLayout) findViewById(R.id.layout_wnd);
		controlLayout = (LinearLayout) findViewById(R.id.monitor_controls_layout_scr);
		bottomControlLayout = (LinearLayout) findViewById(R.id.monitor_controls_left_scr);
		lowLuxButton = (Button) findViewById(R.id.low_lux);
		bottomLayout = (RelativeLayout) findViewById(R.id.ptz_layout_view);
		ivIcon = (ImageView) findViewById(R.id.ptz_up_arrow);
		ivSwitchIcon = (ImageView) findViewById(R.id.ptz_down_arrow);
		bottomImage = (ImageView) findViewById(R.id.ptz_right_arrow);
		lockIcon = (ImageView) findViewById(R.id.ptz_left_arrow);
		// This flag only controls whether the network speed text is shown.
		hasNotice = FeatureFlags.showNetworkSpeed(this);
		networkSpeedText = (TextView) findViewById(R.id.show_network_speed);
		networkSpeedText.setVisibility(hasNotice ? View.VISIBLE
				: View.GONE);
		nameText = (TextView) findViewById(R.id.txtSD);
		numberPickDialog = new NumberPickDialog();
		arrowView = (ArrowView) findViewById(R.id.arrow_view);
		tipView = (TipView) findViewById(R.id.tip_view);
		secondTipView = (TipView) findViewById(R.id.tip_view_src);
		tipView.setText(FunSDK.TS("4G_Network_Tips"));
		secondTipView.setText(FunSDK.TS("4G_Network_Tips"));
		tipView.setIsTriangleUp(true);
		panoramaIcon = (ImageView) findViewById(R.id.show_panorama);
		LinearLayout panoramaLayout = (LinearLayout) findViewById(R.id.ll_panorama);
		panoramaView = (PanoramaView) findViewById(R.id.panoramaView);
		// The presenter's current value is passed here, so it must already be assigned before
		// initViews runs.
		panoramaView.setOnPanormaViewListener(presenter);
		ballTelescopicLayout = (LinearLayout) findViewById(R.id.ptz_zoom_ll);
		LinearLayout focusLayout = (LinearLayout) findViewById(R.id.ptz_focus_ll);
		audioCheckBox = (CheckBox) findViewById(R.id.light_switch);
		autoCheck = (CheckBox) findViewById(R.id.manual_switch);
		ViewGroup fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
		btnPtzRight = (ButtonCheck) findViewById(R.id.monitor_intercom);
		btnPtzUp = (ButtonCheck) findViewById(R.id.monitor_capture);
		btnPtzDown = (ButtonCheck) findViewById(R.id.monitor_ptz);
		btnSnapshot = (ButtonCheck) findViewById(R.id.monitor_capture_scr);
		btnMute = (ButtonCheck) findViewById(R.id.bc_monitor_full);
		albumButton = (ButtonCheck) findViewById(R.id.bc_monitor_view_auto);
		btnAudio = (ButtonCheck) findViewById(R.id.bc_monitor_view_auto_src);
		ptzButton = (ButtonCheck) findViewById(R.id.bc_monitor_split);
		btnDisplayMode = (ButtonCheck) findViewById(R.id.bc_monitor_full_src);
		audioButton = (ButtonCheck) findViewById(R.id.bc_monitor_split_src);
		btnFishEye = (ButtonCheck) findViewById(R.id.monitor_light_scr);
		alarmButton = (ButtonCheck) findViewById(R.id.monitor_manual_scr);
		closePipButton = (ButtonCheck) findViewById(R.id.monitor_pip_scr);


		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) windowContainer.getLayoutParams();
		previewLayoutParams = layoutParams;
		int width = screenWidth;
		// The preview is sized to the screen width at aspectRatio, 4:3 by default. Example: 1080
		// wide gives 810 high.
		layoutParams.height = (int) (width / aspectRatio);
		layoutParams.width = width;
		RelativeLayout.LayoutParams bottomBarLayoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
		width = screenWidth;
		// The second window area is fixed at 16:9. Example: 1080 / 1.7777778 = 607.5, truncated to
		// 607.
		bottomBarLayoutParams.height = (int) (width / (16f / 9));
		bottomBarLayoutParams.width = width;

		// 显示模式
		if (SharedPrefsHelper.of(this).getInt("full_screen_display_mode", 1) == 0) {
			displayModeText.setText(FunSDK.TS("TR_Full_Screen_Display"));
			albumButton.setBtnValue(0);
			btnAudio.setBtnValue(0);
		} else {
			displayModeText.setText(FunSDK.TS("TR_Adaptation_Display"));
			albumButton.setBtnValue(1);
			btnAudio.setBtnValue(1);
		}

		// Fish-eye lenses do not offer the display mode toggle, so both buttons are hidden.
		if (isFishEyeLens(deviceIds[0], 0)) {
			albumButton.setVisibility(View.GONE);
			btnAudio.setVisibility(View.GONE);
		}
		updateWindowLayout();
		updateAbilityButtons(deviceIds[0], 0);
		showBottomFragment();
		// This runs last because the listeners use views found above, such as bottomBar, and the
		// arc progress bar it assigns itself.
		initPipAndExtraListeners();
	}

}
