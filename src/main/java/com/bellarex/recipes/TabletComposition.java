/*
 * Shows one recipe on a landscape tablet screen: info lines, an ingredient list whose rows toggle
 * shopping-basket entries, intro text, numbered preparation steps with pictures, publisher links
 * and a grid of other apps. onCreate takes the recipe id from the starting Intent, calls
 * VisibleOrGonePub to set up banners and the view-ads button, then LoadFirstExecut to read the
 * SQLite tables through DBHelper and build every view, and last starts MyTask. LoadFirstExecut
 * must run before MyTask because it sets iCountPrepar and EXIST_IMAGE, which tell the task which
 * cached pictures under the external cache folder are missing; the task fetches them over SOAP and
 * fills the views as each one lands. For recipes added in the last 90 days the preparation block
 * stays locked until an interstitial ad has been closed or has sent the user out of the app, which
 * is recorded in the myrecipes row and in shared preferences under a per-recipe key.
 */
package com.bellarex.recipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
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
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Registers itself as the click listener for every button wired in onCreate, so onClick dispatches
 * on the clicked view's id; list rows, dialog rows, ad events and the app-grid images use their
 * own anonymous listeners instead.
 */
public class TabletComposition extends Activity implements View.OnClickListener {
	
	/**
	 * Created once in onCreate; each database user calls getWritableDatabase and closes the
	 * returned database itself, and onStop closes the helper.
	 */
	private DBHelper dbHelper;
	
	/**
	 * SOAP namespace, endpoint and action names for the two image calls: GetImage fetches one
	 * picture, GetImageMultiple fetches a batch in one round trip; both share the same namespace
	 * and endpoint.
	 */
	private final String iNAMESPACE = "http://recipeservice.example/";
	private final String iURL = "http://recipeservice.example/imageservice.asmx?wsdl";
	private final String iSOAP_ACTION = "http://recipeservice.example/GetImage";
	private final String iMETHOD_NAME = "GetImage";
	private final String SA_GetImageMultiple = "http://recipeservice.example/GetImageMultiple";
	private final String MN_GetImageMultiple = "GetImageMultiple";
	/**
	 * Keys of the per-row maps handed to SimpleAdapter; the ingredient list uses text, text_add,
	 * count, type and recycle, the favorite dialog uses image and text.
	 */
	final String ATTRIBUTE_NAME_TEXT = "text";
	final String ATTRIBUTE_NAME_TEXT_ADD = "text_add";
	final String ATTRIBUTE_NAME_COUNT = "count";
	final String ATTRIBUTE_NAME_TYPE = "type";
	final String ATTRIBUTE_NAME_RECYCLE = "recycle";
	final String ATTRIBUTE_NAME_IMAGE = "image";
	
	Map<String, Object> ms;
	ArrayAdapter<String> aAdapter;
	SimpleAdapter sAdapterS;
	
	ScrollView ScrollViewPrepar;
	LinearLayout llProgresTabComposition;
	LinearLayout llComplexityTabComposition;
	LinearLayout llPublisherMyAppTabComposition;
	LinearLayout llAdsPubLeaderBoardFirstTabComposition;
	LinearLayout llAdsPubLeaderBoardSecondTabComposition;
	LinearLayout llAdsPubTabComposition;
	LinearLayout llIntroTabComposition;
	LinearLayout llPreparationTabComposition;
	LinearLayout llCookWithLoveTabComposition;
	LinearLayout llLockPreparTabComposition;
	LinearLayout llInstallAppTabComposition;
	
	TextView tvProgressBarTextTabComposition;
	TextView tvCompositonNameTabComposition;
	TextView tvNameAppTabComposition;
	TextView tvErrorMessageTabComposition;
	TextView tvNameRecipesTabComposition;
	TextView tvIntroNameTabComposition;
	TextView tvPreparationNameTabComposition;
	TextView tvBonAppetitTabComposition;
	TextView tvPublisherMyAppTabComposition;
	TextView tvLinkWebsiteTabComposition;
	TextView tvPublisherTabComposition;
	TextView tvLockPreparDescTabComposition;
	TextView tvNotesInstallAppTabComposition;
	TextView tvViewAdsTabComposition;
	TextView tvViewAdsDescTabComposition;
	
	ImageButton ibBackTabComposition;
	ImageButton ibFavoritTabComposition;
	ImageButton ibOurColectioTabComposition;
	ImageButton ibShopBasketTabComposition;
	ImageButton ibTableTabComposition;
	ImageButton ibEMailTabComposition;
	ImageButton ibRefreshDownloadImageTabComposition;
	ImageButton ibAddAllShopBasketTabComposition;
	ImageButton ibDellAllShopBasketTabComposition;
	
	Button bViewAdsTabComposition;
	
	ListView lvSimpleTabComposition;
	
	ImageView ivImageIndexTabComposition;
	ImageView ivImageIngredientsTabComposition;
	ImageView ivCookWithLoveTabComposition;
	ImageView ivPublisherTabComposition;
    
	/**
	 * The running image task, or null when none runs; cancelTask and onPostExecute set it back to
	 * null so the refresh button and onCreate can start a new one.
	 */
	MyTask myTaskTabComposition;
	
	Bitmap bitmap;
	
	/**
	 * Recipe id from the starting Intent; it is pasted into SQL filters and cache paths and parsed
	 * with Integer.valueOf for basket rows, so it must be a decimal integer string.
	 */
	String sRecId = "";
	/**
	 * Recipe name from the myrecipes row; used as the e-mail subject and, with a trailing %, as
	 * the LIKE prefix that picks the row to update.
	 */
	String sRecName = "";
	/**
	 * The recipe's yyyyMMdd add date; it doubles as a folder name in the image cache path and as a
	 * SOAP argument.
	 */
	String sDateAddRec = "";

	/**
	 * Favorite state from the favorite column, 0 to 3; LoadFirstExecut maps 1 to favorit_add2, 2
	 * to cook_later, 3 to already_cooked_white and any other value to favorit_delete2.
	 */
	int iFavorit = 0;
	/**
	 * The view_rec column; LoadFirstExecut sets it to 1 the first time the preparation block is
	 * shown.
	 */
	int iViewRec = 0;
	/**
	 * The view_pub column; set to 1 when an interstitial closes or leaves the app while a new
	 * recipe is still locked, which unlocks it for good.
	 */
	int iViewPubNewRec = 0;
	/**
	 * Set to 1 when the view-ads button is pressed with no ad loaded but a network up; it unlocks
	 * the preparation only for this activity instance and is never stored.
	 */
	int iSingleView = 0;
	/**
	 * 1 when the recipe's add date is within the last 90 days, else 0; together with
	 * iViewPubNewRec and iSingleView it decides whether preparation is shown.
	 */
	int iNewRec = 0;
	/**
	 * Publisher number from the pub_id column; it picks the link_N string and the pubN drawable.
	 */
	int iPubId = 0;
	/**
	 * Count of preparation rows built by LoadFirstExecut; it is the highest index in EXIST_IMAGE
	 * and the step number used in prepar_N.jpg file names.
	 */
	int iCountPrepar = 0;
	
	/**
	 * Plain-text copy of the visible content, built in display order by LoadFirstExecut and sent
	 * by sendEmail.
	 */
	String EmailBody = "";
	
	/**
	 * Slot 0 stands for the main picture, slot k for step k; LoadFirstExecut writes 1 where it
	 * showed the file from disk and 0 otherwise, and MyTask downloads and fills only the 0 slots.
	 */
	int[] EXIST_IMAGE = new int[50];
	/**
	 * 1 once the current picture was read from disk, reset to 0 per step; decides whether a step
	 * gets a black placeholder.
	 */
	int LOAD_IMAGE = 0;
	/**
	 * Disk state for step pictures: 0 none yet, 1 main picture found so steps are read from disk,
	 * 3 external storage not mounted, 4 a step picture ran out of memory so later steps skip disk.
	 */
	int LOCAL_IMAGE = 0;
	
	/**
	 * Screen metrics filled in onCreate; getDPI scales dp sizes by their densityDpi.
	 */
	DisplayMetrics metrics;
	/**
	 * Resources bound to the chosen language; null until LoadFirstExecut first runs, and every
	 * screen string is read through it.
	 */
	Resources localResources;
	
	/**
	 * Intent extra key for the recipe id; onCreate reads it from getExtras, so the caller must put
	 * it there.
	 */
	public final static String EXT_REC_ID = "rec_id";
	
	/**
	 * Ad state mirrored from shared preferences by VisibleOrGonePub: banners on or off, the
	 * yyyyMMdd day and HHmm time of the last counted interstitial, and how many were counted that
	 * day.
	 */
	public static boolean isViewPub = true;
	public static String  isViewPubDay = "";
	public static String  isViewPubTime = "";
	public static int  isCountViewPubDay = 0;
	
	/**
	 * Language code from preferences, default en; it filters intro and preparation rows and forms
	 * part of the per-recipe preference key.
	 */
	public static String isLanguage = ""; 
	public static boolean isDownloadAllImageToRecipes = false;
	ArrayList<String> sArrayList = new ArrayList<String>();
	/**
	 * Full-screen ad, recreated on each VisibleOrGonePub call; its close handler either starts a
	 * ten-minute cooldown or unlocks the recipe.
	 */
	InterstitialAd mInterstitialAd;
	  
	AdView adViewMF;
	AdView adViewMFLF;
	AdView adViewMFLS;
	
	ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	
	/**
	 * Shared wrap_content params reused for most views added at run time.
	 */
	int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
	int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
	LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
	
	/**
	 * Sets up the window, opens the database helper, binds every view, then runs a fixed order:
	 * basket badge, ad state, full content build, and last the image task, which depends on values
	 * the content build leaves behind.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, since the platform rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Filled before any content is built, because getDPI reads these metrics for step images
		// and app-grid cells.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The same preference file name, package name plus _preferences, is used everywhere in
		// this class for the language, ad counters and per-recipe state.
		isLanguage = this.getSharedPreferences(
			    this.getPackageName() + "_preferences", Context.MODE_PRIVATE).getString("isLanguage", "en"); 
	    
		// If the helper cannot be built, a dialog whose only button finishes the activity is shown
		// and onCreate returns before any view is bound; the inner fallback uses fixed English
		// text in case reading string resources also fails.
		try {
        	
        	dbHelper = new DBHelper(this);
        	
        } catch (Exception e) {
        	
        	try {
        		
   			   createAndShowDialog(getString(R.string.sql_lite_exception), getString(R.string.recommendation));
   			   return;
   			 
        	} catch (Exception ex) {
        		
        		createAndShowDialog("Restart the application", "Updating.");
        		return;
        		
        	}
   	        
        } 
		
		// Every findViewById below depends on this layout, so it must stay ahead of them.
		setContentView(R.layout.tablet_composition);
	
		tvNameAppTabComposition = (TextView) findViewById(R.id.itvNameAppTabComposition);
		
		ibBackTabComposition = (ImageButton) findViewById(R.id.iibBackTabComposition);
		ibFavoritTabComposition = (ImageButton) findViewById(R.id.iibFavoritTabComposition);
		ibOurColectioTabComposition = (ImageButton) findViewById(R.id.iibOurColectioTabComposition);
		ibShopBasketTabComposition = (ImageButton) findViewById(R.id.iibShopBasketTabComposition);
		ibTableTabComposition = (ImageButton) findViewById(R.id.iibTableTabComposition);
		ibEMailTabComposition = (ImageButton) findViewById(R.id.iibEMailTabComposition);
		
		tvErrorMessageTabComposition = (TextView) findViewById(R.id.itvErrorMessageTabComposition);
		
		llProgresTabComposition = (LinearLayout) findViewById(R.id.illProgresVTabComposition);
		tvProgressBarTextTabComposition = (TextView) findViewById(R.id.itvProgressBarTextTabComposition);

		llInstallAppTabComposition = (LinearLayout) findViewById(R.id.illInstallAppTabComposition);
		tvNotesInstallAppTabComposition = (TextView) findViewById(R.id.itvNotesInstallAppTabComposition); 
		
		ibRefreshDownloadImageTabComposition = (ImageButton) findViewById(R.id.iibRefreshDownloadImageTabComposition);
		
		ScrollViewPrepar = (ScrollView) findViewById(R.id.isvTabComposition);
		
		llComplexityTabComposition = (LinearLayout) findViewById(R.id.illComplexityTabComposition);
		
		tvNameRecipesTabComposition = (TextView) findViewById(R.id.itvNameRecipesTabComposition);
		
		ivImageIndexTabComposition = (ImageView) findViewById(R.id.iivImageIndexTabComposition);
		
		tvCompositonNameTabComposition = (TextView) findViewById(R.id.itvCompositonNameTabComposition);
		
		lvSimpleTabComposition = (ListView) findViewById(R.id.ilvSimpleTabComposition);
		
		ivImageIngredientsTabComposition = (ImageView) findViewById(R.id.iivImageIngredientsTabComposition);
		
		ibAddAllShopBasketTabComposition = (ImageButton) findViewById(R.id.iibAddAllShopBasketTabComposition);  
		ibDellAllShopBasketTabComposition = (ImageButton) findViewById(R.id.iibDellAllShopBasketTabComposition);
		
		tvIntroNameTabComposition = (TextView) findViewById(R.id.itvIntroNameTabComposition);
		llIntroTabComposition = (LinearLayout) findViewById(R.id.illIntroTabComposition);
		
		tvPreparationNameTabComposition = (TextView) findViewById(R.id.itvPreparationNameTabComposition);
		llPreparationTabComposition = (LinearLayout) findViewById(R.id.illPreparationTabComposition);
		
		tvBonAppetitTabComposition = (TextView) findViewById(R.id.itvBonAppetitTabComposition);
		llCookWithLoveTabComposition = (LinearLayout) findViewById(R.id.illCookWithLoveTabComposition);
		ivCookWithLoveTabComposition = (ImageView) findViewById(R.id.iivCookWithLoveTabComposition);
		
		llLockPreparTabComposition = (LinearLayout) findViewById(R.id.illLockPreparTabComposition);
		tvLockPreparDescTabComposition = (TextView) findViewById(R.id.itvLockPreparDescTabComposition);
		
		tvViewAdsTabComposition = (TextView) findViewById(R.id.itvViewAdsTabComposition);
		bViewAdsTabComposition = (Button) findViewById(R.id.ibViewAdsTabComposition);
		
		tvViewAdsDescTabComposition = (TextView) findViewById(R.id.itvViewAdsDescTabComposition);
			
		tvPublisherMyAppTabComposition = (TextView) findViewById(R.id.itvPublisherMyAppTabComposition);
		llPublisherMyAppTabComposition = (LinearLayout)  findViewById(R.id.illPublisherMyAppTabComposition);
		
		tvPublisherTabComposition = (TextView) findViewById(R.id.itvPublisherTabComposition);
		tvLinkWebsiteTabComposition = (TextView) findViewById(R.id.itvLinkWebsiteTabComposition);
		
		ivPublisherTabComposition = (ImageView) findViewById(R.id.iivPublisherTabComposition);
		
		llAdsPubTabComposition = (LinearLayout) findViewById(R.id.illAdsPubTabComposition);
		
		llAdsPubLeaderBoardFirstTabComposition = (LinearLayout) findViewById(R.id.illAdsPubLeaderBoardFirstTabComposition);
		
		llAdsPubLeaderBoardSecondTabComposition = (LinearLayout) findViewById(R.id.illAdsPubLeaderBoardSecondTabComposition);
		
		// All these buttons route to onClick, which tells them apart by view id.
		ibBackTabComposition.setOnClickListener(this);
    	ibFavoritTabComposition.setOnClickListener(this);
    	ibOurColectioTabComposition.setOnClickListener(this);
    	ibShopBasketTabComposition.setOnClickListener(this);
    	ibTableTabComposition.setOnClickListener(this);
    	ibEMailTabComposition.setOnClickListener(this);
    	
    	ibRefreshDownloadImageTabComposition.setOnClickListener(this);
    	ibAddAllShopBasketTabComposition.setOnClickListener(this); 
    	ibDellAllShopBasketTabComposition.setOnClickListener(this);
    	
    	bViewAdsTabComposition.setOnClickListener(this);
    	
    	// The progress bar stays hidden until MyTask.link shows it.
    	llProgresTabComposition.setVisibility(View.GONE);   
    
		Intent mIntent = getIntent();
		// getExtras().getString returns the id as stored; the Intent must carry EXT_REC_ID.
		sRecId = mIntent.getExtras().getString(EXT_REC_ID);
		
		// Paints the basket badge from the current basket count before the rest of the screen is
		// built.
		setCountProductBasket(ibShopBasketTabComposition);
		
		// Tapping an ingredient row flips its basket state: a row with the del icon is removed
		// from the basket, a row with the add icon is added, header rows with the black icon do
		// nothing.
		lvSimpleTabComposition.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
            	try {
            		
            		// The map is the same object LoadFirstExecut put in the list data, so writing
            		// the recycle key here changes what the row shows after notifyDataSetChanged.
            		SimpleAdapter adapter = (SimpleAdapter)lvSimpleTabComposition.getAdapter();
                    Map<String, Object> m = (Map<String, Object>) adapter.getItem(myItemInt);
                    // Action is chosen from the drawable's resource entry name, so the row icon is
                    // also the row's state.
                    String NameShopBasket = getResources().getResourceEntryName(Integer.valueOf(m.get(ATTRIBUTE_NAME_RECYCLE).toString()));
                    String CompName = m.get(ATTRIBUTE_NAME_TEXT).toString();
                    String CompType = "";
                    double CompCount = 0;
                    // Turns the count text into a number; a fraction is split at a slash, e.g. 1/2
                    // gives 1.0 / 2.0 = 0.5.
                    try {
                        
                    	String strCount = m.get(ATTRIBUTE_NAME_COUNT).toString();
            			
            			Boolean existS = false;
            			
            			// Scans from the end down to index 1, so a slash at index 0 is not
            			// matched; with that text Double.valueOf fails and the catch leaves the
            			// count at 0.
            			for (int y=strCount.length()-1; y>0; y--) {
            						
            					if (strCount.substring(y, y+1).compareTo("/")==0) {
            					
            								existS = true;
            							
                							Double   x1 =Double
                									 .valueOf(strCount.substring(0, y).toLowerCase().trim());
                									
                							Double   x2 =Double
                									 .valueOf(strCount.substring(y+1, strCount.length()).toLowerCase().trim());
                		
                							CompCount = x1/x2;
            					}   
            								
            			}
            								
            			// No slash found: the text is parsed whole, e.g. 200 gives 200.0, and the
            			// Integer 1 that LoadFirstExecut puts for unit-only rows gives 1.0.
            			if (existS == false) {
            								CompCount = Double
                									 .valueOf(m.get(ATTRIBUTE_NAME_COUNT).toString());
                        }		
            			
            			// The unit is read only after parsing succeeds, so on a parse error the
            			// row is added with an empty unit.
            			CompType = m.get(ATTRIBUTE_NAME_TYPE).toString();
                    
                    } catch (Exception ex) {
                            
                    	// A bad count does not stop the toggle; the row goes into the basket with
                    	// count 0.
                    	CompCount = 0;
                    }      
                
                    // The list position is passed as comp_id; LoadFirstExecut numbers rows by
                    // position and reads basket flags by the same number, so the two stay in step.
                    if (NameShopBasket
                            .compareTo("shop_basket_del") == 0) {  
                        
                            m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
                            delProductShopBasket(Integer.valueOf(sRecId), myItemInt);
                            setCountProductBasket(ibShopBasketTabComposition);
                        
                    } else if (NameShopBasket
                            .compareTo("shop_basket_add") == 0) {  
                            
                        m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
                        addProductShopBasket(Integer.valueOf(sRecId), myItemInt, CompName, CompCount, CompType);
                        setCountProductBasket(ibShopBasketTabComposition);
                            
                    } 
                        
                    // Redraws the row from the changed map so the new icon appears.
                    adapter.notifyDataSetChanged();
                    
                } catch (Exception ex) {
                    }
                
            }
        }); 
		
		// The onResume call that follows onCreate runs this again once LoadFirstExecut has set
		// localResources.
		VisibleOrGonePub("");
		 
		// Builds all content and leaves iCountPrepar and EXIST_IMAGE set for the image task.
		LoadFirstExecut();
		 
		try {
			
    	// On a new instance nothing has set the task yet, so the else branch creates and starts
    	// it.
    	if (myTaskTabComposition != null) {
    		
    		llProgresTabComposition.setVisibility(View.VISIBLE);
    		tvProgressBarTextTabComposition.setText(localResources.getString(R.string.load_image)); 
    		   
        } else {
        	
        		myTaskTabComposition = new MyTask();
              	myTaskTabComposition.execute();
        }
    	
    	// link runs right after execute within the same main-thread turn, and the task's progress
    	// and result callbacks are posted to the main thread, so activity is set before any of
    	// them runs.
    	myTaskTabComposition.link(this);
    	
		} catch (Exception e) {
			
			// Clearing the field lets the refresh button start a fresh task later.
			myTaskTabComposition = null;
		}; 
		
	
	} 
	
	/**
	 * Converts a dp size to pixels with integer math, scaling by densityDpi over 160; e.g. 420 dp
	 * at 240 dpi gives 240 * 420 / 160 = 630 px, and the result is truncated, so 26 dp at 213 dpi
	 * gives 34 px.
	 */
	public static int getDPI(int size, DisplayMetrics DisplaysMetrics) {
        int getDpi = (DisplaysMetrics.densityDpi * size) / 160;
        return getDpi;
    }  
	 
