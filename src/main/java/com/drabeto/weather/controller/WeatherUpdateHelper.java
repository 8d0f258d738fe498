/*
 * Decides which saved locations need fresh weather and starts background tasks to fetch it,
 * locating the device first for the first location when auto-location applies. updateWeather and
 * updateAll build a point from each Location and pass it, with the Location, to WeatherTask. When
 * auto-location covers index 0, MyLocationTask resolves the device position and then starts a
 * WeatherTask itself. updateWeather(boolean, boolean) resets the shared cityUpdateCount, and each
 * location that finishes, fails or is skipped raises it; when it reaches the stored location
 * count, the finished broadcast is sent and the widget progress is hidden. LocationMigration
 * copies locations from the old store and then triggers a full timed update.
 */
package com.drabeto.weather.controller;

import android.content.Intent;
import android.os.AsyncTask;

import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.Location;
import com.drabeto.weather.model.OldWeatherInfoDatabase;
import com.drabeto.weather.model.WeatherSet;

import java.util.Date;
import java.util.List;

public class WeatherUpdateHelper {

	/**
	 * updateWeather(boolean, boolean) sets this for each location, and the tasks read it later in
	 * the background. When true, they use the automatic connectivity check instead of the regular
	 * one.
	 */
	boolean autoUpdate = false;

	LocationUpdateHelper lHelper;
	AppSharedPreferences pref;
	NetworkHelper nHelper;
	AutoLocationServices ls;

	/**
	 * Completion counter shared by every task this helper starts. It is compared against
	 * pref.getLocationsCount() to decide when the whole update has finished.
	 */
	int cityUpdateCount;
	AppDatasource ds;

	/**
	 * The fields start null, so each check creates its collaborator. Preferences come from the
	 * shared instance.
	 */
	public WeatherUpdateHelper() {

		if (lHelper == null) {
			lHelper = new LocationUpdateHelper();
		}
		if (pref == null) {
			pref = AppSharedPreferences.getInstance();
		}
		if (ls == null) {
			ls = new AutoLocationServices();
		}
		if (nHelper == null) {
			nHelper = new NetworkHelper();
		}
		if (ds == null) {
			ds = new AppDatasource();
		}
	}

	/**
	 * Returns true when the location has never been updated, or when at least the preferred
	 * interval in minutes has passed since its last update. It returns false for a null location,
	 * no saved locations, an interval of 0, or a timestamp that fails to parse, since that
	 * exception is swallowed.
	 */
	private boolean IsUpdateNow(Location pl) {

		boolean isTime = false;
		try {

			if (pl == null) {
				return isTime;
			}

			if (pref.getLocationsCount() == 0) {
				return isTime;
			}

			// A missing or empty timestamp means the location was never updated, so it is due
			// whatever the interval or timeframe.
			if (pl.getWeatherUpdateDate() == null
					|| pl.getWeatherUpdateDate().equals("")) {
				return true;
			}

			int interval = pref.getUpdateInterval();
			if (interval == 0) {
				return isTime;
			}

			Date now = new Date();
			// With a timeframe set, updates are due only while now lies between the configured
			// from and to times. Outside that window the result stays false.
			if (pref.isUpdateTimeframe()) {

				if (DateServices.isInBetween(now, pref.getUpdateFromTime(), pref.getUpdateToTime())) {
					Date lastUp = DateServices.getDateFromString(
							pl.getWeatherUpdateDate(), "yyyy/MM/dd HH:mm");
					// Dividing milliseconds by 60000 gives whole minutes. For example, a last
					// update 90 minutes ago with an interval of 60 gives 90 >= 60, so the location
					// is due.
					int difference = (int) ((now.getTime() - lastUp.getTime()) / (60 * 1000));
					
					if (difference >= interval) {
						isTime = true;
					}
				}
			} else {
				Date lastUp = DateServices.getDateFromString(
						pl.getWeatherUpdateDate(), "yyyy/MM/dd HH:mm");
				int difference = (int) ((now.getTime() - lastUp.getTime()) / (60 * 1000));

				if (difference >= interval) {
					isTime = true;
				}
			}
		} catch (Exception ex) {
		}
		return isTime;
	}

	/**
	 * Runs the migration in the background. When it finds old locations, it deletes the old
	 * database and starts a timed update of every location.
	 */
	public void migrate() {
		LocationMigration migrate = new LocationMigration();
		AppUtil.execute(migrate, new Integer[0]);
	}

