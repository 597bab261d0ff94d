/*
 * Runs a portrait settings screen for the recipe app: it binds its views, draws icons through the
 * Universal Image Loader and fills every label from a Resources object built for the language
 * stored in shared preferences. Taps on the language flags, the grouping radio buttons and the
 * image checkbox write to the preferences file named after the package with a "_preferences"
 * suffix, and the flag and radio taps also set PhoneMain.REFRESH to 1. VisibleOrGonePub controls a
 * banner ad and an on-demand interstitial, keeping a per-day view count and a next-allowed time in
 * the same file. It reads localResources, which only LoadDateListView assigns, and onResume reruns
 * it each time the screen returns.
 */
package com.bellarex.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PhoneOption extends Activity implements View.OnClickListener{

	/**
	 * Public and static, so the value is shared by every instance of this class and lives as long
	 * as the process.
	 */
	public static boolean isTabletMode = false; 	
	/**
	 * Set once isTablet has measured the screen, after which isTablet stops measuring and returns
	 * isTabletMode as it then stands.
	 */
	private static boolean isTabletModeDetermined = false;
	public static boolean isViewPub = true;
	/**
	 * Holds a "yyyyMMdd" string, compared as text with today's date in VisibleOrGonePub.
	 */
	public static String isViewPubDay = "";
	/**
	 * Holds an "HHmm" string, the earliest time of day at which the view-ads button is enabled
	 * again.
	 */
	public static String isViewPubTime = "";
	public static int isCountViewPubDay = 0;	
	
	DBHelper dbHelper;
	ImageLoader imageLoader;
	/**
	 * Resources built for the stored language by LoadDateListView and read by every label update,
	 * including those in VisibleOrGonePub and the toasts.
	 */
	Resources localResources;	
	
	public static boolean isRecipesGrouping = false;
	public static boolean isDownloadAllImageToRecipes = false;	
	public static String isLanguage = "";
	
	InterstitialAd mInterstitialAd;
	
	LinearLayout llPubBannerOption;
    AdView adView;
	
    TextView textOption;	
	ImageButton ibBackOption, ibShopBasketOption, ibTableOption, ibOurColectionOption;	
	ImageView ivChefOption, ivCookWithLoveOptMini, ivCookWithLoveOpt;
	ImageButton ibMainLanguageEnglish, ibMainLanguageRussian;
	RadioButton rbOptGroupingCaption, rbOptGroupingKitchen;
	CheckBox cbOptUploadAllImage;
	Button bViewAdsOpt;
	TextView textOptNameApp, textOptDescrip, textOptLangRec, textOptWellMet, 
			 textOptWellMetDesc, tOptGrouping, tOptUploadAllImage, textOptStateList, 
			 textOptStateDescript, tvIconDescOpt, tvTextIconFavoritOpt, 
			 tvTextIconCookLaterOpt, tvTextIconAlreadyCookedOpt, tvTextIconNewRecOpt,
			 tvTextIconViewedRecipesOpt, tvViewAdsDescOpt, tvViewAdsOpt;
	
	final String ATTRIBUTE_NAME_IMAGE = "image";
	final String ATTRIBUTE_NAME_TEXT = "text";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_option);
		
		// Locks this screen to portrait whatever the device rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
		
		dbHelper = new DBHelper(this);        		
        imageLoader = ImageLoader.getInstance();
        // Gives the shared ImageLoader a default configuration before any displayImage call below.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		textOption = (TextView) findViewById(R.id.idTextOption); 
		
		ibBackOption = (ImageButton) findViewById(R.id.iibBackOption);
		ibShopBasketOption = (ImageButton) findViewById(R.id.iibShopBasketOption);
	    ibTableOption = (ImageButton) findViewById(R.id.iibTableOption);
	    ibOurColectionOption = (ImageButton) findViewById(R.id.iibOurColectionOption);
	    
	    ivChefOption = (ImageView) findViewById(R.id.iivChefOption);
	    
	    textOptNameApp = (TextView) findViewById(R.id.idTextOptNameApp);
	    textOptDescrip = (TextView) findViewById(R.id.idTextOptDescrip);
	    
	    ivCookWithLoveOptMini = (ImageView) findViewById(R.id.iivCookWithLoveOptMini);
	    
		textOptWellMet = (TextView) findViewById(R.id.idTextOptWellMet);
		textOptWellMetDesc = (TextView) findViewById(R.id.idTextOptWellMetDesc);
	    
		textOptLangRec = (TextView) findViewById(R.id.idTextOptLangRec);
	    ibMainLanguageEnglish = (ImageButton) findViewById(R.id.iibMainLanguageEnglish);
	    ibMainLanguageRussian =	(ImageButton) findViewById(R.id.iibMainLanguageRussian);
	    
	    tOptGrouping = (TextView) findViewById(R.id.itOptGrouping);
	    rbOptGroupingCaption = (RadioButton) findViewById (R.id.irbOptGroupingCaption);
	    rbOptGroupingKitchen = (RadioButton) findViewById (R.id.irbOptGroupingKitchen);
	    
	    tOptUploadAllImage = (TextView) findViewById(R.id.itOptUploadAllImage);
	    cbOptUploadAllImage = (CheckBox) findViewById(R.id.icbOptUploadAllImage);
	    
	    tvViewAdsOpt = (TextView) findViewById(R.id.itvViewAdsOpt);
	    bViewAdsOpt = (Button) findViewById(R.id.ibViewAdsOpt);	    
	    tvViewAdsDescOpt = (TextView) findViewById(R.id.itvViewAdsDescOpt);
	    
	    textOptStateList = (TextView) findViewById(R.id.idTextOptStateList);
	    textOptStateDescript = (TextView) findViewById(R.id.idTextOptStateDescript);
	    
	    tvIconDescOpt = (TextView) findViewById(R.id.itvIconDescOpt);
	    tvTextIconFavoritOpt = (TextView) findViewById(R.id.itvTextIconFavoritOpt);
	    tvTextIconCookLaterOpt = (TextView) findViewById(R.id.itvTextIconCookLaterOpt);
	    tvTextIconAlreadyCookedOpt = (TextView) findViewById(R.id.itvTextIconAlreadyCookedOpt);
	    tvTextIconNewRecOpt = (TextView) findViewById(R.id.itvTextIconNewRecOpt);
	    tvTextIconViewedRecipesOpt = (TextView) findViewById(R.id.itvTextIconViewedRecipesOpt);
	    
	    ivCookWithLoveOpt= (ImageView) findViewById (R.id.iivCookWithLoveOpt);
	    
	    llPubBannerOption = (LinearLayout) findViewById(R.id.illPubBannerOption);
	    
    	ibMainLanguageEnglish.setOnClickListener(this);
    	ibMainLanguageRussian.setOnClickListener(this);
	    rbOptGroupingCaption.setOnClickListener(this);
	    rbOptGroupingKitchen.setOnClickListener(this);
	    
        imageLoader.displayImage("drawable://"+ getResources().getIdentifier("back", "drawable", getPackageName()), ibBackOption);
        imageLoader.displayImage("drawable://"+ getResources().getIdentifier("table", "drawable", getPackageName()), ibTableOption);       
        imageLoader.displayImage("drawable://"+ getResources().getIdentifier("ourcollection", "drawable", getPackageName()), ibOurColectionOption);
        
        // Chooses the basket icon from the number of distinct products in the basket table.
        setCountProductBasket(ibShopBasketOption);
        
        imageLoader.displayImage("drawable://"+ getResources().getIdentifier("ic_launcher", "drawable", getPackageName()), ivChefOption);
        
	    imageLoader.displayImage("drawable://"+ getResources().getIdentifier("cook_with_love", "drawable", getPackageName()), ivCookWithLoveOptMini);	    
	    
        imageLoader.displayImage("drawable://"+ getResources().getIdentifier("flag_usa", "drawable", getPackageName()), ibMainLanguageEnglish);
        imageLoader.displayImage("drawable://"+ getResources().getIdentifier("flag_russia", "drawable", getPackageName()), ibMainLanguageRussian);

       bViewAdsOpt.setOnClickListener(this); 
        
       cbOptUploadAllImage.setOnClickListener(this); 

	   ibBackOption.setOnClickListener(this);
	   ibShopBasketOption.setOnClickListener(this);
	   ibTableOption.setOnClickListener(this);
	   ibOurColectionOption.setOnClickListener(this);

       // VisibleOrGonePub reads localResources, which LoadDateListView assigns on the next line.
       // onResume, which the platform calls after onCreate, runs it again once localResources is
       // set.
       VisibleOrGonePub();       
	   LoadDateListView();
		
    }
    
    /**
     * Decides whether the banner ad is shown, sets the view-ads button's enabled state and
     * countdown text, and loads a fresh interstitial whose listener records each view. Any
     * exception is absorbed by the outer catch blocks, which skips the rest of the method without
     * a message.
     */
    public void VisibleOrGonePub()
    {    	
    	try {       
   	Calendar cCurrentDate = Calendar.getInstance();
    SimpleDateFormat FormatDate = new SimpleDateFormat ("yyyyMMdd");
   	String sCurrentDate = FormatDate.format(cCurrentDate.getTime());	   	
    SimpleDateFormat FormatDate1 = new SimpleDateFormat ("HHmm");
   	String sCurrentTime = FormatDate1.format(cCurrentDate.getTime());
   	   
   	// This name is the same file that PreferenceManager uses for the default shared preferences,
   	// so other screens reading defaults see these keys.
   	SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
	
	// Read with a default of true. A stored false keeps the banner hidden on every later run,
	// since nothing in this class writes true back.
	isViewPub = myPrefs.getBoolean("isViewPub", true);   	
	isViewPubDay = myPrefs.getString("isViewPubDay", "");
	isViewPubTime = myPrefs.getString("isViewPubTime", "0001");
	isCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0);
	// The count is per day: one stored for another day starts again at 0.
	if (sCurrentDate.compareTo(isViewPubDay) != 0)
		isCountViewPubDay = 0;
	
	// An empty stored time is treated as "0001", a time that on almost any current time makes the
	// difference below negative and enables the button.
	if (isViewPubTime.length() == 0)
		isViewPubTime = "0001";
	
	// at most three ad views per day
	if (isViewPubDay.length() > 0)
		if (sCurrentDate.compareTo(isViewPubDay) == 0)
			if (isCountViewPubDay >= 3)
				isViewPub = false;
	
   	// The banner container stays hidden until onAdLoaded fires, so a failed load leaves no empty
   	// strip on screen.
   	if (isViewPub)    	
    	{
    		llPubBannerOption.setVisibility(View.GONE);
        
   	    	adView = (AdView) findViewById(R.id.iAdViewOption);
       
   	    	AdRequest adRequest = new AdRequest.Builder().build();
       
   	    	adView.loadAd(adRequest);
       
   	    	adView.setAdListener(new AdListener() {
                 @Override
                 public void onAdLoaded() {
                	 llPubBannerOption.setVisibility(View.VISIBLE);
                 }
                
                 @Override
                 public void onAdLeftApplication() {
               }
                 
                 @Override
                 public void onAdClosed() {
             		// Closing the banner hides it, frees the AdView and stores isViewPub as false,
             		// so the banner stays off on later visits.
             		llPubBannerOption.setVisibility(View.GONE);			
             		
             		if (adView != null) {
             			adView.destroy();
             		}
                   
             		isViewPub = false;
                   
             		SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                    
                    SharedPreferences.Editor eddPub = myPrefs.edit();           
                    
                    eddPub.putBoolean("isViewPub", isViewPub);
                    eddPub.commit();
               }
               });        
    	}
   	else
   	{      		
   		llPubBannerOption.setVisibility(View.GONE);   		
   	}   
   	
   	try {
   		SimpleDateFormat FormatDate2 = new SimpleDateFormat ("HHmm");
   		Date Date1 = FormatDate2.parse(sCurrentTime);
   		Date Date2 = FormatDate2.parse(isViewPubTime);   		
 	   	// Both strings are parsed with the same "HHmm" format, so they fall on the same base day
 	   	// and their difference in milliseconds divided by 60000 gives minutes. For example,
 	   	// current "1405" and stored "1412" give 7, so the button is disabled with a 7-minute
 	   	// message.
 	   	int iMinute = (int)((Date2.getTime() - Date1.getTime())/60000);
 	   	 	   	    	   	
 	   	if (iMinute <= 0) {
	  		bViewAdsOpt.setEnabled(true);
	  		bViewAdsOpt.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
	  		bViewAdsOpt.setBackgroundResource(R.drawable.button_green_selector);
	  		tvViewAdsDescOpt.setText(localResources.getString(R.string.view_ads_desc));
 	   	}
 	   	else {
 	   		bViewAdsOpt.setEnabled(false);	
	  		bViewAdsOpt.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
	  		bViewAdsOpt.setBackgroundResource(R.drawable.button_gray_selector);  			
	  		// The text is looked up by a name built from the minute count, such as
	  		// view_ads_desc_activ_7_minuts. If no such string exists, getIdentifier returns 0,
	  		// getString throws, and the catch below shows the enabled state instead.
	  		String sValue = getString(getResources().getIdentifier("view_ads_desc_activ_" + iMinute + "_minuts", "string", getPackageName()));
	  		tvViewAdsDescOpt.setText(localResources.getString(R.string.view_ads_desc) + sValue);
 	   	}
   	}
   	catch (Exception e)
   	{
 	   	bViewAdsOpt.setEnabled(true);
 	   	bViewAdsOpt.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
 	   	bViewAdsOpt.setBackgroundResource(R.drawable.button_green_selector);
 	   	tvViewAdsDescOpt.setText(localResources.getString(R.string.view_ads_desc));
   	}
   	
  	// A new interstitial is built and loaded on every run, replacing the previous object. The
  	// view-ads button can only show it after loading finishes.
  	mInterstitialAd = new InterstitialAd(this);
  	        	
  	mInterstitialAd.setAdUnitId(localResources.getString(R.string.UnitIdFull));	  	        
  	AdRequest adRequest = new AdRequest.Builder().build();	  	        
  	mInterstitialAd.loadAd(adRequest);	  	        
  	mInterstitialAd.setAdListener(new AdListener() {                                                                                                                                              
               @Override
               public void onAdLeftApplication() {
             		// Leaving the app from the interstitial has the same effect as closing the
             		// banner: the banner is hidden, destroyed and switched off in preferences.
             		llPubBannerOption.setVisibility(View.GONE);			
             		
             		if (adView != null) {
             			adView.destroy();
             		}
                   
             		isViewPub = false;
                   
             		SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                    
                    SharedPreferences.Editor eddPub = myPrefs.edit();           
                    
                    eddPub.putBoolean("isViewPub", isViewPub);
                    eddPub.commit();
               }
               
               @Override
               public void onAdClosed() {
               	    // next ad view is allowed in 10 minutes
               	    Calendar cCurrentDate = Calendar.getInstance();
               	    // For example, a close at 14:05 stores "1415", which VisibleOrGonePub later
               	    // compares with the current time.
               	    cCurrentDate.add(Calendar.MINUTE, 10);
               	    SimpleDateFormat FormatDate1 = new SimpleDateFormat ("HHmm");
               	    String sCurrentTime = FormatDate1.format(cCurrentDate.getTime());
              	    // The count, started again at 0 on a new day by VisibleOrGonePub, goes up by
              	    // one here. It is persisted and shown in brackets on the button.
              	    isCountViewPubDay = isCountViewPubDay + 1;
                   SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
                    
                   SharedPreferences.Editor eddPub = myPrefs.edit();           
                    
                   eddPub.putBoolean("isViewPub", isViewPub);
                   // sCurrentDate is the date captured when VisibleOrGonePub ran, not re-read at
                   // close time.
                   eddPub.putString("isViewPubDay", sCurrentDate);
                   eddPub.putString("isViewPubTime", sCurrentTime);
                   eddPub.putInt("isCountViewPubDay", isCountViewPubDay);
                   eddPub.commit();
                    
            	   // Only the label changes here. The enabled state and countdown text are set by
            	   // the next run of VisibleOrGonePub.
            	   bViewAdsOpt.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
               }
    });
  	
    }
    catch (final NullPointerException e) {
    }
    catch (final Exception e) {
    }
    }    

    
    /**
     * Reloads the three settings from preferences, rebuilds localResources for the stored
     * language, counts recipes for that language and refreshes every label and check state. The
     * language buttons call it again, so the screen switches language without a restart.
     */
    public void LoadDateListView(){
    	
    SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);	    
    isLanguage = myPrefs.getString("isLanguage", "en");   
    	    	
    isRecipesGrouping = myPrefs.getBoolean("isRecipesGrouping", true);
    isDownloadAllImageToRecipes = myPrefs.getBoolean("isDownloadAllImageToRecipes", false);
    
    Resources res = getResources();
    
	Locale loc = new Locale(isLanguage);
	// Locale.setDefault changes the default for the whole process, not just this screen.
	Locale.setDefault(loc);
	Configuration config = new Configuration();
	config.locale = loc;
	// Labels are read through this object rather than getResources(), so they follow the stored
	// language even when it differs from the device locale.
	localResources = new Resources(res.getAssets(), res.getDisplayMetrics(), config);			
	
    int countrec = 0;
    
    SQLiteDatabase db = dbHelper.getWritableDatabase();	
 
    // Returns one row per language value with its recipe count. Only the row matching the current
    // language is kept below.
    String selectQuery = " SELECT language, count(*) count_rec  FROM myrecipes" +
    		 " GROUP BY language ";    					
                
    Cursor c = db.rawQuery(selectQuery, null);
      	
 	if (c.moveToFirst()) {
 		   	    
		int countrecColIndex = c.getColumnIndex("count_rec"); 
		int languageColIndex = c.getColumnIndex("language");

 		do {
 			// Matches rows against the localized R.string.language value. For example, rows (en,
 			// 120) and (ru, 95) with that value "ru" give countrec 95, and no matching row leaves
 			// countrec at 0.
 			if (c.getString(languageColIndex).compareTo(localResources.getString(R.string.language)) == 0)
 				countrec = c.getInt(countrecColIndex);
 	    } while (c.moveToNext());
 	}
 	c.close();
    // The database is closed here, after the cursor, because setCountProductBasket and later calls
    // open their own handle.
    db.close();
    
     textOption.setText(localResources.getString(R.string.option)); 
	 textOptNameApp.setText(localResources.getString(R.string.app_name));
     textOptDescrip.setText(localResources.getString(R.string.all_recipes));    
    
     textOptLangRec.setText(localResources.getString(R.string.recipes_lang));
 
     textOptWellMet.setText(localResources.getString(R.string.well_met));
     textOptWellMetDesc.setText(localResources.getString(R.string.well_met_desc));
		   	 
     tOptGrouping.setText(localResources.getString(R.string.recipes_group));
     rbOptGroupingCaption.setText(localResources.getString(R.string.grouping_caption));
     rbOptGroupingKitchen.setText(localResources.getString(R.string.grouping_cuisine));
     
     tOptUploadAllImage.setText(localResources.getString(R.string.photos_to_the_recipe));
	 cbOptUploadAllImage.setText(localResources.getString(R.string.loading_all_image));
	 
	 tvViewAdsOpt.setText(localResources.getString(R.string.disable_view_ads));
	 bViewAdsOpt.setText(localResources.getString(R.string.view_ads) + " ( " + isCountViewPubDay + " ) ");
	 tvViewAdsDescOpt.setText(localResources.getString(R.string.view_ads_desc));	 
    
	 if (isRecipesGrouping)
 		 rbOptGroupingCaption.setChecked(true);
 	 else
 		 rbOptGroupingKitchen.setChecked(true);
         
     if (isDownloadAllImageToRecipes)
    	 cbOptUploadAllImage.setChecked(true);
     else
   	     cbOptUploadAllImage.setChecked(false);
     
     // A count of 0 shows the state description followed by the internet-connection text. A
     // positive count shows the number and sets PhoneMain.REFRESH.
     if (countrec == 0)
     {
    	 textOptStateList.setText(localResources.getString(R.string.state_list));
         textOptStateDescript.setText(localResources.getString(R.string.state_descript) + "\n" + 
   				 localResources.getString(R.string.internet_conect));            
     }
     else 
     {
    	 textOptStateList.setText(localResources.getString(R.string.state_list));
         textOptStateDescript.setText(localResources.getString(R.string.count_recipe_list) + " " + countrec); 
        
         PhoneMain.REFRESH = 1;
     }  
     
 	ivCookWithLoveOpt.setVisibility(View.VISIBLE);    	
    // The drawable name ends with the localized R.string.language value, so each language needs
    // its own cook_with_love_ image.
    imageLoader.displayImage("drawable://"+ getResources().getIdentifier("cook_with_love_" + localResources.getString(R.string.language), "drawable", getPackageName()), ivCookWithLoveOpt);	    
	    
     tvIconDescOpt.setText(localResources.getString(R.string.icon_desc));
     tvTextIconFavoritOpt.setText(localResources.getString(R.string.s_favorite));
     tvTextIconCookLaterOpt.setText(localResources.getString(R.string.s_cook_later));
     tvTextIconAlreadyCookedOpt.setText(localResources.getString(R.string.s_already_cooked));
     tvTextIconNewRecOpt.setText(localResources.getString(R.string.s_new_rec));
     tvTextIconViewedRecipesOpt.setText(localResources.getString(R.string.s_viewed_recipes));

    }
    
    
    /**
     * Only stores the language code. Callers must call LoadDateListView afterwards for the screen
     * to change.
     */
    public void SaveDateOfBase(String lang){
        	
    SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);	      
     	    
    SharedPreferences.Editor edd = myPrefs.edit();
        
    edd.putString("isLanguage", lang);
        
    edd.commit();	 
    		
    };
    
    /**
     * Stores isTabletMode as false for 0 and true for any other value, then shows a restart toast
     * naming the chosen layout.
     */
    public void SaveDateOfBaseDising(int dising){
        	
    SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);	      
     	    
    SharedPreferences.Editor edd = myPrefs.edit();
        
    if (dising == 0) {
        edd.putBoolean("isTabletMode", false);	        
        
        Toast.makeText(this, localResources.getString(R.string.restart) + "\n" + localResources.getString(R.string.dising) + " " + 
        		localResources.getString(R.string.dising_tel), Toast.LENGTH_LONG).show();         
    }
    else {
    	edd.putBoolean("isTabletMode", true);	        
    	
        Toast.makeText(this, localResources.getString(R.string.restart) + "\n" + localResources.getString(R.string.dising) + " " + 
        		localResources.getString(R.string.dising_tab), Toast.LENGTH_LONG).show(); 
    }    
        
    edd.commit();	 
    		
    };
    
    /**
     * Closes the screen with the same slide-right animation as the back button instead of the
     * default transition.
     */
    public void onBackPressed() {
    	finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    };
    
	@Override
	public void onClick(View v) {
	  switch (v.getId()) {
	  
	  // The language is saved first, because LoadDateListView reads it back from preferences to
	  // rebuild localResources.
	  case R.id.iibMainLanguageEnglish:
		  SaveDateOfBase("en");
          LoadDateListView();
          PhoneMain.REFRESH = 1;          
     break;
	  
	  case R.id.iibMainLanguageRussian:
		  SaveDateOfBase("ru");
          LoadDateListView();
          PhoneMain.REFRESH = 1;
     break;
	
	  case R.id.iibBackOption:
		    finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);              
     break;	
     
	  case R.id.iibShopBasketOption:
    	    Intent intent = new Intent();
		    intent.setClass(this, PhoneShopBasket.class);
		    startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);    
     break;  
     
	  case R.id.iibTableOption:
          Intent intent2 = new Intent();
		  intent2.setClass(this, PhoneCalorii.class);
		  startActivity(intent2);
          overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
     break;	   
     
	  // Unlike the basket and table buttons, this one also finishes the settings screen, so back
	  // from the collection does not return here.
	  case R.id.iibOurColectionOption:
          Intent intent3 = new Intent();
	      intent3.setClass(this, PhoneOurCollections.class);
	      startActivity(intent3);
	      finish();	      
	      overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
     break;	
     
	  // The radio buttons write the grouping setting directly; LoadDateListView reads the same key
	  // to check the matching button.
	  case R.id.irbOptGroupingCaption:    		
  	      SharedPreferences myPrefs2 = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);	      
  	     
  	      SharedPreferences.Editor edd2 = myPrefs2.edit();
            
  	      edd2.putBoolean("isRecipesGrouping", true);
            
  	      edd2.commit();	
  	      
  	      PhoneMain.REFRESH = 1;
    break;  
    
	  case R.id.irbOptGroupingKitchen:    		
  	     SharedPreferences myPrefs3 = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);	      
  	     
  	     SharedPreferences.Editor edd3 = myPrefs3.edit();
            
  	     edd3.putBoolean("isRecipesGrouping", false);
            
  	     edd3.commit();	    		
  	     
  	     PhoneMain.REFRESH = 1;
    break;  
    
	  // The state is read after the click has toggled it. Only switching it on shows the restart
	  // toast.
	  case R.id.icbOptUploadAllImage:    		
	  	     SharedPreferences myPrefs4 = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);	      
	  	     
	  	     SharedPreferences.Editor edd4 = myPrefs4.edit();
	            
	  	     if (cbOptUploadAllImage.isChecked()){
	  	         edd4.putBoolean("isDownloadAllImageToRecipes", true);
	  	         Toast.makeText(this, localResources.getString(R.string.restart), Toast.LENGTH_LONG).show();	  	     }
	  	     else 
	  		     edd4.putBoolean("isDownloadAllImageToRecipes", false);
	            
	  	     edd4.commit();	    		
	  	     
	     break;  
    
	     case R.id.ibViewAdsOpt:	    
	    	 
	    	// Taps before the interstitial has finished loading do nothing.
	    	if (mInterstitialAd.isLoaded()) {
	    		mInterstitialAd.show();
	    	}    	 
	    	 
	     break;
	  }
	}
	
	/**
	 * Rerunning VisibleOrGonePub on each return updates the countdown, the count label and a fresh
	 * interstitial.
	 */
	protected void onResume() {
		
		VisibleOrGonePub();
		
		super.onResume();
	}
	
    /**
     * Shows a basket icon that reflects how many distinct name and type pairs are in the basket
     * table.
     */
    public void setCountProductBasket(ImageButton ivShopBasket) {
    	
        //**************************SHOP_BASKET*******************************************************    
        SQLiteDatabase db = dbHelper.getWritableDatabase();   
          
        // Counts distinct (comp_name, comp_type) pairs, so the same product entered twice with the
        // same type counts once. The query always returns exactly one row.
        String selectQuery = "SELECT COUNT(*) CountProduct FROM (SELECT comp_name, comp_type FROM myshopbasket GROUP BY comp_name, comp_type) Gr ";        
        
        Cursor c = db.rawQuery(selectQuery, null);
              	
        // The default plain icon stays when the count is 0.
        String sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket", "drawable", getPackageName()));                       

     	if (c.moveToFirst()) {
     		
	        do{         	
	        	
		       	// Counts 1 to 20 map to shop_basket_01 through shop_basket_20. For example, 3
		       	// pairs give shop_basket_03.
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 1)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_01", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 2)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_02", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 3)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_03", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 4)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_04", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 5)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_05", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 6)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_06", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 7)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_07", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 8)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_08", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 9)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_09", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 10)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_10", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 11)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_11", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 12)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_12", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 13)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_13", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 14)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_14", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 15)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_15", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 16)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_16", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 17)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_17", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 18)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_18", "drawable", getPackageName()));
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 19)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_19", "drawable", getPackageName()));		       	
		        
		       	if (c.getInt(c.getColumnIndex("CountProduct")) == 20)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_20", "drawable", getPackageName()));
		       	
		       	// Any count above 20 uses one shared icon.
		       	if (c.getInt(c.getColumnIndex("CountProduct")) > 20)
		        	sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_not_limit", "drawable", getPackageName()));
		       	
	        } while (c.moveToNext());
	        }
     	c.close();
     	db.close();     	

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	    imageLoader.displayImage("drawable://"+ sShopBasket, ivShopBasket);			     	        
    //************************END_SHOP_BASKET****************************************************************		            
    }
    
	
