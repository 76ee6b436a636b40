/* Stand-in for the Baidu location SDK's LocationClientOption (a device, not available here): the settings of a
 * LocationClient. The scan span and the GPS switch decide how LocationClient asks Android's LocationManager; the
 * address, description, coordinate-type and cache settings are accepted but nothing here looks addresses up. */
package com.baidu.location;

/** 定位参数：scanSpan 小于 1000 毫秒时只定位一次，否则按该间隔持续定位。 */
public class LocationClientOption {
	/** 定位模式；此处只有高精度（GPS 加网络）。 */
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean openGps;

	public void setLocationMode(LocationMode mode) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void disableCache(boolean disable) {
	}

	public void setAddrType(String addrType) {
	}
}
