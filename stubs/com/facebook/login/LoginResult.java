// Stand-in for the Facebook SDK's LoginResult, a sign-in service that can't run here. The signed-in
// token is AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {
}
