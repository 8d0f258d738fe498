/*
 * Lets the user type a city name and add that place's weather as a location by chaining two
 * background tasks. The search button starts SearchLocation, which checks connectivity and
 * geocodes the name into point; on success it starts getWeather, which fetches weather by point
 * (or by name when no point came back) and then either updates the first saved location or adds a
 * new one. Both tasks write their results and any connectivity message into this dialog's fields
 * and read them back in onPostExecute on the UI thread. One progress dialog serves both steps, and
 * cancelling it only sets cancelled to silence later failure messages.
 */
package com.drabeto.weather.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppDatasource;
import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.AppUtil;
import com.drabeto.weather.controller.AppUtil.ProgressAction;
import com.drabeto.weather.controller.AppUtil.ProgressTitle;
import com.drabeto.weather.controller.GoogleMapAPI;
import com.drabeto.weather.controller.LocationUpdateHelper;
import com.drabeto.weather.controller.NetworkHelper;
import com.drabeto.weather.controller.WeatherReader;
import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.Location;
import com.drabeto.weather.model.WeatherSet;

public class SearchLocationDialog extends Dialog {
	
EditText editCity;
private Button btnSearch;
private Button btnCancel;
AWGeoPoint point;
WeatherSet ws;
/**
 * When true and at least one location is saved, the result replaces the location at index 0
 * instead of being added.
 */
boolean defaultLocation=false;
private Handler handler;

AppDatasource ds=null;

LocationUpdateHelper lHelper;

WeatherReader wr;

AppSharedPreferences pref=null;

NetworkHelper nHelper;

/**
 * Null means the connectivity check passed; otherwise it holds the message shown to the user.
 */
String _connectivityError;

ProgressDialog pdialog;

GoogleMapAPI mApi;

/**
 * Set when the user cancels the progress dialog and reset by every showProgress; it only
 * suppresses failure messages, and the tasks keep running.
 */
boolean cancelled=false;

String cityName;

public SearchLocationDialog(Context context, boolean defaultLocation) {
	super(context);
	this.defaultLocation=defaultLocation;
}

/**
 * Shown when the weather lookup fails for a reason other than connectivity. The alert cannot be
 * cancelled by back, so the user must choose Settings, which goes through dismissToSettings, or
 * Cancel, which closes only the alert and leaves this dialog open.
 */
final void createConfirmChangeProvider(final int message) {

	AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
	builder.setMessage(this.getContext().getString(message)+"\n")
			.setCancelable(false)
			.setPositiveButton(
					this.getContext().getString(R.string.app_global_actSettings),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dismissToSettings();

						}
					});
	
			builder.setNegativeButton(
					this.getContext().getString(R.string.app_global_actCancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.cancel();
							
						}
					});
	
	AlertDialog alert = builder.create();
	alert.show();

}

private void displayNotification(int message) {

	Toast.makeText(this.getContext(),
			this.getContext().getString(message), Toast.LENGTH_LONG).show();

}

private void displayNotification(String message) {

	Toast.makeText(this.getContext(), message, Toast.LENGTH_LONG).show();

	
}

final void hideProgress() {
	
	try {
		
		if (pdialog != null && pdialog.isShowing())
			pdialog.dismiss();
		
	} catch (Exception e) {

	}

}
private void initViews(){
	
	if(editCity==null) editCity=(EditText)findViewById(R.id.editSearchLoc);	
	if(btnSearch==null) btnSearch=(Button)findViewById(R.id.btnSearchLoc);
	
	btnSearch.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Blank or whitespace-only names get a toast instead of a search; the untrimmed text
			// is what gets searched.
			if(!editCity.getText().toString().trim().equals("")){
				
				AppUtil.execute(new SearchLocation(SearchLocationDialog.this),new String[]{editCity.getText().toString()});
				
			}else{
				
				displayNotification(R.string.warn_cityname_empty);
			}
			
			
		}
	});
	
	if(btnCancel==null) btnCancel=(Button)findViewById(R.id.btnCloseWall);
	
	btnCancel.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			hideProgress();
			
			SearchLocationDialog.this.cancel();	
		}
	});
	
	// A single progress dialog is reused by both tasks; its cancel listener dismisses it and
	// raises cancelled.
	if(pdialog==null) pdialog=new ProgressDialog(SearchLocationDialog.this.getContext());
	
	pdialog.setCanceledOnTouchOutside(false);
	
	pdialog.setOnCancelListener(new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			
			pdialog.dismiss();
			
			cancelled=true;
		}
	});
	
	if(nHelper==null) nHelper=new NetworkHelper();
	
	if(mApi==null) mApi=new GoogleMapAPI();
	
	if(nHelper==null) nHelper=new NetworkHelper();
	
	if(wr==null) wr=new WeatherReader();
	if(lHelper==null) lHelper=new LocationUpdateHelper();
	
	
}

/**
 * Resets cancelled, picks the message for the step, and calls show only when the dialog is not yet
 * visible, so the search step's dialog carries on into the update step with a new message. Any
 * exception here is ignored, as in hideProgress.
 */
final void showProgress(final ProgressTitle  step) {
	
	try {
		
		cancelled=false;
	
		if (step== ProgressTitle.SEARCH)
			pdialog.setMessage(this.getContext().getString(R.string.app_progress_msg_search));
		else if (step == ProgressTitle.UPDATE)
			pdialog.setMessage(this.getContext().getString(R.string.app_progress_msg_update));
		else if (step == ProgressTitle.WAIT)
			pdialog.setMessage(this.getContext().getString(R.string.app_progress_msg_wait));
		
		if (!pdialog.isShowing())
			{
			
				pdialog.show();
			}
		} catch (Exception e) {
 

	}

}

