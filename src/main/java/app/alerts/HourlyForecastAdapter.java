/*
 * Binds hourly forecast entries to list rows: the hour and date labels, temperature, condition
 * icon and text, humidity, wind, precipitation, pressure and UV index. Fonts and icon padding are
 * chosen from the theme setting. Rows 10 and 20 also load a native ad into their adLayout when the
 * ad preference is not 0, while other rows clear that layout so a reused view carries no ad.
 * Errors during binding are logged and the row is returned as it stands.
 */
package app.alerts;

import android.app.Activity;
import com.drabeto.weather.controller.WindDisplay;
import com.drabeto.weather.controller.Typefaces;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.PressureDisplay;
import com.drabeto.weather.controller.DateServices;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.forecast.NativeAdLoadListener;
import app.model.HourlyForecast;
import app.model.StringRecord;

import com.drabeto.weather.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import dates.DateFormatter;
import text.TextFormatter;
import weather.WeatherUtils;

public final class HourlyForecastAdapter extends ArrayAdapter {
    /**
     * Supplies the layout inflater and the context for ads and animations; when it is null,
     * getView returns the given view untouched.
     */
    public final Activity activity;
    /**
     * Elements are cast to HourlyForecast when rows are bound; this is the same list handed to the
     * ArrayAdapter superclass.
     */
    public final List forecasts;
    /**
     * Passed, together with sunrise and each hour's time, to WeatherUtils.getIconResource when the
     * icon is picked.
     */
    public final String sunset;
    public final String sunrise;
    public final int layoutId;
    public final StringRecord place;
    public AppSettings settings;
    /**
     * When true, icons are not animated even if animation is allowed in settings.
     */
    public final boolean skipAnimation;

    public HourlyForecastAdapter(FragmentActivity fragmentActivity, int i, List list, StringRecord stringRecord, String sunrise, String sunset, boolean skipAnimation) {
        super(fragmentActivity, i, list);
        // Fills the settings reference that loadNativeAd reads.
        if(this.settings == null)
            this.settings = AppSettings.getInstance();
        this.sunrise = sunrise;
        this.sunset = sunset;
        this.place = stringRecord;
        this.activity = fragmentActivity;
        this.layoutId = i;
        this.forecasts = list;
        this.skipAnimation = skipAnimation;
    }

