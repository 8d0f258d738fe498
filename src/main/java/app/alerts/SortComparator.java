/*
 * Compares either two location fixes by accuracy or two app entries through AppInfoComparator,
 * chosen by mode. Any mode other than 1 takes the app path.
 */
package app.alerts;

import android.content.pm.ResolveInfo;
import android.location.Location;

import com.drabeto.weather.controller.AppInfoComparator;

import java.util.Comparator;

/**
 * Mode 0 orders apps (ResolveInfo), mode 1 orders location fixes, the most accurate first.
 */
public class SortComparator implements Comparator<Object> {
	public final int mode;

	public SortComparator(int mode) {
		this.mode = mode;
	}

	@Override
	public int compare(Object first, Object second) {
		if (mode == 1) {
			// A smaller accuracy value sorts earlier.
			return Float.compare(((Location) first).getAccuracy(), ((Location) second).getAccuracy());
		}
		return new AppInfoComparator().compare((ResolveInfo) first, (ResolveInfo) second);
	}
}
