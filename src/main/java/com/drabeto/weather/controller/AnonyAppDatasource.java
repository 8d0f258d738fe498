/*
 * Stores weather locations with their current conditions, plus day and hour forecasts for each
 * location, in three SQLite tables, and maps rows back into model objects. Each public method gets
 * the same lazily opened writable database, which all instances share through static fields, and
 * then runs a query or a write. Failures inside their try blocks are logged, and the method
 * returns a null, empty, zero or error-string result. Reads select columns in the order of the
 * three column arrays, and the cursorTo mappers read those columns by position, so an array and
 * its mapper must change together. Forecast rows point back to their location through a
 * location_id column.
 */
package com.drabeto.weather.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabeto.weather.model.AnonyWeatherInfoDatabase;
import com.drabeto.weather.model.DayForecast;
import com.drabeto.weather.model.HourForecast;
import com.drabeto.weather.model.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnonyAppDatasource {

    // Database fields
    private static SQLiteDatabase sqlDatabase;
    /**
     * Created once by getDBHelper from AppRef.getContext() and shared by all instances.
     */
    private static AnonyWeatherInfoDatabase sqlDbHelper;

    /**
     * The order of these names sets the cursor positions that cursorToLocation reads: 0 is
     * location_id, 5 is weather_last_update and 22 is condition. Inserting a name in the middle
     * shifts every later index, so cursorToLocation must be updated with it.
     */
    private String[] allLocationColumns = {
            "location_id",
            "location_name",
            "location_latitude",
            "location_longitude",
            "weather_detailed_address",
            "weather_last_update",
            "temp_c",
            "temp_f",
            "feels_like_c",
            "feels_like_f",
            "sunrise",
            "sunset",
            "image_code",
            "wind",
            "humi",
            "skycode",
            "uvi",
            "uvidescription",
            "pressure",
            "visibility",
            "hourPrecipitation",
            "accumulatedPrecipitation",
            "condition"
    };

    /**
     * Position 0 is the row id and 1 the owning location_id; the rest run up to condition_d at 17.
     * cursorToDayForecast reads exactly these positions.
     */
    private String[] allDayForecastColumns = {
            "ROW_id_d", "location_id", //back reference to the location entry ID
            "low_c_d",
            "high_c_d",
            "low_f_d",
            "high_f_d",
            "skycodeday_d",
            "image_code_d",
            "date_d",
            "precip_day_d",
            "precip_night_d",
            "windtextday_d",
            "humidityday_d",
            "sunrise_d",
            "sunset_d",
            "uvi_d",
            "weekday_d",
            "condition_d"
    };

    /**
     * Positions 0 to 13, from row_id_h to condition_h, match the indexes read in
     * cursorToHourForecast.
     */
    private String[] allHourForecastColumns = {
            "row_id_h", "location_id", //back reference to the location entry ID
            "locdatetime_h",
            "skycode_h",
            "image_code_h",
            "temp_c_h",
            "temp_f_h",
            "feelslike_c_h",
            "feelslike_f_h",
            "windtext_h",
            "humidity_h",
            "precip_h",
            "uvi_h",
            "condition_h"
    };

    //DayForecast
    private DayForecast cursorToDayForecast(Cursor cursor) {
        DayForecast t = new DayForecast();

        // Reads the current row by column position, so it must be given a cursor queried with
        // allDayForecastColumns and already placed on a row. A failure is logged and the object
        // comes back holding only the fields set before the failing column.
        try {
            t.setID(cursor.getLong(0));
            t.setLocationID(cursor.getLong(1));

            t.setLowTempC(cursor.getString(2));
            t.setHighTempC(cursor.getString(3));

            t.setLowTempF(cursor.getString(4));
            t.setHighTempF(cursor.getString(5));

            t.setSkycodeday(cursor.getString(6));
            t.setImagecode((int) cursor.getInt(7));

            t.setDate(cursor.getString(8));

            t.setPrecipDay(cursor.getString(9));
            t.setPrecipNight(cursor.getString(10));

            t.setWindtextDay(cursor.getString(11));
            t.setHumidityDay(cursor.getString(12));

            t.setSunrise(cursor.getString(13));
            t.setSunset(cursor.getString(14));

            t.setUvi(cursor.getString(15));

            t.setWeekDay(cursor.getString(16));

            t.setCondition(cursor.getString(17));
        }
        catch (Exception e) {
            Log.e("cursorToDayForecast", e.getMessage(), e);
        }

        return t;
    }

    //HourForecast
    private HourForecast cursorToHourForecast(Cursor cursor) {
        HourForecast t = new HourForecast();

        // Expects a cursor built from allHourForecastColumns and positioned on a row. On an
        // exception the partly filled object is still returned, so callers never see the error.
        try {
            t.setID(cursor.getLong(0));
            t.setLocationID(cursor.getLong(1));

            t.setLocDatetime(cursor.getString(2));
            t.setSkycode(cursor.getString(3));

            t.setImagecode((int) cursor.getInt(4));

            t.setTempC(cursor.getString(5));
            t.setTempF(cursor.getString(6));

            t.setFeelsLikeC(cursor.getString(7));
            t.setFeelsLikeF(cursor.getString(8));

            t.setWind(cursor.getString(9));
            t.setHumi(cursor.getString(10));

            t.setPrecip(cursor.getString(11));

            t.setUvi(cursor.getString(12));

            t.setCondition(cursor.getString(13));
        }
        catch (Exception e) {
            Log.e("cursorToHourForecast", e.getMessage(), e);
        }

        return t;
    }

    //Location
    private Location cursorToLocation(Cursor cursor) {
        Location t = new Location();

        // Columns 0 to 5 fill the Location itself, and 6 to 22 go into the object from
        // getWeatherSet().getCurrentCondition(). If either getter returned null, the exception
        // would be caught below and only the first six fields would be set.
        try {
            t.setLocationId(cursor.getLong(0));
            t.setLocationName(cursor.getString(1));
            t.setLocationLatitude(cursor.getString(2));
            t.setLocationLongitude(cursor.getString(3));
            t.setWeatherDetailedAddress(cursor.getString(4));
            t.setWeatherUpdateDate(cursor.getString(5));

            t.getWeatherSet().getCurrentCondition().setTempC(cursor.getString(6));
            t.getWeatherSet().getCurrentCondition().setTempF(cursor.getString(7));
            t.getWeatherSet().getCurrentCondition().setFeelsLikeC(cursor.getString(8));
            t.getWeatherSet().getCurrentCondition().setFeelsLikeF(cursor.getString(9));
            t.getWeatherSet().getCurrentCondition().setSunrise(cursor.getString(10));
            t.getWeatherSet().getCurrentCondition().setSunset(cursor.getString(11));

            t.getWeatherSet().getCurrentCondition().setImage((int) cursor.getInt(12));

            t.getWeatherSet().getCurrentCondition().setWind(cursor.getString(13));
            t.getWeatherSet().getCurrentCondition().setHumi(cursor.getString(14));
            t.getWeatherSet().getCurrentCondition().setSkycode(cursor.getString(15));
            t.getWeatherSet().getCurrentCondition().setUvi(cursor.getString(16));
            t.getWeatherSet().getCurrentCondition().setUviDescription(cursor.getString(17));
            t.getWeatherSet().getCurrentCondition().setPressure(cursor.getString(18));
            t.getWeatherSet().getCurrentCondition().setVisibility(cursor.getString(19));
            t.getWeatherSet().getCurrentCondition().setHourPrecipitation(cursor.getString(20));
            t.getWeatherSet().getCurrentCondition().setAccumulatedPrecipitation(cursor.getString(21));
            t.getWeatherSet().getCurrentCondition().setCondition(cursor.getString(22));
        }
        catch (Exception e) {
            Log.e("cursorToFullLocation", e.getMessage(), e);
        }

        return t;
    }

    /**
     * Synchronized on the class, so two threads calling at the same time cannot each create a
     * helper.
     */
    private static synchronized AnonyWeatherInfoDatabase getDBHelper() {
        if (sqlDbHelper == null)
            sqlDbHelper = new AnonyWeatherInfoDatabase(AppRef.getContext());
        return sqlDbHelper;
    }

    /**
     * getWritableDatabase runs only on the first call, and later calls reuse the cached
     * connection. The lock also keeps concurrent first calls from opening two connections.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        if (sqlDatabase == null)
            sqlDatabase = getDBHelper().getWritableDatabase();
        return sqlDatabase;
    }

    public List getAllLocations() {

        List fil = new ArrayList();

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        try {
            // With no selection and no order clause this returns every location row in SQLite's
            // default order. getLocationByIndex relies on that same unsorted order for its
            // positions.
            cursor = db.query("anony_weather_info_v2", allLocationColumns, null, null, null, null, null);
            // An empty table skips the loop, so the caller gets an empty list and not null.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    Location t = cursorToLocation(cursor);

                    fil.add(t);

                    cursor.moveToNext();
                }
            }

            // The normal path closes the cursor here. The finally block closes it again only if an
            // exception skipped this line.
            cursor.close();
        } catch (Exception e) {
            Log.e("getAllLocations", e.getMessage(), e);
        }
        finally {
            if (cursor != null && cursor.isClosed() == false)
                cursor.close();
        }

        return fil;
    }

    public Location getLocationByIndex(int index)
    {
        Location t = null;

        // -1 stands for no selection and returns null without touching the database.
        if (index == -1)
            return t;

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("anony_weather_info_v2", allLocationColumns, null, null, null, null, null);
            // The index is a position in the unsorted full-table query. With 3 rows, index 2 moves
            // to the third row, while index 3 fails this check and leaves the result null.
            if (cursor.getCount() > index) {
                cursor.moveToPosition(index);
                t = cursorToLocation(cursor);
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getLocationByIndex", e.getMessage(), e);
        }
        finally {
            if (cursor != null && cursor.isClosed() == false)
                cursor.close();
        }

        return t;
    }

    public List getDayForecasts(long locationID) {

        List dayForecastsList = new ArrayList();

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        try {
            // The filter is built by appending the numeric ID, so locationID 7 gives "location_id
            // = 7". No matching rows give an empty list.
            cursor = db.query("anony_day_forecast_info_v2", allDayForecastColumns, "location_id = " + locationID, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DayForecast df = cursorToDayForecast(cursor);

                    dayForecastsList.add(df);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getDayForecasts", e.getMessage(), e);
        }
        finally {
            if (cursor != null && cursor.isClosed() == false)
                cursor.close();
        }

        return dayForecastsList;
    }

    public List getHourForecasts(long locationID) {

        List hourForecastsList = new ArrayList();

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        try {
            // Same filter as the day query, here against the hour table. A failed query is logged
            // and an empty or partly filled list is returned.
            cursor = db.query("anony_hour_forecast_info_v2", allHourForecastColumns, "location_id = " + locationID, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    HourForecast hf = cursorToHourForecast(cursor);

                    hourForecastsList.add(hf);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getHourForecasts", e.getMessage(), e);
        }
        finally {
            if (cursor != null && cursor.isClosed() == false)
                cursor.close();
        }

        return hourForecastsList;
    }

    public DayForecast getDayForecastByIndex(int index, long locationID)
    {
        DayForecast t = null;

        // -1 returns null at once. Otherwise the index counts rows within this location's
        // forecasts only.
        if (index == -1)
            return t;

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("anony_day_forecast_info_v2", allDayForecastColumns, "location_id = " + locationID, null, null, null, null);
            // Example: a location with 5 day rows accepts index 0 to 4, and index 5 leaves t null.
            if (cursor.getCount() > index) {
                cursor.moveToPosition(index);
                t = cursorToDayForecast(cursor);
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getDayForecastByIndex", e.getMessage(), e);
        }
        finally {
            if (cursor != null && cursor.isClosed() == false)
                cursor.close();
        }

        return t;
    }

    public HourForecast getHourForecastByIndex(int index, long locationID)
    {
        HourForecast t = null;

        if (index == -1)
            return t;

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("anony_hour_forecast_info_v2", allHourForecastColumns, "location_id = " + locationID, null, null, null, null);
            // Positions count only the hour rows whose location_id matches, in the order the query
            // returns them.
            if (cursor.getCount() > index) {
                cursor.moveToPosition(index);
                t = cursorToHourForecast(cursor);
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("getLocationByIndex", e.getMessage(), e);
        }
        finally {
            if (cursor != null && cursor.isClosed() == false)
                cursor.close();
        }

        return t;
    }

    //create day forecast
    public void createDayForecastList(List dayForecastsList, long locationID)
    {
        SQLiteDatabase db = getDatabase();

        try {
            // All inserts in the batch share one transaction. If any step throws,
            // setTransactionSuccessful is skipped and the finally block rolls back every row of
            // the batch.
            db.beginTransaction();

            Iterator i = dayForecastsList.iterator();
            while (i.hasNext()) {
                // Each element must be a DayForecast. Any other type throws ClassCastException,
                // which is caught below and rolls back the whole batch.
                DayForecast df = (DayForecast) i.next();

                ContentValues values = new ContentValues();

                // The row id column is never set here, and the location_id given by the caller is
                // used instead of any ID stored on the forecast object.
                values.put("location_id", locationID);
                values.put("low_c_d", df.getLowTempC());
                values.put("high_c_d", df.getHighTempC());
                values.put("low_f_d", df.getLowTempF());
                values.put("high_f_d", df.getHighTempF());
                values.put("skycodeday_d", df.getSkycodeday());
                values.put("image_code_d", df.getImagecode());
                values.put("date_d", df.getDate());
                values.put("precip_day_d", df.getPrecipDay());
                values.put("precip_night_d", df.getPrecipNight());
                values.put("windtextday_d", df.getWindtextDay());
                values.put("humidityday_d", df.getHumidityDay());
                values.put("sunrise_d", df.getSunrise());
                values.put("sunset_d", df.getSunset());
                values.put("uvi_d", df.getUvi());
                values.put("weekday_d", df.getWeekDay());
                values.put("condition_d", df.getCondition());

                db.insert("anony_day_forecast_info_v2", null, values);
            }

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.e("createDayForecast", e.getMessage(), e);
        }
        finally {
            // Ending the transaction without the success mark rolls it back. The inTransaction
            // check skips this when beginTransaction itself threw.
            if (db.inTransaction())
                db.endTransaction();
        }
    }

    //delete day forecast
    public String deleteDayForecast(long locationID)
    {
        String errStr = "";

        SQLiteDatabase db = getDatabase();

        try {
            db.beginTransaction();

            // Removes every day row of the location. This method only inserts, so calling it first
            // with the same ID replaces the old forecasts instead of appending to them.
            db.delete("anony_day_forecast_info_v2", "location_id = " + locationID, null);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch (Exception e) {
            if (db.inTransaction())
                db.endTransaction();
            // An empty string means success. Otherwise the string holds the cause, the message and
            // the stack trace value, separated by newlines.
            errStr = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
            Log.e("deleteLocation", e.getMessage(), e);
        }

        return errStr;
    }

    //create hour forecast
    public void createHourForecastList(List hourForecastsList, long locationID)
    {
        SQLiteDatabase db = getDatabase();

        try {
            // One transaction covers the whole hour batch. An exception, including a wrong element
            // type in the cast below, commits none of the inserts.
            db.beginTransaction();

            Iterator i = hourForecastsList.iterator();
            while (i.hasNext()) {
                HourForecast hf = (HourForecast) i.next();

                ContentValues values = new ContentValues();

                // The owning location comes from the locationID parameter, and the hour row id is
                // never set here.
                values.put("location_id", locationID);
                values.put("locdatetime_h", hf.getLocDatetime());
                values.put("skycode_h", hf.getSkycode());
                values.put("image_code_h", hf.getImagecode());
                values.put("temp_c_h", hf.getTempC());
                values.put("temp_f_h", hf.getTempF());
                values.put("feelslike_c_h", hf.getFeelsLikeC());
                values.put("feelslike_f_h", hf.getFeelsLikeF());
                values.put("windtext_h", hf.getWind());
                values.put("humidity_h", hf.getHumi());
                values.put("precip_h", hf.getPrecip());
                values.put("uvi_h", hf.getUvi());
                values.put("condition_h", hf.getCondition());

                db.insert("anony_hour_forecast_info_v2", null, values);
            }

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.e("createLocation", e.getMessage(), e);
        }
        finally {
            // Rolls back when setTransactionSuccessful was not reached, and commits otherwise.
            if (db.inTransaction())
                db.endTransaction();
        }
    }

    //delete hour forecast
    public String deleteHourForecast(long locationID)
    {
        String errStr = "";

        SQLiteDatabase db = getDatabase();

        try {
            db.beginTransaction();

            // Deletes every hour forecast of the location. Pair it with createHourForecastList to
            // replace the set instead of adding duplicates.
            db.delete("anony_hour_forecast_info_v2", "location_id = " + locationID, null);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch (Exception e)
        {
            if (db.inTransaction())
                db.endTransaction();
            errStr = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
            Log.e("deleteLocation", e.getMessage(), e);
        }

        return errStr;
    }

    public long createLocation(Location l)
    {
        SQLiteDatabase db = getDatabase();

        // Stays 0 only when an exception is caught. Callers should treat 0 as failure, because the
        // catch resets it to 0 even after a partial run.
        long newID = 0;

        try {
            // The values are built outside the transaction, so an exception here happens before
            // any transaction starts.
            ContentValues values = new ContentValues();

            values.put("location_name", l.getLocationName());
            values.put("location_latitude", l.getLocationLatitude());
            values.put("location_longitude", l.getLocationLongitude());
            values.put("weather_detailed_address", l.getWeatherDetailedAddress());
            values.put("weather_last_update", l.getWeatherUpdateDate());

            values.put("temp_c", l.getWeatherSet().getCurrentCondition().getTempC());
            values.put("temp_f", l.getWeatherSet().getCurrentCondition().getTempF());
            values.put("feels_like_c", l.getWeatherSet().getCurrentCondition().getFeelsLikeC());
            values.put("feels_like_f", l.getWeatherSet().getCurrentCondition().getFeelsLikeF());
            values.put("sunrise", l.getWeatherSet().getCurrentCondition().getSunrise());
            values.put("sunset", l.getWeatherSet().getCurrentCondition().getSunset());

            values.put("image_code", l.getWeatherSet().getCurrentCondition().getImage());

            values.put("wind", l.getWeatherSet().getCurrentCondition().getWind());
            values.put("humi", l.getWeatherSet().getCurrentCondition().getHumi());
            values.put("skycode", l.getWeatherSet().getCurrentCondition().getSkycode());
            values.put("uvi", l.getWeatherSet().getCurrentCondition().getUvi());
            values.put("uvidescription", l.getWeatherSet().getCurrentCondition().getUviDescription());
            values.put("pressure", l.getWeatherSet().getCurrentCondition().getPressure());
            values.put("visibility", l.getWeatherSet().getCurrentCondition().getVisibility());
            values.put("hourPrecipitation", l.getWeatherSet().getCurrentCondition().getHourPrecipitation());
            values.put("accumulatedPrecipitation", l.getWeatherSet().getCurrentCondition().getAccumulatedPrecipitation());
            values.put("condition", l.getWeatherSet().getCurrentCondition().getCondition());

            // The transaction wraps only the single insert; location_id is not put and comes from
            // the table.
            db.beginTransaction();
            // SQLiteDatabase.insert returns the new row ID, which callers can pass as locationID
            // to the forecast methods. It returns -1 when the row is rejected.
            newID = db.insert("anony_weather_info_v2", null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch (Exception e)
        {
            Log.e("createLocation", e.getMessage(), e);
            newID = 0;
        }

        return newID;
    }

    public String deleteLocation(Location l)
    {
        String errStr = "";

        SQLiteDatabase db = getDatabase();

        try {
            // Only the ID is read from the Location, so the other fields of the argument do not
            // affect the delete.
            long locationID = l.getLocationId();

            db.beginTransaction();

            // This deletes only the location row. Forecast rows with the same location_id remain
            // until deleteDayForecast and deleteHourForecast are called for it.
            db.delete("anony_weather_info_v2", "location_id = " + locationID, null);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch (Exception e)
        {
            if (db.inTransaction())
                db.endTransaction();
            errStr = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
            Log.e("deleteLocation", e.getMessage(), e);
        }

        return errStr;
    }

    public String updateLocation(Location l)
    {
        String errStr = "";

        SQLiteDatabase db = getDatabase();

        try {
            // The row to change is chosen by this ID alone, and every other column is overwritten
            // from the object, including unchanged ones.
            long locationID = l.getLocationId();

            ContentValues values = new ContentValues();

            values.put("location_name", l.getLocationName());
            values.put("location_latitude", l.getLocationLatitude());
            values.put("location_longitude", l.getLocationLongitude());
            values.put("weather_detailed_address", l.getWeatherDetailedAddress());
            values.put("weather_last_update", l.getWeatherUpdateDate());

            values.put("temp_c", l.getWeatherSet().getCurrentCondition().getTempC());
            values.put("temp_f", l.getWeatherSet().getCurrentCondition().getTempF());
            values.put("feels_like_c", l.getWeatherSet().getCurrentCondition().getFeelsLikeC());
            values.put("feels_like_f", l.getWeatherSet().getCurrentCondition().getFeelsLikeF());
            values.put("sunrise", l.getWeatherSet().getCurrentCondition().getSunrise());
            values.put("sunset", l.getWeatherSet().getCurrentCondition().getSunset());

            values.put("image_code", l.getWeatherSet().getCurrentCondition().getImage());

            values.put("wind", l.getWeatherSet().getCurrentCondition().getWind());
            values.put("humi", l.getWeatherSet().getCurrentCondition().getHumi());
            values.put("skycode", l.getWeatherSet().getCurrentCondition().getSkycode());
            values.put("uvi", l.getWeatherSet().getCurrentCondition().getUvi());
            values.put("uvidescription", l.getWeatherSet().getCurrentCondition().getUviDescription());
            values.put("pressure", l.getWeatherSet().getCurrentCondition().getPressure());
            values.put("visibility", l.getWeatherSet().getCurrentCondition().getVisibility());
            values.put("hourPrecipitation", l.getWeatherSet().getCurrentCondition().getHourPrecipitation());
            values.put("accumulatedPrecipitation", l.getWeatherSet().getCurrentCondition().getAccumulatedPrecipitation());
            values.put("condition", l.getWeatherSet().getCurrentCondition().getCondition());

            db.beginTransaction();

            // If no row has this ID, update changes nothing and the method still returns an empty
            // string.
            db.update("anony_weather_info_v2", values, "location_id = " + locationID, null);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch (Exception e) {
            if (db.inTransaction())
                db.endTransaction();
            errStr = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
            Log.e("updateLocation", e.getMessage(), e);
        }

        return errStr;
    }

    public String deleteAll()
    {
        String errStr = "";

        SQLiteDatabase db = getDatabase();

        try {
            // Clearing all three tables inside one transaction means an exception in any delete
            // undoes the other two when the finally block ends it.
            db.beginTransaction();

            db.delete("anony_weather_info_v2", null, null);
            db.delete("anony_day_forecast_info_v2", null, null);
            db.delete("anony_hour_forecast_info_v2", null, null);

            // Only this mark lets the endTransaction in finally commit. An exception before it
            // keeps all three tables unchanged.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            errStr = e.getCause() + "\n" + e.getMessage() + "\n" + e.getStackTrace();
            Log.e("deleteLocation", e.getMessage(), e);
        }
        finally {
            // The finally block ends the transaction on both paths, and the inTransaction check
            // covers a failure in beginTransaction itself.
            if (db.inTransaction())
                db.endTransaction();
        }

        return errStr;
    }
}
