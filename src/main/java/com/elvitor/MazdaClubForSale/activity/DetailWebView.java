/*
 * Opens the page for the detail_url extra inside this screen, after resolving that value through
 * MyApplication.serverUrl. The title extra serves both as the header title and as the page name in
 * the visit log.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;

/**
 * 详情网页：显示detail_url，标题为title
 */
public class DetailWebView extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once and used twice, for the header and for the visit record.
		String title = getIntent().getStringExtra("title");
		baseInit(R.layout.activity_detail_web_view, title, true);
		webView = (WebView) findViewById(R.id.web_detail);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		// If the detail_url extra is absent, getStringExtra yields null and that null is what goes
		// to serverUrl.
		webView.loadUrl(MyApplication.serverUrl(getIntent().getStringExtra("detail_url")));
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), title);
	}

}
