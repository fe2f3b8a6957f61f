package com.elvitor.MazdaClubForSale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.bean.ChatListBean;
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.util.List;

/**
 * Conversations of one adviser as the supervisor sees them: customer photo, name, last message and time.
 */
public class ChatListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<ChatListBean> list;

	public ChatListAdapter(Context context, List<ChatListBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void refresh(List<ChatListBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ChatListBean bean = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_head_row, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mLoad.getInstance().imageLoader.displayImage("http://203.0.113.10" + bean.getImagePath(), holder.image,
				mLoad.getInstance().optionUser);
		holder.name.setText(bean.getName());
		holder.content.setText(bean.getLastMessage());
		holder.time.setText(bean.getTime());
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView content;
		TextView time;
	}
}
