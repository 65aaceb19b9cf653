// Stand-in for the QQ SDK's Tencent: QZone share; the request is kept in SENT, sent nowhere, and reported complete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
	// 分享到QQ空间的请求参数 (newest last)
	public static final List<Bundle> SENT = new ArrayList<Bundle>();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Calls back at once; the SDK waits.
	 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		SENT.add(new Bundle(params));
		listener.onComplete(new JSONObject());
	}
}
