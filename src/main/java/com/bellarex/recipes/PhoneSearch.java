/*
 * Lets the user keep a list of recipe search criteria, each a pair of a criterion label and a
 * lowercase value stored in the mysearch table, and then opens PhoneCategory with a SQL WHERE
 * fragment built from them. onCreate wires the views and adapters, then LoadDateSearchView reloads
 * the stored rows into the list behind the ListView and, through GetWhereStringRecipes, counts
 * matching rows in myrecipes for the search button label. Each change to mysearch (tapping a row,
 * clearing all, adding a value) is followed by LoadDateSearchView, notifyDataSetChanged and the
 * list height call, in that order. Stored labels are compared with strings from localResources, so
 * rows are used only if their label equals one of the current localized labels.
 */
package com.bellarex.recipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PhoneSearch extends Activity implements View.OnClickListener {
	
	ImageButton ibBackSearch, ibListSearch, ibFullTrashSearch, ibSearchButtonOkBySearch;
	Button bSearchRecipes;
	AutoCompleteTextView actvSearchBySearch; 
	TextView tvSearchBySearch;
	
	ListView lvSimpleSearch;
	/**
	 * Suggestion adapter for the autocomplete field over sArrayList; replaced each time a
	 * criterion is picked in the dialog.
	 */
	ArrayAdapter<String> aAdapter;
	
	ArrayList<String> sArrayList = new ArrayList<String>();
	DBHelper dbHelper;
	
	Resources localResources;
	/**
	 * Read from preferences in onCreate with "en" as the default, and used to build
	 * localResources.
	 */
	public static String isLanguage = "";
	
	/**
	 * Holds the last fragment from GetWhereStringRecipes; it is refreshed by every
	 * LoadDateSearchView call and by the search button.
	 */
	public static String isSearchWhere = "";
	
	/**
	 * These keys name the fields of each row in data and feed the SimpleAdapter mapping; the first
	 * two are also read as column names from mysearch cursors.
	 */
	final String ATTRIBUTE_COLUM_NAME = "colum_name";
	final String ATTRIBUTE_SEARCH_VALUE = "search_value"; 
	final String ATTRIBUTE_ID_IMAGE = "id_image";
	Map<String, Object> currentRow;
	SimpleAdapter sAdapter;
	/**
	 * Bound to sAdapter once; it is cleared and refilled in place, so notifyDataSetChanged is
	 * enough after a reload.
	 */
	ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.phone_search);

		// The same file name that PreferenceManager's default shared preferences use.
		SharedPreferences sp = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
	    isLanguage = sp.getString("isLanguage", "en");

		dbHelper = new DBHelper(this);

		tvSearchBySearch = (TextView) findViewById(R.id.itvSearchBySearch);
		ibBackSearch = (ImageButton) findViewById(R.id.iibBackSearch);
		ibListSearch = (ImageButton) findViewById(R.id.iibListSearch);
		ibFullTrashSearch = (ImageButton) findViewById(R.id.iibFullTrashSearch);
		actvSearchBySearch = (AutoCompleteTextView) findViewById(R.id.iactvSearchBySearch);
		ibSearchButtonOkBySearch = (ImageButton) findViewById(R.id.iibSearchButtonOkBySearch);
		lvSimpleSearch = (ListView) findViewById(R.id.ilvSimpleSearch);
		bSearchRecipes = (Button) findViewById(R.id.ibSearchRecipes);

		sArrayList.clear();
		aAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, sArrayList);

		// Suggestions appear after the first typed character.
		actvSearchBySearch.setThreshold(1);
		actvSearchBySearch.setAdapter(aAdapter);

		ibBackSearch.setOnClickListener(this);
		ibListSearch.setOnClickListener(this);
		ibFullTrashSearch.setOnClickListener(this);
		ibSearchButtonOkBySearch.setOnClickListener(this);
		bSearchRecipes.setOnClickListener(this);

		//смена локалей
		Resources restmp = getResources();
		// Locale.setDefault changes the default for the whole process; the separate Resources
		// object supplies every label and the language value used in queries below.
		Locale loc = new Locale(isLanguage);
		Locale.setDefault(loc);
		Configuration config = new Configuration();
		config.locale = loc;
		localResources = new Resources(restmp.getAssets(), restmp.getDisplayMetrics(), config);

		// Needs localResources and bSearchRecipes to be set up first, because it reads the former
		// and updates the latter.
		LoadDateSearchView();

		// Paired by position: value to itvSearchValue, label to itvColumName, drawable id to the
		// iivMinus image.
		String[] from = { ATTRIBUTE_SEARCH_VALUE, ATTRIBUTE_COLUM_NAME, ATTRIBUTE_ID_IMAGE };
		int[] to = { R.id.itvSearchValue, R.id.itvColumName, R.id.iivMinus };

		sAdapter = new SimpleAdapter(this, data, R.layout.item_search, from, to);

		lvSimpleSearch.setAdapter(sAdapter);
		// Tapping any row removes that criterion; each row shows a minus image.
		lvSimpleSearch.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					SimpleAdapter sAdapter = (SimpleAdapter) lvSimpleSearch.getAdapter();
                    Map<String, Object> row = (Map<String, Object>) sAdapter.getItem(position);  
					
                    String colum_name = row.get(ATTRIBUTE_COLUM_NAME).toString();
                    String search_value = row.get(ATTRIBUTE_SEARCH_VALUE).toString();

					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// Removes every row with this label and value pair; the add path updates
					// before inserting, so there is normally one.
					db.delete("mysearch", "colum_name = ? and search_value = ? ", new String[] { colum_name, search_value });
					db.close();
					
					LoadDateSearchView();
					sAdapter.notifyDataSetChanged();
					
					Utility.setListViewHeightBasedOnChildren(lvSimpleSearch);
					
				} catch (Exception e) {
				}
			}});

	}

	/**
	 * Closes with the same slide-right animation as the back button.
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);	
	}

	/**
	 * Rebuilds data from every mysearch row, then updates the search button: with at least one
	 * usable criterion it shows the localized "search" text plus the match count, otherwise it is
	 * hidden.
	 */
	public void LoadDateSearchView(){
		data.clear();

		String selectQuerySB = "SELECT * FROM mysearch";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuerySB, null);
		if (c.moveToFirst()) {
			do {                    
				currentRow = new HashMap<String, Object>();
				currentRow.clear();
				currentRow.put(ATTRIBUTE_COLUM_NAME, c.getString(c.getColumnIndex(ATTRIBUTE_COLUM_NAME)));
				currentRow.put(ATTRIBUTE_SEARCH_VALUE, c.getString(c.getColumnIndex(ATTRIBUTE_SEARCH_VALUE)));
				// Each row gets the same minus drawable id.
				currentRow.put(ATTRIBUTE_ID_IMAGE, R.drawable.minus);
				data.add(currentRow);
			} while (c.moveToNext());
		} 
		c.close();
		db.close();
		
		isSearchWhere = GetWhereStringRecipes();
		if(isSearchWhere.trim().length()>0) {
			SQLiteDatabase dbs = dbHelper.getWritableDatabase();		
			int count_search_rec = 0;

			// The fragment is appended as is; the count is read through the alias
			// count_search_rec.
			String selectQuery = " SELECT count(*) count_search_rec FROM myrecipes WHERE " + isSearchWhere;
			Cursor cs = dbs.rawQuery(selectQuery, null);
			// count(*) yields one row, so the loop reads a single value.
			if (cs.moveToFirst()) {
				do {
					count_search_rec = cs.getInt(cs.getColumnIndex("count_search_rec"));
				} while (cs.moveToNext());
			}
			cs.close();

			dbs.close();
			
			
			bSearchRecipes.setText(localResources.getString(R.string.search) + ": " + count_search_rec);
			bSearchRecipes.setVisibility(View.VISIBLE);
		} else {
			bSearchRecipes.setText(localResources.getString(R.string.search));
			// INVISIBLE keeps the button's space in the layout.
			bSearchRecipes.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rows are read in colum_name order; each row whose label equals one of four localized labels
	 * adds a LIKE clause to that group's OR chain. Groups are joined by AND in the fixed order
	 * name, category, cuisine, composition, then a language filter is added and everything
	 * lowercased. Example: name "soup" and category "fish" give "( rec_name_lower like '%soup%')
	 * and ( category_lower like '%fish%') and language like 'en' ". Returns an empty string when
	 * no row matches a label.
	 */
	public String GetWhereStringRecipes() {
		String sSearchWhere = "";
		String sSearchByName = "";
		String sSearchByCategory = "";
		String sSearchByCuisine = "";
		String sSearchByComposition = "";
		/* Генерация строки поиска */
		String selectQuery = "SELECT * FROM mysearch ORDER BY colum_name ";

		Cursor c;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				// quotes are doubled so the value stays inside the SQL string literal
				String searchValue = c.getString(c.getColumnIndex("search_value")).replace("'", "''");
				// A row whose label matches none of the four labels adds nothing.
				if (c.getString(c.getColumnIndex("colum_name")).compareTo(localResources.getString(R.string.search_by_name))==0) {
					if (sSearchByName.length() > 0)
						sSearchByName = sSearchByName + " OR " ;
					sSearchByName = sSearchByName + " rec_name_lower like '%"
							+ searchValue + "%'";

				}
				if (c.getString(c.getColumnIndex("colum_name")).compareTo(localResources.getString(R.string.search_by_category))==0) {
					if (sSearchByCategory.length() > 0)
						sSearchByCategory = sSearchByCategory + " OR ";
					sSearchByCategory = sSearchByCategory
							+ " category_lower like '%"
							+ searchValue + "%'";
				}
				if (c.getString(c.getColumnIndex("colum_name")).compareTo(localResources.getString(R.string.search_by_cuisine))==0) {
					if (sSearchByCuisine.length() > 0)
						sSearchByCuisine = sSearchByCuisine + " OR ";
					sSearchByCuisine = sSearchByCuisine
							+ " kitchen_lower like '%"
							+ searchValue + "%'";
				}
				if (c.getString(c.getColumnIndex("colum_name")).compareTo(localResources.getString(R.string.search_by_composition))==0) {
					if (sSearchByComposition.length() > 0)
						sSearchByComposition = sSearchByComposition + " OR ";
					sSearchByComposition = sSearchByComposition
							+ " composition_lower like '%"
							+ searchValue + "%'";
				}
			} while (c.moveToNext());

		}
		c.close();
		db.close();
		/* Сборка условий */

		if (sSearchByName.length() > 0) {
			if (sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " (" + sSearchByName + ") ";
		}
		if (sSearchByCategory.length() > 0) {
			if (sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " ("
					+ sSearchByCategory + ") ";
		}
		if (sSearchByCuisine.length() > 0) {
			if (sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " ("
					+ sSearchByCuisine + ") ";
		}
		if (sSearchByComposition.length() > 0) {
			if (sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " ("
					+ sSearchByComposition + ") ";
		}
		// Added only when some group exists, so an empty result stays empty and callers read it as
		// no criteria.
		if(sSearchWhere.length() > 0)
			sSearchWhere = sSearchWhere.trim() + " AND language like '"+localResources.getString(R.string.language).trim()+"' ";

		// Lowercasing covers the whole fragment, values and language included, to match the
		// *_lower columns.
		return sSearchWhere.toLowerCase();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iibBackSearch: {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		}
		case R.id.iibListSearch: {
			// Clears the field before a new criterion is chosen.
			actvSearchBySearch.setText("");

			// The order here fixes the index passed as item below.
			final CharSequence[] items = { localResources.getString(R.string.search_by_name),
					localResources.getString(R.string.search_by_category), 
					localResources.getString(R.string.search_by_cuisine),
					localResources.getString(R.string.search_by_composition) };			

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.search_by);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					sArrayList.clear();

					String selectQuery = "";

					// Only category and cuisine load suggestions from mygroups; for name and
					// composition selectQuery stays empty and the suggestion list ends empty.
					if(items[item].toString().compareTo(localResources.getString(R.string.search_by_category))==0) {
						selectQuery = "SELECT value FROM mygroups WHERE Type like 'Category' AND count_recipes > 0 AND language like '" + localResources.getString(R.string.language).trim() + "' ";
					}
					if(items[item].toString().compareTo(localResources.getString(R.string.search_by_cuisine))==0) {
						selectQuery = "SELECT value FROM mygroups WHERE Type like 'Cuisine' AND count_recipes > 0 AND language like '" + localResources.getString(R.string.language).trim() + "' ";
					}

					if(selectQuery.length()>0) {
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						Cursor c = db.rawQuery(selectQuery, null);
						if (c.moveToFirst()) {
							do {
								sArrayList.add(c.getString(c.getColumnIndex("value")));
							} while (c.moveToNext());
						} 
						c.close();
						db.close();
					}
					// Binding a fresh adapter over the refilled list makes the field use the new
					// suggestions.
					aAdapter = new ArrayAdapter<String>(PhoneSearch.this, android.R.layout.select_dialog_item, sArrayList);
					actvSearchBySearch.setAdapter(aAdapter);

					// This label is what the OK button saves as colum_name, so it must equal a
					// localized label for the row to be used in the search.
					tvSearchBySearch.setText(items[item]);

				} });
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
		case R.id.iibFullTrashSearch: {
			SQLiteDatabase dbd = dbHelper.getWritableDatabase();
			// An empty where clause makes SQLiteDatabase delete every row of mysearch.
			dbd.delete("mysearch", "", null);
			dbd.close();

			LoadDateSearchView();
			sAdapter.notifyDataSetChanged();
		
			Utility.setListViewHeightBasedOnChildren(lvSimpleSearch);
			break;
		}
		case R.id.iibSearchButtonOkBySearch: {
			// An empty field shows a toast and saves nothing.
			if(actvSearchBySearch.getText().length() > 0) {

				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();

				cv.clear();
				cv.put("colum_name", tvSearchBySearch.getText().toString());
				cv.put("search_value", actvSearchBySearch.getText().toString().toLowerCase());
				// Update first and insert only when no row changed, so the same label and value
				// pair is not stored twice; the value is saved lowercased.
				int r = db.update("mysearch", cv, "colum_name = ? and search_value = ? ",
						new String[] { tvSearchBySearch.getText().toString(), actvSearchBySearch.getText().toString().toLowerCase() });
				if(r==0) db.insert("mysearch", null, cv);
				db.close();

				LoadDateSearchView();
				sAdapter.notifyDataSetChanged();

				Utility.setListViewHeightBasedOnChildren(lvSimpleSearch);

				// Clears the field after saving so the next value starts empty.
				actvSearchBySearch.setText("");

			} else {
				Toast toast = Toast.makeText(this, localResources.getString(R.string.name_empty), Toast.LENGTH_LONG);
				toast.show();                    	
			}
			break;
		}
		case R.id.ibSearchRecipes:
			// Recomputed from the current table rows rather than taken from the last refresh.
			isSearchWhere = GetWhereStringRecipes();
			if(isSearchWhere.trim().length()>0) {
				// This activity is finished and PhoneCategory receives the fragment as search_text
				// with an empty name_category.
				finish();

				Intent intent = new Intent();
				intent.setClass(this, PhoneCategory.class);
				intent.putExtra("search_text",isSearchWhere); // передаем все параметры поиска
				intent.putExtra("name_category","");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			} else {
				// Shown when no stored row matches any of the four labels.
				Toast toast = Toast.makeText(this, localResources.getString(R.string.search_is_null), Toast.LENGTH_LONG);
				toast.show();                    	
			}
			break;
		}
	}

}
