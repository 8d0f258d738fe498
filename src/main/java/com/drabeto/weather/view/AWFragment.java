/*
 * Builds the page for one saved location in a paged weather display, choosing one of four layouts
 * by a shared preference. onCreateView reads the location at mIndex from AppDatasource, along with
 * its day and hour forecasts. It inflates the layout for the selected mode and then either fills
 * it directly (current conditions with a five-day strip, or moon phases) or hands the forecasts to
 * a list adapter. mIndex comes from newInstance, is written to the saved-state bundle and is read
 * back in onCreate, which runs before onCreateView, so a recreated fragment loads the same
 * location. Exceptions while loading or filling are caught, so a bad record leaves a partly filled
 * or missing page instead of crashing the screen.
 */
package com.drabeto.weather.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppDatasource;
import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.AppUtil;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.DayForecastAdapter;
import com.drabeto.weather.controller.HourForecastAdapter;
import com.drabeto.weather.controller.MoonPhaseHelper;
import com.drabeto.weather.controller.PressureDisplay;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.WeatherIconMapper;
import com.drabeto.weather.controller.WindDisplay;
import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.DayForecast;
import com.drabeto.weather.model.HourForecast;
import com.drabeto.weather.model.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AWFragment extends Fragment {
	/**
	 * Bundle key under which mIndex survives fragment recreation; onSaveInstanceState writes it
	 * and onCreate reads it back.
	 */
	private static final String KEY_CONTENT = "AWFragment:Index";

	/**
	 * Shared preferences singleton, read on every fill for the unit format, weather provider, view
	 * mode, automatic location and local-time display.
	 */
	private AppSharedPreferences pref = AppSharedPreferences.getInstance();

	/**
	 * Turns a condition string plus coordinates and provider into a drawable id for the
	 * current-conditions icon.
	 */
	private WeatherIconMapper wim = new WeatherIconMapper();

	/**
	 * Looks up localized strings by resource name; used for weekday names and condition labels.
	 */
	private StringHandler sthlr = new StringHandler();

	/**
	 * Position of this page's location in the datasource. Index 0 is the only page that can show
	 * the my-location marker, and it always uses the device time zone.
	 */
	private int mIndex;
	/**
	 * Fills the current-conditions layout and its five-day strip from loc and day_forecast, and
	 * does nothing when loc is null. day_forecast.get(0) supplies today's high/low, and the strip
	 * reads five consecutive entries whose start depends on the hour. The list therefore needs at
	 * least five entries before noon and six from noon on. An empty or shorter list throws, and
	 * the empty catch leaves the remaining views as inflated.
	 */
	private void fillControls5Day(Location loc,List<DayForecast> day_forecast , List<HourForecast> hour_forecast , View v){
	
		try{
			ImageView currentIcon = (ImageView) v.findViewById(R.id.weather_icon);
			ImageView myLocImage = (ImageView) v.findViewById(R.id.my_loc_img);
			TextView weather_address = (TextView) v.findViewById(R.id.weather_address);

			TextView temperature = (TextView) v.findViewById(R.id.temperature);
			TextView dateTime = (TextView) v.findViewById(R.id.dateTime);
			TextView feels_like = (TextView) v.findViewById(R.id.txt_feels_like);
			TextView hi_low = (TextView) v.findViewById(R.id.txt_hi_lo);
			TextView currentCond = (TextView) v.findViewById(R.id.cond);
			
			TextView pressure = (TextView)v.findViewById(R.id.pressure);
			ImageView readMore = (ImageView) v.findViewById(R.id.read_more);
			
			TextView humidityName = (TextView) v.findViewById(R.id.humidityName);
			TextView humidityValue = (TextView) v.findViewById(R.id.humidityValue);
			TextView windName = (TextView) v.findViewById(R.id.windName);
			TextView windValue = (TextView) v.findViewById(R.id.windValue);
			TextView sunriseName = (TextView) v.findViewById(R.id.sunriseName);
			TextView sunriseValue = (TextView) v.findViewById(R.id.sunriseValue);
			TextView sunsetName = (TextView) v.findViewById(R.id.sunsetName);
			TextView sunsetValue = (TextView) v.findViewById(R.id.sunsetValue);
			
			
			
			
			TextView day1 = (TextView)v.findViewById(R.id.day1);
			TextView day2 = (TextView)v.findViewById(R.id.day2);
			TextView day3 = (TextView)v.findViewById(R.id.day3);
			TextView day4 = (TextView)v.findViewById(R.id.day4);
			TextView day5 = (TextView)v.findViewById(R.id.day5);
			
			ImageView image_day1 = (ImageView)v.findViewById(R.id.image_day1);
			ImageView image_day2 = (ImageView)v.findViewById(R.id.image_day2);
			ImageView image_day3 = (ImageView)v.findViewById(R.id.image_day3);
			ImageView image_day4 = (ImageView)v.findViewById(R.id.image_day4);
			ImageView image_day5 = (ImageView)v.findViewById(R.id.image_day5);
			
			
			TextView temp_day1 = (TextView)v.findViewById(R.id.temp_day1);
			TextView temp_day2 = (TextView)v.findViewById(R.id.temp_day2);
			TextView temp_day3 = (TextView)v.findViewById(R.id.temp_day3);
			TextView temp_day4 = (TextView)v.findViewById(R.id.temp_day4);
			TextView temp_day5 = (TextView)v.findViewById(R.id.temp_day5);
			
			TextView cond_day1 = (TextView)v.findViewById(R.id.cond_day1);
			TextView cond_day2 = (TextView)v.findViewById(R.id.cond_day2);
			TextView cond_day3 = (TextView)v.findViewById(R.id.cond_day3);
			TextView cond_day4 = (TextView)v.findViewById(R.id.cond_day4);
			TextView cond_day5 = (TextView)v.findViewById(R.id.cond_day5);
			
			
			
			
		
			
			
			
			if(loc != null){
				int iconid;
				
			
				// The marker appears only when automatic location is on and this is the first
				// page.
				if(pref.AutoLocation() && mIndex == 0){
					myLocImage.setVisibility(View.VISIBLE);
				}else{
					myLocImage.setVisibility(View.GONE);
				}
				
				
				
				String cond = loc.getWeatherSet().getCurrentCondition().getCondition();
				AWGeoPoint loc2 = new AWGeoPoint(loc.getLocationLatitude(), loc.getLocationLongitude());
				// The icon for the current condition is resolved against the location's
				// coordinates and the selected provider, with the remaining arguments fixed.
				iconid = wim.getIconID(cond, loc2, WeatherIconMapper.WeatherType.CURRENT, pref.getWeatherProvider(),"void","void","void",false);
				
				currentIcon.setImageResource(iconid);
				PressureDisplay pd = new PressureDisplay();
				String pre = pd.getPressureDisplay(loc.getWeatherSet().getCurrentCondition().getPressure());
				pressure.setText(getString(R.string.pressure)+": "+pre);
				
				weather_address.setText(loc.getWeatherDetailedAddress());
				
				
				if(readMore != null){
					// The read-more image is shown only when the selected provider equals the
					// second entry of the provider values array. Its click opens a fixed web page
					// in a browser through ACTION_VIEW; for any other provider it is hidden.
					if(pref.getWeatherProvider().equals(AppRef.getContext().getResources().getStringArray(R.array.weatherProviderValues)[1])){
						readMore.setVisibility(View.VISIBLE);
						readMore.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.openweathermap.org")));
								
							}
							
						});
					}else{
						readMore.setVisibility(View.GONE);
					}
					
				}
				String date = loc.getWeatherUpdateDate();
		
				// The stored update time is parsed with the pattern yyyy/MM/dd HH:mm. It is shown
				// as month and day followed by the time in the device time zone, both honoring the
				// remove-hour-zero preference.
				Date d1 = DateServices.getDateFromString(date,"yyyy/MM/dd HH:mm");
				String datestr = DateServices.GetDateByFormat( d1,"MMM dd ",TimeZone.getDefault(), pref.removeHourZero());
				datestr += " "+DateServices.GetDefaultTime(d1, pref.removeHourZero());
				
				dateTime.setText(getString(R.string.strDateCon)+" "+datestr);
				
				// Temperature format 1 means Celsius; any other value falls back to Fahrenheit.
				// The high/low pair always comes from the first day-forecast entry.
				if(pref.getTempFmt() == 1){
					temperature.setText(String.valueOf(loc.getWeatherSet().getCurrentCondition().getTempC())+'\u00B0'+"C");
					feels_like.setText(getString(R.string.feel_like)+" "+String.valueOf(loc.getWeatherSet().getCurrentCondition().getFeelsLikeC())+'\u00B0'+"C");
					hi_low.setText(String.valueOf(day_forecast.get(0).getHighTempC())+"/"+day_forecast.get(0).getLowTempC()+'\u00B0'+"C");
					
				}else{
					temperature.setText(String.valueOf(loc.getWeatherSet().getCurrentCondition().getTempF())+'\u00B0'+"F");
					feels_like.setText(getString(R.string.feel_like)+" "+String.valueOf(loc.getWeatherSet().getCurrentCondition().getFeelsLikeF())+'\u00B0'+"F");
					hi_low.setText(String.valueOf(day_forecast.get(0).getHighTempF())+"/"+day_forecast.get(0).getLowTempF()+'\u00B0'+"F");
					
				}
				
				// The provider's condition text is mapped first, then used as a resource name to
				// fetch the localized label.
				String condS = WeatherIconMapper.serviceToRealCondition(loc.getWeatherSet().getCurrentCondition().getCondition());
				currentCond.setText(sthlr.getStringByName(condS));
				
				String humi = loc.getWeatherSet().getCurrentCondition().getHumi();
				String humiID =getString(R.string.humidity)+": ";
				
				String wind = "";
				String windID = getString(R.string.wind)+": ";
				WindDisplay wd = new WindDisplay();
				// Without wind data the wind value stays an empty string, so only the label shows.
				if(loc.getWeatherSet().getCurrentCondition().getWind() != null){
					wind = wd.getWindDisplay(loc.getWeatherSet().getCurrentCondition().getWind());
				}
				
				
				String risev = loc.getWeatherSet().getCurrentCondition().getSunrise();
				String rise_nameS = getString(R.string.sunrise)+":";
				
				String setv = loc.getWeatherSet().getCurrentCondition().getSunset();
				String set_nameS = getString(R.string.sunset)+":";
				
				// Sunrise and sunset strings go through DateServices.getTimeFromString with the
				// argument "T". Each result gets a leading space before display.
				String riseS =" "+DateServices.getTimeFromString(risev, "T");
				
				String setS = " "+DateServices.getTimeFromString(setv, "T");
				
				
				// In right-to-left locales the label goes into the Value view and the reading into
				// the Name view, the reverse of the left-to-right branch. Each text is prefixed
				// with U+200F, the right-to-left mark, so its direction resolves right-to-left
				// even when it starts with digits or Latin letters.
				if(AppUtil.isRTL()){
					windValue.setText('\u200F'+windID);	
					windName.setText('\u200F'+wind);		

					
					
					humidityValue.setText('\u200F'+humiID);	
					humidityName.setText('\u200F'+humi);	
					
			
					sunriseValue.setText('\u200F'+rise_nameS);	
					sunriseName.setText('\u200F'+riseS);	
					
					
					sunsetValue.setText('\u200F'+set_nameS);	
					sunsetName.setText('\u200F'+setS);	
					
					
				}else{
					
					windName.setText(windID);
					windValue.setText(wind);
					
					humidityName.setText(humiID);	
					humidityValue.setText(humi);

					sunriseValue.setText(riseS);
					sunriseName.setText(rise_nameS);
					
					sunsetValue.setText(setS);
					sunsetName.setText(set_nameS);
				
				}
				
				 // The hour that picks the strip's first day is read in the device time zone. For
				 // pages after the first, when local-time display is on, it is read instead in a
				 // zone rebuilt from two fields saved on the current condition.
				 Calendar cal = Calendar.getInstance();
				 TimeZone tz = Calendar.getInstance().getTimeZone();
					
					if(mIndex > 0 && pref.displayLocalTime()){
						 tz = TimezoneHelper.GetTimezoneFromSavedTZ(loc.getWeatherSet().getCurrentCondition().getHourPrecipitation(),
								 										loc.getWeatherSet().getCurrentCondition().getUviDescription()); 
					}
					// Setting the zone before reading HOUR_OF_DAY makes the hour that zone's
					// wall-clock hour, not the device's.
					cal.setTimeZone(tz); 
				 int hour = cal.get(Calendar.HOUR_OF_DAY);
				 
				 // before noon the list starts at index 1, from noon on at index 0
				 int n = 1;
				 if(hour >= 12){
					 n = 0;
				 }
				
				
				
				// n shifts the strip. At 09:00 n is 1, so day1 to day5 show entries 0 to 4; at
				// 15:00 n is 0, so they show entries 1 to 5. The size check rejects only an empty
				// list; a list shorter than the highest index reached throws into the catch.
				if(day_forecast.size() > 0){
					// Weekday names are lowercased to form a resource name, localized, then
					// uppercased for display.
					day1.setText(sthlr.getStringByName(day_forecast.get(1-n).getWeekDay().toLowerCase()).toUpperCase());		
						day2.setText(sthlr.getStringByName(day_forecast.get(2-n).getWeekDay().toLowerCase()).toUpperCase());	
						day3.setText(sthlr.getStringByName(day_forecast.get(3-n).getWeekDay().toLowerCase()).toUpperCase());	
						day4.setText(sthlr.getStringByName(day_forecast.get(4-n).getWeekDay().toLowerCase()).toUpperCase());	
						day5.setText(sthlr.getStringByName(day_forecast.get(5-n).getWeekDay().toLowerCase()).toUpperCase());	
						
						
						
						// getImagecode is used directly as a drawable resource id for each day's
						// icon.
						image_day1.setImageResource(day_forecast.get(1-n).getImagecode());
						image_day2.setImageResource(day_forecast.get(2-n).getImagecode());
						image_day3.setImageResource(day_forecast.get(3-n).getImagecode());
						image_day4.setImageResource(day_forecast.get(4-n).getImagecode());
						image_day5.setImageResource(day_forecast.get(5-n).getImagecode());
						
						// Each slot shows high/low with the unit from the same temperature
						// preference as the header.
						if(pref.getTempFmt() == 1){
							temp_day1.setText(String.valueOf(day_forecast.get(1-n).getHighTempC())+"/"+day_forecast.get(1-n).getLowTempC()+'\u00B0'+"C");		
							temp_day2.setText(String.valueOf(day_forecast.get(2-n).getHighTempC())+"/"+day_forecast.get(2-n).getLowTempC()+'\u00B0'+"C");		
							temp_day3.setText(String.valueOf(day_forecast.get(3-n).getHighTempC())+"/"+day_forecast.get(3-n).getLowTempC()+'\u00B0'+"C");		
							temp_day4.setText(String.valueOf(day_forecast.get(4-n).getHighTempC())+"/"+day_forecast.get(4-n).getLowTempC()+'\u00B0'+"C");		
							temp_day5.setText(String.valueOf(day_forecast.get(5-n).getHighTempC())+"/"+day_forecast.get(5-n).getLowTempC()+'\u00B0'+"C");		
							
						}else{
							temp_day1.setText(String.valueOf(day_forecast.get(1-n).getHighTempF())+"/"+day_forecast.get(1-n).getLowTempF()+'\u00B0'+"F");		
							temp_day2.setText(String.valueOf(day_forecast.get(2-n).getHighTempF())+"/"+day_forecast.get(2-n).getLowTempF()+'\u00B0'+"F");		
							temp_day3.setText(String.valueOf(day_forecast.get(3-n).getHighTempF())+"/"+day_forecast.get(3-n).getLowTempF()+'\u00B0'+"F");		
							temp_day4.setText(String.valueOf(day_forecast.get(4-n).getHighTempF())+"/"+day_forecast.get(4-n).getLowTempF()+'\u00B0'+"F");		
							temp_day5.setText(String.valueOf(day_forecast.get(5-n).getHighTempF())+"/"+day_forecast.get(5-n).getLowTempF()+'\u00B0'+"F");		
						}
						
						// Each day's condition is mapped and localized the same way as the current
						// condition.
						String st1 = WeatherIconMapper.serviceToRealCondition(day_forecast.get(1-n).getCondition());
						String st2 = WeatherIconMapper.serviceToRealCondition(day_forecast.get(2-n).getCondition());
						String st3 = WeatherIconMapper.serviceToRealCondition(day_forecast.get(3-n).getCondition());
						String st4 = WeatherIconMapper.serviceToRealCondition(day_forecast.get(4-n).getCondition());
						String st5 = WeatherIconMapper.serviceToRealCondition(day_forecast.get(5-n).getCondition());
						
						cond_day1.setText(sthlr.getStringByName(st1));		
						cond_day2.setText(sthlr.getStringByName(st2));		
						cond_day3.setText(sthlr.getStringByName(st3));		
						cond_day4.setText(sthlr.getStringByName(st4));		
						cond_day5.setText(sthlr.getStringByName(st5));		
						
						
						
						
				}
				
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Fills the moon-phase layout with today's phase in the page's time zone, then the phases for
	 * day-forecast entries 1 to 5. Unlike the five-day strip, these indices are fixed and do not
	 * depend on the hour, so day_forecast needs at least six entries once past the empty check.
	 * Exceptions here are logged rather than dropped.
	 */
	private void fillControlsMoonPhase(Location loc,List<DayForecast> day_forecast,View v){
		try{
			ImageView moon_icon = (ImageView)v.findViewById(R.id.moon_icon);
			ImageView myLoc = (ImageView) v.findViewById(R.id.my_loc_img);
			TextView  weather_address = (TextView)v.findViewById(R.id.weather_address);
			TextView moon_phase_name = (TextView)v.findViewById(R.id.moon_phase_name);
			TextView dateTime = (TextView)v.findViewById(R.id.dateTime);
			TextView moon_age = (TextView)v.findViewById(R.id.moon_age);
			TextView percentage = (TextView)v.findViewById(R.id.percentage);
			TextView day1 = (TextView)v.findViewById(R.id.day1);
			TextView day2 = (TextView)v.findViewById(R.id.day2);
			TextView day3 = (TextView)v.findViewById(R.id.day3);
			TextView day4 = (TextView)v.findViewById(R.id.day4);
			TextView day5 = (TextView)v.findViewById(R.id.day5);
			
			
			ImageView image_day1 = (ImageView)v.findViewById(R.id.image_day1);
			ImageView image_day2 = (ImageView)v.findViewById(R.id.image_day2);
			ImageView image_day3 = (ImageView)v.findViewById(R.id.image_day3);
			ImageView image_day4 = (ImageView)v.findViewById(R.id.image_day4);
			ImageView image_day5 = (ImageView)v.findViewById(R.id.image_day5);
			
			
			TextView precent_day1 = (TextView)v.findViewById(R.id.precent_day1);
			TextView precent_day2 = (TextView)v.findViewById(R.id.precent_day2);
			TextView precent_day3 = (TextView)v.findViewById(R.id.precent_day3);
			TextView precent_day4 = (TextView)v.findViewById(R.id.precent_day4);
			TextView precent_day5 = (TextView)v.findViewById(R.id.precent_day5);
			
			TextView phase_day1 = (TextView)v.findViewById(R.id.phase_day1);
			TextView phase_day2 = (TextView)v.findViewById(R.id.phase_day2);
			TextView phase_day3 = (TextView)v.findViewById(R.id.phase_day3);
			TextView phase_day4 = (TextView)v.findViewById(R.id.phase_day4);
			TextView phase_day5 = (TextView)v.findViewById(R.id.phase_day5);
			
			
		
			
			
			
			
			if(loc != null){
			
				if(pref.AutoLocation() && mIndex == 0){
					myLoc.setVisibility(View.VISIBLE);
				}else{
					myLoc.setVisibility(View.GONE);
				}
				
				// The header repeats the address and update-time formatting of the five-day view.
				weather_address.setText(loc.getWeatherDetailedAddress());
				String date = loc.getWeatherUpdateDate();
				
				Date d1 = DateServices.getDateFromString(date,"yyyy/MM/dd HH:mm");
				String datestr = DateServices.GetDateByFormat( d1,"MMM dd ",TimeZone.getDefault(), pref.removeHourZero());
				datestr += " "+DateServices.GetDefaultTime(d1, pref.removeHourZero());
			
				dateTime.setText(getString(R.string.strDateCon)+" "+datestr);
				
				// Same time-zone choice as the five-day view: the device zone, or the saved zone
				// for later pages when local-time display is on.
				TimeZone tz = Calendar.getInstance().getTimeZone();
				
				if(mIndex > 0 && pref.displayLocalTime()){
					tz = TimezoneHelper.GetTimezoneFromSavedTZ(loc.getWeatherSet().getCurrentCondition().getHourPrecipitation(),
							   										loc.getWeatherSet().getCurrentCondition().getUviDescription());
				}
				
				 Calendar cal = Calendar.getInstance();
				 cal.setTimeZone(tz);
				 String name;
				 
					// The helper is built from the current instant in that zone, and its name,
					// icon, age and illumination fill the header.
					MoonPhaseHelper m = new MoonPhaseHelper(cal);
					name = m.getPhaseName();
					moon_phase_name.setText(name);
				
				
				
				// getIcon is cast to int and used as a drawable resource id.
				moon_icon.setImageResource((int) m.getIcon());

				moon_age.setText(m.getAge());

				// The illumination value is concatenated with "%" before String.valueOf, so the
				// view shows it followed by a percent sign.
				percentage.setText(getString(R.string.illumination)+" "+String.valueOf(m.getPercetage()+"%"));
				

				if(day_forecast.size() > 0){
					
					
					day1.setText(sthlr.getStringByName(day_forecast.get(1).getWeekDay().toLowerCase()).toUpperCase());		
					day2.setText(sthlr.getStringByName(day_forecast.get(2).getWeekDay().toLowerCase()).toUpperCase());		
					day3.setText(sthlr.getStringByName(day_forecast.get(3).getWeekDay().toLowerCase()).toUpperCase());		
					day4.setText(sthlr.getStringByName(day_forecast.get(4).getWeekDay().toLowerCase()).toUpperCase());		
					day5.setText(sthlr.getStringByName(day_forecast.get(5).getWeekDay().toLowerCase()).toUpperCase());
					
					
				
					// Each forecast date is parsed with the pattern yyyy-MM-dd. The zone is set
					// after setTime; Calendar keeps the same instant and only recomputes its
					// fields in tz, so the phase is taken for that parsed instant as seen in the
					// page's zone.
					Date d = DateServices.getDateFromString(day_forecast.get(1).getDate(), "yyyy-MM-dd");
					String name_n;
					
					 Calendar c1 = Calendar.getInstance();
					 c1.setTime(d);
					 c1.setTimeZone(tz);
					 MoonPhaseHelper mday = new MoonPhaseHelper(c1);
						name_n = mday.getPhaseName();
					
						int icon = (int) mday.getIcon();
						
						String n = String.valueOf(mday.getPercetage()+"%");
					image_day1.setImageResource(icon);
					
					precent_day1.setText(n);
					phase_day1.setText(name_n);
					
					 // Entries 2 to 5 repeat the same steps, reusing d, c1, mday, icon and n. A
					 // fresh Calendar each time means no field or zone set for the previous day
					 // carries over.
					 d = DateServices.getDateFromString(day_forecast.get(2).getDate(), "yyyy-MM-dd");
				

					 c1 = Calendar.getInstance();
					 c1.setTime(d);
					 c1.setTimeZone(tz);
					 mday = new MoonPhaseHelper(c1);
						name_n = mday.getPhaseName();
					
						 icon = (int) mday.getIcon();
						 n = String.valueOf(mday.getPercetage()+"%");
					image_day2.setImageResource(icon);
					
					precent_day2.setText(n);
					phase_day2.setText(name_n);
					
					
					 d = DateServices.getDateFromString(day_forecast.get(3).getDate(), "yyyy-MM-dd");
					

					 c1 = Calendar.getInstance();
					 c1.setTime(d);
					 c1.setTimeZone(tz);
					 mday = new MoonPhaseHelper(c1);
						name_n = mday.getPhaseName();
					
						 icon = (int) mday.getIcon();
						 n = String.valueOf(mday.getPercetage()+"%");
					image_day3.setImageResource(icon);
					
					precent_day3.setText(n);
					phase_day3.setText(name_n);
					
					
					 d = DateServices.getDateFromString(day_forecast.get(4).getDate(), "yyyy-MM-dd");
					

					 c1 = Calendar.getInstance();
					 c1.setTime(d);
					 c1.setTimeZone(tz);
					 mday = new MoonPhaseHelper(c1);
						name_n = mday.getPhaseName();
					
						 icon = (int) mday.getIcon();
						 n = String.valueOf(mday.getPercetage()+"%");
					image_day4.setImageResource(icon);
					
					precent_day4.setText(n);
					phase_day4.setText(name_n);
					
					
					
					
					 d = DateServices.getDateFromString(day_forecast.get(5).getDate(), "yyyy-MM-dd");
					

					 c1 = Calendar.getInstance();
					 c1.setTime(d);
					 c1.setTimeZone(tz);
					 mday = new MoonPhaseHelper(c1);
						name_n = mday.getPhaseName();
					
						 icon = (int) mday.getIcon();
						 n = String.valueOf(mday.getPercetage()+"%");
					image_day5.setImageResource(icon);
					
					precent_day5.setText(n);
					phase_day5.setText(name_n);
					
					
				}
				
				
			}
			
			
		}catch(Exception e){
			// Logged with the method name as tag, together with the exception's stack trace.
			Log.e("fillControlsMoonPhase",e.getMessage(),e);
		}
	}


	/**
	 * Sets the location index directly on the new instance rather than in an arguments bundle.
	 * After recreation the value therefore comes only from the saved state read in onCreate.
	 */
	public static final AWFragment newInstance(int index)
	{
		AWFragment f = new AWFragment();
		f.mIndex = index;
		
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the index only when a saved bundle holds the key; otherwise the value set by
		// newInstance stays.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT))
        {
            mIndex = savedInstanceState.getInt(KEY_CONTENT);
            
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = null;
		try{
		AppDatasource db = new AppDatasource();
		// The location at mIndex supplies the id used to load both forecast lists. A null location
		// throws at getLocationId, and the method then returns null.
		Location loc_ = db.getLocationByIndex(mIndex);
		
		List<DayForecast> day_forecast = db.getDayForecasts(loc_.getLocationId());
		List<HourForecast> hour_forecast = db.getHourForecasts(loc_.getLocationId());
		
		// The shared view-mode index selects the layout: 0 is current conditions with five days, 1
		// the day forecast list, 2 the hourly list and 3 moon phases. Any other value leaves v
		// null.
		int index = pref.getCurrentSpinIndex();
		switch (index) {
		case 0:
			// With a null root the attach flag has no effect, and inflate returns the layout's own
			// root view, which becomes the fragment's view.
			v = inflater.inflate(R.layout.weather_view, null,true);
			fillControls5Day(loc_,day_forecast,hour_forecast,v);

			break;
		case 1:
			v = inflater.inflate(R.layout.forecast_10_day, null,true);
			ListView day_forecast_list = (ListView) v.findViewById(R.id.day_forecast_list);
			// The day adapter receives the whole day list and the location's coordinates, with the
			// same false flag that the hourly adapter gets.
			day_forecast_list.setAdapter(new DayForecastAdapter(getActivity(), R.layout.day_forecast_item, day_forecast, new AWGeoPoint(loc_.getLocationLatitude(), loc_.getLocationLongitude()), false));
			break;

		case 2:
			v = inflater.inflate(R.layout.hourly_weather, null,true);
			ListView hour_forecast_list = (ListView) v.findViewById(R.id.hour_forecast_list);
			// The hourly adapter also receives today's sunrise and sunset strings from the current
			// condition.
			hour_forecast_list.setAdapter(new HourForecastAdapter(getActivity(), R.layout.hour_forecast_item, hour_forecast, new AWGeoPoint(loc_.getLocationLatitude(), loc_.getLocationLongitude()),
					loc_.getWeatherSet().getCurrentCondition().getSunrise(), loc_.getWeatherSet().getCurrentCondition().getSunset(), false));
			break;
		case 3:
			v = inflater.inflate(R.layout.moon_phase, null,true);
			fillControlsMoonPhase(loc_,day_forecast,v);
			break;
		default:
			break;
		}
		}catch(Exception e){
			
		}
	
		// Null when the mode is unrecognized or when an exception occurred before inflation;
		// otherwise the inflated layout, possibly only partly filled.
		return v;
	}

	

	

	@Override
	public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate so the page keeps the same location when the fragment is recreated.
        outState.putInt(KEY_CONTENT, mIndex);
    }

	
}
