package app.weather.result;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather;
import com.drabeto.weather.view.WidgetWeather4x1Cur;
import com.drabeto.weather.view.WidgetWeather4x2Cal;
import com.drabeto.weather.view.WidgetWeather4x2Fct;
import com.drabeto.weather.view.WidgetWeather4x2LC;
import com.drabeto.weather.view.WidgetWeather4x3;
import com.drabeto.weather.view.WidgetWeather4x3Cal;
import com.drabeto.weather.view.WidgetWeather4x3LCCal;
import com.drabeto.weather.view.WidgetWeather4x3LCFct;
import com.drabeto.weather.view.WidgetWeather5x1Cur;
import com.drabeto.weather.view.WidgetWeather5x2;
import com.drabeto.weather.view.WidgetWeather5x2Cal;
import com.drabeto.weather.view.WidgetWeather5x2Fct;
import com.drabeto.weather.view.WidgetWeather5x2LC;
import com.drabeto.weather.view.WidgetWeather5x3;
import com.drabeto.weather.view.WidgetWeather5x3Cal;
import com.drabeto.weather.view.WidgetWeather5x3LCCal;
import com.drabeto.weather.view.WidgetWeather5x3LCFct;

import alerts.LocationStore;
import app.alerts.WeatherHelper;
import app.model.Counter;

/**
 * Advances one widget's stored location index, wrapping around, and then redraws. widgetKind
 * selects the widget class that target is cast to. target and context are plain Objects, so a
 * mismatched kind or target fails with ClassCastException only when run() executes.
 */
public final class ReceiverTask implements Runnable {
    public final int appWidgetId;
    public final Object context;
    public final Object target;
    public final int widgetKind;

    /**
     * The argument order (target, id, kind, context) differs from the field order, so callers must
     * follow the signature.
     */
    public ReceiverTask(Object target, int appWidgetId, int widgetKind, Object context) {
        this.widgetKind = widgetKind;
        this.target = target;
        this.appWidgetId = appWidgetId;
        this.context = context;
    }

