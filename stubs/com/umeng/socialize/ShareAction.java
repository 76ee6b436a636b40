/* Stand-in for Umeng share's ShareAction (share service SDK, not available here): open() hands the title, text,
 * link and image to Android's ACTION_SEND chooser instead of Umeng's share board. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/** 分享动作：收集内容后用系统分享面板发出。 */
public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
	private String title, text, targetUrl;
	private UMImage media;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Starts the system chooser. The chooser does not say whether or where the text was shared, so the
	 * callback hears only of a failure: onError (first platform of the display list) if no app can take it.
	 */
	public void open() {
		String body = text;
		if (targetUrl != null && (body == null || !body.contains(targetUrl))) {
			body = body == null ? targetUrl : body + " " + targetUrl;
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		if (media != null && media.getBitmap() != null) {
			// The image goes through the media store so that the receiving app can read it.
			String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), media.getBitmap(), title, body);
			if (uri != null) {
				send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
				send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
		SHARE_MEDIA platform = platforms.length > 0 ? platforms[0] : null;
		try {
			activity.startActivity(Intent.createChooser(send, title));
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(platform, e);
			}
		}
	}
}
