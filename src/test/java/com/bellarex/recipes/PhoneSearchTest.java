/*
 * Drives the phone search screen through the App test helper. The by helper opens the search-type
 * dialog and picks an item by its position. The add helper types a term and confirms it. The
 * button and suggestions helpers read back the search button label and the autocomplete choices.
 * The tests build a list of criteria one step at a time and check the recipe count on the button
 * after each step. They then check the rows stored in mysearch, open the results and come back.
 */
package com.bellarex.recipes;

import static com.bellarex.recipes.PhoneCategoryTest.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneSearchTest {

	/**
	 * Taps the search-type button, clicks the dialog item at index type and settles. In the first
	 * test, 1 picks a category, 2 a cuisine and 3 an ingredient, as the suggestions and stored
	 * rows show.
	 */
	static App by(App app, int type) {
		app.tap(R.id.iibListSearch);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		return app.settle();
	}

	static App add(App app, String term) {
		((AutoCompleteTextView) app.current.findViewById(R.id.iactvSearchBySearch)).setText(term);
		return app.tap(R.id.iibSearchButtonOkBySearch);
	}

	static String button(App app) {
		Button b = app.current.findViewById(R.id.ibSearchRecipes);
		// A hidden button reads as an empty string, so "no criteria yet" is told apart from any
		// count.
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	static String suggestions(App app) {
		ListAdapter a = ((AutoCompleteTextView) app.current.findViewById(R.id.iactvSearchBySearch)).getAdapter();
		StringBuilder sb = new StringBuilder();
		// Each adapter item gets a trailing semicolon, so three cuisines give
		// "Italian;French;Russian;".
		for (int i = 0; i < a.getCount(); i++) sb.append(a.getItem(i)).append(';');
		return sb.toString();
	}

	@Test
	public void criteriaByNameCategoryCuisineAndIngredientCountAndShowTheirRecipes() throws Exception {
		App app = App.start(false, false).tap(R.id.iibSearchMainPhone);
		assertEquals("", button(app));

		add(by(app, 3), "Salt");
		assertEquals("Search: 3", button(app));
		by(app, 2);
		assertEquals("Italian;French;Russian;", suggestions(app));
		add(app, "Russian");
		assertEquals("Search: 2", button(app));
		add(by(app, 0), "beef");
		assertEquals("Search: 1", button(app));
		// Tapping row 2 of the criteria list removes the third term, beef. The count goes back
		// from 1 to 2, and no name row is left in the table.
		app.tapRow(R.id.ilvSimpleSearch, 2);
		assertEquals("Search: 2", button(app));
		by(app, 1);
		assertEquals("Soups;Salads;Main dishes;Desserts;", suggestions(app));
		add(add(app, "Salads"), "Main dishes");
		assertEquals("Search: 2", button(app));
		// Terms are stored lower-cased, one row per term, with the criterion type as its column
		// name.
		assertEquals("Ingredient=salt;Cuisine=russian;Category=salads;Category=main dishes;\n",
				app.query("SELECT group_concat(colum_name || '=' || search_value, ';') || ';' FROM mysearch"));

		app.tap(R.id.ibSearchRecipes);
		assertEquals(PhoneCategory.class, app.current.getClass());
		assertEquals("Beef stroganoff|state1|40 min||Main dishes\nOlivier salad|state1|60 min||Salads\n", PhoneCategoryTest.shown(app));

		// Coming back to search keeps all four stored criteria and the same count.
		app.tap(R.id.iibSearchCategory);
		assertEquals(PhoneSearch.class, app.current.getClass());
		assertEquals(4, ((ListView) app.current.findViewById(R.id.ilvSimpleSearch)).getAdapter().getCount());
		assertEquals("Search: 2", button(app));
	}

	@Test
	public void inRussianAnEmptyTermIsRefusedAndANameFindsItsRecipes() throws Exception {
		// An empty term only shows a toast and stores nothing. Matching ignores case, since "МУСС"
		// still finds the mousse.
		App app = App.start(false, true).tap(R.id.iibSearchMainPhone);
		add(app, "");
		assertEquals("Введите значение", ShadowToast.getTextOfLatestToast());
		assertEquals("0\n", app.query("SELECT count(*) FROM mysearch"));

		add(app, "Салат");
		assertEquals("Поиск: 1", button(app));
		add(app, "МУСС");
		assertEquals("Поиск: 2", button(app));
		app.tap(R.id.ibSearchRecipes);
		assertEquals("Салат оливье\nШоколадный мусс\n", names(app));
	}
}
