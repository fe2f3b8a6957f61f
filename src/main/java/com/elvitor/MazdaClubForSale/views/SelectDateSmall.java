package com.elvitor.MazdaClubForSale.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.utils.DateUtils;

import java.util.Calendar;

/**
 * 页面内的小日期选择框，show 之前隐藏。The listener passed to a show method runs on the confirm
 * button; the caller reads the date and dismisses the panel itself.
 */
public class SelectDateSmall extends LinearLayout {

	private DatePicker picker;
	private Button btn;

	public SelectDateSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.white));
		// Takes the touches, so nothing under the open panel reacts.
		setClickable(true);
		LayoutInflater.from(context).inflate(R.layout.select_date_small, this);
		picker = (DatePicker) findViewById(R.id.select_date_small_picker);
		btn = (Button) findViewById(R.id.select_date_small_submit);
		setVisibility(View.GONE);
	}

	/** 任意日期 */
	public void show(OnClickListener onClick) {
		show(onClick, Calendar.getInstance(), false);
	}

	/** 最晚可选今天 */
	public void showTodayIsMax(OnClickListener onClick) {
		show(onClick, Calendar.getInstance(), true);
	}

	/** 最晚可选昨天 */
	public void showYesdayIsMax(OnClickListener onClick) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		show(onClick, calendar, true);
	}

	/** Opens on day, which is also the latest day that can be picked when isMax. */
	private void show(OnClickListener onClick, Calendar day, boolean isMax) {
		if (isMax) {
			picker.setMaxDate(day.getTimeInMillis());
		}
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		btn.setOnClickListener(onClick);
		setVisibility(View.VISIBLE);
	}

	private Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return calendar;
	}

	/** yyyy-MM-dd */
	public String getDate() {
		return DateUtils.getDateToStringSmall(getCalendar().getTime());
	}

	/** yyyy年MM月dd日 */
	public String getDateForChinal() {
		return DateUtils.getDateToStringChina(getCalendar().getTime());
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}

	public boolean isShow() {
		return getVisibility() == View.VISIBLE;
	}
}
