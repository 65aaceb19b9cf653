/*
 * Drives jobs reached from the main screen's navigation bar under Robolectric with the local
 * NewsServer: submitting a tip-off with photos, choosing the weather city, scanning QR codes, and
 * the click log. The static helpers play the parts the app hands off to other apps or hardware.
 * jpeg makes photo files, addPhoto acts as the camera or the gallery, chooseCity drives the city
 * chooser, and frame and scan feed preview frames to the capture screen. Results of started
 * activities are handed back by hand with shadowOf(...).receiveResult, and each test checks the
 * server's stored JSON or its TLS log along with the screens.
 */
package com.raltetix.news.harb.app;

import static com.raltetix.news.harb.Host.click;
import static com.raltetix.news.harb.Host.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.hardware.Camera;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltetix.news.harb.Host;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.NewsContent;
import com.raltetix.news.harb.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import server.NewsServer;

/** Jobs started from the main screen's navigation: tip-offs, weather, scanning, the click log. */
@RunWith(RobolectricTestRunner.class)
public class NaviJobsTest {

	/** A JPEG of the given edge with noise, so that its size grows with the edge. */
	static File jpeg(String name, int edge) throws Exception {
		// Noise stops JPEG compression from shrinking the file, so its size grows with the edge:
		// 640 gives over 200 KB and 40 gives under, as the tip-off test checks.
		BufferedImage img = new BufferedImage(edge, edge, BufferedImage.TYPE_INT_RGB);
		// Seeded with the edge, so the same edge always yields the same image.
		Random r = new Random(edge);
		// i walks the pixels row by row: with edge 40, i = 45 is x 5, y 1.
		for (int i = 0; i < edge * edge; i++) img.setRGB(i % edge, i / edge, r.nextInt());
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** Picks a photo in the photo dialog: from the camera (the camera app writes it) or the gallery. */
	static void addPhoto(InteractiveActivity screen, boolean camera, File photo) throws Exception {
		click(screen.findViewById(R.id.interactive_camera));
		// button1 chooses the camera and button2 the gallery.
		click(ShadowDialog.getLatestDialog().findViewById(camera ? R.id.button1 : R.id.button2));
		Intent request = Host.nextStarted();
		// Nothing is started once the screen holds six photos; it shows a toast instead.
		if (request == null) {
			return;
		}
		Intent data = null;
		if (camera) {
			// The app names the file the camera must write; copying the photo there does what a
			// camera app would, and the result carries no data.
			Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			java.nio.file.Files.copy(photo.toPath(), new File(out.getPath()).toPath());
		} else {
			// The gallery is asked with ACTION_PICK and answers with the picked file's Uri.
			assertEquals(Intent.ACTION_PICK, request.getAction());
			data = new Intent().setData(Uri.fromFile(photo));
		}
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
	}

	@Test
	public void tipOffWithPhotosReachesServerAndMyTipOffs() throws Exception {
		MainActivity main = openMain();
		click(main.findViewById(R.id.publish));
		final InteractiveActivity screen = Host.open(Host.nextStarted());
		((EditText) screen.findViewById(R.id.input_name)).setText("王五");
		((EditText) screen.findViewById(R.id.phone_number)).setText("13812345678");
		((EditText) screen.findViewById(R.id.input_topic)).setText("路灯坏了");
		// Every field but the content is filled, so the content check fires first.
		click(screen.findViewById(R.id.interactive_submit));
		assertEquals("请输入报料内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.input_story_content_hid)).setText("人民路路灯不亮");
		((EditText) screen.findViewById(R.id.phone_number)).setText("1381234567");
		// A ten-digit number fails the phone check.
		click(screen.findViewById(R.id.interactive_submit));
		assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.phone_number)).setText("13812345678");
		click(screen.findViewById(R.id.interactive_submit));
		// Valid input without a login sends the user to LoginActivity first.
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		// what LoginActivity keeps after a login
		AppContents.getUserInfo().setLoginInfo("13800138000", CommonUtils.MD5("123456"), 1, "demo-token");

		File big = jpeg("big.jpg", 640), small = jpeg("small.jpg", 40);
		// One photo lies above 200 KB and one below, so both sizes go through to the submit.
		assertTrue(big.length() > 200 * 1024 && small.length() < 200 * 1024);
		addPhoto(screen, true, big);
		for (int i = 0; i < 5; i++) addPhoto(screen, false, small);
		GridView grid = screen.findViewById(R.id.gridView);
		// One camera photo plus five gallery photos fill the six places.
		assertEquals(6, grid.getAdapter().getCount());
		addPhoto(screen, true, big);
		// A seventh photo is refused with a toast, and addPhoto returns early because nothing was
		// started.
		assertEquals("最多只能添加6张照片", ShadowToast.getTextOfLatestToast());
		// preview the third photo and delete it
		click(grid.getAdapter().getView(2, null, grid).findViewById(R.id.imageView1));
		Intent preview = Host.nextStarted();
		ImageViewPagerActivity viewer = Host.open(preview);
		assertTrue(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable() != null);
		click(viewer.findViewById(R.id.push_image_right));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the delete finishes the viewer; its result is passed back on the next line,
		// leaving five photos.
		Host.waitFor(viewer::isFinishing);
		shadowOf(screen).receiveResult(preview, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertEquals(5, grid.getAdapter().getCount());

		click(screen.findViewById(R.id.interactive_submit));
		// Submitting posts to the server asynchronously, so the test waits for the success toast.
		Host.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonArray tips = NewsServer.db.getAsJsonArray("tips");
		assertEquals(1, tips.size());
		assertTrue(Host.overTls("/api/Article/ApplyArticle"));
		JsonObject tip = tips.get(0).getAsJsonObject();
		// The last field is the user id 1 given to setLoginInfo; the name, phone, subject and
		// content are the ones typed.
		assertEquals("王五 13812345678 路灯坏了 人民路路灯不亮 1", tip.get("UserName").getAsString() + " " + tip.get("Tel").getAsString()
				+ " " + tip.get("Subject").getAsString() + " " + tip.get("Detail").getAsString() + " " + tip.get("Uid").getAsString());
		JsonArray photos = tip.getAsJsonArray("Photos");
		// Five, not six, because the deleted photo is not sent.
		assertEquals(5, photos.size());
		for (int i = 0; i < 5; i++) assertTrue(photos.toString(), !photos.get(i).getAsString().endsWith(":0"));

		Activity mine = Host.open(new Intent(screen, MyPublishNewsActivity.class));
		// The submitted tip-off also appears in the user's own tip-off list.
		assertTrue(String.join("\n", Host.texts(mine.getWindow().getDecorView())).contains("[row] 路灯坏了"));
	}

	/** Chooses a city in the weather city list, the located one heading it first; returns the list's rows. */
	static String chooseCity(MainActivity main, String name) throws Exception {
		click(main.findViewById(R.id.weather_layout));
		Intent request = Host.nextStarted();
		SwitchWeatherCityActivity chooser = Host.open(request);
		// Read before any tap, so the returned rows show the list as it opened, including its
		// located-city head if any.
		String rows = String.join("\n", Host.texts(chooser.getWindow().getDecorView()));
		ListView list = chooser.findViewById(R.id.city_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row is built per position, and only its text view is tapped, as a user
			// tapping the city name would.
			TextView city = list.getAdapter().getView(i, null, list).findViewById(R.id.text);
			if (name.equals(city.getText().toString())) {
				city.performClick();
				break;
			}
		}
		// Choosing finishes the chooser; its result goes to the main screen, which then loads that
		// city's weather.
		Host.waitFor(chooser::isFinishing);
		shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return rows;
	}

	@Test
	public void weatherShowsForTheChosenCity() throws Exception {
		Host.startServer();
		// Keeps the controller so the screen can be paused, stopped and destroyed at the end.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = screen.get();
		final TextView city = main.findViewById(R.id.weather_city), temp = main.findViewById(R.id.weather_temp);
		ImageView icon = main.findViewById(R.id.weather_icon);
		// The weather request is asynchronous; an empty temperature means it has not come back
		// yet.
		Host.waitFor(() -> temp.getText().length() > 0);
		assertEquals("海安 16℃-24℃", city.getText() + " " + temp.getText());
		assertEquals(R.drawable.cloudy_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		String rows = chooseCity(main, "北京");
		// Cities are grouped under letter headers in alphabetical order, with no located-city head
		// yet.
		assertTrue(rows, rows.contains("[row] B\n[row] 北京\n[row] H\n[row] 海安\n[row] J\n[row] 济南"));
		Host.waitFor(() -> "北京".equals(city.getText().toString()));
		assertEquals("12℃-19℃", temp.getText().toString());
		assertEquals(R.drawable.light_rain_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Setting a location makes the chooser head its list with the located city.
		Host.locate(36.6690, 117.0210, "济南市"); // the phone is in Jinan: the list's head
		rows = chooseCity(main, "济南");
		assertTrue(rows, rows.contains("[row] 当前城市 | 济南\n[row] B\n"));
		Host.waitFor(() -> "济南".equals(city.getText().toString()));
		assertEquals("17℃-28℃", temp.getText().toString());
		assertEquals(R.drawable.sunny_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(Host.overTls("/api/Device/Post"));

		// a letter tapped again, after letting go, shows again
		click(main.findViewById(R.id.weather_layout));
		SwitchWeatherCityActivity chooser = Host.open(Host.nextStarted());
		ListView letters = chooser.findViewById(R.id.letter_list);
		TextView letter = chooser.findViewById(R.id.index_letter);
		for (int i = 0; i < 2; i++) {
			// Taking the letter list as 27 equal slots, 10.5/27 of its height is the middle of the
			// eleventh slot, which the test expects to show J.
			float y = letters.getHeight() * 10.5f / 27; // J
			letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
			// While the finger is down, the overlay shows the touched letter.
			assertEquals("J", letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : "");
			letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
			// Three seconds after letting go the overlay is hidden; the second pass checks that it
			// shows again after that.
			Host.pass(3000);
			assertEquals(View.GONE, letter.getVisibility());
		}
		chooser.finish();

		// the user leaves the main screen while the weather of a chosen city is on its way
		List<Runnable> background = new ArrayList<Runnable>();
		// Background tasks are queued instead of run, so the chosen city's weather is still
		// outstanding when the result reaches the main screen.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		chooseCity(main, "北京");
		// Restores the normal executor before the queued jobs are run by hand.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable job : background) job.run();
		// The screen is destroyed after the jobs ran but before their posted results run; idling
		// the main looper then delivers them to the destroyed screen, and the test passes only if
		// nothing throws.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows the camera a frame: the QR code of text, or a blank frame when text is null. */
	static void frame(CaptureActivity capture, String text) throws Exception {
		// Reads the camera that the capture screen opened, which it keeps in a private field.
		Field field = CaptureActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview frame in the camera's default NV21 layout holds a full-size luma plane plus
		// chroma at half that size, so width × height × 3 / 2 bytes; 640×480 gives 460800.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// Every byte starts at 255, so the luma plane is all white.
		Arrays.fill(data, (byte) 255);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < size.height; y++)
				for (int x = 0; x < size.width; x++) if (m.get(x, y)) data[y * size.width + x] = 0;
		}
		// a phone sends frames only to a camera that has the preview's surface
		assertEquals(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder(), shadowOf(camera).getPreviewDisplay());
		// Calls the preview callback that the capture screen registered, as the phone does for
		// each frame.
		shadowOf(camera).invokePreviewCallback(data);
	}

	/** Scans the text from the navigation; returns the intent the main screen then started, if any. */
	static Intent scan(MainActivity main, String text) throws Exception {
		click(main.findViewById(R.id.capture));
		Intent request = Host.nextStarted();
		CaptureActivity capture = Host.open(request);
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		// Robolectric creates no surface by itself; calling the holder's callbacks is what lets
		// the capture screen start the camera preview.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder()); // the phone's surface
		frame(capture, null);
		// A blank frame decodes to nothing, so the capture screen stays open.
		assertTrue(!capture.isFinishing());
		frame(capture, text);
		// A frame with a code finishes the capture screen, with the text as its result.
		assertTrue(capture.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// Idling lets the main screen act on the result before the next started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the main screen started nothing.
		return Host.nextStarted();
	}

	@Test
	public void scanOpensNewsLinkOrText() throws Exception {
		MainActivity main = openMain();
		// A news link of this form opens the pushed-news reader with the article fetched from the
		// server.
		Intent news = scan(main, "http://cmsapi.news.example/UserData/1267/News/3001.xml");
		assertEquals(PushNewsContentActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("全市重点工程进展", ((NewsContent) news.getSerializableExtra("INTENT_PUSH_NEWS")).getTitle());
		// Any other link opens the web page screen with the link itself.
		Intent link = scan(main, "https://www.news.example/event.html");
		assertEquals(WebServiceActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("https://www.news.example/event.html", link.getStringExtra("INTENT_LINK_URL"));
		// Adds an article of type 3 so that the link resolves to a type with no screen here.
		Host.serverData("contents").add(JsonParser.parseString("{\"Id\": \"3003\", \"NewsType\": 3, \"Title\": \"视频新闻\"}"));
		assertNull(scan(main, "http://cmsapi.news.example/UserData/1267/News/3003.xml")); // no screen for its type
		// Plain text starts nothing and is shown in a dialog instead.
		assertNull(scan(main, "哈报欢迎您"));
		assertEquals("哈报欢迎您", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void clickLogReachesServer() throws Exception {
		final MainActivity main = openMain();
		final ListView list = main.findViewById(R.id.news_list);
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// Only the article with id 1002 is tapped.
		for (int i = 2; i < list.getAdapter().getCount(); i++) { // after the refresh header and the top article
			Object row = list.getItemAtPosition(i);
			if (row instanceof Article && ((Article) row).getId() == 1002) list.performItemClick(null, i, i);
		}
		click(main.findViewById(R.id.capture));
		click(main.findViewById(R.id.publish));
		// Four actions are expected; they are sent asynchronously, so the test polls the server's
		// log.
		Host.waitFor(() -> NewsServer.db.getAsJsonArray("actions").size() >= 4);
		StringBuilder log = new StringBuilder();
		for (JsonElement a : NewsServer.db.getAsJsonArray("actions")) {
			JsonObject o = a.getAsJsonObject();
			// Each entry is its ModelIdx, followed by /TableIdx when present; only the article tap
			// carries one, its id 1002.
			log.append(o.get("ModelIdx").getAsString()).append(o.has("TableIdx") ? "/" + o.get("TableIdx").getAsString() : "").append(' ');
		}
		assertEquals("01 01/1002 05 06 ", log.toString());
		assertTrue(Host.overTls("/Action"));
	}
}
