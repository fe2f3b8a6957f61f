/*
 * Drives the password-change screen in two tests: one reaches it from the adviser's home and
 * profile and completes the SMS-code flow, the other opens it directly with an advMobile extra and
 * walks the form's checks. The submit helper fills the code and password fields and clicks submit,
 * so the caller reads each check's toast right after. openFromProfile signs in as adv1 first, then
 * clicks through the home tab and the profile row, following each started activity in turn.
 */
package com.elvitor.MazdaClubForSale;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.elvitor.MazdaClubForSale.activity.ChangePwd;
import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.LoginActivity;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.views.ClspAlert;

import org.junit.Test;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** T6: a new password with the SMS code, from the personal centre's profile screen. */
public class ChangePwdTest extends AppTest {

	/**
	 * Both fields are set on every call, so a later submit on the same screen replaces the values
	 * of the one before.
	 */
	private static void submit(ChangePwd screen, String code, String password) {
		((EditText) screen.findViewById(R.id.edVertify)).setText(code);
		((EditText) screen.findViewById(R.id.edPwd)).setText(password);
		screen.findViewById(R.id.btnSubmit).performClick();
		// The caller asserts the toast or alert that the click produced right after this returns.
		settle();
	}

	/** The adviser's home, its "我的" tab, the profile row, then "修改密码". */
	private static ChangePwd openFromProfile() {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		home.findViewById(R.id.rl_maintain).performClick();
		settle();
		// The profile row sits in a fragment's view rather than the activity layout, so each
		// fragment is checked; null entries are skipped, and only a visible fragment whose view
		// holds the row gets the click.
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f != null && f.isVisible() && f.getView().findViewById(R.id.rl_exclucive_manager_info) != null)
				f.getView().findViewById(R.id.rl_exclucive_manager_info).performClick();
		// follow returns the activity that the row click started from the home screen.
		android.app.Activity profile = follow(home);
		profile.findViewById(R.id.tv_change_pwd).performClick();
		return (ChangePwd) follow(profile);
	}

	@Test
	public void newPasswordWithTheSmsCode() {
		ChangePwd screen = openFromProfile();
		// The phone number 13900000011 is shown with its middle four digits masked.
		assertEquals("139****0011", text(screen, R.id.edPhone));
		screen.findViewById(R.id.btnVertify).performClick();
		settle();
		assertEquals("验证码稍后将会发送到您的手机", lastToast());
		String code = StubServer.smsCode("13900000011");
		assertNotNull(code);
		// After one request the button shows a countdown ending in 秒; the button text doubles as
		// the assertion message.
		assertTrue(text(screen, R.id.btnVertify), text(screen, R.id.btnVertify).endsWith("秒"));
		// A second click during the countdown issues no new code, so StubServer still holds the
		// same one.
		screen.findViewById(R.id.btnVertify).performClick();
		settle();
		assertEquals(code, StubServer.smsCode("13900000011"));

		submit(screen, code, "654321");
		assertEquals("重置密码成功", lastToast());
		// On success the screen finishes, and the new password 654321 then signs in the account
		// guanjia1.
		assertTrue(screen.isFinishing());
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.edUserName)).setText("guanjia1");
		((EditText) login.findViewById(R.id.edPassword)).setText("654321");
		login.findViewById(R.id.btnLogin).performClick();
		settle();
		assertEquals("登录成功", lastToast());
	}

	@Test
	public void formChecksAndAWrongCode() {
		loginAs("adv1", 0);
		// A five-digit number fails the phone check before the code or password are looked at.
		Intent intent = new Intent().putExtra("advMobile", "12345");
		ChangePwd screen = open(ChangePwd.class, intent);
		submit(screen, "123456", "654321");
		assertEquals("请检查您的手机号码", lastToast());

		screen = open(ChangePwd.class, new Intent().putExtra("advMobile", "13900000011"));
		// The checks run in the order phone, code length, password length: 12345 is one digit
		// short, and 65432 is one character under the six-character minimum.
		submit(screen, "12345", "654321");
		assertEquals("请检查您的验证码", lastToast());
		submit(screen, "123456", "65432");
		assertEquals("密码长度不能低于6位", lastToast());
		// A well-formed but wrong code passes every local check and is rejected by the server,
		// shown in the ClspAlert dialog rather than as a toast.
		submit(screen, "000000", "654321");
		assertEquals("验证码错误", LoginTest.alertText());
		assertTrue(ClspAlert.getInstance().dlg.isShowing());
	}
}
