/*
 * Exercises the adviser's chat inbox, with its untreated and treated pages, and the search box on
 * the untreated page. customerSends injects a customer message by posting to the stub server's
 * /im/send path through ChatTest.im. home() logs in as adv1, opens the manager home and waits two
 * seconds, so both fragments' static instance fields are set and their lists loaded. Moving a
 * customer from untreated to treated takes two steps: the SqliteManager handled mark, then a
 * pull-to-refresh on both pages. Rows are compared as the joined text of each page's my_listview.
 */
package com.elvitor.MazdaClubForSale;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.ExclusiveButlerActivity;
import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.NeedTipUser;
import com.elvitor.MazdaClubForSale.fragment.ChatForManagerTreated;
import com.elvitor.MazdaClubForSale.fragment.ChatForManagerUntreated;
import com.elvitor.MazdaClubForSale.sql.SqliteManager;
import com.elvitor.MazdaClubForSale.views.SearchBox;
import com.elvitor.MazdaClubForSale.views.SearchHistory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M2 the customer chat inbox (未处理 / 已处理) and M3 searching it. */
public class InboxTest extends AppTest {

	/** A customer's message to adv1 through the server's chat carrier, as the customer's app sends it. */
	static void customerSends(String member, String... fields) throws Exception {
		// copyOf pads the array with nulls to make room, and arraycopy then fills the caller's
		// fields after from and to. For example, two fields give six entries, with the fields at
		// index 4 and 5, so fields must come in key, value order.
		String[] pairs = java.util.Arrays.copyOf(new String[] {"from", member, "to", "adv1"}, 4 + fields.length);
		System.arraycopy(fields, 0, pairs, 4, fields.length);
		ChatTest.im("/im/send", pairs);
	}

	private static PullToRefreshListView list(View page) {
		return (PullToRefreshListView) page.findViewById(R.id.my_listview);
	}

	private static List<String> rows(View page) {
		// Rows are read from the ListView inside the pull-to-refresh wrapper.
		return rows(list(page).getRefreshableView());
	}

	private HomePageForManager home() {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		// Two seconds of simulated time let both inbox pages load before any test reads them.
		settle(2000);
		return home;
	}

