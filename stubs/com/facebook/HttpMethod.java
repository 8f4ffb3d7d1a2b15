// Stand-in for the Facebook SDK's HttpMethod, a sign-in service that can't run here.
package com.facebook;

public enum HttpMethod {
  GET
}
