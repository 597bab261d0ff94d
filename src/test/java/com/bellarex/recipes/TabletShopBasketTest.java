/*
 * Tests of the shopping basket: items come from a recipe's ingredients or from the add dialog,
 * tapping a row moves it between the to-buy and bought lists, and each state is checked on screen
 * and in the myshopbasket table, where pay 1 marks a bought row.
 */
package com.bellarex.recipes;

import static com.bellarex.recipes.TabletCompositionTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabletShopBasketTest {

	/**
	 * Rows as text, count and type, joined by '; '; trim drops a trailing space when a part is
	 * empty.
	 */
	static String items(App app, int listId) {
		return app.rows(listId, "; ", m -> (m.get("text") + " " + m.get("count") + " " + m.get("type")).trim());
	}

	/**
	 * Fills and saves the product dialog that is open now, returning it so callers can see whether
	 * a rejected input kept it open.
	 */
	static Dialog save(App app, String name, String quantity, String measure) {
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.ietAddNameTabAddEditProduct)).setText(name);
		((TextView) d.findViewById(R.id.ietAddQuantityTabAddEditProduct)).setText(quantity);
		((TextView) d.findViewById(R.id.ietAddMeasureTabAddEditProduct)).setText(measure);
		d.findViewById(R.id.ibSaveProductTabAddEditProduct).performClick();
		app.settle();
		return d;
	}

	static final int NEED = R.id.ilvNeedBuyTabShopBasket, BOUGHT = R.id.ilvBoughtTabShopBasket;

	@Test
	public void itemsMoveBetweenToBuyAndBoughtAndAreCleared() throws Exception {
		App app = open(false, 4).tap(R.id.iibAddAllShopBasketTabComposition).tap(R.id.iibShopBasketTabComposition);
		assertTrue(app.current.toString(), app.current instanceof TabletShopBasket);
		assertEquals("beef 500 g; black pepper 1 pinch; butter 30 g; flour 1 tbsp; onion 1 pcs; salt 1 tsp; sour cream 200 g",
				items(app, NEED));
		assertEquals("The list is empty", items(app, BOUGHT));

		// A tap in the to-buy list moves the row to bought.
		app.tapRow(NEED, "beef");
		app.tapRow(NEED, "onion");
		assertEquals("beef 500 g; onion 1 pcs", items(app, BOUGHT));
		assertEquals("beef|1\nblack pepper|0\nbutter|0\nflour|0\nonion|1\nsalt|0\nsour cream|0\n",
				app.query("SELECT comp_name, pay FROM myshopbasket ORDER BY comp_name"));
		app.tapRow(BOUGHT, "onion");
		assertEquals("beef 500 g", items(app, BOUGHT));
		// A returned item goes to the end of the to-buy list, not back to its alphabetical place.
		assertTrue(items(app, NEED), items(app, NEED).endsWith("; onion 1 pcs"));

		app.tap(R.id.ibClearAllPurchasedTabShopBasket);
		assertEquals("The list is empty", items(app, BOUGHT));
		// Clearing purchased deletes the bought rows: 7 minus beef leaves 6, none paid.
		assertEquals("6|0\n", app.query("SELECT count(*), sum(pay) FROM myshopbasket"));

		app.tap(R.id.iibFullTrashTabShopBasket);
		assertEquals("The list is empty", items(app, NEED));
		assertEquals("0\n", app.query("SELECT count(*) FROM myshopbasket"));
	}

	@Test
	public void productsAreAddedAndEditedThroughTheDialogInRussian() throws Exception {
		App app = App.start(true, true).tap(R.id.iibShopBasketMainFull);

		app.tap(R.id.iibAddTabShopBasket);
		Dialog d = save(app, " ", "2", "л");
		assertTrue(d.isShowing());
		assertEquals("Введите значение", ((TextView) d.findViewById(R.id.itvAddNameTabAddEditProduct)).getText().toString());
		// '1,5' with a comma is rejected as a quantity, and nothing has been stored yet.
		assertTrue(save(app, "Молоко", "1,5", "л").isShowing());
		assertEquals("Укажите количество", ((TextView) d.findViewById(R.id.itvAddQuantityTabAddEditProduct)).getText().toString());
		assertEquals("0\n", app.query("SELECT count(*) FROM myshopbasket"));
		assertFalse(save(app, "Молоко", "2", "л").isShowing());
		app.tap(R.id.iibAddTabShopBasket);
		save(app, "Хлеб", "1", "шт.");
		assertEquals("Молоко 2 л; Хлеб 1 шт.", items(app, NEED));

		// Minus turns on edit mode, shown by the select-product prompt; a row tap then opens the
		// dialog filled with that product instead of moving it.
		app.tap(R.id.iibMinusTabShopBasket);
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.itvSelectProductTabShopBasket).getVisibility());
		app.tapRow(NEED, "Хлеб");
		assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ietAddQuantityTabAddEditProduct)).getText().toString());
		save(app, "Хлеб", "3", "шт.");

		assertEquals("Молоко 2 л; Хлеб 3 шт.", items(app, NEED));
		// Hand-added rows get rec_id from 900001 on and comp_id 0, and the edit rewrote its row
		// rather than adding one.
		assertEquals("900001|0|Молоко|2.0|л|0\n900002|0|Хлеб|3.0|шт.|0\n",
				app.query("SELECT rec_id, comp_id, comp_name, printf('%.1f', comp_count), comp_type, pay FROM myshopbasket ORDER BY rec_id"));
	}

	@Test
	public void anItemFromTwoRecipesMovesWhole() throws Exception {
		App app = open(false, 1).tap(R.id.iibAddAllShopBasketTabComposition).back().back();
		// Ingredients of two recipes are added, and both list carrot.
		app.tapTile(200000002).tapTile(300000002).tap(R.id.iibAddAllShopBasketTabComposition).tap(R.id.iibShopBasketTabComposition);

		// One tap moves every carrot row: the bought list shows 3 pcs in total and no carrot row
		// keeps pay 0.
		app.tapRow(NEED, "carrot");

		assertEquals("carrot 3 pcs", items(app, BOUGHT));
		assertEquals("carrot|3.0|1\neggs|3.0|0\n", app.query("SELECT comp_name, printf('%.1f', sum(comp_count)), pay FROM myshopbasket "
				+ "WHERE comp_name IN ('carrot', 'eggs') GROUP BY comp_name, pay ORDER BY comp_name, pay"));

		app.tapRow(BOUGHT, "carrot").tap(R.id.iibMinusTabShopBasket).tapRow(NEED, "carrot");
		save(app, "carrot", "5", "pcs");
		app.tap(R.id.iibMinusTabShopBasket).tapRow(NEED, "carrot");
		save(app, "carrot", "4", "pcs");
		assertTrue(items(app, NEED), items(app, NEED).contains("carrot 4 pcs"));
		// After two edits one carrot row of 4 remains, under rec_id 2, so editing a merged item
		// replaces its rows with one.
		assertEquals("2|1|carrot|4.0\n2|2|eggs|3.0\n", app.query("SELECT rec_id, comp_id, comp_name, printf('%.1f', comp_count)"
				+ " FROM myshopbasket WHERE comp_name IN ('carrot', 'eggs') ORDER BY comp_name, rec_id"));
	}
}
