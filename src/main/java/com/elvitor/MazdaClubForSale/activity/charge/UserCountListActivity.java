/*
 * Shows a paged, pull-to-refresh list of the members tied to the butler id passed in the launching
 * intent. findViews wires the adapter and the click and pull listeners, then loads page 1. Pulling
 * down resets to page 1 and replaces the list; pulling up asks for the next page and appends it.
 * getInfo's callbacks stop the progress indicators, show the server's total on btnRight2 and offer
 * a retry dialog on failure.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.UserDetails;
import com.elvitor.MazdaClubForSale.adapter.UserCountUserAdapter;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.UserCountUserBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCountListActivity extends BaseActivity {
	private static final String TAG = "UserCountListActivity";
	/**
	 * Intent extra key under which callers pass the butler id; getInfo reads it again on every
	 * request.
	 */
	public static final String BUTLER_ID = "butlerId";
	private String butlerId;
	PullToRefreshListView listView;
	UserCountUserAdapter adapter;
	/**
	 * 1-based page sent as pageNo. Pull-down resets it to 1, pull-up increments it, and an empty
	 * later page steps it back.
	 */
	private int pageNumber = 1;
	private static final int pageSize = 20;
	/**
	 * Rows shown by the adapter. A refresh replaces this reference with the new page, so the
	 * adapter always gets it again through refresh(list).
	 */
	List<UserCountUserBean> list = new ArrayList<UserCountUserBean>();
	/**
	 * Set by the pull listeners before each request and read when the response arrives: true
	 * replaces the list, false appends to it. Starts true for the first load.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_user_count_list, getString(R.string.title_activity_user_count_list), true);
		btnRight2.setVisibility(View.VISIBLE);
		findViews();
		// Records a visit to this page, stamped with the current time.
		UserBehaviorCount.AccessPage(getApplicationContext(),
				DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_user_count_list));
	}

	private void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new UserCountUserAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header as position 0, so tapping the first
				// member gives position 1 and list index 0.
				UserCountUserBean bean = list.get(position - 1);
				Intent intent = new Intent(UserCountListActivity.this, UserDetails.class);
				intent.putExtra("memberID", bean.getId());
				intent.putExtra("isDisplay", false);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				pageNumber = 1;
				getInfo(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				pageNumber++;
				getInfo(false);
			}
		});
		// BOTH enables both pull directions, so either refresh callback can fire.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Shows 0 until the first successful response replaces it with the server's total.
		btnRight2.setText(String.valueOf(list.size()));
		// Only this first load shows the progress dialog; pulls pass false because the pull
		// indicator already shows progress.
		getInfo(true);
	}

	private void getInfo(boolean needCircle) {
		if (needCircle)
			CircleDialog.getInstance().showDialog(this, "正在获取用户列表", true);
		butlerId = getIntent().getStringExtra(BUTLER_ID);
		HashMap<String, String> map = new HashMap<String, String>();
		// The token is RSA-encoded before it is sent; the other parameters go as plain text.
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("advID", butlerId);
		map.put("pageSize", String.valueOf(pageSize));
		map.put("pageNo", String.valueOf(pageNumber));
		VolleyHelper.post(TAG, "http://203.0.113.10/app/manage/stat/listAdvMember", map, new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				// Both indicators are stopped before the result is checked, so neither stays up on
				// a failed or empty response.
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				if (AnalyzeJson.isSuccess(result)) {
					List<UserCountUserBean> newList = new ArrayList<UserCountUserBean>();
					// The payload's data array holds one object with the total count and the
					// current page's rows.
					JSONObject obj = AnalyzeJson.getData(result).optJSONObject(0);
					btnRight2.setText(obj.optString("total"));
					JSONArray arr = obj.optJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						UserCountUserBean bean = new UserCountUserBean();
						JSONObject jb = arr.optJSONObject(i);
						bean.setBrand(jb.optString("seriesName"));
						bean.setId(jb.optString("memberID"));
						bean.setImagePath(jb.optString("avatar"));
						String name = jb.optString("realName");
						// optString yields the text "null" for a JSON null, so either case falls
						// back to the username.
						if (TextUtils.isEmpty(name) || name.equals("null"))
							name = jb.optString("username");
						bean.setName(name);
						bean.setPlate(jb.optString("plateNumber"));
						newList.add(bean);
					}
					// An empty first page on an empty list changes nothing. An empty page 1 while
					// rows are shown falls through and clears the list.
					if (newList.size() == 0 && pageNumber == 1 && list.size() == 0)
						return;
					else if (newList.size() == 0 && pageNumber > 1) {
						pageNumber--;
						ToastUtil.showToast(context, "已无更多");
						return;
					}
					if (isRefresh)
						list = newList;
					else
						list.addAll(newList);
					adapter.refresh(list);
				} else {
					// Retry reuses the current pageNumber and isRefresh, so a failed pull-up asks
					// again for the same page.
					ClspDialog.getInstance().show(context, AnalyzeJson.getMessage(result) + "是否重试？",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ClspDialog.getInstance().dismiss();
									getInfo(true);
								}
							});
				}
			}

			@Override
			public void error(String error) {
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				ClspDialog.getInstance().show(context, error + "是否重试？", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						getInfo(true);
					}
				});
			}
		});
	}

}
