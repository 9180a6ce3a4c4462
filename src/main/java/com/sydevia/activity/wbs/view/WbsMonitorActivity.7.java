package com.sydevia.activity.wbs.view;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lib.FunSDK;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.WndGridView;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.SplitRelativeLayout;

import base.main.callback.ChannelCallback;
import base.main.callback.ControlCallback;
import base.main.callback.DataCallback;
import base.main.callback.FileActionListener;
import base.main.callback.FishEyeFrameListener;
import base.main.callback.OnDeviceEventListener;
import base.main.callback.OnViewModeListener;
import base.main.channel.OnChannelChangeListener;
import base.main.channel.OnChannelSelectListener;
import base.main.control.panel.PanelListener;
import base.main.device.EventNotifier;
import base.main.device.RotationHelper;
import app.devicelist.share.DeviceEventListener;
import base.main.device.listener.DeviceStateListener;
import base.main.feature.panorama.listener.OnPanoramaListener;
import base.main.feature.panorama.request.LensRequester;
import base.main.feature.split.adapter.SplitWndAdapter;
import base.main.feature.split.listener.SplitWndListener;
import app.playback.AbstractVideoPlayer;
import base.main.player.window.PlayWindow;
import base.main.popup.SplitWndSelector;
import app.base.PermissionCheckActivity;
import base.ui.data.SharedPrefsHelper;

import java.io.File;

/**
 * Real-time monitoring page with multi-window support.<br>
 * It shows live video in 1/4/9 split-screen mode and offers device control such as PTZ.
 */
