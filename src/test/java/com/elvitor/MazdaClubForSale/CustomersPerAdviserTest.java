/*
 * Drives the supervisor's adviser list and one adviser's customer list against the stub server,
 * reading rows from each pull-to-refresh list and tapping or pulling to see what comes next. Every
 * test runs after the supervisor login in supervisor(). The static list and tapRow helpers let
 * other tests reach a PullToRefreshListView's inner ListView and click a data row past its header
 * views. The failure test needs a set order: stop the server, open the screen, restart the server
 * on the same port, then press OK.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.UserDetails;
import com.elvitor.MazdaClubForSale.activity.charge.ButlerUserCountActivity;
import com.elvitor.MazdaClubForSale.activity.charge.UserCountListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The customers per adviser (C18) and one adviser's customers (C19). */
public class CustomersPerAdviserTest extends AppTest {

	@Before
	public void supervisor() {
		// Runs before every test, so each screen opens under sup1 with user type 1.
		loginAs("sup1", 1);
	}

	static ListView list(android.app.Activity screen) {
		// The layout's listView is a PullToRefreshListView, and the rows live in the ListView it
		// wraps, not in the wrapper itself.
		return ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
	}

	static void tapRow(ListView list, int position) {
		// Header views come before data rows in adapter positions, so the data index is shifted by
		// their count; with one header, position 2 becomes adapter position 3.
		int at = position + list.getHeaderViewsCount();
		// The row view is built from the adapter, and the same index is passed as both position
		// and id, which is what an item click listener receives.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
	}

	@Test
	public void advisersWithTheirCustomerCountsOpenTheirCustomers() {
		ButlerUserCountActivity screen = open(ButlerUserCountActivity.class);
		assertEquals(List.of("李明|客户数：4||", "王芳|客户数：5||", "陈刚|客户数：6||"), rows(list(screen)));
		// Position 2 is the third adviser, so the started intent must carry that adviser's id,
		// adv3.
		tapRow(list(screen), 2);
		Intent next = StatisticsTest.next(screen);
		assertEquals(UserCountListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("adv3", next.getStringExtra(UserCountListActivity.BUTLER_ID));
	}

	/** On failure the dialog's OK asks again and its cancel closes the screen. */
	@Test
	public void failedListRetriesOnOkAndClosesOnCancel() throws Exception {
		// The port is taken from the app.server property by dropping everything up to the last
		// colon, so the restart reuses the address the app already calls.
		int port = Integer.parseInt(System.getProperty("app.server").replaceAll(".*:", ""));
		StubServer.stop();
		ButlerUserCountActivity screen = open(ButlerUserCountActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("网络错误，请稍后再试。是否重试？", text(dialog, R.id.dialog_message));
		// The server is started again before OK is clicked, so the retried request succeeds and
		// fills all three rows.
		StubServer.start(port);
		dialog.findViewById(R.id.dialog_ok).performClick();
		settle();
		assertEquals(3, rows(list(screen)).size());

		StubServer.stop();
		// A pull-down refresh with the server stopped raises the error dialog again, and this time
		// its cancel button must finish the activity.
		pull((PullToRefreshListView) screen.findViewById(R.id.listView), true);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_no).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
	}

	static String text(Dialog dialog, int id) {
		return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void oneAdvisersCustomersWithTotalOpenTheProfile() {
		UserCountListActivity screen = open(UserCountListActivity.class, new Intent().putExtra("butlerId", "adv3"));
		// btn_right2 shows the adviser's customer total, here 6, which matches the six rows.
		assertEquals("6", text(screen, R.id.btn_right2));
		List<String> rows = rows(list(screen));
		assertEquals(6, rows.size());
		assertEquals("李娜|粤AB074X 星悦 1.5L 舒适型|", rows.get(0));
		// Pulling up for more when all six customers are already shown adds nothing: a toast
		// reports no more, and the rows stay equal.
		pull((PullToRefreshListView) screen.findViewById(R.id.listView), false);
		assertEquals("已无更多", lastToast());
		assertEquals(rows, rows(list(screen)));
		tapRow(list(screen), 0);
		android.app.Activity profile = follow(screen);
		assertTrue(profile instanceof UserDetails);
		assertEquals("m102", profile.getIntent().getStringExtra("memberID"));
		assertEquals("李娜", text(profile, R.id.tv_user_name));
		assertEquals(android.view.View.GONE, profile.findViewById(R.id.btn_call).getVisibility());

		// sup1 used as an adviser id has no customers, so the total reads 0 and the list is empty.
		UserCountListActivity none = open(UserCountListActivity.class, new Intent().putExtra("butlerId", "sup1"));
		assertEquals("0", text(none, R.id.btn_right2));
		assertEquals(0, rows(list(none)).size());
	}
}
