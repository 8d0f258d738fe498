/*
 * Inflates or reuses one row per WeatherSummary and writes the day's weekday, short date, high and
 * low, condition text, icon, humidity and wind into it. Any exception while filling is swallowed,
 * so a bad entry leaves its row partly filled or as it was instead of stopping the list.
 */
package app.alerts;

import android.app.Activity;
import com.drabeto.weather.controller.WindDisplay;
import com.drabeto.weather.controller.Typefaces;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.DateServices;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model.StringRecord;
import app.model.WeatherSummary;

import com.drabeto.weather.R;

import java.util.List;
import java.util.TimeZone;

import text.TextFormatter;
import weather.WeatherUtils;

/**
 * Fills the daily forecast rows of one place (place: first latitude, second longitude).
 */
public final class DayForecastAdapter extends ArrayAdapter {
    public final Activity activity;
    public final List forecasts;
    public final int layoutId;
    public final StringRecord place;
    public final boolean skipAnimation;

    /**
     * i is the row layout; the same list goes to ArrayAdapter and to forecasts, so the count the
     * list view asks for and the items read in getView come from one list.
     */
    public DayForecastAdapter(FragmentActivity fragmentActivity, int i, List list, StringRecord stringRecord, boolean skipAnimation) {
        super(fragmentActivity, i, list);
        this.activity = fragmentActivity;
        this.layoutId = i;
        this.forecasts = list;
        this.place = stringRecord;
        this.skipAnimation = skipAnimation;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // With a null parent the third inflate argument has no effect, and the row's root layout
        // parameters from XML are not applied.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(layoutId, null, true);
        try {
            // A wrong item type or an index outside the list throws here and is caught below.
            WeatherSummary day = (WeatherSummary) forecasts.get(position);
            // Days without a weekday leave the row as it is.
            if (!day.dayName.equals("")) {
                TextView daytxt = (TextView) convertView.findViewById(R.id.lblWeekday);
                TextView datetxt = (TextView) convertView.findViewById(R.id.lblDate);
                ImageView dayImg = (ImageView) convertView.findViewById(R.id.imgIconDay);
                TextView temptxt = (TextView) convertView.findViewById(R.id.lblTemps);
                TextView condtxt = (TextView) convertView.findViewById(R.id.lblCond);
                TextView humidtxt = (TextView) convertView.findViewById(R.id.lblHumedity);
                TextView windtxt = (TextView) convertView.findViewById(R.id.lblWinds);
                // The weekday is lowercased before it goes to getStringByName and the result is
                // upper-cased, so "Monday" is passed as "monday".
                daytxt.setText(StringHandler.getStringByName(day.dayName.toLowerCase()).toUpperCase());
                // The date is parsed with WS_DATE_FORMAT and shown with SHORT_DATE_FORMAT in the
                // device's default time zone, not the place's.
                datetxt.setText(DateServices.GetDateByFormat(DateServices.getDateFromString(day.date, DateServices.WS_DATE_FORMAT),
                        DateServices.SHORT_DATE_FORMAT, TimeZone.getDefault(), AppSettings.isRemoveHourZero()));
                temptxt.setText(TextFormatter.formatHighLow(day));
                condtxt.setText(StringHandler.getStringByName(WeatherUtils.getConditionText(day.icon)));
                // place gives the icon choice the place's coordinates; the provider setting is
                // read again for every row.
                dayImg.setImageResource(WeatherUtils.getIconResource(day.icon, this.place, 2, AppSettings.getWeatherProvider(), "void", "void", "void"));
                // The icon animates only when the setting allows it and the adapter was not built
                // with skipAnimation.
                if (AppSettings.isAllowAnimation() && !this.skipAnimation)
                    dayImg.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.small_to_normal_anim));
                humidtxt.setText(TextFormatter.getString(R.string.humidity) + ": " + TextFormatter.formatHumidity(day.humidityText));
                windtxt.setText(TextFormatter.getString(R.string.wind) + ": " + new WindDisplay().getWindDisplay(day.windSpeed));
                // Dark themes use Roboto Light; the light theme keeps the layout's font.
                if (!AppSettings.getTheme().equals("light")) {
                    daytxt.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    datetxt.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    temptxt.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    condtxt.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    humidtxt.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    windtxt.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                }
            }
        } catch (Exception exception) {
        }
        // The row is returned even when filling failed, so the list always gets a view.
        return convertView;
    }
}
