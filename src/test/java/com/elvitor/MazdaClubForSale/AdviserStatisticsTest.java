/*
 * Logged in as a supervisor, opens one adviser's chat, booking and rescue statistics timelines and
 * their range screens. A timeline lists rows by day, week or month. A pull down adds newer rows
 * and a pull up adds older ones until the "已无更多" toast. Range screens take a start and an end date
 * through StatisticsTest.pick and show totals for that span. The helpers build the adviser Intent,
 * find the timeline list and read a row as it looks after a tap.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.charge.ChatCountActivity;
import com.elvitor.MazdaClubForSale.activity.charge.ChatCountByTimeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.HelpCountActivity;
import com.elvitor.MazdaClubForSale.activity.charge.HelpCountByTimeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.SubscribeCountChargeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.SubscribeCountChargeByTimeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One adviser's statistics: the timeline by day, week or month, and the ring over a range (C13, C15, C17). */
public class AdviserStatisticsTest extends AppTest {

	@Before
	public void supervisor() {
		// Every test here runs as the supervisor, role 1.
		loginAs("sup1", 1);
	}

	static Intent adviser(String id) {
		// butlerId selects the adviser whose statistics the screen loads.
		return new Intent().putExtra("butlerId", id);
	}

	static PullToRefreshListView timeline(Activity screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.listView);
	}

	/** The row at position (header left out) as the user sees it after tapping it: its time and hint. */
	static String tapRow(Activity screen, int position) {
		ListView list = timeline(screen).getRefreshableView();
		// The header count is added because positions in the ListView's adapter include its header
		// rows.
		View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.item).performClick();
		return shownText(row);
	}

	static String ymd(int daysAgo) {
		// ISO yyyy-MM-dd date of the day daysAgo before today, the form in which the rows show
		// dates.
		return LocalDate.now().minusDays(daysAgo).toString();
	}

	@Test
	public void chatTimelinePagesBothWaysAndOpensRange() {
		ChatCountActivity screen = open(ChatCountActivity.class, adviser("adv1"));
		ListView list = timeline(screen).getRefreshableView();
		assertEquals("李明", text(screen, R.id.name));
		assertEquals("平均及时处理率：71.43%", text(screen, R.id.content));
		assertEquals(10, rows(list).size());
		// The first row is yesterday; tapping it shows its total, its overdue count and its rate.
		assertEquals(ymd(1) + "|共: 1   逾期未处理: 1   及时率： 0.0%|", tapRow(screen, 0));
		tapRow(screen, 1);
		// Tapping row 1 closes row 0 again: a fresh view of it shows only the date.
		assertEquals(ymd(1) + "|", shownText(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)));
		pull(timeline(screen), true);
		// A pull down adds today above yesterday.
		assertEquals(List.of(ymd(0) + "|", ymd(1) + "|", ymd(2) + "|"), rows(list).subList(0, 3));
		pull(timeline(screen), false);
		pull(timeline(screen), false);
		// Two pulls up take the list from 10 rows to 31; a third pull finds nothing and leaves 31.
		assertEquals(31, rows(list).size());
		pull(timeline(screen), false);
		assertEquals("已无更多", lastToast());
		assertEquals(31, rows(list).size());

		// btn_right2 opens the range screen for the same adviser.
		screen.findViewById(R.id.btn_right2).performClick();
		Activity range = follow(screen);
		assertTrue(range instanceof ChatCountByTimeActivity);
		StatisticsTest.pick(range, R.id.tv_time_select_start, LocalDate.now().minusDays(10));
		StatisticsTest.pick(range, R.id.tv_time_select_end, LocalDate.now().minusDays(8));
		assertEquals("李明", text(range, R.id.name));
		assertEquals("全部消息 2", text(range, R.id.total));
		assertEquals("逾期未处理 1", text(range, R.id.untreated));
		assertEquals("平均及时处理率：71.43%", text(range, R.id.content));
	}

	/** Week rows run Monday~Sunday from the week holding today, month rows from this month; the list ends with "已无更多". */
	@Test
	public void chatTimelineByWeekAndMonthAndRangeWithoutAdviser() {
		ChatCountActivity screen = open(ChatCountActivity.class, adviser("adv2"));
		ListView list = timeline(screen).getRefreshableView();
		screen.findViewById(R.id.select_count_date_week).performClick();
		settle();
		// with(MONDAY) moves to the Monday of the week holding today; for example, a Wednesday
		// goes back two days.
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		List<String> weeks = rows(list);
		assertEquals(List.of(monday + "~" + monday.plusDays(6) + "|", monday.minusWeeks(1) + "~" + monday.minusDays(1) + "|"),
				weeks.subList(0, 2));
		// The week list pages only upward, toward older weeks.
		assertEquals(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH, timeline(screen).getMode());
		pull(timeline(screen), false);
		assertEquals("已无更多", lastToast());
		assertEquals(weeks, rows(list));
		screen.findViewById(R.id.select_count_date_month).performClick();
		settle();
		// Month rows begin with this month as yyyy-MM, the first seven characters of the ISO date.
		assertEquals(LocalDate.now().toString().substring(0, 7) + "|", rows(list).get(0));

		// Opened without butlerId, the range screen finishes at once.
		assertTrue(open(ChatCountByTimeActivity.class).isFinishing());
	}

	/** A picked day before any record lists no rows, not the earlier day's; a pull down then loads the days after it. */
	@Test
	public void timelinesOfADayWithoutRecordsListNothing() {
		HelpCountActivity.butlerName = "李明";
		Activity[] screens = {open(ChatCountActivity.class, adviser("adv1")), open(SubscribeCountChargeActivity.class,
				adviser("adv3")), open(HelpCountActivity.class, adviser("adv1"))};
		for (Activity screen : screens) {
			// A day two years back comes before every record, so each screen shows no rows and the
			// end toast.
			StatisticsTest.pick(screen, R.id.tv_time_select, LocalDate.now().minusYears(2));
			assertEquals("已无更多", lastToast());
			assertEquals(List.of(), rows(timeline(screen).getRefreshableView()));
		}
		pull(timeline(screens[0]), true);
		// A pull down from that empty day loads the days after it, ten rows as on a first open.
		assertEquals(10, rows(timeline(screens[0]).getRefreshableView()).size());
	}

	@Test
	public void bookingTimelinePagesAndRingOverRange() {
		SubscribeCountChargeActivity.butlerName = "陈刚";
		SubscribeCountChargeByTimeActivity.butlerName = "陈刚";
		SubscribeCountChargeActivity screen = open(SubscribeCountChargeActivity.class, adviser("adv3"));
		ListView list = timeline(screen).getRefreshableView();
		assertEquals("陈刚", text(screen, R.id.name));
		assertEquals("平均及时处理率94.44%", text(screen, R.id.content));
		// This booking timeline opens with 20 rows, where the chat timeline opened with 10.
		assertEquals(20, rows(list).size());
		assertEquals(ymd(1) + "|共: 1   逾期未处理: 0   及时率： 100.0%|", tapRow(screen, 0));
		pull(timeline(screen), true);
		assertEquals(List.of(ymd(0) + "|", ymd(1) + "|"), rows(list).subList(0, 2));
		pull(timeline(screen), false);
		assertEquals(31, rows(list).size());
		pull(timeline(screen), false);
		assertEquals("已无更多", lastToast());

		screen.findViewById(R.id.btn_right2).performClick();
		Activity range = follow(screen);
		assertTrue(range instanceof SubscribeCountChargeByTimeActivity);
		assertEquals("陈刚", text(range, R.id.name));
		assertEquals("平均及时处理率94.44%", text(range, R.id.content));
		StatisticsTest.pick(range, R.id.tv_time_select_start, LocalDate.now().minusDays(10));
		StatisticsTest.pick(range, R.id.tv_time_select_end, LocalDate.now().minusDays(8));
		assertEquals("全部消息 3", text(range, R.id.total));
		assertEquals("逾期未处理 1", text(range, R.id.untreated));
		// This range screen takes an end before the start as it is: nothing falls in it.
		StatisticsTest.pick(range, R.id.tv_time_select_end, LocalDate.now().minusDays(12));
		assertEquals("全部消息 0", text(range, R.id.total));
		// The end label keeps the picked day even though it falls before the start.
		assertEquals(StatisticsTest.day(LocalDate.now().minusDays(12)), text(range, R.id.tv_time_end));
	}

	@Test
	public void rescueTimelineByWeekAndMonthAndItsFailures() {
		HelpCountActivity.butlerName = "李明";
		HelpCountActivity screen = open(HelpCountActivity.class, adviser("adv1"));
		ListView list = timeline(screen).getRefreshableView();
		assertEquals("平均及时处理率50.00%", text(screen, R.id.content));
		assertEquals(ymd(1) + "|共: 1   逾期未处理: 0   及时率： 100.0%|", tapRow(screen, 0));
		screen.findViewById(R.id.select_count_date_week).performClick();
		settle();
		// The anchor is yesterday, so the first week row is the week holding yesterday; when today
		// is a Monday, that is the previous week.
		LocalDate monday = LocalDate.now().minusDays(1).with(DayOfWeek.MONDAY);
		assertEquals(monday + "~" + monday.plusDays(6) + "|", rows(list).get(0));
		screen.findViewById(R.id.select_count_date_month).performClick();
		settle();
		assertEquals(LocalDate.now().toString().substring(0, 7) + "|", rows(list).get(0));
		screen.findViewById(R.id.btn_right2).performClick();
		assertTrue(follow(screen) instanceof HelpCountByTimeActivity);

		// Opened without butlerId, the timeline finishes at once.
		assertTrue(open(HelpCountActivity.class).isFinishing());
		StubServer.stop();
		// With the server down, the range screen shows a toast for each of its two failed loads.
		open(HelpCountByTimeActivity.class, adviser("adv1"));
		assertTrue(ShadowToast.showedToast("网络错误，请稍后再试。"));
		assertTrue(ShadowToast.showedToast("获取平均及时处理率失败：网络错误，请稍后再试。"));
	}
}
