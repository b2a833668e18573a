/*
 * Checks where WeatherActivity sends the user: on a first run it starts InitActivity, which in
 * turn starts Weather_page and finishes, and on a later run it starts Weather_page directly.
 * launch() builds the launcher, requires that it finished itself and logged under the
 * KeepAliveManager tag, and returns the intent it started.
 */
package com.jalnerel.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalnerel.weather.activity.InitActivity;
import com.jalnerel.weather.activity.Weather_page;
import com.jalnerel.weather.activity.WeatherActivity;
import com.jalnerel.weather.util.WeatherInfo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		// The WeatherInfo and speech singletons are static, so without this a flag set by one test
		// would still be set in the next.
		TestHost.reset();
	}

	private static Intent launch() {
		Activity launcher = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		assertTrue(launcher.isFinishing());
		assertFalse(ShadowLog.getLogsForTag("KeepAliveManager").isEmpty());
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsInitThenWeatherPage() {
		Intent init = launch();
		assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
		Activity initActivity = Robolectric.buildActivity(InitActivity.class, init).setup().get();
		// Moves the main looper's clock two seconds so that a start InitActivity posted with a
		// delay gets run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Weather_page.class.getName(),
				shadowOf(initActivity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(initActivity.isFinishing());
	}

	@Test
	public void laterRunOpensWeatherPage() {
		// Clearing the first-run flag is all that sets this path apart from the first test.
		WeatherInfo.getInstance(RuntimeEnvironment.getApplication()).setisfirsttime(false);
		assertEquals(Weather_page.class.getName(), launch().getComponent().getClassName());
	}
}
