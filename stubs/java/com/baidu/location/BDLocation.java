/* Stand-in for the Baidu location SDK's BDLocation: a fix carrying only a city name, made by the stand-in LocationClient (stubs/, not the real library). */
package com.baidu.location;

public class BDLocation {
	private final String city;

	BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
