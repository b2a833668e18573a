package com.jalnerel.weather.bean;

/**
 * One row of the city table: the name and its status (1 not added yet, 2 added).
 */
public class Citys {
	private String cityname;
	private int status;

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
