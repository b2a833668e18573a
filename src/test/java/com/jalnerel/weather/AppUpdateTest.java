/*
 * Drives the update module end to end. runCheck or the weather page starts the check service
 * through AppUtil, and runService runs its work synchronously. The tests click through the dialogs
 * the service shows, found with dialogWith, then check the installer intent, saved file, toasts
 * and progress notification. Network type, storage state and signatures are set on Robolectric
 * shadows before each check, with Wi-Fi and mounted storage as setUp's defaults.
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
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.miriria.appupdater.serevice.AppUpdateService;
import com.miriria.appupdater.util.AppUtil;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private Application app;
	private String apk;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI);
		// The path where the tests expect the downloaded 1.1 package to be written.
		apk = Environment.getExternalStorageDirectory() + "/com.example.update/com.jalnerel.weather1.1.apk";
	}

	private void network(int type) {
		// A negative type clears the active network, which AppUtil.getNetWorkType reports as 0.
		// Connected Wi-Fi or mobile give 1 or 2.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** What the host reports: the app's signature and that of the downloaded package. */
	private void signatures(String installed, String archive) {
		PackageManager pm = app.getPackageManager();
		// The installed package's signatures are replaced in place, while the archive's come from
		// the info registered for the apk path. Equal strings make them match.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(installed) };
		PackageInfo info = new PackageInfo();
		info.signatures = new Signature[] { new Signature(archive) };
		shadowOf(pm).setPackageArchiveInfo(apk, info);
	}

	/** The host runs the service that the check started. */
	private void runCheck(int id, boolean flag) {
		// A freshly set-up activity becomes the context AppUtil keeps for later dialogs and
		// network checks.
		AppUtil.startUpdateCheckService(id, Robolectric.buildActivity(Activity.class).setup().get(), flag);
		runService(shadowOf(app).getNextStartedService());
	}

	private static void runService(Intent intent) {
		Robolectric.buildIntentService(AppUpdateService.class, intent).create().handleIntent();
	}

	private static Dialog dialogWith(final int id) throws Exception {
		// getLatestDialog returns the newest dialog and the flow opens several in turn, so this
		// waits for one that holds the wanted view and is showing.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private String notificationProgress() {
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
		// The notification's RemoteViews are inflated to read its progress text; no notification
		// gives null.
		return shown.isEmpty() ? null : text(shown.get(0).contentView.apply(app, null), R.id.tv_currentProgress);
	}

	private static void idleFor(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		// Idles the main looper until the wall-clock time has passed.
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void weatherPageChecksAndUpdateDownloadsWithProgressThenInstallsASignedPackage() throws Exception {
		TestHost.loadedPage();
		Intent check = shadowOf(app).getNextStartedService();
		// These are the id and version extras that AppUtil.startUpdateCheckService puts on the
		// intent.
		assertEquals(81, check.getIntExtra("id", 0));
		assertEquals("1.0", check.getStringExtra("version"));
		runService(check);
		Dialog offer = dialogWith(R.id.tv_update);
		assertEquals("1.1版本：新增空气质量分享", text(offer.findViewById(R.id.tv_content).getRootView(), R.id.tv_content).trim());
		signatures("cafe", "cafe");

		offer.findViewById(R.id.tv_update).performClick();
		assertFalse(offer.isShowing());
		final Dialog download = dialogWith(R.id.pb_appupdate_progress);
		// The notification first shows progress above 0%, then the download dialog closes when the
		// download ends.
		idleUntil(() -> notificationProgress() != null && !notificationProgress().equals("0%"));
		idleUntil(() -> !download.isShowing());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk, install.getData().getPath());
		// 200000 bytes would show as 195K/195K in the dialog, since 200000 / 1024 truncates to
		// 195.
		assertEquals(200000, new File(apk).length());
		assertEquals("100%", text(download.findViewById(R.id.tv_appupdate_pb_percent).getRootView(), R.id.tv_appupdate_pb_percent));
		assertNull(notificationProgress());
	}

	@Test
	public void aPackageNotSignedLikeTheAppIsDeletedNotInstalled() throws Exception {
		runCheck(81, false);
		signatures("cafe", "beef");
		dialogWith(R.id.tv_update).findViewById(R.id.tv_update).performClick();
		final Dialog download = dialogWith(R.id.pb_appupdate_progress);
		idleUntil(() -> !download.isShowing());
		// With mismatched signatures the file is deleted and no installer activity starts.
		assertFalse(new File(apk).exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void latestVersionToastsOnlyWithFlagAndLaterDismisses() throws Exception {
		// With id 82 and no flag nothing is shown, even after 1.5 s of idling.
		runCheck(82, false);
		idleFor(1500);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, ShadowToast.shownToastCount());

		// With the flag the same check toasts 已是最新版本 and still opens no dialog.
		runCheck(82, true);
		idleUntil(() -> "已是最新版本".equals(toast()));
		assertNull(ShadowDialog.getLatestDialog());

		runCheck(81, false);
		Dialog offer = dialogWith(R.id.tv_later);
		offer.findViewById(R.id.tv_later).performClick();
		assertFalse(offer.isShowing());
	}

	@Test
	public void mobileNetworkAsksFirstAndNoNetworkSaysTryLater() throws Exception {
		// On mobile data, the update button first opens the network dialog, and its later button
		// just closes it.
		network(ConnectivityManager.TYPE_MOBILE);
		runCheck(81, false);
		dialogWith(R.id.tv_update).findViewById(R.id.tv_update).performClick();
		Dialog ask = dialogWith(R.id.tv_network_update);
		ask.findViewById(R.id.tv_network_later).performClick();
		assertFalse(ask.isShowing());

		runCheck(81, false);
		dialogWith(R.id.tv_update).findViewById(R.id.tv_update).performClick();
		// Continuing opens the download dialog, whose cancel button closes it.
		dialogWith(R.id.tv_network_update).findViewById(R.id.tv_network_update).performClick();
		final Dialog download = dialogWith(R.id.pb_appupdate_progress);
		download.findViewById(R.id.tv_appupdate_progress_cancel).performClick();
		idleUntil(() -> !download.isShowing());

		// With no network, tapping update toasts wht_trynexttime instead of downloading.
		network(-1);
		runCheck(81, false);
		dialogWith(R.id.tv_update).findViewById(R.id.tv_update).performClick();
		assertEquals(app.getString(R.string.wht_trynexttime), toastAfterIdle());
	}

	private String toastAfterIdle() throws Exception {
		// Waits for any toast and returns its text.
		idleUntil(() -> toast() != null);
		return toast();
	}

	@Test
	public void failedRequestOrMissingStorageToastOnlyWithFlag() throws Exception {
		// The HTTP proxy is pointed at a local port so the check request fails. The properties are
		// cleared in finally so later requests do not go through it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			runCheck(81, false);
			idleFor(1500);
			assertEquals(0, ShadowToast.shownToastCount());
			runCheck(81, true);
			assertEquals(app.getString(R.string.wht_trynexttime), toastAfterIdle());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// With storage removed and the flag set, the check toasts wht_sdnotfound.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		runCheck(81, true);
		idleUntil(() -> app.getString(R.string.wht_sdnotfound).equals(toast()));
	}
}
