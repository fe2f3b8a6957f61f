/*
 * Binds SubscribeListBean rows to the item_subscribe_list_charge layout, reusing recycled rows
 * through a ViewHolder kept in the view's tag. Each bind fills the two times, car details, name,
 * phone and service text, and picks a status icon from the bean's numeric status.
 */
package com.elvitor.MazdaClubForSale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.bean.SubscribeListBean;

import java.util.List;

public class SubscribeListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<SubscribeListBean> list;

	public SubscribeListAdapter(Context context, List<SubscribeListBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the list by reference and notifies the list view so visible rows rebind to the new
	 * beans.
	 */
	public void refresh(List<SubscribeListBean> list) {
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
		SubscribeListBean bean = list.get(position);
		// The layout is inflated and its children looked up only when no recycled view is given;
		// later binds reuse the cached references.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_subscribe_list_charge, null);
			holder = new ViewHolder();
			holder.carInfo = (TextView) convertView
					.findViewById(R.id.tv_carInfo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.serverInfo = (TextView) convertView
					.findViewById(R.id.tv_serverInfo);
			holder.timeOrder = (TextView) convertView
					.findViewById(R.id.tv_time_order);
			holder.timeSubscribe = (TextView) convertView
					.findViewById(R.id.tv_time_subscribe);
			holder.status = (ImageView) convertView
					.findViewById(R.id.imageStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.timeOrder.setText(bean.getTimeOrder());
		holder.timeSubscribe.setText(bean.getTimeSubscribe());
		// Plate and brand share one line separated by a space, for example plate "A1" and brand
		// "B" give "A1 B".
		holder.carInfo.setText(bean.getCarPlate() + " " + bean.getCarBrand());
		holder.name.setText(bean.getName());
		holder.phone.setText(bean.getPhone());
		holder.serverInfo.setText(bean.getServerInfo());
		// Status 2 alone gets the handled icon; any other value, 0 or 1 for instance, shows the
		// not-handled icon. Both branches set an image, so a recycled row never keeps the previous
		// row's icon.
		if (bean.getStatus() == 2) {
			holder.status.setImageResource(R.drawable.handled_icon);
		} else {
			holder.status.setImageResource(R.drawable.nohandled_icon);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView timeOrder;
		TextView timeSubscribe;
		TextView carInfo;
		TextView name;
		TextView phone;
		TextView serverInfo;
		ImageView status;
	}
}
