/*
 * Shows the manager's pull-to-refresh list of butler message threads, plus a hint bar that appears
 * when butler change applications are pending. onCreateView inflates the layout and then calls
 * findViews before init, because init uses the list view that findViews looks up. Every list load
 * also re-requests the pending count, and onResume requests it again so the hint is current after
 * returning from another screen. A failed load opens a retry dialog that reloads with the progress
 * dialog. Tapping a thread opens ChatListChargeActivity with the butler id, and tapping the hint
 * opens ChangeButlerListActivity.
 */
package com.elvitor.MazdaClubForSale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.charge.ChangeButlerListActivity;
import com.elvitor.MazdaClubForSale.activity.charge.ChatListChargeActivity;
import com.elvitor.MazdaClubForSale.adapter.ChatManagerAdapter;
import com.elvitor.MazdaClubForSale.bean.ChatButlerBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatForCharge extends Fragment {
	private static final String TAG = "ChatForCharge";
	/**
	 * A separate tag so the count request and the list request carry different tags.
	 */
	private static final String TAG_CHANGE_COUNT = "ChatForCharge2";
	private View view;
	ChatManagerAdapter adapter;
	PullToRefreshListView listView;
	/**
	 * Replaced wholesale on each successful load, so row clicks index into whichever list came
	 * last.
	 */
	List<ChatButlerBean> list = new ArrayList<ChatButlerBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_chat_for_charge, container, false);
		findViews();
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getChangeButlerNumber();

	}
	
	private void findViews(){
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);

		view.findViewById(R.id.ll_hint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().startActivity(new Intent(getActivity(), ChangeButlerListActivity.class));
			}
		});
	}

	
	private void init(){
		adapter = new ChatManagerAdapter(getActivity(),list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position 0 is the pull-to-refresh header, so row i is list item i-1.
				ChatButlerBean bean = list.get(i-1);
				Intent intent = new Intent(getActivity(),ChatListChargeActivity.class);
				intent.putExtra("butlerID", bean.getId());
				getActivity().startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				getInfo(false);
			}
		});
		getInfo(true);
	}

	private void getInfo(boolean hasCircle) {
		// Runs on every load, including pull-to-refresh and retries, so the hint bar is refreshed
		// together with the list.
		getChangeButlerNumber();
		if(hasCircle)
			CircleDialog.getInstance().showDialog(getActivity(), "正在获取管家列表", true);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.post(TAG, "http://203.0.113.10/app/manager/messages", map, new VolleyListener(getActivity()) {
			@Override
			public void success(JSONObject json) {
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				if(AnalyzeJson.isSuccess(json)){
					list = AnalyzeJson.analyzeChatButlers(json);
					adapter.refresh(list);
				}else {
					// A retry prompt is appended to the server message. Confirming dismisses the
					// dialog and calls getInfo(true), which shows the progress dialog again and
					// also re-requests the count.
					ClspDialog.getInstance().show(context, AnalyzeJson.getMessage(json)+"是否重试？", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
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
				// Uses the same retry path as a failed response, with the network error text as
				// the prompt.
				ClspDialog.getInstance().show(context, error+"是否重试？", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ClspDialog.getInstance().dismiss();
						getInfo(true);
					}
				});

			}
		});
	}

	private void getChangeButlerNumber() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.post(TAG_CHANGE_COUNT, "http://203.0.113.10/app/manage/commMan/countChangeApply", map, new VolleyListener(getActivity()) {
			@Override
			public void success(JSONObject json) {
				if(AnalyzeJson.isSuccess(json)){
					// The count is read from index 0 of the response data. Zero or less hides the
					// hint, while e.g. 2 pending applications shows it.
					int num = AnalyzeJson.getData(json).optInt(0);
					if(num<=0){
						view.findViewById(R.id.ll_hint).setVisibility(View.GONE);
					}
					else {
						view.findViewById(R.id.ll_hint).setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void error(String error) {
			}
		});
	}
}
