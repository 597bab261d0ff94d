/*
 * Shows one recipe, chosen by the id and name in the starting intent, from local SQLite tables.
 * The screen has a facts block, an ingredient list whose rows toggle into a shopping basket, an
 * intro, numbered preparation steps with images, publisher links and cross-promotion.
 * LoadDateOfView renders everything and runs again whenever favourite, unlock or ad state changes.
 * VisibleOrGonePub decides which ads show and whether the ad button is cooling down, using
 * counters kept in shared preferences. For a recipe added in the last 90 days, preparation stays
 * hidden until an interstitial has been watched. Images missing from the external cache are
 * fetched by MyTaskCom from a SOAP service and swapped into placeholder views, reading the
 * iCountPrepar and EXIST_IMAGE values that LoadDateOfView fills in first.
 */
package com.bellarex.recipes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * The activity is its own click listener, so the toolbar buttons, the basket bulk actions, the ad
 * button and the mail icon all arrive in onClick and are told apart by view id. List rows, promo
 * images and the favourite dialog use their own anonymous listeners.
 */
public class PhoneComposition extends Activity implements OnClickListener { 
	//**********************************************
	private final String iNAMESPACE = "http://recipes-service.example/";
	/**
	 * Both SOAP methods share the namespace above and post to this endpoint. Each call pairs a
	 * method name with its matching SOAP action string, and both request kinds send the password
	 * string resource along with the recipe id, language and date.
	 */
	private final String iURL = "http://recipes-service.example/deliciousrecipes.asmx?wsdl";
	private final String iSOAP_ACTION = "http://recipes-service.example/GetImage";
	private final String iMETHOD_NAME = "GetImage";
	/**
	 * Bulk method, called when most images of a recipe are missing: one request returns every
	 * image of the recipe as a list of Name, Number and Image entries.
	 */
	private final String SA_GetImageMultiple = "http://recipes-service.example/GetImageMultiple";
	private final String MN_GetImageMultiple = "GetImageMultiple";
	/**
	 * Download task tied to this activity. The task sets it back to null when it finishes or is
	 * cancelled. It is handed to the next instance through onRetainNonConfigurationInstance and
	 * reclaimed in onCreate or by the refresh button.
	 */
	MyTaskCom myTaskCom;
	/**
	 * Keys of each ingredient row map. The from/to arrays in LoadDateOfView bind them to the row
	 * layout, and the click handlers and onResume read them back by the same keys, so renaming one
	 * means changing all of them.
	 */
	final String ATTRIBUTE_NAME_TEXT = "text";
	final String ATTRIBUTE_NAME_TEXT_ADD = "text_add";
	final String ATTRIBUTE_NAME_COUNT = "count";
	final String ATTRIBUTE_NAME_TYPE = "type";
	final String ATTRIBUTE_NAME_RECYCLE = "recycle";
	/**
	 * Key used only by the favourite dialog rows, holding the drawable id whose resource name
	 * decides the chosen state.
	 */
	final String ATTRIBUTE_NAME_IMAGE = "image";
	/**
	 * Recipe id from the intent. It is concatenated straight into SQL filters and cache paths, so
	 * it is expected to be a plain integer string; Integer.valueOf on it in the basket handlers
	 * relies on that too.
	 */
	String REC_ID = "";
	String REC_NAME = "";
	/**
	 * Taken from the last myrecipes row read by LoadDateOfView. It names the cache subfolder
	 * folder/image/<date>/<id>, so image paths are only correct after a render has run.
	 */
	String DATE_ADD_REC = "";
    DBHelper dbHelper;
    Resources localResources;
	/**
	 * Plain-text copy of the rendered recipe. LoadDateOfView rebuilds it from empty on each call,
	 * adding sections in screen order, and sendEmail sends it as the mail body.
	 */
	String EmailBody = "";
	/**
	 * Favourite state: 0 none, 1 favourite, 2 cook later, 3 already cooked. It is always written
	 * together with iViewRec and iViewPubNewRec, both to myrecipes and as a three-digit preference
	 * string.
	 */
	int iFavorid = 0;
	/**
	 * Set to 1, and saved, the first time LoadDateOfView shows the recipe unlocked.
	 */
	int iViewRec = 0;
	int iViewPubNewRec = 0; // 0 - не смотрел рекламу
	/**
	 * 1 when date_add_rec lies within the last 90 days. Together with iViewPubNewRec and
	 * iSingleView it decides whether preparation is shown or locked.
	 */
	int iNewRec = 0;
	/**
	 * Set to 1 when the ad button is pressed while online but no interstitial is loaded. It
	 * unlocks preparation for this activity instance only; nothing is stored.
	 */
	int iSingleView = 0;
    ImageButton ibBackComposition, ibShopBasketComposition, ibTableCaloriiComposition, ibFavoriteComposition, ibRefreshDownloadImageComposition,  ibAddAllShopBasketComposition, ibDellAllShopBasketComposition;
    TextView tvNameComposition, tvRecipesNameComposition, tvSendRecipesToMailComposition,tvIntroNameComposition, tvPreparationNameComposition, tvLockPreparDescComposition, tvIngredientsNameComposition,tvBonAppetitComposition, tvErrorMessageComposition;
    TextView tvPublisherMyAppComposition, tvPublisherComposition, tvLinkWebsiteComposition;
    LinearLayout llInstallAppComposition, llLockPreparComposition,llImageSendRecipesComposition, llCookWithLoveComposition, llComplexityComposition, llPreparationComposition, llIntroComposition, llPublisherMyAppComposition;
    ListView lvSimpleComposition; 
    ImageView ivImageMainComposition, ivImageSendRecipesComposition, ivImageIngredientsComposition, ivCookWithLoveComposition,  ivPublisherMyApp1Composition, ivPublisherMyApp2Composition, ivPublisherComposition;
	ProgressBar pbLoadedImageComposition;
	/**
	 * Language code read from preferences in LoadDateOfView, default "en". It is static and is
	 * read by MyTaskCom for image requests. It is also appended to REC_ID to form the per-recipe
	 * preference key, so the same recipe keeps separate flags per language.
	 */
	public static String isLanguage = "";
	ScrollView svScrollerComposition;
	TextView tvViewAdsComposition, tvViewAdsDescComposition;
	Button bViewAdsComposition;
	AdView adView, adViewR;
	/**
	 * Static copies of the ad preferences. isViewPub says whether banner ads are still shown.
	 * isViewPubDay (yyyyMMdd) and isViewPubTime (HHmm) record the day and the time of day after
	 * which the ad button may be used again. isCountViewPubDay counts interstitials watched that
	 * day.
	 */
	public static boolean isViewPub = true;
	public static String isViewPubDay = "";
	public static String isViewPubTime = "";
	public static int isCountViewPubDay = 0;
	/**
	 * Slot 0 marks that main.jpg was found in the cache, slots 1 onward the step images. A 1 means
	 * the image was shown from cache; a 0 means a placeholder is waiting for the download task.
	 * Fifty slots hold the main image and up to 49 steps.
	 */
	int[] EXIST_IMAGE = new int[50];
	/**
	 * Number of preparation steps rendered. The download task loops indexes 0 through this value,
	 * and the progress bar max is this plus one.
	 */
	int iCountPrepar = 0;
	/**
	 * Publisher number from the recipe row. It picks the pub<N> drawable and the link_<N> string
	 * by name.
	 */
	public static int PUB_ID = 0;
	//-------------
	int LOCAL_IMAGE = 0; //0 - не используем никакие изображения, 1 - используем Локальные, 3 - Memory Card не обнаружена
	/**
	 * Intent extra keys that callers fill. onCreate reads the id and the name; the date is taken
	 * from the database row instead.
	 */
	public static final String EXT_REC_ID = "rec_id";
	public static final String EXT_REC_NAME = "rec_name";
	public static final String EXT_DATE_ADD_REC = "date_add_rec";  
	//-------------
	LinearLayout llPubBanner;
	LinearLayout llPubRectangle;
	/**
	 * Recreated on every VisibleOrGonePub call. Its close and leave-app listeners either start a
	 * ten-minute cooldown or unlock the current recipe, depending on whether preparation was
	 * locked.
	 */
	InterstitialAd mInterstitialAd;
	//----
    ImageLoader imageLoader;
	/**
	 * Layout sizes for the views added in code: fact and step texts wrap their content, while
	 * lParamsRec would fill the parent width.
	 */
	int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
	int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
	DisplayMetrics metrics;


