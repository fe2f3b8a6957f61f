/*
 * Tests the supervisor's statistics: the dashboard totals on the home tab, and the chat, booking
 * and rescue screens that compare the advisers by day, by period or by picked range. Every test
 * starts logged in as the supervisor. The helpers format dates as the screens print them and drive
 * the date panel, which each screen opens from a trigger and closes on confirm or back. Expected
 * dates are computed from today so the tests do not age. In every expected row, the rate equals
 * (total − untreated) / total.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.charge.ButlerUserCountActivity;
import com.elvitor.MazdaClubForSale.activity.charge.ChatCountActivity;
import com.elvitor.MazdaClubForSale.activity.charge.CountChatActivity;
import com.elvitor.MazdaClubForSale.activity.charge.CountChatByTimeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.CountHelpActivity;
import com.elvitor.MazdaClubForSale.activity.charge.CountHelpByTimeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.CountSubscribeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.CountSubscribeByTimeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.HelpCountActivity;
import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.elvitor.MazdaClubForSale.activity.charge.SubscribeCountChargeActivity;

import org.junit.Before;
import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The supervisor's statistics tab and the screens comparing the advisers (C11, C12, C14, C16). */
public class StatisticsTest extends AppTest {

	@Before
	public void supervisor() {
		// Runs before each test, so every screen opens under the supervisor's login.
		loginAs("sup1", 1);
	}

	/** The screen the app asked to start next, not started. */
	static Intent next(Activity from) {
		// Pops the latest queued start intent. The screen itself is never created, so only its
		// class and extras can be checked.
		return shadowOf(from.getApplication()).getNextStartedActivity();
	}

