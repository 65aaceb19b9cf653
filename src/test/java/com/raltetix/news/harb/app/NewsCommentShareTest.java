package com.raltetix.news.harb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetix.news.harb.Host;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-8: an article's comments and replies, publishing a comment; sharing an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsCommentShareTest {

	static String text(Activity a) {
		return NewsListTest.text(a);
	}

	/** The web reader of the headline article 1001, opened from the main screen. */
	static WebNewsActivity headline(MainActivity main) throws Exception {
		Gallery headline = main.findViewById(R.id.headline_gallery);
		headline.performItemClick(null, headline.getSelectedItemPosition(), 0);
		return Host.open(Host.parcel(Host.next()));
	}

	@Test
	public void commentsAndReplies() throws Exception {
		Host.startServer();
		MainActivity main = NewsListTest.main();
		final WebNewsActivity web = headline(main);
		final TextView count = web.findViewById(R.id.web_news_cmt);
		Host.waitFor(() -> count.getText().toString().equals("1"));
		count.performClick();
		Intent open = Host.next();
		final NewsCommentListActivity comments = Host.open(Host.parcel(open));
		Host.waitFor(() -> text(comments).contains("[row] 13900139000 | 2024-05-01 09:00\n[row] 期待新区早日建成！"));
		// reply: login is asked first; a reply too short is refused; then it is published
		ListView list = comments.findViewById(R.id.newscomment_list);
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.reply).performClick();
		EditText input = comments.findViewById(R.id.input_text);
		input.setText("好");
		comments.findViewById(R.id.send_btn).performClick();
		assertEquals(LoginActivity.class.getName(), Host.next().getComponent().getClassName());
		AppContents.getUserInfo().setLoginInfo("13800138000", "", 1, "demo-token");
		Host.pause();
		comments.findViewById(R.id.send_btn).performClick();
		assertEquals(comments.getString(R.string.input_size_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		input.setText("说得对，期待！");
		Host.pause();
		comments.findViewById(R.id.send_btn).performClick();
		Host.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		for (int pull = 0; pull < 2 && !text(comments).contains("说得对"); pull++) {
			for (int[] e : new int[][] { { 0, 5 }, { 2, 400 }, { 1, 400 } }) {
				list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, e[0], 20, e[1], 0));
			}
			Host.waitFor(() -> list.getAdapter().getCount() > 0 && !text(comments).contains("正在加载"));
		}
		Host.waitFor(() -> text(comments).contains("[row] 13800138000 | ") && text(comments)
				.contains("[row] 13900139000 | 2024-05-01 09:00 | 1 | 期待新区早日建成！\n[row] 说得对，期待！"));
		comments.findViewById(R.id.title_back).performClick();
		shadowOf(web).receiveResult(open, Activity.RESULT_OK, Host.parcel(shadowOf(comments).getResultIntent()));
		assertEquals("2", count.getText().toString());
		// a comment on a photo article: an empty one is refused by the server, then one is published
		NewsListTest.chooseColumn(main, 1);
		NewsListTest.click((ListView) main.findViewById(R.id.news_list), "图集：春日公园");
		PhotoNewsActivity photos = Host.open(Host.parcel(Host.next()));
		Host.touch(photos.findViewById(R.id.picturesfordetails_comment));
		Intent write = Host.next();
		final NewsCommentActivity comment = Host.open(Host.parcel(write));
		comment.findViewById(R.id.newscomment_submit_layout).performClick();
		Host.waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) comment.findViewById(R.id.newscomment_content_edit)).setText("图集很美");
		Host.pause();
		comment.findViewById(R.id.newscomment_submit_layout).performClick();
		Host.waitFor(() -> comment.isFinishing());
		shadowOf(photos).receiveResult(write, shadowOf(comment).getResultCode(), null);
		assertEquals("1", ((TextView) photos.findViewById(R.id.pictuersfordetails_count)).getText().toString());
		assertTrue(Host.serverData("comments").toString().contains("\"_target\":\"1004\",\"Detail\":\"图集很美\""));
	}

	/** Taps the share button of the screen and the item of the share list. */
	static void share(Activity screen, int shareButton, int item) {
		Host.pause();
		screen.findViewById(shareButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void shareArticle() throws Exception {
		Host.startServer();
		AppContents.getUserInfo().setLoginInfo("13800138000", "", 1, "demo-token");
		MainActivity main = NewsListTest.main();
		WebNewsActivity web = headline(main);
		web.findViewById(R.id.share_btn).performClick();
		assertEquals("[新浪微博, 腾讯微博, 微信, 朋友圈, QQ好友, QQ空间]",
				java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		// WeChat: only once it is installed; then chat and Moments
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(wechat);
		share(web, R.id.share_btn, 2);
		share(web, R.id.share_btn, 3);
		java.util.List<com.tencent.mm.sdk.openapi.SendMessageToWX.Req> wx = com.tencent.mm.sdk.openapi.WXAPIFactory.SENT;
		assertEquals(com.tencent.mm.sdk.openapi.SendMessageToWX.Req.WXSceneSession, wx.get(wx.size() - 2).scene);
		assertEquals(com.tencent.mm.sdk.openapi.SendMessageToWX.Req.WXSceneTimeline, wx.get(wx.size() - 1).scene);
		assertEquals("哈报头条：城市新区开工", wx.get(wx.size() - 1).message.title);
		// QQ friend and QZone
		share(web, R.id.share_btn, 4);
		share(web, R.id.share_btn, 5);
		assertEquals("http://cmsapi.news.example/html/1001.html",
				com.tencent.connect.share.QQShare.SENT.get(com.tencent.connect.share.QQShare.SENT.size() - 1).getString("targetUrl"));
		assertEquals("哈报头条：城市新区开工",
				com.tencent.tauth.Tencent.SENT.get(com.tencent.tauth.Tencent.SENT.size() - 1).getString("title"));
		// Tencent Weibo: not bound yet, so bound first through the share settings and the Weibo sign-in
		share(web, R.id.share_btn, 1);
		final ShareNewsActivity weibo = Host.open(Host.parcel(Host.next()));
		EditText content = weibo.findViewById(R.id.shareContent);
		assertEquals("哈报头条：城市新区开工 http://cmsapi.news.example/html/1001.html", content.getText().toString());
		content.setText(" ");
		weibo.findViewById(R.id.send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		content.setText("推荐：城市新区开工");
		Host.pause();
		weibo.findViewById(R.id.send).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final ShareSettingActivity settings = Host.open(Host.parcel(Host.next()));
		assertEquals("未绑定", ((TextView) settings.findViewById(R.id.qq_bound)).getText().toString());
		settings.findViewById(R.id.boundto_qq).performClick();
		Intent authorize = Host.next();
		final QQAuthorize signIn = Host.open(Host.parcel(authorize));
		android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://www.newsapp.example/#access_token=tok1&expires_in=3600&openid=oid1&openkey=key1");
		assertTrue(signIn.isFinishing());
		assertEquals("3600", AppContents.getUserInfo().getTencent().getExpires_in());
		assertTrue(Host.serverData("users").get(0).toString().contains("\"QQ_Account\":\"oid1\""));
		shadowOf(settings).receiveResult(authorize, shadowOf(signIn).getResultCode(), null);
		assertEquals("已绑定", ((TextView) settings.findViewById(R.id.qq_bound)).getText().toString());
		settings.findViewById(R.id.title_back).performClick();
		Host.pause();
		weibo.findViewById(R.id.send).performClick();
		String[] shared = ShareNewsActivity.SHARED.get(ShareNewsActivity.SHARED.size() - 1);
		assertEquals("[1, 推荐：城市新区开工, http://cmsapi.news.example/img/a1001.jpg]", java.util.Arrays.toString(shared));
		// an older reader's list: the same array, its WeChat item
		final Activity push = NewsReaderTest.scan(main, "3001");
		Host.waitFor(() -> text(push).contains("全市重点工程进展"));
		share(push, R.id.share_btn, 2);
		assertEquals("<p>全市重点工程进展顺利，多个项目提前完工。</p>", wx.get(wx.size() - 1).message.description);
		assertEquals(com.tencent.mm.sdk.openapi.SendMessageToWX.Req.WXSceneSession, wx.get(wx.size() - 1).scene);
	}
}
