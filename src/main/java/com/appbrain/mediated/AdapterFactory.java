/*
 * Builds and guards mediation adapters. createBanner and createInterstitial turn a MediatedAd into
 * an adapter for its network. They build the built-in adapter directly and the others by class
 * name through instantiateAdapter, then wrap the result in BannerWrapper or InterstitialWrapper,
 * so that adapter calls which throw are logged and turned into a false result or a no-op.
 * createAdRequest and getAdUnitId derive the request and the id a wrapper is loaded with. The
 * three create methods signal an unusable input or adapter by returning null, which callers must
 * check.
 */
package com.appbrain.mediated;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.appbrain.AdId;
import com.appbrain.mediation.AppBrainAppBrainBannerAdapter;
import com.appbrain.mediation.AppBrainAppBrainInterstitialAdapter;
import com.appbrain.mediation.AppBrainBannerAdapter;
import com.appbrain.mediation.AppBrainInterstitialAdapter;
import com.appbrain.mediationproto.AdMediation;
import com.appbrain.proto.AdProto;

public final class AdapterFactory {
	private static final String TAG = "a";

    /**
     * Guards calls into a banner adapter, logging anything it throws.
     */
    public static final class BannerWrapper {
        /**
         * Used only to name the network in log messages and in toString.
         */
        private final AdMediation.Network adapterType;
        private final AppBrainBannerAdapter adapter;
        
        public BannerWrapper(AppBrainBannerAdapter adapter, AdMediation.Network adapterType) {
            this.adapter = adapter;
            this.adapterType = adapterType;
        }
        
        /**
         * Returns the adapter's own result. Any Throwable from the adapter, errors included, is
         * logged with the network and reported as false, so a caller handles a crash the same way
         * as a refused load.
         */
        public final boolean loadBanner(Context context, String adUnitId, AppBrainBannerAdapter.BannerAdapterListener bannerListener) {
            try {
                return adapter.loadBanner(context, adUnitId, bannerListener);
            } catch (Throwable t) {
                Log.println(Log.INFO, "AppBrain", "Error creating banner: " + adapterType + ", " + t);
                return false;
            }
        }
        
        public final View getView() {
            return adapter.getView();
        }

        /**
         * pause, resume and destroy log and swallow anything the adapter throws, so a failing
         * adapter never breaks the caller's lifecycle handling.
         */
        public final void pause() {
            try {
                adapter.onPause();
            } catch (Throwable t) {
                Log.println(Log.INFO, "AppBrain", "Error pausing banner: " + adapterType + ", " + t);
            }
        }
        
        public final void resume() {
            try {
                adapter.onResume();
            } catch (Throwable t) {
                Log.println(Log.INFO, "AppBrain", "Error resuming banner: " + adapterType + ", " + t);
            }
        }
        
        public final void destroy() {
            try {
                adapter.onDestroy();
            } catch (Throwable t) {
                Log.println(Log.INFO, "AppBrain", "Error destroying banner: " + adapterType + ", " + t);
            }
        }
        
        @Override
        public final String toString() {
            return adapterType + " adapter (safely wrapped)";
        }
    }
    
    public static final class InterstitialWrapper {
        private final AdMediation.Network adapterType;
        private final AppBrainInterstitialAdapter adapter;

        public InterstitialWrapper(AppBrainInterstitialAdapter adapter, AdMediation.Network adapterType) {
            this.adapter = adapter;
            this.adapterType = adapterType;
        }
        
        /**
         * requestInterstitialAd returns nothing, so true only means the call returned without
         * throwing; the load's success or failure arrives later through the listener.
         */
        public final boolean requestAd(Context context, String adUnitId, AppBrainInterstitialAdapter.InterstitialAdapterListener listener) {
            try {
                adapter.requestInterstitialAd(context, adUnitId, listener);
                return true;
            } catch (Throwable t) {
                Log.println(Log.INFO, "AppBrain", "Error requesting interstitial: " + adapterType + ", " + t);
                return false;
            }
        }
        
        /**
         * Returns the adapter's answer, or false when it throws.
         */
        public final boolean show() {
            try {
                return adapter.showInterstitial();
            } catch (Throwable t) {
                Log.println(Log.INFO, "AppBrain", "Error showing interstitial: " + adapterType + ", " + t);
                return false;
            }
        }
        
        public final void destroy() {
            try {
                adapter.onDestroy();
            } catch (Throwable t) {
                Log.println(Log.INFO, "AppBrain", "Error destroying interstitial: " + adapterType + ", " + t);
            }
        }
    }

