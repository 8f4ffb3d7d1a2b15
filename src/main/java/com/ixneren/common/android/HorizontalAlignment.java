/*
 * A horizontal alignment whose only value is CENTER.
 */
package com.ixneren.common.android;

public enum HorizontalAlignment {
  CENTER
}
