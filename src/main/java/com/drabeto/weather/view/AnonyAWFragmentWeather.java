/*
 * Shows one saved location's current weather and a five-day forecast inside a fragment, and keeps
 * an on-screen clock ticking. onCreate restores the location index and registers a time-change
 * receiver on the host activity. onCreateView loads the location and its day forecasts from
 * AnonyAppDatasource, inflates a light or dark layout according to the theme preference, and hands
 * both to fillControls5Day, which writes every text and icon. The receiver redraws the clock
 * through setTime, using the view and currLocation fields that onCreateView stores, so ticks that
 * arrive before the view exists do nothing. onDestroy unregisters the receiver, and
 * onSaveInstanceState keeps the index so a re-created fragment reads the same location.
 */
package com.drabeto.weather.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AnonyAppDatasource;
import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.AppUtil;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.PressureDisplay;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.Typefaces;
import com.drabeto.weather.controller.WeatherIconMapper;
import com.drabeto.weather.controller.WeatherIconMapper.WeatherType;
import com.drabeto.weather.controller.WeatherUtils;
import com.drabeto.weather.controller.WindDisplay;
import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.DayForecast;
import com.drabeto.weather.model.Location;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Each instance is tied to one location through mIndex, the value passed to
 * AnonyAppDatasource.getLocationByIndex. Its views are filled once per onCreateView, and after
 * that only the clock text changes, on time broadcasts.
 */
