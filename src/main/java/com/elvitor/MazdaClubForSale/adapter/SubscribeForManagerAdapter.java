/*
 * Shows subscription rows, each held as a Map keyed by SubscribeForManagerBean constants, in the
 * item_list_subscribe_for_manager layout with view reuse through a ViewHolder. The call and handle
 * icons share listeners passed in by the caller, and each icon carries its row position as its tag
 * so one listener can tell which row was tapped. Only rows whose status is "1" get a handle icon
 * that responds to taps.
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
import com.elvitor.MazdaClubForSale.bean.SubscribeForManagerBean;

import java.util.List;
import java.util.Map;

public class SubscribeForManagerAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<Map<String, String>> list;
	/**
	 * Shared by every row's call icon; it finds the row through the icon's Integer tag.
	 */
	private View.OnClickListener callImgClick;
	/**
	 * Shared by the handle icons of rows still awaiting handling, and set only on those rows.
	 */
	private View.OnClickListener handlerImgClick;
	Context context;

	public SubscribeForManagerAdapter(Context context,
			List<Map<String, String>> list, View.OnClickListener callImgClick,
			View.OnClickListener handlerImgClick) {
		super();
		this.context = context;
		this.list = list;
		this.callImgClick = callImgClick;
		this.handlerImgClick = handlerImgClick;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in a new list by reference and triggers a rebind of the visible rows.
	 */
	public void refresh(List<Map<String, String>> list) {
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
		Map<String, String> bean = list.get(position);
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_list_subscribe_for_manager, null);
			holder = new ViewHolder();
			holder.carTv = (TextView) convertView.findViewById(R.id.tv_car);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.tv_subscribe_content);
			holder.mobileNumTv = (TextView) convertView
					.findViewById(R.id.tv_mobilenum);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.orderTimeTv = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			holder.subTimeTv = (TextView) convertView
					.findViewById(R.id.tv_subscribe_time);

			holder.callImg = (ImageView) convertView
					.findViewById(R.id.img_call);
			holder.handlerImg = (ImageView) convertView
					.findViewById(R.id.img_handle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.carTv.setText(bean.get(SubscribeForManagerBean.PLATENUMBER));
		holder.mobileNumTv.setText(bean.get(SubscribeForManagerBean.MOBILE));
		holder.nameTv.setText(bean.get(SubscribeForManagerBean.NAME));
		holder.orderTimeTv.setText(bean.get(SubscribeForManagerBean.CREATETIME));
		holder.subTimeTv.setText(bean
				.get(SubscribeForManagerBean.RESERVATIONTIME));
		// Every row map must hold a STATUS value, since a missing key returns null and calling
		// equals on it throws NullPointerException.
		if (bean.get(SubscribeForManagerBean.STATUS).equals("1")) {
			holder.handlerImg.setTag(position);
			holder.handlerImg.setImageResource(R.drawable.handle_icon);
			holder.handlerImg.setOnClickListener(handlerImgClick);
		} else {
			holder.handlerImg.setImageResource(R.drawable.handled_icon);
			// Clearing the listener matters because a recycled row may still hold handlerImgClick
			// from an earlier status "1" row.
			holder.handlerImg.setOnClickListener(null);
		}

		// The call icon gets the position and the listener on every bind, so a recycled view never
		// reports the position of the row it showed before.
		holder.callImg.setTag(position);
		holder.callImg.setOnClickListener(callImgClick);

		return convertView;
	}

	private static class ViewHolder {
		TextView carTv;
		TextView nameTv;
		TextView mobileNumTv;
		TextView orderTimeTv;
		TextView subTimeTv;
		TextView contentTv;
		ImageView callImg;
		ImageView handlerImg;

	}

}
