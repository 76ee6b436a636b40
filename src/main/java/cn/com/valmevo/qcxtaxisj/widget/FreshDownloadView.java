/*
 * Custom View that draws a circular download indicator: an outer ring, a filled inner disc,
 * optional centered text and, while downloading, an arc that grows clockwise from the top in
 * proportion to progress. Its wanted size is the radius plus an edge margin on each side.
 * onSizeChanged records the padded bounds and rebuilds the paints, and onDraw insets those bounds
 * by the edge to get the ring rectangle. upDateProgress switches to DOWNLOADING and redraws, and
 * reset returns to PREPARE with zero progress. Radius, colors, stroke, text size and text come
 * from styled attributes that fall back to resource defaults.
 */
package cn.com.valmevo.qcxtaxisj.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.com.valmevo.qcxtaxisj.R;

public class FreshDownloadView extends View {
	/**
	 * Android angles start at three o'clock and grow clockwise, so -90 puts the arc's start at the
	 * top.
	 */
	private static final float START_ANGLE = -90;
	/**
	 * Progress 1 sweeps the whole circle, and 0.25 sweeps 90 degrees.
	 */
	private static final float TOTAL_ANGLE = 360;
	private static final String TAG = FreshDownloadView.class.getSimpleName();
	private int circular_color;
	private int circular_progress_color;
	private float circular_stroke_size;
	private float radius;
	private float progress_text_size;
	private String circular_text;
	/** 文字颜色；未设置时文字用进度颜色 */
	private Integer circular_text_color;
	/**
	 * Stays 0 until setDensity is called. onDraw multiplies it into small pixel offsets, which are
	 * therefore zero by default.
	 */
	private float density;
	private STATUS status = STATUS.PREPARE;
	/**
	 * Gap between the padded bounds and the ring on each side, read from R.dimen.edge. It is
	 * counted twice in the measured size.
	 */
	private float circular_edge;
	private Shader mAimiShader;
	/**
	 * Fraction of a full turn used by drawDownLoading. Values at or below 0 draw a dot instead of
	 * an arc.
	 */
	private float mProgress;
	// 实际的画圆的矩形大小
	private RectF mTempBounds;
	private Paint publicPaint;
	private Paint solidPaint;
	private Paint textPaint;
	private Paint aniPaint;
	/**
	 * Top-left corner of the ring rectangle (padding plus edge), set in initArrowPath. Both values
	 * are 0 until the first size change.
	 */
	private float mRealLeft;
	private float mRealTop;
	private Canvas canvas;
	/**
	 * Padded content rectangle set in onSizeChanged. onDraw insets it by the edge for the ring,
	 * and drawPrepare reads its top and bottom.
	 */
	private Rect bounds = new Rect();

	/**
	 * DOWNLOADED is never kept: onDraw turns it back into PREPARE. ERROR draws nothing beyond the
	 * base layers.
	 */
	public enum STATUS {
		PREPARE, DOWNLOADING, DOWNLOADED, ERROR
	}

	public FreshDownloadView(Context context) {
		this(context, null);
	}

