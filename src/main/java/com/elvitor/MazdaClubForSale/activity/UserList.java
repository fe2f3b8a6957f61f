/*
 * Shows a searchable, paged list of members fetched from a server, with pull-down refresh, pull-up
 * paging, a letter sidebar for jumping through the list, and a tap that opens a member's details.
 * onResume, the search box callbacks, the pull listener and the retry buttons set page and the
 * isRefush/isLoadMore flags, then call getData, which posts the request. Its success callback
 * hands the JSON to initData, which appends rows through JsonToList and rebuilds the letter index
 * in initSections. alphaIndexer and sections are shared between initSections and the letter
 * listener, so initOverlay, which creates alphaIndexer, must run in onCreate before any response
 * arrives.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.NeedTipUserAdapter;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ShowNodata;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;
import com.elvitor.MazdaClubForSale.views.MyLetterListView;
import com.elvitor.MazdaClubForSale.views.SearchBox;
import com.elvitor.MazdaClubForSale.views.SearchHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserList extends BaseActivity {

	private static final String TAG = "UserList";
	/**
	 * isRefush is true only during a pull-down and isLoadMore only during a pull-up; both false
	 * means a plain load that shows the spinner and replaces the list.
	 */
	private boolean isRefush = false;
	private boolean isLoadMore = false;
	private PullToRefreshListView mExpandListView;
	ListView mListView;
	HashMap<String, String> map;
	List<Map<String, String>> list;
	NeedTipUserAdapter adapter;
	/**
	 * page is 1-based and is sent as pageNo; pageSize is the fixed number of rows asked for per
	 * request.
	 */
	int page = 1, pageSize = 20;
	/**
	 * Row count before the last append, compared afterwards to detect a page that added nothing.
	 */
	int listSizeOld = 0;
	MyLetterListView myLetterListView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private TextView overlay; // 对话框首字母textview
	private WindowManager windowManager; // 设置屏幕管理器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_user_list, getResources().getString(R.string.user_list), leftClick);
		init();
		initSearch();
		initOverlay();
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.user_list));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads from the first page, keeping any active
		// queryString.
		page = 1;
		getData();
	}

	String queryString;

	private void init() {

		mExpandListView = (PullToRefreshListView) findViewById(R.id.my_listview);
		myLetterListView = (MyLetterListView) findViewById(R.id.letterListView);
		// BOTH enables pull-down and pull-up, which both route to refushListener.
		mExpandListView.setMode(PullToRefreshBase.Mode.BOTH);
		mExpandListView.setOnRefreshListener(refushListener);
		mListView = mExpandListView.getRefreshableView();
		mListView.setOnItemClickListener(itemClick);
		list = new ArrayList<Map<String, String>>();
		// Starts over an empty list; initData swaps in a new adapter for every load that is not a
		// load-more.
		adapter = new NeedTipUserAdapter(UserList.this, list);
		mListView.setAdapter(adapter);
		myLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	SearchBox searchBox;
	SearchHistory searchHistory;

	private void initSearch() {
		searchBox = (SearchBox) findViewById(R.id.searchBox);
		searchHistory = (SearchHistory) findViewById(R.id.searchHistory);
		searchBox.setOnSearchListener(new SearchBox.OnSearchListener() {

			@Override
			public void onSearch(String searchStr) {
				searchHistory.addHistory(searchStr);
				// A new search restarts at page 1, so its results replace the current rows.
				page = 1;
				queryString = searchStr;
				getData();
			}

			@Override
			public void onFocusChanged(boolean isFocus) {
				if (isFocus) {
					searchHistory.setVisibility(View.VISIBLE);
				} else {
					searchHistory.setVisibility(View.GONE);
				}
			}

			@Override
			public void onCancel() {
				// Cancelling clears the filter and reloads the unfiltered list from page 1.
				page = 1;
				queryString = null;
				getData();
			}
		});
		// 初始化搜索历史,读取历史记录
		searchHistory.initFile(TAG+ ApplicationHelper.getToken());
		// 设置搜索历史鼠标点击监听
		searchHistory.setOnHistoryClickListener(new SearchHistory.OnHistoryClickListener() {
			@Override
			public void onClick(String string) {
				// 把点击搜索历史记录的值，设置给搜索区域
				searchBox.setSearchString(string);
			}
		});
	}

	private void getData() {
		// A fresh parameter map is built on each call; userName is sent only while a non-empty
		// query is active.
		map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		if (!ApplicationHelper.isEmpty(queryString))
			map.put("userName", queryString);
		map.put("pageSize", pageSize + "");
		map.put("pageNo", page + "");
		// The spinner is shown only for plain loads, since the pull gestures show their own
		// indicator.
		if (!isRefush && !isLoadMore)
			CircleDialog.getInstance().showDialog(this, getResources().getString(R.string.loading), true);
		VolleyHelper.post(TAG, "http://203.0.113.10/app/adviser/advCount/listAdvMember", map, new VolleyListener(this) {

			@Override
			public void success(org.json.JSONObject result) {
				// The pull header or footer is reset first, whatever the outcome of the request.
				mExpandListView.onRefreshComplete();
				CircleDialog.getInstance().dismiss();
				if (result != null) {
					if (AnalyzeJson.isSuccess(result)) {
						// Refresh and plain load both start from an empty list; only load-more
						// keeps the old rows so initData appends to them, e.g. 20 rows plus a
						// second page of 20 gives 40.
						if (isRefush)
							list = new ArrayList<Map<String, String>>();
						if (!isRefush && !isLoadMore)
							list = new ArrayList<Map<String, String>>();
						initData(result);
					} else {
						ClspDialog.getInstance().show(UserList.this, AnalyzeJson.getMessage(result)  + "请重试！", retryClick);
					}
				} else {
					ClspDialog.getInstance().show(UserList.this, "内容加载失败，请重试！", retryClick);
				}
				// Checked against the list after any replacement, so the empty view reflects the
				// new result.
				ShowNodata.show(findViewById(R.id.no_data), list);
			}

			public void error(String error) {
				mExpandListView.onRefreshComplete();
				ShowNodata.show(findViewById(R.id.no_data), list);
				CircleDialog.getInstance().dismiss();
				String s = error == null ? "服务器连接失败！" : error;
				// 加载失败时退回请求前的页码和状态，重试加载更多时重新上拉
				boolean more = isLoadMore;
				if (isLoadMore)
					page--;
				isRefush = false;
				isLoadMore = false;
				ClspDialog.getInstance().show(UserList.this, s  + "请重试！", more ? loadMoreRetryClick : retryClick);
			}
		});
	}

	private void initData(org.json.JSONObject result) {

		listSizeOld = list.size();
		list =  JsonToList(list, AnalyzeJson.getData(result));
		initSections();

		// If a load-more added no rows, page is rolled back so the next pull-up requests the same
		// page again, e.g. 40 rows before and after asking for page 3 leaves page at 2.
		if (listSizeOld == list.size() && isLoadMore) {
			Toast.makeText(UserList.this, "没有更多！", Toast.LENGTH_SHORT).show();
			page--;
		}

		// On load-more the list object is unchanged, so notifying the adapter is enough; otherwise
		// success replaced the list, and the old adapter still holds the old one, so a new adapter
		// is set.
		if (isLoadMore) {
			adapter.notifyDataSetChanged();
			isLoadMore = false;
		} else {
			isRefush = false;
			adapter = new NeedTipUserAdapter(UserList.this, list);
			mListView.setAdapter(adapter);
		}
	}
	/**
	 * Appends one map per array element to the given list and returns that same list. Each field
	 * is read in its own try, so a missing key only leaves that key out of the row. firstLetter is
	 * stored under "desc", and avatar gets the server host prefixed. A null or empty array returns
	 * the list unchanged.
	 */
	public static List<Map<String,String>> JsonToList(List<Map<String,String>> list,JSONArray array){
		try {
			if (array!=null&& array.length()!=0) {
				for (int i = 0; i < array.length(); i++) {

					Map<String, String> map = new HashMap<String, String>();
					try {
						map.put("seriesName", array.getJSONObject(i).getString("seriesName"));
					} catch (Exception e) {
					e.printStackTrace();
					}
					try {
					map.put("username", array.getJSONObject(i).getString("username"));
					} catch (Exception e) {
					e.printStackTrace();
					}
					try {
					map.put("plateNumber", array.getJSONObject(i).getString("plateNumber"));
					} catch (Exception e) {
					e.printStackTrace();
					}
					try {
					map.put("realName", array.getJSONObject(i).getString("realName"));
					} catch (Exception e) {
					e.printStackTrace();
					}
					try {
					map.put("avatar", "http://203.0.113.10" + array.getJSONObject(i).getString("avatar"));
					} catch (Exception e) {
					e.printStackTrace();
					}
					try {
					map.put("memberID", array.getJSONObject(i).getString("memberID"));
					} catch (Exception e) {
					e.printStackTrace();
					}
					try {
					map.put("desc", array.getJSONObject(i).getString("firstLetter"));
					} catch (Exception e) {
					e.printStackTrace();
					}
					list.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	private String[] sections;

	/**
	 * Scans rows in order and records the first index of each run of equal desc values, both in
	 * alphaIndexer and in sections at that index; other sections entries stay null. Example: desc
	 * A, A, B gives alphaIndexer {A:0, B:2} and sections [A, null, B].
	 */
	private void initSections() {
		// With no rows, the previous index and sidebar are left untouched.
		if (list.size() == 0)
			return;
		alphaIndexer.clear();
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String currentStr = list.get(i).get("desc");
			// The first row is compared with " ", so it starts a section unless its own desc is "
			// ".
			String previousStr = (i - 1) >= 0 ? list.get(i - 1).get("desc") : " ";
			if (!previousStr.equals(currentStr)) {
				String name = list.get(i).get("desc");
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
		// Collects the non-empty section names in list order; the array is sized by the number of
		// distinct keys.
		final String alphabet[] = new String[alphaIndexer.size()];
		for (int j = 0, i = 0; i < sections.length; i++) {
			if (!ApplicationHelper.isEmpty(sections[i])) {
				alphabet[j++] = sections[i];
			}
		}
		myLetterListView.drawAlphabet(alphabet);
		// The sidebar is drawn and hidden here, then shown and drawn again after 100 ms.
		myLetterListView.setVisibility(View.VISIBLE);
		myLetterListView.setVisibility(View.GONE);
		// 延时后重新显示并绘制字母索引
		new Handler().postDelayed(new Runnable() {
			public void run() {
				myLetterListView.setVisibility(View.VISIBLE);
				myLetterListView.drawAlphabet(alphabet);
			}
		}, 100);
	}

	private void initOverlay() {
		// alphaIndexer is created here, which initSections relies on.
		alphaIndexer = new HashMap<String, Integer>();
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);

		// A 200 by 200 overlay offset by (0, -50), not focusable or touchable, so touches pass
		// through to the activity; it is added once here.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(200, 200, 0, -50, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		windowManager.addView(overlay, lp);
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s, float y, float x) {
			// Letters with no recorded section are ignored.
			if (alphaIndexer.get(s) != null) {
				final int position = alphaIndexer.get(s);
				// Offset by one, matching position - 1 in itemClick, to skip the list's leading
				// header row.
				mExpandListView.getRefreshableView().setSelection(position + 1);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Each touch posts its own hide, so the letter disappears one second after the
				// last touch.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						overlay.setVisibility(View.GONE);
					}
				}, 1000);

			}
		}

		@Override
		public void onTouchingLetterEnd() {
			overlay.setVisibility(View.GONE);
		}
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refushListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down restarts at page 1 and replaces the list.
			page = 1;
			isRefush = true;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up requests the next page to append; initData and error roll page back if it
			// adds nothing or fails.
			page++;
			isLoadMore = true;
			getData();
		}

	};

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent(UserList.this, UserDetails.class);
			// position - 1 maps the view position past the header onto the matching row in list.
			i.putExtra("memberID", list.get(position - 1).get("memberID"));
			startActivity(i);
		}
	};

	View.OnClickListener leftClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener retryClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Repeats the request with the current page, query and flags.
			getData();
		}
	};

	View.OnClickListener loadMoreRetryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			refushListener.onPullUpToRefresh(mExpandListView);
		}
	};

}
