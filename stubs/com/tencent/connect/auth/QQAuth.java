// Stand-in for the QQ SDK's QQAuth: holds the app id, handed to QQShare as its token.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private String mAppId;

	public static QQAuth createInstance(String appId, Context context) {
		QQAuth auth = new QQAuth();
		auth.mAppId = appId;
		return auth;
	}

	public String getQQToken() {
		return mAppId;
	}
}
