/*
 * Shows the welcome layout, then after DELAY (2000 ms) starts Weather_page and finishes itself, so
 * Back from the weather screen does not come back here.
 */
package com.jalnerel.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalnerel.weather.R;

/**
 * 第一次运行时的欢迎界面，稍候进入天气界面。
 */
public class InitActivity extends Activity {
	private static final long DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(InitActivity.this, Weather_page.class));
				finish();
			}
		}, DELAY);
	}
}
