package com.drabeto.weather.view;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

/**
 * The display group of the settings screen, which adds and removes its background and digits
 * options as the theme and language change.
 */
public class AWPreferenceCategory extends PreferenceCategory {
    /**
     * The (Context, AttributeSet) constructor lets preference XML inflate the category.
     */
    public AWPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
