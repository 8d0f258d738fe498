/*
 * Stores and reads the weather app's settings and runtime state in two Android SharedPreferences
 * stores. One is a private file named by APP_PREFERENCE, holding internal state such as first-run
 * flags, last location, error times, change flags and list selections. The other is the default
 * store from PreferenceManager, holding user options such as units, display toggles, colors, theme
 * and the update schedule. Each accessor maps one fixed key to one store and one value type; reads
 * return a hard-coded fallback when the key is absent, and writes commit at once. Callers get the
 * shared object through getInstance and may call accessors in any order, because each call fetches
 * its store afresh from AppRef.getContext().
 */
package com.drabeto.weather.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.drabeto.weather.R;

/**
 * A key written to one store can never be read through the other, so a new accessor must read and
 * write its key in the same store with the same type. The existing pairs all do this; for example,
 * setPressureUnit and getPressureUnit both use the default store with Strings.
 */
public class AppSharedPreferences {

	/**
	 * Name of the private preferences file. It is opened with MODE_PRIVATE, so the platform keeps
	 * it inside this app's own data directory.
	 */
	private static final String APP_PREFERENCE = "weather_preference";
	/**
	 * Created lazily by getInstance. Every field of the class is static, so the instance carries
	 * no state of its own.
	 */
	private static AppSharedPreferences m_Instance;
	/**
	 * Refreshed with the default store before each default-store read, and that read uses it on
	 * the very next line. No result depends on a value assigned by an earlier call.
	 */
	private static SharedPreferences preferences;

	/**
	 * Reads as true until setFirstRun(false) commits, so a fresh install reports a first run.
	 */
	private static final String KEY_FIRST_RUN = "first_run";
	/**
	 * A second first-run flag with its own key. It reads true on any install where this key was
	 * never written, whatever KEY_FIRST_RUN holds.
	 */
	private static final String KEY_FIRST_RUN_V = "first_run_v4540";
	/**
	 * Holds a String rather than a boolean. Its absent fallback is the text "false", so callers
	 * compare text.
	 */
	private static final String KEY_AUTO_LOC_REQ = "auto_loc_request";
	private static final String KEY_IS_GEOCODER = "is_geocoder";
	private static final String KEY_LAST_LOCA_TIME = "last_loc_time";
	private static final String KEY_LOCATION_COUNT = "location_count";
	/**
	 * Coordinates are kept as Strings and both read back as null until they are first written.
	 */
	private static final String KEY_LAST_LAT = "last_lat";
	private static final String KEY_LAST_LON = "last_lon";
	/**
	 * Three independent long values in the private file, each read as 0 until its setter writes
	 * it.
	 */
	private static final String KEY_ERROR_TIME = "error_time";
	private static final String KEY_ERROR_TIME_P2 = "error_time_p2";
	private static final String KEY_ERROR_TIME_P3 = "error_time_p3";
	
	private static final String KEY_LAST_SERVICE_UPDATE = "last_service_update";	
	/**
	 * The rater keys are a never-show boolean, a first-launch long and a launch-count long. All of
	 * them live in the private file.
	 */
	private static final String KEY_APPRATER_DONTSHOW = "apprater_dontshowagain";
	private static final String KEY_APPRATER_DATE_F_LAUNCH = "apprater_date_firstlaunch";
	private static final String KEY_APPRATER_LAUNCH_COUNT = "apprater_launch_count";

	/**
	 * The from and to times are hour:minute text in the default store, with fallbacks "06:00" and
	 * "00:00".
	 */
	private static final String KEY_TIME_FROM = "from_time";
	private static final String KEY_TIME_TO = "to_time";
	/**
	 * Stored as a String, so getUpdateInterval parses it and setUpdateInterval writes
	 * String.valueOf of the int.
	 */
	private static final String KEY_UPDATE_INTERVAL = "updates_interval";
	/**
	 * The Wi-Fi and roaming options each come as a plain key and an _auto key, all four in the
	 * default store. The Wi-Fi keys fall back to false and the roaming keys to true.
	 */
	private static final String KEY_WIFI = "wifi_only_updates";
	private static final String KEY_WIFI_AUTO = "wifi_only_updates_auto";
	private static final String KEY_Roaming = "roaming_updates";
	private static final String KEY_Roaming_AUTO = "roaming_updates_auto";
	private static final String KEY_PRESSURE_UNIT = "pressure_unit";
	private static final String KEY_WIND_UNIT = "wind_unit";
	private static final String KEY_TEMP_STATUS = "temp_statusbar";
	private static final String KEY_BATTERY_LEVEL = "battery_level";
	private static final String KEY_AUTO_GET_LOC = "get_my_location";
	private static final String KEY_DONT_USE_GPS = "dont_use_gps";
	private static final String KEY_UPDATE_ON_STARTUP = "updateOnStartup";
	/**
	 * The temperature format is a numeric code kept as text, which getTempFmt converts with
	 * Integer.parseInt.
	 */
	private static final String KEY_TEMP_FMT = "temp_unit";
	/**
	 * KEY_ALL_COND, KEY_ALERT_LIST_NAMES and KEY_ALERT_LIST each hold one comma-separated list in
	 * the private file.
	 */
	private static final String KEY_ALL_COND = "all_cond";
	private static final String KEY_ALERT_LIST_NAMES = "alert_list_name";
	private static final String KEY_ALERT_LIST = "alert_list";
	private static final String KEY_DATE_FORMAT = "get_date_format";
	private static final String KEY_ALERT_SOUND = "alert_sound";
	private static final String KEY_ALERT_SOUND_TITLE = "alert_sound_title";
	private static final String KEY_REMOVE_ZERO = "remove_hour_zero";
	
