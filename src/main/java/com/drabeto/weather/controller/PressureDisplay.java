/*
 * Formats a pressure string of the form "<number> <unit>" in the user's chosen pressure unit. The
 * number is taken as hPa unless the unit token is "in", in which case it is converted to hPa
 * first. WeatherUtils then converts it to the preferred unit, and that unit's label is appended.
 */
package com.drabeto.weather.controller;

import com.drabeto.weather.R;

import java.util.HashMap;
import java.util.Map;

public class PressureDisplay {
	private AppSharedPreferences pref;
	public PressureDisplay(){
		if(pref==null)
			pref = AppSharedPreferences.getInstance();
	}
	
	public String getPressureDisplay(String pressure){
		if(pressure==null){
			return "";
		}else{
			String pres="";
			try{
	
			if(pressure.trim().equals("")){
				return pres;
			}
			else{
				// Input with only a number, such as "1013", is returned as given, with no
				// conversion or label. Blank or unparsable input gives "".
				String[] pressureTemp = pressure.split(" ");
				float localPressure = 0;
				
				localPressure =  Float.parseFloat(pressureTemp[0]);
				
				if(pressureTemp.length>1){				
					if(pressureTemp[1].trim().equalsIgnoreCase("in")){
						localPressure =  WeatherUtils.pressureInToHpA(localPressure);
					}
					

					// Each branch compares against the stored preference value, not the display
					// label.
					if(pref.getPressureUnit().equals("atm")){
						pres =WeatherUtils.pressureHpAToAtm(localPressure);
					}else if (pref.getPressureUnit().equals("bar")){
						pres = WeatherUtils.pressureHpATobar(localPressure);
					}else if( pref.getPressureUnit().equals("hPa")){
						// hPa needs no conversion, only rounding to a whole number in the default
						// locale's format.
						pres =  String.format("%.0f", localPressure);
					}else if( pref.getPressureUnit().equals("kgf_cm2")){
						pres = WeatherUtils.pressureHpATokgf_cm2(localPressure);
					}else if( pref.getPressureUnit().equals("kgf_m2")){
						pres =	WeatherUtils.pressureHpATokgf_m2(localPressure);
					}else if( pref.getPressureUnit().equals("kPa")){
						pres = WeatherUtils.pressureHpATokPa(localPressure);
					}else if( pref.getPressureUnit().equals("mbar")){
						pres = WeatherUtils.pressureHpATombar(localPressure);
					}else if( pref.getPressureUnit().equals("mmHg")){
						pres =	WeatherUtils.pressureHpATommHg(localPressure);
					}else if( pref.getPressureUnit().equals("inHg")){
						pres =	WeatherUtils.pressureHpAToIn(localPressure);
					}else if( pref.getPressureUnit().equals("Pa")){
						pres =		WeatherUtils.pressureHpAToPa(localPressure);
					}else if( pref.getPressureUnit().equals("psf")){
						pres =	WeatherUtils.pressureHpATopsf(localPressure);
					}else if( pref.getPressureUnit().equals("psi")){
						pres = WeatherUtils.pressureHpATopsi(localPressure);
					}else if( pref.getPressureUnit().equals("torr")){
						pres = WeatherUtils.pressureHpAToTorr(localPressure);
					}
					
					// Labels come from two resource arrays paired by index, so
					// pressure_unit_values and pressure_unit_labels must list units in the same
					// order. The map is rebuilt on every call.
					Map<String, String> pressureUnitLabel = new HashMap<String, String>();
					String[] label = AppRef.getContext().getResources().getStringArray(R.array.pressure_unit_labels);
					String[] values = AppRef.getContext().getResources().getStringArray(R.array.pressure_unit_values);
					for(int i=0;i<values.length;i++){
						pressureUnitLabel.put(values[i], label[i]);
					}
					
					pres = pres + " " + pressureUnitLabel.get(pref.getPressureUnit());
					
				}else{
					return pressureTemp[0];
				}
				
				
			}
			
			
		}catch(Exception e){
			return "";
		}
		return pres;

	}	
}
}
