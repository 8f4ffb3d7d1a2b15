/*
 * Tests the settings screen. The notifications toggle stores its value in ContentPacksPrefs.
 * Remove-ads goes through the billing client, and a product already owned is restored. OPEN_IAP
 * starts a purchase once the inventory is known. There is also a Facebook logout row, and
 * BuyActivity hands off to this screen. Tests put SKU into BillingClient.paidProducts to make it
 * paid or owned, and read productsAsked for each purchase flow started. Static state in billing,
 * login, the ads flag and three singletons is reset around every test.
 */
package com.ixneren.facechanger.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;

import com.android.billingclient.api.BillingClient;
import com.facebook.login.LoginManager;
import com.ixneren.common.AdsSettings;
import com.ixneren.content.packs.ContentPacksPrefs;
import com.ixneren.facebook.FacebookUtil;
import com.ixneren.facechanger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  /**
   * Product id of the remove-ads purchase; it is expected in productsAsked and placed in
   * paidProducts.
   */
  private static final String SKU = "com.ixneren.facechanger.remove_ads";

  /**
   * Runs both before and after each test, so static state neither reaches a test from an earlier
   * one nor leaks into other test classes.
   */
  @Before
  @After
  public void reset() throws Exception {
    BillingClient.paidProducts.clear();
    BillingClient.productsAsked.clear();
    LoginManager.getInstance().logOut();
    LoginManager.account = null;
    setStatic(AdsSettings.class, "adsEnabled", true);
    setStatic(Prefs.class, "instance", null);
    setStatic(ContentPacksPrefs.class, "instance", null);
    setStatic(ExtensionSettings.class, "instance", null);
  }

  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  private static ActivityController<SettingsActivity> open(boolean openIap) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
    return Robolectric.buildActivity(SettingsActivity.class, intent.putExtra("OPEN_IAP", openIap))
        .setup();
  }

  /** Lets the billing service give the answers it owes. */
  private static void answer() {
    // Advances the main looper by one second, so callbacks posted with a delay also run. Tests
    // that must see the state before the answers check it before calling this.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }

  private static boolean shows(Activity activity, int id) {
    return activity.findViewById(id).getVisibility() == View.VISIBLE;
  }

  /** Prefs as a new start of the app reads them from storage. */
  private static Prefs storedPrefs() throws Exception {
    // Dropping the instance makes the next getInstance read from storage, so only stored values
    // show.
    setStatic(Prefs.class, "instance", null);
    return Prefs.getInstance(RuntimeEnvironment.getApplication());
  }

  private static boolean storedNotifications() throws Exception {
    setStatic(ExtensionSettings.class, "instance", null);
    return ContentPacksPrefs.getInstance(RuntimeEnvironment.getApplication())
        .isNotificationsEnabled();
  }

  private static void assertAdsRemoved(SettingsActivity settings) throws Exception {
    // Removal stores the rated flag and turns ads off. It hides the second child of the content
    // column and the remove-ads row, and shows a thanks toast.
    assertTrue(storedPrefs().hasRated());
    assertFalse(AdsSettings.areAdsEnabled());
    ViewGroup column = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content))
        .getChildAt(0);
    assertEquals(View.GONE, column.getChildAt(1).getVisibility());
    assertFalse(shows(settings, R.id.remove_ads_layout));
    assertEquals("Ads removed. Thank you!", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void settingsFromMainMenuStoreNotificationsAndHideLogoutWhileLoggedOut()
      throws Exception {
    android.app.Application app = RuntimeEnvironment.getApplication();
    // Notifications are stored as off before the main screen opens, so the settings toggle starts
    // unchecked.
    ContentPacksPrefs.getInstance(app).setNotificationsEnabled(false);
    ContentPacksPrefs.getInstance(app).save(app);
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Builds the menu from a PopupMenu, so onCreateOptionsMenu can fill it without an action bar.
    // The settings item must be handled and must start SettingsActivity.
    Menu menu = new PopupMenu(main, main.findViewById(R.id.grid)).getMenu();
    main.onCreateOptionsMenu(menu);
    assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.settings)));
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    answer();

    CompoundButton toggle = settings.findViewById(R.id.enable_notifications);
    assertFalse(toggle.isChecked());
    // Clicking either the toggle or its row flips the value and stores it at once.
    toggle.performClick();
    assertTrue(storedNotifications());
    settings.findViewById(R.id.enable_notifications_row).performClick();
    assertFalse(toggle.isChecked());
    assertFalse(storedNotifications());
    // Off, the alarm posts no notification of a newer sticker pack.
    ExtensionSettings.get(app).installedExtensionPack = 5;
    // The alarm broadcast with pack 5 installed must post nothing while notifications are off.
    app.sendBroadcast(new Intent("com.ixneren.facechanger.ALARM"));
    ShadowLooper.idleMainLooper();
    assertEquals(0, app.getSystemService(NotificationManager.class).getActiveNotifications().length);

    assertFalse(shows(settings, R.id.logout_facebook_layout));
    assertTrue(shows(settings, R.id.remove_ads_layout));
    assertFalse(shows(settings, R.id.progress_bar_layout));
    // Opening settings without OPEN_IAP shows the remove-ads row and starts no purchase.
    assertTrue(BillingClient.productsAsked.isEmpty());
  }

  @Test
  public void unpaidRemoveAdsFailsAndKeepsAds() throws Exception {
    SettingsActivity settings = open(false).get();
    settings.findViewById(R.id.remove_ads_layout).performClick();
    // No toast appears before the billing answers arrive. After them, the unpaid purchase fails
    // with a toast and changes nothing.
    assertNull(ShadowToast.getLatestToast());
    answer();

    assertEquals(Collections.singletonList(SKU), BillingClient.productsAsked);
    assertEquals("Purchase failed: Billing is unavailable here", ShadowToast.getTextOfLatestToast());
    assertFalse(storedPrefs().hasRated());
    assertTrue(AdsSettings.areAdsEnabled());
    assertTrue(shows(settings, R.id.remove_ads_layout));
  }

  @Test
  public void paidRemoveAdsRemovesAds() throws Exception {
    SettingsActivity settings = open(false).get();
    // Answering before paying lets the inventory find nothing owned. The paid purchase then
    // removes ads, and the screen stays open because OPEN_IAP is false.
    answer();
    BillingClient.paidProducts.add(SKU);
    settings.findViewById(R.id.remove_ads_layout).performClick();
    answer();

    assertAdsRemoved(settings);
    assertFalse(settings.isFinishing());
  }

  @Test
  public void ownedProductIsRestoredOnceAndMarkedRemovalHidesRow() throws Exception {
    // Paid before the screen opens, the inventory restores the removal without starting a
    // purchase.
    BillingClient.paidProducts.add(SKU);
    SettingsActivity settings = open(false).get();
    answer();
    assertAdsRemoved(settings);
    assertTrue(BillingClient.productsAsked.isEmpty());

    ShadowToast.reset();
    // A second screen, even with OPEN_IAP, finds the rated flag already stored. It hides the row,
    // shows no toast and starts no purchase.
    settings = open(true).get();
    answer();
    assertFalse(shows(settings, R.id.remove_ads_layout));
    assertNull(ShadowToast.getLatestToast());
    assertTrue(BillingClient.productsAsked.isEmpty());
  }

  @Test
  public void openIapBuysOnceAfterInventoryStaysWhenUnpaidClosesWhenPaid() throws Exception {
    // With OPEN_IAP, one purchase starts after the inventory answer. Unpaid, it fails and the
    // screen stays open. After recreate the count stays at 1, so a recreated screen does not buy
    // again.
    ActivityController<SettingsActivity> controller = open(true);
    answer();
    assertEquals(Collections.singletonList(SKU), BillingClient.productsAsked);
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed: "));
    assertFalse(controller.get().isFinishing());
    controller.recreate();
    answer();
    assertEquals(1, BillingClient.productsAsked.size());

    SettingsActivity settings = open(true).get();
    // The new screen shows its progress row and has asked nothing yet. Running main-looper tasks
    // one at a time, at most 20, until the row hides starts the second purchase.
    assertTrue(shows(settings, R.id.progress_bar_layout));
    assertEquals(1, BillingClient.productsAsked.size());
    for (int i = 0; i < 20 && shows(settings, R.id.progress_bar_layout); i++) {
      shadowOf(Looper.getMainLooper()).runToNextTask();
    }
    assertEquals(2, BillingClient.productsAsked.size());
    BillingClient.paidProducts.add(SKU);
    // Paying before the answers arrive removes ads, and with OPEN_IAP the screen then finishes.
    answer();
    assertAdsRemoved(settings);
    assertTrue(settings.isFinishing());
  }

  @Test
  public void facebookLogoutRowLogsOutAndCloses() {
    // Setting an account and opening FacebookLoginActivity logs in, which makes the logout row
    // visible in settings.
    LoginManager.account = "10";
    Robolectric.buildActivity(FacebookLoginActivity.class).setup();
    answer();
    SettingsActivity settings = open(false).get();
    assertTrue(shows(settings, R.id.logout_facebook_layout));

    settings.findViewById(R.id.logout_facebook_layout).performClick();
    // The logout row logs out, shows "Logged out" and closes settings.
    assertFalse(FacebookUtil.isLoggedIn());
    assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
    assertTrue(settings.isFinishing());
  }

  @Test
  public void buyHandsPurchaseToSettingsUnpaidAndCancelStaysCanceled() {
    Activity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
    buy.findViewById(R.id.buy).performClick();
    // The buy button starts SettingsActivity with OPEN_IAP set to true.
    Intent next = shadowOf(buy).getNextStartedActivity();
    assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("OPEN_IAP", false));
    // Nothing is paid yet: the purchase runs later in Settings.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
    assertTrue(buy.isFinishing());

    buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
    buy.findViewById(R.id.cancel).performClick();
    // The cancel button also finishes with RESULT_CANCELED.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
    assertTrue(buy.isFinishing());
  }
}
