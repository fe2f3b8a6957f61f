package com.elvitor.MazdaClubForSale.adapter;

import android.content.Context;

import com.elvitor.MazdaClubForSale.bean.ChatListBean;

import java.util.List;

/**
 * Conversations of one adviser as the supervisor sees them: customer photo, name, last message and time.
 */
public class ChatListAdapter extends HeadRowAdapter<ChatListBean> {

	public ChatListAdapter(Context context, List<ChatListBean> list) {
		super(context, list);
	}

	@Override
	String imagePath(ChatListBean bean) {
		return bean.getImagePath();
	}

	@Override
	String name(ChatListBean bean) {
		return bean.getName();
	}

	@Override
	String content(ChatListBean bean) {
		return bean.getLastMessage();
	}

	@Override
	String time(ChatListBean bean) {
		return bean.getTime();
	}
}
