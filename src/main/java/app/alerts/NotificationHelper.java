/*
 * Builds the app's weather notifications from stored location data. checkAlert matches the current
 * condition text of a location against the alert keyword list. On a match it posts notification id
 * 1, through postChannelNotification on API 26 and later or postLegacyNotification before that;
 * both take a message whose title and body are joined by "#//#". refreshStatusNotification keeps
 * an ongoing notification, id 3, showing the first saved location's temperature, and
 * createLargeIcon renders the condition drawable for both kinds. Alert state carries across calls
 * in the AppSettings keys alert_now, alert_now_time and alert_day1.
 */
package app.alerts;

import android.app.Notification;
import com.drabeto.weather.controller.WeatherIconMapper;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.DateServices;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.view.MainActivity;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.model.Session;
import app.model.StringRecord;
import app.model.WeatherData;
import text.TextFormatter;
import weather.WeatherUtils;

public final class NotificationHelper {

    /**
     * Both fields are still null when the constructor runs, so every new helper creates its own
     * LocationStore and takes the AppSettings instance.
     */
    public LocationStore locations;
    public AppSettings settings;
    /**
     * Comma-separated keywords from the alert_list setting, split once at construction, so a
     * changed setting takes effect only in a new helper; blank entries are skipped when matching.
     */
    public final String[] alertKeywords;

    public NotificationHelper() {
        if (this.locations == null) {
            this.locations = new LocationStore();
        }
        if (this.settings == null) {
            this.settings = AppSettings.getInstance();
        }
        this.alertKeywords = AppSettings.getWeatherString("alert_list", "thunderstorm,snow_storm,storm,chance_of_tstorm,chance_of_showers,freezing_drizzle,freezing_rain,heavy_rain,dust,icy,smoke,snow_showers,sand,rain_showers").split("\\,");
    }

    /**
     * Width comes from the platform's large-icon dimension, and height keeps the drawable's aspect
     * ratio: a 100 by 50 drawable at a width of 128 gives 128 * 50 / 100 = 64.
     */
    public static Bitmap createLargeIcon(int iconResId) {
        int width = (int) AppRef.appContext.getResources().getDimension(android.R.dimen.notification_large_icon_width);
        Drawable d = ContextCompat.getDrawable(AppRef.appContext, iconResId);
        int originalWidth = 0;
        int originalHeight = d != null ? d.getIntrinsicHeight() : 0;
        if (d != null) {
            originalWidth = d.getIntrinsicWidth();
        }
        int height = (width * originalHeight) / originalWidth;
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        AppSettings.getInstance();
        // A grey circle behind the icon is drawn only for iconset 1 with a theme other than light.
        // It is centred at half the width with that same radius, and it is painted before the
        // drawable so the icon sits on top.
        if (AppSettings.getThemeIconset() == 1) {
            AppSettings.getInstance();
            String theme = AppSettings.getTheme();
            if (!theme.equalsIgnoreCase("light")) {
                Paint paint = new Paint(1);
                paint.setColor(Color.parseColor("#b1a1a1"));
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                float center = width / 2.0F;
                canvas.drawCircle(center, center, center, paint);
            }
        }
        // The bounds fill the whole bitmap, so the drawable is scaled to the computed size.
        d.setBounds(0, 0, width, height);
        d.draw(canvas);
        return canvasBitmap;
    }

