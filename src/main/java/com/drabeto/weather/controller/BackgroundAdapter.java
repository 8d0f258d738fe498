/*
 * Lists background choices, each row showing a name from the given array and a preview image
 * picked by position.
 */
package com.drabeto.weather.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weather.R;

public class BackgroundAdapter extends ArrayAdapter{
	
	private Activity _context;
	private int _resource;
	private String []_names;
		
	public BackgroundAdapter(Activity context, int textViewResourceId, String[] names){
		super(context,textViewResourceId, names);
		_context=context;
		_resource=textViewResourceId;		
		_names=names;
	}
	
	/**
	 * Rows are recycled. Only positions 0 to 2 set an image, so any later position keeps the
	 * background its reused view already had, or none for a new view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = _context.getLayoutInflater().inflate(_resource, null, true);

		ImageView imagePreview = (ImageView) convertView.findViewById(R.id.bgPreview);
		TextView textPreview = (TextView)convertView.findViewById(R.id.hint);
		textPreview.setText(_names[position]);
		
		switch (position)
		{
			case 0:				
				imagePreview.setBackgroundResource(R.drawable.preview);
				break;

			case 1:
				imagePreview.setBackgroundResource(R.drawable.preview1);
				break;

			case 2:
				imagePreview.setBackgroundResource(R.drawable.preview2);
				break;
		}
		return convertView;
	}
}
