/*
 * Drives the login form with the stub server's accounts and checks the token, user type and next
 * screen that each sign-in leaves. logIn fills both fields, clicks the button and settles, so the
 * answer is handled before any check. alertText reads the message of the shared ClspAlert dialog.
 * User type 0 leads to the adviser home, and type 1 to the supervisor home.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.LoginActivity;
import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.views.ClspAlert;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

	private static void logIn(LoginActivity login, String userName, String password) {
		((EditText) login.findViewById(R.id.edUserName)).setText(userName);
		((EditText) login.findViewById(R.id.edPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		// Without settling, the server's answer would not yet be processed when the caller
		// asserts.
		settle();
	}

	static String alertText() {
		return ((TextView) ClspAlert.getInstance().dlg.findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void adviserLogsInAndReachesHome() {
		LoginActivity login = open(LoginActivity.class);
		logIn(login, "guanjia1", "123456");
		assertEquals("adv1", ApplicationHelper.getToken());
		assertEquals(0, ApplicationHelper.getUserType());
		assertEquals("登录成功", lastToast());
		Activity home = follow(login);
		assertTrue(home instanceof HomePageForManager);
		assertTrue(login.isFinishing());
	}

	@Test
	public void supervisorLogsInAndReachesHisHome() {
		LoginActivity login = open(LoginActivity.class);
		logIn(login, "zhuguan", "123456");
		assertEquals("sup1", ApplicationHelper.getToken());
		assertEquals(1, ApplicationHelper.getUserType());
		assertTrue(follow(login) instanceof HomePageForCharge);
	}

	@Test
	public void formChecksAndFailuresUpToTheCaptcha() {
		LoginActivity login = open(LoginActivity.class);
		// An empty user name and a five-character password are refused locally with toasts.
		logIn(login, "", "123456");
		assertEquals("请先输入用户名", lastToast());
		logIn(login, "guanjia1", "12345");
		assertEquals("密码长度不能低于6位", lastToast());
		// Each of five wrong passwords raises the error alert while the captcha row stays hidden;
		// after the fifth failure the captcha row appears.
		for (int failure = 1; failure <= 5; failure++) {
			assertEquals(View.GONE, login.findViewById(R.id.rl_captcha).getVisibility());
			logIn(login, "guanjia1", "654321");
			assertTrue(ClspAlert.getInstance().dlg.isShowing());
			assertEquals("用户名或密码错误", alertText());
			// The alert is dismissed so the next attempt can show it again.
			ClspAlert.getInstance().btn_ok.performClick();
		}
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_captcha).getVisibility());
		((EditText) login.findViewById(R.id.captchaEdit)).setText("0000");
		logIn(login, "guanjia1", "123456");
		assertEquals("验证码输入有误", lastToast());
		assertNull(ApplicationHelper.getToken());
	}

	@Test
	public void passwordTooLongToEncryptIsNotSentInTheClear() {
		LoginActivity login = open(LoginActivity.class);
		// Thirteen repeats give a 130-character password. The app reports a network error instead
		// of a credential error, and no token is set.
		logIn(login, "guanjia1", "1234567890".repeat(13));
		// The form is not sent, so the server never answers on the password.
		assertEquals("网络错误，请稍后再试。", alertText());
		assertNull(ApplicationHelper.getToken());
	}
}