    /**
     * Returns a request only when the id suits the type: BANNER needs adId.isBannerId() and
     * INTERSTITIAL needs isInterstitialId(). A mismatch, or any other type, leaves valid false and
     * yields null. For example, an interstitial id with BANNER gives null, while a banner id with
     * BANNER gives a request carrying that id's index.
     */
    public static AdProto.AdRequest createAdRequest(AdId adId, AdProto.AdRequest.AdType type) {
        boolean valid = false;
        switch (type) {
        case BANNER:
            valid = adId.isBannerId();
            break;
        case INTERSTITIAL:
            valid = adId.isInterstitialId();
            break;
        }
        if (!valid) {
            return null;
        }
        return AdProto.AdRequest.newBuilder()
                .setType(type)
                .setIndex(adId.getIndex())
                .build();
    }

    /**
     * Returns null for an invalid unit, for a network with no banner case here (CHARTBOOST has
     * only an interstitial adapter), or when the adapter class cannot be loaded or built.
     */
    public static BannerWrapper createBanner(AdMediation.MediatedAd unit) {
        if (!unit.isValid()) {
            return null;
        }
        AdMediation.Network network = unit.getNetwork();
        AppBrainBannerAdapter adapter = null;
        switch (network) {
        case APPBRAIN:
            adapter = new AppBrainAppBrainBannerAdapter();
            break;
        case ADMOB:
            // Network-specific adapters are loaded by name, so an app that lacks that class gets
            // null here and the network is skipped.
            adapter = (AppBrainBannerAdapter) instantiateAdapter("com.appbrain.mediation.AdMobAppBrainBannerAdapter");
            break;
        case FACEBOOK:
            adapter = (AppBrainBannerAdapter) instantiateAdapter("com.appbrain.facebook.FacebookAppBrainBannerAdapter");
            break;
        case INMOBI:
            adapter = (AppBrainBannerAdapter) instantiateAdapter("com.appbrain.inmobi.InMobiAppBrainBannerAdapter");
            break;
        case MOPUB:
            adapter = (AppBrainBannerAdapter) instantiateAdapter("com.appbrain.mopub.MoPubAppBrainBannerAdapter");
            break;
        }
        if (adapter == null) {
            return null;
        }
        return new BannerWrapper(adapter, network);
    }

    /**
     * Follows the same rules as createBanner, with CHARTBOOST also supported; any other network,
     * or a class that cannot be loaded or built, gives null.
     */
    public static InterstitialWrapper createInterstitial(AdMediation.MediatedAd adUnit) {
        if (!adUnit.isValid()) {
            return null;
        }
        AdMediation.Network network = adUnit.getNetwork();
        AppBrainInterstitialAdapter adapter = null;
        switch (network) {
        case APPBRAIN:
            adapter = new AppBrainAppBrainInterstitialAdapter();
            break;
        case ADMOB:
            adapter = (AppBrainInterstitialAdapter) instantiateAdapter("com.appbrain.mediation.AdMobAppBrainInterstitialAdapter");
            break;
        case FACEBOOK:
            adapter = (AppBrainInterstitialAdapter) instantiateAdapter("com.appbrain.facebook.FacebookAppBrainInterstitialAdapter");
            break;
        case CHARTBOOST:
            adapter = (AppBrainInterstitialAdapter) instantiateAdapter("com.appbrain.chartboost.ChartboostAppBrainInterstitialAdapter");
            break;
        case INMOBI:
            adapter = (AppBrainInterstitialAdapter) instantiateAdapter("com.appbrain.inmobi.InMobiAppBrainInterstitialAdapter");
            break;
        case MOPUB:
            adapter = (AppBrainInterstitialAdapter) instantiateAdapter("com.appbrain.mopub.MoPubAppBrainInterstitialAdapter");
            break;
        }
        if (adapter == null) {
            return null;
        }
        return new InterstitialWrapper(adapter, network);
    }

    /**
     * Loads the class by name and calls its no-argument constructor. Any Throwable, such as a
     * missing class or a failing constructor, is logged and turned into null.
     */
    private static Object instantiateAdapter(String className) {
        try {
            Class<?> c = Class.forName(className);
            return c.newInstance();
        } catch (Throwable t) {
            Log.println(Log.INFO, "AppBrain", "Could not create " + className + ", " + t);
            return null;
        }
    }
    
    /**
     * Returns the test id only when forceTest is false and the unit has one; otherwise it returns
     * the regular ad unit id. The mediators pass their first-request flag here, so a first request
     * (true) always gets getAdUnitId().
     */
    public static String getAdUnitId(AdMediation.MediatedAd adUnit, boolean forceTest) {
        if (!forceTest && adUnit.hasTestId()) {
            return adUnit.getTestId();
        }
        return adUnit.getAdUnitId();
    }
    
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private AdapterFactory() {
    }
}
