/*
 * Offers a downloadable extension pack on a title-less screen with download and cancel buttons, a
 * checkbox that shows and toggles the notification setting, and a Google +1 button. The pack
 * number is computed once in onCreate as one above the installed pack and handed to the download
 * listener. The PlusClient connects in onStart, disconnects in onStop, and is bound to the +1
 * button on every onResume. Failed connections that have a resolution are resolved through request
 * code 9000.
 */
package com.ixneren.facechanger.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.ixneren.common.android.AppInfo;
import com.ixneren.facechanger.R;

public class NewExtensionPackActivity extends Activity implements 
			ConnectionCallbacks, OnConnectionFailedListener {
	
	/**
	 * These fields are package-visible, so other classes in this package can reach them.
	 * downloadTask starts as null.
	 */
	ProgressBar progressBar;
	Button downloadButton;
	ExtensionSettings settings;
	ExtensionPackDownloadTask downloadTask = null;
	
	private PlusClient plusClient;
	private PlusOneButton plusOneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_extension_pack);
		
		// Read only here, so a pack installed while this screen is open does not change the number
		// already given to the listener.
		int nextExtensionPack = ExtensionManager.getNextExtensionPack(this);
		
		settings = ExtensionSettings.get(this);
		CheckBox notifCb = (CheckBox)findViewById(R.id.enable_notifications);
		// The state is set before the listener is attached, so loading it does not fire
		// NotificationsToggleListener.
		notifCb.setChecked(settings.notificationsEnabled);
		notifCb.setOnCheckedChangeListener(new NotificationsToggleListener(this));
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		downloadButton = (Button)findViewById(R.id.download_btn);
		downloadButton.setOnClickListener(new ExtensionPackDownloadClickListener(this, nextExtensionPack));
		
		findViewById(R.id.cancel).setOnClickListener(new ExtensionPackCancelClickListener(this));
		
		plusClient = new PlusClient.Builder(this, this, this).clearScopes().build();
		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		
		// The result stays cancelled unless later code replaces it.
		setResult(RESULT_CANCELED);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		plusClient.connect();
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
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
			    // Falls back to a plain reconnect when the resolution intent cannot be sent.
			    plusClient.connect();
			}
		}
	}
}
