/*
 * Holds one weather result: a current condition plus day and hour forecast lists, all created by
 * the constructor and returned directly, so callers add entries to the returned lists.
 */
package com.drabeto.weather.model;

import java.util.ArrayList;
import java.util.List;

public class WeatherSet {
	private AWGeoPoint point;
	private CurrentCondition condition;
	private List dayforecast;
	private List hourforecast;
	
	public WeatherSet(){
		this.condition = new CurrentCondition();
		this.dayforecast = new ArrayList();
		this.hourforecast = new ArrayList();
	}
	
	public CurrentCondition getCurrentCondition() {
		return condition;
	}

	public List getDayForecast() {
		return dayforecast;
	}

	public List getHourForecast() {
		return hourforecast;
	}
	
	/**
	 * Assumes a non-empty list holding only DayForecast; an empty list gives index -1 and an
	 * IndexOutOfBoundsException.
	 */
	public DayForecast getLastDayForecast(){
		return (DayForecast)this.dayforecast.get(this.dayforecast.size() - 1);
	}
	
	/**
	 * Same precondition as getLastDayForecast, for HourForecast entries.
	 */
	public HourForecast getLastHourForecast(){
		return (HourForecast)this.hourforecast.get(this.hourforecast.size() - 1);
	}
	
	public AWGeoPoint getPoint() {
		return point;
	}

	public void setCurrentCondition(CurrentCondition condition) {
		this.condition = condition;
	}

	public void setDayForecast(List dayforecast) {
		this.dayforecast = dayforecast;
	}
	
	public void setHourForecast(List hourforecast) {
		this.hourforecast = hourforecast;
	}

	public void setPoint(AWGeoPoint point) {
		this.point = point;
	}
	
}
