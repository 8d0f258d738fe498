package app.alerts;

import android.util.Log;
import android.view.View;

import com.appbrain.BannerListener;

/**
 * Listens to the AppBrain banner that stands in when the AdMob banner fails.
 */
public final class AppBrainBannerListener implements BannerListener {
    public final BaseAdActivity adActivity;

    public AppBrainBannerListener(BaseAdActivity adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public final void onAdRequestDone(boolean filled) {
        // Both filled and empty results are logged.
        Log.i("weather_ads", "AppBrain filled: " + filled);
        // An empty banner is hidden again, so it takes no room.
        if (!filled) {
            // A filled banner keeps whatever visibility the caller gave it.
            this.adActivity.appBrainBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick() {
    }
}
