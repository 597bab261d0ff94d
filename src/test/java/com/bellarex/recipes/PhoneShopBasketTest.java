/*
 * Exercises the phone shopping basket. The toBuy and bought helpers read its two lists through a
 * helper from the composition tests, type fills the three product editor fields, and field reads
 * one back. The first test adds an item through the editor, checks its validation and moves the
 * item between the lists by tapping. The second fills the basket from two recipes and checks that
 * a shared ingredient shows as one line. It then edits an item, discards a second edit, clears
 * bought items and then the whole basket, and visits the neighbouring screens.
 */
package com.bellarex.recipes;

import static com.bellarex.recipes.PhoneCompositionTest.ROW;
import static com.bellarex.recipes.PhoneCompositionTest.items;
import static com.bellarex.recipes.PhoneCompositionTest.recipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneShopBasketTest {

	static String toBuy(App app) {
		return items(app, R.id.ilvNeedBuyShopBasket, ROW).trim();
	}

	static String bought(App app) {
		return items(app, R.id.ilvBoughtShopBasket, ROW).trim();
	}

	static App type(App app, String name, String count, String measure) {
		((EditText) app.current.findViewById(R.id.ietAddNameAddEditProduct)).setText(name);
		((EditText) app.current.findViewById(R.id.ietAddQuantityAddEditProduct)).setText(count);
		((EditText) app.current.findViewById(R.id.ietAddMeasureAddEditProduct)).setText(measure);
		return app;
	}

	static String field(App app, int id) {
		return ((EditText) app.current.findViewById(id)).getText().toString();
	}

	@Test
	public void itemAddedThroughTheEditorIsToBuyAndATapMovesItToBought() throws Exception {
		App app = App.start(false, false).tap(R.id.iibShopBasketMainPhone);
		assertTrue(app.current instanceof PhoneShopBasket);
		assertEquals("The list is empty", toBuy(app));
		// Tapping the placeholder row of an empty list must move nothing to the bought list.
		app.tapRow(R.id.ilvNeedBuyShopBasket, "The list is empty");
		assertEquals("The list is empty", bought(app));

		app.tap(R.id.iibAddShopBasket);
		assertTrue(app.current instanceof PhoneAddEditProduct);
		// A blank name is refused with an error and the editor stays open. A comma decimal such as
		// "1,5" is refused as a quantity too.
		type(app, " ", "2", "loaf").tap(R.id.iibSaveAddEditProduct);
		assertFalse(app.current.isFinishing());
		assertTrue(app.texts().contains("Enter a value"));
		type(app, "Bread", "1,5", "loaf").tap(R.id.iibSaveAddEditProduct);
		assertFalse(app.current.isFinishing());
		assertTrue(app.texts().contains("Enter the quantity"));
		// The measure " Loaf " is saved trimmed and lower-cased, so the list shows "loaf".
		type(app, "Bread", "2", " Loaf ").tap(R.id.iibSaveAddEditProduct).returned();

		assertEquals("Bread 2 loaf", toBuy(app));
		app.tapRow(R.id.ilvNeedBuyShopBasket, "Bread");
		assertEquals("The list is empty", toBuy(app));
		assertEquals("Bread 2 loaf", bought(app));
		app.tapRow(R.id.ilvBoughtShopBasket, "Bread");
		assertEquals("Bread 2 loaf", toBuy(app));
	}

	@Test
	public void itemsOfTwoRecipesAreGroupedEditedAndCleared() throws Exception {
		App app = recipe(false, "All recipes", "Minestrone").tap(R.id.iibAddAllShopBasketComposition).back();
		app.tapRow(R.id.ilvSimpleCategory, "Olivier salad").tap(R.id.iibAddAllShopBasketComposition).tap(R.id.iibShopBasketComposition);
		// Carrot is stored for both recipes but shows as a single line, and lines are sorted by
		// name.
		assertEquals("boiled sausage 200 g; canned tomatoes 400 g; carrot 3 pcs; celery 2 stalks; eggs 3 pcs; green peas 150 g; "
				+ "mayonnaise 150 g; olive oil 2 tbsp; onion 1 pcs; pickled cucumbers 2 pcs; potatoes 3 pcs; salt 2 pinch; "
				+ "small pasta 100 g; vegetable broth 1.5 l; zucchini 1 pcs", toBuy(app));

		app.tapRow(R.id.ilvNeedBuyShopBasket, "carrot");
		assertEquals("carrot 3 pcs", bought(app));
		// Tapping the single carrot line sets pay = 1 on both stored carrot rows.
		assertEquals("1|1\n2|1\n", app.query("SELECT rec_id, pay FROM myshopbasket WHERE comp_name = 'carrot' ORDER BY rec_id"));

		// After the minus button, a row tap opens the editor filled with the item instead of
		// buying it. EXT_ADD_EDIT is 1 while that edit is open and 0 once it has returned. The
		// quantity comes back formatted as 2.0.
		app.tap(R.id.iibMinusShopBasket);
		app.tapRow(R.id.ilvNeedBuyShopBasket, "salt");
		assertEquals(1, PhoneShopBasket.EXT_ADD_EDIT);
		assertEquals("salt 2.0 pinch", field(app, R.id.ietAddNameAddEditProduct) + " " + field(app, R.id.ietAddQuantityAddEditProduct)
				+ " " + field(app, R.id.ietAddMeasureAddEditProduct));
		type(app, "sea salt", "1", "tsp").tap(R.id.iibSaveAddEditProduct).returned();
		assertEquals(0, PhoneShopBasket.EXT_ADD_EDIT);
		assertTrue(toBuy(app).contains("potatoes 3 pcs; sea salt 1 tsp; small pasta"));
		assertEquals("sea salt|1|0\n", app.query("SELECT comp_name, comp_count, pay FROM myshopbasket WHERE comp_name like '%salt'"));
		// After the save, the rows' shop image no longer holds the edit icon.
		assertFalse(items(app, R.id.ilvNeedBuyShopBasket, "shop").contains("" + R.drawable.edit));

		String before = toBuy(app);
		app.tap(R.id.iibMinusShopBasket);
		app.tapRow(R.id.ilvNeedBuyShopBasket, "onion");
		// Leaving the editor with back discards the typed leek, so the to-buy list is unchanged.
		type(app, "leek", "5", "pcs").back();
		assertEquals(before, toBuy(app));

		// Clearing purchased items deletes the carrot rows from the table, not only from the list,
		// and leaves the to-buy list as it was.
		app.tap(R.id.ibClearAllPurchasedShopBasket);
		assertEquals("The list is empty", bought(app));
		assertEquals(before, toBuy(app));
		assertEquals("0\n", app.query("SELECT count(*) FROM myshopbasket WHERE comp_name = 'carrot'"));

		assertTrue(app.tap(R.id.iibTableShopBasket).current instanceof PhoneCalorii);
		assertTrue(app.back().current instanceof PhoneShopBasket);
		assertTrue(app.tap(R.id.iibOurColectioShopBasket).current instanceof PhoneOurCollections);
		assertTrue(app.back().current instanceof PhoneShopBasket);

		app.tap(R.id.iibFullTrashShopBasket);
		assertEquals("The list is empty", toBuy(app));
		assertEquals("0\n", app.query("SELECT count(*) FROM myshopbasket"));
		// Once the basket is emptied, the composition rows must no longer show the basket-remove
		// icon.
		app.tap(R.id.iibBackShopBasket).returned();
		assertTrue(app.current instanceof PhoneComposition);
		assertFalse(items(app, R.id.ilvSimpleComposition, "recycle").contains("" + R.drawable.shop_basket_del));
	}
}
