/* Stand-in for xc.lib's ViewHolder (library not available here): caches an item view's children in a
 * SparseArray kept as the item view's tag. */
package com.xc.lib.layout;

import android.util.SparseArray;
import android.view.View;

/** 列表项控件缓存。 */
public class ViewHolder {

	/** The child with this id, looked up once per item view and then taken from the cache. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T getView(View item, int id) {
		SparseArray<View> views = (SparseArray<View>) item.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			item.setTag(views);
		}
		View v = views.get(id);
		if (v == null) {
			v = item.findViewById(id);
			views.put(id, v);
		}
		return (T) v;
	}
}
