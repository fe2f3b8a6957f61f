/*
 * Lets a user reset their password with an SMS code. The phone number comes from the "advMobile"
 * extra and is shown with digits 3–6 masked; the verify button requests a code and the submit
 * button sends the code with the new password. When the SMS request succeeds, the static countdown
 * is set to 60 and showNumber() reposts itself once a second until the count reaches zero and
 * canGet is restored. Because the count is static, a countdown still running outlives this
 * activity, and onResume continues it in a new instance whose handler is still null.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.ClspAlert;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePwd extends BaseActivity {

	TextView edPhone;
	EditText edVertify, edPwd;
	Button btnVertify, btnSubmit;
	CheckBox eye;

	/**
	 * Request tags, so that onDestroy can cancel any SMS or reset request still in flight.
	 */
	private static final String TAG_RESET = "ResetReset";
	private static final String TAG_GET_SMS = "ResetGetSms";
	/**
	 * Static: it is set in init() from the intent extra and read by both click handlers.
	 */
	private static String phoneNumber = "";

	Handler handler;
	Runnable runnable;
	/**
	 * Stays false while the countdown runs; during that time a tap on the verify button does
	 * nothing.
	 */
	public boolean canGet = true;
	/**
	 * Seconds left on the resend countdown. It is static, so the value survives after this
	 * activity is destroyed.
	 */
	private static int showNumber = 0;
	private boolean isRun = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_change_pwd, getString(R.string.change_pwd), true);
		llCenter.setVisibility(View.GONE);
		findViews();
		init();
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.change_pwd));
	}

	@Override
	public void onResume() {
		super.onResume();
		// 本页的倒计时仍在进行时不再重复开始
		if(showNumber > 0 && handler == null) {
			canGet = false;
			btnVertify.setBackgroundResource(R.drawable.bg_vertify);
			btnVertify.setTextColor(getResources().getColor(R.color.text_333));
			// Continues from the remaining count instead of starting again from 60.
			showNumber();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
		MyApplication.removeRequest(TAG_GET_SMS);
		MyApplication.removeRequest(TAG_RESET);
		// The handler is only created by showNumber(), so it is null if no countdown ran in this
		// instance; the catch covers that case.
		try {
			handler.removeCallbacks(runnable);
		} catch (Exception e) {
			
		}
	}

	private void init() {
		// The intent must carry extras. If the value fails isPhoneNum, edPhone keeps the text it
		// has in the layout.
		phoneNumber = getIntent().getExtras().getString("advMobile");
		if (ApplicationHelper.isPhoneNum(phoneNumber)) {
			char[] chars = phoneNumber.toCharArray();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < chars.length; i++) {
				// Indices 3 to 6 are masked, so "12345678901" is shown as "123****8901".
				if (i >= 3 && i <= 6) {
					builder.append("*");
				} else {
					builder.append(chars[i]);
				}
			}
			edPhone.setText(builder.toString());
		}
	}

	private void findViews() {
		edPhone = (TextView) findViewById(R.id.edPhone);
		edVertify = (EditText) findViewById(R.id.edVertify);
		edPwd = (EditText) findViewById(R.id.edPwd);
		btnVertify = (Button) findViewById(R.id.btnVertify);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		eye = (CheckBox) findViewById(R.id.eyes);
		eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					edPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					edPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Changing the input type can move the cursor, so it is put back after the last
				// character.
				edPwd.setSelection(edPwd.getText().toString().length());
			}
		});

		btnVertify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While canGet is false the click returns without a toast; the toast appears only
				// for an invalid number.
				if (!ApplicationHelper.isPhoneNum(phoneNumber) || !canGet) {
					if(canGet) {
						ToastUtil.showToast(ChangePwd.this, "请检查您的手机号码");
					}
					return;
				}
				getSms(phoneNumber);
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ApplicationHelper.isPhoneNum(phoneNumber)) {
					ToastUtil.showToast(ChangePwd.this, "请检查您的手机号码");
				} else if (edVertify.getText().toString().length() != 6) {
					ToastUtil.showToast(ChangePwd.this, "请检查您的验证码");
				} else if (edPwd.getText().toString().length() < 6) {
					ToastUtil.showToast(ChangePwd.this, "密码长度不能低于6位");
				} else {
					resetPassword(phoneNumber, edVertify.getText().toString(),
							edPwd.getText().toString());
				}
			}
		});
	}

	private void getSms(final String phone) {
		Map<String, String> head = new HashMap<String, String>();
		// The phone number is sent through RSA.encoder.
		head.put("mobile", RSA.encoder(phone));

		VolleyHelper.postWithCircle(TAG_GET_SMS, "http://203.0.113.10/app/sms/lbsend", head,
				new VolleyListener(ChangePwd.this) {

					@Override
					public void success(JSONObject result) {
						// Only on success is the button restyled as disabled and the 60-second
						// countdown started.
						if (AnalyzeJson.isSuccess(result)) {
							ToastUtil.showToast(ChangePwd.this, "验证码稍后将会发送到您的手机");
							btnVertify.setBackgroundResource(R.drawable.bg_vertify);
							btnVertify.setTextColor(getResources().getColor(R.color.text_333));
							canGet	= false;
							showNumber = 60;
							showNumber();
						} else {
							ClspAlert.getInstance().show(ChangePwd.this,
									AnalyzeJson.getMessage(result));
						}
					}

					@Override
					public void error(String error) {
						ClspAlert.getInstance().show(ChangePwd.this, error);
					}
				}, false);
	}

	private void resetPassword(final String phone, String vertify, final String password) {
		/**
		 * mobile *<br>
		 是 手机号码<br>
		 newPwd *<br>
		 是 新密码<br>
		 captcha *<br>
		 是 验证码<br>
		 token *<br>
		 */
		Map<String, String> head = new HashMap<String, String>();
		head.put("mobile", phone);
		head.put("newPwd", RSA.encoder(password));
		head.put("captcha", vertify);
		// The stored token and the new password are both passed through RSA.encoder.
		head.put("token", RSA.encoder(ApplicationHelper.getToken()));
		VolleyHelper.postWithCircle(TAG_RESET, "http://203.0.113.10/app/advman/resetpwd", head,
				new VolleyListener(ChangePwd.this) {

					@Override
					public void success(JSONObject result) {
						if (AnalyzeJson.isSuccess(result)) {
							try {
								// The new credentials are saved locally before the screen closes;
								// any exception in this block shows a server-error alert instead.
								ApplicationHelper.saveLoginInfo(phone, password);
								ChangePwd.this.finish();
								ToastUtil.showToast(ChangePwd.this, "重置密码成功");
								Toast.makeText(ChangePwd.this, "重置密码成功",
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								ClspAlert.getInstance().show(ChangePwd.this,
										"服务器出错啦");
							}
						} else {
							ClspAlert.getInstance().show(ChangePwd.this,
									AnalyzeJson.getMessage(result));
						}
					}

					@Override
					public void error(String error) {
						ClspAlert.getInstance().show(ChangePwd.this, error);
					}
				}, false);
	}
	/**
	 * Each call with a positive count creates a fresh Handler and Runnable and posts one tick 1 s
	 * later. The tick shows the count, decrements it and calls back here. Starting at 60, the
	 * button shows "60秒" after 1 s and "1秒" after 60 s, and that same tick resets it.
	 */
	public void showNumber() {
		if (showNumber <= 0) {
			btnVertify.setText("获取验证码");
			canGet = true;
			// Clears the callback last posted, then restores the green enabled style.
			handler.removeCallbacks(runnable);
			btnVertify.setBackgroundResource(R.drawable.bg_btn_green);
			btnVertify.setTextColor(getResources().getColor(R.color.white));
		} else {
			handler = new Handler();
			runnable = new Runnable() {
				@Override
				public void run() {
					btnVertify.setText(showNumber + "秒");
					showNumber--;
					showNumber();
				}
			};
			handler.postDelayed(runnable, 1000);
		}
	}
}
