/*
 * Drives the personal center screen: it binds its views, routes every tap through one id switch,
 * and keeps a cloud-service card whose state is worked out from the owned devices' channel info,
 * queried one device at a time through callbacks. onCreate registers with FunSDK and EventBus, and
 * onDestroy undoes the EventBus part. The rename dialog sends FunSDK requests whose answers arrive
 * in OnFunSDKResult. A MessageEvent with id 13 schedules a cloud refresh, and logout posts id 3.
 * onViewCreated must run first, because onResume and the state updates use the views it binds and
 * the userInfoManager set by refreshMenuVisibility.
 */
package com.sydevia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.XMUserInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseFragment;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.ScrollForeverTextView;
import com.sydevia.MainActivity;
import com.sydevia.activity.ReceiveFileActivity;
import com.sydevia.activity.account.BindngPhoneActivity;
import com.sydevia.activity.cloud.view.CloudWebActivity;
import com.sydevia.activity.cloud.view.OldCloudWebActivity;
import com.sydevia.activity.cloud_store.CloudMemberData;
import com.sydevia.activity.cloud_store.fragment.H5CloudStoreFragment;
import com.sydevia.activity.coin.CoinWebFragment;
import com.sydevia.activity.localset.AboutAppActivity;
import com.sydevia.activity.localset.FeedbackWebViewActivity;
import com.sydevia.activity.localset.HelpWebActivity;
import com.sydevia.activity.localset.PersonalSettingActivity;
import com.sydevia.activity.localset.PersonalToolsActivity;
import com.sydevia.activity.localset.ThirdServiceActivity;
import com.sydevia.activity.localset.WebMallActivity;
import com.sydevia.activity.share.view.ShareManagerActivity;
import com.sydevia.base.BaseH5Activity;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.EditTextDialog;
import com.sydevia.dialog.LineWebViewDlg;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.dialog.DialogHelper;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.core.net.api.ApiFactory;
import app.core.net.api.ServerConfig;
import app.alarm.push.request.CloudApi;
import app.core.manager.user.UserInfoManager;
import app.misc.FeatureFlags;
import app.common.misc.NetworkHelper;
import app.misc.Logger;
import app.util.UsernameValidator;
import app.widget.dialog.loading.LoadingDialog;
import app.base.util.ScreenUtils;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心页
 *
 */
public class LocalSettingFragment extends BaseFragment implements View.OnClickListener, IFunSDKResult {
    public Button logoutButton;
    /**
     * These list items are bound in onViewCreated and all share this fragment as their click
     * listener; refreshMenuVisibility decides which of them are shown.
     */
    public ListSelectItem lineNotifyItem, feedbackItem, aboutItem, receiveFileItem, settingsItem, mallItem, bindingMobileItem;
    /**
     * Handle returned by FunSDK.RegUser in onCreate; rename and username-check requests pass it so
     * that their results come back to OnFunSDKResult.
     */
    public int regUserId;
    /**
     * Set in onAttach before the super call; used as the context for intents, toasts, preferences
     * and loading dialogs.
     */
    public Activity activity;
    /**
     * Only the dialog created by logout is kept here, so that onDestroy can dismiss it.
     */
    public LoadingDialog loadingDialog;
    public ListSelectItem helpItem;
    /**
     * Assigned in refreshMenuVisibility. onResume calls requestUserInfo on it, which depends on
     * onViewCreated having already run.
     */
    public UserInfoManager userInfoManager;
    public ScrollForeverTextView userNameText;
    public ImageView userHeadImage;
    public ListSelectItem toolsItem;// 辅助功能
    public ListSelectItem shareManagerItem;
    public ListSelectItem voiceServiceItem;

    /**
     * Created on the first showModifyUsernameDialog call and reused after that; OnFunSDKResult
     * reads its current input.
     */
    public EditTextDialog usernameDialog;
    /**
     * Last name sent for a duplicate check. A USER_NAME_CHECK result is applied only while the
     * dialog input still equals this value, so answers for text the user has since changed are
     * dropped.
     */
    public String checkingUsername = "";
    /**
     * Name submitted for renaming, held until the MODIFY_USER_NAME result arrives so it can be
     * stored and shown.
     */
    public String newUsername = "";
    public TextView descText, // 描述
            learnMoreText, // 了解更多
            cloudStateText, // 状态
            orderText,// 我的订单
            cloudText,// 我的存储
            couponText,// 我的优惠券
            welfareText,// 我的福利分
            coinCountText;// 金币数
    public LinearLayout
            cloudServiceLayout, // 我的存储入口
            cloudServiceTopLayout;// 我的存储入口上方部分
    public ImageView coinTipsImage;

    /**
     * Hidden at start and shown by updateCloudState for any state other than 0.
     */
    public ConstraintLayout centerItemList;
    // 云服务状态 0:隐藏 1:未激活 2:使用中 3:已到期
    public int cloudState = 0;// 默认云服务是不存在的
    /**
     * First owned device reported as not activated or expired; its SN goes to the cloud web page.
     * refreshDeviceCloudState assigns it only while it is null, so it carries over from one
     * refresh to the next.
     */
    public SDBDeviceInfo deviceInfo;// 设备信息

