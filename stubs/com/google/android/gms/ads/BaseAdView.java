// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    private AdListener adListener;

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Every load fails later, on the main thread, so the app's fallback runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null)
                adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_FILL));
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
