/*
 * Wraps an EditText and a single action button that is visible only while the field has focus.
 * After each edit, the button becomes a cancel action when the trimmed text is empty and a search
 * action otherwise. Both actions clear focus, hide the soft keyboard and then call the optional
 * OnSearchListener. Text-change events are forwarded to an optional OnSearchBoxTextChangeListener,
 * and each listener call is skipped while none is set.
 */
package com.elvitor.MazdaClubForSale.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;

public class SearchBox extends LinearLayout {
	/**
	 * Kept for inflating the layout and for looking up the input method service in the click
	 * handlers.
	 */
	Context context;
	EditText searchBox;
	TextView searchBtn;
	OnSearchListener onSearchListener;
	OnSearchBoxTextChangeListener onSearchBoxTextChangeListener;

	public interface OnSearchListener {
		public void onSearch(String searchString);

		public void onCancel();

		public void onFocusChanged(boolean hasFocus);
	}

	public interface OnSearchBoxTextChangeListener {
		public void onChange(CharSequence s, int start, int before, int count);

		public void beforeChange(CharSequence s, int start, int count,
				int after);

		public void afterChange(Editable s);
	}

	public SearchBox(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public SearchBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * The handler fields are initialised before each constructor body runs, so they are already
	 * set when init wires them up.
	 */
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus alone decides the button's visibility; the label and action come from the text
			// watcher.
			if (hasFocus) {
				searchBtn.setVisibility(View.VISIBLE);
			} else {
				searchBtn.setVisibility(View.GONE);
			}
			if (onSearchListener != null) {
				onSearchListener.onFocusChanged(hasFocus);
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (onSearchBoxTextChangeListener != null) {
				onSearchBoxTextChangeListener
						.onChange(s, start, before, count);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (onSearchBoxTextChangeListener != null) {
				onSearchBoxTextChangeListener.beforeChange(s, start, count,
						after);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			// The check runs on trimmed text, so "ab " and "ab" pick the same action and label.
			if (ApplicationHelper.isEmpty(s.toString().trim())) {
				searchBtn.setText("取消");
				searchBtn.setOnClickListener(cancelOnClickListener);
			} else {
				searchBtn.setText("搜索");
				searchBtn.setOnClickListener(searchOnClickListener);
			}

			if (onSearchBoxTextChangeListener != null) {
				onSearchBoxTextChangeListener.afterChange(s);
			}
		}
	};

	private OnClickListener cancelOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// When the field had focus, clearing it fires the focus listener first, which hides
			// the button and reports onFocusChanged(false) before onCancel.
			searchBox.clearFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					searchBox.getWindowToken(), 0);
			if (onSearchListener != null) {
				onSearchListener.onCancel();
			}
		}
	};

	private OnClickListener searchOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			searchBox.clearFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					searchBox.getWindowToken(), 0);
			if (onSearchListener != null) {
				// The search string is trimmed, matching getSearchString.
				onSearchListener.onSearch(searchBox.getText().toString().trim());
			}
		}
	};

	public void init() {
		LayoutInflater.from(context).inflate(R.layout.layout_search_box, this);

		searchBox = (EditText) findViewById(R.id.search_eidt);
		searchBtn = (TextView) findViewById(R.id.search_text);
		searchBox.addTextChangedListener(textWatcher);

		searchBox.setOnFocusChangeListener(onFocusChangeListener);
		// Cancel is wired before any edit; the label stays as the layout defines it until the text
		// watcher first runs.
		searchBtn.setOnClickListener(cancelOnClickListener);

	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	public void setOnSearchBoxTextChangeListener(
			OnSearchBoxTextChangeListener onSearchBoxTextChangeListener) {
		this.onSearchBoxTextChangeListener = onSearchBoxTextChangeListener;
	}

	public String getSearchString() {
		return searchBox.getText().toString().trim();
	}

	/**
	 * setText runs the text watcher, so the button action and the change listener update just as
	 * for typed input.
	 */
	public void setSearchString(String string) {
		searchBox.setText(string);
	}

	/**
	 * Setting a focus listener on the returned field, or a click listener on the returned button,
	 * replaces the one installed here.
	 */
	public EditText getSearchBox() {
		return searchBox;
	}

	public TextView getSearchBtn() {
		return searchBtn;
	}
	
}
