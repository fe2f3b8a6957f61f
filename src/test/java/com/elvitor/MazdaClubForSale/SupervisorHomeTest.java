/*
 * Robolectric checks of the supervisor's home after `loginAs("sup1", 1)`. One test clicks each of
 * the five tab buttons and checks that only the matching fragment and label are active. One
 * recreates the activity and counts visible children of the fragment container. Two read the
 * adviser overview list: one taps a row, the other stops the server during a pull and retries from
 * the error dialog.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.charge.ChatListChargeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C1–C2: the supervisor's home with its five tabs, and the advisers' chat overview. */
public class SupervisorHomeTest extends AppTest {

	@Test
	public void supervisorSwitchesBetweenTheFiveTabs() {
		loginAs("sup1", 1);
		HomePageForCharge home = open(HomePageForCharge.class);
		// Before any click the chat tab is expected to be the one showing.
		assertTrue(home.chat.isVisible());
		int[] tabs = {R.id.rl_subscribe, R.id.rl_action, R.id.rl_count, R.id.rl_maintain, R.id.rl_chat};
		int[] labels = {R.id.tv_subscribe, R.id.tv_action, R.id.tv_count, R.id.tv_miantain, R.id.tv_chat};
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			settle(300);
			for (int k = 0; k < 5; k++) {
				// The test expects the chat fragment at index 0 and the others one place on. Tab
				// k=0 (subscribe) maps to fragments[1], and k=4 (chat) wraps round to
				// fragments[0].
				Fragment tab = home.fragments[(k + 1) % 5];
				// For every click, exactly the clicked tab's fragment must be both added and
				// visible. The message names the tab and fragment so a failure shows which pair
				// differs.
				assertEquals("tab " + i + ", fragment " + k, k == i, tab.isAdded() && tab.isVisible());
				assertEquals(k == i, home.findViewById(labels[k]).isSelected());
			}
		}
		// back sends the app to the background; the home stays
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key must not finish the home activity.
		assertFalse(home.isFinishing());
	}

	@Test
	public void rotatedHomeShowsOneTab() {
		loginAs("sup1", 1);
		ActivityController<HomePageForCharge> controller = Robolectric.buildActivity(HomePageForCharge.class).setup();
		settle();
		controller.get().findViewById(R.id.rl_count).performClick();
		settle(300);
		// recreate() rebuilds the activity as a configuration change such as rotation would. The
		// count below fails if restored fragments end up visible alongside newly added ones.
		HomePageForCharge home = controller.recreate().get();
		settle();
		ViewGroup container = (ViewGroup) home.findViewById(R.id.fragment_container);
		int shown = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			shown += container.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
		// After recreation the test expects the chat fragment to be showing, even though the count
		// tab was selected before.
		assertTrue(home.chat.isVisible());
	}

	@Test
	public void supervisorSeesAdvisersRepliesTodayAndOpensOne() {
		loginAs("sup1", 1);
		HomePageForCharge home = open(HomePageForCharge.class);
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.listView)).getRefreshableView();
		// Rows are expected in server order with today's reply count per adviser. ll_hint must
		// show alongside them.
		assertEquals("[李明|今日回复数:0||, 王芳|今日回复数:2||, 陈刚|今日回复数:1||]", rows(list).toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_hint).getVisibility());
		// Position 2 of the inner ListView, with id 1 and no view; the test expects it to open
		// adviser adv2's chat list.
		list.performItemClick(null, 2, 1);
		Activity chats = follow(home);
		assertTrue(chats instanceof ChatListChargeActivity);
		assertEquals("adv2", chats.getIntent().getStringExtra("butlerID"));
	}

	@Test
	public void overviewFailureOffersARetry() throws Exception {
		loginAs("sup1", 1);
		HomePageForCharge home = open(HomePageForCharge.class);
		int port = Integer.parseInt(System.getProperty("app.server").replaceAll(".*:", ""));
		StubServer.stop();
		View pullList = home.findViewById(R.id.listView);
		// With the server stopped, the pull fails and the retry dialog must appear.
		pull(pullList, true);
		assertEquals("网络错误，请稍后再试。是否重试？", dialogMessage());
		// The server is restarted before OK is pressed, so the retry succeeds and reloads the same
		// three rows checked in the test above.
		StubServer.start(port);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		settle();
		assertEquals(3, rows(((PullToRefreshListView) pullList).getRefreshableView()).size());
	}
}
