/*
 * Checks a server for a newer version of the running app and, when one is offered, walks the user
 * through dialogs, downloads the APK to external storage and installs it only if its signing
 * certificates match the app's. Control runs from onHandleIntent to a POST request; its status 1
 * reply leads to the update dialog, then checkNetWork, then updateNewVersion, whose download
 * callbacks hand the file to isSignedLikeThisApp before AppUtil.installAPK. The fields version,
 * downUri, path and tempFile are filled in the request callback and read by the later dialog and
 * download callbacks. remoteViews and notification are built in the download's onStart and updated
 * by the callbacks that follow, always under notification id 1024.
 */
package com.miriria.appupdater.serevice;

import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.miriria.appupdater.util.AppUtil;
import com.miriria.appupdater.util.FindResByReflex;
import com.miriria.appupdater.util.TextUtil;
import com.miriria.appupdater.view.AppUpdateDownloadDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网获取最新版本，和限制网络操作+自定义通知界面
 * 
 */
public class AppUpdateService extends IntentService {

	/** dialog **/
	private Dialog dialog, netWorkDialog;
	/**
	 * Progress dialog for the current download; created anew on each updateNewVersion call and
	 * dismissed by the download callbacks.
	 */
	private AppUpdateDownloadDialog downloadDialog;
	private static final String PERCENT_SIGN = "%";

	/** xUtils **/
	private HttpUtils httpUtils;
	/**
	 * Kept so the dialog's cancel button can stop the running download.
	 */
	private HttpHandler handler;

	/**
	 * Holds the whole server reply, then is replaced by its nested "version" object, which the
	 * update dialog later reads for "version_info".
	 */
	private JSONObject object;
	/**
	 * path first holds the download directory, then the full APK file path used by the install
	 * check, the download and deletion.
	 */
	private String version, downUri, path;
	/**
	 * Read from the intent; when false, the no-storage, connection-failure and already-latest
	 * messages are not shown.
	 */
	private boolean flag;

	/**
	 * Points at the download directory while it is created, then at the APK file itself.
	 */
	private File tempFile;
	private Notification notification;
	private NotificationManager notificationManager;

	/**
	 * Notification layout; only valid after initCustomNotification has run in the download's
	 * onStart.
	 */
	private RemoteViews remoteViews;
	/**
	 * Broadcast action names; of these, only UPDATE_ISLASTED is sent by this class.
	 */
	@Deprecated
	public static final String UPDATE_CONNECT_FAILED = "UPDATE_CONNECT_FAILED";
	@Deprecated
	public static final String UPDATE_NETWORK_ERROR = "UPDATE_NETWORK_ERROR";
	@Deprecated
	public static final String UPDATE_SDCARD_NOTFOUND = "UPDATE_SDCARD_NOTFOUND";
	@Deprecated
	public static final String UPDATE_ISLASTED = "UPDATE_ISLASTED";

	public AppUpdateService() {
		super(null);
	}

