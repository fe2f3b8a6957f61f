/*
 * Manager home screen with five tab fragments in one container. The fragments array and the
 * mTv/mImg view arrays share indexes 0–4: chat, subscribe, action, count, maintain. init() adds
 * only the chat fragment, and onTabClicked adds the others the first time each is chosen,
 * switching tabs by hide and show. On start it logs into the chat service with the stored token
 * unless already connected, and logs out only when the activity is finishing. The back key sends
 * the task to the background instead of closing it.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.elvitor.MazdaClubForSale.fragment.Action;
import com.elvitor.MazdaClubForSale.fragment.ChatForManager;
import com.elvitor.MazdaClubForSale.fragment.CountForManager;
import com.elvitor.MazdaClubForSale.fragment.Maintain;
import com.elvitor.MazdaClubForSale.fragment.SubscribeForManager;
import com.elvitor.MazdaClubForSale.fragment.SubscribeForManagerTreated;
import com.elvitor.MazdaClubForSale.fragment.SubscribeForManagerUntreated;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.SysApplication;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;

public class HomePageForManager extends FragmentActivity {

	/**
	 * Index of the visible fragment. It starts at 0, matching the chat fragment that init() adds
	 * and shows.
	 */
	public int currentTabIndex;
	public Fragment[] fragments;

	public ChatForManager chat;
	public SubscribeForManager subscribe;
	public CountForManager count;
	public Maintain maintain;
	public Action action;

	public TextView[] mTv;
	public ImageView[] mImg;

	public RelativeLayout[] tab_containers;
	/**
	 * Static reference set in init() and cleared in onDestroy, so it is null once this activity is
	 * gone.
	 */
	public static Context context;
	/**
	 * Last tab tapped. It is a field, so a view id that matches no case keeps the previous value.
	 */
	public int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复上次的Fragment，init()重新添加各页签
		super.onCreate(null);
		setContentView(R.layout.activity_home_page_formanager);
		SysApplication.getInstance().addActivity(this);
		init();
		MyApplication.getInstance().setMessageListener();

		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.about_us));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context = null;
		// 重建(如旋转屏幕)时保持聊天登录
		if (isFinishing())
			logoutEase();
	}
	private void init() {
		context = HomePageForManager.this;
		chat = new ChatForManager();
		subscribe = new SubscribeForManager();
		action = new Action();
		count = new CountForManager();
		maintain = new Maintain();
		// This order must match the mTv/mImg indexes and the case numbers in onTabClicked and
		// displayDockImage.
		fragments = new Fragment[] { chat, subscribe, action, count, maintain };

		mTv = new TextView[5];
		mTv[0] = (TextView) findViewById(R.id.tv_chat);
		mTv[1] = (TextView) findViewById(R.id.tv_subscribe);
		mTv[2] = (TextView) findViewById(R.id.tv_action);
		mTv[3] = (TextView) findViewById(R.id.tv_count);
		mTv[4] = (TextView) findViewById(R.id.tv_miantain);

		mImg = new ImageView[5];
		mImg[0] = (ImageView) findViewById(R.id.img_chat);
		mImg[1] = (ImageView) findViewById(R.id.img_subscribe);
		mImg[2] = (ImageView) findViewById(R.id.img_action);
		mImg[3] = (ImageView) findViewById(R.id.img_count);
		mImg[4] = (ImageView) findViewById(R.id.img_maintain);

		// Only chat is added here; the other fragments are added lazily in onTabClicked.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, chat).show(chat).commit();
		mImg[0].setSelected(true);
		mTv[0].setSelected(true);
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.chat));
		loginEase();
	}
	private void loginEase() {
		// Skips login when already connected, for example after a rotation, because onDestroy
		// keeps the session unless the activity is finishing.
		if (!EMChatManager.getInstance().isConnected()) {
			// The token serves as both the user name and the password.
			EMChatManager.getInstance().login(ApplicationHelper.getToken(),
					ApplicationHelper.getToken(), new EMCallBack() {
				@Override
				public void onSuccess() {
					// Loading the groups and conversations is moved onto the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
						}
					});
				}
				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {

				}
			});
		}
	}

	private void logoutEase() {
		EMChatManager.getInstance().logout();
	}
	/**
	 * Maps the tapped container to a tab index. Tapping the current tab skips the transaction, but
	 * the selection, icons and analytics still run again.
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
			case R.id.rl_chat:
				index = 0;
				break;
			case R.id.rl_subscribe:
				index = 1;
				break;
			case R.id.rl_action:
				index = 2;
				break;
			case R.id.rl_count:
				index = 3;
				break;
			case R.id.rl_maintain:
				index = 4;
				break;
		}
		Log.d("mzd", index + "--->");
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			// Hide, add-if-needed and show run in one transaction. For example, the first tap on
			// count hides chat, adds count, then shows it.
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// The old tab is deselected before the new one is selected, so when both are the same tab
		// it ends up selected.
		mImg[currentTabIndex].setSelected(false);
		mTv[currentTabIndex].setSelected(false);
		mImg[index].setSelected(true);
		mTv[index].setSelected(true);
		currentTabIndex = index;
		displayDockImage(currentTabIndex);
	}

	/**
	 * All five icons are reset to their normal images first, then only the chosen tab gets its
	 * pressed image, a nav event and a page-access record.
	 */
	private void displayDockImage(int index) {
		mImg[0].setImageResource(R.drawable.chat);
		mImg[1].setImageResource(R.drawable.subscribe);
		mImg[2].setImageResource(R.drawable.action);
		mImg[3].setImageResource(R.drawable.count);
		mImg[4].setImageResource(R.drawable.maintain);
		switch (index) {
			case 0:
				mImg[0].setImageResource(R.drawable.chat_press);
				UserBehaviorCount.EventNav(getApplicationContext(), getString(R.string.chat), "管家");
				UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.chat));
				break;
			case 1:
				try
				{
					// Both subscribe lists are refreshed each time the tab is shown; any exception
					// is swallowed so the icon and analytics below still run.
					SubscribeForManagerTreated.getInstance().refreshList();
					SubscribeForManagerUntreated.getInstance().refreshList();
				}catch (Exception e){}
				mImg[1].setImageResource(R.drawable.subscribe_press);
				UserBehaviorCount.EventNav(getApplicationContext(), getString(R.string.subscribe), "管家");
				UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.subscribe));
				break;
			case 2:
				mImg[2].setImageResource(R.drawable.action_press);
				UserBehaviorCount.EventNav(getApplicationContext(), getString(R.string.action), "管家");
				UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.action));
				break;
			case 3:
				mImg[3].setImageResource(R.drawable.count_press);
				UserBehaviorCount.EventNav(getApplicationContext(), getString(R.string.count), "管家");
				UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.count));
				break;

			case 4:
				mImg[4].setImageResource(R.drawable.maintain_press);
				UserBehaviorCount.EventNav(getApplicationContext(), getString(R.string.maintain), "管家");
				UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.maintain));
				break;
			default:
				break;
		}
	}
	/**
	 * Delegates entirely to ApplicationHelper.isLogin.
	 */
	public void rightClick(View v){
		ApplicationHelper.isLogin(this);
	}
	private void start(Class cl) {
		startActivity(new Intent(HomePageForManager.this, cl));
	}

	public long exitTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of a back press is consumed; repeats and key-up go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			/* 返回不退出 */
			moveTaskToBack(true);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
