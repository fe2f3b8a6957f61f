/*
 * Binds customer maps to item_need_tip_user rows, recycling views through a ViewHolder. A row
 * shows a letter heading only when its desc differs from the previous row's, so the list must
 * already be grouped by desc for each letter to head a single block. The name falls back from
 * realName to nickName or username, and the car line joins plate and series with a space.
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
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.util.List;
import java.util.Map;

/**
 * Customer rows from maps keyed avatar (a full URL), realName, nickName or username, plateNumber,
 * seriesName and, for the A-Z list, desc: a letter heading shows where desc changes.
 */
public class NeedTipUserAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<Map<String, String>> list;

	public NeedTipUserAdapter(Context context, List<Map<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		Map<String, String> map = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_need_tip_user, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.item_letter);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.carInfo = (TextView) convertView.findViewById(R.id.carInfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String letter = map.get("desc");
		// The first row has no predecessor, so previous is null and any non-empty desc shows a
		// heading; for example desc A, A, B shows headings on rows 0 and 2.
		String previous = position > 0 ? list.get(position - 1).get("desc") : null;
		if (!ApplicationHelper.isEmpty(letter) && !letter.equals(previous)) {
			holder.letter.setText(letter);
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		mLoad.getInstance().imageLoader.displayImage(map.get("avatar"), holder.image, mLoad.getInstance().optionUser);
		// 没有真实姓名时显示昵称或用户名
		String name = map.get("realName");
		if (ApplicationHelper.isEmpty(name)) {
			// A map that holds the nickName key uses that value even when it is empty; username is
			// read only when the key is absent.
			name = map.containsKey("nickName") ? map.get("nickName") : map.get("username");
		}
		holder.name.setText(ApplicationHelper.isEmpty(name) ? "" : name);
		String plate = map.get("plateNumber");
		String series = map.get("seriesName");
		// Missing parts become empty strings, so a row with only a plate shows the plate followed
		// by a space.
		holder.carInfo.setText((ApplicationHelper.isEmpty(plate) ? "" : plate) + " "
				+ (ApplicationHelper.isEmpty(series) ? "" : series));
		return convertView;
	}

	static class ViewHolder {
		TextView letter;
		ImageView image;
		TextView name;
		TextView carInfo;
	}
}
