package app.alerts;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.forecast.HourlyForecastFragment;
import app.forecast.MoonPhaseFragment;
import app.forecast.WeatherGraphsFragment;
import app.model.WeatherData;

import com.drabeto.weather.view.AWFragmentWeather;

/**
 * The main screen's pages: one per saved place, all of the weather type chosen in the drawer
 * (current_spin_index 0 now and five days, 1 daily, 2 hourly, 3 moon). The place count is read
 * once, so a new adapter is made after places are added or removed.
 */
public final class CityRepository extends FragmentStatePagerAdapter {
    public final int count;
    /**
     * Handed to the pages' shared flag that turns their icon animations off.
     */
    public final boolean skipAnimation;

    public CityRepository(FragmentManager fragmentManager, boolean skipAnimation) {
        super(fragmentManager);
        // ViewPager throws when getCount changes without notifyDataSetChanged. For that reason the
        // count stays fixed for this adapter's lifetime.
        this.count = LocationStore.count();
        this.skipAnimation = skipAnimation;
    }

    /**
     * The place at the given page, or null when there is none.
     */
    public final WeatherData getLocation(int index) {
        return LocationStore.getWeatherData(index);
    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        WeatherData place = getLocation(position);
        // A missing place gets an empty title rather than null.
        return place != null ? place.name : "";
    }

    @Override
    public final Fragment getItem(int position) {
        // The setting is read for each page made, so pages created after a change use the new
        // type. Unknown values fall back to now and five days.
        switch (AppSettings.getCurrentSpinIndex()) {
            case 1:
                WeatherGraphsFragment daily = new WeatherGraphsFragment();
                daily.forecastIndex = position;
                // These flags are static, so the last adapter made sets them for every page of
                // that type.
                WeatherGraphsFragment.compactMode = this.skipAnimation;
                return daily;
            case 2:
                HourlyForecastFragment hourly = new HourlyForecastFragment();
                hourly.index = position;
                HourlyForecastFragment.expanded = this.skipAnimation;
                return hourly;
            case 3:
                MoonPhaseFragment moon = new MoonPhaseFragment();
                moon.pageIndex = position;
                MoonPhaseFragment.animationShown = this.skipAnimation;
                return moon;
            default:
                return AWFragmentWeather.newInstance(position, this.skipAnimation);
        }
    }
}
