package text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.controller.BitmapHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.alerts.AppSettings;
import app.alerts.AppUtils;
import app.model.HourlyForecast;
import app.model.WeatherDetails;
import app.model.WeatherSummary;

/**
 * Texts of the current version: resource strings, list labels and the weather values in the units
 * the settings choose, plus the bitmaps the widgets draw.
 */
public abstract class TextFormatter {

    public static String getString(int id) {
        return AppRef.appContext.getString(id);
    }

    public static String[] getStringArray(int id) {
        return AppRef.appContext.getResources().getStringArray(id);
    }

    /**
     * Label of a list value: the entry at the index of the value in the values array, or "" when
     * the value is not there.
     */
    public static String getEntryForValue(int entriesId, int valuesId, String value) {
        String[] entries = getStringArray(entriesId);
        String[] values = getStringArray(valuesId);
        // Entries and values are read as parallel arrays, so the entries array needs at least as
        // many items as values.
        for (int i = 0; i < values.length; i++) {
            // A null value matches no item and gives "".
            if (values[i].equals(value)) {
                return entries[i];
            }
        }
        return "";
    }

    /**
     * Temperature unit 1 is Celsius; any other value is Fahrenheit.
     */
    private static String temperature(String fahrenheit, String celsius) {
        if (AppSettings.getTempUnit() == 1) {
            return celsius + '\u00B0' + "C";
        }
        return fahrenheit + '\u00B0' + "F";
    }

    public static String formatTemperature(HourlyForecast hour) {
        return temperature(hour.temp, hour.tempCelsius);
    }

    public static String formatTemperature(WeatherDetails details) {
        return temperature(details.temperature, details.temperatureCelsius);
    }

    public static String formatFeelsLike(WeatherDetails details) {
        return temperature(details.feelsLike, details.feelsLikeCelsius);
    }

    /**
     * High and low of a day as "high/low" with the unit, e.g. "75/60°F".
     */
    public static String formatHighLow(WeatherSummary day) {
        return temperature(day.highTemp + "/" + day.lowTemp, day.highTempCelsius + "/" + day.lowTempCelsius);
    }

    /**
     * Humidity stored as "65", "65%" or "65 %" is shown as "65%".
     */
    public static String formatHumidity(String humidity) {
        // A null or blank value gives "" rather than a lone "%".
        if (humidity == null || humidity.trim().equals("")) {
            return "";
        }
        return humidity.replace("%", "").trim() + "%";
    }

    /**
     * The UV index without decimals.
     */
    public static String formatUvi(String uvi) {
        // Keeps the text before the first dot, so "7.8" gives "7": truncated, not rounded. The
        // value must not be null.
        return uvi.trim().split("\\.")[0];
    }

    /**
     * A value in millimetres is shown as it is and any other value as a chance in percent, both
     * in brackets; an empty value gives "".
     */
    public static String formatPrecipitation(HourlyForecast hour) {
        String precip = hour.precip;
        if (precip == null || precip.trim().equals("")) {
            return "";
        }
        // Any text containing "mm" counts as an amount, e.g. "(1.2 mm)"; "40" gives "(40%)".
        if (precip.contains("mm")) {
            return "(" + precip + ")";
        }
        return "(" + precip + "%)";
    }

    /**
     * The first number in the text, e.g. "40" for "40%", or "" when there is none.
     */
    public static String extractNumber(String text) {
        // Takes an optional minus and an optional decimal part, so "about -3.5 C" gives "-3.5". A
        // dot with no digit after it is left out, so "5." gives "5".
        Matcher matcher = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * An icon resource tinted with the color, kept as a PNG file under the name given (the
     * widgets use names ending in ".awc") in the widget bitmap cache: the shared cache folder up to
     * API 29, the app's files folder above. A cached file is returned as it is; changing the text
     * color deletes the cache.
     */
    public static Bitmap createIconBitmap(int imgRes, int color, String fileName) {
        File dir = Build.VERSION.SDK_INT <= 29 ? new File(AppUtils.CACHE_DIR) : AppRef.appContext.getFilesDir();
        File file = new File(dir, fileName);
        // A cached file is returned even if imgRes or color differ, so each name must stand for
        // one icon and color.
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        Bitmap bitmap = new BitmapHandler().coloredImage(imgRes, color);
        try {
            // If the folder cannot be made or writing fails, the bitmap is still returned, only
            // not cached.
            if (dir.exists() || dir.mkdirs()) {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // Rotates about the origin; createBitmap sizes the result to the rotated bounds, so 90
        // degrees swaps width and height.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales to the width, keeping the aspect ratio.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // The product is taken in long so it cannot overflow int. For example, a 4000x3000 bitmap
        // scaled to width 1080 gets height 3000*1080/4000 = 810, truncated.
        int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
