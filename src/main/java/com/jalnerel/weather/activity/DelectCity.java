/*
 * Shows the saved cities in a list and lets the user remove them one at a time, then reports the
 * removed names back to the screen that opened it. onCreate loads the list off the main thread
 * through AddDelelist. An item click records clickedPosition and opens a full-screen popup in
 * showPoiInfo. Confirming in the popup deletes the city through CityQuery, updates its status
 * through DBHelper and appends it to delete. Both the back and done handlers call senddata before
 * finish, so the result is set before the activity closes.
 */
package com.jalnerel.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerel.weather.R;
import com.jalnerel.weather.adapter.CityAdapter;
import com.jalnerel.weather.dao.CityQuery;
import com.jalnerel.weather.dao.DBHelper;
import com.jalnerel.weather.util.ConstantUtils;
import com.jalnerel.weather.util.WeatherInfo;

import java.util.ArrayList;

/**
 * 移除列表视图
 */
public class DelectCity extends Activity {

	private ListView delect_list;
	private TextView iv_title, local_name;
	private CityAdapter adapter;
	/**
	 * citys backs the adapter and shrinks as cities are removed; delete collects removed names in
	 * click order and is what senddata returns.
	 */
	private ArrayList<String> citys, delete;
	/**
	 * Set by the list click listener and read by the popup's delete button, so the popup acts on
	 * the most recently clicked row.
	 */
	private int clickedPosition;
	private CityQuery cityQuery;
	private LinearLayout rl_parent;
	private RelativeLayout rl_outside_area;
	private PopupWindow popWin;

	private DBHelper dbHelper;
	private WeatherInfo info;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 加载布局文件
		setContentView(R.layout.delect_list);

		iv_title = (TextView) findViewById(R.id.iv_title);
		iv_title.setText("移除城市");

		cityQuery = new CityQuery(this);
		dbHelper = new DBHelper(this);

		delete = new ArrayList<String>();
		info = WeatherInfo.getInstance(DelectCity.this);
		citys = new ArrayList<String>();
		// 获取控件的引用
		delect_list = (ListView) findViewById(R.id.delect_list);
		local_name = (TextView) findViewById(R.id.local_name);

		rl_parent = (LinearLayout) findViewById(R.id.rl_parent);

		// 添加数据到移除列表
		AddDelelist();
		// 列表的监听
		delect_list.setOnItemClickListener(new DeleListener());
	}

	/**
	 * 移除列表的监听
	 */
	private class DeleListener implements AdapterView.OnItemClickListener {
		// 点击列表项后弹出删除提示框
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			clickedPosition = position;
			showPoiInfo();
		}
	}

	/**
	 * 添加数据到移除列表
	 */
	private void AddDelelist() {
		// The query runs on a worker thread, and the adapter is created and attached inside
		// runOnUiThread because views may only be touched on the UI thread.
		new Thread() {
			public void run() {
				citys = (ArrayList<String>) cityQuery.findAll();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						local_name.setText(info.getlocation());
						// Because of the null check the adapter is built only once; if it already
						// exists, the newly loaded citys list is not bound to it.
						if (adapter == null) {
							adapter = new CityAdapter(DelectCity.this, citys,
									R.drawable.icon_delect);
							delect_list.setAdapter(adapter);

						}
					}
				});
			};
		}.start();
	}

	/**
	 * 点击完成后的跳转处理
	 */
	public void finish(View v) {

		// senddata must run before finish so that setResult happens while the activity can still
		// deliver a result.
		senddata();
		finish();
	}

	/**
	 * 删除城市的提示信息框
	 */
	public void showPoiInfo() {

		// Passing null as the parent inflates the popup layout without attaching it to the
		// activity's view tree; the PopupWindow hosts it instead.
		View view = View.inflate(this, R.layout.popup_dele_info, null);

		popWin = new PopupWindow(this);
		popWin.setWidth(LayoutParams.MATCH_PARENT);
		popWin.setHeight(LayoutParams.MATCH_PARENT);
		// A full-screen, semi-transparent background dims the list behind the popup.
		popWin.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#44000000")));
		popWin.setContentView(view);
		popWin.setOutsideTouchable(true);
		popWin.showAtLocation(rl_parent, Gravity.TOP | Gravity.LEFT, 0, 0);

		rl_outside_area = (RelativeLayout) view
				.findViewById(R.id.rl_outside_area);
		rl_outside_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The y offset goes from 0 to 1.0 of the parent's height, sliding the popup
				// content down out of view over 300 ms before onAnimationEnd dismisses it.
				TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 1.0f);
				animation.setDuration(300);
				animation.setStartOffset(0);
				animation.start();
				view.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Dismisses directly without clearing popWin, unlike dismissPopupWindow.
						popWin.dismiss();
					}
				});

			}
		});

		// 删除按钮点击时候的处理
		view.findViewById(R.id.btn_del).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// clickedPosition holds the position from the last item click. The city is deleted
						// from storage, marked with status 1, dropped from the shown list and kept
						// in delete for the caller.
						String city = citys.get(clickedPosition);
						// 数据的删除更新
						cityQuery.delete(city);
						dbHelper.updatestatus(1, city);
						citys.remove(city);
						delete.add(city);
						adapter.notifyDataSetChanged();

						dismissPopupWindow();
					}
				});

		// 取消按钮点击的操作
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dismissPopupWindow();
					}
				});
	}

	/**
	 * 返回按钮
	 */
	public void black(View v) {
		senddata();
		finish();
	}

	/**
	 * 有删除的城市时，将数据传回去
	 */
	private void senddata() {

		// Result code DELECT_CITY is set only when at least one city was removed. Otherwise no result is set
		// here.
		if (delete.size() > 0) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("del", delete);
			data.putExtras(bundle);
			setResult(ConstantUtils.DELECT_CITY, data);
		}
	}

	/**
	 * 消除对话框
	 */
	private void dismissPopupWindow() {

		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
			// Clearing the reference keeps a later call from dismissing a window that is already
			// closed.
			popWin = null;
		}
	}
}
