/*
 * Hosts the two reservation tabs, unprocessed and processed, in a ViewPager, and uses two header
 * text buttons as the tab switch. init looks up the title bar views, hides the plain title and
 * shows the two-button switch with the first button selected. initFragment then builds the pages
 * in the same order as the buttons. A button tap moves the pager and marks its button, while a
 * swipe reaches onPageSelected, which marks the button for the new page, so the selection follows
 * either way of switching.
 */
package com.elvitor.MazdaClubForSale.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客户服务主界面
 */
public class SubscribeForManager extends Fragment {
    private View view;
    private static final String TAG = "SubscribeForManager";
    public static String tipNum = "";

    ViewPager mViewPager;
    HashMap<String, String> map;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private int columnSelectIndex = 0;
    public Button btnRight;
    public TextView tvTitle;
    public RelativeLayout rlLeft;
    public LinearLayout llCenter;
    public TextView[] centerBtn;
    public String[] mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragemnt_subscribe_for_manager, container, false);
        init();
        initFragment();
        return view;
    }

    public void init() {
        llCenter = (LinearLayout) view.findViewById(R.id.ll_center);
        // Index 0 is the unprocessed tab and index 1 the processed one, matching the page order
        // added in initFragment.
        centerBtn = new TextView[2];

        tvTitle = (TextView) view.findViewById(R.id.text_title);
        rlLeft = (RelativeLayout) view.findViewById(R.id.rl_left);
        btnRight = (Button) view.findViewById(R.id.btn_right2);
        centerBtn[0] = (TextView) view.findViewById(R.id.tv_center_left);
        centerBtn[1] = (TextView) view.findViewById(R.id.tv_center_right);
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);

        centerBtn[0].setOnClickListener(unTreatedClick);
        centerBtn[1].setOnClickListener(treatedClick);
        // Matches the pager, which starts on page 0.
        centerBtn[0].setSelected(true);
        centerBtn[0].setText(getResources().getString(R.string.untreated));
        centerBtn[1].setText(getResources().getString(R.string.treated));
        tvTitle.setVisibility(View.GONE);
        llCenter.setVisibility(View.VISIBLE);

    }

    private void initFragment() {
        fragments.clear();// 添加Fragment对象到集合中
        fragments.add(new SubscribeForManagerUntreated());// 未处理
        fragments.add(new SubscribeForManagerTreated());// 已处理
        // The child fragment manager is used because the pages are nested inside this fragment.
        MyFragmentPagerAdapter mAdapetr = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
        // ViewPager raises any limit below 1 to 1, so with two pages the other tab is still
        // created and kept alongside the current one.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mAdapetr);
        mViewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * 标题栏的监听
     */

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            // With only two pages, the else branch handles page 1 and clears button 0.
            if (i == 0) {
                centerBtn[i].setSelected(true);
                centerBtn[1].setSelected(false);
            } else {
                centerBtn[i].setSelected(true);
                centerBtn[0].setSelected(false);
            }
            mViewPager.setCurrentItem(i);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    /**
     * Moving the pager also triggers onPageSelected when the page changes, which applies the same
     * selection again.
     */
    View.OnClickListener treatedClick = new View.OnClickListener() {
        public void onClick(View v) {
            mViewPager.setCurrentItem(1);
            centerBtn[1].setSelected(true);
            centerBtn[0].setSelected(false);
        }
    };
    View.OnClickListener unTreatedClick = new View.OnClickListener() {
        public void onClick(View v) {
            mViewPager.setCurrentItem(0);
            centerBtn[0].setSelected(true);
            centerBtn[1].setSelected(false);
        }
    };

}
