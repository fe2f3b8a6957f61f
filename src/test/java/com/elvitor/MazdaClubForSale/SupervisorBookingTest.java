/*
 * Tests the supervisor's booking screens. These are the home tab listing each adviser's pending,
 * overdue and handled counts, one adviser's booking list with its link to that adviser's counts,
 * and the list's paging. The lists sit inside pull-to-refresh views, so the tests read and tap the
 * inner ListView.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.elvitor.MazdaClubForSale.activity.charge.SubscribeCountChargeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.SubscribeListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C9–C10: the advisers' bookings overview and one adviser's booking list. */
public class SupervisorBookingTest extends AppTest {

	@Test
	public void supervisorSeesEachAdvisersBookingCountsAndOpensOne() {
		loginAs("sup1", 1);
		HomePageForCharge home = open(HomePageForCharge.class);
		home.findViewById(R.id.rl_subscribe).performClick();
		settle();
		// The booking tab is a fragment field of the home, and its list is the ListView inside the
		// pull-to-refresh wrapper.
		ListView list = ((PullToRefreshListView) home.subscribe.getView().findViewById(R.id.listView)).getRefreshableView();
		assertEquals("[李明|2|待处理|0|逾期未处理|8|已处理|, 王芳|2|待处理|0|逾期未处理|15|已处理|, 陈刚|2|待处理|0|逾期未处理|16|已处理|]",
				rows(list).toString());
		// Position 3 with id 2 is the third adviser, one past the list's header.
		list.performItemClick(null, 3, 2);
		Activity bookings = follow(home);
		assertTrue(bookings instanceof SubscribeListActivity);
		assertEquals("adv3", bookings.getIntent().getStringExtra("butlerId"));
		// The tap also stores the adviser's name in the count screen's static field.
		assertEquals("陈刚", SubscribeCountChargeActivity.butlerName);
	}

	static SubscribeListActivity bookingsOf(String adviser) {
		// Logs in as the supervisor first, since the callers do not.
		loginAs("sup1", 1);
		return open(SubscribeListActivity.class, new Intent().putExtra("butlerId", adviser));
	}

	@Test
	public void supervisorReadsOneAdvisersBookings() {
		SubscribeListActivity bookings = bookingsOf("adv3");
		List<String> rows = rows(((PullToRefreshListView) bookings.findViewById(R.id.listView)).getRefreshableView());
		// All 18 bookings of this adviser are listed, newest first.
		assertEquals(18, rows.size());
		String first = rows.get(0); // the newest: 何勇's booking for 10:00 in two days
		assertTrue(first, first.matches("粤AC577Q 星途 SUV 2.5L 四驱\\|姓名：\\|何勇\\|电话：\\|13712340202\\|服务：\\|保养\\|"
				+ "下单时间：\\|\\d{4}年\\d{2}月\\d{2}日 \\d{2}:\\d{2}\\|预约时间：\\|\\d{4}年\\d{2}月\\d{2}日 10:00\\|"));
		bookings.findViewById(R.id.btn_right2).performClick();
		Activity count = follow(bookings);
		assertTrue(count instanceof SubscribeCountChargeActivity);
		assertEquals("adv3", count.getIntent().getStringExtra("butlerId"));
	}

	@Test
	public void bookingPagesEndWithNoMoreAndRefreshReplaces() {
		SubscribeListActivity bookings = bookingsOf("adv1");
		View pullList = bookings.findViewById(R.id.listView);
		ListView list = ((PullToRefreshListView) pullList).getRefreshableView();
		assertEquals(10, rows(list).size());
		// Pulling up from the end finds no further page: a toast appears and the list keeps 10
		// rows. Pulling down refreshes and replaces the rows, leaving 10 rather than 20, with the
		// empty view hidden.
		pull(pullList, false);
		assertEquals("已无更多", lastToast());
		assertEquals(10, rows(list).size());
		pull(pullList, true);
		assertEquals(10, rows(list).size());
		assertEquals(View.GONE, bookings.findViewById(R.id.no_data).getVisibility());
	}
}
