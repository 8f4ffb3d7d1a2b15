/*
 * Shows a two-button dialog asking the user to rate the app. The positive button opens this app's
 * own store page, tagged with the DOC_LIST referrer source, and then runs the optional dismiss
 * listener. The negative button only cancels the dialog without calling the listener.
 */
package com.ixneren.common.android.gallerygrid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.CommonAnalyticsConstants;

public class GalleryRateAppDialogFragment extends DialogFragment {

	/**
	 * Optional callback, run only after the rate button has opened the store.
	 */
	private Runnable dismissListener;

	public GalleryRateAppDialogFragment() {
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

	    // A null parent is passed because setView attaches the view to the dialog.
	    View dialogView = inflater.inflate(R.layout.gallery_rate_app_dialog, null);

	    builder.setView(dialogView).setPositiveButton(R.string.rate_app, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            	// The package name comes from the current activity, so the store page shown is the
            	// running app's own.
            	AndroidUtil.openAppInStore(getActivity(), CommonAnalyticsConstants.ReferrerSource.DOC_LIST,
            			AndroidUtil.getPackageName(getActivity()));
            	if (dismissListener != null) {
            		dismissListener.run();
            	}
            }
        });
	    builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	// Cancels without running dismissListener, so callers only hear about the rate
            	// path.
            	getDialog().cancel();

            }
        });

	    return builder.create();
	}
}
