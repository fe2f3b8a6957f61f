/*
 * Tests what the supervisor reads of one adviser's work. That is the adviser's conversations with
 * a link to the chat counts, a transcript paged from newest to older, the message types a
 * transcript shows, and the customers with pending reminders, read only. Messages are posted
 * straight to the server over HTTP, so they are in its records before a screen loads them. Failure
 * paths stop the server and check the toast, or the dialog that closes the screen.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.charge.ChatCountActivity;
import com.elvitor.MazdaClubForSale.activity.charge.ChatListChargeActivity;
import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.elvitor.MazdaClubForSale.activity.charge.MessageListActivity;
import com.elvitor.MazdaClubForSale.activity.charge.NeedTipActivity;
import com.elvitor.MazdaClubForSale.activity.charge.TrafficTipActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C3–C6: the supervisor reads one adviser's conversations, transcripts and pending reminders. */
public class SupervisorChatTest extends AppTest {

	/** The supervisor's home, then a tap on the adviser row at the given place (0 李明, 1 王芳, 2 陈刚). */
	static Activity adviserChats(int row) {
		loginAs("sup1", 1);
		HomePageForCharge home = open(HomePageForCharge.class);
		// The advisers' list on the home is a pull-to-refresh list too, so the row is tapped
		// through tapRow.
		tapRow(home.findViewById(R.id.listView), row);
		return follow(home);
	}

	static void tapRow(View pullList, int row) {
		ListView list = ((PullToRefreshListView) pullList).getRefreshableView();
		// ListView positions count header views first, so the position is shifted by their number
		// while the id stays the data row. With one header, row 1 is position 2.
		list.performItemClick(null, row + list.getHeaderViewsCount(), row);
	}

	/** A finger pulling the list down from its top, or up from its end, far enough to refresh. */
	@Test
	public void supervisorSeesOneAdvisersConversations() {
		Activity chats = adviserChats(0);
		assertTrue(chats instanceof ChatListChargeActivity);
		List<String> rows = rows(((PullToRefreshListView) chats.findViewById(R.id.listView)).getRefreshableView());
		assertEquals(4, rows.size());
		// Rows come in the server's order and begin with the customer's name and last message.
		assertTrue(rows.get(0), rows.get(0).startsWith("阳光刘|空调不太凉|"));
		assertTrue(rows.get(3), rows.get(3).startsWith("伟哥|大约1小时。|"));
		// The hint counts the customers with pending reminders, the same two customers the
		// reminder screen lists later.
		assertEquals("有2位用户 有未处理的车务提醒，点击查看", text(chats, R.id.tv_tip));
		chats.findViewById(R.id.btn_right2).performClick();
		Activity count = follow(chats);
		assertTrue(count instanceof ChatCountActivity);
		assertEquals("adv1", count.getIntent().getStringExtra("butlerId"));
	}

	@Test
	public void conversationsWithoutAnAdviserCloseAtOnce() {
		loginAs("sup1", 1);
		// Without an adviser id in the intent, the screen finishes as it is created.
		assertTrue(open(ChatListChargeActivity.class).isFinishing());
	}

	@Test
	public void supervisorReadsATranscriptPageByPage() {
		Activity chats = adviserChats(2);
		tapRow(chats.findViewById(R.id.listView), 1); // 雪儿 (m304), 22 lines
		Activity transcript = follow(chats);
		assertTrue(transcript instanceof MessageListActivity);
		View pullList = transcript.findViewById(R.id.listView);
		ListView list = ((PullToRefreshListView) pullList).getRefreshableView();
		List<String> rows = rows(list);
		// The first page holds 20 of the 22 lines, with the newest last.
		assertEquals(20, rows.size());
		assertTrue(rows.get(19), rows.get(19).endsWith("|好的，到店找我就行。|"));
		// Pulling down loads the two older lines on top, oldest first. The next pull finds nothing
		// more and keeps 22.
		pull(pullList, true);
		rows = rows(list);
		assertEquals(22, rows.size());
		assertTrue(rows.get(0), rows.get(0).endsWith("|仪表盘黄灯亮了|"));
		assertTrue(rows.get(1), rows.get(1).endsWith("|周末正常营业。|"));
		// incoming on the left, the adviser's replies on the right (position 0 is the list's header)
		assertEquals(0, list.getAdapter().getItemViewType(1));
		assertEquals(1, list.getAdapter().getItemViewType(2));
		pull(pullList, true);
		assertEquals(22, rows(list).size());
		transcript.findViewById(R.id.btn_right).performClick();
		// The details button passes the customer with isDisplay false. The default of true in this
		// read shows the false came from the intent.
		Intent details = org.robolectric.Shadows.shadowOf(transcript).getNextStartedActivity();
		assertEquals("m304", details.getStringExtra("memberID"));
		assertEquals(false, details.getBooleanExtra("isDisplay", true));
	}

