package com.drabeto.weather.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager of saved places, named by activity_main.
 */
public class HackyViewPager extends ViewPager {

    /**
     * The (Context, AttributeSet) constructor lets the layout inflater create the pager.
     */
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
