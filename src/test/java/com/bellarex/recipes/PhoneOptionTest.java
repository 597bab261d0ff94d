/*
 * Checks the settings screen: switching to Russian, grouping the main list by cuisine, the
 * download-all-images flag, the daily ad-view counter and the buttons that open other screens.
 * Each change is checked in the shared preferences and then in what the main and other screens
 * show.
 */
package com.bellarex.recipes;

import static com.bellarex.recipes.PhoneMainTest.groups;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneOptionTest {

	@Test
	public void languageSwitchTurnsSettingsAndTheWholeAppRussian() throws Exception {
		App app = App.start(false, false).tap(R.id.iibOptionMainPhone);
		// texts begins with the screen title, so its first line shows which language is in use.
		assertTrue(app.texts(), app.texts().startsWith("Settings\n"));

		app.tap(R.id.iibMainLanguageRussian);
		assertEquals("ru", app.prefs().getString("isLanguage", ""));
		assertTrue(app.texts(), app.texts().startsWith("Настройки\n"));
		// Settings shows how many recipes are stored, 4 here.
		assertTrue(app.texts(), app.texts().contains("Рецептов в списке: 4\n"));

		app.back();
		// The Russian word changes with the count: 0 рецептов, 1 рецепт, 4 рецепта.
		assertEquals("Избранное 0 рецептов;Приготовить позже 0 рецептов;Уже приготовлено 0 рецептов;Новые рецепты 1 рецепт;"
				+ "Все рецепты 4 рецепта;Супы 1 рецепт;Салаты 1 рецепт;Вторые блюда 1 рецепт;Десерты 1 рецепт;", groups(app));
		app.tapRow(R.id.ilvSimpleMainPhone, 5);
		assertTrue(app.rows(R.id.ilvSimpleCategory), app.rows(R.id.ilvSimpleCategory).contains("text=Минестроне"));
		app.back().tap(R.id.iibSearchMainPhone);
		assertTrue(app.texts(), app.texts().contains("Название рецепта\n"));
	}

	@Test
	public void groupingByCuisineAndTheImageFlagAreSavedAndFollowed() throws Exception {
		App app = App.start(false, true).tap(R.id.iibOptionMainPhone);
		app.tap(R.id.irbOptGroupingKitchen);
		assertFalse(app.prefs().getBoolean("isRecipesGrouping", true));
		app.tap(R.id.icbOptUploadAllImage);
		assertTrue(app.prefs().getBoolean("isDownloadAllImageToRecipes", false));
		// Checking the image flag shows a toast saying the change applies after a restart.
		assertEquals("Изменения вступят в силу после перезапуска приложения.", ShadowToast.getTextOfLatestToast());

		app.back();
		// Grouping by cuisine replaces the category rows, after the special rows, with cuisine
		// rows.
		assertEquals("Итальянская 1 рецепт;Французская 1 рецепт;Русская 2 рецепта;",
				groups(app).substring(groups(app).indexOf("Итальянская")));
		// Row 7 is the Russian cuisine, the third group after the five special rows, with its two
		// recipes.
		app.tapRow(R.id.ilvSimpleMainPhone, 7);
		String rows = app.rows(R.id.ilvSimpleCategory);
		assertEquals(rows, 2, rows.split("\n").length);
		assertTrue(rows, rows.contains("text=Бефстроганов") && rows.contains("text=Салат оливье"));

		// Unchecking the flag and choosing grouping by category restore both preferences and the
		// category rows.
		app.back().tap(R.id.iibOptionMainPhone).tap(R.id.icbOptUploadAllImage).tap(R.id.irbOptGroupingCaption);
		assertFalse(app.prefs().getBoolean("isDownloadAllImageToRecipes", true));
		assertTrue(app.prefs().getBoolean("isRecipesGrouping", false));
		app.back();
		assertTrue(groups(app), groups(app).endsWith("Супы 1 рецепт;Салаты 1 рецепт;Вторые блюда 1 рецепт;Десерты 1 рецепт;"));
	}

	@Test
	public void adViewsAreCountedAgainOnALaterDay() throws Exception {
		App app = App.start(false, false);
		// Seeds an earlier day with three views; a view on a later day restarts the count at 1
		// instead of raising it to 4.
		app.prefs().edit().putString("isViewPubDay", "20200101").putInt("isCountViewPubDay", 3).commit();
		app.tap(R.id.iibOptionMainPhone).tap(R.id.ibViewAdsOpt);
		assertEquals(1, app.prefs().getInt("isCountViewPubDay", 0));
	}

	@Test
	public void buttonsOpenBasketCalorieTableAndCollections() throws Exception {
		App app = App.start(false, false).tap(R.id.iibOptionMainPhone);
		app.tap(R.id.iibShopBasketOption);
		assertEquals(PhoneShopBasket.class, app.current.getClass());
		app.back().tap(R.id.iibTableOption);
		assertEquals(PhoneCalorii.class, app.current.getClass());
		app.back().tap(R.id.iibOurColectionOption);
		assertEquals(PhoneOurCollections.class, app.current.getClass());
		app.back();
		assertEquals(PhoneMain.class, app.current.getClass());
	}
}
