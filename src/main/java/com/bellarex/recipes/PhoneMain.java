/*
 * Builds the phone home screen: a list of recipe categories with counts, a shopping-basket badge,
 * four navigation buttons and an optional ad banner. onCreate opens the database and calls
 * LoadDateListView, which builds locale-bound resources and starts or relinks a MyTask. The task
 * queries SQLite off the UI thread, sends staged progress strings that create the list adapter,
 * then fetches absent category images over SOAP into the external cache. onResume either rebuilds
 * everything when REFRESH is 1, or patches the first three row counts in place and reruns the task
 * in image-only mode.
 */
package com.bellarex.recipes;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
 * Serves as the click listener for the four header buttons; taps on list rows go to a separate
 * item listener set up in onCreate.
 */
public class PhoneMain extends Activity implements OnClickListener{

	/**
	 * Opened in onCreate and closed in onStop; every query here, including those run by MyTask,
	 * goes through this helper.
	 */
	DBHelper dbHelper;
	/**
	 * Ad display state read from preferences by VisibleOrGonePub; isViewPubDay holds a yyyyMMdd
	 * day string and isCountViewPubDay a view count for that day.
	 */
	public static boolean isViewPub = true;
	public static String isViewPubDay = "";
	public static int isCountViewPubDay = 0;
	/**
	 * Language code read from preferences with "en" as default; it picks the locale of
	 * localResources and is sent to the image service.
	 */
	public static String isLanguage = "";
	/**
	 * true groups the category rows by the mygroups type Category, false by Cuisine.
	 */
	public static boolean isRecipesGrouping = true;
	/**
	 * false means the next task run rebuilds the whole list and adapter from the database; true
	 * means the adapter already exists and the run only checks for and downloads absent images.
	 * The "2." progress step of a full load sets it to true.
	 */
	public static boolean isListLoadRecipes=false;
	/**
	 * Text matched with LIKE against mygroups.type; doInBackground sets it from isRecipesGrouping
	 * before building the group query.
	 */
	public static String GROUPING_TYPE = "";
	/**
	 * Category name of the last tapped row; the same value goes to PhoneCategory as an extra.
	 */
	public static String NAME_CATEGORY = "";
	public static String REC_ID = ""; 
	/**
	 * When this is 1 at onResume, the flag is reset to 0 and the list is rebuilt from scratch.
	 */
	public static int REFRESH=0;
	TextView tvAppNameMainPhone; 
	ImageButton ibOptionMainPhone, ibShopBasketMainPhone, ibTableCaloriiMainPhone, ibSearchMainPhone;
	TextView tvErrorMessageMainPhone;
	LinearLayout llProgresMainPhone; 
	TextView tvOptMainPhoneLoadList; 
	ProgressBar pbProgressBarMainPhone;
	TextView tvProgressBarTextMainPhone; 
	ListView lvSimpleMainPhone; 
	ProgressBar pbLoadedImageMainPhone; 
	/**
	 * Resources bound to the language from preferences; the texts on this screen and the language
	 * filter in the SQL come from here rather than from getResources().
	 */
	Resources localResources;
	ImageLoader imageLoader;  
	/**
	 * Task now loading the list, or null once it ends or is cancelled; it is handed across a
	 * configuration change by onRetainNonConfigurationInstance.
	 */
	MyTask myTask;
   	AdView AdViewMainPhone;
	LinearLayout llPubMainPhone;
	/**
	 * Created by MyTask on the "2." progress step over the task's data list. Row order is fixed:
	 * favorites, cook later, already cooked, new, then all recipes and the groups; onResume and
	 * the download loop rely on these positions.
	 */
	SimpleAdapter sAdapter;
   	
   	/**
   	 * SOAP namespace, endpoint, action and method name used by the GetImage request in
   	 * DownloadImage.
   	 */
   	private final String  iNAMESPACE = "http://soap-service.example/";
   	private final String  iURL = "http://soap-service.example/deliciousrecipes.asmx?wsdl";
   	private final String  iSOAP_ACTION = "http://soap-service.example/GetImage";
   	private final String  iMETHOD_NAME = "GetImage";

