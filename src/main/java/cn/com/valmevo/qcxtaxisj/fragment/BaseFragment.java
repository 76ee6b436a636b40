/*
 * Abstract fragment base: records the screen density when attached and declares the setup and
 * message hooks that subclasses fill in.
 */
package cn.com.valmevo.qcxtaxisj.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.json.JSONException;

/**
 * Fragment基类：子类在 onCreateView 里查找控件后调用 initRecourse，由它再引出 initData、executeReq；
 * 消息经 handlerPassMsg 交给子类。
 */
public abstract class BaseFragment extends Fragment {
	/** 屏幕密度，附着后可用 */
	protected float density;
	/** 子类跳转时用的 Intent */
	protected Intent intent;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// density stays 0 until the fragment is attached.
		density = context.getResources().getDisplayMetrics().density;
	}

	protected abstract void initRecourse();

	protected abstract void initData() throws JSONException;

	protected void executeReq() {
	}

	protected abstract void handlerPassMsg(int target, Object obj);

	/**
	 * Unchecked cast: a wrong target type fails with ClassCastException at the caller's
	 * assignment.
	 */
	@SuppressWarnings("unchecked")
	protected <V extends View> V findView(int id, View parent) {
		return (V) parent.findViewById(id);
	}
}
