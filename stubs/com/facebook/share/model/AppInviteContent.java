// Stand-in for the Facebook SDK's app invite content, a discontinued service that can't run here:
// holds the app link it was given.
package com.facebook.share.model;

public class AppInviteContent {
  public final String applinkUrl;

  private AppInviteContent(String applinkUrl) {
    this.applinkUrl = applinkUrl;
  }

  public static class Builder {
    private String applinkUrl;

    public Builder setApplinkUrl(String applinkUrl) {
      this.applinkUrl = applinkUrl;
      return this;
    }

    public AppInviteContent build() {
      return new AppInviteContent(applinkUrl);
    }
  }
}