    /**
     * Keys of each row map; onProgressUpdate maps them, in this order, onto the views of the
     * item_main layout.
     */
    final String ATTRIBUTE_NAME_CATEGORY = "name_category";
    final String ATTRIBUTE_COUNT = "count";
    final String ATTRIBUTE_RECIPES = "recipes";
    final String ATTRIBUTE_STATE_IMAGE = "state_image";
    final String ATTRIBUTE_IMAGE = "image";
    final String ATTRIBUTE_REC_ID = "rec_id";
    final String ATTRIBUTE_DATE_ADD_REC = "date_add_rec";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a window feature cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_main);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Keeps the display on while the list loads; onPostExecute clears the flag. If the
        // database helper below cannot be created, a dialog whose button finishes the activity is
        // shown and the return skips all further setup; its inner fallback uses fixed English text
        // when the localized strings cannot be read.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //create connection to database
        try{dbHelper = new DBHelper(this);}catch(Exception e){try{createAndShowDialog(getString(R.string.sql_lite_exception), getString(R.string.error_opening_database));return;}catch(Exception e1){createAndShowDialog("Restart the application", "Error opening database.");return;}}
        //initialize the image loader
        this.imageLoader = ImageLoader.getInstance();
	    this.imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        //reference to controls
	    tvAppNameMainPhone = (TextView) findViewById(R.id.itvAppNameMainPhone);
	    ibOptionMainPhone = (ImageButton) findViewById(R.id.iibOptionMainPhone);
	    ibShopBasketMainPhone = (ImageButton) findViewById(R.id.iibShopBasketMainPhone);
	    ibTableCaloriiMainPhone = (ImageButton) findViewById(R.id.iibTableCaloriiMainPhone);
	    ibSearchMainPhone = (ImageButton) findViewById(R.id.iibSearchMainPhone);
	    tvErrorMessageMainPhone = (TextView) findViewById(R.id.itvErrorMessageMainPhone);
		// Progress and error views start hidden; MyTask.link shows the ones a full load needs.
		tvErrorMessageMainPhone.setVisibility(TextView.GONE);
	    llProgresMainPhone = (LinearLayout) findViewById(R.id.illProgresMainPhone);
		tvOptMainPhoneLoadList = (TextView) findViewById(R.id.itvOptMainPhoneLoadList);
		llProgresMainPhone.setVisibility(LinearLayout.GONE);
	    pbProgressBarMainPhone = (ProgressBar) findViewById(R.id.ipbProgressBarMainPhone);
	    pbProgressBarMainPhone.setVisibility(ProgressBar.GONE);
	    tvProgressBarTextMainPhone = (TextView) findViewById(R.id.itvProgressBarTextMainPhone);
		tvProgressBarTextMainPhone.setText("");
	    lvSimpleMainPhone = (ListView) findViewById(R.id.ilvSimpleMainPhone);
		pbLoadedImageMainPhone = (ProgressBar) findViewById(R.id.ipbLoadedImageMainPhone);
	    pbLoadedImageMainPhone.setVisibility(ProgressBar.GONE);
	    llPubMainPhone = (LinearLayout) findViewById(R.id.illPubMainPhone);
	    
	    //events to the elements on the screen
		ibOptionMainPhone.setOnClickListener(this);
		ibShopBasketMainPhone.setOnClickListener(this);
		ibTableCaloriiMainPhone.setOnClickListener(this);
		ibSearchMainPhone.setOnClickListener(this);
		// getIdentifier looks the drawable up by name in this package and yields 0 when no such
		// drawable exists.
		imageLoader.displayImage("drawable://"+getResources().getIdentifier("configuration", "drawable", getPackageName()), ibOptionMainPhone);
		imageLoader.displayImage("drawable://"+getResources().getIdentifier("table", "drawable", getPackageName()), ibTableCaloriiMainPhone);
		imageLoader.displayImage("drawable://"+getResources().getIdentifier("kfind", "drawable", getPackageName()), ibSearchMainPhone);

		//display the number of elements in the basket
		setCountProductBasket(ibShopBasketMainPhone);
		
		//show or hide the advertising block
		VisibleOrGonePub();

		//handle taps on the list items
		lvSimpleMainPhone.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         		// Stops the loader before leaving; cancel(false) lets the background step finish
         		// its current row, after which onCancelled resets the views.
         		cancelTask();
        		// The row map is read from the adapter by position rather than from the tapped
        		// view; its name_category value is kept in the static NAME_CATEGORY.
        		SimpleAdapter adapter = (SimpleAdapter) lvSimpleMainPhone.getAdapter();
       	    	//receiving information from the card list
            	NAME_CATEGORY = ((Map<String, Object>)adapter.getItem(position)).get(ATTRIBUTE_NAME_CATEGORY).toString();
            	//moving on to the next screen (loading category)
    			Intent intent = new Intent();
    			intent.setClass(PhoneMain.this, PhoneCategory.class);  
    			// The category screen receives an empty search text together with the tapped
    			// category name.
    			intent.putExtra("search_text", ""); 
    			intent.putExtra("name_category", NAME_CATEGORY);
    			startActivity(intent);
    			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }        
        }); 		

		try{		
			// false makes the first run of the task build the list and the adapter from the
			// database.
			isListLoadRecipes=false;
		    LoadDateListView();//loading of data on the screen
	    }catch(Exception e){try{createAndShowDialog(getString(R.string.sql_lite_exception), getString(R.string.recommendation));}catch(Exception e1){createAndShowDialog("Restart the application", "Updating.");}}
}
    
    //show or hide the advertising block
    public void VisibleOrGonePub(){
    	// Any exception, for example from a missing ad view, is swallowed so ad setup never stops
    	// the screen from loading.
    	try{
        	//current date
	    	Calendar cCurrentDate = Calendar.getInstance();
	    	SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
	    	// yyyyMMdd gives a fixed-width digit string, so compareTo returning 0 against the
	    	// stored day means the same calendar day.
	    	String sCurrentDate = FormatDate.format(cCurrentDate.getTime());
	    	//loading of parameters for viewing advertising
	        SharedPreferences myPrefs = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
	        isViewPub = myPrefs.getBoolean("isViewPub", true);
	        isViewPubDay = myPrefs.getString("isViewPubDay", "");
	        isCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0);
	        // Ads are turned off only when a day is stored, that day is today and its counter has
	        // reached 3; the day and the counter are only read in this method.
	        if(isViewPubDay.length()>0)
	        	//check the publication date
	        	if(sCurrentDate.compareTo(isViewPubDay)==0)
	        		//check the number of publication views
	        		if(isCountViewPubDay>=3)
	        			isViewPub = false;
	        //show the advertising
	        if(isViewPub==true){
	    		// The container stays hidden until onAdLoaded, so a failed or slow request leaves
	    		// no empty space on screen.
	    		llPubMainPhone.setVisibility(View.GONE);
				AdViewMainPhone = (AdView)findViewById(R.id.iAdViewMainPhone);
				AdRequest adRequest = new AdRequest.Builder().build();
				AdViewMainPhone.loadAd(adRequest);
				AdViewMainPhone.setAdListener(new AdListener() {
		               @Override
		                public void onAdLoaded() { 
						    llPubMainPhone.setVisibility(View.VISIBLE);
		                }
		               @Override
                       public void onAdClosed() {
						   // Closing the ad stores isViewPub as false, so later reads of that
						   // preference in this method keep the banner hidden for as long as the
						   // value stays stored.
						   llPubMainPhone.setVisibility(View.GONE);
						   if(AdViewMainPhone!=null) AdViewMainPhone.destroy();
						   isViewPub = false;
							SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences",
									MODE_PRIVATE);
					        SharedPreferences.Editor eddPub = myPrefs.edit();
							eddPub.putBoolean("isViewPub", isViewPub);
							eddPub.commit();
		                }
		               @Override
                       public void onAdLeftApplication() {
		               }
				});
	        }else
	    		llPubMainPhone.setVisibility(View.GONE);
        }
    	catch(NullPointerException e){}
        catch(Exception e){}    	
    }
    
	/**
	 * Rebuilds locale-bound resources from the stored language, sets the header texts, then starts
	 * a new MyTask or relinks the one handed over. Callers choose full or image-only mode by
	 * setting isListLoadRecipes before calling.
	 */
	private void LoadDateListView(){

        SharedPreferences myPrefs = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
        isLanguage = myPrefs.getString("isLanguage", "en");
        isRecipesGrouping = myPrefs.getBoolean("isRecipesGrouping", true);

        Resources localResources0 = getResources();
	    Locale locale0 = new Locale(isLanguage);
	    // Locale.setDefault changes the default locale for the whole process, not only for this
	    // screen.
	    Locale.setDefault(locale0);
	    Configuration config0 = new Configuration();
	    config0.locale = locale0;
		// A separate Resources object carrying the chosen locale; the activity's own Resources
		// keep the device configuration.
		localResources = new Resources(localResources0.getAssets(), localResources0.getDisplayMetrics(), config0);
		
		tvAppNameMainPhone.setText(localResources.getString(R.string.app_name));
		tvOptMainPhoneLoadList.setText(localResources.getString(R.string.load_list_category));
       //check if the activity was previously running (rotation)
        try{myTask = (MyTask) getLastNonConfigurationInstance();}catch(Exception e){myTask=null;}
        // The preceding line takes the task passed on by onRetainNonConfigurationInstance across a
        // configuration change, and any failure counts as no task. Only a new task is executed; a
        // handed-over one keeps running and is just relinked, which also sets the progress views
        // for the current mode.
        try{if (myTask == null) {
        	myTask = new MyTask();
        	myTask.execute();}
            myTask.link(this);}catch(Exception e){myTask=null;}

	}
	
	/**
	 * Detaches the running task from this instance before it is destroyed and hands it to the next
	 * instance, which relinks it in LoadDateListView; returns null when no task is running.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		try{myTask.unLink();}catch(Exception e){}
		return myTask;
	}

	/**
	 * cancel(false) does not interrupt the worker thread: doInBackground stops at its next
	 * isCancelled check, and onCancelled then runs in place of onPostExecute.
	 */
	private void cancelTask() {
        if (myTask != null)
        	myTask.cancel(false);
    }

	/**
	 * Fetches one image from the SOAP service and saves it as JPEG at filename. Returns a status
	 * that MyTask keeps as its result: 0 when RecId is "0" and nothing is fetched, 1 on success, 2
	 * without an active connection, 6 when the call or decoding fails, 7 when writing the file
	 * fails. Runs on the task's background thread.
	 */
	private int DownloadImage(String RecId, String Language, String DateRecipes, String Type, File filename, Integer Number){

		int ResultState=0;

		// The fixed category rows carry rec id 0 and have no image to fetch, so they return 0 at
		// once.
		if(RecId.compareTo("0")!=0){
			
			ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cm.getActiveNetworkInfo();
			
			// getActiveNetworkInfo returns null when no network is active; that case and a network
			// that is not connected are both reported as 2.
			if(nInfo!=null && nInfo.isConnected())
			{
		        try {
		        	
					SoapObject soapObject = new SoapObject(iNAMESPACE, iMETHOD_NAME);

	        		// Each addProperty becomes a named child element of the GetImage request; the
	        		// password value comes from the localized string resources.
	        		soapObject.addProperty("Password", localResources.getString(R.string.password));
					soapObject.addProperty("RecId", RecId);
					soapObject.addProperty("Language", Language);
					soapObject.addProperty("DateRecipes", DateRecipes);
					soapObject.addProperty("Type", Type);
					soapObject.addProperty("iNumber", Number);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					// dotNet true makes ksoap2 write the request in the form that an ASP.NET web
					// service reads.
					envelope.dotNet = true;
				    envelope.setOutputSoapObject(soapObject);
				    
				    HttpTransportSE httpTransport = new HttpTransportSE(iURL);
				    httpTransport.call(iSOAP_ACTION, envelope);
				    
					SoapObject response = (SoapObject) envelope.getResponse();
					// The Image property carries the picture as Base64 text, decoded into bytes
					// and then into a Bitmap.
					String sImage = response.getPropertyAsString("Image");
					
					byte[] decodedString = Base64.decode(sImage, Base64.DEFAULT);
					// decodeByteArray returns null for bytes it cannot read; compress then throws,
					// which lands in the inner catch, deletes the file and returns 7.
					Bitmap bitMapImg = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

						FileOutputStream out = null;
						try{
							out = new FileOutputStream(filename);
							// The picture is rewritten as JPEG at quality 100 whatever format the
							// service sent, so every cached file is a JPEG named main.jpg.
							bitMapImg.compress(Bitmap.CompressFormat.JPEG, 100 , out);
							out.flush();
							out.close();
							ResultState=1;
						}catch (Exception e){
							// The stream is closed and the empty or broken file removed, so the
							// existence check fetches the image again next time.
							try{out.close();}catch(Exception e1){}
							filename.delete();
							ResultState=7;
						}
					
		        }catch (Exception e) {ResultState=6;}   
			}else ResultState=2;

		}

		return ResultState;
	}

	//method for creating a dialog with one button
	private void createAndShowDialog(String message, String title){

		// The first argument becomes the dialog body and the second its title. The single button
		// finishes the activity, and the shown callers use it only for errors that stop the screen
		// from loading.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.yes,
		new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
			      finish();
		   }
		});
		builder.create().show();
	}

	/**
	 * Back closes this screen directly with finish().
	 */
	public void onBackPressed() {
		finish();
	}
	
	@Override
	//event handlering buttons
	public void onClick(View v) {
		// Buttons are ignored while the main progress bar is visible, which happens only during a
		// full list load started with isListLoadRecipes false.
		if(pbProgressBarMainPhone.getVisibility()!=ProgressBar.VISIBLE)
		switch (v.getId()) {
		// Each case cancels the loader before leaving, as list taps do, then opens its screen with
		// the same slide animation.
		case R.id.iibOptionMainPhone:
				//cancel AsyncTask
				cancelTask();
				Intent intent = new Intent();
				// moving on to the next screen (option)
				intent.setClass(this, PhoneOption.class);  
				startActivity(intent);
     			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.iibShopBasketMainPhone:
			cancelTask();
			Intent intent3 = new Intent();
			intent3.setClass(this, PhoneShopBasket.class);  
			startActivity(intent3);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		break;
		case R.id.iibTableCaloriiMainPhone:
			cancelTask();
			Intent intent4 = new Intent();
			intent4.setClass(this, PhoneCalorii.class);  
			startActivity(intent4);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		break;
		case R.id.iibSearchMainPhone:
			cancelTask();
			//moving on to the next screen (search)
			Intent intent2 = new Intent();
			intent2.setClass(this, PhoneSearch.class);  
			startActivity(intent2);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		break;
		}
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and each time the user returns. The ad check repeats here so a
		// banner closed earlier stays hidden; its failures are swallowed so the list update below
		// still runs.
		try{
			VisibleOrGonePub();
		}catch(Exception e){}

    	try{   
    		//reload the whole list if a refresh was requested
		    if(REFRESH==1) 
		    {
				// A requested refresh clears the flag first, then redraws the basket badge and
				// rebuilds the whole list in full mode.
				REFRESH=0;
				isListLoadRecipes=false;
				setCountProductBasket(ibShopBasketMainPhone);
			    LoadDateListView();
		    }
		    else
		    {
		        //get the number of favorite recipes.
			   	String selectQuery = " SELECT count(*) count_rec, "+
			   	  		 							"		 count(case when favorite = 1 then rec_name_lower end) favorite_rec, "+
						   "		 count(case when favorite = 2 then rec_name_lower end) cook_later_rec, "+
					  	 "		 count(case when favorite = 3 then rec_name_lower end) already_cooked_rec "+
						   " FROM myrecipes "+
						   " WHERE language like '"+localResources.getString(R.string.language).trim()+"' ";
		        
			   	//instance of database
			   	Cursor cfav = dbHelper.getWritableDatabase().rawQuery(selectQuery,null);
			   	// The query aggregates without GROUP BY, so it returns exactly one row and the
			   	// loop reads it once. Each count covers rows of the current language whose
			   	// favorite value is 1, 2 or 3 and whose rec_name_lower is not null.
			   	int AttributeFavoritCount = 0, AttributeCookLaterCount=0, AttributeAlreadyCookedCount=0;
			   	//read the counts
				if(cfav.moveToFirst()){ 
	      	     	do {
	      	     		//number of elements by category FAVORITES
	      	     		AttributeFavoritCount = cfav.getInt(cfav.getColumnIndex("favorite_rec")); 
	      	     		//number of elements by category COOK LATER
	      	     		AttributeCookLaterCount = cfav.getInt(cfav.getColumnIndex("cook_later_rec")); 
	      	     		//number of elements by category ALREADY COOKED
	      	     		AttributeAlreadyCookedCount = cfav.getInt(cfav.getColumnIndex("already_cooked_rec")); 
	      	     	}while (cfav.moveToNext());  
				}
				cfav.close();

				//request to access data from the list of category FAVORITES
				SimpleAdapter adapterF = (SimpleAdapter) lvSimpleMainPhone.getAdapter();
	    		// Rows 0, 1 and 2 are taken to be favorites, cook later and already cooked, the
	    		// order doInBackground adds them in. If no adapter is set yet, getAdapter returns
	    		// null and the outer catch ends this branch before LoadDateListView is reached.
	    		Map<String, Object> mf;
				//FAVORITES
	    		mf = (Map<String, Object>) adapterF.getItem(0);
				mf.put(ATTRIBUTE_COUNT, AttributeFavoritCount);
				String sDescRecipes = "";
				// Picks the wording for the count: its own string for each of 0 to 4 and one
				// string for 5 or more. Example: 3 favorites stores 3 and the three_recipes text.
				if (AttributeFavoritCount==0) sDescRecipes = localResources.getString(R.string.zero_recipes);
				if (AttributeFavoritCount==1) sDescRecipes = localResources.getString(R.string.one_recipes);
				if (AttributeFavoritCount==2) sDescRecipes = localResources.getString(R.string.two_recipes);
				if (AttributeFavoritCount==3) sDescRecipes = localResources.getString(R.string.three_recipes);
				if (AttributeFavoritCount==4) sDescRecipes = localResources.getString(R.string.four_recipes);
				if (AttributeFavoritCount>=5) sDescRecipes = localResources.getString(R.string.mult_recipes);
				mf.put(ATTRIBUTE_RECIPES, sDescRecipes);
	    		// The row map is changed in place; notifyDataSetChanged makes the list rebind its
	    		// visible rows.
	    		adapterF.notifyDataSetChanged();

				//request to access data from the list of category COOK LATER
				SimpleAdapter adapterC = (SimpleAdapter) lvSimpleMainPhone.getAdapter();
	    		Map<String, Object> mc;
				//COOK LATER
	    		mc = (Map<String, Object>) adapterC.getItem(1);
				// Same update as above for the cook later row at index 1.
				mc.put(ATTRIBUTE_COUNT, AttributeCookLaterCount);
				sDescRecipes = "";
				if (AttributeCookLaterCount==0) sDescRecipes = localResources.getString(R.string.zero_recipes);
				if (AttributeCookLaterCount==1) sDescRecipes = localResources.getString(R.string.one_recipes);
				if (AttributeCookLaterCount==2) sDescRecipes = localResources.getString(R.string.two_recipes);
				if (AttributeCookLaterCount==3) sDescRecipes = localResources.getString(R.string.three_recipes);
				if (AttributeCookLaterCount==4) sDescRecipes = localResources.getString(R.string.four_recipes);
				if (AttributeCookLaterCount>=5) sDescRecipes = localResources.getString(R.string.mult_recipes);
				mc.put(ATTRIBUTE_RECIPES, sDescRecipes);
	    		adapterC.notifyDataSetChanged();
	    		
				//request to access data from the list of category ALREADY COOKED
	    		SimpleAdapter adapterA = (SimpleAdapter) lvSimpleMainPhone.getAdapter();
	    		Map<String, Object> ma;
				//ALREADY COOKED
	    		ma = (Map<String, Object>) adapterA.getItem(2);
				// Same update for the already cooked row at index 2.
				ma.put(ATTRIBUTE_COUNT, AttributeAlreadyCookedCount);
				sDescRecipes = "";
				if (AttributeAlreadyCookedCount==0) sDescRecipes = localResources.getString(R.string.zero_recipes);
				if (AttributeAlreadyCookedCount==1) sDescRecipes = localResources.getString(R.string.one_recipes);
				if (AttributeAlreadyCookedCount==2) sDescRecipes = localResources.getString(R.string.two_recipes);
				if (AttributeAlreadyCookedCount==3) sDescRecipes = localResources.getString(R.string.three_recipes);
				if (AttributeAlreadyCookedCount==4) sDescRecipes = localResources.getString(R.string.four_recipes);
				if (AttributeAlreadyCookedCount>=5) sDescRecipes = localResources.getString(R.string.mult_recipes);
				ma.put(ATTRIBUTE_RECIPES, sDescRecipes);
	    		adapterA.notifyDataSetChanged();
				
	        	//display the number of elements in the basket
				setCountProductBasket(ibShopBasketMainPhone);
	    		
				//load the list items
				isListLoadRecipes=true;
				LoadDateListView();		    
			}
    	}catch(Exception e){}

    	// super.onResume is called only after the work above; the framework requires the call and
    	// throws if it is skipped.
    	super.onResume();
	}

	@Override
	protected void onStop() {
		// Closes the helper when the screen is hidden; onResume and the basket count reach the
		// database again through dbHelper.getWritableDatabase.
		try{dbHelper.close();}catch(Exception e){}
		super.onStop();
	}

	//display the number of elements in the basket
	public void setCountProductBasket(ImageButton ivShopBasket){
		
		// The database handle taken here is closed at the end of this method after reading.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Counts distinct comp_name and comp_type pairs in myshopbasket. Example: rows (A, x), (A,
		// x), (B, y) count as 2 and pick shop_basket_02; 0 keeps plain shop_basket, and more than
		// 20 picks shop_basket_not_limit.
		String selectQuery = "SELECT COUNT(*) CountProduct FROM (SELECT comp_name, comp_type FROM myshopbasket GROUP BY comp_name, comp_type) Gr ";

		Cursor c = db.rawQuery(selectQuery,null);
		String sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket", "drawable", getPackageName()));
   	 	if (c.moveToFirst()) {
      	     	do {
      	 	   		 if(c.getInt(c.getColumnIndex("CountProduct"))==1) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_01", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==2) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_02", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==3) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_03", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==4) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_04", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==5) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_05", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==6) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_06", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==7) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_07", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==8) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_08", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==9) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_09", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==10) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_10", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==11) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_11", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==12) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_12", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==13) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_13", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==14) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_14", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==15) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_15", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==16) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_16", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==17) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_17", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==18) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_18", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==19) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_19", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))==20) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_20", "drawable", getPackageName()));
      				 if(c.getInt(c.getColumnIndex("CountProduct"))>20) sShopBasket=String.valueOf(getResources().getIdentifier("shop_basket_not_limit", "drawable", getPackageName()));
      	     	}while (c.moveToNext());  
   	 	}

   		c.close();
		// The handle from the helper is closed once the count has been read.
		db.close();

		imageLoader.displayImage("drawable://"+sShopBasket, ivShopBasket);

	}
	
	/**
	 * Loads the home list off the UI thread and then downloads absent images; the outcome returns
	 * as the integer code read in onPostExecute. Members used without the activity prefix belong
	 * to the PhoneMain instance that created the task, not necessarily the one it is linked to.
	 */
	class MyTask extends AsyncTask<Boolean, String, Integer> {

		/**
		 * Rows built by a full load; the adapter made on the "2." step displays this list
		 * directly.
		 */
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    	Map<String, Object> m;
		/**
		 * Starts as the creating instance; link and unLink switch it across configuration changes.
		 */
		PhoneMain activity = PhoneMain.this;

		/**
		 * Attaches the task to an activity and sets the views for the current mode: a full load
		 * hides the list and shows the progress block, while image-only mode keeps the list shown.
		 * Called for new and handed-over tasks alike.
		 */
		void link(PhoneMain act) {
			activity = act;
    		activity.tvErrorMessageMainPhone.setVisibility(TextView.GONE);

    		if(isListLoadRecipes==false){
				activity.lvSimpleMainPhone.setVisibility(ListView.GONE);
				activity.llProgresMainPhone.setVisibility(LinearLayout.VISIBLE);
				activity.pbProgressBarMainPhone.setVisibility(ProgressBar.VISIBLE);
				activity.tvProgressBarTextMainPhone.setVisibility(TextView.VISIBLE);
				activity.tvProgressBarTextMainPhone.setText(activity.localResources.getString(R.string.load_list_category));
			}
			else
				activity.lvSimpleMainPhone.setVisibility(ListView.VISIBLE);
		}

		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
		}
		
		/**
		 * Drops the activity reference until the next link call, so the task does not keep a
		 * destroyed instance.
		 */
		void unLink() {
			activity = null;
		}

		/**
		 * Return codes: 0 when nothing was built or fetched, 1 after a full build, 3 when external
		 * storage is not mounted, 5 on an exception outside the per-row catches, or a
		 * DownloadImage status. Each download overwrites the value, so it reflects the last image
		 * attempted.
		 */
		@Override
		protected Integer doInBackground(Boolean... params) {
			
			int MyTaskFinal=0;

			try{
	            // Images are cached under <external cache
	            // dir>/folder/image/<date_add_rec>/<rec_id>/main.jpg. If reading the cache dir
	            // fails, pathSdCard stays empty and the built paths start at /folder.
	            String ATTRIBUTE_FOLDER = "/folder";
	            String ATTRIBUTE_FOLDER_RECIPES = "/image";
	            int count_category = 0, LoadedImageForCategory=0;

	    		String pathSdCard="";

	            //load the language and grouping settings
	    		SharedPreferences myPrefs = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
		        // Falls back to the language already held in memory when none is stored.
		        isLanguage = myPrefs.getString("isLanguage", isLanguage);
		        isRecipesGrouping = myPrefs.getBoolean("isRecipesGrouping", true);			
		        try{
		            Resources localResources0 = getResources();
		    	    Locale locale0 = new Locale(isLanguage);
		    	    Locale.setDefault(locale0);
		    	    Configuration config0 = new Configuration();
		    	    config0.locale = locale0;
		    		// Written to the linked activity so its later reads use the same locale as
		    		// this run.
		    		activity.localResources = new Resources(localResources0.getAssets(), localResources0.getDisplayMetrics(), config0);
		        }catch(Exception e){}
		        
		        //get folder path in SD CARD
		        try{pathSdCard = getExternalCacheDir().toString();}catch(Exception e){}   	

		        //if the list is already loaded
		    	if (isListLoadRecipes) {
					// Image-only mode: walk the rows already shown and count those whose image
					// file is absent, capped at 1000. Rows holding a drawable id give a bare
					// number as the path, which the check also counts as absent.
					SimpleAdapter adapter = (SimpleAdapter) lvSimpleMainPhone.getAdapter();
		            ListAdapter listAdapter = lvSimpleMainPhone.getAdapter(); 
		            for (int i = 0; i < listAdapter.getCount(); i++) {
		        		try{
						   	Map<String, Object> m = (Map<String, Object>)adapter.getItem(i);
		            		String path = m.get(ATTRIBUTE_IMAGE).toString();
			        		File imgFile = new  File(path);
				    		if(!imgFile.exists())
				    				if(LoadedImageForCategory<1000)
				    					LoadedImageForCategory++;
		        		}catch(Exception e){}
		            	//stop if the task was cancelled
		        		if (isCancelled()) return MyTaskFinal;
		            }
		            
		        }else{

				    //instance of database writing
				    SQLiteDatabase db = dbHelper.getWritableDatabase();
					// accesSdCard only gates the absent-file count below; the download step checks
					// the storage state again on its own.
					boolean accesSdCard = false;

		    		//if there is accessible SD CARD
			    	if (Environment.getExternalStorageState().equals(
			    			Environment.MEDIA_MOUNTED))
			    		accesSdCard = true;
					
			    	// Cutoff for the new recipes row: today minus 90 days as yyyyMMdd.
			    	// date_add_rec is compared as text, so the test orders correctly for values
			    	// stored in the same fixed-width form.
			    	Calendar sDate90 = Calendar.getInstance(); 
			    	sDate90.add(Calendar.DATE, -90);
			        SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
			    	String sDateAddRec = FormatDate.format(sDate90.getTime());
		            
		        	//get the number of recipes in the special categories
				   	String selectQuery = " SELECT count(*) count_rec, "+
   		   	   		" 		   count(case when favorite = 1 then rec_name_lower end) favorite_rec, "+
		   		   	" 		   count(case when favorite = 2 then rec_name_lower end) cook_later_rec, "+
		   		   	" 		   count(case when favorite = 3 then rec_name_lower end) already_cooked_rec, "+
					" 		   count(case when date_add_rec >= '"+sDateAddRec+"' then rec_name_lower end) new_rec,"+
	   		         	" 		  max(rec_id) rec_id, "+
			        	" 		  max(date_add_rec) date_add_rec "+
					   " FROM myrecipes "+
					   " WHERE language like '"+activity.localResources.getString(R.string.language).trim()+"' "+
					   "   AND category_lower not like '%\u043f\u043e\u0432\u0442\u043e\u0440\u044f\u044e\u0449\u0438\u0439 \u0440\u0435\u0446\u0435\u043f\u0442%' ";

					// An aggregate with no GROUP BY returns one row even when nothing matches, so
					// the loop runs once and adds four fixed rows plus, when any recipe matches,
					// an all recipes row. It filters by the current language and drops any
					// category_lower containing the fixed text of the second pattern. max(rec_id)
					// and max(date_add_rec) are separate maxima and may come from different
					// recipes.
					Cursor cfav_all = db.rawQuery(selectQuery,null);
					if (cfav_all.moveToFirst()) {
						do {

			        		//new element
			        		count_category++;
			        		m = new HashMap<String, Object>();
					    	// Fixed rows use drawable ids for the picture and 0 for rec id and
					    	// date; rec id 0 makes DownloadImage return at once for them.
					    	m.put(ATTRIBUTE_IMAGE, R.drawable.recipes_favorite_main); 
					    	m.put(ATTRIBUTE_NAME_CATEGORY, activity.localResources.getString(R.string.favorite)); 
					    	m.put(ATTRIBUTE_COUNT, cfav_all.getInt(cfav_all.getColumnIndex("favorite_rec"))); 
					    	m.put(ATTRIBUTE_RECIPES, activity.localResources.getString(Utility.GetDescRecipes(cfav_all.getInt(cfav_all.getColumnIndex("favorite_rec"))))); 
					       	int idImageState = 0;
				   	    	idImageState = R.drawable.favorit_add2;
				    		m.put(ATTRIBUTE_STATE_IMAGE, idImageState); 
					    	m.put(ATTRIBUTE_REC_ID, 0); 
					    	m.put(ATTRIBUTE_DATE_ADD_REC, 0); 
					    	data.add(m);
			        		    						
			        		//new element
			        		count_category++;
			        		m = new HashMap<String, Object>();
					    	m.put(ATTRIBUTE_IMAGE, R.drawable.recipes_cook_later_main); 
					    	m.put(ATTRIBUTE_NAME_CATEGORY, activity.localResources.getString(R.string.cook_later)); 
					    	m.put(ATTRIBUTE_COUNT, cfav_all.getInt(cfav_all.getColumnIndex("cook_later_rec"))); 
					    	m.put(ATTRIBUTE_RECIPES, activity.localResources.getString(Utility.GetDescRecipes(cfav_all.getInt(cfav_all.getColumnIndex("cook_later_rec"))))); 
					       	idImageState = 0;
				   	    	idImageState = R.drawable.cook_later;
					    	m.put(ATTRIBUTE_STATE_IMAGE, idImageState); 
					    	m.put(ATTRIBUTE_REC_ID, 0); 
					    	m.put(ATTRIBUTE_DATE_ADD_REC, 0); 
					    	data.add(m);
			        		    						
			        		//new element
			        		count_category++;
			        		m = new HashMap<String, Object>();
					    	m.put(ATTRIBUTE_IMAGE, R.drawable.recipes_already_cooked_main); 
					    	m.put(ATTRIBUTE_NAME_CATEGORY, activity.localResources.getString(R.string.already_cooked)); 
					    	m.put(ATTRIBUTE_COUNT, cfav_all.getInt(cfav_all.getColumnIndex("already_cooked_rec"))); 
					    	m.put(ATTRIBUTE_RECIPES, activity.localResources.getString(Utility.GetDescRecipes(cfav_all.getInt(cfav_all.getColumnIndex("already_cooked_rec"))))); 
					       	idImageState = 0;
				   	    	idImageState = R.drawable.already_cooked;
					    	m.put(ATTRIBUTE_STATE_IMAGE, idImageState); 
					    	m.put(ATTRIBUTE_REC_ID, 0); 
					    	m.put(ATTRIBUTE_DATE_ADD_REC, 0); 
					    	data.add(m);

			        		//new element
			        		count_category++;
			        		m = new HashMap<String, Object>();
					    	m.put(ATTRIBUTE_IMAGE, R.drawable.new_rec_main); 
					    	m.put(ATTRIBUTE_NAME_CATEGORY, activity.localResources.getString(R.string.new_rec)); 
					    	m.put(ATTRIBUTE_COUNT, cfav_all.getInt(cfav_all.getColumnIndex("new_rec"))); 
					    	m.put(ATTRIBUTE_RECIPES, activity.localResources.getString(Utility.GetDescRecipes(cfav_all.getInt(cfav_all.getColumnIndex("new_rec"))))); 
					       	idImageState = 0;
				   	    	idImageState = R.drawable.icon_new_rec;
					    	m.put(ATTRIBUTE_STATE_IMAGE, idImageState); 
					    	m.put(ATTRIBUTE_REC_ID, 0); 
					    	m.put(ATTRIBUTE_DATE_ADD_REC, 0); 
					    	data.add(m);
			        		    						
			        		// The counter rises even when the all recipes row is skipped below
			        		// because no recipe matched.
			        		count_category++;
			        		//All recipes
			        		if(cfav_all.getInt(cfav_all.getColumnIndex("count_rec"))>0){
				        		m = new HashMap<String, Object>();
					    	    int idImage = 0;
								// Looks for a bundled drawable named main_<rec_id>; getIdentifier
								// yields 0 when none exists.
								try{idImage = getResources().getIdentifier("main_"+cfav_all.getInt(cfav_all.getColumnIndex("rec_id")), "drawable", PhoneMain.this.getPackageName());}
								catch(Exception e){idImage=R.drawable.black;}
							   	// The bundled drawable is used only when the package_name string
							   	// differs from the fixed name in this test and the drawable
							   	// exists. Otherwise the row points to the cached file, counted as
							   	// absent when storage is mounted and the file does not exist.
							   	if (activity.localResources.getString(R.string.package_name).compareTo("com.delicious.recipes")!=0 && idImage!=0)
								{
									try{idImage = getResources().getIdentifier("main_"+cfav_all.getInt(cfav_all.getColumnIndex("rec_id")), "drawable", PhoneMain.this.getPackageName());}
									catch(Exception e){idImage=R.drawable.black;}
									m.put(ATTRIBUTE_IMAGE, idImage);
								}else
								{
									String path = pathSdCard + ATTRIBUTE_FOLDER+ATTRIBUTE_FOLDER_RECIPES+"/"+cfav_all.getString(cfav_all.getColumnIndex("date_add_rec"))+"/"+cfav_all.getInt(cfav_all.getColumnIndex("rec_id"))+"/main.jpg";
						    		
						    		if(accesSdCard)
							    		if(!new File(path).exists())
							    			LoadedImageForCategory++;
									m.put(ATTRIBUTE_IMAGE, path); 
								}
						    	m.put(ATTRIBUTE_NAME_CATEGORY, activity.localResources.getString(R.string.all_rec)); 
						    	m.put(ATTRIBUTE_COUNT, cfav_all.getInt(cfav_all.getColumnIndex("count_rec"))); 
						    	m.put(ATTRIBUTE_RECIPES, activity.localResources.getString(Utility.GetDescRecipes(cfav_all.getInt(cfav_all.getColumnIndex("count_rec"))))); 
						       	idImageState = 0;
					   	    	idImageState = R.drawable.black;
						    	m.put(ATTRIBUTE_STATE_IMAGE, idImageState); 
						    	m.put(ATTRIBUTE_REC_ID, cfav_all.getInt(cfav_all.getColumnIndex("rec_id"))); 
						    	// Stored as an int here but as a string for group rows; the
						    	// download loop only calls toString on it, so both forms build the
						    	// same path.
						    	m.put(ATTRIBUTE_DATE_ADD_REC, cfav_all.getInt(cfav_all.getColumnIndex("date_add_rec"))); 
						    	data.add(m);
			        		}
			        		
			        	}while (cfav_all.moveToNext());  
			   	 	}
					
			   		cfav_all.close();

		        	//get the total number of recipes in category
			    	try{
		        	    //get recipes for grouping
						if(isRecipesGrouping)//Grouping with respect to the category of recipes
			            	GROUPING_TYPE = "Category";
			            else//Grouping with respect to the cuisine of recipes
			            	GROUPING_TYPE = "Cuisine";
		
						// Lists groups of the chosen type for the current language, ordered by
						// group_order and then by name; the GROUP BY merges rows that repeat the
						// same values.
						selectQuery = 
								" SELECT "+
								"        value category, "+
								"                            language,   "+
								"                            rec_id,   "+
						        "		 date_add_rec,"+
						        "                        count_recipes "+
						        "   FROM mygroups"+
								"  WHERE type like '%"+GROUPING_TYPE+"%'"+
								"    AND language like '"+activity.localResources.getString(R.string.language).trim()+"'"+ 
								"  GROUP BY rec_id, count_recipes, date_add_rec, language, value, group_order "+
								" ORDER BY language, group_order, category ";
		
					}catch(Exception e){}

					// Each group with count_recipes above 0 becomes a row; empty groups are
					// skipped but still raise count_category.
					Cursor c = db.rawQuery(selectQuery,null);
					if (c.moveToFirst()) { 
		          	     	do {
				        		count_category++;
	      	   	 	    		m = new HashMap<String, Object>(); 
				        		m.clear();
		                        if(c.getInt(c.getColumnIndex("count_recipes"))>0){
				        		m.put(ATTRIBUTE_NAME_CATEGORY, c.getString(c.getColumnIndex("category"))); 
				        		m.put(ATTRIBUTE_COUNT, c.getInt(c.getColumnIndex("count_recipes"))); 
				        		m.put(ATTRIBUTE_RECIPES, activity.localResources.getString(Utility.GetDescRecipes(c.getInt(c.getColumnIndex("count_recipes")))));
						    	// Same image choice as for the all recipes row: a bundled
						    	// main_<rec_id> drawable or the cached main.jpg path.
						    	int idImage = 0;
								try{idImage = getResources().getIdentifier("main_"+c.getInt(c.getColumnIndex("rec_id")), "drawable", PhoneMain.this.getPackageName());}
								catch(Exception e){idImage=R.drawable.black;}
							   	if (activity.localResources.getString(R.string.package_name).compareTo("com.delicious.recipes")!=0 && idImage!=0)
								{
									try{idImage = getResources().getIdentifier("main_"+c.getInt(c.getColumnIndex("rec_id")), "drawable", PhoneMain.this.getPackageName());}
									catch(Exception e){idImage=R.drawable.black;}
									m.put(ATTRIBUTE_IMAGE, idImage);
								}else
								{
									// Example: rec id 42 with date_add_rec D gives <cache
									// dir>/folder/image/D/42/main.jpg.
									String path = pathSdCard + ATTRIBUTE_FOLDER+ATTRIBUTE_FOLDER_RECIPES+"/"+c.getString(c.getColumnIndex("date_add_rec"))+"/"+c.getInt(c.getColumnIndex("rec_id"))+"/main.jpg";
						    		if(accesSdCard)
							    		if(!new File(path).exists()) 
							    			LoadedImageForCategory++;
									m.put(ATTRIBUTE_IMAGE, path); 
								}
				        	   	int idImageState = 0;
					   	    	idImageState = R.drawable.black;
				        		m.put(ATTRIBUTE_STATE_IMAGE, idImageState); 
				        		m.put(ATTRIBUTE_REC_ID, c.getInt(c.getColumnIndex("rec_id"))); 
				        		m.put(ATTRIBUTE_DATE_ADD_REC, c.getString(c.getColumnIndex("date_add_rec"))); 
						    	data.add(m);
		        	   	 	    // Sends "1." followed by the label and the running row count;
		        	   	 	    // onProgressUpdate strips the first two characters and shows the
		        	   	 	    // rest under the progress bar.
		        	   	 	    publishProgress("1."+activity.localResources.getString(R.string.load_list_category)+": "+count_category); 
				    	}
		          	     	}while (c.moveToNext());  
		   	 	}
					
			   		c.close();
		        	// The database is closed once the list is read; DownloadImage does not use it.
		        	db.close();
		            
		            // 1 marks a completed full build and stays the result unless a later stage or
		            // a download replaces it.
		            MyTaskFinal=1;
		        }
	
            	//the list is ready, report the number of images to download
    			publishProgress("2."+LoadedImageForCategory);

            	//downloading images
		    	if (!Environment.getExternalStorageState().equals(
		    			Environment.MEDIA_MOUNTED))
		            	MyTaskFinal = 3;	
		    	else{
		    		//if images need to be downloaded
	            	if(LoadedImageForCategory>0){
	    				// publishProgress only posts the "2." update to the UI thread; this pause
	    				// gives that update time to install sAdapter and the list, which the loop
	    				// below reads through activity. When storage is not mounted the task
	    				// returns 3 and downloads nothing.
	    				Thread.sleep(2000);//stop 2 seconds
						
						//the directory path
						String path=pathSdCard + ATTRIBUTE_FOLDER+ATTRIBUTE_FOLDER_RECIPES;

				        // Starts at index 2, past the favorites and cook later rows; the other
				        // fixed rows carry rec id 0 and return at once from DownloadImage. Each
				        // row gets its directory created, and only a main.jpg that does not exist
				        // yet is downloaded.
				        for (int i = 2; i < activity.lvSimpleMainPhone.getCount(); i++) {
			        		try{
				            	//get the object from the list of recipes
				    			Map<String, Object> msb = (Map<String, Object>) activity.sAdapter.getItem(i);
					    		String RecId = msb.get(ATTRIBUTE_REC_ID).toString();
					    		String DateAddRec = msb.get(ATTRIBUTE_DATE_ADD_REC).toString();
		
								//creating a directory
								(new File(path+"/"+DateAddRec+"/"+Integer.valueOf(RecId))).mkdirs();
			
						    	//check if the file exists
								File filename = new File(path + "/"+DateAddRec+"/"+Integer.valueOf(RecId)+"/main.jpg");
						    	
						    	if(!filename.exists())
						    		MyTaskFinal = DownloadImage(RecId, isLanguage, DateAddRec, "main", filename, 0);
			        		
				    			// Sends the row index as progress, while the bar's maximum was set
				    			// at the "2." step to the number of absent images.
				    			publishProgress("3."+i); 
				            	//stop if the task was cancelled
				        		if (isCancelled()) return MyTaskFinal;
			        		}catch(Exception e){}
				        }
				    }
		    	}
	            	
			}catch(Exception e){MyTaskFinal=5;} 

			return MyTaskFinal;
		}

		/**
		 * The first character picks the stage and substring(2) strips the digit and dot: "1."
		 * carries the progress label, "2." the number of absent images, "3." the row index of the
		 * download loop.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			
        	//1: progress of loading the list of categories
			if(values[0].substring(0, 1).compareTo("1")==0){
				// If stripping the prefix fails, the whole message is shown instead.
				try{activity.tvProgressBarTextMainPhone.setText(values[0].substring(2));}catch(Exception e){activity.tvProgressBarTextMainPhone.setText(values[0]);}
			}

        	//2: the list is ready to be shown on the screen
			if(values[0].substring(0, 1).compareTo("2")==0){
				// Only a full load creates the adapter over data and sets isListLoadRecipes to
				// true, so later runs in this process keep the same adapter and rows.
				if(isListLoadRecipes==false){
					activity.llProgresMainPhone.setVisibility(LinearLayout.GONE);
					activity.tvProgressBarTextMainPhone.setVisibility(TextView.GONE);
					activity.pbProgressBarMainPhone.setVisibility(ProgressBar.GONE);

					String[] from = { ATTRIBUTE_NAME_CATEGORY, ATTRIBUTE_COUNT, ATTRIBUTE_RECIPES,
							ATTRIBUTE_IMAGE, ATTRIBUTE_STATE_IMAGE, ATTRIBUTE_REC_ID, ATTRIBUTE_DATE_ADD_REC};
					int[] to = { R.id.itvNameCategory, R.id.itvCount, R.id.itvRecipes,
							R.id.iivBackGround, R.id.iivState, R.id.itvRecId, R.id.itvDateAddRec};
					activity.sAdapter = new SimpleAdapter(activity, data, R.layout.item_main,
							from, to);
					// Setting the adapter makes the rows visible; later changes to the row maps
					// show only after notifyDataSetChanged.
					activity.lvSimpleMainPhone.setAdapter(activity.sAdapter); 
					isListLoadRecipes=true;
				}
				//show list items
				activity.lvSimpleMainPhone.setVisibility(ListView.VISIBLE);
				//progress bar of downloading images
				activity.pbLoadedImageMainPhone.setMax(Integer.valueOf(values[0].substring(2).trim()));
				activity.pbLoadedImageMainPhone.setVisibility(ProgressBar.VISIBLE); 
		 	}
			
			//3: progress of downloading each image
			if(values[0].substring(0, 1).compareTo("3")==0){
				try{activity.pbLoadedImageMainPhone.setProgress(Integer.valueOf(values[0].substring(2).trim()));}catch(Exception e){activity.pbLoadedImageMainPhone.setProgress(0);}
				try{
					SimpleAdapter adapterF = (SimpleAdapter) activity.lvSimpleMainPhone.getAdapter();
		    		// Rebinding the rows lets SimpleAdapter load image files just written at the
		    		// stored paths, since it reads a string image value as a URI.
		    		adapterF.notifyDataSetChanged();
				}catch(Exception e){}
			}

		}

		/**
		 * Runs on the UI thread after doInBackground unless the task was cancelled. Codes up to 1
		 * count as success; 2, 3, 4 and 5 show a localized message; other codes such as 6 and 7
		 * only hide the indicators.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Clearing the reference means cancelTask and onRetainNonConfigurationInstance no
			// longer act on a finished task. The keep-screen-on flag set in onCreate is cleared
			// next; a run that ends in onCancelled leaves it set.
			activity.myTask = null;
			
			//allow the screen to dim
			try{getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}catch(Exception e){}

			if(result<=1){//preparation data has ended successfully
				activity.sAdapter.notifyDataSetChanged();
				//all indicators operation are turned off 
				activity.llProgresMainPhone.setVisibility(LinearLayout.GONE);
				activity.tvProgressBarTextMainPhone.setVisibility(TextView.GONE);
				activity.pbProgressBarMainPhone.setVisibility(ProgressBar.GONE);
				activity.pbLoadedImageMainPhone.setVisibility(ProgressBar.GONE); 
				activity.pbLoadedImageMainPhone.setProgress(0);
				//clear error messages
				tvErrorMessageMainPhone.setText(""); 
				tvErrorMessageMainPhone.setVisibility(TextView.GONE); 
			}else{//an error occurred during preparation of the data
				activity.llProgresMainPhone.setVisibility(LinearLayout.GONE);
				activity.tvProgressBarTextMainPhone.setVisibility(TextView.GONE);
				activity.pbProgressBarMainPhone.setVisibility(ProgressBar.GONE);
				activity.pbLoadedImageMainPhone.setVisibility(ProgressBar.GONE); 
				activity.pbLoadedImageMainPhone.setProgress(0);
				//no internet connection
				if(result==2){
					// The error texts and the message view come from the creating instance's
					// fields rather than through activity.
					tvErrorMessageMainPhone.setText(localResources.getString(R.string.error_010)); 
					tvErrorMessageMainPhone.setVisibility(TextView.VISIBLE);
				}
				//external storage is not available
				if(result==3){
					tvErrorMessageMainPhone.setText(localResources.getString(R.string.error_006)); 
					tvErrorMessageMainPhone.setVisibility(TextView.VISIBLE);
				}
				if(result==4){
					tvErrorMessageMainPhone.setText(localResources.getString(R.string.error_003)); 
					tvErrorMessageMainPhone.setVisibility(TextView.VISIBLE);
				}
				//unexpected error while preparing the data
				if(result==5){
					tvErrorMessageMainPhone.setText(localResources.getString(R.string.error_009)); 
					tvErrorMessageMainPhone.setVisibility(TextView.VISIBLE);
				}				
			}
			
		}

		/**
		 * Runs in place of onPostExecute once cancel has been called: it clears the task reference
		 * and hides every progress view, but leaves the list and its rows as they stand.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			activity.myTask = null;

			activity.llProgresMainPhone.setVisibility(LinearLayout.GONE);
			activity.tvProgressBarTextMainPhone.setVisibility(TextView.GONE);
			activity.pbProgressBarMainPhone.setVisibility(ProgressBar.GONE);
			activity.pbLoadedImageMainPhone.setVisibility(ProgressBar.GONE); 
			activity.pbLoadedImageMainPhone.setProgress(0);
			activity.pbLoadedImageMainPhone.setVisibility(ProgressBar.GONE); 
			activity.pbLoadedImageMainPhone.setProgress(0);
		}
		
	}


}
