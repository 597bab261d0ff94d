// Stands in for the Google Mobile Ads banner AdView: a View that draws nothing and never loads a banner,
// so onAdLoaded is never called and the app keeps its banner containers hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void destroy() {
	}
}
