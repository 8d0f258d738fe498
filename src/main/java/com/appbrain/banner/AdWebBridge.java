/*
 * Exposes methods to the JavaScript of an ad page and gathers what the page reports into one
 * ImpressionRequest builder, which is reported at most once. The page passes encoded impression
 * data to setImpressionParams. That method decodes it on the UI thread, drops installed apps and
 * publishes the result. getShowableOffers blocks its calling thread for up to 2300 ms on the
 * ImpressionParams.class monitor until that result appears, then moves the state from STARTING to
 * SHOWN. Visible index, clicks and close update the same builder. sendImpression builds the
 * request, reports it in the background and applies any config in the reply.
 */
package com.appbrain.banner;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.appbrain.AdId;
import com.appbrain.KeepClass;
import com.appbrain.proto.ads.ImpressionData;
import com.appbrain.proto.ads.ImpressionRequest;
import com.appbrain.proto.ping.PingResponse;
import com.appbrain.c.BackgroundTask;
import com.appbrain.c.ContextUtils;
import com.appbrain.c.Log2;
import com.appbrain.util.PackageUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

/**
 * Java-interface exposed to JS.
 */
public class AdWebBridge implements KeepClass {

  /**
   * Callbacks invoked from UI-thread runnables: onShow before a click is handed to AdClickHandler,
   * onClose when the page closes, and onOfferWall when the page asks for the offer wall.
   */
  public interface BridgeListener {

    void onShow();

    void onClose();

    void onOfferWall();
  }

  /**
   * Decoded impression data. appIds and appIdsToHide get one entry per app that is not installed,
   * paired by index (the second holds that app's offer id). impressionCount counts the installed
   * ones, and show is false when decoding failed.
   */
  public static class ImpressionParams {

    List appIds = new ArrayList<>();
    int impressionCount;
    boolean show = true;
    List appIdsToHide = new ArrayList<>();
  }

  private final ImpressionRequest.Builder bridgeData =
      ImpressionRequest.newBuilder();
  private final BridgeListener listener;
  @Nullable
  private final Activity activity;
  private final boolean trackingEnabled;
  private final AdId adId;
  private long createdAt;
  private long shownAt;
  /**
   * Volatile because the JavaScript thread reads it in getShowableOffers while UI-thread and
   * background code write it. It moves from STARTING to SHOWN to IMPRESSION_SENT, and
   * setNoTracking can set NO_TRACKING at any point.
   */
  private volatile BridgeState state = BridgeState.STARTING;

  /**
   * Stays null until the runnable posted by setImpressionParams publishes it under the
   * ImpressionParams.class monitor.
   */
  private ImpressionParams impressionParams = null;

  public enum BridgeState {
    STARTING,
    SHOWN,
    IMPRESSION_SENT,
    NO_TRACKING
  }

  public void setNoTracking() {
    state = BridgeState.NO_TRACKING;
  }

  public AdWebBridge(@Nullable Activity activity, boolean trackingEnabled, BridgeListener listener,
      AdId adId) {
    this.activity = activity;
    this.listener = listener;
    this.trackingEnabled = trackingEnabled;
    this.adId = adId;
    this.createdAt = SystemClock.elapsedRealtime();
  }

  /**
   * Expects Base64 text of a gzip stream holding an ImpressionData message. Malformed Base64 makes
   * Base64.decode throw IllegalArgumentException, and gzip or read failures give IOException; both
   * are logged and turned into null.
   */
  private static ImpressionData decodeImpressionData(String data) {
    try {
      InputStream is =
          new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
      return ImpressionData.parseFrom(is);
    } catch (IOException e) {
      Log2.warn("Error decoding imp data " + e.getMessage());
    } catch (IllegalArgumentException e) {
      Log2.warn("Error decoding imp data " + e.getMessage());
    }
    return null;
  }

  @JavascriptInterface
  public int getSdkVersion() {
    return 200;
  }

  @JavascriptInterface
  public String getAdIdString() {
    return adId == null ? "" : adId.toString();
  }

