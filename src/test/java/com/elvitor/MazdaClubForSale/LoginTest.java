package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.widget.EditText;

import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.LoginActivity;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

	@Test
	public void adviserLogsInAndReachesHome() {
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.edUserName)).setText("guanjia1");
		((EditText) login.findViewById(R.id.edPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		settle();
		assertEquals("adv1", ApplicationHelper.getToken());
		assertEquals(0, ApplicationHelper.getUserType());
		assertEquals("登录成功", lastToast());
		Activity home = follow(login);
		assertTrue(home instanceof HomePageForManager);
		assertTrue(login.isFinishing());
	}
}
