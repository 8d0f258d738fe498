package com.appbrain.mediated;

import androidx.annotation.UiThread;

import com.appbrain.c.Log2;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the interstitials of one mediated ad and selects the one to show.
 */
@UiThread
class InterstitialQueue {
    private static final String TAG = "e";
    private InterstitialMediator current;
    // After the current ad is shown, we destroy all remaining ads and allow no more additions.
    private boolean shown;
    private final List ads = new ArrayList();

    /**
     * Returns the selected loaded ad for showing. Must be called from the UI thread. Destroys all
     * ads but the shown ad. You should no longer add ads after calling takeLoaded().
     */
    public final InterstitialMediator takeLoaded() {
        // Once an ad has been handed out, nothing else can be shown.
        if (shown) {
            return null;
        }
        InterstitialMediator priorityAd = current;
        if (priorityAd == null) {
            return null;
        }
        for (Object stored : ads) {
            InterstitialMediator ad = (InterstitialMediator) stored;
            // Only the handed-out ad survives; the caller becomes responsible for it.
            if (ad != priorityAd) {
                ad.destroy();
            }
        }
        shown = true;
        return priorityAd;
    }

    /**
     * Add a new interstitial ad to the queue. It is not selected for showing. Must be called from
     * the UI thread. Note that no more calls should be made to addAd() after takeLoaded()
     * is called.
     */
    public final void addAd(InterstitialMediator ad) {
        if (shown) {
            Log2.warn("Interstitial already shown");
            return;
        }
        ads.add(ad);
    }

    /**
     * Returns true if an interstitial is loading or loaded, or if one was shown already. Must be
     * called from the UI thread.
     */
    public final boolean hasPending() {
        // A shown queue counts as pending so the waterfall stops loading more ads.
        if (shown) {
            return true;
        }
        for (Object stored : ads) {
            InterstitialMediator ad = (InterstitialMediator) stored;
            InterstitialMediator.InterstitialState state = ad.getState();
            if (state == InterstitialMediator.InterstitialState.LOADING
                    || state == InterstitialMediator.InterstitialState.LOADED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any interstitial has a loading timeout state. Must be called from the UI
     * thread.
     */
    public final boolean hasTimedOut() {
        for (Object stored : ads) {
            InterstitialMediator ad = (InterstitialMediator) stored;
            InterstitialMediator.InterstitialState state = ad.getState();
            if (state == InterstitialMediator.InterstitialState.LOADING_TIMEOUT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if a loaded ad has been selected. Must be called from the UI thread.
     */
    public final boolean hasLoaded() {
        return current != null;
    }

    /**
     * To be called after an interstitial has been loaded. Selects the first loaded ad and
     * destroys all ads after it. Must be called from the UI thread.
     */
    public final void selectLoaded() {
        if (shown) {
            Log2.warn("Interstitial already shown");
            return;
        }
        // The list is in waterfall order, so the first loaded ad wins and every ad after it is
        // destroyed, including ones still loading.
        InterstitialMediator priorityAd = null;
        // Go through all ads and destroy them if there already is a previous loaded ad. Also
        // remember a loaded ad.
        for (Object stored : ads) {
            InterstitialMediator ad = (InterstitialMediator) stored;
            if (priorityAd == null) {
                InterstitialMediator.InterstitialState state = ad.getState();
                if (state == InterstitialMediator.InterstitialState.LOADED) {
                    priorityAd = ad;
                }
            } else {
                ad.destroy();
            }
        }
        // Set to null when nothing in the list is loaded yet.
        this.current = priorityAd;
    }

    /**
     * Destroy all ads managed by the queue. Must be called from the UI thread.
     */
    public final void clear() {
        for (Object stored : ads) {
            ((InterstitialMediator) stored).destroy();
        }
        ads.clear();
        // The shown flag stays as it was, so a cleared queue that was shown still refuses new ads.
        current = null;
    }
}