/**
 * getWeather sets the open-provider flag to false just before offering this prompt, so after the
 * alert the flag is true only if Settings was chosen.
 */
protected void dismissToSettings() {
	
		pref.setOpenProvider(true);
		
		this.dismiss();
}


@Override
protected void onCreate(Bundle savedInstanceState) {
	

	super.onCreate(savedInstanceState);
	
	if(pref==null) pref=AppSharedPreferences.getInstance();
	AppUtil.setLang(pref.getAppLang());
	
	setContentView(R.layout.dlg_search_location);
	this.setTitle(this.getContext().getString(R.string.searchLoc_title));
	
	if(ds==null) ds=new AppDatasource();
	
	if(handler==null) 	handler= new Handler();
	
	initViews();
	
	
	}

@Override
protected void onStop() {
	
	// Keeps the progress dialog from staying on screen after this dialog stops.
	hideProgress();
	
	super.onStop();
}

//Parameters: Input parameter, Progress update parameter, Return value
class SearchLocation extends AsyncTask<String, Void, Boolean> {
	final SearchLocationDialog dialog;

	SearchLocation(SearchLocationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected Boolean doInBackground(String... params) {

		try {
			
			// Runs on a worker thread; any exception, including one from geocoding, ends in false.
			dialog._connectivityError = dialog.nHelper.CheckConnectivity();
			
			if (dialog._connectivityError != null) {
				
				return false;
			}
			
			dialog.cityName=params[0];
			
			// The point may be null, in which case getWeather falls back to looking the weather up
			// by name.
			dialog.point= dialog.mApi.getGeoLocationInfo(dialog.cityName);
		
				return true;

			
		} catch (Exception e) {
			
			return false;
		}

	}

	@Override
	protected void onPostExecute(Boolean success) {
		
		
		if (success){
			
			// Passes the found point to the second task and leaves the progress dialog showing for
			// it to hide.
			AppUtil.execute(new getWeather(dialog),new AWGeoPoint[]{dialog.point});
			
		}else{
			
			// With no connectivity message, the failure is reported with the generic update-failed
			// text.
			if(dialog._connectivityError==null){
				
				if(!dialog.cancelled) dialog.displayNotification(R.string.app_global_msg_update_failed);
			}else{
				
				if(!dialog.cancelled) dialog.displayNotification(dialog._connectivityError);
				
			}
			
			dialog.hideProgress();
		}
	}

	@Override
	protected void onPreExecute() {
		
		dialog.showProgress(ProgressTitle.SEARCH);
		
	}
}

// Parameters: Input parameter, Progress update parameter, Return value
class getWeather extends AsyncTask<AWGeoPoint, Void, Boolean> {

	final SearchLocationDialog dialog;

	private Location defLoc;
	private String city;

	getWeather(SearchLocationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected Boolean doInBackground(AWGeoPoint... params) {

		try {
			
			dialog._connectivityError = dialog.nHelper.CheckConnectivity();
			
			if (dialog._connectivityError != null) {
				
				return false;
			}
			
			dialog.point=params[0];
				
			// With no point, the city captured in onPreExecute is used and the point is taken from
			// the returned weather set; a null set there throws, and the catch returns false.
			if(dialog.point==null){
				
				dialog.ws=dialog.wr.getWeatherByName(city, dialog.pref.getWeatherProvider(), dialog.defaultLocation);
				
				dialog.point=dialog.ws.getPoint();
			}else{
				
				dialog.ws=dialog.wr.getWeatherByPoint(true, dialog.point, dialog.pref.getWeatherProvider(),false, dialog.defaultLocation);
				
			}
		
			if (dialog.ws == null)
				return false;
			else {
				
				// For example, with defaultLocation true and two saved locations, the one at index
				// 0 is updated; with none saved, or with defaultLocation false, a new location is
				// added and the new-location flag is set.
				if (dialog.pref.getLocationsCount() > 0 && dialog.defaultLocation) {
					
					defLoc = dialog.ds.getLocationByIndex(0);
					
					dialog.lHelper.updateLocation(defLoc, dialog.point, dialog.ws);
				}
				else
				{
					dialog.lHelper.addLocation(dialog.point, dialog.ws);
					
					dialog.pref.setNewLocation(true);
					
				}
				return true;
			}
		} catch (Exception e) {
			
			return false;
		}

	}

	@Override
	protected void onPostExecute(Boolean success) {
		
		dialog.hideProgress();
		
		if (success)
		{
			try {
				
				// These steps run in order; an exception in any of them is swallowed and skips the
				// rest, including dismiss.
				AppUtil.updateWidget(ProgressAction.HIDE,dialog.pref.getAppLang());
				
				if(dialog.defaultLocation)dialog.lHelper.toggleStatusTemp();
				
				dialog.pref.setItemAdded(true);
				
				dialog.editCity.setText("");
				
				dialog.dismiss();
			} catch (Exception e) {
			}
		} else {
			
			if(!dialog.cancelled){
				
				if (dialog._connectivityError != null) {
					
							dialog.displayNotification(dialog._connectivityError);
						
					
					} else {
						
						dialog.pref.setOpenProvider(false);
						
						dialog.createConfirmChangeProvider(R.string.msg_no_weather_data);
					}
		}
		}
		
	}

	@Override
	protected void onPreExecute() {
		
		dialog.showProgress(ProgressTitle.UPDATE);
		
		// The city is read here on the UI thread, because doInBackground runs on a worker thread
		// and uses this stored copy instead of the view.
		city=dialog.editCity.getText().toString();
		
		
	}
}

}
