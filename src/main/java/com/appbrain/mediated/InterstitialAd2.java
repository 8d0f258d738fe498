/*
 * Loads one mediated interstitial by walking a server-supplied waterfall of ad networks and shows
 * the first one that loads. load defers requestAd until preferences are initialized, then fetches
 * a mediation response through MediationCache and fills the waterfall. loadNextAd starts one
 * adapter at a time, and each adapter's listener callbacks either advance the waterfall, select a
 * loaded ad or end the ad. All steps record progress in one mediation event keyed by adKey. The
 * waterfall, the InterstitialQueue and the destroyed, timeoutScheduled and preloadEnabled flags
 * are shared by these callbacks and by show and destroy.
 */
package com.appbrain.mediated;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.appbrain.AdId;
import com.appbrain.InterstitialListener;
import com.appbrain.banner.ActivityMonitor;
import com.appbrain.banner.Initializer;
import com.appbrain.protocol.MediationProtos.MediationResponse;
import com.appbrain.protocol.MediationProtos.WaterfallItem;
import com.appbrain.rpc.AdProtos.AdRequest;
import com.appbrain.c.AppBrainPrefs;
import com.appbrain.c.Consumer;
import com.appbrain.c.ContextUtils;

/**
 * Interstitial ad implementation.
 */
public class InterstitialAd2 {
    private static final String TAG = "d";
    /**
     * Holds the items of the mediation response; pick returns the next item or null once none are
     * left.
     */
    private final WeightedPicker waterfall = new WeightedPicker();
    /**
     * Holds every mediator started for this ad; its hasPending result decides whether loadNextAd
     * keeps consuming waterfall items.
     */
    private final InterstitialQueue loadedAds = new InterstitialQueue();
    @Nullable
    private final Activity activity;
    private final AdId adId;
    private final InterstitialListener listener;
    // Key of the mediation event that belongs to this ad.
    private final String adKey;
    /**
     * Kept so destroy can unregister the activity callback it was created with.
     */
    private final ActivityMonitor.Callback activityCallbacks;
    /**
     * Ensures at most one delayed failure check is posted, even if loadNextAd reaches the end of
     * the waterfall several times.
     */
    private boolean timeoutScheduled;
    /**
     * Passed to every later mediator load and cleared for good once any adapter reports NO_FILL.
     */
    private boolean preloadEnabled = true;
    /**
     * Set only inside destroy's UI-thread runnable; each asynchronous callback checks it before
     * acting.
     */
    private boolean destroyed;

    /**
     * Creates a new InterstitialAd2 instance. Can be run from any thread.
     */
    @AnyThread
    public static InterstitialAd2 create(@Nullable Activity activity, AdId adId,
            InterstitialListener listener) {
        // The event is created before the instance exists, so every later mark, update or record
        // call can refer to the same key.
        String adKey = MediationEventCache.getInstance()
                .createEvent(adId, AdRequest.AdType.INTERSTITIAL);
        return new InterstitialAd2(activity, adId, adKey, listener);
    }

    @AnyThread
    public void load() {
        // requestAd runs only when postOnInit executes this runnable, not directly on the calling
        // thread.
        AppBrainPrefs.getInstance().postOnInit(new Runnable() {
            @Override
            public void run() {
                requestAd();
            }
        });
    }

    /**
     * Show the interstitial ad. Must be run in the UI thread. Returns true if successful.
     */
    @UiThread
    public boolean show() {
        if (isDestroyed()) {
            return false;
        }
        // takeLoaded returns null when no ad has been selected or one was already taken, so a
        // second show returns false; it also destroys the other mediators.
        InterstitialMediator currentAd = loadedAds.takeLoaded();
        if (currentAd == null) {
            return false;
        }
        boolean success = currentAd.show();
        if (success) {
            // The event is scheduled for sending only when the adapter reports a successful show.
            MediationEventCache.getInstance().markSendSoon(adKey);
        }
        return success;
    }

