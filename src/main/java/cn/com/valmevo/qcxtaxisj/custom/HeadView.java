/*
 * A title bar that inflates R.layout.head into itself and keeps its children in fields. Tapping
 * the left area closes the host activity, first starting DriverHomeActivity when that class's
 * static self is null and LoginActivity.self is set. Tapping the right area only closes the host
 * activity. The XML constructor applies styleable values by index. The setters replace these
 * default listeners and styles.
 */
package cn.com.valmevo.qcxtaxisj.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.LoginActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;

/**
 * 自定义头部控件类
 * 
 */
public class HeadView extends RelativeLayout {
	/**
	 * The context given at construction; the default click handlers act only when it is an
	 * Activity.
	 */
	Context ctx;
	TextView leftBtn;
	TextView rightBtn;
	TextView title;
	ProgressBar progressBar;// 进度框

	private View left_layout;// 左控件布局
	private View right_layout;// 右控件布局

	/**
	 * 带参数构造方法
	 * 
	 * @param context
	 *            上下文
	 */
	public HeadView(Context context) {
		super(context);
		// initViews must run before any other method, since all of them use the fields it fills.
		ctx = context;
		initViews();
	}

	/**
	 * 带参数构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		initViews();
		// 此处根据xml定义的属性改变样式
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HeadView);
		// 根据xml取出标题内容
		setTitle(a.getText(0));
		// Styleable indices as read here: 0 is the title, 1 the left button background, 2 the
		// whole bar's background and 3 the left button text.
		Drawable bg = a.getDrawable(2);
		// 背景颜色
		if (bg != null) {
			findViewById(R.id.title_full_parent).setBackgroundDrawable(bg);
		}
		// 根据xml取出左按钮背景样式
		Drawable leftBtnBg = a
				.getDrawable(1);
		if (leftBtnBg != null) {
			leftBtn.setBackgroundDrawable(leftBtnBg);
		}
		// 根据xml，取出左按钮内容
		CharSequence leftBtnText = a
				.getText(3);
		if (leftBtnText != null) {
			leftBtn.setText(leftBtnText);
		}
		// Returns the TypedArray for reuse; it must not be read after this.
		a.recycle();
	}

	/**
	 * 实例化各属性值
	 */
	public void initViews() {
		// 此处将head.xml和HeadView类连接起来，这样就可以对head进行代码设计，也可以用xml进行配置
		LayoutInflater.from(this.getContext()).inflate(R.layout.head, this);
		left_layout = findViewById(R.id.left_layout);
		right_layout = findViewById(R.id.right_layout);
		leftBtn = (TextView) findViewById(R.id.title_left);
		progressBar = (ProgressBar) findViewById(R.id.title_progress);
		rightBtn = (TextView) findViewById(R.id.title_right);
		title = (TextView) findViewById(R.id.title_name);
		left_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ctx instanceof Activity) {
					// Starts DriverHomeActivity first when none is open but LoginActivity.self is
					// set, then finishes the current screen.
					if (DriverHomeActivity.self == null
							&& LoginActivity.self != null) {
						getContext().startActivity(
								new Intent(ctx, DriverHomeActivity.class));
					}

					((Activity) ctx).finish();
				}
			}
		});
		right_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ctx instanceof Activity) {
					((Activity) ctx).finish();
				}
			}
		});
	}

	/**
	 * 设置左边事件
	 * 
	 * @param listener
	 */
	public void setLeftClickListener(View.OnClickListener listener) {
		// Replaces the default handler, including its home-screen step.
		left_layout.setOnClickListener(listener);
	}

	/**
	 * 设置右边事件
	 * 
	 * @param listener
	 */
	public void setRigthClickListener(View.OnClickListener listener) {
		right_layout.setOnClickListener(listener);
	}

	/**
	 * 设置右侧icon
	 * 
	 * @param resId
	 */
	public void setRightIcon(int resId) {
		rightBtn.setBackgroundResource(resId);
	}

	/**
	 * 设置左侧按钮icon
	 * 
	 * @param resId
	 */
	public void setLeftIcon(int resId) {
		leftBtn.setBackgroundResource(resId);
	}

	/**
	 * 设置标题内容
	 * 
	 * @param s
	 */
	public void setTitle(CharSequence s) {
		// Null is ignored, so a missing XML title keeps the layout's text.
		if (s != null) {
			title.setText(s);
		}
	}

	/**
	 * 返回进度条
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * 设置进度条
	 * 
	 * @param progressBar
	 */
	public void setProgressBar(ProgressBar progressBar) {
		// Replaces only the field; showProgress and hiddenProgress then act on the new bar, not
		// the inflated one.
		this.progressBar = progressBar;
	}

	/**
	 * 隐藏进度条
	 */
	public void hiddenProgress() {
		// GONE removes the bar from layout.
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 显示进度条
	 */
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏右按钮
	 */
	public void hiddenRightButton() {
		// INVISIBLE keeps the button's space in the layout.
		rightBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示右按钮
	 */
	public void showRightButton() {
		rightBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取左按钮
	 */
	public TextView getLeftBut() {
		return leftBtn;
	}

	/**
	 * 获取右按钮
	 */
	public TextView getRightBut() {
		return rightBtn;
	}

	/**
	 * 获取标题
	 */
	public TextView getTitle() {
		return title;
	}
}
