/*
 * Rebuilds MainActivity's forecast pager and restores what surrounds it. It recreates the pager
 * adapter, sets the globe icon for the light theme, picks the page to show, styles and wires the
 * tab strip, sets up cancel handling for the progress dialog, and checks the navigation menu item
 * that matches the saved view. A failure while building the adapter stops the whole run, and a
 * later failure ends the run silently at the failing step.
 */
package app.forecast;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.alerts.AppSettings;

import com.drabeto.weather.R;
import com.drabeto.weather.view.MainActivity;

public final class RefreshMainTask implements Runnable {
    public final MainActivity activity;
    /**
     * Always false here, because the only constructor sets it so; createPagerAdapter receives it
     * unchanged.
     */
    public final boolean forceReload;
    public final int visibilityMode;

    public RefreshMainTask(int visibilityMode, MainActivity activity) {
        this.activity = activity;
        this.forceReload = false;
        this.visibilityMode = visibilityMode;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        try {
            a.createPagerAdapter(forceReload);
            a.viewPager.setAdapter(a.pagerAdapter);

            int mode;
            // In the light theme, modes 0 and 3 show the globe icon, modes 1 and 2 hide it, and
            // other values leave it as it was; the dark theme never changes it.
            if (AppSettings.getTheme().equals("light")) {
                mode = visibilityMode;
                if ((mode == 0)) {
                    a.globeIcon.setVisibility(View.VISIBLE);
                } else if (!(mode == 1) && !(mode == 2)) {
                    if ((mode == 3)) {
                        a.globeIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    a.globeIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // A failed adapter rebuild skips page restore and tab setup entirely.
            return;
        }

        try {
            // A newly added location jumps to the last page and consumes its flag. Otherwise a
            // stored index from 1 to count-1 is restored, and an index at or past the end is
            // rewritten to count with the last page shown: count 3 and stored 5 save 3 and show
            // page 2. A stored 0 leaves the page the adapter starts on.
            if (AppSettings.getWeatherBoolean("new_location", false)) {
                a.viewPager.setCurrentItem(a.pagerAdapter.count - 1);
                AppSettings.putWeatherBoolean("new_location", false);
            } else {
                if (AppSettings.getCurrentPageIndex() != 0 && AppSettings.getCurrentPageIndex() < a.pagerAdapter.count) {
                    ViewPager viewPager = a.viewPager;
                    viewPager.setCurrentItem(AppSettings.getCurrentPageIndex());
                } else {
                    if (AppSettings.getCurrentPageIndex() >= a.pagerAdapter.count) {
                        AppSettings.setCurrentPageIndex(a.pagerAdapter.count);
                        a.viewPager.setCurrentItem(a.pagerAdapter.count - 1);
                    }
                }
            }

            if (AppSettings.getTheme().equals("light")) {
                a.tabLayout.setTabTextColor(ContextCompat.getColor(a.getBaseContext(), R.color.color_gray_blue));
                a.tabLayout.setSelectedTabTextColor(ContextCompat.getColor(a.getBaseContext(), R.color.color_white));
                a.tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(a.getBaseContext(), R.color.color_light_orange));
            } else {
                a.tabLayout.setTabTextColor(ContextCompat.getColor(a.getBaseContext(), R.color.color_gray));
                a.tabLayout.setSelectedTabTextColor(ContextCompat.getColor(a.getBaseContext(), R.color.color_yello));
                a.tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(a.getBaseContext(), R.color.color_yello));
            }

            a.tabLayout.setTabPaddingVertical((int) a.getResources().getDimension(R.dimen.tab_padding_vertical));
            a.tabLayout.setTabPaddingHotizontal((int) a.getResources().getDimension(R.dimen.tab_padding_hroizontal));
            a.tabLayout.setTabTextSize((int) a.getResources().getDimension(R.dimen.tab_text_size));
            a.tabLayout.setDistributeEvenly(false);
            // Styling is applied before setViewPager binds the tabs, and the page listener then
            // saves each selection through AppSettings for later runs to restore.
            a.tabLayout.setViewPager(a.viewPager);
            a.tabLayout.setOnPageChangeListener(new MainPageChangeListener(a));
            a.progressDialog.setCanceledOnTouchOutside(false);
            // Mode 1 makes cancelling the progress dialog dismiss it and mark the activity paused.
            a.progressDialog.setOnCancelListener(new MainCancelListener(a, 1));
            a.onSwipeRefresh();

            // The saved spin index picks the checked drawer item: 0 is five-day, 1 daily, 2 hourly
            // and 3 moon; any other value checks nothing.
            int spinIndex = AppSettings.getCurrentSpinIndex();
            if (spinIndex != 0) {
                if (spinIndex == 1) {
                    Menu menu = a.navigationView.getMenu();
                    MenuItem item = menu.findItem(R.id.menu_daily);
                    item.setChecked(true);
                } else if (spinIndex != 2) {
                    if (spinIndex == 3) {
                        Menu menu = a.navigationView.getMenu();
                        MenuItem item = menu.findItem(R.id.menu_moon);
                        item.setChecked(true);
                    }
                } else {
                    Menu menu = a.navigationView.getMenu();
                    MenuItem item = menu.findItem(R.id.menu_hourly);
                    item.setChecked(true);
                }
            } else {
                Menu menu = a.navigationView.getMenu();
                MenuItem item = menu.findItem(R.id.menu_5day);
                item.setChecked(true);
            }
            // Progress is hidden only when every step above succeeded.
            a.hideProgress();
        } catch (Exception ignored) {}
    }
}
