/*
 * Loads one customer's profile by memberID and shows name, plate, series, mobile and avatar, with
 * a call button. getData posts the encrypted token and memberID. On success, the first object of
 * the returned data array goes to initData, which fills the views and stores mobile for the call
 * button. Errors and unsuccessful replies open a retry dialog that repeats getData.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.utils.mLoad;
import com.elvitor.MazdaClubForSale.views.ClspDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 客户资料：isDisplay为false（主管端）时不显示拨打电话
 */
public class UserDetails extends BaseActivity {
	private static final String TAG = "UserDetails";
	private ImageView avatarImg;
	private TextView nameTv, plateTv, seriesTv, mobileTv;
	private View callBtn;
	/**
	 * Null until initData runs, so a call tapped before the data arrives passes null to callPhone.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_user_details, getString(R.string.user_details), true);
		avatarImg = (ImageView) findViewById(R.id.img_user_avatar);
		nameTv = (TextView) findViewById(R.id.tv_user_name);
		plateTv = (TextView) findViewById(R.id.tv_user_plate);
		seriesTv = (TextView) findViewById(R.id.tv_user_series);
		mobileTv = (TextView) findViewById(R.id.tv_user_mobile);
		callBtn = findViewById(R.id.btn_call);
		// The button stays visible when the isDisplay extra is missing.
		callBtn.setVisibility(getIntent().getBooleanExtra("isDisplay", true) ? View.VISIBLE : View.GONE);
		callBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationHelper.callPhone(UserDetails.this, mobile);
			}
		});
		getData();
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.user_details));
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("memberID", getIntent().getStringExtra("memberID"));
		VolleyHelper.postWithCircle(TAG, "http://203.0.113.10/app/adviser/memberDetail", map, new VolleyListener(UserDetails.this) {
			@Override
			public void success(JSONObject result) {
				if (AnalyzeJson.isSuccess(result)) {
					// Exceptions from reading element 0, such as an empty array, are only printed,
					// and the fields stay blank.
					try {
						initData(AnalyzeJson.getData(result).getJSONObject(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ClspDialog.getInstance().show(UserDetails.this, AnalyzeJson.getMessage(result) + "请重试！", retryClick);
				}
			}

			@Override
			public void error(String error) {
				ClspDialog.getInstance().show(UserDetails.this, error + "请重试！", retryClick);
			}
		}, true);
	}

	private void initData(JSONObject data) {
		String name = data.optString("realName");
		// optString turns a JSON null into the text "null", hence the second check before falling
		// back to username.
		if (TextUtils.isEmpty(name) || name.equals("null")) {
			name = data.optString("username");
		}
		nameTv.setText(name);
		plateTv.setText(getString(R.string.user_details_plate, data.optString("plateNumber")));
		seriesTv.setText(getString(R.string.user_details_series, data.optString("seriesName")));
		mobile = data.optString("mobile");
		mobileTv.setText(getString(R.string.user_details_mobile, mobile));
		String avatar = data.optString("avatar");
		// Values that do not start with http get the server prefix, e.g. /img/a.jpg; full URLs are
		// used as they are.
		if (!avatar.startsWith("http")) {
			avatar = "http://203.0.113.10" + avatar;
		}
		mLoad.getInstance().imageLoader.displayImage(avatar, avatarImg, mLoad.getInstance().optionUser);
	}

	OnClickListener retryClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ClspDialog.getInstance().dismiss();
			getData();
		}
	};
}
