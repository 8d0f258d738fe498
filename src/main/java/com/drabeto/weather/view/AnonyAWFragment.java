/*
 * Builds the weather page for one saved location and picks one of four layouts from a stored
 * selection. onCreateView loads the Location at mIndex and its day and hour forecasts from
 * AnonyAppDatasource. It then fills a current-conditions layout, a day-forecast list, an hourly
 * list or a moon-phase layout, handing the lists to adapters and the other two to the private fill
 * methods. mIndex is set by newInstance and carried across recreation through the saved-state
 * bundle under KEY_CONTENT. Temperatures follow the unit preference, and the 5-day rows are
 * aligned against the current hour in the location's stored timezone.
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
import com.drabeto.weather.controller.AnonyAppDatasource;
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

public class AnonyAWFragment extends Fragment {
	
	/**
	 * Turns condition and weekday names into display text through getStringByName; it is created
	 * in the constructor, so it exists before any fill method runs.
	 */
	private StringHandler sthlr;       
	/**
	 * Read each time the view is built (layout choice, temperature unit, provider, hour-zero
	 * flag), so a changed preference shows up the next time onCreateView runs.
	 */
	private AppSharedPreferences pref;
	
	/**
	 * Bundle key shared by onSaveInstanceState and onCreate; both must use the same key or the
	 * index is lost on recreation.
	 */
	private static final String KEY_CONTENT = "AnonyAWFragment:Index";

	/**
	 * Position passed to getLocationByIndex. It is set by newInstance or restored in onCreate, and
	 * it stays 0 when neither happens.
	 */
	private int mIndex;

	/**
	 * Creates a fragment for the location at the given index.
	 * 
	 * @param index
	 *            location index
	 */
	public static AnonyAWFragment newInstance(int index) {
		// Stored straight into the field rather than in fragment arguments, so after the framework
		// recreates the fragment the value comes back only from the bundle written in
		// onSaveInstanceState.
		AnonyAWFragment fragment = new AnonyAWFragment();
		fragment.mIndex = index;
		
		
		
		return fragment;
	}
	
	/**
	 * Runs for newInstance and for framework recreation through the no-argument constructor, so
	 * pref and sthlr are always set before onCreateView uses them.
	 */
	public AnonyAWFragment()
	{
		pref = AppSharedPreferences.getInstance();
		sthlr = new StringHandler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only overwrites mIndex when a saved bundle holds the key; a first creation keeps the
		// value newInstance assigned.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mIndex = savedInstanceState.getInt(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Holds the inflated root view that is returned, despite its name; it stays null when the
		// selection matches no case.
		View adapter = null;

		AnonyAppDatasource ds = new AnonyAppDatasource();
		
		// Opens the datasource for the location at mIndex. A missing location returns a null view
		// before loc is dereferenced for the forecast lists.
		Location loc = ds.getLocationByIndex(mIndex);
		if (loc == null)
			return adapter;

		// Both forecast lists are loaded by location id before the switch, whichever layout is
		// chosen, so every case can read them.
		List<DayForecast> dForecastList = ds.getDayForecasts(loc.getLocationId());
		List<HourForecast> hForecastList = ds.getHourForecasts(loc.getLocationId());
		// Selection 0 gives current conditions with five days, 1 a day-forecast list, 2 an hourly
		// list and 3 the moon phase; any other value falls to default and returns null.
		switch (pref.getCurrentAnonySpinIndex()) {
		case 0:
			// With a null root the attach flag has no effect, and inflate returns the layout's own
			// root view, which becomes the fragment's view.
			adapter = inflater.inflate(R.layout.weather_view, null, true);
			fillControls5Day(loc, dForecastList, hForecastList,adapter);
			break;
		case 1:
			adapter = inflater.inflate(R.layout.forecast_10_day, null, true);
			ListView listView = (ListView) adapter.findViewById(R.id.day_forecast_list);
			// The adapter gets the location's latitude and longitude as an AWGeoPoint along with
			// the full day list; the trailing false is passed through unchanged.
			listView.setAdapter(new DayForecastAdapter(getActivity(),
					R.layout.day_forecast_item, dForecastList, new AWGeoPoint(loc.getLocationLatitude(), loc.getLocationLongitude()), false));
			break;
		case 2:
			adapter = inflater.inflate(R.layout.hourly_weather, null, true);
			ListView hourlyForecastListView = (ListView) adapter.findViewById(R.id.hour_forecast_list);
			// The hourly adapter also needs the current condition's sunrise and sunset strings, so
			// this case reads the weather set in addition to the hour list.
			hourlyForecastListView.setAdapter(new HourForecastAdapter(getActivity(),
					R.layout.hour_forecast_item, hForecastList, new AWGeoPoint(loc.getLocationLatitude(), loc.getLocationLongitude()),
					loc.getWeatherSet().getCurrentCondition().getSunrise(), loc.getWeatherSet().getCurrentCondition().getSunset(), false));
			break;
		case 3: 			
			adapter = inflater.inflate(R.layout.moon_phase, null, true);
			fillControlsMoonPhase(loc,dForecastList,adapter);
			break;
		// Unknown selections leave adapter null, so the fragment shows no view.
		default:
			break;
		}
		return adapter;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so the same location reappears after rotation or
		// process recreation.
		outState.putInt(KEY_CONTENT, mIndex);
	}
	
	private void fillControls5Day(Location loc,List<DayForecast> dForecastList, List<HourForecast> hForecastList, View view)
	{
		// Any exception thrown while filling ends the method at that point, views not reached keep
		// their layout defaults, and the exception is discarded without logging.
		try
		{			
			
		ImageView weatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
		ImageView myLocImg = (ImageView) view.findViewById(R.id.my_loc_img);
		TextView weatherAddress = (TextView) view.findViewById(R.id.weather_address);
		TextView temperature = (TextView) view.findViewById(R.id.temperature);
		TextView dateTime = (TextView)view.findViewById(R.id.dateTime);
		TextView txtHiLo = (TextView)view.findViewById(R.id.txt_hi_lo);
		TextView txtFeelsLike = (TextView)view.findViewById(R.id.txt_feels_like);
		TextView cond = (TextView) view.findViewById(R.id.cond);
		TextView pressure = (TextView) view.findViewById(R.id.pressure);
		
		
		ImageView readMore = (ImageView) view.findViewById(R.id.read_more);
		
		TextView humidityName = (TextView) view.findViewById(R.id.humidityName);
		TextView humidityValue = (TextView) view.findViewById(R.id.humidityValue);
		TextView windName = (TextView) view.findViewById(R.id.windName);
		TextView windValue = (TextView) view.findViewById(R.id.windValue);
		TextView sunriseName = (TextView) view.findViewById(R.id.sunriseName);
		TextView sunriseValue = (TextView) view.findViewById(R.id.sunriseValue);
		TextView sunsetName = (TextView) view.findViewById(R.id.sunsetName);
		TextView sunsetValue = (TextView) view.findViewById(R.id.sunsetValue);
		
		TextView day1 = (TextView) view.findViewById(R.id.day1);
		TextView day2 = (TextView) view.findViewById(R.id.day2);
		TextView day3 = (TextView) view.findViewById(R.id.day3);
		TextView day4 = (TextView) view.findViewById(R.id.day4);
		TextView day5 = (TextView) view.findViewById(R.id.day5);
		
		ImageView img1 = (ImageView) view.findViewById(R.id.image_day1);
		ImageView img2 = (ImageView) view.findViewById(R.id.image_day2);
		ImageView img3 = (ImageView) view.findViewById(R.id.image_day3);
		ImageView img4 = (ImageView) view.findViewById(R.id.image_day4);
		ImageView img5 = (ImageView) view.findViewById(R.id.image_day5);
		
		TextView temp_day1 = (TextView) view.findViewById(R.id.temp_day1);
		TextView temp_day2 = (TextView) view.findViewById(R.id.temp_day2);
		TextView temp_day3 = (TextView) view.findViewById(R.id.temp_day3);
		TextView temp_day4 = (TextView) view.findViewById(R.id.temp_day4);
		TextView temp_day5 = (TextView) view.findViewById(R.id.temp_day5);
		
		TextView cond_day1 = (TextView) view.findViewById(R.id.cond_day1);
		TextView cond_day2 = (TextView) view.findViewById(R.id.cond_day2);
		TextView cond_day3 = (TextView) view.findViewById(R.id.cond_day3);
		TextView cond_day4 = (TextView) view.findViewById(R.id.cond_day4);
		TextView cond_day5 = (TextView) view.findViewById(R.id.cond_day5);
		
		
		if (loc!=null)
		{
			// The location marker image is always hidden on this page.
			myLocImg.setVisibility(View.GONE);
			int iconId = loc.getWeatherSet().getCurrentCondition().getImage();
			
			PressureDisplay pressureDisp = new PressureDisplay();
			// The label comes from resources and the value from PressureDisplay applied to the
			// current condition's pressure.
			pressure.setText(getString(R.string.pressure) + ": " + pressureDisp.getPressureDisplay(loc.getWeatherSet().getCurrentCondition().getPressure()));
			weatherIcon.setImageResource(iconId);
			weatherAddress.setText(loc.getWeatherDetailedAddress());
			
			// findViewById returns null when the inflated layout has no read_more view, so the
			// button is configured only when the layout contains it.
			if (readMore!=null){
				String weatherProvider = pref.getWeatherProvider();
				String[] weatherProviderValues = AppRef.getContext().getResources().getStringArray(R.array.weatherProviderValues);
				// The read-more icon is shown and opens a web page in the system viewer only when
				// the provider preference equals the entry at index 1 of weatherProviderValues;
				// for any other provider it is hidden.
				if (weatherProvider.equals(weatherProviderValues[1]))
				{
					readMore.setVisibility(View.VISIBLE);
					readMore.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.openweathermap.org"));
							startActivity(intent);							
						}
					});
				}
				else
				{
					readMore.setVisibility(View.GONE);
				}
			}
			
			// The stored update time is parsed with pattern yyyy/MM/dd HH:mm and redisplayed as a
			// short month-and-day plus a time, formatted in the device's default timezone and
			// honouring the hour-zero preference.
			Date currentUpdateDate = DateServices.getDateFromString(loc.getWeatherUpdateDate(), "yyyy/MM/dd HH:mm");
			String currentUpdateShortDate = DateServices.GetDateByFormat(currentUpdateDate, "MMM dd ",TimeZone.getDefault(), pref.removeHourZero());
			String shortTime = DateServices.GetDefaultTime(currentUpdateDate, pref.removeHourZero());
			String shortDateTime = currentUpdateShortDate +" " +shortTime;
			dateTime.setText(getString(R.string.strDateCon) +" " + shortDateTime);
			
			
			
			// A unit value of 1 selects Celsius; every other value selects Fahrenheit. (char)
			// 0x00B0 is the degree sign.
			if (pref.getTempFmt() == 1)
			{
				temperature.setText(String.valueOf(loc.getWeatherSet().getCurrentCondition().getTempC())+(char) 0x00B0 + "C");
				txtFeelsLike.setText(getString(R.string.feel_like) + " " + String.valueOf(loc.getWeatherSet().getCurrentCondition().getFeelsLikeC()) + (char) 0x00B0 + "C");
				// The high/low line is taken from forecast entry 0, not from the current
				// condition.
				txtHiLo.setText(dForecastList.get(0).getHighTempC()+"/"+dForecastList.get(0).getLowTempC()+(char) 0x00B0+"C");	
			}
			else
			{
				temperature.setText(String.valueOf(loc.getWeatherSet().getCurrentCondition().getTempF())+(char) 0x00B0 + "F");
				txtFeelsLike.setText(getString(R.string.feel_like) + " " + String.valueOf(loc.getWeatherSet().getCurrentCondition().getFeelsLikeF()) + (char) 0x00B0 + "F");
				txtHiLo.setText(dForecastList.get(0).getHighTempF()+"/"+dForecastList.get(0).getLowTempF()+(char) 0x00B0+"F");
			}
			
			// The provider's condition is first mapped by WeatherIconMapper, then looked up
			// through sthlr to get display text.
			String weatherCond = WeatherIconMapper.serviceToRealCondition(loc.getWeatherSet().getCurrentCondition().getCondition());
			cond.setText(sthlr.getStringByName(weatherCond));
			
			String humidityVal = loc.getWeatherSet().getCurrentCondition().getHumi();
			String humidityDesc = getString(R.string.humidity) + ": ";
			String windVal = "";
			String windDesc = getString(R.string.wind) + ":";
			WindDisplay windDisplay = new WindDisplay();
			// With no wind value, windVal stays empty and only the wind label is shown.
			if (loc.getWeatherSet().getCurrentCondition().getWind()!=null){
				windVal = " " + windDisplay.getWindDisplay(loc.getWeatherSet().getCurrentCondition().getWind());
			}
			String sunrise = loc.getWeatherSet().getCurrentCondition().getSunrise();
			String sunriseDesc = getString(R.string.sunrise) + ": ";
			String sunset = loc.getWeatherSet().getCurrentCondition().getSunset();
			String sunsetDesc = getString(R.string.sunset) + ":";
			
			
			
			sunrise = DateServices.getTimeFromString(sunrise, "T");
			// The leading space on sunset matches the one on windVal, because the labels for these
			// two end with a colon and no space.
			sunset = " " + DateServices.getTimeFromString(sunset, "T");
			
			// in right-to-left layouts the name and value views swap roles
			if (AppUtil.isRTL())
			{
				// Each string starts with U+200F, the right-to-left mark, so the leading text
				// direction is right-to-left; the description goes into the value views and the
				// data into the name views.
				windValue.setText('\u200F' + windDesc);
				windName.setText('\u200F' +windVal);
				humidityValue.setText('\u200F' +humidityDesc);
				humidityName.setText('\u200F' +humidityVal);
				sunriseValue.setText('\u200F' +sunriseDesc);
				sunriseName.setText('\u200F' +sunrise);
				sunsetValue.setText('\u200F' +sunsetDesc);
				sunsetName.setText('\u200F' +sunset);
				

			}
			else
			{
				
				// Left-to-right layouts put the description in the name views and the data in the
				// value views; sunrise and sunset are set in the other order, but the mapping is
				// the same.
				windName.setText(windDesc );
				windValue.setText(windVal );
				humidityName.setText(humidityDesc );
				humidityValue.setText(humidityVal );
				sunriseValue.setText(sunrise );
				sunriseName.setText(sunriseDesc );
				sunsetValue.setText(sunset );
				sunsetName.setText(sunsetDesc );
			}
			
			
			TimeZone defaultTimezone = TimeZone.getDefault();
			// The location's timezone is rebuilt by TimezoneHelper from two values saved on the
			// current condition, so the noon test below uses the location's clock, not the
			// device's.
			defaultTimezone = TimezoneHelper.GetTimezoneFromSavedTZ(loc.getWeatherSet().getCurrentCondition().getHourPrecipitation(),loc.getWeatherSet().getCurrentCondition().getUviDescription());
			
			Calendar cal = Calendar.getInstance();
			// getInstance holds the current instant; after setTimeZone, HOUR_OF_DAY is read in the
			// location's zone.
			cal.setTimeZone(defaultTimezone);
			// before noon the forecast starts with today, afterwards with tomorrow
			int delay = 1;
			int currentHour = cal.get(Calendar.HOUR_OF_DAY);
			
			// Example: at 09:00 local time delay stays 1 and the five rows show entries 0 to 4; at
			// 15:00 delay is 0 and they show entries 1 to 5.
			if (currentHour>=12){
				delay = 0;				
			}
			
			// FORECAST WEATHER
			if (!(dForecastList.size()>0))
				return;
			
			// The weekday is lower-cased for the lookup through sthlr, and the result is
			// upper-cased for display.
			day1.setText(sthlr.getStringByName(dForecastList.get(1-delay).getWeekDay().toLowerCase()).toUpperCase());
			day2.setText(sthlr.getStringByName(dForecastList.get(2-delay).getWeekDay().toLowerCase()).toUpperCase());
			day3.setText(sthlr.getStringByName(dForecastList.get(3-delay).getWeekDay().toLowerCase()).toUpperCase());
			day4.setText(sthlr.getStringByName(dForecastList.get(4-delay).getWeekDay().toLowerCase()).toUpperCase());
			day5.setText(sthlr.getStringByName(dForecastList.get(5-delay).getWeekDay().toLowerCase()).toUpperCase());
			
			img1.setImageResource(dForecastList.get(1-delay).getImagecode());
			img2.setImageResource(dForecastList.get(2-delay).getImagecode());
			img3.setImageResource(dForecastList.get(3-delay).getImagecode());
			img4.setImageResource(dForecastList.get(4-delay).getImagecode());
			img5.setImageResource(dForecastList.get(5-delay).getImagecode());
			
			
			// Same unit rule as the current temperature: 1 gives Celsius high/low, anything else
			// Fahrenheit.
			if (pref.getTempFmt() == 1)
			{
				temp_day1.setText(dForecastList.get(1-delay).getHighTempC()+"/"+dForecastList.get(1-delay).getLowTempC()+(char) 0x00B0+"C");
				temp_day2.setText(dForecastList.get(2-delay).getHighTempC()+"/"+dForecastList.get(2-delay).getLowTempC()+(char) 0x00B0+"C");
				temp_day3.setText(dForecastList.get(3-delay).getHighTempC()+"/"+dForecastList.get(3-delay).getLowTempC()+(char) 0x00B0+"C");
				temp_day4.setText(dForecastList.get(4-delay).getHighTempC()+"/"+dForecastList.get(4-delay).getLowTempC()+(char) 0x00B0+"C");
				temp_day5.setText(dForecastList.get(5-delay).getHighTempC()+"/"+dForecastList.get(5-delay).getLowTempC()+(char) 0x00B0+"C");
			}
			else
			{
				temp_day1.setText(dForecastList.get(1-delay).getHighTempF()+"/"+dForecastList.get(1-delay).getLowTempF()+(char) 0x00B0+"F");
				temp_day2.setText(dForecastList.get(2-delay).getHighTempF()+"/"+dForecastList.get(2-delay).getLowTempF()+(char) 0x00B0+"F");
				temp_day3.setText(dForecastList.get(3-delay).getHighTempF()+"/"+dForecastList.get(3-delay).getLowTempF()+(char) 0x00B0+"F");
				temp_day4.setText(dForecastList.get(4-delay).getHighTempF()+"/"+dForecastList.get(4-delay).getLowTempF()+(char) 0x00B0+"F");
				temp_day5.setText(dForecastList.get(5-delay).getHighTempF()+"/"+dForecastList.get(5-delay).getLowTempF()+(char) 0x00B0+"F");
			}
			
			// day cond
			String cond_day_1 = WeatherIconMapper.serviceToRealCondition(dForecastList.get(1-delay).getCondition());
			String cond_day_2 = WeatherIconMapper.serviceToRealCondition(dForecastList.get(2-delay).getCondition());
			String cond_day_3 = WeatherIconMapper.serviceToRealCondition(dForecastList.get(3-delay).getCondition());
			String cond_day_4 = WeatherIconMapper.serviceToRealCondition(dForecastList.get(4-delay).getCondition());
			String cond_day_5 = WeatherIconMapper.serviceToRealCondition(dForecastList.get(5-delay).getCondition());
									
			// Each row's condition goes through the same mapping and lookup as the current
			// condition above.
			cond_day1.setText(sthlr.getStringByName(cond_day_1));
			cond_day2.setText(sthlr.getStringByName(cond_day_2));
			cond_day3.setText(sthlr.getStringByName(cond_day_3));
			cond_day4.setText(sthlr.getStringByName(cond_day_4));
			cond_day5.setText(sthlr.getStringByName(cond_day_5));
				
				
		}
		}
		catch (Exception e)
		{
			
		}
	}
	
	
	/**
	 * Fills the moon-phase layout: today's phase from the current instant in the location's
	 * timezone, then five forecast rows whose phases are computed from each forecast entry's date.
	 */
	private void fillControlsMoonPhase(Location loc,List<DayForecast> dForecastList, View view)
	{
		try
		{			
		
		ImageView moonIcon = (ImageView) view.findViewById(R.id.moon_icon);
		ImageView myLocImg = (ImageView) view.findViewById(R.id.my_loc_img);
		TextView weatherAddress = (TextView) view.findViewById(R.id.weather_address);		
		TextView moonPhaseName = (TextView) view.findViewById(R.id.moon_phase_name);
		TextView dateTime = (TextView)view.findViewById(R.id.dateTime);
		TextView moonAge= (TextView)view.findViewById(R.id.moon_age);
		TextView percentage = (TextView)view.findViewById(R.id.percentage);
		
		
		TextView day1 = (TextView) view.findViewById(R.id.day1);
		TextView day2 = (TextView) view.findViewById(R.id.day2);
		TextView day3 = (TextView) view.findViewById(R.id.day3);
		TextView day4 = (TextView) view.findViewById(R.id.day4);
		TextView day5 = (TextView) view.findViewById(R.id.day5);
		
		ImageView img1 = (ImageView) view.findViewById(R.id.image_day1);
		ImageView img2 = (ImageView) view.findViewById(R.id.image_day2);
		ImageView img3 = (ImageView) view.findViewById(R.id.image_day3);
		ImageView img4 = (ImageView) view.findViewById(R.id.image_day4);
		ImageView img5 = (ImageView) view.findViewById(R.id.image_day5);
		
		TextView precent_day1 = (TextView) view.findViewById(R.id.precent_day1);
		TextView precent_day2 = (TextView) view.findViewById(R.id.precent_day2);
		TextView precent_day3 = (TextView) view.findViewById(R.id.precent_day3);
		TextView precent_day4 = (TextView) view.findViewById(R.id.precent_day4);
		TextView precent_day5 = (TextView) view.findViewById(R.id.precent_day5);
		
		TextView phase_day1 = (TextView) view.findViewById(R.id.phase_day1);
		TextView phase_day2 = (TextView) view.findViewById(R.id.phase_day2);
		TextView phase_day3 = (TextView) view.findViewById(R.id.phase_day3);
		TextView phase_day4 = (TextView) view.findViewById(R.id.phase_day4);
		TextView phase_day5 = (TextView) view.findViewById(R.id.phase_day5);		
		
		
		
		if (loc!=null)
		{
			// As on the 5-day page, the location marker image is always hidden here.
			myLocImg.setVisibility(View.GONE);
			
			weatherAddress.setText(loc.getWeatherDetailedAddress());
			
			// Same update-time formatting as fillControls5Day, in the device's default timezone.
			Date currentUpdateDate = DateServices.getDateFromString(loc.getWeatherUpdateDate(), "yyyy/MM/dd HH:mm");
			String currentUpdateShortDate = DateServices.GetDateByFormat(currentUpdateDate, "MMM dd ",TimeZone.getDefault(), pref.removeHourZero());
			String shortTime = DateServices.GetDefaultTime(currentUpdateDate, pref.removeHourZero());
			String shortDateTime = currentUpdateShortDate +" " +shortTime;
			dateTime.setText(getString(R.string.strDateCon) +" " + shortDateTime);
			
			TimeZone defaultTimezone = TimeZone.getDefault();
			// The location timezone is rebuilt the same way as on the 5-day page, and it is used
			// both for today's phase and for each forecast day.
			defaultTimezone = TimezoneHelper.GetTimezoneFromSavedTZ(loc.getWeatherSet().getCurrentCondition().getHourPrecipitation(),loc.getWeatherSet().getCurrentCondition().getUviDescription());
			
			Calendar cal = Calendar.getInstance();			
			cal.setTimeZone(defaultTimezone);		
			
			// MoonPhaseHelper receives a calendar holding the current instant in that timezone;
			// name, icon, age and illumination all come from that one instance.
			MoonPhaseHelper moonPhase = new MoonPhaseHelper(cal);
			moonPhaseName.setText(moonPhase.getPhaseName());
			moonIcon.setImageResource((int) moonPhase.getIcon());
			moonAge.setText(moonPhase.getAge());
			// Illumination is the localized label followed by getPercetage with a percent sign
			// appended.
			percentage.setText(getString(R.string.illumination) + " " + String.valueOf(moonPhase.getPercetage()+"%"));
			
			// FORECAST WEATHER
			if (!(dForecastList.size()>0))
				return;
			
			// Unlike the 5-day page, the rows always use entries 1 to 5 with no noon shift, so
			// they need at least six entries.
			day1.setText(sthlr.getStringByName(dForecastList.get(1).getWeekDay().toLowerCase()).toUpperCase());
			day2.setText(sthlr.getStringByName(dForecastList.get(2).getWeekDay().toLowerCase()).toUpperCase());
			day3.setText(sthlr.getStringByName(dForecastList.get(3).getWeekDay().toLowerCase()).toUpperCase());
			day4.setText(sthlr.getStringByName(dForecastList.get(4).getWeekDay().toLowerCase()).toUpperCase());
			day5.setText(sthlr.getStringByName(dForecastList.get(5).getWeekDay().toLowerCase()).toUpperCase());
			
			String moonPhaseF1 = "";
			String moonPrecentF1= "";
			int moonIconF1=0;
			///FORECAST MOON PHASE
			Date dateF1 = DateServices.getDateFromString(dForecastList.get(1).getDate(), "yyyy-MM-dd");			
			Calendar calF1 = Calendar.getInstance();
			calF1.setTime(dateF1);
			// setTimeZone after setTime keeps the same instant and only changes how its fields are
			// read, so the phase is computed for that moment in the location's zone.
			calF1.setTimeZone(defaultTimezone);
			MoonPhaseHelper moonPhaseForecastF1 = new MoonPhaseHelper(calF1);
			moonPhaseF1 = moonPhaseForecastF1.getPhaseName();
			moonIconF1 = (int) moonPhaseForecastF1.getIcon();
			moonPrecentF1 = String.valueOf(moonPhaseForecastF1.getPercetage() + "%");
			
			
			// The first row's icon, illumination and phase name come from the helper for entry 1.
			img1.setImageResource(moonIconF1);
			precent_day1.setText(moonPrecentF1);
			phase_day1.setText(moonPhaseF1);
			
			String moonPhaseF2 = "";
			String moonPrecentF2= "";
			int moonIconF2=0;
			///FORECAST MOON PHASE
			Date dateF2 = DateServices.getDateFromString(dForecastList.get(2).getDate(), "yyyy-MM-dd");			
			Calendar calF2 = Calendar.getInstance();
			calF2.setTime(dateF2);
			calF2.setTimeZone(defaultTimezone);
			MoonPhaseHelper moonPhaseForecastF2 = new MoonPhaseHelper(calF2);
			moonPhaseF2 = moonPhaseForecastF2.getPhaseName();
			moonIconF2 = (int) moonPhaseForecastF2.getIcon();
			moonPrecentF2 = String.valueOf(moonPhaseForecastF2.getPercetage() + "%");
			
			
			img2.setImageResource(moonIconF2);
			precent_day2.setText(moonPrecentF2);
			phase_day2.setText(moonPhaseF2);
			
			String moonPhaseF3 = "";
			String moonPrecentF3= "";
			int moonIconF3=0;
			///FORECAST MOON PHASE
			Date dateF3 = DateServices.getDateFromString(dForecastList.get(3).getDate(), "yyyy-MM-dd");			
			Calendar calF3 = Calendar.getInstance();
			calF3.setTime(dateF3);
			calF3.setTimeZone(defaultTimezone);
			MoonPhaseHelper moonPhaseForecastF3 = new MoonPhaseHelper(calF3);
			moonPhaseF3 = moonPhaseForecastF3.getPhaseName();
			moonIconF3 = (int) moonPhaseForecastF3.getIcon();
			moonPrecentF3 = String.valueOf(moonPhaseForecastF3.getPercetage() + "%");
			
			
			img3.setImageResource(moonIconF3);
			precent_day3.setText(moonPrecentF3);
			phase_day3.setText(moonPhaseF3);
			
			String moonPhaseF4 = "";
			String moonPrecentF4= "";
			int moonIconF4=0;
			///FORECAST MOON PHASE
			Date dateF4 = DateServices.getDateFromString(dForecastList.get(4).getDate(), "yyyy-MM-dd");			
			Calendar calF4 = Calendar.getInstance();
			calF4.setTime(dateF4);
			calF4.setTimeZone(defaultTimezone);
			MoonPhaseHelper moonPhaseForecastF4 = new MoonPhaseHelper(calF4);
			moonPhaseF4 = moonPhaseForecastF4.getPhaseName();
			moonIconF4 = (int) moonPhaseForecastF4.getIcon();
			moonPrecentF4 = String.valueOf(moonPhaseForecastF4.getPercetage() + "%");
			
			
			img4.setImageResource(moonIconF4);
			precent_day4.setText(moonPrecentF4);
			phase_day4.setText(moonPhaseF4);
			
			String moonPhaseF5 = "";
			String moonPrecentF5= "";
			int moonIconF5=0;
			///FORECAST MOON PHASE
			Date dateF5 = DateServices.getDateFromString(dForecastList.get(5).getDate(), "yyyy-MM-dd");			
			Calendar calF5 = Calendar.getInstance();
			calF5.setTime(dateF5);
			calF5.setTimeZone(defaultTimezone);
			MoonPhaseHelper moonPhaseForecastF5 = new MoonPhaseHelper(calF5);
			moonPhaseF5 = moonPhaseForecastF5.getPhaseName();
			moonIconF5 = (int) moonPhaseForecastF5.getIcon();
			moonPrecentF5 = String.valueOf(moonPhaseForecastF5.getPercetage() + "%");
			
			
			img5.setImageResource(moonIconF5);
			precent_day5.setText(moonPrecentF5);
			phase_day5.setText(moonPhaseF5);
	}
		}
		catch (Exception e)
		{
			// Unlike the 5-day method, a failure here is logged under the method's name with the
			// exception's message and stack trace, and views not reached keep their layout
			// defaults.
			Log.e("fillControlsMoonPhase",e.getMessage(),e);
		}
	}	



}
