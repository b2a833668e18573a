/*
 * Download progress dialog that touches outside do not close. The owner feeds it byte counts
 * through setProgress and learns of button taps through the listener.
 */
package com.miriria.appupdater.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.appupdater.R;
import com.miriria.appupdater.util.TextUtil;

/**
 * 下载进度对话框：后台下载或取消。
 */
public class AppUpdateDownloadDialog extends Dialog implements View.OnClickListener {
	private ProgressBar progressBar;
	private TextView tvPercent, tvNumber;
	/**
	 * Must be set before either button is tapped, since onClick calls it without a null check.
	 */
	private ClickListenerInterface listener;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public AppUpdateDownloadDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.appupdate_dialog_download);
		progressBar = (ProgressBar) findViewById(R.id.pb_appupdate_progress);
		tvPercent = (TextView) findViewById(R.id.tv_appupdate_pb_percent);
		tvNumber = (TextView) findViewById(R.id.tv_appupdate_progress_number);
		findViewById(R.id.tv_appupdate_background_download).setOnClickListener(this);
		findViewById(R.id.tv_appupdate_progress_cancel).setOnClickListener(this);
	}

	public void setListener(ClickListenerInterface listener) {
		this.listener = listener;
	}

	public void setProgress(long total, long current) {
		int percent = TextUtil.formatInt(current, total);
		progressBar.setProgress(percent);
		tvPercent.setText(percent + "%");
		// Counts show as truncated kilobytes: current 102400 of total 204800 bytes shows 50% and
		// 100K/200K.
		tvNumber.setText(current / 1024 + "K/" + total / 1024 + "K");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_appupdate_background_download) {
			listener.doConfirm();
		} else {
			// Only the two buttons are registered, so any id other than the background one is the
			// cancel button.
			listener.doCancel();
		}
	}
}
