package com.bellarex.recipes;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Phone portrait shopping list, the port of TabletShopBasket. myshopbasket rows with pay = 0 are
 * listed under "need buy" and rows with pay = 1 under "bought", grouped by (comp_name, comp_type)
 * with summed counts; that pair is also the key every update uses. An empty list shows one
 * placeholder row without a "shop" icon, and taps on it do nothing.
 * The add/edit form is PhoneAddEditProduct: EXT_ADD_EDIT is 2 for a new item and 1 for an edit,
 * the form leaves it as is on save and sets it to 0 on back, and onResume writes a saved item.
 */
public class PhoneShopBasket extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	public static int EXT_ADD_EDIT = 0;
	public static String EXT_TEXT = "", EXT_TYPE = "";
	public static double EXT_COUNT = 0;
	public static String isLanguage = "";
	// name and measure of the item opened for editing; static so they outlive a recreated screen
	static String sEditName = "", sEditType = "";
	boolean bEditMode = false;

	TextView tvSelectProductShopBasket;
	ImageButton ibBackShopBasket, ibOurColectioShopBasket, ibTableShopBasket, ibAddShopBasket,
		ibMinusShopBasket, ibFullTrashShopBasket;
	Button bClearAllPurchasedShopBasket;
	ListView lvNeedBuyShopBasket, lvBoughtShopBasket;
	DBHelper dbHelper;
	Resources localResources;

	final String ATTRIBUTE_NAME_TYPE = "type";
	final String ATTRIBUTE_NAME_COUNT = "count";
	final String ATTRIBUTE_NAME_TEXT = "text";
	final String ATTRIBUTE_NAME_TEXT_ADD = "text_add";
	final String ATTRIBUTE_NAME_SHOP = "shop";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.phone_shop_basket);

		dbHelper = new DBHelper(this);
		// a form left without save or back must not be taken for a saved one
		if (savedInstanceState == null) EXT_ADD_EDIT = 0;

		tvSelectProductShopBasket = (TextView) findViewById(R.id.itvSelectProductShopBasket);
		ibBackShopBasket = (ImageButton) findViewById(R.id.iibBackShopBasket);
		ibOurColectioShopBasket = (ImageButton) findViewById(R.id.iibOurColectioShopBasket);
		ibTableShopBasket = (ImageButton) findViewById(R.id.iibTableShopBasket);
		ibAddShopBasket = (ImageButton) findViewById(R.id.iibAddShopBasket);
		ibMinusShopBasket = (ImageButton) findViewById(R.id.iibMinusShopBasket);
		ibFullTrashShopBasket = (ImageButton) findViewById(R.id.iibFullTrashShopBasket);
		bClearAllPurchasedShopBasket = (Button) findViewById(R.id.ibClearAllPurchasedShopBasket);
		lvNeedBuyShopBasket = (ListView) findViewById(R.id.ilvNeedBuyShopBasket);
		lvBoughtShopBasket = (ListView) findViewById(R.id.ilvBoughtShopBasket);

		ibBackShopBasket.setImageResource(getResources().getIdentifier("back", "drawable", getPackageName()));
		ibTableShopBasket.setImageResource(getResources().getIdentifier("table", "drawable", getPackageName()));
		ibOurColectioShopBasket.setImageResource(getResources().getIdentifier("ourcollection", "drawable", getPackageName()));

		ibBackShopBasket.setOnClickListener(this);
		ibOurColectioShopBasket.setOnClickListener(this);
		ibTableShopBasket.setOnClickListener(this);
		ibAddShopBasket.setOnClickListener(this);
		ibMinusShopBasket.setOnClickListener(this);
		ibFullTrashShopBasket.setOnClickListener(this);
		bClearAllPurchasedShopBasket.setOnClickListener(this);
		lvNeedBuyShopBasket.setOnItemClickListener(this);
		lvBoughtShopBasket.setOnItemClickListener(this);

		SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		isLanguage = myPrefs.getString("isLanguage", "en");
		Resources baseResources = getResources();
		Locale locale = new Locale(isLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		localResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), config);

		int[] idText = { R.id.itvNameAppShopBasket, R.id.itvSelectProductShopBasket, R.id.itvNeedBuyShopBasket, R.id.itvBoughtShopBasket, R.id.ibClearAllPurchasedShopBasket };
		int[] idString = { R.string.shop_basket, R.string.select_product_shop_basket, R.string.need_buy, R.string.bought, R.string.clear_all_purchased };
		for (int i = 0; i < idText.length; i++)
			((TextView) findViewById(idText[i])).setText(localResources.getString(idString[i]));
	}

	/**
	 * Also runs right after onCreate, so this is the first load as well. A saved form is written
	 * first; a cancelled one has set EXT_ADD_EDIT to 0 and changes nothing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (EXT_ADD_EDIT != 0)
		{
			SaveProduct();
			EXT_ADD_EDIT = 0;
			bEditMode = false;
		}
		LoadFirstExecut();
	}

	private void LoadFirstExecut()
	{
		tvSelectProductShopBasket.setVisibility(bEditMode ? View.VISIBLE : View.GONE);
		LoadList(lvNeedBuyShopBasket, 0, bEditMode ? R.drawable.edit : R.drawable.shop_basket_add);
		LoadList(lvBoughtShopBasket, 1, R.drawable.refresh);
	}

	private void LoadList(ListView lv, int pay, int idShop)
	{
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT comp_name, sum(comp_count) comp_count, comp_type FROM myshopbasket WHERE pay = ? "
				+ "GROUP BY comp_name, comp_type ORDER BY comp_name", new String[] { String.valueOf(pay) });
		if (c.moveToFirst()) do
		{
			Map<String, Object> m = new HashMap<String, Object>();
			m.put(ATTRIBUTE_NAME_TEXT, c.getString(c.getColumnIndex("comp_name")));
			m.put(ATTRIBUTE_NAME_TEXT_ADD, "");
			m.put(ATTRIBUTE_NAME_COUNT, c.getString(c.getColumnIndex("comp_count")));
			m.put(ATTRIBUTE_NAME_TYPE, c.getString(c.getColumnIndex("comp_type")));
			m.put(ATTRIBUTE_NAME_SHOP, idShop);
			data.add(m);
		} while (c.moveToNext());
		c.close();
		db.close();
		if (data.isEmpty())
		{
			Map<String, Object> m = new HashMap<String, Object>();
			m.put(ATTRIBUTE_NAME_TEXT, "");
			m.put(ATTRIBUTE_NAME_TEXT_ADD, "");
			m.put(ATTRIBUTE_NAME_COUNT, localResources.getString(R.string.the_list_is_empty));
			m.put(ATTRIBUTE_NAME_TYPE, "");
			data.add(m);
		}
		String[] from = { ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_TEXT_ADD, ATTRIBUTE_NAME_COUNT, ATTRIBUTE_NAME_TYPE, ATTRIBUTE_NAME_SHOP };
		int[] to = { R.id.tvTextNameItem, R.id.tvTextAddDescItem, R.id.tvTextCountItem, R.id.tvTextTypeItem, R.id.ivImgItem };
		lv.setAdapter(new SimpleAdapter(this, data, R.layout.item_composition, from, to));
		Utility.setListViewHeightBasedOnChildren(lv);
	}

	/**
	 * A need-buy row opens the form in edit mode and otherwise moves to bought; a bought row moves
	 * back to need-buy.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<?, ?> rm = (Map<?, ?>) parent.getItemAtPosition(position);
		if (rm.get(ATTRIBUTE_NAME_SHOP) == null) return;
		String CompName = rm.get(ATTRIBUTE_NAME_TEXT).toString();
		String CompType = rm.get(ATTRIBUTE_NAME_TYPE).toString();
		if (parent == lvNeedBuyShopBasket && bEditMode)
		{
			sEditName = CompName;
			sEditType = CompType;
			EXT_TEXT = CompName;
			EXT_COUNT = Double.valueOf(rm.get(ATTRIBUTE_NAME_COUNT).toString());
			EXT_TYPE = CompType;
			EXT_ADD_EDIT = 1;
			StartScreen(PhoneAddEditProduct.class);
			return;
		}
		setTypePay(CompName, CompType, parent == lvNeedBuyShopBasket ? 1 : 0);
		LoadFirstExecut();
	}

	private void setTypePay(String comp_name, String comp_type, int pay)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("pay", pay);
		db.update("myshopbasket", cv, "comp_name = ? and comp_type = ?", new String[] { comp_name, comp_type });
		db.close();
	}

	/**
	 * A new item gets the next rec_id from 900001 up and comp_id 0, as on the tablet. An edited
	 * item may stand for several need-buy rows (one per recipe); they become one row, the last
	 * one, holding the new name, count and measure.
	 */
	private void SaveProduct()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("comp_name", EXT_TEXT);
		cv.put("comp_count", EXT_COUNT);
		cv.put("comp_type", EXT_TYPE);
		cv.put("pay", 0);
		if (EXT_ADD_EDIT == 1)
		{
			String[] args = { sEditName, sEditType };
			db.delete("myshopbasket", "pay = 0 and comp_name = ?1 and comp_type = ?2 and rowid < "
					+ "(SELECT max(rowid) FROM myshopbasket WHERE pay = 0 and comp_name = ?1 and comp_type = ?2)", args);
			db.update("myshopbasket", cv, "pay = 0 and comp_name = ? and comp_type = ?", args);
		}
		else
		{
			int iNewRecId = 900001;
			Cursor c = db.rawQuery("SELECT max(rec_id) + 1 mrec_id FROM myshopbasket WHERE rec_id >= 900001", null);
			if (c.moveToFirst() && c.getInt(0) > iNewRecId) iNewRecId = c.getInt(0);
			c.close();
			cv.put("rec_id", iNewRecId);
			cv.put("comp_id", 0);
			db.insert("myshopbasket", null, cv);
		}
		db.close();
	}

	private void StartScreen(Class<?> cls)
	{
		startActivity(new Intent(this, cls));
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	public void onClick(View v) {
		SQLiteDatabase db;
		switch (v.getId()) {
		case R.id.iibBackShopBasket:
			onBackPressed();
			break;
		case R.id.iibAddShopBasket:
			EXT_ADD_EDIT = 2;
			StartScreen(PhoneAddEditProduct.class);
			break;
		case R.id.iibMinusShopBasket:
			bEditMode = !bEditMode;
			LoadFirstExecut();
			break;
		case R.id.iibFullTrashShopBasket:
			db = dbHelper.getWritableDatabase();
			db.delete("myshopbasket", null, null);
			db.close();
			LoadFirstExecut();
			break;
		case R.id.ibClearAllPurchasedShopBasket:
			db = dbHelper.getWritableDatabase();
			db.delete("myshopbasket", "pay = 1", null);
			db.close();
			LoadFirstExecut();
			break;
		case R.id.iibOurColectioShopBasket:
			StartScreen(PhoneOurCollections.class);
			break;
		case R.id.iibTableShopBasket:
			StartScreen(PhoneCalorii.class);
			break;
		}
	}

	@Override
	protected void onStop() {
		try { dbHelper.close(); } catch (Exception e) {}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try { System.gc(); } catch (Exception e) {}
		super.onDestroy();
	}
}
