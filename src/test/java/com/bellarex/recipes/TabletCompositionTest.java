/*
 * Covers the tablet recipe screen. The open helper starts a tablet app and taps through to a
 * recipe by rec_id, and mark picks an entry in the favourites dialog. The tests check the shown
 * details and ingredient rows and how an amount is parsed. They check the favourite mark and its
 * copy in a preference keyed by rec_id and language, and the lock on a new recipe's steps that an
 * ad opens. They also cover moving ingredients to and from the basket, the basket badge, and the
 * e-mail and outside links, read through app.outside.
 */
package com.bellarex.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabletCompositionTest {

	static App open(boolean russian, int recId) throws Exception {
		App app = App.start(true, russian).tapTile(200000000 + recId).tapTile(300000000 + recId);
		assertTrue(app.current.toString(), app.current instanceof TabletComposition);
		return app;
	}

	static void mark(App app, String choice) {
		app.tap(R.id.iibFavoritTabComposition);
		app.tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ilvSimpleDialogFavorit), choice);
		// Picking an entry must also close the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void showsTheRecipeDetailsIngredientsIntroAndStepsInRussian() throws Exception {
		App app = open(true, 4);

		String texts = app.texts();
		for (String s : new String[] { "Бефстроганов", "* Вторые блюда", "* Русская", "Нежные полоски говядины",
				"Блюдо названо в честь рода Строгановых.", "1. Нарежьте говядину", "3. Вмешайте сметану" })
			assertTrue(s + " in\n" + texts, texts.contains(s));
		String rows = app.rows(R.id.ilvSimpleTabComposition);
		// Recipe 4 has seven rows, and ingredients that are not in the basket show the
		// add-to-basket icon.
		assertEquals(rows, 7, rows.split("\n").length);
		assertTrue(rows, rows.contains("count=500, recycle=" + R.drawable.shop_basket_add + ", text=говядина, type=г"));
		assertTrue(rows, rows.contains("count=1, recycle=" + R.drawable.shop_basket_add + ", text=мука, type=ст.л."));
		// Opening a recipe sets view_rec to 1, while view_pub and favorite stay 0.
		assertEquals("1|0|0\n", app.query("SELECT view_rec, view_pub, favorite FROM myrecipes WHERE rec_id = 4 AND language = 'ru'"));
	}

	@Test
	public void anIngredientWithASpaceAtItsEndKeepsItsAmountAndMeasure() throws Exception {
		App app = App.start(true, false);
		// Puts a space before the semicolon after beef's amount, and parsing must still give 500
		// and g.
		app.exec("UPDATE myrecipes SET composition = replace(composition, '500 g;', '500 g ;') WHERE rec_id = 4");

		app.tapTile(200000004).tapTile(300000004);

		String rows = app.rows(R.id.ilvSimpleTabComposition);
		assertTrue(rows, rows.contains("count=500, recycle=" + R.drawable.shop_basket_add + ", text=beef, type=g"));
	}

	@Test
	public void favouriteCookLaterAndAlreadyCookedAreKeptInTheRecipeAndThePreference() throws Exception {
		App app = open(false, 4);

		String[] choices = { "Add to favourites", "Cook later", "Already cooked", "Remove from lists" };
		for (int i = 0; i < choices.length; i++) {
			mark(app, choices[i]);
			// The four choices store 1, 2, 3 and then 0, hence (i + 1) % 4. The preference holds
			// the favourite digit followed by view_rec 1 and view_pub 0, for example "110" after
			// the first choice.
			int favorite = (i + 1) % 4;
			assertEquals(favorite + "\n", app.query("SELECT favorite FROM myrecipes WHERE rec_id = 4 AND language = 'en'"));
			assertEquals(favorite + "10", app.prefs().getString("4en", ""));
		}
	}

	@Test
	public void aNewRecipeMarkedAfterItsAdStaysUnlockedWhenTheDatabaseIsRestored() throws Exception {
		App app = open(false, 3);
		app.tap(R.id.ibViewAdsTabComposition);
		mark(app, "Add to favourites");
		assertEquals("111", app.prefs().getString("3en", ""));

		// copyDataBase is called to reset the database. After relaunch, recipe 3 must again read
		// 1|1|1, matching its "111" preference.
		new DBHelper(app.current).copyDataBase();
		App.launch(true).settle();

		assertEquals("1|1|1\n", app.query("SELECT favorite, view_rec, view_pub FROM myrecipes WHERE rec_id = 3 AND language = 'en'"));
	}

	@Test
	public void newRecipeStepsOpenAfterTheAd() throws Exception {
		App app = open(false, 3);
		// Recipe 3 is new, so its steps start hidden behind a lock panel.
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.illLockPreparTabComposition).getVisibility());
		assertEquals(View.GONE, app.current.findViewById(R.id.illPreparationTabComposition).getVisibility());
		assertFalse(app.texts().contains("1. Melt the chocolate"));

		// Watching the ad hides the lock, shows all four steps and sets view_pub, which the
		// preference records as "011".
		app.tap(R.id.ibViewAdsTabComposition);

		assertEquals(View.GONE, app.current.findViewById(R.id.illLockPreparTabComposition).getVisibility());
		String texts = app.texts();
		assertTrue(texts, texts.contains("1. Melt the chocolate") && texts.contains("4. Decorate with whipped cream"));
		assertEquals("1|1\n", app.query("SELECT view_rec, view_pub FROM myrecipes WHERE rec_id = 3 AND language = 'en'"));
		assertEquals("011", app.prefs().getString("3en", ""));
	}

	@Test
	public void ingredientsGoToTheBasketOneOrAllAndBack() throws Exception {
		App app = open(false, 3);
		// Row 4 is the "for decoration:" heading and adds nothing, so only eggs is stored. Tapping
		// eggs a second time removes it again.
		app.tapRow(R.id.ilvSimpleTabComposition, 1).tapRow(R.id.ilvSimpleTabComposition, 4);
		assertEquals("3|1|eggs|4|pcs|0\n", app.query("SELECT * FROM myshopbasket"));
		app.tapRow(R.id.ilvSimpleTabComposition, 1);
		assertEquals("", app.query("SELECT * FROM myshopbasket"));

		app.tap(R.id.iibAddAllShopBasketTabComposition);
		// Adding all skips the heading, so comp_id jumps from 3 to 5.
		assertEquals("0|dark chocolate|150|g\n1|eggs|4|pcs\n2|sugar|30|g\n3|butter|20|g\n5|whipped cream|100|ml\n6|cocoa powder|1|tsp\n",
				app.query("SELECT comp_id, comp_name, comp_count, comp_type FROM myshopbasket ORDER BY comp_id"));
		app.tap(R.id.iibDellAllShopBasketTabComposition);
		assertEquals("", app.query("SELECT * FROM myshopbasket"));
		String rows = app.rows(R.id.ilvSimpleTabComposition);
		// The heading keeps its black icon after every item has been removed.
		assertTrue(rows, rows.contains("recycle=" + R.drawable.black + ", text=for decoration:"));
	}

	@Test
	public void addingAllKeepsADecimalAmount() throws Exception {
		App app = open(false, 1);

		app.tap(R.id.iibAddAllShopBasketTabComposition);

		// Recipe 1's 1.5 l of broth stays 1.5 when stored.
		assertEquals("vegetable broth|1.5|l\n",
				app.query("SELECT comp_name, comp_count, comp_type FROM myshopbasket WHERE comp_id = 6"));
	}

	@Test
	public void basketBadgeShowsTheNumberOfItemsUpTo20() throws Exception {
		App app = open(false, 4);
		// Sixteen unrelated items are seeded, so the three taps raise the badge from
		// shop_basket_17 to shop_basket_19. The calorie table then shows the same badge.
		for (int i = 1; i <= 16; i++)
			app.exec("INSERT INTO myshopbasket (rec_id, comp_id, comp_name, comp_count, comp_type) VALUES (?, 0, ?, 1, 'pcs')", 900000 + i, "item " + i);

		for (int i = 0; i < 3; i++) {
			app.tapRow(R.id.ilvSimpleTabComposition, i);
			assertEquals("shop_basket_" + (17 + i), App.picture(app.current.findViewById(R.id.iibShopBasketTabComposition)));
		}
		app.tap(R.id.iibTableTabComposition);
		assertEquals("shop_basket_19", App.picture(app.current.findViewById(R.id.iibShopBasketTabCalorii)));
	}

	@Test
	public void emailSendsTheRecipeOrSaysThereIsNoEmailApp() throws Exception {
		App app = open(false, 4);

		app.tap(R.id.iibEMailTabComposition);
		// With no mail app, a toast is shown and no intent leaves the app. Once one is installed,
		// the sent intent wraps an ACTION_SENDTO mail whose subject is the recipe name.
		assertEquals("No e-mail app found", ShadowToast.getTextOfLatestToast());
		assertEquals(null, app.outside);

		App.installMailApp();
		app.tap(R.id.iibEMailTabComposition);

		Intent email = app.outside.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("Beef stroganoff", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		for (String s : new String[] { "* Main dishes", "*beef| 500 g", "Tender strips of beef", "2. Fry the onion", "https://www.example.org" })
			assertTrue(s + " in\n" + body, body.contains(s));
	}

	@Test
	public void makersAppsOpenTheStoreAndThePublisherOpensItsSite() throws Exception {
		App app = open(false, 4);

		ViewGroup strip = app.current.findViewById(R.id.illPublisherMyAppTabComposition);
		ViewGroup row = (ViewGroup) strip.getChildAt(0);
		TreeSet<String> opened = new TreeSet<>();
		// The first child of each tile opens a store page. A TreeSet sorts the opened links, so
		// the check does not depend on tile order.
		for (int i = 0; i < row.getChildCount(); i++) {
			((ViewGroup) row.getChildAt(i)).getChildAt(0).performClick();
			app.settle();
			opened.add(app.outside.getData().toString());
		}
		// All of the maker's apps fit in one row of the strip.
		assertEquals(1, strip.getChildCount());
		assertEquals("[https://play.google.com/store/apps/details?id=com.bellarex.baking, "
				+ "https://play.google.com/store/apps/details?id=com.bellarex.salads, "
				+ "https://play.google.com/store/apps/details?id=com.bellarex.soups]", opened.toString());

		app.tap(R.id.iivPublisherTabComposition);
		assertEquals(Intent.ACTION_VIEW, app.outside.getAction());
		assertEquals("https://www.example.org", app.outside.getData().toString());
	}
}
