package app.alerts;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Sunrise and sunset of one place on the calendar day of date in the place's zone, with the
 * standard 90.833 degree zenith. A day without a sunrise or a sunset sets alwaysDay (the sun never
 * sets) or alwaysNight (it never rises) instead.
 */
public final class PrefsHolderBase {
    public final Date date;
    public Date sunrise;
    public Date sunset;
    public boolean hasSunrise;
    public boolean hasSunset;
    public boolean alwaysDay;
    public boolean alwaysNight;

    /**
     * tzone is the place's offset from UTC in hours, daylight saving included.
     */
    public PrefsHolderBase(double latitude, double longitude, Date date, double tzone) {
        // A fixed offset with no saving rules. A tzone of 5.5 gives 19800000 ms.
        this(latitude, longitude, date, tzone, new SimpleTimeZone((int) (tzone * 3600000), "GMT"));
    }

    public PrefsHolderBase(double latitude, double longitude, Date date, double tzone, TimeZone timeZone) {
        this.date = date;
        Calendar day = Calendar.getInstance(timeZone);
        day.setTime(date);
        // Midnight of date's calendar day in the place's zone. Event hours are added to it, so a
        // rise of 6.25 gives 06:15.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
        // The hours assume tzone matches timeZone's offset on that day. The setting call runs
        // last, so its result decides the flags.
        double rise = eventHour(latitude, longitude, dayOfYear, tzone, true);
        double set = eventHour(latitude, longitude, dayOfYear, tzone, false);
        // Both times stay null and both has-flags false when either event is missing.
        if (Double.isNaN(rise) || Double.isNaN(set)) {
            return;
        }
        hasSunrise = true;
        hasSunset = true;
        sunrise = new Date(day.getTimeInMillis() + (long) (rise * 3600000));
        sunset = new Date(day.getTimeInMillis() + (long) (set * 3600000));
    }

    /**
     * Local hour (0 to 24) of the sunrise or sunset, or NaN when the sun does not cross the
     * horizon that day; alwaysDay and alwaysNight are then told apart by the sign of cos H.
     */
    private double eventHour(double latitude, double longitude, int dayOfYear, double tzone, boolean rising) {
        double lngHour = longitude / 15;
        // The approximate event time: 6 h local for rising and 18 h for setting, shifted by
        // longitude.
        double t = dayOfYear + ((rising ? 6 : 18) - lngHour) / 24;
        double m = 0.9856 * t - 3.289;
        double l = normalize(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634, 360);
        double ra = normalize(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l)))), 360);
        // Moves the right ascension into the same 90 degree quadrant as l, then converts it to
        // hours.
        ra = (ra + Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90) / 15;
        double sinDec = 0.39782 * sin(l);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (Math.cos(Math.toRadians(90.833)) - sinDec * sin(latitude)) / (cosDec * Math.cos(Math.toRadians(latitude)));
        // Beyond ±1 the sun does not cross the horizon: below -1 it stays up, above 1 it stays
        // down.
        if (cosH > 1 || cosH < -1) {
            alwaysDay = cosH < -1;
            alwaysNight = cosH > 1;
            return Double.NaN;
        }
        double h = Math.toDegrees(Math.acos(cosH));
        h = (rising ? 360 - h : h) / 15;
        double ut = normalize(h + ra - 0.06571 * t - 6.622 - lngHour, 24);
        // Wrapped into 0 to 24, so an event past local midnight lands early on the same date.
        return normalize(ut + tzone, 24);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double normalize(double value, double range) {
        // Keeps negatives in range: -2 with 24 gives 22.
        return ((value % range) + range) % range;
    }
}
