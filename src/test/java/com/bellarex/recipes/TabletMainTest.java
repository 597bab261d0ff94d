/*
 * Robolectric tests of the tablet main screen through the App helper: a test starts the app, taps
 * tiles by label or buttons by view id, and compares the current screen's texts, one per line,
 * with expected strings. The helpers find a label by a depth-first search of the window's views
 * and drive the search dialog by its view ids, each tap followed by app.settle() so that the
 * assertions see the screen after the action has run.
 */
package com.bellarex.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabletMainTest {

	/** Taps the tile (or list tile) whose label is the given text. */
	static App open(App app, String label) {
		// Only the window of app.current is searched, not open dialogs; the failure message lists
		// the texts that screen does show.
		TextView t = find(app.current.getWindow().getDecorView(), label);
		if (t == null) throw new AssertionError("no tile " + label + " in\n" + app.texts());
		((View) t.getParent()).performClick();
		return app.settle();
	}

	/**
	 * Depth-first in child order, returning the first TextView whose whole text equals the given
	 * text, or null; a label shown twice matches its first occurrence.
	 */
	static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	static Dialog click(App app, Dialog d, int id) {
		d.findViewById(id).performClick();
		app.settle();
		return d;
	}

	static String texts(Dialog d) {
		return App.texts(d.getWindow().getDecorView());
	}

	static String rows(Dialog d) {
		return App.rows((ListView) d.findViewById(R.id.ilvSimpleSearchTablet), "", m -> m + "\n");
	}

	static Dialog remove(App app, Dialog d, int row) {
		app.tapRow((ListView) d.findViewById(R.id.ilvSimpleSearchTablet), row);
		return d;
	}

	/**
	 * Sets the term and presses OK; an empty term gives the 'Enter a value' toast instead of a
	 * row.
	 */
	static Dialog add(App app, Dialog d, String term) {
		((AutoCompleteTextView) d.findViewById(R.id.iactvSearchBySearchTablet)).setText(term);
		return click(app, d, R.id.iibSearchButtonOkBySearchTablet);
	}

	@Test
	public void tilesOpenTheirListsAndCountsRefreshOnReturn() throws Exception {
		App app = App.start(true, false);
		String grid = app.texts();
		// Each tile's label and count line are separate texts, and the count line ends with a
		// space, so the expected strings keep it.
		for (String tile : new String[] { "Favourites\nRecipes: 0 ", "Cook later\nRecipes: 0 ", "Already cooked\nRecipes: 0 ",
				"New recipes\nRecipes: 1 ", "All recipes\nRecipes: 4 ", "Soups\nRecipes: 1 ", "Salads\nRecipes: 1 ",
				"Main dishes\nRecipes: 1 ", "Desserts\nRecipes: 1 " })
			assertTrue(grid, grid.contains(tile));

		assertEquals("Salads\nOlivier salad\nSalads\n60 min\n", open(app, "Salads").texts());
		String list = open(app.back(), "New recipes").texts();
		assertTrue(list, list.startsWith("New recipes\nChocolate mousse\nDesserts\nAdded: "));
		for (String empty : new String[] { "Cook later", "Already cooked" })
			assertEquals(empty + "\nNo recipes in this category\n", open(app.back(), empty).texts());
		list = open(app.back(), "All recipes").texts();
		// (?s) lets .* cross lines, so the pattern fixes only the alphabetical order of the four
		// names.
		assertTrue(list, list.matches("(?s)All recipes\nBeef stroganoff\n.*Chocolate mousse\n.*Minestrone\n.*Olivier salad\n.*"));

		open(app, "Minestrone").tap(R.id.iibFavoritTabComposition);
		// Row 0 of the dialog the favourite button opens puts Minestrone in Favourites, as the
		// last assertion shows; two backs return to the grid.
		app.tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ilvSimpleDialogFavorit), 0).back().back();

		assertTrue(app.current.toString(), app.current instanceof TabletMain);
		// Favourites now counts 1, so the grid's counts are updated when it is returned to.
		assertTrue(app.texts(), app.texts().contains("Favourites\nRecipes: 1 \nCook later\nRecipes: 0 "));
		assertEquals("Favourites\nMinestrone\nSoups\n60 min\n", open(app, "Favourites").texts());
	}

	@Test
	public void searchDialogAddsRemovesClearsAndOpensTheResults() throws Exception {
		App app = App.start(true, false).tap(R.id.iibSearchMainFull);
		Dialog d = ShadowDialog.getLatestDialog();
		click(app, d, R.id.iibSearchButtonOkBySearchTablet);
		assertEquals("Enter a value", ShadowToast.getTextOfLatestToast());

		click(app, d, R.id.iibListSearchTablet);
		// Item 2 of the column list is the one rows later show as Cuisine, and the field then
		// suggests its 3 values.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		app.settle();
		AutoCompleteTextView term = d.findViewById(R.id.iactvSearchBySearchTablet);
		assertEquals(3, term.getAdapter().getCount());
		// Adding Russian twice leaves one row: a duplicate is dropped, and terms are stored
		// lower-cased.
		add(app, add(app, d, "Russian"), "Russian");
		add(app, d, "Italian");
		assertEquals("{search_value=russian, id_image=" + R.drawable.minus + ", colum_name=Cuisine}\n"
				+ "{search_value=italian, id_image=" + R.drawable.minus + ", colum_name=Cuisine}\n", rows(d));
		Button search = d.findViewById(R.id.ibSearchRecipesTablet);
		// Terms of one column match either way: Russian gives 2 recipes and Italian 1, so 3.
		assertEquals("Search: 3", search.getText().toString());
		assertEquals(2, ((ListView) d.findViewById(R.id.ilvSimpleSearchTablet)).getChildCount());

		remove(app, d, 1);
		assertEquals("Search: 2", search.getText().toString());
		click(app, d, R.id.ibSearchRecipesTablet);
		assertTrue(app.current.toString(), app.current instanceof TabletCategory);
		assertTrue(app.texts(), app.texts().matches("(?s)Search results\nBeef stroganoff\n.*Olivier salad\n.*"));
		assertFalse(app.texts(), app.texts().contains("Minestrone"));

		app.back().tap(R.id.iibSearchMainFull);
		d = add(app, ShadowDialog.getLatestDialog(), "Mousse");
		// The russian condition outlived the closed dialog, and the new term goes to the Recipe
		// name column.
		assertTrue(rows(d), rows(d).matches("\\{search_value=russian, [^\n]*\n\\{search_value=mousse, [^\n]*colum_name=Recipe name}\n"));
		search = d.findViewById(R.id.ibSearchRecipesTablet);
		// No Russian recipe matches mousse, so conditions of different columns must all hold,
		// giving 0.
		assertEquals("Search: 0", search.getText().toString());
		assertEquals("", rows(click(app, d, R.id.iibFullTrashSearchTablet)));
		assertEquals("Search", search.getText().toString());
		click(app, d, R.id.ibSearchRecipesTablet);
		assertEquals("Add at least one search condition", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsDialogInRussian() throws Exception {
		// local noon, so that the 10-minute ad cooldown never runs past midnight
		TimeZone zone = TimeZone.getDefault();
		// Moves local time to about noon: at 20:00 UTC the zone becomes GMT-08:00, at 03:00 UTC
		// GMT+09:00; the finally block restores the old zone.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
		try {
			App app = App.start(true, true);
			// two ads were watched on an earlier day, and the app stayed open
			app.prefs().edit().putString("isViewPubDay", "20200101").putInt("isCountViewPubDay", 2).commit();
			app.tap(R.id.iibOptionMainFull);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(texts(d), texts(d).endsWith("Рецептов в списке: 4\n"));
			Button ads = d.findViewById(R.id.ibViewAdsTablet);
			// The count of 2 from the earlier day is not carried into today, so it shows 0.
			assertEquals("Посмотреть рекламу ( 0 ) ", ads.getText().toString());
			click(app, d, R.id.ibViewAdsTablet);
			assertFalse(d.isShowing());

			app.tap(R.id.iibOptionMainFull);
			d = ShadowDialog.getLatestDialog();
			ads = d.findViewById(R.id.ibViewAdsTablet);
			// One ad later the button is disabled for the cooldown and the count is 1, also read
			// back from the preferences at the end.
			assertFalse(ads.isEnabled());
			assertEquals("Посмотреть рекламу ( 1 ) ", ads.getText().toString());
			assertTrue(texts(d), texts(d).contains("Следующая реклама будет доступна через"));
			click(app, d, R.id.icbOptUploadAllImageTablet);
			assertEquals("Изменения вступят в силу после перезапуска приложения.", ShadowToast.getTextOfLatestToast());
			click(app, d, R.id.irbOptGroupingKitchenTablet);
			// Grouping by cuisine rebuilds the grid at once: 1 Italian, 1 French and 2 Russian
			// make up the 4 recipes.
			assertTrue(app.texts(), app.texts().contains("Все рецепты\nРецептов: 4 \nИтальянская\nРецептов: 1 \nФранцузская\nРецептов: 1 \nРусская\nРецептов: 2 "));
			String russian = open(app, "Русская").texts();
			assertTrue(russian, russian.matches("(?s)Русская\nБефстроганов\n.*Салат оливье\n.*") && !russian.contains("Минестроне"));
			app.back();

			app.tap(R.id.iibOptionMainFull);
			click(app, ShadowDialog.getLatestDialog(), R.id.iibMainLanguageEnglishTablet);
			assertTrue(app.texts(), app.texts().contains("All recipes\nRecipes: 4 \nItalian\nRecipes: 1 "));
			SharedPreferences prefs = app.prefs();
			assertEquals("en", prefs.getString("isLanguage", ""));
			// Each default is the opposite of the expected value, so a key that was never written
			// fails.
			assertFalse(prefs.getBoolean("isRecipesGrouping", true));
			assertTrue(prefs.getBoolean("isDownloadAllImageToRecipes", false));
			assertEquals(1, prefs.getInt("isCountViewPubDay", 0));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void buttonsOpenCollectionsBasketAndCalorieTable() throws Exception {
		App app = App.start(true, false);
		assertTrue(app.tap(R.id.iibOurColectioMainFull).current instanceof TabletOurCollections);
		assertTrue(app.back().tap(R.id.iibShopBasketMainFull).current instanceof TabletShopBasket);
		assertTrue(app.back().tap(R.id.iibTableMainFull).current instanceof TabletCalorii);
	}
}
