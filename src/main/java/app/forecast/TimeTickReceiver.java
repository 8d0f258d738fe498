/*
 * Refreshes part of the screen held in target whenever a registered broadcast arrives. The two
 * fragment modes look up their local-time label again in the current root view. They pass it, with
 * the stored location, to that screen's own method that fills it in. The list mode repopulates the
 * whole city list.
 */
package app.forecast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.view.AWFragmentWeather;
import com.drabeto.weather.view.CityListActivity;

/**
 * The target type depends on mode: 0 is MoonPhaseFragment, 1 is AWFragmentWeather, and any other value
 * is CityListActivity.
 */
public final class TimeTickReceiver extends BroadcastReceiver {

    /**
     * Fixed at construction and must match target's actual type, because each branch casts target
     * to the type it expects.
     */
    public final int mode;
    public final Object target;

    public TimeTickReceiver(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0:
                // The update is skipped while the root view or location is still null. Any
                // exception is swallowed, including a ClassCastException from a mismatched mode,
                // so a broadcast never crashes the receiver.
                try {
                    if (((MoonPhaseFragment) target).rootView != null
                            && ((MoonPhaseFragment) target).location != null) {
                        ((MoonPhaseFragment) target).timeLabel = (TextView) ((MoonPhaseFragment) target).rootView.findViewById(R.id.localTime);
                        ((MoonPhaseFragment) target).getTimeZoneForView(((MoonPhaseFragment) target).timeLabel, ((MoonPhaseFragment) target).location);
                    }
                } catch (Exception ignored) {
                }
                break;
            case 1:
                try {
                    if (((AWFragmentWeather) target).view != null
                            && ((AWFragmentWeather) target).currLocation != null) {
                        ((AWFragmentWeather) target).timeView = (TextView) ((AWFragmentWeather) target).view.findViewById(R.id.txt_localtime);
                        ((AWFragmentWeather) target).setTime(((AWFragmentWeather) target).timeView, ((AWFragmentWeather) target).currLocation);
                    }
                } catch (Exception ignored) {
                }
                break;
            default:
                // Rebuilds the entire city list on each broadcast, not just a time label.
                try {
                    ((CityListActivity) target).populateList();
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
