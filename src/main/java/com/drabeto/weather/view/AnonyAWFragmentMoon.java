/*
 * Shows moon-phase information for one saved location: its address, last update date, a live
 * clock, today's phase, icon, age and illumination percentage, and the phases for five forecast
 * days. onCreate restores the location index and registers a clock receiver. onCreateView loads
 * the location and its day forecasts, inflates a light or dark layout, and calls
 * fillControlsMoonPhase to fill the views. The receiver shares the view and currLocation fields
 * with onCreateView and refreshes the clock text through setTime on each tick, until onDestroy
 * unregisters it.
 */
package com.drabeto.weather.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AnonyAppDatasource;
import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.MoonPhaseHelper;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.Typefaces;
import com.drabeto.weather.model.DayForecast;
import com.drabeto.weather.model.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AnonyAWFragmentMoon extends Fragment {
	private static final String KEY_CONTENT = "AnonyAWFragment:Index";
	private int mIndex;
	
	/**
	 * Static, so all instances share the value set by the most recent newInstance call; when true,
	 * the rotate animations are skipped.
	 */
	private static boolean broadcast;
	private BroadcastReceiver clockReceiver;
	private AppSharedPreferences pref=AppSharedPreferences.getInstance();
	private StringHandler sthlr = new StringHandler();
	/**
	 * Set by onCreateView and read by the clock receiver; while it is null, the receiver leaves
	 * the clock untouched.
	 */
	Location currLocation;
    /**
     * Root of the inflated layout, shared with the receiver so it can find the clock TextView.
     */
    View view = null;
    TextView t =null;
    
    /**
     * Looks up every view first, then fills them only when the location is non-null. forecasts is
     * null only when l is null, and in that case it is never read. An exception that escapes the
     * inner try blocks is logged under the method name, and the views not yet filled keep their
     * inflated content.
     */
    private void fillControlsMoonPhase(Location l, List<DayForecast> forecasts,View view)
    {
    	try{    		
	        ImageView iv=(ImageView) view.findViewById(R.id.imageViewMoon);
	        ImageView ivIcon=(ImageView) view.findViewById(R.id.flagIcon);
	        TextView location = (TextView) view.findViewById(R.id.weatherLocation);
	        TextView phase = (TextView) view.findViewById(R.id.phase);
	        TextView time = (TextView)view.findViewById(R.id.textViewCurrentTime);
	        TextView currDate = (TextView)view.findViewById(R.id.dateTime);
	        TextView age = (TextView)view.findViewById(R.id.moonAge);
	        TextView percetage = (TextView)view.findViewById(R.id.moonPercetage);
	        TextView fCastWeek1 = (TextView) view.findViewById(R.id.forecWeekDay1);
	        TextView fCastWeek2 = (TextView) view.findViewById(R.id.forecWeekDay2);
	        TextView fCastWeek3 = (TextView) view.findViewById(R.id.forecWeekDay3);
	        TextView fCastWeek4 = (TextView) view.findViewById(R.id.forecWeekDay4);
	        TextView fCastWeek5 = (TextView) view.findViewById(R.id.forecWeekDay5);
	        ImageView fCastIcon1 = (ImageView) view.findViewById(R.id.fcIcon1);
	        ImageView fCastIcon2 = (ImageView) view.findViewById(R.id.fcIcon2);
	        ImageView fCastIcon3 = (ImageView) view.findViewById(R.id.fcIcon3);
	        ImageView fCastIcon4 = (ImageView) view.findViewById(R.id.fcIcon4);
	        ImageView fCastIcon5 = (ImageView) view.findViewById(R.id.fcIcon5);
	        TextView pstatus1 = (TextView) view.findViewById(R.id.percentage1);
	        TextView pstatus2 = (TextView) view.findViewById(R.id.percentage2);
	        TextView pstatus3 = (TextView) view.findViewById(R.id.percentage3);
	        TextView pstatus4 = (TextView) view.findViewById(R.id.percentage4);
	        TextView pstatus5 = (TextView) view.findViewById(R.id.percentage5);
	        TextView pdescrip1 = (TextView) view.findViewById(R.id.weakDesc1);
	        TextView pdescrip2 = (TextView) view.findViewById(R.id.weakDesc2);
	        TextView pdescrip3 = (TextView) view.findViewById(R.id.weakDesc3);
	        TextView pdescrip4 = (TextView) view.findViewById(R.id.weakDesc4);
	        TextView pdescrip5 = (TextView) view.findViewById(R.id.weakDesc5);
	        
	        if (l!=null){
		        ivIcon.setVisibility(View.GONE);
		        location.setText(l.getWeatherDetailedAddress());
	        	// The update date is parsed as "yyyy/MM/dd HH:mm" and shown in the device's
	        	// default zone, while the clock and all phases use the location's zone returned by
	        	// setTime.
	        	Date currDate2=DateServices.getDateFromString(l.getWeatherUpdateDate(),"yyyy/MM/dd HH:mm");
	            String dterm=DateServices.GetDateByFormat(currDate2, "MMM dd ", TimeZone.getDefault(),pref.removeHourZero()) + " " + DateServices.GetDefaultTime(currDate2,pref.removeHourZero());
	            currDate.setText(getString(R.string.current_date)+" "+dterm);
	            // setTime both writes the clock text and returns the location's zone, which every
	            // phase calculation below reuses.
	            TimeZone tz=setTime(time, l);
	            Calendar calendar = Calendar.getInstance();
	    		calendar.setTimeZone(tz);
		        MoonPhaseHelper currentDay = new MoonPhaseHelper(calendar);
		        phase.setText(currentDay.getPhaseName());
		        iv.setImageResource((int)currentDay.getIcon());
		        age.setText(currentDay.getAge());
		        percetage.setText(getString(R.string.moon_precentage)+" "+String.valueOf(currentDay.getPercetage()+"%"));
		        // Entries 1 to 5 are read and entry 0 is skipped. With fewer than six entries, get
		        // throws, the empty catch ends the block, and the day labels not yet set stay as
		        // inflated.
		        if (forecasts.size()>0){
			        try {
				        fCastWeek1.setText(sthlr.getStringByName(forecasts.get(1).getWeekDay().toLowerCase()).toUpperCase());
				        fCastWeek2.setText(sthlr.getStringByName(forecasts.get(2).getWeekDay().toLowerCase()).toUpperCase());
				        fCastWeek3.setText(sthlr.getStringByName(forecasts.get(3).getWeekDay().toLowerCase()).toUpperCase());
				        fCastWeek4.setText(sthlr.getStringByName(forecasts.get(4).getWeekDay().toLowerCase()).toUpperCase());
				        fCastWeek5.setText(sthlr.getStringByName(forecasts.get(5).getWeekDay().toLowerCase()).toUpperCase());
			        }
			        catch (Exception e) { }
			        
			        // Each of the five days repeats the same steps: parse the forecast date, put
			        // it on a calendar, then switch the calendar to tz before MoonPhaseHelper
			        // reads it. Setting the zone after the time keeps the instant and only changes
			        // how its fields are read, so the day seen can differ from the forecast date
			        // when tz differs from the parsing zone. A failure on any day silently stops
			        // the remaining days.
			        try{
				        Date date = DateServices.getDateFromString(forecasts.get(1).getDate(), "yyyy-MM-dd");
				        Calendar cal=Calendar.getInstance();
				        cal.setTime(date);
				        cal.setTimeZone(tz);
				        MoonPhaseHelper day1=new MoonPhaseHelper(cal);
				        String dayName1=day1.getPhaseName();
				        int iconMoon1=(int)day1.getIcon();
				        String val1=String.valueOf(day1.getPercetage()+"%");
				        fCastIcon1.setImageResource(iconMoon1);
				        pstatus1.setText(val1);
				        pdescrip1.setText(dayName1);
				        
				        
				        date = DateServices.getDateFromString(forecasts.get(2).getDate(), "yyyy-MM-dd");
				        cal=Calendar.getInstance();
				        cal.setTime(date);
				        cal.setTimeZone(tz);
				        day1=new MoonPhaseHelper(cal);
				        dayName1=day1.getPhaseName();
				        iconMoon1=(int)day1.getIcon();
				        val1=String.valueOf(day1.getPercetage()+"%");
				        fCastIcon2.setImageResource(iconMoon1);
				        pstatus2.setText(val1);
				        pdescrip2.setText(dayName1);

				        date = DateServices.getDateFromString(forecasts.get(3).getDate(), "yyyy-MM-dd");
				        cal=Calendar.getInstance();
				        cal.setTime(date);
				        cal.setTimeZone(tz);
				        day1=new MoonPhaseHelper(cal);
				        dayName1=day1.getPhaseName();
				        iconMoon1=(int)day1.getIcon();
				        val1=String.valueOf(day1.getPercetage()+"%");
				        fCastIcon3.setImageResource(iconMoon1);
				        pstatus3.setText(val1);
				        pdescrip3.setText(dayName1);
				        
				        date = DateServices.getDateFromString(forecasts.get(4).getDate(), "yyyy-MM-dd");
				        cal=Calendar.getInstance();
				        cal.setTime(date);
				        cal.setTimeZone(tz);
				        day1=new MoonPhaseHelper(cal);
				        dayName1=day1.getPhaseName();
				        iconMoon1=(int)day1.getIcon();
				        val1=String.valueOf(day1.getPercetage()+"%");
				        fCastIcon4.setImageResource(iconMoon1);
				        pstatus4.setText(val1);
				        pdescrip4.setText(dayName1);
				        
				        date = DateServices.getDateFromString(forecasts.get(5).getDate(), "yyyy-MM-dd");
				        cal=Calendar.getInstance();
				        cal.setTime(date);
				        cal.setTimeZone(tz);
				        day1=new MoonPhaseHelper(cal);
				        dayName1=day1.getPhaseName();
				        iconMoon1=(int)day1.getIcon();
				        val1=String.valueOf(day1.getPercetage()+"%");
				        fCastIcon5.setImageResource(iconMoon1);
				        pstatus5.setText(val1);
				        pdescrip5.setText(dayName1);
			        }
			        catch (Exception e) { }
		        }
		        // Rotation runs only when the preference allows animation and the page is not in
		        // broadcast mode; each icon gets its own loaded Animation instance.
		        if (pref.allowAnimation() && !broadcast){
			        iv.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
			        fCastIcon1.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
			        fCastIcon2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
			        fCastIcon3.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
			        fCastIcon4.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
			        fCastIcon5.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
		        }
	        }
    	}
    	catch(Exception e){
    		Log.e("fillControlsMoonPhase", e.getMessage(), e);
    	}
    }
    
    /**
     * Same pattern as the other fragments: the index is set on the new object and the flag is
     * stored statically for every instance.
     */
    public static AnonyAWFragmentMoon newInstance(int indx,boolean broadcastFlag) {
		AnonyAWFragmentMoon fragment = new AnonyAWFragmentMoon();
        fragment.mIndex = indx;
        broadcast = broadcastFlag;
        return fragment;
    }
	
    
    
    /**
     * Returns the device default zone when either argument is null, otherwise the zone
     * TimezoneHelper builds. fillControlsMoonPhase calls it once for the zone, and the clock
     * receiver calls it on each tick to refresh the text.
     */
    final TimeZone setTime(TextView currTime, Location l){
        TimeZone timeZone= TimeZone.getDefault();
    	if (currTime!=null && l!=null){    		
    		// The font is reapplied on every call, including each clock tick.
    		Typefaces.setTextViewFont(currTime,Typefaces.get("Digital_Font.ttf"));
    		
    		 // The zone is rebuilt from two saved current-condition values, getHourPrecipitation
    		 // and getUviDescription, passed to GetTimezoneFromSavedTZ; the same zone drives the
    		 // clock text and the phase calendars.
    		 timeZone = TimezoneHelper.GetTimezoneFromSavedTZ(l.getWeatherSet().getCurrentCondition().getHourPrecipitation(),
                	  l.getWeatherSet().getCurrentCondition().getUviDescription());
    		    		
            currTime.setText(DateServices.GetDefaultTime(pref.removeHourZero(),timeZone));
    	}
    	return timeZone;
    	}
    
    
    /**
     * Creates the receiver only once, then registers it with the activity for minute ticks and for
     * manual time or zone changes; each call registers again. Any exception is swallowed so
     * onCreate still completes.
     */
    private void updateClock()
    {
    	try{
	    	 if (clockReceiver==null){
	    	  clockReceiver = new BroadcastReceiver() {
	    
	    		@Override
	    		public void onReceive(Context context, Intent intent) {
	    				try {
	    					// Broadcasts can arrive before onCreateView has run, or when no
	    					// location was found, so both fields are checked before the clock is
	    					// touched.
	    					if (view!=null && currLocation!=null ){
		    					t=(TextView) view.findViewById(R.id.textViewCurrentTime);
								setTime(t, currLocation);
		    				}
							} 
							catch(Exception e) {}
	    		}
	    	  };
	    	 }
	    	  IntentFilter intentFilter = new IntentFilter();
	    	  intentFilter.addAction(Intent.ACTION_TIME_TICK);
	    	  intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
	    	  intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	    	  getActivity().registerReceiver(clockReceiver, intentFilter);
    	}
    	catch(Exception e){}
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
        	mIndex = savedInstanceState.getInt(KEY_CONTENT);
        }
        // Registered in onCreate rather than onCreateView, so the receiver lives until onDestroy;
        // the fields it reads are filled later by onCreateView.
        updateClock();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        	      
        view = null; 
        AnonyAppDatasource datasource = new AnonyAppDatasource();
        // A missing location gives null here; the forecast list is then left null too.
        currLocation = datasource.getLocationByIndex(mIndex);
        List<DayForecast> forecastList = currLocation != null ? datasource.getDayForecasts(currLocation.getLocationId()) : null;
        
        
        // Only the dark layout gets its first panel's fonts overridden with Roboto-Light.
        if(pref.getAppTheme().equals("light"))
        	view = inflater.inflate(R.layout.tab_moon, container, false);
        else{
        	view = inflater.inflate(R.layout.tab_moon_dark, container, false);
        	
    		View panel = (View) view.findViewById(R.id.firstPanelContainer);
    		Typefaces.overrideFonts(getActivity(), panel, "Roboto-Light.ttf");
        }
        
        // Runs after inflation and font overrides so the views exist; with a null location, only
        // the view lookups run.
        fillControlsMoonPhase(currLocation, forecastList, view);
        
        return view;
	}
	
	@Override
    public void onDestroy() {
        try{
	    	// Unregisters only when a receiver was created; an exception here, such as
	    	// unregistering a receiver whose registration had failed, is swallowed so
	    	// super.onDestroy still runs.
	    	if (clockReceiver!=null) 
	    		getActivity().unregisterReceiver(clockReceiver);
    	}
    	catch(Exception e){}    
        super.onDestroy();
    }


	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key onCreate checks, so the page reloads the same location after
        // recreation.
        outState.putInt(KEY_CONTENT, mIndex);
    }
}
