/*
 * Loads one mediated banner by trying the networks of a mediation result one at a time until one
 * delivers a view. create records an event, fetches the result from MediationCache and hands it to
 * a WeightedPicker. loadNext then picks a network, wraps its adapter and tracks the load as a
 * LoadAttempt, whose state the adapter callbacks and a timeout runnable change. A success destroys
 * the other attempts, becomes currentBanner and is reported through onViewChanged; running out of
 * networks reports onViewChanged(null). Results are recorded in MediationEventCache under the
 * event key held in adUnit.
 */
package com.appbrain.mediated;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.appbrain.AdId;
import com.appbrain.banner.Initializer;
import com.appbrain.mediation.AppBrainBannerAdapter;
import com.appbrain.mediationproto.AdMediation;
import com.appbrain.proto.AdProto;
import com.appbrain.c.Consumer;
import com.appbrain.c.ContextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BannerMediator {
    private static final String TAG = "b";
    public interface BannerListener2 {
        void onLoaded();
        void onViewChanged(View currentView);
        void onFailed();
        void onClicked();
    }
    
    /**
     * LOADING and TIMEOUT are the live states: only attempts in them accept onLoaded or
     * onLoadFailed, and only they are destroyed by destroyAttempts. A TIMEOUT attempt no longer
     * blocks loadNext but can still win if it loads late.
     */
    public enum LoadState {
        LOADING, TIMEOUT, LOADED, DESTROYED
    }
    
    public static final class LoadAttempt {
        private final AdapterFactory.BannerWrapper banner;
        private LoadState state = LoadState.LOADING;

        private LoadAttempt(AdapterFactory.BannerWrapper banner) {
            this.banner = banner;
        }
    }

    private final Context context;
    private final AdId adId;
    private final BannerListener2 listener;
    private final String adUnit;
    private final long loadTimeoutMs;
    private final long refetchDelayMs;

    private final WeightedPicker fetcher = new WeightedPicker();
    /**
     * Holds every attempt started since the last success or destroy; destroyAttempts clears it.
     */
    private final List attempts = new ArrayList(); // LoadAttempt

    private boolean destroyed;
    private boolean firstRequest = true;
    /**
     * Set once the delayed failure report is posted, so running out of networks again does not
     * post a second one.
     */
    private boolean retryScheduled;
    /**
     * Non-null once a banner has loaded; from then on loadNext does nothing.
     */
    private AdapterFactory.BannerWrapper currentBanner;

    private BannerMediator(Context context, AdId adId, String adUnit, BannerListener2 listener) {
        this.context = context;
        this.adId = adId;
        this.adUnit = adUnit;
        this.listener = listener;
        // Both delays come from Initializer settings, read after Initializer.init(). The defaults
        // are 5000 ms to wait for one network and 60000 ms before fallbackRunnable fires after a
        // success.
        Initializer.init();
        loadTimeoutMs = Initializer.getLong("medbaloti", 5000);
        Initializer.init();
        refetchDelayMs = Initializer.getLong("medbarefti", 60000);
    }

    /**
     * Returns at once; loading starts when the cache delivers. A null or empty result reports
     * onFailed, which is a separate path from the onViewChanged(null) used when every network
     * fails. The result is dropped if destroy ran first.
     */
    public static BannerMediator create(final Context context, AdId adId, BannerListener2 listener) {
        final String adUnit = MediationEventCache.getInstance().createEvent(
                adId, AdProto.AdRequest.AdType.BANNER);
        final BannerMediator mediator = new BannerMediator(context, adId, adUnit, listener);
        MediationCache.getInstance().fetch(mediator.adId, AdProto.AdRequest.AdType.BANNER, new Consumer() {
            @Override
            public void accept(Object o) {
                AdMediation.MediationResult mediation = (AdMediation.MediationResult) o;
                if (mediator.isDestroyed()) {
                    return;
                }
                if (mediation == null || mediation.size() == 0) {
                    mediator.listener.onFailed();
                    return;
                }
                MediationEventCache.getInstance().markLoaded(mediator.adUnit, mediation.getKey());
                mediator.fetcher.setItems(mediation);
                mediator.loadNext();
            }
        });
        return mediator;
    }

    public final boolean isLoaded() {
        return currentBanner != null;
    }

    public final void pause() {
        if (currentBanner != null) {
            currentBanner.pause();
        }
    }

    public final void resume() {
        if (currentBanner != null) {
            currentBanner.resume();
        }
    }

    /**
     * View time is recorded only when a banner was shown. destroyAttempts sets pending attempts to
     * DESTROYED, which turns their timeout runnables and late callbacks into no-ops. The destroyed
     * flag stops the cache callback, the delayed failure report and fallbackRunnable.
     */
    public final void destroy() {
        if (currentBanner != null) {
            currentBanner.destroy();
            MediationEventCache.getInstance().recordViewTime(adUnit);
        }
        destroyAttempts();
        destroyed = true;
    }

    private void loadNext() {
        if (currentBanner != null) {
            return;
        }
        // Only one network loads at a time. Timed-out attempts do not count here, so the next
        // network starts while they may still finish.
        for (Iterator it = attempts.iterator(); it.hasNext();) {
            if (((LoadAttempt) it.next()).state == LoadState.LOADING) {
                // Another load is in progress, give up for now.
                return;
            }
        }
        final AdMediation.MediatedAd adUnit = fetcher.pick();
        // The picker has no more networks to offer.
        if (adUnit == null) {
            boolean anyTimeout = false;
            for (Iterator it = attempts.iterator(); it.hasNext();) {
                if (((LoadAttempt) it.next()).state == LoadState.TIMEOUT) {
                    anyTimeout = true;
                    break;
                }
            }
            if (anyTimeout) {
                // Give timed-out loads some more time before reporting failure
                if (!retryScheduled) {
                    retryScheduled = true;
                    Initializer.init();
                    ContextUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A late success from a timed-out attempt sets currentBanner, which
                            // suppresses this report; the wait defaults to 5000 ms.
                            if (isDestroyed() || currentBanner != null) {
                                return;
                            }
                            notifyFailed();
                        }
                    }, Initializer.getLong("medbawati", 5000));
                }
            } else {
                notifyFailed();
            }
            return;
        }
        Log.println(Log.DEBUG, "AppBrain", "Loading mediated banner from " + adUnit.getNetwork());
        AdapterFactory.BannerWrapper banner = AdapterFactory.createBanner(adUnit);
        // An adapter that cannot be built counts as a failed load, so handleLoadFailure moves
        // straight on to the next network.
        if (banner == null) {
            handleLoadFailure(adUnit, AdError.ADAPTER_NOT_FOUND);
            return;
        }
        // firstRequest stays true until some network answers NO_FILL; AdapterFactory.getAdUnitId
        // shows which id each value selects.
        String adUnitId = AdapterFactory.getAdUnitId(adUnit, firstRequest);

        final LoadAttempt attempt = new LoadAttempt(banner);
        attempts.add(attempt);
        AppBrainBannerAdapter.BannerAdapterListener bannerListener = new AppBrainBannerAdapter.BannerAdapterListener() {
            @Override
            public void onLoaded() {
                ContextUtils.checkMainThread();
                if (attempt.state != LoadState.LOADING && attempt.state != LoadState.TIMEOUT) {
                    return;
                }
                Log.println(Log.DEBUG, "AppBrain", "Successfully loaded mediated banner from " + adUnit.getNetwork());
                attempt.state = LoadState.LOADED;
                // This attempt is already LOADED, so destroyAttempts keeps it, destroys only the
                // other live attempts and clears the list. The listener closure still holds this
                // attempt for later clicks.
                destroyAttempts();
                MediationEventCache mec = MediationEventCache.getInstance();
                mec.markLoaded(adUnit(), adUnit.getKey());
                mec.markSendSoon(adUnit());
                mec.markShown(adUnit(), adUnit.getKey());
                currentBanner = attempt.banner;
                listener.onViewChanged(currentBanner.getView());
                ContextUtils.postDelayed(fallbackRunnable, refetchDelayMs);
            }
            @Override
            public void onClicked() {
                ContextUtils.checkMainThread();
                // Clicks count only for the attempt that won.
                if (attempt.state != LoadState.LOADED) {
                    return;
                }
                Log.println(Log.DEBUG, "AppBrain", "Mediated banner from " + adUnit.getNetwork() + " clicked");
                MediationEventCache.getInstance().recordDisplayTime(adUnit());
                listener.onClicked();
            }
            @Override
            public void onLoadFailed(AdError errorCode) {
                ContextUtils.checkMainThread();
                if (attempt.state != LoadState.LOADING && attempt.state != LoadState.TIMEOUT) {
                    return;
                }
                attempt.banner.destroy();
                attempt.state = LoadState.DESTROYED;
                // After a NO_FILL, every later load in this mediator passes false to getAdUnitId,
                // which selects the unit's test id when it has one.
                if (errorCode == AdError.NO_FILL) {
                    firstRequest = false;
                }
                handleLoadFailure(adUnit, errorCode);
            }
        };
        // true means the adapter accepted the request; the load timeout then moves a still-LOADING
        // attempt to TIMEOUT and tries the next network. false, including a thrown error, fails
        // the attempt at once.
        if (banner.loadBanner(context, adUnitId, bannerListener)) {
            final long to = loadTimeoutMs;
            ContextUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (attempt.state != LoadState.LOADING) {
                        return;
                    }
                    attempt.state = LoadState.TIMEOUT;
                    handleLoadFailure(adUnit, AdError.TIMEOUT);
                }
            }, to);
        } else {
            attempt.banner.destroy();
            attempt.state = LoadState.DESTROYED;
            handleLoadFailure(adUnit, AdError.ERROR);
        }
    }

    /**
     * Records the failure and its reason in the event cache, then lets loadNext either start the
     * next network or, with none left, report failure.
     */
    private void handleLoadFailure(AdMediation.MediatedAd adUnit, AdError reason) {
        Log.println(Log.DEBUG, "AppBrain", "Failed to load mediated banner from " + adUnit.getNetwork()
                + ": " + reason);
        MediationEventCache.getInstance().markFinished(adUnit(), adUnit.getKey(), reason);
        // loadNext tries the next network or reports the failure
        loadNext();
    }

    /**
     * Asks the event cache to send its events now, then reports failure to the listener as a null
     * view.
     */
    private void notifyFailed() {
        MediationEventCache.getInstance().markSendNow(adUnit());
        listener.onViewChanged(null);
    }

    /**
     * Destroys only live attempts and leaves LOADED or already DESTROYED ones alone; the list is
     * emptied either way.
     */
    private void destroyAttempts() {
        for (Iterator it = attempts.iterator(); it.hasNext();) {
            LoadAttempt attempt = (LoadAttempt) it.next();
            if (attempt.state != LoadState.LOADING && attempt.state != LoadState.TIMEOUT) {
                continue;
            }
            attempt.banner.destroy();
            attempt.state = LoadState.DESTROYED;
        }
        attempts.clear();
    }

    // Runs once a loaded banner has been showing for the refetch delay
    private final Runnable fallbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed()) {
                return;
            }
            // Only onLoaded is called here; the shown banner is not replaced or destroyed.
            listener.onLoaded();
        }
    };
    
    private boolean isDestroyed() {
        return destroyed;
    }
    
    private String adUnit() {
        return adUnit;
    }
}
