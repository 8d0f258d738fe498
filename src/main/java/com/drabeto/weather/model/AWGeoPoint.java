/*
 * Holds a latitude, longitude, location name and detailed address as strings, or an error message
 * in place of them. Every field starts as an empty string, so a getter returns null only when a
 * null was passed in through a constructor or setter.
 */
package com.drabeto.weather.model;

public class AWGeoPoint {
	private String _err = "";
	private String _lat = "";
	private String _lon = "";
	private String _location = "";
	private String _detaledAddress = "";
	
	public AWGeoPoint(){
		_lat = "";
		_lon = "";
		_err = "";
		_location = "";
		_detaledAddress = "";
	}
	
	/**
	 * Only the error is set here; the coordinates, location and detailed address stay empty
	 * strings.
	 */
	public AWGeoPoint(String err){
		_err = err;
	}
	
	public AWGeoPoint(String lat, String lon) {
		_lat = lat;
		_lon = lon;
    }
	
	public AWGeoPoint(String lat, String lon, String location){
		_lat = lat;
		_lon = lon;
		_location = location;
	}
	
	public AWGeoPoint(String lat, String lon, String location, String detaledaddress){
		_lat = lat;
		_lon = lon;
		_location = location;
		_detaledAddress = detaledaddress;
	}
	
	public String getDetailedAddress(){return _detaledAddress;}
	
	public String getError(){return _err;}
	public String getLatitude(){return _lat;}
	public String getLocation(){return _location;}
	public String getLongitude(){return _lon;}
	
	public void setDetailedAddress(String detaledaddress){_detaledAddress = detaledaddress;}
	
	public void setError(String err){_err = err;}
	public void setLatitude(String lat) {_lat = lat;}
    public void setLocation(String location){_location = location;}
	public void setLongitude(String lon) {_lon = lon;}
}
