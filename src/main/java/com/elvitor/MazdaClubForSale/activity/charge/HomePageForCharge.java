/*
 * Hosts a five-tab home screen: init builds the fragments and tab views, adds only the first
 * fragment, and logs into the Easemob chat service when no connection exists. onTabClicked then
 * swaps fragments by hiding the current one and showing the chosen one, adding it on first use,
 * while displayDockImage swaps the tab icons and records analytics. The arrays fragments, mTv and
 * mImg share one index per tab, and currentTabIndex names the tab on screen. The chat session is
 * closed in onDestroy, while the back key only sends the task to the background.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.fragment.Action;
import com.elvitor.MazdaClubForSale.fragment.ChatForCharge;
import com.elvitor.MazdaClubForSale.fragment.CountForCharge;
import com.elvitor.MazdaClubForSale.fragment.Maintain;
import com.elvitor.MazdaClubForSale.fragment.SubscribeForCharge;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.SysApplication;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;

public class HomePageForCharge extends FragmentActivity {

	/**
	 * Indexed 0 to 4 in tab order (chat, subscribe, action, count, maintain); mTv, mImg and the
	 * indices set in onTabClicked and displayDockImage follow the same order.
	 */
	public Fragment[] fragments;
	public RelativeLayout[] tab_containers;

	public TextView[] mTv;
	public ImageView[] mImg;

	public int index;
	/**
	 * Starts at 0 to match the chat fragment that init adds and shows; onTabClicked hides
	 * fragments[currentTabIndex], so it must always point at the visible fragment.
	 */
	public int currentTabIndex;
	public long exitTime = 0;

	public String[] mTitle;
	/** 返回键 **/
	public RelativeLayout rlLeft;

	/** 右侧按钮 **/
	public Button btnRight;
	public static Context context;

	public ChatForCharge chat;
	public SubscribeForCharge subscribe;
	public Action action;
	public CountForCharge count;
	public Maintain maintain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init adds the tabs anew, so the fragment manager must not restore the old ones over them
		super.onCreate(null);
		setContentView(R.layout.activity_home_page_formanager);
		SysApplication.getInstance().addActivity(this);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logoutEase();
	}

	private void init() {
		context = this;
		chat = new ChatForCharge();
		subscribe = new SubscribeForCharge();
		action = new Action();
		count = new CountForCharge();
		maintain = new Maintain();
		fragments = new Fragment[] { chat, subscribe, action, count, maintain };

		mTitle = getResources().getStringArray(R.array.charge_title);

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

		rlLeft = (RelativeLayout) findViewById(R.id.rl_left);

		// Only the first tab is added here; the others are added on their first click, so isAdded
		// in onTabClicked decides whether a fragment needs adding before it is shown.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, chat).show(chat).commit();

		mImg[0].setSelected(true);
		mTv[0].setSelected(true);
		UserBehaviorCount.AccessPage(getApplicationContext(),
				com.elvitor.MazdaClubForSale.utils.DateUtils.getDateToString(System.currentTimeMillis()),
				getString(R.string.chat));
		loginEase();
	}

	/**
	 * An id outside the five cases leaves index at its previous value, which equals
	 * currentTabIndex after any earlier call, so no transaction runs and only the icons and
	 * analytics are redone.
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
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			// Hiding rather than removing keeps each fragment and its state for when the user
			// returns to its tab.
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}

		// The old tab is deselected before the new one is selected, so when both are the same tab
		// it still ends up selected.
		mImg[currentTabIndex].setSelected(false);
		mTv[currentTabIndex].setSelected(false);

		mImg[index].setSelected(true);
		mTv[index].setSelected(true);

		currentTabIndex = index;

		displayDockImage(index);
	}

	private void loginEase() {
		// Login is skipped when a connection already exists; the token from ApplicationHelper is
		// passed as both the user name and the password.
		if (!EMChatManager.getInstance().isConnected())
			EMChatManager.getInstance().login(ApplicationHelper.getToken(), ApplicationHelper.getToken(), new EMCallBack() {

				@Override
				public void onSuccess() {
					// Loading groups and conversations is posted to the UI thread instead of
					// running on the thread that delivers the callback.
					runOnUiThread(new Runnable() {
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

	private void logoutEase() {
		EMChatManager.getInstance().logout();
	}

	// 判断该选择哪一个图标
	private void displayDockImage(int index) {
		// Every icon is reset to its normal drawable first, so only the chosen tab keeps a pressed
		// drawable; for example, index 2 leaves four normal icons and action_press.
		mImg[0].setImageResource(R.drawable.chat);
		mImg[1].setImageResource(R.drawable.subscribe);
		mImg[2].setImageResource(R.drawable.action);
		mImg[3].setImageResource(R.drawable.count);
		mImg[4].setImageResource(R.drawable.maintain);

		switch (index) {
		case 0:
			mImg[0].setImageResource(R.drawable.chat_press);
			// Each case logs a navigation event tagged "主管" and a page access stamped with the
			// current time formatted by DateUtils, both under the tab's name.
			UserBehaviorCount.EventNav(getApplicationContext(), getString(R.string.chat), "主管");
			UserBehaviorCount.AccessPage(getApplicationContext(),
					com.elvitor.MazdaClubForSale.utils.DateUtils.getDateToString(System.currentTimeMillis()),
					getString(R.string.chat));
			break;
		case 1:
			mImg[1].setImageResource(R.drawable.subscribe_press);
			UserBehaviorCount.EventNav(getApplicationContext(), getString(R.string.subscribe), "主管");
			UserBehaviorCount.AccessPage(getApplicationContext(),
					com.elvitor.MazdaClubForSale.utils.DateUtils.getDateToString(System.currentTimeMillis()),
					getString(R.string.subscribe));
			break;
		case 2:
			mImg[2].setImageResource(R.drawable.action_press);
			UserBehaviorCount.EventNav(getApplicationContext(), getString(R.string.action), "主管");
			UserBehaviorCount.AccessPage(getApplicationContext(),
					com.elvitor.MazdaClubForSale.utils.DateUtils.getDateToString(System.currentTimeMillis()),
					getString(R.string.action));
			break;
		case 3:
			mImg[3].setImageResource(R.drawable.count_press);
			UserBehaviorCount.EventNav(getApplicationContext(), getString(R.string.count), "主管");
			UserBehaviorCount.AccessPage(getApplicationContext(),
					com.elvitor.MazdaClubForSale.utils.DateUtils.getDateToString(System.currentTimeMillis()),
					getString(R.string.count));
			break;
		case 4:
			mImg[4].setImageResource(R.drawable.maintain_press);
			UserBehaviorCount.EventNav(getApplicationContext(), getString(R.string.maintain), "主管");
			UserBehaviorCount.AccessPage(getApplicationContext(),
					com.elvitor.MazdaClubForSale.utils.DateUtils.getDateToString(System.currentTimeMillis()),
					getString(R.string.maintain));
			break;
		default:
			break;
		}
	}

	public void rightClick(View v) {
		ApplicationHelper.isLogin(this);
	}

	private void start(Class clz) {
		Intent intent = new Intent(this, clz);
		startActivity(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key is consumed; moveTaskToBack keeps the
		// activity alive, so pressing back does not destroy it or end the chat session.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
			moveTaskToBack(true);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