	public FreshDownloadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The edge dimension and the paint objects must exist before parseAttrs and initPaint run.
	 * attrs may be null for a view built in code, in which case every attribute takes its default.
	 */
	public FreshDownloadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		circular_edge = getResources().getDimension(R.dimen.edge);
		mTempBounds = new RectF();
		publicPaint = new Paint();
		solidPaint = new Paint();
		textPaint = new Paint();
		aniPaint = new Paint();
		parseAttrs(context.obtainStyledAttributes(attrs,
				R.styleable.FreshDownloadView));
		initPaint();
	}

	private void parseAttrs(TypedArray a) {
		if (a != null) {
			try {
				// Attributes are read by index 0 to 5, so they depend on the order of entries in
				// R.styleable.FreshDownloadView. Each one falls back to its resource value when
				// missing.
				setRadius(a.getDimension(
						0,
						getResources().getDimension(
								R.dimen.de_circular_radius)));
				setCircular_color(a.getColor(1,
						getResources().getColor(R.color.de_circ_color)));
				setCircular_progress_color(a.getColor(2, getResources()
						.getColor(R.color.white)));
				setCircular_stroke_size(a.getDimension(
						3,
						getResources().getDimension(
								R.dimen.de_circular_stroke_size)));
				setProgress_text_size(a.getDimension(
						4,
						getResources().getDimension(
								R.dimen.de_progress_text_size)));
				// drawPrepare draws no text when this attribute is not set.
				setCircular_text(a.getString(5));
			} finally {
				// Recycled in finally, so the TypedArray is returned even if a resource lookup
				// throws.
				a.recycle();
			}
		}
	}

	private void initPaint() {
		// Rounds path corners with a 10 px radius on the ring and arc paints.
		CornerPathEffect mEffect = new CornerPathEffect(10);// 用于修改矩形4个角为圆角  

		publicPaint.setPathEffect(mEffect);
		publicPaint.setStrokeCap(Paint.Cap.ROUND);
		publicPaint.setStyle(Paint.Style.STROKE);
		// publicPaint draws the full ring. aniPaint starts with the same color, but the last line
		// of this method replaces it with a fixed color for the progress arc.
		publicPaint.setColor(circular_progress_color);
		publicPaint.setStrokeWidth(circular_stroke_size);
		publicPaint.setAntiAlias(true);
		publicPaint.setDither(true);

		solidPaint.setStrokeCap(Paint.Cap.ROUND);
		solidPaint.setStyle(Paint.Style.FILL);
		solidPaint.setStrokeWidth(circular_stroke_size);
		solidPaint.setAntiAlias(true);
		solidPaint.setPathEffect(mEffect);
		solidPaint.setDither(true);

		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(1);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setSubpixelText(true);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// drawPrepare sets this color again on every draw and prefers circular_text_color when one
		// is set.
		textPaint.setColor(getCircular_progress_color());
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setDither(true);

		aniPaint.setPathEffect(mEffect);
		aniPaint.setStrokeCap(Paint.Cap.ROUND);
		aniPaint.setStyle(Paint.Style.STROKE);
		aniPaint.setColor(circular_progress_color);
		aniPaint.setStrokeWidth(circular_stroke_size);
		aniPaint.setAntiAlias(true);
		aniPaint.setDither(true);
		int[] mColorRadial = { Color.rgb(183, 163, 143),
				Color.rgb(183, 163, 143), Color.rgb(183, 163, 143) };
		// Uses the current mRealLeft, mRealTop and radius. These positions are 0 at construction
		// and hold real values once onSizeChanged has run initPaint again.
		mAimiShader = new RadialGradient(mRealLeft, mRealTop, radius,
				mColorRadial, null, Shader.TileMode.REPEAT);
		aniPaint.setColor(Color.rgb(183, 163, 143));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		// mTempBounds is reused, so no RectF is allocated per frame. Example: padded bounds 0 to
		// 100 with an edge of 4 give a ring rectangle from 4 to 96.
		RectF arcBounds = mTempBounds;
		arcBounds.set(bounds);
		arcBounds.inset(circular_edge, circular_edge);
		canvas.drawArc(arcBounds, 0, 360, false, publicPaint);
		// The disc center is half of getCurrentWidth/Height plus 0.5·density, and its radius is
		// radius − stroke/2 + density. For example, radius 40, stroke 4 and density 2 give a +1
		// center offset and a disc radius of 40.
		solidPaint.setColor(getCircular_color());
		canvas.drawCircle(
				(float) (getCurrentWidth() / 2 + 0.5 * density),
				(float) (getCurrentHeight() / 2 + 0.5 * density),
				radius - circular_stroke_size / 2 + 1 * density, solidPaint);
		// Text is drawn before the status layer, so the progress arc is painted over it.
		drawPrepare(canvas);
		switch (status) {
		case PREPARE:
			Log.i(TAG, "PREPARE");
			break;
		case DOWNLOADING:
			drawDownLoading(canvas, arcBounds);
			break;
		case DOWNLOADED:
			// Draws no arc here; resetting posts another redraw, so the next frame shows PREPARE
			// with zero progress.
			reset();
			break;
		case ERROR:
			drawDownError(canvas);
			break;
		default:
			break;

		}
	}

	private void drawPrepare(Canvas canvas) {
		if (getCircular_text() == null) {
			return;
		}
		textPaint.setColor(circular_text_color != null ? circular_text_color : getCircular_progress_color());
		textPaint.setTextSize(progress_text_size);
		// getTextBounds fills bound relative to the baseline, where top is negative. Subtracting
		// top/2 lowers the baseline so the text sits near the vertical middle; for example, top
		// −20 puts the baseline 10 px below center.
		Rect bound = new Rect();
		bound.set(0, bounds.top, 0, bounds.bottom);
		textPaint.getTextBounds(getCircular_text(), 0, getCircular_text()
				.length(), bound);
		canvas.drawText(getCircular_text(), getMeasuredWidth() / 2,
				getMeasuredHeight() / 2 - bound.top / 2, textPaint);
	}

	private void drawDownLoading(Canvas canvas, RectF bounds) {
		float progress_degree = mProgress;
		// Draws a single point at mRealLeft + radius across and mRealTop down. That is the ring's
		// top when the view is laid out at its own wanted size.
		if (progress_degree <= 0) {
			canvas.drawPoint(mRealLeft + radius, mRealTop, aniPaint);
		} else {
			// Example: progress 0.5 sweeps 180 degrees from −90 and ends at the bottom.
			canvas.drawArc(bounds, START_ANGLE, progress_degree * TOTAL_ANGLE,
					false, aniPaint);
		}
	}

	private void drawDownError(Canvas canvas) {
	}

	/**
	 * The progress as a fraction from 0 to 1
	 * 
	 * @param progress
	 *            0-1
	 */
	public void upDateProgress(float progress) {
		// Stored as given without clamping. Above 1, the sweep exceeds 360 degrees and drawArc
		// draws a full ring.
		setProgressInternal(progress);
	}

	/**
	 * The progress from 1-100, -1 resets the view
	 * 
	 * @param progress
	 *            1-100
	 */
	public void upDateProgress(int progress) {
		// −1 resets the view. Any other value is divided by 100, so 45 becomes 0.45, a 162 degree
		// arc. 0 and other negatives go through and show the start dot.
		if (progress == -1) {
			reset();
		} else {
			upDateProgress(progress / 100f);
		}
	}

	/**
	 * Every call forces DOWNLOADING, even straight after a reset. invalidate() is a UI-thread
	 * call, unlike the postInvalidate used by reset.
	 */
	synchronized void setProgressInternal(float progressInternal) {
		mProgress = progressInternal;
		status = STATUS.DOWNLOADING;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = 0;
		int height = 0;
		// Wanted size is the padding plus the diameter plus twice the edge. For example, radius
		// 40, edge 4 and no padding give 88 px each way before the parent's spec is applied.
		width += getPaddingLeft() + getPaddingRight() + getCurrentWidth();
		height += getPaddingTop() + getPaddingBottom() + getCurrentHeight();

		int measureWidth = resolveSizeAndState(width, widthMeasureSpec, 0);
		int measureHeight = resolveSizeAndState(height, heightMeasureSpec, 0);
		setMeasuredDimension(
				Math.max(getSuggestedMinimumWidth(), measureWidth),
				Math.max(getSuggestedMinimumHeight(), measureHeight));
	}

	/**
	 * Height and width use the same formula, so the view asks for a square. The float is truncated
	 * to int.
	 */
	private int getCurrentHeight() {
		return (int) (getRadius() * 2 + circular_edge * 2);
	}

	private int getCurrentWidth() {
		return (int) (getRadius() * 2 + circular_edge * 2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// initArrowPath also puts status back to PREPARE, so after a size change mid-download the
		// arc stays hidden until the next progress update.
		int top = 0 + this.getPaddingTop();
		int bottom = getHeight() - this.getPaddingBottom();
		int left = 0 + this.getPaddingLeft();
		int right = getWidth() - this.getPaddingRight();
		updateBounds(top, bottom, left, right);
		initArrowPath(top, bottom, left, right, getRadius());
	}

	private void updateBounds(int top, int bottom, int left, int right) {
		bounds.set(left, top, right, bottom);
	}

	/**
	 * Records the ring's top-left corner and then rebuilds all paints so they see the new
	 * position.
	 */
	private void initArrowPath(int top, int bottom, int left, int right,
			float stroke) {
		float realTop = top + circular_edge;
		float realLeft = left + circular_edge;
		mRealLeft = realLeft;
		mRealTop = realTop;
		status = STATUS.PREPARE;
		initPaint();
	}

	public float getProgress_text_size() {
		return progress_text_size;
	}

	public void setProgress_text_size(float progress_text_size) {
		this.progress_text_size = progress_text_size;
	}

	public int getCircular_color() {
		return circular_color;
	}

	public void setCircular_color(int circular_color) {
		this.circular_color = circular_color;
	}

	public int getCircular_progress_color() {
		return circular_progress_color;
	}

	/**
	 * publicPaint only picks up this color in initPaint, on the next size change, while the text
	 * uses it on the next draw. No redraw is requested here.
	 */
	public void setCircular_progress_color(int circular_progress_color) {
		this.circular_progress_color = circular_progress_color;
	}

	public void setCircular_text_color(int circular_text_color) {
		this.circular_text_color = circular_text_color;
	}

	public float getCircular_stroke_size() {
		return circular_stroke_size;
	}

	/**
	 * The paints only get the new width through initPaint, while onDraw's disc radius uses it on
	 * the next draw.
	 */
	public void setCircular_stroke_size(float circular_stroke_size) {
		this.circular_stroke_size = circular_stroke_size;
	}

	public String getCircular_text() {
		return circular_text;
	}

	public void setCircular_text(String circular_text) {
		this.circular_text = circular_text;
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * Affects both measured size and drawing, but no layout or redraw is requested here.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getmProgress() {
		return mProgress;
	}

	/**
	 * Unlike upDateProgress, this changes neither status nor the display.
	 */
	public void setmProgress(float mProgress) {
		this.mProgress = mProgress;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public void reset() {
		resetStatus();
	}

	/**
	 * postInvalidate only queues a redraw and may be called from any thread. mProgress is zeroed
	 * right after it.
	 */
	private void resetStatus() {
		status = STATUS.PREPARE;
		postInvalidate();
		mProgress = 0f;
	}

}
