/*
 * Confirm/cancel dialog kept as one lazily created instance. Either show closes the previous
 * dialog, fills layout_alert_dialog with the message, wires the OK button to the caller's listener
 * and wires the cancel button to close the dialog; the second overload also relabels both buttons.
 * The dialog is non-cancelable, so it closes only through a button or through dismiss.
 */
package com.elvitor.MazdaClubForSale.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;

public class ClspDialog {

	private static ClspDialog instance;
	Button btn_cancel;
	AlertDialog dlg;

	private ClspDialog() {
	}

	public static ClspDialog getInstance() {
		if (instance == null) {
			instance = new ClspDialog();
		}
		return instance;
	}

	public void show(Context context, String message, View.OnClickListener submit) {
		dismiss();
		try {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_alert_dialog);
			dlg.setCancelable(false);
			TextView text_message = (TextView) window
					.findViewById(R.id.dialog_message);
			text_message.setText(message);
			Button btn_ok = (Button) window.findViewById(R.id.dialog_ok);
			// The submit listener is not wrapped, so the dialog stays open after OK unless the
			// listener calls dismiss.
			btn_ok.setOnClickListener(submit);
			btn_cancel = (Button) window.findViewById(R.id.dialog_no);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the field at click time, so it closes whichever dialog this instance
					// holds when the click happens.
					dlg.dismiss();
				}
			});
		} catch (Exception e) {
		}
	}

	public void show(Context context, String message, String ok, String cancel,
			View.OnClickListener submit) {
		dismiss();
		try {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_alert_dialog);
			dlg.setCancelable(false);
			TextView text_message = (TextView) window
					.findViewById(R.id.dialog_message);
			text_message.setText(message);
			Button btn_ok = (Button) window.findViewById(R.id.dialog_ok);
			btn_ok.setOnClickListener(submit);
			btn_ok.setText(ok);
			btn_cancel = (Button) window.findViewById(R.id.dialog_no);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			btn_cancel.setText(cancel);
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the default close-on-cancel behaviour. It must follow show; otherwise btn_cancel is
	 * null and the exception is silently ignored.
	 */
	public void setCancelOnClick(View.OnClickListener cancel) {
		try {
			btn_cancel.setOnClickListener(cancel);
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