  /**
   * Only the call that finds the state STARTING can show offers; any later call returns "false".
   * It returns a JSON array of offer ids to hide, or "false" with app id "ALL" recorded when
   * params did not arrive within 2300 ms or decoding failed.
   */
  @JavascriptInterface
  public String getShowableOffers() {
    if (state != BridgeState.STARTING) {
      return "false";
    }
    // Wait until setImpressionParams has been called or until timeout.
    long waitUntil = SystemClock.elapsedRealtime() + 2300;
    // Loops because wait can return early, recomputing the remaining time on each pass; after 1000
    // ms of waiting, the next wait is 1300 ms. The value is published by a UI-thread runnable, so
    // this must run off the UI thread to ever see it.
    synchronized (ImpressionParams.class) {
      while (impressionParams == null) {
        long waitTime = waitUntil - SystemClock.elapsedRealtime();
        if (waitTime <= 0) {
          break;
        }
        try {
          ImpressionParams.class.wait(waitTime);
        } catch (InterruptedException e) {
          // Ignore
        }
      }
    }
    String ret;
    // Read once into a local so that the branch taken and the data used come from the same value.
    ImpressionParams params = impressionParams;
    ConfigHolder.Holder.get();
    ConfigHolder.onOffersRequested();
    if (params == null || !params.show) {
      bridgeData.addAppId("ALL");
      ret = "false";
    } else {
      bridgeData.addAllAppIds(params.appIds);
      bridgeData.setInstalledCount(params.impressionCount);
      JSONArray array = new JSONArray();
      for (Object appIdToHide : params.appIdsToHide) {
        array.put(appIdToHide);
      }
      ret = array.toString();
    }
    // Recorded so that sendImpression can compute timeToShow from it.
    shownAt = SystemClock.elapsedRealtime();
    state = BridgeState.SHOWN;
    // Sends right away in the background only when tracking was off at construction and the status
    // is trackable. With tracking on, the impression waits for a later sendImpression call, which
    // also fills timeToShow.
    if (!trackingEnabled && isTrackable()) {
      BackgroundTask.runAsync(new Runnable() {
        @Override
        public void run() {
          sendImpression();
        }
      });
    }
    return ret;
  }

