// Stand-in for the WeChat SDK's SendMessageToWX: the share request (Req) and its scenes.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneSession = 0; // 好友
		public static final int WXSceneTimeline = 1; // 朋友圈

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
