/* Stand-in for the Baidu location SDK's BDLocation (a device, not available here): one fix from Android's
 * LocationManager as LocationClient hands it on. Coordinates are passed through as the provider gives them; the city
 * and address fields stay null, since no address lookup is done here. */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 一次定位结果：经纬度、时间、速度（千米/时）、方向、精度半径和定位类型。 */
public class BDLocation {
	/** GPS 定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 离线定位结果 */
	public static final int TypeOffLineLocation = 66;
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;

	private final Location fix;

	BDLocation(Location fix) {
		this.fix = fix;
	}

	public double getLatitude() {
		return fix.getLatitude();
	}

	public double getLongitude() {
		return fix.getLongitude();
	}

	/** 定位时间，格式 yyyy-MM-dd HH:mm:ss */
	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
	}

	/** 速度，千米/时（Android 给的是米/秒） */
	public float getSpeed() {
		return fix.getSpeed() * 3.6f;
	}

	/** 行进方向，度 */
	public float getDirection() {
		return fix.getBearing();
	}

	/** Same as getDirection (the SDK's older name). */
	public float getDerect() {
		return getDirection();
	}

	/** 精度半径，米 */
	public float getRadius() {
		return fix.getAccuracy();
	}

	/** Satellites the GPS provider reports in its extras; 0 when it says nothing. */
	public int getSatelliteNumber() {
		return fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
	}

	/** TypeGpsLocation for a GPS fix, TypeNetWorkLocation for any other provider. */
	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public String getCity() {
		return null;
	}

	public String getStreet() {
		return null;
	}

	public String getLocationDescribe() {
		return null;
	}

	public String getAddrStr() {
		return null;
	}
}
