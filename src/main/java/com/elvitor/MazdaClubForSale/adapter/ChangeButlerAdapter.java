/*
 * Backs a list of adviser-change requests, one ChangeButlerBean per row, reusing rows through a
 * ViewHolder tag. Each bind prefixes the image path with the server address, labels the current
 * adviser and the reason, and maps the request status to a stamp image. refresh replaces the list
 * reference and redraws.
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
import com.elvitor.MazdaClubForSale.bean.ChangeButlerBean;
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.util.List;

/**
 * Change-adviser request rows: customer photo and name, current adviser, date, reason and the
 * agreed or refused stamp.
 */
public class ChangeButlerAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<ChangeButlerBean> list;

	public ChangeButlerAdapter(Context context, List<ChangeButlerBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void refresh(List<ChangeButlerBean> list) {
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
		ChangeButlerBean bean = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_change_butler, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.butler = (TextView) convertView.findViewById(R.id.item_butler);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.reason = (TextView) convertView.findViewById(R.id.content);
			holder.status = (ImageView) convertView.findViewById(R.id.imageStatus);
			// Views are looked up once per inflated row and then taken from the tag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Loaded with the user-avatar options; the path is always prefixed, so a full URL would be
		// prefixed too.
		mLoad.getInstance().imageLoader.displayImage("http://203.0.113.10" + bean.getImagePath(), holder.image,
				mLoad.getInstance().optionUser);
		holder.name.setText(bean.getUserName());
		holder.butler.setText("当前管家：" + bean.getButlerName());
		holder.time.setText(bean.getTime());
		holder.reason.setText("申请原因：" + bean.getReason());
		// 0 待处理无标记，1 同意，2 拒绝
		if (bean.getStatus() == 1) {
			// Example: status 1 sets the agreed stamp and makes it visible.
			holder.status.setImageResource(R.drawable.agreed);
			holder.status.setVisibility(View.VISIBLE);
		} else if (bean.getStatus() == 2) {
			holder.status.setImageResource(R.drawable.disagreed);
			holder.status.setVisibility(View.VISIBLE);
		} else {
			// Every status other than 1 or 2 hides the stamp; this is needed because a recycled
			// row may still show an earlier stamp.
			holder.status.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView butler;
		TextView time;
		TextView reason;
		ImageView status;
	}
}
