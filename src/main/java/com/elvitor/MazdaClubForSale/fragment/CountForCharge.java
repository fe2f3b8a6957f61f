/*
 * Shows four groups of service statistics (help, subscribe, chat and users) and opens a detail
 * activity when a group's row is tapped. onCreateView inflates the layout, and findViews binds the
 * text views and attaches the row click handlers. getInfo posts the encoded token on every
 * onResume and whenever the fragment is unhidden. A successful reply goes to bindData, which
 * copies fields of the first data object into the text views. A failed reply or a network error
 * shows a dialog whose button dismisses it and calls getInfo again.
 */
package com.elvitor.MazdaClubForSale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.charge.ButlerUserCountActivity;
import com.elvitor.MazdaClubForSale.activity.charge.CountChatActivity;
import com.elvitor.MazdaClubForSale.activity.charge.CountHelpActivity;
import com.elvitor.MazdaClubForSale.activity.charge.CountSubscribeActivity;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.HashMap;

import org.json.JSONObject;

public   class CountForCharge extends Fragment {
	/**
	 * Holds the fragment whose view was created most recently; this class sets it in onCreateView
	 * and never resets it.
	 */
	public static CountForCharge instance;
	/**
	 * Passed as the request tag to VolleyHelper for every request this fragment sends.
	 */
	private static String TAG = "CountForCharge";
	/**
	 * Root of the inflated layout; findViews looks every widget up in it, so it must be assigned
	 * first.
	 */
	private View view;
	LinearLayout llHelp,llSubscribe,llChat,llUser;
	TextView tvHelpNumber,tvHelpPercent,tvHelpUntreated;
	TextView tvSubscribeNumber,tvSubscribePercent,tvSubscribeUntreated;
	TextView tvChatNumber,tvChatPercent,tvChatUntreated;
	TextView tvUserNumber,tvUserPercent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		view = inflater.inflate(R.layout.fragment_count_charge, container, false);
	    // Must run after view is assigned, because every findViewById call goes through view.
	    findViews();
	    return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the counts each time the fragment resumes, so returning from a detail activity
		// shows fresh numbers.
		getInfo();
	}
	/**
	 * Binds all eleven text views and the four row layouts, then gives each row a listener that
	 * starts its own detail activity with no extras.
	 */
	private void findViews(){
		tvChatNumber = (TextView) view.findViewById(R.id.tv_count_chat_number);
		tvChatUntreated = (TextView) view.findViewById(R.id.tv_count_chat_untreated);
		tvChatPercent = (TextView) view.findViewById(R.id.tv_count_chat_percent);
		tvSubscribeNumber = (TextView) view.findViewById(R.id.tv_count_subscribe_number);
		tvSubscribeUntreated = (TextView) view.findViewById(R.id.tv_count_subscribe_untreated);
		tvSubscribePercent = (TextView) view.findViewById(R.id.tv_count_subscribe_percent);
		tvHelpNumber = (TextView) view.findViewById(R.id.tv_count_help_number);
		tvHelpUntreated = (TextView) view.findViewById(R.id.tv_count_help_untreated);
		tvHelpPercent = (TextView) view.findViewById(R.id.tv_count_help_percent);
		tvUserNumber = (TextView) view.findViewById(R.id.tv_count_user_number);
		tvUserPercent = (TextView) view.findViewById(R.id.tv_count_user_percent);
		llChat = (LinearLayout) view.findViewById(R.id.ll_count_chat);
		llSubscribe = (LinearLayout) view.findViewById(R.id.ll_count_subscribe);
		llHelp = (LinearLayout) view.findViewById(R.id.ll_count_help);
		llUser = (LinearLayout) view.findViewById(R.id.ll_count_user);
		
		llChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().startActivity(new Intent(getActivity(),CountChatActivity.class));
			}
		});
		llSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().startActivity(new Intent(getActivity(),CountSubscribeActivity.class));
			}
		});
		llHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().startActivity(new Intent(getActivity(),CountHelpActivity.class));
			}
		});
		llUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().startActivity(new Intent(getActivity(),ButlerUserCountActivity.class));
			}
		});
	}
	
	/**
	 * Builds a new parameter map on each call, holding only the "token" key, whose value is the
	 * stored token passed through RSA.encoder.
	 */
	private void getInfo(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.postWithCircle(TAG, "http://203.0.113.10/app/manage/stat/index", map,
				new VolleyListener(getActivity()) {
					@Override
					public void success(JSONObject result) {
						// Only a reply that AnalyzeJson.isSuccess accepts reaches bindData; any
						// other reply shows its message followed by a retry question.
						if(AnalyzeJson.isSuccess(result)){
							//数据填充
							bindData(result);
						}else{
							// context here is inherited from VolleyListener, which was built with
							// getActivity(); the button dismisses the dialog before sending a
							// fresh request.
							ClspDialog.getInstance().show(context, AnalyzeJson.getMessage(result)+"是否重试？", new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									ClspDialog.getInstance().dismiss();
									getInfo();
								}
							});
						}
					}
					
					@Override
					public void error(String error) {
						// The network error path offers the same retry as a rejected reply, with
						// the error text in front of the question.
						ClspDialog.getInstance().show(context, error+"是否重试？", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								ClspDialog.getInstance().dismiss();
								getInfo();
							}
						});
					}
				},true);
	}
	/**
	 * Reads the first element of the data array and its four sub-objects rescue, resers, chat and
	 * user; optString returns an empty string for a missing key, so an absent count shows blank
	 * instead of throwing.
	 */
	private void bindData(JSONObject json){
		JSONObject obj = AnalyzeJson.getData(json).optJSONObject(0);
		JSONObject rescue = obj.optJSONObject("rescue");
		tvHelpNumber.setText(rescue.optString("total"));
		tvHelpUntreated.setText(rescue.optString("untreatedCount"));
		tvHelpPercent.setText(rescue.optString("timeRate"));
		JSONObject resers = obj.optJSONObject("resers");
		tvSubscribePercent.setText(resers.optString("timeRate"));
		tvSubscribeNumber.setText(resers.optString("total"));
		tvSubscribeUntreated.setText(resers.optString("untreatedCount"));
		JSONObject chat = obj.optJSONObject("chat");
		tvChatPercent.setText(chat.optString("timeRate"));
		tvChatNumber.setText(chat.optString("total"));
		// The chat group's untreated view gets timeOutUntreatedCount, not untreatedCount as the
		// help and subscribe groups do.
		tvChatUntreated.setText(chat.optString("timeOutUntreatedCount"));
		JSONObject user = obj.optJSONObject("user");
		tvUserNumber.setText(user.optString("total"));
		// The user group's percent view shows the todayOnline value.
		tvUserPercent.setText(user.optString("todayOnline"));
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads only when the fragment becomes visible; hiding it sends no request.
		if(!hidden){
			getInfo();
		}
	}
}
