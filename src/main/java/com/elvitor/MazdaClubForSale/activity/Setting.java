/*
 * Runs the settings screen. Each row is wired to a handler, the cache label shows the size of the
 * /sdcard/Mazda directory, and a tap on that row deletes the directory. The push toggle mirrors
 * and writes the push flag held by ApplicationHelper. Logout goes through a shared confirmation
 * dialog that either signs out and moves to the login screen or restores the button. Opening the
 * screen also records a page visit through UserBehaviorCount.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.FileSizeUtil;
import com.elvitor.MazdaClubForSale.utils.Update;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.ClspDialog;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.io.File;
import java.util.HashMap;

public class Setting extends BaseActivity {
	public static final String TAG = "UsedCarAssessment";
	private RelativeLayout noticePushRl;
	private RelativeLayout checkUpdateRl;
	private RelativeLayout aboutUsRL;
	private RelativeLayout clearCacheRl;
	TextView cacheDataTv;
	private ToggleButton tgBtn;
	private Button logoutBtn;
	HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// leftClick is an instance field initializer, so it already holds its listener when
		// onCreate runs and is not passed as null here.
		baseInit(R.layout.activity_setting, getResources().getString(R.string.setting), leftClick);
		init();
		// Logs this visit using the current time, formatted by DateUtils, and the localized screen
		// title as the page name.
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.setting));
	}

	// 初始化视图
	private void init() {
		noticePushRl = (RelativeLayout) findViewById(R.id.rl_notice_push);
		checkUpdateRl = (RelativeLayout) findViewById(R.id.rl_check_update);
		aboutUsRL = (RelativeLayout) findViewById(R.id.rl_about_us);
		clearCacheRl = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		cacheDataTv = (TextView) findViewById(R.id.tv_cache_date);
		logoutBtn = (Button) findViewById(R.id.btn_logout);
		tgBtn = (ToggleButton) findViewById(R.id.btn_push_state);
		noticePushRl.setOnClickListener(noticeClick);
		checkUpdateRl.setOnClickListener(checkUpdateClick);
		aboutUsRL.setOnClickListener(aboutUsClick);
		// The label holds a fixed prefix followed by whatever size string FileSizeUtil computes
		// for the directory.
		cacheDataTv.setText("当前缓存：" + FileSizeUtil.getAutoFileOrFilesSize("/sdcard/Mazda"));
		clearCacheRl.setOnClickListener(clearCacheClick);
		displayLogin();
		// The toggle gets its stored state before any listener is attached, so setting the initial
		// position cannot trigger a write back through onToggle.
		if (ApplicationHelper.getPush()) {
			tgBtn.toggleOn();
		} else {
			tgBtn.toggleOff();
		}
		// Every user flip is written straight to ApplicationHelper with no confirmation or server
		// round trip.
		tgBtn.setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					ApplicationHelper.setPush(true);
				} else {
					ApplicationHelper.setPush(false);
				}
			}
		});
	}

	// 清除缓存点击事件
	OnClickListener clearCacheClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			File f = new File("/sdcard/Mazda");
			FileSizeUtil.DeleteFile(f);
			// The size is measured again after deletion, so the label shows what is left rather
			// than assuming zero.
			cacheDataTv.setText("当前缓存：" + FileSizeUtil.getAutoFileOrFilesSize("/sdcard/Mazda"));
		}
	};

	// 左上角点击事件
	OnClickListener leftClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only closes this activity, which returns to whatever screen launched it.
			finish();
		}
	};

	// 消息推送点击事件
	OnClickListener noticeClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};

	// 关于我们点击事件
	OnClickListener aboutUsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Setting.this, AboutUs.class);
			startActivity(intent);
		}
	};

	// 检查更新版本点击事件
	OnClickListener checkUpdateClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Building an Update with this activity as its context is the whole action, and the
			// object is not kept in a field.
			new Update(Setting.this);
		}
	};

	// 显示退出登录按钮
	public void displayLogin() {
		// Called from init and from the dialog's cancel handler, so it both re-enables the button
		// and re-attaches a fresh click listener each time.
		logoutBtn.setEnabled(true);
		logoutBtn.setText(getString(R.string.log_out));
		logoutBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled as soon as the dialog opens, so further taps cannot stack more dialogs
				// until the user confirms or cancels.
				logoutBtn.setEnabled(false);
				ClspDialog.getInstance().show(Setting.this, "确定退出当前账号？", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// After confirming, the button stays disabled because this screen closes
						// and hands over to LoginActivity.
						ApplicationHelper.signOut();
						ClspDialog.getInstance().dismiss();
						Intent intent = new Intent(Setting.this, LoginActivity.class);
						startActivity(intent);
						// Finishing after startActivity removes Setting from the back stack, so
						// pressing back on the login screen does not come back here.
						finish();
					}
				});
				ClspDialog.getInstance().setCancelOnClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel restores the enabled button through displayLogin before
						// dismissing the shared dialog.
						displayLogin();
						ClspDialog.getInstance().dismiss();
					}
				});
			}
		});
	}

}
