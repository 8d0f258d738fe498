/*
 * Fetches a weather Session for a coordinate pair from one of three HTTP providers chosen by name,
 * then may write default measurement units from the place name that came back. fetchWeather builds
 * each provider URL from string resources plus loc.first and loc.second, sends a GET, checks the
 * body for an expected marker and passes it to the matching XML or JSON parser. It then trims past
 * entries and hands the result to applyUnits. Empty replies record a failure time in AppSettings
 * under a separate key for each provider, written at most once per 15 minutes.
 */
package app.core.result;

import android.util.Log;
import com.drabeto.weather.model.UrlConnectionHelper;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppRef;

import app.alerts.MyWeatherParser;
import app.alerts.ObsXmlHandler;
import app.alerts.AppSettings;
import app.alerts.WeatherJsonParser;

import app.model.Session;
import app.model.StringRecord;

import source.Source;


import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class LocationFetcher implements Source {
    public static final LocationFetcher DEFAULT_SOURCE;
    public static final LocationFetcher FORECA_SOURCE;
    public static final LocationFetcher MYWEATHER_SOURCE;
    public static final LocationFetcher WORLD_WEATHER_SOURCE;

    static {
        // Each field gets its own instance, so identity comparisons tell them apart;
        // SynchronizedLazy compares its stored value against FORECA_SOURCE to mean not yet
        // computed.
        LocationFetcher ins0 = new LocationFetcher();
        FORECA_SOURCE = ins0;
        LocationFetcher ins1 = new LocationFetcher();
        MYWEATHER_SOURCE = ins1;
        LocationFetcher ins2 = new LocationFetcher();
        WORLD_WEATHER_SOURCE = ins2;
        LocationFetcher ins3 = new LocationFetcher();
        DEFAULT_SOURCE = ins3;
    }

    /**
     * Returns null when the name matches no case, the reply is blank or lacks its marker, the
     * parsed data has neither details nor days, or the second case throws. errorFlg true skips the
     * failure-time write in the first two cases, and unitFlg is only passed to the parsers. Other
     * exceptions are logged, and whatever session had been assigned before the throw is returned.
     */
    public static Session fetchWeather(boolean errorFlg, StringRecord loc, String str, boolean unitFlg) {
        Session session = null;
        try {
            switch (str) {
                case "Foreca":
                    String url = "http://" + AppRef.appContext.getString(R.string.default_u1pn1) + "."
                            + AppRef.appContext.getString(R.string.default_u1pn2) + "."
                            + AppRef.appContext.getString(R.string.default_u1pn3) + "/?";
                    // The coordinates are joined in by string concatenation, so their toString
                    // form goes into the query unchanged.
                    String finalUrl = url + "lat=" + loc.first + "&lon=" + loc.second;
                    Log.i("acme_foreca_url", finalUrl);

                    ObsXmlHandler obsHandler = new ObsXmlHandler(loc, unitFlg);
                    String resultStr = UrlConnectionHelper.performGetRequest(finalUrl);

                    // A missing or blank body counts as a failure. The stored time is replaced
                    // only when more than 900000 ms (15 minutes) have passed: with 0 stored, a
                    // failure at 600000 leaves 0, and a failure at 1000000 stores 1000000.
                    if (resultStr == null || resultStr.trim().equals("")) {
                        if (!errorFlg) {
                            long currentError = System.currentTimeMillis();
                            AppSettings.getInstance();
                            if (currentError - AppSettings.getWeatherLong("error_time")
                                    > 900000) {
                                AppSettings.getInstance();
                                AppSettings.putWeatherLong("error_time", System.currentTimeMillis());
                            }
                        }
                        return null;
                    }
                    // A body with neither observation element counts as no data and is never
                    // handed to the parser.
                    if (!resultStr.contains("<obs") && !resultStr.contains("<latest")) {
                        return null;
                    }
                    XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    try {
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // features this parser does not know are skipped
                    }
                    // Parsing pushes events into the handler, and the results are read back from
                    // its fields only after parse returns.
                    xmlReader.setContentHandler(obsHandler);
                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(resultStr));
                    xmlReader.parse(inputSource);
                    session = obsHandler.session;
                    // current is always replaced with the location the handler collected, whatever
                    // the parsed session held there.
                    session.current = obsHandler.location;

                    // Either details or days is enough to keep the result; only when both are null
                    // is the fetch treated as empty.
                    if (session.details == null && session.days == null) {
                        return null;
                    }
                    break;

                case "MyWeather2.com":
                    // The catch below returns null, so neither this empty Session nor a partly
                    // parsed one reaches the caller.
                    session = new Session();

                    try {
                        String url1 = "http://" + AppRef.appContext.getString(R.string.default_u4pn1) + ".";
                        url1 += AppRef.appContext.getString(R.string.default_u4pn2) + ".";
                        url1 += AppRef.appContext.getString(R.string.default_u4pn3) + "/";
                        url1 += AppRef.appContext.getString(R.string.default_u4pn4) + "/";
                        url1 += AppRef.appContext.getString(R.string.default_u4pn5) + "/";
                        // The coordinates form the last path segment as first,second.
                        String finalUrl1 = url1 + loc.first + "," + loc.second;

                        String resultStr1 = UrlConnectionHelper.performGetRequest(finalUrl1);
                        // Besides blank bodies, a reply without the "c": key also counts as a
                        // failure, and it is recorded under this provider's own time key.
                        if (resultStr1 == null || resultStr1.trim().equals("") || !resultStr1.contains("\"c\":")) {
                            if (!errorFlg) {
                                long currentError1 = System.currentTimeMillis();
                                AppSettings.getInstance();
                                if (currentError1 - AppSettings.getWeatherLong("error_time_p4")
                                        > 900000) {
                                    AppSettings.getInstance();
                                    AppSettings.putWeatherLong("error_time_p4", System.currentTimeMillis());
                                }
                            }
                            return null;
                        }
                        WeatherJsonParser jsonParser = new WeatherJsonParser(resultStr1, loc, unitFlg);
                        session = jsonParser.parse();
                        session.current = jsonParser.locationData;
                        // Removes the first pastDayCount days and then the first pastHourCount
                        // hours; for example, pastDayCount 2 turns days [d0, d1, d2, d3] into [d2,
                        // d3]. A count larger than the list throws, and the catch below turns that
                        // into null.
                        for (int i = 0; i < jsonParser.pastDayCount; i++) {
                            session.days.remove(0);
                        }
                        for (int i2 = 0; i2 < jsonParser.pastHourCount; i2++) {
                            session.hours.remove(0);
                        }
                        // break leaves the switch, so this result goes on to applyUnits like the
                        // results of the other cases.
                        break;

                    } catch (Exception e) {
                        Log.e("WeatherXML_ERROR", "", e);
                        return null;
                    }

                case "WorldWeatherOnline.com":
                    String url2 = "http://" + AppRef.appContext.getString(R.string.default_u3pn1) + ".";
                    url2 += AppRef.appContext.getString(R.string.default_u3pn2) + ".";
                    url2 += AppRef.appContext.getString(R.string.default_u3pn3) + "/";
                    url2 += AppRef.appContext.getString(R.string.default_u3pn4) + "/";
                    url2 += AppRef.appContext.getString(R.string.default_u3pn5) + "/";
                    url2 += AppRef.appContext.getString(R.string.default_u3pn6) + ".ashx?";
                    url2 += AppRef.appContext.getString(R.string.default_u3pn7);
                    // The query ends with the coordinates, then format=json, then one more
                    // name=value parameter built from three string resources.
                    String finalUrl2 = url2 + loc.first + "," + loc.second;
                    finalUrl2 = finalUrl2 + "&format=json";
                    finalUrl2 = finalUrl2 + "&" + AppRef.appContext.getString(R.string.default_uid2);
                    finalUrl2 = finalUrl2 + "=" + AppRef.appContext.getString(R.string.default_ukx);
                    finalUrl2 = finalUrl2 + AppRef.appContext.getString(R.string.default_ukw);
                    resultStr = UrlConnectionHelper.performGetRequest(finalUrl2);

                    // In this case the failure time is written whatever errorFlg holds.
                    if (resultStr == null || resultStr.trim().equals("")) {
                        long currentError2 = System.currentTimeMillis();
                        AppSettings.getInstance();
                        if (currentError2 - AppSettings.getWeatherLong("error_time_p3")
                                > 900000) {
                            AppSettings.getInstance();
                            AppSettings.putWeatherLong("error_time_p3", System.currentTimeMillis());
                        }
                        return null;
                    }
                    // The body has to mention current_condition before it is parsed.
                    if (!resultStr.contains("current_condition")) {
                        return null;
                    }
                    MyWeatherParser weatherParser = new MyWeatherParser(resultStr, loc, unitFlg);
                    session = weatherParser.parse();
                    session.current = weatherParser.location;
                    // Only hours are trimmed here, by removing the first pastHourCount entries.
                    for (int i3 = 0; i3 < weatherParser.pastHourCount; i3++) {
                        session.hours.remove(0);
                    }

                    if (session.details == null && session.days == null) {
                        return null;
                    }
                    break;

                default:
                    break;
            }

            // Reached only through break, including from default, where session is still null and
            // applyUnits returns at once.
            applyUnits(session);
            return session;

        } catch (Exception e) {
            // Exceptions outside the second case end up here; session can already hold a parser
            // result if the throw came after it was assigned, for example while trimming hours or
            // applying units.
            Log.e("WeatherXML_ERROR", "", e);
        }

        return session;
    }

    /**
     * Acts only while no location is saved (getLocationCount() returns 0). It then writes unit
     * preferences based on the last comma-separated part of current.fourth.
     */
    public static void applyUnits(Session session) {
        String str;
        if (session == null) {
            return;
        }

        AppSettings.getInstance();
        if (AppSettings.getLocationCount() == 0) {
            if (session.current.fourth != null && !session.current.fourth.equals("")) {
                // split drops trailing empty strings, so "Paris," gives one part and "," gives
                // none; the length check then skips writing anything.
                String[] split = session.current.fourth.split("\\,");
                if (split.length > 0) {
                    // Each test is a substring match on the trimmed, lower-cased last part.
                    // "Kingston, Jamaica" matches and takes the else branch, while "Lyon, France"
                    // matches nothing and gets the metric set.
                    if (!split[split.length - 1].trim()
                            .toLowerCase(Locale.ENGLISH).contains("usa")
                            && !split[split.length - 1].trim()
                            .toLowerCase(Locale.ENGLISH).contains("united states")
                            && !split[split.length - 1].trim()
                            .toLowerCase(Locale.ENGLISH).contains("belize")
                            && !split[split.length - 1].trim()
                            .toLowerCase(Locale.ENGLISH).contains("bermuda")
                            && !split[split.length - 1].trim()
                            .toLowerCase(Locale.ENGLISH).contains("jamaica")
                            && !split[split.length - 1].trim()
                            .toLowerCase(Locale.ENGLISH).contains("palau")
                            && !split[split.length - 1].trim()
                            .toLowerCase(Locale.ENGLISH).contains("puerto rico")
                            && !split[split.length - 1].trim()
                            .toLowerCase(Locale.ENGLISH).contains("guam")
                            && !split[split.length - 1].trim()
                            .toLowerCase(Locale.ENGLISH).contains("virgin islands")
                            && !split[split.length - 1].trim()
                            .toLowerCase(Locale.ENGLISH).contains("america")) {
                        // Metric defaults: temp_unit "1", kph, mm, km, with hPa pressure.
                        AppSettings.getInstance();
                        AppSettings.putString("temp_unit", "1");
                        AppSettings.getInstance();
                        AppSettings.putString("wind_unit", "kph");
                        AppSettings.getInstance();
                        AppSettings.putString("precip_unit", "mm");
                        AppSettings.getInstance();
                        AppSettings.putString("visibility_unit", "km");
                        str = "hPa";
                    } else {
                        // Imperial defaults for the listed places: temp_unit "0", mph, in, mi,
                        // with inHg pressure.
                        AppSettings.getInstance();
                        AppSettings.putString("temp_unit", "0");
                        AppSettings.getInstance();
                        AppSettings.putString("wind_unit", "mph");
                        AppSettings.getInstance();
                        AppSettings.putString("precip_unit", "in");
                        AppSettings.getInstance();
                        AppSettings.putString("visibility_unit", "mi");
                        str = "inHg";
                    }
                    AppSettings.getInstance();
                    // Pressure has its own setter instead of putString, and it runs after either
                    // branch has picked the unit string.
                    AppSettings.setPressureUnit(str);
                }
            }
        }
    }
}
