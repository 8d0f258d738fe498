package dates;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.text.format.DateUtils;

import androidx.preference.PreferenceManager;

import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.UpdateService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.alerts.AppSettings;

/**
 * Date and time texts of the current version: hour labels, localized clock texts, calendar event
 * times and the next alarm, plus the date pieces the weather parsers join and the update job.
 * Plain date parsing and formatting is done by DateServices.
 */
public abstract class DateFormatter {
    /**
     * Id of the update job; a new schedule replaces the pending one.
     */
    private static final int UPDATE_JOB_ID = 1001;

    /**
     * Throws NumberFormatException for text that is not a number, as Float.parseFloat does.
     */
    public static float parseFloat(String text) {
        return Float.parseFloat(text);
    }

    /**
     * Hours of a stored or provider offset: "5.5", "+5", "-03:30", or a saved value with its flag
     * before a bar ("A|+2.0", "Y|+1.0"). Throws NumberFormatException when no number is left.
     */
    public static float parseOffset(String offset) {
        // With no bar, indexOf gives -1 and the whole text is kept: "A|+2.0" gives "+2.0", "5.5"
        // stays "5.5".
        String value = offset.substring(offset.indexOf('|') + 1).trim();
        if (value.contains(":")) {
            String[] parts = value.split(":");
            float hours = Float.parseFloat(parts[0]);
            float minutes = Float.parseFloat(parts[1]) / 60f;
            // Minutes take the sign of the hours: "-03:30" is -3 - 0.5 = -3.5, "+05:45" is 5.75.
            return value.startsWith("-") ? hours - minutes : hours + minutes;
        }
        return Float.parseFloat(value);
    }

    /**
     * Clock text of an hour given as "yyyy-MM-ddTHH:mm:ss", in 12 or 24 hours as the settings say.
     */
    public static String formatHour(String time, boolean removeHourZero) {
        // The time must contain "T"; only the part after it is read.
        Date date = DateServices.getDateFromString(time.split("T")[1], "HH:mm");
        return DateServices.GetDefaultTime(date, removeHourZero);
    }

    public static String formatHourLocalized(String time, Locale locale, boolean removeHourZero) {
        return localizeTime(locale, formatHour(time, removeHourZero), removeHourZero);
    }

    /**
     * Rewrites a clock text made by DateServices ("07:05", "7:05 PM") with the digits and am/pm
     * words of the locale. Text of another shape comes back unchanged.
     */
    public static String localizeTime(Locale locale, String time, boolean removeHourZero) {
        boolean hasAmPm = time.endsWith("AM") || time.endsWith("PM");
        // removeHourZero picks the single-digit hour, "7:05" rather than "07:05".
        String pattern = hasAmPm ? (removeHourZero ? "h:mm a" : "hh:mm a") : (removeHourZero ? "H:mm" : "HH:mm");
        try {
            // Parsed in English so "AM"/"PM" are read whatever the device locale is.
            Date date = new SimpleDateFormat(hasAmPm ? "hh:mm a" : "HH:mm", Locale.ENGLISH).parse(time);
            return new SimpleDateFormat(pattern, locale).format(date);
        } catch (Exception e) {
            // Text that does not parse in the expected shape comes back as given.
            return time;
        }
    }

    /**
     * The current time in the given zone, localized.
     */
    public static String formatLocalizedTime(Locale locale, boolean removeHourZero, TimeZone timeZone) {
        return localizeTime(locale, DateServices.GetDefaultTime(removeHourZero, timeZone), removeHourZero);
    }

    /**
     * Time of a calendar event from its begin and end in milliseconds. All-day instances run from
     * UTC midnight to the next UTC midnight, so they are shown as dates in UTC.
     */
    public static String formatEventTime(long begin, long end, boolean allDay) {
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        if (allDay) {
            // FORMAT_UTC keeps a UTC-midnight range on the right dates in every zone.
            return DateUtils.formatDateRange(AppRef.appContext, begin, end, flags | DateUtils.FORMAT_UTC);
        }
        // Timed events follow the app's 12/24-hour setting, not the device's.
        flags |= DateUtils.FORMAT_SHOW_TIME | (AppSettings.is24HourFormat() ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR);
        return DateUtils.formatDateRange(AppRef.appContext, begin, end, flags);
    }

    /**
     * Day and time of the next alarm clock set on the device, or "" when there is none.
     */
    public static String getAlarmText(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo alarm = alarmManager == null ? null : alarmManager.getNextAlarmClock();
        if (alarm == null) {
            return "";
        }
        Date date = new Date(alarm.getTriggerTime());
        // "E" gives the short weekday name in the device locale.
        return new SimpleDateFormat("E", Locale.getDefault()).format(date) + " " + DateServices.GetDefaultTime(date, AppSettings.isRemoveHourZero());
    }

    /**
     * Schedules the next run of UpdateService after the update interval of the settings, in
     * minutes; "0" turns automatic updates off and cancels the pending run.
     */
    public static void scheduleUpdates(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without a job scheduler nothing is scheduled or cancelled.
        if (scheduler == null) {
            return;
        }
        // Stored as text; a value that is not a number throws NumberFormatException.
        int minutes = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("updates_interval", "60"));
        if (minutes == 0) {
            scheduler.cancel(UPDATE_JOB_ID);
            return;
        }
        JobInfo job = new JobInfo.Builder(UPDATE_JOB_ID, new ComponentName(context, UpdateService.class))
                .setMinimumLatency(minutes * 60000L)
                .build();
        scheduler.schedule(job);
    }

    /**
     * A feed date as "yyyy-MM-dd"; "2024/05/01" and "20240501" are read too. Anything else comes
     * back unchanged.
     */
    public static String normalizeDate(String date) {
        String[] formats = {"yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd"};
        for (String format : formats) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                // Not lenient, so "2024-13-01" is rejected rather than rolled into the next year.
                parser.setLenient(false);
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(parser.parse(date.trim()));
            } catch (Exception e) {
            }
        }
        // All three formats failed; the text is kept as it was.
        return date;
    }

    /**
     * Joins a feed date and hour into "yyyy-MM-ddTHH:mm:ss". The hour may be "15", "15:00",
     * "3:00 PM" or a number of hundreds as "0", "300", "1500".
     */
    public static String combineDateTime(String date, String time) {
        String text = time.trim().toUpperCase(Locale.US);
        int hour;
        int minute = 0;
        if (text.contains(":")) {
            // Letters and spaces are stripped, so "3:00 PM" gives hour 3 and minute 0.
            String[] parts = text.replaceAll("[^0-9:]", "").split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        } else {
            // Hundreds split into hour and minute: "1500" is 15:00, "930" is 9:30. Text without
            // digits throws NumberFormatException.
            int value = Integer.parseInt(text.replaceAll("[^0-9]", ""));
            if (value >= 100) {
                hour = value / 100;
                minute = value % 100;
            } else {
                hour = value;
            }
        }
        // "3:00 PM" becomes 15, "12 AM" becomes 0, and "12 PM" stays 12.
        if (text.endsWith("PM") && hour < 12) {
            hour += 12;
        } else if (text.endsWith("AM") && hour == 12) {
            hour = 0;
        }
        // For example, "20240501" and "3:00 PM" give "2024-05-01T15:00:00".
        return String.format(Locale.US, "%sT%02d:%02d:00", normalizeDate(date), hour, minute);
    }
}
