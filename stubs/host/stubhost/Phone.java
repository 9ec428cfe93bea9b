/*
 * Stand-in for the phone: runs the app under Robolectric as its host, against the stub server
 * (stubs/server). It starts the server in-process on 127.0.0.1, points the app's server setting
 * (the "user" preferences app_ip, res_ip, ups_ip) at it, idles the main looper while replies
 * arrive, follows the intents the app starts, and describes or photographs a screen.
 */
package stubhost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priverix.ecampus.BaseApplication;
import com.priverix.ecampus.R;
import com.priverix.ecampus.Session;
import com.priverix.ecampus.Theme;
import com.priverix.ecampus.util.QHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

	private static StubServer server;

	/** Starts the stub server once per JVM and returns its base URL, http://127.0.0.1:<port>/app. */
	public static synchronized String server() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server.base();
	}

	/** The stub server itself, for what a test reads from it (such as the SMS code it "sent"). */
	public static StubServer stub() {
		server();
		return server;
	}

	/**
	 * A fresh phone for each test in one JVM: clears the app's static state (session, login,
	 * theme, shared HTTP client) and points the setting at the stub server.
	 */
	public static void fresh() throws Exception {
		Session.get(RuntimeEnvironment.getApplication()).close();
		BaseApplication.USERNAME = "";
		BaseApplication.USERALIAS = "";
		BaseApplication.HEADIMG = "";
		BaseApplication.SearchHistory.clear();
		setStatic(Theme.class, "THEME", 0);
		setStatic(QHttpClient.class, "mInstance", null);
		pointAtServer();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Posts a form to the stub server as the app does, with the given token; returns the reply's body. */
	public static String post(String path, String form, String token) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server() + "/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("token", token);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The text of the latest toast (the app's own toast view or a plain one), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
		return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view).getText().toString();
	}

	/** The setting: points the app at the stub server. */
	public static void pointAtServer() {
		String base = server();
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("app_ip", base).putString("res_ip", base).putString("ups_ip", base).commit();
	}

	/**
	 * Runs the main looper until the condition holds, at most timeoutMs of real time. The looper's
	 * clock moves with real time, so animations and timed posts go on as on a phone (idling
	 * without moving the clock would never end a gallery's fling).
	 */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (int i = 0; i < 500 && looper.getNextScheduledTaskTime().toMillis() != 0
					&& looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
				looper.runOneTask();
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
		}
	}

	/** Starts an activity as the system would, through create, start, resume and a first layout. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// A gallery's fling posts itself again at the same instant, so the system's idling (which
		// does not move the clock) would never end it: let what is due run out with the clock first.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		idleUntil(() -> looper.getNextScheduledTaskTime().toMillis() == 0
				|| looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis(), 10000);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		controller.setup();
		controller.visible();
		return controller.get();
	}

	/** Whether the app has started an activity that nobody followed yet. */
	public static boolean peekStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Launches the activity the app started next; null when it started none. */
	@SuppressWarnings("unchecked")
	public static Activity follow() {
		Intent intent = nextStarted();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return launch(type, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What a screen shows: its visible texts and the number of pictures. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(':');
		int[] images = new int[1];
		describe(activity.getWindow().getDecorView(), sb, images);
		return sb.append(" [").append(images[0]).append(" pictures]").toString();
	}

	private static void describe(View view, StringBuilder sb, int[] images) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" \"").append(((TextView) view).getText()).append('"');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			images[0]++;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), sb, images);
			}
		}
	}

	/** Draws the screen into a PNG file. */
	public static void savePng(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
