/*
 * Shows a landscape shopping basket split into a need-buy list and a bought list, both read from
 * the myshopbasket table, where the pay column picks the list and rows with the same product name
 * and measure are merged into one entry. LoadFirstExecut fills the lists datasb and datab, which
 * back the two SimpleAdapters. Taps on a row move its entry between the lists in memory and call
 * setTypePay to write the matching pay value, so the screen and the database change together. The
 * add button, and rows in the edit mode switched by the minus button, open
 * ShowDialogAddEditProduct, whose save writes the rows and reloads both lists. An empty list is
 * given one placeholder entry with empty ids and an 'empty' message in its count, and
 * VisibleOrGonePub shows or hides the ad banners from saved preferences on create and on resume.
 */
package com.bellarex.recipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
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
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
 * All button clicks are routed through this class's onClick; the two lists get their own anonymous
 * item listeners in onCreate.
 */
public class TabletShopBasket extends Activity implements View.OnClickListener
{
	/**
	 * Ad state loaded from preferences by VisibleOrGonePub. It is static, so every instance of
	 * this activity sees the same values.
	 */
	public static boolean isViewPub = true;
	/**
	 * isViewPubDay holds a yyyyMMdd date string, and isLanguage holds the saved language code,
	 * which defaults to "en".
	 */
	public static String isViewPubDay = "", isLanguage = "";
	public static int isCountViewPubDay = 0;
	AdView adViewMF, adViewMFL;
	LinearLayout llAdsPubTabShopBasket, llAdsPubLeaderBoardTabShopBasket;
	TextView tvNameAppTabShopBasket, tvSelectProductTabShopBasket, tvNeedBuyTabShopBasket, tvBoughtTabShopBasket;
	ImageButton ibBackTabShopBasket, ibOurColectioTabShopBasket, ibTableTabShopBasket, ibAddTabShopBasket, 
		ibMinusTabShopBasket, ibFullTrashTabShopBasket;
	Button bClearAllPurchasedTabShopBasket;
	ImageView ivCookWithLoveTabShopBasket;
	/**
	 * Opened in onCreate and closed in onStop. Each database step asks it for a writable database
	 * again and closes that database when done.
	 */
	DBHelper dbHelper;
	/**
	 * Resources built in LoadFirstExecut for the saved language. All on-screen text comes from
	 * here rather than from getResources(), so the texts follow the language chosen in the app.
	 */
	Resources localResources;
	ListView lvNeedBuyTabShopBasket, lvBoughtTabShopBasket;
	SimpleAdapter sAdapterSB, sAdapterB;
	ScrollView ScrollViewPrepar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, so this call precedes it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Same preference file as the one read in VisibleOrGonePub and LoadFirstExecut; the name
		// follows the pattern Android uses for the default shared preferences file.
		SharedPreferences myPrefs = this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
		isLanguage = myPrefs.getString("isLanguage", "en"); 
		// If the helper cannot be built, a dialog whose button closes the activity is shown, and
		// onCreate returns before any view is bound. The nested catch covers a failure while
		// reading the localized strings, falling back to literal text.
		try{dbHelper = new DBHelper(this);
		} catch (Exception e) {try{createAndShowDialog(getString(R.string.sql_lite_exception), getString(R.string.recommendation));}
		catch (Exception e1) {createAndShowDialog("Restart the application", "Updating.");} return;}
		
		setContentView(R.layout.tablet_shop_basket);
		
		tvNameAppTabShopBasket = (TextView) findViewById(R.id.itvNameAppTabShopBasket);
		ibBackTabShopBasket = (ImageButton) findViewById(R.id.iibBackTabShopBasket);
		ibOurColectioTabShopBasket = (ImageButton) findViewById(R.id.iibOurColectioTabShopBasket);
		ibTableTabShopBasket = (ImageButton) findViewById(R.id.iibTableTabShopBasket);
		ScrollViewPrepar = (ScrollView) findViewById(R.id.isvTabShopBasket);
		ibAddTabShopBasket = (ImageButton) findViewById(R.id.iibAddTabShopBasket);
		ibMinusTabShopBasket = (ImageButton) findViewById(R.id.iibMinusTabShopBasket);
		ibFullTrashTabShopBasket = (ImageButton) findViewById(R.id.iibFullTrashTabShopBasket);
		tvSelectProductTabShopBasket = (TextView) findViewById(R.id.itvSelectProductTabShopBasket);
		tvNeedBuyTabShopBasket = (TextView) findViewById(R.id.itvNeedBuyTabShopBasket);
		lvNeedBuyTabShopBasket = (ListView) findViewById(R.id.ilvNeedBuyTabShopBasket);
		tvBoughtTabShopBasket = (TextView) findViewById(R.id.itvBoughtTabShopBasket);
		lvBoughtTabShopBasket = (ListView) findViewById(R.id.ilvBoughtTabShopBasket);
		bClearAllPurchasedTabShopBasket = (Button) findViewById(R.id.ibClearAllPurchasedTabShopBasket);
       	ivCookWithLoveTabShopBasket= (ImageView) findViewById(R.id.iivCookWithLoveTabShopBasket);
       	llAdsPubTabShopBasket = (LinearLayout) findViewById(R.id.illAdsPubTabShopBasket);
		llAdsPubLeaderBoardTabShopBasket = (LinearLayout) findViewById(R.id.illAdsPubLeaderBoardTabShopBasket);
		 		
