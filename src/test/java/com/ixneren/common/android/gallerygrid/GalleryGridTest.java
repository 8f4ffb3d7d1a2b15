/*
 * Tests the gallery grid on MainActivity. Rows are set on its ContentGridView and laid out at the
 * screen's pixel size, then their cells are checked. The feedback and rate dialogs are shown
 * through the fragment manager and their buttons clicked. Each test gets a new, visible activity,
 * and the helpers idle the main looper after each step so posted work runs before the assertions.
 */
package com.ixneren.common.android.gallerygrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.DeviceId;
import com.ixneren.facechanger.lib.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 360 by 640 dp at xhdpi, twice the base density, is 720 by 1280 pixels, the size the rows are
 * laid out at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryGridTest {
  /**
   * Because this is a field initializer, JUnit builds a fresh activity for each test.
   */
  private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

  /** Shows the rows in the main screen's grid and returns the grid's row views. */
  private List<View> showRows(RowData... rows) {
    ContentGridView grid = main.findViewById(R.id.grid);
    grid.setRows(Arrays.asList(rows));
    // Idling lets the grid create its row views before layout.
    ShadowLooper.idleMainLooper();
    View decor = main.getWindow().getDecorView();
    // Laying out the decor view at full size gives every row real bounds, which the loop checks.
    decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 720, 1280);
    List<View> views = new ArrayList<>();
    for (int i = 0; i < grid.getChildCount(); i++) {
      assertTrue(grid.getChildAt(i).getHeight() > 0);
      views.add(grid.getChildAt(i));
    }
    return views;
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  private AlertDialog show(DialogFragment fragment) {
    // Idling after show lets the fragment create its dialog, which getDialog then returns.
    fragment.show(main.getSupportFragmentManager(), "dialog");
    ShadowLooper.idleMainLooper();
    return (AlertDialog) fragment.getDialog();
  }

  private void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // Idling after the click lets the dialog's listeners and dismissal run.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void cellsShowLabelIconTitleAndLiveSelectionMark() {
    ItemsRowData row = new ItemsRowData(4);
    // A null label and icon 0 hide both the label and the annotation icon.
    row.setItem(0, new ItemsRowData.AnnotatedImage(null, 0, null, 0));
    // With a label and an icon set, both show.
    row.setItem(1, new ItemsRowData.AnnotatedImage(null, 0, "Hats", R.drawable.image_placeholder));
    row.setItem(2, new ItemsRowData.ImageWithText(R.drawable.image_placeholder, "Beards"));
    // Starts unselected, so its mark is hidden.
    ItemsRowData.SelectableImage selectable =
        new ItemsRowData.SelectableImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), false);
    row.setItem(3, selectable);
    ViewGroup cells = showRows(row).get(0).findViewById(R.id.container);

    assertEquals(View.GONE, cells.getChildAt(0).findViewById(R.id.label).getVisibility());
    assertEquals(View.GONE, cells.getChildAt(0).findViewById(R.id.annotation_icon).getVisibility());
    assertTrue(cells.getChildAt(1).findViewById(R.id.label).isShown());
    assertEquals("Hats", text(cells.getChildAt(1), R.id.label));
    assertTrue(cells.getChildAt(1).findViewById(R.id.annotation_icon).isShown());
    assertTrue(cells.getChildAt(2).findViewById(R.id.title).isShown());
    assertEquals("Beards", text(cells.getChildAt(2), R.id.title));
    View mark = cells.getChildAt(3).findViewById(R.id.selection_mark);
    assertFalse(mark.isShown());
    // Selecting after the row is shown updates the same mark view, with no rebind.
    selectable.setSelected(true);
    assertTrue(mark.isShown());
    assertSame(mark, cells.getChildAt(3).findViewById(R.id.selection_mark));
  }

  @Test
  public void rateRowNamesAppAndReportsEachRating() {
    List<RateRowData.OnActionClickListener.Rating> ratings = new ArrayList<>();
    View row = showRows(new RateRowData(ratings::add)).get(0);
    // The prompt names the app, taken from app_name.
    assertTrue(text(row, R.id.rate_prompt_text).contains(main.getString(R.string.app_name)));

    // Bad, neutral and good, clicked in turn, report ratings in that order, which must match the
    // enum's declared order.
    row.findViewById(R.id.rate_bad).performClick();
    row.findViewById(R.id.rate_neutral).performClick();
    row.findViewById(R.id.rate_good).performClick();
    assertEquals(Arrays.asList(RateRowData.OnActionClickListener.Rating.values()), ratings);
  }

  @Test
  public void promotedAppAndRemoveAdsRowsShowUnderCallersTypes() {
    // The test registers row types 100 and 101 with the creators under test.
    RowTypes.register(100, new PromotedAppRowViewHolderCreator());
    RowTypes.register(101, new RemoveAdsPromotionAppRowViewHolderCreator());
    // Its bind casts to the holder type that the creator for 100 produces.
    RowData promoted = new RowData(100) {
      @Override
      public void bind(RowViewHolder holder) {
        ((PromotedAppRowViewHolder) holder).getTitleView().setText("Collage Maker");
      }
    };
    // The bind is empty, so the row's text must come from its creator.
    RowData removeAds = new RowData(101) {
      @Override
      public void bind(RowViewHolder holder) {
      }
    };
    List<View> rows = showRows(promoted, removeAds);
    assertEquals(2, rows.size());
    assertEquals("Collage Maker", text(rows.get(0), R.id.app_title));
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < ((ViewGroup) rows.get(1)).getChildCount(); i++) {
      texts.add(((TextView) ((ViewGroup) rows.get(1)).getChildAt(i)).getText().toString());
    }
    // The remove-ads row holds a single TextView with the promotion string.
    assertEquals(Arrays.asList(main.getString(R.string.remove_ads_promotion)), texts);
  }

  @Test
  public void feedbackSendsMailWhileTextPresentAndCancelSendsNothing() {
    GalleryFeedbackDialogFragment feedback = new GalleryFeedbackDialogFragment();
    boolean[] dismissed = {false};
    feedback.setDismissListener(() -> dismissed[0] = true);
    // The Send button starts disabled and then follows whether the field has text.
    AlertDialog dialog = show(feedback);
    Button send = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    EditText text = dialog.findViewById(R.id.feedback_text);
    assertFalse(send.isEnabled());
    text.setText("More hats");
    assertTrue(send.isEnabled());
    text.setText("");
    assertFalse(send.isEnabled());
    text.setText("More hats");
    // With text present, Send opens a chooser around a mail intent.
    click(dialog, DialogInterface.BUTTON_POSITIVE);

    Intent chooser = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Send feedback...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("Face Editor Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    // The callback must have run by the next line for the expected body to match.
    String[] id = new String[1];
    DeviceId.get(main, result -> id[0] = result);
    // The body is the support id, then the version, then a blank line before the user's text.
    assertEquals("Support id: " + id[0] + "\nVersion: 1.0\n\nMore hats",
        mail.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("feedback+facechanger@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    // Sending calls the dismiss listener.
    assertTrue(dismissed[0]);

    dismissed[0] = false;
    GalleryFeedbackDialogFragment again = new GalleryFeedbackDialogFragment();
    again.setDismissListener(() -> dismissed[0] = true);
    AlertDialog second = show(again);
    // Cancel closes the dialog, sends nothing and leaves the listener uncalled.
    click(second, DialogInterface.BUTTON_NEGATIVE);
    assertFalse(second.isShowing());
    assertNull(shadowOf(main).getNextStartedActivity());
    assertFalse(dismissed[0]);
  }

  @Test
  public void rateDialogOpensOwnStorePageAndNotNowDoesNothing() {
    GalleryRateAppDialogFragment rate = new GalleryRateAppDialogFragment();
    boolean[] dismissed = {false};
    rate.setDismissListener(() -> dismissed[0] = true);
    // Rate opens this app's own store page with a referrer and calls the listener.
    click(show(rate), DialogInterface.BUTTON_POSITIVE);
    Intent store = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertTrue(store.getDataString().startsWith("market://details?id=com.ixneren.facechanger&referrer="));
    assertTrue(dismissed[0]);

    dismissed[0] = false;
    GalleryRateAppDialogFragment again = new GalleryRateAppDialogFragment();
    again.setDismissListener(() -> dismissed[0] = true);
    // Not now starts nothing and doesn't call the listener.
    click(show(again), DialogInterface.BUTTON_NEGATIVE);
    assertNull(shadowOf(main).getNextStartedActivity());
    assertFalse(dismissed[0]);
  }
}
