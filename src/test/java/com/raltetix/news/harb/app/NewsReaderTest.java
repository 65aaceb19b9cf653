package com.raltetix.news.harb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.raltetix.news.harb.Host;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.common.Settings;
import com.raltetix.news.harb.db.dao.FavoriteNewsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Scanner;

/** Jobs 3-6: the web reader, the native text readers, the photo viewers and the video article. */
@RunWith(RobolectricTestRunner.class)
public class NewsReaderTest {

	static String text(Activity a) {
		return NewsListTest.text(a);
	}

	/** The download folder's copy of the image of the URL. */
	static File saved(String url) {
		return new File(Settings.DOWNLOAD_PATH, com.obdedex.lib.util.FileUtils.getFileFullNameByUrl(url));
	}

	@Test
	public void webReader() throws Exception {
		Host.startServer();
		AppContents.getUserInfo().setLoginInfo("13800138000", "", 1, "demo-token");
		MainActivity main = NewsListTest.main();
		Gallery headline = main.findViewById(R.id.headline_gallery);
		headline.performItemClick(null, headline.getSelectedItemPosition(), 0);
		final WebNewsActivity web = Host.open(Host.parcel(Host.next()));
		WebView page = web.findViewById(R.id.web_news);
		ShadowWebView browser = shadowOf(page);
		assertEquals("http://cmsapi.news.example/html/1001.html", browser.getLastLoadedUrl());
		assertEquals("1", browser.getLastAdditionalHttpHeaders().get("UserIdx"));
		assertEquals("demo-token", browser.getLastAdditionalHttpHeaders().get("UserToken"));
		final TextView count = web.findViewById(R.id.web_news_cmt);
		Host.waitFor(() -> count.getText().toString().equals("1"));
		// font size: large
		web.findViewById(R.id.font_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_type1).performClick();
		assertEquals("javascript:fontZoom(1.2)", browser.getLastLoadedUrl());
		assertEquals("1.2", AppContents.getPreferences().getmFont());
		// collect, then uncollect
		FavoriteNewsDao favorites = new FavoriteNewsDao(web.getHelper());
		web.findViewById(R.id.collect_btn).performClick();
		assertTrue(favorites.isExists(1001));
		Host.pause();
		web.findViewById(R.id.collect_btn).performClick();
		assertFalse(favorites.isExists(1001));
		// the page loads: its script hands over the page's image list; a tap on the second image opens it
		browser.getWebViewClient().onPageFinished(page, "http://cmsapi.news.example/html/1001.html");
		String html = new Scanner(new java.net.URL("http://cmsapi.news.example/html/1001.html").openStream(), "UTF-8")
				.useDelimiter("\\A").next();
		Object demo = browser.getJavascriptInterface("demo");
		demo.getClass().getMethod("setImageJson", String.class).invoke(demo,
				html.replaceAll("(?s).*<div id=\"ImageJson\"[^>]*>(.*?)</div>.*", "$1"));
		browser.getWebViewClient().shouldOverrideUrlLoading(page, "http://localImage2");
		final RelatedPicturesActivity pictures = Host.open(Host.parcel(Host.next()));
		Host.waitFor(() -> text(pictures).contains("2/2") && text(pictures).contains("工地全景"));
		// save the photo shown once it has loaded
		final File saved = saved("http://cmsapi.news.example/img/p1001_2.jpg");
		Host.waitFor(() -> {
			Host.touch(pictures.findViewById(R.id.picturesfordetails_download));
			return saved.exists();
		});
	}

	/** A scan from the main screen that reads the news content URL of the id; returns the reader it opens. */
	static Activity scan(MainActivity main, String id) throws Exception {
		main.findViewById(R.id.capture).performClick();
		Intent capture = Host.next();
		shadowOf(main).receiveResult(capture, 1, new Intent().putExtra("INTENT_SCAN_CODE_RESULT",
				"http://cmsapi.news.example/UserData/1267/News/" + id + ".xml"));
		return Host.open(Host.parcel(Host.next()));
	}

	@Test
	public void nativeReaders() throws Exception {
		Host.startServer();
		// the push/scan reader: title, time, source, body, photo, related news; font size; collect and uncollect
		final Activity push = scan(NewsListTest.main(), "3001");
		assertTrue(push instanceof PushNewsContentActivity);
		Host.waitFor(() -> text(push).contains("全市重点工程进展"));
		assertTrue(text(push).contains("2024-05-01 08:00:00\n来源：哈报\n<p>全市重点工程进展顺利，多个项目提前完工。</p>\n图片新闻：夜景"));
		assertEquals(android.view.View.VISIBLE, push.findViewById(R.id.photo_layout).getVisibility());
		push.findViewById(R.id.font_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_type3).performClick();
		assertEquals(15f, ((TextView) push.findViewById(R.id.news_content)).getTextSize(), 0.1f);
		FavoriteNewsDao favorites = new FavoriteNewsDao(((BaseActivity) push).getHelper());
		push.findViewById(R.id.collect_btn).performClick();
		assertEquals("全市重点工程进展", favorites.queryForAll().get(0).getTitle());
		Host.pause();
		push.findViewById(R.id.collect_btn).performClick();
		assertEquals(0, favorites.countOf());
		// a related photo article opens in the photo viewer
		android.widget.LinearLayout related = push.findViewById(R.id.relative_news_layout);
		Host.touch(related.getChildAt(0));
		final Activity photos = Host.open(Host.parcel(Host.next()));
		Host.waitFor(() -> text(photos).contains("1/2") && text(photos).contains("桥"));
		// the reader opened by its extras (no screen starts it): a related text article opens natively
		Intent intent = new Intent(push, LoadingShowNewsActivity.class).putExtra("mabouturl", "/UserData/1267/News/3002.xml")
				.putExtra("mId", 3002);
		final Activity loading = Host.open(intent);
		Host.waitFor(() -> text(loading).contains("图片新闻：夜景\n2024-05-02 20:00:00\n来源：哈报"));
		Host.touch(((android.view.ViewGroup) loading.findViewById(R.id.relative_news_layout)).getChildAt(0));
		final NewsContentActivity reader = Host.open(Host.parcel(Host.next()));
		Host.waitFor(() -> text(reader).contains("全市重点工程进展\n2024-05-01 08:00:00\n来源：哈报"));
		assertTrue(text(reader).contains("图片新闻：夜景"));
		reader.findViewById(R.id.collect_btn).performClick();
		assertTrue(favorites.isExists(3001));
		Host.pause();
		reader.findViewById(R.id.collect_btn).performClick();
		assertFalse(favorites.isExists(3001));
	}

