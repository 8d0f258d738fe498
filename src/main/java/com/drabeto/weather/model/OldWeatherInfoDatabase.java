/*
 * Opens the weather_info.db SQLite file at version 1 and exposes the table and column names of the
 * weather_info table. onCreate and onUpgrade do nothing, so no table is created here. DeleteDB
 * opens the database for writing and drops that table if it exists.
 */
package com.drabeto.weather.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OldWeatherInfoDatabase extends SQLiteOpenHelper {

	// ** General important items for database creation and update **/
	private static final String DATABASE_NAME = "weather_info.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which does nothing.
	 */
	private static final int DATABASE_VERSION = 1;

	public OldWeatherInfoDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static final String TABLE_WEATHER_INFO = "weather_info";
	
	public static final String COLUMN_ID = "location_id";
	public static final String COLUMN_LOCATION = "location_name";
	
	public static final String COLUMN_LOCATION_LAT = "location_latitude";
	public static final String COLUMN_LOCATION_LON = "location_longitude";
	public static final String COLUMN_DET_ADDRESS = "weather_detailed_address";

	public void onCreate(SQLiteDatabase database) {
	
	}

	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	
	}

	public void DeleteDB() {
		// getWritableDatabase creates the file if it is missing before the drop runs.
		SQLiteDatabase sdb = this.getWritableDatabase();
		sdb.execSQL("DROP TABLE IF EXISTS " + TABLE_WEATHER_INFO);
	}
	

}
