/*
 * Shows a portrait calorie table from mytablecalories. On every resume it refreshes the basket
 * icon from myshopbasket and rebuilds the list: one row per selected product with values scaled by
 * its gram amount, then one summary row. Tapping a product row opens a dialog whose four digit
 * fields form the amount. The step buttons and EditDate preview the scaled values through a
 * parameterised query, and OK writes the amount and reloads the list. Every database use opens the
 * helper's writable database, reads or writes, and closes it again.
 */
package com.bellarex.recipes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Phone portrait calorie calculator, the calculator half of TabletCalorii. It lists the
 * mytablecalories rows with pay = 1, their values scaled to the amount in number (grams), and a
 * Total row. The catalogue is PhoneProducts, which puts products in with pay = 1 and number = 0,
 * so the list is reloaded on every resume. The Total row and the "list is empty" row have an empty
 * tab id, and taps on them do nothing.
 */
public class PhoneCalorii extends Activity implements View.OnClickListener {
	/**
	 * Language code from preferences, "en" when none is saved; being static, it keeps the value
	 * read by the last onCreate.
	 */
	public static String isLanguage = "";

	ImageButton ibBackCalorii, ibAddProductCalorii, ibShopBasketCalorii, ibFullTrashCalorii;
	ListView lvProductCalorii;
	DBHelper dbHelper;
	/**
	 * Resources whose configuration locale is isLanguage; every string on this screen comes from
	 * it, while drawables are looked up by name through getResources().
	 */
	Resources localResources;

	/**
	 * Keys of each row map; the from and to arrays in LoadFirstExecut pair them in order with
	 * item_table_calorii view ids.
	 */
	final String ATTRIBUTE_NAME_IMAGE = "image";
	final String ATTRIBUTE_NAME_TAB_ID = "tab_id";
	final String ATTRIBUTE_NAME_TEXT = "text";
	final String ATTRIBUTE_NAME_WATER = "water";
	final String ATTRIBUTE_NAME_PROTEINS = "proteins";
	final String ATTRIBUTE_NAME_FATS = "fats";
	final String ATTRIBUTE_NAME_CARBO = "cardbo";
	final String ATTRIBUTE_NAME_KCAL = "kcal";
	final String ATTRIBUTE_NAME_NUMBER = "number";
	final String ATTRIBUTE_NAME_WEIGHT = "weight";

	/**
	 * Select list of the values per 100 g scaled to amount grams, rounded to 1 decimal and kCal to
	 * whole numbers as in the tablet's amount dialog. amount is the column number or a parameter.
	 */
	static String Scaled(String amount) {
		// With number 150 and water 80 per 100 g, water becomes round(80 * 150 / 100.0, 1) =
		// 120.0. The 100.0 keeps the division real, so 7 per 100 g at 33 g gives 2.3 instead of 2.
		return "round(water * " + amount + " / 100.0, 1) water, round(proteins * " + amount + " / 100.0, 1) proteins, "
				+ "round(fats * " + amount + " / 100.0, 1) fats, round(carbohydrates * " + amount + " / 100.0, 1) carbohydrates, "
				+ "round(kCal * " + amount + " / 100.0, 0) kCal";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.phone_calorii);

		// Closed in onStop; each method below reopens it with getWritableDatabase.
		dbHelper = new DBHelper(this);

		ibBackCalorii = (ImageButton) findViewById(R.id.iibBackCalorii);
		ibAddProductCalorii = (ImageButton) findViewById(R.id.iibAddProductCalorii);
		ibShopBasketCalorii = (ImageButton) findViewById(R.id.iibShopBasketCalorii);
		ibFullTrashCalorii = (ImageButton) findViewById(R.id.iibFullTrashCalorii);
		lvProductCalorii = (ListView) findViewById(R.id.ilvProductCalorii);

		ibBackCalorii.setImageResource(getResources().getIdentifier("back", "drawable", getPackageName()));

