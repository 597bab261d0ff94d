/*
 * Exercises the calorie calculator screen under Robolectric: products are picked from the grouped
 * product catalogue, shown as calculator rows with a Total row, given amounts through a dialog,
 * and cleared back into the catalogue. The helpers act on whatever screen the shared App harness
 * holds as current, so products expects the catalogue to be open and amount expects the
 * calculator. One test runs in English and the other in Russian.
 */
package com.bellarex.recipes;

import static com.bellarex.recipes.App.text;
import static com.bellarex.recipes.PhoneCompositionTest.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneCaloriiTest {

	/**
	 * Keys read from each calculator row in the order they are printed: name, amount, then the
	 * nutrient columns ending with kcal.
	 */
	static final String[] ROW = { "text", "number", "water", "proteins", "fats", "cardbo", "kcal" };

	static String calculator(App app) {
		return items(app, R.id.ilvProductCalorii, ROW);
	}

	/** The group labels of PhoneProducts, and taps the product with the name when one is given. */
	static String products(App app, String name) {
		ExpandableListView list = (ExpandableListView) app.current.findViewById(R.id.ielvProducts);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder groups = new StringBuilder();
		// Each group view is built with a null convertView only to read its label, so every group
		// is listed, each followed by "; ".
		for (int g = 0; g < a.getGroupCount(); g++) groups.append(text(a.getGroupView(g, false, null, list), R.id.textGroup)).append("; ");
		// Labels are read before the tap, so the counts shown are the ones from before this
		// product is added and leaves its group.
		if (name != null) app.tapChild(R.id.ielvProducts, name);
		return groups.toString();
	}

	/** Opens a product's amount, taps the hundreds' up button, checks the preview and confirms. */
	static void amount(App app, String name, int hundreds, String preview) {
		app.tapRow(R.id.ilvProductCalorii, name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each click adds 100 to the amount, so hundreds 2 gives a preview of "200 176" for
		// Carrot.
		for (int i = 0; i < hundreds; i++) dialog.findViewById(R.id.ibUpNumber2).performClick();
		assertEquals(preview, text(dialog.getWindow().getDecorView(), R.id.itvNumberDialogNumber) + " "
				+ text(dialog.getWindow().getDecorView(), R.id.itvWaterDialogNumber));
		dialog.findViewById(R.id.ibOkProductsDialog).performClick();
		app.settle();
	}

	@Test
	public void productTappedInProductsIsInTheCalculatorAndAnAmountChangesItAndTheTotal() throws Exception {
		App app = App.start(false, false).tap(R.id.iibTableCaloriiMainPhone);
		assertEquals("The list is empty", items(app, R.id.ilvProductCalorii, "text"));
		app.tapRow(R.id.ilvProductCalorii, "The list is empty");
		assertNull(ShadowDialog.getLatestDialog());

		app.tap(R.id.iibAddProductCalorii);
		assertEquals("(   4 ) Dairy; (   4 ) Fruit; (   4 ) Vegetables; ", products(app, "Carrot"));
		assertEquals("Product added to the calculator", ShadowToast.getTextOfLatestToast());
		products(app, "Apple");
		app.back();
		// Rows are sorted by name, so Apple comes before Carrot although it was added later, and
		// every value stays 0 until an amount is set.
		assertEquals("Apple 0 0 0 0 0 0; Carrot 0 0 0 0 0 0; Total 0 0 0 0 0 0", calculator(app));

		amount(app, "Carrot", 2, "200 176");
		amount(app, "Apple", 1, "100 86.3");
		// Total adds up each column: 100 + 200 = 300, 86.3 + 176 = 262.3 and 47 + 70 = 117 kcal.
		assertEquals("Apple 100 86.3 0.4 0.4 9.8 47; Carrot 200 176 2.6 0.2 13.8 70; Total 300 262.3 3 0.6 23.6 117",
				calculator(app));
	}

	@Test
	public void clearAllReturnsTheProductsToTheCatalogueInRussian() throws Exception {
		App app = App.start(false, true).tap(R.id.iibTableCaloriiMainPhone).tap(R.id.iibAddProductCalorii);
		products(app, "Морковь");
		products(app, "Молоко");
		app.back();
		assertEquals("Молоко 0 0 0 0 0 0; Морковь 0 0 0 0 0 0; Итого 0 0 0 0 0 0", calculator(app));
		app.tap(R.id.iibAddProductCalorii);
		// Dairy and Vegetables drop from four products to three because Milk and Carrot now sit in
		// the calculator.
		assertEquals("(   3 ) Молочные продукты; (   3 ) Овощи; (   4 ) Фрукты; ", products(app, null));
		app.back();

		// Clearing everything empties the calculator and returns both products to their groups,
		// which go back to four each.
		app.tap(R.id.iibFullTrashCalorii);
		assertEquals("Список пуст", items(app, R.id.ilvProductCalorii, "text"));
		assertEquals("(   4 ) Молочные продукты; (   4 ) Овощи; (   4 ) Фрукты; ", products(app.tap(R.id.iibAddProductCalorii), null));
		app.back();

		assertTrue(app.tap(R.id.iibShopBasketCalorii).current instanceof PhoneShopBasket);
		assertTrue(app.back().current instanceof PhoneCalorii);
		assertTrue(app.tap(R.id.iibBackCalorii).returned().current instanceof PhoneMain);
	}
}
