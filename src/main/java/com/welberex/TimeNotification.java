/*
 * On each alarm broadcast it makes sure the reminder channel exists, builds a notification from
 * the intent's title and message extras, and posts it with a tap action that launches the game.
 */
package com.welberex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the offline reminder's alarm and posts its notification, which opens the game.
 */
public class TimeNotification extends BroadcastReceiver
{
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists causes no error, so this can run on every
        // broadcast.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        Intent game = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT reuses an existing matching pending intent, replacing its extras.
        PendingIntent open = PendingIntent.getActivity(context, 0, game, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.getApplicationInfo().icon)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("message"))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build();
        // Fixed id 0, so a new reminder replaces one still showing.
        manager.notify(0, notification);
    }
}
