/*
 * Preference screen for the widget's look and for the apps it opens. onCreate loads the preference
 * XML, finds each preference by key, builds colour strings from AppSettings and attaches numbered
 * click handlers. It then sets enabled and visible states, registers a shared-preference listener,
 * fills the list preferences' text and calls updateSummaries. updateSummaries rewrites summaries
 * and shows or hides the background-colour and 3-hour-interval items. It runs again after a 1001
 * result and on restart, and onStop unregisters the listener that onRestart registers again.
 */
package com.drabeto.weather.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.weather.R;

import app.alerts.LocaleContextWrapper;
import app.alerts.ActionClickListener;
import app.alerts.AppSettings;
import app.alerts.AppUtils;

import app.forecast.PreferenceChangeListener2;
import app.forecast.PreferenceClickHandler;
import app.forecast.StartIntentTask;
import app.forecast.DismissOnCancelListener;
import app.forecast.Marker;

import java.util.Locale;

import text.TextFormatter;

public class AppWidgetPreferences extends PreferenceActivity implements Marker {
	public static final int DEFAULT_STATE = 0;
	/**
	 * Created in the constructor and used to post the CalListActivity launch after the calendar
	 * permission is granted.
	 */
	public final Handler handler;
	public String textColor;
	public String textShadowColor;
	public String widgetBgColor;
	public ImageView upButton;
	public TextView actionBarTitle;
	public TextView actionBarSubtitle;
	public AppSettings settings;
	public ProgressDialog progressDialog;
	public AWPreferenceScreen textColorPref;
	public AWPreferenceScreen textShadowColorPref;
	public AWPreferenceScreen widgetStylePref;
	public AWPreferenceScreen clockPackagePref;
	public AWPreferenceScreen calPackagePref;
	public AWPreferenceScreen calListPref;
	public ListPreference clockFontSizePref;
	public ListPreference widgetTextSizePref;
	public ListPreference widgetFontPref;
	public ListPreference widgetNewClockStyleFontPref;
	public ListPreference widgetClockStylePref;
	public AWBackgroundWidgetPreference widgetBgColorPref;
	public AWCheckBoxPreference showHourlyForecastPref;
	public AWCheckBoxPreference widget3HourIntervalPref;
	public AWCheckBoxPreference showMoonPhasePref;
	public AWCheckBoxPreference showLocationPref;
	public AWCheckBoxPreference showDetailedAddressPref;
	public AWCheckBoxPreference showSecondaryPref;
	public AWCheckBoxPreference centerLocationPref;
	public PreferenceScreen mainScreen;
	public SharedPreferences sharedPreferences;
	public PreferenceChangeListener2 preferenceChangeListener;

	/**
	 * Default colours as comma-separated components: text and shadow are "red,green,blue", the
	 * background is "alpha,red,green,blue". onCreate replaces all three from AppSettings.
	 */
	public AppWidgetPreferences() {
		textColor = "255,255,255";
		textShadowColor = "50,50,50";
		widgetBgColor = "255,255,255,255";
		handler = new Handler();
	}

	/**
	 * Widget styles 0–4 hide the background-colour preference and style 5 shows it; any other
	 * value leaves it as it is. The findPreference checks keep it from being added twice or
	 * removed when already absent.
	 */
	public final void updateBgPrefVisibility() {
		switch (settings.getWidgetStyle()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				if (mainScreen.findPreference(widgetBgColorPref.getKey()) != null)
					mainScreen.removePreference(widgetBgColorPref);
				break;
			case 5:
				if (mainScreen.findPreference(widgetBgColorPref.getKey()) == null)
					mainScreen.addPreference(widgetBgColorPref);
				break;
		}
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		// Uses the app's chosen language and falls back to the device default when AppUtils finds
		// no locale for it.
		Locale myLocale = AppUtils.getLocale(AppSettings.getInstance().getAppLang());
		if (myLocale == null)
			myLocale = Locale.getDefault();
		// Every resource this activity loads is resolved through the wrapped context, so it
		// follows that locale.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase, myLocale));
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1001 refreshes the summaries; every other result is passed to the
		// superclass and otherwise ignored.
		if (requestCode == 1001)
			updateSummaries();
	}

