/*
 * Builds the notification NewsSyncService shows when it enters the foreground, under one channel
 * of minimum importance named after the app.
 */
package com.telrozo.core.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.telrozo.core.R;

public class Utils
{
    private static final String CHANNEL_ID = "widgets";

    /**
     * The notification that a service shows while it runs in the foreground, from O on.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static Notification createFakeNotification(Context context)
    {
        // The channel is created on every call; re-creating an existing channel with the same
        // values changes nothing.
        context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
        // This Builder constructor exists only from O on, so callers check the version first, as
        // NewsSyncService does.
        return new Notification.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.widget_icon_refresh_light).build();
    }
}
