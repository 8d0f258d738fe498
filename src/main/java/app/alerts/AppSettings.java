/*
 * Central static access to the app's saved settings, plus helpers that read the device calendar,
 * geocode in both directions, work out day or night and sunrise or sunset, and choose between a
 * local and a remote module version. User-facing options live in the default shared preferences,
 * while app state such as the page index, the calendar selection and the geocoder choice lives in
 * the private "weather_preference" file. The saved "calendar_list" filters both the calendar list
 * and the event query. Geocoding runs as a fallback chain: the platform Geocoder, then Nominatim,
 * then the Google geocoding web API, and each step records which path served it through
 * setGeocoderEnabled. Methods that touch preferences, the calendar or the Geocoder need
 * AppRef.appContext to be set first.
 */
package app.alerts;

import android.Manifest;
import com.drabeto.weather.model.UrlConnectionHelper;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.controller.PermissionHelper;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.dynamite.DynamiteModule.VersionPolicy.SelectionResult;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.alerts.version.VersionPolicy;
import app.model.CacheRecord;
import app.model.FloatPair;
import app.model.ForecastRecord;
import app.model.StringRecord;
import text.TextFormatter;
import dates.DateFormatter;

/**
 * Setting manager
 */
public final class AppSettings implements com.google.android.gms.common.api.internal.StatusExceptionMapper, VersionPolicy {
    /**
     * Created lazily by getInstance. Because it is public and not final, code can replace it
     * directly, and a replacement changes the mode that resolveVersion switches on.
     */
    public static AppSettings instance = null;
    /**
     * Read only by resolveVersion. Values 8 through 13 pick a branch there, and any other value,
     * including the 0 that getInstance uses, takes the default branch.
     */
    public final int mode;

    public AppSettings(int mode) {
        this.mode = mode;
    }

    /**
     * Lists every calendar on the device as CacheRecord rows sorted by account name, each built by
     * cursorToEventCalendar. Without READ_CALENDAR permission it silently returns an empty list,
     * whereas getCalendarEvents also posts a permission notification. A failure in the query
     * itself is logged and also yields the empty list.
     */
    public static ArrayList<CacheRecord> getEventCalendars() {
        ArrayList<CacheRecord> result = new ArrayList<CacheRecord>();
        // The permission is checked first because the calendar provider throws a SecurityException
        // when it is queried without it.
        if (ContextCompat.checkSelfPermission(AppRef.appContext, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = null;
            try {
                Uri uri = CalendarContract.Calendars.CONTENT_URI;
                // This is the projection, not selection arguments. Its column order fixes the
                // indexes 0 to 3 that cursorToEventCalendar reads, so reordering it shifts every
                // mapped field.
                String[] selectionArgs = new String[]{
                        CalendarContract.Calendars._ID,   // 0
                        CalendarContract.Calendars.ACCOUNT_NAME,   // 1
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,   // 2
                        CalendarContract.Calendars.OWNER_ACCOUNT   // 3
                };
                // Sorting by account name keeps the calendars of one account next to each other in
                // the returned list.
                cursor = AppRef.appContext.getContentResolver().query(uri, selectionArgs, null, null,
                        CalendarContract.Calendars.ACCOUNT_NAME);
                // The getCount check skips the walk for an empty result. moveToFirst puts the
                // cursor on row 0, so isAfterLast can end the loop after the last row.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            result.add(cursorToEventCalendar(cursor));
                            cursor.moveToNext();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("getEventCalendars", e.getMessage(), e);
            } finally {
                // Closing in finally releases the cursor whether the walk finished or the query
                // threw.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Maps one Calendars row: the calendar ID goes to lastUpdated, the account name to etag and
     * the display name to url, each with commas turned into colons. stale is set to true when no
     * calendar_list is saved, or when the saved list contains this calendar's ID. For example, the
     * list "3,7" marks calendar 7 and leaves calendar 5 unmarked. Any exception is logged, and the
     * record is returned with whatever fields were set before it.
     */
    public static CacheRecord cursorToEventCalendar(Cursor cursor) {
        CacheRecord result = new CacheRecord();
        try {
            result.lastUpdated = cursor.getLong(0);
            // getString gives null for a null column, and calling replace on null then throws. The
            // catch below then returns a record with only the ID set.
            result.etag = cursor.getString(1).replace(",",":");
            result.url = cursor.getString(2).replace(",",":");
            cursor.getString(3).replace(",",":");
            // The value comes from the private weather_preference store. A null value means no
            // selection was saved, and then every calendar counts as selected.
            if (AppSettings.getInstance().getWeatherString("calendar_list", null) != null) {
                String list = AppSettings.getInstance().getWeatherString("calendar_list", null);
                // The escaped comma is a plain comma in the regex, so "3,7" splits into "3" and
                // "7". An empty saved string splits into one empty element, which matches no ID.
                String[] calendars = list.split("\\,");
                boolean found = false;
                for (String cal : calendars) {
                    // The decimal form of the ID is compared with each entry, so entries must be
                    // plain numbers: " 7" with a leading space does not match calendar 7.
                    if (cal.equalsIgnoreCase(String.valueOf(result.lastUpdated))) {
                        found = true;
                        break;
                    }
                }
                // calendars missing from the saved list keep the default flag
                if (!found) {
                    return result;
                }
            }
            result.stale = true;
        } catch (Exception e) {
            Log.e("cursorToEventCalendar", e.getMessage(), e);
        }
        return result;
    }

    /**
     * Returns the event instances in the window from startTime to endTime, given in epoch
     * milliseconds and ordered by start time, each converted by cursorToEvent. When calendar_list
     * is saved, only instances from those calendar IDs are returned. Without READ_CALENDAR
     * permission no query runs: a permission notification is posted and the empty list comes back.
     */
    public static ArrayList<ForecastRecord> getCalendarEvents(long startTime, long endTime) {
        ArrayList<ForecastRecord> result = new ArrayList<ForecastRecord>();
        if (ContextCompat.checkSelfPermission(AppRef.appContext, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = null;
            try {
                Uri.Builder eventsUriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                // The projection order fixes the indexes 0 to 6 that cursorToEvent reads.
                String[] selectionArgs = new String[]{
                        CalendarContract.Instances.EVENT_ID, //0
                        CalendarContract.Instances.TITLE, //1
                        CalendarContract.Instances.EVENT_LOCATION, //2
                        CalendarContract.Instances.BEGIN,  //3
                        CalendarContract.Instances.END, //4
                        CalendarContract.Instances.ALL_DAY, // 5
                        CalendarContract.Instances.CALENDAR_ID  // 6
                };
                ContentResolver cr = AppRef.appContext.getContentResolver();
                // Instances.CONTENT_URI needs the begin and then the end of the window appended as
                // two path segments. The provider then expands recurring events into separate
                // instances within that range.
                ContentUris.appendId(eventsUriBuilder, startTime);
                ContentUris.appendId(eventsUriBuilder, endTime);
                Uri eventsUri = eventsUriBuilder.build();

                // With no saved selection there is no WHERE clause, so instances from every
                // calendar are returned.
                if (AppSettings.getInstance().getWeatherString("calendar_list", null) == null) {
                    cursor = cr.query(eventsUri, selectionArgs, null, null,
                            CalendarContract.Instances.BEGIN + " ASC");
                } else {
                    // Starts with the clause for a single saved ID, "((CALENDAR_ID = ?))", which
                    // stays unchanged when the list has one entry.
                    StringBuilder selectionClause = new StringBuilder("((" + CalendarContract.Instances.CALENDAR_ID +
                            " = ?)" + ")");
                    String list = AppSettings.getInstance().getWeatherString("calendar_list", null);
                    String[] selectionArgs2 = list.split("\\,");
                    if (selectionArgs2.length > 1) {
                        // With two or more IDs, the first term is left open with " OR (" so that
                        // the loop below can append the rest.
                        selectionClause = new StringBuilder("((" + CalendarContract.Instances.CALENDAR_ID + " = ?)" + " OR (");
                    }
                    // The loop starts at i = 1 because the first ID's term already exists. Each
                    // middle term ends with ") OR (" and the last term closes both parentheses.
                    // Trace for "3,7,9": the clause starts as "((CALENDAR_ID = ?) OR (", i=1 adds
                    // "CALENDAR_ID = ?) OR (", and i=2 adds "CALENDAR_ID = ?))". That gives three
                    // placeholders for three arguments.
                    for (int i = 1; i < selectionArgs2.length; i++) {
                        if (i < selectionArgs2.length - 1) {
                            selectionClause.append(CalendarContract.Instances.CALENDAR_ID).append(" = ?").append(") OR (");
                        } else {
                            selectionClause.append(CalendarContract.Instances.CALENDAR_ID).append(" = ?").append("))");
                        }

                    }
                    // The split IDs are passed directly as the selection arguments, so the number
                    // of "?" placeholders built above must equal their count.
                    cursor = cr.query(eventsUri, selectionArgs, selectionClause.toString(), selectionArgs2, CalendarContract.Instances.BEGIN + " ASC");

                }

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {

                            result.add(cursorToEvent(cursor));
                            cursor.moveToNext();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("getCalendarEvents", e.getMessage(), e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else {
            // The cast requires AppRef.appContext to be the AppRef application object. The number
            // and the two resource strings are handed on to PermissionHelper unchanged.
            PermissionHelper.showPermissionNotification((AppRef) AppRef.appContext, new String[]{Manifest.permission.READ_CALENDAR},
                    14, TextFormatter.getString(R.string.calendar_permission_title), TextFormatter.getString(R.string.calendar_permission_body));
        }
        return result;
    }

    /**
     * Maps one Instances row using the projection in getCalendarEvents. The event ID goes to
     * timestamp, the title to label, the location to unit, the begin to sequence, the end to
     * expiry, and the all-day flag (0 or 1) to level. A read failure is logged, and the fields set
     * so far stay in the returned record.
     */
    public static ForecastRecord cursorToEvent(Cursor cursor) {
        ForecastRecord result = new ForecastRecord();

        try {
            result.timestamp = cursor.getLong(0);
            result.label = cursor.getString(1);
            result.unit = cursor.getString(2);
            result.sequence = cursor.getLong(3);
            result.expiry = cursor.getLong(4);
            result.level = cursor.getInt(5);
            cursor.getInt(6);
        } catch (Exception e) {
            Log.e("cursorToEvent", e.getMessage(), e);
        }
        return result;
    }

    /**
     * Creates the shared instance with mode 0 on the first call. The method is synchronized, so
     * concurrent first calls cannot create two instances through it.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(0);
        }
        return instance;
    }

    /**
     * Reads the default shared preferences, the store for user-facing options. The second argument
     * is returned as long as the key has never been written.
     */
    public static boolean isAllowAnimation() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("allow_animation", true);
    }

    /**
     * Writes to the private weather_preference store, not to the default preferences that the
     * option readers use.
     */
    public static void setItemAdded(boolean itemAdded) {
        putWeatherBoolean("item_added", itemAdded);
    }

    /**
     * getWeatherInt returns 0 for a key that was never written, so 0 also means unset here.
     */
    public static int getLocationCount() {
        return getWeatherInt("location_count");
    }

    /**
     * The size is stored as a String and parsed here: the default "45" gives 45, and a non-numeric
     * stored value throws NumberFormatException to the caller.
     */
    public static int getClockFontSize() {
        return Integer.parseInt(Objects.requireNonNull(PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("clock_font_size", "45")));
    }

    public static String getWidgetClockStyle() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("widget_clock_style", "1");
    }

    public static String getWidgetNewClockStyleFont() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("widget_new_clock_style_font", "default");
    }

    /**
     * Returned as text such as "06:00"; no parsing happens here. The defaults run from 06:00 to
     * 00:00.
     */
    public static String getFromTime() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("from_time", "06:00");
    }

    public static String getToTime() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("to_time", "00:00");
    }

    /**
     * The system setting supplies the default: "24" means true, any other non-null value such as
     * "12" means false, and null falls back to DateFormat.is24HourFormat. A saved use_24_hrs value
     * always overrides that default. If reading the system setting throws, the default stays
     * false.
     */
    public static boolean is24HourFormat() {
        boolean _default = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppRef.appContext);
        try {
            // TIME_12_24 holds "12" or "24", or null when the user never chose. trim tolerates
            // padded values.
            String strTimeFormat = Settings.System.getString(AppRef.appContext.getContentResolver(), Settings.System.TIME_12_24);
            if (strTimeFormat != null) {
                _default = strTimeFormat.trim().equals("24");
            } else {
                _default = DateFormat.is24HourFormat(AppRef.appContext);
            }
        } catch (Exception e) {
        }
        boolean result = prefs.getBoolean("use_24_hrs", _default);
        return result;
    }

    public static boolean isShowAmpm() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_ampm", true);
    }

    /**
     * Defaults to "ar" whatever the device locale is.
     */
    public static String getDigitsLang() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("app_digits_lang", "ar");
    }

    public static boolean isShowDate() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_date", true);
    }

