package providers;

import core.CoreProvider;

/** The one CoreProvider service listed by app.forecast.WeatherUtils.getExtraServiceIterator. */
public final class ProviderOpsAlt implements CoreProvider {
}
