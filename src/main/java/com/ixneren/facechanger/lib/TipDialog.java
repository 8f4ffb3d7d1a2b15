/*
 * Title-less dialog built from the given layout. The layout must contain a view with id ok, and
 * may contain one with id cancel. Either view dismisses the dialog.
 */
package com.ixneren.facechanger.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ixneren.facechanger.R;

public class TipDialog extends Dialog implements View.OnClickListener {

  public TipDialog(Context context, int layoutResId) {
    super(context);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(layoutResId);

    View okView = findViewById(R.id.ok);
    okView.setOnClickListener(this);

    View cancelView = findViewById(R.id.cancel);
    // Cancel is optional, so layouts without it offer only ok.
    if (cancelView != null) {
      cancelView.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View view) {
    // both ok and cancel just dismiss the dialog box
    dismiss();
  }
}
