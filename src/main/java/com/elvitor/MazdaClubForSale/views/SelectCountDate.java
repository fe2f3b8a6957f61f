/*
 * Inflates the day, week and month radio buttons into this horizontal RadioGroup and turns each
 * change of check into the matching SelectCountDateListener call. That call passes the checked
 * button and true. Changes made before a listener is set are dropped, and a checked id other than
 * the three known ones calls nothing.
 */
package com.elvitor.MazdaClubForSale.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.elvitor.MazdaClubForSale.R;

/**
 * 统计页面的日 / 周 / 月切换，开始时选中日。The listener hears only a change of choice, not the
 * first day.
 */
public class SelectCountDate extends RadioGroup {

	private SelectCountDateListener listener;

	public SelectCountDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.select_count_date, this);
		setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (listener == null) {
					return;
				}
				// The button is found by the checked id, so the listener receives the view that is
				// now checked.
				CompoundButton button = (CompoundButton) findViewById(checkedId);
				if (checkedId == R.id.select_count_date_day) {
					listener.onDaySelect(button, true);
				} else if (checkedId == R.id.select_count_date_week) {
					listener.onWeekSelect(button, true);
				} else if (checkedId == R.id.select_count_date_month) {
					listener.onMonthSelect(button, true);
				}
			}
		});
	}

	public void setSelectCountDateListener(SelectCountDateListener listener) {
		this.listener = listener;
	}
}
