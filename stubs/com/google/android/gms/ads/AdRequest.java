// Stand-in for AdMob's AdRequest (Play services ads), an ad service that can't run here. A request
// holds nothing; the stand-in AdView records the ones it gets.
package com.google.android.gms.ads;

public class AdRequest {
  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
