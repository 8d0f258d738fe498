/*
 * Orders strings by String.compareTo, which is case-sensitive. Non-String or null arguments throw.
 */
package com.drabeto.weather.controller;

import java.util.Comparator;

public class StringComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		return compare((String) object1, (String) object2);
	}

	public int compare(String city1, String city2) {
		return city1.compareTo(city2);
	}

}
