package com.raltetix.news.harb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raltetix.news.harb.app.MainActivity;
import com.raltetix.news.harb.common.AppContents;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The host's part of a run, played by Robolectric: the replacement server from stubs/ reached through the
 * JVM's proxy settings, the activities that the app starts, and what each screen shows.
 */
public final class Host {
	private static int sPort;
	private static final List<ActivityController<?>> sOpen = new ArrayList<ActivityController<?>>();

	private Host() {
	}

	/** Starts the replacement server with its seed data and points the JVM's proxy settings at it. */
	public static synchronized void startServer() throws Exception {
		sPort = server.NewsServer.start(0);
		sOpen.clear();
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(sPort));
		}
		System.setProperty("javax.net.ssl.trustStore", "stubs/server/server.jks");
		System.setProperty("javax.net.ssl.trustStorePassword", "harbnews");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// the phone's storage card: the app keeps its files there, in a folder of this run
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((AheadNews2Application) app).start();
		// a new phone's database: the helper of an earlier run must not be reused
		OpenHelperManager.setHelper(null);
	}

	/**
	 * Lets the time go by on the main looper, in steps of 20 ms, running what falls due. A step runs a bounded
	 * number of tasks: a runnable that posts itself again at once (a fling) goes on in the next step, as on a phone.
	 */
	public static void pass(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long gone = 0; gone <= millis; gone += 20) {
			for (int i = 0; i < 500 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			if (gone < millis) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			}
		}
	}

	/** Runs the main looper, its clock going with real time, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			pass(20);
			destroyFinished();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				for (ActivityController<?> controller : sOpen) {
					print(controller.get());
				}
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The next activity that the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates, starts and shows the activity of the intent, as Android does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		sOpen.add(controller);
		pass(0);
		return controller.get();
	}

	/** Destroys the activities that finished, as Android does. */
	private static void destroyFinished() {
		for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(sOpen)) {
			if (controller.get().isFinishing()) {
				sOpen.remove(controller);
				controller.pause().stop().destroy();
			}
		}
	}

	/** The visible text of a screen: each shown text view, and each row of each list. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				out.add(text);
			}
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				List<String> row = new ArrayList<String>();
				collect(adapter.getView(i, null, list), row);
				if (!row.isEmpty()) {
					out.add("[row] " + String.join(" | ", row));
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Prints a screen's name and what it shows. */
	public static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String text : texts(activity.getWindow().getDecorView())) {
			System.out.println("   " + text);
		}
	}

	/** Clicks the view as a user does, a moment after any click before. */
	public static void click(View view) {
		pass(600);
		view.performClick();
		pass(0);
	}

	/** Types into the activity's text fields: id, text, id, text... */
	public static void type(Activity activity, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	/** Waits for the app to start an activity and opens it. */
	public static <T extends Activity> T openNext() throws Exception {
		return open(next());
	}

	/** Starts the server and opens the main screen. */
	public static MainActivity openMain() throws Exception {
		startServer();
		return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Waits for the child to finish and gives its result to the parent, which started it for one. */
	public static void returnResult(Activity parent, Activity child) throws Exception {
		waitFor(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Waits for a toast with the text. */
	public static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A screen's visible text in one string. */
	public static String text(Activity activity) {
		return String.join("\n", texts(activity.getWindow().getDecorView()));
	}

	/** Asks the replacement server, as another client would: path, then name, value... as the query; returns the body. */
	public static String call(String path, String... query) throws Exception {
		StringBuilder url = new StringBuilder("https://webapi.newsapp.example" + path);
		for (int i = 0; i < query.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8"));
		}
		try (InputStream in = new URL(url.toString()).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Waits for the next activity that the app asks to start. */
	public static Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** The intent as another activity receives it: written to a parcel and read back, as Android hands it on. */
	public static Intent parcel(Intent intent) {
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** A user's pause of a second (the app ignores a second click within half a second). */
	public static void pause() {
		pass(1000);
	}

	/** A finger put on the view: the down event, the one that a touch listener on a plain view receives. */
	public static void touch(View view) {
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** Places the phone: the geocoder answers the locality for the fix, then the fix arrives; waits for the app's city. */
	public static void locate(double latitude, double longitude, String locality) throws Exception {
		AheadNews2Application app = (AheadNews2Application) RuntimeEnvironment.getApplication();
		Address address = new Address(Locale.CHINA);
		address.setLocality(locality);
		shadowOf(app.mGeocoder).setFromLocation(List.of(address));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> AppContents.getDeviceInfo().getCity().length() > 0);
	}

	/** Whether the app's requests to the server's path (or below it) came, at least one and each of them, over TLS. */
	public static boolean overTls(String path) {
		boolean seen = false;
		for (String request : new ArrayList<String>(server.NewsServer.SEEN)) {
			if (request.substring(request.indexOf(' ') + 1).startsWith(path)) {
				if (!request.startsWith("https ")) {
					return false;
				}
				seen = true;
			}
		}
		return seen;
	}

	/** The replacement server's data array of the key, to add items to. */
	public static com.google.gson.JsonArray serverData(String key) throws Exception {
		return server.NewsServer.data(key);
	}
}
