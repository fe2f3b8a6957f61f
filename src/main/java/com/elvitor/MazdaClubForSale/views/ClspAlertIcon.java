/*
 * Non-cancelable alert with a title, a remote title image, a message and a relabelled OK button,
 * kept as one lazily created instance. Each show closes the previous dialog, fills
 * layout_alert_icon and passes the image view, the url and the image_loader drawable to
 * ImageManager. The OK button and the dialog are public so callers can reach them after show.
 */
package com.elvitor.MazdaClubForSale.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.utils.ImageManager;

public class ClspAlertIcon {

	private static ClspAlertIcon instance;
	public Button btn_ok;
	public AlertDialog dlg;

	private ClspAlertIcon() {
	}

	public static ClspAlertIcon getInstance() {
		if (instance == null) {
			instance = new ClspAlertIcon();
		}
		return instance;
	}

	public void show(Context context, String message, String url, String title,
			String btnText) {
		// Closes whatever dialog this instance showed last before creating a new one.
		dismiss();
		try {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_alert_icon);
			// Set after show, so back presses and outside taps are ignored for this alert.
			dlg.setCancelable(false);
			TextView text_message = (TextView) window
					.findViewById(R.id.dialog_message);
			text_message.setText(message);
			ImageView titleImg = (ImageView) window.findViewById(R.id.img_title);
			TextView titleTv = (TextView) window.findViewById(R.id.tv_title);
			titleTv.setText(title);
			ImageManager.from(context).displayImage(titleImg, url,
					R.drawable.image_loader);
			btn_ok = (Button) window.findViewById(R.id.dialog_ok);
			btn_ok.setText(btnText);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button always closes the dialog. Callers can replace this through
					// btn_ok after show.
					dismiss();
				}
			});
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
