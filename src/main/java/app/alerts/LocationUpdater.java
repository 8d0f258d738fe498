package app.alerts;

import com.drabeto.weather.controller.AppRef;

/**
 * Run once the device has booted: the saved places whose update is due are fetched again.
 */
public final class LocationUpdater implements Runnable {

    @Override
    public final void run() {
        ((AppRef) AppRef.appContext).notifier.refreshWeather(false, false);
    }
}
