/*
 * Fetches weather for one of three station values ("AWService", "OpenWeatherMap" or
 * "WorldWeatherOnline"), looking the place up either by coordinates or by a name the user typed.
 * Request URLs are built from string resources and sent with UrlConnectionHelper, and each XML
 * reply is parsed by a SAX content handler that fills a WeatherSet. The by-point path skips the
 * request if that station's last saved error was under 15 minutes ago; the by-name path has no
 * such check. The "OpenWeatherMap" path fetches three replies (current, day forecast, hour
 * forecast) in one call and parses the current one first, because the forecast handlers need
 * timezone values taken from it. On success both entry points may run setCountryDefaults, which
 * can write the temperature format into AppSharedPreferences; an unknown station value returns
 * null.
 */
package com.drabeto.weather.controller;

import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.OWMCurrentWeatherHandler;
import com.drabeto.weather.model.OWMDayForecastWeatherHandler;
import com.drabeto.weather.model.OWMHourForecastWeatherHandler;
import com.drabeto.weather.model.UrlConnectionHelper;
import com.drabeto.weather.model.WWOWeatherHandler;
import com.drabeto.weather.model.WeatherHandler;
import com.drabeto.weather.model.WeatherSet;

import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The class has no fields, and each call builds its own URLs, readers and handlers, so no state
 * carries over from one call to the next.
 */
public class WeatherReader
{	
	/// Sets the temperature format from the country of the address while no location is saved yet
	private void setCountryDefaults(WeatherSet weatherSet) {
		// A null set means the fetch failed, so preferences are left untouched.
		if (weatherSet == null) return;
		// Once any location is saved, the user's temperature format is never overwritten here.
		if (AppSharedPreferences.getInstance().getLocationsCount()!=0) return;
		// A set with no point throws here; both callers wrap this call in a try and ignore the
		// exception.
		String locDetailed = weatherSet.getPoint().getDetailedAddress();
		if (locDetailed==null || locDetailed.equals("")) return;
		// The last comma-separated part is taken as the country, e.g. "Austin, Texas, USA" gives "
		// USA", which becomes "usa" after trim and lowercasing.
		String[]locSplit = locDetailed.split("\\,");
		// An address made only of commas, such as ",", splits into zero parts because trailing
		// empty strings are dropped, so this guard stops an index of -1 below.
		if (locSplit.length==0) return;
		// The checks match substrings, so "South America" matches "america" and gets "0", while
		// "Berlin, Germany" ends in "germany" and gets "1". Locale.ENGLISH keeps the lowercasing
		// from depending on the device locale.
		if (locSplit[locSplit.length-1].trim().toLowerCase(java.util.Locale.ENGLISH).contains("usa")
			|| locSplit[locSplit.length-1].trim().toLowerCase(java.util.Locale.ENGLISH).contains("united states")
			|| locSplit[locSplit.length-1].trim().toLowerCase(java.util.Locale.ENGLISH).contains("belize")
			|| locSplit[locSplit.length-1].trim().toLowerCase(java.util.Locale.ENGLISH).contains("bermuda")
			|| locSplit[locSplit.length-1].trim().toLowerCase(java.util.Locale.ENGLISH).contains("jamaica")
			|| locSplit[locSplit.length-1].trim().toLowerCase(java.util.Locale.ENGLISH).contains("palau")
			|| locSplit[locSplit.length-1].trim().toLowerCase(java.util.Locale.ENGLISH).contains("puerto rico")
			|| locSplit[locSplit.length-1].trim().toLowerCase(java.util.Locale.ENGLISH).contains("guam")
			|| locSplit[locSplit.length-1].trim().toLowerCase(java.util.Locale.ENGLISH).contains("virgin islands")
			|| locSplit[locSplit.length-1].trim().toLowerCase(java.util.Locale.ENGLISH).contains("america"))
			AppSharedPreferences.getInstance().setTempFmt("0");
		else AppSharedPreferences.getInstance().setTempFmt("1");  		
	}

