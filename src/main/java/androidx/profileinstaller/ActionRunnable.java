package androidx.profileinstaller;

import android.content.Context;
import android.content.Intent;

import com.drabeto.weather.view.CityListActivity;
import com.drabeto.weather.view.WidgetWeather2x1;
import com.drabeto.weather.view.WidgetWeather4x1;
import com.drabeto.weather.view.WidgetWeather4x1Cal;
import com.drabeto.weather.view.WidgetWeather4x2FctCal;
import com.drabeto.weather.view.WidgetWeather5x1;
import com.drabeto.weather.view.WidgetWeather5x1Cal;
import com.drabeto.weather.view.WidgetWeather5x2FctCal;

import app.alerts.WeatherHelper;

import app.alerts.LocationStore;
import app.model.Counter;

/**
 * Deferred action whose behavior is chosen by kind. It is 0 for the profile writer, 1 to start an
 * activity from the city list, and 2 to 7 plus the default for the widget variants. payload and
 * target must be the types the matching case casts to.
 */
public final class ActionRunnable implements Runnable {
    // Selects which action run() performs
    public final int kind;
    public final int code;
    public final Object payload;
    public final Object target;

    /**
     * Fixed shortcut that starts the intent with request code 23 from the city list.
     */
    public ActionRunnable(CityListActivity cityListActivity, Intent intent) {
        this.kind = 1;
        this.target = cityListActivity;
        this.payload = intent;
        this.code = 23;
    }

