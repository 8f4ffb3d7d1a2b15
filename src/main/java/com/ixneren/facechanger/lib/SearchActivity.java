/*
 * Lets the user type an image query, runs it in a SearchTask with a searcher chosen by experiment
 * variant, and shows results in a grid through SearchResultAdapter, which addResult appends to.
 * Picking a result stores its bitmap in SelectedSearchResult, opens DrawActivity for a new drawing
 * and finishes this screen. Result bitmaps are recycled whenever results are cleared: before each
 * query and on the clear button. Analytics is told of start and stop, and the banner is destroyed
 * with the activity.
 */
package com.ixneren.facechanger.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.search.AlternativeImageSearcher;
import com.ixneren.common.android.search.DefaultImageSearcher;
import com.ixneren.common.android.search.ImageSearcher;
import com.ixneren.facechanger.R;

public class SearchActivity extends AppCompatActivity {
	EditText queryField;
	ProgressBar progressBar;
	
	/**
	 * Holds the last non-empty query, is reset to "" by clearQuery, and is set to null in
	 * onDestroy.
	 */
	String currentQuery;
	
	AbsListView.LayoutParams itemLayoutParams;
	TextView errorMessage;
	
	private BannerManager bannerManager;
    SearchResultAdapter resultAdapter;
    int selectedIndex = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.show();
        
    	queryField = (EditText) findViewById(R.id.query);
    	queryField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {		
				// Returning true consumes every editor action, whatever its actionId, so any
				// action key starts the search.
				runQuery();
				return true;
			}
		});
    	
    	errorMessage = (TextView) findViewById(R.id.search_error_message);
    	
    	ImageButton button;
    	button = (ImageButton) findViewById(R.id.run_query);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runQuery();
			}
		});
    	
    	button = (ImageButton) findViewById(R.id.clear_query);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearQuery();
			}
		});
    	
    	GridView gridView = (GridView) findViewById(R.id.gridview);
    	resultAdapter = new SearchResultAdapter(this, this);
        gridView.setAdapter(resultAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onResultSelected(position);
			}
        });
    	
    	progressBar = (ProgressBar) findViewById(R.id.search_progress);
    	progressBar.setVisibility(View.GONE);
    	
    	// getDimension returns pixels as a float, and the cast truncates it, so 120.7 becomes 120.
    	// The same value serves as both width and height, which makes each item square.
    	int itemSize = (int) getResources().getDimension(R.dimen.search_result_width);
    	itemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
    	
    	bannerManager = BannerManager.create(this);
    }
    
    void runQuery() {
    	// Old results are cleared and their bitmaps recycled even when the new query is empty. An
    	// empty submit therefore just empties the grid and changes nothing else.
    	clearResults();
    	String query = queryField.getText().toString();
    	if (query.length() > 0) {
    		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
    				.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
    		currentQuery = query;
    		progressBar.setVisibility(View.VISIBLE);
    		// Experiment variant "b" searches with the alternative searcher
    		ImageSearcher searcher = ExperimentConfig.get(this).variant.equals("b")
    				? new AlternativeImageSearcher() : new DefaultImageSearcher();
    		// The query is passed as a one-element array, which is the varargs form that execute
    		// takes.
    		new SearchTask(this, searcher).execute(new String[] { query });
    		// The tip is hidden only once a real search has started.
    		findViewById(R.id.search_tip).setVisibility(View.GONE);
    	}
    }
    
    void onResultSelected(int position) {
    	// The bounds check skips stale positions. For example, position 3 is ignored when the
    	// adapter now holds 3 items.
    	if (position >= 0 && position < resultAdapter.getCount()) {
    		SearchResult result = resultAdapter.getItem(position);
    		if (result != null) {
    			// The bitmap is handed over through SelectedSearchResult, not through the intent.
    			SelectedSearchResult.getInstance().setBitmap(result.bitmap);
    			Intent intent = new Intent(this, DrawActivity.class);
    			intent.putExtra("path", "*sel*");
    			// Each selection gets a freshly generated drawing id.
    			intent.putExtra("did", Files.newDrawingId(this));
    			intent.putExtra("new", true);
    			startActivity(intent);
    			// Finishing means that going back from DrawActivity skips this screen.
    			finish();
    		}
    	}
    }
    
    void addResult(SearchResult result) {
    	resultAdapter.add(result);
    }
    
    void clearQuery() {
    	clearResults();
    	queryField.setText("");
    	// Unlike onDestroy, clearing leaves the query as an empty string rather than null.
    	currentQuery = "";
    	progressBar.setVisibility(View.GONE);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Paired with onActivityStop in onStop, so analytics sees each visible period.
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
    	currentQuery = null;
    	bannerManager.destroy();
    }
    
    final void clearResults() {
    	// Each item and its bitmap must be non-null here, or the copy loop or the recycle loop
    	// throws. The bitmaps are copied out first, then the adapter is emptied, and only then are
    	// they recycled, so the grid never holds a recycled bitmap. With 3 results, the array gets
    	// 3 entries, the adapter is cleared, and 3 recycles follow.
    	if (resultAdapter.getCount() > 0) {
			Bitmap[] bitmaps = new Bitmap[resultAdapter.getCount()];
			for (int i=0;i<bitmaps.length;i++) {
				bitmaps[i] = resultAdapter.getItem(i).bitmap;
			}
			
			resultAdapter.clear();
			
			for (int i=0;i<bitmaps.length;i++) {
				bitmaps[i].recycle();
			}
		}
    }
}
