/*
 * Drives Weather_page under Robolectric after TestHost.reset() and checks what it draws from a
 * weather reply, what it toasts when a city is unknown or a request fails, and what it stores.
 * Replies come back on background threads, so the tests wait with TestHost.idleUntil, which runs
 * the main looper one task at a time until a condition holds. Delayed UI work, such as the
 * one-second location fix or the popup's slide-out, is reached instead by moving the looper clock
 * with idleFor. Further tests cover refresh, locating the city on a later run, speech, the
 * suggestion dialog, the menu popup, paging between kept cities, and stored data that has no days
 * or index cards.
 */
package com.jalnerel.weather;

import static com.jalnerel.weather.TestHost.idleUntil;
import static com.jalnerel.weather.TestHost.text;
import static com.jalnerel.weather.TestHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnerel.weather.activity.Weather_page;
import com.jalnerel.weather.bean.CityData;
import com.jalnerel.weather.bean.WeatherData;
import com.jalnerel.weather.dao.CityQuery;
import com.jalnerel.weather.util.SaveWeatherUtils;
import com.jalnerel.weather.util.WeatherInfo;
import com.jalnerel.weather.util.WeatherRequestUtil;
import com.jalnerel.weather.util.WeatherUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The property is JVM-wide and LocationClient reads it as the city of each fix, so a value
		// left over from one test would change the location seen by the next.
		System.clearProperty("location.city");
	}

	/**
	 * Returns the text of child number child in row number day of days_linearLayout. Row 0 is
	 * tomorrow, child 1 the day label and child 3 the weather and range; for example dayText(page,
	 * 0, 3) gives "多云\n6 ~ -4℃".
	 */
	private static String dayText(Weather_page page, int day, int child) {
		LinearLayout days = (LinearLayout) page.findViewById(R.id.days_linearLayout);
		return ((TextView) ((LinearLayout) days.getChildAt(day)).getChildAt(child)).getText().toString();
	}

	/**
	 * Gives the resource id Robolectric recorded when the drawable was created, so a background or
	 * a dot can be compared with an R.drawable constant.
	 */
	private static int resOf(Object drawable) {
		return shadowOf((android.graphics.drawable.Drawable) drawable).getCreatedFromResId();
	}

	@Test
	public void fetchesDrawsAndSavesTheCitysWeather() throws Exception {
		Weather_page page = TestHost.loadedPage();

		assertEquals("北京", text(page, R.id.tv_title));
		assertEquals("5℃", text(page, R.id.day0_temperature_tv0));
		assertEquals("晴  北风3-4级", text(page, R.id.day0_weather_tv0));
		assertEquals("  体感  8 ~ -3℃", text(page, R.id.day0_temperature_tv1));
		// The label depends on today's date, so only its shape is checked: 明天, a newline, a
		// two-digit month/day, then 周 and one character.
		assertTrue(dayText(page, 0, 1).matches("明天\n\\d\\d/\\d\\d周."));
		assertEquals("多云\n6 ~ -4℃", dayText(page, 0, 3));
		assertEquals("阴\n5 ~ -2℃", dayText(page, 2, 3));
		LinearLayout cards = (LinearLayout) page.findViewById(R.id.life_card_linear);
		View lastCard = ((LinearLayout) cards.getChildAt(2)).getChildAt(2);
		// Row 2, child 2 of life_card_linear is the ultraviolet card; its child 1 holds the index
		// name and its level.
		assertEquals("紫外线强度指数\n弱", ((TextView) ((LinearLayout) lastCard).getChildAt(1)).getText().toString());
		assertEquals("差", text(page, R.id.tvpm));
		// A sunny reply picks weather_sunny_simple as the page background.
		assertEquals(R.drawable.weather_sunny_simple, resOf(page.findViewById(R.id.ll_background).getBackground()));
		assertTrue(page.findViewById(R.id.iv_sound_tomorrow).isEnabled());
		assertEquals("北京", SaveWeatherUtils.getInstance(app).readweather("北京").results.get(0).currentCity);
	}

	@Test
	public void unknownCityAndFailedRequestEachToast() throws Exception {
		// A city with no data has to give this exact toast, and the tomorrow speech button stays
		// disabled.
		WeatherInfo.getInstance(app).setlocation("火星");
		final Weather_page page = Robolectric.buildActivity(Weather_page.class).setup().get();
		idleUntil(() -> "没有该城市的天气数据！".equals(toast()));
		assertFalse(page.findViewById(R.id.iv_sound_tomorrow).isEnabled());

		// Both URLs must end in the net_problem toast and stop the spinner. The first is on a
		// .invalid host, which never resolves; the second points at an image path.
		String url = WeatherRequestUtil.W_URL;
		try {
			for (String other : new String[] {"http://nowhere.invalid/telematics/v3/weather?location=",
					"http://api.map.baidu.com/images/weather/day/qing.png?location="}) {
				WeatherRequestUtil.W_URL = other;
				// Clears the last toast so that the previous pass's toast can't end this pass's
				// wait.
				ShadowToast.reset();
				page.findViewById(R.id.iv_refresh).performClick();
				idleUntil(() -> app.getString(R.string.net_problem).equals(toast()));
				assertEquals(null, page.findViewById(R.id.iv_refresh).getAnimation());
			}
		} finally {
			// W_URL is static and shared with every later test, so it is put back even when an
			// assertion fails.
			WeatherRequestUtil.W_URL = url;
		}
	}

	@Test
	public void overlappingFetchesEachSaveTheirOwnCity() throws Exception {
		WeatherUtils utils = WeatherUtils.getInstance(app);
		// Two fetches are started back to back on the one WeatherUtils singleton, and each reply
		// has to be saved under its own city.
		utils.weatherDatas(WeatherRequestUtil.getW_Url("北京"));
		utils.weatherDatas(WeatherRequestUtil.getW_Url("上海"));
		// Gives both background requests time to reply before the looper is drained.
		Thread.sleep(1000);
		final SaveWeatherUtils saved = SaveWeatherUtils.getInstance(app);
		idleUntil(() -> saved.readweather("北京") != null && saved.readweather("上海") != null);
		assertEquals("小雨", saved.readweather("上海").results.get(0).weather_data.get(0).weather);
		assertEquals("晴", saved.readweather("北京").results.get(0).weather_data.get(0).weather);
	}

	@Test
	public void refreshFetchesAgainWithSpinnerUntilTheReply() throws Exception {
		final Weather_page page = TestHost.loadedPage();
		// The five-millisecond sleep after this ensures the refreshed update time is strictly
		// larger.
		final long first = WeatherInfo.getInstance(app).getupdatetime("北京");
		Thread.sleep(5);
		final View refresh = page.findViewById(R.id.iv_refresh);
		refresh.performClick();
		// The spinner is set by the click itself, before any reply.
		assertNotNull(refresh.getAnimation());
		idleUntil(() -> refresh.getAnimation() == null);
		assertTrue(WeatherInfo.getInstance(app).getupdatetime("北京") > first);
	}

	@Test
	public void laterRunLocatesTheCityOrToastsTheFailure() throws Exception {
		WeatherInfo.getInstance(app).setisfirsttime(false);
		// LocationClient reports this as the city one second after requestLocation(), which the
		// idleFor below reaches.
		System.setProperty("location.city", "上海");
		final Weather_page page = Robolectric.buildActivity(Weather_page.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		idleUntil(() -> "小雨  东北风3-4级".equals(text(page, R.id.day0_weather_tv0)));
		assertEquals("上海", text(page, R.id.tv_title));
		assertEquals("上海", WeatherInfo.getInstance(app).getlocation());
		assertEquals(R.drawable.weather_rainy_simple, resOf(page.findViewById(R.id.ll_background).getBackground()));

		// With the property cleared the fix carries a null city, which the page reports with the
		// location_fail toast.
		System.clearProperty("location.city");
		Robolectric.buildActivity(Weather_page.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.location_fail), toast());
	}

	@Test
	public void soundIconsSpeakEachDayAndAPressWhileSpeakingStops() throws Exception {
		Weather_page page = TestHost.loadedPage();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.CHINA);
		// Fires the init callback by hand with Chinese made available, so the page sets the
		// language on its TextToSpeech.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(java.util.Locale.CHINA, shadowOf(tts).getCurrentLanguage());

		page.findViewById(R.id.iv_sound_tomorrow).performClick();
		assertEquals("明天：多云,6 到 -4度", shadowOf(tts).getLastSpokenText());
		// A press while speech is playing stops it instead of speaking, so still only one text has
		// been spoken.
		page.findViewById(R.id.iv_sound_after_day).performClick();
		assertTrue(shadowOf(tts).isStopped());
		assertEquals(1, shadowOf(tts).getSpokenTextList().size());

		page.findViewById(R.id.iv_sound_after_day_max).performClick();
		assertEquals("大后天 ：阴,5 到 -2度", shadowOf(tts).getLastSpokenText());
		// The first press stops the 大后天 speech still playing, and only the second speaks today's
		// summary.
		page.findViewById(R.id.iv_sound_refresh).performClick();
		page.findViewById(R.id.iv_sound_refresh).performClick();
		assertTrue(shadowOf(tts).getLastSpokenText().startsWith("今天：,20"));
		assertTrue(shadowOf(tts).getLastSpokenText().endsWith(",建议着厚外套加毛衣等服装，年老体弱者宜着大衣、呢外套。"));
	}

	@Test
	public void suggestButtonShowsTheTravelAndSportCards() throws Exception {
		Weather_page page = TestHost.loadedPage();
		page.findViewById(R.id.btn_suggest).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// text() takes an Activity or a View, so the dialog's views are reached through their root
		// view.
		assertEquals("出游前请留意天气变化，合理安排行程。", text(dialog.findViewById(R.id.influence).getRootView(), R.id.influence));
		assertEquals("请根据天气和空气质量选择合适的运动方式和场所。", text(dialog.findViewById(R.id.suggest).getRootView(), R.id.suggest));
	}

	@Test
	public void menuPopupSlidesAwayOnATapOutsideAndCancelCloses() throws Exception {
		Weather_page page = TestHost.loadedPage();
		page.findViewById(R.id.tv_menu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// A tap outside starts a slide-out, and the popup stays showing until the clock moves 400
		// ms.
		popup.getContentView().findViewById(R.id.rl_outside_area).performClick();
		assertTrue(popup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(popup.isShowing());

		page.findViewById(R.id.tv_menu).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Cancel dismisses at once, without the delay.
		popup.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void swipingToAKeptCityShowsItsTitleDataAndDot() throws Exception {
		// Keeping a second city gives the pager two pages and two dots.
		new CityQuery(app).add("杭州");
		final Weather_page page = TestHost.loadedPage();
		LinearLayout dots = (LinearLayout) page.findViewById(R.id.page_num);
		assertEquals(2, dots.getChildCount());

		((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals("杭州", text(page, R.id.tv_title));
		idleUntil(() -> "阴\n9 ~ 3℃".equals(dayText(page, 0, 3)));
		assertEquals(R.drawable.page_1, resOf(((ImageView) dots.getChildAt(0)).getDrawable()));
		assertEquals(R.drawable.page_2, resOf(((ImageView) dots.getChildAt(1)).getDrawable()));

		ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
		pager.setCurrentItem(0);
		final long first = WeatherInfo.getInstance(app).getupdatetime("北京");
		Thread.sleep(5);
		// 北京 is refreshed and the pager moves to 杭州 before the reply arrives. Once 北京's update
		// time changes and the looper is drained, the title and days must still be 杭州's, so a late
		// reply may not draw over the page now shown.
		page.findViewById(R.id.iv_refresh).performClick();
		pager.setCurrentItem(1);
		idleUntil(() -> WeatherInfo.getInstance(app).getupdatetime("北京") > first);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("杭州", text(page, R.id.tv_title));
		assertEquals("阴\n9 ~ 3℃", dayText(page, 0, 3));
	}

	@Test
	public void storedDataWithoutDaysOrCardsDrawsTheRestAndKeepsTheButtonsOff() throws Exception {
		CityData city = new CityData();
		city.currentCity = "北京";
		city.pm25 = "80";
		WeatherData data = new WeatherData();
		data.results = new java.util.ArrayList<CityData>(java.util.Arrays.asList(city));
		// Stores a reply with only a city and a PM2.5 of 80, marked as just updated, so the page
		// has it to draw. 80 shows as 良, and with no days or cards the sound and suggest buttons
		// stay disabled.
		SaveWeatherUtils.getInstance(app).saveweather(data, "北京");
		WeatherInfo.getInstance(app).setupdatetime("北京", System.currentTimeMillis());
		Weather_page page = Robolectric.buildActivity(Weather_page.class).setup().get();
		assertEquals("良", text(page, R.id.tvpm));
		assertFalse(page.findViewById(R.id.iv_sound_tomorrow).isEnabled());
		assertFalse(page.findViewById(R.id.btn_suggest).isEnabled());
	}
}
