/*
 * Places sit in weather_info_v2, each with child rows in day_forecast_info_v2 and
 * hour_forecast_info_v2 linked by location_id, and widget bindings in widget_instance_v2. Writes
 * that span a place and its forecasts (add, updateWeather, delete, move) run in one transaction
 * and let exceptions reach the caller; add and delete then store the new count in location_count.
 * Reads catch and log every exception and return what they had gathered, an empty list, 0 or null.
 * Rows map to models through paired writers and readers that must change together.
 */
package app.alerts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabeto.weather.controller.AppRef;

import java.util.ArrayList;

import app.model.Counter;
import app.model.HourlyForecast;
import app.model.Session;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherDetails;
import app.model.WeatherSummary;

/**
 * The saved places, their daily and hourly forecasts and the widgets' places, kept in
 * weather_info_v2.db. Places are in location_id order, so index 0 is the first place saved (the
 * located one when my-location is on). Every member is static; instances exist only because
 * callers create one, and creating one refreshes the stored place count.
 */
public final class LocationStore {
    /**
     * Shared by every caller and only read or replaced inside the synchronized getDatabase.
     */
    private static WeatherDbHelper dbHelper;
    private static Context dbContext;

    public LocationStore() {
        AppSettings.putWeatherInt(count(), "location_count");
    }

    /**
     * One helper per application context, so a new context (a new process or test) gets its own.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        // dbContext is compared by reference, so a different Context object, even for the same
        // app, makes a fresh helper.
        if (dbHelper == null || dbContext != AppRef.appContext) {
            dbContext = AppRef.appContext;
            dbHelper = new WeatherDbHelper(dbContext);
        }
        // SQLiteOpenHelper keeps the database it opened, so calling this on every access does not
        // reopen it each time.
        return dbHelper.getWritableDatabase();
    }

    public static int count() {
        int count = 0;
        // The cursor is closed by try-with-resources even when reading fails; an empty table and
        // any error both give 0.
        try (Cursor cursor = getDatabase().rawQuery("SELECT count(*) FROM weather_info_v2", null)) {
            if (cursor.moveToFirst()) count = cursor.getInt(0);
        } catch (Exception e) {
            Log.e("LocationStore", "count", e);
        }
        return count;
    }

    public static ArrayList<WeatherData> getLocations() {
        ArrayList<WeatherData> places = new ArrayList<>();
        // Ordering by location_id makes list positions match the indexes getWeatherData and the
        // pager use; an exception partway returns the places read so far.
        try (Cursor cursor = getDatabase().query("weather_info_v2", null, null, null, null, null, "location_id")) {
            while (cursor.moveToNext()) places.add(toWeatherData(cursor));
        } catch (Exception e) {
            Log.e("LocationStore", "getLocations", e);
        }
        return places;
    }

    /**
     * The place at the given position, or null when there is none.
     */
    public static WeatherData getWeatherData(int index) {
        WeatherData place = null;
        // A negative index returns null without querying.
        if (index < 0) return null;
        // Every call reads the whole ordered table and walks to the position.
        try (Cursor cursor = getDatabase().query("weather_info_v2", null, null, null, null, null, "location_id")) {
            // An index at or past the count fails moveToPosition, so with three places index 3
            // gives null.
            if (cursor.moveToPosition(index)) place = toWeatherData(cursor);
        } catch (Exception e) {
            Log.e("LocationStore", "getWeatherData", e);
        }
        return place;
    }

