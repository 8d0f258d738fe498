/*
 * Shows the user's saved cities as a list screen with a navigation drawer, a collapsing list
 * header and an add button. onCreate picks the light or dark layout, background and font from
 * AppSettings, finds and wires the views and listeners, then calls populateList. populateList
 * reads LocationStore and installs either a city adapter or a single "add" placeholder row, and
 * onResume calls it again so the list is rebuilt on each return. onScroll toggles the toolbar
 * title and which of two shadow views shows as the header scrolls away. A time-tick receiver
 * registered in onCreate is unregistered in onDestroy, and openMainActivity shows the progress
 * dialog before relaunching the main screen.
 */
package com.drabeto.weather.view;

import android.app.ProgressDialog;
import com.drabeto.weather.controller.Typefaces;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.WeatherWriter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.inputmethod.CallbackAdapter;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drabeto.weather.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import app.alerts.AddCityAdapter;
import app.alerts.ActionClickListener;
import app.alerts.AppSettings;
import app.alerts.BaseAdActivity;
import app.alerts.CalendarAdapter;
import app.alerts.LocationStore;

import app.forecast.ActivityStarter;
import app.forecast.CityDropListener;
import app.forecast.CityContextMenuListener;
import app.forecast.CityDialogCancelListener;
import app.forecast.CityItemClickListener;
import app.forecast.LocationDialog;
import app.forecast.ReceiverRegistrar;
import app.forecast.TimeTickReceiver;
import app.model.WeatherData;

import java.util.ArrayList;

import text.TextFormatter;

public class CityListActivity extends BaseAdActivity implements AbsListView.OnScrollListener {
	/**
	 * Created lazily in populateList when nothing has set it before.
	 */
	public LocationStore cityRepository;
	public LocationDialog searchDialog;
	public TouchInterceptor cityListView = null;
	public final CityDropListener dropListener = new CityDropListener(this);
	public AppSettings settings;
	/**
	 * Replaced on each populateList call with the store's current list; the city adapter is built
	 * over this list.
	 */
	public ArrayList<WeatherData> cities;
	/**
	 * Shared by showProgressMessage, dismissProgress, onStop and onDestroy; created and given its
	 * cancel listener in onCreate.
	 */
	public ProgressDialog progressDialog;
	public WeatherWriter helper;
	public FloatingActionButton addButton;
	public DrawerLayout drawerLayout;
	public NavigationView navView;
	public TextView navHeaderText;
	public Toolbar toolbar;
	public View rootView = null;
	public TimeTickReceiver timeTickReceiver;
	public View listHeaderView;
	public TextView titleView;
	public TextView descView;
	public View headerContainer;
	public View elevationView;
	public View elevationHeaderView;
	public static final int UNSET_VALUE = 0;
	public Handler handler2;

