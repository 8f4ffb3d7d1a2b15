/*
 * Shows the bundled credits.html asset in a WebView and reports start and stop to analytics. The
 * HTML is read fully into a string before it is loaded. A read failure is rethrown as a
 * RuntimeException, and the stream is closed in finally.
 */
package com.ixneren.facechanger.lib;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.common.FileUtil;
import com.ixneren.common.IoUtil;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.facechanger.R;

import java.io.IOException;
import java.io.InputStream;

public class CreditsActivity extends AppCompatActivity {
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_credits);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
    WebView webview = (WebView) findViewById(R.id.webview);

    // Stays null if opening the asset throws.
    InputStream is = null;
    try {
      is = getAssets().open("credits.html");
      String data = FileUtil.readStreamAsString(is);
      webview.loadData(data, "text/html", null);
      
    } catch (IOException e) {
      // A missing or unreadable credits file makes the activity fail during creation.
      throw new RuntimeException(e);
    } finally {
      IoUtil.closeSilently(is);
    }
  }

  @Override
  protected void onStart() {
    AnalyticsFactory.getInstance().onActivityStart(this);
    super.onStart();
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
  protected void onStop() {
    AnalyticsFactory.getInstance().onActivityStop(this);
    super.onStop();
  }
}
