/*
 * Backs a list of ActionBean rows, reusing inflated rows through a ViewHolder stored as each
 * view's tag. refresh swaps in a new list reference and redraws. The adapter holds the caller's
 * list itself rather than a copy, so changes the caller makes show on the next redraw.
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
import com.elvitor.MazdaClubForSale.bean.ActionBean;
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.util.List;

/**
 * Activity rows showing picture, title, time span and status.
 */
public class ActionAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<ActionBean> list;

	public ActionAdapter(Context context, List<ActionBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void refresh(List<ActionBean> list) {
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
		// The position doubles as the id, so ids do not follow items across refreshes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ActionBean bean = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_action, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.status = (TextView) convertView.findViewById(R.id.item_status);
			// The tag keeps the looked-up views, so recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image path is always prefixed with the server address, so a full URL in getImagePath
		// would be prefixed too.
		mLoad.getInstance().imageLoader.displayImage("http://203.0.113.10" + bean.getImagePath(), holder.image,
				mLoad.getInstance().options);
		holder.title.setText(bean.getTitle());
		holder.time.setText(bean.getTime());
		holder.status.setText(bean.getStatus());
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView time;
		TextView status;
	}
}