		ibBackCalorii.setOnClickListener(this);
		ibAddProductCalorii.setOnClickListener(this);
		ibShopBasketCalorii.setOnClickListener(this);
		ibFullTrashCalorii.setOnClickListener(this);
		lvProductCalorii.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<?, ?> mc = (Map<?, ?>) parent.getItemAtPosition(position);
				// Product rows hold tab_id as an Integer, whose text is never empty; the other
				// rows hold "".
				String TabId = mc.get(ATTRIBUTE_NAME_TAB_ID).toString();
				if (TabId.length() > 0)
					ShowDialog(TabId, mc.get(ATTRIBUTE_NAME_TEXT).toString(), mc.get(ATTRIBUTE_NAME_NUMBER).toString());
			}
		});

		// This is the name of the default preferences file, so the same settings that
		// PreferenceManager gives are read here.
		SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		isLanguage = myPrefs.getString("isLanguage", "en");
		Resources baseResources = getResources();
		Locale locale = new Locale(isLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Only strings fetched through localResources follow the chosen language. The fixed header
		// texts of the layout are overwritten from it just below.
		localResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), config);

		// idText[i] gets the string idString[i], so both arrays must keep the same length and
		// order.
		int[] idText = { R.id.itvAppNameCalorii, R.id.itvListCalorii, R.id.itvWaterCalorii, R.id.itvProteinsCalorii,
				R.id.itvFatsCalorii, R.id.itvCarbohydratesCalorii, R.id.itvKCalCalorii };
		int[] idString = { R.string.table_calorii, R.string.list_products, R.string.water, R.string.proteins,
				R.string.fats, R.string.carbohydrates, R.string.kcal };
		for (int i = 0; i < idText.length; i++)
			((TextView) findViewById(idText[i])).setText(localResources.getString(idString[i]));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The basket count is refreshed as well, since the basket screen opened from here can
		// change it.
		setCountProductBasket(ibShopBasketCalorii);
		LoadFirstExecut();
	}

	private boolean isEnglish() {
		// Tests the language resource resolved through localResources rather than isLanguage
		// itself; anything other than "en" selects the _ru columns.
		return localResources.getString(R.string.language).compareTo("en") == 0;
	}

	private void LoadFirstExecut() {
		ArrayList<Map<String, Object>> datab = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String product = isEnglish() ? "product_en" : "product_ru";
		// number is selected scaled through Scaled and also raw, for the weight cell and later for
		// the dialog's starting amount. Rows are ordered by the displayed name.
		Cursor c = db.rawQuery("SELECT tab_id, " + product + " product, " + Scaled("number") + ", number FROM mytablecalories WHERE pay = 1 ORDER BY " + product, null);
		// The do/while runs only after moveToFirst succeeds, so an empty result adds no rows.
		if (c.moveToFirst()) do
		{
			Map<String, Object> mb = RowMap(c, localResources.getString(R.string.weight));
			// tab_id 7 gives the drawable tc_0007; getIdentifier returns 0 when no drawable has
			// that name.
			mb.put(ATTRIBUTE_NAME_IMAGE, getResources().getIdentifier("tc_" + String.format("%04d", c.getInt(c.getColumnIndex("tab_id"))), "drawable", getPackageName()));
			mb.put(ATTRIBUTE_NAME_TAB_ID, c.getInt(c.getColumnIndex("tab_id")));
			mb.put(ATTRIBUTE_NAME_TEXT, c.getString(c.getColumnIndex("product")));
			datab.add(mb);
		} while (c.moveToNext());
		c.close();

		Map<String, Object> mb;
		// With no product at pay = 1, one row with the empty-list text takes the place of the
		// Total row, and its value keys stay unset.
		if (datab.isEmpty())
		{
			mb = new HashMap<String, Object>();
			mb.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.the_list_is_empty));
		}
		else
		{
			// Sums the already rounded row values, so rows of 2.34 shown as 2.3 each give a Total
			// of 4.6, not the 4.7 the unrounded sum would round to.
			Cursor ct = db.rawQuery("SELECT sum(water) water, sum(proteins) proteins, sum(fats) fats, sum(carbohydrates) carbohydrates, "
					+ "sum(kCal) kCal, sum(number) number FROM (SELECT " + Scaled("number") + ", number FROM mytablecalories WHERE pay = 1)", null);
			// An aggregate query without GROUP BY yields exactly one row, so moveToFirst succeeds.
			ct.moveToFirst();
			mb = RowMap(ct, localResources.getString(R.string.weight));
			ct.close();
			mb.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.total));
		}
		mb.put(ATTRIBUTE_NAME_IMAGE, R.drawable.black);
		mb.put(ATTRIBUTE_NAME_TAB_ID, "");
		datab.add(mb);
		db.close();

		String[] from = new String[] { ATTRIBUTE_NAME_IMAGE, ATTRIBUTE_NAME_TAB_ID, ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_NUMBER, ATTRIBUTE_NAME_WATER, ATTRIBUTE_NAME_PROTEINS, ATTRIBUTE_NAME_FATS, ATTRIBUTE_NAME_CARBO, ATTRIBUTE_NAME_KCAL, ATTRIBUTE_NAME_WEIGHT };
		int[] to = new int[] { R.id.iivImgProduct, R.id.itvTabIdTableCalorii, R.id.itvNameProduct, R.id.itvNumberProduct, R.id.itvWaterTableCalorii, R.id.itvProteinsTableCalorii, R.id.itvFatsTableCalorii, R.id.itvCarbohydratesTableCalorii, R.id.itvKCalTableCalorii, R.id.itvWeightProduct };
		// A new adapter replaces the list each time, and the Total or empty row is last because it
		// is appended after the product loop.
		lvProductCalorii.setAdapter(new SimpleAdapter(this, datab, R.layout.item_table_calorii, from, to));
	}

	/**
	 * Reads columns by name, so the cursor must have water, proteins, fats, carbohydrates, kCal
	 * and number. Both the product query and the total query alias their columns to these names.
	 * Values stay as the text SQLite returns, e.g. 120.0.
	 */
	private Map<String, Object> RowMap(Cursor c, String weight) {
		Map<String, Object> mb = new HashMap<String, Object>();
		mb.put(ATTRIBUTE_NAME_WATER, c.getString(c.getColumnIndex("water")));
		mb.put(ATTRIBUTE_NAME_PROTEINS, c.getString(c.getColumnIndex("proteins")));
		mb.put(ATTRIBUTE_NAME_FATS, c.getString(c.getColumnIndex("fats")));
		mb.put(ATTRIBUTE_NAME_CARBO, c.getString(c.getColumnIndex("carbohydrates")));
		mb.put(ATTRIBUTE_NAME_KCAL, c.getString(c.getColumnIndex("kCal")));
		mb.put(ATTRIBUTE_NAME_NUMBER, c.getString(c.getColumnIndex("number")));
		mb.put(ATTRIBUTE_NAME_WEIGHT, weight);
		return mb;
	}

	/**
	 * Amount editor on tablet_dialog: values per 100 g, the amount as four digits (0-9999 g) with
	 * up/down buttons, and a preview of the values for that amount. OK stores the amount and
	 * reloads the list.
	 */
	private void ShowDialog(final String TabId, String NameProduct, String NumberProduct) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.tablet_dialog);
		dialog.setTitle(localResources.getString(R.string.products));

		SQLiteDatabase dbc = dbHelper.getWritableDatabase();
		// Unscaled values per 100 g. cst.getString(i) below relies on the first five columns
		// following the order of idCount.
		Cursor cst = dbc.rawQuery("SELECT water, proteins, fats, carbohydrates, kCal, description_en, description_ru FROM mytablecalories WHERE pay = 1 and tab_id = ?", new String[] { TabId });
		if (cst.moveToFirst())
		{
			int[] idCount = { R.id.itvWaterDialogCount, R.id.itvProteinsDialogCount, R.id.itvFatsDialogCount, R.id.itvCarbohydratesDialogCount, R.id.itvKCalDialogCount };
			for (int i = 0; i < idCount.length; i++)
				((TextView) dialog.findViewById(idCount[i])).setText(cst.getString(i));
			((TextView) dialog.findViewById(R.id.itvDescriptionDialogFull)).setText(cst.getString(cst.getColumnIndex(isEnglish() ? "description_en" : "description_ru")));
		}
		cst.close();
		dbc.close();

		((ImageView) dialog.findViewById(R.id.iivTabCaloriiDialog)).setImageResource(getResources().getIdentifier("tc_" + String.format("%04d", Integer.valueOf(TabId)), "drawable", getPackageName()));
		((TextView) dialog.findViewById(R.id.itvProductsDialog)).setText(NameProduct);

		// "150" becomes the digits 0, 1, 5, 0; text that does not parse gives 0000
		String s = "0000";
		try {
			s = String.format("%04d", Integer.valueOf(NumberProduct));
		} catch (Exception ex) {
		}
		final EditText[] etNumber = { (EditText) dialog.findViewById(R.id.ietNumber1), (EditText) dialog.findViewById(R.id.ietNumber2),
				(EditText) dialog.findViewById(R.id.ietNumber3), (EditText) dialog.findViewById(R.id.ietNumber4) };
		int[] idUp = { R.id.ibUpNumber1, R.id.ibUpNumber2, R.id.ibUpNumber3, R.id.ibUpNumber4 };
		int[] idDown = { R.id.ibDownNumber1, R.id.ibDownNumber2, R.id.ibDownNumber3, R.id.ibDownNumber4 };
		// Each field gets one character of s, and each digit gets its own up and down handlers
		// bound to its index.
		for (int i = 0; i < 4; i++)
		{
			etNumber[i].setText(s.substring(i, i + 1));
			SetStepButton(dialog, idUp[i], etNumber, i, 1, TabId);
			SetStepButton(dialog, idDown[i], etNumber, i, -1, TabId);
		}
		// The preview starts from the stored amount before any button is pressed.
		EditDate(GetNumber(etNumber), dialog, TabId);

		dialog.findViewById(R.id.ibOkProductsDialog).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The amount is read from the fields when OK is tapped, so typed digits count as
				// well. It is saved before the list reloads, which makes the new row values show.
				UpdateNumberProduct(TabId, GetNumber(etNumber));
				LoadFirstExecut();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Up stops at 9 and down at 0, with no carry into the next digit; only the preview changes.
	 */
	private void SetStepButton(final Dialog dialog, int idButton, final EditText[] etNumber, final int digit, final int step, final String TabId) {
		dialog.findViewById(idButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int num = 0;
				try {
					// A field holding text that does not parse resets to 0. With 9 and step 1,
					// min(9, 10) keeps 9.
					num = Math.max(0, Math.min(9, Integer.valueOf(etNumber[digit].getText().toString().trim()) + step));
				} catch (Exception ex) {
				}
				etNumber[digit].setText(String.valueOf(num));
				EditDate(GetNumber(etNumber), dialog, TabId);
			}
		});
	}

	private int GetNumber(EditText[] etNumber) {
		try {
			// Fields 0, 1, 5, 0 join to "0150", which gives 150. An emptied field shortens the
			// string, so "015" gives 15, and any non-digit gives 0.
			return Integer.valueOf(etNumber[0].getText().toString() + etNumber[1].getText().toString() + etNumber[2].getText().toString() + etNumber[3].getText().toString());
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Preview only: shows iNumber and the values for it, nothing is saved.
	 */
	private void EditDate(int iNumber, Dialog dialog, String TabId) {
		((TextView) dialog.findViewById(R.id.itvNumberDialogNumber)).setText(String.valueOf(iNumber));
		SQLiteDatabase dbc = dbHelper.getWritableDatabase();
		// The numbered parameters let one bound amount fill all five places in Scaled. The amount
		// is bound as text, and SQLite's arithmetic converts it to a number.
		Cursor cst = dbc.rawQuery("SELECT " + Scaled("?1") + " FROM mytablecalories WHERE pay = 1 and tab_id = ?2",
				new String[] { String.valueOf(iNumber), TabId });
		if (cst.moveToFirst())
		{
			int[] idNumber = { R.id.itvWaterDialogNumber, R.id.itvProteinsDialogNumber, R.id.itvFatsDialogNumber, R.id.itvCarbohydratesDialogNumber, R.id.itvKCalDialogNumber };
			for (int i = 0; i < idNumber.length; i++)
				((TextView) dialog.findViewById(idNumber[i])).setText(cst.getString(i));
		}
		cst.close();
		dbc.close();
	}

	/**
	 * Matches on tab_id alone and writes only number, so pay keeps its value.
	 */
	private void UpdateNumberProduct(String TabId, int number) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("number", number);
		db.update("mytablecalories", cv, "tab_id = ?", new String[] { TabId });
		db.close();
	}

	/**
	 * Basket icon by the number of distinct (comp_name, comp_type) pairs: shop_basket for 0,
	 * shop_basket_01 .. shop_basket_20, shop_basket_not_limit above 20.
	 */
	private void setCountProductBasket(ImageButton ivShopBasket) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Counts groups with the same comp_name and comp_type grouping the basket screen lists,
		// not raw rows.
		Cursor c = db.rawQuery("SELECT COUNT(*) CountProduct FROM (SELECT comp_name, comp_type FROM myshopbasket GROUP BY comp_name, comp_type) Gr ", null);
		String sShopBasket = "shop_basket";
		if (c.moveToFirst())
		{
			// A count of 7 gives shop_basket_07, and 0 keeps shop_basket.
			int count = c.getInt(c.getColumnIndex("CountProduct"));
			if (count > 20) sShopBasket = "shop_basket_not_limit";
			else if (count > 0) sShopBasket = "shop_basket_" + String.format("%02d", count);
		}
		c.close();
		db.close();
		ivShopBasket.setImageResource(getResources().getIdentifier(sShopBasket, "drawable", getPackageName()));
	}

	private void StartScreen(Class<?> cls) {
		startActivity(new Intent(this, cls));
		// Called right after startActivity, it sets the slide animation for this switch;
		// onBackPressed does the same after finish.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iibBackCalorii:
			onBackPressed();
			break;
		case R.id.iibAddProductCalorii:
			StartScreen(PhoneProducts.class);
			break;
		case R.id.iibShopBasketCalorii:
			StartScreen(PhoneShopBasket.class);
			break;
		case R.id.iibFullTrashCalorii:
			// every product leaves the calculator and returns to the PhoneProducts catalogue
			SQLiteDatabase dbt = dbHelper.getWritableDatabase();
			ContentValues cvc = new ContentValues();
			cvc.put("pay", 0);
			// The null where clause clears pay on every row, including rows already at 0.
			dbt.update("mytablecalories", cvc, null, null);
			dbt.close();
			LoadFirstExecut();
			break;
		}
	}

	@Override
	protected void onStop() {
		// Any later resume reopens the database through getWritableDatabase, so closing here costs
		// nothing.
		try { dbHelper.close(); } catch (Exception ex) {}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try { System.gc(); } catch (Exception ex) {}
		super.onDestroy();
	}
}
