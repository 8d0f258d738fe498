// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad ever fills.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
