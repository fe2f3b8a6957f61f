/*
 * Singleton dialog that collects two text fields and passes confirmation to a listener from the
 * caller. show closes any earlier dialog, builds one from layout_dialog_add_ins and exposes edName
 * and edPhone so the submit listener can read them. The cancel button closes the dialog unless
 * setCancelOnClick replaces that.
 */
package com.elvitor.MazdaClubForSale.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.elvitor.MazdaClubForSale.R;

public class ClspAddInsDialog {

	private static ClspAddInsDialog instance;
	Button btn_cancel;
	AlertDialog dlg;
	public EditText edName, edPhone;

	private ClspAddInsDialog() {
	}

	public static ClspAddInsDialog getInstance() {
		if (instance == null) {
			instance = new ClspAddInsDialog();
		}
		return instance;
	}

	public void show(Context context, View.OnClickListener submit) {
		dismiss();
		try {

			dlg = new AlertDialog.Builder(context).create();
			// Setting a view before show lets the window take soft-keyboard input for the text
			// fields; setContentView then replaces the displayed layout.
			dlg.setView(View.inflate(context, R.layout.layout_dialog_add_ins,
					null));
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_dialog_add_ins);
			Button btn_ok = (Button) window.findViewById(R.id.dialog_ok);
			btn_ok.setOnClickListener(submit);
			edName = (EditText) window.findViewById(R.id.dialog_name);
			edPhone = (EditText) window.findViewById(R.id.dialog_phone);
			btn_cancel = (Button) window.findViewById(R.id.dialog_no);

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Valid only after show has run; before that btn_cancel is null.
	 */
	public void setCancelOnClick(View.OnClickListener cancel) {
		btn_cancel.setOnClickListener(cancel);
	}
	public void dismiss() {
		try {
			dlg.dismiss();
		} catch (Exception e) {
		}
	}
}
