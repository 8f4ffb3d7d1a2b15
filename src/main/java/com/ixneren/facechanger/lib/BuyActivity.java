package com.ixneren.facechanger.lib;

import android.os.Bundle;
import android.view.View;

import com.ixneren.ads.lib.AdBanner;
import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.AnalyticsHolder;

public class BuyActivity extends android.support.v7.a.f { 

 	private View adView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_buy);
		
		android.support.v7.a.a_2 ab = n.b();
		ab.a();
		ab.a(R.string.get_more_things);
		
		findViewById(R.id.buy).setOnClickListener(new BuyClickListener(this));
		findViewById(R.id.cancel).setOnClickListener(new BuyCancelClickListener(this));		
		
	    adView = AdBanner.create(this);
	    
	    // The result defaults to cancelled, so leaving with back reports a cancel. Any later
	    // setResult replaces it.
	    setResult(RESULT_CANCELED);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Analytics start and stop are paired with onStart and onStop.
		AnalyticsHolder.analytics.activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Analytics.activityStop(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Releases the banner created in onCreate.
		AdBanner.destroy(adView);
	}


}
