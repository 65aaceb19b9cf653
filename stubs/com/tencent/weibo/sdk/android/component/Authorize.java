// Stand-in for the Tencent Weibo SDK's Authorize: the sign-in web screen; it loads the URL it was started with
// (intent data) and hands the redirect that carries "#access_token=..." to jumpResultParser, which closes it.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Authorize extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("#access_token=")) {
					jumpResultParser(url);
					return true;
				}
				return false;
			}
		});
		setContentView(web);
		if (getIntent().getData() != null) {
			web.loadUrl(getIntent().getDataString());
		}
	}

	public void jumpResultParser(String jumpResult) {
		finish();
	}
}
