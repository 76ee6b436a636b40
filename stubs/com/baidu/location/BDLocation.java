/* Stand-in for the Baidu location SDK's BDLocation (a device, not available here): one fix from Android's
 * LocationManager as LocationClient hands it on. Coordinates are passed through as the provider gives them; the city
 * is the one of the app's bundled city list (res/raw/city) whose centre is nearest, within about 100 km; the address
 * fields stay null, since no street lookup is done here. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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
	private final Context context;

	BDLocation(Location fix, Context context) {
		this.fix = fix;
		this.context = context;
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

	/** The nearest city of res/raw/city ("id,province,name,latE6,lngE6,..."), within 1 degree; null if none. */
	public String getCity() {
		String city = null;
		double best = 1;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(
					context.getResources().getIdentifier("city", "raw", context.getPackageName())), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.trim().split(",");
				if (f.length >= 5) {
					double d = Math.pow(Integer.parseInt(f[3]) / 1e6 - getLatitude(), 2)
							+ Math.pow(Integer.parseInt(f[4]) / 1e6 - getLongitude(), 2);
					if (d < best) {
						best = d;
						city = f[2];
					}
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return city;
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
