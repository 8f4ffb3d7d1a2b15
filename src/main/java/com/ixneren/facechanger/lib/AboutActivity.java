/*
 * Shows the about screen: the app version, a support tag that is filled in once the device id
 * arrives, and links to credits and terms. Two hidden gestures are attached to it. Seven taps on
 * the version text run the periodic task service at once, and seven taps on the title open a
 * prompt whose text is executed as a command. onStart and onStop report the screen to analytics.
 */
package com.ixneren.facechanger.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.DeviceId;
import com.ixneren.common.android.InputDialog;
import com.ixneren.facechanger.R;
import com.ixneren.photosuite.editor.debugging.PhotosuiteCommandExecutor;
import com.ixneren.photosuite.jobs.PeriodicTaskService;

public class AboutActivity extends AppCompatActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String buildInfo = "Version " + AndroidUtil.getVersionName(this);

		final TextView userInfo = findViewById(R.id.user_info);
		// Shown until DeviceId delivers the id, which can happen after onCreate has returned.
		userInfo.setText("Support tag: ...");

		DeviceId.get(this, new Callbacks.Callback<String>() {
			@Override
			public void onResult(String id) {
				userInfo.setText("Support tag: " + id);
			}
		});

		final TextView buildInfoText = findViewById(R.id.build_info);
		buildInfoText.setText(buildInfo);

		buildInfoText.setOnClickListener(new View.OnClickListener() {
			// The count lives in this listener, so it starts again from zero whenever the activity
			// is re-created.
			int clicks = 0;
			@Override
			public void onClick(View view) {
				clicks++;
				// The count resets on the seventh tap, so every further seven taps trigger the
				// action again.
				if (clicks >= 7) {
					clicks = 0;
					PeriodicTaskService.start(AboutActivity.this, PeriodicTaskService.Run.IMMEDIATELY);
					Toast.makeText(AboutActivity.this, "I heard you.", Toast.LENGTH_LONG).show();
				}
			}
		});

		findViewById(R.id.app_title).setOnClickListener(new View.OnClickListener() {
			int count = 0;
			@Override
			public void onClick(View view) {
				count++;
				if(count == 7) {
					showQuestDialog();
					count =0;
				}
			}
		});

		findViewById(R.id.credits).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openCredits();
			}
		});
		findViewById(R.id.terms_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openTerms();
			}
		});
	}

	private void showQuestDialog() {
		InputDialog.show(this, "What is your quest?", new Callbacks.Callback<String>() {
			@Override
			public void onResult(String quest) {
				try {
					// Input that the executor rejects with IllegalArgumentException gets a reply
					// toast instead of an exception.
					PhotosuiteCommandExecutor.execute(AboutActivity.this, quest);
				} catch (IllegalArgumentException iae) {
					Toast.makeText(AboutActivity.this, "Your wish is my command.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	protected void openCredits() {
		startActivity(new Intent(this, CreditsActivity.class));
	}

	protected void openTerms() {
		startActivity(new Intent(this, TermsActivity.class));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		// Analytics is told about the start before super.onStart, and about the stop before
		// super.onStop.
		AnalyticsFactory.getInstance().onActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AnalyticsFactory.getInstance().onActivityStop(this);
		super.onStop();
	}
}
