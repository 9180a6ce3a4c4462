/*
 * Base activity for the app's screens. On create it resets saved fragment state, may restart the
 * app at the welcome screen, registers with the application, records the screen size, calls the
 * subclass hook onActivityCreated, styles the status bar, runs every label through FunSDK.TS and
 * sends a page-entry event; onDestroy undoes this setup and sends a page-exit event. Helpers read
 * and write widget values by view id, and spinners store an int[] tag set by initSpinner that maps
 * each list position to a value. Other helpers send time, time-zone and location configs through
 * FunSDK, with daylight-saving dates found by getDaylightTimeInfo; build QR bitmaps; play a
 * notification sound or speech; and close the screen on a fast rightward swipe in onTouch.
 */
package app.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.bean.DSTimeBean;
import com.lib.sdk.bean.DayLightTimeBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LocationBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.TimeZoneBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.lite.WelcomePageActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.activity.account.LoginPageActivity;
import com.sydevia.widget.SpinnerSelectItem;

import app.base.util.CommonUtils;
import app.base.utils.WhiteListManager;
import core.startup.check.AppStateChecker;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.main.thread.ThreadPool;
import app.misc.LogUtils;
import app.misc.Logger;
import app.misc.StatusBarUtils;
import org.greenrobot.eventbus.EventBus;
import app.runtime.context.AppContext;
import app.widget.dialog.loading.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Implements click, seek-bar, touch and FunSDK result listeners so that subclasses can pass this
 * as the listener. Every click on a view that uses this listener goes to onResultCode with that
 * view's id.
 */
