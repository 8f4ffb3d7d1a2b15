package com.ixneren.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookException;
import com.facebook.android.R;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.ixneren.ads.lib.BannerManager;

import java.util.List;

/**
 * An activity the let's the user select a friend from Facebook, and returns the selected friend's user ID and name,
 * or launches {@link FacebookFriendPhotoSelectionActivity} and return the result therefrom.
 * 
 */
public class FacebookFriendsListActivity extends AppCompatActivity {

	public static final String TAG = FacebookFriendsListActivity.class.getSimpleName();
	
    FriendPickerFragment friendPickerFragment;
    
    private BannerManager bannerManager;
    private boolean launchForResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ixneren_facebook_friend_list);

        // With the extra missing, the default is true, so the picked friend goes on to
        // FacebookFriendPhotoSelectionActivity instead of being returned directly.
        launchForResult = getIntent().getBooleanExtra("ixneren_facebook.eeps", true);
        
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.ixneren_facebook_select_friend);
        ab.show();
        
        bannerManager = BannerManager.create(this);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the picker. Adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            // First time, set up the fragment
            final Bundle args = new Bundle();
            // Single selection means handleSelectedFriends only ever needs the first entry.
            args.putBoolean("com.facebook.widget.FriendPickerFragment.MultiSelect", false);
            friendPickerFragment = new FriendPickerFragment(args);

            friendPickerFragment.setShowTitleBar(false);
            fm.beginTransaction().add(R.id.friend_picker_fragment, 
                    friendPickerFragment).commit();
 
        } else {
            // Re-attach to the fragment after rotation
            friendPickerFragment = (FriendPickerFragment) 
                fm.findFragmentById(R.id.friend_picker_fragment);

        }

        // Listeners are attached on both paths because they are not kept with a restored fragment,
        // and they refer to this activity instance.
        friendPickerFragment.setOnErrorListener(new FriendPickerFragment.OnErrorListener() {
            @Override
            public void onError(PickerFragment<?> fragment, FacebookException error) {
                showError(error); 
            }
        });
        friendPickerFragment.setOnSelectionChangedListener(new FriendPickerFragment.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(PickerFragment<?> fragment) {
            	handleSelectedFriends(friendPickerFragment.getSelection());
            }
        });
    }

    private void showError(Exception ex) {
    	Toast.makeText(this, getString(R.string.ixneren_facebook_error, ex.getMessage()), Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        bannerManager.destroy();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
		try {
			// Data is reloaded on every start. A failure shows a toast instead of ending the
			// activity.
			friendPickerFragment.loadData(false);
		} catch (Exception e) {
			showError(e);
		}
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    
    protected final void handleSelectedFriends(List<GraphUser> selectedFriends) {
		// An empty or null selection, such as a cleared pick, is ignored.
		if ((selectedFriends == null) || (selectedFriends.isEmpty())) {
			return;
		}
		
		GraphUser selectedFriend = selectedFriends.get(0);

		// The two modes use different extra keys. The direct result carries
		// ixneren_facebook.efui/efun, and FacebookFriendPhotoSelectionActivity receives eifud/eifun.
		if (launchForResult) {
			Intent intent = new Intent(FacebookFriendsListActivity.this, FacebookFriendPhotoSelectionActivity.class);
			intent.putExtra("eifud", selectedFriend.getId());
			intent.putExtra("eifun", selectedFriend.getName());					
			// Request code 101 must match the check in onActivityResult.
			startActivityForResult(intent, 101);
		} else {
			Intent intent = new Intent();
			intent.putExtra("ixneren_facebook.efui", selectedFriend.getId());
			intent.putExtra("ixneren_facebook.efun", selectedFriend.getName());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled FacebookFriendPhotoSelectionActivity leaves this list open so another friend can be
    	// picked. A successful result is forwarded as is.
    	if ((requestCode == 101) && (resultCode == Activity.RESULT_OK)) {
        	setResult(Activity.RESULT_OK,data);
    		finish();
    	}
    }

}
