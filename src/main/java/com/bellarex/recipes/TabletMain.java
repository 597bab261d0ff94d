/*
 * Builds the landscape home screen of a recipe catalogue, along with its option and search
 * dialogs. LoadFirstExecut queries SQLite for status counts and recipe groups and lays them out as
 * tiles in rows of five. A tile whose picture is neither bundled nor cached queues its id and date
 * in mImageLoaded. StartmyTask then runs MyTask, which fetches each queued picture over SOAP into
 * the external cache and puts it into the tile found by a computed view id. Language, grouping and
 * ad state live in shared preferences and static fields, and localResources must be built before
 * any string is read through it.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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

public class TabletMain extends Activity implements View.OnClickListener {
	/**
	 * Whether banner ads are requested. VisibleOrGonePub reloads it from preferences and forces it
	 * to false once three ad views were counted for today. The banner close callbacks store false
	 * back.
	 */
	public static boolean isViewPub = true;
	/**
	 * Day of the last counted interstitial view, as yyyyMMdd text, compared with today's date as a
	 * plain string.
	 */
	public static String isViewPubDay = "";
	/**
	 * Earliest clock time, as HHmm, at which the option dialog enables its view-ads button again.
	 * The interstitial close handler stores now plus ten minutes here.
	 */
	public static String isViewPubTime = "";
	/**
	 * Interstitial views counted for the stored day. The option dialog treats it as zero when that
	 * day is not today.
	 */
	public static int isCountViewPubDay = 0;
	/**
	 * Language code from preferences, "en" by default. It selects the Locale behind localResources
	 * and is sent with each image download.
	 */
	public static String isLanguage = "";
	public static String isViewNewRecipes = "";
	/**
	 * SQL WHERE fragment built from the saved search criteria by LoadDateSearchView. When it is
	 * empty, the search button only shows a toast.
	 */
	public static String isSearchWhere = "";
	// false - kitchen
	// true - Caption
	public static boolean isRecipesGrouping = false;
	/**
	 * Reset before each grid rebuild and set to true once the group query returns rows.
	 */
	public static boolean isListLoadRecipes = false;
	/**
	 * Mirrors the download-all preference when the option dialog opens. In this class it only sets
	 * the checkbox state.
	 */
	public static boolean isDownloadAllImageToRecipes = false;
	/**
	 * Type filter, "Category" or "Cuisine", chosen from isRecipesGrouping for the group query in
	 * LoadFirstExecut.
	 */
	public static String sGroupingType = "";

	/**
	 * The running download task, or null. It is cleared by onPostExecute and by onCancelled of the
	 * current task, which is how StartmyTask knows to start a new one.
	 */
	MyTask myTask;
	DisplayMetrics metrics;
	/**
	 * Resources built for the chosen language. Every user-visible string in this class is read
	 * through it, so LoadFirstExecut must set it before the dialogs or the task use it.
	 */
	Resources localResources;
	/**
	 * Created in onCreate. If construction throws, onCreate returns before setContentView and none
	 * of the views are bound.
	 */
	DBHelper dbHelper;

	TextView tvNameAppMainFull;
	TextView tvDescripMainFull;
	ImageButton ibOptionMainFull;
	ImageButton ibSearchMainFull;
	ImageButton ibOurColectioMainFull;
	ImageButton ibShopBasketMainFull;
	ImageButton ibTableMainFull;
	TextView tvErrorMessageMainFull;
	LinearLayout llProgresVMainFull;
	ScrollView ScrollViewPrepar;
	ProgressBar pbProgressBarMainFull;
	TextView tvProgressBarTextMainFull;
	LinearLayout llCategoryRecipesMainFull;
	ImageView ivCookWithLoveMainFull;
	LinearLayout llAdsPubMainFull;
	LinearLayout llAdsPubLeaderBoardMainFull;

	AdView adViewMF;
	AdView adViewMFL;
	InterstitialAd mInterstitialAd;

	/**
	 * Namespace, endpoint, action and method name that DownloadImage uses together to build and
	 * send its SOAP request.
	 */
	private final String iNAMESPACE = "http://soap-host.example/";
	private final String iURL = "http://soap-host.example/imageservice.asmx?wsdl";
	private final String iSOAP_ACTION = "http://soap-host.example/GetImage";
	private final String iMETHOD_NAME = "GetImage";
	/**
	 * Map keys shared by LoadDateSearchView, which fills each row, and the SimpleAdapter in
	 * ShowDialogSearch, which binds them in this order to the two texts and the icon of
	 * item_search.
	 */
	final String ATTRIBUTE_COLUM_NAME = "colum_name";
	final String ATTRIBUTE_SEARCH_VALUE = "search_value";
	final String ATTRIBUTE_ID_IMAGE = "id_image";
	/**
	 * Download queue filled by SearchImage: column 0 holds the group's rec_id and column 1 its
	 * date folder. Only the first LoadedImageForCategory rows are valid, and LoadFirstExecut
	 * reallocates 1000 rows on every rebuild.
	 */
	private String[][] mImageLoaded;
	/**
	 * Number of queued rows in mImageLoaded. MyTask uses it both as its loop bound and as the
	 * total in its progress text.
	 */
	private int LoadedImageForCategory = 0;

	ArrayAdapter<String> aAdapter;
	/**
	 * Autocomplete suggestions. They hold group names in category or cuisine mode and stay empty
	 * in the other modes.
	 */
	ArrayList<String> sArrayList = new ArrayList<String>();
	Map<String, Object> ms;
	/**
	 * Rows of the saved-criteria list. LoadDateSearchView refills this same list, so the bound
	 * adapter only needs notifyDataSetChanged afterwards.
	 */
	ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	SimpleAdapter sAdapterS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, so the window is configured
		// first. The keep-screen-on flag stays set until MyTask's onPostExecute clears it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Language and grouping are read here as well as in LoadFirstExecut, so the statics are
		// set even when the database step below fails and onCreate returns early.
		SharedPreferences myPrefs = getSharedPreferences(
				getPackageName() + "_preferences", MODE_PRIVATE);
		isLanguage = myPrefs.getString("isLanguage", "en");
		isRecipesGrouping = myPrefs.getBoolean("isRecipesGrouping", true);

		// If the helper cannot be built, a dialog whose button finishes the activity is shown and
		// the layout is never inflated. The inner catch covers a failure of the localized dialog
		// by showing literal text instead.
		try {
			dbHelper = new DBHelper(this);

		} catch (Exception e) {
			try {
				createAndShowDialog(getString(R.string.sql_lite_exception),
						getString(R.string.recommendation));
				return;
			} catch (Exception e1) {
				createAndShowDialog("Restart the application", "Updating.");
				return;
			}
		}

		setContentView(R.layout.tablet_main);
		tvNameAppMainFull = (TextView) findViewById(R.id.itvNameAppMainFull);
		tvDescripMainFull = (TextView) findViewById(R.id.itvDescripMainFull);
		ibOptionMainFull = (ImageButton) findViewById(R.id.iibOptionMainFull);
		ibSearchMainFull = (ImageButton) findViewById(R.id.iibSearchMainFull);
		ibOurColectioMainFull = (ImageButton) findViewById(R.id.iibOurColectioMainFull);
		ibShopBasketMainFull = (ImageButton) findViewById(R.id.iibShopBasketMainFull);
		ibTableMainFull = (ImageButton) findViewById(R.id.iibTableMainFull);
		tvErrorMessageMainFull = (TextView) findViewById(R.id.itvErrorMessageMainFull);
		ScrollViewPrepar = (ScrollView) findViewById(R.id.isvMainFull);
		llProgresVMainFull = (LinearLayout) findViewById(R.id.illProgresVMainFull);
		pbProgressBarMainFull = (ProgressBar) findViewById(R.id.ipbProgressBarMainFull);
		tvProgressBarTextMainFull = (TextView) findViewById(R.id.itvProgressBarTextMainFull);
		llCategoryRecipesMainFull = (LinearLayout) findViewById(R.id.illCategoryRecipesMainFull);
		ivCookWithLoveMainFull = (ImageView) findViewById(R.id.iivCookWithLoveMainFull);
		llAdsPubMainFull = (LinearLayout) findViewById(R.id.illAdsPubMainFull);
		llAdsPubLeaderBoardMainFull = (LinearLayout) findViewById(R.id.illAdsPubLeaderBoardMainFull);

		// All five header buttons share this activity as listener; onClick tells them apart by
		// view id.
		ibSearchMainFull.setOnClickListener(this);
		ibOurColectioMainFull.setOnClickListener(this);
		ibShopBasketMainFull.setOnClickListener(this);
		ibTableMainFull.setOnClickListener(this);
		ibOptionMainFull.setOnClickListener(this);
		
		// Hidden until MyTask.link shows it when a download run is linked.
		llProgresVMainFull.setVisibility(View.GONE);

		// count shop basket
		setCountProductBasket(ibShopBasketMainFull);

		// ads pub & progress bar ProgressBar
		VisibleOrGonePub("");

		// Cleared before the first build. LoadFirstExecut sets it back to true once the group
		// query yields rows.
		isListLoadRecipes = false;

		// Builds the grid and starts the download. The onResume that follows calls StartmyTask
		// again, which only relinks while this task is still running.
		LoadFirstExecut();
	}

	/**
	 * Converts density-independent pixels to physical pixels with integer arithmetic, 160 being
	 * the default density. For example, 200 at 320 dpi gives 64000 / 160 = 400 px, and 15 at 240
	 * dpi gives 3600 / 160 = 22 because the fraction is dropped.
	 */
	public static int getDPI(int size, DisplayMetrics metrics) {
		return (metrics.densityDpi * size) / DisplayMetrics.DENSITY_DEFAULT;
	}

	/**
	 * Decides whether the two banners load and wires their callbacks; the argument is not read.
	 * Any exception, including a missing view, is swallowed so the screen still opens.
	 */
	private void VisibleOrGonePub(String TypeOper) {
		try {
			// Today as yyyyMMdd. Fixed-width digits make string equality with the stored day a
			// valid same-day test.
			Calendar cCurrentDate = Calendar.getInstance();
			SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
			String sCurrentDate = FormatDate.format(cCurrentDate.getTime());

			SharedPreferences myPrefs = getSharedPreferences(getPackageName()
					+ "_preferences", MODE_PRIVATE);

			isViewPub = myPrefs.getBoolean("isViewPub", true);
			isViewPubDay = myPrefs.getString("isViewPubDay", "");
			isCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0);

			// view pub to day 3 time
			if (isViewPubDay.length() > 0) {
				// The stored flag is overridden to false when the stored day is today and three or
				// more views were counted. On another day the count is ignored here, and the
				// stored flag alone decides.
				if (sCurrentDate.compareTo(isViewPubDay) == 0) {
					if (isCountViewPubDay >= 3)
						isViewPub = false;
				}
			}

			if (isViewPub) {

				// Each container stays hidden until its own ad reports onAdLoaded, so a failed
				// load leaves no empty space.
				llAdsPubMainFull.setVisibility(View.GONE);
				adViewMF = (AdView) this.findViewById(R.id.iAdViewMainFull);
				AdRequest adRequestMF = new AdRequest.Builder().build();
				adViewMF.loadAd(adRequestMF);
				adViewMF.setAdListener(new AdListener() {
					public void onAdLoaded() {
						llAdsPubMainFull.setVisibility(View.VISIBLE);
					}

					// Closing either banner hides and destroys both and persists the flag as
					// false. Later calls then take the else branch while the stored flag stays
					// false.
					public void onAdClosed() {
						llAdsPubMainFull.setVisibility(View.GONE);
						llAdsPubLeaderBoardMainFull.setVisibility(View.GONE);
						if (adViewMF != null)
							adViewMF.destroy();
						if (adViewMFL != null) {
							adViewMFL.destroy();
						}
						isViewPub = false;
						SharedPreferences myPrefs = getSharedPreferences(
								getPackageName() + "_preferences", MODE_PRIVATE);
						SharedPreferences.Editor eddPub = myPrefs.edit();
						eddPub.putBoolean("isViewPub", isViewPub);
						eddPub.commit();
					}

					public void onAdLeftApplication() {
					}
				});

				// The second banner mirrors the first, with its own container and view and the
				// same close behaviour.
				llAdsPubLeaderBoardMainFull.setVisibility(View.GONE);
				adViewMFL = (AdView) this
						.findViewById(R.id.iAdViewLeaderBoardSecondMainFull);
				AdRequest adRequestMFL = new AdRequest.Builder().build();
				adViewMFL.loadAd(adRequestMFL);
				adViewMFL.setAdListener(new AdListener() {
					public void onAdLoaded() {
						llAdsPubLeaderBoardMainFull.setVisibility(View.VISIBLE);
					}

					public void onAdClosed() {
						llAdsPubMainFull.setVisibility(View.GONE);
						llAdsPubLeaderBoardMainFull.setVisibility(View.GONE);
						if (adViewMF != null)
							adViewMF.destroy();
						if (adViewMFL != null) {
							adViewMFL.destroy();
						}
						isViewPub = false;
						SharedPreferences myPrefs = getSharedPreferences(
								getPackageName() + "_preferences", MODE_PRIVATE);
						SharedPreferences.Editor eddPub = myPrefs.edit();
						eddPub.putBoolean("isViewPub", isViewPub);
						eddPub.commit();
					}

					public void onAdLeftApplication() {
					}
				});

			} else {
				// With ads off nothing is requested; both containers are only hidden.
				llAdsPubMainFull.setVisibility(View.GONE);
				llAdsPubLeaderBoardMainFull.setVisibility(View.GONE);
			}
			
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Shows a modal message whose only button finishes the activity. onCreate uses it when the
	 * database helper cannot be created.
	 */
	private void createAndShowDialog(String message, String title) {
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
	 * Rebuilds the whole home grid from the database for the saved language and grouping, then
	 * starts the picture download. It is called from onCreate and from the option dialog handlers
	 * after they change a preference. Each call cancels the running download and replaces the
	 * picture queue.
	 */
	private void LoadFirstExecut() {
		tvErrorMessageMainFull.setVisibility(View.GONE);
		// The view is scrolled to the top both before and after clearing, so it stays at the top
		// while its content is swapped.
		ScrollViewPrepar.pageScroll(ScrollView.FOCUS_UP);
		ScrollViewPrepar.fullScroll(ScrollView.FOCUS_UP);
		llCategoryRecipesMainFull.removeAllViews();
		llCategoryRecipesMainFull.setGravity(Gravity.CENTER);
		ScrollViewPrepar.pageScroll(ScrollView.FOCUS_UP);
		ScrollViewPrepar.fullScroll(ScrollView.FOCUS_UP);

		// Preferences are read again because the option dialog may have just changed them.
		SharedPreferences myPrefs = getSharedPreferences(getPackageName()
				+ "_preferences", MODE_PRIVATE);
		isLanguage = myPrefs.getString("isLanguage", "en");
		isRecipesGrouping = myPrefs.getBoolean("isRecipesGrouping", true);

		// A Resources copy with the chosen locale lets this screen show that language whatever the
		// device setting. Locale.setDefault also changes the process default, which applies to the
		// date formats created without an explicit locale.
		Resources baseResources = this.getResources();
		Locale locale = new Locale(isLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		localResources = new Resources(baseResources.getAssets(),
				baseResources.getDisplayMetrics(), config);

		tvNameAppMainFull.setText(localResources.getString(R.string.app_name));
		tvDescripMainFull
				.setText(localResources.getString(R.string.all_recipes));

		ivCookWithLoveMainFull.setVisibility(View.VISIBLE);
		// The loader is initialised before display. The banner drawable is picked by a name ending
		// in the language string from localResources.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader
				.displayImage("drawable://"
						+ getResources().getIdentifier(
								"cook_with_love_"
										+ localResources.getString(
												R.string.language), "drawable",
								this.getPackageName()), ivCookWithLoveMainFull);

		// Category
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Tile counter for the current row, shared by the fixed tiles and the group tiles. A first
		// row left at four continues with the groups, so the first group tile completes it.
		int iCountRecipesInRow = 0;
		LinearLayout mainLineLayoutImageRow = new LinearLayout(this);

		// date add recipe
		Calendar sDate90 = Calendar.getInstance();
		// Threshold for the New tile: a recipe counts as new when date_add_rec is on or after the
		// day 90 days back. The comparison is textual, which matches date order because both sides
		// are yyyyMMdd.
		sDate90.add(Calendar.DATE, -90);
		SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
		String sDateAddRec = FormatDate.format(sDate90.getTime());
		// Returns the total and the counts for favorite values 1, 2 and 3 plus the recent count,
		// for the current language and without the excluded category. count(expr) skips nulls, so
		// each case without an else counts only the rows that match.
		String selectQueryF = " SELECT count(*) count_rec, "
				+ " \t\t count(case when favorite = 1 then rec_name_lower end) favorite_rec, "
				+ " \t\t count(case when favorite = 2 then rec_name_lower end) cook_later_rec, "
				+ " \t\t count(case when favorite = 3 then rec_name_lower end) already_cooked_rec, "
				+ " \t\t count(case when date_add_rec >= '" + sDateAddRec
				+ "' then rec_name_lower end) new_rec "
				+ " FROM myrecipes "
				+ " WHERE language like '"
				+ localResources.getString(R.string.language).trim()
				+ "' "
				+ "   AND category_lower not like '%повторяющий рецепт%' ";

		// An aggregate query without GROUP BY returns exactly one row, so the fixed tiles are
		// built once.
		Cursor cfav_all = db.rawQuery(selectQueryF, null);
		if (cfav_all.moveToFirst()) {
			do {
				// new lineLayout LL row 1
				if (iCountRecipesInRow == 0) {
					// A new row is horizontal, full width and has weight zero. Each tile added to
					// it gets weight 1, so five tiles share the width equally.
					mainLineLayoutImageRow = new LinearLayout(this);
					mainLineLayoutImageRow.setOrientation(LinearLayout.HORIZONTAL);
					mainLineLayoutImageRow.setGravity(Gravity.FILL);
					mainLineLayoutImageRow.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.0));
				}

				// Favourite tile with image, caption and count. Tapping it opens TabletCategory
				// with the localized favourite caption as the category name.
				LinearLayout mainLineLayoutImageFavorit = new LinearLayout(this);
				mainLineLayoutImageFavorit.setOrientation(LinearLayout.VERTICAL);
				mainLineLayoutImageFavorit.setPadding(5, 0, 5, 10);

				// The download is cancelled before leaving, so it stops after its current image.
				// onResume starts a new one when this screen returns.
				mainLineLayoutImageFavorit
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								try {
									cancelTask();

									Intent intent = new Intent();
									intent.setClass(TabletMain.this,
											TabletCategory.class);
									intent.putExtra("search_text", "");
									intent.putExtra("name_category",
											localResources
													.getString(R.string.favorite));
									startActivity(intent);
									overridePendingTransition(
											R.anim.slide_left_in,
											R.anim.slide_left_out);
								} catch (Exception e) {

								}
							}
						});

				ImageView newImageFavorit = new ImageView(this);
				newImageFavorit.setImageResource(R.drawable.recipes_favorite);
				newImageFavorit.setBackgroundColor(Color.parseColor("#effbfb"));
				newImageFavorit.setLayoutParams(new LinearLayout.LayoutParams(
						TabletMain.getDPI(200, metrics), TabletMain.getDPI(200,
								metrics)));
				mainLineLayoutImageFavorit.addView(newImageFavorit);

				TextView newTextNameFavorit = new TextView(this);
				newTextNameFavorit.setTextSize(12);
				newTextNameFavorit.setTextColor(Color.BLACK);
				newTextNameFavorit.setBackgroundColor(Color
						.parseColor("#ddeded"));
				newTextNameFavorit.setGravity(Gravity.CENTER);
				newTextNameFavorit.setText(localResources
						.getString(R.string.favorite));
				newTextNameFavorit.setLines(1);
				newTextNameFavorit.setTypeface(null, Typeface.ITALIC);
				newTextNameFavorit.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, getDPI(20,
								metrics)));
				mainLineLayoutImageFavorit.addView(newTextNameFavorit);

				TextView newTextCountFavorit = new TextView(this);
				try {
					// Fixed id that lets onResume find and refresh this count. The cook-later and
					// already-cooked counts use the next two ids.
					newTextCountFavorit.setId(100000001);
				} catch (Exception e) {
				}
				newTextCountFavorit.setTextSize(10);
				newTextCountFavorit.setTextColor(Color.parseColor("#605a5d"));
				newTextCountFavorit.setBackgroundColor(Color.parseColor("#ddeded"));
				newTextCountFavorit.setGravity(Gravity.RIGHT);
				// Count text reads the localized recipes word, the favorite_rec value and a
				// trailing space.
				newTextCountFavorit.setText(localResources
						.getString(R.string.recipes)
						+ " "
						+ cfav_all.getInt(cfav_all.getColumnIndex("favorite_rec"))
						+ " ");
				newTextCountFavorit.setLines(1);
				newTextCountFavorit.setPadding(0, 0, 10, 0);
				newTextCountFavorit.setTypeface(null, Typeface.ITALIC);
				newTextCountFavorit.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, getDPI(15,
								metrics)));

				mainLineLayoutImageFavorit.addView(newTextCountFavorit);

				mainLineLayoutImageFavorit.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));

				mainLineLayoutImageRow.addView(mainLineLayoutImageFavorit);
				iCountRecipesInRow++;

				// new lineLayout LL row 1
				if (iCountRecipesInRow == 0) {
					mainLineLayoutImageRow = new LinearLayout(this);
					mainLineLayoutImageRow.setOrientation(LinearLayout.HORIZONTAL);
					mainLineLayoutImageRow.setGravity(Gravity.FILL);
					mainLineLayoutImageRow.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.0));
				}

				// cook_later
				LinearLayout mainLineLayoutImageCookLater = new LinearLayout(this);
				// Cook-later tile, built the same way and counting rows with favorite value 2
				// through cook_later_rec.
				mainLineLayoutImageCookLater.setOrientation(LinearLayout.VERTICAL);
				mainLineLayoutImageCookLater.setPadding(5, 0, 5, 10);

				mainLineLayoutImageCookLater
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								try {
									cancelTask();

									Intent intent = new Intent();
									intent.setClass(TabletMain.this,
											TabletCategory.class);
									intent.putExtra("search_text", "");
									intent.putExtra("name_category",
											localResources
													.getString(R.string.cook_later));
									startActivity(intent);
									overridePendingTransition(
											R.anim.slide_left_in,
											R.anim.slide_left_out);
								} catch (Exception e) {

								}
							}
						});

				ImageView newImageCookLater = new ImageView(this);
				newImageCookLater
						.setImageResource(R.drawable.recipes_cook_later);
				newImageCookLater.setBackgroundColor(Color.parseColor("#effbfb"));
				newImageCookLater.setLayoutParams(new LinearLayout.LayoutParams(
						TabletMain.getDPI(200, metrics), TabletMain.getDPI(200,
								metrics)));
				mainLineLayoutImageCookLater.addView(newImageCookLater);

				TextView newTextNameCookLater = new TextView(this);
				newTextNameCookLater.setTextSize(12);
				newTextNameCookLater.setTextColor(Color.BLACK);
				newTextNameCookLater
						.setBackgroundColor(Color.parseColor("#ddeded"));
				newTextNameCookLater.setGravity(Gravity.CENTER);
				newTextNameCookLater.setText(localResources.getString(R.string.cook_later));
				newTextNameCookLater.setLines(1);
				newTextNameCookLater.setTypeface(null, Typeface.ITALIC);
				newTextNameCookLater.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, getDPI(20,
								metrics)));

				mainLineLayoutImageCookLater.addView(newTextNameCookLater);

				TextView newTextCountCookLater = new TextView(this);
				try {
					newTextCountCookLater.setId(100000002);
				} catch (Exception e) {
				}
				newTextCountCookLater.setTextSize(10);
				newTextCountCookLater.setTextColor(Color.parseColor("#605a5d"));
				newTextCountCookLater
						.setBackgroundColor(Color.parseColor("#ddeded"));
				newTextCountCookLater.setGravity(Gravity.RIGHT);
				newTextCountCookLater.setText(localResources
						.getString(R.string.recipes)
						+ " "
						+ cfav_all.getInt(cfav_all.getColumnIndex("cook_later_rec"))
						+ " ");
				newTextCountCookLater.setLines(1);
				newTextCountCookLater.setPadding(0, 0, 10, 0);
				newTextCountCookLater.setTypeface(null, Typeface.ITALIC);
				newTextCountCookLater.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, getDPI(15,
								metrics)));

				mainLineLayoutImageCookLater.addView(newTextCountCookLater);

				mainLineLayoutImageCookLater
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								(float) 1.0));

				mainLineLayoutImageRow.addView(mainLineLayoutImageCookLater);
				iCountRecipesInRow++;

				// new lineLayout LL row 1
				if (iCountRecipesInRow == 0) {
					mainLineLayoutImageRow = new LinearLayout(this);
					mainLineLayoutImageRow.setOrientation(LinearLayout.HORIZONTAL);
					mainLineLayoutImageRow
							.setGravity(Gravity.FILL);
					mainLineLayoutImageRow.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									(float) 0.0));
				}

				// AlreadyCooked
				LinearLayout mainLineLayoutImageAlreadyCooked = new LinearLayout(
						this);
				// Already-cooked tile, counting rows with favorite value 3.
				mainLineLayoutImageAlreadyCooked
						.setOrientation(LinearLayout.VERTICAL);
				mainLineLayoutImageAlreadyCooked.setPadding(5, 0, 5, 10);

				mainLineLayoutImageAlreadyCooked
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								try {
									cancelTask();

									Intent intent = new Intent();
									intent.setClass(TabletMain.this,
											TabletCategory.class);
									intent.putExtra("search_text", "");
									intent.putExtra("name_category",
											localResources
													.getString(R.string.already_cooked));
									startActivity(intent);
									overridePendingTransition(
											R.anim.slide_left_in,
											R.anim.slide_left_out);
								} catch (Exception e) {

								}
							}
						});

				ImageView newImageAlreadyCooked = new ImageView(this);
				newImageAlreadyCooked
						.setImageResource(R.drawable.recipes_already_cooked);
				newImageAlreadyCooked.setBackgroundColor(Color.parseColor("#effbfb"));
				newImageAlreadyCooked
						.setLayoutParams(new LinearLayout.LayoutParams(
								TabletMain.getDPI(200, metrics), TabletMain
										.getDPI(200, metrics)));
				mainLineLayoutImageAlreadyCooked.addView(newImageAlreadyCooked);

				TextView newTextNameAlreadyCooked = new TextView(this);
				newTextNameAlreadyCooked.setTextSize(12);
				newTextNameAlreadyCooked.setTextColor(Color.BLACK);
				newTextNameAlreadyCooked.setBackgroundColor(Color
						.parseColor("#ddeded"));
				newTextNameAlreadyCooked.setGravity(Gravity.CENTER);
				newTextNameAlreadyCooked.setText(localResources
						.getString(R.string.already_cooked));
				newTextNameAlreadyCooked.setLines(1);
				newTextNameAlreadyCooked.setTypeface(null, Typeface.ITALIC);
				newTextNameAlreadyCooked
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								getDPI(20, metrics)));

				mainLineLayoutImageAlreadyCooked.addView(newTextNameAlreadyCooked);

				TextView newTextCountAlreadyCooked = new TextView(this);
				try {
					newTextCountAlreadyCooked.setId(100000003);
				} catch (Exception e) {
				}
				newTextCountAlreadyCooked.setTextSize(10);
				newTextCountAlreadyCooked.setTextColor(Color.parseColor("#605a5d"));
				newTextCountAlreadyCooked.setBackgroundColor(Color.parseColor("#ddeded"));
				newTextCountAlreadyCooked.setGravity(Gravity.RIGHT);
				newTextCountAlreadyCooked.setText(localResources.getString(R.string.recipes)
								+ " "
								+ cfav_all.getInt(cfav_all
										.getColumnIndex("already_cooked_rec"))
								+ " ");
				newTextCountAlreadyCooked.setLines(1);
				newTextCountAlreadyCooked.setPadding(0, 0, 10, 0);
				newTextCountAlreadyCooked.setTypeface(null, Typeface.ITALIC);
				newTextCountAlreadyCooked
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								getDPI(15, metrics)));

				mainLineLayoutImageAlreadyCooked.addView(newTextCountAlreadyCooked);

				mainLineLayoutImageAlreadyCooked
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								(float) 1.0));

				mainLineLayoutImageRow.addView(mainLineLayoutImageAlreadyCooked);
				iCountRecipesInRow++;

				// new lineLayout LL row 1
				if (iCountRecipesInRow == 0) {
					mainLineLayoutImageRow = new LinearLayout(this);
					mainLineLayoutImageRow.setOrientation(LinearLayout.HORIZONTAL);
					mainLineLayoutImageRow.setGravity(Gravity.FILL);
					mainLineLayoutImageRow.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									(float) 0.0));
				}

				// New
				LinearLayout mainLineLayoutImageNew = new LinearLayout(this);
				// New tile. Its count uses the 90-day threshold, and it has no fixed id, so
				// onResume does not refresh it.
				mainLineLayoutImageNew.setOrientation(LinearLayout.VERTICAL);
				mainLineLayoutImageNew.setPadding(5, 0, 5, 10);

				mainLineLayoutImageNew
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								try {
									cancelTask();

									Intent intent = new Intent();
									intent.setClass(TabletMain.this,
											TabletCategory.class);
									intent.putExtra("search_text", "");
									intent.putExtra("name_category",
											localResources
													.getString(R.string.new_rec));
									startActivity(intent);
									overridePendingTransition(
											R.anim.slide_left_in,
											R.anim.slide_left_out);
								} catch (Exception e) {

								}
							}
						});

				ImageView newImageNew = new ImageView(this);
				newImageNew.setImageResource(R.drawable.new_rec);
				newImageNew.setBackgroundColor(Color.parseColor("#effbfb"));
				newImageNew.setLayoutParams(new LinearLayout.LayoutParams(TabletMain
						.getDPI(200, metrics), TabletMain.getDPI(200, metrics)));
				mainLineLayoutImageNew.addView(newImageNew);

				TextView newTextNameNew = new TextView(this);
				newTextNameNew.setTextSize(12);
				newTextNameNew.setTextColor(Color.BLACK);
				newTextNameNew.setBackgroundColor(Color.parseColor("#ddeded"));
				newTextNameNew.setGravity(Gravity.CENTER);
				newTextNameNew.setText(localResources
						.getString(R.string.new_rec));
				newTextNameNew.setLines(1);
				newTextNameNew.setTypeface(null, Typeface.ITALIC);
				newTextNameNew.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, getDPI(20,
								metrics)));

				mainLineLayoutImageNew.addView(newTextNameNew);

				TextView newTextCountNew = new TextView(this);
				try {
					newTextCountNew.setId(100000004);
				} catch (Exception e) {
				}
				newTextCountNew.setTextSize(10);
				newTextCountNew.setTextColor(Color.parseColor("#605a5d"));
				newTextCountNew.setBackgroundColor(Color.parseColor("#ddeded"));
				newTextCountNew.setGravity(Gravity.RIGHT);
				newTextCountNew.setText(localResources
						.getString(R.string.recipes)
						+ " "
						+ cfav_all.getInt(cfav_all.getColumnIndex("new_rec"))
						+ " ");
				newTextCountNew.setLines(1);
				newTextCountNew.setPadding(0, 0, 10, 0);
				newTextCountNew.setTypeface(null, Typeface.ITALIC);
				newTextCountNew
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								getDPI(15, metrics)));

				mainLineLayoutImageNew.addView(newTextCountNew);

				mainLineLayoutImageNew.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));

				mainLineLayoutImageRow.addView(mainLineLayoutImageNew);
				iCountRecipesInRow++;

				// All rec
				if (cfav_all.getInt(cfav_all.getColumnIndex("count_rec")) > 0) {

					// All tile, added only when the language has at least one recipe. It makes the
					// row five tiles, which are committed right away; without it the row stays
					// open at four.
					LinearLayout mainLineLayoutImageAll = new LinearLayout(this);
					mainLineLayoutImageAll.setOrientation(LinearLayout.VERTICAL);
					mainLineLayoutImageAll.setPadding(5, 0, 5, 10);

					mainLineLayoutImageAll
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									try {
										cancelTask();

										Intent intent = new Intent();
										intent.setClass(TabletMain.this,
												TabletCategory.class);
										intent.putExtra("search_text", "");
										intent.putExtra("name_category",
												localResources
														.getString(R.string.all_rec));
										startActivity(intent);
										overridePendingTransition(
												R.anim.slide_left_in,
												R.anim.slide_left_out);
									} catch (Exception e) {

									}
								}
							});

					ImageView newImageAll = new ImageView(this);
					newImageAll.setImageResource(R.drawable.all_rec);
					newImageAll.setBackgroundColor(Color.parseColor("#effbfb"));
					newImageAll.setLayoutParams(new LinearLayout.LayoutParams(
							TabletMain.getDPI(200, metrics), TabletMain
									.getDPI(200, metrics), 1));
					mainLineLayoutImageAll.addView(newImageAll);

					TextView newTextNameAll = new TextView(this);
					newTextNameAll.setTextSize(12);
					newTextNameAll.setTextColor(Color.BLACK);
					newTextNameAll.setBackgroundColor(Color.parseColor("#ddeded"));
					newTextNameAll.setGravity(Gravity.CENTER);
					newTextNameAll.setText(localResources
							.getString(R.string.all_rec));
					newTextNameAll.setLines(1);
					newTextNameAll.setTypeface(null, Typeface.ITALIC);
					newTextNameAll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							getDPI(20, metrics)));

					mainLineLayoutImageAll.addView(newTextNameAll);

					TextView newTextCountAll = new TextView(this);
					newTextCountAll.setTextSize(10);
					newTextCountAll.setTextColor(Color.parseColor("#605a5d"));
					newTextCountAll.setBackgroundColor(Color.parseColor("#ddeded"));
					newTextCountAll.setGravity(Gravity.RIGHT);
					newTextCountAll.setText(localResources.getString(R.string.recipes)
									+ " "
									+ cfav_all.getInt(cfav_all.getColumnIndex("count_rec"))
									+ " ");
					newTextCountAll.setLines(1);
					newTextCountAll.setPadding(0, 0, 10, 0);
					newTextCountAll.setTypeface(null, Typeface.ITALIC);
					newTextCountAll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							getDPI(15, metrics)));

					mainLineLayoutImageAll.addView(newTextCountAll);

					mainLineLayoutImageAll
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									(float) 1.0));

					mainLineLayoutImageRow.addView(mainLineLayoutImageAll);
					iCountRecipesInRow++;
				}

				// add category LL
				if (iCountRecipesInRow == 5) {
					// A full row is committed at wrap-content size and the counter restarts at
					// zero.
					iCountRecipesInRow = 0;
					mainLineLayoutImageRow.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					llCategoryRecipesMainFull.addView(mainLineLayoutImageRow);
				}

			} while (cfav_all.moveToNext());
		}
		cfav_all.close();

		// category list view
		String selectQuery ="";
		try {
			// True selects groups of type "Category" and false selects "Cuisine". The LIKE filter
			// wraps the word in wildcards.
			if (isRecipesGrouping) {
				sGroupingType = "Category";
			} else {
				sGroupingType = "Cuisine";
			}

			// Returns one row per group, with its name aliased as category and its count exposed
			// twice. Ordering by language, group_order and then name fixes the tile order.
			selectQuery = " SELECT        "
					+ "  value category,    "
					+ "                           language,                 "
					+ "                            rec_id,         \t\t\t\t date_add_rec,                        count_recipes,       count_recipes count_rec_search "
					+ " FROM mygroups WHERE type like '%" + sGroupingType
					+ "%' " + " AND language like '"
					+ localResources.getString(R.string.language).trim()
					+ "' "
					+ " GROUP BY rec_id, count_recipes, date_add_rec, language, value, group_order "
					+ " ORDER BY language, group_order, category ";
		}catch (Exception e){}
		// A running download is cancelled, so it stops after its current image and StartmyTask
		// starts a fresh task for the new queue.
		cancelTask();
		// Empties the queue. SearchImage appends to it for each tile built below, up to 1000
		// entries, and StartmyTask then starts a new MyTask to process it.
		LoadedImageForCategory = 0;
		mImageLoaded = new String[1000][2];

		// Uses the same handle as the count query, which is closed only after both cursors.
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				// new lineLayout LL row 1
				final String strRecIdName = c.getString(c.getColumnIndex("category"));
				// Final locals so the click listener and SearchImage can capture the group's name
				// and date folder.
				final String strDateAddRecId = c.getString(c.getColumnIndex("date_add_rec"));
				if (iCountRecipesInRow == 0) {
					mainLineLayoutImageRow = new LinearLayout(this);
					mainLineLayoutImageRow.setOrientation(LinearLayout.HORIZONTAL);
					mainLineLayoutImageRow.setGravity(Gravity.FILL);
					mainLineLayoutImageRow.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.0));
				}

				// A group with no recipes gets no tile and does not advance the row counter.
				if (c.getInt(c.getColumnIndex("count_rec_search")) > 0) {
					final LinearLayout mainLineLayoutImage = new LinearLayout(this);
					mainLineLayoutImage.setOrientation(LinearLayout.VERTICAL);
					mainLineLayoutImage.setPadding(5, 0, 5, 10);

					final String strRecId = c.getString(c.getColumnIndex("rec_id"));

					// Opens TabletCategory filtered by the group's name, after cancelling the
					// download.
					mainLineLayoutImage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							try {
								cancelTask();

								Intent intent = new Intent();
								intent.setClass(TabletMain.this,
										TabletCategory.class);
								intent.putExtra("search_text", "");
								intent.putExtra("name_category",
										strRecIdName);
								startActivity(intent);
								overridePendingTransition(
										R.anim.slide_left_in,
										R.anim.slide_left_out);
							} catch (Exception e) {

							}
						}
					});

					ImageView newImageS = new ImageView(this);
					// SearchImage returns a bundled or cached picture, or null with the id queued.
					// A null tile shows only its background colour until onProgressUpdate fills
					// it.
					newImageS.setImageBitmap(SearchImage(strRecId, strDateAddRecId));
					try {
						// View id is "2" followed by rec_id padded to eight digits; for example
						// rec_id 37 gives 200000037. onProgressUpdate rebuilds the same number to
						// find this view. If the text does not parse as an int, the view keeps no
						// id.
						newImageS.setId(Integer.valueOf("2"
								+ (String.format("%08d",
										c.getInt(c.getColumnIndex("rec_id"))))));
					} catch (Exception e) {
					}
					newImageS.setBackgroundColor(Color.parseColor("#effbfb"));
					newImageS.setLayoutParams(new LinearLayout.LayoutParams(TabletMain
							.getDPI(200, metrics), TabletMain.getDPI(200,
							metrics), 1));
					mainLineLayoutImage.addView(newImageS);

					TextView newTextNameRec = new TextView(this);
					newTextNameRec.setTextSize(12);
					newTextNameRec.setTextColor(Color.BLACK);
					newTextNameRec.setBackgroundColor(Color.parseColor("#ddeded"));
					newTextNameRec.setGravity(Gravity.CENTER);
					newTextNameRec.setText(strRecIdName);
					newTextNameRec.setLines(1);
					newTextNameRec
							.setTypeface(null, Typeface.ITALIC);
					newTextNameRec
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, getDPI(
											20, metrics)));

					mainLineLayoutImage.addView(newTextNameRec);

					TextView newTextCountRec = new TextView(this);
					newTextCountRec.setTextSize(10);
					newTextCountRec.setTextColor(Color.parseColor("#605a5d"));
					newTextCountRec.setBackgroundColor(Color.parseColor("#ddeded"));
					newTextCountRec.setGravity(Gravity.RIGHT);
					newTextCountRec.setText(localResources
							.getString(R.string.recipes)
							+ " "
							+ c.getInt(c.getColumnIndex("count_rec_search"))
							+ " ");
					newTextCountRec.setLines(1);
					newTextCountRec.setPadding(0, 0, 10, 0);
					newTextCountRec.setTypeface(null, Typeface.ITALIC);
					newTextCountRec.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, getDPI(15,
									metrics)));

					mainLineLayoutImage.addView(newTextCountRec);

					mainLineLayoutImage
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									(float) 1.0));

					mainLineLayoutImageRow.addView(mainLineLayoutImage);
					iCountRecipesInRow++;
				}

				// add category LL
				if (iCountRecipesInRow == 5) {
					iCountRecipesInRow = 0;
					mainLineLayoutImageRow.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					llCategoryRecipesMainFull.addView(mainLineLayoutImageRow);
				}
			} while (c.moveToNext());
			// After the last group, a partly filled row is padded with blank tiles up to five so
			// its tiles match the width of full rows. For example, two groups left over get three
			// fillers.
			if (iCountRecipesInRow > 0 && iCountRecipesInRow < 5) {
				for (int i = iCountRecipesInRow; i < 5; i++) {
					final LinearLayout mainLineLayoutImage = new LinearLayout(this);
					mainLineLayoutImage.setOrientation(LinearLayout.VERTICAL);
					mainLineLayoutImage.setPadding(5, 0, 5, 10);

					ImageView newImageS = new ImageView(this);
					// Fillers have no click listener and a taller empty caption in place of the
					// caption and count.
					newImageS.setImageResource(R.drawable.black);
					newImageS.setBackgroundColor(Color.parseColor("#ffffff"));
					newImageS.setLayoutParams(new LinearLayout.LayoutParams(TabletMain
							.getDPI(200, metrics), TabletMain.getDPI(200,
							metrics), 1));
					mainLineLayoutImage.addView(newImageS);

					TextView newTextNameRec = new TextView(this);
					newTextNameRec.setTextSize(10);
					newTextNameRec.setTextColor(Color.BLACK);
					newTextNameRec.setBackgroundColor(Color.parseColor("#ffffff"));
					newTextNameRec.setGravity(Gravity.CENTER);
					newTextNameRec.setText("");
					newTextNameRec.setTypeface(null, Typeface.ITALIC);
					newTextNameRec.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, getDPI(35,
									metrics)));

					mainLineLayoutImage.addView(newTextNameRec);

					mainLineLayoutImage
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									(float) 1.0));

					mainLineLayoutImageRow.addView(mainLineLayoutImage);
				}
				mainLineLayoutImageRow.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				llCategoryRecipesMainFull.addView(mainLineLayoutImageRow);
			}

			// Set only when the group cursor had at least one row.
			isListLoadRecipes = true;
		}
		c.close();
		db.close();

		// Scrolled to the top again once the views are added.
		ScrollViewPrepar.pageScroll(ScrollView.FOCUS_UP);
		ScrollViewPrepar.fullScroll(ScrollView.FOCUS_UP);

		// download image to files
		StartmyTask();
	}

	/**
	 * Returns the picture for a group tile, trying a bundled chef_<id> drawable first. A cached
	 * file under the external cache at folder/image/<date>/<id>/chef.jpg is used when the
	 * package-name test below matches or no drawable is bundled. A missing cache file queues the
	 * id and date for MyTask, and any exception returns null.
	 */
	private Bitmap SearchImage(String strRecId, String strDateAddRec) {

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier("chef_" + strRecId,
						"drawable", this.getPackageName()));

		try {
			// For that one package name the cache file takes precedence even when a drawable
			// exists. If the file is missing, the bundled bitmap is returned and the id is still
			// queued.
			if (localResources.getString(R.string.package_name)
					.compareTo("com.delicious.recipes") == 0
					|| bitmap == null) {
				// getExternalCacheDir returns null when external storage is unavailable. toString
				// then throws, and the catch below returns null.
				String pathSdCard = getExternalCacheDir().toString();

				String path = pathSdCard + "/folder/image/"
						+ strDateAddRec + "/" + strRecId
						+ "/chef.jpg";

				File FileNameControlImage = new File(path);
				// An existing file is decoded directly and nothing is queued.
				if (FileNameControlImage.exists()) {
					bitmap = BitmapFactory.decodeFile(FileNameControlImage.getAbsolutePath());
				} else {
					// remember the image for the background download
					if (LoadedImageForCategory < 1000) {
						// Entries beyond 1000 are not queued, so those tiles get no picture in
						// this pass.
						mImageLoaded[LoadedImageForCategory][0] = strRecId;
						mImageLoaded[LoadedImageForCategory][1] = strDateAddRec;
						LoadedImageForCategory++;
					}
				}
			} else {
				// Reached for other package names when a bundled drawable exists, decoding the
				// same resource again.
				bitmap = BitmapFactory.decodeResource(getResources(),
						getResources().getIdentifier("chef_" + strRecId,
								"drawable", this.getPackageName()));
			}
		} catch (Exception e) {
			// Any failure, including a missing cache directory, yields a tile without a picture.
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Starts the download task if none is running or the running one was cancelled. Otherwise the
	 * running task is just relinked. Any failure drops the reference so the next call starts over.
	 */
	private void StartmyTask() {

		try {
			// A cancelled task is replaced rather than restarted, because an AsyncTask instance
			// can be executed only once. A live task is left running.
			if (myTask == null || myTask.isCancelled()) {
				myTask = new MyTask();
				myTask.execute();
			}
			// link shows the progress row and points the task at this activity, for a new task and
			// an existing one alike.
			myTask.link(this);
		} catch (Exception e) {
			myTask = null;
		}
	}

	/**
	 * Called before leaving this screen or rebuilding the grid so the loop stops after its current
	 * image. cancel(false) does not interrupt the thread.
	 */
	private void cancelTask() {
		if (myTask != null)
			myTask.cancel(false);
	}

	/**
	 * Downloads the queued tile pictures in the background. The result code chooses the message in
	 * onPostExecute: 0 or 1 clear the error row, 2 means no network, 3 means storage is not
	 * mounted and 5 means the loop threw. Codes 6 and 7 come from DownloadImage.
	 */
	class MyTask extends AsyncTask<Boolean, Integer, Integer> {

		/**
		 * Set by link on the main thread right after execute. onProgressUpdate and onPostExecute
		 * are posted to the main thread, so they never see it unset.
		 */
		TabletMain activity;

		void link(TabletMain act) {
			activity = act;
			// Each link hides the error row and shows the progress text, so returning to the
			// screen shows progress again while the task runs.
			activity.tvErrorMessageMainFull.setVisibility(View.GONE);
			activity.llProgresVMainFull.setVisibility(View.VISIBLE);
			activity.tvProgressBarTextMainFull
					.setText(activity.localResources
							.getString(R.string.loading_chef_image));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		void unLink() {
			activity = null;
		}

		@Override
		protected Integer doInBackground(Boolean... params) {

			// Holds the result of the latest download attempt; entries whose file already exists
			// leave it unchanged. For example, three entries returning 2, skipped, then 1 end with
			// 1.
			int MyTaskFinal = 0;

			try {

				String stateSDcard = Environment.getExternalStorageState();
				// Without mounted external storage nothing is attempted and 3 is returned.
				if (!stateSDcard.equals(Environment.MEDIA_MOUNTED)) {
					return 3;
				} else {

					if (LoadedImageForCategory > 0) {
						String pathSdCard = "";
						// An unavailable cache directory leaves the path empty, so the loop is
						// skipped and 0 is returned.
						try {
							pathSdCard = getExternalCacheDir().toString();
						} catch (Exception e) {
							pathSdCard = "";
						}
						if (pathSdCard.length() > 0) {

							String path = pathSdCard + "/folder/image";

							// The loop reads the outer activity's queue fields directly.
							// LoadFirstExecut cancels the task before it resets those fields.
							for (int i = 0; i < LoadedImageForCategory; i++) {

								String RecId = mImageLoaded[i][0];
								String DateAddRec = mImageLoaded[i][1];

								// Integer.valueOf requires a numeric id. A non-numeric id throws,
								// and the run ends with 5.
								File newdir = new File(path + "/"
										+ DateAddRec + "/"
										+ Integer.valueOf(RecId));
								// mkdirs creates the date and id folders if they are missing. Its
								// result is not checked, so a failure surfaces when the file is
								// written.
								newdir.mkdirs();

								File filename = new File(path + "/"
										+ DateAddRec + "/"
										+ Integer.valueOf(RecId)
										+ "/chef.jpg");
								// Cached pictures are not fetched again, but they still get a
								// progress update so their tile is filled.
								if (!filename.exists()) {
									// download image from host
									MyTaskFinal = DownloadImage(RecId,
											isLanguage, DateAddRec,
											"chef", filename, 0);
								}
								// Publishes the zero-based index of the entry just handled.
								// onProgressUpdate uses it for the counter and to find the tile.
								publishProgress(i);

								// Checked after each entry, so cancel(false) stops the loop once
								// the current download finishes.
								if (isCancelled()) {
									return MyTaskFinal;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any unexpected exception yields 5, which onPostExecute shows as error_009.
				return 5; // error 9

			}
			return MyTaskFinal;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Progress reads as the loading text followed by i / total with a zero-based i, so the
			// last of three entries shows 2 / 3.
			activity.tvProgressBarTextMainFull
					.setText(activity.localResources
							.getString(R.string.loading_chef_image)
							+ ": "
							+ String.valueOf(values[0]) + " / "
							+ String.valueOf(LoadedImageForCategory));

			try {
				String path = "";

				// If storage is no longer mounted, the tile is simply not updated.
				String stateSDcard = Environment.getExternalStorageState();
				if (stateSDcard.equals(Environment.MEDIA_MOUNTED)) {
					// Builds the path from the raw stored id, as SearchImage did.
					path = getExternalCacheDir().toString()
							+ "/folder/image/"
							+ mImageLoaded[values[0]][1]
							+ "/" + mImageLoaded[values[0]][0]
							+ "/chef.jpg";

					File FileNameControlImage = new File(path);
					if (FileNameControlImage.exists()) {

						// Rebuilds the tile's view id with the same "2" plus eight digits scheme.
						// findViewById gives null when no tile has that id, for example after the
						// grid was rebuilt, and errors here are swallowed.
						ImageView newImageS = (ImageView) activity
								.findViewById(Integer.valueOf("2"
										+ (String.format(
												"%08d",
												Integer.valueOf(mImageLoaded[values[0]][0])))));

						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.init(ImageLoaderConfiguration
								.createDefault(activity));
						imageLoader.displayImage("file://" + path, newImageS);
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Clearing the reference lets the next StartmyTask create a new task.
			activity.myTask = null;
			try {
				// The keep-screen-on flag set in onCreate is cleared only here, so it stays set
				// after a cancelled run.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}catch (Exception e){}

			// Codes 0 and 1 are success: nothing was downloaded, or the latest download worked.
			if (result <= 1) {

				activity.tvErrorMessageMainFull.setText("");
				activity.tvErrorMessageMainFull.setVisibility(View.GONE);
				activity.llProgresVMainFull.setVisibility(View.GONE);

			} else {
				// Codes above 1 hide the progress row. Only 2, 3, 4 and 5 set a message, so 6 and
				// 7 end with both rows hidden.
				activity.llProgresVMainFull.setVisibility(View.GONE);

				// error 2
				if (result == 2) {
					activity.tvErrorMessageMainFull
							.setText(localResources.getString(R.string.error_010));
					activity.tvErrorMessageMainFull
							.setVisibility(View.VISIBLE);
				}

				// error 3
				if (result == 3) {
					activity.tvErrorMessageMainFull.setText(localResources
							.getString(R.string.error_006));
					activity.tvErrorMessageMainFull
							.setVisibility(View.VISIBLE);
				}

				// error 4
				if (result == 4) {
					activity.tvErrorMessageMainFull.setText(localResources
							.getString(R.string.error_003));
					activity.tvErrorMessageMainFull
							.setVisibility(View.VISIBLE);
				}

				// error 9
				if (result == 5) {
					activity.tvErrorMessageMainFull.setText(localResources
							.getString(R.string.error_009));
					activity.tvErrorMessageMainFull
							.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A fresh task started after the cancel keeps its reference and progress row.
			if (activity.myTask != this)
				return;
			// For the current task, clears the reference so StartmyTask starts a new one, and
			// hides the progress row. onPostExecute does not run after a cancel.
			activity.myTask = null;
			activity.llProgresVMainFull.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches one picture over SOAP and writes it as a JPEG to filename. It returns 0 for id "0"
	 * without a request, 2 when no network is connected, 1 on success, 6 when the request or
	 * decoding throws, and 7 when writing fails.
	 */
	private int DownloadImage(String RecId, String Language,
			String DateRecipes, String Type, File filename, Integer Number) {
		int ResultState = 0;

		// An id of "0" means there is nothing to fetch, so 0 is returned as a no-op.
		if (RecId.compareTo("0") != 0) {

			// download image from host
			// check Internet
			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cm.getActiveNetworkInfo();

			// Only the active network's connected state is checked; whether the service is
			// reachable is found out by the call itself.
			if (nInfo != null && nInfo.isConnected()) {

				try {

					// create soap request
					SoapObject request = new SoapObject(iNAMESPACE,
							iMETHOD_NAME);

					// Sends a value from string resources, the id, the language, the date folder,
					// the type and a number. MyTask always passes "chef" and 0.
					request.addProperty(
							"Password",
							localResources.getString(R.string.password));
					request.addProperty("RecId", RecId);
					request.addProperty("Language", Language);
					request.addProperty("DateRecipes", DateRecipes);
					request.addProperty("Type", Type);
					request.addProperty("iNumber", Number);

					// create envelope
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					// dotNet switches ksoap2 to the encoding ASP.NET web services expect.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);

					// HTTP transport
					HttpTransportSE httpTransport = new HttpTransportSE(iURL);

					// send request
					httpTransport.call(iSOAP_ACTION, envelope);

					// result
					SoapObject response = (SoapObject) envelope.getResponse();

					// convert string to image
					byte[] decodedString = Base64.decode(
							response.getPropertyAsString("Image"),
							Base64.DEFAULT);
					// decodeByteArray returns null on bytes that are not an image. The compress
					// call below then throws, which yields 7 rather than 6. The file is then closed
					// and deleted, so the image is downloaded again next time.
					Bitmap bitMapImg = BitmapFactory.decodeByteArray(
							decodedString, 0, decodedString.length);

					try {
						// The stream is closed in finally, so a failed compress does not leave it
						// open. Quality 100 is the highest JPEG setting.
						FileOutputStream out = new FileOutputStream(filename);
						try {
							bitMapImg.compress(Bitmap.CompressFormat.JPEG, 100,
									out);
							out.flush();
						} finally {
							out.close();
						}
						// 1 is set only after the file has been written and closed.
						ResultState = 1;
					} catch (Exception e) {
						// A failed write deletes the file, so the exists check in MyTask does not
						// treat a broken file as cached.
						filename.delete();
						ResultState = 7;
					}
				} catch (Exception e) {
					// Network, SOAP and missing-property failures land here, and no file is
					// created.
					ResultState = 6;
				}
			} else {
				// No connected network returns 2, which onPostExecute shows as error_010 if it is
				// the final result.
				ResultState = 2;
			}
		} else {
			ResultState = 0;
		}
		return ResultState;
	}

	@Override
	public void onBackPressed() {
		// The download is cancelled before finishing so it stops after its current image.
		cancelTask();
		finish();
	}

	@Override
	public void onClick(View v) {
		// The options and search buttons open dialogs. The other three cancel the download and
		// open their screens with the slide-left animation.
		switch (v.getId()) {

		case R.id.iibOptionMainFull:
			ShowDialogOption();
			break;
		case R.id.iibSearchMainFull:
			try {
				ShowDialogSearch();
			} catch (Exception e) {
			}
			break;
		case R.id.iibOurColectioMainFull:
			cancelTask();

			Intent intent = new Intent();
			intent.setClass(TabletMain.this, TabletOurCollections.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.iibShopBasketMainFull:
			cancelTask();

			intent = new Intent();
			intent.setClass(TabletMain.this, TabletShopBasket.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.iibTableMainFull:
			cancelTask();

			intent = new Intent();
			intent.setClass(TabletMain.this, TabletCalorii.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {

		// Runs each time the screen returns: refreshes the basket icon, re-checks ads, refreshes
		// three counts and restarts downloading if it was cancelled. After an early return from
		// onCreate, the calls below fail inside this catch and only super.onResume runs.
		try {
			// count shop basket
			setCountProductBasket(ibShopBasketMainFull);

			// visible or gone pub
			VisibleOrGonePub("onResume");

			// The three status counts are queried again so changes made on other screens show up.
			// The New and All tiles are not updated.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Like the one in LoadFirstExecut, this query leaves out the excluded category, so
			// the counts match those first drawn.
			String selectQuery = " SELECT count(*) count_rec, "
					+ " \t\t count(case when favorite = 1 then rec_name_lower end) favorite_rec, "
					+ " \t\t count(case when favorite = 2 then rec_name_lower end) cook_later_rec, "
					+ " \t\t count(case when favorite = 3 then rec_name_lower end) already_cooked_rec "
					+ " FROM myrecipes "
					+ " WHERE language like '"
					+ localResources.getString(R.string.language).trim()
					+ "' "
					+ "   AND category_lower not like '%повторяющий рецепт%' ";

			Cursor c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {
					try {
						// Looks up the count texts by the fixed ids set in LoadFirstExecut. A
						// missing view skips the remaining updates for this row.
						TextView newTextCountFavorite = (TextView) findViewById(100000001);
						newTextCountFavorite.setText(localResources
								.getString(R.string.recipes)
								+ " "
								+ c.getInt(c.getColumnIndex("favorite_rec"))
								+ " ");
						TextView newTextCountCookLater = (TextView) findViewById(100000002);
						newTextCountCookLater.setText(localResources
								.getString(R.string.recipes)
								+ " "
								+ c.getInt(c.getColumnIndex("cook_later_rec"))
								+ " ");
						TextView newTextCountAlreadyCooked = (TextView) findViewById(100000003);
						newTextCountAlreadyCooked.setText(localResources
								.getString(R.string.recipes)
								+ " "
								+ c.getInt(c
										.getColumnIndex("already_cooked_rec"))
								+ " ");
					} catch (Exception e) {
					}

				} while (c.moveToNext());
			}
			c.close();
			db.close();

			// Download
			StartmyTask();
		} catch (Exception e) {
		}
		// super.onResume runs last, after the refresh.
		super.onResume();
	}

	@Override
	protected void onStop() {
		try {
			// The helper is closed on every stop, and errors while closing are ignored.
			dbHelper.close();
		} catch (Exception e) {
		}

		super.onStop();
	}

	private void ShowDialogOption() {
		try {

			// Option dialog covering language, grouping, the download-all preference, the recipe
			// count and an ad button limited by the stored next-allowed time.
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.tablet_option);
			dialog.setTitle(localResources.getString(R.string.option));

			// Today as yyyyMMdd and now as HHmm, the same formats the ad callbacks below store.
			Calendar cCurrentDate = Calendar.getInstance();
			SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
			String sCurrentDate = FormatDate.format(cCurrentDate.getTime());

			// Reusing the same Calendar makes date and time come from one instant.
			FormatDate = new SimpleDateFormat("HHmm");
			String sCurrentTime = FormatDate.format(cCurrentDate.getTime());

			SharedPreferences myPrefs = getSharedPreferences(getPackageName()
					+ "_preferences", MODE_PRIVATE);

			isRecipesGrouping = myPrefs
					.getBoolean("isRecipesGrouping", true);
			isDownloadAllImageToRecipes = myPrefs.getBoolean(
					"isDownloadAllImageToRecipes", false);
			// The default "0001" is an early clock time, so with nothing stored the button is
			// normally enabled.
			isViewPubTime = myPrefs.getString("isViewPubTime", "0001");
			isCountViewPubDay = myPrefs.getInt("isCountViewPubDay", 0);
			// A count stored on an earlier day does not carry over to today.
			if (sCurrentDate.compareTo(myPrefs.getString("isViewPubDay", "")) != 0)
				isCountViewPubDay = 0;

			ImageButton ibMainLanguageEnglishTablet = (ImageButton) dialog
					.findViewById(R.id.iibMainLanguageEnglishTablet);
			ImageButton ibMainLanguageRussianTablet = (ImageButton) dialog
					.findViewById(R.id.iibMainLanguageRussianTablet);
			RadioButton rbOptGroupingCaptionTablet = (RadioButton) dialog
					.findViewById(R.id.irbOptGroupingCaptionTablet);
			RadioButton rbOptGroupingKitchenTablet = (RadioButton) dialog
					.findViewById(R.id.irbOptGroupingKitchenTablet);
			CheckBox cbOptUploadAllImage = (CheckBox) dialog
					.findViewById(R.id.icbOptUploadAllImageTablet);
			Button bViewAdsTablet = (Button) dialog
					.findViewById(R.id.ibViewAdsTablet);
			TextView tvViewAdsDescTablet = (TextView) dialog
					.findViewById(R.id.itvViewAdsDescTablet);

			// view pub button
			if (isViewPubTime.length() == 0)
				isViewPubTime = "0001";

			try {
				SimpleDateFormat FormatDate2 = new SimpleDateFormat("HHmm");
				Date Date1 = FormatDate2.parse(sCurrentTime);
				Date Date2 = FormatDate2.parse(isViewPubTime);
				// Both times parse onto the same base day, so the difference is the minutes until
				// the allowed time. For example, now 1405 and allowed 1412 give 7, which disables
				// the button; now 1415 gives -3 and enables it. Because only clock times are
				// stored, an allowed 0005 set at 2355 gives -1430 and enables it.
				int iMinute = (int) ((Date2.getTime() - Date1.getTime()) / (60 * 1000));
				if (iMinute <= 0) {
					bViewAdsTablet.setEnabled(true);
					bViewAdsTablet
							.setText(localResources
									.getString(R.string.view_ads)
									+ " ( "
									+ isCountViewPubDay
									+ " ) ");
					bViewAdsTablet.setBackgroundResource(R.drawable.button_green_selector);
					tvViewAdsDescTablet
							.setText(localResources
									.getString(R.string.view_ads_desc));
				} else {
					bViewAdsTablet.setEnabled(false);
					bViewAdsTablet
							.setText(localResources
									.getString(R.string.view_ads)
									+ " ( "
									+ isCountViewPubDay
									+ " ) ");
					bViewAdsTablet.setBackgroundResource(R.drawable.button_gray_selector);
					// The wait text comes from a string resource named after the minute count,
					// such as view_ads_desc_activ_7_minuts. If no such resource exists, the lookup
					// throws and the catch below enables the button.
					String sValue = getString(getResources().getIdentifier("view_ads_desc_activ_" + iMinute + "_minuts", "string", getPackageName()));
					tvViewAdsDescTablet
							.setText(localResources
									.getString(R.string.view_ads_desc)
									+ sValue);
				}
			} catch (Exception e) {
				// Any parse or lookup failure falls back to an enabled button.
				bViewAdsTablet.setEnabled(true);
				bViewAdsTablet
						.setText(localResources.getString(R.string.view_ads)
								+ " ( " + isCountViewPubDay + " ) ");
				bViewAdsTablet.setBackgroundResource(R.drawable.button_green_selector);
				tvViewAdsDescTablet.setText(localResources
						.getString(R.string.view_ads_desc));
			}

			// load ads to view
			mInterstitialAd = new InterstitialAd(this);
			// The interstitial is requested each time the dialog opens. The button below shows it
			// only once it has loaded.
			mInterstitialAd.setAdUnitId(localResources.getString(R.string.UnitIdFull));
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			mInterstitialAd.setAdListener(new AdListener() {

				public void onAdClosed() {

					// After an ad closes, the next allowed time is now plus ten minutes as HHmm.
					// It is stored with today's date and the incremented count, and three such
					// views on one day turn banners off in VisibleOrGonePub.
					Calendar cCurrentDate = Calendar.getInstance();
					cCurrentDate.add(Calendar.MINUTE, 10);
					SimpleDateFormat FormatDate = new SimpleDateFormat("HHmm");
					String sCurrentTime = FormatDate.format(cCurrentDate
							.getTime());

					// The count was reset to zero above when the stored day was not today, so the
					// first view of a new day stores 1.
					isCountViewPubDay = isCountViewPubDay + 1;

					SharedPreferences myPrefs = getSharedPreferences(
							getPackageName() + "_preferences", MODE_PRIVATE);
					SharedPreferences.Editor eddPub = myPrefs.edit();
					eddPub.putBoolean("isViewPub", isViewPub);
					eddPub.putString("isViewPubDay", sCurrentDate);
					eddPub.putString("isViewPubTime", sCurrentTime);
					eddPub.putInt("isCountViewPubDay", isCountViewPubDay);
					eddPub.commit();
				}

				public void onAdLeftApplication() {

					// Leaving the app through the ad turns banners off and stores that with
					// today's date. The view count is left unchanged.
					isViewPub = false;

					SharedPreferences myPrefs = getSharedPreferences(
							getPackageName() + "_preferences", MODE_PRIVATE);
					SharedPreferences.Editor eddPub = myPrefs.edit();
					eddPub.putBoolean("isViewPub", isViewPub);
					eddPub.putString("isViewPubDay", sCurrentDate);
					eddPub.commit();
				}
			});

			// Radio and checkbox states follow the preferences read above.
			if (isRecipesGrouping)
				rbOptGroupingCaptionTablet.setChecked(true);
			else
				rbOptGroupingKitchenTablet.setChecked(true);

			if (isDownloadAllImageToRecipes)
				cbOptUploadAllImage.setChecked(true);
			else
				cbOptUploadAllImage.setChecked(false);

			// Recipe count info
			// =======================================
			SQLiteDatabase dbt = dbHelper.getWritableDatabase();

			// Counts recipes per language, then keeps the row matching the current language
			// string. With no match the count stays 0.
			String selectQuery = " SELECT language, count(*) count_rec FROM myrecipes GROUP BY language ";

			Cursor c = dbt.rawQuery(selectQuery, null);
			int languageColIndex = 0;
			int countrecColIndex = 0;
			int countrec = 0;

			if (c.moveToFirst()) {
				countrecColIndex = c.getColumnIndex("count_rec");
				languageColIndex = c.getColumnIndex("language");
				// Column indexes are resolved once, before the loop over language rows.
				do {
					if (c.getString(languageColIndex).compareTo(
							localResources.getString(R.string.language)) == 0)
						countrec = c.getInt(countrecColIndex);

				} while (c.moveToNext());
			}

			c.close();
			dbt.close();

			TextView tvOptWellMetTablet = (TextView) dialog
					.findViewById(R.id.itvWellMetDescTablet);
			tvOptWellMetTablet.setText(localResources
					.getString(R.string.well_met_desc)
					+ "\n\n"
					+ localResources.getString(R.string.count_recipe_list)
					+ " "
					+ countrec);

			// description
			tvOptWellMetTablet.setGravity(Gravity.CENTER);

			// =================================================================
			// click listener

			// set language english
			ibMainLanguageEnglishTablet
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							try {
								// Stores the language, rebuilds localResources, then redraws the
								// grid in that language before closing the dialog.
								isListLoadRecipes = false;
								SaveDateOfBase("en");
								LoadFirstExecut();
							} catch (Exception e) {
							}
							dialog.dismiss();
						}
					});

			// set language russian
			ibMainLanguageRussianTablet
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							try {
								isListLoadRecipes = false;
								SaveDateOfBase("ru");
								LoadFirstExecut();
							} catch (Exception e) {
							}
							dialog.dismiss();
						}
					});
			// save group
			rbOptGroupingCaptionTablet
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							try {
								// The grouping change takes effect through LoadFirstExecut, which
								// rereads this preference.
								SharedPreferences myPrefs = getSharedPreferences(
										getPackageName() + "_preferences",
										MODE_PRIVATE);
								SharedPreferences.Editor edd = myPrefs.edit();
								edd.putBoolean("isRecipesGrouping", true);
								edd.commit();

								isListLoadRecipes = false;
								LoadFirstExecut();
							} catch (Exception e) {
							}

							dialog.dismiss();
						}
					});
			rbOptGroupingKitchenTablet
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							try {

								SharedPreferences myPrefs = getSharedPreferences(
										getPackageName() + "_preferences",
										MODE_PRIVATE);
								SharedPreferences.Editor edd = myPrefs.edit();
								edd.putBoolean("isRecipesGrouping", false);
								edd.commit();

								isListLoadRecipes = false;
								LoadFirstExecut();

							} catch (Exception e) {
							}
							dialog.dismiss();
						}
					});
			cbOptUploadAllImage
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							try {
								CheckBox cbOptUploadAllImageGet = (CheckBox) dialog
										.findViewById(R.id.icbOptUploadAllImageTablet);
								SharedPreferences myPrefs = getSharedPreferences(
										getPackageName() + "_preferences",
										MODE_PRIVATE);
								SharedPreferences.Editor edd = myPrefs.edit();

								// Only the preference is written; enabling it also shows a toast
								// with the restart text.
								if (cbOptUploadAllImageGet.isChecked()) {

									edd.putBoolean("isDownloadAllImageToRecipes",
											true);
									Toast toast = Toast
											.makeText(
													TabletMain.this,
													localResources
															.getString(R.string.restart),
													Toast.LENGTH_LONG);
									toast.show();
								} else {
									edd.putBoolean("isDownloadAllImageToRecipes",
											false);
								}
								edd.commit();

							} catch (Exception e1) {
							}
						}
					});

			bViewAdsTablet.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					try {
						// Nothing happens until the interstitial has loaded. Showing it also
						// closes the dialog.
						if (mInterstitialAd.isLoaded()) {
							mInterstitialAd.show();
							dialog.dismiss();
						}
					} catch (Exception e) {
					}
				}
			});
			dialog.show();
		} catch (Exception e) {

		}
	}

	private void ShowDialogSearch() {
		try {
			// Search dialog: pick a mode, type a value and save it as a criterion in mysearch,
			// review or delete saved criteria, then open TabletCategory with the combined filter.
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.tablet_search);
			dialog.setTitle(localResources.getString(R.string.search));

			final TextView tvSearchBySearchTablet = (TextView) dialog
					.findViewById(R.id.itvSearchBySearchTablet);
			ImageButton ibListSearchTablet = (ImageButton) dialog
					.findViewById(R.id.iibListSearchTablet);
			ImageButton ibFullTrashSearchTablet = (ImageButton) dialog
					.findViewById(R.id.iibFullTrashSearchTablet);
			final AutoCompleteTextView actvSearchBySearchTablet = (AutoCompleteTextView) dialog
					.findViewById(R.id.iactvSearchBySearchTablet);
			ImageButton ibSearchButtonOkBySearchTablet = (ImageButton) dialog
					.findViewById(R.id.iibSearchButtonOkBySearchTablet);
			final ListView lvSimpleSearchTablet = (ListView) dialog
					.findViewById(R.id.ilvSimpleSearchTablet);

			final Button bSearchRecipesTablet = (Button) dialog
					.findViewById(R.id.ibSearchRecipesTablet);

			tvSearchBySearchTablet.setText(localResources
					.getString(R.string.search_by_name));

			// Starts with no suggestions, as in name mode. A threshold of 1 makes the dropdown
			// appear after one typed character.
			sArrayList.clear();
			aAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_item, sArrayList);
			actvSearchBySearchTablet.setThreshold(1);
			actvSearchBySearchTablet.setAdapter(aAdapter);

			// Fills datas and sets isSearchWhere from the saved criteria before the list adapter
			// is bound; the returned label is not used here.
			LoadDateSearchView();

			String[] from = { ATTRIBUTE_SEARCH_VALUE, ATTRIBUTE_COLUM_NAME,
					ATTRIBUTE_ID_IMAGE };

			// The adapter is bound to the shared datas list, so later refills by
			// LoadDateSearchView only need notifyDataSetChanged.
			sAdapterS = new SimpleAdapter(this, datas, R.layout.item_search,
					from, new int[] { R.id.itvSearchValue, R.id.itvColumName,
							R.id.iivMinus });

			lvSimpleSearchTablet.setAdapter(sAdapterS);

			lvSimpleSearchTablet
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View itemClicked, int position, long id) {
							try {
								SimpleAdapter sa = (SimpleAdapter) lvSimpleSearchTablet
										.getAdapter();

								// Tapping a saved criterion deletes its matching row, reloads the
								// list, relabels the search button with the new match count and
								// resizes the list.
								Map m = (Map) sa.getItem(position);
								String colum_name = m.get(ATTRIBUTE_COLUM_NAME)
										.toString();
								String search_value = m.get(ATTRIBUTE_SEARCH_VALUE)
										.toString();

								SQLiteDatabase db = dbHelper
										.getWritableDatabase();
								db.delete(
										"mysearch",
										"colum_name = ? and search_value = ? ",
										new String[] { colum_name, search_value });
								db.close();

								bSearchRecipesTablet.setText(LoadDateSearchView());
								sAdapterS.notifyDataSetChanged();
								Utility.setListViewHeightBasedOnChildren(lvSimpleSearchTablet);

							} catch (Exception e) {
							}
						}
					});

			ibListSearchTablet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Modes in display order. The chosen text becomes the label stored as
					// colum_name, which GetWhereStringRecipes compares against the same localized
					// strings.
					final CharSequence[] items = {
							localResources.getString(R.string.search_by_name),
							localResources
									.getString(R.string.search_by_category),
							localResources
									.getString(R.string.search_by_cuisine),
							localResources
									.getString(R.string.search_by_composition) };

					AlertDialog.Builder builder = new AlertDialog.Builder(
							TabletMain.this);
					builder.setTitle(R.string.search_by);
					builder.setItems(items,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {

									sArrayList.clear();

									String selectQuery = "";

									// Category and cuisine modes suggest existing group names that
									// have recipes. Name and composition leave the query empty, so
									// the suggestion list stays blank.
									if (items[item]
											.toString()
											.compareTo(
													localResources
															.getString(R.string.search_by_category)) == 0) {
										selectQuery = "SELECT value FROM mygroups WHERE Type like 'Category' AND count_recipes > 0 AND language like '"
												+ localResources.getString(
														R.string.language)
														.trim() + "' ";
									}
									if (items[item]
											.toString()
											.compareTo(
													localResources
															.getString(R.string.search_by_cuisine)) == 0) {
										selectQuery = "SELECT value FROM mygroups WHERE Type like 'Cuisine' AND count_recipes > 0 AND language like '"
												+ localResources.getString(
														R.string.language)
														.trim() + "' ";
									}
									// Only a chosen category or cuisine mode touches the database.
									if (selectQuery.length() > 0) {

										SQLiteDatabase db = dbHelper
												.getWritableDatabase();

										Cursor c = db.rawQuery(selectQuery,
												null);

										if (c.moveToFirst()) {
											do {
												sArrayList.add(c.getString(c
														.getColumnIndex("value")));
											} while (c.moveToNext());
										}
										c.close();
										db.close();
									}

									// A new adapter is made over the refilled list so the
									// autocomplete shows the new items.
									aAdapter = new ArrayAdapter<String>(
											TabletMain.this,
											android.R.layout.select_dialog_item,
											sArrayList);
									actvSearchBySearchTablet
											.setAdapter(aAdapter);

									// The label now holds the mode text that the OK button stores
									// with the next value.
									tvSearchBySearchTablet
											.setText(items[item]);
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			ibFullTrashSearchTablet
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty where clause deletes every saved criterion.
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							db.delete("mysearch", "", null);
							db.close();

							bSearchRecipesTablet.setText(LoadDateSearchView());
							sAdapterS.notifyDataSetChanged();
							Utility.setListViewHeightBasedOnChildren(lvSimpleSearchTablet);
						}
					});

			ibSearchButtonOkBySearchTablet
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Empty input only shows a toast.
							if (actvSearchBySearchTablet.getText().length() > 0) {

								SQLiteDatabase db = dbHelper
										.getWritableDatabase();
								// The update sets the same values on a matching row and returns
								// how many rows matched; a row is inserted only when none did, so
								// each criterion is stored once. Values are lowercased to match
								// the *_lower columns.
								ContentValues cv = new ContentValues();
								cv.clear();
								cv.put("colum_name", tvSearchBySearchTablet
										.getText().toString());
								cv.put("search_value",
										actvSearchBySearchTablet.getText()
												.toString().toLowerCase());

								int r = db.update(
										"mysearch",
										cv,
										"colum_name = ? and search_value = ? ",
										new String[] {
												tvSearchBySearchTablet
														.getText().toString(),
												actvSearchBySearchTablet
														.getText().toString().toLowerCase() });
								if (r == 0) {
									db.insert("mysearch", null, cv);
								}
								db.close();

								String sSearchCountRec = LoadDateSearchView();
								bSearchRecipesTablet.setText(sSearchCountRec);
								sAdapterS.notifyDataSetChanged();
								Utility.setListViewHeightBasedOnChildren(lvSimpleSearchTablet);
								// The field is cleared after saving so the next value can be
								// typed.
								actvSearchBySearchTablet.setText("");

							} else {
								Toast toast = Toast
										.makeText(
												TabletMain.this,
												localResources
														.getString(R.string.name_empty),
												Toast.LENGTH_LONG);
								toast.show();
							}
						}
					});

			bSearchRecipesTablet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// isSearchWhere comes from the latest LoadDateSearchView call; empty means no
					// criteria are saved.
					if (isSearchWhere.trim().length() > 0) {

						Intent intent = new Intent();
						intent.setClass(TabletMain.this, TabletCategory.class);
						// The WHERE fragment itself travels as search_text, with an empty category
						// name.
						intent.putExtra("search_text", isSearchWhere);
						intent.putExtra("name_category", "");
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);
						dialog.dismiss();

					} else {
						Toast toast = Toast.makeText(
								TabletMain.this,
								localResources
										.getString(R.string.search_is_null),
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});

			dialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Reloads the saved criteria into datas and rebuilds isSearchWhere from them. Returns the
	 * search button label: the search word plus ": N" matching recipes, or just the search word
	 * when no criteria exist.
	 */
	private String LoadDateSearchView() {

		datas.clear();

		String selectQuerySB = "SELECT * FROM mysearch";

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuerySB, null);

		if (c.moveToFirst()) {
			do {
				// Each row maps the three attribute keys, and the image key always holds the minus
				// drawable used as the delete icon.
				ms = new HashMap<String, Object>();
				ms.clear();
				ms.put(ATTRIBUTE_COLUM_NAME,
						c.getString(c.getColumnIndex("colum_name")));
				ms.put(ATTRIBUTE_SEARCH_VALUE,
						c.getString(c.getColumnIndex("search_value")));
				ms.put(ATTRIBUTE_ID_IMAGE, R.drawable.minus);
				datas.add(ms);

			} while (c.moveToNext());
		}
		c.close();
		db.close();

		// info to use button
		isSearchWhere = GetWhereStringRecipes();
		// The count query reuses the fragment, which already includes the language filter.
		String sSearchCountRec = "";
		if (isSearchWhere.trim().length() > 0) {

			SQLiteDatabase dbs = dbHelper.getWritableDatabase();

			int count_search_rec = 0;

			String selectQuery = "SELECT count(*) count_search_rec FROM myrecipes WHERE "
					+ isSearchWhere;
			Cursor cs = dbs.rawQuery(selectQuery, null);
			if (cs.moveToFirst()) {
				do {
					count_search_rec = cs.getInt(cs
							.getColumnIndex("count_search_rec"));
				} while (cs.moveToNext());
			}
			cs.close();
			dbs.close();

			sSearchCountRec = localResources.getString(R.string.search) + ": "
					+ count_search_rec;
		} else
			sSearchCountRec = localResources.getString(R.string.search);

		return sSearchCountRec;
	}

	private String GetWhereStringRecipes() {
		// Builds a SQL WHERE fragment from mysearch. Values of the same mode are joined with OR,
		// and modes are joined with AND in the fixed order name, category, cuisine, composition,
		// followed by a language filter. For example, names soup and cake plus composition egg
		// give roughly (rec_name_lower like '%soup%' OR rec_name_lower like '%cake%') AND
		// (composition_lower like '%egg%') AND language like 'en'. No criteria return an empty
		// string.
		String sSearchWhere = "";
		String sSearchByName = "";
		String sSearchByCategory = "";
		String sSearchByCuisine = "";
		String sSearchByComposition = "";
		String selectQuery = null;

		// Ordering by colum_name only affects the order of ORed terms within a mode, not the order
		// of the modes.
		selectQuery = "SELECT * FROM mysearch ORDER BY colum_name";

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				// Search by name
				if (c.getString(c.getColumnIndex("colum_name")).compareTo(
						localResources.getString(R.string.search_by_name)) == 0) {
					// Single quotes in values are doubled so they stay inside the SQL literal.
					// Rows whose colum_name matches none of the current localized mode labels,
					// such as ones saved under another language, are ignored.
					if (sSearchByName.length() > 0)
						sSearchByName = sSearchByName + " OR ";
					sSearchByName = sSearchByName
							+ " rec_name_lower like '%"
							+ c.getString(c.getColumnIndex("search_value")).replace("'", "''")
							+ "%'";
				}
				// Search by category
				if (c.getString(c.getColumnIndex("colum_name")).compareTo(
						localResources.getString(R.string.search_by_category)) == 0) {
					if (sSearchByCategory.length() > 0)
						sSearchByCategory = sSearchByCategory + " OR ";
					sSearchByCategory = sSearchByCategory
							+ " category_lower like '%"
							+ c.getString(c.getColumnIndex("search_value")).replace("'", "''")
							+ "%'";
				}
				// Search by cuisine
				if (c.getString(c.getColumnIndex("colum_name")).compareTo(
						localResources.getString(R.string.search_by_cuisine)) == 0) {
					if (sSearchByCuisine.length() > 0)
						sSearchByCuisine = sSearchByCuisine + " OR ";
					sSearchByCuisine = sSearchByCuisine
							+ " kitchen_lower like '%"
							+ c.getString(c.getColumnIndex("search_value")).replace("'", "''")
							+ "%'";
				}
				// Search by composition
				if (c.getString(c.getColumnIndex("colum_name")).compareTo(
						localResources
								.getString(R.string.search_by_composition)) == 0) {
					if (sSearchByComposition.length() > 0)
						sSearchByComposition = sSearchByComposition
								+ " OR ";
					sSearchByComposition = sSearchByComposition
							+ " composition_lower like '%"
							+ c.getString(c.getColumnIndex("search_value")).replace("'", "''")
							+ "%'";
				}
			} while (c.moveToNext());
		}
		c.close();
		db.close();

		// trim before each append keeps single spaces around AND between groups.
		if (sSearchByName.length() > 0) {
			if (sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " (" + sSearchByName + ") ";
		}
		if (sSearchByCategory.length() > 0) {
			if (sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " (" + sSearchByCategory
					+ ") ";
		}
		if (sSearchByCuisine.length() > 0) {
			if (sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " (" + sSearchByCuisine
					+ ") ";
		}
		if (sSearchByComposition.length() > 0) {
			if (sSearchWhere.length() > 0)
				sSearchWhere = sSearchWhere.trim() + " AND ";
			sSearchWhere = sSearchWhere.trim() + " ("
					+ sSearchByComposition + ") ";
		}

		// The language filter is added only when at least one criterion exists.
		if (sSearchWhere.length() > 0) {

			sSearchWhere = sSearchWhere.trim()
					+ " AND language like '"
					+ localResources.getString(R.string.language).trim()
					+ "' ";
		}

		// The whole fragment is lowercased, including the language value.
		return sSearchWhere.toLowerCase();
	}

	private void SaveDateOfBase(String lang) {

		// Stores the language and rebuilds localResources for it. The caller still has to run
		// LoadFirstExecut to redraw the screen.
		isLanguage = lang;
		SharedPreferences myPrefs = getSharedPreferences(
				getPackageName() + "_preferences", MODE_PRIVATE);
		SharedPreferences.Editor edd = myPrefs.edit();
		edd.putString("isLanguage", isLanguage);
		edd.commit();

		Resources baseResources = this.getResources();
		Locale locale = new Locale(isLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		localResources = new Resources(baseResources.getAssets(),
				baseResources.getDisplayMetrics(), config);
	}

	private void setCountProductBasket(ImageButton ivShopBasket) {
		// Counts distinct (comp_name, comp_type) pairs in the basket and shows the icon for that
		// number: shop_basket for 0, shop_basket_01 to shop_basket_20 for 1 to 20, and
		// shop_basket_not_limit above 20. For example, 3 pairs give shop_basket_03 and 25 give
		// shop_basket_not_limit.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selectQuery = "SELECT COUNT(*) CountProduct FROM "
				+ "(SELECT comp_name, comp_type FROM myshopbasket GROUP BY comp_name, comp_type) Gr ";
		Cursor c = db.rawQuery(selectQuery, null);
		String sShopBasket = String.valueOf(getResources().getIdentifier(
				"shop_basket", "drawable", getPackageName()));
		if (c.moveToFirst()) {
			do {
				// The aggregate returns a single row, and exactly one of these branches matches
				// any positive count.
				if (c.getInt(c.getColumnIndex("CountProduct")) == 1)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_01", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 2)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_02", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 3)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_03", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 4)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_04", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 5)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_05", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 6)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_06", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 7)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_07", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 8)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_08", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 9)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_09", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 10)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_10", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 11)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_11", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 12)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_12", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 13)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_13", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 14)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_14", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 15)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_15", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 16)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_16", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 17)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_17", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 18)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_18", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 19)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_19", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) == 20)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_20", "drawable", getPackageName()));
				if (c.getInt(c.getColumnIndex("CountProduct")) > 20)
					sShopBasket = String.valueOf(getResources().getIdentifier(
							"shop_basket_not_limit", "drawable",
							getPackageName()));

			} while (c.moveToNext());
		}
		c.close();
		db.close();

		// The loader is initialised here because onCreate calls this before LoadFirstExecut.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage("drawable://" + sShopBasket, ivShopBasket);
	}
}