	/**
	 * Starts a fetch for every saved location without checking whether it is due and without
	 * resetting cityUpdateCount. Any exception while reading locations ends the loop silently.
	 */
	public void updateAll() {
		try {
			List<Location> locations = ds.getAllLocations();
			AWGeoPoint point;

			for (int i = 0; i < pref.getLocationsCount(); i++) {
				Location pl = locations.get(i);

				point = new AWGeoPoint(pl.getLocationLatitude(),
						pl.getLocationLongitude(), pl.getLocationName(),
						pl.getWeatherDetailedAddress());

				// Only index 0 passes the true flag, which marks it as the first location, so
				// alerts and the status temperature are refreshed after its result.
				if (i == 0) {
					WeatherTask task = new WeatherTask();
					AppUtil.execute(task, point, pl, true);
				} else {
					WeatherTask task = new WeatherTask();
					AppUtil.execute(task, point, pl);
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Refreshes the single location at index. An index of -1 or an empty list does nothing.
	 */
	public void updateWeather(int index, boolean byTimer) {
		// With auto-location on and no saved locations, there is no location at any index to
		// refresh.
		if (pref.getLocationsCount() == 0 && pref.AutoLocation()) {
			return;
		}
		if (pref.getLocationsCount() > 0 && index != -1) {

			Location pl = ds.getLocationByIndex(index);

			// A manual refresh of the first location under auto-location locates the device first.
			// A timer-driven refresh reuses the stored coordinates.
			if (pref.AutoLocation() && index == 0 && !byTimer) {
				MyLocationTask myLocation = new MyLocationTask();
				AppUtil.execute(myLocation, pl);
			} else {
				AWGeoPoint point = new AWGeoPoint(pl.getLocationLatitude(),
						pl.getLocationLongitude(), pl.getLocationName(),
						pl.getWeatherDetailedAddress());

				if (index == 0) {
					WeatherTask task = new WeatherTask();
					AppUtil.execute(task, point, pl, true);
				} else {
					WeatherTask task = new WeatherTask();
					AppUtil.execute(task, point, pl);
				}
			}

		}
	}

	/**
	 * Resets cityUpdateCount, then starts a fetch for each location that is due, or for all of
	 * them when byTimer is true. With no saved locations and auto-location on, it locates the
	 * device only on the first run or a timer run, and the resulting WeatherTask adds the
	 * location.
	 */
	public void updateWeather(boolean byTimer, boolean firstUp) {
		try {
			cityUpdateCount = 0;
			List<Location> locations = ds.getAllLocations();
			if (locations.size() == 0 && pref.AutoLocation()) {
				if (firstUp || byTimer) {
					MyLocationTask myLocation = new MyLocationTask();
					AppUtil.execute(myLocation, null, true);
				}
			} else {
				AWGeoPoint point;

				for (int i = 0; i < pref.getLocationsCount(); i++) {
					Location pl = locations.get(i);

					// The result is kept in the shared autoUpdate field, which the started tasks
					// read when they check connectivity.
					autoUpdate = IsUpdateNow(pl);

					if (autoUpdate || byTimer) {
						// Under auto-location, index 0 goes through MyLocationTask with the
						// first-location flag, so the device position replaces the stored one when
						// it differs.
						if (pref.AutoLocation() && i == 0) {
							MyLocationTask myLocation = new MyLocationTask();
							AppUtil.execute(myLocation, pl, true);
						} else {
							point = new AWGeoPoint(pl.getLocationLatitude(),
									pl.getLocationLongitude(),
									pl.getLocationName(),
									pl.getWeatherDetailedAddress());

							if (i == 0) {
								WeatherTask task = new WeatherTask();
								AppUtil.execute(task, point, pl, true);
							} else {
								WeatherTask task = new WeatherTask();
								AppUtil.execute(task, point, pl);
							}
						}
					} else {
						// A location that is not due counts as done, so the finished broadcast
						// waits only for the tasks started here.
						cityUpdateCount++;
					}
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Fetches weather for one point in the background and saves it onto a Location. Params are the
	 * AWGeoPoint, the Location to update (which may be null) and an optional Boolean
	 * first-location flag.
	 */
	class WeatherTask extends AsyncTask<Object, Void, Boolean> {

		private AWGeoPoint point;
		private Location upLocation;
		private WeatherSet weatherSet;
		private WeatherReader reader;
		/**
		 * Null when the connectivity check passed. Otherwise it holds the check's message, and
		 * then no fetch is made and no provider error time is recorded.
		 */
		private String _connectivityError;

		private boolean firstLocation = false;

		@Override
		protected void onPreExecute() {
			if (reader == null) {
				reader = new WeatherReader();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				if (autoUpdate) {
					_connectivityError = nHelper.CheckConnectivityAuto();
				} else {
					_connectivityError = nHelper.CheckConnectivity();
				}

				if (_connectivityError == null) {
					point = (AWGeoPoint) params[0];
					boolean byTimer = false;

					// The flag is present only when a third argument is passed, as callers do for
					// index 0.
					if (params.length > 2) {
						firstLocation = (Boolean) params[2];
					}

					weatherSet = reader.getWeatherByPoint(false, point,
							pref.getWeatherProvider(), byTimer, firstLocation);

					// A point with no place name takes the point returned with the weather result.
					if (point == null || point.getLocation() == null
							|| point.getLocation().equals("")) {
						point = weatherSet.getPoint();
					}

					if (weatherSet != null) {

						// The first location ever is added from the result. That path is
						// counted toward completion like an update.
						if (pref.getLocationsCount() == 0) {

							lHelper.addLocation(point, weatherSet);
							// The new location is read back at index 0 so that onPostExecute has a
							// Location for alerts.
							upLocation = ds.getLocationByIndex(0);

						} else {
							// Without a Location argument, the weather is fetched but not saved,
							// yet the task still reports success.
							if (params[1] != null) {
								upLocation = (Location) params[1];
								lHelper.updateLocation(upLocation, point,
										weatherSet);
							}
						}
						return true;
					}
				}
			} catch (Exception ex) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {

				// The finished broadcast and hiding the widget progress happen once every
				// location has reported, whether it succeeded or failed.
				cityUpdateCount++;
				if (cityUpdateCount >= pref.getLocationsCount()) {
					
					AppRef.getContext().sendBroadcast(new Intent("com.drabeto.weather.pfx.APPUPDATE_FINISHED"));
					AppUtil.updateWidget(AppUtil.ProgressAction.HIDE, pref.getAppLang());
				}

				// Alerts and the status temperature are refreshed only for the first location,
				// after its data has been saved.
				if (result) {
					if (firstLocation && upLocation != null) {

						if (pref.alertEnabled()) {
							lHelper.setAlert(upLocation);
						}
						lHelper.toggleStatusTemp();
					}

				} else {
					// A failure while connectivity worked is treated as a provider failure, and
					// its time is stored under the current provider. Other provider names record
					// nothing.
					if (_connectivityError == null) {
						if (pref.getWeatherProvider().equals("AWService")) {
							pref.setErrorTime(System.currentTimeMillis());
						} else if (pref.getWeatherProvider().equals(
								"OpenWeatherMap")) {
							pref.setErrorTimeP2(System.currentTimeMillis());
						} else if (pref.getWeatherProvider().equals("WorldWeatherOnline")) {
							pref.setErrorTimeP3(System.currentTimeMillis());
						}
					}
				}
				System.gc();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Resolves the device position, falling back to the stored Location, then starts a WeatherTask
	 * with the resulting point. Params are the stored Location (which may be null) and an optional
	 * Boolean first-location flag.
	 */
	class MyLocationTask extends AsyncTask<Object, Void, Boolean> {

		private long timeLimit;
		private Location _location;
		private boolean firstLocation = false;

		private boolean locationFail;
		private String _connectivityError;

		private AWGeoPoint autoPoint = null;

		@Override
		protected void onPreExecute() {
			ls.RequestLocation();
			// Sets a deadline 25 seconds after the request, which the background loop uses to stop
			// waiting for a fix.
			timeLimit = System.currentTimeMillis() + 25000;
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			try {
				if (autoUpdate) {
					_connectivityError = nHelper.CheckConnectivityAuto();
				} else {
					_connectivityError = nHelper.CheckConnectivity();
				}

				if (_connectivityError == null) {
					if (params.length > 0) {
						_location = (Location) params[0];
					}

					if (params.length > 1) {
						firstLocation = (Boolean) params[1];
					}

					// Polls once a second until a fix arrives, location services are off, or the
					// deadline passes. The last two cases set locationFail.
					while (ls.getLocation() == null) {
						if (!ls.isLocationEnabled()
								|| System.currentTimeMillis() > timeLimit) {

							locationFail = true;
							break;
						}

						Thread.sleep(1000);
					}

					if (!locationFail) {

						if (ls.getLocation() != null) {

							autoPoint = new AWGeoPoint();
							autoPoint.setLatitude(String.valueOf(ls.getLocation().getLatitude()));
							autoPoint.setLongitude(String.valueOf(ls.getLocation().getLongitude()));
							
							AWGeoPoint location = new AWGeoPoint();

							if (_location != null) {
								location = new AWGeoPoint();
								location.setLatitude(_location.getLocationLatitude());
								location.setLongitude(_location.getLocationLongitude());
								location.setLocation(_location.getLocationName());
								location.setDetailedAddress(_location.getWeatherDetailedAddress());
							}

							// Only a position that differs from the stored one is
							// reverse-geocoded. If the lookup returns null, the stored point is
							// used instead.
							if (!ls.sameLocation(location,autoPoint)) {

								final GoogleMapAPI googleSource = new GoogleMapAPI();
								autoPoint = googleSource.getGeoLocationInfoByPoint(autoPoint.getLatitude(),	autoPoint.getLongitude());
								
								if (autoPoint == null) {
									autoPoint = location;
								}
							} else {
								// The same position keeps the stored name and address without a
								// lookup.
								autoPoint = location;
							}
						} else {
							if (_location != null) {
								autoPoint = new AWGeoPoint();
								autoPoint.setLatitude(_location.getLocationLatitude());
								autoPoint.setLongitude(_location.getLocationLongitude());
								autoPoint.setLocation(_location.getLocationName());
								autoPoint.setDetailedAddress(_location.getWeatherDetailedAddress());
							}
						}
					} else {
						// Without a fix, the stored location is used. With no stored location,
						// autoPoint stays null and the task returns false.
						if (_location != null) {
							autoPoint = new AWGeoPoint();
							autoPoint.setLatitude(_location.getLocationLatitude());
							autoPoint.setLongitude(_location.getLocationLongitude());
							autoPoint.setLocation(_location.getLocationName());
							autoPoint.setDetailedAddress(_location.getWeatherDetailedAddress());
						}
					}

					if (autoPoint != null) {
						return true;
					}
				}

			} catch (Exception ex) {

			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Location updates are stopped whether or not a point was found.
			if (ls != null) {
				try {
					ls.RemoveUpdates();
				} catch (Exception ex) {

				}
			}

			if (result) {
				if (firstLocation) {
					// _location is null on the first run, and WeatherTask then adds a new location
					// from the result because none is saved yet.
					WeatherTask task = new WeatherTask();
					AppUtil.execute(task, autoPoint, _location,
							firstLocation);
				} else {
					WeatherTask task = new WeatherTask();
					AppUtil.execute(task, autoPoint, _location);
				}
			} else {
				// On failure this still counts toward completion, and the finished broadcast goes
				// out once every location has reported.
				if (pref.getLocationsCount() > 0) {
					AppUtil.updateWidget(AppUtil.ProgressAction.HIDE, pref.getAppLang());
					if (++cityUpdateCount >= pref.getLocationsCount()) {
						AppRef.getContext().sendBroadcast(new Intent("com.drabeto.weather.pfx.APPUPDATE_FINISHED"));
					}
				} else {
					// With no saved locations, the finished broadcast goes out at once, without
					// touching the counter or the widget.
					AppRef.getContext().sendBroadcast(new Intent("com.drabeto.weather.pfx.APPUPDATE_FINISHED"));
				}
			}
			System.gc();
		}
	}

	/**
	 * Copies locations from the old datasource into the current database in the background.
	 */
	public class LocationMigration extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				OldLocationDatasource old = new OldLocationDatasource();
				List<Location> locations = old.getAllFullLocations();
				
				for (int i = 0; i < locations.size(); i++) {
					// the first old location is only copied when the database is still empty
					if (i != 0 || ds.getDBLocationsCount() == 0) {
						ds.createLocation(locations.get(i));
					}
				}
				// Success means only that old locations existed, not that each copy worked.
				if (locations.size() > 0) {
					return true;
				}

			} catch (Exception ex) {

			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					OldWeatherInfoDatabase old = new OldWeatherInfoDatabase(
							AppRef.getContext());
					old.DeleteDB();

					// Passes byTimer as true so every migrated location is fetched, whatever its
					// last update time.
					updateWeather(true, false);
				} catch (Exception e) {

				}
			}
		}
	}
}
