// Stand-in for the Facebook SDK's FacebookRequestError, a sign-in service that can't run here.
package com.facebook;

public class FacebookRequestError {
  private final String errorMessage;

  public FacebookRequestError(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
