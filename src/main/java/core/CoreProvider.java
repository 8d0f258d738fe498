package core;

/** Service type listed by app.forecast.WeatherUtils.getExtraServiceIterator (a library loader shim). */
public interface CoreProvider {
}
