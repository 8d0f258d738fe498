package app.model;

/**
 * A saved place, one row of weather_info_v2: its id, names and coordinates, the time of its last
 * update and the weather cached for it. The days and hours of the session are loaded apart, by id.
 */
public final class WeatherData {
    /**
     * location_id; 0 until the place is stored.
     */
    public long id;
    /**
     * The short name shown in lists.
     */
    public String name = "";
    /**
     * The full address of the place.
     */
    public String address = "";
    public String latitude = "";
    public String longitude = "";
    /**
     * "yyyy/MM/dd HH:mm".
     */
    public String lastUpdate = "";
    /**
     * Starts as an empty Session, so it is not null before loading.
     */
    public Session session = new Session();
}
