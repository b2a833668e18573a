/*
 * Holds one day's entry as strings: date, wind, weather, temperature and two picture URLs.
 */
package com.jalnerel.weather.bean;

import java.io.Serializable;

public class DayData implements Serializable{

    public String date;
    public String wind;
    public String weather;
	public String nightPictureUrl;
	public String temperature;
	public String dayPictureUrl;
}
