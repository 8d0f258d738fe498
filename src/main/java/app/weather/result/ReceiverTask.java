/*
 * Moves a widget to its next saved location and redraws it. widgetKind picks the widget class that
 * target is cast to. Each branch reads the counter for appWidgetId from that widget's store and
 * bumps or wraps its index against AppSettings.getLocationCount(). It passes the change to
 * LocationStore, then calls that class's static refresh with the widget and context.
 */
package app.weather.result;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather4x2Cal;
import com.drabeto.weather.view.WidgetWeather4x3LCFct;
import com.drabeto.weather.view.WidgetWeather5x2Cal;
import com.drabeto.weather.view.WidgetWeather5x3LCFct;

import app.alerts.LocationStore;
import app.alerts.AppSettings;
import app.model.Counter;

public final class ReceiverTask implements Runnable {
    public final int appWidgetId;
    /**
     * Held as Object and cast to Context in every branch of run.
     */
    public final Object context;
    /**
     * Must be the widget class matching widgetKind, or the cast in run throws.
     */
    public final Object target;
    public final int widgetKind;

    public ReceiverTask(Object target, int appWidgetId, int widgetKind, Object context) {
        this.widgetKind = widgetKind;
        this.target = target;
        this.appWidgetId = appWidgetId;
        this.context = context;
    }

    // Moves the widget to the next saved location (wrapping around) and redraws it.
    @Override
    public final void run() {
        // Kinds 3, 9 and 12 are listed. Any other value falls into default, which expects a
        // WidgetWeather5x3LCFct target.
        switch (this.widgetKind) {
            // Counter-only update.
            case 3: {
                WidgetWeather4x2Cal widgetWeather4x2Cal = (WidgetWeather4x2Cal) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                // Example with 3 locations: index 0 becomes 1, 1 becomes 2, and 2 wraps to 0. With
                // one or zero locations the bound is 0 or below, so any index becomes 0.
                Counter counter = widgetWeather4x2Cal.locations.getCounter(widgetId);
                int locationCount = AppSettings.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    counter.index = index < locationCount - 1 ? index + 1 : 0;
                    LocationStore.update(counter);
                } else {
                    // With no stored counter, a new one starts at index 1, the step after an
                    // implied 0, and keeps the widget id in count.
                    counter = new Counter();
                    counter.index = 1;
                    counter.count = widgetId;
                    LocationStore.addCounter(counter);
                }
                // The redraw is last, after the counter change has been handed to LocationStore.
                WidgetWeather4x2Cal.refreshAll(widgetWeather4x2Cal, context);
                return;
            }
            // Mirrors the index into locationIndex. The lookup goes through weatherData and the null check
            // through prefs. The write still uses the static LocationStore methods.
            case 9: {
                WidgetWeather4x3LCFct widgetWeather4x3LCFct = (WidgetWeather4x3LCFct) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather4x3LCFct.weatherData.getCounter(widgetId);
                // Reset first, so a missing counter leaves locationIndex at 0 even though the
                // newly stored counter holds 1.
                widgetWeather4x3LCFct.locationIndex = 0;
                int locationCount = AppSettings.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather4x3LCFct.locationIndex = index;
                    // Same wrap as kind 3, written out: with 4 locations, index 3 goes to 0 and
                    // index 2 goes to 3.
                    if (index >= locationCount - 1) {
                        widgetWeather4x3LCFct.locationIndex = 0;
                    } else {
                        widgetWeather4x3LCFct.locationIndex = index + 1;
                    }
                    // The stored counter takes the widget's new index, so the two agree after the
                    // update.
                    counter.index = widgetWeather4x3LCFct.locationIndex;
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    LocationStore.addCounter(newCounter);
                }
                WidgetWeather4x3LCFct.refreshWidgets(widgetWeather4x3LCFct, context);
                return;
            }
            case 12: {
                WidgetWeather5x2Cal widgetWeather5x2Cal = (WidgetWeather5x2Cal) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                // The lookup uses this widget's widgetStore, but the writes still go through
                // static LocationStore.
                Counter counter = widgetWeather5x2Cal.widgetStore.getCounter(widgetId);
                int locationCount = AppSettings.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    // Same inline wrap as kind 3.
                    counter.index = index < locationCount - 1 ? index + 1 : 0;
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    LocationStore.addCounter(newCounter);
                }
                WidgetWeather5x2Cal.updateAllWidgets(widgetWeather5x2Cal, context);
                return;
            }
            // Every other kind, including 0 and negatives, ends here. A target of
            // another class throws ClassCastException.
            default: {
                WidgetWeather5x3LCFct widgetWeather5x3LCFct = (WidgetWeather5x3LCFct) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather5x3LCFct.locationStore.getCounter(widgetId);
                // As in kind 9, locationIndex mirrors the new index and stays 0 when no counter
                // exists.
                widgetWeather5x3LCFct.locationIndex = 0;
                int locationCount = AppSettings.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather5x3LCFct.locationIndex = index;
                    if (index >= locationCount - 1) {
                        widgetWeather5x3LCFct.locationIndex = 0;
                    } else {
                        widgetWeather5x3LCFct.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather5x3LCFct.locationIndex;
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    LocationStore.addCounter(newCounter);
                }
                WidgetWeather5x3LCFct.refreshAll(widgetWeather5x3LCFct, context);
                return;
            }
        }
    }
}
