// Stand-in for the Getui push SDK's PushManager: only keeps whether push was turned on or off.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager sInstance = new PushManager();

	private boolean mPushOn;

	public static PushManager getInstance() {
		return sInstance;
	}

	public void turnOnPush(Context context) {
		mPushOn = true;
	}

	public void turnOffPush(Context context) {
		mPushOn = false;
	}

	public boolean isPushOn() {
		return mPushOn;
	}
}
