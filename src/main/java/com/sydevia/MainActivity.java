/*
 * Builds the tab screen in onActivityCreated, restoring the saved tab or else starting on the
 * devices tab. Tab clicks reach onResultCode as view ids and go to selectTab, which hides the
 * current page and adds or shows the chosen one in the fragment container. onResume lets other
 * screens choose a tab through DataCenter. While the screen lives it listens on EventBus, where
 * MessageEvent 3 drops the session and replaces the task with the login screen. It also looks up
 * the account and, once per install, opens the permission reminder.
 */
package com.sydevia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.sydevia.activity.cloud.view.H5CloudServerFragment;
import com.sydevia.fragment.LocalSettingFragment;
import com.sydevia.fragment.device.DeviceFragment;
import com.sydevia.fragment.mediafragment.view.MediaFragment;

import app.alarm.push.AlarmPushManager;
import app.base.BaseActivity;
import app.base.util.SharedPrefsHelper;
import app.core.manager.user.UserInfoManager;
import com.sydevia.activity.account.LoginPageActivity;
import com.sydevia.activity.permissionalarm.PermissionAlarmActivity;
import com.sydevia.data.MessageEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen after login: a bottom bar of tabs over the page of the selected tab.
 * Tab 0 holds the devices of the account, 1 the local photos and videos, 2 the cloud service
 * page and 3 the "me" page. A tab's page is made the first time the tab is selected and kept.
 */
public class MainActivity extends BaseActivity {

    public static final int TAB_DEVICE = 0;
    public static final int TAB_MEDIA = 1;
    public static final int TAB_CLOUD = 2;
    public static final int TAB_ME = 3;

    public static final String KEY_SELECTED_TAB = "selected_tab";
    public static final String KEY_PERMISSION_ALARM_SHOWN = "permission_alarm_shown";

    /**
     * Order matters: a tab's position here is its TAB_ constant and its index into pages.
     */
    public final int[] tabIds = {R.id.main_tab_device, R.id.main_tab_media, R.id.main_tab_cloud, R.id.main_tab_me};
    /**
     * Pages made so far, by tab index; an entry stays null until selectTab first shows that tab.
     */
    public final Fragment[] pages = new Fragment[tabIds.length];
    public View bottomBar;
    /**
     * -1 means no page is shown yet, so the first selectTab always passes its same-tab check.
     */
    public int selectedTab = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        bottomBar = findViewById(R.id.main_bottom_bar);
        for (int id : tabIds) {
            findViewById(id).setOnClickListener(this);
        }
        // A recreated screen returns to the tab saved in onSaveInstanceState; a missing key falls
        // back to the devices tab.
        selectTab(savedInstanceState == null ? TAB_DEVICE : savedInstanceState.getInt(KEY_SELECTED_TAB, TAB_DEVICE));
        EventBus.getDefault().register(this);
        // Once the main screen is up, the signed-in account is looked up and its cloud-disk
        // config and capability are asked.
        UserInfoManager.getInstance(this).loadUserInfo(userInfo -> {
            // The disk config is requested even when no account info came back; only a non-null
            // result replaces DataCenter's user info.
            if (userInfo != null) {
                DataCenter.getInstance().setUserInfo(userInfo);
            }
            com.sydevia.activity.cloud_store.CloudMemberData.requestDiskConfig();
        });
        // Once per install, the first main screen is covered by the reminder to check the
        // permissions; its permission list goes on to a main screen again.
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(this);
        // Skipped when the screen is recreated from saved state. The flag is written before the
        // reminder opens, so the reminder appears once even if the app closes before it does.
        if (savedInstanceState == null && !prefs.getBoolean(KEY_PERMISSION_ALARM_SHOWN, false)) {
            prefs.putBoolean(KEY_PERMISSION_ALARM_SHOWN, true);
            startActivity(new Intent(this, PermissionAlarmActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MessageEvent(3) asks for the account to be logged out (log out on the "me" page, a changed
     * password, a cancelled account): the session is dropped and the login screen opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Any other message id, and a null event, is ignored here.
        if (event == null || event.getMessageId() != 3) {
            return;
        }
        // Push stops, and every session value DataCenter keeps plus the saved login type is reset
        // before the login screen opens.
        AlarmPushManager.stopPushService(this);
        DataCenter.getInstance().clearUserInfo();
        DataCenter.getInstance().setAccessToken(null);
        DataCenter.getInstance().clearDeviceInfos();
        DataCenter.getInstance().setLastLoginType(0);
        SharedPrefsHelper.getInstance(this).putInt("last_login_type", 0);
        Intent intent = new Intent(this, LoginPageActivity.class);
        // The login page fills in the last account's name when it is opened from here.
        intent.putExtra("fromActivity", MainActivity.class.getSimpleName());
        // NEW_TASK with CLEAR_TASK closes every screen of the task, so Back from the login screen
        // cannot return to a signed-out main screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen may have asked for a tab to be shown when the main screen returns.
        selectTab(DataCenter.getInstance().takeMainTab());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_TAB, selectedTab);
    }

    @Override
    public void onResultCode(int viewId) {
        for (int i = 0; i < tabIds.length; i++) {
            // Clicks on views other than the four tabs fall through with no effect.
            if (tabIds[i] == viewId) {
                selectTab(i);
                return;
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * Shows the page of tab index (TAB_DEVICE ... TAB_ME) and marks its tab selected. Other
     * indexes are ignored.
     */
    public void selectTab(int index) {
        if (index < 0 || index >= tabIds.length || index == selectedTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Pages are hidden, not removed, so a page keeps its state and views while another tab is
        // shown.
        if (selectedTab >= 0 && pages[selectedTab] != null) {
            transaction.hide(pages[selectedTab]);
        }
        if (pages[index] == null) {
            pages[index] = createPage(index);
            // The tag is "main_tab_<index>", for example "main_tab_2" for the cloud page.
            transaction.add(R.id.main_fragment_container, pages[index], "main_tab_" + index);
        } else {
            transaction.show(pages[index]);
        }
        // commitAllowingStateLoss does not throw when the state was already saved; in that case
        // the change may be lost if the screen is recreated.
        transaction.commitAllowingStateLoss();
        // selectedTab changes right away, although the committed transaction runs later on the
        // main thread.
        selectedTab = index;
        for (int i = 0; i < tabIds.length; i++) {
            findViewById(tabIds[i]).setSelected(i == index);
        }
    }

    /**
     * TAB_DEVICE and any other index fall to the default and get a DeviceFragment.
     */
    public Fragment createPage(int index) {
        switch (index) {
            case TAB_MEDIA:
                return new MediaFragment();
            case TAB_CLOUD:
                return new H5CloudServerFragment();
            case TAB_ME:
                return new LocalSettingFragment();
            default:
                return new DeviceFragment();
        }
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    /** Shows the bottom tab bar (after a page left its full-screen or selection mode). */
    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /** Hides the bottom tab bar, so the page has the whole screen. */
    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    public void showMainTabs() {
        showBottomBar();
    }

    public void hideMainTabs() {
        hideBottomBar();
    }
}
