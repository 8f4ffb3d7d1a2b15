// Stand-in for the Facebook SDK 3 FriendPickerFragment, a sign-in service's widget that can't run
// here: the PickerFragment of the signed-in user's friends (Graph path /me/friends).
package com.facebook.widget;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendPickerFragment extends PickerFragment<GraphUser> {
  private static final String MULTI_SELECT_BUNDLE_KEY =
      "com.facebook.widget.FriendPickerFragment.MultiSelect";

  /** Used when the fragment is recreated; its arguments come back with it. */
  public FriendPickerFragment() {
    super("/me/friends", MULTI_SELECT_BUNDLE_KEY);
  }

  public FriendPickerFragment(Bundle args) {
    this();
    setArguments(args);
  }

  @Override
  GraphUser fromJson(JSONObject json) throws JSONException {
    return new GraphUser(json.getString("id"), json.getString("name"));
  }
}
