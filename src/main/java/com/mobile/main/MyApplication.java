/*
 * Holds state for the whole process through the static application reference, which onCreate sets.
 * onCreate builds the folder paths from the files folder and hooks ForegroundTracker into the
 * activity lifecycle. It also starts the services that need consent when the terms were already
 * agreed; startServices guards itself, so later calls do nothing. Screens register in the
 * activities list, which every registry method reads or changes while holding the application's
 * monitor. The static path getters join the folders from initPaths with a device serial and
 * today's date, creating the folders as they go.
 */
package com.mobile.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.xm.eventloggoogle.XMLogEventManagerGoogleImpl;

import app.core.stats.EventTracker;
import core.startup.check.AppStateChecker;
import app.alarm.push.permission.PermissionChecker;
import app.misc.NotifyPermissionHelper;
import app.storage.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The application: keeps the list of open activities (oldest first), tells whether the app is in
 * the foreground, starts the services that need the user's consent to the privacy terms, and owns
 * the storage folders. Files live under the app's own files folder (snapshots and recordings in
 * the folders chosen in About, when the user chose them):
 * <pre>
 *   files/                      ROOT_PATH, basePath
 *   files/image/&lt;sn&gt;/&lt;day&gt;/    snapshots (IMAGE_PATH, imageDir)
 *   files/video/&lt;sn&gt;/&lt;day&gt;/    recordings
 *   files/thumbnail/            last frame of each device (THUMBNAIL_PATH, thumbnailPath)
 *   files/download/&lt;sn&gt;/       alarm pictures and videos fetched from the device or cloud
 *   files/update/               firmware files (UPDATE_FILE_PATH, UPGRADE_PATH)
 *   files/cache/                shared temporary files (cachePath)
 * </pre>
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate; until then it is null, so getInstance returns null and getAppContext
     * returns null instead of throwing.
     */
    public static MyApplication application;

    public static final String APP_CACHE_BITMAP_LIST_KEY = "app_cache_bitmap_list";

    /** Files folder of the app, ending with a separator. */
    public static String ROOT_PATH;
    /**
     * The same folder as ROOT_PATH but without the trailing separator; every other path is built
     * from it.
     */
    public static String basePath;
    public static String IMAGE_PATH;
    /**
     * imageDir, thumbnailPath and upgradeFilePath are copies made in initPaths of IMAGE_PATH,
     * THUMBNAIL_PATH and UPGRADE_PATH; assigning one of them later does not change the other.
     */
    public static String imageDir;
    public static String VIDEO_PATH;
    public static String THUMBNAIL_PATH;
    public static String thumbnailPath;
    public static String DOWNLOAD_PATH;
    /**
     * UPDATE_FILE_PATH and UPGRADE_PATH name the files update.bin and upgrade.bin inside the
     * update folder, which is updateFilePath.
     */
    public static String UPDATE_FILE_PATH;
    public static String updateFilePath;
    public static String UPGRADE_PATH;
    public static String upgradeFilePath;
    public static String cachePath;

    /**
     * Open activities in the order they were added, newest last; getTopActivity and removeActivity
     * depend on that order.
     */
    public final List<Activity> activities = new ArrayList<>();
    /** Simple name of the activity that, once it opens, closes every other open activity. */
    public String pendingActivity;
    /**
     * Number of activities started but not yet stopped, kept by ForegroundTracker; it never goes
     * below zero.
     */
    public int startedCount;
    /**
     * Set by the first startServices call and never cleared, so the services start at most once
     * per process.
     */
    public boolean servicesStarted;

    public static MyApplication getInstance() {
        return application;
    }

    public static Context getAppContext() {
        return application == null ? null : application.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // The paths are built before the lifecycle callbacks and the services, so anything those
        // start can already use the static folders.
        initPaths(getFilesDir());
        // Registered here, before any activity starts, so startedCount counts from the first
        // screen on.
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        // Services that need consent start here only once the privacy terms were agreed before;
        // otherwise WelcomePageActivity starts them when the user agrees.
        if (NotifyPermissionHelper.isAgreed(this)) {
            startServices();
        }
    }

    /**
     * Worked example: filesDir "/x/files" gives basePath "/x/files", ROOT_PATH "/x/files/",
     * IMAGE_PATH "/x/files/image" and UPGRADE_PATH "/x/files/update/upgrade.bin". Only the six
     * folders in the loop are created; the two .bin paths are not created here.
     */
    public static void initPaths(File filesDir) {
        basePath = filesDir.getAbsolutePath();
        ROOT_PATH = basePath + File.separator;
        IMAGE_PATH = basePath + File.separator + "image";
        imageDir = IMAGE_PATH;
        VIDEO_PATH = basePath + File.separator + "video";
        THUMBNAIL_PATH = basePath + File.separator + "thumbnail";
        thumbnailPath = THUMBNAIL_PATH;
        DOWNLOAD_PATH = basePath + File.separator + "download";
        updateFilePath = basePath + File.separator + "update";
        UPDATE_FILE_PATH = updateFilePath + File.separator + "update.bin";
        UPGRADE_PATH = updateFilePath + File.separator + "upgrade.bin";
        upgradeFilePath = UPGRADE_PATH;
        cachePath = basePath + File.separator + "cache";
        for (String dir : new String[]{IMAGE_PATH, VIDEO_PATH, THUMBNAIL_PATH, DOWNLOAD_PATH, updateFilePath, cachePath}) {
            makeDirs(dir);
        }
    }

    /**
     * Creates the folder and any missing parents and leaves an existing folder alone. It returns
     * the path as given, so callers can build, create and return a folder in one expression.
     */
    public static String makeDirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Locale.ENGLISH keeps the yyyy-MM-dd text in the same form whatever language the device uses,
     * so a day's folder name does not change with the language. The date is taken on each call, so
     * a folder made just after midnight goes under the new day.
     */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    // ---- storage paths ----

    /** Folder of the snapshots: the one chosen in About, else image/. */
    public static String getImagePath() {
        return StoragePaths.getInstance(application).getChosenPath(false, IMAGE_PATH);
    }

    /** Folder of the recordings: the one chosen in About, else video/. */
    public static String getVideoPath() {
        return StoragePaths.getInstance(application).getChosenPath(true, VIDEO_PATH);
    }

    /** Folder for today's snapshots of one device: &lt;image folder&gt;/&lt;sn&gt;/&lt;day&gt;. */
    public static String getSnapshotPath(String devId) {
        // Example: devId "SN1" gives <image folder>/SN1/<yyyy-MM-dd>, created on each call if it
        // is missing; devId goes into the path unchanged.
        return makeDirs(getImagePath() + File.separator + devId + File.separator + today());
    }

    /**
     * getSnapshotDir and getPicturePath give the same folder as getSnapshotPath.
     */
    public static String getSnapshotDir(String devId) {
        return getSnapshotPath(devId);
    }

    public static String getPicturePath(String devId) {
        return getSnapshotPath(devId);
    }

    /** Folder for today's recordings of one device: &lt;video folder&gt;/&lt;sn&gt;/&lt;day&gt;. */
    public static String getRecordPath(String devId) {
        return makeDirs(getVideoPath() + File.separator + devId + File.separator + today());
    }

    /**
     * Overload of getVideoPath(): with a serial it gives that device's recordings folder for
     * today; without one it gives the recordings root.
     */
    public static String getVideoPath(String devId) {
        return getRecordPath(devId);
    }

    /** Folder of the alarm pictures and videos downloaded for one device. */
    public static String getDownloadPath(String devId) {
        // Downloads always go under DOWNLOAD_PATH rather than the folder chosen in About, and have
        // no day level.
        return makeDirs(DOWNLOAD_PATH + File.separator + devId);
    }

    public static String getDevicePath(String devId) {
        return getDownloadPath(devId);
    }

    /** The device of the account's list with this serial number, or null. */
    public static SDBDeviceInfo getDevice(String devId) {
        return DataCenter.getInstance().getDeviceInfo(devId);
    }

    // ---- start-up ----

    /**
     * Starts what may only run after the user agreed to the privacy terms: the analytics sink
     * and the network side of the device SDK. Runs once per process.
     */
    public void startServices() {
        // The flag is set before the two calls, so a second call made while they run still returns
        // here.
        if (servicesStarted) {
            return;
        }
        servicesStarted = true;
        EventTracker.init(this, new XMLogEventManagerGoogleImpl());
        FunSDK.MyInitNetSDK();
    }

    public void initAfterPrivacyAgreed() {
        startServices();
    }

    /**
     * Clears the push permission state, so the start screens record it afresh.
     */
    public void resetPermissionRequest() {
        PermissionChecker.getInstance().setState(0);
    }

    // ---- activity registry ----

    /** Registration of the launcher screen: the start of the app has run in this process. */
    public void registerActivity(Activity activity) {
        // Unlike addActivity alone, it also tells AppStateChecker that start-up ran, even when the
        // activity is null or already listed.
        AppStateChecker.getInstance().markStarted();
        addActivity(activity);
    }

    public synchronized void addActivity(Activity activity) {
        // Null and already-listed activities are ignored, so one activity appears at most once.
        if (activity == null || activities.contains(activity)) {
            return;
        }
        activities.add(activity);
        String name = activity.getClass().getSimpleName();
        // pendingActivity is cleared before the other screens finish, so it takes effect once.
        // Example: with pendingActivity "MainActivity" and A and B open, adding a MainActivity
        // finishes A and B, which stay listed until they are removed.
        if (name.equals(pendingActivity)) {
            pendingActivity = null;
            finishActivitiesExcept(name);
        }
    }

    /**
     * Forgets the activities with this simple name that are finishing or destroyed; if none is,
     * the oldest one with the name.
     */
    public synchronized void removeActivity(String name) {
        Activity first = null;
        boolean removed = false;
        // Walks from newest to oldest, so after the loop first holds the oldest match. Example:
        // with [A1, B, A2] and A2 finishing, only A2 is removed; with neither A finishing, A1 is
        // removed. Removing by index while counting down keeps the lower indexes still to visit
        // valid.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (a.getClass().getSimpleName().equals(name)) {
                first = a;
                if (a.isFinishing() || a.isDestroyed()) {
                    activities.remove(i);
                    removed = true;
                }
            }
        }
        if (!removed && first != null) {
            activities.remove(first);
        }
    }

    public synchronized boolean isActivityOpen(Class<?> cls) {
        for (Activity a : activities) {
            // Compares exact classes, so a subclass does not count, and an activity that is
            // finishing counts as closed.
            if (a.getClass() == cls && !a.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public boolean isActivityExist(Class<?> cls) {
        return isActivityOpen(cls);
    }

    /** Closes every open activity except the ones with this simple name. */
    public synchronized void finishActivitiesExcept(String name) {
        // Loops over a copy and does not change the registry itself, so finished activities stay
        // listed until removeActivity or exit drops them.
        for (Activity a : new ArrayList<>(activities)) {
            if (!a.getClass().getSimpleName().equals(name) && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    public void finishOtherActivities(String name) {
        finishActivitiesExcept(name);
    }

    public void backToActivity(String name) {
        finishActivitiesExcept(name);
    }

    public void returnToActivity(String name) {
        finishActivitiesExcept(name);
    }

    /** Closes the open activities with this simple name. */
    public synchronized void finishActivitiesByName(java.util.List<String> names) {
        // Each name goes to the single-name overload; the monitor is reentrant, so the nested
        // synchronized call does not block.
        for (String name : names) {
            finishActivitiesByName(name);
        }
    }

    public synchronized void finishActivitiesByName(String name) {
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass().getSimpleName().equals(name) && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    /**
     * The next addActivity of an activity with this simple name finishes every other open
     * activity; a later call replaces an earlier name, and null cancels it.
     */
    public void setPendingActivity(String name) {
        pendingActivity = name;
    }

    /** The most recently opened activity that is not finishing, or null. */
    public static Activity getTopActivity() {
        if (application == null) {
            return null;
        }
        // Locks the same monitor as the synchronized instance methods, so the walk cannot run
        // while the registry is being changed.
        synchronized (application) {
            for (int i = application.activities.size() - 1; i >= 0; i--) {
                Activity a = application.activities.get(i);
                if (!a.isFinishing()) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * True while at least one activity is between onStart and onStop.
     */
    public boolean isInForeground() {
        return startedCount > 0;
    }

    /** Closes every activity and ends the process's use of the device SDK. */
    public void exit() {
        // Finishes all open activities and empties the registry while holding the monitor;
        // DataCenter's device info is cleared after the lock is released.
        synchronized (this) {
            for (Activity a : new ArrayList<>(activities)) {
                if (!a.isFinishing()) {
                    a.finish();
                }
            }
            activities.clear();
        }
        DataCenter.getInstance().clearDeviceInfos();
    }

    public void exitApp() {
        exit();
    }

    /**
     * Counts started activities, so isInForeground is true while one of them is visible.
     */
    public class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Keeping the count from going below zero covers a stop whose start was not counted.
            if (startedCount > 0) {
                startedCount--;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
