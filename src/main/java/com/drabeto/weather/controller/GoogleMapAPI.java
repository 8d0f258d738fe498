/*
 * Turns either a place name or a latitude/longitude pair into an AWGeoPoint carrying coordinates,
 * a short location name and a longer address. The two web methods build a Geocoding JSON request
 * from the default locale, fetch it through UrlConnectionHelper and read only the first result. A
 * null body, quota text, unparsable JSON, a status other than OK or a missing required field makes
 * them hand the same input to the matching platform Geocoder method. Each entry point writes a
 * geocoder flag to AppSharedPreferences, false for the web path and true for the Geocoder path, so
 * after a fallback the flag ends up true. Null is returned when no place is found.
 */
package com.drabeto.weather.controller;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.UrlConnectionHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapAPI{

	/**
	 * Looks a name up with the platform Geocoder, asking for at most one match; returns null when
	 * the list is null or empty or the lookup throws IOException, otherwise a point built from the
	 * first Address.
	 */
	public AWGeoPoint getGeoCoderInfo(String inputString){
		
		// Set before the lookup, so the flag reads true even when this method is reached as a
		// fallback from getGeoLocationInfo, which had set it to false.
		AppSharedPreferences.getInstance().setGeoCoder(true);
		AWGeoPoint geoLocationInfo = null;
		Geocoder geocoder = new Geocoder(AppRef.getContext(), Locale.getDefault());
		List<Address> addresses;
		try {
			addresses = geocoder.getFromLocationName(inputString, 1);
			if(addresses==null || addresses.isEmpty()) return geoLocationInfo;
			geoLocationInfo = new AWGeoPoint();
			// Coordinates come from the matched Address and are stored as text, e.g. 48.8566
			// becomes "48.8566".
			geoLocationInfo.setLatitude(String.valueOf(addresses.get(0).getLatitude()));
			geoLocationInfo.setLongitude(String.valueOf(addresses.get(0).getLongitude()));
			// Picks the first non-null, non-empty field among sub-locality, locality, sub-admin
			// area and admin area; the country name is the last resort and is stored even if it is
			// null or empty.
			if(addresses.get(0).getSubLocality()!=null && !addresses.get(0).getSubLocality().equals("")){
				geoLocationInfo.setLocation(addresses.get(0).getSubLocality());
			}else if(addresses.get(0).getLocality()!=null && !addresses.get(0).getLocality().equals("")){
				geoLocationInfo.setLocation(addresses.get(0).getLocality());
			}else if(addresses.get(0).getSubAdminArea()!=null && !addresses.get(0).getSubAdminArea().equals("")){
				geoLocationInfo.setLocation(addresses.get(0).getSubAdminArea());
			}else if(addresses.get(0).getAdminArea()!=null && !addresses.get(0).getAdminArea().equals("")){
				geoLocationInfo.setLocation(addresses.get(0).getAdminArea());
			}else{
				geoLocationInfo.setLocation(addresses.get(0).getCountryName());
			}
			String detailedAddress = "";
			// The bound is inclusive of getMaxAddressLineIndex, which is -1 when there are no
			// lines, leaving the address empty; with lines "12 Rue X" and "Paris" (max index 1)
			// the result is "12 Rue X, Paris.".
			for(int i=0; i<=addresses.get(0).getMaxAddressLineIndex();i++){
				detailedAddress = detailedAddress+addresses.get(0).getAddressLine(i);
				if(i<addresses.get(0).getMaxAddressLineIndex()) detailedAddress = detailedAddress+", ";
				else detailedAddress = detailedAddress+".";
			}
			geoLocationInfo.setDetailedAddress(detailedAddress);
			
			return geoLocationInfo;
		} catch (IOException e) {
		}
		
		return geoLocationInfo;
	}
	/**
	 * Reverse lookup with the platform Geocoder; the coordinate strings go through
	 * Double.parseDouble, so non-numeric text throws NumberFormatException, which the IOException
	 * handler does not catch.
	 */
	public AWGeoPoint getGeoCoderInfoByPoint(String latitude, String longitude){
		
		AppSharedPreferences.getInstance().setGeoCoder(true);
		AWGeoPoint geoLocationInfo = null;
		Geocoder geocoder = new Geocoder(AppRef.getContext(), Locale.getDefault());
		List<Address> addresses;
		try {
			addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
			if(addresses==null || addresses.isEmpty()) return geoLocationInfo;
			geoLocationInfo = new AWGeoPoint();
			// Stores the caller's strings unchanged rather than the matched Address's coordinates,
			// so the returned point echoes the input.
			geoLocationInfo.setLatitude(latitude);
			geoLocationInfo.setLongitude(longitude);
			if(addresses.get(0).getSubLocality()!=null && !addresses.get(0).getSubLocality().equals("")){
				geoLocationInfo.setLocation(addresses.get(0).getSubLocality());
			}else if(addresses.get(0).getLocality()!=null && !addresses.get(0).getLocality().equals("")){
				geoLocationInfo.setLocation(addresses.get(0).getLocality());
			}else if(addresses.get(0).getSubAdminArea()!=null && !addresses.get(0).getSubAdminArea().equals("")){
				geoLocationInfo.setLocation(addresses.get(0).getSubAdminArea());
			}else if(addresses.get(0).getAdminArea()!=null && !addresses.get(0).getAdminArea().equals("")){
				geoLocationInfo.setLocation(addresses.get(0).getAdminArea());
			}else{
				geoLocationInfo.setLocation(addresses.get(0).getCountryName());
			}
			String detailedAddress = "";
			for(int i=0; i<=addresses.get(0).getMaxAddressLineIndex();i++){
				detailedAddress = detailedAddress+addresses.get(0).getAddressLine(i);
				if(i<addresses.get(0).getMaxAddressLineIndex()) detailedAddress = detailedAddress+", ";
				else detailedAddress = detailedAddress+".";
			}
			geoLocationInfo.setDetailedAddress(detailedAddress);
			
			return geoLocationInfo;
		} catch (IOException e) {
		}
		
		return geoLocationInfo;
	}

	/**
	 * Forward lookup through the web geocoding service, falling back to getGeoCoderInfo on every
	 * failure path below.
	 */
	public AWGeoPoint getGeoLocationInfo(String inputString){
		
		AppSharedPreferences.getInstance().setGeoCoder(false);
		
		AWGeoPoint geoLocationInfo = null;
		String terms = "";
		try {
			// Spaces become '+' before encoding, so the encoder escapes them as %2B: "New York"
			// becomes "New%2BYork". UTF-8 is a charset every Java platform must support, so the
			// catch is not expected to run.
			terms = URLEncoder.encode(inputString.replace(" ", "+"), "utf-8");
		} catch (UnsupportedEncodingException e1) {
		}
		
        // Language and region come from the default locale, e.g. en_US gives language=en and
        // region=US.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?address="+terms+"&sensor=false&language="+Locale.getDefault().getLanguage()+"&region="+Locale.getDefault().getCountry();
		// For Chinese locales the language carries the country too, e.g. zh_TW gives
		// language=zh-TW, keeping the traditional and simplified variants apart.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) url = "https://maps.googleapis.com/maps/api/geocode/json?address="+terms+"&sensor=false&language="+Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry()+"&region="+Locale.getDefault().getCountry();
        String resultStr = UrlConnectionHelper.performGetRequest(url);
        // The quota text is matched anywhere in the upper-cased body, not only in the status
        // field.
        if(resultStr==null || resultStr.toUpperCase(Locale.ENGLISH).contains("OVER_QUERY_LIMIT")){//No Value Return or Over Query Limit
        	return geoLocationInfo=getGeoCoderInfo(inputString);
        }
        
        String formatted_address="";
    	String subLocality = "";
    	String sub_locality_level_1 = "";
    	String locality = "";
    	String administrative_area_level_3 = "";
    	String administrative_area_level_2 = "";
    	String administrative_area_level_1 = "";
    	String country = "";
    	// Receives the long name of the first address component whatever its type; it outranks
    	// every typed field when the name is chosen.
    	String firtype_comp_long_name_number = "";
        // Placeholder only; it is replaced by the parse below or the method returns before it is
        // used.
        JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(resultStr);
		} catch (JSONException e3) {
			return geoLocationInfo=getGeoCoderInfo(inputString);
		}
		try {
			// A missing status, missing results or an empty results array throws JSONException,
			// which reaches the fallback at the outer handler.
			if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
	            JSONObject jsonRes = jsonObject.getJSONArray("results").getJSONObject(0);
	            JSONArray types_comp = jsonRes.getJSONArray("address_components");
	            // The formatted address is optional and stays empty if absent; a missing geometry
	            // or location on the next lines is not optional and triggers the fallback.
	            try{ formatted_address = jsonRes.getString("formatted_address");}catch (Exception e) {}
	            String lng = jsonRes.getJSONObject("geometry").getJSONObject("location").getString("lng");
	            String lat = jsonRes.getJSONObject("geometry").getJSONObject("location").getString("lat");
	            // Each component is classified by its first type entry only; one whose first type
	            // matches none of the names below still counts for the first-component slot. A
	            // later component of the same type overwrites an earlier one, and a malformed
	            // component is skipped without abandoning the loop.
	            for(int j=0; j<types_comp.length();j++){
	            	try{
	            		JSONObject types_comp_json = types_comp.getJSONObject(j);
	            		String type_comp_long_name = types_comp_json.getString("long_name");
		            	JSONArray type_comp_types = types_comp_json.getJSONArray("types");
		            	String type_comp_types_str = type_comp_types.getString(0);			            	
			            if(!type_comp_long_name.equals(null) && !type_comp_long_name.equals("")){
			            	// Only index 0 fills this slot, and only when its long name is
			            	// non-empty.
			            	if(j==0) firtype_comp_long_name_number = type_comp_long_name;
			            	if(type_comp_types_str.equalsIgnoreCase("sublocality")) subLocality = type_comp_long_name;			            	
			            	else if(type_comp_types_str.equalsIgnoreCase("sublocality_level_1")) sub_locality_level_1 = type_comp_long_name;
			            	else if(type_comp_types_str.equalsIgnoreCase("locality")) locality = type_comp_long_name;
			            	else if(type_comp_types_str.equalsIgnoreCase("administrative_area_level_3")) administrative_area_level_3 = type_comp_long_name;
			            	else if(type_comp_types_str.equalsIgnoreCase("administrative_area_level_2")) administrative_area_level_2 = type_comp_long_name;
			            	else if(type_comp_types_str.equalsIgnoreCase("administrative_area_level_1")) administrative_area_level_1 = type_comp_long_name;
			            	else if(type_comp_types_str.equalsIgnoreCase("country")) country = type_comp_long_name;
			            }
	            	} catch (Exception e) {}
	            }
	            String formattedLocationName = "";
	            // Because the first component is checked first it wins whenever it has a name; for
	            // components 1600 (street_number), Main St (route), Springfield (locality) the
	            // name is "1600", not "Springfield".
	            if(!firtype_comp_long_name_number.equals(null) && !firtype_comp_long_name_number.equals("")) formattedLocationName = firtype_comp_long_name_number;
	            else if(!subLocality.equals(null) && !subLocality.equals("")) formattedLocationName = subLocality;
	            else if(!sub_locality_level_1.equals(null) && !sub_locality_level_1.equals("")) formattedLocationName = sub_locality_level_1;
	            else if(!locality.equals(null) && !locality.equals("")) formattedLocationName = locality;
	            else if(!administrative_area_level_3.equals(null) && !administrative_area_level_3.equals("")) formattedLocationName = administrative_area_level_3;
	            else if(!administrative_area_level_2.equals(null) && !administrative_area_level_2.equals("")) formattedLocationName = administrative_area_level_2;
	            else if(!administrative_area_level_1.equals(null) && !administrative_area_level_1.equals("")) formattedLocationName = administrative_area_level_1;
	            else if(!country.equals(null) && !country.equals("")) formattedLocationName = country;
	            
	            
	            // Joins the non-empty parts from finest to country, each followed by ", ", with
	            // country closing it with "."; for Paris, Île-de-France, France this gives "Paris,
	            // Île-de-France, France.".
	            String detailedAddress = "";
	            if(!subLocality.equals(null) && !subLocality.equals("")) detailedAddress = detailedAddress+subLocality+", ";
	            if(!sub_locality_level_1.equals(null) && !sub_locality_level_1.equals("")) detailedAddress = detailedAddress+sub_locality_level_1+", ";
	            if(!locality.equals(null) && !locality.equals("")) detailedAddress = detailedAddress+locality+", ";
	            if(!administrative_area_level_3.equals(null) && !administrative_area_level_3.equals("")) detailedAddress = detailedAddress+administrative_area_level_3+", ";
	            if(!administrative_area_level_2.equals(null) && !administrative_area_level_2.equals("")) detailedAddress = detailedAddress+administrative_area_level_2+", ";
	            if(!administrative_area_level_1.equals(null) && !administrative_area_level_1.equals("")) detailedAddress = detailedAddress+administrative_area_level_1+", ";
	            if(!country.equals(null) && !country.equals("")) detailedAddress = detailedAddress+country+".";
	           
	            // A non-empty formatted address from the response replaces the joined string
	            // entirely, so that string is used only when the service omits it.
	            if(!formatted_address.equals("")) detailedAddress = formatted_address;
	            
	            // Constructor order is latitude, longitude, name, address; the coordinates are the
	            // service's own, not derived from the input.
	            geoLocationInfo  = new AWGeoPoint(lat, lng, formattedLocationName, detailedAddress);
			}else{
				// Covers every status except OK, including the quota status when the text check
				// above did not catch it.
				return geoLocationInfo=getGeoCoderInfo(inputString);
			}
		}catch (JSONException e) {
			return geoLocationInfo=getGeoCoderInfo(inputString);
		}
		return geoLocationInfo;
	}
	
	/**
	 * Reverse lookup through the web geocoding service, falling back to getGeoCoderInfoByPoint on
	 * the same failure paths as the forward lookup.
	 */
	public AWGeoPoint getGeoLocationInfoByPoint(String latitude, String longitude){
		Log.i("getGeoLocationInfoByPoint", "Enter");
		AWGeoPoint geoLocationInfo = null;
		
		AppSharedPreferences.getInstance().setGeoCoder(false);
		
        // The coordinate strings are inserted without encoding, e.g. latlng=40.7,-74.0.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&sensor=false&language="+Locale.getDefault().getLanguage()+"&region="+Locale.getDefault().getCountry();
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&sensor=false&language="+Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry()+"&region="+Locale.getDefault().getCountry();
        String resultStr = UrlConnectionHelper.performGetRequest(url);
        if(resultStr==null || resultStr.toUpperCase(Locale.ENGLISH).contains("OVER_QUERY_LIMIT")){//No Value Return or Over Query Limit
        	return geoLocationInfo=getGeoCoderInfoByPoint(latitude, longitude);
        }
        String formatted_address="";
    	String subLocality = "";
    	String sub_locality_level_1 = "";
    	String locality = "";
    	String administrative_area_level_3 = "";
    	String administrative_area_level_2 = "";
    	String administrative_area_level_1 = "";
    	String country = "";
    	// Receives the long name of the third address component (index 2), used as a
    	// middle-priority fallback for the name.
    	String sec_type_comp_long_name = "";
        JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(resultStr);
		} catch (JSONException e3) {
			return geoLocationInfo=getGeoCoderInfoByPoint(latitude, longitude);
		}
		try {
			if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
	            JSONObject jsonRes = jsonObject.getJSONArray("results").getJSONObject(0);
	            JSONArray types_comp = jsonRes.getJSONArray("address_components");
	            try{ formatted_address = jsonRes.getString("formatted_address");}catch (Exception e) {}
	            // Same per-component classification as the forward lookup: first type only, later
	            // duplicates overwrite, malformed components are skipped.
	            for(int j=0; j<types_comp.length();j++){
	            	try{
	            		JSONObject types_comp_json = types_comp.getJSONObject(j);
	            		String type_comp_long_name = types_comp_json.getString("long_name");
		            	JSONArray type_comp_types = types_comp_json.getJSONArray("types");
		            	String type_comp_types_str = type_comp_types.getString(0);			            	
			            if(!type_comp_long_name.equals(null) && !type_comp_long_name.equals("")){
			            	// Only index 2 fills this slot; responses with fewer than three
			            	// components leave it empty.
			            	if(j==2) sec_type_comp_long_name = type_comp_long_name;
			            	if(type_comp_types_str.equalsIgnoreCase("sublocality")) subLocality = type_comp_long_name;			            	
			            	else if(type_comp_types_str.equalsIgnoreCase("sublocality_level_1")) sub_locality_level_1 = type_comp_long_name;
			            	else if(type_comp_types_str.equalsIgnoreCase("locality")) locality = type_comp_long_name;
			            	else if(type_comp_types_str.equalsIgnoreCase("administrative_area_level_3")) administrative_area_level_3 = type_comp_long_name;
			            	else if(type_comp_types_str.equalsIgnoreCase("administrative_area_level_2")) administrative_area_level_2 = type_comp_long_name;
			            	else if(type_comp_types_str.equalsIgnoreCase("administrative_area_level_1")) administrative_area_level_1 = type_comp_long_name;
			            	else if(type_comp_types_str.equalsIgnoreCase("country")) country = type_comp_long_name;
			            }
	            	} catch (Exception e) {}
	            }
	            String formattedLocationName = "";
	            // The order differs from the forward lookup: sub-locality, sub-locality level 1,
	            // locality and admin level 3 come first, then the third component, then admin
	            // levels 2 and 1, then country; with only locality Lyon present the name is
	            // "Lyon".
	            if(!subLocality.equals(null) && !subLocality.equals("")) formattedLocationName = subLocality;
	            else if(!sub_locality_level_1.equals(null) && !sub_locality_level_1.equals("")) formattedLocationName = sub_locality_level_1;
	            else if(!locality.equals(null) && !locality.equals("")) formattedLocationName = locality;
	            else if(!administrative_area_level_3.equals(null) && !administrative_area_level_3.equals("")) formattedLocationName = administrative_area_level_3;
	            else if(!sec_type_comp_long_name.equals(null) && !sec_type_comp_long_name.equals("")) formattedLocationName = sec_type_comp_long_name;
	            else if(!administrative_area_level_2.equals(null) && !administrative_area_level_2.equals("")) formattedLocationName = administrative_area_level_2;
	            else if(!administrative_area_level_1.equals(null) && !administrative_area_level_1.equals("")) formattedLocationName = administrative_area_level_1;
	            else if(!country.equals(null) && !country.equals("")) formattedLocationName = country;
	            
	            
	            String detailedAddress = "";
	            if(!subLocality.equals(null) && !subLocality.equals("")) detailedAddress = detailedAddress+subLocality+", ";
	            if(!sub_locality_level_1.equals(null) && !sub_locality_level_1.equals("")) detailedAddress = detailedAddress+sub_locality_level_1+", ";
	            if(!locality.equals(null) && !locality.equals("")) detailedAddress = detailedAddress+locality+", ";
	            if(!administrative_area_level_3.equals(null) && !administrative_area_level_3.equals("")) detailedAddress = detailedAddress+administrative_area_level_3+", ";
	            if(!administrative_area_level_2.equals(null) && !administrative_area_level_2.equals("")) detailedAddress = detailedAddress+administrative_area_level_2+", ";
	            if(!administrative_area_level_1.equals(null) && !administrative_area_level_1.equals("")) detailedAddress = detailedAddress+administrative_area_level_1+", ";
	            if(!country.equals(null) && !country.equals("")) detailedAddress = detailedAddress+country+".";
	           
	            // As in the forward lookup, the service's formatted address overrides the joined
	            // string whenever it is non-empty.
	            if(!formatted_address.equals("")) detailedAddress = formatted_address;
	            
	            // Uses the caller's coordinate strings instead of the response geometry, so the
	            // point keeps exactly the requested position.
	            geoLocationInfo  = new AWGeoPoint(latitude, longitude, formattedLocationName, detailedAddress);
			}else{
				return geoLocationInfo=getGeoCoderInfoByPoint(latitude, longitude);
			}
		}catch (JSONException e) {
			return geoLocationInfo=getGeoCoderInfoByPoint(latitude, longitude);
		}
		return geoLocationInfo;
	}
}
