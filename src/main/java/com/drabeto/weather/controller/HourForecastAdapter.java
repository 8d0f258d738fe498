/*
 * Fills one list row per hourly forecast from a list whose items are cast to HourForecast.
 * Preferences decide the temperature unit, fonts and icon animation, and WeatherIconMapper picks
 * the icon from the condition, the point, sunrise and sunset, and the hour's datetime. Any
 * exception stops filling the row silently and the row is returned as it stands.
 */
package com.drabeto.weather.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.HourForecast;

import java.util.List;
import java.util.TimeZone;

public class HourForecastAdapter extends ArrayAdapter {

	
	private Activity _context;
	private List _forecast;
    private int _resource; 
    private AppSharedPreferences pref;
    private WeatherIconMapper wim;
    private AWGeoPoint _point;
    /**
     * When true, the icon animation is suppressed even if preferences allow it.
     */
    private boolean _broadcast;
    /**
     * Passed unchanged to getIconID together with each hour's datetime.
     */
    private String _sunrise;
    private String _sunset;
    
	public HourForecastAdapter(Activity context, int resource,
			List forecasts,AWGeoPoint point,String sunrise,String sunset,boolean broadcast) {
		
		super(context, resource,forecasts);
	    
		if (pref==null) pref=AppSharedPreferences.getInstance();
		if (wim==null) wim=new WeatherIconMapper();
		
		_sunrise=sunrise;
		_sunset=sunset;
		_point=point;
		_context = context;
		_resource = resource;
		_forecast = forecasts;
		_broadcast=broadcast;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = null;

		// Reuses a recycled row when one is given and inflates a new one only otherwise.
		if (convertView == null) {
			row = _context.getLayoutInflater().inflate(_resource, null, true);
	
		} else {
			row = convertView;
		}

		try
		{
			if (_forecast.size()>0)
			{
				// A row whose datetime is empty is left untouched and keeps whatever the recycled
				// view held.
				if (!((HourForecast) _forecast.get(position)).getLocDatetime().equals(""))
				{	
				TextView txtHour = (TextView)row.findViewById(R.id.txtHour);
				TextView txtDay= (TextView)row.findViewById(R.id.txtForecastDay);
				ImageView imgWeather = (ImageView)row.findViewById(R.id.imgWeather);
				
				TextView txtTemp = (TextView)row.findViewById(R.id.txtTemp);
				TextView txtCond = (TextView)row.findViewById(R.id.txtCondition);
				TextView txtPrecip = (TextView)row.findViewById(R.id.txtPrecip);
				TextView txtHumi = (TextView)row.findViewById(R.id.txtHumi);
				TextView txtWind = (TextView)row.findViewById(R.id.txtWind);
				
				// The datetime is split on "T": the text before it is parsed as yyyy-MM-dd and
				// shown in the default time zone in the "E, MMM dd " format.
				txtHour.setText(DateServices.getTimeFromString(
						((HourForecast) _forecast.get(position)).getLocDatetime(), "T"));
				        
				txtDay.setText(DateServices.GetDateByFormat(
						DateServices.getDateFromString(
								((HourForecast) _forecast.get(position)).getLocDatetime().split("T")[0],
								"yyyy-MM-dd"), "E, MMM dd ", TimeZone.
								   getDefault(), pref.removeHourZero()));	
				
				// 1 selects Celsius and any other value Fahrenheit; 0x00B0 is the degree sign, so
				// 21 shows as "21°C".
				if (  pref.getTempFmt()==1)
				txtTemp.setText(String.valueOf(((HourForecast) _forecast.get(position)).getTempC())+ ((char) 0x00B0)+"C");
				else
				txtTemp.setText(String.valueOf(((HourForecast) _forecast.get(position)).getTempF())+ ((char) 0x00B0)+"F");
				
				imgWeather.setImageResource(wim.getIconID(((HourForecast)_forecast.get(position)).getCondition(),
		                _point,WeatherIconMapper.WeatherType.HOUR_FORECAST,pref.getWeatherProvider(),
		                _sunrise,_sunset,
		                ((HourForecast)_forecast.get(position)).getLocDatetime(),false));
				if (pref.allowAnimation() && !_broadcast)
					imgWeather.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_down));
				
				String realCond=WeatherIconMapper.serviceToRealCondition(
						                            ((HourForecast) _forecast.get(position)).getCondition());
				
				txtCond.setText(new StringHandler().getStringByName(realCond));
				
				String humi=((HourForecast) _forecast.get(position)).getHumi();
						
				txtHumi.setText(_context.getString(R.string.humidity)+": "+humi);
				
				WindDisplay windDisp=new WindDisplay();
				// A null wind still shows the wind label, followed by an empty value.
				String windText=((HourForecast) _forecast.get(position)).getWind()!=null?
						  windDisp.getWindDisplay(((HourForecast) _forecast.get(position)).getWind()):""; 
					txtWind.setText(_context.getString(R.string.wind)+": "+windText);
				
				String precip=((HourForecast) _forecast.get(position)).getPrecip();
				// A value containing "mm" is shown as it is and anything else is treated as a
				// percentage: "2 mm" gives "(2 mm)" and "40" gives "(40%)". A null precipitation
				// throws and is caught below.
				if (!precip.trim().equals(""))
				{
					if (precip.contains("mm"))
					  txtPrecip.setText("("+precip+")");  
					else txtPrecip.setText("("+precip+"%)");
				}
				else txtPrecip.setText("");	  
			
				// Every theme except "light" switches all seven text fields to Roboto-Light.
				if (!pref.getAppTheme().equals("light"))
				{
					AppUtil.setFontForTextView(txtHour, Typefaces.get("Roboto-Light.ttf"));
					AppUtil.setFontForTextView(txtDay, Typefaces.get("Roboto-Light.ttf"));
					AppUtil.setFontForTextView(txtTemp, Typefaces.get("Roboto-Light.ttf"));
					AppUtil.setFontForTextView(txtCond, Typefaces.get("Roboto-Light.ttf"));
					
					AppUtil.setFontForTextView(txtPrecip, Typefaces.get("Roboto-Light.ttf"));
					AppUtil.setFontForTextView(txtHumi, Typefaces.get("Roboto-Light.ttf"));
					AppUtil.setFontForTextView(txtWind, Typefaces.get("Roboto-Light.ttf"));
				}
				
				}
			}
		}
		catch (Exception ex)
		{
		}
		return row;
	}
	
}
