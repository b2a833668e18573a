/*
 * Holds shared constants for intents and request codes, a centered custom toast, and the first-run
 * copy of ChinaCity.db from assets into the files directory. importInitDatabase must succeed
 * before DBHelper opens that file. The copy is skipped whenever a non-empty file already exists,
 * so a changed asset does not replace an earlier copy.
 */
package com.jalnerel.weather.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerel.weather.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ConstantUtils {
	//传递intent数据
	public final static String EXTRA_CHOOSE_CITY= "City";
	
	// 请求事件省份 、城市
	public static final int REQUEST_EVENT_PROVINCES = 1;
	public static final int REQUEST_EVENT_CITY = 2;
	//请求删除城市
	public final static int DELECT_CITY = 5;
	/**
	 * Intent action string, kept apart from EXTRA_CHOOSE_CITY, which is the extras key.
	 */
	public final static String ACTION_CHOOSE_CITY = "com.demo.CityActivity";
	/**
	 * Inflates the toast layout, puts the message into tv_toast, and shows it short and centered.
	 * The Toast is built on the application context.
	 */
	public static void mytoast(Context context,String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast,null);
		TextView textView = (TextView) view.findViewById(R.id.tv_toast);
		textView.setText(message);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
	/**
	 * Returns false only when the copy throws, and then removes the partial file so the next call
	 * copies again; an existing file counts as success without any copy.
	 */
	public static boolean importInitDatabase(Context context){
		boolean flag = true;
		File dbFile = new File(context.getFilesDir(), "ChinaCity.db");

		// A zero-length file counts as missing, so an empty file left by a failed earlier copy is
		// copied again.
		if(!dbFile.exists() || dbFile.length() <=0){
			//db文件不存在
			try (InputStream inputStream = context.getAssets().open("ChinaCity.db");
					FileOutputStream out = new FileOutputStream(dbFile)) {
				int len = 0;
				// Copies in 1024-byte chunks, writing only len bytes each pass, so the last
				// partial chunk adds no stale bytes.
				byte []buf = new byte[1024];
				while((len = inputStream.read(buf)) != -1){
					out.write(buf,0,len);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dbFile.delete();
				flag = false;
			} 
		}
		return flag;
	}

}
