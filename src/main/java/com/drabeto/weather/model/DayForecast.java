/*
 * Holds one day of a location's forecast: its own id and the owning location's id as longs, an
 * integer image code, and the rest as strings. The fields mirror the day forecast table, with id
 * for ROW_id_d and location_id for the shared location key, so a row read from that table can be
 * copied field by field into one instance.
 */
package com.drabeto.weather.model;

public class DayForecast {
	private long id;
	private long location_id;
	private String low_c;
	private String high_c;
	private String low_f;
	private String high_f;
	private String skycodeday;
	/**
	 * imagecode is left out of the constructor and so starts at 0.
	 */
	private int imagecode;
	private String condition;
	private String date;
	/**
	 * These are strings, while precip_day_d and precip_night_d are integer columns. SQLite stores
	 * numeric text there as integers, and reading them back as strings gives their decimal form.
	 */
	private String precip_day;
	private String precip_night;
	private String windtextday;
	private String humidityday;
	private String pressure;
	private String sunrise;
	private String sunset;
	private String uvi;
	private String weekday;
	
	/**
	 * Ids start at 0, a value SQLite autoincrement never assigns because it begins at 1, so a
	 * fresh instance's id cannot match a stored row. Strings start empty, so getters return ""
	 * until set.
	 */
	public DayForecast(){
		id = 0;
		location_id = 0;
		low_c = "";
		high_c = "";
		low_f = "";
		high_f = "";
		skycodeday = "";
		condition = "";
		date = "";
		precip_day = "";
		precip_night = "";
		windtextday = "";
		humidityday = "";
		pressure = "";
		sunrise = "";
		sunset = "";
		uvi = "";
		weekday = "";
	}
	
	public String getCondition(){return condition;}
	
	public String getDate(){return date;}
	
	public String getHighTempC(){return high_c;}
	
	public String getHighTempF(){return high_f;}
	
	public String getHumidityDay(){return humidityday;}
	
	public long getID(){return id;}
	
	public int getImagecode() {return imagecode;}
	
	public long getLocationID(){return location_id;}
	
	public String getLowTempC(){return low_c;}
	
	public String getLowTempF(){return low_f;}
	
	public String getPrecipDay(){return precip_day;}
	
	public String getPrecipNight(){return precip_night;}
	
	public String getPressure(){return pressure;}
	
	public String getSkycodeday(){return skycodeday;}
	
	public String getSunrise(){return sunrise;}
	
	public String getSunset(){return sunset;}
	
	public String getUvi(){return uvi;}
	
	public String getWeekDay(){return weekday;}
	
	public String getWindtextDay(){return windtextday;}
	
	public void setCondition(String value){condition = value;}
	
	public void setDate(String value){date = value;}
	
	public void setHighTempC(String value){high_c = value;}

	public void setHighTempF(String value){high_f = value;}
	
	public void setHumidityDay(String value){humidityday = value;}
	
	public void setID(long value){id = value;}
	
	public void setImagecode(int value) {imagecode = value;}
	
	public void setLocationID(long value){location_id = value;}
	
	public void setLowTempC(String value){low_c = value;}
	
	public void setLowTempF(String value){low_f = value;}
	
	public void setPrecipDay(String value){precip_day = value;}
	
	public void setPrecipNight(String value){precip_night = value;}
	
	public void setPressure(String value){pressure = value;}
	
	public void setSkycodeday(String value){skycodeday = value;}
	
	public void setSunrise(String value){sunrise = value;}
	
	public void setSunset(String value){sunset = value;}
	
	public void setUvi(String value){uvi = value;}
	
	public void setWeekDay(String value){weekday = value;}
	
	public void setWindtextDay(String value){windtextday = value;}
}
