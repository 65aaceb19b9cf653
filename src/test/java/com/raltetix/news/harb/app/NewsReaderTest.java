package com.raltetix.news.harb.app;

import static com.raltetix.news.harb.Host.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.lib.util.FileUtils;
import com.raltetix.news.harb.Host;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.db.dao.FavoriteNewsDao;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

/** Jobs 3-6: the web reader, the native text readers, the photo viewers, the video article. */
@RunWith(RobolectricTestRunner.class)
public class NewsReaderTest {

	/** The web reader of the headline article 1001, opened from the main screen. */
	static WebNewsActivity headline(MainActivity main) throws Exception {
		Gallery headline = main.findViewById(R.id.headline_gallery);
		headline.performItemClick(null, headline.getSelectedItemPosition(), 0);
		return Host.open(Host.parcel(Host.next()));
	}

	/** A scan from the main screen of the news content URL of the id; returns the reader that it opens. */
	static Activity scan(MainActivity main, String id) throws Exception {
		main.findViewById(R.id.capture).performClick();
		// The scan comes back with result code 1 and the scanned address in
		// INTENT_SCAN_CODE_RESULT; the main screen then starts a reader for it.
		shadowOf(main).receiveResult(Host.next(), 1, new Intent().putExtra("INTENT_SCAN_CODE_RESULT",
				"http://cmsapi.news.example/UserData/1267/News/" + id + ".xml"));
		return Host.open(Host.parcel(Host.next()));
	}

	/** Taps the screen's download button (it works once the photo has loaded) until the photo of the URL is saved. */
	static void save(final Activity screen, String url) throws Exception {
		// The saved file's name is derived from the URL, inside DOWNLOAD_PATH.
		final File saved = new File(Settings.DOWNLOAD_PATH, FileUtils.getFileFullNameByUrl(url));
		// The button does nothing until the photo has loaded, so it is tapped on each poll until
		// the file appears.
		Host.waitFor(() -> {
			Host.touch(screen.findViewById(R.id.picturesfordetails_download));
			return saved.exists();
		});
	}

