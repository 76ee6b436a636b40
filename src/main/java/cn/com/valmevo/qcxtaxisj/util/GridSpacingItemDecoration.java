/*
 * Splits the spacing across columns so each cell gives up the same width. The item's adapter
 * position gives its column and tells whether it is in the first row.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的等间距：每列宽度相同，includeEdge 为 true 时四周也留 spacing 像素
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	private final int spanCount;
	private final int spacing;
	private final boolean includeEdge;

	public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		int column = position % spanCount;
		// 每个格子左右间距之和相同，列宽才一致
		if (includeEdge) {
			// With 3 columns and spacing 30, left and right come out as 30/10, 20/20 and 10/30, so
			// every cell gives up 40 px.
			outRect.left = spacing - column * spacing / spanCount;
			outRect.right = (column + 1) * spacing / spanCount;
			if (position < spanCount) {
				outRect.top = spacing;
			}
			outRect.bottom = spacing;
		} else {
			outRect.left = column * spacing / spanCount;
			// Without edges, the same example gives 0/20, 10/10 and 20/0, so every cell gives up
			// 20 px.
			outRect.right = spacing - (column + 1) * spacing / spanCount;
			if (position >= spanCount) {
				outRect.top = spacing;
			}
		}
	}
}
