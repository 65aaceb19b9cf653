/*
 * Checks the personal page of the main screen and each list it opens for a logged-in user, under
 * Robolectric against the local test server. Each test calls start, which seeds local tables
 * through the DAOs and the server through call, logs user 1 in, and switches the main screen to
 * the mine fragment. A test then opens one list screen and finds rows by their text through row,
 * tapRow and delete. After each tap or delete it checks the started intent, the screen text and
 * the stored or server-side state. Seeded ids and titles recur in the assertions, so start and the
 * tests must change together.
 */
package com.raltetix.news.harb.app;

import static com.raltetix.news.harb.Host.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.DisposeNewsContent;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.data.SquareInfo;
import com.raltetix.news.harb.db.dao.DisposeNewsDao;
import com.raltetix.news.harb.db.dao.FavoriteInfoDao;
import com.raltetix.news.harb.db.dao.FavoriteNewsDao;
import com.raltetix.news.harb.db.dao.NewsPhotoDao;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mine page and the lists it opens, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	/**
	 * Set by start and used by every test to reach views and the database helper that the DAOs
	 * share.
	 */
	private MainActivity mMain;

	/** The main screen, user 1 logged in, with what the user collected, sent and commented; the user taps "mine". */
	private void start() throws Exception {
		startServer();
		mMain = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		String name = "13800138000", token = "demo-token";
		// The login is set after the main screen opens but before the mine tab is tapped, so the
		// mine page finds user 1 when it is shown; the same name and token sign the server calls
		// below.
		AppContents.getUserInfo().setLoginInfo(name, "", 1, token);
		FavoriteNewsDao news = new FavoriteNewsDao(mMain.getHelper());
		// Flat triples of article id, type and title, five articles in all. The type picks the
		// reader screen the collection list opens: 1 opens WebNewsActivity, 3 PhotoNewsActivity
		// and 2 VideoActivity, as the collected-news test checks.
		Object[] favs = { 1002, 1, "地铁二号线试运行", 1004, 3, "图集：春日公园", 1006, 2, "视频：新区航拍", 1101, 1, "身份证办理指南", 1102, 1, "社保卡补办" };
		for (int i = 0; i < favs.length; i += 3) {
			Article a = new Article();
			a.setId((Integer) favs[i]);
			a.setType((Integer) favs[i + 1]);
			a.setTitle((String) favs[i + 2]);
			// i runs 0, 3, 6, 9, 12, so the first three articles go under the news module and the
			// last two under the service module, giving the counts 3 and 2 on the mine page.
			news.create(a, i < 9 ? R.id.news_module : R.id.service_module);
		}
		FavoriteInfoDao infos = new FavoriteInfoDao(mMain.getHelper());
		DisposeNewsDao tips = new DisposeNewsDao(mMain.getHelper());
		NewsPhotoDao photos = new NewsPhotoDao(mMain.getHelper());
		// Two of each kind, so the classified-ad and tip-off counts on the mine page are both 2.
		for (int i = 1; i <= 2; i++) {
			SquareInfo info = new SquareInfo();
			// Gives the ids "51" and "52"; the ads test expects "52" from the second ad.
			info.setIdx("5" + i);
			info.setTitle(i == 1 ? "招聘：前台文员" : "出租：两室一厅");
			infos.create(info);
			DisposeNewsContent tip = new DisposeNewsContent();
			tip.setId("tip" + i);
			tip.setTitle("报料" + i);
			tip.setContent("路口积水" + i);
			// The second tip-off gets the later day, which is why the tip-off list shows it first.
			tip.setPublishDateTime("2024-05-0" + i + " 10:00:00");
			tips.create(tip);
			NewsPhoto photo = new NewsPhoto();
			// Both photos carry the first tip-off's uid, so that tip-off has two photos and the
			// second has none.
			photo.setPhotoUid("tip1");
			photo.setImageSrc("/sdcard/harb/photo" + i + ".jpg");
			photos.create(photo);
		}
		// on the server: a second favourite shop and coupon, two news comments and a reply to one of them
		call("/api/Merchant/PostEnshrine/1", "Uid", name, "Token", token);
		call("/api/Merchant/PostCoupon/12", "Uid", name, "Token", token, "JsonKeyForValueString", "k12");
		call("/api/Article/Comment", "U_Id", "1", "Token", token, "ArticleId", "1002", "TypeValue", "4", "Detail", "几点首班车？");
		call("/api/Article/Comment", "U_Id", "1", "Token", token, "ArticleId", "1005", "TypeValue", "4", "Detail", "终于暖和了");
		call("/api/Article/Comment", "U_Id", "2", "Token", "demo-token-2", "ArticleId", "1002", "TypeValue", "4", "Detail", "六点半", "FlowIdx", "3");
		click(mMain.findViewById(R.id.mine_module));
		// start returns only once the mine fragment holds the front layout, so tests can look up
		// its views at once.
		waitFor(() -> mMain.getSupportFragmentManager().findFragmentById(R.id.front_layout) instanceof MineFragment);
	}

	/** The position of the list's row that shows the text. */
	private static int row(ListView list, String text) {
		// Building each row with a null convertView makes the adapter create a fresh view per
		// position, so rows off the screen are searched as well; the first match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A search text may span fields: "| 已使用" matches only a row where that text follows a
			// separator.
			if (String.join(" | ", texts(list.getAdapter().getView(i, null, list))).contains(text)) {
				return i;
			}
		}
		// When no row matches, the test fails with the missing text as its message.
		throw new AssertionError(text);
	}

	/** Taps the row that shows the text; returns the intent that the app started. */
	private static Intent tapRow(ListView list, String text) {
		int i = row(list, text);
		// The click carries the adapter's own position and id, as a real tap would, so item
		// listeners that read either one get the right row.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		// The coupon test expects null here when a tap starts nothing and only shows a toast.
		return nextStarted();
	}

	/** Taps the delete button of the row that shows the text. */
	private static void delete(ListView list, String text, int button) {
		// The button is looked up in a freshly built row, so its listener must be set in getView;
		// each caller first taps the screen's edit button.
		click(list.getAdapter().getView(row(list, text), null, list).findViewById(button));
	}

	/** Taps the view and returns the activity class that the app started. */
	private static String opens(View view) throws Exception {
		click(view);
		// The short name is relative to the package, for example ".app.MyShopActivity".
		return nextStarted().getComponent().getShortClassName();
	}

	@Test
	public void minePageShowsCountsAndOpensLists() throws Exception {
		start();
		// The counts arrive asynchronously; the comment count comes last in the expected text, so
		// waiting for it comes before the full check.
		waitFor(() -> text(mMain).contains("我的评论\n3"));
		// News 3 and service 2 come from the favs split in start, and classified ads 2 and
		// tip-offs 2 come from its loop.
		assertTrue(text(mMain), text(mMain).contains("13800138000\n新闻\n3\n服务\n2\n商户\n2\n分类信息\n2\n我的优惠券\n2\n我的报料\n2\n我的评论\n3"));
		assertTrue(overTls("/api/Merchant/GetEnshrineCount") && overTls("/api/CommentApi/GetCommentsCountByUser"));
		// The order matches the expected string below; the news and service rows both open
		// NewsCollectionListActivity, which the next test shows switching its title and rows.
		int[] rows = { R.id.mine_layout_newscollect, R.id.mine_layout_servercollect, R.id.mine_layout_shopcollect, R.id.mine_layout_classifycollect,
				R.id.mine_layout_dollar, R.id.mine_layout_disclose, R.id.mine_layout_comment, R.id.user_logo };
		StringBuilder opened = new StringBuilder();
		for (int row : rows) {
			// Each click's started intent is taken before the next click, so the entries stay in
			// row order.
			opened.append(opens(mMain.findViewById(row))).append(' ');
		}
		assertEquals(".app.NewsCollectionListActivity .app.NewsCollectionListActivity .app.MyShopActivity .app.InfoCollectionActivity "
				+ ".app.MyCouponActivity .app.MyPublishNewsActivity .app.MyCommentListActivity .app.MyProfileActivity ", opened.toString());
	}

	@Test
	public void collectedNewsListOpenDelete() throws Exception {
		start();
		click(mMain.findViewById(R.id.mine_layout_newscollect));
		NewsCollectionListActivity news = openNext();
		ListView list = news.findViewById(R.id.news_list);
		// Newest first, the reverse of the order in which start stored them.
		assertTrue(text(news), text(news).contains("[row] 视频：新区航拍\n[row] 图集：春日公园\n[row] 地铁二号线试运行"));
		// Pairs of row title and expected screen, one pair per article type.
		String[] opens = { "地铁二号线试运行", ".app.WebNewsActivity", "图集：春日公园", ".app.PhotoNewsActivity", "视频：新区航拍", ".app.VideoActivity" };
		for (int i = 0; i < opens.length; i += 2) {
			Intent intent = tapRow(list, opens[i]);
			assertEquals(opens[i + 1], intent.getComponent().getShortClassName());
			// The tapped article itself travels under NEWS_DATA_LIST.
			assertEquals(opens[i], ((Article) intent.getSerializableExtra("NEWS_DATA_LIST")).getTitle());
		}
		click(news.findViewById(R.id.title_right));
		delete(list, "图集：春日公园", R.id.pic_news_item_delete);
		assertFalse(text(news).contains("图集"));
		// The delete reaches the DAO's table, not only the screen.
		assertEquals(2, new FavoriteNewsDao(news.getHelper()).queryForEq("FavoriteType", 4).size());
		news.finish();
		click(mMain.findViewById(R.id.mine_layout_servercollect));
		news = openNext();
		// The same screen shows the two service articles, newest first, under the service title.
		assertTrue(text(news).startsWith("服务\n编辑") && text(news).contains("[row] 社保卡补办\n[row] 身份证办理指南"));
	}

	@Test
	public void favouriteShopsAndAdsOpenRemove() throws Exception {
		start();
		click(mMain.findViewById(R.id.mine_layout_shopcollect));
		MyShopActivity shops = openNext();
		ListView list = shops.findViewById(R.id.mine_shop_list);
		// Shops come from the server, so the list stays empty until the request returns.
		waitFor(() -> text(shops).contains("泉城老菜馆"));
		assertTrue(text(shops).contains("大明湖茶社"));
		// Shop 1 is the one favourited in start.
		assertEquals(1, tapRow(list, "泉城老菜馆").getIntExtra("INTENT_SHOP_ID", 0));
		click(shops.findViewById(R.id.mine_dollar_bj));
		delete(list, "泉城老菜馆", R.id.shop_item_delete);
		assertFalse(text(shops).contains("泉城老菜馆"));
		// The cancel request is asynchronous, so the server count is polled until it drops from 2
		// to 1.
		waitFor(() -> call("/api/Merchant/GetEnshrineCount/0", "Uid", "13800138000", "Token", "demo-token").contains("\"Count\":\"1\""));
		assertTrue(overTls("/api/Merchant/GetEnshrineByMerchants") && overTls("/api/Merchant/CanecelEnshrine"));
		shops.finish();

		click(mMain.findViewById(R.id.mine_layout_classifycollect));
		InfoCollectionActivity ads = openNext();
		list = ads.findViewById(R.id.news_list);
		assertTrue(text(ads).contains("招聘：前台文员") && text(ads).contains("出租：两室一厅"));
		// "52" is the idx that start gave the second ad.
		assertEquals("52", tapRow(list, "出租：两室一厅").getStringExtra("INTENT_INFO_ID"));
		click(ads.findViewById(R.id.title_right));
		delete(list, "招聘：前台文员", R.id.news_item_delete);
		assertFalse(text(ads).contains("招聘"));
		// One of the two seeded ads remains in the table.
		assertEquals(1, new FavoriteInfoDao(ads.getHelper()).countOf());
	}

	@Test
	public void couponsByStateOpenCancel() throws Exception {
		start();
		click(mMain.findViewById(R.id.mine_layout_dollar));
		MyCouponActivity coupons = openNext();
		ListView list = coupons.findViewById(R.id.mine_dollar_list);
		waitFor(() -> text(coupons).contains("满100减20"));
		assertTrue(text(coupons), text(coupons).contains("泉城老菜馆 | 8.5折专享优惠"));
		// An unused coupon opens its detail with its shop name and id.
		Intent intent = tapRow(list, "满100减20");
		assertEquals("大明湖茶社", intent.getStringExtra("mShopName"));
		assertEquals(24, intent.getIntExtra("Id", 0));
		// Each tab reloads the list from the server, so the test waits for a row showing the tab's
		// state before tapping.
		click(coupons.findViewById(R.id.yhj_ysy));
		waitFor(() -> text(coupons).contains("| 已使用"));
		assertEquals(22, tapRow(list, "| 已使用").getIntExtra("Id", 0));
		click(coupons.findViewById(R.id.yhj_ygq));
		waitFor(() -> text(coupons).contains("| 已过期"));
		// An expired coupon starts nothing and only shows a toast.
		assertNull(tapRow(list, "9.0折专享优惠"));
		waitForToast("优惠券不存在或已过期");
		// The test returns to the first tab because the delete targets an unused coupon.
		click(coupons.findViewById(R.id.yhj_wsy));
		waitFor(() -> text(coupons).contains("满100减20"));
		click(coupons.findViewById(R.id.mine_dollar_bj));
		delete(list, "满100减20", R.id.coupon_item_delete);
		assertFalse(text(coupons).contains("满100减20"));
		// After the cancel, the server's coupon count falls from 2 to 1.
		waitFor(() -> call("/api/Merchant/GetEnshrineCountBySalesPromotion", "Uid", "13800138000", "Token", "demo-token").contains("\"Count\":\"1\""));
		assertTrue(overTls("/api/Merchant/GetCoupon") && overTls("/api/Merchant/CanecelCoupon"));
	}

	@Test
	public void myCommentsAndRepliesOpenTheArticle() throws Exception {
		start();
		click(mMain.findViewById(R.id.mine_layout_comment));
		MyCommentListActivity comments = openNext();
		ListView list = comments.findViewById(R.id.comment_list);
		waitFor(() -> text(comments).contains("几点首班车？"));
		// A row shows the article title and the commenter's name.
		assertTrue(text(comments).contains("本地天气转暖 | 13800138000"));
		// 1002 is the ArticleId of the user's first comment in start.
		assertEquals(1002, ((Article) tapRow(list, "几点首班车？").getSerializableExtra("NEWS_DATA_LIST")).getId());
		click(comments.findViewById(R.id.comment_shop));
		waitFor(() -> text(comments).contains("菜很地道。"));
		click(comments.findViewById(R.id.comment_my));
		// This tab lists the reply posted by user 2 in start, under its article's title and that
		// user's name.
		waitFor(() -> text(comments).contains("六点半"));
		assertTrue(text(comments), text(comments).contains("[row] 地铁二号线试运行 | 13900139000"));
		// The reply row follows the comment it answers.
		assertTrue(text(comments).contains("几点首班车？\n[row] 六点半"));
		assertEquals(1002, ((Article) tapRow(list, "六点半").getSerializableExtra("NEWS_DATA_LIST")).getId());
	}

	@Test
	public void myTipOffsOpenWithPhotosDelete() throws Exception {
		start();
		click(mMain.findViewById(R.id.mine_layout_disclose));
		MyPublishNewsActivity tips = openNext();
		ListView list = tips.findViewById(R.id.news_listview_layout);
		// Newest first, by the publish times set in start.
		assertTrue(text(tips).contains("[row] 报料2 | 2024-05-02 10:00:00\n[row] 报料1"));
		PublishNewsDetailActivity detail = open(tapRow(list, "报料1"));
		waitFor(() -> text(detail).contains("路口积水1"));
		// The first tip-off has the two photos from start, so only the first two slots show.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.publish_photo2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.publish_photo3).getVisibility());
		detail.finish();
		// Taken before the deletion and opened at the end to check a stale request.
		Intent deleted = tapRow(list, "报料2");
		click(tips.findViewById(R.id.title_right));
		// In edit mode a tap asks for confirmation instead of opening the detail.
		tapRow(list, "报料2");
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(text(tips).contains("报料2"));
		assertEquals(1, new DisposeNewsDao(tips.getHelper()).countOf());
		// the detail of the one left pages through that one alone
		click(tips.findViewById(R.id.title_right));
		Intent left = tapRow(list, "报料1");
		// The detail receives the list of tip-offs to page through; after the delete it holds one.
		assertEquals(1, left.getParcelableArrayListExtra("NEWS_DATA_LIST").size());
		// a detail asked for before its tip-off was deleted opens on an empty page
		PublishNewsDetailActivity gone = open(deleted);
		// The detail no longer finds its tip-off and hides its content.
		waitFor(() -> gone.findViewById(R.id.logo_layout).getVisibility() == View.GONE);
	}
}
