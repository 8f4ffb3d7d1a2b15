/*
 * Shows a grid of photos from one friend's album, identified by two string extras on the launching
 * intent. onCreate binds a FriendPhotoAdapter over the shared photos list and hides the grid
 * behind a loading message. It then starts a FriendPhotoLoadTask with that adapter and the album
 * id. postUiUpdate lets other code queue a UiUpdateRunnable on the handler's thread. The activity
 * result stays canceled unless something else sets it.
 */
package com.ixneren.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.android.R;
import com.ixneren.ads.lib.BannerManager;

import java.util.ArrayList;
import java.util.List;

public class FacebookFriendPhotoSelectionActivity extends AppCompatActivity {
	protected static final String TAG = FacebookFriendPhotoSelectionActivity.class.getSimpleName();
	
	/**
	 * The same list instance is handed to FriendPhotoAdapter in onCreate.
	 */
	List<String> photos = new ArrayList<String>();
	List<String> pendingPhotos = new ArrayList<String>();
	String friendId, albumId;
	GridView photoGrid;
	View loadingProgress;
	TextView loadingText;
	View loadingMessage;
	private BannerManager bannerManager;
	
	/**
	 * Created during field initialization, so it is bound to the thread that constructs the
	 * activity, which for an Android activity is the main thread.
	 */
	Handler handler = new Handler();
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixneren_facebook_friend_photo_selection);
        
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.ixneren_facebook_select_image);
        ab.show();
        
        // The launching intent must carry extras, because getExtras() returns null otherwise and
        // this line throws.
        friendId = getIntent().getExtras().getString("eifud");
        albumId = getIntent().getExtras().getString("eifun");
        
        bannerManager = BannerManager.create(this);
        
        photoGrid = findViewById(R.id.gridview);
        photoGrid.setOnItemClickListener(new FriendPhotoClickListener(this));
        
        loadingMessage = findViewById(R.id.loading_message);
        loadingProgress = findViewById(R.id.loading_progress);
        loadingText = findViewById(R.id.loading_text);
        
        FriendPhotoAdapter friendPhotoAdapter = new FriendPhotoAdapter(this, photos);
        photoGrid.setAdapter(friendPhotoAdapter);   
        
        // The grid stays hidden behind the loading message while the photos load.
        photoGrid.setVisibility(View.GONE);
        loadingMessage.setVisibility(View.VISIBLE);
        loadFriendPhotos(friendId, albumId);
        
        // If the user leaves without choosing, the caller receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
	}
    
    private void loadFriendPhotos(String friendId, String folderId) {
    	loadingProgress.setVisibility(View.VISIBLE);
    	// The cast relies on onCreate having set a FriendPhotoAdapter on the grid before this
    	// call.
    	new FriendPhotoLoadTask(this, (FriendPhotoAdapter) photoGrid.getAdapter(), folderId).load(friendId);
    }

    // Runs the UI update on the thread that created the handler
    void postUiUpdate() {
    	handler.post(new UiUpdateRunnable(this));
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the banner added in onCreate.
		bannerManager.destroy();
	}
}
