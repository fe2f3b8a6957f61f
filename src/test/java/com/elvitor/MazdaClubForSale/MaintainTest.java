/*
 * Covers the personal-centre tab on both home screens, editing one's own profile, and the about
 * page reached from settings. maintainTab clicks the rl_maintain entry, settles, and takes the
 * fifth fragment from whichever home it was given. The rename test follows a round trip: the edit
 * screen finishes with RESULT_OK, the test hands that result to the home's shadow, and the tab
 * shows the new values. restartServer starts the stub server on a free port and points app.server
 * at it.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.activity.AboutUs;
import com.elvitor.MazdaClubForSale.activity.ChangePwd;
import com.elvitor.MazdaClubForSale.activity.EditManagerInfo;
import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.Notice;
import com.elvitor.MazdaClubForSale.activity.Setting;
import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.elvitor.MazdaClubForSale.views.ClspEditDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B3 the personal centre, B4 editing one's own profile, and the about page behind the settings. */
public class MaintainTest extends AppTest {

	/** Opens the personal centre tab of a home and returns the tab's view. */
	static View maintainTab(Activity home) {
		home.findViewById(R.id.rl_maintain).performClick();
		settle();
		// Only HomePageForManager or HomePageForCharge are accepted; any other activity fails the
		// cast.
		Fragment[] tabs = home instanceof HomePageForManager ? ((HomePageForManager) home).fragments
				: ((HomePageForCharge) home).fragments;
		// Index 4 is the personal-centre fragment in both homes' arrays.
		return tabs[4].getView();
	}

	static String shown(View tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private static String nextScreen(Activity from) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
		// the following start.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void adviserSeesOwnAndDealerInfoAndReachesTheRows() {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		View tab = maintainTab(home);
		assertEquals("李明", shown(tab, R.id.tv_name));
		assertEquals("男", shown(tab, R.id.tv_sex));
		assertEquals("星河汽车销售服务有限公司", shown(tab, R.id.tv_business_name));
		assertEquals("广州市天河区天河路 88 号", shown(tab, R.id.tv_business_address));
		assertEquals("电话：020-88886666", shown(tab, R.id.tv_business_phone));
		// n1, n3 and n5 are addressed to adv1 and not read yet.
		assertEquals("3", shown(tab, R.id.tv_notice_tip));

		// The edit screen receives name, sex, avatar URL and mobile as extras.
		tab.findViewById(R.id.rl_exclucive_manager_info).performClick();
		Intent edit = shadowOf(home).getNextStartedActivity();
		assertEquals(EditManagerInfo.class.getName(), edit.getComponent().getClassName());
		assertEquals("李明", edit.getStringExtra("userName"));
		assertEquals("男", edit.getStringExtra("userSex"));
		assertEquals("http://203.0.113.10/upload/avatar/adv1.png", edit.getStringExtra("userHeader"));
		assertEquals("13900000011", edit.getStringExtra("advMobile"));
		tab.findViewById(R.id.rl_notice).performClick();
		assertEquals(Notice.class.getName(), nextScreen(home));
		tab.findViewById(R.id.btn_right2).performClick();
		assertEquals(Setting.class.getName(), nextScreen(home));
	}

	@Test
	public void supervisorSeesOwnInfoAndAFailedLoadOffersARetry() {
		loginAs("sup1", 1);
		// The server is stopped before the home opens, so the tab's info request fails, the retry
		// dialog shows and the name stays empty.
		StubServer.stop();
		HomePageForCharge home = open(HomePageForCharge.class);
		View tab = maintainTab(home);
		Dialog retry = ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		assertEquals("网络错误，请稍后再试。请重试！", ((TextView) retry.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals("", shown(tab, R.id.tv_name));

		// The server comes back, possibly on a new port that app.server now names, before OK is
		// pressed, so the retried request reaches it.
		restartServer();
		retry.findViewById(R.id.dialog_ok).performClick();
		settle();
		assertEquals("周建国", shown(tab, R.id.tv_name));
		assertEquals("男", shown(tab, R.id.tv_sex));
	}

	static void restartServer() {
		try {
			// Port 0 lets the stub server choose a free port, and the port it returns is written
			// into app.server.
			System.setProperty("app.server", "http://127.0.0.1:" + StubServer.start(0));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void adviserRenamesHimselfAndTheCentreShowsIt() {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		View tab = maintainTab(home);
		tab.findViewById(R.id.rl_exclucive_manager_info).performClick();
		Activity edit = follow(home);
		assertEquals("姓名：李明", text(edit, R.id.tv_name));

		edit.findViewById(R.id.tv_name).performClick();
		// ClspEditDialog is a singleton, so its text field can be set directly before submitting.
		ClspEditDialog.getInstance().edText.setText("李明亮");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
		settle();
		assertEquals("修改成功", lastToast());
		edit.findViewById(R.id.tv_sex).performClick();
		// Item 1 of the sex choice list gives 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		assertEquals("姓名：李明亮", text(edit, R.id.tv_name));
		assertEquals("性别：女", text(edit, R.id.tv_sex));

		// Going back after a change finishes with RESULT_OK. The home only sees that result when
		// it is passed by hand below.
		edit.findViewById(R.id.btn_left).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The original intent is passed as the request, so the home can match the result to the
		// edit screen it started.
		shadowOf(home).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		settle();
		assertEquals("李明亮", shown(tab, R.id.tv_name));
		assertEquals("女", shown(tab, R.id.tv_sex));
	}

	@Test
	public void anEmptyNameIsRefusedAndThePasswordRowCarriesTheMobile() {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		maintainTab(home).findViewById(R.id.rl_exclucive_manager_info).performClick();
		Activity edit = follow(home);
		edit.findViewById(R.id.tv_name).performClick();
		// A whitespace-only name is refused with a toast and the label is unchanged. The result
		// code stays 0, which is RESULT_CANCELED.
		ClspEditDialog.getInstance().edText.setText("  ");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
		settle();
		assertEquals("姓名不能为空", lastToast());
		assertEquals("姓名：李明", text(edit, R.id.tv_name));
		assertEquals(0, shadowOf(edit).getResultCode());

		edit.findViewById(R.id.tv_change_pwd).performClick();
		Intent pwd = shadowOf(edit).getNextStartedActivity();
		assertEquals(ChangePwd.class.getName(), pwd.getComponent().getClassName());
		// The password row forwards the adviser's mobile in the extras bundle.
		assertEquals("13900000011", pwd.getExtras().getString("advMobile"));
	}

	@Test
	public void aboutUsShowsTheAppAndItsVersion() {
		loginAs("adv1", 0);
		Setting setting = open(Setting.class);
		setting.findViewById(R.id.rl_about_us).performClick();
		Activity about = follow(setting);
		assertTrue(about instanceof AboutUs);
		assertEquals("关于我们", text(about, R.id.text_title));
		assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_app_name));
		// The version label must read 1.0.
		assertEquals("版本号：1.0", text(about, R.id.tv_version));
	}
}
