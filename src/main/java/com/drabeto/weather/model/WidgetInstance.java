/*
 * Plain holder for a widget instance id, a city index and a long row id; its fields are
 * package-private, so code in this package can set them without the setters.
 */
package com.drabeto.weather.model;

public class WidgetInstance {
    
    int instance_id;
    int cityIndex;
    long w_row_id;
    
    public int getCityIndex() {
		return cityIndex;
	}

	public int getInstanceID() {
		return instance_id;
	}

	public long getWidgetRowID() {
		return w_row_id;
	}

	public void setCityIndex(int cityIndex) {
		this.cityIndex = cityIndex;
	}

	public void setInstanceID(int instance_id) {
		this.instance_id = instance_id;
	}

	public void setWidgetRowID(long w_row_id) {
		this.w_row_id = w_row_id;
	}   
	
    
}
