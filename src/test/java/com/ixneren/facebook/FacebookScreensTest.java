/*
 * Tests the Facebook login, friend list and friend photo screens through static fields on the SDK
 * classes. LoginManager.account decides whether login succeeds, permissionsAsked records the
 * permissions requested, and GraphRequest.answers maps a graph path to the JSON or error its
 * request receives. signOut clears all of these before each test so that no state carries over,
 * and signIn sets a current token and the friends reply. start idles the main looper after setup,
 * so queued graph replies reach the views before any assertion.
 */
package com.ixneren.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.android.R;
import com.facebook.login.LoginManager;
import com.ixneren.facechanger.lib.FacebookLoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FacebookScreensTest {
  /**
   * Lenient JSON with bare keys and single quotes, which org.json accepts. Position 0 is Ann with
   * id 11 and position 1 is Bob with id 12.
   */
  private static final String FRIENDS = "{data:[{id:'11',name:'Ann'},{id:'12',name:'Bob'}]}";

  @Before
  public void signOut() {
    LoginManager.getInstance().logOut();
    LoginManager.account = null;
    // Cleared so the login test can compare the exact list of permissions asked for.
    LoginManager.getInstance().permissionsAsked.clear();
    GraphRequest.answers.clear();
  }

  private static void signIn() throws Exception {
    AccessToken.setCurrentAccessToken(new AccessToken("10"));
    // Without this reply the friend list has no rows to tap.
    GraphRequest.answers.put("/me/friends", new JSONObject(FRIENDS));
  }

  private static <T extends Activity> T start(Class<T> screen, Intent intent) {
    T activity = Robolectric.buildActivity(screen, intent).setup().get();
    ShadowLooper.idleMainLooper();
    return activity;
  }

  private static FacebookFriendsListActivity tapFriend(Intent intent, int position) {
    FacebookFriendsListActivity list = start(FacebookFriendsListActivity.class, intent);
    ((ListView) list.friendPickerFragment.getView()).performItemClick(null, position, position);
    return list;
  }

  private static FacebookFriendPhotoSelectionActivity photos(String friendId) {
    // Uses the same extra keys that the friend list puts in the intent it starts.
    Intent intent = new Intent().putExtra("eifud", friendId).putExtra("eifun", "Ann");
    return start(FacebookFriendPhotoSelectionActivity.class, intent);
  }

  @Test
  public void loginAsksForPhotosThenLogOutSignsOut() {
    LoginManager.account = "10";
    // With an account set, login asks only for user_photos, finishes with RESULT_OK and leaves the
    // user logged in. With no account, it finishes with RESULT_CANCELED.
    Activity login = start(FacebookLoginActivity.class, null);
    assertEquals(Collections.singletonList("user_photos"),
        LoginManager.getInstance().permissionsAsked);
    assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    assertTrue(login.isFinishing());
    assertTrue(FacebookUtil.isLoggedIn());
    FacebookUtil.logOut();
    assertFalse(FacebookUtil.isLoggedIn());

    LoginManager.account = null;
    login = start(FacebookLoginActivity.class, null);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    assertTrue(login.isFinishing());
  }

  @Test
  public void friendListReturnsPickedFriendWhenNotOpeningPhotos() throws Exception {
    signIn();
    // Setting "ixneren_facebook.eeps" to false makes the list return the tapped friend itself.
    // Position 1 gives Bob's id and name under "ixneren_facebook.efui" and
    // "ixneren_facebook.efun".
    Activity list = tapFriend(new Intent().putExtra("ixneren_facebook.eeps", false), 1);
    Intent result = shadowOf(list).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    assertEquals("12", result.getStringExtra("ixneren_facebook.efui"));
    assertEquals("Bob", result.getStringExtra("ixneren_facebook.efun"));
    assertTrue(list.isFinishing());
  }

  @Test
  public void friendListOpensPhotosAndPassesOnTheirPick() throws Exception {
    signIn();
    Activity list = tapFriend(new Intent(), 0);
    ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
    // Request code 101 is what ties the photo screen's result back to the list.
    assertEquals(101, opened.requestCode);
    assertEquals(FacebookFriendPhotoSelectionActivity.class.getName(),
        opened.intent.getComponent().getClassName());
    assertEquals("11", opened.intent.getStringExtra("eifud"));
    assertEquals("Ann", opened.intent.getStringExtra("eifun"));

    // A cancelled photo pick keeps the list open for another choice. A successful one is passed on
    // unchanged as the list's own result, and the list then finishes.
    shadowOf(list).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
    assertFalse(list.isFinishing());
    Intent picked = new Intent().setData(android.net.Uri.parse("file:/p.jpg"));
    shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, picked);
    assertEquals(picked, shadowOf(list).getResultIntent());
    assertTrue(list.isFinishing());
  }

  @Test
  public void photoScreenShowsUploadedPhotosAndReturnsTappedOne() throws Exception {
    signIn();
    // Each photo has a small picture and a large source. The grid shows both entries, and a tap
    // returns the source.
    GraphRequest.answers.put("/7/photos/uploaded", new JSONObject(
        "{data:[{picture:'file:/s1',source:'file:/l1'},{picture:'file:/s2',source:'file:/l2'}]}"));
    FacebookFriendPhotoSelectionActivity screen = photos("7");
    assertEquals(View.GONE, screen.loadingMessage.getVisibility());
    assertEquals(View.VISIBLE, screen.photoGrid.getVisibility());
    assertEquals(2, screen.photoGrid.getAdapter().getCount());
    // The result stays cancelled until a photo is tapped, so backing out returns nothing.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

    screen.photoGrid.performItemClick(null, 1, 1);
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // Position 1 returns the source of the second entry, not its picture.
    assertEquals("file:/l2", shadowOf(screen).getResultIntent().getDataString());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void errorsAndNoPhotosShowTheirMessage() throws Exception {
    signIn();
    // An error reply shows the error string filled with the error's message and hides the grid. An
    // empty data array shows the no-photos string instead.
    GraphRequest.answers.put("/7/photos/uploaded", new FacebookRequestError("boom"));
    FacebookFriendPhotoSelectionActivity screen = photos("7");
    assertEquals(screen.getString(R.string.ixneren_facebook_error, "boom"),
        screen.loadingText.getText().toString());
    assertEquals(View.GONE, screen.photoGrid.getVisibility());
    assertEquals(View.VISIBLE, screen.loadingMessage.getVisibility());

    GraphRequest.answers.put("/8/photos/uploaded", new JSONObject("{data:[]}"));
    screen = photos("8");
    assertEquals(screen.getString(R.string.ixneren_facebook_no_photos),
        screen.loadingText.getText().toString());
    assertEquals(View.GONE, screen.photoGrid.getVisibility());

    // Calls signOut directly to drop the token and all answers. Only the start of the toast is
    // compared, because the message passed to the error string is not fixed here.
    signOut();
    start(FacebookFriendsListActivity.class, new Intent());
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
        screen.getString(R.string.ixneren_facebook_error, "")));
  }
}