    /**
     * Checks the weather of a location against the alert keywords and posts an alert notification.
     * @param weatherData The weather data to check for alerts
     */
    public final void checkAlert(WeatherData weatherData) {
        Date alertTime;
        Date lastCheckTime;
        Date lastAlertTime;
        String weatherSummary;
        StringRecord tapConfig;
        int iconResId;

        try {
            // lastUpdate must match yyyy/MM/dd HH:mm; a parse failure lands in the catch below,
            // and nothing is posted or stored.
            alertTime = DateServices.getDateFromString(weatherData.lastUpdate, "yyyy/MM/dd HH:mm");

            // Get last alert check times
            lastCheckTime = DateServices.getDateFromString(AppSettings.getWeatherString("alert_now_time", "2000/1/1 1:00"), "yyyy/MM/dd HH:mm");
            // Defaults far in the past make the first check treat both stored times as expired.
            lastAlertTime = DateServices.getDateFromString(AppSettings.getWeatherString("alert_day1_time", "2000/1/1 1:00"), "yyyy/MM/dd HH:mm");

            // Format the time of the weather data for the notification
            String formattedTime = DateServices.GetDateByFormat(alertTime, "MMM dd ", TimeZone.getDefault(), AppSettings.isRemoveHourZero()) + " " + DateServices.GetDefaultTime(alertTime, AppSettings.isRemoveHourZero());

            // Reset alert if 12 hours or more have passed since the stored time
            if (alertTime.getTime() - lastCheckTime.getTime() >= 43200000L) {
                // Clearing alert_now lets the same condition raise an alert again once the stored
                // time is old enough.
                AppSettings.putWeatherString("alert_now", "");
            }
            // alert_day1 is only cleared here; its time is compared, but nothing in this method
            // sets it.
            if (alertTime.getTime() - lastAlertTime.getTime() >= 43200000L) {
                AppSettings.putWeatherString("alert_day1", "");
            }

            // Get weather summary for current time
            tapConfig = AppUtils.toLocationData(weatherData);
            String conditionCode = weatherData.session.details.icon;
            weatherSummary = WeatherUtils.getConditionText(conditionCode).toLowerCase(Locale.getDefault());
            String weatherProvider = AppSettings.getWeatherProvider();
            // The icon uses the same condition code as the summary text, so the large icon matches
            // the alert.
            iconResId = WeatherUtils.getIconResource(conditionCode, tapConfig, 1, weatherProvider, "void", "void", "void");

            // Check each alert keyword
            for (String alertKeyword : this.alertKeywords) {
                // Check if weather summary contains alert keyword, differs from the last alert AND time is after last check
                if (!alertKeyword.trim().isEmpty() && weatherSummary.contains(alertKeyword.trim().toLowerCase(Locale.getDefault())) &&
                    !weatherSummary.equals(AppSettings.getWeatherString("alert_now", "").toLowerCase(Locale.getDefault())) &&
                    alertTime.getTime() > lastCheckTime.getTime()) {

                    // The message has the form "<localized summary>#//# <location name> - <date
                    // and time>"; splitting on the separator leaves a leading space on the body.
                    String alertMessage = StringHandler.getStringByName(weatherSummary) + "#//# " + weatherData.name + " - " + formattedTime;

                    if (Build.VERSION.SDK_INT >= 26) {
                        postChannelNotification(iconResId, alertMessage);
                    } else {
                        postLegacyNotification(iconResId, alertMessage);
                    }

                    // Remember the last alert and its time
                    AppSettings.putWeatherString("alert_now", weatherSummary);
                    // alert_now now equals the summary, so later keywords in this loop fail the
                    // comparison and one call posts at most one alert. The same condition stays
                    // silent until alert_now is cleared or the condition changes.
                    AppSettings.putWeatherString("alert_now_time", DateServices.getUpdateDate());
                }
            }
        } catch (Exception e) {
            // Silently ignore exceptions
        }
    }

