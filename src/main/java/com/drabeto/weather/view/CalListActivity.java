/*
 * Shows the user's calendars in a list screen. onCreate gets settings, applies the app language,
 * inflates the layout, creates a Handler and ProgressDialog, finds the list views, starts a
 * LoadDataTask with this activity, enables the up arrow and sets the title.
 */
package com.drabeto.weather.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabeto.weather.R;

import app.alerts.AppSettings;
import app.alerts.AppUtils;

import app.forecast.LoadDataTask;

import java.util.List;

import text.TextFormatter;

public class CalListActivity extends AppCompatActivity {
	public static final int TAG = 0;
	public AppSettings settings;
	public ListView listView;
	public LinearLayout listLayout;
	public Handler handler;
	public ProgressDialog progressDialog;
	public List calendars;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (settings == null)
			settings = AppSettings.getInstance();
		// The locale is applied before setContentView so the inflated layout picks up the chosen
		// language.
		AppUtils.applyLocale(settings.getAppLang());
		setContentView(R.layout.activity_cal_list);
		if (handler == null)
			handler = new Handler();
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		if (listView == null)
			listView = (ListView) findViewById(R.id.list_tasks);
		if (listLayout == null)
			listLayout = (LinearLayout) findViewById(R.id.list_layout);
		// LoadDataTask is given this activity after the list views and dialog exist.
		new LoadDataTask(this).execute();
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(TextFormatter.getString(R.string.cal_list));
	}

	@Override
	public final View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes this screen, returning to the caller, such as the widget
		// preferences after the calendar permission is granted.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
