package com.drabeto.weather.controller;

import com.drabeto.weather.model.AWTimezone;

import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers for the saved timezone strings: offset as `A|+X` or `M|+X`, DST as `Y|+X` or
 * `N|+X`, and older values as a bare `+X`.
 */
public class TimezoneHelper {
	
	/**
	 * 3,600,000 ms per hour, used to turn fractional hour offsets into milliseconds.
	 */
	public static int HOUR_MIL_FACTOR = 60 * 60 * 1000;
	
	/**
	 * Check saved timezone and if timezone set to auto return it
	 * @param savedTZ saved timezone `A|+X` or `M|+X`
	 * @return
	 */
	public static boolean CheckIsAutoTZ(String savedTZ){
		//if it is old version timezone save
		//make it auto
		if (!savedTZ.contains("|"))
			return true;
		
		// The bar is escaped because split takes a regex; only the flag before the first bar
		// counts, case-insensitively, so `a|+3` is auto.
		return savedTZ.split("\\|")[0].equalsIgnoreCase("A");
	}
	
	/**
	 * Check if currently timezone is in daylight
	 * @param savedTZ savedTZ saved timezone `Y|+X` or `N|+X`
	 * @return return true if Y
	 */
	public static boolean CheckIsDst(String savedTZ){
		// A value without a bar carries no DST flag, so it is treated as not in daylight time.
		if (!savedTZ.contains("|"))
			return false;
		
		return savedTZ.split("\\|")[0].equalsIgnoreCase("Y");
	}
	
	/**
	 * Get DST offset
	 * @param savedTZ saved timezone `Y|+X` or `N|+X`
	 * @return return +X
	 */
	public static String GetDstFromSavedTZ(String savedTZ){
		// `Y|` splits to a single element, so index 1 throws and the method returns "".
		try{
			if (savedTZ.contains("|"))
				return savedTZ.split("\\|")[1];
			return savedTZ;
		}
		catch (Exception e){}
		
		return "";
	}
	
	/**
	 * Get RawOffset offset
	 * @param savedTZ saved offset `A|+X` or `M|+X`
	 * @return return +X
	 */
	public static String GetOffsetFromSavedTZ(String savedTZ){
		try{
			if (savedTZ.contains("|"))
				return savedTZ.split("\\|")[1];
			return savedTZ;
		}
		catch (Exception e){}
		
		return "";
	}
	
	/**
	 * Get Raw AND DST offsets
	 * @param savedOffset saved offset `A|+X` or `M|+X`
	 * @param savedDst savedTZ saved Dst `Y|+X` or `N|+X` 
	 * @return
	 */
	public static AWTimezone GetRawOffsetFromSavedTZ(String savedOffset, String savedDst){
		AWTimezone timezone = new AWTimezone();
		
		if (savedOffset.contains("|")){
			String[] vals = savedOffset.split("\\|");
			
			// `M|` splits to one element, so the offset is flagged as an error.
			if (vals.length < 2)
				timezone.setError(true);
			else
				try{
					timezone.setRawOffset(Float.parseFloat(vals[1]));
				}
				catch (NumberFormatException ne){
					timezone.setError(true);
				}
		}
		else
		{
			//now just assume this is the old 
			//manual timezone saved as `+X` or `-X`
			try{
				timezone.setRawOffset(Float.parseFloat(savedOffset));
			}
			catch (NumberFormatException ne){
				timezone.setError(true);
			}
		}
		
		// DST problems never set the error flag; `N`, a missing value or an unparsable number all
		// give a DST offset of 0.
		if (savedDst.contains("|")){
			String[] vals = savedDst.split("\\|");
			
			if (vals.length < 2)
				timezone.setDstOffset(0);
			else
				try{
					if (vals[0].equalsIgnoreCase("Y"))
						timezone.setDstOffset(Float.parseFloat(vals[1]));
					else
						timezone.setDstOffset(0);
				}
				catch (NumberFormatException ne){
					timezone.setDstOffset(0);
				}
		}
		else
		{
			//now just assume this is the old 
			//manual timezone saved as `+X` or `-X`
			try{
				timezone.setDstOffset(Float.parseFloat(savedDst));
			}
			catch (NumberFormatException ne){
				timezone.setDstOffset(0);
			}
		}
		
		return timezone;
	}
	
