/*
 * Runs a Facebook login as a screen of its own. initialize registers a callback with the SDK's
 * LoginManager and starts the login on first creation only. onActivityResult passes the SDK's
 * result on to that callback, which sets the activity result and finishes. A subclass supplies the
 * permissions through FacebookClientAppConfig.
 */
package com.ixneren.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.android.R;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Logs the user in to Facebook with an app's permissions, then finishes with RESULT_OK, or with
 * RESULT_CANCELED when the user cancels or the login fails.
 */
public abstract class BaseFacebookLoginActivity extends AppCompatActivity {
  private CallbackManager callbackManager;

  /** Takes the place of super.onCreate in a subclass's onCreate. */
  protected void initialize(Bundle savedInstanceState, FacebookClientAppConfig config) {
    super.onCreate(savedInstanceState);
    // A new CallbackManager is made on every creation, recreation included, so the login result
    // reaches the current instance.
    callbackManager = CallbackManager.Factory.create();
    // The callback is registered before the login starts, so the result always has a receiver.
    LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult result) {
            setResult(RESULT_OK);
            finish();
          }

          @Override
          public void onCancel() {
            setResult(RESULT_CANCELED);
            finish();
          }

          @Override
          public void onError(FacebookException error) {
            Toast.makeText(BaseFacebookLoginActivity.this,
                getString(R.string.ixneren_facebook_error, error.getMessage()),
                Toast.LENGTH_LONG).show();
            // An error shows the SDK's message and then ends like a cancel, with RESULT_CANCELED.
            onCancel();
          }
        });
    // After recreation the login asked for the first time is still going on.
    if (savedInstanceState == null) {
      LoginManager.getInstance().logInWithReadPermissions(this,
          Arrays.asList(config.getPermissions()));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Without this forward the SDK's result never reaches the registered callback, and the screen
    // never finishes.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }
}