	/**
	 * Dismisses only a showing dialog and swallows any exception, so it can be called in any
	 * state, including while the activity is being torn down.
	 */
	public final void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Needs settings, cityListView and descView, which onCreate sets before calling this, so it
	 * must not run earlier; onCreate calls it after the list header is added.
	 */
	public final void populateList() {
		if (cityRepository == null) {
			cityRepository = new LocationStore();
		}
		cities = cityRepository.getLocations();
		ArrayAdapter listAdapter;
		// A one-element array, so the placeholder adapter renders exactly one "add" row when there
		// are no cities.
		String[] emptyItems = new String[1];
		emptyItems[0] = "";
		// With at least one city the list uses the theme's city layout; with none it shows the
		// placeholder.
		if (cities.size() > 0) {
			if (settings.getTheme().equals("light")) {
				listAdapter = new CalendarAdapter(this, R.layout.city_item,
						cities, 1);
			} else {
				listAdapter = new CalendarAdapter(this, R.layout.city_item_dark,
						cities, 1);
			}
		} else {
			if (settings.getTheme().equals("light")) {
				listAdapter = new AddCityAdapter(this, emptyItems, R.layout.add_item);
			} else {
				listAdapter = new AddCityAdapter(this, emptyItems, R.layout.add_item_dark);
			}
		}
		// Each call installs a new adapter, so the list reflects the store as of this call.
		cityListView.setAdapter(listAdapter);
		cityListView.setOnItemClickListener(new CityItemClickListener(this));
		cityListView.setOnCreateContextMenuListener(new CityContextMenuListener(this));
		// The header shows the count from AppSettings.getLocationCount() against ten; for example,
		// 3 gives "(3 / 10)".
		descView.setText("(" + AppSettings.getLocationCount() + " / 10)");

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings are read first because the theme decides the layout, background and font
		// applied below.
		if (settings == null) {
			settings = AppSettings.getInstance();
		}
		// The theme must be set before setContentView so the inflated views pick up its styles.
		if (settings.getTheme().equals("light")) {
			setTheme(R.style.AppTheme);
			getWindow().setBackgroundDrawableResource(R.drawable.light_background);
			getWindow().setStatusBarColor(getResources().getColor(R.color.color_transparent));
			setContentView(R.layout.activity_my_cities);
			if (rootView == null) {
				rootView = getWindow().getDecorView();
			}
			Typefaces.overrideFonts(rootView.getContext(), rootView, "Archivo-Regular.ttf");
		} else {
			setTheme(R.style.AppDarkTheme);
			// 0 is the default background, 1-4 the bundled ones, 5 a user-picked image file
			int darkBackground = settings.getWeatherInt("dark_background");
			// Any value outside 0 to 5 leaves the window background the dark theme gives it.
			if (darkBackground == 0) {
				getWindow().setBackgroundDrawableResource(R.drawable.bg_s_def);
			} else if (darkBackground == 1) {
				getWindow().setBackgroundDrawableResource(R.drawable.bg_s);
			} else if (darkBackground == 2) {
				getWindow().setBackgroundDrawableResource(R.drawable.bg_s1);
			} else if (darkBackground == 3) {
				getWindow().setBackgroundDrawableResource(R.drawable.bg_s2);
			} else if (darkBackground == 4) {
				getWindow().setBackgroundDrawableResource(R.drawable.bg_s3);
			} else if (darkBackground == 5) {
				// A stored path that is empty, or one that createFromPath cannot decode (it
				// returns null), falls back to the default background.
				if (!settings.getCustomBackground().isEmpty()) {
					Drawable bmp = Drawable
							.createFromPath(settings.getCustomBackground());
					if (bmp != null) {
						getWindow().setBackgroundDrawable(bmp);
					} else {
						getWindow().setBackgroundDrawableResource(
								R.drawable.bg_s_def);
					}
				} else {
					getWindow().setBackgroundDrawableResource(R.drawable.bg_s_def);
				}
			}
			setContentView(R.layout.activity_my_cities_dark);
			if (rootView == null) {
				rootView = getWindow().getDecorView();
			}
			Typefaces.overrideFonts(rootView.getContext(), rootView, "Roboto-Light.ttf");
		}
		setTitle(TextFormatter.getString(R.string.title_cities));
		if (handler2 == null) {
			handler2 = new Handler();
		}
		if (helper == null) {
			helper = new WeatherWriter(1);
		}
		if (drawerLayout == null) {
			drawerLayout = findViewById(R.id.drawer_layout);
		}
		if (navView == null) {
			navView = findViewById(R.id.nav_view);
		}
		if (navHeaderText == null) {
			navHeaderText = (TextView) navView.getHeaderView(0).findViewById(R.id.header_text);
		}
		if (addButton == null) {
			addButton = (FloatingActionButton) findViewById(R.id.fab);
		}
		if (cityListView == null) {
			cityListView = (TouchInterceptor) findViewById(R.id.city_list);
		}
		// Drops on the list go to dropListener, which holds this activity.
		cityListView.setDropListener(dropListener);
		registerForContextMenu(cityListView);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new CityDialogCancelListener(this, 0));

