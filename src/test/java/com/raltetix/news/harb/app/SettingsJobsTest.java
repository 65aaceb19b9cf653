/*
 * Robolectric tests for the settings screen and what it opens (feedback, switches, cache clearing,
 * guide, share, about). They also cover the update check MainActivity runs when started with
 * INTENT_CHECK_UPDATE, and push messages and the screens they open. Most tests start the
 * replacement server through Host and read what it stored in NewsServer.db. The push test also
 * starts a PushServer on port 0, reads the port it got, and points the app at it through the
 * xmpp.host and xmpp.port system properties. positive() presses the confirm button of the newest
 * AlertDialog, which the cache and update tests use to get past their prompts.
 */
package com.raltetix.news.harb.app;

import static com.raltetix.news.harb.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.igexin.sdk.PushManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.raltetix.news.harb.AheadNews2Application;
import com.raltetix.news.harb.Host;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.NewsContent;
import com.raltetix.news.harb.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pushserver.PushServer;
import server.NewsServer;

/** Jobs of the settings screen, the update check and push. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Presses BUTTON_POSITIVE of the newest dialog; with no dialog shown, getLatestAlertDialog
	 * gives null and the call throws.
	 */
	static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void feedbackChecksThePhoneAndReachesServer() throws Exception {
		Host.startServer();
		Application app = RuntimeEnvironment.getApplication();
		SettingsActivity settings = Host.open(new Intent(app, SettingsActivity.class));
		click(settings.findViewById(R.id.setting_idea));
		FeedBackActivity screen = Host.open(Host.nextStarted());
		EditText tel = screen.findViewById(R.id.setting_idea_tel), idea = screen.findViewById(R.id.setting_idea_idea);
		// Each row holds a phone, a feedback text and the toast expected: an empty phone, a
		// 10-digit phone, then two valid entries. Only the last two reach the server.
		String[][] inputs = { { "", "希望增加夜间模式", "请填写手机号码和反馈内容" }, { "1380013800", "希望增加夜间模式", "电话号码格式不正确..." },
				{ "13800138000", "希望增加夜间模式", "感谢您的反馈" }, { "13900139000", "字体可以再大一些", "感谢您的反馈" } };
		for (final String[] in : inputs) {
			// Reset so the wait sees this submission's toast, not the one before it.
			ShadowToast.reset();
			tel.setText(in[0]);
			idea.setText(in[1]);
			click(screen.findViewById(R.id.setting_idea_insert));
			Host.waitFor(() -> in[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Stored in arrival order, so index 1 is the last feedback sent.
		JsonArray feedbacks = NewsServer.db.getAsJsonArray("feedbacks");
		assertEquals(2, feedbacks.size());
		assertEquals("13900139000 字体可以再大一些", feedbacks.get(1).getAsJsonObject().get("MobilePhone").getAsString() + " "
				+ feedbacks.get(1).getAsJsonObject().get("Detail").getAsString());
		// Two sends leave one device record, and both posts went over TLS.
		assertEquals(1, NewsServer.db.getAsJsonArray("devices").size());
		assertTrue(Host.overTls("/api/Feedback") && Host.overTls("/api/Device/Post"));
		// no answer: the feedback stays, to be sent again
		NewsServer.stop();
		tel.setText("13900139000");
		idea.setText("字体可以再大一些");
		click(screen.findViewById(R.id.setting_idea_insert));
		Host.waitForToast("提交失败");
		assertEquals("13900139000 字体可以再大一些", tel.getText() + " " + idea.getText());
	}

	@Test
	public void settingsSwitchesClearsCacheAndOpensGuideShareAbout() throws Exception {
		final MainActivity main = Host.openMain();
		final ListView list = main.findViewById(R.id.news_list);
		// More than three rows means articles have been loaded, which later gives the Article
		// table rows to clear.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// Two files of 768 × 1024 bytes make 1572864 bytes, which is 1.5 × 1048576 and shows as
		// "1.5 M".
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			new RandomAccessFile(new File(Settings.CACHE_PATH, name), "rw").setLength(768 * 1024);
		}
		PushManager.getInstance().turnOnPush(main); // as the app's start left it
		click(main.findViewById(R.id.setting_button));
		final SettingsActivity settings = Host.open(Host.nextStarted());
		TextView cache = settings.findViewById(R.id.setting_mesg);
		assertEquals("1.5 M", cache.getText().toString());

		ImageView wifi = settings.findViewById(R.id.setting_network), push = settings.findViewById(R.id.setting_popelling);
		// After the two clicks, wifi-only photos is on and push is off. Together with the asserts
		// below, this shows setting_ider is the background of a switch that is on and setting_tdog
		// of one that is off.
		assertEquals(R.drawable.setting_ider, shadowOf(push.getBackground()).getCreatedFromResId());
		click(wifi);
		click(push);
		assertTrue(AppContents.getPreferences().isLoadPhotoOnlyWifi());
		assertFalse(AppContents.getPreferences().isPullService());
		assertEquals(R.drawable.setting_ider, shadowOf(wifi.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.setting_tdog, shadowOf(push.getBackground()).getCreatedFromResId());

		// Opens the ORMLite helper to count rows directly. releaseHelper afterwards gives back the
		// reference getHelper took.
		SQLiteDatabase db = OpenHelperManager.getHelper(settings, DatabaseHelper.class).getReadableDatabase();
		assertTrue(DatabaseUtils.queryNumEntries(db, "Article") > 0);
		// setting_prompt asks first; once confirmed, the cache size drops to "0 M" and the Article
		// table is emptied.
		click(settings.findViewById(R.id.setting_prompt));
		positive();
		Host.waitFor(() -> "0 M".equals(cache.getText().toString()));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "Article"));
		OpenHelperManager.releaseHelper();

		click(settings.findViewById(R.id.setting_guide));
		final BeginnersGuideActivity guide = Host.open(Host.nextStarted());
		Gallery pages = guide.findViewById(R.id.gallery_guide);
		// Clicking the last guide page finishes the guide, and since settings opened it, no other
		// screen starts.
		int last = pages.getAdapter().getCount() - 1;
		pages.performItemClick(null, last, last);
		Host.waitFor(guide::isFinishing);
		assertNull(Host.nextStarted());

		click(settings.findViewById(R.id.setting_share));
		assertEquals(ShareSettingActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		click(settings.findViewById(R.id.setting_about));
		AboutActivity about = Host.open(Host.nextStarted());
		// The about image is decoded with ZXing: its pixels go into an RGBLuminanceSource, are
		// binarized, and MultiFormatReader must read the app's download address.
		Bitmap qr = ((BitmapDrawable) ((ImageView) about.findViewById(R.id.about_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals("http://www.news-publisher.example/down/download/app.html", new MultiFormatReader().decode(new BinaryBitmap(
				new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

		// the next start of the app turns Getui push off
		final LoadingActivity loading = Host.open(new Intent(main, LoadingActivity.class));
		// Push was switched off above, so opening LoadingActivity turns it off at once.
		assertFalse(PushManager.getInstance().isPushOn());
		Host.waitFor(loading::isFinishing);
	}

	@Test
	public void newerVersionIsDownloadedButAnUnsignedPackageIsNotInstalled() throws Exception {
		Host.startServer();
		final AheadNews2Application app = (AheadNews2Application) RuntimeEnvironment.getApplication();
		// With INTENT_CHECK_UPDATE set, MainActivity asks the server for the current version.
		Intent start = new Intent(app, MainActivity.class).putExtra("INTENT_CHECK_UPDATE", true);
		Host.open(start);
		Host.waitFor(() -> NewsServer.db.has("devices")); // the main screen's requests went out after the check
		// Runs what is queued on the main looper, so a prompt would exist by now if one were due.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // 1.0 is the installed version

		// Raises the server's first VerList entry to 1.1. Info holds a backslash-r-backslash-n as
		// plain characters, and the prompt must show a real line break there.
		JsonObject ver = NewsServer.db.getAsJsonObject("version").getAsJsonArray("VerList").get(0).getAsJsonObject();
		ver.addProperty("Ver", "1.1");
		ver.addProperty("Info", "哈报新闻1.1\\r\\n修复问题");
		Host.open(start);
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("哈报新闻1.1\n修复问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// the download waits until the progress notification was seen
		List<Runnable> background = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		positive();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowPausedAsyncTask.overrideExecutor(null);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		assertEquals("正在下载新版本0%", shadowOf(notifications).getNotification(1).tickerText);
		// Runs the held download jobs on the test thread; mUpdateTask returns to null when the
		// task is over.
		for (Runnable job : background) job.run();
		Host.waitFor(() -> app.mUpdateTask == null);
		assertNull(ShadowToast.getTextOfLatestToast()); // downloaded without error
		// No error toast, but no update.apk left, no installer screen and no notification, so the
		// downloaded package was not installed.
		assertFalse(new File(Settings.APK_SAVE, "update.apk").exists());
		assertNull(Host.nextStarted());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void pushMessagesBecomeNotificationsThatOpenTheArticle() throws Exception {
		Host.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// Port 0 lets the push server take any free port, read back through getPort.
		PushServer push = new PushServer(0);
		System.setProperty("xmpp.host", "127.0.0.1");
		System.setProperty("xmpp.port", String.valueOf(push.getPort()));
		// The boot broadcast starts the push client, which reads the xmpp properties set just
		// before.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// push turned off in the settings: a message shows nothing
		AppContents.getPreferences().setPullService(false);
		push.send("要闻推送", "全市重点工程进展", "http://cmsapi.news.example/UserData/1267/News/3001.xml");
		// Two broadcasts are the boot and the message; after idling, push is switched back on for
		// the next messages.
		Host.waitFor(() -> shadowOf(app).getBroadcastIntents().size() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		AppContents.getPreferences().setPullService(true);
		// news of a type without a screen: no notification (the tasks run in turn: it is done when the next one shows)
		Host.serverData("contents").add(JsonParser.parseString("{\"Id\": \"3003\", \"NewsType\": 3, \"Title\": \"视频新闻\"}"));
		push.send("视频推送", "视频新闻", "http://cmsapi.news.example/UserData/1267/News/3003.xml");
		Host.waitFor(() -> NewsServer.SEEN.toString().contains("/3003.xml"));
		push.send("图片推送", "城市夜景", "http://cmsapi.news.example/UserData/1267/News/3002.xml");
		final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		// Only 3002 gives a notification, and 3001, sent while push was off, has none.
		Host.waitFor(() -> notifications.size() == 1);
		assertNull(notifications.getNotification(3001));
		// Robolectric keeps one receiver object for all broadcasts: the next message after this one was shown
		push.send("哈报", "欢迎使用哈报", null);
		Host.waitFor(() -> notifications.size() == 2);
		// Notifications use the article id: 3002 opens PushPhotoNewsActivity with the loaded
		// NewsContent under INTENT_PUSH_NEWS.
		Intent open = shadowOf(notifications.getNotification(3002).contentIntent).getSavedIntent();
		assertEquals(PushPhotoNewsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("图片新闻：夜景", ((NewsContent) open.getSerializableExtra("INTENT_PUSH_NEWS")).getTitle());
		// The message with no address has notification id 0 and opens LoadingActivity.
		open = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
		push.close();
	}

	@Test
	public void pushEntryScreensOpenTheArticle() throws Exception {
		Host.startServer();
		Application app = RuntimeEnvironment.getApplication();
		Article article = new Article();
		article.setId(1002);
		article.setType(1);
		article.setTitle("地铁二号线试运行");
		article.setUrl("http://cmsapi.news.example/html/1002.html");
		// The article travels as Serializable under NEWS_DATA_LIST, type 1 with a web address.
		Intent push = new Intent(app, PushActivity.class).putExtra("NEWS_DATA_LIST", (Serializable) article);
		// the app is not running: through the loading screen
		Host.open(push);
		// The app is not running yet, so PushActivity starts the loading screen flagged
		// INTENT_ISPUSH instead of the article.
		Intent loading = Host.nextStarted();
		assertTrue(loading.getBooleanExtra("INTENT_ISPUSH", false));
		Host.open(loading);
		// A one-element array lets the lambda keep the intent it polled.
		final Intent[] next = new Intent[1];
		Host.waitFor(() -> (next[0] = Host.nextStarted()) != null);
		assertEquals(WebNewsActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("地铁二号线试运行", ((Article) next[0].getSerializableExtra("NEWS_DATA_LIST")).getTitle());
		// running now: straight to the article
		Host.open(push);
		assertEquals(WebNewsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		// PushStartActivity picks its screen by the type extra: 2 opens the photo screen, 1 the
		// content screen.
		Host.open(new Intent(app, PushStartActivity.class).putExtra("type", 2));
		assertEquals(PushPhotoNewsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		Host.open(new Intent(app, PushStartActivity.class).putExtra("type", 1));
		assertEquals(PushNewsContentActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}
}
