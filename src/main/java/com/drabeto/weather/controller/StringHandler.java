/*
 * Looks up a string resource by name at run time and returns the name itself when the lookup
 * throws, as it does when no such resource exists.
 */
package com.drabeto.weather.controller;

public class StringHandler {
	

	public static String getStringByName(String mName){
		String str=mName;
			 try{
			String mPackageName = new StringBuilder().append(AppRef.getContext().getPackageName()).append(":string/").append(mName).toString();		    
			int mID = AppRef.getContext().getResources().getIdentifier(mPackageName, "string", AppRef.getContext().getPackageName());        
			return AppRef.getContext().getString(mID);		
			}
			catch( Exception e){
			}
			 
		return str ;
	}

}
