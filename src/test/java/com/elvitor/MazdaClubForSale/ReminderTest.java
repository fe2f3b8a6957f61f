/*
 * Tests the adviser's reminder screens against the stub server. It covers the list of customers
 * with pending reminders, that list's error path, and one customer's reminder list with its call,
 * handle and message buttons. Each test first logs in as an adviser. The private helpers read or
 * build rows of the list that both screens keep under the same view id. A reminder is handled
 * twice in a row, with the server stopped in between, so the second tap must be answered without a
 * request.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.ExclusiveButlerActivity;
import com.elvitor.MazdaClubForSale.activity.NeedTipUser;
import com.elvitor.MazdaClubForSale.activity.TrafficTip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M4 the customers with pending vehicle reminders and M5 working one customer's reminders. */
public class ReminderTest extends AppTest {

	/**
	 * Both reminder screens keep their list under the same view id, so one helper reads the rows
	 * of either screen.
	 */
	private static List<String> rows(Activity screen) {
		return rows((ListView) screen.findViewById(R.id.my_listview));
	}

	/**
	 * Asks the adapter for a newly built view of item i rather than a child on screen, so the row
	 * exists even if it was never laid out. Taps on it reach the listeners the adapter attached.
	 */
	private static View row(Activity screen, int i) {
		ListView list = (ListView) screen.findViewById(R.id.my_listview);
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * The customer goes in the memberID extra, the same key the first test checks after a tap on
	 * the customer list.
	 */
	private static TrafficTip reminders(String member) {
		return open(TrafficTip.class, new Intent().putExtra("memberID", member));
	}

	@Test
	public void customersWithRemindersLeadToTheirReminders() {
		loginAs("adv1", 0);
		NeedTipUser users = open(NeedTipUser.class);
		// Two customers, in the server's order, each shown as name then plate and model. The tap
		// at position 1 picks the second customer, whose member id the opened screen must carry.
		assertEquals("[陈静|粤AC444T 星悦 1.5L 舒适型|, 刘洋|粤AC564T 星悦 1.5L 舒适型|]", rows(users).toString());
		((ListView) users.findViewById(R.id.my_listview)).performItemClick(null, 1, 1);
		Activity tips = follow(users);
		assertTrue(tips instanceof TrafficTip);
		assertEquals("m105", tips.getIntent().getStringExtra("memberID"));
		assertEquals(2, rows(tips).size());
	}

	@Test
	public void errorDialogOkClosesTheCustomerList() {
		loginAs("adv1", 0);
		// With the server stopped the load fails: the dialog carries the network error, the empty
		// view shows, and the dialog's OK button closes the screen.
		StubServer.stop();
		NeedTipUser users = open(NeedTipUser.class);
		assertEquals("网络错误，请稍后再试。请重试！", dialogMessage());
		assertEquals(View.VISIBLE, users.findViewById(R.id.no_data).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(users.isFinishing());
	}

	@Test
	public void callHandleAndMessageACustomer() throws Exception {
		loginAs("adv1", 0);
		TrafficTip tips = reminders("m104");
		List<String> shown = rows(tips);
		assertEquals(2, shown.size());
		// The regex fixes only the date's shape, four, two and two digits, because the due date
		// moves with the clock.
		assertTrue(shown.get(0), shown.get(0).matches("车辆：粤AC444T  星悦 1.5L 舒适型\\|保养到期：\\d{4}-\\d\\d-\\d\\d\\|"));
		assertTrue(shown.get(1), shown.get(1).startsWith("车辆：粤AC444T  星悦 1.5L 舒适型|保险到期："));

		row(tips, 0).findViewById(R.id.img_call).performClick();
		// The call button hands the number to the dialer with the DIAL action and a tel: URI
		// instead of calling it.
		Intent dial = shadowOf(tips.getApplication()).getNextStartedActivity();
		assertEquals("android.intent.action.DIAL", dial.getAction());
		assertEquals("tel:13712340004", dial.getDataString());

		// The same row view is kept so the second tap below reaches the same listener, which must
		// know this reminder is already handled.
		View handled = row(tips, 0);
		handled.findViewById(R.id.img_handle).performClick();
		settle();
		assertEquals("处理提醒成功", lastToast());
		// Again on the same row: told so, and no request goes out (none could: the server is down).
		Dialog before = ShadowDialog.getLatestDialog();
		StubServer.stop();
		handled.findViewById(R.id.img_handle).performClick();
		settle();
		assertEquals("已成功处理", lastToast());
		// The latest dialog is still the earlier one, so the repeated tap raised no network-error
		// dialog.
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void messageOpensTheChatWhichSendsTheReminderText() throws Exception {
		loginAs("adv1", 0);
		TrafficTip tips = reminders("m104");
		// Row 1 is the insurance reminder. Its message button opens the chat with that customer
		// and sets the chat screen's static user id.
		row(tips, 1).findViewById(R.id.img_msg).performClick();
		settle();
		Intent next = shadowOf(tips.getApplication()).getNextStartedActivity();
		assertEquals(ExclusiveButlerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("m104", ExclusiveButlerActivity.userId);
		ActivityController<ExclusiveButlerActivity> chat = Robolectric.buildActivity(ExclusiveButlerActivity.class, next).setup();
		// Advances the clock 3500 ms so the opened chat can send the reminder text before the
		// customer's inbox is read.
		settle(3500);
		String received = ChatTest.customerReceives("m104").toString();
		assertTrue(received, received.contains("尊敬的陈静，您的爱车粤AC444T的保险将于"));
		// Pauses, stops and destroys the chat screen so it does not outlive this test.
		chat.pause().stop().destroy();

		// m101's reminders are all handled: the no-data view.
		assertEquals(View.VISIBLE, reminders("m101").findViewById(R.id.no_data).getVisibility());
	}
}
