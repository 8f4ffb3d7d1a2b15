/*
 * Shows a screen with buy and cancel buttons handled by separate listener objects, an action bar
 * titled from resources, and a banner that is destroyed with the activity. Start and stop are
 * reported to the shared analytics instance.
 */
package com.ixneren.facechanger.lib;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.facechanger.R;

public class BuyActivity extends AppCompatActivity { 

 	private BannerManager bannerManager;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_buy);
		
		ActionBar ab = getSupportActionBar();
		ab.show();
		ab.setTitle(R.string.get_more_things);
		
		findViewById(R.id.buy).setOnClickListener(new BuyClickListener(this));
		findViewById(R.id.cancel).setOnClickListener(new BuyCancelClickListener(this));		
		
	    bannerManager = BannerManager.create(this);
	    
	    // Sets the default result to cancelled, so leaving without a listener setting another
	    // result reports RESULT_CANCELED to the caller.
	    setResult(RESULT_CANCELED);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		AnalyticsFactory.getInstance().onActivityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsFactory.getInstance().onActivityStop(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		bannerManager.destroy();
	}


}
