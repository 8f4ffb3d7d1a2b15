/*
 * Tests the About screen reached from the main menu, its hidden tap gestures, the credits and
 * terms web pages, and the collage maker promo. openAboutFromMainMenu builds MainActivity, fills a
 * menu through onCreateOptionsMenu, selects the about item and starts the intent that selection
 * fired, so the whole path from menu to screen is covered. tap clicks a view several times, then
 * idles the main looper once so posted work runs. find walks a view tree depth first. Native
 * graphics mode lets the promo test read real pixel colours from the collage it draws.
 */
package com.ixneren.facechanger.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.ixneren.common.android.DeviceId;
import com.ixneren.facechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {

  private static AboutActivity openAboutFromMainMenu() {
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // A PopupMenu anchored to the grid is used only to get a Menu instance to fill.
    Menu menu = new PopupMenu(main, main.findViewById(R.id.grid)).getMenu();
    main.onCreateOptionsMenu(menu);
    assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.about)));
    Intent next = shadowOf(main).getNextStartedActivity();
    return Robolectric.buildActivity(AboutActivity.class, next).setup().get();
  }

  private static void tap(Activity activity, int id, int times) {
    for (int i = 0; i < times; i++) {
      activity.findViewById(id).performClick();
    }
    ShadowLooper.idleMainLooper();
  }

  /**
   * Returns the first view of the type in depth-first child order, or null when none is found.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void aboutFromMainMenuShowsVersionAndSupportTag() {
    AboutActivity about = openAboutFromMainMenu();
    String[] id = new String[1];
    // The support tag must show the same id that DeviceId hands to this callback.
    DeviceId.get(about, result -> id[0] = result);

    assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.build_info)).getText().toString());
    assertEquals("Support tag: " + id[0],
        ((TextView) about.findViewById(R.id.user_info)).getText().toString());

    tap(about, R.id.credits, 1);
    assertEquals(CreditsActivity.class.getName(),
        shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    tap(about, R.id.terms_privacy, 1);
    assertEquals(TermsActivity.class.getName(),
        shadowOf(about).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void sevenTapsOnBuildInfoRunPeriodicTaskNow() {
    AboutActivity about = openAboutFromMainMenu();
    // Cleared so that only jobs scheduled by the taps below are seen.
    GooglePlayDriver.scheduled.clear();
    // Six taps schedule nothing and show no toast. The seventh schedules "periodic-task-now" and
    // shows a toast. The counter then starts from zero, so six more taps again schedule nothing.
    tap(about, R.id.build_info, 6);
    assertTrue(GooglePlayDriver.scheduled.isEmpty());
    assertNull(ShadowToast.getLatestToast());

    tap(about, R.id.build_info, 1);
    assertTrue(GooglePlayDriver.scheduled.containsKey("periodic-task-now"));
    assertEquals("I heard you.", ShadowToast.getTextOfLatestToast());

    // The count starts again.
    GooglePlayDriver.scheduled.clear();
    tap(about, R.id.build_info, 6);
    assertTrue(GooglePlayDriver.scheduled.isEmpty());
  }

  @Test
  public void sevenTapsOnTitleAskForCommandThatIsRefused() {
    AboutActivity about = openAboutFromMainMenu();
    // Seven taps on the title open a dialog with a text field. Confirming it with any text shows
    // the toast.
    tap(about, R.id.app_title, 7);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    find(dialog.getWindow().getDecorView(), EditText.class).setText("seek the grail");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("Your wish is my command.", ShadowToast.getTextOfLatestToast());

    // Reset so that the final count covers only the second dialog.
    ShadowToast.reset();
    tap(about, R.id.app_title, 7);
    Dialog second = ShadowDialog.getLatestDialog();
    // A second round of seven taps builds a new dialog, and its negative button closes it without
    // any toast.
    assertNotSame(dialog, second);
    ((AlertDialog) second).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(second.isShowing());
    assertEquals(0, ShadowToast.shownToastCount());
  }

  @Test
  public void creditsShowPageAndTermsLoadConfiguredUrlWithLoadingView() throws Exception {
    Activity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
    String page = new String(credits.getAssets().open("credits.html").readAllBytes(), "UTF-8");
    WebView creditsView = credits.findViewById(R.id.webview);
    // The credits page is loaded as data from the credits.html asset, so the test follows any edit
    // to that file.
    assertEquals(page, shadowOf(creditsView).getLastLoadData().data);

    Activity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
    WebView webView = terms.findViewById(R.id.webview);
    View loading = terms.findViewById(R.id.loading);
    String url = "https://docs.google.com/document/d/TERMS_DOCUMENT_ID/edit";
    // The terms screen loads its configured document url.
    assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    WebViewClient client = shadowOf(webView).getWebViewClient();
    // The loading view shows from page start until the page finishes. An error after a start also
    // hides it.
    client.onPageStarted(webView, url, null);
    assertEquals(View.VISIBLE, loading.getVisibility());
    client.onPageFinished(webView, url);
    assertEquals(View.GONE, loading.getVisibility());
    client.onPageStarted(webView, url, null);
    client.onReceivedError(webView, -2, "offline", url);
    assertEquals(View.GONE, loading.getVisibility());
  }

  @Test
  public void promoRotatesSamplesAfterStopAndOpensStoreWithSource() {
    android.app.Application app = RuntimeEnvironment.getApplication();
    // External storage must be mounted for saveDrawing to write. Two solid red 40x40 drawings give
    // the collage something to fit into its holes.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    for (String id : new String[] {"1", "2"}) {
      Bitmap drawing = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
      drawing.eraseColor(0xFFFF0000);
      Files.saveDrawing(app, id, drawing);
    }
    ActivityController<CollageMakerPromoActivity> controller =
        Robolectric.buildActivity(CollageMakerPromoActivity.class).setup();
    CollageMakerPromoActivity promo = controller.get();
    ImageView sample = promo.findViewById(R.id.sample);
    ImageView incoming = promo.findViewById(R.id.incoming);
    // The collage is a square whose side comes from this dimension resource.
    int size = (int) promo.getResources().getDimension(R.dimen.collage_maker_sample_size);
    Bitmap collage = ((BitmapDrawable) sample.getDrawable()).getBitmap();
    assertEquals(size, collage.getWidth());
    // The red drawings are fitted into the collage's holes.
    int red = 0;
    for (int x = 0; x < size; x++) {
      for (int y = 0; y < size; y++) {
        int pixel = collage.getPixel(x, y);
        red += Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60 ? 1 : 0;
      }
    }
    // More than a tenth of the pixels must be strongly red; with a side of 300 that is over 9000
    // pixels.
    assertTrue(red > size * size / 10);
    // Before the first rotation the incoming view is hidden and empty.
    assertEquals(View.GONE, incoming.getVisibility());
    assertNull(incoming.getDrawable());

    // The new sample slides in through incoming, then takes the sample's place.
    shadowOf(promo.getMainLooper()).idleFor(Duration.ofSeconds(8));
    Bitmap first = ((BitmapDrawable) incoming.getDrawable()).getBitmap();
    assertEquals(size, first.getWidth());

    // While stopped, rotation pauses, so seven more seconds leave the same bitmap. After start and
    // resume, seven seconds bring a new one.
    controller.pause().stop();
    shadowOf(promo.getMainLooper()).idleFor(Duration.ofSeconds(7));
    assertSame(first, ((BitmapDrawable) incoming.getDrawable()).getBitmap());
    controller.start().resume();
    shadowOf(promo.getMainLooper()).idleFor(Duration.ofSeconds(7));
    assertNotSame(first, ((BitmapDrawable) incoming.getDrawable()).getBitmap());

    // Download opens the store page for CollageMaker.COLLAGE_MAKER_PACKAGE with a referrer. The
    // referrer ends in the launch source, which is "doc_list" when no source extra is given, and
    // the promo then finishes.
    promo.findViewById(R.id.download).performClick();
    Intent store = shadowOf(promo).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertTrue(store.getDataString().startsWith(
        "market://details?id=" + CollageMaker.COLLAGE_MAKER_PACKAGE + "&referrer="));
    assertTrue(store.getDataString().endsWith("doc_list"));
    assertTrue(promo.isFinishing());

    Intent fromPush = new Intent(app, CollageMakerPromoActivity.class)
        .putExtra("source", "push_notification");
    CollageMakerPromoActivity second =
        Robolectric.buildActivity(CollageMakerPromoActivity.class, fromPush).setup().get();
    // Tapping the content also opens the store, here with the "push_notification" source from the
    // extra.
    second.findViewById(R.id.content).performClick();
    assertTrue(shadowOf(second).getNextStartedActivity().getDataString().endsWith("push_notification"));
    assertTrue(second.isFinishing());
  }

  @Test
  public void promoWithoutDrawingsOrWithBrokenThumbnailStillShowsSampleAndCancelFinishes() throws Exception {
    CollageMakerPromoActivity promo =
        Robolectric.buildActivity(CollageMakerPromoActivity.class).setup().get();
    // Even with no drawings the promo shows a sample. Cancel finishes it without starting
    // anything.
    assertNotNull(((ImageView) promo.findViewById(R.id.sample)).getDrawable());
    promo.findViewById(R.id.cancel).performClick();
    assertTrue(promo.isFinishing());
    assertNull(shadowOf(promo).getNextStartedActivity());

    // A drawing is listed by its picture; its thumbnail can't be decoded.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Both the picture and the thumbnail hold a single byte. The picture is enough for the drawing
    // to be listed, but its thumbnail cannot be decoded, and eight seconds later a sample must
    // still slide in.
    java.nio.file.Files.write(new File(Files.getPicPath(promo, "1")).toPath(), new byte[] {1});
    java.nio.file.Files.write(new File(Files.getThumbPath(promo, "1")).toPath(), new byte[] {1});
    promo = Robolectric.buildActivity(CollageMakerPromoActivity.class).setup().get();
    shadowOf(promo.getMainLooper()).idleFor(Duration.ofSeconds(8));
    assertNotNull(((ImageView) promo.findViewById(R.id.incoming)).getDrawable());
  }
}
