/*
 * Fills one list row per DayForecast entry: getView reuses or inflates the row layout, then writes
 * weekday, short date, high/low temperature, condition text and icon, humidity and wind into its
 * views, reading display choices from the shared preferences singleton. Date text comes from
 * DateServices, which parses the entry's yyyy-MM-dd date and reformats it in the default time
 * zone. The constructor must run first, since getView relies on the stored activity, layout id,
 * data list and location.
 */
package com.drabeto.weather.controller;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.DayForecast;

import java.util.List;
import java.util.TimeZone;

/***
 * 
 * Adapter for display an array of DayForecast objects.
 *
 */

public class DayForecastAdapter extends ArrayAdapter {

		private Activity _context;
		/**
		 * When true, getView skips the icon animation.
		 */
		private boolean _broadcast;
		/**
		 * Same list passed to ArrayAdapter; getView reads entries from it by position and casts
		 * each one to DayForecast.
		 */
		private List _forecast = null;
		private int _resource;
		private WeatherIconMapper wim;
		private AWGeoPoint _point;
		private Handler handler;
		private AppSharedPreferences pref ; 
		
		public DayForecastAdapter(Activity context, int resource, List data, AWGeoPoint point,boolean broadcast) {
			super(context, resource, data);
			
			if(pref == null)
				pref = AppSharedPreferences.getInstance();
			
			if(wim == null)
				wim = new WeatherIconMapper();
			
			if(handler == null)
				handler = new Handler();
			
			_point = point;
			_context = context;
			_resource = resource;
			_forecast = data;
			_broadcast=broadcast;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if(row == null) {
				LayoutInflater inflater = _context.getLayoutInflater();
				// Inflated without a parent; the boolean argument has no effect when the root is
				// null.
				row = inflater.inflate(_resource, null,true);
			}
					
			try{
				
				// An empty list or an entry with an empty weekday leaves the row as it was
				// inflated or recycled, and any exception while filling is swallowed so the row is
				// still returned.
				if(_forecast.size() > 0) {

					if(!((DayForecast)_forecast.get(position)).getWeekDay().equals("")){
						TextView daytxt = (TextView) row.findViewById(R.id.lblWeekday);
						TextView datetxt = (TextView) row.findViewById(R.id.lblDate);
						ImageView dayImg = (ImageView) row.findViewById(R.id.imgIconDay);
						TextView temptxt = (TextView) row.findViewById(R.id.lblTemps);
						TextView condtxt = (TextView) row.findViewById(R.id.lblCond);
						TextView humidtxt = (TextView) row.findViewById(R.id.lblHumedity);
						TextView windtxt = (TextView) row.findViewById(R.id.lblWinds);
						
						StringHandler stringHandler = new StringHandler();
						daytxt.setText(stringHandler.getStringByName(((DayForecast)_forecast.get(position)).getWeekDay().toLowerCase()).toUpperCase());
						// With removeHourZero the format "MMM dd " becomes "MMM d ", so the fifth
						// of a month shows as 5 instead of 05; a date that fails to parse falls
						// back to the current date.
						datetxt.setText(DateServices.GetDateByFormat(
								DateServices.getDateFromString(((DayForecast)_forecast.get(position)).getDate(),DateServices.WS_DATE_FORMAT),
								DateServices.SHORT_DATE_FORMAT,TimeZone.getDefault(),pref.removeHourZero()));
						// Temperature format 1 selects Celsius and any other value Fahrenheit; a
						// high of 20 and a low of 12 become "20/12°C".
						if (pref.getTempFmt()==1){
							String tempFmt = String.valueOf( ((DayForecast)_forecast.get(position)).getHighTempC() ) + "/" +
							((DayForecast)_forecast.get(position)).getLowTempC() + '\u00B0' + "C";
							temptxt.setText(tempFmt);
						}else{
							String tempFmt = String.valueOf( ((DayForecast)_forecast.get(position)).getHighTempF() ) + "/" +
							((DayForecast)_forecast.get(position)).getLowTempF() + '\u00B0' + "F";
							temptxt.setText(tempFmt);
						}
						condtxt.setText(stringHandler.getStringByName(WeatherIconMapper.serviceToRealCondition(((DayForecast)_forecast.get(position)).getCondition())));
						
						dayImg.setImageResource( wim.getIconID(((DayForecast)_forecast.get(position)).getCondition(), 
									_point, WeatherIconMapper.WeatherType.DAY_FORECAST,pref.getWeatherProvider(),"void","void","void",false) );
					
						
						// Animation is skipped for broadcast use even when preferences allow it.
						if(pref.allowAnimation() && !_broadcast){
							Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.small_to_normal_anim);
							dayImg.startAnimation(a);	
						}
						String humedityTxt="";
						humedityTxt = ((DayForecast)_forecast.get(position)).getHumidityDay();
						String humedityLbl = _context.getString(R.string.humedity)+": ";
						humidtxt.setText(humedityLbl+humedityTxt);
						
						
						WindDisplay windDisplay=new WindDisplay();
						String windLbl=_context.getString(R.string.wind)+": ";
						String windToShow="";
						// A null wind text leaves only the label.
						if(((DayForecast)_forecast.get(position)).getWindtextDay()!=null)
							windToShow=windDisplay.getWindDisplay(((DayForecast)_forecast.get(position)).getWindtextDay());
						
						windtxt.setText(windLbl+windToShow);
						
						// Every theme except "light" switches all six text views to the
						// Roboto-Light typeface.
						if(!pref.getAppTheme().equals("light")){
							AppUtil.setFontForTextView(daytxt,Typefaces.get("Roboto-Light.ttf"));
							AppUtil.setFontForTextView(datetxt,Typefaces.get("Roboto-Light.ttf"));
							AppUtil.setFontForTextView(temptxt,Typefaces.get("Roboto-Light.ttf"));
							AppUtil.setFontForTextView(condtxt,Typefaces.get("Roboto-Light.ttf"));
							AppUtil.setFontForTextView(humidtxt,Typefaces.get("Roboto-Light.ttf"));
							AppUtil.setFontForTextView(windtxt,Typefaces.get("Roboto-Light.ttf"));
						}
						
						
					}

				}
			}catch(Exception exp){}

			return row;
		}

}
