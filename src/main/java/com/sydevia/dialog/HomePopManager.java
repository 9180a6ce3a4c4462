/*
 * Requests the home-page popup banner and shows it in a dialog. show builds the query parameters
 * and enqueues the call. The asynchronous callback hands the first banner to
 * checkFrequencyAndShow. That method counts displays per day in SharedPreferences and then calls
 * showBannerDialog. The dialog loads the banner image, reports show and click events, and sends
 * image clicks to the banner link handler.
 */
package com.sydevia.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.data.XMBannerInfoBean;
import com.sydevia.data.XMBannerInfoShowBean;

import app.base.BaseActivity;
import app.core.analytics.Analytics;
import app.misc.BannerLinkHandler;
import app.misc.FeatureFlags;
import app.misc.ViewUtils;
import app.core.net.api.ApiFactory;
import app.alarm.push.request.CloudApi;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.ui.binding.DialogHomePopBinding;
import app.utils.DateUtils;

import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * banner弹窗
 */
public final class HomePopManager {
    /**
     * Shared by every instance. It is set before the request goes out, and while it is true, show
     * returns without doing anything.
     */
    public static boolean isRequesting;

    public final void show(BaseActivity activity) {
        /**
         * app_key 标题type=2 获取首页弹窗
         */
        if (isRequesting) {
            return;
        }
        // The flag is set before the app key is checked.
        isRequesting = true;
        CloudApi api = ApiFactory.create(CloudApi.class);
        String key = FeatureFlags.getString(MyApplication.getContext(), "APP_KEY");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // campaignType 2 selects the home popup. The app version is always sent.
        Map<String, Object> params = new HashMap<>();
        params.put("appkey", key);
        //首页弹窗
        params.put("campaignType", 2);
        String versionName = AppUtils.getAppVersionName();
        params.put("versionName", versionName);
        String username = DataCenter.getInstance().getLoginUserName();
        // The username parameter is only sent when a user is signed in.
        if (!TextUtils.isEmpty(username)) {
            params.put("username", "" + username);
        }
        Call call2 = api.queryBanner(params);
        Analytics.logEvent("event_bannerad_start", "JF");
        // A null activity gives the callback a null lifecycle.
        Lifecycle lifecycle = activity == null ? null : activity.getLifecycle();
        call2.enqueue(new HomePopManager$show$1(activity, this, lifecycle));
    }

    /**
     * Static entry used by the request callback to reach the instance method.
     */
    public static final void forwardBanner(HomePopManager manager, BaseActivity activity, XMBannerInfoBean b) {
        manager.checkFrequencyAndShow(activity, b);
    }

    /**
     * 频率控制
     */
    public final void checkFrequencyAndShow(BaseActivity activity, XMBannerInfoBean b) {
        XMBannerInfoShowBean frequencyBean = b == null ? null : b.getDisplayFrequencyEntity();
        if (frequencyBean != null) {
            frequencyBean.getType();
        }
        if (frequencyBean != null) {
            frequencyBean.getIntervalTime();
        }
        if (frequencyBean != null) {
            frequencyBean.getTimes();
        }
        //次数
        if (Objects.equals("numberOfTimes", frequencyBean == null ? null : frequencyBean.getType())) {
            int num = frequencyBean.getTimes();
            String date = DateUtils.formatDate(System.currentTimeMillis());
            // The counter key joins today's formatted date with the frequency id, so the count
            // starts from zero each day and for each id.
            int show = SPUtils.getInstance().getInt("home_dialog_" + date + "_" + frequencyBean.getId(), 0);
            // A times value of -1 means no limit. Example: with times 3 and stored 3, the method
            // returns. With stored 2, it writes 3 and shows the dialog.
            if (num != -1 && show >= num) {
                return;
            } else {
                // The count is raised before the dialog is shown.
                SPUtils.getInstance().put("home_dialog_" + date + "_" + frequencyBean.getId(), show + 1);
            }
            showBannerDialog(b, activity);
        }
        //周期controls
        else if (Objects.equals("intervalTime", frequencyBean == null ? null : frequencyBean.getType())) {
        }
    }

    /**
     * Holds the binding of the most recently shown dialog. Each call to showBannerDialog replaces
     * it.
     */
    public DialogHomePopBinding binding;

    public final void showBannerDialog(XMBannerInfoBean b, BaseActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        binding = DialogHomePopBinding.inflate(LayoutInflater.from(activity));
        builder.setView(binding == null ? null : binding.getRoot());
        final AlertDialog dialog = builder.create();
        // Not cancelable, so back and outside taps do nothing. Only the close or image views
        // dismiss it.
        dialog.setCancelable(false);
        // The window settings below come after show() and use the window returned by getWindow().
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        if (window != null) {
            window.setDimAmount(0.4f);
        }
        if (window != null) {
            window.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_tran));
        }
        if (window != null) {
            // Full screen width, height fitted to the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (binding != null) {
            if (binding.ivImage != null) {
                ViewUtils.loadImage$default(binding.ivImage, b == null ? null : b.getPicUrl(), 0, false, null, 14, null);
            }
        }
        // The banner id is sent as a string, which reads "null" when the banner is null.
        Analytics.logEventValue("banner_show", "" + (b == null ? null : b.getId()));

        if (binding != null) {
            if (binding.ivImage != null) {
                // An image tap logs the click, opens the banner's link, dismisses the dialog and
                // reports the click with the id and business type.
                binding.ivImage.setOnClickListener(v -> {
                    Analytics.logEventValue("banner_click", "" + (b == null ? null : b.getId()));
                    BannerLinkHandler.handleBanner(activity, b);
                    dialog.dismiss();
                    new EventTracker(TrackEvent.CLICK_HOME_DIALOG)
                            .put("id", b == null ? null : b.getId())
                            .put("businessType", b == null ? null : b.getBusinessType())
                            .report();
                });
            }
        }
        if (binding != null) {
            if (binding.ivClose != null) {
                binding.ivClose.setOnClickListener(v -> {
                    dialog.dismiss();
                });
            }
        }
        // A show event is reported on every display, apart from the Analytics log above.
        new EventTracker(TrackEvent.SHOW_HOME_DIALOG)
                .put("id", b == null ? null : b.getId())
                .report();
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
    }
}
