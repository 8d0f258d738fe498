package android.support.v4.media;

import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.TimezoneHelper;

import java.util.ArrayList;

import app.alerts.LocationStore;
import app.model.Session;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherDetails;

/**
 * Writes fetched weather into the store: a new place, fresh weather for a saved place, or the
 * removal of a place. Also holds the checks on the IAB TCF consent strings.
 */
public final class WeatherWriter {

    public WeatherWriter(int mode) {
    }

    /**
     * Saves loc (lat, lon, name, address) as a new place after the others, with its weather.
     */
    public final void saveWeather(StringRecord loc, Session session, int mode) {
        // The new place has no id yet; LocationStore.add sets it from the inserted row.
        WeatherData place = new WeatherData();
        place.latitude = loc.first;
        place.longitude = loc.second;
        place.name = loc.third;
        place.address = loc.fourth;
        place.lastUpdate = DateServices.getUpdateDate();
        place.session = session;
        // Offsets are tagged before the insert so the stored text already carries the "A|" and
        // "Y|"/"N|" prefixes.
        tagTimeZone(session.details);
        LocationStore.add(place);
    }

    /**
     * Puts fresh weather on a saved place. The coordinates come from loc, the name and address
     * too where loc has them; a time zone set by hand on the place is kept.
     */
    public final void updateWeather(WeatherData place, StringRecord loc, Session session) {
        if (place == null) return;
        // A null or empty name or address in loc keeps the stored one; the coordinates are always
        // replaced.
        if (loc.third != null && !loc.third.equals("")) place.name = loc.third;
        if (loc.fourth != null && !loc.fourth.equals("")) place.address = loc.fourth;
        place.latitude = loc.first;
        place.longitude = loc.second;
        place.lastUpdate = DateServices.getUpdateDate();
        WeatherDetails old = place.session.details;
        // A hand-set offset is copied onto the fetched session, which would otherwise replace it.
        // Only automatic offsets take the freshly fetched and tagged values.
        if (!TimezoneHelper.CheckIsAutoTZ(old.timeZoneOffset)) {
            session.details.timeZoneOffset = old.timeZoneOffset;
            session.details.dstOffset = old.dstOffset;
        } else {
            tagTimeZone(session.details);
        }
        place.session = session;
        LocationStore.updateWeather(place);
    }

    public final void removeLocation(WeatherData place) {
        LocationStore.delete(place);
    }

    /**
     * Marks a fetched offset as automatic ("A|") and its daylight saving part as in force ("Y|")
     * when it is not 0, as the time zone dialog stores them.
     */
    private static void tagTimeZone(WeatherDetails details) {
        // A daylight saving value that does not parse counts as 0. For example "1" gives "Y|1",
        // while "0" and "abc" give "N|0" and "N|abc".
        float dst = 0;
        try {
            dst = Float.parseFloat(details.dstOffset);
        } catch (Exception ignored) {
        }
        details.timeZoneOffset = "A|" + details.timeZoneOffset;
        details.dstOffset = (dst == 0 ? "N|" : "Y|") + details.dstOffset;
    }

    /**
     * True when the IAB TCF bit string has a "1" at the 1-based position index.
     */
    public static boolean d(int index, String bits) {
        // A position past the end of the string counts as no consent. For example, index 3 on
        // "0010" is true and index 5 is false.
        return bits.length() >= index && bits.charAt(index - 1) == '1';
    }

    /**
     * True when every purpose has consent and the vendor has consent.
     */
    public static boolean e(ArrayList<Integer> purposes, String purposeConsents, boolean vendorConsent) {
        // An empty purpose list leaves only the vendor's consent to decide.
        for (int purpose : purposes) {
            if (!d(purpose, purposeConsents)) return false;
        }
        return vendorConsent;
    }

    /**
     * True when every purpose has either consent (with vendor consent) or legitimate interest
     * (with the vendor's legitimate interest).
     */
    public static boolean f(ArrayList<Integer> purposes, String purposeConsents, String purposeInterests, boolean vendorConsent, boolean vendorInterest) {
        for (int purpose : purposes) {
            // Each purpose may pass by a different route. An empty list returns true whatever the
            // vendor flags are.
            if (!((d(purpose, purposeInterests) && vendorInterest) || (d(purpose, purposeConsents) && vendorConsent))) return false;
        }
        return true;
    }
}
