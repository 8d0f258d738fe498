/*
 * Lets the user pick which installed app opens as the clock or the calendar. getApps asks the
 * package manager for launcher activities and, in calendar mode, for calendar-category activities
 * too. It sorts each list, puts a "do nothing" placeholder first, and turns every result into a
 * CityEntry, marking it selected when its activity class matches the one saved in AppSettings.
 * onCreate sets up settings, locale, views, a Handler and a ProgressDialog, starts a LoadDataTask
 * with this activity, then picks the mode and title from the launching intent.
 */
package com.drabeto.weather.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabeto.weather.R;

import app.alerts.AppSettings;
import app.alerts.AppUtils;
import app.alerts.SortComparator;

import app.model.CityEntry;

import app.forecast.LoadDataTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import text.TextFormatter;

public class AppListActivity extends AppCompatActivity {
	public static final int TAG = 0;
	public AppSettings settings;
	public ListView listView;
	public LinearLayout listLayout;
	public List apps;
	public Handler handler;
	public ProgressDialog progressDialog;
	/**
	 * Starts as true; onCreate always overwrites it from the launching intent.
	 */
	public boolean isClockApp = true;

	/**
	 * Builds the entry list for the current mode, reading isClockApp and settings from the given
	 * activity. It returns null if anything outside the per-entry and sorting guards throws, so
	 * callers must handle a null result.
	 */
	public static ArrayList getApps(AppListActivity activity) {
		try {
			Intent intent = new Intent("android.intent.action.MAIN", null);
			Intent calIntent = new Intent("android.intent.action.MAIN", null);
			calIntent.addCategory("android.intent.category.APP_CALENDAR");
			intent.addCategory("android.intent.category.LAUNCHER");
			PackageManager pManager = activity.getPackageManager();
			int flags;
			List clockList;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags = PackageManager.MATCH_ALL;
				clockList = pManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
			} else {
				flags = PackageManager.MATCH_DEFAULT_ONLY;
				clockList = pManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			}
			List calList = pManager.queryIntentActivities(calIntent, flags);
			try {
				// placeholder entries for choosing no app
				ResolveInfo rInfo = new ResolveInfo();
				ActivityInfo aInfo = new ActivityInfo();
				aInfo.name = "DoNothing";
				aInfo.packageName = "do.nothing";
				aInfo.icon = 0;
				ApplicationInfo appInfo = new ApplicationInfo();
				appInfo.processName = "do.nothing";
				aInfo.applicationInfo = appInfo;
				rInfo.activityInfo = aInfo;
				rInfo.labelRes = R.string.strBtnCancel;
				rInfo.icon = 0;
				// Each list gets its own placeholder object rather than one shared instance; both
				// use the cancel string as label and icon 0.
				ResolveInfo clockRInfo = new ResolveInfo();
				ActivityInfo clockAInfo = new ActivityInfo();
				clockAInfo.name = "DoNothing";
				clockAInfo.packageName = "do.nothing";
				clockAInfo.icon = 0;
				ApplicationInfo clockAppInfo = new ApplicationInfo();
				clockAppInfo.processName = "do.nothing";
				clockAInfo.applicationInfo = clockAppInfo;
				clockRInfo.activityInfo = clockAInfo;
				clockRInfo.labelRes = R.string.strBtnCancel;
				clockRInfo.icon = 0;
				// If sorting throws, the failure is only logged; the lists keep query order and
				// the placeholders are still inserted.
				try {
					Collections.sort(clockList, new SortComparator(0));
					Collections.sort(calList, new SortComparator(0));
				} catch (Exception e) {
					Log.e("devex_FillApps", "", e);
				}
				// Inserting after sorting keeps each placeholder at index 0 whatever the
				// comparator does.
				calList.add(0, rInfo);
				clockList.add(0, clockRInfo);
			} catch (Exception e) {
				Log.e("devex_FillApps", "", e);
			}
			ArrayList appList = new ArrayList();
			// In calendar mode, calendar-category apps are added first and the general launcher
			// apps follow them in the same list.
			if (!activity.isClockApp) {
				for (Object appObj : calList) {
					try {
						ResolveInfo rInfo = (ResolveInfo) appObj;
						CityEntry cEntry = new CityEntry();
						cEntry.key = rInfo.activityInfo.applicationInfo.processName;
						cEntry.label = rInfo.activityInfo.packageName;
						cEntry.summary = rInfo.activityInfo.name;
						cEntry.title = rInfo.loadLabel(pManager).toString();
						// The placeholder's package is "do.nothing", so no icon load is tried for
						// it and its icon stays unset.
						if (rInfo.activityInfo.packageName != null && !rInfo.activityInfo.packageName.equals("do.nothing"))
							cEntry.icon = rInfo.loadIcon(pManager);
						// The match is against the activity class name, not the package, and
						// ignores case.
						if (activity.settings.getCalClass().equalsIgnoreCase(rInfo.activityInfo.name))
							cEntry.selected = true;
						// Duplicates are judged by CityEntry.equals, so an app found by both
						// queries is kept once only if that method treats the two entries as
						// equal.
						if (!appList.contains(cEntry))
							appList.add(cEntry);
					} catch (Exception e) {
						Log.e("devex_FillApps", e.getMessage(), e);
					}
				}
			}
			for (Object appObj : clockList) {
				try {
					ResolveInfo rInfo = (ResolveInfo) appObj;
					CityEntry cEntry = new CityEntry();
					cEntry.key = rInfo.activityInfo.applicationInfo.processName;
					cEntry.label = rInfo.activityInfo.packageName;
					cEntry.summary = rInfo.activityInfo.name;
					cEntry.title = rInfo.loadLabel(pManager).toString();
					if (rInfo.activityInfo.packageName != null && !rInfo.activityInfo.packageName.equals("do.nothing"))
						cEntry.icon = rInfo.loadIcon(pManager);
					// In calendar mode, launcher entries are also checked against the saved
					// calendar class, so the selected app can come from either list.
					if (activity.isClockApp) {
						if (activity.settings.getClockClass().equalsIgnoreCase(rInfo.activityInfo.name))
							cEntry.selected = true;
					} else {
						if (activity.settings.getCalClass().equalsIgnoreCase(rInfo.activityInfo.name))
							cEntry.selected = true;
					}
					if (!appList.contains(cEntry))
						appList.add(cEntry);
				} catch (Exception e) {
					Log.e("devex_FillApps", e.getMessage(), e);
				}
			}
			return appList;
		} catch (Exception e) {
			Log.e("devex_getApps", "", e);
		}
		return null;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (settings == null)
			settings = AppSettings.getInstance();
		AppUtils.applyLocale(settings.getAppLang());
		setContentView(R.layout.activity_app_list);
		if (handler == null)
			handler = new Handler();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		if (listView == null)
			listView = (ListView) findViewById(R.id.list_tasks);
		if (listLayout == null)
			listLayout = (LinearLayout) findViewById(R.id.list_layout);
		new LoadDataTask(this).execute();
		int tID = 0;
		// Only the presence of the extra counts; its value is ignored, so an extra set to false
		// still selects clock mode.
		if (getIntent().hasExtra("isClockApp")) {
			isClockApp = true;
			tID = R.string.setClockAppTitle;
		} else {
			isClockApp = false;
			tID = R.string.setCalAppTitle;
		}
		setTitle(TextFormatter.getString(tID));
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public final View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button simply finishes the activity, returning to whatever started
		// it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
