/*
 * Tests the session guard in three situations: a sign-in on another device, a lost chat connection
 * once every screen is closed, and a token the server refuses. The first test runs the whole
 * launch, from the start screen to the home, once per error code. It also checks the timing of the
 * sign-out: the token is cleared at once, while the screens close only later.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;

import com.easemob.chat.EMChatManager;
import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.LoginActivity;
import com.elvitor.MazdaClubForSale.activity.StartActivity;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.SysApplication;
import com.elvitor.MazdaClubForSale.views.ClspAlert;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** S3: the session guard. */
public class SessionTest extends AppTest {

	@Test
	public void signInElsewhereSignsOutAndCloses() {
		// Both codes must give the same sign-out. Each pass marks the app as opened, logs in and
		// launches again, because the previous pass cleared the token.
		for (int error : new int[]{-1023, -1014}) {
			ApplicationHelper.setOpened();
			loginAs("adv1", 0);
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			settle(2000);
			Activity home = follow(start);
			assertTrue(home instanceof HomePageForManager);
			assertTrue(EMChatManager.getInstance().isConnected());
			EMChatManager.getInstance().endSession(error);
			settle(500);
			assertEquals("账号在其他设备登录", lastToast());
			assertNull(ApplicationHelper.getToken());
			// 500 ms after the error, the toast and the cleared token are already in place but the
			// home is still open. Only after 2500 ms more are both the home and the start screen
			// finishing.
			assertFalse(home.isFinishing());
			settle(2500);
			assertTrue(home.isFinishing());
			assertTrue(start.isFinishing());
		}
	}

	@Test
	public void connectionLostWithEveryScreenClosed() {
		ApplicationHelper.setOpened();
		loginAs("adv1", 0);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		settle(2000);
		follow(start);
		// Finishes every screen the application tracks, so the connection drops with nothing open.
		// 3500 ms later the chat manager must report that it is disconnected.
		for (Activity activity : SysApplication.getInstance().getActivitis()) {
			activity.finish();
		}
		StubServer.stop();
		settle(3500);
		assertFalse(EMChatManager.getInstance().isConnected());
	}

	@Test
	public void refusedTokenAsksToLogInAgain() {
		// The server refuses this account's token, so opening the home shows the alert. Its OK
		// button leads to the login screen and hides the alert.
		loginAs("old", 0);
		HomePageForManager home = open(HomePageForManager.class);
		assertTrue(ClspAlert.getInstance().dlg.isShowing());
		assertEquals("账号异常，请重新登录", LoginTest.alertText());
		ClspAlert.getInstance().btn_ok.performClick();
		Activity next = follow(home);
		assertTrue(next instanceof LoginActivity);
		assertFalse(ClspAlert.getInstance().dlg.isShowing());
	}
}
