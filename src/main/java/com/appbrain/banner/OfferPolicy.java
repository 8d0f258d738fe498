package com.appbrain.banner;

import android.content.SharedPreferences;

import com.appbrain.c.AppBrainPrefs;
import com.appbrain.c.PrefsReader;
import com.appbrain.i.Messages.ActivityEventMessage;

/** Singleton class to control the number of offers made to the user. */
public final class OfferPolicy {
  private OfferPolicy() {}

  public static OfferPolicy getInstance() {
    return SingletonHolder.get();
  }

  /** Singleton holder for OfferPolicy. */
  public static final class SingletonHolder {
    private static final OfferPolicy INSTANCE = new OfferPolicy();

    public static OfferPolicy get() {
      return INSTANCE;
    }
  }

  public static ActivityEventMessage.FrequencyConfig getInterstitialConfig() {
    // A default interval of 0 leaves only the probability check.
    return loadConfig("intldint", 0, "intldsam");
  }

  public static ActivityEventMessage.FrequencyConfig getOfferwallConfig() {
    // The default is one offer per 86400 s, which is one day.
    return loadConfig("offerwall", 86400, "intshsam");
  }

  private static ActivityEventMessage.FrequencyConfig loadConfig(
      String minIntervalConfigName, int minIntervalDefaultSeconds, String freqConfigName) {
    ServerConfigHelper.Holder.ensureLoaded();
    // Converts seconds to milliseconds in long arithmetic; 86400 becomes 86,400,000.
    long minInterval =
        ServerConfigHelper.getIntConfig(minIntervalConfigName, minIntervalDefaultSeconds) * 1000L;
    // The default of 1.0 makes the random draw always pass.
    double freq = ServerConfigHelper.getDoubleConfig(freqConfigName, 1.0);
    return ActivityEventMessage.FrequencyConfig.newBuilder()
        .setMinIntervalMillis(minInterval)
        .setProbability(freq)
        .build();
  }

  /**
   * Returns true if it is allowed to show an offer based on the last activated ad.
   *
   * @param config The frequency contraints for this ad type.
   */
  public static boolean isOfferAllowed(ActivityEventMessage.FrequencyConfig config) {
    return checkTimestamp("last_offer_time", config);
  }

  /**
   * Returns true if it is allowed to load an interstitial.
   *
   * @param config The frequency contraints for this ad type.
   */
  public static boolean isIntloadAllowed(ActivityEventMessage.FrequencyConfig config) {
    return checkTimestamp("last_intload_time", config);
  }

  /**
   * Checks if an offer of a certain type is allowed, and if so, marks the offer as being shown
   * at that time and returns true.
   */
  public synchronized boolean tryOffer(
      ActivityEventMessage.FrequencyConfig frequency, long lastIntLoadTime) {
    // Synchronized so that, for concurrent callers, the check and the two timestamp writes happen
    // together.
    boolean ret = checkTimestamp("last_offer_time", frequency);
    if (ret) {
      ServerConfigHelper.Holder.ensureLoaded();
      SharedPreferences.Editor editor = AppBrainPrefs.getInstance().getSyncPrefs().edit();
      // The loader passes 0 here for a show that was not preloaded.
      editor.putLong("last_intload_time", lastIntLoadTime);
      editor.putLong("last_offer_time", System.currentTimeMillis());
      AppBrainPrefs.applyEdits(editor);
    }
    return ret;
  }

  private static boolean checkTimestamp(String name, ActivityEventMessage.FrequencyConfig config) {
    AppBrainState state = AppBrainState.getInstance();
    // A disabled or inactive state denies everything, even with a null config.
    if (state.isEnabled() && AdUtils.isActive()) {
      // A null config skips both the interval check and the random draw.
      if (config == null) {
        return true;
      }

      ServerConfigHelper.Holder.ensureLoaded();
      PrefsReader prefs = AppBrainPrefs.getInstance().getSyncPrefs();
      long lastTime = prefs.getLong(name, 0);
      long now = System.currentTimeMillis();
      if (lastTime > now) {
        // The time is in the future so something's wrong. We assume that
        // the timer should have started now so mark it as such.
        SharedPreferences.Editor editor = prefs.edit();
        // The interval check is skipped on this call, so only the random draw decides.
        editor.putLong(name, 0);
        AppBrainPrefs.applyEdits(editor);
      } else {
        // For example, with an interval of 60000 ms and a last time 30000 ms ago, this returns
        // false.
        if (lastTime > now - config.getMinIntervalMillis()) {
          // We're still within the min interval
          return false;
        }
      }
      // We passed the last offer time filter, now we just pick randomly.
      return Math.random() < config.getProbability();
    } else {
      return false;
    }
  }
}