    /**
     * Builds and starts a native ad request for one row's container. The loaded ad goes to
     * NativeAdLoadListener, which gets this adapter, the container and a divider image, and ad
     * events go to ConfigurableAdListener. Any exception during setup is swallowed, leaving the
     * container as it was.
     */
    public final void loadNativeAd(final LinearLayout linearLayout) {
        final AppSettings settings = this.settings;
        Context context = activity;
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
            final ImageView imageView = new ImageView(context);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the height is then forced to 2 px to
            // make a thin divider line.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
            imageView.getLayoutParams().height = 2;
            // The light theme uses the dark dashed line and sets a row background; other themes
            // use the white line and leave the background alone.
            if (AppSettings.getTheme().equalsIgnoreCase("light")) {
                imageView.setImageResource(R.drawable.dash_line);
                linearLayout.setBackgroundResource(R.drawable.row_background);
            } else
                imageView.setImageResource(R.drawable.dash_line_w);
            imageView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.screen_padding_1), 0,
                    context.getResources().getDimensionPixelSize(R.dimen.screen_padding_1), 0);
            builder.forNativeAd(new NativeAdLoadListener(this, linearLayout, imageView, null, 2));
            AdLoader adLoader = builder.withAdListener(new ConfigurableAdListener(this, 2)).build();
            AdRequest.Builder builder1;
            // Preference 2 asks for non-personalized ads by adding npa=1 to the AdMob extras; any
            // other value sends a plain request.
            if (AppSettings.getPersonalizedAds() == 2) {
                // Request non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder1 = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
            } else {
                builder1 = new AdRequest.Builder();
            }
            adLoader.loadAd(builder1.build());
        } catch (Exception exception) {}
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        List forecasts = this.forecasts;
        Activity activity = this.activity;
        if (activity == null)
            return convertView;
        // Inflates only when there is no recycled view; with a null root, the attach flag has no
        // effect.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(layoutId, null, true);
        try {
            // An empty list, or an entry whose time is empty, returns the row unchanged and skips
            // the ad handling.
            if ((forecasts.size() > 0) && (!((HourlyForecast)forecasts.get(position)).time.equals(""))) {
                TextView tvHour = (TextView)convertView.findViewById(R.id.txt_hour);
                TextView tvDate = (TextView)convertView.findViewById(R.id.txt_date);
                ImageView imageIcon = (ImageView)convertView.findViewById(R.id.img_icon_hour);
                TextView tvTemp = (TextView)convertView.findViewById(R.id.txt_temp_hour);
                TextView tvCond = (TextView)convertView.findViewById(R.id.txt_cond_hour);
                TextView tvPrecip = (TextView)convertView.findViewById(R.id.txt_precip_hour);
                TextView tvHumi = (TextView)convertView.findViewById(R.id.txt_humi_hour);
                TextView tvWind = (TextView)convertView.findViewById(R.id.txt_wind_hour);
                TextView tvPress = (TextView)convertView.findViewById(R.id.txt_pressure_hour);
                TextView tvUvi = (TextView)convertView.findViewById(R.id.txt_uvi_hour);
                // Right-to-left languages format the hour with the default locale; both paths
                // apply the remove-leading-zero setting.
                if (AppUtils.isRtlLanguage()) {
                    Locale locale = Locale.getDefault();
                    String hourTime = ((HourlyForecast)forecasts.get(position)).time;
                    tvHour.setText(DateFormatter.formatHourLocalized(hourTime, locale, AppSettings.isRemoveHourZero()));
                } else {
                    String hourTime = ((HourlyForecast)forecasts.get(position)).time;
                    tvHour.setText(DateFormatter.formatHour(hourTime, AppSettings.isRemoveHourZero()));
                }
                // The date is the part before "T" in the time string, parsed as yyyy-MM-dd and
                // shown as weekday, month and day in the device time zone.
                Date date = DateServices.getDateFromString(((HourlyForecast)forecasts.get(position)).time.split("T")[0], "yyyy-MM-dd");
                TimeZone timeZone = TimeZone.getDefault();
                tvDate.setText(DateServices.GetDateByFormat(date, "E, MMM dd ", timeZone, AppSettings.isRemoveHourZero()));
                tvTemp.setText(TextFormatter.formatTemperature((HourlyForecast)forecasts.get(position)));
                int imageResource = WeatherUtils.getIconResource(((HourlyForecast)forecasts.get(position)).icon, this.place, 3, AppSettings.getWeatherProvider(), this.sunrise, this.sunset, ((HourlyForecast)forecasts.get(position)).time);
                imageIcon.setImageResource(imageResource);
                // Light theme with iconset 1 pads the icon by 20 dp on every side; in other cases
                // the padding is not set, so a reused row keeps whatever it had.
                if (AppSettings.getTheme().equalsIgnoreCase("light") && (AppSettings.getThemeIconset() == 1))
                    imageIcon.setPadding(AppUtils.dpToPx(20, activity), AppUtils.dpToPx(20, activity), AppUtils.dpToPx(20, activity), AppUtils.dpToPx(20, activity));
                if (AppSettings.isAllowAnimation() && !(this.skipAnimation))
                    imageIcon.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.scale));
                // The icon code is mapped to a string resource name, which is then resolved to the
                // localized condition text.
                String conditionText = WeatherUtils.getConditionText(((HourlyForecast)forecasts.get(position)).icon);
                tvCond.setText(StringHandler.getStringByName(conditionText));
                String humidity = ((HourlyForecast)forecasts.get(position)).humidity;
                String humidityLabel = TextFormatter.getString(R.string.humidity);
                StringBuilder humidityBuilder = new StringBuilder(humidityLabel);
                humidityBuilder.append(": ");
                tvHumi.setText(humidityBuilder.toString() + TextFormatter.formatHumidity(humidity));
                String windLabel = TextFormatter.getString(R.string.wind);
                StringBuilder windBuilder = new StringBuilder(windLabel);
                windBuilder.append(": ");
                // A null wind value leaves only the label with nothing after it.
                tvWind.setText(windBuilder.toString() + (((HourlyForecast)forecasts.get(position)).wind != null ? new WindDisplay().getWindDisplay(((HourlyForecast)forecasts.get(position)).wind) : ""));
                String precipitation = TextFormatter.formatPrecipitation((HourlyForecast)forecasts.get(position));
                tvPrecip.setText(precipitation);
                // Pressure and UV index come as "pressure|uvi"
                String press_uvi = ((HourlyForecast)forecasts.get(position)).pressure;
                // An empty field, or one with no "|", leaves the pressure and UV views empty
                // on a reused row.
                tvPress.setText("");
                tvUvi.setText("");
                if (!press_uvi.trim().equals("")) {
                    // split takes a regex, so the pipe is escaped. For example, "1013|5" gives
                    // pressure "1013" and UV "5", while "1013|" splits into one part, since
                    // trailing empties are dropped, and sets neither view.
                    String[] press_uvi_spl = press_uvi.split("\\|");
                    if (press_uvi_spl.length > 1) {
                        String press = press_uvi_spl[0];
                        String presstxt = TextFormatter.getString(R.string.pressure);
                        StringBuilder pressbr = new StringBuilder(presstxt);
                        pressbr.append(": ");
                        presstxt = new PressureDisplay().getPressureDisplay(press);
                        tvPress.setText(pressbr.toString() + presstxt);
                        String uvi = press_uvi_spl[1];
                        // A blank UV part leaves the UV text empty while pressure is still
                        // set.
                        if (!uvi.trim().equals("")) {
                            String uvitxt = TextFormatter.getString(R.string.uvi);
                            StringBuilder uviBuilder = new StringBuilder(uvitxt);
                            uviBuilder.append(": ");
                            String uvinum = TextFormatter.formatUvi(press_uvi_spl[1]);
                            tvUvi.setText(uviBuilder.toString() + uvinum);
                        }
                    }
                }
                // Exact comparison: only "light" selects Archivo Medium, and every other value,
                // including other casings, selects Roboto Light.
                if (!AppSettings.getTheme().equals("light")) {
                    tvHour.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    tvDate.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    tvTemp.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    tvCond.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    tvPrecip.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    tvHumi.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    tvWind.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    tvPress.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                    tvUvi.setTypeface(Typefaces.get("Roboto-Light.ttf"));
                } else {
                    tvHour.setTypeface(Typefaces.get("Archivo-Medium.ttf"));
                    tvDate.setTypeface(Typefaces.get("Archivo-Medium.ttf"));
                    tvTemp.setTypeface(Typefaces.get("Archivo-Medium.ttf"));
                    tvCond.setTypeface(Typefaces.get("Archivo-Medium.ttf"));
                    tvPrecip.setTypeface(Typefaces.get("Archivo-Medium.ttf"));
                    tvHumi.setTypeface(Typefaces.get("Archivo-Medium.ttf"));
                    tvWind.setTypeface(Typefaces.get("Archivo-Medium.ttf"));
                    tvPress.setTypeface(Typefaces.get("Archivo-Medium.ttf"));
                    tvUvi.setTypeface(Typefaces.get("Archivo-Medium.ttf"));
                }
            } else {
                return convertView;
            }
        } catch (Exception exception) {
            Log.e("Exception", "", (Throwable)exception);
            return convertView;
        }
        try {
            // Rows without an ad clear the container, because a recycled view may still hold an ad
            // from row 10 or 20; the null check covers only the ad branch.
            LinearLayout adLayout = convertView.findViewById(R.id.adLayout);
            // Native ads are shown in rows 10 and 20
            if ((AppSettings.getPersonalizedAds() != 0) && ((position == 10) || (position == 20))) {
                if (adLayout != null) {
                    loadNativeAd(adLayout);
                }
            } else
                adLayout.removeAllViews();
        } catch (Exception exception2) {
            Log.e("Exception", "", (Throwable)exception2);
        }
        return convertView;
    }
}
