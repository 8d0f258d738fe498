package app.alerts;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the given locale, for the screens that show the language chosen
 * in the settings.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context context, Locale locale) {
        // This also changes the process-wide default, so Locale-dependent formatting elsewhere
        // follows it.
        Locale.setDefault(locale);
        // The configuration is copied so the base context's own configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LocaleContextWrapper(context.createConfigurationContext(configuration));
    }
}
