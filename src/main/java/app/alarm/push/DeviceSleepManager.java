/*
 * Sets the requested orientation of the activity it is given; it keeps no state, so the lazily
 * built singleton is only a shared access point. The lock flag chooses between a fixed orientation
 * and the sensor variant that also allows the reversed direction. enableAutoRotate checks the
 * system auto-rotate setting before it hands rotation to the sensor.
 */
package app.alarm.push;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import app.runtime.context.AppContext;

/**
 * Screen orientation of the live and playback screens: turns a screen to portrait or landscape
 * on request, lets it follow the sensor again, and reads the system's auto-rotate setting.
 */
public class DeviceSleepManager {
    private static DeviceSleepManager instance;

    public static synchronized DeviceSleepManager getInstance() {
        if (instance == null) {
            instance = new DeviceSleepManager();
        }
        return instance;
    }

    /** The system's auto-rotate setting: 1 when the screen may follow the sensor, else 0. */
    public static int getRotationMode() {
        // A missing setting is read as 0, so enableAutoRotate then keeps portrait.
        try {
            return Settings.System.getInt(AppContext.getContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            return 0;
        }
    }

    /** Turns the screen to portrait; with lock it stays there until enableAutoRotate. */
    public void setPortrait(Activity activity, boolean lock) {
        // Without lock, SENSOR_PORTRAIT still lets the sensor switch between normal and
        // upside-down portrait.
        activity.setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** Turns the screen to landscape; with lock it stays there until enableAutoRotate. */
    public void setLandscape(Activity activity, boolean lock) {
        // Without lock, SENSOR_LANDSCAPE lets the sensor pick either landscape side.
        activity.setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /** Lets the screen follow the sensor when the system allows rotation, else keeps portrait. */
    public void enableAutoRotate(Activity activity) {
        // Example: with auto-rotate off the setting reads 0, so the screen stays portrait even
        // when the phone is tilted.
        activity.setRequestedOrientation(getRotationMode() == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** The screen is closing: hands the orientation back to the system. */
    public void release(Activity activity) {
        // UNSPECIFIED clears any lock set here and lets the system choose the orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
