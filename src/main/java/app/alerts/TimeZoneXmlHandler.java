package app.alerts;

import com.drabeto.weather.model.TimezoneHandler;

import app.model.FloatPair;

/**
 * Time zone reply handler that hands the parsed offsets on as a pair of hours: first is the
 * daylight saving offset and second the raw offset.
 */
public final class TimeZoneXmlHandler extends TimezoneHandler {
    public FloatPair timeZoneInfo;

    @Override
    public void endDocument() {
        // Stays null until the whole reply has been parsed.
        timeZoneInfo = new FloatPair();
        timeZoneInfo.first = getTimezone().getDstOffset();
        timeZoneInfo.second = getTimezone().getRawOffset();
    }
}
