/*
 * An ImageSearcher bound to the service path "search/alternative" under the content server's
 * address.
 */
package com.ixneren.common.android.search;

/** The image search service tried in experiment variant "b". */
public class AlternativeImageSearcher extends ImageSearcher {
  public AlternativeImageSearcher() {
    super("search/alternative");
  }
}
