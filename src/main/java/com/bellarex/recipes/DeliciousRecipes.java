/*
 * Runs the start screen of the recipe app. It picks the interface language and the phone or tablet
 * layout, then runs a background task that reconciles the local SQLite recipe store with saved
 * preferences and a SOAP web service before opening the main screen. onCreate, or SaveDateOfBase
 * after a language button on first launch, starts or relinks MyTask, and the task's integer result
 * decides in onPostExecute whether to move on, offer a download, offer a retry, or restore the
 * database. The button handlers set bDownloadNewRecipe before starting a task, and that flag picks
 * the branch doInBackground takes. The activity and the task share public static counters, so the
 * download pass depends on the server maximum id left by an earlier check pass in the same
 * process.
 */
package com.bellarex.recipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity handles clicks itself: the two language buttons and the four action buttons are all
 * registered to this one onClick in onCreate.
 */
public class DeliciousRecipes extends Activity implements View.OnClickListener {
	
	/**
	 * Created in onCreate, written to by MyTask through getWritableDatabase, and closed in onStop
	 * only while no task is held in myTask.
	 */
	DBHelper dbHelper;
	/**
	 * Holds the task that is running or was last started. onPostExecute sets it back to null,
	 * which lets onStop close the database and marks that no task is in progress.
	 */
	MyTask myTask;
	
	LinearLayout llMain;
	ImageView ivMainCookWithLove;	
	LinearLayout llMainLanguage;			
	ImageButton ibMainLanguageEnglish, ibMainLanguageRussian;	
	LinearLayout llMainProgress;
	ProgressBar pbMainProgressBar;
	TextView tvMainProgressBarText;
	LinearLayout llMainNameRecipeLoaded;
	TextView tvMainNameRecipeLoaded;
	Button bLoadRecipesMain, bLaterMain, bRepeatMain, bUploadLaterMain;	
	
	/**
	 * Must be initialised in onCreate before any displayImage call below.
	 */
	ImageLoader imageLoader;
	/**
	 * Static so the values outlive this activity instance across recreation. bDownloadNewRecipe
	 * chooses between the check pass (false) and the download pass (true), and bTabletMode chooses
	 * TabletMain or PhoneMain as the next screen.
	 */
	public static boolean bTabletMode = false, bDownloadNewRecipe = false, bDownloadAllImageToRecipes = false;
	/**
	 * Set by isTablet after its first measurement, so the screen width is read only once per
	 * process.
	 */
	private static boolean bTabletModeDetermined = false;	
	public static boolean bSelectLanguage = true, bRecipesGrouping = true;
	public static String sLanguage = "", sViewPubDay = "", sViewPubTime = "", sViewNewRecipes = "";	
	/**
	 * The server pair comes from the GetCountRecipes reply and the local pair from the aggregate
	 * query on myrecipes. Comparing them decides whether the server has more or newer recipes, and
	 * iMaxRecIdServer later bounds the paging loop of the download pass.
	 */
	public static int iMaxRecIdServer = 0, iMaxRecIdLocalBase = 0;
	public static String sMaxUpdateDateServer = "", sMaxUpdateDateLocalBase = "";
	public static int iCountViewPubDay = 0;
	public static int iCountRecServer = 0, iCountRecLocalBase = 0; 	
	
	/**
	 * Resources bound to the chosen app language instead of the system locale; every visible text
	 * and the SOAP password and package name are read through it.
	 */
	Resources localResources;	
	
	/**
	 * Each SA_ value is the SOAP action passed to HttpTransportSE.call together with a request
	 * built on the matching MN_ method name, all sent to the same service URL.
	 */
	private final String 
	NAMESPACE = "http://recipeserver.example/",
	URL = "http://recipeserver.example/deliciousrecipes.asmx?wsdl",  
	SA_GetCountRecipes = "http://recipeserver.example/GetCountRecipes", MN_GetCountRecipes = "GetCountRecipes",
	SA_GetImageMultiple = "http://recipeserver.example/GetImageMultiple", MN_GetImageMultiple = "GetImageMultiple",		
	SA_GetCategoryGroups = "http://recipeserver.example/GetCategoryGroups", MN_GetCategoryGroups = "GetCategoryGroups",
	SA_GetTheMaxRecipes = "http://recipeserver.example/GetTheMaxRecipes", MN_GetTheMaxRecipes = "GetTheMaxRecipes";	
	
	/**
	 * Display rotations read just before and just after setRequestedOrientation in onCreate; the
	 * task is resumed or started only when the two are equal.
	 */
	public static int iOrientationBeg = 0, iOrientationEnd = 0;
	
