/*
 * Landscape tablet screen that lists recipes from the local SQLite table myrecipes as a grid of
 * five tiles per row and 100 tiles per page. The recipes come from a named list (favorites, cook
 * later, already cooked, new, all), from a saved search, or from a category or cuisine match.
 * onCreate reads preferences and intent extras, then calls LoadFirstExecut, which builds the query
 * and the tiles and queues recipes that still need a chef image. MyTask, an AsyncTask, downloads
 * the queued images from a SOAP service into the external cache and swaps each one into its tile,
 * which it finds by a view id built from rec_id. The search dialog stores criteria in the mysearch
 * table and turns them into the static isSearchWhere text that the next reload reads, while
 * paging, search and ad state live in public static fields that outlive one instance.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements OnClickListener so the five header buttons registered in onCreate share one onClick
 * that switches on the view id.
 */
public class TabletCategory extends Activity implements OnClickListener {
	
	/**
	 * Intent extra keys read in onCreate: the search WHERE text and the list name that picks the
	 * query in LoadFirstExecut.
	 */
	public static final String EXT_SEARCH_TEXT = "search_text";
	public static final String EXT_NAME_CATEGORY = "name_category";
	/**
	 * Ad state loaded from preferences in VisibleOrGonePub. isViewPubDay is a yyyyMMdd string and
	 * isCountViewPubDay a per-day count; ads are hidden when the stored day is today and the count
	 * is at least 3.
	 */
	public static boolean isViewPub = true;
	public static String isViewPubDay = "";
	public static int isCountViewPubDay = 0;
	/**
	 * Language code from preferences, default en. LoadFirstExecut builds localResources from it,
	 * and the image download sends it to the service.
	 */
	public static String isLanguage = "";
	public static String isViewNewRecipes = "";
	/**
	 * WHERE text of the saved search, where empty means no search. onCreate sets it from the
	 * intent, and LoadDateSearchView rebuilds it from the mysearch table.
	 */
	public static String isSearchWhere = "";
	/**
	 * When NAME_CATEGORY is not one of the named lists, true matches it against category_lower and
	 * false against kitchen_lower.
	 */
	public static boolean isRecipesGrouping  = false;
	/**
	 * Set to false before each reload and to true once the cursor of a reload has at least one
	 * row.
	 */
	public static boolean isListLoadRecipes = false;
	public static boolean isDownloadAllImageToRecipes = false;
	/**
	 * Page size. MinRecId and MaxRecId are inclusive 1-based cursor positions, not rec_id values:
	 * page 1 is 1 to 100 and page 2 is 101 to 200.
	 */
	public static int LimitRecipes = 100;
	public static int MinRecId = 1;
	public static int MaxRecId = LimitRecipes;
	/**
	 * List name from the intent. It is compared with localized strings to pick the query, and the
	 * search button sets it to empty so that the search branch is taken.
	 */
	public static String NAME_CATEGORY = "";
	/**
	 * rec_id of the last tapped tile, which onResume uses to refresh that tile's state icon.
	 * Because it is static, it keeps its value across instances of this screen.
	 */
	public static int iRecId = 0;
	public static int DISING = 0;
	public static int COUNT_FAVORIT = 0;
	/**
	 * SOAP namespace, endpoint, action and method that DownloadImage uses to fetch one image as
	 * Base64 text.
	 */
	private final String iNAMESPACE = "http://recipes-service.example/";
	private final String iURL = "http://recipes-service.example/deliciousrecipes.asmx?wsdl";
	private final String iSOAP_ACTION = "http://recipes-service.example/GetImage";
	private final String iMETHOD_NAME = "GetImage";
	/**
	 * Screen metrics filled in onCreate and passed to getDPI for every tile size.
	 */
	DisplayMetrics metrics;
	/**
	 * Resources built in LoadFirstExecut with the preferred locale, so strings and the SQL
	 * language filter follow isLanguage rather than the device locale. Everything that reads it
	 * (the task, onResume, the dialog) runs only after that first call.
	 */
	Resources localResources;
	TextView tvNameAppTabCategory;
	ImageButton ibBackTabCategory;
	ImageButton ibSearchTabCategory;
	ImageButton ibOurColectioTabCategory;
	ImageButton ibShopBasketTabCategory;
	ImageButton ibTableTabCategory;
	TextView tvErrorMessageTabCategory;
	ScrollView ScrollViewPrepar;
	LinearLayout llProgresVTabCategory;
	ProgressBar pbProgressBarTabCategory;
	TextView tvProgressBarTextTabCategory;
	LinearLayout llCategoryRecipesTabCategory;
	ImageView ivCookWithLoveTabCategory;
	LinearLayout llAdsPubTabCategory;
	LinearLayout llAdsPubLeaderBoardTabCategory;
	/**
	 * Created in onCreate. Each query opens and closes its own database through it, and onStop
	 * closes the helper.
	 */
	DBHelper dbHelper;
	AdView adViewMF;
	AdView adViewMFL;
	/**
	 * The running image task, or null when none runs. StartmyTask and cancelTask manage it, and
	 * the task clears it when it ends.
	 */
	MyTask myTask;
	/**
	 * Map keys for the SimpleAdapter rows of the search list; the first two are also the column
	 * names read from mysearch.
	 */
	final String ATTRIBUTE_COLUM_NAME = "colum_name";
	final String ATTRIBUTE_SEARCH_VALUE = "search_value";
	final String ATTRIBUTE_ID_IMAGE = "id_image";
	/**
	 * Download queue: each entry is {rec_id, date_add_rec} and LoadedImageForCategory counts the
	 * filled entries, at most 1000. SearchImage fills it while tiles are built, and MyTask reads
	 * it.
	 */
	private String[][] mImageLoaded;
	private int LoadedImageForCategory;
	Map<String, Object> ms;
	int COUNT_PREPAR = 0;
	int REC_OPEN = 0;
	int PositionTotal = 0;
	int FAVORID = 0;
	int FULL_SCREEN = 0;
	String APPLICATON = "";
	float fromPosition = 0;

	/**
	 * Converts dp to pixels with integer math. 200 at densityDpi 320 gives 200 * 320 / 160 = 400;
	 * 30 at 213 gives 6390 / 160 = 39, with the fraction dropped.
	 */
	public static int getDPI(int size, DisplayMetrics metrics) {
		return size * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}	

