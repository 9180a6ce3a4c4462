/*
 * Runs remote playback for one device channel: it reads the device, channel and start time from
 * the launching intent, builds a PlayBackController over the window layout, and keeps a time-ruler
 * fragment and a file-list fragment in step with the player. Searches run by date or by a
 * record-type list chosen from the alarm and regular checkboxes, and onSearchResult fills the
 * fragments or, on the first empty result, falls back to a month query. Play position flows from
 * onPlayTimeChanged into the fragments and seek bar, while user seeks go back through seekToTime.
 * A sleep-capable device is first woken through CloudSessionHelper, whose callback starts the
 * first load. Orientation changes swap the portrait and full-screen layouts, and updateLayout
 * sizes the player from the stored display mode, the lens frame and the scale bars.
 */
package com.sydevia.activity.playback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.OPSCalendarMonth;
import com.lib.sdk.bean.SensorInfoBean;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.media.PlayVideoWnd;
import com.ui.media.VideoWndCtrl;
import com.xm.device.idr.entity.CallBack;
import com.xm.ui.widget.XMScaleSeekBar;
import com.xm.ui.widget.XMScaleVerticalSeekBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.DeviceMediaActivity;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.activity.alarm.AlarmPicViewActivity;
import com.sydevia.activity.cloud.view.CloudWebActivity;
import com.sydevia.activity.cloud.view.OldCloudWebActivity;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.data.SdCardCloudEvent;
import com.sydevia.upload.UploadManager;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;

import app.core.listener.DataCallback;
import base.app.listener.DateSelectListener;
import base.app.listener.DeviceSwitchListener;
import app.core.listener.FileActionListener;
import app.core.listener.FishEyeFrameListener;
import app.core.listener.OnDeviceEventListener;
import app.listener.OnFishEyeListener;
import app.main.monitor.preview.contract.OnPanoramaListener;
import app.main.monitor.preview.presenter.LensRequester;
import base.app.record.query.MonthRecordQuery;
import app.dialog.CalendarDialog;
import app.dialog.DialogHelper;
import ext.app.file.FileIndex;
import app.alarm.push.ChannelManager;
import app.alarm.push.DeviceSleepManager;
import app.core.manager.channel.ChannelInfoManager;
import app.devicelist.share.DeviceEventListener;
import ext.app.player.playback.PlayBackController;
import app.core.record.search.PlayBackFragmentBase;
import app.misc.DeviceTypeUtil;
import app.misc.FishEyeFrameCache;
import app.misc.ImageLoader;
import app.misc.ShareHelper;
import app.misc.TipDialogHelper;
import app.base.ErrorMessageHelper;
import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.util.TimeUtils;
import app.runtime.context.AppContext;
import app.media.PlayerInfo;
import app.widget.dialog.loading.LoadingDialog;
import com.tbruyelle.rxpermissions2.Permission;
import app.sdk.device.manager.cache.CacheUtils;
import app.sdk.device.helper.session.CloudSessionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 远程回放页
 */
