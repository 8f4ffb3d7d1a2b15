/*
 * Tests the cycle that announces and installs a newer extension pack. A broadcast that this app's
 * package was replaced, or that the device booted, schedules one repeating alarm. When the alarm
 * fires and a newer pack exists, it posts a notification, and the notification opens a screen that
 * downloads and unpacks that pack from a local content server. The server runs once for the whole
 * class and serves a single zip for pack 6. Before each test the settings singleton is dropped, so
 * later reads show what was actually stored. Downloads run on an AsyncTask, which the test polls
 * while idling the main looper.
 */
package com.ixneren.facechanger.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.ixneren.facechanger.R;
import com.ixneren.server.ContentServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExtensionPacksTest {
  /**
   * Shared by every test in the class; it is started before the first test and stopped after the
   * last.
   */
  private static ContentServer server;
  private final Context app = RuntimeEnvironment.getApplication();
  private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
  private ExtensionSettings settings;

  @BeforeClass
  public static void startServer() throws IOException {
    File served = Files.createTempDirectory("served").toFile();
    new File(served, "extensions").mkdirs();
    // The archive holds one 50000-byte entry under beards/, so a successful install must leave
    // beards/beard6.png inside the extensions directory.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "extensions/6.zip")))) {
      zip.putNextEntry(new ZipEntry("beards/beard6.png"));
      zip.write(new byte[50000]);
    }
    server = ContentServer.start(served);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** The settings as a new start of the app reads them from storage. */
  @Before
  public void readSettings() {
    // Clearing the cached instance makes ExtensionSettings.get build a new object. A value set on
    // the old object reaches the new one only if it was stored.
    ReflectionHelpers.setStaticField(ExtensionSettings.class, "instance", null);
    settings = ExtensionSettings.get(app);
  }

  /**
   * Sends the action that the scheduled alarm carries, then runs the main looper so the receiver
   * finishes before the caller checks notifications.
   */
  private void alarm() {
    app.sendBroadcast(new Intent("com.ixneren.facechanger.ALARM"));
    ShadowLooper.idleMainLooper();
  }

  /**
   * Hands the broadcast to the receivers the manifest names for it (Robolectric's own delivery
   * drops the filters' data schemes).
   */
  private void deliver(Intent intent) throws ReflectiveOperationException {
    // Each matching receiver class is created through its public no-argument constructor and
    // called directly with the application context, so the receiver's intent filter still decides
    // which intents match.
    for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
      ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance())
          .onReceive(app, intent);
    }
  }

  /**
   * The download button must be disabled as soon as it is clicked. When cancel is true, the cancel
   * button is pressed before the task has had a chance to run.
   */
  private static void download(NewExtensionPackActivity screen, boolean cancel) throws InterruptedException {
    screen.findViewById(R.id.download_btn).performClick();
    assertFalse(screen.downloadButton.isEnabled());
    if (cancel) {
      screen.findViewById(R.id.cancel).performClick();
    }
    // Polls up to 500 times at 20 ms, about 10 seconds, and idles the main looper each round so
    // progress and completion callbacks run. On timeout it returns without failing, and the
    // caller's assertions report the problem.
    for (int i = 0; i < 500 && screen.downloadTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
  }

  @Test
  public void bootAlarmNotifiesAndScreenInstallsPackFromServer() throws Exception {
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    // Another app being replaced must schedule nothing; only a replacement of this app's own
    // package does.
    deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
    assertEquals(1, alarms.getScheduledAlarms().size());
    // Delivering the boot broadcast after the package broadcast still leaves exactly one alarm, so
    // scheduling again does not add a second alarm.
    deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
    assertEquals(1, alarms.getScheduledAlarms().size());
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    // The alarm repeats every 6 hours, fires in real time (RTC_WAKEUP) and carries the same action
    // that alarm() sends.
    assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
    assertEquals("com.ixneren.facechanger.ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());

    // With pack 5 installed and pack 6 on the server, the fired alarm has a newer pack to
    // announce.
    settings.installedExtensionPack = 5;
    alarms.fireAlarm(alarm);
    ShadowLooper.idleMainLooper();
    Notification notification = shadowOf(notifications).getNotification(0);
    assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
    // The content intent opens a back stack: MainActivity at index 0, with the pack screen's
    // intent above it at index 1.
    Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
    assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
    NewExtensionPackActivity screen =
        Robolectric.buildActivity(NewExtensionPackActivity.class, stack[1]).setup().get();
    download(screen, false);

    // A finished install closes the screen with RESULT_OK and shows full progress. It unpacks the
    // sticker, deletes the downloaded 6.zip from external files and removes the notification.
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress());
    assertTrue(new File(ExtensionManager.getExtensionsDir(app), "beards/beard6.png").isFile());
    assertFalse(new File(app.getExternalFilesDir(null), "6.zip").exists());
    assertEquals(0, notifications.getActiveNotifications().length);
    // Unchecking the box then keeps the installed pack.
    screen.findViewById(R.id.enable_notifications).performClick();
    // Reading the settings again from storage shows that the install stored pack 6 and that
    // unchecking the box stored the disabled flag.
    readSettings();
    assertEquals(6, settings.installedExtensionPack);
    assertFalse(settings.notificationsEnabled);
  }

  @Test
  public void alarmPostsNothingWhenOffWithoutNewerPackOrWithinGap() {
    // Four alarms in a row. Notifications off gives nothing. On, but pack 6 already installed,
    // gives nothing. Back at pack 5 it posts one. After cancelAll, another alarm posts nothing,
    // because it falls within the gap since the last notification.
    settings.installedExtensionPack = 5;
    settings.notificationsEnabled = false;
    alarm();
    settings.notificationsEnabled = true;
    settings.installedExtensionPack = 6;
    alarm();
    assertEquals(0, notifications.getActiveNotifications().length);
    settings.installedExtensionPack = 5;
    alarm();
    notifications.cancelAll();
    alarm();
    assertEquals(0, notifications.getActiveNotifications().length);
    readSettings();
    // The time of the last notification was stored and is under 60000 ms old.
    assertTrue(settings.getTimeSinceLastNotification() < 60000);
  }

  @Test
  public void packServerLacksChangesNothingAndCancelStopsDownload() throws Exception {
    // With pack 8 installed the server has no later pack. The failed download re-enables the
    // button, keeps the screen open and creates no extensions directory.
    settings.installedExtensionPack = 8;
    NewExtensionPackActivity screen = Robolectric.buildActivity(NewExtensionPackActivity.class).setup().get();
    download(screen, false);
    assertTrue(screen.downloadButton.isEnabled());
    assertFalse(screen.isFinishing());
    assertEquals(8, settings.installedExtensionPack);
    assertFalse(new File(ExtensionManager.getExtensionsDir(app)).exists());

    settings.installedExtensionPack = 5;
    screen = Robolectric.buildActivity(NewExtensionPackActivity.class).setup().get();
    // Cancelling right after the click closes the screen with RESULT_CANCELED and leaves the
    // installed pack at 5.
    download(screen, true);
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    assertEquals(5, settings.installedExtensionPack);
  }
}
