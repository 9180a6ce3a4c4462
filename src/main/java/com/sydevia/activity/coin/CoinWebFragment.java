package com.sydevia.activity.coin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lib.FunSDK;
import com.lib.sdk.entity.H5TitleBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.sydevia.activity.cloud.view.CloudServiceChannelListActivity;
import com.sydevia.activity.playback.CloudPlayBackActivity;
import com.sydevia.base.BaseH5Activity;
import com.sydevia.base.BaseH5Fragment;
import com.sydevia.data.CoinTaskFinishBean;
import com.sydevia.data.eventbusbean.CoinTaskCheckEvent;
import com.sydevia.data.h5.TaskEnum;
import com.sydevia.data.h5.ToDoCoinTaskBean;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import app.core.manager.channel.ChannelInfoManager;
import app.core.net.api.ServerConfig;
import app.dialog.CalendarDialog;
import app.widget.dialog.loading.LoadingDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;

public class CoinWebFragment extends BaseH5Fragment {
    /**
     * Static, so it is shared by all instances and outlives any one fragment; this class only
     * seeds each task type with 0 the first time that type is requested.
     */
    public static ConcurrentHashMap<TaskEnum, Integer> taskCounts = new ConcurrentHashMap<>();
    /**
     * Set when the cloud-service page opens, so the next onVisible reloads the page once.
     */
    public boolean needReload = false;
    /**
     * Holds the latest finished-task result; the observer in initData consumes it and resets it to
     * null.
     */
    public MutableLiveData<CoinTaskFinishBean> coinTaskResult = new MutableLiveData<>();

    @Override
    public void initData() {
        super.initData();
        // Observed with the fragment as owner, so values are delivered only while the fragment is
        // at least started.
        coinTaskResult.observe(this, coinTaskFinishBean -> {
            if (coinTaskFinishBean != null) {
                CoinTaskDialog.newInstance(coinTaskFinishBean).show(getFragmentManager(), "CoinTaskDialog");
                // Called directly, not through EventBus, to reload the page so it reflects the
                // finished task.
                finishTaskEvent(new CoinTaskCheckEvent());
                // Clearing keeps the same result from being delivered again when the observer
                // becomes active once more; the null this posts is ignored by the check above.
                coinTaskResult.setValue(null);
            }
        });
    }