	/**
	 * Sets up the window, the image loader and the view fields, renders the recipe, then starts or
	 * reattaches the image download task. LoadDateOfView must run before the list listener is set
	 * and before the task starts, because it assigns lvSimpleComposition and fills iCountPrepar
	 * and EXIST_IMAGE.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState); 

		// The title feature must be requested before setContentView; the platform throws if it is
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		setContentView(R.layout.phone_composition);    
		 
		dbHelper = new DBHelper(this);
        imageLoader = ImageLoader.getInstance();
        
		// Uses a 2,000,000-byte FIFO memory cache and an unlimited disk cache in a Cache folder
		// under the external cache dir. If that dir is unavailable, getExternalCacheDir returns
		// null, toString throws, and the default configuration is used instead.
		try {
			File cacheDir = new File(getExternalCacheDir().toString()+ "/Cache");
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new FIFOLimitedMemoryCache(2000000)).discCache(new UnlimitedDiskCache(cacheDir)).build();
			imageLoader.init(config);
		} catch (Exception e) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
        //=========================
        
	    Bundle extras = getIntent().getExtras();
    	REC_ID = extras.getString(EXT_REC_ID); 
    	REC_NAME = extras.getString(EXT_REC_NAME); 

	    tvNameComposition = (TextView) findViewById(R.id.itvNameComposition); 
	    ibBackComposition = (ImageButton) findViewById(R.id.iibBackComposition);
	    ibShopBasketComposition = (ImageButton) findViewById(R.id.iibShopBasketComposition);
	    ibTableCaloriiComposition = (ImageButton) findViewById(R.id.iibTableCaloriiComposition);
	    ibFavoriteComposition = (ImageButton) findViewById(R.id.iibFavoriteComposition);
	    svScrollerComposition  = (ScrollView) findViewById(R.id.isvScrollerComposition);
	    
		tvErrorMessageComposition = (TextView) findViewById(R.id.itvErrorMessageComposition);
	    llInstallAppComposition  = (LinearLayout) findViewById(R.id.illInstallAppComposition);
	    ibRefreshDownloadImageComposition  = (ImageButton) findViewById(R.id.iibRefreshDownloadImageComposition);
	     
	    tvRecipesNameComposition = (TextView) findViewById(R.id.itvRecipesNameComposition);
	    ivImageMainComposition = (ImageView) findViewById(R.id.iivImageMainComposition); 
	    llComplexityComposition = (LinearLayout) findViewById(R.id.illComplexityComposition);
	    tvSendRecipesToMailComposition = (TextView) findViewById(R.id.itvSendRecipesToMailComposition);
	    llImageSendRecipesComposition = (LinearLayout) findViewById(R.id.illImageSendRecipesComposition);
	    ivImageSendRecipesComposition = (ImageView) findViewById(R.id.iivImageSendRecipesComposition);
	    
	    tvIntroNameComposition = (TextView) findViewById(R.id.itvIntroNameComposition);
	    llIntroComposition = (LinearLayout) findViewById(R.id.illIntroComposition);  
	    tvIngredientsNameComposition = (TextView) findViewById(R.id.itvIngredientsNameComposition);
	    ibAddAllShopBasketComposition = (ImageButton) findViewById(R.id.iibAddAllShopBasketComposition);
	    ibDellAllShopBasketComposition = (ImageButton) findViewById(R.id.iibDellAllShopBasketComposition);
	    ivImageIngredientsComposition = (ImageView) findViewById(R.id.iivImageIngredientsComposition);
	    
	    tvPreparationNameComposition = (TextView) findViewById(R.id.itvPreparationNameComposition);
	    llPreparationComposition = (LinearLayout) findViewById(R.id.illPreparationComposition);  
	    tvBonAppetitComposition = (TextView) findViewById(R.id.itvBonAppetitComposition);
	    llCookWithLoveComposition = (LinearLayout)findViewById(R.id.illCookWithLoveComposition);
	    ivCookWithLoveComposition = (ImageView)findViewById(R.id.iivCookWithLoveComposition);

	    llLockPreparComposition = (LinearLayout)findViewById(R.id.illLockPreparComposition);
	    tvLockPreparDescComposition = (TextView) findViewById(R.id.itvLockPreparDescComposition);
	    tvViewAdsComposition = (TextView)findViewById(R.id.itvViewAdsComposition);  
	    bViewAdsComposition = (Button)findViewById(R.id.ibViewAdsComposition);
	    tvViewAdsDescComposition = (TextView)findViewById(R.id.itvViewAdsDescComposition); 
	    
	    tvPublisherMyAppComposition = (TextView) findViewById(R.id.itvPublisherMyAppComposition);
	    llPublisherMyAppComposition = (LinearLayout) findViewById(R.id.illPublisherMyAppComposition);
	    ivPublisherMyApp1Composition = (ImageView) findViewById(R.id.iivPublisherMyApp1Composition);
	    ivPublisherMyApp2Composition = (ImageView) findViewById(R.id.iivPublisherMyApp2Composition);
	    
	    tvPublisherComposition = (TextView) findViewById(R.id.itvPublisherComposition);
	    tvLinkWebsiteComposition = (TextView) findViewById(R.id.itvLinkWebsiteComposition);
	    ivPublisherComposition = (ImageView) findViewById(R.id.iivPublisherComposition);
	    
	    pbLoadedImageComposition = (ProgressBar) findViewById(R.id.ipbLoadedImageComposition);
	    
        llPubBanner = (LinearLayout)findViewById(R.id.illPubBanner);
        llPubRectangle = (LinearLayout)findViewById(R.id.illPubRectangle);
        
	    // One listener for all of these buttons; onClick tells them apart by id, so each id here
	    // needs a matching case there.
	    ibBackComposition.setOnClickListener(this); 
	    ibShopBasketComposition.setOnClickListener(this); 
	    ibTableCaloriiComposition.setOnClickListener(this); 
	    ibFavoriteComposition.setOnClickListener(this); 
	    ibRefreshDownloadImageComposition.setOnClickListener(this); 
	    ivImageSendRecipesComposition.setOnClickListener(this);
	    ibAddAllShopBasketComposition.setOnClickListener(this); 
	    ibDellAllShopBasketComposition.setOnClickListener(this); 
		bViewAdsComposition.setOnClickListener(this); 
		
		// The banner container is made visible here, but VisibleOrGonePub hides it again at once
		// and only shows it once an ad actually loads.
		llPubBanner.setVisibility(View.VISIBLE);
		
		//-----------------
       	imageLoader.displayImage("drawable://"+getResources().getIdentifier("back", "drawable", getPackageName()), ibBackComposition);
       	imageLoader.displayImage("drawable://"+getResources().getIdentifier("table", "drawable", getPackageName()), ibTableCaloriiComposition);
       	imageLoader.displayImage("drawable://"+getResources().getIdentifier("favorit_delete2", "drawable", getPackageName()), ibFavoriteComposition);
		//-----------------
		setCountProductBasket(ibShopBasketComposition);
		VisibleOrGonePub();
		LoadDateOfView();

        //-------
        lvSimpleComposition.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	try {
            		// получаем нажатый пункт
            		double CompCount = 0;
            		SimpleAdapter adapter = (SimpleAdapter) lvSimpleComposition.getAdapter();
					Map m = (Map) adapter.getItem(position);
					String NameShopBasket = getResources().getResourceEntryName(Integer.valueOf(m.get(ATTRIBUTE_NAME_RECYCLE) .toString()));
					String CompName = m.get(ATTRIBUTE_NAME_TEXT) .toString();					
					
					String CompType = "";
					try {
	 					String strCount = m.get(ATTRIBUTE_NAME_COUNT) .toString(); 
						boolean existS = false;
						// количество может быть записано дробью, например "1/2"
						for (int y = strCount.length() - 1; y > 0; y = y - 1) {                
							if (strCount.substring(y, y + 1).compareTo("/") == 0) {
								existS = true;
								Double x1 = Double.valueOf(strCount.substring(0,y).toLowerCase().trim());
								Double x2 = Double.valueOf(strCount.substring(y+1, strCount.length()).toLowerCase().trim());
								CompCount = x1/x2;
							}							
						}
						if(existS==false) {
							CompCount = Double.valueOf(m.get(ATTRIBUTE_NAME_COUNT) .toString()); 								
						}
						CompType = m.get(ATTRIBUTE_NAME_TYPE) .toString(); 	
					} catch (Exception ex) {
						CompCount = 0;
					}
					// The list position doubles as comp_id. It matches count_comp used when the
					// list was built and the index used by onResume, so a basket row and its list
					// row always refer to the same ingredient.
					if(NameShopBasket.compareTo("shop_basket_del")==0) {
						m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
						delProductShopBasket(Integer.valueOf(REC_ID),position);
						setCountProductBasket(ibShopBasketComposition);
					} else if(NameShopBasket.compareTo("shop_basket_add")==0) {
						m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
						addProductShopBasket(Integer.valueOf(REC_ID),position,CompName,CompCount,CompType);	
						setCountProductBasket(ibShopBasketComposition);
					}  		
         		    // The row map was changed in place, so notifying the adapter is enough to
         		    // redraw the new icon without rebuilding the list.
         		    adapter.notifyDataSetChanged();
            	}catch (Exception ex) {
	           	}
            }
        });
        //-------        
		tvErrorMessageComposition.setVisibility(View.GONE);
		llInstallAppComposition.setVisibility(View.GONE);
		ibRefreshDownloadImageComposition.setVisibility(View.GONE);
	    // A task retained from a previous instance is reused, so a running download is not
	    // restarted; otherwise execute(true) starts a new one. link points the task's UI updates
	    // at this instance in both cases and shows the progress bar.
	    try {
	    	myTaskCom = (MyTaskCom) getLastNonConfigurationInstance();
	    }catch (Exception ex) {
	    	myTaskCom = null;
	    }
	    if (myTaskCom != null) { 
	    	pbLoadedImageComposition.setVisibility(View.VISIBLE);
	    } else { 
	    	myTaskCom = new MyTaskCom();
	    	myTaskCom.execute(true);
	    } 
	    myTaskCom.link(this);	 	     
	}

	
	   /**
	    * Loads the ad preferences, shows or hides the banner and rectangle ads, and sets the ad
	    * button's label and enabled state. It then prepares a fresh interstitial. Called from
	    * onCreate, onResume and after a one-off view. All exceptions are swallowed, so a failing
	    * step leaves the remaining views as they were.
	    */
	   public void VisibleOrGonePub() {
		   try {
			   		Calendar cCurrentDate = Calendar.getInstance();
			   		SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
		   		    // Dates are compared as yyyyMMdd strings, so string equality means the same
		   		    // calendar day.
		   		    final String sCurrentDate = FormatDate.format(cCurrentDate.getTime());   
		   		    SimpleDateFormat FormatDate1 = new SimpleDateFormat("HHmm");
		   		    String sCurrentTime = FormatDate1.format(cCurrentDate.getTime());   
		   		    
	    			SharedPreferences myPrefs;
	    			myPrefs = this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
	    			isViewPub = myPrefs.getBoolean("isViewPub", true);
	    			isViewPubDay = myPrefs.getString("isViewPubDay", "");
	    			// 0001 as the default time means no cooldown was stored. The button is then
	    			// enabled for nearly the whole day, because the current time is at or past it.
	    			isViewPubTime = myPrefs.getString("isViewPubTime", "0001");
	    			isCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0);
	    			// The count is per day: one stored for another day starts again at 0.
	    			if(sCurrentDate.compareTo(isViewPubDay)!=0) isCountViewPubDay = 0;

	    			// An empty stored time would fail the HHmm parse below, so it is replaced with
	    			// the same no-cooldown default.
	    			if(isViewPubTime.length()==0) isViewPubTime = "0001";
	    			
       		    	if(isViewPubDay.length()>0 && sCurrentDate.compareTo(isViewPubDay)==0) { //Дата равно сегодня  
       		    		// Three interstitials per day is the cap. From the third on, isViewPub is
       		    		// false for this run, which hides both banner ads below.
       		    		if(isCountViewPubDay>=3) { //сегодня уже смотрели 3 рекламные вставки
       		    			isViewPub = false; 
       		    		}
       				}
       		    	
 	    		    // Both containers stay hidden until their own ad reports loaded. Closing
 	    		    // either ad hides both, destroys both views and stores isViewPub false, so
 	    		    // later reads of that preference return false and banners stay off.
 	    		    if(isViewPub==true) {
	 	    		    	llPubBanner.setVisibility(View.GONE);
	 	 				    llPubRectangle.setVisibility(View.GONE);
	 	 				    adView = (AdView) findViewById(R.id.iAdViewComposition);
	    		   			AdRequest adRequest = new AdRequest.Builder().build();
           			    	adView.loadAd(adRequest);
           			    	adView.setAdListener(new AdListener() {
								@Override
								public void onAdLoaded() { 
									llPubBanner.setVisibility(View.VISIBLE);
								}
								@Override
								public void onAdClosed() { 
									llPubBanner.setVisibility(View.GONE);
									llPubRectangle.setVisibility(View.GONE);
	 			   		   		    if (adView!=null){
	 			   		   		    	adView.destroy();
									}
	 			   		   		    if (adViewR!=null){
	 			   		   		    	adViewR.destroy();
									}
									isViewPub = false;
	    			   				SharedPreferences myPrefs;
	    			   				myPrefs = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
	    			   				SharedPreferences.Editor eddPub = myPrefs.edit();
						    		eddPub.putBoolean("isViewPub", isViewPub);
									eddPub.commit();
								}
								@Override
								public void onAdLeftApplication() { 
								}
								
							});
           			    	//------------------
	 	                    adViewR = (AdView) findViewById(R.id.iAdViewCompositionRectangle);
    		   			    AdRequest adRequestR = new AdRequest.Builder().build();
           			    	adViewR.loadAd(adRequestR);
           			    	adViewR.setAdListener(new AdListener() {
								@Override
								public void onAdLoaded() { 
									llPubRectangle.setVisibility(View.VISIBLE);
								}
								@Override
								public void onAdClosed() { 
									llPubBanner.setVisibility(View.GONE);
									llPubRectangle.setVisibility(View.GONE);
	 			   		   		    if (adView!=null){
	 			   		   		    	adView.destroy();
									}
	 			   		   		    if (adViewR!=null){
	 			   		   		    	adViewR.destroy();
									}
									isViewPub = false;
	    			   				SharedPreferences myPrefs;
	    			   				myPrefs = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
	    			   				SharedPreferences.Editor eddPub = myPrefs.edit();
						    		eddPub.putBoolean("isViewPub", isViewPub);
									eddPub.commit();
								}
								@Override
								public void onAdLeftApplication() { 
								}
								
							});
				        } else {
				        	
				        	llPubBanner.setVisibility(View.GONE);
							llPubRectangle.setVisibility(View.GONE);
				        }
			    	   
			    	   // The cooldown countdown only applies when preparation is already open. For
			    	   // a locked new recipe the button stays plain and enabled, so the user can
			    	   // watch an ad to unlock it.
			    	   if(iNewRec==1 && iViewPubNewRec==1 || iNewRec==0 || iSingleView==1) {
			    	   	   try{
			    	   		SimpleDateFormat FormatDate2 = new SimpleDateFormat("HHmm");
			    	   		// Both times are parsed with the HHmm format, so they fall on the same
			    	   		// day and their difference is pure time of day. For stored 1430 and
			    	   		// now 1422, iMinute is 8: the button is disabled and the
			    	   		// view_ads_desc_activ_8_minuts text is appended. At 1435 the
			    	   		// difference is -5 and the button is enabled.
			    	   		Date Date1 = FormatDate2.parse(sCurrentTime); 
				    	   	Date Date2 = FormatDate2.parse(isViewPubTime); 
	
					    	int iMinute = (int) ((Date2.getTime() - Date1.getTime())/(1000*60));
					    	
				   		    if(iMinute<=0) { 
				   		    	bViewAdsComposition.setEnabled(true);
				   		    	bViewAdsComposition.setText(localResources.getString(R.string.view_ads)+" ( "+isCountViewPubDay+" ) ");   
				 				bViewAdsComposition.setBackgroundResource(R.drawable.button_green_selector);
				  				tvViewAdsDescComposition.setText(localResources.getString(R.string.view_ads_desc));
				   			} else {
				   			    bViewAdsComposition.setEnabled(false);
				   		    	bViewAdsComposition.setText(localResources.getString(R.string.view_ads)+" ( "+isCountViewPubDay+" ) "); 
				 				bViewAdsComposition.setBackgroundResource(R.drawable.button_gray_selector);
					    	   	// If no string exists for that minute count, getIdentifier returns
					    	   	// 0, getString throws, and the catch below enables the button
					    	   	// instead.
					    	   	String sValue = getString(getResources().getIdentifier("view_ads_desc_activ_"+iMinute+"_minuts", "string", getPackageName())); 
					    	   	tvViewAdsDescComposition.setText(localResources.getString(R.string.view_ads_desc)+sValue);
				   			}
	    		   		 } catch (Exception ex) {
	    	    		    	bViewAdsComposition.setEnabled(true);
	    			    	   	bViewAdsComposition.setText(localResources.getString(R.string.view_ads)+" ( "+isCountViewPubDay+" ) ");   
	    			 			bViewAdsComposition.setBackgroundResource(R.drawable.button_green_selector);
	    			    	   	tvViewAdsDescComposition.setText(localResources.getString(R.string.view_ads_desc));
		    		 	 } 
			    	   } else {
			    		   bViewAdsComposition.setEnabled(true);
		    		   	   bViewAdsComposition.setText(localResources.getString(R.string.view_ads));   
		 				   bViewAdsComposition.setBackgroundResource(R.drawable.button_green_selector);
		    		   	   tvViewAdsDescComposition.setText(""); 
			    	   }
			    	   
	    			// Prepare the Interstitial Ad
	    		   	mInterstitialAd = new InterstitialAd(this);
	    		   	// Insert the Ad Unit ID
	    		   	mInterstitialAd.setAdUnitId(localResources.getString(R.string.UnitIdFull)); 
	    		    AdRequest adRequest = new AdRequest.Builder().build();
	    		    // Load ad asynchronously.
	    		    mInterstitialAd.loadAd(adRequest); 
	    		    // Prepare an Interstitial Ad Listener
	    		    mInterstitialAd.setAdListener(new AdListener() {
	    		        @Override
	    		        public void onAdClosed() { 
	    		        	 	SharedPreferences myPrefs = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
							if(iNewRec==1 && iViewPubNewRec==1 || iNewRec==0) {
								
								Calendar cCurrentDate = Calendar.getInstance();
								// A close at 14:20 stores 1430. On the next VisibleOrGonePub the
								// minute difference against the current HHmm keeps the button
								// disabled until then.
								cCurrentDate.add(Calendar.MINUTE, 10); //Создам промежуток в 10 минут
								SimpleDateFormat FormatDate1 = new SimpleDateFormat("HHmm");
								String sCurrentTime = FormatDate1.format(cCurrentDate.getTime());
	    				    	isCountViewPubDay = isCountViewPubDay + 1;
	    				    	bViewAdsComposition.setText(localResources.getString(R.string.view_ads)+" ( "+isCountViewPubDay+" ) ");
	    				    	
	   				    		SharedPreferences.Editor eddPub = myPrefs.edit();
					    		eddPub.putBoolean("isViewPub", isViewPub);
					    		eddPub.putString("isViewPubDay", sCurrentDate);
					    		eddPub.putString("isViewPubTime", sCurrentTime);
					    		eddPub.putInt("isCountViewPubDay", isCountViewPubDay);
					    		eddPub.commit();
	    				    			    				    	
				    		} else {
	        	        	 	iViewPubNewRec = 1;
			   				 	bViewAdsComposition.setText(localResources.getString(R.string.view_ads));
			   					
			   				  	// Unlocking saves view_pub = 1 both in myrecipes and in the
			   				  	// preference keyed by recipe id plus language. The preference
			   				  	// holds three digits: favourite, viewed, ad-watched, so favourite
			   				  	// 2 gives "211". LoadDateOfView then reads view_pub back and shows
			   				  	// the preparation.
			   				  	ContentValues cv = new ContentValues();
		   				    	cv.put("view_rec", iViewRec);
		   				    	cv.put("view_pub", iViewPubNewRec);
			   				  	cv.put("favorite", iFavorid);
			   				  	// rec_id is written into the filter as literal text, while
			   				  	// rec_name goes through a bound argument. The trailing % makes it
			   				  	// a prefix match on the stored name.
			   				  	String strFilter = "rec_id = " + REC_ID.trim() + " and rec_name like ? ";
			   				  	// обновляем по id
			   				  	SQLiteDatabase db = dbHelper.getWritableDatabase(); 
			   				  	db.update("myrecipes", cv, strFilter, new String[] { REC_NAME.trim()+"%" });
			   				  	db.close();
			   				  	SharedPreferences.Editor edd = myPrefs.edit();
					    		edd.putString(REC_ID.trim()+isLanguage, iFavorid+""+iViewRec+""+iViewPubNewRec);
					    		edd.commit();
	        	        	 	LoadDateOfView();
				    		}
	    		        }
    				    @Override
    				    public void onAdLeftApplication() { 
    				    	llPubBanner.setVisibility(View.GONE);
							llPubRectangle.setVisibility(View.GONE);
							if (adView!=null){
	 			   		    	adView.destroy();
							}
							if (adViewR!=null){
    	 			   		    adViewR.destroy();
							}
		    		   		isViewPub = false;
		    		   		//Применяем изменения
		    		   		SharedPreferences myPrefs = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
			   				SharedPreferences.Editor eddPub = myPrefs.edit();
				    		eddPub.putBoolean("isViewPub", isViewPub);
							eddPub.commit();

    				    	if((iNewRec==1 && iViewPubNewRec==1 || iNewRec==0)==false) {
			        	        iViewPubNewRec = 1;
					    		ContentValues cv = new ContentValues();
			   				    	cv.put("view_rec", iViewRec);
			   				    	cv.put("view_pub", iViewPubNewRec);
				   				  	cv.put("favorite", iFavorid);
				   				  	String strFilter = "rec_id = " + REC_ID.trim() + " and rec_name like ? ";
				   				  	// обновляем по id
				   				  	SQLiteDatabase db = dbHelper.getWritableDatabase(); 
				   				  	db.update("myrecipes", cv, strFilter, new String[] { REC_NAME.trim()+"%" });
				   				  	db.close();
				   				  	SharedPreferences.Editor edd = myPrefs.edit();
						    		edd.putString(REC_ID.trim()+isLanguage, iFavorid+""+iViewRec+""+iViewPubNewRec);
						    		edd.commit();
			        	        	LoadDateOfView();
	 	    				    }
    				    }
    		    	});  
			  } catch(NullPointerException e) {
	           	} catch(Exception e){
	           	}
	   }
	   
	   /**
	    * Detaches the running task before handing it over, so it holds no reference to views that
	    * are being torn down; onCreate of the next instance relinks it. Returns null when no task
	    * is running.
	    */
	   @Override
	   public Object onRetainNonConfigurationInstance() { 
		   try {
			   myTaskCom.unLink();
		   } catch (Exception ex) {
		   } 
		   return myTaskCom;	    
	   }
	  
	    /**
	     * cancel(false) does not interrupt a download in progress. The loop stops at its next
	     * isCancelled check, and onCancelled then runs instead of onPostExecute.
	     */
	    private void cancelTask() { 
	    	if (myTaskCom != null) {
	    		myTaskCom.cancel(false);
	    	}
	    } 
	    
	    /**
	     * Fetches one image by type and number and writes it to filename as JPEG. Result codes: 1
	     * saved, 2 offline, 4 call or response failed, 0 when that failure concerns the ingredient
	     * image, 6 request could not be built, 7 file write failed. The code becomes the task
	     * result, and onPostExecute shows messages only for 2, 3 and 4.
	     */
	    private int DownloadImage(String RecId, String Language, String DateRecipes, String Type, File filename, Integer Number) {
	    	int ResultState = 0;
	    	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo  nInfo = cm.getActiveNetworkInfo();
	    	if (nInfo != null && nInfo.isConnected()) {
	    		try {
	    			SoapObject request = new SoapObject(iNAMESPACE, iMETHOD_NAME);
	    			request.addProperty("Password",localResources.getString(R.string.password));
	    			request.addProperty("RecId",RecId);
	    			request.addProperty("Language",Language);
	    			request.addProperty("DateRecipes",DateRecipes);
	    			request.addProperty("Type",Type);
	    			request.addProperty("iNumber",Number);
	    			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    			envelope.dotNet = true;
	    			envelope.setOutputSoapObject(request);
	    			HttpTransportSE httpTransport = new HttpTransportSE(iURL);
	    			try {
	    				httpTransport.call(iSOAP_ACTION, envelope); 
	    				SoapObject response = (SoapObject) envelope.getResponse(); 
	    						
	    				// The image arrives as a Base64 string in the Image property. It is
	    				// decoded to a bitmap and re-encoded at JPEG quality 100 rather than
	    				// written byte for byte. A payload that does not decode leaves the bitmap
	    				// null, so compress throws and the write path returns 7.
	    				byte[] decodedString = Base64.decode(response.getPropertyAsString("Image"), Base64.DEFAULT);
	    	            Bitmap bitMapImg = BitmapFactory.decodeByteArray(decodedString,0,decodedString.length);
    	            	FileOutputStream out = null;
		 	            try {
			 	            out = new FileOutputStream(filename);
			 	            bitMapImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
			 	            out.flush();
			 	            out.close();
			 	    		if(bitMapImg!=null) {
			   			    	bitMapImg.recycle();
			   			    }
		 		            ResultState = 1;
		 	       		} catch (Exception ex) { 
		 	       			// The stream is closed and the empty or broken file removed, so the
		 	       			// existence checks fetch the image again next time.
		 	       			try { out.close(); } catch (Exception exClose) { }
		 	       			filename.delete();
		 			    	ResultState = 7;
		 		    	}
	    	        } catch (Exception ex) { 
		    		    	//прервать, нельзя скачать изображение, исключением может быть ingredient.jpg, которого в старых версиях нет
		    		    	if(Type.compareTo("ingredient")==0) {
			    		    		ResultState = 0;
			    			} else {
			    				ResultState = 4;
			    			}
	    	        }
	    		} catch (Exception ex) { 
		    		ResultState = 6;
	    		}
	    	} else {
	    		ResultState = 2;
	    	}
	    	return ResultState;
	     }

	    /**
	     * Requests every image of the recipe in one call and saves each entry under Path. Number 0
	     * entries are saved as Name.jpg and others as Name_Number.jpg, so an entry named prepar
	     * with Number 3 becomes prepar_3.jpg, the name the per-step checks look for. Returns 1 if
	     * at least one file was written, 8 when offline, and otherwise 0, including when the call
	     * itself fails.
	     */
	    private int DownloadImageMultiple(String RecId, String Language, String DateRecipes, String Path) {
	    	int ResultState = 0;
	    	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo  nInfo = cm.getActiveNetworkInfo();
	    	if (nInfo != null && nInfo.isConnected()) {
	    		try {
	    			SoapObject request = new SoapObject(iNAMESPACE, MN_GetImageMultiple);
	    			request.addProperty("Password",localResources.getString(R.string.password));
	    			request.addProperty("RecId",RecId);
	    			request.addProperty("Language",Language);
	    			request.addProperty("DateRecipes",DateRecipes);
	    			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    			envelope.dotNet = true;
	    			envelope.setOutputSoapObject(request);
	    			HttpTransportSE httpTransport = new HttpTransportSE(iURL);
	    			   
	    			httpTransport.call(SA_GetImageMultiple, envelope); 
	    			SoapObject response = (SoapObject) envelope.getResponse();
	    			SoapObject result_image = (SoapObject)response.getProperty("Image");
	    			
	    			for (int iImageMultiple = 0; iImageMultiple < result_image.getPropertyCount(); iImageMultiple++) {
	    				SoapObject result_image_multiple = (SoapObject)result_image.getProperty(iImageMultiple);
	    				File FileName = null;
	    				if(Integer.valueOf(result_image_multiple.getPropertyAsString("Number"))==0) {
	    					// The chef image is kept only when the package_name string resource
	    					// equals one fixed package name. Otherwise FileName stays null and the
	    					// entry is skipped below.
	    					if(result_image_multiple.getPropertyAsString("Name").compareTo("chef")==0) {
	    						if(localResources.getString(R.string.package_name).compareTo("com.delicious.recipes")==0) {
	    							FileName = new File(Path+"/"+result_image_multiple.getPropertyAsString("Name")+".jpg");
	    						}
	    					} else {
	    						FileName = new File(Path+"/"+result_image_multiple.getPropertyAsString("Name")+".jpg");
		    				}	
	    					
	    				} else {
		    				FileName = new File(Path+"/"+result_image_multiple.getPropertyAsString("Name")+"_"+result_image_multiple.getPropertyAsString("Number")+".jpg");
	    				}
	    				
	    				// Names from the response are joined into a path, so each target must
	    				// resolve inside Path. A name containing "../" lands outside and is
	    				// dropped without writing.
	    				if(FileName!=null && isInsideFolder(new File(Path), FileName)) {
		    				byte[] decodedString = Base64.decode(result_image_multiple.getPropertyAsString("Image"), Base64.DEFAULT);
		    				Bitmap bitMapImg = BitmapFactory.decodeByteArray(decodedString,0,decodedString.length);
		    				FileOutputStream out = null;
		    				try {
			    					out = new FileOutputStream(FileName);
			    					bitMapImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
			    					out.flush();
			    					out.close();
					    			if(bitMapImg!=null) {
					    				bitMapImg.recycle();
					    			}
					    			ResultState = 1;
		    				} catch (Exception ex) {
		    					// As in DownloadImage: no empty or broken file is left to pass as cached.
		    					try { out.close(); } catch (Exception exClose) { }
		    					FileName.delete();
		    				}
		    			}
		    		}
	    		} catch (Exception ex) { 
	    		}
	    	} else {
	    		ResultState = 8;
	    	}
	    	return ResultState;
	     }	    

	    /**
	     * Compares canonical paths, which resolve ".", ".." and symbolic links. The trailing
	     * separator is required so that a folder /a/img does not count /a/img2/x.jpg as inside.
	     * Any IOException while resolving counts as outside.
	     */
	    private static boolean isInsideFolder(File folder, File file) {
	    	try {
	    		String folderPath = folder.getCanonicalPath();
	    		String filePath = file.getCanonicalPath();
	    		return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
	    	} catch (IOException ex) {
	    		return false;
	    	}
	    }
	    		 	
		/**
		 * Rebuilds every recipe section from the database and the image cache, and recomputes the
		 * lock and favourite fields the rest of the activity uses. It applies the saved language
		 * first, so all text comes from localResources. Each container it fills is cleared or its
		 * adapter replaced, so repeated calls do not pile up rows. One writable connection serves
		 * all queries and is closed after the promo query.
		 */
		public void LoadDateOfView() {
		    svScrollerComposition.fullScroll(View.FOCUS_UP);
		    svScrollerComposition.pageScroll(View.FOCUS_UP);
	 		Resources baseResources = getResources();
		    SharedPreferences myPrefs;
			myPrefs = this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
			isLanguage = myPrefs.getString("isLanguage", "en");
			Locale locale = new Locale(isLanguage);
		    // Locale.setDefault changes the process-wide default. localResources is a separate
		    // Resources object with the chosen locale, while getResources() still returns the
		    // activity's own, which is used here only for identifier lookups.
		    Locale.setDefault(locale);
		    Configuration config = new Configuration();
		    config.locale = locale;
		  	localResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), config);
			
		    tvNameComposition.setText(localResources.getString(R.string.pre_name));
		    
		    String selectQuerySB = "SELECT * FROM myshopbasket WHERE rec_id = "+REC_ID.trim();
        	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	    // Marks which list positions of this recipe already sit in the basket. comp_id is the
    	    // row's list position and must be below 100 to fit this array.
    	    Cursor csb = db.rawQuery(selectQuerySB, null);
    	    int[] mCompId = new int[100];
    	    for (int i = 0; i < 100; i++) mCompId[i] = 0;
    	    if (csb.moveToFirst()) {
				do {
					mCompId[csb.getInt(csb.getColumnIndex("comp_id"))] = 1;
				} while (csb.moveToNext());
			}
    	    csb.close();

     	    // rec_id is compared as a quoted literal and the name as a bound prefix pattern.
     	    // Normally one row matches. If several match, later rows overwrite the header fields
     	    // and facts, while their ingredient rows keep adding to data.
     	    String selectQuery = "SELECT * "; 
      	    selectQuery += "FROM ";
       	    selectQuery += "myrecipes "; 
       	    selectQuery += "WHERE ";
       	    selectQuery += "rec_id = '"+REC_ID.trim()+"' and ";
       	    selectQuery += "rec_name like ?  ";
       	    
        	Cursor c = db.rawQuery(selectQuery, new String[] { REC_NAME.trim()+"%" });
        	
        	LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        	LinearLayout.LayoutParams lParamsRec = new LinearLayout.LayoutParams(matchParent, wrapContent);
 			
        	ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			Map<String, Object> m;
        	EmailBody = "";
        	if (c.moveToFirst()) {
        		int recnameColIndex = c.getColumnIndex("rec_name");
        		int favoriteColIndex = c.getColumnIndex("favorite");
        		int view_recColIndex = c.getColumnIndex("view_rec");
        		int view_pubColIndex = c.getColumnIndex("view_pub");
        		int compositionColIndex = c.getColumnIndex("composition");
        		int dateAddRecColIndex = c.getColumnIndex("date_add_rec");
        		do {
        			       			
        			// PUB_ID and DATE_ADD_REC come from the row and stay set for the task, the
        			// publisher links and the cache paths.
        			PUB_ID = c.getInt(c.getColumnIndex("pub_id"));
        			DATE_ADD_REC = c.getString(dateAddRecColIndex);
                	
                	try { 
	                    tvRecipesNameComposition.setText(c.getString(recnameColIndex)); 
                	} catch (Exception ex) { 	
                		tvRecipesNameComposition.setText(""); 
                	}
	    	        
  					iViewRec = c.getInt(view_recColIndex); 
    	        	iViewPubNewRec = c.getInt(view_pubColIndex);	    		
   				  	iNewRec = 0; // обнуляем значение, что это не новый рецепт
	    	        //----- новым считается рецепт, добавленный за последние 90 дней
        	    	Calendar sDate90 = Calendar.getInstance();
       	    		sDate90.add(Calendar.DAY_OF_MONTH, -90);
		    	    SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
          			try {
          				if(c.getString(dateAddRecColIndex).length()>0) {
          					Date dateX = FormatDate.parse(c.getString(dateAddRecColIndex));
              				Date dateY = FormatDate.parse(FormatDate.format(sDate90.getTime()));
              			   	if(dateX.compareTo(dateY)>=0) {
              			   		iNewRec = 1;	    			 
              			   	} else iNewRec = 0;
          				} else iNewRec = 0;
               		} catch (Exception exDate) {
      			    	iNewRec = 0;
               		}
        	        //-----					  
  				  	
        			iFavorid = c.getInt(favoriteColIndex); 
	    			
                	String sFavorit = "";
	        			// Favourite value 1, 2 or 3 picks its toolbar icon; any other value shows
	        			// the not-favourite icon.
	        			if(c.getInt(favoriteColIndex)==1) { 
		             		sFavorit = getResources().getIdentifier("favorit_add2", "drawable", getPackageName()) + "";
	    	    		} else if(c.getInt(favoriteColIndex)==2) { 
	    	    			sFavorit = getResources().getIdentifier("cook_later", "drawable", getPackageName()) + "";
	    	    		} else if(c.getInt(favoriteColIndex)==3) { 
	    	    			sFavorit = getResources().getIdentifier("already_cooked_white", "drawable", getPackageName()) + "";
	    	    		} else {
	        				sFavorit = getResources().getIdentifier("favorit_delete2", "drawable", getPackageName()) + "";
	                	}
	    	        	
	                	imageLoader.displayImage("drawable://"+sFavorit, ibFavoriteComposition);
	                	
	                	llComplexityComposition.removeAllViews();
	
						try {
		        			// Appending ";" ends the last item with a separator, and collapsing
		        			// ";;" removes the doubled separator when the value already ended in
		        			// one. "Soup;Dinner" becomes "Soup;Dinner;" and yields the lines "*
		        			// Soup" and "* Dinner". A null category makes the concatenation the
		        			// text "null;", which is shown as one item.
		        			String strCategory = c.getString(c.getColumnIndex("category"))+";"; 
			        		strCategory = strCategory.replace(";;", ";");
			        		
			                TextView newTextCategory = new TextView(this);
		 		        	newTextCategory.setTextSize(14);
				        	newTextCategory.setTextColor(Color.parseColor("#605a5d"));
				        	newTextCategory.setPadding(10, 0, 10, 0);
				        	newTextCategory.setText(localResources.getString(R.string.text_info_category)+": ");
				        	EmailBody = localResources.getString(R.string.text_info_category)+": ";
				        	llComplexityComposition.addView(newTextCategory,lParams);
				        	
				        	String strParcerCategory ="";
			                for (int j = 0; j < strCategory.length(); j++) { 
			    				if(strCategory.substring(j,j+1).compareTo(";")==0) {
			    					
					                TextView newTextParcerCategory = new TextView(this);
							        newTextParcerCategory.setTextSize(14);
   						        	newTextParcerCategory.setTextColor(Color.parseColor("#605a5d"));
					        	    newTextParcerCategory.setPadding(10, 0, 10, 0);
					        	    newTextParcerCategory.setText("* "+strParcerCategory.trim().replace(";", ""));
					        	    EmailBody = EmailBody+"\n"+"* "+strParcerCategory.trim().replace(";", "");
						            llComplexityComposition.addView(newTextParcerCategory,lParams); 
						            strParcerCategory = "";
			    				} else {
			    					strParcerCategory = strParcerCategory + strCategory.substring(j,j+1);
			    				}	
			                }
			                EmailBody = EmailBody+"\n";
			                
	    				} catch (Exception ex) { 
	    				}
		                
		                // Cuisine uses the same split-and-bullet scheme as the category, but only
		                // when the column is non-empty.
		                if(c.getString(c.getColumnIndex("kitchen")).length()>0) {
		        			try {
			        			String strCuisine = c.getString(c.getColumnIndex("kitchen"))+";"; 
				        		strCuisine = strCuisine.replace(";;", ";");

				                TextView newTextKitchen = new TextView(this);
			 		        	newTextKitchen.setTextSize(14);
					        	newTextKitchen.setTextColor(Color.parseColor("#605a5d"));
					        	newTextKitchen.setPadding(10, 0, 10, 0);
					        	newTextKitchen.setText(localResources.getString(R.string.text_info_kitchen)+": ");
					        	EmailBody = EmailBody+"\n"+localResources.getString(R.string.text_info_kitchen)+": ";
					        	llComplexityComposition.addView(newTextKitchen,lParams);
					        	
					        	String strParcerCuisine ="";
				                for (int j = 0; j < strCuisine.length(); j++) { 
				    				if(strCuisine.substring(j,j+1).compareTo(";")==0) {
				    					
						                TextView newTextParcerCuisine = new TextView(this);
								        newTextParcerCuisine.setTextSize(14);
	   						        	newTextParcerCuisine.setTextColor(Color.parseColor("#605a5d"));
						        	    newTextParcerCuisine.setPadding(10, 0, 10, 0);
   						        	    newTextParcerCuisine.setText("* "+strParcerCuisine.trim().replace(";", ""));
						        	    EmailBody = EmailBody+"\n"+"* "+strParcerCuisine.trim().replace(";", "");
							            llComplexityComposition.addView(newTextParcerCuisine,lParams); 
							            strParcerCuisine = "";
				    				} else {
				    					strParcerCuisine = strParcerCuisine + strCuisine.substring(j,j+1);
				    				}	
				                }
				                EmailBody = EmailBody+"\n";
		    				} catch (Exception ex) { 
		    				}
		                }

		                // Each fact is added only when present: complexity when non-empty (shown
		                // upper-cased), and time, servings and calories when above zero. The same
		                // lines go into EmailBody.
		                if(c.getString(c.getColumnIndex("complexity")).length()>0) {
			                TextView newTextComplexity = new TextView(this);
		 		        	newTextComplexity.setTextSize(14);
				        	newTextComplexity.setTextColor(Color.parseColor("#605a5d"));
				        	newTextComplexity.setPadding(10, 0, 10, 0);
				        	newTextComplexity.setText(localResources.getString(R.string.text_info_full_1)+": "+c.getString(c.getColumnIndex("complexity")).toUpperCase());
				        	EmailBody = EmailBody+"\n"+localResources.getString(R.string.text_info_full_1)+": "+c.getString(c.getColumnIndex("complexity")).toUpperCase();
				        	llComplexityComposition.addView(newTextComplexity, lParams);
		                }
		                if(c.getInt(c.getColumnIndex("time"))>0) {
			                TextView newTextTime = new TextView(this);
		 		        	newTextTime.setTextSize(14);
				        	newTextTime.setTextColor(Color.parseColor("#605a5d"));
				        	newTextTime.setPadding(10, 0, 10, 0);
				        	newTextTime.setText(localResources.getString(R.string.text_info_full_2)+": "+c.getInt(c.getColumnIndex("time"))+" "+localResources.getString(R.string.text_info_full_7));
				        	EmailBody = EmailBody+"\n"+localResources.getString(R.string.text_info_full_2)+": "+c.getInt(c.getColumnIndex("time"))+" "+localResources.getString(R.string.text_info_full_7);
				        	llComplexityComposition.addView(newTextTime,lParams);
		                }
		                if(c.getInt(c.getColumnIndex("servings"))>0) {
			                TextView newTextServings = new TextView(this);
		 		        	newTextServings.setTextSize(14);
				        	newTextServings.setTextColor(Color.parseColor("#605a5d"));
				        	newTextServings.setPadding(10, 0, 10, 0);
				        	newTextServings.setText(localResources.getString(R.string.text_info_full_3)+": "+c.getInt(c.getColumnIndex("servings")));
				        	EmailBody = EmailBody+"\n"+localResources.getString(R.string.text_info_full_3)+": "+c.getInt(c.getColumnIndex("servings"));
				        	llComplexityComposition.addView(newTextServings,lParams);
		                }
		                if(c.getInt(c.getColumnIndex("calories"))>0) {
			                TextView newTextCalories = new TextView(this);
		 		        	newTextCalories.setTextSize(14);
				        	newTextCalories.setTextColor(Color.parseColor("#605a5d"));
				        	newTextCalories.setPadding(10, 0, 10, 0);
				        	newTextCalories.setText(localResources.getString(R.string.text_info_full_4)+": "+c.getInt(c.getColumnIndex("calories")));
				        	EmailBody = EmailBody+"\n"+localResources.getString(R.string.text_info_full_4)+": "+c.getInt(c.getColumnIndex("calories"));
				        	llComplexityComposition.addView(newTextCalories,lParams);
		                }
		                
		    			//product
		                tvIngredientsNameComposition.setText(localResources.getString(R.string.ingr_name));
		                EmailBody = EmailBody + "\n\n"+localResources.getString(R.string.ingr_name);
	                  	 
	                    //composition: записи через ";", название и количество разделены "|"
	                	String strComp = "";
		                // The value is read one character at a time and cut at each ";". An entry
		                // is only taken when a ";" follows it, so a final entry without a trailing
		                // ";" is not shown. count_comp counts the rows added, giving each row its
		                // list position.
		                String sValue = c.getString(compositionColIndex).toString();
		                   
	                	svScrollerComposition.fullScroll(View.FOCUS_UP);
	                	int count_comp = 0;
	
	                	for (int i = 0; i < sValue.length(); i++) {
		    				if(sValue.substring(i,i+1).compareTo(";")==0) {
		    					try {
	    							boolean existComp = false;
	    							// Searches backwards, so the last "|" splits the entry. For
	    							// "-Flour (sifted)| 200 g", the name part after the first
	    							// character is "Flour (sifted)", which gives text "flour" and
	    							// text_add "sifted". The part two characters past "|" is "200
	    							// g".
	    							for (int j = strComp.length() - 1; j > 0; j--) {                
	    								if (strComp.substring(j,j+1).compareTo("|") == 0) {
	    									existComp = true;
	    									m = new HashMap<String, Object>();
	   				    					// The name skips the first character of the entry, and
	   				    					// text before "(" goes to text while the bracketed
	   				    					// remainder goes to text_add. Both are lower-cased
	   				    					// with brackets removed. The "(" found in the name is
	   				    					// shifted by that one character to index the whole entry.
	   				    					if(strComp.substring(1,j).indexOf("(")>0) {
	   				    						int iIndexOf = strComp.substring(1,j).indexOf("(") + 1;	
			                    				m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(1,iIndexOf).toLowerCase().replace("(", "").replace(")", "").trim());
			                    				m.put(ATTRIBUTE_NAME_TEXT_ADD, strComp.substring(iIndexOf,j).toLowerCase().replace("(", "").replace(")", "").trim());
	   				    					} else {
		                    					m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(1,j).toLowerCase().trim());
				                    			m.put(ATTRIBUTE_NAME_TEXT_ADD, "");
	   				    					}
	                    						// Skips the "|" and the character after it. The
	                    						// backward scan for a space keeps overwriting its
	                    						// result, so the leftmost space wins: "200 g" gives
	                    						// count "200" and type "g".
	                    						String strCountType = strComp.substring(j+2,strComp.length()).toLowerCase().trim();
	                    						boolean existType = false;
	   				    						for (int y = strCountType.length() - 1; y > 0; y = y - 1) {                
	   				    							if (strCountType.substring(y, y + 1).compareTo(" ") == 0) {
	   				    								existType = true;
	   				    								m.put(ATTRIBUTE_NAME_COUNT, strCountType.substring(0,y).toLowerCase().trim());
	   				    								m.put(ATTRIBUTE_NAME_TYPE, strCountType.substring(y+1, strCountType.length()).toLowerCase().trim());
	   				    							}							
	   				    						}
	   				    						
	   				    						// A quantity with no space, such as "pinch", is
	   				    						// stored as count 1 with the whole word as its type.
	   				    						if(!existType&&strCountType.length()>0) {
	   				    							m.put(ATTRIBUTE_NAME_COUNT,  1);
	   				    							m.put(ATTRIBUTE_NAME_TYPE,  strCountType.toLowerCase().trim());
	   				    						}
		                    					//картинка
			   				    				if(strComp.trim().substring(strComp.length()-1,strComp.length()).compareTo(":")==0) {
	    			        	    	    		m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.black);
			   				    				} else if(mCompId[count_comp]==1) {
	       			        	    	    		m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
			   				    				} else {
	    			        	    	    		m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
			   				    				}
	    			        				
	   				    					data.add(m);
	                    					EmailBody = EmailBody+"\n"+strComp; 
	           				    
	    			        				count_comp++;
	    									break; 
	    								}
	    							}
	   				    			// Entries without "|" have no quantity. Here the name starts
	   				    			// at the third character, so two leading characters are
	   				    			// skipped instead of one. A text before "(" is split off as in
	   				    			// the branch above, and a heading keeps its ":" on the text.
	   				    			if(!existComp&&strComp.length()>0) {
	   				    				m = new HashMap<String, Object>();
	   				    				
	   				    				if(strComp.trim().substring(strComp.length()-1,strComp.length()).compareTo(":")==0) {
		   				    				if(strComp.indexOf("(")>0) {
		   				    					int iIndexOf = strComp.indexOf("(");	
			                    				m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(2,iIndexOf).toLowerCase().replace("(", "").replace(")", "").trim()+":");
			                    				m.put(ATTRIBUTE_NAME_TEXT_ADD, strComp.substring(iIndexOf,strComp.length()-1).toLowerCase().replace("(", "").replace(")", "").trim());
		   				    				} else {
			                    				m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(2,strComp.length()).toLowerCase().trim());
		   				    					m.put(ATTRIBUTE_NAME_TEXT_ADD, "");
		   				    				}
			   				    			//картинка
		        	    	    			m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.black);
	   				    				} else {
		   				    				if(strComp.indexOf("(")>0) {
		   				    					int iIndexOf = strComp.indexOf("(");	
			                    				m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(2,iIndexOf).toLowerCase().replace("(", "").replace(")", "").trim());
			                    				m.put(ATTRIBUTE_NAME_TEXT_ADD, strComp.substring(iIndexOf,strComp.length()).toLowerCase().replace("(", "").replace(")", "").trim());
		   				    				} else {
			                    				m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(2,strComp.length()).toLowerCase().trim());
		   				    					m.put(ATTRIBUTE_NAME_TEXT_ADD, "");
		   				    				}
			   				    			//картинка
			                        	    	if(mCompId[count_comp]==1) {
			        	        	    		m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
			                        	    	} else {
			        	        	    		m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
			                        	    	}
	   				    				}
	   				    				
	    			        			data.add(m);
	                    				EmailBody = EmailBody+"\n"+strComp; 
	                    				count_comp++;
	   				    			}
		    					} catch (Exception ex) {
									// If parsing throws, for example on a too-short quantity part,
									// the entry still becomes a row with only its text. This keeps
									// count_comp in step with the list positions.
									if(strComp.length()>0) {
			   				            m = new HashMap<String, Object>(); 
		                    			m.put(ATTRIBUTE_NAME_TEXT, strComp.substring(2,strComp.length()).toLowerCase().trim());
	                    			    if(strComp.trim().substring(strComp.length()-1,strComp.length()).compareTo(":")==0) {
	                    			    	m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.black);
	                    			    } else if(mCompId[count_comp]==1) {
	    	        	        	    	m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
	    	                    		} else {
	        	        	    			m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
	        	        	    		}
	    			        		    data.add(m);
		                    			EmailBody = EmailBody+"\n"+strComp; 
		                    			count_comp++;
									}
								}
								strComp = "";
			    			} else {
			    				strComp = strComp + sValue.substring(i,i+1);
			    			}	
	                	}

	             } while (c.moveToNext());
        	}
        	c.close();
        	// Each row shows name, extra text, count, type and basket icon. The icon is stored as
        	// a drawable id, which SimpleAdapter sets as the image resource.
        	String[] from = { ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_TEXT_ADD, ATTRIBUTE_NAME_COUNT, ATTRIBUTE_NAME_TYPE, ATTRIBUTE_NAME_RECYCLE  };
            int[] to = { R.id.tvTextNameItem, R.id.tvTextAddDescItem, R.id.tvTextCountItem, R.id.tvTextTypeItem, R.id.ivImgItem };
        	SimpleAdapter sAdapter = new SimpleAdapter(this, data, R.layout.item_composition, from, to);
    	    lvSimpleComposition  = (ListView) findViewById(R.id.ilvSimpleComposition);
    	    lvSimpleComposition.setAdapter(sAdapter);
		    Utility.setListViewHeightBasedOnChildren(lvSimpleComposition);
 		    
    	    tvSendRecipesToMailComposition.setText(localResources.getString(R.string.send_to_e_mail));
    	    
    	    //intro
    	    tvIntroNameComposition.setText(localResources.getString(R.string.intro_name));
    	    EmailBody = EmailBody+"\n\n"+localResources.getString(R.string.intro_name);
    	    
    	    tvIntroNameComposition.setVisibility(View.GONE);
    	    llIntroComposition.removeAllViews();
    	    // number_intro >= 0 includes intro 0. Rows with empty text are skipped, and the
    	    // heading stays hidden unless at least one intro line was added.
    	    try {
    	    	String selectQueryIntro = "";
    	    	selectQueryIntro =  "SELECT i.rec_id, i.number_intro, i.intro ";
    	    	selectQueryIntro += "FROM myintro i ";
    	    	selectQueryIntro += "WHERE i.rec_id = '"+REC_ID.trim()+"' and ";
       	        selectQueryIntro += "i.number_intro >= 0 and ";   
       	        selectQueryIntro += "i.language like '"+isLanguage+"' ";
       	        selectQueryIntro += "ORDER BY i.number_intro";
       	       
           	    Cursor ci = db.rawQuery(selectQueryIntro, null);
             	if (ci.moveToFirst()) {
             		 do {
             			if(ci.getString(ci.getColumnIndex("intro")).length()>0) {
             				
             				TextView newTexIntro = new TextView(this);
             				newTexIntro.setTextSize(16);
             				newTexIntro.setTextColor(Color.BLACK);
             				newTexIntro.setGravity(Gravity.FILL_HORIZONTAL);
             				newTexIntro.setPadding(10, 10, 10, 0);
             				newTexIntro.setText(ci.getString(ci.getColumnIndex("intro")));
             				EmailBody = EmailBody+"\n"+ci.getString(ci.getColumnIndex("intro"));
             				
             				llIntroComposition.addView(newTexIntro, lParams);
		                	tvIntroNameComposition.setVisibility(View.VISIBLE);
             			}
             		} while (ci.moveToNext());
             	}
             	ci.close();
    			//------------
    		} catch(Exception e) {
    		}
    	    //--------
    	    
    	    tvPreparationNameComposition.setText(localResources.getString(R.string.pre_name));
    	    EmailBody = EmailBody+"\n\n"+localResources.getString(R.string.pre_name);
    	    
    	    //-------------
    	    
    	    llPreparationComposition.removeAllViews();
    		// Steps with number_prepar above zero, ordered by number and then by count_in_prepar.
    		Cursor cp = null;
    	    try {
    	    	String selectQueryPre = "";
    	    	selectQueryPre =  "SELECT p.rec_id, p.number_prepar, p.preparation ";
    	    	selectQueryPre += "FROM mypreparation p ";
    	    	selectQueryPre += "WHERE p.rec_id = '"+REC_ID.trim()+"' and ";
       	        selectQueryPre += "p.number_prepar > 0 and ";   
       	        selectQueryPre += "p.language like '"+isLanguage+"' ";
       	        selectQueryPre += "ORDER BY p.number_prepar, p.count_in_prepar";
       	   
           	    cp = db.rawQuery(selectQueryPre, null);
             	if (cp.moveToFirst()) {
          	        // LOCAL_IMAGE is 3 when external storage is not mounted, 1 when main.jpg is
          	        // cached, and 0 otherwise. Cached step images are only looked up when main.jpg
          	        // exists; without it, every step gets a placeholder for the download task to
          	        // fill.
          	        LOCAL_IMAGE = 0;
          	        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
          	        	LOCAL_IMAGE = 3; //Memory Card не обнаружена
  	    	        } else {
                    	String path = getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID+"/main.jpg";

                    	//main.jpg
        	            File FileNameControlImage=new File(path);
        	    		if(FileNameControlImage.exists()) {
        	    			LOCAL_IMAGE = 1; //Используем локальные изображения
        	    			EXIST_IMAGE[0] = 1;

                        	imageLoader.displayImage("file://"+path, ivImageMainComposition);
        	    	    	ivImageMainComposition.setAdjustViewBounds(true);
        	    	    	ivImageMainComposition.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	    	    	ivImageMainComposition.setVisibility(View.VISIBLE);
        	    		} 
        	    		//ingredient.jpg
        	    		path = getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID+"/ingredient.jpg";
        	            FileNameControlImage=new File(path);
        	    		if(FileNameControlImage.exists()) {
                         	imageLoader.displayImage("file://"+path, ivImageIngredientsComposition);
        	    	    	ivImageIngredientsComposition.setAdjustViewBounds(true);
        	    	    	ivImageIngredientsComposition.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	    	    	ivImageIngredientsComposition.setVisibility(View.VISIBLE);
        	    		}  else {
            	    	    	ivImageIngredientsComposition.setVisibility(View.GONE);
            	    	}
                    }
          	       	iCountPrepar = 0;
                	do {
             			try {
                    		String strValue = cp.getString(cp.getColumnIndex("number_prepar"))+". "+cp.getString(cp.getColumnIndex("preparation"));
                    		 
                        	if(strValue.length()>0) {
                        		// iCountPrepar counts the rendered step rows, not the
                        		// number_prepar values. So prepar_N.jpg and view id N refer to the
                        		// Nth rendered step, whatever number it shows.
                        		iCountPrepar = iCountPrepar + 1;
                        		TextView newTextCompName = new TextView(this);
    		 		        	newTextCompName.setTextSize(16);
    				        	newTextCompName.setTextColor(Color.BLACK );
    				        	newTextCompName.setGravity(Gravity.FILL_HORIZONTAL);
    				        	newTextCompName.setPadding(10, 10, 10, 0); 
					        	newTextCompName.setText(strValue);
    				        	EmailBody = EmailBody+"\n"+strValue+"\n";
    	
					        	llPreparationComposition.addView(newTextCompName, lParams);
					        	
               					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
               						LOCAL_IMAGE = 3; //Memory Card не обнаружена
               	    	        } 
		
               	    	    	// Each step slot is reset before checking, so a slot marked on an
               	    	    	// earlier render does not hide a now-missing file.
               	    	    	EXIST_IMAGE[iCountPrepar] = 0;
           	    	    	    if(LOCAL_IMAGE==1) {
               	    	    		String path = getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID+"/prepar_"+iCountPrepar+".jpg";
               	    	        	//---
               	        	        File FileName=new File(path);
               	        	        if(FileName.exists()) {
               	        	        	ImageView newImageS = new ImageView(PhoneComposition.this);
         				            	imageLoader.displayImage("file://"+path, newImageS);
				            			newImageS.setAdjustViewBounds(true);
				            			newImageS.setScaleType(ImageView.ScaleType.FIT_CENTER);
				            			newImageS.setPadding(0, 0, 0, 0);
				            			// The step number becomes the view id, so
				            			// MyTaskCom.onProgressUpdate can find this view with
				            			// findViewById(step) and swap in the downloaded file.
				            			newImageS.setId(iCountPrepar);
				            			llPreparationComposition.addView(newImageS);
				            			LOCAL_IMAGE = 1;
               	        	        	EXIST_IMAGE[iCountPrepar] = 1;
               	        	        }
               	    	    	}

                            	//--- заглушка, пока изображение шага не загружено
               	    	        if(EXIST_IMAGE[iCountPrepar]==0) {
               	    	        	ImageView newImageS = new ImageView(PhoneComposition.this);
       				            	imageLoader.displayImage("drawable://"+getResources().getIdentifier("black", "drawable", getPackageName()), newImageS);
       				            	newImageS.setScaleType(ImageView.ScaleType.CENTER);
       				            	newImageS.setPadding(0, 0, 0, 0);
       				            	newImageS.setId(iCountPrepar);
        				            llPreparationComposition.addView(newImageS);
        				    	} 
     				    	}
            			} catch (Exception exMax) { 
             			}
             		} while (cp.moveToNext());
             	}     
    		} catch(Exception ex) {
    		}
    	    cp.close();
    	    //-------------
    	    
    	    //-------------
    	    tvBonAppetitComposition.setText(localResources.getString(R.string.bon_appetit));  
    	    EmailBody = EmailBody+"\n"+localResources.getString(R.string.bon_appetit);  
    	    ivCookWithLoveComposition.setVisibility(View.VISIBLE);
    	    
    	    imageLoader.displayImage("drawable://"+getResources().getIdentifier("cook_with_love_"+localResources.getString(R.string.language), "drawable", getPackageName()), ivCookWithLoveComposition);
    	    
    	    // приготовление открыто, если рецепт не новый, реклама уже просмотрена или разрешен разовый просмотр
    	    if(iNewRec==1 && iViewPubNewRec==1 || iNewRec==0 || iSingleView==1) {
    	    	tvSendRecipesToMailComposition.setVisibility(View.VISIBLE);
    	    	llImageSendRecipesComposition.setVisibility(View.VISIBLE);
    	    	tvBonAppetitComposition.setVisibility(View.VISIBLE);
    	    	llCookWithLoveComposition.setVisibility(View.VISIBLE);
    	    	llPreparationComposition.setVisibility(View.VISIBLE);
    	    	llLockPreparComposition.setVisibility(View.GONE);
    	    	tvLockPreparDescComposition.setVisibility(View.GONE);
    	    	tvViewAdsComposition.setVisibility(View.VISIBLE);
    	    	bViewAdsComposition.setVisibility(View.VISIBLE);
    	    	tvViewAdsDescComposition.setVisibility(View.VISIBLE);
    	    	if(iViewRec==0) {
    	    		// On the first unlocked display, view_rec is set to 1 in myrecipes and in the
    	    		// per-recipe preference string, together with the unchanged favourite and ad
    	    		// flags.
    	    		iViewRec = 1;
    	    		ContentValues cv = new ContentValues();
    	    		cv.put("view_rec", iViewRec);
    	    		cv.put("view_pub", iViewPubNewRec);
    	    		cv.put("favorite", iFavorid);
    	    		String strFilter = "rec_id = " + REC_ID.trim() + " and rec_name like ? ";
    	    		// обновляем по id
    	    		db.update("myrecipes", cv, strFilter, new String[] { REC_NAME.trim()+"%" });
    	    		SharedPreferences.Editor edd = myPrefs.edit();
    	    		edd.putString(REC_ID.trim()+isLanguage, iFavorid+""+iViewRec+""+iViewPubNewRec);
    	    		edd.commit();
    	    	}
    	    } else {
    	    	// Locked: the steps, the sign-off and the mail link are hidden, and only the lock
    	    	// notice and the ad button remain.
    	    	tvSendRecipesToMailComposition.setVisibility(View.GONE);
    	    	llImageSendRecipesComposition.setVisibility(View.GONE);
    	    	tvBonAppetitComposition.setVisibility(View.GONE);
    	    	llCookWithLoveComposition.setVisibility(View.GONE);
    	    	llPreparationComposition.setVisibility(View.GONE);
    	    	llLockPreparComposition.setVisibility(View.VISIBLE);
    	    	tvLockPreparDescComposition.setVisibility(View.VISIBLE);
    	    	tvViewAdsComposition.setVisibility(View.GONE);
    	    	bViewAdsComposition.setVisibility(View.VISIBLE);
    	    	tvViewAdsDescComposition.setVisibility(View.VISIBLE);
    	    }
    	    
    	    String strNameProgramm = "";
    	    try {
    	    	// This app's own package_name resource, looked up by name; if the lookup fails the
    	    	// name stays empty and no app is excluded below.
    	    	strNameProgramm = localResources.getString(getResources().getIdentifier("package_name", "string", getPackageName()));
    	    } catch (Exception ex) { }
		    
		    //Мои программы
		    int existMyAppPub1 = 0;
		    int existMyAppPub2 = 0;
		    String strPackageName1 = "";
    	   	String strPackageName2 = "";
    	   	String bitmap1MyApp = "";
    	   	String bitmap2MyApp = "";
	    	   	selectQuery = "";
	    	   	// Picks up to two other apps with install 0 or 2, in random order. The first row
	    	   	// fills slot 1 and the second slot 2, each with a collection_<code>_en or _ru
	    	   	// drawable chosen by the language resource.
	    	   	selectQuery =  "SELECT package_name, package_code, install ";
	    	   	selectQuery += "FROM myappinstall ";
	    	   	selectQuery += "WHERE package_name not like '"+strNameProgramm.trim()+"' and (install = 0 or install = 2) ";
	    	   	selectQuery += "ORDER BY RANDOM() ";
	    	   	selectQuery += "LIMIT 2 ";
	    	   	Cursor capp = db.rawQuery(selectQuery, null);
	        	if (capp.moveToFirst()) {
	        		
	        		do {
	        			if(existMyAppPub1==0) {
		        			String CodeApp1 = capp.getString(capp.getColumnIndex("package_code"));
		        			strPackageName1 = capp.getString(capp.getColumnIndex("package_name"));
		        			if(localResources.getString(R.string.language).compareTo("en")==0) {
		        				bitmap1MyApp = ""+getResources().getIdentifier("collection_"+CodeApp1+"_en", "drawable", getPackageName());
		        			} else {
		        				bitmap1MyApp = ""+getResources().getIdentifier("collection_"+CodeApp1+"_ru", "drawable", getPackageName());
		        			}
		        			existMyAppPub1 = 1;
	        			} else if(existMyAppPub2==0) {
		        			String CodeApp2 = capp.getString(capp.getColumnIndex("package_code"));
		        			strPackageName2 = capp.getString(capp.getColumnIndex("package_name"));
		        			if(localResources.getString(R.string.language).compareTo("en")==0) {
		        				bitmap2MyApp = ""+getResources().getIdentifier("collection_"+CodeApp2+"_en", "drawable", getPackageName());
		        			} else {
		        				bitmap2MyApp = ""+getResources().getIdentifier("collection_"+CodeApp2+"_ru", "drawable", getPackageName());
		        			}
		        			existMyAppPub2 = 1;
	        			}	
	        			
	                } while (capp.moveToNext());
	        	}
	        	capp.close();
	        	
        	//------Закрываем коннект к БД----
    	    db.close();
        	
        	// The promo panel appears only when both slots are filled; with a single candidate it
        	// stays hidden.
        	if(existMyAppPub1!=0 && existMyAppPub2!=0){
        		llPublisherMyAppComposition.setVisibility(View.VISIBLE);
        		
        		if(existMyAppPub1!=0) { 
		    		
        			final String FstrPackageName1 = strPackageName1.trim();
        			imageLoader.displayImage("drawable://"+bitmap1MyApp, ivPublisherMyApp1Composition);
		    		ivPublisherMyApp1Composition.setOnClickListener(new OnClickListener() { 
		          	      @Override
		          	      public void onClick(View v) {
		          	        try {
		          	    	  	Intent intent = new Intent();
		          	    	  	intent.setAction(Intent.ACTION_VIEW);
		        	        	intent.addCategory(Intent.CATEGORY_BROWSABLE);
		        	        	// A samsungapps value of "0" opens the Google Play listing; any
		        	        	// other value opens the listing in the alternative store, using
		        	        	// the same package id.
		        	        	if(localResources.getString(R.string.samsungapps).compareTo("0")==0) {
		        	        		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+FstrPackageName1));
		        	        	} else {
		        	        		intent.setData(Uri.parse("http://apps.samsung.com/earth/appquery/appDetail.as?appId="+FstrPackageName1));
		        	        	}
		        	        	startActivity(intent);
		                    }catch (Exception ex) {}
		          	      }
		          	});
		    		
        		} 
    			if(existMyAppPub2!=0) {
					final String FstrPackageName2 = strPackageName2.trim();
					imageLoader.displayImage("drawable://"+bitmap2MyApp, ivPublisherMyApp2Composition);
		    		ivPublisherMyApp2Composition.setOnClickListener(new OnClickListener() { 
		          	      @Override
		          	      public void onClick(View v) {
		          	        try { 
		          	    	  	Intent intent = new Intent();
		          	    	  	intent.setAction(Intent.ACTION_VIEW);
		        	        	intent.addCategory(Intent.CATEGORY_BROWSABLE);
		        	        	if(localResources.getString(R.string.samsungapps).compareTo("0")==0) {
		        	        		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+FstrPackageName2));
		        	        	} else {
		        	        		intent.setData(Uri.parse("http://apps.samsung.com/earth/appquery/appDetail.as?appId="+FstrPackageName2));
		        	        	}
		        	        	startActivity(intent);
		                    }catch (Exception ex) {}
		          	      }
		          	});
    			}                 
    		
    		} else {
        		llPublisherMyAppComposition.setVisibility(View.GONE);
        	} 

    		try {
				// link_<PUB_ID> is looked up by name. If no such string exists, the lookup returns
				// 0, getString throws, and the field is left empty but visible. A found link is
				// also added to the mail text under the publisher label.
				String strValue = getString(getResources().getIdentifier("link_"+PUB_ID, "string", getPackageName())); 
		  		tvLinkWebsiteComposition.setText(strValue);
		  		tvLinkWebsiteComposition.setVisibility(View.VISIBLE);
		  		Linkify.addLinks(tvLinkWebsiteComposition, Linkify.WEB_URLS);
			    EmailBody = EmailBody+"\n\n"+localResources.getString(R.string.publisher);
			    EmailBody = EmailBody+"\n"+strValue;
    		}catch (Exception ex) {
				tvLinkWebsiteComposition.setText("");
		  		tvLinkWebsiteComposition.setVisibility(View.VISIBLE);
			}
		    // The mail ends with this app's own store listing, chosen by the same flag as the
		    // promo links.
		    if(localResources.getString(R.string.samsungapps).compareTo("0")==0) {
		    	EmailBody = EmailBody+"\n\n"+"https://play.google.com/store/apps/details?id="+localResources.getString(R.string.package_name);		
		    } else {
		    	EmailBody = EmailBody+"\n\n"+"http://apps.samsung.com/earth/appquery/appDetail.as?appId="+localResources.getString(R.string.package_name);		
		    }
    		
    		//PUB_ID
			imageLoader.displayImage("drawable://"+getResources().getIdentifier("pub"+PUB_ID, "drawable", getPackageName()), ivPublisherComposition); 
			// Opens the publisher link in a browser when one exists for PUB_ID; with no link the
			// tap does nothing.
			ivPublisherComposition.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String strValue = "";
					try {
			    		strValue = getString(getResources().getIdentifier("link_"+PUB_ID, "string", getPackageName())); 
					} catch (Exception ex) { }
					try {
					    if(strValue.length()>0) {
					    	Intent intent = new Intent();
			            	intent.setAction(Intent.ACTION_VIEW);
			            	intent.addCategory(Intent.CATEGORY_BROWSABLE);
			            	intent.setData(Uri.parse(strValue));
			            	startActivity(intent);
					    }
					} catch (Exception ex) { }
				}
			});
        }
	  
	    /**
	     * Cancels the download before finishing, so the task stops at its next check instead of
	     * running on for a closed screen.
	     */
	    @Override
	    public void onBackPressed() {
	    	cancelTask();
	    	finish();
    		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	    }
	    
	    @Override
	    public void onClick(View v) { 
	        // Leaving for the basket or the calorie table cancels the download. On return,
	        // onResume refreshes the basket icons, while the retry button shown by onCancelled
	        // lets the user restart the download.
	        switch (v.getId()) {
        	
	        	case R.id.iibBackComposition: 
  	        	cancelTask(); 

  	        	finish();
	    		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	        break;
	        case R.id.iibShopBasketComposition: 
	        	cancelTask(); 

	   			Intent intentShopBasket = new Intent();
    			intentShopBasket.setClass(this,PhoneShopBasket.class);
    			startActivity(intentShopBasket);

	    		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out); 
	        break;
	        case R.id.iibTableCaloriiComposition: 
	        	cancelTask(); 

	   			Intent intentTableCalorii = new Intent();
    			intentTableCalorii.setClass(this,PhoneCalorii.class);
    			startActivity(intentTableCalorii);

	    		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out); 
	        break;
	        case R.id.iibFavoriteComposition: 
		        	ShowDialogFavoritRecipes(REC_ID.trim(),REC_NAME.trim());
	   		break;
	        	case R.id.iibRefreshDownloadImageComposition:
	        	// getLastNonConfigurationInstance only returns a task retained across a
	        	// configuration change, and keeps returning it after it has finished; only one
	        	// still running is relinked. Otherwise a new download starts.
	        	try {
	    			myTaskCom= (MyTaskCom) getLastNonConfigurationInstance();
	        	} catch(Exception ex) {
	        		myTaskCom = null;
	        	}
	        	if (myTaskCom != null && myTaskCom.getStatus() != AsyncTask.Status.FINISHED) { 
	    			pbLoadedImageComposition.setVisibility(View.VISIBLE);
	        	} else {
	        		myTaskCom = new MyTaskCom();
	        		myTaskCom.execute(true); 
	        	} 
	        	myTaskCom.link(this);	 	       
	        break; 
	        // Cancelling first stops the download before the mail chooser takes over the screen.
	        case R.id.iivImageSendRecipesComposition:
					cancelTask();
					sendEmail();
	    	break;
	        case R.id.iibAddAllShopBasketComposition: 
	        	// Adds every non-heading row at its list position. Rows already in the basket are
	        	// updated in place by addProductShopBasket.
	        	double CompCount = 0;
            		SimpleAdapter adapter = (SimpleAdapter) lvSimpleComposition.getAdapter();
            		ListAdapter listAdapter = lvSimpleComposition.getAdapter();
					for (int i = 0; i < listAdapter.getCount(); i++) {       
						Map msb = (Map) adapter.getItem(i);
						String NameShopBasket = getResources().getResourceEntryName(Integer.valueOf(msb.get(ATTRIBUTE_NAME_RECYCLE) .toString()));
						String CompName = msb.get(ATTRIBUTE_NAME_TEXT) .toString();
						 
						if(NameShopBasket.compareTo("shop_basket_del")==0 || NameShopBasket.compareTo("shop_basket_add")==0) { 
							String CompType = "";
							try {
			 					String strCount = msb.get(ATTRIBUTE_NAME_COUNT) .toString(); 
								boolean existS = false;
								
								for (int y = strCount.length() - 1; y > 0; y = y - 1) {                
									if (strCount.substring(y, y + 1).compareTo("/") == 0) {
										existS = true;
										Double x1 = Double.valueOf(strCount.substring(0,y).toLowerCase().trim());
										Double x2 = Double.valueOf(strCount.substring(y+1, strCount.length()).toLowerCase().trim());
										CompCount = x1/x2;
									}							
								}
								if(existS==false) {
									CompCount = Double.valueOf(msb.get(ATTRIBUTE_NAME_COUNT) .toString()); 								
								}
								CompType = msb.get(ATTRIBUTE_NAME_TYPE) .toString(); 	
							} catch (Exception exCount) {
								CompCount = 0;
							}

							msb.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
							addProductShopBasket(Integer.valueOf(REC_ID),i,CompName,CompCount,CompType);	

						}
					}
					adapter.notifyDataSetChanged();  
					setCountProductBasket(ibShopBasketComposition);
	        break; 
	        // Deletes by every list position, headings included; a comp_id not in the basket
	        // deletes nothing. Only rows showing the remove icon are switched back to add, so
	        // heading icons stay black.
	        case R.id.iibDellAllShopBasketComposition: 
	        	SimpleAdapter adapterD = (SimpleAdapter) lvSimpleComposition.getAdapter();
        		ListAdapter listAdapterD = lvSimpleComposition.getAdapter(); 
				for (int i = 0; i < listAdapterD.getCount(); i++) {       
					Map msb = (Map) adapterD.getItem(i);		
				
					if (msb.get(ATTRIBUTE_NAME_RECYCLE).equals(R.drawable.shop_basket_del)) msb.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
					delProductShopBasket(Integer.valueOf(REC_ID),i);	
	 			}
				adapterD.notifyDataSetChanged();  
				setCountProductBasket(ibShopBasketComposition); 
	        	break; 
			case R.id.ibViewAdsComposition:
                // With a loaded interstitial, the ad is shown and its listener does the rest.
                // Otherwise, when online, iSingleView opens the recipe for this instance and both
                // the ad state and the recipe are rebuilt. Offline, the error_001 toast appears
                // instead.
                if(mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        			NetworkInfo  nInfo = cm.getActiveNetworkInfo();
                	if (nInfo != null && nInfo.isConnected()) {
		 				iSingleView = 1;
		 			    VisibleOrGonePub();
		 			    LoadDateOfView();
                	} else {
                		Toast.makeText(this, localResources.getString(R.string.error_001), Toast.LENGTH_LONG).show();
                	}
                }
			break;
			case R.id.iivPublisherComposition: {
					// Same lookup as the publisher image's own listener: nothing happens when no
					// link_<PUB_ID> string exists.
					String strValue = "";
					try {
			    		strValue = getString(getResources().getIdentifier("link_"+PUB_ID, "string", getPackageName())); 
					} catch (Exception ex) { }
    		  		
				    if(strValue.length()>0) {
				    	Intent intent = new Intent();
		            	intent.setAction(Intent.ACTION_VIEW);
		            	intent.addCategory(Intent.CATEGORY_BROWSABLE);
		            	intent.setData(Uri.parse(strValue));
		            	startActivity(intent);
				    }
			}
			break;
			
	    }
	}
	/**
	 * Lists the favourite states other than the current one. Choosing one maps the row icon's
	 * resource name to iFavorid, updates the toolbar icon, and writes the value to myrecipes and
	 * to the preference string together with the view flags. Any failure while building the dialog
	 * means it simply does not appear.
	 */
	private void ShowDialogFavoritRecipes(final String RecId, final String RecName) { 
		try {
			final Dialog dialog = new Dialog(this);
	    	ArrayList<Map<String, Object>> dataF = new ArrayList<Map<String, Object>>();
		    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		    dialog.setContentView(R.layout.favorit);
		    dialog.setTitle(localResources.getString(R.string.add));

		        // найдем список
		    final ListView lvSimpleDialogFavorit = (ListView) dialog.findViewById(R.id.ilvSimpleDialogFavorit);

	    	Map<String, Object> m;
	    	
		    lvSimpleDialogFavorit.setOnItemClickListener(new OnItemClickListener() { 
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		            		String NameState = "";
		            	try {
		            		SimpleAdapter adapter = (SimpleAdapter) lvSimpleDialogFavorit.getAdapter();
		            		Map m = (Map) adapter.getItem(position);
		            		NameState = getResources().getResourceEntryName(Integer.valueOf(m.get(ATTRIBUTE_NAME_IMAGE) .toString()));
		            	} catch (Exception ex) {
		            	}
		            	Bitmap bFavorit = null;
		            	if(NameState.compareTo("favorit_delete2")==0) {
		            		iFavorid = 0;
		            		bFavorit= BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("favorit_delete2", "drawable", getPackageName()));
		            	}
		            	if(NameState.compareTo("favorit_add2")==0) {
		            		iFavorid = 1;
			    			bFavorit = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("favorit_add2", "drawable", getPackageName()));
		            	}
		            	if(NameState.compareTo("cook_later")==0) {
		            		iFavorid = 2;
			    			bFavorit = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("cook_later", "drawable", getPackageName()));
		            	}
		            	// The list row uses already_cooked while the toolbar shows
		            	// already_cooked_white, the same image LoadDateOfView uses for value 3.
		            	if(NameState.compareTo("already_cooked")==0) {
		            		iFavorid = 3;
			    			bFavorit = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("already_cooked_white", "drawable", getPackageName()));
		            	}
	    				ibFavoriteComposition.setImageBitmap(bFavorit);
	    					
	    				ContentValues cv = new ContentValues();
	    				
	    				// подключаемся к БД
		    	    	SQLiteDatabase db = dbHelper.getWritableDatabase(); 
     				  
	    				cv.put("view_rec", iViewRec);
	    				cv.put("view_pub", iViewPubNewRec);
	    				cv.put("favorite", iFavorid);
	    				String strFilter = "rec_id = " + REC_ID.trim() + " and rec_name like ? ";
	    				
	    				db.update("myrecipes", cv, strFilter, new String[] { REC_NAME.trim()+"%" });
	    					
		    	    	//-- Закрываем коннект к БД ----
	    		    	db.close();
		    	    	
	    		    	SharedPreferences myPrefs;
		    			myPrefs = PhoneComposition.this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
		    			SharedPreferences.Editor edd = myPrefs.edit();
			    		edd.putString(REC_ID.trim()+isLanguage, iFavorid+""+iViewRec+""+iViewPubNewRec);
			    		edd.commit(); 
	    				
    					dialog.dismiss();
		    		}
		    }); 
		 
		    // Each state other than the current one gets a row, so the dialog always offers three
		    // choices.
		    if(iFavorid!=0) {
			    // заполняем список атрибутов для каждого пункта
			    m = new HashMap<String, Object>();
			    m.clear();  
		        m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.favorit_delete2);
		        m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.delete_favorite));
		        dataF.add(m);
		    }
		    
		    if(iFavorid!=1) {
			    // заполняем список атрибутов для каждого пункта
			    m = new HashMap<String, Object>();
			    m.clear();  
		        m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.favorit_add2);
		        m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.add_favorite));
		        dataF.add(m);
		    }
		    
		    if(iFavorid!=2) {
			    // заполняем список атрибутов для каждого пункта
			    m = new HashMap<String, Object>();
			    m.clear();  
		        m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.cook_later);
		        m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.cook_later));
		        dataF.add(m);
		    }
		    
		    if(iFavorid!=3) {
			    // заполняем список атрибутов для каждого пункта
			    m = new HashMap<String, Object>();
			    m.clear();  
		        m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.already_cooked);
		        m.put(ATTRIBUTE_NAME_TEXT, localResources.getString(R.string.already_cooked));
		        dataF.add(m);
		    }
		    
		    // массив имен атрибутов, из которых будут читаться данные
		    String[] from = { ATTRIBUTE_NAME_IMAGE, ATTRIBUTE_NAME_TEXT  };
		    // массив ID View-компонентов, в которые будут вставлять данные
		    int[] to = { R.id.ivImageItemFavorit, R.id.tvTextItemFavorit  };
		        
		    SimpleAdapter sAdapterFavorit = new SimpleAdapter(this, dataF, R.layout.item_favorit, from, to);
	    	lvSimpleDialogFavorit.setAdapter(sAdapterFavorit);
		    dialog.show();
		} catch (Exception ex) {
    	}
		
  }
	//-----------------
 
	private void sendEmail() {
  		// ACTION_SENDTO with a mailto URI limits handling to mail apps. The subject is the recipe
  		// name and the body is EmailBody from the last render.
  		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO).setData(new Uri.Builder().scheme("mailto").build())
  		  .putExtra(Intent.EXTRA_EMAIL, "")
  		  .putExtra(Intent.EXTRA_SUBJECT, REC_NAME.trim())
  		  .putExtra(android.content.Intent.EXTRA_TEXT, EmailBody);
  		ComponentName emailApp = intent.resolveActivity(getPackageManager());
        // Resolving to this named fallback component is treated like not resolving at all, so the
        // toast is shown instead of an empty chooser.
        ComponentName unsupportedAction = ComponentName.unflattenFromString("com.android.fallback/.Fallback");
        if (emailApp != null && !emailApp.equals(unsupportedAction)) {
            try {
                Intent chooser = Intent.createChooser(intent, "Send email with");
                startActivity(chooser);
                return;
            } catch (ActivityNotFoundException e) {
            }
        }
  		Toast.makeText(this, localResources.getString(R.string.could_not_find_an_email), Toast.LENGTH_LONG).show();
	}
	  
	    
	 /**
	  * Re-reads the ad state and basket membership, so basket changes made while away show up.
	  * Icons are set by list position: rows whose text ends in ":" stay black, and the rest
	  * reflect whether their position is in myshopbasket. Any failure, such as the list having no
	  * adapter yet, is swallowed.
	  */
	 @Override 
    protected void onResume() {
		try {
			  	VisibleOrGonePub();
				
				String selectQuerySB = "SELECT * FROM myshopbasket WHERE rec_id = "+REC_ID.trim();
    	    	SQLiteDatabase dbsb = dbHelper.getWritableDatabase();
    	    	Cursor csb = dbsb.rawQuery(selectQuerySB, null);
    	    	int[] mCompId = new int[100];
    	    	for (int i = 0; i < 100; i++) mCompId[i] = 0;
    	       	if (csb.moveToFirst()) {
    				do {
    					mCompId[csb.getInt(csb.getColumnIndex("comp_id"))] = 1;
    				} while (csb.moveToNext());
    			}
    	       	csb.close();
    	       	dbsb.close();
    	       	
		        SimpleAdapter adapter0 = (SimpleAdapter) lvSimpleComposition.getAdapter();
				
            	ListAdapter listAdapter0 = lvSimpleComposition.getAdapter();
				for (int i = 0; i < listAdapter0.getCount(); i++) {       
					Map m = (Map) adapter0.getItem(i);	
					String NameText = m.get(ATTRIBUTE_NAME_TEXT).toString();
					
					if (NameText.trim().substring(NameText.length() - 1, NameText.length()).compareTo(":") == 0) {
						m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.black);
					} else if(mCompId[i]==1) {
						m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_del);
					} else {
						m.put(ATTRIBUTE_NAME_RECYCLE, R.drawable.shop_basket_add);
					}
				}
				adapter0.notifyDataSetChanged();  
				setCountProductBasket(ibShopBasketComposition);
 		} catch(Exception e) {
        }

    	super.onResume();
    }
  
	    /**
	     * Counts distinct name-and-type pairs across the whole basket, not just this recipe. For
	     * example, eggs in pcs from two recipes count once. A badge image exists for 1 to 20 and a
	     * no-limit image for above 20; zero keeps the plain basket. If decoding runs out of
	     * memory, the button image is cleared.
	     */
	    public void setCountProductBasket(ImageButton ivShopBasket) {
	    	Bitmap bitmap;
	    	try {
			        SQLiteDatabase db = dbHelper.getWritableDatabase();
		    		String selectQuery = "SELECT COUNT(*) CountProduct FROM (SELECT comp_name, comp_type FROM myshopbasket GROUP BY comp_name, comp_type) Gr ";
                    Cursor c = db.rawQuery(selectQuery, null);
                    
                    bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket", "drawable", getPackageName()));
        
                if (c.moveToFirst()) {
			         	do {
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==1) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_01", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==2) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_02", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==3) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_03", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==4) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_04", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==5) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_05", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==6) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_06", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==7) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_07", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==8) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_08", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==9) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_09", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==10) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_10", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==11) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_11", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==12) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_12", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==13) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_13", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==14) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_14", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==15) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_15", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==16) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_16", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==17) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_17", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==18) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_18", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==19) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_19", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))==20) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_20", "drawable", getPackageName()));
	                 		if(c.getInt(c.getColumnIndex("CountProduct"))>20) bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shop_basket_not_limit", "drawable", getPackageName()));
                 	
		           		} while (c.moveToNext());
                 	}
                 	c.close();
                 	db.close();
 			
	    	} catch(OutOfMemoryError e) {
	    		bitmap = null;
	    	}
	    	
	    	ivShopBasket.setImageBitmap(bitmap);  
	    }
	    
	    /**
	     * Upsert keyed on recipe id and list position. An update is tried first and a row is
	     * inserted only when none matched, so adding the same row twice leaves one entry. pay is
	     * reset to 0 on every add.
	     */
	    public void addProductShopBasket(int rec_id, int comp_id, String comp_name, double comp_count, String comp_type) {
	    	SQLiteDatabase db = dbHelper.getWritableDatabase();
	    	ContentValues cv = new ContentValues();
		    cv.clear();
		    cv.put("rec_id", rec_id);
		    cv.put("comp_id", comp_id);
	        cv.put("comp_name", comp_name);
	        cv.put("comp_count", comp_count);
	        cv.put("comp_type", comp_type);
	        cv.put("pay", 0);
			
	        int r = db.update("myshopbasket", cv, "rec_id=" + rec_id + " and comp_id = "+ comp_id , null);
	        if(r==0) {
				// добавляем запись
		    	db.insert("myshopbasket", null, cv);
	        }
	        db.close(); 	
	    }

	    /**
	     * Removes the single basket row for this recipe and list position; a position with no row
	     * deletes nothing.
	     */
	    public void delProductShopBasket(int rec_id, int comp_id) {
	    	SQLiteDatabase db = dbHelper.getWritableDatabase();
	    	db.delete("myshopbasket", "rec_id=" + rec_id + " and comp_id = "+ comp_id, null);
		    db.close();  
	    }
  
	@Override
	protected void onStop() { 
	    	try {
	    		// Closing the helper here is paired with every later access calling
	    		// getWritableDatabase, which opens the database again as needed.
	    		dbHelper.close();
	    	} catch(Exception ex) { }
	    	super.onStop(); 	    	
	    } 

	@Override
	protected void onDestroy() {
		// Drops the image references of the larger views before the activity goes away, then asks
		// the runtime for a collection.
		try {
			if(ibShopBasketComposition.getDrawable()!=null){
				ibShopBasketComposition.setImageBitmap(null);
			}
			
			if(ivImageMainComposition.getDrawable()!=null){
				ivImageMainComposition.setImageBitmap(null);
			}
			if(ivImageIngredientsComposition.getDrawable()!=null){
				ivImageIngredientsComposition.setImageBitmap(null);
			}
    		
			if(ivCookWithLoveComposition.getDrawable()!=null){
				ivCookWithLoveComposition.setImageBitmap(null);
    		}
			if(ivPublisherMyApp1Composition.getDrawable()!=null){
				ivPublisherMyApp1Composition.setImageBitmap(null);
    		}
			if(ivPublisherMyApp2Composition.getDrawable()!=null){
				ivPublisherMyApp2Composition.setImageBitmap(null);
    		}
			if(ivPublisherComposition.getDrawable()!=null){
				ivPublisherComposition.setImageBitmap(null);
    		}
   		 
			System.gc();
				Runtime.getRuntime().gc();
             
		} catch(Exception ex) {}  
		super.onDestroy(); 	    	
	}  

 