public class WbsMonitorActivity extends PermissionCheckActivity implements
		ButtonCheck.OnButtonClickListener, MultiWinLayout.OnWindowListener, OnDeviceEventListener,
		DataCallback, OnViewModeListener, ChannelCallback, CompoundButton.OnCheckedChangeListener,
		OnChannelChangeListener, OnChannelSelectListener, FishEyeFrameListener,
		FileActionListener, ControlCallback, SplitWndListener,
		View.OnLongClickListener, PanelListener.OnPanelActionListener, DeviceStateListener.Callback,
		DeviceEventListener.Callback, EventNotifier.Listener, OnPanoramaListener,
		AbstractVideoPlayer.StatusListener, SplitRelativeLayout.OnSplitListener {
	public MultiWinLayout multiWinLayout;
	public LinearLayout bottomBar;
	public View overlayView;
	public SplitWndSelector fishEyeController;
	public SplitWndAdapter leftSideBar;
	public ImageView fullScreenIcon;
	public SplitWndAdapter rightSideBar;
	public boolean isSplitMode;
	public ButtonCheck playButton;
	public ArrowView arrowView;
	public ButtonCheck layoutCtrlHost;
	public ImageView panoramicIcon;
	public PanoramaView panoramaView;
	public BtnColorBK cancelBtn;
	public TextView titleText;
	public XMScaleVerticalSeekBar verticalSeekBar;
	public String[] deviceIds;
	public int[] channelIds;
	public LensRequester extraFunctionManager;
	/**
	 * Starts in 4-window mode.
	 */
	public int viewCount = 4;
	/**
	 * The f makes this floating-point division, about 1.778. Without it, 16 / 9 would be the
	 * integer 1.
	 */
	public float aspectRatio = 16 / 9f;

	/**
	 * Builds the split-window popup. One grid offers pages of 4 channels and the other pages of 9.
	 * Each tap either rebuilds the play windows for that page or hands off to split handling.
	 */
	public final View createSplitSelectView() {
		View rootView = LayoutInflater.from(this).inflate(R.layout.split_wnd_select_layout, null);
		RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.layoutRoot);
		container.setOnClickListener(v -> fishEyeController.dismiss());
		bottomBar = (LinearLayout) rootView.findViewById(R.id.ll_split_wnd);
		overlayView = rootView.findViewById(R.id.one_wnd);
		cancelBtn = (BtnColorBK) rootView.findViewById(R.id.split_wnd_cancel);
		cancelBtn.setText(FunSDK.TS("wnd_cancel"));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPreviewHelper(WbsMonitorActivity.this).dismiss();
			}
		});
		// This is the single-window choice. In split mode it becomes a 1x1 split starting at
		// channel 0, otherwise a switch to single view. The popup is dismissed either way.
		overlayView.setOnClickListener(v -> {
			if (isSplitMode) {
				applySplit(1, 1, 0);
			} else {
				switchToSingleView();
			}
			fishEyeController.dismiss();
		});
		GridView leftGrid = (WndGridView) rootView.findViewById(R.id.gv_split_wnd);
		// With at most four channels, the grid is a single centred column.
		if (channelIds.length <= 4) {
			leftGrid.setNumColumns(1);
			leftGrid.setGravity(Gravity.CENTER);
			bottomBar.setGravity(Gravity.CENTER);
		}
		leftSideBar = new SplitWndAdapter(this, channelIds, 4);
		leftGrid.setAdapter(leftSideBar);
		leftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= getMainPlayer(WbsMonitorActivity.this).getCount())
					return;
				// Pages on the 4-window grid are four channels wide. With 10 channels, position 2
				// gives start 8 and target 2, so only two windows are built.
				int start = position * 4;
				// The channel count is taken from the split-flag array, so that array must be
				// non-null and cover every channel.
				int target = getSplitFlags(WbsMonitorActivity.this).length - start;
				if (target > 0) {
					// With splitting on, the existing windows are reused through
					// updateWindowState, and no playback is stopped here.
					if (isSplitEnabled(WbsMonitorActivity.this)) {
						updateWindowState(WbsMonitorActivity.this, 4, target, start);
					} else {
						// An open intercom panel is closed, and its button reset, before the
						// streams are stopped.
						if (getBottomFragment(WbsMonitorActivity.this).isIntercomVisible()) {
							getPlayButton(WbsMonitorActivity.this).setBtnValue(0);
							getBottomFragment(WbsMonitorActivity.this).showFunctionPanel(false);
						}
						// The selected window is stopped while the old window array still exists,
						// because setWindows below replaces it.
						getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].stopPlay();
						stopAll(WbsMonitorActivity.this);
						setViewCount(WbsMonitorActivity.this, 4);
						// All streams have just been stopped, so the bandwidth readout is reset to
						// zero.
						getBandwidthText(WbsMonitorActivity.this).setText("0.0KB/S");
						getMultiWinLayout(WbsMonitorActivity.this).setViewCount(getViewCount(WbsMonitorActivity.this));
						int playCount = Math.min(target, 4);
						// The array holds only playCount windows, so the last page can have fewer
						// windows than viewCount.
						setWindows(WbsMonitorActivity.this, new PlayWindow[playCount]);
						for (int i = 0; i < playCount; i++) {
							getWindows(WbsMonitorActivity.this)[i] = createWindow(WbsMonitorActivity.this, getChannelNames(WbsMonitorActivity.this)[start + i], getChannelIndexes(WbsMonitorActivity.this)[start + i], i, -1);
							// Sleep state is read at start + i in the flag array, so it is applied
							// only when that array lines up one-to-one with the channel names.
							if (getSplitFlags(WbsMonitorActivity.this) != null && getSplitFlags(WbsMonitorActivity.this).length == getChannelNames(WbsMonitorActivity.this).length) {
								getWindows(WbsMonitorActivity.this)[i].setSleepState(getSplitFlags(WbsMonitorActivity.this)[start + i]);
								getWindows(WbsMonitorActivity.this)[i].getStateView().setNormalBg(R.drawable.ic_chn_state_sleep);
								getWindows(WbsMonitorActivity.this)[i].getStateView().setBottomText(FunSDK.TS("TR_Sleep"));
							}
							if (getChannelStates(WbsMonitorActivity.this) != null && i < getChannelStates(WbsMonitorActivity.this).length) {
								getWindows(WbsMonitorActivity.this)[i].setChannelStatus(getChannelStates(WbsMonitorActivity.this)[start + i]);
								setChannelState(WbsMonitorActivity.this, start + i, getChannelStates(WbsMonitorActivity.this)[start + i]);
							}
						}
						getMultiWinLayout(WbsMonitorActivity.this).bindWindows(getWindows(WbsMonitorActivity.this));
						getMultiWinLayout(WbsMonitorActivity.this).setSelected(0);
						setCurrentPage(WbsMonitorActivity.this, -1);
						refreshViews(WbsMonitorActivity.this);
						// Exactly one of these two runs, depending on whether a split layout is
						// still loading.
						if (!isLoadingSplit(WbsMonitorActivity.this))updateWindowCount(WbsMonitorActivity.this, getViewCount(WbsMonitorActivity.this));
						if (isLoadingSplit(WbsMonitorActivity.this))initSplit(WbsMonitorActivity.this);
						// After setSelected(0), this passes on the name and split flag of the
						// channel shown in the first window.
						getBottomFragment(WbsMonitorActivity.this).setDeviceAndChannel(getChannelNames(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getChannelIndex()], getSplitFlags(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getChannelIndex()]);
						refreshChannelInfo(WbsMonitorActivity.this);
						rebuildSplit(WbsMonitorActivity.this);
						selectChannel(WbsMonitorActivity.this, getMultiWinLayout(WbsMonitorActivity.this).getSelectedId());
						highlightWindow(WbsMonitorActivity.this, getMultiWinLayout(WbsMonitorActivity.this).getSelectedId());
						// The channel strip is shown only in 4-window mode with more than one
						// selected flag, and is hidden otherwise.
						if (getViewCount(WbsMonitorActivity.this) == 4 && getSelectedFlags(WbsMonitorActivity.this) != null && getSelectedFlags(WbsMonitorActivity.this).length > 1) {
							getRecyclerView(WbsMonitorActivity.this).setVisibility(View.VISIBLE);
						} else {
							getRecyclerView(WbsMonitorActivity.this).setVisibility(View.GONE);
						}
					}
				}
				// The popup closes on every tap, including out-of-range positions and pages with
				// no channels.
				getPreviewHelper(WbsMonitorActivity.this).dismiss();
			}
		});
		GridView rightGrid = (WndGridView) rootView.findViewById(R.id.gv_split_nine_wnd);
		if (channelIds.length <= 4) {
			rightGrid.setNumColumns(1);
			rightGrid.setGravity(Gravity.CENTER);
			bottomBar.setGravity(Gravity.CENTER);
		}
		rightSideBar = new SplitWndAdapter(this, channelIds, 9);
		rightGrid.setAdapter(rightSideBar);
		rightGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This bound comes from the sub player's count, while the 4-window grid uses the
				// main player's count.
				if (position < 0 || position >= getSubPlayer(WbsMonitorActivity.this).getCount())
					return;
				// Pages on the 9-window grid are nine channels wide. With 16 channels, position 1
				// gives start 9 and target 7.
				int start = position * 9;
				int target = getSplitFlags(WbsMonitorActivity.this).length - start;
				if (target > 0) {
					if (isSplitEnabled(WbsMonitorActivity.this)) {
						updateWindowState(WbsMonitorActivity.this, 9, target, start);
					} else {
						if (getBottomFragment(WbsMonitorActivity.this).isIntercomVisible()) {
							getPlayButton(WbsMonitorActivity.this).setBtnValue(0);
							getBottomFragment(WbsMonitorActivity.this).showFunctionPanel(false);
						}
						getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].stopPlay();
						stopAll(WbsMonitorActivity.this);
						setViewCount(WbsMonitorActivity.this, 9);
						getBandwidthText(WbsMonitorActivity.this).setText("0.0KB/S");
						getMultiWinLayout(WbsMonitorActivity.this).setViewCount(getViewCount(WbsMonitorActivity.this));
						int playCount = Math.min(target, 9);
						setWindows(WbsMonitorActivity.this, new PlayWindow[playCount]);
						for (int i = 0; i < playCount; i++) {
							getWindows(WbsMonitorActivity.this)[i] = createWindow(WbsMonitorActivity.this, getChannelNames(WbsMonitorActivity.this)[start + i], getChannelIndexes(WbsMonitorActivity.this)[start + i], i, -1);
							if (getSplitFlags(WbsMonitorActivity.this) != null && getSplitFlags(WbsMonitorActivity.this).length == getChannelNames(WbsMonitorActivity.this).length) {
								getWindows(WbsMonitorActivity.this)[i].setSleepState(getSplitFlags(WbsMonitorActivity.this)[start + i]);
								getWindows(WbsMonitorActivity.this)[i].getStateView().setNormalBg(R.drawable.ic_chn_state_sleep);
								getWindows(WbsMonitorActivity.this)[i].getStateView().setBottomText(FunSDK.TS("TR_Sleep"));
							}
							if (getChannelStates(WbsMonitorActivity.this) != null && i < getChannelStates(WbsMonitorActivity.this).length) {
								getWindows(WbsMonitorActivity.this)[i].setChannelStatus(getChannelStates(WbsMonitorActivity.this)[start + i]);
								setChannelState(WbsMonitorActivity.this, start + i, getChannelStates(WbsMonitorActivity.this)[start + i]);
							}
						}
						getMultiWinLayout(WbsMonitorActivity.this).bindWindows(getWindows(WbsMonitorActivity.this));
						getMultiWinLayout(WbsMonitorActivity.this).setSelected(0);
						setCurrentPage(WbsMonitorActivity.this, -1);
						refreshViews(WbsMonitorActivity.this);
						if (!isLoadingSplit(WbsMonitorActivity.this))updateWindowCount(WbsMonitorActivity.this, getViewCount(WbsMonitorActivity.this));
						if (isLoadingSplit(WbsMonitorActivity.this))initSplit(WbsMonitorActivity.this);
						getBottomFragment(WbsMonitorActivity.this).setDeviceAndChannel(getChannelNames(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getChannelIndex()], getSplitFlags(WbsMonitorActivity.this)[getWindows(WbsMonitorActivity.this)[getMultiWinLayout(WbsMonitorActivity.this).getSelectedId()].getChannelIndex()]);
						refreshChannelInfo(WbsMonitorActivity.this);
						rebuildSplit(WbsMonitorActivity.this);
						selectChannel(WbsMonitorActivity.this, getMultiWinLayout(WbsMonitorActivity.this).getSelectedId());
						highlightWindow(WbsMonitorActivity.this, getMultiWinLayout(WbsMonitorActivity.this).getSelectedId());
						if (getViewCount(WbsMonitorActivity.this) == 9 && getSelectedFlags(WbsMonitorActivity.this) != null && getSelectedFlags(WbsMonitorActivity.this).length > 1) {
							getRecyclerView(WbsMonitorActivity.this).setVisibility(View.VISIBLE);
						} else {
							getRecyclerView(WbsMonitorActivity.this).setVisibility(View.GONE);
						}
					}
				}
				getPreviewHelper(WbsMonitorActivity.this).dismiss();
			}
		});
		return rootView;
	}

	@Override
	public void onPanoramaSupport(boolean isOpen, Bitmap bitmap, int vrType, int gourpId) {
		// The support flag is stored per device id on every call, whether it is true or false.
		panoramicIcon.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		SharedPrefsHelper.getInstance(this).putBoolean(
				"is_support_panoramicPTZ" + getDevId(), isOpen);
		if (isOpen) {
			if (null != bitmap) {
				// The path comes from the selected window's device, for example
				// <imageDir>/<devId>_Panoramic_0.jpg.
				String filePath = MyApplication.imageDir
						+ File.separator + deviceIds[multiWinLayout.getSelectedId()] + "_"
						+ "Panoramic" + "_" + 0 + ".jpg";
				SharedPrefsHelper.getInstance(this).putBoolean(
						"is_monitor_page_show_panorama"+getDevId(), true);
				panoramaView.setVisibility(View.VISIBLE);
				panoramaView.setup(9, vrType, gourpId);
				panoramaView.setBitmap(bitmap);
				panoramaView.setMode(0);
				panoramaView
						.setImagePath(filePath);
				panoramaView.refresh();
				panoramaView.setShowTouchFlag(true);
			}else {
				SharedPrefsHelper.getInstance(this).putBoolean(
						"is_monitor_page_show_panorama"+getDevId(), false);
			}
		}
	}

	@Override
	public void onArrowDirection(ArrowView.Direction dirce) {
		// Direction arrows are used only in single-window mode, and only once arrowView exists.
		if (viewCount == 1 && arrowView != null) {
			arrowView.setDirection(dirce);
		}
	}

	/**
	 * Watches the system auto-rotate setting and reapplies the orientation policy whenever it
	 * changes.
	 */
	public class RotationObserver extends ContentObserver {

		public ContentResolver rotationResolver;

		public RotationObserver(Handler handler) {
			super(handler);
			rotationResolver = WbsMonitorActivity.this.getContentResolver();
		}

		public void registerObserver() {
			// Passing false means only changes to this exact setting URI are reported.
			rotationResolver.registerContentObserver(Settings.System
					.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
					this);
		}

		public void unregisterObserver() {
			rotationResolver.unregisterContentObserver(this);
		}

		@Override
		public void onChange(boolean selfChange) {
			// The callback runs on the handler given to the constructor, so the work is posted to
			// mainHandler before it touches the rotation helper and the players.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					int nScreenOrientation = RotationHelper.getScreenOrientation();
					if (nScreenOrientation == 1) {
						getRotationHelper(WbsMonitorActivity.this).enableSensor(WbsMonitorActivity.this);
					} else {
						// In every case other than 1, the orientation is locked, split loading is
						// cleared, and the players are refreshed.
						getRotationHelper(WbsMonitorActivity.this).lockOrientation(WbsMonitorActivity.this, true);
						setLoadingSplit(WbsMonitorActivity.this, false);
						refreshPlayers(WbsMonitorActivity.this);
					}

				}
			});
		}
	}
}
