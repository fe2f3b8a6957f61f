/*
 * Abstract adapter that binds each CountListBean to a CountListItem row through setPercent. It
 * keeps the inflated rows in items, indexed by position, and builds them eagerly in the
 * constructor and again on each refresh. getView returns the cached row, or inflates and appends
 * one on a miss. Tapping a row hides every cached hint and then toggles its own. setMaxTotal
 * publishes the maximum to a static field on CountListItem, shared by all of its instances, and
 * then calls the subclass hook onMaxTotalChanged.
 */
package com.elvitor.MazdaClubForSale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.bean.CountListBean;
import com.elvitor.MazdaClubForSale.views.CountListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计条目适配器
 */
public abstract class CountListAdapter extends BaseAdapter {
	/**
	 * Row cache, where the index equals the list position.
	 */
	List<View> items = new ArrayList<View>();
	private List<CountListBean> list;
	/**
	 * Kept per adapter; the same value is also written to the static on CountListItem.
	 */
	private double maxTotal;
	LayoutInflater inflater;

	public CountListAdapter(Context context, List<CountListBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		// Unlike the other count adapters, rows are built here at once, so getView normally hits
		// the cache.
		createViews();
	}

	/**
	 * Writes the static before calling the hook, so the subclass sees the new maximum already
	 * published.
	 */
	public void setMaxTotal(double maxTotal) {
		this.maxTotal = maxTotal;
		CountListItem.maxTotal = maxTotal;
		onMaxTotalChanged(maxTotal);
	}

	private void createViews() {
		for (int position = 0; position < list.size(); position++) {
			final CountListBean bean = list.get(position);
			try {
				View view = items.get(position);
			} catch (Exception e) {
				View convertView = inflater.inflate(R.layout.item_count_list, null);
				final CountListItem item = (CountListItem) convertView.findViewById(R.id.item);
				item.setPercent(bean);

				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hiddenAllHint();
						item.toggleHint();
					}
				});

				items.add(convertView);

			}
		}
	}

	/**
	 * Subclass hook called after each setMaxTotal.
	 */
	public abstract void onMaxTotalChanged(double maxTotal);

	public void refresh(List<CountListBean> list) {
		// Clearing first is required; createViews only inflates where the cache lookup throws.
		items.clear();
		this.list = list;
		createViews();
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
		final CountListBean bean = list.get(position);
		View view;
		try {
			// A miss inflates and appends the row, the same binding used by createViews.
			view = items.get(position);
		} catch (Exception e) {
			view = inflater.inflate(R.layout.item_count_list, null);
			final CountListItem item = (CountListItem) view.findViewById(R.id.item);
			item.setPercent(bean);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hiddenAllHint();
					item.toggleHint();
				}
			});
			items.add(view);

		}
		return view;
	}

	public void hiddenAllHint() {
		for (View v : items) {
			CountListItem h = (CountListItem) v.findViewById(R.id.item);
			h.hiddenHint();
		}
	}
}
