/*
 * Shows the members whose locally stored chat has no unhandled messages, with a literal text
 * filter and a banner counting members with pending vehicle reminders. onResume and
 * pull-to-refresh both fetch the member list from the server. queryUserMessages then joins each
 * member with its latest stored message, keeps only fully handled ones and pushes the result into
 * the adapter. The search box narrows that list into queryList and turns pull-to-refresh off while
 * a filter is active, and the item-click handler reads that mode to decide which list a tapped row
 * belongs to. getTipNum runs on its own and only updates the banner.
 */
package com.elvitor.MazdaClubForSale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.ExclusiveButlerActivity;
import com.elvitor.MazdaClubForSale.activity.NeedTipUser;
import com.elvitor.MazdaClubForSale.adapter.ChatUserAdapter;
import com.elvitor.MazdaClubForSale.bean.ButlerMessageBean;
import com.elvitor.MazdaClubForSale.bean.ChatUserBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.sql.SqliteManager;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.views.SearchBox;
import com.elvitor.MazdaClubForSale.views.SearchHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专属管家Fragment
 */
public class ChatForManagerTreated extends Fragment {
	private View view;
	private PullToRefreshListView listView;
	/**
	 * Holds the members after the last refresh; getInfo replaces the reference with server data
	 * and queryUserMessages replaces it again with the filtered result.
	 */
	List<ChatUserBean> list = new ArrayList<ChatUserBean>();
	ChatUserAdapter adapter;
	private final String TAG = "ChatForManagerTreated";
	private TextView tipTv;
	/**
	 * Count from the most recent successful tip response; a failed request leaves it unchanged.
	 */
	public int tipNum = 0;
	HashMap<String, String> map;
	private static final String TAG_NUM = "ChatForManagerUntreatedTipNum";
	SqliteManager sql;
	SearchBox searchBox;
	SearchHistory searchHistory;
	/**
	 * Rows matching the active query; it is cleared and refilled on every search call, and item
	 * clicks read it while pull-to-refresh is disabled.
	 */
	List<ChatUserBean> queryList = new ArrayList<ChatUserBean>();
	/**
	 * Set in onCreate to the most recently created fragment, so other code can reach it
	 * statically.
	 */
	public static ChatForManagerTreated instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sql = new SqliteManager(getActivity());
		instance = this;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_chat_for_manager_treated,
				container, false);
		// init must come first because the search listeners call search, which needs listView and
		// adapter.
		init();
		initSearch();
		return view;
	}

	private void initSearch() {
		searchBox=(SearchBox) view.findViewById(R.id.searchBox);
		searchHistory=(SearchHistory) view.findViewById(R.id.searchHistory);
		searchBox.setOnSearchListener(new SearchBox.OnSearchListener() {
			@Override
			public void onSearch(String searchStr) {
				searchHistory.addHistory(searchStr);
				search(searchStr);
			}

			@Override
			public void onCancel() {
				// An empty query restores the full list and re-enables pull-to-refresh.
				search("");
			}

			@Override
			public void onFocusChanged(boolean isFocus) {
				if(isFocus){
					searchHistory.setVisibility(View.VISIBLE);
				}else{
					searchHistory.setVisibility(View.GONE);
				}
			}
		});
		// History is stored under this fragment's name plus the current token, so each logged-in
		// user gets a separate history.
		searchHistory.initFile("ChatForManagerTreated"+ApplicationHelper.getToken());
		searchHistory.setOnHistoryClickListener(new SearchHistory.OnHistoryClickListener() {
			@Override
			public void onClick(String string) {
				searchBox.setSearchString(string);

			}
		});
	}

	/**
	 * Keeps members whose real name or plate number contains the query as a substring; for example
	 * "A1" keeps a member with plate "XA123" whatever the name.
	 */
	private void search(String queryString){
		queryList.clear();
		if(!ApplicationHelper.isEmpty(queryString)){
			// Search text is matched literally, not as a regular expression
			Pattern pattern=Pattern.compile(Pattern.quote(queryString));
			for(int i=0; i<list.size();i++){
				Matcher m=pattern.matcher(list.get(i).getRealName());
				Matcher m2=pattern.matcher(list.get(i).getPlateNumber());
				if(m.find()||m2.find()){
					queryList.add(list.get(i));
				}
			}
			// The DISABLED mode doubles as the marker that queryList, not list, is on screen.
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
			adapter.refresh(queryList);
		}else{
			listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			adapter.refresh(list);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Both requests run on every resume, so the list and the banner are rebuilt each time the
		// fragment becomes visible.
		getInfo();
		getTipNum();
	}

	private void init() {
		listView = (PullToRefreshListView) view.findViewById(R.id.my_listview);
		listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getTipNum();
				getInfo();
			}
		});
		adapter = new ChatUserAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		tipTv = (TextView) view.findViewById(R.id.tv_tip);
		tipTv.setOnClickListener(tipClick);
		listView.setOnItemClickListener(itemClick);

	}

	View.OnClickListener tipClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), NeedTipUser.class));

		}
	};

	public void getInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.post(TAG, "http://203.0.113.10/app/adviser/getMember", map,
				new VolleyListener(getActivity()) {
					@Override
					public void success(JSONObject result) {
						if (AnalyzeJson.isSuccess(result)) {
							// On an unsuccessful response the previous list is kept; both
							// callbacks then call queryUserMessages, which also stops the refresh
							// indicator.
							list = AnalyzeJson.analyzeChatUsers(result);
						}
						queryUserMessages();
					}
					@Override
					public void error(String error) {
						ToastUtil.showToast(getActivity(), "刷新消息列表失败");
						queryUserMessages();
					}
				});
	}
	private void queryUserMessages() {
		// Placed here so the refresh indicator stops on both the success and the error path of
		// getInfo.
		listView.onRefreshComplete();
		List<ChatUserBean> newList=new ArrayList<ChatUserBean>();
		for (int i = 0; i < list.size(); i++) {
			ChatUserBean bean = list.get(i);
			// Members with no stored message are dropped entirely, whatever the server returned
			// for them.
			ButlerMessageBean messageBean = sql.queryByUserId(bean.getUserId());
			if (messageBean != null) {
				// Type 0 shows the message text, types 1 to 4 show fixed bracketed labels, and any
				// other type keeps whatever lastMessage the bean already had.
				switch (messageBean.getMessageType()) {
				case 0:
					bean.setLastMessage(messageBean.getMessage());
					break;
				case 1:
					bean.setLastMessage("[图片]");
					break;
				case 2:
					bean.setLastMessage("[位置]");
					break;
				case 3:
					bean.setLastMessage("[语音]");
					break;
				case 4:
					bean.setLastMessage("[视频]");
					break;
				}
				bean.setLastTime(messageBean.getTime());
				bean.setNoHandleNumber(sql.getNoHandleNumber(bean.getUserId()));
				// Keeps only members with zero unhandled messages; for counts 0, 2, 0 on three
				// members, the first and third remain.
				if(bean.getNoHandleNumber()==0){
					newList.add(bean);
				}
			}
		}
		list=newList;
		// Re-running the current query keeps the screen filtered after a refresh instead of
		// falling back to the full list.
		if(!ApplicationHelper.isEmpty(searchBox.getSearchString())){
			search(searchBox.getSearchString());
		}else{
			adapter.refresh(list);
		}
		// The empty-state view follows the full list, so a search with no matches does not show
		// it.
		if (list.size() == 0) {
			view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.no_data).setVisibility(View.GONE);
		}
	}

	public void getTipNum() {
		map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.post(TAG_NUM, "http://203.0.113.10/app/adviser/checkMemVehCount", map, new VolleyListener(
				getActivity()) {
			@Override
			public void success(JSONObject result) {
				if (result != null) {
					try {
						JSONArray jsonArray = result.getJSONArray("data");
						// optInt yields 0 when the array has no first element, which hides the
						// banner.
						tipNum = jsonArray.optInt(0);
						tipTv.setText("有" + tipNum + "位用户 有未处理的车务提醒，点击处理");
						if (tipNum == 0) {
							view.findViewById(R.id.ll_hint).setVisibility(View.GONE);
						} else {
							view.findViewById(R.id.ll_hint).setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						tipTv.setText("");
						view.findViewById(R.id.ll_hint).setVisibility(View.GONE);
						e.printStackTrace();

					}
				}
			}

			@Override
			public void error(String error) {
				Log.d("mzd", error + "----->>Aab");

			}
		});
	}
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// While a search is shown, positions refer to the filtered list
			List<ChatUserBean> shown = listView.getMode() == PullToRefreshBase.Mode.DISABLED ? queryList : list;
			// Subtracts one because the pull-to-refresh list places a header row before the
			// adapter's rows.
			ChatUserBean bean = shown.get(position - 1);
			// The chosen member reaches the chat screen through this static setter, so it must run
			// before startActivity.
			ExclusiveButlerActivity.setValue(bean.getUserId(),
					bean.getRealName(), bean.getImagePath());
			getActivity().startActivity(
					new Intent(getActivity(), ExclusiveButlerActivity.class));
		}
	};
}
