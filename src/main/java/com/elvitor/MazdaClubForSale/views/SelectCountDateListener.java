/*
 * Day, week and month callbacks from SelectCountDate, which always passes isChecked as true.
 */
package com.elvitor.MazdaClubForSale.views;

import android.widget.CompoundButton;

/**
 * SelectCountDate 的日、周、月选择
 */
public interface SelectCountDateListener {
	public void onDaySelect(CompoundButton button, boolean isChecked);

	public void onWeekSelect(CompoundButton button, boolean isChecked);

	public void onMonthSelect(CompoundButton button, boolean isChecked);
}
