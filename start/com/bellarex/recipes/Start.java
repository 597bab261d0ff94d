package com.bellarex.recipes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: brings up the replacement recipe server (stubs/server) on a loopback port, sends the app's
 * SOAP hosts to it, launches DeliciousRecipes with the launcher intent in Robolectric, prints the texts of
 * the screen the app reaches and writes its screenshot to target/screen.png.
 * mvn -q test -Dtest=Start [-Dtablet=true] [-Dlang=en|ru]
 * -Dtablet=true runs on a tablet-sized screen (sw600dp); -Dlang taps that language on the first-run choice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		App.serverUp();
		App app = App.launch(Boolean.getBoolean("tablet")).settle();
		String lang = System.getProperty("lang", "");
		if (lang.equals("en")) app.tap(R.id.iibMainLanguageEnglish);
		if (lang.equals("ru")) app.tap(R.id.iibMainLanguageRussian);
		System.out.println("Screen: " + app.current.getClass().getSimpleName());
		System.out.println(app.texts());

		DisplayMetrics metrics = app.current.getResources().getDisplayMetrics();
		View root = app.current.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
