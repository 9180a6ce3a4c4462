/*
 * Runs a foreground service that forwards sleep start and stop requests for a device serial number
 * to a SleepManager. It shuts down 30 seconds after an EventBus string reports that the sleep
 * queue is empty. start() validates input and sends the intent, and onStartCommand maps operation
 * 500 to start and 501 to stop. Both onStartCommand and the queue-empty handler clear the shared
 * Handler, so at most one delayed self-stop is pending and any new command cancels it.
 * InnerService posts the same foreground notification id and, 200 ms later, leaves the foreground
 * state, cancels that notification and stops itself.
 */
package com.xm.device.idr;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lib.FunSDK;

import app.device.idr.core.Drawables;
import app.device.idr.core.log.LogUtil;
import app.device.idr.core.sleep.SleepManager;

import app.base.util.CommonUtils;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class IDRSleepService extends Service {
    /**
     * Built when the service object is created, so it posts to that thread's looper. It only ever
     * holds the delayed stopSelfRunnable.
     */
    public Handler handler = new Handler();
    /**
     * Created in onCreate and released by stopSelfRunnable once the idle delay passes.
     */
    public SleepManager sleepManager;

    /**
     * Empty serial numbers and any operation other than 500 or 501 are dropped here, before the
     * service is started.
     */
    public static final void start(Context context, final String sn, final int operation) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        if (operation != 500 && operation != 501) {
            return;
        }
        Intent intent = new Intent(context, IDRSleepService.class);
        intent.putExtra("sn", sn);
        intent.putExtra("operation", operation);
        context.startService(intent);
    }

    /**
     * Posted by sleepEmpty; any command arriving within the delay removes it and keeps the service
     * and its SleepManager alive.
     */
    public Runnable stopSelfRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.e("stopSelf");
            stopSelf();
            sleepManager.release();
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate() {
        super.onCreate();
        Toast.makeText(this, FunSDK.TS("TR_Idr_Push_Service"),
                Toast.LENGTH_LONG).show();
        sleepManager = new SleepManager();
        // On API 26 and later a low-importance "SleepService" channel is created, and the
        // notification opens com.sydevia.MainActivity in this app's package.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                NotificationChannel channel = new NotificationChannel("SleepService",
                        FunSDK.TS("TR_Background_Sleep_Service"),
                        NotificationManager.IMPORTANCE_LOW);
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.createNotificationChannel(channel);
                    Notification.Builder builder = new Notification.Builder(getApplication());
                    builder.setChannelId("SleepService");
                    builder.setSmallIcon(Drawables.ic_notify_logo);
                    builder.setContentText(FunSDK.TS("TR_Keep_Push_Service_Background_Tips"));
                    Intent intent = new Intent();
                    String _package = CommonUtils.getAppPackage(this);
                    intent.setClassName(_package, "com.sydevia.MainActivity");
                    // A random request code gives each creation its own PendingIntent rather than
                    // updating a shared one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this,
                            UUID.randomUUID().hashCode(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(pendingIntent);
                    startForegroundNotification(builder.getNotification());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            try {
                Notification.Builder builder = new Notification.Builder(getApplication());
                // Below API 26 no channel exists, and the service goes foreground with a bare
                // notification.
                startForegroundNotification(builder.build());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Registered last; sleepEmpty then receives String events posted on the default bus until
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    public final void startForegroundNotification(Notification notification) {
        // Fixed id Integer.MAX_VALUE - 1, shared with InnerService and cancelled in onDestroy.
        startForeground(Integer.MAX_VALUE - 1, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the foreground notification by the same fixed id in case it is still shown.
        nm.cancel(Integer.MAX_VALUE - 1);
        Log.e("IDR_MODULE", "service destroy ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // The system restarts a sticky service with a null intent, so there is nothing to
            // dispatch; it just stays sticky.
            return START_STICKY;
        }
        final String sn = intent.getStringExtra("sn");
        // A missing operation defaults to 0, which matches neither case below. The pending stop is
        // still cancelled.
        final int operation = intent.getIntExtra("operation", 0);
        // Clears any pending self-stop so the service stays up while new work arrives.
        handler.removeCallbacksAndMessages(null);
        LogUtil.e("onStartCommand_" + sn);
        switch (operation) {
            case 500:
                sleepManager.start(sn);
                break;
            case 501:
                sleepManager.stop(sn);
                break;
        }
        return START_STICKY;
    }

    // Stops the service 30 s after the sleep queue reports it is empty
    @Subscribe
    public void sleepEmpty(String command) {
        if (TextUtils.isEmpty(command)) {
            return;
        }
        // Only this exact event string is acted on; other String events on the bus are ignored.
        if (!"IDRSleepService_QUEUE_EMPTY".equals(command)) {
            return;
        }
        LogUtil.e("sleepEmpty");
        // Restarts the countdown, so repeated empty events push the stop back by another 30000 ms
        // each time.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(stopSelfRunnable, 1000 * 30);
    }

    public static SleepManager getSleepManager(IDRSleepService service) {
        return service.sleepManager;
    }

    /**
     * A separate service that goes foreground with the same channel and notification id as
     * IDRSleepService. Its content is a title plus the tip text.
     */
    public static class InnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onCreate() {
            super.onCreate();
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    NotificationChannel channel = new NotificationChannel("SleepService",
                            FunSDK.TS("TR_Background_Sleep_Service"),
                            NotificationManager.IMPORTANCE_LOW);
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        nm.createNotificationChannel(channel);
                        Notification.Builder builder = new Notification.Builder(getApplication());
                        builder.setChannelId("SleepService");
                        builder.setSmallIcon(Drawables.ic_notify_logo);

                        builder.setContentTitle(FunSDK.TS("TR_Push_Service_Background"));
                        builder.setContentText(FunSDK.TS("TR_Keep_Push_Service_Background_Tips"));
                        Intent intent = new Intent();
                        String _package = CommonUtils.getAppPackage(this);
                        intent.setClassName(_package, "com.sydevia.MainActivity");
                        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                                UUID.randomUUID().hashCode(), intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        builder.setContentIntent(pendingIntent);
                        showForegroundNotification(builder.getNotification());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                try {
                    Notification.Builder builder = new Notification.Builder(getApplication());
                    // As in the outer service, below API 26 a bare notification is used.
                    showForegroundNotification(builder.build());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // Leave the foreground state again shortly after entering it
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels the shared id explicitly after stopForeground has removed the
                    // foreground state, then the service stops itself.
                    nm.cancel(Integer.MAX_VALUE - 1);
                    stopSelf();
                }
            }, 200);
        }

        public final void showForegroundNotification(Notification notification) {
            startForeground(Integer.MAX_VALUE - 1, notification);
        }
    }
}
