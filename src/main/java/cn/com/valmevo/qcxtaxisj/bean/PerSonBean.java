/*
 * Serializable record of one ride request: order id, passenger id, start and end coordinates as
 * Integers, addresses, a state string and a route distance. Its natural order is by routeDis
 * ascending, so sorting a list of these puts the shortest route first. Most fields are public and
 * also have accessors, so they can be written either way.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import java.io.Serializable;

public class PerSonBean implements Serializable, Comparable<PerSonBean> {

	private static final long serialVersionUID = 1L;

	/**
	 * Read and written through getOrderId and setOrderId; there is no getBookId.
	 */
	public String bookId;//orderId
	public Long passengerId;
	public Integer startlng;
	public Integer startlat;
	public Integer endlng;
	public Integer endlat;
	public String startAddress;
	public String endAddress;
	public String bookState;
	/**
	 * The only private data field and the only one compareTo reads; it stays 0.0 until setRouteDis
	 * is called.
	 */
	private double routeDis;
	public PerSonBean() {
		super();
	}


	public String getBookState() {
		return bookState;
	}

	public void setBookState(String bookState) {
		this.bookState = bookState;
	}

	public double getRouteDis() {
		return routeDis;
	}

	public void setRouteDis(double routeDis) {
		this.routeDis = routeDis;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public Integer getStartlng() {
		return startlng;
	}

	public void setStartlng(Integer startlng) {
		this.startlng = startlng;
	}

	public Integer getStartlat() {
		return startlat;
	}

	public void setStartlat(Integer startlat) {
		this.startlat = startlat;
	}

	public Integer getEndlat() {
		return endlat;
	}

	public void setEndlat(Integer endlat) {
		this.endlat = endlat;
	}

	public Integer getEndlng() {
		return endlng;
	}

	public void setEndlng(Integer endlng) {
		this.endlng = endlng;
	}

	public String getOrderId() {
		return bookId;
	}

	public void setOrderId(String orderid) {
		this.bookId = orderid;
	}

	public Long getPassengerId() {
		return passengerId;
	}

	public void setPassengerId(Long passengerId) {
		this.passengerId = passengerId;
	}

	/**
	 * Double.compare gives a total order: distances 1.5 against 3.0 return a negative value, equal
	 * distances return 0, and NaN sorts after every number, so two different requests with the
	 * same distance compare as equal.
	 */
	@Override
	public int compareTo(PerSonBean another) {
		return Double.compare(this.getRouteDis(), another.getRouteDis());
	}
}
