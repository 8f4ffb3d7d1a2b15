/*
 * Promotes the collage maker app with a sample collage that slides to a newly rendered one every 7
 * seconds while the activity is visible. The runnable renders a new sample, slides sampleView out
 * to the left while incomingView slides in from the right, and then moves the bitmap into
 * sampleView. It then reposts itself, and the visible flag set in onStart and cleared in onStop
 * ends the chain. The download button or a tap on the content opens the store with the referrer
 * source and finishes; cancel only finishes.
 */
package com.ixneren.facechanger.lib;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.CommonAnalyticsConstants;
import com.ixneren.facechanger.R;

public class CollageMakerPromoActivity extends AppCompatActivity {

	private CollageMaker collageMaker;
	private ImageView sampleView;
	private ImageView incomingView;

	private CommonAnalyticsConstants.ReferrerSource referrerSource;
	
	private Handler handler = new Handler();
	private boolean visible = false;
	private Runnable animationRunnable = new Runnable() {
		
		@Override
		public void run() {
			// visible is false between onStop and onStart. Returning here ends the chain, and
			// onStart starts it again.
			if (!visible) {
				return;
			}
			int size = (int)getResources().getDimension(R.dimen.collage_maker_sample_size);
			final Bitmap newSampleBitmap = collageMaker.renderSampleCollage(size);
			if (!visible) {
				return;
			}			
			incomingView.setImageBitmap(newSampleBitmap);
			
            // The outgoing view moves from its position to one full width to the left.
            TranslateAnimation anim = new TranslateAnimation(0, -sampleView.getWidth(),
                    0, 0);
            anim.setDuration(300);

            // The incoming view starts one full width to the right and ends in place.
            TranslateAnimation animTo = new TranslateAnimation(sampleView.getWidth(), 0,
                    0, 0);
            animTo.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					sampleView.setImageBitmap(newSampleBitmap);
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hands the new bitmap to sampleView and hides incomingView, so the next cycle
					// starts from a single visible view.
					sampleView.setImageBitmap(newSampleBitmap);
					incomingView.setVisibility(View.GONE);
				}
			});
            animTo.setDuration(300);

            sampleView.startAnimation(anim);
            
            
            incomingView.setVisibility(View.VISIBLE);
            incomingView.startAnimation(animTo);
			
			// Reposts itself, giving one slide roughly every 7000 ms plus the time spent
			// rendering.
			handler.postDelayed(animationRunnable, 7000);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collage_maker_promo);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		// This default is used when the intent carries no "source" extra.
		referrerSource = CommonAnalyticsConstants.ReferrerSource.DOC_LIST;
		if (getIntent() != null && getIntent().hasExtra("source")) {
			String source = getIntent().getStringExtra("source");
			referrerSource = CommonAnalyticsConstants.ReferrerSource.fromString(source);
		}
		
		findViewById(R.id.download).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStore();
				finish();
			}
		});
		
		findViewById(R.id.content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStore();
				finish();
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		sampleView = (ImageView) findViewById(R.id.sample);
		incomingView = (ImageView) findViewById(R.id.incoming);
		int size = (int)getResources().getDimension(R.dimen.collage_maker_sample_size);
		
		collageMaker = new CollageMaker(this);
		// The first sample is shown at once, without animation.
		sampleView.setImageBitmap(collageMaker.renderSampleCollage(size));
		handler.postDelayed(animationRunnable, 7000);
	}

	private void openStore() {
		AndroidUtil.openAppInStore(this, referrerSource, CollageMaker.COLLAGE_MAKER_PACKAGE);
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsFactory.getInstance().onActivityStart(this);
		visible = true;
		// Removes the post made in onCreate or an earlier start, so only one pending runnable
		// exists after each start.
		handler.removeCallbacks(animationRunnable);
		handler.postDelayed(animationRunnable, 7000);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsFactory.getInstance().onActivityStop(this);
		visible = false;
	}
		
}
