/*
 * Shows a web page whose address comes from the remote config key fcTermsUrl, with a loading view
 * over it. The WebViewClient keeps navigation inside the view and toggles the loading view as each
 * page starts, finishes or fails.
 */
package com.ixneren.facechanger.lib;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.facechanger.R;

public class TermsActivity extends AppCompatActivity {
    private View loadingView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        
        loadingView = findViewById(R.id.loading);
        
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load tapped links itself instead of handing
                // them to another app.
                return false;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the indicator on error as well, so a failed load does not leave it
                // showing.
                loadingView.setVisibility(View.GONE);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown again for each new page, including links followed inside the view.
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        // The URL is read at creation time, so a config change applies only the next time the
        // screen opens.
        String termsUrl = RemoteConfigProviderFactory.getInstance().getString("fcTermsUrl");
        webView.loadUrl(termsUrl);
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
        AnalyticsFactory.getInstance().onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsFactory.getInstance().onActivityStop(this);
        super.onStop();
    }
    
}
