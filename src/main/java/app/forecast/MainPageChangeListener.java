/*
 * Remembers the selected forecast page and counts page selections on the activity. Once the count
 * reaches six while fewer than one ad has been shown, it shows the interstitial ad.
 */
package app.forecast;

import androidx.viewpager.widget.ViewPager;

import app.alerts.AppSettings;

import com.drabeto.weather.view.MainActivity;

public final class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    public final MainActivity activity;

    public MainPageChangeListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(final int page) {
        MainActivity a = activity;
        AppSettings.setCurrentPageIndex(page);
        // The counter lives on the activity rather than in this listener. Starting from 0, the
        // sixth selection triggers the check. The reset to -6 then means twelve more selections
        // before the next check, whether or not an ad was available.
        int count = a.refreshCount + 1;
        a.refreshCount = count;
        if (count >= 6 && a.pageCount < 1) {
            if (a.interstitialAd != null) {
                ++a.pageCount;
                a.interstitialAd.show(a);
            }
            a.refreshCount = -6;
        }
    }
}
