/*
 * Shared message dialog with one lazily created instance holding at most one AlertDialog. Each
 * showDialog closes the previous dialog and builds a new window from layout_dialog_circle with the
 * given text and cancelability.
 */
package com.elvitor.MazdaClubForSale.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;

public class CircleDialog {

	private static CircleDialog instance;
	public AlertDialog dlg;

	private CircleDialog() {
	}

	public static CircleDialog getInstance() {
		if (instance == null) {
			instance = new CircleDialog();
		}
		return instance;
	}

	public void showDialog(Context context, String message, boolean cancelable) {
		dismiss();
		try {
			dlg = new AlertDialog.Builder(context).create();
			// The content view is replaced only after show, because AlertDialog installs its own
			// layout when it is first shown.
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_dialog_circle);
			TextView text_message = (TextView) window
					.findViewById(R.id.dialog_message);
			text_message.setText(message);
			dlg.setCancelable(cancelable);
			dlg.show();
		} catch (Exception e) {
		}
	}
	public void dismiss() {

		try {
			dlg.dismiss();
		} catch (Exception e) {
		}

	}
}
