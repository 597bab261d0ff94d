/*
 * Checks the Russian collections screen: with one of the maker's apps installed at 1.0, one at 0.9
 * and one absent, the first row's three tiles show install, open and update pictures, and each tap
 * starts a store page or a launch intent, recorded as its action and its data or package.
 */
package com.bellarex.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabletOurCollectionsTest {

	@Test
	public void showsTheMakersAppsWithTheirStateAndOpensThemInRussian() throws Exception {
		App.installApp("com.bellarex.salads", "1.0");
		App.installApp("com.bellarex.baking", "0.9");
		App app = App.start(true, true).tap(R.id.iibOurColectioMainFull);
		assertTrue(app.texts(), app.texts().startsWith("Наши сборники\n"));
		ViewGroup row = (ViewGroup) ((ViewGroup) app.current.findViewById(R.id.illOurCollectionTabOurCollection)).getChildAt(0);
		// Tile 0 is the app not installed, tile 1 the one at 1.0 that opens, tile 2 the one at 0.9
		// to update.
		String[] expected = { "collection_001_ru our_install_ru", "collection_002_ru our_open_ru", "collection_003_ru our_update_ru" };
		StringBuilder opened = new StringBuilder();
		App.withoutExit(() -> {
			for (int i = 0; i < 3; i++) {
				ViewGroup tile = (ViewGroup) row.getChildAt(i);
				assertEquals(expected[i], App.picture(tile.getChildAt(0)) + " " + App.picture(tile.getChildAt(1)));
				tile.getChildAt(0).performClick();
				// Each pass reads the intent its own tap started.
				Intent sent = shadowOf(app.current).getNextStartedActivity();
				opened.append(sent.getAction()).append(' ').append(sent.getData() != null ? sent.getData() : sent.getPackage()).append('\n');
			}
		});
		assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.bellarex.soups\n"
				+ "android.intent.action.MAIN com.bellarex.salads\n"
				+ "android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.bellarex.baking\n", opened.toString());

		app.tap(R.id.iibBackTabOurCollection);
		// The back button finishes the screen.
		assertTrue(app.current.isFinishing());
	}
}
