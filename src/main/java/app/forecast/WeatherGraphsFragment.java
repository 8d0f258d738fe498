/*
 * Builds a per-location daily forecast screen that shows either a list of days or five line
 * charts: temperature, wind, humidity, pressure and precipitation chance. onCreateView loads the
 * weather record at forecastIndex, fetches its daily summaries, inflates a light or dark layout
 * and picks the view from the stored list mode. The floating button gets a ViewToggleListener that
 * holds both views and the data. Each draw method turns the summaries into hellocharts points, one
 * x position per list entry, labels the x axis with the day, and sets a vertical range from the
 * values it saw. The draw methods and loadAd read resources through the activity field, so they
 * rely on onCreateView having set it first.
 */
package app.forecast;

import android.os.Bundle;
import com.drabeto.weather.controller.Typefaces;
import com.drabeto.weather.controller.PressureDisplay;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.WindDisplay;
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
import java.util.TimeZone;

import app.alerts.ConfigurableAdListener;
import app.alerts.DayForecastAdapter;
import app.alerts.LocationStore;
import app.alerts.AppSettings;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.Line;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherSummary;
import text.TextFormatter;
import dates.DateFormatter;

import lecho.lib.hellocharts.view.LineChartView;

public class WeatherGraphsFragment extends Fragment {
    /**
     * Static, so every instance shares it; it is passed as is to each DayForecastAdapter that
     * setupDayList builds.
     */
    public static boolean compactMode;
    /**
     * Inflated in onCreateView and returned from it; it stays null if there is no activity or
     * setup throws before inflation.
     */
    public View rootView = null;
    /**
     * Position of the location whose weather is shown; it is passed to
     * LocationStore.getWeatherData and kept across recreation under the key AWFragment:Index.
     */
    public int forecastIndex;
    /**
     * Set at the start of onCreateView; setupDayList, the draw methods and loadAd use it for
     * contexts and colors.
     */
    public FragmentActivity activity;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index is restored only when the bundle holds the key; otherwise forecastIndex keeps
        // its current value, 0 by default.
        if (savedInstanceState != null && savedInstanceState.containsKey("AWFragment:Index")) {
            forecastIndex = savedInstanceState.getInt("AWFragment:Index");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            activity = getActivity();
            // With no host activity nothing is inflated and null is returned.
            if (activity == null) return null;
            LocationStore manager = new LocationStore();
            WeatherData weather = manager.getWeatherData(forecastIndex);

            // The summaries are looked up by the id of the weather record, so the record must be
            // fetched first; the list and every graph share this one list.
            ArrayList<WeatherSummary> list = manager.getDailyForecasts(weather.id);

            // Only the exact string light selects the light layout; any other theme value,
            // including light in another case, gets the dark layout and font.
            if (AppSettings.getInstance().getTheme().equals("light")) {
                rootView = inflater.inflate(R.layout.forecast_10_day, container, false);
                Typefaces.overrideFonts(rootView.getContext(), rootView, "Archivo-Medium.ttf");
            } else {
                rootView = inflater.inflate(R.layout.forecast_10_day_dark, container, false);
                Typefaces.overrideFonts(rootView.getContext(), rootView, "Roboto-Light.ttf");
            }

            ListView listview = (ListView) rootView.findViewById(R.id.day_forecast_list);
            // The list and the scroll view each get their own listener built around this fragment,
            // so gestures are handled in whichever mode is visible.
            listview.setOnScrollListener(new SwipeScrollListener(this, listview, 0));
            // Built from the record's coordinates; the same object goes to the day list adapter
            // and to the toggle listener.
            StringRecord recWeatherSummary = new StringRecord(weather.latitude, weather.longitude);
            // set up floating action button
            FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
            ScrollView sv = (ScrollView) rootView.findViewById(R.id.graph_layout);
            sv.setOnTouchListener(new SwipeRefreshTouchListener(this, sv, 0));

            // The list mode setting is compared without case; any value other than list shows the
            // charts.
            if (AppSettings.getInstance().getForecastListMode().equalsIgnoreCase("list")) {
                sv.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                setupDayList(listview, list, recWeatherSummary);
                fab.setImageResource(R.drawable.ic_menu_line_chart); // change icon

            } else {
                sv.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                // Charts are filled only in this branch, so in list mode no chart data is set
                // during creation.
                drawTempGraph(rootView, list);
                drawWindGraph(rootView, list);
                drawHumidityGraph(rootView, list);
                drawPressureGraph(rootView, list);
                drawPrecipGraph(rootView, list);
                fab.setImageResource(R.drawable.ic_menu_list); // change icon
                // ad
                LinearLayout mAdLayout = (LinearLayout) rootView.findViewById(R.id.adLayout);
                // An ad is requested only when the layout has an adLayout view and the
                // personalized ads setting is non-zero; a setting of 0 means no request.
                if (mAdLayout != null) {
                    if (AppSettings.getInstance().getPersonalizedAds() != 0) {
                        loadAd(mAdLayout);
                    }
                }
            }
            // The toggle listener gets both views, the daily list, the coordinates record and the
            // button, so it can switch modes without reloading data.
            fab.setOnClickListener(new ViewToggleListener(this, sv, listview, list, recWeatherSummary, fab));

        } catch (Exception ex) {

        }
        // An exception anywhere above ends setup at that point; the view is returned as far as it
        // was built, or null if it was not yet inflated.
        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Remember the current page
        outState.putInt("AWFragment:Index", forecastIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the row layout by theme with the same exact light match as onCreateView, and hands the
     * adapter the summaries, the title record and the static compactMode flag.
     */
    public final void setupDayList(ListView listview, List<WeatherSummary> list, StringRecord recTitle) {
        if (AppSettings.getInstance().getTheme().equals("light")) {
            listview.setAdapter(new DayForecastAdapter(activity, R.layout.day_forecast_item, list, recTitle, compactMode));
        } else {
            listview.setAdapter(new DayForecastAdapter(activity, R.layout.day_forecast_item_dark, list, recTitle, compactMode));
        }
    }

    /**
     * Plots two filled series, the lows and the highs, in the unit chosen by the temperature
     * setting. x is the entry's position in the list, so a skipped entry leaves a gap: if entry 2
     * fails, points sit at 0, 1 and 3. maxY and minY track the lows, maxYMax and minYMax the
     * highs, and the viewport spans both.
     */
    public final void drawTempGraph(View rootView, List<WeatherSummary> list) {
        LineChartView chart = (LineChartView) rootView.findViewById(R.id.tempGraph);
        List<PointValue> pointsMin = new ArrayList<>();
        List<PointValue> pointsMax = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();

        // Each bound starts at the opposite extreme, so the first parsed value sets both the
        // minimum and the maximum.
        int maxY = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int minYMax = Integer.MAX_VALUE;
        int maxYMax = Integer.MIN_VALUE;
        int val = 0;
        for (WeatherSummary summary : list) {

            // A field that is missing or not an integer plots as 0 instead of skipping the day, so
            // text such as 12.5 gives a point at 0.
            int tempMin = 0;
            int tempMax = 0;
            try {
                // With temperature unit 1, the values come from the °C fields instead of
                // lowTemp and highTemp.
                if (AppSettings.getInstance().getTempUnit() == 1) {
                    try {
                        tempMin = Integer.parseInt(summary.lowTempCelsius);
                    } catch (Exception ex) {
                    }
                    try {
                        tempMax = Integer.parseInt(summary.highTempCelsius);
                    } catch (Exception ex) {
                    }
                } else {
                    try {
                        tempMin = Integer.parseInt(summary.lowTemp);
                    } catch (Exception ex) {
                    }
                    try {
                        tempMax = Integer.parseInt(summary.highTemp);

                    } catch (Exception ex) {
                    }
                }
                PointValue pMin = new PointValue(val, (float) tempMin);
                PointValue pMax = new PointValue(val, (float) tempMax);
                if (tempMin > maxY) maxY = tempMin;
                if (tempMin < minY) minY = tempMin;
                if (tempMax > maxYMax) maxYMax = tempMax;
                if (tempMax < minYMax) minYMax = tempMax;
                // Every graph takes its axis date from date, parsed as yyyy-MM-dd. If the
                // parse throws, the whole entry is skipped: it gets no point and no label.
                Date d = DateServices.getDateFromString(summary.date, "yyyy-MM-dd");
                String localDate = DateServices.GetDateByFormat(d, "MMM dd ", TimeZone.getDefault(), AppSettings.getInstance().isRemoveHourZero());
                AxisValue axis = new AxisValue(val);
                axis.setLabel(localDate);
                axisValues.add(axis);
                pointsMin.add(pMin);
                pointsMax.add(pMax);
            } catch (Exception ex) {
            }
            // The index advances even when the entry threw, keeping x equal to the entry's
            // position in the list.
            val++;
        }

        List<Line> lines = new ArrayList<>();
        // The lows line is added first and the highs second; both are filled and drawn with
        // markers and lines.
        Line line = new Line(pointsMin);
        line.setColor(activity.getResources().getColor(R.color.color_wg_bg_red));
        line.setStrokeWidth(1);
        line.setFilled(true);
        line.setHasPoints(true);
        line.setHasLines(true);
        lines.add(line);

        line = new Line(pointsMax);
        line.setColor(activity.getResources().getColor(R.color.color_wg_bg_blue));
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
        axisX.setLineColor(activity.getResources().getColor(R.color.color_wg_bg_red));
        axisY.setLineColor(activity.getResources().getColor(R.color.color_wg_bg_red));
        axisX.setTextColor(activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setTextColor(activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        // unit
        switch (AppSettings.getInstance().getTempUnit()) {
            case 1:
                axisY.setName(TextFormatter.getStringArray(R.array.weatherUnit)[0]);
                break;
            case 0:
                axisY.setName(TextFormatter.getStringArray(R.array.weatherUnit)[1]);
                break;

        }
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        // With negative infinity as the base value, the filled areas reach the bottom of the chart
        // instead of stopping at zero.
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        // Data is set before the viewports are copied, so getMaximumViewport below starts from the
        // bounds computed for these points.
        chart.setLineChartData(data);

        // a flat series gets an artificial top so the chart has some height
        if (maxY == minY) {
            // For lows that are all 10, the top becomes (10 + 1) * 2 = 22.
            val = (minY + 1) * 2;
            maxY = val;
        }
        if (maxYMax == minYMax) {
            val = (minYMax + 1) * 2;
            maxYMax = val;
        }
        // The range covers both series: lows from 5 to 9 and highs from 12 to 15 give a bottom of
        // 5 and a top of 15.
        int top = Math.max(maxY, maxYMax);
        int bottom = Math.min(minY, minYMax);
        // Two copies are needed: v becomes the maximum viewport and keeps the full horizontal
        // span, while viewport narrows the visible part to x 0 to 5, the first six positions.
        Viewport viewport = new Viewport(chart.getMaximumViewport());
        Viewport v = new Viewport(chart.getMaximumViewport());
        viewport.top = top;
        v.top = top;
        viewport.bottom = bottom;
        v.bottom = bottom;
        viewport.left = 0;
        viewport.right = 5;
        // The maximum viewport is set before the current one, so the current viewport is fitted
        // within the new bounds.
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(viewport);
    }


    /**
     * Plots one filled series of wind speeds, with the y axis named after the chosen wind unit;
     * its vertical range always starts at 0 and goes up to the highest speed.
     */
    public final void drawWindGraph(View rootView, List<WeatherSummary> list) {
        LineChartView chart = (LineChartView) rootView.findViewById(R.id.windGraph);
        List<PointValue> points = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        int maxY = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int val = 0;
        // Plots the wind speed in the chosen unit, as the daily list shows it, through
        // extractNumber. Only the text before the first space is parsed, and a failed parse plots 0.
        for (WeatherSummary summary : list) {
            try {
                int temp = 0;
                String umbrella = new WindDisplay().getWindDisplay(summary.windSpeed);
                umbrella = TextFormatter.extractNumber(umbrella);
                try {
                    // Only a failed number parse plots as 0 here; a null string from the steps
                    // above throws outside this try and skips the whole entry.
                    temp = Integer.parseInt(umbrella.split(" ")[0]);
                } catch (NumberFormatException ex) {
                }
                PointValue p = new PointValue(val, (float) temp);
                if (temp > maxY) maxY = temp;
                if (temp < minY) minY = temp;
                Date d = DateServices.getDateFromString(summary.date, "yyyy-MM-dd");
                String localDate = DateServices.GetDateByFormat(d, "MMM dd ", TimeZone.getDefault(), AppSettings.getInstance().isRemoveHourZero());
                AxisValue axis = new AxisValue(val);
                axis.setLabel(localDate);
                axisValues.add(axis);
                points.add(p);
            } catch (Exception ex) {
            }
            val++;
        }

        List<Line> lines = new ArrayList<>();
        Line line = new Line(points);
        line.setColor(activity.getResources().getColor(R.color.color_wg_bg_blue));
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
        axisX.setLineColor(activity.getResources().getColor(R.color.color_wg_bg_blue));
        axisY.setLineColor(activity.getResources().getColor(R.color.color_wg_bg_blue));
        axisX.setTextColor(activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setTextColor(activity.getResources().getColor(R.color.color_dark_mid_gray_dv));

        // The axis name is the wind unit entry whose value matches the stored setting, looked up
        // across the two parallel arrays.
        axisY.setName(TextFormatter.getEntryForValue(R.array.windUnit, R.array.windUnitValues, AppSettings.getInstance().getWindUnit()));
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);

        // Only the top is adjusted for a flat series because the bottom is pinned at 0, so speeds
        // of 0 all week give a top of 2.
        if (maxY == minY) {
            val = (minY + 1) * 2;
            maxY = val;
        }
        Viewport viewport = new Viewport(chart.getMaximumViewport());
        Viewport v = new Viewport(chart.getMaximumViewport());
        viewport.top = maxY;
        v.top = maxY;
        viewport.bottom = 0;
        v.bottom = 0;
        viewport.left = 0;
        viewport.right = 5;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(viewport);
    }

    /**
     * Plots humidity from its text form. Each entry is either a single percentage, tracked in
     * maxSingle and minSingle, or a pair a/b, where a goes to the first line and b to a second
     * line. One pair anywhere in the list sets isMax2 and switches the viewport to the pair
     * ranges.
     */
    public final void drawHumidityGraph(View rootView, List<WeatherSummary> list) {
        LineChartView chart = (LineChartView) rootView.findViewById(R.id.humiGraph);
        List<PointValue> points = new ArrayList<>();
        List<PointValue> pointsMax = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        // range of single values
        int maxSingle = Integer.MIN_VALUE;
        int minSingle = Integer.MAX_VALUE;
        // ranges of the two parts of "a/b" values
        int maxY = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxYMax = Integer.MIN_VALUE;
        int minYMax = Integer.MAX_VALUE;
        boolean isMax2 = false;
        int val = 0;
        for (WeatherSummary summary : list) {
            try {
                int temp = 0;
                int temp2 = 0;
                String umbrella = summary.humidityText;
                // Cutting at the first dot drops the fraction: 65.5% becomes 65%, then 65 once the
                // percent sign is removed.
                umbrella = umbrella.split("\\.")[0]; // remove decimal point
                umbrella = umbrella.replace("%", "").trim(); // remove % and trim
                // a value may hold two humidities as "a/b"
                if (umbrella.contains("/")) {
                    isMax2 = true;
                    try {
                        temp = Integer.parseInt(umbrella.split("\\/")[0]);
                    } catch (Exception ex) {
                    }
                    try {
                        // A trailing slash such as 70/ leaves no second part, so index 1 throws
                        // and temp2 stays 0.
                        temp2 = Integer.parseInt(umbrella.split("\\/")[1]);
                    } catch (Exception ex) {
                    }
                    PointValue p = new PointValue(val, temp);
                    PointValue p2 = new PointValue(val, temp2);
                    if (temp > maxY) maxY = temp;
                    if (temp < minY) minY = temp;
                    if (temp2 > maxYMax) maxYMax = temp2;
                    if (temp2 < minYMax) minYMax = temp2;
                    Date d = DateServices.getDateFromString(summary.date, "yyyy-MM-dd");
                    String localDate = DateServices.GetDateByFormat(d, "MMM dd ", TimeZone.getDefault(), AppSettings.getInstance().isRemoveHourZero());
                    AxisValue axis = new AxisValue(val);
                    axis.setLabel(localDate);
                    axisValues.add(axis);
                    points.add(p);
                    pointsMax.add(p2);
                } else {
                    try {
                        // A value that does not parse, such as empty text, still plots as 0 and
                        // counts toward the single range; null text throws at the split above and
                        // skips the entry.
                        temp = Integer.parseInt(umbrella);
                    } catch (Exception ex) {
                    }
                    if (temp > maxSingle) maxSingle = temp;
                    if (temp < minSingle) minSingle = temp;
                    PointValue p = new PointValue(val, temp);
                    Date d = DateServices.getDateFromString(summary.date, "yyyy-MM-dd");
                    String localDate = DateServices.GetDateByFormat(d, "MMM dd ", TimeZone.getDefault(), AppSettings.getInstance().isRemoveHourZero());
                    AxisValue axis = new AxisValue(val);
                    axis.setLabel(localDate);
                    axisValues.add(axis);
                    points.add(p);
                }


            } catch (Exception ex) {
            }
            val++;
        }

        List<Line> lines = new ArrayList<>();
        Line line = new Line(points);
        line.setColor(activity.getResources().getColor(R.color.color_wg_bg_green));
        line.setStrokeWidth(1);
        line.setHasPoints(true);
        line.setHasLines(true);
        lines.add(line);
        // The second line is added only when at least one pair was found, so lists of single
        // values draw one green line; neither humidity line is filled.
        if (pointsMax.size() > 0) {
            line = new Line(pointsMax);
            line.setColor(activity.getResources().getColor(R.color.color_wg_bg_blue));
            line.setStrokeWidth(1);
            line.setHasPoints(true);
            line.setHasLines(true);
            lines.add(line);
        }

        LineChartData data = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.setHasLines(true);
        Axis axisY = new Axis();
        axisY.setHasLines(true);
        axisX.setName(TextFormatter.getString(R.string.humidity));
        axisX.setLineColor(activity.getResources().getColor(R.color.color_wg_bg_green));
        axisY.setLineColor(activity.getResources().getColor(R.color.color_wg_bg_green));
        axisX.setTextColor(activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setTextColor(activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setName("%");
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);
        Viewport viewport;
        Viewport v;
        // Pair mode sizes the axis from both pair ranges as the temperature graph does; otherwise
        // the single range is used, with the same top rule for a flat series.
        if (isMax2) {

            if (maxY == minY) {
                val = (minY + 1) * 2;
                maxY = val;
            }
            if (maxYMax == minYMax) {
                val = (minYMax + 1) * 2;
                maxYMax = val;
            }
            int top = Math.max(maxY, maxYMax);
            int bottom = Math.min(minY, minYMax);
            viewport = new Viewport(chart.getMaximumViewport());
            v = new Viewport(chart.getMaximumViewport());
            viewport.top = top;
            v.top = top;
            viewport.bottom = bottom;
            v.bottom = bottom;


        } else {
            if (maxSingle == minSingle) {
                // For a flat 50 the top becomes 102, so the axis runs from 50 to 102.
                val = (minSingle + 1) * 2;
                maxSingle = val;
            }
            viewport = new Viewport(chart.getMaximumViewport());
            v = new Viewport(chart.getMaximumViewport());
            viewport.top = maxSingle;
            v.top = maxSingle;
            viewport.bottom = minSingle;
            v.bottom = minSingle;
        }
        viewport.left = 0;
        viewport.right = 5;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(viewport);
    }


    /**
     * Plots pressure in the chosen unit and labels each point with its value; a failed entry is
     * skipped and logged under the tag fillGraph.
     */
    public final void drawPressureGraph(View rootView, List<WeatherSummary> list) {
        LineChartView chart = (LineChartView) rootView.findViewById(R.id.pressureGraph);
        List<PointValue> points = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        int val = 0;
        // The unit label is resolved once before the loop, from the entry matching the stored
        // pressure setting.
        String unit = TextFormatter.getEntryForValue(R.array.pressureUnit, R.array.pressureUnitValues, AppSettings.getInstance().getPressureUnitSetting());
        float maxY = -Float.MIN_VALUE;
        float minY = Float.MAX_VALUE;
        for (WeatherSummary summary : list) {
            try {
                float pressureValue = 0;
                String pressure = summary.pressure;
                // PressureDisplay turns the stored value into display text; only its first token
                // is parsed, with a comma turned into a dot, so 1013,2 hPa plots as 1013.2.
                pressure = new PressureDisplay().getPressureDisplay(pressure);
                try {
                    pressureValue = DateFormatter.parseFloat(pressure.split(" ")[0].replace(",", "."));
                } catch (NumberFormatException ex) {
                }
                if (pressureValue > maxY) maxY = pressureValue;
                if (pressureValue < minY) minY = pressureValue;
                PointValue p = new PointValue(val, pressureValue);
                Date d = DateServices.getDateFromString(summary.date, "yyyy-MM-dd");
                String localDate = DateServices.GetDateByFormat(d, "MMM dd ", TimeZone.getDefault(), AppSettings.getInstance().isRemoveHourZero());
                AxisValue axis = new AxisValue(val);
                // Labels show the float as Java prints it, so 1013 appears as 1013.0.
                p.setLabel(String.valueOf(pressureValue));
                axis.setLabel(localDate);
                axisValues.add(axis);
                points.add(p);
            } catch (Exception ex) {
                Log.e("fillGraph", ex.getMessage(), ex);
            }
            val++;
        }

        List<Line> lines = new ArrayList<>();
        Line line = new Line(points);
        line.setColor(activity.getResources().getColor(R.color.color_wg_bg_magenta));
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
        axisX.setLineColor(activity.getResources().getColor(R.color.color_wg_bg_magenta));
        axisY.setLineColor(activity.getResources().getColor(R.color.color_wg_bg_magenta));
        axisX.setTextColor(activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setTextColor(activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setName(unit);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);

        if (maxY == minY) {
            // This is float arithmetic: a flat 1013.0 gives a top of 2028.0, with the bottom left
            // at 1013.0.
            maxY = (minY + 1) * 2;
        }
        Viewport viewport = new Viewport(chart.getMaximumViewport());
        Viewport v = new Viewport(chart.getMaximumViewport());
        viewport.top = maxY;
        v.top = maxY;
        viewport.bottom = minY;
        v.bottom = minY;
        viewport.left = 0;
        viewport.right = 5;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(viewport);
    }

    /**
     * Plots the precipitation chance as a filled series from a fixed bottom of 0; the pop text
     * goes straight to DateFormatter.parseFloat with no cleanup, and any failure skips the entry
     * with a log line.
     */
    public final void drawPrecipGraph(View rootView, List<WeatherSummary> list) {
        LineChartView chart = (LineChartView) rootView.findViewById(R.id.precipGraph);
        List<PointValue> points = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        float maxY = -Float.MIN_VALUE;
        float minY = Float.MAX_VALUE;
        int val = 0;
        for (WeatherSummary summary : list) {
            try {
                String precipitation = summary.pop;
                // Plots the chance of precipitation in percent.
                float precipValue = DateFormatter.parseFloat(precipitation);
                if (precipValue > maxY) maxY = precipValue;
                if (precipValue < minY) minY = precipValue;
                PointValue p = new PointValue(val, precipValue);
                Date d = DateServices.getDateFromString(summary.date, "yyyy-MM-dd");
                String localDate = DateServices.GetDateByFormat(d, "MMM dd ", TimeZone.getDefault(), AppSettings.getInstance().isRemoveHourZero());
                // Each point is labelled with its parsed value, so a pop of 40 shows as 40.0.
                p.setLabel(String.valueOf(precipValue));
                AxisValue axis = new AxisValue(val);
                axis.setLabel(localDate);
                axisValues.add(axis);
                points.add(p);
            } catch (Exception ex) {
                Log.e("fillGraph", ex.getMessage(), ex);
            }
            val++;
        }

        List<Line> lines = new ArrayList<>();
        Line line = new Line(points);
        line.setColor(activity.getResources().getColor(R.color.color_wg_bg_blue));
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
        axisX.setLineColor(activity.getResources().getColor(R.color.color_wg_bg_blue));
        axisY.setLineColor(activity.getResources().getColor(R.color.color_wg_bg_blue));
        axisX.setTextColor(activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setTextColor(activity.getResources().getColor(R.color.color_dark_mid_gray_dv));
        axisY.setName("%");
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);

        if (maxY == minY) {
            // With every day at 0 percent the top becomes 2, so the chart still has a visible
            // band; a flat 100 gives 202.
            maxY = (minY + 1) * 2;
        }
        Viewport viewport = new Viewport(chart.getMaximumViewport());
        Viewport v = new Viewport(chart.getMaximumViewport());
        viewport.top = maxY;
        v.top = maxY;
        viewport.bottom = 0;
        v.bottom = 0;
        viewport.left = 0;
        viewport.right = 5;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(viewport);
    }

    /**
     * Builds a native ad request for the given layout. Two full-width image views showing a dash
     * line are handed to NativeAdLoadListener with the layout, and a ConfigurableAdListener is
     * attached before the loader is built.
     */
    public final void loadAd(final LinearLayout mAdLayout) {
        try {
            // Returns early without an activity, because the builder and the image views need it
            // as a context.
            if (activity == null) return;

            AdLoader.Builder builder = new AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000");
            ImageView iv = new ImageView(activity);
            ImageView iv1 = new ImageView(activity);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // The height is set after the layout params are attached, so the WRAP_CONTENT height
            // is replaced by 2 pixels and FIT_XY stretches the dash line into a thin full-width
            // strip.
            iv.getLayoutParams().height = 2;
            iv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            iv1.setScaleType(ImageView.ScaleType.FIT_XY);
            iv1.getLayoutParams().height = 2;
            // Here the theme is compared without case, unlike onCreateView; only the light theme
            // also sets a background on the ad layout.
            if (AppSettings.getInstance().getTheme().equalsIgnoreCase("light")) {
                iv.setImageResource(R.drawable.dash_line);
                iv1.setImageResource(R.drawable.dash_line);
                mAdLayout.setBackgroundResource(R.drawable.row_background);
            } else {
                iv.setImageResource(R.drawable.dash_line_w);
                iv1.setImageResource(R.drawable.dash_line_w);
            }
            // The native ad listener and the ad listener are both registered on the builder before
            // build, so the built loader carries them.
            builder.forNativeAd(new NativeAdLoadListener(this, mAdLayout, iv, iv1, 0));
            AdLoader adLoader = builder.withAdListener(new ConfigurableAdListener(this, 3)).build();
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // request non-personalized ads
            if (AppSettings.getInstance().getPersonalizedAds() == 2) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            // Any exception while building or loading ends this method with no ad and nothing
            // logged.
            adLoader.loadAd(adRequestBuilder.build());
        } catch (Exception ex) {
        }

    }


}
