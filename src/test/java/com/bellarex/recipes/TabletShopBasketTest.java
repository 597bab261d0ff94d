package com.bellarex.recipes;

import static com.bellarex.recipes.TabletCompositionTest.click;
import static com.bellarex.recipes.TabletCompositionTest.open;
import static com.bellarex.recipes.TabletCompositionTest.q;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabletShopBasketTest {

	static String items(App app, int listId) {
		ListView list = app.current.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> m = (Map<?, ?>) list.getAdapter().getItem(i);
			sb.append(sb.length() > 0 ? "; " : "").append((m.get("text") + " " + m.get("count") + " " + m.get("type")).trim());
		}
		return sb.toString();
	}

	static void tap(App app, int listId, String name) {
		ListView list = app.current.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("text"))) {
				click(app, list, i);
				return;
			}
		throw new AssertionError(name + " not in " + items(app, listId));
	}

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
		App app = open(R.id.iibMainLanguageEnglish, 4).tap(R.id.iibAddAllShopBasketTabComposition).tap(R.id.iibShopBasketTabComposition);
		assertTrue(app.current.toString(), app.current instanceof TabletShopBasket);
		assertEquals("beef 500 g; black pepper 1 pinch; butter 30 g; flour 1 tbsp; onion 1 pcs; salt 1 tsp; sour cream 200 g",
				items(app, NEED));
		assertEquals("The list is empty", items(app, BOUGHT));

		tap(app, NEED, "beef");
		tap(app, NEED, "onion");
		assertEquals("beef 500 g; onion 1 pcs", items(app, BOUGHT));
		assertEquals("beef|1\nblack pepper|0\nbutter|0\nflour|0\nonion|1\nsalt|0\nsour cream|0\n",
				q(app, "SELECT comp_name, pay FROM myshopbasket ORDER BY comp_name"));
		tap(app, BOUGHT, "onion");
		assertEquals("beef 500 g", items(app, BOUGHT));
		assertTrue(items(app, NEED), items(app, NEED).endsWith("; onion 1 pcs"));

		app.tap(R.id.ibClearAllPurchasedTabShopBasket);
		assertEquals("The list is empty", items(app, BOUGHT));
		assertEquals("6|0\n", q(app, "SELECT count(*), sum(pay) FROM myshopbasket"));

		app.tap(R.id.iibFullTrashTabShopBasket);
		assertEquals("The list is empty", items(app, NEED));
		assertEquals("0\n", q(app, "SELECT count(*) FROM myshopbasket"));
	}

	@Test
	public void productsAreAddedAndEditedThroughTheDialogInRussian() throws Exception {
		App.serverDown();
		App app = App.launch(true).settle().tap(R.id.iibMainLanguageRussian).tap(R.id.iibShopBasketMainFull);

		app.tap(R.id.iibAddTabShopBasket);
		Dialog d = save(app, " ", "2", "л");
		assertTrue(d.isShowing());
		assertEquals("Введите значение", ((TextView) d.findViewById(R.id.itvAddNameTabAddEditProduct)).getText().toString());
		assertEquals("0\n", q(app, "SELECT count(*) FROM myshopbasket"));
		assertFalse(save(app, "Молоко", "2", "л").isShowing());
		app.tap(R.id.iibAddTabShopBasket);
		save(app, "Хлеб", "1", "шт.");
		assertEquals("Молоко 2 л; Хлеб 1 шт.", items(app, NEED));

		app.tap(R.id.iibMinusTabShopBasket);
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.itvSelectProductTabShopBasket).getVisibility());
		tap(app, NEED, "Хлеб");
		assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ietAddQuantityTabAddEditProduct)).getText().toString());
		save(app, "Хлеб", "3", "шт.");

		assertEquals("Молоко 2 л; Хлеб 3 шт.", items(app, NEED));
		assertEquals("900001|0|Молоко|2.0|л|0\n900002|0|Хлеб|3.0|шт.|0\n",
				q(app, "SELECT rec_id, comp_id, comp_name, printf('%.1f', comp_count), comp_type, pay FROM myshopbasket ORDER BY rec_id"));
	}

	@Test
	public void anItemFromTwoRecipesMovesWhole() throws Exception {
		App app = open(R.id.iibMainLanguageEnglish, 1).tap(R.id.iibAddAllShopBasketTabComposition).back().back();
		TabletCompositionTest.tile(app, 200000002);
		TabletCompositionTest.tile(app, 300000002);
		app.tap(R.id.iibAddAllShopBasketTabComposition).tap(R.id.iibShopBasketTabComposition);

		tap(app, NEED, "carrot");

		assertEquals("carrot 3 pcs", items(app, BOUGHT));
		assertEquals("carrot|3.0|1\neggs|3.0|0\n", q(app, "SELECT comp_name, printf('%.1f', sum(comp_count)), pay FROM myshopbasket "
				+ "WHERE comp_name IN ('carrot', 'eggs') GROUP BY comp_name, pay ORDER BY comp_name, pay"));
	}
}
