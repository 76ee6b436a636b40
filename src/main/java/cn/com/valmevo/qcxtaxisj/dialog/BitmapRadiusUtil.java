/*
 * Draws small rounded-rectangle bitmaps and turns them into stretchable backgrounds. createBg
 * paints the bitmap, and getDrawable wraps a normal and a pressed bitmap through ninePatch into a
 * state list. In that state list only the middle pixel row and column stretch, so the corners keep
 * their size.
 */
package cn.com.valmevo.qcxtaxisj.dialog;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.xc.lib.utils.Tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 圆角按钮背景：画一个小的圆角矩形位图，中间 center 像素的行列可拉伸（九宫格），
 * 因此任意大小的按钮都保持同样的圆角。
 */
public class BitmapRadiusUtil {

	/**
	 * Adds nothing to Tools.ViewSizeListener, so any implementation can be passed straight to
	 * Tools.getViewSize.
	 */
	public interface ViewSizeListener extends Tools.ViewSizeListener {
	}

	/** 布局后回调一次 view 的宽高 */
	public static void getViewSize(View view, ViewSizeListener listener) {
		Tools.getViewSize(view, listener);
	}

	/**
	 * 圆角矩形位图，边长 2 * radius + center。
	 *
	 * @param center      中间可拉伸部分的像素数
	 * @param radius      圆角半径
	 * @param strokeWidth 描边宽度，0 为不描边
	 * @param color       填充色
	 * @param strokeColor 描边色，null 为不描边
	 */
	public static Bitmap createBg(int center, int radius, int strokeWidth, int color, Integer strokeColor) {
		int size = 2 * radius + center;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		RectF rect = new RectF(0, 0, size, size);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (strokeWidth > 0 && strokeColor != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(strokeColor);
			// The stroke is centred on the rectangle's edge, so insetting by half its width keeps
			// it inside the bitmap: with strokeWidth 4 the stroke covers pixels 0 to 4 instead of
			// -2 to 2.
			rect.inset(strokeWidth / 2f, strokeWidth / 2f);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
		return bitmap;
	}

	/** 常态用 normal、按下时用 pressed 的可拉伸背景（两张位图由 createBg 画出） */
	public static Drawable getDrawable(Bitmap normal, Bitmap pressed) {
		StateListDrawable drawable = new StateListDrawable();
		// The pressed entry must come before the empty state set, because a state list uses the
		// first matching entry and an empty set matches every state.
		drawable.addState(new int[] { android.R.attr.state_pressed }, ninePatch(pressed));
		drawable.addState(new int[] {}, ninePatch(normal));
		return drawable;
	}

	/** 以位图正中一行一列为拉伸区的九宫格 */
	private static Drawable ninePatch(Bitmap bitmap) {
		// With radius 10 and center 1 the side is 21 and start is 10, so on both axes only pixel
		// 10 (divs 10 to 11) stretches.
		int start = (bitmap.getWidth() - 1) / 2;
		ByteBuffer chunk = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
		chunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
		chunk.putInt(0).putInt(0); // xDivs、yDivs 偏移（由系统填）
		chunk.putInt(0).putInt(0).putInt(0).putInt(0); // padding
		chunk.putInt(0); // colors 偏移
		chunk.putInt(start).putInt(start + 1).putInt(start).putInt(start + 1);
		for (int i = 0; i < 9; i++) {
			chunk.putInt(1); // NO_COLOR
		}
		return new NinePatchDrawable(Resources.getSystem(), bitmap, chunk.array(), new Rect(), null);
	}
}
