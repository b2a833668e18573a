/*
 * Keeps small app settings in the Weatherinfo preferences file through one shared instance. These
 * are the chosen location, per-location update times, a first-run flag and a copy flag. Each
 * setter commits at once through a single editor created in the constructor, and each getter
 * supplies a default when the key is absent.
 */
package com.jalnerel.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

public class WeatherInfo {
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	public static WeatherInfo instance;
	/**
	 * The editor is created once and reused by every setter.
	 */
	private WeatherInfo(Context context) {
		sp = context.getSharedPreferences("Weatherinfo", Context.MODE_PRIVATE);
		ed = sp.edit();
	}
	/**
	 * Synchronized, so concurrent first calls still create one instance. It keeps the application
	 * context rather than the caller's context.
	 */
	public static synchronized WeatherInfo getInstance(Context context){
		if (instance == null) {
			instance = new WeatherInfo(context.getApplicationContext());
		}
		return instance;
	}
	

	/** 标记用户选择城市 */
	public void setlocation(String location) {
		ed.putString("location", location).commit();
	}
	/**获取用户城市*/
	public String getlocation() {
		// When nothing was stored, this returns a fixed default city name.
		return sp.getString("location", "北京");
	}
	
	/**存放用户设置的更新时间*/
	public void setupdatetime(String loc,long time){
		// The location string itself is the key, so it shares one key space with location,
		// firsttime and iscopy.
		ed.putLong(loc, time).commit();
	}
	/**获取用户的更新时间*/
	public long getupdatetime(String loc){
		// Returns -1 when no time was ever stored for this location.
		return sp.getLong(loc, -1);
	}
	/**标记是否第一次运行*/
	public void setisfirsttime(boolean isfirst){
		ed.putBoolean("firsttime", isfirst).commit();
	}
	/**获取是否第一次运行*/
	public boolean getisfirsttime(){
		// Defaults to true until setisfirsttime(false) is stored.
		return sp.getBoolean("firsttime", true);
	}
	
	/**存放是否需要在复制数据库中的citydata*/
    public void setiscopy(boolean isCopy) {
	     ed.putBoolean("iscopy", isCopy).commit();
    }
   
    /**获取是否需要复制数据库*/
   public boolean getiscopy() {
	    // Defaults to true, so a fresh install reports that a copy is needed.
	    return sp.getBoolean("iscopy", true);
    }
   
}
