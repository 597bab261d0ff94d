/*
 * Covers the first start. With the server down, the language panel is shown, and choosing English
 * opens the phone main screen with its groups. On a tablet, starting in English ends on
 * TabletMain.
 */
package com.bellarex.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunAsksTheLanguageThenOpensPhoneMainWithTheServerDown() throws Exception {
		App.serverDown();
		App app = App.launch(false).settle();
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.illMainLanguage).getVisibility());

		app.tap(R.id.iibMainLanguageEnglish);

		assertTrue(app.current.toString(), app.current instanceof PhoneMain);
		assertTrue(app.rows(R.id.ilvSimpleMainPhone), app.rows(R.id.ilvSimpleMainPhone).contains("Soups"));
	}

	@Test
	public void onATabletEnglishOpensTabletMain() throws Exception {
		App app = App.start(true, false);

		assertTrue(app.current.toString(), app.current instanceof TabletMain);
	}
}
