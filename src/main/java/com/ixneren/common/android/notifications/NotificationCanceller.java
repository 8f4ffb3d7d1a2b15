/*
 * An interface with one call that cancels all notifications, given a context.
 */
package com.ixneren.common.android.notifications;

import android.content.Context;

/** Cancels the notifications the app posted. */
public interface NotificationCanceller {
  void cancelAll(Context context);
}
