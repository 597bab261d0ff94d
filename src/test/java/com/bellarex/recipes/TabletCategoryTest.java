/*
 * Tests the tablet recipe list. The first test inserts 120 extra recipes with empty chef.jpg files
 * and checks paging by a hundred with next and previous entries. It also checks recipe state
 * icons, opening a recipe and a search from the second page. The second test runs the search
 * dialog in Russian: it adds, removes and clears terms and refuses an empty search. The state
 * helper reads the resource name of a recipe's state icon, and the dialog helpers come from
 * TabletMainTest.
 */
package com.bellarex.recipes;

import static com.bellarex.recipes.TabletMainTest.add;
import static com.bellarex.recipes.TabletMainTest.click;
import static com.bellarex.recipes.TabletMainTest.open;
import static com.bellarex.recipes.TabletMainTest.remove;
import static com.bellarex.recipes.TabletMainTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabletCategoryTest {

	static String state(App app, int recId) {
		ImageView icon = app.current.findViewById(400000000 + recId);
		// The name comes from the resource the drawable was created from, so the check compares
		// image resources, not pixels.
		return app.current.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void listPagesByHundredShowsStatesAndOpensARecipe() throws Exception {
		App app = App.start(true, false);
		// Ids 101 to 220 plus the 4 bundled recipes make 124. The first page holds 100 recipes,
		// ending at Recipe 196, and the next entry reads 101 - 124.
		for (int i = 101; i <= 220; i++) {
			app.exec("INSERT INTO myrecipes (rec_id, language, rec_name, rec_name_lower, category, category_lower, date_add_rec)"
					+ " VALUES (?, 'en', ?, ?, 'Soups', 'soups', '20200101')", i, "Recipe " + i, "recipe " + i);
			File pictures = new File(app.current.getExternalCacheDir(), "folder/image/20200101/" + i);
			assertTrue(pictures.mkdirs() && new File(pictures, "chef.jpg").createNewFile());
		}

		String page = open(app, "All recipes").texts();
		assertTrue(page, page.startsWith("All recipes\nBeef stroganoff\n"));
		assertTrue(page, page.contains("Recipe 196\n") && !page.contains("Recipe 197\n") && page.endsWith("Next: 101 - 124\n"));
		// Before either recipe is opened, recipe 1 shows state_h1 and recipe 3 shows state_h2.
		assertEquals("state_h1", state(app, 1));
		assertEquals("state_h2", state(app, 3));

		// down and straight back up while the download task of the page below is still running
		App.serverUp();
		((View) TabletMainTest.find(app.current.getWindow().getDecorView(), "Next: 101 - 124").getParent()).performClick();
		// The next page shows a loading line while its photos download. Going straight back must
		// still list page one and fetch recipe 1's chef picture.
		page = app.texts();
		assertTrue(page, page.startsWith("All recipes\nLoading recipe photos\nPrevious: 1 - 100\nRecipe 197\n") && page.contains("Recipe 220\n"));
		assertFalse(page, page.contains("Minestrone"));
		assertTrue(open(app, "Previous: 1 - 100").texts(), app.texts().contains("Minestrone\n"));
		assertEquals("chef.jpg", PicturesTest.pictures(app, PicturesTest.date(app, 1) + "/1"));

		open(app, "Minestrone");
		assertTrue(app.current.toString(), app.current instanceof TabletComposition);
		assertEquals("1", app.current.getIntent().getStringExtra("rec_id"));
		app.back();
		// After recipe 1 has been opened and closed, its icon becomes state_h5.
		assertEquals("state_h5", state(app, 1));

		open(app, "Next: 101 - 124").tap(R.id.iibSearchTabCategory);
		click(app, add(app, ShadowDialog.getLatestDialog(), "Minestrone"), R.id.ibSearchRecipesTablet);
		// The search replaces the list with results, and each result shows its name, category and
		// time.
		assertEquals("Search results\nMinestrone\nSoups\n60 min\n", app.texts());
	}

	@Test
	public void searchDialogRefinesTheListInRussian() throws Exception {
		App app = App.start(true, true);
		assertTrue(open(app, "Все рецепты").texts(), app.texts().startsWith("Все рецепты\nБефстроганов\n"));

		app.tap(R.id.iibSearchTabCategory);
		Dialog d = ShadowDialog.getLatestDialog();
		Button search = d.findViewById(R.id.ibSearchRecipesTablet);
		add(app, d, "Салат");
		// Each added term updates the count: 1 after "Салат" and 2 after "МУСС", which matches
		// regardless of case.
		assertEquals("Поиск: 1", search.getText().toString());
		add(app, d, "МУСС");
		assertEquals("Поиск: 2", search.getText().toString());
		click(app, d, R.id.ibSearchRecipesTablet);
		assertFalse(d.isShowing());
		String page = app.texts();
		assertTrue(page, page.matches("(?s)Результаты поиска\nСалат оливье\n.*Шоколадный мусс\n.*"));
		assertFalse(page, page.contains("Минестроне"));

		app.tap(R.id.iibSearchTabCategory);
		d = add(app, ShadowDialog.getLatestDialog(), "Минестроне");
		search = d.findViewById(R.id.ibSearchRecipesTablet);
		assertEquals("Поиск: 3", search.getText().toString());
		// Removing the first term brings the count back to 2. Clearing all terms leaves the label
		// with no count.
		remove(app, d, 0);
		assertEquals("Поиск: 2", search.getText().toString());
		assertEquals("", rows(click(app, d, R.id.iibFullTrashSearchTablet)));
		assertEquals("Поиск", search.getText().toString());
		// Searching with no criteria shows a toast and leaves the previous results on screen.
		click(app, d, R.id.ibSearchRecipesTablet);
		assertEquals("Добавьте хотя бы одно условие поиска", ShadowToast.getTextOfLatestToast());
		assertEquals(page, app.texts());
	}
}
