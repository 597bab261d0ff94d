package com.bellarex.recipes;

import static com.bellarex.recipes.PhoneMainTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import java.security.Permission;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneOurCollectionsTest {

	static void install(String pkg, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	static String shown(App app) {
		ListView list = app.current.findViewById(R.id.lvOurCollections);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> m = (Map<?, ?>) list.getAdapter().getItem(i);
			sb.append(app.current.getResources().getResourceEntryName((Integer) m.get("image"))).append(' ')
					.append(app.current.getResources().getResourceEntryName((Integer) m.get("state"))).append(';');
		}
		return sb.toString();
	}

	static App open(boolean russian) throws Exception {
		App.serverDown();
		return App.launch(false).settle().tap(russian ? R.id.iibMainLanguageRussian : R.id.iibMainLanguageEnglish)
				.tap(R.id.iibOptionMainPhone).tap(R.id.iibOurColectionOption);
	}

	@Test
	public void showsTheMakersAppsWithTheirStateAndOpensTheStoreOrTheApp() throws Exception {
		install("com.bellarex.salads", "1.0");
		install("com.bellarex.baking", "0.9");
		App app = open(false);
		assertEquals("collection_001_en our_install_en;collection_002_en our_open_en;collection_003_en our_update_en;", shown(app));

		tapRow(app, R.id.lvOurCollections, 0);
		assertEquals("https://play.google.com/store/apps/details?id=com.bellarex.soups", app.outside.getDataString());
		tapRow(app, R.id.lvOurCollections, 2);
		assertEquals("https://play.google.com/store/apps/details?id=com.bellarex.baking", app.outside.getDataString());

		SecurityManager none = System.getSecurityManager();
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
			ListView list = app.current.findViewById(R.id.lvOurCollections);
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			fail("the app goes on after launching another");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
		assertEquals("com.bellarex.salads", shadowOf(app.current).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void inRussianShowsRussianPictures() throws Exception {
		install("com.bellarex.soups", "1.0");
		App app = open(true);
		assertEquals("collection_001_ru our_open_ru;collection_002_ru our_install_ru;collection_003_ru our_install_ru;", shown(app));
	}
}
