package com.elvitor.MazdaClubForSale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.bean.ChatButlerBean;
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.util.List;

/**
 * Adviser rows of the supervisor's chat overview: photo, name, today's reply count and time.
 */
public class ChatManagerAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<ChatButlerBean> list;

	public ChatManagerAdapter(Context context, List<ChatButlerBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void refresh(List<ChatButlerBean> list) {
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
		ChatButlerBean bean = list.get(position);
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
		holder.content.setText(bean.getContent());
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