	private static final String KEY_SHOW_DATE = "show_date";
	private static final String KEY_SHOW_WEEK = "show_week";
	private static final String KEY_SHOW_HUMI = "show_humi";
	private static final String KEY_SHOW_WIND = "show_wind";
	private static final String KEY_SHOW_PRESSURE = "show_pressure";
	private static final String KEY_SHOW_HILOW = "show_hilow";
	private static final String KEY_CAL_NAME = "cal_app_name";
	private static final String KEY_CLOCK_NAME = "clock_app_name";
	private static final String KEY_CAL_PACKAGE = "cal_package";
	private static final String KEY_CAL_CLASS = "cal_class";
	private static final String KEY_CLOCK_PACKAGE = "clock_package";
	private static final String KEY_CLOCK_CLASS = "clock_class";
	private static final String KEY_APP_LANG = "app_lang";

	/**
	 * The color keys hold packed ARGB ints in the default store. Reading with getInt means a
	 * String stored under the same key would throw ClassCastException.
	 */
	private static final String KEY_TEXT_COLOR = "text_color";
	private static final String KEY_TEXT_SHADOW_COLOR = "text_shadow_color";
	private static final String KEY_ENABLE_TEXT_SHADOW = "enable_text_shadow";
	private static final String KEY_TRANS_BG = "trans_background";
	private static final String KEY_DARK_BACKGROUND = "dark_background";
	private static final String KEY_ASK_MAP_OPEN = "askBeforeOpenMap";
	/**
	 * Each alert slot pairs a content string with a time string. DEFAULT_ALERT_* below supplies
	 * the fallbacks for both.
	 */
	private static final String KEY_ALERT_NOW = "alert_now";
	private static final String KEY_ALERT_NOW_TIME = "alert_now_time";
	private static final String KEY_ALERT_DAY1 = "alert_day1";
	private static final String KEY_ALERT_DAY1_TIME = "alert_day1_time";
	private static final String KEY_WG_BG_COLOR = "widget_bg_color";
	private static final String KEY_WIDGET_FONT = "widget_font";
	private static final String KEY_CLOCK_FONT_SIZE = "clock_font_size";
	private static final String KEY_SHOW_DATETIME_NX1 = "show_datetime_nx1";
	private static final String KEY_DISPLAY_BATTERY = "display_battery";
	private static final String KEY_DISPLAY_LOCALTIME = "display_localtime";
	private static final String KEY_DISPLAY_ALARM = "display_alarm";
	private static final String KEY_USE_24_HRS = "use_24_hrs";
	private static final String KEY_FIXED_WIDGET_HEIGHT = "fixed_widget_height";
	private static final String KEY_ALLOW_ANIMATION = "allow_animation";
	private static final String KEY_UPDATE_TIMEFRAME = "update_timeframe";
	private static final String KEY_ENABLE_ALERT = "enableAlert";
	private static final String KEY_ENABLE_SOUND_ALERT = "enableSoundAlert";
	private static final String KEY_ENABLE_VIBRATION_ALERT = "enableVibrationAlert";
	/**
	 * The theme is read as a String and the icon set as an int, both from the default store.
	 */
	private static final String KEY_APP_THEME = "theme";
	private static final String KEY_THEME_ICONSET = "theme_iconset";
	
	/**
	 * This is a String flag with fallback text "false". The *_changed keys below are booleans in
	 * the private file; each reads false until its setter stores true.
	 */
	private static final String KEY_PREF_CHANGED = "preferences_Changes";
	private static final String KEY_ITEM_ADDED = "item_added";
	private static final String KEY_LANG_CHANGED = "lang_changed";
	private static final String KEY_PROVIDER_CHANGED = "provider_changed";
	private static final String KEY_WEATHER_PROVIDER = "weather_provider";
	private static final String KEY_SHOW_HOURLY = "show_hourly_forecast";
	private static final String KEY_TIMEZONE_CHANGED = "timezone_changed";
	private static final String KEY_STYLE_CHANGED = "style_changed";
	private static final String KEY_THEME_CHANGED = "theme_changed";
	private static final String KEY_NEW_LOCATION = "new_location";
	private static final String KEY_OPEN_PROVIDER = "open_provider";
	private static final String KEY_SHOW_FEELS_LIKE = "show_feels_like";
	private static final String KEY_SHOW_MOONPHASE = "show_moon_phase";
	/**
	 * The page and spinner indices are private-file ints that fall back to 0.
	 */
	private static final String KEY_CURRENT_PAGE_INDEX = "current_page_index";
	private static final String KEY_CURRENT_SPIN_INDEX = "current_spin_index";
	private static final String KEY_CURRENT_ANONY_SPIN_INDEX = "current_anony_spin_index";
	private static final String KEY_WEATHER_CHANGED = "weather_changed";
	private static final String KEY_WIDGET_STYLE = "widget_style";
	/**
	 * The ad type is a private-file int, 0 until setAdType writes it.
	 */
	private static final String KEY_AD_TYPE = "ad_type";
	private static final String KEY_LAST_ENFORCE_UPDATE = "last_enforce_update";
	
