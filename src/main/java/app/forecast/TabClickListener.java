/*
 * Moves the pager to the tab a user taps, matching the clicked view against the tab strip's
 * children by identity.
 */
package app.forecast;

import android.view.View;

import com.drabeto.weather.view.SlidingTabLayout;

public final class TabClickListener implements View.OnClickListener {
    public final SlidingTabLayout tabLayout;

    public TabClickListener(SlidingTabLayout layout) {
        this.tabLayout = layout;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < this.tabLayout.tabStrip.getChildCount(); ++i) {
            if (v == this.tabLayout.tabStrip.getChildAt(i)) {
                // The child index doubles as the page index; views outside the strip change
                // nothing.
                tabLayout.viewPager.setCurrentItem(i);
                return;
            }
        }
    }
}
