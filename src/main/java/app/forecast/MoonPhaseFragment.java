/*
 * A ViewPager page that shows the moon phase for one saved location: its name, icon, age and
 * illumination for the current moment, plus phase, icon and illumination for the next five
 * forecast days. onCreateView loads the location for pageIndex and its daily forecasts from
 * LocationStore, inflates a light or dark layout, and hands both to fillControls. The live clock
 * label gets its zone from getTimeZoneForView. A receiver for tick, time-set and zone-change
 * broadcasts is registered in onCreate and unregistered in onDestroy. pageIndex survives
 * recreation through the saved-state bundle.
 */
package app.forecast;

import android.content.IntentFilter;
import com.drabeto.weather.controller.Typefaces;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.DateServices;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weather.controller.MoonPhaseHelper;
import androidx.fragment.app.Fragment;

import app.alerts.AppUtils;
import app.alerts.LocationStore;
import app.alerts.AppSettings;
import app.model.WeatherData;
import app.model.WeatherDetails;
import app.model.WeatherSummary;
import com.drabeto.weather.R;
import dates.DateFormatter;
import text.TextFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MoonPhaseFragment extends Fragment {

    /**
     * Static, so it is shared by every instance; while it is false, fillControls plays the scale
     * animation on all six moon icons.
     */
    public static boolean animationShown = false;
    public final AppSettings settings = AppSettings.getInstance();
    /**
     * Position of this page among the saved locations; page 0 may show the my-location icon and
     * uses the device time zone.
     */
    public int pageIndex;

    /**
     * Reset to null at the start of onCreateView, so a failed build returns null.
     */
    public View rootView = null;
    public TextView timeLabel = null;
    public TimeTickReceiver timeReceiver;


    /**
     * Set by onCreateView from LocationStore for pageIndex and passed to fillControls.
     */
    public WeatherData location;


    /**
     * Looks up every view by id first, then fills them only when location is not null; a null
     * location leaves the inflated layout as it is. Any exception outside the two inner blocks is
     * logged and ends the fill, so views not yet set keep their layout values.
     */
    public final void fillControls(WeatherData location, ArrayList<WeatherSummary> weatherSummaries, View v) {

        try {

            ImageView moonIcon = (ImageView) v.findViewById(R.id.moon_icon);
            ImageView img = (ImageView) v.findViewById(R.id.my_loc_img);
            TextView weatherAddressLabel = (TextView) v.findViewById(R.id.weather_address);
            TextView moonPhaseName = (TextView) v.findViewById(R.id.moon_phase_name);
            TextView dateTimeLabel = (TextView) v.findViewById(R.id.dateTime);
            TextView timeLabel = (TextView) v.findViewById(R.id.localTime);
            TextView moonAge = (TextView) v.findViewById(R.id.moon_age);
            TextView precent = (TextView) v.findViewById(R.id.percentage);

            TextView day1 = (TextView) v.findViewById(R.id.day1);
            TextView day2 = (TextView) v.findViewById(R.id.day2);
            TextView day3 = (TextView) v.findViewById(R.id.day3);
            TextView day4 = (TextView) v.findViewById(R.id.day4);
            TextView day5 = (TextView) v.findViewById(R.id.day5);

            ImageView moondays1 = (ImageView) v.findViewById(R.id.image_day1);
            ImageView moondays2 = (ImageView) v.findViewById(R.id.image_day2);
            ImageView moondays3 = (ImageView) v.findViewById(R.id.image_day3);
            ImageView moondays4 = (ImageView) v.findViewById(R.id.image_day4);
            ImageView moondays5 = (ImageView) v.findViewById(R.id.image_day5);

            TextView precent1 = (TextView) v.findViewById(R.id.precent_day1);
            TextView precent2 = (TextView) v.findViewById(R.id.precent_day2);
            TextView precent3 = (TextView) v.findViewById(R.id.precent_day3);
            TextView precent4 = (TextView) v.findViewById(R.id.precent_day4);
            TextView precent5 = (TextView) v.findViewById(R.id.precent_day5);

            TextView day_phase1 = (TextView) v.findViewById(R.id.phase_day1);
            TextView day_phase2 = (TextView) v.findViewById(R.id.phase_day2);
            TextView day_phase3 = (TextView) v.findViewById(R.id.phase_day3);
            TextView day_phase4 = (TextView) v.findViewById(R.id.phase_day4);
            TextView day_phase5 = (TextView) v.findViewById(R.id.phase_day5);


            if (location != null) {

                // The my-location icon is shown only on the first page, and only when the
                // get-my-location setting is on.
                boolean showMyLocIcon = (this.settings.isGetMyLocation() && pageIndex == 0);
                if (showMyLocIcon) {
                    img.setVisibility(View.VISIBLE);
                } else {
                    img.setVisibility(View.GONE);
                }

                weatherAddressLabel.setText(location.address);

                // lastUpdate must follow yyyy/MM/dd HH:mm; the parsed date feeds only the
                // updated-at line, not the moon calculations.
                Date now = DateServices.getDateFromString(location.lastUpdate, "yyyy/MM/dd HH:mm");

                String time = DateServices.GetDefaultTime(now, AppSettings.isRemoveHourZero());
                // For right-to-left languages the time is rendered again for the default locale,
                // keeping the remove-hour-zero setting.
                if (AppUtils.isRtlLanguage()) {
                    time = DateFormatter.localizeTime(Locale.getDefault(), time, AppSettings.isRemoveHourZero());
                }

                String date = DateServices.GetDateByFormat(now, "MMM dd ", TimeZone.getDefault(), AppSettings.isRemoveHourZero()) + " " + time;
                dateTimeLabel.setText(TextFormatter.getString(R.string.strDateCon) + " " + date);

                // Besides returning the zone, this call sets the digital font and the current time
                // on the clock label.
                TimeZone timeZone = getTimeZoneForView(timeLabel, location);
                // Calendar.getInstance holds the current instant, so the main phase is for now in
                // the page's zone, not for lastUpdate.
                Calendar calendar = Calendar.getInstance();

                calendar.setTimeZone(timeZone);

                MoonPhaseHelper moonPhase = new MoonPhaseHelper(calendar);
                String PHASE_TEXT = moonPhase.getPhaseName();
                moonPhaseName.setText(PHASE_TEXT);
                // The result of getIcon is cast to int and used as a drawable resource id.
                moonIcon.setImageResource((int) moonPhase.getIcon());
                moonAge.setText(moonPhase.getAge());

                precent.setText(TextFormatter.getString(R.string.illumination) + " " + moonPhase.getPercetage() + "%");


                // Index 0 is skipped: days 1 to 5 fill the five slots, so a full set needs at
                // least six summaries. With fewer, the missing index throws and the rest of that
                // block is left unset.
                if (weatherSummaries.size() > 0) {
                    try {
                        // Each day name is lowercased to look up a string resource by name, and
                        // the result is upper-cased for display.
                        day1.setText(StringHandler.getStringByName(weatherSummaries.get(1).dayName.toLowerCase()).toUpperCase());
                        day2.setText(StringHandler.getStringByName(weatherSummaries.get(2).dayName.toLowerCase()).toUpperCase());
                        day3.setText(StringHandler.getStringByName(weatherSummaries.get(3).dayName.toLowerCase()).toUpperCase());
                        day4.setText(StringHandler.getStringByName(weatherSummaries.get(4).dayName.toLowerCase()).toUpperCase());
                        day5.setText(StringHandler.getStringByName(weatherSummaries.get(5).dayName.toLowerCase()).toUpperCase());
                    } catch (Exception xx) {

                    }


                    // Each day's date is read from date in yyyy-MM-dd form. Setting the zone
                    // after setTime keeps the instant and changes only how fields are read.
                    try {
                        // One shared catch covers all five days, so a failure on day 3, for
                        // example, leaves days 3 to 5 unfilled while days 1 and 2 stay set.
                        Date date1 = DateServices.getDateFromString(weatherSummaries.get(1).date, "yyyy-MM-dd");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date1);
                        cal.setTimeZone(timeZone);

                        // Building the helper from this calendar gives the phase for that forecast
                        // date, read in the page's time zone.
                        MoonPhaseHelper moonPhase1 = new MoonPhaseHelper(cal);
                        String PHASE_TEXT1 = moonPhase1.getPhaseName();

                        int ICON1 = (int) moonPhase1.getIcon();
                        String illum1 = moonPhase1.getPercetage() + "%";
                        moondays1.setImageResource(ICON1);
                        precent1.setText(illum1);
                        day_phase1.setText(PHASE_TEXT1);


                        Date date2 = DateServices.getDateFromString(weatherSummaries.get(2).date, "yyyy-MM-dd");
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTime(date2);
                        cal2.setTimeZone(timeZone);

                        MoonPhaseHelper moonPhase2 = new MoonPhaseHelper(cal2);
                        String PHASE_TEXT2 = moonPhase2.getPhaseName();
                        int ICON2 = (int) moonPhase2.getIcon();
                        String illum2 = moonPhase2.getPercetage() + "%";

                        moondays2.setImageResource(ICON2);
                        precent2.setText(illum2);
                        day_phase2.setText(PHASE_TEXT2);


                        Date date3 = DateServices.getDateFromString(weatherSummaries.get(3).date, "yyyy-MM-dd");
                        Calendar cal3 = Calendar.getInstance();
                        cal3.setTime(date3);
                        cal3.setTimeZone(timeZone);

                        MoonPhaseHelper moonPhase3 = new MoonPhaseHelper(cal3);
                        String PHASE_TEXT3 = moonPhase3.getPhaseName();
                        int ICON3 = (int) moonPhase3.getIcon();
                        String illum3 = moonPhase3.getPercetage() + "%";

                        moondays3.setImageResource(ICON3);
                        precent3.setText(illum3);
                        day_phase3.setText(PHASE_TEXT3);


                        Date date4 = DateServices.getDateFromString(weatherSummaries.get(4).date, "yyyy-MM-dd");
                        Calendar cal4 = Calendar.getInstance();
                        cal4.setTime(date4);
                        cal4.setTimeZone(timeZone);

                        MoonPhaseHelper moonPhase4 = new MoonPhaseHelper(cal4);
                        String PHASE_TEXT4 = moonPhase4.getPhaseName();

                        int ICON4 = (int) moonPhase4.getIcon();
                        String illum4 = moonPhase4.getPercetage() + "%";

                        moondays4.setImageResource(ICON4);
                        precent4.setText(illum4);
                        day_phase4.setText(PHASE_TEXT4);


                        Date date5 = DateServices.getDateFromString(weatherSummaries.get(5).date, "yyyy-MM-dd");
                        Calendar cal5 = Calendar.getInstance();
                        cal5.setTime(date5);
                        cal5.setTimeZone(timeZone);

                        MoonPhaseHelper moonPhase5 = new MoonPhaseHelper(cal5);
                        String PHASE_TEXT5 = moonPhase5.getPhaseName();

                        int ICON5 = (int) moonPhase5.getIcon();
                        String illum5 = moonPhase5.getPercetage() + "%";
                        moondays5.setImageResource(ICON5);
                        precent5.setText(illum5);
                        day_phase5.setText(PHASE_TEXT5);

                    } catch (Exception x) {

                    }

                }


                // Animations run only when the app allows them and the shared flag is still false;
                // each icon loads its own Animation instance.
                if (AppSettings.isAllowAnimation() && !animationShown) {

                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
                    moonIcon.startAnimation(animation);

                    Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
                    moondays1.startAnimation(animation1);

                    Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
                    moondays2.startAnimation(animation2);

                    Animation animation3 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
                    moondays3.startAnimation(animation3);

                    Animation animation4 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
                    moondays4.startAnimation(animation4);

                    Animation animation5 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
                    moondays5.startAnimation(animation5);
                }

            }
        } catch (Exception ex) {
            // Errors are logged with their message under a fixed tag instead of reaching the
            // caller.
            Log.e("fillControlsMoonPhase", ex.getMessage(), ex);
        }
    }


    /**
     * Page 0 uses the device time zone; later pages take it from the location's details, using the
     * timeZoneOffset and dstOffset fields as inputs. Returns the device zone when either argument is
     * null.
     */
    public final TimeZone getTimeZoneForView(TextView timeLabel, WeatherData location) {
        // This default is kept when the label or the location is null, and for page 0.
        TimeZone timeZone = TimeZone.getDefault();
        if (timeLabel != null && location != null) {
            // The label takes the digital typeface on every call, before its text is set.
            Typeface font = Typefaces.get("Digital_Font.ttf");
            timeLabel.setTypeface(font);
            if (pageIndex > 0) {
                // Assumes session and details are present for every saved location past page 0; a
                // null there throws to the caller.
                WeatherDetails details = location.session.details;
                timeZone = TimezoneHelper.GetTimezoneFromSavedTZ(details.timeZoneOffset, details.dstOffset);
            }
            // The clock shows the current time in the chosen zone, formatted for the default
            // locale.
            timeLabel.setText(DateFormatter.formatLocalizedTime(Locale.getDefault(), AppSettings.isRemoveHourZero(), timeZone));
        }
        return timeZone;
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Restores the page position that onSaveInstanceState saved under the same key; with no
        // bundle, pageIndex keeps its current value.
        if (icicle != null && icicle.containsKey("AWFragment:Index")) {
            this.pageIndex = icicle.getInt("AWFragment:Index");
        }

        try {
            // The receiver is created once and reused, so a repeat onCreate on the same instance
            // does not build a second one.
            if (this.timeReceiver == null) {
                this.timeReceiver = new TimeTickReceiver(this, 0);
            }
            IntentFilter intentFilter = new IntentFilter();
            // Tick, time-set and zone-change broadcasts are the system events that can move the
            // clock.
            intentFilter.addAction("android.intent.action.TIME_TICK");
            intentFilter.addAction("android.intent.action.TIME_SET");
            intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");

            if (getActivity() != null) {
                // From API level 34, registration goes through ReceiverRegistrar; older versions
                // register directly on the activity.
                if (Build.VERSION.SDK_INT >= 34) {
                    ReceiverRegistrar.registerFragmentReceiver(getActivity(), this.timeReceiver, intentFilter);
                } else {
                    getActivity().registerReceiver(this.timeReceiver, intentFilter);
                }
            }
        } catch (Exception ex) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        super.onCreateView(inflater, vg, savedInstanceState);

        this.rootView = null;
        try {

            // A new LocationStore is created for each view build, and the forecasts are fetched by
            // the location's id.
            LocationStore repo = new LocationStore();
            this.location = repo.getWeatherData(this.pageIndex);
            // A null location throws here, and the catch turns that into a null view.
            ArrayList<WeatherSummary> weatherSummaries = repo.getDailyForecasts(location.id);


            // Only the exact value light picks the light layout and font; any other theme gets the
            // dark ones.
            if (this.settings.getTheme().equals("light")) {
                this.rootView = inflater.inflate(R.layout.moon_phase, vg, false);
                getActivity();
                Typefaces.overrideFonts(this.rootView.getContext(), this.rootView, "Archivo-Medium.ttf");
            } else {
                this.rootView = inflater.inflate(R.layout.moon_phase_dark, vg, false);
                getActivity();
                Typefaces.overrideFonts(this.rootView.getContext(), this.rootView, "Roboto-Light.ttf");
            }
            this.fillControls(this.location, weatherSummaries, this.rootView);

        } catch (Exception ex) {

        }

        return this.rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters the receiver added in onCreate. Exceptions are ignored, such as the one
            // raised when registration had failed.
            if (getActivity() != null && this.timeReceiver != null) {
                getActivity().unregisterReceiver(this.timeReceiver);
            }
        } catch (Exception ex) {
        }
        super.onDestroy();

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate.
        outState.putInt("AWFragment:Index", this.pageIndex);
        super.onSaveInstanceState(outState);
    }


}
