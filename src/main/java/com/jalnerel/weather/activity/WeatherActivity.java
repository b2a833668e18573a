/*
 * Routes the app start without showing a UI: it opens InitActivity on first launch and
 * Weather_page otherwise, based on the first-time flag in WeatherInfo. It then finishes itself so
 * it leaves the back stack, and starts KeepAliveManager.
 */
package com.jalnerel.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnerel.weather.util.WeatherInfo;

import keepalive.KeepAliveManager;

/**
 * 没有UI界面，主要是判断是否为第一次进入软件
 */
public class WeatherActivity extends Activity {

	private WeatherInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		info = WeatherInfo.getInstance(WeatherActivity.this);

		if (info.getisfirsttime()) {
			Intent intent = new Intent();
			intent.setClass(WeatherActivity.this, InitActivity.class);
			startActivity(intent);

		} else {
			Intent intent = new Intent();
			intent.setClass(WeatherActivity.this, Weather_page.class);
			startActivity(intent);
		}
		// finish only marks the activity to close, so the KeepAliveManager call below still runs.
		finish();
		
		KeepAliveManager.start(this);
	}
}