	// Defaults	
	private static final String DEFAULT_ALERT_NOW = "";
	/**
	 * Both alert time fallbacks are the same fixed year/month/day hour:minute text. It is returned
	 * whenever no alert time was stored.
	 */
	private static final String DEFAULT_ALERT_NOW_TIME = "2000/1/1 1:00";
	/**
	 * Both alert content fallbacks are empty, so an absent alert reads as an empty String, never
	 * null.
	 */
	private static final String DEFAULT_ALERT_DAY1 = "";
	private static final String DEFAULT_ALERT_DAY1_TIME = "2000/1/1 1:00";

	/**
	 * Synchronized so that concurrent first calls still create only one object; every later call
	 * returns the same m_Instance.
	 */
	public static synchronized AppSharedPreferences getInstance() {
		if (m_Instance == null) {
			m_Instance = new AppSharedPreferences();
		}
		return m_Instance;
	}
	
	/**
	 * The private-file readers reopen the APP_PREFERENCE file through AppRef.getContext() on each
	 * call and return defaultValue when the key is absent. If the key holds another type,
	 * SharedPreferences throws ClassCastException.
	 */
	private boolean getBooleanPreferences(String key, boolean defaultValue){
		return AppRef.getContext().getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
				.getBoolean(key, defaultValue);
	}

	private int getIntPreferences(String key, int defaultValue){
		return AppRef.getContext().getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
				.getInt(key, defaultValue);
	}
	
	private long getLongPreferences(String key, long defaultValue){
		return AppRef.getContext().getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
				.getLong(key, defaultValue);
	}
	
	/**
	 * getString returns defaultValue as given, so a null fallback comes back as null.
	 */
	private String getStringPreferences(String key, String defaultValue){
		return AppRef.getContext().getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
				.getString(key, defaultValue);
	}	
	
	/**
	 * Default settings
	 */
	
