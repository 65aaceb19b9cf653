/*
 * Shared HttpURLConnection helpers for the accessors. request sends one GET or POST and returns
 * the whole response body. fields flattens a parameter object into name/value pairs by reflection,
 * which is how the form and multipart bodies are built.
 */
package com.obdedex.lib.communication.http;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

// 各Accessor共用的HTTP处理
final class HttpHelper {
	/**
	 * Timeouts in milliseconds: 15 s to connect, 30 s between reads.
	 */
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	// body为null时GET, 否则POST; 返回响应体(非2xx时抛出IOException)
	static byte[] request(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Sends the exact body length up front, so the body array must be the complete
				// payload.
				conn.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			int code = conn.getResponseCode();
			// Only 200-299 pass; for example, 204 returns an empty array and 304 throws.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + ": " + url);
			}
			return conn.getInputStream().readAllBytes();
		} finally {
			conn.disconnect();
		}
	}

	// 参数对象(含父类)的非static字段; 值为null的不放入. 没有字段时返回null
	static Map<String, Object> fields(Object param) throws IllegalAccessException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		boolean any = false;
		// Walks from the runtime class up to the first superclass before Object, so subclass
		// fields come first in the map.
		for (Class<?> c = param.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Synthetic fields, such as an inner class's hidden outer-instance reference, must
				// not become request parameters.
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				any = true;
				f.setAccessible(true);
				Object value = f.get(param);
				if (value != null) {
					// A superclass field with the same name as a subclass field replaces the value
					// but keeps the subclass's position.
					map.put(f.getName(), value);
				}
			}
		}
		// null means the class has no instance fields. An object whose fields are all null still
		// gives an empty map, so a form POST is sent with an empty body instead of a GET.
		return any ? map : null;
	}
}
