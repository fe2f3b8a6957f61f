/*
 * Shows a list of CountNormalBean rows, keeping one built CountListItemSmall view per position in
 * a cache instead of reusing convertView. refresh clears the cache, swaps the list and prebuilds
 * every row through createViews before notifying; getView returns a cached view or builds and
 * appends one when none exists. Tapping a row hides the hint on every cached view and then toggles
 * its own, and the detail button opens intentClass for that bean.
 */
package com.elvitor.MazdaClubForSale.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.charge.SubscribeCountChargeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.SubscribeCountChargeByTimeActivity;
import com.elvitor.MazdaClubForSale.bean.CountNormalBean;
import com.elvitor.MazdaClubForSale.views.CountListItemSmall;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CountSubsribeAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<CountNormalBean> list;
	Class intentClass;
	/**
	 * Views built so far, indexed by list position; hiddenAllHint walks only this list.
	 */
	List<View> items = new ArrayList<View>();
	@SuppressWarnings("unchecked")
	public CountSubsribeAdapter(Context context, List<CountNormalBean> list,
			Class intentClass) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.intentClass = intentClass;
	}

	/**
	 * Clearing first means createViews finds no cached view and binds every row to the new beans.
	 */
	public void refresh(List<CountNormalBean> list) {
		items.clear();
		this.list = list;
		createViews();
		notifyDataSetChanged();
	}

	private void createViews() {
		// A new view is always appended, so the cache lines up with positions only when it is
		// filled from index 0 upward, as it is after the clear in refresh.
		for (int i = 0; i < list.size(); i++) {
			final CountNormalBean normalBean = list.get(i);
			View convertView;

			// items.get throws IndexOutOfBoundsException for a position past the cache, and the
			// catch treats that as "not built yet".
			try {
				convertView = items.get(i);
			} catch (Exception e) {
				// no cached view at this position yet: build one
				convertView = inflater.inflate(R.layout.item_count_small,
						null);
				final CountListItemSmall item = (CountListItemSmall) convertView.findViewById(R.id.item);
				item.setPercentSubcribe(normalBean);
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hiddenAllHint();
						item.toggleHint();
					}
				});
				item.setGotoDetailClick(new View.OnClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, intentClass);
						// The extra key is read from a static field named BUTLER_ID declared on
						// intentClass, so each target activity class supplies its own key.
						Field[] fs = intentClass.getDeclaredFields();
						String key = "";
						for (Field f : fs) {
							if (f.getName().equals("BUTLER_ID")) {
								try {
									// For a static field Field.get ignores its argument, so
									// passing the Class object works; a non-String value would
									// raise an uncaught ClassCastException.
									key = (String) f.get(intentClass);
								} catch (IllegalAccessException e1) {
									e1.printStackTrace();
								} catch (IllegalArgumentException e1) {
									e1.printStackTrace();
								}
								break;
							}
						}
						// The bean's name and image path go into static fields of both charge
						// activities before launch, whichever class intentClass is.
						SubscribeCountChargeActivity.butlerName = normalBean
								.getName();
						SubscribeCountChargeActivity.imagePath = normalBean
								.getImagePath();
						SubscribeCountChargeByTimeActivity.butlerName = normalBean
								.getName();
						SubscribeCountChargeByTimeActivity.imagePath = normalBean
								.getImagePath();
						intent.putExtra(key, normalBean.getId());
						context.startActivity(intent);
					}
				});
				items.add(convertView);
			}
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final CountListItemSmall item;
		final CountNormalBean normalBean = list.get(position);

		// convertView is not used: the view comes from the cache, and on a miss it is built
		// exactly as in createViews and appended.
		try {
			view = items.get(position);
		} catch (Exception e) {
			
				view = inflater.inflate(R.layout.item_count_small, null);
				item = (CountListItemSmall) view.findViewById(R.id.item);
				item.setPercentSubcribe(normalBean);
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hiddenAllHint();
						item.toggleHint();
					}
				});
				item.setGotoDetailClick(new View.OnClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, intentClass);
						Field[] fs = intentClass.getDeclaredFields();
						String key = "";
						for (Field f : fs) {
							if (f.getName().equals("BUTLER_ID")) {
								try {
									key = (String) f.get(intentClass);
								} catch (IllegalAccessException e1) {
									e1.printStackTrace();
								} catch (IllegalArgumentException e1) {
									e1.printStackTrace();
								}
								break;
							}
						}
						SubscribeCountChargeActivity.butlerName = normalBean
								.getName();
						SubscribeCountChargeActivity.imagePath = normalBean
								.getImagePath();
						SubscribeCountChargeByTimeActivity.butlerName = normalBean
								.getName();
						SubscribeCountChargeByTimeActivity.imagePath = normalBean
								.getImagePath();
						intent.putExtra(key, normalBean.getId());
						context.startActivity(intent);
					}
				});
				items.add(view);

		}

		
		return view;
	}

	/**
	 * Each row click calls this first, so tapping one row clears the hints on all cached rows
	 * before its own hint toggles.
	 */
	public void hiddenAllHint() {
		for (View view : items) {
			CountListItemSmall item = (CountListItemSmall) view
					.findViewById(R.id.item);
			item.hiddenHint();
		}
	}

}