	@Test
	public void customerMessageWaitsInUntreatedUntilAnswered() throws Exception {
		HomePageForManager home = home();
		// Both pages are reached through the fragments' static instance fields, so home() must
		// have run first.
		View untreated = ChatForManagerUntreated.instance.getView(), treated = ChatForManagerTreated.instance.getView();
		assertEquals(View.VISIBLE, untreated.findViewById(R.id.no_data).getVisibility());
		assertEquals("有2位用户 有未处理的车务提醒，点击处理|", shownText(untreated.findViewById(R.id.ll_hint)));

		customerSends("m104", "type", "txt", "text", "我想预约保养");
		customerSends("m105", "type", "location", "lat", "23.1291", "lng", "113.2644", "address", "广州市天河区体育西路");
		// Four seconds let both messages arrive. Each row ends with the text, or [位置] for a
		// location, followed by an unread count of 1.
		settle(4000);
		List<String> shown = rows(untreated);
		assertEquals(2, shown.size());
		assertTrue(shown.get(0), shown.get(0).startsWith("陈静|粤AC444T|") && shown.get(0).endsWith("|我想预约保养|1|"));
		assertTrue(shown.get(1), shown.get(1).startsWith("刘洋|粤AC564T|") && shown.get(1).endsWith("|[位置]|1|"));
		assertEquals(View.GONE, untreated.findViewById(R.id.no_data).getVisibility());
		assertEquals(0, rows(treated).size());
		View header = home.chat.getView();
		header.findViewById(R.id.tv_center_right).performClick();
		// Clicking the right header tab moves the pager to page 1 and selects only that tab; the
		// left tab brings the pager back to page 0.
		assertEquals(1, ((ViewPager) header.findViewById(R.id.mViewPager)).getCurrentItem());
		assertTrue(header.findViewById(R.id.tv_center_right).isSelected() && !header.findViewById(R.id.tv_center_left).isSelected());
		header.findViewById(R.id.tv_center_left).performClick();
		assertEquals(0, ((ViewPager) header.findViewById(R.id.mViewPager)).getCurrentItem());

		// A tap opens the chat with that customer; once the adviser has answered, the chat marks the
		// customer's messages handled, and the row moves to 已处理 without a count.
		list(untreated).getRefreshableView().performItemClick(null, 1, 1);
		// The opened chat is checked through static fields on ExclusiveButlerActivity, not through
		// the intent's extras.
		assertEquals(ExclusiveButlerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("m104", ExclusiveButlerActivity.userId);
		assertEquals("陈静", ExclusiveButlerActivity.userName);
		// Marks m104 handled in the local store, as the chat does once answered; the two pulls
		// below reload both pages from that state.
		new SqliteManager(home).setHandle("m104");
		pull(list(untreated), true);
		pull(list(treated), true);
		assertEquals(1, rows(untreated).size());
		assertTrue(rows(untreated).get(0).startsWith("刘洋|"));
		List<String> done = rows(treated);
		assertEquals(1, done.size());
		// The treated row ends right after the message text, with no unread count.
		assertTrue(done.get(0), done.get(0).startsWith("陈静|粤AC444T|") && done.get(0).endsWith("|我想预约保养|"));

		// The banner leads to the customers with pending reminders.
		home.findViewById(R.id.tv_tip).performClick();
		assertTrue(follow(home) instanceof NeedTipUser);
	}

	@Test
	public void waitingMessageRowStaysWhenServerIsDown() throws Exception {
		// Sent while the adviser was signed out: it arrives with the sign-in, with its time.
		customerSends("m103", "type", "txt", "text", "在吗");
		// home() runs after the send, so the message can only arrive with the sign-in.
		home();
		List<String> shown = rows(ChatForManagerUntreated.instance.getView());
		assertEquals(1, shown.size());
		// The row must be name, plate, a yyyy-MM-dd HH:mm time, the text and a count of 1.
		assertTrue(shown.get(0), shown.get(0).matches("王强\\|粤AB931X\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|在吗\\|1\\|"));
		StubServer.stop();
		// With the server stopped, the refresh fails with a toast, and the rows already shown stay
		// unchanged.
		pull(list(ChatForManagerUntreated.instance.getView()), true);
		assertEquals("刷新消息列表失败", lastToast());
		assertEquals(shown, rows(ChatForManagerUntreated.instance.getView()));
	}

	@Test
	public void searchFiltersLiterallyAndBlankCancels() throws Exception {
		HomePageForManager home = home();
		customerSends("m104", "type", "txt", "text", "你好");
		customerSends("m105", "type", "txt", "text", "空调不太凉");
		settle(4000);
		View page = ChatForManagerUntreated.instance.getView();
		SearchBox box = (SearchBox) page.findViewById(R.id.searchBox);
		SearchHistory history = (SearchHistory) page.findViewById(R.id.searchHistory);

		box.getSearchBox().requestFocus();
		assertEquals(View.VISIBLE, history.getVisibility());
		// C564 appears in only one plate, so one row remains. While a search is active,
		// pull-to-refresh is disabled and the history is hidden.
		box.setSearchString("C564");
		assertEquals("搜索", box.getSearchBtn().getText().toString());
		box.getSearchBtn().performClick();
		assertEquals(1, rows(page).size());
		assertTrue(rows(page).get(0).startsWith("刘洋|"));
		assertEquals(PullToRefreshBase.Mode.DISABLED, list(page).getMode());
		assertEquals(View.GONE, history.getVisibility());

		// A search text is no pattern: "粤A." matches no plate.
		box.getSearchBox().requestFocus();
		// The dot is matched as a literal character, so no plate contains this text.
		box.setSearchString("粤A.");
		box.getSearchBtn().performClick();
		assertEquals(0, rows(page).size());

		// Blank text turns the button into 取消, which brings the whole list back.
		box.getSearchBox().requestFocus();
		// Whitespace-only text counts as blank.
		box.setSearchString("   ");
		assertEquals("取消", box.getSearchBtn().getText().toString());
		box.getSearchBtn().performClick();
		assertEquals(2, rows(page).size());
		assertEquals(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH, list(page).getMode());

		// Focus shows the history, newest first; a tap puts a search back in the field.
		box.getSearchBox().requestFocus();
		// The blank search is not stored, so the history holds only the two earlier searches,
		// newest first.
		assertEquals("粤A.|C564|", shownText(history));
		// Tapping child 2 puts C564 back in the field.
		history.getChildAt(2).performClick();
		assertEquals("C564", box.getSearchString());
	}
}
