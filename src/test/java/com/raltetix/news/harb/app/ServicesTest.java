/*
 * Robolectric tests that drive the service module end to end against a local replacement server,
 * which each test starts through Host. They cover the home carousel and grid, list and link
 * services, service articles, top-service articles and the collected-services list. The static
 * helpers build the starting screens: services() brings MainActivity's service module forward,
 * read() opens a ServiceNewsContentActivity with a two-item list, and loaded() waits for a
 * screen's loading logo to hide. Intents started by the screens are taken in order from
 * Host.nextStarted and opened with Host.open, so each test steps through screens as a user would.
 * WeChat shares are checked in WXAPIFactory.SENT, and the package manager shadow decides whether
 * WeChat counts as installed.
 */
package com.raltetix.news.harb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetix.news.harb.Host;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.db.dao.FavoriteServiceDao;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

/** Services jobs, run from the main screen's service module against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/** The main screen with the service module in front (as NaviFragment's service item puts it), once loaded. */
	private static MainActivity services() throws Exception {
		// The server is started before MainActivity opens, so the requests the screen sends while
		// it loads find it.
		Host.startServer();
		final MainActivity main = Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Clicking the module button is what brings the service module to the front; the gallery
		// view only exists once that module has been built.
		main.findViewById(R.id.service_module).performClick();
		Host.waitFor(() -> main.findViewById(R.id.service_gallery) != null);
		// Robolectric's clock stands still within a looper pass, so a timed slide of the carousel would never
		// end: a finger rests on it (it does not slide while touched)
		main.findViewById(R.id.service_gallery).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A hidden logo_layout marks the module's data as loaded.
		Host.waitFor(() -> main.findViewById(R.id.logo_layout).getVisibility() == View.GONE);
		// The empty loop drains every intent started while the screen was loading. After it, a
		// test's first Host.nextStarted returns only what its own clicks start.
		while (Host.nextStarted() != null) {
		}
		return main;
	}

	/** Opens service article 3101 or 3102 (position 1 or 2) as the collected-services list does. */
	private static ServiceNewsContentActivity read(int position) throws Exception {
		// The two-article list the collected-services list would hand over. Position is 1-based:
		// read(2) takes list.get(1), id 3102, and its neighbour 3101 stays in the list.
		ArrayList<News> list = new ArrayList<News>();
		for (String[] n : new String[][] { { "3101", "户籍迁移办理" }, { "3102", "新生儿落户" } }) {
			News news = new News();
			news.setId(n[0]);
			news.setTitle(n[1]);
			// The content address is built from the id, so 3102 gives
			// /UserData/1267/Service/3102.xml.
			news.setHtmlContentUrl("/UserData/1267/Service/" + n[0] + ".xml");
			list.add(news);
		}
		// The whole list travels with the chosen id and position.
		// readServiceArticleFontShareCollect expects the first item's title on screen when it
		// opens position 2.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceNewsContentActivity.class)
				.putExtra("NEWS_ID", list.get(position - 1).getId()).putExtra("NEWS_POSITION", position)
				.putParcelableArrayListExtra("NEWS_DATA_LIST", list);
		return loaded(Host.open(intent));
	}

	/**
	 * Generic, so callers keep the concrete screen type. It returns only once logo_layout has
	 * gone, which these screens do when their content is in.
	 */
	private static <T extends android.app.Activity> T loaded(final T screen) throws Exception {
		Host.waitFor(() -> screen.findViewById(R.id.logo_layout).getVisibility() == View.GONE);
		return screen;
	}

	/** Taps the screen's share button and the first WeChat entry of the share list. */
	private static void shareToWeChat(android.app.Activity screen) throws Exception {
		Host.click(screen.findViewById(R.id.share_btn));
		// The share button's list is taken from the newest AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		int i = 0;
		// Searches the adapter for the first entry whose text contains the WeChat label, so the
		// helper does not depend on that entry's index.
		while (!dialog.getListView().getAdapter().getItem(i).toString().contains("微信"))
			i++;
		shadowOf(dialog).clickOnItem(i);
	}

	/**
	 * Joins the texts of the view's tree with newlines; the tests check the joined string with
	 * contains.
	 */
	private static String shown(View view) {
		return String.join("\n", Host.texts(view));
	}

	@Test
	public void homeShowsTopServicesAndLinks() throws Exception {
		MainActivity main = services();
		// Concatenates the grid's texts with the carousel caption in news_name_text, so one string
		// holds both the top service title and the grid entries.
		String shown = shown(main.findViewById(R.id.service_gridview)) + shown(main.findViewById(R.id.news_name_text));
		for (String s : new String[] { "身份证办理指南", "[row] 办事指南", "[row] 公交出行", "[row] 违章查询", "[row] 社保查询" })
			assertTrue(shown, shown.contains(s));
		// Two indicator dots, one for each of the two top services the test pages through.
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.point_image_layout)).getChildCount());
		// the second top service is a photo article
		AdapterView<?> gallery = main.findViewById(R.id.service_gallery);
		// The position after the selected one: with item 0 selected, next is 1. The same value
		// serves as both position and id.
		int next = gallery.getSelectedItemPosition() + 1;
		gallery.performItemClick(null, next, next);
		Intent intent = Host.nextStarted();
		assertEquals(PhotoNewsActivity.class.getName(), intent.getComponent().getClassName());
		// The photo screen gets an Article under NEWS_DATA_LIST, and its id must be 1103.
		assertEquals(1103, ((Article) intent.getSerializableExtra("NEWS_DATA_LIST")).getId());
		// no answer from the server: nothing shown
		server.NewsServer.stop();
		// Selecting the service module while it is already in front makes it load again.
		main.switchModule(R.id.service_module, R.id.service_module);
		Host.waitFor(() -> main.findViewById(R.id.logo_layout).getVisibility() == View.GONE);
		// With no answer, the grid has no rows and the carousel is hidden instead of empty.
		assertEquals(0, ((AdapterView<?>) main.findViewById(R.id.service_gridview)).getCount());
		assertEquals(View.GONE, main.findViewById(R.id.service_gallery).getVisibility());
	}

	@Test
	public void listServiceOpensColumnsAndLinkServiceTheBrowser() throws Exception {
		MainActivity main = services();
		AdapterView<?> grid = main.findViewById(R.id.service_gridview);
		// Grid position 0 with id 1 is a list service, which starts ServiceListActivity.
		grid.performItemClick(null, 0, 1);
		final ServiceListActivity list = Host.open(Host.nextStarted());
		// Waits for the first column's content before reading the screen.
		Host.waitFor(() -> shown(list.findViewById(R.id.front_layout)).contains("社保卡补办"));
		String shown = shown(list.findViewById(R.id.front_layout));
		assertTrue(shown, shown.contains("居住证申领") && shown.contains("办事指南"));
		AdapterView<?> columns = list.findViewById(R.id.column_list);
		assertEquals(2, columns.getCount());
		// The second column is clicked with the id its own adapter gives. The next wait and assert
		// show that its items replace the first column's rather than being added to them.
		columns.performItemClick(null, 1, columns.getItemIdAtPosition(1));
		Host.waitFor(() -> shown(list.findViewById(R.id.front_layout)).contains("护照办理须知"));
		assertFalse(shown(list.findViewById(R.id.front_layout)).contains("社保卡补办"));

		// a link service: the in-app browser
		grid.performItemClick(null, 2, 3);
		final WebServiceActivity web = Host.open(Host.nextStarted());
		WebView view = web.findViewById(R.id.web_service);
		ShadowWebView page = shadowOf(view);
		// home is the address the service opens with; link is a page it links to.
		String home = "http://cmsapi.news.example/html/weizhang.html", link = "http://cmsapi.news.example/html/1101.html";
		assertEquals(home, page.getLastLoadedUrl());
		// the user follows a link on the page (Robolectric's engine keeps no history: the test keeps it)
		page.pushEntryToHistory(home);
		// true means the client loads the link itself, so getLastLoadedUrl shows it next.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, link));
		// With both addresses in the history, back and forward below have somewhere to go.
		page.pushEntryToHistory(link);
		assertEquals(link, page.getLastLoadedUrl());
		// a video link opens the player, and the page does not load it as well
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "http://cmsapi.news.example/video/1101.mp4"));
		assertEquals("video/*", Host.nextStarted().getType());
		// web_back returns to home and web_march goes forward to link again, read through
		// getOriginalUrl from the history kept above.
		web.findViewById(R.id.web_back).performClick();
		assertEquals(home, view.getOriginalUrl());
		web.findViewById(R.id.web_march).performClick();
		assertEquals(link, view.getOriginalUrl());
		// web_reflash reloads once; web_return finishes the screen.
		web.findViewById(R.id.web_reflash).performClick();
		assertEquals(1, page.getReloadInvocations());
		web.findViewById(R.id.web_return).performClick();
		assertTrue(web.isFinishing());

		// a login-gated link asks for login first, then opens with the user handed to the page
		grid.performItemClick(null, 3, 4);
		Intent login = Host.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Sets the user as a successful login would, then hands LoginActivity's result back to
		// main with result code 6. The gated page starts after that.
		AppContents.getUserInfo().setLoginInfo("13800138000", "e14fcd72fc01736928c70c08a0328de5", 1, "demo-token");
		shadowOf(main).receiveResult(login, 6, null);
		WebServiceActivity gated = Host.open(Host.nextStarted());
		view = gated.findViewById(R.id.web_service);
		page = shadowOf(view);
		// a page of another site is not handed the user
		String gatedUrl = page.getLastLoadedUrl();
		page.getWebViewClient().onPageFinished(view, "http://elsewhere.example/login.html#IsLogin");
		assertEquals(gatedUrl, page.getLastLoadedUrl());
		// the engine has loaded the page
		page.getWebViewClient().onPageFinished(view, gatedUrl);
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:SetConfig(\"13800138000\",\"demo-token\""));
	}

	@Test
	public void readServiceArticleFontShareCollect() throws Exception {
		// read() does not start the server, so the test starts it here.
		Host.startServer();
		ServiceNewsContentActivity article = read(2);
		String shown = shown(article.getWindow().getDecorView());
		// Title, time, source, body, and the other item's title from the list passed in.
		for (String s : new String[] { "新生儿落户", "2024-05-04 10:00:00", "来源：Harb News", "出生证明、父母户口本。", "户籍迁移办理" })
			assertTrue(shown, shown.contains(s));
		// font size: big
		article.findViewById(R.id.font_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// text_type1 picks the big size and closes the dialog. The body must then be 21sp, turned
		// into pixels with the screen's display metrics, within 0.01.
		dialog.findViewById(R.id.text_type1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, article.getResources().getDisplayMetrics()),
				((TextView) article.findViewById(R.id.news_content)).getTextSize(), 0.01);
		// collect: kept in the collected services
		article.findViewById(R.id.collect_btn).performClick();
		// Collecting stores the article's id through the FavoriteService DAO.
		assertTrue(new FavoriteServiceDao(article.getHelper()).idExists("3102"));
		// share to WeChat: refused while it isn't installed, then sent
		WXAPIFactory.SENT.clear();
		shareToWeChat(article);
		// Without a package named com.tencent.mm there is a toast and nothing sent; installing it
		// lets the second attempt go through.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(article.getPackageManager()).installPackage(wechat);
		shareToWeChat(article);
		SendMessageToWX.Req req = WXAPIFactory.SENT.get(0);
		// The page address is the content path with .html in place of .xml, on the
		// cmsapi.news.example host; the description is the body text.
		assertEquals("http://cmsapi.news.example/UserData/1267/Service/3102.html",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("出生证明、父母户口本。", req.message.description);
	}

	@Test
	public void topServiceArticleOpensRelatedAndShares() throws Exception {
		Host.startServer();
		// The top-service screen is opened by id and content address alone, with no list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopServiceNewsContentActivity.class)
				.putExtra("NEWS_ID", "3101").putExtra("INTENT_NEWS_URL", "/UserData/1267/Service/3101.xml");
		TopServiceNewsContentActivity article = loaded(Host.open(intent));
		assertTrue(shown(article.getWindow().getDecorView()).contains("携带身份证、户口本到派出所办理。"));
		// the related article opens with its address
		ViewGroup related = article.findViewById(R.id.relative_news_layout);
		// ACTION_DOWN alone on the first related row is enough to start the next article.
		related.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TopServiceNewsContentActivity next = loaded(Host.open(Host.nextStarted()));
		assertTrue(shown(next.getWindow().getDecorView()).contains("出生证明、父母户口本。"));
		// share to Sina Weibo: handed to the share screen
		next.findViewById(R.id.share_btn).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent share = Host.nextStarted();
		assertEquals(ShareNewsActivity.class.getName(), share.getComponent().getClassName());
		// Item 0 of the share list starts ShareNewsActivity. Its NEWS_ADDRESS is the .xml address
		// on cmsapi.api.newsapp.example, a different host from the one the other article screen
		// shares.
		assertEquals("http://cmsapi.api.newsapp.example/UserData/1267/Service/3102.xml", share.getStringExtra("NEWS_ADDRESS"));
		// an article whose content did not load is still shared to WeChat by its address
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(next.getPackageManager()).installPackage(wechat);
		// A copy of the first intent with the address changed to 3109.xml. The share is still
		// sent, with 3109.html on the same api host.
		TopServiceNewsContentActivity missing = loaded(Host.open(new Intent(intent).putExtra("INTENT_NEWS_URL", "/UserData/1267/Service/3109.xml")));
		WXAPIFactory.SENT.clear();
		shareToWeChat(missing);
		assertEquals("http://cmsapi.api.newsapp.example/UserData/1267/Service/3109.html",
				((WXWebpageObject) WXAPIFactory.SENT.get(0).message.mediaObject).webpageUrl);
	}

	@Test
	public void collectedServicesListOpenEditDelete() throws Exception {
		Host.startServer();
		// the database of an earlier version of the app, whose collected services had fewer columns
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("AheadNews280.db"), null);
		old.execSQL("CREATE TABLE FavoriteService (Id VARCHAR PRIMARY KEY, Title VARCHAR)");
		old.setVersion(6);
		old.close();
		ServiceCollecionListActivity empty = Host.open(new Intent(RuntimeEnvironment.getApplication(), ServiceCollecionListActivity.class));
		// With no rows, the list screen shows no_data_2.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_data_2).getVisibility());
		empty.finish();
		ServiceNewsContentActivity first = read(1);
		// a tap on the text neither turns the page nor closes it
		View text = first.findViewById(R.id.content_scroll);
		// A down and an up at the same point (300, 300), so no movement: a tap.
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 300, 0));
		assertFalse(first.isFinishing());
		first.findViewById(R.id.collect_btn).performClick();
		// Collecting both articles gives the list two rows.
		read(2).findViewById(R.id.collect_btn).performClick();

		final ServiceCollecionListActivity saved = Host.open(new Intent(RuntimeEnvironment.getApplication(), ServiceCollecionListActivity.class));
		ListView list = saved.findViewById(R.id.news_list);
		String shown = shown(list);
		assertTrue(shown, shown.contains("[row] 户籍迁移办理") && shown.contains("[row] 新生儿落户"));
		// open the second
		int second = list.getHeaderViewsCount() + 1;
		list.performItemClick(null, second, list.getItemIdAtPosition(second));
		ServiceNewsContentActivity article = loaded(Host.open(Host.nextStarted()));
		assertTrue(shown(article.getWindow().getDecorView()).contains("出生证明、父母户口本。"));
		// edit: delete the first
		saved.findViewById(R.id.title_right).performClick();
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.news_item_delete).getVisibility());
		row.findViewById(R.id.news_item_delete).performClick();
		// One record is left in the table, and the list shows only the second article.
		assertEquals(1, new FavoriteServiceDao(saved.getHelper()).queryForAll().size());
		shown = shown(list);
		assertTrue(shown, !shown.contains("户籍迁移办理") && shown.contains("新生儿落户"));
		// A second tap leaves edit mode and the button's label returns to its edit text.
		Host.click(saved.findViewById(R.id.title_right));
		assertEquals("编辑", ((TextView) saved.findViewById(R.id.title_right)).getText());
	}
}
