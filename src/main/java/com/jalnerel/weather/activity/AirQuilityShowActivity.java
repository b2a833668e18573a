/*
 * Shows air-quality readings for the city passed in the "city" intent extra. onCreate binds the
 * views, puts the screen into its loading state and calls requestAirQuality, which sends an
 * asynchronous GET built from the three URL pieces, the city and the current time. On success the
 * response's showapi_res_body is checked for a no-data message, and otherwise its "pm" object goes
 * to parseJSONString, which copies eight readings into the text views. Network failure, the
 * no-data case and parse errors all go through showdialog, whose only button closes the activity.
 */
package com.jalnerel.weather.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerel.weather.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空气质量
 * 
 */
public class AirQuilityShowActivity extends Activity implements View.OnClickListener {
	/**
	 * The request URL is url1 + city + url2 + timestamp + url3, so url2 and url3 start with '&' to
	 * append more query parameters.
	 */
	private static String url1 = "https://route.showapi.com/104-29?city=";
	private static String url2 = "&showapi_appid=YOUR_APP_ID&showapi_timestamp=";
	private static String url3 = "&showapi_sign=YOUR_API_SIGN";
	private SimpleDateFormat timeFormat;
	private LinearLayout loadDialog;
	private TextView CO_level;
	private TextView air_rank;
	private TextView air_level;
	private TextView NO2_level;
	private TextView SO2_level;
	private TextView pm_level;
	private TextView ozone_level;
	private TextView PM10_level;
	private String city = null;
	private FrameLayout rl_parent;
	private LinearLayout ll_quality;
	private TextView tv_air_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality_air);
		tv_air_title = (TextView) findViewById(R.id.tv_title);
		city = getIntent().getStringExtra("city");
		rl_parent = (FrameLayout) findViewById(R.id.rl_parent);
		ll_quality = (LinearLayout) findViewById(R.id.ll_quality);
		loadDialog = (LinearLayout) findViewById(R.id.weather_load);
		findViewById(R.id.tv_menu).setVisibility(View.INVISIBLE);
		tv_air_title.setText(city);
		findViewById(R.id.tv_back).setOnClickListener(this);
		// Year down to second with no separators gives a 14-digit timestamp; a time of 9:05:07
		// ends in 090507.
		timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		initview();
		// Grey background and loading view stay until a usable response arrives; onSuccess
		// switches them back, and any other answer shows a dialog that closes the screen.
		rl_parent.setBackgroundColor(0xff939393);
		loadDialog.setVisibility(View.VISIBLE);
		ll_quality.setVisibility(View.INVISIBLE);
		requestAirQuality();
	}

	/**
	 * Must run before any response arrives, because parseJSONString writes to these fields.
	 */
	private void initview() {
		air_level = (TextView) findViewById(R.id.air_level);
		air_rank = (TextView) findViewById(R.id.air_rank);
		NO2_level = (TextView) findViewById(R.id.NO2_level);
		SO2_level = (TextView) findViewById(R.id.SO2_level);
		pm_level = (TextView) findViewById(R.id.pm_level);
		ozone_level = (TextView) findViewById(R.id.ozone_level);
		CO_level = (TextView) findViewById(R.id.CO_level);
		PM10_level = (TextView) findViewById(R.id.PM10_level);
	}

	private void requestAirQuality() {
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// Any HTTP error status or connection failure lands here; closing the dialog
				// finishes the activity.
				showdialog(R.string.net_problem);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				try {
					// Decoding as UTF-8 before parsing lets the Chinese marker text below be
					// matched.
					String all = new String(data, "utf-8");
					// The body is read as a string, so the no-data check works on raw text and the
					// same string is parsed again as an object.
					all = new JSONObject(all).getString("showapi_res_body");
					if (all.contains("找不到此城市数据")) {
						showdialog(R.string.no_aqi_data);
					} else {
						// getString throws JSONException if "pm" is absent; the catch below then
						// shows no_aqi_data instead.
						String pm = new JSONObject(all).getString("pm");
						// Fully transparent colour clears the grey loading background set in
						// onCreate.
						rl_parent.setBackgroundColor(0x00ffffff);
						ll_quality.setVisibility(View.VISIBLE);
						loadDialog.setVisibility(View.INVISIBLE);
						parseJSONString(pm);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showdialog(R.string.no_aqi_data);
				}
			}

		};
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url1 + city + url2 + timeFormat.format(new Date()) + url3, responseHandler);
	}

	protected void showdialog(int message) {
		final OneBtnTipsDialog dialog = new OneBtnTipsDialog(this, R.style.Diy_Dialog, message, "确定");
		dialog.setClickListener(new OneBtnTipsDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				dialog.dismiss();
				AirQuilityShowActivity.this.finish();
			}
		});
		// The response may arrive after the user has left with back, and Android cannot show a
		// dialog over a finishing activity.
		if (!isFinishing()) {
			dialog.show();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * All eight reads come before any setText, so one missing key throws before the first view is
	 * changed and leaves every view as it was.
	 */
	private void parseJSONString(String jsonstring) {
		try {
			JSONObject all = new JSONObject(jsonstring);
			String aqi = all.getString("aqi");
			String quality = all.getString("quality");
			String no2 = all.getString("no2");
			String so2 = all.getString("so2");
			String pm2_5 = all.getString("pm2_5");
			String o3 = all.getString("o3");
			String co = all.getString("co");
			String pm10 = all.getString("pm10");

			air_level.setText(aqi);
			air_rank.setText(quality);
			NO2_level.setText(no2);
			SO2_level.setText(so2);
			pm_level.setText(pm2_5);
			ozone_level.setText(o3);
			CO_level.setText(co);
			PM10_level.setText(pm10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
