/*
 * Full-page WebView under a head bar. JavaScript is on, and Back steps through the page history
 * before leaving the activity.
 */
package cn.com.valmevo.qcxtaxisj;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * 网页页面：在 WebView 中打开 extra "url"（网址或 file:///android_asset/ 下的页面），标题为 extra "title"。
 */
public class WebActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = setContentWithHead(getIntent().getStringExtra("title"));
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页面打开
		webView.setWebViewClient(new WebViewClient());
		// Zero height with weight 1 makes the WebView fill the space below the head bar.
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous page while there is one; only on the first page does it close
		// the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
