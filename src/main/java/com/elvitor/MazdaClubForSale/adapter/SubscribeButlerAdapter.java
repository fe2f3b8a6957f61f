/*
 * Binds SubscribeButlerBean rows to the item_subscribe_charge layout, reusing recycled views
 * through a ViewHolder stored in the view's tag. Each row shows the bean's image through the
 * shared mLoad image loader, its name, and three counts shown as text.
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
import com.elvitor.MazdaClubForSale.bean.SubscribeButlerBean;
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.util.List;

public class SubscribeButlerAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<SubscribeButlerBean> list;

	public SubscribeButlerAdapter(Context context,
			List<SubscribeButlerBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the backing list by reference and asks the list view to rebind every visible row.
	 */
	public void refresh(List<SubscribeButlerBean> list) {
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
		SubscribeButlerBean bean = list.get(position);
		// A null convertView means there is no recycled row yet, so the layout is inflated once
		// and its child views are looked up and cached in the holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_subscribe_charge, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.weichuli = (TextView) convertView.findViewById(R.id.weichuli);
			holder.daichuli = (TextView) convertView.findViewById(R.id.daichuli);
			holder.yichuli = (TextView) convertView.findViewById(R.id.yichuli);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image URL is a fixed prefix followed by the bean's image path, loaded with the
		// shared optionUser display options.
		mLoad.getInstance().imageLoader.displayImage("http://203.0.113.10" + bean.getImagePath(), holder.image,
				mLoad.getInstance().optionUser);
		holder.name.setText(bean.getName());
		// Appending "" turns each count into a String; passing an int to TextView.setText would
		// instead be read as a string resource id.
		holder.daichuli.setText(bean.getDaichuli()+"");
		holder.yichuli.setText(bean.getYichuli()+"");
		holder.weichuli.setText(bean.getWeichuli()+"");
		
		return convertView;
	}

	

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView weichuli;
		TextView daichuli;
		TextView yichuli;
		
	}
}
