/*
 * Keeps a sliding tab strip in step with a ViewPager and passes each event on to the layout's own
 * page listener when one is set. Scrolling moves the indicator and the strip's scroll position by
 * fractions. Selection restyles every tab, with bold text and the selected colour for the current
 * one. The last scroll state is kept so that selection only snaps the indicator when the pager is
 * idle.
 */
package app.forecast;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drabeto.weather.view.SlidingTabLayout;

public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    public final SlidingTabLayout tabLayout;
    /**
     * Last state from onPageScrollStateChanged; onPageSelected reads 0 as idle.
     */
    public int scrollState;

    public TabPageChangeListener(SlidingTabLayout layout) {
        this.tabLayout = layout;
    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        this.scrollState = scrollState;
        if (this.tabLayout.pageChangeListener != null) {
            this.tabLayout.pageChangeListener.onPageScrollStateChanged(scrollState);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int tabCount = this.tabLayout.tabStrip.getChildCount();
        if (tabCount != 0) {
            if (position >= 0 && position < tabCount) {
                PageIndicatorView tabStrip = this.tabLayout.tabStrip;
                tabStrip.position = position;
                tabStrip.positionOffset = positionOffset;
                tabStrip.invalidate();
                View selectedTitle = this.tabLayout.tabStrip.getChildAt(position);
                int selectedWidth = selectedTitle == null ? 0 : selectedTitle.getWidth();
                View nextTitle = this.tabLayout.tabStrip.getChildAt(position + 1);
                int nextWidth = nextTitle == null ? 0 : nextTitle.getWidth();
                // The offset is half of the two tab widths, scaled by the scroll fraction: widths
                // 100 and 60 at offset 0.5 give 160 × 0.5 × 0.5 = 40 pixels. On the last tab the
                // next child is null and counts as 0.
                int extraOffset = (int) ((float) (selectedWidth + nextWidth) * positionOffset * 0.5F);
                tabLayout.scrollToTab(position, extraOffset);
                if (tabLayout.pageChangeListener != null) {
                    tabLayout.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a drag or settle is under way, onPageScrolled already moves the indicator, so only
        // an idle pager snaps it here.
        if (this.scrollState == 0) {
            PageIndicatorView tabStrip = this.tabLayout.tabStrip;
            tabStrip.position = position;
            tabStrip.positionOffset = 0.0F;
            tabStrip.invalidate();
            tabLayout.scrollToTab(position, 0);
        }

        for (int i = 0; i < this.tabLayout.tabStrip.getChildCount(); ++i) {
            this.tabLayout.tabStrip.getChildAt(i).setSelected(position == i);
            // Every child is cast to TextView, so the strip must hold only text tabs.
            TextView current = (TextView) this.tabLayout.tabStrip.getChildAt(i);
            if (current != null) {
                if (position == i) {
                    current.setTextColor(tabLayout.selectedTabTextColor);
                    current.setTypeface(null, Typeface.BOLD);
                } else {
                    current.setTextColor(tabLayout.tabTextColor);
                    current.setTypeface(null, Typeface.NORMAL);
                }
            }
        }
        if (tabLayout.pageChangeListener != null) {
            tabLayout.pageChangeListener.onPageSelected(position);
        }

    }
}
