/*
 * Shows a paged list of recipes from the local myrecipes table for a category, a kitchen, a
 * favourites or new-recipes list, or a search. From this screen the user can open a recipe, page
 * through the results, or go to the basket, calorie table or search screens. onCreate reads the
 * category and search text from the intent, applies the stored language, and starts MyTaskCr.
 * MyTaskCr builds the row maps in the background and hands them to a SimpleAdapter through
 * progress messages, then fetches missing recipe pictures over SOAP into the external cache.
 * Public static fields carry the paging window, the list-loaded flag and the selected recipe
 * between the activity, the task and other screens.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Serves as the click listener for the four header buttons and as a touch listener; list row
 * clicks go to a separate anonymous listener set up in onCreate.
 */
public class PhoneCategory extends Activity implements View.OnClickListener, View.OnTouchListener{
	
 	/**
 	 * SOAP namespace, endpoint, action and method name for the GetImage call made by
 	 * DownloadImage; all four must match the service definition for envelope.getResponse to return
 	 * an object carrying the Image property.
 	 */
 	private final String iNAMESPACE = "http://service.example/";
	private final String iURL = "http://service.example/service.asmx?wsdl";
	private final String iSOAP_ACTION = "http://service.example/GetImage";
	private final String iMETHOD_NAME = "GetImage";	

    // Настройки
	public static boolean isViewPub = true;
	/**
	 * Day key in yyyyMMdd form and a view count, both read from preferences by VisibleOrGonePub;
	 * when the stored day equals today and the count is 3 or more, the ad is skipped on that call.
	 */
	public static String isViewPubDay = "";	
	public static int isCountViewPubDay = 0;
	/**
	 * Language code from preferences, defaulting to "en"; it is used to build localResources and
	 * is sent as the Language parameter of each image download.
	 */
	public static String isLanguage = "";
	/**
	 * Read in onCreate with a default of true; when true, a plain category name is matched against
	 * category_lower, otherwise against kitchen_lower.
	 */
	public static boolean isRecipesGrouping = false;//false-виды кухни
	/**
	 * Set true in onProgressUpdate once the adapter is attached. While it is true, link shows the
	 * list straight away and doInBackground skips the query and only re-checks images. Paging sets
	 * it back to false to force a fresh query.
	 */
	public static boolean isListLoadRecipes = false;//true-список рецептов загружен
	
    // Поиск рецептов 
	public static String SEARCH_TEXT = "";
	
	// ID
	public final static String EXT_NAME_CATEGORY = "name_category";
	/**
	 * Intent extra keys; onCreate reads the search text and the category name under these keys.
	 */
	public final static String EXT_SEARCH_TEXT = "search_text";
	/**
	 * Shown as the header title and used to pick the query. It is first compared with localised
	 * names such as favourites or all recipes, and only then treated as a category or kitchen
	 * substring.
	 */
	public static String NAME_CATEGORY = "";
	/**
	 * Id and name of the row last tapped; onResume uses them to re-read that recipe's state after
	 * the recipe screen returns. onCreate clears both.
	 */
	public static String REC_ID = "";
	public static int PUB_ID = 0;
	public static String REC_NAME = "";
	/**
	 * When another screen sets this to 1, the next onResume reloads the whole list and resets it
	 * to 0.
	 */
	public static int REFRESH = 0;//0-не надо 1-надо
	public static int SEARCH = 0;
	public static int DISING = 0;
	/**
	 * Page size and the 1-based, inclusive window of matching rows that are shown. With
	 * LimitRecipes 100, the first page covers rows 1-100; page down moves the window to 101-200
	 * and page up moves it back by the same amount.
	 */
	public static int LimitRecipes = 100;
	public static int MinRecId = 1;
	public static int MaxRecId = LimitRecipes;

    // Полный список рецептов
	public static int LEVEL = 0;
	
	// Вернутся на нужную позицию
	public static int POSITION_LIST = -1;
	   
	// Новые рецепты 
	public static int LIMIT_NEW = 200;	
	
	public static int COUNT_FAVORIT = 0;

	// Запросы
    DBHelper    dbHelper;
    /**
     * Resources rebuilt with the chosen language, so strings follow isLanguage rather than the
     * system locale; drawables are still looked up through getResources.
     */
    Resources   localResources;    
    ImageLoader imageLoader;
	SimpleAdapter   sAdapter;
	/**
	 * The running list/image task. It is null when none is running, is cleared by onPostExecute
	 * and onCancelled, and is carried across configuration changes through
	 * onRetainNonConfigurationInstance.
	 */
	MyTaskCr        myTaskCr;
	AdView          adView;
	
	// Интерфейс
    TextView tvAppNameCategory;    
    ImageButton ibBackCategory;
    ImageButton ibShopBasketCategory;     
    ImageButton ibTableCaloriiCategory;
    ImageButton ibSearchCategory;
    ProgressBar pbLoadedImageCategory;
    LinearLayout llPubCategory;
    LinearLayout llProgresCategory;
    TextView tvErrorMessageCategory;
	ProgressBar pbProgressBarCategory;
	TextView tvProgressBarTextCategory;
 
    // ListView
    ListView lvSimpleCategory;
	
	int FAVORID =0;
	float fromPosition = 0;	    
	
	// Список картинок для загрузки: [0] - RecId, [1] - DateAddRec
	private String[][] mImageLoaded;
	
	// Attributes 
    final String ATTRIBUTE_NAME_GROUP = "group_name";
    /**
     * Keys of each row map. The same strings are read back by the item-click handler and mapped to
     * view ids in onProgressUpdate, so renaming a key means changing both places.
     */
    final String ATTRIBUTE_NAME_TEXT = "text";
    final String ATTRIBUTE_ALL_RECIPES = "recipes";
    final String ATTRIBUTE_WELL_MET = "well_met";
    final String ATTRIBUTE_WELL_MET_DESC = "well_met_desc";
    final String ATTRIBUTE_STATE_UPDATE = "state_update";
    final String ATTRIBUTE_DESCRIPTION = "description";
    final String ATTRIBUTE_NAME_COUNT = "count";
    final String ATTRIBUTE_NAME_IMAGE = "image";
    final String ATTRIBUTE_NAME_STATE = "state";
    final String ATTRIBUTE_NAME_REC_ID = "rec_id";
    final String ATTRIBUTE_NAME_PROGRAMM = "programm";
    final String ATTRIBUTE_NAME_CATEGORY = "category";   
    final String ATTRIBUTE_NAME_DATE_ADD_REC = "date_add_rec";
    final String ATTRIBUTE_NAME_ADDED = "added";

