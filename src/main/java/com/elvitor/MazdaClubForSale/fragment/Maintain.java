/*
 * Shows the personal centre: the adviser's name, gender and avatar, and the business's name,
 * address, phone and picture, plus the unread notice count. onCreateView inflates the layout,
 * findview binds the widgets, and init attaches the listeners and calls getData. getData posts the
 * encoded token behind a loading circle and passes a successful reply to initData. initData fills
 * the views and also stores userName, userSex, userHeader and advMobile in fields, which the
 * profile row later sends to EditManagerInfo as extras. The data reloads when the fragment is
 * shown again, after the notice screen returns, and after the edit screen returns RESULT_OK.
 */
package com.elvitor.MazdaClubForSale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.EditManagerInfo;
import com.elvitor.MazdaClubForSale.activity.Notice;
import com.elvitor.MazdaClubForSale.activity.Setting;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.ImageManager;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.ClspDialog;
import com.elvitor.MazdaClubForSale.views.CustomTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**类的描述 :个人中心
 */
public   class Maintain extends Fragment {
	/**
	 * Set in onCreateView and cleared in onDestroy only while it still refers to the fragment
	 * being destroyed.
	 */
	public static Maintain instance;
	/**
	 * After initData, userSex holds the displayed gender label, not the raw code from the server;
	 * both fields stay null until a load succeeds.
	 */
	String userName,userSex;
	/**
	 * Avatar URL, formed in initData as the server host followed by the relative advAvatar path.
	 */
	String userHeader;
	private static final String TAG = "Maintain";
	private View view;
	private RelativeLayout userRl,noticeRl;
	CustomTextView businessNameTv,businessAddTv;
	private TextView userNameTv,userSexTv,businessDesTv,businessPhoneTv,noticeTipTv;
    private ImageView userImg,businessImg;
	private Button btnRight;
	HashMap<String, String> map;

