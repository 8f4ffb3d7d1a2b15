/*
 * onCreate only passes savedInstanceState and the app's FacebookConfig instance to the inherited
 * initialize method, which does the setup.
 */
package com.ixneren.facechanger.lib;

import android.os.Bundle;

import com.ixneren.facebook.BaseFacebookLoginActivity;

public class FacebookLoginActivity extends BaseFacebookLoginActivity {

	protected static final String TAG = FacebookLoginActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, FacebookConfig.getInstance());
	}
}
