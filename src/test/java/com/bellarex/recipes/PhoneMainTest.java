/*
 * Checks the main screen: the special lists and the category groups with recipe counts and plural
 * forms, keeping the list when the screen is recreated during loading, its buttons, and the basket
 * badge picture. Shown is put into the ImageLoader singleton by reflection, so displayImage calls
 * are recorded and no images are loaded. realLoader clears the singleton after every test.
 */
package com.bellarex.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhoneMainTest {

	static String groups(App app) {
		// One entry per group: its name, its count and the word chosen for that count, "recipe" or
		// "recipes", each ended by ";".
		return app.rows(R.id.ilvSimpleMainPhone, "", m -> m.get("name_category") + " " + m.get("count") + " " + m.get("recipes") + ";");
	}

	@Test
	public void showsSpecialListsAndCategoriesWithCountsAndOpensOne() throws Exception {
		App app = App.start(false, false);
		// Recs 1 and 2 get favorite 1, rec 3 gets 2 and rec 4 gets 3, which gives the counts 2, 1
		// and 1 checked below.
		app.exec("UPDATE myrecipes SET favorite = CASE rec_id WHEN 1 THEN 1 WHEN 2 THEN 1 WHEN 3 THEN 2 ELSE 3 END WHERE language = 'en'");
		app.tap(R.id.iibSearchMainPhone).back();

		assertEquals("Favourites 2 recipes;Cook later 1 recipe;Already cooked 1 recipe;New recipes 1 recipe;All recipes 4 recipes;"
				+ "Soups 1 recipe;Salads 1 recipe;Main dishes 1 recipe;Desserts 1 recipe;", groups(app));

		// Row 6 is Salads: the five special rows take indexes 0 to 4, and Soups is at index 5.
		app.tapRow(R.id.ilvSimpleMainPhone, 6);
		assertTrue(app.current.toString(), app.current instanceof PhoneCategory);
		assertEquals("Salads", app.current.getIntent().getStringExtra("name_category"));
		assertTrue(app.rows(R.id.ilvSimpleCategory), app.rows(R.id.ilvSimpleCategory).contains("text=Olivier salad"));
	}

	@Test
	public void listIsShownWhenTheScreenIsRecreatedWhileItLoads() throws Exception {
		App app = App.start(false, false);
		CountDownLatch gate = App.holdTasks();
		// The first recreation starts loading the list (held back by the gate), the second comes while it loads.
		ActivityController<?> main = app.screens.peek();
		main.recreate();
		main.recreate();
		gate.countDown();
		// Recreation makes a new activity instance, so current is pointed at it before settling.
		app.current = main.get();
		app.settle();

		assertEquals("Favourites 0 recipes;Cook later 0 recipes;Already cooked 0 recipes;New recipes 1 recipe;All recipes 4 recipes;"
				+ "Soups 1 recipe;Salads 1 recipe;Main dishes 1 recipe;Desserts 1 recipe;", groups(app));
	}

	@Test
	public void buttonsOpenSettingsBasketCalorieTableAndSearch() throws Exception {
		App app = App.start(false, false);
		int[] buttons = { R.id.iibOptionMainPhone, R.id.iibShopBasketMainPhone, R.id.iibTableCaloriiMainPhone, R.id.iibSearchMainPhone };
		Class<?>[] screens = { PhoneOption.class, PhoneShopBasket.class, PhoneCalorii.class, PhoneSearch.class };
		for (int i = 0; i < buttons.length; i++) {
			app.tap(buttons[i]);
			assertEquals(screens[i], app.current.getClass());
			app.back();
			assertEquals(PhoneMain.class, app.current.getClass());
		}
	}

	/** Records the picture each screen asks the image loader to put into a view. */
	static class Shown extends ImageLoader {
		/**
		 * Keyed by the view object, so of finds the picture given to whichever view the current
		 * screen has with that id; a later call for the same view replaces the earlier uri.
		 */
		final Map<ImageView, String> uri = new HashMap<ImageView, String>();

		@Override
		public void displayImage(String u, ImageView v) {
			uri.put(v, u);
		}

		String of(App app, int id) {
			return uri.get(app.current.findViewById(id));
		}
	}

	static Field loader() throws Exception {
		// The singleton lives in the private static field instance; setting it changes what
		// ImageLoader.getInstance returns.
		Field f = ImageLoader.class.getDeclaredField("instance");
		f.setAccessible(true);
		return f;
	}

	@After
	public void realLoader() throws Exception {
		loader().set(null, null);
	}

	@Test
	public void basketBadgeCountsDistinctProductsOnEveryScreen() throws Exception {
		Shown shown = new Shown();
		loader().set(null, shown);
		App app = App.start(false, false);
		assertEquals("drawable://" + R.drawable.shop_basket, shown.of(app, R.id.iibShopBasketMainPhone));

		app.tap(R.id.iibOptionMainPhone);
		for (int i = 1; i <= 17; i++)
			app.exec("INSERT INTO myshopbasket (rec_id, comp_id, comp_name, comp_count, comp_type) VALUES (900001, ?, ?, 1, 'g')", i, "product " + i);
		app.exec("INSERT INTO myshopbasket (rec_id, comp_id, comp_name, comp_count, comp_type) VALUES (1, 1, 'product 1', 2, 'g')");
		String seventeen = "drawable://" + R.drawable.shop_basket_17;
		// The rows are inserted while settings is open, so the main screen shows the new count on
		// return; settings and a category screen then show the same badge.
		app.back();
		assertEquals(seventeen, shown.of(app, R.id.iibShopBasketMainPhone));
		app.tap(R.id.iibOptionMainPhone);
		assertEquals(seventeen, shown.of(app, R.id.iibShopBasketOption));
		app.back();
		app.tapRow(R.id.ilvSimpleMainPhone, 5);
		assertEquals(seventeen, shown.of(app, R.id.iibShopBasketCategory));
	}
}