    /**
     * Main-looper handler used only to debounce the delayed cloud refresh that event 13 triggers.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Inflates with attachToRoot false and returns the view, so the container does not get the
     * view added at this point.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_personal_center, container, false);
    }

    /**
     * Set by the loadUserInfo callback: true when the phone or the email is bound. onResume then
     * uses the theme colour and skips a new user-info request.
     */
    public boolean bindingComplete = false;

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach, so the field is already set by the time the base class
        // reacts to attachment.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view in the layout, and the view id selects the
        // action. Ids with no case fall to default and do nothing.
        switch (v.getId()) {
            // Head image and name both open the rename dialog. That method returns without showing
            // anything unless the login type and the current username allow renaming.
            case R.id.userhead:
            case R.id.local_user:
                // 修改用户名
                showModifyUsernameDialog();
                break;
            case R.id.local_xm_mall:
                // A network type of 0 is treated as offline: a toast is shown and the mall page is
                // not opened.
                if (NetworkHelper.getNetworkType(activity) == 0) {
                    Toast.makeText(activity, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    break;
                }
                startActivity(new Intent(activity, WebMallActivity.class));
                break;
            case R.id.linked_line_notify_set:
                openLineNotify();
                break;
            case R.id.personal_set:
                startActivity(new Intent(activity, PersonalSettingActivity.class));
                break;
            case R.id.personal_share_manager:
                // 授权管理
                startActivity(new Intent(activity, ShareManagerActivity.class));
                break;
            case R.id.personal_tools://辅助功能
                startActivity(new Intent(activity, PersonalToolsActivity.class));
                break;
            case R.id.personal_feedback:
                Intent intent = new Intent(activity, FeedbackWebViewActivity.class);
                intent.putExtra("feedback_jump_path_name", "home");
                startActivity(intent);
                break;
            case R.id.personal_about:
                startActivity(new Intent(activity, AboutAppActivity.class));
                break;
            case R.id.personal_help:
                startActivity(new Intent(activity, HelpWebActivity.class));
                break;
            case R.id.logout_account:
                // While the is_downloading preference is true, a cancelable confirm warns about
                // the download first. In both branches only confirming calls logout, and cancel
                // does nothing.
                if (SharedPrefsHelper.getInstance(activity).getBoolean("is_downloading", false)) {
                    DialogHelper.showConfirmCancelDialogCancelable(activity, FunSDK.TS("TR_DownLoad_Logout"), new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logout();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, true);
                } else {
                    // Only the second listener calls logout; the null argument leaves the other
                    // button with no action of its own.
                    DialogHelper.showDialogWithCustomButtons(getContext(), FunSDK.TS("TR_Logout_Tips"), FunSDK
                            .TS("cancel"), FunSDK.TS("ok"), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                        }
                    });
                }
                break;
            case R.id.receive_file_manager:
                Intent receiveFileIntent = new Intent(activity, ReceiveFileActivity.class);
                receiveFileIntent.putExtra("receive_file_jump_from", 1);
                startActivity(receiveFileIntent);
                break;
            case R.id.il_third_voice_service:// 第三方语音
                startActivity(new Intent(getContext(), ThirdServiceActivity.class));
                break;
            case R.id.binding_mobile:   //绑定手机
                Intent bindIntent = new Intent(activity, BindngPhoneActivity.class);
                startActivity(bindIntent);
                break;
            // Casts the host to MainActivity to switch to tab 2, so hosting this fragment in any
            // other activity throws ClassCastException here.
            case R.id.tv_learn_more:
                // 跳转到 第一个购买云存储界面
                ((MainActivity) getActivity()).selectTab(2);
                // 埋点
                new EventTracker(TrackEvent.CLICK_MY_NO_AD_CLOUD).track();
                break;
            case R.id.tv_cloud_state:
                // State 1 or 3 goes to the purchase tab, state 2 opens the renewal web page for
                // deviceInfo, and state 0 opens nothing. The tap is tracked in every case.
                if (cloudState == 1
                        || cloudState == 3) {
                    // 跳转到 第一个购买云存储界面
                    ((MainActivity) getActivity()).selectTab(2);
                } else if (cloudState == 2) {
                    Intent cloudWebIntent;
                    // 新云服务器跳转逻辑
                    if (CommonUtils.isNewCloudServer()) {
                        cloudWebIntent = new Intent(getContext(), CloudWebActivity.class);
                    } else {
                        // 旧云服务器跳转逻辑
                        cloudWebIntent = new Intent(getContext(), OldCloudWebActivity.class);
                    }
                    cloudWebIntent.putExtra("devId", deviceInfo.getSN());
                    cloudWebIntent.putExtra("goodsType", "xmc.css");// 续费产品类型
                    startActivity(cloudWebIntent);
                }

