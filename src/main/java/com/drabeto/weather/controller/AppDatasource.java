/*
 * Stores saved places, their day and hour forecasts, and widget-to-place links in four SQLite
 * tables, and reads them back as model objects. Every instance shares one static writable
 * database, opened lazily through a synchronized helper on first use. Write methods wrap their
 * statements in a transaction, and reads turn each cursor row into a model through a mapper that
 * reads columns by position. Places and forecasts are linked by location_id, and the location
 * count cached in AppSharedPreferences is refreshed on construction and after a place is inserted
 * or deleted. Failures are caught and logged: writes report them through an empty or non-empty
 * status string or an insert id of 0, while reads return an empty list or null.
 */
package com.drabeto.weather.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabeto.weather.model.DayForecast;
import com.drabeto.weather.model.HourForecast;
import com.drabeto.weather.model.Location;
import com.drabeto.weather.model.WeatherInfoDatabase;
import com.drabeto.weather.model.WidgetInstance;

import java.util.ArrayList;
import java.util.List;

public class AppDatasource {

	/**
	 * Static, so every AppDatasource uses the same connection; it is opened once by getDatabase
	 * and this class never closes it.
	 */
	private static SQLiteDatabase sqlDatabase;
	/**
	 * Built once with the context from AppRef and kept for the life of the process.
	 */
	private static WeatherInfoDatabase sqlDbHelper;
	/**
	 * The order of names in each column array must match the positional indices used by its cursor
	 * mapper; for example, allLocationColumns[12] is image_code, which cursorToLocation reads with
	 * getInt(12).
	 */
	private String[] allLocationColumns;
	private String[] allDayForecastColumns;
	private String[] allHourForecastColumns;
	private String[] allWidgetInstanceColumns;

	/**
	 * Holds the cached number of saved places that this class keeps in step with the
	 * weather_info_v2 table.
	 */
	private AppSharedPreferences pref = AppSharedPreferences.getInstance();

	/**
	 * Only fills the projection arrays and refreshes the cached count; there is no per-instance
	 * database state.
	 */
	public AppDatasource() {
		this.allLocationColumns = new String[] { "location_id",
				"location_name", "location_latitude",
				"location_longitude", "weather_detailed_address",
				"weather_last_update", "temp_c",
				"temp_f", "feels_like_c",
				"feels_like_f", "sunrise", "sunset",
				"image_code", "wind",
				"humi", "skycode", "uvi",
				"uvidescription", "pressure",
				"visibility", "hourPrecipitation",
				"accumulatedPrecipitation", "condition" };

		this.allDayForecastColumns = new String[] { "ROW_id_d", "location_id",
				"low_c_d", "high_c_d",
				"low_f_d", "high_f_d",
				"skycodeday_d", "image_code_d",
				"date_d", "precip_day_d",
				"precip_night_d", "windtextday_d",
				"humidityday_d", "sunrise_d",
				"sunset_d", "uvi_d",
				"weekday_d", "condition_d" };

		this.allHourForecastColumns = new String[] { "row_id_h",
				"location_id", "locdatetime_h",
				"skycode_h", "image_code_h",
				"temp_c_h", "temp_f_h",
				"feelslike_c_h", "feelslike_f_h",
				"windtext_h", "humidity_h",
				"precip_h", "uvi_h", "condition_h", };

		this.allWidgetInstanceColumns = new String[] { "row_id_w",
				"instance_id_w", "city_index_w" };

		// Calling getDBLocationsCount here means the first construction opens or creates the
		// database and syncs the preference count with the table.
		pref.setLocationsCount(this.getDBLocationsCount());
	}

