/*
 * Exercises the tablet calorie table. The open helper starts a tablet in English or Russian and
 * opens the table. The catalogue helper renders the expandable product list as group headers
 * followed by product names. The calculator helper reads the calculator rows, amount opens a
 * product's amount dialog and clicks digit up-buttons, and search runs a term through the search
 * dialog. The tests add products, set amounts, check totals and stored rows, clear the calculator
 * and filter the catalogue.
 */
package com.bellarex.recipes;

import static com.bellarex.recipes.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabletCaloriiTest {

	static App open(boolean russian) throws Exception {
		App app = App.start(true, russian).tap(R.id.iibTableMainFull);
		assertTrue(app.current.toString(), app.current instanceof TabletCalorii);
		return app;
	}

	static String catalogue(App app) {
		ExpandableListView list = app.current.findViewById(R.id.ielvTabCalorii);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Passing null as the view to reuse makes the adapter build a new view for each group
			// and child.
			sb.append(text(a.getGroupView(g, false, null, list), R.id.textGroup)).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++)
				sb.append(' ').append(text(a.getChildView(g, c, false, null, list), R.id.itvNameProduct));
			sb.append('\n');
		}
		return sb.toString();
	}

	static String calculator(App app) {
		// Each row prints as text, number and kcal, trimmed and one per line, so the empty-list
		// row prints as its text alone.
		return app.rows(R.id.ilvProductTabCalorii, "", m -> (m.get("text") + " " + m.get("number") + " " + m.get("kcal")).trim() + "\n");
	}

	static Dialog amount(App app, int row, int... ups) {
		app.tapRow(R.id.ilvProductTabCalorii, row);
		Dialog d = ShadowDialog.getLatestDialog();
		int[] up = { R.id.ibUpNumber1, R.id.ibUpNumber2, R.id.ibUpNumber3, R.id.ibUpNumber4 };
		// Each value in ups is a digit position from 0 to 3. Repeating a position clicks its up
		// button again, so 1,1 gives 200 and five clicks on 2 give 50.
		for (int digit : ups) d.findViewById(up[digit]).performClick();
		return d;
	}

	static void search(App app, String term) {
		app.tap(R.id.iibSearchTabCategory);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.iactvSearchBySearchTablet)).setText(term);
		d.findViewById(R.id.iibSearchButtonOkBySearchTablet).performClick();
		// The confirm button adds the term as a criterion, then the search button applies the
		// criteria.
		d.findViewById(R.id.ibSearchRecipesTablet).performClick();
		app.settle();
	}

	@Test
	public void productsGoToTheCalculatorWithTheirAmountsAndATotal() throws Exception {
		App app = open(false);
		assertEquals("(   4 ) Dairy: Butter Cottage cheese Kefir Milk\n(   4 ) Fruit: Apple Banana Orange Pear\n"
				+ "(   4 ) Vegetables: Carrot Cucumber Potato Tomato\n", catalogue(app));
		assertEquals("The list is empty\n", calculator(app));

		app.tapChild(R.id.ielvTabCalorii, "Carrot");
		assertEquals("Product added to the calculator", ShadowToast.getTextOfLatestToast());
		app.tapChild(R.id.ielvTabCalorii, "Apple");
		assertEquals("Carrot 0 0\nApple 0 0\nTotal 0 0\n", calculator(app));

		Dialog d = amount(app, 0, 1, 1);
		// Raw carrot at 200 shows 70 kcal, which is 35 per 100. Apple at 50 adds 23.5, so the
		// total row reads 250 and 93.5.
		assertEquals("Raw", text(d.getWindow().getDecorView(), R.id.itvDescriptionDialogFull));
		assertEquals("200", text(d.getWindow().getDecorView(), R.id.itvNumberDialogNumber));
		assertEquals("70", text(d.getWindow().getDecorView(), R.id.itvKCalDialogNumber));
		d.findViewById(R.id.ibOkProductsDialog).performClick();
		amount(app, 1, 2, 2, 2, 2, 2).findViewById(R.id.ibOkProductsDialog).performClick();
		app.settle();
		// Tapping Carrot again must neither add a second row nor reset its amount.
		app.tapChild(R.id.ielvTabCalorii, "Carrot");

		assertEquals("Carrot 200 70\nApple 50 23.5\nTotal 250 93.5\n", calculator(app));
		// pay = 1 marks the products in the calculator. In this data carrot has tab_id 1 and apple
		// has tab_id 5.
		assertEquals("1|200\n5|50\n", app.query("SELECT tab_id, number FROM mytablecalories WHERE pay = 1 ORDER BY tab_id"));
	}

	@Test
	public void clearAllEmptiesTheCalculatorAndItsEmptyRowOpensNoAmount() throws Exception {
		App app = open(false);
		app.tapChild(R.id.ielvTabCalorii, "Milk");
		app.tapChild(R.id.ielvTabCalorii, "Kefir");

		app.tap(R.id.iibFullTrashTabCalorii);
		assertEquals("The list is empty\n", calculator(app));
		assertEquals("0\n", app.query("SELECT count(*) FROM mytablecalories WHERE pay = 1"));

		// After clearing, tapping the empty-list row must open no dialog, so the latest dialog
		// stays the same object.
		Dialog before = ShadowDialog.getLatestDialog();
		app.tapRow(R.id.ilvProductTabCalorii, 0);
		assertTrue(ShadowDialog.getLatestDialog() == before);
	}

	@Test
	public void searchShowsOnlyMatchingProductsAndAnEmptyTermIsRefused() throws Exception {
		App app = open(false);
		app.tap(R.id.iibSearchTabCategory);
		// Confirming with no term typed shows a toast and stores no criterion row.
		ShadowDialog.getLatestDialog().findViewById(R.id.iibSearchButtonOkBySearchTablet).performClick();
		assertEquals("Enter a value", ShadowToast.getTextOfLatestToast());
		assertEquals("0\n", app.query("SELECT count(*) FROM mysearch"));
		ShadowDialog.getLatestDialog().dismiss();

		search(app, "an");

		// "an" matches only Banana and Orange, and groups with no match are hidden.
		assertEquals("(   2 ) Fruit: Banana Orange\n", catalogue(app));
	}

	@Test
	public void russianSearchShowsRussianGroupsWithTheirProducts() throws Exception {
		App app = open(true);

		// "ко" matches one product in each of three Russian groups, and an added product shows
		// before the Russian total row.
		search(app, "ко");

		assertEquals("(   1 ) Молочные продукты: Молоко\n(   1 ) Овощи: Морковь\n(   1 ) Фрукты: Яблоко\n", catalogue(app));
		app.tapChild(R.id.ielvTabCalorii, "Яблоко");
		assertTrue(calculator(app), calculator(app).startsWith("Яблоко 0 0\nИтого"));
	}
}
