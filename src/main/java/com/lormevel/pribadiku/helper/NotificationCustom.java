/*
 * Posts notifications through the system NotificationManager, with overloads that build on one
 * another. An activity class becomes a PendingIntent, which becomes a built notification, which is
 * posted after its channel is set up. A null manager makes posting and cancelling do nothing.
 */
package com.lormevel.pribadiku.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationCustom {
    Context context;
    private final NotificationManager notificationManager;

    public NotificationCustom(Context context) {
        this.context = context;
        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancelAll() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * From Android 8 a notification needs a channel, so one is created with channelName as both id
     * and name at high importance. Creating an existing id again is allowed, but the platform
     * keeps the channel's earlier importance. Posting with an id already shown replaces that
     * notification.
     */
    public void show(int id, String channelName, Notification notification) {
        if (notificationManager == null)
            return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelName, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(id, notification);
    }

    public void show(int id, String channelName, PendingIntent pending, String title, String message, int icon) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelName)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(icon)
                        .setContentIntent(pending);
        show(id, channelName, builder.build());
    }

    public void show(int id, String channelName, Class<?> clazz, String title, String message, int icon) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        if (clazz != null) {
            stackBuilder.addParentStack(clazz);
            Intent resultIntent = new Intent(context, clazz);
            stackBuilder.addNextIntent(resultIntent);
        }
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        show(id, channelName, resultPendingIntent, title, message, icon);
    }
}
