/* Stand-in for a process keep-alive library's KeepAliveManager: keeps nothing alive, only logs the call (stubs/, not the real library). */
package keepalive;

import android.content.Context;
import android.util.Log;

public class KeepAliveManager {
	public static void start(Context context) {
		Log.i("KeepAliveManager", "start " + context.getPackageName());
	}
}
