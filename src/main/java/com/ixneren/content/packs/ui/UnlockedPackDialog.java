/*
 * Asks the user to confirm unlocked packs and, if they confirm, opens the pack download screen
 * with the pack and item ids taken from the arguments. The confirmed flag is set only by the
 * positive button. onDismiss reads it to tell a rejection from a confirmation, and each outcome is
 * logged to analytics.
 */
package com.ixneren.content.packs.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.contentpacks.lib.R;

public class UnlockedPackDialog extends DialogFragment {

  private String[] packIds;
  private String[] itemIds;

  private boolean confirmed = false;


  @Override
  public void setArguments(Bundle args) {
    // Kept by the fragment too, so a re-created dialog gets them again. Pack ids come under "et"
    // and item ids under "it". Null arguments leave both fields unchanged.
    super.setArguments(args);
    if (args != null) {
      packIds = args.getStringArray("et");
      itemIds = args.getStringArray("it");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setNegativeButton(R.string.unlocked_pack_dialog_negative,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Passes through onDismiss, which logs a rejection because confirmed is still false.
            dismiss();
          }
        });
    builder.setPositiveButton(R.string.unlocked_pack_dialog_positive,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Set before the dismiss inside openDownloadActivity so that onDismiss skips the
            // rejection event.
            confirmed = true;
            AnalyticsFactory.getInstance().logEvent("unlockedPackDialog", "dialogConfirmed");
            openDownloadActivity();
          }
        });

    builder.setTitle(R.string.unlocked_pack_dialog_title);
    builder.setMessage(R.string.unlocked_pack_dialog_message);

    AlertDialog dialog = builder.create();
    // Logged every time the dialog is built, including when the fragment re-creates it.
    AnalyticsFactory.getInstance().logEvent("unlockedPackDialog", "dialogShown");
    return dialog;
  }

  private void openDownloadActivity() {
    DownloadPacksCardsActivity.IntentBuilder intentBuilder = new DownloadPacksCardsActivity.IntentBuilder(getActivity());
    // A missing id array is skipped, so the builder keeps its own default for it.
    if (packIds != null) {
      intentBuilder.setPackIds(packIds);
    }

    if (itemIds != null) {
      intentBuilder.setItemIds(itemIds);
    }

    startActivity(intentBuilder.build());
    dismiss();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Also reached when the dialog is cancelled with back or a tap outside it; those count as
    // rejections too.
    if (!confirmed) {
      AnalyticsFactory.getInstance().logEvent("unlockedPackDialog", "dialogRejected");
    }
    super.onDismiss(dialog);
  }
}
