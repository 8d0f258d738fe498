/*
 * Builds the about screen. The saved theme picks the light or dark style and font, then the
 * toolbar, drawer menu, app name, installed version and a tappable privacy link are filled in. A
 * progress dialog is kept that showProgressMessage shows while data is fetched. The home button
 * opens the drawer, back closes an open drawer before leaving, and onStop dismisses any showing
 * progress.
 */
package com.drabeto.weather.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.inputmethod.CallbackAdapter;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.Typefaces;
import com.google.android.material.navigation.NavigationView;

import app.alerts.AppSettings;
import app.forecast.DismissOnCancelListener;
import app.forecast.NoUnderlineUrlSpan;

import text.TextFormatter;

/**
 * The about screen: the app's name, its version and the privacy policy link, with the drawer
 * leading to the other screens. Opened from the main screen, the city list and the settings.
 */
public class AboutActivity extends AppCompatActivity {
	public static final int TAG = 0;
	private static final String PRIVACY_URL = "https://policy.example/PrivacyPolicy";
	public Dialog dialog;
	public Handler handler;
	public ProgressDialog progressDialog;
	public DrawerLayout drawerLayout;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any theme value other than "light" falls through to the dark style and the Roboto font.
		boolean light = AppSettings.getTheme().equals("light");
		setTheme(light ? R.style.AppTheme : R.style.AppDarkTheme);
		setContentView(R.layout.activity_about);
		Typefaces.overrideFonts(this, getWindow().getDecorView(), light ? "Archivo-Regular.ttf" : "Roboto-Light.ttf");
		handler = new Handler();
		progressDialog = new ProgressDialog(this);
		// A tap outside the dialog leaves it open, while back still cancels it through the cancel
		// listener.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DismissOnCancelListener(this, 0));
		// The navigator closes the progress under this name once the next screen is started.
		dialog = progressDialog;
		setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
		getSupportActionBar().setTitle(TextFormatter.getString(R.string.title_about_cat));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
		drawerLayout = findViewById(R.id.drawer_layout);
		NavigationView navView = findViewById(R.id.nav_view);
		((TextView) navView.getHeaderView(0).findViewById(R.id.header_text)).setText(TextFormatter.getString(R.string.title_about_cat));
		navView.getMenu().findItem(R.id.menu_weather).setTitle(TextFormatter.getString(R.string.weather));
		navView.getMenu().findItem(R.id.menu_cities).setTitle(TextFormatter.getString(R.string.title_cities));
		navView.getMenu().findItem(R.id.menu_settings).setTitle(TextFormatter.getString(R.string.option_menu_setting));
		// The screen hides its own entry, so the drawer lists only the other screens.
		navView.getMenu().findItem(R.id.menu_about).setVisible(false);
		navView.setNavigationItemSelectedListener(new CallbackAdapter(this, 1));

		// Stays empty if the package lookup fails, so the line then shows the version label
		// followed by a lone space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.title)).setText(TextFormatter.getString(R.string.app_name));
		((TextView) findViewById(R.id.desc)).setText(TextFormatter.getString(R.string.version) + " " + version);
		SpannableString link = new SpannableString(PRIVACY_URL);
		link.setSpan(new NoUnderlineUrlSpan(PRIVACY_URL), 0, link.length(), 0);
		TextView linkView = findViewById(R.id.body);
		linkView.setText(link);
		// Without LinkMovementMethod the URL span would be drawn but would not respond to taps.
		linkView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Message type 3 is fetching data; the dialog is not shown while the screen is finishing.
	 */
	public final void showProgressMessage(int messageType) {
		try {
			// Other message types keep whatever message the dialog already had, and only type 3
			// sets the fetching text.
			if (messageType == 3) {
				progressDialog.setMessage(TextFormatter.getString(R.string.strFetchingData));
			}
			// Skipped when already showing or when the screen is finishing, and any exception from
			// show is swallowed by the catch.
			if (!progressDialog.isShowing() && !isFinishing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The home button shows the menu icon and opens the drawer.
		if (item.getItemId() == android.R.id.home) {
			// GravityCompat.START opens the left drawer in left-to-right layouts and the right one
			// in right-to-left layouts.
			drawerLayout.openDrawer(GravityCompat.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onBackPressed() {
		// Back closes an open drawer first, and only a second press leaves the screen.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public final void onStop() {
		// Dismissing here keeps the dialog from staying attached to the stopped screen's window.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onStop();
	}
}
