/*
 * Data holder for one menu item. It keeps its id as a long but exposes it as an int, and has
 * fields for order, origin, display and the action to run.
 */
package cn.com.valmevo.qcxtaxisj.bean;

import android.content.Context;

import cn.com.valmevo.qcxtaxisj.common.Callback;

/**
 * 菜单项：名称、图标，点击动作（actionType 1 网页地址，2 页面类名，3 回调）。
 * internal 为 true 的是应用内置项，否则来自服务器的动态菜单。
 */
public class MenuBean {
	/**
	 * Stored as a long but read back through getId as an int.
	 */
	private long id;
	private int seq;
	private boolean internal;
	private String name;
	private int imgRes;
	/**
	 * Tells which of action or callback is used when the item is clicked.
	 */
	private int actionType;
	private String action;
	private Callback<Context> callback;
	/** 菜单项的显示状态，0 为普通 */
	private int state;

	public int getState() {
		return state;
	}

	/** 菜单项的 id（列表项 id 用 int） */
	public int getId() {
		// The cast keeps only the low 32 bits: an id of 4294967301 (2^32 + 5) becomes 5.
		return (int) id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImgRes() {
		return imgRes;
	}

	public void setImgRes(int imgRes) {
		this.imgRes = imgRes;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/** actionType 3 时执行的回调 */
	public Callback<Context> getCallback() {
		return callback;
	}
}
