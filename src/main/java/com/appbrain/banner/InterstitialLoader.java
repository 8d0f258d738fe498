/*
 * Drives one interstitial through preload, show and dismissal as a state machine kept in state,
 * with public entry points and listener callbacks synchronized on the loader. preload and show
 * bind a single activity, then either preload at once through the offer-rate gate in finishPreload
 * or, when mediation is on and the ad id is blocked, create and load a mediated ad. Each preload
 * builds a fresh wrappedListener, and callbacks from replaced listeners are dropped by identity
 * checks before the user listener hears of them. Two static retry trackers, shared by all loaders
 * and keyed by request key, delay preloads and shows after no-fill or a failed mediated load.
 * completionCallback runs on the UI thread when a show is refused or ends.
 */
package com.appbrain.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.appbrain.AdId;
import com.appbrain.InterstitialListener;
import com.appbrain.mediated.BlockedAdIds;
import com.appbrain.mediated.InterstitialAd2;
import com.appbrain.c.ContextUtils;
import com.appbrain.c.Log2;
import com.appbrain.i.Messages.ActivityEventMessage;
import com.appbrain.i.Messages.ShowOptions;

/**
 * Interstitial loader state machine. Handles preloading and all states that precede presenting or
 * a failure event.
 */
public class InterstitialLoader {

  private static final String LOG_TAG = "ax";

  /**
   * Static, so a no-fill on one loader also delays every other loader with the same request key;
   * failures are recorded in handleNoFill and cleared in finishPreload.
   */
  private static final RetryTracker noFillBackoff = new RetryTracker();
  /**
   * Tracks failed mediated loads only: onLoadFailed records a failure and onLoaded a success.
   */
  private static final RetryTracker loadBackoff = new RetryTracker();

  /**
   * Bound to the main looper so scheduledPreload runs on the UI thread, as onScheduledPreload
   * expects.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final boolean mediationEnabled;
  private final AdRequest2 originalRequest;
  private final ActivityEventMessage.FrequencyConfig offerConfig;
  private final InterstitialListener listener;
  private final Runnable completionCallback;
  private AdState state = AdState.CLOSED;
  /**
   * Current request, which may carry an appended extra parameter; it is reset to originalRequest
   * before each preload.
   */
  private AdRequest2 request;
  /**
   * Remembered so that handleDismissed can restart preloading after a show that had to load on
   * demand.
   */
  private boolean preloadRequested;
  /**
   * Set when a preload starts and 0 when show loads on demand; tryOffer stores it as
   * last_intload_time.
   */
  private long lastPreloadTime;
  /**
   * Non-null only on the mediated path, and then show skips the offer policy; rebuildListener
   * destroys and clears it.
   */
  private InterstitialAd2 mediatedAd;
  @Nullable private Activity currentActivity;
  private InterstitialListener wrappedListener;

  /**
   * Posted with the retry delay; every setState removes it, so it only fires while the state is
   * still PRELOAD_SCHEDULED.
   */
  private final Runnable scheduledPreload = new Runnable() {
    @Override
    public void run() {
      onScheduledPreload();
    }
  };

  @AnyThread
  public final synchronized void preload(Context c) {
    bindActivity(c);
    startPreload();
  }