	/**
	 * Reads the daily ad counters, shows or hides the three banners, sets the view-ads button's
	 * state and text, and builds a fresh interstitial whose handlers start a cooldown or unlock
	 * the recipe; any failure ends in the outer catch, leaving the remaining steps undone.
	 */
	private void VisibleOrGonePub(String TypeOper) {   
		  
 		  try {
			  
			  // Today as yyyyMMdd for the same-day test and the time as HHmm for the cooldown
			  // test.
			  Calendar cCurrentDate = Calendar.getInstance();
			  SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");  
			  String sCurrentDate = FormatDate.format(cCurrentDate.getTime());
			  
			  SimpleDateFormat FormatDate1 = new SimpleDateFormat("HHmm");  
			  String sCurrentTime = FormatDate1.format(cCurrentDate.getTime());
			  
			  SharedPreferences myPrefs = this.getSharedPreferences(
				      	this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
			      	  
			   // Counters are read fresh from preferences each call, so changes made by other
			   // screens take effect.
			   isViewPub 		  	= myPrefs.getBoolean("isViewPub", true); 
			   isViewPubDay         = myPrefs.getString("isViewPubDay", "");  
			   isViewPubTime         = myPrefs.getString("isViewPubTime", "0001");  
			   isCountViewPubDay    =   myPrefs.getInt("isCountViewPubDay", 0);		  	
			   // A count stored on an earlier day does not carry over to today.
			   if (sCurrentDate.compareTo(isViewPubDay) != 0)
				   isCountViewPubDay = 0;
			 
				// An empty stored time becomes 0001 so the HHmm parse further down gets valid
				// input.
				if (isViewPubTime.length() == 0) {
					
					 isViewPubTime = "0001";
				}
			   
			  // Three or more counted interstitials today turn the banners off for the rest of the
			  // day; this false is not written to preferences, so on a later day the stored value
			  // decides again.
			  if ((isViewPubDay.length()>0)
					      && (sCurrentDate.compareTo(isViewPubDay)==0)
					      && (isCountViewPubDay>=3)) {
		  
            	 isViewPub = false;
			  					            		               
			  }
			 
			  // Each banner's layout starts hidden and is shown only from its own onAdLoaded, so
			  // an empty slot takes no space.
			  if  (isViewPub== true) {
			       
				  llAdsPubTabComposition.setVisibility(View.GONE);
	     


					    	adViewMF = (AdView) findViewById(R.id.iAdViewTabComposition);
						 
							AdRequest adRequestMF = new AdRequest.Builder().build();
							 
							adViewMF.loadAd(adRequestMF);
					        
							adViewMF.setAdListener(new AdListener() {
													        
						        public void onAdLoaded() {        
						        	
						        	llAdsPubTabComposition.setVisibility(View.VISIBLE);
						        }
					        
						        // Closing any one banner hides and destroys all three and stores
						        // isViewPub false, so later screens skip banners until the stored
						        // value changes.
						        public void onAdClosed() {
						        	llAdsPubTabComposition.setVisibility(View.GONE);
						        	llAdsPubLeaderBoardFirstTabComposition.setVisibility(View.GONE);
									llAdsPubLeaderBoardSecondTabComposition.setVisibility(View.GONE);
							        
						      	    if (adViewMF != null) {
							        	                  adViewMF.destroy(); 
							        	                  
							        } 
						        
						      	    if (adViewMFLF != null) {
						      	    	
						      	                         adViewMFLF.destroy(); 
						      	                               
						      	     } 
						      	    
						      	    if (adViewMFLS != null) {
						      	    	
						      	                         adViewMFLS.destroy(); 
						      	                               
						      	     } 
						       	    
						       	    isViewPub = false;
					      	    
						      	    SharedPreferences myPrefs = TabletComposition.this.getSharedPreferences(
										    		TabletComposition.this.getPackageName()+ "_preferences", Context.MODE_PRIVATE);
									SharedPreferences.Editor eddPub = myPrefs.edit();
						      	    
									eddPub.putBoolean("isViewPub", isViewPub);
						    		
									eddPub.commit(); 
								    		
								  	}
						              
						        public void onAdLeftApplication() {
						               
						        }
					        
					         });  
					
						    // The two leaderboard slots follow the same hidden-until-loaded
						    // pattern, and their close handlers do the same teardown as the top
						    // banner's.
						    llAdsPubLeaderBoardFirstTabComposition.setVisibility(View.GONE);

						    
						    	adViewMFLF = (AdView) findViewById(R.id.iAdViewLeaderBoardFirstTabComposition);
							 
								AdRequest adRequestMFLF = new AdRequest.Builder().build();
								 
								adViewMFLF.loadAd(adRequestMFLF);
						        
								adViewMFLF.setAdListener(new AdListener() {
														        
							        public void onAdLoaded() {        
							        	
							        	llAdsPubLeaderBoardFirstTabComposition.setVisibility(View.VISIBLE);
							        }
						        
							        public void onAdClosed() {
							        	llAdsPubTabComposition.setVisibility(View.GONE);
							        	llAdsPubLeaderBoardFirstTabComposition.setVisibility(View.GONE);
										llAdsPubLeaderBoardSecondTabComposition.setVisibility(View.GONE);
								        
							      	    if (adViewMF != null) {
								        	                  adViewMF.destroy(); 
								        	                  
								        } 
							        
							      	    if (adViewMFLF != null) {
							      	    	
							      	                         adViewMFLF.destroy(); 
							      	                               
							      	     } 
							      	    
							      	    if (adViewMFLS != null) {
							      	    	
							      	                         adViewMFLS.destroy(); 
							      	                               
							      	     } 
							       	    
							       	    isViewPub = false;
						      	    
							      	    SharedPreferences myPrefs = TabletComposition.this.getSharedPreferences(
											    		TabletComposition.this.getPackageName()+ "_preferences", Context.MODE_PRIVATE);
										SharedPreferences.Editor eddPub = myPrefs.edit();
							      	    
										eddPub.putBoolean("isViewPub", isViewPub);
							    		
										eddPub.commit(); 
									    		
									  }
							              
							        public void onAdLeftApplication() {
							               
							        }
						        
						         }); 
						 
						    llAdsPubLeaderBoardSecondTabComposition.setVisibility(View.GONE);

						    
						    	adViewMFLS = (AdView) findViewById(R.id.iAdViewLeaderBoardSecondTabComposition);
							 
								AdRequest adRequestMFLS = new AdRequest.Builder().build();
								 
				
								adViewMFLS.loadAd(adRequestMFLS);
						        
								adViewMFLS.setAdListener(new AdListener() {
														        
							        public void onAdLoaded() {        
							        	
							        	llAdsPubLeaderBoardSecondTabComposition.setVisibility(View.VISIBLE);
							        }
						        
							        public void onAdClosed() {
							        	llAdsPubTabComposition.setVisibility(View.GONE);
							        	llAdsPubLeaderBoardFirstTabComposition.setVisibility(View.GONE);
										llAdsPubLeaderBoardSecondTabComposition.setVisibility(View.GONE);
								        
							      	    if (adViewMF != null) {
								        	                  adViewMF.destroy(); 
								        	                  
								        } 
							        
							      	    if (adViewMFLF != null) {
							      	    	
							      	                         adViewMFLF.destroy(); 
							      	                               
							      	     } 
							      	    
							      	    if (adViewMFLS != null) {
							      	    	
							      	                         adViewMFLS.destroy(); 
							      	                               
							      	     } 
							       	    
							       	    isViewPub = false;
						      	    
							      	    SharedPreferences myPrefs = TabletComposition.this.getSharedPreferences(
											    		TabletComposition.this.getPackageName()+ "_preferences", Context.MODE_PRIVATE);
										SharedPreferences.Editor eddPub = myPrefs.edit();
							      	    
										eddPub.putBoolean("isViewPub", isViewPub);
							    		
										eddPub.commit(); 
									    		
									  }
							              
							        public void onAdLeftApplication() {
							               
							        }
						        
						         }); 
				  
			  
							        
			  } else {
				  
				  // Banners are off, so all three slots stay hidden and no banner request is made.
				  llAdsPubTabComposition.setVisibility(View.GONE);
		    	  llAdsPubLeaderBoardFirstTabComposition.setVisibility(View.GONE);
				  llAdsPubLeaderBoardSecondTabComposition.setVisibility(View.GONE);
			  }
			  
			  try {
					
				 // Same test LoadFirstExecut uses to show the preparation block; when it passes
				 // the button follows the ten-minute cooldown, otherwise the recipe is locked and
				 // the button is offered right away.
				 if (
						 ((iNewRec == 1) && (iViewPubNewRec == 1))
						 || (iNewRec == 0)
						 || (iSingleView == 1)
						 ) {
					 
					  // Both times are parsed with the same pattern onto the same base day, so
					  // only hours and minutes count; e.g. stored 1412 and now 1405 give 7
					  // minutes, while stored 0003 and now 2355 give a negative value.
					  SimpleDateFormat FormatDate2 = new SimpleDateFormat("HHmm"); 
					
					  Date Date1 = FormatDate2.parse(sCurrentTime);
			          Date Date2 = FormatDate2.parse(isViewPubTime);
			          
			          long DateDiff = Date2.getTime() - Date1.getTime();
			          int iMinute = (int)(DateDiff / 60000);
			          
			          // Cooldown over or never set: the button is enabled and shows today's count.
			          if (iMinute<=0) {
			        	  
			        	  bViewAdsTabComposition.setEnabled(true);
			        	  bViewAdsTabComposition.setText(localResources.getString(R.string.view_ads) + 
			        			                         " ( " + isCountViewPubDay + " ) ");
			        	  bViewAdsTabComposition.setBackgroundResource(R.drawable.button_green_selector);
				          tvViewAdsDescTabComposition.setText(localResources.getString(R.string.view_ads_desc));
				          				          
			          }  else {
			        	 
			        	  bViewAdsTabComposition.setEnabled(false); 	
			        	  bViewAdsTabComposition.setText(localResources.getString(R.string.view_ads) + 
			        			                         " ( " + isCountViewPubDay + " ) ");
			        	  bViewAdsTabComposition.setBackgroundResource(R.drawable.button_gray_selector);
			        	  
			        	  // The wait text comes from a string resource named with the minute
			        	  // count, e.g. view_ads_desc_activ_7_minuts; if no such resource exists
			        	  // getIdentifier returns 0, getString throws, and the catch below enables
			        	  // the button.
			        	  String sValue = getString(this.getResources().getIdentifier("view_ads_desc_activ_" 
			        			                                                         + iMinute + "_minuts", "string", this.getPackageName()));
			        	  tvViewAdsDescTabComposition.setText(localResources.getString(R.string.view_ads_desc) + sValue);
			        	 					          
			          } 
				 } else {
					 
					   // Locked recipe: the button is enabled without a count or description so
					   // the user can unlock at once.
					   bViewAdsTabComposition.setEnabled(true);
					   bViewAdsTabComposition.setText(localResources.getString(R.string.view_ads));
					   bViewAdsTabComposition.setBackgroundResource(R.drawable.button_green_selector);
					   tvViewAdsDescTabComposition.setText("");
				 }
				 
				  
			
			  } catch (Exception e) {
				  
				 // On any parse or lookup failure the button is left enabled with today's count.
				 bViewAdsTabComposition.setEnabled(true);
			     bViewAdsTabComposition.setText(localResources.getString(R.string.view_ads) + 
			    		                        " ( " + isCountViewPubDay + " ) ");
			     
				 bViewAdsTabComposition.setBackgroundResource(R.drawable.button_green_selector);
				 tvViewAdsDescTabComposition.setText(localResources.getString(R.string.view_ads_desc));	 
				
			  };
			 
		    	
				// The ad unit id comes from a string resource and the ad starts loading now, so it
				// may be ready by the time the view-ads button is pressed.
				mInterstitialAd = new InterstitialAd( this );
	    		 
		        mInterstitialAd.setAdUnitId(localResources.getString(R.string.UnitIdFull));
		 
	            AdRequest adRequest = new AdRequest.Builder().build();
		                							 
		        mInterstitialAd.loadAd(adRequest); 
	    							 
		        mInterstitialAd.setAdListener(new AdListener(){
	    								 
					// On close the outcome depends on the lock: an unlocked recipe starts a
					// ten-minute cooldown and counts one view, a locked one is unlocked and
					// rebuilt.
					public void onAdClosed(){
		  
						   SharedPreferences myPrefs = TabletComposition.this.getSharedPreferences(
									    		TabletComposition.this.getPackageName()+ "_preferences", Context.MODE_PRIVATE);
						   
						   if (   
								  ((iNewRec == 1) && (iViewPubNewRec == 1))
								  || (iNewRec == 0)
								  ) {
							 
		    	     		   // Next allowed time is now plus ten minutes as HHmm; e.g. closed at
		    	     		   // 1455 stores 1505, so the next call shows 10 minutes left.
		    	     		   Calendar cCurrentDate = Calendar.getInstance();
		    	     		   cCurrentDate.add(Calendar.MINUTE, 10);
		    	     		   
		    	     		   SimpleDateFormat FormatDate = new SimpleDateFormat("HHmm");  
		    	     		   String sCurrentTime = FormatDate.format(cCurrentDate.getTime());
		    	     		   
		    	     		   
		    	     		  isCountViewPubDay++;
		    	     		  
		    	     		  bViewAdsTabComposition.setText(localResources.getString(R.string.view_ads) + 
					        			                       " ( " + isCountViewPubDay + " ) ");
					     		   
		    	     		   SharedPreferences.Editor eddPub = myPrefs.edit();
		    		    	     
		    		    	   eddPub.putBoolean("isViewPub", isViewPub);
						       // sCurrentDate is the day captured when VisibleOrGonePub ran, not
						       // when the ad closed.
						       eddPub.putString("isViewPubDay", sCurrentDate);
						       eddPub.putString("isViewPubTime", sCurrentTime); 
						       eddPub.putInt("isCountViewPubDay", isCountViewPubDay);
						        						       
							   eddPub.commit(); 
							   
							   
						    	 } else {
						    		 
						    		  // Unlocks the recipe: view_pub becomes 1 in the row and in
						    		  // the preference triplet, and the screen is rebuilt so the
						    		  // preparation block appears.
						    		  iViewPubNewRec = 1;
						    		  
						    		  bViewAdsTabComposition.setText(localResources.getString(R.string.view_ads));
							      		
					      			  ContentValues cv = new ContentValues();
					      			  
					      	      	  cv.put("view_rec", iViewRec); 
					      	      	  cv.put("view_pub", iViewPubNewRec);
					      	      	  cv.put("favorite", iFavorit);
					      	      	
					      	      	 // The id is pasted into the filter while the name is bound as
					      	      	 // a LIKE argument with a trailing %, so any row whose name
					      	      	 // starts with sRecName and has this id is updated.
					      	      	 String strFilter = "rec_id = " + sRecId.trim() + " and rec_name like ? ";
			  
					      	      	 SQLiteDatabase db = dbHelper.getWritableDatabase();
					      	         db.update("myrecipes", cv, strFilter, new String[] { sRecName.trim() + "%" });
					      	         db.close();
					      	           
					      	       SharedPreferences.Editor edd = myPrefs.edit();
							       // Key is the id plus language, value the three digits favorite,
							       // viewed, ad-viewed; e.g. favorite 2, viewed 1, ad 0 under id
							       // 57 and en is stored as 57en = 210.
							       edd.putString(sRecId.trim() + isLanguage, String.valueOf(iFavorit) + String.valueOf(iViewRec) + String.valueOf(iViewPubNewRec));
							    
							       edd.commit(); 
					      	    
					      	       // Rebuild re-reads the row, so iViewPubNewRec is 1 and the lock
					      	       // test now passes.
					      	       LoadFirstExecut();
						    	 }
		 	  	        
					}  
						
							     
					// Leaving the app from the ad turns banners off and stores that, then unlocks
					// a locked recipe as a close does; it does not start a cooldown or raise the
					// day's count.
					public void onAdLeftApplication(){
						 
						llAdsPubTabComposition.setVisibility(View.GONE);
						llAdsPubLeaderBoardFirstTabComposition.setVisibility(View.GONE);
						llAdsPubLeaderBoardSecondTabComposition.setVisibility(View.GONE);
						        
						      	    if (adViewMF != null) {
							        	                  adViewMF.destroy(); 
							        	                  
							        } 
						        
						      	    if (adViewMFLF != null) {
						      	    	
						      	                         adViewMFLF.destroy(); 
						      	                               
						      	     } 
						      	    
						      	    if (adViewMFLS != null) {
						      	    	
						      	                         adViewMFLS.destroy(); 
						      	                               
						      	     } 
						       	    
						       	    isViewPub = false;
						      	    
						      	    SharedPreferences myPrefs = TabletComposition.this.getSharedPreferences(
											    		TabletComposition.this.getPackageName()+ "_preferences", Context.MODE_PRIVATE);
						      	    SharedPreferences.Editor eddPub = myPrefs.edit();
						      	    
									eddPub.putBoolean("isViewPub", isViewPub);
						    		
									eddPub.commit(); 
									
									// Already unlocked or an old recipe: nothing more to do.
									if (				   
										  ((iNewRec == 1) && (iViewPubNewRec == 1))
										  || (iNewRec == 0)
										  ) {
										 
									} else {
											 
										  	iViewPubNewRec = 1;
										  
									        ContentValues cv = new ContentValues();
							      			  
								      	    cv.put("view_rec", iViewRec); 
								      	    cv.put("view_pub", iViewPubNewRec);
								      	    cv.put("favorite", iFavorit);
								      	      	
								      	    String strFilter = "rec_id = " + sRecId.trim() + " and rec_name like ? ";
					  
								      	    SQLiteDatabase db = dbHelper.getWritableDatabase();
								      	    db.update("myrecipes", cv, strFilter, new String[] { sRecName.trim() + "%" });
								      	    db.close();
								      	           
								      	    SharedPreferences.Editor edd = myPrefs.edit();
									      	edd.putString(sRecId.trim() + isLanguage, String.valueOf(iFavorit) + String.valueOf(iViewRec) + String.valueOf(iViewPubNewRec));
									    
									      	edd.commit(); 
							      	    
									      	LoadFirstExecut();
									}
							       	
							              
					 }
					
		    								
			  });
			  
			
		   
 
		  } catch (NullPointerException e) {  
			  
		  } catch (Exception e) {
			  
		  }
		  
		  
 	  }    
	
	/**
	 * Shows a message whose only button finishes the activity; onCreate uses it when the database
	 * helper cannot be created.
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
	  * Rebuilds the whole screen from the database: language resources, basket flags, info lines,
	  * favorite icon, ingredient list, intro, preparation with pictures, lock state, app grid and
	  * publisher links, while also rebuilding EmailBody. It can be called again after an unlock
	  * because each dynamic container is emptied before being filled.
	  */
	 private void LoadFirstExecut() { 
		
		tvErrorMessageTabComposition.setVisibility(View.GONE);
		llInstallAppTabComposition.setVisibility(View.GONE);
		
		
		// Jumps back to the top so a rebuild does not leave the view scrolled into old content.
		ScrollViewPrepar.pageScroll(View.FOCUS_UP);  
		ScrollViewPrepar.fullScroll(View.FOCUS_UP);
		 
		 SharedPreferences myPrefs = this.getSharedPreferences(
	      	    this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	       
		// Locale.setDefault also changes the process default, which the SimpleDateFormat instances
		// created afterwards without a locale pick up.
		isLanguage = myPrefs.getString("isLanguage", "en"); 
	    
		Resources baseResources = getResources();
		Locale locale = new Locale(isLanguage);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale; 
	    // A separate Resources object bound to the chosen locale, so strings follow the app's
	    // language setting rather than the device's.
	    this.localResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), config);
		
		tvNameAppTabComposition.setText(localResources.getString(R.string.pre_name));
		tvNotesInstallAppTabComposition.setText(localResources.getString(R.string.notes_install_app));
		
		// One database handle serves every query below and is closed near the end, after the app
		// grid query.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		 // Basket rows of this recipe only; their comp_id values say which ingredient rows already
		 // sit in the basket.
		 String selectQuerySB = "SELECT * FROM myshopbasket WHERE rec_id = " + sRecId.trim();
		 Cursor csb = db.rawQuery(selectQuerySB, null);
		 
		 // Flags indexed by list position, 0 to 99, cleared so a rebuild does not keep flags from
		 // the last pass.
		 int[] mCompId = new int[100];
		 for (int i=0;i<100;i++) {
			 
		     mCompId[i] = 0;
		 }
		 
		 if (csb.moveToFirst()) {
		    	
			 do {       
		        
		    	 int i = csb.getInt(csb.getColumnIndex("comp_id"));
		         mCompId[i] = 1; 
		    	  
		        } while (csb.moveToNext());
		     	    
		    }
		 
		 csb.close();
		 
		 // Recipe row in the language named by the localized language string; intro and
		 // preparation further down filter by isLanguage instead.
		 String selectQuery = "SELECT * FROM myrecipes WHERE rec_id = " + sRecId.trim() + 
		 		              " and language like '" + localResources.getString(R.string.language).trim() + "'  ";  
				  
		    llComplexityTabComposition.removeAllViews();
		    // Reset so a rebuild does not append to the previous text.
		    EmailBody = "";
		    		    
		    String sComposition = "";
			Cursor c = db.rawQuery(selectQuery, null);
			
			// If several rows match, each one overwrites the fields and appends its info lines.
			if (c.moveToFirst()) {
			    	
			   do {
		    		   
					try {
				    	 
						// Kept for updates and the e-mail subject; on failure the title is cleared
						// and the old name stays.
						sRecName = c.getString(c.getColumnIndex("rec_name"));
						tvNameRecipesTabComposition.setText(c.getString(c.getColumnIndex("rec_name")));
			    			 
		    		} catch (Exception ex) {
			    			
		    			 tvNameRecipesTabComposition.setText("");
		    		}
			    	 
		    		   iViewRec = c.getInt(c.getColumnIndex("view_rec"));
		    		   iViewPubNewRec = c.getInt(c.getColumnIndex("view_pub"));
		    		   sDateAddRec = c.getString(c.getColumnIndex("date_add_rec"));
		    		   iPubId = c.getInt(c.getColumnIndex("pub_id"));
		    		   iFavorit = c.getInt(c.getColumnIndex("favorite"));
		    		   sComposition = c.getString(c.getColumnIndex("composition"));
		    			
		    		 
		    	     // 0 means old, so a missing or bad date leaves the recipe unlocked.
		    	     iNewRec = 0;
			    	 
		    		 // The cutoff is 90 days back, formatted and re-parsed so both sides are
		    		 // midnight dates; e.g. a recipe added 89 days ago compares later than the
		    		 // cutoff and gets 1.
		    		 Calendar sDate90 = Calendar.getInstance();
		    		 sDate90.add(Calendar.DATE, - 90);
		    		        
		    		 SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
		    		    
		    		 try {
		    		    
		    		     if (c.getString(c.getColumnIndex("date_add_rec")).length()>0) {
		    		    	 Date DateX = FormatDate.parse(c.getString(c.getColumnIndex("date_add_rec")));
	    		             Date DateY = FormatDate.parse(FormatDate.format(sDate90.getTime()));  
	    		                   
	    		             if (DateX.compareTo(DateY)>=0) { 
	    		                      iNewRec = 1;
	    		             } else {
	    		                     iNewRec = 0;
			    		     }
		    		     } else {
		    		    	 iNewRec = 0;
		    		     }
		    		    		 
			    		} catch (Exception ex) {
			    			
			    			iNewRec = 0;
			    		 } 
		    		 
			    	
			    	 try {
			    		 
			    		 // Appending a semicolon closes the last name and collapsing doubles
			    		 // avoids an empty bullet when the column already ends with one; e.g.
			    		 // Soup;Vegan becomes Soup;Vegan; and yields two bullets, while an empty
			    		 // column yields one empty bullet.
			    		 String sCategory = c.getString(c.getColumnIndex("category")) + ";";
			    		 sCategory = sCategory.replace(";;", ";");
			    		 
		    			 TextView newTextCategory = new TextView(this);
		    			
		    			 newTextCategory.setTextSize(14);
		    			 newTextCategory.setTextColor(Color.parseColor("#605a5d"));
		    			
		    			 newTextCategory.setPadding(10, 0, 10, 0); 
		    	    		    	
		    			 newTextCategory.setText(localResources.getString(R.string.text_info_category) + ": ");
		    			 // Assignment, not append: the category heading starts the e-mail text.
		    			 EmailBody = localResources.getString(R.string.text_info_category)+ ": ";
		    					 
		    			 llComplexityTabComposition.addView(newTextCategory, lParams);
		    			 
		    			 String strParcerCategory = "";
			    			 
		    		 // Characters collect until a semicolon, which turns the collected name into
		    		 // one bullet line and resets the buffer.
		    		 for (int j=0; j < sCategory.length(); j++) {
		    							
		    				if (sCategory.substring(j, j + 1).compareTo(";")==0) {
		    							
		    					 TextView newTextParcerCategory = new TextView(this);
		    			    	 
		    			    	 newTextParcerCategory.setTextSize(14);
		    			  	     newTextParcerCategory.setTextColor(Color.parseColor("#605a5d"));
		    			  	
		    			  	     newTextParcerCategory.setPadding(10, 0, 10, 0); 
		    			  	
		    			  	     newTextParcerCategory.setText("* " + strParcerCategory.trim().replace(";", ""));
		    			  	     EmailBody = EmailBody + "\n"+ "* " + strParcerCategory.trim().replace(";", "");
		    			  	     
		    			  	     llComplexityTabComposition.addView(newTextParcerCategory, lParams);
		    			  	     strParcerCategory = "";
		    							
		    				} else { 
		    							      
		    							strParcerCategory = strParcerCategory + sCategory.substring(j, j + 1); 
		    				}
		    							                               
		    		   }
		    			 
			    	} catch (Exception ex) {
			    			
		    			    }
		    		 
		    		  
		    		 try {
		    		
		    	   
		    		     // The cuisine block is added only when the column is non-empty, and
		    		     // splits into bullets the same way as categories.
		    		     if (c.getString(c.getColumnIndex("kitchen")).length()>0) {
		    		    	 
		    		    	 String sCuisine = c.getString(c.getColumnIndex("kitchen")) + ";";
		    		    	 sCuisine = sCuisine.replace(";;", ";");
		    		    	 
		    	    		 TextView newTextKitchen = new TextView(this);
		    	    		
		    	    		 newTextKitchen.setTextSize(14);
		    	    		 newTextKitchen.setTextColor(Color.parseColor("#605a5d"));
		    	    		
		    	    		 newTextKitchen.setPadding(10, 0, 10, 0); 
		    	    		 newTextKitchen.setText(localResources.getString(R.string.text_info_kitchen) + ": ");
		    	    		 EmailBody = EmailBody + "\n" + localResources.getString(R.string.text_info_kitchen)+ ": ";
		    	    		
		    	    		 llComplexityTabComposition.addView(newTextKitchen, lParams); 
		    	    		
		    	    		 String strParcerCuisine = "";
		    		    			
		    	    		 for (int j=0; j < sCuisine.length(); j++) {
		    					
			    					if (sCuisine.substring(j, j + 1).compareTo(";")==0) {
			    						  
			    						  TextView newTextParcerCuisine = new TextView(this);
			    				    	 
			    				    	  newTextParcerCuisine.setTextSize(14);
			    				  	      newTextParcerCuisine.setTextColor(Color.parseColor("#605a5d"));
			    				  	
			    				  	      newTextParcerCuisine.setPadding(10, 0, 10, 0); 
			    				  	
			    				  	      newTextParcerCuisine.setText("* " + strParcerCuisine.trim().replace(";", ""));
			    				  	      EmailBody = EmailBody + "\n"+ "* " + strParcerCuisine.trim().replace(";", "");
			    				  	
			    				  	      llComplexityTabComposition.addView(newTextParcerCuisine, lParams);
			    				  	
			    				  	      strParcerCuisine = "";
			    					
			    					} else { 
			    						   
			    							strParcerCuisine = strParcerCuisine + sCuisine.substring(j, j + 1);
			    					} 
			    		      }
		    	    		 
		    		    	 }
		    		    		 
		    		    		 
		    			    	} catch (Exception ex) {
		    			    			
		    		    		    }
		    	    	 
		        	    
		    		 // Complexity is shown upper-cased; time, servings and calories below are
		    		 // shown only when greater than 0.
		    		 if (c.getString(c.getColumnIndex("complexity")).length()>0) {
		    			  
		    			  TextView newTextComplexity = new TextView(this);
		    			  
		    			  newTextComplexity.setTextSize(14);
		    			  newTextComplexity.setTextColor(Color.parseColor("#605a5d"));
		    			  
		    			  newTextComplexity.setPadding(10, 0, 10, 0); 
		    			  newTextComplexity.setText(localResources.getString(R.string.text_info_full_1) + ": " + 
		    			                            c.getString(c.getColumnIndex("complexity")).toUpperCase());
		    			  
		    			  EmailBody = EmailBody + "\n"+ localResources.getString(R.string.text_info_full_1) + ": " + 
                                      c.getString(c.getColumnIndex("complexity")).toUpperCase();
		    			  
		    			  llComplexityTabComposition.addView(newTextComplexity, lParams);
		    		 }
		    	    		
		    		 if (c.getInt(c.getColumnIndex("time")) > 0) { 
		    	    		
		    		     TextView newTextTime = new TextView(this);
		    	    		
		    	    	 newTextTime.setTextSize(14);
		    	    	 newTextTime.setTextColor(Color.parseColor("#605a5d"));
		    	    		
		    	    	 newTextTime.setPadding(10, 0, 10, 0); 
		    	    	 newTextTime.setText(localResources.getString(R.string.text_info_full_2) + ": "
		    	    			 + c.getInt(c.getColumnIndex("time")) + " " + localResources.getString(R.string.text_info_full_7));
		    	    	 
		    	    	 EmailBody = EmailBody + "\n"+ localResources.getString(R.string.text_info_full_2) + ": "
		    	    			 + c.getInt(c.getColumnIndex("time")) + " " + localResources.getString(R.string.text_info_full_7);
		    	    	 
		    	    	 llComplexityTabComposition.addView(newTextTime, lParams);
		    		 };
		    			    	 
		        	    	 
		        	    	 
		        	 	       	
		    	    		  
		    		 if (c.getInt(c.getColumnIndex("servings")) > 0) { 
		    		    	  
			    		  TextView newTextServings = new TextView(this);
			    		
			    		  newTextServings.setTextSize(14);
			    		  newTextServings.setTextColor(Color.parseColor("#605a5d"));
			    		
			    		  newTextServings.setPadding(10, 0, 10, 0); 
			    		  newTextServings.setText(localResources.getString(R.string.text_info_full_3) + ": " + 
			    				                  c.getInt(c.getColumnIndex("servings")));
			    		
			    		  EmailBody = EmailBody + "\n"+ localResources.getString(R.string.text_info_full_3) + ": " + 
                				                  c.getInt(c.getColumnIndex("servings"));
			    		
			    		  llComplexityTabComposition.addView(newTextServings, lParams);
		    		 };
		    			    	 
		        	    	  
		        	 	       	
		    	    		    
		    		 if (c.getInt(c.getColumnIndex("calories")) > 0) { 
		    		      	  
			    		  TextView newTextCalories = new TextView(this);
			    		 
			    		  newTextCalories.setTextSize(14);
			    		  newTextCalories.setTextColor(Color.parseColor("#605a5d"));
			    		  newTextCalories.setPadding(10, 0, 10, 0); 
			    		  
			    		  newTextCalories.setText(localResources.getString(R.string.text_info_full_4) + ": "  + c.getInt(c.getColumnIndex("calories"))); 		   	 
			    		  
			    		  EmailBody = EmailBody + "\n"+ localResources.getString(R.string.text_info_full_4) + ": "  + 
	        			                             c.getInt(c.getColumnIndex("calories"));
			    		   
			    		  llComplexityTabComposition.addView(newTextCalories, lParams);
		    		 };
		    		     	 
		    	} while (c.moveToNext());
			    	     
			}
									
			c.close();
			
			String sFavorit;
			
			if (iFavorit == 1) {
		    	
		    	sFavorit = String.valueOf(this.getResources().getIdentifier("favorit_add2", "drawable", this.getPackageName()));
		    } else
		    
		    if (iFavorit == 2) {
		    	 
		    	sFavorit = String.valueOf(this.getResources().getIdentifier("cook_later", "drawable", this.getPackageName()));
		    } else
			    
		    if (iFavorit == 3) {
				 
		    	sFavorit = String.valueOf(this.getResources().getIdentifier("already_cooked_white", "drawable", this.getPackageName()));
			} else {
		    	
		    	sFavorit = String.valueOf(this.getResources().getIdentifier("favorit_delete2", "drawable", this.getPackageName()));
			}
		    
			ImageLoader imageLoader = ImageLoader.getInstance(); 
	        imageLoader.init(ImageLoaderConfiguration.createDefault(this));  
		    imageLoader.displayImage("drawable://"+ sFavorit, ibFavoritTabComposition);
			
	
		
			tvCompositonNameTabComposition.setText(localResources.getString(R.string.ingr_name));
			
			EmailBody = EmailBody + "\n" + "\n" + localResources.getString(R.string.ingr_name);
				
		    try {
			       
		    	 // Row order here sets list positions, which the basket code uses as comp_id, so
		    	 // every row added must bump count_comp.
		    	 ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();  
		
	 	         Map<String, Object> m;
	 	         
	 	         String strComp = "";
	    	     int  count_comp = 0;
	    	     
	    	     // Only text closed by a semicolon becomes a row, so the column must end with one;
	    	     // characters after the last semicolon are dropped.
	    	     for (int i=0; i < sComposition.length(); i++) {
	
	    		    if (sComposition.substring(i, i + 1).compareTo(";")==0) {
	        	   
       			
	        		    try {
	        		    	
	        		    	int iIndexOf;
	       		   
			    		    Boolean existComp = false; 
			    		   
			    		    // Finds the last | that is not at index 0 and breaks there; the part
			    		    // before it is the name, the part after is amount and unit.
			    		    for (int j=strComp.length()-1; j>0; j--) {
			    		    	
				    		    if (strComp.substring(j, j + 1).compareTo("|")==0) {
			    		    	   
				    		    	existComp = true;
			    		    	  
				                    m = new HashMap<String, Object>();
			    		    	   
				                    // Text in parentheses goes to the secondary field; without one
				                    // the name is the text from index 1 up to the bar, e.g. a
				                    // leading marker then flour|, 200 g names the row flour.
				                    if (strComp.substring(1, j).indexOf("(") > 0) {
				                 	   
				                 	   iIndexOf = strComp.substring(1, j).indexOf("(");
				                 
				                 	  m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(1, iIndexOf)
				                 			                       .toLowerCase().replace("(", "").replace(")", "").trim());
				                 	   
				                 	  m.put(ATTRIBUTE_NAME_TEXT_ADD, strComp.substring(iIndexOf, j)
				                 			                             .toLowerCase().replace("(", "").replace(")", "").trim());
				                 	   
				                    } else {
				                 	   
				                    	m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(1, j)
				                    			                     .toLowerCase().trim());
				                 	   
				                    	m.put(ATTRIBUTE_NAME_TEXT_ADD, "");
				                    }
					               
				                    // Skips the bar and the character after it, so a piece like
				                    // xflour| 200 g gives 200 g here.
				                    String strCountType = strComp.substring(j+2, strComp.length()).toLowerCase().trim();
					                    		    			                    		
				                    Boolean existType = false;
					               
				                    // The loop does not stop at the first match, so the
				                    // lowest-index space wins: 200 g gives count 200 and unit g,
				                    // while 1 1/2 cup gives count 1 and unit 1/2 cup.
				                    for (int y=strCountType.length()-1; y>0; y--) {
				                        	
				                    	if (strCountType.substring(y, y+1).compareTo(" ")==0) {
				                    			
				                    			existType = true;
				                    	   	
				                    	   	    m.put(ATTRIBUTE_NAME_COUNT, strCountType.substring(0, y).toLowerCase().trim());
				                                m.put(ATTRIBUTE_NAME_TYPE, strCountType.substring(y+1, strCountType.length()).toLowerCase().trim()); 
				                    	}  							
				                    }
					               
				                    // A unit with no amount, such as pinch, gets count 1 so the
				                    // basket still has a number.
				                    if ((existType == false) && (strCountType.length()>0)) {
				                    			
				                    	m.put(ATTRIBUTE_NAME_COUNT, 1);
				                    	m.put(ATTRIBUTE_NAME_TYPE, strCountType.toLowerCase().trim());
				                    }
					               
				                    // A piece ending with a colon is a section header; the black
				                    // icon makes row taps and the add-all button skip it.
				                    if (strComp.trim().endsWith(":")) {
				                    	   	
				                    	m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.black); 
				                    	
				                    } else { 
				                    	   	
				                    	   	// The basket flag read at the top chooses the del icon
				                    	   	// for rows already in the basket.
				                    	   	if (mCompId[count_comp] == 1) {
				                    	   	                      m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
				                    	   	} else {
				                    	   	                      m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add); 
				                    	   	}
			                    	   	
				                    }    
				                    
				                    
				                    data.add(m);
				                    EmailBody = EmailBody + "\n" + strComp;
				                    
				                    count_comp = count_comp + 1;
				                    	  
				                    break;
			    				    	    		   
			    		        }
			    		    	  
			    		    };
	        		    	  
			    		    // No bar: the piece has no amount, its name starts at index 2, and a
			    		    // trailing colon again marks a header.
			    		    if ((existComp == false) && (strComp.length()>0)) {
		    	     	  	   	
		    	        	    m = new HashMap<String, Object>();
		    	        	    
		    	        	    if (strComp.trim().endsWith(":")) {
		    	        	    	
		    	        	    	if (strComp.indexOf("(") > 0) {
		    	          	   
		    	          	   	   iIndexOf = strComp.indexOf("(");
		    	          
		    	          	       m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(2, iIndexOf)
		    	          	    		                           .toLowerCase().replace("(", "").replace(")", "").trim() + ":");
		    	          	   
		    	          	       m.put(ATTRIBUTE_NAME_TEXT_ADD, strComp.substring(iIndexOf, strComp.length()-1)
		    	          	    		                              .toLowerCase().replace("(", "").replace(")", "").trim());
		    	          	      
		    	            	} else {
		    	          	   
		    	          	  	       m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(2, strComp.length())
		    	          	    		                               .toLowerCase().trim());
		    	          	   
		    	          	  	   m.put(ATTRIBUTE_NAME_TEXT_ADD, "");
		    	            	}
		    	        	    	m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.black);
		    	        	    	
		    	        	    } else {
		    	        	    	
		    	        	    	if (strComp.indexOf("(") > 0) {
		    	            	   
		    	            	   	   iIndexOf = strComp.indexOf("(");
		    	            
		    	            	       m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(2, iIndexOf)
		    	            	    		                           .toLowerCase().replace("(", "").replace(")", "").trim());
		    	            	   
		    	            	       m.put(ATTRIBUTE_NAME_TEXT_ADD, strComp.substring(iIndexOf, strComp.length())
		    	            	    		                               .toLowerCase().replace("(", "").replace(")", "").trim());
		    	            	  
		    	              	} else {
		    	            	   
		    	            	  	   m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(2, strComp.length())
		    	            	    		                           .toLowerCase().trim());
		    	            	   
		    	            	  	   m.put(ATTRIBUTE_NAME_TEXT_ADD, "");
		    	              	}
		    	            	
		    	        	    	if (mCompId[count_comp] == 1) {
		                    	   	   m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
		                    	   	} else {
		            	   	          m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add); 
		            	   	}
		    	        	    
		    	        	}
		    	        	   
			        	    data.add(m);
			        	    EmailBody = EmailBody + "\n" + strComp;
			        	    
			        	    count_comp = count_comp + 1;
		    	      }
	        	    		   
	        		   } catch (Exception ex) {
	        		    	   
		        		    // On any parse error the piece still becomes a plain row with a basket
		        		    // icon, so later rows keep their positions.
		        		    if (strComp.length()>0) {
			    	     	  	   	
		        		    	    m = new HashMap<String, Object>();
			    	        	  	       m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(2, strComp.length())
			    	          	                    .toLowerCase().trim());
			    	          	   
			                    	if (mCompId[count_comp] == 1) {
			                    	   	   m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
			                    	   	} else {
			            	   	          m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add); 
			            	   	}
			                       
				        	    data.add(m);
				        	    EmailBody = EmailBody + "\n" + strComp;
				        	    
				        	    count_comp = count_comp + 1;
			    	     	}
	        		   };	
	        		   
	        		   // Clears the buffer for the next piece after every semicolon, whether or
	        		   // not a row was added.
	        		   strComp = "";
	        		    	
	    			    			
	    		} else {
	    		    	  	
	    			  strComp = strComp + sComposition.substring(i, i + 1);
	    		}
	      }
		
	      // Count may be a String or the Integer 1; SimpleAdapter shows either through its text
	      // form.
	      String[] from = { ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_TEXT_ADD, ATTRIBUTE_NAME_COUNT, ATTRIBUTE_NAME_TYPE, ATTRIBUTE_NAME_RECYCLE };
	      int[] to = { R.id.tvTextNameItem, R.id.tvTextAddDescItem, R.id.tvTextCountItem, R.id.tvTextTypeItem, R.id.ivImgItem };

	      SimpleAdapter sAdapter = new SimpleAdapter(this, data, R.layout.item_composition, from, to);
	         
		  lvSimpleTabComposition = (ListView) findViewById(R.id.ilvSimpleTabComposition);
		  lvSimpleTabComposition.setAdapter(sAdapter);
			        
		  Utility.setListViewHeightBasedOnChildren(lvSimpleTabComposition);
			               
	   } catch (Exception e) {
			    	
       }
			
		   
	       ScrollViewPrepar.pageScroll(View.FOCUS_UP);  
		   ScrollViewPrepar.fullScroll(View.FOCUS_UP);    
			 
		   tvIntroNameTabComposition.setText(localResources.getString(R.string.intro_name));
		   EmailBody = EmailBody + "\n" + "\n"+ localResources.getString(R.string.intro_name);
		
		   
		   // Intro heading and block are shown only if at least one non-empty intro row exists.
		   boolean bExistIntro = false;
		    	llIntroTabComposition.removeAllViews();
			 
		    try {	
				
			    // Rows numbered 0 and up, in number order, for the saved language.
			    String selectQueryIntro = "SELECT i.rec_id, i.number_intro, i.intro FROM myintro i " +
			    		                  "WHERE i.rec_id = '" + sRecId.trim() + "' and i.number_intro >= 0 " +
			    		                  "and i.language like '" + isLanguage + "' ORDER BY i.number_intro";
			    	
			    Cursor ci = db.rawQuery(selectQueryIntro, null);
			    	
			    if (ci.moveToFirst()) {
			    		
			        do {
			    			   
			        	  if (ci.getString(ci.getColumnIndex("intro")).length() > 0) {
			       		   
			       		      TextView newTexIntro = new TextView(this);
			                        			    
			       		      newTexIntro.setTextSize(16);
			       		      newTexIntro.setTextColor(Color.BLACK);
			                     
			       		      newTexIntro.setGravity(android.view.Gravity.FILL_HORIZONTAL);
			       		      newTexIntro.setPadding(10, 10, 10, 0); 			
			       		      newTexIntro.setText(ci.getString(ci.getColumnIndex("intro")));
			       		   
			       		      EmailBody = EmailBody + "\n"+  ci.getString(ci.getColumnIndex("intro"));
			       		   
			       		      llIntroTabComposition.addView(newTexIntro, lParams);
				       		  
			       		   tvIntroNameTabComposition.setVisibility(View.VISIBLE); 
					  	   llIntroTabComposition.setVisibility(View.VISIBLE);
			       		   
				       		   bExistIntro = true;
				       	  }
			       	  
			     } while (ci.moveToNext());
			    		   
			    		    
			      }
			    	 
			      ci.close();
					 
		    } catch (Exception e) {
		    		   
		    	
		    	// On a query error the intro block is hidden.
		    	tvIntroNameTabComposition.setVisibility(View.GONE);
		    	llIntroTabComposition.setVisibility(View.GONE);
		    	  
		    };
	        
		    	if (bExistIntro == false) {
					    		
		    		tvIntroNameTabComposition.setVisibility(View.GONE);
		    		llIntroTabComposition.setVisibility(View.GONE);
		        }
		    	
		    	tvPreparationNameTabComposition.setText(localResources.getString(R.string.pre_name));
		    	EmailBody = EmailBody + "\n" + "\n"+ localResources.getString(R.string.pre_name);
				
		    	
				
		    	ScrollViewPrepar.pageScroll(View.FOCUS_UP);  
		    	ScrollViewPrepar.fullScroll(View.FOCUS_UP);
		    	
		    	// Step rows are rebuilt from scratch each call; left gravity keeps them aligned as
		    	// text wraps.
		    	llPreparationTabComposition.removeAllViews();
		    	llPreparationTabComposition.setGravity(Gravity.LEFT); 
		    	 
		    	Cursor cp = null;
			  
				try {	
						
				    // Steps numbered from 1 up, in number order; the running count of rows, not
				    // number_prepar, numbers the picture files.
				    String selectQueryPre = "SELECT p.rec_id, p.number_prepar, p.preparation FROM mypreparation p " +
					                        "WHERE p.rec_id = '" + sRecId.trim() + "' and p.number_prepar > 0 " +
					                        "and p.language like '" + isLanguage + "' ORDER BY p.number_prepar";
					    	
					    cp = db.rawQuery(selectQueryPre, null);
					    
					    // Picture state restarts for this build; both top pictures stay hidden
					    // until a file is found.
					    LOAD_IMAGE = 0;
					    LOCAL_IMAGE = 0;
					    ivImageIndexTabComposition.setVisibility(View.GONE); 
					    ivImageIngredientsTabComposition.setVisibility(View.GONE); 
					    
					    if (cp.moveToFirst()) { 
					    	
					    	
					    	// Without mounted external storage nothing is read from disk, so every
					    	// step gets a placeholder.
					    	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						    	
					    		LOCAL_IMAGE = 3;
					    		
					        } else { 
					        	  
					        	            // Cache layout is external cache dir/folder/image/add
					        	            // date/recipe id/, holding main.jpg, ingredient.jpg
					        	            // and prepar_N.jpg; MyTask writes to the same paths.
					        	            String path = this.getExternalCacheDir().toString() +
					        	        		          "/folder/image/" + sDateAddRec +
					        	        		          "/" + sRecId + "/main.jpg";
				          
					        	            File FileNameControlImage = new File(path);
				          
					        	            EXIST_IMAGE[0] = 0;
				          
				          	                // A cached main picture switches step pictures to disk
				          	                // reads as well; without it every step gets a
				          	                // placeholder here and MyTask fills them later.
				          	                if (FileNameControlImage.exists()){
				          	                	
				          	                	  LOAD_IMAGE = 1; 
				          	                	  LOCAL_IMAGE = 1;
				          	                	
				            			          EXIST_IMAGE[0] = 1;
				          	                	
				          	                	  ImageLoader imageLoaderMain = ImageLoader.getInstance(); 
				          	                	  imageLoaderMain.init(ImageLoaderConfiguration.createDefault(this));
				          	                	   
				          	                	  imageLoaderMain.displayImage("file://"+ path, ivImageIndexTabComposition);
						            			   
				          	                	  ivImageIndexTabComposition.setAdjustViewBounds(true);
						     		              ivImageIndexTabComposition.setScaleType(ImageView.ScaleType.FIT_START); 
						     		              ivImageIndexTabComposition.setVisibility(View.VISIBLE); 
				          	                   
				          	                   
				          	                }   
							    	
							    		   // The ingredient picture is shown whenever its file
							    		   // exists and has no EXIST_IMAGE slot of its own.
							    		   path = this.getExternalCacheDir().toString() +
				        	        		          "/folder/image/" + sDateAddRec +
				        	        		          "/" + sRecId + "/ingredient.jpg";
				        	        		          
				            					File FileNameControlImage1 = new File(path);	
				            					Log.d("Resolution",   path);
							    				if (FileNameControlImage1.exists()){
				            					 	
				            						ImageLoader imageLoaderIngr = ImageLoader.getInstance(); 
							           	            imageLoaderIngr.init(ImageLoaderConfiguration.createDefault(this));
							           	            
							           	         imageLoaderIngr.displayImage("file://"+ path, ivImageIngredientsTabComposition);
							        		            ivImageIngredientsTabComposition.setAdjustViewBounds(true);
							        		            ivImageIngredientsTabComposition.setScaleType(ImageView.ScaleType.FIT_END); 
							        		            ivImageIngredientsTabComposition.setVisibility(View.VISIBLE); 
							           	      	   
							           		   	   }          	                
				          	                
				           }
					    	
					    	if (LOAD_IMAGE==0) {
					    		
					    		ivImageIndexTabComposition.setVisibility(View.GONE); 
					    	}
					 
					    	// Restart the step count so step k maps to slot k and file
					    	// prepar_k.jpg.
					    	iCountPrepar = 0;
					    	  
					    	do {
						
					    	try {	
					    		
                                // Each step is a horizontal row: picture on the left, text on the
                                // right.
                                LinearLayout mainLineLayout = new LinearLayout(this);
					    		mainLineLayout.setOrientation(LinearLayout.HORIZONTAL);
					    		mainLineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					                                                                         LinearLayout.LayoutParams.MATCH_PARENT,
					                                                                         1.0f));
					    		
					    		
					    		   String sValue =  cp.getString(cp.getColumnIndex("number_prepar")) +
				       		                        ". " + cp.getString(cp.getColumnIndex("preparation"));
					    				    		   
					    		   if (sValue.length() > 0){
					    			 
					    			   iCountPrepar++;
					    			   
					    			   LOAD_IMAGE = 0;
					    			   
					    			   // Slot starts empty; it is set to 1 only when the file is
					    			   // shown from disk.
					    			   EXIST_IMAGE[iCountPrepar] = 0;
					    			   
							    								    			      
					    			   // Step pictures are read from disk only while LOCAL_IMAGE
					    			   // is 1, i.e. main.jpg was found and no earlier step ran out
					    			   // of memory.
					    			   if (LOCAL_IMAGE == 1) {
							    		
							    		   try {
							    		   
					
							    			String path = this.getExternalCacheDir().toString() +
			        	        		              "/folder/image/" + sDateAddRec +
			        	        		              "/" + sRecId + "/prepar_" + iCountPrepar + ".jpg";
							    			File f = new File(path);
				            				           
							    			if (f.exists()){
				            				          
				            					    ImageView newImageS = new ImageView(this);
				            				      
				            				    	ImageLoader imageLoaderPre = ImageLoader.getInstance(); 
		           	                                imageLoaderPre.init(ImageLoaderConfiguration.createDefault(this));
		           	            
		           	                                imageLoaderPre.displayImage("file://"+ path, newImageS);
		           	                   
		           	                                newImageS.setScaleType(ImageView.ScaleType.FIT_START); 
								    			   
								    			    newImageS.setPadding(10, 10, 10, 0);
		         	     		    	            
		         	     		    	            // The view id is the step number, so
		         	     		    	            // onProgressUpdate can find this view with
		         	     		    	            // findViewById when the picture arrives.
		         	     		    	            newImageS.setId(iCountPrepar);
		         	     		                    
		         	     		                    // Fixed 420 by 315 dp box; at 160 dpi that is 420 by
		         	     		                    // 315 px.
		         	     		                    newImageS.setLayoutParams(new LinearLayout.LayoutParams(getDPI(420, metrics), 
		         	     		                    		                                                getDPI(315, metrics))); 
		         	     		                               
		         	    		     		        mainLineLayout.addView(newImageS);
		        
		         	    		     		        LOCAL_IMAGE = 1;    			
								    			    
		         	    		     		        LOAD_IMAGE = 1;
								    			    
		         	    		     		        EXIST_IMAGE[iCountPrepar] = 1;
								    			   
								    		   }
							    			
							    		   } catch(OutOfMemoryError e) {
							    			   
							    				 // Out of memory: hints a collection and switches
							    				 // later steps to placeholders so the build can
							    				 // finish.
							    				 System.gc();
				            						 
					            				 LOCAL_IMAGE = 4;
							    			 }
							    		  
							    	   }
							    	   
									   // No picture on disk: a black placeholder with the step id
									   // takes the slot until MyTask fills it.
									   if (LOAD_IMAGE == 0) {
				            					 	
				              					 	ImageView newImageS = new ImageView(this);
				              					 	
				              					 	ImageLoader imageLoaderBlack = ImageLoader.getInstance(); 
					           	                    imageLoaderBlack.init(ImageLoaderConfiguration.createDefault(this));
					           	            
					           	                    imageLoaderBlack.displayImage("drawable://" + String.valueOf(this.getResources().getIdentifier("black", "drawable", this.getPackageName())), newImageS);
							           	      	   
								    			 	newImageS.setScaleType(ImageView.ScaleType.FIT_START); 
								    			 	newImageS.setPadding(10, 10, 10, 0);
				            					    
				            					 	newImageS.setId(iCountPrepar);
				         	     		            mainLineLayout.addView(newImageS, lParams);
							    			    
							    				}
								    	       
					    		      
					        	    	 
					        	    	 TextView newTextCompPrepar = new TextView(this);
					        	    	 
					        	    	 newTextCompPrepar.setTextSize(16);
					        	    	 newTextCompPrepar.setTextColor(Color.BLACK);
					        	    	
					        	    	 newTextCompPrepar.setGravity(android.view.Gravity.FILL_HORIZONTAL);
					        	    	 newTextCompPrepar.setPadding(30, 10, 10, 0);
					        	    	
					        	    	 newTextCompPrepar.setText(sValue);
					        	    	
					        	    	 EmailBody = EmailBody + "\n"+ sValue + "\n";
					        	    	
					        	    	 mainLineLayout.addView(newTextCompPrepar, lParams);
					                 }
					      	    	    
					                // The row is added even if building its parts failed midway.
					                llPreparationTabComposition.addView(mainLineLayout, lParams);
					                
					        } catch (Exception e) {
					        	 }
					      
	                       } while (cp.moveToNext());
	    		  }	     
				    		   
	             } catch (Exception e) {
			    		   
		         };
		    	
		        cp.close();		
		        
		        tvBonAppetitTabComposition.setText(localResources.getString(R.string.bon_appetit));
		    	EmailBody = EmailBody + "\n" + 	localResources.getString(R.string.bon_appetit);
		    	
		    	ivCookWithLoveTabComposition.setVisibility(View.VISIBLE); 
		    	
		    	ImageLoader imageLoaderCook = ImageLoader.getInstance(); 
	            imageLoaderCook.init(ImageLoaderConfiguration.createDefault(this));          		 
	           
				// Drawable named cook_with_love_ plus the language code.
				imageLoaderCook.displayImage("drawable://" + this.getResources().getIdentifier("cook_with_love_" +  
						                                                                        localResources.getString(R.string.language), "drawable", this.getPackageName()), ivCookWithLoveTabComposition);
	            
	            
	            // Preparation is shown for old recipes, for new ones already unlocked by an ad,
	            // and after a view-ads press without an ad; otherwise the lock notice replaces it.
	            if (
	            		((iNewRec == 1) && (iViewPubNewRec == 1))
				        || (iNewRec == 0)
				        || (iSingleView == 1)
				  ) {
	    		   
	    		   ibEMailTabComposition.setVisibility(View.VISIBLE); 
	    			   
	    		   tvBonAppetitTabComposition.setVisibility(View.VISIBLE); 
	    		   llCookWithLoveTabComposition.setVisibility(View.VISIBLE); 
		    	   llPreparationTabComposition.setVisibility(View.VISIBLE);
		    	   llLockPreparTabComposition.setVisibility(View.GONE);
	    		   tvLockPreparDescTabComposition.setVisibility(View.GONE);
	    		   
	    		   tvViewAdsTabComposition.setVisibility(View.VISIBLE);
		    	   bViewAdsTabComposition.setVisibility(View.VISIBLE); 
		    	   tvViewAdsDescTabComposition.setVisibility(View.VISIBLE); 
	    		   	   // First time the preparation is shown the recipe is marked viewed in the
	    		   	   // row and in the preference triplet; later builds read 1 and skip this.
	    		   	   if (iViewRec == 0) {
			      			  
	    			   iViewRec = 1;
	    		    		    
			      		   ContentValues cv = new ContentValues();
			      		    
			      		   cv.put("view_rec", iViewRec); 
			      		   cv.put("view_pub", iViewPubNewRec);
			      		   cv.put("favorite", iFavorit);
		      	      	
			      		   String strFilter = "rec_id = " + sRecId.trim() + " and rec_name like ? ";
			  
			      		   db.update("myrecipes", cv, strFilter, new String[] { sRecName.trim() + "%" });
			   	           
							SharedPreferences.Editor edd = myPrefs.edit();
							
							edd.putString(sRecId.trim() + isLanguage, String.valueOf(iFavorit) + String.valueOf(iViewRec) + String.valueOf(iViewPubNewRec));
						    
							edd.commit(); 
	    		   	   }
	    		   
		    	   } else { 
	         	   
		    		 
		    		 // Locked: the e-mail button is hidden along with the preparation, so the text
		    		 // is not sent; the view-ads button stays so the user can unlock.
		    		 ibEMailTabComposition.setVisibility(View.GONE); 
	    			   
		    		 tvBonAppetitTabComposition.setVisibility(View.GONE); 
	    		     llCookWithLoveTabComposition.setVisibility(View.GONE); 
	    		      
		    		 llPreparationTabComposition.setVisibility(View.GONE);
		    		 llLockPreparTabComposition.setVisibility(View.VISIBLE);
		    		 tvLockPreparDescTabComposition.setVisibility(View.VISIBLE);
	    		   
		    		 tvViewAdsTabComposition.setVisibility(View.GONE);
		    		 bViewAdsTabComposition.setVisibility(View.VISIBLE); 
		    	     tvViewAdsDescTabComposition.setVisibility(View.VISIBLE); 
	    		  
		    		 }
		    	 
		    	 llPublisherMyAppTabComposition.removeAllViews();
		    	   
		    	 String strNameProgramm = "";
		    	   
		    	 try {
		    		 
		    		 
		    	     // This app's own package, read through a string resource found by name so a
		    	     // missing one leaves the filter empty.
		    	     strNameProgramm = localResources.getString(this.getResources().getIdentifier("package_name", "string", this.getPackageName()));
		    	 		      	     		  
		    	 } catch (Exception e ) {  
		    	     }
		    	 
		    	 int iCountRecipesInRow = 0;
		    	 
		    	 LinearLayout mainLineLayoutImageRow = new LinearLayout(this);
			    		
			     // Up to six random other apps whose install value is 0 or 2, the values that get
			     // the our_install_ and our_update_ badges below.
			     selectQuery = "SELECT package_name, package_code, install " +
			    		       "FROM myappinstall WHERE package_name not like '" + strNameProgramm.trim() + "' " +
			    		       "and (install = 0 or install = 2) ORDER BY RANDOM() LIMIT 6 ";
			    		    		 
			     Cursor capp = db.rawQuery(selectQuery, null);
				    		    	 
				 if (capp.moveToFirst()) {
				    		     	
				      do {	    
				    	    				    		    	  
				           String PackageName = capp.getString(capp.getColumnIndex("package_name"));
				           
				           int InstallProgramm = capp.getInt(capp.getColumnIndex("install"));
				    	    	        	
				    	   // Starts a new row of three cells when the counter is at 0.
				    	   if (iCountRecipesInRow==0) {
				    	    	   
				    	       mainLineLayoutImageRow = new LinearLayout(this);
				    	    	         
				    	       mainLineLayoutImageRow.setOrientation(LinearLayout.HORIZONTAL);
				    	       mainLineLayoutImageRow.setGravity(Gravity.CENTER); 
				    	       mainLineLayoutImageRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				    	                                                                        LinearLayout.LayoutParams.WRAP_CONTENT));
				    	    }  
				    	    	    
				    	   LinearLayout mainLineLayoutImage = new LinearLayout(this);
				    	    	    
				    	   mainLineLayoutImage.setOrientation(LinearLayout.HORIZONTAL);
				    	   mainLineLayoutImage.setGravity(Gravity.CENTER);  
				    	   mainLineLayoutImage.setLayoutParams(new LinearLayout.LayoutParams(getDPI(378, metrics), 
				    			                                                             LinearLayout.LayoutParams.WRAP_CONTENT));
				    	    
				    	   ImageView newImageOur = new ImageView(this);
       	     		    	            
			    		   ImageLoader imageLoaderMyApp1 = ImageLoader.getInstance(); 
			    		   imageLoaderMyApp1.init(ImageLoaderConfiguration.createDefault(this));
       	            
				    	   // App picture is the drawable collection_ plus the package code and
				    	   // language.
				    	   imageLoaderMyApp1.displayImage("drawable://" + this.getResources().getIdentifier("collection_" + capp.getString(capp.getColumnIndex("package_code")) +            		                                                                             
				    		                                                                                       "_" + localResources.getString(R.string.language), "drawable", this.getPackageName()), newImageOur);
		             
				    	   newImageOur.setPadding(10, 10, 0, 0);
				    	   newImageOur.setScaleType(ImageView.ScaleType.FIT_CENTER);
				    	   newImageOur.setLayoutParams(new LinearLayout.LayoutParams(getDPI(325, metrics), 
				                                                                  getDPI(100, metrics)));
				    	   newImageOur.setOnClickListener(new View.OnClickListener() {

			                          public void onClick(View v) {
			        		   
			        		               try {
			        		            	   
			        		            	                   // Install values 0 or 2 open the app's store page:
			        		            	                   // Google Play when the samsungapps string is 0, the
			        		            	                   // other store's page otherwise; failures are
			        		            	                   // swallowed.
			        		            	                   if ((InstallProgramm==0) || (InstallProgramm==2)) {
				        		      		           
			        		                			      Intent intent = new Intent(); 
			        		                			      intent.setAction(Intent.ACTION_VIEW);
			        		                			      intent.addCategory(Intent.CATEGORY_BROWSABLE);
			        		                			  
			        		                			      if (localResources.getString(R.string.samsungapps)
			        		                			    		  .compareTo("0") == 0) {
			        		                			    	  
			        		                			    	      intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PackageName));
			        		                			    	  
			        		                			      } else {
			        		                			    	  
			        		                			    	      intent.setData(Uri.parse("http://apps.samsung.com/earth/appquery/appDetail.as?appId=" + PackageName));  
			        		                			      }
			        		                			  
			        		                			      startActivity(intent); 
				        		        	   
			        		        	                 } else {
				        		        		     
			        		        	                	   // Other values launch the installed app and then end
			        		        	                	   // this process.
			        		        	                	   Intent LaunchApp = getPackageManager().getLaunchIntentForPackage(PackageName);
			        		        	                	   startActivity(LaunchApp);
			               		                 
			        		        	                	   System.exit(0);
			               	                    }
			        		                 
			        		               } catch (Exception e) {
			        		            	   
   		                 }
		               }
                    });   
				    	    	    
				   mainLineLayoutImage.addView(newImageOur);
				    	    
				    	    
				   ImageView newImageOurInstall = new ImageView(this);
       	     		    	           
			       // Badge defaults to black and is replaced by the install, open or update
			       // drawable for values 0, 1 and 2.
			       String sState = String.valueOf(this.getResources().getIdentifier("black", "drawable", this.getPackageName()));
			    		    	 
			       if (capp.getInt(capp.getColumnIndex("install")) == 0) {
			    			    	  
			    		  sState = String.valueOf(this.getResources().getIdentifier("our_install_" + localResources.getString(R.string.language), "drawable", this.getPackageName()));
			       } 
			    		    	  
			       if (capp.getInt(capp.getColumnIndex("install")) == 1) {
			    	    	     
			    	   sState = String.valueOf(this.getResources().getIdentifier("our_open_" + localResources.getString(R.string.language), "drawable", this.getPackageName()));
			       } 
			    		    	 
			       if (capp.getInt(capp.getColumnIndex("install")) == 2) {
				    	      
				       sState = String.valueOf(this.getResources().getIdentifier("our_update_" + localResources.getString(R.string.language), "drawable", this.getPackageName()));
				       }
			    		    	 			    		     
				    	   ImageLoader imageLoaderMyApp1S = ImageLoader.getInstance(); 
				    	   imageLoaderMyApp1S.init(ImageLoaderConfiguration.createDefault(this));
       	            
				    	   imageLoaderMyApp1S.displayImage("drawable://" + sState, newImageOurInstall);				
		             
				    	   newImageOurInstall.setPadding(0, 10, 10, 0);
				    	   newImageOurInstall.setScaleType(ImageView.ScaleType.FIT_CENTER);
				    	   newImageOurInstall.setLayoutParams(new LinearLayout.LayoutParams(getDPI(26, metrics), 
				                                                                        getDPI(100, metrics)));
				    	    
				    	   mainLineLayoutImage.addView(newImageOurInstall);    
				    	   mainLineLayoutImageRow.addView(mainLineLayoutImage); 
				    	    
				    	    iCountRecipesInRow = iCountRecipesInRow + 1;
				    	    
				    	    // Three cells fill a row, which is added and the counter reset.
				    	    if (iCountRecipesInRow == 3) {
				    	    	    
				    	    	iCountRecipesInRow = 0; 
				    	    	llPublisherMyAppTabComposition.addView(mainLineLayoutImageRow); 
				    	    }
				    			 
				    } while (capp.moveToNext()); 
				    
				   // A partly filled last row, one or two cells since the counter resets at 3, is
				   // added here.
				   if (iCountRecipesInRow > 0 && iCountRecipesInRow < 5) { 
		
		    			llPublisherMyAppTabComposition.addView(mainLineLayoutImageRow);
				   }
				    			    			
				 }   
				    	    
				 capp.close();
				 
				 // Closes the handle opened near the top of this method; the view_rec update above
				 // used it.
				 db.close();
		    	    	    
		    	   	 
	            try {
		    		
	            	// Publisher link from the string resource link_ plus the publisher number; if
	            	// none exists the lookup throws and the link is cleared.
	            	String sValue = this.getString(this.getResources().getIdentifier("link_" + iPubId, 
	            			                                                         "string", this.getPackageName()));
	            	
	            	tvLinkWebsiteTabComposition.setText(sValue);
		    	    tvLinkWebsiteTabComposition.setVisibility(View.VISIBLE);
		    	    
		    	    Linkify.addLinks(tvLinkWebsiteTabComposition, Linkify.WEB_URLS);
		    	    
		    	    EmailBody = EmailBody + "\n"+  "\n"+ localResources.getString(R.string.publisher);
			    	EmailBody = EmailBody + "\n" + sValue;
		    	    		    	
		    } catch (Exception e) {
		    	
		    	      tvLinkWebsiteTabComposition.setText("");
		    	      tvLinkWebsiteTabComposition.setVisibility(View.VISIBLE);
		    	     
	        }
	            	
	        // The e-mail ends with this app's store link, using the same samsungapps switch as the
	        // app grid.
	        if (localResources.getString(R.string.samsungapps)
	                		    	.compareTo("0") == 0) {
	                		    	
	                		    	       EmailBody = EmailBody + "\n"+ "\n" + "https://play.google.com/store/apps/details?id=" + localResources.getString(R.string.package_name);
	             	} else {
	             		
	             		   EmailBody = EmailBody + "\n"+ "\n" + "http://apps.samsung.com/earth/appquery/appDetail.as?appId=" + localResources.getString(R.string.package_name);
	             	}
			    
	        
	        ImageLoader imageLoaderPub = ImageLoader.getInstance(); 
	        imageLoaderPub.init(ImageLoaderConfiguration.createDefault(this));  
		    // Publisher picture from the drawable pub plus the publisher number.
		    imageLoaderPub.displayImage("drawable://"+ String.valueOf(this.getResources().getIdentifier("pub" + iPubId, "drawable", this.getPackageName())), ivPublisherTabComposition);
		    
		    // Local copy so the click handler reads the number from this build.
		    int FiPubId = iPubId;
		    ivPublisherTabComposition.setOnClickListener(new View.OnClickListener()
		    {
	    	    public void onClick(View v ) {
			
	    			String strValue = "";
	    			
	            	try {
	            		
	            	    strValue = TabletComposition.this.getString(TabletComposition.this.getResources().getIdentifier("link_" + FiPubId, "string", TabletComposition.this.getPackageName()));
	            	
	            	} catch (Exception e ) {  
	            	}   
				
				try {
	        		  if (strValue.length()>0) {
	        			  
	        			  Intent intent = new Intent(); 
	        			  intent.setAction(Intent.ACTION_VIEW);
	        			  intent.addCategory(Intent.CATEGORY_BROWSABLE);
	        			  
	        			  intent.setData(Uri.parse(strValue));  
	        			  startActivity(intent);  
	        		  }
				} catch (Exception e) 
	            {
	            }  
	    	   }
	        }); 
		     
    }
	 
	 /**
	  * cancel(false) does not interrupt the running download; doInBackground stops at its next
	  * isCancelled check after finishing the current picture. Clearing the field lets a new task
	  * be started at once.
	  */
	 private void cancelTask() { 
	    	
		 if (myTaskTabComposition != null) {
			    		
			 myTaskTabComposition.cancel(false); 
			 myTaskTabComposition = null; 
			}
		 
	 }
	 
	 /**
	  * Fetches one picture over SOAP and saves it as JPEG to filename. Returns 2 with no network,
	  * 1 when saved, 7 when the save failed (the partial file is deleted), 4 when the call failed
	  * for a non-ingredient picture, 0 when it failed for the ingredient picture, and 6 when the
	  * request could not be built.
	  */
	 private int DownloadImage(String RecId,
			                    String Language,
			                    String DateRecipes,
			                    String Type,
			                    File   filename,
			                     Integer Number ) { 
		    
		 	int ResultState = 0;
		 	
		 	ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 
			  
		 	            NetworkInfo nInfo = cm.getActiveNetworkInfo(); 
			  
			            if (     (nInfo!=null) 
			            	 && (nInfo.isConnected()==true)) {  
			        	   
			            	       // Set before the call, so a connected run that never reaches a
			            	       // save still reports 1 unless a catch changes it.
			            	       ResultState = 1;
			        	      	      	    	  	
			        	      	    try { 
			        	   	
			        	   	   SoapObject request = new SoapObject(iNAMESPACE, iMETHOD_NAME);
			        	   	             	       
			        	   	                       // Credentials come from a string resource and travel
			        	   	                       // as a request property along with recipe id,
			        	   	                       // language, date, picture type and number.
			        	   	                       request.addProperty("Password", TabletComposition.this.localResources.getString(R.string.password));
			        	   	                       request.addProperty("RecId", RecId); 
			                          
			        	   	                       request.addProperty("Language", Language); 
			        	   	                       request.addProperty("DateRecipes", DateRecipes); 
			                          
			        	   	                       request.addProperty("Type", Type); 
			                          
			        	   	                       request.addProperty("iNumber", Number); 
			        	   	               
			        	   	                       SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        	   	                       // Tells ksoap2 to encode the envelope the way .NET
			        	   	                       // services expect.
			        	   	                       envelope.dotNet = true; 
			        	   	               
			        	   	                       envelope.setOutputSoapObject(request); 
			        
			        	   	                       HttpTransportSE se = new HttpTransportSE(iURL); 
			                                         
			        	   	                    try { 
			        	   	            
			        	   	            	   se.call(iSOAP_ACTION, envelope); 
			        	   	            	 			        	   	            	  
			        	   	                       // The response's Image property is base64 text,
			        	   	                       // decoded to a bitmap and re-encoded as JPEG at
			        	   	                       // quality 100.
			        	   	                       SoapObject result_image = (SoapObject) envelope.getResponse(); 
			        	   	                       
			        	   	                       String encodedImage = result_image.getPropertyAsString("Image"); 
			        	   	              			        	   	                         		      
			        	   	                       byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
			        	   	                 
			        	   	                       Bitmap bitMapImg = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length); 
			                          
			        	   	                       FileOutputStream out = null;
			        	   	                       try { 
			        	   				    	     
			        	   	                         out = new FileOutputStream(filename);
			        	   	                         
			        	   	         	             bitMapImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
			        	   	         	             
			        	   	         	              out.flush(); 
			        	   	         	              
			        	   	         	              out.close(); 
			        	   	    
			        	   					      ResultState = 1;
			        	   					      
			        	   				    	} catch (Exception e) { 
			        	   				    	
			        	   				    		  // Closing may throw when the stream was never
			        	   				    		  // opened; the file is deleted so a half-written
			        	   				    		  // picture is not taken as cached.
			        	   				    		  try { out.close(); } catch (Exception e1) { }
			        	   				    		  filename.delete();
			        	   				    		  ResultState = 7;
			        	   			    	    }
			        	   				    
				        	   	            	} catch (Exception e) { 
				        	   	            		
				        	   	            		// A missing ingredient picture is not treated as an
				        	   	            		// error, so it returns 0 instead of 4.
				        	   	            		if (Type.compareTo("ingredient")==0) {
				        	   	                    	
				        	   	            			ResultState = 0;
				        	   	            		} else {
				        	   	              				       ResultState = 4;
				        	   	            		  }
				        	   	            	}
				        	   	                      
			        	   	                  
				        	   	      } catch (Exception e) {
			        	   	    	     
			        	   	    		      ResultState = 6;
			        	   	            }
			        	      }   else {
			        	   
			        	    	         ResultState = 2;
			        	      }

			            return ResultState;    
	   
	 } 
	
	 /**
	  * Fetches every picture of a recipe in one SOAP call and saves each under Path; returns 8
	  * with no network, 1 if at least one file was saved, otherwise 0, including when the call
	  * throws.
	  */
	 private int DownloadImageMultiple(String RecId,
             	                       String Language,
                                       String DateRecipes,
                                       String Path) { 
		    
		 	int ResultState = 0;
		 	
		 	ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 
			  
		 	   NetworkInfo nInfo = cm.getActiveNetworkInfo(); 
			  
			   if ((nInfo!=null) && (nInfo.isConnected()==true)) {  
	        	   
			            	      
			        	      	    try { 
			        	      	    	
			        	   	
			        	   	           SoapObject request = new SoapObject(iNAMESPACE, MN_GetImageMultiple);
			        	   	             	       
			        	   	                       request.addProperty("Password", TabletComposition.this.localResources.getString(R.string.password));
			        	   	                       
			        	   	                       request.addProperty("RecId", RecId); 
			        	   	                       request.addProperty("Language", Language); 
			        	   	                       request.addProperty("DateRecipes", DateRecipes); 
                          
			        	   	                       
			        	   	               
			        	   	                       SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        	   	                       envelope.dotNet = true; 
			        	   	               
			        	   	                       envelope.setOutputSoapObject(request); 
			        
			        	   	                       HttpTransportSE se = new HttpTransportSE(iURL); 
			                                         
			        	   	                       se.call(SA_GetImageMultiple, envelope); 
			        	   	            	 			        	   	            	  
			        	   	                       SoapObject result = (SoapObject) envelope.getResponse();
			        	   	                       
			        	   	                       // The Image property holds a list; each entry has
			        	   	                       // Name, Number and its own base64 Image.
			        	   	                       SoapObject result_image = (SoapObject) result.getProperty("Image");
			        	   	                       
			        	   	                       for (int iImageMultiple = 0; iImageMultiple < result_image.getPropertyCount(); iImageMultiple++) {
			        	   	              			
				        	   	                       SoapObject result_image_multiple = (SoapObject) result_image.getProperty(iImageMultiple);
				        	   	                       
				        	   	                       File   FileName;
				        	   	                       
				        	   	                       // Number 0 saves as Name.jpg, any other as
				        	   	                       // Name_Number.jpg; e.g. name prepar with number 3
				        	   	                       // becomes prepar_3.jpg, the path LoadFirstExecut and
				        	   	                       // MyTask look for.
				        	   	                       if (Integer.valueOf(result_image_multiple.getPropertyAsString("Number")) == 0) {
				        	   	                    	   
				        	   	                    	                if (result_image_multiple.getPropertyAsString("Name")
				        	   	                    	                		       .compareTo("chef") == 0) {
				        	   	                    	   
				        	   	                    		                           // A picture named chef is saved only when the app's
				        	   	                    		                           // package name matches one fixed value; otherwise it
				        	   	                    		                           // is skipped.
				        	   	                    		                           if (localResources.getString(R.string.package_name)
				        	   	                    		                        		                          .compareTo("com.delicious.recipes") == 0) {
				        	   	                    	   
				        	   	                    		                        	                           FileName = new File(Path  + "/" + result_image_multiple.getPropertyAsString("Name") + ".jpg");
				        	   	                    	   	                       		   	} else {
				        	   	                    	   	                       		   		
				        	   	                    	   	                       		   		FileName = null;
				        	   	                    	   	                       		   	}
				        	   	                    	   	                       } else {
				        	   	                    	   	                    		   
				        	   	                    	   	                    	     FileName = new File(Path  + "/" + result_image_multiple.getPropertyAsString("Name") + ".jpg");
				        	   	                    	   	                       }
				        	   	                       } else {
				        	   	                    	   
				        	   	                    		  FileName = new File(Path  + "/" + result_image_multiple.getPropertyAsString("Name") + "_" +  result_image_multiple.getPropertyAsString("Number") + ".jpg");
				        	   	                       }
				        	   	   
				        	   	                       if (FileName != null) {
					        	   	                 
				        	   	                           String encodedImage = result_image_multiple.getPropertyAsString("Image");
											        	   	              			        	   	                         		      
											        	   	   byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
											        	   	                 
											        	   	   Bitmap bitMapImg = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
										                          
										        	   	   FileOutputStream out = null;
										        	   	   try { 
										        	   				    	     
										        	   		  out = new FileOutputStream(FileName);
										        	   	                         
										        	   		  bitMapImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
										        	   	         	             
										        	   		  out.flush(); 
										        	   	         	              
										        	   		  out.close(); 
										        	   	         	              
										        	   		  ResultState = 1;
										        	   	    
										        	   	   } catch (Exception e) { 
										        	   		  try { out.close(); } catch (Exception e1) { }
										        	   		  // A failed write deletes the partial file and moves
										        	   		  // on to the next entry.
										        	   		  FileName.delete();
										        	   	   }
										        	   		  
				        	   	                                     
				        	   	                       };  
			        	   	                 }
				        	   	 
				        	          
				              } catch (Exception e) {
	        	    	 }
	              
	        } else {
	        	   
	        	    	         ResultState = 8;
	        }

			  return ResultState;      
	   
	 } 
	
	/**
	 * Background download of missing pictures; progress values are slot numbers and the result is
	 * a status code for onPostExecute. As an inner class it reads the activity's fields directly
	 * and also through the linked activity.
	 */
	class MyTask extends AsyncTask<Boolean, Integer, Integer> {
		
		TabletComposition activity;
		
		/**
		 * Must be called right after execute; it sets the activity the callbacks update and shows
		 * the progress bar.
		 */
		void link(TabletComposition act) { 
			
			activity = act; 
			activity.tvErrorMessageTabComposition.setVisibility(View.GONE);
			activity.llInstallAppTabComposition.setVisibility(View.GONE);
			activity.llProgresTabComposition.setVisibility(View.VISIBLE); 
		    activity.tvProgressBarTextTabComposition.setText(localResources.getString(R.string.loading_image)); 
		      
		} 

		
		protected void onPreExecute() {
		     super.onPreExecute();     
		}
		
		
		void unLink() { activity = null; }
		 
		/**
		 * Counts missing slots, makes one batch call when most are missing, then walks slots 0 to
		 * iCountPrepar downloading any file still absent and publishing each slot. The returned
		 * code is the last one any download produced, 3 when storage is not mounted, or 4 on an
		 * exception.
		 */
		protected Integer doInBackground(Boolean...isTableModeMyTask) {
			
			int iDownloadPrepar;
			int  MyTaskFinal;
			
	
			try { 
				
				MyTaskFinal = 0;
	          
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    	              
					iDownloadPrepar = 0;
		    	  
					// Counts slots that were not shown from disk, including slot 0 for the main
					// picture.
					for (int i = 0; i <= iCountPrepar; i++) {
					    	  
						if (EXIST_IMAGE[i] == 0) {
						    	  
							iDownloadPrepar = iDownloadPrepar + 1;
						}   
					}    
					  
					// Batch call when at least iCountPrepar slots are missing; e.g. 4 steps give 5
					// slots and 4 or 5 missing trigger it, while with no steps the threshold is 0
					// so it always runs.
					if (iDownloadPrepar >= iCountPrepar) { 
						 
					
							           String sPath = TabletComposition.this.getExternalCacheDir().toString() +
	        	        	        		          "/folder/image/" + sDateAddRec +
	        	        	        		          "/" + sRecId;
			                   
							           // Creates the recipe's cache folder first, since
							           // FileOutputStream does not create parent folders.
							           new File(sPath).mkdirs();
		                    
							           MyTaskFinal = DownloadImageMultiple(sRecId,
							           		                               isLanguage,
							                                               sDateAddRec,
							                                               sPath); 
		    	  
					}
		    		  
					for (int i = 0; i <= iCountPrepar; i++) { 
		
					    // Slots shown from disk are skipped; for the rest, a file that already
					    // exists, e.g. from the batch call, is not fetched again.
					    if (EXIST_IMAGE[i] == 0) {
						    	  
						    new File(TabletComposition.this.getExternalCacheDir().toString() +
									  "/folder/image/" + sDateAddRec +
									  "/" + sRecId).mkdirs();
		    	    	
		               String path;
		               
		               File FileNameControlImage;
		    	               
		               // Slot 0 covers the chef, main and ingredient pictures; any other slot is
		               // step i's prepar_i.jpg.
		               if (i==0) {
		    	        	   
		    	            	   if (localResources.getString(R.string.package_name)
		    	            	   		.compareTo("com.delicious.recipes") == 0) {
		    	            		   
		    	            		        path = TabletComposition.this.getExternalCacheDir().toString() +
				        	        		          "/folder/image/" + sDateAddRec +
				        	        		          "/" + sRecId + "/chef.jpg";
		                 
		                 
		    	            		        FileNameControlImage = new File(path);
				          
		    	            		        if (!FileNameControlImage.exists()){
				          
		    	            		        	 
		    	            		        	MyTaskFinal = DownloadImage(sRecId,
		    	            		        			                     isLanguage,
		    	            		        			                     sDateAddRec, 
		    	            		        			                     "chef", 
					                  		       	                     FileNameControlImage, 
					                  		       	                     i);  	             
					                  		     };
		    	            	       	}
		    	            	   
		                           path = TabletComposition.this.getExternalCacheDir().toString() +
		        	        		          "/folder/image/" + sDateAddRec +
		        	        		          "/" + sRecId + "/main.jpg";
		                 
		                           FileNameControlImage = new File(path);
		          
		                           if (!FileNameControlImage.exists()){
		          
		                        	    MyTaskFinal = DownloadImage(sRecId,
					                  		       	                     isLanguage,
					                  		       	                     sDateAddRec, 
					                  		       	                     "main", 
					                  		       	                     FileNameControlImage, 
					                  		       	                     i);  	             
					                  };
		                       	
					                  path = TabletComposition.this.getExternalCacheDir().toString() +
					        	        		          "/folder/image/" + sDateAddRec +
					        	        		          "/" + sRecId + "/ingredient.jpg";
					                 
					                  File FileNameControlImage1 = new File(path);
		          
					                  if (!FileNameControlImage1.exists()){
		          
					                        MyTaskFinal = DownloadImage(sRecId,
					                  		                    isLanguage,
					                  		                    sDateAddRec,
					                  		                   "ingredient",
					                  		                    FileNameControlImage1, 
					                  		                    i);  	             
					                 };
					           } else {
		    	        	   
			    	             	        path = TabletComposition.this.getExternalCacheDir().toString() +
			        	        	                    "/folder/image/" + sDateAddRec +
			        	        	                    "/" + sRecId + "/prepar_" + i + ".jpg";
			               
			    	             	        FileNameControlImage = new File(path);
			          
			    	             	        if (!FileNameControlImage.exists()){
			          
			    	             	        	  MyTaskFinal = DownloadImage(sRecId,
			    	             	        			                 isLanguage,
			    	             	        			                 sDateAddRec,
			    	             	        			                 "prepar",
			    	             	        			                 FileNameControlImage, 
			    	             	        			                 i);  	             
			    	             	        };
		    	            	   }
		    	               
			    	          }
			    		   
			    		      // Published for every slot, even when nothing was downloaded, so
			    		      // pictures saved by the batch call still reach the screen.
			    		      publishProgress(i);
			    		
			    		      // Checked after each slot; a cancelled task stops before the next
			    		      // download.
			    		      if (isCancelled()) {
			    			  	
			    			  	   break;
			    		      }    
			        }
		                
		       } else  {
			 
		        	   	
			    	   MyTaskFinal = 3;
		       }
		      
		   } catch (Exception e) {
		  	  
			   MyTaskFinal = 4;
		   } 
			   
			  
		   return MyTaskFinal;
			
	    }
	
		    /**
		     * Shows progress as slot over step count, e.g. 3 / 5, and places the picture for the
		     * published slot if its file now exists.
		     */
		    protected void onProgressUpdate(Integer... values) {
			 	super.onProgressUpdate(values);
			  
			 	activity.tvProgressBarTextTabComposition.setText(activity.localResources.getString(R.string.loading_image) + ": " +
				 		                                                 String.valueOf(values[0]) + " / " + String.valueOf(iCountPrepar));
			 	
			    if (values[0] == 0) {
			    	  
			    	 	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			        	               
				    		 String path = TabletComposition.this.getExternalCacheDir().toString() +
				        	        		          "/folder/image/" + sDateAddRec +
				        	        		          "/" + sRecId + "/main.jpg";
			    	          
		        		     File FileNameControlImage = new File(path);
		          
		        		     // Only slots not shown at build time are filled, so pictures already
		        		     // on screen are not loaded twice.
		        		     if (FileNameControlImage.exists() && EXIST_IMAGE[values[0]] == 0){
		          	           	
		        			         ImageLoader imageLoader = ImageLoader.getInstance(); 
						              imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
	           	            
		        			         imageLoader.displayImage("file://"+ path, activity.ivImageIndexTabComposition);
			        		            activity.ivImageIndexTabComposition.setAdjustViewBounds(true);
			        		            activity.ivImageIndexTabComposition.setScaleType(ImageView.ScaleType.FIT_START); 
			        		            activity.ivImageIndexTabComposition.setVisibility(View.VISIBLE); 
		           	      	   
		        		      }
				    	   
				    		 path = TabletComposition.this.getExternalCacheDir().toString() +
				        	        		          "/folder/image/" + sDateAddRec +
				        	        		          "/" + sRecId + "/ingredient.jpg";
				        	        		          
				            File FileNameControlImage1 = new File(path);	
							    if (FileNameControlImage1.exists() && EXIST_IMAGE[values[0]] == 0){
				            				 	
				            					 ImageLoader imageLoader = ImageLoader.getInstance(); 
							   	            	 imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
							   	            
							   	            	 imageLoader.displayImage("file://"+ path, activity.ivImageIngredientsTabComposition);
							        		     activity.ivImageIngredientsTabComposition.setAdjustViewBounds(true);
							        		     activity.ivImageIngredientsTabComposition.setScaleType(ImageView.ScaleType.FIT_END); 
							        		     activity.ivImageIngredientsTabComposition.setVisibility(View.VISIBLE); 
							           	      	   
							           
				            	   }   
		          	  
		        	  }
		          
               } else  if (values[0] > 0) {
            	   
            	    try {
				       
            	    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				        	               
		        	    	String path = TabletComposition.this.getExternalCacheDir().toString() +
			        	        	 		          "/folder/image/" + sDateAddRec +
			        	        	 		          "/" + sRecId + "/prepar_" + values[0] + ".jpg";
		          
		              	    File FileNameControlImage = new File(path);
		          
			              	if (FileNameControlImage.exists() && EXIST_IMAGE[values[0]] == 0){
			              			                   
			              		   // Finds the step's picture by the id LoadFirstExecut gave it,
			              		   // then gives it the 420 by 315 dp box the disk path uses.
			              		   ImageView newImageS = (ImageView) activity.findViewById(values[0]);
            				           
			              		   ImageLoader imageLoader = ImageLoader.getInstance(); 
					    		   imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
           	            
			              		  imageLoader.displayImage("file://"+ path, newImageS);
           	                   
			              		  newImageS.setPadding(10, 10, 10, 0);
			              		  newImageS.setAdjustViewBounds(true);
			              		  newImageS.setScaleType(ImageView.ScaleType.FIT_START);
			              		  newImageS.setLayoutParams(new LinearLayout.LayoutParams(getDPI(420, metrics), getDPI(315, metrics)));    	     		    	            
	            				  
			              	}  
                    	}
				    	   
		    	    } catch (Exception e) {
				     } 
		    	     
            	} 
            	 
		     }
		
	      
	      /**
	       * Hides the progress bar and, for codes 2, 3 and 4, shows the matching error with the
	       * refresh button; other codes show nothing.
	       */
	      protected void onPostExecute(Integer result) {
	       		super.onPostExecute(result);
	       		
	       		activity.llProgresTabComposition.setVisibility(View.GONE); 
			       		
	       		          
				if (result == 2) {
				    		                       	    	    	   
				    	String message = localResources.getString(R.string.error_010); 
		          			           
				    	activity.tvErrorMessageTabComposition.setText(message);
			    	   	activity.tvErrorMessageTabComposition.setVisibility(View.VISIBLE); 
			    	   	activity.ibRefreshDownloadImageTabComposition.setVisibility(View.VISIBLE);
			    	   	activity.llInstallAppTabComposition.setVisibility(View.VISIBLE);
			    			    	   	 
			    }   
				 
				 
			    if (result == 3) {
			    		
			    	String message = localResources.getString(R.string.error_006); 
		          			           
			    	activity.tvErrorMessageTabComposition.setText(message);
			    	   	activity.tvErrorMessageTabComposition.setVisibility(View.VISIBLE); 
			    	   	activity.ibRefreshDownloadImageTabComposition.setVisibility(View.VISIBLE);
			    	   	activity.llInstallAppTabComposition.setVisibility(View.VISIBLE);
			    	   	        	    	   
			    }   
					
					
			    if (result == 4) {
			    		
			    	String message = localResources.getString(R.string.error_003); 
		          			           
			    	activity.tvErrorMessageTabComposition.setText(message);
			    	   	activity.tvErrorMessageTabComposition.setVisibility(View.VISIBLE); 
			    	   	activity.ibRefreshDownloadImageTabComposition.setVisibility(View.VISIBLE);
			    	   	activity.llInstallAppTabComposition.setVisibility(View.VISIBLE);
			    	   	       	    	   
			    }   
						
			    // Clears the task so a refresh can start a new one.
			    activity.myTaskTabComposition = null;   
		    			 
	      }
		    
	    protected void onCancelled() {
	    	             super.onCancelled();
	    }
   }
	 
	 /**
	  * Stops the image task before leaving so it does not keep downloading for a finished screen.
	  */
	 @Override
	 public void onBackPressed() {
		 
		    cancelTask();
        	finish();
        	
        	TabletComposition.this.overridePendingTransition(R.anim.slide_right_in
 		                                                    , R.anim.slide_right_out); 
	 } 
	
	 /**
	  * One handler for all buttons, told apart by view id.
	  */
	 public void onClick(View v) {
	  
	 	switch (v.getId()) {
		
	 	      case R.id.iibBackTabComposition:
		  
	 	    	cancelTask();
	 	    	finish();
	 	    
	 	    	TabletComposition.this.overridePendingTransition(R.anim.slide_right_in
	 	 		                                              , R.anim.slide_right_out); 
	 			break;
		  
	 	      case R.id.iibFavoritTabComposition:
		  	
	 	    	// Opens the favorite-state picker for this recipe.
	 	    	ShowDialogFavoritRecipes(sRecId.trim(), sRecName.trim()); 
		  				  
	 	    	break;
		    
	 	      case R.id.iibOurColectioTabComposition:
		   	
	 	    	Intent intent = new Intent();
	 	    	intent.setClass(this, TabletOurCollections.class);
	 	    	startActivity(intent); 
	 	    	
	 	    	TabletComposition.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	 	    	break;
			
	 	      case R.id.iibShopBasketTabComposition:
		   	
	 	    	 Intent intent2 = new Intent();  
	 	    	 intent2.setClass(this, TabletShopBasket.class);  
	 		     startActivity(intent2);  
	 	    	 TabletComposition.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	 	         break;
	 	         
	 	      case R.id.iibTableTabComposition:		   	
	 	    
	 	    	 Intent intent3 = new Intent();  
	 	    	 intent3.setClass(this, TabletCalorii.class);
	 		     startActivity(intent3); 
	 		     
	 		     TabletComposition.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	 		     
	 	    	 break;
			
              case R.id.iibEMailTabComposition:
		   	
	 	    	 sendEmail(); 
	 		     break;
	 		     
	 		  // Cancels any running task and starts a new one, linked at once as in onCreate.
	 		  case R.id.iibRefreshDownloadImageTabComposition:
			   	
	 			 cancelTask();
			  
	 			 myTaskTabComposition = new MyTask();
	 			 myTaskTabComposition.execute();
			  
	 			 myTaskTabComposition.link(this);
				     
	 	    	 break;  
	 		     
	 		  // Adds every ingredient row to the basket; rows with the add or del icon count,
	 		  // header rows with the black icon are skipped, and rows already in are updated in
	 		  // place.
	 		  case R.id.iibAddAllShopBasketTabComposition:
			   	
	 			 double CompCount = 0;
			  
	 			 SimpleAdapter adapterLSC = (SimpleAdapter)lvSimpleTabComposition.getAdapter();
	             String CompName = "";
	             String NameShopBasket = "";
	                 
	             ListAdapter listAdapterLSC = lvSimpleTabComposition.getAdapter();
				 for (int i = 0; i < listAdapterLSC.getCount() ; i++) {
						    	        			    
						// The same map objects back the list, so setting the del icon here updates
						// the rows after notifyDataSetChanged.
						Map<String, Object> msbf = (Map<String, Object>) adapterLSC.getItem(i); 
				        NameShopBasket = getResources()
					                                       .getResourceEntryName(Integer.valueOf(msbf.get(ATTRIBUTE_NAME_RECYCLE).toString()));
                  	    CompName = msbf.get(ATTRIBUTE_NAME_TEXT).toString();
					          
					          
					 if (   NameShopBasket
						         .compareTo("shop_basket_del") == 0
						    || 
					        NameShopBasket
					               .compareTo("shop_basket_add") == 0) { 
							        	       
						    String CompType = "";
						         	
						    try {
                                 
							   String strCount = msbf.get(ATTRIBUTE_NAME_COUNT).toString();
    			
				               Boolean existS = false;
    			
							   // Same count parsing as a single row tap: a slash splits a
							   // fraction, a parse error leaves the count at 0.
							   for (int y=strCount.length()-1; y>0; y--) {
            						
            					if (strCount.substring(y, y+1).compareTo("/")==0) {
            					
            								existS = true;
            							
                							Double   x1 =Double
                									 .valueOf(strCount.substring(0, y).toLowerCase().trim());
                									
                							Double   x2 =Double
                									 .valueOf(strCount.substring(y+1, strCount.length())
                									                  .toLowerCase().trim());
                		
                							CompCount = x1/x2;
            					}   
            								
            				   }
						       if (existS == false) {
            								CompCount = Double
                									 .valueOf(msbf.get(ATTRIBUTE_NAME_COUNT).toString());
                               }		
            			
						
	                           CompType = msbf.get(ATTRIBUTE_NAME_TYPE).toString();
						               
						    } catch (Exception ex) {
						         
						    	CompCount = 0;
						        
						    	}   
						         
						        msbf.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
						       
						    // Position i is used as comp_id, matching the row numbering in
						    // LoadFirstExecut.
						    addProductShopBasket(Integer.valueOf(sRecId), i, CompName, CompCount, CompType);
						   }
					  }	
				  
				  adapterLSC.notifyDataSetChanged();
				     
				  setCountProductBasket(ibShopBasketTabComposition);  
				     
				  break; 
	 		     
	 		  // Removes every row of this recipe from the basket and switches del icons back to
	 		  // add; a delete is issued for each position, removing nothing where no basket row
	 		  // exists.
	 		  case R.id.iibDellAllShopBasketTabComposition:
			   	
				  SimpleAdapter adapterLSD = (SimpleAdapter)lvSimpleTabComposition.getAdapter();
	                
				  ListAdapter listAdapterLSD = lvSimpleTabComposition.getAdapter();
				  for (int i = 0; i < listAdapterLSD.getCount() ; i++) {
						    	        			    
					Map<String, Object> msbf = (Map<String, Object>) adapterLSD.getItem(i); 	        			    
                    // Compares the stored Integer with the resource id by value; rows with the add
                    // or black icon stay as they are.
                    if (msbf.get(ATTRIBUTE_NAME_RECYCLE).equals(R.drawable.shop_basket_del)) msbf.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
                    
                    delProductShopBasket(Integer.valueOf(sRecId), i);
                }
				        
                  adapterLSD.notifyDataSetChanged();
                  
               setCountProductBasket(ibShopBasketTabComposition);

              break;     
                
              case R.id.ibViewAdsTabComposition:
         	   
   	                       // Shows the full-screen ad if it finished loading; its close handler
   	                       // does the counting or unlocking.
   	                       if (mInterstitialAd.isLoaded()) {
      	    		  							     	 
   	                    	   mInterstitialAd.show();
		  
   	                       } else { 

      	    		   
                                   ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 
		  
                                   NetworkInfo nInfo = cm.getActiveNetworkInfo(); 
		  
                                   if (     (nInfo!=null) 
		                	        && (nInfo.isConnected()==true)) {        		  
				    	   
                                            // No ad ready but online: unlocks for this instance
                                            // only through iSingleView and rebuilds; offline shows
                                            // an error toast.
                                            iSingleView = 1;
						    
                                            VisibleOrGonePub("");
                                            LoadFirstExecut();
		                		            
                                       } else {
		                	   
                                                Toast.makeText(this, localResources.getString(R.string.error_001), Toast.LENGTH_LONG).show();
                                         }
				    	     
                           }
                      break;  	   
	 		 		  
		 	}
	 	
	 }
  
     /**
      * Offers the favorite states other than the current one; picking one updates the button, the
      * favorite column and the preference triplet, then closes the dialog.
      */
     private void ShowDialogFavoritRecipes(String RecId, String RecName) {
		 
    	 try {
	    	 
    		 Dialog dialog = new Dialog(this);
   		     ArrayList<Map<String, Object>> dataF = new ArrayList<Map<String, Object>>();
    		 
    		 dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		 
    		 dialog.setContentView(R.layout.favorit);
    		 
    		 dialog.setTitle(localResources.getString(R.string.add));
    		 
    		 ListView lvSimpleDialogFavorit = (ListView) dialog.findViewById(R.id.ilvSimpleDialogFavorit);
    		 
    		 lvSimpleDialogFavorit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	             public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
	        	
	             String NameState = "";
				  	  
				  try {
		       
	                  SimpleAdapter adapter = (SimpleAdapter)lvSimpleDialogFavorit.getAdapter();
	                  
	                  Map<String, Object> m = (Map<String, Object>) adapter.getItem(myItemInt);
		        
	                  // The row's drawable entry name identifies the picked state.
	                  NameState = getResources().getResourceEntryName(Integer.valueOf(m.get(ATTRIBUTE_NAME_IMAGE).toString()));
				  
	              } catch (Exception e ) {  
	                    }
				   
				  Bitmap bFavorit = null;
				      
	             try {
		      
		         // Maps the picked drawable to the state number and the button's picture;
		         // already_cooked uses the white variant on the button.
		         if (NameState.compareTo("favorit_delete2") == 0) {
		          	   
		          	    iFavorit = 0;
		          	    bFavorit = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("favorit_delete2", "drawable", TabletComposition.this.getPackageName()));
		         }
		            	  
		         if (NameState.compareTo("favorit_add2") == 0) {
		          	   
		          	     iFavorit = 1;
		          	     bFavorit = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("favorit_add2", "drawable", TabletComposition.this.getPackageName()));
		          	}
		             
		         
		         if (NameState.compareTo("cook_later") == 0) {
			          	   
			          	    iFavorit = 2;
			          	    bFavorit = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("cook_later", "drawable", TabletComposition.this.getPackageName()));
		         }
			            	  
		         if (NameState.compareTo("already_cooked") == 0) {
			          	   
			          	     iFavorit = 3;
			          	     bFavorit = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("already_cooked_white", "drawable", TabletComposition.this.getPackageName()));
			          	}    
		         
			  } catch(OutOfMemoryError e) {
				   
						  // Out of memory leaves a null bitmap, which clears the button's picture;
						  // the state is still saved.
						  bFavorit = null;
			  }
		               
		 		    	       
			 ibFavoritTabComposition.setImageBitmap(bFavorit);
			        	    
			 ContentValues cv = new ContentValues();
	 	   	 
			 SQLiteDatabase db = dbHelper.getWritableDatabase();
			 
			 cv.put("favorite", iFavorit);
	 	   	 
			 String strFilter = "rec_id = " + RecId.trim() + " and rec_name like ? ";
			 
			 db.update("myrecipes", cv, strFilter, new String[] { RecName.trim() + "%" });
	      	          
			 db.close();
			 
			  SharedPreferences myPrefs = TabletComposition.this.getSharedPreferences(
			    		TabletComposition.this.getPackageName()+ "_preferences", Context.MODE_PRIVATE);
			  SharedPreferences.Editor edd = myPrefs.edit();
			    
			  edd.putString(RecId.trim() + isLanguage, String.valueOf(iFavorit) + String.valueOf(iViewRec) + String.valueOf(iViewPubNewRec));
			    
			  edd.commit(); 
			        	    		        	  
			  dialog.dismiss();
			        	  
	         }
	       		  
      
		   });
		     
		   String[] from = { ATTRIBUTE_NAME_IMAGE, ATTRIBUTE_NAME_TEXT };
		   int[] to = { R.id.ivImageItemFavorit, R.id.tvTextItemFavorit };
		     
		   // Each option is listed only when it differs from the current state, so three choices
		   // appear.
		   if (iFavorit != 0) {
		            
			     Map<String, Object> m;
				            
		         m = new HashMap<String, Object>();
				            
		         m.clear();
				            
		         m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.favorit_delete2);
		         m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.delete_favorite));
				            
				 dataF.add(m);
             }
		 
             if (iFavorit != 1) {
		            
		    	 Map<String, Object> m;
		            
		    	 m = new HashMap<String, Object>();
		            
		    	 m.clear();
		            
		    	 m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.favorit_add2);
		    	 m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.add_favorite));
		            
		    	 dataF.add(m);
             }
						            
             if (iFavorit != 2) {
		            
		    	 Map<String, Object> m;
		            
		    	 m = new HashMap<String, Object>();
		            
		    	 m.clear();
		            
		    	 m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.cook_later);
		    	 m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.cook_later));
		            
		    	 dataF.add(m);
		     }
		     
             if (iFavorit != 3) {
	            
		    	 Map<String, Object> m;
	            
		    	 m = new HashMap<String, Object>();
	            
		    	 m.clear();
	            
		    	 m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.already_cooked);
		    	 m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.already_cooked));
	            
		    	 dataF.add(m);
             }
		            
             SimpleAdapter sAdapterFavorit = new SimpleAdapter(this, dataF, R.layout.item_favorit, from, to);
		          
             lvSimpleDialogFavorit.setAdapter(sAdapterFavorit);   
		         
		     dialog.show();
		     
		    
    	 } catch (Exception ex) {
    		 	
    		 }
	      
      } 
     
     /**
      * Opens an e-mail composer with the recipe name as subject and EmailBody as text; shows a
      * toast when no mail app is found.
      */
     private void sendEmail() {
 		  
        Intent intent = new Intent(Intent.ACTION_SENDTO)
          .setData(new Uri.Builder().scheme("mailto").build())
          .putExtra(Intent.EXTRA_EMAIL, "")
          .putExtra(Intent.EXTRA_SUBJECT, sRecName)
          .putExtra(Intent.EXTRA_TEXT, EmailBody); 
      
        // The platform's fallback component means no real mail app handles mailto, so it is
        // treated like no match.
        ComponentName emailApp = intent.resolveActivity(getPackageManager());
        ComponentName unsupportedAction 
                   = ComponentName.unflattenFromString("com.android.fallback/.Fallback");
        
        if (emailApp != null && !emailApp.equals(unsupportedAction))
            try {
                Intent chooser = Intent.createChooser(intent, "Send email with");
                startActivity(chooser);
                return;
            } catch (ActivityNotFoundException ex) {
            }
        Toast.makeText(this, localResources.getString(R.string.could_not_find_an_email), Toast.LENGTH_LONG).show();
 	
 	}
   
    /**
     * Refreshes the basket badge and ad state on each return, since other screens may have changed
     * the basket or counters; this call follows onCreate once localResources exists.
     */
    protected void onResume() { 
	  	   
    	try {    
    		
    	    setCountProductBasket(ibShopBasketTabComposition);
    	    
    	    VisibleOrGonePub("");

    	} catch (Exception e) 
        {
        } 
    	   
    	super.onResume();   
    	
    }  
	  
    /**
     * Closes the database helper when the screen is hidden; errors are ignored.
     */
    protected void onStop() {

        try {
        	
        	dbHelper.close();

   	     } catch (Exception e) 
   	       { 
   	   	    } 

   	     super.onStop();

     }
   
     protected void onDestroy() { 
   	  
   	     try {
   		     
   	         System.gc();
   	
   	     } catch (Exception e) 
   	       {
   		
   	       }
        
   	     super.onDestroy();  
    }
    
    /**
     * Sets the basket button's picture from the number of distinct name and unit pairs across the
     * whole basket: 0 gives the plain picture, 1 to 20 a numbered one, more than 20 the no-limit
     * one. E.g. flour g from two recipes counts once, while flour g and flour kg count twice.
     */
    private void setCountProductBasket(ImageButton ibShopBasket) {
   	 
    	      Bitmap bmp;	 
    	 
      try {
   		    
   	               SQLiteDatabase db = dbHelper.getWritableDatabase();
   		    
   	               // Grouping by name and unit merges the same ingredient added from different
   	               // recipes.
   	               String selectQuery = "SELECT COUNT(*) CountProduct FROM " +
   	                                    "(SELECT comp_name, comp_type FROM myshopbasket GROUP BY comp_name, comp_type) Gr ";
   			    
   	                Cursor c = db.rawQuery(selectQuery, null);
   	            	 
   	                bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket", "drawable", this.getPackageName()));
   	            	
   	                if (c.moveToFirst()) { 
   		            
   	                    do {
   			        
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==1) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_01", "drawable", this.getPackageName()));
   			    }
   			        
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==2) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_02", "drawable", this.getPackageName()));
   			    }
   					
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==3) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_03", "drawable", this.getPackageName()));
   			    }
   			        
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==4) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_04", "drawable", this.getPackageName()));
   			    }
   			        
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==5) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_05", "drawable", this.getPackageName()));
   			    }
   			        
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==6) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_06", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==7) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_07", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==8) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_08", "drawable", this.getPackageName()));
   			    }
   			        
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==9) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_09", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==10) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_10", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==11) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_11", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==12) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_12", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==13) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_13", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==14) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_14", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==15) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_15", "drawable", this.getPackageName()));
   			    }
   			       
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==16) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_16", "drawable", this.getPackageName()));
   			    }
   			        
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==17) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_17", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==18) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_18", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==19) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_19", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))==20) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_20", "drawable", this.getPackageName()));
   			    }
   			    
   	                        if (c.getInt(c.getColumnIndex("CountProduct"))>20) {
   					            
   	                        	bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_not_limit", "drawable", this.getPackageName()));
   			    }
   			    
   	                } while (c.moveToNext());
   		            
   	             }
   	
   	               c.close();
   	     	           
   	               db.close();
   	           
   	         } catch(OutOfMemoryError e) {
   				   
	  				   // Out of memory clears the button's picture instead of failing.
	  				   bmp = null;  
	         }
      
   	    ibShopBasket.setImageBitmap(bmp);
   	    
    } 
    
   	 /**
   	  * Writes one basket row keyed by recipe id and component id with the given pay value,
   	  * inserting it when the update changed no row.
   	  */
   	 private void setTypePay(int rec_id, int comp_id, String comp_name, double comp_count, String comp_type, int pay, boolean updateRecId) {
   		    
   		     SQLiteDatabase db = dbHelper.getWritableDatabase();
   		     
   		     ContentValues cv = new ContentValues();
   		     
   		     int r = 0;
   		     
   		     if (true) {
   		    	 
       		    cv.clear();  		  	        
                		        
                cv.put("rec_id", rec_id);
                cv.put("comp_id", comp_id);
                cv.put("comp_name", comp_name); 
                cv.put("comp_count", comp_count); 
                cv.put("comp_type", comp_type);
                cv.put("pay", pay); 
                        		    
                r = db.update("myshopbasket", cv, "rec_id="+rec_id+" and comp_id = "+comp_id, null);
                     		  	    	  
    		    
   		     } else {
   		    	 
   		    	 cv.clear();
   		    	 
   		    	 cv.put("pay", pay);
   		    	  
   		    	 r = db.update("myshopbasket", cv, "comp_name="+comp_name+" and comp_type = "+comp_type, null);
                       
   		     }
   		     
   	         // update returns the number of rows changed; 0 means the row did not exist yet.
   	         if (r==0){
   			    
   	         	db.insert("myshopbasket", null, cv);
  	     
   	         }
   	                
   		     db.close(); 
   	 }
   	 
   	/**
   	 * Puts one ingredient in the basket with pay 0: an existing row for the same recipe and
   	 * component is overwritten, otherwise a new one is inserted, so repeated adds never make
   	 * duplicates.
   	 */
   	private void addProductShopBasket(int rec_id, int comp_id, String comp_name, double comp_count, String comp_type) {
  		  
   		     SQLiteDatabase db = dbHelper.getWritableDatabase();
   		     
   		     ContentValues cv = new ContentValues();
   		     
   		     cv.clear();
    		        
    		     cv.put("rec_id", rec_id);
    		     cv.put("comp_id", comp_id);
    		     cv.put("comp_name", comp_name); 
    		     cv.put("comp_count", comp_count); 
    		     cv.put("comp_type", comp_type);
    		     cv.put("pay", 0);           		       
                        		    
    		     int r = db.update("myshopbasket", cv, "rec_id="+rec_id+" and comp_id = "+comp_id, null);
   		     
   	         if (r==0){
   			    
   	         	db.insert("myshopbasket", null, cv);
  	     
   	         }
   	         
   	         db.close(); 
   	 }
   	
   	/**
   	 * Removes the basket row for this recipe and component; nothing happens if none exists.
   	 */
   	private void delProductShopBasket(int rec_id, int comp_id) {
  		  
   		     SQLiteDatabase db = dbHelper.getWritableDatabase();
                      		    
   		     db.delete("myshopbasket", "rec_id="+rec_id+" and comp_id = "+comp_id, null);
   	   
   	         db.close(); 
   	 }

}
