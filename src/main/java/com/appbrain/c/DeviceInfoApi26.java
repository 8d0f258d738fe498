/*
 * Overrides the notification and instant-app helpers for API 26 and up; everything else is
 * inherited from DeviceInfoLegacy.
 */
package com.appbrain.c;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Provides alternatives for things that only work for Android O or upwards.
 */
@TargetApi(26)
public class DeviceInfoApi26 extends DeviceInfoLegacy {
  @Override
  public final Notification.Builder createNotificationBuilder(Context context, String channelId) {
    return androidx.webkit.internal.c_2.c(context, channelId);
  }

  @Override
  public final void createNotificationChannel(Context context, String channelId,
      String channelName, String channelDescription) {
    NotificationChannel channel = androidx.webkit.internal.c_2.g(channelId, channelName);
    // The description is set before registering, so the registered channel carries it.
    channel.setDescription(channelDescription);
    NotificationManager manager =
        (NotificationManager) androidx.webkit.internal.a_2.l(context);
    manager.createNotificationChannel(channel);
  }

  @Override
  public final boolean checkInstantApp(Context context) {
    // Asks InstantAppSupervisor instead of probing for a class as the base class does; the result
    // still lands in the static cache of isInstantApp.
    return InstantAppSupervisor.getInstance().isInstantApp();
  }
}