	static String day(LocalDate d) {
		// Pads month and day to two digits after the four-digit year, each followed by its unit
		// character, so month 3 prints as 03.
		return String.format("%d年%02d月%02d日", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
	}

	/** Opens the date panel with the given trigger, turns the picker to the day and confirms. */
	static void pick(Activity activity, int trigger, LocalDate d) {
		// DatePicker counts months from 0 while LocalDate counts from 1, hence the minus one in
		// the update below.
		activity.findViewById(trigger).performClick();
		((DatePicker) activity.findViewById(R.id.select_date_small_picker)).updateDate(d.getYear(), d.getMonthValue() - 1,
				d.getDayOfMonth());
		// Settling after confirming lets the screen reload for the new date before rows are read.
		activity.findViewById(R.id.select_date_small_submit).performClick();
		settle();
	}

	static boolean pickerOpen(Activity activity) {
		// The date panel counts as open while its container is visible.
		return activity.findViewById(R.id.selectDateSmall).getVisibility() == View.VISIBLE;
	}

	@Test
	public void dashboardShowsTotalsAndOpensEachBlock() {
		HomePageForCharge home = open(HomePageForCharge.class);
		home.findViewById(R.id.rl_count).performClick();
		settle();
		assertEquals("63", text(home, R.id.tv_count_chat_number));
		assertEquals("14", text(home, R.id.tv_count_chat_untreated));
		// 77.78% equals (63 − 14) / 63, the share of the 63 chats not left untreated, rounded to
		// two decimals.
		assertEquals("77.78%", text(home, R.id.tv_count_chat_percent));
		assertEquals("45", text(home, R.id.tv_count_subscribe_number));
		assertEquals("6", text(home, R.id.tv_count_subscribe_untreated));
		assertEquals("18", text(home, R.id.tv_count_help_number));
		assertEquals("15", text(home, R.id.tv_count_user_number));
		assertEquals("5", text(home, R.id.tv_count_user_percent));
		// Paired by index: each block must start the screen at the same index in screens.
		int[] blocks = {R.id.ll_count_chat, R.id.ll_count_subscribe, R.id.ll_count_help, R.id.ll_count_user};
		Class<?>[] screens = {CountChatActivity.class, CountSubscribeActivity.class, CountHelpActivity.class,
				ButlerUserCountActivity.class};
		for (int i = 0; i < blocks.length; i++) {
			home.findViewById(blocks[i]).performClick();
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
	}

	@Test
	public void chatComparisonByDayTogglesHintsAndOpensAdviser() {
		CountChatActivity screen = open(CountChatActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The day view opens on yesterday. 1 untreated of 1 gives (1 − 1) / 1 = 0.00%, and a total
		// of 0 also shows 0.00%.
		assertEquals(day(LocalDate.now().minusDays(1)), text(screen, R.id.tv_time_now));
		assertEquals(List.of("李明|未处理 |1|  共 |1|0.00%|", "王芳|未处理 |0|  共 |0|0.00%|", "陈刚|未处理 |1|  共 |1|0.00%|"),
				rows(list));

		View first = list.getChildAt(0), second = list.getChildAt(1);
		// Tapping a row shows its hint. Tapping the next row hides the first hint, so only one
		// stays open.
		first.findViewById(R.id.item).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.rlHint).getVisibility());
		second.findViewById(R.id.item).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.rlHint).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.rlHint).getVisibility());
		// The second row's detail button starts the chat detail carrying the second adviser's id.
		second.findViewById(R.id.gotoDetail).performClick();
		Intent detail = next(screen);
		assertEquals(ChatCountActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("adv2", detail.getStringExtra(ChatCountActivity.BUTLER_ID));
	}

	/** Last week on the period screen is the range screen's default, Monday to Sunday; dates out of order are refused. */
	@Test
	public void chatPeriodsAndRangeOrder() {
		CountChatActivity period = open(CountChatActivity.class);
		period.findViewById(R.id.select_count_date_week).performClick();
		settle();
		// with(MONDAY) moves to the Monday of the current week, minusWeeks(1) to last week's
		// Monday, and Sunday is six days on.
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1);
		// substring(5) drops the end date's four-digit year and its unit, so the label reads the
		// full start date, a dash, then the end's month and day.
		assertEquals(day(monday) + "-" + day(monday.plusDays(6)).substring(5), text(period, R.id.tv_time_now));
		assertEquals(View.GONE, period.findViewById(R.id.tv_time_select).getVisibility());
		List<String> lastWeek = rows((ListView) period.findViewById(R.id.listView));
		period.findViewById(R.id.select_count_date_month).performClick();
		settle();
		// The month view keeps the first eight characters: four year digits, the unit, two month
		// digits and the unit.
		assertEquals(day(LocalDate.now()).substring(0, 8), text(period, R.id.tv_time_now));

		CountChatByTimeActivity screen = open(CountChatByTimeActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(day(monday), text(screen, R.id.tv_time_start));
		assertEquals(day(monday.plusDays(6)), text(screen, R.id.tv_time_end));
		// The range screen's default week must give the same rows as last week on the period
		// screen.
		assertEquals(lastWeek, rows(list));

		// An end before the start is refused with a toast and the panel stays open. Back then
		// closes only the panel, not the screen.
		pick(screen, R.id.tv_time_select_end, monday.minusDays(1));
		assertEquals("结束时间应该后于开始时间", lastToast());
		assertTrue(pickerOpen(screen));
		screen.onBackPressed();
		assertTrue(!pickerOpen(screen) && !screen.isFinishing());

		// Starts two weeks earlier and ends a day after. Moving the start past that end is
		// refused, and the shown start keeps its old value.
		LocalDate start = monday.minusWeeks(2);
		pick(screen, R.id.tv_time_select_start, start);
		pick(screen, R.id.tv_time_select_end, start.plusDays(1));
		assertEquals(day(start.plusDays(1)), text(screen, R.id.tv_time_end));
		pick(screen, R.id.tv_time_select_start, start.plusDays(2));
		assertEquals("开始时间应该先于结束时间", lastToast());
		assertTrue(pickerOpen(screen));
		assertEquals(day(start), text(screen, R.id.tv_time_start));
	}

	@Test
	public void bookingComparisonByPickedDayAndRangeOpensAdviser() {
		CountSubscribeActivity screen = open(CountSubscribeActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(List.of("李明|未处理 |0|  共 |0|0.00%|", "王芳|未处理 |0|  共 |0|0.00%|", "陈刚|未处理 |0|  共 |1|100.00%|"),
				rows(list));
		// Picking the day four days ago relabels the screen and reloads its rows for that day.
		pick(screen, R.id.tv_time_select, LocalDate.now().minusDays(4));
		assertEquals(day(LocalDate.now().minusDays(4)), text(screen, R.id.tv_time_now));
		assertEquals(List.of("李明|未处理 |0|  共 |0|0.00%|", "王芳|未处理 |0|  共 |1|100.00%|", "陈刚|未处理 |0|  共 |0|0.00%|"),
				rows(list));
		View row = list.getChildAt(0);
		row.findViewById(R.id.item).performClick();
		// Tapping the row reveals its detail button. The button carries the first adviser's id and
		// sets the static name.
		row.findViewById(R.id.gotoDetail).performClick();
		Intent detail = next(screen);
		assertEquals(SubscribeCountChargeActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("adv1", detail.getStringExtra(SubscribeCountChargeActivity.BUTLER_ID));
		assertEquals("李明", SubscribeCountChargeActivity.butlerName);

		CountSubscribeByTimeActivity range = open(CountSubscribeByTimeActivity.class);
		pick(range, R.id.tv_time_select_start, LocalDate.now().minusDays(10));
		pick(range, R.id.tv_time_select_end, LocalDate.now().minusDays(8));
		// Over the days ten to eight days ago the third adviser has 1 of 3 untreated, so (3 − 1) /
		// 3 gives 66.67%.
		assertEquals(List.of("李明|未处理 |0|  共 |1|100.00%|", "王芳|未处理 |0|  共 |2|100.00%|", "陈刚|未处理 |1|  共 |3|66.67%|"),
				rows((ListView) range.findViewById(R.id.listView)));
	}

	@Test
	public void rescueComparisonByDayAndRangeOpensAdviser() {
		CountHelpActivity screen = open(CountHelpActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(List.of("李明|未处理 |0|  共 |1|100.00%|", "王芳|未处理 |0|  共 |0|0.00%|", "陈刚|未处理 |1|  共 |1|0.00%|"),
				rows(list));
		// Row 2 is the third adviser, who has 1 untreated of 1.
		View row = list.getChildAt(2);
		row.findViewById(R.id.item).performClick();
		row.findViewById(R.id.gotoDetail).performClick();
		Intent detail = next(screen);
		assertEquals(HelpCountActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("adv3", detail.getStringExtra(HelpCountActivity.BUTLER_ID));
		assertEquals("陈刚", HelpCountActivity.butlerName);

		CountHelpByTimeActivity range = open(CountHelpByTimeActivity.class);
		pick(range, R.id.tv_time_select_start, LocalDate.now().minusDays(10));
		pick(range, R.id.tv_time_select_end, LocalDate.now().minusDays(8));
		// Over the same days, only the first adviser has a rescue, and it is handled.
		assertEquals(List.of("李明|未处理 |0|  共 |1|100.00%|", "王芳|未处理 |0|  共 |0|0.00%|", "陈刚|未处理 |0|  共 |0|0.00%|"),
				rows((ListView) range.findViewById(R.id.listView)));
	}
}
