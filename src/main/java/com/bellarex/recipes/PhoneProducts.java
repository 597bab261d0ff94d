/*
 * Shows a searchable, expandable calorie table from the SQLite table mytablecalories, with
 * products grouped by category in the language chosen in preferences, and sets pay = 1 on a
 * product when it is tapped. onCreate wires the views, lets VisibleOrGonePub decide whether to
 * request a banner ad, and builds the list with LoadDateToListView, which the search field's
 * watcher reruns on every edit. LoadDateToListView fills three shared arrays that ExpListAdapter
 * and the child click listener read later: group headers by position, tab ids by group and child
 * position, and product values by tab id. Because every query keeps only rows with pay 0 or null,
 * AddProductToCalc's update removes that product from the next load.
 */
package com.bellarex.recipes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * A single activity acts as the click listener for both header buttons and dispatches on the view
 * id in onClick.
 */
public class PhoneProducts extends Activity implements View.OnClickListener {
	// init All View variables
	TextView tvAppNameProducts;
	ImageButton ibBackProducts;
	ImageButton ibSearchProductProducts;
	TextView tvListProducts;
	TextView tvWaterProducts;
	TextView tvProteinsProducts;
	TextView tvFatsProducts;
	TextView tvCarbohydratesProducts;
	TextView tvKCalProducts;
	EditText etSearchProducts;
	Resources localResources ;
	/**
	 * Header text per group position, read by getGroupView; only positions below the current group
	 * count are filled.
	 */
	private String[] mGroupList;
	/**
	 * Tab id strings indexed by group and child position, read by the child click listener to find
	 * the product that was tapped.
	 */
	private String[][] mChildList;
	/**
	 * Row values keyed by tab id: index 1 is the name, 2 to 6 are water, proteins, fats,
	 * carbohydrates and kCal, and index 0 is not written. A product therefore has one row no
	 * matter how many groups list it.
	 */
	private String[][] mProducts;
	/**
	 * Language code used to build localResources, taken from the isLanguage preference or, when
	 * that is absent, from the system locale.
	 */
	public static String isLanguage = "";
	
	/**
	 * Names the id column read from each product row in LoadDateToListView.
	 */
	final String ATTRIBUTE_NAME_TAB_ID = "tab_id";
	final String ATTRIBUTE_NAME_TEXT = "product";
	final String ATTRIBUTE_NAME_WATER = "water";
	final String ATTRIBUTE_NAME_PROTEINS = "proteins";
	final String ATTRIBUTE_NAME_FATS = "fats";
	final String ATTRIBUTE_NAME_CARBO = "cardbo";
	final String ATTRIBUTE_NAME_KCAL = "kcal";
	final String ATTRIBUTE_NAME_NUMBER = "number";
	final String ATTRIBUTE_NAME_IMAGE = "image";

