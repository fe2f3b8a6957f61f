/*
 * Date-picking dialog kept as one lazily created instance. show limits the picker to today and
 * earlier, showNext limits it to tomorrow and later, and both hand the submit button to the
 * caller's listener. The caller reads the chosen date from getTime or getTimeChina, which format
 * the picker's current values, so one of the show methods must have run first.
 */
package com.elvitor.MazdaClubForSale.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.elvitor.MazdaClubForSale.R;

import java.util.Calendar;

public class ClspDateDialog {

	private static ClspDateDialog instance;
	AlertDialog dlg;
	public DatePicker picker;
	private Button btn;

	private ClspDateDialog() {
	}

	public static ClspDateDialog getInstance() {
		if (instance == null) {
			instance = new ClspDateDialog();
		}
		return instance;
	}

	@SuppressLint("NewApi")
	public void show(Context context, View.OnClickListener onClick) {
		dismiss();
		try {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_dialog_date);
			picker = (DatePicker) window
					.findViewById(R.id.dialog_date_picker);
			Calendar calendar = Calendar.getInstance();
			// The picker starts on today. The null listener means date changes are not reported;
			// the date is only read on submit.
			picker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			// The maximum is the current moment, so future dates cannot be picked.
			picker.setMaxDate(calendar.getTime().getTime());
			// The calendar view is hidden on API 11 and later; the NewApi suppression covers these
			// newer DatePicker calls.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				picker.setCalendarViewShown(false);
			}

			btn = (Button) window.findViewById(R.id.dialog_submit);
			btn.setOnClickListener(onClick);
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	public void showNext(Context context, View.OnClickListener onClick) {
		dismiss();
		try {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_dialog_date);
			picker = (DatePicker) window
					.findViewById(R.id.dialog_date_picker);
			Calendar calendar = Calendar.getInstance();
			picker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			// Calendar is lenient, so day + 1 rolls over: the last day of a month becomes the
			// first day of the next month. Hours and minutes are kept, so the minimum is this time
			// tomorrow.
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH) + 1);
			try {
				picker.setMinDate(calendar.getTime().getTime());
			} catch (Exception e) {
				Log.e("DateDialog", e.toString());
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				picker.setCalendarViewShown(false);
			}

			btn = (Button) window.findViewById(R.id.dialog_submit);
			btn.setOnClickListener(onClick);
		} catch (Exception e) {
		}
	}

	public String getTime() {
		// getMonth is zero-based. Example: month 2 and day 5 become -03-05 after padding.
		String m = picker.getMonth() + 1 + "";
		if (Integer.parseInt(m) < 10) {
			m = "0" + m;
		}
		String d = picker.getDayOfMonth() + "";
		if (Integer.parseInt(d) < 10) {
			d = "0" + d;
		}
		return picker.getYear() + "-" + m + "-" + d;
	}

	/**
	 * Uses the same padding as getTime, but with the 年, 月 and 日 separators.
	 */
	public String getTimeChina() {
		String m = picker.getMonth() + 1 + "";
		if (Integer.parseInt(m) < 10) {
			m = "0" + m;
		}
		String d = picker.getDayOfMonth() + "";
		if (Integer.parseInt(d) < 10) {
			d = "0" + d;
		}
		return picker.getYear() + "年" + m + "月" + d + "日";
	}

	public void dismiss() {
		try {
			dlg.dismiss();
		} catch (Exception e) {
		}
	}

}
