package com.raltetix.news.harb.app;

import static com.raltetix.news.harb.Host.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.raltetix.news.harb.Host;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.ClassifyInfo;
import com.raltetix.news.harb.db.dao.ClassifyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1-2: a column's news list (headline, pull, more), the video and vote modules; reordering the columns. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	/** The main screen, once its news list shows. */
	static MainActivity main() throws Exception {
		final MainActivity main = Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The title belongs to a seeded server article; once it shows, the first page has loaded.
		Host.waitFor(() -> text(main).contains("地铁二号线试运行"));
		return main;
	}

	static Article article(Intent intent) {
		return (Article) intent.getSerializableExtra("NEWS_DATA_LIST");
	}

	static void addArticle(long id, long column, String title) throws Exception {
		// The title goes into the JSON text unescaped, so it must hold no quote or backslash.
		Host.serverData("articles").add(JsonParser.parseString(
				"{\"Id\":" + id + ",\"Type\":1,\"ClassifyId\":" + column + ",\"Title\":\"" + title + "\"}"));
	}

	/** A finger pulling the list down once: it scrolls the folded header into the list's top, then pulls on. */
	static void pull(ListView list) {
		for (int i = 0; i < 4; i++) {
			// Actions are down, move, move, up at x 20. y runs 5, 100, 500 and lifts at 500, a
			// 495-pixel pull.
			list.onTouchEvent(MotionEvent.obtain(0, 0, new int[] { 0, 2, 2, 1 }[i], 20, new int[] { 5, 100, 500, 500 }[i], 0));
		}
	}

	/** Chooses the column at the position in the column list on the right; waits for its news. */
	static void chooseColumn(final MainActivity main, final int position) throws Exception {
		main.findViewById(R.id.title_right).performClick();
		final ListView columns = main.findViewById(R.id.column_list);
		columns.performItemClick(null, position, columns.getAdapter().getItemId(position));
		// Waits until the column's name shows and the loading text is gone.
		Host.waitFor(() -> text(main).contains(((ClassifyInfo) columns.getAdapter().getItem(position)).getName())
				&& !text(main).contains("正在加载"));
	}

	/** Taps the row of the main screen's list that shows the article of the title; returns what it starts. */
	static Intent click(MainActivity main, String title) throws Exception {
		ListView list = main.findViewById(R.id.news_list);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Article && title.equals(((Article) item).getTitle())) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				return Host.next();
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Scrolls the list to its end, where it comes to rest, times over before a page comes: a list that has more asks for its next page. */
	static void toEnd(final ListView list, int times) throws Exception {
		list.setSelection(list.getCount() - 1);
		Host.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		for (int i = 0; i < times; i++) {
			((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
					.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Test
	public void browseColumnsAndModules() throws Exception {
		Host.startServer();
		// These are ids 5000 to 5020, all in column 102, 本地.
		for (int i = 0; i < 21; i++) {// 本地: more than a page
			addArticle(5000 + i, 102, "本地快讯" + i);
		}
		final MainActivity main = main();
		// the headline gallery's article opens in the web reader
		Gallery gallery = main.findViewById(R.id.headline_gallery);
		gallery.performItemClick(null, gallery.getSelectedItemPosition(), 0);
		assertEquals(1001, article(Host.next()).getId());
		// pull to refresh shows what the server has now
		addArticle(1010, 101, "刚刚发布的消息");
		final ListView list = main.findViewById(R.id.news_list);
		pull(list);
		Host.waitFor(() -> text(main).contains("刚刚发布的消息"));
		// the column 本地, chosen while 要闻 reloads (the server answers once it is chosen): its first page, then more
		synchronized (server.NewsServer.class) {
			server.NewsServer.SEEN.clear();
			pull(list);
			// The pull's request must reach the server before the column changes, or no reload
			// would be pending during the choice.
			Host.waitFor(() -> server.NewsServer.SEEN.contains("http /api/Article/List"));
			main.findViewById(R.id.title_right).performClick();
			ListView columns = main.findViewById(R.id.column_list);
			columns.performItemClick(null, 1, columns.getAdapter().getItemId(1));
		}
		Host.waitFor(() -> text(main).contains("本地") && !text(main).contains("正在加载"));
		// The first page ends with 本地快讯17 and the more row. No 要闻 row shows, and 本地快讯18 is not
		// shown yet.
		assertFalse(text(main).contains("地铁二号线试运行") || text(main).contains("本地快讯18")
				|| !text(main).contains("本地快讯17\n[row] 查看更多"));
		toEnd(list, 1);
		Host.waitFor(() -> text(main).contains("本地快讯20"));
		assertEquals(PhotoNewsActivity.class.getName(), click(main, "图集：春日公园").getComponent().getClassName());
		// the video module; the vote module, whose article asks for login first
		main.findViewById(R.id.video_module).performClick();
		Host.waitFor(() -> text(main).contains("视频：新区航拍"));
		Intent video = click(main, "视频：新区航拍");
		// Class name and id are joined so that one assert checks both.
		assertEquals(VideoActivity.class.getName() + 1006, video.getComponent().getClassName() + article(video).getId());
		Host.pause();
		main.findViewById(R.id.vote_module).performClick();
		Host.waitFor(() -> text(main).contains("投票：最美街道") && !text(main).contains("视频：新区航拍"));
		assertEquals(View.GONE, main.findViewById(R.id.title_right).getVisibility());// no columns to choose
		Intent login = click(main, "投票：最美街道");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		AppContents.getUserInfo().setLoginInfo("13800138000", "", 1, "demo-token");
		// The login screen answers with result code 6, and the login info is already set; the main
		// screen then opens the vote article.
		shadowOf(main).receiveResult(login, 6, null);
		Intent vote = Host.next();
		assertEquals(WebNewsActivity.class.getName() + 1007, vote.getComponent().getClassName() + article(vote).getId());
		// back in the news, offline: a pull empties the list, and the headline gallery is told so
		Host.click(main.findViewById(R.id.news_module));
		Host.waitFor(() -> text(main).contains("地铁二号线试运行"));
		Gallery headline = main.findViewById(R.id.headline_gallery);
		// With the server stopped, the next pull fails.
		server.NewsServer.stop();
		pull((ListView) main.findViewById(R.id.news_list));
		Host.waitFor(() -> !text(main).contains("地铁二号线试运行") && !text(main).contains("正在加载"));
		assertEquals(0, headline.getCount());
	}

	static String names(ListView columns) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < columns.getAdapter().getCount(); i++) {
			names.add(((ClassifyInfo) columns.getAdapter().getItem(i)).getName());
		}
		// List.toString gives the "[a, b]" form that the asserts compare.
		return names.toString();
	}

	@Test
	public void reorderColumns() throws Exception {
		Host.startServer();
		MainActivity main = main();
		ListView columns = main.findViewById(R.id.column_list);
		assertEquals("[要闻, 本地]", names(columns));
		main.findViewById(R.id.edit_button).performClick();
		Intent intent = Host.next();
		EditColumnActivity edit = Host.open(Host.parcel(intent));
		// drag 本地 by its handle above 要闻, a few pixels an event
		ListView list = edit.findViewById(R.id.column_list);
		int[] at = new int[2];
		list.getChildAt(1).findViewById(R.id.sort).getLocationInWindow(at);
		int h = list.getChildAt(1).getHeight();
		for (int dy = 0; dy <= h + 8; dy += 8) {
			// Actions are 0 down, 2 move, 1 up, stepping 8 pixels up from the handle. Exactly one
			// dy falls in (h, h+8], so the drag always ends with a single up. For example, h 48
			// gives a down at 0, six moves up to 48 and an up at 56.
			edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, dy == 0 ? 0 : dy <= h ? 2 : 1, at[0] + 5, at[1] + 5 - dy, 0));
			Host.waitFor(() -> true);
		}
		edit.onBackPressed();
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Host.parcel(shadowOf(edit).getResultIntent()));
		assertEquals("[本地, 要闻]", names(columns));
		// kept for the next start
		final ClassifyDao dao = new ClassifyDao(main.getHelper());
		// The new order reaches the database later, so it is polled.
		Host.waitFor(() -> dao.queryClassifyList(4, -1).get(0).getName().equals("本地"));
		// a column that the server adds is kept by the next start all the same
		Host.serverData("classifies").add(JsonParser.parseString("{\"Id\":103,\"Name\":\"体育\",\"SortIndex\":3,\"Type\":\"4\",\"ShowStyle\":1}"));
		Activity start = Host.open(new Intent(main, LoadingActivity.class));
		Host.waitFor(start::isFinishing);
		final MainActivity later = Host.open(new Intent(main, MainActivity.class));
		// Both the saved order and the server's new column must survive the restart.
		Host.waitFor(() -> names((ListView) later.findViewById(R.id.column_list)).contains("体育"));
	}
}
