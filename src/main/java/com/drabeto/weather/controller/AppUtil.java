/*
 * Groups static helpers shared across the app: broadcast action and extra names, AsyncTask
 * dispatch that picks an executor by API level, locale parsing and switching, lookup of an
 * installed clock or calendar activity, view teardown, text-file output, and screen queries.
 * Shared process-wide state is the last known location, a lazily fetched PowerManager and a
 * bounded thread pool. GetCalPackage and GetClockPackage are instance methods because they write
 * through the instance's preferences field. Several methods post work through a Handler, so they
 * must be called from a thread that has a Looper.
 */
package com.drabeto.weather.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weather.model.AWGeoPoint;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppUtil {
	
	/**
	 * Sent by updateWidget with an int "showProgress" extra.
	 */
	public final static String ACTION_WIDGET_UPDATE = "com.drabeto.weather.pfx.WIDGET_UPDATE";
	
	public static final String ACTION_APP_START="com.drabeto.weather.pfx.APP_START";
	public static final String ACTION_WAKEUP="com.drabeto.weather.pfx.WAKEUP";
	public static final String ACTION_WAKEUP_ONCE="com.drabeto.weather.pfx.WAKEUP_ONCE";
	
	/**
	 * Sent by enforceUpdateWidget together with the location-index and manual-location extras
	 * below.
	 */
	public static final String ACTION_ENFORCE_SERVICE_UPDATE="com.drabeto.weather.pfx.ENFORCE_SERVICE_UPDATE";
	public static final String ACTION_ENFORCE_WIDGET_UPDATE="com.drabeto.weather.pfx.ENFORCE_WIDGET_UPDATE";
	
    public static final String ACTION_ROTATE_CITY="com.drabeto.weather.pfx.ROTATE_CITY";
	
	public static final String ACTION_APPUPDATE_FINISHED="com.drabeto.weather.pfx.APPUPDATE_FINISHED";
    
	public static final String EXTRA_LOCATION_INDEX="locationIndex";
	public static final String EXTRA_MANUAL_LOCATION="manualLocation";

	/**
	 * The platform's standard app-widget update action string.
	 */
	public static final String android_WIDGET_UPDATE="android.appwidget.action.APPWIDGET_UPDATE";
	
	
	// timeout for location fetcher, currently 25 seconds
	public static final int LOC_TIMEOUT = 25000;

	/**
	 * One minute in milliseconds.
	 */
	public static final int ONE_MINUTE = 60000;

	/**
	 * Process-wide and null until setLastLocation is first called.
	 */
	private static Location _lastLocation = null;

	/**
	 * Fetched on the first isScreenOn call and reused after that.
	 */
	private static PowerManager powermanager = null;

	/**
	 * Instance field, so only the two package-lookup methods can use it. The static methods call
	 * AppSharedPreferences.getInstance directly.
	 */
	private AppSharedPreferences pref = AppSharedPreferences.getInstance();

	// for internal use only, do not change
	private static final String pkg = "com.drabeto.weather";
	
	// for internal use only, do not change
	private final static String pfx=".pfx.";
	
	
	public enum ProgressTitle {
		SEARCH, UPDATE, WAIT
	}


	public enum ProgressAction {
		HIDE, NO_ACTION

	}


	/**
	 * Seconds an idle thread above the core count lives before it ends.
	 */
	private static final int KEEP_ALIVE = 1;

	/*
	 * Gets the number of available cores (not always the same as the maximum
	 * number of cores)
	 */
	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();

	// Sets the initial threadpool size to CPU count +1
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

	// Sets the maximum threadpool size to 2xCPU count+1
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

	/**
	 * ThreadPoolExecutor adds threads beyond the core size only when this queue is full. With 4
	 * cores, for example, the pool runs 5 threads, queues up to 512 more tasks, and only then
	 * grows toward 9. When the queue is full and 9 threads are busy, the default policy rejects
	 * the task with RejectedExecutionException.
	 */
	private static final LinkedBlockingQueue queue = new LinkedBlockingQueue(
			512);

	/**
	 * Used only by the execute overloads on API levels 13 to 19.
	 */
	private final static ThreadPoolExecutor executor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			queue);
	

	/**
	 * Each row holds a display name, a package and an activity class. Rows are tried in order, and
	 * the first whose activity is installed wins.
	 */
	private static final String[][] clockImpls = {
			// safe to assume it's a HTC
			{ "HTC Alarm ClockDT", "com.htc.android.worldclock",
					"com.htc.android.worldclock.WorldClockTabControl" },
			{ "Standard Alarm ClockDT", "com.android.deskclock",
					"com.android.deskclock.AlarmClock" },
			{ "Froyo Nexus Alarm ClockDT", "com.google.android.deskclock",
					"com.android.deskclock.DeskClock" },
			{ "Moto Blur Alarm ClockDT", "com.motorola.blur.alarmclock",
					"com.motorola.blur.alarmclock.AlarmClock" },

			// Samsung Galaxy S
			{ "Samsung Galaxy S", "com.sec.android.app.clockpackage",
					"com.sec.android.app.clockpackage.ClockPackage" },

			// Android Alarm
			{ "Android default Clock", "com.android.alarmclock",
					"com.android.alarmclock.AlarmClock" },

			// LG
			{ "LG Alarm Clock", "com.lge.clock",
					"com.lge.clock.DefaultAlarmClockActivity" },

			// Sony
			{ "Sony Ericsson Xperia Z", "com.sonyericsson.organizer",
					"com.sonyericsson.organizer.Organizer_WorldClock" },
			// Samsung Tab S
			{ "Samsung Galaxy Tab S", "com.sec.android.app.clockpackage",
					"com.sec.android.app.clockpackage.TabletClockPackage" } };
	/**
	 * Same row layout as the clock table. Two rows share a package and differ only in the activity
	 * class.
	 */
	private static final String[][] calImpls = {
			{ "Android 4 Cal", "com.android.calendar",
					"com.android.calendar.AllInOneActivity" },

			{ "Froyo or greater", "com.google.android.calendar",
					"com.android.calendar.LaunchActivity" },

			{ "Less than Froyo", "com.android.calendar",
					"com.android.calendar.LaunchActivity" },
	};

	 /**
	  * Overwrites the file in the DrabetoNET folder on external storage, creating the folder
	  * first if needed. If the folder cannot be created, only an error is logged.
	  */
	 public static void WriteTextFile(String buffer,String fileName){
		 	// Both writers start as null so the finally block closes only what was actually
		 	// opened.
		 	FileWriter writer = null;
	        BufferedWriter out = null;
	        try
	        {
	        	boolean dirIsSet = true;
				// The folder sits directly under the root of external storage.
				File exPath = new File(Environment.getExternalStorageDirectory()+"/DrabetoNET/");
	            if(!exPath.exists()){
	            	// mkdir creates only this last folder level and returns false on failure. That
	            	// false value sends the method to the error log instead of writing.
	            	dirIsSet = exPath.mkdir();
	            	
	            }
	            if(dirIsSet){
	            	File f = new File(exPath,fileName);
	            	
	            	// Passing false truncates any existing file instead of appending to it.
	            	writer = new FileWriter(f,false);
	            	out = new BufferedWriter(writer);
	            	out.append(buffer);
	                // Closing here flushes the buffer. The finally block closes again, and a
	                // second close on these writers has no effect.
	                out.close();
	            }else{
	            	Log.e("WriteTextFile", "WriteTextFile_ERROR");
	            	writer=null;
				}
	         
	        }
	        catch (IOException e){
	        	Log.e("WriteTextFile", e.getMessage(),e);
	        }finally{
	        	if(out!=null){
	        		try{
	        			out.close();
	        		}catch(IOException ex){
	        			
	        		}
	        	}
	        	if(writer!=null){
	        		try{
	        			writer.close();
	        		}catch(IOException ex){
	        			
	        		}
	        	}
	        }
	      
	    }
	
	/**
	 * Releases the drawables of a view tree and detaches its leaf views.
	 */
	public static void clearView(View rootView) {

		// Any exception at any depth is swallowed and ends the walk of that subtree.
		try {
			if (rootView instanceof ViewGroup) {
				int childCount = ((ViewGroup) rootView).getChildCount();
				// Children are walked from the last one down, so removing a child does not shift
				// the indices of the ones not yet visited.
				for (int i = childCount - 1; i >= 0; i--) {
					View child = ((ViewGroup) rootView).getChildAt(i);
					// The recursion removes only leaf views. Groups stay attached to their
					// parents, but they end up empty.
					clearView(child);
				}
			} else if (rootView instanceof ImageView) {
				((ImageView) rootView).setImageDrawable(null);
				((ImageView) rootView).setBackgroundDrawable(null);
				((ImageView) rootView).destroyDrawingCache();
				((ViewGroup) rootView.getParent()).removeView(rootView);
				// Called after each leaf is detached, so a large tree runs finalization many
				// times.
				System.runFinalization();

			} else {
				// Leaf views are cast to their parent as a ViewGroup to detach them. A leaf with
				// no parent throws here, and the swallowed exception just ends that branch.
				rootView.setBackgroundDrawable(null);
				rootView.destroyDrawingCache();
				((ViewGroup) rootView.getParent()).removeView(rootView);
				System.runFinalization();
			}
		} catch (Exception e) {
		}

	}

	public static void enforceUpdateWidget(final int cityIndex) {
		// A Handler built without a Looper binds to the calling thread's Looper, so this method
		// must run on a thread that has one. The broadcast goes out later, when that Looper runs
		// the posted task.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Intent updateIntent = new Intent(AppUtil.ACTION_ENFORCE_SERVICE_UPDATE);
				updateIntent.putExtra(AppUtil.EXTRA_LOCATION_INDEX,cityIndex);
				// The manual flag is always true on this path, and the index tells the receiver
				// which city to refresh.
				updateIntent.putExtra(AppUtil.EXTRA_MANUAL_LOCATION,true);
				AppRef.getContext().sendBroadcast(updateIntent);
				
			}
		});
	
	}
	
	@SuppressLint("NewApi")
	public static void execute(AsyncTask task) {
		if (Build.VERSION.SDK_INT <= 12) {
			task.execute();
		} else if (Build.VERSION.SDK_INT <= 19 && Build.VERSION.SDK_INT > 12) {

			task.executeOnExecutor(executor);
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	
	
	@SuppressLint("NewApi")
	public static void execute(AsyncTask task, String... url) {
		if (Build.VERSION.SDK_INT <= 12) {
			task.execute(url);
		} else if (Build.VERSION.SDK_INT <= 19 && Build.VERSION.SDK_INT > 12) {

			task.executeOnExecutor(executor, url);
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	@SuppressLint("NewApi")
	public static void execute(AsyncTask task, Object... params) {
		if (Build.VERSION.SDK_INT <= 12) {
			task.execute(params);
		} else if (Build.VERSION.SDK_INT <= 19 && Build.VERSION.SDK_INT > 12) {

			task.executeOnExecutor(executor, params);
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}

	@SuppressLint("NewApi")
	public static void execute(AsyncTask task, Location... locations) {
		if (Build.VERSION.SDK_INT <= 12) {
			task.execute(locations);
		} else if (Build.VERSION.SDK_INT <= 19 && Build.VERSION.SDK_INT > 12) {

			task.executeOnExecutor(executor, locations);
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locations);
		}
	}

	@SuppressLint("NewApi")
	public static void execute(AsyncTask task, AWGeoPoint... points) {
		if (Build.VERSION.SDK_INT <= 12) {
			task.execute(points);
		} else if (Build.VERSION.SDK_INT <= 19 && Build.VERSION.SDK_INT > 12) {

			task.executeOnExecutor(executor, points);
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, points);
		}
	}

	@SuppressLint("NewApi")
	public static void execute(AsyncTask task, Integer... params) {
		if (Build.VERSION.SDK_INT <= 12) {
			task.execute(params);
		} else if (Build.VERSION.SDK_INT <= 19 && Build.VERSION.SDK_INT > 12) {

			task.executeOnExecutor(executor, params);
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}

	@SuppressLint("NewApi")
	public static void execute(AsyncTask task, Boolean... params) {
		if (Build.VERSION.SDK_INT <= 12) {
			task.execute(params);
		} else if (Build.VERSION.SDK_INT <= 19 && Build.VERSION.SDK_INT > 12) {

			task.executeOnExecutor(executor, params);
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}

	/**
	 * scaledDensity is the display density multiplied by the user's font-size setting, so the
	 * value grows when the system font is enlarged.
	 */
	public static float getFontScale() {
		DisplayMetrics metrics = AppRef.getContext().getResources()
				.getDisplayMetrics();
		float fontScale = metrics.scaledDensity;

		return fontScale;
	}

	public static float getScreenHeight() {
		// Pixels in the current orientation, returned as float. The width getter below works the
		// same way.
		return AppRef.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenWidth() {
		return AppRef.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static Location getLastLocation() {
		return _lastLocation;
	}

	/**
	 * Returns a one-row array holding the display name, package and activity of the first calendar
	 * entry that resolves, or null if none resolves.
	 */
	public String[][] GetCalPackage() {
		// return array will contain a FriendlyName, JavaPackage and
		// JavaPackage.Activity
		String[][] appInfo;
		PackageManager pkManager = null;
		String appName = null, packageName = null, className = null, prettyName = null;
		String className_tmp = null;

		for (int i = 0; i < calImpls.length; i++) {
			try {
				pkManager = AppRef.getContext().getPackageManager();
				prettyName = (String) calImpls[i][0];
				packageName = (String) calImpls[i][1];
				className_tmp = (String) calImpls[i][2];
				// Throws NameNotFoundException when the activity is not installed, which moves on
				// to the next row. Every failure here is silently skipped.
				ActivityInfo ac = pkManager.getActivityInfo(
						new ComponentName(packageName, className_tmp), 0);
				className = className_tmp;
				appName = ac.loadLabel(pkManager).toString();

				appInfo = new String[][] { { prettyName, packageName,
						className } };
				// The label is stored only while no calendar app name has been saved, so a name
				// saved earlier is kept.
				if (pref.getCalAppName().equals("")) {
					pref.setCalAppName(appName);
				}

				return appInfo;

			} catch (PackageManager.NameNotFoundException ex2) {

			} catch (Exception ex) {

			}

		}
		return null;
	}

	/**
	 * Works like GetCalPackage over the clock table, but exceptions other than a missing package
	 * are logged before the next row is tried.
	 */
	public String[][] GetClockPackage() {
		// return array will contain a FriendlyName, JavaPackage and
		// JavaPackage.Activity
		String[][] appInfo;
		PackageManager pkManager = null;
		String appName = null, packageName = null, className = null, prettyName = null;
		String className_tmp = null;

		for (int i = 0; i < clockImpls.length; i++) {
			try {
				pkManager = AppRef.getContext().getPackageManager();
				prettyName = (String) clockImpls[i][0];
				packageName = (String) clockImpls[i][1];
				className_tmp = (String) clockImpls[i][2];
				ActivityInfo ac = pkManager.getActivityInfo(
						new ComponentName(packageName, className_tmp), 0);

				className = className_tmp;
				appName = ac.loadLabel(pkManager).toString();

				appInfo = new String[][] { { prettyName, packageName,
						className } };
				if (pref.getClockAppName().equals("")) {
					pref.setClockAppName(appName);
				}

				return appInfo;

			} catch (PackageManager.NameNotFoundException exS) {

			} catch (Exception e) {

				Log.e("GetClockPackage", "", e);
			}

		}
		return null;

	}

	/**
	 * Returns null when the language already matches the default locale, when a dashed code is
	 * incomplete, or when the code is empty and geocoder mode is off. Exceptions are swallowed and
	 * the locale built so far is returned.
	 */
	public static Locale getLocaleByLang(String plang) {
		Locale locale = null;
		try {

			String lang = plang;

			if (lang != null && !lang.equals("")) {

				if (lang.contains("-")) {
					// A trailing dash leaves one element after the split, so input such as "de-"
					// falls through and returns null.
					String[] spl = lang.split("\\-");
					String language = "";
					String country = "";
					if (spl.length > 1) {
						language = spl[0];
						country = spl[1];

						// Drops the leading region marker. For example, "pt-rBR" splits into "pt"
						// and "rBR", and the country becomes "BR". The result is
						// Locale("pt","BR"), or null if the default is already pt_BR.
						if (country.length() > 2) {
							country = country.substring(1);
						}

						if ((Locale.getDefault().getLanguage()
								.equalsIgnoreCase(language) && Locale
								.getDefault().getCountry()
								.equalsIgnoreCase(country))) {
							// do nothing,same lang like default

						} else {

							if (country.equals("") || language.equals("")) {

								// don't change the default locale

							} else {
								locale = new Locale(language, country);

							}
						}

					}

				} else {

					if (!(Locale.getDefault().getLanguage()
							.equalsIgnoreCase(lang))) {
						locale = new Locale(lang);
					}

				}

			} else {
				// With no code given, the system locale is used, but only in geocoder mode.
				if (!AppSharedPreferences.getInstance().isGeoCoder()) {

					return locale;
				}
				String language = "";
				String country = "";
				try {
					language = Resources.getSystem().getConfiguration().locale
							.getLanguage();
					country = Resources.getSystem().getConfiguration().locale
							.getCountry();
				} catch (Exception e) {

				}

				// For these four countries the region is kept and saved as "language-rCOUNTRY". A
				// system locale of zh_TW, for example, gives Locale("zh","TW") and saves "zh-rTW",
				// which the dashed branch above parses back to the same locale. For other
				// countries only the language is kept and saved.
				if (language != null
						&& country != null
						&& (country.equalsIgnoreCase("IQ")
								|| country.equalsIgnoreCase("BR")
								|| country.equalsIgnoreCase("CN") || country
									.equalsIgnoreCase("TW"))) {
					locale = new Locale(language, country);
					AppSharedPreferences.getInstance().setAppLang(
							language + "-r" + country);

				} else {
					if (language != null) {

						locale = new Locale(language);
						AppSharedPreferences.getInstance().setAppLang(language);
					}
				}

			}
		} catch (Exception ex) {

		}
		return locale;
	}

	public static boolean isRTL() {
		// Lower-casing with Locale.ENGLISH keeps the comparison independent of the current
		// locale's case rules. Any language code starting with "ku" counts as right-to-left.
		return Locale
				.getDefault()
				.getLanguage()
				.toLowerCase(Locale.ENGLISH)
				.equals("ar")
				|| Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH)
										.startsWith("ku")
				|| Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH)
						       .equals("ug");
	}

	public static boolean isScreenOn() {
		if (powermanager == null) {
			powermanager = (PowerManager) AppRef.getContext()
					.getSystemService(Context.POWER_SERVICE);
		}
		// Reports the screen as on or off, not whether the device is locked.
		return powermanager.isScreenOn();
	}

	public static void restartActivity(Activity activity) {

		// finish only schedules the close, so the same activity can still launch its fresh
		// instance on the next line.
		activity.finish();

		activity.startActivity(new Intent(activity, activity.getClass()));
	}

	/**
	 * The view must be a TextView, otherwise the cast throws ClassCastException.
	 */
	public static void setFontForTextView(View v, Typeface f) {

		((TextView) v).setTypeface(f);

	}

	public static void setLang(String langCode) {
		try {

			// A null result, such as when the code matches the current default, leaves both the
			// default locale and the resources unchanged.
			Locale loc = getLocaleByLang(langCode);

			if (loc != null) {
				// Changes the JVM default locale as well as the app's resource configuration, so
				// later Locale.getDefault checks, such as isRTL, follow it.
				Locale.setDefault(loc);
				Configuration config = new Configuration();
				config.locale = loc;
				AppRef.getContext()
						.getResources()
						.updateConfiguration(config,
								AppRef.getContext().getResources()
										.getDisplayMetrics());
			}

		} catch (Exception ex) {

		}
	}

	public static void setLastLocation(Location location) {

		_lastLocation = location;
	}

	/**
	 * Needs a Looper on the calling thread, like enforceUpdateWidget. When the screen is off,
	 * nothing is sent and the language is not applied.
	 */
	public static void updateWidget(final ProgressAction action,final String lang) {

		Handler handler = new Handler();

		handler.post(new Runnable() {

			@Override
			public void run() {

				if (AppUtil.isScreenOn()) {

					Intent intentUpdate = new Intent(
							AppUtil.ACTION_WIDGET_UPDATE);

					switch (action) {

					case HIDE:
						// The receiver reads 1 for HIDE and 2 for NO_ACTION.
						intentUpdate.putExtra("showProgress", 1);
						break;
					case NO_ACTION:
						intentUpdate.putExtra("showProgress", 2);
						break;

					}
					// The language is applied before the broadcast, so the widget redraw uses it.
					AppUtil.setLang(lang);
					AppRef.getContext().sendBroadcast(intentUpdate);

				}

			}
		});

	}

	/**
	 * Returns the milliseconds left until the next whole minute, to one-second precision. At 125 s
	 * past the epoch, minutes rounds down to 120, the remainder is 5 s, and the result is 60000 −
	 * 5000 = 55000. Exactly on a minute it returns 60000, so the range is 1000 to 60000.
	 */
	public static int getSecondsFraction(){
		int fraction=0;
		
		long current=System.currentTimeMillis()/1000;
		long minutes=current/60;
		minutes=minutes*60;
		fraction=60000-( (int)(current-minutes)*1000);
		return fraction;
	}
	
}
