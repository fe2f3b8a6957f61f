/*
 * Shows reminder statistics as four groups of three counts, fetched once when the screen opens.
 * getList posts the encoded token and, on success, reads twelve named fields from the first object
 * of the response data, writing each into its own TextView. When the server reports a failure, its
 * message appears as a toast. A connection error opens a dialog whose confirm button runs getList
 * again. goHandler opens the NeedTipUser screen.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒统计
 */
public class TipCount extends BaseActivity{
	
	private static final String TAG = "TipCount";
	
	/**
	 * Each line of fields holds a total and its two split counts, filled from the response by
	 * getList.
	 */
	private TextView maintainTipAllTv,maintainTipTv,maintainUntipTv;
	private TextView guaranteeTipAllTv,guaranteeTipTv,guaranteeUntipTv;
	private TextView safeTipAllTv,safeTipTv,safeUntipTv;
	private TextView birthdayTipAll,birthdayTip,birthdayUntip;
	HashMap<String , String> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_tip_count, getResources().getString(R.string.tip_count_no_colon), leftClick);
		findview();
		init();
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()),getString(R.string.tip_count_no_colon));
	}


	private void findview() {
		
		maintainTipAllTv= (TextView) findViewById(R.id.tv_maintain_expire_num);
		maintainUntipTv= (TextView) findViewById(R.id.tv_maintian_untip);
		maintainTipTv= (TextView) findViewById(R.id.tv_maintian_tip);
		
		guaranteeTipAllTv= (TextView) findViewById(R.id.tv_guarantee_expire_num);
		guaranteeUntipTv= (TextView) findViewById(R.id.tv_guarantee_untip);
		guaranteeTipTv= (TextView) findViewById(R.id.tv_guarantee_tip);
		
		safeTipAllTv= (TextView) findViewById(R.id.tv_safe_expire_num);
		safeTipTv= (TextView) findViewById(R.id.tv_safe_tip);
		safeUntipTv= (TextView) findViewById(R.id.tv_safe_untip);
		
		birthdayTipAll= (TextView) findViewById(R.id.tv_birthday_expire_num);
		birthdayUntip= (TextView) findViewById(R.id.tv_birthday_untip);
		birthdayTip= (TextView) findViewById(R.id.tv_birthday_tip);
		
	}

	private void init() {
		// Only fetches the counts; findview, which onCreate calls first, has already bound the
		// views.
		getList();
	}

	OnClickListener leftClick = new OnClickListener() {
		public void onClick(View v) {
			TipCount.this.finish();
		}
	};
	
	/**
	 * 未提醒客户
	 * @param view
	 */
	public void goHandler(View view){
		// The View parameter gives this method the signature Android uses for a click handler
		// named in a layout; the view itself is not read.
		baseStart(NeedTipUser.class);
	}


	/**
	 * 获取提醒统计信息列表
	 */
	private void getList() {
		// A local map is built on each call, so a retry encodes the token again.
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		CircleDialog.getInstance().showDialog(TipCount.this, "正在获取数据", true);
		VolleyHelper.post(TAG, "http://203.0.113.10/app/adviser/advCount/remindCount", map, new VolleyListener(TipCount.this) {
			@Override
			public void success(JSONObject result) {
				CircleDialog.getInstance().dismiss();
				// Every value comes from the object at index 0 of the data array; any other
				// entries are ignored.
				if(AnalyzeJson.isSuccess(result)){
					JSONArray jsonAry=AnalyzeJson.getData(result);
					// Each field has its own try block, so a missing or unreadable key shows "0"
					// in that view alone while the others still fill; a data array with no first
					// object leaves all twelve views at "0".
					try {
						maintainTipAllTv.setText(jsonAry.getJSONObject(0).getString("bydqs"));
					} catch (JSONException e) {
						maintainTipAllTv.setText("0");
						e.printStackTrace();
					}
					try {
						maintainTipTv.setText(jsonAry.getJSONObject(0).getString("bydqsytx"));
					} catch (JSONException e) {
						maintainTipTv.setText("0");
						e.printStackTrace();
					}
					try {
						maintainUntipTv.setText(jsonAry.getJSONObject(0).getString("bydqswtx"));
					} catch (JSONException e) {
						maintainUntipTv.setText("0");
						e.printStackTrace();
					}
					
					try {
						guaranteeTipAllTv.setText(jsonAry.getJSONObject(0).getString("bxdqs"));
					} catch (JSONException e) {
						guaranteeTipAllTv.setText("0");
						e.printStackTrace();
					}
					
					try {
						guaranteeTipTv.setText(jsonAry.getJSONObject(0).getString("bxdqsytx"));
					} catch (JSONException e) {
						guaranteeTipTv.setText("0");
						e.printStackTrace();
					}
					
					try {
						guaranteeUntipTv.setText(jsonAry.getJSONObject(0).getString("bxdqswtx"));
					} catch (JSONException e) {
						guaranteeUntipTv.setText("0");
						e.printStackTrace();
					}
					
					try {
						safeTipAllTv.setText(jsonAry.getJSONObject(0).getString("bidqs"));
					} catch (JSONException e) {
						safeTipAllTv.setText("0");
						e.printStackTrace();
					}
					
					try {
						safeTipTv.setText(jsonAry.getJSONObject(0).getString("bidqsytx"));
					} catch (JSONException e) {
						safeTipTv.setText("0");
						e.printStackTrace();
					}
					
					try {
						safeUntipTv.setText(jsonAry.getJSONObject(0).getString("bidqswtx"));
					} catch (JSONException e) {
						safeUntipTv.setText("0");
						e.printStackTrace();
					}
					
					try {
						birthdayTipAll.setText(jsonAry.getJSONObject(0).getString("srdqs"));
					} catch (JSONException e) {
						birthdayTipAll.setText("0");
						e.printStackTrace();
					}
					
					try {
						birthdayUntip.setText(jsonAry.getJSONObject(0).getString("srdqswtx"));
					} catch (JSONException e) {
						birthdayUntip.setText("0");
						e.printStackTrace();
					}
					
					try {
						birthdayTip.setText(jsonAry.getJSONObject(0).getString("srdqsytx"));
					} catch (JSONException e) {
						birthdayTip.setText("0");
						e.printStackTrace();
					}
							
				}else{
					// On a reported failure, the counts already on screen are left unchanged.
					ToastUtil.showToast(context, AnalyzeJson.getMessage(result));
				}
			}

			@Override
			public void error(String error) {
				CircleDialog.getInstance().dismiss();
				// The retry closes this dialog, shows the loading dialog and calls getList, which
				// posts a new request.
				ClspDialog.getInstance().show(context, error+"是否重试？",new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ClspDialog.getInstance().dismiss();
						CircleDialog.getInstance().showDialog(context, "正在获取数据", true);
						getList();
					}
				});
			}
		});
	}


}
