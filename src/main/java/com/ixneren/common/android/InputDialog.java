/*
 * Shows an alert dialog with a prompt and an empty text field; only OK calls the callback, with
 * the field's text, which may be empty.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixneren.common.Callbacks;

/** Asks the user for a line of text; OK hands it to the callback, Cancel drops it. */
public class InputDialog {
  public static void show(Activity activity, String prompt, final Callbacks.Callback<String> callback) {
    final EditText input = new EditText(activity);
    new AlertDialog.Builder(activity)
        .setMessage(prompt)
        .setView(input)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Runs when OK is tapped, so the text is read at that moment, not when the dialog
            // opens.
            callback.onResult(input.getText().toString());
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }
}
