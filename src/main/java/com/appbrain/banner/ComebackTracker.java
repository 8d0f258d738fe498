package com.appbrain.banner;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.appbrain.proto.ads.Campaign;
import com.appbrain.c.AppBrainPrefs;
import com.appbrain.util.PrefStore;
import com.appbrain.c.Worker;

import java.util.HashSet;
import java.util.Set;

/*
 * Records when the user returns to the app from outside and dispatches the user comeback
 * trigger for it.
 */
final class ComebackTracker {

  public ComebackTracker() {}

  /**
   * All state changes are posted to this worker in call order, so activeActivities is only touched
   * from its tasks.
   */
  private final Worker pendingWork = new Worker();

  /**
   * Activities resumed at least once and not yet destroyed. Empty means the app has none left.
   */
  private final Set activeActivities = new HashSet<>();

  @WorkerThread
  private static void clearTimestamp() {
    ConfigHolder.Holder.get();
    PrefStore sync = AppBrainPrefs.getInstance().getSyncPrefs();
    if (sync.getLong("usrcmbtr_timestamp", 0L) != 0L) {
      AppBrainPrefs.applyEdits(sync.edit().remove("usrcmbtr_timestamp"));
    }
  }

  @UiThread
  public final void onActivityResumed(final Activity activity) {
    final boolean backgroundService = AdUtils.isBackgroundService(activity);
    pendingWork.post(new Runnable() {
      @Override
      public void run() {
        markActive(ComebackTracker.this, activity, backgroundService);
      }
    });
  }

  @UiThread
  public final void onActivityCreated(Activity activity, final Bundle savedInstanceState) {
    pendingWork.post(new Runnable() {
      @Override
      public void run() {
        checkFreshStart(savedInstanceState);
      }
    });
  }

  /**
   * A fresh start drops any leftover timestamp, so time away is not counted across separate
   * launches.
   */
  public static void checkFreshStart(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      // savedInstanceState == null means this is a fresh start, not a restore after being killed.
      clearTimestamp();
    }
  }

  public static void onActivityGone(ComebackTracker tracker, Activity activity) {
    tracker.activeActivities.remove(activity);
    if (tracker.activeActivities.isEmpty()) {
      // No active activities in our app anymore.
      ConfigHolder.Holder.get();
      PrefStore sync = AppBrainPrefs.getInstance().getSyncPrefs();
      // An existing timestamp is kept, so the earliest time of leaving wins.
      if (sync.getLong("usrcmbtr_timestamp", 0L) == 0L) {
        AppBrainPrefs.applyEdits(sync.edit()
            .putLong("usrcmbtr_timestamp", System.currentTimeMillis()));
      }
    }
  }

  /*
   * Marks the activity as active and clears the stored timestamp. Unless the activity is a
   * background service, the user comeback trigger is dispatched with the time spent away.
   */
  public static void markActive(
      ComebackTracker tracker, final Activity activity, boolean backgroundService) {
    ConfigHolder.Holder.get();
    PrefStore sync = AppBrainPrefs.getInstance().getSyncPrefs();
    long previousTimestamp = sync.getLong("usrcmbtr_timestamp", 0L);
    // Time since the last activity went away. With no stored timestamp it is 0, which never passes
    // the 5 s floor below.
    final long timeInBackground =
        previousTimestamp != 0L ? (System.currentTimeMillis() - previousTimestamp) : 0L;
    tracker.activeActivities.add(activity);
    // Cleared after reading, so each return is measured once.
    clearTimestamp();
    if (!backgroundService) {
      // Only campaigns whose minimum time away has passed match.
      EventDispatcher.getInstance().dispatch(activity, Campaign.Trigger.USER_COMEBACK, new EventDispatcher.EventFilter() {
        @Override
        public final boolean accept(Campaign event) {
          long minTime = event.getComebackSettings().getMinAwayMillis();
          // The floor is 5000 ms: a campaign asking for 2000 ms away still needs 5 s.
          return (timeInBackground >= Math.max(minTime, 5000L));
        }
      });
    }
  }

  @UiThread
  public final void onActivityDestroyed(Activity activity) {
    final Activity a = activity;
    pendingWork.post(new Runnable() {
      @Override
      public void run() {
        onActivityGone(ComebackTracker.this, a);
      }
    });
  }
}
