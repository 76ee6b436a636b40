/*
 * Wraps a MenuBean as a clickable row of the three_listitem layout. The row shows the menu's name
 * and passes its id and bean through as the item id and value.
 */
package cn.com.valmevo.qcxtaxisj.three.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.bean.MenuBean;

public class MenuChild implements CategoryListItem<MenuBean> {

	MenuBean menu;

	public MenuChild(MenuBean menu) {
		this.menu = menu;
	}

	@Override
	public int getLayout() {
		return R.layout.three_listitem;
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	@Override
	public View getView(Context context, View view,
			LayoutInflater inflater) {
		// Inflates only when no view is handed in. A reused view must come from the same layout,
		// since the name text is looked up by id.
		if (view == null) {
			view = inflater.inflate(R.layout.three_listitem, null);
		}
		TextView name = (TextView) view.findViewById(R.id.three_listitem_text);
		name.setText(menu.getName());
		
		switch(menu.getState()){
		default:
			break;
		}
		return view;
	}

	@Override
	public int getItemId() {
		return menu.getId();
	}

	@Override
	public MenuBean getValue() {
		return menu;
	}

}
