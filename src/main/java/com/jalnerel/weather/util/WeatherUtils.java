/*
 * Finds the device's city with the Baidu location client and fetches weather JSON over HTTP, then
 * reports the results as app-wide broadcasts. The location listener and the HTTP callbacks do no
 * work themselves; they post message codes to the handler. The handler saves weather through
 * SaveWeatherUtils, records the location and update time in WeatherInfo, shows toasts and sends
 * the broadcasts get_data_success, get_data_fail, get_location_ok or get_location_fail.
 * getLocation builds and starts a new client on each call, and stopListener shuts it down once a
 * result arrives. weatherDatas does not depend on location; the caller supplies the full URL.
 */
package com.jalnerel.weather.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalnerel.weather.bean.WeatherData;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 获取天气等的类 * 
 */
public class WeatherUtils {
	/**
	 * Null until getLocation runs, and set back to null by stopListener, so every use checks it
	 * for null first.
	 */
	public LocationClient mLocationClient = null;
	public LocationClientOption option;
	/**
	 * Last city the listener reported; the LOCATION_CHANGE case reads it for the toast and the
	 * broadcast extra.
	 */
	public String city;
	private SaveWeatherUtils save;
	/**
	 * Values for Message.what. Only WEATHER_DATA carries an object, a WeatherData in obj; the
	 * other codes are sent as empty messages.
	 */
	protected static final int WEATHER_DATA = 1;
	protected static final int FAIL_DATA = 0;
	private static final int LOCATION_CHANGE = 2;
	protected static final int NO_DATA = 3;
	private static final int LOCATION_FAIL = 4;
	private Context context;
	private WeatherInfo info;

	/**
	 * The handler is bound to the looper of the thread that creates this object, so saving, toasts
	 * and broadcasts run there rather than inside the location or HTTP callbacks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 保存数据
			case WEATHER_DATA:
				// Reads the data that came with this message and assumes results holds at least
				// one entry.
				WeatherData wd = (WeatherData) msg.obj;
				// The first result's currentCity is the key for the saved data, the update time
				// and the broadcast extra.
				save.saveweather(wd, wd.results.get(0).currentCity);
				Intent intent = new Intent("get_data_success");
				info.setupdatetime(wd.results.get(0).currentCity, System.currentTimeMillis());
				intent.putExtra("city", wd.results.get(0).currentCity);
				context.sendBroadcast(intent);
				break;
			// 定位未成功
			case LOCATION_FAIL:
				Intent it = new Intent("get_location_fail");
				context.sendBroadcast(it);
				stopListener();
				break;
			// 定位成功
			case LOCATION_CHANGE:
				// 关闭定位
				stopListener();
                 ConstantUtils.mytoast(context, "定位成功："+city);
				// 发广播告诉天气数据
				Intent it2 = new Intent("get_location_ok");
				it2.putExtra("location", city);
				context.sendBroadcast(it2);
                stopListener();
				break;

			// 没有数据
			case NO_DATA:
				ConstantUtils.mytoast(context, "没有该城市的天气数据！");
				break;

			case FAIL_DATA:
				Intent it1 = new Intent("get_data_fail");
				context.sendBroadcast(it1);
				break;
			}
		};
	};

	/**
	 * 构造方法，要在本类外初始化本类，方便把这类的handler拿到本类外， 然后本类内就可以调用这个handler
	 * 
	 * @param context
	 */
	private WeatherUtils(Context context) {
		this.context = context;
		this.info = WeatherInfo.getInstance(context);
		this.save = SaveWeatherUtils.getInstance(context);
	}

	/**
	 * Each call builds a new instance, so callers share no client, city or handler.
	 */
	public static WeatherUtils getInstance(Context context) {
		return new WeatherUtils(context);
	}

	/**
	 * 获取定位信息
	 */
	public void getLocation() {

		// baidu定位方法
		mLocationClient = new LocationClient(context); // 声明LocationClient类
		// 定位初始化
		option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// LocationMode.Hight_Accuracy：高精度；
		// LocationMode.Battery_Saving：低功耗；
		// LocationMode. Device_Sensors：仅使用设备；
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setNeedDeviceDirect(true);// 可选，设置是否需要设备方向结果
		mLocationClient.setLocOption(option);
		// A null location or an empty city posts LOCATION_FAIL. A new or changed city is stored in
		// WeatherInfo before the message is posted.
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					city = location.getCity();
					if (!TextUtils.isEmpty(city)) {
						String mlocation = info.getlocation();
						if (mlocation == null) {
							info.setlocation(city);
							// A broadcast goes out only when the city differs from the stored one;
							// an unchanged city sends nothing and only stops the client.
							handler.sendEmptyMessage(LOCATION_CHANGE);
						} else if (!mlocation.equals(city)) {
							info.setlocation(city);
							handler.sendEmptyMessage(LOCATION_CHANGE);
						} else {
							stopListener();
						}

					} else {
						// 定位失败
						handler.sendEmptyMessage(LOCATION_FAIL);
					}
				} else {
					// 定位失败
					handler.sendEmptyMessage(LOCATION_FAIL);
				}
			}

		});
		mLocationClient.start();
		// Asks for a fix only when isStarted reports true; otherwise no request is sent.
		updateListener();
	}

	/**
	 * 更新定位信息
	 */
	private void updateListener() {
		// 更新定位
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}

	}

	/**
	 * 关闭定位，但定位还需开启 当获取到定位数据后，把关闭定位
	 */
	private void stopListener() {
		// Nulling the field after stop makes any later call do nothing until getLocation builds a
		// new client.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	// 获取天气的数据
	public void weatherDatas(String url) {
		AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					// 解码
					String json = new String(response, "utf-8");
					JSONObject obj = new JSONObject(json);
					// "-3" means no data and "0" carries the weather; any other value, or a parse
					// exception, ends as the get_data_fail broadcast.
					if (obj.getString("error").equals("-3")) {
						handler.sendEmptyMessage(NO_DATA);
					} else if (obj.getString("error").equals("0")) {
						Gson gson = new Gson();
						handler.obtainMessage(WEATHER_DATA, gson.fromJson(json, WeatherData.class)).sendToTarget();
					} else {
						handler.sendEmptyMessage(FAIL_DATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL_DATA);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// A network or HTTP failure posts the same FAIL_DATA as an unreadable payload, so
				// receivers see one get_data_fail broadcast for both.
				handler.sendEmptyMessage(FAIL_DATA);
			}
		};
		AsyncHttpClient client = new AsyncHttpClient();
		// The call returns at once; the result arrives later through the two callbacks above. Each
		// call creates its own AsyncHttpClient.
		client.get(url, httpResponseHandler);
	}
}
