/*
 * Holds one location's current weather as strings plus an integer image code, read and written
 * through plain accessors. Most fields line up by name with columns of the location table in
 * AnonyWeatherInfoDatabase, such as temp_c, feels_like_f, uvidescription and
 * accumulatedPrecipitation.
 */
package com.drabeto.weather.model;

public class CurrentCondition {
	/**
	 * image is not set in the constructor, so it stays 0 until setImage is called; it matches the
	 * integer image_code column.
	 */
	private int image;
	private String condition;
	/**
	 * Temperatures and feels-like values come in separate _c and _f strings, each set on its own.
	 * Nothing here converts one into the other, so setting one leaves its pair unchanged.
	 */
	private String temp_c;
	private String temp_f;
    private String feels_like_c;
    private String feels_like_f;
	private String sunrise;
	private String sunset;
    private String wind;
    private String humi;
    private String skycode;
    private String uvi;
    private String uvidescription;
    private String pressure;
    private String visibility;
    private String hourPrecipitation;
    private String accumulatedPrecipitation;
    
	/**
	 * Every string starts empty rather than null, so callers can read or concatenate any getter
	 * before values are filled in. Passing null to a setter brings null back.
	 */
	public CurrentCondition(){
		temp_c = "";
		temp_f = "";
		feels_like_c = "";
		feels_like_f = "";
		sunrise = "";
		sunset = "";
	    wind = "";
        humi = "";
        skycode = "";
        condition = "";
        uvi = "";
        uvidescription = "";
        pressure = "";
        visibility = "";
        hourPrecipitation = "";
        accumulatedPrecipitation = "";
	}
	
	public String getAccumulatedPrecipitation(){return accumulatedPrecipitation;}
	
	public String getCondition() { return condition; }
	
	public String getFeelsLikeC(){return feels_like_c;}
	
	public String getFeelsLikeF(){return feels_like_f;}
	
	public String getHourPrecipitation(){return hourPrecipitation;}
	
	public String getHumi(){return humi;}
	
	public int getImage() {return image;}
	
	public String getPressure(){return pressure;}
	
	public String getSkycode(){return skycode;}
	
	public String getSunrise() {return sunrise;}
	
	public String getSunset() {return sunset;}
	
	public String getTempC() {return temp_c;}
	
	public String getTempF() {return temp_f;}
	
	public String getUvi(){return uvi;}
	
	public String getUviDescription(){return uvidescription;}
	
	public String getVisibility(){return visibility;}
	
	public String getWind(){return wind;}

	public void setAccumulatedPrecipitation(String value){accumulatedPrecipitation = value;}
	
	public void setCondition(String value) { condition = value; }
	
	public void setFeelsLikeC(String value){feels_like_c = value;}
	
	public void setFeelsLikeF(String value){feels_like_f = value;}
	
	public void setHourPrecipitation(String value){hourPrecipitation = value;}
	
	public void setHumi(String value){humi = value;}
	
	public void setImage(int value) {image = value;}

	public void setPressure(String value){pressure = value;}
	
	public void setSkycode(String value){skycode = value;}
	
	public void setSunrise(String value) { sunrise = value; }
	
	public void setSunset(String value) { sunset = value; }
	
	public void setTempC(String value) { temp_c = value; }

	public void setTempF(String value) { temp_f = value; }
	
	public void setUvi(String value){uvi = value;}
	
	public void setUviDescription(String value){uvidescription = value;}
	
	public void setVisibility(String value){visibility = value;}
	
	public void setWind(String value){wind = value;}
}
