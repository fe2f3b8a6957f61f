/*
 * Single-button alert kept as a lazily created singleton. show closes the previous alert, fills
 * layout_alert with the message and makes the alert non-cancelable, so it closes only through the
 * OK button, which callers may rewire through the public btn_ok.
 */
package com.elvitor.MazdaClubForSale.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;

public class ClspAlert {

	private static ClspAlert instance;
	public Button btn_ok;
	public AlertDialog dlg;

	private ClspAlert() {
	}

	public static ClspAlert getInstance() {
		if (instance == null) {
			instance = new ClspAlert();
		}
		return instance;
	}

	public void show(Context context, String message) {
		dismiss();
		try {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_alert);
			// With cancel disabled, back presses and outside taps leave the alert open.
			dlg.setCancelable(false);
			TextView text_message = (TextView) window
					.findViewById(R.id.dialog_message);
			text_message.setText(message);
			btn_ok = (Button) window.findViewById(R.id.dialog_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} catch (Exception e) {
		}
	}

	public void dismiss() {

		try {
			// If nothing has been shown yet, dlg is null and the exception is swallowed.
			dlg.dismiss();
		} catch (Exception e) {
		}

	}

}
