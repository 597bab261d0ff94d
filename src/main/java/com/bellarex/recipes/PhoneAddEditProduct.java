package com.bellarex.recipes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

/**
 * Screen for adding or editing one basket product. It trades data with PhoneShopBasket only
 * through that class's static EXT_ fields.
 */
public class PhoneAddEditProduct extends Activity implements OnClickListener {
	
	TextView tvAppNameAddEditProduct;
	// кнопки назад и сохранить
	ImageButton ibBackAddEditProduct, ibSaveAddEditProduct;
	TextView tvAddNameAddEditProduct, tvAddQuantityAddEditProduct, tvAddMeasureAddEditProduct;
	EditText etAddNameAddEditProduct, etAddQuantityAddEditProduct, etAddMeasureAddEditProduct;
	DBHelper dbHelper;

	// РАБОТА С ПРИЛОЖЕНИЕМ -------------------------------------------------- //
    public static String isLanguage = "";
    Resources localResources; // этот ресурс меняем в зависимости от языка
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// activity без заголовка
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // только портретная ориентация
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	    // requestWindowFeature has to come before setContentView; Android rejects it once content
	    // is set.
	    setContentView(R.layout.phone_add_edit_product);
		
		// данные активити
		dbHelper = new DBHelper(this);

	    tvAppNameAddEditProduct = (TextView) findViewById(R.id.itvAppNameAddEditProduct);
	    
		ibBackAddEditProduct = (ImageButton) findViewById(R.id.iibBackAddEditProduct);
		ibSaveAddEditProduct = (ImageButton) findViewById(R.id.iibSaveAddEditProduct);
		
		tvAddNameAddEditProduct = (TextView) findViewById(R.id.itvAddNameAddEditProduct);
		etAddNameAddEditProduct = (EditText) findViewById(R.id.ietAddNameAddEditProduct);

		tvAddQuantityAddEditProduct = (TextView) findViewById(R.id.itvAddQuantityAddEditProduct);
		etAddQuantityAddEditProduct = (EditText) findViewById(R.id.ietAddQuantityAddEditProduct);

		tvAddMeasureAddEditProduct = (TextView) findViewById(R.id.itvAddMeasureAddEditProduct);
		etAddMeasureAddEditProduct = (EditText) findViewById(R.id.ietAddMeasureAddEditProduct);

		ibBackAddEditProduct.setOnClickListener(this);	
		ibSaveAddEditProduct.setOnClickListener(this);	

		// подключаем язык на активити
		SharedPreferences mSettings = getSharedPreferences(PhoneAddEditProduct.this.getPackageName() + "_preferences", MODE_PRIVATE);
		// If no language is stored, this screen falls back to "en", while PhoneOurCollections
		// falls back to the system language.
		isLanguage = mSettings.getString("isLanguage", "en");
		
		// подключаем программно другой Context
		Resources mResources = getResources();
		Locale mLocale = new Locale(isLanguage);
		// Locale.setDefault changes the process-wide default, so later locale-dependent formatting
		// anywhere in the app follows this choice.
		Locale.setDefault(mLocale);
		Configuration mConfiguration = new Configuration();
		mConfiguration.locale = mLocale;
		// Strings are read through localResources rather than getResources(), so labels follow the
		// stored language instead of the system one.
		localResources = new Resources(mResources.getAssets(), mResources.getDisplayMetrics(), mConfiguration);
		
		// языки и шрифты
		tvAppNameAddEditProduct.setText(localResources.getString(R.string.shop_basket));
		tvAddNameAddEditProduct.setText(localResources.getString(R.string.name_shop_basket));
		tvAddQuantityAddEditProduct.setText(localResources.getString(R.string.quantity_shop_basket));
		tvAddMeasureAddEditProduct.setText(localResources.getString(R.string.measure_shop_basket));
		// "#605a5d" is the normal label colour. The error branches in onClick switch to red and
		// back to this value.
		tvAddNameAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
		tvAddQuantityAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
		tvAddMeasureAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
	
