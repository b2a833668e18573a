/*
 * Runs the app inside Robolectric with native graphics and drives it purely by idling the main
 * looper, where the app posts its results. open builds each screen in turn until Weather_page.
 * shown decides when waiting can stop. print reads the page's texts through the text helper, and
 * save draws the decor view into a PNG.
 */
package com.jalnerel.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerel.weather.activity.Weather_page;
import com.jalnerel.weather.util.WeatherInfo;
import com.miriria.appupdater.serevice.AppUpdateService;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubservers.StubServers;

/**
 * Starts the app as Android would, with Robolectric as the host, after the stand-in servers:
 * mvn -q test -Dtest=WeatherApp [-Dlater=true] [-Dcity=上海]
 * The host sets the device (the city that the location stand-in reports, storage, wifi), sends
 * the manifest's launcher intent, follows the screens the app opens, runs the service it starts,
 * prints the weather screen and saves it as target/weather.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherApp {
	private static final Looper MAIN = Looper.getMainLooper();

	@Test
	public void start() throws Exception {
		StubServers.start();
		Application app = RuntimeEnvironment.getApplication();
		String city = System.getProperty("city", "北京");
		// The chosen city, 北京 unless -Dcity is given, is published as location.city and is later
		// compared with the page title by shown.
		System.setProperty("location.city", city);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// With -Dlater=true the first-run flag is cleared before launch.
		if (Boolean.getBoolean("later")) {
			WeatherInfo.getInstance(app).setisfirsttime(false);
		}

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(intent);
		// Each pass idles in 100 ms steps until the current screen has started another activity,
		// then builds that one. A screen that posts its start after a delay, like InitActivity's
		// 2000 ms, takes about twenty steps.
		while (!(screen instanceof Weather_page)) {
			while ((intent = shadowOf(screen).getNextStartedActivity()) == null) {
				shadowOf(MAIN).idleFor(Duration.ofMillis(100));
			}
			screen = open(intent);
		}
		Intent service = shadowOf(app).getNextStartedService();
		// handleIntent runs the service's work on this thread instead of an IntentService worker.
		Robolectric.buildIntentService(AppUpdateService.class, service).create().handleIntent();
		shadowOf(MAIN).idleFor(Duration.ofSeconds(1));

		// Polls for up to 20 seconds, running posted main-thread work every 10 ms, until shown
		// reports a result.
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline && !shown(screen, city)) {
			shadowOf(MAIN).idle();
			Thread.sleep(10);
		}
		for (long images = System.currentTimeMillis() + 1000; System.currentTimeMillis() < images; Thread.sleep(10)) {
			shadowOf(MAIN).idle();
		}
		print(screen);
		save(screen.getWindow().getDecorView(), "target/weather.png");
	}

	/** The city's weather is drawn, or a toast other than the location's says why not. */
	private static boolean shown(Activity page, String city) {
		// Because && binds tighter than ||, this is true when the title matches and today's
		// weather text is non-empty, or when a toast exists whose text does not start with 定位成功.
		Toast toast = ShadowToast.getLatestToast();
		return text(page, R.id.tv_title).equals(city) && !text(page, R.id.day0_weather_tv0).isEmpty()
				|| toast != null && !text(toast.getView(), R.id.tv_toast).startsWith("定位成功");
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// The class comes from the explicit component, so an intent without one fails here;
		// asSubclass rejects a class that is not an activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("screen: " + type.getSimpleName());
		// setup() takes the activity through create, start, resume and visible, as a launch would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Object parent, int id) {
		// Accepts an activity or any view; the view found must be a TextView.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static void print(Activity page) {
		System.out.println("城市: " + text(page, R.id.tv_title) + "  " + text(page, R.id.tv_update_time).trim());
		System.out.println("今天: " + text(page, R.id.day0_temperature_tv0) + "  " + text(page, R.id.day0_weather_tv0)
				+ text(page, R.id.day0_temperature_tv1));
		LinearLayout days = (LinearLayout) page.findViewById(R.id.days_linearLayout);
		for (int i = 0; i < days.getChildCount(); i++) {
			LinearLayout day = (LinearLayout) days.getChildAt(i);
			// Each day row is read from its children 1 and 3, with line breaks flattened so a day
			// prints on one line.
			System.out.println((((TextView) day.getChildAt(1)).getText() + ": " + ((TextView) day.getChildAt(3)).getText()).replace('\n', ' '));
		}
		System.out.println("PM2.5: " + text(page, R.id.tvpm));
		LinearLayout cards = (LinearLayout) page.findViewById(R.id.life_card_linear);
		for (int row = 0; row < cards.getChildCount(); row++) {
			// card takes the values 0 and 2, the two cards of each row.
			for (int card = 0; card < 3; card += 2) {
				LinearLayout item = (LinearLayout) ((LinearLayout) cards.getChildAt(row)).getChildAt(card);
				System.out.println("生活: " + ((TextView) item.getChildAt(1)).getText().toString().replace('\n', ' '));
			}
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null) {
			System.out.println("提示: " + text(toast.getView(), R.id.tv_toast));
		}
		// The dialog text is printed only while the latest dialog is still showing.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("对话框: " + text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content).trim());
		}
	}

	private static void save(View root, String path) throws Exception {
		// The bitmap matches the decor view's laid-out size; PNG ignores the quality value 100.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + path);
	}
}