  /**
   * Returns true only when showing has been posted to the UI thread; each false return also runs
   * completionCallback.
   */
  @AnyThread
  public final synchronized boolean show(Context c, ActivityEventMessage.FrequencyConfig config,
      final double rate, final ShowOptions options) {
    bindActivity(c);
    final Activity activity = currentActivity;

    // A pending mediated load or scheduled retry must finish first, so the show is refused rather
    // than stacked.
    if (state == AdState.PRELOADING || state == AdState.PRELOAD_SCHEDULED) {
      Log.println(Log.INFO, "AppBrain", "Interstitial is still preloading.");
      invokeCallback();
      return false;
    }

    if (isShowing()) {
      Log.println(Log.INFO, "AppBrain", "Interstitial is already showing.");
      invokeCallback();
      return false;
    }

    long delay = getRetryDelay();
    if (delay > 0) {
      Log.println(
          Log.INFO, "AppBrain", "Interstitial will be ready again in " + delay / 1000.0 + " sec.");
      invokeCallback();
      return false;
    }

    // On demand the request is reset and lastPreloadTime set to 0, and finishPreload tags the
    // request with not_preloaded.
    final boolean preloaded = state == AdState.PRELOADED;
    if (!preloaded) {
      Log.println(Log.INFO, "AppBrain", "Interstitial is not yet preloaded. Preloading now.");
      request = originalRequest;
      lastPreloadTime = 0;
      boolean success = finishPreload("not_preloaded");
      if (!success) {
        invokeCallback();
        return false;
      }
    }

    Log2.checkState(wrappedListener != null, "Wrapped listener should always be initialized");
    // tryOffer both checks and, on success, writes the offer and interstitial-load timestamps, so
    // a refused offer records nothing.
    boolean canOffer = mediatedAd != null ? true
        : OfferPolicy.SingletonHolder.get().tryOffer(config, lastPreloadTime);
    if (canOffer) {
      final boolean refresh = config != null;
      setState(preloaded ? AdState.SHOWING : AdState.SHOWING_WITHOUT_PRELOAD);
      // Fields are copied into finals so the posted runnable sees this call's values even if a
      // later call replaces them.
      final AdRequest2 request = this.request;
      final InterstitialListener wrappedListener = this.wrappedListener;
      final InterstitialAd2 mediatedAd = this.mediatedAd;
      ContextUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          AdUtils.showAd(
              activity, refresh, request, wrappedListener, mediatedAd, rate, options);
        }
      });
      return true;
    } else {
      invokeCallback();
      return false;
    }
  }

  @AnyThread
  private void startPreload() {
    // Set before the early returns, so a preload asked for during a show is still remembered.
    preloadRequested = true;
    if (state == AdState.PRELOADING
        || state == AdState.PRELOADED
        || state == AdState.PRELOAD_SCHEDULED
        || state == AdState.SHOWING_WITH_PENDING_PRELOAD) {
      // We're already at our desired state
      Log.println(Log.WARN, "AppBrain", "Interstitial already preloaded, ignoring preload");
      return;
    }
    if (state == AdState.SHOWING
        || state == AdState.SHOWING_WITHOUT_PRELOAD) {
      Log.println(Log.INFO, "AppBrain",
          "Interstitial is showing, preload is scheduled for when interstitial is closed.");
      setState(AdState.SHOWING_WITH_PENDING_PRELOAD);
      return;
    }
    // For example, a 2500 ms delay logs "2.5 sec" and moves to PRELOAD_SCHEDULED until the handler
    // fires.
    long delay = getRetryDelay();
    if (delay > 0) {
      Log.println(Log.INFO, "AppBrain", "Scheduling preload in " + delay / 1000.0 + " sec.");
      setState(AdState.PRELOAD_SCHEDULED);
      handler.postDelayed(scheduledPreload, delay);
    } else {
      // Preloading starts now
      lastPreloadTime = System.currentTimeMillis();
      // Taken from the request before it is reset, so the previous request's key decides whether
      // to mediate.
      AdId blockedId = AdRequest2.toAdId(request.getKey());
      request = originalRequest;
      if (mediationEnabled && BlockedAdIds.getInstance().isBlocked(blockedId)) {
        setState(AdState.PRELOADING);
        // Must come before create: rebuildListener destroys any existing mediatedAd, so calling it
        // afterwards would destroy the new one.
        rebuildListener();
        mediatedAd = InterstitialAd2.create(currentActivity, blockedId, wrappedListener);
        mediatedAd.load();
      } else {
        // The non-mediated preload finishes synchronously with no extra parameter.
        finishPreload(null);
      }
    }
  }

  private long getRetryDelay() {
    // The longer of the two backoffs wins; for example, a no-fill delay of 0 and a load delay of
    // 30000 ms give 30000 ms.
    return Math.max(noFillBackoff.getDelay(request.getKey()), loadBackoff.getDelay(request.getKey()));
  }

  /**
   * Called when preloading fails due to no-fill.
   */
  @AnyThread
  private void handleNoFill() {
    setState(AdState.CLOSED);
    // Replacing the listener makes any late callback from the old mediated ad fail the identity
    // check.
    rebuildListener();
    noFillBackoff.recordFailure(request.getKey());
    if (listener != null) {
      ContextUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
        }
      });
    }
  }

  /**
   * Returns true if this interstitial is currently showing.
   */
  @AnyThread
  private boolean isShowing() {
    return state == AdState.SHOWING
        || state == AdState.SHOWING_WITHOUT_PRELOAD
        || state == AdState.SHOWING_WITH_PENDING_PRELOAD;
  }

  @AnyThread
  private void bindActivity(Context c) {
    Activity a = ContextUtils.getActivity(c);
    Log2.checkState(currentActivity == null || currentActivity == a,
        "InterstitialBuilder used with multiple activities");
    currentActivity = a;
  }

  @AnyThread
  private void setState(AdState state) {
    // Cancelling on every transition stops a stale scheduled preload from running in an unrelated
    // state.
    handler.removeCallbacks(scheduledPreload);
    this.state = state;
  }

  @UiThread
  private synchronized void onScheduledPreload() {
    if (state != AdState.PRELOAD_SCHEDULED) {
      Log2.logError("Unexpected state in onScheduledPreload: " + state);
      return;
    }
    // Reset to CLOSED first, because startPreload returns early while the state is
    // PRELOAD_SCHEDULED.
    setState(AdState.CLOSED);
    startPreload();
  }

  @UiThread
  private synchronized boolean isPresentedValid(InterstitialListener l) {
    // Identity comparison drops callbacks from listeners already replaced by rebuildListener.
    return l == wrappedListener
        && Log2.checkState(isShowing(), "Unexpected state in onInterstitialPresented: " + state);
  }

  @UiThread
  private synchronized boolean isClickValid(InterstitialListener l) {
    return l == wrappedListener
        && Log2.checkState(isShowing(), "Unexpected state in onInterstitialClick: " + state);
  }

  @UiThread
  private synchronized boolean handleDismissed(InterstitialListener l) {
    if (l != wrappedListener) {
      return false;
    }
    if (!isShowing()) {
      Log2.logError("Unexpected state in onInterstitialDismissed: " + state);
      return false;
    }
    // The state before closing decides whether a preload is restarted: an on-demand show with an
    // earlier preload request, or a pending preload, both start one now.
    AdState lastState = state;
    setState(AdState.CLOSED);
    if (lastState == AdState.SHOWING_WITHOUT_PRELOAD && preloadRequested) {
      Log.println(Log.WARN, "AppBrain",
          "Preloaded InterstitialBuilder is being reused unpreloaded, forcing preload now.");
      startPreload();
    } else if (lastState == AdState.SHOWING_WITH_PENDING_PRELOAD) {
      startPreload();
    }
    return true;
  }

  @UiThread
  private synchronized boolean onLoaded(InterstitialListener l) {
    if (l != wrappedListener) {
      return false;
    }
    if (state != AdState.PRELOADING) {
      Log2.logError("Unexpected state in onInterstitialLoaded: " + state);
      return false;
    }
    // The synchronous preload reports success itself in finishPreload, so this callback is
    // expected only from a mediated ad.
    Log2.checkState(
        mediatedAd != null, "wrappedListener.onAdLoaded() should only be called when mediating");
    loadBackoff.recordSuccess(request.getKey());
    setState(AdState.PRELOADED);
    return true;
  }

  @UiThread
  private synchronized boolean onLoadFailed(InterstitialListener l) {
    if (l != wrappedListener) {
      return false;
    }
    // A load error during a show is handled as a dismissal, and completionCallback runs here
    // because onDismissed is not called.
    if (isShowing()) {
      Log.println(Log.WARN, "AppBrain", "Interstitial loading error while showing");
      boolean dismissed = handleDismissed(l);
      if (dismissed) {
        invokeCallback();
      }
      return dismissed;
    } else {
      if (state != AdState.PRELOADING) {
        Log2.logError("Unexpected state in onInterstitialFailedToLoad: " + state);
        return false;
      }
      Log2.checkState(mediatedAd != null,
          "wrappedListener.onAdFailedToLoad() should only be called when mediating");
      // A mediated load failure delays later preloads and shows for this request key through
      // getRetryDelay.
      loadBackoff.recordFailure(request.getKey());
      setState(AdState.CLOSED);
      return true;
    }
  }

  @AnyThread
  private void rebuildListener() {
    // Each instance compares itself with wrappedListener, so only the newest listener's events
    // reach the user listener.
    wrappedListener = new InterstitialListener() {
      @Override
      public void onAdLoaded() {
        if (onLoaded(this) && listener != null) {
          listener.onAdLoaded();
        }
      }

      @Override
      public void onPresented() {
        if (isPresentedValid(this) && listener != null) {
          listener.onPresented();
        }
      }

      @Override
      public void onClick() {
        if (isClickValid(this) && listener != null) {
          listener.onClick();
        }
      }

      @Override
      public void onDismissed(boolean converted) {
        // completionCallback runs only after a dismissal the state machine accepted.
        if (handleDismissed(this)) {
          if (listener != null) {
            listener.onDismissed(converted);
          }
          invokeCallback();
        }
      }

      @Override
      public void onAdFailedToLoad(InterstitialListener.InterstitialError code) {
        if (onLoadFailed(this) && listener != null) {
          listener.onAdFailedToLoad(code);
        }
      }
    };
    // The listener is replaced first, so the destroyed ad holds a listener that no longer matches.
    if (mediatedAd != null) {
      // Discard the previous mediated ad.
      mediatedAd.destroy();
      mediatedAd = null;
    }
  }

  @AnyThread
  private boolean finishPreload(@Nullable String extraParam) {
    OfferPolicy.SingletonHolder.get();
    // Checks last_intload_time against offerConfig's minimum interval and probability; a refusal
    // takes the no-fill path.
    boolean allowed = OfferPolicy.isIntloadAllowed(offerConfig);
    if (!allowed) {
      handleNoFill();
      return false;
    }
    // PRELOADED comes before rebuildListener, which clears mediatedAd, so a synchronous preload
    // always goes through the offer policy in show.
    setState(AdState.PRELOADED);
    rebuildListener();
    // Append the extra parameter to the request if it is not there yet.
    if (!TextUtils.isEmpty(extraParam)
        && (request.getExtraParams() == null || !request.getExtraParams().contains(extraParam))) {
      String r;
      if (!TextUtils.isEmpty(request.getExtraParams())) {
        // For example, extras "a=1" with param "not_preloaded" give "a=1&not_preloaded".
        r = request.getExtraParams() + "&" + extraParam;
      } else {
        r = extraParam;
      }
      // The contains test works on the whole extras string, so a parameter already present is
      // never appended twice.
      request = new AdRequest2(request, r);
    }
    // Clears this key's no-fill backoff once a load is allowed.
    noFillBackoff.recordSuccess(request.getKey());
    if (listener != null) {
      ContextUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onAdLoaded();
        }
      });
    }
    return true;
  }

  /**
   * Does nothing when no completionCallback was given; otherwise posts it to the UI thread.
   */
  private void invokeCallback() {
    if (completionCallback != null) {
      ContextUtils.runOnUiThread(completionCallback);
    }
  }

  public enum AdState {
    /** Interstitial is closed, preloading hasn't started yet. */
    CLOSED,
    /** Interstitial is loading. */
    PRELOADING,
    /** Interstitial is preloaded and ready to show. */
    PRELOADED,
    /** Preloading is delayed until the retry delay has passed. */
    PRELOAD_SCHEDULED,
    /** Interstitial is currently showing after being preloaded. */
    SHOWING,
    /** Interstitial is currently showing without having been preloaded. */
    SHOWING_WITHOUT_PRELOAD,
    /** Interstitial is currently showing, preload will be called when it closes. */
    SHOWING_WITH_PENDING_PRELOAD
  }

  /**
   * request starts equal to originalRequest, and the state starts CLOSED until preload or show is
   * called.
   */
  public InterstitialLoader(
      AdRequest2 request,
      ActivityEventMessage.FrequencyConfig offerConfig,
      InterstitialListener listener,
      Runnable completionCallback,
      boolean mediationEnabled) {
    this.originalRequest = request;
    this.request = originalRequest;
    this.offerConfig = offerConfig;
    this.listener = listener;
    this.completionCallback = completionCallback;
    this.mediationEnabled = mediationEnabled;
  }
}
