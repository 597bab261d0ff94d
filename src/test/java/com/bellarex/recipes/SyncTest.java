/*
 * Tests the daily check for new recipes. After the language is chosen with the server up, a screen
 * offers to download the new recipes or to postpone. Postponing keeps the four bundled English
 * recipes. Loading stores new groups, recipes and steps and records today's date, so the next
 * start opens the main screen directly. A load that is waiting on the server while its screen is
 * left still stores its recipes.
 */
package com.bellarex.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Test
	public void dailyCheckOffersLoadAndLaterThenLaterOpensMain() throws Exception {
		App.serverUp();
		App app = App.launch(false).settle().tap(R.id.iibMainLanguageEnglish);

		assertTrue(app.current.toString(), app.current instanceof DeliciousRecipes);
		assertEquals("New recipes: 3\nDownload recipes\nLater\n", app.texts());

		app.tap(R.id.ibLaterMain);

		assertTrue(app.current.toString(), app.current instanceof PhoneMain);
		assertEquals("4\n", app.query("SELECT count(*) FROM myrecipes WHERE language = ?", "en"));
	}

	@Test
	public void loadStoresGroupsAndRecipesAndTheNextStartFindsNothingNew() throws Exception {
		App.serverUp();
		App app = App.launch(false).settle().tap(R.id.iibMainLanguageRussian).tap(R.id.ibLoadRecipesMain);

		assertTrue(app.current.toString(), app.current instanceof PhoneMain);
		// Item 5 of the main list is the soups group, which counts 2 Russian recipes after the
		// load.
		Map<?, ?> soups = (Map<?, ?>) ((ListView) app.current.findViewById(R.id.ilvSimpleMainPhone)).getAdapter().getItem(5);
		assertEquals("Супы", soups.get("name_category"));
		assertEquals(2, soups.get("count"));
		assertEquals("7\n", app.query("SELECT count(*) FROM myrecipes WHERE language = ?", "ru"));
		assertEquals("4\n", app.query("SELECT count(*) FROM myrecipes WHERE language = ?", "en"));
		assertEquals("4\n", app.query("SELECT count(*) FROM mypreparation WHERE rec_id = 5 AND language = ?", "ru"));

		app = App.launch(false).settle();

		assertTrue(app.current.toString(), app.current instanceof PhoneMain);
		// The date of the last check is stored in the yyyyMMdd format.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), app.prefs().getString("isViewNewRecipes", ""));
	}

	@Test
	public void leavingTheScreenWhileTheRecipesLoadStillStoresThem() throws Exception {
		App.serverUp();
		App app = App.launch(false).settle().tap(R.id.iibMainLanguageEnglish);
		// Once App.proxy points at this socket on a free port, the load's request blocks here.
		// accept throws if nothing connects within 20 seconds.
		try (ServerSocket gate = new ServerSocket(0)) {
			gate.setSoTimeout(20000);
			App.proxy(gate.getLocalPort());
			app.current.findViewById(R.id.ibLoadRecipesMain).performClick();
			Socket call = gate.accept(); // the load waits here for the server while the user leaves the screen
			// The top screen is paused and stopped while the request is open. Then the server is
			// turned up and the call is closed, and the settled app must still hold 7 English
			// recipes.
			app.screens.peek().pause().stop();
			App.serverUp();
			call.close();
		}
		app.settle();

		assertTrue(app.current.toString(), app.current instanceof PhoneMain);
		assertEquals("7\n", app.query("SELECT count(*) FROM myrecipes WHERE language = ?", "en"));
	}
}
