/*
 * Static helpers shared by the update tasks and settings: custom intent action strings, tables of
 * known calendar and clock activities probed through the package manager, density conversions and
 * locale selection. getLocale turns a stored language code such as "pt-rBR" into a Locale, or null
 * when nothing needs to change. applyLocale installs that Locale as the default and pushes it into
 * the application resources. sendWidgetUpdate calls applyLocale before broadcasting a widget
 * update to this package. Most methods use the global application context in AppRef and swallow
 * exceptions instead of throwing them.
 */
package app.alerts;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.PowerManager;

import com.drabeto.weather.controller.AppRef;

import app.model.StringRecord;
import app.model.WeatherData;

import java.util.Locale;

public abstract class AppUtils {
    /**
     * Every custom action is the package name followed by ".pfx." and a suffix, so receivers must
     * match the full concatenated string.
     */
    public static final String ACTION_APPUPDATE_FINISHED = "com.drabeto.weather" + ".pfx.APPUPDATE_FINISHED";
    public static final String ACTION_APPWIDGET_UPDATE = "com.drabeto.weather" + ".pfx.APPWIDGET_UPDATE";
    public static final String ACTION_APP_START = "com.drabeto.weather" + ".pfx.APP_START";
    public static final String ACTION_BACKGROUND_LOCATION_PERMISSION_GRANTED = "com.drabeto.weather" + ".pfx.BACKGROUND_LOCATION_PERMISSION_GRANTED";
    public static final String ACTION_CALENDAR_PERMISSION_GRANTED = "com.drabeto.weather" + ".pfx.CALENDAR_PERMISSION_GRANTED";
    public static final String ACTION_ENFORCE_SERVICE_UPDATE = "com.drabeto.weather" + ".pfx.ENFORCE_SERVICE_UPDATE";
    public static final String ACTION_ENFORCE_WIDGET_UPDATE = "com.drabeto.weather" + ".pfx.ENFORCE_WIDGET_UPDATE";
    public static final String ACTION_LOCATION_PERMISSION_GRANTED = "com.drabeto.weather" + ".pfx.LOCATION_PERMISSION_GRANTED";
    public static final String ACTION_ROTATE_CITY = "com.drabeto.weather" + ".pfx.ROTATE_CITY";
    public static final String ACTION_STORAGE_PERMISSION_GRANTED = "com.drabeto.weather" + ".pfx.STORAGE_PERMISSION_GRANTED";
    public static final String ACTION_WAKEUP = "com.drabeto.weather" + ".pfx.WAKEUP";
    public static final String PACKAGE_NAME = "com.drabeto.weather";
    /**
     * Path under the platform's download cache directory, with a trailing slash so file names can
     * be appended directly.
     */
    public static final String CACHE_DIR = (Environment.getDownloadCacheDirectory() + "/ExampleSoft/Cache/");
    /**
     * Rows are {label, package name, activity class name}. findCalendarApp and findClockApp walk
     * the rows in order and stop at the first activity that resolves, so earlier rows win when
     * several are installed.
     */
    public static final String[][] CALENDAR_APPS = {new String[]{"Froyo or greater", "com.google.android.calendar", "com.android.calendar.LaunchActivity"}, new String[]{"Less than Froyo", "com.android.calendar", "com.android.calendar.LaunchActivity"}, new String[]{"Android 4 Cal", "com.android.calendar", "com.android.calendar.AllInOneActivity"}, new String[]{"Samsung Cal", "com.samsung.android.calendar", "com.android.calendar.AllInOneActivity"}, new String[]{"Android 5 Cal", "com.google.android.calendar", "com.android.calendar.AllInOneCalendarActivity"}};
    public static final String[][] CLOCK_APPS = {new String[]{"HTC Alarm ClockDT", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"}, new String[]{"Standard Alarm ClockDT", "com.android.deskclock", "com.android.deskclock.AlarmClock"}, new String[]{"Froyo Nexus Alarm ClockDT", "com.google.android.deskclock", "com.android.deskclock.DeskClock"}, new String[]{"Moto Blur Alarm ClockDT", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"}, new String[]{"Samsung Galaxy S", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"}, new String[]{"Android default Clock", "com.android.alarmclock", "com.android.alarmclock.AlarmClock"}, new String[]{"Android default Clock2", "com.android.deskclock", "com.android.deskclock.DeskClock"}, new String[]{"Android default Clock3", "com.android.deskclock", "com.android.deskclock.AlarmsMainActivity"}, new String[]{"LG Alarm Clock", "com.lge.clock", "com.lge.clock.DefaultAlarmClockActivity"}, new String[]{"LG Alarm Clock2", "com.lge.clock", "com.lge.clock.AlarmClockActivity"}, new String[]{"Sony Ericsson Xperia Z", "com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock"}, new String[]{"Samsung Galaxy Tab S", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.TabletClockPackage"}};

