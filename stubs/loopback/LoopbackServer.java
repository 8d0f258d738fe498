/*
 * Every request on both ports goes through answer, which picks a reply by path prefix; places come
 * from the cities table, and weather comes from formulas seeded by coordinates, date and hour, so
 * the same place and hour always get the same values. Unlike the real services, local time here
 * comes from solar zones 15 degrees wide rather than civil time zones, so the place's "today",
 * hours and offsets can differ from its real clock, and daylight saving never applies.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app talks to and that can't be had here: the weather providers
 * Foreca, WorldWeatherOnline.com and MyWeather2.com (http on 127.0.0.1:8765, where the provider
 * settings point), and Nominatim search/reverse, Google geocoding and the Google time zone service
 * (https on 127.0.0.1:443; the run maps nominatim.openstreetmap.org and maps.googleapis.com to
 * 127.0.0.1 with -Djdk.net.hosts.file and trusts this server's certificate, the key store named by
 * javax.net.ssl.keyStore, through javax.net.ssl.trustStore).
 * Every reply is computed from the request: the place asked for, today's date at that place and the
 * hours and days ahead, so two places get different weather. Places are found by name in
 * cities.tsv beside this file; an unknown name finds nothing.
 */
public final class LoopbackServer {
    public static final int PORT = 8765;
    private static final String DIRS = "N NNE NE ENE E ESE SE SSE S SSW SW WSW W WNW NW NNW";
    private static final String[] FORECA = {"000", "100", "200", "300", "400", "210", "310", "220", "320", "240", "312"};
    private static final String[] WWO = {"113", "116", "119", "122", "143", "176", "200", "263", "296", "302", "326", "353"};
    private static final String[] MW2 = {"0", "1", "2", "3", "10", "21", "45", "51", "61", "63", "71", "80", "91"};
    private static List<String[]> cities = new ArrayList<>();

