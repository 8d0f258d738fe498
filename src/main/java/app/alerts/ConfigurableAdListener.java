/*
 * Reacts to ad events from the Google Mobile Ads SDK, with behaviour chosen by the kind code
 * passed at construction. For kind 0 the owner is a BaseAdActivity, and a failed load hides that
 * activity's ad view and requests an ad from its AppBrain banner instead. Every other kind only
 * logs the error. Clicks go to the base class for every kind, and a successful load does nothing.
 */
package app.alerts;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class ConfigurableAdListener extends AdListener {

    /**
     * Kind 0 is the only value with extra behaviour; any other number takes the log-only path.
     */
    public final int kind;
    public final Object owner;

    public ConfigurableAdListener(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    @Override
    public final void onAdClicked() {
        switch (this.kind) {
            case 0:
                super.onAdClicked();
                return;
            default:
                super.onAdClicked();
                return;
        }
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        switch (this.kind) {
            case 0: {
                super.onAdFailedToLoad(loadAdError);
                // Adapter responses are appended only when response info exists, so a failure
                // without it still logs its message.
                Log.e("weather_ads", loadAdError.getResponseInfo() != null
                        ? loadAdError.getMessage() + "\n\r" + loadAdError.getResponseInfo().getAdapterResponses()
                        : loadAdError.getMessage());
                // The cast is outside the try below, so with kind 0 an owner that is not a
                // BaseAdActivity throws a ClassCastException out of the callback.
                BaseAdActivity activity = (BaseAdActivity) this.owner;
                // Falls back to an AppBrain banner
                Log.i("weather_ads", "loading AppBrain");
                // Any exception from the view swap or the AppBrain request is logged here rather
                // than thrown back into the ads SDK.
                try {
                    // The failed banner is swapped for the AppBrain one.
                    activity.appBrainBanner.setVisibility(View.VISIBLE);
                    activity.adView.setVisibility(View.GONE);
                    activity.appBrainBanner.setBannerListener(new AppBrainBannerListener(activity));
                    activity.appBrainBanner.requestAd();
                } catch (Exception e) {
                    Log.e("weather_ads", "AppBrain: ", e);
                }
                return;
            }
            case 1:
                super.onAdFailedToLoad(loadAdError);
                Log.e("weather_ads", loadAdError.getMessage() + "\n\r" + loadAdError.getResponseInfo());
                return;
            case 2:
                super.onAdFailedToLoad(loadAdError);
                Log.e("weather_ads", loadAdError.getMessage() + "\n\r" + loadAdError.getResponseInfo());
                return;
            case 3:
                super.onAdFailedToLoad(loadAdError);
                Log.e("weather_ads", loadAdError.getMessage() + "\n\r" + loadAdError.getResponseInfo());
                return;
            default:
                super.onAdFailedToLoad(loadAdError);
                Log.e("weather_ads", loadAdError.getMessage() + "\n\r" + loadAdError.getResponseInfo());
                return;
        }
    }

    @Override
    public final void onAdLoaded() {
    }
}
