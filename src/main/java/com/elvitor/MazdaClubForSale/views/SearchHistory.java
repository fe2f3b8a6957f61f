/*
 * Keeps a newest-first list of up to ten search strings for each preferences name, read through
 * DataSave as a JSON array under "history" and written back after each addition. addHistory saves
 * under the name stored by initFile, so initFile has to come first. Every change rebuilds all
 * child views from histories: one tappable text row plus a one-pixel divider per entry.
 */
package com.elvitor.MazdaClubForSale.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.cmd.DataSave;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：搜索框下面的历史记录列表，最新的在上面。Each name given to initFile keeps its own
 * list in the preferences of that name; a tap on a row hands its text to the listener.
 */
public class SearchHistory extends LinearLayout {

	private static final int MAX = 10;
	private String fileName;
	private List<String> histories = new ArrayList<String>();
	private OnHistoryClickListener onHistoryClickListener;

	public interface OnHistoryClickListener {
		public void onClick(String string);
	}

	public SearchHistory(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** 读取名为 name 的搜索历史 */
	public void initFile(String name) {
		fileName = name;
		histories.clear();
		try {
			// "[]" is the default when nothing is stored yet, which gives an empty list. A value
			// that fails to parse is only logged, and the rows show whatever was read before the
			// failure.
			JSONArray array = new JSONArray(DataSave.getInstance().Read(fileName, "history", "[]"));
			for (int i = 0; i < array.length(); i++) {
				histories.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showHistories();
	}

	/** 添加一条历史记录并保存 */
	public void addHistory(String string) {
		// Removing first moves a repeated search to the top instead of listing it twice.
		histories.remove(string);
		histories.add(0, string);
		// One entry is added per call, so from a list of ten, dropping index MAX (the eleventh and
		// oldest) brings the size back to ten.
		if (histories.size() > MAX) {
			histories.remove(MAX);
		}
		DataSave.getInstance().Save(fileName, "history", new JSONArray(histories).toString());
		showHistories();
	}

	private void showHistories() {
		removeAllViews();
		for (final String string : histories) {
			TextView tv = new TextView(getContext());
			tv.setText(string);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setTextColor(getResources().getColor(R.color.text_333));
			// 12dp converted to pixels with the display density.
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			tv.setPadding(padding, padding, padding, padding);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onHistoryClickListener != null) {
						// Each row's listener captures its own final loop variable, so a tap
						// reports that row's text.
						onHistoryClickListener.onClick(string);
					}
				}
			});
			addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			View line = new View(getContext());
			line.setBackgroundColor(getResources().getColor(R.color.line));
			// The divider height of 1 is in pixels, not dp.
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setOnHistoryClickListener(OnHistoryClickListener onHistoryClickListener) {
		this.onHistoryClickListener = onHistoryClickListener;
	}
}