	/**
	 * Reads the cursor's current row by column position, so the cursor must come from a query
	 * using allDayForecastColumns; on any exception it logs and returns the partly filled object
	 * rather than null.
	 */
	private DayForecast cursorToDayForecast(Cursor cursor) {
		DayForecast df = new DayForecast();

		try {
			df.setID(cursor.getLong(0));
			df.setLocationID(cursor.getLong(1));
			df.setLowTempC(cursor.getString(2));
			df.setHighTempC(cursor.getString(3));
			df.setLowTempF(cursor.getString(4));
			df.setHighTempF(cursor.getString(5));
			df.setSkycodeday(cursor.getString(6));
			df.setImagecode(cursor.getInt(7));
			df.setDate(cursor.getString(8));
			df.setPrecipDay(cursor.getString(9));
			df.setPrecipNight(cursor.getString(10));
			df.setWindtextDay(cursor.getString(11));
			df.setHumidityDay(cursor.getString(12));
			df.setSunrise(cursor.getString(13));
			df.setSunset(cursor.getString(14));
			df.setUvi(cursor.getString(15));
			df.setWeekDay(cursor.getString(16));
			df.setCondition(cursor.getString(17));
		} catch (Exception e) {
			Log.e("cursorToDayForecast", e.getMessage(), e);
		}

		return df;
	}

	/**
	 * Same positional contract as cursorToDayForecast, matched to allHourForecastColumns; a
	 * failure yields a partly filled HourForecast, not null.
	 */
	private HourForecast cursorToHourForecast(Cursor cursor) {
		HourForecast hf = new HourForecast();

		try {
			hf.setID(cursor.getLong(0));
			hf.setLocationID(cursor.getLong(1));
			hf.setLocDatetime(cursor.getString(2));
			hf.setSkycode(cursor.getString(3));
			hf.setImagecode(cursor.getInt(4));
			hf.setTempC(cursor.getString(5));
			hf.setTempF(cursor.getString(6));
			hf.setFeelsLikeC(cursor.getString(7));
			hf.setFeelsLikeF(cursor.getString(8));
			hf.setWind(cursor.getString(9));
			hf.setHumi(cursor.getString(10));
			hf.setPrecip(cursor.getString(11));
			hf.setUvi(cursor.getString(12));
			hf.setCondition(cursor.getString(13));
		} catch (Exception e) {
			Log.e("cursorToHourForecast", e.getMessage(), e);
		}

		return hf;
	}

	/**
	 * Columns 0 to 5 go onto the Location itself and columns 6 to 22 onto the current condition
	 * nested in its weather set; if any getter in that chain returns null, the
	 * NullPointerException is caught and the fields set so far are kept.
	 */
	private Location cursorToLocation(Cursor cursor) {
		Location location = new Location();

		try {
			location.setLocationId(cursor.getLong(0));
			location.setLocationName(cursor.getString(1));
			location.setLocationLatitude(cursor.getString(2));
			location.setLocationLongitude(cursor.getString(3));
			location.setWeatherDetailedAddress(cursor.getString(4));
			location.setWeatherUpdateDate(cursor.getString(5));

			location.getWeatherSet().getCurrentCondition().setTempC(cursor.getString(6));
			location.getWeatherSet().getCurrentCondition().setTempF(cursor.getString(7));
			location.getWeatherSet().getCurrentCondition().setFeelsLikeC(cursor.getString(8));
			location.getWeatherSet().getCurrentCondition().setFeelsLikeF(cursor.getString(9));
			location.getWeatherSet().getCurrentCondition().setSunrise(cursor.getString(10));
			location.getWeatherSet().getCurrentCondition().setSunset(cursor.getString(11));
			location.getWeatherSet().getCurrentCondition().setImage(cursor.getInt(12));
			location.getWeatherSet().getCurrentCondition().setWind(cursor.getString(13));
			location.getWeatherSet().getCurrentCondition().setHumi(cursor.getString(14));
			location.getWeatherSet().getCurrentCondition().setSkycode(cursor.getString(15));
			location.getWeatherSet().getCurrentCondition().setUvi(cursor.getString(16));
			location.getWeatherSet().getCurrentCondition().setUviDescription(cursor.getString(17));
			location.getWeatherSet().getCurrentCondition().setPressure(cursor.getString(18));
			location.getWeatherSet().getCurrentCondition().setVisibility(cursor.getString(19));
			location.getWeatherSet().getCurrentCondition().setHourPrecipitation(cursor.getString(20));
			location.getWeatherSet().getCurrentCondition().setAccumulatedPrecipitation(cursor.getString(21));
			location.getWeatherSet().getCurrentCondition().setCondition(cursor.getString(22));
		} catch (Exception e) {
			Log.e("cursorToFullLocation", e.getMessage(), e);
		}

		return location;
	}

