/*
 * Drives RateAppDialogActivity under Robolectric. It must show the app icon and a +1 button for
 * the app's store page, keep that button's client connected only while started, open the store
 * page on Rate and simply close on No.
 */
package com.ixneren.ads.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.google.android.gms.plus.PlusOneButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RateAppDialogActivityTest {
  private static final String APP_URL =
      "https://play.google.com/store/apps/details?id=com.ixneren.facechanger";

  @Test
  public void showsIconAndPlusOneWhileStartedRateOpensStorePageAndNoCloses() {
    // The controller is kept so that the same activity can be paused and stopped later.
    ActivityController<RateAppDialogActivity> controller =
        Robolectric.buildActivity(RateAppDialogActivity.class).setup();
    RateAppDialogActivity dialog = controller.get();
    assertNotNull(((ImageView) dialog.findViewById(R.id.app_icon)).getDrawable());
    PlusOneButton plusOne = dialog.findViewById(R.id.plus_one_button);
    assertEquals(APP_URL, plusOne.url);
    // The +1 button carries the store URL and request code 7, and its client connects once the
    // activity has started.
    assertEquals(7, plusOne.requestCode);
    assertTrue(plusOne.client.connected);

    // Rate starts a view of the store URL and finishes the dialog.
    dialog.findViewById(R.id.rateButton).performClick();
    assertEquals(APP_URL, shadowOf(dialog).getNextStartedActivity().getDataString());
    assertTrue(dialog.isFinishing());
    // Stopping the activity disconnects the button's client.
    controller.pause().stop();
    assertFalse(plusOne.client.connected);

    // A fresh activity is built, since the first is already finishing.
    dialog = Robolectric.buildActivity(RateAppDialogActivity.class).setup().get();
    // No only has to finish the dialog.
    dialog.findViewById(R.id.noButton).performClick();
    assertTrue(dialog.isFinishing());
  }
}
