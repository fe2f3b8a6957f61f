/*
 * Tests the settings screen: turning push off and on, the cache and about entries, the update
 * check with its download path, and logging out. Tests that need the logged-in adviser reach the
 * screen through the home and its tab. The others open it directly. The update test steers each
 * outcome by changing the installed version name and the external storage state.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.elvitor.MazdaClubForSale.activity.AboutUs;
import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.LoginActivity;
import com.elvitor.MazdaClubForSale.activity.Setting;
import com.elvitor.MazdaClubForSale.activity.StartActivity;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T1–T5: the settings screen, reached from the personal centre. */
public class SettingTest extends AppTest {

	/** The adviser's home, its "我的" tab, then the settings button there. */
	private static Setting openSetting() {
		// Tapping the tab and then settling lets the tab's fragment come up before the fragments
		// are searched.
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		home.findViewById(R.id.rl_maintain).performClick();
		settle();
		Fragment maintain = null;
		// Keeps the visible fragment whose view holds the settings button. If several qualify the
		// last one wins, and if none does the next line stops the test.
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f != null && f.isVisible() && f.getView().findViewById(R.id.btn_right2) != null)
				maintain = f;
		maintain.getView().findViewById(R.id.btn_right2).performClick();
		return (Setting) follow(home);
	}

	private static String dialogText(Dialog dialog) {
		// Removes every '|' from the message so it compares as one plain string.
		return shownText(dialog.findViewById(R.id.dialog_message)).replace("|", "");
	}

	@Test
	public void pushCanBeTurnedOffAndOn() {
		Setting setting = openSetting();
		// Launches the start screen and drains the screens it queued before push is toggled.
		StartActivity start = StartTest.launch();
		StartTest.started(start);
		// Each tap flips the stored push flag. With the flag off, the push manager's receive
		// returns false for a message of type 1. With it on, receive returns true.
		setting.findViewById(R.id.btn_push_state).performClick();
		assertFalse(ApplicationHelper.getPush());
		assertFalse(PushManager.getInstance().receive(setting, "t", "m", "{\"msgType\":1}".getBytes()));
		setting.findViewById(R.id.btn_push_state).performClick();
		assertTrue(ApplicationHelper.getPush());
		assertTrue(PushManager.getInstance().receive(setting, "t", "m", "{\"msgType\":1}".getBytes()));
	}

	@Test
	public void cacheAndAboutUs() {
		Setting setting = open(Setting.class);
		// The cache reads 0B before clearing and still 0B after.
		assertEquals("当前缓存：0B", text(setting, R.id.tv_cache_date));
		setting.findViewById(R.id.rl_clear_cache).performClick();
		assertEquals("当前缓存：0B", text(setting, R.id.tv_cache_date));
		setting.findViewById(R.id.rl_about_us).performClick();
		Activity about = follow(setting);
		assertTrue(about instanceof AboutUs);
		// The about screen's visible text must contain the version 1.0.
		assertTrue(shownText(about.getWindow().getDecorView()), shownText(about.getWindow().getDecorView()).contains("1.0"));
	}

	@Test
	public void updateCheck() {
		Setting setting = open(Setting.class);
		setting.findViewById(R.id.rl_check_update).performClick();
		settle();
		// With the installed version as shipped, the check reports that it is current.
		assertEquals("已是最新版本", lastToast());

		PackageInfo installed = shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName());
		// Lowering the installed version name to 0.9 makes the server's version newer. The offer
		// dialog then appears with its title, notes and a cancel button.
		installed.versionName = "0.9";
		setting.findViewById(R.id.rl_check_update).performClick();
		settle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("版本升级", shadowOf(offer).getTitle().toString());
		assertEquals("1. 优化聊天体验\n2. 修复已知问题", shadowOf(offer).getMessage().toString());
		Button cancel = offer.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("取消", cancel.getText().toString());
		// With no storage mounted, accepting the offer ends at a toast. Once storage is mounted
		// again, the download starts and fails within 4500 ms.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(300);
		assertEquals("未找到SD卡", lastToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setting.findViewById(R.id.rl_check_update).performClick();
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(4500);
		assertEquals("下载新版本失败", lastToast());

		// An empty version name leaves nothing to compare, and the check reports that the version
		// cannot be read.
		installed.versionName = "";
		setting.findViewById(R.id.rl_check_update).performClick();
		settle();
		assertEquals("暂时无法获取版本号！", lastToast());
	}

	@Test
	public void logOutAsksThenSignsOut() {
		Setting setting = openSetting();
		Button logout = (Button) setting.findViewById(R.id.btn_logout);
		logout.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定退出当前账号？", dialogText(confirm));
		// The logout button stays disabled while the confirmation is open and is enabled again
		// when the confirmation is declined.
		assertFalse(logout.isEnabled());
		confirm.findViewById(R.id.dialog_no).performClick();
		assertTrue(logout.isEnabled());
		assertFalse(confirm.isShowing());

		logout.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// Confirming clears the token and the push alias, marks the app as first opened again, and
		// leads to the login screen.
		assertNull(ApplicationHelper.getToken());
		assertTrue(ApplicationHelper.isFirstOpen());
		assertNull(PushManager.getInstance().getAlias());
		assertTrue(follow(setting) instanceof LoginActivity);
	}
}
