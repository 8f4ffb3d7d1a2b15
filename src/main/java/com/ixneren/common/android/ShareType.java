/*
 * Kinds of content a share can carry; only photos exist.
 */
package com.ixneren.common.android;

/** What a share sends. */
public enum ShareType {
  PHOTO
}