	/** A finger swiping across the view, to the next photo or back. */
	static void swipe(View view, boolean toNext) {
		int w = view.getWidth();
		// Each move is {action, time in ms, x}: down at 80% of the width, moves to 50% and 20%, up
		// at a sixth. For w 480 that is 384, 240, 96, 80, right to left toward the next photo.
		// Going back mirrors it to 96, 240, 384, 400.
		int[][] moves = { { 0, 0, w * 8 / 10 }, { 2, 30, w / 2 }, { 2, 60, w / 5 }, { 1, 70, w / 6 } };
		for (int[] m : moves) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, m[1], m[0], toNext ? m[2] : w - m[2], 100, 0));
		}
		// the gallery slides by re-posting each step at once: the clock moves on by hand between steps
		for (int i = 0; i < 60 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** A finger scrolls the reader's text up, then taps it: the reader stays. */
	static void scrollThenTap(Activity reader) {
		View scroll = reader.findViewById(R.id.content_scroll);
		// Each move is {action, x, y}: a drag from y 400 up to 200, then a tap at (50, 50). The
		// tap that follows a scroll must not close the reader.
		for (int[] m : new int[][] { { 0, 300, 400 }, { 2, 300, 200 }, { 1, 300, 200 }, { 0, 50, 50 }, { 1, 50, 50 } }) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], m[1], m[2], 0));
		}
		assertFalse(reader.isFinishing());
	}

	/** Shares the reader's article to WeChat; returns the address that WeChat was given. */
	static String wxShared(Activity reader) {
		NewsCommentShareTest.share(reader, 2);
		// The last request sent to WeChat carries a web page object; its address is what the share
		// handed over.
		return ((WXWebpageObject) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1).message.mediaObject).webpageUrl;
	}

	@Test
	public void webReader() throws Exception {
		Host.startServer();
		AppContents.getUserInfo().setLoginInfo("13800138000", "", 1, "demo-token");
		WebNewsActivity web = headline(NewsListTest.main());
		WebView page = web.findViewById(R.id.web_news);
		ShadowWebView browser = shadowOf(page);
		assertEquals("http://cmsapi.news.example/html/1001.html", browser.getLastLoadedUrl());
		// TreeMap sorts the headers by key so the string is stable. Upper-case U sorts before
		// lower-case u, hence user-agent comes last.
		assertEquals("{UserIdx=1, UserToken=demo-token, user-agent=qianchen}",
				new java.util.TreeMap<String, String>(browser.getLastAdditionalHttpHeaders()).toString());
		final TextView count = web.findViewById(R.id.web_news_cmt);
		// The count shows the server's one comment; sending another makes it 2.
		Host.waitFor(() -> count.getText().toString().equals("1"));
		// a comment from the page's box goes with the user's token over TLS
		((TextView) web.findViewById(R.id.input_text)).setText("盼早日建成");
		Host.click(web.findViewById(R.id.send_btn));
		Host.waitFor(() -> count.getText().toString().equals("2"));
		assertTrue(Host.overTls("/api/Article/Comment"));
		web.findViewById(R.id.font_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_type1).performClick();
		// Font choice 1 is sent to the page as fontZoom(1.2) and kept in the preferences as "1.2".
		assertEquals("javascript:fontZoom(1.2)", browser.getLastLoadedUrl());
		assertEquals("1.2", AppContents.getPreferences().getmFont());
		FavoriteNewsDao favorites = new FavoriteNewsDao(web.getHelper());
		web.findViewById(R.id.collect_btn).performClick();
		// The collect button toggles: the first tap stores 1001 and the second removes it.
		assertTrue(favorites.isExists(1001));
		Host.pause();
		web.findViewById(R.id.collect_btn).performClick();
		assertFalse(favorites.isExists(1001));
		// the page loads: its script hands over the page's image list; a tap on the second image opens it
		browser.getWebViewClient().onPageFinished(page, "http://cmsapi.news.example/html/1001.html");
		String html = new Scanner(new java.net.URL("http://cmsapi.news.example/html/1001.html").openStream(), "UTF-8")
				.useDelimiter("\\A").next();
		Object script = browser.getJavascriptInterface("demo");
		// getJavascriptInterface returns Object, so setImageJson is called by reflection with the
		// text inside the page's ImageJson div. (?s) lets .* span lines, and the lazy group stops
		// at the first closing div.
		script.getClass().getMethod("setImageJson", String.class).invoke(script,
				html.replaceAll("(?s).*<div id=\"ImageJson\"[^>]*>(.*?)</div>.*", "$1"));
		// a link to another site goes without the user's id and token, an anchor of the page with them; a number is dialled
		browser.getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.org/");
		assertTrue(browser.getLastAdditionalHttpHeaders().isEmpty());
		browser.getWebViewClient().shouldOverrideUrlLoading(page, "http://cmsapi.news.example/html/1001.html#top");
		assertEquals("demo-token", browser.getLastAdditionalHttpHeaders().get("UserToken"));
		// a video opens the player and is not loaded as well; a page of another site that asks for login is handed nothing
		assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(page, "http://cmsapi.news.example/video/1001.mp4"));
		assertEquals("video/*", Host.next().getType());
		browser.getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.org/vote#IsLogin");
		assertTrue(browser.getLastAdditionalHttpHeaders().isEmpty());
		browser.getWebViewClient().onPageFinished(page, "http://www.example.org/vote#IsLogin");
		// A page of another site gets no SetConfig script once it has loaded.
		assertFalse(browser.getLastLoadedUrl().startsWith("javascript:SetConfig"));
		browser.getWebViewClient().shouldOverrideUrlLoading(page, "tel:045112345");
		assertEquals(Intent.ACTION_DIAL, Host.next().getAction());
		// The localImage2 address opens the page's images at the second one, hence 2/2.
		browser.getWebViewClient().shouldOverrideUrlLoading(page, "http://localImage2");
		final RelatedPicturesActivity pictures = Host.open(Host.parcel(Host.next()));
		Host.waitFor(() -> text(pictures).contains("2/2\n工地全景"));
		save(pictures, "http://cmsapi.news.example/img/p1001_2.jpg");
		swipe(pictures.findViewById(R.id.picturesfordetails_gallery), false);
		Host.waitFor(() -> text(pictures).contains("1/2\n奠基"));
		save(pictures, "http://cmsapi.news.example/img/p1001_1.jpg");
	}

	@Test
	public void nativeReaders() throws Exception {
		Host.startServer();
		// the scan/push reader: title, time, source, body, photo, related news; font size; collect and uncollect
		MainActivity main = NewsListTest.main();
		final Activity push = scan(main, "3001");
		assertTrue(push instanceof PushNewsContentActivity);
		Host.waitFor(() -> text(push).contains("全市重点工程进展\n2024-05-01 08:00:00\n来源：哈报\n"
				+ "<p>全市重点工程进展顺利，多个项目提前完工。</p>\n图片新闻：夜景"));
		assertEquals(View.VISIBLE, push.findViewById(R.id.photo_layout).getVisibility());
		push.findViewById(R.id.font_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_type3).performClick();
		// Font choice 3 sets the body text size to 15, within 0.1.
		assertEquals(15f, ((TextView) push.findViewById(R.id.news_content)).getTextSize(), 0.1f);
		FavoriteNewsDao favorites = new FavoriteNewsDao(((BaseActivity) push).getHelper());
		push.findViewById(R.id.collect_btn).performClick();
		assertEquals("全市重点工程进展", favorites.queryForAll().get(0).getTitle());
		// The favorite keeps the .html address of the scanned .xml.
		assertEquals("http://cmsapi.news.example/UserData/1267/News/3001.html", favorites.queryForAll().get(0).getUrl());
		Host.pause();
		push.findViewById(R.id.collect_btn).performClick();
		assertEquals(0, favorites.countOf());
		// a pushed article without body or photos, shared to WeChat
		Host.serverData("contents").add(JsonParser.parseString("{\"Id\": \"3003\", \"NewsType\": 1, \"Title\": \"停水通知\", \"_relative\": [\"3004\"]}"));
		Host.serverData("contents").add(JsonParser.parseString("{\"Id\": \"3004\", \"NewsType\": 1, \"Title\": \"恢复供水\"}"));
		final Activity bare = scan(main, "3003");
		Host.waitFor(() -> text(bare).contains("停水通知"));
		// A package named com.tencent.mm makes WeChat appear installed before sharing.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(wechat);
		assertEquals("http://cmsapi.news.example/UserData/1267/News/3003.html", wxShared(bare));
		// its related photo article opens in the photo viewer
		Host.touch(((ViewGroup) push.findViewById(R.id.relative_news_layout)).getChildAt(0));
		final Activity photos = Host.open(Host.parcel(Host.next()));
		Host.waitFor(() -> text(photos).contains("1/2\n桥"));
		// the reader opened by its own extras (no screen starts it); its related text article opens natively
		final Activity loading = Host.open(new Intent(push, LoadingShowNewsActivity.class)
				.putExtra("mabouturl", "/UserData/1267/News/3002.xml").putExtra("mId", 3002));
		Host.waitFor(() -> text(loading).contains("图片新闻：夜景\n2024-05-02 20:00:00\n来源：哈报"));
		Host.touch(((ViewGroup) loading.findViewById(R.id.relative_news_layout)).getChildAt(0));
		final NewsContentActivity reader = Host.open(Host.parcel(Host.next()));
		Host.waitFor(() -> text(reader).contains("全市重点工程进展\n2024-05-01 08:00:00\n来源：哈报"));
		assertTrue(text(reader).contains("图片新闻：夜景"));
		reader.findViewById(R.id.collect_btn).performClick();
		assertTrue(favorites.isExists(3001));
		// 我的 → collected news opens it again, at its page
		AppContents.getUserInfo().setLoginInfo("13800138000", "", 1, "demo-token");
		Host.click(main.findViewById(R.id.mine_module));
		Host.waitFor(() -> main.findViewById(R.id.mine_layout_newscollect) != null);
		Host.click(main.findViewById(R.id.mine_layout_newscollect));
		((ListView) ((Activity) Host.openNext()).findViewById(R.id.news_list)).performItemClick(null, 1, 0);
		WebView page = ((Activity) Host.open(Host.parcel(Host.next()))).findViewById(R.id.web_news);
		// The collected article opens in the web reader at this address, which the next lines
		// fetch to check that it serves the article's page.
		assertEquals("http://cmsapi.example/UserData/1267/News/3001.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(new Scanner(new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next()
				.contains("<title>全市重点工程进展</title>"));
		Host.pause();
		reader.findViewById(R.id.collect_btn).performClick();
		assertFalse(favorites.isExists(3001));
		// read again, from the phone's copy: with its photo
		Host.touch(((ViewGroup) loading.findViewById(R.id.relative_news_layout)).getChildAt(0));
		final NewsContentActivity again = Host.open(Host.parcel(Host.next()));
		Host.waitFor(() -> text(again).contains("全市重点工程进展\n2024-05-01 08:00:00\n来源：哈报"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.photo_layout).getVisibility());
		scrollThenTap(again);
		scrollThenTap(push);
		// the one without body or photos by its own extras: collected by a tap once loaded, shared; then its related one
		final Activity plain = Host.open(new Intent(push, LoadingShowNewsActivity.class)
				.putExtra("mabouturl", "/UserData/1267/News/3003.xml").putExtra("mId", 3003));
		Host.waitFor(() -> text(plain).contains("停水通知"));
		View collect = plain.findViewById(R.id.collect_btn);
		// A raw down and up 10 ms apart acts as a finger tap, rather than performClick.
		collect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		collect.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		Host.waitFor(() -> favorites.isExists(3003));
		assertEquals("http://cmsapi.news.example/UserData/1267/News/3003.html", wxShared(plain));
		Host.touch(((ViewGroup) plain.findViewById(R.id.relative_news_layout)).getChildAt(0));
		final NewsContentActivity related = Host.open(Host.parcel(Host.next()));
		Host.waitFor(() -> text(related).contains("恢复供水"));
		assertEquals("http://cmsapi.example/UserData/1267/News/3004.html", wxShared(related));
	}

	@Test
	public void photoViewers() throws Exception {
		Host.startServer();
		// a photo article of the column 本地: swipe, captions, save the current photo, collect
		MainActivity main = NewsListTest.main();
		NewsListTest.chooseColumn(main, 1);
		final PhotoNewsActivity photos = Host.open(Host.parcel(NewsListTest.click(main, "图集：春日公园")));
		Host.waitFor(() -> text(photos).contains("1/2\n湖边"));
		save(photos, "http://cmsapi.news.example/img/p1004_1.jpg");
		swipe(photos.findViewById(R.id.picturesfordetails_gallery), true);
		Host.waitFor(() -> text(photos).contains("2/2\n花海"));
		save(photos, "http://cmsapi.news.example/img/p1004_2.jpg");
		Host.touch(photos.findViewById(R.id.picturesfordetails_download));
		// A second save of the same photo is refused with this toast.
		assertEquals("图片已存在", ShadowToast.getTextOfLatestToast());
		FavoriteNewsDao favorites = new FavoriteNewsDao(photos.getHelper());
		Host.touch(photos.findViewById(R.id.picturesfordetails_collect));
		assertTrue(favorites.isExists(1004));
		Host.touch(photos.findViewById(R.id.picturesfordetails_collect));
		assertFalse(favorites.isExists(1004));
		// the picture list box (no screen starts it): nothing collected, its no-data view
		assertEquals(View.VISIBLE, Host.open(new Intent(main, PictureListBoxActivity.class)).findViewById(R.id.no_data_3).getVisibility());
		// a scanned photo article
		final Activity push = scan(main, "3002");
		// Both the title and the first photo's caption must show.
		Host.waitFor(() -> text(push).contains("图片新闻：夜景") && text(push).contains("1/2\n桥"));
		save(push, "http://cmsapi.news.example/img/c3002_1.jpg");
		swipe(push.findViewById(R.id.picturesfordetails_gallery), true);
		Host.waitFor(() -> text(push).contains("2/2\n塔"));
		save(push, "http://cmsapi.news.example/img/c3002_2.jpg");
		Host.touch(push.findViewById(R.id.picturesfordetails_collect));
		assertEquals("图片新闻：夜景", favorites.queryForAll().get(0).getTitle());
		Activity box = Host.open(new Intent(main, PictureListBoxActivity.class));
		assertTrue(text(box).contains("[row] 图片新闻：夜景") && box.findViewById(R.id.no_data_3).getVisibility() == View.GONE);
		// a tip-off's own photos as its screen opens them, at the second: swipe back; a tap closes
		ArrayList<String> files = new ArrayList<String>();
		// Takes the first two .jpg files in CACHE_PATH, left by the photos loaded above. listFiles
		// gives no set order, so any two serve.
		for (File f : new File(Settings.CACHE_PATH).listFiles()) {
			if (files.size() < 2 && f.getName().endsWith(".jpg")) {
				files.add(f.getPath());
			}
		}
		final ScanImageActivity scan = Host.open(new Intent(main, ScanImageActivity.class).putExtra("NEWS_FROM", 1)
				.putStringArrayListExtra("NEWS_DATA_LIST", files).putExtra("NEWS_POSITION", 2));
		final Gallery gallery = scan.findViewById(R.id.photo_details);
		assertEquals(1, gallery.getSelectedItemPosition());
		swipe(gallery, false);
		Host.waitFor(() -> gallery.getSelectedItemPosition() == 0);
		scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		scan.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// A tap anywhere on the screen closes it.
		Host.waitFor(() -> scan.isFinishing());
	}

	@Test
	public void videoArticle() throws Exception {
		Host.startServer();
		// Description is dropped from article 1006 in the server data before the list loads it.
		for (com.google.gson.JsonElement a : Host.serverData("articles")) {// a video without a description
			if (a.getAsJsonObject().get("Id").getAsInt() == 1006) a.getAsJsonObject().remove("Description");
		}
		final MainActivity main = NewsListTest.main();
		main.findViewById(R.id.video_module).performClick();
		Host.waitFor(() -> text(main).contains("视频：新区航拍"));
		VideoActivity video = Host.open(Host.parcel(NewsListTest.click(main, "视频：新区航拍")));
		assertTrue(text(video).contains("视频：新区航拍"));
		// the poster comes from the server (an 8x8 image there); a tap plays the video in the system's viewer
		final ImageView poster = video.findViewById(R.id.video_photo);
		// The poster is the server's 8x8 image, so a width of 8 shows it has arrived.
		Host.waitFor(() -> ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() == 8);
		poster.performClick();
		Intent play = Host.next();
		// Action, type and address are joined so that one assert checks all three.
		assertEquals(Intent.ACTION_VIEW + " video/* http://portal.example/video/1006.mp4",
				play.getAction() + " " + play.getType() + " " + play.getDataString());
		FavoriteNewsDao favorites = new FavoriteNewsDao(video.getHelper());
		video.findViewById(R.id.collect_btn).performClick();
		assertTrue(favorites.isExists(1006));
		Host.pause();
		video.findViewById(R.id.collect_btn).performClick();
		assertFalse(favorites.isExists(1006));
		// shared to WeChat; a comment, its user's token over TLS
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(video.getPackageManager()).installPackage(wechat);
		NewsCommentShareTest.share(video, 2);
		assertEquals("视频：新区航拍", WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1).message.title);
		AppContents.getUserInfo().setLoginInfo("13800138000", "", 1, "demo-token");
		((TextView) video.findViewById(R.id.input_text)).setText("画面很清楚");
		Host.click(video.findViewById(R.id.send_btn));
		Host.waitForToast("评论成功");
		assertTrue(Host.overTls("/api/Article/Comment"));
	}
}
