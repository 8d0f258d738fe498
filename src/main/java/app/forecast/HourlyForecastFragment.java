package app.forecast;

import android.os.Bundle;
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
import app.alerts.FontHelper;
import app.alerts.HourlyForecastAdapter;
import app.alerts.LocationStore;
import app.alerts.WeatherHelper;
import app.format.TextFormatter;
import app.model.HourlyForecast;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherDetails;
import app.util.DateFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Shows the hourly forecast for one saved location, either as a scrolling list or as five line
 * charts (temperature, wind, humidity, pressure, precipitation), and toggles between them with the
 * floating button.
 */
public class HourlyForecastFragment extends Fragment
{
    public int                      index;
    /**
     * Static, so the expanded state is shared by every instance of this fragment and outlives any
     * single one; the list adapter receives it when it is built.
     */
    public static boolean           expanded;
    public View                     rootView = null;
    public FragmentActivity         activity;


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
        // The key must match the one written in onSaveInstanceState, or the restored page falls
        // back to index 0 and shows the first location.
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
        // Any exception while building the view is only logged, so the caller may receive a partly
        // set up rootView, or null if inflation itself failed.
        super.onCreateView(inflater, container, savedInstanceState);

        try
        {
            activity = getActivity();
            // Without an attached activity no resources or adapters can be created, so no view is
            // returned at all.
            if (activity == null) return null;

            String fontName;
            if (WeatherHelper.getInstance().getTheme().equals("light"))
            {
                rootView = inflater.inflate(R.layout.hourly_weather, container, false);
                fontName = "Archivo-Medium.ttf";
            }
            else
            {
                rootView = inflater.inflate(R.layout.hourly_weather_dark, container, false);
                fontName = "Roboto-Light.ttf";
            }
            FontHelper.applyFont(fontName, rootView);

            LocationStore source = new LocationStore();

            // index picks the location; the hourly entries are then looked up by that location's
            // id, so both must come from the same store.
            WeatherData weather = source.getWeatherData(this.index);
            List<HourlyForecast> forecasts = source.getHourlyForecasts(weather.id);
            StringRecord tempString = new StringRecord(weather.tempUnit, weather.tempUnitValue);
            WeatherDetails details = weather.current.details;
            String pressureUnit = details.pressureString;
            String windUnit = details.windString;

            ListView hour_forecast = rootView.findViewById(R.id.hour_forecast_list);
            hour_forecast.setOnScrollListener(new SwipeScrollListener(this, hour_forecast, 1));

            FloatingActionButton visButton = rootView.findViewById(R.id.fab);
            ScrollView graphs = rootView.findViewById(R.id.graph_layout);
            graphs.setOnTouchListener(new SwipeRefreshTouchListener(this, graphs, 1));

            // Only the visible mode is populated here; the other one is filled later by the toggle
            // listener, which gets everything it needs passed in below.
            if (WeatherHelper.getInstance().getForecastListMode().equalsIgnoreCase("list"))
            {
                graphs.setVisibility(View.GONE);
                hour_forecast.setVisibility(View.VISIBLE);
                setupHourlyList(hour_forecast, forecasts, tempString, pressureUnit, windUnit);
                visButton.setImageResource(R.drawable.ic_menu_line_chart);
            }
            else
            {
                graphs.setVisibility(View.VISIBLE);
                hour_forecast.setVisibility(View.GONE);
                setupTempChart(rootView, forecasts);
                setupWindChart(rootView, forecasts);
                setupHumidityChart(rootView, forecasts);
                setupPressureChart(rootView, forecasts);
                setupPrecipChart(rootView, forecasts);
                visButton.setImageResource(R.drawable.ic_menu_list);

                LinearLayout nativeView = rootView.findViewById(R.id.adLayout);
                // A personalized-ads setting of 0 means no ad is requested; any other value loads
                // one, and loadNativeAd treats 2 as non-personalized.
                if (nativeView != null && WeatherHelper.getInstance().getPersonalizedAds() != 0)
                {
                    loadNativeAd(nativeView);
                }
            }

            visButton.setOnClickListener(new ViewToggleListener2(this, graphs,
                                                                 hour_forecast, forecasts, tempString,
                                                                 pressureUnit, windUnit, visButton));
        }
        catch (Exception e)
        {
            Log.e("Exception", "", e);
        }

