/*
 * Fills the saved-city list: each row shows the city name, detailed address, a timezone label and
 * the current time in that city. The timezone is built from two current-condition fields,
 * getHourPrecipitation as the offset and getUviDescription as the daylight-saving value. When auto
 * location is on, row 0 is the device's location: it shows the location icon, a transparent
 * background and device time.
 */
package com.drabeto.weather.controller;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.model.Location;

import java.util.List;
import java.util.TimeZone;

public class CityListAdapter extends ArrayAdapter
{
	private Activity _context;
	private int _resource;
	private List _locations;
	private AppSharedPreferences pref;
	public CityListAdapter(Activity context, int textViewResourceId,List locations)
	{
		super(context,textViewResourceId,locations);
		if(pref==null)pref = AppSharedPreferences.getInstance();
		_context=context;
		_resource=textViewResourceId;		
		_locations=locations;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null)
			convertView = _context.getLayoutInflater().inflate(_resource, parent, false);
		
		// With an empty list the inflated row is returned unfilled.
		if(_locations.size()>0)
		{							
			LinearLayout rectBg = (LinearLayout) convertView.findViewById(R.id.rectBg);
			TextView txtAddress  = (TextView)convertView.findViewById(R.id.txtName);
			TextView txtGMT  = (TextView)convertView.findViewById(R.id.txtGMT);
			TextView txtTime  = (TextView)convertView.findViewById(R.id.txtTime);
			TextView txtDetail  = (TextView)convertView.findViewById(R.id.txtDetail);
			ImageView imgDeviceLoc = (ImageView)convertView.findViewById(R.id.imgDeviceLoc);
			String LocationTimezone = "";
			try
			{
				// When CheckIsDst is true, both strings are parsed as floats and summed. For
				// example, offset "2" with value "1" gives "3.0", which is then turned into a
				// timezone ID. Only NumberFormatException is caught, and it leaves the label
				// empty.
				String alarmTime = ((Location)_locations.get(position)).getWeatherSet().getCurrentCondition().getUviDescription();
				boolean IsDst = TimezoneHelper.CheckIsDst(alarmTime);
				String locationOffset = ((Location)_locations.get(position)).getWeatherSet().getCurrentCondition().getHourPrecipitation();
				if (IsDst)
				{
					locationOffset = String.valueOf(Float.parseFloat(locationOffset) + Float.parseFloat(alarmTime));
				}
				LocationTimezone = TimezoneHelper.GetTimezoneIDFromSavedTZ(locationOffset);
			}
			catch(NumberFormatException ex){}
			
			txtAddress.setText(((Location)_locations.get(position)).getLocationName());
			txtDetail.setText(((Location)_locations.get(position)).getWeatherDetailedAddress());
			txtGMT.setText(LocationTimezone);
			TimeZone tz = TimeZone.getDefault();
            // Row 0 shows device time when auto location is on, and every other row uses its saved timezone.
            if(!pref.AutoLocation() || position > 0) 
                tz = com.drabeto.weather.controller.TimezoneHelper.GetTimezoneFromSavedTZ(((Location)_locations.get(position)).getWeatherSet().getCurrentCondition().getHourPrecipitation(), ((Location)_locations.get(position)).getWeatherSet().getCurrentCondition().getUviDescription()); 
			
			// Other rows hide the icon and get a list-item background that matches the app theme.
			if(pref.AutoLocation() && position == 0){ 
				imgDeviceLoc.setVisibility(View.VISIBLE);
				rectBg.setBackgroundColor(Color.TRANSPARENT);
			}else{
				imgDeviceLoc.setVisibility(View.INVISIBLE);
			if (pref.getAppTheme().equals("light")){
				rectBg.setBackgroundResource(R.drawable.bg_listitem_light);
			}else{
				rectBg.setBackgroundResource(R.drawable.bg_listitem_dark);
			}			
			} 			
			Typefaces.setTextViewFont(txtTime, Typefaces.get("Digital_Font.ttf"));			
			// The time is formatted in tz, and the removeHourZero preference is passed to
			// GetDefaultTime.
			txtTime.setText(DateServices.GetDefaultTime(pref.removeHourZero(), tz));
			
			// Roboto-Light is applied only for themes other than light; in the light theme these
			// views keep their layout font.
			if(!pref.getAppTheme().equals("light"))
			{
				AppUtil.setFontForTextView(txtAddress, Typefaces.get("Roboto-Light.ttf"));
				AppUtil.setFontForTextView(txtGMT, Typefaces.get("Roboto-Light.ttf"));
				AppUtil.setFontForTextView(txtDetail, Typefaces.get("Roboto-Light.ttf"));
			}
			
			AppUtil.setFontForTextView(txtTime, Typefaces.get("Digital_Font.ttf"));			
		}
		return convertView;
	}	
}