	/**
	 * Builds the start screen, then either shows the language picker (first launch) or resumes or
	 * starts the check-pass task.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // All settings live in the preference file named after the package plus "_preferences",
        // the same file MyTask and SaveDateOfBase use.
        final SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
                       
        sLanguage = myPrefs.getString("isLanguage", "");
        bDownloadAllImageToRecipes = myPrefs.getBoolean("isDownloadAllImageToRecipes", false);
        bRecipesGrouping = myPrefs.getBoolean("isRecipesGrouping", true);
        
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(DeliciousRecipes.this));
		
		// An empty stored language means first launch: language, grouping and layout defaults are
		// derived here, and the picker is shown later instead of starting the task.
		if (sLanguage.trim().length() == 0) {
			bSelectLanguage = true;
			sLanguage = "en";				
			Configuration sysConfig = getResources().getConfiguration();
			Locale curLocale = sysConfig.locale;
			// Only the first two characters of the locale string are compared, so "ru_RU" gives
			// "ru"; any language other than ru or en keeps the default "en".
			if (curLocale.toString().substring(0, 2).toLowerCase().compareTo("ru") == 0) {
				sLanguage = "ru";
			}
			if (curLocale.toString().substring(0, 2).toLowerCase().compareTo("en") == 0) {
				sLanguage = "en";
			}
			// The grouping default comes from a string resource, where exactly "1" turns grouping
			// on and any other value turns it off.
			if (getString(R.string.recipes_grouping_category).compareTo("1") == 0) {
				bRecipesGrouping = true;	
			} else {
				bRecipesGrouping = false;
			}
			bTabletMode = SetDising();
		} else {
			bSelectLanguage = false;
			// SetDising runs as the default argument even when a stored value exists, and it also
			// assigns bTabletMode before the stored value replaces it.
			bTabletMode = myPrefs.getBoolean("isTabletMode", SetDising());
		}
		
		// Requesting a fixed orientation can change the display rotation; the two readings are
		// compared further down to decide whether this instance starts the task.
		iOrientationBeg = getWindowManager().getDefaultDisplay().getRotation();		
		if (!bTabletMode) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		iOrientationEnd = getWindowManager().getDefaultDisplay().getRotation();
        
		// Every launch begins with the check pass; only the load button switches the task to the
		// download pass.
		bDownloadNewRecipe = false;
		
		Resources baseResources = getResources();
		// Locale.setDefault changes the default locale for the whole process, not only for this
		// activity.
		Locale locale = new Locale(sLanguage); 
		Locale.setDefault(locale); 
		Configuration config = new Configuration(); 
		config.locale = locale; 
		// localResources uses the app's assets and display metrics with a Configuration holding
		// only the chosen locale, so texts come out in that language whatever the device setting
		// is.
		localResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), config);				
		
		// If the helper cannot be built, a second attempt copies the database again with
		// copyDataBase and a dialog tells the user; the return skips all view setup, so the dialog
		// button, which finishes the activity, is the only way out.
		try{
			dbHelper = new DBHelper(this);
	    } catch (Exception e) {
	    	try {
	    		dbHelper = new DBHelper(this);
	    		dbHelper.copyDataBase();
				createAndShowDialog(getString(R.string.sql_lite_exception), getString(R.string.recommendation));
	    	} catch (Exception ex) {
				createAndShowDialog("Restart the application", "Updating.");
			}
			return;
	    }
        
        ivMainCookWithLove = (ImageView) findViewById(R.id.iivMainCookWithLove);
        
        llMainLanguage = (LinearLayout) findViewById(R.id.illMainLanguage);
        ibMainLanguageEnglish = (ImageButton) findViewById(R.id.iibMainLanguageEnglish);
        ibMainLanguageRussian = (ImageButton) findViewById(R.id.iibMainLanguageRussian);
        
        llMainProgress = (LinearLayout) findViewById(R.id.illMainProgress);
        pbMainProgressBar = (ProgressBar) findViewById(R.id.ipbMainProgressBar);
        tvMainProgressBarText = (TextView) findViewById(R.id.itvMainProgressBarText);        
        llMainNameRecipeLoaded = (LinearLayout) findViewById(R.id.illMainNameRecipeLoaded);        
        tvMainNameRecipeLoaded = (TextView) findViewById(R.id.itvMainNameRecipeLoaded);        
        bLoadRecipesMain = (Button) findViewById(R.id.ibLoadRecipesMain);
        bLaterMain = (Button) findViewById(R.id.ibLaterMain);
        bRepeatMain = (Button) findViewById(R.id.ibRepeatMain);
        bUploadLaterMain = (Button) findViewById(R.id.ibUploadLaterMain);
        
        // The splash drawable is looked up by name as "cook_with_love_" plus the language resource
        // string, so each language needs a matching drawable.
        ivMainCookWithLove.setVisibility(View.VISIBLE);	        
        imageLoader.displayImage(
        		"drawable://" + getResources().getIdentifier(
        				"cook_with_love_" + 
        				localResources.getString(R.string.language),
        				"drawable",
        				getPackageName()),
        		ivMainCookWithLove);
    	// The two flag buttons load fixed drawable ids through the image loader's drawable scheme.
    	imageLoader.displayImage("drawable://2130837820",	ibMainLanguageEnglish);
    	imageLoader.displayImage("drawable://2130837819",	ibMainLanguageRussian);	        
        ibMainLanguageEnglish.setOnClickListener(this);
        ibMainLanguageRussian.setOnClickListener(this);
        
        bLoadRecipesMain.setText(localResources.getString(R.string.load_recipes));
        bLaterMain.setText(localResources.getString(R.string.later));
        bRepeatMain.setText(localResources.getString(R.string.repeat));
        bUploadLaterMain.setText(localResources.getString(R.string.upload_later));    
        bLoadRecipesMain.setOnClickListener(this);
        bLaterMain.setOnClickListener(this);
        bRepeatMain.setOnClickListener(this);
        bUploadLaterMain.setOnClickListener(this);
        
        // All four action buttons stay hidden until onPostExecute chooses which ones to show for
        // the task result.
        bLoadRecipesMain.setVisibility(View.GONE);
        bLaterMain.setVisibility(View.GONE);
        bRepeatMain.setVisibility(View.GONE);
        bUploadLaterMain.setVisibility(View.GONE);
        
        tvMainProgressBarText.setText(localResources.getString(R.string.well_met));
        tvMainNameRecipeLoaded.setText("");	        
        
        // Days are compared as yyyyMMdd strings, so equality means the same calendar day.
        Calendar cCurrentDate = Calendar.getInstance();
		SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");		
		String sCurrentDate = FormatDate.format(cCurrentDate.getTime());
		
		sViewPubDay = myPrefs.getString("isViewPubDay", "");
		sViewPubTime = myPrefs.getString("isViewPubTime", "0001");
		
		iCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0); 
		
		// A missing or different stored day resets the daily counter to 0 and the time to "0001";
		// a stored day equal to today keeps the saved counter and time.
		if (sViewPubDay.length() == 0 || sCurrentDate.compareTo(sViewPubDay) != 0) {
			iCountViewPubDay = 0;
			sViewPubTime = "0001";
		}
		
		// Guards against a time saved as an empty string, which would otherwise survive the reset
		// above.
		if (sViewPubTime.length() == 0) {
			sViewPubTime = "0001";
		}
        
        // Writing the language back makes the next launch take the stored-language path and skip
        // the picker.
        SharedPreferences.Editor edd = myPrefs.edit();
        
        edd.putString("isLanguage", sLanguage);
        edd.putBoolean("isRecipesGrouping", bRecipesGrouping);
        
        edd.putBoolean("isViewPub", true);
        edd.putString("isViewPubTime", sViewPubTime);
        edd.putInt("isCountViewPubDay", iCountViewPubDay);
        
        // commit writes synchronously, so the values are on disk before the task rereads them on
        // its worker thread.
        edd.commit(); 
        
        // With a stored language the picker is hidden and the task is handled here; on first
        // launch the picker stays visible and SaveDateOfBase takes over after a choice.
        if (bSelectLanguage == false) {	        	
        	llMainLanguage.setVisibility(View.GONE);
        	// When the rotation changed during setRequestedOrientation, this instance neither
        	// starts nor relinks a task.
        	if (iOrientationBeg == iOrientationEnd) {	        	
	        	try {
	        		// getLastNonConfigurationInstance returns the object handed over by
	        		// onRetainNonConfigurationInstance of the previous instance; a live task is
	        		// relinked with its progress views shown, otherwise a fresh check pass starts.
	        		myTask = (MyTask) getLastNonConfigurationInstance();
	        	} catch (Exception e){
	        		myTask = null;
	        	}
	        	if (myTask != null) {
	        		llMainProgress.setVisibility(View.VISIBLE);
		        	pbMainProgressBar.setVisibility(View.VISIBLE);
		        	tvMainProgressBarText.setVisibility(View.VISIBLE);
		        	llMainNameRecipeLoaded.setVisibility(View.GONE);
		        	tvMainNameRecipeLoaded.setVisibility(View.GONE);
	        	} else {
		        	myTask = new MyTask();
		    		myTask.execute();
	        	}
	    		// link points the task at this instance, so later progress and result updates
	    		// reach the current views and not the destroyed ones.
	    		myTask.link(this);
        	}
        } else {
        	llMainProgress.setVisibility(View.GONE);
        	llMainLanguage.setVisibility(View.VISIBLE);
        }
        
    }
	
	/**
	 * Hands the task to the next instance across a configuration change. Any exception, such as
	 * myTask being null, is swallowed, and myTask is returned either way, possibly null.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		try{
			myTask.unLink();			
		} catch (Exception e) {
		}
		return myTask;
	}
	
	/**
	 * cancel(false) does not interrupt the worker thread; doInBackground only stops at its own
	 * isCancelled checks.
	 */
	private void cancelTask(){
		if (myTask != null) {
			myTask.cancel(false);
		}
	}
    