		// Inflated with the list as parent but not attached (false), so it gets the list's layout
		// params and is added below with addHeaderView.
		if (settings.getTheme().equals("light")) {
			listHeaderView = (LayoutInflater.from(this))
					.inflate(R.layout.listview_header, cityListView, false);
		} else {
			listHeaderView = (LayoutInflater.from(this))
					.inflate(R.layout.listview_header_dark, cityListView, false);
		}
		if (headerContainer == null) {
			headerContainer = listHeaderView.findViewById(R.id.container);
		}
		if (titleView == null) {
			titleView = listHeaderView.findViewById(R.id.title);
		}
		if (descView == null) {
			descView = listHeaderView.findViewById(R.id.desc);
		}
		titleView.setText(TextFormatter.getString(R.string.title_cities));
		// As a header it sits at position 0, which is why onScroll treats firstVisibleItem == 0 as
		// the header being on screen.
		cityListView.addHeaderView(listHeaderView);
		cityListView.setOnScrollListener(this);
		if (elevationView == null) {
			elevationView = findViewById(R.id.elevation_view);
		}
		if (elevationHeaderView == null) {

			elevationHeaderView = listHeaderView
					.findViewById(R.id.elevation_view_header);
		}
		addButton.setOnClickListener(new ActionClickListener(this, 4));
		try {
			// Sets the starting shadow state: only one of the fixed elevation view and the
			// header's copy is visible at a time, and onScroll keeps this pairing as the list
			// moves.
			if (elevationView != null && elevationHeaderView != null) {
				if (elevationHeaderView.getVisibility() == View.VISIBLE) {
					elevationView.setVisibility(View.GONE);
					elevationHeaderView.setVisibility(View.VISIBLE);
				} else {
					elevationView.setVisibility(View.VISIBLE);
					elevationHeaderView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}

		if (toolbar == null) {
			toolbar = (Toolbar) findViewById(R.id.tool_bar);
		}
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(TextFormatter.getString(R.string.title_cities));
			// Home-as-up with the menu icon; onOptionsItemSelected makes this button open the
			// drawer.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(
					R.drawable.ic_menu_white);

		}
		navHeaderText.setText(TextFormatter.getString(R.string.title_cities));
		navView.getMenu().findItem(R.id.menu_weather)
				.setTitle(TextFormatter.getString(R.string.weather));
		// The cities entry is hidden because this screen is that destination.
		navView.getMenu().findItem(R.id.menu_cities).setVisible(false);
		navView.getMenu().findItem(R.id.menu_settings)
				.setTitle(TextFormatter.getString(R.string.option_menu_setting));
		navView.getMenu().findItem(R.id.menu_about)
				.setTitle(TextFormatter.getString(R.string.title_about_cat));

		navView.setNavigationItemSelectedListener(new CallbackAdapter(this, 2));
		// Runs after the header and scroll listener are set, so the first data shows with the
		// header in place.
		populateList();
		try {
			if (timeTickReceiver == null) {
				timeTickReceiver = new TimeTickReceiver(this, 2);
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

			intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			// From API 34 registration goes through ReceiverRegistrar; older versions register
			// directly. Any failure is swallowed, so the screen still opens without the ticks.
			if (Build.VERSION.SDK_INT >= 34) {
				ReceiverRegistrar.registerCityListReceiver(this, timeTickReceiver, intentFilter);
			} else {
				registerReceiver(timeTickReceiver, intentFilter);
			}
		} catch (Exception e) {

		}
		initAds();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		// Titles come from TextFormatter rather than the menu XML; of the items titled here, only
		// the time-zone item stays visible.
		menu.findItem(R.id.menu_refresh).setTitle(TextFormatter.getString(R.string.option_menu_update));
		menu.findItem(R.id.menu_share).setTitle(TextFormatter.getString(R.string.share));
		menu.findItem(R.id.menu_delete).setTitle(TextFormatter.getString(R.string.option_menu_delete));
		menu.findItem(R.id.menu_widgetSettings).setTitle(TextFormatter.getString(R.string.title_widget_settings_cat));
		menu.findItem(R.id.menu_add).setTitle(TextFormatter.getString(R.string.option_menu_add));
		menu.findItem(R.id.menu_timezone).setTitle(TextFormatter.getString(R.string.timezone_offset));

		menu.findItem(R.id.menu_add).setVisible(false);
		menu.findItem(R.id.menu_refresh).setVisible(false);
		menu.findItem(R.id.menu_share).setVisible(false);
		menu.findItem(R.id.menu_delete).setVisible(false);
		menu.findItem(R.id.menu_widgetSettings).setVisible(false);

		return true;
	}