		ibBackTabShopBasket.setOnClickListener(this);
		ibOurColectioTabShopBasket.setOnClickListener(this);
		ibTableTabShopBasket.setOnClickListener(this);
		ibAddTabShopBasket.setOnClickListener(this);
		ibMinusTabShopBasket.setOnClickListener(this);
		ibFullTrashTabShopBasket.setOnClickListener(this);
		bClearAllPurchasedTabShopBasket.setOnClickListener(this);
		// A need-buy tap either moves the entry to the bought list or opens the edit dialog. The
		// choice is made from the icon stored under the shop key.
		lvNeedBuyTabShopBasket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	try
            	{
	            	// The adapter returns the very map stored in datasb at this position, so
	            	// reading it here and removing it below refer to the same entry.
	            	Map rm = (Map) sAdapterSB.getItem(position);
	           		String RecId = rm.get(ATTRIBUTE_NAME_REC_ID).toString();
	        		String CompId = rm.get(ATTRIBUTE_NAME_COMP_ID).toString();
	        		String CompName = rm.get(ATTRIBUTE_NAME_TEXT).toString();
	        		String CompCount = rm.get(ATTRIBUTE_NAME_COUNT).toString();
	        		String CompType = rm.get(ATTRIBUTE_NAME_TYPE).toString();
	        		// The shop value is a drawable id, for example R.drawable.shop_basket_add, and
	        		// getResourceEntryName turns it back into "shop_basket_add". The row's icon
	        		// therefore doubles as its mode marker.
	        		String NameShopBasket = getResources().getResourceEntryName(Integer.valueOf(rm.get(ATTRIBUTE_NAME_SHOP).toString()));
	        		// The first bought entry is read only to learn whether that list holds just
	        		// the placeholder, whose ids are empty strings.
	        		Map rmb = (Map) sAdapterB.getItem(0);
	           		String bRecId = rmb.get(ATTRIBUTE_NAME_REC_ID).toString();
	        		String bCompId = rmb.get(ATTRIBUTE_NAME_COMP_ID).toString();
	        		// Only real rows carry non-empty ids. The placeholder holds empty strings in
	        		// both.
	        		if(RecId.length()>0 && CompId.length()>0)
	        		{
	        			// In normal mode, rows show shop_basket_add and a tap moves them. In edit
	        			// mode, the minus button has switched the icon to edit, and a tap opens
	        			// the dialog with the entry's values.
	        			if((NameShopBasket.compareTo("shop_basket_add"))==0)
	        			{
	        				datasb.remove(position);
	    					ListAdapter listAdapter = lvNeedBuyTabShopBasket.getAdapter();
	            	    	// The adapter reads its count straight from datasb, so after the
	            	    	// removal a count of 0 means the list is now empty and needs the
	            	    	// placeholder entry.
	            	    	if(listAdapter.getCount()==0) 
	            	    	{
	            	    		msb = new HashMap<String, Object>();
		        				msb.clear();  
		        	    		msb.put(ATTRIBUTE_NAME_TEXT, "");
		        	    		msb.put(ATTRIBUTE_NAME_TEXT_ADD, "");
		        	    		msb.put(ATTRIBUTE_NAME_REC_ID, "");
		        	    		msb.put(ATTRIBUTE_NAME_COMP_ID, "");
		        	    		msb.put(ATTRIBUTE_NAME_COUNT, localResources.getString(R.string.the_list_is_empty));
		        	    		msb.put(ATTRIBUTE_NAME_TYPE, "");
		        	    		datasb.add(msb);
	            	    	}   
	        			    sAdapterSB.notifyDataSetChanged();
	        			    Utility.setListViewHeightBasedOnChildren(lvNeedBuyTabShopBasket);
	        			    
	        				// The moved entry gets the refresh icon that bought rows use, and it
	        				// is appended at the end. Alphabetical order returns only when
	        				// LoadFirstExecut reloads the lists.
	        				mb = new HashMap<String, Object>();
	        				mb.put(ATTRIBUTE_NAME_REC_ID, RecId);
	        				mb.put(ATTRIBUTE_NAME_COMP_ID, CompId);
	        				mb.put(ATTRIBUTE_NAME_TEXT, CompName);
	        				mb.put(ATTRIBUTE_NAME_TEXT_ADD, "");
	        				mb.put(ATTRIBUTE_NAME_COUNT, CompCount);
	        				mb.put(ATTRIBUTE_NAME_TYPE, CompType);
	        				mb.put(ATTRIBUTE_NAME_SHOP, R.drawable.refresh);
	        				// If the bought list held only the placeholder, that entry is dropped
	        				// first so it is not shown next to a real row.
	        				if(bRecId.length()==0 && bCompId.length()==0)
	        					datab.remove(0);
	        				datab.add(mb);
	    					sAdapterB.notifyDataSetChanged();
	    					Utility.setListViewHeightBasedOnChildren(lvBoughtTabShopBasket);
	    					// Stores the move as pay = 1 on every row of this name and type.
	    					setTypePay(Integer.valueOf(RecId), Integer.valueOf(CompId), CompName, Double.valueOf(CompCount), CompType, 1, false);
	        			}
	        			else ShowDialogAddEditProduct(false, RecId, CompId, CompName, CompCount, CompType);
	        		}
	            	
            	} catch (Exception e) {}
    			   			
            }
        });
		// A bought tap always moves the entry back to need-buy, with pay reset to 0 for its name
		// and type; the placeholder row, with empty ids, is left alone.
		lvBoughtTabShopBasket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	try
            	{
	            	// Row 0 of need-buy is read only to detect its placeholder, mirroring the
	            	// check in the need-buy handler.
	            	Map rm = (Map) sAdapterSB.getItem(0);
	           		String RecId = rm.get(ATTRIBUTE_NAME_REC_ID).toString();
	        		String CompId = rm.get(ATTRIBUTE_NAME_COMP_ID).toString();
	        		
	        		Map rmb = (Map) sAdapterB.getItem(position);
	           		String bRecId = rmb.get(ATTRIBUTE_NAME_REC_ID).toString();
	        		String bCompId = rmb.get(ATTRIBUTE_NAME_COMP_ID).toString();
	        		String bCompName = rmb.get(ATTRIBUTE_NAME_TEXT).toString();
	        		String bCompCount = rmb.get(ATTRIBUTE_NAME_COUNT).toString();
	        		String bCompType = rmb.get(ATTRIBUTE_NAME_TYPE).toString();
	        		
	        		if(bRecId.length()>0 && bCompId.length()>0)
	        		{
	        			// Worked trace: tapping Milk 3.5 l here removes it from datab. If datab is
	        			// now empty it receives the placeholder. Milk is then appended to datasb,
	        			// replacing any placeholder there, and every Milk/l row in the table gets
	        			// pay 0.
	        			datab.remove(position);
	        			ListAdapter listAdapter = lvBoughtTabShopBasket.getAdapter();
        	    	    if(listAdapter.getCount()==0) 
        	    	    {
        	    	    	mb = new HashMap<String, Object>();
    						mb.clear();  
    	    	    		mb.put(ATTRIBUTE_NAME_TEXT, "");
    	    	    		mb.put(ATTRIBUTE_NAME_TEXT_ADD, "");
    	    	    		mb.put(ATTRIBUTE_NAME_REC_ID, "");
    	    	    		mb.put(ATTRIBUTE_NAME_COMP_ID, "");
    	    	    		mb.put(ATTRIBUTE_NAME_COUNT, localResources.getString(R.string.the_list_is_empty));
    	    	    		mb.put(ATTRIBUTE_NAME_TYPE, "");
    	    	    		datab.add(mb);
        	    	    }   
        	    	    sAdapterB.notifyDataSetChanged();
        	    	   
        	    	    Utility.setListViewHeightBasedOnChildren(lvBoughtTabShopBasket);
        	    	   
        	    	    msb = new HashMap<String, Object>();
        	    	    msb.put(ATTRIBUTE_NAME_REC_ID, bRecId);
        	    	    msb.put(ATTRIBUTE_NAME_COMP_ID, bCompId);
        	    	    msb.put(ATTRIBUTE_NAME_TEXT, bCompName);
        	    	    msb.put(ATTRIBUTE_NAME_TEXT_ADD, "");
        	    	    msb.put(ATTRIBUTE_NAME_COUNT, bCompCount);
        	    	    msb.put(ATTRIBUTE_NAME_TYPE, bCompType);
        	    	    // The returning entry takes the icon that matches the current mode. While
        	    	    // the select-product prompt is visible, need-buy rows are in edit mode, so
        	    	    // it gets the edit icon and a later tap on it opens the dialog.
        	    	    if(tvSelectProductTabShopBasket.getVisibility()==View.VISIBLE)
        	    	    	 msb.put(ATTRIBUTE_NAME_SHOP, R.drawable.edit);
        	    	    else msb.put(ATTRIBUTE_NAME_SHOP, R.drawable.shop_basket_add);
        	    	    if(RecId.length()==0 && CompId.length()==0)
        	    	    	datasb.remove(0);
        	    	    datasb.add(msb);
        			    sAdapterSB.notifyDataSetChanged();
        			    Utility.setListViewHeightBasedOnChildren(lvNeedBuyTabShopBasket);
        			    // The count string comes from the SQL sum, for example "3.5", and is
        			    // parsed back to a double here. The false flag makes setTypePay change
        			    // only pay, on all rows with this name and type.
        			    setTypePay(Integer.valueOf(bRecId), Integer.valueOf(bCompId), bCompName, Double.valueOf(bCompCount), bCompType, 0, false);
	        		}
	            	
            	} catch (Exception e) {}
    			   			
            }
        });
		// The argument is not read by VisibleOrGonePub.
		VisibleOrGonePub("");
		// Must run after the views are bound above, since it sets their texts and adapters.
		LoadFirstExecut();
	}
	
	/**
	 * Reloads the ad settings from preferences on each call, shows or hides both banner
	 * containers, and swallows any exception.
	 */
	public void VisibleOrGonePub(String TypeOper)
	{
		try{
			Calendar cCurrentDate = Calendar.getInstance();
        	// Produces today's date as yyyyMMdd, for example 20240131, to compare with the stored
        	// day string.
        	SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
        	String sCurrentDate =  FormatDate.format(cCurrentDate.getTime());
			
			SharedPreferences myPrefs = this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
	        isViewPub = myPrefs.getBoolean("isViewPub", true);
	        isViewPubDay = myPrefs.getString("isViewPubDay", "");
	        isCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0);
	        
	        // Ads are switched off for the rest of the day once the stored day equals today and
	        // the stored count is at least 3. A missing day leaves isViewPub as saved.
	        if(isViewPubDay.length()>0)
	        {
	        	if(sCurrentDate.compareTo(isViewPubDay)== 0)
	        	{
	        		if(isCountViewPubDay>=3) isViewPub = false;
	        	}
	        }
	        if(isViewPub)
	        {
	        	// The container stays hidden until onAdLoaded fires, so no empty banner space
	        	// shows while the request is pending or if it fails.
	        	llAdsPubTabShopBasket.setVisibility(View.GONE);
	    		adViewMF = (AdView) this.findViewById(R.id.iAdViewTabShopBasket);
	    		AdRequest adRequestMF = new AdRequest.Builder().build();
	    		adViewMF.loadAd(adRequestMF);
	        	adViewMF.setAdListener(new AdListener() {
	    		    @Override
	    		    public void onAdLoaded() {
	    		    	llAdsPubTabShopBasket.setVisibility(View.VISIBLE);
	    		    }
	    		    // Closing either ad hides and destroys both banners and saves isViewPub false.
	    		    // Every later call then reads false and takes the hidden branch, including in
	    		    // new sessions.
	    		    @Override
	    		    public void onAdClosed() {
	    		    	llAdsPubTabShopBasket.setVisibility(View.GONE);
	    		    	llAdsPubLeaderBoardTabShopBasket.setVisibility(View.GONE);
	    		    	if(adViewMF!=null) adViewMF.destroy();
	    		    	if(adViewMFL!=null) adViewMFL.destroy();
	    		    	isViewPub = false;
	    		    	SharedPreferences myPrefs = TabletShopBasket.this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
	    		        SharedPreferences.Editor eddPub = myPrefs.edit();
	    		        eddPub.putBoolean("isViewPub", isViewPub);
	    		        eddPub.commit();
	    		    }
	    		    @Override
	    		    public void onAdLeftApplication() {
	    		    }
	    		});
	        	
	        	// The leaderboard banner follows the same load-then-show pattern as the first one,
	        	// with its own container.
	        	llAdsPubLeaderBoardTabShopBasket.setVisibility(View.GONE);
	    		adViewMFL = (AdView) this.findViewById(R.id.iAdViewLeaderBoardSecondTabShopBasket);
	    		AdRequest adRequestMFL = new AdRequest.Builder().build();
	    		adViewMFL.loadAd(adRequestMFL);
	        	adViewMFL.setAdListener(new AdListener() {
	    		    @Override
	    		    public void onAdLoaded() {
	    		    	llAdsPubLeaderBoardTabShopBasket.setVisibility(View.VISIBLE);
	    		    }
	    		    @Override
	    		    public void onAdClosed() {
	    		    	llAdsPubTabShopBasket.setVisibility(View.GONE);
		    		    llAdsPubLeaderBoardTabShopBasket.setVisibility(View.GONE);
	    		    	if(adViewMF!=null) adViewMF.destroy();
	    		    	if(adViewMFL!=null) adViewMFL.destroy();
	    		    	isViewPub = false;
	    		    	SharedPreferences myPrefs = TabletShopBasket.this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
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
	    		// With ads off, both containers are hidden and no ad request is made.
	    		llAdsPubTabShopBasket.setVisibility(View.GONE);
	        	llAdsPubLeaderBoardTabShopBasket.setVisibility(View.GONE);
			}
	        
		} catch (NullPointerException e) {
		} catch (Exception e) {}
	}
	
	/**
	 * Its only button finishes the activity, so the user leaves a screen that could not open its
	 * database.
	 */
	private void createAndShowDialog(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					    finish();
					}
		   });
		builder.create().show();
	}
	
	/**
	 * Rebuilds the whole screen state. It applies the saved language, sets all texts, and reads
	 * both lists fresh from the table, replacing the contents of datasb and datab. It runs once
	 * from onCreate and again after each save in the edit dialog.
	 */
	private void LoadFirstExecut()
	{	
		// Scrolls the outer ScrollView back to the top, so a reload after saving shows the lists
		// from their start.
		ScrollViewPrepar.clearFocus();
		ScrollViewPrepar.pageScroll(ScrollView.FOCUS_UP);
		ScrollViewPrepar.fullScroll(ScrollView.FOCUS_UP);
		
		SharedPreferences myPrefs = this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
        isLanguage = myPrefs.getString("isLanguage", "en");
		Resources baseResources = getResources(); 
		// The saved language code becomes the default locale, and a Resources object is built with
		// it. Strings read through localResources then come from that language's resource set,
		// whatever the device locale is.
		Locale locale = new Locale(isLanguage); 
		Locale.setDefault(locale); 
		Configuration config = new Configuration(); 
		config.locale = locale; 
		localResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), config); 

		tvNameAppTabShopBasket.setText(localResources.getString(R.string.shop_basket));
		
		try{
    	ivCookWithLoveTabShopBasket.setVisibility(View.VISIBLE);
    	// The image is chosen by name from the language's own string, for example
    	// "cook_with_love_" followed by that value. If anything here throws, the image view is
    	// hidden instead.
    	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("cook_with_love_"+localResources.getString(R.string.language),"drawable",getPackageName())); 
    	ivCookWithLoveTabShopBasket.setImageBitmap(bitmap);
    	} catch (Exception e) {ivCookWithLoveTabShopBasket.setVisibility(View.GONE);}
		
		Cursor cb, csb;
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	
    	tvSelectProductTabShopBasket.setVisibility(View.GONE);
    	tvSelectProductTabShopBasket.setText(localResources.getString(R.string.select_product_shop_basket));
    	
    	tvNeedBuyTabShopBasket.setText(localResources.getString(R.string.need_buy));
    	tvBoughtTabShopBasket.setText(localResources.getString(R.string.bought));
    	bClearAllPurchasedTabShopBasket.setText(localResources.getString(R.string.clear_all_purchased));
    	
    	// Rows with the same name and type merge into one list entry: counts are summed, and
    	// rec_id and comp_id are those of the group's row with the largest rec_id (SQLite takes a
    	// bare column from the row that max() picks). For example, rows (900001, 0, "Milk", 2, "l")
    	// and (900003, 0, "Milk", 1.5, "l") show as one entry with rec_id 900003 and count 3.5.
    	String selectQuerySB = " SELECT max(rec_id) rec_id, comp_id, comp_name, sum(comp_count) comp_count,"
    	    	+ " comp_type FROM myshopbasket WHERE pay = 0 GROUP BY comp_name, comp_type ORDER BY comp_name ";
    	SQLiteDatabase dbsb = dbHelper.getWritableDatabase();
    	csb = dbsb.rawQuery(selectQuerySB, null);
    	datasb.clear();
    	// Counts the grouped rows read, so that 0 can trigger the placeholder entry below.
    	int count =0;
    	if (csb.moveToFirst()) do
    			{
    				count++;
                	msb = new HashMap<String, Object>();
        			msb.clear();
        			msb.put(ATTRIBUTE_NAME_REC_ID, csb.getInt(csb.getColumnIndex("rec_id")));
        			msb.put(ATTRIBUTE_NAME_COMP_ID, csb.getInt(csb.getColumnIndex("comp_id")));
        			msb.put(ATTRIBUTE_NAME_TEXT, csb.getString(csb.getColumnIndex("comp_name")));
        			msb.put(ATTRIBUTE_NAME_TEXT_ADD, "");
        			// The summed count is kept as text, as SQLite returns it, and the move
        			// handlers later parse it back with Double.valueOf.
        			msb.put(ATTRIBUTE_NAME_COUNT, csb.getString(csb.getColumnIndex("comp_count")));
        			msb.put(ATTRIBUTE_NAME_TYPE, csb.getString(csb.getColumnIndex("comp_type")));
        			// New need-buy rows start in normal mode, so a tap moves them rather than
        			// opening the editor.
        			msb.put(ATTRIBUTE_NAME_SHOP, R.drawable.shop_basket_add);
        			datasb.add(msb);
    				
    			} while (csb.moveToNext());
    	csb.close();
    	dbsb.close();
    	// The placeholder has no shop key. Its message sits in the count field, and its ids are
    	// empty strings, which the tap and minus handlers check to skip it.
    	if(count==0)
		{
 			msb = new HashMap<String, Object>();
			msb.clear();  
    		msb.put(ATTRIBUTE_NAME_TEXT, "");
    		msb.put(ATTRIBUTE_NAME_TEXT_ADD, "");
    		msb.put(ATTRIBUTE_NAME_REC_ID, "");
    		msb.put(ATTRIBUTE_NAME_COMP_ID, "");
    		msb.put(ATTRIBUTE_NAME_COUNT, localResources.getString(R.string.the_list_is_empty));
    		msb.put(ATTRIBUTE_NAME_TYPE, "");
    		datasb.add(msb);
		}   
    	
        // массив имен атрибутов, из которых будут читаться данные
		String[] from = { ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_TEXT_ADD, ATTRIBUTE_NAME_COUNT, ATTRIBUTE_NAME_TYPE, ATTRIBUTE_NAME_SHOP, ATTRIBUTE_NAME_REC_ID, ATTRIBUTE_NAME_COMP_ID };
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = { R.id.tvTextNameItem, R.id.tvTextAddDescItem, R.id.tvTextCountItem, R.id.tvTextTypeItem, R.id.ivImgItem, R.id.itvRecId, R.id.itvCompId };
		// создаем адаптер
		sAdapterSB = new SimpleAdapter(this, datasb, R.layout.item_composition, from, to);
		// The SimpleAdapter keeps a reference to datasb. Later code therefore changes that list in
		// place and calls notifyDataSetChanged, rather than assigning a new list.
		lvNeedBuyTabShopBasket = (ListView) findViewById(R.id.ilvNeedBuyTabShopBasket);
	    lvNeedBuyTabShopBasket.setAdapter(sAdapterSB);
	    Utility.setListViewHeightBasedOnChildren(lvNeedBuyTabShopBasket);
	    
    	// Same grouping as the need-buy query, but for pay = 1, so each bought entry also shows
    	// one summed count per name and type.
    	String selectQueryB = " SELECT max(rec_id) rec_id, comp_id, comp_name, sum(comp_count) comp_count,"
    			+ " comp_type FROM myshopbasket WHERE pay = 1 GROUP BY comp_name, comp_type ORDER BY comp_name ";
    	SQLiteDatabase dbb = dbHelper.getWritableDatabase();
    	cb = dbb.rawQuery(selectQueryB, null);
    	// Cleared before filling, because a reload from the edit dialog reuses the same list
    	// object that the old adapter was bound to.
    	datab.clear();
    	count =0;
    	if (cb.moveToFirst()) do
    			{
    				count++;
                	mb = new HashMap<String, Object>();
        			mb.put(ATTRIBUTE_NAME_REC_ID, cb.getInt(cb.getColumnIndex("rec_id")));
        			mb.put(ATTRIBUTE_NAME_COMP_ID, cb.getInt(cb.getColumnIndex("comp_id")));
        			mb.put(ATTRIBUTE_NAME_TEXT, cb.getString(cb.getColumnIndex("comp_name")));
        			mb.put(ATTRIBUTE_NAME_TEXT_ADD, "");
        			mb.put(ATTRIBUTE_NAME_COUNT, cb.getString(cb.getColumnIndex("comp_count")));
        			mb.put(ATTRIBUTE_NAME_TYPE, cb.getString(cb.getColumnIndex("comp_type")));
        			// Bought rows carry the refresh icon. A tap on them is handled by the bought
        			// listener, which does not look at the icon.
        			mb.put(ATTRIBUTE_NAME_SHOP, R.drawable.refresh);
        			datab.add(mb);
    				
    			} while (cb.moveToNext());
    	cb.close();
    	dbb.close();
    	if(count==0)
		{
 			mb = new HashMap<String, Object>();
			mb.clear();  
    		mb.put(ATTRIBUTE_NAME_TEXT, "");
    		mb.put(ATTRIBUTE_NAME_TEXT_ADD, "");
    		mb.put(ATTRIBUTE_NAME_REC_ID, "");
    		mb.put(ATTRIBUTE_NAME_COMP_ID, "");
    		mb.put(ATTRIBUTE_NAME_COUNT, localResources.getString(R.string.the_list_is_empty));
    		mb.put(ATTRIBUTE_NAME_TYPE, "");
    		datab.add(mb);
		}   
    	
        // массив имен атрибутов, из которых будут читаться данные
		String[] fromb = { ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_TEXT_ADD, ATTRIBUTE_NAME_COUNT, ATTRIBUTE_NAME_TYPE, ATTRIBUTE_NAME_SHOP, ATTRIBUTE_NAME_REC_ID, ATTRIBUTE_NAME_COMP_ID };
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] tob = { R.id.tvTextNameItem, R.id.tvTextAddDescItem, R.id.tvTextCountItem, R.id.tvTextTypeItem, R.id.ivImgItem, R.id.itvRecId, R.id.itvCompId };
		// создаем адаптер
		sAdapterB = new SimpleAdapter(this, datab, R.layout.item_composition, fromb, tob);
		lvBoughtTabShopBasket = (ListView) findViewById(R.id.ilvBoughtTabShopBasket);
	    lvBoughtTabShopBasket.setAdapter(sAdapterB);
	    Utility.setListViewHeightBasedOnChildren(lvBoughtTabShopBasket);	
    	// Closes the database handle taken at the top of the method. The two query handles were
    	// closed after their cursors.
    	db.close();
	}
	
	/**
	 * Leaves with the slide-right animation, the same one used by the back button in onClick.
	 */
	public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iibBackTabShopBasket:
			this.finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		// Computes a fresh rec_id for the new product, one above the largest rec_id starting with
		// 9.
		case R.id.iibAddTabShopBasket:
			
			String sNewProductRecId = "900001";
			SQLiteDatabase dbadd = dbHelper.getWritableDatabase();
			// The like test matches on the text form of rec_id. With 900001 and 900007 present,
			// max is 900007 and the new id becomes 900008.
			Cursor cadd = dbadd.rawQuery("SELECT max(rec_id) mrec_id FROM myshopbasket WHERE rec_id like '9%' ", null);
			if (cadd.moveToFirst()) do sNewProductRecId = String.valueOf(cadd.getInt(cadd.getColumnIndex("mrec_id"))+1);
							while (cadd.moveToNext());
			cadd.close();
			dbadd.close();
			// With no such row, max yields NULL, and getInt reads it as 0, giving "1". This floor
			// lifts that to 900001, so added products always get ids of 900001 or more.
			if(Integer.valueOf(sNewProductRecId)< 900001) sNewProductRecId = "900001";
			// comp_id "0" and empty fields make the dialog open blank in add mode. The first save
			// then finds no row with this id and inserts one.
			ShowDialogAddEditProduct(true, sNewProductRecId, "0", "", "", "");
			break;
		// Toggles need-buy between normal mode (shop_basket_add icons, a tap moves the row) and
		// edit mode (edit icons, a tap opens the dialog). The visibility of the select-product
		// prompt records which mode is on.
		case R.id.iibMinusTabShopBasket:
			if(tvSelectProductTabShopBasket.getVisibility()==View.VISIBLE)
			{
				tvSelectProductTabShopBasket.setVisibility(View.GONE);
				SimpleAdapter adapter1 = (SimpleAdapter) lvNeedBuyTabShopBasket.getAdapter();
				ListAdapter listAdapter1 = lvNeedBuyTabShopBasket.getAdapter();
				// Changes the icon in each real row's map directly. The placeholder, with its
				// empty rec_id, is skipped and keeps no icon.
				for (int i = 0; i<listAdapter1.getCount(); i++) {
					Map msb = (Map) adapter1.getItem(i);
	   				if(msb.get(ATTRIBUTE_NAME_REC_ID).toString().length()>0)
	   					msb.put(ATTRIBUTE_NAME_SHOP, R.drawable.shop_basket_add);
    			}
				adapter1.notifyDataSetChanged();
			}
			else
			{
				SimpleAdapter adapter = (SimpleAdapter) lvNeedBuyTabShopBasket.getAdapter();
				ListAdapter listAdapter = lvNeedBuyTabShopBasket.getAdapter();
				for (int i = 0; i<listAdapter.getCount(); i++) {
					Map msb = (Map) adapter.getItem(i);
	   				if(msb.get(ATTRIBUTE_NAME_REC_ID).toString().length()>0)
	   				{
	   					msb.put(ATTRIBUTE_NAME_SHOP, R.drawable.edit);
	   					// The prompt is shown only when at least one real row exists. An empty
	   					// list therefore stays in normal mode.
	   					tvSelectProductTabShopBasket.setVisibility(View.VISIBLE);
	   				}
    			}
				adapter.notifyDataSetChanged();
				
			}
			break;
		// Deletes every row in the table, in both lists, and resets each list to its placeholder
		// without reloading from the database.
		case R.id.iibFullTrashTabShopBasket:
			SQLiteDatabase dbt = dbHelper.getWritableDatabase();
			dbt.delete("myshopbasket", null, null);
			dbt.close();
			datasb.clear();
			msb = new HashMap<String, Object>();
			msb.clear();  
    		msb.put(ATTRIBUTE_NAME_TEXT, "");
    		msb.put(ATTRIBUTE_NAME_TEXT_ADD, "");
    		msb.put(ATTRIBUTE_NAME_REC_ID, "");
    		msb.put(ATTRIBUTE_NAME_COMP_ID, "");
    		msb.put(ATTRIBUTE_NAME_COUNT, localResources.getString(R.string.the_list_is_empty));
    		msb.put(ATTRIBUTE_NAME_TYPE, "");
    		datasb.add(msb);
			sAdapterSB.notifyDataSetChanged();
			Utility.setListViewHeightBasedOnChildren(lvNeedBuyTabShopBasket);
			datab.clear();
			mb = new HashMap<String, Object>();
			mb.clear();  
    		mb.put(ATTRIBUTE_NAME_TEXT, "");
    		mb.put(ATTRIBUTE_NAME_TEXT_ADD, "");
    		mb.put(ATTRIBUTE_NAME_REC_ID, "");
    		mb.put(ATTRIBUTE_NAME_COMP_ID, "");
    		mb.put(ATTRIBUTE_NAME_COUNT, localResources.getString(R.string.the_list_is_empty));
    		mb.put(ATTRIBUTE_NAME_TYPE, "");
    		datab.add(mb);
			sAdapterB.notifyDataSetChanged();
			Utility.setListViewHeightBasedOnChildren(lvBoughtTabShopBasket);
			
			break;
		case R.id.ibClearAllPurchasedTabShopBasket:
			SQLiteDatabase dbc = dbHelper.getWritableDatabase();
			// Removes only the bought rows (pay = 1). Need-buy rows and their on-screen list are
			// untouched.
			dbc.delete("myshopbasket", "pay = 1", null);
			dbc.close();
			datab.clear();
			mb = new HashMap<String, Object>();
			mb.clear();  
    		mb.put(ATTRIBUTE_NAME_TEXT, "");
    		mb.put(ATTRIBUTE_NAME_TEXT_ADD, "");
    		mb.put(ATTRIBUTE_NAME_REC_ID, "");
    		mb.put(ATTRIBUTE_NAME_COMP_ID, "");
    		mb.put(ATTRIBUTE_NAME_COUNT, localResources.getString(R.string.the_list_is_empty));
    		mb.put(ATTRIBUTE_NAME_TYPE, "");
    		datab.add(mb);
			sAdapterB.notifyDataSetChanged();
			Utility.setListViewHeightBasedOnChildren(lvBoughtTabShopBasket);
			
			break;
		// Opens another screen with the slide-left animation; this activity stays on the back
		// stack.
		case R.id.iibOurColectioTabShopBasket:
			Intent intent = new Intent();
	    	intent.setClass(TabletShopBasket.this, TabletOurCollections.class);
	    	startActivity(intent);
	    	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.iibTableTabShopBasket:
			Intent intentTable = new Intent();
	    	intentTable.setClass(TabletShopBasket.this, TabletCalorii.class);
	    	startActivity(intentTable);
	    	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	    	break;
		}
	}

	/**
	 * Re-evaluates the ad settings each time the screen returns, so an ad closed elsewhere keeps
	 * the banners hidden here.
	 */
	protected void onResume() {
        try {
			VisibleOrGonePub("");
		} catch (Exception e) {}
        super.onResume();
	}

	/**
	 * Closing the helper here is safe for later database steps, because each one calls
	 * getWritableDatabase, which opens the database again.
	 */
	protected void onStop() {
		try{dbHelper.close(); } catch (Exception e) {}
	super.onStop();
	}

	protected void onDestroy() {
		try{System.gc();} catch (Exception e) {}
	super.onDestroy();
	}
	
	/**
	 * Keys of the row maps bound by the adapters. rec_id and comp_id match the SQL column names.
	 */
	final String ATTRIBUTE_NAME_REC_ID = "rec_id";
	/**
	 * comp_id is stored as an Integer from the cursor, or as a String in the placeholder and in
	 * dialog-built rows. Readers therefore call toString before use.
	 */
	final String ATTRIBUTE_NAME_COMP_ID = "comp_id";
	final String ATTRIBUTE_NAME_TYPE = "type";
	final String ATTRIBUTE_NAME_COUNT = "count";
	final String ATTRIBUTE_NAME_TEXT = "text";
	final String ATTRIBUTE_NAME_TEXT_ADD = "text_add";
	final String ATTRIBUTE_NAME_SHOP = "shop";
	/**
	 * Scratch maps reused by every handler to build one row before it is added to a list. Each use
	 * starts with a new HashMap, so rows already in a list are not changed later.
	 */
	Map<String, Object> msb,mb;
	/**
	 * Backs the need-buy adapter: either grouped pay = 0 entries or a single placeholder.
	 */
	ArrayList<Map<String, Object>> datasb = new ArrayList<Map<String, Object>>();
	/**
	 * Backs the bought adapter: either grouped pay = 1 entries or a single placeholder.
	 */
	ArrayList<Map<String, Object>> datab = new ArrayList<Map<String, Object>>();
	
	/**
	 * Dialog for adding a product (a new rec_id with comp_id "0") or editing a tapped row (the ids
	 * of its grouped entry). The ids, name and type are copied into finals so the save listener
	 * can use them.
	 */
	private void ShowDialogAddEditProduct(boolean bAddProduct, String sRecId, String sComId, String sCompName, String sCompCount, String sCompType)
    {
		final String FsRecId = sRecId, FsComId = sComId, FsCompName = sCompName, FsCompType = sCompType;
    	try {
    		
    		Button bSaveProductTabAddEditProduct;
			final TextView tvAddNameTabAddEditProduct, tvAddQuantityTabAddEditProduct, tvAddMeasureTabAddEditProduct;
			final EditText etAddNameTabAddEditProduct, etAddQuantityTabAddEditProduct, etAddMeasureTabAddEditProduct;
			// A plain Dialog with a custom layout. Its buttons do not close it on their own, so
			// the save listener decides when to dismiss it.
			final Dialog dialog = new Dialog(this); 
    		dialog.setContentView(R.layout.tablet_add_edit_product);
    		if(bAddProduct)
    			dialog.setTitle(localResources.getString(R.string.add_new_product));
    		else dialog.setTitle(localResources.getString(R.string.edit_product));
    		
            tvAddNameTabAddEditProduct = (TextView) dialog.findViewById(R.id.itvAddNameTabAddEditProduct);
            etAddNameTabAddEditProduct = (EditText) dialog.findViewById(R.id.ietAddNameTabAddEditProduct);
            
            tvAddQuantityTabAddEditProduct = (TextView) dialog.findViewById(R.id.itvAddQuantityTabAddEditProduct);
            etAddQuantityTabAddEditProduct = (EditText) dialog.findViewById(R.id.ietAddQuantityTabAddEditProduct);
            
            tvAddMeasureTabAddEditProduct = (TextView) dialog.findViewById(R.id.itvAddMeasureTabAddEditProduct);
            etAddMeasureTabAddEditProduct = (EditText) dialog.findViewById(R.id.ietAddMeasureTabAddEditProduct);
            
            bSaveProductTabAddEditProduct = (Button) dialog.findViewById(R.id.ibSaveProductTabAddEditProduct);
        
   
            tvAddNameTabAddEditProduct.setText(localResources.getString(R.string.name_shop_basket));
            tvAddNameTabAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
            
            tvAddQuantityTabAddEditProduct.setText(localResources.getString(R.string.quantity_shop_basket));
            tvAddQuantityTabAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
            
            tvAddMeasureTabAddEditProduct.setText(localResources.getString(R.string.measure_shop_basket));
            tvAddMeasureTabAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
            // Add mode starts blank. Edit mode shows the grouped entry's name, summed count and
            // measure, for example Milk, 3.5, l.
            if(bAddProduct)
            {
            	etAddNameTabAddEditProduct.setText("");
            	etAddQuantityTabAddEditProduct.setText("");
            	etAddMeasureTabAddEditProduct.setText("");
            }
            else
            {
            	etAddNameTabAddEditProduct.setText(sCompName);
            	etAddQuantityTabAddEditProduct.setText(sCompCount);
            	etAddMeasureTabAddEditProduct.setText(sCompType);
            }
            
            bSaveProductTabAddEditProduct.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				
    				// All three fields must be non-empty after trimming, and the quantity a number.
    				// Otherwise each such field's label turns red with its message, filled ones go
    				// back to normal, and the dialog stays open.
    				Double count = null;
    				// Parses the trimmed quantity, for example "2.5" to 2.5. Text such as "1,5" or
    				// "abc" leaves count null, which fails the check below.
    				try { count = Double.valueOf(etAddQuantityTabAddEditProduct.getText().toString().trim()); } catch (NumberFormatException e) { }
    				if (etAddNameTabAddEditProduct.getText().toString().trim().length() > 0 && 
    						count != null &&
    						etAddMeasureTabAddEditProduct.getText().toString().trim().length() > 0)
    				{
    					// Saving always writes pay = 0, so an edited or new item lands in
    					// need-buy. An edited entry's other need-buy rows of its name and type go,
    					// so the entry becomes this one row. The lists are reloaded before the
    					// dialog closes.
    					SQLiteDatabase dbe = dbHelper.getWritableDatabase();
    					// Worked trace: Milk rows 900001 (2 l) and 900003 (1.5 l) show as one
    					// entry, 900003 with 3.5. Saving 4 deletes row 900001, and setTypePay then
    					// rewrites row 900003 to 4 l. The match uses the original name and type,
    					// captured when the dialog opened.
    					dbe.delete("myshopbasket", "pay = 0 and comp_name = ? and comp_type = ? and not (rec_id = ? and comp_id = ?)",
    							new String[] { FsCompName, FsCompType, FsRecId, FsComId });
    					dbe.close();
    					// Passes true, so the row with this exact rec_id and comp_id is
    					// overwritten with all values. The name and measure may change here too.
    					setTypePay(Integer.valueOf(FsRecId), Integer.valueOf(FsComId), etAddNameTabAddEditProduct.getText().toString().trim(), 
    							count, etAddMeasureTabAddEditProduct.getText().toString().trim(), 0, true);
    					// Reloads both lists from the table, so the edited entry reappears in
    					// sorted order and any merged counts are recomputed.
    					LoadFirstExecut();
    					dialog.dismiss();
    				}
    				else
    				{
    					// Each label is reset or marked on its own. After a retry, only the fields
    					// that are still invalid stay red.
    					if(etAddNameTabAddEditProduct.getText().toString().trim().length()==0)
    					{
    						tvAddNameTabAddEditProduct.setTextColor(Color.RED);
            				tvAddNameTabAddEditProduct.setText(localResources.getString(R.string.name_empty));
    					}
    					else
    					{
    						tvAddNameTabAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
    						tvAddNameTabAddEditProduct.setText(localResources.getString(R.string.name_shop_basket));
    					}
    					
    					if(count == null)
    					{
    						tvAddQuantityTabAddEditProduct.setTextColor(Color.RED);
    						tvAddQuantityTabAddEditProduct.setText(localResources.getString(R.string.quantity_empty));
    					}
    					else
    					{
    						tvAddQuantityTabAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
    						tvAddQuantityTabAddEditProduct.setText(localResources.getString(R.string.quantity_shop_basket));
    					}
    					
    					if(etAddMeasureTabAddEditProduct.getText().toString().trim().length()==0)
    					{
    						tvAddMeasureTabAddEditProduct.setTextColor(Color.RED);
    						tvAddMeasureTabAddEditProduct.setText(localResources.getString(R.string.measure_empty));
    					}
    					else
    					{
    						tvAddMeasureTabAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
    						tvAddMeasureTabAddEditProduct.setText(localResources.getString(R.string.measure_shop_basket));
    					}
    				}
    			}
    		});
     
    		dialog.show();
    	} catch (Exception e) {}
    	
    }
	
	/**
	 * Writes the full row to the row matching rec_id and comp_id. If no row matched, it inserts
	 * the same values as a new row, so one call covers both add and update. A move between the
	 * lists (updateRecId false) sets pay on every row of the item's name and type.
	 */
	private void setTypePay(int rec_id, int comp_id, String comp_name, double comp_count, String comp_type, int pay, boolean updateRecId)
    {
        // Each call opens and closes its own database handle.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        
        // The number of rows changed by the update. 0 means nothing matched.
        int r;
        // true, from the dialog, targets one row by its ids. false, from the list taps, targets
        // every row of the name and type, in either list.
        if(updateRecId)
        {
        	cv.clear();
        	cv.put("rec_id", rec_id); 
        	cv.put("comp_id", comp_id);
        	cv.put("comp_name", comp_name);
        	cv.put("comp_count", comp_count);
        	cv.put("comp_type", comp_type);
        	cv.put("pay", pay);
        	// Both ids are ints, so building the where clause by concatenation gives text such as
        	// "rec_id=900003 and comp_id = 0".
        	r = db.update("myshopbasket", cv, "rec_id=" + rec_id + " and comp_id = " + comp_id, null);
        }
    	else
    	{
    		cv.clear();
    		cv.put("pay", pay);
    		// Sets pay on every row with this name and measure. Moving Milk/l to bought therefore
    		// marks all of its rows, which keeps the grouped entry whole in one list.
    		r = db.update("myshopbasket", cv, "comp_name = ? and comp_type = ?", new String[] { comp_name, comp_type });
    	}
			
		// In the dialog path, a new product's rec_id, such as 900008, matches no row yet. That is
		// how the first save creates the row.
		if( r == 0)	db.insert("myshopbasket", null, cv);
		db.close();
    }
}