    // Moves the widget to the next saved location (wrapping around) and redraws it.
    @Override
    public final void run() {
        // Kinds 1 to 17 are listed. Any other value falls into default, which expects a
        // WidgetWeather5x3LCFct target.
        switch (this.widgetKind) {
            // This kind keeps widgetWeather.locationIndex equal to the stored index, not just the
            // counter.
            case 1: {
                WidgetWeather widgetWeather = (WidgetWeather) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather.locationStore.findByWidgetId(widgetId);
                // Reset before the lookup result is used, so the widget stays at location 0 when
                // no counter exists.
                widgetWeather.locationIndex = 0;
                // getClass() here does nothing except throw NullPointerException when settings is
                // null. The locationStore.getClass() calls before the static LocationStore calls
                // work the same way.
                widgetWeather.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather.locationIndex = index;
                    // With 3 locations the index goes 0→1, 1→2, 2→0. An index past the end (5 with
                    // 3 locations) also becomes 0, as does any index of 0 or more when the count
                    // is 0 or 1.
                    if (index >= locationCount - 1) {
                        widgetWeather.locationIndex = 0;
                    } else {
                        widgetWeather.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather.locationIndex;
                    widgetWeather.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    // First run for this widget: the new row starts at index 1 and count holds the
                    // widget id. With 1 or 2 locations the next run turns index 1 back into 0.
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                // Runs after the store write, so the advanced index is already stored when
                // redrawing starts.
                widgetWeather.refreshAll(context, WidgetWeather.refreshMode);
                return;
            }
            // This kind changes only the stored counter. No locationIndex field is written here.
            case 2: {
                WidgetWeather4x1Cur widgetWeather4x1Cur = (WidgetWeather4x1Cur) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather4x1Cur.locationStore.findByWidgetId(widgetId);
                widgetWeather4x1Cur.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    // The same wrap as kind 1, written inline. For example, 1 becomes 2 with 4
                    // locations, and 3 becomes 0.
                    counter.index = index < locationCount - 1 ? index + 1 : 0;
                    widgetWeather4x1Cur.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    // The lookup variable is reused for the new row. It starts at index 1 with
                    // count set to the widget id.
                    counter = new Counter();
                    counter.index = 1;
                    counter.count = widgetId;
                    widgetWeather4x1Cur.locationStore.getClass();
                    LocationStore.insert(counter);
                }
                WidgetWeather4x1Cur.refreshAll(widgetWeather4x1Cur, context);
                return;
            }
            // Counter-only update, like kind 2.
            case 3: {
                WidgetWeather4x2Cal widgetWeather4x2Cal = (WidgetWeather4x2Cal) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather4x2Cal.locationStore.findByWidgetId(widgetId);
                widgetWeather4x2Cal.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    // Advances unless the index is at or past locationCount - 1, and then returns
                    // to 0.
                    counter.index = index < locationCount - 1 ? index + 1 : 0;
                    widgetWeather4x2Cal.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    counter = new Counter();
                    counter.index = 1;
                    counter.count = widgetId;
                    widgetWeather4x2Cal.locationStore.getClass();
                    LocationStore.insert(counter);
                }
                WidgetWeather4x2Cal.refreshAll(widgetWeather4x2Cal, context);
                return;
            }
            // Counter-only update, like kind 2.
            case 4: {
                WidgetWeather4x2Fct widgetWeather4x2Fct = (WidgetWeather4x2Fct) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather4x2Fct.locationStore.findByWidgetId(widgetId);
                widgetWeather4x2Fct.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    // Same wrap: with 2 locations, 0→1 and 1→0.
                    counter.index = index < locationCount - 1 ? index + 1 : 0;
                    widgetWeather4x2Fct.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    // The new row starts at index 1 for this widget id.
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather4x2Fct.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                WidgetWeather4x2Fct.refreshAll(widgetWeather4x2Fct, context);
                return;
            }
            // This kind also mirrors the new index into the widget's locationIndex.
            case 5: {
                WidgetWeather4x2LC widgetWeather4x2LC = (WidgetWeather4x2LC) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather4x2LC.locationStore.findByWidgetId(widgetId);
                // Left at 0 when no counter is found.
                widgetWeather4x2LC.locationIndex = 0;
                widgetWeather4x2LC.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather4x2LC.locationIndex = index;
                    // Same wrap: an index equal to locationCount - 1 or beyond gives 0.
                    if (index >= locationCount - 1) {
                        widgetWeather4x2LC.locationIndex = 0;
                    } else {
                        widgetWeather4x2LC.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather4x2LC.locationIndex;
                    widgetWeather4x2LC.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    // The new row starts at index 1, while locationIndex stays at the 0 set above.
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather4x2LC.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                WidgetWeather4x2LC.refreshAll(widgetWeather4x2LC, context);
                return;
            }
            // Mirrors the index into locationIndex and redraws with the class's refreshMode.
            case 6: {
                WidgetWeather4x3 widgetWeather4x3 = (WidgetWeather4x3) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather4x3.locationStore.findByWidgetId(widgetId);
                // Left at 0 when no counter is found.
                widgetWeather4x3.locationIndex = 0;
                widgetWeather4x3.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather4x3.locationIndex = index;
                    // Same wrap: with 3 locations, 2 goes back to 0.
                    if (index >= locationCount - 1) {
                        widgetWeather4x3.locationIndex = 0;
                    } else {
                        widgetWeather4x3.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather4x3.locationIndex;
                    widgetWeather4x3.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather4x3.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                // The write to the store happens before this redraw.
                WidgetWeather4x3.refreshAll(widgetWeather4x3, context, WidgetWeather4x3.refreshMode);
                return;
            }
            // Same steps as kind 6, for the 4x3 calendar widget class.
            case 7: {
                WidgetWeather4x3Cal widgetWeather4x3Cal = (WidgetWeather4x3Cal) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather4x3Cal.locationStore.findByWidgetId(widgetId);
                // Left at 0 when no counter is found.
                widgetWeather4x3Cal.locationIndex = 0;
                widgetWeather4x3Cal.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather4x3Cal.locationIndex = index;
                    // Same wrap as the other kinds.
                    if (index >= locationCount - 1) {
                        widgetWeather4x3Cal.locationIndex = 0;
                    } else {
                        widgetWeather4x3Cal.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather4x3Cal.locationIndex;
                    widgetWeather4x3Cal.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather4x3Cal.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                // Passes the class's refreshMode, like kind 6.
                WidgetWeather4x3Cal.refreshAll(widgetWeather4x3Cal, context, WidgetWeather4x3Cal.refreshMode);
                return;
            }
            // Mirrors the index into locationIndex. The redraw takes no refreshMode.
            case 8: {
                WidgetWeather4x3LCCal widgetWeather4x3LCCal = (WidgetWeather4x3LCCal) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather4x3LCCal.locationStore.findByWidgetId(widgetId);
                // Left at 0 when no counter is found.
                widgetWeather4x3LCCal.locationIndex = 0;
                widgetWeather4x3LCCal.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather4x3LCCal.locationIndex = index;
                    // Same wrap as the other kinds.
                    if (index >= locationCount - 1) {
                        widgetWeather4x3LCCal.locationIndex = 0;
                    } else {
                        widgetWeather4x3LCCal.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather4x3LCCal.locationIndex;
                    widgetWeather4x3LCCal.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather4x3LCCal.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                WidgetWeather4x3LCCal.refreshAll(widgetWeather4x3LCCal, context);
                return;
            }
            // Same steps as kind 8, but the lookup goes through weatherData and the null check
            // through prefs. The write still uses the static LocationStore methods.
            case 9: {
                WidgetWeather4x3LCFct widgetWeather4x3LCFct = (WidgetWeather4x3LCFct) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather4x3LCFct.weatherData.findByWidgetId(widgetId);
                // Left at 0 when no counter is found.
                widgetWeather4x3LCFct.locationIndex = 0;
                widgetWeather4x3LCFct.prefs.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather4x3LCFct.locationIndex = index;
                    // Same wrap as the other kinds.
                    if (index >= locationCount - 1) {
                        widgetWeather4x3LCFct.locationIndex = 0;
                    } else {
                        widgetWeather4x3LCFct.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather4x3LCFct.locationIndex;
                    // Throws NullPointerException when weatherData is null, before the static
                    // update.
                    widgetWeather4x3LCFct.weatherData.getClass();
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather4x3LCFct.weatherData.getClass();
                    LocationStore.insert(newCounter);
                }
                // This class redraws through refreshWidgets instead of refreshAll.
                WidgetWeather4x3LCFct.refreshWidgets(widgetWeather4x3LCFct, context);
                return;
            }
            // Counter-only update, like kind 2.
            case 10: {
                WidgetWeather5x1Cur widgetWeather5x1Cur = (WidgetWeather5x1Cur) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather5x1Cur.locationStore.findByWidgetId(widgetId);
                widgetWeather5x1Cur.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    // Same inline wrap: index + 1, or 0 once the last location is reached.
                    counter.index = index < locationCount - 1 ? index + 1 : 0;
                    widgetWeather5x1Cur.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    // The new row starts at index 1 for this widget id.
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather5x1Cur.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                WidgetWeather5x1Cur.refreshAll(widgetWeather5x1Cur, context);
                return;
            }
            // Mirrors the index into locationIndex and redraws with the class's refreshMode.
            case 11: {
                WidgetWeather5x2 widgetWeather5x2 = (WidgetWeather5x2) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather5x2.locationStore.findByWidgetId(widgetId);
                // Left at 0 when no counter is found.
                widgetWeather5x2.locationIndex = 0;
                widgetWeather5x2.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather5x2.locationIndex = index;
                    // Same wrap as the other kinds.
                    if (index >= locationCount - 1) {
                        widgetWeather5x2.locationIndex = 0;
                    } else {
                        widgetWeather5x2.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather5x2.locationIndex;
                    widgetWeather5x2.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather5x2.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                WidgetWeather5x2.refreshAll(widgetWeather5x2, context, WidgetWeather5x2.refreshMode);
                return;
            }
            // Counter-only update. This class uses widgetStore for the lookup and updateAllWidgets
            // to redraw.
            case 12: {
                WidgetWeather5x2Cal widgetWeather5x2Cal = (WidgetWeather5x2Cal) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather5x2Cal.widgetStore.findByWidgetId(widgetId);
                widgetWeather5x2Cal.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    // Same inline wrap as kind 2.
                    counter.index = index < locationCount - 1 ? index + 1 : 0;
                    // Throws NullPointerException when widgetStore is null, before the static
                    // update.
                    widgetWeather5x2Cal.widgetStore.getClass();
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather5x2Cal.widgetStore.getClass();
                    LocationStore.insert(newCounter);
                }
                WidgetWeather5x2Cal.updateAllWidgets(widgetWeather5x2Cal, context);
                return;
            }
            // Counter-only update, like kind 2.
            case 13: {
                WidgetWeather5x2Fct widgetWeather5x2Fct = (WidgetWeather5x2Fct) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather5x2Fct.locationStore.findByWidgetId(widgetId);
                widgetWeather5x2Fct.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    // Same inline wrap as kind 2.
                    counter.index = index < locationCount - 1 ? index + 1 : 0;
                    widgetWeather5x2Fct.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather5x2Fct.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                WidgetWeather5x2Fct.refreshAll(widgetWeather5x2Fct, context);
                return;
            }
            // Mirrors the index into locationIndex. The redraw takes no refreshMode.
            case 14: {
                WidgetWeather5x2LC widgetWeather5x2LC = (WidgetWeather5x2LC) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather5x2LC.locationStore.findByWidgetId(widgetId);
                // Left at 0 when no counter is found.
                widgetWeather5x2LC.locationIndex = 0;
                widgetWeather5x2LC.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather5x2LC.locationIndex = index;
                    // Same wrap as the other kinds.
                    if (index >= locationCount - 1) {
                        widgetWeather5x2LC.locationIndex = 0;
                    } else {
                        widgetWeather5x2LC.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather5x2LC.locationIndex;
                    widgetWeather5x2LC.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather5x2LC.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                WidgetWeather5x2LC.refreshAll(widgetWeather5x2LC, context);
                return;
            }
            // Mirrors the index into locationIndex and redraws with the class's refreshMode.
            case 15: {
                WidgetWeather5x3 widgetWeather5x3 = (WidgetWeather5x3) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather5x3.locationStore.findByWidgetId(widgetId);
                // Left at 0 when no counter is found.
                widgetWeather5x3.locationIndex = 0;
                widgetWeather5x3.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather5x3.locationIndex = index;
                    // Same wrap as the other kinds.
                    if (index >= locationCount - 1) {
                        widgetWeather5x3.locationIndex = 0;
                    } else {
                        widgetWeather5x3.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather5x3.locationIndex;
                    widgetWeather5x3.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather5x3.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                WidgetWeather5x3.refreshAll(widgetWeather5x3, context, WidgetWeather5x3.refreshMode);
                return;
            }
            // Same steps as kind 15, for the 5x3 calendar widget class.
            case 16: {
                WidgetWeather5x3Cal widgetWeather5x3Cal = (WidgetWeather5x3Cal) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather5x3Cal.locationStore.findByWidgetId(widgetId);
                // Left at 0 when no counter is found.
                widgetWeather5x3Cal.locationIndex = 0;
                widgetWeather5x3Cal.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather5x3Cal.locationIndex = index;
                    // Same wrap as the other kinds.
                    if (index >= locationCount - 1) {
                        widgetWeather5x3Cal.locationIndex = 0;
                    } else {
                        widgetWeather5x3Cal.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather5x3Cal.locationIndex;
                    widgetWeather5x3Cal.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather5x3Cal.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                WidgetWeather5x3Cal.refreshAll(widgetWeather5x3Cal, context, WidgetWeather5x3Cal.refreshMode);
                return;
            }
            // Mirrors the index into locationIndex. The redraw takes no refreshMode.
            case 17: {
                WidgetWeather5x3LCCal widgetWeather5x3LCCal = (WidgetWeather5x3LCCal) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather5x3LCCal.locationStore.findByWidgetId(widgetId);
                // Left at 0 when no counter is found.
                widgetWeather5x3LCCal.locationIndex = 0;
                widgetWeather5x3LCCal.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather5x3LCCal.locationIndex = index;
                    // Same wrap as the other kinds.
                    if (index >= locationCount - 1) {
                        widgetWeather5x3LCCal.locationIndex = 0;
                    } else {
                        widgetWeather5x3LCCal.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather5x3LCCal.locationIndex;
                    widgetWeather5x3LCCal.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather5x3LCCal.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                WidgetWeather5x3LCCal.refreshAll(widgetWeather5x3LCCal, context);
                return;
            }
            // Every kind outside 1 to 17, including 0 and negatives, ends here. A target of
            // another class throws ClassCastException.
            default: {
                WidgetWeather5x3LCFct widgetWeather5x3LCFct = (WidgetWeather5x3LCFct) this.target;
                Context context = (Context) this.context;
                int widgetId = this.appWidgetId;
                Counter counter = widgetWeather5x3LCFct.locationStore.findByWidgetId(widgetId);
                // Left at 0 when no counter is found.
                widgetWeather5x3LCFct.locationIndex = 0;
                widgetWeather5x3LCFct.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int index = counter.index;
                    widgetWeather5x3LCFct.locationIndex = index;
                    // Same wrap: with 3 locations, 0→1, 1→2, 2→0.
                    if (index >= locationCount - 1) {
                        widgetWeather5x3LCFct.locationIndex = 0;
                    } else {
                        widgetWeather5x3LCFct.locationIndex = index + 1;
                    }
                    counter.index = widgetWeather5x3LCFct.locationIndex;
                    widgetWeather5x3LCFct.locationStore.getClass();
                    LocationStore.update(counter);
                } else {
                    // The new row starts at index 1 for this widget id.
                    Counter newCounter = new Counter();
                    newCounter.index = 1;
                    newCounter.count = widgetId;
                    widgetWeather5x3LCFct.locationStore.getClass();
                    LocationStore.insert(newCounter);
                }
                // The write to the store happens before this redraw.
                WidgetWeather5x3LCFct.refreshAll(widgetWeather5x3LCFct, context);
                return;
            }
        }
    }
}