        return rootView;
    }

    /**
     * Builds the list adapter with the row layout that matches the current theme and the shared
     * expanded flag.
     */
    public final void setupHourlyList(ListView hour_forecast, List<HourlyForecast> forecasts, StringRecord tempString,
                                      String pressureUnit, String windUnit)
    {
        HourlyForecastAdapter adapter;
        if (WeatherHelper.getInstance().getTheme().equals("light"))
        {
            adapter = new HourlyForecastAdapter(this.activity,
                                                R.layout.hour_forecast_item, forecasts, tempString,
                                                pressureUnit, windUnit, expanded);
        }
        else
        {
            adapter = new HourlyForecastAdapter(this.activity,
                                                R.layout.hour_forecast_item_dark, forecasts, tempString,
                                                pressureUnit, windUnit, expanded);
        }
        hour_forecast.setAdapter(adapter);
    }

    /**
     * Plots wind speed per hour. Every chart method follows the same pattern: one point per usable
     * entry at x = its position in the list, a day suffix on the first point of each calendar day,
     * an hour label on the x axis, and a viewport five units wide.
     */
    public final void setupWindChart(View base, List<HourlyForecast> forecasts)
    {
        LineChartView graph = base.findViewById(R.id.windGraph);

        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        String lastDay = "";
        // This counter advances for every entry, even ones that throw, so x positions always match
        // the entry's place in the list and a failed entry leaves a gap rather than shifting later
        // hours left.
        float index = 0.0f;
        int maxValue = Integer.MIN_VALUE;
        int minValue = Integer.MAX_VALUE;
        for (HourlyForecast forecast : forecasts)
        {
            try
            {
                String windValue = TextFormatter.formatWindSpeed(forecast.wind);
                int currentValue = 0;
                try
                {
                    // Takes the number before the first space of the formatted speed, e.g. "12
                    // km/h" gives 12; if that is not an integer the point is plotted at 0.
                    currentValue = Integer.parseInt(windValue.split(" ")[0]);
                } catch (NumberFormatException ignored) { }

                if (currentValue > maxValue) maxValue = currentValue;
                if (currentValue < minValue) minValue = currentValue;

                PointValue point = new PointValue(index, currentValue);
                // dateTime is split at "T" and only the date part is parsed, e.g.
                // "2024-03-05T14:00" becomes the day string for that date; the hour comes from
                // formatHour below.
                Date date = DateFormatter.parseDate(forecast.dateTime.split("T")[0], "yyyy-MM-dd");
                String temp = DateFormatter.formatDate(date,
                                         "E, MMM dd ", TimeZone.getDefault(),
                                         WeatherHelper.getInstance().isRemoveHourZero());
                // lastDay starts empty, so the very first point always carries the day suffix,
                // e.g. "12 (Tue, Mar 05 )"; later points of the same day show only the value.
                if (!lastDay.equals( temp))
                {
                    lastDay = temp;
                    point.setLabel(String.valueOf(currentValue) + " (" + lastDay + ")");
                }
                else
                {
                    point.setLabel(String.valueOf(currentValue));
                }

                String legend;
                // Right-to-left languages use the locale-aware hour formatter; others use the
                // plain one. Both honour the remove-leading-zero setting.
                if (AppUtils.isRtlLanguage())
                {
                    legend = DateFormatter.formatHourLocalized(forecast.dateTime, Locale.getDefault(),
                                              WeatherHelper.getInstance().isRemoveHourZero());
                }
                else
                {
                    legend = DateFormatter.formatHour(forecast.dateTime,
                            WeatherHelper.getInstance().isRemoveHourZero());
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
        line.a(this.activity.getResources().getColor(R.color.color_wg_bg_blue));
        line.l = 1;
        line.b();
        line.k = true;
        line.h = true;
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.d = true;

        Axis axisY = new Axis();
        axisY.d = true;

        axisX.name = TextFormatter.getString(R.string.wind);
        axisX.e = this.activity.getResources().getColor(R.color.color_wg_bg_blue);
        axisY.e = this.activity.getResources().getColor(R.color.color_wg_bg_blue);
        axisX.f = this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv);
        axisY.f = this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv);

        axisY.name = TextFormatter.getEntryName(R.array.windUnit, R.array.windUnitValues, WeatherHelper.getInstance().getWindUnit());

        data.a = axisX;
        data.b_3 = axisY;
        data.e = Float.NEGATIVE_INFINITY;
        graph.setLineChartData(data);

        // Avoid a zero-height range
        if (maxValue == minValue) maxValue = (maxValue + 1) * 2;

        Viewport port = new Viewport(graph.getMaximumViewport());
        Viewport maxPort = new Viewport(graph.getMaximumViewport());
        port.top = maxValue;
        // Wind is drawn from a zero baseline rather than from the smallest value.
        port.bottom =  0;
        maxPort.top = maxValue;
        maxPort.bottom =  0;
        port.left = 0;
        // The current viewport shows x from 0 to 5, about six hours; the rest is reached by
        // scrolling inside the maximum viewport, whose horizontal range comes from the chart data.
        port.right = 5.0f;
        graph.setMaximumViewport(maxPort);
        graph.setCurrentViewport(port);
    }

    /**
     * Plots pressure per hour, with the y range running from the lowest to the highest reading.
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
                // Blank entries are skipped but still advance the x position, keeping hours
                // aligned with the other charts.
                if (pressureValue.trim().equals(""))
                {
                    index++;
                    continue;
                }
                String[] temp = pressureValue.split("\\|");
                // Only values containing a "|" are plotted, using the part before the first "|";
                // entries without one produce no point and no axis label.
                if (temp.length > 1)
                {
                    pressureValue = TextFormatter.formatPressure(temp[0]);
                    float pressure = 0;
                    try
                    {
                        // The first token of the formatted pressure is parsed after turning a
                        // decimal comma into a point, e.g. "1013,2 hPa" gives 1013.2; on failure
                        // the point is 0.
                        pressure = DateFormatter.parseFloat(pressureValue.split(" ")[0].replace(",", "."));
                    } catch (NumberFormatException ignored) { }
                    if (pressure > maxValue) maxValue = pressure;
                    if (pressure < minValue) minValue = pressure;

                    PointValue point = new PointValue(index, pressure);

                    Date date = DateFormatter.parseDate(forecast.dateTime.split("T")[0], "yyyy-MM-dd");
                    String dayString = DateFormatter.formatDate(date,
                                             "E, MMM dd ", TimeZone.getDefault(),
                            WeatherHelper.getInstance().isRemoveHourZero());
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
                        legend = DateFormatter.formatHourLocalized(forecast.dateTime, Locale.getDefault(),
                                                  WeatherHelper.getInstance().isRemoveHourZero());
                    }
                    else
                    {
                        legend = DateFormatter.formatHour(forecast.dateTime,
                                WeatherHelper.getInstance().isRemoveHourZero());
                    }
                    AxisValue label = new AxisValue(index);
                    label.setLabel(legend);
                    axisValues.add(label);

                    values.add(point);
                }
            }
            catch (Exception e)
            {
                Log.e("fillGraph", e.getMessage(), e);
            }
            index++;
        }

        List<Line> lines = new ArrayList<>();
        Line line = new Line(values);
        line.a(this.activity.getResources().getColor(R.color.color_wg_bg_magenta));
        line.l = 1;
        line.b();
        line.k = true;
        line.h = true;
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.d = true;
        Axis axisY = new Axis();
        axisY.d = true;

        axisX.name = TextFormatter.getString(R.string.pressure);
        axisX.e = this.activity.getResources().getColor(R.color.color_wg_bg_magenta);
        axisY.e = this.activity.getResources().getColor(R.color.color_wg_bg_magenta);
        axisX.f = this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv);
        axisY.f = this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv);

        axisY.name = TextFormatter.getEntryName(R.array.pressureUnit, R.array.pressureUnitValues, WeatherHelper.getInstance().getPressureUnitSetting());

        data.a = axisX;
        data.b_3 = axisY;
        data.e = Float.NEGATIVE_INFINITY;
        graph.setLineChartData(data);

        // Avoid a zero-height range
        if (maxValue == minValue) maxValue = (minValue + 1) * 2;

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
     * Plots relative humidity per hour as whole percentages.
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
                // Drops everything from the first dot and any percent sign, e.g. "65.0%" gives 65
                // and "70%" gives 70; anything else non-numeric throws and that hour gets no
                // point.
                int curHumidity = Integer.parseInt(forecast.humidity.split("\\.")[0].replace("%", "").trim());
                if (curHumidity > maxValue) maxValue = curHumidity;
                if (curHumidity < minValue) minValue = curHumidity;
                PointValue point = new PointValue(index, curHumidity);

                Date date = DateFormatter.parseDate(forecast.dateTime.split("T")[0], "yyyy-MM-dd");
                String dayString = DateFormatter.formatDate(date,
                        "E, MMM dd ", TimeZone.getDefault(),
                        WeatherHelper.getInstance().isRemoveHourZero());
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
                    legend = DateFormatter.formatHourLocalized(forecast.dateTime, Locale.getDefault(),
                                              WeatherHelper.getInstance().isRemoveHourZero());
                }
                else
                {
                    legend = DateFormatter.formatHour(forecast.dateTime,
                            WeatherHelper.getInstance().isRemoveHourZero());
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
        line.a(this.activity.getResources().getColor(R.color.color_wg_bg_green));
        line.l = 1;
        line.k = true;
        line.h = true;
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.d = true;
        Axis axisY = new Axis();
        axisY.d = true;

        axisX.name = TextFormatter.getString(R.string.humidity);
        axisX.e = this.activity.getResources().getColor(R.color.color_wg_bg_green);
        axisY.e = this.activity.getResources().getColor(R.color.color_wg_bg_green);
        axisX.f = this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv);
        axisY.f = this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv);

        axisY.name = "%";

        data.a = axisX;
        data.b_3 = axisY;
        data.e = Float.NEGATIVE_INFINITY;
        graph.setLineChartData(data);

        // Avoid a zero-height range
        if (maxValue == minValue) maxValue = (minValue + 1) * 2;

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
     * Plots the precipitation value parsed from each entry, drawn from a zero baseline.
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
                // A parse failure throws out of the whole step, so that hour is logged and gets no
                // point or axis label.
                float precipProb = TextFormatter.parsePrecip(forecast.precip);
                if (precipProb > maxValue) maxValue = precipProb;
                if (precipProb < minValue) minValue = precipProb;
                PointValue point = new PointValue(index, precipProb);

                Date date = DateFormatter.parseDate(forecast.dateTime.split("T")[0], "yyyy-MM-dd");
                String dayString = DateFormatter.formatDate(date,
                        "E, MMM dd ", TimeZone.getDefault(),
                        WeatherHelper.getInstance().isRemoveHourZero());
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
                    legend = DateFormatter.formatHourLocalized(forecast.dateTime, Locale.getDefault(),
                                              WeatherHelper.getInstance().isRemoveHourZero());
                }
                else
                {
                    legend = DateFormatter.formatHour(forecast.dateTime,
                            WeatherHelper.getInstance().isRemoveHourZero());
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
        line.a(this.activity.getResources().getColor(R.color.color_wg_bg_blue));
        line.l = 1;
        line.b();
        line.k = true;
        line.h = true;
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.d = true;
        Axis axisY = new Axis();
        axisY.d = true;

        axisX.name = TextFormatter.getString(R.string.precip);
        axisX.e = this.activity.getResources().getColor(R.color.color_wg_bg_blue);
        axisY.e = this.activity.getResources().getColor(R.color.color_wg_bg_blue);
        axisX.f = this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv);
        axisY.f = this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv);

        axisY.name = TextFormatter.getEntryName(R.array.precipUnitNames, R.array.precipUnit, WeatherHelper.getInstance().getPrecipUnit());

        data.a = axisX;
        data.b_3 = axisY;
        data.e = Float.NEGATIVE_INFINITY;
        graph.setLineChartData(data);

        // Avoid a zero-height range
        if (maxValue == minValue) maxValue = (minValue + 1) * 2;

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
     * Plots temperature per hour in the unit chosen in the settings.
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
                // Unit setting 1 reads temperature, any other setting reads altTemperature; the
                // value must be a plain integer string or that hour is dropped.
                int curTemp = Integer.parseInt(WeatherHelper.getInstance().getTempUnit() == 1 ?
                        forecast.temperature : forecast.altTemperature);
                if (curTemp > maxValue) maxValue = curTemp;
                if (curTemp < minValue) minValue = curTemp;
                PointValue point = new PointValue(index, curTemp);

                Date date = DateFormatter.parseDate(forecast.dateTime.split("T")[0], "yyyy-MM-dd");
                String dayString = DateFormatter.formatDate(date,
                        "E, MMM dd ", TimeZone.getDefault(),
                        WeatherHelper.getInstance().isRemoveHourZero());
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
                    legend = DateFormatter.formatHourLocalized(forecast.dateTime, Locale.getDefault(),
                                              WeatherHelper.getInstance().isRemoveHourZero());
                }
                else
                {
                    legend = DateFormatter.formatHour(forecast.dateTime,
                            WeatherHelper.getInstance().isRemoveHourZero());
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
        line.a(this.activity.getResources().getColor(R.color.color_wg_bg_red));
        line.l = 1;
        line.b();
        line.k = true;
        line.h = true;
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.d = true;
        Axis axisY = new Axis();
        axisY.d = true;

        axisX.name = TextFormatter.getString(R.string.temprature);
        axisX.e = this.activity.getResources().getColor(R.color.color_wg_bg_red);
        axisY.e = this.activity.getResources().getColor(R.color.color_wg_bg_red);
        axisX.f = this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv);
        axisY.f = this.activity.getResources().getColor(R.color.color_dark_mid_gray_dv);

        String tempSuffix;
        // The axis name takes the opposite array slot from the setting (0 uses entry 1, 1 uses
        // entry 0), so the array order and this mapping must change together; any other setting
        // leaves the axis unnamed.
        switch (WeatherHelper.getInstance().getTempUnit())
        {
            case 0:
                tempSuffix = TextFormatter.getStringArray(R.array.weatherUnit)[1];
                axisY.name = tempSuffix;
                break;
            case 1:
                tempSuffix = TextFormatter.getStringArray(R.array.weatherUnit)[0];
                axisY.name = tempSuffix;
                break;
        }

        data.a = axisX;
        data.b_3 = axisY;
        data.e = Float.NEGATIVE_INFINITY;
        graph.setLineChartData(data);

        // Avoid a zero-height range
        if (maxValue == minValue) maxValue = (minValue + 1) * 2;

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
     * Requests one native ad into nativeView, framed by two thin divider images whose look follows
     * the theme; any failure is swallowed so the charts still show.
     */
    public final void loadNativeAd(LinearLayout nativeView)
    {
        try
        {
            if (activity == null) return;
            AdLoader.Builder builder = new AdLoader.Builder(this.activity, "ca-app-pub-0000000000000000/0000000000");

            ImageView lineBG = new ImageView(this.activity);
            ImageView footerBG = new ImageView(this.activity);
            lineBG.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            lineBG.setScaleType(ImageView.ScaleType.FIT_XY);
            // The dividers are fixed at 2 pixels high, stretched across the full width by FIT_XY.
            lineBG.getLayoutParams().height = 2;
            footerBG.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            footerBG.setScaleType(ImageView.ScaleType.FIT_XY);
            footerBG.getLayoutParams().height = 2;

            if (WeatherHelper.getInstance().getTheme().equalsIgnoreCase("light"))
            {
                lineBG.setImageResource( R.drawable.dash_line);
                footerBG.setImageResource( R.drawable.dash_line);
                // Only the light theme sets a row background on the ad container; the dark theme
                // keeps the layout's own.
                nativeView.setBackgroundResource( R.drawable.row_background);
            }
            else
            {
                lineBG.setImageResource( R.drawable.dash_line_w);
                footerBG.setImageResource( R.drawable.dash_line_w);
            }

            builder.forNativeAd(new NativeAdLoadListener(this, nativeView, lineBG, footerBG, 1));

            AdLoader adLoader = builder.withAdListener(
                    new ConfigurableAdListener(this, 4)
                    ).build();

            AdRequest.Builder requestBuilder;
            // Setting 2 adds the AdMob "npa" extra with value "1", which asks for non-personalized
            // ads; other non-zero settings send a plain request.
            if (WeatherHelper.getInstance().getPersonalizedAds() == 2)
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
            // Stored under the same key onCreate reads, so the fragment reopens on the same
            // location after recreation.
            outState.putInt("AWFragment:Index", this.index);

            super.onSaveInstanceState(outState);
        }
        catch (Exception ignored) { }
    }
}
