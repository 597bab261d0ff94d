package com.bellarex.recipes;

import static com.bellarex.recipes.PhoneMainTest.one;
import static com.bellarex.recipes.PhoneMainTest.sql;
import static com.bellarex.recipes.PhoneMainTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneCategoryTest {

	static String shown(App app) {
		ListView list = app.current.findViewById(R.id.ilvSimpleCategory);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> m = (Map<?, ?>) list.getAdapter().getItem(i);
			Object state = m.get("state"), image = m.get("image");
			sb.append(m.get("text")).append('|').append(state == null ? "" : app.current.getResources().getResourceEntryName((Integer) state))
					.append('|').append(String.valueOf(m.get("count")).trim()).append('|').append(m.get("added")).append('|').append(m.get("category"))
					.append(image instanceof Integer ? "|" + app.current.getResources().getResourceEntryName((Integer) image) : "").append('\n');
		}
		return sb.toString();
	}

	static String names(App app) {
		return shown(app).replaceAll("\\|.*", "");
	}

	static App openRow(App app, String name) {
		ListView list = app.current.findViewById(R.id.ilvSimpleMainPhone);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name_category"))) return tapRow(app, R.id.ilvSimpleMainPhone, i);
		throw new AssertionError(name + " not in " + app.rows(R.id.ilvSimpleMainPhone));
	}

	@Test
	public void listsRecipesWithStateAndTimeAndOpensOne() throws Exception {
		App.serverDown();
		App app = App.launch(false).settle().tap(R.id.iibMainLanguageEnglish);
		sql(app, "UPDATE myrecipes SET favorite = 1, view_rec = 1 WHERE rec_id = 4 AND language = 'en'");
		openRow(app, "All recipes");
		String added = "added: " + new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyyMMdd").parse(
				one(app, "SELECT date_add_rec FROM myrecipes WHERE rec_id = 3")));
		assertEquals("All recipes", ((TextView) app.current.findViewById(R.id.itvAppNameCategory)).getText().toString());
		assertEquals("Beef stroganoff|state8_1|40 min||Main dishes\n"
				+ "Chocolate mousse|state2|200 min|" + added + "|Desserts\n"
				+ "Minestrone|state1|60 min||Soups\n"
				+ "Olivier salad|state1|60 min||Salads\n", shown(app));

		tapRow(app, R.id.ilvSimpleCategory, 2);
		assertEquals(PhoneComposition.class, app.current.getClass());
		assertEquals("1", app.current.getIntent().getStringExtra("rec_id"));
		assertEquals("Minestrone", app.current.getIntent().getStringExtra("rec_name"));
		app.back();
		assertTrue(shown(app), shown(app).contains("Minestrone|state5|60 min||Soups"));
	}

	@Test
	public void specialListsInRussianShowTheirRecipesOrSayEmpty() throws Exception {
		App.serverDown();
		App app = App.launch(false).settle().tap(R.id.iibMainLanguageRussian);
		sql(app, "UPDATE myrecipes SET favorite = CASE rec_id WHEN 4 THEN 2 ELSE 1 END WHERE rec_id IN (1, 2, 4)");
		String[][] lists = { { "Избранное", "Минестроне\nСалат оливье\n" }, { "Приготовить позже", "Бефстроганов\n" },
				{ "Новые рецепты", "Шоколадный мусс\n" }, { "Уже приготовлено", "В этой категории нет рецептов\n" } };
		for (String[] list : lists) {
			openRow(app, list[0]);
			assertEquals(list[0], list[1], names(app));
			app.back();
		}
		openRow(app, "Уже приготовлено");
		tapRow(app, R.id.ilvSimpleCategory, 0);
		assertEquals(PhoneCategory.class, app.current.getClass());
	}

	@Test
	public void pagesAHundredRecipesAtATime() throws Exception {
		App.serverDown();
		App app = App.launch(false).settle().tap(R.id.iibMainLanguageEnglish);
		sql(app, "WITH RECURSIVE n(i) AS (SELECT 101 UNION ALL SELECT i + 1 FROM n WHERE i < 250) "
				+ "INSERT INTO myrecipes (rec_id, language, rec_name, rec_name_lower, category, category_lower, kitchen, kitchen_lower, time, date_add_rec) "
				+ "SELECT i, 'en', 'Soup ' || i, 'soup ' || i, 'Soups', 'soups', 'Italian', 'italian', 30, '20240101' FROM n");
		openRow(app, "Soups");
		String[] rows = shown(app).split("\n");
		assertEquals(101, rows.length);
		assertEquals("Minestrone|state1|60 min||Soups", rows[0]);
		assertEquals("Soup 199|state1|30 min||Soups", rows[99]);
		assertEquals("|black|||Next: 101 - 151|page_down", rows[100]);

		tapRow(app, R.id.ilvSimpleCategory, 100);
		rows = shown(app).split("\n");
		assertEquals(52, rows.length);
		assertEquals("|black|||Previous: 1 - 100|page_up", rows[0]);
		assertEquals("Soup 200|state1|30 min||Soups", rows[1]);
		assertEquals("Soup 250|state1|30 min||Soups", rows[51]);

		tapRow(app, R.id.ilvSimpleCategory, 0);
		assertEquals("Minestrone|state1|60 min||Soups", shown(app).split("\n")[0]);
	}
}
