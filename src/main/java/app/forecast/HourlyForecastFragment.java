/*
 * Shows the hourly forecast of one saved location either as a scrolling list or as five line
 * charts (temperature, wind, humidity, pressure and chance of precipitation), chosen by the
 * forecast list mode setting. onCreateView reads the location at position index from
 * LocationStore, loads its hourly entries and its sunrise and sunset, then either fills the list
 * through setupHourlyList or calls each setup chart method and, when ads are enabled,
 * loadNativeAd. The floating button gets both views and all the data through ViewToggleListener2.
 * The five chart methods follow one pattern: parse each entry, track the lowest and highest value,
 * label the first hour of each day, then fit the vertical range to those bounds and open a window
 * five x units wide. Every chart and list method reads the activity field, so onCreateView must
 * have set it first.
 */
package app.forecast;

import android.os.Bundle;
import com.drabeto.weather.controller.WindDisplay;
import com.drabeto.weather.controller.Typefaces;
import com.drabeto.weather.controller.PressureDisplay;
import com.drabeto.weather.controller.DateServices;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drabeto.weather.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.alerts.AppUtils;
import app.alerts.ConfigurableAdListener;
import app.alerts.HourlyForecastAdapter;
import app.alerts.LocationStore;
import app.alerts.AppSettings;
import text.TextFormatter;
import app.model.HourlyForecast;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherDetails;
import dates.DateFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class HourlyForecastFragment extends Fragment
{
    /**
     * Position of the location in LocationStore whose forecast is shown; assigned by whoever
     * creates the fragment and carried across recreation under the "AWFragment:Index" bundle key.
     */
    public int                      index;
    /**
     * Static, so one value is shared by every instance of this fragment; it is passed to each
     * HourlyForecastAdapter that setupHourlyList builds.
     */
    public static boolean           expanded;
    /**
     * The view built by the latest onCreateView; stays null when there was no activity or
     * inflation threw.
     */
    public View                     rootView = null;
    /**
     * Host activity cached in onCreateView and used as context for the adapter, the color lookups
     * in every chart and the ad loader.
     */
    public FragmentActivity         activity;


    /**
     * No-argument constructor the framework uses when it recreates the fragment, so index then has
     * to come from saved state rather than from the creator.
     */
    public HourlyForecastFragment()
    {
        super();
    }

    /**
     * @see androidx.fragment.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores only when the key is present; otherwise index keeps whatever was assigned
        // before the fragment was attached. The key must match the one written in
        // onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("AWFragment:Index"))
        {
            this.index = savedInstanceState.getInt("AWFragment:Index");
        }
    }

    /**
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     *      android.os.Bundle)
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Any exception while building is logged and swallowed, so the method still returns
        // whatever rootView holds at that point, possibly a view whose list or charts were never
        // filled.
        try
        {
            activity = getActivity();
            // Without an activity there is no context for adapters, colors or ads, so no view is
            // created at all.
            if (activity == null) return null;

            String fontName;
            // Only the exact value "light" picks the light layout and font; every other theme
            // value falls through to the dark variants.
            if (AppSettings.getInstance().getTheme().equals("light"))
            {
                rootView = inflater.inflate(R.layout.hourly_weather, container, false);
                fontName = "Archivo-Medium.ttf";
            }
            else
            {
                rootView = inflater.inflate(R.layout.hourly_weather_dark, container, false);
                fontName = "Roboto-Light.ttf";
            }
            // Applies the chosen font across the freshly inflated view hierarchy.
            Typefaces.overrideFonts(rootView.getContext(), rootView, fontName);

            LocationStore source = new LocationStore();

            // Looks up the saved location by position, then its hourly entries by that location's
            // id; sunrise and sunset come from the stored session details and are handed on to the
            // list adapter.
            WeatherData weather = source.getWeatherData(this.index);
            ArrayList<HourlyForecast> forecasts = source.getHourlyForecasts(weather.id);
            StringRecord tempString = new StringRecord(weather.latitude, weather.longitude);
            WeatherDetails details = weather.session.details;
            String sunrise = details.sunrise;
            String sunset = details.sunset;

            ListView hour_forecast = rootView.findViewById(R.id.hour_forecast_list);
            // Both the list and the chart scroll view get swipe handlers, since either one may be
            // on screen once the button toggles the mode.
            hour_forecast.setOnScrollListener(new SwipeScrollListener(this, hour_forecast, 1));

            FloatingActionButton visButton = rootView.findViewById(R.id.fab);
            ScrollView graphs = rootView.findViewById(R.id.graph_layout);
            graphs.setOnTouchListener(new SwipeRefreshTouchListener(this, graphs, 1));

            // A mode equal to "list" (any case) shows the list; any other value shows the charts.
            // The button icon is set to the other mode: a chart icon while the list shows, a list
            // icon while the charts show.
            if (AppSettings.getInstance().getForecastListMode().equalsIgnoreCase("list"))
            {
                graphs.setVisibility(View.GONE);
                hour_forecast.setVisibility(View.VISIBLE);
                setupHourlyList(hour_forecast, forecasts, tempString, sunrise, sunset);
                visButton.setImageResource(R.drawable.ic_menu_line_chart);
            }
            else
            {
                graphs.setVisibility(View.VISIBLE);
                hour_forecast.setVisibility(View.GONE);
                // Each chart method looks up its own chart view by id inside rootView and takes
                // its colors from this.activity.
                setupTempChart(rootView, forecasts);
                setupWindChart(rootView, forecasts);
                setupHumidityChart(rootView, forecasts);
                setupPressureChart(rootView, forecasts);
                setupPrecipChart(rootView, forecasts);
                visButton.setImageResource(R.drawable.ic_menu_list);

                LinearLayout nativeView = rootView.findViewById(R.id.adLayout);
                // An ad setting of 0 disables ads; any other value loads a native ad, and 2 also
                // asks for non-personalized ads inside loadNativeAd. An ad is requested here only
                // when the charts are shown at creation.
                if (nativeView != null && AppSettings.getInstance().getPersonalizedAds() != 0)
                {
                    loadNativeAd(nativeView);
                }
            }

            // The listener receives both views and all the data, so it can build whichever view
            // was not set up above.
            visButton.setOnClickListener(new ViewToggleListener2(this, graphs,
                                                                 hour_forecast, forecasts, tempString,
                                                                 sunrise, sunset, visButton));
        }
        catch (Exception e)
        {
            Log.e("Exception", "", e);
        }

        return rootView;
    }

    /**
     * Picks the light or dark row layout with the same theme test as onCreateView and binds a new
     * adapter over the forecasts, passing along the shared expanded flag; calling it again
     * replaces the list's adapter.
     */
    public final void setupHourlyList(ListView hour_forecast, List<HourlyForecast> forecasts, StringRecord tempString,
                                      String sunrise, String sunset)
    {
        HourlyForecastAdapter adapter;
        if (AppSettings.getInstance().getTheme().equals("light"))
        {
            adapter = new HourlyForecastAdapter(this.activity,
                                                R.layout.hour_forecast_item, forecasts, tempString,
                                                sunrise, sunset, expanded);
        }
        else
        {
            adapter = new HourlyForecastAdapter(this.activity,
                                                R.layout.hour_forecast_item_dark, forecasts, tempString,
                                                sunrise, sunset, expanded);
        }
        hour_forecast.setAdapter(adapter);
    }

    /**
     * Plots wind speed per hour from a fixed bottom of 0 up to the highest value. Each entry's
     * wind is formatted through WindDisplay and the leading number of that text is parsed as an
     * integer.
     */
    public final void setupWindChart(View base, List<HourlyForecast> forecasts)
    {
        LineChartView graph = base.findViewById(R.id.windGraph);

        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        String lastDay = "";
        // X position of the current hour; it advances once per forecast even when an entry throws,
        // so later hours keep their place in time and gaps stay visible.
        float index = 0.0f;
        int maxValue = Integer.MIN_VALUE;
        int minValue = Integer.MAX_VALUE;
        for (HourlyForecast forecast : forecasts)
        {
            try
            {
                String windValue = new WindDisplay().getWindDisplay(forecast.wind);
                int currentValue = 0;
                try
                {
                    // Takes the first space-separated token of the formatted text, e.g. a display
                    // of "12 km/h" would give 12. A token that is not an integer, such as "12.5",
                    // leaves 0, which is still plotted and counted in the minimum and maximum.
                    currentValue = Integer.parseInt(windValue.split(" ")[0]);
                } catch (NumberFormatException ignored) { }

                if (currentValue > maxValue) maxValue = currentValue;
                if (currentValue < minValue) minValue = currentValue;

                PointValue point = new PointValue(index, currentValue);
                // The date part before "T" is formatted as weekday, month and day. The first point
                // of each new day gets that text in parentheses after its value, later points on
                // the same day show only the value; lastDay starts empty, so the first plotted
                // hour always carries its day.
                Date date = DateServices.getDateFromString(forecast.time.split("T")[0], "yyyy-MM-dd");
                String temp = DateServices.GetDateByFormat(date,
                                         "E, MMM dd ", TimeZone.getDefault(),
                                         AppSettings.getInstance().isRemoveHourZero());
                if (!lastDay.equals( temp))
                {
                    lastDay = temp;
                    point.setLabel(String.valueOf(currentValue) + " (" + lastDay + ")");
                }
                else
                {
                    point.setLabel(String.valueOf(currentValue));
                }

                // X-axis label for the hour: right-to-left languages use the locale-aware
                // formatter, others the plain one, and both follow the remove-hour-zero setting.
                String legend;
                if (AppUtils.isRtlLanguage())
                {
                    legend = DateFormatter.formatHourLocalized(forecast.time, Locale.getDefault(),
                                              AppSettings.getInstance().isRemoveHourZero());
                }
                else
                {
                    legend = DateFormatter.formatHour(forecast.time,
                            AppSettings.getInstance().isRemoveHourZero());
                }
                AxisValue label = new AxisValue(index);
                label.setLabel(legend);

                axisValues.add(label);
                values.add(point);
            }
            catch (Exception ignored) { }
            // Sits outside the try so a failed entry still moves the next hour one step right.
            index++;
        }

        List<Line> lines = new ArrayList<>();
        Line line = new Line(values);
        // Wind and precipitation share the blue color; pressure uses magenta, humidity green and
        // temperature red.
        line.setColor(this.activity.getResources().getColor(R.color.color_wg_bg_blue));
        line.setStrokeWidth(1);
        line.setFilled(true);
        line.setHasPoints(true);
        line.setHasLines(true);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.setHasLines(true);

        Axis axisY = new Axis();
        axisY.setHasLines(true);

        axisX.setName(TextFormatter.getString(R.string.wind));
        axisX.setLineColor(this.activity.getResources().getColor(R.color.color_wg_bg_blue));
        axisY.setLineColor(this.activity.getResources().getColor(R.color.color_wg_bg_blue));
        axisX.setTextColor(this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setTextColor(this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv));

        // Names the y axis with the label that the unit arrays give for the current wind unit
        // setting.
        axisY.setName(TextFormatter.getEntryForValue(R.array.windUnit, R.array.windUnitValues, AppSettings.getInstance().getWindUnit()));

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        // The data is set before the viewports are read below, so getMaximumViewport already spans
        // the new points horizontally.
        graph.setLineChartData(data);

        // Avoid a zero-height range
        if (maxValue == minValue) maxValue = (maxValue + 1) * 2;

        // Both viewports start as copies of the maximum viewport, keeping its horizontal extent;
        // only vertical bounds are replaced. When every hour had the same speed the top was
        // already raised: e.g. all 3 gives (3 + 1) * 2 = 8, so the range is 0 to 8.
        Viewport port = new Viewport(graph.getMaximumViewport());
        Viewport maxPort = new Viewport(graph.getMaximumViewport());
        port.top = maxValue;
        port.bottom =  0;
        maxPort.top = maxValue;
        maxPort.bottom =  0;
        port.left = 0;
        // The visible window spans x 0 to 5, so six hours show at once and the rest are reached by
        // scrolling within the maximum viewport.
        port.right = 5.0f;
        graph.setMaximumViewport(maxPort);
        graph.setCurrentViewport(port);
    }

    /**
     * Plots pressure per hour between the lowest and highest parsed value, converting each raw
     * value to the user's unit through PressureDisplay before parsing its leading number.
     */
    public final void setupPressureChart(View base, List<HourlyForecast> forecasts)
    {
        LineChartView graph = base.findViewById(R.id.pressureGraph);

        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        String lastDay = "";
        float index = 0.0f;
        float maxValue = -Float.MIN_VALUE;
        float minValue = Float.MAX_VALUE;
        for (HourlyForecast forecast : forecasts)
        {
            try
            {
                String pressureValue = forecast.pressure;
                // A blank value produces no point, and index is advanced here because continue
                // skips the increment at the end of the loop; without it the next hour would take
                // this hour's x position.
                if (pressureValue.trim().equals(""))
                {
                    index++;
                    continue;
                }
                // Only values containing a "|" are plotted, using the part before the first "|"; a
                // value without one produces no point and no label but still advances the index.
                String[] temp = pressureValue.split("\\|");
                if (temp.length > 1)
                {
                    pressureValue = new PressureDisplay().getPressureDisplay(temp[0]);
                    float pressure = 0;
                    try
                    {
                        // Commas are turned into dots before parsing, e.g. "1013,2 hPa" gives
                        // 1013.2. An unparsable number leaves 0, which is still plotted and pulls
                        // the minimum down to 0.
                        pressure = DateFormatter.parseFloat(pressureValue.split(" ")[0].replace(",", "."));
                    } catch (NumberFormatException ignored) { }
                    if (pressure > maxValue) maxValue = pressure;
                    if (pressure < minValue) minValue = pressure;

                    PointValue point = new PointValue(index, pressure);

                    Date date = DateServices.getDateFromString(forecast.time.split("T")[0], "yyyy-MM-dd");
                    String dayString = DateServices.GetDateByFormat(date,
                                             "E, MMM dd ", TimeZone.getDefault(),
                            AppSettings.getInstance().isRemoveHourZero());
                    if (!lastDay.equals(dayString))
                    {
                        lastDay = dayString;
                        point.setLabel(String.valueOf(pressure) + " (" + lastDay + ")");
                    }
                    else
                    {
                        point.setLabel(String.valueOf(pressure));
                    }
                    String legend;
                    if (AppUtils.isRtlLanguage())
                    {
                        legend = DateFormatter.formatHourLocalized(forecast.time, Locale.getDefault(),
                                                  AppSettings.getInstance().isRemoveHourZero());
                    }
                    else
                    {
                        legend = DateFormatter.formatHour(forecast.time,
                                AppSettings.getInstance().isRemoveHourZero());
                    }
                    AxisValue label = new AxisValue(index);
                    label.setLabel(legend);
                    axisValues.add(label);

                    values.add(point);
                }
            }
            catch (Exception e)
            {
                // Logs the failure and drops that hour; the index still advances below.
                Log.e("fillGraph", e.getMessage(), e);
            }
            index++;
        }

        List<Line> lines = new ArrayList<>();
        Line line = new Line(values);
        line.setColor(this.activity.getResources().getColor(R.color.color_wg_bg_magenta));
        line.setStrokeWidth(1);
        line.setFilled(true);
        line.setHasPoints(true);
        line.setHasLines(true);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.setHasLines(true);
        Axis axisY = new Axis();
        axisY.setHasLines(true);

        axisX.setName(TextFormatter.getString(R.string.pressure));
        axisX.setLineColor(this.activity.getResources().getColor(R.color.color_wg_bg_magenta));
        axisY.setLineColor(this.activity.getResources().getColor(R.color.color_wg_bg_magenta));
        axisX.setTextColor(this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setTextColor(this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv));

        // Names the y axis with the label that the unit arrays give for the current pressure unit
        // setting.
        axisY.setName(TextFormatter.getEntryForValue(R.array.pressureUnit, R.array.pressureUnitValues, AppSettings.getInstance().getPressureUnitSetting()));

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        graph.setLineChartData(data);

        // Avoid a zero-height range
        if (maxValue == minValue) maxValue = (minValue + 1) * 2;

        // Unlike wind, the range runs from the minimum to the maximum rather than from 0; a flat
        // series such as all 1013 was widened to 1013 up to (1013 + 1) * 2 = 2028.
        Viewport port = new Viewport(graph.getMaximumViewport());
        Viewport maxPort = new Viewport(graph.getMaximumViewport());
        port.top = maxValue;
        maxPort.top = maxValue;
        port.bottom = minValue;
        maxPort.bottom = minValue;
        port.left = 0;
        port.right = 5;
        graph.setMaximumViewport(maxPort);
        graph.setCurrentViewport(port);
    }

    /**
     * Plots relative humidity per hour as integers between the lowest and highest value, with "%"
     * as the y-axis name.
     */
    public final void setupHumidityChart(View base, List<HourlyForecast> forecasts)
    {
        LineChartView graph = base.findViewById(R.id.humiGraph);

        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        String lastDay = "";
        float index = 0.0f;
        int maxValue = Integer.MIN_VALUE;
        int minValue = Integer.MAX_VALUE;
        for (HourlyForecast forecast : forecasts)
        {
            try
            {
                // Keeps the part before any ".", strips "%" and trims, e.g. "65.0%" and "65%" both
                // give 65. Any other text throws and that hour is dropped without a log.
                int curHumidity = Integer.parseInt(forecast.humidity.split("\\.")[0].replace("%", "").trim());
                if (curHumidity > maxValue) maxValue = curHumidity;
                if (curHumidity < minValue) minValue = curHumidity;
                PointValue point = new PointValue(index, curHumidity);

                Date date = DateServices.getDateFromString(forecast.time.split("T")[0], "yyyy-MM-dd");
                String dayString = DateServices.GetDateByFormat(date,
                        "E, MMM dd ", TimeZone.getDefault(),
                        AppSettings.getInstance().isRemoveHourZero());
                if (!lastDay.equals(dayString))
                {
                    lastDay = dayString;
                    point.setLabel(String.valueOf(curHumidity) + " (" + lastDay + ")");
                }
                else
                {
                    point.setLabel(String.valueOf(curHumidity));
                }
                String legend;
                if (AppUtils.isRtlLanguage())
                {
                    legend = DateFormatter.formatHourLocalized(forecast.time, Locale.getDefault(),
                                              AppSettings.getInstance().isRemoveHourZero());
                }
                else
                {
                    legend = DateFormatter.formatHour(forecast.time,
                            AppSettings.getInstance().isRemoveHourZero());
                }
                AxisValue label = new AxisValue(index);
                label.setLabel(legend);

                axisValues.add(label);
                values.add(point);
            }
            catch (Exception ignored) { }
            index++;
        }

        List<Line> lines = new ArrayList<>();
        // This is the only one of the five lines not drawn filled.
        Line line = new Line(values);
        line.setColor(this.activity.getResources().getColor(R.color.color_wg_bg_green));
        line.setStrokeWidth(1);
        line.setHasPoints(true);
        line.setHasLines(true);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.setHasLines(true);
        Axis axisY = new Axis();
        axisY.setHasLines(true);

        axisX.setName(TextFormatter.getString(R.string.humidity));
        axisX.setLineColor(this.activity.getResources().getColor(R.color.color_wg_bg_green));
        axisY.setLineColor(this.activity.getResources().getColor(R.color.color_wg_bg_green));
        axisX.setTextColor(this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setTextColor(this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv));

        axisY.setName("%");

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        graph.setLineChartData(data);

        // Avoid a zero-height range
        if (maxValue == minValue) maxValue = (minValue + 1) * 2;

        // Range spans minimum to maximum; e.g. all 50 was widened to 50 up to (50 + 1) * 2 = 102.
        Viewport port = new Viewport(graph.getMaximumViewport());
        Viewport maxPort = new Viewport(graph.getMaximumViewport());
        port.top = maxValue;
        maxPort.top = maxValue;
        port.bottom = minValue;
        maxPort.bottom = minValue;
        port.left = 0;
        port.right = 5.0f;
        graph.setMaximumViewport(maxPort);
        graph.setCurrentViewport(port);
    }

    /**
     * Plots the chance of precipitation in percent parsed from each entry, drawn from a zero baseline.
     */
    public final void setupPrecipChart(View base, List<HourlyForecast> forecasts)
    {
        LineChartView graph = base.findViewById(R.id.precipGraph);

        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        String lastDay = "";
        float index = 0.0f;
        float maxValue = -Float.MIN_VALUE;
        float minValue = Float.MAX_VALUE;
        for (HourlyForecast forecast : forecasts)
        {
            try
            {
                // The text goes to DateFormatter.parseFloat unchanged, with no stripping of "%" or
                // spaces; an entry it cannot parse is logged and skipped.
                float precipProb = DateFormatter.parseFloat(forecast.precip);
                if (precipProb > maxValue) maxValue = precipProb;
                if (precipProb < minValue) minValue = precipProb;
                PointValue point = new PointValue(index, precipProb);

                Date date = DateServices.getDateFromString(forecast.time.split("T")[0], "yyyy-MM-dd");
                String dayString = DateServices.GetDateByFormat(date,
                        "E, MMM dd ", TimeZone.getDefault(),
                        AppSettings.getInstance().isRemoveHourZero());
                if (!lastDay.equals(dayString))
                {
                    lastDay = dayString;
                    point.setLabel(String.valueOf(precipProb) + " (" + lastDay + ")");
                }
                else
                {
                    point.setLabel(String.valueOf(precipProb));
                }
                String legend;
                if (AppUtils.isRtlLanguage())
                {
                    legend = DateFormatter.formatHourLocalized(forecast.time, Locale.getDefault(),
                                              AppSettings.getInstance().isRemoveHourZero());
                }
                else
                {
                    legend = DateFormatter.formatHour(forecast.time,
                            AppSettings.getInstance().isRemoveHourZero());
                }
                AxisValue label = new AxisValue(index);
                label.setLabel(legend);

                axisValues.add(label);
                values.add(point);
            }
            catch (Exception e)
            {
                Log.e("fillGraph", e.getMessage(), e);
            }
            index++;
        }

        List<Line> lines = new ArrayList<>();
        Line line = new Line(values);
        line.setColor(this.activity.getResources().getColor(R.color.color_wg_bg_blue));
        line.setStrokeWidth(1);
        line.setFilled(true);
        line.setHasPoints(true);
        line.setHasLines(true);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.setHasLines(true);
        Axis axisY = new Axis();
        axisY.setHasLines(true);

        axisX.setName(TextFormatter.getString(R.string.precip));
        axisX.setLineColor(this.activity.getResources().getColor(R.color.color_wg_bg_blue));
        axisY.setLineColor(this.activity.getResources().getColor(R.color.color_wg_bg_blue));
        axisX.setTextColor(this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setTextColor(this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv));

        axisY.setName("%");

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        graph.setLineChartData(data);

        // Avoid a zero-height range
        if (maxValue == minValue) maxValue = (minValue + 1) * 2;

        // Bottom is fixed at 0 like the wind chart; e.g. all 20 was widened to 0 up to (20 + 1) *
        // 2 = 42.
        Viewport port = new Viewport(graph.getMaximumViewport());
        Viewport maxPort = new Viewport(graph.getMaximumViewport());
        port.top = maxValue;
        maxPort.top = maxValue;
        port.bottom = 0;
        maxPort.bottom = 0;
        port.left = 0;
        port.right = 5.0f;
        graph.setMaximumViewport(maxPort);
        graph.setCurrentViewport(port);
    }

    /**
     * Plots temperature per hour in the unit chosen by the settings, between the lowest and
     * highest value, and names the y axis with the matching unit symbol.
     */
    public final void setupTempChart(View base, List<HourlyForecast> forecasts)
    {
        LineChartView graph = base.findViewById(R.id.tempGraph);

        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        String lastDay = "";
        float index = 0.0f;
        int maxValue = Integer.MIN_VALUE;
        int minValue = Integer.MAX_VALUE;
        for (HourlyForecast forecast : forecasts)
        {
            try
            {
                // Unit setting 1 reads the °C value, any other setting the °F one; the
                // value must be a plain integer string or that hour is dropped.
                int curTemp = Integer.parseInt(AppSettings.getInstance().getTempUnit() == 1 ?
                        forecast.tempCelsius : forecast.temp);
                // Any entry that failed to parse never reaches these updates, so the bounds come
                // only from plotted hours.
                if (curTemp > maxValue) maxValue = curTemp;
                if (curTemp < minValue) minValue = curTemp;
                PointValue point = new PointValue(index, curTemp);

                Date date = DateServices.getDateFromString(forecast.time.split("T")[0], "yyyy-MM-dd");
                String dayString = DateServices.GetDateByFormat(date,
                        "E, MMM dd ", TimeZone.getDefault(),
                        AppSettings.getInstance().isRemoveHourZero());
                if (!lastDay.equals(dayString))
                {
                    lastDay = dayString;
                    point.setLabel(String.valueOf(curTemp) + " (" + lastDay + ")");
                }
                else
                {
                    point.setLabel(String.valueOf(curTemp));
                }
                String legend;
                if (AppUtils.isRtlLanguage())
                {
                    legend = DateFormatter.formatHourLocalized(forecast.time, Locale.getDefault(),
                                              AppSettings.getInstance().isRemoveHourZero());
                }
                else
                {
                    legend = DateFormatter.formatHour(forecast.time,
                            AppSettings.getInstance().isRemoveHourZero());
                }
                AxisValue label = new AxisValue(index);
                label.setLabel(legend);

                axisValues.add(label);
                values.add(point);
            }
            catch (Exception ignored) { }
            index++;
        }

        List<Line> lines = new ArrayList<>();
        Line line = new Line(values);
        line.setColor(this.activity.getResources().getColor(R.color.color_wg_bg_red));
        line.setStrokeWidth(1);
        line.setFilled(true);
        line.setHasPoints(true);
        line.setHasLines(true);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.setHasLines(true);
        Axis axisY = new Axis();
        axisY.setHasLines(true);

        axisX.setName(TextFormatter.getString(R.string.temprature));
        axisX.setLineColor(this.activity.getResources().getColor(R.color.color_wg_bg_red));
        axisY.setLineColor(this.activity.getResources().getColor(R.color.color_wg_bg_red));
        axisX.setTextColor(this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setTextColor(this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv));

        String tempSuffix;
        // Setting 0 takes the second weatherUnit entry and setting 1 the first; any other value
        // leaves the y axis unnamed.
        switch (AppSettings.getInstance().getTempUnit())
        {
            case 0:
                tempSuffix = TextFormatter.getStringArray(R.array.weatherUnit)[1];
                axisY.setName(tempSuffix);
                break;
            case 1:
                tempSuffix = TextFormatter.getStringArray(R.array.weatherUnit)[0];
                axisY.setName(tempSuffix);
                break;
        }

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        graph.setLineChartData(data);

        // Avoid a zero-height range
        if (maxValue == minValue) maxValue = (minValue + 1) * 2;

        // Range spans minimum to maximum; e.g. all 10 was widened to 10 up to (10 + 1) * 2 = 22.
        Viewport port = new Viewport(graph.getMaximumViewport());
        Viewport maxPort = new Viewport(graph.getMaximumViewport());
        port.top = maxValue;
        maxPort.top = maxValue;
        port.bottom = minValue;
        maxPort.bottom = minValue;
        port.left = 0;
        port.right = 5.0f;
        graph.setMaximumViewport(maxPort);
        graph.setCurrentViewport(port);
    }

    /**
     * Builds and sends one native ad request whose result is placed into nativeView by
     * NativeAdLoadListener; every failure during setup is swallowed so the charts still show.
     */
    public final void loadNativeAd(LinearLayout nativeView)
    {
        try
        {
            // The builder and the separator images need the activity as context, so nothing
            // happens without it.
            if (activity == null) return;
            AdLoader.Builder builder = new AdLoader.Builder(this.activity, "ca-app-pub-0000000000000000/0000000000");

            // Two full-width separator images, 2 pixels high, are only prepared here and handed to
            // the load listener together with the container rather than added to it directly.
            ImageView lineBG = new ImageView(this.activity);
            ImageView footerBG = new ImageView(this.activity);
            lineBG.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            lineBG.setScaleType(ImageView.ScaleType.FIT_XY);
            lineBG.getLayoutParams().height = 2;
            footerBG.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            footerBG.setScaleType(ImageView.ScaleType.FIT_XY);
            footerBG.getLayoutParams().height = 2;

            // Only the light theme (any case here) gives the container the row background; other
            // themes use the dash_line_w drawable and leave the container's own background.
            if (AppSettings.getInstance().getTheme().equalsIgnoreCase("light"))
            {
                lineBG.setImageResource( R.drawable.dash_line);
                footerBG.setImageResource( R.drawable.dash_line);
                nativeView.setBackgroundResource( R.drawable.row_background);
            }
            else
            {
                lineBG.setImageResource( R.drawable.dash_line_w);
                footerBG.setImageResource( R.drawable.dash_line_w);
            }

            // Receives the container, both separators and the constant 1; the loaded ad is placed
            // there, not in this method.
            builder.forNativeAd(new NativeAdLoadListener(this, nativeView, lineBG, footerBG, 1));

            // Ad events go to a ConfigurableAdListener built with this fragment and the constant
            // 4.
            AdLoader adLoader = builder.withAdListener(
                    new ConfigurableAdListener(this, 4)
                    ).build();

            AdRequest.Builder requestBuilder;
            // Setting 2 adds the AdMob "npa" extra with value "1", the flag the network reads for
            // non-personalized ads; any other nonzero setting sends a default request.
            if (AppSettings.getInstance().getPersonalizedAds() == 2)
            {
                // Request non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                requestBuilder = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            else
            {
                requestBuilder = new AdRequest.Builder();
            }
            // The load runs in the background, and the two listeners above receive its results.
            adLoader.loadAd(requestBuilder.build());
        }
        catch (Exception ignored)
        { }
    }

    /**
     * @see androidx.fragment.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        try
        {
            // Stores index under the same key onCreate reads; any exception here, including one
            // thrown by super, is swallowed.
            outState.putInt("AWFragment:Index", this.index);

            super.onSaveInstanceState(outState);
        }
        catch (Exception ignored) { }
    }
}
