/*
 * Shows a paged, pull-to-refresh list of activities of type "2", loaded when the page first
 * becomes visible; tapping an item opens it in DetailWebView. setUserVisibleHint queues a load
 * through the handler, and the refresh listener sets page and the gesture flags. getList then
 * sends the request and merges the parsed ActionBean results into list for the adapter. page moves
 * forward before a request and back when a later page fails or is empty, so the next pull-up
 * retries the page that did not load.
 */
package com.elvitor.MazdaClubForSale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.DetailWebView;
import com.elvitor.MazdaClubForSale.adapter.ActionAdapter;
import com.elvitor.MazdaClubForSale.bean.ActionBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ShowNodata;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionFirm extends Fragment {

	private static final String TAG = "ActionDealer";

	private View view;
	
	/**
	 * Set by a pull gesture so that the next getList call skips the progress dialog. getList
	 * resets both flags before posting.
	 */
	private boolean isRefush = false;
	private boolean isLoadMore = false;

	int page = 1;
	int pageSize = 20;
	int listSizeOld = 0;
	private PullToRefreshListView mExpandListView;
	ActionAdapter adapter;
	List<ActionBean> list;
	HashMap<String, String> map;

	/**
	 * Message 0 runs getList on this handler's thread, which lets the background thread in
	 * setUserVisibleHint start a load there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getList();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Load the list the first time the page becomes visible
		if (isVisibleToUser) {
			// A list that is still null (no view yet) or empty counts as not loaded, so each
			// visible hint in that state queues another load.
			if( list == null || list.size() == 0 ){
				new Thread (new Runnable() {
					
					@Override
					public void run() {
						try {
							// The sleep only delays the post; the request itself starts from the
							// handler.
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.obtainMessage(0).sendToTarget();
					}
				}).start();
			}
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_action_firm, container,
				false);
		init();
		return view;
	}
	
	private void init(){
		mExpandListView = (PullToRefreshListView) view
				.findViewById(R.id.my_listview);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which fetches the next page.
		mExpandListView.setMode(PullToRefreshBase.Mode.BOTH);
		mExpandListView.setOnRefreshListener(refushListener);
		// The adapter starts with this empty list. getList may later swap the field for a new list
		// and pass it through adapter.refresh.
		list = new ArrayList<ActionBean>();
		adapter = new ActionAdapter(getActivity(), list);
		mExpandListView.setAdapter(adapter);
		mExpandListView.setOnItemClickListener(itemClick);
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refushListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			page = 1;
			isRefush = true;
			getList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Incremented before the request; the callbacks in getList undo this when the page is
			// empty or fails.
			page++;
			isLoadMore = true;
			getList();
		}
	};
	
	View.OnClickListener tipClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position is one past the list index, so position 1 opens list.get(0).
			ActionBean bean = list.get(position - 1);
			Intent intent = new Intent(getActivity(), DetailWebView.class);
			intent.putExtra("title", "活动详情");
			intent.putExtra("detail_url", "http://203.0.113.10/app/activity/detail?activityID="
							+ bean.getId());
			startActivity(intent);
		}
	};
	
	private void getList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("pageNo", page + "");
		map.put("pageSize", pageSize + "");
		map.put("type", "2");
		// The progress dialog appears only for calls that did not come from a pull gesture, such
		// as the first load.
		if (!(isRefush || isLoadMore)) {
			CircleDialog.getInstance().showDialog(getActivity(),
					"正在获取数据", true);
		}
		// Reset here so that a later handler call or retry is not treated as a gesture.
		isRefush = isLoadMore = false;
		VolleyHelper.post(TAG, "http://203.0.113.10/app/manAdv/activity/list", map,
				new VolleyListener(getActivity()) {

					@Override
					public void success(JSONObject result) {
						CircleDialog.getInstance().dismiss();
						mExpandListView.onRefreshComplete();
						if (AnalyzeJson.isSuccess(result)) {
							List<ActionBean> justNowGet = analyzeRecentAction(result);
							// An empty later page marks the end of the data. For example, if page
							// 4 is empty, page returns to 3, the list is kept as it is and the
							// early return skips the no-data update.
							if (justNowGet.size() == 0 && page > 1) {
								page--;
								ToastUtil.showToast(context, "已没有更多");
								return;
							}
							// Page 1 replaces the whole list; later pages are appended to it.
							if (page == 1) {
								list = justNowGet;
							} else {
								list.addAll(justNowGet);
							}
							adapter.refresh(list);
						} else {
							if (page > 1) {
								page--;
							}
							ToastUtil.showToast(context,
									AnalyzeJson.getMessage(result));
						}
						ShowNodata.show(
								view.findViewById(R.id.no_data), list);
					}

					@Override
					public void error(String error) {
						CircleDialog.getInstance().dismiss();
						mExpandListView.onRefreshComplete();
						ShowNodata.show(view.findViewById(R.id.no_data),
								list);
						// A failed first page offers a retry dialog that calls getList again with
						// page still at 1. A failed later page rolls page back so the next pull-up
						// requests that page again.
						if (page == 1) {
							ClspDialog.getInstance().show(context,
									error + "是否重试？",
									new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											ClspDialog.getInstance().dismiss();
											CircleDialog.getInstance()
													.showDialog(context,
															"正在获取数据", true);
											getList();
										}
									});
						} else {
							page--;
							ToastUtil.showToast(context, error);
						}
					}
				});
	}
	
	/**
	 * Builds one ActionBean per element of the data array. Missing fields become empty strings,
	 * and time joins startTime and endTime, so "09:00" and "17:00" give "09:00-17:00". Any
	 * exception stops parsing and returns the beans built so far, possibly none.
	 */
	private List<ActionBean> analyzeRecentAction(JSONObject json) {
		List<ActionBean> result = new ArrayList<ActionBean>();
		try {
			JSONArray arr = AnalyzeJson.getData(json);
			for (int i = 0; i < arr.length(); i++) {
				ActionBean bean = new ActionBean();
				JSONObject jb = arr.optJSONObject(i);
				bean.setId(jb.optString("activityID"));
				bean.setImagePath(jb.optString("picture"));
				bean.setTitle(jb.optString("title"));
				bean.setStatus(jb.optString("status"));
				bean.setTime(jb.optString("startTime") + "-"
						+ jb.optString("endTime"));
				result.add(bean);
			}
		} catch (Exception e) {
		}
		return result;
	}
}