	@Test
	public void transcriptShowsEachMessageType() throws Exception {
		// Both messages are posted before the screen opens, so they become the last two of 8 rows.
		// The voice row shows its length of 7 followed by a double quote.
		send("m204", "adv2", "type=voice&length=7&fileName=a.amr&file=AAAA");
		send("adv2", "m204", "type=video&fileName=v.mp4&file=AAAA&thumb=AAAA");
		loginAs("sup1", 1);
		Intent intent = new Intent().putExtra("butlerId", "adv2").putExtra("userId", "m204");
		ListView list = ((PullToRefreshListView) open(MessageListActivity.class, intent).findViewById(R.id.listView)).getRefreshableView();
		List<String> rows = rows(list);
		assertEquals(8, rows.size());
		assertTrue(rows.get(0), rows.get(0).endsWith("|[位置] 23.1291, 113.2644|"));
		assertTrue(rows.get(5), rows.get(5).endsWith("|大约1小时。|"));
		assertTrue(rows.get(6), rows.get(6).endsWith("|7\"|"));
		// the customer's voice on the left, the adviser's video (a picture) on the right
		assertEquals(0, list.getAdapter().getItemViewType(7));
		assertEquals(1, list.getAdapter().getItemViewType(8));
		// The video row, built fresh from the adapter at position 8, shows its picture view.
		View video = list.getAdapter().getView(8, null, list);
		assertEquals(View.VISIBLE, video.findViewById(R.id.item_picture).getVisibility());
	}

	@Test
	public void transcriptFailureIsToasted() {
		loginAs("sup1", 1);
		StubServer.stop();
		// With the server stopped, the transcript only toasts the network error.
		open(MessageListActivity.class, new Intent().putExtra("butlerId", "adv1").putExtra("userId", "m101"));
		assertEquals("网络错误，请稍后再试。", lastToast());
	}

	@Test
	public void supervisorSeesCustomersWithPendingRemindersAndTheirReminders() {
		Activity chats = adviserChats(0);
		// The hint bar opens the adviser's reminder customers, and position 1 is the second
		// customer.
		chats.findViewById(R.id.ll_hint).performClick();
		Activity customers = follow(chats);
		assertTrue(customers instanceof NeedTipActivity);
		ListView list = (ListView) customers.findViewById(R.id.my_listview);
		assertEquals("[陈静|粤AC444T 星悦 1.5L 舒适型|, 刘洋|粤AC564T 星悦 1.5L 舒适型|]", rows(list).toString());
		list.performItemClick(null, 1, 1);
		Activity tips = follow(customers);
		assertTrue(tips instanceof TrafficTipActivity);
		List<String> rows = rows((ListView) tips.findViewById(R.id.my_listview));
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("车辆：粤AC564T  星悦 1.5L 舒适型|生日："));
		assertTrue(rows.get(1), rows.get(1).startsWith("车辆：粤AC564T  星悦 1.5L 舒适型|保险到期："));
		// read-only: the call, message and handle buttons are hidden
		View row = ((ListView) tips.findViewById(R.id.my_listview)).getAdapter().getView(0, null, null);
		// Even built without a parent, the row hides its button bar.
		assertEquals(View.GONE, row.findViewById(R.id.ll_button).getVisibility());
	}

	@Test
	public void customerWithoutOpenRemindersShowsNoData() {
		loginAs("sup1", 1);
		// This screen takes both the adviser and the customer. This customer has no open
		// reminders, so the empty view shows.
		Activity tips = open(TrafficTipActivity.class, new Intent().putExtra("advId", "adv1").putExtra("memberID", "m101"));
		assertEquals(View.VISIBLE, tips.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void reminderCustomersFailureClosesTheScreen() {
		loginAs("sup1", 1);
		StubServer.stop();
		// The adviser goes in through a Bundle. The failed load shows the network-error dialog,
		// whose OK closes the screen.
		android.os.Bundle extras = new android.os.Bundle();
		extras.putString("advId", "adv1");
		Activity customers = open(NeedTipActivity.class, new Intent().putExtras(extras));
		assertEquals("网络错误，请稍后再试。请重试！", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(customers.isFinishing());
	}

	/** A chat message as the chat service carries it, so it lands in the records the supervisor reads. */
	static void send(String from, String to, String form) throws Exception {
		// The form body is the sender, the receiver and then the given fields, joined by &.
		post("/im/send", "from=" + from + "&to=" + to + "&" + form);
	}

	/** What happens elsewhere meanwhile (another user's action), posted straight to the server. */
	static String post(String path, String form) throws Exception {
		// The base URL comes from the app.server system property. Enabling output makes this a
		// POST, and the form is written as UTF-8 and closed before the response is read.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.server") + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// Any status but 200 fails the test. Otherwise the body is returned decoded as UTF-8.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
