/*
 * Fills a list of widget style names, where each row shows the name from the given array and a
 * fixed preview image chosen by its position. Rows are inflated from the given layout only when no
 * recycled view is passed in.
 */
package com.drabeto.weather.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weather.R;

public class WidgetStyleAdapter extends ArrayAdapter<String> {

	private int _resource;
	private String[] _styles;
	private Activity _context;

	public WidgetStyleAdapter(Activity context, int resId,
			String[] styles) {
		super(context, resId, styles);
		_context = context;
		_resource = resId;
		_styles = styles;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused, so their text and image are overwritten below.
		if (convertView == null) {
			convertView = _context.getLayoutInflater().inflate(_resource,
					null, true);
		}

		ImageView iv = (ImageView) convertView
				.findViewById(R.id.layout_widget_img);
		TextView tv = (TextView) convertView
				.findViewById(R.id.layout_widget_txt);
		tv.setText(_styles[position]);

		// Positions 0 to 5 map to preview drawables. Any later position keeps whatever image the
		// reused row already showed.
		switch (position) {
		case 0:
			iv.setImageResource(R.drawable.layout_style1_small);
			break;
		case 1:
			iv.setImageResource(R.drawable.layout_style1);
			break;
		case 2:
			iv.setImageResource(R.drawable.layout_style2);
			break;
		case 3:
			iv.setImageResource(R.drawable.layout_style3);
			break;
		case 4:
			iv.setImageResource(R.drawable.layout_style4);
			break;
		case 5:
			iv.setImageResource(R.drawable.layout_style5);
			break;
		}

		return convertView;
	}
}
