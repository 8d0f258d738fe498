/*
 * Carries time zone data: raw and daylight-saving offsets as floats, plus an id and a name. There
 * is no constructor, so the offsets start at 0, the error flag at false and both strings at null
 * until the setters run.
 */
package com.drabeto.weather.model;

public class AWTimezone {
	private float dst_offset;
	private boolean error;
	private float raw_offset;
	private String time_zone_id;
	private String time_zone_name;
	
	public float getDstOffset(){return dst_offset;}
	public boolean getError(){return error;}
	public float getRawOffset(){return raw_offset;}
	public String getTimeZoneID(){return time_zone_id;}
	public String getTimeZoneName(){return time_zone_name;}
	
	public void setDstOffset(float value){dst_offset = value;}
	public void setError(boolean value){error = value;}
	public void setRawOffset(float value){raw_offset = value;}
	public void setTimeZoneID(String value){time_zone_id = value;}
	public void setTimeZoneName(String value){time_zone_name = value;}
}
