package com.ixneren.photosuite.drawer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.facechanger.R;

/** Presents the second face app; "get" opens its store page. Extra "source": who sent the user. */
public class FaceChanger2PromoActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photosuite_fc2_promo);
    AnalyticsFactory.getInstance().logEvent("fc2_promo_shown", getIntent().getStringExtra("source"));
    findViewById(R.id.download).setOnClickListener(v -> {
      startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse(AndroidUtil.getMarketUrl(IxnerenAppInfo.FACE_CHANGER2.getPackageName()))));
      finish();
    });
  }
}
