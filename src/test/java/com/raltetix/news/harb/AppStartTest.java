package com.raltetix.news.harb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.raltetix.news.harb.app.GuideActivity;
import com.raltetix.news.harb.app.LoadingNewsActivity;
import com.raltetix.news.harb.app.MainActivity;
import com.raltetix.news.harb.app.WebNewsActivity;
import com.raltetix.news.harb.common.AppContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does (the manifest's Application, then its launcher activity), follows each
 * activity that the app starts and prints what each screen shows, until the main screen shows the news
 * list from the replacement server: once on a first launch (through the guide), once on a later launch.
 * The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstAndLaterLaunchReachTheNewsList() throws Exception {
		Host.startServer();
		Host.locate(36.6690, 117.0210, "济南市"); // the phone is in Jinan
		server.NewsServer.stop();// no network until the guide: the column list is the app's own
		List<String> first = new ArrayList<String>();
		MainActivity main = launch(first);
		assertTrue(first.contains("GuideActivity"));
		assertEquals(10, AppContents.getParameters().getNewsColumnId());// 新闻
		List<String> news = Host.texts(main.getWindow().getDecorView());
		assertTrue(String.join("\n", news), String.join("\n", news).contains("地铁二号线试运行"));
		main.finish();

		List<String> later = new ArrayList<String>();
		launch(later);
		assertEquals("[LoadingActivity, LoadingNewsActivity, MainActivity]", later.toString());
		// a press on the splash held past the tap time opens its article once
		final Activity splash = Host.open(new Intent(main, LoadingNewsActivity.class));
		Host.waitFor(() -> Host.text(splash).contains("哈报头条：城市新区开工"));
		long down = SystemClock.uptimeMillis();
		splash.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 300, 0));
		Host.pass(200);
		splash.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 160, 300, 0));
		assertEquals(WebNewsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertNull(Host.nextStarted());
		// back from the splash within its three seconds: the main screen does not follow
		final Activity left = Host.open(new Intent(main, LoadingNewsActivity.class));
		Host.waitFor(() -> Host.text(left).contains("哈报头条：城市新区开工"));
		left.onBackPressed();
		Host.waitFor(() -> true);
		Thread.sleep(3500);
		assertNull(Host.nextStarted());
	}

	/** Launches the app and follows it to the main screen's news list; names of the screens passed go to seen. */
	private static MainActivity launch(List<String> seen) throws Exception {
		System.out.println("---- launch");
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (true) {
			final Activity activity = Host.open(intent);
			seen.add(activity.getClass().getSimpleName());
			if (activity instanceof MainActivity) {
				Host.waitFor(() -> Host.texts(activity.getWindow().getDecorView()).stream()
						.anyMatch(t -> t.startsWith("[row]") && t.contains("地铁")));
				Host.print(activity);
				return (MainActivity) activity;
			}
			Host.waitFor(() -> activity.isFinishing() || activity instanceof GuideActivity);
			Host.print(activity);
			if (activity instanceof GuideActivity) {
				// the user looks through the guide and taps its last page
				Gallery gallery = activity.findViewById(R.id.gallery_guide);
				int last = gallery.getAdapter().getCount() - 1;
				gallery.performItemClick(null, last, last);
				server.NewsServer.start(Integer.getInteger("http.proxyPort"));// the network is back
			}
			final Intent[] next = new Intent[1];
			Host.waitFor(() -> (next[0] = Host.nextStarted()) != null);
			intent = next[0];
		}
	}
}
