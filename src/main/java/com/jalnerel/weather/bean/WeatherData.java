/*
 * Top-level record of error, status, date and CityData results, serialized whole into preferences.
 */
package com.jalnerel.weather.bean;

import java.io.Serializable;
import java.util.List;

public class WeatherData implements Serializable{
	public int error;
	public String status;

	public String date;
	

public List<CityData> results;
}
