/*
 * List preference whose openDialog lets other code open the choice dialog directly, without a
 * click on the row.
 */
package com.drabeto.weather.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class AWListPreference extends ListPreference {


    public AWListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public final void openDialog() {
        showDialog(null);
    }
}
