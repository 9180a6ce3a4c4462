/*
 * Runs the app's start screen. On creation it may relaunch itself in a fresh task. It then either
 * shows a privacy consent dialog or, once consent is stored, builds an AdPresenter and checks
 * whether the launch intent (push alarm, deep link or shared file) is handled here or the ad flow
 * should start. The presenter drives the screen through the AdCallback methods, which show the ad
 * image in the logo view, update the skip countdown and reveal a pager of guide images. Going on
 * to the login screen runs through navigateToLogin, and the adNavigated flag makes a restarted
 * instance go straight there.
 */
package com.mobile.lite;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lib.FunSDK;
import com.lib.sdk.bean.PushMsgBean;
import com.lib.sdk.bean.StringUtils;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.ReceiveFileActivity;
import com.sydevia.activity.account.LoginPageActivity;
import com.sydevia.activity.adddevice.SnAddDevActivity;
import com.sydevia.activity.welcome.view.AdvertisementActivity;
import com.sydevia.dialog.WebViewDlg;

import app.alarm.push.ad.AdData;
import app.alarm.push.permission.PermissionChecker;
import app.dialog.DialogHelper;
import app.misc.NotifyPermissionHelper;
import app.misc.StatusBarUtils;
import app.module.event.DeviceEvent;
import app.module.welcome.presenter.AdPresenter;
import app.module.welcome.view.AdCallback;
import app.statistics.StatisticsReporter;
import app.base.BaseActivity;
import app.base.util.CommonUtils;
import app.base.utils.WhiteListManager;
import common.util.AppConfig;
import app.core.stats.EventTracker;
import app.runtime.context.AppContext;
import security.SignatureUtils;

import org.greenrobot.eventbus.EventBus;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * 欢迎界面.
 */
public class WelcomePageActivity extends FragmentActivity implements AdCallback {

    /**
     * Drawable IDs for the guide pages, in page order; the array length is both the adapter's page
     * count and the test for the last page, where the enter button appears.
     */
    public int[] guideImages = {R.drawable.ic_start_up_guide_1,R.drawable.ic_start_up_guide_2,
            R.drawable.ic_start_up_guide_3};

