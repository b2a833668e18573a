/*
 * Shows weather for a list of cities in a ViewPager, one page per city, with the located city at
 * index 0 and the saved cities after it. setData reads stored WeatherData for a city and draws it
 * through view_setData, or disables the controls that need data, spins the refresh icon and
 * requests a fetch. Fetch and location results come back as broadcasts to receiver, which redraws
 * only the selected page. citys and viewList stay parallel by index, and images holds one page dot
 * per page only while there are two or more cities. onActivityResult adds or removes cities and
 * keeps these lists in step.
 */
package com.jalnerel.weather.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerel.weather.R;
import com.jalnerel.weather.adapter.MyPageAdapter;
import com.jalnerel.weather.bean.CityData;
import com.jalnerel.weather.bean.DayData;
import com.jalnerel.weather.bean.LifeCard;
import com.jalnerel.weather.bean.WeatherData;
import com.jalnerel.weather.dao.CityQuery;
import com.jalnerel.weather.diyview.SpringProgressView;
import com.jalnerel.weather.util.ConstantUtils;
import com.jalnerel.weather.util.SaveWeatherUtils;
import com.jalnerel.weather.util.SpeechUtilOffline;
import com.jalnerel.weather.util.WeatherInfo;
import com.jalnerel.weather.util.WeatherRequestUtil;
import com.jalnerel.weather.util.WeatherUtils;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.miriria.appupdater.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 天气预报显示界面
 * 
 */
public class Weather_page extends Activity implements View.OnClickListener {
	protected static final String TAG = "Weather_page";
	private WeatherInfo info;
	private TextView tv_weather_title;
	private ImageView iv_refresh, iv_sound_refresh;
	private Button btn_suggest;
	private Animation animation;
	/**
	 * forecast_IVs holds the speaker icons for tomorrow, the day after and the third day, in that
	 * order. images holds the page dots in page order.
	 */
	private List<ImageView> forecast_IVs,images;
	/**
	 * The six life-card description TextViews in row-major order, paired by index with the card
	 * string array in setLifeCards.
	 */
	private List<TextView> allcard;
	private LinearLayout first_day, second_day, third_day,page_num;
	private WeatherUtils datautils;
	private SaveWeatherUtils getdata;
	private SimpleDateFormat sdf;
	/**
	 * dayDatas and lifeCards hold the data of the city drawn last, and the voice and suggestion
	 * handlers read them.
	 */
	private List<DayData> dayDatas;
	private List<LifeCard> lifeCards;
	private Calendar cal;
	private SimpleDateFormat sdf2;
	private LinearLayout rl_parent, linear, lifeCardLinear;
	private ImageFetcher mImageFetcher;
	private TextView tvpm;
	private TextView pmMark;
	private ViewPager viewpager;
	private LayoutInflater inflater;
	private List<View> viewList;
	private SaveWeatherUtils utils;
	public final int TS_TIME = 15;
	private String[] card;
	/**
	 * Index 0 is the located city and the saved cities follow. Each index matches the same index
	 * in viewList.
	 */
	private List<String> citys;
	private CityQuery cityQuery;
	private MyPageAdapter adapter;
	private static final long ANIMATION_DURATION = 1000;
	private PopupWindow popWin;
	private RelativeLayout rl_outside_area;
	/**
	 * 6*60*60*1000 = 21,600,000 ms, six hours; setData refetches stored data older than this.
	 */
	private static long TIME = 6*60*60*1000;
	/**
	 * Index of the selected page in citys and viewList, set by onPageSelected and clamped after
	 * deletions.
	 */
	private int currentPage = 0;
	private SpeechUtilOffline speech;
	private SpringProgressView jianbian;
	/**
	 * Located city read in initView; SetViewList puts it at the front of citys.
	 */
	public String city = null;