    /**
     * Shows a one-button dialog whose button finishes the activity; if building or showing the
     * dialog throws, the activity finishes at once.
     */
    private void createAndShowDialog(String message, String title) {
    	try {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(message);
	        builder.setTitle(title);
	        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    				finish();
	    		}
	    	});
	        builder.create().show();
    	} catch (Exception e) {
    		finish();
    	}
    }  
    
    /**
     * Params are unused, progress values are status strings for the text view, and the Integer
     * result is a code: 0 database failure, 1 continue to the main screen, 2 newer data on the
     * server, 3 to 8 an error shown with retry buttons.
     */
    class MyTask extends AsyncTask<Boolean, String, Integer> {
    	
    	/**
    	 * Starts on the enclosing instance; link replaces it after a recreation, so UI updates
    	 * always go to the activity currently on screen.
    	 */
    	DeliciousRecipes activity = DeliciousRecipes.this;
    	/**
    	 * Written on the worker thread and read by onProgressUpdate to show the recipe being
    	 * processed and its chef picture; a zero id or empty path means no picture.
    	 */
    	int iRecId = 0;
    	String sNameRecipes = "", sPathImage = "";
    	
    	/**
    	 * Besides rebinding, link makes the progress views visible again, since a new instance
    	 * starts with them in their layout state.
    	 */
    	void link(DeliciousRecipes act) {
    		activity = act;    		    		
    		activity.llMainProgress.setVisibility(View.VISIBLE);
        	activity.pbMainProgressBar.setVisibility(View.VISIBLE);
        	activity.tvMainProgressBarText.setVisibility(View.VISIBLE);
    	}
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Left empty: the task keeps its old activity reference until the next link replaces it.
		 */
		void unLink() {
    	}
    	
		@Override
		protected Integer doInBackground(Boolean... isTableModeMyTask) {
			// Stays 0, the failure code, unless a branch assigns another code.
			int MyTaskFinal = 0;				
			// One writable database serves every branch; most exits close it themselves before
			// returning.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			try {
				SimpleDateFormat FileDate = new SimpleDateFormat("yyyyMMdd");
				String currentDate = FileDate.format(new Date());
				
				// Check pass: load local statistics, apply saved per-recipe flags, mark installed
				// apps, then either download images or ask the server for new recipes.
				if (bDownloadNewRecipe == false) {
					
					Calendar cCurrentDate = Calendar.getInstance();
					SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
					String sCurrentDate = FormatDate.format(cCurrentDate.getTime());
					
					SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);

		            // Reread here because SaveDateOfBase may have stored a new language just
		            // before starting the task; a missing value falls back to "en".
		            sLanguage = myPrefs.getString("isLanguage", "en");  	            
		            sViewNewRecipes = myPrefs.getString("isViewNewRecipes", "");
		            bDownloadAllImageToRecipes = myPrefs.getBoolean("isDownloadAllImageToRecipes", false);
		            ContentValues cv = new ContentValues();
		            
		            // The activity's localResources is rebuilt on the worker thread so progress
		            // texts use the stored language.
		            Resources baseResources = getResources();
		    		Locale locale = new Locale(sLanguage); 
		    		Locale.setDefault(locale); 
		    		Configuration config = new Configuration(); 
		    		config.locale = locale; 
		    		activity.localResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), config);
		    		
		    		int countRecCheck = 0, currentRec = 0;
					
					// Returns one row: all rows of the language, rows with a null date (not yet
					// checked), the highest rec_id and the highest update_date. On an empty table
					// the count is 0 and both maxima are null.
					String selectQuery = " SELECT count(*) count_rec_all, " 
	        				+ " count(case when date is null then 1 end) count_rec_check, " 
	        				+ " max(rec_id) max_rec_id, "
	        				+ " max(update_date) max_update_date"
	        				+ " FROM myrecipes "
	        				+ " WHERE language = '" + sLanguage + "' ";
	        		Cursor c = db.rawQuery(selectQuery, null);
					if (c.moveToFirst()) {
						do {    			    			
							iCountRecLocalBase = c.getInt(c.getColumnIndex("count_rec_all"));
							countRecCheck = c.getInt(c.getColumnIndex("count_rec_check"));
							iMaxRecIdLocalBase = c.getInt(c.getColumnIndex("max_rec_id"));
							sMaxUpdateDateLocalBase = c.getString(c.getColumnIndex("max_update_date"));					         			
						} while (c.moveToNext());
					}
					c.close();
					
					// With unchecked rows the text shows a counter such as "0 / 40" that rises in
					// the loop below; otherwise a plain loading message is shown.
					if (countRecCheck > 0) {
	    				publishProgress(activity.localResources.getString(R.string.check) + " " + currentRec + " / " + countRecCheck);
	    			} else {
	    				publishProgress(activity.localResources.getString(R.string.load)); 
	    			}
					
					// Every myappinstall row is first reset to install 0, so only packages found
					// on the device in the loop below end up marked.
					ContentValues capp = new ContentValues();
		        	capp.clear();
		        	capp.put("install", 0);
		            db.update("myappinstall", capp, null, null);
		            
		        	try {		        		
		        		List<PackageInfo> PackList = getPackageManager().getInstalledPackages(0);         
				        for (int i = 0; i < PackList.size(); i++) {         
				        	PackageInfo PackInfo = PackList.get(i);         
				        	// Only user-installed packages are matched; packages with FLAG_SYSTEM
				        	// set are skipped.
				        	if ((PackInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
				        		try {
				        			capp.clear();
						        	capp.put("install", 1);
						            // A matching row is set to 1, then to 2 when its stored
						            // version_name is greater as text than the installed one; for
						            // example stored "1.10" against installed "1.9" compares lower
						            // as text and stays 1. A failure for one package is ignored
						            // and the loop goes on.
						            if (db.update("myappinstall", capp, " package_name like ? ", new String[]{PackInfo.packageName}) > 0) {
										capp.clear();
							        	capp.put("install", 2);
							            db.update("myappinstall", capp, " package_name like ? and trim(version_name) > ? ", new String[]{PackInfo.packageName, PackInfo.versionName.trim()});
						            }
				        		} catch (Exception e) {
				        		}
				            }
				         }		        		
		        	} catch (Exception e) {
		        	}		        	
		        	
		        	currentRec = 0;
		        	// Rows with a null date have not yet been checked on this device; each gets
		        	// its flags from a preference string keyed by rec_id plus language.
		        	Cursor cs = db.rawQuery("SELECT rec_id, date, favorite FROM myrecipes WHERE date is null and language = '" + sLanguage + "' ", null);
					if(cs.moveToFirst()){
						
						// All updates of this pass run in one transaction and commit together
						// after the bulk update below; an exception ends it without
						// setTransactionSuccessful, so none of them are kept.
						db.beginTransaction();
						try {
					         
							do {								//start cycle							
								String sFavorite = "0", sViewRec = "0", sViewPub = "0"; 
			    				
								// flags saved per recipe: favorite, viewed recipe, viewed publisher
								String myString = myPrefs.getString(cs.getString(cs.getColumnIndex("rec_id")) + sLanguage, "000");
								
								// Each of the three characters is used only if present and not
								// blank. A missing key gives "000"; a string "1" gives favorite 1
								// and leaves the other two at "0", because the failing substring
								// calls are caught.
								try {									
									if (myString.substring(0,1).trim().length() > 0) {
										sFavorite = myString.substring(0,1);
									}
								} catch (Exception e) {									
								}
								try {									
									if (myString.substring(1,2).trim().length() > 0) {
										sViewRec = myString.substring(1,2);
									}
								} catch (Exception e) {
								}
								try {									
									if (myString.substring(2,3).trim().length() > 0) {
										sViewPub = myString.substring(2,3);
									}
								} catch (Exception e) {
								}
								
								cv.clear();
	    						cv.put("favorite", sFavorite);
					            cv.put("date", currentDate);
					            cv.put("view_rec", sViewRec);
					            cv.put("view_pub", sViewPub);
	    						// Only rows with at least one flag set are updated here; the
	    						// others get their date from the bulk update after the loop.
	    						if (sFavorite.compareTo("0") != 0 || sViewRec.compareTo("0") != 0 || sViewPub.compareTo("0") != 0) {
	    							db.update("myrecipes", cv, "rec_id = " + cs.getString(cs.getColumnIndex("rec_id")) + " and language like '" + sLanguage + "' ", null);
	    						}
				                
				                // Progress counts up to countRecCheck taken from the earlier
				                // aggregate query, for example "check 12 / 40".
				                currentRec++;							    				
			    				publishProgress(activity.localResources.getString(R.string.check) + " " + currentRec + " / " + countRecCheck);						    							        					
							} while (cs.moveToNext());							//end cycle
				            
				            // Stamps every row still without a date with today and zeroed flags,
				            // which also covers rows updated in the loop only if their update
				            // failed to set a date.
				            cv.clear();
		    	        	cv.put("favorite", 0);
				            cv.put("date", currentDate);
				            cv.put("view_rec", 0);
				            cv.put("view_pub", 0);
		    	        	db.update("myrecipes", cv, " date is null and language like '" + sLanguage + "' ", null);				            
				            
				            db.setTransactionSuccessful();
						} finally {
					         db.endTransaction();
					    }
						
					}
					cs.close();
					
					// With the full-image option on, the pass downloads missing images instead of
					// asking the server about new recipes.
					if (bDownloadAllImageToRecipes == true) {
						// External storage must be mounted because images go to the external cache
						// directory; otherwise the code is 3 with no message.
						if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							MyTaskFinal = 3;
						} else {
							ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				            NetworkInfo nInfo = cm.getActiveNetworkInfo();		            
				            if (nInfo != null && nInfo.isConnected()) {
								int iCountRecipes = 0;
				            	try {
				            		int iDownloadImage = 0;
				            		
				            		// Walks every recipe of the language in rec_id order; a recipe
				            		// counts as done when main.jpg exists in its folder under the
				            		// external cache, built as folder/image/date_add_rec/rec_id.
				            		selectQuery = " SELECT r.rec_id, r.rec_name, r.date_add_rec "  
		        	        				+ " FROM myrecipes r "
		        	        				+ " WHERE r.language = '" + sLanguage + "' "
		        	        				+ " ORDER BY r.rec_id ";
		        	        		Cursor csi = db.rawQuery(selectQuery, null);   					
		        					if(csi.moveToFirst()){
		        						iRecId = 0;
		        						sPathImage = "";   					
		        						do {							//start cycle							
		    								iCountRecipes++;		    								
		    								
		    								String sPath = getExternalCacheDir().toString() + "/folder/image/" + csi.getString(csi.getColumnIndex("date_add_rec")) + "/" + csi.getString(csi.getColumnIndex("rec_id"));
		    	        					// mkdirs creates the recipe folder if needed so
		    	        					// DownloadImageMultiple can write into it.
		    	        					new File(sPath).mkdirs();
		    	        					if (!new File(sPath + "/main.jpg").exists()) {						        
												// Any code above 1 from DownloadImageMultiple
												// publishes its message, closes cursor and database
												// and ends the task with that code, which
												// onPostExecute turns into the retry buttons.
												MyTaskFinal = DownloadImageMultiple(csi.getString(csi.getColumnIndex("rec_id")), sLanguage, csi.getString(csi.getColumnIndex("date_add_rec")), sPath);
												iDownloadImage++;
												if (MyTaskFinal > 1) {
													if (MyTaskFinal == 3) {
														publishProgress(activity.localResources.getString(R.string.error_006));
									   				}
													if (MyTaskFinal == 4) {
														publishProgress(activity.localResources.getString(R.string.error_003));
									   				}
													if (MyTaskFinal == 5) {
														publishProgress(activity.localResources.getString(R.string.error_009));
									   				}
													if (MyTaskFinal == 6) {
														publishProgress(activity.localResources.getString(R.string.error_011));
									   				}
													if (MyTaskFinal == 7) {
														publishProgress(activity.localResources.getString(R.string.error_012));
									   				}
												    if (MyTaskFinal == 8) {
														publishProgress(activity.localResources.getString(R.string.error_010));
									   				}
												    csi.close();
												    db.close();
												    return MyTaskFinal;
												}						        							        						        						
		    	        					} else {
		    	        						// A recipe whose main.jpg already exists counts as
		    	        						// success without a network call.
		    	        						MyTaskFinal = 1;
		    	        					}
									        // After a success the id, the chef.jpg path in the
									        // same folder and the recipe name are kept for
									        // onProgressUpdate; after a failure they are cleared
									        // so no stale picture is shown.
									        if (MyTaskFinal > 1) {
									        	iRecId = 0;
									        	sPathImage = "";
									        	sNameRecipes = "";
									        } else {
									        	iRecId = csi.getInt(csi.getColumnIndex("rec_id"));
									        	sPathImage = getExternalCacheDir().toString() + "/folder/image/" + csi.getString(csi.getColumnIndex("date_add_rec")) + "/" + csi.getString(csi.getColumnIndex("rec_id")) + "/chef.jpg";
									    	    sNameRecipes = csi.getString(csi.getColumnIndex("rec_name"));
									       	}								        
									        // Progress shows the position against the local total,
									        // for example "loading image: 15 / 120".
									        publishProgress(activity.localResources.getString(R.string.loading_image) + ": " + String.valueOf(iCountRecipes) + " / " + String.valueOf(iCountRecLocalBase));
									        // Cancellation returns 1, so onPostExecute still opens
									        // the main screen.
									        if (isCancelled()) {
									        	csi.close();
									        	db.close();
									        	return 1;
									        }
		        						} while (csi.moveToNext());
		        						
		        						// When no recipe needed a download the option is switched
		        						// off, so later launches skip this scan and use the server
		        						// check instead.
		        						if (iDownloadImage == 0) {
		        							SharedPreferences.Editor edd = myPrefs.edit();
		        				            edd.putBoolean("isDownloadAllImageToRecipes", false);
		        				            edd.commit();
		        						}						        							        						
		        					}
		        					csi.close();
				            	} catch (Exception e) {
				            		MyTaskFinal = 3;
			   						publishProgress(activity.localResources.getString(R.string.error_008));
				            	}
				            } else {
				            	MyTaskFinal = 3;
				            	publishProgress(activity.localResources.getString(R.string.error_010));
				            }
						}
					} else {
						
				        // The server check runs at most once per day: isViewNewRecipes holds the
				        // day of the last check that found nothing new, and an equal day goes
				        // straight to code 1.
				        if (sCurrentDate.compareTo(sViewNewRecipes) != 0) {
			            	publishProgress(activity.localResources.getString(R.string.check_for_new_recipes_the_server));
				            ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				            NetworkInfo nInfo = cm.getActiveNetworkInfo();		            
				            if (nInfo != null && nInfo.isConnected()) {
			            		// The request carries the password, language and package name from
			            		// localResources; dotNet makes ksoap2 build the envelope in the
			            		// form .NET services expect.
			            		SoapObject request = new SoapObject(NAMESPACE, MN_GetCountRecipes);
				            	request.addProperty("Password", activity.localResources.getString(R.string.password));
				            	request.addProperty("Language", sLanguage);
				            	request.addProperty("Programm", activity.localResources.getString(R.string.package_name));			
				            	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				            	envelope.dotNet = true;
				            	envelope.setOutputSoapObject(request);
				            	HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
					            try {										
					            	androidHttpTransport.call(SA_GetCountRecipes, envelope);		
					            	
					            	SoapObject result = (SoapObject) envelope.getResponse();
					            	iCountRecServer = Integer.valueOf(result.getPropertyAsString("CountRecipes"));
					            	iMaxRecIdServer = Integer.valueOf(result.getPropertyAsString("MaxRecId"));
					            	sMaxUpdateDateServer = result.getPropertyAsString("MaxUpdateDate");
					            	
					            	// Nothing new only when the server count is not higher and its
					            	// latest update date, parsed as yyyyMMdd, is not later. For
					            	// example server 120 and local 120 with equal dates gives code
					            	// 1 and stores today; server 125 against local 120 shows 5 new
					            	// recipes and gives code 2.
					            	if (iCountRecServer <= iCountRecLocalBase && FormatDate.parse(sMaxUpdateDateServer).compareTo(FormatDate.parse(sMaxUpdateDateLocalBase)) <= 0) {
					            		publishProgress(activity.localResources.getString(R.string.no_new_recipes));
					            		MyTaskFinal = 1;
						            	SharedPreferences.Editor edd = myPrefs.edit();
						            	edd.putString("isViewNewRecipes", sCurrentDate);
						            	edd.commit();
					            	} else {
					            		// Equal or lower counts with a later server date still
					            		// give code 2, shown as an update message instead of a
					            		// count.
					            		int newRecipes = iCountRecServer - iCountRecLocalBase;
					            		if (newRecipes > 0) {
					            			publishProgress(activity.localResources.getString(R.string.count_new_recipe) + " " + newRecipes);
						            	} else {
						            		publishProgress(activity.localResources.getString(R.string.update_recipes));
						            	}
						            	MyTaskFinal = 2;
					            	}
					            } catch (Exception ex) {
					            	// A failed call or parse gives code 1 and stores the error
					            	// text under "error"; the daily marker is not written, so the
					            	// next launch checks again. An empty local table leaves the
					            	// local date null, its parse throws, and the pass ends here.
					            	MyTaskFinal = 1;
					        		SharedPreferences.Editor edd = myPrefs.edit();
					            	edd.putString("error", activity.localResources.getString(R.string.error_008));
					            	edd.commit();
					            }
				            } else {
				            	// Without a network the user is told there is nothing new and the
				            	// app continues with code 1.
				            	publishProgress(activity.localResources.getString(R.string.no_new_recipes));
				            	MyTaskFinal = 1;
				            }
				        } else {
				        	MyTaskFinal = 1;				        	
				        }
					}			
					
					// The check pass closes the database on every path that reaches this point.
					db.close();
				} else {
					// Download pass, started by the load button: refresh categories, then page
					// through recipes up to iMaxRecIdServer.
					SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
		            sLanguage = myPrefs.getString("isLanguage", "en");
					
					publishProgress(activity.localResources.getString(R.string.update_list_category));
					ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		            NetworkInfo nInfo = cm.getActiveNetworkInfo();		            
		            // Without a network both steps are skipped and the pass still ends with code
		            // 1.
		            if (nInfo != null && nInfo.isConnected()) {
		            	SoapObject requestG = new SoapObject(NAMESPACE, MN_GetCategoryGroups);
		            	
		            	requestG.addProperty("Password", activity.localResources.getString(R.string.password));
		            	requestG.addProperty("Language", sLanguage);
		            	requestG.addProperty("Programm", activity.localResources.getString(R.string.package_name));
		            	
		            	SoapSerializationEnvelope envelopeG = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		            	envelopeG.dotNet = true;
		            	envelopeG.setOutputSoapObject(requestG);
		            	HttpTransportSE androidHttpTransportG = new HttpTransportSE(URL);			            	
			            try {										
			            	androidHttpTransportG.call(SA_GetCategoryGroups, envelopeG);		
			            	
			            	SoapObject resultG = (SoapObject) envelopeG.getResponse();
			            	
			            	// The reply is a .NET DataSet: DataGroups, then diffgram, then
			            	// NewDataSet, whose children are one row each.
			            	SoapObject data_groupsG = (SoapObject) resultG.getProperty("DataGroups");
			        		SoapObject diffgramG = (SoapObject) data_groupsG.getProperty("diffgram");
			        		SoapObject new_data_setG = (SoapObject) diffgramG.getProperty("NewDataSet");
			        		ContentValues cv = new ContentValues();
			        		
			        		// Counts are zeroed first, so groups missing from the reply keep 0
			        		// while listed groups get their new counts.
			        		cv.clear();
		            		cv.put("count_recipes", 0); 
		            		db.update("mygroups", cv, "language like '" + sLanguage + "' ", null);
		            		
			        		for (int igroup = 0; igroup < new_data_setG.getPropertyCount(); igroup ++) {
								// Progress shows the index against the last index, for example "0
								// / 9" for ten groups.
								publishProgress(activity.localResources.getString(R.string.update_list_category) + ": " + igroup + " / " + (new_data_setG.getPropertyCount() - 1));
								
								SoapObject groupsG = (SoapObject) new_data_setG.getProperty(igroup);
								
								cv.clear();
			            		cv.put("type", groupsG.getPropertyAsString("Type"));
			            		cv.put("value", groupsG.getPropertyAsString("Value"));
			            		cv.put("language", groupsG.getPropertyAsString("Language"));
			            		cv.put("group_order", Integer.valueOf(groupsG.getPropertyAsString("GroupOrder")));
			            		cv.put("rec_id", Integer.valueOf(groupsG.getPropertyAsString("RecId")));
			            		cv.put("count_recipes", Integer.valueOf(groupsG.getPropertyAsString("CountRecipes")));
			            		cv.put("date_add_rec", Integer.valueOf(groupsG.getPropertyAsString("CreationDate")));
			    				// Upsert keyed on value alone: rows with a matching value are
			    				// updated, and a new row is inserted only when none matched.
			    				if (db.update("mygroups", cv, "value like ? ", new String[]{groupsG.getPropertyAsString("Value")}) == 0) {
			    					db.insert("mygroups", null, cv);
			    				}									
			        		}
			            } catch (Exception ex) {
			            	// A failure in the category step publishes an empty status and the
			            	// pass goes on to the recipes.
			            	publishProgress("");
			            }
		            	// Each request asks for recipes after MaxRecId, together with the local
		            	// latest update date. iCurrentRecId moves to the RecId of each row
		            	// received, so the next request resumes from the last row. If
		            	// iMaxRecIdServer is 0 because no check pass ran in this process, the loop
		            	// does not run.
		            	for (int iCurrentRecId = 0; iCurrentRecId < iMaxRecIdServer;) {
		            		// The start id is kept to detect a page that moved nothing forward.
		            		int iCurrentRecIdBeg = iCurrentRecId;
		            		try {
			            		publishProgress(activity.localResources.getString(R.string.check) + " " + iCurrentRecId + " / " + iMaxRecIdServer);
			            		
			            		SoapObject requestGRofC = new SoapObject(NAMESPACE, MN_GetTheMaxRecipes);
				            	
				            	requestGRofC.addProperty("Password", activity.localResources.getString(R.string.password));
				            	requestGRofC.addProperty("Language", sLanguage);
				            	requestGRofC.addProperty("MaxRecId", iCurrentRecId);
				            	requestGRofC.addProperty("MaxUpdateDate", sMaxUpdateDateLocalBase);
				            	requestGRofC.addProperty("Programm", activity.localResources.getString(R.string.package_name));
				            	
				            	SoapSerializationEnvelope envelopeGRofC = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				            	envelopeGRofC.dotNet = true;
				            	envelopeGRofC.setOutputSoapObject(requestGRofC);
				            	HttpTransportSE androidHttpTransportGRofC = new HttpTransportSE(URL);			            	
					            try {										
					            	androidHttpTransportGRofC.call(SA_GetTheMaxRecipes, envelopeGRofC);		
					            	
					            	SoapObject resultGRofC = (SoapObject) envelopeGRofC.getResponse();	            	
					            	SoapObject data_groupsGRofC = (SoapObject) resultGRofC.getProperty("DataRecipes");				            	
					        		SoapObject diffgramGRofC = (SoapObject) data_groupsGRofC.getProperty("diffgram");
					        		SoapObject new_data_setGRofC = (SoapObject) diffgramGRofC.getProperty("NewDataSet");
					        		
					        		ContentValues cvRec = new ContentValues();
					        		ContentValues cvPre = new ContentValues();
					        		
					        		for (int iRecipes = 0; iRecipes < new_data_setGRofC.getPropertyCount(); iRecipes ++) {
					        			
					        			SoapObject groupsGRofC = (SoapObject) new_data_setGRofC.getProperty(iRecipes);
					        			// The name is only for the progress display; a missing
					        			// name leaves the previous one shown.
					        			try {
						        			sNameRecipes = groupsGRofC.getPropertyAsString("RecipesName");
						        		} catch (Exception e) {
						        		}
					        			iCurrentRecId = Integer.valueOf(groupsGRofC.getPropertyAsString("RecId"));
					        			
					        			publishProgress(activity.localResources.getString(R.string.check) + " " + String.valueOf(iCurrentRecId) + " / " + String.valueOf(iMaxRecIdServer));
					        			
					        			// Each reply row becomes one myrecipes row with lower-case
					        			// copies of category, name, composition and kitchen. On
					        			// both insert and update, the favorite and viewed flags
					        			// are set to 0 and date to today.
					        			cvRec.clear();
					        			cvRec.put("rec_id", Integer.valueOf(groupsGRofC.getPropertyAsString("RecId")));
				        	            cvRec.put("category_order", 0);
				        	            cvRec.put("category", groupsGRofC.getPropertyAsString("Category"));
				        	            cvRec.put("category_lower", groupsGRofC.getPropertyAsString("Category").toLowerCase());
				        	            cvRec.put("language", groupsGRofC.getPropertyAsString("Language"));
				        	            cvRec.put("rec_name", groupsGRofC.getPropertyAsString("RecipesName"));
				        	            cvRec.put("rec_name_lower", groupsGRofC.getPropertyAsString("RecipesName").toLowerCase());
				        	            // ksoap2 turns an empty element into the text "anyType{}",
				        	            // which is stripped so complexity is stored as an empty
				        	            // string.
				        	            cvRec.put("complexity", groupsGRofC.getPropertyAsString("Complexity").replace("anyType{}", ""));
				        	            cvRec.put("servings", Integer.valueOf(groupsGRofC.getPropertyAsString("Servings")));
				        	            cvRec.put("prep_time", Integer.valueOf(groupsGRofC.getPropertyAsString("PrepTime")));
				        	            cvRec.put("cook_time", Integer.valueOf(groupsGRofC.getPropertyAsString("CookTime")));
				        	            cvRec.put("time", Integer.valueOf(groupsGRofC.getPropertyAsString("Time")));
				        	            cvRec.put("calories", Integer.valueOf(groupsGRofC.getPropertyAsString("Calories")));
				        	            cvRec.put("proteins", Double.valueOf(groupsGRofC.getPropertyAsString("Proteins")));
				        	            cvRec.put("fats", Double.valueOf(groupsGRofC.getPropertyAsString("Fats")));
				        	            cvRec.put("carbohydrates", Double.valueOf(groupsGRofC.getPropertyAsString("Carbohydrates")));
				        	            cvRec.put("composition", groupsGRofC.getPropertyAsString("Composition"));
				        	            cvRec.put("composition_lower", groupsGRofC.getPropertyAsString("Composition").toLowerCase());
				        	            cvRec.put("pub_id", Integer.valueOf(groupsGRofC.getPropertyAsString("Publisher")));
				        	            cvRec.put("view_rec", 0);
				        	            cvRec.put("favorite", 0);
				        	            cvRec.put("view_pub", 0);
				        	            cvRec.put("programm", groupsGRofC.getPropertyAsString("Programm"));
				        	            cvRec.put("kitchen", groupsGRofC.getPropertyAsString("Kitchen"));
				        	            cvRec.put("kitchen_lower", groupsGRofC.getPropertyAsString("Kitchen").toLowerCase());
				        	            cvRec.put("date_add_rec", groupsGRofC.getPropertyAsString("CreationDate"));
				        	            cvRec.put("date", currentDate);
				        	            
				        	            cvRec.put("link_recipe", groupsGRofC.getPropertyAsString("LinkRecipe"));
				        	            cvRec.put("update_date", groupsGRofC.getPropertyAsString("UpdateDate"));				        	            
				    				    
			    	        			// Upsert keyed on rec_id and language: update first,
			    	        			// insert only when no row matched.
			    	        			if (db.update("myrecipes", cvRec, "rec_id = " + groupsGRofC.getPropertyAsString("RecId") + " and language like ? ", new String[]{groupsGRofC.getPropertyAsString("Language")}) == 0) {
			    	        				db.insert("myrecipes", null, cvRec);
			    	        			}
			    	        			
			    	        			// the preparation steps follow the recipe fields
			    	        			for (int j = 20; j < groupsGRofC.getPropertyCount(); j++) {
			    	        				// Properties from index 20 on are read as nested
			    	        				// objects and only those with more than three
			    	        				// properties count as step rows; a property that is
			    	        				// not an object throws and is skipped by the catch.
			    	        				try {
						    	        		SoapObject table_preparation = (SoapObject) groupsGRofC.getProperty(j);
						    	        		if (table_preparation.getPropertyCount() > 3) {
						    	        			cvPre.clear();
						    	        			cvPre.put("rec_id", Integer.valueOf(table_preparation.getPropertyAsString("RecId")));
						    	        			cvPre.put("language", table_preparation.getPropertyAsString("Language"));
						    	        			cvPre.put("number_prepar", table_preparation.getPropertyAsString("NumberPrepar"));
						    	        			cvPre.put("preparation", table_preparation.getPropertyAsString("Preparation"));
						    	        			cvPre.put("count_in_prepar", table_preparation.getPropertyAsString("CountInPrepar"));
						                			
								        			// Steps are matched on rec_id, language,
								        			// number_prepar and count_in_prepar, so a repeated
								        			// step updates its row instead of adding a
								        			// duplicate.
								        			if (db.update("mypreparation", cvPre, "rec_id = " + table_preparation.getPropertyAsString("RecId")
								            				+ " and language like ? "
								            				+ " and number_prepar = ? "
								            				+ " and count_in_prepar = ? ",
								            				new String[]{table_preparation.getPropertyAsString("Language"),
								            						table_preparation.getPropertyAsString("NumberPrepar"),
								            						table_preparation.getPropertyAsString("CountInPrepar")}) == 0) {
								        				db.insert("mypreparation", null, cvPre);
								        			}
						    	        		}
	    			            			} catch (Exception ex) {
	    			            			}
					    	        		// Checked after each property, so the upload-later
					    	        		// button stops the pass even inside one recipe; code 1
					    	        		// still opens the main screen.
					    	        		if (isCancelled()) return 1;		    	        			
			    	        			}
					        		}	        		
					            } catch (Exception ex) {
					            	publishProgress("");
					            }
		            		} catch (Exception ex) {
			            		// A failure while building the request publishes an empty status
			            		// and falls through to the step check below.
			            		publishProgress("");
			            	}
		            		// A failed or empty page leaves the id unchanged, so it jumps by 100,
		            		// for example from 300 to 400; this keeps the loop moving toward
		            		// iMaxRecIdServer.
		            		if (iCurrentRecIdBeg == iCurrentRecId) {
			            		iCurrentRecId += 100;
			            	}
		            	}		            	
		        		
		        		// Clears the name so the last recipe is not shown under the final status.
		        		sNameRecipes = "";
		            	publishProgress(activity.localResources.getString(R.string.load));					
		            }
		            // The download pass always returns 1, even offline or after failed pages, so
		            // the app moves on to the main screen.
		            MyTaskFinal = 1;	
				}
			} catch (Exception ex) {
				// Any uncaught exception gives code 0, which makes onPostExecute restore the
				// database.
				publishProgress("");
				MyTaskFinal = 0;
			}		
			return MyTaskFinal;
		}    	
    	    	
		/**
		 * Runs on the UI thread with the latest status string, and also shows the current recipe
		 * name and, when an id and image path are set, its chef picture.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			activity.tvMainProgressBarText.setText(values[0]);
			activity.tvMainProgressBarText.setGravity(android.view.Gravity.CENTER);
			try{
				activity.tvMainNameRecipeLoaded.setText(sNameRecipes);
			} catch (Exception e){				
			}
			if (sPathImage.trim().length() > 0 && iRecId > 0) {
				// For one fixed package name the picture is the downloaded chef.jpg in the cache
				// folder; other builds look up a bundled drawable named "chef_" plus the recipe id
				// and fall back to the black drawable if decoding throws.
				if (activity.localResources.getString(R.string.package_name).compareTo("com.delicious.recipes") == 0) {
	    			File FileNameControlImage = new File(sPathImage); 
	    			if (FileNameControlImage.exists()) {							
						try {									
					    	Bitmap bitmap = BitmapFactory.decodeFile(FileNameControlImage.getAbsolutePath());
							activity.ivMainCookWithLove.setImageBitmap(bitmap);
						} catch (Exception e) {
						}							    				
					}	    				
	    		} else {
	    			Bitmap bitmap;
	    			try {
	    				bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("chef_" + String.valueOf(iRecId), "drawable", getPackageName()));
	    			} catch (Exception e) {
	    				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black);
	    			}				    			
					activity.ivMainCookWithLove.setImageBitmap(bitmap);
	    		}
				// The upload-later button appears once a picture is shown, so the user can leave
				// during a long image download.
				activity.bUploadLaterMain.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Maps the result code to the next step: 1 opens the main screen, 2 offers load or later,
		 * 3 to 8 offer repeat or upload later, and 0 restores the database.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);	
			// Cleared first so onStop may close the database and the buttons start a new task
			// instead of reusing this one.
			activity.myTask = null;
			try {
				try {
					if (result > 0) {
	    				if (result == 1) {    					
	    					activity.pbMainProgressBar.setVisibility(View.VISIBLE);
							activity.tvMainProgressBarText.setVisibility(View.VISIBLE);
							
							activity.bLoadRecipesMain.setVisibility(View.GONE);
							activity.bLaterMain.setVisibility(View.GONE);
							activity.bRepeatMain.setVisibility(View.GONE);
							activity.bUploadLaterMain.setVisibility(View.GONE);
							
							// The next screen depends on the layout chosen in onCreate; finish
							// removes this screen before the slide animation.
							if(bTabletMode) {
		    	        		Intent intent = new Intent();
								intent.setClass(activity, TabletMain.class);
								activity.startActivity(intent);
								activity.finish();
								activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		    	        	} else {
		    	        		Intent intent = new Intent();
								intent.setClass(activity, PhoneMain.class);
								activity.startActivity(intent);
								activity.finish();
								activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		    	        	}
		    			} else if (result == 2) {
		    				activity.pbMainProgressBar.setVisibility(View.GONE);
							activity.tvMainProgressBarText.setVisibility(View.VISIBLE);  							
							activity.bLoadRecipesMain.setVisibility(View.VISIBLE);
							activity.bLaterMain.setVisibility(View.VISIBLE);
							activity.bRepeatMain.setVisibility(View.GONE);
							activity.bUploadLaterMain.setVisibility(View.GONE);
		    			} else {
		    				activity.pbMainProgressBar.setVisibility(View.GONE);
							activity.tvMainProgressBarText.setVisibility(View.VISIBLE);
							activity.bLoadRecipesMain.setVisibility(View.GONE);
							activity.bLaterMain.setVisibility(View.GONE);
							activity.bRepeatMain.setVisibility(View.VISIBLE);
							activity.bUploadLaterMain.setVisibility(View.VISIBLE);
		    			}
					} else {
						// Code 0 copies the database with copyDataBase and shows a dialog that
						// finishes the activity; an exception in either branch does the same, and
						// a failure of that shows a restart dialog.
						dbHelper.copyDataBase();
						activity.pbMainProgressBar.setVisibility(View.GONE);
						createAndShowDialog(getString(R.string.sql_lite_exception), getString(R.string.recommendation));
					}
				} catch (Exception e) {
					dbHelper.copyDataBase();
					createAndShowDialog(getString(R.string.sql_lite_exception), getString(R.string.recommendation));
				}
			} catch (Exception ex) {
				createAndShowDialog("Restart the application", "Updating.");
			}
		}
    }
	
	/**
	 * Fetches all images of one recipe with GetImageMultiple and writes each into Path as a JPEG.
	 * It returns 8 when offline and 6 when the call or reply parsing throws; otherwise it returns
	 * the result of the last image attempted, 1 written or 7 write failed, or 0 if no image was
	 * attempted.
	 */
	private int DownloadImageMultiple(String RecId, String Language, String DateRecipes, String Path){
		int ResultState = 0;
		
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();		            
        if (nInfo != null && nInfo.isConnected()) {  								
						
			try {
				
				SoapObject request = new SoapObject(NAMESPACE, MN_GetImageMultiple);
				
				request.addProperty("Password", localResources.getString(R.string.password));
				request.addProperty("RecId", RecId);
				request.addProperty("Language", Language);
				request.addProperty("DateRecipes", DateRecipes);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);        	
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);        	
				
				androidHttpTransport.call(SA_GetImageMultiple, envelope);
				
				SoapObject response = (SoapObject) envelope.getResponse();
				SoapObject result_image = (SoapObject) response.getProperty("Image");
				SoapObject result_image_multiple;
				
				for(int iImageMultiple = 0; iImageMultiple < result_image.getPropertyCount(); iImageMultiple ++) {
					result_image_multiple = (SoapObject) result_image.getProperty(iImageMultiple);
					
					File FileName;
					
					// Number 0 gives Name.jpg and any other number gives Name_Number.jpg, so Name
					// "step" with Number "2" becomes step_2.jpg. The "chef" image is saved only
					// for one fixed package name and skipped for others.
					if (Integer.valueOf(result_image_multiple.getPropertyAsString("Number")) == 0) {
						if (result_image_multiple.getPropertyAsString("Name").compareTo("chef") == 0) {
		    				if (localResources.getString(R.string.package_name).compareTo("com.delicious.recipes") == 0) {
		    					FileName = new File(Path + "/" + result_image_multiple.getPropertyAsString("Name") + ".jpg");
		    				} else {
		    					FileName = null;
		    				}	    				
		    	    	} else {
		    	    		FileName = new File(Path + "/" + result_image_multiple.getPropertyAsString("Name") + ".jpg");
		    	    	}
					} else {
						FileName = new File(Path + "/" + result_image_multiple.getPropertyAsString("Name") + "_" + result_image_multiple.getPropertyAsString("Number") + ".jpg");
					}
					
					// Any name that resolves outside Path, for example through "..", is dropped
					// and not written.
					if (FileName != null && !isInsideFolder(new File(Path), FileName)) {
						FileName = null;
					}
					
					if (FileName != null) {
						// The Base64 text is decoded to a bitmap and re-encoded as JPEG at quality
						// 80, not written as raw bytes; a null bitmap makes compress throw, which
						// gives code 7.
						byte[] decodedString = Base64.decode(result_image_multiple.getPropertyAsString("Image"), Base64.DEFAULT);
						Bitmap bitMapImg = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	    				try (FileOutputStream out = new FileOutputStream(FileName)) {
							   bitMapImg.compress(Bitmap.CompressFormat.JPEG, 80, out);
							   out.flush();
							   ResultState = 1;
						} catch (Exception e) {
							   // The partly written file is deleted, so the main.jpg existence
							   // check does not treat a broken download as done.
							   FileName.delete();
							   ResultState = 7;
						}
					}			
				}  
            } catch (Exception e) {
            	ResultState = 6;
            }
        } else {
        	ResultState = 8;
        }
		
		return ResultState;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The base gets a trailing
	 * separator, so a folder "/data/img" does not accept "/data/img2/a.jpg". An IOException while
	 * resolving returns false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Called by the language buttons: it stores the choice, rebuilds localResources, redraws the
	 * splash and button texts in that language, then relinks a retained task or starts a check
	 * pass. Unlike onCreate it does not compare rotations first.
	 */
	public void SaveDateOfBase (String lang) {
		
		sLanguage = lang;
		SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
		
		SharedPreferences.Editor edd = myPrefs.edit();
        
        edd.putString("isLanguage", sLanguage);
        edd.putBoolean("isRecipesGrouping", bRecipesGrouping);
        
        edd.putBoolean("isViewPub", true);
        
        edd.commit();
        
        Resources baseResources = getResources();
		Locale locale = new Locale(sLanguage); 
		Locale.setDefault(locale); 
		Configuration config = new Configuration(); 
		config.locale = locale; 
		localResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), config);
		
		// The picker is hidden for good, and the next launch skips it because the language is now
		// stored.
		llMainLanguage.setVisibility(View.GONE);
		ivMainCookWithLove.setVisibility(View.VISIBLE);	        
        imageLoader.displayImage(
        		"drawable://" + getResources().getIdentifier(
        				"cook_with_love_" + 
        				localResources.getString(R.string.language),
        				"drawable",
        				getPackageName()),
        		ivMainCookWithLove);
        tvMainProgressBarText.setText(localResources.getString(R.string.well_met));
        tvMainNameRecipeLoaded.setText("");
        bLoadRecipesMain.setText(localResources.getString(R.string.load_recipes));
        bLaterMain.setText(localResources.getString(R.string.later));
        bRepeatMain.setText(localResources.getString(R.string.repeat));
        bUploadLaterMain.setText(localResources.getString(R.string.upload_later));
        
        try {
    		myTask = (MyTask) getLastNonConfigurationInstance();
    	} catch (Exception e){
    		myTask = null;
    	}
    	if (myTask != null) {
        	llMainProgress.setVisibility(View.VISIBLE);
    		pbMainProgressBar.setVisibility(View.VISIBLE);
    		tvMainProgressBarText.setVisibility(View.VISIBLE);
        	llMainNameRecipeLoaded.setVisibility(View.GONE);
    		tvMainNameRecipeLoaded.setVisibility(View.GONE);
    	} else {
    		myTask = new MyTask();
    		myTask.execute();						    		
    	}
    	myTask.link(this);
	}
    
    /**
     * The language buttons go through SaveDateOfBase; the action buttons set the pass flag, start
     * or relink a task, or leave for the main screen.
     */
    @Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId())
		{			
			case R.id.iibMainLanguageEnglish:
				SaveDateOfBase("en");
				break;
				
			case R.id.iibMainLanguageRussian:
				SaveDateOfBase("ru");
				break;
			
			// Sets the download-pass flag before any new task starts, because doInBackground reads
			// it once on entry; upload later is shown so the user can leave mid-download.
			case R.id.ibLoadRecipesMain:
				bDownloadNewRecipe = true;						
				bLoadRecipesMain.setVisibility(View.GONE);
				bLaterMain.setVisibility(View.GONE);
				bRepeatMain.setVisibility(View.GONE);
				bUploadLaterMain.setVisibility(View.VISIBLE);
				try {
					myTask = (MyTask) getLastNonConfigurationInstance();
				} catch (Exception e){
					myTask = null;
				}
				// Only an unfinished task retained across a configuration change is reused; after
				// a normal launch getLastNonConfigurationInstance gives null and a new task
				// starts.
				if (myTask != null && myTask.getStatus() != AsyncTask.Status.FINISHED) {
		        	llMainProgress.setVisibility(View.VISIBLE);
					pbMainProgressBar.setVisibility(View.VISIBLE);
					tvMainProgressBarText.setVisibility(View.VISIBLE);
		        	llMainNameRecipeLoaded.setVisibility(View.VISIBLE);
					tvMainNameRecipeLoaded.setVisibility(View.VISIBLE);
		    	} else {
		    		myTask = new MyTask();
		    		myTask.execute();						    		
		    	}
		    	myTask.link(this);
				break;			
			// Leaves without downloading and opens the main screen for the current layout.
			case R.id.ibLaterMain:
				if(bTabletMode) {
    	        		intent = new Intent();
						intent.setClass(this, TabletMain.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    	        	} else {
    	        		intent = new Intent();
						intent.setClass(this, PhoneMain.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    	        	}
				break;
			// Clears the flag so a new task repeats the check pass, including the server question
			// and any image download.
			case R.id.ibRepeatMain:
				bDownloadNewRecipe = false;
				bLoadRecipesMain.setVisibility(View.GONE);
				bLaterMain.setVisibility(View.GONE);
				bRepeatMain.setVisibility(View.GONE);
				bUploadLaterMain.setVisibility(View.VISIBLE);
				try {
					myTask = (MyTask) getLastNonConfigurationInstance();
				} catch (Exception e){
					myTask = null;
				}
				if (myTask != null && myTask.getStatus() != AsyncTask.Status.FINISHED) {
		        	llMainProgress.setVisibility(View.VISIBLE);
					pbMainProgressBar.setVisibility(View.VISIBLE);
					tvMainProgressBarText.setVisibility(View.VISIBLE);
		        	llMainNameRecipeLoaded.setVisibility(View.VISIBLE);
					tvMainNameRecipeLoaded.setVisibility(View.VISIBLE);
		    	} else {
		    		myTask = new MyTask();
		    		myTask.execute();						    		
		    	}
		    	myTask.link(this);
				break;
			// Asks the task to stop at its next isCancelled check, then opens the main screen
			// without waiting for it.
			case R.id.ibUploadLaterMain:
				cancelTask();
				
				if(bTabletMode) {
    	        		intent = new Intent();
						intent.setClass(this, TabletMain.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    	        	} else {
    	        		intent = new Intent();
						intent.setClass(this, PhoneMain.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    	        	}
				
				break;
				
		}
	}
    
    /**
     * Finishes the activity directly; a running task is not cancelled here.
     */
    @Override
    public void onBackPressed() {
    	finish();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The database is closed only when no task is held, since a running task still writes through
	 * the same helper.
	 */
	@Override
	protected void onStop() {
    	try{
    		if (myTask == null) dbHelper.close();
    	} catch (Exception e) {
	    }	
		super.onStop();
	}
	
	/**
	 * Below API level 13 the device is always treated as a phone, since smallestScreenWidthDp
	 * exists only from that level; otherwise isTablet decides. The result is stored in bTabletMode
	 * and also returned.
	 */
	public boolean SetDising() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
        	bTabletMode = false;
        } else {
        	if (isTablet(this)) {
        		bTabletMode = true;
        	} else {
        		bTabletMode = false;
        	}
        }
        return bTabletMode;
    }
	
	/**
	 * Measures only once per process and afterwards returns the cached flag, even for another
	 * context. A smallest width of 720dp sets true; a width below 600dp leaves bTabletMode as it
	 * was, which is false unless set earlier.
	 */
	public static boolean isTablet(Context context) {
		if (!bTabletModeDetermined) {
			try {
				if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
					bTabletMode = true;
				}
			} catch (Exception e) {
				// A failure to read the configuration counts as a phone.
				bTabletMode = false;
			}
			bTabletModeDetermined = true;
		}		
		return bTabletMode;
	}
}
