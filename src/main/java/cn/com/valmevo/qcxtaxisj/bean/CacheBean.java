/*
 * Serializable base holding an identifier that may arrive from the JSON key _ID or be set directly
 * as id, plus a cacheRef counter starting at 0.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CacheBean implements Serializable {
	@SerializedName("_ID")
	private Long _id;
	private Long id;
	private int cacheRef = 0;
	
	/**
	 * Prefers _id and falls back to id only when _id is null, so getId and get_id return the same
	 * value.
	 */
	public Long getId() {
		return (_id == null)?id:_id; 
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long get_id() {
		return (_id == null)?id:_id; 
	}
	public void set_id(Long _id) {
		this._id = _id;
	}
	public int getCacheRef() {
		return cacheRef;
	}
	public void setCacheRef(int _cacheRef) {
		this.cacheRef = _cacheRef;
	}
}