	DBHelper dbHelper;
	Map<String, Object> mc;
	Map<String, Object> mt;
	ArrayList<Map<String, Object>> datac = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> datat = new ArrayList<Map<String, Object>>();
	ExpListAdapter sAdapterProducts;
	LinearLayout llAdsPubProducts;
	AdView adView;
	/**
	 * Ad state shared across instances through static fields and reloaded from preferences on each
	 * VisibleOrGonePub call.
	 */
	public static boolean isViewPub = true;
	public static String isViewPubDay = "";
	public static int isCountViewPubDay = 0;
	TextView tvInfoProducts; 
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.phone_products);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        dbHelper = new DBHelper(this);
				
		tvAppNameProducts = (TextView) findViewById(R.id.itvAppNameProducts);
		ibBackProducts  = (ImageButton) findViewById(R.id.iibBackProducts);
		ibSearchProductProducts  = (ImageButton) findViewById(R.id.iibSearchProducts);
		tvListProducts  = (TextView) findViewById(R.id.itvListProducts);
		tvWaterProducts = (TextView) findViewById(R.id.itvWaterProducts);
		tvProteinsProducts = (TextView) findViewById(R.id.itvProteinsProducts);
		tvFatsProducts = (TextView) findViewById(R.id.itvFatsProducts);
		tvCarbohydratesProducts = (TextView) findViewById(R.id.itvCarbohydratesProducts); 
		tvKCalProducts = (TextView) findViewById(R.id.itvKCalProducts); 
		etSearchProducts = (EditText) findViewById(R.id.ietSearchProducts);
		tvInfoProducts = (TextView) findViewById(R.id.itvInfoProducts);
	
		llAdsPubProducts = (LinearLayout) findViewById(R.id.illAdsPubProducts);
        
        // init onClickListener
		ibBackProducts.setOnClickListener(this);
    	ibSearchProductProducts.setOnClickListener(this); 
    	
    	// The search field starts hidden, and the search button toggles it in onClick.
    	etSearchProducts.setVisibility(View.GONE);
    	
		etSearchProducts.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
					// Every edit rebuilds the whole list from the database, including the
					// setText("") that onClick uses when it hides the field.
					LoadDateToListView();
			}
		});
		
		VisibleOrGonePub();
    	
    	LoadDateToListView();
	}

	/**
	 * Decides whether to request a banner. It is suppressed when the stored isViewPub flag is
	 * false, or when the stored day equals today's yyyyMMdd string and the stored count is 3 or
	 * more. This method only reads the day and count; it never writes them.
	 */
	public void VisibleOrGonePub()
	{
		try
		{
			Calendar cCurrentDate = Calendar.getInstance();
			SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
			String sCurrentDate = FormatDate.format(cCurrentDate.getTime());
			// The same preferences file is read in LoadDateToListView and written in onAdClosed,
			// so the keys must match across these places.
			SharedPreferences myPrefs = this.getSharedPreferences(this.getPackageName() + "_preferences", MODE_PRIVATE);
			isViewPub = myPrefs.getBoolean("isViewPub", true);
			isViewPubDay = myPrefs.getString("isViewPubDay", "");
			isCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0);
			
			// An empty stored day skips the date check entirely, leaving only the isViewPub flag
			// to decide.
			if (isViewPubDay.length() > 0)
			{
				if ((sCurrentDate.compareTo(isViewPubDay) == 0) && (isCountViewPubDay >= 3))
				{
					isViewPub = false;
				}
			}
			
			if (isViewPub)
			{
				// The container stays hidden until onAdLoaded shows it, so no empty banner space
				// appears while loading or if the request never loads.
				llAdsPubProducts.setVisibility(View.GONE);
	
				adView = (AdView) findViewById(R.id.iAdViewProducts);
		        AdRequest adRequest = new AdRequest.Builder().build();
		        adView.loadAd(adRequest);
		        
		        adView.setAdListener(new AdListener() {

			        @Override
			        public void onAdLoaded() {
			            llAdsPubProducts.setVisibility(View.VISIBLE);
			        }

			        @Override
			        public void onAdClosed() {
			        	llAdsPubProducts.setVisibility(View.GONE);
			        	if (adView!=null)
			        	{
			        		adView.destroy();
			        	}
			        	isViewPub = false;
						SharedPreferences myPrefs = PhoneProducts.this.getSharedPreferences(PhoneProducts.this.getPackageName() + "_preferences", MODE_PRIVATE);
						SharedPreferences.Editor eddPub = myPrefs.edit();
						eddPub.putBoolean("isViewPub",isViewPub);  
						eddPub.commit();
			        }

			        @Override
			        public void onAdLeftApplication() {
			        }
			    });
			}
			else
			{
				llAdsPubProducts.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) { 
	    } catch (Exception e) { 
	    }
	}

    /**
     * Rebuilds the list in two passes: one query yields each category with a product count, then a
     * second query per category with a count above zero loads its products into mProducts and
     * mChildList. The SQL text depends on whether the search field has text and on the language of
     * localResources.
     */
    private void LoadDateToListView() {
    	Configuration sysConfig = getResources().getConfiguration();
		Locale curLocale = sysConfig.locale;
		SharedPreferences myPrefs = this.getSharedPreferences(this.getPackageName() + "_preferences", MODE_PRIVATE);
		// Without a stored choice the default is the first two letters of the system locale in
		// lower case; for example, a locale printing as en_US gives "en".
		isLanguage = myPrefs.getString("isLanguage", curLocale.toString().substring(0,2).toLowerCase());
		
		Resources res = getResources();
		Locale locale = new Locale(isLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// A separate Resources object built with the chosen locale makes every getString below
		// return that language even when the system locale differs. Locale.setDefault also changes
		// the default locale for the whole process.
		localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), config);
		
		tvAppNameProducts.setText(localResources.getString(R.string.table_calorii));
		tvListProducts.setText(localResources.getString(R.string.list_products)); 
		tvWaterProducts.setText(localResources.getString(R.string.water));
		tvProteinsProducts.setText(localResources.getString(R.string.proteins));
		tvFatsProducts.setText(localResources.getString(R.string.fats));
		tvCarbohydratesProducts.setText(localResources.getString(R.string.carbohydrates));
		tvKCalProducts.setText(localResources.getString(R.string.kcal));
		tvInfoProducts.setText(localResources.getString(R.string.info));
        
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.ielvProducts);

		// Create ArrayList to hold the child items of each group
		ArrayList<ArrayList<String>> groups = new ArrayList<ArrayList<String>>();
		
		int idCountGroup = 0;
		// The arrays are reallocated on each load with a fixed capacity of 300. Group count,
		// children per group and every tab_id must stay below 300 for the indexing below to fit.
		mGroupList = new String[300];
		mChildList = new String[300][300];
		mProducts = new String[300][300];

    	String selectQuery = "";
    	String[] selectArgs = null;

		try
		{

	    	if (etSearchProducts.getText().toString().trim().length() > 0) {
	  	      // The language is read from the localized language string, so any value other than
	  	      // "en" selects the _ru columns. English matching uses product_en directly, while
	  	      // Russian matching uses product_ru_lower against the lowercased term.
	  	      if (localResources.getString(R.string.language).compareTo("en") == 0) {
	  	    	  selectQuery = "SELECT category_en category, count(case when product_en like ? then product_en end) сount_product FROM mytablecalories WHERE (pay = 0 or pay is null) and length(category_en) > 0 GROUP BY category_en ORDER BY category_en";
	  	      }
	  	      else
	  	      {
	  	    	  selectQuery = "SELECT category_ru category, count(case when product_ru_lower like ? then product_ru_lower end) сount_product FROM mytablecalories WHERE (pay = 0 or pay is null) and length(category_ru) > 0 GROUP BY category_ru ORDER BY category_ru";
	  	      }
	  	      // The trimmed, lowercased input is wrapped for a substring match; for example, "
	  	      // Milk " becomes "%milk%".
	  	      selectArgs = new String[] { "%" + etSearchProducts.getText().toString().trim().toLowerCase() + "%" };
	    	}
	    	else {
	    		
	  	      if (localResources.getString(R.string.language).compareTo("en") == 0) {
		    	  // Without search text, each category's count is its total number of rows that
		    	  // pass the pay and non-empty category filters.
		    	  selectQuery = "SELECT category_en category, count(*) сount_product FROM mytablecalories WHERE (pay = 0 or pay is null) and length(category_en) > 0 GROUP BY category_en ORDER BY category_en";
		      }
		      else
		      {
		    	  selectQuery = "SELECT category_ru category, count(*) сount_product FROM mytablecalories WHERE (pay = 0 or pay is null) and length(category_ru) > 0 GROUP BY category_ru ORDER BY category_ru";
		      }
	    	}
		}
		 catch (Exception e) {
		    }
	   	
	       // This connection is shared by both queries and closed with dbHelper in onStop;
	       // getWritableDatabase opens it again on the next load.
	       SQLiteDatabase db = 	dbHelper.getWritableDatabase();
	       Cursor category = db.rawQuery(selectQuery, selectArgs);
	       if (category.moveToFirst()) {
	            // определяем номера столбцов по имени в выборке
	            int countrecColIndex = category.getColumnIndex("сount_product");
	            int categoryColIndex = category.getColumnIndex("category");
	            do {
	            	// idCountGroup advances only inside this branch, which keeps mGroupList, the
	            	// rows of mChildList and the positions in groups aligned with each other.
	            	if (category.getInt(countrecColIndex) > 0)
	            	{
	        	    	String selectQuery2 = "";
	        	    	String[] selectArgs2;
	        		    if (etSearchProducts.getText().toString().trim().length() > 0) {
	        	    	      if (localResources.getString(R.string.language).compareTo("en") == 0) {
	        	    	    	  // The category name itself is the first LIKE pattern, so the
	        	    	    	  // query picks the products of the category row currently under
	        	    	    	  // the outer cursor.
	        	    	    	  selectQuery2 = "SELECT * FROM mytablecalories WHERE category_en like ? and (product_en like ?) and (pay = 0 or pay is null) and length(category_en) > 0 ORDER BY product_en";
	        	    	      } else {
	        	    	    	  selectQuery2 = "SELECT * FROM mytablecalories WHERE category_ru like ? and (product_ru_lower like ?) and (pay = 0 or pay is null) and length(category_ru) > 0 ORDER BY product_ru";
	        	    	      }
	        	    	      selectArgs2 = new String[] { category.getString(categoryColIndex), "%" + etSearchProducts.getText().toString().trim().toLowerCase() + "%" };
	        		    } else {    			
	        	  	      if (localResources.getString(R.string.language).compareTo("en") == 0) {
	        		    	  selectQuery2 = "SELECT * FROM mytablecalories WHERE category_en like ? and (pay = 0 or pay is null) and length(category_en) > 0 ORDER BY product_en";
	        	  	      } else {
	        		    	  selectQuery2 = "SELECT * FROM mytablecalories WHERE category_ru like ? and (pay = 0 or pay is null) and length(category_ru) > 0 ORDER BY product_ru";
	        	  	      }
	        	  	      selectArgs2 = new String[] { category.getString(categoryColIndex) };
	        		    }
	        	           // Builds a header such as "(   7 ) Fruits" from a count of 7, because
	        	           // %3d pads the number to three characters. In search mode the number is
	        	           // the match count, not the category total.
	        	           mGroupList[idCountGroup] = "( " + String.format("%3d", Integer.valueOf(category.getString(countrecColIndex))) + " ) " + category.getString(categoryColIndex);
	        			   Cursor category2 =  db.rawQuery(selectQuery2, selectArgs2);
	        			   ArrayList<String> children = new ArrayList<String>();
	        			   int idCountChild = 0;
	        			   if (category2.moveToFirst()) {
	        			   int tab_idColIndex = category2.getColumnIndex(ATTRIBUTE_NAME_TAB_ID); 
	    				      do {
	    					      // tab_id becomes the row index into mProducts, and the adapter
	    					      // later looks up display values by the same id.
	    					      int tab_id = Integer.valueOf(category2.getString(tab_idColIndex));
	    							  if (localResources.getString(R.string.language).compareTo("en") == 0) {
	    								  mProducts[tab_id][1] = category2.getString(category2.getColumnIndex("product_en"));
	    							  }
	    							  else
	    							  {
	    						      	  mProducts[tab_id][1] = category2.getString(category2.getColumnIndex("product_ru"));
	    						      }
	    					      	  mProducts[tab_id][2] = category2.getString(category2.getColumnIndex("water"));
	    					      	  mProducts[tab_id][3] = category2.getString(category2.getColumnIndex("proteins"));
	    					          mProducts[tab_id][4] = category2.getString(category2.getColumnIndex("fats"));
	    					          mProducts[tab_id][5] = category2.getString(category2.getColumnIndex("carbohydrates"));
	    					          mProducts[tab_id][6] = category2.getString(category2.getColumnIndex("kCal"));
	    					          // The same id string goes into mChildList at this position
	    					          // and into the adapter's children list, so clicks and
	    					          // drawing resolve to the same product.
	    					          mChildList[idCountGroup][idCountChild] = category2.getString(tab_idColIndex);
	       					          children.add(category2.getString(tab_idColIndex));
	       					          idCountChild++;
	    				      } while (category2.moveToNext());
	        			   }
        				   groups.add(children);
        				   category2.close();
        				   // The group index moves on only after this category's children are
        				   // stored under the current index.
        				   idCountGroup++;
	            	}
	              } while (category.moveToNext());
	        }
	       category.close();

	       // A new adapter is built on every load and wraps groups, while its views take text from
	       // the arrays filled above.
	       sAdapterProducts = new ExpListAdapter(getApplicationContext(), groups);
	       listView.setAdapter(sAdapterProducts);
	        
	        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	                @Override
	                public boolean onGroupClick(ExpandableListView parent, View v,
	                                                            int groupPosition, long id) {
	                         // Returning false leaves the default expand and collapse behaviour on
	                         // a header tap.
	                         return false;
	                }
	            });
	        
	        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
							int childPosition, long id) {

						// The clicked positions are translated to a tab id through mChildList;
						// returning false keeps the default child click handling.
						AddProductToCalc(mChildList[groupPosition][childPosition]);
						return false;
					}
				});

     }
    
	/**
	 * Holds only tab id strings per group; the text it shows comes from the activity's mGroupList
	 * and mProducts, which must be filled before the list draws.
	 */
	public class ExpListAdapter extends BaseExpandableListAdapter 
	{
          private Context mContext;
          private ArrayList<ArrayList<String>> mGroups;

    
          public ExpListAdapter(Context context,
                              ArrayList<ArrayList<String>> groups) {
                mContext = context;
                mGroups = groups;
          }

          public int getGroupCount() {
               return mGroups.size();
          }

          public int getChildrenCount(int groupPosition) {
               return mGroups.get(groupPosition).size();
          }

          public Object getGroup(int groupPosition) {
               return mGroups.get(groupPosition);
          }
          public Object getChild(int groupPosition, int childPosition) {
               return mGroups.get(groupPosition).get(childPosition);
          }

          public long getGroupId(int groupPosition) {
               return groupPosition;
          }

          public long getChildId(int groupPosition, int childPosition) {
               return childPosition;
          }

          public boolean hasStableIds() {
               return true;
          }

          public boolean isChildSelectable(int groupPosition, int childPosition)
          {
                  return true;
          }

          public View getGroupView(int groupPosition, boolean isExpanded,
                            View convertView, ViewGroup parent) {

               if (convertView == null) {
                    LayoutInflater infalInflater =   (LayoutInflater) mContext
                              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.group_view, null);
               }

               TextView textGroup = (TextView) convertView.findViewById(R.id.textGroup);
               // The header text is taken by position from mGroupList, not from mGroups.
               textGroup.setText(mGroupList[groupPosition]);

               return convertView;
          }


          public View getChildView(int groupPosition, int childPosition,
                            boolean isLastChild, View convertView, ViewGroup parent) 
          {

               if (convertView == null) {
            	   LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            	   convertView = li.inflate(R.layout.item_table_calorii, null); 
               }
    		   

               // The stored id string is parsed back to an int to index mProducts and to build the
               // image name.
               int tab_id = Integer.valueOf(mGroups.get(groupPosition).get(childPosition));
        	   TextView NameProduct = (TextView) convertView.findViewById(R.id.itvTabIdTableCalorii);              		   
        	   NameProduct.setText(String.valueOf(tab_id));
        	   // The id is kept in a hidden view, and the number column is also hidden in this
        	   // table.
        	   NameProduct.setVisibility(View.GONE);
               TextView tvNumber = (TextView) convertView.findViewById(R.id.itvNumberProduct); //Номер (пп)
               tvNumber.setVisibility(View.GONE);
        	   TextView textNameProduct = (TextView) convertView.findViewById(R.id.itvNameProduct);
        	   textNameProduct.setText(PhoneProducts.this.mProducts[tab_id][1]);
        	   TextView textWaterTableCalorii = (TextView) convertView.findViewById(R.id.itvWaterTableCalorii);
        	   textWaterTableCalorii.setText(PhoneProducts.this.mProducts[tab_id][2]);
        	   TextView textProteinsTableCalorii = (TextView) convertView.findViewById(R.id.itvProteinsTableCalorii);              		   
        	   textProteinsTableCalorii.setText(PhoneProducts.this.mProducts[tab_id][3]);

        	   TextView textFatsTableCalorii = (TextView) convertView.findViewById(R.id.itvFatsTableCalorii);              		   
        	   textFatsTableCalorii.setText(PhoneProducts.this.mProducts[tab_id][4]);
        	   TextView textCarbohydratesTableCalorii = (TextView) convertView.findViewById(R.id.itvCarbohydratesTableCalorii);              		   
        	   textCarbohydratesTableCalorii.setText(PhoneProducts.this.mProducts[tab_id][5]);
        	   TextView textKCalTableCalorii = (TextView) convertView.findViewById(R.id.itvKCalTableCalorii);              		   
        	   textKCalTableCalorii.setText(PhoneProducts.this.mProducts[tab_id][6]);
        	   
        	   TextView textWeightProduct = (TextView) convertView.findViewById(R.id.itvWeightProduct);
        	   // The weight field is cleared because a recycled convertView may carry text from an
        	   // earlier use.
        	   textWeightProduct.setText("");
               ImageView image = (ImageView) convertView.findViewById(R.id.iivImgProduct);

               Bitmap bitmap;
               try {
            	   // Drawables are named from the zero-padded id, so tab_id 7 looks up tc_0007.
            	   // The black image is used when there is no such drawable (decodeResource then
            	   // returns null) or this call throws.
            	   bitmap = BitmapFactory.decodeResource(PhoneProducts.this.getResources(), PhoneProducts.this.getResources().getIdentifier("tc_" + String.format("%04d", tab_id), "drawable", PhoneProducts.this.getPackageName()));
            	   if (bitmap == null) bitmap = BitmapFactory.decodeResource(PhoneProducts.this.getResources(), R.drawable.black);
            	  } catch (Exception e) {
            		bitmap = BitmapFactory.decodeResource(PhoneProducts.this.getResources(), R.drawable.black);
                }
               
               image.setImageBitmap(bitmap);

               return convertView;
          }

     }

	@Override
	public void onBackPressed()
	{
		// The system back key and the back button in onClick both finish with the same slide
		// animation.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onStop() {
	try {
	  // Closing the helper when the activity stops releases the database; LoadDateToListView and
	  // AddProductToCalc call getWritableDatabase again when they next need it.
	  dbHelper.close();
	  } catch (Exception e) {
	    }
	super.onStop();
	}
  
	@Override
	protected void onDestroy() {
	try {
	      System.gc();
	  } catch (Exception e) {
	    }
	super.onDestroy();
	
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	      case R.id.iibBackProducts:
	  			finish();
	  			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	  			break;
	      case R.id.iibSearchProducts:
	    	    // Hiding the field also clears it, which makes the text watcher reload the
	    	    // unfiltered list.
	    	    if (etSearchProducts.getVisibility() == View.VISIBLE)
	    	    {	
	    		    etSearchProducts.setVisibility(View.GONE);
	    		    etSearchProducts.setText("");
	    	    }
	    	    else
	    	    {
	    		    etSearchProducts.setVisibility(View.VISIBLE);
	    	    }
	    	  break;
	      default:
	        break;
	    }
	}

	@Override
	protected void onResume() {
		try {
				// Repeats the ad check each time the activity returns, so a flag written in
				// onAdClosed takes effect here. It also runs right after onCreate.
				VisibleOrGonePub();
			    } catch (Exception e) {
		}
		super.onResume();
	}
	
	/**
	 * Sets number to 0 and pay to 1 on the tapped product's row, then shows a toast from
	 * localResources. The list is not reloaded here, so the product stays visible until the next
	 * load, for example on the next search edit.
	 */
	public void AddProductToCalc(String stab_id){
	  try
	  {
		  // A non-numeric id throws here, before the database is touched, and the catch below
		  // skips the update and the toast.
		  int tab_id = Integer.valueOf(stab_id); 
	      SQLiteDatabase db = 	dbHelper.getWritableDatabase();
          ContentValues cv = new ContentValues();
	      cv.clear();
	      cv.put("tab_id", tab_id);
	      cv.put("number", 0);
	      cv.put("pay", 1);
	      // The where clause is built from the parsed int, so only the integer form of the id
	      // reaches the SQL text; writing tab_id back with the same value leaves it unchanged.
	      db.update("mytablecalories", cv, "tab_id=" + tab_id, null);
	      // This closes the same connection that LoadDateToListView uses; the next
	      // getWritableDatabase call opens it again.
	      db.close();
	      Toast.makeText(this, localResources.getString(R.string.add_products_to_calc), Toast.LENGTH_LONG).show();
		} 
	    catch (Exception e) 
	    { 
	    }

	  }
	
};