		// ресурсы для editText
		// *при редактировании EXT_ADD_EDIT равен 1
		if (PhoneShopBasket.EXT_ADD_EDIT == 1) {
			// EXT_ADD_EDIT equal to 1 means an existing item is being edited, so the fields are
			// prefilled from EXT_TEXT, EXT_COUNT and EXT_TYPE.
			etAddNameAddEditProduct.setText(PhoneShopBasket.EXT_TEXT);
			etAddQuantityAddEditProduct.setText(String.valueOf(PhoneShopBasket.EXT_COUNT));
			etAddMeasureAddEditProduct.setText(PhoneShopBasket.EXT_TYPE);
		} else {
			// Any other EXT_ADD_EDIT value is treated as adding, so all three fields start blank.
			etAddNameAddEditProduct.setText("");
			etAddQuantityAddEditProduct.setText("");
			etAddMeasureAddEditProduct.setText("");
		}

	} // onCreate
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////

	// При нажатии системной кнопки НАЗАД
	@Override
	public void onBackPressed() {
		// EXT_ADD_EDIT
		// 1: добавление или редактирование элемента
		// 0: закрыли окно добавления или редактирования эелемента
		PhoneShopBasket.EXT_ADD_EDIT = 0;
		
		finish();

		// This is called right after finish() so the closing screen slides out to the right.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	// активации кнопок
	@Override
	public void onClick(View v) {
	switch (v.getId()) {	
		// Кнопка НАЗАД
		case R.id.iibBackAddEditProduct:
			// This does the same as onBackPressed: EXT_ADD_EDIT goes to 0 before finishing, so the
			// window counts as closed rather than saved.
			PhoneShopBasket.EXT_ADD_EDIT = 0;
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;

		// Кнопка СОХРАНИТЬ
		case R.id.iibSaveAddEditProduct:
			// проверка на ошибки
			// *при 0 появится ошибка
			// EXT_COUNT is a double, so the quantity text is parsed first. For example, "2.5"
			// becomes 2.5; a blank or unparsable quantity ("1,5") leaves it null and counts as an error.
			Double count = null;
			try {count = Double.valueOf(etAddQuantityAddEditProduct.getText().toString().trim()); } catch (NumberFormatException e) {}
			if (	etAddNameAddEditProduct.getText().toString().trim().length() > 0 &&
					count != null &&
					etAddMeasureAddEditProduct.getText().toString().trim().length() > 0) {
				// Заносим данные в EXT_XXX
				PhoneShopBasket.EXT_TEXT = etAddNameAddEditProduct.getText().toString().trim();
				PhoneShopBasket.EXT_COUNT = count;
				// The measure is stored trimmed and lower-cased, so " KG " becomes "kg". The name
				// keeps its case. Saving leaves EXT_ADD_EDIT as it was; only the back paths reset
				// it to 0.
				PhoneShopBasket.EXT_TYPE = etAddMeasureAddEditProduct.getText().toString().trim().toLowerCase();
				// закрываем окно
		        finish();
		        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			} else {
				// NAME
				if (etAddNameAddEditProduct.getText().toString().trim().length() == 0) {
					// Each blank field (or a quantity that is not a number) gets a red label with its
					// "empty" text. A filled field gets its normal label back, so errors from an
					// earlier attempt clear on the next one.
					tvAddNameAddEditProduct.setTextColor(Color.RED);
					tvAddNameAddEditProduct.setText(localResources.getString(R.string.name_empty));
				} else {
					tvAddNameAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
					tvAddNameAddEditProduct.setText(localResources.getString(R.string.name_shop_basket));
				}
				// QUANTITY
				if (count == null) {
					tvAddQuantityAddEditProduct.setTextColor(Color.RED);
					tvAddQuantityAddEditProduct.setText(localResources.getString(R.string.quantity_empty));
				} else {
					tvAddQuantityAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
					tvAddQuantityAddEditProduct.setText(localResources.getString(R.string.quantity_shop_basket));
				}
				// MEASURE
				if (etAddMeasureAddEditProduct.getText().toString().trim().length() == 0) {
					tvAddMeasureAddEditProduct.setTextColor(Color.RED);
					tvAddMeasureAddEditProduct.setText(localResources.getString(R.string.measure_empty));
				} else {
					tvAddMeasureAddEditProduct.setTextColor(Color.parseColor("#605a5d"));
					tvAddMeasureAddEditProduct.setText(localResources.getString(R.string.measure_shop_basket));
				}

			} // если пусто
			break;

		} // switch
	} // onClick	
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	// при остановке активити
	@Override
	protected void onStop() {
		// Close errors are ignored so that super.onStop() is still reached.
		try {dbHelper.close(); } catch (Exception e) {}
		super.onStop();
	}

	// при уничтожении активити
	@Override
	protected void onDestroy() {
		try {System.gc(); } catch (Exception e) {}
		super.onDestroy();

	}
}
