/*
 * Shows, in landscape, a grid of the other apps listed in the myappinstall table, with optional ad
 * banners above or around it. onCreate first builds DBHelper; if that fails it shows a closing
 * dialog and returns before any layout is set. Otherwise it binds the views, decides ad visibility
 * with VisibleOrGonePub and fills the grid once with LoadFirstExecut. Each tile pairs an app image
 * with a badge chosen by the row's install code, and tapping it either opens a store page or
 * launches that app. The ad flags live in static fields and in shared preferences, so closing any
 * ad hides ads on later visits too.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TabletOurCollections extends Activity implements View.OnClickListener
{
	
	ScrollView														ScrollViewPrepar;
	LinearLayout													llOurCollectionTabOurCollection;
	LinearLayout													llAdsPubTabOurCollection;
	LinearLayout													llAdsPubLeaderBoardTabOurCollection;
	ImageButton														ibBackTabOurCollection;
	TextView														tvNameAppTabOurCollection;
	ImageView														ivCookWithLoveTabOurCollection;
	AdView															adViewMF;
	AdView															adViewMFL;
	Resources														localResources;
	/**
	 * Static, so these values are shared by every instance and outlive this activity;
	 * VisibleOrGonePub reloads the three ad fields from preferences on each call.
	 */
	public static boolean 											isViewPub = true;
	public static String 											isViewPubDay = "";
	public static int 												isCountViewPubDay = 0;
	/**
	 * Language code read from preferences with "en" as default, reread in LoadFirstExecut before
	 * building localResources.
	 */
	public static String 											isLanguage = "";
	DBHelper														dbHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		SharedPreferences myPrefs = this.getSharedPreferences(this.getPackageName() + "_preferences", MODE_PRIVATE);
	    isLanguage = myPrefs.getString("isLanguage", "en");

		// If the helper cannot be built, the dialog's only button finishes the activity, and the
		// early return leaves every view field null.
		try
		{
			dbHelper = new DBHelper(this);
			
		}
		catch (Exception e)
		{
			try
			{
				createAndShowDialog(getString(R.string.sql_lite_exception), getString(R.string.recommendation));
				return;
			}
			catch (Exception ee)
			{
				createAndShowDialog("Restart the application", "Updating.");
				return;
			}
		}

	    setContentView(R.layout.tablet_our_collections);
	    
	    tvNameAppTabOurCollection = (TextView) findViewById(R.id.itvNameAppTabOurCollection);
	    
		ibBackTabOurCollection = (ImageButton)findViewById(R.id.iibBackTabOurCollection);
	    ScrollViewPrepar = (ScrollView)findViewById(R.id.isvTabOurCollection);
		llOurCollectionTabOurCollection = (LinearLayout) findViewById(R.id.illOurCollectionTabOurCollection);
		ivCookWithLoveTabOurCollection = (ImageView) findViewById(R.id.iivCookWithLoveTabOurCollection);
		llAdsPubTabOurCollection = (LinearLayout) findViewById(R.id.illAdsPubTabOurCollection);
		llAdsPubLeaderBoardTabOurCollection = (LinearLayout) findViewById(R.id.illAdsPubLeaderBoardTabOurCollection);
		
		ibBackTabOurCollection.setOnClickListener(this);
		
		// Must run after the findViewById calls, because it shows and hides the two ad containers
		// found there.
		VisibleOrGonePub("");

		LoadFirstExecut();


	}
	
	/**
	 * Decides whether to show ads, then requests both banners; TypeOper is not read. When onCreate
	 * returned early the containers are null, and the resulting NullPointerException is swallowed
	 * by the catch below.
	 */
	public void VisibleOrGonePub(String TypeOper)
	{
		try
		{
			Calendar cCurrentDate = Calendar.getInstance(); // creates calendar
			// The yyyyMMdd pattern gives an eight-digit string, so comparing it with the stored
			// day is an exact same-day test.
			SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
			String sCurrentDate = FormatDate.format(cCurrentDate.getTime());
			
			SharedPreferences myPrefs = this.getSharedPreferences(this.getPackageName() + "_preferences", MODE_PRIVATE);
			// A stored false here comes from an earlier onAdClosed and keeps ads off on every
			// later call.
			isViewPub = myPrefs.getBoolean("isViewPub", true);
			isViewPubDay = myPrefs.getString("isViewPubDay", "");
			isCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0);
			
			// no ads once they have been shown 3 times today
		  	if (isViewPubDay.length()>0)
	    	{
				if (sCurrentDate.compareTo(isViewPubDay) == 0)
				{
					if(isCountViewPubDay >= 3)
					{
		  				isViewPub = false;
					}
			  	}
		  	}
		  	
		  	if(isViewPub)
			{
				// Определяем АдМоб
				llAdsPubTabOurCollection.setVisibility(View.GONE);
				adViewMF = (AdView)findViewById(R.id.iAdViewTabOurCollection);
				AdRequest adRequestMF;
				adRequestMF = new AdRequest.Builder().build();
				adViewMF.loadAd(adRequestMF);
				adViewMF.setAdListener(new AdListener()
				{
				    @Override
				    public void onAdLoaded()
				    {
				    	llAdsPubTabOurCollection.setVisibility(View.VISIBLE);
				    }
				    
				    @Override
				    public void onAdClosed()
				    {
				    	llAdsPubTabOurCollection.setVisibility(View.GONE);
				    	llAdsPubLeaderBoardTabOurCollection.setVisibility(View.GONE);
						if (adViewMF != null)
						{
							adViewMF.destroy();
						}
						if (adViewMFL != null)
						{
							adViewMFL.destroy();
						}
						isViewPub = false;
						SharedPreferences myPrefs = TabletOurCollections.this.getSharedPreferences(TabletOurCollections.this.getPackageName() + "_preferences", MODE_PRIVATE);
						SharedPreferences.Editor eddPub = myPrefs.edit();
						eddPub.putBoolean("isViewPub", isViewPub);
						// commit writes synchronously, so the flag is on disk before the next
						// VisibleOrGonePub call reads it.
						eddPub.commit();
				    }
				    @Override
				    public void onAdLeftApplication()
				    {
				    }
				});

				llAdsPubLeaderBoardTabOurCollection.setVisibility(View.GONE);
				adViewMFL = (AdView)findViewById(R.id.iAdViewLeaderBoardSecondTabOurCollection);
				AdRequest adRequestMFL;
				adRequestMFL = new AdRequest.Builder().build();
				adViewMFL.loadAd(adRequestMFL);
				adViewMFL.setAdListener(new AdListener()
				{
				    @Override
				    public void onAdLoaded()
				    {
				    	llAdsPubLeaderBoardTabOurCollection.setVisibility(View.VISIBLE);
				    }
				    
				    @Override
				    public void onAdClosed()
				    {
				    	llAdsPubTabOurCollection.setVisibility(View.GONE);
				    	llAdsPubLeaderBoardTabOurCollection.setVisibility(View.GONE);
						if (adViewMF != null)
						{
							adViewMF.destroy();
						}
						if (adViewMFL != null)
						{
							adViewMFL.destroy();
						}
						isViewPub = false;
						SharedPreferences myPrefs = TabletOurCollections.this.getSharedPreferences(TabletOurCollections.this.getPackageName() + "_preferences", MODE_PRIVATE);
						SharedPreferences.Editor eddPub = myPrefs.edit();
						eddPub.putBoolean("isViewPub", isViewPub);
						eddPub.commit();
				    }
				    @Override
				    public void onAdLeftApplication()
				    {
				    }
				});
		  	}
		  	else
		  	{
	  			llAdsPubTabOurCollection.setVisibility(View.GONE);
				llAdsPubLeaderBoardTabOurCollection.setVisibility(View.GONE);
		  	}
		  	
		}
		catch (NullPointerException e) {}
		catch (Exception e) {}
	}
	
	
	/**
	 * Builds a dialog whose single positive button finishes the activity, so the user cannot
	 * continue past it.
	 */
	private void createAndShowDialog(String message, String title)
	{
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  
		   builder.setMessage(message);
		   builder.setTitle(title);
		   
		   builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		   {
			   public void onClick(DialogInterface dialog, int whichButton)
			   {
				   TabletOurCollections.this.finish();
			   }
		   });
		   builder.create().show();
	}
	
	/**
	 * Fills llOurCollectionTabOurCollection once per onCreate; it needs dbHelper and all view
	 * fields already set.
	 */
	private void LoadFirstExecut()
	{
		// Переводим скрол на верх страницы
	    ScrollViewPrepar.pageScroll(ScrollView.FOCUS_UP);
	    // pageScroll and fullScroll both move to the top, so the grid starts at its first row.
	    ScrollViewPrepar.fullScroll(ScrollView.FOCUS_UP);

		SharedPreferences myPrefs = this.getSharedPreferences(this.getPackageName() + "_preferences", MODE_PRIVATE);
	    isLanguage = myPrefs.getString("isLanguage", "en");
		  
		Resources baseResources = getResources();
		Locale locale = new Locale(isLanguage);
		// This changes the process-wide default locale as well as building localResources.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// A separate Resources object with the chosen locale; text and drawable suffixes come from
		// it while drawable lookup itself uses the normal resources.
		localResources = new Resources(baseResources.getAssets(), baseResources.getDisplayMetrics(), config);

		tvNameAppTabOurCollection.setText(localResources.getString(R.string.ourcollections));
			
		try
		{
			ivCookWithLoveTabOurCollection.setVisibility(View.VISIBLE);
		    // The drawable name is cook_with_love_ plus the language string of localResources, so
		    // each language needs its own image; any exception hides the view.
		    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("cook_with_love_" + localResources.getString(R.string.language), "drawable", getPackageName()));   			    
			ivCookWithLoveTabOurCollection.setImageBitmap(bitmap);
		}
		catch (Exception e)
		{
			ivCookWithLoveTabOurCollection.setVisibility(View.GONE);
		}

		
		String strNameProgramm = "";
		try
		{
			// The package_name string of this app is what the query below excludes.
			strNameProgramm = localResources.getString(getResources().getIdentifier("package_name", "string", getPackageName()));
		}
		catch (Exception ex)
		{
			strNameProgramm = "";
		}


	    //Выборка данных из БД 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    int iCountRecipesInRow = 0;
		
		// Placeholder only; a real row is created when the counter is 0.
		LinearLayout mainLineLayoutImageRow = new LinearLayout(this);
		LinearLayout mainLineLayoutImage;
		
		// every app except this one, three per row
		String selectQuery = "SELECT * FROM myappinstall WHERE package_name not like '" + strNameProgramm.trim() + "'  ORDER BY package_code";
  		Cursor capp = db.rawQuery(selectQuery, null);
  		if (capp.moveToFirst())
		{
  			do
  			{
  				// Copied into final locals so each tile's click listener keeps its own row's
  				// values after the cursor moves on.
  				final int InstallProgramm = capp.getInt(capp.getColumnIndex("install"));
  				final String PackageName = capp.getString(capp.getColumnIndex("package_name"));
				// The counter holds the tile count of the current row, from 0 to 2, so a new row
				// begins every third record.
				if (iCountRecipesInRow == 0)
				{
					mainLineLayoutImageRow = new LinearLayout(this);
		            mainLineLayoutImageRow.setOrientation(LinearLayout.HORIZONTAL);
		            mainLineLayoutImageRow.setGravity(Gravity.CENTER);
		            mainLineLayoutImageRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				
				mainLineLayoutImage = new LinearLayout(this);
	            mainLineLayoutImage.setOrientation(LinearLayout.HORIZONTAL);
	            mainLineLayoutImage.setGravity(Gravity.CENTER);
	            mainLineLayoutImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

	            ImageView newImageOurInstall;
	            newImageOurInstall = new ImageView(this);
			    // Tile image name is collection_ plus package_code plus the language suffix, so
			    // every listed app needs a matching drawable per language.
			    Bitmap bitmapInstall = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("collection_" + capp.getString(capp.getColumnIndex("package_code")) + "_" + localResources.getString(R.string.language), "drawable", getPackageName()));   			    
			    newImageOurInstall.setImageBitmap(bitmapInstall);
			    newImageOurInstall.setPadding(10, 10, 0, 0);
			    newImageOurInstall.setScaleType(ScaleType.CENTER);
			    newImageOurInstall.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				newImageOurInstall.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						try
						{
							// not installed, outdated or removed since: open the store page, otherwise launch the app
							if(InstallProgramm == 0 || InstallProgramm == 2 || getPackageManager().getLaunchIntentForPackage(PackageName) == null)
							{
								Intent intent = new Intent();
						        intent.setAction(Intent.ACTION_VIEW);
						        intent.addCategory(Intent.CATEGORY_BROWSABLE);
						        
						        // When the samsungapps string is "0" the first store page is
						        // opened, otherwise the second; both pass the package name as the
						        // app id.
						        if(localResources.getString(R.string.samsungapps).compareTo("0") == 0)
						        {
									intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PackageName));
						        }
						        else
						        {
						        	intent.setData(Uri.parse("http://apps.samsung.com/earth/appquery/appDetail.as?appId=" + PackageName));
						        }
						        TabletOurCollections.this.startActivity(intent);
							}
							else
							{
								Intent LaunchApp = getPackageManager().getLaunchIntentForPackage(PackageName);
								TabletOurCollections.this.startActivity(LaunchApp);
								
								// Ends this app's process right after handing control to the
								// launched app.
								System.exit(0);
							}
						}
						catch (Exception e)
						{
						}
					}
				});
				mainLineLayoutImage.addView(newImageOurInstall);
	
				
				ImageView newImageOurInstallImage;
				newImageOurInstallImage = new ImageView(this);
			    // Default badge used when install is not 0, 1 or 2.
			    Bitmap bitmapInstallImageNo = BitmapFactory.decodeResource(getResources(), R.drawable.black);   			    
			    
			    // Badge by install code: 0 shows our_install_, 1 our_open_, 2 our_update_, each
			    // with the language suffix.
			    if(capp.getInt(capp.getColumnIndex("install")) == 0)
			    {
			    	bitmapInstallImageNo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("our_install_" + localResources.getString(R.string.language), "drawable", getPackageName()));   			    
			    }
			    
			    if(capp.getInt(capp.getColumnIndex("install")) == 1)
			    {
			    	bitmapInstallImageNo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("our_open_" + localResources.getString(R.string.language), "drawable", getPackageName()));   			    
			    }
			    
			    if(capp.getInt(capp.getColumnIndex("install")) == 2)
			    {
			    	bitmapInstallImageNo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("our_update_" + localResources.getString(R.string.language), "drawable", getPackageName()));
			    }


			    newImageOurInstallImage.setImageBitmap(bitmapInstallImageNo);
			    newImageOurInstallImage.setPadding(0, 10, 10, 0);
			    newImageOurInstallImage.setScaleType(ScaleType.CENTER);
			    mainLineLayoutImage.addView(newImageOurInstallImage);
	
				
				//добавляем
				mainLineLayoutImageRow.addView(mainLineLayoutImage);
				
			    
				
				// Example with 7 records: rows are added after records 3 and 6, and the seventh is
				// left in an open row with the counter at 1.
				iCountRecipesInRow = iCountRecipesInRow + 1;
				if (iCountRecipesInRow == 3)
				{
					iCountRecipesInRow = 0;
					llOurCollectionTabOurCollection.addView(mainLineLayoutImageRow);
				}
				
			} while (capp.moveToNext());
			
			// Adds the unfinished last row; in the 7-record example it holds one tile, and with
			// exactly 6 records the counter is 0 so nothing extra is added.
			if (iCountRecipesInRow > 0 && iCountRecipesInRow < 5)
			{
				llOurCollectionTabOurCollection.addView(mainLineLayoutImageRow);
			}
		}
  		
  		// Cursor and database are closed here because the grid is built only once.
  		capp.close();

		db.close();
	}
	
	  /**
	   * Same exit as the back button in onClick: finish with the slide-right animation.
	   */
	  public void onBackPressed()
	  {
		this.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	  }
	
	  public void onClick(View v)
	  {
	    	switch (v.getId())
	        {
				case R.id.iibBackTabOurCollection:
					this.finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		            break;
	    	}
	    }
	    
	    @Override
	    protected void onResume()
	    {
	    	try
		  	{
				// Reruns the ad check on each return to the screen, so a close recorded meanwhile
				// takes effect.
				VisibleOrGonePub("");
			}
		  	catch (Exception e)
		    {}
	    

			
	        super.onResume();
	    }
	    
	    @Override
	    protected void onStop()
	    {
	        try
	    	{
	    		// Exceptions are ignored, which also covers a dbHelper left null by a failed
	    		// onCreate.
	    		dbHelper.close();
	    	}
		  	catch (Exception e)
		    {}
			super.onStop();
	    }
	    
	    @Override
	    protected void onDestroy()
	    {
	        try
	    	{
				System.gc();
			}
		  	catch (Exception e)
		    {}
	        
	        super.onDestroy();
	        
	    }


	}
