/*
 * Runs one of several deferred actions, chosen by kind, when this Runnable is executed. Kind 0
 * passes code and payload to DeviceProfileWriter.a, and kind 1 starts an activity for a result
 * from the city list. Kinds 3 to 7, and every other value including 2, rotate a per-id Counter
 * through the saved locations and then redraw one widget family, using payload as the Context.
 * Each widget case reads the counter from that widget's store, advances it or creates it, saves it
 * through LocationStore and only then refreshes.
 */
package androidx.profileinstaller;

import android.content.Context;
import android.content.Intent;

import com.drabeto.weather.view.CityListActivity;
import com.drabeto.weather.view.WidgetWeather4x1;
import com.drabeto.weather.view.WidgetWeather4x1Cal;
import com.drabeto.weather.view.WidgetWeather4x2FctCal;
import com.drabeto.weather.view.WidgetWeather5x1;
import com.drabeto.weather.view.WidgetWeather5x1Cal;
import com.drabeto.weather.view.WidgetWeather5x2FctCal;

import app.alerts.AppSettings;

import app.alerts.LocationStore;
import app.model.Counter;

/**
 * Deferred action whose behavior is chosen by kind. It is 0 for the profile writer, 1 to start an
 * activity from the city list, and 3 to 7 plus the default for the widget variants. payload and
 * target must be the types the matching case casts to.
 */
public final class ActionRunnable implements Runnable {
    // Selects which action run() performs
    public final int kind;
    /**
     * For kind 1 this is the request code of the started activity; for widget kinds it is the id
     * whose Counter is rotated, and it becomes the count of a newly created counter.
     */
    public final int code;
    /**
     * An Intent for kind 1 and a Context for widget kinds; for kind 0 it is passed on unchanged.
     */
    public final Object payload;
    /**
     * The object run() acts on; its class must match kind, or the cast in run() throws
     * ClassCastException.
     */
    public final Object target;

    /**
     * Fixes kind 1 with request code 23, so the started activity's result returns to the city list
     * under 23.
     */
    public ActionRunnable(CityListActivity cityListActivity, Intent intent) {
        this.kind = 1;
        this.target = cityListActivity;
        this.payload = intent;
        this.code = 23;
    }

