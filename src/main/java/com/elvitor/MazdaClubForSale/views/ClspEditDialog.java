/*
 * Single-line text input dialog kept as one lazily created instance. Each show closes the earlier
 * dialog, lays out layout_dialog_edit with a title, an edit field and a clear button, and wires
 * the submit button to the caller's listener, which reads the input through getText. A text
 * watcher shows the clear button only while the field has text, and the clear button empties the
 * field. The second show overload pre-fills a value.
 */
package com.elvitor.MazdaClubForSale.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;

public class ClspEditDialog {

	private static ClspEditDialog instance;
	private Button btn;
	AlertDialog dlg;
	public EditText edText;
	private TextView tTitle;

	private ClspEditDialog() {
	}

	public static ClspEditDialog getInstance() {
		if (instance == null) {
			instance = new ClspEditDialog();
		}
		return instance;
	}

	public void show(Context context, String title, View.OnClickListener onClick) {
		dismiss();
		try {
			dlg = new AlertDialog.Builder(context).create();
			// A view set before show lets the window accept soft-keyboard input; setContentView
			// then replaces it with a fresh copy of the same layout.
			dlg.setView(View.inflate(context, R.layout.layout_dialog_edit, null));
			dlg.show();
			final Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_dialog_edit);
			tTitle = (TextView) window.findViewById(R.id.dialog_title);
			edText = (EditText) window.findViewById(R.id.dialog_edit);

			edText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					// Reads the field rather than arg0. Empty text gets GONE, so the clear button
					// takes no space.
					if (edText.getText().toString().length() == 0) {
						window.findViewById(R.id.text_clean).setVisibility(View.GONE);
					} else {
						window.findViewById(R.id.text_clean).setVisibility(
								View.VISIBLE);
					}

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
			// Set after the watcher is attached, so onTextChanged runs and the clear button starts
			// hidden.
			edText.setText("");
			edText.setInputType(InputType.TYPE_CLASS_TEXT);

			btn = (Button) window.findViewById(R.id.dialog_submit);
			tTitle.setText(title);
			btn.setOnClickListener(onClick);

			window.findViewById(R.id.text_clean).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							edText.setText("");
						}
					});
		} catch (Exception e) {
		}
	}

	public void show(Context context, String title, String value,
			View.OnClickListener onClick) {
		// Empty values and the two placeholder strings are treated as empty, so the field opens
		// blank instead of holding a placeholder as editable text.
		if (ApplicationHelper.isEmpty(value) || value.equals("未设置")
				|| value.equals("请设置")) {
			value = "";
		}
		// Unlike the first overload, this body has no try block, so failures reach the caller.
		dismiss();
		dlg = new AlertDialog.Builder(context).create();
		dlg.setView(View.inflate(context, R.layout.layout_dialog_edit, null));
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.layout_dialog_edit);

		tTitle = (TextView) window.findViewById(R.id.dialog_title);
		edText = (EditText) window.findViewById(R.id.dialog_edit);

		edText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (edText.getText().toString().length() == 0) {
					window.findViewById(R.id.text_clean).setVisibility(View.GONE);
				} else {
					window.findViewById(R.id.text_clean).setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		edText.setText(value);
		// Places the cursor after the pre-filled text.
		edText.setSelection(value.length());
		edText.setInputType(InputType.TYPE_CLASS_TEXT);

		btn = (Button) window.findViewById(R.id.dialog_submit);
		tTitle.setText(title);
		btn.setOnClickListener(onClick);

		window.findViewById(R.id.text_clean).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						edText.setText("");
					}
				});
	}

	public String getText() {
		return edText.getText().toString();
	}

	public void dismiss() {
		try {
			dlg.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Usable only after a show call, since edText is assigned there. Both show methods reset the
	 * type to plain text, so call this afterwards.
	 */
	public void setInputType(int type) {
		edText.setInputType(type);
	}

}