    /**
     * A date-format pattern. The default gives the abbreviated month, the two-digit day, the year
     * and the abbreviated weekday.
     */
    public static String getDateFormat() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("get_date_format", "MMM dd, yyyy - E");
    }

    public static boolean isShowWeek() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_week", false);
    }

    public static boolean isFixedWidgetHeight() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("fixed_widget_height", false);
    }

    public static boolean isEnableTextShadow() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("enable_text_shadow", true);
    }

    public static boolean isShowFeelsLike() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_feels_like", true);
    }

    public static String getPrecipUnit() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("precip_unit", "in");
    }

    public static boolean isShowHilow() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_hilow", true);
    }

    public static boolean isShowHumi() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_humi", true);
    }

    /**
     * Reads the same default-preferences key that setPressureUnit writes.
     */
    public static String getPressureUnitSetting() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("pressure_unit", "hPa");
    }

    public static boolean isShowPressure() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_pressure", true);
    }

    public static String getWindUnit() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("wind_unit", "mph");
    }

    public static boolean isShowWind() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_wind", true);
    }

    public static boolean isShowUvi() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_uvi", true);
    }

    public static boolean isShowHourlyForecast() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_hourly_forecast",
                false);
    }

    public static boolean isShowMoonPhase() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_moon_phase",
                false);
    }

    public static boolean isDisplayLocaltime() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("display_localtime", true);
    }

    public static boolean isDisplayBattery() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("display_battery", true);
    }

    public static boolean isDisplayAlarm() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("display_alarm", true);
    }

    public static boolean isShowDatetime() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("show_datetime_nx1", true);
    }

    public static boolean isGetMyLocation() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("get_my_location", true);
    }

    public static boolean isShowSecondary() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("showSecondary", true);
    }

    public static boolean isShowLocation() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("showLocation", true);
    }

    public static boolean isShowDetailedAddress() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("showDetailedAddress", false);
    }

    public static boolean isCenterLocation() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("centerLocation", false);
    }

    public static String getWeatherProvider() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("weather_provider", "Foreca");
    }

    public static boolean isVibrationAlert() {
        boolean result = PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("enableVibrationAlert", true);
        return result;
    }

    /**
     * putWeatherInt takes the value before the key, which is the reverse of putWeatherString and
     * putWeatherLong.
     */
    static public void setCurrentPageIndex(final int currentPageIndex) {
        putWeatherInt(currentPageIndex, "current_page_index");
    }

    /**
     * Reads 0 when nothing was saved, so the first page is the starting point.
     */
    static public int getCurrentPageIndex() {
        int result = getWeatherInt("current_page_index");
        return result;
    }

    /**
     * Reads 0 until the key is written.
     */
    static public int getCurrentSpinIndex() {
        int result = getWeatherInt("current_spin_index");
        return result;
    }

    /**
     * Writes the default-preferences key that getPressureUnitSetting reads.
     */
    static public void setPressureUnit(final String pressureUnit) {
        putString("pressure_unit", pressureUnit);
    }

    /**
     * All the getWeather and putWeather helpers share the private weather_preference file, which
     * is separate from the default preferences. This one returns defValue when the key is absent.
     */
    public static String getWeatherString(String key, String defValue) {
        // MODE_PRIVATE limits the file to this app. getSharedPreferences hands back the same
        // cached object on each call, so opening it on every call costs only a lookup.
        SharedPreferences settings = AppRef.appContext.getSharedPreferences("weather_preference", Context.MODE_PRIVATE);
        String result = settings.getString(key, defValue);
        return result;
    }

    /**
     * Absent keys read as 0; the caller cannot supply another default.
     */
    public static int getWeatherInt(String key) {
        SharedPreferences settings = AppRef.appContext.getSharedPreferences("weather_preference", Context.MODE_PRIVATE);
        int result = settings.getInt(key, 0);
        return result;
    }

    public static long getWeatherLong(String key) {
        SharedPreferences settings = AppRef.appContext.getSharedPreferences("weather_preference", Context.MODE_PRIVATE);
        long result = settings.getLong(key, 0);
        return result;
    }

    public static boolean getWeatherBoolean(String key, boolean _default) {
        SharedPreferences settings = AppRef.appContext.getSharedPreferences("weather_preference", Context.MODE_PRIVATE);
        boolean result = settings.getBoolean(key, _default);
        return result;
    }

    /**
     * apply() updates the in-memory store at once and writes to disk in the background. A read
     * right after the call sees the new value, but a process crash before the write completes can
     * lose it.
     */
    public static void putWeatherInt(int result, String key) {
        SharedPreferences settings = AppRef.appContext.getSharedPreferences("weather_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, result);
        editor.apply();
    }

    public static void putWeatherLong(String key, long result) {
        SharedPreferences settings = AppRef.appContext.getSharedPreferences("weather_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, result);
        editor.apply();
    }

    public static void putWeatherString(String key, String result) {
        SharedPreferences settings = AppRef.appContext.getSharedPreferences("weather_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, result);
        editor.apply();
    }

    public static void putWeatherBoolean(String key, boolean result) {
        SharedPreferences settings = AppRef.appContext.getSharedPreferences("weather_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, result);
        editor.apply();
    }

    /**
     * Writes to the default preferences with the value first and the key second, the same order as
     * putWeatherInt and the opposite of putString.
     */
    public static void putInt(int result, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppRef.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, result);
        editor.apply();
    }

    public static void putString(String key, String result) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppRef.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, result);
        editor.apply();
    }

    /**
     * Stored as an int rather than as the parsed strings used for the sizes above; it defaults to
     * 1.
     */
    public static int getThemeIconset() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppRef.appContext);
        int result = prefs.getInt("theme_iconset", 1);
        return result;
    }

    public static void setThemeIconset(int themeIconset) {
        putInt(themeIconset, "theme_iconset");
    }

    /**
     * Reads 0 when no level was stored.
     */
    public static int getBatteryLevel() {
        int result = getWeatherInt("battery_level");
        return result;
    }

    /**
     * An empty string means no alert sound was stored.
     */
    public static String getAlertSound() {
        String result = getWeatherString("alert_sound", "");
        return result;
    }

    /**
     * Stores true when the platform Geocoder serves a lookup and false when a web service does.
     * Every geocoding method below writes it before querying. The callers reach it through
     * getInstance() even though the method is static.
     */
    public static void setGeocoderEnabled(boolean setting) {
        putWeatherBoolean("is_geocoder", setting);
    }

    /**
     * An empty string means no calendar app package was stored.
     */
    public static String getCalPackage() {
        String result = getWeatherString("cal_package", "");
        return result;
    }

    public static void setCalPackage(String calPackage) {
        putWeatherString("cal_package", calPackage);
    }

    public static String getCalClass() {
        String result = getWeatherString("cal_class", "");
        return result;
    }

    public static void setCalClass(String calClass) {
        putWeatherString("cal_class", calClass);
    }

    public static String getClockPackage() {
        String result = getWeatherString("clock_package", "");
        return result;
    }

    public static void setClockPackage(String clockPackage) {
        putWeatherString("clock_package", clockPackage);
    }

    public static String getClockClass() {
        String result = getWeatherString("clock_class", "");
        return result;
    }

    public static void setClockClass(String clockClass) {
        putWeatherString("clock_class", clockClass);
    }

    /**
     * Decides whether the current moment falls between sunrise and sunset at the location, using
     * the device's time zone offset in hours. location.first and location.second must parse as
     * latitude and longitude, or NumberFormatException reaches the caller. PrefsHolderBase
     * supplies the sunrise and sunset times, plus flags for days that lack one of them.
     */
    public static boolean isDaytime(StringRecord location) {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance();
        int offset = timeZone.getOffset(calendar.get(Calendar.ERA), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.MILLISECOND));
        // Converts milliseconds to hours and keeps the fraction: 19,800,000 ms gives 5.5, and
        // -18,000,000 ms gives -5.0.
        double tzone = (double) offset / (60 * 60 * 1000);
        PrefsHolderBase prefs = new PrefsHolderBase(Double.parseDouble(location.first), Double.parseDouble(location.second),
                calendar.getTime(), tzone);
        // Starts false, so a location with neither time and no flag reports night.
        boolean isBetween = false;
        Date now = prefs.date;

        // When both times exist, the comparison depends on their order. Otherwise the flags
        // decide: alwaysDay gives true, alwaysNight gives false, a lone sunrise means day from
        // sunrise on, and a lone sunset means day until sunset. The window is half-open, so a
        // moment equal to sunrise counts as day and one equal to sunset counts as night.
        if (prefs.hasSunrise && prefs.hasSunset) {
            if (prefs.sunrise.before(prefs.sunset)) {
                // regular case, when sunrise occurs on the same date than sunset
                isBetween = (now.after(prefs.sunrise) || now.equals(prefs.sunrise)) && now.before(prefs.sunset);
            } else {
                // special case, when sunset occurs on the date after sunrise
                isBetween = (now.after(prefs.sunrise) || now.equals(prefs.sunrise)) || now.before(prefs.sunset);
            }
        } else if (prefs.alwaysDay)
            isBetween = true;
        else if (prefs.alwaysNight)
            isBetween = false;
        else if (prefs.hasSunrise)
            isBetween = !now.before(prefs.sunrise);
        else if (prefs.hasSunset)
            isBetween = now.before(prefs.sunset);

        return isBetween;
    }

    /**
     * Turns coordinates into a StringRecord: first and second hold the input strings, third a
     * short place name and fourth the full address. It uses the platform Geocoder's first match.
     * It hands off to reverseGeocodeNominatim when no Geocoder is present, when the lookup throws,
     * when there is no match, or when any later step throws. searchLocations repeats the same
     * address-line rules, so a change here usually needs the same change there.
     */
    public static StringRecord reverseGeocodeAndroid(String latitude, String longitude) {
        StringRecord result = new StringRecord();
        result.first = latitude;
        result.second = longitude;
        try {
            // isPresent is false on devices without a geocoding backend, and then the lookup goes
            // straight to Nominatim.
            if (Geocoder.isPresent()) {
                AppSettings.getInstance().setGeocoderEnabled(true);
                StringBuilder addressText2 = new StringBuilder();
                boolean street = false;
                String line0 = "";
                String line1 = "";
                Geocoder coder = new Geocoder(AppRef.appContext, Locale.getDefault());
                List<Address> addresses = null;
                try {
                    // Asks for at most one match. Any failure here goes straight to the web
                    // fallback.
                    addresses = coder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                } catch (Exception e) {
                    return reverseGeocodeNominatim(latitude, longitude);
                }
                // A null or empty match list also hands off to Nominatim rather than returning
                // bare coordinates.
                if (addresses != null && addresses.size() != 0) {
                    // Walks every address line of the first match, from 0 to
                    // getMaxAddressLineIndex inclusive. A first line that starts with a digit is
                    // treated as a street line: street is set and line0 stays empty. A second line
                    // is kept as line1 only if it does not start with a digit.
                    for (int addrIndex = 0; addrIndex <= addresses.get(0).getMaxAddressLineIndex(); addrIndex++) {
                        Address address = addresses.get(0);
                        if (addrIndex == 0) {
                            // An empty address line makes charAt(0) throw, and the outer catch
                            // turns that into a Nominatim lookup.
                            if (!Character.isDigit(address.getAddressLine(addrIndex).trim().charAt(0))) {
                                street = false;
                                line0 = address.getAddressLine(addrIndex);
                            } else {
                                street = true;
                            }
                        }
                        if (addrIndex == 1) {
                            if (!Character.isDigit(address.getAddressLine(addrIndex).trim().charAt(0))) {
                                line1 = address.getAddressLine(addrIndex);
                            }
                        }
                        // This runs on every pass, so only the last pass counts. third becomes
                        // line1 when there are more than four lines (max index above 3) and the
                        // first line was a street line; otherwise it becomes line0. For the lines
                        // "12 Main St" and "Springfield" the max index is 1, so third ends as the
                        // empty line0.
                        if (addresses.get(0).getMaxAddressLineIndex() > 3 && street)
                            result.third = line1;
                        else
                            result.third = line0;
                        // Joins all lines with ", " and ends with a period. The two lines above
                        // give "12 Main St, Springfield.".
                        addressText2.append(addresses.get(0).getAddressLine(addrIndex));
                        addressText2.append((addrIndex < addresses.get(0).getMaxAddressLineIndex()) ? ", " : ".");
                    }

                    // Structured fields then override the line-based name in this order:
                    // sub-locality, locality, sub-admin area. Admin area and country apply only
                    // when third is still empty. In the example above, a locality of "Springfield"
                    // replaces the empty third.
                    if (addresses.get(0).getSubLocality() != null
                            && !addresses.get(0).getSubLocality().equals(""))
                        result.third = addresses.get(0).getSubLocality();
                    else if (addresses.get(0).getLocality() != null
                            && !addresses.get(0).getLocality().equals(""))
                        result.third = addresses.get(0).getLocality();
                    else if (addresses.get(0).getSubAdminArea() != null
                            && !addresses.get(0).getSubAdminArea().equals(""))
                        result.third = addresses.get(0).getSubAdminArea();
                    else if (addresses.get(0).getAdminArea() != null
                            && !addresses.get(0).getAdminArea().equals("")
                            && result.third.equals(""))
                        result.third = addresses.get(0).getAdminArea();
                    else if (addresses.get(0).getCountryName() != null
                            && !addresses.get(0).getCountryName().equals("")
                            && result.third.equals(""))
                        result.third = addresses.get(0).getCountryName();
                    // On this path fourth always holds the joined address lines, never the
                    // structured fields.
                    result.fourth = addressText2.toString();

                } else {
                    return reverseGeocodeNominatim(latitude, longitude);
                }
            } else {
                return reverseGeocodeNominatim(latitude, longitude);
            }
        } catch (Exception e) {
            Log.e("devex_GeoException", e.getMessage(), e);
            return reverseGeocodeNominatim(latitude, longitude);
        }
        return result;
    }


    /**
     * Reverse-geocodes through the OpenStreetMap Nominatim service and asks for names in the
     * device language. A null response, a response containing "Unable to geocode", or JSON that is
     * not an object passes the request on to reverseGeocodeGoogle. Missing address fields simply
     * stay empty.
     */
    public static StringRecord reverseGeocodeNominatim(String latitude, String longitude) {
        AppSettings.getInstance().setGeocoderEnabled(false);
        // Latitude and longitude are inserted as given, so they must already be plain decimal
        // strings.
        String urlString = "https://nominatim.openstreetmap.org/reverse?format=jsonv2&lat=" + latitude + "&lon=" + longitude +
                "&accept-language=" + Locale.getDefault().getLanguage();
        // For Chinese the country is appended to the language, giving a tag such as "zh-CN"
        // instead of "zh".
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))
            urlString = "https://nominatim.openstreetmap.org/reverse?format=jsonv2&lat=" + latitude + "&lon=" + longitude
                    + "&accept-language=" +
                    Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        String source = UrlConnectionHelper.performGetRequest(urlString);
        // check for a failed lookup
        if (source == null || source.contains("Unable to geocode"))
            return reverseGeocodeGoogle(latitude, longitude);

        StringRecord result;
        try {
            // A reply that is not a JSON object throws here and goes to reverseGeocodeGoogle.
            JSONObject jsonResult = new JSONObject(source);
            String road_str = "", suburb_str = "", village_str = "", county_str = "", state_district_str = "",
                    state_str = "", country_str = "", city_str = "", postcode_str = "", city_district_str = "",
                    display_name = "";
            String addressTxt = "";
            // Each field is read in its own try, so one missing key leaves only that value empty.
            // JSONObject.getString throws when a key is absent.
            try {
                display_name = jsonResult.getString("display_name");
            } catch (Exception e) {
            }
            try {
                // Without an address object the enclosing catch skips every field, leaving third
                // and the assembled text empty, so the result relies on display_name.
                JSONObject address = jsonResult.getJSONObject("address");

                try {
                    road_str = address.getString("road");
                } catch (Exception e) {
                }
                try {
                    suburb_str = address.getString("suburb");
                } catch (Exception e) {
                }
                try {
                    city_district_str = address.getString("city_district");
                } catch (Exception e) {
                }
                try {
                    village_str = address.getString("village");
                } catch (Exception e) {
                }
                try {
                    county_str = address.getString("county");
                } catch (Exception e) {
                }
                try {
                    state_district_str = address.getString("state_district");
                } catch (Exception e) {
                }
                try {
                    state_str = address.getString("state");
                } catch (Exception e) {
                }
                try {
                    postcode_str = address.getString("postcode");
                } catch (Exception e) {
                }
                try {
                    city_str = address.getString("city");
                } catch (Exception e) {
                }
                try {
                    country_str = address.getString("country");
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            String third = "";
            // The short name uses the first non-empty field, from the most local to the least
            // local.
            if (!suburb_str.equals("")) third = suburb_str;
            else if (!city_district_str.equals("")) third = city_district_str;
            else if (!city_str.equals("")) third = city_str;
            else if (!village_str.equals("")) third = village_str;
            else if (!county_str.equals("")) third = county_str;
            else if (!state_district_str.equals("")) third = state_district_str;
            else if (!state_str.equals("")) third = state_str;
            else if (!country_str.equals("")) third = country_str;
            // The full text follows a broader order than the short name and ends with the country
            // and a period. For road "Elm St", city "Lyon" and country "France" it becomes "Elm
            // St, Lyon, France.".
            if (!road_str.equals(""))
                addressTxt = addressTxt + road_str + ", ";
            if (!suburb_str.equals(""))
                addressTxt = addressTxt + suburb_str + ", ";
            if (!city_district_str.equals(""))
                addressTxt = addressTxt + city_district_str + ", ";
            if (!village_str.equals(""))
                addressTxt = addressTxt + village_str + ", ";
            if (!county_str.equals(""))
                addressTxt = addressTxt + county_str + ", ";
            if (!state_district_str.equals(""))
                addressTxt = addressTxt + state_district_str + ", ";
            if (!state_str.equals(""))
                addressTxt = addressTxt + state_str + ", ";
            if (!city_str.equals(""))
                addressTxt = addressTxt + city_str + ", ";
            if (!postcode_str.equals(""))
                addressTxt = addressTxt + postcode_str + ", ";
            if (!country_str.equals(""))
                addressTxt = addressTxt + country_str + ".";
            // The display_name from the service wins, and the assembled text is used only when it
            // is missing.
            if (display_name.equals("")) display_name = addressTxt;
            result = new StringRecord(latitude, longitude, third, display_name);

        } catch (JSONException e) {
            Log.e("devex_JSONException", e.getMessage(), e);
            return reverseGeocodeGoogle(latitude, longitude);
        }
        return result;
    }

    /**
     * Last step of the reverse chain: queries the Google Maps geocoding web API and reads only the
     * first result. No response, a quota message, a status other than OK, or a JSON error returns
     * the record that holds only the coordinates, and nothing is tried after that.
     */
    public static StringRecord reverseGeocodeGoogle(String latitude, String longitude) {
        AppSettings.getInstance().setGeocoderEnabled(false);
        StringRecord result = new StringRecord();
        result.first = latitude;
        result.second = longitude;
        // The request carries the device language and country, for example language=fr and
        // region=FR.
        String urlString = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude +
                "&sensor=false&language=" + Locale.getDefault().getLanguage() + "&region=" + Locale.getDefault().getCountry() +
                "&key=YOUR_API_KEY";
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))
            urlString = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude +
                    "&sensor=false&language=" + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry() +
                    "&region=" + Locale.getDefault().getCountry() + "&key=YOUR_API_KEY";
        String source = UrlConnectionHelper.performGetRequest(urlString);
        // check for API limit
        if (source == null || source.toUpperCase(Locale.ENGLISH).contains("OVER_QUERY_LIMIT"))
            return result;

        try {
            JSONObject jsonResult = new JSONObject(source);
            String third = "";
            String fourth = "";
            String road_str = "", sublocality2_str = "", sublocality1_str = "", administrative_area_level_3_str = "",
                    administrative_area_level_2_str = "", administrative_area_level_1_str = "", country_str = "",
                    locality_str = "";

            // Only the status OK continues. ZERO_RESULTS or any other status returns the record
            // with only the coordinates.
            if(!(jsonResult.getString("status").equalsIgnoreCase("OK"))){
                return result;
            }
            // An empty results array makes getJSONObject(0) throw a JSONException, which is caught
            // below, so the coordinates-only record is returned.
            JSONObject firstResult = jsonResult.getJSONArray("results").getJSONObject(0);
            JSONArray addresses = firstResult.getJSONArray("address_components");
            try {
                fourth = firstResult.getString("formatted_address");
            } catch (Exception e) {
            }
            // A component is skipped if it lacks long_name or types. Only the first entry of types
            // is checked here, whereas geocodeGoogle uses hasType over all of them.
            for (int addrIndex = 0; addrIndex < addresses.length(); addrIndex++) {
                JSONObject address = null;
                String address_component = "";
                String address_type = "";
                try {
                    address = addresses.getJSONObject(addrIndex);
                    address_component = address.getString("long_name");
                    address_type = address.getJSONArray("types").getString(0);
                } catch (Exception e) {
                    continue;
                }
                if (!address_component.equals("")) {
                    // road_str takes the third component whatever its type, and that same
                    // component may also fill one of the typed fields below.
                    if (addrIndex == 2) road_str = address_component;
                    if (address_type.equalsIgnoreCase("sublocality"))
                        sublocality2_str = address_component;
                    else if (address_type.equalsIgnoreCase("sublocality_level_1"))
                        sublocality1_str = address_component;
                    else if (address_type.equalsIgnoreCase("locality"))
                        locality_str = address_component;
                    else if (address_type.equalsIgnoreCase("administrative_area_level_3"))
                        administrative_area_level_3_str = address_component;
                    else if (address_type.equalsIgnoreCase("administrative_area_level_2"))
                        administrative_area_level_2_str = address_component;
                    else if (address_type.equalsIgnoreCase("administrative_area_level_1"))
                        administrative_area_level_1_str = address_component;
                    else if (address_type.equalsIgnoreCase("country"))
                        country_str = address_component;
                }
            }
            // Priority for the short name: sublocality, sublocality_level_1, locality,
            // administrative_area_level_3, then the third component, then the wider areas and the
            // country.
            if (!sublocality2_str.equals("")) third = sublocality2_str;
            else if (!sublocality1_str.equals("")) third = sublocality1_str;
            else if (!locality_str.equals("")) third = locality_str;
            else if (!administrative_area_level_3_str.equals(""))
                third = administrative_area_level_3_str;
            else if (!road_str.equals("")) third = road_str;
            else if (!administrative_area_level_2_str.equals(""))
                third = administrative_area_level_2_str;
            else if (!administrative_area_level_1_str.equals(""))
                third = administrative_area_level_1_str;
            else if (!country_str.equals("")) third = country_str;
            String addressTxt = "";
            if (!sublocality2_str.equals(""))
                addressTxt = addressTxt + sublocality2_str + ", ";
            if (!sublocality1_str.equals(""))
                addressTxt = addressTxt + sublocality1_str + ", ";
            if (!locality_str.equals(""))
                addressTxt = addressTxt + locality_str + ", ";
            if (!administrative_area_level_3_str.equals(""))
                addressTxt = addressTxt + administrative_area_level_3_str + ", ";
            if (!administrative_area_level_2_str.equals(""))
                addressTxt = addressTxt + administrative_area_level_2_str + ", ";
            if (!administrative_area_level_1_str.equals(""))
                addressTxt = addressTxt + administrative_area_level_1_str + ", ";
            if (!country_str.equals(""))
                addressTxt = addressTxt + country_str + ".";
            // The formatted_address from the response wins over the assembled text.
            if (fourth.equals("")) fourth = addressTxt;
            result.fourth = fourth;
            result.third = third;
        } catch (JSONException e) {
            Log.e("devex_JSONException", e.getMessage(), e);
        }
        return result;
    }

    /**
     * Asks the Google time zone API, in its XML form, for the zone at the location at the current
     * moment. The reply is parsed with TimeZoneXmlHandler and its timeZoneInfo pair is returned.
     * It returns null for a null location, no response, a quota message, or any network or parse
     * error.
     */
    public static FloatPair fetchTimeZone(StringRecord location) {
        if (location == null) {
            return null;
        }

        // The timestamp is in seconds: 1,700,000,000,000 ms becomes 1,700,000,000.
        String urlString = "https://maps.googleapis.com/maps/api/timezone/xml?sensor=false&timestamp=" + (System.currentTimeMillis() / 1000) +
                "&location=" + location.first + "," + location.second;
        try {
            // A new handler is made on each call to hold the parsed values, so concurrent calls do
            // not share parse state.
            TimeZoneXmlHandler handler = new TimeZoneXmlHandler();
            String response = UrlConnectionHelper.performGetRequest(urlString);
            // check for API limit
            if (response == null || response.toUpperCase(Locale.ENGLISH).contains("OVER_QUERY_LIMIT")) {
                return null;
            }
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handler matches on localName, which only a namespace-aware parser fills.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(handler);
            InputSource inSource = new InputSource();
            inSource.setCharacterStream(new StringReader(response));
            xr.parse(inSource);
            return handler.timeZoneInfo;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Forward-geocodes a place name into up to five StringRecords (latitude, longitude, short
     * name, full address) with the platform Geocoder, using the same line and field rules as
     * reverseGeocodeAndroid. When no Geocoder is present or any step throws, the whole search goes
     * to searchNominatim instead, and any partial results are discarded. An empty match list
     * returns an empty list without a fallback.
     */
    public static ArrayList<StringRecord> searchLocations(String address) {
        try {
            if (Geocoder.isPresent()) {
                AppSettings.getInstance().setGeocoderEnabled(true);
                ArrayList<StringRecord> locations = new ArrayList<StringRecord>();
                Geocoder geoCoder = new Geocoder(AppRef.appContext, Locale.getDefault());
                List<Address> addresses = null;
                // Asks for at most five matches. A null list throws in the loop below and so also
                // leads to searchNominatim.
                addresses = geoCoder.getFromLocationName(address, 5);
                for (Address addr : addresses) {
                    StringRecord locationName = new StringRecord();
                    String line0 = "", line1 = "", addressText1 = "";
                    boolean street = false;
                    // Coordinates come back as doubles and are stored as their decimal text, for
                    // example 48.8566 becomes "48.8566".
                    locationName.first = String.valueOf(addr.getLatitude());
                    locationName.second = String.valueOf(addr.getLongitude());
                    // Same per-line rules as the reverse lookup: only the last pass fixes third
                    // from line0 or line1, and every line is appended to the full text.
                    for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                        if (i == 0) {
                            if (!Character.isDigit(addr.getAddressLine(i).trim().charAt(0))) {
                                street = false;
                                line0 = addr.getAddressLine(i);
                            } else {
                                street = true;
                            }
                        }
                        if (i == 1) {
                            if (!Character.isDigit(addr.getAddressLine(i).trim().charAt(0))) {
                                line1 = addr.getAddressLine(i);
                            }
                        }
                        if (addr.getMaxAddressLineIndex() > 3 && street)
                            locationName.third = line1;
                        else
                            locationName.third = line0;
                        addressText1 = addressText1 + addr.getAddressLine(i);
                        addressText1 += i < addr.getMaxAddressLineIndex() ? ", " : ".";
                    }
                    // Structured fields override the line-based name. Admin area and country apply
                    // only when third is still empty.
                    if (addr.getSubLocality() != null
                            && !addr.getSubLocality().equals(""))
                        locationName.third = addr.getSubLocality();
                    else if (addr.getLocality() != null
                            && !addr.getLocality().equals(""))
                        locationName.third = addr.getLocality();
                    else if (addr.getSubAdminArea() != null
                            && !addr.getSubAdminArea().equals(""))
                        locationName.third = addr.getSubAdminArea();
                    else if (addr.getAdminArea() != null
                            && !addr.getAdminArea().equals("")
                            && locationName.third.equals(""))
                        locationName.third = addr.getAdminArea();
                    else if (addr.getCountryName() != null
                            && !addr.getCountryName().equals("")
                            && locationName.third.equals(""))
                        locationName.third = addr.getCountryName();
                    locationName.fourth = addressText1;
                    locations.add(locationName);
                }
                return locations;
            } else {
                return searchNominatim(address);
            }
        } catch (Exception e) {
            Log.e("devex_GeoException", e.getMessage(), e);
            return searchNominatim(address);
        }
    }

    /**
     * Searches the Nominatim service for up to five matches, with address details, in the device
     * language. It falls back to geocodeGoogle when the response is missing or shorter than 10
     * characters, or when JSON parsing fails. Coordinates are returned as the service's own
     * strings.
     */
    public static ArrayList<StringRecord> searchNominatim(String location) {
        AppSettings.getInstance().setGeocoderEnabled(false);
        ArrayList<StringRecord> locations = new ArrayList<StringRecord>();
        String urlString = "";
        try {
            urlString = URLEncoder.encode(location.replace(" ", "+"), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        // limit=5 caps the number of matches, and addressdetails=1 asks for the structured address
        // parts read below.
        String urlString2 = "https://nominatim.openstreetmap.org/search?q=" + urlString.replace(" ", "%20") +
                "&limit=5&accept-language=" + Locale.getDefault().getLanguage() + "&addressdetails=1&format=json";
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))
            urlString2 = "https://nominatim.openstreetmap.org/search?q=" + urlString.replace(" ", "%20") + "&limit=5" +
                    "&accept-language=" + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry() +
                    "&addressdetails=1&format=json";
        String source = UrlConnectionHelper.performGetRequest(urlString2);
        // check for a missing or too short response
        if (source == null || (source != null && source.length() < 10)) {
            return geocodeGoogle(location);
        }

        try {
            // The search endpoint replies with a JSON array of matches. A reply that is not an
            // array throws and goes to geocodeGoogle.
            JSONArray jsonResult = new JSONArray(source);
            String road_str = "", suburb_str = "", city_str = "", state_str = "", country_str = "", postcode_str = "",
                    lat_str = "", lon_str = "", display_str = "";
            String addressTxt = "", third = "";

            // Field values are declared outside the loop and are reset for each result. A key
            // missing from one result stays empty, and addressTxt starts over for each result.
            for (int addrIndex = 0; addrIndex < jsonResult.length(); addrIndex++) {
                road_str = ""; suburb_str = ""; city_str = ""; state_str = ""; country_str = ""; postcode_str = "";
                lat_str = ""; lon_str = ""; display_str = ""; addressTxt = ""; third = "";
                JSONObject addressInfo = jsonResult.getJSONObject(addrIndex);
                // getJSONObject throws when a match lacks its address object. That JSONException
                // abandons every match gathered so far and switches to geocodeGoogle.
                JSONObject address = addressInfo.getJSONObject("address");
                try {
                    display_str = addressInfo.getString("display_name");
                } catch (Exception e) {
                }
                try {
                    lat_str = addressInfo.getString("lat");
                    lon_str = addressInfo.getString("lon");
                } catch (Exception e) {
                }
                try {
                    road_str = address.getString("road");
                } catch (Exception e) {
                }
                try {
                    suburb_str = address.getString("suburb");
                } catch (Exception e) {
                }
                try {
                    city_str = address.getString("city");
                } catch (Exception e) {
                }
                try {
                    state_str = address.getString("state");
                } catch (Exception e) {
                }
                try {
                    postcode_str = address.getString("postcode");
                } catch (Exception e) {
                }
                try {
                    country_str = address.getString("country");
                } catch (Exception e) {
                }

                // The short name takes suburb, city, state, then country. The text order puts the
                // postcode before the state.
                if (!suburb_str.equals("")) third = suburb_str;
                else if (!city_str.equals("")) third = city_str;
                else if (!state_str.equals("")) third = state_str;
                else if (!country_str.equals("")) third = country_str;
                if (!road_str.equals(""))
                    addressTxt = addressTxt + road_str + ", ";
                if (!suburb_str.equals(""))
                    addressTxt = addressTxt + suburb_str + ", ";
                if (!city_str.equals(""))
                    addressTxt = addressTxt + city_str + ", ";
                if (!postcode_str.equals(""))
                    addressTxt = addressTxt + postcode_str + ", ";
                if (!state_str.equals(""))
                    addressTxt = addressTxt + state_str + ", ";
                if (!country_str.equals(""))
                    addressTxt = addressTxt + country_str + ".";
                if (display_str.equals("")) display_str = addressTxt;
                // lat_str and lon_str stay as the "lat" and "lon" strings from the response, or
                // empty if either is missing.
                StringRecord locationName = new StringRecord(lat_str, lon_str, third, display_str);
                locations.add(locationName);
            }
        } catch (JSONException e) {
            Log.e("devex_JSONException", e.getMessage(), e);
            return geocodeGoogle(location);
        }
        return locations;
    }

    /**
     * Final step of the search chain: uses the Google Maps geocoding web API and returns one
     * StringRecord per result. Unlike the other search methods it returns null rather than an
     * empty list on no response, a quota message, a non-OK status, a result without geometry, or
     * malformed JSON. Callers of searchLocations can therefore receive null.
     */
    public static ArrayList<StringRecord> geocodeGoogle(String location) {
        AppSettings.getInstance().setGeocoderEnabled(false);
        ArrayList<StringRecord> locations = new ArrayList<StringRecord>();
        String urlString = "";
        try {
            urlString = URLEncoder.encode(location.replace(" ", "+"), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        String urlString2 = "https://maps.googleapis.com/maps/api/geocode/json?address=" + urlString +
                "&sensor=false&language=" + Locale.getDefault().getLanguage() + "&region=" + Locale.getDefault().getCountry() +
                "&key=YOUR_API_KEY";
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))
            urlString2 = "https://maps.googleapis.com/maps/api/geocode/json?address=" + urlString +
                    "&sensor=false&language=" + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry() +
                    "&region=" + Locale.getDefault().getCountry() + "&key=YOUR_API_KEY";
        String source = UrlConnectionHelper.performGetRequest(urlString2);
        // check for API limit
        if (source == null || source.toUpperCase(Locale.ENGLISH).contains("OVER_QUERY_LIMIT"))
            return null;

        try {
            JSONObject jsonResult = new JSONObject(source);
            // ZERO_RESULTS also returns null here, so to callers no match looks the same as a
            // failure.
            if(!(jsonResult.getString("status").equalsIgnoreCase("OK"))){
                return null;
            }
            JSONArray jsonResulews = jsonResult.getJSONArray("results");

            String first_component_str = "", sublocality2_str = "", sublocality1_str = "", locality_str = "",
                    administrative_area_level_3_str = "", administrative_area_level_2_str = "",
                    administrative_area_level_1_str = "", country_str = "", formatted_address = "",
                    long_name = "", lat = "", lng = "";
            String addressTxt = "", third = "";

            for (int addrIndex = 0; addrIndex < jsonResulews.length(); addrIndex++) {
                JSONObject firstResult = jsonResulews.getJSONObject(addrIndex);
                JSONArray addresses = firstResult.getJSONArray("address_components");
                try {
                    formatted_address = firstResult.getString("formatted_address");
                } catch (Exception e) {
                }
                try {
                    // long_name holds the longitude text from geometry.location.lng and lat holds
                    // the latitude. A result without them ends the whole search with null.
                    long_name = firstResult.getJSONObject("geometry").getJSONObject("location").getString("lng");
                    lat = firstResult.getJSONObject("geometry").getJSONObject("location").getString("lat");
                } catch (JSONException e) {
                    Log.e("devex_JSONException", e.getMessage(), e);
                    return null;
                }
                // Components that lack long_name or types are skipped.
                for (int subAddrIndex = 0; subAddrIndex < addresses.length(); subAddrIndex++) {
                    JSONObject address = null;
                    String address_component = "";
                    try {
                        address = addresses.getJSONObject(subAddrIndex);
                        address_component = address.getString("long_name");
                    } catch (Exception e) {
                        continue;
                    }
                    JSONArray address_types;
                    try {
                        address_types = address.getJSONArray("types");
                    } catch (Exception e) {
                        continue;
                    }

                    if (!address_component.equals("")) {
                        // The first component is recorded whatever its type, and it becomes the
                        // preferred short name below.
                        if (subAddrIndex == 0) first_component_str = address_component;
                        // hasType searches every type of the component, and the checks run from
                        // most local to least local. A component typed both sublocality and
                        // sublocality_level_1 therefore fills only sublocality2_str.
                        if (hasType(address_types, "sublocality"))
                            sublocality2_str = address_component;
                        else if (hasType(address_types, "sublocality_level_1"))
                            sublocality1_str = address_component;
                        else if (hasType(address_types, "locality"))
                            locality_str = address_component;
                        else if (hasType(address_types, "administrative_area_level_3"))
                            administrative_area_level_3_str = address_component;
                        else if (hasType(address_types, "administrative_area_level_2"))
                            administrative_area_level_2_str = address_component;
                        else if (hasType(address_types, "administrative_area_level_1"))
                            administrative_area_level_1_str = address_component;
                        else if (hasType(address_types, "country"))
                            country_str = address_component;
                    }
                }
                // The first component takes priority, so any non-empty first component decides
                // third.
                if (!first_component_str.equals("")) third = first_component_str;
                else if (!sublocality2_str.equals("")) third = sublocality2_str;
                else if (!sublocality1_str.equals("")) third = sublocality1_str;
                else if (!locality_str.equals("")) third = locality_str;
                else if (!administrative_area_level_3_str.equals(""))
                    third = administrative_area_level_3_str;
                else if (!administrative_area_level_2_str.equals(""))
                    third = administrative_area_level_2_str;
                else if (!administrative_area_level_1_str.equals(""))
                    third = administrative_area_level_1_str;
                else if (!country_str.equals(""))
                    third = country_str;
                // The full text is built from the area fields only; the first component is not
                // part of it.
                if (!sublocality2_str.equals(""))
                    addressTxt = addressTxt + sublocality2_str + ", ";
                if (!sublocality1_str.equals(""))
                    addressTxt = addressTxt + sublocality1_str + ", ";
                if (!locality_str.equals(""))
                    addressTxt = addressTxt + locality_str + ", ";
                if (!administrative_area_level_3_str.equals(""))
                    addressTxt = addressTxt + administrative_area_level_3_str + ", ";
                if (!administrative_area_level_2_str.equals(""))
                    addressTxt = addressTxt + administrative_area_level_2_str + ", ";
                if (!administrative_area_level_1_str.equals(""))
                    addressTxt = addressTxt + administrative_area_level_1_str + ", ";
                if (!country_str.equals(""))
                    addressTxt = addressTxt + country_str + ".";
                // The formatted_address from the response is preferred over the assembled text.
                if (formatted_address.equals("")) formatted_address = addressTxt;
                // lat is passed before long_name, the same order as lat_str and lon_str in
                // searchNominatim.
                StringRecord locationName = new StringRecord(lat, long_name, third, formatted_address);
                locations.add(locationName);
            }
        } catch (JSONException e) {
            Log.e("devex_JSONException", e.getMessage(), e);
            return null;
        }
        return locations;
    }

    /**
     * Tests case-insensitively whether type is among the array's strings. ["locality","political"]
     * with "LOCALITY" gives true. An empty array gives false, and so does an element that throws
     * when read.
     */
    public static boolean hasType(JSONArray attr, String type) {
        try {
            for (int i = 0; i < attr.length(); i++) {
                if (attr.getString(i).equalsIgnoreCase(type)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns the sunrise at the location on currDate in the zone given by tzone, or null when
     * that day has no sunrise. The zone ID is "GMT" followed by tzone, with "+" added unless tzone
     * starts with "-": "2" becomes "GMT+2" and "-3" becomes "GMT-3". tzone is also handed to
     * DateFormatter.parseOffset. A null tzone throws before any lookup.
     */
    public static Date getSunrise(StringRecord location, String tzone, Date currDate) {
        String tzSign = "GMT";
        if (!tzone.startsWith("-")) tzSign = "GMT+";
        tzSign += tzone;
        // TimeZone.getTimeZone returns GMT for an ID it cannot parse rather than throwing.
        TimeZone timeZone = TimeZone.getTimeZone(tzSign);
        PrefsHolderBase prefs = new PrefsHolderBase(Double.parseDouble(location.first), Double.parseDouble(location.second),
                currDate, DateFormatter.parseOffset(tzone), timeZone);
        Date sunrise = null;
        try {
            // The return inside finally makes the method return normally even if the code in the
            // try throws.
            sunrise = prefs.hasSunrise ? prefs.sunrise : null;
        } catch (Exception e) {
            sunrise = null;
        } finally {
            return sunrise;
        }
    }

    /**
     * Counterpart of getSunrise with the same zone handling. It returns the sunset, or null when
     * that day has none.
     */
    public static Date getSunset(StringRecord location, String tzone, Date currDate) {
        String tzSign = "GMT";
        if (!tzone.startsWith("-")) tzSign = "GMT+";
        tzSign += tzone;
        TimeZone timeZone = TimeZone.getTimeZone(tzSign);
        PrefsHolderBase prefs = new PrefsHolderBase(Double.parseDouble(location.first), Double.parseDouble(location.second),
                currDate, DateFormatter.parseOffset(tzone), timeZone);
        Date sunset = null;
        try {
            sunset = prefs.hasSunset ? prefs.sunset : null;
        } catch (Exception e) {
            sunset = null;
        } finally {
            return sunset;
        }
    }

    public static String getVisibilityUnit() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("visibility_unit", "mi");
    }

    public static String getTheme() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("theme", "light");
    }

    public static boolean isRemoveHourZero() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("remove_hour_zero", false);
    }

    public static boolean isWidget3HourInterval() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("widget3HourInterval", false);
    }

    /**
     * Returns null, not a language code, when the key was never written.
     */
    public static String getAppLang() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("app_lang", null);
    }

    /**
     * Stored in the private weather_preference file, unlike the display options; the default mode
     * is "list".
     */
    public static String getForecastListMode() {
        return getWeatherString("forecast_list_mode", "list");
    }

    /**
     * Writes the key that getForecastListMode reads; any string is accepted without a check.
     */
    public static void setForecastListMode(final String format) {
        putWeatherString("forecast_list_mode", format);
    }
    /**
     * The default is a font file name, so stored values take the same form, such as
     * "Helvetica.ttf".
     */
    public static String getWidgetFontName() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("widget_font", "Helvetica.ttf");
    }

    /**
     * Writes the default-preferences key that getWidgetFontName reads.
     */
    public static void setWidgetFont(String fontName) {
        putString("widget_font", fontName);
    }

    public static String getCustomBackground() {
        return getWeatherString("custom_background", "");
    }

    /**
     * Colors are stored as packed ARGB ints; the default is opaque white.
     */
    public static int getTextColor() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getInt("text_color", Color.WHITE);
    }

    public static int getTextShadowColor() {
        // The default comes from the app's color resource, resolved on each call.
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getInt("text_shadow_color", ContextCompat.getColor(AppRef.appContext, R.color.color_text_shadow));
    }

    public static int getWidgetStyle() {
        int result = getWeatherInt("widget_style");
        return result;
    }

    /**
     * Parsed from a stored String: the default "12" gives 12, and non-numeric text throws
     * NumberFormatException.
     */
    public static int getWidgetTextSize() {
        return Integer.parseInt(Objects.requireNonNull(PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("widget_text_size", "12")));
    }

    public static int getWidgetBgColor() {
        return PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getInt("widget_bg_color", ContextCompat.getColor(AppRef.appContext, R.color.color_wg_bg_blue));
    }

    /**
     * Stored as text and parsed: the default "0" gives 0, and non-numeric text throws
     * NumberFormatException.
     */
    public static int getTempUnit() {
        String setting = PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("temp_unit", "0");
        Objects.requireNonNull(setting);
        int result = Integer.parseInt(setting);
        return result;
    }

    public static void setCurrLocTime(long currLocTime) {
        putWeatherLong("curr_loc_time", currLocTime);
    }


    /**
     * Reads 0 when nothing was stored.
     */
    public static int getPersonalizedAds() {
        int result = getWeatherInt("personalized_ads");
        return result;
    }

    @Override
    public int getRemoteVersion(Context context, String packageName, boolean includePrerease) {
        // Forwards to DynamiteModule for the package, so this instance can serve as the policy
        // argument of resolveVersion.
        return DynamiteModule.getRemoteVersion(context, packageName);
    }

    @Override
    public int getLocalVersion(Context context, String packageName) {
        // Forwards to DynamiteModule.getLocalVersion for the package.
        return DynamiteModule.getLocalVersion(context, packageName);
    }

    /**
     * Maps a failed Status to an exception. A Status with a resolution becomes a
     * ResolvableApiException; anything else becomes a plain ApiException.
     */
    @Override
    public Exception getException(Status status)
    {
        boolean hasResolution = status.hasResolution();
        return hasResolution ? new com.google.android.gms.common.api.ResolvableApiException(status) : new com.google.android.gms.common.api.ApiException(status);
    }

    /**
     * Queries the local and remote versions of a package through policy and reports which to use:
     * selection 1 picks remote, -1 picks local, and 0 means neither was found. mode decides the
     * query order, whether the remote lookup gets true or false as its third argument, and how
     * ties break.
     */
    public SelectionResult resolveVersion(Context contextName, String packageName, VersionPolicy policy) {
        SelectionResult versionResult = new SelectionResult();
        switch (mode) {
            // Remote first: a non-zero remote version wins outright and local is never queried.
            // Otherwise a non-zero local version is chosen. When both are 0, selection keeps
            // whatever value SelectionResult starts with.
            case 8:
                if ((versionResult.remoteVersion = policy.getRemoteVersion(contextName, packageName, true)) != 0) {
                    versionResult.selection = 1;
                } else if ((versionResult.localVersion = policy.getLocalVersion(contextName, packageName)) != 0) {
                    versionResult.selection = -1;
                }
                break;
            // Local first, mirroring the case above: a non-zero local version wins, and remote is
            // queried only when local is 0.
            case 9:
                if ((versionResult.localVersion = policy.getLocalVersion(contextName, packageName)) != 0) {
                    versionResult.selection = -1;
                } else if ((versionResult.remoteVersion = policy.getRemoteVersion(contextName, packageName, true)) != 0) {
                    versionResult.selection = 1;
                }
                break;
            // Remote only, queried with false. localVersion is never queried.
            case 10:
                versionResult.remoteVersion = policy.getRemoteVersion(contextName, packageName, false);
                versionResult.selection = versionResult.remoteVersion != 0 ? 1 : 0;
                break;
            // Both versions are queried, the higher one wins, and a tie goes to local. Local 3 and
            // remote 5 give 1, local 5 and remote 5 give -1, and local 0 with remote 0 gives 0.
            case 11: {
                versionResult.localVersion = policy.getLocalVersion(contextName, packageName);
                versionResult.remoteVersion = policy.getRemoteVersion(contextName, packageName, true);

                int localVersion = versionResult.localVersion;
                int remoteVersion = versionResult.remoteVersion;
                if (localVersion == 0 && remoteVersion == 0) {
                    versionResult.selection = 0;
                } else if (localVersion < remoteVersion) {
                    versionResult.selection = 1;
                } else {
                    versionResult.selection = -1;
                }
                break;
            }
            case 12: {
                versionResult.localVersion = policy.getLocalVersion(contextName, packageName);
                // Remote is queried with true only when no local version exists, and with false
                // otherwise.
                versionResult.remoteVersion = versionResult.localVersion == 0 ? policy.getRemoteVersion(contextName, packageName, true) : policy.getRemoteVersion(contextName, packageName, false);

                int localVersion = versionResult.localVersion;
                int remoteVersion = versionResult.remoteVersion;
                if (localVersion == 0 && remoteVersion == 0) {
                    versionResult.selection = 0;
                } else if (localVersion < remoteVersion) {
                    versionResult.selection = 1;
                } else {
                    versionResult.selection = -1;
                }
                break;
            }
            // Both are queried with true, and ties go to remote: local 5 and remote 5 give 1,
            // while local 6 and remote 5 give -1.
            case 13: {
                versionResult.localVersion = policy.getLocalVersion(contextName, packageName);
                versionResult.remoteVersion = policy.getRemoteVersion(contextName, packageName, true);

                int localVersion = versionResult.localVersion;
                int remoteVersion = versionResult.remoteVersion;
                if (localVersion == 0 && remoteVersion == 0) {
                    versionResult.selection = 0;
                } else if (remoteVersion >= localVersion) {
                    versionResult.selection = 1;
                } else {
                    versionResult.selection = -1;
                }
                break;
            }
            // Used for every other mode, including the 0 set by getInstance. Remote is queried
            // with true only when local is 0, and ties go to remote, so local 4 and remote 4 give
            // 1.
            default: {
                versionResult.localVersion = policy.getLocalVersion(contextName, packageName);
                versionResult.remoteVersion = versionResult.localVersion == 0 ? policy.getRemoteVersion(contextName, packageName, true) : policy.getRemoteVersion(contextName, packageName, false);

                int localVersion = versionResult.localVersion;
                int remoteVersion = versionResult.remoteVersion;
                if (localVersion == 0 && remoteVersion == 0) {
                    versionResult.selection = 0;
                } else if (remoteVersion >= localVersion) {
                    versionResult.selection = 1;
                } else {
                    versionResult.selection = -1;
                }
            }
        }
        return versionResult;
    }

    /**
     * Accepts 0 through size inclusive, the positions where an element may be inserted. With size
     * 3, index 3 passes while 4 and -1 throw.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }

    /**
     * Accepts 0 through size - 1, the positions of existing elements. With size 3, index 2 passes
     * and 3 throws; size 0 rejects every index.
     */
    public static void checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }
}
