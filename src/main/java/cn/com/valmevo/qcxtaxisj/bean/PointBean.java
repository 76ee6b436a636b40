package cn.com.valmevo.qcxtaxisj.bean;

import com.google.gson.annotations.Expose;

/**
 * 轨迹点（trajectoryAction/getTra 返回的 trajectory 数组元素），经纬度乘以1e6的整数。
 * 调用方只解析 @Expose 字段。
 */
public class PointBean {
	@Expose
	private int lat;
	@Expose
	private int lng;

	public int getLat() {
		return lat;
	}

	public int getLng() {
		return lng;
	}
}
