package com.bellarex.recipes;

import static com.bellarex.recipes.TabletCompositionTest.click;
import static com.bellarex.recipes.TabletCompositionTest.q;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabletCaloriiTest {

	static App open(int language) throws Exception {
		App.serverDown();
		App app = App.launch(true).settle().tap(language).tap(R.id.iibTableMainFull);
		assertTrue(app.current.toString(), app.current instanceof TabletCalorii);
		return app;
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String catalogue(App app) {
		ExpandableListView list = app.current.findViewById(R.id.ielvTabCalorii);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			sb.append(text(a.getGroupView(g, false, null, list), R.id.textGroup)).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++)
				sb.append(' ').append(text(a.getChildView(g, c, false, null, list), R.id.itvNameProduct));
			sb.append('\n');
		}
		return sb.toString();
	}

	static void add(App app, String product) {
		ExpandableListView list = app.current.findViewById(R.id.ielvTabCalorii);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				android.view.View row = a.getChildView(g, c, false, null, list);
				if (text(row, R.id.itvNameProduct).equals(product)) {
					list.expandGroup(g);
					list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
					app.settle();
					return;
				}
			}
		throw new AssertionError(product + " not in " + catalogue(app));
	}

	static String calculator(App app) {
		ListView list = app.current.findViewById(R.id.ilvProductTabCalorii);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> m = (Map<?, ?>) list.getAdapter().getItem(i);
			sb.append((m.get("text") + " " + m.get("number") + " " + m.get("kcal")).trim()).append('\n');
		}
		return sb.toString();
	}

	static Dialog amount(App app, int row, int... ups) {
		click(app, (ListView) app.current.findViewById(R.id.ilvProductTabCalorii), row);
		Dialog d = ShadowDialog.getLatestDialog();
		int[] up = { R.id.ibUpNumber1, R.id.ibUpNumber2, R.id.ibUpNumber3, R.id.ibUpNumber4 };
		for (int digit : ups) d.findViewById(up[digit]).performClick();
		return d;
	}

	static void search(App app, String term) {
		app.tap(R.id.iibSearchTabCategory);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.iactvSearchBySearchTablet)).setText(term);
		d.findViewById(R.id.iibSearchButtonOkBySearchTablet).performClick();
		d.findViewById(R.id.ibSearchRecipesTablet).performClick();
		app.settle();
	}

	@Test
	public void productsGoToTheCalculatorWithTheirAmountsAndATotal() throws Exception {
		App app = open(R.id.iibMainLanguageEnglish);
		assertEquals("(   4 ) Dairy: Butter Cottage cheese Kefir Milk\n(   4 ) Fruit: Apple Banana Orange Pear\n"
				+ "(   4 ) Vegetables: Carrot Cucumber Potato Tomato\n", catalogue(app));
		assertEquals("The list is empty\n", calculator(app));

		add(app, "Carrot");
		assertEquals("Product added to the calculator", ShadowToast.getTextOfLatestToast());
		add(app, "Apple");
		assertEquals("Carrot 0 0\nApple 0 0\nTotal 0 0\n", calculator(app));

		Dialog d = amount(app, 0, 1, 1);
		assertEquals("Raw", text(d.getWindow().getDecorView(), R.id.itvDescriptionDialogFull));
		assertEquals("200", text(d.getWindow().getDecorView(), R.id.itvNumberDialogNumber));
		assertEquals("70", text(d.getWindow().getDecorView(), R.id.itvKCalDialogNumber));
		d.findViewById(R.id.ibOkProductsDialog).performClick();
		amount(app, 1, 2, 2, 2, 2, 2).findViewById(R.id.ibOkProductsDialog).performClick();
		app.settle();

		assertEquals("Carrot 200 70\nApple 50 23.5\nTotal 250 93.5\n", calculator(app));
		assertEquals("1|200\n5|50\n", q(app, "SELECT tab_id, number FROM mytablecalories WHERE pay = 1 ORDER BY tab_id"));
	}

	@Test
	public void clearAllEmptiesTheCalculatorAndItsEmptyRowOpensNoAmount() throws Exception {
		App app = open(R.id.iibMainLanguageEnglish);
		add(app, "Milk");
		add(app, "Kefir");

		app.tap(R.id.iibFullTrashTabCalorii);
		assertEquals("The list is empty\n", calculator(app));
		assertEquals("0\n", q(app, "SELECT count(*) FROM mytablecalories WHERE pay = 1"));

		Dialog before = ShadowDialog.getLatestDialog();
		click(app, (ListView) app.current.findViewById(R.id.ilvProductTabCalorii), 0);
		assertTrue(ShadowDialog.getLatestDialog() == before);
	}

	@Test
	public void searchShowsOnlyMatchingProductsAndAnEmptyTermIsRefused() throws Exception {
		App app = open(R.id.iibMainLanguageEnglish);
		app.tap(R.id.iibSearchTabCategory);
		ShadowDialog.getLatestDialog().findViewById(R.id.iibSearchButtonOkBySearchTablet).performClick();
		assertEquals("Enter a value", ShadowToast.getTextOfLatestToast());
		assertEquals("0\n", q(app, "SELECT count(*) FROM mysearch"));
		ShadowDialog.getLatestDialog().dismiss();

		search(app, "an");

		assertEquals("(   2 ) Fruit: Banana Orange\n", catalogue(app));
	}

	@Test
	public void russianSearchShowsRussianGroupsWithTheirProducts() throws Exception {
		App app = open(R.id.iibMainLanguageRussian);

		search(app, "ко");

		assertEquals("(   1 ) Молочные продукты: Молоко\n(   1 ) Овощи: Морковь\n(   1 ) Фрукты: Яблоко\n", catalogue(app));
		add(app, "Яблоко");
		assertTrue(calculator(app), calculator(app).startsWith("Яблоко 0 0\nИтого"));
	}
}