    // List
    ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	
	/**
	 * The setup order matters: views and localResources must exist before VisibleOrGonePub and
	 * LoadDateListView run, because the task's link method touches those views and reads
	 * localResources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Конфигурация
	    requestWindowFeature(Window.FEATURE_NO_TITLE); //Убираем заголовок окна
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Переводим в портретный режим
	    // Keeps the display on while the list and pictures load; onPostExecute clears this flag
	    // when a task finishes normally.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//Не гасим экран
		setContentView(R.layout.phone_cat_rec);
    		
		// Данные из DBHelper
		dbHelper = new DBHelper(this);
		
		// imageLoader
		imageLoader = ImageLoader.getInstance();
		// Configures the shared ImageLoader with default settings before any displayImage call
		// below uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
	    // Clears the last selection, so the first onResume after creation does not treat any row
	    // as returning from the recipe screen.
	    REC_ID ="";
	    REC_NAME ="";        
		
	    //Фиксируем интерфейс //Определяем управляющие компоненты
	    tvAppNameCategory = (TextView) findViewById(R.id.itvAppNameCategory);
	    ibBackCategory = (ImageButton) findViewById(R.id.iibBackCategory);
	    ibShopBasketCategory = (ImageButton) findViewById(R.id.iibShopBasketCategory);
	    ibTableCaloriiCategory = (ImageButton) findViewById(R.id.iibTableCaloriiCategory);
	    ibSearchCategory = (ImageButton) findViewById(R.id.iibSearchCategory);
	    tvErrorMessageCategory = (TextView) findViewById(R.id.itvErrorMessageCategory);
	    tvErrorMessageCategory.setVisibility(View.GONE);
	    llProgresCategory = (LinearLayout) findViewById(R.id.illProgresCategory);
	    pbProgressBarCategory = (ProgressBar) findViewById(R.id.ipbProgressBarCategory);
	    tvProgressBarTextCategory = (TextView) findViewById(R.id.itvProgressBarTextCategory);   
	    pbLoadedImageCategory = (ProgressBar) findViewById(R.id.ipbLoadedImageCategory);	        
	    pbLoadedImageCategory.setVisibility(View.GONE);
	    llPubCategory = (LinearLayout) findViewById(R.id.illPubCategory);
	    
	    // Занесем обработчики на кнопки
	    ibBackCategory.setOnClickListener(this);
	    ibShopBasketCategory.setOnClickListener(this); 
	    ibTableCaloriiCategory.setOnClickListener(this);
	    ibSearchCategory.setOnClickListener(this);
	    llProgresCategory.setVisibility(View.GONE);
		pbProgressBarCategory.setVisibility(View.GONE);
		tvProgressBarTextCategory.setText("");
		
	    //Получаем данные РЕЦЕПТА
		Bundle extras = getIntent().getExtras();
	    // When it is non-empty and no special list name matches, SEARCH_TEXT becomes the whole
	    // WHERE condition of the list query.
	    SEARCH_TEXT = extras.getString(EXT_SEARCH_TEXT);	    
	    NAME_CATEGORY = extras.getString(EXT_NAME_CATEGORY);
		
		//Настройки
		SharedPreferences myPrefs = getSharedPreferences(this.getPackageName() + "_preferences", MODE_PRIVATE);
		// Reads the file named after the package plus "_preferences", which is the default
		// shared-preferences name; language falls back to "en" and grouping to true.
		isLanguage = myPrefs.getString("isLanguage", "en");		  
		isRecipesGrouping = myPrefs.getBoolean("isRecipesGrouping", true);
		Resources r = getResources();
		Locale  l = null;
		// Sets the process default locale and builds localResources from the same assets and
		// display metrics, with a Configuration carrying only that locale, so string lookups
		// through localResources follow the stored language.
		l = new Locale (isLanguage); 
		Locale.setDefault(l);
        Configuration c = new Configuration();
        c.locale = l;
        localResources = new Resources(r.getAssets(), r.getDisplayMetrics(),c);
		
	    //Устанавливаем картинки для кнопок из файла ImageLoader  	
	    imageLoader.displayImage("drawable://" + getResources().getIdentifier("back" , "drawable", this.getPackageName()), ibBackCategory);
	    imageLoader.displayImage("drawable://" + getResources().getIdentifier("table" , "drawable", this.getPackageName()), ibTableCaloriiCategory);
	    imageLoader.displayImage("drawable://" + getResources().getIdentifier("kfind" , "drawable", this.getPackageName()), ibSearchCategory);
	    // The basket icon shows the current basket size before the list loads.
	    setCountProductBasket(ibShopBasketCategory);
	    
	    //Показать коммерческую ссылку
	    VisibleOrGonePub();
	    
	  //Фиксируем ListView
	    lvSimpleCategory = (ListView) findViewById(R.id.ilvSimpleCategory);
	    
	    //Привязываем слушатели нажатий	    
        lvSimpleCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              // Row click handler: cancels any running task, reads the tapped row's map, and
              // dispatches by the resource entry names of its state and image drawables. Recipe
              // rows with a recognised state open PhoneComposition. Page rows, which have image
              // page_up or page_down, state black and rec id "0", shift the paging window and
              // reload. The empty-list row has an empty rec id, so tapping it does nothing.
              @SuppressWarnings("unchecked")
              public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                 // Получаем ID рецепта
                 cancelTask();
                 String NameState = "";
                 String NameImage = "";
                 REC_ID ="";
                 POSITION_LIST = position;
                 // If the state entry is missing or is not a resource id, the outer catch leaves
                 // REC_ID empty and the click is ignored; a missing image only leaves NameImage
                 // empty.
                 try {
	                 SimpleAdapter o = (SimpleAdapter) lvSimpleCategory.getAdapter();
	                 Map<String,Object> m = (Map<String,Object>) o.getItem(position);
	                 // State and image are stored as drawable ids; their entry names, such as
	                 // state3_1 or page_down, drive the branches below.
	                 NameState = getResources().getResourceEntryName(Integer.valueOf(m.get(ATTRIBUTE_NAME_STATE).toString()));                     
	                 try{NameImage = getResources().getResourceEntryName(Integer.valueOf(m.get(ATTRIBUTE_NAME_IMAGE).toString()));}
	                 catch(Exception e){}
	                 REC_ID = m.get(ATTRIBUTE_NAME_REC_ID).toString();
	                 REC_NAME = m.get(ATTRIBUTE_NAME_TEXT).toString();
                 }
                 catch(Exception e){}
                 if(REC_ID.length()>0){
                     // Both state groups launch the same screen; a row whose state name is in
                     // neither list, and which is not a page row, does nothing.
                     if(
                 		NameState.compareTo("state1")==0||NameState.compareTo("state2")==0||     	  
                 	    NameState.compareTo("state3_1")==0||NameState.compareTo("state3_2")==0||NameState.compareTo("state3_3")==0||   
                 	    NameState.compareTo("state4_1")==0||NameState.compareTo("state4_2")==0||NameState.compareTo("state4_3")==0
                 	   )
                 	            {
            			            // The id and name travel as extras; REC_ID and REC_NAME also
            			            // keep them so that onResume can refresh this row later.
            			            Intent intent = new Intent();
            			            intent.setClass(PhoneCategory.this, PhoneComposition.class);
            			            intent.putExtra("rec_id", REC_ID);
            			            intent.putExtra("rec_name", REC_NAME);            			
            			            startActivity(intent);
            			            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);             			
                 	            }
                     if(
                 		NameState.compareTo("state5")==0||NameState.compareTo("state6")==0||     	  
                 	    NameState.compareTo("state7_1")==0||NameState.compareTo("state7_2")==0||NameState.compareTo("state7_3")==0||
                 	    NameState.compareTo("state8_1")==0||NameState.compareTo("state8_2")==0||NameState.compareTo("state8_3")==0||                 	   
                 	    NameState.compareTo("state9")==0||NameState.compareTo("state10")==0||     	      
                 	    NameState.compareTo("state11_1")==0||NameState.compareTo("state11_2")==0||NameState.compareTo("state11_3")==0||                 	    
                 	    NameState.compareTo("state12_1")==0||NameState.compareTo("state12_2")==0||NameState.compareTo("state12_3")==0                 	    
                 	   )
                 	            {
            			            Intent intent = new Intent();
            			            intent.setClass(PhoneCategory.this, PhoneComposition.class);
            			            intent.putExtra("rec_id", REC_ID);
            			            intent.putExtra("rec_name", REC_NAME);            			
            			            startActivity(intent);
            			            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out); 
            	                }
                     if(
                   		NameImage.compareTo("page_up")==0&&NameState.compareTo("black")==0   		  
                  	   )
                  	            {
                		            cancelTask();
                		            // Example: from window 101-200, page up gives 1-100. Clearing
                		            // isListLoadRecipes makes the task re-run the query instead of
                		            // only checking images.
                		            MinRecId = MinRecId - LimitRecipes;
            			            MaxRecId = MaxRecId - LimitRecipes;
            			            isListLoadRecipes=false;
            		            	LoadDateListView();             			
                  	            }
                     if(
                    		NameImage.compareTo("page_down")==0&&NameState.compareTo("black")==0   		  
                    	   )
                    	            {
            		                    cancelTask();
                    		            // Example: window 1-100 with 250 matches becomes 101-200;
                    		            // the task then adds a page-up row labelled 1 - 100 and a
                    		            // page-down row labelled 201 - 250.
                    		            MinRecId = MinRecId + LimitRecipes;
                			            MaxRecId = MaxRecId + LimitRecipes;
                			            isListLoadRecipes=false;
                		            	LoadDateListView();             			
                    	            }
                 }
              }
        });
	    
	    
	    //Загружаем из БД и выводим на экран данные СПИСОК РЕЦЕПТОВ
	    MinRecId = 1;
	    // Every new instance starts on the first page and forces a full query, overriding any
	    // static values left by an earlier instance.
	    MaxRecId = LimitRecipes ;
	    isListLoadRecipes=false;
		LoadDateListView();
	    
	  	    	    			
     }
                
	/**
	 * Decides whether to show the banner ad. Preferences may already say no (after an ad was
	 * closed), or today's view count may have reached 3; otherwise an ad is requested and its
	 * container stays hidden until onAdLoaded shows it. Any exception, such as a missing view, is
	 * swallowed, so an ad failure never stops the screen.
	 */
	private void VisibleOrGonePub(){
    	// Проверить стоит ли вообще показывать рекламу
		try{
			  Calendar cCurrentDate = Calendar.getInstance();
			  SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");	 
			  // Formatted as yyyyMMdd so it can be compared as a plain string with the stored day
			  // key.
			  String sCurrentDate = FormatDate.format(cCurrentDate.getTime());
	    	  SharedPreferences myPrefs = getSharedPreferences(this.getPackageName()+"_preferences", MODE_PRIVATE);
	    	  isViewPub = myPrefs.getBoolean("isViewPub", true);
	    	  isViewPubDay = myPrefs.getString("isViewPubDay", "");	
	    	  isCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0);
	    	  // Example: a stored day equal to today with a count of 3 turns ads off for this
	    	  // call, even when isViewPub was read as true.
	    	  if(isViewPubDay.length()>0&&sCurrentDate.compareTo(isViewPubDay)==0&&isCountViewPubDay>=3){
	    		  isViewPub = false; 
	    	  }
	    	  if(isViewPub){
			      // The container stays hidden while the request is pending.
			      llPubCategory.setVisibility(View.GONE);			  
				  adView = (AdView)findViewById(R.id.iAdViewCategory);
				  AdRequest adRequest = new AdRequest.Builder().build();
				  adView.loadAd(adRequest);
				  adView.setAdListener(new AdListener() {
					// After the user closes an ad, the view is destroyed and isViewPub=false is
					// committed, so later calls read false from preferences and keep the container
					// hidden.
					public void onAdClosed(){
					  	  // Код, который будет выполнен после закрытия объявления          
				    	  llPubCategory.setVisibility(View.GONE);				    	  
				    	  // Уничтожаем объект adView
				    	  if(adView != null){
				    	      adView.destroy();
				    	  }				    		  
				    	  // Сохраним данные в настройках
				    	  isViewPub = false;
				    	  SharedPreferences myPrefs = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
				    	  SharedPreferences.Editor eddPub = myPrefs.edit();
				    	  eddPub.putBoolean("isViewPub", isViewPub);
				    	  // commit writes synchronously, so the flag is stored before the next
				    	  // screen reads it.
				    	  eddPub.commit();
				    	 				    	  
				      }
					public void onAdLeftApplication(){
					}
					// Only a successfully loaded ad makes the container visible; a failed load
					// leaves it hidden.
					public void onAdLoaded(){
					   llPubCategory.setVisibility(View.VISIBLE);					  					  
					}					
				  });	    		  
	    	  }else{
	    		  llPubCategory.setVisibility(View.GONE);
	    	  }
		}catch(NullPointerException e1){}
		 catch(Exception e1){}
    }
    
	/**
	 * Shows the title, then starts a task or reattaches one. A task handed over from the previous
	 * instance is reused, and only the progress views are shown for it; otherwise a new MyTaskCr
	 * is executed. In both cases link binds the task to this activity, so its callbacks update the
	 * current views. A caller that wants a fresh query must reset isListLoadRecipes first, because
	 * the task reads that flag.
	 */
	private void LoadDateListView(){
		//Фиксируем интерфейс
        tvAppNameCategory.setText(NAME_CATEGORY);
	    
	    // Выборка
        try {
       	     myTaskCr = (MyTaskCr) getLastNonConfigurationInstance();
        } catch (Exception e){
            myTaskCr = null;
        }
        if (myTaskCr != null){
			    llProgresCategory.setVisibility(View.VISIBLE);
			    pbProgressBarCategory.setVisibility(View.VISIBLE);				
        } else {
                myTaskCr = new MyTaskCr();
                // execute runs doInBackground off the UI thread; link runs right after, so the
                // progress callbacks write to this activity's views.
                myTaskCr.execute(true);
        }
        myTaskCr.link(this);
     }
     
	 //При перевороте экрана отвязываем и сохраняем задачу
	 @Override
     public Object onRetainNonConfigurationInstance(){
		 try {
	         myTaskCr.unLink();
		 } catch (Exception e){           
         }
         return myTaskCr;
     }
	 
	 /**
	  * cancel(false) does not interrupt the thread: the task stops at its next isCancelled check,
	  * in the image re-check loop or the download loop, and then onCancelled runs instead of
	  * onPostExecute. The query loop has no such check, so it finishes building its rows first.
	  */
	 private void cancelTask(){        
         if (myTaskCr != null){
             myTaskCr.cancel(false);
         }
     }	 
	 
	 // Загрузка файла //0-не было скачано 1-скачано все нормально 2-нет связи
  	 private int DownloadImage(String RecId, String Language, String DateRecipes, String Type, File filename){
  		    int ResultState = 0; 
            if(RecId.compareTo("0")!=0){ 
                // Проверяем подключения к интернету
     	     	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
     	     	NetworkInfo nInfo = cm.getActiveNetworkInfo();
   	            if (nInfo != null && nInfo.isConnected()) {   
       		    	try{
       		    		final String iPassword = localResources.getString(R.string.password);
       		    		//Делаем запрос GetImage
       	                SoapObject request = new SoapObject(iNAMESPACE, iMETHOD_NAME);
       	                request.addProperty("Password", iPassword); 
       	                request.addProperty("RecId", RecId); 
       	                request.addProperty("Language", Language);
       	                request.addProperty("DateRecipes", DateRecipes);
       	                request.addProperty("Type", Type);
       	                request.addProperty("iNumber", 0);
       	                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
       	                // dotNet=true makes ksoap2 encode the request in the form an ASP.NET
       	                // service expects.
       	                envelope.dotNet = true; 
       	                envelope.setOutputSoapObject(request);
       	                HttpTransportSE  androidHttpTransport = new HttpTransportSE(iURL);       	                
       	                androidHttpTransport.call(iSOAP_ACTION, envelope);
       	                SoapObject response = (SoapObject)envelope.getResponse();
       	                String Image = response.getPropertyAsString("Image");       	                
       	                byte[] decodedString;
       	                // The decoded bytes are turned into a Bitmap and re-encoded as a
       	                // quality-100 JPEG, so the file on disk is always a JPEG whatever format
       	                // arrived. A payload that does not decode to a bitmap fails inside the
       	                // write block and returns 7.
       	                decodedString = Base64.decode(Image, Base64.DEFAULT);               
       	                Bitmap bitMapImg = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    	FileOutputStream out = null;
                    	try {
                            out = new FileOutputStream(filename);
                            bitMapImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                            // Success is set only after flush and close complete without an
                            // exception.
                            ResultState = 1; //Результат хороший
                        } catch (Exception e){
                        	// The stream is closed and the empty or broken file removed, so the
                        	// existence check fetches the image again next time.
                        	try { out.close(); } catch (Exception e1) {}
                        	filename.delete();
                        	ResultState = 7; //Ошибка записи файла
                        }                 
       		    	}catch(Exception e){
       		                ResultState = 6; //Ошибка запроса к серверу
       		    	}
   	            }else{
	                ResultState = 2; //Невозможно подключится к интернету
   	            }
            }
            //Выход
            return ResultState;
	 }	
	    
	 //Слушатель касаний
	 
	   public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the event, so any view using this listener gets no further
			// touch handling.
			int action = event.getAction();
		    switch (action) {			    
			      case MotionEvent.ACTION_UP:
			    	  event.getX();
			    	  break;			      
	          }
	          //возвращаем флаг, что мы обработали данное событие
		return true;
	  }	   	   	   	  
	   	   
	   @Override
	   public void onBackPressed(){
		    cancelTask();
		    finish();
		    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		    return;
	   }
    	   
	   @Override
       public void onClick(View v){
		    if(pbProgressBarCategory.getVisibility() != View.VISIBLE){//Если не идет загрузка рецепта
			   switch (v.getId()) {
				   case R.id.iibBackCategory:
					        cancelTask(); 
			      		    finish();
			                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		                    break;
		               case R.id.iibShopBasketCategory:
			                    cancelTask();
			                    Intent intent = new Intent();
		    			        intent.setClass(this, PhoneShopBasket.class);
		    			        startActivity(intent);
			                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out); 
			                    break;		 
		               case R.id.iibTableCaloriiCategory:	
			                    cancelTask();
			                    Intent intentTabl = new Intent();
		    			        intentTabl.setClass(this, PhoneCalorii.class);
		    			        startActivity(intentTabl);
		                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);			 	  	
			                    break;		               
		               case R.id.iibSearchCategory:
		                    cancelTask();
		                    // Search finishes this screen before starting the search screen,
		                    // unlike the basket and calorie screens, which leave this screen on
		                    // the back stack.
		                    finish();
		                    Intent intentSearch = new Intent();
		    			    intentSearch.setClass(this, PhoneSearch.class);
		    			    startActivity(intentSearch);
		                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		                    break;	
		           }  
		    }
       }
       
       @SuppressWarnings("unchecked")
       @Override
       protected void onResume(){
    	    VisibleOrGonePub();
    	    if(REFRESH == 1){
    	 	   REFRESH = 0;
    	 	   LoadDateListView();
    	    }else{
	   			  if(POSITION_LIST >= 0&&REC_ID.trim().length()>0){
		   				int	idImageState = R.drawable.state0;	                    		
		                // rec_name LIKE name% matches rows whose name starts with the tapped name.
		                // With several matches, the last row read wins because the loop overwrites
		                // idImageState; with none, state0 is used.
		                String selectQuery = "SELECT * FROM myrecipes WHERE rec_id = ? and rec_name like ?  ";
		   				SQLiteDatabase db = dbHelper.getWritableDatabase();
		               	Cursor c = db.rawQuery(selectQuery, new String[]{REC_ID.trim(), REC_NAME.trim() + "%"});
		                if (c.moveToFirst()) {
		                	  do {	                	                        
		                          idImageState = Utility.GetState(c.getInt(c.getColumnIndex("view_rec")),c.getInt(c.getColumnIndex("favorite")),c.getString(c.getColumnIndex("date_add_rec")),"V");
		                      } while (c.moveToNext());
		                }
		                c.close();
   		                db.close();
		                // Вставим картинку 
	                    try{
			                  // SimpleAdapter returns the same map objects held in data, so
			                  // changing the map and calling notifyDataSetChanged updates the row
			                  // without a rebuild. The catch covers a missing adapter or a
			                  // position out of range.
			                  SimpleAdapter o = (SimpleAdapter) lvSimpleCategory.getAdapter();
			                  Map<String,Object> m = (Map<String,Object>) o.getItem(POSITION_LIST);
			                  m.put(ATTRIBUTE_NAME_STATE, idImageState);
			                  o.notifyDataSetChanged();	             				            
	                    }catch(Exception e){}
		                  // Обновим список рецептов корзины
			              setCountProductBasket(ibShopBasketCategory);
			              LoadDateListView();
	   			  }	
    	    }
    	    super.onResume();
       }    

       @Override
	   protected void onStop(){
			try{
			    // Closes the helper when the screen is hidden; later database access calls
			    // getWritableDatabase on the same helper again.
			    dbHelper.close();			
			}catch(Exception e){}
	        super.onStop();
	   }
	   
	   @Override
	   protected void onDestroy(){
		  try{  
		      System.gc();
	          Runtime.getRuntime().gc();
		  }catch(Exception e){}
	      super.onDestroy();
	   }
	    	   
	   /**
	    * Picks the basket icon from the number of distinct (comp_name, comp_type) pairs in
	    * myshopbasket. A count of 0 keeps shop_basket, 1 to 20 pick shop_basket_01 to
	    * shop_basket_20, and anything above 20 picks shop_basket_not_limit. Example: two rows for
	    * the same product and type plus one other product count as 2, giving shop_basket_02.
	    */
	   private void setCountProductBasket(ImageButton ivShopBasket){
		   String sShopBasket;
		   //Подключаемся к базе данных	
		   SQLiteDatabase db = dbHelper.getWritableDatabase();
		   // COUNT over the grouped subquery always returns exactly one row, so the loop body
		   // below runs once.
		   String selectQuery = "SELECT COUNT(*) CountProduct FROM (SELECT comp_name, comp_type FROM myshopbasket GROUP BY comp_name, comp_type) Gr ";
		   Cursor c = db.rawQuery(selectQuery, null);	
		   sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket", "drawable", this.getPackageName()));    		                        			
		   if (c.moveToFirst()) {
		       do {		    	   
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==1){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_01", "drawable", this.getPackageName()));}  
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==2){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_02", "drawable", this.getPackageName()));}  
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==3){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_03", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==4){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_04", "drawable", this.getPackageName()));}  
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==5){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_05", "drawable", this.getPackageName()));}  
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==6){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_06", "drawable", this.getPackageName()));}  
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==7){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_07", "drawable", this.getPackageName()));}  
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==8){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_08", "drawable", this.getPackageName()));}  
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==9){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_09", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==10){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_10", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==11){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_11", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==12){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_12", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==13){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_13", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==14){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_14", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==15){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_15", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==16){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_16", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==17){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_17", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==18){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_18", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==19){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_19", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))==20){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_20", "drawable", this.getPackageName()));}
		   		   if(c.getInt(c.getColumnIndex("CountProduct"))>20){sShopBasket = String.valueOf(getResources().getIdentifier("shop_basket_not_limit", "drawable", this.getPackageName()));}
		       } while (c.moveToNext());
		    }
		    c.close();
		    db.close();
		    //Устанавливаем новую картинку корзины
		    imageLoader.displayImage("drawable://" + sShopBasket , ivShopBasket);   
    }
	       
	    /**
	     * Background loader for the list and its pictures. Each progress string carries a phase
	     * digit and a dot: "1.text" updates the loading label, "2.n" attaches the adapter and sets
	     * the picture bar's maximum to n, and "3.i" advances that bar and redraws the rows. The
	     * integer result picks the message shown in onPostExecute. It fills the enclosing
	     * activity's data list and mImageLoaded from the background thread.
	     */
	    class  MyTaskCr extends AsyncTask<Boolean, String, Integer> {
	        /**
	         * Starts as the creating activity, is replaced by link, and is set to null by unLink
	         * during a configuration change.
	         */
	        PhoneCategory activity = PhoneCategory.this;         
	        Map<String, Object> m;
	        
	        /**
	         * Binds the task to an activity and sets up its screen: before the list is loaded, the
	         * list is hidden and the loading label is shown; afterwards, the list is simply made
	         * visible.
	         */
	        void link(PhoneCategory act){
	            activity = act;
	            activity.tvErrorMessageCategory.setVisibility(View.GONE);
	            // Основной интерфейс
	            
	            if(PhoneCategory.isListLoadRecipes==false){//Список не загружен
		            activity.lvSimpleCategory.setVisibility(View.GONE); 
	                activity.llProgresCategory.setVisibility(View.VISIBLE);
	                activity.pbProgressBarCategory.setVisibility(View.VISIBLE);
	                activity.tvProgressBarTextCategory.setVisibility(View.VISIBLE);
		            activity.tvProgressBarTextCategory.setText(activity.localResources.getString(R.string.load_list));  	            
	            }else{
	            	activity.lvSimpleCategory.setVisibility(View.VISIBLE);
	            }	                             
	        }        
	        
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }        
	      
	        void unLink() {
	            activity = null;
	        }        	
	                
	          @SuppressWarnings("unchecked")
	          @Override
	          protected Integer doInBackground(final Boolean... isLoadedListView){
	              int result_status=0;
	              int count_rec_category = 0;
	              //Картинки
	              int LoadedImageForCategory = 0; 	
	              int idImage = R.drawable.black;
	              Date dateX = null;
	              String pathImage = "";
	              //Список картинок для загрузки
	              mImageLoaded = new String[1000][2];
	              try{//Общий канал ошибок
		              //Общие переменные
			          String pathSdCard = "";
			          int new_rec = 0;
			          String selectQuery = "";//Запрос
			          String[] selectArgs = null;//Параметры запроса
			          File filename;
			          try{
			        	  // getExternalCacheDir can return null when storage is unavailable; the
			        	  // catch then leaves the path empty.
			        	  pathSdCard = getExternalCacheDir().toString();
			          }catch(Exception e){}			          
			          if(PhoneCategory.isListLoadRecipes==false){//Список не загружен  	        	  			    	  			    
				    	  //1. Вытаскиваем все рецепты или по виду кухни или по ингредиенту или по названию 		    	    				    	   			    	   		    			    				    	   			    	
		                  // подключаемся к БД
		                  SQLiteDatabase db = dbHelper.getWritableDatabase();
		                  // Проверка доступность SD-карты
		      	          boolean accesSdCard = true;
		      	          String state = Environment.getExternalStorageState();
		   	              if (!state.equals(Environment.MEDIA_MOUNTED)) {
		   	            	accesSdCard = false;
		   	              }
		   	              //Текущее время - 90 дней	 
					      Calendar sDate90 = Calendar.getInstance();
					      // The cut-off for "new" is today minus 90 days in yyyyMMdd form. This
					      // format sorts in the same order as the dates, so the SQL can compare
					      // date_add_rec as text with >=.
					      sDate90.add(Calendar.DATE, -90);							      
					      SimpleDateFormat  FormatDate = new SimpleDateFormat("yyyyMMdd");
					      SimpleDateFormat  FormatDateView = new SimpleDateFormat("dd.MM.yyyy");
					      String sDateAddRec = FormatDate.format(sDate90.getTime());								      					      
		                  // делаем запрос
		                  try{
		                      // Запросы для SQL 
		                      if(PhoneCategory.NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.favorite))==0){
		                    	  selectQuery = " SELECT * FROM myrecipes "+
		                    			        " WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "' "+
		                    			        "   AND favorite = 1 "+
		                    			        "   AND category_lower not like '%повторяющий рецепт%' "+
		                    			        " ORDER BY rec_name_lower ";
		                      }else if(PhoneCategory.NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.cook_later))==0){
		                    	  selectQuery = " SELECT * FROM myrecipes "+
    			        				        " WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "' "+
    			        				        "   AND favorite = 2 "+
    			        				        "   AND category_lower not like '%повторяющий рецепт%' "+
                                              " ORDER BY rec_name_lower ";
		                    	      }else if(PhoneCategory.NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.already_cooked))==0){
		                    	    	  selectQuery = " SELECT * FROM myrecipes "+
		    			          		                " WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "' "+		 
		    			          		                "   AND favorite = 3 "+
		    			          		                "   AND category_lower not like '%повторяющий рецепт%' "+
		                                              " ORDER BY rec_name_lower ";
		                    	      }else if(PhoneCategory.NAME_CATEGORY.compareTo(activity.localResources.getString(R.string.new_rec))==0){
		                    	    	  selectQuery = " SELECT * FROM myrecipes "+
		    			          		                " WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "' "+		 
		    			          		                "   AND date_add_rec >= '" + sDateAddRec + "' "+
		    			          		                "   AND category_lower not like '%повторяющий рецепт%' "+
		                                              " ORDER BY date_add_rec desc, rec_name_lower ";    			          			    
		                    	      }else if(PhoneCategory.NAME_CATEGORY.compareTo(localResources.getString(R.string.all_rec))==0){
		                    	    	  selectQuery = " SELECT * FROM myrecipes "+
		              		                            " WHERE language like '" + activity.localResources.getString(R.string.language).trim() + "' "+
		              		                            "   AND category_lower not like '%повторяющий рецепт%' "+		
		                                              " ORDER BY rec_name_lower ";    		          	    			    
		                    	      }else if(PhoneCategory.SEARCH_TEXT.trim().length()>0){
		                    		    	  // SEARCH_TEXT goes into the statement as text after
		                    		    	  // being lowercased as a whole, so it must already be
		                    		    	  // a condition over myrecipes columns that still
		                    		    	  // works in lower case.
		                    		    	  selectQuery = " SELECT * FROM myrecipes "+
		    			          		                " WHERE "+PhoneCategory.SEARCH_TEXT.trim().toLowerCase()+
		    			          		                "   AND language like '" + activity.localResources.getString(R.string.language).trim() + "' "+
		    			          		                "   AND category_lower not like '%повторяющий рецепт%' "+		 
		                                              " ORDER BY rec_name_lower ";			          			    
		                        	      }else if(PhoneCategory.isRecipesGrouping){
		                        	    	  selectQuery = " SELECT * FROM myrecipes "+
			    			        			            " WHERE category_lower like ? "+
			    			        			            "   AND category_lower not like '%повторяющий рецепт%' "+
			                                              " ORDER BY rec_name_lower ";    			          			    
		                        	    	  // Only these two branches bind arguments; the name
		                        	    	  // is lowercased and wrapped in % so it matches
		                        	    	  // anywhere in the column.
		                        	    	  selectArgs = new String[]{"%"+PhoneCategory.NAME_CATEGORY.trim().toLowerCase()+"%"};
			                        	      }else{
		                            	    	  selectQuery = " SELECT * FROM myrecipes "+
	    			        			                        " WHERE kitchen_lower like ? "+
	    			        			                        "   AND category_lower not like '%повторяющий рецепт%' "+		
	                                                          " ORDER BY rec_name_lower ";     			          			    			        	      	
		                            	    	  selectArgs = new String[]{"%"+PhoneCategory.NAME_CATEGORY.trim().toLowerCase()+"%"};
			                            } 
		                   }catch(Exception e){}				          	   				         
		                   // делаем запрос
		                   Cursor c = db.rawQuery(selectQuery, selectArgs);
		                   // ставим позицию курсора на первую строку выборки
		                   // если в выборке нет строк, вернется false
		                   // Очищаем DATA
		                   data.clear();
		                   int rec_idColIndex;
		                   int recnameColIndex;
		                   int view_recColIndex;
		                   int favoriteColIndex;
		                   int dateAddRecColIndex;
		                   int programmColIndex;
		                   int categoryColIndex;
		                   int idImageState;
		                   if (c.moveToFirst()) {
		                	  // определяем номера столбцов по имени в выборке
		                	  rec_idColIndex = c.getColumnIndex("rec_id");
		                	  recnameColIndex = c.getColumnIndex("rec_name");
		                	  view_recColIndex = c.getColumnIndex("view_rec");
		                	  favoriteColIndex = c.getColumnIndex("favorite");
		                	  dateAddRecColIndex = c.getColumnIndex("date_add_rec");
		                	  programmColIndex = c.getColumnIndex("programm");
		                	  categoryColIndex = c.getColumnIndex("category");
		                	  //Выводим рецепты в ListView 
		                	  if(MinRecId>1){//Если выводим не с начала списка рецептов то добавим кнопку page_up
			              		    //Заполняем значения для массива m
			              		    m = new HashMap<String, Object>();
			              		  	m.clear();
			              		    m.put(ATTRIBUTE_NAME_TEXT, "");			              		    
			              		    m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.page_up); 
			              		    m.put(ATTRIBUTE_NAME_STATE, R.drawable.black);
			              		    m.put(ATTRIBUTE_NAME_COUNT, "\n\n"); 
			              		    m.put(ATTRIBUTE_NAME_REC_ID, "0");
			              		    m.put(ATTRIBUTE_NAME_DATE_ADD_REC, ""); 
		                            m.put(ATTRIBUTE_NAME_ADDED, "");
			              		    m.put(ATTRIBUTE_NAME_PROGRAMM, "");			              		    
			              		    m.put(ATTRIBUTE_NAME_CATEGORY, activity.localResources.getString(R.string.page_up)+": "+String.valueOf(PhoneCategory.MinRecId-LimitRecipes)+" - "+String.valueOf(PhoneCategory.MaxRecId-LimitRecipes));
			              		    //Добавляем первый ряд в наш список data
			              		  	data.add(m);                               			
		                	  }
		                	  do {
		                		  	// Counts every matching row, including those outside the
		                		  	// window, so after the loop it holds the total number of
		                		  	// matches used for the page-down row.
		                		  	count_rec_category++;
		                            // Only rows whose 1-based position falls inside the window
		                            // become list rows; with 250 matches and window 101-200, rows
		                            // 101 to 200 are kept.
		                            if(PhoneCategory.MinRecId<=count_rec_category&&count_rec_category<=PhoneCategory.MaxRecId){	                            	
			                	  		//Цвет рецепта				                  		
			                  		    idImageState = Utility.GetState(c.getInt(view_recColIndex),c.getInt(favoriteColIndex),c.getString(dateAddRecColIndex),"V");	                  		    
			                  		    //Рецепт добавили за последние 90 дней?
			              		        new_rec = 0;//0-признак нет 1- да
		                  		        // A row is new when its parsed date is on or after the
		                  		        // cut-off day. Formatting and re-parsing the cut-off drops
		                  		        // its time of day, so the comparison is by day only. An
		                  		        // empty or unparsable date leaves new_rec at 0.
		                  		        try{
		                  		    	    if (c.getString(dateAddRecColIndex).length() > 0){
		                  		    		    dateX = FormatDate.parse(c.getString(dateAddRecColIndex));
		                  		    		    Date dateY = FormatDate.parse(FormatDate.format(sDate90.getTime()));
						   			            if(dateX.compareTo(dateY) >= 0){
						   				            new_rec = 1;	
						   			            }
		                  		    	    }
		                  		        }catch(Exception e){}
			                  		    //Заполняем значения для массива m
			                  		    m = new HashMap<String, Object>();
			                  		  	m.clear();
			                  		    m.put(ATTRIBUTE_NAME_TEXT, c.getString(recnameColIndex));			                  		    
			                  		    if(new_rec==1){
			                  		        // Shows the lowercased text_info_full_6 string
			                  		        // followed by the date as dd.MM.yyyy; dateX is the
			                  		        // date parsed just above for this row.
			                  		        m.put(ATTRIBUTE_NAME_ADDED, activity.localResources.getString(R.string.text_info_full_6).toLowerCase()+": "+ FormatDateView.format(dateX));	
			                  		    }else{
				              		    	m.put(ATTRIBUTE_NAME_ADDED, "");		                  		    						              		    	
			                  		    }
				                  		// A positive time column shows the number followed by the
				                  		// lowercased text_info_full_7 string; otherwise two line
				                  		// breaks fill the text.
				                  		if(c.getInt(c.getColumnIndex("time"))>0){
				                  		    m.put(ATTRIBUTE_NAME_COUNT, String.valueOf(c.getInt(c.getColumnIndex("time")))+" "+activity.localResources.getString(R.string.text_info_full_7).toLowerCase());   		        				                  				
				                  		}else{
				              		    	m.put(ATTRIBUTE_NAME_COUNT, "\n\n");		                  		    						              		    	
				                  		}		                  		  
			                  		    m.put(ATTRIBUTE_NAME_REC_ID, c.getString(rec_idColIndex));			                  		    
			                  		    m.put(ATTRIBUTE_NAME_DATE_ADD_REC, c.getString(dateAddRecColIndex));
			                  		    m.put(ATTRIBUTE_NAME_PROGRAMM, c.getString(programmColIndex));
					                  	m.put(ATTRIBUTE_NAME_CATEGORY, c.getString(categoryColIndex));			                  		    			                  		    			                  		 
			               		    	//Картинка рецепта
				                	    try{
				                	    	// getIdentifier returns 0 when no drawable named
				                	    	// chef_<rec_id> is bundled.
				                	    	idImage = getResources().getIdentifier("chef_"+c.getInt(c.getColumnIndex("rec_id")) , "drawable", getPackageName());
				                	    }catch(Exception e){
			                	    	    idImage = R.drawable.black;	
				                	    }				               		    	    
		               		    		// The bundled drawable is used unless the package_name
		               		    		// string equals the one fixed value or no such drawable
		               		    		// exists. In those cases the image is a file path under
		               		    		// the external cache,
		               		    		// <cache>/folder/image/<date_add_rec>/<rec_id>/chef.jpg,
		               		    		// which is the layout the download loop writes.
		               		    		if(localResources.getString(R.string.package_name).compareTo("com.delicious.recipes")!=0&&idImage != 0){		               		    							               		    		
	       		                  		    //Интерфейс
					                	    try{
					                	    	idImage = getResources().getIdentifier("chef_"+c.getInt(c.getColumnIndex("rec_id")) , "drawable", getPackageName());
					                	    }catch(Exception e){
				                	    	    idImage = R.drawable.black;	
					                	    }			               		    			
				                  		    m.put(ATTRIBUTE_NAME_IMAGE, idImage);
				                  		}else{
				                	    	//SD-карта
				                	    	String NameImage = pathSdCard+"/folder/image/"+c.getString(dateAddRecColIndex)+"/"+c.getInt(rec_idColIndex)+"/chef.jpg";	             
				                  		    m.put(ATTRIBUTE_NAME_IMAGE, NameImage);		      
				                  		    // A missing file is queued only when storage is
				                  		    // mounted and fewer than 1000 pictures are already
				                  		    // queued. SimpleAdapter loads a path string as an
				                  		    // image URI, so the row shows the picture once the
				                  		    // file exists and the adapter is notified.
				                  		    if(accesSdCard){//SD-карта доступна	             
					       	                     File FileNameControlImage = new File(NameImage);
					     			             // проверяем нет ли файла если нет добавляем в список на загрузку
					     		                 if (!FileNameControlImage.exists()&&LoadedImageForCategory<1000){
					     		               		mImageLoaded[LoadedImageForCategory][0] = c.getString(rec_idColIndex);
					     		               		mImageLoaded[LoadedImageForCategory][1] = c.getString(dateAddRecColIndex);
					     	                        LoadedImageForCategory = LoadedImageForCategory + 1;
					     		                 }	
				                  		        }
		               		    		}
							      		//Цвет картинки рецепта
			                  		    m.put(ATTRIBUTE_NAME_STATE, idImageState);
			                  		  	// Добавляем новые значения массива
			                  		  	data.add(m);
			                  		  	//Интерфейс 
	            							publishProgress("1."+activity.localResources.getString(R.string.load_list)+": " + count_rec_category);
	            					}	                            
		                	  } while (c.moveToNext());
		                  }
		          		  c.close();
		          		  db.close();
		                  // Если рецептов нет
		                  if(count_rec_category == 0){
	              		    //Заполняем значения для массива m
	              		    m = new HashMap<String, Object>();
	              		  	m.clear();
	              		    m.put(ATTRIBUTE_NAME_TEXT, activity.localResources.getString(R.string.no_recipes_category));            		    		              		    		              		    			              		    
	              		    m.put(ATTRIBUTE_NAME_COUNT, "\n\n");
	              		    m.put(ATTRIBUTE_NAME_REC_ID, "");
	              		    m.put(ATTRIBUTE_NAME_DATE_ADD_REC, ""); 
                            m.put(ATTRIBUTE_NAME_ADDED, "");
	              		    m.put(ATTRIBUTE_NAME_PROGRAMM, "");
	              		    m.put(ATTRIBUTE_NAME_CATEGORY, "");
	              		    //Добавляем первый ряд в наш список data
	              		  	data.add(m);
		                  }else{
			               	  // A page-down row is added when more matches follow the window. Its
			               	  // label ends at the next full window or at the total: with window
			               	  // 101-200, 250 matches give 201 - 250 and 350 matches give 201 -
			               	  // 300.
			               	  if(count_rec_category > PhoneCategory.MaxRecId){//Если есть продолжение списка рецептов
			            		    //Заполняем значения для массива m
			            		    m = new HashMap<String, Object>();
			            		  	m.clear();
			            		    m.put(ATTRIBUTE_NAME_TEXT, "");			            		    
			            		    m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.page_down); 
			            		    m.put(ATTRIBUTE_NAME_STATE, R.drawable.black);
			            		    m.put(ATTRIBUTE_NAME_COUNT, "\n\n"); 
			            		    m.put(ATTRIBUTE_NAME_REC_ID, "0");
			            		    m.put(ATTRIBUTE_NAME_DATE_ADD_REC, "");
		                            m.put(ATTRIBUTE_NAME_ADDED, "");
			            		    m.put(ATTRIBUTE_NAME_PROGRAMM, "");
			            		    if(count_rec_category > PhoneCategory.MaxRecId+LimitRecipes){
				            		    m.put(ATTRIBUTE_NAME_CATEGORY, activity.localResources.getString(R.string.page_down)+": "+String.valueOf(PhoneCategory.MinRecId+LimitRecipes)+" - "+String.valueOf(PhoneCategory.MaxRecId+LimitRecipes));
			            		    }else{
				            		    m.put(ATTRIBUTE_NAME_CATEGORY, activity.localResources.getString(R.string.page_down)+": "+String.valueOf(PhoneCategory.MinRecId+LimitRecipes)+" - "+String.valueOf(count_rec_category));
			            		    }			            		    
			            		    //Добавляем последний ряд в наш список data
			            		  	data.add(m);                                			
			                  } 
		           	      }                
		                  //Конец обработки по списку
		                  result_status = 1;
			          }else{//Данные уже загружены и картинки надо проверить
			          		// On the reload path the counter restarts, and rows are re-checked
			          		// only when package_name equals the fixed value, the setting under
			          		// which every row image is a file path.
			          		LoadedImageForCategory = 0;
			          		if(localResources.getString(R.string.package_name).compareTo("com.delicious.recipes")==0){//Если картинки хранятся на SD-карте
			      	            //Пробежка по списку 
			      	            SimpleAdapter o = (SimpleAdapter) lvSimpleCategory.getAdapter();			      	            
			      	            ListAdapter lAdapter = lvSimpleCategory.getAdapter();
			      	            
			      	            for (int i=0; i < lAdapter.getCount(); i++) {
				      	            try{
					      	            // Page rows, whose rec id is "0", can be queued here;
					      	            // DownloadImage returns 0 for them without contacting the
					      	            // server. A row missing an entry throws and is skipped by
					      	            // the catch.
					      	            Map<String, Object> m = (Map<String, Object>) o.getItem(i);		      	            	
				      	            	pathImage = m.get(ATTRIBUTE_NAME_IMAGE).toString();
					                    File fNameImage = new File(pathImage);				                    		     			 	                        
						                // проверяем нет ли файла если нет добавляем в список на загрузку
						                if (!fNameImage.exists()&&LoadedImageForCategory<1000){
						               		mImageLoaded[LoadedImageForCategory][0] = m.get(ATTRIBUTE_NAME_REC_ID).toString();
						               		mImageLoaded[LoadedImageForCategory][1] = m.get(ATTRIBUTE_NAME_DATE_ADD_REC).toString();
					                        LoadedImageForCategory = LoadedImageForCategory + 1;
						                }	
		                  		    }catch(Exception e){}
		         		            // Checked after each row, so a cancelled task exits before any
		         		            // download starts.
		         		            if(isCancelled()) return result_status;
				                }
			          	     }			          	    			          	     			        							          	  			          		
			          }
	            	  //Загрузка Картинок
	          		  publishProgress("2."+LoadedImageForCategory);
	          		  // If storage is not mounted, all downloads are skipped and 3 is reported,
	          		  // even when the list itself was built.
	          		  if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	          	          result_status = 3;//Доступ к карте запрещен
		          	  }else{
			          		if(LoadedImageForCategory>0){
				            	String path = pathSdCard+"/folder/image";
				          	    // Each download's code replaces result_status, so the final result
				          	    // reflects the last picture attempted. The folder is created first
				          	    // because FileOutputStream does not create parent directories.
				          	    // Integer.valueOf turns a rec id such as "042" into 42, matching
				          	    // the folder name built from getInt when the rows were created.
				          	    for (int i=0;i<LoadedImageForCategory;i++){
				          	    	String RecId = mImageLoaded[i][0];
				          	    	String DateAddRec = mImageLoaded[i][1];				          	    	
				          	    	//Проверяем папка есть на карте памяти если нет то создаем
					                File FilePath = new File(path+"/"+DateAddRec+"/"+Integer.valueOf(RecId));				                		     			 	                	     			     
					     			FilePath.mkdirs();
					     			//Проверяем если файла нет то качаем его
					     			filename = new File(path+"/"+DateAddRec+"/"+Integer.valueOf(RecId)+"/chef.jpg");
					                // A file that appeared after queueing is skipped and leaves
					                // the previous result unchanged.
					                if (!filename.exists()){
					                	result_status = DownloadImage(RecId, isLanguage, DateAddRec, "chef",  filename);
					                }
					                publishProgress("3."+i);
							        // Leaving the loop here ends the task; since it was cancelled,
							        // onCancelled runs instead of onPostExecute.
							        if(isCancelled()) break;
				          	    }
	          	          }//Конец обработки по списку
		          	  }
	              }catch(Exception e){
	            	  // Any unexpected exception in either path ends the task with 5, which
	            	  // onPostExecute shows as the data-processing error.
	            	  result_status = 5;
	              }
	              // Выход
              	  return result_status;		              
	          }
	          
	          @Override
	          protected void onProgressUpdate(String... values) {
	              super.onProgressUpdate(values);	                         	              
	              // substring(2) drops the phase digit and its dot.
	              if(values[0].substring(0,1).compareTo("1")==0){
	                  try{activity.tvProgressBarTextCategory.setText(values[0].substring(2));}
	                  catch(Exception e){activity.tvProgressBarTextCategory.setText(values[0]);}	                                       
	              }
	              if(values[0].substring(0,1).compareTo("2")==0){
	            	 // The first phase-2 message builds the SimpleAdapter over data, maps each row
	            	 // key to a view in R.layout.item, and sets isListLoadRecipes; on a re-check
	            	 // run the existing adapter is kept.
	            	 if(PhoneCategory.isListLoadRecipes==false){//Список еще не загружен. Вывести весь список.  
	            		  activity.llProgresCategory.setVisibility(View.GONE);
	            		  activity.tvProgressBarTextCategory.setVisibility(View.GONE);
	            		  activity.pbProgressBarCategory.setVisibility(View.GONE);
			              String[] from = { ATTRIBUTE_NAME_TEXT,
	 		                                 ATTRIBUTE_NAME_COUNT,
	 		                                 ATTRIBUTE_NAME_IMAGE, 		   		    		   
	 		    		    	             ATTRIBUTE_NAME_STATE,
	 		    		    	             ATTRIBUTE_NAME_REC_ID,
	 		    		    	             ATTRIBUTE_NAME_PROGRAMM,
	 		    		    	             ATTRIBUTE_NAME_DATE_ADD_REC,
	 		    		    	             ATTRIBUTE_NAME_CATEGORY,
	 		    		    	             ATTRIBUTE_NAME_ADDED};
				          int[] to = { R.id.tvText_1, 
				        		       R.id.tvText_2,
				        		       R.id.ivImg,
				        		       R.id.ivImgState,
				        		       R.id.tvText_3,
				        		       R.id.tvText_4,
				        		       R.id.tvText_5,
				        		       R.id.tvText_2_category,
				        		       R.id.tvText_2Added
				        		      };
		                  // The adapter wraps the data list itself, so later changes to its maps
		                  // only need notifyDataSetChanged.
		                  activity.sAdapter = new SimpleAdapter(activity, data, R.layout.item, from, to);
		                  activity.lvSimpleCategory.setAdapter(activity.sAdapter);		                  				
		                  PhoneCategory.isListLoadRecipes = true;
	            	 }
	              	activity.lvSimpleCategory.setVisibility(View.VISIBLE);	
	            	//Запускаем загрузку картинок     
	            	activity.pbLoadedImageCategory.setMax(Integer.valueOf(values[0].substring(2).trim()));
	            	activity.pbLoadedImageCategory.setVisibility(View.VISIBLE);
	              }
	              //Показываем вновь загруженную картинку
	              if(values[0].substring(0,1).compareTo("3")==0){
		            	try{activity.pbLoadedImageCategory.setProgress(Integer.valueOf(values[0].substring(2).trim()));}
		            	catch(Exception e){activity.pbLoadedImageCategory.setProgress(0);}  
		                try{
		                    SimpleAdapter adapterF = (SimpleAdapter) activity.lvSimpleCategory.getAdapter();
		                    // Redraws the rows so that a chef.jpg just written appears in its row.
		                    adapterF.notifyDataSetChanged();
		                }catch(Exception e){}
	              }
	          }	        	
	          
	          @Override
			  protected void onPostExecute(Integer result) {
			      super.onPostExecute(result);
			      activity.myTaskCr = null;
			      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			      if(result <= 1){
		              activity.llProgresCategory.setVisibility(View.GONE);
			          activity.tvProgressBarTextCategory.setVisibility(View.GONE);
			          activity.pbProgressBarCategory.setVisibility(View.GONE);
                      activity.pbLoadedImageCategory.setVisibility(View.GONE);
                      activity.pbLoadedImageCategory.setProgress(0);
                      activity.tvErrorMessageCategory.setText("");
                      activity.tvErrorMessageCategory.setVisibility(View.GONE);
                      // sAdapter is set by this point, because phase 2 is always published before
                      // the task can return 0 or 1.
                      activity.sAdapter.notifyDataSetChanged(); 					      
				  }else{
                      activity.llProgresCategory.setVisibility(View.GONE);
			          activity.tvProgressBarTextCategory.setVisibility(View.GONE);
			          activity.pbProgressBarCategory.setVisibility(View.GONE);
                      activity.pbLoadedImageCategory.setVisibility(View.GONE);
                      activity.pbLoadedImageCategory.setProgress(0);			          			          	
			          if(result == 2){//Нет подключения к интернету
			              activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_010));
			              activity.tvErrorMessageCategory.setVisibility(View.VISIBLE);
			          }		          
			          if(result == 3){//Нет доступа к SD-карте.
			              activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_006));
			              activity.tvErrorMessageCategory.setVisibility(View.VISIBLE);
			          }
			          if(result == 4){//Ошибка загрузки данных
			              activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_003));
			              activity.tvErrorMessageCategory.setVisibility(View.VISIBLE);
			          }
			          if(result == 5){//Ошибка обработки данных
			              activity.tvErrorMessageCategory.setText(localResources.getString(R.string.error_009));
			              activity.tvErrorMessageCategory.setVisibility(View.VISIBLE);
			          }
			          	           
			      }	
			  }
	          
	          @Override
	          protected void onCancelled() {
	              super.onCancelled();
	              // Without this, LoadDateListView and onRetainNonConfigurationInstance would keep
	              // handing out the cancelled task.
	              activity.myTaskCr = null;
                  activity.llProgresCategory.setVisibility(View.GONE);
		          activity.tvProgressBarTextCategory.setVisibility(View.GONE);
		          activity.pbProgressBarCategory.setVisibility(View.GONE);	              	              
		          activity.tvProgressBarTextCategory.setText("");
                  activity.pbLoadedImageCategory.setVisibility(View.GONE);
                  activity.pbLoadedImageCategory.setProgress(0); 
	          }
	    }
}
