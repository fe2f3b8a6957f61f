/*
 * Pages through a butler's reservation messages in a pull-to-refresh list, 20 per page. Pull down
 * resets to page 1 and replaces the list; pull up asks for the next page and appends it. getInfo
 * posts token, butler id, page size and page number, and the reply callback uses the shared
 * isRefresh flag to choose between replacing and appending. pageNumber is rolled back by one when
 * a load-more fails or comes back empty, so the next pull up asks for the same page again. The
 * right-hand button opens the statistics screen for the same butler.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.SubscribeListAdapter;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.SubscribeListBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.CircleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 管家预约消息列表
 * 
 */
public class SubscribeListActivity extends BaseActivity {
	public static final String BUTLER_ID = "butlerId";
	private static final String TAG = "SubscribeListActivity";
	/**
	 * Sent as pageSize with every request.
	 */
	private static final int pageSize = 20;

	private String butlerId;

	PullToRefreshListView listView;
	List<SubscribeListBean> list = new ArrayList<SubscribeListBean>();
	SubscribeListAdapter adapter;
	/**
	 * 1-based number of the page last requested.
	 */
	private int pageNumber = 1;
	/**
	 * True when the pending reply should replace the list, false when it should be appended;
	 * starts true so the first load replaces.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_subscribe_list, getString(R.string.title_activity_subscribe_list), true);

		btnRight2.setVisibility(View.VISIBLE);
		btnRight2.setText("统计");
		btnRight2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SubscribeListActivity.this, SubscribeCountChargeActivity.class);
				// Passes on the id that getInfo last read from the intent.
				intent.putExtra(BUTLER_ID, butlerId);
				startActivity(intent);

			}
		});

		findViews();
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()),
				getString(R.string.title_activity_subscribe_list));
	}

	private void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);

		adapter = new SubscribeListAdapter(this, list);
		listView.setAdapter(adapter);

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumber = 1;
				getInfo(false);
				// The flag is set after the request is sent but is read only in the reply
				// callback.
				isRefresh = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumber += 1;
				getInfo(false);
				isRefresh = false;
			}
		});

		// The first load is posted 50 ms ahead and is the only one that shows the progress dialog.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getInfo(true);
			}
		}, 50);

	}

	private void getInfo(boolean needCircle) {
		if (needCircle) {
			CircleDialog.getInstance().showDialog(this, "正在获取预约列表", true);
		}
		butlerId = getIntent().getStringExtra(BUTLER_ID);
		HashMap<String, String> map = new HashMap<>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("adviserID", butlerId);
		map.put("pageSize", pageSize + "");
		map.put("pageNo", pageNumber + "");
		VolleyHelper.post(TAG, "http://203.0.113.10/app/manage/reser/detail", map, new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				if (AnalyzeJson.isSuccess(result)) {
					List<SubscribeListBean> newList = AnalyzeJson.analyzeSubscribeList(result);
					if (isRefresh) {
						// Replacing swaps the field for the parsed list, so later appends grow
						// that new list.
						list = newList;
						adapter.refresh(list);
					} else {
						list.addAll(newList);
						adapter.refresh(list);
					}

					// The empty-state view shows only when the first page comes back empty.
					if (list.size() == 0 && pageNumber == 1) {
						findViewById(R.id.no_data).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.no_data).setVisibility(View.GONE);
					}

					// Example: on page 3 an empty reply shows a no-more toast and sets pageNumber
					// back to 2, so the next pull up asks for page 3 again.
					if (newList.size() == 0 && pageNumber > 1) {
						ToastUtil.showToast(SubscribeListActivity.this, "已无更多");
						pageNumber -= 1;
					}
				} else {
					ToastUtil.showToast(context, AnalyzeJson.getMessage(result));
					// A failed refresh stays on page 1; only a failed load-more undoes its
					// increment.
					if (!isRefresh) {
						pageNumber -= 1;
					}
				}
			}

			@Override
			public void error(String error) {
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				ToastUtil.showToast(context, error);
				if (!isRefresh) {
					pageNumber -= 1;
				}
			}
		});
	}

}
