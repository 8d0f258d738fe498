/*
 * Saves locations and their forecasts through AppDatasource, and posts weather notifications
 * through the system NotificationManager. addLocation and updateLocation write a location row,
 * then write that row's day and hour forecast lists under its id. setAlert checks the current
 * condition against the alert list read from preferences and posts an alert unless that condition
 * was the last one alerted. toggleStatusTemp posts an ongoing temperature notification for the
 * location at index 0. Each posting path picks either a NotificationCompat builder or a
 * Notification built on RemoteViews, depending on the SDK level.
 */
package com.drabeto.weather.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.drabeto.weather.R;
import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.Location;
import com.drabeto.weather.model.WeatherSet;
import com.drabeto.weather.view.MainActivity;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LocationUpdateHelper {
	
	/**
	 * Milliseconds in an hour; the 12-hour reset window in setAlert is 43,200,000 ms, which fits
	 * in an int.
	 */
	private final static int ONE_HOUR = 1000 * 3600;
	/**
	 * Notification ids passed as locKey; posting again with the same id replaces the earlier
	 * notification, and cancelStatusTemp removes it by this id.
	 */
	public final static int ALERT_DAY_NOW = 1;
	public final static int ALERT_DAY_1 = 2;
	public final static int STATUS_BAR_TEMP = 3;
	
	private AppDatasource ds;  
	private AppSharedPreferences pref;
	private WeatherIconMapper wim=null;
	private StringHandler sthlr;
	/**
	 * Filled once in the constructor, so a later change to the alert list preference is not seen
	 * by this instance.
	 */
	private String[] warningList;  //list of weather conditions to alert when it happens
	
	public LocationUpdateHelper(){		
			
		if (ds == null)
			ds = new AppDatasource();
		
		if (pref == null)
			pref = AppSharedPreferences.getInstance(
	 				 );
		 
		 if (wim==null)
			 wim = new WeatherIconMapper();
		 if (sthlr==null)
			sthlr= new StringHandler();
		
		// A list such as "storm, hail," splits into "storm", " hail" and possibly an empty entry;
		// setAlert trims each entry and skips empty ones.
		String alertList = pref.getAlertList();
		warningList = alertList.split("\\,");
	}

	private Bitmap getNotificationBitmap(int id){
     Drawable d;
      Bitmap bmap;     
         //scale the drawable to the large icon width, keeping its aspect ratio
          int imageWidth = (int) AppRef.getContext().getResources().getDimension(android.R.dimen.notification_large_icon_width);
          d=AppRef.getContext().getResources().getDrawable(id);	  	     
     	 // The height keeps the drawable's aspect ratio using integer math: a 128 px icon width
     	 // and a 64x48 drawable give 48*128/64 = 96. An intrinsic width of zero throws here, and
     	 // both callers catch it, so no notification is posted.
     	 int imageHeight = d.getIntrinsicHeight() * imageWidth / d.getIntrinsicWidth();
          bmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
          Canvas c = new Canvas(bmap);
          d.setBounds(0, 0,  imageWidth,imageHeight);
          d.draw(c);
		return bmap;
		}
	
	public void addLocation(AWGeoPoint geo, WeatherSet ws) {				
		try{
				Location newLocation= new Location();
				newLocation.setLocationName(geo.getLocation());
				newLocation.setLocationLatitude(geo.getLatitude());
				newLocation.setLocationLongitude(geo.getLongitude());
				newLocation.setWeatherDetailedAddress(geo.getDetailedAddress());			
				newLocation.setWeatherUpdateDate(DateServices.getUpdateDate());
				
				// The hour precipitation is stored with an "A|" prefix, and the UVI with "Y|" or
				// "N|"; updateLocation may carry these stored values over to later weather sets.
				String ihour= "A|"+ ws.getCurrentCondition().getHourPrecipitation(); 
				float valUvi=0;
				try{
				   valUvi= Float.parseFloat(ws.getCurrentCondition().getUviDescription());
				 }catch(Exception e){}	
				// "5.2" parses to a non-zero value and becomes "Y|5.2". Both "0" and a non-numeric
				// text such as "n/a" leave valUvi at 0, giving "N|0" and "N|n/a".
				String iUVI = (valUvi==0) ? "N|"+ws.getCurrentCondition().getUviDescription(): "Y|"+ws.getCurrentCondition().getUviDescription() ;
				 					
					ws.getCurrentCondition().setHourPrecipitation(ihour);
					ws.getCurrentCondition().setUviDescription(iUVI);
					newLocation.setWeatherSet(ws);		
					
				// The new row id is the foreign key for both forecast lists, so the location has
				// to be created before its forecasts. Any exception is dropped, which can leave a
				// location saved without forecasts.
				long locationId = ds.createLocation(newLocation);
				ds.createDayForecastList(ws.getDayForecast(), locationId);
				ds.createHourForecastList(ws.getHourForecast(), locationId);
			}catch(Exception e){}
	}
	
	/**
	 * Saves data that is already built, as given, without adding the prefixes used by the other
	 * overload.
	 */
	public void addLocation(Location location, List dayForecastList, List hourForecastList) {
		try{
				long locationId = ds.createLocation(location);
				ds.createDayForecastList(dayForecastList, locationId);
				ds.createHourForecastList(hourForecastList,locationId);
			}catch(Exception e){}
	}

	public void cancelStatusTemp(int locKey){
		try{
		    String ns = Context.NOTIFICATION_SERVICE;
		    NotificationManager mNotificationManager = (NotificationManager) AppRef.getContext().getSystemService(ns);
		    // Only the notification with this id is removed. Pass STATUS_BAR_TEMP to clear the
		    // temperature notification.
		    mNotificationManager.cancel(locKey);
		 }catch(Exception e){}
	}
	
	
	/*****************************************************************
	 * 
	 * Deletes the given location.
	 *
	 *****************************************************************/	
	public void deleteLocation (Location location)
	{	
		ds.deleteLocation(location);
	}
	
	/*****************************************************************
	 * 
	 * Used for setting weather alerts 
	 *
	 *****************************************************************/
	public void setAlert(Location location){
			try{
				// The last-update time and both stored alert times are parsed with the same
				// pattern. A parse failure ends the method in the catch block without any alert.
				Date updateTime = DateServices.getDateFromString(location.getWeatherUpdateDate(), "yyyy/MM/dd HH:mm");					
				Date  alertTimeToday   = DateServices.getDateFromString(pref.getAlertNowTime(), "yyyy/MM/dd HH:mm");					
				Date  alertTimeDay1   = DateServices.getDateFromString(pref.getAlertDay1Time(), "yyyy/MM/dd HH:mm");
				String hmdttl = DateServices.GetDateByFormat(updateTime,"MMM dd ", 
	    				 TimeZone.getDefault(), pref.removeHourZero() ) + " "+ DateServices.GetDefaultTime(updateTime, pref.removeHourZero() ); 
				
				// A stored alert tag is cleared once the location update is at least 12 hours
				// newer than the alert time. For example, an update at 20:00 and an alert at 07:00
				// are 13 hours apart, so the same condition can alert again.
				if((updateTime.getTime() - alertTimeToday.getTime()) >= (ONE_HOUR * 12))
					pref.setAlertNow(""); //refresh Now alertTags
				if((updateTime.getTime() - alertTimeDay1.getTime()) >= (ONE_HOUR * 12))
					pref.setAlertDay1(""); //refresh Day1 alertTags	
				/**
				 * get weather conditions
				 */
				AWGeoPoint geo = new AWGeoPoint();
				geo.setLatitude(location.getLocationLatitude());
				geo.setLongitude(location.getLocationLongitude());
				geo.setLocation(location.getLocationName());
				geo.setDetailedAddress(location.getWeatherDetailedAddress());
				// The raw provider condition is used to pick the icon. The mapped real condition
				// is used for matching, for the string lookup, and as the stored alert tag.
				String cond = location.getWeatherSet().getCurrentCondition().getCondition(); //returned as service string
				String realCond = WeatherIconMapper.serviceToRealCondition(cond);
				String lowercase = realCond.toLowerCase();
				int alertIconID = wim.getIconID(cond, geo , WeatherIconMapper.WeatherType.CURRENT, pref.getWeatherProvider(), "void" , "void" , "void" , false);
				/**
				 * if weather has serious conditions and alert was not done yet
				 */				
				for(int i=0; i < warningList.length; i++){
					// An entry matches when its text occurs anywhere in the lower-cased condition,
					// so "rain" also matches "freezing rain". The alert is skipped when the
					// condition equals the last alerted one or the update is not later than the
					// last alert time.
					if (!warningList[i].trim().isEmpty() && lowercase.contains(warningList[i].trim().toLowerCase()) && !lowercase.equals(pref.getAlertNow().toLowerCase())
							&& updateTime.getTime() > alertTimeToday.getTime()) {
						// SDK levels 9–10 and 21 and above use the builder path. Levels up to 8
						// and levels 11–20 use the RemoteViews path. Both receive text in the form
						// "condition#//# name - date".
						if ((Build.VERSION.SDK_INT<=10 && Build.VERSION.SDK_INT>8) || Build.VERSION.SDK_INT > 20 )
						showNotificationCompat(alertIconID, sthlr.getStringByName(lowercase)+"#//# "+location.getLocationName() + " - " + hmdttl , ALERT_DAY_NOW,0);
						else
						    showNotification(alertIconID, sthlr.getStringByName(lowercase)+"#//# "+location.getLocationName() + " - " + hmdttl , ALERT_DAY_NOW,0);
						/**
						 * save alert in sharedPrefs
						 */
						pref.setAlertNow(lowercase);
						// Recording the condition and time is what stops the same condition from
						// alerting again on the next update within the window.
						pref.setAlertNowTime(DateServices.getUpdateDate());
					}
				}
			}catch(Exception ex){}
	 }
	
	/**
	 * Show alerts in notification bar
	 */
	public void showNotification(int iconId, String notificationText, int locKey, int locIndex) {
		
		try{
				String ns = Context.NOTIFICATION_SERVICE;
	    
				NotificationManager mNotificationManager = (NotificationManager) AppRef.getContext().getSystemService(ns);
	      
	    		// The text must contain "#//#", or arr[1] throws and the catch drops the
	    		// notification. In this method the part after the marker is the ticker and the
	    		// part before it is the body; showNotificationCompat uses the opposite order.
	    		String[] arr = notificationText.split("#//#");
 	
			    String tickerText = arr[1];
			    String contentText = arr[0];
			
			    Notification notification = new Notification(R.drawable.daccent, tickerText, System.currentTimeMillis());
			    RemoteViews contentView = new RemoteViews(AppRef.getContext().getPackageName(), R.layout.weatheralert);
			    contentView.setImageViewResource(R.id.locationImage, iconId);
			    contentView.setTextViewText(R.id.locationName, tickerText);
			    contentView.setTextViewText(R.id.updateTime, contentText);
			    contentView.setViewVisibility(R.id.pic_share, View.VISIBLE);
			    
			    Intent notificationIntent = new Intent(AppRef.getContext(), MainActivity.class);
			    
			    notificationIntent.putExtra("locationIndex", locIndex);
			    
			    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    
			    // Using locIndex as the request code keeps pending intents for different locations
			    // apart, so each one carries its own "locationIndex" extra.
			    PendingIntent contentIntent = PendingIntent.getActivity(AppRef.getContext(), locIndex, notificationIntent, 0);
			    
			    		    
				// With sound enabled, an empty sound preference selects the default sound, and any
				// other value is used as the sound URI.
				if (pref.alertSoundEnabled()){
					if ("".equals(pref.getAlertSound())) 
						notification.defaults |= Notification.DEFAULT_SOUND;
					else
						notification.sound = Uri.parse(pref.getAlertSound());
					
				}
				
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				
				if (pref.alertVibrationEnabled())
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				// The alert is removed when the user taps it, unlike the temperature notification,
				// which is set to stay.
				notification.flags |= Notification.FLAG_AUTO_CANCEL ;
			    notification.when = System.currentTimeMillis();
			    notification.contentView = contentView;
			    notification.contentIntent = contentIntent;
			
			    
			    mNotificationManager.notify(locKey, notification);
		    
		} catch(Exception e){}
    }
	
	/**
	 * Show alerts in notification bar using NotificationCompat
	 */
	public void showNotificationCompat(int iconId, String notificationText, int locKey, int locIndex) {
		
		try{
				String[] arr = notificationText.split("#//#");
		 		// Here the text before "#//#" is the title and ticker, and the text after it is
		 		// the body.
		 		String tickerText = arr[0];
			    String contentText = arr[1];
			
			    String ns = Context.NOTIFICATION_SERVICE;
			    
				boolean sound=false;
			    NotificationManager mNotificationManager = (NotificationManager) AppRef.getContext().getSystemService(ns);
	
			    //Compatibility		    
				NotificationCompat.Builder nbuilder; 
	
				nbuilder= new NotificationCompat.Builder(AppRef.getContext());
		        nbuilder.setAutoCancel(true);
		        nbuilder.setOngoing(false);
		         
		        nbuilder.setTicker("" + tickerText);
			    
			    //PendingIntent   
			    Intent notificationIntent = new Intent(AppRef.getContext(), MainActivity.class);
		
			    notificationIntent.putExtra("locationIndex", locIndex);
							    
			    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    
			    PendingIntent contentIntent = PendingIntent.getActivity(AppRef.getContext(), locIndex, notificationIntent, 0);
				    nbuilder.setContentIntent(contentIntent);
			   
			    
				nbuilder.setContentTitle(tickerText);
				nbuilder.setContentText(contentText);
		        nbuilder.setSmallIcon(R.drawable.daccent);
		    
		        Bitmap bitmap = getNotificationBitmap(iconId);     
		        nbuilder.setLargeIcon(bitmap);
	
				// The sound flag is set only for an empty sound preference. A custom URI is given
				// to setSound, and DEFAULT_SOUND is left out so the default sound does not replace
				// it.
				if (pref.alertSoundEnabled()){
					if (!"".equals(pref.getAlertSound())) {
						sound=false;
						nbuilder.setSound(Uri.parse(pref.getAlertSound()));
					}else{
						sound=true;
					}
				}
				
				int defflag;
				
				defflag = sound ? Notification.DEFAULT_SOUND : 0;
				defflag |= Notification.DEFAULT_LIGHTS;
				
				if (pref.alertVibrationEnabled())
					defflag |= Notification.DEFAULT_VIBRATE;
	 
		        
		        // setDefaults takes the combined mask, so lights are always requested and
		        // vibration only when the preference is on.
		        nbuilder.setDefaults(defflag); 
	
		        
		        Notification n= nbuilder.build();
		        mNotificationManager.notify(locKey, n);
		        // The bitmap is recycled only after build and notify have run, because the builder
		        // holds it until then.
		        bitmap.recycle();
		        System.gc();

		   
		    
		 }catch(Exception e){}
 }
	
	public void toggleStatusTemp(){
		 
		 AppDatasource ds = new AppDatasource();
		 // Nothing is posted when no locations are stored, or when pref.toggleTempStatus() returns
		 // false.
		 if (pref.getLocationsCount() > 0){
			 
			 // The temperature notification always shows the location at index 0, and tapping it
			 // opens index 0.
			 Location l = ds.getLocationByIndex(0);
				 
			 WeatherSet ws = l.getWeatherSet();
			 
			 if (pref.toggleTempStatus() )
			 {
				 String cond = ws.getCurrentCondition().getCondition();				
		 			cond = WeatherIconMapper.serviceToRealCondition(cond);
		 			cond = sthlr.getStringByName(cond.toLowerCase());
		 			
		 			Date updateTime = DateServices.getDateFromString(l.getWeatherUpdateDate(), "yyyy/MM/dd HH:mm");
					String hmdttl = DateServices.GetDateByFormat(updateTime,"MMM dd ", 
		    				 TimeZone.getDefault(), pref.removeHourZero() ) + " "+ DateServices.GetDefaultTime(updateTime, pref.removeHourZero() ); 
					
					
					/**
					 * get weather conditions
					 */
					 AWGeoPoint geo = new AWGeoPoint();
					 geo.setLatitude(l.getLocationLatitude());
					 geo.setLongitude(l.getLocationLongitude());
					 geo.setLocation(l.getLocationName());
					 geo.setDetailedAddress(l.getWeatherDetailedAddress());
					 String serviceCond = l.getWeatherSet().getCurrentCondition().getCondition(); //returned as service string
					 int alertIconID = wim.getIconID(serviceCond, geo , WeatherIconMapper.WeatherType.CURRENT, pref.getWeatherProvider(), "void" , "void" , "void" , false);
					 
					
					// Uses the same SDK split as setAlert. A temperature format of 1 shows
					// Celsius, and any other value shows Fahrenheit. The body is "name - date |
					// condition", which the posting methods split on "|".
					if ((Build.VERSION.SDK_INT<=10 && Build.VERSION.SDK_INT>8) || Build.VERSION.SDK_INT > 20 ){
					 
						if (pref.getTempFmt() == 1) {		 			
							toggleStatusTempCompat(ws.getCurrentCondition().getTempC() + '\u00B0'+ "C" ,
								l.getLocationName() +  " - " + hmdttl + " | " + cond, STATUS_BAR_TEMP,0, alertIconID);
						} else
									toggleStatusTempCompat(ws.getCurrentCondition().getTempF() + '\u00B0'+ "F" ,
								l.getLocationName() +  " - " + hmdttl + " | " + cond, STATUS_BAR_TEMP,0, alertIconID);										
					 
					}else{

						     if (pref.getTempFmt() == 1){		 			
								toggleStatusTemp(ws.getCurrentCondition().getTempC() + '\u00B0'+ "C" ,
									l.getLocationName() +  " - " + hmdttl + " | " + cond, STATUS_BAR_TEMP,0, alertIconID);
							    } 
								else
							    toggleStatusTemp(ws.getCurrentCondition().getTempF() + '\u00B0'+ "F" ,
								l.getLocationName() +  " - " + hmdttl + " | " + cond, STATUS_BAR_TEMP,0, alertIconID);										
						     }
			}
		}
	 }
	
	
	/**
	 * Show Temperature in notification bar
	 */
	public void toggleStatusTemp(String tickerText, String contentText, int locKey, int locIndex, int LocationiconId) {
		try{
		   String ns = Context.NOTIFICATION_SERVICE;
		    
		   NotificationManager mNotificationManager = (NotificationManager) AppRef.getContext().getSystemService(ns);
		   
		   // Given a ticker such as "-3°C", the text before the degree sign is "-3". That gives
		   // the small-icon resource name "temp__3" and the title "-3°". The same steps run in
		   // toggleStatusTempCompat.
		   String weather_ico = tickerText.split(String.valueOf('\u00B0'))[0];
		   String weatherIcon = "temp_"+weather_ico.replace("-", "_");
		   String _title = weather_ico;
		   // "Home - Jan 05 10:00 | Cloudy" splits into the date line and the condition. The
		   // condition is shown after the temperature in the title, and a body without "|" throws
		   // into the catch.
		   String[] arr = contentText.split("\\|");
		  
				 		
		   int iconId = WeatherIconMapper.getIconIDByName(weatherIcon); 

		   Notification notification = new Notification( iconId, "", System.currentTimeMillis());
		    RemoteViews contentView = new RemoteViews(AppRef.getContext().getPackageName(), R.layout.weatheralert);
		    contentView.setImageViewResource(R.id.locationImage, LocationiconId);
		    contentView.setTextViewText(R.id.locationName, _title + String.valueOf('\u00B0') +" - "+ arr[1]);
		    contentView.setTextViewText(R.id.updateTime, arr[0]);
		    contentView.setViewVisibility(R.id.pic_share, View.INVISIBLE);
		    // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the temperature visible until
		    // cancelStatusTemp removes it by its id.
		    notification.flags |= Notification.FLAG_NO_CLEAR;
		    notification.flags |= Notification.FLAG_ONGOING_EVENT;
		    
		    Intent notificationIntent = new Intent(AppRef.getContext(), MainActivity.class);
		    
		    notificationIntent.putExtra("locationIndex", locIndex);
		    
		    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    
		    // The fixed request code 33 is shared by both temperature methods, so they reuse one
		    // pending intent slot, separate from the location-indexed alert intents.
		    PendingIntent contentIntent = PendingIntent.getActivity(AppRef.getContext(), 33, notificationIntent, 0);
		    		    
		    notification.when = System.currentTimeMillis();
		    notification.contentView = contentView;
		    notification.contentIntent = contentIntent;
		    
		    mNotificationManager.notify(locKey, notification);
						    
		    }catch (Exception e) {}
}

	
	
	
	/**
	 * Show Temperature in notification bar using NotificationCompat
	 */
	public void toggleStatusTempCompat(String tickerText, String contentText, int locKey, int locIndex, int LocationiconId) {
		try{
			String ns = Context.NOTIFICATION_SERVICE;
		    
			NotificationManager mNotificationManager = (NotificationManager) AppRef.getContext().getSystemService(ns);
				  
			String weather_ico = tickerText.split(String.valueOf('\u00B0'))[0];
			String weatherIcon = "temp_"+weather_ico.replace("-", "_");
			String _title = weather_ico;
		   
			int iconId = WeatherIconMapper.getIconIDByName(weatherIcon); 
		
			NotificationCompat.Builder	nbuilder= new NotificationCompat.Builder(AppRef.getContext());
		    // An ongoing notification cannot be swiped away; it stays until cancelled by id.
		    nbuilder.setOngoing(true);
		   
			    Intent notificationIntent = new Intent(AppRef.getContext(), MainActivity.class);
			    notificationIntent.putExtra("locationIndex", locIndex);
			    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    
			    PendingIntent contentIntent = PendingIntent.getActivity(AppRef.getContext(), 33, notificationIntent, 0);
			    String[] arr = contentText.split("\\|");
			    nbuilder.setContentIntent(contentIntent);
				nbuilder.setContentTitle(_title + String.valueOf('\u00B0') +" - "+ arr[1]);
				nbuilder.setContentText(arr[0]);
				nbuilder.setSmallIcon(iconId);
				// The ticker is the condition part of the body, not the temperature text passed in
				// as tickerText.
				nbuilder.setTicker(arr[1]);
				Bitmap bitmap = getNotificationBitmap(LocationiconId); 
				nbuilder.setLargeIcon(bitmap);			        

		        Notification n= nbuilder.build();
			   
		    mNotificationManager.notify(locKey, n);
		    // The large-icon bitmap is recycled only after the notification has been posted.
		    bitmap.recycle();
			System.gc();
						    
		    }catch (Exception e) {}
}

	public void updateLocation(Location location, AWGeoPoint geo, WeatherSet ws) {				
		// A null location makes the method do nothing. Failures during the update are dropped,
		// which can leave the row updated while its forecasts are deleted but not recreated.
		if (location!=null){
		try{			
					
				// Empty or null names and addresses from the geocoder do not overwrite stored
				// values, but the coordinates are always replaced.
				if(geo.getLocation()!=null && !geo.getLocation().equals(""))
					location.setLocationName(geo.getLocation());
				if(geo.getDetailedAddress()!=null && !geo.getDetailedAddress().equals(""))
					location.setWeatherDetailedAddress(geo.getDetailedAddress());			
				location.setLocationLatitude(geo.getLatitude());
				location.setLocationLongitude(geo.getLongitude());
				location.setWeatherUpdateDate(DateServices.getUpdateDate());
				
				String oldHour = location.getWeatherSet().getCurrentCondition().getHourPrecipitation();
				String oldUVI = location.getWeatherSet().getCurrentCondition().getUviDescription();
				
					// Unless TimezoneHelper.CheckIsAutoTZ accepts the old hour value, the new
					// weather set takes the previously stored hour and UVI strings instead of its
					// own.
					if (!TimezoneHelper.CheckIsAutoTZ(oldHour)){					
					ws.getCurrentCondition().setHourPrecipitation(oldHour);
					ws.getCurrentCondition().setUviDescription(oldUVI);
					}
								
					location.setWeatherSet(ws);	
				ds.updateLocation(location);
				long locationId = location.getLocationId();
				// The old forecast rows for this id are deleted before the new lists are inserted,
				// so the location holds only the latest forecasts and no duplicates.
				ds.deleteDayForecast(locationId);
				ds.deleteHourForecast(locationId);
				ds.createDayForecastList(ws.getDayForecast(), locationId);
				ds.createHourForecastList(ws.getHourForecast(), locationId);
		    }catch(Exception e){}
		}
	}
}
