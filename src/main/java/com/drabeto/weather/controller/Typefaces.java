/*
 * Resolves font names to Typeface objects and applies them across view trees. The five platform
 * names map to built-in typefaces; any other name is loaded as an asset path once and kept in a
 * shared cache. overrideFonts walks a view hierarchy and sets that font on each TextView it
 * reaches.
 */
package com.drabeto.weather.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Hashtable;

public class Typefaces {

    /**
     * Keyed by asset name and filled only inside the synchronized block below; entries are never
     * removed.
     */
    static final Hashtable cache = new Hashtable();

    /**
     * A null name throws NullPointerException at the first comparison.
     */
    public static Typeface get(String name) {
    	Typeface typeface = null;
    	if(name.equals("DEFAULT")){
    		typeface = Typeface.DEFAULT;
    	}else if(name.equals("DEFAULT_BOLD")){
    		typeface = Typeface.DEFAULT_BOLD;
    	}else if(name.equals("SANS_SERIF")){
    		typeface = Typeface.SANS_SERIF;
    	}else if(name.equals("SERIF")){
    		typeface = Typeface.SERIF;
    	}else if(name.equals("MONOSPACE")){
    		typeface = Typeface.MONOSPACE;
    	}else{
	        synchronized(cache) {
	        	if(!cache.containsKey(name)) {
	                // If the asset cannot be loaded the exception propagates and nothing is cached
	                // for that name.
	                Typeface t = Typeface.createFromAsset(AppRef.getContext().getAssets(),name);
	            	cache.put(name, t);
	            }
	        	typeface = (Typeface)cache.get(name);
	        }
    	}
        return typeface;
    }
    
    /**
     * Depth-first recursion; any exception ends the whole walk silently, so views after the
     * failing one keep their font.
     */
    public static void overrideFonts(final Context context, final View v, String fontName) {  
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child, fontName);
                }
            } else if (v instanceof TextView ) {
            	((TextView)v).setTypeface(get(fontName));
            }
        } catch (Exception e) {
        }  
    }  
    
    /**
     * Throws ClassCastException when the view is not a TextView.
     */
    public static void setTextViewFont(View v, Typeface tfont) {
        ((TextView)v).setTypeface(tfont);
    }  
    
}