public class PlayBackActivity extends PermissionCheckActivity implements PlayBackFragmentBase.OnSelectionChangedListener, DateSelectListener,
		OnFishEyeListener, ButtonCheck.OnButtonClickListener, CompoundButton.OnCheckedChangeListener, OnDeviceEventListener,
		VideoWndCtrl.OnWndListener, CalendarDialog.DateSelectListener, DataCallback, SquareProgressBar.OnProgressListener,
		DeviceSwitchListener, FileActionListener, ChannelManager.ControlEventListener, LensRequester.OnLensListener {

	/**
	 * Set from the intent's cloudState, or from the channel count after a date pick; true only
	 * when that value is 2 or 3, the config is supported and the user may view the cloud page.
	 * onCloudStateEvent reads it to decide on the cloud entrance.
	 */
	private boolean cloudEnabled;
	/**
	 * Name of the launching page; when it equals AlarmPicViewActivity, onReturnFromActivity seeks
	 * to the matching file once and then sets this to null.
	 */
	private String fromActivity = "";
	/**
	 * When true, onDestroy puts the device back to sleep and clears its cached data.
	 */
	private boolean isDestroySleepDev = false;
	private String devId;
	/**
	 * Zero-based channel; titles show channelId + 1, and onDateSelected replaces it with the
	 * picked channel.
	 */
	private int channelId;
	/**
	 * Shared search date: set from searchTimeArray, the month query or the date picker, and read
	 * by both search methods and seekToTime.
	 */
	private Calendar calendar;
	/**
	 * NVR devices reload straight after wake-up; others are first opened through
	 * DeviceEventListener.
	 */
	private boolean isNvr;
	private FragmentManager fragmentManager;

	/**
	 * Created in findViews; most methods dereference it without a null check, so it must exist
	 * before any listener fires.
	 */
	private PlayBackController playerCtrl;

	/**
	 * Resumes the paused controller; the calendar dialog calls this on dismissal when no date was
	 * picked.
	 */
	public void resetPlayer() {
		playerCtrl.resumePlay();
	}

	/**
	 * Delivers onSensorInfo and onLensScaleUpdated to this activity; released in onDestroy.
	 */
	private LensRequester playbackPresenter;
	private PlayBackByFileFragment fileFragment; // 回放文件
	private PlayBackByTimeFragment timeFragment; // 时间回放

	/**
	 * Holds the fisheye switch view on top of the video; its layout params object is the one kept
	 * in wndLayoutParams.
	 */
	private FrameLayout wndContainer;

	/**
	 * Full-screen control strip, registered with controlsManager for animation in enterFullScreen
	 * and removed again in exitFullScreen.
	 */
	private LinearLayout controlsScrLayout;
	private XTitleBar titleBarScr;
	private TextView scaleTitleText; // 全屏-适应或全屏显示
	private ImageView dateImage, intervalImage; // 日期、间隔图标
	/**
	 * Mirrors montageProgress; every start and stop is applied to both rings so portrait and
	 * full-screen stay in step.
	 */
	private RingProgressView montageScrProgress; // 录像控件-全屏
	private ButtonCheck voiceScrButton, takePhotoScrButton, stopScrButton, fullScrButton,
			downloadScrButton;

	/**
	 * Its height is reused in onMediaResult as the top padding of the fisheye left layout.
	 */
	private ImageView recordTypeImage;
	private ImageView noticeImage;

	private RingProgressView montageProgress; // 录像控件

	private ButtonCheck voiceButton, takePhotoButton, stopButton;

	private ButtonCheck scaleButton, scaleFullButton, scaleScrButton, fullButton;
	private XTitleBar titleBar;
	/**
	 * Bound to the playerCtrl it was built with; resetFishEyeView rebuilds it when the controller
	 * differs.
	 */
	private SwitchFishEyeView fishEyeSwitchView; // VR

	/**
	 * Visible only while the play speed is non-zero; onSpeedChanged and onDeviceEvent hide it on
	 * reset.
	 */
	private TextView playSpeedText;
	private RelativeLayout wndViewsLayout;
	/**
	 * Same object as wndContainer's layout params, so writing width or height here resizes the
	 * video window.
	 */
	private ViewGroup.LayoutParams wndLayoutParams;
	private CheckBox smartPlaySwitch;
	/**
	 * At least one of this and regularRecordCheck stays checked, because onTouch consumes the
	 * touch that would uncheck the only checked box; their combination picks the search type list.
	 */
	private CheckBox alarmRecordCheck;

	private CheckBox regularRecordCheck;

	/**
	 * Shows, hides and animates the overlay controls; exitFullScreen removes the full-screen views
	 * from it.
	 */
	private ChannelManager controlsManager;
	private TextView noticeText;

	private LinearLayout noticeLayout;

	/**
	 * Holds 0 to 100, the play position inside the current file between its start and its end
	 * time.
	 */
	private SeekBar progressSeekBar;
	/**
	 * Captured in onActivityCreated; onResume raises brightness in it and resetWindowBrightness
	 * sets it back to -1 so the system value applies again.
	 */
	private WindowManager.LayoutParams windowParams;

	private int year;
	private int month;
	/**
	 * Date last searched; month is zero-based as Calendar returns it, the searches add 1 when
	 * sending it.
	 */
	private int day;

	/**
	 * Set by onDateSelected for the current day; canSwipeSeek returns true once and clears it.
	 */
	private boolean isToday = true;

	/**
	 * Last zoom chosen on a scale bar or derived in onScroll; zero means none yet, so showScaleBar
	 * falls back to the saved value. currentScale is 1 + progress / smallSubCount.
	 */
	private float currentScale = 0, scaleProgress = 0;
	private XMScaleSeekBar horizontalScaleBar;
	private XMScaleVerticalSeekBar verticalScaleBar;
	private RelativeLayout bottomLayout;

	/**
	 * Cleared by any search result or device message, so the month fallback runs at most once per
	 * page.
	 */
	private boolean isFirstLoad = true; // 首次搜索无文件时查询月录像记录
	private boolean isMultiLensEnabled; // 拼接体开关
	private float secondLensTimes = 3;
	/**
	 * Defaults replaced by cached prefs or sensor info; both go into setLogicZoom, and the scale
	 * bars get maxTimes - 1 divisions.
	 */
	private int maxTimes = 8;

	/**
	 * Forces portrait or landscape in switchScreenMode and initIntentData; released in onDestroy.
	 */
	private DeviceSleepManager screenOrientationManager;

	/**
	 * Handles waking a sleeping device and pausing or resuming that session with the activity
	 * lifecycle.
	 */
	private CloudSessionHelper cloudSessionHelper;

	/**
	 * 睡眠设备唤醒模块Callback
	 */
	private CallBack<Boolean> wakeUpCallback = new CallBack<Boolean>() {
		// A true result reloads NVRs at once; other devices are opened first and reload only when
		// onDeviceReady reports success. A false result does nothing.
		@Override
		public void onSuccess(Boolean success) {
			if (success) {
				if (isNvr) {
					reloadPlayback();
				} else {
					// The callback shows the loading dialog while the device opens and hides it
					// when done.
					DeviceEventListener sup = new DeviceEventListener(new DeviceEventListener.Callback() {
						@Override
						public Context getContext() {
							return PlayBackActivity.this;
						}

						@Override
						public void showWaiting(boolean loading) {
							if (loading) {
								getLoadingDialog().show();
							} else {
								getLoadingDialog().dismiss();
							}
						}

						@Override
						public void onDeviceReady(String objId, boolean success, int errCode) {
							if (success) {
								// When multi-lens splicing is supported, the zoom range comes from
								// the cached prefs only if both values are positive. Otherwise
								// sensor info is requested; onSensorInfo sets the scale bars
								// but does not reload playback itself.
								if (FunSDK.GetDevAbility(devId, "OtherFunction/SupportMultiLensSplicingWfsRecordStream") > 0) {
									isMultiLensEnabled = true;
									scaleFullButton.setVisibility(View.GONE);
									playerCtrl.setFrameEnabled(true);
									int maxTis = SharedPrefsHelper.getInstance(PlayBackActivity.this)
											.getInt("sensor_max_time" + devId, 0);
									float secondTime = SharedPrefsHelper.getInstance(PlayBackActivity.this)
											.getFloat("change_second_lens_times" + devId, 0);
									if (maxTis > 0 && secondTime > 0) {
										maxTimes = maxTis;
										secondLensTimes = secondTime;
										horizontalScaleBar.setSubCount(maxTimes - 1);
										verticalScaleBar.setSubCount(maxTimes - 1);
										// Tick density follows the division count: cached max 8
										// gives 7 divisions and 5 small ticks each, while max 6
										// gives 5 divisions and 10 small ticks.
										if (horizontalScaleBar.getSubCount() < 7) {
											horizontalScaleBar.setSmallSubCount(10);
											verticalScaleBar.setSmallSubCount(10);
										} else {
											horizontalScaleBar.setSmallSubCount(5);
											verticalScaleBar.setSmallSubCount(5);
										}

										reloadPlayback();
									} else {
										playbackPresenter.requestSensorInfo(devId, 0, -1);
									}
								} else {
									reloadPlayback();
								}

							}
						}
					});
					sup.open(devId, true);
				}
			} else
				return;
		}

		// Only error code 3 is handled here: a toast, a jump to MainActivity and finish; other
		// codes are ignored.
		@Override
		public void onFail(int errorCode) {
			if (errorCode == 3) {
				Toast.makeText(PlayBackActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
				openPage(MainActivity.class);
				finish();
			}
		}

		@Override
		public void onStartWakeUp() {
		}

		// The loading dialog is closed first; two codes open the settings dialog as type 2, one as
		// type 1, and any other code shows a toast and closes the page.
		@Override
		public void onError(Message msg, MsgContent ex) {
			getLoadingDialog().dismiss();

			switch (msg.arg1) {
			case -11301:
			case -11318:
				showErrorDialog(2, msg);
				break;

			case -11302:
				showErrorDialog(1, msg);
				break;

			default:
				Toast.makeText(getApplicationContext(), "查询录像失败，请重试...", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	/*
	 * 回退标志
	 */
	private Pair<Boolean, Long> lastBackPressed = new Pair<>(false, 0L);

	/**
	 * The hint text depends on type (2 or 1, empty otherwise); the dialog's action retries the
	 * wake-up and shows the searching dialog only when needsWakeUp returns true.
	 */
	private void showErrorDialog(final int type, Message msg) {
		String hint = "";
		if (type == 2) {
			hint = FunSDK.TS("input_device_psd");
		} else if (type == 1) {
			hint = FunSDK.TS("TR_Dlg_User_Exit_Title");
		}
		DialogHelper
				.showDeviceSettingsDialog(AppContext.getCurrentActivity(), DataCenter.getInstance().findDeviceInfo(devId), msg.what, hint, type, true,
						which -> {
							if (cloudSessionHelper.needsWakeUp(wakeUpCallback)) {
								getLoadingDialog().show(FunSDK.TS("Searching"));
							}
						}, true);
	}

	/**
	 * Six ints from the intent: year, zero-based month, day, hour, minute, second. reloadPlayback
	 * restores the calendar from it and onReturnFromActivity turns the last three into seconds of
	 * the day.
	 */
	private int[] searchTimeArray;

	/**
	 * Searches the whole calendar day: the controller gets the date and the file fragment loads
	 * files for the same day, with type passed through.
	 */
	private void searchByTime(int type) {
		getLoadingDialog().show(FunSDK.TS("Searching"));
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		int dwhour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Calendar months start at 0, so January goes out as 1.
		int[] searchDate = { year, month + 1, day };
		playerCtrl.searchByDate(searchDate);
		fileFragment.addRecordFile(devId, channelId, calendar.getTime(), type);
	}

	/**
	 * State 0 means playing: stop buttons show 1, the fisheye menu matching the lens appears and
	 * the voice buttons follow the sound state except for codes 9 and 10. Any other state resets
	 * the buttons, stops both recording rings and clears the recording flag; speed is reset unless
	 * the state is 1.
	 */
	@Override
	public void onDeviceEvent(String devId, int chnl, int state, int code) {
		if (playerCtrl.getPlayState() == 0) { // 播放中
			stopButton.setBtnValue(1);
			stopScrButton.setBtnValue(1);

			if (playerCtrl.isFish360()) {
				fishEyeSwitchView.showFish();
			} else if (playerCtrl.isFish180()) {
				fishEyeSwitchView.showFish180();
			}

			if (code != 9 && code != 10) {
				voiceScrButton.setBtnValue(playerCtrl.isSoundOpen() ? 1 : 0);
				voiceButton.setBtnValue(playerCtrl.isSoundOpen() ? 1: 0);
			}

		} else {
			stopButton.setBtnValue(0);
			stopScrButton.setBtnValue(0);
			montageProgress.stop();
			montageScrProgress.stop();
			playerCtrl.setRecording(false);
			if (playerCtrl.getPlayState() != 1) {
				playerCtrl.setPlaySpeed(0);
				playSpeedText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same as searchByTime, but the type list is forwarded as varargs to both the controller and
	 * the file fragment; callers pick the list from the checkbox combination.
	 */
	private void searchByRecordType(int type, int... types) { // 按录像类型搜索
		getLoadingDialog().show(FunSDK.TS("Searching"));
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		int dwhour = calendar.get(Calendar.HOUR);
		int min = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int[] searchDate = { year, month + 1, day }; // 搜索时间
		playerCtrl.searchRecords(searchDate, types);
		fileFragment.addRecordFiles(devId, channelId, calendar.getTime(), type, types);
	}

	/**
	 * On success with a non-zero mask it searches the last day that has records; otherwise it
	 * stops playback, clears both fragments, hides the seek bar and shows the not-found tip.
	 */
	private void queryMonthRecords() { // 查询当月有录像的日期
		MonthRecordQuery mrq = new MonthRecordQuery(devId, channelId);
		mrq.setListener(new MonthRecordQuery.MonthRecordListener() {
			@Override
			public void onResult(boolean success, OPSCalendarMonth mdate) {
				if (success && mdate != null && mdate.getMask() > 0) {
					// 取掩码最高位对应的日期
					int m = mdate.getMask();
					int mc = 1;
					while (true) {
						m >>= 1;
						if (m <= 0) {
							break;
						}
						mc++;
					}

					// The month from the query is 1-based, so 1 is subtracted for Calendar.
					calendar.set(mdate.getYear(), mdate.getMonth() - 1, mc);
					searchByTime(0);
				} else {
					fishEyeSwitchView.hideFish180Menu();
					fishEyeSwitchView.hideFishInstallPanel();
					playerCtrl.stopPlay();
					timeFragment.setDataReady(true);
					timeFragment.setRecordData(calendar, timeFragment.getRecordHolder().getData());
					timeFragment.clearRecords();
					fileFragment.clearRecords();
					fileFragment.setViewVisible(true);

					TipDialogHelper.show(PlayBackActivity.this, FunSDK.TS("Video_Not_Found"), true);
					PlayBackActivity.this.getLoadingDialog().dismiss();
					progressSeekBar.setVisibility(View.GONE);
				}
			}
		});
		// The dialog is shown before the query; the failure branch closes it, and the success path
		// reopens it in searchByTime.
		getLoadingDialog().show(FunSDK.TS("Searching"));
		mrq.query(calendar, 0, 0);
		isToday = false;
	}

	/**
	 * timeTick is seconds after midnight of the calendar day; it is added to ToTimeType of that
	 * midnight to give an absolute time, and both values go to the controller. 3600 seeks to one
	 * hour past midnight.
	 */
	private void seekToTime(int timeTick) {
		timeFragment.setSeeking(true);
		int seekTime = FunSDK.ToTimeType(new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0 });
		seekTime += timeTick;
		playerCtrl.seekToTime(timeTick, seekTime, null);
		timeFragment.setPendingOffset(0);
	}

	@Override
	public void onLensScaleUpdated(String devId, ArrayList<Float> recordPos) {
		if (isMultiLensEnabled && !isFinishing()) {
			secondLensTimes = SharedPrefsHelper.getInstance(this).getFloat("change_second_lens_times" + this.devId, 0);
			reloadPlayback();
		}
	}

	@Override
	public void onResultCode(int id) {
		switch (id) {
		case R.id.ll_show_notice_message: // 分享
			if (noticeType == 1) {
				ShareHelper.getInstance(PlayBackActivity.this).shareFile(pendingFilePath);
			}
			if (noticeType == 2) {
				ShareHelper.getInstance(PlayBackActivity.this).shareVideo(pendingFilePath);
			}
			break;

		case R.id.remoteplay_interval_iv:
			if (!isIntervalFast) {
				isIntervalFast = true;
				intervalImage.setBackgroundResource(R.drawable.remoteplay_min);
				timeFragment.setIntervalMinute(10);

			} else {
				intervalImage.setBackgroundResource(R.drawable.remoteplay_hrs);
				timeFragment.setIntervalMinute(60);
				isIntervalFast = false;
			}
			break;
		case R.id.playback_montage:
		case R.id.playback_montage_scr: // 截取录像
			handleMontage();
			break;
		}
	}

	/**
	 * isFullScreen must be true before updateLayout runs, since that method branches on it to size
	 * the player to the whole screen.
	 */
	private void enterFullScreen() {
		controlsManager.animateView(controlsScrLayout, R.anim.bottom_in, R.anim.bottom_out);
		if (isMultiLensEnabled) {
			horizontalScaleBar.setVisibility(View.GONE);
			verticalScaleBar.setVisibility(View.VISIBLE);
		}
		controlsManager.show();
		wndLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		wndLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		isFullScreen = true;

		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);

		fishEyeSwitchView.setLayoutParams(param);

		titleBar.setVisibility(View.GONE); // 标题栏
		titleBarScr.setVisibility(View.VISIBLE);
		controlsManager.animateView(titleBarScr, R.anim.top_in, R.anim.top_out);

		updateLayout();

		// Simulates the cancel button so batch selection and the bottom menu close before the
		// bottom area is hidden.
		onButtonClick((ButtonCheck) findViewById(R.id.edit_cancle), false);
		setViewVisibility2(R.id.ll_right_fun, View.GONE);
		setSeekBarMargin();
		findViewById(R.id.bottom_rl).setVisibility(View.GONE);
	}

	/**
	 * Opens the calendar dialog and pauses playback. wasPlaying is cleared here and set by
	 * onDateSelected, so dismissal resumes play only when no date was chosen.
	 */
	public void showShareDialog() {
		wasPlaying = false;
		CalendarDialog htm = new CalendarDialog(this, calendar, getDevId(), "h264", 0, 0, false);
		htm.setChannel(channelId);
		htm.setDateSelectListener(PlayBackActivity.this);
		htm.setOnDismissListener(dialog -> {
			if (!wasPlaying) {
				resetPlayer();
			}
		});
		htm.show();
		// Read before pausePlay, so it records whether playback was running (state 0) when the
		// dialog opened.
		isDataReady = playerCtrl.getPlayState() == 0;
		playerCtrl.pausePlay();
	}

	private boolean isDataReady = false;
	public boolean wasPlaying;

	/**
	 * Landscape thumb with no padding; onRestoreThumb puts back the portrait thumb and padding.
	 */
	@Override
	public void onSetThumb() {  //横屏滑动条小圆点
		try {
			Drawable thumb = ContextCompat.getDrawable(this, R.drawable.point);
			progressSeekBar.setThumb(thumb);
			progressSeekBar.setPadding(0, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setBottomMenuVisible(boolean visible) {
		setViewVisibility2(R.id.playback_bottom_menu, visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * A null result means no records. On the first load for non-special hardware it starts the
	 * month query and returns, leaving the loading dialog to that query. Otherwise a non-null
	 * result is cast to char[][] and fed to the time ruler.
	 */
	@Override
	public void onSearchResult(Object whatever, boolean reset) {
		timeFragment.reset();
		timeFragment.setChannel(channelId);

		fileFragment.clearRecords();

		if (whatever == null) {
			if (isFirstLoad) {
				isFirstLoad = false;
				if (!DeviceTypeUtil.isSpecialHardware(this, devId)) {
					queryMonthRecords();
					return;
				}
			}

			fishEyeSwitchView.hideFish180Menu();
			fishEyeSwitchView.hideFishInstallPanel();
			playerCtrl.stopPlay();

			timeFragment.setDataReady(true);

			timeFragment.setRecordData(calendar, timeFragment.getRecordHolder().getData());
			timeFragment.clearRecords();
			fileFragment.clearRecords();
			fileFragment.setViewVisible(true);
			TipDialogHelper.show(this, FunSDK.TS("Video_Not_Found"), true);

			progressSeekBar.setVisibility(View.GONE);

			horizontalScaleBar.setVisibility(View.GONE);
			verticalScaleBar.setVisibility(View.GONE);
			downloadScrButton.setVisibility(View.GONE);
		} else {
			isFirstLoad = false;
			timeFragment.setRecordData(calendar, (char[][]) whatever);
			timeFragment.setDataReady(true);
			fileFragment.setViewVisible(true);
			progressSeekBar.setVisibility(View.VISIBLE);
			fishEyeSwitchView.setFishShow(devId, channelId);

			downloadScrButton.setVisibility(View.VISIBLE);
		}
		getLoadingDialog().dismiss();
	}

	/**
	 * Shows the preview (with a play badge for video), hands the file to UploadManager, and sets
	 * the text from CloudMemberData.canUploadFile.
	 */
	private void showNoticeMessage(boolean isVideo, String path, String content) {
		if (path != null) {
			setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
			setViewVisibility2(R.id.iv_show_play_btn, isVideo ? View.VISIBLE : View.GONE);
			ImageLoader.load(this, noticeImage, path);
			UploadManager.instance.checkCloudAndUpload(this, isVideo, new File(path));
		} else {
			setViewVisibility2(R.id.fl_show_notice_img, View.VISIBLE);
		}
		noticeText.setText(FunSDK.TS(CloudMemberData.canUploadFile(path) ? "TR_CLOUD_Is_Synchronized_Cloud" : "TR_CLOUD_Not_Synchronized_Cloud"));
		noticeLayout.setVisibility(noticeLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.VISIBLE);
		// Removing the pending hide first restarts the 5000 ms countdown when notices arrive back
		// to back.
		handler.removeCallbacks(hideNoticeRunnable);
		handler.postDelayed(hideNoticeRunnable, 5000);
	}

	private boolean isIntervalFast; // 时间轴间隔是否为分钟
	/**
	 * Also filled by stopRecord, so it holds whichever snapshot or recording finished last.
	 */
	private String pendingFilePath; // 待分享路径

	/**
	 * Rebinds the controller to devId and channelId and refreshes the controls. With play state 1
	 * it only toggles pause. Otherwise it seeks to the last known position, or restores the intent
	 * time and searches again from the checkboxes.
	 */
	private void reloadPlayback() {
		playerCtrl.setDeviceChannel(devId, channelId);

		fishEyeSwitchView.setFishShow(devId, channelId);

		controlsManager.refresh();

		if (playerCtrl.getPlayState() == 1) {
			stopPlay();
		} else {
			// selectedTime comes from onPlayTimeChanged; 0 means no position has been reported
			// yet.
			if (selectedTime > 0) {
				seekToTime(selectedTime); // 已选择时间则跳到该时间点
			} else {
				calendar.set(searchTimeArray[0], searchTimeArray[1], searchTimeArray[2], searchTimeArray[3], searchTimeArray[4],
						searchTimeArray[5]);// 恢复初始搜索时间
				// Both boxes checked searches the whole day by date; one box searches with that
				// box's type list.
				if (alarmRecordCheck.isChecked() && regularRecordCheck.isChecked()) {
					searchByTime(0);
				} else if (alarmRecordCheck.isChecked()) {
					searchByRecordType(0, 0, 12, 8, 18);
				} else if (regularRecordCheck.isChecked()) {
					searchByRecordType(0, 17, 7);
				}
			}
		}
	}

	/**
	 * changeType 0 resets, 1 speeds up, 2 slows down. Fast cycles 0→1→2→1 and shows ppv*2, so "2x"
	 * then "4x"; slow cycles 0→-1→-2→-1, shown as "-2x" and "-4x".
	 */
	@Override
	public void onSpeedChanged(int changeType) {
		int ppv = playerCtrl.getPlaySpeed();
		if (changeType == 0) {
			ppv = 0;
			playSpeedText.setVisibility(View.GONE);
		} else if (changeType == 2) {
			ppv = ppv < 0 && ppv > -2 ? ppv - 1 : -1;
			playSpeedText.setVisibility(View.VISIBLE);
			playSpeedText.setText(FunSDK.TS("speed_slow_play") + ppv * 2 + "x");
		} else if (changeType == 1) {
			ppv = ppv > 0 && ppv < 2 ? ppv + 1 : 1;
			playSpeedText.setVisibility(View.VISIBLE);
			playSpeedText.setText(FunSDK.TS("speed_fast_play") + ppv * 2 + "x");
		}
		playerCtrl.setPlaySpeed(ppv);
	}

	/**
	 * Brightness -1 hands control back to the system; the cloud session is paused and playback
	 * stopped too, so onStop and exitActivity share this teardown.
	 */
	private void resetWindowBrightness() {
		windowParams.screenBrightness = -1;
		getWindow().setAttributes(windowParams);
		cloudSessionHelper.onPause();
		playerCtrl.stopPlay();
	}

	/**
	 * Acts only in multi-lens mode when neither bar is visible: it shows the bar for the current
	 * orientation and restores the zoom, then updateLayout runs in every case.
	 */
	private void showScaleBar() {
		if (isMultiLensEnabled && horizontalScaleBar.getVisibility() != View.VISIBLE && verticalScaleBar.getVisibility() != View.VISIBLE) {
			if (isFullScreen) {
				verticalScaleBar.setVisibility(View.VISIBLE);
			} else
				horizontalScaleBar.setVisibility(View.VISIBLE);
			if (scaleProgress == 0 || currentScale == 0 || playerCtrl == null) {
				// With no zoom chosen yet the saved factor is used: 1.5 with 10 small ticks gives
				// progress 15, and zoom 1 + 15/10 = 2.5.
				float times = SharedPrefsHelper.getInstance(this).getFloat("last_change_scale_times" + devId, 0);
				horizontalScaleBar.setProgress((int) (times * horizontalScaleBar.getSmallSubCount()));
				verticalScaleBar.setProgress((int) (times * verticalScaleBar.getSmallSubCount()));
				if (playerCtrl != null) {
					playerCtrl.setLogicZoom(1.0, maxTimes, secondLensTimes,
							1 + horizontalScaleBar.getProgress() * (1 / (float) horizontalScaleBar.getSmallSubCount()));
				}
			} else {
				horizontalScaleBar.setProgress((int) (scaleProgress));
				verticalScaleBar.setProgress((int) (scaleProgress));
				playerCtrl.setLogicZoom(1.0, maxTimes, secondLensTimes, currentScale);
			}
		}
		updateLayout();
	}

	@Override
	public void onDeviceMessage(Message msg, MsgContent msgContent) {
		isFirstLoad = false;
		if (msg.arg1 == -70153) {
			Toast.makeText(MyApplication.getAppContext(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
		}
	}

	@Override
	public void onFileResult(int playWndIdx, String path, int error) {
		if (playerCtrl != null) {
			if (playerCtrl.getLensMode() == 0
					&& DataCenter.getInstance().isSpecificHardware(this, playerCtrl.getDeviceId())) {
				Bitmap bitmap = CommonUtils.decodeSampledBitmap(path, 2880, 1616);
				if (bitmap != null) {
					ImageLoader.saveBitmap(bitmap, path);
				}
			}

			LoadingDialog.getInstance(this).dismiss();
			pendingFilePath = path;
			if (StringUtils.isNotEmpty(pendingFilePath) && playWndIdx >= 0) {
				showNoticeMessage(false, pendingFilePath, "snapshot_notice");
				noticeType = 1;
			}
		} else {
			LoadingDialog.getInstance(this).dismiss();
		}
	}

	@Override
	public boolean canSwipeSeek() {
		if (isToday) {
			isToday = false;
			return true;
		} else
			return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setContentView(R.layout.activity_remoteplayback);  //播放页面
		calendar = Calendar.getInstance();
		findFragments(); // 初始化组件
		initIntentData(); // 初始化意图数据
		findViews(); // 初始化播放器
		initFishEyeView(); // 全景风格
		bindViewListeners();
		cloudSessionHelper = new CloudSessionHelper(this, getIntent().getIntExtra("devType", 0), devId);
		cloudSessionHelper.needsWakeUp(wakeUpCallback);

		windowParams = getWindow().getAttributes();
	}

	/**
	 * Returns true only after a successful voice toggle or a select-all click, otherwise false.
	 * The scale buttons flip "full_screen_display_mode" between 0 and 1, sync all three buttons
	 * and relayout.
	 */
	@Override
	public boolean onButtonClick(ButtonCheck buttonCheck, boolean preCheck) {
		switch (buttonCheck.getId()) {
		case R.id.bc_playback_full:
		case R.id.bc_playback_full_scr: //切换全屏按钮
			switchScreenMode();
			break;

		case R.id.bc_playback_scale_scr:
		case R.id.bc_playback_scale: //缩放
			if (SharedPrefsHelper.getInstance(PlayBackActivity.this).getInt("full_screen_display_mode", 0) == 0) {
				scaleTitleText.setText(FunSDK.TS("TR_Full_Screen_Display"));
				scaleButton.setBtnValue(1);
				scaleFullButton.setBtnValue(1);
				scaleScrButton.setBtnValue(1);
				SharedPrefsHelper.getInstance(PlayBackActivity.this).putInt("full_screen_display_mode", 1);
			} else {
				scaleTitleText.setText(FunSDK.TS("TR_Adaptation_Display"));
				scaleButton.setBtnValue(0);
				scaleFullButton.setBtnValue(0);
				scaleScrButton.setBtnValue(0);
				SharedPrefsHelper.getInstance(PlayBackActivity.this).putInt("full_screen_display_mode", 0);
			}

			updateLayout(); //更新播放
			break;
		// 截图
		case R.id.playback_takephoto_scr:
		case R.id.playback_takephoto:
			// The loading dialog appears only when a snapshot was started; onFileResult closes it.
			if (playerCtrl.takeSnapshot(MyApplication.getSnapshotPath(playerCtrl.getDeviceId())) != null) {
				LoadingDialog.getInstance(this).show(); // 截图中...
			}
			break;

		// 暂停/继续播放，录像中先结束录像
		case R.id.playback_stop_scr:
		case R.id.playback_stop:
			// An active recording is ended and its notice shown before pause is toggled.
			if (playerCtrl.isRecording()) { // 处于录像状态
				pendingFilePath = playerCtrl.stopRecord();
				if (pendingFilePath != null) { // 录像成功
					if (pendingFilePath.endsWith(".mp4")) {
						showNoticeMessage(true, pendingFilePath, "montage_notice");
					}
					montageProgress.stop();
					montageScrProgress.stop();
					noticeType = 2;
					playerCtrl.setRecording(false);
				}
			}
			playerCtrl.togglePause();
			break;
		// Each voice button updates its twin in the other layout so both show the same sound
		// state.
		case R.id.playback_voice_scr:
			if (toggleAudio()) {
				voiceButton.setBtnValue((playerCtrl.isSoundOpen() ? 1 : 0));
				return true;
			}
			break;
		case R.id.playback_voice:
			if (toggleAudio()) {
				voiceScrButton.setBtnValue((playerCtrl.isSoundOpen() ? 1 : 0));
				return true;
			}
			break;
		case R.id.playback_scale:
			if (SharedPrefsHelper.getInstance(PlayBackActivity.this).getInt("full_screen_display_mode", 0) == 0) {
				scaleTitleText.setText(FunSDK.TS("TR_Full_Screen_Display"));
				scaleButton.setBtnValue(1);
				scaleFullButton.setBtnValue(1);
				scaleScrButton.setBtnValue(1);
				SharedPrefsHelper.getInstance(PlayBackActivity.this).putInt("full_screen_display_mode", 1);
			} else {
				scaleTitleText.setText(FunSDK.TS("TR_Adaptation_Display"));
				scaleButton.setBtnValue(0);
				scaleFullButton.setBtnValue(0);
				scaleScrButton.setBtnValue(0);
				SharedPrefsHelper.getInstance(PlayBackActivity.this).putInt("full_screen_display_mode", 0);
			}
			updateLayout();
			break;

		case R.id.playback_scr_scr:
			switchScreenMode();// Screen mode setting
			break;

		case R.id.edit_select:
			// A select button value of 0 means the next click selects all.
			boolean isSlcAll = ((ButtonCheck) findViewById(R.id.edit_select)).getBtnValue() == 0; // 全选&&非全选
			fileFragment.setAllSelected(isSlcAll);
			return true;

		case R.id.edit_cancle: // 取消批量操作
			if (getViewVisibility(R.id.playback_bottom_menu) == View.VISIBLE) {
				setBottomMenuVisible(false); // 关闭菜单
				// 清除已选
				fileFragment.setSelectMode(0);
				fileFragment.setAllSelected(false);
				ButtonCheck slcBtn = ((ButtonCheck) findViewById(R.id.edit_select));
				slcBtn.setBtnValue(0);
			}
			break;

		case R.id.edit_download: // 下载录像
			fileFragment.removeSelectedRecords();
			Intent intent = new Intent(this, DownloadTaskActivity.class);
			startActivity(intent);
			break;

		case R.id.edit_share: // 分享录像
			Toast.makeText(this, FunSDK.TS("NO_Support_Share"), Toast.LENGTH_LONG).show();
			break;

		case R.id.playback_download_scr:
			// Opens or closes batch download: select mode 1 when the menu opens, 0 when it closes,
			// and the select-all button goes back to 0 either way.
			boolean download = getViewVisibility(R.id.playback_bottom_menu) != View.VISIBLE;
			setBottomMenuVisible(download);
			if (download) {
				fileFragment.setSelectMode(1);
				fileFragment.setAllSelected(false);
				fileFragment.resetSelection();
			} else {
				fileFragment.setSelectMode(0);
				fileFragment.setAllSelected(false);
			}
			ButtonCheck slcBtn = ((ButtonCheck) findViewById(R.id.edit_select));
			slcBtn.setBtnValue(0);
			break;
		}
		return false;
	}

	@Override
	public void onSensorInfo(String devId, int chnId, SensorInfoBean sensorInfo) {
		if (isMultiLensEnabled && !isFinishing()) {
			if (sensorInfo.getMaxTimes() > 0) {
				maxTimes = sensorInfo.getMaxTimes();
			}
			horizontalScaleBar.setSubCount(maxTimes - 1);
			verticalScaleBar.setSubCount(maxTimes - 1);
			if (horizontalScaleBar.getSubCount() < 7) {
				horizontalScaleBar.setSmallSubCount(10);
				verticalScaleBar.setSmallSubCount(10);
			} else {
				horizontalScaleBar.setSmallSubCount(5);
				verticalScaleBar.setSmallSubCount(5);
			}
		}
	}

	@Override
	public void onRestoreThumb() { // 竖屏滑动条默认滑块
		try {
			Drawable thumb = ContextCompat.getDrawable(this, R.drawable.seek_thumb1);
			progressSeekBar.setThumb(thumb);
			progressSeekBar.setPadding((int) getResources().getDimension(R.dimen.normal_padding), 0,
					(int) getResources().getDimension(R.dimen.normal_padding), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sound can change only while playing (state 0); otherwise a toast is shown and false tells
	 * callers not to sync the twin button.
	 */
	private boolean toggleAudio() {
		if (playerCtrl.getPlayState() != 0) {
			Toast.makeText(this, FunSDK.TS("TR_Need_Video_Play_Can_Operation"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (playerCtrl.isSoundOpen()) {
			playerCtrl.turnSoundOff();
		} else {
			playerCtrl.turnSoundOn();
		}
		return true;
	}

	/**
	 * Presses within 1000 ms of the last accepted one are ignored. An accepted press stops
	 * playback, shows the loading dialog and finishes the page one second later.
	 */
	public void exitActivity() {

		if (lastBackPressed.first && System.currentTimeMillis() - lastBackPressed.second < 1000) {
			return;
		}

		lastBackPressed = new Pair<>(true, System.currentTimeMillis());

		resetWindowBrightness();
		LoadingDialog.getInstance(this).show();
		handler.postDelayed(() -> {
			LoadingDialog.getInstance(PlayBackActivity.this).dismiss();
			PlayBackActivity.this.finish();
		}, 1000);
	}

	@Override
	public boolean onDateSelected(int which, Date date, String param, int chnlTag) {
		Date now = new Date();
		if (now.getYear() == date.getYear() && now.getMonth() == date.getMonth() && now.getDate() == date.getDate()) {
			isToday = true;
		} else {
			isToday = false;
		}

		channelId = chnlTag;
		SysDevAbilityInfoBean ability = ChannelInfoManager.getInstance().getAbility(this, param);
		if (ability != null) {
			//远程回放, 是否支持云存储
			int type = ChannelInfoManager.getInstance().getChannelCount(ability.getConfigSupports());
			cloudEnabled = (type == 3 || type == 2)
					&& ChannelInfoManager.getInstance().isSupported(ability.getConfigSupports())
					&& DataCenter.getInstance().hasViewCloudWebPermission(param);
		}
		playerCtrl.stopPlay();
		playerCtrl.setChannel(chnlTag);
		playerCtrl.setWindowIndex(chnlTag);

		// Date.getYear counts from 1900, so 1900 is added back; getMonth is already zero-based
		// like Calendar.
		calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
		if (alarmRecordCheck.isChecked() && regularRecordCheck.isChecked()) {
			searchByRecordType(0, 67108863);
		} else if (alarmRecordCheck.isChecked()) {
			searchByRecordType(0, 0, 12, 8, 18);
		} else if (regularRecordCheck.isChecked()) {
			searchByRecordType(0, 17, 7);
		}

		// Set after the pick so the dialog's dismiss listener does not resume the old playback.
		wasPlaying = true;
		timeFragment.setCalendarDate(calendar);
		timeFragment.setChannel(channelId);

		SDBDeviceInfo deviceInfo = DataCenter.getInstance().findDeviceInfo(param);
		if (deviceInfo != null && (DeviceTypeUtil.isSpecialType(deviceInfo.st_7_nType) || DeviceTypeUtil.isSpecialHardware(this, deviceInfo.getSN()))) {
			titleBar.setTip(FunSDK.TS("TR_CHANNEL") + (channelId + 1));
			titleBarScr.setTip(FunSDK.TS("TR_CHANNEL") + (channelId + 1));
		}
		return true;
	}

	/**
	 * 40 dp side margins in full screen, none in portrait, written into the seek bar's existing
	 * params.
	 */
	private void setSeekBarMargin() {
		if (progressSeekBar != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressSeekBar.getLayoutParams();
			if (isFullScreen) {
				params.setMargins(CommonUtils.dp2px(this, 40f), 0, CommonUtils.dp2px(this, 40f), 0);

			} else {
				params.setMargins(0, 0, 0, 0);
			}
		}
	}

	@Override
	public boolean isSpeedAdjusted() {
		return playerCtrl.getPlaySpeed() != 0;
	}

	/**
	 * Starts at 4:3; updateLayout replaces it with the controller's scale value in dual-lens mode,
	 * and portrait height is width divided by it.
	 */
	private float aspectRatio = 1.3333334f;

	/**
	 * Dual-lens mode needs a cached SW frame with lensType 9, a scale below 1 and shape 24. Full
	 * screen: a visible vertical bar gives a 16:9 transform, mode 0 or dual-lens fills the screen,
	 * else the player's scale is used. Portrait at width 1080: dual-lens uses 1080 / scale, a
	 * visible horizontal bar gives 607, mode 0 gives 810 at 4:3.
	 */
	private void updateLayout() {
		int mode = SharedPrefsHelper.getInstance(this).getInt("full_screen_display_mode", 0);
		float sc = playerCtrl.getScaleValue();
		int sp = playerCtrl.getVRSoftShapeType();

		SDK_FishEyeFrame frame = FishEyeFrameCache.getInstance().getFrame(playerCtrl.getDeviceId() + playerCtrl.getWindowIndex());
		boolean is2Lens = frame instanceof SDK_FishEyeFrameSW && ((SDK_FishEyeFrameSW) frame).st_1_lensType == 9;
		isDualLensMode = is2Lens && sc < 1 && sp == 24;

		if (isDualLensMode) {
			scaleFullButton.setVisibility(View.GONE);
			scaleScrButton.setVisibility(View.GONE);
			aspectRatio = sc;
		}

		if (isFullScreen) {
			if (verticalScaleBar.getVisibility() == View.VISIBLE) {
				playerCtrl.setViewTransform(1.7777778f, 1,
						CommonUtils.getScreenWidth(this), CommonUtils.getScreenHeight(this));

			} else if (mode == 0 || isDualLensMode) {
				playerCtrl.setViewSize(CommonUtils.getScreenWidth(this), CommonUtils.getScreenHeight(this));
			} else {
				playerCtrl.setViewTransform(playerCtrl.getScaleValue(), 1,
						CommonUtils.getScreenWidth(this), CommonUtils.getScreenHeight(this));
			}
		} else {
			if (isDualLensMode) {
				int wndWidth = wndLayoutParams.width = screenWidth;
				// Height follows the lens scale, and screenHeight is updated to match the new
				// window.
				int wndHeight = wndLayoutParams.height = (int) (wndWidth / sc);
				screenHeight = wndHeight;
				playerCtrl.setViewSize(wndWidth, wndHeight);
			} else if (horizontalScaleBar.getVisibility() == View.VISIBLE) {
				playerCtrl.setViewSize(screenWidth, (int) (screenWidth / 1.7777778f));
			} else if (mode == 0) {
				playerCtrl.setViewSize(screenWidth, (int) (screenWidth / aspectRatio));
			} else {
				playerCtrl.setViewTransform(playerCtrl.getScaleValue(), 1, screenWidth,
						(int) (screenWidth / aspectRatio));
			}
		}
		// Dual-lens mode forces shape 24 and draw mode 1 unless one lens (screen 1 or 2) is
		// already chosen; the file fragment callback then toggles the time ruler.
		if (isDualLensMode) {
			playerCtrl.setVRSoftShapeType(24);
			int scrType = playerCtrl.getTwoLensesScreen();
			if (scrType != 1 && scrType != 2) {
				playerCtrl.setTwoLensesDrawMode(1);
			}

			if (!isTimeFragmentShown) {
				findViewById(R.id.record_by_time_fragment).setVisibility(View.GONE);
			}
			fileFragment.setTopBarVisible(true);
			fileFragment.setFileCallback(aBoolean -> {
				isTimeFragmentShown = aBoolean;

				// True pins the bottom area to the parent bottom at half the screen height and
				// shows the time ruler; false fills the space below the header and hides it.
				if (aBoolean) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
					params.removeRule(RelativeLayout.BELOW);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.height = CommonUtils.getScreenHeight(this) / 2;
					bottomLayout.setLayoutParams(params);
					bottomLayout.setBackground(getResources().getDrawable(R.drawable.corner_top_bg));
					findViewById(R.id.record_by_time_fragment).setVisibility(View.VISIBLE);
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.BELOW, R.id.li);
					bottomLayout.setLayoutParams(params);
					bottomLayout.setBackground(getResources().getDrawable(R.drawable.corner_top_bg));
					findViewById(R.id.record_by_time_fragment).setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Only requests the orientation; the layout swap happens when onConfigurationChanged arrives.
	 */
	private void switchScreenMode() {
		if (isFullScreen) {
			screenOrientationManager.setPortrait(this, true);
		} else {
			screenOrientationManager.setLandscape(this, true);
		}
	}

	@Override
	public boolean onWndTouch(View v, MotionEvent event) {
		resetFishEyeView();
		if (isDualLensMode && isFullScreen) {
			if (playerCtrl.getTwoLensesScreen() != 0) {
				playerCtrl.setTwoLensesScreen(0);
			} else {
				if (event.getX() <= v.getWidth() / 2) {
					playerCtrl.setTwoLensesScreen(1);
				} else {
					playerCtrl.setTwoLensesScreen(2);
				}
			}
		}
		return false;
	}

	private boolean isFullScreen = false; // 全屏标志

	// 初始化意图数据
	private void initIntentData() {
		// Missing extras default to the current calendar fields, so playback starts at "now". The
		// views and fragments from findFragments must already exist.
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		// The month extra is read as zero-based, like its default, since reloadPlayback passes it
		// straight to calendar.set.
		searchTimeArray = new int[6];
		searchTimeArray[0] = intent.getIntExtra("year", calendar.get(Calendar.YEAR));
		searchTimeArray[1] = intent.getIntExtra("month", calendar.get(Calendar.MONTH));
		searchTimeArray[2] = intent.getIntExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
		searchTimeArray[3] = intent.getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
		searchTimeArray[4] = intent.getIntExtra("min", calendar.get(Calendar.MINUTE));
		searchTimeArray[5] = intent.getIntExtra("sec", calendar.get(Calendar.SECOND));

		devId = intent.getStringExtra("devId");
		channelId = intent.getIntExtra("chnId", 0);
		isNvr = intent.getBooleanExtra("isNvr", false);

		int cloudTipObjective = intent.getIntExtra("cloudState", 0);
		SysDevAbilityInfoBean ability = ChannelInfoManager.getInstance().getAbility(this, devId);
		if (ability != null) {
			cloudEnabled = (cloudTipObjective == 3 || cloudTipObjective == 2)
					&& ChannelInfoManager.getInstance().isSupported(ability.getConfigSupports())
					&& DataCenter.getInstance().hasViewCloudWebPermission(devId);
		}

		// 文件列表
		fileFragment.setDeviceAndType(devId, 0);

		// 刻度尺
		timeFragment.setChannel(channelId);
		SDBDeviceInfo deviceInfo = DataCenter.getInstance().findDeviceInfo(devId);
		if (deviceInfo != null) {
			titleBar.setTitleText(deviceInfo.getDevName());
			titleBarScr.setTitleText(deviceInfo.getDevName());
			if (DeviceTypeUtil.isSpecialType(deviceInfo.st_7_nType) || DeviceTypeUtil.isSpecialHardware(this, deviceInfo.getSN())) {
				titleBar.setTip(FunSDK.TS("TR_CHANNEL") + (channelId + 1));
				titleBarScr.setTip(FunSDK.TS("TR_CHANNEL") + (channelId + 1));
			}
		}

		fromActivity = intent.getStringExtra("fromActivity");
		isDestroySleepDev = intent.getBooleanExtra("is_activity_destroy_sleep_dev", false);

		screenOrientationManager = DeviceSleepManager.getInstance();
		// The page always opens in portrait; landscape comes only through switchScreenMode.
		screenOrientationManager.setPortrait(this, true);

		// Button state and label follow the saved display mode: 0 shows adaptation, 1 full-screen
		// display.
		if (SharedPrefsHelper.getInstance(this).getInt("full_screen_display_mode", 0) == 0) {
			scaleTitleText.setText(FunSDK.TS("TR_Adaptation_Display"));
			scaleButton.setBtnValue(0);
			scaleFullButton.setBtnValue(0);
			scaleScrButton.setBtnValue(0);
		} else {
			scaleTitleText.setText(FunSDK.TS("TR_Full_Screen_Display"));
			scaleButton.setBtnValue(1);
			scaleFullButton.setBtnValue(1);
			scaleScrButton.setBtnValue(1);
		}

		// Devices with fisheye config hide the fill-screen scale buttons.
		if (DataCenter.getInstance().hasFishEyeConfig(this, devId, channelId)) {
			scaleFullButton.setVisibility(View.GONE);
			scaleScrButton.setVisibility(View.GONE);
		}

		playbackPresenter = new LensRequester(this);

		// Registration lets onCloudStateEvent receive SdCardCloudEvent on the main thread.
		EventBus.getDefault().register(this);
	}

	/**
	 * Builds a new overlay bound to the current playerCtrl and places it bottom-start in the
	 * window container.
	 */
	private void initFishEyeView() {
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
		fishEyeSwitchView = new SwitchFishEyeView(getApplication(), playerCtrl);
		fishEyeSwitchView.setLayoutParams(param);
		wndContainer.addView(fishEyeSwitchView);
	}

	// 绑定监听事件
	private void bindViewListeners() {
		// Both title bars share the back logic: in full screen it rotates to portrait, otherwise
		// it exits through the debounced exitActivity.
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onLeftClick() {
				if (PlayBackActivity.this.isFullScreen) {
					PlayBackActivity.this.switchScreenMode();
				} else {
					PlayBackActivity.this.exitActivity();
				}
			}
		});
		titleBarScr.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onLeftClick() {
				if (PlayBackActivity.this.isFullScreen) {
					PlayBackActivity.this.switchScreenMode();
				} else {
					PlayBackActivity.this.exitActivity();
				}
			}
		});
		// Tapping the label toggles the display mode exactly like the scale buttons.
		scaleTitleText.setOnClickListener((v) -> {
			if (SharedPrefsHelper.getInstance(PlayBackActivity.this).getInt("full_screen_display_mode", 0) == 0) {
				scaleTitleText.setText(FunSDK.TS("TR_Full_Screen_Display"));
				scaleButton.setBtnValue(1);
				scaleFullButton.setBtnValue(1);
				scaleScrButton.setBtnValue(1);
				SharedPrefsHelper.getInstance(PlayBackActivity.this).putInt("full_screen_display_mode", 1);
			} else {
				scaleTitleText.setText(FunSDK.TS("TR_Adaptation_Display"));
				scaleButton.setBtnValue(0);
				scaleFullButton.setBtnValue(0);
				scaleScrButton.setBtnValue(0);
				SharedPrefsHelper.getInstance(PlayBackActivity.this).putInt("full_screen_display_mode", 0);
			}

			updateLayout();
		});
		// Leaves full screen first so the calendar dialog opens in portrait.
		dateImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isFullScreen) {
					// 切换到竖屏
					switchScreenMode();
				}
				showShareDialog();
			}
		});
		titleBar.setRightIvClick(titleRightClickListener);
		titleBar.setSecondRightIvVisible(View.VISIBLE);

		titleBar.setSecondRightTvClick(new XTitleBar.SecondRightClickListener() {
			@Override
			public void onSecondRightClick() {
				// Opens the media page with the current search time in milliseconds and the
				// channel.
				if (calendar != null) {
					openDevicePageWithParams(DeviceMediaActivity.class,
							new Object[][] { { "searchTime", calendar.getTimeInMillis() },
									{ "chnId", channelId } });
				}
			}
		});

		timeFragment.setTimeListener(new PlayBackByTimeFragment.OnTimeSelectListener() {
			@Override
			public void onTimeChanged(int timeTick) {
				// Ruler movements update the time shown in the file list.
				fileFragment.updateTimeDisplay(timeTick);
			}

			@Override
			public void onShowThumbnail() {
				fileFragment.showThumbnail();
			}

			@Override
			public void onHideThumbnail() {
			}
		});
		progressSeekBar.setOnSeekBarChangeListener(this);

		// The touch listener runs before the checked change, so onTouch can refuse to uncheck the
		// only checked box.
		alarmRecordCheck.setOnTouchListener(this);
		alarmRecordCheck.setOnCheckedChangeListener(this);
		regularRecordCheck.setOnTouchListener(this);
		regularRecordCheck.setOnCheckedChangeListener(this);

		fileFragment.setPlaybackController(this);
		fileFragment.setFileActionListener(this);
		timeFragment.setTimeSelectListener(this);

		// 音频控制
		voiceButton.setOnButtonClick(this);
		noticeLayout.setOnClickListener(this);
		// 截图控件
		takePhotoButton.setOnButtonClick(this);

		stopButton.setOnButtonClick(this);
		montageProgress.setOnClickListener(this);

		voiceScrButton.setOnButtonClick(this);
		takePhotoScrButton.setOnButtonClick(this);
		stopScrButton.setOnButtonClick(this);
		montageScrProgress.setOnClickListener(this);

		// AI
		smartPlaySwitch.setOnClickListener(this);
		// 时间间隔
		intervalImage.setOnClickListener(this);

		controlsManager.setControlEventListener(this);

		// 适应全屏&全屏显示
		scaleButton.setOnButtonClick(this);
		scaleFullButton.setOnButtonClick(this);
		scaleScrButton.setOnButtonClick(this);
		// 切换全屏（横屏）
		fullButton.setOnButtonClick(this);
		fullScrButton.setOnButtonClick(this);
		downloadScrButton.setOnButtonClick(this);
		// 下载
		((ButtonCheck) findViewById(R.id.edit_download)).setOnButtonClick(this);
		// 取消批量操作
		((ButtonCheck) findViewById(R.id.edit_cancle)).setOnButtonClick(this);
		// 分享录像
		((ButtonCheck) findViewById(R.id.edit_share)).setOnButtonClick(this);
		// 全选按钮
		((ButtonCheck) findViewById(R.id.edit_select)).setOnButtonClick(this);

		montageProgress.setOnUpdateViewListener(new RingProgressView.OnUpdateViewListener() {
			@Override
			public void onUpdateView() {
				// Each ring update passes the elapsed cut time to the controller.
				playerCtrl.setRecordingTime(montageProgress.getCutTimes());
			}
		});

		horizontalScaleBar.setOnScaleSeekBarListener(new XMScaleSeekBar.OnScaleSeekBarListener() {

			@Override
			public void onScaleChanged(int Progress, boolean fromUser) {
				// Only user drags change the zoom; the setProgress calls in onScroll and
				// showScaleBar do not feed back. Progress 12 with 5 small ticks gives 1 + 12/5 =
				// 3.4.
				if (fromUser) {
					scaleProgress = Progress;
					currentScale = 1 + Progress * (1 / (float) horizontalScaleBar.getSmallSubCount());
					playerCtrl.setLogicZoom(1.0, maxTimes, secondLensTimes, currentScale);
				}
			}
		});
		verticalScaleBar.setOnScaleSeekBarListener(new XMScaleSeekBar.OnScaleSeekBarListener() {

			@Override
			public void onScaleChanged(int Progress, boolean fromUser) {
				if (fromUser) {
					scaleProgress = Progress;
					currentScale = 1 + Progress * (1 / (float) verticalScaleBar.getSmallSubCount());
					playerCtrl.setLogicZoom(1.0, maxTimes, secondLensTimes, currentScale);
				}
			}
		});
	}

	/**
	 * Created on the thread that builds the activity; runs notice hiding, the delayed exit and the
	 * replay seek, and onDestroy clears it.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds after midnight of the last reported play position; reset in onDestroy.
	 */
	private int selectedTime = 0;
	/**
	 * Last seek bar value, read when the drag ends.
	 */
	private int progressValue;

	/**
	 * Ignored until the ruler has data and the time has at least three parts. With file start
	 * 3600, end 7200 and position 5400, progress becomes (5400 - 3600) * 100 / 3600 = 50. The bar
	 * is left alone while the user drags it or when end is not after start.
	 */
	@Override
	public void onPlayTimeChanged(String[] date, String[] files) {
		// 有收到的文件消息才加载
		if (!timeFragment.isReady())
			return;

		int length = files.length;
		if (length < 3) {
			return;
		}

		timeFragment.setFileList(files);
		fileFragment.seekToFileTime(files);

		H264_DVR_FILE_DATA fData = fileFragment.getCurrentFileData();
		if (fData != null) {
			// Only the first two characters of the seconds part are used.
			selectedTime = (int) TimeUtils.parseTime(files[0], files[1], files[2].substring(0, 2)); // 时间转秒数

			long st = fData.getLongStartTime(); // 最早开始时间
			long et = fData.getLongEndTime24Hours(); // 最晚结束时间

			if (et > st) {
				int sPos = (int) ((selectedTime - st) * 100 / (et - st));
				if (!isSeekTouching) {
					progressSeekBar.setProgress(sPos);
				}
			}
		}
	}

	/**
	 * Describes the search for the calendar day (month + 1), channel and stream 0, builds the
	 * controller over the window layout and registers this activity for each of its listeners.
	 */
	private void findViews() {
		H264_DVR_FINDINFO findInfo = new H264_DVR_FINDINFO();
		findInfo.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
		findInfo.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
		findInfo.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
		findInfo.st_0_nChannelN0 = channelId;
		findInfo.st_6_StreamType = 0;
		playerCtrl = new PlayBackController(this, 1, wndViewsLayout, findInfo, devId);

		playerCtrl.setPlayStateListener(this);
		playerCtrl.setRecordListener(this);
		playerCtrl.setVideoEventListener(this);
		playerCtrl.setStatusListener(this);
		playerCtrl.setFishEyeListener(this);
		playerCtrl.setDataCallback(this);
		playerCtrl.setOnLensListener(this);
		playerCtrl.setWindowIndex(channelId);

		playerCtrl.setFrameListener(new FishEyeFrameListener() {
			@Override
			public void onFishEyeFrame(PlayerInfo playerInfo, SDK_FishEyeFrame frame) {
				if (frame instanceof SDK_FishEyeFrameSW) {
					// Frame callbacks change views, so the work is posted to the main looper.
					new Handler(Looper.getMainLooper()).post(() -> {
						// lensType 8 enables frame handling and the multi-lens zoom bars; any
						// other SW frame hides the bars, restores the scale buttons and relayouts.
						if (((SDK_FishEyeFrameSW) frame).st_1_lensType == 8) {
							scaleFullButton.setVisibility(View.GONE);
							scaleScrButton.setVisibility(View.GONE);
							playerCtrl.setFrameEnabled(true);
							showScaleBar();
						} else {
							horizontalScaleBar.setVisibility(View.GONE);
							verticalScaleBar.setVisibility(View.GONE);
							scaleFullButton.setVisibility(View.VISIBLE);
							scaleScrButton.setVisibility(View.VISIBLE);
							playerCtrl.setFrameEnabled(false);
							updateLayout();
						}
					});
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean b) { // 切换录像类型后重新搜索

		if (checkBox.getId() == R.id.record_regular) {
			if (b && alarmRecordCheck.isChecked()) {
				playerCtrl.stopPlay();
				searchByRecordType(0, 67108863);
			} else if (!b && alarmRecordCheck.isChecked()) {
				playerCtrl.stopPlay();
				searchByRecordType(0, 0, 12, 8, 18);
			}
		} else if (checkBox.getId() == R.id.record_alarm) {
			if (b && regularRecordCheck.isChecked()) {
				playerCtrl.stopPlay();
				searchByRecordType(0, 67108863);
			} else if (!b && regularRecordCheck.isChecked()) {
				playerCtrl.stopPlay();
				searchByRecordType(0, 17, 7);
			}
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCloudStateEvent(SdCardCloudEvent event) {
		timeFragment.setCloudEntranceVisible(cloudEnabled && event.hasVideoFile);  //是否有云服务

		PlayVideoWnd.WndContentState state;
		if (cloudEnabled && !event.hasVideoFile) {
			state = PlayVideoWnd.WndContentState.SHOW_CLOUD_ENTRANCE;
		} else if (event.hasVideoFile) {
			state = PlayVideoWnd.WndContentState.SHOW_NORAML;
		} else {
			state = PlayVideoWnd.WndContentState.SHOW_NO_FILE;
		}
		playerCtrl.setPlayTouchClicks(state, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SysDevAbilityInfoBean ability = ChannelInfoManager.getInstance().getAbility(PlayBackActivity.this,
						DataCenter.getInstance().getCurrentDevId());
				if (ability != null) {
					boolean supported = ability.getConfigSupports().containsKey("xmc.css.vid.enable.channels");
					Intent intent;
					if (CommonUtils.isCloudV2()) {
						intent = new Intent(PlayBackActivity.this, CloudWebActivity.class);
					} else {
						intent = new Intent(PlayBackActivity.this, OldCloudWebActivity.class);
					}
					intent.putExtra("goodsType", "xmc.css");
					intent.putExtra("devId", DataCenter.getInstance().getCurrentDevId());
					intent.putExtra("devType", DataCenter.getInstance().getDeviceType());
					if (supported) {
						intent.putExtra("isNvr", true);
						intent.putExtra("chnId", Math.max(channelId, 0));
					}
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			enterFullScreen();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			exitFullScreen();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reverses enterFullScreen: the window height goes back to width / aspectRatio, the fullscreen
	 * and no-limits flags are cleared, and isFullScreen is false before updateLayout.
	 */
	private void exitFullScreen() {
		controlsManager.hide();
		controlsManager.removeView(controlsScrLayout);
		controlsManager.refresh();
		if (isMultiLensEnabled) {
			horizontalScaleBar.setVisibility(View.VISIBLE);
			verticalScaleBar.setVisibility(View.GONE);
		}
		wndLayoutParams.height = (int) (screenWidth / aspectRatio);
		wndLayoutParams.width = screenWidth;

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(params);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		isFullScreen = false;

		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
		fishEyeSwitchView.setLayoutParams(param);

		titleBar.setVisibility(View.VISIBLE); // 标题栏
		titleBarScr.setVisibility(View.GONE);
		controlsManager.removeView(titleBarScr);

		updateLayout();

		setViewVisibility2(R.id.ll_right_fun, View.VISIBLE);
		setSeekBarMargin();
		findViewById(R.id.bottom_rl).setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		selectedTime = 0;
		cloudSessionHelper.release();

		if (isDestroySleepDev) {
			CloudSessionHelper.sleepDevice(this, devId);
			CacheUtils.clearDevCache(getDevId());
		}
		if (playerCtrl != null) {
			playerCtrl.stopPlay();
			playerCtrl.unregisterUser();
		}

		if (screenOrientationManager != null) {
			screenOrientationManager.release(this);
		}
		
		handler.removeCallbacksAndMessages(null);
		playbackPresenter.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the Android back key; it goes through the debounced exit instead of the
		// default finish.
		if (keyCode == 4) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Pauses on leaving the foreground; full stop happens in onStop.
		playerCtrl.pausePlay();
		super.onPause();
	}

	// 实时更新时间进度
	@Override
	public void onProgressChanged(SeekBar seekBar, int pos, boolean user) {

		// The bubble shows the time under the thumb: start 3600, end 7200, pos 25 gives 3600 + 25
		// * 3600 / 100 = 4500 seconds, formatted by TimeUtils.
		super.onProgressChanged(seekBar, pos, user);
		progressValue = pos;
		if (user) {
			// 最早录像时间
			H264_DVR_FILE_DATA fData = fileFragment.getCurrentFileData();
			if (fData != null) {
				long st = fData.getLongStartTime();
				long et = fData.getLongEndTime24Hours();
				int selectlength = (int) (pos * (et - st)) / 100; // 0-100根据时间进度反算时间偏移
				BubbleSeekBar bubbleSeekBar = (BubbleSeekBar) seekBar;
				String time2 = TimeUtils.formatTime((int) st + selectlength);
				bubbleSeekBar.setBubbleText(time2);

			}
		}
	}

	@Override
	public void onRestart() {
		// Re-attaches the wake-up callback, so a resumed sleeping device again reloads playback.
		cloudSessionHelper.onResume();
		cloudSessionHelper.setWakeUpCallback(wakeUpCallback);
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		cloudSessionHelper.onResume();
		// 读取是否需要自动增亮
		if (SharedPrefsHelper.getInstance(this).getBoolean("is_auto_brightest", false)) {
			float brightness = CommonUtils.getBrightness(this) / 255F;
			brightness += 0.1F;
			windowParams.screenBrightness = brightness > 1.0F ? 1.0F : brightness;
			getWindow().setAttributes(windowParams);
		}
	}

	/**
	 * True while the user drags the seek bar, so onPlayTimeChanged does not move the thumb under
	 * the finger.
	 */
	private boolean isSeekTouching = false;

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isSeekTouching = true; // 开始拉动进度条
		if (seekBar.getId() == R.id.playback_progress_sb) {
			((BubbleSeekBar) seekBar).showBubble(0);
			controlsManager.setAutoHide(false);
		}
	}

	@Override
	public void onStop() {
		// Runs the same teardown as exit: brightness back to system, session paused and playback
		// stopped.
		resetWindowBrightness();
		super.onStop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isSeekTouching = false; // 结束拖动
		if (seekBar.getId() == R.id.playback_progress_sb) {
			H264_DVR_FILE_DATA fData = fileFragment.getCurrentFileData();
			if (fData != null) {
				long st = fData.getLongStartTime();
				long et = fData.getLongEndTime24Hours();
				int newTime = (int) ((et - st) * progressValue / 100L + st);
				seekToTime(newTime);
				controlsManager.setAutoHide(true);
				controlsManager.refresh();

				BubbleSeekBar bubbleSeekBar = (BubbleSeekBar) seekBar;
				bubbleSeekBar.hideBubble();
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			switch (view.getId()) {
			// 普通录像
			case R.id.record_regular:
				if (regularRecordCheck.isChecked() & alarmRecordCheck.isChecked()) {
				} else if (regularRecordCheck.isChecked()) {
					Toast.makeText(PlayBackActivity.this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
					return true;
				}
				break;
			// 报警录像
			case R.id.record_alarm:
				if (alarmRecordCheck.isChecked() & regularRecordCheck.isChecked()) {
				} else if (alarmRecordCheck.isChecked()) {
					Toast.makeText(PlayBackActivity.this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
					return true;
				}
				break;
			}
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (timeFragment != null) {
			timeFragment.refreshView();
		}
	}

	// 接管FragmentManager管理的fragments
	private void findFragments() {
		// Creates the controls manager, finds both fragments and every view used later, and sets
		// the initial window height to width / aspectRatio.
		controlsManager = new ChannelManager();
		fragmentManager = getSupportFragmentManager();
		fileFragment = (PlayBackByFileFragment) fragmentManager.findFragmentById(R.id.record_by_file_fragment);
		timeFragment = (PlayBackByTimeFragment) fragmentManager.findFragmentById(R.id.record_by_time_fragment);
		LinearLayout controlsLayout = findViewById(R.id.playback_controls_layout);
		voiceButton = ((ButtonCheck) findViewById(R.id.playback_voice)); // 音频控制
		noticeLayout = findViewById(R.id.ll_show_notice_message);
		noticeText = ((TextView) findViewById(R.id.tv_show_notice_message));
		noticeText.setBackgroundColor(Color.argb(0x4c, 0x00, 0x00, 0x00)); // 弹出文字
		noticeImage = findViewById(R.id.iv_show_notice_message);

		regularRecordCheck = findViewById(R.id.record_regular);
		alarmRecordCheck = findViewById(R.id.record_alarm);
		takePhotoButton = findViewById(R.id.playback_takephoto);  //播放控件的快照
		stopButton = findViewById(R.id.playback_stop); //播放控件的暂停
		montageProgress = ((RingProgressView) findViewById(R.id.playback_montage)); //播放控件的录像

		voiceScrButton = ((ButtonCheck) findViewById(R.id.playback_voice_scr)); // 横屏音频控制
		takePhotoScrButton = findViewById(R.id.playback_takephoto_scr);
		stopScrButton = findViewById(R.id.playback_stop_scr);
		montageScrProgress = findViewById(R.id.playback_montage_scr);
		
		montageProgress.setShowCountText(false);
		montageScrProgress.setShowCountText(false);
		montageScrProgress.setImgResource(new int[] { R.drawable.montage_nor_full, R.drawable.montage_sel });

		controlsScrLayout = findViewById(R.id.playback_controls_layout_scr);
		titleBar = findViewById(R.id.playback_title);
		scaleButton = findViewById(R.id.playback_scale); // 竖屏的适应全屏按钮
		scaleFullButton = findViewById(R.id.bc_playback_scale); // 横屏的适应全屏按钮
		scaleScrButton = findViewById(R.id.bc_playback_scale_scr); // 横屏的适应全屏按钮
		fullButton = findViewById(R.id.bc_playback_full);
		fullScrButton = findViewById(R.id.bc_playback_full_scr);
		downloadScrButton = findViewById(R.id.playback_download_scr);
		titleBarScr = findViewById(R.id.playback_title_scr); // 横屏全屏
		scaleTitleText = findViewById(R.id.tv_playback_title_bar_scale);
		dateImage = findViewById(R.id.iv_playback_title_bar_date);
		intervalImage = findViewById(R.id.remoteplay_interval_iv);

		wndContainer = findViewById(R.id.layout_wnd); // 播放窗口
		wndLayoutParams = wndContainer.getLayoutParams();
		wndLayoutParams.height = (int) (screenWidth / aspectRatio);
		wndViewsLayout = ((RelativeLayout) findViewById(R.id.mywndviews));
		smartPlaySwitch = ((CheckBox) findViewById(R.id.smart_play_switch));
		findViewById(R.id.edit_share).setVisibility(View.GONE);

		progressSeekBar = findViewById(R.id.playback_progress_sb);
		playSpeedText = findViewById(R.id.change_play_speed_tv);

		recordTypeImage = findViewById(R.id.iv_record_type);
		recordTypeImage.setImageResource(R.drawable.sd_card);
		horizontalScaleBar = findViewById(R.id.sb_video_scale);
		verticalScaleBar = findViewById(R.id.sb_video_scale_vertical);
		bottomLayout = findViewById(R.id.bottom_rl);
	}

	@Override
	public boolean onWndClick(View view, MotionEvent motionEvent) {
		if (controlsManager.isShowing()) {
			controlsManager.hide();
		} else {
			controlsManager.show();
		}
		fishEyeSwitchView.hideFishInstall();
		return false;
	}

	/**
	 * Time of the last completion that was acted on; -1 means none.
	 */
	private long playCompleteTime = -1;

	// 录像播放完毕
	@Override
	public void onPlayCompleted() {
		// Completions within 60 s of the recorded one are ignored. A later one resets the mark to
		// -1 and is handled, so the next one records a new mark. Handling stops playback, mutes
		// both voice buttons and seeks back to midnight one second later.
		if (playCompleteTime == -1) {
			playCompleteTime = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - playCompleteTime < 60 * 1000) {
				return;
			}
			playCompleteTime = -1;
		}
		Toast.makeText(this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
		fishEyeSwitchView.hideFishInstallPanel();
		fishEyeSwitchView.hideFish180Menu();
		playerCtrl.stopPlay();
		voiceButton.setBtnValue(0);
		voiceScrButton.setBtnValue(0);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				seekToTime(0);
			}
		}, 1000);
	}

	// 远程回放开始缓冲到结束缓冲，按钮显示为停止，可以选择停止，继续播放
	@Override
	public void onMediaResult(MsgContent ex) {
		// Buffering is over, so the stop buttons show playing and the matching fisheye menu
		// appears. For fisheye views the record-type icon is moved down to the left layout's top,
		// and that layout is padded by the icon's height.
		Log.i("tmp---------", "videoBufferEnd");
		stopButton.setBtnValue(1);
		stopScrButton.setBtnValue(1);
		if (playerCtrl.isFish360()) {
			fishEyeSwitchView.showFish();
		} else if (playerCtrl.isFish180()) {
			fishEyeSwitchView.showFish180();
		}
		if (playerCtrl != null && playerCtrl.isFishView()) {
			//设置顶部，左侧的预留Padding
			ViewGroup leftExtraLayout2 = playerCtrl.getLeftExtraLayout();
			if (leftExtraLayout2 != null) {
				leftExtraLayout2.requestLayout();
				recordTypeImage.setPadding(0, leftExtraLayout2.getTop(), 0, 0);
				leftExtraLayout2.setPadding(0, recordTypeImage.getHeight(), 0, 0);
			}
		}
		updateLayout();
	}

	@Override
	public boolean onScroll(View view, MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
		if (isMultiLensEnabled && (horizontalScaleBar.getVisibility() == View.VISIBLE || verticalScaleBar.getVisibility() == View.VISIBLE)) {
			horizontalScaleBar.setProgress((int) ((playerCtrl.calculateOffset(1.0, maxTimes) - 1) / (1 / (float) horizontalScaleBar.getSmallSubCount())));
			verticalScaleBar.setProgress((int) ((playerCtrl.calculateOffset(1.0, maxTimes) - 1) / (1 / (float) verticalScaleBar.getSmallSubCount())));
			scaleProgress = horizontalScaleBar.getProgress();
			currentScale = 1 + horizontalScaleBar.getProgress() * (1 / (float) horizontalScaleBar.getSmallSubCount());
		}
		return false;
	}

	@Override
	public void onReturnFromActivity(Class<?> activityClass, int timeTick) {
		if (isFinishing()) {
			return;
		}

		// 从报警图片页进入时定位到对应文件
		if (AlarmPicViewActivity.class.getSimpleName().equals(fromActivity)) {
			FileIndex fi = fileFragment.getDataManager();
			int startingTime = searchTimeArray[3] * 3600 + searchTimeArray[4] * 60 + searchTimeArray[5];

			int findPosition = fi.findIndex(startingTime);
			if (fileFragment.getDataManager().records.size() > findPosition) {
				timeTick = (int) fileFragment.getDataManager().records.get(findPosition).getLongStartTime();
			}
			fromActivity = null;
		}
		seekToTime(timeTick);

		if (activityClass == fileFragment.getClass()) {
			progressSeekBar.setProgress(0);
			timeFragment.setTimeOffset(timeTick);
		} else {
			fileFragment.scrollToPosition(timeTick);
		}
	}

	/**
	 * Stopping needs isRecordTimeout to be true, else a minimum-time toast is shown and recording
	 * goes on. Starting sets the rings and flag only when startRecord reports success; a finished
	 * clip sets noticeType 2.
	 */
	private void handleMontage() {
		if (playerCtrl.isRecording()) { // 结束本地录像
			if (playerCtrl.isRecordTimeout()) { // 录像时间是否符合要求
				pendingFilePath = playerCtrl.stopRecord();
				if (pendingFilePath != null) {
					if (pendingFilePath.endsWith(".mp4")) {
						showNoticeMessage(true, pendingFilePath, "montage_notice");
					}
					montageProgress.stop();
					montageScrProgress.stop();
					noticeType = 2;
					playerCtrl.setRecording(false);
				}
			} else {
				Toast.makeText(this.getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
			}
		} else {
			if (playerCtrl.startRecord(MyApplication.getVideoPath(playerCtrl.getDeviceId()))) { // 开始录像
				montageProgress.start();
				montageScrProgress.start();
				playerCtrl.setRecording(true);
			}
		}
	}

	/**
	 * Removing and re-adding puts the overlay back as the container's last child, drawn above the
	 * video; a new one is built if the controller changed. While playing it shows the menu for the
	 * lens, and in landscape it is placed bottom-start.
	 */
	private void resetFishEyeView() {
		wndContainer.removeView(fishEyeSwitchView);
		if (!fishEyeSwitchView.getPlayer().equals(playerCtrl)) {
			initFishEyeView();
		} else {
			wndContainer.addView(fishEyeSwitchView);
		}
		if (playerCtrl.getPlayState() == 0) {
			if (playerCtrl.isFish180()) {
				fishEyeSwitchView.showFish180();
			} else if (playerCtrl.isFish360()) {
				fishEyeSwitchView.showFish();
			}
		}
		int orien = getResources().getConfiguration().orientation;
		if (orien == Configuration.ORIENTATION_LANDSCAPE) {
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
			fishEyeSwitchView.setLayoutParams(param);
		}
	}

	@Override
	public void setPlayerEnabled(boolean enabled) {
		// While a record starts the window takes no taps; they come back once it plays.
		wndViewsLayout.setEnabled(enabled);
		wndViewsLayout.setClickable(enabled);
	}

	public void onFileAction(String file, boolean running) {
	}

	/**
	 * Which file type the notice shares: 0 none, 1 snapshot, 2 recording.
	 */
	private int noticeType = 0;

	private Runnable hideNoticeRunnable = new Runnable() { // 隐藏截图/录像提示
		@Override
		public void run() {
			noticeLayout.setVisibility(View.GONE);
		}
	};
	/**
	 * The right title icon opens the same calendar dialog as the date icon.
	 */
	private XTitleBar.RightClickListener titleRightClickListener = new XTitleBar.RightClickListener() {
		@Override
		public void onRightClick() {
			showShareDialog();
		}
	};

	@Override
	public void onProgressUpdate(String s, float v, boolean b) {
	}

	@Override
	public boolean isPlayBackEnabled() {
		return true;
	}

	@Override
	public boolean canSeekTime() {
		return true;
	}

	@Override
	public void onShowPress(View v, MotionEvent event) {
	}

	@Override
	public boolean onDoubleTap(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onLongPress(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(View v, MotionEvent event, MotionEvent event1, float v1, float v2) {
		return false;
	}

	@Override
	public boolean onDown(View v, MotionEvent event) {
		return false;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	@Override
	public void onPermissionGranted(Permission item) {

	}

	@Override
	public void onSettingsResult(boolean settingsOn, Permission item) {

	}

	@Override
	public void onPermissionDenied(Permission item) {

	}

	public void onLoadingChanged(boolean loading) {
	}

	public void onBufferChanged(boolean b) {

	}

	/**
	 * Recomputed on each updateLayout; it changes the touch handling in onWndTouch.
	 */
	private boolean isDualLensMode;
	/**
	 * Set by the file fragment callback in dual-lens mode; while false, updateLayout keeps the
	 * time ruler hidden.
	 */
	private boolean isTimeFragmentShown;

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Toggles the controller's pause state; reloadPlayback calls it when the play state is 1.
	 */
	public void stopPlay() {
		playerCtrl.togglePause();
	}
}
