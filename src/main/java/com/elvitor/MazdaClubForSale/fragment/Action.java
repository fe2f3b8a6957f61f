/*
 * Hosts a two-page ViewPager with the dealer activity list on page 0 and the firm activity list on
 * page 1, plus two header text views that act as tabs. onCreateView inflates the layout, init
 * wires the tabs, and initFragment then attaches the child fragments. Tab clicks and the page
 * listener each select one tab and clear the other, so centerBtn[0] tracks page 0 and centerBtn[1]
 * tracks page 1.
 */
package com.elvitor.MazdaClubForSale.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class Action extends Fragment {

	private View view;
	public LinearLayout llCenter;
	/**
	 * Two tabs, indexed like the pager pages: 0 is the dealer tab and 1 is the firm tab.
	 */
	public TextView[] centerBtn;
	public TextView tvTitle;
	public Button btnRight;
	public String[] mTitle;
	public RelativeLayout rlLeft;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int columnSelectIndex = 0;
	ViewPager mViewPager;

	public OnPageChangeListener pageListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Only two pages exist, so selecting one means deselecting the other. For example,
			// swiping to page 1 selects centerBtn[1] and clears centerBtn[0].
			if (position == 0) {
				centerBtn[position].setSelected(true);
				centerBtn[1].setSelected(false);
			} else {
				centerBtn[position].setSelected(true);
				centerBtn[0].setSelected(false);
			}
			mViewPager.setCurrentItem(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	OnClickListener firmClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the firm tab moves to page 1 and sets the tab states directly as well.
			mViewPager.setCurrentItem(1);
			centerBtn[1].setSelected(true);
			centerBtn[0].setSelected(false);
		}

	};

	OnClickListener dealerClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(0);
			centerBtn[0].setSelected(true);
			centerBtn[1].setSelected(false);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_action, container, false);
		// init must run first because initFragment uses the mViewPager that init looks up.
		init();
		initFragment();
		return view;
	}

	public void init() {
		llCenter = (LinearLayout) view.findViewById(R.id.ll_center);
		centerBtn = new TextView[2];
		tvTitle = (TextView) view.findViewById(R.id.text_title);
		rlLeft = (RelativeLayout) view.findViewById(R.id.rl_left);
		btnRight = (Button) view.findViewById(R.id.btn_right2);
		centerBtn[0] = (TextView) view.findViewById(R.id.tv_center_left);
		centerBtn[1] = (TextView) view.findViewById(R.id.tv_center_right);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		centerBtn[0].setOnClickListener(dealerClick);
		centerBtn[1].setOnClickListener(firmClick);
		// The pager opens on page 0, so the dealer tab starts out selected.
		centerBtn[0].setSelected(true);
		centerBtn[0].setText(getResources().getString(R.string.dealer_action));
		centerBtn[1].setText(getResources().getString(R.string.firm_action));
		// The plain title is hidden and the two-tab bar is shown in its place.
		tvTitle.setVisibility(View.GONE);
		llCenter.setVisibility(View.VISIBLE);
	}

	/**
	 * 增加fragment到viewpager
	 **/
	private void initFragment() {
		// Clearing first keeps the list at exactly two fresh fragments if the view is created
		// again.
		fragments.clear();
		fragments.add(new ActionDealer());
		fragments.add(new ActionFirm());
		MyFragmentPagerAdapter mAdapetr = new MyFragmentPagerAdapter(
				getChildFragmentManager(), fragments);
		// ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept alive.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

}
