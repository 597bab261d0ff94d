/*
 * Lists other apps from the local table myappinstall, leaving out this app's own package, each row
 * with a language-specific banner and a state image for install, open or update. onCreate picks
 * the language from saved preferences, falling back to the system locale, and builds a separate
 * Resources object for it. It then reads the rows into maps for a SimpleAdapter and wires a click
 * listener that either launches the listed app or opens its store page. VisibleOrGonePub runs from
 * onCreate and again from onResume, deciding from shared preferences whether to load a banner ad.
 */
package com.bellarex.recipes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class PhoneOurCollections extends Activity implements OnClickListener {

	DBHelper dbHelper;
    TextView textOurCollections;
    ListView lvSimple;
	ImageButton iBack;
	/**
	 * Container of the ad; it is kept GONE until an ad has loaded and hidden again when the ad
	 * closes or ads are off.
	 */
	LinearLayout llAdsPubOurCollection;
	// РАБОТА С ПРИЛОЖЕНИЕМ ---------------------------------------------- //
    public static String isLanguage = ""; // сохраняем язык
    Resources localResources; // этот ресурс меняем в зависимости от языка
	// ключи для Map
	final String ATTRIBUTE_NAME_STATE = "state";
	/**
	 * These keys are used in three places: the maps built in onCreate, the adapter's from array
	 * and the click listener. Renaming one means changing all three.
	 */
	final String ATTRIBUTE_NAME_IMAGE = "image";
	final String ATTRIBUTE_NAME_PACKAGE = "package";
	final String ATTRIBUTE_NAME_LINK = "link";
	// Публикация
	public static boolean isViewPub = true;
	/**
	 * Day stamp in yyyyMMdd form, compared as a string with today's stamp. Like the other two
	 * static fields it is shared by every instance of this activity.
	 */
	public static String isViewPubDay = "";
	public static int isCountViewPubDay = 0;
	// ADS
	AdView adView; // реклама
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// activity без заголовка
	    requestWindowFeature(Window.FEATURE_NO_TITLE);    

	    // requestWindowFeature above must run before setContentView; the platform rejects window
	    // features requested after content is set.
	    setContentView(R.layout.phone_our_collections);
	    
	    // только портретная ориентация
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// данные активити
		dbHelper = new DBHelper(this);

		textOurCollections = (TextView) findViewById(R.id.idTextOurCollections);
		
		iBack = (ImageButton) findViewById(R.id.iBBack_OurCollection);
		llAdsPubOurCollection = (LinearLayout) findViewById(R.id.illAdsPubOurCollection);
		
		// активируем кнопки
		iBack.setOnClickListener(this);

		// Получаем текущие настройки локалей
		Configuration config_temp = getResources().getConfiguration();
		Locale systemLocalLang = config_temp.locale;

		// язык из настроек, по умолчанию системный
		SharedPreferences mSettings = getSharedPreferences(PhoneOurCollections.this.getPackageName() + "_preferences", MODE_PRIVATE);
		// The fallback is the first two characters of the system locale, lowercased; for example,
		// a system locale of ru_RU gives "ru".
		isLanguage = mSettings.getString("isLanguage", systemLocalLang.toString().substring(0, 2).toLowerCase());
		
		// подключаем программно другой Context
		Resources mResources = getResources();
		// Locale.setDefault changes the default for the whole process, not just this screen.
		Locale mLocale = new Locale(isLanguage);
		Locale.setDefault(mLocale);
		Configuration mConfiguration = new Configuration();
		mConfiguration.locale = mLocale;
		// Only localResources uses the chosen language; getResources() keeps the system
		// configuration and is still used below for identifier lookups, which do not depend on
		// locale.
		localResources = new Resources(mResources.getAssets(), mResources.getDisplayMetrics(), mConfiguration);
		
		// языки и шрифты
		textOurCollections.setText(localResources.getString(R.string.ourcollections));
		
		// Публикация
		VisibleOrGonePub();
		
		// создаем адаптер 
		// скрываем название программы
		String strNameProgramm = "";
		try {
			// getIdentifier returns 0 when no string named package_name exists; getString(0) then
			// throws, and strNameProgramm stays empty.
			strNameProgramm = localResources.getString(getResources().getIdentifier("package_name", "string", getPackageName()));
		} catch (Exception e) {}
		
		////////////////////////////////////////////////////////////////////////
		
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> m;
		// These two ids are declared outside the loop, so a row whose install value is not 0, 1 or
		// 2 keeps the state image of the previous row.
		int idImage = 0, idImageState = 0;
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The parameter has no wildcards, so "not like" acts as an inequality that SQLite compares
		// case-insensitively for ASCII; ORDER BY package_code sets the list order.
		String selectQuery = "SELECT * FROM myappinstall WHERE package_name not like ?  ORDER BY package_code";
		Cursor capp = db.rawQuery(selectQuery, new String[] {strNameProgramm.trim()});

		// щелкаем пока все не пройдем
		if (capp.moveToFirst()) 
		{
			do
			{
				// IMAGE
				// определяем язык
				try {
					// EN or RU
		            if ((localResources.getString(R.string.language)).compareTo("en") == 0) {
		            	// The banner name is built from package_code; for example, code 3 gives
		            	// collection_3_en. A missing drawable yields 0, and the row is dropped at
		            	// the idImage check.
		            	idImage =  getResources().getIdentifier("collection_" + capp.getString(capp.getColumnIndex("package_code")) + "_en", "drawable", getPackageName());
		            	// The install column selects the state image: 0 means install, 1 means
		            	// open and 2 means update.
		            	if (capp.getInt(capp.getColumnIndex("install")) == 0) {
		            		idImageState = getResources().getIdentifier("our_install_en", "drawable", getPackageName());
		            	}
		            	if (capp.getInt(capp.getColumnIndex("install")) == 1) {
		            		idImageState = getResources().getIdentifier("our_open_en", "drawable", getPackageName());
		            	}
	                	if (capp.getInt(capp.getColumnIndex("install")) == 2) {
	                		idImageState = getResources().getIdentifier("our_update_en", "drawable", getPackageName());
		            	}
					} else {
		            	idImage =  getResources().getIdentifier("collection_" + capp.getString(capp.getColumnIndex("package_code")) + "_ru", "drawable", getPackageName());
		            	if (capp.getInt(capp.getColumnIndex("install")) == 0) {
		            		idImageState = getResources().getIdentifier("our_install_ru", "drawable", getPackageName());
		            	}
		            	if (capp.getInt(capp.getColumnIndex("install")) == 1)
		            		idImageState = getResources().getIdentifier("our_open_ru", "drawable", getPackageName());
	                	if (capp.getInt(capp.getColumnIndex("install")) == 2) {
	                		idImageState = getResources().getIdentifier("our_update_ru", "drawable", getPackageName());
		            	}
					}
				} catch (Exception ex) {
					// On any lookup failure both images fall back to the drawable named black, so
					// the row is still listed if that drawable exists.
					idImage = getResources().getIdentifier("black", "drawable", getPackageName());
					idImageState = getResources().getIdentifier("black", "drawable", getPackageName());
				}
				// Only rows with a found banner reach the adapter.
				if (idImage > 0) {
					{
						// положим все это добро в Map
						m = new HashMap<String, Object>();
						// картинка
						m.put(ATTRIBUTE_NAME_IMAGE, idImage);
						// состояние (0 - install; 1 - open; 2 - update)
						m.put(ATTRIBUTE_NAME_STATE, idImageState);
						// package name (запуск)
						m.put(ATTRIBUTE_NAME_PACKAGE, capp.getString(capp.getColumnIndex("package_name")).trim());
						// ссылка (установка)
						if ((localResources.getString(R.string.samsungapps)).compareTo("0") == 0) {
							// The store is chosen by the localized string samsungapps: "0" selects
							// the first store page, any other value selects the second.
							m.put(ATTRIBUTE_NAME_LINK, "https://play.google.com/store/apps/details?id=" + capp.getString(capp.getColumnIndex("package_name")).trim());
						} else {
							m.put(ATTRIBUTE_NAME_LINK, "http://apps.samsung.com/earth/appquery/appDetail.as?appId=" + capp.getString(capp.getColumnIndex("package_name")).trim());
						}
						// и закидываем добро в Рядок адаптер
						data.add(m);
					}
				} // if
			} while (capp.moveToNext());
	   	} // if
		
		// закрываем соединения
		capp.close();
		// The database is closed here right after reading; the onStop close of dbHelper is
		// separate.
		db.close();

		// создаем адаптер: ключи из массива FROM выводятся во Views из массива TO
		// Ключи соответствуют названием полей в следующей таблице и в символьном массиве FROM
		String [] from = new String[] {ATTRIBUTE_NAME_IMAGE, ATTRIBUTE_NAME_STATE, ATTRIBUTE_NAME_LINK, ATTRIBUTE_NAME_PACKAGE};
		// значения представленные выше помещаются в соответствующие composition, указанные в этой таблице
		int [] to = new int[] {R.id.ivImgOur, R.id.ivImgStateOur, R.id.tvTextLinkOur, R.id.tvPackageNameOur};
		
		// Cоздаем адаптер
		SimpleAdapter sAdapter = new SimpleAdapter(this, data, R.layout.item_our, from, to);
		
		// привязываем адаптер к списку
		lvSimple = (ListView) findViewById(R.id.lvOurCollections);
		// SimpleAdapter binds the Integer values as image resource ids to the two ImageViews and
		// the link and package strings to the two TextViews of item_our.
		lvSimple.setAdapter(sAdapter);

		////////////////////////////////////////////////////////////////////////
		// добавляем слушателя на ListView
		lvSimple.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// переходим в другое приложение програмно
				SimpleAdapter adapter = (SimpleAdapter) lvSimple.getAdapter();
				// The listener reads the row's map back from the adapter by position rather than
				// from the views.
				Map m = (Map) adapter.getItem(position);
				
				// package name
	            String strPackage = "";
	            
	            try {
	            	strPackage = m.get(ATTRIBUTE_NAME_PACKAGE).toString();
	            } catch (Exception e) {}
	            
	            // состояние
	            String strState = "";
	            try {
	            	// The state is stored only as a drawable id, so it is turned back into its
	            	// resource name (for example our_open_ru) to learn the state; any failure
	            	// leaves it empty, and the link is opened instead.
	            	strState = getResources().getResourceEntryName(Integer.valueOf(m.get(ATTRIBUTE_NAME_STATE).toString()));
	            } catch (Exception e) {}
	            
	            // Only the "open" state with a non-empty package whose app can still be launched
	            // launches it. Install, update, unknown states and an app uninstalled since all open
	            // the store link.
	            if ((strState.compareTo("our_open_en") == 0 || strState.compareTo("our_open_ru") == 0) && strPackage.length() > 0
	            		&& PhoneOurCollections.this.getPackageManager().getLaunchIntentForPackage(strPackage.trim()) != null) {
		        	Intent LaunchApp = PhoneOurCollections.this.getPackageManager().getLaunchIntentForPackage(strPackage.trim());
		        	startActivity(LaunchApp);
		        			        	
		    		// After the other app is started, this app's process ends, so the user does
		    		// not come back to this screen.
		    		System.exit(0);
	            } else {
	    			// открываем ссылку
	    			String s = m.get(ATTRIBUTE_NAME_LINK).toString();
	    			Uri uri = null;
	    			// Parse or start failures are ignored; for example, if no installed activity
	    			// handles the link, the tap does nothing.
	    			try {
	    				uri = Uri.parse(s);
	    				startActivity(new Intent(Intent.ACTION_VIEW, uri));
	    			}
	    			catch (Exception e) {}
	            }
			}
		});

	} // onCreate
	
    // процедура проверки показывать рекламную заставку
	////////////////////////////////////////////////////////////////////////////
	public void VisibleOrGonePub() {
		try {
			// Дата запуска
	        Calendar cCurrentDate = Calendar.getInstance();
	        // The stamp has eight digits, so string equality with the stored stamp means the same
	        // calendar day.
	        SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
	        String sCurrentDate = FormatDate.format(cCurrentDate.getTime());
		
			SharedPreferences mSettings = getSharedPreferences(PhoneOurCollections.this.getPackageName() + "_preferences", MODE_PRIVATE);
			isViewPub = mSettings.getBoolean("isViewPub", true);
			isViewPubDay = mSettings.getString("isViewPubDay", "");
			// If the stored flag is off, or the stored day is today and the stored count is 3 or
			// more, no ad is requested and the container stays hidden.
			isCountViewPubDay = mSettings.getInt("isCountViewPubDay", 0);
			// если в этот день уже показали 3 раза, то не показываем
			if (isViewPubDay.length() > 0 && sCurrentDate.compareTo(isViewPubDay) == 0 && isCountViewPubDay >= 3) {
				isViewPub = false;
			}
			// Публикация
			if (isViewPub == true) {
				// скрываем блок рекламы до загрузки
				llAdsPubOurCollection.setVisibility(llAdsPubOurCollection.GONE);
				
		        // Показываем рекламу
		        adView = (AdView)findViewById(R.id.iAdViewOurCollection);
		        // A fresh request is built each time this runs.
		        AdRequest adRequest = new AdRequest.Builder().build();
		        adView.loadAd(adRequest);
		        adView.setAdListener(new AdListener() {
				    @Override
					// При загрузке рекламы
				    public void onAdLoaded() {
				    	// The container is shown only once an ad has actually loaded, so a failed
				    	// load leaves it hidden.
				    	llAdsPubOurCollection.setVisibility(llAdsPubOurCollection.VISIBLE);
				    }
					// При закрытии рекламы
				    @Override
				    public void onAdClosed() {
				    	// скрываем блок и уничтожаем рекламу
				    	llAdsPubOurCollection.setVisibility(llAdsPubOurCollection.GONE);
				    	if (adView != null) {
				    		// The view is destroyed after close; onDestroy also destroys it when
				    		// it is not null.
				    		adView.destroy();
				    	}
				    	////////////////////////////////////////////////////////
				    	
				        // проверку
				        isViewPub = false;
				        
				    	SharedPreferences mSettings = getSharedPreferences(PhoneOurCollections.this.getPackageName() + "_preferences", MODE_PRIVATE);
				    	SharedPreferences.Editor eddPub = mSettings.edit();
				    	// The false flag is written to preferences, so later runs of
				    	// VisibleOrGonePub in this or any new instance skip the ad.
				    	eddPub.putBoolean("isViewPub", isViewPub); // true: должна показываться заставка
				    	// commit writes synchronously, so the stored flag is set before the next
				    	// read.
				    	eddPub.commit();
					}
				    // При переходе в другое приложение
				    @Override
				    public void onAdLeftApplication() {
				    }
				}); // Реклама
			} else {
				// скрываем блок рекламы
				llAdsPubOurCollection.setVisibility(llAdsPubOurCollection.GONE);
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {}
	}
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	// При нажатии системной кнопки НАЗАД
	@Override
	public void onBackPressed() {
		finish();

		// The slide-right animation runs after finish to replace the default exit transition; the
		// back button in onClick does the same.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	// активации кнопок
	@Override
	public void onClick(View v) {
	switch (v.getId()) {

		// Кнопка НАЗАД
		case R.id.iBBack_OurCollection:
			// This duplicates onBackPressed, so the on-screen and system back actions behave the
			// same.
			finish();

			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
			////////////////////////////////////////////////////////////////////

		} // switch
	} // onClick
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	// при остановке активити
	@Override
	protected void onStop() {
		// Exceptions from closing are swallowed, so a helper that is already closed does not stop
		// onStop.
		try {dbHelper.close(); } catch (Exception e) {}
		super.onStop();
	}

	// при уничтожении активити
	@Override
	protected void onDestroy() {
		// adView is null when ads were never requested, so the check prevents a null dereference.
		if (adView != null) {
			adView.destroy();
		}
		try {System.gc(); } catch (Exception e) {}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		try {
			// Running this on every resume re-reads the preferences; on first start it runs twice,
			// once from onCreate and once here, so an ad request is made each time.
			VisibleOrGonePub();
		} catch (Exception e) {}
		super.onResume();
	}
}
