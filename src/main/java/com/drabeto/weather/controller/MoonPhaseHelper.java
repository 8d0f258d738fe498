/*
 * Wraps a MoonPhase for one instant and turns its results into display values. These are an age
 * string, a percentage, a phase name taken from a string array, and a drawable id. The drawable is
 * chosen from the signed phase and the icon-set preference.
 */
package com.drabeto.weather.controller;

import com.drabeto.weather.R;

import java.util.Calendar;

public class MoonPhaseHelper {
	
	private MoonPhase mp;
	
	public MoonPhaseHelper(Calendar c) {
		mp = new MoonPhase(c);
	}
	
	public String getAge(){
		return mp.getMoonAgeAsDays();
	}
	
	public  long getIcon() {
		double d = mp.getPhase();
		
		String m= null;
		if (AppSharedPreferences.getInstance().getIconSet() == 0) {
			if( d>=0)
			{
				// Buckets |phase| into 1..11 by round(|d|/10 + 1). For example, 50 gives
				// moon_day6, and -95 gives round(10.5) = 11, so moon_n_day11.
				long r = (Math.round( (d*10/100 + 1)));
				m="moon_day"+ String.valueOf(r);
			}
			else{		
				long r = (Math.round( ((-d)*10/100 + 1)));
				m="moon_n_day"+ String.valueOf(r);
			}			
		}else{
			if( d>=0)
				{
					long r = (Math.round( (d*10/100 + 1))) ;
					// Folds 3–5 to 2 and 8–10 to 7, so only buckets 1, 2, 6, 7 and 11 reach the _m
					// names.
					if( r == 3 || r ==4  || r== 5){
						r=2;
					}
					if(r==8 || r==9 || r==10)
						r=7;
					m="moon_day"+ String.valueOf(r) + "_m";
				}
				else{		
					long r = (Math.round( ((-d)*10/100 + 1)));
					if( r == 3 || r ==4  || r== 5){
						r=2;
					}
					if(r==8 || r==9 || r==10)
						r=7;
					m="moon_n_day"+ String.valueOf(r)+ "_m";
				}			
		}

		
		String	mPackageName = new StringBuilder()
		.append(AppRef.getContext().getPackageName())
		.append(":drawable/").append(m).toString();
		// getIdentifier returns 0 when no drawable has that name.
		long icon = AppRef.getContext().getResources().getIdentifier(mPackageName, "drawable", AppRef.getContext().getPackageName());        
		return icon;
		
	}
	
	public long getPercetage(){
		return Math.abs(Math.round(mp.getPhase()));
	}
	
	public String getPhaseName(){
		String[] res = AppRef.getContext().getResources().getStringArray(R.array.moon_phases);
		return res[mp.getPhaseIndex()];
		
		
	}
	

}
