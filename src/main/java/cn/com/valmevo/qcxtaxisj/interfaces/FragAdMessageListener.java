package cn.com.valmevo.qcxtaxisj.interfaces;

/**
 * Implementers receive a position with a flag, and a car's latitude and longitude.
 */
public interface FragAdMessageListener {
	/**
	 * 获取相同的计价器地址
	 */
	void backForResult(int position, boolean b);
	/**
	 * 返回车位置信息(经纬度)
	 * @param lat
	 * @param lng
	 */
	void backCarLatLng(double lat, double lng);
}
