/*
 * Shows traffic-tip rows held as string Maps in the item_list_traffic_tip layout, with view reuse
 * through a ViewHolder. Each row lists the car and a description, plus call, message and handle
 * icons that share caller-supplied listeners and carry their row position as a tag. A needHidden
 * flag hides the button bar and its background for lists that show only the text.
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

import java.util.List;
import java.util.Map;

public class TrafficTipAdapter extends BaseAdapter {

	/**
	 * Read only when a row is inflated, so it must be set through the constructor before any row
	 * is built.
	 */
	boolean needHidden = false;
	Context context;
	LayoutInflater inflater;

	List<Map<String, String>> list;
	View.OnClickListener callClick;
	View.OnClickListener msgClick;
	View.OnClickListener handlerClick;

	public TrafficTipAdapter(Context context, List<Map<String, String>> list,
			View.OnClickListener callClick, View.OnClickListener msgClick,
			View.OnClickListener handlerClick) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.callClick = callClick;
		this.msgClick = msgClick;
		this.handlerClick = handlerClick;
	}

	/**
	 * Same as the constructor above, but also sets needHidden, which hides each row's button area.
	 */
	public TrafficTipAdapter(Context context, List<Map<String, String>> list,
			View.OnClickListener callImgClick, View.OnClickListener msgImgClick,
			View.OnClickListener handlerImgClick, boolean needHidden) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.callClick = callImgClick;
		this.msgClick = msgImgClick;
		this.handlerClick = handlerImgClick;
		this.needHidden = needHidden;
	}

	/**
	 * Swaps the list by reference and rebinds the visible rows.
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
		Map<String, String> row = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_traffic_tip,
					null);
			// Hiding happens only at inflation; this works because recycled rows come from the
			// same adapter and so already carry the same visibility.
			if (needHidden) {
				convertView.findViewById(R.id.ll_button).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.view_bg).setVisibility(View.GONE);
			}
			holder = new ViewHolder();
			holder.carNum = (TextView) convertView.findViewById(R.id.tv_car_num);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.callImg = (ImageView) convertView.findViewById(R.id.img_call);
			holder.msgImg = (ImageView) convertView.findViewById(R.id.img_msg);
			holder.handlerImg = (ImageView) convertView
					.findViewById(R.id.img_handle);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Missing "plateNumber" or "seriesName" entries yield null, which string concatenation
		// prints as "null".
		holder.carNum.setText("车辆：" + row.get("plateNumber") + "  "
				+ row.get("seriesName"));
		holder.content.setText(row.get("description"));
		// Each icon's tag is reset on every bind so the shared listeners read the current row's
		// position, not that of a row the recycled view showed earlier.
		holder.callImg.setTag(position);
		holder.msgImg.setTag(position);
		holder.handlerImg.setTag(position);

		holder.callImg.setOnClickListener(callClick);
		holder.msgImg.setOnClickListener(msgClick);
		holder.handlerImg.setOnClickListener(handlerClick);

		return convertView;
	}

	private static class ViewHolder {
		TextView carNum;
		TextView content;
		ImageView callImg;
		ImageView msgImg;
		ImageView handlerImg;

	}

}