    /**
     * Stores a new place after the others, with its days and hours, and returns its id.
     */
    public static long add(WeatherData place) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // The new row id becomes place.id and keys the forecast rows inserted next;
            // SQLiteDatabase.insert reports failure as -1 rather than throwing.
            place.id = db.insert("weather_info_v2", null, toValues(place));
            insertForecasts(db, place.id, place.session);
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, as when an insert throws, endTransaction rolls
            // back the place and its forecasts together, and the exception goes on to the caller.
            db.endTransaction();
        }
        // The count is refreshed only after the commit; when the insert throws this line is not
        // reached.
        AppSettings.putWeatherInt(count(), "location_count");
        return place.id;
    }

    /**
     * Rewrites the place's row (names, coordinates, update time, current conditions); its days and
     * hours stay as they are.
     */
    public static void save(WeatherData place) {
        // Keyed by place.id; an id with no row updates nothing and raises no error.
        getDatabase().update("weather_info_v2", toValues(place), "location_id = ?", new String[] {String.valueOf(place.id)});
    }

    /**
     * Saves the place again under a new update time, taking its coordinates, name and address
     * from loc where loc has them.
     */
    public static void save(WeatherData place, String lastUpdate, StringRecord loc) {
        if (loc != null) {
            // Longitude is only taken together with a non-empty latitude, so the stored pair
            // always comes from the same source.
            if (loc.first != null && !loc.first.equals("")) {
                place.latitude = loc.first;
                place.longitude = loc.second;
            }
            if (loc.third != null && !loc.third.equals("")) place.name = loc.third;
            if (loc.fourth != null && !loc.fourth.equals("")) place.address = loc.fourth;
        }
        // The update time is replaced even when loc is null.
        place.lastUpdate = lastUpdate;
        save(place);
    }

    /**
     * Rewrites the place's row and replaces its days and hours with those of its session.
     */
    public static void updateWeather(WeatherData place) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // writeAt keys everything on place.id, so the place must already have been added.
            writeAt(db, place, place.id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void delete(WeatherData place) {
        SQLiteDatabase db = getDatabase();
        String[] id = new String[] {String.valueOf(place.id)};
        db.beginTransaction();
        try {
            // Forecast rows go before the place row, all in one transaction, so a failure keeps
            // the place whole.
            db.delete("day_forecast_info_v2", "location_id = ?", id);
            db.delete("hour_forecast_info_v2", "location_id = ?", id);
            db.delete("weather_info_v2", "location_id = ?", id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The count refresh runs after the commit, as in add.
        AppSettings.putWeatherInt(count(), "location_count");
    }

    /**
     * Moves the place at position from to position to. The rows keep their ids; the places are
     * written into them in their new order.
     */
    public static void move(int from, int to) {
        ArrayList<WeatherData> places = getLocations();
        long[] ids = new long[places.size()];
        for (int i = 0; i < ids.length; i++) {
            WeatherData place = places.get(i);
            ids[i] = place.id;
            // writeAt deletes and re-inserts days and hours from the session, so they are loaded
            // here first; otherwise each place's forecasts would be lost when its new row is
            // written.
            place.session.days = getDailyForecasts(place.id);
            place.session.hours = getHourlyForecasts(place.id);
        }
        // For ids [4, 7, 9] and move(0, 2) the list becomes [place 7, place 9, place 4]; written
        // back into ids 4, 7, 9, row 4 then holds the former place 7 and the old first place sits
        // last.
        places.add(to, places.remove(from));
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // All rows are rewritten in one transaction, so a failure leaves the old order.
            for (int i = 0; i < ids.length; i++) writeAt(db, places.get(i), ids[i]);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static ArrayList<WeatherSummary> getDailyForecasts(long id) {
        ArrayList<WeatherSummary> days = new ArrayList<>();
        try (Cursor cursor = getDatabase().query("day_forecast_info_v2", null, "location_id = ?", new String[] {String.valueOf(id)}, null, null, "ROW_id_d")) {
            while (cursor.moveToNext()) {
                WeatherSummary day = new WeatherSummary();
                day.lowTempCelsius = text(cursor, "low_c_d");
                day.highTempCelsius = text(cursor, "high_c_d");
                day.lowTemp = text(cursor, "low_f_d");
                day.highTemp = text(cursor, "high_f_d");
                day.icon = text(cursor, "skycodeday_d");
                day.date = text(cursor, "date_d");
                day.pop = text(cursor, "precip_day_d");
                day.windSpeed = text(cursor, "windtextday_d");
                day.humidityText = text(cursor, "humidityday_d");
                day.sunrise = text(cursor, "sunrise_d");
                day.sunset = text(cursor, "sunset_d");
                day.uvText = text(cursor, "uvi_d");
                // The day's pressure is kept in this table's uvi column, matching insertForecasts;
                // the two column lists must change together.
                day.pressure = text(cursor, "uvi");
                day.dayName = text(cursor, "weekday_d");
                day.description = text(cursor, "condition_d");
                days.add(day);
            }
        } catch (Exception e) {
            // An error partway returns the days read so far.
            Log.e("LocationStore", "getDailyForecasts", e);
        }
        return days;
    }

    public static ArrayList<HourlyForecast> getHourlyForecasts(long id) {
        ArrayList<HourlyForecast> hours = new ArrayList<>();
        try (Cursor cursor = getDatabase().query("hour_forecast_info_v2", null, "location_id = ?", new String[] {String.valueOf(id)}, null, null, "row_id_h")) {
            while (cursor.moveToNext()) {
                HourlyForecast hour = new HourlyForecast();
                hour.time = text(cursor, "locdatetime_h");
                hour.icon = text(cursor, "skycode_h");
                hour.tempCelsius = text(cursor, "temp_c_h");
                hour.temp = text(cursor, "temp_f_h");
                hour.wind = text(cursor, "windtext_h");
                hour.humidity = text(cursor, "humidity_h");
                hour.precip = text(cursor, "precip_h");
                // The hour's pressure is kept in uvi_h, as insertForecasts writes it.
                hour.pressure = text(cursor, "uvi_h");
                hour.description = text(cursor, "condition_h");
                hours.add(hour);
            }
        } catch (Exception e) {
            Log.e("LocationStore", "getHourlyForecasts", e);
        }
        return hours;
    }

    /**
     * The widget's row, or null when the widget has none yet.
     */
    public static Counter getCounter(int widgetId) {
        Counter counter = null;
        try (Cursor cursor = getDatabase().query("widget_instance_v2", null, "instance_id_w = ?", new String[] {String.valueOf(widgetId)}, null, null, "row_id_w")) {
            // Should several rows share the widget id, the last one in row_id_w order is kept.
            while (cursor.moveToNext()) {
                counter = new Counter();
                // startTime holds the row id, count the widget id and index the place position;
                // update keys on startTime.
                counter.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("row_id_w"));
                counter.count = cursor.getInt(cursor.getColumnIndexOrThrow("instance_id_w"));
                counter.index = cursor.getInt(cursor.getColumnIndexOrThrow("city_index_w"));
            }
        } catch (Exception e) {
            Log.e("LocationStore", "getCounter", e);
        }
        return counter;
    }

    public static void addCounter(Counter counter) {
        // row_id_w is not among the values, so the database picks the id, which is stored in
        // startTime for later update calls.
        counter.startTime = getDatabase().insert("widget_instance_v2", null, toValues(counter));
    }

    public static void update(Counter counter) {
        getDatabase().update("widget_instance_v2", toValues(counter), "row_id_w = ?", new String[] {String.valueOf(counter.startTime)});
    }

    private static ContentValues toValues(Counter counter) {
        ContentValues values = new ContentValues();
        values.put("instance_id_w", counter.count);
        values.put("city_index_w", counter.index);
        return values;
    }

    /**
     * Writes the place into row id and replaces that row's days and hours with its session's.
     */
    private static void writeAt(SQLiteDatabase db, WeatherData place, long id) {
        // The row keeps its id while its content, days and hours are replaced; the caller's
        // transaction makes the four steps one unit.
        String[] where = new String[] {String.valueOf(id)};
        db.update("weather_info_v2", toValues(place), "location_id = ?", where);
        db.delete("day_forecast_info_v2", "location_id = ?", where);
        db.delete("hour_forecast_info_v2", "location_id = ?", where);
        insertForecasts(db, id, place.session);
        // Setting place.id makes the object match the row it was just written into, which after
        // move may differ from the one it came from.
        place.id = id;
    }

    private static void insertForecasts(SQLiteDatabase db, long id, Session session) {
        // session.days and session.hours are walked in order; empty lists add no rows.
        for (WeatherSummary day : session.days) {
            ContentValues values = new ContentValues();
            values.put("location_id", id);
            values.put("low_c_d", day.lowTempCelsius);
            values.put("high_c_d", day.highTempCelsius);
            values.put("low_f_d", day.lowTemp);
            values.put("high_f_d", day.highTemp);
            values.put("skycodeday_d", day.icon);
            values.put("date_d", day.date);
            values.put("precip_day_d", day.pop);
            values.put("windtextday_d", day.windSpeed);
            values.put("humidityday_d", day.humidityText);
            values.put("sunrise_d", day.sunrise);
            values.put("sunset_d", day.sunset);
            values.put("uvi_d", day.uvText);
            values.put("uvi", day.pressure);
            values.put("weekday_d", day.dayName);
            values.put("condition_d", day.description);
            db.insert("day_forecast_info_v2", null, values);
        }
        for (HourlyForecast hour : session.hours) {
            ContentValues values = new ContentValues();
            values.put("location_id", id);
            values.put("locdatetime_h", hour.time);
            values.put("skycode_h", hour.icon);
            values.put("temp_c_h", hour.tempCelsius);
            values.put("temp_f_h", hour.temp);
            values.put("windtext_h", hour.wind);
            values.put("humidity_h", hour.humidity);
            values.put("precip_h", hour.precip);
            values.put("uvi_h", hour.pressure);
            values.put("condition_h", hour.description);
            db.insert("hour_forecast_info_v2", null, values);
        }
    }

    private static ContentValues toValues(WeatherData place) {
        // Only the place's own fields and current conditions are mapped here; days and hours go
        // through insertForecasts.
        WeatherDetails details = place.session.details;
        ContentValues values = new ContentValues();
        values.put("location_name", place.name);
        values.put("location_latitude", place.latitude);
        values.put("location_longitude", place.longitude);
        values.put("weather_detailed_address", place.address);
        values.put("weather_last_update", place.lastUpdate);
        values.put("temp_c", details.temperatureCelsius);
        values.put("temp_f", details.temperature);
        values.put("feels_like_c", details.feelsLikeCelsius);
        values.put("feels_like_f", details.feelsLike);
        values.put("sunrise", details.sunrise);
        values.put("sunset", details.sunset);
        values.put("wind", details.wind);
        values.put("humi", details.humidity);
        values.put("skycode", details.icon);
        values.put("uvi", details.uvIndex);
        // Columns and fields differ in name: the dst offset sits in uvidescription, the time zone
        // offset in hourPrecipitation and the dew point in accumulatedPrecipitation; toWeatherData
        // reads them back from the same columns.
        values.put("uvidescription", details.dstOffset);
        values.put("pressure", details.pressure);
        values.put("visibility", details.visibility);
        values.put("hourPrecipitation", details.timeZoneOffset);
        values.put("accumulatedPrecipitation", details.dewPoint);
        values.put("condition", details.description);
        return values;
    }

    private static WeatherData toWeatherData(Cursor cursor) {
        WeatherData place = new WeatherData();
        // location_id is read as a long and becomes place.id for later update and delete calls.
        place.id = cursor.getLong(cursor.getColumnIndexOrThrow("location_id"));
        place.name = text(cursor, "location_name");
        place.latitude = text(cursor, "location_latitude");
        place.longitude = text(cursor, "location_longitude");
        place.address = text(cursor, "weather_detailed_address");
        place.lastUpdate = text(cursor, "weather_last_update");
        // session.current is rebuilt from the stored coordinates, name and address, so it matches
        // the row just read.
        place.session.current = new StringRecord(place.latitude, place.longitude, place.name, place.address);
        WeatherDetails details = place.session.details;
        details.temperatureCelsius = text(cursor, "temp_c");
        details.temperature = text(cursor, "temp_f");
        details.feelsLikeCelsius = text(cursor, "feels_like_c");
        details.feelsLike = text(cursor, "feels_like_f");
        details.sunrise = text(cursor, "sunrise");
        details.sunset = text(cursor, "sunset");
        details.wind = text(cursor, "wind");
        details.humidity = text(cursor, "humi");
        details.icon = text(cursor, "skycode");
        details.uvIndex = text(cursor, "uvi");
        // These column pairs mirror toValues; a column renamed there must be renamed here.
        details.dstOffset = text(cursor, "uvidescription");
        details.pressure = text(cursor, "pressure");
        details.visibility = text(cursor, "visibility");
        details.timeZoneOffset = text(cursor, "hourPrecipitation");
        details.dewPoint = text(cursor, "accumulatedPrecipitation");
        details.description = text(cursor, "condition");
        return place;
    }

    /**
     * A column's text, "" for NULL, so the models keep their "" defaults.
     */
    private static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws for a missing column; the callers' catch blocks then log it
        // and return what was read.
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}
