package app.main.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Ongoing notifications of the app (the cloud-disk upload one): shown with a tap that opens a
 * screen of the app, and cancelled by id.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    public static final class Notifier {

        private Notifier() {
        }

        /**
         * @param channelId   channel the notification goes to (created on first use)
         * @param id          notification id, used again to cancel it
         * @param text        title shown
         * @param activityName class name of the screen a tap opens
         */
        public static void show(Context context, String channelId, int id, String text, String activityName) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, text, NotificationManager.IMPORTANCE_LOW));
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), activityName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setContentTitle(text)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setAutoCancel(true);
            manager.notify(id, builder.build());
        }
    }
}
