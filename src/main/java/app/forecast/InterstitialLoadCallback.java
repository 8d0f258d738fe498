/*
 * Stores the interstitial ad that the Google Mobile Ads load hands back on the main activity, so
 * it can be shown later. A failed load logs the error message under "weather_ads" and clears the
 * field.
 */
package app.forecast;

import android.util.Log;

import com.drabeto.weather.view.MainActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps the loaded interstitial in MainActivity.interstitialAd, where MainPageChangeListener
 * shows it; a failed load leaves none.
 */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final MainActivity activity;

    public InterstitialLoadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        this.activity.interstitialAd = interstitialAd;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.e("weather_ads", loadAdError.getMessage());
        // Cleared even if an earlier load had succeeded, so after a failed reload no earlier ad is
        // left waiting.
        this.activity.interstitialAd = null;
    }
}