	/**
	 * Only forwarded to EditManagerInfo; it keeps its previous value, or null, when the reply
	 * lacks advMobile.
	 */
	private String advMobile;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		view = inflater.inflate(R.layout.fragment_maintain, container, false);
		findview();
		init();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The identity check stops an older fragment's destroy from clearing a newer fragment that
		// has already replaced it.
		if (instance == this) {
			instance = null;
		}
	}

	private void findview() {
		userRl =(RelativeLayout)view.findViewById(R.id.rl_exclucive_manager_info);
		noticeRl = (RelativeLayout) view.findViewById(R.id.rl_notice);
		userNameTv = (TextView) view.findViewById(R.id.tv_name);
		userSexTv = (TextView) view.findViewById(R.id.tv_sex);
		businessNameTv = (CustomTextView) view.findViewById(R.id.tv_business_name);
		businessAddTv = (CustomTextView) view.findViewById(R.id.tv_business_address);
		businessDesTv = (TextView)view.findViewById(R.id.tv_business_des);
		businessPhoneTv = (TextView)view.findViewById(R.id.tv_business_phone);
		noticeTipTv = (TextView) view.findViewById(R.id.tv_notice_tip);
		userImg =(ImageView) view.findViewById(R.id.img_user);
		businessImg =(ImageView) view.findViewById(R.id.img_busine);
		btnRight = (Button) view.findViewById(R.id.btn_right2);
	}

	private void init() {
		userRl.setOnClickListener(userRlClick);
		noticeRl.setOnClickListener(noticeRlClick);
		btnRight.setOnClickListener(btnRightClick);
		getData();
		
	}
	/**
	 * Sends the values from the last successful load; before any load they are null.
	 */
	View.OnClickListener userRlClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), EditManagerInfo.class);
			i.putExtra("userName", userName);
			i.putExtra("userSex", userSex);
			i.putExtra("userHeader", userHeader);
			i.putExtra("advMobile", advMobile);
			// Request code 0 is the one onActivityResult reloads for, and only when the result is
			// RESULT_OK.
			startActivityForResult(i,0);
		}
	};
	View.OnClickListener noticeRlClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), Notice.class);
			// Request code 1 makes onActivityResult reload whatever result the notice screen
			// returns, so the unread count is refreshed.
			startActivityForResult(i, 1);
		}
	};
	View.OnClickListener btnRightClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), Setting.class));
		}
	};
	/**
	 * Builds a new map holding only the encoded token; the loading circle is dismissed in both
	 * callbacks before initData runs or a retry dialog appears.
	 */
	public void getData() {
		map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		CircleDialog.getInstance().showDialog(getActivity(),
				getResources().getString(R.string.loading), true);
		VolleyHelper.post(TAG, "http://203.0.113.10/app/advman/getMaintainInfo", map,
				new VolleyListener(getActivity()) {
					@Override
					public void success(JSONObject result) {
						// A null result counts as a load failure and shows the generic message
						// with the retry button.
						CircleDialog.getInstance().dismiss();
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
						// A null error text is replaced by a default message before the retry
						// suffix is appended.
						if (error == null) {
							error = "服务器连接失败！";
						}
						ClspDialog.getInstance().show(getActivity(), error+"请重试！",retryClick);
					}
				});
	}
	/**
	 * Used as the button listener of every failure dialog; each tap starts a new request.
	 */
	View.OnClickListener retryClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			getData();
		}
	};
	/**
	 * Each field has its own try block, so a missing key blanks only that field. An empty value,
	 * or the literal text "null", is shown as an empty string.
	 */
	private void initData(JSONObject data) {
		try {
			// Any exception is ignored here, so advMobile simply keeps its previous value.
			advMobile = AnalyzeJson.getData(data).getJSONObject(0).getString("advMobile");
		} catch (Exception e) {
			
		}
		try {
			userName = AnalyzeJson.getData(data).getJSONObject(0).getString("advRealName");
			if(TextUtils.isEmpty(userName)||userName.equals("null")){
				userName = "";
			}
			userNameTv.setText(userName);
		} catch (JSONException e) {
			userNameTv.setText("");
			e.printStackTrace();
		}
		try {
			userSex = AnalyzeJson.getData(data).getJSONObject(0).getString("advGender");
			if(TextUtils.isEmpty(userSex)||userSex.equals("null")){
				// A missing or "null" gender is treated as "1". Code "1" becomes 男 and every other
				// code becomes 女; for example, "2" shows 女.
				userSex = "1";
			}
			if(userSex.equals("1")){
				userSex="男";
			}else{
				userSex="女";
			}
			userSexTv.setText(userSex);
		} catch (JSONException e) {
			userSexTv.setText("");
			e.printStackTrace();
		}
		try {
			String str = AnalyzeJson.getData(data).getJSONObject(0).getString("busName");
			if(TextUtils.isEmpty(str)||str.equals("null")){
				str = "";
			}
			businessNameTv.setText(str);
		} catch (JSONException e) {
			businessNameTv.setText("");
			e.printStackTrace();
		}
		try {
			String str = AnalyzeJson.getData(data).getJSONObject(0).getString("busAddress");
			if(TextUtils.isEmpty(str)||str.equals("null")){
				str = "";
			}
			businessAddTv.setText(str);
		} catch (JSONException e) {
			businessAddTv.setText("");
			
			e.printStackTrace();
		}
		try {
			String str = AnalyzeJson.getData(data).getJSONObject(0).getString("busTelephone");
			if(TextUtils.isEmpty(str)||str.equals("null")){
				str = "";
			}
			// businessDesTv is made visible and shows the phone prefix plus busTelephone;
			// businessPhoneTv below receives the same text.
			businessDesTv.setVisibility(View.VISIBLE);
			businessDesTv.setText("电话："+str);
		} catch (JSONException e) { 
			businessDesTv.setText("电话：");
			e.printStackTrace();
		}
		try {
			String str = AnalyzeJson.getData(data).getJSONObject(0).getString("busTelephone");
			if(TextUtils.isEmpty(str)||str.equals("null")){
				str = "";
			}
			businessPhoneTv.setText("电话："+str);
		} catch (JSONException e) { 
			businessPhoneTv.setText("电话：");
			e.printStackTrace();
		}
		try {
			// Both image URLs are the server host plus a relative path, with a default drawable as
			// the placeholder. The two images share one try block, so a missing busPicture also
			// skips the avatar and leaves userHeader unchanged.
			ImageManager.from(getActivity()).displayImage(businessImg, "http://203.0.113.10"+AnalyzeJson.getData(data).getJSONObject(0).getString("busPicture"), R.drawable.default_4);
			userHeader = "http://203.0.113.10"+AnalyzeJson.getData(data).getJSONObject(0).getString("advAvatar");
			ImageManager.from(getActivity()).displayImage(userImg, userHeader, R.drawable.default_3);
		} catch (JSONException e) {
		}
		try {
			// An absent unread count shows as empty text rather than zero.
			String str = AnalyzeJson.getData(data).getJSONObject(0).getString("unReadMess");
			if(TextUtils.isEmpty(str)||str.equals("null")){
				str = "";
			}
			noticeTipTv.setText(str);
		} catch (JSONException e) {
			noticeTipTv.setText("");
			e.printStackTrace();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after the edit screen only if it returned RESULT_OK, but after the notice screen
		// whatever it returned.
		if(requestCode ==0&&resultCode==Activity.RESULT_OK){
			getData();
		}else if(requestCode==1){
			getData();
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads only when the fragment becomes visible; hiding it sends no request.
		if(!hidden){
			getData();
		}
	}
}
