/*
 * Supplies device and platform helpers behind one shared instance: getInstance picks
 * DeviceInfoApi28, DeviceInfoApi26 or DeviceInfoLegacy by the running SDK level, and subclasses
 * override what differs per platform. This base class gives plain fallbacks, such as a null
 * notification, no-op view and WebView hooks, and a zero screen size without a display. Screen
 * state, free space and user agent catch Throwable and return a marker or fallback value instead
 * of throwing.
 */
package com.appbrain.c;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.WorkerThread;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Create Android version-specific helpers.
 */
@TargetApi(10)
public class DeviceInfo {
  private final AtomicInteger idCounter = new AtomicInteger(1);
  /**
   * Created lazily by getInstance and then kept for the life of the process.
   */
  private static DeviceInfo instance;

  /** @see #isInstantApp(Context) */
  private static volatile Boolean instantAppCache;

  public Handler createHandler(Looper looper) {
    return new Handler(looper);
  }

  /**
   * Creates a notification; this base implementation returns {@code null}.
   */
  public Notification createNotification(Context context, String category, String title,
      String content, PendingIntent contentIntent) {
    return null;
  }

  /**
   * Creates a Notification.Builder for the given context.
   */
  public Notification.Builder createNotificationBuilder(Context context, String channelId) {
    return new Notification.Builder(context);
  }

  /**
   * Creates the notification channel in the platform if supported.
   */
  public void createNotificationChannel(Context context, String channelId, String channelName,
      String channelDescription) {}

  public Point getScreenSize(Context context) {
    Display display;
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (wm == null) {
      display = null;
    } else {
      display = wm.getDefaultDisplay();
    }
    // Stays at (0, 0) when there is no window manager or default display.
    Point ret = new Point();
    if (display != null) {
      ret.x = display.getWidth();
      ret.y = display.getHeight();
    }
    return ret;
  }

  /**
   * Returns 2 if the screen is on, 1 if it is off and 0 if unknown.
   */
  public int getScreenState(Context context) {
    try {
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // A null PowerManager also ends in the catch and yields 0.
      return pm.isScreenOn() ? 2 /* SCREEN_STATE_ON */ : 1 /* SCREEN_STATE_OFF */;
    } catch (Throwable e) {
      AbLog.logError("Problem getting screenflags from pm", e);
      return 0 /* SCREEN_STATE_UNKNOWN */;
    }
  }

  @WorkerThread
  public int getFreeSpaceKb() {
    long ret = -1;
    try {
      File dataDirectory = Environment.getDataDirectory();
      // Available bytes are computed in long before dividing: 1,000,000 free blocks of 4096 bytes
      // give 4,000,000 KB; values over Integer.MAX_VALUE are capped, so the int cast at the end is
      // exact.
      StatFs stat = new StatFs(dataDirectory.getPath());
      // Capped so that it fits an int.
      ret = Math.min(
          stat.getAvailableBlocks() * (long) stat.getBlockSize() / 1024,
          Integer.MAX_VALUE);
    } catch (Throwable t) {
      // Returns -1 on failure.
    }
    // ret stays -1 if anything above threw.
    return (int) ret;
  }

  public String getUserAgent(Context context) {
    String ret = null;
    try {
      // Creates WebSettings through its hidden constructor to read the
      // default user agent.
      @SuppressWarnings("deprecation")
      Class<WebSettings> cls = WebSettings.class;
      // Any failure here, including a missing constructor or an exception from newInstance, falls
      // back to the http.agent system property, which may itself be null.
      Constructor<WebSettings> constructor = cls.getDeclaredConstructor(
          Context.class, WebView.class);
      constructor.setAccessible(true);
      try {
        WebSettings ws = constructor.newInstance(context, null);
        ret = ws.getUserAgentString();
      } finally {
        // Runs even if newInstance throws, so accessibility is reset before the fallback.
        constructor.setAccessible(false);
      }
    } catch (Throwable e) {
      ret = System.getProperty("http.agent");
    }

    return ret;
  }

  public void setViewBackground(View view, Drawable background) {
    view.setBackgroundDrawable(background);
  }

  public void resetView(View view) {}

  public void prepareActivity(Activity activity) {}

  public void prepareWebView(WebView webView) {}

  public void configureWebView(WebView webView) {}

  @SuppressWarnings("deprecation")
  public static synchronized DeviceInfo getInstance() {
    // Checked newest first, so an API 28 device gets DeviceInfoApi28 although it also meets the O
    // check; synchronized so concurrent first calls create only one instance.
    if (instance == null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        instance = new DeviceInfoApi28();
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        instance = new DeviceInfoApi26();
      } else {
        instance = new DeviceInfoLegacy();
      }
    }
    return instance;
  }

  public final boolean isInstantApp(Context ctx) {
    // The cache is static, so the first context checked decides the answer for every later call on
    // any instance; concurrent first calls may each run checkInstantApp.
    if (instantAppCache == null) {
      instantAppCache = checkInstantApp(ctx);
    }
    return instantAppCache;
  }

  public boolean checkInstantApp(Context context) {
    // The app counts as instant when this class loads through the context's class loader; only
    // ClassNotFoundException maps to false.
    try {
      context.getClassLoader().loadClass(
          "com.google.android.instantapps.supervisor.InstantAppsRuntime");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  public int getApiTier() {
    return 2;
  }
}
