/*
 * Holds one process-wide application Context: setContext stores it and getContext returns it,
 * throwing IllegalStateException if nothing was set.
 */
package com.appbrain.c;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Unifies access to a context.
 */
public final class AppContext {

  /** Holds the application context for future use. */
  @SuppressLint("StaticFieldLeak")
  private static volatile Context appContext;

  public static Context getContext() {
    if (appContext == null) {
      throw new IllegalStateException("AppContext.get() called before init()");
    }
    return appContext;
  }

  /**
   * Prefers the given activity; with null it falls back to the stored context without the check
   * getContext does, so it returns null before setContext has run.
   */
  public static Context contextFor(@Nullable Activity activity) {
    Context context = appContext;
    if (activity == null) {
      return context;
    }
    return activity;
  }

  public static void setContext(Context context) {
    AppContext.appContext = context.getApplicationContext();
  }
}
