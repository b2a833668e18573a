package com.jalnerel.weather;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnerel.weather.util.SpeechUtilOffline;
import com.jalnerel.weather.util.WeatherInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubservers.StubServers;

/** What the tests do as Android's host: fresh singletons, the stand-in servers, a running main looper. */
public class TestHost {

	public static void reset() throws Exception {
		StubServers.start();
		WeatherInfo.instance = null;
		Field speech = SpeechUtilOffline.class.getDeclaredField("instance");
		speech.setAccessible(true);
		speech.set(null, null);
	}

	/** Runs the main looper until the condition holds, as background replies arrive. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
