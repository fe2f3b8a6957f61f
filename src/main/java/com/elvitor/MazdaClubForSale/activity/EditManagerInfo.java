/*
 * Lets the user change their real name and gender, and opens the password-change screen. The
 * current name, gender, mobile and avatar arrive as intent extras. The name dialog and the gender
 * picker both lead into save, which posts the pair together with an encrypted token. The pending
 * pair is kept in newName and newSex so the retry button can resend it, and userName and userSex
 * are overwritten only after the server reports success.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.elvitor.MazdaClubForSale.utils.ImageManager;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.ClspDialog;
import com.elvitor.MazdaClubForSale.views.ClspEditDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改个人资料：姓名、性别，及修改密码入口
 */
public class EditManagerInfo extends BaseActivity {
	private static final String TAG = "EditManagerInfo";
	/**
	 * Choices for the gender picker; save maps 女 to gender code 2 and anything else, including 男,
	 * to 1.
	 */
	private static final String[] SEXES = {"男", "女"};
	private TextView nameTv, sexTv;
	/**
	 * Last confirmed values, taken from the intent and then from each successful save; every save
	 * sends one edited value plus the other one unchanged.
	 */
	private String userName, userSex, advMobile;
	/**
	 * Values of the request in flight, reused by retryClick and copied into userName and userSex
	 * on success.
	 */
	private String newName, newSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_edit_manager_info, getString(R.string.edit_manager_info), true);
		userName = getIntent().getStringExtra("userName");
		userSex = getIntent().getStringExtra("userSex");
		advMobile = getIntent().getStringExtra("advMobile");
		nameTv = (TextView) findViewById(R.id.tv_name);
		sexTv = (TextView) findViewById(R.id.tv_sex);
		nameTv.setText(getString(R.string.edit_info_name, userName));
		sexTv.setText(getString(R.string.edit_info_sex, userSex));
		((TextView) findViewById(R.id.tv_mobile)).setText(getString(R.string.edit_info_mobile, advMobile));
		// default_3 is the placeholder drawable passed along with the avatar from the userHeader
		// extra.
		ImageManager.from(this).displayImage((ImageView) findViewById(R.id.img_user), getIntent().getStringExtra("userHeader"), R.drawable.default_3);
		nameTv.setOnClickListener(nameClick);
		sexTv.setOnClickListener(sexClick);
		findViewById(R.id.tv_change_pwd).setOnClickListener(pwdClick);
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.edit_manager_info));
	}

	OnClickListener nameClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ClspEditDialog.getInstance().show(EditManagerInfo.this, getString(R.string.edit_name), userName, new OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = ClspEditDialog.getInstance().getText().trim();
					// The check runs after trim, so a name of only spaces is refused and the
					// dialog stays open.
					if (name.length() == 0) {
						ToastUtil.showToast(EditManagerInfo.this, "姓名不能为空");
						return;
					}
					ClspEditDialog.getInstance().dismiss();
					// The current gender is sent unchanged alongside the edited name.
					save(name, userSex);
				}
			});
		}
	};

	OnClickListener sexClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(EditManagerInfo.this).setTitle("选择性别").setItems(SEXES, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the picked index into SEXES, e.g. 1 gives 女, sent as gender 2,
					// while the name stays as it is.
					save(userName, SEXES[which]);
				}
			}).show();
		}
	};

	OnClickListener pwdClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("advMobile", advMobile);
			// Only the mobile number is handed to the password screen.
			baseStart(ChangePwd.class, bundle);
		}
	};

	/**
	 * 保存姓名和性别，成功后通知个人中心刷新
	 */
	private void save(String name, String sex) {
		newName = name;
		newSex = sex;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("realName", name);
		// Example: 男 gives "1"; any value other than exactly 女, null included, also gives "1".
		map.put("gender", "女".equals(sex) ? "2" : "1");
		VolleyHelper.postWithCircle(TAG, "http://203.0.113.10/app/advman/updateInfo", map, new VolleyListener(EditManagerInfo.this) {
			@Override
			public void success(JSONObject result) {
				if (AnalyzeJson.isSuccess(result)) {
					// Pending values are committed only here, so a failed save leaves the shown
					// name and gender unchanged.
					userName = newName;
					userSex = newSex;
					nameTv.setText(getString(R.string.edit_info_name, userName));
					sexTv.setText(getString(R.string.edit_info_sex, userSex));
					// RESULT_OK carries no data; the caller learns only that something changed.
					setResult(RESULT_OK);
					ToastUtil.showToast(EditManagerInfo.this, "修改成功");
				} else {
					ClspDialog.getInstance().show(EditManagerInfo.this, AnalyzeJson.getMessage(result) + "请重试！", retryClick);
				}
			}

			@Override
			public void error(String error) {
				ClspDialog.getInstance().show(EditManagerInfo.this, error + "请重试！", retryClick);
			}
		}, true);
	}

	OnClickListener retryClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ClspDialog.getInstance().dismiss();
			// Resends the last attempted pair, not the values currently shown.
			save(newName, newSex);
		}
	};
}
