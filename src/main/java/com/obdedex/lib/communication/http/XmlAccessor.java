/*
 * Sends an optional XStream-serialized parameter and parses the XML reply into returnType through
 * XStream. The HTTP exchange goes through HttpHelper.request. A new XStream instance, limited to
 * basic types and the app's own package, is built for every call. Any exception goes to the
 * overridable onException, and execute returns null.
 */
package com.obdedex.lib.communication.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * XML API访问(XStream). mode 1: POST参数的XML, 2: GET静态XML(参数忽略).
 * 出错时调用onException并返回null.
 */
public class XmlAccessor {
	private static final String TAG = "XmlAccessor";

	protected Context mContext;
	protected Handler mHandler;
	private final int mMode;

	public XmlAccessor(Context context, int mode) {
		mContext = context;
		mMode = mode;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public <T> T execute(String url, Object param, Class<T> returnType) {
		try {
			// Mode 2 passes no parameter, so the body stays null and a GET is sent.
			return mMode == 2 ? access(url, returnType) : access(url, param, returnType);
		} catch (Exception e) {
			onException(e);
			return null;
		}
	}

	// 静态XML(mode 2)
	protected <T> T access(String url, Class<T> returnType) throws Exception {
		return access(url, null, returnType);
	}

	protected <T> T access(String url, Object param, Class<T> returnType) throws Exception {
		XStream xstream = new XStream(new DomDriver());
		xstream.ignoreUnknownElements();
		// 只读入基本类型和应用自己的类
		XStream.setupDefaultSecurity(xstream);
		// Reply classes outside the app's package (and outside XStream's default allowed types)
		// are rejected. execute then returns null.
		xstream.allowTypesByWildcard(new String[] { mContext.getPackageName() + ".**" });
		byte[] body = null;
		if (mMode == 1) {
			// Mode 1 always POSTs, with an empty body when the parameter is null. Modes other than
			// 1 and 2 also send a GET and ignore the parameter.
			body = new byte[0];
			if (param != null) {
				xstream.processAnnotations(param.getClass());
				body = xstream.toXML(param).getBytes(StandardCharsets.UTF_8);
			}
		}
		byte[] result = HttpHelper.request(url, "text/xml; charset=UTF-8", body);
		// Annotations on the result class must be registered before parsing so that its element
		// aliases resolve.
		xstream.processAnnotations(returnType);
		// If the root element maps to a different class, cast throws, and execute returns null.
		return returnType.cast(xstream.fromXML(new ByteArrayInputStream(result)));
	}

	protected void onException(Exception e) {
		Log.w(TAG, e);
	}
}