  /**
   * Returns at once; decoding and installed checks run on the UI thread. An undecodable payload
   * sets status "error", which makes isTrackable false, and sets show to false. For three decoded
   * apps with one installed, impressionCount is 1 and each list gets two entries.
   */
  @JavascriptInterface
  public void setImpressionParams(final String data) {
    final long start = SystemClock.elapsedRealtime();
    ContextUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ImpressionData impData = parseImpressionData(data);
        ImpressionParams impressionParams = new ImpressionParams();
        if (impData == null) {
          bridgeData.setStatus("error");
          impressionParams.show = false;
        } else {
          bridgeData.setStatus(impData.getStatus());
          // Installed apps are only counted.
          for (int appIndex = 0; appIndex < impData.getAppCount(); appIndex++) {
            String appId = impData.getAppId(appIndex);
            if (PackageUtils.isInstalled(appId)) {
              impressionParams.impressionCount++;
            } else {
              impressionParams.appIds.add(appId);
              impressionParams.appIdsToHide.add(impData.getOfferId(appIndex));
            }
          }
        }
        // The monitor is the class object, so it is shared by every bridge instance; notifyAll
        // wakes any getShowableOffers waiting on it.
        synchronized (ImpressionParams.class) {
          AdWebBridge.this.impressionParams = impressionParams;
          ImpressionParams.class.notifyAll();
        }
      }
    });
  }

  /**
   * Keeps only the largest index reported: 2 followed by 1 leaves 2.
   */
  @JavascriptInterface
  public void setVisibleAppIndex(final int index) {
    ContextUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!bridgeData.hasVisibleIndex() ||
            index > bridgeData.getVisibleIndex()) {
          bridgeData.setVisibleIndex(index);
        }
      }
    });
  }

  /**
   * When trackable, it sends the impression before the click; sendImpression does nothing if the
   * impression was already sent or the state is still STARTING. The click goes to AdClickHandler
   * either way, with logClick telling it whether the click was tracked.
   */
  @JavascriptInterface
  public void appClicked(final String packageName, final String clickId,
      final String rclid, final String referrer, final int position) {
    final String pkg = packageName;
    final String cid = clickId;
    final String ref = referrer;
    ContextUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        boolean logClick = isTrackableFor(AdWebBridge.this);
        if (logClick) {
          // Make sure we at least send an impression.
          sendImpression();

          AppEventSender.getInstance().sendClick(cid, rclid, ref);
          ConfigHolder.Holder.get();
          ConfigHolder.onAppClicked();
        }
        listener.onShow();
        AdClickHandler.handleClick(activity, pkg,
            new AdClickHandler.ClickInfo(logClick,
                cid, rclid, ref, position));
      }
    });
  }

  @JavascriptInterface
  public void showOfferWall() {
    ContextUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        listener.onOfferWall();
      }
    });
  }

  /**
   * Returns true when AdClickHandler.handleUrl returned false for the parsed URL.
   */
  @JavascriptInterface
  public boolean openInBrowser(String url) {
    return !AdClickHandler.handleUrl(activity, Uri.parse(url));
  }

  /**
   * Marks the builder closed before notifying the listener, so a request built afterwards carries
   * the closed mark.
   */
  @JavascriptInterface
  public void close() {
    ContextUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        bridgeData.markClosed();
        listener.onClose();
      }
    });
  }

  @JavascriptInterface
  public void startDebugLog() {
  }

  @JavascriptInterface
  public void debugLog(String message) {
  }

  /**
   * False in NO_TRACKING, before any status is set, and when the status is "error" or "nosend".
   */
  private boolean isTrackable() {
    return state != BridgeState.NO_TRACKING && bridgeData.hasStatus()
        && !"error".equals(bridgeData.getStatus())
        && !"nosend".equals(bridgeData.getStatus());
  }

  /**
   * Does nothing while the state is STARTING. The check and the set of IMPRESSION_SENT happen
   * together under this object's lock, so only one caller gets through even with UI and background
   * callers at once. timeToShow is the milliseconds since shownAt, or -1 when shownAt is 0. An
   * exception while reporting yields null, and then no config is applied.
   */
  public final void sendImpression() {
    if (state == BridgeState.STARTING) {
      return;
    }
    synchronized (this) {
      if (!isTrackable()) {
        return;
      }
      if (state == BridgeState.IMPRESSION_SENT) {
        return;
      }
      // Make sure this only gets sent once.
      state = BridgeState.IMPRESSION_SENT;
    }
    if (trackingEnabled) {
      long timeToShow = shownAt > 0 ? SystemClock.elapsedRealtime() - shownAt : -1;
      bridgeData.setTimeToShow(timeToShow);
    }
    final ImpressionRequest request =
        (ImpressionRequest) bridgeData.build();

    final BackgroundTask task = new BackgroundTask() {

      @Override
      public final Object doInBackground() {
        return fetchResponse();
      }

      @Override
      public final void onPostExecute(Object result) {
        PingResponse response = (PingResponse) result;
        if (response != null && response.hasConfig()) {
          ConfigHolder.Holder.get().updateConfig(response.getConfig());
        }
      }

      private PingResponse fetchResponse() {
        try {
          return AdFetcher.getInstance().reportImpression(request);
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    };
    task.execute(new Void[0]);
  }

  /**
   * Returns null when the data cannot be decoded.
   */
  public static ImpressionData parseImpressionData(String data) {
    return decodeImpressionData(data);
  }

  public static ImpressionRequest.Builder getBridgeData(
      AdWebBridge instance) {
    return instance.bridgeData;
  }

  public static boolean isTrackableFor(AdWebBridge instance) {
    return instance.isTrackable();
  }

  public static ImpressionParams setImpressionParams2(
      AdWebBridge instance, ImpressionParams value) {
    instance.impressionParams = value;
    return value;
  }

  public static BridgeListener getListener(AdWebBridge instance) {
    return instance.listener;
  }

  public static Activity getActivity(AdWebBridge instance) {
    return instance.activity;
  }
}