	/**
	 * save offset in following format `Y|+X` or `N|+X` 
	 * @param dst DST offset
	 * @param isDst DST flag
	 * @return 
	 */
	public static String GetSavedDst(String dst, boolean isDst){
		// A sign is added so "3" is saved as `Y|+3`; Float.parseFloat accepts the leading plus.
		if (!dst.startsWith("+") && !dst.startsWith("-"))
			dst = "+" + dst;
		
		return isDst? "Y|" + dst: "N|" + dst;
	}
	
	/**
	 * save offset in following format `A|+X` or `M|+X`
	 * @param o offset 
	 * @return 
	 */
	public static String GetSavedOffset(String o, boolean isAuto){
		if (!o.startsWith("+") && !o.startsWith("-"))
			o = "+" + o;
		
		return isAuto? "A|" + o: "M|" + o;
	}
	
	/**
	 * Generate android TimeZone object
	 * @param savedOffset saved timezone string A|+X or M|+X
	 * @param savedDst saved Dst string Y|+X or N|+X
	 * @return TimeZone object
	 */
	public static TimeZone GetTimezoneFromSavedTZ(String savedOffset, String savedDst){
		TimeZone tz = TimeZone.getDefault();
		
		AWTimezone timezone = GetRawOffsetFromSavedTZ(savedOffset, savedDst);
		
		// On a parse error the default zone is returned unchanged.
		if (!timezone.getError()){
			// A raw offset of 5.5 hours gives 5.5 × 3,600,000 = 19,800,000 ms.
			int RawOffsetMilli = (int) (timezone.getRawOffset() * HOUR_MIL_FACTOR);
			int DstOffsetMilli = (int) (timezone.getDstOffset() * HOUR_MIL_FACTOR);
			
			Date dateTime = new Date();
			// When the device is outside daylight time, a nonzero DST is added, so raw 2 and DST 1
			// give 10,800,000 ms. In daylight time with DST 0, one hour is taken off.
			if (tz.inDaylightTime(dateTime) && DstOffsetMilli != 0)
				tz.setRawOffset( RawOffsetMilli);
			else if (!tz.inDaylightTime(dateTime) && DstOffsetMilli != 0)
				tz.setRawOffset( RawOffsetMilli + DstOffsetMilli);
			else if (tz.inDaylightTime(dateTime) && DstOffsetMilli == 0)
				tz.setRawOffset( RawOffsetMilli - (1 * TimezoneHelper.HOUR_MIL_FACTOR));
			else if (!tz.inDaylightTime(dateTime) && DstOffsetMilli == 0)
				tz.setRawOffset( RawOffsetMilli);
		}
		
		return tz;
	}

	/**
	 * Get timezone id
	 * @param savedTZ saved offset A|+X or +x
	 * @return timezone id `GMT+X`
	 */
	public static String GetTimezoneIDFromSavedTZ(String savedTZ){
		String tmp = "GMT";
		
		// Null or empty input gives "", and `A|` also gives "", while `M|3` gives `GMT+3`.
		if (savedTZ == null || savedTZ.equals(""))
			return "";
		
		if (savedTZ.contains("|")){
			String[] vals = savedTZ.split("\\|");
			if (vals.length < 2)
				return "";
			if (vals[1] == null || vals[1].equals(""))
				return tmp;
			if (!vals[1].startsWith("-") && !vals[1].startsWith("+"))
				tmp += "+" + vals[1];
			else
				tmp += vals[1];
		}
		else
		{
			if (savedTZ == null || savedTZ.equals(""))
				return tmp;
			
			if (!savedTZ.startsWith("-") && !savedTZ.startsWith("+"))
				tmp += "+" + savedTZ;
			else
				tmp += savedTZ;
		}
		
		return tmp;
	}
}
