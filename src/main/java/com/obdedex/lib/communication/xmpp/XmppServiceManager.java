/*
 * Keeps one background socket to a push server and turns each message element in the incoming XML
 * stream into a broadcast restricted to the app's own package. A single static thread per process
 * runs connect, send stream header, read until the stream ends or fails, then sleep and reconnect.
 * An interrupt during that sleep ends the thread.
 */
package com.obdedex.lib.communication.xmpp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 推送接收: 后台线程连接推送服务器(系统属性 xmpp.host / xmpp.port), 读取简化的XMPP式XML流
 * ({@code <stream><message><subject/><body/><uri/></message>...}), 每条消息以action广播
 * (NOTIFICATION_TITLE / NOTIFICATION_MESSAGE / NOTIFICATION_URI). 断开后每隔一段时间重连.
 */
public class XmppServiceManager {
	private static final String TAG = "XmppServiceManager";
	private static final long RETRY_INTERVAL = 30000;
	/**
	 * Shared by all instances: a second manager's startService does nothing while the thread is
	 * alive, so its action is not used.
	 */
	private static Thread sThread;

	private final Context mContext;
	private final String mAction;

	public XmppServiceManager(Context context, String action) {
		mContext = context.getApplicationContext();
		mAction = action;
	}

	public void startService() {
		synchronized (XmppServiceManager.class) {
			if (sThread == null || !sThread.isAlive()) {
				sThread = new Thread(this::run, TAG);
				// A daemon thread does not keep the process alive on its own.
				sThread.setDaemon(true);
				sThread.start();
			}
		}
	}

	private void run() {
		String host = System.getProperty("xmpp.host", "push.news.example");
		int port = Integer.getInteger("xmpp.port", 5222);
		while (true) {
			try (Socket socket = new Socket(host, port)) {
				OutputStream out = socket.getOutputStream();
				// Opens the stream; the server is expected to answer with its own stream of
				// message elements.
				out.write(("<stream to=\"" + host + "\">").getBytes(StandardCharsets.UTF_8));
				out.flush();
				receive(socket);
			} catch (Exception e) {
				Log.w(TAG, e);
			}
			try {
				// Runs after both a clean end and an error, so reconnects are spaced at least 30 s
				// apart.
				Thread.sleep(RETRY_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void receive(Socket socket) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(socket.getInputStream(), "UTF-8");
		Intent intent = null;
		// Parses until the server closes the stream; a read error propagates to run and triggers a
		// reconnect.
		for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			String name = parser.getName();
			if (type == XmlPullParser.START_TAG) {
				if ("message".equals(name)) {
					// A new message start drops any unfinished intent, so a message without a
					// closing tag is never sent.
					intent = new Intent(mAction).setPackage(mContext.getPackageName());
				} else if (intent != null && "subject".equals(name)) {
					// subject, body and uri are only read inside a message; a missing child simply
					// leaves that extra out.
					intent.putExtra("NOTIFICATION_TITLE", parser.nextText());
				} else if (intent != null && "body".equals(name)) {
					intent.putExtra("NOTIFICATION_MESSAGE", parser.nextText());
				} else if (intent != null && "uri".equals(name)) {
					intent.putExtra("NOTIFICATION_URI", parser.nextText());
				}
			} else if (type == XmlPullParser.END_TAG && "message".equals(name) && intent != null) {
				// Example: <message><subject>A</subject><body>B</body></message> gives one
				// broadcast with title A, message B and no URI.
				mContext.sendBroadcast(intent);
				intent = null;
			}
		}
	}
}
