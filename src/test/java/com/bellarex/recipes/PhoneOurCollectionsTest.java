/*
 * Checks the list of the maker's other apps shown from settings: each row's picture and state
 * picture in the app's language, and what a tap does. The state follows the installed packages.
 * Salads installed shows open, baking installed at version 0.9 shows update, and a package that is
 * not installed shows install. An install or update row opens the store page, and an open row
 * launches the app and exits.
 */
package com.bellarex.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneOurCollectionsTest {

	static String shown(App app) {
		Resources r = app.current.getResources();
		// Both images are printed by resource entry name, so an _en or _ru ending shows which
		// language's pictures a row uses.
		return app.rows(R.id.lvOurCollections, "", m -> r.getResourceEntryName((Integer) m.get("image")) + " " + r.getResourceEntryName((Integer) m.get("state")) + ";");
	}

	static App open(boolean russian) throws Exception {
		return App.start(false, russian).tap(R.id.iibOptionMainPhone).tap(R.id.iibOurColectionOption);
	}

	@Test
	public void showsTheMakersAppsWithTheirStateAndOpensTheStoreOrTheApp() throws Exception {
		App.installApp("com.bellarex.salads", "1.0");
		App.installApp("com.bellarex.baking", "0.9");
		App app = open(false);
		assertEquals("collection_001_en our_install_en;collection_002_en our_open_en;collection_003_en our_update_en;", shown(app));

		app.tapRow(R.id.lvOurCollections, 0);
		assertEquals("https://play.google.com/store/apps/details?id=com.bellarex.soups", app.outside.getDataString());
		app.tapRow(R.id.lvOurCollections, 2);
		assertEquals("https://play.google.com/store/apps/details?id=com.bellarex.baking", app.outside.getDataString());

		try {
			// Launching the installed app ends with exit code 0. withoutExit turns that exit into
			// a SecurityException with the message "exit 0", and the launch intent is still
			// recorded.
			App.withoutExit(() -> app.tapRow(R.id.lvOurCollections, 1));
			fail("the app goes on after launching another");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		}
		assertEquals("com.bellarex.salads", shadowOf(app.current).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void anOpenRowWhoseAppWasUninstalledOpensTheStore() throws Exception {
		App app = App.start(false, false);
		// Marks salads as installed in the table without installing the package: the row shows
		// open, yet a tap opens the store page.
		app.exec("UPDATE myappinstall SET install = 1 WHERE package_name = 'com.bellarex.salads'");
		app.tap(R.id.iibOptionMainPhone).tap(R.id.iibOurColectionOption);
		assertEquals("collection_001_en our_install_en;collection_002_en our_open_en;collection_003_en our_install_en;", shown(app));
		app.tapRow(R.id.lvOurCollections, 1);
		assertEquals("https://play.google.com/store/apps/details?id=com.bellarex.salads", app.outside.getDataString());
	}

	@Test
	public void inRussianShowsRussianPictures() throws Exception {
		App.installApp("com.bellarex.soups", "1.0");
		App app = open(true);
		assertEquals("collection_001_ru our_open_ru;collection_002_ru our_install_ru;collection_003_ru our_install_ru;", shown(app));
	}
}
