// Stand-in for the Google+ +1 button (Play services), a service that is gone and can't run here.
// An empty view that records the client, the URL and the request code it is initialized with.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
  public PlusClient client;
  public String url;
  public int requestCode;

  public PlusOneButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void initialize(PlusClient client, String url, int requestCode) {
    this.client = client;
    this.url = url;
    this.requestCode = requestCode;
  }
}
