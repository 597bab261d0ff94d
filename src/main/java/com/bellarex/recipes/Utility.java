/*
 * Static helpers for a recipe list screen: sizing a ListView to the height of its rows, turning a
 * minute count in text into an hours:minutes label, choosing a string resource that matches a
 * recipe count's word form, and choosing a state drawable from viewed, favorite and recency
 * values. The methods share no state and need no call order. Each either returns a resource id or
 * a string, or changes the layout params of the ListView passed in.
 */
package com.bellarex.recipes;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utility {
	/**
	 * Builds every adapter row, measures it and sets the list's height to the sum of the row
	 * heights plus dividers, so the whole list is laid out at once instead of scrolling inside its
	 * own bounds. With no adapter the list is left unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null)
	    {
	        return;
	    }
	    int totalHeight = 0;
	    int desiredWidth = 150;
	    for (int i = 0; i < listAdapter.getCount(); i++)
	    {
	        // Rows are created fresh with a null convertView, so each call builds one view per
	        // item; long adapters make this costly.
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
	        // Each row adds at most 150 to the total. For example, rows measuring 80, 200 and 120
	        // add 80 + 150 + 120 = 350.
	        if (listItem.getMeasuredHeight()>=150){
	        	totalHeight += 150;	
	        }
	        else{
	        	totalHeight += listItem.getMeasuredHeight();	
	        }
	        
	    }
	    // An empty adapter still gets a height of 150. The divider term below then multiplies by a
	    // count of -1, giving 150 minus one divider height.
	    if (listAdapter.getCount()==0) totalHeight = 150;
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // Dividers sit only between rows, so n rows add n - 1 divider heights. Three rows
	    // totalling 350 with a divider height of 2 give 354.
	    params.height = totalHeight
	            + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    // Setting the params alone does not re-run layout, so a layout pass is requested for the
	    // new height to take effect.
	    listView.requestLayout();
	}
	
	/**
	 * Maps a minute count given as text to an "HH:MM" label by exact string match. The matches are
	 * every multiple of 5 from 5 to 240, plus 300 and 360. Any other text, such as "7", "245",
	 * "060" or " 60", returns an empty string, as does empty input. Null input throws at length().
	 */
	public static String ConvertTimeOld(String Time){
		String strFinal = "";
        if (Time.length() > 0) {
            if (Time.compareTo("5")==0) strFinal = "00:05";
            if (Time.compareTo("10")==0) strFinal = "00:10";
            if (Time.compareTo("15")==0) strFinal = "00:15";
            if (Time.compareTo("20")==0) strFinal = "00:20";
            if (Time.compareTo("25")==0) strFinal = "00:25";
            if (Time.compareTo("30")==0) strFinal = "00:30";
            if (Time.compareTo("35")==0) strFinal = "00:35";
            if (Time.compareTo("40")==0) strFinal = "00:40";
            if (Time.compareTo("45")==0) strFinal = "00:45";
            if (Time.compareTo("50")==0) strFinal = "00:50";
            if (Time.compareTo("55")==0) strFinal = "00:55";
            if (Time.compareTo("60")==0) strFinal = "01:00";
            if (Time.compareTo("65")==0) strFinal = "01:05";
            if (Time.compareTo("70")==0) strFinal = "01:10";
            if (Time.compareTo("75")==0) strFinal = "01:15";
            if (Time.compareTo("80")==0) strFinal = "01:20";
            if (Time.compareTo("85")==0) strFinal = "01:25";
            if (Time.compareTo("90")==0) strFinal = "01:30";
            if (Time.compareTo("95")==0) strFinal = "01:35";
            if (Time.compareTo("100")==0) strFinal = "01:40";
            if (Time.compareTo("105")==0) strFinal = "01:45";
            if (Time.compareTo("110")==0) strFinal = "01:50";
            if (Time.compareTo("115")==0) strFinal = "01:55";
            if (Time.compareTo("120")==0) strFinal = "02:00";
            if (Time.compareTo("125")==0) strFinal = "02:05";
            if (Time.compareTo("130")==0) strFinal = "02:10";
            if (Time.compareTo("135")==0) strFinal = "02:15";
            if (Time.compareTo("140")==0) strFinal = "02:20";
            if (Time.compareTo("145")==0) strFinal = "02:25";
            if (Time.compareTo("150")==0) strFinal = "02:30";
            if (Time.compareTo("155")==0) strFinal = "02:35";
            if (Time.compareTo("160")==0) strFinal = "02:40";
            if (Time.compareTo("165")==0) strFinal = "02:45";
            if (Time.compareTo("170")==0) strFinal = "02:50";
            if (Time.compareTo("175")==0) strFinal = "02:55";
            if (Time.compareTo("180")==0) strFinal = "03:00";
            if (Time.compareTo("185")==0) strFinal = "03:05";
            if (Time.compareTo("190")==0) strFinal = "03:10";
            if (Time.compareTo("195")==0) strFinal = "03:15";
            if (Time.compareTo("200")==0) strFinal = "03:20";
            if (Time.compareTo("205")==0) strFinal = "03:25";
            if (Time.compareTo("210")==0) strFinal = "03:30";
            if (Time.compareTo("215")==0) strFinal = "03:35";
            if (Time.compareTo("220")==0) strFinal = "03:40";
            if (Time.compareTo("225")==0) strFinal = "03:45";
            if (Time.compareTo("230")==0) strFinal = "03:50";
            if (Time.compareTo("235")==0) strFinal = "03:55";
            if (Time.compareTo("240")==0) strFinal = "04:00";
            if (Time.compareTo("300")==0) strFinal = "05:00";
            if (Time.compareTo("360")==0) strFinal = "06:00";
        }
		return strFinal;
	}
	
	/**
	 * Returns a string resource id whose wording fits the grammatical form of the count. The
	 * counts 0 to 4 each have their own entry and 5 to 20 share mult_recipes. Negative counts
	 * match no branch and return the zero_recipes default held in iTrans.
	 */
	public static int GetDescRecipes(int iCountRecipes){
		int iTrans = R.string.zero_recipes;
		if (iCountRecipes==0) return R.string.zero_recipes;
		if (iCountRecipes==1) return R.string.one_recipes;
		if (iCountRecipes==2) return R.string.two_recipes;
		if (iCountRecipes==3) return R.string.three_recipes;
		if (iCountRecipes==4) return R.string.four_recipes;
		if (iCountRecipes>=5 && iCountRecipes<=20) return R.string.mult_recipes;
		
		if (iCountRecipes>=21){
			String sCountRecipes = String.valueOf(iCountRecipes);
			// Above 20 the last decimal digit picks the word form, except that endings 11 to 14 take
			// mult_recipes. For example, 21 and 101 give x_one_recipes, 23 gives three_recipes, 27
			// and 112 give mult_recipes. A last digit of 0, as in 30, matches nothing and returns
			// zero_recipes.
			if (iCountRecipes%100>=11 && iCountRecipes%100<=14) return R.string.mult_recipes;
			// Reads the last decimal character as a digit, which for a positive count equals
			// iCountRecipes % 10. For 1234 it reads 4, and since 34 is outside 11 to 14 the result
			// is four_recipes.
			int iCount = Integer.parseInt(sCountRecipes.substring(sCountRecipes.length()-1, sCountRecipes.length()));
			if (iCount==1) return R.string.x_one_recipes;
			if (iCount==2) return R.string.two_recipes;
			if (iCount==3) return R.string.three_recipes;
			if (iCount==4) return R.string.four_recipes;
			if (iCount>=5 && iCount<=9) return R.string.mult_recipes;
		}
		
		
		return iTrans;
	}
	
	/**
	 * Returns a drawable id from three inputs: a viewed value (0 or 1), a favorite level (0 to 3),
	 * and whether the add date falls within the last 90 days. sType "H" selects the state_h
	 * variants and "V" selects the others. Values outside those ranges, or any other sType, reach
	 * the neutral fallback at the end.
	 */
	public static int GetState(int iViewRecipes, int iFavoriteRecipes, String sDateAddRecId, String sType){
		/**
		 * Счетчик
		 * 0
		 * + - если входит в избранное
		 * + - если в последние 90 дней
		 * + - если просмотрен
		 */
		try{
			Calendar sDate90 = Calendar.getInstance();
        	// The cutoff is the current moment moved back 90 calendar days.
        	sDate90.add(Calendar.DATE, -90);
            SimpleDateFormat FormatDate = new SimpleDateFormat("yyyyMMdd");
            
            int iNewRecipes = 0;
            try{
            	// An empty date leaves the recipe counted as not new. Unparsable text, or a null
            	// date that throws at length(), is caught below with the same result.
            	if (sDateAddRecId.length()>0) {
            		Date dateX = FormatDate.parse(sDateAddRecId);
    	        	// Formatting the cutoff and parsing it back with "yyyyMMdd" drops the time of
    	        	// day, so both sides are midnight dates. The >= comparison then counts a
    	        	// recipe added on the cutoff day itself as new.
    	        	Date dateY = FormatDate.parse(FormatDate.format(sDate90.getTime()));
    	        	if (dateX.compareTo(dateY)>=0) iNewRecipes = 1; else iNewRecipes = 0;
            	}
            	
            }
            catch(Exception ex1){
            	iNewRecipes = 0;
            }
            
			// Each block below handles one combination of the three values and returns only when
			// sType is "H" or "V". For example, viewed 1, favorite 2, not new and "V" returns
			// state8_2.
			if (iViewRecipes==0 && iFavoriteRecipes==0 && iNewRecipes==0){
				if (sType.compareTo("H")==0) return R.drawable.state_h1;
				if (sType.compareTo("V")==0) return R.drawable.state1;
			}
			if (iViewRecipes==0 && iFavoriteRecipes==0 && iNewRecipes==1){
				if (sType.compareTo("H")==0) return R.drawable.state_h2;
				if (sType.compareTo("V")==0) return R.drawable.state2;
			}
			if (iViewRecipes==0 && iFavoriteRecipes==1 && iNewRecipes==1){
				if (sType.compareTo("H")==0) return R.drawable.state_h3_1;
				if (sType.compareTo("V")==0) return R.drawable.state3_1;
			}
			if (iViewRecipes==0 && iFavoriteRecipes==2 && iNewRecipes==1){
				if (sType.compareTo("H")==0) return R.drawable.state_h3_2;
				if (sType.compareTo("V")==0) return R.drawable.state3_2;
			}
			if (iViewRecipes==0 && iFavoriteRecipes==3 && iNewRecipes==1){
				if (sType.compareTo("H")==0) return R.drawable.state_h3_3;
				if (sType.compareTo("V")==0) return R.drawable.state3_3;
			}
			if (iViewRecipes==0 && iFavoriteRecipes==1 && iNewRecipes==0){
				if (sType.compareTo("H")==0) return R.drawable.state_h4_1;
				if (sType.compareTo("V")==0) return R.drawable.state4_1;
			}
			if (iViewRecipes==0 && iFavoriteRecipes==2 && iNewRecipes==0){
				if (sType.compareTo("H")==0) return R.drawable.state_h4_2;
				if (sType.compareTo("V")==0) return R.drawable.state4_2;
			}
			if (iViewRecipes==0 && iFavoriteRecipes==3 && iNewRecipes==0){
				if (sType.compareTo("H")==0) return R.drawable.state_h4_3;
				if (sType.compareTo("V")==0) return R.drawable.state4_3;
			}
			if (iViewRecipes==1 && iFavoriteRecipes==0 && iNewRecipes==0){
				if (sType.compareTo("H")==0) return R.drawable.state_h5;
				if (sType.compareTo("V")==0) return R.drawable.state5;
			}
			if (iViewRecipes==1 && iFavoriteRecipes==0 && iNewRecipes==1){
				if (sType.compareTo("H")==0) return R.drawable.state_h6;
				if (sType.compareTo("V")==0) return R.drawable.state6;
			}
			if (iViewRecipes==1 && iFavoriteRecipes==1 && iNewRecipes==1){
				if (sType.compareTo("H")==0) return R.drawable.state_h7_1;
				if (sType.compareTo("V")==0) return R.drawable.state7_1;
			}
			if (iViewRecipes==1 && iFavoriteRecipes==2 && iNewRecipes==1){
				if (sType.compareTo("H")==0) return R.drawable.state_h7_2;
				if (sType.compareTo("V")==0) return R.drawable.state7_2;
			}
			if (iViewRecipes==1 && iFavoriteRecipes==3 && iNewRecipes==1){
				if (sType.compareTo("H")==0) return R.drawable.state_h7_3;
				if (sType.compareTo("V")==0) return R.drawable.state7_3;
			}
			if (iViewRecipes==1 && iFavoriteRecipes==1 && iNewRecipes==0){
				if (sType.compareTo("H")==0) return R.drawable.state_h8_1;
				if (sType.compareTo("V")==0) return R.drawable.state8_1;
			}
			if (iViewRecipes==1 && iFavoriteRecipes==2 && iNewRecipes==0){
				if (sType.compareTo("H")==0) return R.drawable.state_h8_2;
				if (sType.compareTo("V")==0) return R.drawable.state8_2;
			}
			if (iViewRecipes==1 && iFavoriteRecipes==3 && iNewRecipes==0){
				if (sType.compareTo("H")==0) return R.drawable.state_h8_3;
				if (sType.compareTo("V")==0) return R.drawable.state8_3;
			}
			
			// This fallback is reached by unmatched combinations, such as viewed 2 or favorite 4,
			// and by any sType other than "H" or "V". It returns state_h0 for "H" and state0
			// otherwise.
			if (sType.compareTo("H")==0) return R.drawable.state_h0;
			return R.drawable.state0;
		}
		catch(Exception ex){
			// An exception in the outer block ends in the same neutral drawables as the fallback
			// above.
			if (sType.compareTo("H")==0) return R.drawable.state_h0;
			return R.drawable.state0;
		}
		
	}
	
}