	/**
	 * The order of steps matters: the window feature comes before setContentView, dbHelper before
	 * any query, and the view bindings before LoadFirstExecut fills them. If the helper cannot be
	 * created, a dialog is shown and the method returns before setContentView; the dialog's button
	 * then finishes the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    // Keeps the screen on while images download; onPostExecute clears this flag.
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    metrics = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The preferences file is named after the package plus _preferences, the same file
        // VisibleOrGonePub and LoadFirstExecut read.
        SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        isLanguage = myPrefs.getString("isLanguage", "en");
		isRecipesGrouping = myPrefs.getBoolean("isRecipesGrouping", true);	    
	    try {
		    dbHelper = new DBHelper(this);
	    }catch(Exception E) {
	    	try {
		    	createAndShowDialog(getString(R.string.sql_lite_exception), getString(R.string.recommendation));
		    	return;
	    	}catch(Exception ES) {
		    	createAndShowDialog("Restart the application", "Updating.");
		    	return;
	    	}
	    }
        setContentView(R.layout.tablet_category);
        tvNameAppTabCategory = (TextView)findViewById(R.id.itvNameAppTabCategory);
        ibBackTabCategory = (ImageButton)findViewById(R.id.iibBackTabCategory);
        ibSearchTabCategory = (ImageButton)findViewById(R.id.iibSearchTabCategory);
        ibOurColectioTabCategory = (ImageButton)findViewById(R.id.iibOurColectioTabCategory);
        ibShopBasketTabCategory = (ImageButton)findViewById(R.id.iibShopBasketTabCategory);
        ibTableTabCategory = (ImageButton)findViewById(R.id.iibTableTabCategory);
        tvErrorMessageTabCategory = (TextView)findViewById(R.id.itvErrorMessageTabCategory);
        ScrollViewPrepar = (ScrollView)findViewById(R.id.isvTabCategory);
        llProgresVTabCategory = (LinearLayout)findViewById(R.id.illProgresVTabCategory);
        pbProgressBarTabCategory = (ProgressBar)findViewById(R.id.ipbProgressBarTabCategory);
        tvProgressBarTextTabCategory = (TextView)findViewById(R.id.itvProgressBarTextTabCategory);
        llCategoryRecipesTabCategory = (LinearLayout)findViewById(R.id.illCategoryRecipesTabCategory);
        ivCookWithLoveTabCategory = (ImageView)findViewById(R.id.iivCookWithLoveTabCategory);
        llAdsPubTabCategory = (LinearLayout)findViewById(R.id.illAdsPubTabCategory);
        llAdsPubLeaderBoardTabCategory = (LinearLayout)findViewById(R.id.illAdsPubLeaderBoardTabCategory);
        ibBackTabCategory.setOnClickListener( this );
        ibSearchTabCategory.setOnClickListener( this );
        ibOurColectioTabCategory.setOnClickListener( this );
        ibShopBasketTabCategory.setOnClickListener( this );
        ibTableTabCategory.setOnClickListener( this );
        llProgresVTabCategory.setVisibility(View.GONE);
        // Callers must supply both extras, because LoadFirstExecut calls trim on the search text
        // without a null check.
        Bundle extras = getIntent().getExtras();
    	isSearchWhere = extras.getString(EXT_SEARCH_TEXT);
    	NAME_CATEGORY = extras.getString(EXT_NAME_CATEGORY);
		setCountProductBasket(ibShopBasketTabCategory);
		VisibleOrGonePub("");
		// Every new screen starts on page 1.
		MinRecId = 1;
		MaxRecId = LimitRecipes;
		isListLoadRecipes = false;
		LoadFirstExecut();
	}

	/**
	 * Reloads the ad flags from preferences and, if ads are allowed, requests both banners; each
	 * container stays hidden until its own ad loads. Closing either ad hides and destroys both and
	 * stores isViewPub false, so later calls skip the requests. Any exception is swallowed and the
	 * containers keep their state.
	 */
	private void VisibleOrGonePub(String TypeOper) {
		try {
			Calendar cCurrentDate = Calendar.getInstance();
	        SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
	        String sCurrentDate = FormatDate.format(cCurrentDate.getTime()); 
			SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
			isViewPub = myPrefs.getBoolean("isViewPub", true);
			isViewPubDay = myPrefs.getString("isViewPubDay", "");
			isCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0);
			// Both values are yyyyMMdd strings, so string equality means the same day. The count
			// is only read here, never raised.
			if(isViewPubDay.length() > 0 && sCurrentDate.compareTo(isViewPubDay) == 0 && isCountViewPubDay >= 3)
				isViewPub = false;
			if(isViewPub) {
				// The container is hidden before the request and shown only from onAdLoaded, so a
				// failed request leaves it hidden.
				llAdsPubTabCategory.setVisibility(View.GONE);
				adViewMF = (AdView)findViewById(R.id.iAdViewTabCategory);
				AdRequest adRequestMF = new AdRequest.Builder().build();
				adViewMF.loadAd(adRequestMF);
		        adViewMF.setAdListener(new AdListener() {
		    	    @Override
		    	    public void onAdLoaded() {
		    	    	llAdsPubTabCategory.setVisibility(View.VISIBLE);
		    	    }
		    	    @Override
		    	    public void onAdClosed() {
		    	    	llAdsPubTabCategory.setVisibility(View.GONE);
		    	    	llAdsPubLeaderBoardTabCategory.setVisibility(View.GONE);
		    	    	if(adViewMF != null)
		    	    		adViewMF.destroy();
		    	    	if(adViewMFL != null)
		    	    		adViewMFL.destroy();
		    	    	// Persisting false makes the next VisibleOrGonePub read false and request
		    	    	// no ads.
		    	    	TabletCategory.isViewPub = false;
		    	    	SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		    	    	SharedPreferences.Editor eddPub = myPrefs.edit();
		    	        eddPub.putBoolean("isViewPub", TabletCategory.isViewPub);							
		    	    	eddPub.commit();
		    	    }
		    	    @Override
		    	    public void onAdLeftApplication() {
		    	    }
		    	});		    
				llAdsPubLeaderBoardTabCategory.setVisibility(View.GONE);
				adViewMFL = (AdView)findViewById(R.id.iAdViewLeaderBoardSecondTabCategory);
				AdRequest adRequestMFL = new AdRequest.Builder().build();
				adViewMFL.loadAd(adRequestMFL);
				adViewMFL.setAdListener(new AdListener() {
		    	    @Override
		    	    public void onAdLoaded() {
			    		llAdsPubLeaderBoardTabCategory.setVisibility(View.VISIBLE);
		    	    }
		    	    @Override
		    	    public void onAdClosed() {
		    	    	llAdsPubTabCategory.setVisibility(View.GONE);
		    	    	llAdsPubLeaderBoardTabCategory.setVisibility(View.GONE);
		    	    	if(adViewMF != null)
		    	    		adViewMF.destroy();
		    	    	if(adViewMFL != null)
		    	    		adViewMFL.destroy();
		    	    	TabletCategory.isViewPub = false;
		    	    	SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		    	    	SharedPreferences.Editor eddPub = myPrefs.edit();
		    	        eddPub.putBoolean("isViewPub", TabletCategory.isViewPub);							
		    	    	eddPub.commit();
		    	    }
		    	    @Override
		    	    public void onAdLeftApplication() {
		    	    }
		    	});
			}else {
				llAdsPubTabCategory.setVisibility(View.GONE);
				llAdsPubLeaderBoardTabCategory.setVisibility(View.GONE);
			}
		}catch (NullPointerException E) {
		}catch (Exception E) {
		}
	}    

	/**
	 * Dialog whose only button finishes the activity. It is used when the database helper cannot
	 * be created, so the screen does not go on without it.
	 */
	private void createAndShowDialog(String message, String title) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(message);
		 builder.setTitle(title);
		 builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		     	@Override
			    public void onClick(DialogInterface dialog, int whichButton) {
		     		TabletCategory.this.finish();
			    }
		});
		 builder.create().show();
	}	

	/**
	 * Rebuilds the whole grid for the current list and page. It clears the old tiles, picks a
	 * query and walks every cursor row counting positions, but builds tiles only for positions
	 * MinRecId to MaxRecId. It then adds page-up, page-down or empty-state tiles and starts the
	 * image task. Every caller sets MinRecId and MaxRecId first.
	 */
	private void LoadFirstExecut() {
		tvErrorMessageTabCategory.setVisibility(View.GONE);
	    // Scrolls to the top both before and after the old tiles are removed.
	    ScrollViewPrepar.pageScroll(ScrollView.FOCUS_UP);
	    ScrollViewPrepar.fullScroll(ScrollView.FOCUS_UP);
		llCategoryRecipesTabCategory.removeAllViews();
		llCategoryRecipesTabCategory.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    ScrollViewPrepar.pageScroll(ScrollView.FOCUS_UP);
	    ScrollViewPrepar.fullScroll(ScrollView.FOCUS_UP);
		// Language and grouping are read again, so each reload uses the currently stored values.
		SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		isLanguage = myPrefs.getString("isLanguage", "en");
		isRecipesGrouping = myPrefs.getBoolean("isRecipesGrouping", true);	
        Resources baseResources = getResources();
		// Locale.setDefault changes the process default. The Resources built here is the one that
		// all later getString calls in this class go through.
		Locale locale = new Locale(isLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		localResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), config);
		// The header shows the localized found label for a search, and otherwise the list name.
		if(isSearchWhere.trim().length() > 0)
			tvNameAppTabCategory.setText(localResources.getString(R.string.found));
		else
			tvNameAppTabCategory.setText(NAME_CATEGORY);
		ivCookWithLoveTabCategory.setVisibility(View.VISIBLE);
    	ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    	imageLoader.displayImage("drawable://" + getResources().getIdentifier("cook_with_love_" + localResources.getString(R.string.language), "drawable", getPackageName()), ivCookWithLoveTabCategory);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
    	// Cutoff for new recipes: today minus 90 days as yyyyMMdd. That format sorts in date
    	// order, so the SQL string comparison works; a row dated exactly 90 days ago equals the
    	// cutoff and counts as new.
    	Calendar sDate90 = Calendar.getInstance();
    	sDate90.add(Calendar.DATE, (-1 * 90));
       	SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
       	SimpleDateFormat FormatDateView = new SimpleDateFormat("dd.MM.yyyy");
	    String sDateAddRec = FormatDate.format(sDate90.getTime()); 
	    String selectQuery = "";
	    // The branch order decides the query. The favorite, cook later and already cooked lists
	    // (favorite = 1, 2, 3), new and all are matched first, then a non-empty search, then
	    // category or cuisine by isRecipesGrouping. Every branch excludes rows whose
	    // category_lower contains a fixed marker text, and an exception leaves selectQuery empty.
	    try {
		    if(NAME_CATEGORY.compareTo(localResources.getString(R.string.favorite)) == 0)
			    selectQuery = " SELECT * FROM myrecipes "
			    		+ " WHERE language like '"+ localResources.getString(R.string.language).trim() + "'   " 
			    		+ " AND favorite = 1   "
			    		+ " AND category_lower not like '%" + "повторяющий рецепт".toLowerCase() + "%' "
						+ " ORDER BY rec_name_lower ";
		    else if(NAME_CATEGORY.compareTo(localResources.getString(R.string.cook_later)) == 0)
			    selectQuery = " SELECT * FROM myrecipes "
			    		+ " WHERE language like '"+ localResources.getString(R.string.language).trim() + "'   " 
			    		+ " AND favorite = 2   "
			    		+ " AND category_lower not like '%" + "повторяющий рецепт".toLowerCase() + "%' "
						+ " ORDER BY rec_name_lower ";
		    else if(NAME_CATEGORY.compareTo(localResources.getString(R.string.already_cooked)) == 0)
			    selectQuery = " SELECT * FROM myrecipes "
			    		+ " WHERE language like '"+ localResources.getString(R.string.language).trim() + "'   " 
			    		+ " AND favorite = 3   "
			    		+ " AND category_lower not like '%" + "повторяющий рецепт".toLowerCase() + "%' "
						+ " ORDER BY rec_name_lower ";
		    else if(NAME_CATEGORY.compareTo(localResources.getString(R.string.new_rec)) == 0)
			    selectQuery = " SELECT * FROM myrecipes "
			    		+ " WHERE language like '"+ localResources.getString(R.string.language).trim() + "'   " 
			    		+ " AND date_add_rec >= '" + sDateAddRec + "'   " 
			    		+ " AND category_lower not like '%" + "повторяющий рецепт".toLowerCase() + "%' "
						+ " ORDER BY date_add_rec desc, rec_name_lower ";
		    else if(NAME_CATEGORY.compareTo(localResources.getString(R.string.all_rec)) == 0)
			    selectQuery = " SELECT * FROM myrecipes "
			    		+ " WHERE language like '"+ localResources.getString(R.string.language).trim() + "'   " 
			    		+ " AND category_lower not like '%" + "повторяющий рецепт".toLowerCase() + "%' "
						+ " ORDER BY rec_name_lower ";
		    else if(isSearchWhere.trim().length() > 0)
			    selectQuery = " SELECT * FROM myrecipes "
			    		+ " WHERE " + isSearchWhere.trim().toLowerCase() 
			    		+ "   AND language like '"+ localResources.getString(R.string.language).trim() + "'   " 
			    		+ " AND category_lower not like '%" + "повторяющий рецепт".toLowerCase() + "%' "
						+ " ORDER BY rec_name_lower ";
		    else if (isRecipesGrouping)
		    	selectQuery = " SELECT * FROM myrecipes "
			    		+ " WHERE category_lower like '%" + NAME_CATEGORY.trim().toLowerCase().replace("'", "''") + "%'   "
			    		+ " AND category_lower not like '%" + "повторяющий рецепт".toLowerCase() + "%' "
						+ " ORDER BY rec_name_lower ";
		    else 
		    	selectQuery = " SELECT * FROM myrecipes "
			    		+ " WHERE kitchen_lower like '%" + NAME_CATEGORY.trim().toLowerCase().replace("'", "''") + "%'   "
			    		+ " AND category_lower not like '%" + "повторяющий рецепт".toLowerCase() + "%' "
						+ " ORDER BY rec_name_lower ";
	    }catch(Exception E) {
	    }
	  	// Stops the previous task and resets the queue before the loop, because SearchImage
	  	// refills mImageLoaded for the new tiles. The old task stops at its next isCancelled
	  	// check.
	  	cancelTask();
	  	LoadedImageForCategory = 0;
	  	// 1000 entries matches the limit SearchImage checks; images past that count are not
	  	// queued.
	  	mImageLoaded = new String[1000][2];
	    int iCountRecipes = 0;
	    int iCountRecipesInRow = 0;
		LinearLayout mainLineLayoutImageRow = new LinearLayout(this);		
        Cursor c = db.rawQuery(selectQuery, null);
		// moveToFirst is false for an empty result, which leaves iCountRecipes at 0 for the
		// empty-state tile further down.
		if (c.moveToFirst()){
			// The page-up tile appears only past page 1. On page 2 (101 to 200) its label reads 1
			// - 100, and tapping it moves both bounds down by LimitRecipes and reloads.
			if(MinRecId > 1) {
				mainLineLayoutImageRow = new LinearLayout(this);
				mainLineLayoutImageRow.setOrientation(LinearLayout.HORIZONTAL);						
				mainLineLayoutImageRow.setGravity(Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);  
				mainLineLayoutImageRow.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
				LinearLayout mainLineLayoutImage = new LinearLayout(this);
				mainLineLayoutImage.setOrientation(LinearLayout.VERTICAL);						
				mainLineLayoutImage.setPadding(5, 0, 5, 10);
				mainLineLayoutImage.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	try {
							cancelTask();
			        		MinRecId = MinRecId - LimitRecipes;
			        		MaxRecId = MaxRecId - LimitRecipes;
			        		isListLoadRecipes = false;
				    		LoadFirstExecut();
			        	}catch(Exception E) {}
			        }
				});
				ImageView newImageS = new ImageView(this);								
				newImageS.setImageResource(R.drawable.page_up);
				newImageS.setBackgroundColor(Color.parseColor("#effbfb"));  
				newImageS.setLayoutParams(new LayoutParams(TabletCategory.getDPI(200, metrics), TabletCategory.getDPI(100, metrics), 1.0f));
				mainLineLayoutImage.addView(newImageS);
				TextView newTextNameRec = new TextView(this);
				newTextNameRec.setTextSize(12);
				newTextNameRec.setTextColor(Color.BLACK);
				newTextNameRec.setBackgroundColor(Color.parseColor("#ddeded"));  
				newTextNameRec.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				newTextNameRec.setText(localResources.getString(R.string.page_up) + ": " + String.valueOf(MinRecId - LimitRecipes) + " - " + String.valueOf(MaxRecId - LimitRecipes));
				newTextNameRec.setLines(2);
				newTextNameRec.setTypeface(null, Typeface.ITALIC);
				newTextNameRec.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TabletCategory.getDPI(30, metrics)));
				mainLineLayoutImage.addView(newTextNameRec);
				mainLineLayoutImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				mainLineLayoutImageRow.addView(mainLineLayoutImage);						
				mainLineLayoutImageRow.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				llCategoryRecipesTabCategory.addView(mainLineLayoutImageRow);
			}
		    // Every row is counted, but only rows inside the window become tiles, so iCountRecipes
		    // ends as the total row count that the page-down check uses.
		    do {
		    	iCountRecipes = iCountRecipes + 1;
		    	if(MinRecId <= iCountRecipes && iCountRecipes <= MaxRecId) {
			    	// A final copy, so the click listener below captures this row's rec_id.
			    	final int FiRecId = c.getInt(c.getColumnIndex("rec_id"));
			    	java.util.Date dateX = null;
			    	int new_rec = 0;
					// new_rec becomes 1 when date_add_rec parses and falls on or after the cutoff;
					// the cutoff is formatted and parsed again to drop the time of day. A null or
					// unparsable date is caught and leaves new_rec at 0.
					try {
					    if(c.getString(c.getColumnIndex("date_add_rec")).length() > 0) {
					    	dateX = FormatDate.parse(c.getString(c.getColumnIndex("date_add_rec")));
					    	java.util.Date dateY = FormatDate.parse(FormatDate.format(sDate90.getTime()));
					    	if(dateX.compareTo(dateY) >= 0)
					    		new_rec = 1;
					    	else
					    		new_rec = 0;
					    }else
				    		new_rec = 0;
					}catch(Exception E) {
					}
			    	// A new row starts at the first tile and again after every five, because the
			    	// counter is reset to 0 when a row fills.
			    	if(iCountRecipesInRow == 0) {
						mainLineLayoutImageRow = new LinearLayout(this);
						mainLineLayoutImageRow.setOrientation(LinearLayout.HORIZONTAL);						
						mainLineLayoutImageRow.setGravity(Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);  
						mainLineLayoutImageRow.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
					}
					LinearLayout mainLineLayoutImage = new LinearLayout(this);
					mainLineLayoutImage.setOrientation(LinearLayout.VERTICAL);						
					mainLineLayoutImage.setPadding(5, 0, 5, 10);
					// Tapping a tile stops downloads, stores the rec_id for onResume and opens the
					// recipe screen with rec_id as a String extra.
					mainLineLayoutImage.setOnClickListener(new OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	try {
								cancelTask();
				        		iRecId = FiRecId;
					    		Intent intent = new Intent();							    
							    intent.setClass(TabletCategory.this, TabletComposition.class);
							    intent.putExtra("rec_id", String.valueOf(FiRecId));
					            startActivity(intent);
						    	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);							    
				        	}catch(Exception E) {}
				        }
					});
					// Image views get the id "3" + rec_id, state icons "4" + rec_id, so they can be found again later
					ImageView newImageS = new ImageView(this);
					// SearchImage returns a bundled or cached bitmap, or null, and queues missing
					// images for MyTask.
					newImageS.setImageBitmap(SearchImage(c.getString(c.getColumnIndex("rec_id")), c.getString(c.getColumnIndex("date_add_rec"))));
					try {
						// Example: rec_id 42 gives 300000042. A rec_id of 100000000 or more gives
						// ten digits, beyond int range, so the parse throws and the view gets no
						// id; the task then cannot find it.
						newImageS.setId(Integer.valueOf("3" + String.format("%08d", c.getInt(c.getColumnIndex("rec_id")))));
					}catch(Exception E) {}
					newImageS.setBackgroundColor(Color.parseColor("#effbfb"));  
					newImageS.setLayoutParams(new LayoutParams(TabletCategory.getDPI(200, metrics), TabletCategory.getDPI(200, metrics), 1.0f));
					mainLineLayoutImage.addView(newImageS);
					TextView newTextNameRec = new TextView(this);
					newTextNameRec.setTextSize(12);
					newTextNameRec.setTextColor(Color.BLACK);
					newTextNameRec.setBackgroundColor(Color.parseColor("#ddeded"));  
					newTextNameRec.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
					newTextNameRec.setText(c.getString(c.getColumnIndex("rec_name")));
					newTextNameRec.setLines(2);
					newTextNameRec.setTypeface(null, Typeface.ITALIC);
					newTextNameRec.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TabletCategory.getDPI(30, metrics)));
					mainLineLayoutImage.addView(newTextNameRec);
					TextView newTextCategoryRec = new TextView(this);
					newTextCategoryRec.setTextSize(10);
					newTextCategoryRec.setTextColor(Color.parseColor("#605a5d"));
					newTextCategoryRec.setBackgroundColor(Color.parseColor("#ddeded"));
					newTextCategoryRec.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.LEFT);
					newTextCategoryRec.setText(c.getString(c.getColumnIndex("category")));
					newTextCategoryRec.setLines(1);
					newTextCategoryRec.setPadding(10, 0, 0, 0);
					newTextCategoryRec.setTypeface(null, Typeface.ITALIC);
					newTextCategoryRec.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TabletCategory.getDPI(15, metrics)));
					mainLineLayoutImage.addView(newTextCategoryRec);
					LinearLayout mainLineLayout = new LinearLayout(this);
					LinearLayout mainLineLayoutState = new LinearLayout(this);
					mainLineLayoutState.setOrientation(LinearLayout.HORIZONTAL);						
					mainLineLayoutState.setGravity(Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);
					mainLineLayoutState.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TabletCategory.getDPI(15, metrics)));
					TextView newTextDateAddRec = new TextView(this);
					newTextDateAddRec.setTextSize(10);
					newTextDateAddRec.setTextColor(Color.parseColor("#605a5d"));
					newTextDateAddRec.setBackgroundColor(Color.parseColor("#ddeded"));
					newTextDateAddRec.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.LEFT);
					// The added date is shown only for recipes inside the 90-day window.
					if(new_rec == 1)
						newTextDateAddRec.setText(localResources.getString(R.string.text_info_full_6_small) + ": " + FormatDateView.format(dateX));
					else
						newTextDateAddRec.setText("");
					newTextDateAddRec.setLines(1);
					newTextDateAddRec.setPadding(2, 0, 2, 0);
					newTextDateAddRec.setTypeface(null, Typeface.ITALIC);
					newTextDateAddRec.setLayoutParams(new LayoutParams(TabletCategory.getDPI(80, metrics), TabletCategory.getDPI(15, metrics), 1.0f));
					mainLineLayoutState.addView(newTextDateAddRec);
					ImageView newImageState = new ImageView(this);
					// Utility.GetState picks the state icon resource from view_rec, favorite and
					// date_add_rec. onResume calls it again with the same columns to refresh this
					// view.
					newImageState.setImageResource(Utility.GetState(c.getInt(c.getColumnIndex("view_rec")), c.getInt(c.getColumnIndex("favorite")), c.getString(c.getColumnIndex("date_add_rec")), "H"));
					try {
						newImageState.setId(Integer.valueOf("4" + String.format("%08d", c.getInt(c.getColumnIndex("rec_id")))));
					}catch(Exception E) {}
					newImageState.setBackgroundColor(Color.parseColor("#ddeded"));  
					newImageState.setLayoutParams(new LayoutParams(TabletCategory.getDPI(60, metrics), TabletCategory.getDPI(15, metrics), 1.0f));
					mainLineLayoutState.addView(newImageState);
					TextView newTextTimeRec = new TextView(this);
					newTextTimeRec.setTextSize(10);
					newTextTimeRec.setTextColor(Color.parseColor("#605a5d"));
					newTextTimeRec.setBackgroundColor(Color.parseColor("#ddeded"));
					newTextTimeRec.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
					// Cooking time is shown only when it is positive, followed by the localized
					// unit in lower case.
					if(c.getInt(c.getColumnIndex("time")) > 0)
						newTextTimeRec.setText(String.valueOf(c.getInt(c.getColumnIndex("time"))) + " " + localResources.getString(R.string.text_info_full_7).toLowerCase());
					else
						newTextTimeRec.setText("");
					newTextTimeRec.setLines(1);
					newTextTimeRec.setPadding(0, 0, 5, 0);
					newTextTimeRec.setTypeface(null, Typeface.ITALIC);
					newTextTimeRec.setLayoutParams(new LayoutParams(TabletCategory.getDPI(60, metrics), TabletCategory.getDPI(15, metrics), 1.0f));
					mainLineLayoutState.addView(newTextTimeRec);
					mainLineLayoutImage.addView(mainLineLayoutState);
					mainLineLayoutImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
					mainLineLayoutImageRow.addView(mainLineLayoutImage);
					iCountRecipesInRow = iCountRecipesInRow + 1;
		    		// Five tiles complete a row, which is then added to the grid.
		    		if(iCountRecipesInRow == 5) {
		    			iCountRecipesInRow = 0;
						mainLineLayoutImageRow.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						llCategoryRecipesTabCategory.addView(mainLineLayoutImageRow);
		    		}
		    	}
		    }while(c.moveToNext());
		    // Pads the last partial row with blank tiles up to five, so all tiles share the row's
		    // weight equally. For example, 7 rows on a page give one full row, then 2 tiles plus 3
		    // blanks.
		    if(iCountRecipesInRow > 0 && iCountRecipesInRow < 5) {
		    	for(int i = iCountRecipesInRow; i < 5; i++) {
					LinearLayout mainLineLayoutImage = new LinearLayout(this);
					mainLineLayoutImage.setOrientation(LinearLayout.VERTICAL);						
					mainLineLayoutImage.setPadding(5, 0, 5, 10);
					ImageView newImageS = new ImageView(this);								
					newImageS.setImageResource(R.drawable.black);
					newImageS.setBackgroundColor(Color.parseColor("#ffffff"));  
					newImageS.setLayoutParams(new LayoutParams(TabletCategory.getDPI(200, metrics), TabletCategory.getDPI(200, metrics), 1.0f));
					mainLineLayoutImage.addView(newImageS);
					TextView newTextNameRec = new TextView(this);
					newTextNameRec.setTextSize(10);
					newTextNameRec.setTextColor(Color.BLACK);
					newTextNameRec.setBackgroundColor(Color.parseColor("#ffffff"));  
					newTextNameRec.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					newTextNameRec.setText("");
					newTextNameRec.setTypeface(null, Typeface.ITALIC);
					newTextNameRec.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TabletCategory.getDPI(35, metrics)));
					mainLineLayoutImage.addView(newTextNameRec);
					mainLineLayoutImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
					mainLineLayoutImageRow.addView(mainLineLayoutImage);						
		    	}
				mainLineLayoutImageRow.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				llCategoryRecipesTabCategory.addView(mainLineLayoutImageRow);
		    }
			isListLoadRecipes = true;
		}
		c.close();
		db.close();
		// Zero only when the query returned no rows; the message depends on whether a search is
		// active.
		if(iCountRecipes == 0) {
			LinearLayout mainLineLayoutImageRow1 = new LinearLayout(this);
			mainLineLayoutImageRow1.setOrientation(LinearLayout.HORIZONTAL);						
			mainLineLayoutImageRow1.setGravity(Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);  
			mainLineLayoutImageRow1.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
			LinearLayout mainLineLayoutImage = new LinearLayout(this);
			mainLineLayoutImage.setOrientation(LinearLayout.VERTICAL);						
			mainLineLayoutImage.setPadding(5, 0, 5, 10);
			ImageView newImageS = new ImageView(this);								
			newImageS.setImageResource(R.drawable.black);
			newImageS.setBackgroundColor(Color.parseColor("#effbfb"));  
			newImageS.setLayoutParams(new LayoutParams(TabletCategory.getDPI(200, metrics), TabletCategory.getDPI(200, metrics), 1.0f));
			mainLineLayoutImage.addView(newImageS);
			TextView newTextNameRec = new TextView(this);
			newTextNameRec.setTextSize(12);
			newTextNameRec.setTextColor(Color.BLACK);
			newTextNameRec.setBackgroundColor(Color.parseColor("#ddeded"));  
			newTextNameRec.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			if(isSearchWhere.trim().length() > 0)
				newTextNameRec.setText(localResources.getString(R.string.no_recipes));
			else
				newTextNameRec.setText(localResources.getString(R.string.no_recipes_category));
			newTextNameRec.setLines(2);
			newTextNameRec.setTypeface(null, Typeface.ITALIC);
			newTextNameRec.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TabletCategory.getDPI(30, metrics)));
			mainLineLayoutImage.addView(newTextNameRec);
			mainLineLayoutImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			mainLineLayoutImageRow1.addView(mainLineLayoutImage);						
			mainLineLayoutImageRow1.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			llCategoryRecipesTabCategory.addView(mainLineLayoutImageRow1);
		}else {
			// A page-down tile appears when rows remain past MaxRecId. With 250 rows, page 1 shows
			// 101 - 200 because 250 > 200, and page 2 shows 201 - 250 because 250 is not above
			// 300.
			if(iCountRecipes > MaxRecId) {
				LinearLayout mainLineLayoutImageRow1 = new LinearLayout(this);
				mainLineLayoutImageRow1.setOrientation(LinearLayout.HORIZONTAL);						
				mainLineLayoutImageRow1.setGravity(Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);  
				mainLineLayoutImageRow1.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
				LinearLayout mainLineLayoutImage = new LinearLayout(this);
				mainLineLayoutImage.setOrientation(LinearLayout.VERTICAL);						
				mainLineLayoutImage.setPadding(5, 0, 5, 10);
				mainLineLayoutImage.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	try {
							cancelTask();
			        		// Moves the window forward by one page and reloads.
			        		MinRecId = MinRecId + LimitRecipes;
			        		MaxRecId = MaxRecId + LimitRecipes;
			        		isListLoadRecipes = false;
				    		LoadFirstExecut();
			        	}catch(Exception E) {}
			        }
				});
				ImageView newImageS = new ImageView(this);								
				newImageS.setImageResource(R.drawable.page_down);
				newImageS.setBackgroundColor(Color.parseColor("#effbfb"));  
				newImageS.setLayoutParams(new LayoutParams(TabletCategory.getDPI(200, metrics), TabletCategory.getDPI(100, metrics), 1.0f));
				mainLineLayoutImage.addView(newImageS);
				TextView newTextNameRec = new TextView(this);
				newTextNameRec.setTextSize(12);
				newTextNameRec.setTextColor(Color.BLACK);
				newTextNameRec.setBackgroundColor(Color.parseColor("#ddeded"));  
				newTextNameRec.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				if(iCountRecipes > MaxRecId + LimitRecipes)
					newTextNameRec.setText(localResources.getString(R.string.page_down) + ": " + String.valueOf(MinRecId + LimitRecipes) + " - " + String.valueOf(MaxRecId + LimitRecipes));
				else
					newTextNameRec.setText(localResources.getString(R.string.page_down) + ": " + String.valueOf(MinRecId + LimitRecipes) + " - " + String.valueOf(iCountRecipes));
				newTextNameRec.setLines(2);
				newTextNameRec.setTypeface(null, Typeface.ITALIC);
				newTextNameRec.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TabletCategory.getDPI(30, metrics)));
				mainLineLayoutImage.addView(newTextNameRec);
				mainLineLayoutImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				mainLineLayoutImageRow1.addView(mainLineLayoutImage);						
				mainLineLayoutImageRow1.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				llCategoryRecipesTabCategory.addView(mainLineLayoutImageRow1);
			}
		}
		// Starts or relinks the task after the queue is filled. With an empty queue and mounted
		// storage, the task ends at once with 0.
		StartmyTask();
	}

	/**
	 * Runs after onCreate and on every return to this screen. It refreshes the basket icon and ads
	 * and, if a tile was tapped, reads that recipe again to redraw its state icon. It then
	 * restarts the downloads that the tap cancelled. If the view is not in this grid, the lookup
	 * fails and the inner catch skips it.
	 */
	@Override
	protected void onResume() {
		try {
			setCountProductBasket(ibShopBasketTabCategory);
			VisibleOrGonePub("onResume");
			if(iRecId > 0) {
		        SQLiteDatabase db = dbHelper.getWritableDatabase();
			    String selectQuery = "SELECT * FROM myrecipes WHERE rec_id = " + String.valueOf(iRecId) + " and language like '" + localResources.getString(R.string.language).trim() + "'  ";
		        Cursor c = db.rawQuery(selectQuery, null);
				if (c.moveToFirst()){
					do {
						try {
							// Uses the same id rule as the state icons built in LoadFirstExecut: 4
							// followed by the 8-digit rec_id.
							ImageView newImageState = (ImageView)findViewById(Integer.valueOf("4" + String.format("%08d", c.getInt(c.getColumnIndex("rec_id")))));
							newImageState.setImageResource(Utility.GetState(c.getInt(c.getColumnIndex("view_rec")), c.getInt(c.getColumnIndex("favorite")), c.getString(c.getColumnIndex("date_add_rec")), "H"));
						}catch(Exception E) {}
					}while(c.moveToNext());
				}
				c.close();
				db.close();
				StartmyTask();			
			}	    	
		}catch(Exception E) {
		}
		super.onResume();
	}

	/**
	 * Creates and executes a new task only when none exists or the current one was cancelled;
	 * otherwise the running one is kept. An AsyncTask runs only once, hence a fresh instance after
	 * a cancel. Either way, link attaches this activity and shows the progress panel.
	 */
	private void StartmyTask() {
	  	try {		
			if(myTask == null || myTask.isCancelled()){
				myTask = new MyTask();
				myTask.execute();
		  	}
	    	myTask.link(this);	
	  	}catch(Exception E) {
	    	myTask = null;
	  	}
	}

	/**
	 * cancel(false) does not interrupt a download in progress. doInBackground notices the cancel
	 * after the current image, and onCancelled then runs instead of onPostExecute.
	 */
	private void cancelTask() {
	  if(myTask != null) { myTask.cancel(false); }	  
	}

	/**
	 * Inner task that reads the outer queue through TabletCategory.this and updates views through
	 * the linked activity. It returns a status code: 3 when storage is not mounted, 5 on an
	 * exception, otherwise the code of the last attempted download (1 saved, 2 no network, 6 or 7
	 * failed), or 0 when nothing was attempted.
	 */
	class MyTask extends AsyncTask<Boolean, Integer, Integer> {	
		TabletCategory activity;
	    /**
	     * StartmyTask calls this on the UI thread right after execute, so it runs before any
	     * onProgressUpdate or onPostExecute. Both of those also run on the UI thread and
	     * dereference activity.
	     */
	    void link(TabletCategory act){
	    	activity = act; 
	    	activity.tvErrorMessageTabCategory.setVisibility(View.GONE);
	    	activity.llProgresVTabCategory.setVisibility(View.VISIBLE);
	    	activity.tvProgressBarTextTabCategory.setText(activity.localResources.getString(R.string.loading_chef_image));
	    }
	    @Override
	    protected void onPreExecute() {
		    super.onPreExecute();	    	
	    }
	    void unLink(){
	    	activity = null;
	    }
	    /**
	     * Runs off the UI thread. For each queued entry it creates
	     * folder/image/<date_add_rec>/<rec_id> under the external cache and downloads chef.jpg
	     * only if the file is absent. A null cache dir is caught, which leaves the path empty, so
	     * nothing is downloaded.
	     */
	    @Override
	    protected Integer doInBackground(Boolean... isTableModeMyTask) {
	    	int MyTaskFinal = 0;
	    	try {
		    	// Returns 3 when external storage is not mounted, before touching the queue.
		    	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		    		return 3;
		    	else if(TabletCategory.this.LoadedImageForCategory > 0) {
		    		String pathSdCard="";
		    		try {
		    			pathSdCard = TabletCategory.this.getExternalCacheDir().toString();
		    		}catch(Exception E) {
		    			pathSdCard = "";
		    		}
		            if(pathSdCard.length() > 0) {
				    	String path = pathSdCard + "/folder/image";				    	
				    	for(int i = 0; i < TabletCategory.this.LoadedImageForCategory; i++) {
				    		String RecId = TabletCategory.this.mImageLoaded[i][0];
				    		String DateAddRec = TabletCategory.this.mImageLoaded[i][1];
				    		File CreatePath = new File(path +  "/" + DateAddRec + "/" + Integer.valueOf(RecId));		    		
				    		CreatePath.mkdirs();
				    		File filename = new File(path +  "/" + DateAddRec + "/" + Integer.valueOf(RecId) +  "/chef.jpg");
				    		if (!filename.exists()) {
				    			// MyTaskFinal keeps only the last download's code, so a failure
				    			// followed by a success reports the success.
				    			MyTaskFinal = DownloadImage(RecId, isLanguage, DateAddRec, "chef", filename, 0);							
				    		}
				    		// Progress is the 0-based queue index, published even when the file
				    		// already existed.
				    		publishProgress(i);
				            // Cancellation is checked only between images.
				            if(isCancelled())
				            	return MyTaskFinal;   	
				    	}	    	
		            }
		    	}
		    }
		    catch(Exception e) {
		    	// Any exception, for example a non-numeric rec_id in Integer.valueOf, makes the
		    	// result 5.
		    	MyTaskFinal = 5;
		    }
	    	return MyTaskFinal;		    
	    }
	    /**
	     * Runs on the UI thread. The counter shows the index, so with 12 queued images it goes
	     * from 0 / 12 to 11 / 12. If the file now exists, it is shown in the tile whose id is 3
	     * followed by the 8-digit rec_id; any failure is ignored and the tile stays as it was.
	     */
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    	super.onProgressUpdate(values);
	    	activity.tvProgressBarTextTabCategory.setText(activity.localResources.getString(R.string.loading_chef_image) + ": " + String.valueOf(values[0]) + " / " + String.valueOf(TabletCategory.this.LoadedImageForCategory));
	    	try {
		    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {		    		
		            String path = TabletCategory.this.getExternalCacheDir().toString() + "/folder/image/" + TabletCategory.this.mImageLoaded[values[0]][1] + "/" + TabletCategory.this.mImageLoaded[values[0]][0] + "/chef.jpg";
		            File FileNameControlImage = new File(path);
		            if (FileNameControlImage.exists()){
		                ImageView newImageS = (ImageView)activity.findViewById(Integer.valueOf("3" + String.format("%08d", Integer.valueOf(TabletCategory.this.mImageLoaded[values[0]][0]))));
		            	ImageLoader imageLoader = ImageLoader.getInstance();
		                imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		            	imageLoader.displayImage("file://" + path, newImageS);
		            }
		    	}
	    	}catch(Exception E) {	    		
	    	}
	    }
	    /**
	     * Clears the task reference so that StartmyTask creates a new task next time, and drops
	     * the keep-screen-on flag set in onCreate. Codes 0 and 1 hide the panel and the error
	     * text. Codes 2, 3, 4 and 5 show a localized message, and other codes above 1 only hide
	     * the panel.
	     */
	    @Override
	    protected void onPostExecute(Integer result) {
	      	super.onPostExecute(result);
	    	activity.myTask = null;
	    	try {
	    		TabletCategory.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	}catch(Exception e) {
	    	}
	    	if(result <= 1) {
	    		activity.tvErrorMessageTabCategory.setText("");
	        	activity.tvErrorMessageTabCategory.setVisibility(View.GONE);
	        	activity.llProgresVTabCategory.setVisibility(View.GONE);
	    	}else {
	        	activity.llProgresVTabCategory.setVisibility(View.GONE);
	    		if(result == 2) {
	    			activity.tvErrorMessageTabCategory.setText(TabletCategory.this.localResources.getString(R.string.error_010));
	    			activity.tvErrorMessageTabCategory.setVisibility(View.VISIBLE);
	    		}
	    		if(result == 3) {
	    			activity.tvErrorMessageTabCategory.setText(TabletCategory.this.localResources.getString(R.string.error_006));
	    			activity.tvErrorMessageTabCategory.setVisibility(View.VISIBLE);
	    		}
	    		if(result == 4) {
	    			activity.tvErrorMessageTabCategory.setText(TabletCategory.this.localResources.getString(R.string.error_003));
	    			activity.tvErrorMessageTabCategory.setVisibility(View.VISIBLE);
	    		}
	    		if(result == 5) {
	    			activity.tvErrorMessageTabCategory.setText(TabletCategory.this.localResources.getString(R.string.error_009));
	    			activity.tvErrorMessageTabCategory.setVisibility(View.VISIBLE);
	    		}
	    	}
		}
		/**
		 * Ignores a cancelled task that is no longer the current one, so a newer task started by
		 * StartmyTask keeps its reference and its progress panel.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(activity.myTask != this)
				return;
	    	activity.myTask = null;
	    	activity.llProgresVTabCategory.setVisibility(View.GONE);
		}
	}	  

	/**
	 * Fetches one image over SOAP and writes it as a JPEG to filename. It returns 0 when RecId is
	 * the text 0 (no request is sent), 2 with no active connection, 6 if the call or decoding
	 * fails, 7 if writing fails and 1 on success.
	 */
	private int DownloadImage(String RecId, String Language, String DateRecipes ,String Type, File filename, Integer Number) {
		int ResultState = 0;
		if(RecId.compareTo("0") != 0) {
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo nInfo = cm.getActiveNetworkInfo(); 				
			if (nInfo != null && nInfo.isConnected()){
				try{
					SoapObject request = new SoapObject(iNAMESPACE, iMETHOD_NAME);
					// Request properties: a password string from resources, the recipe id,
					// language, date folder, image type and a number. Their names have to match
					// the service's parameters.
					request.addProperty("Password", localResources.getString(R.string.password));
			        request.addProperty("RecId", RecId);
			        request.addProperty("Language", Language);
			        request.addProperty("DateRecipes", DateRecipes);
			        request.addProperty("Type", Type);
			        request.addProperty("iNumber", Number);
			        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			        // dotNet true formats the envelope for a .NET web service.
			        envelope.dotNet = true;
			        envelope.setOutputSoapObject(request);
			        HttpTransportSE androidHttpTransport = new HttpTransportSE(iURL);
			        // This is a blocking network call. Only doInBackground calls this method, so
			        // it always runs off the UI thread.
			        androidHttpTransport.call(iSOAP_ACTION, envelope);
			        SoapObject response = (SoapObject)envelope.getResponse();
					// The Image property holds Base64 text. If the bytes are not a readable image,
					// bitMapImg is null, compress throws, and the inner catch handles it.
					byte[] decodedString = Base64.decode(response.getPropertyAsString("Image"), Base64.DEFAULT);
					Bitmap bitMapImg= BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					try{
						// The file exists as soon as the stream opens. On any write failure it is
						// deleted, so doInBackground's exists check retries it on the next run
						// instead of keeping a broken file.
						FileOutputStream out = new FileOutputStream(filename);
						try{
							bitMapImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
						}finally{
							out.close();
						}
						ResultState = 1;
					}
					catch(Exception e){
						filename.delete();
						ResultState = 7;
					}
			    }
				catch(Exception e){
					ResultState = 6;
				}					
			}
			else {
				ResultState = 2;
			}
		}		
		return ResultState;
	}

	/**
	 * Cancels downloads before finishing, using the slide-right animation as the opposite of the
	 * slide-left used when screens open.
	 */
	@Override
	public void onBackPressed() {
		cancelTask();
    	finish();
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Search opens the dialog without stopping downloads; back, collections, basket and the
	 * calorie table cancel the task first.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iibSearchTabCategory:
			ShowDialogSearch();
			break;
		case R.id.iibBackTabCategory:
		    cancelTask();
		    finish();
		    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		case R.id.iibOurColectioTabCategory:
			cancelTask();
			Intent intentOC = new Intent();							    
			intentOC.setClass(this, TabletOurCollections.class);
	        startActivity(intentOC);
	    	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);							    
			break;
		case R.id.iibShopBasketTabCategory:
			cancelTask();
			Intent intentSB = new Intent();							    
			intentSB.setClass(this, TabletShopBasket.class);
	        startActivity(intentSB);
	    	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);							    
			break;
		case R.id.iibTableTabCategory:
			cancelTask();
			Intent intentTC = new Intent();							    
			intentTC.setClass(this, TabletCalorii.class);
	        startActivity(intentTC);
	    	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);							    
			break;
		default: 
   		 	break;
		}
	}

	/**
	 * Search dialog state: datas backs the saved-criteria list through sAdapterS and is refilled
	 * in place by LoadDateSearchView; sArrayList backs the auto-complete suggestions.
	 */
	SimpleAdapter sAdapterS;
	ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	ArrayAdapter<String> aAdapter;
	ArrayList<String> sArrayList = new ArrayList<String>();

	/**
	 * Builds the search dialog. tvSearchBySearchTablet holds the current criterion type, and each
	 * value is saved with it as colum_name in mysearch. Every change to mysearch is followed by
	 * LoadDateSearchView, which refreshes the list, isSearchWhere and the button's match count. An
	 * exception while building is swallowed and no dialog appears.
	 */
	private void ShowDialogSearch() {
		try {
			final Dialog dialog = new Dialog(this);		    
			dialog.setContentView(R.layout.tablet_search);
			dialog.setTitle(localResources.getString(R.string.search));
			final TextView tvSearchBySearchTablet = (TextView)dialog.findViewById(R.id.itvSearchBySearchTablet);
			final ImageButton ibListSearchTablet = (ImageButton)dialog.findViewById(R.id.iibListSearchTablet);
	        ImageButton ibFullTrashSearchTablet = (ImageButton)dialog.findViewById(R.id.iibFullTrashSearchTablet);	        
	        final AutoCompleteTextView actvSearchBySearchTablet = (AutoCompleteTextView)dialog.findViewById(R.id.iactvSearchBySearchTablet);
	        ImageButton ibSearchButtonOkBySearchTablet = (ImageButton)dialog.findViewById(R.id.iibSearchButtonOkBySearchTablet);
			final ListView lvSimpleSearchTablet = (ListView)dialog.findViewById(R.id.ilvSimpleSearchTablet);
			final Button bSearchRecipesTablet = (Button)dialog.findViewById(R.id.ibSearchRecipesTablet);
			tvSearchBySearchTablet.setText(localResources.getString(R.string.search_by_name));
			sArrayList.clear();
			aAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, sArrayList);
			// Suggestions appear after one typed character. For search by name, no query is set,
			// so the list stays empty.
			actvSearchBySearchTablet.setThreshold(1);
			actvSearchBySearchTablet.setAdapter(aAdapter);
	        // Fills datas and recomputes isSearchWhere before the list adapter is bound.
	        LoadDateSearchView();
	    	String[] from = { ATTRIBUTE_SEARCH_VALUE, ATTRIBUTE_COLUM_NAME, ATTRIBUTE_ID_IMAGE };
	    	sAdapterS = new SimpleAdapter(this, datas, R.layout.item_search,
	    	        from, new int[] { R.id.itvSearchValue, R.id.itvColumName, R.id.iivMinus });
	    	lvSimpleSearchTablet.setAdapter(sAdapterS);			
	    	// Tapping a saved criterion deletes that exact (colum_name, search_value) pair, then
	    	// refreshes the list, the match count and the list height.
	    	lvSimpleSearchTablet.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
		        	try 
		        	{
						SimpleAdapter adapter = (SimpleAdapter) lvSimpleSearchTablet.getAdapter();
						@SuppressWarnings("unchecked")
						Map<String, Object> m = (Map<String, Object>) adapter.getItem(position);
						String colum_name = m.get(ATTRIBUTE_COLUM_NAME).toString();
						String search_value = m.get(ATTRIBUTE_SEARCH_VALUE).toString();
				    	SQLiteDatabase db = dbHelper.getWritableDatabase();  	
						db.delete("mysearch", "colum_name = ? and search_value = ?", new String[] { colum_name, search_value });
						db.close();
						// datas is the list the adapter holds, so notifyDataSetChanged shows the
						// refilled rows.
						bSearchRecipesTablet.setText(LoadDateSearchView());
				        sAdapterS.notifyDataSetChanged();
				        Utility.setListViewHeightBasedOnChildren(lvSimpleSearchTablet);
		        	}
		        	catch(Exception E) {
		        	}
				}
			});
			ibListSearchTablet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing a type reloads the suggestions. Category and Cuisine load groups
					// with at least one recipe in the current language. Composition loads product
					// names from product_en when the language resource is en and from product_ru
					// otherwise. Name leaves selectQuery empty, so the suggestions are cleared.
					final CharSequence[] items = {localResources.getString(R.string.search_by_name), localResources.getString(R.string.search_by_category), localResources.getString(R.string.search_by_cuisine), localResources.getString(R.string.search_by_composition)};
					AlertDialog.Builder builder = new AlertDialog.Builder(TabletCategory.this);
					builder.setTitle(R.string.search_by);
					builder.setItems(items, new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int item) {						    	
					    	sArrayList.clear();
					    	String selectQuery = ""; 
					    	if(items[item].toString().compareTo(localResources.getString(R.string.search_by_category))==0) {
						    	selectQuery = "SELECT value FROM mygroups WHERE Type like 'Category' AND count_recipes > 0 AND language like '"+ localResources.getString(R.string.language).trim() + "' ";
					    	}					    	
					    	if(items[item].toString().compareTo(localResources.getString(R.string.search_by_cuisine))==0) {
						    	selectQuery = "SELECT value FROM mygroups WHERE Type like 'Cuisine' AND count_recipes > 0 AND language like '"+ localResources.getString(R.string.language).trim() + "' ";
					    	}
					    	if(items[item].toString().compareTo(localResources.getString(R.string.search_by_composition))==0) {
						    	if(localResources.getString(R.string.language).compareTo("en") == 0)
						    		selectQuery = "SELECT product_en value FROM mytablecalories WHERE length(product_en) > 0 ORDER BY product_en ";
						    	else
						    		selectQuery = "SELECT product_ru value FROM mytablecalories WHERE length(product_ru) > 0 ORDER BY product_ru ";
					    	}
					    	if(selectQuery.length() > 0) {
						        SQLiteDatabase db = dbHelper.getWritableDatabase();
						        Cursor c = db.rawQuery(selectQuery, null);
								if (c.moveToFirst()){
									do {
										sArrayList.add(c.getString(c.getColumnIndex("value")));
									}while(c.moveToNext());
								}
								c.close();
								db.close();
					    	}
							aAdapter = new ArrayAdapter<String>(TabletCategory.this, android.R.layout.select_dialog_item, sArrayList);
							actvSearchBySearchTablet.setAdapter(aAdapter);						    	
					    	// The label becomes the colum_name stored with the next saved value.
					    	tvSearchBySearchTablet.setText(items[item]);
					    }
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});	    	
			ibFullTrashSearchTablet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SQLiteDatabase dbd = dbHelper.getWritableDatabase();
					// An empty where clause deletes every saved criterion.
					dbd.delete("mysearch", "", null);
					dbd.close();
					bSearchRecipesTablet.setText(LoadDateSearchView());
					sAdapterS.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(lvSimpleSearchTablet);
				}
			});
			ibSearchButtonOkBySearchTablet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Update-then-insert keeps one row per (colum_name, search_value), because
					// update returns 0 only when the pair is absent. Saving the same value twice
					// leaves one row. An empty entry shows a toast instead.
					if(actvSearchBySearchTablet.getText().length() > 0) {
				    	SQLiteDatabase db = dbHelper.getWritableDatabase();
				    	ContentValues cv = new ContentValues();
				    	cv.clear();
				    	cv.put("colum_name", tvSearchBySearchTablet.getText().toString());
				    	cv.put("search_value", actvSearchBySearchTablet.getText().toString());
						int r = db.update("mysearch", cv, "colum_name = ? and search_value = ?", new String[] { tvSearchBySearchTablet.getText().toString(), actvSearchBySearchTablet.getText().toString() });
						if(r == 0) {
							db.insert("mysearch", null, cv);
						}
						db.close();
				        String sSearchCountRec = LoadDateSearchView();
						bSearchRecipesTablet.setText(sSearchCountRec);
						sAdapterS.notifyDataSetChanged();
				        Utility.setListViewHeightBasedOnChildren(lvSimpleSearchTablet);
				        actvSearchBySearchTablet.setText("");
					}
					else {
						Toast.makeText(TabletCategory.this, localResources.getString(R.string.name_empty), Toast.LENGTH_LONG).show();
					}
				}
			});
			bSearchRecipesTablet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// isSearchWhere is the text that LoadDateSearchView built from mysearch.
					// NAME_CATEGORY is cleared so LoadFirstExecut falls past the named lists into
					// the search branch, and paging restarts at page 1.
					if(isSearchWhere.trim().length() > 0) {
						isListLoadRecipes = false;
						NAME_CATEGORY = "";
						MinRecId = 1;
						MaxRecId = LimitRecipes;
						LoadFirstExecut();
						dialog.dismiss();
					}
					else {
						Toast.makeText(TabletCategory.this, localResources.getString(R.string.search_is_null), Toast.LENGTH_LONG).show();
					}
				}
			});
			dialog.show();
		}catch(Exception E) {}
	}

	/**
	 * Refills datas from mysearch and rebuilds the static isSearchWhere from the same table. It
	 * returns the button label: the localized search word alone when no criteria exist, otherwise
	 * that word, a colon and the count of matching recipes, such as 12.
	 */
	private String LoadDateSearchView() {
		datas.clear();
	      String selectQuerySB ="SELECT * FROM mysearch";
	      SQLiteDatabase db = dbHelper.getWritableDatabase();
	      Cursor c = db.rawQuery(selectQuerySB, null);
		  if (c.moveToFirst()){
			  do {	
		    	ms = new HashMap<String, Object>();
		    	ms.clear();
		    	ms.put(ATTRIBUTE_COLUM_NAME, c.getString(c.getColumnIndex(ATTRIBUTE_COLUM_NAME)));
		    	ms.put(ATTRIBUTE_SEARCH_VALUE, c.getString(c.getColumnIndex(ATTRIBUTE_SEARCH_VALUE)));
		    	ms.put(ATTRIBUTE_ID_IMAGE, R.drawable.minus);
		        datas.add(ms);
			  }while(c.moveToNext());
		  }
	      c.close();
	      db.close();
	      // Side effect: this overwrites the text LoadFirstExecut reads, even if the dialog is
	      // later dismissed without a search.
	      isSearchWhere = GetWhereStringRecipes();
		    String sSearchCountRec = "";
		    if(isSearchWhere.trim().length() > 0) {
		    	SQLiteDatabase dbs = dbHelper.getWritableDatabase();
				int count_search_rec = 0;
			    String selectQuery = "SELECT count(*) count_search_rec FROM myrecipes WHERE " + isSearchWhere;
			    Cursor cs = dbs.rawQuery(selectQuery, null);
				if (cs.moveToFirst()) {
					do {
						count_search_rec = cs.getInt(cs.getColumnIndex("count_search_rec"));
					}while(cs.moveToNext());
				}
				cs.close();
				dbs.close();
				sSearchCountRec = localResources.getString(R.string.search) + ": " + String.valueOf(count_search_rec);
		    }
		    else {
		    	sSearchCountRec = localResources.getString(R.string.search);
		    }
		    return sSearchCountRec;
	}

	/**
	 * Builds the WHERE text. Values of the same type are ORed, the types are ANDed, and the
	 * language filter is added; the result is lower-cased to match the *_lower columns. Name soup,
	 * name pie and category dessert give roughly (rec_name_lower like '%soup%' OR rec_name_lower
	 * like '%pie%') AND (category_lower like '%dessert%') AND language like 'en'.
	 */
	private String GetWhereStringRecipes() {
		String sSearchByName = "";
		String sSearchByNameProduct = "";
		String sSearchByCategory = "";
		String sSearchByCuisine = "";
		String sSearchByComposition = "";
		String selectQuery = "SELECT * FROM mysearch ORDER BY colum_name";		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()){
			do {
				// Rows are matched by their stored label against the current localized labels, so
				// criteria saved under another language's labels match no branch.
				if(c.getString(c.getColumnIndex("colum_name")).compareTo(localResources.getString(R.string.search_by_name))==0) {
					if(sSearchByName.length() > 0)
						sSearchByName = sSearchByName + " OR ";
					// Single quotes are doubled, so a value such as it's stays inside the SQL
					// string literal.
					sSearchByName = sSearchByName + " rec_name_lower like '%"+c.getString(c.getColumnIndex("search_value")).replace("'", "''")+"%'";
				}
			    if(c.getString(c.getColumnIndex("colum_name")).compareTo(localResources.getString(R.string.search_by_category))==0) {
					if(sSearchByCategory.length() > 0)
						sSearchByCategory = sSearchByCategory + " OR ";
					sSearchByCategory = sSearchByCategory + " category_lower like '%"+c.getString(c.getColumnIndex("search_value")).replace("'", "''")+"%'";
			    }
			    if(c.getString(c.getColumnIndex("colum_name")).compareTo(localResources.getString(R.string.search_by_cuisine))==0) {
					if(sSearchByCuisine.length() > 0)
						sSearchByCuisine = sSearchByCuisine + " OR ";
					sSearchByCuisine = sSearchByCuisine + " kitchen_lower like '%"+c.getString(c.getColumnIndex("search_value")).replace("'", "''")+"%'";
			    }
			    if(c.getString(c.getColumnIndex("colum_name")).compareTo(localResources.getString(R.string.search_by_composition))==0) {
					if(sSearchByComposition.length() > 0)
						sSearchByComposition = sSearchByComposition + " OR ";
					sSearchByComposition = sSearchByComposition + " composition_lower like '%"+c.getString(c.getColumnIndex("search_value")).replace("'", "''")+"%'";
			    }
			}while(c.moveToNext());
		}
		c.close();
		db.close();
		String sSearchWhere = "";
		if(sSearchByName.length() > 0) {
			if(sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " (" + sSearchByName + ") ";
		}
		if(sSearchByNameProduct.length() > 0) {
			if(sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " (" + sSearchByNameProduct + ") ";
		}
		if(sSearchByCategory.length() > 0) {
			if(sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " (" + sSearchByCategory + ") ";
		}
		if(sSearchByCuisine.length() > 0) {
			if(sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " (" + sSearchByCuisine + ") ";
		}
		if(sSearchByComposition.length() > 0) {
			if(sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " (" + sSearchByComposition + ") ";
		}
		if(sSearchWhere.length() > 0) {
			// The language filter is added only when some criterion exists, so no saved rows give
			// an empty string, meaning no search.
			sSearchWhere = sSearchWhere.trim() + " AND language like '"+ localResources.getString(R.string.language).trim() + "' ";
		}	
		return sSearchWhere.toLowerCase();
	}

	/**
	 * Returns the tile image and queues downloads. It first tries the bundled drawable
	 * chef_<rec_id>. When the package_name resource differs from a fixed package name and that
	 * drawable decoded, it is returned at once. Otherwise the cached chef.jpg is decoded if
	 * present, or the pair is queued and the bundled image or null is returned. Any error,
	 * including running out of memory, gives null.
	 */
	private Bitmap SearchImage(String strRecId, String strDateAddRec) {
    	Bitmap bitmap = null; 
    	try  
    	{
        	try {
                bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("chef_" + strRecId, "drawable", getPackageName()));
        	}catch(OutOfMemoryError e){
        		bitmap = null;
        	}
        	catch(Exception e){
        		bitmap = null;
        	}
    		if (localResources.getString(R.string.package_name).compareTo("com.delicious.recipes") != 0 && bitmap != null) {
	        	try {
	                bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("chef_" + strRecId, "drawable", getPackageName()));
	                return bitmap;
	        	}catch(OutOfMemoryError e){
	        	}
	        	catch(Exception e){
	        	}
				return null;
    		}
	    	// The cache layout must match doInBackground: <external
	    	// cache>/folder/image/<date_add_rec>/<rec_id>/chef.jpg.
	    	String path = getExternalCacheDir().toString() + "/folder/image/" + strDateAddRec + "/" + strRecId + "/chef.jpg";
            File FileNameControlImage = new File(path);
            if(FileNameControlImage.exists()) {
            	try {
            		bitmap = BitmapFactory.decodeFile(FileNameControlImage.getAbsolutePath());
            	}catch(OutOfMemoryError e){
            		bitmap = null;
            	}
            	catch(Exception e){
            		bitmap = null;
            	}
            }
            else
            {
            	// Remember the image so the background task can download it
            	if(LoadedImageForCategory < 1000) {
            		mImageLoaded[LoadedImageForCategory][0] = strRecId;
            		mImageLoaded[LoadedImageForCategory][1] = strDateAddRec;
            		LoadedImageForCategory = LoadedImageForCategory + 1;
            	}
            }
    	}catch(OutOfMemoryError e){
    		bitmap = null;
    	}
    	catch(Exception e){
    		bitmap = null;
    	}
        return bitmap;
	}

	private void setCountProductBasket(ImageButton ivShopBasket) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
    	// The inner GROUP BY collapses repeated (comp_name, comp_type) pairs, so a product added
    	// twice counts once.
    	String selectQuery = "SELECT COUNT(*) CountProduct FROM (SELECT comp_name, comp_type FROM myshopbasket GROUP BY comp_name, comp_type) Gr ";		    
        Cursor c = db.rawQuery(selectQuery, null);
        String sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket", "drawable", getPackageName()));
		if (c.moveToFirst()){
			do {
				if(c.getInt(c.getColumnIndex("CountProduct")) == 1)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_01", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 2)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_02", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 3)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_03", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 4)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_04", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 5)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_05", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 6)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_06", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 7)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_07", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 8)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_08", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 9)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_09", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 10)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_10", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 11)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_11", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 12)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_12", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 13)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_13", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 14)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_14", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 15)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_15", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 16)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_16", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 17)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_17", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 18)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_18", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 19)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_19", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) == 20)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_20", "drawable", getPackageName()));
				if(c.getInt(c.getColumnIndex("CountProduct")) > 20)
					sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_not_limit", "drawable", getPackageName()));
			}while(c.moveToNext());
		}
		c.close();
		db.close();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage("drawable://" + sShopBasket, ivShopBasket);
	}	

    /**
     * Closes the helper when the screen stops; later queries reopen the database through
     * getWritableDatabase.
     */
    @Override
    protected void onStop() {
		try
        {
	    	dbHelper.close();		
        }
        catch(Exception E)
        {}
    	super.onStop();
    }	

    /**
     * System.gc is only a request to the runtime to collect garbage.
     */
    @Override
    protected void onDestroy() {
    	try {
	    	System.gc();
    	}catch(Exception E) {    		
    	}
    	super.onDestroy();
    }
}