                // 埋点
                new EventTracker(TrackEvent.CLICK_MY_CLOUD_STATE)
                        // 状态：未激活:1 ; 使用中:2 ; 已到期:3
                        .addParam("state", cloudState)
                        .track();
                break;
            case R.id.tv_order:    // Cloud_Order
                // Order, cloud disk and coupon all open the same resolved base URL and differ only
                // in title and page key ("order", "cloudStorage", "coupons"). The cloud disk also
                // passes H5CloudStoreFragment.
                BaseH5Activity.openH5Page(getActivity(), ServerConfig.resolve("https://cloud-store.example/index"),
                        FunSDK.TS("TR_Cloud_Order"), "order", null);
                // 埋点
                new EventTracker(TrackEvent.CLICK_MY_ORDER).track();
                break;
            case R.id.tv_cloud:// 云盘
                // 埋点
                new EventTracker(TrackEvent.CLICK_MY_DISK).track();
                // 跳转H5页面
                BaseH5Activity.openH5Page(getActivity(), ServerConfig.resolve("https://cloud-store.example/index"),
                        FunSDK.TS("TR_CLOUD_CLOUD_Disk"), "cloudStorage", H5CloudStoreFragment.class);
                break;
            case R.id.tv_coupon:    // 优惠券
                BaseH5Activity.openH5Page(getActivity(), ServerConfig.resolve("https://cloud-store.example/index"),
                        FunSDK.TS("TR_Cloud_Coupon"), "coupons", null);
                // 埋点
                new EventTracker(TrackEvent.CLICK_MY_COUPON).track();
                break;
            // Welfare and coin count open the same points page. The coin tips are marked as seen
            // before it opens, and the tracked event depends on which view was tapped.
            case R.id.tv_welfare:    // 福利分兑换
            case R.id.tv_coin_count:
                UserInfoManager.markCoinTipsSeen(getActivity());
                BaseH5Activity.openH5Page(getActivity(), ServerConfig.resolve("https://points-mall.example/#/"),
                        FunSDK.TS("TR_Cloud_Welfare"), "index", CoinWebFragment.class);

