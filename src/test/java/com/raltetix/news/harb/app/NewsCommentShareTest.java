/*
 * Tests an article's comment list, publishing a reply and a comment, and sharing an article to
 * each target of the share dialog, under Robolectric with the local test server. Screens are
 * reached through helpers of NewsListTest and NewsReaderTest, and started intents pass through
 * Host.parcel before they are opened. Results go back to the calling screen by hand with
 * receiveResult. The share targets record what they send in static SENT lists, which the test
 * reads from their ends, and the server-side checks read the server's stored JSON and its TLS log.
 */
package com.raltetix.news.harb.app;

import static com.raltetix.news.harb.Host.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetix.news.harb.Host;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** Jobs 7-8: an article's comments and replies, publishing a comment; sharing an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsCommentShareTest {

	@Test
	public void commentsAndReplies() throws Exception {
		Host.startServer();
		MainActivity main = NewsListTest.main();
		WebNewsActivity web = NewsReaderTest.headline(main);
		final TextView count = web.findViewById(R.id.web_news_cmt);
		// The comment count arrives from the server; the headline starts with one comment.
		Host.waitFor(() -> count.getText().toString().equals("1"));
		count.performClick();
		Intent open = Host.next();
		final NewsCommentListActivity comments = Host.open(Host.parcel(open));
		Host.waitFor(() -> text(comments).contains("[row] 13900139000 | 2024-05-01 09:00\n[row] 期待新区早日建成！"));
		// a reply: login is asked first; one too short is refused; then it is published and shown under its comment
		ListView list = comments.findViewById(R.id.newscomment_list);
		// The last visible row's reply button starts a reply to the seeded comment.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.reply).performClick();
		EditText input = comments.findViewById(R.id.input_text);
		input.setText("好");
		comments.findViewById(R.id.send_btn).performClick();
		// Sending without a login opens LoginActivity; the login is then set as LoginActivity
		// would set it.
		assertEquals(LoginActivity.class.getName(), Host.next().getComponent().getClassName());
		AppContents.getUserInfo().setLoginInfo("13800138000", "", 1, "demo-token");
		Host.pause();
		comments.findViewById(R.id.send_btn).performClick();
		// A one-character reply is refused on the phone with a dialog.
		assertEquals(comments.getString(R.string.input_size_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		input.setText("说得对，期待！");
		Host.pause();
		comments.findViewById(R.id.send_btn).performClick();
		Host.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Host.overTls("/api/Article/Comment"));// the user's token goes over TLS
		// Pulling the list reloads it from the server.
		NewsListTest.pull(list);
		Host.waitFor(() -> text(comments).contains("[row] 13800138000 | ") && text(comments)
				.contains("[row] 13900139000 | 2024-05-01 09:00 | 1 | 期待新区早日建成！\n[row] 说得对，期待！"));
		comments.findViewById(R.id.title_back).performClick();
		// Going back returns a result that raises the reader's count from 1 to 2.
		shadowOf(web).receiveResult(open, Activity.RESULT_OK, Host.parcel(shadowOf(comments).getResultIntent()));
		assertEquals("2", count.getText().toString());
		// a comment on a photo article: an empty one is refused by the server, then one is published
		NewsListTest.chooseColumn(main, 1);
		PhotoNewsActivity photos = Host.open(Host.parcel(NewsListTest.click(main, "图集：春日公园")));
		Host.touch(photos.findViewById(R.id.picturesfordetails_comment));
		Intent write = Host.next();
		final NewsCommentActivity comment = Host.open(Host.parcel(write));
		comment.findViewById(R.id.newscomment_submit_layout).performClick();
		Host.waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) comment.findViewById(R.id.newscomment_content_edit)).setText("图集很美");
		Host.pause();
		comment.findViewById(R.id.newscomment_submit_layout).performClick();
		Host.waitFor(() -> comment.isFinishing());
		// The comment screen returns no data, so the photo reader's count of 1 comes from the
		// result code alone.
		shadowOf(photos).receiveResult(write, shadowOf(comment).getResultCode(), null);
		assertEquals("1", ((TextView) photos.findViewById(R.id.pictuersfordetails_count)).getText().toString());
		// 1004 is the photo article's id.
		assertTrue(Host.serverData("comments").toString().contains("\"_target\":\"1004\",\"Detail\":\"图集很美\""));
		assertTrue(Host.overTls("/api/Article/Comment"));
	}

	/** Taps the screen's share button and the item of the share list. */
	static void share(Activity screen, int item) {
		Host.pause();
		screen.findViewById(R.id.share_btn).performClick();
		// Items are counted from 0, in the order of the list checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void shareArticle() throws Exception {
		Host.startServer();
		AppContents.getUserInfo().setLoginInfo("13800138000", "", 1, "demo-token");
		MainActivity main = NewsListTest.main();
		WebNewsActivity web = NewsReaderTest.headline(main);
		share(web, 2);
		assertEquals("[新浪微博, 腾讯微博, 微信, 朋友圈, QQ好友, QQ空间]",
				Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		// WeChat only once it is installed: chat and Moments; then QQ friend and QZone
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package under WeChat's package name makes the app treat WeChat as
		// installed.
		shadowOf(main.getPackageManager()).installPackage(wechat);
		share(web, 2);
		share(web, 3);
		List<SendMessageToWX.Req> wx = WXAPIFactory.SENT;
		// The last two requests are the chat share and then the Moments share, in tap order.
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.get(wx.size() - 2).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.get(wx.size() - 1).scene);
		assertEquals("哈报头条：城市新区开工", wx.get(wx.size() - 1).message.title);
		share(web, 4);
		share(web, 5);
		// The QQ friend share links to the article's HTML page, and the QZone share carries the
		// article title.
		assertEquals("http://cmsapi.news.example/html/1001.html", QQShare.SENT.get(QQShare.SENT.size() - 1).getString("targetUrl"));
		assertEquals("哈报头条：城市新区开工", Tencent.SENT.get(Tencent.SENT.size() - 1).getString("title"));
		// Tencent Weibo: an empty text is refused; not bound yet, so bound through the share settings' sign-in
		share(web, 1);
		ShareNewsActivity weibo = Host.open(Host.parcel(Host.next()));
		EditText content = weibo.findViewById(R.id.shareContent);
		// The text starts as the title followed by the article's page link.
		assertEquals("哈报头条：城市新区开工 http://cmsapi.news.example/html/1001.html", content.getText().toString());
		// A single space counts as empty.
		content.setText(" ");
		weibo.findViewById(R.id.send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		content.setText("推荐：城市新区开工");
		Host.pause();
		weibo.findViewById(R.id.send).performClick();
		// The account is not bound yet, so sending asks first; confirming opens the share
		// settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShareSettingActivity settings = Host.open(Host.parcel(Host.next()));
		TextView bound = settings.findViewById(R.id.qq_bound);
		assertEquals("未绑定", bound.getText().toString());
		settings.findViewById(R.id.boundto_qq).performClick();
		Intent authorize = Host.next();
		QQAuthorize signIn = Host.open(Host.parcel(authorize));
		// the sign-in page, loaded as the phone's web view loads it, sends the browser on to the app's address with a token
		HttpURLConnection load = (HttpURLConnection) new URL(authorize.getDataString()).openConnection();
		load.setInstanceFollowRedirects(false);
		WebView page = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		// Handing that address to the web view's client does what the web view would on the
		// redirect; the client stores the token and finishes.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, load.getHeaderField("Location"));
		assertTrue(signIn.isFinishing());
		assertEquals("604800", AppContents.getUserInfo().getTencent().getExpires_in());
		String openid = Host.serverData("weiboTokens").get(0).getAsJsonObject().get("openid").getAsString();
		// Binding the account reaches the server asynchronously.
		Host.waitFor(() -> Host.serverData("users").get(0).toString().contains("\"QQ_Account\":\"" + openid + "\""));
		assertTrue(Host.overTls("/api/BindAccount"));
		shadowOf(settings).receiveResult(authorize, shadowOf(signIn).getResultCode(), null);
		// The result from the sign-in marks the account bound.
		assertEquals("已绑定", bound.getText().toString());
		settings.findViewById(R.id.title_back).performClick();
		Host.pause();
		weibo.findViewById(R.id.send).performClick();
		Host.waitForToast("分享成功");
		// The post carries the bound openid, the edited text and the article's picture.
		assertTrue(Host.serverData("weiboPosts").toString().contains("\"openid\":\"" + openid
				+ "\",\"content\":\"推荐：城市新区开工\",\"pic_url\":\"http://cmsapi.news.example/img/a1001.jpg\""));
		// a token that the server no longer knows: the post is refused
		Host.serverData("weiboTokens").remove(0);
		share(web, 1);
		weibo = Host.open(Host.parcel(Host.next()));
		weibo.findViewById(R.id.send).performClick();
		Host.waitForToast("分享失败");
		assertEquals(1, Host.serverData("weiboPosts").size());
		// an older reader's share list: the same array, its WeChat item
		final Activity push = NewsReaderTest.scan(main, "3001");
		Host.waitFor(() -> text(push).contains("全市重点工程进展"));
		share(push, 2);
		// The older reader sends the article's HTML body as the description.
		assertEquals("<p>全市重点工程进展顺利，多个项目提前完工。</p>", wx.get(wx.size() - 1).message.description);
	}
}