    /**
     * Starts the server once per process (later calls do nothing). When another process holds the
     * ports, waits up to two minutes for them.
     */
    public static synchronized void start() {
        if (System.getProperty("loopback.started") != null) return;
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/loopback/cities.tsv"))) {
                if (!line.startsWith("#")) cities.add(line.split("\t"));
            }
            for (int i = 0; ; i++) {
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
                    http.createContext("/", LoopbackServer::answer);
                    https.createContext("/", LoopbackServer::answer);
                    http.start();
                    https.start();
                    break;
                } catch (BindException e) {
                    if (i == 240) throw e;
                    Thread.sleep(500);
                }
            }
            System.setProperty("loopback.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("loopback server", e);
        }
    }

    /**
     * From now on requests whose path starts with prefix ("/foreca", "/wwo", "/myweather2",
     * "/search", ...) get an empty reply; null makes every service answer again.
     */
    public static void silence(String prefix) {
        if (prefix == null) System.clearProperty("loopback.silent");
        else System.setProperty("loopback.silent", prefix);
    }

    private static void answer(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String silent = System.getProperty("loopback.silent");
            String body;
            if (silent != null && path.startsWith(silent)) body = "";
            else if (path.startsWith("/foreca")) body = foreca(num(q.get("lat")), num(q.get("lon")));
            else if (path.startsWith("/wwo")) body = wwo(q.get("q").split(","));
            else if (path.startsWith("/myweather2")) body = myWeather2(path.substring(path.lastIndexOf('/') + 1).split(","));
            else if (path.equals("/search")) body = nominatim(find(q.get("q")), true);
            else if (path.equals("/reverse")) body = nominatim(nearest(num(q.get("lat")), num(q.get("lon"))), false);
            else if (path.endsWith("/geocode/json")) body = google(q.containsKey("latlng") ? nearest(q.get("latlng").split(",")) : find(q.get("address")));
            else if (path.endsWith("/timezone/xml")) body = timeZone(num(q.get("location").split(",")[1]));
            else body = null;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    // ---- places ----

    /** Cities whose name starts with the name asked for (its text before a comma), at most five. */
    private static List<String[]> find(String name) {
        List<String[]> found = new ArrayList<>();
        // Unlike Nominatim or Google, which match whole addresses, this is a case-insensitive
        // prefix match on the text before the first comma, capped at five. For example, "san, CA"
        // becomes the key "san" and takes the first five table cities starting with it. A null or
        // empty name finds nothing, so search gives [] and geocoding gives ZERO_RESULTS.
        String key = name == null ? "" : name.replace('+', ' ').split(",")[0].trim().toLowerCase(Locale.ROOT);
        for (String[] c : cities) {
            if (!key.isEmpty() && c[0].toLowerCase(Locale.ROOT).startsWith(key) && found.size() < 5) found.add(c);
        }
        return found;
    }

    private static List<String[]> nearest(String[] latLon) {
        return nearest(num(latLon[0]), num(latLon[1]));
    }

    /** The city nearest to the point, with the point's own coordinates. */
    private static List<String[]> nearest(double lat, double lon) {
        String[] best = cities.get(0);
        for (String[] c : cities) {
            if (Math.hypot(num(c[3]) - lat, num(c[4]) - lon) < Math.hypot(num(best[3]) - lat, num(best[4]) - lon)) best = c;
        }
        List<String[]> one = new ArrayList<>();
        // Unlike a real reverse lookup, which reports the found place's own position, this keeps
        // the caller's point and takes only the names from the nearest city. Nearness is a flat
        // distance in degrees that does not wrap at 180 degrees longitude.
        one.add(new String[] {best[0], best[1], best[2], String.valueOf(lat), String.valueOf(lon)});
        return one;
    }

    private static String nominatim(List<String[]> places, boolean search) {
        StringBuilder sb = new StringBuilder();
        for (String[] c : places) {
            sb.append(sb.length() == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"lat\":\"%s\",\"lon\":\"%s\",\"display_name\":\"%s, %s, %s\",\"address\":{\"city\":\"%s\",\"state\":\"%s\",\"country\":\"%s\"}}",
                    c[3], c[4], c[0], c[1], c[2], c[0], c[1], c[2]));
        }
        return search ? "[" + sb + "]" : sb.toString();
    }

    private static String google(List<String[]> places) {
        StringBuilder sb = new StringBuilder();
        for (String[] c : places) {
            sb.append(sb.length() == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"formatted_address\":\"%s, %s, %s\",\"geometry\":{\"location\":{\"lat\":%s,\"lng\":%s}},\"address_components\":["
                            + "{\"long_name\":\"%s\",\"types\":[\"locality\",\"political\"]},{\"long_name\":\"%s\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
                            + "{\"long_name\":\"%s\",\"types\":[\"country\",\"political\"]}]}",
                    c[0], c[1], c[2], c[3], c[4], c[0], c[1], c[2]));
        }
        return "{\"status\":\"" + (places.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + sb + "]}";
    }

    /**
     * Google's time zone service returns the place's IANA zone and its daylight saving offset,
     * whereas this uses only the longitude and ignores any timestamp. The result is round(lon/15)
     * hours, a dst_offset of always 0 and an Etc/GMT id with the POSIX sign. For example, lon 30
     * gives raw_offset 7200.0, Etc/GMT-2 and UTC+02:00.
     */
    private static String timeZone(double lon) {
        int h = offset(lon);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TimeZoneResponse><status>OK</status><raw_offset>" + h * 3600.0
                + "</raw_offset><dst_offset>0.0</dst_offset><time_zone_id>Etc/GMT" + (h > 0 ? "-" + h : h < 0 ? "+" + -h : "")
                + "</time_zone_id><time_zone_name>UTC" + String.format(Locale.ROOT, "%+03d:00", h) + "</time_zone_name></TimeZoneResponse>";
    }

    // ---- weather, the same for all providers: temperature from latitude, season and hour ----

    private static double num(String s) {
        return Double.parseDouble(s.trim());
    }

    /** Hours from UTC at the longitude (the stand-in's time zones are 15 degrees wide). */
    private static int offset(double lon) {
        return (int) Math.round(lon / 15);
    }

    private static LocalDateTime now(double lon) {
        return LocalDateTime.now(ZoneOffset.UTC).plusHours(offset(lon));
    }

    /** A number in [0, 1) fixed by the place and k. */
    private static double rnd(double lat, double lon, long k) {
        double x = Math.sin(lat * 12.9898 + lon * 78.233 + k * 0.3719) * 43758.5453;
        return x - Math.floor(x);
    }

    /** Summer near 1, winter near -1. */
    private static double season(double lat, LocalDate d) {
        return Math.signum(lat) * Math.cos(2 * Math.PI * (d.getDayOfYear() - 196) / 365.0);
    }

    private static int tempF(double lat, double lon, LocalDate d, int hour) {
        return (int) Math.round(88 - 0.65 * Math.abs(lat) + 0.3 * Math.abs(lat) * season(lat, d) + 7 * Math.sin(2 * Math.PI * (hour - 9) / 24)
                + 10 * rnd(lat, lon, d.toEpochDay()) - 5);
    }

    private static int toC(int f) {
        return (int) Math.round((f - 32) / 1.8);
    }

    /** Values of the hour (or, at hour 12, of the day): [code index, humidity %, wind mph, direction, hPa, rain %, uv]. */
    private static String[] wx(double lat, double lon, LocalDate d, int hour, int codes) {
        long k = d.toEpochDay() * 24 + hour;
        int uv = hour >= 8 && hour <= 17 ? (int) (3 + 4 * season(lat, d) + 4 * rnd(lat, lon, k + 6000)) : 0;
        return new String[] {String.valueOf((int) (codes * rnd(lat, lon, k))), String.valueOf(40 + (int) (50 * rnd(lat, lon, k + 1000))),
                String.valueOf(2 + (int) (20 * rnd(lat, lon, k + 2000))), DIRS.split(" ")[(int) (16 * rnd(lat, lon, k + 3000))],
                String.valueOf(995 + (int) (35 * rnd(lat, lon, k + 4000))), String.valueOf(10 * (int) (10 * rnd(lat, lon, k + 5000))),
                String.valueOf(Math.max(0, uv))};
    }

    /** Sunrise and sunset at the place on day d, local "HH:mm". */
    private static String[] sun(double lat, LocalDate d) {
        // Daylight is kept between 6 and 18 hours and centred on 12:00, so polar day and night
        // never occur. For example, lat 70 at midsummer (season 1) gives day 18, so the sun rises
        // at 03:00 and sets at 21:00. At the equator the day is always 12 hours, from 06:00 to
        // 18:00.
        double day = 12 + 6 * Math.min(1, Math.abs(lat) / 66) * season(lat, d);
        int rise = (int) Math.round((12 - day / 2) * 60);
        int set = (int) Math.round((12 + day / 2) * 60);
        return new String[] {String.format(Locale.ROOT, "%02d:%02d", rise / 60, rise % 60), String.format(Locale.ROOT, "%02d:%02d", set / 60, set % 60)};
    }

    /** Foreca: XML, temperatures in °C, wind in km/h, symbols d000..n432; local times, no zone. */
    private static String foreca(double lat, double lon) {
        LocalDateTime now = now(lon);
        LocalDate today = now.toLocalDate();
        String[] w = wx(lat, lon, today, now.getHour(), FORECA.length);
        String[] sun = sun(lat, today);
        int t = toC(tempF(lat, lon, today, now.getHour()));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append(String.format(Locale.ROOT, "<obs dt=\"%s\" s=\"%s\" t=\"%d\" tf=\"%d\" rh=\"%s\" ws=\"%d\" wn=\"%s\" p=\"%s\" v=\"10\" dp=\"%d\" uv=\"%s\" sr=\"%s\" ss=\"%s\">\n",
                now.withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME), symbol(w[0], now.toLocalTime().toString(), sun), t, t - Integer.parseInt(w[2]) / 8, w[1],
                Math.round(Integer.parseInt(w[2]) * 1.609), w[3], w[4], t - (100 - Integer.parseInt(w[1])) / 5, w[6], sun[0], sun[1]));
        for (int i = 0; i < 10; i++) {
            LocalDate d = today.plusDays(i);
            String[] dw = wx(lat, lon, d, 12, FORECA.length);
            String[] ds = sun(lat, d);
            sb.append(String.format(Locale.ROOT, " <fc dt=\"%s\" s=\"d%s\" tx=\"%d\" tn=\"%d\" rh=\"%s\" ws=\"%d\" wn=\"%s\" pp=\"%s\" p=\"%s\" uv=\"%s\" sr=\"%s\" ss=\"%s\"/>\n",
                    d, FORECA[Integer.parseInt(dw[0])], toC(tempF(lat, lon, d, 15)), toC(tempF(lat, lon, d, 3)), dw[1],
                    Math.round(Integer.parseInt(dw[2]) * 1.609), dw[3], dw[5], dw[4], dw[6], ds[0], ds[1]));
        }
        for (int i = 1; i <= 24; i++) {
            LocalDateTime h = now.withMinute(0).withSecond(0).withNano(0).plusHours(i);
            String[] hw = wx(lat, lon, h.toLocalDate(), h.getHour(), FORECA.length);
            sb.append(String.format(Locale.ROOT, " <fch dt=\"%s:00\" s=\"%s\" t=\"%d\" rh=\"%s\" ws=\"%d\" wn=\"%s\" pp=\"%s\" p=\"%s\" uv=\"%s\"/>\n",
                    h, symbol(hw[0], h.toLocalTime().toString(), sun(lat, h.toLocalDate())), toC(tempF(lat, lon, h.toLocalDate(), h.getHour())),
                    hw[1], Math.round(Integer.parseInt(hw[2]) * 1.609), hw[3], hw[5], hw[4], hw[6]));
        }
        return sb.append("</obs>\n").toString();
    }

    private static String symbol(String index, String time, String[] sun) {
        return (time.compareTo(sun[0]) >= 0 && time.compareTo(sun[1]) < 0 ? "d" : "n") + FORECA[Integer.parseInt(index)];
    }

    /** WorldWeatherOnline (v2 JSON): the nearest table city as the area, 5 days of 3-hourly steps from today's midnight. */
    private static String wwo(String[] latLon) {
        double lat = num(latLon[0]);
        double lon = num(latLon[1]);
        String[] c = nearest(lat, lon).get(0);
        LocalDateTime now = now(lon);
        String[] w = wx(lat, lon, now.toLocalDate(), now.getHour(), WWO.length);
        int f = tempF(lat, lon, now.toLocalDate(), now.getHour());
        StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "{\"data\":{\"request\":[{\"type\":\"LatLon\",\"query\":\"Lat %s and Lon %s\"}],"
                        + "\"nearest_area\":[{\"areaName\":[{\"value\":\"%s\"}],\"region\":[{\"value\":\"%s\"}],\"country\":[{\"value\":\"%s\"}],\"latitude\":\"%s\",\"longitude\":\"%s\"}],"
                        + "\"time_zone\":[{\"localtime\":\"%s\",\"utcOffset\":\"%d.0\"}],"
                        + "\"current_condition\":[{\"temp_C\":\"%d\",\"temp_F\":\"%d\",\"weatherCode\":\"%s\",\"windspeedMiles\":\"%s\",\"winddir16Point\":\"%s\","
                        + "\"humidity\":\"%s\",\"visibility\":\"10\",\"pressure\":\"%s\",\"FeelsLikeC\":\"%d\",\"FeelsLikeF\":\"%d\",\"uvIndex\":\"%s\"}],\"weather\":[",
                latLon[0], latLon[1], c[0], c[1], c[2], latLon[0], latLon[1], now.toLocalDate() + " " + now.toLocalTime().withNano(0).toString().substring(0, 5),
                offset(lon), toC(f), f, WWO[Integer.parseInt(w[0])], w[2], w[3], w[1], w[4], toC(f - Integer.parseInt(w[2]) / 5), f - Integer.parseInt(w[2]) / 5, w[6]));
        for (int i = 0; i < 5; i++) {
            LocalDate d = now.toLocalDate().plusDays(i);
            String[] sun = sun(lat, d);
            int hi = tempF(lat, lon, d, 15);
            int lo = tempF(lat, lon, d, 3);
            sb.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT, "{\"date\":\"%s\",\"astronomy\":[{\"sunrise\":\"%s\",\"sunset\":\"%s\"}],"
                    + "\"maxtempC\":\"%d\",\"maxtempF\":\"%d\",\"mintempC\":\"%d\",\"mintempF\":\"%d\",\"uvIndex\":\"%s\",\"hourly\":[",
                    d, ampm(sun[0]), ampm(sun[1]), toC(hi), hi, toC(lo), lo, wx(lat, lon, d, 12, WWO.length)[6]));
            for (int h = 0; h < 24; h += 3) {
                String[] hw = wx(lat, lon, d, h, WWO.length);
                int t = tempF(lat, lon, d, h);
                sb.append(h == 0 ? "" : ",").append(String.format(Locale.ROOT, "{\"time\":\"%d\",\"tempC\":\"%d\",\"tempF\":\"%d\",\"windspeedMiles\":\"%s\","
                        + "\"winddir16Point\":\"%s\",\"weatherCode\":\"%s\",\"humidity\":\"%s\",\"pressure\":\"%s\",\"chanceofrain\":\"%s\",\"uvIndex\":\"%s\","
                        + "\"DewPointF\":\"%d\",\"FeelsLikeC\":\"%d\",\"FeelsLikeF\":\"%d\"}",
                        h * 100, toC(t), t, hw[2], hw[3], WWO[Integer.parseInt(hw[0])], hw[1], hw[4], hw[5], hw[6], t - (100 - Integer.parseInt(hw[1])) / 3,
                        toC(t - Integer.parseInt(hw[2]) / 5), t - Integer.parseInt(hw[2]) / 5));
            }
            sb.append("]}");
        }
        return sb.append("]}}").toString();
    }

    private static String ampm(String time) {
        int h = Integer.parseInt(time.substring(0, 2));
        return String.format(Locale.ROOT, "%02d%s %s", h % 12 == 0 ? 12 : h % 12, time.substring(2), h < 12 ? "AM" : "PM");
    }

    /** MyWeather2 (JSON, all values as strings): current "c", days "s.ds", 3-hourly hours "f.ds[].tfs" from today's midnight. */
    private static String myWeather2(String[] latLon) {
        double lat = num(latLon[0]);
        double lon = num(latLon[1]);
        String[] c = nearest(lat, lon).get(0);
        LocalDateTime now = now(lon);
        LocalDate today = now.toLocalDate();
        String[] w = wx(lat, lon, today, now.getHour(), MW2.length);
        String[] sun = sun(lat, today);
        int f = tempF(lat, lon, today, now.getHour());
        StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "{\"c\":{\"ln\":\"%s, %s, %s\",\"url\":\"forecast&lat=%s&lon=%s\",\"wx\":\"%s\",\"wxd\":\"\","
                        + "\"f\":\"%d\",\"flf\":\"%d\",\"h\":\"%s\",\"ws\":\"%s\",\"wd\":\"%s\",\"ap\":\"%.2f\",\"dw\":\"%d\",\"v\":\"10\",\"sr\":\"%s:00\",\"ss\":\"%s:00\","
                        + "\"tz\":\"UTC%+03d\",\"uv\":\"%s\"},\"s\":{\"ds\":[",
                c[0], c[1], c[2], latLon[0], latLon[1], MW2[Integer.parseInt(w[0])], f, f - Integer.parseInt(w[2]) / 5, w[1], w[2], w[3],
                Integer.parseInt(w[4]) * 0.02953, f - (100 - Integer.parseInt(w[1])) / 3, sun[0], sun[1], offset(lon), w[6]));
        for (int i = 0; i < 7; i++) {
            LocalDate d = today.plusDays(i);
            String[] dw = wx(lat, lon, d, 12, MW2.length);
            String[] ds = sun(lat, d);
            sb.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT, "{\"dt\":\"%s\",\"wx\":\"%s\",\"mxf\":\"%d\",\"mnf\":\"%d\",\"ap\":\"%.2f\",\"uv\":\"%s\","
                            + "\"ws\":\"%s\",\"wd\":\"%s\",\"h\":\"%s\",\"sr\":\"%s:00\",\"ss\":\"%s:00\"}",
                    d, MW2[Integer.parseInt(dw[0])], tempF(lat, lon, d, 15), tempF(lat, lon, d, 3), Integer.parseInt(dw[4]) * 0.02953, dw[6], dw[2], dw[3], dw[1], ds[0], ds[1]));
        }
        sb.append("]},\"f\":{\"ds\":[");
        for (int i = 0; i < 3; i++) {
            LocalDate d = today.plusDays(i);
            sb.append(i == 0 ? "" : ",").append("{\"dt\":\"").append(d).append("\",\"tfs\":[");
            for (int h = 0; h < 24; h += 3) {
                String[] hw = wx(lat, lon, d, h, MW2.length);
                sb.append(h == 0 ? "" : ",").append(String.format(Locale.ROOT, "{\"t\":\"%02d:00\",\"f\":\"%d\",\"wx\":\"%s\",\"ap\":\"%.2f\",\"uv\":\"%s\",\"ws\":\"%s\",\"wd\":\"%s\",\"h\":\"%s\"}",
                        h, tempF(lat, lon, d, h), MW2[Integer.parseInt(hw[0])], Integer.parseInt(hw[4]) * 0.02953, hw[6], hw[2], hw[3], hw[1]));
            }
            sb.append("]}");
        }
        return sb.append("]}}").toString();
    }
}
