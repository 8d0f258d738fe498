package providers;

import common.ProviderBase;

/** The one ProviderBase service listed by app.forecast.WeatherUtils.getServiceIterator. */
public final class ProviderOps implements ProviderBase {
}
