/*
 * Shows the app's settings screen, built on the platform preference activity, and keeps each
 * preference's summary in step with the values stored in the AppSettings singleton. onCreate looks
 * up every preference by key, sets localized titles and list entries, attaches click and change
 * listeners, and then fills in the summaries. onActivityResult takes the ringtone picker result
 * and the gallery image result; the image is scaled, turned upright from its EXIF tag and saved as
 * a background JPEG and a thumbnail JPEG, and their paths are stored in settings. The pickerActive
 * and resultPending flags stop onPause from returning to the main screen while a picker is in
 * front.
 */
package com.drabeto.weather.view;

import android.app.AlertDialog;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.DateServices;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppRef;

import app.alerts.LocaleContextWrapper;
import app.alerts.ActionClickListener;
import app.alerts.NotificationHelper;
import app.alerts.LocationStore;
import app.alerts.AdManager;
import app.alerts.AppSettings;
import app.alerts.AppUtils;

import app.model.WeatherData;

import app.forecast.PreferenceChangeListener;
import app.forecast.LocationDialog;
import app.forecast.PreferencesIntentTask;
import app.forecast.AlertListChoiceListener;
import app.forecast.PreferencesCancelListener;
import app.forecast.PreferenceClickHandler2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;


import text.TextFormatter;

/**
 * The preference fields are public, and the activity is handed to listener and task objects built
 * with this, so those objects share one set of references to the screen's state.
 */
public class AppPreferences extends PreferenceActivity {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Set just before the image picker is launched and cleared when a picker result arrives and in
     * onResume; while it is true, onPause does not navigate back to the main screen.
     */
    public boolean pickerActive;
    /**
     * Checked together with pickerActive in onPause; the image result in onActivityResult clears
     * it.
     */
    public boolean resultPending;

    public ImageView upButton;
    public TextView titleView;
    public TextView subtitleView;

    public Preference locationPref;

    public AWBackgroundPreference backgroundPref;
    public AWPreferenceScreen soundPref;
    public AWCheckBoxPreference myLocationPref;
    public AWCheckBoxPreference dontUseGpsPref;
    public ListPreference updateIntervalPref;
    public AWListPreference weatherProviderPref;
    public ListPreference pressureUnitPref;
    public ListPreference precipUnitPref;
    public ListPreference visibilityUnitPref;
    public ListPreference windUnitPref;
    public ListPreference themePref;
    public IconSetSelectorPref iconSetPref;
    public ListPreference appLangPref;
    public ListPreference digitsLangPref;
    public AWCheckBoxPreference tempStatusbarPref;
    public AWCheckBoxPreference removeHourZeroPref;
    public AWCheckBoxPreference use24HrsPref;
    public AWPreferenceScreen alertCondPref;
    public TimePreference fromTimePref;
    public TimePreference toTimePref;

    public NotificationHelper dataLoader;
    public ProgressDialog progressDialog;
    public AWPreferenceScreen widgetSettingsPref;
    public AWPreferenceScreen aboutPref;
    public AdManager worker;

    public AppSettings settings;
    /**
     * Created with the activity, so tasks posted through it run on the same thread as the
     * activity, after the current callback returns.
     */
    public final Handler handler = new Handler();

    /**
     * Condition keys in stored order; loadAlertSelection fills it, and alertSelection is
     * index-aligned with it.
     */
    public String[] allConditions = null;
    public LocationDialog locationDialog;
    /**
     * Holds the weather provider as it stood when onCreate finished.
     */
    public String lastSetting = "";
    public PreferenceChangeListener prefListener;
    /**
     * alertSelection[i] is true when allConditions[i] appears in the stored alert list; null until
     * loadAlertSelection runs.
     */
    public boolean[] alertSelection = null;
    public AWPreferenceCategory displayCategory;
    public ListPreference tempUnitPref;
    public ListPreference dateFormatPref;
    public AWPreferenceScreen consentPref;
    public SharedPreferences sharedPrefs;
    public int requestState;

    @Override
    public final void attachBaseContext(Context base) {
        // This runs before onCreate, so the settings field is not assigned yet and the singleton
        // is fetched locally.
        AppSettings settings = AppSettings.getInstance();
        // When AppUtils returns no locale for the stored language code, the device default locale
        // is used instead.
        Locale locale = AppUtils.getLocale(settings.getAppLang());
        if (locale == null)
            locale = Locale.getDefault();
        // The base context is wrapped before it reaches super, so every resource lookup made by
        // this activity resolves in the chosen app language.
        super.attachBaseContext(LocaleContextWrapper.wrap(base, locale));
    }

