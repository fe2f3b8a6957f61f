/*
 * Shows the message history between the manager given by the BUTLER_ID extra and the user given by
 * USER_ID, fetched from the server in batches. The first batch loads 50 ms after the views are set
 * up, with a progress dialog; each pull on the list loads another batch without the dialog. Every
 * batch goes through getInfo, which puts the new messages in front of list and advances the
 * created cursor. The right title button opens UserDetails for that user.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.UserDetails;
import com.elvitor.MazdaClubForSale.adapter.ButlerMessageAdapter;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.ButlerMessageBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.CircleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MessageListActivity extends BaseActivity {
	private static final String TAG = MessageListActivity.class.getSimpleName();
	PullToRefreshListView listView;
	ButlerMessageAdapter adapter;
	public static final String BUTLER_ID = "butlerId";
	String butlerId;
	public static final String USER_ID = "userId";
	String userId;
	/**
	 * Paging cursor sent as created: "0" for the first request, then the created value of the
	 * first message in the most recent non-empty batch.
	 */
	String created = "0";
	List<ButlerMessageBean> list = new ArrayList<ButlerMessageBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_message_list, getString(R.string.title_activity_message_list), true);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setImageResource(R.drawable.contact);
		findViews();
		UserBehaviorCount.AccessPage(getApplicationContext(),
				com.elvitor.MazdaClubForSale.utils.DateUtils.getDateToString(System.currentTimeMillis()),
				getString(R.string.title_activity_message_list));
	}

	private void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new ButlerMessageAdapter(MessageListActivity.this, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getInfo(false);
			}
		});
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getInfo(true);
			}
		}, 50);

	}

	private void getInfo(boolean needCircle) {
		Intent intent = getIntent();
		butlerId = intent.getStringExtra(BUTLER_ID);
		userId = intent.getStringExtra(USER_ID);
		// Extras are read and the click listener is rebuilt on every load, not once in onCreate.
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MessageListActivity.this, UserDetails.class);
				intent.putExtra("memberID", userId);
				intent.putExtra("isDisplay", false);
				startActivity(intent);
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("managerId", butlerId);
		map.put("userID", userId);
		map.put("created", created);

		if (needCircle)
			CircleDialog.getInstance().showDialog(this, "正在获取聊天详情", true);

		VolleyHelper.post(TAG, "http://203.0.113.10/app/manager/msgdetail", map, new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				Log.d("mzd", result.toString());
				// The dialog and the pull indicator are closed on both success and error, so the
				// refresh indicator stops whatever the outcome.
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				if (AnalyzeJson.isSuccess(result)) {
					List<ButlerMessageBean> newList = AnalyzeJson.analyzeButlerMessages(result, butlerId);
					int moreLine = newList.size();
					if (newList.size() > 0)
						created = newList.get(0).getCreated();
					// New messages go in front of the old ones: with 20 shown and a batch of 15,
					// list becomes 35 rows with the new 15 first, and setSelection(15) moves to
					// where the earlier first message now sits. An empty batch leaves created and
					// list unchanged and selects position 0.
					newList.addAll(list);
					list = newList;
					adapter.refresh(list);
					listView.getRefreshableView().setSelection(moreLine);
				} else {
					// A response that fails AnalyzeJson.isSuccess leaves list and created
					// unchanged and shows the server's message in a toast.
					ToastUtil.showToast(context, AnalyzeJson.getMessage(result));
				}
			}

			@Override
			public void error(String error) {
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				ToastUtil.showToast(context, error);
			}
		});
	}
}
