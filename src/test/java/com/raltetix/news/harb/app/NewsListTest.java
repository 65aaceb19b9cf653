package com.raltetix.news.harb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.raltetix.news.harb.Host;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.data.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Jobs 1-2: the news list of a column (headline, pull, more), the video and vote modules; reordering columns. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	static MainActivity main() throws Exception {
		final MainActivity main = Host.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
		Host.waitFor(() -> text(main).contains("地铁二号线试运行"));
		return main;
	}

	static String text(android.app.Activity a) {
		return String.join("\n", Host.texts(a.getWindow().getDecorView()));
	}

	@Test
	public void browseColumnsAndModules() throws Exception {
		Host.startServer();
		for (int i = 0; i < 21; i++) {// 本地: more than a page
			JsonObject a = new JsonObject();
			a.addProperty("Id", 5000 + i);
			a.addProperty("Type", 1);
			a.addProperty("ClassifyId", 102);
			a.addProperty("Title", "本地快讯" + i);
			a.addProperty("Url", "http://cmsapi.news.example/html/5000.html");
			Host.serverData("articles").add(a);
		}
		final MainActivity main = main();
		ListView list = main.findViewById(R.id.news_list);
		// headline gallery: the top article opens in the web reader
		android.widget.Gallery gallery = main.findViewById(R.id.headline_gallery);
		gallery.performItemClick(null, gallery.getSelectedItemPosition(), 0);
		assertEquals(1001, ((Article) Host.next().getSerializableExtra("NEWS_DATA_LIST")).getId());
		// pull to refresh shows what the server has now
		JsonObject a = new JsonObject();
		a.addProperty("Id", 1010);
		a.addProperty("Type", 1);
		a.addProperty("ClassifyId", 101);
		a.addProperty("Title", "刚刚发布的消息");
		Host.serverData("articles").add(a);
		for (int pull = 0; pull < 2; pull++) {// the first pull scrolls the (folded) header into the list's top
			for (int[] e : new int[][] { { 0, 5 }, { 2, 400 }, { 1, 400 } }) {
				list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, e[0], 20, e[1], 0));
			}
		}
		Host.waitFor(() -> text(main).contains("刚刚发布的消息"));
		// choose the column 本地 on the right: its first page, then more when scrolled to the end
		chooseColumn(main, 1);
		Host.waitFor(() -> text(main).contains("本地快讯17"));
		assertTrue(!text(main).contains("本地快讯18") && text(main).contains("图集：春日公园"));
		list.setSelection(list.getCount() - 1);
		Host.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.waitFor(() -> text(main).contains("本地快讯20"));
		click(list, "图集：春日公园");
		assertEquals(PhotoNewsActivity.class.getName(), Host.next().getComponent().getClassName());
		// the video module, then the vote module, whose article asks for login first
		main.findViewById(R.id.video_module).performClick();
		Host.waitFor(() -> text(main).contains("视频：新区航拍"));
		ListView videos = main.findViewById(R.id.news_list);
		click(videos, "视频：新区航拍");
		Intent video = Host.next();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(1006, ((Article) video.getSerializableExtra("NEWS_DATA_LIST")).getId());
		Host.pause();
		main.findViewById(R.id.vote_module).performClick();
		Host.waitFor(() -> text(main).contains("投票：最美街道") && !text(main).contains("视频：新区航拍"));
		click((ListView) main.findViewById(R.id.news_list), "投票：最美街道");
		Intent login = Host.next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		com.raltetix.news.harb.common.AppContents.getUserInfo().setLoginInfo("13800138000", "", 1, "demo-token");
		org.robolectric.Shadows.shadowOf(main).receiveResult(login, 6, null);
		Intent vote = Host.next();
		assertEquals(WebNewsActivity.class.getName(), vote.getComponent().getClassName());
		assertEquals(1007, ((Article) vote.getSerializableExtra("NEWS_DATA_LIST")).getId());
	}

	@Test
	public void reorderColumns() throws Exception {
		Host.startServer();
		MainActivity main = main();
		ListView columns = main.findViewById(R.id.column_list);
		assertEquals("[要闻, 本地]", names(columns));
		main.findViewById(R.id.edit_button).performClick();
		Intent intent = Host.next();
		final EditColumnActivity edit = Host.open(Host.parcel(intent));
		// drag 本地 by its handle above 要闻
		ListView list = edit.findViewById(R.id.column_list);
		View handle = list.getChildAt(1).findViewById(R.id.sort);
		int[] at = new int[2];
		handle.getLocationInWindow(at);
		int x = at[0] + 5, y = at[1] + 5, h = list.getChildAt(1).getHeight();
		edit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, x, y, 0));
		for (int dy = 0; dy <= h + 8; dy += 8) {// the finger moves up a row, a few pixels an event
			Host.waitFor(() -> true);
			edit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, dy <= h ? 2 : 1, x, y - dy, 0));
		}
		edit.onBackPressed();
		org.robolectric.Shadows.shadowOf(main).receiveResult(intent, android.app.Activity.RESULT_OK,
				Host.parcel(org.robolectric.Shadows.shadowOf(edit).getResultIntent()));
		assertEquals("[本地, 要闻]", names(columns));
		// kept for the next start
		final com.raltetix.news.harb.db.dao.ClassifyDao dao = new com.raltetix.news.harb.db.dao.ClassifyDao(main.getHelper());
		Host.waitFor(() -> dao.queryClassifyList(4, -1).get(0).getName().equals("本地"));
	}

	static String names(android.widget.AdapterView<?> columns) {
		List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < columns.getAdapter().getCount(); i++) {
			names.add(((com.raltetix.news.harb.data.ClassifyInfo) columns.getAdapter().getItem(i)).getName());
		}
		return names.toString();
	}

	/** Chooses the column at the position in the column list on the right; waits for its list. */
	static void chooseColumn(final MainActivity main, int position) throws Exception {
		main.findViewById(R.id.title_right).performClick();
		final ListView columns = main.findViewById(R.id.column_list);
		columns.performItemClick(null, position, columns.getAdapter().getItemId(position));
		Host.waitFor(() -> text(main).contains(((com.raltetix.news.harb.data.ClassifyInfo) columns.getAdapter().getItem(position)).getName())
				&& !text(main).contains("正在加载"));
	}

	/** Taps the row of the list that shows the article of the title. */
	static void click(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Article && title.equals(((Article) item).getTitle())) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}
}
