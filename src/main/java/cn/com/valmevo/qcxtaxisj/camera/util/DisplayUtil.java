package cn.com.valmevo.qcxtaxisj.camera.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具：相机预览按屏幕大小和高宽比设置。
 */
public class DisplayUtil {

    /** 屏幕宽高（px），x 为宽，y 为高 */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** 屏幕高宽比，例如 1920x1080 为 1.7777778 */
    public static float getScreenRate(Context context) {
        Point p = getScreenMetrics(context);
        return (float) p.y / p.x;
    }
}
