/*
 * Holds one location fix as scaled integers plus a millisecond timestamp. Callers fill it through
 * the setters and read it back through the getters, with no checks or conversion in between.
 */
package cn.com.valmevo.qcxtaxisj.service;

/**
 * 一个定位点（轨迹上传用）：经纬度乘以1e6，速度、半径、方向乘以1000，定位类型1=GPS 2=网络，时间为毫秒。
 */
public class dateBean {
	/**
	 * Stored as degrees times 1e6, so a latitude of 26.5 degrees is kept as 26500000, well inside
	 * the int range.
	 */
	private int latitude;
	private int longitude;
	private int speed;
	private int location_type;
	private int radius;
	private int direction;
	/**
	 * A long, because a millisecond timestamp is far past the int maximum of about 2.1 billion.
	 */
	private long newtime;

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getLocation_type() {
		return location_type;
	}

	public void setLocation_type(int location_type) {
		this.location_type = location_type;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public long getNewtime() {
		return newtime;
	}

	public void setNewtime(long newtime) {
		this.newtime = newtime;
	}
}
