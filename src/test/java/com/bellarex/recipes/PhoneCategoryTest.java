/*
 * Checks the recipe list opened from a main-screen group: each row's title, state icon, cooking
 * time, added date and category, opening a recipe, the special lists in Russian, and paging
 * through a long list. shown flattens every row into one pipe-separated line, and names keeps only
 * the titles. Each test changes the database with SQL before tapping a list.
 */
package com.bellarex.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneCategoryTest {

	static String shown(App app) {
		Resources r = app.current.getResources();
		// Icons are printed by resource entry name, and an absent state prints as empty. The image
		// is added only when it is an Integer, so recipe rows end after the category and paging
		// rows end with their arrow.
		return app.rows(R.id.ilvSimpleCategory, "", m -> m.get("text") + "|" + (m.get("state") == null ? "" : r.getResourceEntryName((Integer) m.get("state")))
				+ "|" + String.valueOf(m.get("count")).trim() + "|" + m.get("added") + "|" + m.get("category")
				+ (m.get("image") instanceof Integer ? "|" + r.getResourceEntryName((Integer) m.get("image")) : "") + "\n");
	}

	static String names(App app) {
		// Drops everything from the first "|" on each line; "." does not match "\n", so the line
		// breaks stay.
		return shown(app).replaceAll("\\|.*", "");
	}

	@Test
	public void listsRecipesWithStateAndTimeAndOpensOne() throws Exception {
		App app = App.start(false, false);
		app.exec("UPDATE myrecipes SET favorite = 1, view_rec = 1 WHERE rec_id = 4 AND language = 'en'");
		app.tapRow(R.id.ilvSimpleMainPhone, "All recipes");
		// The stored date is parsed as yyyyMMdd and printed as dd.MM.yyyy, so the expected text
		// follows whatever date the database holds.
		String added = "added: " + new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyyMMdd").parse(
				app.query("SELECT date_add_rec FROM myrecipes WHERE rec_id = 3 LIMIT 1").trim()));
		assertEquals("All recipes", ((TextView) app.current.findViewById(R.id.itvAppNameCategory)).getText().toString());
		assertEquals("Beef stroganoff|state8_1|40 min||Main dishes\n"
				+ "Chocolate mousse|state2|200 min|" + added + "|Desserts\n"
				+ "Minestrone|state1|60 min||Soups\n"
				+ "Olivier salad|state1|60 min||Salads\n", shown(app));

		app.tapRow(R.id.ilvSimpleCategory, 2);
		assertEquals(PhoneComposition.class, app.current.getClass());
		assertEquals("1", app.current.getIntent().getStringExtra("rec_id"));
		assertEquals("Minestrone", app.current.getIntent().getStringExtra("rec_name"));
		app.back();
		// Returning from the opened recipe changes its icon from state1 to state5, because opening
		// a recipe sets view_rec.
		assertTrue(shown(app), shown(app).contains("Minestrone|state5|60 min||Soups"));
	}

	@Test
	public void specialListsInRussianShowTheirRecipesOrSayEmpty() throws Exception {
		App app = App.start(false, true);
		// Rec 4 gets favorite 2 and recs 1 and 2 get favorite 1. The loop expects the favorite-1
		// recipes under Favourites, rec 4 under Cook later, and the placeholder row where no
		// recipe has a matching value.
		app.exec("UPDATE myrecipes SET favorite = CASE rec_id WHEN 4 THEN 2 ELSE 1 END WHERE rec_id IN (1, 2, 4)");
		String[][] lists = { { "Избранное", "Минестроне\nСалат оливье\n" }, { "Приготовить позже", "Бефстроганов\n" },
				{ "Новые рецепты", "Шоколадный мусс\n" }, { "Уже приготовлено", "В этой категории нет рецептов\n" } };
		for (String[] list : lists) {
			app.tapRow(R.id.ilvSimpleMainPhone, list[0]);
			assertEquals(list[0], list[1], names(app));
			app.back();
		}
		app.tapRow(R.id.ilvSimpleMainPhone, "Уже приготовлено");
		// Tapping the placeholder row leaves the list screen current.
		app.tapRow(R.id.ilvSimpleCategory, 0);
		assertEquals(PhoneCategory.class, app.current.getClass());
	}

	@Test
	public void pagesAHundredRecipesAtATime() throws Exception {
		App app = App.start(false, false);
		// Adds 150 soups, numbered 101 to 250, with a recursive CTE, so Soups holds 151 recipes
		// counting Minestrone.
		app.exec("WITH RECURSIVE n(i) AS (SELECT 101 UNION ALL SELECT i + 1 FROM n WHERE i < 250) "
				+ "INSERT INTO myrecipes (rec_id, language, rec_name, rec_name_lower, category, category_lower, kitchen, kitchen_lower, time, date_add_rec) "
				+ "SELECT i, 'en', 'Soup ' || i, 'soup ' || i, 'Soups', 'soups', 'Italian', 'italian', 30, '20240101' FROM n");
		app.tapRow(R.id.ilvSimpleMainPhone, "Soups");
		String[] rows = shown(app).split("\n");
		// A page holds 100 recipes plus a Next row: Minestrone, then Soup 101 through Soup 199 at
		// index 99.
		assertEquals(101, rows.length);
		assertEquals("Minestrone|state1|60 min||Soups", rows[0]);
		assertEquals("Soup 199|state1|30 min||Soups", rows[99]);
		assertEquals("|black|||Next: 101 - 151|page_down", rows[100]);

		app.tapRow(R.id.ilvSimpleCategory, 100);
		rows = shown(app).split("\n");
		// The second page is a Previous row followed by the remaining 51 recipes, Soup 200 to Soup
		// 250.
		assertEquals(52, rows.length);
		assertEquals("|black|||Previous: 1 - 100|page_up", rows[0]);
		assertEquals("Soup 200|state1|30 min||Soups", rows[1]);
		assertEquals("Soup 250|state1|30 min||Soups", rows[51]);

		// Tapping the Previous row brings back the first page.
		app.tapRow(R.id.ilvSimpleCategory, 0);
		assertEquals("Minestrone|state1|60 min||Soups", shown(app).split("\n")[0]);
	}
}
