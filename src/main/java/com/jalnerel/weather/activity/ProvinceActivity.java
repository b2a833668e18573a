/*
 * Lets the user add a city, either by browsing provinces or by searching for a name. onCreate
 * first imports the initial database when the iscopy flag is set, then loads the provinces on a
 * worker thread. A province click opens CityList, and onActivityResult passes an OK result up and
 * closes. A search replaces the list with matching Citys and swaps in SearchItemListener. Clicking
 * a result there saves the city, sets its status through DBHelper and returns it under
 * EXTRA_CHOOSE_CITY.
 */
package com.jalnerel.weather.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

/**
 * 城市列表视图
 */
public class ProvinceActivity extends Activity{

	private TextView iv_title;
	private String city;
	private EditText county;
	private ListView prov_list;
	private CityAdapter adapter;
	/**
	 * Holds the latest non-empty search result; the positions passed to SearchItemListener index
	 * into it.
	 */
	private List<Citys> foundCities;
	private List<String> provinces;

	private DBHelper dbHelper;
	private CityQuery cityQuery;
	private WeatherInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 加载布局文件
		setContentView(R.layout.provinces_list);

		iv_title=(TextView) findViewById(R.id.iv_title);
		iv_title.setText("添加城市");

		// 获取控件的引用
		county= (EditText) findViewById(R.id.edt_weather);
		prov_list = (ListView) findViewById(R.id.prov_list);

		// 实例化列表集合
		provinces = new ArrayList<String>();
		foundCities = new ArrayList<Citys>();
		info = WeatherInfo.getInstance(ProvinceActivity.this);

		// 获取是否需要导入数据库的标志
		boolean iscopy = info.getiscopy();

		// 导入初始数据库，成功后清除标志
		if (iscopy) {
			// The flag is cleared only when the import reports success, so a failed import is
			// tried again the next time this screen opens.
			if (ConstantUtils.importInitDatabase(ProvinceActivity.this)) {
				info.setiscopy(false);
			}
		}

		// 初始化类的对象
		dbHelper = new DBHelper(this);
		cityQuery = new CityQuery(this);

		// 省数据的显示
		AddProvincelist();
		prov_list.setOnItemClickListener(new MyListener());
	}


	/**
	 * 启动触发一个新的窗口
	 * @param	context 上下文
	 */
	public static void actionFilterDataLaunch (Context context) {
		// Uses request code REQUEST_EVENT_PROVINCES. context must be an Activity.
		Intent i = new Intent (context, ProvinceActivity.class);
		((Activity)context).startActivityForResult(i, ConstantUtils.REQUEST_EVENT_PROVINCES);
	}

	/**
	 * 搜索城市
	 */
	public void search(View v) {

		// 获取输入的城市名字符串
		city = county.getText().toString().trim();

		//如果输入为空，则吐司提醒
		if (!TextUtils.isEmpty(city)) {
			// An empty result leaves the previous list and listener in place and only shows a
			// toast.
			List<Citys> found = dbHelper.findName(city);
			if (found.size() > 0) {
				foundCities = found;
				adapter = new CityAdapter(ProvinceActivity.this, foundCities);
				prov_list.setAdapter(adapter);
				// After a search the list shows Citys instead of province names, so the click
				// listener is swapped to match.
				prov_list.setOnItemClickListener(new SearchItemListener());
			}else{
				ConstantUtils.mytoast(ProvinceActivity.this, "未找到该地区");
			}
		}else{
			ConstantUtils.mytoast(ProvinceActivity.this, "输入不能为空");
		}

	}


	/**
	 * 查询省数据并显示
	 */
	private void AddProvincelist(){
		new Thread(){
			public void run() {
				// Loaded on a worker thread; the adapter is built on the UI thread once the list
				// is ready.
				provinces = dbHelper.getAllProvinces();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter = new CityAdapter(ProvinceActivity.this,
								provinces,
								R.drawable.arrows_1);
						prov_list.setAdapter(adapter);

					}
				});

			};
		}.start();

	}

	/**
	 * 省列表的点击监听
	 */
	private class MyListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 获取省名
			String province = provinces.get(position);

			if (provinces != null && provinces.size() > 0) {
				CityList.actionLaunch(ProvinceActivity.this, province);
			}
		}
	}

	/**
	 * 搜索结果列表的点击监听
	 */
	private class SearchItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			String city = foundCities.get(position).getCityname();

			//	判断所选城市是否已经存在，如果存在，则吐司提醒
			if (!cityQuery.havedata(city)
					&& !city.equals(info.getlocation())) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(ConstantUtils.EXTRA_CHOOSE_CITY, city);
				data.putExtras(bundle);
				// setResult is called before finish so the caller receives the chosen city.
				setResult(Activity.RESULT_OK, data);

				cityQuery.add(city);
				// Status 2 marks the city as added, while DelectCity writes status 1 on removal.
				dbHelper.updatestatus(2, city);

				finish();
			} else {
				ConstantUtils.mytoast(ProvinceActivity.this,
						"该城市已经在列表中！");
			}
		}
	}

	public void black(View v){
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result and its data are passed up to the caller; the activity finishes after
		// any result it receives.
		if (resultCode == Activity.RESULT_OK) {
			setResult (Activity.RESULT_OK, data);
		}
		super.onActivityResult (requestCode, resultCode, data);
		finish();
	}


}
