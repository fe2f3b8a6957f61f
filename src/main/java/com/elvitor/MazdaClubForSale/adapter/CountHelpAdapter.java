/*
 * Binds each CountNormalBean to a CountListItemSmall row through setPercentSubcribe and keeps the
 * inflated rows in items, indexed by position, instead of recycling convertView. refresh clears
 * that cache and rebuilds it row by row. getView returns a cached row, or inflates and appends one
 * when the position is missing. Tapping a row hides the hint on every cached row and then toggles
 * its own. The detail link copies the bean's name and image into static fields of two activities,
 * then starts intentClass with the bean id under the key held in that class's BUTLER_ID field.
 */
package com.elvitor.MazdaClubForSale.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.charge.HelpCountActivity;
import com.elvitor.MazdaClubForSale.activity.charge.HelpCountByTimeActivity;
import com.elvitor.MazdaClubForSale.bean.CountNormalBean;
import com.elvitor.MazdaClubForSale.views.CountListItemSmall;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 帮助统计适配器
 */
public class CountHelpAdapter extends BaseAdapter {
	/**
	 * Row cache, where the index equals the list position; hiddenAllHint walks every entry.
	 */
	List<View> items = new ArrayList<View>();
	List<CountNormalBean> list;
	Context context;
	LayoutInflater inflater;
	/**
	 * Activity started by the detail link. Its declared BUTLER_ID field supplies the extra key.
	 */
	Class intentClass = HelpCountActivity.class;

	/**
	 * No rows are built here; getView inflates them lazily until the first refresh.
	 */
	public CountHelpAdapter(Context context, List<CountNormalBean> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * The cache must be cleared before rebuilding, because createViews only inflates where the
	 * lookup fails. Example: with 3 old rows and 5 new beans, positions 0-2 would otherwise keep
	 * rows bound to the old beans.
	 */
	public void refresh(List<CountNormalBean> list) {
		items.clear();
		this.list = list;
		createViews();
		notifyDataSetChanged();
	}

	private void createViews() {
		for (int position = 0; position < list.size(); position++) {
			final CountNormalBean bean = list.get(position);
			// The lookup result is unused; it only throws for positions not yet cached, and the
			// catch then builds the row.
			try {
				View view = items.get(position);
			} catch (Exception e) {
				View convertView = inflater.inflate(R.layout.item_count_small, null);
				final CountListItemSmall item = (CountListItemSmall) convertView.findViewById(R.id.item);
				item.setPercentSubcribe(bean);

				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hiddenAllHint();
						item.toggleHint();
					}
				});
				item.setGotoDetailClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, intentClass);
						// Finds the field named BUTLER_ID declared on intentClass. f.get ignores
						// its argument for a static field. If the field is absent or the read
						// fails, key keeps its initial value.
						Field[] fs = intentClass.getDeclaredFields();
						String key = "";
						find: for (Field f : fs) {

							if (!f.getName().equals("BUTLER_ID"))
								continue;
							try {
								key = (String) f.get(intentClass);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
							break find;
						}
						// These statics are written before the activity starts so the started
						// screen can read them.
						HelpCountActivity.butlerName = bean.getName();
						HelpCountActivity.imagePath = bean.getImagePath();
						HelpCountByTimeActivity.butlerName = bean.getName();
						HelpCountByTimeActivity.imagePath = bean.getImagePath();
						intent.putExtra(key, bean.getId());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final CountNormalBean bean = list.get(position);

		View view;
		try {
			// After a refresh every position is already cached; before that, a miss inflates and
			// appends the row here.
			view = items.get(position);
		} catch (Exception e) {
			view = inflater.inflate(R.layout.item_count_small, null);
			final CountListItemSmall item = (CountListItemSmall) view.findViewById(R.id.item);
			item.setPercentSubcribe(bean);

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hiddenAllHint();
					item.toggleHint();
				}
			});
			item.setGotoDetailClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, intentClass);
					Field[] fs = intentClass.getDeclaredFields();
					String key = "";
					find: for (Field f : fs) {

						if (!f.getName().equals("BUTLER_ID"))
							continue;
						try {
							key = (String) f.get(intentClass);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						break find;
					}
					HelpCountActivity.butlerName = bean.getName();
					HelpCountActivity.imagePath = bean.getImagePath();
					HelpCountByTimeActivity.butlerName = bean.getName();
					HelpCountByTimeActivity.imagePath = bean.getImagePath();
					intent.putExtra(key, bean.getId());
					context.startActivity(intent);
				}
			});
			items.add(view);
		}
		return view;
	}

	/**
	 * Reaches only rows already in the cache.
	 */
	public void hiddenAllHint() {
		for (View v : items) {
			CountListItemSmall h = (CountListItemSmall) v.findViewById(R.id.item);
			h.hiddenHint();
		}
	}

}
