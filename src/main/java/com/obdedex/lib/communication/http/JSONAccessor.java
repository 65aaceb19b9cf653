/*
 * Serializes a parameter object with Gson (mode 1) or reflection (modes 2 and 3), sends it through
 * HttpHelper.request, and parses the text reply with Gson. Any failure, whether encoding, network,
 * non-2xx status or parsing, is logged with the URL and returns null. Callers cannot tell these
 * failures apart from each other.
 */
package com.obdedex.lib.communication.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * JSON API访问. mode 1: POST JSON, 2: POST表单(无参数时GET), 3: POST multipart(File字段作为文件上传).
 * 出错时返回null.
 */
public class JSONAccessor {
	private static final String TAG = "JSONAccessor";

	private final int mMode;
	private boolean mJsonLog;

	public JSONAccessor(Context context, int mode) {
		mMode = mode;
	}

	public void enableJsonLog(boolean enable) {
		mJsonLog = enable;
	}

	public <T> T execute(String url, Object param, Class<T> resultClass) {
		try {
			Gson gson = new Gson();
			String contentType;
			byte[] body;
			// A null parameter still gives a non-null empty body, so mode 1 always POSTs.
			if (mMode == 1) {
				contentType = "application/json; charset=UTF-8";
				body = param == null ? new byte[0] : gson.toJson(param).getBytes(StandardCharsets.UTF_8);
			} else if (mMode == 3) {
				// The nanoTime suffix makes a boundary that is unlikely to appear inside a field
				// value or an uploaded file.
				String boundary = "----HarbBoundary" + System.nanoTime();
				contentType = "multipart/form-data; boundary=" + boundary;
				body = multipart(param, boundary);
			} else {
				contentType = "application/x-www-form-urlencoded; charset=UTF-8";
				body = form(param);
			}
			if (mJsonLog) {
				Log.d(TAG, url + " <- " + (body == null ? "" : new String(body, StandardCharsets.UTF_8)));
			}
			String result = new String(HttpHelper.request(url, contentType, body), StandardCharsets.UTF_8);
			if (mJsonLog) {
				Log.d(TAG, url + " -> " + result);
			}
			// With a null resultClass the request is still sent, but nothing is parsed.
			return resultClass == null ? null : gson.fromJson(result, resultClass);
		} catch (Exception e) {
			Log.w(TAG, url, e);
			return null;
		}
	}

	private static byte[] form(Object param) throws Exception {
		Map<String, Object> fields = param == null ? null : HttpHelper.fields(param);
		if (fields == null) {
			// A null body makes HttpHelper send a GET.
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are percent-encoded, e.g. uid "a b" and token "x&y" give
			// uid=a+b&token=x%26y. Non-string values use String.valueOf.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] multipart(Object param, String boundary) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Map<String, Object> fields = param == null ? null : HttpHelper.fields(param);
		if (fields != null) {
			for (Map.Entry<String, Object> e : fields.entrySet()) {
				Object value = e.getValue();
				StringBuilder head = new StringBuilder("--").append(boundary)
						.append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey()).append('"');
				if (value instanceof File) {
					head.append("; filename=\"").append(((File) value).getName())
							.append("\"\r\nContent-Type: application/octet-stream");
				}
				out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
				// A File value is read fully into memory; the whole request body is built before
				// sending.
				out.write(value instanceof File ? Files.readAllBytes(((File) value).toPath())
						: String.valueOf(value).getBytes(StandardCharsets.UTF_8));
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
		}
		// The closing delimiter is always written, so a null or field-less parameter gives a body
		// holding only this line.
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
