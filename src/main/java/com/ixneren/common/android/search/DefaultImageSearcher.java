/*
 * An ImageSearcher bound to the service path "search/default" on the content server.
 */
package com.ixneren.common.android.search;

/** The image search service that users search with. */
public class DefaultImageSearcher extends ImageSearcher {
  public DefaultImageSearcher() {
    super("search/default");
  }
}
