/*
 * Shows a dialog that collects free-text feedback and passes it to AndroidUtil.sendEmail. The send
 * button is disabled when the dialog is shown, and a text watcher enables it only while the text
 * field is non-empty. On send, DeviceId.get is asked for a support id, and the email is built in
 * its callback from that id, the app version and the typed text. The optional dismiss listener
 * runs right after the id request is made, not after the callback. Cancel only cancels the dialog
 * and does not run the listener.
 */
package com.ixneren.common.android.gallerygrid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.Callbacks;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.DeviceId;

public class GalleryFeedbackDialogFragment extends DialogFragment {

	/**
	 * Optional callback run after the send button is pressed; it is not run on cancel.
	 */
	private Runnable dismissListener;

	public GalleryFeedbackDialogFragment() {
	}

	public void setDismissListener(Runnable dismissListener) {
		this.dismissListener = dismissListener;

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();

	    // A null parent is passed because builder.setView attaches the inflated view later.
	    View dialogView = inflater.inflate(R.layout.gallery_feedback_dialog, null);
	    final EditText editText = (EditText) dialogView.findViewById(R.id.feedback_text);
	    builder.setView(dialogView);
	    builder.setPositiveButton(R.string.send_feedback, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {

            	 // The support id arrives through a callback, so the email is composed only when
            	 // onResult runs.
            	 DeviceId.get(getContext(), new Callbacks.Callback<String>() {
            	     public void onResult(String supportId) {
            	         // The subject is the app name plus " Feedback". The body is a support-id
            	         // line, a version line, a blank line, then the typed text. The final
            	         // argument is a support address built from the app's short name.
            	         AndroidUtil.sendEmail(getActivity(), getString(R.string.app_name) + " Feedback",
            	                 "Support id: " + supportId + "\n" +
            	                 "Version: " + AndroidUtil.getVersionName(getActivity()) + "\n\n" +
            	                 editText.getText(),
            	                 null,
            	                 "Send feedback...",
            	                 "feedback+" + AndroidUtil.getAppShortName(getContext()) + "@support.example");
            	     }
            	 });
            	 // This runs as soon as the id request is issued, so the listener can fire before
            	 // the email step in onResult.
            	 if (dismissListener != null) {
            		 dismissListener.run();
            	 }
            }
        });
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	// Only cancels the dialog; dismissListener is left untouched on this path.
            	getDialog().cancel();
           }
       });

	    final AlertDialog dialog = builder.create();
	    // The button can only be disabled once the dialog is showing, because AlertDialog creates
	    // its buttons then; before that getButton can return null.
	    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

	        @Override
	        public void onShow(DialogInterface dialogInterface) {
	            Button b = ((AlertDialog)dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
	            if (b != null) {
	                b.setEnabled(false);
	            }
	        }
	    });

	    editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						 // The button is enabled exactly when the text is non-empty. For example,
						 // typing "a" enables it, and deleting that character disables it again.
						 dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() != 0);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

				});
	    return dialog;
	}

}
