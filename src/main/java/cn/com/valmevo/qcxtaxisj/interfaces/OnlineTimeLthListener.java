package cn.com.valmevo.qcxtaxisj.interfaces;

/**
 * @description：更新适配器中   计算在线时间接口
 */
public interface OnlineTimeLthListener {
	/**
	 * 返回 实时 在线时间 数值  单位: 秒
	 * @param time
	 */
	void backHeartbeat(long time);
}
