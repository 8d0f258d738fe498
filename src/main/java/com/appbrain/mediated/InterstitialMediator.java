/*
 * Drives one interstitial adapter through a fixed sequence of states: load, wait for the adapter,
 * show, then wait for it to open and close. The class is itself the adapter listener, so every
 * adapter callback passes through checkState, which requires the main thread and ignores the
 * callback unless state is in an allowed set. load and show each post a timeout with
 * ContextUtils.postDelayed, which acts only if state has not moved on. Adapter failures and a
 * close destroy the wrapper before the listener hears of them; the load timeout does not.
 */
package com.appbrain.mediated;

import android.content.Context;
import android.util.Log;

import com.appbrain.banner.Initializer;
import com.appbrain.mediation.AppBrainInterstitialAdapter;
import com.appbrain.mediationproto.AdMediation;
import com.appbrain.c.ContextUtils;

import java.util.EnumSet;
import java.util.Set;

class InterstitialMediator implements AppBrainInterstitialAdapter.InterstitialAdapterListener {
	private static final String TAG = "c";
    public enum InterstitialState {
        LOADING, LOADING_TIMEOUT, LOADED, OPENING, OPENED, DESTROYED
    }

    public interface InterstitialListener2 {
        void onLoaded();
        void onLoadFailed(AdError reason);
        void onOpened();
        void onOpenFailed(AdError reason);
        void onShowTimeout();
        void onClosed();
        void onClicked();
    }
    
    private final Context context;
    private final AdapterFactory.InterstitialWrapper wrapper;
    private final AdMediation.MediatedAd adUnit;
    private final InterstitialListener2 listener;
    /**
     * Null until load is called; callbacks that arrive before then match no allowed set and are
     * ignored.
     */
    private InterstitialState state;
    private final long loadTimeoutMs;
    private final long showTimeoutMs;

    public InterstitialMediator(Context context, AdapterFactory.InterstitialWrapper wrapper, AdMediation.MediatedAd adUnit, InterstitialListener2 listener) {
        this.context = context;
        this.wrapper = wrapper;
        this.adUnit = adUnit;
        this.listener = listener;
        // Both timeouts come from Initializer settings, with defaults of 5000 ms for loading and
        // 3000 ms for opening.
        Initializer.init();
        loadTimeoutMs = Initializer.getLong("medinloti", 5000);
        Initializer.init();
        showTimeoutMs = Initializer.getLong("medinshoti", 3000);
    }
    
    public final InterstitialState getState() {
        return state;
    }
    
    /**
     * Runs only once, since later calls find state no longer null. A refused request goes through
     * onLoadFailed, which destroys the wrapper while state is LOADING.
     */
    public final void load(boolean isFirstRequest) {
        if (state != null) {
            return;
        }
        state = InterstitialState.LOADING;
        Log.println(Log.DEBUG, "AppBrain", "Requesting mediated interstitial from " + adUnit.getNetwork());
        String adUnitId = AdapterFactory.getAdUnitId(adUnit, isFirstRequest);
        if (!wrapper.requestAd(context, adUnitId, this)) {
            onLoadFailed(AdError.ERROR);
            return;
        }
        ContextUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != InterstitialState.LOADING) {
                    return;
                }
                // The wrapper is kept, so the listener can get onLoadFailed(TIMEOUT) and later
                // onLoaded if the adapter still finishes, because onLoaded accepts
                // LOADING_TIMEOUT.
                state = InterstitialState.LOADING_TIMEOUT;
                Log.println(Log.DEBUG, "AppBrain", "Timeout loading mediated interstitial from " + adUnit.getNetwork());
                listener.onLoadFailed(AdError.TIMEOUT);
            }
        }, loadTimeoutMs);
    }
    
    /**
     * Works only from LOADED and otherwise returns false with no side effects. A false from the
     * wrapper destroys it through handleOpenFailure.
     */
    public final boolean show() {
        if (state != InterstitialState.LOADED) {
            return false;
        }
        state = InterstitialState.OPENING;
        Log.println(Log.DEBUG, "AppBrain", "Showing mediated interstitial from " + adUnit.getNetwork());
        if (!wrapper.show()) {
            handleOpenFailure(AdError.ERROR);
            return false;
        }
        
        ContextUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != InterstitialState.OPENING) {
                    return;
                }
                Log.println(Log.DEBUG, "AppBrain", "Timeout showing mediated interstitial from " + adUnit.getNetwork());
                // The show timeout only informs the listener: state stays OPENING, so a later
                // onOpened, click or close is still handled.
                listener.onShowTimeout();
            }
        }, showTimeoutMs);
        return true;
    }

    /**
     * Repeated calls do nothing, so the wrapper is destroyed at most once.
     */
    public final void destroy() {
        if (state == InterstitialState.DESTROYED) {
            return;
        }
        Log.println(Log.DEBUG, "AppBrain", "Destroying mediated interstitial from " + adUnit.getNetwork());
        state = InterstitialState.DESTROYED;
        wrapper.destroy();
    }

    @Override
    public final void onLoaded() {
        if (!checkState(EnumSet.of(InterstitialState.LOADING,
                InterstitialState.LOADING_TIMEOUT), "loaded")) {
            return;
        }
        state = InterstitialState.LOADED;
        listener.onLoaded();
    }

    @Override
    public final void onLoadFailed(AdError errorCode) {
        // A load failure reported while opening is handled as an open failure.
        if (state == InterstitialState.OPENING) {
            handleOpenFailure(errorCode);
            return;
        }
        if (!checkState(EnumSet.of(
                InterstitialState.LOADING, InterstitialState.LOADING_TIMEOUT), "failed to load: "
                + errorCode)) {
            return;
        }
        destroy();
        listener.onLoadFailed(errorCode);
    }

    @Override
    public final void onOpened() {
        if (!checkState(EnumSet.of(InterstitialState.OPENING), "opened")) {
            return;
        }
        state = InterstitialState.OPENED;
        listener.onOpened();
    }

    @Override
    public final void onClicked() {
        if (state == InterstitialState.OPENING) {
            // A click while opening means the ad has opened.
            state = InterstitialState.OPENED;
        }
        // After the promotion above, the listener gets onClicked but never onOpened for that
        // transition.
        if (!checkState(EnumSet.of(InterstitialState.OPENED), "clicked")) {
            return;
        }
        listener.onClicked();
    }

    @Override
    public final void onClosed() {
        // A close straight from OPENING, with no onOpened before it, is accepted.
        if (!checkState(EnumSet.of(InterstitialState.OPENING, InterstitialState.OPENED), "closed")) {
            return;
        }
        destroy();
        listener.onClosed();
    }

    private void handleOpenFailure(AdError errorCode) {
        if (!checkState(EnumSet.of(InterstitialState.OPENING), "failed to open: " + errorCode)) {
            return;
        }
        destroy();
        listener.onOpenFailed(errorCode);
    }

    /**
     * Asserts the main thread, then logs the callback in either case and returns whether state is
     * in expected. EnumSet.contains(null) is false, so before load nothing passes.
     */
    private boolean checkState(Set expected, String message) {
        ContextUtils.checkMainThread();
        message = "Mediated interstitial from " + adUnit.getNetwork() + " " + message;
        if (expected.contains(state)) {
            Log.println(Log.DEBUG, "AppBrain", message);
            return true;
        } else {
            Log.println(Log.DEBUG, "AppBrain", message + ", but ignoring because of unexpected state: " + state);
            return false;
        }
    }
}
