/*
 * Covers HomePageForManager's five-tab bottom bar. Each click shows that tab's fragment, hides the
 * previous one and marks its icon or label selected. The count tab also posts a navigation
 * statistic to StubServer. Back is consumed without finishing the activity. After recreation the
 * container holds a single child and the home returns to the chat tab.
 */
package com.elvitor.MazdaClubForSale;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.fragment.SubscribeForManagerUntreated;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** M1 the adviser's home: five tabs, chat first; back only sends the app to the background. */
public class AdviserHomeTest extends AppTest {

	@Test
	public void tabsShowTheirScreens() {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		// Tab labels in bar order, compared as one joined string.
		assertEquals("消息|预约|活动|统计|我的|", text(home, R.id.tv_chat) + "|" + text(home, R.id.tv_subscribe) + "|"
				+ text(home, R.id.tv_action) + "|" + text(home, R.id.tv_count) + "|" + text(home, R.id.tv_miantain) + "|");
		assertTrue(home.chat.isVisible() && home.findViewById(R.id.img_chat).isSelected());

		home.findViewById(R.id.rl_subscribe).performClick();
		settle();
		assertTrue(home.subscribe.isVisible() && !home.chat.isVisible());
		assertTrue(home.findViewById(R.id.tv_subscribe).isSelected() && !home.findViewById(R.id.tv_chat).isSelected());
		// The subscribe tab's untreated list shows the request totals from the server.
		assertEquals("共有10条预约请求，2条未处理", ((TextView) SubscribeForManagerUntreated.getInstance().getView().findViewById(R.id.tv_tip)).getText().toString());

		home.findViewById(R.id.rl_action).performClick();
		settle();
		assertTrue(home.action.isVisible() && !home.subscribe.isVisible());

		home.findViewById(R.id.rl_count).performClick();
		settle();
		assertTrue(home.count.isVisible() && home.findViewById(R.id.img_count).isSelected());
		// StubServer.stats holds the requests posted so far; joined into one string, the pattern
		// finds the evtNav post for the count tab with its label and role.
		String posted = String.join("\n", StubServer.stats);
		assertTrue(posted, posted.matches("(?s).*/app/act/stat/evtNav \\{appbarDetails=统计, .*permissions=管家.*"));
		assertEquals("4个", text(home, R.id.tv_take_charge_user));

		home.findViewById(R.id.rl_maintain).performClick();
		settle();
		assertTrue(home.maintain.isVisible() && !home.count.isVisible());

		home.findViewById(R.id.rl_chat).performClick();
		settle();
		assertTrue(home.chat.isVisible() && !home.maintain.isVisible());
		assertTrue(home.findViewById(R.id.img_chat).isSelected() && !home.findViewById(R.id.img_maintain).isSelected());

		// dispatchKeyEvent returns true because the home handles back itself, and the activity
		// stays open.
		assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(home.isFinishing());
	}

	@Test
	public void recreatedHomeShowsOneTab() {
		loginAs("adv1", 0);
		ActivityController<HomePageForManager> controller = Robolectric.buildActivity(HomePageForManager.class).setup();
		settle();
		controller.get().findViewById(R.id.rl_count).performClick();
		settle();
		// After recreate, the container must still hold one child and the home must be back on the
		// chat tab, not on the count tab picked before.
		controller.recreate();
		settle();
		HomePageForManager home = controller.get();
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.fragment_container)).getChildCount());
		assertTrue(home.chat.isVisible() && home.findViewById(R.id.img_chat).isSelected());
	}
}