public class AnonyAWFragmentWeather extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores mIndex and onCreate reads it back. A
     * fragment that the framework re-creates without newInstance starts with mIndex 0 and depends
     * on this key to get its real index back.
     */
    private static final String KEY_CONTENT = "AnonyAWFragment:Index";
    /**
     * Static, so every instance shares it: the latest newInstance call sets it for all of them.
     * When it is true, fillControls5Day skips the fade-in animations.
     */
    private static boolean broadcast = false;
    /**
     * Set by newInstance, restored in onCreate from the saved bundle, and read in onCreateView to
     * choose which stored location to show.
     */
    private int mIndex;
    /**
     * Shared settings instance; fillControls5Day reads the provider, theme, temperature format,
     * hour-zero and animation choices from it on every fill.
     */
    private AppSharedPreferences pref = AppSharedPreferences.getInstance();
    private WeatherIconMapper iconMapper = new WeatherIconMapper();
    private StringHandler stringHandler = new StringHandler();
    /**
     * Root of the most recently inflated layout. The clock receiver looks up the time view inside
     * it, so the field stays null until onCreateView runs.
     */
    View view = null;
    /**
     * Created once by updateClock, registered on the host activity, and unregistered in onDestroy.
     */
    private BroadcastReceiver clockReceiver;
    /**
     * Reassigned on every clock broadcast from a fresh lookup in view.
     */
    TextView clockView = null;
    /**
     * Loaded in onCreateView; it is null when no location exists at mIndex, and the clock receiver
     * then does nothing.
     */
    Location currLocation;

    /**
     * Sets fields directly instead of using fragment arguments. After re-creation only mIndex
     * comes back, and only because onSaveInstanceState writes it to the bundle.
     */
    public static AnonyAWFragmentWeather newInstance(int idx, boolean broadcast) {
        AnonyAWFragmentWeather f = new AnonyAWFragmentWeather();
        f.mIndex = idx;
        // Writes the static field, which changes the animation rule for instances that already
        // exist as well.
        AnonyAWFragmentWeather.broadcast = broadcast;
        return f;
    }

    /**
     * Writes the location's current conditions and up to five forecast days into the views of the
     * given layout, and starts the clock text. The whole body sits in one try block with an empty
     * catch. Any exception, such as a view missing from the layout or a null part of the weather
     * set, stops filling at that point and leaves the remaining views as they were inflated.
     */
    @SuppressWarnings("deprecation")
    private void fillControls5Day(Location location, List<DayForecast> forecasts, View view) {
        try {
            ImageView imageView_CurrentWeatherCondition = (ImageView) view.findViewById(R.id.imageView_CurrentWeatherCondition);
            ImageView imageView_CurrentWeatherCondition_Hidden = (ImageView) view.findViewById(R.id.imageView_CurrentWeatherCondition_Hidden);
            TextView textView_LocationProvider = (TextView) view.findViewById(R.id.textView_LocationProvider);
            TextView textView_CurrentTemp = (TextView) view.findViewById(R.id.textView_CurrentTemp);
            TextView textView_LastUpdateDate = (TextView) view.findViewById(R.id.textView_LastUpdateDate);
            TextView textview_Time = (TextView) view.findViewById(R.id.textview_Time);
            TextView textView_HighLowTemp = (TextView) view.findViewById(R.id.textView_HighLowTemp);
            TextView textView_CurrentFeelsLike = (TextView) view.findViewById(R.id.textView_CurrentFeelsLike);
            TextView textView_CurrentCondition = (TextView) view.findViewById(R.id.textView_CurrentCondition);
            TextView textView_CurrentPressure = (TextView) view.findViewById(R.id.textView_CurrentPressure);
            ImageView imageView_ProviderLogo = (ImageView) view.findViewById(R.id.imageView_ProviderLogo);
            TextView textView_Value_Humidity_Title = (TextView) view.findViewById(R.id.textView_Value_Humidity_Title);
            TextView textView_Value_Humidity = (TextView) view.findViewById(R.id.textView_Value_Humidity);
            TextView textView_Value_Wind = (TextView) view.findViewById(R.id.textView_Value_Wind);
            TextView textView_Value_Wind_Title = (TextView) view.findViewById(R.id.textView_Value_Wind_Title);
            TextView textView_Value_Sunrise_Title = (TextView) view.findViewById(R.id.textView_Value_Sunrise_Title);
            TextView textView_Value_Sunrise = (TextView) view.findViewById(R.id.textView_Value_Sunrise);
            TextView textView_Value_Sunset_Title = (TextView) view.findViewById(R.id.textView_Value_Sunset_Title);
            TextView textView_Value_Sunset = (TextView) view.findViewById(R.id.textView_Value_Sunset);

            TextView textView_Value_UVI_Title = (TextView) view.findViewById(R.id.textView_Value_UVI_Title);
            TextView textView_Value_UVI_Result = (TextView) view.findViewById(R.id.textView_Value_UVI_Result);

            TextView textView_Value_Precip_Title = (TextView) view.findViewById(R.id.textView_Value_Precip_Title);
            TextView textView_Value_Precip_Result = (TextView) view.findViewById(R.id.textView_Value_Precip_Result);

            TextView textView_Value_Day1 = (TextView) view.findViewById(R.id.textView_Value_Day1);
            TextView textView_Value_Day2 = (TextView) view.findViewById(R.id.textView_Value_Day2);
            TextView textView_Value_Day3 = (TextView) view.findViewById(R.id.textView_Value_Day3);
            TextView textView_Value_Day4 = (TextView) view.findViewById(R.id.textView_Value_Day4);
            TextView textView_Value_Day5 = (TextView) view.findViewById(R.id.textView_Value_Day5);

            ImageView imageView_Condition_Day1 = (ImageView) view.findViewById(R.id.imageView_Condition_Day1);
            ImageView imageView_Condition_Day2 = (ImageView) view.findViewById(R.id.imageView_Condition_Day2);
            ImageView imageView_Condition_Day3 = (ImageView) view.findViewById(R.id.imageView_Condition_Day3);
            ImageView imageView_Condition_Day4 = (ImageView) view.findViewById(R.id.imageView_Condition_Day4);
            ImageView imageView_Condition_Day5 = (ImageView) view.findViewById(R.id.imageView_Condition_Day5);

            TextView textView_Value_TempDay1 = (TextView) view.findViewById(R.id.textView_Value_TempDay1);
            TextView textView_Value_TempDay2 = (TextView) view.findViewById(R.id.textView_Value_TempDay2);
            TextView textView_Value_TempDay3 = (TextView) view.findViewById(R.id.textView_Value_TempDay3);
            TextView textView_Value_TempDay4 = (TextView) view.findViewById(R.id.textView_Value_TempDay4);
            TextView textView_Value_TempDay5 = (TextView) view.findViewById(R.id.textView_Value_TempDay5);

            TextView textView_Value_ConditionDay1 = (TextView) view.findViewById(R.id.textView_Value_ConditionDay1);
            TextView textView_Value_ConditionDay2 = (TextView) view.findViewById(R.id.textView_Value_ConditionDay2);
            TextView textView_Value_ConditionDay3 = (TextView) view.findViewById(R.id.textView_Value_ConditionDay3);
            TextView textView_Value_ConditionDay4 = (TextView) view.findViewById(R.id.textView_Value_ConditionDay4);
            TextView textView_Value_ConditionDay5 = (TextView) view.findViewById(R.id.textView_Value_ConditionDay5);

            // With a null location every view stays as the layout inflated it. onCreateView passes
            // null here when no location was found, and in that case forecasts is also null but is
            // never read.
            if (location != null) {

                // The hidden condition image is taken out of the layout whenever a location is
                // present, so it takes up no space.
                imageView_CurrentWeatherCondition_Hidden.setVisibility(View.GONE);

                int weatherID;
                String strConditionHidden = location.getWeatherSet().getCurrentCondition().getCondition();
                // The same point is reused for all five forecast icons. The WorldWeatherOnline
                // click listener also captures it and reads its latitude and longitude when
                // tapped.
                AWGeoPoint geoPoint = new AWGeoPoint(location.getLocationLatitude(), location.getLocationLongitude());
                // The icon resource comes from the raw provider condition string, the coordinates
                // and the configured provider. The returned id is used directly as a drawable
                // resource.
                weatherID = iconMapper.getIconID(strConditionHidden, geoPoint, WeatherType.CURRENT, pref.getWeatherProvider(), "void", "void", "void", false);
                imageView_CurrentWeatherCondition.setImageResource(weatherID);

                PressureDisplay pd = new PressureDisplay();

                // The label text and the pressure string from PressureDisplay are joined with a
                // colon and a space.
                textView_CurrentPressure.setText(getString(R.string.txt_atmpressure) + ": " + pd.getPressureDisplay(location.getWeatherSet().getCurrentCondition().getPressure()));
                textView_LocationProvider.setText(location.getWeatherDetailedAddress());

                // Only the two providers named below set a logo and a link. For any other provider
                // value the logo view keeps whatever the layout gave it. Each provider has one
                // drawable for the light theme and another for every other theme.
                if (imageView_ProviderLogo != null) {
                    if (pref.getWeatherProvider().equals("OpenWeatherMap")) {
                        if (pref.getAppTheme().equals("light"))
                            imageView_ProviderLogo.setImageResource(R.drawable.openweather);
                        else
                            imageView_ProviderLogo.setImageResource(R.drawable.openweather_dark_media);
                        imageView_ProviderLogo.setVisibility(View.VISIBLE);

                        // A tap opens the provider's site through an ACTION_VIEW intent that the
                        // system resolves.
                        imageView_ProviderLogo.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://www.openweathermap.org")));
                            }
                        });

                    } else if (pref.getWeatherProvider().equals("WorldWeatherOnline")) {
                        if (pref.getAppTheme().equals("light"))
                            imageView_ProviderLogo.setImageResource(R.drawable.world_weather_online);
                        else
                            imageView_ProviderLogo.setImageResource(R.drawable.world_weather_online_w);

                        imageView_ProviderLogo.setVisibility(View.VISIBLE);
                        // This link adds the location's latitude and longitude, joined by a comma,
                        // to the query string.
                        imageView_ProviderLogo.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://www.worldweatheronline.com/v2/weather.aspx?q=" + geoPoint.getLatitude() + "," + geoPoint.getLongitude())));
                            }
                        });
                    }
                }

                // The stored update time is parsed with the pattern yyyy/MM/dd HH:mm. It is shown
                // as month and day followed by the default time format, and removeHourZero is
                // passed to both formatting calls.
                Date date = DateServices.getDateFromString(location.getWeatherUpdateDate(), "yyyy/MM/dd HH:mm");

                String currentDate = DateServices.GetDateByFormat(date, "MMM dd ", TimeZone.getDefault(), pref.removeHourZero());
                currentDate = currentDate + " " + DateServices.GetDefaultTime(date, pref.removeHourZero());

                textView_LastUpdateDate.setText(getString(R.string.txt_last_update) + " " + currentDate);

                // Format 1 selects the Celsius fields and a C suffix, and any other value selects
                // Fahrenheit. For example, a first forecast day with high 25 and low 14 shows
                // "25/14", then the appended symbol and the unit letter.
                if (pref.getTempFmt() == 1) {
                    textView_CurrentTemp.setText(String.valueOf(location.getWeatherSet().getCurrentCondition().getTempC()) + (char) 0x00B0 + "C");
                    textView_CurrentFeelsLike.setText(getString(R.string.txtFeelsLike) + " " + String.valueOf(location.getWeatherSet().getCurrentCondition().getFeelsLikeC()) + (char) 0x00B0 + "C");
                    // The high/low row is filled only when there is at least one forecast day.
                    if (forecasts.size() > 0)
                        textView_HighLowTemp.setText(forecasts.get(0).getHighTempC() + "/" + forecasts.get(0).getLowTempC() + (char) 0x00B0 + "C");
                } else {
                    textView_CurrentTemp.setText(String.valueOf(location.getWeatherSet().getCurrentCondition().getTempF()) + (char) 0x00B0 + "F");
                    textView_CurrentFeelsLike.setText(getString(R.string.txtFeelsLike) + " " + String.valueOf(location.getWeatherSet().getCurrentCondition().getFeelsLikeF()) + (char) 0x00B0 + "F");
                    if (forecasts.size() > 0)
                        textView_HighLowTemp.setText(forecasts.get(0).getHighTempF() + "/" + forecasts.get(0).getLowTempF() + (char) 0x00B0 + "F");

                }
                // The raw provider condition is mapped to the app's own condition name, and
                // StringHandler looks that name up to get the text shown.
                String predictedWeatherCondition = location.getWeatherSet().getCurrentCondition().getCondition();

                predictedWeatherCondition = WeatherIconMapper.serviceToRealCondition(predictedWeatherCondition);

                textView_CurrentCondition.setText(stringHandler.getStringByName(predictedWeatherCondition));

                String str_Humidity, str_Humidity_Title;
                String str_Wind, str_Wind_Title;
                String str_Wind_Spd = "";
                WindDisplay wd;
                String str_Sunrise, str_Sunrise_Title;
                String str_Sunset, str_Sunset_Title;

                // Humidity is shown exactly as stored, with no unit added here.
                str_Humidity = location.getWeatherSet().getCurrentCondition().getHumi();
                str_Humidity_Title = getString(R.string.txtHumidity) + ": ";

                str_Wind_Title = getString(R.string.txtWindSpeed) + ":";

                wd = new WindDisplay();
                // The wind text stays empty when the current condition has no wind object.
                // Otherwise it gets a leading space that separates it from its title.
                if (location.getWeatherSet().getCurrentCondition().getWind() != null) {
                    str_Wind_Spd = " " + wd.getWindDisplay(location.getWeatherSet().getCurrentCondition().getWind());
                }

                str_Sunrise = location.getWeatherSet().getCurrentCondition().getSunrise();
                str_Sunrise_Title = getString(R.string.txtSunrise) + ": ";

                str_Sunset = location.getWeatherSet().getCurrentCondition().getSunset();
                str_Sunset_Title = getString(R.string.txtSunset) + ":";

                // Both times are passed to DateServices.getTimeFromString with "T" as the second
                // argument. Sunset gets a leading space, which sunrise does not.
                str_Sunrise = DateServices.getTimeFromString(str_Sunrise, "T");
                str_Sunset = " " + DateServices.getTimeFromString(str_Sunset, "T");

                String str_UVI = getString(R.string.txt_uv_index);
                String str_Precip_Title = getString(R.string.txt_Precipitation_Accumulation);

                // The UV value is shown as stored, and its row is hidden below when the value is
                // null or empty.
                String str_UVI_Res = location.getWeatherSet().getCurrentCondition().getUvi();

                String str_Precip_Res = location.getWeatherSet().getCurrentCondition().getAccumulatedPrecipitation();
                // A unit is added only to a non-empty value, so the empty checks below hide the
                // row for both null and empty input. Integer.parseInt throws on a string that is
                // not an integer, and the outer catch then ends the whole fill.
                if (str_Precip_Res != null && !str_Precip_Res.equals("")) {
                    if (pref.getTempFmt() == 1) {
                        str_Precip_Res = String.valueOf(WeatherUtils.fahrenheitToCelsius(Integer.parseInt(str_Precip_Res))) + (char) 0x00B0 + "C";
                    } else {
                        str_Precip_Res = str_Precip_Res + (char) 0x00B0 + "F";
                    }
                }

                if (AppUtil.isRTL()) {
                    // right-to-left mark prefix; labels and values swap places in RTL layouts
                    textView_Value_Wind_Title.setText("\u200F" + str_Wind_Title);
                    textView_Value_Wind.setText("\u200F" + str_Wind_Spd);
                    textView_Value_Humidity.setText("\u200F" + str_Humidity_Title);
                    textView_Value_Humidity_Title.setText("\u200F" + str_Humidity);
                    textView_Value_Sunrise.setText("\u200F" + str_Sunrise_Title);
                    textView_Value_Sunrise_Title.setText("\u200F" + str_Sunrise);
                    textView_Value_Sunset.setText("\u200F" + str_Sunset_Title);
                    textView_Value_Sunset_Title.setText("\u200F" + str_Sunset);
                    // Each optional row (UV and precipitation) is set to GONE when its value is
                    // null or empty, so the layout closes the gap. The two views of a row always
                    // get the same visibility.
                    if (str_UVI_Res != null && !str_UVI_Res.equals("")) {
                        textView_Value_UVI_Title.setText("\u200F" + str_UVI_Res);
                        textView_Value_UVI_Result.setText("\u200F" + str_UVI + ": ");
                        textView_Value_UVI_Result.setVisibility(View.VISIBLE);
                        textView_Value_UVI_Title.setVisibility(View.VISIBLE);
                    } else {
                        textView_Value_UVI_Result.setVisibility(View.GONE);
                        textView_Value_UVI_Title.setVisibility(View.GONE);
                    }
                    if (str_Precip_Res != null && !str_Precip_Res.equals("")) {
                        textView_Value_Precip_Title.setText("\u200F" + str_Precip_Res);
                        textView_Value_Precip_Result.setText("\u200F" + str_Precip_Title + ": ");
                        textView_Value_Precip_Result.setVisibility(View.VISIBLE);
                        textView_Value_Precip_Title.setVisibility(View.VISIBLE);
                    } else {
                        textView_Value_Precip_Result.setVisibility(View.GONE);
                        textView_Value_Precip_Title.setVisibility(View.GONE);
                    }
                } else {
                    // The left-to-right path writes the strings without the mark prefix, and the
                    // UV and precipitation rows follow the same empty-value rule.
                    textView_Value_Wind.setText(str_Wind_Title);
                    textView_Value_Wind_Title.setText(str_Wind_Spd);
                    textView_Value_Humidity_Title.setText(str_Humidity_Title);
                    textView_Value_Humidity.setText(str_Humidity);
                    textView_Value_Sunrise.setText(str_Sunrise);
                    textView_Value_Sunrise_Title.setText(str_Sunrise_Title);
                    textView_Value_Sunset.setText(str_Sunset);
                    textView_Value_Sunset_Title.setText(str_Sunset_Title);
                    if (str_UVI_Res != null && !str_UVI_Res.equals("")) {
                        textView_Value_UVI_Title.setText(str_UVI + ": ");
                        textView_Value_UVI_Result.setText(str_UVI_Res);
                        textView_Value_UVI_Result.setVisibility(View.VISIBLE);
                        textView_Value_UVI_Title.setVisibility(View.VISIBLE);
                    } else {
                        textView_Value_UVI_Result.setVisibility(View.GONE);
                        textView_Value_UVI_Title.setVisibility(View.GONE);
                    }
                    if (str_Precip_Res != null && !str_Precip_Res.equals("")) {
                        textView_Value_Precip_Title.setText(str_Precip_Title + ": ");
                        textView_Value_Precip_Result.setText(str_Precip_Res);
                        textView_Value_Precip_Result.setVisibility(View.VISIBLE);
                        textView_Value_Precip_Title.setVisibility(View.VISIBLE);
                    } else {
                        textView_Value_Precip_Result.setVisibility(View.GONE);
                        textView_Value_Precip_Title.setVisibility(View.GONE);
                    }
                }

                // Sets the clock once at fill time; later updates come from the clock receiver
                // registered in updateClock.
                setTime(textview_Time, location);

                // The day rows expect five entries, and each block below has its own try. With
                // fewer entries, a block fills the days it has and stops at the first missing
                // index. For example, with three forecasts, days 1 to 3 get names, temperatures
                // and icons, condDay4 and condDay5 stay empty, and imgID4 and imgID5 keep their
                // initial 0.
                if (forecasts.size() > 0) {

                    try {
                        //set days
                        textView_Value_Day1.setText(stringHandler.getStringByName(forecasts.get(0).getWeekDay().toLowerCase()).toUpperCase());
                        textView_Value_Day2.setText(stringHandler.getStringByName(forecasts.get(1).getWeekDay().toLowerCase()).toUpperCase());
                        textView_Value_Day3.setText(stringHandler.getStringByName(forecasts.get(2).getWeekDay().toLowerCase()).toUpperCase());
                        textView_Value_Day4.setText(stringHandler.getStringByName(forecasts.get(3).getWeekDay().toLowerCase()).toUpperCase());
                        textView_Value_Day5.setText(stringHandler.getStringByName(forecasts.get(4).getWeekDay().toLowerCase()).toUpperCase());

                    } catch (Exception ex) {

                    }

                    try {
                        //set temp
                        if (pref.getTempFmt() == 1) {
                            // Each day shows its high, then its low, in the chosen unit, in the
                            // same form as the high/low row above.
                            textView_Value_TempDay1.setText(forecasts.get(0).getHighTempC() + "/" + forecasts.get(0).getLowTempC() + (char) 0x00B0 + "C");
                            textView_Value_TempDay2.setText(forecasts.get(1).getHighTempC() + "/" + forecasts.get(1).getLowTempC() + (char) 0x00B0 + "C");
                            textView_Value_TempDay3.setText(forecasts.get(2).getHighTempC() + "/" + forecasts.get(2).getLowTempC() + (char) 0x00B0 + "C");
                            textView_Value_TempDay4.setText(forecasts.get(3).getHighTempC() + "/" + forecasts.get(3).getLowTempC() + (char) 0x00B0 + "C");
                            textView_Value_TempDay5.setText(forecasts.get(4).getHighTempC() + "/" + forecasts.get(4).getLowTempC() + (char) 0x00B0 + "C");
                        } else {
                            textView_Value_TempDay1.setText(forecasts.get(0).getHighTempF() + "/" + forecasts.get(0).getLowTempF() + (char) 0x00B0 + "F");
                            textView_Value_TempDay2.setText(forecasts.get(1).getHighTempF() + "/" + forecasts.get(1).getLowTempF() + (char) 0x00B0 + "F");
                            textView_Value_TempDay3.setText(forecasts.get(2).getHighTempF() + "/" + forecasts.get(2).getLowTempF() + (char) 0x00B0 + "F");
                            textView_Value_TempDay4.setText(forecasts.get(3).getHighTempF() + "/" + forecasts.get(3).getLowTempF() + (char) 0x00B0 + "F");
                            textView_Value_TempDay5.setText(forecasts.get(4).getHighTempF() + "/" + forecasts.get(4).getLowTempF() + (char) 0x00B0 + "F");
                        }
                    } catch (Exception ex) {

                    }

                    //set condition
                    String condDay1 = "";
                    // Starting from empty strings means a failed mapping leaves an empty name for
                    // the lookup below instead of an unassigned variable.
                    String condDay2 = "";
                    String condDay3 = "";
                    String condDay4 = "";
                    String condDay5 = "";

                    try {
                        condDay1 = WeatherIconMapper.serviceToRealCondition(forecasts.get(0).getCondition());
                        condDay2 = WeatherIconMapper.serviceToRealCondition(forecasts.get(1).getCondition());
                        condDay3 = WeatherIconMapper.serviceToRealCondition(forecasts.get(2).getCondition());
                        condDay4 = WeatherIconMapper.serviceToRealCondition(forecasts.get(3).getCondition());
                        condDay5 = WeatherIconMapper.serviceToRealCondition(forecasts.get(4).getCondition());

                    } catch (Exception ex) {

                    }

                    try {
                        // This block runs even when the mapping block stopped early, so days past
                        // the available forecasts are looked up with the empty string.
                        textView_Value_ConditionDay1.setText(stringHandler.getStringByName(condDay1));
                        textView_Value_ConditionDay2.setText(stringHandler.getStringByName(condDay2));
                        textView_Value_ConditionDay3.setText(stringHandler.getStringByName(condDay3));
                        textView_Value_ConditionDay4.setText(stringHandler.getStringByName(condDay4));
                        textView_Value_ConditionDay5.setText(stringHandler.getStringByName(condDay5));
                    } catch (Exception ex) {

                    }


                    //set icon condition
                    int imgID1 = 0;
                    // Ids start at 0, so icons for missing days receive resource id 0 in the block
                    // below.
                    int imgID2 = 0;
                    int imgID3 = 0;
                    int imgID4 = 0;
                    int imgID5 = 0;

                    try {
                        // Forecast icons use DAY_FORECAST with the same coordinates and provider
                        // as the current icon, which used CURRENT.
                        imgID1 = iconMapper.getIconID(forecasts.get(0).getCondition(), geoPoint, WeatherType.DAY_FORECAST, pref.getWeatherProvider(), "void", "void", "void", false);
                        imgID2 = iconMapper.getIconID(forecasts.get(1).getCondition(), geoPoint, WeatherType.DAY_FORECAST, pref.getWeatherProvider(), "void", "void", "void", false);
                        imgID3 = iconMapper.getIconID(forecasts.get(2).getCondition(), geoPoint, WeatherType.DAY_FORECAST, pref.getWeatherProvider(), "void", "void", "void", false);
                        imgID4 = iconMapper.getIconID(forecasts.get(3).getCondition(), geoPoint, WeatherType.DAY_FORECAST, pref.getWeatherProvider(), "void", "void", "void", false);
                        imgID5 = iconMapper.getIconID(forecasts.get(4).getCondition(), geoPoint, WeatherType.DAY_FORECAST, pref.getWeatherProvider(), "void", "void", "void", false);

                    } catch (Exception ex) {
                    }

                    try {
                        imageView_Condition_Day1.setImageResource(imgID1);
                        imageView_Condition_Day2.setImageResource(imgID2);
                        imageView_Condition_Day3.setImageResource(imgID3);
                        imageView_Condition_Day4.setImageResource(imgID4);
                        imageView_Condition_Day5.setImageResource(imgID5);

                    } catch (Exception ex) {
                    }

                    // The fade-in runs only when the preference allows animation and the latest
                    // newInstance call passed false. It sits inside the forecast check, so with an
                    // empty forecast list the current icon is not animated either. Each view gets
                    // its own Animation instance from loadAnimation.
                    if (pref.allowAnimation() && !broadcast) {
                        imageView_CurrentWeatherCondition.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.weather_anim_fade_in));
                        imageView_Condition_Day1.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.weather_anim_fade_in));
                        imageView_Condition_Day2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.weather_anim_fade_in));
                        imageView_Condition_Day3.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.weather_anim_fade_in));
                        imageView_Condition_Day4.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.weather_anim_fade_in));
                        imageView_Condition_Day5.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.weather_anim_fade_in));
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Draws the current time in the digital font, in the zone that TimezoneHelper returns from two
     * stored fields of the location's current condition. It does nothing when either argument is
     * null. It is called once per fill and then on each clock broadcast.
     */
    final void setTime(TextView textview_Time, Location currLocation) {
        if (textview_Time != null && currLocation != null) {

            // The font is set again on every call; the receiver calls this every minute on the
            // same view.
            Typefaces.setTextViewFont(textview_Time, Typefaces.get("Digital_Font.ttf"));

            TimeZone tz = TimeZone.getDefault();
            tz = TimezoneHelper.GetTimezoneFromSavedTZ(currLocation.getWeatherSet().getCurrentCondition().getHourPrecipitation(), currLocation.getWeatherSet().getCurrentCondition().getUviDescription());

            // The time is formatted for the given zone with the same removeHourZero preference
            // used for the update date.
            textview_Time.setText(DateServices.GetDefaultTime(pref.removeHourZero(), tz));
        }
    }

    /**
     * Registers the clock receiver on the host activity for minute ticks, clock changes and
     * time-zone changes. The receiver object is built only once. Any exception, for example from a
     * null activity, is swallowed and leaves the clock without updates.
     */
    private void updateClock() {
        try {
            if (clockReceiver == null) {
                clockReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            // Ticks that arrive before onCreateView has stored the view and
                            // location, or when no location was found, do nothing. The time view
                            // is looked up each time because onCreateView replaces view whenever
                            // it runs again.
                            if (view != null && currLocation != null) {
                                clockView = (TextView) view.findViewById(R.id.textview_Time);
                                setTime(clockView, currLocation);
                            }
                        } catch (Exception ex) {

                        }
                    }
                };
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // Registration uses the activity, so onDestroy must unregister through the same
            // activity. Otherwise the receiver stays registered after the fragment is gone.
            getActivity().registerReceiver(clockReceiver, filter);
        } catch (Exception ex) {

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The index is restored only when the saved bundle holds the key; otherwise the value set
        // by newInstance stays.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            mIndex = savedInstanceState.getInt(KEY_CONTENT);
        }

        // Registration happens before any view exists, and the receiver's null checks cover that
        // gap.
        updateClock();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Cleared before rebuilding; both theme branches below assign it again from the inflate
        // call.
        view = null;
        // A new datasource object is created for each view creation. The location and its
        // forecasts are read once here and not refreshed until the view is built again.
        AnonyAppDatasource db = new AnonyAppDatasource();
        currLocation = db.getLocationByIndex(mIndex);
        // A location missing at this index makes currLocation null; no forecasts are loaded then.
        List<DayForecast> forecasts = currLocation != null ? db.getDayForecasts(currLocation.getLocationId()) : null;
        // Any theme value other than "light" selects the dark layout. Roboto-Light is then applied
        // to its main frame through Typefaces.overrideFonts.
        if (pref.getAppTheme().equals("light"))
            view = inflater.inflate(R.layout.fragment_view_weather_5_days, container, false);
        else {
            view = inflater.inflate(R.layout.fragment_view_weather_5_days_dark, container, false);
            View mainDarkFrame = view.findViewById(R.id.fragment_view_weather_5_days_dark_main_frame);
            Typefaces.overrideFonts(this.getActivity(), mainDarkFrame, "Roboto-Light.ttf");

        }
        // Filling runs after inflation, so every findViewById inside fillControls5Day searches the
        // layout that was just inflated.
        fillControls5Day(currLocation, forecasts, view);
        return view;
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters only when updateClock created the receiver. An exception from
            // unregisterReceiver, such as for a receiver whose registration failed, is swallowed
            // so that super.onDestroy still runs.
            if (clockReceiver != null)
                getActivity().unregisterReceiver(clockReceiver);
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the index so that onCreate can restore it when the framework re-creates the
        // fragment without calling newInstance.
        outState.putInt(KEY_CONTENT, mIndex);
    }
}
