/*
 * Drives the recipe screen: the ingredient list and text, the viewed and favourite state, sending
 * the recipe by mail, publisher links, the shopping basket, steps locked behind an ad, and a
 * picture download cut short by leaving the screen. The state is kept both in the myrecipes table
 * and in a preference keyed by recipe id plus language. recipe and items are shared helpers that
 * other test classes also use.
 */
package com.bellarex.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneCompositionTest {

	/**
	 * Starts the app in the given language, then taps the group and the recipe by name, leaving
	 * the recipe screen current.
	 */
	static App recipe(boolean russian, String group, String name) throws Exception {
		return App.start(false, russian).tapRow(R.id.ilvSimpleMainPhone, group).tapRow(R.id.ilvSimpleCategory, name);
	}

	/** The given values of each row of a list, rows split by "; ". */
	static String items(App app, int listId, String... keys) {
		// Each row becomes its values for the given keys joined by spaces, and a missing key
		// prints "null"; rows are joined by "; ".
		return app.rows(listId, "; ", m -> Arrays.stream(keys).map(k -> String.valueOf(m.get(k))).collect(Collectors.joining(" ")));
	}

	/**
	 * Ingredient name, amount and unit.
	 */
	static final String[] ROW = { "text", "count", "type" };

	@Test
	public void recipeShowsItsTextIsMarkedViewedAndIsSentAndLinked() throws Exception {
		App app = recipe(false, "Soups", "Minestrone");

		assertEquals("olive oil 2 tbsp; onion 1 pcs; carrot 2 pcs; celery 2 stalks; zucchini 1 pcs; canned tomatoes 400 g; "
				+ "vegetable broth 1.5 l; small pasta 100 g; salt 1 pinch", items(app, R.id.ilvSimpleComposition, ROW));
		String texts = app.texts();
		for (String s : new String[] { "Minestrone", "* Soups", "* Italian", "A thick Italian vegetable soup", "1. Heat the olive oil",
				"3. Add the pasta", "https://www.example.com" })
			assertTrue(s + " in " + texts, texts.contains(s));
		// Opening the recipe sets view_rec only on this language's row. Preference "1en" holds the
		// same flags in the order favorite, view_rec, view_pub, so "010" means viewed only.
		assertEquals("1|0|0\n", app.query("SELECT view_rec, view_pub, favorite FROM myrecipes WHERE rec_id = 1 AND language = 'en'"));
		assertEquals("010", app.prefs().getString("1en", ""));

		// Installs a mail app so the send button has a target; the captured outside intent carries
		// the actual send intent in EXTRA_INTENT.
		App.installMailApp();
		app.tap(R.id.iivImageSendRecipesComposition);
		Intent sent = app.outside.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("Minestrone", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The mail body writes ingredients as "*name| amount unit".
		for (String s : new String[] { "* Soups", "*vegetable broth| 1.5 l", "A thick Italian", "2. Add the diced zucchini", "https://www.example.com" })
			assertTrue(s + " in " + body, body.contains(s));

		app.tap(R.id.iivPublisherComposition);
		assertEquals("https://www.example.com", app.outside.getDataString());
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.illPublisherMyAppComposition).getVisibility());
		String store = "https://play.google.com/store/apps/details\\?id=com.bellarex.(soups|salads|baking)";
		String first = app.tap(R.id.iivPublisherMyApp1Composition).outside.getDataString();
		String second = app.tap(R.id.iivPublisherMyApp2Composition).outside.getDataString();
		// Both "my app" links must match a store page for one of the three packages in the pattern
		// and must differ from each other.
		assertTrue(first + " " + second, first.matches(store) && second.matches(store) && !first.equals(second));
	}

	@Test
	public void favouriteCookLaterAlreadyCookedAndNoneAreKeptInRussian() throws Exception {
		App app = recipe(true, "Супы", "Минестроне");
		assertTrue(app.texts().contains("* Супы"));
		assertEquals("оливковое масло 2 ст.л.", items(app, R.id.ilvSimpleComposition, ROW).split("; ")[0]);

		// Each pass opens the state dialog, which offers three of these choices, and picks the
		// next one.
		String[] states = { "Приготовить позже", "Добавить в избранное", "Уже приготовлено", "Убрать из списков" };
		for (int i = 0; i < states.length; i++) {
			app.tap(R.id.iibFavoriteComposition);
			Dialog dialog = ShadowDialog.getLatestDialog();
			ListView offered = (ListView) dialog.findViewById(R.id.ilvSimpleDialogFavorit);
			assertEquals(3, offered.getAdapter().getCount());
			app.tapRow(offered, states[i]);
			assertFalse(dialog.isShowing());
			// Expected favorite value for each choice: Cook later 2, favourites 1, already cooked
			// 3 and none 0, matching the preference's first digit.
			String favorite = "2130".substring(i, i + 1);
			assertEquals(favorite + "|1\n", app.query("SELECT favorite, view_rec FROM myrecipes WHERE rec_id = 1 AND language = 'ru'"));
			assertEquals(favorite + "10", app.prefs().getString("1ru", ""));
		}
		// The English row of the same recipe is left untouched, including view_rec.
		assertEquals("0|0\n", app.query("SELECT favorite, view_rec FROM myrecipes WHERE rec_id = 1 AND language = 'en'"));
	}

	@Test
	public void oneIngredientOrAllGoIntoAndOutOfTheBasket() throws Exception {
		App app = recipe(false, "Soups", "Minestrone");
		String basket = "SELECT rec_id, comp_id, comp_name, comp_count, comp_type, pay FROM myshopbasket ORDER BY comp_id";

		// One tap adds the ingredient with its recipe id, its position as comp_id and pay 0, and
		// its row switches to the remove icon; a second tap deletes it.
		app.tapRow(R.id.ilvSimpleComposition, "vegetable broth");
		assertEquals("1|6|vegetable broth|1.5|l|0\n", app.query(basket));
		assertEquals(R.drawable.shop_basket_del + " vegetable broth", items(app, R.id.ilvSimpleComposition, "recycle", "text").split("; ")[6]);
		app.tapRow(R.id.ilvSimpleComposition, "vegetable broth");
		assertEquals("", app.query(basket));

		app.tap(R.id.iibAddAllShopBasketComposition);
		// Adding all inserts every ingredient, with comp_id counting positions from 0.
		assertEquals("1|0|olive oil|2|tbsp|0\n1|1|onion|1|pcs|0\n1|2|carrot|2|pcs|0\n1|3|celery|2|stalks|0\n1|4|zucchini|1|pcs|0\n"
				+ "1|5|canned tomatoes|400|g|0\n1|6|vegetable broth|1.5|l|0\n1|7|small pasta|100|g|0\n1|8|salt|1|pinch|0\n", app.query(basket));
		// After adding all, no row still shows the add icon; after removing all, no row still
		// shows the remove icon.
		assertFalse(items(app, R.id.ilvSimpleComposition, "recycle").contains("" + R.drawable.shop_basket_add));

		app.tap(R.id.iibDellAllShopBasketComposition);
		assertEquals("", app.query(basket));
		assertFalse(items(app, R.id.ilvSimpleComposition, "recycle").contains("" + R.drawable.shop_basket_del));
	}

	@Test
	public void newRecipeStepsOpenAfterTheAd() throws Exception {
		App app = recipe(false, "Desserts", "Chocolate mousse");
		// While this recipe is locked, its steps are hidden behind a lock panel and neither view
		// flag is set.
		assertEquals(View.GONE, app.current.findViewById(R.id.illPreparationComposition).getVisibility());
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.illLockPreparComposition).getVisibility());
		assertFalse(app.texts().contains("1. Melt the chocolate"));
		assertEquals("0|0\n", app.query("SELECT view_rec, view_pub FROM myrecipes WHERE rec_id = 3 AND language = 'en'"));
		// Adding all then removing all, and tapping the "for decoration:" row, leave the basket
		// empty.
		app.tap(R.id.iibAddAllShopBasketComposition).tap(R.id.iibDellAllShopBasketComposition);
		app.tapRow(R.id.ilvSimpleComposition, "for decoration:");
		assertEquals("", app.query("SELECT * FROM myshopbasket"));

		app.tap(R.id.ibViewAdsComposition);

		// Watching the ad unlocks the steps and sets both view_rec and view_pub, which the
		// preference records as "011".
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.illPreparationComposition).getVisibility());
		assertEquals(View.GONE, app.current.findViewById(R.id.illLockPreparComposition).getVisibility());
		assertTrue(app.texts().contains("4. Decorate with whipped cream"));
		assertEquals("1|1\n", app.query("SELECT view_rec, view_pub FROM myrecipes WHERE rec_id = 3 AND language = 'en'"));
		assertEquals("011", app.prefs().getString("3en", ""));
	}

	@Test
	public void downloadStoppedByOpeningTheBasketCanBeRetriedOnReturn() throws Exception {
		App app = recipe(false, "Soups", "Minestrone");
		App.serverUp();
		// Holds the app's background tasks back, so that the basket opens while the download waits to run.
		CountDownLatch gate = App.holdTasks();
		// The download is clicked and the basket is opened while the gate is still closed, so the
		// screen is left before the download runs.
		app.current.findViewById(R.id.iibRefreshDownloadImageComposition).performClick();
		app.current.findViewById(R.id.iibShopBasketComposition).performClick();
		gate.countDown();
		// Back on the recipe, the refresh button is shown again, and a retry stores all six
		// pictures under the path PicturesTest builds for recipe 1.
		app.settle().back();

		assertTrue(app.current.findViewById(R.id.iibRefreshDownloadImageComposition).isShown());
		app.tap(R.id.iibRefreshDownloadImageComposition);
		assertEquals("chef.jpg ingredient.jpg main.jpg prepar_1.jpg prepar_2.jpg prepar_3.jpg",
				PicturesTest.pictures(app, PicturesTest.date(app, 1) + "/1"));
	}
}
