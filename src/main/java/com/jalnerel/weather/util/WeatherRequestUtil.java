/*
 * Helpers for weather requests: a network check, request URL assembly from two static parts around
 * the city name, and string trimming for display. strDate, strSet and strdu reshape date and
 * temperature text. Bad input gives back the original string or an empty string rather than
 * throwing, where the code allows.
 */
package com.jalnerel.weather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WeatherRequestUtil {
	public static String W_URL = "http://api.map.baidu.com/telematics/v3/weather?location=";
    public static String W_URL_AK = "&output=json&ak=YOUR_BAIDU_AK";
    /**
     * 检查网络
     */
    public static boolean checkNet(Context mContext) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isAvailable()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
	 /**
	  * Joins base, city and suffix as they are, with no URL encoding of city.
	  */
	 public static String getW_Url(String city) {
		 return W_URL + city + W_URL_AK;
	 }

	/**
	 * 截取第一个空格之前的内容
	 * @return 如:周四 09月04日 (实时：23℃)  ——》 周四
	 */
	public static String strDate(String date) {
		// With no space, the whole string is returned unchanged.
		int i =date.indexOf(" "); 
		return i!=-1?date.substring(0, i):date;
	}

	/**截取最后一个“：”与“)”之间的内容*/
	public static String strSet(String result){
		// Uses the full-width colon. For the strDate example, j is the colon before 23 and i the
		// closing parenthesis, so the result is 23℃; if either mark is missing, the result is
		// empty.
		int i = result.lastIndexOf(')');
		int j = result.lastIndexOf('：');
		String set = "";
		if(i!=-1 && j!=-1){
			System.out.println(j+":"+i);
			set = result.substring(j+1, i);
			System.out.println(set);
		}
		return set;
	}
	
	/**将摄氏度的符号改为度，换“~”为“到”*/
	public static String strdu(String result){
		
		// Example: 23℃~15℃ becomes 23度到15度; null gives an empty string.
		if(result!=null){
			result = result.replace("℃", "度");
		}else {
			result = "";
		}
		return result!=null?result.replace("~", "到"):"";
	}
}
