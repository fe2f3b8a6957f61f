/*
 * Shows the app name and a version line built from a localized prefix plus
 * UserBehaviorCount.getVersion. It then logs a visit to this page with the current time, formatted
 * by DateUtils, and the page title.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUs extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_about_us, getString(R.string.about_us), true);
		((TextView) findViewById(R.id.tv_app_name)).setText(getString(R.string.app_name));
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_us_version) + UserBehaviorCount.getVersion(this));
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.about_us));
	}

}