/**
 * Reports tablet mode only from Android 3.2 onward, where smallestScreenWidthDp exists. Older
 * versions always give false. The result is also written to the shared static field.
 */
public boolean SetDising() {
	
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
		
        isTabletMode = false;
	} else {
    	if (isTablet(this)) {
    		isTabletMode = true;
    	} else {
    		isTabletMode = false;
    	}
    }
	
	return isTabletMode;
}
 
public static boolean isTablet(Context context)
{
    // Only the first call measures the screen. Later calls return the cached isTabletMode, which
    // SetDising or other code may have changed since.
    if (!isTabletModeDetermined) {
       
    	try {
            // A smallest width of 600dp or more counts as a tablet. For example, 600 sets true,
            // while 360 leaves isTabletMode at its current value.
            if ((context.getResources().getConfiguration()).smallestScreenWidthDp >= 600) {
               
            	isTabletMode = true;
            }       	
        } catch (Exception e) {
        	
        	isTabletMode = false;
        }
       
        isTabletModeDetermined = true;                        
    }

    return isTabletMode;
}

/**
 * Closes the helper on every stop. getWritableDatabase in the methods above reopens it when the
 * screen runs them again.
 */
protected void onStop() {
  	try {	
  		dbHelper.close();
    } catch (Exception e) {
    }     
		super.onStop();
  }

@Override
protected void onDestroy()
{
  try
  {
    // Requests a garbage collection as the screen goes away. The JVM may ignore the request.
    System.gc();
  }
  catch (Exception e)
  {
  }
  super.onDestroy();
}
}
