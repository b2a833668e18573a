/*
 * Two helpers for the update flow: a toast inflated from the update layout and posted to the main
 * looper, and a whole-number percentage.
 */
package com.miriria.appupdater.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appupdater.R;

public class TextUtil {

	/** Called from the service's worker thread too, so the toast is shown on the main thread. */
	public static void showCustomToast(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				View view = LayoutInflater.from(context).inflate(R.layout.toast_update_msg, null);
				((TextView) view.findViewById(R.id.tv_toast)).setText(msg);
				Toast toast = new Toast(context.getApplicationContext());
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(view);
				toast.show();
			}
		});
	}

	/** 整数百分比 */
	public static int formatInt(long current, long total) {
		// Multiplying before dividing keeps precision, and the result truncates: 512 of 2048 gives
		// 51200/2048 = 25. A total of 0 throws ArithmeticException.
		return (int) (current * 100 / total);
	}
}
