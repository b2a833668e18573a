/*
 * Covers adding and deleting kept cities across ProvinceActivity, CityList, DelectCity and
 * Weather_page. Each screen is built alone with Robolectric, and its result is handed back by hand
 * with receiveResult, so a test replays the chain of startActivityForResult calls in order. Stored
 * state is checked through CityQuery.havedata and the DBHelper status.
 */
package com.jalnerel.weather;

import static com.jalnerel.weather.TestHost.idleUntil;
import static com.jalnerel.weather.TestHost.text;
import static com.jalnerel.weather.TestHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalnerel.weather.activity.CityList;
import com.jalnerel.weather.activity.DelectCity;
import com.jalnerel.weather.activity.ProvinceActivity;
import com.jalnerel.weather.activity.Weather_page;
import com.jalnerel.weather.dao.CityQuery;
import com.jalnerel.weather.dao.DBHelper;
import com.jalnerel.weather.util.ConstantUtils;
import com.jalnerel.weather.util.SaveWeatherUtils;
import com.jalnerel.weather.util.WeatherInfo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CitiesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private static ListView loadedList(Activity activity, int id) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		// The adapter is set once the list has loaded, so the test idles until it is present.
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter, with no recycled view, to read its texts.
		return list.getAdapter().getView(position, null, list);
	}

	private static int status(String city) {
		// Status of the first row findName returns: 1 not added, 2 added.
		return new DBHelper(RuntimeEnvironment.getApplication()).findName(city).get(0).getStatus();
	}

	private static Intent chosen(Activity activity) {
		// A chosen city ends the screen with RESULT_OK and returns the intent that carries it.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void choosingANewCityFromAProvinceStoresItAndWeatherPageAddsItsPage() throws Exception {
		Weather_page page = TestHost.loadedPage();
		page.findViewById(R.id.tv_menu).performClick();
		// The menu popup's add button starts the province screen for a result.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_add).performClick();
		ShadowActivity.IntentForResult toProvince = shadowOf(page).getNextStartedActivityForResult();

		ProvinceActivity province = Robolectric.buildActivity(ProvinceActivity.class, toProvince.intent).setup().get();
		assertFalse(WeatherInfo.getInstance(app).getiscopy());
		ListView provinces = loadedList(province, R.id.prov_list);
		assertEquals(3, provinces.getAdapter().getCount());
		assertEquals("浙江", text(row(provinces, 2), R.id.name));
		shadowOf(provinces).performItemClick(2);
		ShadowActivity.IntentForResult toCities = shadowOf(province).getNextStartedActivityForResult();
		assertEquals("浙江", toCities.intent.getStringExtra("Province"));

		CityList cities = Robolectric.buildActivity(CityList.class, toCities.intent).setup().get();
		ListView list = loadedList(cities, R.id.city_list);
		assertEquals("杭州", text(row(list, 0), R.id.name));
		// A city not yet added shows the add icon, checked through the drawable resource it was
		// created from.
		assertEquals(R.drawable.app_add_new, shadowOf(row(list, 0).findViewById(R.id.operate_img).getBackground()).getCreatedFromResId());
		shadowOf(list).performItemClick(0);
		Intent result = chosen(cities);
		assertEquals("杭州", result.getStringExtra("City"));
		assertTrue(new CityQuery(app).havedata("杭州"));
		assertEquals(2, status("杭州"));

		// Results go back in the app's order. The city list's result reaches the province screen
		// first, and its own result then reaches the weather page, which ends with two pages and
		// two dots.
		shadowOf(province).receiveResult(toCities.intent, Activity.RESULT_OK, result);
		shadowOf(page).receiveResult(toProvince.intent, Activity.RESULT_OK, chosen(province));
		assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.page_num)).getChildCount());
	}

	@Test
	public void aCityAlreadyKeptShowsTheExistDialogAndBackCloses() throws Exception {
		new CityQuery(app).add("海淀");
		ConstantUtils.importInitDatabase(app);
		Intent intent = new Intent().putExtra("Province", "北京");
		CityList cities = Robolectric.buildActivity(CityList.class, intent).setup().get();
		ListView list = loadedList(cities, R.id.city_list);
		// Each of the first two rows of 北京's cities shows the exist dialog, and confirming leaves
		// the list open.
		for (int located : Arrays.asList(0, 1)) {
			shadowOf(list).performItemClick(located);
			assertEquals(app.getString(R.string.exist),
					text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_one_btn_tips_dialog_content).getRootView(), R.id.tv_one_btn_tips_dialog_content));
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_one_btn_tips_dialog_confirm).performClick();
			assertFalse(cities.isFinishing());
		}
		// Calling black finishes the screen with RESULT_CANCELED.
		cities.black(null);
		assertTrue(cities.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cities).getResultCode());
	}

	@Test
	public void searchToastsOnEmptyInputAndNoMatchAndAddsAnExactMatch() throws Exception {
		ProvinceActivity province = Robolectric.buildActivity(ProvinceActivity.class).setup().get();
		ListView list = loadedList(province, R.id.prov_list);
		EditText input = (EditText) province.findViewById(R.id.edt_weather);

		// Input of only spaces counts as empty.
		input.setText("  ");
		province.search(null);
		assertEquals("输入不能为空", toast());
		input.setText("宁");
		// A search with no match toasts and leaves the list as it was, still three provinces.
		province.search(null);
		assertEquals("未找到该地区", toast());
		assertEquals(3, list.getAdapter().getCount());

		input.setText("北京");
		province.search(null);
		// Picking an already kept city from the results toasts instead of returning.
		shadowOf(list).performItemClick(0);
		assertEquals("该城市已经在列表中！", toast());

		input.setText("宁波");
		province.search(null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("宁波", text(row(list, 0), R.id.name));
		input.setText("宁");
		// Only a whole name matches, so 宁 finds nothing and the one-row 宁波 result stays. Picking
		// row 0 then returns 宁波 with status 2.
		province.search(null);
		shadowOf(list).performItemClick(0);
		assertEquals("宁波", chosen(province).getStringExtra("City"));
		assertEquals(2, status("宁波"));
	}

	@Test
	public void aProvinceWithNoCitiesListsNone() throws Exception {
		ConstantUtils.importInitDatabase(app);
		CityList cities = Robolectric.buildActivity(CityList.class, new Intent().putExtra("Province", "上海")).setup().get();
		assertEquals(0, loadedList(cities, R.id.city_list).getAdapter().getCount());
	}

	@Test
	public void deletingACityReturnsItAndWeatherPageDropsItsPageDotAndData() throws Exception {
		ConstantUtils.importInitDatabase(app);
		// Both cities are kept and marked added before the page loads.
		for (String city : Arrays.asList("杭州", "宁波")) {
			new CityQuery(app).add(city);
			new DBHelper(app).updatestatus(2, city);
		}
		Weather_page page = TestHost.loadedPage();
		// Weather copied from 北京 and saved under 杭州 gives the deletion saved data to remove.
		SaveWeatherUtils.getInstance(app).saveweather(SaveWeatherUtils.getInstance(app).readweather("北京"), "杭州");
		page.findViewById(R.id.tv_menu).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_del).performClick();
		ShadowActivity.IntentForResult toDelete = shadowOf(page).getNextStartedActivityForResult();
		// The delete screen is started with request code 5, the same value it later returns as its
		// result code.
		assertEquals(5, toDelete.requestCode);

		DelectCity delete = Robolectric.buildActivity(DelectCity.class, toDelete.intent).setup().get();
		ListView list = loadedList(delete, R.id.delect_list);
		// 北京 is shown in local_name outside the list, which holds the two added cities.
		assertEquals("北京", text(delete, R.id.local_name));
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		PopupWindow ask = shadowOf(app).getLatestPopupWindow();
		// Cancelling the confirm popup closes it without deleting.
		ask.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		shadowOf(list).performItemClick(0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_del).performClick();
		// Deleting row 0 removes 杭州 from the list and from CityQuery, and sets its status back to
		// 1.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("宁波", text(row(list, 0), R.id.name));
		assertFalse(new CityQuery(app).havedata("杭州"));
		assertEquals(1, status("杭州"));

		// finish(null) returns result code 5 with the deleted names under del.
		delete.finish(null);
		assertTrue(delete.isFinishing());
		assertEquals(5, shadowOf(delete).getResultCode());
		Intent result = shadowOf(delete).getResultIntent();
		assertEquals(Arrays.asList("杭州"), result.getStringArrayListExtra("del"));

		// The page drops the deleted city's page, dot and saved weather, and keeps 北京 as the shown
		// title.
		shadowOf(page).receiveResult(toDelete.intent, 5, result);
		assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.page_num)).getChildCount());
		assertNull(SaveWeatherUtils.getInstance(app).readweather("杭州"));
		assertEquals("北京", text(page, R.id.tv_title));
	}
}
