/*
 * Shows a moon-phase page for one saved location: today's phase, age and illumination, the phases
 * of five forecast days, the last update time and a live clock in the location's time zone.
 * onCreate restores the index and registers a receiver for time ticks and time or zone changes.
 * onCreateView loads the location and its day forecasts, inflates a themed layout and passes them
 * to fillControlsMoonPhase. setTime writes the clock text and returns the zone the phase
 * calculations use. The receiver calls it again on each tick through the view and currLocation
 * fields, and onDestroy unregisters the receiver.
 */
package com.drabeto.weather.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppDatasource;
import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.MoonPhaseHelper;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.Typefaces;
import com.drabeto.weather.model.DayForecast;
import com.drabeto.weather.model.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AWFragmentMoon extends Fragment {
	private int mIndex;
	/**
	 * Static and shared by all instances; when true, the rotate animations in
	 * fillControlsMoonPhase are skipped.
	 */
	private static boolean broadcast;
    /**
     * Read for the theme, automatic location, hour-zero removal and animation settings.
     */
    private AppSharedPreferences pref = AppSharedPreferences.getInstance();
    private StringHandler stringHandler = new StringHandler();

	/**
	 * A null loc leaves every view as inflated. Any exception outside the two inner try blocks is
	 * logged and stops the filling, so views not yet reached keep their layout defaults.
	 */
	private void fillControlsMoonPhase(Location loc, List<DayForecast> days, View v) {
		try {
			ImageView ivMoon;
			ImageView ivAutoLocation;
            TextView txtAddress;
            TextView txtStatus;
            TextView txtDate;
            TextView txtTime;
            TextView txtMoonAge;
            TextView txtMoonPercentage;

			ivMoon = (ImageView) v.findViewById(R.id.ivMoon);
			ivAutoLocation = (ImageView) v.findViewById(R.id.ivAutomaticLocation);
			txtAddress = (TextView) v.findViewById(R.id.txtMoonAddress);
			txtStatus = (TextView) v.findViewById(R.id.txtMoonStatus);
			txtDate = (TextView) v.findViewById(R.id.txtMoonDate);
			txtTime = (TextView) v.findViewById(R.id.txtTime);
            txtMoonAge = (TextView) v.findViewById(R.id.txtMoonAge);
            txtMoonPercentage = (TextView) v.findViewById(R.id.txtMoonPercentage);

            TextView txtMoonDay1 = (TextView) v.findViewById(R.id.txtMoonDay1);
            TextView txtMoonDay2 = (TextView) v.findViewById(R.id.txtMoonDay2);
            TextView txtMoonDay3 = (TextView) v.findViewById(R.id.txtMoonDay3);
            TextView txtMoonDay4 = (TextView) v.findViewById(R.id.txtMoonDay4);
            TextView txtMoonDay5 = (TextView) v.findViewById(R.id.txtMoonDay5);

            ImageView ivMoon1 = (ImageView) v.findViewById(R.id.ivMoon1);
            ImageView ivMoon2 = (ImageView) v.findViewById(R.id.ivMoon2);
            ImageView ivMoon3 = (ImageView) v.findViewById(R.id.ivMoon3);
            ImageView ivMoon4 = (ImageView) v.findViewById(R.id.ivMoon4);
            ImageView ivMoon5 = (ImageView) v.findViewById(R.id.ivMoon5);

            TextView txtMoonPercentage1 = (TextView) v.findViewById(R.id.txtMoonPercentage1);
            TextView txtMoonPercentage2 = (TextView) v.findViewById(R.id.txtMoonPercentage2);
            TextView txtMoonPercentage3 = (TextView) v.findViewById(R.id.txtMoonPercentage3);
            TextView txtMoonPercentage4 = (TextView) v.findViewById(R.id.txtMoonPercentage4);
            TextView txtMoonPercentage5 = (TextView) v.findViewById(R.id.txtMoonPercentage5);

            TextView txtMoonPhase1 = (TextView) v.findViewById(R.id.txtMoonPhase1);
            TextView txtMoonPhase2 = (TextView) v.findViewById(R.id.txtMoonPhase2);
            TextView txtMoonPhase3 = (TextView) v.findViewById(R.id.txtMoonPhase3);
            TextView txtMoonPhase4 = (TextView) v.findViewById(R.id.txtMoonPhase4);
            TextView txtMoonPhase5 = (TextView) v.findViewById(R.id.txtMoonPhase5);

			if (loc != null) {
				// The automatic-location marker appears only on the first page, index 0, and only
				// while the automatic-location preference is on.
				if (pref.AutoLocation() && mIndex == 0) {
					ivAutoLocation.setVisibility(View.VISIBLE);
				} else
					ivAutoLocation.setVisibility(View.GONE);

				txtAddress.setText(loc.getWeatherDetailedAddress());

				// The stored update date is parsed as yyyy/MM/dd HH:mm and shown as month and day
				// plus time in the device zone, with the hour-zero preference passed to both
				// formatters.
				Date d = DateServices.getDateFromString(loc.getWeatherUpdateDate(), "yyyy/MM/dd HH:mm");
				String day = DateServices.GetDateByFormat(d, "MMM dd ", TimeZone.getDefault(), pref.removeHourZero());
				String hourminute = DateServices.GetDefaultTime(d, pref.removeHourZero());

				txtDate.setText(new StringBuilder()
						.append(getString(R.string.moon_updated))
						.append(" ")
						.append(day + " " + hourminute)
						.toString());

                // Text Time and TimeZone
                TimeZone tz = setTime(txtTime, loc);
                // Calendar.setTimeZone keeps the current instant and only changes how its fields
                // read, so the helper sees today as local time in the location's zone.
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(tz);

                // Moon Phase
                MoonPhaseHelper moon = new MoonPhaseHelper(cal);
                // Phase name, icon, age and illumination all come from the one helper built for
                // now; the icon value is cast to int and used as a drawable resource id.
                txtStatus.setText(moon.getPhaseName());
                ivMoon.setImageResource((int) moon.getIcon());
                txtMoonAge.setText(moon.getAge());
                // The label is the moon_illumination string, a space, the percentage and a percent
                // sign; a percentage of 42 yields that string followed by " 42%".
                txtMoonPercentage.setText(new StringBuilder().append(getString(R.string.moon_illumination)).append(" ").append(String.valueOf(new StringBuilder().append(moon.getPercetage()).append("%").toString())).toString());

                // The guard only requires a non-empty list, but entries 1 to 5 are read and entry
                // 0 never. With fewer than six entries, get throws, the inner catch swallows it,
                // and every slot from the failing one onward keeps its layout default.
                if (days.size() > 0) {
                    try {
                        // Text Day Names
                        txtMoonDay1.setText(stringHandler.getStringByName(days.get(1).getWeekDay().toLowerCase()).toUpperCase());
                        txtMoonDay2.setText(stringHandler.getStringByName(days.get(2).getWeekDay().toLowerCase()).toUpperCase());
                        txtMoonDay3.setText(stringHandler.getStringByName(days.get(3).getWeekDay().toLowerCase()).toUpperCase());
                        txtMoonDay4.setText(stringHandler.getStringByName(days.get(4).getWeekDay().toLowerCase()).toUpperCase());
                        txtMoonDay5.setText(stringHandler.getStringByName(days.get(5).getWeekDay().toLowerCase()).toUpperCase());
                    } catch (Exception ex) {}

                    // All five slots follow the same steps: parse the entry's yyyy-MM-dd date, set
                    // it on a calendar, move that calendar to the location's zone and build a
                    // MoonPhaseHelper from it. They share one try, so a failure on one entry
                    // leaves that slot and the later ones unfilled.
                    try {
                        // Tomorrow
                        Date date1 = DateServices.getDateFromString(days.get(1).getDate(), "yyyy-MM-dd");
                        Calendar tomorrow = Calendar.getInstance();
                        tomorrow.setTime(date1);
                        // The time is set before the zone, so the parsed instant is kept and only
                        // the field view moves to tz.
                        tomorrow.setTimeZone(tz);
                        MoonPhaseHelper tomorrowMoon = new MoonPhaseHelper(tomorrow);
                        String name1 = tomorrowMoon.getPhaseName();
                        int icon1 = (int) tomorrowMoon.getIcon();
                        String percentage1 = String.valueOf(new StringBuilder().append(tomorrowMoon.getPercetage()).append("%").toString());

                        ivMoon1.setImageResource(icon1);
                        txtMoonPercentage1.setText(percentage1);
                        txtMoonPhase1.setText(name1);

                        // Two days
                        Date date2 = DateServices.getDateFromString(days.get(2).getDate(), "yyyy-MM-dd");
                        Calendar twoDays = Calendar.getInstance();
                        twoDays.setTime(date2);
                        twoDays.setTimeZone(tz);
                        MoonPhaseHelper twoDaysMoon = new MoonPhaseHelper(twoDays);
                        String name2 = twoDaysMoon.getPhaseName();
                        int icon2 = (int) twoDaysMoon.getIcon();
                        String percentage2 = String.valueOf(new StringBuilder().append(twoDaysMoon.getPercetage()).append("%").toString());

                        ivMoon2.setImageResource(icon2);
                        txtMoonPercentage2.setText(percentage2);
                        txtMoonPhase2.setText(name2);

                        // Three days
                        Date date3 = DateServices.getDateFromString(days.get(3).getDate(), "yyyy-MM-dd");
                        Calendar threeDays = Calendar.getInstance();
                        threeDays.setTime(date3);
                        threeDays.setTimeZone(tz);
                        MoonPhaseHelper threeDaysMoon = new MoonPhaseHelper(threeDays);
                        String name3 = threeDaysMoon.getPhaseName();
                        int icon3 = (int) threeDaysMoon.getIcon();
                        String percentage3 = String.valueOf(new StringBuilder().append(threeDaysMoon.getPercetage()).append("%").toString());

                        ivMoon3.setImageResource(icon3);
                        txtMoonPercentage3.setText(percentage3);
                        txtMoonPhase3.setText(name3);

                        // Four days
                        Date date4 = DateServices.getDateFromString(days.get(4).getDate(), "yyyy-MM-dd");
                        Calendar fourDays = Calendar.getInstance();
                        fourDays.setTime(date4);
                        fourDays.setTimeZone(tz);
                        MoonPhaseHelper foureDaysMoon = new MoonPhaseHelper(fourDays);
                        String name4 = foureDaysMoon.getPhaseName();
                        int icon4 = (int) foureDaysMoon.getIcon();
                        String percentage4 = String.valueOf(new StringBuilder().append(foureDaysMoon.getPercetage()).append("%").toString());

                        ivMoon4.setImageResource(icon4);
                        txtMoonPercentage4.setText(percentage4);
                        txtMoonPhase4.setText(name4);

                        // Five days
                        Date date5 = DateServices.getDateFromString(days.get(5).getDate(), "yyyy-MM-dd");
                        Calendar fiveDays = Calendar.getInstance();
                        fiveDays.setTime(date5);
                        fiveDays.setTimeZone(tz);
                        MoonPhaseHelper fiveDaysMoon = new MoonPhaseHelper(fiveDays);
                        String name5 = fiveDaysMoon.getPhaseName();
                        int icon5 = (int) fiveDaysMoon.getIcon();
                        String percentage5 = String.valueOf(new StringBuilder().append(fiveDaysMoon.getPercetage()).append("%").toString());

                        ivMoon5.setImageResource(icon5);
                        txtMoonPercentage5.setText(percentage5);
                        txtMoonPhase5.setText(name5);

                    } catch (Exception ex) {}
                }

                // Rotations run only when the animation preference is on and the fragment was not
                // created for broadcast; each view gets its own freshly loaded Animation.
                if (pref.allowAnimation() && !broadcast) {
                    ivMoon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
                    ivMoon1.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
                    ivMoon2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
                    ivMoon3.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
                    ivMoon4.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
                    ivMoon5.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
                }
            }
        } catch (Exception ex) {
            // Logged under the method name as tag; nothing is rethrown, so onCreateView still
            // returns the inflated view.
            Log.e("fillControlsMoonPhase", ex.getMessage(), ex);
		}
	}

    /**
     * mIndex is set on the new instance only, while broadcast is a static write that also changes
     * the flag seen by existing instances.
     */
    public static final AWFragmentMoon newInstance(int index, boolean isBroadcast) {
        AWFragmentMoon f = new AWFragmentMoon();
        f.mIndex = index;
        broadcast = isBroadcast;
        return f;
    }

    private static final String KEY_CONTENT = "AWFragment:Index";

    /**
     * Set in onCreateView and read by the clock receiver, which does nothing while it is null.
     */
    Location currLocation;

    /**
     * Root of the inflated layout; the receiver looks up txtTime in it on each broadcast.
     */
    View view = null;
    TextView timeView = null;
    /**
     * Returns the device default zone for index 0, or when txt or loc is null. For any other index
     * it asks TimezoneHelper.GetTimezoneFromSavedTZ for a zone, passing the current condition's
     * getHourPrecipitation and getUviDescription values. It also sets the digital font on the text
     * view and writes the current time in that zone, following the hour-zero preference.
     */
    final TimeZone setTime(TextView txt, Location loc) {

        TimeZone tz = TimeZone.getDefault();
        if (txt != null && loc != null) {
            Typefaces.setTextViewFont(txt, Typefaces.get("Digital_Font.ttf"));

            if (mIndex > 0) {
                tz = TimezoneHelper.GetTimezoneFromSavedTZ(loc.getWeatherSet().getCurrentCondition().getHourPrecipitation(), loc.getWeatherSet().getCurrentCondition().getUviDescription());
            }
            txt.setText(DateServices.GetDefaultTime(pref.removeHourZero(), tz));
        }
        return tz;
    }

    private BroadcastReceiver clockReceiver;
    /**
     * The receiver is created once per fragment instance and registered on the activity on every
     * call. If getActivity returns null, the register call throws and the catch swallows it, so
     * the clock is never updated.
     */
    private void updateClock() {
        try {
            if (clockReceiver == null) {
                clockReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            // Both checks are needed because a tick can arrive before onCreateView
                            // has set view and currLocation, or after a failed onCreateView left
                            // them null.
                            if (view != null) {
                                if (currLocation != null) {

                                    timeView = (TextView) view.findViewById(R.id.txtTime);
                                    setTime(timeView, currLocation);
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                };
            }
            IntentFilter filter = new IntentFilter();
            // The system sends ACTION_TIME_TICK once a minute, which keeps the clock current. The
            // other two actions cover manual clock and zone changes between ticks.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getActivity().registerReceiver(clockReceiver, filter);
        } catch (Exception ex) {

        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mIndex = savedInstanceState.getInt(KEY_CONTENT);
		}

        // Registered in onCreate so it pairs with the unregister in onDestroy and is not repeated
        // when only the view is recreated.
        updateClock();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        // Cleared first so that a failure before inflation returns null, and the receiver then
        // stops writing to the previous view.
        view = null;
		try {
			final AppDatasource db = new AppDatasource();
			currLocation = db.getLocationByIndex(mIndex);
            // If getLocationByIndex returns null, getLocationId throws, the catch swallows it, and
            // null is returned.
            List<DayForecast> days = db.getDayForecasts(currLocation.getLocationId());

            if (pref.getAppTheme().equals("light"))
                view = inflater.inflate(R.layout.fragment_moon, container, false);
            else {
                // In the dark theme the header subtree is switched to the Roboto-Light font
                // through Typefaces.overrideFonts, while the light layout keeps its own fonts.
                view = inflater.inflate(R.layout.fragment_moon_dark, container, false);
                View v = view.findViewById(R.id.header);
                Typefaces.overrideFonts(getActivity(), v, "Roboto-Light.ttf");
            }

			fillControlsMoonPhase(currLocation, days, view);
		} catch (Exception ex) {
		}

        return view;
	}

    @Override
    public void onDestroy() {
        // Removes the receiver added in onCreate. A null activity or a receiver that was never
        // registered makes the call throw; the throw is swallowed so super.onDestroy still runs.
        try {
            if (clockReceiver != null) {
                getActivity().unregisterReceiver(clockReceiver);
            }
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the index is saved: currLocation and view are rebuilt in onCreateView, and the
		// static broadcast flag is not stored.
		outState.putInt(KEY_CONTENT, mIndex);
		super.onSaveInstanceState(outState);
	}
}
