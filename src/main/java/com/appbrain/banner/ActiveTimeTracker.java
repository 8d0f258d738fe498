/*
 * Tracks how long the app has at least one resumed activity, keeping both a per-session time and
 * an all-time total that is stored in the preferences. onResume and onPause are called on the UI
 * thread and hand their work to a Worker, which runs resumeActivity or pauseActivity. Only two
 * transitions touch the clock: going from no resumed activity to some, and back again. accumulate
 * adds time on each final pause, and also on every fillStats call while an activity is resumed. A
 * session is restarted after the app has stayed paused for more than 30 minutes.
 */
package com.appbrain.banner;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.appbrain.AppBrain;
import com.appbrain.protocol.Stats.SessionStats;
import com.appbrain.c.AppBrainPrefs;
import com.appbrain.c.BackgroundTask;
import com.appbrain.c.Worker;

import java.util.HashSet;
import java.util.Set;

public final class ActiveTimeTracker {

    /**
     * Set by setEnabled. While it is false, fillStats leaves the builder untouched, but the timing
     * itself keeps running.
     */
    private volatile boolean enabled;
    // Activities that are currently resumed.
    private final Set<Activity> activities = new HashSet<Activity>();
    private final Worker worker;
    // Total active time, persisted in the preferences.
    private volatile long activeTotal;
    /**
     * Elapsed-realtime reading of when the current active span began or was last counted; -1 while
     * nothing is resumed.
     */
    private long lastResume;
    /**
     * Elapsed-realtime reading of the moment the app last became fully inactive; -1 while active
     * or before any pause, which isSessionExpired treats as not expired.
     */
    private long lastPause;
    /**
     * Wall-clock start of the session, in epoch milliseconds; 0 means there is no session.
     */
    private long sessionStart;
    private long sessionTime;


    public final long getActiveTotal() {
        return this.activeTotal;
    }

    public static long getActiveTotal(ActiveTimeTracker activeTimeTracker) {
        return activeTimeTracker.activeTotal;
    }

    public ActiveTimeTracker() {
        this.worker = new Worker();
        this.activeTotal = -1L;
        this.lastResume = -1L;
        this.lastPause = -1L;
    }

    /**
     * Fires only when this step crosses the limit. For example, going from 290000 to 310000
     * crosses the 300000 limit, while a later step from 310000 to 320000 sends nothing.
     */
    private static void checkMilestone(long previous, long current, long limitMs, String eventName) {
        if (previous < limitMs && current >= limitMs) {
            AppBrain.getAdvertiserService().sendConversionEvent(eventName, 1);
        }
    }

    @UiThread
    public final void onResume(final Activity activity) {
        this.worker.post(new Runnable() {
            public final void run() {
                resume(ActiveTimeTracker.this, activity);
            }
        });
    }

    public static void resume(ActiveTimeTracker activeTimeTracker, Activity activity) {
        activeTimeTracker.resumeActivity(activity);
    }

    @UiThread
    public final void onPause(final Activity activity) {
        this.worker.post(new Runnable() {
            public final void run() {
                pause(ActiveTimeTracker.this, activity);
            }
        });
    }

    public static void pause(ActiveTimeTracker activeTimeTracker, Activity activity) {
        activeTimeTracker.pauseActivity(activity);
    }

    @WorkerThread
    private synchronized void resumeActivity(Activity activity) {
        // The state is read before the add, so only the first resumed activity starts timing; a
        // second activity, or the same one resumed again, finds the set non-empty.
        boolean wasActive = this.hasActivities();
        this.activities.add(activity);
        if (!wasActive) {
            long now = SystemClock.elapsedRealtime();

            // For example, with the last pause at 1000000 and now at 2900000, the 1900000 ms gap
            // exceeds 1800000, so a new session starts with zero time.
            if (this.sessionStart == 0L || isSessionExpired(now)) {
                // no previous session, or session expired -> start session.
                this.sessionStart = System.currentTimeMillis();
                this.sessionTime = 0L;
            }

            this.lastResume = now;
            this.lastPause = -1L;
        }
    }

    @WorkerThread
    private boolean hasActivities() {
        return !activities.isEmpty();
    }

    @WorkerThread
    private synchronized void pauseActivity(Activity activity) {
        boolean wasActive = this.hasActivities();
        activities.remove(activity);
        // Only the removal that empties the set stops timing. Pausing an activity that was never
        // resumed leaves a non-empty set unchanged.
        if (wasActive && !this.hasActivities()) {
            long now = SystemClock.elapsedRealtime();
            this.accumulate(now);
            this.lastResume = -1L;
            this.lastPause = now;
        }
    }

    @WorkerThread
    private void accumulate(long now) {
        // Time since the span began or was last counted. Moving lastResume to now at the end keeps
        // repeated calls from counting the same interval twice.
        long delta = now - this.lastResume;
        this.sessionTime += delta;
        if (activeTotal < 0) {
            ConfigHolder.Initializer.ensureInitialized();

            long activeTotal = AppBrainPrefs.getInstance().getSyncPrefs().getLong("sest_totta", 0L);
            this.activeTotal = activeTotal;
        }
        long previous = activeTotal;
        this.activeTotal += delta;
        checkMilestones(previous, activeTotal);

        // The total is written to the preferences off this thread and read from the field when the
        // task runs, so the latest value is the one saved.
        BackgroundTask.runInBackground(new Runnable() {
            public final void run() {
                ConfigHolder.Initializer.ensureInitialized();
                AppBrainPrefs.applyEdits(AppBrainPrefs.getInstance().getSyncPrefs().edit()
                        .putLong("sest_totta", getActiveTotal(ActiveTimeTracker.this)));
            }
        });

        this.lastResume = now;
    }

    @WorkerThread
    private boolean isSessionExpired(long now) {
        long sessionTimeoutMs = 30 * 60 * 1000L;
        // Requires a recorded pause older than 30 minutes. While the app is active, lastPause is
        // -1, so a session never expires mid-use.
        return this.lastPause != -1L && this.lastPause < (now - sessionTimeoutMs);
    }

    private static void checkMilestones(long previous, long current) {
        checkMilestone(previous, current, 5 * 60 * 1000L, "active_5m");
        checkMilestone(previous, current, 60 * 60 * 1000L, "active_1h");
    }

    @WorkerThread
    public final synchronized void fillStats(SessionStats.Builder builder) {
        if (!this.enabled) {
            return;
        }

        long now = SystemClock.elapsedRealtime();

        boolean hasActivities = hasActivities();
        if (hasActivities) {
            // Folds the running span into the totals first, so the reported times are current.
            accumulate(now);
        } else if (isSessionExpired(now)) {
            // An expired session is cleared while the app is inactive. Because sessionStart is
            // then 0, the next resume starts a fresh session.
            this.sessionStart = 0L;
            this.sessionTime = 0L;
        }

        builder.setSessionStart(this.sessionStart);
        builder.setSessionTime(this.sessionTime);
        // Still -1 if no time has been accumulated since this object was created.
        builder.setTotalActive(this.activeTotal);
    }

    @AnyThread
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
