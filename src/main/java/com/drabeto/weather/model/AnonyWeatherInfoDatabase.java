/*
 * Defines the SQLite schema for stored weather: one table of locations with their current
 * conditions, and two forecast tables whose rows point back to a location through location_id. The
 * Android helper calls onCreate when the database file does not yet exist. It calls onUpgrade when
 * the version passed to its constructor is higher than the one stored in the file. The public
 * table and column constants let other code build queries, so each one must match the name written
 * in the create statements exactly.
 */
package com.drabeto.weather.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AnonyWeatherInfoDatabase extends SQLiteOpenHelper {
	/**
	 * Each COLUMN_ value is a column name from the create statements below. The _d and _h suffixes
	 * mark day and hour forecast columns. Names without a suffix belong to the location table,
	 * except uvi, which the day table also has, and location_id, which all three tables share.
	 */
	public static final String COLUMN_ACCU_PRECIP = "accumulatedPrecipitation";
	public static final String COLUMN_CONDITION = "condition";
	public static final String COLUMN_CONDITION_DAYFORECAST = "condition_d";
	public static final String COLUMN_CONDITION_HOURFORECAST = "condition_h";
	public static final String COLUMN_DATE = "date_d";
	public static final String COLUMN_DET_ADDRESS = "weather_detailed_address";
	public static final String COLUMN_FEELS_LIKE_C = "feels_like_c";
	public static final String COLUMN_FEELS_LIKE_C_HOURFORECAST = "feelslike_c_h";
	public static final String COLUMN_FEELS_LIKE_F = "feels_like_f";
	public static final String COLUMN_FEELS_LIKE_F_HOURFORECAST = "feelslike_f_h";
	public static final String COLUMN_HIGH_C = "high_c_d";
	public static final String COLUMN_HIGH_F = "high_f_d";
	public static final String COLUMN_HOUR_PRECIP = "hourPrecipitation";
	public static final String COLUMN_HUMI = "humi";
	public static final String COLUMN_HUMI_DAY = "humidityday_d";
	public static final String COLUMN_HUMI_HOURFORECAST = "humidity_h";
	/**
	 * location_id is the autoincrement key of the location table and a not-null column in both
	 * forecast tables. No foreign key is declared, so deleting a location does not delete its
	 * forecast rows.
	 */
	public static final String COLUMN_ID = "location_id";
	public static final String COLUMN_IMAGECODE = "image_code";
	public static final String COLUMN_IMAGECODE_DAYFORECAST = "image_code_d";
	public static final String COLUMN_IMAGECODE_HOURFORECAST = "image_code_h";
	public static final String COLUMN_LAST_UPDATE = "weather_last_update";
	public static final String COLUMN_LOCATION = "location_name";
	public static final String COLUMN_LOCATION_LAT = "location_latitude";
	public static final String COLUMN_LOCATION_LON = "location_longitude";
	public static final String COLUMN_LOCDATETIME = "locdatetime_h";
	public static final String COLUMN_LOW_C = "low_c_d";
	public static final String COLUMN_LOW_F = "low_f_d";
	public static final String COLUMN_PRECIP_DAY = "precip_day_d";
	public static final String COLUMN_PRECIP_HOURFORECAST = "precip_h";
	public static final String COLUMN_PRECIP_NIGHT = "precip_night_d";
	public static final String COLUMN_PRESSURE = "pressure";
	public static final String COLUMN_SKYCODE = "skycode";
	public static final String COLUMN_SKYCODE_DAY = "skycodeday_d";
	public static final String COLUMN_SKYCODE_HOURFORECAST = "skycode_h";
	public static final String COLUMN_SUNRISE = "sunrise";
	public static final String COLUMN_SUNRISE_DAYFORECAST = "sunrise_d";
	public static final String COLUMN_SUNSET = "sunset";
	public static final String COLUMN_SUNSET_DAYFORECAST = "sunset_d";
	public static final String COLUMN_TEMP_C = "temp_c";
	public static final String COLUMN_TEMP_C_HOURFORECAST = "temp_c_h";
	public static final String COLUMN_TEMP_F = "temp_f";
	public static final String COLUMN_TEMP_F_HOURFORECAST = "temp_f_h";
	public static final String COLUMN_UVI = "uvi";
	public static final String COLUMN_UVI_DAYFORECAST = "uvi_d";
	public static final String COLUMN_UVI_DESC = "uvidescription";
	public static final String COLUMN_UVI_HOURFORECAST = "uvi_h";
	public static final String COLUMN_VISIBILITY = "visibility";
	public static final String COLUMN_WEEKDAY = "weekday_d";
	public static final String COLUMN_WIND = "wind";
	public static final String COLUMN_WIND_TEXT_DAY = "windtextday_d";
	public static final String COLUMN_WIND_TEXT_HOURFORECAST = "windtext_h";
	private static final String DATABASE_NAME = "anony_weather_info_v2.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * These create strings repeat the statements onCreate runs, but onCreate passes its own
	 * literals. A schema change has to be made in both places for these constants to stay
	 * accurate.
	 */
	private static final String DAYFORECAST_CREATE = "create table anony_day_forecast_info_v2( ROW_id_d integer primary key autoincrement, location_id integer not null, low_c_d text, high_c_d text, low_f_d text, high_f_d text,skycodeday_d text,image_code_d integer,date_d text,precip_day_d integer,precip_night_d integer,windtextday_d text,humidityday_d text,sunrise_d text,sunset_d text,uvi_d text,weekday_d text,uvi text,condition_d text);";
	private static final String HOURFORECAST_CREATE = "create table anony_hour_forecast_info_v2( row_id_h integer primary key autoincrement, location_id integer not null, locdatetime_h text, skycode_h text, image_code_h integer, temp_c_h text,temp_f_h text,feelslike_c_h text,feelslike_f_h text,windtext_h text,humidity_h text,precip_h text,uvi_h text,condition_h text);";
	private static final String LOCATION_CREATE = "create table anony_weather_info_v2( location_id integer primary key autoincrement, location_name text not null, location_latitude text, location_longitude text, weather_detailed_address text, weather_last_update text,temp_c text,temp_f text,feels_like_c text,feels_like_f text,sunrise text,sunset text,image_code integer,wind text,humi text,skycode text,uvi text,uvidescription text,pressure text,visibility text,hourPrecipitation text,accumulatedPrecipitation text,condition text);";
	public static final String ROW_ID_DAYFORECAST = "ROW_id_d";
	public static final String ROW_ID_HOURFORECAST = "row_id_h";
	public static final String TABLE_DAY_FORECAST_INFO = "anony_day_forecast_info_v2";
	public static final String TABLE_HOUR_FORECAST_INFO = "anony_hour_forecast_info_v2";
	public static final String TABLE_WEATHER_INFO = "anony_weather_info_v2";

	public AnonyWeatherInfoDatabase(Context context) {
		// The name and version are passed as literals equal to DATABASE_NAME and DATABASE_VERSION;
		// this version is the one compared with the stored version. A null cursor factory selects
		// the default cursors.
		super(context, "anony_weather_info_v2.db", null, 1);
	}

	/**
	 * The helper runs this inside its own transaction the first time the file is created.
	 * image_code and precip columns are declared integer, and SQLite's type affinity stores
	 * numeric-looking text put into them as integers.
	 */
	public void onCreate(SQLiteDatabase sqlitedatabase) {
		sqlitedatabase.execSQL(
				"create table anony_weather_info_v2( location_id integer primary key autoincrement, location_name text not null, location_latitude text, location_longitude text, weather_detailed_address text, weather_last_update text,temp_c text,temp_f text,feels_like_c text,feels_like_f text,sunrise text,sunset text,image_code integer,wind text,humi text,skycode text,uvi text,uvidescription text,pressure text,visibility text,hourPrecipitation text,accumulatedPrecipitation text,condition text);");
		// Each day forecast row gets its own ROW_id_d and carries the location_id of the location
		// it belongs to.
		sqlitedatabase.execSQL(
				"create table anony_day_forecast_info_v2( ROW_id_d integer primary key autoincrement, location_id integer not null, low_c_d text, high_c_d text, low_f_d text, high_f_d text,skycodeday_d text,image_code_d integer,date_d text,precip_day_d integer,precip_night_d integer,windtextday_d text,humidityday_d text,sunrise_d text,sunset_d text,uvi_d text,weekday_d text,uvi text,condition_d text);");
		sqlitedatabase.execSQL(
				"create table anony_hour_forecast_info_v2( row_id_h integer primary key autoincrement, location_id integer not null, locdatetime_h text, skycode_h text, image_code_h integer, temp_c_h text,temp_f_h text,feelslike_c_h text,feelslike_f_h text,windtext_h text,humidity_h text,precip_h text,uvi_h text,condition_h text);");
	}

	/**
	 * Drops and recreates all three tables, so every stored location and forecast is lost on any
	 * version change, whatever oldVersion and newVersion are. IF EXISTS keeps a drop from failing
	 * when a table is absent.
	 */
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS anony_weather_info_v2");
		database.execSQL("DROP TABLE IF EXISTS anony_day_forecast_info_v2");
		database.execSQL("DROP TABLE IF EXISTS anony_hour_forecast_info_v2");
		onCreate(database);
	}
}
