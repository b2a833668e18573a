/*
 * Caches a whole WeatherData per city in the weatherData preferences file. saveweather turns it
 * into bytes with Java serialization and Base64-encodes them under the city name as key;
 * readweather reverses this, and removedata drops the key. Because plain serialization is used,
 * every class reachable from WeatherData (CityData, DayData, LifeCard) must be Serializable, and
 * changing their fields can make earlier stored entries unreadable, which readweather reports as
 * null.
 */
package com.jalnerel.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnerel.weather.bean.WeatherData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class SaveWeatherUtils {
	private SharedPreferences preferences;

	private SaveWeatherUtils(Context context) {
		preferences = context.getSharedPreferences("weatherData", Context.MODE_PRIVATE);
	}
	/**
	 * Builds a new object on each call; all of them read the same preferences file, so no state is
	 * lost between them.
	 */
	public static SaveWeatherUtils getInstance(Context context){
		return new SaveWeatherUtils(context);
	}
	
	/**对对象进行序列化存放到本地*/
	  public boolean saveweather(WeatherData weatherData,String city){
		  ObjectOutputStream out = null;
		  ByteArrayOutputStream bos = new ByteArrayOutputStream();
		  try {
			out = new ObjectOutputStream(bos); 
			out.writeObject(weatherData);
			// Base64 turns the binary stream into text that putString can store.
			String info = new String( Base64.encodeBase64(bos.toByteArray()));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(city, info);
			// commit writes synchronously, so true is returned only after the write attempt; the
			// result of commit itself is not checked.
			editor.commit();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if (bos!=null) {
					bos.close();
				}if (out!=null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when serialization threw an IOException.
		return false;
	  }
	  
	  /**读取序列化的对象*/
	  public WeatherData readweather(String city){
		  ByteArrayInputStream bais = null;
		  ObjectInputStream bis = null;
		  WeatherData mCityWeather = null;
		  String info = preferences.getString(city, "");
		  // A missing key yields the empty default, so the method skips decoding and returns null.
		  if (!info.equals("")) {
			  byte [] base64Bytes= Base64.decodeBase64(info.getBytes());
			  bais = new ByteArrayInputStream(base64Bytes);
			  try {
				 bis = new ObjectInputStream(bais);
				 try {
					 // A class mismatch or corrupt data is caught and printed, and the method
					 // returns null, the same as when no entry exists.
					 mCityWeather = (WeatherData) bis.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			}catch (IOException e) {
			e.printStackTrace();
			}finally{
				if (bis!= null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		  return mCityWeather;
	  }
	  
	  /**
	   * Removes only this city's entry; other cities stay cached.
	   */
	  public void removedata(String city){
		  preferences.edit().remove(city).commit();
	  }
}