    /**
     * Splits the message into title and body; a message without "#//#" throws at parts[1], and the
     * catch turns that into no notification.
     */
    public final void postLegacyNotification(int iconResId, String message) {
        try {
            String[] parts = message.split("#//#");
            String title = parts[0];
            String body = parts[1];

            NotificationManager manager = (NotificationManager) AppRef.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppRef.appContext);
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setTicker(title);
            builder.setNumber(0);

            // A tap opens MainActivity at location index 0 with request code 0. Because the status
            // notification uses request code 33, the two PendingIntents do not replace each other.
            Intent intent = new Intent(AppRef.appContext, MainActivity.class);
            intent.putExtra("locationIndex", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE is only defined from API 23, hence the version split.
            if (Build.VERSION.SDK_INT >= 23) {
                pendingIntent = PendingIntent.getActivity(AppRef.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(AppRef.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pendingIntent);
            builder.extend(new NotificationCompat.WearableExtender().setDisplayIntent(pendingIntent));
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setSmallIcon(R.drawable.not_icon);
            builder.setLargeIcon(createLargeIcon(iconResId));

            boolean soundEnabled = PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("enableSoundAlert", true);

            // Defaults start as DEFAULT_LIGHTS (4). DEFAULT_SOUND (1) is added only when sound is
            // on and no custom sound is set, and DEFAULT_VIBRATE (2) when vibration is on, so
            // sound on, no custom sound and vibration on gives 7.
            int defaults = 4;
            if (soundEnabled) {
                if (AppSettings.getAlertSound().equals("")) {
                    defaults = 4 | 1;
                } else if (!AppSettings.getAlertSound().equals("")) {
                    builder.setSound(Uri.parse(AppSettings.getAlertSound()));
                }
            }
            if (AppSettings.isVibrationAlert()) {
                defaults |= 2;
            }
            builder.setDefaults(defaults);

            if (manager != null) {
                // The fixed id 1 means each alert replaces the previous alert notification.
                manager.notify(1, builder.build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same message format and tap target as the legacy path, but sound and vibration are
     * set on a notification channel that is registered before the notification is built.
     */
    public final void postChannelNotification(int iconResId, String message) {
        try {
            String[] parts = message.split("#//#");
            String title = parts[0];
            String body = parts[1];

            NotificationManager manager = (NotificationManager) AppRef.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationHelper3.init();
            NotificationChannel channel = NotificationHelper3.createAlertChannel();
            NotificationHelper3.enableAlertBadge(channel);
            NotificationHelper3.setAlertDescription(channel);

            Intent intent = new Intent(AppRef.appContext, MainActivity.class);
            intent.putExtra("locationIndex", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= 23 ?
                PendingIntent.getActivity(AppRef.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getActivity(AppRef.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // When sound is on, a custom alert sound URI overrides the default notification tone,
            // and either one is set with notification usage attributes.
            if (!PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("enableSoundAlert", true)) {
                NotificationHelper3.disableSound(channel);
            } else {
                AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                if (AppSettings.getAlertSound().equals("")) {
                    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);
                } else {
                    channel.setSound(Uri.parse(AppSettings.getAlertSound()), attributes);
                }
            }
            if (!AppSettings.isVibrationAlert()) {
                NotificationHelper3.disableVibration(channel);
            } else {
                NotificationHelper3.enableVibration(channel);
            }
            if (manager != null) {
                // Once a channel id exists, Android keeps its sound and vibration when
                // createNotificationChannel is called again, so changed settings here do not reach
                // an already created channel.
                manager.createNotificationChannel(channel);
            }

            NotificationHelper3.init();

            Notification.Builder builder = NotificationHelper3.createAlertBuilder(AppRef.appContext);
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setTicker(title);
            // Further posts under id 1 while the alert is still shown update it without alerting
            // again.
            builder.setOnlyAlertOnce(true);
            builder.setContentIntent(pendingIntent);
            builder.extend(new Notification.WearableExtender().setDisplayIntent(pendingIntent));
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setSmallIcon(R.drawable.not_icon);
            builder.setLargeIcon(createLargeIcon(iconResId));

            // From API 26 the channel's settings decide sound and vibration; these builder
            // defaults mirror the legacy values without the enableSoundAlert check.
            int defaults = 4;

            if (AppSettings.getAlertSound().equals("")) {
                defaults = 4 | 1;
            } else {
                builder.setSound(Uri.parse(AppSettings.getAlertSound()));
            }

            if (AppSettings.isVibrationAlert()) {
                defaults |= 2;
            }

            builder.setDefaults(defaults);

            if (manager != null) {
                manager.notify(1, builder.build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns at once when no locations are saved; otherwise it always works on location 0.
     */
    public final void refreshStatusNotification() {
        LocationStore storage = new LocationStore();

        if (AppSettings.getLocationCount() <= 0) {
            return;
        }

        WeatherData weatherData = storage.getWeatherData(0);
        Session session = weatherData.session;
        // The coordinates of location 0 are saved as default_lat and default_lon even when the
        // status notification is turned off.
        AppSettings.putWeatherString("default_lat", weatherData.latitude);
        AppSettings.putWeatherString("default_lon", weatherData.longitude);

        // temp_statusbar defaults to true, so the ongoing notification is shown unless it has been
        // turned off.
        if (PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("temp_statusbar", true)) {
            String conditionCode = session.details.icon;
            String weatherText = WeatherUtils.getConditionText(conditionCode).toLowerCase(Locale.getDefault());
            String weatherDescription = StringHandler.getStringByName(weatherText);
            Date weatherDate = DateServices.getDateFromString(weatherData.lastUpdate, "yyyy/MM/dd HH:mm");

            String locationName = weatherData.name;

            String dateText = DateServices.GetDateByFormat(weatherDate, "MMM dd ", TimeZone.getDefault(), AppSettings.isRemoveHourZero()) + " " + DateServices.GetDefaultTime(weatherDate, AppSettings.isRemoveHourZero());

            StringRecord tapConfig = AppUtils.toLocationData(weatherData);
            String weatherProvider = AppSettings.getWeatherProvider();
            int iconResId = WeatherUtils.getIconResource(weatherData.session.details.icon, tapConfig, 1, weatherProvider, "void", "void", "void");

            String temperature;
            int tempIconId;

            int androidVersion = Build.VERSION.SDK_INT;
            NotificationManager manager;
            Intent intent;
            PendingIntent pendingIntent;
            if (androidVersion < 26) {
                String notificationText = TextFormatter.formatTemperature(session.details);

                String fullNotificationText = locationName + " - " + dateText + " | " + weatherDescription;
                try {
                    manager = (NotificationManager) AppRef.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    // The text before the degree sign becomes the temperature and the name of its
                    // small icon, with minus replaced by underscore: a text such as "21°C" gives
                    // temp_21, and "-5°C" gives temp__5.
                    String[] tempParts = notificationText.split(String.valueOf('\u00b0'));
                    String resName = "temp_" + tempParts[0].replace("-", "_");
                    temperature = tempParts[0];
                    tempIconId = WeatherIconMapper.getIconIDByName(resName);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(AppRef.appContext);
                    builder.setNumber(0);

                    intent = new Intent(AppRef.appContext, MainActivity.class);
                    intent.putExtra("locationIndex", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (androidVersion >= 23) {
                        // Request code 33 keeps this PendingIntent separate from the alerts'
                        // request code 0.
                        pendingIntent = PendingIntent.getActivity(AppRef.appContext, 33, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getActivity(AppRef.appContext, 33, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    // Splitting on "|" yields "name - date " and " description". The description
                    // goes into the title after the temperature and into the ticker, while the
                    // name and date form the content text.
                    String[] notificationParts = fullNotificationText.split("\\|");

                    builder.setContentIntent(pendingIntent);
                    builder.setContentTitle(temperature + String.valueOf('\u00b0') + " - " + notificationParts[1]);
                    builder.setContentText(notificationParts[0]);
                    builder.setSmallIcon(tempIconId);
                    builder.setTicker(notificationParts[1]);
                    // The notification is ongoing, so it cannot be swiped away, and id 3 makes
                    // each refresh replace the previous status notification.
                    builder.setOngoing(true);
                    builder.setLargeIcon(createLargeIcon(iconResId));

                    if (manager != null) {
                        manager.notify(3, builder.build());
                    }
                } catch (Exception e) {
                }
            } else {
                String notificationText = TextFormatter.formatTemperature(session.details);

                String fullNotificationText = locationName + " - " + dateText + " | " + weatherDescription;
                try {
                    manager = (NotificationManager) AppRef.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationHelper3.init();
                    // The status channel has sound, vibration, lights and badge turned off, so
                    // each refresh stays silent.
                    NotificationChannel channel = NotificationHelper3.createDefaultChannel();
                    NotificationHelper3.setDefaultDescription(channel);
                    NotificationHelper3.disableSound(channel);
                    NotificationHelper3.disableVibration(channel);
                    NotificationHelper3.disableLights(channel);
                    NotificationHelper3.disableBadge(channel);

                    if (manager != null) {
                        manager.createNotificationChannel(channel);
                    }

                    NotificationHelper3.init();

                    Notification.Builder builder = NotificationHelper3.createMainBuilder(AppRef.appContext);

                    String[] tempParts = notificationText.split(String.valueOf('\u00b0'));
                    String resName = "temp_" + tempParts[0].replace("-", "_");
                    temperature = tempParts[0];
                    tempIconId = WeatherIconMapper.getIconIDByName(resName);
                    intent = new Intent(AppRef.appContext, MainActivity.class);
                    intent.putExtra("locationIndex", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (androidVersion >= 23) {
                        pendingIntent = PendingIntent.getActivity(AppRef.appContext, 33, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getActivity(AppRef.appContext, 33, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    String[] notificationParts = fullNotificationText.split("\\|");

                    builder.setContentIntent(pendingIntent);
                    builder.setNumber(0);
                    builder.setContentTitle(temperature + String.valueOf('\u00b0') + " - " + notificationParts[1]);
                    builder.setContentText(notificationParts[0]);
                    builder.setSmallIcon(tempIconId);
                    builder.setTicker(notificationParts[1]);
                    builder.setOngoing(true);
                    builder.setLargeIcon(createLargeIcon(iconResId));

                    if (manager != null) {
                        manager.notify(3, builder.build());
                    }
                } catch (Exception e) {
                }
            }
        }

        // Runs whether or not the notification was shown, attaching the first location's daily and
        // hourly forecasts, read by its id, to its session.
        session.days = storage.getDailyForecasts(weatherData.id);
        session.hours = storage.getHourlyForecasts(weatherData.id);
    }
}
