/*
 * Holds four string fields, tipt, zs, des and title, for one card.
 */
package com.jalnerel.weather.bean;

import java.io.Serializable;

public class LifeCard implements Serializable{
	
	public String tipt;
	public String zs;
	public String des;
	public String title;
}
