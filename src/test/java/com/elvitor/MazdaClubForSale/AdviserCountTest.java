/*
 * Checks the adviser's statistics tab on HomePageForManager and the TipCount screen against
 * StubServer's data. It also checks the error dialogs shown when the server is down. dashboard
 * joins five counters with '|', so a single assertion covers the whole panel.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;

import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.NeedTipUser;
import com.elvitor.MazdaClubForSale.activity.SubscribeCount;
import com.elvitor.MazdaClubForSale.activity.TipCount;
import com.elvitor.MazdaClubForSale.activity.UserList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M8 the adviser's dashboard and M10 the reminder statistics. */
public class AdviserCountTest extends AppTest {

	private static String dashboard(Activity home) {
		return text(home, R.id.tv_reception_num) + "|" + text(home, R.id.tv_online_num) + "|" + text(home, R.id.tv_today_subscribe)
				+ "|" + text(home, R.id.tv_tip_count) + "|" + text(home, R.id.tv_take_charge_user);
	}

	@Test
	public void dashboardShowsTodayAndLeadsToItsScreens() throws Exception {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		home.findViewById(R.id.rl_count).performClick();
		settle();
		// In order: received, online, today's bookings, reminders to handle, and customers in the
		// adviser's charge.
		assertEquals("1|2|3单|您有4个提醒需要处理|4个", dashboard(home));

		// Shown again, the tab reloads: a customer who writes today counts as received.
		home.findViewById(R.id.rl_chat).performClick();
		// Leaving for the chat tab and coming back shows the count tab again, which reloads it
		// with today's new message counted.
		ChatTest.customerSays("m104", "你好");
		// The longer settle gives the customer's message time to be delivered before the tab is
		// shown again.
		settle(3000);
		home.findViewById(R.id.rl_count).performClick();
		settle();
		assertEquals("2|2|3单|您有4个提醒需要处理|4个", dashboard(home));

		home.findViewById(R.id.rl_today_subscribe).performClick();
		assertTrue(follow(home) instanceof SubscribeCount);
		home.findViewById(R.id.rl_tip_count).performClick();
		assertTrue(follow(home) instanceof TipCount);
		home.findViewById(R.id.rl_user_count).performClick();
		assertTrue(follow(home) instanceof UserList);
	}

	@Test
	public void dashboardOffersRetryWhenServerIsDown() {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		StubServer.stop();
		home.findViewById(R.id.rl_count).performClick();
		settle();
		// The server is stopped before the click, so the load fails and the retry dialog shows its
		// message.
		assertEquals("网络错误，请稍后再试。请重试！", dialogMessage());
	}

	@Test
	public void tipCountShowsTwelveNumbersAndLeadsToCustomers() {
		loginAs("adv1", 0);
		TipCount tips = open(TipCount.class);
		int[] ids = {R.id.tv_maintain_expire_num, R.id.tv_maintian_tip, R.id.tv_maintian_untip,
				R.id.tv_guarantee_expire_num, R.id.tv_guarantee_tip, R.id.tv_guarantee_untip,
				R.id.tv_safe_expire_num, R.id.tv_safe_tip, R.id.tv_safe_untip,
				R.id.tv_birthday_expire_num, R.id.tv_birthday_tip, R.id.tv_birthday_untip};
		StringBuilder numbers = new StringBuilder();
		for (int id : ids) {
			numbers.append(text(tips, id)).append(' ');
		}
		// Four kinds, in ids order (maintenance, guarantee, safe, birthday), each with three
		// numbers: expiring, reminded and not reminded.
		assertEquals("1 0 1 0 0 0 2 1 1 1 0 1 ", numbers.toString());
		// goHandler with a null view opens the list of customers to remind.
		tips.goHandler(null);
		assertTrue(follow(tips) instanceof NeedTipUser);
	}

	@Test
	public void tipCountRetriesAfterNetworkError() throws Exception {
		loginAs("adv1", 0);
		// Takes the port after the last ':' in app.server, so the server can restart where the app
		// already points.
		int port = Integer.parseInt(System.getProperty("app.server").replaceAll(".*:", ""));
		StubServer.stop();
		TipCount tips = open(TipCount.class);
		assertEquals("网络错误，请稍后再试。是否重试？", dialogMessage());
		StubServer.start(port);
		// Confirming the dialog retries the load, and the safe-expiry count then shows the
		// server's 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		settle();
		assertEquals("2", text(tips, R.id.tv_safe_expire_num));
	}
}
