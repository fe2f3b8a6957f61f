/*
 * Runs the launch screen. It stores itself in a static instance, initializes the push SDK, starts
 * the mService usage-time service and binds the saved token as the push alias. After a 1500 ms
 * delay it either shows a first-run image whose start control opens the home page, or routes
 * straight to a home page chosen by user type. On the direct route, the static type value, set
 * outside this class, can stack a notice screen on top. onDestroy empties PushDemoReceiver's
 * shared payload buffer.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.getui.demo.PushDemoReceiver;
import com.igexin.sdk.PushManager;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.servers.mService;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;

public class StartActivity extends BaseActivity {
	private Context context;
	private boolean isServiceRunning = true;
	private static final String MASTERSECRET = "YOUR_MASTER_SECRET"; //个推平台 MasterSecret
	/**
	 * Null until onCreate first runs; after that it points to the most recently created
	 * StartActivity.
	 */
	private static StartActivity instance;
	/**
	 * Zero means a normal launch; 1, 2 and 3 each select an extra screen opened after the home
	 * page on the direct route.
	 */
	public static int type = 0 ;
	
	public static StartActivity getInstance(){
		return instance;
	}

	// 启动界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		setContentView(R.layout.activity_start);
		MyApplication.getInstance().setConnectListener();
		String packageName = getApplicationContext().getPackageName();
		try {
		    // The returned info is discarded, and a missing package is only logged.
		    getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		PushManager.getInstance().initialize(this.getApplicationContext());  //初始化个推推送服务
		startService(new Intent(this, mService.class));  //启动使用时长统计服务
		// The alias is bound only when a token is already saved, so first-time users get none
		// until a later launch.
		if(ApplicationHelper.getToken() != null)
			PushManager.getInstance().bindAlias(this.getApplicationContext(), ApplicationHelper.getToken()); 

		ApplicationHelper.getPush();  //读取个推推送设置
		// On first run, navigation waits for a tap on the start view, which is shown only after
		// the delay.
		if (ApplicationHelper.isFirstOpen()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					((ImageView) findViewById(R.id.startImage)).setImageResource(R.drawable.first_open);
					findViewById(R.id.start).setVisibility(View.VISIBLE);
					findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Marking the app as opened before navigating makes every later launch
							// take the direct branch.
							ApplicationHelper.setOpened();
							init();
							// If the user is not logged in, isLogin opens the login screen.
							if (ApplicationHelper.isLogin(context)) {
								if (ApplicationHelper.getUserType() == 0) {
									baseStart(HomePageForManager.class);
								} else {
									baseStart(HomePageForCharge.class);
								}
							}
							
						}
					});

				}
			}, 1500);

		} else {
			new Handler().postDelayed(new Runnable() { // 选择两条路，直接进入主界面或者是登陆界面
						@Override
						public void run() {
							// 跳转至首页或者登录页面
							init();
							if (ApplicationHelper.isLogin(context)) {
								if (ApplicationHelper.getUserType() == 0) {
									baseStart(HomePageForManager.class);
								} else {
									baseStart(HomePageForCharge.class);
								}
								
								
								//表明是推送的跳转
								 switch (type) {
								case 1:
									baseStart(NeedTipUser.class);
									break;
								case 2:
									Intent intent = new Intent(context, Notice.class);
									intent.putExtra("where", 0);
									context.startActivity(intent);
									break;
								case 3:
									 // No declaration is needed because the whole switch body is
									 // one block, so intent from case 2 is still in scope here.
									 intent = new Intent(context, Notice.class);
									// Only case 3 adds FLAG_ACTIVITY_NEW_TASK, while case 2 starts
									// Notice in the current task.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("where", 1);
									context.startActivity(intent);
									break;
								}
							} 

						}
					}, 1500);
		}
	}

	// 初始化
	private void init() {
		// Called only at the moment of navigation, so a first run with no tap records neither an
		// active user nor a page visit.
		UserBehaviorCount.BriskUser(this); // 启动初始化
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), "启动界面");
	}

	@Override
	public void onDestroy() {
		Log.d("GetuiSdkDemo", "onDestroy()");
		// delete(0, length) clears the shared static buffer in place, so payload text does not
		// carry over to the next launch.
		PushDemoReceiver.payloadData.delete(0, PushDemoReceiver.payloadData.length());
		super.onDestroy();
	}

	@Override
	public void onStop() {
		Log.d("GetuiSdkDemo", "onStop()");
		super.onStop();
	}

}
