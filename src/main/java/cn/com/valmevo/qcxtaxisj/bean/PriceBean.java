/*
 * Holds five integer fare components, four named by the existing comments. Nothing is totalled or
 * checked here; each value defaults to 0 and is returned exactly as set.
 */
package cn.com.valmevo.qcxtaxisj.bean;

public class PriceBean {
	//起步价
	private int qbj;
	//里程费
	private int lcf;
	//低速费
	private int dsf;
	private int ytf;
	//夜间费
	private int yjf;
	
	public int getQbj() {
		return qbj;
	}
	public void setQbj(int qbj) {
		this.qbj = qbj;
	}
	public int getLcf() {
		return lcf;
	}
	public void setLcf(int lcf) {
		this.lcf = lcf;
	}
	public int getDsf() {
		return dsf;
	}
	public void setDsf(int dsf) {
		this.dsf = dsf;
	}
	public int getYtf() {
		return ytf;
	}
	public void setYtf(int ytf) {
		this.ytf = ytf;
	}
	public int getYjf() {
		return yjf;
	}
	public void setYjf(int yjf) {
		this.yjf = yjf;
	}
}