	private boolean setBooleanDefaultPreferences(String key, boolean value){
		// The default-store writers target PreferenceManager's default file. commit() writes
		// synchronously and reports success; this boolean variant and the int variant pass that
		// result back.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext())
				.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	private boolean setIntDefaultPreferences(String key, int value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext())
				.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	/**
	 * Drops the commit result, so a failed write is not visible to callers.
	 */
	private void setStringDefaultPreferences(String key, String value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext())
				.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * The private-file writers open a new Editor, put one key and commit at once. Each setter call
	 * is therefore its own blocking disk write on the calling thread.
	 */
	private void setBooleanPreferences(String key, boolean value){
		SharedPreferences.Editor editor = AppRef.getContext()
				.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private void setIntPreferences(String key, int value){
		SharedPreferences.Editor editor = AppRef.getContext()
				.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	private void setLongPreferences(String key, long value){
		SharedPreferences.Editor editor = AppRef.getContext()
				.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Editor.putString with a null value acts like remove(key). The next read then returns that
	 * getter's fallback.
	 */
	private void setStringPreferences(String key, String value){
		SharedPreferences.Editor editor = AppRef.getContext()
				.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * GET
	 */
	
	public boolean isFirstRun() {		
		// Returns true until setFirstRun(false) has committed.
		return getBooleanPreferences(KEY_FIRST_RUN, true);
	}	
	
	public boolean isFirstRunV() {		
		return getBooleanPreferences(KEY_FIRST_RUN_V, true);
	}
	
	/**
	 * Reads 0 until setAppFirstLaunch stores a value.
	 */
	public long getAppFirstLaunch() {		
		return getLongPreferences(KEY_APPRATER_DATE_F_LAUNCH, 0);
	}
	
	/**
	 * An absent key gives the text "false", not a boolean, so test the result with equals.
	 */
	public String getAutoLocRequest() {		
		return getStringPreferences(KEY_AUTO_LOC_REQ, "false");
	}

	public boolean isGeoCoder() {		
		return getBooleanPreferences(KEY_IS_GEOCODER, false);
	}

	public boolean isNewLocation() {		
		return getBooleanPreferences(KEY_NEW_LOCATION, false);
	}

	public long getLastServiceUpdate() {		
		return getLongPreferences(KEY_LAST_SERVICE_UPDATE, 0);
	}
	
	public long getLastEnforceUpdate() {		
		return getLongPreferences(KEY_LAST_ENFORCE_UPDATE, 0);
	}

	public long getLastLocTime() {		
		return getLongPreferences(KEY_LAST_LOCA_TIME, 0);
	}

	/**
	 * Reads 0 until setLocationsCount writes a value.
	 */
	public int getLocationsCount() {		
		return getIntPreferences(KEY_LOCATION_COUNT, 0);
	}
	
	/**
	 * Returns null when no latitude was ever stored, so check for null before parsing the text.
	 */
	public String getLastLat() {		
		return getStringPreferences(KEY_LAST_LAT, null);
	}

	public String getLastLon() {		
		return getStringPreferences(KEY_LAST_LON, null);
	}
	
	public long getErrorTime() {		
		return getLongPreferences(KEY_ERROR_TIME, 0);
	}
	
	public long getErrorTimeP2() {		
		return getLongPreferences(KEY_ERROR_TIME_P2, 0);
	}
	
	public long getErrorTimeP3() {		
		return getLongPreferences(KEY_ERROR_TIME_P3, 0);
	}

	public boolean isRaterDontShow() {		
		return getBooleanPreferences(KEY_APPRATER_DONTSHOW, false);
	}

	/**
	 * Read with getLong, so the value must have been written by setAppLaunchCount's putLong. An
	 * int stored under this key would throw ClassCastException here.
	 */
	public long getAppLaunchCount() {		
		return getLongPreferences(KEY_APPRATER_LAUNCH_COUNT, 0);
	}

	
	/**
	 * SET
	 */
	
	public void setFirstRun(boolean value) {		
		setBooleanPreferences(KEY_FIRST_RUN, value);
		return;
	}
	
	public void setFirstRunV(boolean value) {		
		setBooleanPreferences(KEY_FIRST_RUN_V, value);
		return;
	}
	
	/**
	 * setAutoLocRequest(null) removes the key, after which getAutoLocRequest reads "false" again.
	 */
	public void setAutoLocRequest(String value) {		
		setStringPreferences(KEY_AUTO_LOC_REQ, value);
		return;
	}

	public void setGeoCoder(boolean value) {		
		setBooleanPreferences(KEY_IS_GEOCODER, value);
		return;
	}

	public void setNewLocation(boolean value) {		
		setBooleanPreferences(KEY_NEW_LOCATION, value);
		return;
	}

	public void setLastServiceUpdate(long value) {		
		setLongPreferences(KEY_LAST_SERVICE_UPDATE, value);
		return;
	}
	
	public void setLastEnforceUpdate(long value) {		
		setLongPreferences(KEY_LAST_ENFORCE_UPDATE, value);
		return;
	}

	public void setLastLocTime(long value) {		
		setLongPreferences(KEY_LAST_LOCA_TIME, value);
		return;
	}

	public void setLocationsCount(int value) {		
		setIntPreferences(KEY_LOCATION_COUNT, value);
		return;
	}
	
	/**
	 * setLastLat(null) removes the key, which restores the null fallback in getLastLat.
	 */
	public void setLastLat(String value) {		
		setStringPreferences(KEY_LAST_LAT, value);
		return;
	}

	public void setLastLon(String value) {		
		setStringPreferences(KEY_LAST_LON, value);
		return;
	}
	
	public void setErrorTime(long value) {		
		setLongPreferences(KEY_ERROR_TIME, value);
		return;
	}
	
	public void setErrorTimeP2(long value) {		
		setLongPreferences(KEY_ERROR_TIME_P2, value);
		return;
	}
	
	public void setErrorTimeP3(long value) {		
		setLongPreferences(KEY_ERROR_TIME_P3, value);
		return;
	}

	public void setAppFirstLaunch(long value) {		
		setLongPreferences(KEY_APPRATER_DATE_F_LAUNCH, value);
		return;
	}

	public void setRaterDontShow(boolean value) {		
		setBooleanPreferences(KEY_APPRATER_DONTSHOW, value);
		return;
	}
	
	/**
	 * Kept as a long so that it matches the getLong read in getAppLaunchCount.
	 */
	public void setAppLaunchCount(long value) {		
		setLongPreferences(KEY_APPRATER_LAUNCH_COUNT, value);
		return;
	}
	
	
	/* Get shared preferences */	
	
	public boolean AutoLocation() {		
		// Auto location falls back to true, so it stays on until false is stored under
		// KEY_AUTO_GET_LOC.
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_AUTO_GET_LOC, true);
	}
	
	
	public boolean DontUseGps() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_DONT_USE_GPS, false);
	}

	public boolean OnlyWifi() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_WIFI, false);
	}
	