    /**
     * Builds the checked state for the alert dialog. It reads two comma-separated lists from
     * settings, the selected keys and the full key list, each with a built-in default. For
     * example, if alert_list is "fog,sand" and all_cond has its default value, only
     * alertSelection[12] (fog) and alertSelection[40] (sand) become true, out of 43 entries.
     */
    public static void loadAlertSelection(AppPreferences prefs) {
        String[] selectedEntries = prefs.settings.getWeatherString("alert_list",
                "thunderstorm,snow_storm,storm,chance_of_tstorm,chance_of_showers,freezing_drizzle,freezing_rain,heavy_rain,dust,icy,smoke,snow_showers,sand,rain_showers").split("\\,");

        prefs.allConditions = prefs.settings.getWeatherString("all_cond",
                "chance_of_rain,chance_of_showers,chance_of_snow,chance_of_snow_showers,chance_of_storm,chance_of_tstorm,clear,cloudy,drizzle,dust,fair,flurries,fog,freezing_drizzle,hail,haze,heavy_rain,icy,light_rain,light_snow,mist,mostly_cloudy,mostly_sunny,overcast,partly_cloudy,partly_sunny,rain,rain_and_snow,rain_showers,scattered_showers,scattered_thunderstorms,showers,sleet,smoke,snow,snow_showers,sunny,thunderstorm,chance_of_ice,storm,sand,freezing_rain,snow_storm"
        ).split("\\,");

        // A new array starts as all false, so any key not named in the selected list stays
        // unchecked. A selected key that is missing from allConditions is ignored, and a key
        // listed twice sets the same slot twice.
        prefs.alertSelection = new boolean[prefs.allConditions.length];

        // Each condition is compared against every selected entry, ignoring case, so "FOG" still
        // matches "fog".
        for (int i = 0; i < prefs.allConditions.length; i++) {
            for (String condition : selectedEntries) try {
                if (prefs.allConditions[i].equalsIgnoreCase(condition)) {
                    prefs.alertSelection[i] = true;
                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Shows the multi-choice alert list. Item i is meant to describe allConditions[i], so the
     * default label string lists the localized names in the same order as the default all_cond
     * keys. The same checked array goes to both the dialog and the AlertListChoiceListener, so
     * both work on one array.
     */
    public static void showAlertDialog(AppPreferences prefs, boolean[] checked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(prefs);
        builder.setTitle(TextFormatter.getString(R.string.alert_list));
        // The labels are split on commas, so a localized name must not contain a comma; otherwise
        // the item positions no longer line up with allConditions and checked.
        String[] items = prefs.settings.getWeatherString("alert_list_name",
                StringHandler.getStringByName("chance_of_rain") + "," +
                        StringHandler.getStringByName("chance_of_showers") + "," +
                        StringHandler.getStringByName("chance_of_snow") + "," +
                        StringHandler.getStringByName("chance_of_snow_showers") + "," +
                        StringHandler.getStringByName("chance_of_storm") + "," +
                        StringHandler.getStringByName("chance_of_tstorm") + "," +
                        StringHandler.getStringByName("clear") + "," +
                        StringHandler.getStringByName("cloudy") + "," +
                        StringHandler.getStringByName("drizzle") + "," +
                        StringHandler.getStringByName("dust") + "," +
                        StringHandler.getStringByName("fair") + "," +
                        StringHandler.getStringByName("flurries") + "," +
                        StringHandler.getStringByName("fog") + "," +
                        StringHandler.getStringByName("freezing_drizzle") + "," +
                        StringHandler.getStringByName("hail") + "," +
                        StringHandler.getStringByName("haze") + "," +
                        StringHandler.getStringByName("heavy_rain") + "," +
                        StringHandler.getStringByName("icy") + "," +
                        StringHandler.getStringByName("light_rain") + "," +
                        StringHandler.getStringByName("light_snow") + "," +
                        StringHandler.getStringByName("mist") + "," +
                        StringHandler.getStringByName("mostly_cloudy") + "," +
                        StringHandler.getStringByName("mostly_sunny") + "," +
                        StringHandler.getStringByName("overcast") + "," +
                        StringHandler.getStringByName("partly_cloudy") + "," +
                        StringHandler.getStringByName("partly_sunny") + "," +
                        StringHandler.getStringByName("rain") + "," +
                        StringHandler.getStringByName("rain_and_snow") + "," +
                        StringHandler.getStringByName("rain_showers") + "," +
                        StringHandler.getStringByName("scattered_showers") + "," +
                        StringHandler.getStringByName("scattered_thunderstorms") + "," +
                        StringHandler.getStringByName("showers") + "," +
                        StringHandler.getStringByName("sleet") + "," +
                        StringHandler.getStringByName("smoke") + "," +
                        StringHandler.getStringByName("snow") + "," +
                        StringHandler.getStringByName("snow_showers") + "," +
                        StringHandler.getStringByName("sunny") + "," +
                        StringHandler.getStringByName("thunderstorm") + "," +
                        StringHandler.getStringByName("chance_of_ice") + "," +
                        StringHandler.getStringByName("storm") + "," +
                        StringHandler.getStringByName("sand") + "," +
                        StringHandler.getStringByName("freezing_rain") + "," +
                        StringHandler.getStringByName("snow_storm")
        ).split("\\,");


        // Only the checked-change listener is attached; the dialog has no positive or negative
        // button.
        builder.setMultiChoiceItems(items, checked, new AlertListChoiceListener(prefs, checked));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sets the summaries for the alert time window. Both times are parsed as HH:mm, which gives
     * dates on the same base day, so the comparison looks only at time of day. When the end is at
     * or before the start, the window is shown as running into the next day: from 22:00 to 06:00
     * shows the end as the formatted 06:00 plus the "next day" text, and equal times such as 08:00
     * to 08:00 count as a full day. A ParseException on either value leaves both summaries as they
     * were, because both values are parsed before any summary is set.
     */
    public final void updateTimeSummaries() {
        try {
            // The pattern is fixed at HH:mm whatever the locale, so stored times must use 24-hour
            // two-field form.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date date1 = sdf.parse(settings.getFromTime());
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date date2 = sdf.parse(settings.getToTime());

            fromTimePref.setSummary(DateServices.formatTime(settings.getFromTime()));
            // The null check guards the end time only; date1 is used only after date2 has been
            // checked.
            if (date2 != null) {
                if (date2.before(date1) || date2.equals(date1))
                    toTimePref.setSummary(DateServices.formatTime(settings.getToTime()) + " " + TextFormatter.getString(R.string.next_day));
                else
                    toTimePref.setSummary(DateServices.formatTime(settings.getToTime()));
            }
        } catch (ParseException e) {
        }
    }

    /**
     * Refreshes every dynamic summary on the screen. Each group of preferences sits in its own try
     * block, so an exception in one group, for example an unset list value, does not stop the
     * groups after it. The outer catch only logs.
     */
    public final void updateSummaries() {
        try {

            String updatedLocName;

            // The summary shows the name of the first stored location, at index 0. When no
            // location is stored, the previous summary text stays.
            LocationStore locationStore = new LocationStore();

            if (settings.getLocationCount() > 0) {
                WeatherData data = locationStore.getWeatherData(0);
                updatedLocName = data.name;
                locationPref.setSummary(updatedLocName);
            }

            try {
                // Shows a live preview of the chosen date format by formatting the current time in
                // the device time zone, with the remove-hour-zero setting applied.
                final Date dateObj = new Date();
                String time = DateServices.GetDateByFormat(dateObj, settings.getDateFormat(), TimeZone.getDefault(), settings.isRemoveHourZero());
                dateFormatPref.setSummary(time);
            } catch (Exception e) {

            }

            try {
                PackageInfo pInfo;
                // Reads the installed versionName from the package manager; if the lookup fails,
                // the about summary is left unchanged.
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                aboutPref.setSummary(TextFormatter.getString(R.string.version) + " " + version);
            } catch (Exception e) {

            }

            // onCreate assigns sharedPrefs before it calls this method; if the field is null, all
            // of the blocks below are skipped.
            if (sharedPrefs == null)
                return;

            try {
                updateTimeSummaries();
            } catch (Exception ignored) {

            }

           // Each list summary shows the human-readable entry that matches the stored value,
           // looked up from a pair of entry and value arrays. Pressure, precipitation and
           // visibility take their value from settings rather than from the preference itself. All
           // of these share one try block, so the first failure skips the remaining lines and is
           // logged.
           try {
               updateIntervalPref.setSummary(TextFormatter.getEntryForValue(R.array.updateInterval, R.array.updateIntervalValues, updateIntervalPref.getValue()));
               weatherProviderPref.setSummary(settings.getWeatherProvider());
               appLangPref.setSummary(TextFormatter.getEntryForValue(R.array.appLanguages, R.array.appLanguagesCodes, appLangPref.getValue()));
               digitsLangPref.setSummary(TextFormatter.getEntryForValue(R.array.arabicHindiDigits, R.array.arabicHindiDigitsValues, digitsLangPref.getValue()));
               themePref.setSummary(TextFormatter.getEntryForValue(R.array.themes, R.array.themesValues, themePref.getValue()));
               tempUnitPref.setSummary(TextFormatter.getEntryForValue(R.array.weatherUnit, R.array.weatherUnitValues, tempUnitPref.getValue()));
               windUnitPref.setSummary(TextFormatter.getEntryForValue(R.array.windUnit, R.array.windUnitValues, windUnitPref.getValue()));
               pressureUnitPref.setSummary(TextFormatter.getEntryForValue(R.array.pressureUnit, R.array.pressureUnitValues, settings.getPressureUnitSetting()));
               precipUnitPref.setSummary(TextFormatter.getEntryForValue(R.array.precipUnitNames, R.array.precipUnit, settings.getPrecipUnit()));
               visibilityUnitPref.setSummary(TextFormatter.getEntryForValue(R.array.visiUnitNames, R.array.visiUnit, settings.getVisibilityUnit()));
               // Shows the raw stored consent answer, or an empty summary when none has been
               // saved.
               consentPref.setSummary(PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("consentAnswer", ""));
           } catch (Exception e) {
               Log.e("SetSummaryPrefe", "", e);
           }

            try {
                // The no-GPS option can be changed only while the my-location option is checked.
                dontUseGpsPref.setEnabled(myLocationPref.isChecked());
            } catch (Exception ignored) {

            }

            try {
                // When no custom alert sound title is stored, the summary falls back to the title
                // of the device's default notification sound.
                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(this, notificationSound);
                String title = ringtone.getTitle(this);

                if (settings.getWeatherString("alert_sound_title", "").equals(""))
                    soundPref.setSummary(title);
                else
                    soundPref.setSummary(settings.getWeatherString("alert_sound_title", ""));
            } catch (Exception ignored) {

            }

            try {
                // The light theme hides the background preference and every other theme shows it.
                // Each add or remove first checks findPreference, so calling this repeatedly never
                // attaches the preference twice.
                if (themePref.getValue().equals("light")) {
                    if (displayCategory.findPreference(backgroundPref.getKey()) != null)
                        displayCategory.removePreference(backgroundPref);
                } else {
                    if (displayCategory.findPreference(backgroundPref.getKey()) == null)
                        displayCategory.addPreference(backgroundPref);
                }

                // The digits preference is offered only for the language codes ar, ug, ku and
                // ku-rIQ, and it is removed for any other language.
                if (appLangPref.getValue().equals("ar") || appLangPref.getValue().equals("ug") || appLangPref.getValue().equals("ku") || appLangPref.getValue().equals("ku-rIQ")) {
                    if (displayCategory.findPreference(digitsLangPref.getKey()) == null)
                        displayCategory.addPreference(digitsLangPref);
                } else {
                    if (displayCategory.findPreference(digitsLangPref.getKey()) != null)
                        displayCategory.removePreference(digitsLangPref);
                }

            } catch (Exception ignored) {

            }
        } catch (Exception e) {
            Log.e("SetSummaryPrefe", "", e);
        }
    }

    /**
     * Handles results by request code: 105 carries a picked ringtone and 107 carries a picked
     * gallery image. Any other code is passed to super and nothing more is done. resultCode -1 is
     * the platform's RESULT_OK.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Bitmap tumbnailBitmap = null;
        File outputFile = null;
        File outputFileTumb = null;
        ByteArrayOutputStream baos = null;
        ByteArrayOutputStream baosTumb = null;
        // These names are appended directly to a directory path, both here and in
        // prepareBackgroundFile, so the stored setting and the written file use the same string.
        final String customBackground = "background.jpg";
        final String customThumbnail = "thumbnail.jpg";

        switch (requestCode) {

            case 105: {

                // Cleared first, so even a cancelled or failed pick lets onPause behave normally
                // again.
                pickerActive = false;

                if (resultCode == -1 && data != null) {

                    try {

                        // The picked sound's title is read before any path work, so a failure here
                        // skips the whole update, which is caught and logged below.
                        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                        String title = ringtone.getTitle(this);

                        String imagePath = null;
                        String uriPath = "";
                        try {
                            uriPath = uri.getPath();
                        } catch (Exception ignored) {

                        }

                        // Tries to resolve a file system path through the MediaStore data column.
                        // The projection uses the Images constant and the read uses the Audio
                        // constant; both name the same MediaColumns.DATA column. A cursor with no
                        // rows gives a null path.
                        try {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                            if (cursor != null) {
                                String file_path;

                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                                    file_path = cursor.getString(columnIndex);
                                } else
                                    file_path = null; // cursor is empty
                                cursor.close();
                                imagePath = file_path;
                            }
                        } catch (Exception ignored) {
                        }

                        // Preference order for the stored sound: the resolved file path, then the
                        // URI's path, then an empty string. Empty is used so that a null is never
                        // stored.
                        if (imagePath != null)
                            uriPath = imagePath;

                        if (uriPath == null)
                            uriPath = "";

                        // The path and title are written together, and the summary is updated
                        // right away instead of waiting for updateSummaries.
                        settings.putWeatherString("alert_sound",uriPath);
                        settings.putWeatherString("alert_sound_title",title);

                        soundPref.setSummary(title);
                    } catch (Exception e) {

                        Log.e("RingtoneManager", "", e);

                    }
                }
                break;
            }


            // The result of the image picker that onRequestPermissionsResult starts. Both flags
            // are cleared so that leaving the screen afterwards behaves as usual.
            case 107: {
                pickerActive = false;
                resultPending = false;
                if (resultCode == -1 && data != null) {
                    try {
                        Uri image = data.getData();

                        Cursor cursor = null;
                        String imagePath = "";
                        Bitmap previewBitmap = null;

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // imagePath is needed as a file path only for EXIF reading on SDK below
                        // 29. It falls back in this order: the MediaStore data column, then the
                        // URI path, then the full URI string.
                        if (image == null) {
                            imagePath = "";
                        } else {

                            try {

                                cursor = getContentResolver().query(image, filePathColumn, null, null, null);
                                if (cursor != null) {
                                    // The result of moveToFirst is not checked. On an empty
                                    // cursor, getString throws, the catch logs it, and imagePath
                                    // stays empty, so the fallbacks below take over.
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    imagePath = cursor.getString(columnIndex);
                                }
                            } catch (Exception e) {

                                Log.e("wxapp_im", "", e);

                            }
                        }

                        if (imagePath == null || imagePath.equals(""))
                            if (image != null)
                                imagePath = image.getPath();

                        if (imagePath == null || imagePath.equals(""))
                            if (image != null)
                                imagePath = image.toString();

                        try {

                            ContentResolver resolver = getContentResolver();
                            // A null URI throws here, and the catch below logs it. outputFile and
                            // outputFileTumb then stay null, so nothing is written.
                            Objects.requireNonNull(image);

                            InputStream imageStream = resolver.openInputStream(image);
                            // The decode consumes this stream, which is why EXIF is read from a
                            // second stream on newer SDKs.
                            Bitmap oldBitmap = BitmapFactory.decodeStream(imageStream);
                            previewBitmap = oldBitmap;
                            ExifInterface exif;
                            if (Build.VERSION.SDK_INT < 29) {
                                exif = new ExifInterface(imagePath);
                            } else {
                                // the decoder has consumed the first stream, so read the EXIF data from a new one
                                exif = new ExifInterface(resolver.openInputStream(image));
                            }
                            // Pixel widths. A wider image is reduced to 800 for the preview, and
                            // the thumbnail is always scaled to 120 from the preview. An image 800
                            // wide or less is kept at its own width.
                            int Max_Width = 800;
                            int Thumb_Width = 120;
                            if (Max_Width < (oldBitmap != null ? oldBitmap.getWidth() : 0)) {
                                previewBitmap = TextFormatter.scaleToWidth(oldBitmap, Max_Width);
                            }
                            if (previewBitmap != null) {
                                tumbnailBitmap = TextFormatter.scaleToWidth(previewBitmap, Thumb_Width);
                            }
                            //fix orientation
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    if (tumbnailBitmap != null)
                                        tumbnailBitmap = TextFormatter.rotate(tumbnailBitmap, 90);
                                    if (previewBitmap != null)
                                        previewBitmap = TextFormatter.rotate(previewBitmap, 90);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    if (tumbnailBitmap != null)
                                        tumbnailBitmap = TextFormatter.rotate(tumbnailBitmap, 180);
                                    if (previewBitmap != null)
                                        previewBitmap = TextFormatter.rotate(previewBitmap, 180);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    if (tumbnailBitmap != null)
                                        tumbnailBitmap = TextFormatter.rotate(tumbnailBitmap, 270);
                                    if (previewBitmap != null)
                                        previewBitmap = TextFormatter.rotate(previewBitmap, 270);
                                    break;
                            }
                            // The preview is encoded at JPEG quality 100 and the thumbnail at
                            // quality 30. A stream stays empty if its bitmap is null.
                            baos = new ByteArrayOutputStream();
                            baosTumb = new ByteArrayOutputStream();
                            if (previewBitmap != null)
                                previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            if (tumbnailBitmap != null)
                                tumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baosTumb);
                            // The files are prepared only after both byte streams exist, so
                            // whenever outputFile is non-null, baos is non-null too, and the same
                            // holds for the thumbnail pair.
                            outputFile = prepareBackgroundFile(customBackground);
                            outputFileTumb = prepareBackgroundFile(customThumbnail);
                        } catch (Exception e) {
                            Log.e("wxapp_imgurl", imagePath, e);
                        }

                        try {

                            if (outputFile != null) {
                                // The exists check lets an existing file be overwritten when
                                // createNewFile returns false because the file is already there.
                                if (outputFile.createNewFile() || outputFile.exists()) {

                                    FileOutputStream fout = new FileOutputStream(outputFile);

                                    fout.write(baos.toByteArray());

                                    // The SDK threshold here, 29 or below, matches
                                    // prepareBackgroundFile, so the stored path is the same string
                                    // as the file that was just written.
                                    if (Build.VERSION.SDK_INT <= 29)
                                        settings.putWeatherString("custom_background", getExternalFilesDir(Environment.DIRECTORY_PICTURES) + customBackground);
                                    else
                                        settings.putWeatherString("custom_background", getFilesDir()  + customBackground);

                                    fout.close();
                                }
                            }

                            if (outputFileTumb != null) {
                                if (outputFileTumb.createNewFile() || outputFileTumb.exists()) {

                                    FileOutputStream fout = new FileOutputStream(outputFileTumb);

                                    fout.write(baosTumb.toByteArray());

                                    if (Build.VERSION.SDK_INT <= 29)
                                        settings.putWeatherString("custom_thumbnail", getExternalFilesDir(Environment.DIRECTORY_PICTURES) + customThumbnail);
                                    else
                                        settings.putWeatherString("custom_thumbnail", getFilesDir() + customThumbnail);

                                    fout.close();
                                }
                            }
                        }  catch (IOException e) {
                            Log.e("wxapp_im_fiesSaving", "", e);
                        }

                        // The bytes are already written, so the bitmaps can be recycled. A cleanup
                        // failure is only logged.
                        try {
                            if (cursor != null)
                                cursor.close();
                            if (baos != null)
                                baos.close();
                            if (baosTumb != null)
                                baosTumb.close();
                            if (previewBitmap != null)
                                previewBitmap.recycle();
                            if (tumbnailBitmap != null)
                                tumbnailBitmap.recycle();
                        } catch (Exception e) {
                            Log.e("wxapp_im_fiesSaving", "", e);
                        }

                        System.gc();

                        // The background preference is removed if present and then added again, so
                        // after an image is picked it is always attached to the display category,
                        // whatever the theme.
                        if (displayCategory.findPreference(backgroundPref.getKey()) != null)
                            displayCategory.removePreference(backgroundPref);

                        if (displayCategory.findPreference(backgroundPref.getKey()) == null)
                            displayCategory.addPreference(backgroundPref);
                    } catch (Exception e) {
                        Log.e("wxapp_im_SaveBackground", "", e);
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds the target file from a directory path string plus fileName, using external pictures
     * storage up to SDK 29 and internal files storage above it. It returns early only when both
     * mkdirs and createNewFile succeed. mkdirs returns false when the directory already exists, so
     * the common path logs and still returns the non-null File. The caller then creates or
     * overwrites the file itself. An IOException is logged, and the File built so far is returned.
     */
    public final File prepareBackgroundFile(String fileName) {
        File outputFile = null;
        try {
            if (Build.VERSION.SDK_INT <= 29) {
                outputFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + fileName);
                if (Objects.requireNonNull(outputFile.getParentFile()).mkdirs() && outputFile.createNewFile())
                    return outputFile;
            } else {
                outputFile = new File(getFilesDir()  + fileName);
                if (Objects.requireNonNull(outputFile.getParentFile()).mkdirs() && outputFile.createNewFile())
                    return outputFile;
            }
            Log.e("wxapp_imSaveBackground", "Directory not created");
        } catch (IOException e) {
            Log.e("wxapp_im_read", "", e);
        }
        return outputFile;
    }

    /**
     * The flags start the main screen as the root of a fresh task and drop this one. The start is
     * posted through the handler, so it runs after the current lifecycle callback returns.
     */
    public final void openMainActivity() {
        Intent nextScreen = new Intent(this, MainActivity.class);
        nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        handler.post(new PreferencesIntentTask(this, nextScreen, 0));
    }

    /**
     * Order matters: the preference XML must be inflated before any findPreference lookup, and
     * every reference must be found before the listeners and summaries are set. Each field is
     * assigned only when still null, so values that are already set are kept.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (settings == null)
            settings = AppSettings.getInstance();

        // The title is set first so that the custom action-bar title view below can copy it.
        this.setTitle(TextFormatter.getString(R.string.option_menu_setting));
        this.setContentView(R.layout.settings_action_bar);

        if (upButton == null)
            upButton = findViewById(R.id.img_up);
        if (titleView == null)
            titleView = findViewById(R.id.action_bar_title);
        if (subtitleView == null)
            subtitleView = findViewById(R.id.action_bar_subtitle);

        titleView.setText(this.getTitle());
        upButton.setOnClickListener(new ActionClickListener(this, 2));
        // The preference hierarchy is inflated into the settings_action_bar layout that was just
        // set.
        addPreferencesFromResource(R.layout.preferences);

        if (sharedPrefs == null)
            sharedPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

        if (consentPref == null)
            consentPref = (AWPreferenceScreen) findPreference("consentAnswer");

        if (aboutPref == null)
            aboutPref = (AWPreferenceScreen) findPreference("about");

        if (tempUnitPref == null)
            tempUnitPref = (ListPreference) findPreference("temp_unit");
        if (windUnitPref == null)
            windUnitPref = (ListPreference) findPreference("wind_unit");
        if (pressureUnitPref == null)
            pressureUnitPref = (ListPreference) findPreference("pressure_unit");
        if (precipUnitPref == null)
            precipUnitPref = (ListPreference) findPreference("precip_unit");
        if (visibilityUnitPref == null)
            visibilityUnitPref = (ListPreference) findPreference("visibility_unit");
        if (dateFormatPref == null)
            dateFormatPref = (ListPreference) findPreference("get_date_format");
        if (backgroundPref == null)
            backgroundPref = (AWBackgroundPreference) findPreference("btnSetBackground");
        if (soundPref == null)
            soundPref = (AWPreferenceScreen) findPreference("select_sound");
        if (myLocationPref == null)
            myLocationPref = (AWCheckBoxPreference) findPreference("get_my_location");
        if (dontUseGpsPref == null)
            dontUseGpsPref = (AWCheckBoxPreference) findPreference("dont_use_gps");
        if (locationPref == null)
            locationPref = findPreference("btnSetLocation");
        if (updateIntervalPref == null)
            updateIntervalPref = (ListPreference) findPreference("updates_interval");
        if (weatherProviderPref == null)
            weatherProviderPref = (AWListPreference) findPreference("weather_provider");
        if (appLangPref == null)
            appLangPref = (ListPreference) findPreference("app_lang");
        if (digitsLangPref == null)
            digitsLangPref = (ListPreference) findPreference("app_digits_lang");
        if (themePref == null)
            themePref = (ListPreference) findPreference("theme");
        if (tempStatusbarPref == null)
            tempStatusbarPref = (AWCheckBoxPreference) findPreference("temp_statusbar");
        if (use24HrsPref == null)
            use24HrsPref = (AWCheckBoxPreference) findPreference("use_24_hrs");
        if (removeHourZeroPref == null)
            removeHourZeroPref = (AWCheckBoxPreference) findPreference("remove_hour_zero");
        if (alertCondPref == null)
            alertCondPref = (AWPreferenceScreen) findPreference("alert_cond");
        if (widgetSettingsPref == null)
            widgetSettingsPref = (AWPreferenceScreen) findPreference("widget_settings");
        if (iconSetPref == null)
            iconSetPref = (IconSetSelectorPref) findPreference("theme_iconset");
        if (displayCategory == null)
            displayCategory = (AWPreferenceCategory) findPreference("display_settings");
        if (fromTimePref == null)
            fromTimePref = (TimePreference) findPreference("from_time");
        if (toTimePref == null)
            toTimePref = (TimePreference) findPreference("to_time");
        if (dataLoader == null)
            dataLoader = new NotificationHelper();

        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        if (worker == null)
            worker = new AdManager(1);

        // Titles, entries and dialog text are set in code through TextFormatter, so they follow
        // the app language rather than the XML labels. Each block is skipped when its key is
        // missing from the layout.
        if (tempUnitPref != null) {
            tempUnitPref.setTitle(TextFormatter.getString(R.string.title_temprature_unit_cat));
            tempUnitPref.setSummary(TextFormatter.getString(R.string.str_temp_unit_summary));
            tempUnitPref.setEntries(TextFormatter.getStringArray(R.array.weatherUnit));
            tempUnitPref.setEntryValues(TextFormatter.getStringArray(R.array.weatherUnitValues));
            tempUnitPref.setDialogTitle(TextFormatter.getString(R.string.title_temprature_unit_cat));
            tempUnitPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
        }

        if (windUnitPref != null) {
            windUnitPref.setTitle(TextFormatter.getString(R.string.wind_unit_title));
            windUnitPref.setSummary(TextFormatter.getString(R.string.wind_unit_summary));
            windUnitPref.setEntries(TextFormatter.getStringArray(R.array.windUnit));
            windUnitPref.setEntryValues(TextFormatter.getStringArray(R.array.windUnitValues));
            windUnitPref.setDialogTitle(TextFormatter.getString(R.string.wind_unit_title));
            windUnitPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
        }

        if (pressureUnitPref != null) {
            pressureUnitPref.setTitle(TextFormatter.getString(R.string.pressure_unit));
            pressureUnitPref.setEntries(TextFormatter.getStringArray(R.array.pressureUnit));
            pressureUnitPref.setEntryValues(TextFormatter.getStringArray(R.array.pressureUnitValues));
            pressureUnitPref.setDialogTitle(TextFormatter.getString(R.string.pressure_unit));
            pressureUnitPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
        }

        if (precipUnitPref != null) {
            precipUnitPref.setTitle(TextFormatter.getString(R.string.precip_unit));
            precipUnitPref.setEntries(TextFormatter.getStringArray(R.array.precipUnitNames));
            precipUnitPref.setEntryValues(TextFormatter.getStringArray(R.array.precipUnit));
            precipUnitPref.setDialogTitle(TextFormatter.getString(R.string.precip_unit));
            precipUnitPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
        }

        if (visibilityUnitPref != null) {
            visibilityUnitPref.setTitle(TextFormatter.getString(R.string.visibility_unit));
            visibilityUnitPref.setEntries(TextFormatter.getStringArray(R.array.visiUnitNames));
            visibilityUnitPref.setEntryValues(TextFormatter.getStringArray(R.array.visiUnit));
            visibilityUnitPref.setDialogTitle(TextFormatter.getString(R.string.visibility_unit));
            visibilityUnitPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
        }

        if (dateFormatPref != null) {
            dateFormatPref.setTitle(TextFormatter.getString(R.string.str_date_format_title));
            dateFormatPref.setSummary(TextFormatter.getString(R.string.str_date_format_summary));
            dateFormatPref.setEntries(TextFormatter.getStringArray(R.array.dateFormat));
            dateFormatPref.setEntryValues(TextFormatter.getStringArray(R.array.dateFormatValues));
            dateFormatPref.setDialogTitle(TextFormatter.getString(R.string.str_date_format_title));
            dateFormatPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
        }

        if (updateIntervalPref != null) {
            updateIntervalPref.setTitle(TextFormatter.getString(R.string.str_updates_interval_title));
            updateIntervalPref.setSummary(TextFormatter.getString(R.string.str_updates_interval_summary));
            updateIntervalPref.setEntries(TextFormatter.getStringArray(R.array.updateInterval));
            updateIntervalPref.setEntryValues(TextFormatter.getStringArray(R.array.updateIntervalValues));
            updateIntervalPref.setDialogTitle(TextFormatter.getString(R.string.str_updates_interval_title));
            updateIntervalPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
        }

        if (weatherProviderPref != null) {
            weatherProviderPref.setTitle(TextFormatter.getString(R.string.weather_provider_title));
            weatherProviderPref.setSummary(TextFormatter.getString(R.string.weather_provider_summary));
            weatherProviderPref.setEntries(TextFormatter.getStringArray(R.array.weatherProviderNames));
            weatherProviderPref.setEntryValues(TextFormatter.getStringArray(R.array.weatherProviderValues));
            weatherProviderPref.setDialogTitle(TextFormatter.getString(R.string.weather_provider_title));
            weatherProviderPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
        }

        if (appLangPref != null) {
            appLangPref.setTitle(TextFormatter.getString(R.string.app_lang_title));
            appLangPref.setSummary(TextFormatter.getString(R.string.app_lang_summary));
            appLangPref.setDialogTitle(TextFormatter.getString(R.string.app_lang_title));
            appLangPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
        }

        if (digitsLangPref != null) {
            digitsLangPref.setTitle(TextFormatter.getString(R.string.digits_lang));
            digitsLangPref.setDialogTitle(TextFormatter.getString(R.string.digits_lang));
            digitsLangPref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
        }

        if (themePref != null) {
            themePref.setTitle(TextFormatter.getString(R.string.theme));
            themePref.setEntries(TextFormatter.getStringArray(R.array.themes));
            themePref.setEntryValues(TextFormatter.getStringArray(R.array.themesValues));
            themePref.setDialogTitle(TextFormatter.getString(R.string.theme));
            themePref.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
        }

        if (iconSetPref != null)
            iconSetPref.setTitle(TextFormatter.getString(R.string.iconset));

        if (fromTimePref != null) {
            fromTimePref.setTitle(TextFormatter.getString(R.string.from_time));
            fromTimePref.setDialogTitle(TextFormatter.getString(R.string.from_time));
        }

        if (toTimePref != null) {
            toTimePref.setTitle(TextFormatter.getString(R.string.to_time));
            toTimePref.setDialogTitle(TextFormatter.getString(R.string.to_time));
        }

        // The progress dialog cannot be dismissed by tapping outside it, only through back-cancel,
        // which goes to PreferencesCancelListener.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new PreferencesCancelListener(this, 0));

        // These calls have no null guards, so the location, widget, background, sound, consent,
        // about and alert keys must exist in the preference XML.
        locationPref.setOnPreferenceClickListener(new PreferenceClickHandler2(this, 0));
        widgetSettingsPref.setOnPreferenceClickListener(new PreferenceClickHandler2(this, 1));
        backgroundPref.setOnPreferenceClickListener(new PreferenceClickHandler2(this, 2));
        soundPref.setOnPreferenceClickListener(new PreferenceClickHandler2(this, 3));
        consentPref.setOnPreferenceClickListener(new PreferenceClickHandler2(this, 4));

        // Registered here and in onRestart and removed in onStop, so change callbacks arrive only
        // while the activity is between start and stop.
        prefListener = new PreferenceChangeListener(this);
        sharedPrefs.registerOnSharedPreferenceChangeListener(prefListener);

        aboutPref.setOnPreferenceClickListener(new PreferenceClickHandler2(this, 5));
        alertCondPref.setOnPreferenceClickListener(new PreferenceClickHandler2(this, 6));
        // Runs after every reference is found and before the caller's extra is handled, so the
        // provider dialog opens over a fully populated screen.
        updateSummaries();

        Intent intent=getIntent();
        // A launching intent with requestCode 23 opens the weather provider chooser at once. The
        // default of 0 means a missing extra never matches.
        if(intent.hasExtra("requestCode") && 23==intent.getIntExtra("requestCode",0))
        {
        	if(!isFinishing())
            weatherProviderPref.openDialog();
        }
        // Recorded after any provider dialog has been opened but before the user picks from it, so
        // it holds the provider in effect on entry.
        lastSetting = settings.getWeatherProvider();
    }

    /**
     * Sets the fetching message and shows the dialog only if it is not already showing and the
     * activity is not finishing; any window error is swallowed.
     */
    public final void showProgress() {
        try {
            progressDialog.setMessage(TextFormatter.getString(R.string.strFetchingData));
            if (!progressDialog.isShowing() && !this.isFinishing())
                progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only request code 15 is handled here. A grant opens the gallery picker for images under
     * request 107, which onActivityResult handles.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (15 != requestCode)
            return;

        // An empty result array, as when the request is interrupted, is treated the same as a
        // denial and shows the permission toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Set before starting the picker, so the onPause that follows does not send the user
            // to the main screen.
            pickerActive = true;
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(i, 107);
        } else {
            Toast.makeText(this, TextFormatter.getString(R.string.write_external_storage_permission_body), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Nothing happens while a picker is in front or a result is still pending. Otherwise the
        // user is sent to the main screen when the theme or language changed. When
        // auto_loc_request is "true", they are also sent there when the screen was opened without
        // the fromWeather extra, even if nothing changed. Example: auto_loc_request "false" with
        // lang_changed true goes to the main screen; "false" with neither flag set stays.
        if (!pickerActive && !this.resultPending) {
            // Go back to the main screen unless nothing relevant changed
            if (settings.getWeatherString("auto_loc_request", "false").equals("true")) {
                if (getIntent().hasExtra("fromWeather")
                        && !settings.getWeatherBoolean("theme_changed", false)
                        && !settings.getWeatherBoolean("lang_changed", false))
                    return;
            } else if (!settings.getWeatherBoolean("theme_changed", false)
                    && !settings.getWeatherBoolean("lang_changed", false)) {
                return;
            }
            openMainActivity();
        }
    }

    @Override
    public final void onResume() {
        // Cleared before super so a return from any picker leaves the flag false even if no result
        // was delivered.
        pickerActive = false;
        super.onResume();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Restores the registration dropped in onStop; onCreate does not run again on a restart.
        sharedPrefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Dialogs are dismissed here so they are not left attached to a stopped activity, and the
        // change listener is unregistered to match its registration in onCreate and onRestart.
        try {
            if (locationDialog != null)
                locationDialog.dismiss();

            if (progressDialog != null)
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

            // The default preferences are fetched again here instead of using the sharedPrefs
            // field, and the listener is unregistered from that instance.
            SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
            sharedPref.unregisterOnSharedPreferenceChangeListener(prefListener);

        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onBackPressed() {
        // finish is called before the default back handling, so the activity ends whichever way
        // back is handled.
        finish();
        super.onBackPressed();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The home item closes the screen; every other item goes to the default handling.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
