package com.appbrain.c;

import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;

/**
 * Value sources that cache their value, either in SharedPreferences with a
 * timestamp or in memory.
 */
public abstract class PrefCaches {

  /**
   * Timed pref holding a string under the given key, refreshed after one day.
   */
  public abstract static class StringPref extends TimedPref {
    private final String defaultValue;
    private final String key;

    /**
     * @param defaultValue value to return if nothing is known
     * @param key name of the value, also used as prefix ("_timestamp") for its
     *        time
     */
    public StringPref(String defaultValue, String key) {
      // One day is 86,400,000 ms, which fits in an int before widening to long.
      super(key, 60 * 60 * 24 * 1000 /* 1d in ms */);
      this.defaultValue = defaultValue;
      this.key = key;
    }
    @Override
    public final Object readValue(PrefsReader prefs) {
      return prefs.getString(key, defaultValue);
    }
    @Override
    public final void writeValue(SharedPreferences.Editor editor, Object val) {
      editor.putString(key, (String) val);
    }
  }

  /**
   * Keeps a value in SharedPreferences and refreshes it once its timestamp is
   * older than the maximum age.
   */
  public abstract static class TimedPref implements ValueSource {
    private final String timestampKey;
    private final long maxAgeMs;
    private boolean loaded;
    private Object value;
    private boolean refreshing;

    /**
     * @param prefix used as prefix for the timestamp key
     * @param maxAgeMs how many ms to keep the value before refreshing it
     */
    public TimedPref(String prefix, long maxAgeMs) {
      this.timestampKey = android.support.v4.media.e_2.y(prefix, "_timestamp");
      this.maxAgeMs = maxAgeMs;
    }

    @Override
    @AnyThread
    public synchronized final Object getValue() {
      ensureLoaded();
      return value;
    }

    @UiThread
    @Override
    public final void refresh() {
      // Deferred until prefs are initialized, and then run on the UI thread.
      AppBrainPrefs.getInstance().postOnInit(new Runnable() {
        @Override
        public void run() {
          refreshIfStale();
        }
      });
    }

    @AnyThread
    private void ensureLoaded() {
      // Reads prefs only once per instance; later changes are seen only through persist.
      if (!loaded) {
        loaded = true;
        value = readValue(AppBrainPrefs.getInstance().getSyncPrefs());
      }
    }

    @UiThread
    private synchronized void refreshIfStale() {
      ensureLoaded();
      // Blocks a second fetch while one is in flight; only persist clears the flag, so fetch must
      // always deliver a value.
      if (!refreshing) {
        long timestamp =
            AppBrainPrefs.getInstance().getSyncPrefs().getLong(timestampKey, 0L);
        long now = System.currentTimeMillis();
        // A timestamp in the future counts as stale too, so a clock moved backwards still triggers
        // a refresh; a missing timestamp reads as 0 and is always stale.
        if (timestamp > now || timestamp < now - maxAgeMs) {
          // Timestamp is in the future or too old, start refresh.
          refreshing = true;
          fetch(new Consumer() {
            @Override
            public void accept(Object value) {
              persist(value);
            }
          });
        }
      }
    }

    @AnyThread
    private synchronized void persist(Object newValue) {
      SharedPreferences.Editor editor = AppBrainPrefs.getInstance().getSyncPrefs().edit();
      value = newValue;
      writeValue(editor, newValue);
      // The timestamp is written together with the value in one edit, so both are stored or
      // neither is.
      editor.putLong(this.timestampKey, System.currentTimeMillis());
      AppBrainPrefs.applyEdits(editor);
      refreshing = false;
    }

    /**
     * Gets current value from persistent pref, or {@code null} if nothing
     * is set.
     *
     * @param prefs pref instance for reading.
     * @return a value or {@code null} if nothing was known.
     */
    @AnyThread
    abstract public Object readValue(PrefsReader prefs);

    /**
     * Saves given value to the {@code Editor}. This should be as fast as
     * possible, because this write <b>can block</b>.
     *
     * @param editor carrier for saving it (fast).
     * @param value value to write.
     */
    @AnyThread
    abstract public void writeValue(SharedPreferences.Editor editor, Object value);

    /**
     * When a pref must be refreshed, it will do so here.
     *
     * This MUST always call {@code consumer} with a value, regardless success
     * or error, otherwise no further refresh is started.
     *
     * @param consumer receives the refreshed value.
     */
    @UiThread
    abstract public void fetch(Consumer consumer);
  }

  /**
   * Interface to retrieve a value and trigger its update.
   */
  public interface ValueSource extends ValueSupplier {
    /**
     * Returns the current value.
     */
    @Override
    @AnyThread
    Object getValue();

    /**
     * When this gets called, the source should start updating. How the update
     * happens depends on the implementation.
     */
    @UiThread
    void refresh();
  }

  /**
   * Simple time caching value source that synchronously caches a value taken
   * from another source.
   */
  public static final class TimedCache implements ValueSource {
    /**
     * Starting at Long.MIN_VALUE makes the first refresh always load, since the comparison is then
     * true for any clock value.
     */
    private long lastRefreshMs = Long.MIN_VALUE;
    private final long maxAgeMillis;
    private final ValueSupplier source;
    private Object value;

    /**
     * @param maxAgeMillis how many ms to keep the value before refreshing.
     */
    public TimedCache(long maxAgeMillis, ValueSupplier source) {
      this.maxAgeMillis = maxAgeMillis;
      this.source = source;
    }

    @Override
    @AnyThread
    public synchronized Object getValue() {
      // Stays null until refresh has run once; reading never triggers a load.
      return value;
    }

    @Override
    @UiThread
    public synchronized void refresh() {
      long now = SystemClock.elapsedRealtime();
      // Uses elapsed realtime, so wall-clock changes do not affect the cache age.
      if (lastRefreshMs < now - maxAgeMillis) {
        lastRefreshMs = now;
        value = source.getValue();
      }
    }
  }
}