	/**
	 * Does nothing until onCreate has set sharedPreferences; any exception inside is swallowed,
	 * leaving earlier summaries in place.
	 */
	public final void updateSummaries() {
		try {
			if (sharedPreferences != null) {
				// A stored display name wins. Otherwise the label is looked up from the saved
				// package, and a package that is not installed gives an empty summary. An empty
				// saved package leaves the summary unchanged.
				if (settings.getWeatherString("clock_app_name", "").equals("")) {
					if (!settings.getClockPackage().equals("")) {
						PackageManager packageManager = getPackageManager();
						ApplicationInfo clock_info = null;
						try {
							clock_info = packageManager.getApplicationInfo(settings.getClockPackage(), 0);
						} catch (PackageManager.NameNotFoundException ignored) {
						}
						clockPackagePref.setSummary(clock_info != null ? packageManager.getApplicationLabel(clock_info) : "");
					}
				} else {
					clockPackagePref.setSummary(settings.getWeatherString("clock_app_name", ""));
				}
				if (settings.getWeatherString("cal_app_name", "").equals("")) {
					if (!settings.getCalPackage().equals("")) {
						PackageManager packageManager = getPackageManager();
						ApplicationInfo cal_info = null;
						try {
							cal_info = packageManager.getApplicationInfo(settings.getCalPackage(), 0);
						} catch (PackageManager.NameNotFoundException ignored) {
						}
						calPackagePref.setSummary(cal_info != null ? packageManager.getApplicationLabel(cal_info) : "");
					}
				} else {
					calPackagePref.setSummary(settings.getWeatherString("cal_app_name", ""));
				}
				try {
					String styleName = "";
					try {
						// The style number indexes the widgetStyles array directly; an index out
						// of range is caught and gives an empty summary.
						styleName = TextFormatter.getStringArray(R.array.widgetStyles)[settings.getWidgetStyle()];
					} catch (Exception ignored) {
					}
					widgetStylePref.setSummary(styleName);
					// Each summary shows the entry whose value matches the current setting; the
					// text size uses one array for both sides, matching its setup in onCreate.
					clockFontSizePref.setSummary(TextFormatter.getEntryForValue(R.array.fontSize, R.array.fontSizeValues, clockFontSizePref.getValue()));
					widgetTextSizePref.setSummary(TextFormatter.getEntryForValue(R.array.wgtfontSizeValues, R.array.wgtfontSizeValues, widgetTextSizePref.getValue()));
					widgetFontPref.setSummary(TextFormatter.getEntryForValue(R.array.fontNames, R.array.fontValues, widgetFontPref.getValue()));
					widgetNewClockStyleFontPref.setSummary(TextFormatter.getEntryForValue(R.array.fontNamesNewStyle, R.array.fontValuesNewStyle, widgetNewClockStyleFontPref.getValue()));
					widgetClockStylePref.setSummary(TextFormatter.getEntryForValue(R.array.clockStyle, R.array.clockStyleValues, widgetClockStylePref.getValue()));
				} catch (Exception ignored) {
				}
				updateBgPrefVisibility();
				// The 3-hour-interval option is shown only while the hourly forecast is enabled.
				if (showHourlyForecastPref.isChecked())
					mainScreen.addPreference(widget3HourIntervalPref);
				else
					mainScreen.removePreference(widget3HourIntervalPref);
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings must be ready before anything below reads colours, styles or app names.
		if (settings == null)
			settings = AppSettings.getInstance();
		setTitle(TextFormatter.getString(R.string.title_widget_settings_cat));
		// The custom action-bar layout is set before its views are looked up, and the title set
		// just above is copied into it.
		setContentView(R.layout.settings_action_bar);
		if (upButton == null)
			upButton = (ImageView) findViewById(R.id.img_up);
		if (actionBarTitle == null)
			actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getTitle());
		if (actionBarSubtitle == null)
			actionBarSubtitle = (TextView) findViewById(R.id.action_bar_subtitle);
		upButton.setOnClickListener(new ActionClickListener(this, 3));
		// The preference XML must be loaded before any findPreference call below, or every lookup
		// would return null.
		addPreferencesFromResource(R.layout.sub_preferences);
		int txtCol = settings.getTextColor();
		// Colours are split into components: an opaque white text colour gives "255,255,255", and
		// a background of 0x80FF0000 gives "128,255,0,0" because alpha comes first.
		textColor = Color.red(txtCol) + "," + Color.green(txtCol) + "," + Color.blue(txtCol);
		txtCol = settings.getTextShadowColor();
		textShadowColor = Color.red(txtCol) + "," + Color.green(txtCol) + "," + Color.blue(txtCol);
		txtCol = settings.getWidgetBgColor();
		widgetBgColor = Color.alpha(txtCol) + "," + Color.red(txtCol) + "," + Color.green(txtCol) + "," + Color.blue(txtCol);
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (mainScreen == null)
			mainScreen = (PreferenceScreen) findPreference("mainPrefScreen");
		if (textColorPref == null)
			textColorPref = (AWPreferenceScreen) findPreference("text_color");
		if (textShadowColorPref == null)
			textShadowColorPref = (AWPreferenceScreen) findPreference("text_shadow_color");
		if (widgetStylePref == null)
			widgetStylePref = (AWPreferenceScreen) findPreference("btnSetWidgetStyle");
		if (widgetBgColorPref == null)
			widgetBgColorPref = (AWBackgroundWidgetPreference) findPreference("widget_bg_color");
		if (showHourlyForecastPref == null)
			showHourlyForecastPref = (AWCheckBoxPreference) findPreference("show_hourly_forecast");
		if (widget3HourIntervalPref == null)
			widget3HourIntervalPref = (AWCheckBoxPreference) findPreference("widget3HourInterval");
		if (showMoonPhasePref == null)
			showMoonPhasePref = (AWCheckBoxPreference) findPreference("show_moon_phase");
		if (calPackagePref == null)
			calPackagePref = (AWPreferenceScreen) findPreference("btnSetCalPackage");
		if (clockPackagePref == null)
			clockPackagePref = (AWPreferenceScreen) findPreference("btnSetClockPackage");
		if (clockFontSizePref == null)
			clockFontSizePref = (ListPreference) findPreference("clock_font_size");
		if (widgetTextSizePref == null)
			widgetTextSizePref = (ListPreference) findPreference("widget_text_size");
		if (widgetFontPref == null)
			widgetFontPref = (ListPreference) findPreference("widget_font");
		if (widgetNewClockStyleFontPref == null)
			widgetNewClockStyleFontPref = (ListPreference) findPreference("widget_new_clock_style_font");
		if (widgetClockStylePref == null)
			widgetClockStylePref = (ListPreference) findPreference("widget_clock_style");
		if (calListPref == null)
			calListPref = (AWPreferenceScreen) findPreference("cal_list");
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		if (showLocationPref == null)
			showLocationPref = (AWCheckBoxPreference) findPreference("showLocation");
		if (showDetailedAddressPref == null)
			showDetailedAddressPref = (AWCheckBoxPreference) findPreference("showDetailedAddress");
		if (showSecondaryPref == null)
			showSecondaryPref = (AWCheckBoxPreference) findPreference("showSecondary");
		if (centerLocationPref == null)
			centerLocationPref = (AWCheckBoxPreference) findPreference("centerLocation");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DismissOnCancelListener(this, 1));
		// Each clickable item gets a PreferenceClickHandler numbered 0–6; the number is all that
		// tells the handlers apart.
		textColorPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 0));
		textShadowColorPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 1));
		widgetBgColorPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 2));
		widgetStylePref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 3));
		clockPackagePref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 4));
		calPackagePref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 5));
		calListPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 6));
		// With location shown, "secondary" is disabled and the address and centring options are
		// enabled. With location hidden, "secondary" is enabled and the other two follow its
		// checkbox, so both off disables them.
		if (showLocationPref.isChecked()) {
			showSecondaryPref.setEnabled(false);
			showDetailedAddressPref.setEnabled(true);
			centerLocationPref.setEnabled(true);
		} else {
			showSecondaryPref.setEnabled(true);
			if (!showSecondaryPref.isChecked()) {
				showDetailedAddressPref.setEnabled(false);
				centerLocationPref.setEnabled(false);
			} else {
				showDetailedAddressPref.setEnabled(true);
				centerLocationPref.setEnabled(true);
			}
		}
		// On Android O and later, clock style "1" shows the new-style font list and hides the
		// regular one, and any other style does the reverse. Older versions hide the clock-style
		// choice and the new-style font list, leaving only the regular font list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (widgetClockStylePref.getValue().equals("1")) {
				if (mainScreen.findPreference(widgetFontPref.getKey()) != null)
					mainScreen.removePreference(widgetFontPref);
				if (mainScreen.findPreference(widgetNewClockStyleFontPref.getKey()) == null)
					mainScreen.addPreference(widgetNewClockStyleFontPref);
			} else {
				if (mainScreen.findPreference(widgetNewClockStyleFontPref.getKey()) != null)
					mainScreen.removePreference(widgetNewClockStyleFontPref);
				if (mainScreen.findPreference(widgetFontPref.getKey()) == null)
					mainScreen.addPreference(widgetFontPref);
			}
		} else {
			if (mainScreen.findPreference(widgetClockStylePref.getKey()) != null)
				mainScreen.removePreference(widgetClockStylePref);
			if (mainScreen.findPreference(widgetNewClockStyleFontPref.getKey()) != null)
				mainScreen.removePreference(widgetNewClockStyleFontPref);
		}
		preferenceChangeListener = new PreferenceChangeListener2(this);
		// Registered after the preferences exist; onStop unregisters it and onRestart registers it
		// again.
		sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
		if (clockFontSizePref != null) {
			// List titles, entries, values and dialog text are set here from TextFormatter rather
			// than taken from the XML.
			clockFontSizePref.setTitle(TextFormatter.getString(R.string.clock_font_size));
			clockFontSizePref.setEntries(TextFormatter.getStringArray(R.array.fontSize));
			clockFontSizePref.setEntryValues(TextFormatter.getStringArray(R.array.fontSizeValues));
			clockFontSizePref.setDialogTitle(TextFormatter.getString(R.string.clock_font_size));
			clockFontSizePref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
		}
		if (widgetTextSizePref != null) {
			widgetTextSizePref.setTitle(TextFormatter.getString(R.string.widget_text_size));
			widgetTextSizePref.setEntries(TextFormatter.getStringArray(R.array.wgtfontSizeValues));
			widgetTextSizePref.setEntryValues(TextFormatter.getStringArray(R.array.wgtfontSizeValues));
			widgetTextSizePref.setDialogTitle(TextFormatter.getString(R.string.widget_text_size));
			widgetTextSizePref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
		}
		if (widgetFontPref != null) {
			widgetFontPref.setTitle(TextFormatter.getString(R.string.change_font_title));
			widgetFontPref.setSummary(TextFormatter.getString(R.string.change_font_summary));
			widgetFontPref.setEntries(TextFormatter.getStringArray(R.array.fontNames));
			widgetFontPref.setEntryValues(TextFormatter.getStringArray(R.array.fontValues));
			widgetFontPref.setDialogTitle(TextFormatter.getString(R.string.change_font_title));
			widgetFontPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
		}
		if (widgetClockStylePref != null) {
			widgetClockStylePref.setTitle(TextFormatter.getString(R.string.widget_clock_style_title));
			widgetClockStylePref.setSummary(TextFormatter.getString(R.string.widget_clock_style_summary));
			widgetClockStylePref.setEntries(TextFormatter.getStringArray(R.array.clockStyle));
			widgetClockStylePref.setEntryValues(TextFormatter.getStringArray(R.array.clockStyleValues));
			widgetClockStylePref.setDialogTitle(TextFormatter.getString(R.string.widget_clock_style_title));
			widgetClockStylePref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
		}
		if (widgetNewClockStyleFontPref != null) {
			widgetNewClockStyleFontPref.setTitle(TextFormatter.getString(R.string.change_font_title));
			widgetNewClockStyleFontPref.setSummary(TextFormatter.getString(R.string.change_font_summary));
			widgetNewClockStyleFontPref.setEntries(TextFormatter.getStringArray(R.array.fontNamesNewStyle));
			widgetNewClockStyleFontPref.setEntryValues(TextFormatter.getStringArray(R.array.fontValuesNewStyle));
			widgetNewClockStyleFontPref.setDialogTitle(TextFormatter.getString(R.string.change_font_title));
			widgetNewClockStyleFontPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
		}
		// Runs last, so summaries reflect the lists set up just above.
		updateSummaries();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request 14 opens the calendar list only when the first result is granted; an empty
		// result, as from a cancelled request, counts as denied and shows a toast.
		if (requestCode == 14) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(this, CalListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Posting through the Handler starts the activity after this callback has
				// returned.
				handler.post(new StartIntentTask(this, intent, 0));
			} else {
				Toast.makeText(this, TextFormatter.getString(R.string.calendar_permission_body), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onRestart() {
		super.onRestart();
		// Re-registers the listener removed in onStop and refreshes summaries for changes made
		// while the screen was stopped.
		sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
		updateSummaries();
	}

	@Override
	public final void onStop() {
		super.onStop();
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// getDefaultSharedPreferences returns the same shared instance onCreate registered on,
			// so the listener is removed there; any failure here is ignored.
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
		} catch (Exception ignored) {
		}
	}
}
