package com.elvitor.MazdaClubForSale.adapter;

import android.content.Context;

import com.elvitor.MazdaClubForSale.bean.ChatButlerBean;

import java.util.List;

/**
 * Adviser rows of the supervisor's chat overview: photo, name, today's reply count and time.
 */
public class ChatManagerAdapter extends HeadRowAdapter<ChatButlerBean> {

	public ChatManagerAdapter(Context context, List<ChatButlerBean> list) {
		super(context, list);
	}

	@Override
	String imagePath(ChatButlerBean bean) {
		return bean.getImagePath();
	}

	@Override
	String name(ChatButlerBean bean) {
		return bean.getName();
	}

	@Override
	String content(ChatButlerBean bean) {
		return bean.getContent();
	}

	@Override
	String time(ChatButlerBean bean) {
		return bean.getTime();
	}
}