    /**
     * The argument order is target, code, kind, then payload, which differs from the field order.
     */
    public ActionRunnable(Object obj, int i, int i2, Object obj2) {
        this.kind = i2;
        this.target = obj;
        this.code = i;
        this.payload = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // The writer is passed as the first argument, followed by code and payload
                // unchanged.
                DeviceProfileWriter.a((DeviceProfileWriter) this.target, this.code, this.payload);
                return;
            case 1:
                CityListActivity cityListActivity = (CityListActivity) this.target;
                Intent intent = (Intent) this.payload;
                int i = this.code;
                int i2 = CityListActivity.UNSET_VALUE;
                // The request code is also placed in the Intent as "requestCode", so the started
                // screen can read the same value.
                intent.putExtra("requestCode", i);
                cityListActivity.startActivityForResult(intent, i);
                // Progress is dismissed only after startActivityForResult has been called.
                cityListActivity.dismissProgress();
                return;
            case 3:
                WidgetWeather4x1 widgetWeather4x1 = (WidgetWeather4x1) this.target;
                Object obj2 = this.payload;
                int i5 = this.code;
                // Returns null when no counter has been stored for this id yet, which leads to the
                // else branch.
                Counter counter3 = widgetWeather4x1.cache.getCounter(i5);
                int locationCount2 = AppSettings.getLocationCount();
                if (counter3 != null) {
                    int i6 = counter3.index;
                    // Moves to the next location and wraps to 0 after the last one. With 3
                    // locations, index 0 becomes 1, 1 becomes 2 and 2 becomes 0. With 0 or 1
                    // locations, any non-negative index resets to 0.
                    counter3.index = i6 < locationCount2 + (-1) ? i6 + 1 : 0;
                    LocationStore.update(counter3);
                } else {
                    // On the first tap the counter starts at index 1, one step past the first
                    // location, without checking the location count. With a single location it
                    // holds 1 until the next tap wraps it to 0.
                    Counter counter4 = new Counter();
                    counter4.index = 1;
                    counter4.count = i5;
                    LocationStore.addCounter(counter4);
                }
                // The refresh runs after the store is updated; payload must be a Context or this
                // cast throws.
                widgetWeather4x1.updateAll((Context) obj2);
                return;
            // Same rotation as kind 3, using this widget's stateStore and then updateWidgets.
            case 4:
                WidgetWeather4x1Cal widgetWeather4x1Cal = (WidgetWeather4x1Cal) this.target;
                Object obj3 = this.payload;
                int i7 = this.code;
                Counter counter5 = widgetWeather4x1Cal.stateStore.getCounter(i7);
                int locationCount3 = AppSettings.getLocationCount();
                if (counter5 != null) {
                    int i8 = counter5.index;
                    counter5.index = i8 < locationCount3 + (-1) ? i8 + 1 : 0;
                    LocationStore.update(counter5);
                } else {
                    Counter counter6 = new Counter();
                    counter6.index = 1;
                    counter6.count = i7;
                    LocationStore.addCounter(counter6);
                }
                widgetWeather4x1Cal.updateWidgets((Context) obj3);
                return;
            // Same rotation as kind 3, using locationStore and then updateAllWidgets.
            case 5:
                WidgetWeather4x2FctCal widgetWeather4x2FctCal = (WidgetWeather4x2FctCal) this.target;
                Object obj4 = this.payload;
                int i9 = this.code;
                Counter counter7 = widgetWeather4x2FctCal.locationStore.getCounter(i9);
                int locationCount4 = AppSettings.getLocationCount();
                if (counter7 != null) {
                    int i10 = counter7.index;
                    counter7.index = i10 < locationCount4 + (-1) ? i10 + 1 : 0;
                    LocationStore.update(counter7);
                } else {
                    Counter counter8 = new Counter();
                    counter8.index = 1;
                    counter8.count = i9;
                    LocationStore.addCounter(counter8);
                }
                widgetWeather4x2FctCal.updateAllWidgets((Context) obj4);
                return;
            // Same rotation as kind 3, using locationStore and then updateAll.
            case 6:
                WidgetWeather5x1 widgetWeather5x1 = (WidgetWeather5x1) this.target;
                Object obj5 = this.payload;
                int i11 = this.code;
                Counter counter9 = widgetWeather5x1.locationStore.getCounter(i11);
                int locationCount5 = AppSettings.getLocationCount();
                if (counter9 != null) {
                    int i12 = counter9.index;
                    counter9.index = i12 < locationCount5 + (-1) ? i12 + 1 : 0;
                    LocationStore.update(counter9);
                } else {
                    Counter counter10 = new Counter();
                    counter10.index = 1;
                    counter10.count = i11;
                    LocationStore.addCounter(counter10);
                }
                widgetWeather5x1.updateAll((Context) obj5);
                return;
            // Same rotation as kind 3, using widgetStore and then updateAll.
            case 7:
                WidgetWeather5x1Cal widgetWeather5x1Cal = (WidgetWeather5x1Cal) this.target;
                Object obj6 = this.payload;
                int i13 = this.code;
                Counter counter11 = widgetWeather5x1Cal.widgetStore.getCounter(i13);
                int locationCount6 = AppSettings.getLocationCount();
                if (counter11 != null) {
                    int i14 = counter11.index;
                    counter11.index = i14 < locationCount6 + (-1) ? i14 + 1 : 0;
                    LocationStore.update(counter11);
                } else {
                    Counter counter12 = new Counter();
                    counter12.index = 1;
                    counter12.count = i13;
                    LocationStore.addCounter(counter12);
                }
                widgetWeather5x1Cal.updateAll((Context) obj6);
                return;
            // Reached for kind 2 and for any value outside 0 to 7; it uses weatherStore and then
            // refreshWidgets.
            default:
                WidgetWeather5x2FctCal widgetWeather5x2FctCal = (WidgetWeather5x2FctCal) this.target;
                Object obj7 = this.payload;
                int i15 = this.code;
                Counter counter13 = widgetWeather5x2FctCal.weatherStore.getCounter(i15);
                int locationCount7 = AppSettings.getLocationCount();
                if (counter13 != null) {
                    int i16 = counter13.index;
                    counter13.index = i16 < locationCount7 + (-1) ? i16 + 1 : 0;
                    LocationStore.update(counter13);
                } else {
                    Counter counter14 = new Counter();
                    counter14.index = 1;
                    counter14.count = i15;
                    LocationStore.addCounter(counter14);
                }
                widgetWeather5x2FctCal.refreshWidgets((Context) obj7);
                return;
        }
    }
}