    /**
     * Note the argument order: target, code, kind, payload. kind is the third argument, not the
     * second.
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
                DeviceProfileWriter.a((DeviceProfileWriter) this.target, this.code, this.payload);
                return;
            case 1:
                CityListActivity cityListActivity = (CityListActivity) this.target;
                Intent intent = (Intent) this.payload;
                int i = this.code;
                int i2 = CityListActivity.UNSET_VALUE;
                // The request code is copied into the intent as well, so the started screen can
                // read which request launched it. The progress indicator is dismissed only after
                // the start call returns.
                intent.putExtra("requestCode", i);
                cityListActivity.startActivityForResult(intent, i);
                cityListActivity.dismissProgress();
                return;
            case 2:
                WidgetWeather2x1 widgetWeather2x1 = (WidgetWeather2x1) this.target;
                Object obj = this.payload;
                int i3 = this.code;
                // code is the widget id. The stored counter holds that widget's current location
                // index.
                Counter counter = widgetWeather2x1.store.find(i3);
                widgetWeather2x1.settings.getClass();
                int locationCount = WeatherHelper.getLocationCount();
                if (counter != null) {
                    int i4 = counter.index;
                    // Advances to the next location and wraps to 0 after the last. With 3
                    // locations the index goes 0 → 1 → 2 → 0. With one location or none it stays
                    // at 0.
                    counter.index = i4 < locationCount + (-1) ? i4 + 1 : 0;
                    widgetWeather2x1.store.getClass();
                    LocationStore.update(counter);
                } else {
                    // No saved counter means the widget was implicitly at index 0, so the first
                    // step stores 1. This happens even if only one location exists; the next step
                    // then wraps it back to 0.
                    Counter counter2 = new Counter();
                    counter2.index = 1;
                    counter2.count = i3;
                    widgetWeather2x1.store.getClass();
                    LocationStore.insert(counter2);
                }
                // The stored index is written before the redraw, so the update reads the new
                // location. payload must be a Context.
                widgetWeather2x1.updateAll((Context) obj);
                return;
            case 3:
                WidgetWeather4x1 widgetWeather4x1 = (WidgetWeather4x1) this.target;
                Object obj2 = this.payload;
                int i5 = this.code;
                Counter counter3 = widgetWeather4x1.cache.find(i5);
                widgetWeather4x1.settings.getClass();
                int locationCount2 = WeatherHelper.getLocationCount();
                if (counter3 != null) {
                    int i6 = counter3.index;
                    counter3.index = i6 < locationCount2 + (-1) ? i6 + 1 : 0;
                    widgetWeather4x1.cache.getClass();
                    LocationStore.update(counter3);
                } else {
                    Counter counter4 = new Counter();
                    counter4.index = 1;
                    counter4.count = i5;
                    widgetWeather4x1.cache.getClass();
                    LocationStore.insert(counter4);
                }
                widgetWeather4x1.updateAll((Context) obj2);
                return;
            case 4:
                WidgetWeather4x1Cal widgetWeather4x1Cal = (WidgetWeather4x1Cal) this.target;
                Object obj3 = this.payload;
                int i7 = this.code;
                Counter counter5 = widgetWeather4x1Cal.stateStore.find(i7);
                widgetWeather4x1Cal.settings.getClass();
                int locationCount3 = WeatherHelper.getLocationCount();
                if (counter5 != null) {
                    int i8 = counter5.index;
                    counter5.index = i8 < locationCount3 + (-1) ? i8 + 1 : 0;
                    widgetWeather4x1Cal.stateStore.getClass();
                    LocationStore.update(counter5);
                } else {
                    Counter counter6 = new Counter();
                    counter6.index = 1;
                    counter6.count = i7;
                    widgetWeather4x1Cal.stateStore.getClass();
                    LocationStore.insert(counter6);
                }
                widgetWeather4x1Cal.updateWidgets((Context) obj3);
                return;
            case 5:
                WidgetWeather4x2FctCal widgetWeather4x2FctCal = (WidgetWeather4x2FctCal) this.target;
                Object obj4 = this.payload;
                int i9 = this.code;
                Counter counter7 = widgetWeather4x2FctCal.locationStore.find(i9);
                widgetWeather4x2FctCal.settings.getClass();
                int locationCount4 = WeatherHelper.getLocationCount();
                if (counter7 != null) {
                    int i10 = counter7.index;
                    counter7.index = i10 < locationCount4 + (-1) ? i10 + 1 : 0;
                    widgetWeather4x2FctCal.locationStore.getClass();
                    LocationStore.update(counter7);
                } else {
                    Counter counter8 = new Counter();
                    counter8.index = 1;
                    counter8.count = i9;
                    widgetWeather4x2FctCal.locationStore.getClass();
                    LocationStore.insert(counter8);
                }
                widgetWeather4x2FctCal.updateAllWidgets((Context) obj4);
                return;
            case 6:
                WidgetWeather5x1 widgetWeather5x1 = (WidgetWeather5x1) this.target;
                Object obj5 = this.payload;
                int i11 = this.code;
                Counter counter9 = widgetWeather5x1.widgetStore.find(i11);
                widgetWeather5x1.settings.getClass();
                int locationCount5 = WeatherHelper.getLocationCount();
                if (counter9 != null) {
                    int i12 = counter9.index;
                    counter9.index = i12 < locationCount5 + (-1) ? i12 + 1 : 0;
                    widgetWeather5x1.widgetStore.getClass();
                    LocationStore.update(counter9);
                } else {
                    Counter counter10 = new Counter();
                    counter10.index = 1;
                    counter10.count = i11;
                    widgetWeather5x1.widgetStore.getClass();
                    LocationStore.insert(counter10);
                }
                widgetWeather5x1.updateAll((Context) obj5);
                return;
            case 7:
                WidgetWeather5x1Cal widgetWeather5x1Cal = (WidgetWeather5x1Cal) this.target;
                Object obj6 = this.payload;
                int i13 = this.code;
                Counter counter11 = widgetWeather5x1Cal.widgetStore.find(i13);
                widgetWeather5x1Cal.settings.getClass();
                int locationCount6 = WeatherHelper.getLocationCount();
                if (counter11 != null) {
                    int i14 = counter11.index;
                    counter11.index = i14 < locationCount6 + (-1) ? i14 + 1 : 0;
                    widgetWeather5x1Cal.widgetStore.getClass();
                    LocationStore.update(counter11);
                } else {
                    Counter counter12 = new Counter();
                    counter12.index = 1;
                    counter12.count = i13;
                    widgetWeather5x1Cal.widgetStore.getClass();
                    LocationStore.insert(counter12);
                }
                widgetWeather5x1Cal.updateWidgets((Context) obj6);
                return;
            // Any kind not handled above, including values beyond 7, falls through to the 5x2
            // forecast widget.
            default:
                WidgetWeather5x2FctCal widgetWeather5x2FctCal = (WidgetWeather5x2FctCal) this.target;
                Object obj7 = this.payload;
                int i15 = this.code;
                Counter counter13 = widgetWeather5x2FctCal.weatherStore.find(i15);
                widgetWeather5x2FctCal.settings.getClass();
                int locationCount7 = WeatherHelper.getLocationCount();
                if (counter13 != null) {
                    int i16 = counter13.index;
                    counter13.index = i16 < locationCount7 + (-1) ? i16 + 1 : 0;
                    widgetWeather5x2FctCal.weatherStore.getClass();
                    LocationStore.update(counter13);
                } else {
                    Counter counter14 = new Counter();
                    counter14.index = 1;
                    counter14.count = i15;
                    widgetWeather5x2FctCal.weatherStore.getClass();
                    LocationStore.insert(counter14);
                }
                widgetWeather5x2FctCal.refreshWidgets((Context) obj7);
                return;
        }
    }
}
