package data;

/** Argument type of app.forecast.WeatherUtils.assertNull (a library shim). */
public final class DataHolder {
}
