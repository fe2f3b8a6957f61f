/*
 * Maps each UserCountButlerBean onto the shared head row: photo path, name, and a content line
 * made of the customer-count label followed by the number.
 */
package com.elvitor.MazdaClubForSale.adapter;

import android.content.Context;

import com.elvitor.MazdaClubForSale.bean.UserCountButlerBean;

import java.util.List;

/**
 * Adviser rows with photo, name and the number of customers.
 */
public class UserCountButlerAdapter extends HeadRowAdapter<UserCountButlerBean> {

	public UserCountButlerAdapter(Context context, List<UserCountButlerBean> list) {
		super(context, list);
	}

	@Override
	String imagePath(UserCountButlerBean bean) {
		return bean.getImagePath();
	}

	@Override
	String name(UserCountButlerBean bean) {
		return bean.getName();
	}

	@Override
	String content(UserCountButlerBean bean) {
		return "客户数：" + bean.getUserNumber();
	}

	@Override
	String time(UserCountButlerBean bean) {
		// No time is shown; setText receives null here, which leaves the field empty.
		return null;
	}
}
