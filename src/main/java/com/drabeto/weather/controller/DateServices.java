package com.drabeto.weather.controller;

import android.provider.Settings;
import android.text.format.DateFormat;

import com.drabeto.weather.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateServices {
	
	public static final String STD_TIME_FORMAT = "HH:mm:ss";
	public static final String STD_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String SHORT_DATE_FORMAT = "MMM dd ";
	public static final String DEFAULT_DATE_FORMAT = "MMM dd, yyyy - E";
	public static final String SHORT_DATE_FORMAT_WITH_DAY = "E, MMM dd ";
	public static final String UPDATE_DATE_FORMAT = "yyyy/MM/dd HH:mm";
	public static final String WS_DATE_FORMAT = "yyyy-MM-dd";
	public static final String FROMTO_TIME_FORMAT = "HH:mm";
	public static final String FROMTO_TIME_FORMAT12 = "hh:mm a";
	
	/**
	 * Format a date.
	 * 
	 * Using the order of specifiers HH:mm dd-MM-yyyy will return "16:20 22-01-2010"
	 * 
	 * @param date The date to format.
	 * @param dateFormat Format string.
	 * @return Formated date string, or null on failure.
	 */
	
	public static String GetDateByFormat(Date date,String dateFormat)
	{
		String dateStr=null;
		try
		{
			SimpleDateFormat date_format = new SimpleDateFormat(dateFormat);
			dateStr =  date_format.format(date);
		}
		catch(Exception exp)
		{
			dateStr=null;
		}
		return dateStr;
	}
	
	public static String GetDateByFormat(Date date,String dateFormat,TimeZone defaultTimeZone,boolean removeHourZero)
	{
		String dateStr=null;
		try
		{
			if(dateFormat==null)
				dateFormat = DEFAULT_DATE_FORMAT;
			SimpleDateFormat simpledateFormatE = new SimpleDateFormat("E");//Tuesday
			String dayOfWeek = simpledateFormatE.format(date).trim();
			// RTL locales may render the weekday as a single digit; map it to a localized name instead
			if(AppUtil.isRTL() && dayOfWeek.length()==1 && dateFormat.contains("E")){
				String weekDay = getWeekDayMap(dayOfWeek);
				if(dateFormat.contains(" - E")){
					dateFormat = dateFormat.replace(" - E", "");
					SimpleDateFormat date_format = new SimpleDateFormat(dateFormat);
					date_format.setTimeZone(defaultTimeZone);
					// The leading U+200F right-to-left mark keeps the date and the weekday name in
					// RTL reading order.
					dateStr = "\u200F" + date_format.format(date) + " - " + weekDay;
				}else if(dateFormat.contains("E - ")){
					dateFormat = dateFormat.replace("E - ", "");
					SimpleDateFormat date_format = new SimpleDateFormat(dateFormat);
					date_format.setTimeZone(defaultTimeZone);
					dateStr = "\u200F" + weekDay + " - "  + date_format.format(date);
				}else if(dateFormat.contains("E, ")){
					dateFormat = dateFormat.replace("E, ", "");
					SimpleDateFormat date_format = new SimpleDateFormat(dateFormat);
					date_format.setTimeZone(defaultTimeZone);
					dateStr = "\u200F" + weekDay + ", "  + date_format.format(date);
				}
				
			}else {
				
				// The flag strips leading zeros from day and month, not hours: "yyyy/MM/dd"
				// becomes "yyyy/M/d", so 2010-01-05 prints "2010/1/5".
				if(removeHourZero){
					dateFormat = dateFormat.replace("dd", "d");
					dateFormat = dateFormat.replace("/MM/", "/M/");
					dateFormat = dateFormat.replace("-MM-", "-M-");
					dateFormat = dateFormat.replace(".MM.", ".M.");
					// These run after the delimited forms, so "MM-" and "MM/" only catch a month
					// at the start of the pattern, as in "MM-dd".
					dateFormat = dateFormat.replace("MM-", "M-");
					dateFormat = dateFormat.replace("MM/", "M/");
				}
				SimpleDateFormat date_format = new SimpleDateFormat(dateFormat);
				date_format.setTimeZone(defaultTimeZone);
				//Change default timezone
				dateStr =  date_format.format(date);
			}
			
			
		}
		catch(Exception exp)
		{
			dateStr=null;
		}
		return dateStr;
	}

	/**
	 * Parse a date with other timezone.
	 * 
	 * @param date The date to convert.
	 * @param dateFormat Format string.
	 * @param defaultTimeZone Time zone to use.
	 * @return Converted date, or null on failure.
	 */
	
	public static Date GetDateByFormatTimeZone(Date date,String dateFormat,TimeZone defaultTimeZone)
	{
		Date dateStr = null;
		try
		{
			
			SimpleDateFormat date_format = new SimpleDateFormat(dateFormat);
			date_format.setTimeZone(defaultTimeZone);
			//Change default timezone
			String tempStr = date_format.format(date);
			// Formatting in defaultTimeZone and re-parsing in the device zone shifts the instant
			// so that its device-local fields read as wall time in defaultTimeZone.
			dateStr = new SimpleDateFormat(dateFormat).parse(tempStr);
		}
		catch(Exception exp)
		{
			dateStr=null;
		}
		return dateStr;
	}
	
	
	/**
	 * Get the formatted time of a date.
	 * 
	 * @param date Date to format.
	 * @param removeHourZero If true, hour zero is removed.
	 * @return Formated time string.
	 */
	public static String GetDefaultTime(Date date,boolean removeHourZero)
	{
		String strTime="";
		try{

			// Without an app context nothing is formatted and the empty string is returned.
			if((AppRef.getContext()!=null))
			{
				Calendar cal = Calendar.getInstance( TimeZone.getDefault(), Locale.ENGLISH );
				cal.set(Calendar.DATE, date.getDate());
				// setTime replaces the whole calendar, so the date set on the line above has no
				// effect on the result.
				cal.setTime(date);
				
				DecimalFormat df = new DecimalFormat("##00");
				DecimalFormat df1 = new DecimalFormat("#0");

				if(!AppSharedPreferences.getInstance().is24Hours())
				{
					int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
					// Converts 0..23 to 12-hour form: 0 becomes 12 AM, 13 becomes 1 PM, 12 stays
					// 12 PM.
					if(hourOfDay>12)
						hourOfDay-=12;
					if(hourOfDay==0)
						hourOfDay=12;
					
					if(!removeHourZero)
						strTime = df.format(hourOfDay);     
					else
						strTime = df1.format(hourOfDay);

					strTime = strTime + ":";

					strTime = strTime + df.format(cal.get(Calendar.MINUTE));

					// AM_PM 0 is AM; this comes from the calendar, not from the adjusted hour.
					if(cal.get(Calendar.AM_PM)==0)
						strTime = strTime + " AM";
					else
						strTime = strTime + " PM";
				}
				else
				{
					if(!removeHourZero)
						strTime = df.format(cal.get(Calendar.HOUR_OF_DAY));     
					else
						strTime = df1.format(cal.get(Calendar.HOUR_OF_DAY));

					strTime = strTime + ":";

					strTime = strTime + df.format(cal.get(Calendar.MINUTE));
				}

			}
		}catch (Exception e){}
		return strTime;
	}


	public static String GetDefaultTime(boolean removeHourZero,TimeZone timeZone)
	{
		String strTime="";

		try{
			// Uses the current moment in the given zone; the English locale keeps AM/PM
			// independent of the device language.
			Calendar cal = Calendar.getInstance(timeZone, Locale.ENGLISH );

			DecimalFormat df = new DecimalFormat("##00");
			DecimalFormat df1 = new DecimalFormat("#0");


			if(!AppSharedPreferences.getInstance().is24Hours())
			{
				int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
				if(hourOfDay>12)
					hourOfDay-=12;
				if(hourOfDay==0)
					hourOfDay=12;
				
				if(!removeHourZero)
					strTime = df.format(hourOfDay);     
				else
					strTime = df1.format(hourOfDay);

				strTime = strTime + ":";

				strTime = strTime + df.format(cal.get(Calendar.MINUTE));

				if(cal.get(Calendar.AM_PM)==0)
					strTime = strTime + " AM";
				else
					strTime = strTime + " PM";
			}
			else
			{
				if(!removeHourZero)
					strTime = df.format(cal.get(Calendar.HOUR_OF_DAY));     
				else
					strTime = df1.format(cal.get(Calendar.HOUR_OF_DAY));

				strTime = strTime + ":";

				strTime = strTime + df.format(cal.get(Calendar.MINUTE));
			}

		}catch (Exception e){}
		return strTime;

	}

	/**
	 * Format a time given hour and minute.
	 * 
	 * @param hour Hour to format.
	 * @param minute Minute to format.
	 * @return Formated time.
	 */
	public static String formatTime(int hour,int minute)
	{
		String retTime="";
		DecimalFormat df = new DecimalFormat("##00");  
		// With zero removal, 7:05 is built as "7:05", otherwise "07:05"; either form parses as
		// "HH:mm" before conversion to 12-hour.
		if(AppSharedPreferences.getInstance().removeHourZero())
			retTime=String.valueOf((String.valueOf(hour)+":"+df.format(minute)));
		else
			retTime=String.valueOf((String.valueOf(df.format(hour))+":"+df.format(minute)));

		if(!AppSharedPreferences.getInstance().is24Hours())
			retTime = DateServices.time24to12(retTime);
		
		return retTime;
	}
	
	/***
	 * Format a time from a string.
	 * 
	 * @param strTime Time string to format.
	 * @return Formated time.
	 */
	public static String formatTime(String strTime)
	{
		String retTime="";
		if(strTime!=null){
			if(!strTime.equals("")){
				try {
					// Only the first two colon-separated fields count, so "07:30:15" uses 7 and
					// 30; a missing minute throws ArrayIndexOutOfBounds, which is not caught here.
					int hour=Integer.parseInt(strTime.split(":")[0]);
					int minute=Integer.parseInt(strTime.split(":")[1]);

					DecimalFormat df = new DecimalFormat("##00");  
					if(AppSharedPreferences.getInstance().removeHourZero())
						retTime=String.valueOf((String.valueOf(hour)+":"+df.format(minute)));
					else
						retTime=String.valueOf((String.valueOf(df.format(hour))+":"+df.format(minute)));
					
					if(!AppSharedPreferences.getInstance().is24Hours())
						retTime = DateServices.time24to12(retTime);

				} catch (NumberFormatException e) { }
			}
		}
		
		return retTime;
	}


	    
		/**
		 * Convert string to date.
		 * 
		 * @param strDate Date string.
		 * @param format Date format.
		 * @return Date, or the current date if parsing fails.
		 */
		public static Date getDateFromString(String strDate,String format){
			
			SimpleDateFormat formater=new SimpleDateFormat(format);
			Date date=new Date();
			try {
				// On a parse failure the current date is returned, never null, so callers cannot
				// tell a bad string from today.
				date=formater.parse(strDate);
			} catch (Exception exp) {
			}
			
			return date;
		}
		
		/**
		 * Format time from 24 to 12 format.
		 * 
		 * @param convertTime Time to convert.
		 * @return String with converted time.
		 */
		public static String time24to12(String convertTime)
		{
			String time24=convertTime;
			
			Date date	= toFromToTime(time24);

			// An input that does not parse as "HH:mm" is returned unchanged.
			if(date!=null)
				time24	= new SimpleDateFormat(FROMTO_TIME_FORMAT12, Locale.US).format(date);

			return time24; 
		}
		
		public static String time12to24(String convertTime)
		{
			String time12=convertTime;

			Date date	= toFromToTime24(time12);

			// An input that does not parse as "hh:mm a" in the US locale is returned unchanged, so
			// a string already in 24-hour form passes through.
			if(date!=null)
				time12	= new SimpleDateFormat(FROMTO_TIME_FORMAT, Locale.US).format(date);

			return time12; 
		}

		/**
		 * Convert a 24-hour time string to a date.
		 * 
		 * @param send String to convert.
		 * @return Converted date, or null on failure.
		 */
		public static Date toFromToTime(String send)
		{
			Date rtnDate = null;

			try
			{
				rtnDate	= new SimpleDateFormat(FROMTO_TIME_FORMAT, Locale.US).parse(send);
			}
			catch (ParseException pex)
			{
				rtnDate = null; 
			}

			return rtnDate;
		}

		public static Date toFromToTime24(String send)
		{
			Date rtnDate = null;

			try
			{
				rtnDate	= new SimpleDateFormat(FROMTO_TIME_FORMAT12, Locale.US).parse(send);
			}
			catch (ParseException pex)
			{
				rtnDate = null; 
			}

			return rtnDate;
		}
		
		/**
		 * Get if the startTime is between a start and end time.
		 * 
		 * @param startTime Time to compare.
		 * @param strStartTime Start time.
		 * @param strEndTime End time.
		 * @return True if the startTime is between strStartTime and strEndTime.
		 */

		public static boolean isInBetween(Date startTime,String strStartTime,String strEndTime){

			boolean retValue=false;

			try {

				Date from = new SimpleDateFormat("HH:mm").parse(strStartTime);
				Date to = new SimpleDateFormat("HH:mm").parse(strEndTime);


				// Reparsing only hour and minute puts the value on the same base day as from and
				// to, so only the time of day is compared.
				Date currentTime=new SimpleDateFormat("HH:mm").parse(String.valueOf(startTime.getHours())+":"+String.valueOf(startTime.getMinutes()));

				//Adjust the dates
				if(to.before(from) || to.equals(from)){
					to.setDate(to.getDate()+1);
					if(currentTime.getHours()*60+currentTime.getMinutes()<to.getHours()*60+to.getMinutes()){
						currentTime.setDate(currentTime.getDate()+1);
					}
				}
	
				// Both bounds are exclusive: a time equal to the start or end is outside.
				if (currentTime.after(from) && currentTime.before(to)) {
					retValue= true;
				}

			} catch (ParseException e) {

			}
			return retValue;

		}

		
		/**
		 * Get if a date is day time.
		 * 
		 * @param sunrise Sunrise date.
		 * @param sunset Sunset date.
		 * @param date Date to compare.
		 * @return True if date is passed in the sunrise and the sunset.
		 */

		public static boolean isDayTime(Date sunrise,Date sunset,Date date){
			

			// Sunrise and sunset themselves count as night because both comparisons are strict.
			if(date.after(sunrise) && date.before(sunset))
				return true;
			else
				return false;
			
		}

		/**
		 * Transform the date and time to a "dateTtime:00" format.
		 * 
		 * @param date Date to transform.
		 * @param time Time to transform
		 * @return Trasformed time.
		 */
		public static String getTLocalTimeFormat(String date,String time){

			String retTime="";
			
				// A 12-hour time such as "07:30 PM" becomes "19:30", giving "dateT19:30:00".
				time=time12to24(time);
				retTime=date+"T"+time+":00";
			

			return retTime;
		}
		
		
		/**
		 * Get the formatted update date.
		 * 
		 * @return Formated date.
		 */
		public static String getUpdateDate(){
			Date date = new Date();
			return GetDateByFormat(date,UPDATE_DATE_FORMAT,TimeZone.getDefault(),false);
		}
		
		
		/**
		 * Get the time from a string according the separator.
		 * 
		 * @param date String.
		 * @param separator String separator.
		 * @return Time.
		 */
		
		public static String getTimeFromString(String date,String separator){
			
			String time="";
		try {
			
			String aux[]=date.split(separator);
			if(aux.length>1)
				time=aux[1];

			String [] actTime=time.split(":");
			String hour="";
			String minute="";
			if(actTime.length>1){
				hour=actTime[0];
				minute=actTime[1];
			}
			String period="";
			// A 24-hour hour is turned into 12-hour form with a period, so "13:05" gives "1:05 PM"
			// and "00:05" gives "12:05 AM".
			if(!AppSharedPreferences.getInstance().is24Hours())
			{
				int hourInteger = Integer.parseInt(hour);
				if(hourInteger>12)
				{
					hour = String.valueOf(hourInteger-12);
					period=" PM";
				}
				else
				{
					hour = String.valueOf(hourInteger);
					if(hourInteger==12)
						period = " PM";
					else
						period = " AM";
				}
				
				if(hourInteger==0)
				{
					hour="12";
					period=" AM";
				}
			
			}
			// A string with no separator or no colon gives ":" with only the period, if any.
			time = hour+":"+minute+period;
			
			} catch (Exception e) {}
		
		return time;
		}
		
		/**
		 * Get the time from a long date string according the separator.
		 * 
		 * @param strDate String.
		 * @param separator String separator.
		 * @return Time.
		 */
		public static String getTimeFromLongDate(String strDate,String separator){
			String time="";
			// Throws ArrayIndexOutOfBounds when the separator does not occur.
			time=strDate.split(separator)[1];
		return time;
		}
		
		public static boolean is24TimeFormat()
		{
			boolean b24Hours = false;
			
			try
			{
				
				// The system setting wins when present; only when it is unset is the platform's
				// 24-hour check used.
				String timeFormat = Settings.System.getString(AppRef.getContext().getContentResolver(), Settings.System.TIME_12_24);
				
				if(timeFormat!=null)
				{
					if(timeFormat.trim().equals("24"))
						b24Hours=true;
				}
				else
					b24Hours = DateFormat.is24HourFormat(AppRef.getContext());
				
		
			}
			catch(Exception e){
				
			}
			return b24Hours;
		}
		
		/**
		 * Get the day of the week of a Date.
		 * 
		 * @param sDate String
		 * @param sourceFormat Source format.
		 * @return Day of the week.
		 */
		
		public static String getDayOfWeek(String sDate,String sourceFormat){
			
			String retVal="";
			try {
					
				SimpleDateFormat sdf= new SimpleDateFormat(sourceFormat);
				Date dt  = sdf.parse(sDate);
				
				//Day of week
				SimpleDateFormat f = new SimpleDateFormat("E",Locale.ENGLISH); 
				retVal=f.format(dt);
				
				
			} catch (Exception exp) {
			  
			}
			
			return retVal;
		}
		
		/**
		 * Get the T format date and time.
		 * 
		 * @param days Days.
		 * @param time Time string.
		 * @return Formated date.
		 */
		public static String getTLocalTimeFormatFromWWO(String days,String time){
			String dateTime="";
			
			String expTime="00:00:00";
			
			DecimalFormat df = new DecimalFormat("##00");

			if(time.equals("0")){
				expTime="00:00:00";
			}else{
				// Dividing by 100 turns a value like "900" into 9 and "1200" into 12, giving
				// "09:00:00" and "12:00:00"; "0" is also handled apart above.
				expTime=String.valueOf(df.format(Integer.parseInt(time)/100))+":00:00";
			}
			
			dateTime=days+"T"+expTime;
			

			return dateTime;
		}
		
		/***
		 * Map a single-digit weekday to its localized name.
		 * 
		 * @param weekDay Weekday digit.
		 * @return Localized weekday name, or empty if unknown.
		 */
		private static String getWeekDayMap(String weekDay){
			String retVal = "";
			
			// Digits outside 1..7 leave the result empty, so the RTL branch then shows a blank
			// weekday.
			retVal = weekDay.equals("1") ? AppRef.getContext().getString(R.string.monday) : retVal;
			retVal = weekDay.equals("2") ? AppRef.getContext().getString(R.string.tuesday) : retVal;
			retVal = weekDay.equals("3") ? AppRef.getContext().getString(R.string.wednesday) : retVal;
			retVal = weekDay.equals("4") ? AppRef.getContext().getString(R.string.thursday) : retVal;
			retVal = weekDay.equals("5") ? AppRef.getContext().getString(R.string.friday) : retVal;
			retVal = weekDay.equals("6") ? AppRef.getContext().getString(R.string.saturday) : retVal;
			retVal = weekDay.equals("7") ? AppRef.getContext().getString(R.string.sunday) : retVal;
			
			return retVal;
		}
		
	
		
}
