/*
 * Lists the cities of one province so the user can pick one, and returns the choice to the caller.
 * actionLaunch starts it for a result with the province name as an extra. onCreate loads that
 * province's cities from DBHelper on a background thread and attaches a CityAdapter on the UI
 * thread. A tap on a city already stored through CityQuery, or equal to the current location from
 * WeatherInfo, only shows a dialog. Any other city is recorded and returned with RESULT_OK.
 */
package com.jalnerel.weather.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerel.weather.R;
import com.jalnerel.weather.adapter.CityAdapter;
import com.jalnerel.weather.bean.Citys;
import com.jalnerel.weather.dao.CityQuery;
import com.jalnerel.weather.dao.DBHelper;
import com.jalnerel.weather.util.ConstantUtils;
import com.jalnerel.weather.util.WeatherInfo;

import java.util.ArrayList;
import java.util.List;

public class CityList extends Activity {
	private static final String EXTRA_PROVINCE = "Province";
	private ListView city_list;
	private CityAdapter adapter;
	private List<String> cities;
	/**
	 * Built by AddCitylist; MyListener indexes it by list position, which matches the adapter's
	 * rows because the adapter is created from this list.
	 */
	private List<Citys> citylist;
	private DBHelper dbHelper;
	private WeatherInfo info;
	private CityQuery cityQuery;
	private TextView tv_weather_title;
	private String provName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);

		city_list = (ListView) findViewById(R.id.city_list);
		tv_weather_title = (TextView) findViewById(R.id.iv_title);
		provName = getIntent().getStringExtra(EXTRA_PROVINCE);
		tv_weather_title.setText(provName);
		info = WeatherInfo.getInstance(this);
		cityQuery = new CityQuery(this);
		dbHelper = new DBHelper(this);
		cities = new ArrayList<String>();
		citylist = new ArrayList<Citys>();
		AddCitylist();
		city_list.setOnItemClickListener(new MyListener());
	}

	/**
	 * The context must be an Activity because of the cast. Request code REQUEST_EVENT_CITY lets the
	 * caller match the result.
	 */
	public static void actionLaunch(Context context, String parent) {
		Intent i = new Intent(context, CityList.class);
		i.setAction(ConstantUtils.ACTION_CHOOSE_CITY);
		i.putExtra(EXTRA_PROVINCE, parent);
		((Activity) context).startActivityForResult(i, ConstantUtils.REQUEST_EVENT_CITY);
	}

	private class MyListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String cityName = citylist.get(position).getCityname();
			// Both checks are needed: a city is refused if it is already saved or if it is the
			// current location.
			if (cityQuery.havedata(cityName) || cityName.equals(info.getlocation())) {
				showrepeatdialog();
				return;
			}
			// The city is saved and given status 2 before being returned under the EXTRA_CHOOSE_CITY
			// key with RESULT_OK.
			cityQuery.add(cityName);
			dbHelper.updatestatus(2, cityName);
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(ConstantUtils.EXTRA_CHOOSE_CITY, cityName);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			CityList.this.finish();
		}
	}

	private void AddCitylist() {
		// The database read runs off the main thread; the views are touched only inside
		// runOnUiThread.
		new Thread() {
			public void run() {
				citylist = dbHelper.getcityandstatus(provName);
				runOnUiThread(new Runnable() {
					public void run() {
						// On the first load no adapter exists yet, so one is created; later calls
						// only refresh it.
						if (adapter == null) {
							adapter = new CityAdapter(CityList.this, citylist);
							city_list.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * The View parameter suits an onClick attribute in the layout; finishing without setResult
	 * gives the caller RESULT_CANCELED.
	 */
	public void black(View V) {
		this.finish();
	}

	/**
	 * Confirming only dismisses the dialog, so the user stays on the list and can pick another
	 * city.
	 */
	public void showrepeatdialog() {
		final OneBtnTipsDialog dialog = new OneBtnTipsDialog(this, R.style.Diy_Dialog, R.string.exist, "确定");
		dialog.setClickListener(new OneBtnTipsDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
