package app.alerts;

import app.model.WeatherData;

/**
 * Posted by ActionReceiver. Kind 0 (minute tick, time zone change) fetches the places whose update
 * is due by the interval and time frame settings; kind 1 (enforced update) fetches every place, or
 * only the place at locationIndex.
 */
public final class UpdateTask implements Runnable {
    public final ActionReceiver receiver;
    public final int kind;

    public UpdateTask(ActionReceiver receiver, int kind) {
        this.receiver = receiver;
        this.kind = kind;
    }

    @Override
    public final void run() {
        WeatherUpdater monitor = receiver.monitor;
        if (kind == 0) {
            monitor.refreshWeather(false, false);
        } else if (receiver.locationIndex == -1) {
            monitor.refreshWeather(true, true);
        } else {
            WeatherData place = monitor.locationStore.getWeatherData(receiver.locationIndex);
            // Set before the task starts.
            monitor.refreshMode = 2;
            // Place 0 follows the device unless the request names the stored place itself.
            if (receiver.locationIndex == 0 && !receiver.manualLocation && AppSettings.isGetMyLocation() && WeatherUpdater.hasLocationPermission()) {
                new FetchLocationTask(monitor).executeOnExecutor(ThreadPools.executor, true);
            } else if (place != null) {
                // The last argument marks place 0.
                new FetchWeatherTask(monitor).executeOnExecutor(ThreadPools.executor, AppUtils.toLocationData(place), place, receiver.locationIndex == 0);
            }
        }
    }
}
