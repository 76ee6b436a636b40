/*
 * Holds five integer fee amounts, four of them named by the existing comments. No sum is computed
 * here, and zfy is stored independently of the other four values.
 */
package cn.com.valmevo.qcxtaxisj.bean;

public class GetPriceBean {

	// 公司费
	private int gsf;
	// 停车费
	private int tcf;
	private int qtf;
	// 过路费
	private int glf;
	// 支付金额
	private int zfy;

	public int getGsf() {
		return gsf;
	}

	public void setGsf(int gsf) {
		this.gsf = gsf;
	}

	public int getTcf() {
		return tcf;
	}

	public void setTcf(int tcf) {
		this.tcf = tcf;
	}

	public int getQtf() {
		return qtf;
	}

	public void setQtf(int qtf) {
		this.qtf = qtf;
	}

	public int getGlf() {
		return glf;
	}

	public void setGlf(int glf) {
		this.glf = glf;
	}

	public int getZfy() {
		return zfy;
	}

	public void setZfy(int zfy) {
		this.zfy = zfy;
	}

}
