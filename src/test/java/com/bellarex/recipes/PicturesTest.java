/*
 * Checks that recipe and group pictures land in the external cache under
 * folder/image/<date>/<rec_id>. This covers the download-all option at start, the phone and tablet
 * main screens and an opened recipe. It also checks that a failed download offers retry and
 * continue-later buttons. The date helper reads a recipe's English date folder from the database,
 * pictures lists a folder's JPEG files in sorted order, and isJpeg tests a file's first two bytes.
 * Most tests turn the server on with App.serverUp before launch and settle.
 */
package com.bellarex.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	@Test
	public void startWithDownloadAllImagesSavesEveryRecipesPictures() throws Exception {
		// Turns on the download-all-images option in the settings before the app is relaunched.
		App app = App.start(false, false).tap(R.id.iibOptionMainPhone).tap(R.id.icbOptUploadAllImage);
		App.serverUp();
		app = App.launch(false);
		// The starting screen is kept because its progress text is checked after the app has moved
		// on to PhoneMain.
		Activity start = app.current;
		app.settle();

		assertTrue(app.current.toString(), app.current instanceof PhoneMain);
		// Recipe 3 has a fourth preparation step, so its folder holds one more picture than the
		// others.
		for (int rec = 1; rec <= 4; rec++)
			assertEquals("chef.jpg ingredient.jpg main.jpg prepar_1.jpg prepar_2.jpg prepar_3.jpg" + (rec == 3 ? " prepar_4.jpg" : ""),
					pictures(app, date(app, rec) + "/" + rec));
		assertEquals("Loading images: 4 / 4", ((TextView) start.findViewById(R.id.itvMainProgressBarText)).getText().toString());

		app = App.launch(false).settle();

		// After a complete download, the option's preference reads false at the next start.
		assertFalse(app.prefs().getBoolean("isDownloadAllImageToRecipes", true));
	}

	@Test
	public void downloadAllWithTheServerDownOffersRetryAndContinueLater() throws Exception {
		App app = App.start(false, false).tap(R.id.iibOptionMainPhone).tap(R.id.icbOptUploadAllImage);
		app = App.launch(false).settle();

		// Without serverUp the request fails, and the screen shows only the error and the two
		// buttons.
		assertEquals("Server request failed.\nRetry\nContinue later\n", app.texts());
		assertTrue(app.tap(R.id.ibUploadLaterMain).current instanceof PhoneMain);
	}

	@Test
	public void aPictureTheLastRecipeCannotSaveOffersRetryAndContinueLater() throws Exception {
		App app = App.start(false, false).tap(R.id.iibOptionMainPhone).tap(R.id.icbOptUploadAllImage);
		File folder = new File(app.current.getExternalCacheDir(), "folder/image/" + date(app, 4) + "/4");
		// Replacing the last recipe's folder with a plain file makes saving its pictures fail.
		assertTrue(folder.delete() && folder.createNewFile());
		App.serverUp();
		String texts = App.launch(false).settle().texts();

		assertTrue(texts, texts.startsWith("Could not save the image.\n") && texts.endsWith("\nRetry\nContinue later\n"));
	}

	@Test
	public void phoneMainFetchesMissingGroupPictures() throws Exception {
		App.serverUp();
		App app = App.launch(false).settle().tap(R.id.iibMainLanguageEnglish).tap(R.id.ibLaterMain);

		ListView list = (ListView) app.current.findViewById(R.id.ilvSimpleMainPhone);
		int tiles = 0;
		for (int i = 0; i < list.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			// Rows with rec_id 0 carry no picture. The five other rows must each point to an
			// existing JPEG.
			if (!"0".equals(String.valueOf(row.get("rec_id")))) {
				tiles++;
				assertTrue(row.toString(), isJpeg(new File(row.get("image").toString())));
			}
		}
		assertEquals(5, tiles);
	}

	@Test
	public void recipeOnThePhoneFetchesItsMissingPictures() throws Exception {
		App.serverUp();
		App app = App.launch(false).settle().tap(R.id.iibMainLanguageEnglish).tap(R.id.ibLaterMain);
		// The assertion expects these two taps to open recipe 1, whose date folder is 20230915.
		app.tapRow(R.id.ilvSimpleMainPhone, 5).tapRow(R.id.ilvSimpleCategory, 0);

		assertTrue(app.current.toString(), app.current instanceof PhoneComposition);
		assertEquals("chef.jpg ingredient.jpg main.jpg prepar_1.jpg prepar_2.jpg prepar_3.jpg", pictures(app, "20230915/1"));
	}

	@Test
	public void tabletMainFetchesMissingGroupPictures() throws Exception {
		App.serverUp();
		App app = App.launch(true).settle().tap(R.id.iibMainLanguageEnglish).tap(R.id.ibLaterMain);

		assertTrue(app.current.toString(), app.current instanceof TabletMain);
		// The tablet main screen fetches only each recipe's chef picture.
		for (int rec = 1; rec <= 4; rec++)
			assertEquals("chef.jpg", pictures(app, date(app, rec) + "/" + rec));
	}

	@Test
	public void recipeOnTheTabletFetchesItsMissingPictures() throws Exception {
		App.serverUp();
		App app = App.launch(true).settle().tap(R.id.iibMainLanguageEnglish).tap(R.id.ibLaterMain);
		app.tapTile(200000000 + 1).tapTile(300000000 + 1);

		assertTrue(app.current.toString(), app.current instanceof TabletComposition);
		assertEquals("chef.jpg ingredient.jpg main.jpg prepar_1.jpg prepar_2.jpg prepar_3.jpg", pictures(app, "20230915/1"));
	}

	static String date(App app, int recId) {
		return app.query("SELECT date_add_rec FROM myrecipes WHERE rec_id = ? AND language = 'en'", String.valueOf(recId)).trim();
	}

	static String pictures(App app, String folder) throws IOException {
		File dir = new File(app.current.getExternalCacheDir(), "folder/image/" + folder);
		String[] names = dir.list();
		// A folder that does not exist gives an empty string instead of an error.
		if (names == null) return "";
		Arrays.sort(names);
		StringBuilder sb = new StringBuilder();
		for (String name : names)
			if (isJpeg(new File(dir, name))) sb.append(sb.length() > 0 ? " " : "").append(name);
		return sb.toString();
	}

	static boolean isJpeg(File file) throws IOException {
		if (!file.exists()) return false;
		try (FileInputStream in = new FileInputStream(file)) {
			// JPEG data starts with the bytes 0xFF 0xD8. An empty file reads -1 and fails the
			// check.
			return in.read() == 0xFF && in.read() == 0xD8;
		}
	}
}