	/*
	 * 广播接收器
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A new location replaces page 0's city and jumps to that page. Nothing is drawn here;
			// drawing waits for get_data_success. With no stored data the data-reading buttons are
			// disabled first.
			if (intent.getAction().equals("get_location_ok")) {
				String city = intent.getStringExtra("location");
				citys.set(0, city);
				adapter.notifyDataSetChanged();
				WeatherData data = getdata.readweather(city);
				if (data == null) {
					clickforbid();
				}
				viewpager.setCurrentItem(0);
				datautils.weatherDatas(WeatherRequestUtil.getW_Url(city));
			}

			// A failed fetch only stops the spinning refresh icon and shows a toast; the page
			// keeps what it showed.
			if (intent.getAction().equals("get_data_fail")) {
				iv_refresh.clearAnimation();
				ConstantUtils.mytoast(Weather_page.this,
						getResources().getString(R.string.net_problem));
			}

			// The data is read back from storage by the city name in the extra, not taken from the
			// intent.
			if (intent.getAction().equals("get_data_success")) {
				WeatherData data = getdata.readweather(intent
						.getStringExtra("city"));
				// Only data for the city of the page currently shown is drawn; another page draws
				// its stored data when it is selected.
				if (citys.get(currentPage).equals(data.results.get(0).currentCity)) {
					view_setData(data.results, viewList.get(currentPage));
				}
			}

			if (intent.getAction().equals("get_location_fail")) {
				ConstantUtils.mytoast(Weather_page.this,
						getResources().getString(R.string.location_fail));
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_page_first);

		// Gradient bar for PM2.5; pm_show reads its pixel width to place the mark.
		jianbian = (SpringProgressView) findViewById(R.id.jianbian);
		speech = SpeechUtilOffline.getInstance(this);
		images = new ArrayList<ImageView>();
		getdata = SaveWeatherUtils.getInstance(this);
		info = WeatherInfo.getInstance(this);
		datautils = WeatherUtils.getInstance(this);
		utils = SaveWeatherUtils.getInstance(this);
		card = getResources().getStringArray(R.array.lifecard);
		allcard = new ArrayList<TextView>();

		// initView must run before initCard, because initCard reads lifeCardLinear, which initView
		// assigns.
		initView();
		initCard();

		// On the first run only the flag is cleared; on later runs a location lookup starts, and
		// its result arrives as get_location_ok or get_location_fail.
		if (info.getisfirsttime()) {
			info.setisfirsttime(false);
		} else {
			datautils.getLocation();

		}
		// Queued on the view so it runs after layout; setData reaches pm_show, which needs a
		// non-zero jianbian width.
		jianbian.post(new Runnable() {
			public void run() {

				SetViewList();
			}
		});
		viewpager.setOnPageChangeListener(new MyPageChangeListener());
		// Returning false lets the ViewPager still handle the touch after its parent is told not
		// to intercept.
		viewpager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 当拖动ViewPager的时候,不允许上下滚动
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		//获取更新
		 AppUtil.startUpdateCheckService(81, this, false);
	}

	/**
	 * Expects three rows, each with its cards at children 0 and 2, and each card's description
	 * TextView at child 1. This gives six TextViews, so card needs at least six entries.
	 */
	private void initCard() {
		for (int row = 0; row < 3; row++) {
			LinearLayout cardLinear = (LinearLayout) lifeCardLinear
					.getChildAt(row);
			for (int column = 0; column < 2; column++) {

				LinearLayout cardItem = (LinearLayout) cardLinear.getChildAt(column * 2);
				TextView card_des = (TextView) cardItem.getChildAt(1);
				allcard.add(card_des);
			}
		}

	}

