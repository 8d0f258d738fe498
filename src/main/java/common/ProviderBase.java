package common;

/** Service type listed by app.forecast.WeatherUtils.getServiceIterator (a library loader shim). */
public interface ProviderBase {
}
