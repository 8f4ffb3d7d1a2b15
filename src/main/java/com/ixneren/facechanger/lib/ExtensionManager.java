/*
 * Decides when to tell the user about a newer extension pack and tracks which pack is installed,
 * all stored through ExtensionSettings. As a broadcast receiver it posts a notification only when
 * notifications are enabled, the remotely configured latest pack is above the installed one, and
 * enough time has passed since the last notification. Recording a newly installed pack clears the
 * app's notifications and logs analytics. Static helpers also derive the next pack number and the
 * extensions folder path.
 */
package com.ixneren.facechanger.lib;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.facechanger.R;

import java.io.File;

public class ExtensionManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ExtensionSettings settings = ExtensionSettings.get(context);
		if (settings.notificationsEnabled) {
			// The gap comes from remote config in milliseconds and defaults to two days. The
			// comparison is strict, so a time exactly equal to the gap still waits.
			long timeBetweenNotifications = RemoteConfigProviderFactory.getInstance().getLong("timeBetweenNotifications", 2 * AlarmManager.INTERVAL_DAY);
			if (hasUnseenExtensionPack(context) && (settings.getTimeSinceLastNotification() > timeBetweenNotifications)) {
				
				int icon = R.drawable.notification_icon;
				String title = context.getString(R.string.notifciation_title);
				String subtitle = context.getString(R.string.app_name);
				
				// Built for the "default" channel. Notifying with id 0 replaces any earlier
				// notification posted from here instead of adding another.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
				builder.setSmallIcon(icon);
				builder.setContentTitle(title);
				builder.setContentText(subtitle);
				
				builder.setAutoCancel(true);
				
				Intent startActivityIntent = new Intent(context, NewExtensionPackActivity.class);
				// Back navigation from NewExtensionPackActivity leads through the parent chain
				// declared for DrawActivity.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

				// Adds the back stack for the Intent (but not the Intent itself)
				stackBuilder.addParentStack(DrawActivity.class);

				// Adds the Intent that starts the Activity to the top of the stack
				stackBuilder.addNextIntent(startActivityIntent);
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder.setContentIntent(resultPendingIntent);
				
				NotificationManager notificationManager =
				    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				notificationManager.notify(0,  builder.build());
				
				// Saving the time here is what makes later broadcasts inside the gap skip.
				settings.lastNotificationTime = System.currentTimeMillis();
				settings.save();
				
				// With installed pack 6 the event is "extensionPack_7".
				AnalyticsFactory.getInstance().logEvent("extensionPack_"+(ExtensionSettings.get(context).installedExtensionPack+1), "Notified");
				AnalyticsFactory.getInstance().logEvent("extensionPackConversion", "Notified");
			}
		}
	}
	
	
	static int getLatestExtensionPack() {
		// With no remote value the latest pack is 6, so installed pack 6 sees nothing new. A
		// remote value of 7 makes hasUnseenExtensionPack true.
		return RemoteConfigProviderFactory.getInstance().getInt(EXT_PACK_LATEST, EXT_FIRST_VERSION);
	}
	
	public static boolean hasUnseenExtensionPack(Context context) {
		return (ExtensionSettings.get(context).installedExtensionPack < getLatestExtensionPack());
	}

	public static int getNextExtensionPack(Context context) {
		return 1 + ExtensionSettings.get(context).installedExtensionPack;
	}
	
	public static void setInstalledExtensionPack(Context context, int newInstalledExtension) {
		ExtensionSettings settings = ExtensionSettings.get(context);
		settings.installedExtensionPack = newInstalledExtension;
		settings.save();
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, including the pack
		// notification.
		nm.cancelAll();

		AnalyticsFactory.getInstance().logEvent("extensionPack_"+newInstalledExtension, "Installed");
		AnalyticsFactory.getInstance().logEvent("extensionPackConversion", "Installed");
	}
	
	/**
	 * @param context
	 * @return the base extension pack version that the user has 
	 */
	static int getCurrentExtensionPack(Context context) {
		return ExtensionSettings.get(context).installedExtensionPack;
	}
	
	public static String getExtensionsDir(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, and that is
		// passed on as a null path.
		File filesDir = context.getExternalFilesDir(null);
		if (filesDir != null) {
			String filesPath = filesDir.getAbsolutePath();
			return FileUtil.joinPath(filesPath, EXT_SOURCE_RELATIVE);
		} 
		
		return null;
	}

	final static int EXT_FIRST_VERSION = 6;
	private static final String EXT_PACK_LATEST = "latestExtensionPack";
	private final static String EXT_SOURCE_RELATIVE = "objects";
}
