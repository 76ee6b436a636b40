/*
 * Base list adapter that keeps its items in a List. Count, item and id all come from that list,
 * and each change to the list is followed by notifyDataSetChanged.
 */
package cn.com.valmevo.qcxtaxisj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import cn.com.valmevo.qcxtaxisj.util.FileManager;

import com.xc.lib.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类只写 getView；需要加载图片的子类先调用 initLoader。
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> datas = new ArrayList<T>();
	/**
	 * Stays null until initLoader is called.
	 */
	protected ImageLoader imageloder;

	public MyBaseAdapter(Context context) {
		this.context = context;
	}

	protected void initLoader() {
		imageloder = new ImageLoader(FileManager.imagePath);
	}

	public void setDatas(List<T> datas) {
		// A null list is replaced with an empty one. Any other list is stored as given, so later
		// changes the caller makes to it show up after notifyDataSetChanged.
		this.datas = datas == null ? new ArrayList<T>() : datas;
		notifyDataSetChanged();
	}

	public void addDatas(List<T> more) {
		// more must not be null, since addAll would throw.
		datas.addAll(more);
		notifyDataSetChanged();
	}

	public List<T> getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids change whenever rows are inserted or removed.
		return position;
	}

	protected View inflater(int layout) {
		// Inflating without a parent means the layout's root layout params are dropped.
		return LayoutInflater.from(context).inflate(layout, null);
	}
}
