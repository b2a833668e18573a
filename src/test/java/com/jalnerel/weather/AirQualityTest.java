/*
 * Checks the air-quality screen for 北京's eight values. It also checks the no-data dialog for an
 * unknown city or for an answer without the expected keys, and that both Back and the dialog's
 * confirm finish the screen.
 */
package com.jalnerel.weather;

import static com.jalnerel.weather.TestHost.idleUntil;
import static com.jalnerel.weather.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.jalnerel.weather.activity.AirQuilityShowActivity;
import com.jalnerel.weather.activity.Weather_page;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AirQualityTest {

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
	}

	@Test
	public void showsTheEightValuesOfTheShownCityAndBackCloses() throws Exception {
		Weather_page page = TestHost.loadedPage();
		// The page's air-quality entry starts the screen for the shown city, whose title must then
		// read 北京.
		page.findViewById(R.id.air_quility).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		final Activity air = Robolectric.buildActivity(AirQuilityShowActivity.class, intent).setup().get();
		assertEquals("北京", text(air, R.id.tv_title));
		// Values arrive after the screen opens, so the test idles until the value block is
		// visible.
		idleUntil(() -> air.findViewById(R.id.ll_quality).getVisibility() == View.VISIBLE);
		String[] shown = new String[8];
		int[] ids = { R.id.air_level, R.id.air_rank, R.id.NO2_level, R.id.SO2_level, R.id.pm_level,
				R.id.ozone_level, R.id.CO_level, R.id.PM10_level };
		for (int i = 0; i < ids.length; i++) {
			shown[i] = text(air, ids[i]);
		}
		// The expected string is the eight texts in the order of ids, joined by Arrays.toString.
		assertEquals("[230, 重度污染, 78, 21, 180, 12, 2.1, 215]", java.util.Arrays.toString(shown));
		// Once loaded, the loading indicator is hidden.
		assertEquals(View.INVISIBLE, air.findViewById(R.id.weather_load).getVisibility());
		air.findViewById(R.id.tv_back).performClick();
		assertTrue(air.isFinishing());
	}

	@Test
	public void anUnknownCityShowsTheNoDataDialogThatClosesTheScreen() throws Exception {
		Intent intent = new Intent().putExtra("city", "火星");
		final Activity air = Robolectric.buildActivity(AirQuilityShowActivity.class, intent).setup().get();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View content = dialog.findViewById(R.id.tv_one_btn_tips_dialog_content);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_aqi_data), text(content.getRootView(), R.id.tv_one_btn_tips_dialog_content));
		// With no data the value block stays hidden.
		assertEquals(View.INVISIBLE, air.findViewById(R.id.ll_quality).getVisibility());
		dialog.findViewById(R.id.tv_one_btn_tips_dialog_confirm).performClick();
		assertTrue(air.isFinishing());
	}

	@Test
	public void anAnswerWithoutTheExpectedKeysShowsTheNoDataDialog() throws Exception {
		// url1 is a static field, so it is read and written with a null target. The test points it
		// at an address whose answer lacks the keys the screen reads.
		Field url = AirQuilityShowActivity.class.getDeclaredField("url1");
		url.setAccessible(true);
		Object aqi = url.get(null);
		url.set(null, "http://api.map.baidu.com/telematics/v3/weather?location=");
		try {
			final Activity air = Robolectric.buildActivity(AirQuilityShowActivity.class, new Intent().putExtra("city", "北京")).setup().get();
			idleUntil(() -> ShadowDialog.getLatestDialog() != null);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_aqi_data),
					text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_one_btn_tips_dialog_content).getRootView(), R.id.tv_one_btn_tips_dialog_content));
		} finally {
			// Restored in finally, so a failed assertion does not leave the swapped address for
			// later tests.
			url.set(null, aqi);
		}
	}
}