    /**
     * Free up resources. After destroy is called, this interstitial object should not be used
     * anymore. Can be run from a background thread.
     */
    @AnyThread
    public void destroy() {
        // Runs on the UI thread, where the loading callbacks also run; after the first run,
        // further calls return at once.
        ContextUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                destroyed = true;
                loadedAds.clear();
                ActivityMonitor.unregister(activityCallbacks);
            }
        });
    }

    private InterstitialAd2(@Nullable Activity activity, AdId adId, String adKey,
            InterstitialListener listener) {
        this.activity = activity;
        this.adId = adId;
        this.adKey = adKey;
        this.listener = listener;
        // Ties this ad's lifetime to the activity: when the activity is destroyed, destroy is
        // called.
        this.activityCallbacks = ActivityMonitor.register(
                activity,
                new ActivityMonitor.Callback() {
                    @Override
                    public void onActivityPaused() {
                    }

                    @Override
                    public void onActivityResumed() {
                    }

                    @Override
                    public void onActivityDestroyed() {
                        destroy();
                    }
                });
    }

    /**
     * Sends the event right away, destroys the ad and reports NO_FILL to the listener whatever
     * errors the adapters gave.
     */
    private void notifyLoadFailed() {
        MediationEventCache.getInstance().markSendNow(adKey);
        destroy();
        listener.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
    }

    @UiThread
    private void requestAd() {
        // A fresh cached response reaches the consumer synchronously; otherwise it arrives after a
        // background request.
        MediationCache.getInstance().fetch(adId, AdRequest.AdType.INTERSTITIAL,
                new Consumer() {
                    @Override
                    public void accept(Object resultObject) {
                        MediationResponse result = (MediationResponse) resultObject;
                        if (isDestroyed()) {
                            // The interstitial object has been destroyed.
                            return;
                        }

                        // A null result covers both a failed request and an ad id for which no
                        // request could be built.
                        if (result == null || result.getItemCount() == 0) {
                            // The backend returned no waterfall items.
                            notifyLoadFailed();
                            return;
                        }

                        // The response's mediation token is stored with the event before any
                        // adapter is started.
                        MediationEventCache.getInstance()
                                .updateData(adKey, result.getMediationToken());

                        // Add the result to the waterfall
                        waterfall.setItems(result);

                        // Start requesting ads from the waterfall
                        loadNextAd();
                    }
                });
    }

    @UiThread
    private void loadNextAd() {
        // Each pass consumes one waterfall item, and the loop stops once a mediator is loading or
        // loaded or an ad was shown. For example, with items A (no adapter) and B (has adapter), A
        // is marked ADAPTER_NOT_FOUND and B is added and started before the method returns.
        while (!loadedAds.hasPending()) {
            // Get the next ad from the waterfall.
            final WaterfallItem item = waterfall.pick();
            if (item == null) {
                // There are no more ads in the waterfall. If an ad timed out while loading, wait
                // a while before notifying the listener that we failed.
                if (loadedAds.hasTimedOut()) {
                    if (!timeoutScheduled) {
                        timeoutScheduled = true;
                        // Delay read from the "medinwati" setting, defaulting to 10000.
                        long delay = Initializer.getInstance().getLong("medinwati", 10000L);
                        ContextUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) {
                                    return;
                                }
                                if (loadedAds.hasLoaded()) {
                                    return;
                                }
                                notifyLoadFailed();
                            }
                        }, delay);
                    }
                    // Returns without notifying; the posted runnable decides later.
                    return;
                }

                notifyLoadFailed();
                return;
            }
            final AdapterFactory.InterstitialWrapper adapter = AdapterFactory
                    .createInterstitial(item);
            // A null adapter means no implementation exists for this item; the loop then marks it
            // and continues.
            if (adapter != null) {
                // Create the InterstitialMediator with an InterstitialListener2 that reacts to the
                // events raised by the mediator.
                InterstitialMediator.InterstitialListener2 listener2 =
                        new InterstitialMediator.InterstitialListener2() {
                            // Did the user click the ad?
                            private boolean clicked;

                            @Override
                            public void onLoaded() {
                                // Was a previous adapter loaded?
                                boolean wasLoaded = loadedAds.hasLoaded();
                                // Selects the earliest loaded mediator in queue order and destroys
                                // those after it, so an earlier waterfall item that loads late
                                // replaces a later one.
                                loadedAds.selectLoaded();
                                MediationEventCache.getInstance().markLoaded(adKey, item.getId());
                                if (!wasLoaded) {
                                    listener.onAdLoaded();
                                }
                            }

                            @Override
                            public void onOpened() {
                                MediationEventCache.getInstance().markShown(adKey, item.getId());
                                listener.onPresented();
                            }

                            @Override
                            public void onLoadFailed(AdError error) {
                                if (error == AdError.NO_FILL) {
                                    preloadEnabled = false;
                                }
                                MediationEventCache.getInstance()
                                        .markFinished(adKey, item.getId(), error);
                                // Advances the waterfall; this starts a new item only if no other
                                // mediator is still loading or loaded.
                                loadNextAd();
                            }

                            @Override
                            public void onOpenFailed(AdError error) {
                                MediationEventCache.getInstance()
                                        .markCompleted(adKey, item.getId(), error);
                                // A failed open ends the ad without calling the app listener.
                                destroy();
                            }

                            @Override
                            public void onShowTimeout() {
                                MediationEventCache.getInstance().markTimedOut(adKey, item.getId());
                            }

                            @Override
                            public void onClosed() {
                                MediationEventCache.getInstance().recordViewTime(adKey);
                                // The ad is destroyed before the listener hears of the dismissal,
                                // along with whether it was clicked.
                                destroy();
                                listener.onDismissed(clicked);
                            }

                            @Override
                            public void onClicked() {
                                clicked = true;
                                MediationEventCache.getInstance().recordDisplayTime(adKey);
                                listener.onClick();
                            }
                        };

                // Try to load the new adapter.
                InterstitialMediator newAd = new InterstitialMediator(activity, adapter, item,
                        listener2);
                // Added before load so that a callback raised during load already finds the
                // mediator in the queue.
                loadedAds.addAd(newAd);

                newAd.load(preloadEnabled);
                // Only one adapter is started per call; further progress comes from its listener
                // callbacks.
                return;
            }
            // The item is recorded as finished with ADAPTER_NOT_FOUND, and the while loop picks
            // the next one.
            MediationEventCache.getInstance().markFinished(adKey, item.getId(),
                    AdError.ADAPTER_NOT_FOUND);
            // There is no valid adapter for the item, so we continue with the next item in the
            // loop.
        }
    }

    private boolean isDestroyed() {
        return destroyed;
    }
}
