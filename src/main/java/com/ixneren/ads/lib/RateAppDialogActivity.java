/*
 * Shows a title-less screen with the app's icon, three buttons whose clicks go to separate
 * listener objects, and a Google +1 button backed by a PlusClient. The client is connected in
 * onStart and disconnected in onStop, and the +1 button is bound to it and the app's URL again on
 * every onResume. A failed connection that has a resolution goes to Google Play services, and a
 * RESULT_OK reply reconnects. Each start is also reported to AdsAnalytics.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.ixneren.common.android.AppInfo;

/**
 * An activity that presents user with options to rate the app, or rather be redirect to Play Store to do it.
 *
 */
public class RateAppDialogActivity extends Activity implements ConnectionCallbacks, OnConnectionFailedListener {
	
	private PlusClient plusClient;
	private PlusOneButton plusOneButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because requesting a window feature after content has
		// been set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adslib_activity_rate_app_dialog);
		
		// This activity is both the context and both callback listeners, and clearScopes builds
		// the client without asking for any scopes.
		plusClient = new PlusClient.Builder(this, this, this).clearScopes().build();
		plusOneButton = findViewById(R.id.plus_one_button);
		
		((ImageView)findViewById(R.id.app_icon)).setImageResource(AppInfo.getIconResourceId(this));
		
		findViewById(R.id.noButton).setOnClickListener(new RateDialogNoClickListener(this));
		findViewById(R.id.laterButton).setOnClickListener(new RateDialogLaterClickListener(this));
		findViewById(R.id.rateButton).setOnClickListener(new RateDialogRateClickListener(this));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		plusClient.connect();
		
		AdsAnalytics.onRateDialogStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		plusClient.disconnect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		plusOneButton.initialize(plusClient, AppInfo.getAppUrl(this), 7);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
	}
	@Override
	public void onDisconnected() {
		
	}
	
	// 9000 is the request code used when resolving a failed Google Play services connection
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode == 9000 && responseCode == Activity.RESULT_OK) {
			plusClient.connect();
		}
		
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A failure with no resolution is ignored, and no reconnect is tried.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
			    // If the resolution intent cannot be sent, a plain reconnect is tried instead. A
			    // second failure comes back through this same method.
			    plusClient.connect();
			}
		}
	}

}
