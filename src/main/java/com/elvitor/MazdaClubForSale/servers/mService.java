/*
 * Polls every 4 seconds for a running task whose top and base activities both belong to
 * com.elvitor.MazdaClubForUser, and records when that state changes. Each tick compares the
 * current status with the "appstatus" preference. A rise from 0 to 1 stores the current time as
 * "startTime". A fall from 1 to 0 passes the current time to UserBehaviorCount.UserTime. The tick
 * then saves the current status for the next comparison. onCreate starts the loop and onDestroy
 * stops it.
 */
package com.elvitor.MazdaClubForSale.servers;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.PreferencesUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;

import java.util.List;

public class mService extends Service {
	private ActivityManager am;
	private List<ActivityManager.RunningTaskInfo> list;
	private int status = 0;
	int lastStatus = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("mzd", "监听服务创建...");
		handler.post(runnable);
	}
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The stored value is persisted, so the first tick compares against whatever an
			// earlier run saved, or 0 if nothing was ever saved.
			if (getAppStatus() != PreferencesUtil.getInt("appstatus", 0)) {
				if (getAppStatus() > PreferencesUtil.getInt("appstatus", 0)) {
					// App启动了
					Log.d("mzd", "App启动了 ------->>>>>>>");
					PreferencesUtil.putString("startTime", DateUtils.getDateToString(System.currentTimeMillis()));
				} else if (getAppStatus() < PreferencesUtil.getInt("appstatus", 0)) {
					// App结束了
					Log.d("mzd", "App结束了 ------->>>>>>>");
					UserBehaviorCount.UserTime(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()));
				}
			}
			PreferencesUtil.putInt("appstatus", getAppStatus());
			// Reposting itself keeps the poll running on the handler's thread until onDestroy
			// removes the callback.
			handler.postDelayed(runnable, 4000);
		}
	};
	
	// 1: 用户端App在前台运行，0: 否则
	private int getAppStatus() {
		// status is a field and is not reset here, so an empty task list returns the previous
		// call's result rather than 0.
		am = (ActivityManager) getApplication().getSystemService(
				Context.ACTIVITY_SERVICE);
		list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals("com.elvitor.MazdaClubForUser")
					&& info.baseActivity.getPackageName().equals("com.elvitor.MazdaClubForUser")) {
				status = 1;
				break;
			} else {
				status = 0;
			}
		}
		return status;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		// The polling loop ends with the service; a new instance starts its own in onCreate.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

}
