/*
 * Starts the update-check service and serves it afterwards. The context passed to
 * startUpdateCheckService is kept in a static field, which getContext hands out and getNetWorkType
 * reads, so that call must come first. Both dialog builders share one helper that wires the two
 * buttons and shows the dialog at once. installAPK hands a downloaded package to the system
 * installer.
 */
package com.miriria.appupdater.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.appupdater.R;
import com.miriria.appupdater.serevice.AppUpdateService;

import java.io.File;

/**
 * 启动更新检查，以及更新用到的对话框、网络类型和安装。
 */
public class AppUtil {
	/** 启动检查的界面，下载对话框显示在它上面 */
	private static Context context;

	public static void startUpdateCheckService(int id, Context context, boolean flag) {
		AppUtil.context = context;
		Intent intent = new Intent(context, AppUpdateService.class);
		intent.putExtra("id", id);
		intent.putExtra("flag", flag);
		try {
			// If the package lookup fails, the version extra is left out and the service still
			// starts.
			intent.putExtra("version", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		context.startService(intent);
	}

	public static Context getContext() {
		return context;
	}

	/** 新版本提示框 */
	public static Dialog appUpdateDialog(Context context, String info,
			View.OnClickListener update, View.OnClickListener later) {
		Dialog dialog = twoButtonDialog(context, R.layout.dialog_update_msg,
				R.id.tv_update, update, R.id.tv_later, later);
		((TextView) dialog.findViewById(R.id.tv_content)).setText(info);
		return dialog;
	}

	/** 移动网络提示框 */
	public static Dialog appNetWorkDialog(Context context,
			View.OnClickListener update, View.OnClickListener later) {
		return twoButtonDialog(context, R.layout.appupdate_network_dialog,
				R.id.tv_network_update, update, R.id.tv_network_later, later);
	}

	/** Shown from the service with the application context, so as a system alert window. */
	private static Dialog twoButtonDialog(Context context, int layout, int updateId,
			View.OnClickListener update, int laterId, View.OnClickListener later) {
		Dialog dialog = new Dialog(context, R.style.Diy_Dialog);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.findViewById(updateId).setOnClickListener(update);
		dialog.findViewById(laterId).setOnClickListener(later);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		return dialog;
	}

	/**
	 * @return 0 无网络，1 WiFi，2 移动网络
	 */
	public static int getNetWorkType() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one that is not connected, both count as none.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Connected Wi-Fi gives 1; any other connected type, mobile or not, gives 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static void installAPK(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		// Needed because the context may not be an activity, and starting an activity from such a
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