	public boolean OnlyWifiAuto() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_WIFI_AUTO, false);
	}
	
	public boolean UpdateInRoaming() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Roaming updates fall back to allowed (true), unlike the Wi-Fi-only options, which fall
		// back to false.
		return preferences.getBoolean(KEY_Roaming, true);
	}
	
	public boolean UpdateInRoamingAuto() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_Roaming_AUTO, true);
	}
	
	/**
	 * Only reads the flag and never changes it; the fallback is true.
	 */
	public boolean toggleTempStatus() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_TEMP_STATUS, true);
	}
	
	public boolean isTransBG() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_TRANS_BG, false);
	}

	public boolean showDateTimeNx1() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_SHOW_DATETIME_NX1, true);
	}

	public boolean allowAnimation() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_ALLOW_ANIMATION, true);
	}

	public boolean fixedWidgetHeight() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_FIXED_WIDGET_HEIGHT, false);
	}

	/**
	 * Read from the private file, unlike the display options around it, which use the default
	 * store.
	 */
	public int getAdType() {		
		return getIntPreferences(KEY_AD_TYPE, 0);
	}

	public boolean displayBatteryLevel() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_DISPLAY_BATTERY, true);
	}

	public boolean displayLocalTime() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_DISPLAY_LOCALTIME, true);
	}

	public boolean displayNextAlarm() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_DISPLAY_ALARM, true);
	}
	
	public boolean removeHourZero() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_REMOVE_ZERO, false);
	}
	
	public boolean is24Hours() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// The fallback is computed by DateServices.is24TimeFormat() on every call. While the key
		// is absent, the result follows that method rather than a fixed value.
		return preferences.getBoolean(KEY_USE_24_HRS, DateServices.is24TimeFormat());
	}
	
	public String getUpdateFromTime() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Returns hour:minute text, "06:00" when absent. Parsing it is left to callers.
		return preferences.getString(KEY_TIME_FROM, "06:00");
	}
	
	public String getUpdateToTime() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getString(KEY_TIME_TO, "00:00");
	}
	
	public int getUpdateInterval() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// The interval is kept as text; the fallback "60" parses to 60.
		String value = preferences.getString(KEY_UPDATE_INTERVAL, "60");
        // Throws NumberFormatException if the stored text is not a decimal int, for example "1.5".
        return Integer.parseInt(value);
	}
	
	public boolean isUpdateTimeframe() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_UPDATE_TIMEFRAME, false);
	}

	public boolean alertEnabled() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_ENABLE_ALERT, true);
	}

	public boolean alertSoundEnabled() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_ENABLE_SOUND_ALERT, true);
	}

	public boolean alertVibrationEnabled() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_ENABLE_VIBRATION_ALERT, true);
	}

	public String getAppTheme() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Falls back to the theme text "light"; setAppTheme writes the same key in the same store.
		return preferences.getString(KEY_APP_THEME, "light");
	}
	public int getIconSet() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Read with getInt, matching the putInt in setIconSet; the fallback is set 1.
		return preferences.getInt(KEY_THEME_ICONSET, 1);
	}

	public String getWeatherProvider() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Falls back to the provider name text "OpenWeatherMap". setWeatherProvider overwrites it
		// in the same default store.
		return preferences.getString(KEY_WEATHER_PROVIDER, "OpenWeatherMap");
	}

	public int getWidgetBGColor() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Java evaluates the argument first, so R.color.default_bg is resolved through Resources
		// on every call, even when a color is stored.
		return preferences.getInt(KEY_WG_BG_COLOR, AppRef.getContext().getResources().getColor(R.color.default_bg));
	}
	
	public int getTextColor() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Falls back to Color.WHITE as a packed ARGB int.
		return preferences.getInt(KEY_TEXT_COLOR, Color.WHITE);
	}
	
	public int getClockFontSize() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// The size is stored as text; the fallback "45" parses to 45, and non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(preferences.getString(KEY_CLOCK_FONT_SIZE, "45"));
	}
	
	public String getWidgetFont() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Falls back to a font file name; the text is returned as stored.
		return preferences.getString(KEY_WIDGET_FONT, "Helvetica.ttf");
	}
	
	public boolean isUpdateOnStartup() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_UPDATE_ON_STARTUP, false);
	}

	public boolean enableTextShadow() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Text shadow is on by default (true).
		return preferences.getBoolean(KEY_ENABLE_TEXT_SHADOW, true);
	}

	public boolean showHourlyForecast() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_SHOW_HOURLY, false);
	}

	public boolean showFeelsLike() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_SHOW_FEELS_LIKE, true);
	}
	
	public boolean showMoonPhase() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_SHOW_MOONPHASE, false);
	}
	
	
	public int getTempFmt() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// setTempFmt stores the code as a String. The fallback "0" parses to 0, and non-numeric
		// text throws NumberFormatException.
		return Integer.parseInt(preferences.getString(KEY_TEMP_FMT, "0"));
	}	
	
	public String getAllConditions() {		
		// Comma-separated condition ids, 43 in the fallback. Its order matches getAllCondNames
		// entry for entry, so splitting both on commas pairs id i with name i.
		return getStringPreferences(KEY_ALL_COND, "chance_of_rain,chance_of_showers,chance_of_snow,chance_of_snow_showers,chance_of_storm,chance_of_tstorm,clear,cloudy,drizzle,dust,fair,flurries,fog,freezing_drizzle,hail,haze,heavy_rain,icy,light_rain,light_snow,mist,mostly_cloudy,mostly_sunny,overcast,partly_cloudy,partly_sunny,rain,rain_and_snow,rain_showers,scattered_showers,scattered_thunderstorms,showers,sleet,smoke,snow,snow_showers,sunny,thunderstorm,chance_of_ice,storm,sand,freezing_rain,snow_storm");
	}
	
	public String getAllCondNames() {
		// A new StringHandler looks up each display name. All 43 lookups run on every call,
		// because the fallback argument is built before getStringPreferences checks the key.
		StringHandler sh = new StringHandler();
		// Once setAllCondNames has stored a value, that text is returned and the names looked up
		// for the fallback are thrown away.
		return getStringPreferences(KEY_ALERT_LIST_NAMES, sh.getStringByName("chance_of_rain")
				+ ","
				+ sh.getStringByName("chance_of_showers")
				+ ","
				+ sh.getStringByName("chance_of_snow")
				+ ","
				+ sh.getStringByName("chance_of_snow_showers")
				+ ","
				+ sh.getStringByName("chance_of_storm")
				+ ","
				+ sh.getStringByName("chance_of_tstorm")
				+ ","
				+ sh.getStringByName("clear")
				+ ","
				+ sh.getStringByName("cloudy")
				+ ","
				+ sh.getStringByName("drizzle")
				+ ","
				+ sh.getStringByName("dust")
				+ ","
				+ sh.getStringByName("fair")
				+ ","
				+ sh.getStringByName("flurries")
				+ ","
				+ sh.getStringByName("fog")
				+ ","
				+ sh.getStringByName("freezing_drizzle")
				+ ","
				+ sh.getStringByName("hail")
				+ ","
				+ sh.getStringByName("haze")
				+ ","
				+ sh.getStringByName("heavy_rain")
				+ ","
				+ sh.getStringByName("icy")
				+ ","
				+ sh.getStringByName("light_rain")
				+ ","
				+ sh.getStringByName("light_snow")
				+ ","
				+ sh.getStringByName("mist")
				+ ","
				+ sh.getStringByName("mostly_cloudy")
				+ ","
				+ sh.getStringByName("mostly_sunny")
				+ ","
				+ sh.getStringByName("overcast")
				+ ","
				+ sh.getStringByName("partly_cloudy")
				+ ","
				+ sh.getStringByName("partly_sunny")
				+ ","
				+ sh.getStringByName("rain")
				+ ","
				+ sh.getStringByName("rain_and_snow")
				+ ","
				+ sh.getStringByName("rain_showers")
				+ ","
				+ sh.getStringByName("scattered_showers")
				+ ","
				+ sh.getStringByName("scattered_thunderstorms")
				+ ","
				+ sh.getStringByName("showers")
				+ ","
				+ sh.getStringByName("sleet")
				+ ","
				+ sh.getStringByName("smoke")
				+ ","
				+ sh.getStringByName("snow")
				+ ","
				+ sh.getStringByName("snow_showers")
				+ ","
				+ sh.getStringByName("sunny")
				+ ","
				+ sh.getStringByName("thunderstorm")
				+ ","
				+ sh.getStringByName("chance_of_ice")
				+ ","
				+ sh.getStringByName("storm")
				+ ","
				+ sh.getStringByName("sand")
				+ ","
				+ sh.getStringByName("freezing_rain")
				+ ","
				+ sh.getStringByName("snow_storm"));
	}
	
	public String getPressureUnit() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Falls back to "hPa"; setPressureUnit writes the same key as a String.
		return preferences.getString(KEY_PRESSURE_UNIT, "hPa");
	}

	public String getWindUnit() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Falls back to "mph"; setWindUnit writes the same key as a String.
		return preferences.getString(KEY_WIND_UNIT, "mph");
	}
	
	public int getBatteryLevel() {		
		// A private-file int, 0 until setBatteryLevel writes it.
		return getIntPreferences(KEY_BATTERY_LEVEL, 0);
	}
	
	public int getBackground() {		
		// An int value, 0 until setBackground writes it.
		return getIntPreferences(KEY_DARK_BACKGROUND, 0);
	}
	
	public boolean languageChanged() {		
		return getBooleanPreferences(KEY_LANG_CHANGED, false);
	}
	
	public String getPreferencesChanged() {		
		// Returns the text "false" when absent. setPreferencesChanged accepts any string, so
		// callers compare text.
		return getStringPreferences(KEY_PREF_CHANGED, "false");
	}
	
	public String getDateFormat() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Returns the stored pattern text or the fixed fallback without checking it, so a bad
		// pattern shows up only where it is applied.
		return preferences.getString(KEY_DATE_FORMAT, "MMM dd, yyyy - E");	
	}
	
	public String getAlertList() {		
		// The fallback lists 14 condition ids, and each one also appears in getAllConditions'
		// fallback. The default alert set is thus a subset of the known condition ids.
		return getStringPreferences(KEY_ALERT_LIST, "thunderstorm,snow_storm,storm,chance_of_tstorm,chance_of_showers,freezing_drizzle,freezing_rain,heavy_rain,dust,icy,smoke,snow_showers,sand,rain_showers");
	}
	
	public String getAlertNow() {		
		return getStringPreferences(KEY_ALERT_NOW, DEFAULT_ALERT_NOW);
	}
	
	public String getAlertNowTime() {		
		// Returns the fixed fallback time text from DEFAULT_ALERT_NOW_TIME until setAlertNowTime
		// writes a value.
		return getStringPreferences(KEY_ALERT_NOW_TIME, DEFAULT_ALERT_NOW_TIME);
	}

	public String getAlertDay1() {		
		return getStringPreferences(KEY_ALERT_DAY1, DEFAULT_ALERT_DAY1);
	}
	
	public String getAlertDay1Time() {		
		return getStringPreferences(KEY_ALERT_DAY1_TIME, DEFAULT_ALERT_DAY1_TIME);
	}
	
	public String getAlertSound() {		
		// The sound and its title are stored separately, so setting one leaves the other
		// unchanged.
		return getStringPreferences(KEY_ALERT_SOUND, "");
	}
	
	public String getAlertSoundTitle() {		
		return getStringPreferences(KEY_ALERT_SOUND_TITLE, "");
	}

	public String getClockPackage() {		
		// The clock and calendar package, class and name are six separate private-file keys with
		// empty fallbacks, and each is written by its own setter.
		return getStringPreferences(KEY_CLOCK_PACKAGE, "");
	}

	public String getClockClass() {		
		return getStringPreferences(KEY_CLOCK_CLASS, "");
	}

	public String getCalPackage() {		
		return getStringPreferences(KEY_CAL_PACKAGE, "");
	}

	public String getCalClass() {		
		return getStringPreferences(KEY_CAL_CLASS, "");
	}
	
	public String getCalAppName() {		
		return getStringPreferences(KEY_CAL_NAME, "");
	}
	
	public String getClockAppName() {		
		return getStringPreferences(KEY_CLOCK_NAME, "");
	}

	public String getAppLang() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Falls back to null, so a language that was never set reads as null rather than as text.
		return preferences.getString(KEY_APP_LANG, null);
	}
		
	public int getTextShadowColor() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// As with the background color, the resource fallback is resolved on every call before the
		// stored value is checked.
		return preferences.getInt(KEY_TEXT_SHADOW_COLOR, AppRef.getContext().getResources().getColor(R.color.text_shadow_default));
	}

	public boolean isAskBeforeOpenMap() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Falls back to true; setAskBeforeOpenMap writes the same key in the default store.
		return preferences.getBoolean(KEY_ASK_MAP_OPEN, true);
	}

	public int getCurrentPageIndex() {		
		// The indices fall back to 0, the first position, until their setters store a value.
		return getIntPreferences(KEY_CURRENT_PAGE_INDEX, 0);
	}
	
	public int getCurrentSpinIndex() {		
		return getIntPreferences(KEY_CURRENT_SPIN_INDEX, 0);
	}
	
	public int getCurrentAnonySpinIndex() {		
		return getIntPreferences(KEY_CURRENT_ANONY_SPIN_INDEX, 0);
	}
	
	public boolean showWeek() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_SHOW_WEEK, false);
	}
	
	public boolean isShowDate() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_SHOW_DATE, true);
	}
	
	public boolean isShowWind() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_SHOW_WIND, true);
	}

	public boolean isShowHumi() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_SHOW_HUMI, true);
	}
	
	public boolean isShowPressure() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_SHOW_PRESSURE, true);
	}

	public boolean isShowHiLow() {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		return preferences.getBoolean(KEY_SHOW_HILOW, true);
	}

	public boolean timezoneChanged() {		
		// Each of these change flags reads false until its setter stores true, and it stays true
		// until false is written.
		return getBooleanPreferences(KEY_TIMEZONE_CHANGED, false);
	}
	
	public boolean styleChanged() {		
		return getBooleanPreferences(KEY_STYLE_CHANGED, false);
	}
	
	public boolean itemAdded() {		
		return getBooleanPreferences(KEY_ITEM_ADDED, false);
	}
	
	public int getWidgetStyle() {		
		return getIntPreferences(KEY_WIDGET_STYLE, 0);
	}
	
	public boolean providerChanged() {		
		return getBooleanPreferences(KEY_PROVIDER_CHANGED, false);
	}

	public boolean openProvider() {		
		return getBooleanPreferences(KEY_OPEN_PROVIDER, false);
	}

	public boolean weatherChanged() {		
		return getBooleanPreferences(KEY_WEATHER_CHANGED, false);
	}
	
	public boolean themeChanged() {		
		return getBooleanPreferences(KEY_THEME_CHANGED, false);
	}
	
	/* Set shared preferences */
	
	public void setLanguageChanged(boolean status) {		
		// Writes the private file, matching the read in languageChanged.
		setBooleanPreferences(KEY_LANG_CHANGED, status);
	}
	
	public void setPreferencesChanged(String status) {		
		setStringPreferences(KEY_PREF_CHANGED, status);
	}

	public void setBackground(int background) {		
		setIntPreferences(KEY_DARK_BACKGROUND, background);
	}

	public void setBatteryLevel(int value) {		
		setIntPreferences(KEY_BATTERY_LEVEL, value);
	}

	public void setPressureUnit(String unit) {		
		// The unit setters write Strings to the default store, matching the getString reads in
		// getPressureUnit and getWindUnit.
		setStringDefaultPreferences(KEY_PRESSURE_UNIT, unit);
	}
	
	public void setWindUnit(String unit) {		
		setStringDefaultPreferences(KEY_WIND_UNIT, unit);
	}
	
	public void setTempFmt(String unit) {		
		// Stored exactly as given. getTempFmt later parses it, so only decimal digits such as "0"
		// read back without an exception.
		setStringDefaultPreferences(KEY_TEMP_FMT, unit);
	}
	
	public void setAllCondNames(String value) {		
		// Index pairing with getAllConditions holds only while this value keeps the same
		// comma-separated order.
		setStringPreferences(KEY_ALERT_LIST_NAMES, value);
	}
	
	public void setAlertList(String value) {		
		setStringPreferences(KEY_ALERT_LIST, value);
	}
	
	public void setAlertNow(String value) {		
		setStringPreferences(KEY_ALERT_NOW, value);
	}
	
	public void setAlertNowTime(String value) {		
		setStringPreferences(KEY_ALERT_NOW_TIME, value);
	}
	
	public void setAlertDay1(String value) {		
		setStringPreferences(KEY_ALERT_DAY1, value);
	}
	
	public void setAlertDay1Time(String value) {		
		setStringPreferences(KEY_ALERT_DAY1_TIME, value);
	}
	
	public void setAlertSound(String value) {		
		setStringPreferences(KEY_ALERT_SOUND, value);
	}
	
	public void setAlertSoundTitle(String value) {		
		setStringPreferences(KEY_ALERT_SOUND_TITLE, value);
	}
	
	public void setAppLang(String value) {		
		// setAppLang(null) removes the key, so getAppLang returns null again.
		setStringDefaultPreferences(KEY_APP_LANG, value);		
	}
	
	public void setAskBeforeOpenMap(boolean value) {		
		// The commit result returned by setBooleanDefaultPreferences is dropped here.
		setBooleanDefaultPreferences(KEY_ASK_MAP_OPEN, value);		
	}
	
	public void setWidgetBGColor(int color) {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// An int write to the default store, matching getWidgetBGColor's getInt. Once a value is
		// stored, the R.color.default_bg fallback no longer applies.
		setIntDefaultPreferences(KEY_WG_BG_COLOR, color);		
	}
	
	public void setTextColor(int color) {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		setIntDefaultPreferences(KEY_TEXT_COLOR, color);		
	}
	
	public void setUpdateInterval(int value) {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Converts the int to text, so 30 becomes "30", which getUpdateInterval's parseInt reads
		// back as 30.
		setStringDefaultPreferences(KEY_UPDATE_INTERVAL, String.valueOf(value));		
	}	
		
	public void setTextShadowColor(int color) {		
		preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.getContext());
		// Stored as an int, matching the getInt read in getTextShadowColor.
		setIntDefaultPreferences(KEY_TEXT_SHADOW_COLOR, color);		
	}
	
	public void setIconSet(int set) {		
		// putInt keeps the type that getIconSet reads with getInt.
		setIntDefaultPreferences(KEY_THEME_ICONSET, set);		
	}
	
	public void setAppTheme(String theme) {		
		setStringDefaultPreferences(KEY_APP_THEME, theme);		
	}
	
	public void setWeatherProvider(String provider) {		
		setStringDefaultPreferences(KEY_WEATHER_PROVIDER, provider);		
	}
	
	public void setCurrentPageIndex(int value) {		
		// Writes the private file, read back by getCurrentPageIndex.
		setIntPreferences(KEY_CURRENT_PAGE_INDEX, value);		
	}
	
	public void setCurrentSpinIndex(int value) {		
		setIntPreferences(KEY_CURRENT_SPIN_INDEX, value);		
	}
	
	public void setCalPackage(String value) {		
		setStringPreferences(KEY_CAL_PACKAGE, value);		
	}
	
	public void setCalAppName(String value) {		
		setStringPreferences(KEY_CAL_NAME, value);		
	}
	
	public void setClockAppName(String value) {		
		setStringPreferences(KEY_CLOCK_NAME, value);		
	}
	
	public void setCalClass(String value) {		
		setStringPreferences(KEY_CAL_CLASS, value);		
	}
	
	public void setClockPackage(String value) {		
		setStringPreferences(KEY_CLOCK_PACKAGE, value);		
	}
	
	public void setClockClass(String value) {		
		setStringPreferences(KEY_CLOCK_CLASS, value);		
	}

	public void setItemAdded(boolean value) {		
		setBooleanPreferences(KEY_ITEM_ADDED, value);		
	}

	public void setStyleChanged(boolean value) {		
		setBooleanPreferences(KEY_STYLE_CHANGED, value);		
	}
	
	public void setProviderChanged(boolean value) {		
		setBooleanPreferences(KEY_PROVIDER_CHANGED, value);		
	}

	public void setOpenProvider(boolean value) {		
		setBooleanPreferences(KEY_OPEN_PROVIDER, value);		
	}

	public void setThemeChanged(boolean value) {		
		setBooleanPreferences(KEY_THEME_CHANGED, value);		
	}
	
	public void setTimezoneChanged(boolean value) {		
		setBooleanPreferences(KEY_TIMEZONE_CHANGED, value);		
	}

	public void setCurrentAnonySpinIndex(int value) {		
		// Writes the private file, read back by getCurrentAnonySpinIndex, which falls back to 0.
		setIntPreferences(KEY_CURRENT_ANONY_SPIN_INDEX, value);		
	}

	public void setWeatherChanged(boolean value) {		
		setBooleanPreferences(KEY_WEATHER_CHANGED, value);		
	}

	public void setWidgetStyle(int value) {		
		setIntPreferences(KEY_WIDGET_STYLE, value);		
	}

	public void setAdType(int value) {		
		// A private-file int, read by getAdType, which returns 0 until a value is set.
		setIntPreferences(KEY_AD_TYPE, value);		
	}
}
