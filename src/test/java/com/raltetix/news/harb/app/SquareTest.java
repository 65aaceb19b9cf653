/*
 * Robolectric tests for the square module: merchant and classified-ad lists, city switching,
 * nearby and search, a merchant's page, map, reviews and coupons, and an ad's page. square() opens
 * MainActivity on that module and waits for the first category's merchants; shop() goes on to the
 * first merchant's page. Tests add rows to the replacement server with NewsServer.data or
 * Host.serverData before a screen asks for them. They cut the network by setting http.proxyPort to
 * 1, then put the old value back. Started screens are opened with Host.openNext, and login() sets
 * the user info directly instead of going through LoginActivity.
 */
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raltetix.news.harb.Host;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.db.dao.FavoriteInfoDao;
import com.raltetix.news.harb.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

/** Square jobs: merchants and classified ads, from the main screen's square module. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

	@Test
	public void browseByCategoryTabAndPage() throws Exception {
		final MainActivity main = square();
		assertFalse(text(main).contains("大明湖茶社"));
		// A merchant in category 202 with an empty ImageIco, added before that category is opened.
		server.NewsServer.data("merchants").add(JsonParser.parseString("{Idx:70,Name:'趵突泉小吃',_classify:202,ImageIco:''}")); // no image
		click(main, R.id.title_right); // the columns on the right
		((ListView) main.findViewById(R.id.column_list)).performItemClick(null, 1, 202);
		Host.waitFor(() -> text(main).contains("大明湖茶社") && text(main).contains("趵突泉小吃") && !text(main).contains("泉城老菜馆"));

		// Twenty ads in category 301, city 99, so the list has more than one page.
		for (int i = 0; i < 20; i++) {
			server.NewsServer.data("ads").add(JsonParser.parseString(
					"{Idx:'" + (60 + i) + "',Title:'招聘" + i + "',Detail:'',Image:'',_classify:301,_city:99}"));
		}
		click(main, R.id.show_infolist);
		final ListView list = main.findViewById(R.id.square_list);
		Host.waitFor(() -> text(main).contains("招聘：前台文员") && text(main).contains("查看更多"));
		// Two adapter entries are not ads, leaving 20 on the first page.
		assertEquals(20, list.getAdapter().getCount() - 2);
		// Keeps the current proxy port to restore after the failed page.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // the phone loses its network: the next page fails
		NewsListTest.toEnd(list, 1);
		// The loading label going away marks the failed request as over.
		Host.waitFor(() -> !text(main).contains("正在加载更多"));
		System.setProperty("http.proxyPort", port);
		assertTrue(text(main).contains("查看更多")); // the page is still to come
		NewsListTest.toEnd(list, 1); // the user comes to the end again
		// Reaching the end again loads the rest: the count is 22 and the more row is gone.
		Host.waitFor(() -> list.getAdapter().getCount() == 22 && !text(main).contains("查看更多"));
	}

	@Test
	public void switchCityFromListOrLocation() throws Exception {
		final MainActivity main = square();
		// Twelve more cities, so the list is long enough to scroll.
		String[] more = "上海,天津,广州,杭州,南京,武汉,成都,西安,大连,沈阳,淄博,枣庄".split(","); // so that the list scrolls
		for (int i = 0; i < more.length; i++) {
			server.NewsServer.data("regions").add(JsonParser.parseString("{RegionID:" + (200 + i) + ",RegionName:'" + more[i] + "'}"));
		}
		click(main, R.id.title);
		final SwitchSquareCityActivity city = Host.openNext();
		final ListView list = city.findViewById(R.id.country_lvcountry);
		Host.waitFor(() -> list.getAdapter() != null);
		// 枣庄 comes before 淄博 because "zao" sorts before "zi" (a before i), under the Z header.
		assertTrue(text(city).contains("[row] Z | 枣庄\n[row] 淄博")); // by the whole pinyin
		SideBar bar = city.findViewById(R.id.sidrbar);
		// 16.5/27 of the bar's height is the middle of the seventeenth of 27 equal bands, the one
		// for Q.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 16.5f / 27, 0)); // Q
		Host.waitFor(() -> list.getFirstVisiblePosition() > 0);
		// The first visible row is the Q header with its city.
		assertEquals("[Q, 青岛]", Host.texts(list.getChildAt(0)).toString());
		list.performItemClick(null, list.getFirstVisiblePosition(), 0);
		// After the pick, the result goes back to main, whose list switches to that city's
		// merchants.
		Host.returnResult(main, city);
		Host.waitFor(() -> text(main).contains("栈桥海鲜") && !text(main).contains("泉城老菜馆"));
		assertTrue(text(main).contains("青岛"));

		// Host.locate gives the phone a position, which the city screen shows as the located city;
		// local_city picks it.
		Host.locate(39.9042, 116.4074, "北京市"); // the phone is in Beijing
		click(main, R.id.title);
		final SwitchSquareCityActivity located = Host.openNext();
		Host.waitFor(() -> ((ListView) located.findViewById(R.id.country_lvcountry)).getAdapter() != null);
		assertTrue(text(located).contains("定位到的城市：北京\n"));
		click(located, R.id.local_city);
		Host.returnResult(main, located);
		Host.waitFor(() -> text(main).contains("北京") && !text(main).contains("栈桥海鲜"));

		// The port is not restored here. The loading panel still hides, touching the side bar with
		// no list does nothing, and the adapter stays null.
		System.setProperty("http.proxyPort", "1"); // the phone loses its network: no city list
		click(main, R.id.title);
		final SwitchSquareCityActivity offline = Host.openNext();
		Host.waitFor(() -> offline.findViewById(R.id.logoing_linearLayout).getVisibility() == View.GONE);
		offline.findViewById(R.id.sidrbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(null, ((ListView) offline.findViewById(R.id.country_lvcountry)).getAdapter());
	}

	@Test
	public void nearbyAndSearch() throws Exception {
		final MainActivity main = square();
		// Twenty merchants at nearby coordinates, so the list spans more than one page.
		for (int i = 0; i < 20; i++) { // more than a page, near; without images
			server.NewsServer.data("merchants").add(JsonParser.parseString(
					"{Idx:" + (60 + i) + ",Name:'泉城小馆" + i + "',_classify:201,_city:99,ImageIco:'',GPS_X:117.023,GPS_Y:36.670}"));
		}
		click(main, R.id.menu_btn);
		click(main, R.id.nearby_btn);
		// Before any location is known, nearby gives a toast instead of a screen.
		assertEquals("未定位成功", ShadowToast.getTextOfLatestToast());
		Host.locate(36.6690, 117.0210, "济南市");
		click(main, R.id.nearby_btn);
		final SquareNearbyActivity nearby = Host.openNext();
		Host.waitFor(() -> text(nearby).contains("泉城老菜馆"));
		// Row texts are joined with " | ". The other city's merchant is left out.
		assertTrue(text(nearby).contains("泉城老菜馆 | 人均￥60 | 80米") && !text(nearby).contains("栈桥海鲜"));
		assertTrue(Host.overTls("/api/Merchant/getNearMerchantsS"));
		// 1 + 21: one extra row and 21 merchants, each once, though the last page is asked for
		// twice.
		assertEquals(1 + 21, restTwiceAtEnd(nearby, nearby.findViewById(R.id.square_list))); // each shop once

		// Marks how many requests were seen, so only the search's requests are checked below.
		int seen = server.NewsServer.SEEN.size();
		click(main, R.id.serch_btn);
		final SquareSearchActivity search = Host.openNext();
		((TextView) search.findViewById(R.id.editText)).setText("泉城");
		click(search, R.id.searchTextView);
		// A second click at once. The check below keeps the GetMerchants requests made since the
		// mark and removes duplicates, and what remains must be the single HTTPS path.
		search.findViewById(R.id.searchTextView).performClick(); // at once again
		Host.waitFor(() -> text(search).contains("泉城老菜馆") && text(search).contains("下拉可以刷新") && !text(search).contains("栈桥海鲜"));
		assertEquals(1 + 21, restTwiceAtEnd(search, search.findViewById(R.id.square_list)));
		assertEquals("[https /api/Merchant/GetMerchants]", new ArrayList<String>(server.NewsServer.SEEN).subList(seen, server.NewsServer.SEEN.size())
				.stream().filter(r -> r.endsWith("GetMerchants")).distinct().collect(Collectors.toList()).toString());
	}

	/** The list comes to rest at its end twice, the second time before the page has come; then its row count. */
	static int restTwiceAtEnd(Activity screen, ListView list) throws Exception {
		// Brings the list to rest at its end twice. The wait ends when the more row is gone.
		NewsListTest.toEnd(list, 2);
		Host.waitFor(() -> !text(screen).contains("更多"));
		// After the pause, a second answer to the same page has also arrived; Host.pass(0) lets it
		// be handled before the count is read.
		Thread.sleep(300); // a page asked for twice has come twice by now
		Host.pass(0);
		return list.getAdapter().getCount();
	}

	@Test
	public void merchantPageAndCollect() throws Exception {
		final ShopDetailActivity shop = shop();
		// The page's texts in screen order, including the masked phone and spend of the one
		// review.
		assertTrue(text(shop).contains("泉城老菜馆\n人均￥60.0\n地道鲁菜。\n惠\n8.5折专享优惠\n泉城路1号\n电话  0531-8000001\n"
				+ "交通\n公交1路泉城路站\n营业时间\n10:00-22:00\n共1条\n138********\n人均￥60"));
		// A progress of 4 on score1.
		assertEquals(4, ((RatingBar) shop.findViewById(R.id.score1)).getProgress());
		click(shop, R.id.shop_title_info);
		assertTrue(text(Host.openNext()).contains("商家介绍\n地道鲁菜。"));
		click(shop, R.id.traffic_layout);
		assertTrue(text(Host.openNext()).contains("交通信息\n公交1路泉城路站"));
		click(shop, R.id.business_layout);
		assertTrue(text(Host.openNext()).contains("营业时间\n10:00-22:00"));
		click(shop, R.id.photos);
		final Activity wall = Host.openNext();
		// The photo wall puts one photo into each of its two containers.
		Host.waitFor(() -> ((ViewGroup) wall.findViewById(R.id.photo_container_2)).getChildCount() == 1);
		assertEquals(1, ((ViewGroup) wall.findViewById(R.id.photo_container_1)).getChildCount());

		click(shop, R.id.menu_btn);
		// Without a user, collecting starts LoginActivity. After login() the same button adds and
		// then removes the user 1 / shop 1 record.
		click(shop, R.id.collect_btn);
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		login();
		click(shop, R.id.collect_btn);
		Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.NewsServer.data("enshrines").toString().contains("{\"user\":1,\"shop\":1}"));
		click(shop, R.id.collect_btn);
		Host.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.NewsServer.data("enshrines").toString().contains("\"shop\":1}"));
		assertTrue(Host.overTls("/api/Merchant/Get/") && Host.overTls("/api/Merchant/PostEnshrine") && Host.overTls("/api/Merchant/CanecelEnshrine"));

		// Id 99 has no merchant, and the wait ends when the loading dialog has closed.
		Host.open(new Intent(shop, ShopDetailActivity.class).putExtra("INTENT_SHOP_ID", 99)); // a merchant no longer there
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void merchantOnMapWithRoute() throws Exception {
		ShopDetailActivity shop = shop();
		click(shop, R.id.dizhi);
		final MyMapActivity map = Host.openNext();
		final AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		Host.waitFor(() -> amap.getMarkers().size() == 1);
		// The marker and the camera sit on the merchant's coordinates, printed "lat,lng".
		assertEquals("36.6683,117.0208", amap.getMarkers().get(0).getPosition().toString());
		assertEquals("36.6683,117.0208", amap.getCameraPosition().target.toString());
		assertTrue(text(map).contains("泉城老菜馆"));
		click(map, R.id.title_right); // 导航, before the phone knows where it is
		assertEquals("未定位成功", ShadowToast.getTextOfLatestToast());
		Host.locate(36.6690, 117.0210, "济南市");
		click(map, R.id.title_right);
		click(map, R.id.title_right); // again: the route before goes
		Host.waitFor(() -> amap.getMarkers().size() == 3);
		// After the second route, three markers remain: the merchant, the phone's position and the
		// merchant again.
		assertEquals("[36.6683,117.0208, 36.669,117.021, 36.6683,117.0208]", amap.getMarkers().stream().map(m -> m.getPosition()).collect(Collectors.toList()).toString());
	}

	@Test
	public void reviewsAndWritingOne() throws Exception {
		ShopDetailActivity shop = shop();
		login();
		click(shop, R.id.commentlist);
		final CommentListActivity reviews = Host.openNext();
		Host.waitFor(() -> text(reviews).contains("[row] 138******** | 人均￥60.0 | 2024-05-02 12:00 | 菜很地道。"));
		click(reviews, R.id.publish_comment);
		final PublishCommentActivity write = Host.openNext();
		((TextView) write.findViewById(R.id.comment_edit_expense)).setText("80");
		((RatingBar) write.findViewById(R.id.score)).setRating(2);
		click(write, R.id.publish_comment);
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) write.findViewById(R.id.comment_edit)).setText("环境一般。");
		click(write, R.id.publish_comment);
		Host.waitFor(() -> write.isFinishing());
		assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.overTls("/api/Merchant/PostComment"));
		click(shop, R.id.commentlist);
		final CommentListActivity again = Host.openNext();
		Host.waitFor(() -> text(again).contains("[row] 138******** | 人均￥80.0 | "));
		// The stored record keeps the text, rating 2 and spend 80.0, and the new review heads the
		// next list.
		assertTrue(server.NewsServer.data("comments").toString().contains("\"Detail\":\"环境一般。\",\"PostDate\""));
		assertTrue(server.NewsServer.data("comments").toString().endsWith("\"Value\":2,\"Expense\":80.0}]"));
		// a page of reviews that fails (no network) is asked for again, once the user scrolls to the end again
		for (int i = 0; i < 20; i++) {
			Host.serverData("comments").add(JsonParser.parseString("{\"Uid\":\"13700137000\",\"TypeValue\":1,\"_target\":1,\"Detail\":\"好评"
					+ i + "\",\"Value\":5,\"Expense\":50,\"PostDate\":\"2024-05-03T12:00:00\"}"));
		}
		click(shop, R.id.commentlist);
		final CommentListActivity more = Host.openNext();
		Host.waitFor(() -> text(more).contains("好评0\n[row] 查看更多"));
		// System.setProperty returns the old value, saved here to restore the network.
		String port = System.setProperty("http.proxyPort", "1");
		NewsListTest.toEnd(more.findViewById(R.id.comment_list), 1);
		// The failed page leaves the more row in place.
		Host.waitFor(() -> text(more).contains("好评0\n[row] 查看更多"));
		System.setProperty("http.proxyPort", port);
		// Scrolling to the end again loads the page, showing the earlier review after the twenty
		// added ones.
		NewsListTest.toEnd(more.findViewById(R.id.comment_list), 1);
		Host.waitFor(() -> text(more).contains("好评0\n[row] 138******** | 人均￥80.0 | "));
	}

	@Test
	public void claimAndViewCoupon() throws Exception {
		ShopDetailActivity shop = shop();
		click(shop, R.id.coupon);
		final ShopCouponActivity coupon = Host.openNext();
		// The coupon page shows one claim so far.
		Host.waitFor(() -> text(coupon).contains("已有1人领取"));
		assertTrue(text(coupon).contains("专享8.5折优惠\n有效期至：2099-12-31\n已有1人领取\n立即领取\n凭券享8.5折"));
		click(coupon, R.id.get_coupon);
		// Without a user, claiming starts LoginActivity. Setting user 2 and returning result code
		// 6 completes the claim: two claims, marked as claimed.
		Intent login = Host.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		AppContents.getUserInfo().setLoginInfo("13900139000", "", 2, "demo-token-2");
		shadowOf(coupon).receiveResult(login, 6, null);
		Host.waitFor(() -> text(coupon).contains("已有2人领取\n已领取"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("领取成功"));
		assertTrue(Host.overTls("/api/Merchant/GetSalesPromotion") && Host.overTls("/api/Merchant/PostCoupon"));

		JsonArray coupons = server.NewsServer.data("userCoupons");
		// The last userCoupons entry is the coupon just claimed.
		int claimed = coupons.get(coupons.size() - 1).getAsJsonObject().get("Idx").getAsInt(); // the one just claimed
		Intent mine = new Intent(coupon, ShopUserCouponActivity.class).putExtra("mShopName", "泉城老菜馆").putExtra("Id", claimed); // as MyCouponActivity opens it
		final ShopUserCouponActivity held = Host.open(mine);
		Host.waitFor(() -> text(held).contains("泉城路1号"));
		// (?s) lets .* cross line breaks; the serial is HB followed by seven digits.
		assertTrue(text(held), text(held).matches("(?s).*泉城老菜馆\n专享8.5折优惠\n有限期至：2099-12-31\n序列号\nHB\\d{7}\n泉城路1号\n0531-8000001\n凭券享8.5折.*"));
		assertTrue(Host.overTls("/api/Merchant/GetUserSalesPromotion"));
		// shop_value opens the coupon page, which again shows this user's claim.
		click(held, R.id.shop_value);
		final ShopCouponActivity again = Host.openNext();
		Host.waitFor(() -> text(again).contains("已有2人领取\n已领取"));

		// putExtra changes the same intent to id 21, a coupon of user 1. User 2 gets a toast and
		// the screen finishes without showing the coupon.
		final ShopUserCouponActivity other = Host.open(mine.putExtra("Id", 21)); // user 1's coupon
		Host.waitFor(() -> other.isFinishing());
		assertEquals("优惠券不存在或已过期", ShadowToast.getTextOfLatestToast());
		assertFalse(text(other).contains("有限期至")); // the empty answer is not shown
	}

	@Test
	public void classifiedAdReadCollectShare() throws Exception {
		final MainActivity main = square();
		// An ad with an image, so the detail page has a photo to load.
		server.NewsServer.data("ads").add(JsonParser.parseString(
				"{Idx:'53',Title:'招聘：厨师',Detail:'某酒店招聘厨师两名。',Image:'http://cmsapi.example/img/ad53.jpg',_classify:301}"));
		click(main, R.id.show_infolist);
		ListView list = main.findViewById(R.id.square_list);
		Host.waitFor(() -> text(main).contains("[row] 招聘：厨师"));
		// Position 2 is the newly added ad's row.
		list.performItemClick(null, 2, 2);
		final InfoDetailActivity ad = Host.openNext();
		final ImageView photo = ad.findViewById(R.id.info_photo);
		// The photo counts as loaded once it is a BitmapDrawable.
		Host.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertTrue(text(ad).contains("招聘：厨师\n某酒店招聘厨师两名。"));
		assertTrue(server.NewsServer.SEEN.contains("https /api/ClassifiedAds/Get")); // its list, GetPage, is another job

		click(ad, R.id.menu_btn);
		click(ad, R.id.font_btn);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_type1).performClick(); // 大
		// Text size divided by scaledDensity gives sp, which must be 21 after text_type1.
		assertEquals(21, ((TextView) ad.findViewById(R.id.info_content)).getTextSize() / ad.getResources().getDisplayMetrics().scaledDensity, 0.01);

		click(ad, R.id.collect_btn);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Collecting stores the ad's id through the FavoriteInfo DAO.
		assertTrue(new FavoriteInfoDao(ad.getHelper()).idExists("53"));

		String[] targets = ad.getResources().getStringArray(R.array.shareo_source);
		// Finds the index of the first share entry naming 微信 without 朋友圈, so the test does not
		// rely on the order of shareo_source.
		int wx = Arrays.asList(targets).indexOf(Arrays.stream(targets).filter(t -> t.contains("微信") && !t.contains("朋友圈")).findFirst().get());
		click(ad, R.id.share_btn);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, wx, wx);
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		// The anonymous subclass's initializer sets packageName, which makes WeChat count as
		// installed.
		shadowOf(ad.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.tencent.mm"; }});
		click(ad, R.id.share_btn);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, wx, wx);
		// The newest sent request: its title, page address and scene, joined by spaces.
		SendMessageToWX.Req req = WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals("招聘：厨师 http://news.example/ClassifiedAds-view-53.htm 0",
				req.message.title + " " + req.message.mediaObject.webpageUrl + " " + req.scene);
	}

	/** Opens the first merchant of the square's list. */
	static ShopDetailActivity shop() throws Exception {
		MainActivity main = square();
		ListView list = main.findViewById(R.id.square_list);
		// Position 1 with id 1 opens the first merchant; its address marks the page as loaded.
		list.performItemClick(null, 1, 1);
		final ShopDetailActivity shop = Host.openNext();
		Host.waitFor(() -> text(shop).contains("泉城路1号"));
		return shop;
	}

	/** Opens the main screen and its square module, which lists the first category's merchants. */
	static MainActivity square() throws Exception {
		final MainActivity main = Host.openMain();
		main.findViewById(R.id.square_module).performClick();
		// Both merchants shown means the first category's list has arrived.
		Host.waitFor(() -> text(main).contains("泉城老菜馆") && text(main).contains("栈桥海鲜"));
		return main;
	}

	/**
	 * Clicks the view with that id through Host.click.
	 */
	static void click(Activity a, int id) {
		Host.click(a.findViewById(id));
	}

	/** The user logs in (what LoginActivity keeps on success). */
	static void login() {
		// Sets the same user values a successful login leaves behind.
		AppContents.getUserInfo().setLoginInfo("13800138000", "e14fcd72fc01736928c70c08a0328de5", 1, "demo-token");
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void back(Activity from, Activity to) throws Exception {
		Host.waitFor(() -> from.isFinishing());
		// Hands the starting screen the finished screen's intent, result code and result data
		// through receiveResult.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
