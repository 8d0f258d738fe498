/*
 * SQLite helper for the weather cache at schema version 1. It holds current conditions per
 * location, daily and hourly forecast rows linked by location_id, and a map from widget instance
 * ids to city indexes. Any version change drops all four tables and recreates them, discarding
 * stored data.
 */
package app.alerts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class WeatherDbHelper extends SQLiteOpenHelper {
  public WeatherDbHelper(Context context) {
    super(context, "weather_info_v2.db", null, 1);
  }
  
  @Override
  public final void onCreate(SQLiteDatabase database) {
    // The forecast tables refer to this autoincrement location_id by value only; no foreign key is
    // declared.
    database.execSQL("create table weather_info_v2( location_id integer primary key autoincrement, location_name text not null, location_latitude text, location_longitude text, weather_detailed_address text, weather_last_update text,temp_c text,temp_f text,feels_like_c text,feels_like_f text,sunrise text,sunset text,image_code integer,wind text,humi text,skycode text,uvi text,uvidescription text,pressure text,visibility text,hourPrecipitation text,accumulatedPrecipitation text,condition text);");
    database.execSQL("create table day_forecast_info_v2( ROW_id_d integer primary key autoincrement, location_id integer not null, low_c_d text, high_c_d text, low_f_d text, high_f_d text,skycodeday_d text,image_code_d integer,date_d text,precip_day_d integer,precip_night_d integer,windtextday_d text,humidityday_d text,sunrise_d text,sunset_d text,uvi_d text,weekday_d text,uvi text,condition_d text);");
    database.execSQL("create table hour_forecast_info_v2( row_id_h integer primary key autoincrement, location_id integer not null, locdatetime_h text, skycode_h text, image_code_h integer, temp_c_h text,temp_f_h text,feelslike_c_h text,feelslike_f_h text,windtext_h text,humidity_h text,precip_h text,uvi_h text,condition_h text);");
    // Ties a widget instance id to the index of the city that widget shows.
    database.execSQL("create table widget_instance_v2( row_id_w integer primary key autoincrement, instance_id_w integer not null, city_index_w integer not null);");
  }
  
  @Override
  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // Tables are dropped before onCreate runs again, because its plain create table statements
    // fail if the tables already exist.
    database.execSQL("DROP TABLE IF EXISTS weather_info_v2");
    database.execSQL("DROP TABLE IF EXISTS day_forecast_info_v2");
    database.execSQL("DROP TABLE IF EXISTS hour_forecast_info_v2");
    database.execSQL("DROP TABLE IF EXISTS widget_instance_v2");
    onCreate(database);
  }
}
