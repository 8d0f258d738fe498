/*
 * Static helpers for the forecast code: building category intents, rendering text as a bitmap in
 * the configured text color, returning single-provider iterators, setting RemoteViews text, and
 * naming strategies by number.
 */
package app.forecast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import app.alerts.AppSettings;

import data.DataHolder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import common.ProviderBase;
import text.TextFormatter;

import providers.ProviderOps;
import providers.ProviderOpsAlt;

import core.CoreProvider;

public abstract class WeatherUtils {
    public static Intent createCategoryIntent(String action, String category) {
        return (new Intent(action)).addCategory(category);
    }

    public static Bitmap getFormattedBitmap(final AppSettings settings, final int port, final String text) {
        // The text color comes from the static AppSettings.getTextColor(), while port and text go
        // straight to createIconBitmap.
        return TextFormatter.createIconBitmap(port, AppSettings.getTextColor(), text);
    }

    public static Iterator getServiceIterator() {
        try {
            // Returns an iterator over a one-element fixed-size list holding a new ProviderOps, so
            // its remove throws. Any failure while constructing it is rethrown as
            // ServiceConfigurationError, the same error type ServiceLoader uses.
            return Arrays.asList(new ProviderBase[]{new ProviderOps()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static void assertNull(final DataHolder nullableData) {
        // Throws ClassCastException for any non-null argument and returns normally for null.
        if (nullableData != null) throw new ClassCastException();
    }

    public static boolean setCharSequenceAndGetFlag(final AppSettings settings,
                                                    final RemoteViews remoteViews,
                                                    final int n,
                                                    final String methodName,
                                                    final CharSequence text) {
        // The flag is read before the text is set and returned afterwards; the text goes through
        // the RemoteViews method named methodName on view n.
        boolean removeHourZero = AppSettings.isRemoveHourZero();
        remoteViews.setCharSequence(n, methodName, text);
        return removeHourZero;
    }

    public static Iterator getExtraServiceIterator() {
        try {
            return Arrays.asList(new CoreProvider[]{new ProviderOpsAlt()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static String getStrategyName(final int n) {
        // Maps 1, 2 and 3 to their names; any other value, including 0, returns the four-letter
        // string "null", not a null reference.
        String strategyName = "null";
        switch (n) {
            case 1:
                strategyName = "SUSPEND";
                break;
            case 2:
                strategyName = "DROP_OLDEST";
                break;
            case 3:
                strategyName = "DROP_LATEST";
                break;
        }
        return strategyName;
    }
}
