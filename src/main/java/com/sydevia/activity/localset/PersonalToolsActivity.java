/*
 * Shows a settings screen of switch rows for cache clearing, push options, ads, P2P data
 * encryption and auto brightness, each backed by a SharedPrefsHelper key. onActivityCreated
 * inflates the layout, looks up the rows, routes their clicks to onResultCode and then fills their
 * states through refreshSwitches. A click either flips a switch and writes its key at once, or
 * opens a confirm dialog whose OK button does the write. Clearing the cache runs on a background
 * thread held in cacheTask and posts the new size back to the main thread. Pressing back while the
 * ringtone picker fragment is on top applies the chosen ringtone before leaving.
 */
package com.sydevia.activity.localset;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.fragment.SelectXMNotifyRingFragment;

import app.alarm.push.ringtone.NotifyRingtoneSetter;
import app.alarm.push.ringtone.NotifyRingtoneStore;
import app.alarm.push.setting.PushAdSetting;
import app.storage.StoragePaths;
import app.base.BaseActivity;
import app.dialog.DialogHelper;
import app.media.RingtoneUriHelper;
import app.misc.CacheDirHelper;
import app.misc.FileUtils2;
import app.misc.NotifyPermissionHelper;
import app.core.util.PermissionDialog;
import app.widget.dialog.loading.LoadingDialog;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class PersonalToolsActivity extends BaseActivity{
    //task 管理
    public Disposable cacheTask;

    /**
     * Switch rows use state 1 for on and 0 for off, and the click handlers read the current state
     * to decide the next one.
     */
    public ListSelectItem clearCacheItem;
    public ListSelectItem pushServiceItem;
    public ListSelectItem pushToastItem;
    public ListSelectItem pushNotifyItem;
    public ListSelectItem oldPushNotifyItem;
    public ListSelectItem googleAdItem;
    public ListSelectItem dataEncryptItem;
    public ListSelectItem autoBrightItem;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * Sums the temp folder size and, for a signed-in user, the two cache folders under
     * CacheDirHelper.getCacheDir, then formats the total for the cache row. It does file I/O, so
     * clearCache calls it on its worker thread to report what remains after deleting.
     */
    public final String getCacheSizeText() {
        long total = StoragePaths.getInstance(this).getTempSize();
        // The two cache folders only count while a user is signed in. clearCache deletes
        // them either way, so the size shown can be smaller than what gets removed.
        if (!DataCenter.getInstance().getLoginUserName().equals("")) {
            File cacheDir = new File(CacheDirHelper.getCacheDir(this), PermissionDialog.getPrimaryCacheName(this));
            total += FileUtils2.getFolderSize(cacheDir);
            cacheDir = new File(CacheDirHelper.getCacheDir(this), PermissionDialog.getSecondaryCacheName(this));
            total += FileUtils2.getFolderSize(cacheDir);
        }
        return FileUtils2.formatSize(total, 0);
    }

    /**
     * Reads each stored preference and pushes it into its row. With no stored values, push service
     * and toast show on, data encryption shows on (1) and auto brightness shows off. Needs
     * initViews to have run first, since every row field is dereferenced.
     */
    public final void refreshSwitches() {
        // Cache size row.
        clearCacheItem.setRightText(getCacheSizeText());

        // Push-related rows only get shown when logged in.
        if (DataCenter.getInstance().isLoggedIn(this)) {
            pushToastItem.setVisibility(View.VISIBLE);
            boolean serviceOn = SharedPrefsHelper.getInstance(this).getBoolean("push_service_background_switch", true);
            // The stored boolean maps to the row's int state: true gives 1 and false gives 0.
            pushServiceItem.setSwitchState(serviceOn ? 1 : 0);

            pushToastItem.setVisibility(View.VISIBLE);
            boolean toastOn = SharedPrefsHelper.getInstance(this).getBoolean("push_toast_switch", true);
            pushToastItem.setSwitchState(toastOn ? 1 : 0);

            updateOldPushNotifyText();
        } else {
            // Logged out: all four push rows are hidden, including the two notify rows that
            // updateOldPushNotifyText may otherwise reveal.
            pushServiceItem.setVisibility(View.GONE);
            pushToastItem.setVisibility(View.GONE);
            pushNotifyItem.setVisibility(View.GONE);
            oldPushNotifyItem.setVisibility(View.GONE);
        }

        // Ad row is shown only when both checks pass.
        if (CommonUtils.isOverseasVersion(this)) {
            if (PushAdSetting.isAdAvailable(this)) {
                googleAdItem.setVisibility(View.VISIBLE);
                googleAdItem.setSwitchState(
                        PushAdSetting.isAdEnabled(this) ? 1 : 0);
            } else {
                googleAdItem.setVisibility(View.GONE);
            }
        } else {
            googleAdItem.setVisibility(View.GONE);
        }

        // Stored as an int rather than a boolean, so the value goes into the switch as it is; a
        // missing key reads as 1 (on).
        int dataEncryptOn = SharedPrefsHelper.getInstance(this).getInt("P2P_Data_Encrypt_Enable", 1);
        dataEncryptItem.setSwitchState(dataEncryptOn);

        boolean autoBrightOn = SharedPrefsHelper.getInstance(this).getBoolean("is_auto_brightest", false);
        autoBrightItem.setSwitchState(autoBrightOn ? 1 : 0);
    }

    /**
     * Registers the activity itself as the click listener of all eight rows, whose ids are the
     * cases handled in onResultCode.
     */
    public final void bindClickListeners() {
        clearCacheItem.setOnClickListener(this);
        pushServiceItem.setOnClickListener(this);
        pushToastItem.setOnClickListener(this);
        pushNotifyItem.setOnClickListener(this);
        oldPushNotifyItem.setOnClickListener(this);
        googleAdItem.setOnClickListener(this);
        dataEncryptItem.setOnClickListener(this);
        autoBrightItem.setOnClickListener(this);
    }

    /**
     * Reveals one of the two notify rows only when the net type is 1 or 2; for any other value
     * neither row's visibility is touched. On API 26 and above the plain notify row is shown.
     * Below that, the older row is shown with the stored ringtone title, or the translated
     * follow_system text when no title is stored.
     */
    public final void updateOldPushNotifyText() {
        int netType = DataCenter.getInstance().getNetType();
        if (netType == 1
                || netType == 2) {
            if (Build.VERSION.SDK_INT >= 26) {
                pushNotifyItem.setVisibility(View.VISIBLE);
            } else {
                oldPushNotifyItem.setVisibility(View.VISIBLE);
                String ringtoneTitle = NotifyRingtoneStore.getInstance(this)
                        .getRingtoneTitle(this);
                if (ringtoneTitle != null) {
                    oldPushNotifyItem.setRightText(ringtoneTitle);
                } else {
                    oldPushNotifyItem.setRightText(FunSDK.TS("follow_system"));
                }
            }
        }
    }

    /**
     * Looks up every row into its field, so it must run before bindClickListeners and
     * refreshSwitches. The title bar's left button closes the screen.
     */
    public final void initViews() {
        XTitleBar titleBar = findViewById(R.id.personal_tools_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        clearCacheItem = findViewById(R.id.personal_clear_cache);
        pushServiceItem = findViewById(R.id.personal_push_service_background);
        pushToastItem = findViewById(R.id.personal_push_toast_switch);
        pushNotifyItem = findViewById(R.id.personal_push_notify_set);
        oldPushNotifyItem = findViewById(R.id.personal_old_push_notify_set);
        googleAdItem = findViewById(R.id.personal_google_ad_show);
        dataEncryptItem = findViewById(R.id.lsi_data_encrypt_enable);
        autoBrightItem = findViewById(R.id.lsi_auto_bright);
    }

    @Override
    public void onResultCode(int view_id) {
        // Cases are the rows' view ids. A switch state of 0 at click time means the user wants
        // that option turned on.
        switch (view_id) {
            case R.id.personal_clear_cache:
                // The cache is cleared only after OK; the null cancel listener leaves everything
                // as it is.
                DialogHelper.showOkCancelDialog(
                        PersonalToolsActivity.this,
                        FunSDK.TS("TR_Is_Sure_Clear_Cache"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearCache();
                            }
                        }, null);
                break;

            case R.id.personal_push_service_background:
                // The switch is not flipped here. confirmPushServiceChange flips it and writes the
                // preference only if the dialog is confirmed.
                boolean turningOn = pushServiceItem.getSwitchState() == 0;
                confirmPushServiceChange(turningOn);
                break;

            case R.id.personal_push_toast_switch:
                confirmPushToastChange(pushToastItem.getSwitchState() == 0);
                break;

            case R.id.personal_push_notify_set:
                // Asks for notification permission only when push is not already enabled for
                // AlarmPush; otherwise the click does nothing.
                if (!CommonUtils.isPushEnabled("AlarmPush", getApplicationContext())) {
                    NotifyPermissionHelper.requestNotifyPermission(getApplicationContext());
                }
                break;

            case R.id.personal_old_push_notify_set:
                // Shows the ringtone picker over the whole content area and puts it on the back
                // stack. The next back press therefore reaches onBackPressed with the fragment
                // still attached, and the choice is applied there.
                SelectXMNotifyRingFragment fragment = new SelectXMNotifyRingFragment();
                androidx.fragment.app.FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();
                transaction.add(android.R.id.content, fragment);
                transaction.addToBackStack(SelectXMNotifyRingFragment.class.getSimpleName());
                transaction.commit();
                break;

            case R.id.personal_google_ad_show:
                setGoogleAdEnabled(googleAdItem.getSwitchState() == 0);
                break;

            case R.id.lsi_data_encrypt_enable: {
                // Flips 0 to 1 and any other state to 0, then stores the switch's resulting state
                // under the same int key that refreshSwitches reads.
                int next = dataEncryptItem.getSwitchState() == 0 ? 1 : 0;
                dataEncryptItem.setSwitchState(next);
                SharedPrefsHelper.getInstance(this).putInt(
                        "P2P_Data_Encrypt_Enable", dataEncryptItem.getSwitchState());
                break;
            }

            case R.id.lsi_auto_bright: {
                // Any state other than 1 counts as off, so the click turns it on. Unlike the push
                // switches, no confirmation is asked.
                boolean next = autoBrightItem.getSwitchState() != 1;
                autoBrightItem.setSwitchState(next ? 1 : 0);
                SharedPrefsHelper.getInstance(this).putBoolean(
                        "is_auto_brightest", next);
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews can find the rows, and the rows
        // must exist before listeners and states are applied.
        setContentView(R.layout.activity_personal_tools);

        initViews();
        bindClickListeners();
        refreshSwitches();
    }

    @Override
    public void onBackPressed() {
        // Both conditions are needed. A fragment in the content area means the picker is open, and
        // a visible old row means the pre-26 ringtone path is active.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null
                && oldPushNotifyItem.getVisibility() == View.VISIBLE) {
            try {
                // Reads the picked ringtone position (-1 when nothing was stored), turns it into a
                // Uri and applies it, then refreshes the row text the same way
                // updateOldPushNotifyText does.
                int position = SharedPrefsHelper.getInstance(this)
                        .getInt("XM_NOTIFY_RING", -1);
                Uri uri = RingtoneUriHelper.getRingtoneUri(this, position);
                NotifyRingtoneSetter.getInstance(this).setRingtone(uri);
                String title = NotifyRingtoneStore.getInstance(this)
                        .getRingtoneTitle(this);
                if (title != null) {
                    oldPushNotifyItem.setRightText(title);
                } else {
                    oldPushNotifyItem.setRightText(FunSDK.TS("follow_system"));
                }
            } catch (Exception e) {
                // A failure is only logged, so super.onBackPressed still runs and pops the picker
                // off the back stack.
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops delivery of the clearCache result to the views of a destroyed activity.
        if (cacheTask != null) {
            cacheTask.dispose();
            cacheTask = null;
        }
    }

    /**
     * Writes the setting first, then shows the new state in the row.
     */
    public final void setGoogleAdEnabled(boolean on) {
        PushAdSetting.setAdEnabled(this, on);
        googleAdItem.setSwitchState(on ? 1 : 0);
    }

    /**
     * Both branches show an OK/Cancel dialog with an open or close tip. The switch and the
     * push_service_background_switch key change together only in the OK handler, so cancelling
     * keeps the old state.
     */
    public final void confirmPushServiceChange(boolean turningOn) {
        if (turningOn) {
            DialogHelper.showOkCancelDialog(
                    PersonalToolsActivity.this,
                    FunSDK.TS("TR_Push_Service_Background_Open_Tips"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pushServiceItem.setSwitchState(1);
                            SharedPrefsHelper.getInstance(PersonalToolsActivity.this)
                                    .putBoolean("push_service_background_switch", true);
                        }
                    },
                    null);
        } else {
            DialogHelper.showOkCancelDialog(
                    PersonalToolsActivity.this,
                    FunSDK.TS("TR_Push_Service_Background_Close_Tips"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pushServiceItem.setSwitchState(0);
                            SharedPrefsHelper.getInstance(PersonalToolsActivity.this)
                                    .putBoolean("push_service_background_switch", false);
                        }
                    },
                    null);
        }
    }

    /**
     * Uses the same confirm-then-write pattern as confirmPushServiceChange, but both directions
     * show the same tip text and the handlers write push_toast_switch.
     */
    public final void confirmPushToastChange(boolean turningOn) {
        if (turningOn) {
            DialogHelper.showOkCancelDialog(
                    PersonalToolsActivity.this,
                    FunSDK.TS("TR_Push_Toast_Switch_Tips"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pushToastItem.setSwitchState(1);
                            SharedPrefsHelper.getInstance(PersonalToolsActivity.this)
                                    .putBoolean("push_toast_switch", true);
                        }
                    },
                    null);
        } else {
            DialogHelper.showOkCancelDialog(
                    PersonalToolsActivity.this,
                    FunSDK.TS("TR_Push_Toast_Switch_Tips"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pushToastItem.setSwitchState(0);
                            SharedPrefsHelper.getInstance(PersonalToolsActivity.this)
                                    .putBoolean("push_toast_switch", false);
                        }
                    },
                    null);
        }
    }

    /**
     * Resets the session helper on the calling thread, then deletes the caches on a new thread and
     * returns the recomputed size to the main thread.
     */
    public final void clearCache() {
        getSessionHelper().reset();

        // Exactly one item is emitted and onComplete is not called, so accept disposes cacheTask
        // itself after handling that item.
        cacheTask = Observable.<String>create(emitter -> {
                // Clear the temp dir.
                StoragePaths.getInstance(PersonalToolsActivity.this).clearTempFiles();

                // Clear both cache folders.
                File picDir =
                        new File(CacheDirHelper.getCacheDir(PersonalToolsActivity.this),
                                PermissionDialog.getPrimaryCacheName(PersonalToolsActivity.this));
                // Both folders are removed whether or not a user is signed in. They are the same
                // paths that getCacheSizeText measures.
                FileUtils2.deleteRecursively(picDir);

                File videoDir =
                        new File(CacheDirHelper.getCacheDir(PersonalToolsActivity.this),
                                PermissionDialog.getSecondaryCacheName(PersonalToolsActivity.this));
                FileUtils2.deleteRecursively(videoDir);

                // Remove a few stored entries.
                SharedPrefsHelper.getInstance(PersonalToolsActivity.this).remove(
                        "_LedAbility",
                        "_WhiteLight",
                        "_support_double_light",
                        "support_music_light",
                        "is_fish_sw_360",
                        "is_fish_sw_180",
                        "is_low_lux",
                        "SupportDoubleLightBoxCamera");

                FunSDK.SetFunIntAttr(13, 0);

                // Measured after the deletes, so the emitted text reflects what is left.
                emitter.onNext(getCacheSizeText());
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String cacheSize) throws Exception {
                        // Disposing here ends the subscription once its single result arrives and
                        // clears the field, so onDestroy finds nothing left to dispose.
                        if (cacheTask != null) {
                            cacheTask.dispose();
                            cacheTask = null;
                        }
                        clearCacheItem.setRightText(cacheSize);
                        Toast.makeText(PersonalToolsActivity.this,
                                FunSDK.TS("clear_tip"),
                                Toast.LENGTH_SHORT).show();
                        // Closes the loading dialog for this activity once the new size and toast
                        // are shown.
                        LoadingDialog.getInstance(PersonalToolsActivity.this).dismiss();
                    }
                });
    }
}
