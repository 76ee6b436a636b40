/*
 * Wraps a scrollable view in a vertical layout with a text header above it and a text footer below
 * it; both labels start at zero height. onInterceptTouchEvent records where the finger went down
 * and takes over the gesture once the finger passes the touch slop toward an edge the child has
 * already reached. onTouchEvent then turns half the finger travel into the height of the header or
 * footer through setPull. Releasing at or past a 60dp threshold sets mRefreshing, keeps the label
 * at threshold height and calls the listener. While mRefreshing is set no new drag starts, and
 * onRefreshComplete clears it and collapses the label.
 */
package cn.com.daldavik.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉/上拉刷新的容器：头部和尾部是提示文字，中间是可刷新的视图。
 * 在可刷新视图到顶（或到底）时继续拖动，拉过阈值松手即进入刷新状态并通知监听器，
 * 调用 onRefreshComplete 后收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 允许的拉动方向 */
	public enum Mode {
		/** 只允许下拉 */
		PULL_FROM_START,
		/** 下拉和上拉都允许 */
		BOTH
	}

	/** 下拉、上拉刷新的回调 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 拉动距离取手指移动的一半 */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	/** 正在拖动时：true 下拉，false 上拉 */
	private boolean mPullingDown;
	private boolean mDragging;
	private float mDownY;
	private int mPull;
	/** 头部第二行显示的上次刷新时间 */
	private CharSequence mLastUpdated;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Sixty density-independent pixels, for example 120px at density 2.0, so the finger has to
		// travel 240px to reach the threshold.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = createLabel(context);
		mFooter = createLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height keeps the header hidden until setPull sets its height directly; the weight
		// of 1 on the refreshable view lets it take all the remaining space.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private static TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		return label;
	}

	/** 创建中间可刷新的视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图已经显示到开头 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新视图已经显示到末尾 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** 设置下拉头部显示的上次刷新时间 */
	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdated = label;
	}

	/** 刷新结束，收起头部和尾部 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		// mPullingDown still holds the direction of the last drag, so the label that was pulled is
		// the one collapsed; if no drag has happened yet it is the footer.
		setPull(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false during a refresh means no new drag can start and every event goes to the
		// child.
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Reset on each down so a drag from an earlier gesture cannot carry over.
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// dy is measured from the down point, so a drag starts only after moving more than the
			// slop. Pulling up also needs Mode.BOTH. Once this returns true, later events go to
			// onTouchEvent, so the direction is fixed for the rest of the gesture.
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mDragging = true;
				mPullingDown = true;
			} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
				mDragging = true;
				mPullingDown = false;
			}
			break;
		default:
			break;
		}
		// Returning true takes the gesture away from the child view.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - mDownY) / FRICTION;
			// The pull is clamped at 0 when the finger moves back past the down point: on a
			// pull-down, a dy of -40 becomes -20 and then 0.
			setPull(Math.max(0, (int) (mPullingDown ? dy : -dy)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// CANCEL never starts a refresh, even past the threshold; only a real release does.
			if (mPull >= mThreshold && ev.getAction() == MotionEvent.ACTION_UP) {
				// The flag is set before setPull so the label shows the loading text. With no
				// listener the view still stays in the refreshing state until onRefreshComplete is
				// called.
				mRefreshing = true;
				setPull(mThreshold);
				if (mListener != null) {
					if (mPullingDown) {
						mListener.onPullDownToRefresh(this);
					} else {
						mListener.onPullUpToRefresh(this);
					}
				}
			} else {
				setPull(0);
			}
			return true;
		default:
			return true;
		}
	}

	/** 按拉动距离设置头部（或尾部）的高度和提示文字 */
	private void setPull(int pull) {
		mPull = pull;
		// Pulling down resizes the header and pulling up resizes the footer.
		TextView label = mPullingDown ? mHeader : mFooter;
		if (mRefreshing) {
			label.setText("正在加载...");
		} else if (mPullingDown) {
			label.setText(pull >= mThreshold ? "松开刷新" : "下拉刷新");
		} else {
			label.setText(pull >= mThreshold ? "松开加载更多" : "上拉加载更多");
		}
		if (mPullingDown && mLastUpdated != null) {
			label.append("\n" + mLastUpdated);
		}
		// The existing layout params are changed in place, so requestLayout is needed for the new
		// height to take effect.
		label.getLayoutParams().height = pull;
		label.requestLayout();
	}
}
