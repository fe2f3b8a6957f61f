package com.elvitor.MazdaClubForSale;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.SubscribeCount;
import com.elvitor.MazdaClubForSale.fragment.SubscribeForManagerTreated;
import com.elvitor.MazdaClubForSale.fragment.SubscribeForManagerUntreated;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M6 the booking requests lists, M7 marking a booking handled, M9 bookings by date. */
public class BookingTest extends AppTest {

	/**
	 * ISO yyyy-MM-dd text, as the screens show a booking made today and as SubscribeCount shows
	 * its default date.
	 */
	private static final String TODAY = LocalDate.now().toString();

	private static PullToRefreshListView list(View screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.my_listview);
	}

	private static List<String> rows(View screen) {
		// Passing the inner ListView resolves to AppTest.rows(ListView), the more specific
		// overload, not back to this method.
		return rows(list(screen).getRefreshableView());
	}

	/** Row i as the list shows it, with the icons' listeners. */
	private static View row(View screen, int i) {
		// The adapter of a ListView with headers counts header rows in its positions, so i is
		// shifted: with one header, row 0 is adapter position 1. A view built by getView carries
		// the click listeners the adapter binds.
		ListView list = list(screen).getRefreshableView();
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static String row(String plate, String name, String mobile, String created, int bookedInDays) {
		// Matches shownText, where every TextView's text is followed by '|'; the "||" after the
		// plate is an empty visible text. bookedInDays 3 gives the date three days from today.
		return plate + "||姓名：|" + name + "|电话：|" + mobile + "|下单时间：|" + created + "|预约时间：|" + LocalDate.now().plusDays(bookedInDays) + "|";
	}

	private static HomePageForManager bookingsTab() {
		// Adviser "adv1" (type 0); settle after the tap lets the bookings fragment's first
		// requests return.
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		home.findViewById(R.id.rl_subscribe).performClick();
		settle();
		return home;
	}

	@Test
	public void listsShowOpenAndHandledBookings() {
		HomePageForManager home = bookingsTab();
		View untreated = SubscribeForManagerUntreated.getInstance().getView();
		assertEquals("共有10条预约请求，2条未处理|", shownText(untreated.findViewById(R.id.tv_tip)));
		List<String> open = rows(untreated);
		assertEquals(2, open.size());
		assertEquals(row("粤AC444T", "陈静", "13712340004", TODAY, 3), open.get(0));
		assertEquals(row("粤AG970R", "张伟", "13712340001", TODAY, 1), open.get(1));

		// The call icon starts a dial intent carrying the row's mobile number, so the user
		// confirms the call.
		row(untreated, 1).findViewById(R.id.img_call).performClick();
		Intent dial = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13712340001", dial.getDataString());

		// tv_center_right switches to the handled tab.
		home.subscribe.getView().findViewById(R.id.tv_center_right).performClick();
		settle();
		View treated = SubscribeForManagerTreated.getInstance().getView();
		assertEquals(8, rows(treated).size());
		// All 8 handled rows are already loaded, so pulling past the end only toasts and adds
		// none.
		pull(list(treated), false);
		assertEquals("没有更多！", lastToast());
		assertEquals(8, rows(treated).size());
		// Handled rows get no listener on the handle icon, so a booking cannot be marked twice.
		assertFalse(row(treated, 0).findViewById(R.id.img_handle).hasOnClickListeners());
	}

	@Test
	public void markingMovesTheBookingToHandled() {
		HomePageForManager home = bookingsTab();
		View untreated = SubscribeForManagerUntreated.getInstance().getView();
		// Pulling first shows the open list is complete before the mark.
		pull(list(untreated), false);
		assertEquals("没有更多！", lastToast());
		// Marking row 0 removes it from the open list and lowers the tip's open count from 2 to 1.
		row(untreated, 0).findViewById(R.id.img_handle).performClick();
		settle();
		assertEquals(1, rows(untreated).size());
		assertTrue(rows(untreated).get(0).startsWith("粤AG970R|"));
		assertEquals("共有10条预约请求，1条未处理|", shownText(untreated.findViewById(R.id.tv_tip)));

		// Leaving for the count tab and returning shows the handled list with 9 rows, the marked
		// booking first.
		home.findViewById(R.id.rl_count).performClick();
		home.findViewById(R.id.rl_subscribe).performClick();
		settle();
		View treated = SubscribeForManagerTreated.getInstance().getView();
		assertEquals(9, rows(treated).size());
		assertEquals(row("粤AC444T", "陈静", "13712340004", TODAY, 3), rows(treated).get(0));

		// With the server down, marking fails and the retry dialog carries the network error.
		StubServer.stop();
		row(untreated, 0).findViewById(R.id.img_handle).performClick();
		settle();
		assertEquals("网络错误，请稍后再试。请重试！", dialogMessage());
	}

	@Test
	public void aFailedLoadMoreIsNeitherSkippedNorRepeated() throws Exception {
		JSONArray bookings = new JSONArray();
		// 27 bookings: 25 with a fifth field set and 2 with it null, which the asserts below count
		// as 25 handled and 2 open.
		for (int i = 0; i < 27; i++) {
			bookings.put(new JSONArray(Arrays.asList("b" + i, "m103", "-2 10:00", "1 10:00", i < 25 ? "-1 10:00" : JSONObject.NULL, "保养")));
		}
		ActionTest.serveWith("reservations", bookings);
		HomePageForManager home = bookingsTab();
		View untreated = SubscribeForManagerUntreated.getInstance().getView();
		home.subscribe.getView().findViewById(R.id.tv_center_right).performClick();
		settle();
		View treated = SubscribeForManagerTreated.getInstance().getView();
		// The first page holds 20 rows.
		assertEquals(20, rows(treated).size());
		StubServer.stop();
		// A load-more with the server down fails; once served again, the next pull brings the
		// remaining 5, giving 25, not 20 (page skipped) or 30 (page repeated).
		pull(list(treated), false);
		ActionTest.serveWith("reservations", bookings);
		pull(list(treated), false);
		assertEquals(25, rows(treated).size());

		home.subscribe.getView().findViewById(R.id.tv_center_left).performClick();
		settle();
		StubServer.stop();
		// A failed load-more on the open list followed by switching tabs away and back must still
		// leave exactly the 2 open bookings.
		pull(list(untreated), false);
		ActionTest.serveWith("reservations", bookings);
		home.subscribe.getView().findViewById(R.id.tv_center_right).performClick();
		home.subscribe.getView().findViewById(R.id.tv_center_left).performClick();
		settle();
		assertEquals(2, rows(untreated).size());
	}

	@Test
	public void bookingsByDateFilterMarkAndPickADate() {
		loginAs("adv1", 0);
		SubscribeCount screen = open(SubscribeCount.class);
		View root = screen.getWindow().getDecorView();
		assertEquals(TODAY, text(screen, R.id.tv_cagetory_time));
		// Counts read all, open, handled.
		assertEquals("3 2 1", text(screen, R.id.tv_all) + " " + text(screen, R.id.tv_untreated) + " " + text(screen, R.id.tv_treated));
		assertEquals(3, rows(root).size());
		screen.findViewById(R.id.ll_untreated).performClick();
		assertEquals(2, rows(root).size());
		screen.findViewById(R.id.ll_treated).performClick();
		assertEquals(1, rows(root).size());
		assertTrue(rows(root).get(0).startsWith("粤AC564T|"));

		// Marked in the 未处理 filter: the icon turns handled and the counts follow.
		screen.findViewById(R.id.ll_untreated).performClick();
		// The open filter stays selected, so after the mark the counts become 3 1 2 and the list
		// keeps its 1 remaining open row.
		row(root, 0).findViewById(R.id.img_handle).performClick();
		settle();
		assertEquals("3 1 2", text(screen, R.id.tv_all) + " " + text(screen, R.id.tv_untreated) + " " + text(screen, R.id.tv_treated));
		assertEquals(1, rows(root).size());

		pull(list(root), false);
		assertEquals("没有更多！", lastToast());

		// A day without bookings shows zeros and the no-data view; another day its own bookings.
		pickDate(screen, LocalDate.now().minusDays(1));
		assertEquals(LocalDate.now().minusDays(1).toString(), text(screen, R.id.tv_cagetory_time));
		assertEquals("0 0 0", text(screen, R.id.tv_all) + " " + text(screen, R.id.tv_untreated) + " " + text(screen, R.id.tv_treated));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());
		pickDate(screen, LocalDate.now().minusDays(10));
		screen.findViewById(R.id.ll_all).performClick();
		assertEquals(1, rows(root).size());
		assertTrue(rows(root).get(0).startsWith("粤AB931X||姓名：|王强|"));
	}

	private static String counts(SubscribeCount screen) {
		// Same all/open/handled form as the inline checks above.
		return text(screen, R.id.tv_all) + " " + text(screen, R.id.tv_untreated) + " " + text(screen, R.id.tv_treated);
	}

	@Test
	public void bookingsByDatePageByPage() throws Exception {
		loginAs("adv1", 0);
		// Stopping the server before opening makes that first load fail.
		StubServer.stop();
		// pageSize is set by reflection before setup so the first load, made during setup, already
		// asks for one booking a page.
		ActivityController<SubscribeCount> controller = Robolectric.buildActivity(SubscribeCount.class);
		Field size = SubscribeCount.class.getDeclaredField("pageSize");
		size.setAccessible(true);
		size.setInt(controller.get(), 1); // one booking a page, as twenty are on a busy day
		SubscribeCount screen = controller.setup().get();
		settle();
		View root = screen.getWindow().getDecorView();
		// The first load failed: pulling up, then down, loads the day.
		System.setProperty("app.server", "http://127.0.0.1:" + StubServer.start(0));
		pull(list(root), false);
		pull(list(root), true);
		// With one booking a page the counts cover only what is loaded: 1 1 0, against 3 2 1 for
		// the whole day.
		assertEquals("1 1 0", counts(screen));

		// The 未处理 filter takes in the next page's open booking.
		screen.findViewById(R.id.ll_untreated).performClick();
		pull(list(root), false);
		assertEquals(2, rows(root).size());

		// A page that failed to load is the one the next pull asks for.
		StubServer.stop();
		pull(list(root), false);
		// dialog_no dismisses the retry dialog; the next pull must then ask for the page that
		// failed, bringing the counts to 3 2 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no).performClick();
		System.setProperty("app.server", "http://127.0.0.1:" + StubServer.start(0));
		pull(list(root), false);
		assertEquals("3 2 1", counts(screen));

		// Marking, or picking a date, loads from the first page.
		row(root, 1).findViewById(R.id.img_handle).performClick();
		settle();
		assertEquals("1 1 0", counts(screen));
		assertTrue(rows(root).get(0).startsWith("粤AC444T|"));
		// After one more page is loaded, picking a date also restarts at the first page: 1 1 0
		// again.
		pull(list(root), false);
		pickDate(screen, LocalDate.now());
		assertEquals("1 1 0", counts(screen));
	}

	private static void pickDate(SubscribeCount screen, LocalDate day) {
		screen.findViewById(R.id.img_select_date).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.selectdate).getVisibility());
		((DatePicker) screen.findViewById(R.id.select_date_small_picker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		screen.findViewById(R.id.select_date_small_submit).performClick();
		settle();
		assertEquals(View.GONE, screen.findViewById(R.id.selectdate).getVisibility());
	}
}