    /**
     * Returns a one-row array holding a copy of the first resolvable entry, or null when none
     * resolves. getActivityInfo throws when the package or activity is absent, and the empty catch
     * moves on to the next row. The activity's label is saved under cal_app_name only when no name
     * is stored yet, so an existing name is kept.
     */
    public static String[][] findCalendarApp() {
        for (String[] arr : CALENDAR_APPS) {
            try {
                PackageManager packageManager = AppRef.appContext.getPackageManager();
                PackageItemInfo app = packageManager.getActivityInfo(new ComponentName(arr[1], arr[2]), 0);
                String[][] possibleApp = new String[][]{new String[]{arr[0], arr[1], arr[2]}};
                if (AppSettings.getInstance().getWeatherString("cal_app_name", "").isEmpty()) {
                    AppSettings.getInstance().putWeatherString("cal_app_name", app.loadLabel(packageManager).toString());
                }
                return possibleApp;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Same probe as findCalendarApp, run over CLOCK_APPS. The label is saved under clock_app_name
     * only when that setting is empty.
     */
    public static String[][] findClockApp() {
        for (String[] arr : CLOCK_APPS) {
            try {
                PackageManager packageManager = AppRef.appContext.getPackageManager();
                PackageItemInfo app = packageManager.getActivityInfo(new ComponentName(arr[1], arr[2]), 0);
                String[][] possibleApp = new String[][]{new String[]{arr[0], arr[1], arr[2]}};
                if (AppSettings.getInstance().getWeatherString("clock_app_name", "").isEmpty()) {
                    AppSettings.getInstance().putWeatherString("clock_app_name", app.loadLabel(packageManager).toString());
                }
                return possibleApp;
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static int dpToPx(float dp, Context context) {
        // Scales by densityDpi / 160, the baseline density. At 480 dpi, 10 dp gives 3.0 × 10 = 30
        // px. The cast truncates, so 0.5 dp at 160 dpi gives 0.
        return (int) (context.getResources().getDisplayMetrics().densityDpi / 160.0f * dp);
    }

    public static float getScaledDensity() {
        return AppRef.appContext.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Returns the Locale to apply, or null when the request already matches the JVM default or
     * cannot be parsed; any exception also gives null. An empty or null lang returns null unless
     * is_geocoder is set, in which case it falls through to the system locale below.
     */
    public static Locale getLocale(String lang) {
        String country;
        try {
            if (lang == null || lang.isEmpty())
            {
                if (!AppSettings.getInstance().getWeatherBoolean("is_geocoder", false)) return null;
            }
            else
            {
                if (!lang.contains("-")) {
                    // A plain code such as "fr" becomes a language-only Locale. It returns null
                    // when the default language is already "fr", whatever the default country.
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(lang)) return null;
                    return new Locale(lang);
                }
                String[] langs = lang.split("\\-");
                // "pt-" splits to the single element "pt", so it returns null here.
                if (langs.length <= 1) return null;
                lang = langs[0];
                country = langs[1];
                // "pt-rBR" splits to "pt" and "rBR". A country part longer than two characters
                // loses its first character, giving "BR".
                if (country.length() > 2) country = country.substring(1);
                // Returns null when both parts already match the default, e.g. a default of pt_BR
                // with "pt-rBR".
                if (Locale.getDefault().getLanguage().equalsIgnoreCase(lang) && Locale.getDefault().getCountry().equalsIgnoreCase(country))
                    return null;
                // "-BR" gives an empty language and returns null here.
                if (country.isEmpty() || lang.isEmpty()) return null;
                return new Locale(lang, country);
            }
        } catch (Exception ignored) {
            return null;
        }
        // no app language set: fall back to the system locale
        lang = "";
        country = "";
        try {
            // Reads the system-wide configuration rather than the app's resources, which
            // applyLocale may have changed. If this fails, both values stay empty.
            lang = Resources.getSystem().getConfiguration().locale.getLanguage();
            country = Resources.getSystem().getConfiguration().locale.getCountry();
        } catch (Exception ignored) {
        }
        Locale locale = null;
        try {
            // Only these four countries keep a country part; every other system locale is reduced
            // to its language. The saved app_lang uses the same "-r" form that the parsing branch
            // above accepts, e.g. pt and BR are saved as "pt-rBR".
            if (country.equalsIgnoreCase("IQ") || country.equalsIgnoreCase("BR") || country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("TW")) {
                locale = new Locale(lang, country);
                AppSettings.getInstance().putString("app_lang", lang + "-r" + country);
            } else {
                locale = new Locale(lang);
                AppSettings.getInstance().putString("app_lang", lang);
            }
        } catch (Exception ignored) {
        }
        return locale;

    }

    /**
     * Copies the latitude, longitude, name and address of a stored location into first to fourth
     * of a StringRecord. Null input gives null.
     */
    public static StringRecord toLocationData(WeatherData locationWeatherData) {
        if (locationWeatherData != null) {
            StringRecord locationData = new StringRecord();
            locationData.first = locationWeatherData.latitude;
            locationData.second = locationWeatherData.longitude;
            locationData.third = locationWeatherData.name;
            locationData.fourth = locationWeatherData.address;
            return locationData;
        }
        return null;
    }

    public static boolean isRtlLanguage()
    {
        // Judged from the JVM default locale, which applyLocale can change. It is true for "ar",
        // for "ug" and for any code starting with "ku".
        return (Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH).equals("ar") || Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH).startsWith("ku") || Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH).equals("ug"));
    }

    /**
     * Does nothing when getLocale returns null. Otherwise it sets the JVM default locale and
     * updates the application resources' configuration, so strings loaded later from
     * AppRef.appContext use the new locale. Failures are ignored.
     */
    public static void applyLocale(String lang)
    {
        try {

            Locale locale = getLocale(lang);
            if(locale == null) return;
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            AppRef.appContext.getResources().updateConfiguration(config, AppRef.appContext.getResources().getDisplayMetrics());
        }
        catch (Exception ignored)
        {

        }
    }

    public static void sendWidgetUpdate(int progressIndicatorStyle) {
        try {
            // Skips the update entirely while the screen is not interactive. If the power service
            // lookup throws, the update still goes ahead.
            if(!((PowerManager)AppRef.appContext.getSystemService(Context.POWER_SERVICE)).isInteractive()) return;
        }
        catch (Exception ignored)
        {

        }
        try {
            Intent startIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Values 1 and 2 are passed on as the showProgress extra. Values other than 0, 1 and 2
            // send the update without the extra.
            switch (progressIndicatorStyle)
            {

                case 0 : throw null;
                case 1:
                    startIntent.putExtra("showProgress" , 1);
                    break;
                case 2:
                    startIntent.putExtra("showProgress" , 2);
                    break;


            }

            // The locale is applied before sending, so the default locale and app resources
            // reflect the stored language by the time the broadcast is handled.
            AppUtils.applyLocale(AppSettings.getInstance().getAppLang());
            // Restricting the intent to this package keeps the standard APPWIDGET_UPDATE action
            // from reaching other apps' widget providers.
            startIntent.setPackage("com.drabeto.weather");
            AppRef.appContext.sendBroadcast(startIntent);
        }
        catch (Exception ignored)
        {

        }
    }
}
