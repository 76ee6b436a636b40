/*
 * Holds two integer fields, TongzhiStaye and reson, each defaulting to 0 and changed only through
 * its setter.
 */
package cn.com.valmevo.qcxtaxisj.bean;

public class TongZhiBean {
/**
 * 接客通知发车提醒
 */
	private int TongzhiStaye;
	private int reson;
	public int getTongzhiStaye() {
		return TongzhiStaye;
	}
	public void setTongzhiStaye(int tongzhiStaye) {
		TongzhiStaye = tongzhiStaye;
	}
	public int getReson() {
		return reson;
	}
	public void setReson(int reson) {
		this.reson = reson;
	}
	
	
	
	
}
