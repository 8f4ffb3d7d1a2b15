// Stand-in for the Facebook SDK's app invite content, a discontinued service that can't run here:
// it holds nothing.
package com.facebook.share.model;

public class AppInviteContent {
  public static class Builder {
    public Builder setApplinkUrl(String applinkUrl) {
      return this;
    }

    public AppInviteContent build() {
      return new AppInviteContent();
    }
  }
}
