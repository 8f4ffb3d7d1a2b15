/*
 * Schedules a repeating wake-up broadcast on any received intent, unless the app runs as the
 * CHANGE_MY_FACE flavor or the intent reports that another package was replaced.
 */
package com.ixneren.facechanger.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnPhoneInitializedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Application.initialize();
		Flavor flavor = Application.getFlavor();
		if (Flavor.CHANGE_MY_FACE == flavor) {
			return;
		}
		
		if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
			// For package-replaced broadcasts, the scheme-specific part of the data URI is the
			// package name.
			if (!intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
				// a different app has been updated, not us - ignore
				return;
			}
		}
		
		Log.w("OnPhoneInitializedReceiver", "OnPhoneInitializedReceiver called with: "+intent.toString());
		
		scheduleAlarm(context);
	}

	public static void scheduleAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent("com.ixneren.facechanger.ALARM");
		// FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so repeated calls leave
		// one schedule instead of stacking alarms.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		final long interval = 6 * AlarmManager.INTERVAL_HOUR; // milliseconds
		long start = 15000L; // 15 seconds after the alarm is set
		
		// RTC_WAKEUP wakes the device. Inexact repeating lets the system shift each delivery,
		// first about 15 seconds from now and then roughly every 6 hours.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + start, 
			interval, pendingIntent);
	}
}
