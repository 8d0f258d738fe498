/*
 * Reads every saved location from the weather_info table of an OldWeatherInfoDatabase and returns
 * them as Location objects. The helper and its writable handle are static and created lazily under
 * the class lock. All instances therefore share one connection, and no method here closes it.
 */
package com.drabeto.weather.controller;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeto.weather.model.Location;
import com.drabeto.weather.model.OldWeatherInfoDatabase;

import java.util.ArrayList;
import java.util.List;

public class OldLocationDatasource {
	
	private static OldWeatherInfoDatabase sqlDbHelper;
	private static SQLiteDatabase sqlDatabase;
	private String[] allColumns = { "location_id","location_name", "location_latitude",
			"location_longitude","weather_detailed_address"};


	/**
	 * Column indexes follow the order of allColumns. If a read throws, the Location keeps only the
	 * fields set before the failure.
	 */
	private Location cursorToFullLocation(Cursor cursor) {
		Location location = new Location();
		try{
		
		location.setLocationId(cursor.getLong(0));
		location.setLocationName(cursor.getString(1));
		location.setLocationLatitude(cursor.getString(2));
		location.setLocationLongitude(cursor.getString(3));		
		location.setWeatherDetailedAddress(cursor.getString(4));
		}catch(Exception e){
		}
		return location;
	}




	private synchronized static OldWeatherInfoDatabase getDBHelper() {
		if (sqlDbHelper == null)
			sqlDbHelper = new OldWeatherInfoDatabase(AppRef.getContext());
		return sqlDbHelper;
	}

	private synchronized static SQLiteDatabase getDatabase() {
		if (sqlDatabase == null)
			sqlDatabase = getDBHelper().getWritableDatabase();
		return sqlDatabase;
	}
	



	public List getAllFullLocations() {
		List locations = new ArrayList();
		try{
		Cursor cursor = getDatabase().query("weather_info",
				allColumns, null,
				null, null, null, null);

		// A failed query yields an empty list, and a failure partway through keeps the rows
		// already added.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				locations.add(cursorToFullLocation(cursor));
				cursor.moveToNext();
			}
		}
		cursor.close();
		}
		catch(Exception e){
		}
		return locations;
	}
}
