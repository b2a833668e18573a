/*
 * Holds one city's result: name, pm25, LifeCard list and per-day DayData list.
 */
package com.jalnerel.weather.bean;

import java.io.Serializable;
import java.util.List;

public class CityData implements Serializable{
	
	public String currentCity;
	public String pm25;
	public List<LifeCard> index;
	public List<DayData> weather_data;
}
