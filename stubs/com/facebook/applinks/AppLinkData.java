// Stand-in for the Facebook SDK's deferred app links, a host service that can't run here. It hands
// over the link a test put in (deferredTargetUri; none by default) each time it is asked.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
  public static Uri deferredTargetUri;
  private final Uri targetUri;

  public interface CompletionHandler {
    void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
  }

  private AppLinkData(Uri targetUri) {
    this.targetUri = targetUri;
  }

  /** Answers at once: the link's data, or null when there is none. */
  public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
    // The handler runs on the calling thread, unlike the SDK's background fetch.
    handler.onDeferredAppLinkDataFetched(deferredTargetUri == null ? null : new AppLinkData(deferredTargetUri));
  }

  public Uri getTargetUri() {
    return targetUri;
  }
}
