/*
 * Landscape screen that shows a nutrition catalogue from the mytablecalories table as an
 * expandable list grouped by category, next to a calculator list of chosen products with their
 * amounts and a total row. Rows with pay = 1 belong to the calculator and carry their amount in
 * the number column, while rows with pay 0 or null and a non-empty category feed the catalogue, so
 * writing the pay flag moves a product from one list to the other. LoadFirstExecut rebuilds both
 * lists from the database, and the click handlers first write to the table and then patch datab,
 * the calculator's backing list, in place. Name filters saved in mysearch are turned into a SQL
 * WHERE fragment by GetWhereStringRecipes, and that fragment narrows the catalogue. Ad banners
 * stay enabled until one is closed, or until a per-day counter in preferences reaches 3 for
 * today's date.
 */
package com.bellarex.recipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every database access below gets the database from dbHelper and closes it again right away, so
 * no cursor or database object lives across calls; datab, iPositionTotal, groups and mGroupList
 * are the state that the handlers share.
 */
public class TabletCalorii extends Activity implements View.OnClickListener {
	DBHelper dbHelper;
	TextView tvNameAppTabCalorii;
	
	/**
	 * Catalogue view; its adapter is replaced on each LoadFirstExecut, and both the child click
	 * listener and ExpListAdapter read groups and mGroupList.
	 */
	ExpandableListView elvTabCalorii;													// Table Calorii
	ImageButton ibBackTabCalorii;
	ImageButton ibSearchTabCategory;
	ImageButton ibOurColectioTabCalorii;
	ImageButton ibShopBasketTabCalorii;
	ScrollView ScrollViewPrepar;
	
	ImageButton ibFullTrashTabCalorii;													// Full Trash
	/**
	 * Calculator list backed by datab through sAdapterB; its item click opens the amount dialog
	 * for product rows only.
	 */
	ListView lvProductTabCalorii;
	SimpleAdapter sAdapterB;
	/**
	 * Index in datab of the total row, which is also the number of product rows above it; 0 means
	 * datab holds only the empty-list placeholder. AddProductToCalc uses it to remove the total
	 * before appending a product, and the OK button of ShowDialog passes it to UpdateListView to
	 * refresh the total in place. Trash resets it to 0 together with the placeholder.
	 */
	int iPositionTotal = 0;

	ImageView ivCookWithLoveTabCalorii;													// Cook With Love
	LinearLayout llAdsPubTabCalorii;													// Pub
	
	/**
	 * These three mirror the preference keys of the same names; VisibleOrGonePub reloads them on
	 * every call, so the static copies only hold the values last read or written.
	 */
	public static boolean isViewPub = true;												// Pub
	public static String isViewPubDay = "";
	public static int isCountViewPubDay = 0;

	AdView adViewMF;																	// Pub
	AdView adViewMFL;																	// Pub leaderboard
	LinearLayout llAdsPubLeaderBoardTabCalorii;

	/**
	 * Language code read from the "isLanguage" preference, with "en" as default; LoadFirstExecut
	 * builds localResources from it.
	 */
	public static String isLanguage = "";
	/**
	 * WHERE fragment built from the saved filters, shared by LoadFirstExecut and
	 * LoadDateSearchView; it is empty when mysearch has no name filter for the current language
	 * label.
	 */
	public static String isSearchWhere = "";
	
	/**
	 * Resources for the language chosen in preferences, built in LoadFirstExecut. Every visible
	 * string and the en/ru column choice come from it, so the handlers that read it depend on
	 * LoadFirstExecut having run first.
	 */
	Resources localResources;
	
