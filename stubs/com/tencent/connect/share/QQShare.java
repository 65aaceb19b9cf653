// Stand-in for the QQ SDK's QQShare: share to a QQ friend; the request is kept in SENT, sent nowhere, and reported complete.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QQShare {
	// keys as the app also writes them literally
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final String SHARE_TO_QQ_EXT_INT = "cflag";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;

	// 分享给QQ好友的请求参数 (newest last)
	public static final List<Bundle> SENT = new ArrayList<Bundle>();

	public QQShare(Context context, String token) {
	}

	/**
	 * Calls back at once; the SDK waits for QQ.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		SENT.add(new Bundle(params));
		listener.onComplete(new JSONObject());
	}
}