                if (v.getId() == R.id.tv_coin_count) {
                    // 福利分 - 埋点
                    new EventTracker(TrackEvent.CLICK_MY_POINT).track();
                } else {
                    // 福利分兑换 - 埋点
                    new EventTracker(TrackEvent.CLICK_MY_WELFARE).track();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录
     */
    public final void logout() {
        // Shows a loading dialog, writes the logout flag, clears the stored binding preferences
        // and posts MessageEvent 3. This fragment's own subscriber reacts only to id 13, so event
        // 3 is handled by other subscribers.
        loadingDialog = LoadingDialog.create(getContext());
        loadingDialog.showMessage("");

        SharedPrefsHelper.getInstance(getContext()).putBoolean("LOGIN_OUT_FLAG", true);
        SharedPrefsHelper.getInstance(getContext()).putBoolean("alexa_is_binding", false);
        SharedPrefsHelper.getInstance(getContext()).putString("alexa_temp_userid", "");
        EventBus.getDefault().post(new MessageEvent(3));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RegUser runs here so regUserId exists before any rename request. The EventBus
        // registration must stay paired with the unregister in onDestroy.
        regUserId = FunSDK.RegUser(this);
        // 注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Dismisses the logout loading dialog if one was created, then unregisters from EventBus
        // to match the register call in onCreate.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // 销毁事件
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the cloud state is refreshed (only when
        // logged in) and the points are requested; requestCloudPoints checks login on its own.
        if (!hidden) {
            if (DataCenter.getInstance().isLoggedIn(getContext())) {
                // 刷新设备云服务状态
                refreshDeviceCloudState();
            }
            // 请求云积分数
            requestCloudPoints();
        }
    }

    @Override
    public void onResume() {
        // Logged in: shows the name from the cached user info, or the stored username when there
        // is none. Not logged in: shows the visitor label for last login type 2 and a different
        // label for any other type.
        super.onResume();
        if (DataCenter.getInstance().isLoggedIn(getContext())) {
            if (DataCenter.getInstance().getUserInfo() != null) {
                userNameText.setText(CommonUtils.formatDisplayText(DataCenter.getInstance().getUserInfo().getUsername()));
            } else {
                userNameText.setText(CommonUtils.formatDisplayText(DataCenter.getInstance().getUserName()));
            }

            // Once binding is complete the name uses the theme colour. Otherwise fresh user info
            // is requested and the default colour is used until refreshMenuVisibility's callback
            // sets it.
            if (bindingComplete) {
                userNameText.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                userInfoManager.requestUserInfo();
                userNameText.setTextColor(getResources().getColor(R.color.default_normal_text_color));
            }
        } else {
            if (DataCenter.getInstance().getLastLoginType(getContext()) == 2) { //访客操作
                userNameText.setText(FunSDK.TS("login_visit"));
            } else {
                userNameText.setText(FunSDK.TS("Current_link_model_ap"));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds all views and wires the listeners first. After that it refreshes the cloud state,
        // menu visibility, header margin and points, because each of those steps writes to the
        // bound views.
        super.onViewCreated(view, savedInstanceState);
        userHeadImage = view.findViewById(R.id.userhead);
        userNameText = view.findViewById(R.id.local_user);
        mallItem = view.findViewById(R.id.local_xm_mall);
        bindingMobileItem = view.findViewById(R.id.binding_mobile);
        settingsItem = view.findViewById(R.id.personal_set);
        feedbackItem = view.findViewById(R.id.personal_feedback);
        aboutItem = view.findViewById(R.id.personal_about);
        helpItem = view.findViewById(R.id.personal_help);
        shareManagerItem = view.findViewById(R.id.personal_share_manager);
        toolsItem = view.findViewById(R.id.personal_tools);
        logoutButton = view.findViewById(R.id.logout_account);
        lineNotifyItem = view.findViewById(R.id.linked_line_notify_set);
        receiveFileItem = view.findViewById(R.id.receive_file_manager);
        voiceServiceItem = view.findViewById(R.id.il_third_voice_service);

        descText = view.findViewById(R.id.tv_tv_item_desc);
        learnMoreText = view.findViewById(R.id.tv_learn_more);
        cloudStateText = view.findViewById(R.id.tv_cloud_state);
        cloudServiceLayout = view.findViewById(R.id.ll_cloud_service);
        cloudServiceTopLayout = view.findViewById(R.id.ll_cloud_service_top);
        orderText = view.findViewById(R.id.tv_order);
        cloudText = view.findViewById(R.id.tv_cloud);
        couponText = view.findViewById(R.id.tv_coupon);
        welfareText = view.findViewById(R.id.tv_welfare);
        coinTipsImage = view.findViewById(R.id.iv_coin_tips);
        coinCountText = view.findViewById(R.id.tv_coin_count);
        centerItemList = view.findViewById(R.id.cl_center_item_list);

        // Coin count and the center list stay hidden until updateCloudState receives a state other
        // than 0.
        coinCountText.setVisibility(View.GONE);
        coinTipsImage.setVisibility(UserInfoManager.shouldShowCoinTips(getActivity()) ? View.VISIBLE : View.GONE);
        centerItemList.setVisibility(View.GONE);

        learnMoreText.setText(FunSDK.TS("more") + " >");
        userNameText.setUnderLine(false);
        learnMoreText.setOnClickListener(this);
        userHeadImage.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        mallItem.setVisibility(View.GONE);
        bindingMobileItem.setVisibility(View.GONE);
        mallItem.setOnClickListener(this);
        bindingMobileItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        toolsItem.setOnClickListener(this);
        shareManagerItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        lineNotifyItem.setOnClickListener(this);
        receiveFileItem.setOnClickListener(this);
        voiceServiceItem.setOnClickListener(this);

        cloudStateText.setOnClickListener(this);
        // ll_cloud_service has no case in onClick, so a tap on the layout itself lands in default.
        cloudServiceLayout.setOnClickListener(this); // 点击布局
        cloudText.setOnClickListener(this);
        orderText.setOnClickListener(this);
        couponText.setOnClickListener(this);
        welfareText.setOnClickListener(this);
        coinCountText.setOnClickListener(this);

        if (DataCenter.getInstance().isLoggedIn(getContext())) {
            // 刷新设备云服务状态
            refreshDeviceCloudState();
        }
        refreshMenuVisibility();
        adjustHeaderMargins();
        // 请求积分数
        requestCloudPoints();
    }

    /**
     * 请求云积分
     */
    public void requestCloudPoints() {
        // 如果没有登录 则不走这个请求
        if (!DataCenter.getInstance().isLoggedIn(MyApplication.getAppContext())) {
            return;
        }
        Logger.log("tag1", "请求积分");
        // The callback is tied to this fragment's lifecycle through getLifecycle.
        ApiFactory.create(CloudApi.class).createCall().enqueue(new RequestCallBack<BaseResponse>(getLifecycle())
        {
            @Override
            public void onError(String msg) {
                Logger.log("tag1", Thread.currentThread().getName() + "--" + msg);
            }

            @Override
            public void onSuccess(Response<BaseResponse> response) {
                try {
                    // The response data is parsed as a Double and truncated with longValue; for
                    // example "128.0" displays as the points label followed by " 128". A null body
                    // or data that cannot be parsed is caught and leaves the text unchanged.
                    Double coinCount = Double.valueOf(response.body().getData().toString());
                    coinCountText.setText(FunSDK.TS("TR_Cloud_Points") + " " + coinCount.longValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置沉浸式菜单顶部边距
     */
    public final void adjustHeaderMargins() {
        // Waits for a layout pass before reading and changing the head image's layout params,
        // since the status bar height is added to the top margin at that point.
        userHeadImage.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Example: at density 2 with a 48px status bar, the 27dp value gives 54px
                        // and the top margin becomes 102px, while the 13dp left margin becomes
                        // 26px.
                        int statusBarHeight = ScreenUtils.getStatusBarHeight(MyApplication.getAppContext());
                        int bottomMarginDP = ScreenUtils.dpToPx(MyApplication.getAppContext(), 27.0F);
                        int leftMarginDP = ScreenUtils.dpToPx(MyApplication.getAppContext(), 13.0F);

                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                                userHeadImage.getLayoutParams();

                        // 将 StatusBar 高度加到顶部边距中
                        int totalBottomMargin = bottomMarginDP + statusBarHeight;
                        params.setMargins(leftMarginDP, totalBottomMargin, 0, 0);

                        userHeadImage.setLayoutParams(params);

                        // The listener removes itself after the first pass, so the setLayoutParams
                        // call does not keep triggering it on later layouts.
                        userHeadImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        LoadingDialog.create(activity).dismiss();
        // Results whose arg1 is -214313 are skipped entirely. Any other negative arg1 with a seq
        // below 69905 goes to the shared error handler. Username checks send seq 69905 plus the
        // name length, so their negative results get past that handler and reach USER_NAME_CHECK.
        if (msg.arg1 != -214313) {
            if (msg.arg1 < 0 && msgContent.seq < 69905) {
                /*
                 * Code中添加错误处理信息
                 */
                ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                return 0;
            }
            switch (msg.what) {
                case EUIMSG.USER_NAME_CHECK: // 用户名是否已注册
                    // Applies the answer only if it is for the text still in the dialog; a
                    // negative arg1 here means the name is already registered, so the confirm
                    // button is disabled.
                    if (checkingUsername.equals(usernameDialog.getInputText())) {
                        if (msg.arg1 < 0) {
                            usernameDialog.setTipText(FunSDK.TS("already_register_username"));
                            usernameDialog.setTextColor(getResources().getColor(R.color.red));
                            usernameDialog.setConfirmButtonState(false, getResources()
                                    .getColor(R.color.hint_color));
                        } else {
                            usernameDialog.setTipText(FunSDK.TS("Modify_The_Username_Tips"));
                            usernameDialog.setTextColor(getResources().getColor(R.color.black));
                            usernameDialog.setConfirmButtonState(true, getResources()
                                    .getColor(R.color.theme_color));
                        }
                    }
                    break;
                // Rename requests are sent with seq 0, so a failed rename goes to the error
                // handler above and only a success reaches this case.
                case EUIMSG.MODIFY_USER_NAME: // 修改用户名
                    Toast.makeText(activity.getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT)
                            .show();
                    // 持久化数据便于显示
                    SharedPrefsHelper.getInstance(activity).putString("user_sys_username_wechat", newUsername);
                    userNameText.setText(newUsername);
                    // Stores the name, also in the kept user info that onResume shows, and re-runs
                    // onResume so the name text and colour follow the same rules as a normal resume.
                    DataCenter.getInstance().setLoginUserName(newUsername);
                    // Relies on getUserInfo being non-null; showModifyUsernameDialog returns early
                    // when it is null, so the dialog can only be confirmed when user info existed.
                    DataCenter.getInstance().getUserInfo().setUsername(newUsername);
                    onResume();
                    break;
                default:
                    break;
            }
        }

        return 0;
    }

    /**
     * 刷新云服务状态
     */
    public final void refreshDeviceCloudState() {
        // Resets the state to 0 and hides the card first, so with no devices, or only shared ones,
        // the card stays hidden.
        cloudState = 0;
        // 设置菜单云服务
        updateCloudState(0);
        // 取设备信息
        List<SDBDeviceInfo> deviceInfos = DataCenter.getInstance().getDeviceInfos();
        if (deviceInfos == null || deviceInfos.isEmpty()) {
            return;
        }
        // 排除分享设备
        List<SDBDeviceInfo> myDevices = new ArrayList<>();
        for (SDBDeviceInfo deviceInfo : deviceInfos) {
            if (!deviceInfo.isSharedDev()) {
                myDevices.add(deviceInfo);
            }
        }
        // 没有自己的列表 退出
        if (myDevices.size() == 0) {
            return;
        }
        // 遍历设备 获取产品数据 判断是否已到期或进入未激活
        AtomicInteger devicesCount = new AtomicInteger();
        devicesCount.set(0);
        final boolean[] isActive = {false};
        final boolean[] isExpired = {false};
        final boolean[] isUnOpen = {false};

        // 遍历设备 获取产品数据 判断是否已到期或进入未激活
        for (final SDBDeviceInfo item : myDevices) {
            devicesCount.incrementAndGet();
            ChannelInfoManager.getInstance().queryChannelInfo(getContext(),
                    item.getSN(), false, new OnDetectionResultCallback<Map<String, Object>>() {
                        @Override
                        public void onResult(Map<String, Object> map) {
                            // A null map still counts down but sets no flag, so a failed query
                            // does not change the combined result.
                            devicesCount.decrementAndGet();
                            if (map != null) {
                                int detectionStatus = ChannelInfoManager.getInstance()
                                        .getChannelCount(map);
                                if (detectionStatus == 1) {  // 使用中
                                    // An in-use device updates the card at once, without waiting
                                    // for the other devices.
                                    cloudState = 2;
                                    updateCloudState(2);
                                    isActive[0] = true;
                                } else if (detectionStatus == 3) {  // 未激活
                                    if (deviceInfo == null) {
                                        deviceInfo = item;
                                    }
                                    isUnOpen[0] = true;
                                } else if (detectionStatus == 2) {  // 已到期
                                    if (deviceInfo == null) {
                                        deviceInfo = item;
                                    }
                                    isExpired[0] = true;
                                }
                            }

                            // When the counter reaches zero the flags are combined by priority: in
                            // use, then not activated, then expired. Example: devices reporting 3
                            // and 2 set isUnOpen and isExpired, and the card shows state 1. If
                            // nothing was flagged, it stays at 0.
                            if (devicesCount.get() <= 0) {
                                // 更新状态
                                if (isActive[0]) {  // 使用中
                                    cloudState = 2;
                                    updateCloudState(2);
                                } else if (isUnOpen[0]) { // 未激活
                                    cloudState = 1;
                                    updateCloudState(1);
                                } else if (isExpired[0]) { // 过期
                                    cloudState = 3;
                                    updateCloudState(3);
                                }
                            }
                        }
                    }

            );
        }

    }

    public final void updateCloudState(int state) {
        // Returns while any needed view is unbound or the fragment has no context, for example
        // when a late callback arrives after detach.
        if (getContext() == null || cloudServiceLayout == null || coinCountText == null ||
                coinTipsImage == null || centerItemList == null || cloudStateText == null) {
            return;
        }
        // Shows everything first so that each case hides only what it needs. A state outside 0 to
        // 3 leaves all of it visible with the previous texts and colours.
        cloudServiceLayout.setVisibility(View.VISIBLE);
        coinCountText.setVisibility(View.VISIBLE);
        coinTipsImage.setVisibility(UserInfoManager.shouldShowCoinTips(getActivity()) ? View.VISIBLE : View.GONE);
        centerItemList.setVisibility(View.VISIBLE);
        cloudStateText.setVisibility(View.VISIBLE);

        switch (state) {
            case 0: // 隐藏
                cloudServiceLayout.setVisibility(View.GONE);
                coinCountText.setVisibility(View.GONE);
                centerItemList.setVisibility(View.GONE);
                break;
            case 1: // 未激活
                cloudStateText.setText(FunSDK.TS("TR_Activate_Now"));
                // 0xffffffff is opaque white in ARGB.
                cloudStateText.setTextColor(0xffffffff);
                cloudStateText.setBackground(getResources().getDrawable(R.drawable.list_cloud_unopen_shape));

                // Changes the color of the existing top background in place; the cast requires
                // that background to be a GradientDrawable, otherwise it throws
                // ClassCastException.
                GradientDrawable backgroundTop = (GradientDrawable) cloudServiceTopLayout.getBackground();
                backgroundTop.setColor(getResources().getColor(R.color.gray_52B3AF));
                cloudServiceTopLayout.setBackground(backgroundTop);

                descText.setText(FunSDK.TS("TR_Cloud_Privileges_UnOpen"));
                break;
            case 3: // 已到期
                cloudStateText.setText(FunSDK.TS("TR_Renew_Now"));
                cloudStateText.setBackground(getResources().getDrawable(R.drawable.lst_local_cloud_overdue_shape));
                cloudStateText.setTextColor(getResources().getColor(R.color.red_52B3AF));

                GradientDrawable backgroundTop2 = (GradientDrawable) cloudServiceTopLayout.getBackground();
                backgroundTop2.setColor(getResources().getColor(R.color.red_52B3AF));
                cloudServiceTopLayout.setBackground(backgroundTop2);

                descText.setText(FunSDK.TS("TR_Cloud_Privileges_Expired"));
                break;
            case 2: // 使用中
                // The action button is hidden while the service is in use, so a tap on it cannot
                // reach onClick in this state.
                cloudStateText.setVisibility(View.GONE);

                GradientDrawable backgroundTop3 = (GradientDrawable) cloudServiceTopLayout.getBackground();
                backgroundTop3.setColor(getResources().getColor(R.color.green_52B3AF));
                cloudServiceTopLayout.setBackground(backgroundTop3);

                descText.setText(FunSDK.TS("TR_Cloud_Privileges_Using"));
                break;
        }
    }

    public final void updateUserHead() {
        // Picks the avatar from the last login type: 5 to 8 get their own logos, and any other
        // value gets the plain account logo.
        int lastLoginType = DataCenter.getInstance().getLastLoginType(getContext());
        switch (lastLoginType) {
            case 8: // LINE
                userHeadImage.setImageResource(R.drawable.userhead_logo_line);
                break;
            case 7: // Facebook
                userHeadImage.setImageResource(R.drawable.userhead_logo_facebook);
                break;
            case 6: // Google
                userHeadImage.setImageResource(R.drawable.userhead_logo_google);
                break;
            case 5: // 微信
                userHeadImage.setImageResource(R.drawable.userhead_logo_wechat);
                break;
            default:
                userHeadImage.setImageResource(R.drawable.userhead_logo_account);
                break;
        }
    }

    /**
     * 根据用户登录类型决定菜单可见性
     */
    public final void refreshMenuVisibility() {
        // 是否开启网盘
        boolean openCloud = CloudMemberData.isCloudDiskSwitchOn();
        // 如果关闭了云盘开关，则隐藏云盘入口
        cloudText.setVisibility(openCloud ? View.VISIBLE : View.GONE);
        // Logs the cloud disk switch value that decided the cloud entry's visibility just above.
        FunSDK.Log("CloudDisk openCloud = " + openCloud);

        DataCenter.getInstance().getDeviceInfos();

        // Help depends on the SUPPORT_HELP flag here, but the logged-out branch below can hide it
        // again for login type 3.
        if (FeatureFlags.isFeatureEnabled(getContext(), "SUPPORT_HELP")) {
            helpItem.setVisibility(View.VISIBLE);
        } else {
            helpItem.setVisibility(View.GONE);
        }

        // Share management needs both the SUPPORT_NEW_SHARE flag and a logged-in user.
        if (FeatureFlags.isFeatureEnabled(getContext(), "SUPPORT_NEW_SHARE")
                && DataCenter.getInstance().isLoggedIn(getActivity())) {
            shareManagerItem.setVisibility(View.VISIBLE);
        } else {
            shareManagerItem.setVisibility(View.GONE);
        }
        // The logged-in branch only ever makes the voice item visible. When the
        // support_voice_speaker preference is empty, the item keeps the visibility it already had.
        if (DataCenter.getInstance().isLoggedIn(getContext())) {
            settingsItem.setVisibility(View.VISIBLE);

            // 如果支持语音服务,则显示
            if (!TextUtils.isEmpty(SharedPrefsHelper.getInstance(getContext()).getString("support_voice_speaker", ""))) {
                voiceServiceItem.setVisibility(View.VISIBLE);
            }
        } else {
            // When logged out, last login type 3 hides feedback and help, and type 2 hides only
            // feedback.
            if (DataCenter.getInstance().getLastLoginType(getContext()) == 3) {
                feedbackItem.setVisibility(View.GONE);  //隐藏意见反馈
                helpItem.setVisibility(View.GONE);  //隐藏使用帮助
            }
            if (DataCenter.getInstance().getLastLoginType(getContext()) == 2) { //访客操作
                feedbackItem.setVisibility(View.GONE);  //隐藏意见反馈
            }

            settingsItem.setVisibility(View.GONE);
            voiceServiceItem.setVisibility(View.GONE);
        }
        // LINE 登录时显示 LINE 通知
        if (DataCenter.getInstance().getLastLoginType(getContext()) == 8) {
            lineNotifyItem.setVisibility(View.VISIBLE);
        } else {
            lineNotifyItem.setVisibility(View.GONE);
        }
        // The receive-file entry is shown only on Android 10 (API 29) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            receiveFileItem.setVisibility(View.VISIBLE);
        } else {
            receiveFileItem.setVisibility(View.GONE);
        }

        userInfoManager = UserInfoManager.getInstance(getActivity());
        // The callback shows the bind-phone item only when neither phone nor email is bound, and
        // it sets bindingComplete to match. A non-empty username is cached in DataCenter, then
        // shown underlined in the default colour if it may be renamed, or plainly in the theme
        // colour if not. Exceptions are caught and printed.
        userInfoManager.loadUserInfo(new UserInfoManager.Callback() {
            @Override
            public void onUserInfo(XMUserInfoBean userInfo) {
                if (userInfo == null) {
                    return;
                }
                try {
                    if (userInfo.isNeedBindPhone() && userInfo.isNeedBindEmail()) {   // 手机和邮箱都没绑定才显示绑定手机
                        bindingMobileItem.setVisibility(View.VISIBLE);
                        bindingComplete = false;
                    } else {
                        bindingMobileItem.setVisibility(View.GONE);
                        bindingComplete = true;
                    }
                    // 设置用户名
                    if (!TextUtils.isEmpty(userInfo.getUsername())) {
                        DataCenter.getInstance().setUserInfo(userInfo);
                        if (DataCenter.getInstance().isSpecialLoginType(getContext()) && UserInfoManager.isUsernameEditable(userInfo.getUsername())) {
                            userNameText.setText(CommonUtils.formatDisplayText(userInfo.getUsername()));
                            userNameText.setUnderLine(true);
                            userNameText.setTextColor(getResources().getColor(R.color.default_normal_text_color));
                        } else {
                            userNameText.setUnderLine(false);
                            userNameText.setText(CommonUtils.formatDisplayText(userInfo.getUsername()));
                            userNameText.setTextColor(getResources().getColor(R.color.theme_color));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The avatar is set right away from the last login type and does not wait for the
        // user-info callback.
        updateUserHead();
    }

    /**
     * 修改用户名
     */
    public final void showModifyUsernameDialog() {
        // The dialog opens only for the special login type, with cached user info whose username
        // may still be edited; otherwise the tap does nothing.
        if (!DataCenter.getInstance().isSpecialLoginType(getContext())) {
            return;
        } else if (DataCenter.getInstance().getUserInfo() == null) {
            return;
        } else if (!UserInfoManager.isUsernameEditable(DataCenter.getInstance().getUserInfo().getUsername())) {
            return;
        }

        // The dialog and its listeners are built once. They read the fields newUsername and
        // checkingUsername, so reusing the same dialog stays consistent.
        if (usernameDialog == null) {
            usernameDialog = new EditTextDialog();
            usernameDialog.setExampleText(FunSDK.TS("Example_for_Modify_UserName"));
            usernameDialog.setTitleText(FunSDK.TS("Modify_The_Username"));
            usernameDialog.setTipText(FunSDK.TS("Modify_The_Username_Tips"));
            usernameDialog.setMaxLength(32);
            usernameDialog.setOnConfirmListener((newName) -> {
                // Ignores an empty name or the untouched example text. Otherwise it shows a saving
                // dialog, remembers the name and sends the rename with seq 0.
                if (StringUtils.isNotEmpty(newName) && !newName.equals(FunSDK.TS("Example_for_Modify_UserName"))) {
                    LoadingDialog.create(activity).showMessage(FunSDK.TS("saving"));
                    newUsername = newName;
                    FunSDK.SysModifyUserName(regUserId, newName, 0);
                }
            });
            usernameDialog.setTextWatcher(new EditTextDialog.OnTextChangedListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit is first validated locally. Invalid text disables confirm; valid
                    // text enables it and sends a duplicate check, whose result may disable
                    // confirm again. Example: "alice" is sent with seq 69905 + 5 = 69910.
                    if (!UsernameValidator.isValid(s.toString())) {
                        usernameDialog.setTipText(FunSDK.TS("illegal_username"));
                        usernameDialog.setTextColor(getResources().getColor(R.color.red));
                        usernameDialog.setConfirmButtonState(false, getResources()
                                .getColor(R.color.hint_color));
                    } else {
                        usernameDialog.setTipText(FunSDK.TS("Modify_The_Username_Tips"));
                        usernameDialog.setTextColor(getResources().getColor(R.color.black));
                        usernameDialog.setConfirmButtonState(true, getResources()
                                .getColor(R.color.theme_color));
                        // 检查用户名是否重复
                        checkingUsername = "";
                        checkingUsername = s.toString();
                        FunSDK.SysCheckUserRegiste(regUserId, s.toString(), 69905 + s.length());
                    }
                }
            });
        }

        // The isAdded check prevents a second show while the dialog is already up. Each opening
        // resets the tip, its colour and the input.
        if (!usernameDialog.isAdded()) {
            usernameDialog.setTipText(FunSDK.TS("Modify_The_Username_Tips"));
            usernameDialog.setTextColor(getResources().getColor(R.color.black));
            usernameDialog.setInputText("");
            usernameDialog.show(getFragmentManager(), "cnm");
        }
    }

    /**
     * 开启LINE通知
     */
    public final void openLineNotify() {
        try {
            // Returns when there is no fragment manager to host the dialog. Any exception below is
            // printed, and no page opens.
            if (getFragmentManager() == null) {
                return;
            }
            String lineNotifyUrl = "https://line-notify.example/line-notify/login.do?appKey=%s&userId=%s";
            // The template is filled with the APP_KEY config value from FeatureFlags and FunSDK
            // string attribute 12, in that order, for appKey and userId.
            lineNotifyUrl = String.format(lineNotifyUrl, FeatureFlags
                            .getConfigValue(getContext(), "APP_KEY"),
                    FunSDK.GetFunStrAttr(12));
            LineWebViewDlg lineWebView = new LineWebViewDlg(lineNotifyUrl);
            lineWebView.show(getFragmentManager(), "Lined_Line_Notify");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread because the refresh it schedules updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusListener(MessageEvent messageEvent) {
        if (messageEvent == null) {
            return;
        }
        // 页面已销毁
        if (isPageDestroyed()) {
            return;
        }

        if (messageEvent.getMessageId() == 13) {
            // Clears everything pending on mainHandler before posting the new refresh. A burst of
            // id-13 events therefore leads to one refresh, 1000 ms after the last event.
            mainHandler.removeCallbacksAndMessages(null);
            //刷新云服务状态
            mainHandler.postDelayed(this::refreshDeviceCloudState, 1000L);
        }
    }
}
