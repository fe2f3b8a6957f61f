/*
 * Shows an adviser's dashboard counts (today's receptions, online users, reservations, pending
 * reminders and users in charge) and opens a detail activity from each of three rows. onCreateView
 * inflates the layout, findview binds the widgets, and init attaches the row listeners and makes
 * the first getData call; onHiddenChanged calls getData again when the fragment is shown. getData
 * shows a loading circle and posts the encoded token, and both callbacks dismiss the circle before
 * showing either the data or a retry dialog. initData fills each text view in its own try block,
 * so a missing key falls back to a zero text without affecting the others.
 */
package com.elvitor.MazdaClubForSale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.SubscribeCount;
import com.elvitor.MazdaClubForSale.activity.TipCount;
import com.elvitor.MazdaClubForSale.activity.UserList;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**类的描述 :专属经理（统计）
 */
public  class CountForManager extends Fragment {
	/**
	 * Set to the fragment whose view was created most recently; this class never clears it.
	 */
	public static CountForManager instance;

	private final static String TAG = "CountForManager";
	private View view;
	private RelativeLayout tdSubRl, tipCountRl, chargeUserRl;
	private TextView tdReceptionNumTv, tdOnlineNumTv, tdSubscribeTv, tipCountTv,
			chargeUserTv;
	/**
	 * Request parameters, replaced with a new map on every getData call.
	 */
	HashMap<String, String> map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		view = inflater.inflate(R.layout.fragemnt_count_for_manager, container, false);
		findview();
		// init must follow findview because it attaches listeners to the row layouts that findview
		// looks up, and it also starts the first load.
		init();
		return view;
	}

	private void findview() {
		tdReceptionNumTv = (TextView) view.findViewById(R.id.tv_reception_num);
		tdOnlineNumTv = (TextView) view.findViewById(R.id.tv_online_num);
		tdSubscribeTv = (TextView) view.findViewById(R.id.tv_today_subscribe);
		tipCountTv = (TextView) view.findViewById(R.id.tv_tip_count);
		chargeUserTv = (TextView) view.findViewById(R.id.tv_take_charge_user);
		tdSubRl = (RelativeLayout) view.findViewById(R.id.rl_today_subscribe);
		tipCountRl = (RelativeLayout) view.findViewById(R.id.rl_tip_count);
		chargeUserRl = (RelativeLayout) view.findViewById(R.id.rl_user_count);
	}

	private void init() {
		tdSubRl.setOnClickListener(tbSubRlClick);
		tipCountRl.setOnClickListener(tipCountRlClick);
		chargeUserRl.setOnClickListener(chargeUserRlClick);
		getData();
	}

	/**
	 * The listener fields are initialised when the fragment is constructed, so they already exist
	 * when init attaches them.
	 */
	View.OnClickListener tbSubRlClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), SubscribeCount.class));
		}
	};
	View.OnClickListener tipCountRlClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			 startActivity(new Intent(getActivity(), TipCount.class));
		}
	};
	View.OnClickListener chargeUserRlClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), UserList.class));
		}
	};
	public void getData() {
		map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		// The loading circle is dismissed at the start of both success and error, so every outcome
		// closes it.
		CircleDialog.getInstance().showDialog(getActivity(),
				getResources().getString(R.string.loading), true);
		VolleyHelper.post(TAG, "http://203.0.113.10/app/adviser/advCount", map,
				new VolleyListener(getActivity()) {
			@Override
			public void success(JSONObject result) {
				CircleDialog.getInstance().dismiss();
				// A null result counts as a load failure and gets the generic failure message with
				// a retry button.
				if (result != null) {
					if (AnalyzeJson.isSuccess(result)) {
						initData(result);
					} else {
						ClspDialog.getInstance().show(getActivity(), AnalyzeJson.getMessage(result)+"请重试！",retryClick);
					}
				} else {
					ClspDialog.getInstance().show(getActivity(), "内容加载失败，请重试！",retryClick);
				}
			}

			@Override
			public void error(String error) {
				CircleDialog.getInstance().dismiss();
				// A null error text is replaced by a default message before the retry suffix is
				// appended.
				if (error == null) {
					error = "服务器连接失败！";
				}
				ClspDialog.getInstance().show(getActivity(), error+"请重试！",retryClick);
			}
		});
	}
	/**
	 * Shared by all three failure paths: it closes the dialog, then calls getData, which shows the
	 * loading circle again.
	 */
	View.OnClickListener retryClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ClspDialog.getInstance().dismiss();
			getData();
		}
	};
	/**
	 * getString throws JSONException when a key is missing, and each catch shows zero with the
	 * same suffix; for example, a reply without vrCount shows the reminder sentence with 0. If the
	 * data array is empty, getJSONObject(0) throws in every block, so all five views show zero.
	 */
	private void initData(JSONObject data) {
		try {
			tdReceptionNumTv.setText(AnalyzeJson.getData(data).getJSONObject(0)
					.getString("todayReceive"));
		} catch (JSONException e) {
			tdReceptionNumTv.setText("0");
			e.printStackTrace();
		}
		try {
			tdSubscribeTv.setText(AnalyzeJson.getData(data).getJSONObject(0)
					.getString("todayReservation") + "单");
		} catch (JSONException e) {
			tdSubscribeTv.setText("0单");
			e.printStackTrace();
		}
		try {
			chargeUserTv.setText(AnalyzeJson.getData(data).getJSONObject(0)
					.getString("userTotal") + "个");
		} catch (JSONException e) {
			chargeUserTv.setText("0个");
			e.printStackTrace();
		}
		try {
			tipCountTv.setText("您有"
					+ AnalyzeJson.getData(data).getJSONObject(0)
							.getString("vrCount") + "个提醒需要处理");
		} catch (JSONException e) {
			tipCountTv.setText("您有0个提醒需要处理");
			e.printStackTrace();
		}
		try {
			tdOnlineNumTv.setText(AnalyzeJson.getData(data).getJSONObject(0)
					.getString("todayOnline"));
		} catch (JSONException e) {
			tdOnlineNumTv.setText("0");
			e.printStackTrace();
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Refreshes the counts each time the fragment is shown again; hiding it sends no
			// request.
			getData();
		}
	}
}
