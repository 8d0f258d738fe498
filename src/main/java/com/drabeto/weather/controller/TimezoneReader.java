/*
 * Looks up the time zone of a geographic point by sending a GET request with the current Unix time
 * in seconds and the point's latitude and longitude. It then parses the XML reply with a SAX
 * parser whose TimezoneHandler builds the AWTimezone. Null is returned when the point is null, the
 * request yields no text, the reply reports a query limit, or any step throws.
 */
package com.drabeto.weather.controller;

import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.AWTimezone;
import com.drabeto.weather.model.TimezoneHandler;
import com.drabeto.weather.model.UrlConnectionHelper;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TimezoneReader {
	
	private static final String baseAPIUrl = "https://maps.googleapis.com/maps/api/timezone/xml?sensor=false&timestamp=";
	private static int ONE_SECOND = 1000;
	
	public AWTimezone GetTimezoneByPoint(AWGeoPoint gp)
	{
		AWTimezone retTimezone = null;
		
		if (gp != null) {
			
			// The timestamp is in seconds, e.g. 1700000000123 ms divided by 1000 gives 1700000000.
			String url = baseAPIUrl + String.valueOf(System.currentTimeMillis() / ONE_SECOND) + "&location=" + 
					gp.getLatitude() + "," + gp.getLongitude();
			
			try {
				String respo;
				
				TimezoneHandler handler = new TimezoneHandler();
				
				respo = UrlConnectionHelper.performGetRequest(url);
				
				// Upper-casing with a fixed English locale keeps the limit check independent of
				// the device language.
				if (respo == null || respo.toUpperCase(Locale.ENGLISH).contains("OVER_QUERY_LIMIT"))
				{
					return null;
				}
				
				SAXParserFactory sf = SAXParserFactory.newInstance();
				SAXParser sp;
				
				sp = sf.newSAXParser();
				
				XMLReader xr = sp.getXMLReader();
				
				// never load external entities referenced by the response
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				
				xr.setContentHandler(handler);
				
				InputSource inpsrc = new InputSource();
				inpsrc.setCharacterStream(new StringReader(respo));
				
				xr.parse(inpsrc);
				
				// Only reached after a complete parse, so a parse error leaves the result null.
				retTimezone =  handler.getTimezone();
			}
			catch (Exception ex) {}
		}
		
		return retTimezone;
	}
}
