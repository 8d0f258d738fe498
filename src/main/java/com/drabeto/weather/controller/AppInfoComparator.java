/*
 * Sorts ResolveInfo entries by their user-visible labels using String.compareTo, which is
 * case-sensitive, loading both labels through the app's PackageManager on each comparison.
 */
package com.drabeto.weather.controller;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

public class AppInfoComparator implements Comparator<ResolveInfo> {
	public int compare(ResolveInfo first, ResolveInfo second) {
		PackageManager pm = AppRef.getContext().getPackageManager();
		return first.loadLabel(pm).toString()
				.compareTo(second.loadLabel(pm).toString());
	}
}
