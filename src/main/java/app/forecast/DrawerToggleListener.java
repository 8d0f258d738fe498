package app.forecast;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.drabeto.weather.view.MainActivity;

/**
 * Loads the weather type chosen in the drawer once the drawer has closed, so the pages are
 * rebuilt after the drawer's slide rather than during it.
 */
public final class DrawerToggleListener implements DrawerLayout.DrawerListener {
    public final MainActivity activity;

    public DrawerToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the close matters, so the slide, open and state callbacks do nothing.
     */
    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        MainActivity a = activity;
        if (a.needsReload) {
            // Cleared before the reload, so a later close without a new choice leaves the pages
            // alone.
            a.needsReload = false;
            a.setCurrentPage(a.selectedTab);
        }
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }
}