	@Override
	public final void onPause() {
		try {
			super.onPause();
			if (adView != null)
			{
				adView.pause();
			}
		} catch (Exception e) {}
	}

	@Override
	public final void onResume() {
		try {
			super.onResume();
			// Reloads the cities on every return, for example after one was added on another
			// screen.
			populateList();
			if (adView != null)
			{
				adView.resume();
			}
		} catch (Exception e) {}
	}

	/**
	 * A callback method invoked by the scroll listener after scrolling has
	 * finished.
	 */
	@Override
	public final void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// With no children there is nothing to measure, so the title is simply shown.
		if (listView != null && listView.getChildCount() > 0) {
			// check if the first item of the list is visible
			boolean firstItemVisible = firstVisibleItem == 0;
			// check if the top of the first item is visible
			int mItemOffsetHeight = (int) (getResources().getDisplayMetrics().densityDpi / 160.0F * 16);
			boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() >= -mItemOffsetHeight;
			// enabling or disabling the `collapsing` mode for the header
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayShowTitleEnabled(
						!(firstItemVisible && topOfFirstItemVisible));
			}
		} else {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayShowTitleEnabled(true);
			}
		}
		if (elevationView != null && elevationHeaderView != null) {
			// While the header row is visible its own shadow is used; once it scrolls off, the
			// fixed shadow takes over.
			if (firstVisibleItem == 0) {
				elevationView.setVisibility(View.GONE);
				elevationHeaderView.setVisibility(View.VISIBLE);
			} else {
				elevationView.setVisibility(View.VISIBLE);
				elevationHeaderView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public final void openMainActivity() {
		// Type 3 sets the fetching-data message and shows the dialog before the launch is queued.
		showProgressMessage(3);
		final Intent intent = new Intent(this, MainActivity.class);
		// These flags clear the existing task, so MainActivity starts as its root with a fresh
		// back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("fromHome", true);
		// Posting defers the start to a later pass of the main looper, after this call returns and
		// the dialog show has been handled.
		handler2.post(new ActivityStarter(this, intent, 0));

	}

	public final void showProgressMessage(int messageType) {
		try {
			// Unknown types keep whatever message the dialog already had; the dialog is not shown
			// once the activity is finishing.
			if (messageType == 1) {
				progressDialog.setMessage(TextFormatter.getString(R.string.strOnSearching));
			} else if (messageType == 2) {
				progressDialog.setMessage(TextFormatter.getString(R.string.strOnUpdating));
			} else if (messageType == 3) {
				progressDialog.setMessage(TextFormatter
						.getString(R.string.strFetchingData));
			}
			if (!progressDialog.isShowing() && !isFinishing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void onBackPressed() {
		// Back first closes an open drawer; only with the drawer closed does it finish the screen.
		if (drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.closeDrawer(GravityCompat.START);
		else {
			finish();
			super.onBackPressed();
		}
	}

	@Override
	public final void onDestroy() {
		try {
			// Unregistering throws if the receiver was never registered, for example when
			// registration failed in onCreate; the catch lets the rest of teardown continue.
			if (timeTickReceiver != null)
				unregisterReceiver(timeTickReceiver);
		} catch (Exception e) {

		}
		try {
			if (searchDialog != null && searchDialog.isShowing()) {
				searchDialog.dismiss();
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			System.gc();
			super.onDestroy();
			// Ads are destroyed after super.onDestroy, inside the same try block as the dialog
			// dismissals.
			destroyAds();
		} catch (Exception e) {}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			drawerLayout.openDrawer(GravityCompat.START);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public final void onStop() {
		try {
			// searchDialog is dismissed whenever set, and the progress dialog only if showing, so
			// no dialog stays up while the activity is stopped.
			if (searchDialog != null) {
				searchDialog.dismiss();
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onStop();
		} catch (Exception e) {
		}
	}
}
