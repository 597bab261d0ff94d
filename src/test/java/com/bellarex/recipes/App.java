package com.bellarex.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellarex.recipes.server.RecipeServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the app as a user does: launches it, waits for its background work and follows the screens it opens. */
public class App {
	static RecipeServer server;

	/** Starts the replacement recipe server and points the app's SOAP hosts at it. */
	public static void serverUp() throws IOException {
		if (server == null) server = RecipeServer.start(0);
		proxy(server.port());
	}

	/** Points the app's SOAP hosts at a local port where nothing listens. */
	public static void serverDown() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			proxy(s.getLocalPort());
		}
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Background tasks of the app run here, one after another as on a device, so that their end can be awaited. */
	static final ExecutorService tasks = Executors.newSingleThreadExecutor();
	static final AtomicInteger running = new AtomicInteger();

	static void trackTasks() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			tasks.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	public Activity current;
	/** The last intent the app sent outside itself (a store link, an e-mail). */
	public Intent outside;
	final java.util.ArrayDeque<ActivityController<? extends Activity>> screens = new java.util.ArrayDeque<>();

	/** Starts the launcher screen on a phone, or on a tablet (sw600dp), as a fresh install. */
	public static App launch(boolean tablet) throws Exception {
		if (tablet) RuntimeEnvironment.setQualifiers("+sw600dp");
		Field determined = DeliciousRecipes.class.getDeclaredField("bTabletModeDetermined");
		determined.setAccessible(true);
		determined.setBoolean(null, false);
		DeliciousRecipes.bTabletMode = false;
		App app = new App();
		trackTasks();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), DeliciousRecipes.class);
		app.show(Robolectric.buildActivity(DeliciousRecipes.class, intent));
		return app;
	}

	/** Opens one screen directly, as the screen before it would. */
	public static App open(Class<? extends Activity> screen, Intent intent) {
		App app = new App();
		trackTasks();
		app.show(Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)));
		app.settle();
		return app;
	}

	/** Runs the main looper and the background tasks until all is done, following the screens the app opens. */
	public App settle() {
		long end = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				follow(next);
				quiet = 0;
			} else if (next != null) {
				outside = next;
			}
			quiet = running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	void follow(Intent next) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			show(Robolectric.buildActivity(cls, next));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	void show(ActivityController<? extends Activity> screen) {
		ActivityController<? extends Activity> below = screens.peek();
		if (below != null) {
			if (below.get().isFinishing()) screens.pop().pause().stop().destroy();
			else below.pause().stop();
		}
		screens.push(screen);
		current = screen.setup().get();
	}

	/** Taps a view of the current screen and waits for what follows. */
	public App tap(int id) {
		View v = current.findViewById(id);
		if (v == null) throw new AssertionError("no view " + current.getResources().getResourceEntryName(id) + " on " + current);
		v.performClick();
		return settle();
	}

	/** Presses back: the current screen finishes and the one below it comes back. */
	public App back() {
		current.onBackPressed();
		screens.pop().pause().stop().destroy();
		current = screens.peek().restart().start().resume().get();
		return settle();
	}

	/** The rows of a list of the current screen, one per line. */
	public String rows(int listId) {
		Adapter adapter = ((AdapterView<?>) current.findViewById(listId)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) sb.append(adapter.getItem(i)).append('\n');
		return sb.toString();
	}

	/** The texts of the visible text views of the current screen, one per line. */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		texts(current.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
