// Stand-in for the WeChat SDK's WXWebpageObject: the URL of a shared web page.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
