/*
 * Small helpers around the Facebook SDK: a login check, a logout, a holder for profile fields, and
 * an abstract request that lists a user's uploaded photos. UserImageListRequest sends an
 * asynchronous Graph API GET and turns the JSON reply into calls to its abstract hooks, which
 * subclasses implement.
 */
package com.ixneren.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.ixneren.common.Proguard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {

  public static abstract class UserImageListRequest {
    protected static final String TAG = UserImageListRequest.class.getSimpleName();


    /**
     * Requests /{id}/photos/uploaded with only the source and picture fields, using the SDK's
     * current access token.
     */
    public void fetchUploadedPhotos(String id, String accessToken) {
      Bundle params = new Bundle();
      params.putString("fields", "source,picture");

      GraphRequest.Callback callback =
          new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
              // Order of hooks: an API error leads to onError; an empty data array leads to
              // onNoPhotos; otherwise onPhoto is called once per entry, with picture as the small
              // url and source as the large one. onComplete follows each of these paths.
              try {
                JSONArray results = null;
                if (response.getError() == null) {
                  results = response.getJSONObject().getJSONArray("data");
                  if (results.length() == 0) {
                    onNoPhotos();
                  } else {
                    for (int i = 0; i < results.length(); i++) {
                      JSONObject result = results.getJSONObject(i);
                      onPhoto(result.getString("picture"),
                          result.getString("source"));
                    }
                  }
                } else {
                  onError(response.getError().getErrorMessage());
                }
              } catch (JSONException e) {
                // If parsing fails partway through the array, the earlier entries have already
                // reached onPhoto, so a subclass can receive photos and then an error.
                onError(e.getLocalizedMessage());
              }
              onComplete();
            }
          };


      GraphRequest request = new
          GraphRequest(AccessToken.getCurrentAccessToken(),
          "/" + id + "/photos/uploaded",
          params,
          HttpMethod.GET,
          callback);

      request.executeAsync();
    }


    /**
     * Called when the there was an error fetching photos.
     */
    public abstract void onError(String errorMessage);


    /**
     * Called when a small and large url pointing to a photo is received.
     */
    public abstract void onPhoto(String smallUrl, String largeUrl);

    /**
     * Called when the request has finished, whether it succeeded or not.
     */
    public abstract void onComplete();

    /**
     * Called if there are no photos, and no errors.
     */
    public abstract void onNoPhotos();
  }


  /**
   * True whenever the SDK holds a current access token.
   */
  public static boolean isLoggedIn() {
    return AccessToken.getCurrentAccessToken() != null;
  }


  public static void logOut() {
    LoginManager.getInstance().logOut();
  }

  public static class UserData implements Proguard.Keep {
    private String id;
    private String gender;
    private String email;
    private String displayName;
    private String birthday;
    private String ageRange;
    private String timeZone;
    private String currency;

    /**
     * The arguments come in a different order from the fields: display name is second and email
     * third, both before gender.
     */
    public UserData(String id, String displayName, String email, String gender, String birthday, String ageRange, String timeZone, String currency){
      this.id = id;
      this.displayName = displayName;
      this.email = email;
      this.gender = gender;
      this.birthday = birthday;
      this.ageRange = ageRange;
      this.timeZone = timeZone;
      this.currency = currency;
    }

    public String getAgeRange() {
      return ageRange;
    }

    public String getBirthday() {
      return birthday;
    }

    public String getCurrency() {
      return currency;
    }

    public String getDisplayName() {
      return displayName;
    }

    public String getEmail() {
      return email;
    }

    public String getGender() {
      return gender;
    }

    public String getId() {
      return id;
    }

    public String getTimeZone() {
      return timeZone;
    }
  }

}