	/**
	 * Builds the screen in a fixed order: window flags, database helper, layout, view lookups,
	 * listeners, basket icon, ads, and finally the data load in LoadFirstExecut.
	 */
	@SuppressWarnings({ "unchecked" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
				
				// remove title and notificationbar
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Orientation is fixed to landscape and the screen is kept on for as long as this
				// activity's window is shown.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				// Language
				SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
				isLanguage = myPrefs.getString("isLanguage", "en");
				
					// If the helper cannot be created, a dialog is shown and onCreate returns
					// before setContentView, so no view is bound; the dialog's only button
					// finishes the activity.
					try {
					dbHelper = new DBHelper(this);
					} catch (Exception ex) {
					try {
							createAndShowDialog(getString(R.string.sql_lite_exception), getString(R.string.recommendation));
						return;
					} catch (Exception exc) {
							// Fallback with fixed English text, used when even building the
							// localized dialog throws.
							createAndShowDialog("Restart the application", "Updating.");
						return;
					} 
					}
					
					// The layout must be set before any findViewById below, otherwise every lookup
					// returns null.
					setContentView(R.layout.tablet_calorii);
				
				// Initialization
				tvNameAppTabCalorii = (TextView) findViewById(R.id.itvNameAppTabCalorii);
				ibBackTabCalorii = (ImageButton) findViewById(R.id.iibBackTabCalorii);																			// Table Calorii
				ibSearchTabCategory = (ImageButton) findViewById(R.id.iibSearchTabCategory);
				ibOurColectioTabCalorii = (ImageButton) findViewById(R.id.iibOurColectioTabCalorii);
				ibShopBasketTabCalorii = (ImageButton) findViewById(R.id.iibShopBasketTabCalorii);
				ScrollViewPrepar = (ScrollView) findViewById(R.id.isvTabCalorii);	

				ibFullTrashTabCalorii = (ImageButton) findViewById(R.id.iibFullTrashTabCalorii);														// Full Trash
				lvProductTabCalorii = (ListView) findViewById(R.id.ilvProductTabCalorii);	

				ivCookWithLoveTabCalorii = (ImageView) findViewById(R.id.iivCookWithLoveTabCalorii);													// Cook With Love
	
				llAdsPubTabCalorii = (LinearLayout) findViewById(R.id.illAdsPubTabCalorii);		
				llAdsPubLeaderBoardTabCalorii = (LinearLayout) findViewById(R.id.illAdsPubLeaderBoardTabCalorii);							// Pub leaderboard
				
				// Listner
				ibBackTabCalorii.setOnClickListener(this);																									// Table Calorii
				ibSearchTabCategory.setOnClickListener(this);
				ibOurColectioTabCalorii.setOnClickListener(this);
				ibShopBasketTabCalorii.setOnClickListener(this);
				
				ibFullTrashTabCalorii.setOnClickListener(this);																								// Full Trash
				
				// The placeholder and total rows carry an empty TabId, so only real product rows
				// open the amount dialog; the row's position is passed along so the dialog can
				// patch that same map afterwards.
				lvProductTabCalorii.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  @Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
						Map<String, Object> mc = (Map<String, Object>) sAdapterB.getItem(position);
			
						String TabId = mc.get(ATTRIBUTE_NAME_TAB_ID) .toString();
						String NameProduct = mc.get(ATTRIBUTE_NAME_TEXT) .toString(); 
						String NumberProduct = mc.get(ATTRIBUTE_NAME_NUMBER) .toString(); 
						
						if (TabId.length() > 0) {
							ShowDialog(position, TabId, NameProduct, NumberProduct);
						}
					} catch (Exception ex) {
					}
				   }
				});
				
				// The basket icon and the ad state are refreshed again in onResume, so returning
				// from the basket screen shows the current count.
				setCountProductBasket(ibShopBasketTabCalorii);
				
				VisibleOrGonePub("");
				
				// Loads the language, the catalogue and the calculator list; it runs last because
				// it needs every view looked up above.
				LoadFirstExecut();
	}
	
	/**
	 * Reads the ad preferences and either loads both banners or hides their containers; TypeOper
	 * is not read. Each container stays hidden until its own banner reports onAdLoaded, so an
	 * empty slot never takes space.
	 */
	public void VisibleOrGonePub(String TypeOper) {
		try {
			Calendar cCurrentDate = Calendar.getInstance();
			SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
			String sCurrentDate = FormatDate.format(cCurrentDate.getTime());

			SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
			isViewPub = myPrefs.getBoolean("isViewPub", true);
			isViewPubDay = myPrefs.getString("isViewPubDay", "");
			isCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0);

			// Ads are suppressed only when the stored day equals today's yyyyMMdd string exactly
			// and the stored count is at least 3; with an empty or older day, the isViewPub
			// preference alone decides.
			if (isViewPubDay.length() > 0) {
				if (sCurrentDate.compareTo(isViewPubDay) == 0) {
					if (isCountViewPubDay >= 3) {
						isViewPub = false;
					}
				}					
			}
			
			// Both banners are requested on every call, including each onResume, as long as
			// isViewPub stays true.
			if (isViewPub == true) {
				llAdsPubTabCalorii.setVisibility(View.GONE);
				
				adViewMF = (AdView) findViewById(R.id.iAdViewTabCalorii);																					// Pub
				AdRequest adRequestMF = new AdRequest.Builder().build();
				adViewMF.loadAd(adRequestMF);
				adViewMF.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						llAdsPubTabCalorii.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAdClosed() {
						llAdsPubTabCalorii.setVisibility(View.GONE);
						llAdsPubLeaderBoardTabCalorii.setVisibility(View.GONE);

						if (adViewMF  != null) {
							adViewMF.destroy();
						}
						if (adViewMFL  != null) {
							adViewMFL.destroy();
						}
						
						isViewPub = false;

						SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
						SharedPreferences.Editor eddPub = myPrefs.edit();
						eddPub.putBoolean("isViewPub", isViewPub);
						eddPub.commit();		
					}
					@Override
					public void onAdLeftApplication() {
					}
				});
				
				llAdsPubLeaderBoardTabCalorii.setVisibility(View.GONE);
				
				adViewMFL = (AdView) findViewById(R.id.iAdViewLeaderBoardSecondTabCalorii);																	// Pub leaderboard
				AdRequest adRequestMFL = new AdRequest.Builder().build();
				adViewMFL.loadAd(adRequestMFL);
				adViewMFL.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						llAdsPubLeaderBoardTabCalorii.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAdClosed() {
						llAdsPubTabCalorii.setVisibility(View.GONE);
						llAdsPubLeaderBoardTabCalorii.setVisibility(View.GONE);

						if (adViewMF  != null) {
							adViewMF.destroy();
						}
						if (adViewMFL  != null) {
							adViewMFL.destroy();
						}

						isViewPub = false;
						
						SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
						SharedPreferences.Editor eddPub = myPrefs.edit();
						eddPub.putBoolean("isViewPub", isViewPub);
						eddPub.commit();		
					}
					@Override
					public void onAdLeftApplication() {
					}
				});		
			}
			else				
			{
				llAdsPubTabCalorii.setVisibility(View.GONE);
				llAdsPubLeaderBoardTabCalorii.setVisibility(View.GONE);
			}
		} catch (NullPointerException ex) {
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Shows a modal message whose single button finishes the activity; onCreate uses it only when
	 * the database helper cannot be created.
	 */
	private void createAndShowDialog(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.yes, 
            new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {
	                finish();
	            }
        });
        builder.create().show();
	}
	
	/**
	 * Rebuilds the whole screen from the database: localized resources, title, catalogue groups
	 * and children, and the calculator list with its total row. It is called from onCreate and
	 * again by the search dialog's apply button, and each call replaces groups, mGroupList, the
	 * catalogue adapter, the contents of datab and sAdapterB.
	 */
	private void LoadFirstExecut() {
		// Scrolls the outer scroll view back to the top so a reload does not leave the user in the
		// middle of the old content.
		ScrollViewPrepar.pageScroll(ScrollView.FOCUS_UP);
		ScrollViewPrepar.fullScroll(ScrollView.FOCUS_UP);
		
		// Language
			SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
			isLanguage = myPrefs.getString("isLanguage", "en");
			Resources baseResources = getResources();
			Locale locale = new Locale(isLanguage);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Only the locale differs from the app's own resources; assets and display metrics are
			// shared, so getString on localResources returns the chosen language regardless of the
			// device language.
			localResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), config);

			tvNameAppTabCalorii.setText(localResources.getString(R.string.table_calorii));
				
			// Cook With Love
			try {
				ivCookWithLoveTabCalorii.setVisibility(View.VISIBLE); 
				// The drawable name is "cook_with_love_" plus the language string; any exception
				// while loading it hides the image instead of failing the load.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("cook_with_love_" +  localResources.getString(R.string.language), "drawable", getPackageName()));
				ivCookWithLoveTabCalorii.setImageBitmap(bitmap);
			} catch (Exception ex) {
				ivCookWithLoveTabCalorii.setVisibility(View.GONE); 
			}

			// Table Calorii
					dbHelper.getWritableDatabase();

							  elvTabCalorii = (ExpandableListView) findViewById(R.id.ielvTabCalorii); 
							  // A fresh list is made on every load, so the old adapter keeps its
							  // own list while the new one is built.
							  groups = new ArrayList<ArrayList<RecDescription>> ();
							  
							  int idCountGroup = 0;
						int idCountChild;
						
						// Room for 300 group labels; idCountGroup indexes it once per category
						// that has at least one product to show.
						mGroupList = new String[300];
						    
						    String selectQueryQ = "";
						isSearchWhere = GetWhereStringRecipes();
						
						try {
							// Any language value other than "en" selects the _ru columns, here and
							// in every branch below.
							String sLang = localResources.getString(R.string.language).compareTo("en") == 0 ? "en" : "ru";
							if (isSearchWhere.trim().length() > 0) {
						      	// With a filter, each category row counts only the products that
						      	// match it: for a category with five products where two match,
						      	// count(case when ...) returns 2, because rows where the condition
						      	// fails produce NULL, which count ignores.
						      	selectQueryQ = 	" SELECT category_" + sLang + " category, count(case when " + isSearchWhere + " then product_" + sLang + " end) сount_product " +
													" FROM mytablecalories " +  
													" WHERE (pay = 0 or pay is null) and length(category_" + sLang + ") > 0 " + 
													" GROUP BY category_" + sLang + " " + 
													" ORDER BY category_" + sLang;
						    } else {
								if (localResources.getString(R.string.language).compareTo("en") == 0){							
						    	// Without a filter, count(*) gives the number of catalogue
						    	// products in each category.
						    	selectQueryQ = 	" SELECT category_en category, count(*) сount_product " +
						  								" FROM mytablecalories " + 
						  								" WHERE (pay = 0 or pay is null) and  length(category_en) > 0 " + 
						  								" GROUP BY category_en " + 
						  								" ORDER BY category_en";
						    }
						    else
						    {
						    	selectQueryQ = 	" SELECT category_ru category, count(*) сount_product " +
												" FROM mytablecalories " + 
												" WHERE (pay = 0 or pay is null) and  length(category_ru) > 0 " + 
												" GROUP BY category_ru " + 
												" ORDER BY category_ru";
						    }
						    }
						} catch (Exception ex) {
						}
						
						SQLiteDatabase dbq = dbHelper.getWritableDatabase();
						Cursor cq = dbq.rawQuery(selectQueryQ, null);

						if (cq.moveToFirst()) {
								int countrecColIndex = cq.getColumnIndex("сount_product");
						    	int categoryColIndex = cq.getColumnIndex("category");

							    do {
						    	// Categories with a count of 0 are skipped before a label or a
						    	// child list is added, which keeps mGroupList and groups aligned
						    	// index by index.
						    	if (cq.getInt(countrecColIndex) > 0) {
		
						    	String selectQuerySubSQL;
						    	// search
						    	if (isSearchWhere.trim().length() > 0) {
								if (localResources.getString(R.string.language).compareTo("en") == 0){							
							    	selectQuerySubSQL = " SELECT * FROM mytablecalories " +  
													" WHERE category_en like '" + cq.getString(categoryColIndex) + "' and (" + isSearchWhere + ") and (pay = 0 or pay is null) and  length(category_en) > 0 " +
													" ORDER BY product_en";
							     }
							     else
							     {
							    	selectQuerySubSQL = " SELECT * FROM mytablecalories " +  
															" WHERE category_ru like '" + cq.getString(categoryColIndex) + "' and (" + isSearchWhere + ") and (pay = 0 or pay is null) and  length(category_ru) > 0 "+ 
															" ORDER BY product_ru";
							     }				
								} 
								else
								{
									if (localResources.getString(R.string.language).compareTo("en") == 0){							
										selectQuerySubSQL = " SELECT * FROM mytablecalories " +  
														" WHERE category_en like '" + cq.getString(categoryColIndex) + "' and (pay = 0 or pay is null) and  length(category_en) > 0 " +
														" ORDER BY product_en";
									 }
									 else
									 {
										selectQuerySubSQL = " SELECT * FROM mytablecalories " +  
																" WHERE category_ru like '" + cq.getString(categoryColIndex) + "' and (pay = 0 or pay is null) and  length(category_ru) > 0 "+ 
																" ORDER BY product_ru";
									 }		
								}

								// Label example: a count of 7 and category Fruit give "(   7 )
								// Fruit", since %3d pads to three characters so labels line up.
								mGroupList[idCountGroup] = "( " + String.format("%3d", Integer.valueOf(cq.getString(countrecColIndex))) + " ) " + cq.getString(categoryColIndex);
								Cursor category = dbq.rawQuery(selectQuerySubSQL, null);
							
								   idCountChild = 0;
						
								   ArrayList<RecDescription> children = new ArrayList<RecDescription>();
								   
								  if (category.moveToFirst()) {
								     do {
									    int ProductNameColIndex; 
									    String sProductName = "";
									    // Picks the product name column for the current language;
									    // the same choice is repeated for the description below.
									    if (localResources.getString(R.string.language).compareTo("en") == 0){							
									    	ProductNameColIndex = category.getColumnIndex("product_en");
									    	sProductName = category.getString(ProductNameColIndex);
									    	}
									    else
									    {
									    	ProductNameColIndex = category.getColumnIndex("product_ru");
									    	sProductName = category.getString(ProductNameColIndex);
									    }
							    	
							    	    String sDescription = "";
							    	    // The description is optional: a read error leaves it
							    	    // empty rather than dropping the product.
							    	    try {
									    if (localResources.getString(R.string.language).compareTo("en") == 0){			
									    	sDescription = category.getString(category.getColumnIndex("description_en"));
									    }
									    else
									    {
									    	sDescription = category.getString(category.getColumnIndex("description_ru"));
									    }
							    	    } catch (Exception ex) {
							    	    }
								
					    	            // All nutrient values are read as strings straight from
					    	            // the cursor, so the catalogue shows the stored per-100
					    	            // figures unchanged.
					    	            RecDescription nRecDescription = new RecDescription(category.getString(category.getColumnIndex("tab_id")),
				    			    															sProductName, 
				    			    															category.getString(category.getColumnIndex("water")), 
				    			    															category.getString(category.getColumnIndex("proteins")), 
				    			    															category.getString(category.getColumnIndex("fats")),  
				    			    															category.getString(category.getColumnIndex("carbohydrates")),  
				    			    															category.getString(category.getColumnIndex("kCal")),
				    			    															sDescription);
					    	        children.add(nRecDescription);					
						           
					    	            idCountChild = idCountChild + 1;
					    	            
						         } while (category.moveToNext());
						      }
							    
							   // Appended in the same iteration that filled
							   // mGroupList[idCountGroup], so group i's label and children share
							   // index i.
							   groups.add(children);
						   
						      category.close();
						      
						      idCountGroup = idCountGroup + 1;
						   }
			    	}
			    	while ((cq.moveToNext()));
			    	}

			    	cq.close();

					// The adapter keeps the groups list itself, so the child click listener below
					// and the adapter see the same objects.
					sAdapterFull = new ExpListAdapter(getApplicationContext(), groups);
				 
		    	     elvTabCalorii.setAdapter(sAdapterFull);

				     elvTabCalorii.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					         @Override
					         public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
					        	 // Returning false leaves expand and collapse to the list's
					        	 // default behaviour.
					        	 return false;
					         }
					     });

					     // A child click only adds the product to the calculator; the catalogue is
					     // not rebuilt, so the product stays visible there until the next
					     // LoadFirstExecut drops it for having pay = 1.
					     elvTabCalorii.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					         @Override
					         public boolean onChildClick(ExpandableListView listView, View v, int groupPosition, int childPosition, long id) {
						     RecDescription vRecDescription = groups.get(groupPosition).get(childPosition);
												 
										 AddProductToCalc(vRecDescription);

									 return false;
								 }
						     });
							 
							 String selectQueryCalc;
							if (localResources.getString(R.string.language).compareTo("en") == 0){											
								// Calculator rows scale every nutrient by number / 100.0: a
								// product with water 80 and number 150 shows 80 * 150 / 100.0 =
								// 120.0.
								selectQueryCalc = " SELECT tab_id, product_en, product_ru, water * Number / 100.0 AS water, proteins * Number / 100.0 AS proteins, fats * Number / 100.0 AS fats, carbohydrates * Number / 100.0 AS carbohydrates, kCal * Number / 100.0 as kCal, number FROM mytablecalories WHERE pay = 1 ORDER BY product_en ";
							}
							else
							{
								selectQueryCalc = " SELECT tab_id, product_en, product_ru, water * Number / 100.0 AS water, proteins * Number / 100.0 AS proteins, fats * Number / 100.0 AS fats, carbohydrates * Number / 100.0 AS carbohydrates, kCal * Number / 100.0 as kCal, number FROM mytablecalories WHERE pay = 1 ORDER BY product_ru ";
							}
							Cursor csc = dbq.rawQuery(selectQueryCalc, null);

							// datab is reused as the backing list of the new SimpleAdapter, so it
							// is cleared instead of replaced.
							datab.clear();

							int count = 0;
							if (csc.moveToFirst()) {
						        do {
									count = count + 1;
									
				            		mb = new HashMap<String, Object>();
									mb.clear(); 
									
									int idImage = R.drawable.black;
										try {
											// Drawable names pad the id to four digits, so tab_id
											// 42 looks up "tc_0042"; if the lookup throws, the
											// black drawable stays.
											idImage = this.getResources().getIdentifier("tc_" + String.format("%04d", csc.getInt(csc.getColumnIndex("tab_id"))) , "drawable", this.getPackageName());
									   } catch (Exception ex) { }
									   
					            	mb.put(ATTRIBUTE_NAME_IMAGE, idImage); 

									mb.put(ATTRIBUTE_NAME_TAB_ID, csc.getInt(csc.getColumnIndex("tab_id")));

									if (localResources.getString(R.string.language).compareTo("en") == 0){									
										mb.put(ATTRIBUTE_NAME_TEXT, csc.getString(csc.getColumnIndex("product_en")));
									}
									else
									{
										mb.put(ATTRIBUTE_NAME_TEXT, csc.getString(csc.getColumnIndex("product_ru")));
									}

									mb.put(ATTRIBUTE_NAME_WATER, csc.getString(csc.getColumnIndex("water")));								
									mb.put(ATTRIBUTE_NAME_PROTEINS, csc.getString(csc.getColumnIndex("proteins")));

									mb.put(ATTRIBUTE_NAME_FATS, csc.getString(csc.getColumnIndex("fats")));
									mb.put(ATTRIBUTE_NAME_CARBO, csc.getString(csc.getColumnIndex("carbohydrates")));
									mb.put(ATTRIBUTE_NAME_KCAL, csc.getString(csc.getColumnIndex("kCal")));
									
									mb.put(ATTRIBUTE_NAME_NUMBER, csc.getString(csc.getColumnIndex("number")));									
									mb.put(ATTRIBUTE_NAME_WEIGHT, localResources.getString(R.string.weight));	
									
							    	datab.add(mb);								
										
						        } while (csc.moveToNext());
							}
							
							csc.close();
							
							dbq.close();		

							// An empty calculator gets a single placeholder row with an empty
							// TabId, which the item click and AddProductToCalc both recognize.
							if (count == 0) {
				            		mb = new HashMap<String, Object>();
									mb.clear(); 
									mb.put(ATTRIBUTE_NAME_IMAGE, R.drawable.black); 
									mb.put(ATTRIBUTE_NAME_TAB_ID, ""); 
									mb.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.the_list_is_empty)); 
									mb.put(ATTRIBUTE_NAME_WATER, ""); 
									mb.put(ATTRIBUTE_NAME_PROTEINS, ""); 
									mb.put(ATTRIBUTE_NAME_FATS, "");  
									mb.put(ATTRIBUTE_NAME_CARBO, ""); 
									mb.put(ATTRIBUTE_NAME_KCAL, ""); 
									mb.put(ATTRIBUTE_NAME_NUMBER, "");
									mb.put(ATTRIBUTE_NAME_WEIGHT, "");	
									
							    	datab.add(mb);			
							}
							else
							{
								// The total row is appended right after the product rows, so its
								// index equals count, and iPositionTotal is set to that index.
								UpdateListView("Total", 0, 0);
								iPositionTotal = count;
							}
							
							// from and to are matched by position, so a key added to one array
							// needs its view id at the same index in the other.
							String[] from = new String[] { ATTRIBUTE_NAME_IMAGE, ATTRIBUTE_NAME_TAB_ID, ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_NUMBER, ATTRIBUTE_NAME_WATER, ATTRIBUTE_NAME_PROTEINS, ATTRIBUTE_NAME_FATS, ATTRIBUTE_NAME_CARBO, ATTRIBUTE_NAME_KCAL, ATTRIBUTE_NAME_WEIGHT };
							int[] to = new int[] { R.id.iivImgProduct, R.id.itvTabIdTableCalorii, R.id.itvNameProduct, R.id.itvNumberProduct, R.id.itvWaterTableCalorii, R.id.itvProteinsTableCalorii, R.id.itvFatsTableCalorii, R.id.itvCarbohydratesTableCalorii, R.id.itvKCalTableCalorii, R.id.itvWeightProduct};
							
							sAdapterB = new SimpleAdapter(this, datab, R.layout.item_table_calorii, from, to);

							lvProductTabCalorii = (ListView) findViewById(R.id.ilvProductTabCalorii);
							lvProductTabCalorii.setAdapter(sAdapterB);

							// Re-run after every change to datab in this class, once the adapter
							// is set.
							Utility.setListViewHeightBasedOnChildren(lvProductTabCalorii);
	}
	
	/**
	 * Back closes the screen with the same slide-right animation as the back button in onClick.
	 */
	@Override
	public void onBackPressed() {
			finish(); 

			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);	
	}
	
	/**
	 * Dispatches the header buttons by view id: back, search dialog, the collections and basket
	 * screens, and emptying the calculator.
	 */
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
		case R.id.iibBackTabCalorii:																								// Table Calorii
			finish();

			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);	

			break;
		case R.id.iibSearchTabCategory:																							
			ShowDialogSearch(); 

			break;
		case R.id.iibOurColectioTabCalorii: 

			Intent nTabletOurCollections = new Intent(); 

			nTabletOurCollections.setClass(this, TabletOurCollections.class);

			startActivity(nTabletOurCollections);

			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out); 

			break;
		case R.id.iibShopBasketTabCalorii: 

			Intent nTabletShopBasket = new Intent(); 

			nTabletShopBasket.setClass(this, TabletShopBasket.class);

			startActivity(nTabletShopBasket);

			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out); 

			break;
		// Emptying the calculator clears the pay flag on every row, since the update has no WHERE
		// clause; the number column is left as it is and is reset to 0 when a product is added
		// again.
		case R.id.iibFullTrashTabCalorii:																								// Full Trash
			SQLiteDatabase dbt = dbHelper.getWritableDatabase();
			
							  ContentValues cvc = new ContentValues();
							  cvc.put("pay", 0);
							  
							  dbt.update("mytablecalories", cvc, null, null); 

						dbt.close(); 
						
						// Only the calculator list is reset to the placeholder; the catalogue is
						// not rebuilt, so the removed products return to it on the next
						// LoadFirstExecut.
						datab.clear();

            		mb = new HashMap<String, Object>();
					mb.clear(); 
					mb.put(ATTRIBUTE_NAME_IMAGE, R.drawable.black); 
					mb.put(ATTRIBUTE_NAME_TAB_ID, ""); 
					mb.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.the_list_is_empty)); 
					mb.put(ATTRIBUTE_NAME_WATER, ""); 
					mb.put(ATTRIBUTE_NAME_PROTEINS, ""); 
					mb.put(ATTRIBUTE_NAME_FATS, "");  
					mb.put(ATTRIBUTE_NAME_CARBO, ""); 
					mb.put(ATTRIBUTE_NAME_KCAL, ""); 
					mb.put(ATTRIBUTE_NAME_NUMBER, "");
					mb.put(ATTRIBUTE_NAME_WEIGHT, "");	
					
			    	datab.add(mb);		

			    	sAdapterB.notifyDataSetChanged();
				
					Utility.setListViewHeightBasedOnChildren(lvProductTabCalorii);
					
					// With the placeholder as the only row, the next AddProductToCalc removes
					// index 0.
					iPositionTotal = 0;
		}
	}
	
    /**
     * Refreshes the basket icon and the ad state each time the screen comes back to the front; a
     * failure in either is ignored so resuming always continues.
     */
    @Override
    protected void onResume() {
      	 try {
          	 setCountProductBasket(ibShopBasketTabCalorii);
             
      	 	VisibleOrGonePub("");
      	 } catch (Exception ex) {
      	 }
         super.onResume();  
    }	
    
    /**
     * Closes the helper when the screen is hidden; later calls to getWritableDatabase open the
     * database again.
     */
    @Override
    protected void onStop() {
	  	try {
		  	dbHelper.close();
	  	} catch (Exception ex) {
	  	}
      super.onStop();
    } 	

	@Override
	protected void onDestroy() {
	  	try {
	      	System.gc();
	  	} catch (Exception ex) {
	  	}
	    super.onDestroy();
	}
	
	// Table Calorii
	
	public class ExpListAdapter extends BaseExpandableListAdapter {
		      /**
		       * Group list shared with the activity: entry i holds the products shown under label
		       * mGroupList[i].
		       */
		      private ArrayList<ArrayList<RecDescription>> mGroups;
		      private Context mContext;
		         
		      DBHelper dbHelper;
		      
		      /**
		       * Keeps the passed list itself, so changes to groups are visible to the adapter.
		       */
		      public ExpListAdapter(Context ctx, ArrayList<ArrayList<RecDescription>> groups) {
		    	  mContext = ctx;
		    	  mGroups = groups;
		      }

		      /**
		       * Group count comes from mGroups, while getGroupView reads labels from mGroupList,
		       * so both must be filled together as LoadFirstExecut does.
		       */
		      @Override
		      public int getGroupCount() {
		          return mGroups.size();
		      }

		      @Override
		      public int getChildrenCount(int groupPosition) {
		          return mGroups.get(groupPosition).size();
		      }

		      @Override
		      public Object getGroup(int groupPosition) {
		          return mGroups.get(groupPosition);
		      }

		      @Override
		      public Object getChild(int groupPosition, int childPosition) {
		          return mGroups.get(groupPosition).get(childPosition);
		      }

		      @Override
		      public long getGroupId(int groupPosition) {
		          return groupPosition;
		      }

		      @Override
		      public long getChildId(int groupPosition, int childPosition) {
		          return childPosition;
		      }

		      @Override
		      public boolean hasStableIds() {
		          return true;
		      }

		      /**
		       * Reuses the recycled view when given and only replaces the label text, read from
		       * the activity's mGroupList at the same position.
		       */
		      @Override
		      public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		    	      if (convertView == null) {
		    	         LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	         convertView = inflater.inflate(R.layout.group_view, null);
		    	      }
				    	    
					     TextView textGroup = (TextView) convertView.findViewById(R.id.textGroup);
					     textGroup.setText(mGroupList[groupPosition]);

		          return convertView;
		      }

		      /**
		       * Reuses the calculator row layout for catalogue products, hiding the amount and
		       * weight fields and clearing the background, so a child shows name, id, nutrients
		       * and image.
		       */
		      @Override
		      public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		         if (convertView == null) {
		            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            convertView = inflater.inflate(R.layout.item_table_calorii, null);
		         }

		         RecDescription vRecDescription = mGroups.get(groupPosition).get(childPosition);
		         
			     LinearLayout llTableCaloriiV = (LinearLayout) convertView.findViewById(R.id.illTableCaloriiV);
			     llTableCaloriiV.setBackgroundDrawable(null);
			   	
			     TextView tvNameProduct = (TextView) convertView.findViewById(R.id.itvNameProduct);
			     tvNameProduct.setText(vRecDescription.ProductName); 
			   	
			     TextView tvNumberProduct = (TextView) convertView.findViewById(R.id.itvNumberProduct);
				 tvNumberProduct.setVisibility(View.GONE);
				   	
				 TextView tvWeightProduct = (TextView) convertView.findViewById(R.id.itvWeightProduct);
				 tvWeightProduct.setVisibility(View.GONE);
				 
				 TextView tvTabIdTableCalorii = (TextView) convertView.findViewById(R.id.itvTabIdTableCalorii);
				 tvTabIdTableCalorii.setText(vRecDescription.TabId); 
				   	
			     TextView tvWaterTableCalorii = (TextView) convertView.findViewById(R.id.itvWaterTableCalorii);
			     tvWaterTableCalorii.setText(vRecDescription.Water);      
			   	
			     TextView tvProteinsTableCalorii = (TextView) convertView.findViewById(R.id.itvProteinsTableCalorii);
			     tvProteinsTableCalorii.setText(vRecDescription.Proteins);            
					   	
			     TextView tvFatsTableCalorii = (TextView) convertView.findViewById(R.id.itvFatsTableCalorii);
			     tvFatsTableCalorii.setText(vRecDescription.Fats);      
			   	
			     TextView tvCarbohydratesTableCalorii = (TextView) convertView.findViewById(R.id.itvCarbohydratesTableCalorii);
			     tvCarbohydratesTableCalorii.setText(vRecDescription.Carbohydrates);      
			   	
			     TextView tvKCalTableCalorii = (TextView) convertView.findViewById(R.id.itvKCalTableCalorii);
			     tvKCalTableCalorii.setText(vRecDescription.KCal);       

			     // Image Table Calorii
			     ImageView ivImgProduct = (ImageView) convertView.findViewById(R.id.iivImgProduct);
			     Bitmap bitmap;
			     try {
			     // A TabId that is not a number makes Integer.valueOf throw, and the black
			     // drawable is shown instead.
			     bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("tc_" + String.format("%04d", Integer.valueOf(vRecDescription.TabId)), "drawable", getPackageName()));
			     } catch (Exception ex) {
			     bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black);
			     }  
			     ivImgProduct.setImageBitmap(bitmap);
		         
		         return convertView;
		      }

		      @Override
		      public boolean isChildSelectable(int groupPosition, int childPosition) {
		          return true;
		      }
	  }
	
	// Product with its nutrition values
	public class RecDescription
	{
		
		/**
		 * Values are kept exactly as read from the cursor, so any of them may be null when the
		 * column is NULL in the table.
		 */
		private String TabId = "";
		private String ProductName = "";
		private String Water = "";
		private String Proteins = "";
		private String Fats = "";
		private String Carbohydrates = "";
		private String KCal = "";
		private String Description = "";
		
		/**
		 * Stores the eight values as given; ExpListAdapter and AddProductToCalc read the fields
		 * directly instead of through the getters.
		 */
		public RecDescription(String TabId, String ProductName, String Water, String Proteins, String Fats, String Carbohydrates, String KCal, String Description)
		{
			super();
			
			this.TabId = TabId;
			this.ProductName = ProductName;
			this.Water = Water;
			this.Proteins = Proteins;
			this.Fats = Fats;
			this.Carbohydrates = Carbohydrates;
			this.KCal = KCal;
			this.Description = Description;
		}

		public String getTabId() {
			return TabId;
		}
		public void setTabId(String TabId) {
			this.TabId = TabId;
		}
		public String getProductName() {
			return ProductName;
		}
		public void setProductName(String ProductName) {
			this.ProductName = ProductName;
		}
		public String getWater() {
			return Water;
		}
		public void setWater(String Water) {
			this.Water = Water;
		}
		public String getProteins() {
			return Proteins;
		}
		public void setProteins(String Proteins) {
			this.Proteins = Proteins;
		}
		public String getFats() {
			return Fats;
		}
		public void setFats(String Fats) {
			this.Fats = Fats;
		}
		public String getCarbohydrates() {
			return Carbohydrates;
		}
		public void setCarbohydrates(String Carbohydrates) {
			this.Carbohydrates = Carbohydrates;
		}
		public String getKCal() {
			return KCal;
		}
		public void setKCal(String KCal) {
			this.KCal = KCal;
		}
		public String getDescription() {
			return Description;
		}
		public void setDescription(String Description) {
			this.Description = Description;
		}
	}

    /**
     * Map keys for the calculator rows; every row put into datab sets all ten of them, and the
     * from array of sAdapterB lists the same keys.
     */
    final String ATTRIBUTE_NAME_IMAGE = "image";
    final String ATTRIBUTE_NAME_TAB_ID = "tab_id";
    final String ATTRIBUTE_NAME_TEXT = "text";
    final String ATTRIBUTE_NAME_WATER = "water";
    final String ATTRIBUTE_NAME_PROTEINS = "proteins";
    final String ATTRIBUTE_NAME_FATS  = "fats";
    final String ATTRIBUTE_NAME_CARBO = "cardbo";
    final String ATTRIBUTE_NAME_KCAL = "kcal";
    final String ATTRIBUTE_NAME_NUMBER  = "number";
    final String ATTRIBUTE_NAME_WEIGHT  = "weight";   
    
	/**
	 * Scratch reference for the row being built; each row gets its own new HashMap before it is
	 * added to datab, so rows never share a map.
	 */
	Map<String, Object> mb;
	ExpListAdapter sAdapterFull;
    /**
     * Group labels with their counts, written by LoadFirstExecut and read by
     * ExpListAdapter.getGroupView.
     */
    private String[] mGroupList;
    ArrayList<ArrayList<RecDescription>> groups;
    /**
     * Keys of the filter rows in datas, shown by the search dialog's list.
     */
    final String ATTRIBUTE_COLUM_NAME = "colum_name";
    final String ATTRIBUTE_SEARCH_VALUE = "search_value";
    final String ATTRIBUTE_ID_IMAGE  = "id_image";   
    
	/**
	 * Backing list of sAdapterB: either the product rows followed by one total row, or a single
	 * placeholder row when the calculator is empty.
	 */
	ArrayList<Map<String, Object>> datab = new ArrayList<Map<String, Object>>();
    
	/**
	 * Adds a catalogue product to the calculator with amount 0, then stores pay = 1 and number = 0
	 * for it. Nothing is added or stored when the product is already in the calculator.
	 */
	public void AddProductToCalc(RecDescription vRecDescription) {
		// Any exception, such as a non-numeric TabId, is swallowed, leaving both the list and the
		// table unchanged.
		try {
				// The duplicate check asks the database for a pay = 1 row rather than scanning
				// datab.
				if (ExistListViewTableCalorii(Integer.valueOf(vRecDescription.TabId)) == false) {
	            		mb = new HashMap<String, Object>();
						mb.clear(); 
						
						int idImage = R.drawable.black;
							try {
								idImage = this.getResources().getIdentifier("tc_" + String.format("%04d", Integer.valueOf(vRecDescription.TabId)) , "drawable", this.getPackageName());
						   } catch (Exception ex) { }
						   
		            	mb.put(ATTRIBUTE_NAME_IMAGE, idImage); 
						mb.put(ATTRIBUTE_NAME_TAB_ID, vRecDescription.TabId); 
						mb.put(ATTRIBUTE_NAME_TEXT, vRecDescription.ProductName); 
						mb.put(ATTRIBUTE_NAME_WATER, "0"); 
						mb.put(ATTRIBUTE_NAME_PROTEINS, "0"); 
						mb.put(ATTRIBUTE_NAME_FATS, "0");  
						mb.put(ATTRIBUTE_NAME_CARBO, "0"); 
						mb.put(ATTRIBUTE_NAME_KCAL, "0"); 
						mb.put(ATTRIBUTE_NAME_NUMBER, "0");
						mb.put(ATTRIBUTE_NAME_WEIGHT, localResources.getString(R.string.weight));	
						
						// With iPositionTotal 0 the row removed is the placeholder; otherwise it
						// is the total. Example with two products: datab is [p0, p1, total], index
						// 2 is removed, p2 is appended, iPositionTotal becomes 3 and a fresh total
						// is appended at index 3.
						if (iPositionTotal == 0) {
							datab.remove(0);
						}
						else
						{
							datab.remove(iPositionTotal);
						}
						
				    	datab.add(mb);		
				    	
				    	iPositionTotal = iPositionTotal + 1;

				    	// The total is recomputed before the new product is flagged pay = 1 below;
				    	// this does not change the sums because the new product's amount is 0.
				    	UpdateListView("Total", 0, 0);

						sAdapterB.notifyDataSetChanged();
							
						Utility.setListViewHeightBasedOnChildren(lvProductTabCalorii);
						
						Toast.makeText(this, localResources.getString(R.string.add_products_to_calc), Toast.LENGTH_LONG).show();		
				
				SQLiteDatabase db = dbHelper.getWritableDatabase();
					
							  ContentValues cv = new ContentValues();
							  cv.clear();
							  cv.put("tab_id", vRecDescription.TabId);
							  cv.put("number", 0);
							  cv.put("pay", 1);
							
							  // Only the row with this tab_id changes; writing tab_id to itself
							  // leaves it as it was.
							  db.update("mytablecalories", cv, "tab_id = " + vRecDescription.TabId, null); 

						db.close();
				}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Returns true when at least one pay = 1 row has this tab_id, that is when the product is
	 * already in the calculator.
	 */
	private boolean ExistListViewTableCalorii(int TabId) {
		boolean existRecToList = false;

		SQLiteDatabase dbc = dbHelper.getWritableDatabase();

		String selectQuery = " SELECT * FROM mytablecalories WHERE tab_id like '" + TabId + "' and pay = 1 ";

				Cursor cst = dbc.rawQuery(selectQuery, null);
				if (cst.moveToFirst()) {
					do {
						existRecToList = true;
					} while (cst.moveToNext());
				}
	
				cst.close();
				
		dbc.close();

		return existRecToList;
	}

	// Search Dialog
	SimpleAdapter sAdapterS;
	
	/**
	 * Autocomplete suggestions for the search field, refilled from the product names of the
	 * current language.
	 */
	ArrayAdapter<String> aAdapter;
	ArrayList<String> sArrayList = new ArrayList<String>();

	/**
	 * Backing list of sAdapterS, with one map per saved filter row; LoadDateSearchView clears and
	 * refills it.
	 */
	ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	Map<String, Object> ms;

	/**
	 * Opens the filter dialog: name suggestions for the input, the list of saved filters, and
	 * buttons to add a filter, remove filters and apply them. The filters only take effect on the
	 * catalogue when the apply button runs LoadFirstExecut.
	 */
	@SuppressWarnings({ "unchecked" })
	private void ShowDialogSearch() {
		try {
			final Dialog dialog = new Dialog(TabletCalorii.this);
			dialog.setContentView(R.layout.tablet_search);
			dialog.setTitle(localResources.getString(R.string.search));
	   	
			final TextView tvSearchBySearchTablet = (TextView) dialog.findViewById(R.id.itvSearchBySearchTablet);
			final ImageButton ibListSearchTablet = (ImageButton) dialog.findViewById(R.id.iibListSearchTablet);	
			final ImageButton ibFullTrashSearchTablet = (ImageButton) dialog.findViewById(R.id.iibFullTrashSearchTablet);	
			final AutoCompleteTextView actvSearchBySearchTablet = (AutoCompleteTextView) dialog.findViewById(R.id.iactvSearchBySearchTablet);	
			final ImageButton ibSearchButtonOkBySearchTablet = (ImageButton) dialog.findViewById(R.id.iibSearchButtonOkBySearchTablet);		
			final ListView lvSimpleSearchTablet = (ListView) dialog.findViewById(R.id.ilvSimpleSearchTablet);	
			final Button bSearchRecipesTablet = (Button) dialog.findViewById(R.id.ibSearchRecipesTablet);
			
			sArrayList.clear();
			tvSearchBySearchTablet.setText(localResources.getString(R.string.search_by_name_product));
				
			String selectQuery = "";
			
			// Suggestions include every product with a name in the current language, whether or
			// not it is already in the calculator.
			if (localResources.getString(R.string.language).compareTo("en") == 0){
				selectQuery = "SELECT product_en value FROM mytablecalories WHERE length(product_en) > 0 ORDER BY product_en ";
			} 
			else
			{
				selectQuery = "SELECT product_ru value FROM mytablecalories WHERE length(product_ru) > 0 ORDER BY product_ru ";
			}		

			if (selectQuery.length() > 0) {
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

			aAdapter = new ArrayAdapter<String>(TabletCalorii.this, android.R.layout.select_dialog_item, sArrayList);
			
			// Suggestions appear from the first typed character.
			actvSearchBySearchTablet.setThreshold(1); 

				    actvSearchBySearchTablet.setAdapter(aAdapter);  
						
						// Fills datas and sets the filter variable before the adapter is created
						// on top of datas.
						LoadDateSearchView();
					    
						String[] from = { ATTRIBUTE_SEARCH_VALUE, ATTRIBUTE_COLUM_NAME, ATTRIBUTE_ID_IMAGE };
						int[] to = { R.id.itvSearchValue, R.id.itvColumName, R.id.iivMinus};

				        sAdapterS = new SimpleAdapter(TabletCalorii.this, datas, R.layout.item_search, from, to);					     
					    lvSimpleSearchTablet.setAdapter(sAdapterS);
					    
						// Tapping a saved filter deletes the row with that label and value, then
						// reloads datas and resizes the list.
						lvSimpleSearchTablet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
						    SimpleAdapter adapter = (SimpleAdapter)lvSimpleSearchTablet.getAdapter();
						
						    Map<String, Object> m = (Map<String, Object>)adapter.getItem(position);
				   
						    String colum_name = m.get(ATTRIBUTE_COLUM_NAME) .toString();
						    String search_value = m.get(ATTRIBUTE_SEARCH_VALUE).toString();
						    
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							
							db.delete("mysearch", "colum_name = ? and search_value = ?", new String[] { colum_name, search_value }); 
							
				        	db.close();
				        	
				        	LoadDateSearchView();
							
				        	sAdapterS.notifyDataSetChanged();
							
							Utility.setListViewHeightBasedOnChildren(lvSimpleSearchTablet);
					}
					catch (Exception ex) {
					}
				   }
				});
				
				// Offers a chooser with a single entry; picking it reloads the suggestions and
				// sets the label that the OK button later stores as colum_name.
				ibListSearchTablet.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	final CharSequence[] items = {localResources.getString(R.string.search_by_name_product)};

		                AlertDialog.Builder builder = new AlertDialog.Builder(TabletCalorii.this);
		                
		                builder.setTitle(R.string.search_by); 
		                
		                builder.setItems(items, new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int item) {
		        			sArrayList.clear();
		        			
		        			String selectQuery = "";
		        		
		        			// Only the name-product label leads to a query; any other item would
		        			// leave selectQuery empty and the suggestion list cleared.
		        			if (items[item].toString().compareTo(localResources.getString(R.string.search_by_name_product)) == 0) {
			        			if (localResources.getString(R.string.language).compareTo("en") == 0){
									selectQuery = "SELECT product_en value FROM mytablecalories WHERE length(product_en) > 0 ORDER BY product_en ";
								} 
								else
								{
									selectQuery = "SELECT product_ru value FROM mytablecalories WHERE length(product_ru) > 0 ORDER BY product_ru ";
								}		
	        		        }

		        			if (selectQuery.length() > 0) {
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
					    
							aAdapter = new ArrayAdapter<String>(TabletCalorii.this, android.R.layout.select_dialog_item, sArrayList);

		        			actvSearchBySearchTablet.setAdapter(aAdapter);  
		        			
		        			tvSearchBySearchTablet.setText(items[item]);
		                }
		                });
		                
		                AlertDialog alert = builder.create();
		                alert.show();
		            }
		        });    

				// Runs the delete on mysearch, then reloads datas and resizes the filter list so
				// it shows what the table still holds.
				ibFullTrashSearchTablet.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
				    
						SQLiteDatabase dbd = dbHelper.getWritableDatabase();
						
						dbd.delete("mysearch", "", null); 
						
						dbd.close();        	
						 
			        	LoadDateSearchView();

				        sAdapterS.notifyDataSetChanged();
				        
						Utility.setListViewHeightBasedOnChildren(lvSimpleSearchTablet);
		            }
		        });    

				ibSearchButtonOkBySearchTablet.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// An empty input shows a toast and saves nothing.
		            	if (actvSearchBySearchTablet.getText().length() > 0) {
			            	SQLiteDatabase db = dbHelper.getWritableDatabase();
  
			            	ContentValues cv = new ContentValues();

			            	cv.clear();
  
			            	cv.put("colum_name", tvSearchBySearchTablet.getText().toString());
			            	cv.put("search_value", actvSearchBySearchTablet.getText().toString());
			
			            	// Update first, insert only when no row matched, so saving the same
			            	// label and value twice leaves a single row.
			            	int r = db.update("mysearch", cv, "colum_name = ? and search_value = ?", new String[] { tvSearchBySearchTablet.getText().toString(), actvSearchBySearchTablet.getText().toString() }); 
			            	if (r == 0) {  
			            		db.insert("mysearch", null, cv);
			            		}   
		              
			            	db.close(); 
			        
			        	String sSearchCountRec = LoadDateSearchView();
					        
					        // The apply button shows the label plus the number of matching
					        // products, for example "Search: 12", as returned by
					        // LoadDateSearchView.
					        bSearchRecipesTablet.setText(sSearchCountRec);

					        sAdapterS.notifyDataSetChanged();
							
							Utility.setListViewHeightBasedOnChildren(lvSimpleSearchTablet);
					
					        actvSearchBySearchTablet.setText("");
		            	}
		            	else
		            	{
		            		Toast.makeText(TabletCalorii.this, localResources.getString(R.string.name_empty), Toast.LENGTH_LONG).show();
		            	}
		            }
				});	

				// Applying rebuilds the whole screen with the new filter and then closes the
				// dialog.
				bSearchRecipesTablet.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	LoadFirstExecut();
		            
		                dialog.dismiss();
		            }
		        });    
		        
		        dialog.show();
		        
		   } catch (Exception ex) {
		   }
	}
	
	/**
	 * Reloads the saved filters into datas, rebuilds isSearchWhere, and returns the apply button
	 * label. With a filter the label adds the count of all rows in mytablecalories that match,
	 * without the pay test, so it can differ from the sum of the catalogue's group counts.
	 */
	private String  LoadDateSearchView() {
		datas.clear();

    	String selectQuerySB = "SELECT * FROM mysearch";

    	SQLiteDatabase db = dbHelper.getWritableDatabase();

    	Cursor c = db.rawQuery(selectQuerySB, null);
		if (c.moveToFirst()) {
	        do {
	        	ms = new HashMap<String, Object>();
	        	ms.clear();
	        	ms.put(ATTRIBUTE_COLUM_NAME, c.getString(c.getColumnIndex("colum_name")));
	        	ms.put(ATTRIBUTE_SEARCH_VALUE, c.getString(c.getColumnIndex("search_value")));
	        	ms.put(ATTRIBUTE_ID_IMAGE, R.drawable.minus);
	        	
	        	datas.add(ms);
	        } while (c.moveToNext());
		}
		
		c.close();  
		
		db.close();  
    	
		isSearchWhere = GetWhereStringRecipes();
		
		String sSearchCountRec = "";
		
		// Without a filter the label is just the localized word for search, with no count.
		if (isSearchWhere.trim().length() > 0) {
			int count_search_rec = 0;
			
			SQLiteDatabase dbs = dbHelper.getWritableDatabase();
			
	    	String selectQuery = "SELECT count(*) count_search_rec FROM mytablecalories WHERE " + isSearchWhere;
	
	    	Cursor cs = dbs.rawQuery(selectQuery, null);
			if (cs.moveToFirst()) {
		        do {
				    count_search_rec = cs.getInt(cs.getColumnIndex("count_search_rec"));
		        } while (cs.moveToNext());
			}
	
			cs.close();

			dbs.close();
	    	
	    	sSearchCountRec = localResources.getString(R.string.search) + ": " + count_search_rec; 
		}
		else
		{
    		sSearchCountRec = localResources.getString(R.string.search); 
		}		
		
		return sSearchCountRec;
	}
	
	/**
	 * Joins every saved value stored under the current language's name-product label into one OR
	 * of LIKE tests and returns it wrapped in brackets and lowercased, or an empty string when
	 * there is none. Example: values Milk and egg give a fragment equal to (product_en like
	 * '%milk%' or product_en like '%egg%') with surrounding spaces.
	 */
	private String GetWhereStringRecipes() {
		String sSearchByNameProduct = "";
		
    	String selectQuery = "SELECT * FROM mysearch ORDER BY colum_name";

    	SQLiteDatabase db = dbHelper.getWritableDatabase();

    	Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
	        do {
	    			// colum_name holds the label text of the language in which the filter was
	    			// saved, so rows saved under another language's label fail this comparison and
	    			// are left out.
	    			if (c.getString(c.getColumnIndex("colum_name")).compareTo(localResources.getString(R.string.search_by_name_product)) == 0) {
	    				if (sSearchByNameProduct.length() > 0) {
	    				  	sSearchByNameProduct = sSearchByNameProduct + " OR ";  										      	
	    				}
	    				// quotes are doubled so the value stays inside the LIKE literal
	    				String sSearchValue = c.getString(c.getColumnIndex("search_value"));
	    				// A NULL value is appended as the text null instead of failing.
	    				if (sSearchValue != null) {
	    					sSearchValue = sSearchValue.replace("'", "''");
	    				}
		    			if (localResources.getString(R.string.language).compareTo("en") == 0){
		    				sSearchByNameProduct = sSearchByNameProduct +  " product_en like '%" + sSearchValue + "%'";
		    			}
		    			else
		    			{
		    				// Non-en languages match against product_ru_lower; the whole fragment
		    				// is lowercased below, and SQLite's LIKE folds case only for ASCII
		    				// letters.
		    				sSearchByNameProduct = sSearchByNameProduct +  " product_ru_lower like '%" + sSearchValue + "%'";
		    			}
	    			}
	    			
	        } while (c.moveToNext());
		}
		
		c.close();  
		
		db.close();  
    	
		String sSearchWhere = "";
    	if (sSearchByNameProduct.length() > 0) {
	      	if (sSearchWhere.length() > 0) {
	      		sSearchWhere = sSearchWhere.trim() + " AND ";
	      	}
	      	sSearchWhere = sSearchWhere.trim() + " (" + sSearchByNameProduct + ") "; 
		}
    	
    	// Lowercasing affects the search values as well as the column names; SQLite treats column
    	// names without regard to case.
    	return sSearchWhere.toLowerCase();
    	
	}
	
	/**
	 * Opens the amount editor for one calculator row: it shows the per-100 values, the scaled
	 * values and the amount as four separate digits. The arrows change single digits and preview
	 * the result through EditDate without writing; only OK stores the amount and patches the row
	 * at Position and the total row.
	 */
	private void ShowDialog(final int Position, final String TabId, String NameProduct, String NumberProduct) {
     		try {
				final Dialog dialog = new Dialog(TabletCalorii.this);
				dialog.setContentView(R.layout.tablet_dialog);
				dialog.setTitle(localResources.getString(R.string.products));
				
				SQLiteDatabase dbc = dbHelper.getWritableDatabase();

				// Each nutrient is read twice, as stored and scaled by the current amount: kCal
				// 250 with number 150 gives kCal_f = round(375.0, 0) = 375.
				String selectQuery = " SELECT round(water * number / 100.0, 1) AS water_f, water, round(proteins * number / 100.0, 1) AS proteins_f, proteins, round(fats * number / 100.0, 1) AS fats_f, fats, round(carbohydrates * number / 100.0, 1) AS carbohydrates_f, carbohydrates, round(kCal * number / 100.0, 0) AS kCal_f, kCal, number, description_ru, description_en FROM mytablecalories WHERE (pay = 1) and tab_id like '" + TabId.trim() + "'";
		
				Cursor cst = dbc.rawQuery(selectQuery, null);
								
			    if (cst.moveToFirst()) {
			        do {	
						    try {
						    	TextView tvWaterDialogCount = (TextView) dialog.findViewById(R.id.itvWaterDialogCount);
						    	tvWaterDialogCount.setText(cst.getString(cst.getColumnIndex("water")));   	
								   	
						    	TextView tvProteinsDialogCount = (TextView) dialog.findViewById(R.id.itvProteinsDialogCount);
						    	tvProteinsDialogCount.setText(cst.getString(cst.getColumnIndex("proteins")));         
				   					   	
						    	TextView tvFatsDialogCount = (TextView) dialog.findViewById(R.id.itvFatsDialogCount);
						    	tvFatsDialogCount.setText(cst.getString(cst.getColumnIndex("fats")));      
						   	
						    	TextView tvCarbohydratesDialogCount = (TextView) dialog.findViewById(R.id.itvCarbohydratesDialogCount);
						    	tvCarbohydratesDialogCount.setText(cst.getString(cst.getColumnIndex("carbohydrates")));     
						   	
						    	TextView tvKCalDialogCount = (TextView) dialog.findViewById(R.id.itvKCalDialogCount);
						    	tvKCalDialogCount.setText(cst.getString(cst.getColumnIndex("kCal")));  
						    	
								TextView tvDescriptionDialogFull = (TextView) dialog.findViewById(R.id.itvDescriptionDialogFull);
								
						    	if (localResources.getString(R.string.language).compareTo("en") == 0){	
						    		tvDescriptionDialogFull.setText(cst.getString(cst.getColumnIndex("description_en")));
						    	}
						    	else
						    	{
						    		tvDescriptionDialogFull.setText(cst.getString(cst.getColumnIndex("description_ru"))); 
						    	}
				
					    	TextView tvWaterDialogNumber = (TextView) dialog.findViewById(R.id.itvWaterDialogNumber);
					    	tvWaterDialogNumber.setText(cst.getString(cst.getColumnIndex("water_f")));   	
							   	
					    	TextView tvProteinsDialogNumber = (TextView) dialog.findViewById(R.id.itvProteinsDialogNumber);
					    	tvProteinsDialogNumber.setText(cst.getString(cst.getColumnIndex("proteins_f")));         
			   					   	
					    	TextView tvFatsDialogNumber = (TextView) dialog.findViewById(R.id.itvFatsDialogNumber);
					    	tvFatsDialogNumber.setText(cst.getString(cst.getColumnIndex("fats_f")));      
					   	
					    	TextView tvCarbohydratesDialogNumber = (TextView) dialog.findViewById(R.id.itvCarbohydratesDialogNumber);
					    	tvCarbohydratesDialogNumber.setText(cst.getString(cst.getColumnIndex("carbohydrates_f")));     
					   	
					    	TextView tvKCalDialogNumber = (TextView) dialog.findViewById(R.id.itvKCalDialogNumber);
					    	tvKCalDialogNumber.setText(cst.getString(cst.getColumnIndex("kCal_f")));      

				        	TextView tvNumberDialogNumber = (TextView)dialog.findViewById(R.id.itvNumberDialogNumber);
					    	tvNumberDialogNumber.setText(cst.getString(cst.getColumnIndex("number")));      

					    	} catch (Exception ex) {
					    	}
				    } while (cst.moveToNext());
				}
   
		    	cst.close();
			    
			    dbc.close();   	
		    	
			    try {
			        ImageView tImageCalorii = (ImageView) dialog.findViewById(R.id.iivTabCaloriiDialog);
			        
			        Bitmap bitmapD;
	
			        try {
			        		bitmapD = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("tc_" + String.format("%04d", Integer.valueOf(TabId)) , "drawable", getPackageName()));
						 } catch (Exception ex) {
						 	bitmapD = BitmapFactory.decodeResource(getResources(), R.drawable.black);
						 }  
			     
			        tImageCalorii.setImageBitmap(bitmapD);		 
				    } catch (Exception ex) {
				    }
				    
					TextView tNameProduct = (TextView) dialog.findViewById(R.id.itvProductsDialog);
					tNameProduct.setText(NameProduct);
					
					// The amount becomes four digits, for example 75 gives "0075" and digits 0, 0,
					// 7, 5. An amount that cannot be parsed keeps "0000", and an amount above 9999
					// shows only its first four digits.
					String s = "0000";
				    try {
				      	s = String.format("%04d", Integer.valueOf(NumberProduct));
				    } catch (Exception ex) {
				    }                   
				     
			        final EditText ietNumber1 = (EditText) dialog.findViewById(R.id.ietNumber1);
			         try {
			        	 ietNumber1.setText(s.substring(0, 1));
	        		 } catch (Exception ex) {
	        			 ietNumber1.setText("0");
	        		 }
			        
			        final EditText ietNumber2 = (EditText) dialog.findViewById(R.id.ietNumber2);
			         try {
			        	 ietNumber2.setText(s.substring(1, 2));
	        		 } catch (Exception ex) {
	        			 ietNumber2.setText("0");
	        		 }

			        final EditText ietNumber3 = (EditText) dialog.findViewById(R.id.ietNumber3);
			         try {
			        	 ietNumber3.setText(s.substring(2, 3));
	        		 } catch (Exception ex) {
	        			 ietNumber3.setText("0");
	        		 }
			        
			        final EditText ietNumber4 = (EditText) dialog.findViewById(R.id.ietNumber4);
			         try {
			        	 ietNumber4.setText(s.substring(3, 4));	                
	        		 } catch (Exception ex) {
	        			 ietNumber4.setText("0");
	        		 }
			         
			        Button ibUpNumber1 = (Button) dialog.findViewById(R.id.ibUpNumber1);
			        ibUpNumber1.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	// Each arrow changes one digit between 0 and 9 with no carry into the
			            	// next digit: from "0075", up on the third digit gives "0085", while
			            	// up on a 9 leaves it at 9.
			            	int num = Integer.valueOf(ietNumber1.getText().toString());
			                if (num < 9) {
								num=num + 1; 
							 } 
							ietNumber1.setText(String.valueOf(num));
							
							// The four digits are joined and parsed, so leading zeros drop out:
							// "0085" previews an amount of 85.
							EditDate(Integer.valueOf(ietNumber1.getText().toString() + ietNumber2.getText().toString() + ietNumber3.getText().toString() + ietNumber4.getText().toString()), dialog, TabId);
						 }
					});    

			        Button ibUpNumber2 = (Button) dialog.findViewById(R.id.ibUpNumber2);
			        ibUpNumber2.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	int num = Integer.valueOf(ietNumber2.getText().toString());
			                if (num < 9) {
								num=num + 1; 
							 } 
							ietNumber2.setText(String.valueOf(num));
							
							EditDate(Integer.valueOf(ietNumber1.getText().toString() + ietNumber2.getText().toString() + ietNumber3.getText().toString() + ietNumber4.getText().toString()), dialog, TabId);
						 }
					});    
	
			        Button ibUpNumber3 = (Button) dialog.findViewById(R.id.ibUpNumber3);
			        ibUpNumber3.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	int num = Integer.valueOf(ietNumber3.getText().toString());
			                if (num < 9) {
								num=num + 1; 
							 } 
							ietNumber3.setText(String.valueOf(num));
							
							EditDate(Integer.valueOf(ietNumber1.getText().toString() + ietNumber2.getText().toString() + ietNumber3.getText().toString() + ietNumber4.getText().toString()), dialog, TabId);
						 }
					});    

			        Button ibUpNumber4 = (Button) dialog.findViewById(R.id.ibUpNumber4);
			        ibUpNumber4.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	int num = Integer.valueOf(ietNumber4.getText().toString());
			                if (num < 9) {
								num=num + 1; 
							 } 
							ietNumber4.setText(String.valueOf(num));

							EditDate(Integer.valueOf(ietNumber1.getText().toString() + ietNumber2.getText().toString() + ietNumber3.getText().toString() + ietNumber4.getText().toString()), dialog, TabId);
						 }
					});    

			        // Down arrows stop at 0 and never borrow from the digit to their left.
			        Button ibDownNumber1 = (Button) dialog.findViewById(R.id.ibDownNumber1);
			        ibDownNumber1.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	int num = Integer.valueOf(ietNumber1.getText().toString());
			                if (num > 0) {
								num=num - 1; 
			                } 
							ietNumber1.setText(String.valueOf(num));
							
							EditDate(Integer.valueOf(ietNumber1.getText().toString() + ietNumber2.getText().toString() + ietNumber3.getText().toString() + ietNumber4.getText().toString()), dialog, TabId);
						 }
					});    

			        Button ibDownNumber2 = (Button) dialog.findViewById(R.id.ibDownNumber2);
			        ibDownNumber2.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	int num = Integer.valueOf(ietNumber2.getText().toString());
			                if (num > 0) {
								num=num - 1; 
			                } 
							ietNumber2.setText(String.valueOf(num));
							
							EditDate(Integer.valueOf(ietNumber1.getText().toString() + ietNumber2.getText().toString() + ietNumber3.getText().toString() + ietNumber4.getText().toString()), dialog, TabId);
						 }
					});    
	
			        Button ibDownNumber3 = (Button) dialog.findViewById(R.id.ibDownNumber3);
			        ibDownNumber3.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	int num = Integer.valueOf(ietNumber3.getText().toString());
			                if (num > 0) {
								num=num - 1; 
			                } 
							ietNumber3.setText(String.valueOf(num));
							
							EditDate(Integer.valueOf(ietNumber1.getText().toString() + ietNumber2.getText().toString() + ietNumber3.getText().toString() + ietNumber4.getText().toString()), dialog, TabId);
						 }
					});    

			        Button ibDownNumber4 = (Button) dialog.findViewById(R.id.ibDownNumber4);
			        ibDownNumber4.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	int num = Integer.valueOf(ietNumber4.getText().toString());
			                if (num > 0) {
								num=num - 1; 
			                } 
							ietNumber4.setText(String.valueOf(num));
							
							EditDate(Integer.valueOf(ietNumber1.getText().toString() + ietNumber2.getText().toString() + ietNumber3.getText().toString() + ietNumber4.getText().toString()), dialog, TabId);
						 }
					});    

			        Button newButtonOk = (Button) dialog.findViewById(R.id.ibOkProductsDialog);		  
			        newButtonOk.setOnClickListener(new View.OnClickListener() {
			        	@Override
					    public void onClick(View v) {
			        		// The amount is written first because both UpdateListView calls below
			        		// read the table; then the product row and the total row are refreshed
			        		// in place.
			        		int iTabId = Integer.valueOf(TabId);
			        		
			        		UpdateNumberProduct(TabId, ietNumber1.getText().toString() + ietNumber2.getText().toString() + ietNumber3.getText().toString() + ietNumber4.getText().toString());
							
							UpdateListView("Update", Position, iTabId);
							
							UpdateListView("UpdateTotal", iPositionTotal, 0);
							
							dialog.dismiss();
			        	}
			        });

			        dialog.show();
			} catch (Exception ex) {
			}
	}
	
	/**
	 * Shows the amount and the nutrients scaled by iNumber for this product, without writing
	 * anything; a query or view error leaves the dialog as it was.
	 */
	private void EditDate(int iNumber, Dialog dialog, String TabId) {
		try {
			TextView tvNumberDialogNumber = (TextView) dialog.findViewById(R.id.itvNumberDialogNumber);
			tvNumberDialogNumber.setText(String.valueOf(iNumber));
	        
			SQLiteDatabase dbc = dbHelper.getWritableDatabase();

			// iNumber is placed into the SQL as a number, so 85 with fats 10 gives round(10 * 85 /
			// 100.0, 1) = 8.5.
			String selectQuery = " SELECT round(water * " + iNumber + " / 100.0, 1) AS water_f, round(proteins * " + iNumber + " / 100.0, 1) AS proteins_f, round(fats * " + iNumber + " / 100.0, 1) AS fats_f, round(carbohydrates * " + iNumber + " / 100.0, 1) AS carbohydrates_f, round(kCal * " + iNumber + " / 100.0, 0) AS kCal_f FROM mytablecalories WHERE (pay = 1) and tab_id like '" + TabId.trim() + "'";
	
			Cursor cst = dbc.rawQuery(selectQuery, null);
							
		    if (cst.moveToFirst()) {
		        do {	
					    try {
					    	TextView tvWaterDialogNumber = (TextView) dialog.findViewById(R.id.itvWaterDialogNumber);
					    	tvWaterDialogNumber.setText(cst.getString(cst.getColumnIndex("water_f")));   	
							   	
					    	TextView tvProteinsDialogNumber = (TextView) dialog.findViewById(R.id.itvProteinsDialogNumber);
					    	tvProteinsDialogNumber.setText(cst.getString(cst.getColumnIndex("proteins_f")));         
			   					   	
					    	TextView tvFatsDialogNumber = (TextView) dialog.findViewById(R.id.itvFatsDialogNumber);
					    	tvFatsDialogNumber.setText(cst.getString(cst.getColumnIndex("fats_f")));      
					   	
					    	TextView tvCarbohydratesDialogNumber = (TextView) dialog.findViewById(R.id.itvCarbohydratesDialogNumber);
					    	tvCarbohydratesDialogNumber.setText(cst.getString(cst.getColumnIndex("carbohydrates_f")));     
					   	
					    	TextView tvKCalDialogNumber = (TextView) dialog.findViewById(R.id.itvKCalDialogNumber);
					    	tvKCalDialogNumber.setText(cst.getString(cst.getColumnIndex("kCal_f")));   
				
				    	} catch (Exception ex) {
				    	}
			    } while (cst.moveToNext());
			}

	    	cst.close();
		    
		    dbc.close();   			
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Reads sums over the calculator rows and either appends a new total row (Total) or overwrites
	 * the nutrient and amount keys of the existing row at Position (Update, UpdateTotal).
	 * UpdateTotal sums all pay = 1 rows like Total, while Update sums only the row whose tab_id
	 * matches.
	 */
	private void UpdateListView(String Type, int Position, int TabId) {
		SQLiteDatabase dbc = dbHelper.getWritableDatabase();

		String selectQuery = "";
				
		if (Type.compareTo("Total") == 0 || Type.compareTo("UpdateTotal") == 0) {
			selectQuery = " SELECT SUM(water * number / 100.0) AS water, SUM(proteins * number / 100.0) AS proteins, SUM(fats * number / 100.0) AS fats, SUM(carbohydrates * number) / 100.0 AS carbohydrates, SUM(kCal * number / 100.0) AS kCal, SUM(number) number FROM mytablecalories WHERE (pay = 1) ";
		} 
		else
		{
			// Update with a TabId of 0 or less runs no query and changes nothing in the list.
			if (TabId > 0) {
				selectQuery = " SELECT SUM(water * number / 100.0) AS water, SUM(proteins * number / 100.0) AS proteins, SUM(fats * number / 100.0) AS fats, SUM(carbohydrates * number) / 100.0 AS carbohydrates, SUM(kCal * number / 100.0) AS kCal, SUM(number) number FROM mytablecalories WHERE (pay = 1) and tab_id like '" + TabId + "'";
			}
		}

		if (selectQuery.length() > 0) {
			Cursor cst = dbc.rawQuery(selectQuery, null);
			
			if (cst.moveToFirst()) {
		        do {	 
				    // Only Total appends; callers must first remove the old total row or use
				    // UpdateTotal, otherwise datab ends up with two total rows.
				    if (Type.compareTo("Total") == 0) {
				    	mb = new HashMap<String, Object>();
						mb.clear(); 
						mb.put(ATTRIBUTE_NAME_IMAGE, R.drawable.black); 
						mb.put(ATTRIBUTE_NAME_TAB_ID, ""); 
						mb.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.total)); 
						mb.put(ATTRIBUTE_NAME_WATER, cst.getString(cst.getColumnIndex("water"))); 
						mb.put(ATTRIBUTE_NAME_PROTEINS, cst.getString(cst.getColumnIndex("proteins"))); 
						mb.put(ATTRIBUTE_NAME_FATS, cst.getString(cst.getColumnIndex("fats")));  
						mb.put(ATTRIBUTE_NAME_CARBO, cst.getString(cst.getColumnIndex("carbohydrates"))); 
						mb.put(ATTRIBUTE_NAME_KCAL, cst.getString(cst.getColumnIndex("kCal"))); 
						mb.put(ATTRIBUTE_NAME_NUMBER, cst.getString(cst.getColumnIndex("number")));
						mb.put(ATTRIBUTE_NAME_WEIGHT, localResources.getString(R.string.weight));	
						
				    	datab.add(mb);						
					} 
					else
					{

				    	// The map returned by getItem is the one stored in datab, so changing it
				    	// and calling notifyDataSetChanged updates that row on screen.
				    	try {
					    	@SuppressWarnings("unchecked")
							Map<String, Object> m = (Map<String, Object>)sAdapterB.getItem(Position);
					    
					    	m.put(ATTRIBUTE_NAME_WATER, cst.getString(cst.getColumnIndex("water")));   	
						 				   					   	
					    	m.put(ATTRIBUTE_NAME_PROTEINS, cst.getString(cst.getColumnIndex("proteins")));         
					    	
					    	m.put(ATTRIBUTE_NAME_FATS, cst.getString(cst.getColumnIndex("fats")));      
					   	
					    	m.put(ATTRIBUTE_NAME_CARBO, cst.getString(cst.getColumnIndex("carbohydrates")));     
	
					    	m.put(ATTRIBUTE_NAME_KCAL, cst.getString(cst.getColumnIndex("kCal")));      
	
					    	m.put(ATTRIBUTE_NAME_NUMBER, cst.getString(cst.getColumnIndex("number")));
					    
					    	sAdapterB.notifyDataSetChanged();
					    	
				    	} catch (Exception ex) {
				    	}
					}
		        } while (cst.moveToNext());
			}

			cst.close();
		}
		
		dbc.close();   	
	}
	
	/**
	 * Stores the amount for one product and sets pay = 1; a non-numeric id or amount throws before
	 * the database is touched, so nothing is written.
	 */
	private void UpdateNumberProduct(String stab_id, String sNumber) {
		try {
        final int tab_id = Integer.valueOf(stab_id);
        final int number = Integer.valueOf(sNumber);
        
		SQLiteDatabase db = dbHelper.getWritableDatabase();

							  ContentValues cv = new ContentValues();
							  
							  cv.clear();
							 
							  cv.put("tab_id", tab_id);	
							  cv.put("number", number);
							  cv.put("pay", 1);
							
							  db.update("mytablecalories", cv, "tab_id=" + tab_id, null); 

							  db.close();	
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Sets the basket button image from the number of distinct basket entries; any failure leaves
	 * the button image unchanged.
	 */
	private void setCountProductBasket(ImageButton ivShopBasket) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// Entries are counted as distinct pairs of comp_name and comp_type, so repeated rows
			// with the same pair count once.
			String selectQuery = "SELECT COUNT(*) CountProduct FROM (SELECT comp_name, comp_type FROM myshopbasket GROUP BY comp_name, comp_type) Gr ";

			Cursor c = db.rawQuery(selectQuery, null);
			
			// With a count of 0 this default image stays; counts 1 to 20 select shop_basket_01 to
			// shop_basket_20 below.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket", "drawable", getPackageName()));
			    
			    if (c.moveToFirst()) {
		        do {	
			        
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 1) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_01", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 2) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_02", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 3) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_03", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 4) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_04", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 5) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_05", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 6) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_06", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 7) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_07", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 8) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_08", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 9) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_09", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 10) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_10", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 11) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_11", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 12) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_12", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 13) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_13", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 14) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_14", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 15) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_15", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 16) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_16", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 17) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_17", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 18) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_18", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 19) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_19", "drawable", getPackageName()));
			        }
			        if (c.getInt(c.getColumnIndex("CountProduct")) == 20) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_20", "drawable", getPackageName()));
			        }
			        // Every count above 20 shares the shop_basket_not_limit image.
			        if (c.getInt(c.getColumnIndex("CountProduct")) > 20) {
			        	bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_not_limit", "drawable", getPackageName()));
			        }
		        } while (c.moveToNext());
			}
	
			c.close();
			
			db.close();
			
			// The bitmap is set only after the cursor and database are closed; an exception before
			// this point skips it.
			ivShopBasket.setImageBitmap(bitmap);
			
		} catch (Exception ex) {
		}
	}
}