	/** A finger swiping across the view, right to left (to the next photo) or left to right. */
	static void swipe(android.view.View view, boolean toNext) {
		int w = view.getWidth(), y = view.getHeight() / 2;
		int[][] moves = { { 0, 0, w * 8 / 10 }, { 2, 30, w / 2 }, { 2, 60, w / 5 }, { 1, 70, w / 6 } };
		for (int[] m : moves) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, m[1], m[0], toNext ? m[2] : w - m[2], y, 0));
		}
		// the gallery slides by re-posting each step at once: the clock moves on by hand between steps
		for (int i = 0; i < 60 && !shadowOf(android.os.Looper.getMainLooper()).isIdle(); i++) {
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void photoViewers() throws Exception {
		Host.startServer();
		// a photo article of the column 本地: swipe, captions, save the current photo, collect
		final MainActivity main = NewsListTest.main();
		NewsListTest.chooseColumn(main, 1);
		NewsListTest.click((android.widget.ListView) main.findViewById(R.id.news_list), "图集：春日公园");
		final PhotoNewsActivity photos = Host.open(Host.parcel(Host.next()));
		Host.waitFor(() -> text(photos).contains("1/2\n湖边"));
		swipe(photos.findViewById(R.id.picturesfordetails_gallery), true);
		Host.waitFor(() -> text(photos).contains("2/2\n花海"));
		final File saved = saved("http://cmsapi.news.example/img/p1004_2.jpg");
		Host.waitFor(() -> {
			Host.touch(photos.findViewById(R.id.picturesfordetails_download));
			return saved.exists();
		});
		Host.touch(photos.findViewById(R.id.picturesfordetails_download));
		assertEquals("图片已存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		FavoriteNewsDao favorites = new FavoriteNewsDao(photos.getHelper());
		Host.touch(photos.findViewById(R.id.picturesfordetails_collect));
		assertTrue(favorites.isExists(1004));
		Host.touch(photos.findViewById(R.id.picturesfordetails_collect));
		assertFalse(favorites.isExists(1004));
		// a scanned photo article
		final Activity push = scan(main, "3002");
		assertTrue(push instanceof PushPhotoNewsActivity);
		Host.waitFor(() -> text(push).contains("图片新闻：夜景") && text(push).contains("1/2\n桥"));
		swipe(push.findViewById(R.id.picturesfordetails_gallery), true);
		Host.waitFor(() -> text(push).contains("2/2\n塔"));
		final File tower = saved("http://cmsapi.news.example/img/c3002_2.jpg");
		Host.waitFor(() -> {
			Host.touch(push.findViewById(R.id.picturesfordetails_download));
			return tower.exists();
		});
		Host.touch(push.findViewById(R.id.picturesfordetails_collect));
		assertEquals("图片新闻：夜景", favorites.queryForAll().get(0).getTitle());
		// the tip-off's own photos, as its screen opens them at the second one: swipe back, a tap closes
		java.util.ArrayList<String> files = new java.util.ArrayList<String>();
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
		scan.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 50, 50, 0));
		scan.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, 1, 50, 50, 0));
		Host.waitFor(() -> scan.isFinishing());
	}

	@Test
	public void videoArticle() throws Exception {
		Host.startServer();
		final MainActivity main = NewsListTest.main();
		main.findViewById(R.id.video_module).performClick();
		Host.waitFor(() -> text(main).contains("视频：新区航拍"));
		NewsListTest.click((android.widget.ListView) main.findViewById(R.id.news_list), "视频：新区航拍");
		VideoActivity video = Host.open(Host.parcel(Host.next()));
		assertTrue(text(video).contains("视频：新区航拍"));
		// the poster comes from the server, a tap plays the video in the system's viewer
		final android.widget.ImageView poster = video.findViewById(R.id.video_photo);
		Host.waitFor(() -> ((android.graphics.drawable.BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() == 8);
		poster.performClick();
		Intent play = Host.next();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals("http://portal.example/video/1006.mp4", play.getDataString());
		FavoriteNewsDao favorites = new FavoriteNewsDao(video.getHelper());
		video.findViewById(R.id.collect_btn).performClick();
		assertTrue(favorites.isExists(1006));
		Host.pause();
		video.findViewById(R.id.collect_btn).performClick();
		assertFalse(favorites.isExists(1006));
	}
}
