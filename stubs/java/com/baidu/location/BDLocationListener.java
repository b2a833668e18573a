/* Stand-in for the Baidu location SDK's BDLocationListener: receives the fixes reported by the stand-in LocationClient (stubs/, not the real library). */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