    @JavascriptInterface
    public void toDoCoinTask(String json) {
        // The WebView calls this on a background thread; it returns quietly once the activity is
        // gone.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        // The catch covers JSON parsing and posting; exceptions thrown inside the posted runnable
        // are not caught here.
        try {
            Gson gson = new Gson();
            ToDoCoinTaskBean toDoCoinTaskBean = gson.fromJson(json, ToDoCoinTaskBean.class);
            // Navigation and UI work must run on the main thread, hence the post to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                // viewRewardedAd only seeds its count and opens nothing; types that match no
                // branch are ignored.
                if (TaskEnum.viewRewardedAd.type() == toDoCoinTaskBean.getType()) {
                    if (!taskCounts.containsKey(TaskEnum.viewRewardedAd))
                        taskCounts.put(TaskEnum.viewRewardedAd, 0);
                } else if (TaskEnum.shareCloudVideo.type() == toDoCoinTaskBean.getType()) {
                    if (!taskCounts.containsKey(TaskEnum.shareCloudVideo))
                        taskCounts.put(TaskEnum.shareCloudVideo, 0);
                    CoinMediaActivity.launch(getActivity());
                } else if (TaskEnum.playBackCloudVideo.type() == toDoCoinTaskBean.getType()) {
                    if (!taskCounts.containsKey(TaskEnum.playBackCloudVideo))
                        taskCounts.put(TaskEnum.playBackCloudVideo, 0);
                    selectPlaybackDevice();
                } else if (TaskEnum.buyCloudService.type() == toDoCoinTaskBean.getType()) {
                    if (!taskCounts.containsKey(TaskEnum.buyCloudService))
                        taskCounts.put(TaskEnum.buyCloudService, 0);
                    openCloudService();
                    needReload = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CalendarDialog playbackHelper;
    public final void selectPlaybackDevice() {
        ChannelInfoManager.getInstance().selectDevice(getActivity(), (devInfo, isNvr, chnId, chnInfo) -> {
            // The picker answers asynchronously, so the activity is checked again before any UI
            // work.
            if (getActivity() == null || getActivity().isDestroyed()) {
                return;
            }
            if (devInfo == null) {
                Toast.makeText(
                        MyApplication.getInstance(),
                        FunSDK.TS("TR_CLOUD_There_is_no_playback_device_avaliable"),
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                // NVR devices go to the channel list using chnInfo; other devices go straight to
                // the calendar with chnId.
                if (isNvr) {
                    openCloudChannelList(devInfo.getSN(), chnInfo);
                } else {
                    startPlayback(devInfo, chnId);
                }
            }
        });
    }

    public final void startPlayback(SDBDeviceInfo devInfo, int chnId) {
        playbackHelper = new CalendarDialog(getActivity(), Calendar.getInstance(), devInfo.getSN(), "h264", 1, 0, true);
        // chnId -1 leaves the dialog's channel unset.
        if (chnId != -1) {
            playbackHelper.setChannel(chnId);
        }
        // The chosen date comes back to this fragment through onDateSelected.
        playbackHelper.setDateSelectListener(this);
        playbackHelper.show();
    }

    public final void openCloudChannelList(String devId, Map<String, Object> map) {
        // Without the enabled-video-channels entry there is nothing to play, so a toast is shown
        // instead.
        if (map == null || !map.containsKey("xmc.css.vid.enable.channels")) {
            Toast.makeText(
                    MyApplication.getInstance(),
                    FunSDK.TS("TR_CLOUD_There_is_no_playback_device_avaliable"),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        Object videoChannels = map.get("xmc.css.vid.enable.channels");
        // Only a String value opens the channel list; any other type gets the same toast.
        if (videoChannels instanceof String) {
            Intent intent = new Intent(getContext(), CloudServiceChannelListActivity.class);
            intent.putExtra("expiration_time", (String) map.get("xmc.css.pic.expirationtime.channels"));
            intent.putExtra("video_enable", (String) map.get("xmc.css.vid.enable.channels"));
            intent.putExtra("max_channel", (Integer) map.get("xmc.css.maxchannel"));
            intent.putExtra("is_activity_destroy_sleep_dev", true);
            intent.putExtra("devId", devId);
            intent.putExtra("isCoinTask", true);
            intent.putExtra("is_activity_destroy_sleep_dev", true);
            startActivity(intent);
        } else {
            Toast.makeText(
                    MyApplication.getInstance(),
                    FunSDK.TS("TR_CLOUD_There_is_no_playback_device_avaliable"),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    public final void openCloudPlayback(Date date, String devId, boolean isNvr, int chnId) {
        Intent intent = new Intent(getActivity(), CloudPlayBackActivity.class);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        intent.putExtra("year", c.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so a date in March is sent as month 2.
        intent.putExtra("month", c.get(Calendar.MONTH));
        intent.putExtra("day", c.get(Calendar.DAY_OF_MONTH));
        intent.putExtra("hour", c.get(Calendar.HOUR_OF_DAY));
        intent.putExtra("min", c.get(Calendar.MINUTE));
        intent.putExtra("sec", c.get(Calendar.SECOND));
        intent.putExtra("isCoinTask", true);
        intent.putExtra("devId", devId);
        intent.putExtra("isNvr", isNvr);
        // chnId is left out when it is -1, so the receiving activity finds no extra.
        if (chnId != -1) {
            intent.putExtra("chnId", chnId);
        }

        getActivity().startActivity(intent);
    }

    public final void openCloudService() {
        BaseH5Activity.start(getActivity(), ServerConfig.resolve("https://cloud-portal.example/index"), FunSDK.TS("Cloud"), "index", null);
    }

    /**
     * EventBus subscriber that the result observer also calls directly; the reload is skipped once
     * the lifecycle has reached DESTROYED.
     */
    @Subscribe()
    public void finishTaskEvent(CoinTaskCheckEvent event) {
        if (Lifecycle.State.DESTROYED != getLifecycle().getCurrentState()) {
            Log.d("tag1", "reload");
            webView.reload();
        }
    }

    @Override
    public void updateTitleBar(H5TitleBean currentH5TitleBean) {
        // Exactly one button with a known funName selects its own look, e.g. ["Done"] shows the
        // translated text and hides the icon. Any other non-empty list shows the icon as it was
        // last set and hides the text.
        List<H5TitleBean.RightFunBtn> rightFunBtn = currentH5TitleBean.getRightFunBtn();
        if (rightFunBtn == null || rightFunBtn.size() == 0) {
            ivRightBtn.setVisibility(View.GONE);
            tvRightBtn.setVisibility(View.GONE);
        } else {
            ivRightBtn.setVisibility(View.VISIBLE);
            if (rightFunBtn.size() == 1 && "coinRule".equals(rightFunBtn.get(0).getFunName())) {
                ivRightBtn.setImageResource(R.drawable.icon_coin_rule);
                ivRightBtn.setVisibility(View.VISIBLE);
                tvRightBtn.setVisibility(View.GONE);
            } else if (rightFunBtn.size() == 1 && "changeRecord".equals(rightFunBtn.get(0).getFunName())) {
                tvRightBtn.setVisibility(View.GONE);
                ivRightBtn.setImageResource(R.drawable.icon_exchange_record);
                ivRightBtn.setVisibility(View.VISIBLE);
            } else if (rightFunBtn.size() == 1 && "Done".equals(rightFunBtn.get(0).getFunName())) {
                tvRightBtn.setVisibility(View.VISIBLE);
                tvRightBtn.setText(FunSDK.TS("Done"));
                ivRightBtn.setVisibility(View.GONE);
            } else {
                ivRightBtn.setVisibility(View.VISIBLE);
                tvRightBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads at most once per return to the page, then clears the flag.
        if (needReload) {
            webView.reload();
        }
        needReload = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onDateSelected(int result, Date date, String devId, int chnId) {
        if (playbackHelper != null) {
            playbackHelper.stop();
        }
        openCloudPlayback(date, devId, false, chnId);
        return false;
    }

    /** Shows or hides the wait dialog over the page while a task report is under way. */
    public void showLoading(boolean show) {
        if (getActivity() == null) {
            return;
        }
        if (show) {
            LoadingDialog.getInstance(getActivity()).show();
        } else if (LoadingDialog.hasInstance(getActivity())) {
            LoadingDialog.getInstance(getActivity()).dismiss();
        }
    }

    /**
     * Static accessor that CoinWebFragment$1 uses to post results into this fragment.
     */
    public static MutableLiveData getCoinTaskResult(CoinWebFragment coinWebFragment) {
        return coinWebFragment.coinTaskResult;
    }
}
