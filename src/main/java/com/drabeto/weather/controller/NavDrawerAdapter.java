/*
 * Builds each row of the navigation drawer from one layout that holds both a section header and an
 * item. Rows 0–3 are menu items whose icon follows the light or dark app theme, and row 0 also
 * shows the locations header above its item. Rows 4–8 show only a header, titled from the string
 * array. Views are recycled, so each case sets the visibility of header, separator and item so
 * that no state carries over from a previous position.
 */
package com.drabeto.weather.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.weather.R;

public class NavDrawerAdapter extends ArrayAdapter {
	private Activity _context;
	private int _resource;
	private String[] _strings; 
	
	public NavDrawerAdapter(Activity context, int resource, String[] strings) {
		super(context,resource,strings);
		this._context = context;
		this._resource = resource;
		this._strings = strings;
	}

	/**
	 * scale is the row position and also indexes _strings, so rows 0–8 need at least that many
	 * strings.
	 */
	@Override
	public View getView(int scale,View view,ViewGroup container) {
		// Inflate only when no recycled view is given. Every lookup below assumes the layout
		// contains all six ids.
		if (view == null) {
			 LayoutInflater mInflater = (LayoutInflater) _context.getLayoutInflater();
			 view = mInflater.inflate(_resource,null,true);
		}
		TextView sectionTitle = (TextView)view.findViewById(R.id.locationsSection);
		RelativeLayout titleView = (RelativeLayout)view.findViewById(R.id.drawerTitleView);
		View titleSeparator = (View)view.findViewById(R.id.drawerTitleSeparator);
		TextView itemTitle = (TextView)view.findViewById(R.id.drawerItemTitle);
		ImageView itemIcon = (ImageView)view.findViewById(R.id.drawerItemIcon);
		RelativeLayout itemView = (RelativeLayout)view.findViewById(R.id.drawerItemView);
		switch (scale) {
		case 0:
			// Any theme other than "light" gets the dark icon.
			if(AppSharedPreferences.getInstance().getAppTheme().equals("light")){
				itemIcon.setImageResource(R.drawable.ic_drawer_locations);
			}else{
				itemIcon.setImageResource(R.drawable.ic_drawer_locations_dark);
			}
			sectionTitle.setText(getContext().getString(R.string.menu_locations_title));
			itemTitle.setText(_strings[scale]);
			titleView.setVisibility(View.VISIBLE);
			titleSeparator.setVisibility(View.VISIBLE);
			itemView.setVisibility(View.VISIBLE);
			break;
		case 1:
			if(AppSharedPreferences.getInstance().getAppTheme().equals("light")){
				itemIcon.setImageResource(R.drawable.ic_drawer_search);
			}else{
				itemIcon.setImageResource(R.drawable.ic_drawer_search_dark);
			}
			itemTitle.setText(_strings[scale]);
			titleView.setVisibility(View.GONE);
			titleSeparator.setVisibility(View.GONE);
			itemView.setVisibility(View.VISIBLE);
			break;
		case 2:
			if(AppSharedPreferences.getInstance().getAppTheme().equals("light")){
				itemIcon.setImageResource(R.drawable.ic_drawer_settings);
			}else{
				itemIcon.setImageResource(R.drawable.ic_drawer_settings_dark);
			}
			itemTitle.setText(_strings[scale]);
			titleView.setVisibility(View.GONE);
			titleSeparator.setVisibility(View.GONE);
			itemView.setVisibility(View.VISIBLE);
			break;
		case 3:
			if(AppSharedPreferences.getInstance().getAppTheme().equals("light")){
				itemIcon.setImageResource(R.drawable.ic_drawer_help);
			}else{
				itemIcon.setImageResource(R.drawable.ic_drawer_help_dark);
			}
			itemTitle.setText(_strings[scale]);
			titleView.setVisibility(View.GONE);
			titleSeparator.setVisibility(View.GONE);
			itemView.setVisibility(View.VISIBLE);
			break;
		// For header-only rows, the item part is hidden and the string goes to the section title.
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			sectionTitle.setText(_strings[scale]);
			titleView.setVisibility(View.VISIBLE);
			titleSeparator.setVisibility(View.VISIBLE);
			itemView.setVisibility(View.GONE);
			break;
		// Positions past 8 leave the view as it was inflated or recycled.
		default:
			break;
		}
		return view;
		
	}

}
