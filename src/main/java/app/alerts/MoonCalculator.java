/*
 * Estimates how much of the moon is lit at the moment held in a Calendar. julianDay turns the
 * calendar fields into a Julian day number. moonLongitude turns that into the moon's angular
 * distance from the sun, using the sun's anomaly from Kepler's equation and a set of lunar
 * correction terms. moonIlluminationPercent maps that angle onto a signed percentage.
 */
package app.alerts;

import java.util.Calendar;

public final class MoonCalculator {

    public final Calendar calendar;

    public MoonCalculator(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Wraps any angle into 0 up to but not including 360; for example -30 becomes -30 - 360 *
     * floor(-0.083) = 330.
     */
    public static double normalizeAngle(double degrees) {
        return degrees - 360.0 * Math.floor(degrees / 360.0);
    }

    /**
     * The factor is pi / 180.
     */
    public static double toRadians(double degrees) {
        return degrees * 0.017453292519943295d;
    }

    public final double julianDay() {
        Calendar calendar = this.calendar;
        long year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int hr = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        // Calendar months run from 0, so this gives 1 to 12; January and February then count as
        // months 13 and 14 of the previous year.
        int m = month + 1;
        long y;
        if (m <= 2) {
            y = year - 1L;
            m += 12;
        } else {
            y = year;
        }
        int B;
        // Gregorian calendar correction
        if (year >= 1582L && (year != 1582L || month >= 9 && (month != 9 || d >= 5))) {
            // For y = 1999, A = 19 and B = 19 / 4 + (2 - 19) = -13; for dates before 5 October
            // 1582 (month index 9), B stays 0.
            int A = (int) (y / 100L);
            B = A / 4 + (2 - A);
        } else {
            B = 0;
        }
        // Hour, minute and second are read in the Calendar's own time zone and added as a fraction
        // of a day. For 1 January 2000 12:00:00, 6715 * 365.25 truncates to 2452653 and 14 *
        // 30.6001 truncates to 428, so the result is 2452653 + 428 + 1 - 13 - 1524.5 + 0.5 =
        // 2451545.0.
        return ((hr * 60L + min) * 60L + sec) / 86400.0
                + ((long) ((y + 4716L) * 365.25) + (int) ((m + 1) * 30.6001) + d + B - 1524.5);
    }

    public static double moonLongitude(double tjd) {
        double trueAnomaly;
        // d counts days from Julian day 2444238.5, the epoch that the angular rates and offsets
        // below are measured from.
        double d = tjd - 2444238.5d;
        // Mean anomaly of the sun in degrees
        double sunAnomaly = normalizeAngle(normalizeAngle(0.9856473320990837d * d) + 278.83354d - 282.596403d);
        double M = toRadians(sunAnomaly);
        double x = M;
        double delta;
        // Solves Kepler's equation for the eccentric anomaly
        do {
            // A Newton step on E - e sin E = M with e = 0.016718, repeated until a step's residual
            // is at most 1e-6.
            delta = x - (Math.sin(x) * 0.016718d) - M;
            x -= delta / (1.0d - (Math.cos(x) * 0.016718d));
        } while ((Math.abs(delta) - 1.0E-6d) > 0.0d);
        // The constant is (1 + e) / (1 - e) for the same e, so f is the tangent of half the true
        // anomaly.
        double f = Math.sqrt(1.0340044870138985d) * Math.tan(x / 2.0d);
        boolean neg = false;
        if (f < 0.0d) {
            neg = true;
            f = -f;
        }
        boolean rev = false;
        if (f > 1.0d) {
            rev = true;
            f = 1.0d / f;
        }
        int nrev = 0;
        // Together with the lines around it, this computes atan(f). The sign is set aside, and
        // values above 1 use atan(f) = pi/2 - atan(1/f). Each pass here shifts f down by pi/6
        // until it is at most pi/12, where the rational approximation below applies, and the
        // shifts are added back afterwards.
        while (f > 0.2617993877991494d) {
            f = ((f * 1.7320508075688772d) - 1.0d) * (1.0d / (f + 1.7320508075688772d));
            nrev++;
        }
        double y = f * f;
        double trueAnomaly2 = f * ((0.55913709d / (1.4087812d + y)) + 0.60310579d - (0.05160454d * y));
        for (; nrev > 0; nrev--) {
            trueAnomaly2 += 0.5235987755982988d;
        }
        if (rev) {
            trueAnomaly = 1.5707963267948966d - trueAnomaly2;
        } else {
            trueAnomaly = trueAnomaly2;
        }
        if (neg) {
            trueAnomaly = -trueAnomaly;
        }
        // trueAnomaly holds half the true anomaly, so doubling it and converting to degrees gives
        // the true anomaly; adding 282.596403 gives the sun's longitude.
        double sun = normalizeAngle((trueAnomaly * 57.29577951308232d * 2.0d) + 282.596403d);
        double ml = normalizeAngle((13.1763966d * d) + 64.975464d);
        double mm = normalizeAngle(ml - (d * 0.1114041d) - 349.383063d);
        double ev = Math.sin(toRadians(((ml - sun) * 2.0d) - mm)) * 1.2739d;
        double ae = Math.sin(toRadians(sunAnomaly)) * 0.1858d;
        double mmm = mm + ev - ae - (Math.sin(toRadians(sunAnomaly)) * 0.37d);
        double ec2 = Math.sin(toRadians(mmm)) * 6.2886d;
        double a3 = Math.sin(toRadians(mmm * 2.0d)) * 0.214d;
        double lon = ml + ev + ec2 - ae + a3;
        // Returns the corrected moon longitude minus the sun's longitude without wrapping it, so
        // the value can fall outside 0 to 360.
        return (Math.sin(toRadians((lon - sun) * 2.0d)) * 0.6583d) + lon - sun;
    }

    public final double moonIlluminationPercent() {
        double lon = moonLongitude(julianDay());
        double result = (1.0d - Math.cos(toRadians(lon))) / 2.0d;
        // Angles above 180 degrees make the result negative, so the sign marks the waning half: 90
        // gives +50, 270 gives -50, and exactly 180 gives +100.
        if (0.0d < normalizeAngle(lon) - 180.0d) {
            result = -result;
        }
        return result * 100.0d;
    }
}