	private void initView() {
		rl_parent = (LinearLayout) findViewById(R.id.rl_parent);
		cal = Calendar.getInstance();
		mImageFetcher = new ImageFetcher(this, 30);
		mImageFetcher.setImageFadeIn(false);
		sdf = new SimpleDateFormat("MM/dd HH:mm");
		sdf2 = new SimpleDateFormat("yyyy年MM月dd日");

		findViewById(R.id.tv_back).setOnClickListener(this);

		tv_weather_title = (TextView) findViewById(R.id.tv_title);
		forecast_IVs = new ArrayList<ImageView>();
		pmMark = (TextView) findViewById(R.id.nullwidth);
		findViewById(R.id.tv_menu).setOnClickListener(this);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(this);

		iv_sound_refresh = (ImageView) findViewById(R.id.iv_sound_refresh);
		iv_sound_refresh.setOnClickListener(this);

		//查看更多建议
		btn_suggest = (Button) findViewById(R.id.btn_suggest);
		btn_suggest.setOnClickListener(this);
		

		forecast_IVs.add((ImageView) findViewById(R.id.iv_sound_tomorrow));
		forecast_IVs.add((ImageView) findViewById(R.id.iv_sound_after_day));
		forecast_IVs.add((ImageView) findViewById(R.id.iv_sound_after_day_max));

		forecast_IVs.get(0).setOnClickListener(this);
		forecast_IVs.get(1).setOnClickListener(this);
		forecast_IVs.get(2).setOnClickListener(this);

		page_num = (LinearLayout) findViewById(R.id.page_num);

		animation = animation();

		first_day = (LinearLayout) findViewById(R.id.first_day);

		second_day = (LinearLayout) findViewById(R.id.second_day);

		third_day = (LinearLayout) findViewById(R.id.third_day);
		// Below 720 px the three forecast columns are sized for 1.5 times the screen so they
		// scroll, and a hint is shown. Example: 480 becomes 720, so each column is 240; at 1080
		// each column is 360 and scrolling is blocked.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		if (width < 720) {

			width = (int) (1.5 * width);
			findViewById(R.id.sh_next).setVisibility(View.VISIBLE);
		} else {
			HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.ScrollView);
			scrollView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {

					// Consuming every touch keeps the scroll view from scrolling on wide screens.
					return true;
				}
			});
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) first_day
				.getLayoutParams();
		lp.width = width / 3;
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) second_day
				.getLayoutParams();
		lp1.width = width / 3;
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) third_day
				.getLayoutParams();
		lp2.width = width / 3;

		// 显示空气质量
		findViewById(R.id.air_quility).setOnClickListener(this);

		linear = (LinearLayout) findViewById(R.id.days_linearLayout);
		lifeCardLinear = (LinearLayout) findViewById(R.id.life_card_linear);

		tvpm = (TextView) findViewById(R.id.tvpm);
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		viewList = new ArrayList<View>();
		citys = new ArrayList<String>();
		inflater = LayoutInflater.from(this);
		cityQuery = new CityQuery(this);

		city = info.getlocation();
		tv_weather_title.setText(city);

		IntentFilter filter = new IntentFilter();
		filter.addAction("get_data_success");
		filter.addAction("get_data_fail");
		filter.addAction("get_location_ok");
		filter.addAction("get_location_fail");
		// Registered here and unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_back:

			finish();
			break;

		case R.id.tv_menu: // 显示popWin
			showPoiInfo();
			break;

		case R.id.iv_refresh:

			// Refreshes the selected page's city. With no stored data the data-reading buttons
			// stay disabled until data arrives. The spinner stops in view_setData or on
			// get_data_fail.
			String sCity = citys.get(currentPage);
			WeatherData data = getdata.readweather(sCity);
			if (data == null) {
				clickforbid();
			}
			
			datautils.weatherDatas(WeatherRequestUtil.getW_Url(sCity));
			iv_refresh.startAnimation(animation);
			break;
		case R.id.iv_sound_refresh:

			// Speaks today's date and the first life card's text from lifeCards, as set by
			// view_setData.
			String today = "今天：,";
			today += sdf2.format(new Date()) + ",";

			today += lifeCards.get(0).des;
			playvoice(today);

			break;
		case R.id.iv_sound_tomorrow:

			// dayDatas index 0 is today and indexes 1 to 3 are the next three days, so this and
			// the next two cases need at least four entries.
			String next = WeatherRequestUtil.strdu(dayDatas.get(1).temperature);
			String next_data = "明天：" + dayDatas.get(1).weather + "," + next;
			playvoice(next_data);

			break;
		case R.id.iv_sound_after_day:
			String after = WeatherRequestUtil.strdu(dayDatas.get(2).temperature);
			String after_data = "后天 ：" + dayDatas.get(2).weather + "," + after;
			playvoice(after_data);

			break;
		case R.id.iv_sound_after_day_max:

			String fourth = WeatherRequestUtil.strdu(dayDatas.get(3).temperature);
			String fourth_data = "大后天 ：" + dayDatas.get(3).weather + "," + fourth;
			playvoice(fourth_data);

			break;

		case R.id.air_quility: // 空气质量
			// The title holds the shown city's name, passed as a CharSequence extra.
			Intent intent = new Intent(this, AirQuilityShowActivity.class);

			intent.putExtra("city", tv_weather_title.getText());
			startActivity(intent);

			break;

			
		case R.id.btn_suggest: //提示
			// lifeCards must hold at least five entries, because indexes 2 and 4 are read.
			if (lifeCards != null) {
				OneBtnTipsDialog wdialog = new OneBtnTipsDialog(this,
						lifeCards.get(2).des, lifeCards.get(4).des);
				wdialog.show();
			}
			
			
			break;
		default:
			break;
		}
	}

	/**
	 * Works as a toggle: a tap while speech is playing only stops it, and the next tap plays the
	 * new text.
	 */
	private void playvoice(String data) {
		if (speech.isPlaying()) {

			speech.stop();
		} else {

			speech.play(data);

		}

	}

	/**
	 * Disables every control that reads dayDatas or lifeCards. iv_refresh stays enabled so a fetch
	 * can be retried.
	 */
	private void clickforbid() {
		forecast_IVs.get(0).setEnabled(false);
		forecast_IVs.get(1).setEnabled(false);
		forecast_IVs.get(2).setEnabled(false);
		iv_sound_refresh.setEnabled(false);
		btn_suggest.setEnabled(false);

	}

	/**
	 * Also enables iv_refresh, which clickforbid leaves untouched.
	 */
	private void clickenable() {
		forecast_IVs.get(0).setEnabled(true);
		forecast_IVs.get(1).setEnabled(true);
		forecast_IVs.get(2).setEnabled(true);
		iv_sound_refresh.setEnabled(true);
		btn_suggest.setEnabled(true);
		iv_refresh.setEnabled(true);

	}

	/**
	 * view_page
	 */
	private void SetViewList() {
		// Replaces the empty list from initView with the saved cities and puts the located city at
		// index 0.
		citys = cityQuery.findAll();
		citys.add(0, city);
		// A single city gets one page and no dots. Otherwise each city gets a page and a dot, and
		// the first dot is marked as selected.
		if (citys.size() <= 1) {
			View itemView = inflater.inflate(R.layout.view_list, null);

			viewList.add(itemView);

		} else {
			for (int i = 0; i < citys.size(); i++) {
				View itemView = inflater.inflate(R.layout.view_list, null);
				ImageView iv = new ImageView(this);
				if (i == 0) {
					iv.setImageResource(R.drawable.page_2);
				} else {
					iv.setImageResource(R.drawable.page_1);
				}
				page_num.addView(iv);
				images.add(iv);
				viewList.add(itemView);
			}
		}
		adapter = new MyPageAdapter(this, viewList);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);

		// Selecting item 0 when it is already current does not reach onPageSelected, so page 0 is
		// drawn directly here.
		setData(city, 0);

	}

	/**
	 * Uses only the first CityData. Stores its day and life-card lists in the fields the click
	 * handlers read, then enables or disables those controls. The spinner is stopped either way.
	 */
	private void view_setData(List<CityData> results, View itemView) {
		dayDatas = results.get(0).weather_data;
		lifeCards = results.get(0).index;
		if (dayDatas == null || lifeCards == null) {
			clickforbid();
			iv_refresh.clearAnimation();
		}else
		{
			clickenable();
			iv_refresh.clearAnimation();
		}

		// 更新时间
		TextView tv_update = (TextView) findViewById(R.id.tv_update_time);
		// Shows the time of drawing, which for stored data can be later than the fetch itself.
		tv_update.setText(" " + "更新时间:" + sdf.format(new Date()));
		if (dayDatas != null) setWeather(dayDatas, itemView);
		if (lifeCards != null) setLifeCards(lifeCards);
		// Title, update time and PM bar are activity-level views shared by all pages; only the
		// weather views come from itemView.
		tv_weather_title.setText(results.get(0).currentCity);
		pm_show(results.get(0).pm25);

	}

	/**
	 * 
	 * 显示pm2.5指数
	 * @param pm
	 */
	private void pm_show(String pm) {

		// Bar width in pixels; pm must be a decimal integer string when not empty.
		int barWidth = jianbian.getWidth();
		if (!TextUtils.isEmpty(pm)) {

			int pmValue = Integer.valueOf(pm);
			// barWidth / 250 is integer division, so markWidth is PM times whole pixels per index
			// unit. Example: barWidth = 500 gives 2 per unit, PM 80 gives markWidth = 160.
			float markWidth = barWidth / 250 * pmValue;
			// A mark that would reach the bar's end is drawn at four fifths of it. Example:
			// barWidth 500 and PM 300 give 600, so the width is 400.
			if ((int) markWidth < barWidth) {
				pmMark.setWidth((int) markWidth);
			} else {
				pmMark.setWidth(barWidth / 5 * 4);
			}

			String strpm = null;
			// Same whole pixels per index unit as markWidth. With barWidth below 250, both this
			// and markWidth are 0.
			float unitWidth = barWidth / 250;

			// Bands are 0-50 优, up to 100 良, up to 150 中, above that 差. When markWidth is 0 the
			// label is set to null.
			if (markWidth != 0) {
				// Example: unit 2 and PM 80 give markWidth 160, which is at most 200, so 良.
				if (markWidth <= 50 * unitWidth) {
					strpm = "优";

				} else if (markWidth <= 100 * unitWidth) {
					strpm = "良";
				} else if (markWidth <= 150 * unitWidth) {
					strpm = "中";
				} else {
					strpm = "差";

				}

			}
			tvpm.setText(strpm);

		} else {
			// With no PM value the mark is hidden and 暂无 is shown.
			pmMark.setWidth(0);

			tvpm.setText("暂无");
		}

	}

	private void setLifeCards(List<LifeCard> lifeCards) {
		// For each slot, every life card whose tipt contains card[i] writes tipt and zs. When
		// several match the last one wins, and a slot with no match keeps its earlier text.
		for (int i = 0; i < allcard.size(); i++) {
			String item = card[i];
			TextView tv = allcard.get(i);
			for (int j = 0; j < lifeCards.size(); j++) {
				LifeCard lifecard = lifeCards.get(j);
				if (lifecard.tipt.indexOf(item) != -1) {

					tv.setText(lifecard.tipt + "\n" + lifecard.zs);
				}

			}
		}

	}

	private void setWeather(List<DayData> dayDatas, View itemView) {
		String weather = dayDatas.get(0).weather;
		LinearLayout background = (LinearLayout) itemView
				.findViewById(R.id.ll_background);
		// Checked in order 晴, then 雨, then 云 or 阴, so text holding both 晴 and 雨 gets the sunny
		// background. With no match the background is left as it was.
		if (weather.indexOf("晴") != -1) {
			background.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.weather_sunny_simple));
		} else if (weather.indexOf("雨") != -1) {
			background.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.weather_rainy_simple));
		} else if (weather.indexOf("云") != -1 || weather.indexOf("阴") != -1) {
			background.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.weather_cloudy_simple));
		}

		// Today's date, weather, wind, icon and temperature go into the page's own views.
		TextView tv0 = (TextView) itemView
				.findViewById(R.id.day0_temperature_tv0);
		tv0.setText(WeatherRequestUtil.strSet(dayDatas.get(0).date));
		tv0 = (TextView) itemView.findViewById(R.id.day0_weather_tv0);
		tv0.setText(weather + "  " + dayDatas.get(0).wind);
		ImageView iv = (ImageView) itemView.findViewById(R.id.day0_weather_iv0);
		mImageFetcher.loadImage(dayDatas.get(0).dayPictureUrl, iv);

		tv0 = (TextView) itemView.findViewById(R.id.day0_temperature_tv1);
		tv0.setText("  体感  " + dayDatas.get(0).temperature);

		// Fills the three forecast columns from dayDatas indexes 1 to 3.
		for (int i = 0; i < 3; i++) {

			String strDay = "";
			switch (i) {
			case 0:
				strDay = "明天";
				break;
			case 1:
				strDay = "后天";
				break;
			case 2:
				strDay = "大后天";
				break;
			}
			int d = i + 1;
			// In each column, child 1 is the day label, child 2 the icon and child 3 the weather
			// and temperature.
			LinearLayout dayLinear = (LinearLayout) linear.getChildAt(i);
			TextView tv1 = (TextView) dayLinear.getChildAt(1);
			try {
				// Round-trips through sdf, which keeps only month, day, hour and minute; the year
				// is then set back, so d added days cross a leap day rightly.
				cal.setTime(sdf.parse(sdf.format(new Date())));
			} catch (ParseException e) {

				e.printStackTrace();
			}
			cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
			// Adding days rolls the month and year. Example: 12/31 plus 1 gives 01/01 of the next
			// year.
			cal.add(Calendar.DAY_OF_YEAR, d);
			String nextDate = WeatherRequestUtil.strDate(sdf.format(cal
					.getTime()));
			tv1.setText(strDay + "\n" + nextDate + dayDatas.get(d).date);
			ImageView iv1 = (ImageView) dayLinear.getChildAt(2);
			// Clears the icon background to transparent before the image loads.
			iv1.setBackgroundColor(0);
			mImageFetcher.loadImage(dayDatas.get(d).dayPictureUrl, iv1);
			TextView tv2 = (TextView) dayLinear.getChildAt(3);
			tv2.setText(dayDatas.get(d).weather + "\n"
					+ dayDatas.get(d).temperature);

		}

	}

	/**
	 * One full turn per second, repeated until clearAnimation. The single instance is shared by
	 * every start on iv_refresh.
	 */
	private Animation animation() {

		RotateAnimation rotate = new RotateAnimation(0, 359,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
		rotate.setFillAfter(true);
		rotate.setRepeatCount(Animation.INFINITE); // 设置重复次数
		rotate.setDuration(ANIMATION_DURATION);// 设置动画持续时间
		return rotate;
	}

	/**
	 * Builds a new full-screen popup with a translucent background on each call and keeps it in
	 * popWin.
	 */
	private void showPoiInfo() {

		View view = View.inflate(this, R.layout.popup_poi_info, null);

		popWin = new PopupWindow(this);
		popWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popWin.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popWin.setBackgroundDrawable(new ColorDrawable(
				Color.parseColor("#44000000")));
		popWin.setContentView(view);
		popWin.setOutsideTouchable(true);
		popWin.showAtLocation(rl_parent, Gravity.LEFT | Gravity.TOP, 0, 0);
		rl_outside_area = (RelativeLayout) view
				.findViewById(R.id.rl_outside_area);
		// Slides the content down by its own height over 300 ms, then dismisses. popWin is not
		// cleared here; dismissPopupWindow's isShowing check covers that.
		rl_outside_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 1f);
				animation.setDuration(300);
				animation.setStartOffset(0);
				animation.start();
				view.startAnimation(animation);
				// 动画的监听
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						popWin.dismiss();
					}
				});

			}
		});
		// 添加城市
		view.findViewById(R.id.btn_add).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProvinceActivity
								.actionFilterDataLaunch(Weather_page.this);
						dismissPopupWindow();

					}
				});
		// 删除城市
		view.findViewById(R.id.btn_del).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Weather_page.this,
								DelectCity.class);

						// Request code DELECT_CITY; the deletion result is recognised by the same
						// result code in onActivityResult.
						startActivityForResult(intent, ConstantUtils.DELECT_CITY);
						dismissPopupWindow();

					}
				});
		// 取消按钮
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissPopupWindow();

					}
				});
	}

	/**
	 * 关闭popupWindow
	 */
	private void dismissPopupWindow() {
		// Returns quietly when no popup exists or it is already closed, so it can be called from
		// any path.
		if (popWin == null || !popWin.isShowing()) {
			return;
		}
		popWin.dismiss();
		// Cleared so a later call returns early.
		popWin = null;
	}

	/**
	 * 销毁广播
	 */
	protected void onDestroy() {
		super.onDestroy();

		// The popup is closed before the window goes away, then the receiver registered in
		// initView is removed.
		dismissPopupWindow();

		if (receiver != null) {
			unregisterReceiver(receiver);
		}

	}

	/**
	 * Cached data is drawn at once, and a fetch follows only when it is stale. With no cache, the
	 * buttons that read dayDatas and lifeCards stay disabled and the spinner runs until a broadcast
	 * arrives.
	 */
	private void setData(String city,int position){
		
		//检测数据是否在本地，如果没有，主动请求数据
		WeatherData data = getdata.readweather(city);
		// position must index both citys and viewList. Example: updated 7 hours ago gives
		// 25,200,000 ms, which is above TIME, so a fetch starts after the stored data is drawn.
		if(data != null){
			long now = System.currentTimeMillis();
			long updateTime = info.getupdatetime(city);
			view_setData(data.results, viewList.get(position));
			if(now - updateTime  > TIME){
				datautils.weatherDatas(WeatherRequestUtil.getW_Url(city));
			}
		}else{
			clickforbid();
			iv_refresh.startAnimation(animation);
			datautils.weatherDatas(WeatherRequestUtil.getW_Url(city));
		}
	}

	/**
	 * Resets all dots, then marks the selected one; images needs an entry at position, so callers
	 * use it only with two or more cities.
	 */
	private void showImgs(int position){
		
		for (ImageView view : images) {
			view.setImageResource(R.drawable.page_1);
		}

		images.get(position).setImageResource(R.drawable.page_2);
		
	}
	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Set before setData so a get_data_success broadcast for this city draws into this
			// page.
			currentPage = position;
			String sCity = citys.get(position);
			
			tv_weather_title.setText(sCity);

			//数据生成
			setData(sCity,position);
			if (citys.size() > 1) {
		
				showImgs(position);

			}

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Adds one page for the chosen city; data must be non-null and carry extras.
		if (resultCode == RESULT_OK) {
			String chosenCity = data.getExtras().getString(ConstantUtils.EXTRA_CHOOSE_CITY);
			citys.add(chosenCity);
			View itemView = inflater.inflate(R.layout.view_list, null);
			viewList.add(itemView);
			// Going from one city to two creates dots for both pages, with the first marked. Each
			// later city adds one unmarked dot.
			if (citys.size() == 2) {
				for (int i = 0; i < 2; i++) {

					ImageView iv = new ImageView(this);
					iv.setImageResource(R.drawable.page_1);
					if (i == 0)
						iv.setImageResource(R.drawable.page_2);
					page_num.addView(iv);
					images.add(iv);
				}
			} else if (citys.size() > 2) {
				ImageView iv = new ImageView(this);
				iv.setImageResource(R.drawable.page_1);
				page_num.addView(iv);
				images.add(iv);
			}

			adapter.notifyDataSetChanged();

		}
		// Result code DELECT_CITY carries the list of deleted city names under "del". RESULT_OK
		// carries one added city under EXTRA_CHOOSE_CITY.
		if (resultCode == ConstantUtils.DELECT_CITY) {
			// Each name is removed from citys by value, while one view and one dot are dropped at
			// index 1, so the counts of citys, viewList and dots stay equal. The city's stored
			// data is also removed.
			ArrayList<String> del = data.getExtras()
					.getStringArrayList("del");
			for (String c : del) {
				// 去除集合中的数据
				citys.remove(c);
				// 移除view
				viewList.remove(1);

				// 清除本地数据
				utils.removedata(c);

				// 点移除
				page_num.removeViewAt(1);
				images.remove(1);
			}
			int size = citys.size();
			// One remaining city shows no dots, so all are removed.
			if(size <2){
				page_num.removeAllViews();
				images.removeAll(images);
			}
			
			// size becomes the last valid index. Example: four cities, page 3 selected, two
			// deleted, so size 1 and currentPage 1.
			size = size -1;
			if(currentPage > size){
				currentPage = size;
			}
			adapter.notifyDataSetChanged();
			viewpager.setCurrentItem(currentPage);
			String title = citys.get(currentPage);
			tv_weather_title.setText(title);
			// 刷新数据
			setData(title, currentPage);
			
			// Dots are marked only when at least two cities remain.
			if(size > 0){
				showImgs(currentPage);
			}
			
		}
	}
}
