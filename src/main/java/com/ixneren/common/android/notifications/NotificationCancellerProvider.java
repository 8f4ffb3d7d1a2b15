/*
 * Keeps one NotificationCanceller in a static field, which each setCanceller call replaces.
 */
package com.ixneren.common.android.notifications;

public class NotificationCancellerProvider {
  private static NotificationCanceller canceller;

  public static void setCanceller(NotificationCanceller canceller) {
    NotificationCancellerProvider.canceller = canceller;
  }
}