	/**
	 * The worker name is always "AppUpdateService", whatever argument is passed.
	 */
	public AppUpdateService(String name) {
		super("AppUpdateService");
		Log.w("AppUpdateService", "AppUpdateService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One manager is fetched here and reused by every notify and cancel on id 1024.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Log.w("AppUpdateService", "onCreate");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.w("AppUpdateService", "onHandleIntent");
		flag = intent.getBooleanExtra("flag", true);
		// The APK is saved under external storage, so without mounted storage no version request
		// is made.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (flag)
				TextUtil.showCustomToast(
						AppUpdateService.this,
						getResources().getString(
								FindResByReflex.getResourceIdByName(
										getPackageName(), "string",
										"wht_sdnotfound")));
		} else
			try {
				// The id extra defaults to 0 when absent.
				requestToLatestVersion(intent.getIntExtra("id", 0),
						intent.getStringExtra("version"));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	}

	/**
	 * 向服务器请求，是否有最新版本
	 * @param id
	 * @param oldVersion
	 * @throws PackageManager.NameNotFoundException
	 */
	private void requestToLatestVersion(int id, String oldVersion)
			throws PackageManager.NameNotFoundException {
		// send is asynchronous, so the result arrives later in the callback below, not on return.
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", String.valueOf(id));
		params.addBodyParameter("version", oldVersion);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.app-updates.example/api.php?ctl=app&act=appversion",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String tips) {
						// 可限制
						if (flag)
							TextUtil.showCustomToast(
									AppUpdateService.this,
									getResources()
											.getString(
													FindResByReflex
															.getResourceIdByName(
																	getPackageName(),
																	"string",
																	"wht_trynexttime")));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							object = new JSONObject(responseInfo.result);
							Log.w("requestToLatestVersion", responseInfo.result);
							// b服务器上的版本和本地 版本号相同
							if (object.getInt("status") == 0) {
								// 可限制
								if (flag) {
									TextUtil.showCustomToast(
											AppUpdateService.this,
											object.getString("msg"));
									sendBroadcast(new Intent(UPDATE_ISLASTED));
								}
							}
							// 需要更新
							else if (1 == object.getInt("status")) {
								object = object.getJSONObject("version");
								version = object.getString("version");
								downUri = object.getString("downUri");

								// Example: storage root /sdcard, package com.foo and version 2.1
								// give /sdcard/com.example.update/com.foo2.1.apk, with no
								// separator between package name and version.
								path = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath();
								path += File.separator + "com.example.update";
								tempFile = new File(path);

								path += File.separator + getPackageName()
										+ version + ".apk";
								// 创建文件夹
								if (tempFile.exists() || tempFile.mkdir()) {
									tempFile = new File(path);
									// 弹出对话框
									dialog = AppUtil
											.appUpdateDialog(
													getApplicationContext(),
													Html.fromHtml(
															object.getString("version_info"))
															.toString(),
													new View.OnClickListener() {
														public void onClick(
																View v) {
															dialog.dismiss();

															// pkinfo is null when the file is missing or cannot
															// be parsed; a file that parses, has the offered
															// versionName and the app's signature is installed
															// directly with no new download.
															PackageInfo pkinfo = getPackageManager()
																	.getPackageArchiveInfo(
																			path,
																			PackageManager.GET_ACTIVITIES); // apk路径
															// 文件存在，且和从服务器获取的版本号相同
															if (tempFile
																	.exists()
																	&& pkinfo != null
																	&& pkinfo.versionName
																			.equals(version)
																	&& isSignedLikeThisApp(path)) {
																AppUtil.installAPK(
																		getApplicationContext(),
																		path);
															} else {
																checkNetWork();
															}
														}
													},
													new View.OnClickListener() {
														public void onClick(
																View v) {
															dialog.dismiss();
														}
													});
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 判断网络
	 */
	private void checkNetWork() {
		// Network type 2 asks for confirmation in a dialog before downloading, type 0 shows a
		// try-later message whatever flag says, and any other type downloads at once.
		if (AppUtil.getNetWorkType() == 2) {
			netWorkDialog = AppUtil.appNetWorkDialog(getApplicationContext(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							netWorkDialog.dismiss();
							updateNewVersion();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							netWorkDialog.dismiss();
						}
					});
		} else if (AppUtil.getNetWorkType() == 0) {
			TextUtil.showCustomToast(
					AppUpdateService.this,
					getResources().getString(
							FindResByReflex.getResourceIdByName(getPackageName(),
									"string", "wht_trynexttime")));
		} else {
			updateNewVersion();
		}
	}

	/**
	 * 请求更新
	 */
	private void updateNewVersion() {
		// Without mounted storage this returns without any message.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			/**自定义的dialog**/
			downloadDialog = new AppUpdateDownloadDialog(AppUtil.getContext(),
					FindResByReflex.getResourceIdByName(getPackageName(),
							"style", "Diy_Dialog"));
			downloadDialog.show();
			/* 当前界面Dialog按钮监听 */
			downloadDialog
					.setListener(new AppUpdateDownloadDialog.ClickListenerInterface() {
						@Override
						public void doConfirm() {
							downloadDialog.dismiss();
						}

						@Override
						public void doCancel() {
							// handler is set only after download() below returns, so it can still
							// be null here.
							if (null != handler)
								handler.cancel();
						}
					});

			httpUtils = new HttpUtils();
			// Both flags are true, so a partial file at path is resumed with a Range request, and
			// a file that is already complete gets HTTP 416 back, handled in onFailure.
			handler = httpUtils.download(downUri, path, true, true,
					new RequestCallBack<File>() {

						@Override
						public void onFailure(HttpException e, String s) {
							remoteViews
									.setTextViewText(
											FindResByReflex.getResourceIdByName(
													getPackageName(), "id",
													"tv_tips"),
											getResources()
													.getString(
															FindResByReflex
																	.getResourceIdByName(
																			getPackageName(),
																			"string",
																			"wht_update_downloadfailed")));
							// Assigning the flags replaces FLAG_NO_CLEAR, so the failure notice
							// can be dismissed by the user.
							notification.flags = Notification.FLAG_AUTO_CANCEL
									| Notification.FLAG_ONLY_ALERT_ONCE;
							notificationManager.notify(1024, notification);

							// 416: 文件已完整下载，直接安装
							if (416 == e.getExceptionCode()) {
								// The signature is checked even for a complete earlier file; a
								// mismatched file is deleted so the next attempt downloads it
								// afresh instead of hitting 416 again.
								if (isSignedLikeThisApp(path)) {
									AppUtil.installAPK(getApplicationContext(),
											path);
								} else {
									new File(path).delete();
								}
								notificationManager.cancel(1024);
							}
							Log.w("onFailure", e.getExceptionCode() + "");
							downloadDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// 通知安装
							updateCustomNotificationProgress(100);
							notificationManager.notify(1024, notification);
							notificationManager.cancel(1024);
							if (isSignedLikeThisApp(path)) {
								AppUtil.installAPK(getApplicationContext(), path);
							} else {
								new File(path).delete();
							}

							// dialog
							downloadDialog.dismiss();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// notification更新进度
							updateCustomNotificationProgress(TextUtil.formatInt(current, total));
							notificationManager.notify(1024, notification);

							Log.w("onHandleIntent", "onLoading");

							// dialog更新进度
							downloadDialog.setProgress(total, current);
						}

						public void onCancelled() {
							super.onCancelled();
							// Cancelling removes both the notification and the dialog.
							notificationManager.cancel(1024);
							downloadDialog.dismiss();
							Log.w("onHandleIntent", "onCancelled");
						};

						public void onStart() {
							super.onStart();
							// The notification is built here, before any onLoading or onSuccess
							// call updates it.
							initCustomNotification();
							notificationManager.notify(1024, notification);
							Log.w("onHandleIntent", "onStart");
						};
					});
		}
	}

	/**
	 * 更新自定义通知栏
	 */
	private void updateCustomNotificationProgress(
			int progress) {

		// Only progress equal to 100 shows the finished text; for example 42 shows the downloading
		// text, a bar at 42 of 100 and "42%".
		remoteViews
				.setTextViewText(
						FindResByReflex.getResourceIdByName(getPackageName(),
								"id", "tv_tips"),
						getResources()
								.getString(
										100 == progress ? FindResByReflex
												.getResourceIdByName(
														getPackageName(),
														"string",
														"wht_update_downloadover")
												: FindResByReflex
														.getResourceIdByName(
																getPackageName(),
																"string",
																"wht_update_downloading")));

		remoteViews.setProgressBar(FindResByReflex.getResourceIdByName(
				getPackageName(), "id", "pb_downloader"), 100, progress, false);
		remoteViews.setTextViewText(FindResByReflex.getResourceIdByName(
				getPackageName(), "id", "tv_currentProgress"), progress
				+ PERCENT_SIGN);
	}

	/**
	 * 初始化自己定义的notification
	 */
	private void initCustomNotification() {
		// Every layout, view, string and drawable id here is looked up by name through
		// FindResByReflex.
		remoteViews = new RemoteViews(getPackageName(),
				FindResByReflex.getResourceIdByName(getPackageName(), "layout",
						"notification_downloader"));
		remoteViews
				.setTextViewText(
						FindResByReflex.getResourceIdByName(getPackageName(),
								"id", "tv_tips"),
						getResources()
								.getString(
										FindResByReflex.getResourceIdByName(
												getPackageName(), "string",
												"wht_update_startdownload")));

		remoteViews.setTextViewText(FindResByReflex.getResourceIdByName(
				getPackageName(), "id", "tv_currentProgress"), 0 + PERCENT_SIGN);
		remoteViews.setProgressBar(FindResByReflex.getResourceIdByName(
				getPackageName(), "id", "pb_downloader"), 100, 0, false);

		notification = new Notification();
		notification.icon = FindResByReflex.getResourceIdByName(
				getPackageName(), "drawable", "icon_app");
		// FLAG_NO_CLEAR keeps the progress notice from being swiped away while downloading; with
		// no content intent, tapping it opens nothing.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.contentView = remoteViews;
		notification.contentIntent = null;
	}

	/**
	 * 安装包的签名是否与当前应用一致
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0)
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
				return false;
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		// Only logs before the superclass teardown; no field is released here.
		Log.w("AppUpdateService", "onDestroy");
		super.onDestroy();
	}

}