    /**
     * Read once in onCreate and handed to the presenter in startAdPresenter before it shows
     * anything.
     */
    public int screenWidth, screenHeight;
    private final static String FROM_ACTIVITY = "fromActivity";
    /**
     * Created in checkPrivacyAgreement only when consent is already stored, so it stays null while
     * the consent dialog is up; onPause, onDestroy, startAdPresenter and openAdvertisement check
     * it for null first.
     */
    public AdPresenter adPresenter;
    public XTitleBar titleBar;
    public ImageView logoView;
    public ViewGroup guideLayout;
    public BtnColorBK enterButton, skipButton;
    public ViewPager guideViewPager;
    /**
     * Set true when the ad screen is launched from the logo or when the presenter calls
     * onAdFinished; init reads it so that coming back to this activity through onRestart leads to
     * login instead of starting the ad again.
     */
    public boolean adNavigated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On API 26 exactly, Activity.onCreate rejects a fixed orientation request from a
        // translucent or floating activity, so for a translucent window the requested orientation
        // is cleared before super.onCreate reads it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isWindowTranslucent()) {
                unlockOrientation();
            }
        }
        super.onCreate(savedInstanceState);

        // This can start a new copy of this activity and finish this one; onCreate does not return
        // early, so the setup below still runs on the finishing instance.
        relaunchIfNeeded();
        // Registering with the application lets isActivityOpen checks work, and onDestroy removes
        // the entry again by simple class name.
        if (getApplication() instanceof MyApplication) {
            ((MyApplication) getApplication()).registerActivity(this);
        }

        screenWidth = CommonUtils.getScreenWidth(this);
        screenHeight = CommonUtils.getScreenHeight(this);

        AppContext.register(this);
        setContentView(R.layout.activity_welcome_page);

        // Order matters: views must be found before listeners are attached, and
        // checkPrivacyAgreement may reach init and startAdPresenter, whose callbacks use these
        // views.
        findViews();
        setClickListeners();
        checkPrivacyAgreement();

        setStatusBar();
        // Translate the texts of all views in the layout
        BaseActivity.translateViewTexts(findRootLayout());


    }

    /**
     * Wires the three taps. The logo opens the advertisement, and skip and enter both release the
     * presenter before going to login.
     */
    public final void setClickListeners() {
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is keyed by the logo view's hash code, and the ad opens only while the
                // returned count is 1 or less; higher counts make the tap do nothing.
                int c = WhiteListManager.getInstance().getClickCount(WelcomePageActivity.this, logoView.hashCode());
                if (c <= 1) {
                    openAdvertisement();
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPresenter.release();
                navigateToLogin();
            }
        });

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPresenter.release();
                navigateToLogin();
            }
        });
    }

    /**
     * The screen size is set before show() so the presenter already has it when it starts loading;
     * with no presenter (no consent yet) nothing happens.
     */
    public final void startAdPresenter() {
        if (adPresenter != null) {
            adPresenter.setScreenSize(screenWidth, screenHeight);
            adPresenter.show();
        }
    }

    //权限提示
    public final void checkPrivacyAgreement() {
        // With consent stored, the presenter is built and init decides the flow. Without it, the
        // dialog's agree action goes straight to login, so this instance never creates a presenter
        // or shows an ad.
        if (NotifyPermissionHelper.isAgreed(this)) {
            adPresenter = new AdPresenter(this);
            init();
        } else {
            showPrivacyDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToLogin();
                }
            });
        }
    }

    /**
     * The local adLayout lookup has no effect outside this method; the other views are kept in
     * fields for the callbacks.
     */
    public final void findViews() {
        titleBar = findViewById(R.id.xb_welcome);
        logoView = findViewById(R.id.iv_logo);
        ViewGroup adLayout = findViewById(R.id.fl_ad);
        guideLayout = findViewById(R.id.fl_guide);
        enterButton = findViewById(R.id.btn_enter_app);

        // The skip button lives inside the title bar, so it is looked up there rather than on the
        // whole layout.
        skipButton = titleBar.findViewById(R.id.skip_ad);
        // From M on, setStatusBar makes the status bar translucent, so the title bar is padded by
        // the status bar height to keep its content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleBar.setPadding(0, CommonUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    /**
     * Prefers the view with id layoutRoot; when it is absent, walks up from the focused view, and
     * returns null when nothing has focus.
     */
    public ViewGroup findRootLayout(){
        ViewGroup rootLayout = this.findViewById(R.id.layoutRoot);
        if(null == rootLayout){
            rootLayout = findRootLayout(getCurrentFocus());
        }
        return rootLayout;
    }

    /**
     * Climbs parent links to the topmost view. For example, a focused field inside a LinearLayout
     * whose parent is a FrameLayout with no parent yields that FrameLayout, and a view with no
     * parent is returned itself, cast to ViewGroup.
     */
    private ViewGroup findRootLayout(View v){
        if(null == v){
            return null;
        }

        ViewGroup parent = (ViewGroup) v.getParent();
        if(null == parent){
            return (ViewGroup) v;
        }

        ViewGroup toRootLayout = parent;
        while (null != (parent=(ViewGroup) toRootLayout.getParent())){
            toRootLayout = parent;
        }
        return toRootLayout;
    }

    /**
     * Runs after consent and again from onRestart. adNavigated sends the user to login; otherwise
     * a launch intent that was handled ends this screen, and an unhandled one starts the ad flow.
     */
    public final void init() {
        if (adNavigated) {
            navigateToLogin();
        } else {
            if (!handleLaunchIntent()) {
                startAdPresenter();
            } else {
                finish();
            }
        }

    }

    /**
     * Signs the current time with four AppConfig values, sends FunSDK's collected play statistics,
     * and leaves the rest to the callback passed to reportPlay; any exception, including a
     * NumberFormatException from parsing APP_MOVECARD, is only printed.
     */
    public final void reportPlayStatistics() {
        try {
            long timestamp = System.currentTimeMillis();
            // The millisecond timestamp is signed as its decimal text, for example 12345 becomes
            // "12345", while the same value is passed to reportPlay as a number.
            String signValue = SignatureUtils.sign(
                    AppConfig.getString("APP_UUID"),
                    AppConfig.getString("APP_KEY"),
                    AppConfig.getString("APP_SECRET"),
                    timestamp + "",
                    Integer.parseInt(AppConfig.getString("APP_MOVECARD")));
            StatisticsReporter.reportPlay(
                    signValue,
                    timestamp,
                    DataCenter.getInstance().getPushType(),
                    FunSDK.GetVideoPlayStatistics(),
                    () -> {
                        // Inside the callback the stored statistics are deleted, and an event_info
                        // event carrying the net type under pushType is created only when the net
                        // type is nonzero.
                        FunSDK.DelVideoPlayStatistics();
                        if (DataCenter.getInstance().getNetType() != 0) {
                            EventTracker
                                    .createEvent("event_info")
                                    .putParam("pushType", DataCenter.getInstance().getNetType());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when this screen should close instead of starting ads. A null intent gives
     * false. A launcher MAIN intent arriving while this is not the task root finishes at once.
     * Every other intent goes to handleIntent, unless this is the task root and isShowAPP is
     * false, which finishes.
     */
    public final boolean handleLaunchIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (!isTaskRoot()) {
                // Launched from the launcher while the task already exists: just finish.
                if (intent.hasCategory("android.intent.category.LAUNCHER") && "android.intent.action.MAIN".equals(action)) {
                    finish();
                    return true;
                }

                boolean handled = handleIntent(intent);
                if (handled) {
                    return true;
                }
                return false;
            } else {
                // The extra defaults to true, so ordinary launches without it are still passed to
                // handleIntent.
                boolean isShow = intent.getBooleanExtra("isShowAPP", true);
                if (isShow) {
                    return handleIntent(intent);
                }
                finish();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true when the intent was sent somewhere else, such as the file receiver, a running
     * MainActivity or the device add screen. Returns false to let startup continue, sometimes
     * after storing push data or a session key in DataCenter for later screens.
     */
    public final boolean handleIntent(Intent intent) {
        String action = intent.getAction();
        // Push intent: with MainActivity already open, the alarm is posted to it after a delay and
        // this screen finishes. Otherwise the alarm fields are stored in DataCenter and the method
        // falls through to false.
        if ("xm.intent.action.Push".equals(action)) {
            if (((MyApplication) getApplication()).isActivityOpen(MainActivity.class)) {
                reportPushAlarmDelayed(intent);
                finish();
                return true;
            } else {
                String sn = intent.getStringExtra("alarmSn");
                String alarmID = intent.getStringExtra("alarmId");
                String alarmEvent = intent.getStringExtra("alarmEvent");
                String alarmTime = intent.getStringExtra("alarmTime");

                PushMsgBean pushMsgBean = new PushMsgBean();
                pushMsgBean.setSn(sn);
                pushMsgBean.setAlarmID(alarmID);
                pushMsgBean.setAlarmEvent(alarmEvent);
                pushMsgBean.setAlarmTime(alarmTime);
                DataCenter.getInstance().setPushMsgBean(pushMsgBean);
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            // A VIEW intent without data skips every branch below and returns false.
            Uri uri = intent.getData();
            if (uri != null) {
                //Receiving a file for sharing.
                String scheme = intent.getScheme();
                if (!StringUtils.isStringNULL(scheme)) {
                    // Shared content or file URIs are handed to ReceiveFileActivity with the whole
                    // original intent as an extra. This returns true without calling finish here,
                    // and init then finishes.
                    if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme) || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                        Intent intentt = new Intent(WelcomePageActivity.this, ReceiveFileActivity.class);
                        intentt.putExtra("receive_file_intent", intent);
                        startActivity(intentt);
                        return true;
                    } else if ("app.vendor.example".equals(scheme)) {
                        // When MainActivity is open, a DeviceEvent is posted and this screen
                        // closes. Otherwise false is returned and normal startup continues.
                        if (((MyApplication) getApplication()).isActivityOpen(MainActivity.class)) {
                            final String path = uri.toString().replace("app.vendor.example://", "");
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Posting to the main looper delivers the event in a later message,
                            // after this method has returned and finish has been requested.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new DeviceEvent(path));
                                }
                            });
                            finish();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }

                // Reached for URIs with no scheme or a scheme other than content, file or
                // app.vendor.example. The action query parameter decides whether the URI carries a
                // push alarm or a device serial.
                boolean hasOpen = ((MyApplication) getApplication()).isActivityOpen(MainActivity.class);
                String autoFillAction = uri.getQueryParameter("action");
                // Same handling as a push intent, but the alarm fields come from query parameters
                // such as ?action=xm.intent.action.Push&alarmSn=...
                if ("xm.intent.action.Push".equals(autoFillAction)) {
                    if (hasOpen) {
                        reportPushAlarmFromUri(uri);
                        finish();
                        return true;
                    } else {
                        String sn = uri.getQueryParameter("alarmSn");
                        String alarmID = uri.getQueryParameter("alarmId");
                        String alarmEvent = uri.getQueryParameter("alarmEvent");
                        String alarmTime = uri.getQueryParameter("alarmTime");

                        PushMsgBean pushMsgBean = new PushMsgBean();
                        pushMsgBean.setSn(sn);
                        pushMsgBean.setAlarmID(alarmID);
                        pushMsgBean.setAlarmEvent(alarmEvent);
                        pushMsgBean.setAlarmTime(alarmTime);
                        DataCenter.getInstance().setPushMsgBean(pushMsgBean);
                    }
                } else {
                    // A serial that passes isValidSn is stored as the session key either way. Only
                    // when MainActivity is already open is SnAddDevActivity opened and this screen
                    // finished; otherwise startup continues with the key stored.
                    String sn = uri.getQueryParameter("sn");
                    if (sn != null && CommonUtils.isValidSn(sn)) {
                        DataCenter.getInstance().setSessionKey(sn);
                        if (hasOpen) {
                            startActivityClass(SnAddDevActivity.class);
                            finish();
                            return true;
                        }
                    }
                }
            }
        } else if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
            Intent intentt = new Intent(WelcomePageActivity.this, ReceiveFileActivity.class);
            intentt.putExtra("receive_file_intent", intent);
            startActivity(intentt);
            return true;
        }
        return false;
    }

    /**
     * The no-argument Handler is bound to the calling thread's looper, the main thread here. One
     * second after finish was requested, the alarm is posted on EventBus, and only when alarmSn is
     * present.
     */
    public final void reportPushAlarmDelayed(final Intent intent) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String sn = intent.getStringExtra("alarmSn");
                if (sn != null) {
                    String alarmID = intent.getStringExtra("alarmId");
                    String alarmEvent = intent.getStringExtra("alarmEvent");
                    String alarmTime = intent.getStringExtra("alarmTime");

                    PushMsgBean pushMsgBean = new PushMsgBean();
                    pushMsgBean.setSn(sn);
                    pushMsgBean.setAlarmID(alarmID);
                    pushMsgBean.setAlarmEvent(alarmEvent);
                    pushMsgBean.setAlarmTime(alarmTime);
                    EventBus.getDefault().post(pushMsgBean);
                }
            }
        }, 1000);

    }

    /**
     * Same delayed post as reportPushAlarmDelayed, reading the fields from URI query parameters; a
     * null URI returns without scheduling anything.
     */
    public final void reportPushAlarmFromUri(final Uri uri) {
        if (uri == null) {
            return;
        }

        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            String sn = uri.getQueryParameter("alarmSn");
            if (sn != null) {
                String alarmID = uri.getQueryParameter("alarmId");
                String alarmEvent = uri.getQueryParameter("alarmEvent");
                String alarmTime = uri.getQueryParameter("alarmTime");

                PushMsgBean pushMsgBean = new PushMsgBean();
                pushMsgBean.setSn(sn);
                pushMsgBean.setAlarmID(alarmID);
                pushMsgBean.setAlarmEvent(alarmEvent);
                pushMsgBean.setAlarmTime(alarmTime);
                EventBus.getDefault().post(pushMsgBean);
            }
        }, 1000);
    }

    /**
     * When a push is pending, a new instance is started as the root of a fresh, cleared task and
     * this one finishes.
     */
    public final void relaunchIfNeeded() {
        boolean pending = PermissionChecker.getInstance().isPushPending(WelcomePageActivity.this);
        if (pending) {
            Intent intent = new Intent(WelcomePageActivity.this, WelcomePageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Joins five texts with single spaces and makes two ranges clickable, computing their offsets
     * from prefix lengths. Example: welcome "Hi", service "Terms", and "and", policy "Policy" give
     * "Hi Terms and Policy …". The service span runs from 2 to 8 and so includes the space before
     * "Terms", and the policy span runs from 13 to 19.
     */
    public final void showPrivacyDialog(View.OnClickListener agreeListener) {
        String welcome = String.format(FunSDK.TS("TR_Privacy_Tips_One"),
                getResources().getString(R.string.app_name));
        String serivce = FunSDK.TS("TR_Service_Agreement");
        String and = FunSDK.TS("TR_And");
        String pp = FunSDK.TS("TR_Privacy_Policy");
        String hint = FunSDK.TS("TR_Privacy_Tips_Two");

        String txt = welcome + " " + serivce + " " + and + " " + pp + " " + hint;
        SpannableString spannableString = new SpannableString(txt);

        spannableString.setSpan(new ClickListenerSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDlg webViewDlg = new WebViewDlg(NotifyPermissionHelper.getServiceUrl(WelcomePageActivity.this),
                        FunSDK.TS("TR_Service_Agreement"));
                webViewDlg.show(getSupportFragmentManager(), "Service_Agreement");
            }
        }), welcome.length(), (welcome + " " + serivce).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickListenerSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDlg webViewDlg = new WebViewDlg(NotifyPermissionHelper.getPrivacyUrl(WelcomePageActivity.this),
                        FunSDK.TS("TR_Privacy_Policy"));
                webViewDlg.show(getSupportFragmentManager(), "Privacy_Policy");
            }
        }), (welcome + " " + serivce + " " + and + " ").length(), (welcome + " " + serivce + " " + and
                + " " + pp).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        // Disagree stores false and closes the screen. Agree starts the application's services,
        // initialises the net SDK and stores consent only when consent was not already stored and
        // the application instance exists; agreeListener runs in every case.
        DialogHelper.showSpannableTwoButtonDialog(WelcomePageActivity.this, spannableString,
                FunSDK.TS("Disagree_And_Quit_App"), FunSDK.TS("Agree"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //"Disagree and Quit"
                        NotifyPermissionHelper.setAgreed(WelcomePageActivity.this, false);
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// "Agree"
                        if (!NotifyPermissionHelper.isAgreed(WelcomePageActivity.this)) {
                            if (MyApplication.getInstance() != null) {
                                MyApplication.getInstance().startServices();
                                FunSDK.MyInitNetSDK();
                                NotifyPermissionHelper.setAgreed(WelcomePageActivity.this, true);
                            }
                        }

                        if (agreeListener != null) {
                            agreeListener.onClick(v);
                        }
                    }
                }, false);
    }

    /**
     * Sets push state 1 before leaving and tells the login screen its caller by putting this
     * class's simple name under fromActivity; finish keeps this screen out of the back stack.
     */
    public final void navigateToLogin() {
        //flag default push permission state.
        PermissionChecker.getInstance().setPushState(1);

        Intent intet = new Intent(WelcomePageActivity.this, LoginPageActivity.class);
        intet.putExtra(FROM_ACTIVITY, WelcomePageActivity.class.getSimpleName());
        startActivity(intet);
        finish();
    }


    /**
     * Below M the icon colour cannot change, so the bar is black. Any exception from the helpers
     * is printed and the screen keeps its current bar.
     */
    public void setStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below Android M cannot change status bar icon color.
                // Translucent status bar
                StatusBarUtils.setLightStatusBar(this, true);
                StatusBarUtils.setStatusBarTranslucent(this);
            } else { // Icon color cannot be changed, use a black status bar
                StatusBarUtils.setStatusBarColor(this, R.color.black);
            }
            // Main interface compatible with status bar
            StatusBarUtils.setStatusBarFlags(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts a View.OnClickListener to a span; a null listener makes a tap on the span do nothing.
     */
    public class ClickListenerSpan extends ClickableSpan {
        public View.OnClickListener clickListener;
        public ClickListenerSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View widget) {
            if (clickListener != null) {
                clickListener.onClick(widget);
            }
        }
    }

    // Keep the default font scale
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here resets a non-default font scale before the superclass handles
        // the new configuration; for example a scale of 1.15 is put back to 1.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every resource lookup passes through here; whenever the font scale is not exactly 1, the
     * configuration is replaced with defaults, whose fontScale is 1, so text keeps its designed
     * size. Exceptions are printed and the resources are returned unchanged.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        try {
            if (res.getConfiguration().fontScale != 1) {
                Configuration newConfig = new Configuration();
                newConfig.setToDefaults();
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Uses reflection to set the private mActivityInfo's screenOrientation to -1,
     * SCREEN_ORIENTATION_UNSPECIFIED. Returns true when the write went through and false after any
     * reflection failure, which is printed.
     */
    public final boolean unlockOrientation() {
        boolean flag = false;
        try {
            Field mActivityInfo = Activity.class
                    .getDeclaredField("mActivityInfo");
            mActivityInfo.setAccessible(true);
            ActivityInfo o = (ActivityInfo) mActivityInfo.get(this);
            o.screenOrientation = -1;
            mActivityInfo.setAccessible(false);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Reads the internal Window styleable array by reflection, obtains those theme attributes and
     * calls the hidden static ActivityInfo.isTranslucentOrFloating on them. Any failure is printed
     * and reported as not translucent.
     */
    public final boolean isWindowTranslucent() {
        boolean x = false;
        try {
            Class R_styleable = Class.forName("com.android.internal.R$styleable");
            Field styleField = R_styleable.getField("Window");
            int[] value = (int[]) styleField.get(null);
            TypedArray ta2 = obtainStyledAttributes(value);
            Method m2 = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m2.setAccessible(true);
            x = (boolean) m2.invoke(null, ta2);
            m2.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Called from onGuideReady. An offscreen limit of 2 keeps all three guide pages alive once
     * created.
     */
    public final void setupGuidePages() {
        guideViewPager = findViewById(R.id.guide_viewpager);
        guideViewPager.setOffscreenPageLimit(2);
        final GuidePagerAdapter adapter = new GuidePagerAdapter();
        guideViewPager.setAdapter(adapter);
        guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // The enter button is shown with the show animation only on the last page; for
                // example, with three images page 2 gives 2 + 1 == 3. ViewPager does not report
                // the first page here, so until a swipe the button keeps its layout visibility.
                if ((i + 1) == guideImages.length) {
                    enterButton.setVisibility(View.VISIBLE);
                    enterButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show));
                } else {
                    enterButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Returns quietly unless a presenter exists, reports an ad as available and has a non-empty
     * URL.
     */
    public final void openAdvertisement() {

       if (adPresenter == null) {
            return;
        }

        if (!adPresenter.isAdAvailable()) {
            return;
        }

        String adUrl = adPresenter.getAdUrl();
        if (StringUtils.isStringNULL(adUrl)) {
            return;
        }

        try {
            // Parsing with URL screens out malformed links; one such as "not a url" throws, the ad
            // is then marked unavailable so later logo taps stop early, and adNavigated stays
            // false.
            URL url = new URL(adUrl);
            Intent intent = new Intent(this, AdvertisementActivity.class);
            intent.putExtra("adUrl", url.toString());
            startActivity(intent);


            adNavigated = true;
        } catch (Exception e) {
            adPresenter.setAdAvailable(false);
            e.printStackTrace();
        }

    }

    /**
     * On failure the user goes straight to login. On success a PIC_GIF ad is loaded by Glide into
     * the logo view, whose listener returns false in both cases so Glide's normal handling goes
     * on. Other ads show the bitmap: a null one clears the image, and a recycled one leaves the
     * previous image. An interstitial ad also shows the skip button.
     */
    @Override
    public void onAdLoaded(boolean success, Bitmap bitmap, String adUrl, String adLinkUrl,
                           AdData.MediaType mediaType, long durationMs, AdData.PlacementType placementType) {
            if(success) {

                try {

                    if(mediaType == AdData.MediaType.PIC_GIF){
                        Glide.with(WelcomePageActivity.this).asGif().load(adUrl).listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<GifDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(@NonNull GifDrawable resource, @NonNull Object model, Target<GifDrawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(logoView);
                    }else{
                        if(bitmap == null){
                            logoView.setImageBitmap(null);
                        }else{
                            if(!bitmap.isRecycled()) {
                                logoView.setImageBitmap(bitmap);
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (placementType == AdData.PlacementType.INTERSTITAL) {
                    skipButton.setVisibility(View.VISIBLE);
                }
            }
            else {
                navigateToLogin();
            }

    }

    /**
     * The label is the value followed by the Skip text, for example 3 gives "3 Skip"; at zero or
     * below the button hides and the user goes to login.
     */
    @Override
    public void onCountdown(int durationMs) {
        skipButton.setText(durationMs + " " + FunSDK.TS("Skip"));
        if (durationMs<=0) {
            skipButton.setVisibility(View.GONE);
            navigateToLogin();
        }
    }

    /**
     * A false result leaves the guide hidden and changes nothing here.
     */
    @Override
    public void onGuideReady(boolean success) {
        if(success) {
            guideLayout.setVisibility(View.VISIBLE);
            setupGuidePages();
        }
    }

    /**
     * Marks the ad as done so a restart goes straight to login, then resets and hides the skip
     * button before leaving.
     */
    @Override
    public void onAdFinished() {
        adNavigated = true;
        skipButton.setText(FunSDK.TS("Skip"));
        skipButton.setVisibility(View.GONE);
        navigateToLogin();
    }

    /**
     * ViewPager adapter
     */
    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(WelcomePageActivity.this);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            container.addView(img, 0);

            img.setImageResource(guideImages[position]);
            img.setBackgroundColor(Color.WHITE);

            return img;
        }
    }

    /**
     * Resets availability to true, undoing a false set by a failed openAdvertisement, so the logo
     * can try again after the user comes back.
     */
    @Override
    public void onPause() {
        if (adPresenter != null) {
            adPresenter.setAdAvailable(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Releases the presenter, reports play statistics only once consent is stored, and removes
     * this screen from the application's list by simple class name.
     */
    @Override
    public void onDestroy() {
        if (adPresenter != null) {
            adPresenter.release();
        }
        if (NotifyPermissionHelper.isAgreed(this)) {
            reportPlayStatistics();
        }
        if (null != MyApplication.getInstance()) {
            MyApplication.getInstance().removeActivity(WelcomePageActivity.class.getSimpleName());
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts the given screen with no extras.
     */
    public void startActivityClass(Class<?> cls) {
        startActivityWithBundle(cls, null);
    }

    public void startActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Re-runs init with the original launch intent, so coming back from the ad screen leads to
     * login, while in other cases the intent checks and the ad flow run again.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        init();
    }

    /**
     * Returns this activity; setupGuidePages uses it as the context for loading the show
     * animation.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
