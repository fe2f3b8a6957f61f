/*
 * Shows the members still needing a reminder for one advert, identified by the "advId" intent
 * extra, and lets the user open a reminder screen for a chosen member. On creation it posts the
 * encoded token and that id to the server and turns the returned JSON array into a list of string
 * maps. The list is handed to a fresh NeedTipUserAdapter on the ListView. The click listener reads
 * memberID from that same list, so list and adapter must stay in step. Any failure shows a dialog
 * whose retry button ends the activity.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeedTipActivity extends BaseActivity {

	private static final String TAG = "NeedTipActivity";
	NeedTipUserAdapter adapter;
	HashMap<String, String> map;
	ListView mListView;
	List<Map<String, String>> list;
	private String advId;

	/**
	 * When neither flag is set, getData shows a blocking loading dialog before the request.
	 */
	private boolean isRefush = false;
	private boolean isLoadMore = false;

	int page = 1;
	int pageSize = 20;
	/**
	 * Size of list before the latest parse, recorded in initData.
	 */
	int listSizeOld = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_need_tip_user, getResources().getString(R.string.title_activity_need_tip), true);
		// Requires the launching intent to carry extras, since getExtras() returns null otherwise
		// and this line would throw.
		advId = getIntent().getExtras().getString("advId");
		init();

		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_need_tip));

	}

	/**
	 * The list must exist before getData runs, because the failure callbacks pass it to
	 * ShowNodata.
	 */
	private void init() {
		mListView = (ListView) findViewById(R.id.my_listview);
		mListView.setOnItemClickListener(itemClick);
		list = new ArrayList<Map<String, String>>();

		getData();
	}

	private void getData() {

		map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("advID", advId);

		if (!isRefush && !isLoadMore)
			CircleDialog.getInstance().showDialog(this, getResources().getString(R.string.loading), true);

		VolleyHelper.post(TAG, "http://203.0.113.10/app/manage/adv/needRemindMemList", map, new VolleyListener(this) {

			@Override
			public void success(JSONObject result) {
				CircleDialog.getInstance().dismiss();

				if (result != null) {
					if (AnalyzeJson.isSuccess(result)) {
						// A fresh list replaces the old one before parsing, so each successful
						// load replaces rows instead of appending to them.
						list = new ArrayList<Map<String, String>>();
						initData(result);
					} else {
						ClspDialog.getInstance().show(NeedTipActivity.this, AnalyzeJson.getMessage(result) + "请重试！", retryClick);
					}
				} else {
					ClspDialog.getInstance().show(NeedTipActivity.this, "内容加载失败，请重试！", retryClick);
				}

				// Runs after the success, server-error and null-result cases alike, so the no-data
				// view matches whatever list now holds.
				ShowNodata.show(findViewById(R.id.no_data), list);
			}

			@Override
			public void error(String msg) {
				ShowNodata.show(findViewById(R.id.no_data), list);
				CircleDialog.getInstance().dismiss();
				if (msg == null) {
					// Null error messages get a generic connection-failure text before the retry
					// prompt is appended.
					msg = "服务器连接失败！";
				}
				ClspDialog.getInstance().show(NeedTipActivity.this, msg + "请重试！", retryClick);

			}

		});

	}

	private void initData(JSONObject data) {
		listSizeOld = list.size();
		// JsonToList adds to the list passed in and returns that same object.
		list = JsonToList(list, AnalyzeJson.getData(data));
		adapter = new NeedTipUserAdapter(this, list);

		mListView.setAdapter(adapter);

	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(NeedTipActivity.this, TrafficTipActivity.class);
			intent.putExtra("advId", advId);
			// The position indexes the list that backs the adapter, so the row tapped maps to that
			// member's memberID.
			intent.putExtra("memberID", list.get(position).get("memberID"));
			startActivity(intent);
		}

	};

	/**
	 * Adds one map per array element to the given list and returns it; a null or empty array
	 * returns the list unchanged. Each field is read in its own try block, so a missing or
	 * non-string field is skipped alone and the map simply lacks that key. The server's "username"
	 * is stored under "nickName".
	 */
	public static List<Map<String, String>> JsonToList(List<Map<String, String>> list, JSONArray ary) {
		try {
			if (ary == null || ary.length() == 0) {
				return list;
			}

			for (int i = 0; i < ary.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				try {
					String seriesName = ary.getJSONObject(i).getString("seriesName");
					map.put("seriesName", seriesName);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String nickName = ary.getJSONObject(i).getString("username");
					map.put("nickName", nickName);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String plateNumber = ary.getJSONObject(i).getString("plateNumber");
					map.put("plateNumber", plateNumber);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String realName = ary.getJSONObject(i).getString("realName");
					map.put("realName", realName);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String avatar = ary.getJSONObject(i).getString("avatar");
					// The avatar path is prefixed with the server host, so a value of "/a.png"
					// becomes that host followed by "/a.png".
					map.put("avatar", "http://203.0.113.10" + avatar);	
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String memberID = ary.getJSONObject(i).getString("memberID");
					map.put("memberID", memberID);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String mobile = ary.getJSONObject(i).getString("mobile");
					map.put("mobile", mobile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				list.add(map);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	// 返回
	View.OnClickListener leftClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};

	// 重试按钮
	View.OnClickListener retryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Used as the retry action of the error dialogs, so confirming an error closes this
			// screen.
			finish();
		}

	};
}
