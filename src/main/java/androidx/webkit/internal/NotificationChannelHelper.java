package androidx.webkit.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Static wrappers over notification, receiver, canvas and job APIs. Two fixed channel ids are
 * used. One channel is built with a caller-given name and a fixed importance, the other with a
 * fixed name and a caller-given importance. Each has a lookup through NotificationManager under
 * the same id, which returns null until that channel is registered, so a create method and its
 * matching get must keep their ids in step. createChannel takes both the id and the name from the
 * caller and applies a different fixed importance. Both receiver methods pass the same fixed flag
 * to registerReceiver. getStickyIntent registers a null receiver, which only returns the current
 * sticky Intent matching the filter, or null if there is none. The remaining methods clip a canvas
 * outside a rectangle and set battery and storage conditions on a job builder.
 */
public abstract class NotificationChannelHelper {
    public static NotificationChannel createAvailabilityChannel(String str) {
        return new NotificationChannel("com.google.android.gms.availability", str, 4);
    }

    public static NotificationChannel createChannel(String str, CharSequence charSequence) {
        return new NotificationChannel(str, charSequence, 2);
    }

    public static Notification.Builder createNotificationBuilder(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    public static NotificationChannel createOfflineChannel(int i) {
        return new NotificationChannel("offline_notification_channel", "AdMob Offline Notifications", i);
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }

    public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        context.registerReceiver(broadcastReceiver, intentFilter, 4);
    }

    public static Intent getStickyIntent(Context context, IntentFilter intentFilter) {
        return context.registerReceiver(null, intentFilter, 4);
    }

    public static void setRequiresBatteryNotLow(JobInfo.Builder builder, boolean z) {
        builder.setRequiresBatteryNotLow(z);
    }

    public static void setRequiresStorageNotLow(JobInfo.Builder builder, boolean z) {
        builder.setRequiresStorageNotLow(z);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel getOfflineChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("offline_notification_channel");
    }
}
