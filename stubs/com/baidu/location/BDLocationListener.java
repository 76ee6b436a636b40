/* Stand-in for the Baidu location SDK's BDLocationListener (a device, not available here): receives the fixes
 * LocationClient passes on from Android's LocationManager. */
package com.baidu.location;

/** 定位结果回调。 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
