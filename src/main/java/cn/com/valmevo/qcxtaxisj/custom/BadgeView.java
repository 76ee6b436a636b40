/*
 * Wraps an existing view in a new FrameLayout placed where the view was, so this TextView floats
 * over the view's top-right corner. The swap happens once in the constructor. Both setters change
 * one shared params object and reapply it, so margins and size add up rather than reset each
 * other.
 */
package cn.com.valmevo.qcxtaxisj.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 未读计数角标：构造时把目标控件换成一个 FrameLayout（沿用目标原来的位置和布局参数），
 * 目标铺满其中，角标叠在右上角。
 */
public class BadgeView extends TextView {
	/**
	 * WRAP_CONTENT until setStaticParams gives a fixed size; the setters mutate this instance in
	 * place.
	 */
	private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);

	public BadgeView(Context context, View target) {
		super(context);
		// The target must already sit in a ViewGroup, or this cast or the next call throws.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// Reusing the target's index and layout params keeps its sibling order and the space it
		// took.
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, params);
	}

	/** 角标离目标右边和上边的距离（px） */
	public void setBadgeMargin(int horizontal, int vertical) {
		params.rightMargin = horizontal;
		params.topMargin = vertical;
		setLayoutParams(params);
	}

	/** 角标固定宽高（px） */
	public void setStaticParams(int width, int height) {
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}
}