	/// Creates a reader for service responses with external entities turned off
	private XMLReader newXmlReader() throws Exception
	{
		// Each parse gets a new SAX parser, so readers are never shared between the up to three
		// documents of one call.
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		// A parser that rejects the feature still gets returned with its default entity handling,
		// so parsing goes on either way.
		try {reader.setFeature("http://xml.org/sax/features/external-general-entities", false);}catch(Exception ex){}
		try {reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);}catch(Exception ex){}
		return reader;
	}

    /**
     * forceRefresh skips the error-time check, point supplies the coordinates for the query,
     * setTZFromCoordinates is handed to the current-weather handlers, and skipCountryDefaults
     * stops the preference update. The method returns null on throttling, on an empty reply or on
     * a reply without the expected marker; if an exception is thrown, it returns whatever result
     * held at that moment.
     */
    public WeatherSet getWeatherByPoint(boolean forceRefresh, AWGeoPoint point, String wStation, boolean skipCountryDefaults, boolean setTZFromCoordinates) 
    {
		// Since the outer catch returns this variable, an "OpenWeatherMap" failure part-way
		// through yields a partly filled set rather than null.
		WeatherSet result = null;
		try 
		{
			XMLReader reader = null; 
			InputSource source= null;
			StringReader strReader = null; 
			
			String owmUrl = ""; 
			String owmUrlForecastBase = "";
			String owmUrlHourForecastBase = "";
			
	    	// A null wStation throws here, and the outer catch returns the still-null result.
	    	if (wStation.equals("AWService"))
	    	{	
	    		// no new request within 15 minutes of the last error unless forced
	    		if (!forceRefresh)
	    		{
	    			// Example: an error saved 10 minutes ago gives 600000 ms, which is below
	    			// 900000, so null is returned. Each station reads its own error time
	    			// (getErrorTime, getErrorTimeP2 or getErrorTimeP3).
	    			if (System.currentTimeMillis()-AppSharedPreferences.getInstance().getErrorTime()<15*60*1000) return null;
	    		}

	    		// The URL is the host parts joined by dots, a path ending in ".aspx?", a query
	    		// prefix, and then the raw "latitude,longitude" pair.
	    		owmUrl = "http://";
	    		owmUrl += AppRef.getContext().getString(2131230796);
	    		owmUrl += ".";
	    		owmUrl += AppRef.getContext().getString(2131230784);
	    		owmUrl += ".";
	    		owmUrl += AppRef.getContext().getString(2131230777);
	    		owmUrl += ".";
	    		owmUrl += AppRef.getContext().getString(2131230773);
	    		owmUrl += "/";
    			owmUrl += AppRef.getContext().getString(2131230785);
    			owmUrl += ".aspx?";
    			owmUrl += AppRef.getContext().getString(2131230793);
    			owmUrl += point.getLatitude() + "," + point.getLongitude();
    			WeatherHandler handler = new WeatherHandler(point, setTZFromCoordinates);
    			String awResult = "";
    			awResult = UrlConnectionHelper.performGetRequest(owmUrl);
				// A blank or whitespace-only reply counts as failure and skips the country
				// defaults.
				if (awResult == null || awResult.trim().equals("")) return null;
    			// A quick substring test rejects error pages before the parser is run.
    			if (!awResult.contains("<current")) return null;
    			// Only a declaration written exactly like this is rewritten to state UTF-8; any
    			// other declaration passes through unchanged.
    			awResult = awResult.replace("<?xml version=\"1.0\" ?>", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    			reader = newXmlReader();
    			reader.setContentHandler(handler);
    			source = new InputSource();
    			strReader = new StringReader(awResult);
    			source.setCharacterStream(strReader);
    			// Parsing drives the handler's callbacks, which build the WeatherSet that
    			// getWeatherSet returns next.
    			reader.parse(source);
    			result = handler.getWeatherSet();
    			try
    			{
	    			// The handler was seeded with the requested point and may have updated it from
	    			// the reply, so its point replaces the set's.
	    			result.setPoint(handler.getPoint());
	    			// A set with neither a current condition nor a day forecast is treated as no
	    			// data.
	    			if (result.getCurrentCondition()==null && result.getDayForecast()==null) return null;
    			}
    			catch(Exception ex){ return result; }
	    	}
	    	else
	    	{
	    		if (wStation.equals("OpenWeatherMap"))
	    		{
	    			if (!forceRefresh)
		    			if (System.currentTimeMillis() - AppSharedPreferences.getInstance().getErrorTimeP2()<15*60*1000)
		    				return null;

	        		// The set starts empty and gets each piece only if that reply parses, so
	        		// callers may see a point and current condition with no forecasts, or the
	        		// reverse.
	        		result = new WeatherSet();
	    			
	        		// All three URLs share the host and the first path segments. Current weather
	        		// ends in one resource segment, the hour forecast in a different one, and the
	        		// day forecast adds one more segment after that.
	        		owmUrl = "http://";
	        		owmUrl += AppRef.getContext().getString(2131230797);
	        		owmUrl += ".";
	        		owmUrl += AppRef.getContext().getString(2131230778);
	        		owmUrl += ".";
	        		owmUrl += AppRef.getContext().getString(2131230789);
	        		owmUrl += "/";
	        		owmUrl += AppRef.getContext().getString(2131230791);
	        		owmUrl += "/";
	        		owmUrl += AppRef.getContext().getString(2131230780);
	        		owmUrl += "/";
	        		owmUrl += AppRef.getContext().getString(2131230771);
	        		owmUrl += "?";
	        		owmUrl += AppRef.getContext().getString(2131230795);
	    			
	        		owmUrlForecastBase = "http://";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230797);
	        		owmUrlForecastBase += ".";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230778);
	        		owmUrlForecastBase += ".";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230789);
	        		owmUrlForecastBase += "/";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230791);
	        		owmUrlForecastBase += "/";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230780);
	        		owmUrlForecastBase += "/";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230798);
	        		owmUrlForecastBase += "/";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230787);
	        		owmUrlForecastBase += "?";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230795);

	        		owmUrlHourForecastBase = "http://";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230797);
	        		owmUrlHourForecastBase += ".";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230778);
	        		owmUrlHourForecastBase += ".";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230789);
	        		owmUrlHourForecastBase += "/";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230791);
	        		owmUrlHourForecastBase += "/";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230780);
	        		owmUrlHourForecastBase += "/";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230798);
	        		owmUrlHourForecastBase += "?";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230795);
	        		
	    			String[]results=null;
	    			// Index 0 of the reply array is current weather, 1 is the day forecast
	    			// (limited by "cnt=10") and 2 is the hour forecast; the code below reads them
	    			// by these positions.
	    			results = UrlConnectionHelper.performGetRequest(new String[]{owmUrl + "lat=" + point.getLatitude() + "&lon=" + point.getLongitude() + "&" + AppRef.getContext().getString(2131230772) + "=" + AppRef.getContext().getString(2131230779) + AppRef.getContext().getString(2131230776),
	    																			owmUrlForecastBase + 
	    																			"cnt=10&lat=" + point.getLatitude() + "&lon=" + point.getLongitude() + "&" + AppRef.getContext().getString(2131230772) + "=" + AppRef.getContext().getString(2131230779) + AppRef.getContext().getString(2131230776),
	    																			owmUrlHourForecastBase + "lat=" + point.getLatitude() + "&lon=" + point.getLongitude() + "&" + AppRef.getContext().getString(2131230772) + "=" + AppRef.getContext().getString(2131230779) + AppRef.getContext().getString(2131230776)});


	    			// A null array means the whole request failed.
	    			if (results == null) return null;
	    			OWMCurrentWeatherHandler owmHandler = new OWMCurrentWeatherHandler(point,setTZFromCoordinates);
	    			// An empty current reply only skips this part, but a non-empty reply without
	    			// "<current" aborts the whole call with null.
	    			if (results[0] != null && !results[0].trim().equals(""))
	    			{
	    				if (!results[0].contains("<current")) return null;
	            		reader = newXmlReader();
	                	reader.setContentHandler(owmHandler);
	                	source = new InputSource();
	                	strReader= new StringReader(results[0]);
	                	source.setCharacterStream(strReader);
	                	reader.parse(source);
	                	// The point comes from the parsed reply, and it is set only when the
	                	// current reply was parsed.
	                	result.setPoint(owmHandler.getPoint());
	                	result.setCurrentCondition(owmHandler.getCurrentCondition());
	    			}
	                
	            	// This runs even when results[0] was empty and no current condition was set.
	            	// In that case the saved-timezone values stay null and the forecasts below are
	            	// still parsed.
	            	String tzSavedPrecipitationHour = result.getCurrentCondition()==null ? null : TimezoneHelper.GetOffsetFromSavedTZ(result.getCurrentCondition().getHourPrecipitation());	
	                String tzSavedUviDesc = result.getCurrentCondition()==null ? null : TimezoneHelper.GetOffsetFromSavedTZ(result.getCurrentCondition().getUviDescription());
	            	// Both forecast handlers get the same two values, so they must be computed
	            	// after the current condition is parsed.
	            	OWMDayForecastWeatherHandler owmDayForecastHandler = new OWMDayForecastWeatherHandler(tzSavedPrecipitationHour, tzSavedUviDesc);
	            	// A day reply without "<weatherdata" leaves the day forecast unset but does
	            	// not abort the call.
	            	if (results[1] != null && !results[1].trim().equals("") && results[1].contains("<weatherdata"))
	            	{
	            		reader = newXmlReader();
	                	reader.setContentHandler(owmDayForecastHandler);
	                	source = new InputSource();
	                	strReader= new StringReader(results[1]);
	                	source.setCharacterStream(strReader);
	                	reader.parse(source);
	                	// The first SkipDays() entries are removed from the front, e.g. 10 parsed
	                	// days with SkipDays() of 1 leave 9. If the count exceeds the list size,
	                	// remove(0) throws and the outer catch returns the set as filled so far.
	                	for (int iS = 0; iS<owmDayForecastHandler.SkipDays(); iS++) owmDayForecastHandler.getDayForecast().remove(0);
	                	result.setDayForecast(owmDayForecastHandler.getDayForecast());
	            	}
	                
	            	// Unlike the day handler, the hour handler also receives the requested point.
	            	OWMHourForecastWeatherHandler owmHourForecastHandler = new OWMHourForecastWeatherHandler(point, tzSavedPrecipitationHour,tzSavedUviDesc);
	            	if (results[2] != null && !results[2].trim().equals("") && results[2].contains("<weatherdata"))
	            	{
	            		reader = newXmlReader();
	                	reader.setContentHandler(owmHourForecastHandler);
	                	source = new InputSource();
	                	strReader= new StringReader(results[2]);
	                	source.setCharacterStream(strReader);
	                	reader.parse(source);
	                	// Leading hours are trimmed on the handler's list before it is stored, in
	                	// the same way as the days above.
	                	for (int iS = 0; iS<owmHourForecastHandler.SkipHours(); iS++) owmHourForecastHandler.getHourForecast().remove(0);
	                	result.setHourForecast(owmHourForecastHandler.getHourForecast());
	            	}
	    		}
	    		else if (wStation.equals("WorldWeatherOnline"))
	    		{
	    			// This station keeps its own error time, so throttling one station does not
	    			// block the others.
	    			if (!forceRefresh)
		    			if (System.currentTimeMillis() - AppSharedPreferences.getInstance().getErrorTimeP3()<15*60*1000)
		    				return null;

	    			
	    			// Host parts joined by dots, a path ending in ".ashx?", a query prefix, the
	    			// "latitude,longitude" pair and one more parameter built from resources.
	    			owmUrl = "http://";
	        		owmUrl += AppRef.getContext().getString(2131230792);
	        		owmUrl += ".";
	        		owmUrl += AppRef.getContext().getString(2131230786);
	        		owmUrl += ".";
	        		owmUrl += AppRef.getContext().getString(2131230788);
	        		owmUrl += "/";
	        		owmUrl += AppRef.getContext().getString(2131230781);
	        		owmUrl += "/";
	        		owmUrl += AppRef.getContext().getString(2131230782);
	        		owmUrl += "/";
	        		owmUrl += AppRef.getContext().getString(2131230775);
	        		owmUrl += ".ashx?";
	        		owmUrl += AppRef.getContext().getString(2131230794);
	        		owmUrl += point.getLatitude() + "," + point.getLongitude() + "&" + AppRef.getContext().getString(2131230774) + "=" + AppRef.getContext().getString(2131230783) + AppRef.getContext().getString(2131230790);

	    			WWOWeatherHandler handler = new WWOWeatherHandler(point, setTZFromCoordinates);
	    			String awResult = "";
	    			awResult = UrlConnectionHelper.performGetRequest(owmUrl);
					if (awResult == null || awResult.trim().equals("")) return null;
	    			// This reply's marker is "<current_condition", not "<current".
	    			if (!awResult.contains("<current_condition")) return null;
	    			reader = newXmlReader();
	    			reader.setContentHandler(handler);
	    			source = new InputSource();
	    			strReader = new StringReader(awResult);
	    			source.setCharacterStream(strReader);
	    			reader.parse(source);
	    			result = handler.getWeatherSet();
	                // The handler's point replaces the set's, as in the other stations.
	                result.setPoint(handler.getPoint());
	                // Here the leading hours are removed straight from the result's own hour list
	                // after it is taken from the handler.
	                for (int iS = 0; iS<handler.SkipHours(); iS++) result.getHourForecast().remove(0);
	                // The check runs after trimming, but only the current condition and the day
	                // forecast decide; an empty hour list alone does not give null.
	                if (result.getCurrentCondition()==null && result.getDayForecast()==null) return null;
	    		}
	    	}
		} catch (Exception ex) { return result; }
		// Early null returns never get here. Exceptions from the defaults are ignored so the
		// fetched set is still returned.
		if (skipCountryDefaults==false)
			try {setCountryDefaults(result);}catch(Exception ex){}
		return  result;
	}

    /**
     * Has no error-time check and no skip flag, so setCountryDefaults runs after every successful
     * fetch. Handlers get a null point, so any location comes from the parsed reply.
     */
    public WeatherSet getWeatherByName(String wEntered, String wStation, boolean setTZFromCoordinates) 
    {
		WeatherSet result = null;
		try 
		{
			XMLReader reader = null; 
			InputSource source= null;
			StringReader strReader = null; 
			
			String owmUrl = ""; 
			String owmUrlForecastBase = "";
			String owmUrlHourForecastBase = "";
			
	    	if (wStation.equals("AWService"))
	    	{	
	    		owmUrl = "http://";
	    		owmUrl += AppRef.getContext().getString(2131230796);
	    		owmUrl += ".";
	    		owmUrl += AppRef.getContext().getString(2131230784);
	    		owmUrl += ".";
	    		owmUrl += AppRef.getContext().getString(2131230777);
	    		owmUrl += ".";
	    		owmUrl += AppRef.getContext().getString(2131230773);
	    		owmUrl += "/";
    			owmUrl += AppRef.getContext().getString(2131230785);
    			owmUrl += ".aspx?";
    			owmUrl += AppRef.getContext().getString(2131230793);
    			// The name is URL-encoded as UTF-8, e.g. "São Paulo" becomes "S%C3%A3o+Paulo"; a
    			// null name throws, and the outer catch returns null.
    			owmUrl += URLEncoder.encode(wEntered,"utf-8");
    			// There are no coordinates, so the handler starts without a point.
    			WeatherHandler handler = new WeatherHandler(null, setTZFromCoordinates);
    			String awResult = "";
    			awResult = UrlConnectionHelper.performGetRequest(owmUrl);
    			
				if (awResult == null || awResult.trim().equals("")) return null;
    			if (!awResult.contains("<current")) return null;
    			awResult = awResult.replace("<?xml version=\"1.0\" ?>", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    			reader = newXmlReader();
    			reader.setContentHandler(handler);
    			source = new InputSource();
    			strReader = new StringReader(awResult);
    			source.setCharacterStream(strReader);
    			reader.parse(source);
    			result = handler.getWeatherSet();
    			try
    			{
	    			result.setPoint(handler.getPoint());
	    			if (result.getCurrentCondition()==null && result.getDayForecast()==null) return null;
    			}
    			catch(Exception ex){ return result; }
	    	}
	    	else
	    	{
	    		if (wStation.equals("OpenWeatherMap"))
	    		{
	        		// Filled piece by piece, as in the by-point path.
	        		result = new WeatherSet();
	    			
	        		owmUrl = "http://";
	        		owmUrl += AppRef.getContext().getString(2131230797);
	        		owmUrl += ".";
	        		owmUrl += AppRef.getContext().getString(2131230778);
	        		owmUrl += ".";
	        		owmUrl += AppRef.getContext().getString(2131230789);
	        		owmUrl += "/";
	        		owmUrl += AppRef.getContext().getString(2131230791);
	        		owmUrl += "/";
	        		owmUrl += AppRef.getContext().getString(2131230780);
	        		owmUrl += "/";
	        		owmUrl += AppRef.getContext().getString(2131230771);
	        		owmUrl += "?";
	        		owmUrl += AppRef.getContext().getString(2131230795);
	    			
	        		owmUrlForecastBase = "http://";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230797);
	        		owmUrlForecastBase += ".";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230778);
	        		owmUrlForecastBase += ".";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230789);
	        		owmUrlForecastBase += "/";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230791);
	        		owmUrlForecastBase += "/";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230780);
	        		owmUrlForecastBase += "/";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230798);
	        		owmUrlForecastBase += "/";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230787);
	        		owmUrlForecastBase += "?";
	        		owmUrlForecastBase += AppRef.getContext().getString(2131230795);

	        		owmUrlHourForecastBase = "http://";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230797);
	        		owmUrlHourForecastBase += ".";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230778);
	        		owmUrlHourForecastBase += ".";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230789);
	        		owmUrlHourForecastBase += "/";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230791);
	        		owmUrlHourForecastBase += "/";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230780);
	        		owmUrlHourForecastBase += "/";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230798);
	        		owmUrlHourForecastBase += "?";
	        		owmUrlHourForecastBase += AppRef.getContext().getString(2131230795);
	        		
	    			String[]results=null;
	    			// The same three requests as by point, but the place is sent as the encoded
	    			// name in "q=" instead of lat and lon.
	    			results = UrlConnectionHelper.performGetRequest(new String[]{owmUrl + "q=" + URLEncoder.encode(wEntered,"utf-8") + "&" + AppRef.getContext().getString(2131230772) + "=" + AppRef.getContext().getString(2131230779) + AppRef.getContext().getString(2131230776),
	    																			owmUrlForecastBase + "cnt=10&q=" + URLEncoder.encode(wEntered,"utf-8") + "&" + AppRef.getContext().getString(2131230772) + "=" + AppRef.getContext().getString(2131230779) + AppRef.getContext().getString(2131230776),
	    																			owmUrlHourForecastBase + "q=" + URLEncoder.encode(wEntered,"utf-8") + "&" + AppRef.getContext().getString(2131230772) + "=" + AppRef.getContext().getString(2131230779) + AppRef.getContext().getString(2131230776)});

	    			OWMCurrentWeatherHandler owmHandler = new OWMCurrentWeatherHandler(null, setTZFromCoordinates);
	        		// Unlike the by-point path, a non-empty reply without "<current" is simply
	        		// skipped here, and the forecasts are still parsed.
	        		if (results[0] != null && !results[0].trim().equals("") && results[0].contains("<current"))
	        		{
	            		reader = newXmlReader();
	                	reader.setContentHandler(owmHandler);
	                	source = new InputSource();
	                	strReader= new StringReader(results[0]);
	                	source.setCharacterStream(strReader);
	                	reader.parse(source);
	                	result.setPoint(owmHandler.getPoint());
	                	result.setCurrentCondition(owmHandler.getCurrentCondition());
	        		}
	                
	            	// With no current condition both values stay null, and the forecast handlers
	            	// are built with nulls.
	            	String tzSavedPrecipitationHour = result.getCurrentCondition()==null ? null : TimezoneHelper.GetOffsetFromSavedTZ(result.getCurrentCondition().getHourPrecipitation());	
	                String tzSavedUviDesc = result.getCurrentCondition()==null ? null : TimezoneHelper.GetOffsetFromSavedTZ(result.getCurrentCondition().getUviDescription());
	            	OWMDayForecastWeatherHandler owmDayForecastHandler = new OWMDayForecastWeatherHandler(tzSavedPrecipitationHour, tzSavedUviDesc);
	            	if (results[1] != null && !results[1].trim().equals("") && results[1].contains("<weatherdata"))
	            	{
	            		reader = newXmlReader();
	                	reader.setContentHandler(owmDayForecastHandler);
	                	source = new InputSource();
	                	strReader= new StringReader(results[1]);
	                	source.setCharacterStream(strReader);
	                	reader.parse(source);
	                	// Leading days are trimmed in the same way as in the by-point path.
	                	for (int iS = 0; iS<owmDayForecastHandler.SkipDays(); iS++) owmDayForecastHandler.getDayForecast().remove(0);
	                	result.setDayForecast(owmDayForecastHandler.getDayForecast());
	            	}
	                
	            	// A null point here, unlike the by-point path, which passes the requested
	            	// point.
	            	OWMHourForecastWeatherHandler owmHourForecastHandler = new OWMHourForecastWeatherHandler(null, tzSavedPrecipitationHour,tzSavedUviDesc);
	            	if (results[2] != null && !results[2].trim().equals("") && results[2].contains("<weatherdata"))
	            	{
	            		reader = newXmlReader();
	                	reader.setContentHandler(owmHourForecastHandler);
	                	source = new InputSource();
	                	strReader= new StringReader(results[2]);
	                	source.setCharacterStream(strReader);
	                	reader.parse(source);
	                	// Leading hours are trimmed on the handler's list before it is stored.
	                	for (int iS = 0; iS<owmHourForecastHandler.SkipHours(); iS++) owmHourForecastHandler.getHourForecast().remove(0);
	                	result.setHourForecast(owmHourForecastHandler.getHourForecast());
	            	}
	    		}
	    		else if (wStation.equals("WorldWeatherOnline"))
	    		{
	    			
	    			owmUrl = "http://";
	    			owmUrl += AppRef.getContext().getString(2131230792);
	    			owmUrl += ".";
	    			owmUrl += AppRef.getContext().getString(2131230786);
	    			owmUrl += ".";
	    			owmUrl += AppRef.getContext().getString(2131230788);
	    			owmUrl += "/";
	    			owmUrl += AppRef.getContext().getString(2131230781);
	    			owmUrl += "/";
	    			owmUrl += AppRef.getContext().getString(2131230782);
	    			owmUrl += "/";
	    			owmUrl += AppRef.getContext().getString(2131230775);
	    			owmUrl += ".ashx?";
	    			owmUrl += AppRef.getContext().getString(2131230794);
	    			// The encoded name takes the place of the coordinate pair, followed by the
	    			// same extra resource-built parameter.
	    			owmUrl += URLEncoder.encode(wEntered,"utf-8") + "&" + AppRef.getContext().getString(2131230774) + "=" + AppRef.getContext().getString(2131230783) + AppRef.getContext().getString(2131230790);

	    			// No point is known, so the location comes from the reply.
	    			WWOWeatherHandler handler = new WWOWeatherHandler(null, setTZFromCoordinates);
	    			String awResult = "";
	    			awResult = UrlConnectionHelper.performGetRequest(owmUrl);
	    			
					if (awResult == null || awResult.trim().equals("")) return null;
	    			if (!awResult.contains("<current_condition")) return null;
	    			reader = newXmlReader();
	    			reader.setContentHandler(handler);
	    			source = new InputSource();
	    			strReader = new StringReader(awResult);
	    			source.setCharacterStream(strReader);
	    			reader.parse(source);
	    			result = handler.getWeatherSet();
	                result.setPoint(handler.getPoint());
	                // The trimming acts on the result's own hour list, as in the by-point path.
	                for (int iS = 0; iS<handler.SkipHours(); iS++) result.getHourForecast().remove(0);
	    			// A set with neither a current condition nor a day forecast is treated as no
	    			// data, whatever the hour list holds.
	    			if (result.getCurrentCondition()==null && result.getDayForecast()==null) return null;
	    		}
	    	}
		} catch (Exception ex) { 
			// Returns whatever was assigned before the failure, which may be null or a partial
			// set, and skips the country defaults.
			return result; }
		// Runs with no skip option; any failure inside is ignored so the fetched set is still
		// returned.
		try {setCountryDefaults(result);}catch(Exception ex){}
		return  result;
	}	
}
