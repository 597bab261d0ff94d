package com.bellarex.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarex.recipes.server.RecipeServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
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

	/** Holds the app's background tasks back until the returned latch counts down. */
	static CountDownLatch holdTasks() {
		CountDownLatch gate = new CountDownLatch(1);
		tasks.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		return gate;
	}

	public Activity current;
	/** The last intent the app sent outside itself (a store link, an e-mail). */
	public Intent outside;
	final java.util.ArrayDeque<ActivityController<? extends Activity>> screens = new java.util.ArrayDeque<>();

	/** Starts the launcher screen on a phone, or on a tablet (sw600dp), as a fresh install. */
	public static App launch(boolean tablet) throws Exception {
		if (tablet) RuntimeEnvironment.setQualifiers("+sw600dp-w960dp-h600dp-land");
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

	/** Starts the app with the server down and taps English or Russian on the first-run language choice. */
	public static App start(boolean tablet, boolean russian) throws Exception {
		serverDown();
		return launch(tablet).settle().tap(russian ? R.id.iibMainLanguageRussian : R.id.iibMainLanguageEnglish);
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
		return below();
	}

	/** Brings back the screen below after the current one finished itself. */
	public App returned() {
		if (!current.isFinishing()) throw new AssertionError(current + " still open");
		return below();
	}

	App below() {
		screens.pop().pause().stop().destroy();
		current = screens.peek().restart().start().resume().get();
		return settle();
	}

	/** Taps the row at the position of a list of the current screen. */
	public App tapRow(int listId, int position) {
		return tapRow((ListView) current.findViewById(listId), position);
	}

	/** Taps the first row of a list of the current screen that holds the text. */
	public App tapRow(int listId, String text) {
		return tapRow((ListView) current.findViewById(listId), text);
	}

	public App tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Map<?, ?>) list.getAdapter().getItem(i)).containsValue(text)) return tapRow(list, i);
		throw new AssertionError("no row " + text + " on " + current);
	}

	public App tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return settle();
	}

	/** Taps the child row of an expandable list that shows the text, opening its group. */
	public App tapChild(int listId, String text) {
		ExpandableListView list = current.findViewById(listId);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, list);
				if (("\n" + texts(row)).contains("\n" + text + "\n")) {
					list.expandGroup(g);
					list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
					return settle();
				}
			}
		throw new AssertionError("no row " + text + " on " + current);
	}

	/** Taps the tile (the parent) that holds the view. */
	public App tapTile(int id) {
		((View) current.findViewById(id).getParent()).performClick();
		return settle();
	}

	/** The rows of a list of the current screen, one per line. */
	public String rows(int listId) {
		return rows(listId, "", row -> row + "\n");
	}

	/** The rows (SimpleAdapter maps) of a list of the current screen, each as the function writes it, joined by the separator. */
	public String rows(int listId, String separator, Function<Map<?, ?>, Object> row) {
		return rows((AdapterView<?>) current.findViewById(listId), separator, row);
	}

	public static String rows(AdapterView<?> list, String separator, Function<Map<?, ?>, Object> row) {
		Adapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) sb.append(i > 0 ? separator : "").append(row.apply((Map<?, ?>) a.getItem(i)));
		return sb.toString();
	}

	/** The texts of the visible text views of the current screen, one per line. */
	public String texts() {
		return texts(current.getWindow().getDecorView());
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The text of the text view with the id inside the view. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The name of the drawable resource an image view shows as a bitmap. */
	public static String picture(View image) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) image).getDrawable();
		return image.getResources().getResourceEntryName(shadowOf(d.getBitmap()).getCreatedFromResId());
	}

	/** The rows a query of the app's database gives, columns split by "|", each row ending with a new line. */
	public String query(String sql, String... args) {
		SQLiteDatabase db = new DBHelper(current).getWritableDatabase();
		Cursor c = db.rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "|" : "").append(c.getString(i));
			sb.append('\n');
		}
		c.close();
		db.close();
		return sb.toString();
	}

	/** Runs a statement on the app's database. */
	public void exec(String sql, Object... args) {
		SQLiteDatabase db = new DBHelper(current).getWritableDatabase();
		db.execSQL(sql, args);
		db.close();
	}

	/** The app's default preferences. */
	public SharedPreferences prefs() {
		return current.getSharedPreferences(current.getPackageName() + "_preferences", 0);
	}

	/** Installs one of the maker's apps, with a launcher screen, in the package manager. */
	public static void installApp(String pkg, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		packages().installPackage(info);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		addScreen(new ComponentName(pkg, pkg + ".Main"), launcher);
	}

	/** Installs an e-mail app that takes ACTION_SENDTO mailto: intents. */
	public static void installMailApp() {
		IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
		mail.addCategory(Intent.CATEGORY_DEFAULT);
		mail.addDataScheme("mailto");
		addScreen(new ComponentName("org.example.mail", "org.example.mail.Compose"), mail);
	}

	static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	static void addScreen(ComponentName screen, IntentFilter filter) {
		packages().addActivityIfNotPresent(screen);
		packages().addIntentFilterForActivity(screen, filter);
	}

	/** Runs the action with System.exit(status) turned into a SecurityException "exit status", so that the JVM stays. */
	public static void withoutExit(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} finally {
			System.setSecurityManager(before);
		}
	}
}
