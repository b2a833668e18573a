package com.jalnerel.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerel.weather.activity.Weather_page;
import com.jalnerel.weather.util.SpeechUtilOffline;
import com.jalnerel.weather.util.WeatherInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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

	/** Runs the main looper task by task until the condition holds, as background replies arrive. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	public static String text(Object parent, int id) {
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** The text of the last custom toast, whose layout holds tv_toast. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : text(toast.getView(), R.id.tv_toast);
	}

	/** Weather_page as the launcher leads to it, once the first reply is drawn. */
	public static Weather_page loadedPage() throws Exception {
		final Weather_page page = Robolectric.buildActivity(Weather_page.class).setup().get();
		idleUntil(() -> text(page, R.id.tv_update_time).length() > 0);
		return page;
	}
}
