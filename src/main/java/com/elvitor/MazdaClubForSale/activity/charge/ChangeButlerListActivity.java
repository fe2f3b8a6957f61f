/*
 * Holds two ChangeButlerList fragments in a ViewPager, pending applications on page 0 and handled
 * ones on page 1, under a two-tab header that takes the place of the usual title. Tab clicks move
 * the pager and page changes update the tab selection, so the two stay in step whichever one the
 * user touches. The static instance lets ChangeButlerActivity reach both fragments and their lists
 * after an approval.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.MyFragmentPagerAdapter;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.fragment.ChangeButlerList;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;

import java.util.ArrayList;
import java.util.List;

public class ChangeButlerListActivity extends BaseActivity {

    /**
     * Set in onCreate before any fragment exists, so that ChangeButlerActivity can reach
     * handledView and noHandleView.
     */
    private static ChangeButlerListActivity instance;

    public static ChangeButlerListActivity getInstance() {
        return instance;
    }

    /**
     * Public so that ChangeButlerActivity can replace and refresh their lists directly.
     */
    public ChangeButlerList handledView, noHandleView;
    ViewPager viewPager;
    List<Fragment> views = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        baseInit(R.layout.activity_change_butler_list, getString(R.string.title_activity_change_butler_list), true);

        baseTitle().setVisibility(View.GONE);
        llCenter.setVisibility(View.VISIBLE);
        tvCenterLeft.setText("待处理");
        tvCenterRight.setText("已处理");
        // The pending tab starts selected to match the pager's first page, index 0.
        tvCenterLeft.setSelected(true);
        tvCenterLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCenterLeft.setSelected(true);
                tvCenterRight.setSelected(false);
                viewPager.setCurrentItem(0);
            }
        });
        tvCenterRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCenterLeft.setSelected(false);
                tvCenterRight.setSelected(true);
                viewPager.setCurrentItem(1);
            }
        });

        findViews();
        InitViewPager();

        UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_change_butler_list));

    }

    private void findViews() {


    }

    private void InitViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        getLayoutInflater();
        // The order in which they are added fixes the page order: the false instance is page 0 and
        // the true one is page 1, matching the indexes used by the tab click listeners.
        noHandleView = new ChangeButlerList(false);
        handledView = new ChangeButlerList(true);
        views.add(noHandleView);
        views.add(handledView);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), views));
        viewPager.setOnPageChangeListener(myPageChangeListener);
    }

    ViewPager.OnPageChangeListener myPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Keeps the tabs in step when the user swipes; any page other than 1 selects the pending
        // tab.
        public void onPageSelected(int cur) {
            if (cur == 1) {
                tvCenterLeft.setSelected(false);
                tvCenterRight.setSelected(true);
            } else {
                tvCenterLeft.setSelected(true);
                tvCenterRight.setSelected(false);
            }
        }
    };
}