public abstract class BaseActivity extends BaseFragmentActivity implements View.OnClickListener, ActivityCallbacks, IFunSDKResult, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    public static final String TAG = BaseActivity.class.getName();
    /**
     * Passed to FunSDK.GetId as the previous id and replaced by the id it returns. onDestroy
     * unregisters whatever value is held last.
     */
    public int funSdkUserId = 16711935;

    /**
     * Cancelled in onDestroy with cancel(false), which does not interrupt a background step that
     * is already running.
     */
    public AsyncTask task; // 线程操作

    public AlertDialog dialog3;
    /**
     * Assigned on a pool thread by playNotificationSound. onPause stops it if it is playing and
     * onDestroy drops the reference.
     */
    public Ringtone ringtone;

    /**
     * Each speakText call replaces this engine. onPause stops speech and onDestroy shuts the
     * engine down.
     */
    public TextToSpeech tts;

    /**
     * Feeds the stored id back into FunSDK.GetId with this activity as the result receiver and
     * keeps the id that comes back, so repeated calls reuse one registration. Synchronized so
     * concurrent callers cannot overwrite each other's result.
     */
    public synchronized int getFunSdkUserId() {
        funSdkUserId = FunSDK.GetId(funSdkUserId, this);
        return funSdkUserId;
    }

    @Override
    public boolean onConnectionChanged(boolean isConnected) {
        return false;
    }

    /**
     * Opens a device screen by retargeting this activity's own launch intent, so every extra it
     * carries goes along to the new screen. Returns without navigating when the target class name
     * is in the white list.
     */
    @SuppressWarnings("rawtypes")
    public void openDevicePage(Class cls) {

        // 屏蔽白名单
        if (WhiteListManager.getInstance().isInWhiteList(cls.getName())) {
            return;
        }
        Intent intent = getIntent();
        if (null != intent) {
            String devId = intent.getStringExtra("devId");
            // An empty or missing devId extra is replaced by the current device from DataCenter.
            // Otherwise the existing value is written back unchanged.
            if (StringUtils.isStringNULL(devId)) {
                intent.putExtra("devId", getDevId());
            } else {
                intent.putExtra("devId", devId);
            }
            intent.setClass(this, cls);
        } else {
            // With no launch intent, a fresh one carries only the current devId.
            intent = new Intent(this, cls);
            intent.putExtra("devId", getDevId());
        }
        startActivity(intent);
    }

    @SuppressWarnings("rawtypes")
    public void openDevicePageWithParams(Class cls, Object[][] datas) {

        // 屏蔽白名单
        if (WhiteListManager.getInstance().isInWhiteList(cls.getName())) {
            return;
        }
        Intent intent = getIntent();
        if (null != intent) {
            String devId = intent.getStringExtra("devId");
            if (StringUtils.isStringNULL(devId)) {
                intent.putExtra("devId", getDevId());
            } else {
                intent.putExtra("devId", devId);
            }
            intent.setClass(this, cls);
        } else {
            intent = new Intent(this, cls);
            intent.putExtra("devId", getDevId());
        }

        // 其他参数
        if (null != datas) {
            for (int i = 0; i < datas.length; i++) {
                if (datas[i][1] instanceof Integer) {
                    intent.putExtra((String) datas[i][0], (Integer) datas[i][1]);
                } else if (datas[i][1] instanceof String) {
                    intent.putExtra((String) datas[i][0], (String) datas[i][1]);
                } else if (datas[i][1] instanceof Boolean) {
                    intent.putExtra((String) datas[i][0], (Boolean) datas[i][1]);
                } else if (datas[i][1] instanceof Double) {
                    intent.putExtra((String) datas[i][0], (Double) datas[i][1]);
                } else if (datas[i][1] instanceof Float) {
                    intent.putExtra((String) datas[i][0], (Float) datas[i][1]);
                } else if (datas[i][1] instanceof Long) {
                    intent.putExtra((String) datas[i][0], (Long) datas[i][1]);
                }
            }
        }

        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        readIntentExtras();

        // Removing the support library's saved fragment state before super.onCreate means no
        // fragments are restored automatically. Any fragment a screen needs is added again by its
        // own code.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the activity is initialised before it may start the welcome
        // screen and finish itself.
        redirectToWelcome();

        if (getApplication() instanceof MyApplication) {
            ((MyApplication) getApplication()).addActivity(this);
        }

        // Captured once here in pixels for subclasses to use.
        screenWidth = CommonUtils.getScreenWidth(this);
        screenHeight = CommonUtils.getScreenHeight(this);


        // Also set in onStart, onResume and onRestart, so AppContext holds whichever screen most
        // recently came forward.
        AppContext.setCurrentActivity(this);
        // The subclass hook runs before the translation below, so the layout it sets up is already
        // in place when translateViewTexts walks it.
        onActivityCreated(savedInstanceState);

        setStatusBarStyle();

        // findRootLayout can return null when there is no layoutRoot view and no focused view.
        // translateViewTexts then does nothing.
        translateViewTexts(findRootLayout());

        LifecycleStage stage = LifecycleStage.ON_CREATE;
        // Pairs with the "exit" event sent in onDestroy, both keyed by the simple class name.
        new EventTracker(TrackEvent.PAGE).put("pageName", getClass().getSimpleName()).put("action","into").send();
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, getClass().getSimpleName() + " onStart() invoked!!");
        AppContext.setCurrentActivity(this);

        super.onStart();
        LifecycleStage stage = LifecycleStage.ON_START;
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, getClass().getSimpleName() + " onResume() invoked!!");
        AppContext.setCurrentActivity(this);
        super.onResume();

        LifecycleStage stage = LifecycleStage.ON_RESUME;

    }

    @Override
    public void onPause() {
        Logger.debug(TAG, getClass().getSimpleName() + " onPause() invoked!!");
        super.onPause();

        // Speech and the notification sound are stopped on pause so audio does not keep playing
        // after the screen leaves the foreground.
        if (null != tts) {
            tts.stop();
        }

        // 停止播放通知声
        if (null != ringtone && ringtone.isPlaying()) {
            ringtone.stop();
        }

        LifecycleStage stage = LifecycleStage.ON_PAUSE;
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, getClass().getSimpleName() + " onStop() invoked!!");
        super.onStop();

        LifecycleStage stage = LifecycleStage.ON_STOP;
    }

    @Override
    public void onRestart() {
        // The app-state check runs again when the user returns to a stopped screen, before
        // super.onRestart.
        redirectToWelcome();

        Logger.debug(TAG, getClass().getSimpleName() + " onRestart() invoked!!");
        AppContext.setCurrentActivity(this);
        super.onRestart();

        LifecycleStage stage = LifecycleStage.ON_RESTART;

    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, getClass().getSimpleName() + " onDestroy() invoked!!");
        // A task that is already cancelled is left alone. Otherwise it is cancelled and the
        // reference cleared.
        if (task != null && !task.isCancelled()) {
            task.cancel(false);
            task = null;
        }

        // 如果dialog显示时要是关闭activity，需要先取消dialog
        if (dialog3 != null) {
            dialog3.dismiss();
            dialog3 = null;
        }

        if (tts != null) {
            tts.shutdown();
        }

        ringtone = null;

        // Releases the FunSDK registration obtained through getFunSdkUserId.
        FunSDK.UnRegUser(funSdkUserId);

        if (MyApplication.getInstance() != null) {
            // The activity is added by instance in onCreate but removed here by simple class name.
            MyApplication.getInstance().removeActivity(getClass().getSimpleName());
        }

        // Released only when one exists for this activity, which is the same instance
        // getSessionHelper returns.
        if (LoadingDialog.hasInstance(this)) {
            LoadingDialog.getInstance(this).release();
        }

        super.onDestroy();

        LifecycleStage stage = LifecycleStage.ON_DESTROY;
        EventBus.getDefault().unregister(this);
        new EventTracker(TrackEvent.PAGE).put("pageName", getClass().getSimpleName()).put("action","exit").send();
    }

    // 应用状态异常时重新从欢迎页启动
    public final void redirectToWelcome() {
        if (AppStateChecker.getInstance().shouldRestart(this)) {
            Intent intent = new Intent(this, WelcomePageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Depth-first walk of the view tree. Groups are only descended into. Each TextView leaf,
     * including subclasses such as Button and EditText, has its text and its hint replaced by the
     * FunSDK.TS lookup of the current string. Static so views outside an activity can be
     * translated too.
     */
    public static void translateViewTexts(ViewGroup parent) {
        if (null == parent) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = parent.getChildAt(i);
            if (view instanceof ViewGroup) {
                translateViewTexts((ViewGroup) view);
            } else if (view instanceof TextView) {
                TextView tv = (TextView) view;
                if (null != tv.getText()) {
                    tv.setText(FunSDK.TS(tv.getText().toString()));
                }
                if (null != tv.getHint()) {
                    tv.setHint(FunSDK.TS(tv.getHint().toString()));
                }
            }
        }
    }

    // 当前通道号有效时在字符串后追加通道号
    public static String withCurrentChannel(String s) {
        // Example: with current channel 2, "Record" becomes "Record.[2]". Any negative channel
        // leaves the string unchanged.
        return DataCenter.getInstance().getChannel() >= 0 ? s + ".[" + DataCenter.getInstance().getChannel() + "]" : s;
    }

    public static String appendChannelSuffix(String s) {
        return withCurrentChannel(s);
    }

    /**
     * Only exactly -1 means no channel here. Any other value, including other negatives, gets the
     * ".[n]" suffix.
     */
    public static String withChannel(String s, int channel) {
        if (channel == -1) {
            return s;
        }
        return s + ".[" + channel + "]";
    }

    /**
     * Prefers the view with id layoutRoot. Without it, the method climbs from the focused view's
     * parent to the highest ViewParent. A focused view with no parent is used itself, and with no
     * focus the result is null.
     */
    public ViewGroup findRootLayout() {
        ViewGroup view = this.findViewById(R.id.layoutRoot);
        if (null == view) {
            View view2 = getCurrentFocus();
            if (null != view2) {
                ViewParent viewP2 = view2.getParent();
                if (null != viewP2) {
                    view = (ViewGroup) viewP2;
                    while (null != viewP2 && null != viewP2.getParent()) {
                        viewP2 = viewP2.getParent();
                        view = (ViewGroup) viewP2;
                    }
                } else {
                    view = (ViewGroup) view2;
                }
            }
        }
        return view;
    }

    /**
     * The id may point to a SpinnerSelectItem wrapper, in which case its inner Spinner is used.
     * The int[] tag maps list position to value and is read by getViewIntValue and setIntValue.
     * Example: strs {"Low", "High"} with values {10, 20}; selecting "High" reads back as 20. A
     * null values array maps each position to itself. Always returns 0.
     */
    public int initSpinner(int spinnerId, String[] strs, int[] values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, strs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner sp = null;
        View v = this.findViewById(spinnerId);
        if (v instanceof SpinnerSelectItem) {
            sp = ((SpinnerSelectItem) v).getSpinner();
        } else {
            sp = (Spinner) v;
        }
        sp.setAdapter(adapter);
        if (values == null) {
            values = new int[strs.length];
            for (int i = 0; i < strs.length; i++) {
                values[i] = i;
            }
        }
        sp.setTag(values);
        return 0;
    }

    /**
     * Same as initSpinner for a Spinner the caller already holds, so no id lookup or wrapper check
     * is done.
     */
    public int initSpinnerAdapter(Spinner sp, String[] strs, int[] values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, strs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp.setAdapter(adapter);
        if (values == null) {
            values = new int[strs.length];
            for (int i = 0; i < strs.length; i++) {
                values[i] = i;
            }
        }
        sp.setTag(values);
        return 0;
    }

    public void setViewEnabled(int id, boolean enabled) {
        View v = this.findViewById(id);
        if (v == null) {
            return;
        }
        v.setEnabled(enabled);
    }

    /**
     * A null transformation means the text is shown in plain form, so the call masks it; otherwise
     * it unmasks it. The cursor is then placed after the last character.
     */
    public void togglePasswordVisible(int id) {
        EditText edittext = this.findViewById(id);
        if (edittext.getTransformationMethod() == null) {
            edittext.setTransformationMethod(new PasswordTransformationMethod());
        } else {
            edittext.setTransformationMethod(null);
        }
        edittext.setSelection(edittext.getText().toString().length());
    }

    /**
     * Changes the transformation only when the current state differs from the requested one, then
     * moves the cursor to the end.
     */
    public void setPasswordVisible(int id, boolean visible) {
        EditText edittext = this.findViewById(id);
        if (!visible && edittext.getTransformationMethod() == null) {
            edittext.setTransformationMethod(new PasswordTransformationMethod());
        } else if (visible && edittext.getTransformationMethod() != null) {
            edittext.setTransformationMethod(null);
        }
        edittext.setSelection(edittext.getText().toString().length());
    }

    /**
     * EditText text must be a decimal integer, since Integer.valueOf throws NumberFormatException
     * on empty or non-numeric text. CheckBox gives 1 or 0 and SeekBar gives its progress. A
     * Spinner returns the value at its selected position in the int[] tag. A missing tag, an
     * out-of-range position, a null view or any other view type gives 0.
     */
    public int getViewIntValue(View v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof EditText) {
            EditText ev = (EditText) v;
            return Integer.valueOf(ev.getText().toString());
        } else if (v instanceof CheckBox) {
            CheckBox cb = (CheckBox) v;
            return cb.isChecked() ? 1 : 0;
        } else if (v instanceof SeekBar) {
            SeekBar sb = (SeekBar) v;
            return sb.getProgress();
        } else if (v instanceof Spinner) {
            Spinner sp = (Spinner) v;
            Object tag = v.getTag();
            if (null != tag && (tag instanceof int[])) {
                int[] vals = (int[]) tag;
                int pos = sp.getSelectedItemPosition();
                if (pos >= 0 && pos < vals.length) {
                    return vals[pos];
                }
            }
        }
        return 0;
    }

    public int getIntValue(int id) {
        View v = this.findViewById(id);
        return getViewIntValue(v);

    }

    /*
     * activity 设置整形数值
     */

    public int setIntValue(int id, int value) {
        // Inverse of getViewIntValue. A CheckBox is checked only for exactly 1. A Spinner selects
        // the first position whose tag value equals value and keeps its selection if none matches.
        // Returns 0 for a missing view and -1 for an unsupported view type.
        View v = this.findViewById(id);
        if (v == null) {
            return 0;
        }
        if (v instanceof EditText) {
            EditText ev = (EditText) v;
            ev.setText(String.valueOf(value));
        } else if (v instanceof CheckBox) {
            CheckBox cb = (CheckBox) v;
            cb.setChecked((value == 1) ? true : false);
        } else if (v instanceof SeekBar) {
            SeekBar sb = (SeekBar) v;
            sb.setProgress(value);
        } else if (v instanceof Spinner) {
            Spinner sp = (Spinner) v;
            Object tag = v.getTag();
            if (null != tag && (tag instanceof int[])) {
                int[] vals = (int[]) tag;
                for (int i = 0; i < vals.length; i++) {
                    if (value == vals[i]) {
                        sp.setSelection(i);
                        break;
                    }
                }
            }
        } else {
            System.err.println("SetIntValue:" + id);
            return -1;
        }
        return 0;
    }

    /*
     * activity 获取字符串
     */
    public String getStringValue(int id) {
        // EditText text is returned as typed, without trimming. CheckBox gives "1" or "0" and
        // SeekBar gives its progress as text. Any other view, or a missing one, gives "".
        View v = this.findViewById(id);
        if (v == null) {
            return "";
        }

        if (v instanceof EditText) {
            EditText ev = (EditText) v;
            return ev.getText().toString();
        } else if (v instanceof CheckBox) {
            CheckBox cb = (CheckBox) v;
            return cb.isChecked() ? "1" : "0";
        } else if (v instanceof SeekBar) {
            return "" + ((SeekBar) v).getProgress();
        } else {
            System.err.println("GetStringValue:" + id);
        }
        return "";
    }

    /*
     * activity 设置字符串
     */
    public int setStringValue(int id, String value) {
        // Any TextView, EditText included, takes the string. A missing view returns 0 and any
        // other view type returns -1.
        View v = this.findViewById(id);
        if (v == null) {
            return 0;
        }

        if (v instanceof TextView || v instanceof EditText) {
            TextView tv = (TextView) v;
            tv.setText(value);
        } else {
            System.err.println("SetIntValue:" + id);
            return -1;
        }
        return 0;
    }

    public void setViewVisibility2(int id, int visibility) {
        View v = this.findViewById(id);
        if (null != v) {
            v.setVisibility(visibility);
        }
    }

    /**
     * A missing view reports GONE, so callers treat it as hidden.
     */
    public int getViewVisibility(int id) {
        View v = this.findViewById(id);
        if (null == v) {
            return View.GONE;
        }
        return v.getVisibility();
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    public AutoCompleteTextView setupAutoComplete(int resId, int simpleItem, String[] datas) {
        AutoCompleteTextView view = this.findViewById(resId);
        if (view != null && view.getAdapter() == null) {
            ArrayAdapter autoComAdapter = new ArrayAdapter(this,
                    simpleItem, datas);
            view.setAdapter(autoComAdapter);
            return view;
        }
        return new AutoCompleteTextView(this);
    }

    /**
     * Stores the bounds as the ImageView's tag, which replaces any earlier tag. Returns -1 when no
     * ImageView has that id and 0 otherwise.
     */
    public int setImageBounds(int id, int xmin, int ymin, int xmax, int ymax) {
        ImageView view = this.findViewById(id);
        if (view == null) {
            return -1;
        }
        view.setTag(new ViewBounds(xmin, ymin, xmax, ymax));
        return 0;
    }

    /**
     * Holds x and y ranges as {min, max} pairs. The constructor takes its arguments as xmin, ymin,
     * xmax, ymax.
     */
    public class ViewBounds {
        public int[] xRange = new int[2];
        public int[] yRange = new int[2];

        public ViewBounds(int xmin, int ymin, int xmax, int ymax) {
            xRange[0] = xmin;
            xRange[1] = xmax;
            yRange[0] = ymin;
            yRange[1] = ymax;
        }
    }

    /**
     * Returns whatever engine the field holds at call time. The init listener in speakText reads
     * the engine through this accessor.
     */
    public static TextToSpeech getTts(BaseActivity base) {
        return base.tts;
    }

    public void speakText(final String text, final Locale locale, final String enl) {
        // Each call shuts the previous engine down and creates a new one, and speech starts only
        // when onInit arrives. onPause stops it and onDestroy shuts it down.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                // On successful init the requested locale is tried first. On failed init the text
                // is shown as a short Toast instead.
                if (status == TextToSpeech.SUCCESS) {
                    int result = getTts(BaseActivity.this).setLanguage(locale);
                    // When the locale has no voice data or is unsupported, speech switches to
                    // Locale.US and says enl instead of text. QUEUE_FLUSH drops anything already
                    // queued.
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        getTts(BaseActivity.this).setLanguage(Locale.US);
                        getTts(BaseActivity.this).setPitch(0.8f);
                        getTts(BaseActivity.this).setSpeechRate(1f);
                        getTts(BaseActivity.this).speak(enl, TextToSpeech.QUEUE_FLUSH, null, "");
                    } else {
                        getTts(BaseActivity.this).setPitch(0.8f);
                        getTts(BaseActivity.this).setSpeechRate(1f);
                        getTts(BaseActivity.this).speak(text, TextToSpeech.QUEUE_FLUSH, null, "");
                    }
                } else {
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    // 是否是日语
    public boolean isJapanese() {

        // Compares the default locale's language code with "ja", ignoring case.
        return Locale.getDefault().getLanguage().compareToIgnoreCase("ja") == 0;
    }

    //是否是越南语
    public boolean isVietnamese() {
        return Locale.getDefault().getLanguage().compareToIgnoreCase("vi") == 0;
    }

    @SuppressLint("NewApi")
    public void playNotificationSound(final int rawResourceID, final String enText, final String enenText) {

        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String current = Locale.getDefault().getLanguage();

                    if (current.compareToIgnoreCase("zh") == 0) {
                        if (Locale.getDefault().getCountry().compareToIgnoreCase("CN") == 0) {
                            // 播放内置的通知声音
                            Uri defaultRingtoneUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + rawResourceID);
                            ringtone = RingtoneManager.getRingtone(BaseActivity.this, defaultRingtoneUri);

                            AudioAttributes.Builder builder = new AudioAttributes.Builder();
                            // The speech content type marks the clip as spoken audio for the audio
                            // system.
                            builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                            AudioAttributes audioAttributes = builder.build();
                            ringtone.setAudioAttributes(audioAttributes);
                            ringtone.play();
                        } else {
                            // Chinese outside mainland China is spoken with the Taiwan locale
                            // instead of playing the bundled clip.
                            speakText(enText, Locale.TAIWAN, enenText);
                        }
                    } else if (current.compareToIgnoreCase("vi") == 0) {


                        // 播放内置的通知声音
                        Uri defaultRingtoneUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + rawResourceID);
                        ringtone = RingtoneManager.getRingtone(BaseActivity.this, defaultRingtoneUri);

                        AudioAttributes.Builder builder = new AudioAttributes.Builder();
                        builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                        AudioAttributes audioAttributes = builder.build();
                        ringtone.setAudioAttributes(audioAttributes);
                        ringtone.play();
                    } else if (current.compareToIgnoreCase("ko") == 0) {
                        speakText(enText, Locale.KOREA, enenText);
                    } else if (current.compareToIgnoreCase("ja") == 0) {

                        // 播放内置的通知声音
                        Uri defaultRingtoneUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + rawResourceID);
                        ringtone = RingtoneManager.getRingtone(BaseActivity.this, defaultRingtoneUri);

                        AudioAttributes.Builder builder = new AudioAttributes.Builder();
                        builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                        AudioAttributes audioAttributes = builder.build();
                        ringtone.setAudioAttributes(audioAttributes);
                        ringtone.play();
                    } else if (current.compareToIgnoreCase("de") == 0) {
                        speakText(enText, Locale.GERMAN, enenText);
                    } else if (current.compareToIgnoreCase("fr") == 0) {
                        speakText(enText, Locale.FRENCH, enenText);
                    } else if (current.compareToIgnoreCase("it") == 0) {
                        speakText(enText, Locale.ITALIAN, enenText);
                    } else if (current.compareToIgnoreCase("en") == 0) {
                        speakText(enText, Locale.US, enenText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setFullScreen() {
        // Sets the window's fullscreen flag, which hides the status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 设置状态栏
     */
    public void setStatusBarStyle() {
        // On API 23 and later it sets dark status-bar icons over a translucent bar; earlier
        // versions get a black bar. The root view is fitted in both cases. Exceptions are printed
        // and swallowed so styling problems do not stop onCreate.
        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                StatusBarUtils.setDarkMode(this, true);
                StatusBarUtils.setTranslucent(this);
            } else {
                StatusBarUtils.setColor(this, R.color.black);
            }
            StatusBarUtils.fitRootView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(View view) {
        // Uses the given view's window token. HIDE_NOT_ALWAYS leaves a keyboard that was shown
        // with SHOW_FORCED open.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void openPage(Class<?> cls) {
        openPage(cls, null);
    }

    /**
     * Copies every entry of the bundle into the intent when it is not null. The launch goes
     * through the startActivity override below.
     */
    public void openPage(Class<?> cls, Bundle buldle) {
        Intent intent = new Intent(this, cls);
        if (null != buldle) {
            intent.putExtras(buldle);
        }
        startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        logLoginIntent(intent);
        super.startActivity(intent);
    }

    public final void logLoginIntent(Intent intent) {
        try {
            // Matches on the target class name containing the login page's simple name. An
            // implicit intent has no component, and the resulting exception is caught so the
            // launch still proceeds.
            if (intent.getComponent().getClassName().contains(LoginPageActivity.class.getSimpleName())) {
                LogUtils.record("登录捕获  base");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the push-right slide animation on every finish, whether or not the swipe gesture
        // caused it.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    // 获取系统时区偏移量(分钟)
    public final int getTimeZoneOffset() {
        // ZONE_OFFSET is the raw offset and leaves daylight saving out. The result is in minutes
        // with the sign flipped: UTC+8 is 28800000 ms, which gives 8.0 hours and a return value of
        // -480; UTC-5:30 gives 330.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        float offsetHour = (float) ((float) calendar.get(Calendar.ZONE_OFFSET) / 60.0 / 60.0 / 1000.0);

        return (int) (-offsetHour * 60.0f);
    }

    // 同步系统最新时间
    public void syncDeviceTime(int msgId, String devId) {
        // The time is formatted with Locale.US so the digits stay ASCII whatever the user's
        // locale, then sent as the OPTimeSetting config.
        Calendar dateAndTime = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String timeS = sDateFormat.format(dateAndTime.getTime());

        FunSDK.DevSetConfigByJson(msgId, devId, "OPTimeSetting", HandleConfigData.getSendData("OPTimeSetting", "0x00000001", timeS), -1,
                8000, 0);
    }

    // 设置系统时区
    public void setDeviceTimeZone(int msgId, String devId) {
        // timeMin uses getTimeZoneOffset's convention of minutes with east negative, for example
        // -480 for UTC+8.
        TimeZoneBean timezoneb = new TimeZoneBean();
        timezoneb.timeMin = getTimeZoneOffset();
        timezoneb.FirstUserTimeZone = 0;

        FunSDK.DevSetConfigByJson(msgId, devId, "System.TimeZone",
                HandleConfigData.getSendData("System.TimeZone", "0x1", timezoneb), -1, 8000, 0);
    }

    // 设置系统时区与位置信息
    public void setDeviceLocation(int msgId, String devId, LocationBean bean) {
        {
            // 时区信息
            TimeZoneBean tb = new TimeZoneBean();
            // The time zone is sent first and is sent even when no location bean is given. The
            // location follows as a second config call with the same msgId.
            tb.timeMin = getTimeZoneOffset();
            tb.FirstUserTimeZone = 0;
            FunSDK.DevSetConfigByJson(msgId, devId, "System.TimeZone",
                    HandleConfigData.getSendData("System.TimeZone", "0x1", tb), -1, 8000, 0);
        }

        if (bean != null) {
            // 获取夏令时信息
            DayLightTimeBean dltb = getDaylightTimeInfo(TimeZone.getDefault());
            if (dltb != null) {

                if (dltb.useDLT) {
                    bean.setdSTRule("On");
                    DSTimeBean start = new DSTimeBean();
                    start.setYear(dltb.year);
                    start.setMonth(dltb.beginMonth);
                    start.setDay(dltb.beginDay);

                    DSTimeBean end = new DSTimeBean();
                    // When DST begins later in the year than it ends, the period crosses New Year,
                    // so the end date is placed in the next year. For example, a start in October
                    // with an end in April gives end year = year + 1.
                    end.setYear(dltb.beginMonth > dltb.endMonth ? dltb.year + 1 : dltb.year);
                    end.setMonth(dltb.endMonth);
                    end.setDay(dltb.endDay);

                    bean.setdSTStart(start);
                    bean.setdSTEnd(end);
                } else {
                    bean.setdSTRule("Off");
                }
            }

            FunSDK.DevSetConfigByJson(msgId, devId, "General.Location",
                    HandleConfigData.getSendData("General.Location", "0x02", bean), -1, 8000, 0);
        }
    }

    // 获取夏令时信息
    public DayLightTimeBean getDaylightTimeInfo(TimeZone curTZ) {
        DayLightTimeBean dltb = new DayLightTimeBean();

        // 若当前时区支持夏令时
        dltb.useDLT = curTZ.useDaylightTime();
        if (dltb.useDLT) {
            do {
                try {
                    Date sysDate = new Date();

                    // 年
                    SimpleDateFormat sdf_y = new SimpleDateFormat("yyyy");
                    sdf_y.setTimeZone(curTZ);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    sdf.setTimeZone(curTZ);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 这里分钟不要写MM,因为大写的MM是月
                    sdf2.setTimeZone(curTZ);

                    // Example for a northern zone that changes in late March and late October: the
                    // 1st of April is the first in DST, so beginMonth is 4. The 1st of November is
                    // the first out of DST, so endMonth is 11, and the loop ends with no second
                    // entry.
                    dltb.year = Integer.parseInt(sdf_y.format(sysDate));
                    for (int i = 1; i <= 12; i++) {
                        String dateS = String.format("%04d-%02d-%02d", dltb.year, i, 1);

                        // 在夏令时范围内
                        if (dltb.beginMonth == 0 && curTZ.inDaylightTime(sdf.parse(dateS))) {
                            dltb.beginMonth = i;
                        }

                        // 第一次脱离夏令时，就记录为结束范围，准备在接收下一次时使用
                        if (dltb.beginMonth > 0 && dltb.endMonth == 0
                                && !curTZ.inDaylightTime(sdf.parse(dateS))) {
                            dltb.endMonth = i;
                        }


                        // 跨年，二次进入夏令时
                        if (dltb.beginMonth > 0 && dltb.endMonth > 0 && curTZ.inDaylightTime(sdf.parse(dateS))) {
                            dltb.beginMonth = i;
                            break;
                        }
                    }

                    // 找到其具体日期
                    if (dltb.beginMonth > 1) {
                        dltb.beginDay = 1;
                        int i = 1;
                        for (i = 1; i <= 31; i++) {
                            String dateS = String.format("%04d-%02d-%02d", dltb.year, dltb.beginMonth - 1, i);
                            if (curTZ.inDaylightTime(sdf.parse(dateS))) {
                                dltb.beginDay = i;
                                dltb.beginMonth = dltb.beginMonth - 1;
                                break;
                            }
                        }
                    }

                    // Scans the month before endMonth for the first date whose midnight is outside
                    // DST, in the next year when the period crosses New Year. In the southern
                    // example this searches April of year + 1 and sets endMonth to 4.
                    if (dltb.endMonth > 1) {

                        dltb.endDay = 1;
                        for (int i = 1; i <= 31; i++) {

                            String dateS = String.format("%04d-%02d-%02d", (
                                    dltb.beginMonth > dltb.endMonth ? dltb.year + 1 : dltb.year),
                                    dltb.endMonth - 1, i);
                            if (curTZ.inDaylightTime(sdf.parse(dateS))) {

                            } else {
                                dltb.endMonth = dltb.endMonth - 1;
                                dltb.endDay = i;
                                break;
                            }
                        }

                    }
                } catch (Exception e) {
                    break;
                }
            } while (false);
        }

        return dltb;
    }


    /**
     * The channel and device id come from the DataCenter singleton, so every screen sees the same
     * selection.
     */
    public synchronized int getChannel() {
        return DataCenter.getInstance().getChannel();
    }

    public synchronized String getDevId() {
        return DataCenter.getInstance().getDevId();
    }

    /**
     * Returns 0 when there is no current device id or DataCenter has no info for it. Otherwise it
     * returns the device record's st_7_nType field.
     */
    public int getDeviceType() {
        String devId = getDevId();

        if (StringUtils.isStringNULL(devId)) {
            return 0;
        }

        SDBDeviceInfo dev = DataCenter.getInstance().getDeviceInfo(getDevId());

        if (null != dev) {
            return dev.st_7_nType;
        }

        return 0;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Gives "" for a missing view or one that is not an EditText. Otherwise it gives the text with
     * leading and trailing whitespace removed.
     */
    public String getTrimmedText(int editId) {
        View v = this.findViewById(editId);
        if (v == null) {
            return "";
        }
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            return et.getText().toString().trim();
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    public Drawable getScaledDrawable(int id) {
        // Bounds are set to the drawable's minimum size, which TextView.setCompoundDrawables needs
        // because it does not set bounds itself.
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Takes minutes in getTimeZoneOffset's convention, where positive means west. Example: -480
     * gives the translated "East" followed by 8.0, 330 gives "West" followed by 5.5, and 0 counts
     * as East.
     */
    public String formatZoneOffset(int time_zone) {
        String zone_north = FunSDK.TS("East");
        float result = Math.abs(time_zone / 60.0f);
        if (time_zone > 0) {
            zone_north = FunSDK.TS("West");
        }
        return zone_north + result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here makes the override below reset a non-default font scale before
        // the configuration change is passed on.
        if (newConfig.fontScale != 1) {
            this.getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resource = super.getResources();

        try {
            float ft = resource.getConfiguration().fontScale;
            if (ft != 1.0f) {
                Configuration configuration = new Configuration();
                configuration.setToDefaults();
                resource.updateConfiguration(configuration, resource.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resource;
    }

    @SuppressLint("NewApi")
    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < 21) {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } else { // Android >= 21
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        }
    }

    // 二维码
    public static Bitmap encodeQrCode(String contents, int desiredWidth, Hashtable hints) throws Exception {
        // Encodes a square QR code of desiredWidth and crops the white margin, so the returned
        // bitmap is usually smaller than desiredWidth. Set bits become opaque black pixels and
        // clear bits opaque white.
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(contents, BarcodeFormat.QR_CODE, desiredWidth, desiredWidth, hints);
        matrix = cropBitMatrix(matrix);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? 0xff000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 在二维码中间添加Logo图案
     */
    public static Bitmap encodeQrCodeWithLogo(String contents,
                                              Bitmap bitmap, BarcodeFormat format, int desiredWidth, Hashtable hints) throws WriterException {
        Matrix m = new Matrix();
        float sx = 80.0f / bitmap.getWidth();
        float sy = 80.0f / bitmap.getHeight();
        m.setScale(sx, sy);// 设置缩放信息
        // 将logo图片按martix设置的信息缩放
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, false);

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(contents, format, desiredWidth, desiredWidth, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int halfW = width / 2;
        int halfH = height / 2;

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The bounds are exclusive. With width 400, halfW is 200 and x runs from 161 to
                // 239, which reads logo columns 1 to 79. The code must be larger than about 80
                // pixels for this square to fit.
                if (x > halfW - 40 && x < halfW + 40 && y > halfH - 40
                        && y < halfH + 40) {
                    pixels[y * width + x] = bitmap.getPixel(x - halfW + 40, y
                            - halfH + 40);
                } else {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }

            }
        }
        Bitmap bitmap1 = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap1.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap1;
    }

    /**
     * This takes an input {@link BitMatrix} and crops away any white space around the image, returning the smallest
     * rectangular {@link BitMatrix} that includes all black bits in the original image. When a barcode does not start at
     * (0, 0), this can allow us to render the barcode image without wasting much space.
     *
     * @param inMatrix {@link BitMatrix} of the barcode image
     * @return the input matrix, but with all white space removed
     */
    public static BitMatrix cropBitMatrix(BitMatrix inMatrix) {
        // ZXing returns {left, top, width, height} of the smallest box around the set bits, and
        // the copy below shifts that box to the origin.
        int[] enclosingRectangle = inMatrix.getEnclosingRectangle();
        int outWidth = enclosingRectangle[2] + 1;
        int outHeight = enclosingRectangle[3] + 1;
        BitMatrix outMatrix = new BitMatrix(outWidth, outHeight);
        outMatrix.clear();
        for (int outY = 0; outY < outHeight; ++outY) {
            for (int outX = 0; outX < outWidth; ++outX) {
                if (inMatrix.get(enclosingRectangle[0] + outX, enclosingRectangle[1] + outY)) {
                    outMatrix.set(outX, outY);
                }
            }
        }
        return outMatrix;
    }

    @Override
    public void onClick(View view) {
        // Every click is handed on as the clicked view's id, so subclasses branch on ids in
        // onResultCode.
        onResultCode(view.getId());
    }

    /**
     * Returns the per-activity loading dialog, the same instance that onDestroy releases.
     */
    public LoadingDialog getSessionHelper() {
        return LoadingDialog.getInstance(this);
    }

    // 右滑关闭页面的手势处理

    public float downX, moveX;
    /**
     * Obtained lazily on the first touch event and recycled on ACTION_UP, so each gesture starts
     * with a fresh tracker.
     */
    public VelocityTracker velocityTracker; // 滑动速度追踪器

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        trackVelocity(event);

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:

                moveX = event.getRawX();
                int x = (int) (moveX - downX);
                int velocityX = getVelocityX();
                // Speed is an absolute value, so the direction comes only from x being positive.
                if (x > 150 && velocityX > 200) {
                    finish();// 关闭当前的activity
                    // Uses a left-to-right slide for a swipe close in place of the animation set
                    // in finish.
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }

                break;
            case MotionEvent.ACTION_UP:
                recycleVelocityTracker();
                break;
        }

        return true;

    }

    /**
     * Runs first in onTouch, so the current event is included before the velocity is read.
     */
    public final void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }


    /**
     * Clears the field so the next event obtains a new tracker. The tracker must exist when this
     * runs.
     */
    public final void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    public final int getVelocityX() {
        // An argument of 1000 makes getXVelocity report pixels per second.
        velocityTracker.computeCurrentVelocity(1000); // 初始化速率的单位毫秒

        // 横方向的速率
        int velocityX = (int) velocityTracker.getXVelocity();
        return Math.abs(velocityX);
    }

    /**
     * Set in onCreate from CommonUtils, in pixels.
     */
    public int screenWidth;
    public int screenHeight;

    public final void readIntentExtras() {
        Intent intent = getIntent();
        HashMap<String, Object> mapContent = new HashMap<>();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                Set<String> keys = bundle.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    mapContent.put(key, bundle.get(key));
                }
            }
        }
    }

    /**
     * One constant for each lifecycle callback that this class overrides.
     */
    public enum LifecycleStage {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_RESTART,
        ON_DESTROY,
    }

}
