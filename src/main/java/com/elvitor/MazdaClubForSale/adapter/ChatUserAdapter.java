/*
 * Binds ChatUserBean rows to item_chat_user views in a list, reusing recycled row views through a
 * ViewHolder kept as each view's tag. The list is held by reference, and refresh swaps in a new
 * list and asks the list view to redraw. Each row shows the real name unless it is empty or the
 * literal text "null", in which case it shows the user name. The unread badge appears only when
 * the count is above zero.
 */
package com.elvitor.MazdaClubForSale.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.bean.ChatUserBean;
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.util.List;

/**
 * Customer rows of the adviser's inbox: photo, name, plate, last message, its time and the unread
 * count.
 */
public class ChatUserAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<ChatUserBean> list;

	public ChatUserAdapter(Context context, List<ChatUserBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the held list without copying it, so getCount and getView read the caller's list
	 * from then on.
	 */
	public void refresh(List<ChatUserBean> list) {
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
		ChatUserBean bean = list.get(position);
		// A null convertView means there is no recycled row, so one is inflated and its views are
		// looked up once; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat_user, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.plate = (TextView) convertView.findViewById(R.id.carInfo);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.number = (TextView) convertView.findViewById(R.id.item_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bean's image path is appended to a fixed server prefix, and the shared loader's
		// user-photo options apply.
		mLoad.getInstance().imageLoader.displayImage("http://203.0.113.10" + bean.getImagePath(), holder.image,
				mLoad.getInstance().optionUser);
		// 没有真实姓名时显示用户名
		if (!TextUtils.isEmpty(bean.getRealName()) && !bean.getRealName().equals("null")) {
			holder.name.setText(bean.getRealName());
		} else {
			holder.name.setText(bean.getUserName());
		}
		holder.plate.setText(bean.getPlateNumber());
		holder.content.setText(bean.getLastMessage());
		holder.time.setText(bean.getLastTime());
		// Both branches set visibility, so a recycled row never keeps an earlier customer's badge;
		// for example 3 shows "3" and 0 hides the badge.
		if (bean.getNoHandleNumber() > 0) {
			holder.number.setText(bean.getNoHandleNumber() + "");
			holder.number.setVisibility(View.VISIBLE);
		} else {
			holder.number.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView plate;
		TextView content;
		TextView time;
		TextView number;
	}
}
