/*
 * Contract for one row of a mixed list: its layout, whether it can be tapped, its bound view, its
 * id and its value.
 */
package cn.com.valmevo.qcxtaxisj.three.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface CategoryListItem<T> {
	public int getLayout();

	public boolean isClickable();

	public View getView(Context context, View view, LayoutInflater inflater);

	public int getItemId();

	public T getValue();
}