/**
 * Inner, non-static task: it reads REC_ID, DATE_ADD_REC, iCountPrepar, EXIST_IMAGE and
 * localResources from the activity that created it, while view updates go through the activity
 * given to link. Progress value N means index N is done: 0 covers the chef, main and ingredient
 * images, and 1 onward the steps.
 */
class MyTaskCom extends AsyncTask<Boolean, Integer, Integer> {
    PhoneComposition activity;
 
    void link(PhoneComposition act) {
    	activity = act;
    	activity.tvErrorMessageComposition.setVisibility(View.GONE);
    	activity.llInstallAppComposition.setVisibility(View.GONE);
    	
        activity.pbLoadedImageComposition.setVisibility(View.VISIBLE);
        // Progress values run 0 through iCountPrepar, so the max is that count plus one.
        activity.pbLoadedImageComposition.setMax(iCountPrepar+1);
    }   

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    } 
 
    /**
     * Called before the task is handed to a new instance; until link runs again, activity is null.
     */
    void unLink() {
        activity = null; 
    }
 
    @Override
    protected Integer doInBackground(Boolean... isLoadedListView) {
            int MyTaskFinal = 0;
            int iDownloadPrepar = 0; 
            try {
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                	int iI = 0;
            		for (iI = 0; iI <= iCountPrepar; iI++) {
        				if(EXIST_IMAGE[iI]==0) {
        					iDownloadPrepar++; // сколько не загружено картинок
        				}
        			}
            		// The bulk call runs when at least as many indexes are missing as there are
            		// steps. With 4 steps, 5 missing (nothing cached) or 4 missing (only main
            		// cached) both trigger it. With zero steps and main missing, 1 >= 0 also
            		// triggers it; zero missing never does.
            		if(iDownloadPrepar>=iCountPrepar && iDownloadPrepar!=0) {
            			// локальных изображений нет - загружаем все одним запросом
            			String sPath = getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID;
                        File FileName = new File(sPath);
                        FileName.mkdirs();
            			
            			MyTaskFinal = DownloadImageMultiple(REC_ID, PhoneComposition.isLanguage, DATE_ADD_REC, sPath);
            		}
                	
                	// The second pass fetches whatever the bulk call did not save. EXIST_IMAGE
                	// still holds the state before the download, so the file existence checks are
                	// what prevent fetching an image twice. If the bulk call returned 8 while
                	// offline, each missing file here returns 2 instead.
                	for (iI = 0; iI <= iCountPrepar; iI++) {
                		if(EXIST_IMAGE[iI]==0) {
                			File FileName = new File(getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID);
                            FileName.mkdirs();
                			if(iI==0) {
                				//chef.jpg
                				if(localResources.getString(R.string.package_name).compareTo("com.delicious.recipes")==0) {
                					String path = getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID+"/chef.jpg";
           	        	            File FileNameControlImage=new File(path);
	           	        	        if(!FileNameControlImage.exists()) {
	           	        	        	// The chef image is only fetched for the same fixed
	           	        	        	// package name that DownloadImageMultiple checks.
	           	        	        	MyTaskFinal = DownloadImage(REC_ID, PhoneComposition.isLanguage, DATE_ADD_REC, "chef", FileNameControlImage, iI);
	           	        	    	}
                				}
                				//main.jpg
                				String path = getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID+"/main.jpg";
       	        	            
       	        	            File FileNameControlImage=new File(path);
       	        	        	if(!FileNameControlImage.exists()) {
       	        	        		MyTaskFinal = DownloadImage(REC_ID, PhoneComposition.isLanguage, DATE_ADD_REC, "main", FileNameControlImage, iI);
       	        	        	}
       	        	        	
       	        	        	//ingredient.jpg
       	        	        	path = getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID+"/ingredient.jpg";
       	        	            
       	        	        	File FileNameControlImage1=new File(path);
       	        	        	if(!FileNameControlImage1.exists()) {
       	        	        		// The ingredient result is not assigned, so its failure never
       	        	        		// replaces the task result.
       	        	        		DownloadImage(REC_ID, PhoneComposition.isLanguage, DATE_ADD_REC, "ingredient", FileNameControlImage1, iI);
        	        	    	}
                			} else {
                				String path = getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID+"/prepar_"+iI+".jpg";
       	        	            File FileNameControlImage=new File(path);
       	        	        	if(!FileNameControlImage.exists()) {
       	        	        		MyTaskFinal = DownloadImage(REC_ID, PhoneComposition.isLanguage, DATE_ADD_REC, "prepar", FileNameControlImage, iI);
        	        	    	}
                			}
                		}
                        //счетчик
                    	publishProgress(iI);
        				// Checked after publishing, so the index just processed is still shown
        				// before the task stops.
        				if (isCancelled()) { return MyTaskFinal; }
                	}                	
                	
                } else {
	                // External storage not mounted: nothing is fetched and onPostExecute shows the
	                // storage error.
	                MyTaskFinal = 3;
    	    	}
            } catch (Exception ex) {
            	MyTaskFinal = 4;
            }
            
        return MyTaskFinal; 
    }
    /**
     * Runs on the main thread once per index. Files are shown only where the first render found
     * nothing cached (EXIST_IMAGE 0), so cached images are not loaded twice.
     */
    @Override
    protected void onProgressUpdate(Integer... values) { 
        super.onProgressUpdate(values); 
        activity.pbLoadedImageComposition.setProgress(values[0]);
        if(values[0]==0) {//загружаем imageMain
        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                String path = getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID+"/main.jpg";
                
                //main.jpg
	            File FileNameControlImage=new File(path);
	    		if(FileNameControlImage.exists() && EXIST_IMAGE[values[0]]==0) {
                	activity.imageLoader.displayImage("file://"+path, activity.ivImageMainComposition);
            		activity.ivImageMainComposition.setPadding(0, 0, 0, 0);
	    	    	activity.ivImageMainComposition.setAdjustViewBounds(true);
	    	    	activity.ivImageMainComposition.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	    	activity.ivImageMainComposition.setVisibility(View.VISIBLE);
	    		} 
	    		//ingredient.jpg
	    		path = getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID+"/ingredient.jpg";
	            FileNameControlImage=new File(path);
	    		// The ingredient image has no slot of its own, so it is also gated on slot 0, the
	    		// main image's slot.
	    		if(FileNameControlImage.exists()&& EXIST_IMAGE[values[0]]==0) {
                 	activity.imageLoader.displayImage("file://"+path, activity.ivImageIngredientsComposition);
                	activity.ivImageIngredientsComposition.setPadding(0, 0, 0, 0);
	    	    	activity.ivImageIngredientsComposition.setAdjustViewBounds(true);
	    	    	activity.ivImageIngredientsComposition.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	    	activity.ivImageIngredientsComposition.setVisibility(View.VISIBLE);
	    		} 
        	}
        } else if(values[0]>0) {    
       			try {
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			    		String path = getExternalCacheDir().toString()+"/folder/image/"+DATE_ADD_REC+"/"+REC_ID+"/prepar_"+values[0]+".jpg";
			    		File FileNameControlImage=new File(path);
	             		if(FileNameControlImage.exists() && EXIST_IMAGE[values[0]]==0) {
			            	// Finds the placeholder by the step id set in LoadDateOfView and
			            	// switches it from centred to fitted display.
			            	ImageView newImageS = (ImageView)activity.findViewById(values[0]);
			            	activity.imageLoader.displayImage("file://"+path, newImageS);
	            			newImageS.setPadding(0, 0, 0, 0);
	            			newImageS.setAdjustViewBounds(true);
	            			newImageS.setScaleType(ImageView.ScaleType.FIT_CENTER);
			    		} 
					}
       			} catch(Exception exBootomProgres) {}
        } 
    }
     
    /**
     * Hides the progress bar and, for result 2 (offline), 3 (no storage) or 4 (failure), shows a
     * message, the retry button and the extra panel. Any other code, including 1, shows nothing.
     * Clearing activity.myTaskCom lets the next refresh start a new task.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result); 
        activity.pbLoadedImageComposition.setVisibility(View.GONE);
        activity.pbLoadedImageComposition.setProgress(0);
	    
        if(result==2){
				activity.tvErrorMessageComposition.setText(localResources.getString(R.string.error_010));
				activity.tvErrorMessageComposition.setVisibility(View.VISIBLE);
				activity.ibRefreshDownloadImageComposition.setVisibility(View.VISIBLE);
				activity.llInstallAppComposition.setVisibility(View.VISIBLE);
    	}
        if(result==3){ 
				activity.tvErrorMessageComposition.setText(localResources.getString(R.string.error_006));
				activity.tvErrorMessageComposition.setVisibility(View.VISIBLE);
				activity.ibRefreshDownloadImageComposition.setVisibility(View.VISIBLE);
				activity.llInstallAppComposition.setVisibility(View.VISIBLE);
    	} 
        if(result==4){
				activity.tvErrorMessageComposition.setText(localResources.getString(R.string.error_003));
				activity.tvErrorMessageComposition.setVisibility(View.VISIBLE); 
				activity.ibRefreshDownloadImageComposition.setVisibility(View.VISIBLE);
				activity.llInstallAppComposition.setVisibility(View.VISIBLE);
		}

        activity.myTaskCom = null;
    }
    /**
     * Reached instead of onPostExecute after cancelTask(). It resets the bar and clears the field
     * the same way, and shows the retry button so that images still missing can be fetched on return.
     */
    @Override
    protected void onCancelled() {   
        super.onCancelled(); 
        activity.myTaskCom = null;
        activity.pbLoadedImageComposition.setVisibility(View.GONE);
        activity.pbLoadedImageComposition.setProgress(0);
        activity.ibRefreshDownloadImageComposition.setVisibility(View.VISIBLE);
        activity.llInstallAppComposition.setVisibility(View.VISIBLE);
    }
} 
}