	/**
	 * Column 0 is the table row id, while column 1 is the widget instance id that
	 * getWidgetInstanceByID filters on.
	 */
	private WidgetInstance cursorToWidgetInstance(Cursor cursor) {
		WidgetInstance wi = new WidgetInstance();

		try {
			wi.setWidgetRowID(cursor.getLong(0));
			wi.setInstanceID(cursor.getInt(1));
			wi.setCityIndex(cursor.getInt(2));
		} catch (Exception e) {
			Log.e("cursorToWidgetInstance", e.getMessage(), e);
		}

		return wi;
	}

	/**
	 * Synchronized so that concurrent first callers cannot build two helpers for the same static
	 * field.
	 */
	private static synchronized WeatherInfoDatabase getDBHelper() {
		if (sqlDbHelper == null) {
			sqlDbHelper = new WeatherInfoDatabase(AppRef.getContext());
		}
		return sqlDbHelper;
	}

	/**
	 * Lazily opens the single writable connection; every public method goes through here, so the
	 * database is opened on first use rather than at class load.
	 */
	private static synchronized SQLiteDatabase getDatabase() {
		if (sqlDatabase == null) {
			sqlDatabase = getDBHelper().getWritableDatabase();
		}
		return sqlDatabase;
	}

	/**
	 * Inserts all rows in one transaction, so an exception part-way rolls back every insert from
	 * this call. Existing rows for the place are not removed first, so callers replace a forecast
	 * by deleting it beforehand, as swapLocations does. An empty list commits an empty
	 * transaction.
	 */
	public void createDayForecastList(List < DayForecast > dayForecasts, long locationID) {
		SQLiteDatabase db = getDatabase();
		try {
			db.beginTransaction();

			ContentValues values;

			for (DayForecast d: dayForecasts) {
				values = new ContentValues();

				// The owning place comes from the parameter, not from the forecast object, so the
				// list is attached to whichever row the caller names.
				values.put("location_id", locationID);
				values.put("low_c_d", d.getLowTempC());
				values.put("high_c_d", d.getHighTempC());
				values.put("low_f_d", d.getLowTempF());
				values.put("high_f_d", d.getHighTempF());
				values.put("skycodeday_d", d.getSkycodeday());
				values.put("image_code_d", d.getImagecode());
				values.put("date_d", d.getDate());
				values.put("precip_day_d", d.getPrecipDay());
				values.put("precip_night_d", d.getPrecipNight());
				values.put("windtextday_d", d.getWindtextDay());
				values.put("humidityday_d", d.getHumidityDay());
				values.put("sunrise_d", d.getSunrise());
				values.put("sunset_d", d.getSunset());
				values.put("uvi_d", d.getUvi());
				values.put("weekday_d", d.getWeekDay());
				values.put("condition_d", d.getCondition());

				// The ROW_id_d key is not supplied here; each forecast becomes a new row.
				db.insert("day_forecast_info_v2", null, values);

			}

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			// endTransaction runs only if beginTransaction succeeded. Ending without
			// setTransactionSuccessful discards the inserts made so far.
			if (db.inTransaction()) db.endTransaction();
			Log.e("createDayForecast", e.getMessage(), e);
		}
	}

