/*
 * Base adapter for rows laid out as item_head_row, with a photo, a name, one content line and a
 * time. Subclasses supply the four values through the abstract accessors, and getView only calls
 * them and fills the holder, so the layout stays shared while the bean type T varies. refresh
 * swaps the held list and notifies observers.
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
import com.elvitor.MazdaClubForSale.utils.mLoad;

import java.util.List;

/**
 * A row of photo, name, one line of content and a time (item_head_row); each subclass says what
 * its beans show there.
 */
public abstract class HeadRowAdapter<T> extends BaseAdapter {

	LayoutInflater inflater;
	List<T> list;

	public HeadRowAdapter(Context context, List<T> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void refresh(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Subclass hooks called once per bind; each value goes straight into setText, except
	 * imagePath, which is first put after the server prefix.
	 */
	abstract String imagePath(T bean);

	abstract String name(T bean);

	abstract String content(T bean);

	abstract String time(T bean);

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
		T bean = list.get(position);
		// Recycled rows keep their ViewHolder in the tag, so the findViewById lookups run only
		// when a row is first inflated.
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
		// Every field is rewritten on each bind, so a reused view shows nothing from its previous
		// bean.
		mLoad.getInstance().imageLoader.displayImage("http://203.0.113.10" + imagePath(bean), holder.image,
				mLoad.getInstance().optionUser);
		holder.name.setText(name(bean));
		holder.content.setText(content(bean));
		holder.time.setText(time(bean));
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView content;
		TextView time;
	}
}
