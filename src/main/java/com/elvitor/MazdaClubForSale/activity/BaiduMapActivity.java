/*
 * Shows the current address while location runs and hands the position back to the caller.
 * onCreate starts location through MyApplication and begins a one-second poll that reads the
 * shared MyApplication.locationBean. The send button returns latitude, longitude and address as
 * the activity result. onDestroy removes the pending poll and stops location, which pairs the
 * start and stop calls with this screen's lifetime.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;

/**
 * 当前位置：定位后点击发送，返回经纬度和地址
 */
public class BaiduMapActivity extends BaseActivity {
	private TextView addressTv;
	/**
	 * Created with no looper argument during construction, so it runs the showAddress poll on the
	 * thread that built the activity.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_baidu_map, getString(R.string.baidu_map), true);
		addressTv = (TextView) findViewById(R.id.tv_address);
		findViewById(R.id.btn_send_location).setOnClickListener(sendClick);
		MyApplication.startLocation();
		// Posted rather than called directly, so the first refresh runs after onCreate returns;
		// each run then schedules the next.
		handler.post(showAddress);
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.baidu_map));
	}

	/**
	 * 定位结果在MyApplication.locationBean中，每秒刷新一次显示
	 */
	Runnable showAddress = new Runnable() {
		@Override
		public void run() {
			String address = MyApplication.locationBean.getAddress();
			addressTv.setText(TextUtils.isEmpty(address) ? getString(R.string.locating) : address);
			// Reschedules itself every 1000 ms; the loop ends only when onDestroy removes the
			// callback.
			handler.postDelayed(showAddress, 1000);
		}
	};

	OnClickListener sendClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String address = MyApplication.locationBean.getAddress();
			// An empty address counts as no fix yet, so nothing is returned and the screen stays
			// open.
			if (TextUtils.isEmpty(address)) {
				ToastUtil.showToast(BaiduMapActivity.this, getString(R.string.unable_to_get_loaction));
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("latitude", MyApplication.locationBean.getLatitude());
			intent.putExtra("longitude", MyApplication.locationBean.getLontitude());
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// The callback is removed before location stops, so no queued poll runs once the screen is
		// gone.
		handler.removeCallbacks(showAddress);
		MyApplication.stopLocation();
		super.onDestroy();
	}
}