	/**
	 * Mirrors createDayForecastList for the hourly table: it uses one transaction, tags each row
	 * with the given locationID and leaves earlier rows in place.
	 */
	public void createHourForecastList(List < HourForecast > hourForecastList, long locationID) {
		SQLiteDatabase db = getDatabase();
		try {
			db.beginTransaction();

			ContentValues values;

			for (HourForecast h: hourForecastList) {
				values = new ContentValues();

				values.put("location_id", locationID);
				values.put("locdatetime_h", h.getLocDatetime());
				values.put("skycode_h", h.getSkycode());
				values.put("image_code_h", h.getImagecode());
				values.put("temp_c_h", h.getTempC());
				values.put("temp_f_h", h.getTempF());
				values.put("feelslike_c_h", h.getFeelsLikeC());
				values.put("feelslike_f_h", h.getFeelsLikeF());
				values.put("windtext_h", h.getWind());
				values.put("humidity_h", h.getHumi());
				values.put("precip_h", h.getPrecip());
				values.put("uvi_h", h.getUvi());
				values.put("condition_h", h.getCondition());

				db.insert("hour_forecast_info_v2", null, values);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			if (db.inTransaction()) db.endTransaction();
			Log.e("createLocation", e.getMessage(), e);
		}
	}

	/**
	 * Returns the id that insert reports for the new place row, or 0 when an exception is caught.
	 * On success it also refreshes the cached location count.
	 */
	public long createLocation(Location location) {
		SQLiteDatabase db = getDatabase();
		long insertId = 0;
		try {
			ContentValues values = new ContentValues();

			values.put("location_name", location.getLocationName());
			values.put("location_latitude", location.getLocationLatitude());
			values.put("location_longitude", location.getLocationLongitude());
			values.put("weather_detailed_address", location.getWeatherDetailedAddress());
			values.put("weather_last_update", location.getWeatherUpdateDate());
			values.put("temp_c", location.getWeatherSet().getCurrentCondition().getTempC());
			values.put("temp_f", location.getWeatherSet().getCurrentCondition().getTempF());
			values.put("feels_like_c", location.getWeatherSet().getCurrentCondition().getFeelsLikeC());
			values.put("feels_like_f", location.getWeatherSet().getCurrentCondition().getFeelsLikeF());
			values.put("sunrise", location.getWeatherSet().getCurrentCondition().getSunrise());
			values.put("sunset", location.getWeatherSet().getCurrentCondition().getSunset());
			values.put("image_code", location.getWeatherSet().getCurrentCondition().getImage());
			values.put("wind", location.getWeatherSet().getCurrentCondition().getWind());
			values.put("humi", location.getWeatherSet().getCurrentCondition().getHumi());
			values.put("skycode", location.getWeatherSet().getCurrentCondition().getSkycode());
			values.put("uvi", location.getWeatherSet().getCurrentCondition().getUvi());
			values.put("uvidescription", location.getWeatherSet().getCurrentCondition().getUviDescription());
			values.put("pressure", location.getWeatherSet().getCurrentCondition().getPressure());
			values.put("visibility", location.getWeatherSet().getCurrentCondition().getVisibility());
			values.put("hourPrecipitation", location.getWeatherSet().getCurrentCondition().getHourPrecipitation());
			values.put("accumulatedPrecipitation", location.getWeatherSet().getCurrentCondition().getAccumulatedPrecipitation());
			values.put("condition", location.getWeatherSet().getCurrentCondition().getCondition());

			// The transaction starts only after every value is read, so a failing getter above
			// throws before any transaction is open.
			db.beginTransaction();

			insertId = db.insert("weather_info_v2", null, values);

			db.setTransactionSuccessful();
			db.endTransaction();

			// Runs after the commit, so the preference count includes the new row.
			pref.setLocationsCount(this.getDBLocationsCount());

		} catch (Exception e) {
			Log.e("createLocation", e.getMessage(), e);
			insertId = 0;
		}

		return insertId;
	}

	/**
	 * Stores the link between a widget instance id and a place index. It returns the new row id,
	 * or 0 when an exception is caught.
	 */
	public long createWidgetInstance(WidgetInstance widgetInstance) {
		SQLiteDatabase db = getDatabase();
		long insertId = 0;
		try {
			ContentValues values = new ContentValues();

			values.put("instance_id_w", widgetInstance.getInstanceID());
			values.put("city_index_w", widgetInstance.getCityIndex());

			db.beginTransaction();

			insertId = db.insert("widget_instance_v2", null, values);

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			Log.e("createLocation", e.getMessage(), e);
			insertId = 0;
		}

		return insertId;
	}

	/**
	 * The id is a place's location_id, so every day-forecast row of that place is removed. It
	 * returns an empty string on success, or the cause, message and stack-trace text joined by
	 * newlines on failure.
	 */
	public String deleteDayForecast(long id) {
		String status = "";
		SQLiteDatabase db = getDatabase();
		try {
			db.beginTransaction();

			db.delete("day_forecast_info_v2", "location_id = " + id, null);

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			if (db.inTransaction()) db.endTransaction();
			status = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
			Log.e("deleteLocation", e.getMessage(), e);
		}

		return status;
	}

	/**
	 * Same contract as deleteDayForecast, applied to the hourly rows of one place.
	 */
	public String deleteHourForecast(long id) {
		String status = "";
		SQLiteDatabase db = getDatabase();
		try {
			db.beginTransaction();

			db.delete("hour_forecast_info_v2", "location_id = " + id, null);

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			if (db.inTransaction()) db.endTransaction();
			status = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
			Log.e("deleteLocation", e.getMessage(), e);
		}

		return status;
	}

	/**
	 * Removes a place's day forecasts, hour forecasts and its own row inside one transaction, so a
	 * failure in any of them rolls back all three. The status string follows the same
	 * empty-on-success convention as the other deletes.
	 */
	public String deleteLocation(Location location) {
		String status = "";
		SQLiteDatabase db = getDatabase();
		try {
			long id = location.getLocationId();

			db.beginTransaction();

			db.delete("day_forecast_info_v2", "location_id = " + id, null);
			db.delete("hour_forecast_info_v2", "location_id = " + id, null);
			db.delete("weather_info_v2", "location_id = " + id, null);

			db.setTransactionSuccessful();
			db.endTransaction();

			// Reached only when the commit succeeded, so the cached count is left alone after a
			// failed delete.
			pref.setLocationsCount(this.getDBLocationsCount());
		} catch (Exception e) {
			if (db.inTransaction()) db.endTransaction();
			status = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
			Log.e("deleteLocation", e.getMessage(), e);
		}

		return status;
	}

	/**
	 * Deletes by table row id (row_id_w), not by widget instance id, so the WidgetInstance must
	 * have been loaded from the table first.
	 */
	public String deleteWidgetInstance(WidgetInstance widgetInstance) {
		String status = "";
		SQLiteDatabase db = getDatabase();
		try {
			db.beginTransaction();

			db.delete("widget_instance_v2", "row_id_w = " + widgetInstance.getWidgetRowID(), null);

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			if (db.inTransaction()) db.endTransaction();
			status = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
			Log.e("deleteLocation", e.getMessage(), e);
		}

		return status;
	}

	/**
	 * The query has no ORDER BY, so the list order is whatever SQLite returns. getLocationByIndex
	 * runs the same unordered query, and its index means a position in this list.
	 */
	public List < Location > getAllLocations() {
		List < Location > locations = new ArrayList < Location > ();
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query("weather_info_v2", allLocationColumns, null, null, null, null, null);
			// An empty table skips the loop and yields an empty list; moveToFirst is only called
			// when at least one row exists.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Location l = cursorToLocation(cursor);
					locations.add(l);
					cursor.moveToNext();
				}
			}
			// Closed here on the normal path; the finally block closes it only if an exception
			// skipped this line, which the isClosed check guards.
			cursor.close();

		} catch (Exception e) {
			Log.e("getAllLocations", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return locations;
	}

	/**
	 * Returns 0 when the query fails, because locationsCount keeps its initial value.
	 */
	public int getDBLocationsCount() {
		int locationsCount = 0;
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();

		try {
			cursor = db.rawQuery("SELECT count(*) FROM weather_info_v2", null);
			cursor.moveToFirst();
			locationsCount = cursor.getInt(0);

			cursor.close();
		} catch (Exception e) {
			Log.e("getLocationsCount", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return locationsCount;
	}

	/**
	 * The int argument is a position among the place's day rows, not an id. A value of -1 skips
	 * the query and returns null, and so does a position past the end: with 7 rows, position 7
	 * fails 7 > 7 and returns null, while position 6 returns the last row.
	 */
	public DayForecast getDayForecastByIndex(int location, long savedLocationRowID) {
		DayForecast df = null;
		Cursor cursor = null;

		if (location != -1) {
			SQLiteDatabase db = getDatabase();
			try {
				cursor = db.query("day_forecast_info_v2", allDayForecastColumns, "location_id = " + savedLocationRowID, null, null, null, null);
				if (cursor.getCount() > location) {
					cursor.moveToPosition(location);
					df = cursorToDayForecast(cursor);
				}

				cursor.close();
			} catch (Exception e) {
				Log.e("getDayForecastByIndex", e.getMessage(), e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return df;
	}

	/**
	 * Returns every day-forecast row stored under the given location_id, in query order; an
	 * unknown id or a failed query gives an empty list.
	 */
	public List < DayForecast > getDayForecasts(long location) {
		List < DayForecast > dfs = new ArrayList < DayForecast > ();
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query("day_forecast_info_v2", allDayForecastColumns, "location_id = " + location, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DayForecast df = cursorToDayForecast(cursor);
					dfs.add(df);
					cursor.moveToNext();
				}
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("getDayForecasts", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return dfs;
	}

	/**
	 * Same indexing rule as getDayForecastByIndex, over the hourly rows of the place identified by
	 * savedLocationRowID.
	 */
	public HourForecast getHourForecastByIndex(int location, long savedLocationRowID) {
		HourForecast hf = null;
		Cursor cursor = null;

		if (location != -1) {
			SQLiteDatabase db = getDatabase();
			try {
				cursor = db.query("hour_forecast_info_v2", allHourForecastColumns, "location_id = " + savedLocationRowID, null, null, null, null);
				if (cursor.getCount() > location) {
					cursor.moveToPosition(location);
					hf = cursorToHourForecast(cursor);
				}

				cursor.close();
			} catch (Exception e) {
				Log.e("getLocationByIndex", e.getMessage(), e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return hf;
	}

	/**
	 * Hourly counterpart of getDayForecasts, returning an empty list when nothing matches.
	 */
	public List < HourForecast > getHourForecasts(long location) {
		List < HourForecast > hfs = new ArrayList < HourForecast > ();
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query("hour_forecast_info_v2", allHourForecastColumns, "location_id = " + location, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					HourForecast h = cursorToHourForecast(cursor);
					hfs.add(h);
					cursor.moveToNext();
				}
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("getHourForecasts", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return hfs;
	}

	/**
	 * Picks a place by its position in the unordered weather_info_v2 query, so position 0 is the
	 * first row returned. A value of -1 or any position at or beyond the row count gives null.
	 */
	public Location getLocationByIndex(int location) {
		Location l = null;
		Cursor cursor = null;

		if (location != -1) {
			SQLiteDatabase db = getDatabase();
			try {
				cursor = db.query("weather_info_v2", allLocationColumns, null, null, null, null, null);
				if (cursor.getCount() > location) {
					cursor.moveToPosition(location);
					l = cursorToLocation(cursor);
				}

				cursor.close();
			} catch (Exception e) {
				Log.e("getLocationByIndex", e.getMessage(), e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return l;
	}

	/**
	 * Walks every matching row but keeps only the last one mapped, so if several rows share an
	 * instance id the last row returned wins. No match gives null.
	 */
	public WidgetInstance getWidgetInstanceByID(int instanceID) {
		WidgetInstance widgetInstance = null;
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query("widget_instance_v2", allWidgetInstanceColumns, "instance_id_w = " + instanceID, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					widgetInstance = cursorToWidgetInstance(cursor);
					cursor.moveToNext();
				}

			}

			cursor.close();
		} catch (Exception e) {
			Log.e("getWidgetInstance", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return widgetInstance;
	}

	/**
	 * Maps every widget row in the table; an empty table or a failed query yields an empty list.
	 */
	public List < WidgetInstance > getWidgetInstances() {
		List < WidgetInstance > wids = new ArrayList < > ();
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query("widget_instance_v2", allWidgetInstanceColumns, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					WidgetInstance wi = cursorToWidgetInstance(cursor);
					wids.add(wi);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("getWidgetInstances", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return wids;
	}

	/**
	 * Overwrites the place row named by locationID with the fields of the given Location, ignoring
	 * that Location's own id. This is how swapLocations writes one place's data into another slot.
	 * Forecast rows are not touched.
	 */
	public String moveLocation(Location location, long locationID) {
		String status = "";
		SQLiteDatabase db = getDatabase();
		try {

			ContentValues values = new ContentValues();

			values.put("location_name", location.getLocationName());
			values.put("location_latitude", location.getLocationLatitude());
			values.put("location_longitude", location.getLocationLongitude());
			values.put("weather_detailed_address", location.getWeatherDetailedAddress());
			values.put("weather_last_update", location.getWeatherUpdateDate());
			values.put("temp_c", location.getWeatherSet().getCurrentCondition().getTempC());
			values.put("temp_f", location.getWeatherSet().getCurrentCondition().getTempF());
			values.put("feels_like_c", location.getWeatherSet().getCurrentCondition().getFeelsLikeC());
			values.put("feels_like_f", location.getWeatherSet().getCurrentCondition().getFeelsLikeF());
			values.put("sunrise", location.getWeatherSet().getCurrentCondition().getSunrise());
			values.put("sunset", location.getWeatherSet().getCurrentCondition().getSunset());
			values.put("image_code", location.getWeatherSet().getCurrentCondition().getImage());
			values.put("wind", location.getWeatherSet().getCurrentCondition().getWind());
			values.put("humi", location.getWeatherSet().getCurrentCondition().getHumi());
			values.put("skycode", location.getWeatherSet().getCurrentCondition().getSkycode());
			values.put("uvi", location.getWeatherSet().getCurrentCondition().getUvi());
			values.put("uvidescription", location.getWeatherSet().getCurrentCondition().getUviDescription());
			values.put("pressure", location.getWeatherSet().getCurrentCondition().getPressure());
			values.put("visibility", location.getWeatherSet().getCurrentCondition().getVisibility());
			values.put("hourPrecipitation", location.getWeatherSet().getCurrentCondition().getHourPrecipitation());
			values.put("accumulatedPrecipitation", location.getWeatherSet().getCurrentCondition().getAccumulatedPrecipitation());
			values.put("condition", location.getWeatherSet().getCurrentCondition().getCondition());
			db.beginTransaction();

			db.update("weather_info_v2", values, "location_id = " + locationID, null);

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			if (db.inTransaction()) db.endTransaction();
			status = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
			Log.e("updateLocation", e.getMessage(), e);
		}

		return status;
	}

	/**
	 * Writes only the slot locationID. It overwrites the place row, deletes the forecasts stored
	 * under that id, then inserts the Location's day and hour forecasts under it. Each step is a
	 * separate transaction, and the returned statuses are ignored, so a later failure does not
	 * undo earlier steps. Exchanging two slots takes one call per slot, with both Location objects
	 * read beforehand.
	 */
	public void swapLocations(long locationID, Location location) {
		this.moveLocation(location, locationID);
		this.deleteDayForecast(locationID);
		this.deleteHourForecast(locationID);
		this.createDayForecastList(location.getWeatherSet().getDayForecast(), locationID);
		this.createHourForecastList(location.getWeatherSet().getHourForecast(), locationID);
	}

	/**
	 * Same column set as moveLocation, but the target row is the Location's own id. It leaves
	 * forecasts and the cached count unchanged.
	 */
	public String updateLocation(Location location) {
		String status = "";
		SQLiteDatabase db = getDatabase();
		try {
			long id = location.getLocationId();

			ContentValues values = new ContentValues();

			values.put("location_name", location.getLocationName());
			values.put("location_latitude", location.getLocationLatitude());
			values.put("location_longitude", location.getLocationLongitude());
			values.put("weather_detailed_address", location.getWeatherDetailedAddress());
			values.put("weather_last_update", location.getWeatherUpdateDate());
			values.put("temp_c", location.getWeatherSet().getCurrentCondition().getTempC());
			values.put("temp_f", location.getWeatherSet().getCurrentCondition().getTempF());
			values.put("feels_like_c", location.getWeatherSet().getCurrentCondition().getFeelsLikeC());
			values.put("feels_like_f", location.getWeatherSet().getCurrentCondition().getFeelsLikeF());
			values.put("sunrise", location.getWeatherSet().getCurrentCondition().getSunrise());
			values.put("sunset", location.getWeatherSet().getCurrentCondition().getSunset());
			values.put("image_code", location.getWeatherSet().getCurrentCondition().getImage());
			values.put("wind", location.getWeatherSet().getCurrentCondition().getWind());
			values.put("humi", location.getWeatherSet().getCurrentCondition().getHumi());
			values.put("skycode", location.getWeatherSet().getCurrentCondition().getSkycode());
			values.put("uvi", location.getWeatherSet().getCurrentCondition().getUvi());
			values.put("uvidescription", location.getWeatherSet().getCurrentCondition().getUviDescription());
			values.put("pressure", location.getWeatherSet().getCurrentCondition().getPressure());
			values.put("visibility", location.getWeatherSet().getCurrentCondition().getVisibility());
			values.put("hourPrecipitation", location.getWeatherSet().getCurrentCondition().getHourPrecipitation());
			values.put("accumulatedPrecipitation", location.getWeatherSet().getCurrentCondition().getAccumulatedPrecipitation());
			values.put("condition", location.getWeatherSet().getCurrentCondition().getCondition());

			db.beginTransaction();

			db.update("weather_info_v2", values, "location_id = " + id, null);

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			if (db.inTransaction()) db.endTransaction();
			status = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
			Log.e("updateLocation", e.getMessage(), e);
		}

		return status;
	}

	/**
	 * Finds the row by row_id_w and can change both the instance id and the place index stored in
	 * it. It returns an empty string on success or the error text on failure.
	 */
	public String updateWidgetInstance(WidgetInstance widgetInstance) {
		String status = "";
		SQLiteDatabase db = getDatabase();
		try {
			long rowID = widgetInstance.getWidgetRowID();

			ContentValues values = new ContentValues();

			values.put("instance_id_w", widgetInstance.getInstanceID());
			values.put("city_index_w", widgetInstance.getCityIndex());

			db.beginTransaction();

			db.update("widget_instance_v2", values, "row_id_w = " + rowID, null);

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			if (db.inTransaction()) db.endTransaction();
			status = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
			Log.e("updateWidgetInstance", e.getMessage(), e);
		}

		return status;
	}

}
