/*
 * Serializable holder of four strings, name, shenfenz, yinhangka and weekid, plus the integer
 * tixianjine. It declares no serialVersionUID, so Java computes one from the class shape and it
 * changes whenever fields change.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import java.io.Serializable;

public class TiXianBean  implements Serializable {

	private String name;
	private String shenfenz;
	private String yinhangka;
	private int tixianjine;
	private String weekid;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShenfenz() {
		return shenfenz;
	}
	public void setShenfenz(String shenfenz) {
		this.shenfenz = shenfenz;
	}
	public String getYinhangka() {
		return yinhangka;
	}
	public void setYinhangka(String yinhangka) {
		this.yinhangka = yinhangka;
	}
	public int getTixianjine() {
		return tixianjine;
	}
	public void setTixianjine(int tixianjine) {
		this.tixianjine = tixianjine;
	}
	public String getWeekid() {
		return weekid;
	}
	public void setWeekid(String weekid) {
		this.weekid = weekid;
	}

}
