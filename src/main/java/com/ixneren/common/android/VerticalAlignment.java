/*
 * Ways to place text vertically in a span; only centring exists.
 */
package com.ixneren.common.android;

public enum VerticalAlignment {
  CENTER
}
