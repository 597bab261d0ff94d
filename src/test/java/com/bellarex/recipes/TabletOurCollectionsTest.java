package com.bellarex.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class TabletOurCollectionsTest {

	static void install(String name, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(name, name + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	static String picture(App app, ViewGroup tile, int i) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) tile.getChildAt(i)).getDrawable();
		return app.current.getResources().getResourceEntryName(shadowOf(d.getBitmap()).getCreatedFromResId());
	}

	@Test
	public void showsTheMakersAppsWithTheirStateAndOpensThemInRussian() throws Exception {
		install("com.bellarex.salads", "1.0");
		install("com.bellarex.baking", "0.9");
		App.serverDown();
		App app = App.launch(true).settle().tap(R.id.iibMainLanguageRussian).tap(R.id.iibOurColectioMainFull);
		assertTrue(app.texts(), app.texts().startsWith("Наши сборники\n"));
		ViewGroup row = (ViewGroup) ((ViewGroup) app.current.findViewById(R.id.illOurCollectionTabOurCollection)).getChildAt(0);
		String[] expected = { "collection_001_ru our_install_ru", "collection_002_ru our_open_ru", "collection_003_ru our_update_ru" };
		StringBuilder opened = new StringBuilder();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("the test keeps the JVM");
			}
		});
		try {
			for (int i = 0; i < 3; i++) {
				ViewGroup tile = (ViewGroup) row.getChildAt(i);
				assertEquals(expected[i], picture(app, tile, 0) + " " + picture(app, tile, 1));
				tile.getChildAt(0).performClick();
				Intent sent = shadowOf(app.current).getNextStartedActivity();
				opened.append(sent.getAction()).append(' ').append(sent.getData() != null ? sent.getData() : sent.getPackage()).append('\n');
			}
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.bellarex.soups\n"
				+ "android.intent.action.MAIN com.bellarex.salads\n"
				+ "android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.bellarex.baking\n", opened.toString());

		app.tap(R.id.iibBackTabOurCollection);
		assertTrue(app.current.isFinishing());
	}
}
