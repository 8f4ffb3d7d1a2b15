// Stand-in for the Facebook SDK's GraphRequest, a sign-in service that can't run here. It holds no
// data of its own: a test puts in, per Graph path, the JSONObject or FacebookRequestError to answer
// (answers). It answers on the main looper, with an error while no one is signed in or for a path
// with no answer.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
  public interface Callback {
    void onCompleted(GraphResponse response);
  }

  public static final Map<String, Object> answers = new HashMap<>();

  private final AccessToken token;
  private final String path;
  private final Callback callback;

  /**
   * The parameters and method are ignored. Only the token and path choose the answer, unlike the
   * SDK, which sends both.
   */
  public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method,
      Callback callback) {
    this.token = token;
    this.path = path;
    this.callback = callback;
  }

  public void executeAsync() {
    Object answer = token == null ? new FacebookRequestError("Not signed in") : answers.get(path);
    if (answer == null) {
      answer = new FacebookRequestError("Unknown path " + path);
    }
    GraphResponse response = answer instanceof JSONObject
        ? new GraphResponse((JSONObject) answer, null)
        : new GraphResponse(null, (FacebookRequestError) answer);
    new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
  }
}
