/*
 * Opens the social share panel with the app title, a share text, the launcher icon and a link, and
 * reports the share outcome as a toast. The static initializer builds one static listener that
 * serves every share. Its toasts use the static self context, which the constructor and showShare
 * set to the application context.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import cn.com.valmevo.qcxtaxisj.R;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

public class ShareUtils {

	private static UMShareListener umShareListener;
	private static Context self;

	public ShareUtils(Context context) {
		// Only the application context is kept, so the static field does not hold an Activity.
		self = context.getApplicationContext();
	};
	static {
		umShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {

				Log.d("plat", "platform" + platform);

				// Matches the enum by name so that the favorites target gets a "collected" message
				// instead of the "shared" one.
				if (platform.name().equals("WEIXIN_FAVORITE")) {
					Toast.makeText(self, platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(self, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(self, " 分享失败啦", Toast.LENGTH_SHORT).show();
				if (t != null) {
					Log.d("throw", "throw:" + t.getMessage());
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(self, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
			}
		};
	}

	public static void showShare(Context context) {
		// Set before the panel opens so that the listener's toasts have a context.
		self = context.getApplicationContext();
		String mShareContent = "一路黔行，黔出行http://www.download-site.example/download_driver.html";// 分享文字

		// The launcher icon, decoded to a bitmap, is the share image.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		// 构建一个Image对象
		UMImage mUMImgBitmap = new UMImage(context, bitmap);
		// context must be an Activity; otherwise this cast throws ClassCastException. Its
		// application context is stored in self for the listener's toasts.
		new ShareAction((Activity) context).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE).withTitle("黔出行")// 标题
				.withText(mShareContent)// 内容
				.withMedia(mUMImgBitmap).withTargetUrl("http://www.download-site.example/download_driver.html")// 链接地址
				.setCallback(umShareListener).open();
	}

}
