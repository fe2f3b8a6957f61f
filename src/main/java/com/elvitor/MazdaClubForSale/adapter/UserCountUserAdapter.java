/*
 * Binds UserCountUserBean rows to the item_user_count_userlist layout, reusing recycled rows
 * through a ViewHolder stored in the view's tag. Each row shows a user image loaded through the
 * shared mLoad loader, the user's name, and a plate-and-brand line. Empty values are shown as
 * blanks.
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
import com.elvitor.MazdaClubForSale.bean.UserCountUserBean;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.util.List;

public class UserCountUserAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<UserCountUserBean> list;

	public UserCountUserAdapter(Context context, List<UserCountUserBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the list by reference and asks the list view to rebind its visible rows.
	 */
	public void refresh(List<UserCountUserBean> list) {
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
		UserCountUserBean bean = list.get(position);
		// The layout is inflated and its three children looked up only when no recycled view is
		// given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_user_count_userlist,null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.carInfo = (TextView) convertView.findViewById(R.id.carInfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image URL is a fixed prefix joined to the bean's image path, shown with the
		// optionUser display options.
		mLoad.getInstance().imageLoader.displayImage("http://203.0.113.10" + bean.getImagePath(), holder.image, mLoad.getInstance().optionUser);
		// The literal text "null" counts as no name as well, so such a value shows a blank name
		// instead of the word.
		if (!TextUtils.isEmpty(bean.getName()) && !bean.getName().equals("null")) {
			holder.name.setText(bean.getName());
		} else {
			holder.name.setText("");
		}
		// Each part defaults to "" and is replaced only when ApplicationHelper.isEmpty does not
		// report it empty. For example, plate "A123" with a brand reported empty gives "A123 "
		// with a trailing space.
		String palte = "";
		String brand = "";
		if (!ApplicationHelper.isEmpty(bean.getPlate())) {
			palte = bean.getPlate();
		}
		if (!ApplicationHelper.isEmpty(bean.getBrand())) {
			brand = bean.getBrand();
		}
		holder.carInfo.setText(palte + " " + brand);
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView carInfo;
	}

}
