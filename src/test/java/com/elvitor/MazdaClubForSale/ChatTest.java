/*
 * Tests opening a chat and receiving messages, and holds the helpers that the other chat tests
 * share for the customer's side. im posts a URL-encoded form to the server named by the app.server
 * property and returns the data array of its JSON reply; customerSays and customerReceives wrap
 * it, openChat signs in as adv1 and opens the chat for one customer, and bubbles and inbox read
 * list rows. The tests cover the background notification and inbox, which live messages an open
 * chat takes, losing and regaining the chat server, a login on another device, and the content
 * observer that an open chat registers and removes.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.elvitor.MazdaClubForSale.activity.ExclusiveButlerActivity;
import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.LoginActivity;
import com.elvitor.MazdaClubForSale.activity.TrafficTip;
import com.elvitor.MazdaClubForSale.activity.UserDetails;
import com.elvitor.MazdaClubForSale.fragment.ChatForManagerTreated;
import com.elvitor.MazdaClubForSale.fragment.ChatForManagerUntreated;
import com.elvitor.MazdaClubForSale.sql.SqliteManager;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CH1 opening a chat and P2 messages arriving in the background; helpers for the customer's side. */
public class ChatTest extends AppTest {

	/** The customer's side: POSTs a form to the server's chat carrier (/im/send, /im/fetch). */
	static JSONArray im(String path, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments come as name, value, name, value; only the values are URL-encoded, no & goes
		// before the first pair, and an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		// The base URL is read on every call, so tests that restart StubServer on a new port and
		// reset app.server are picked up at once.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.server") + path).openConnection();
		// With output enabled, writing the body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			// Copies the whole reply body; InputStream.transferTo needs Java 9 or later.
			in.transferTo(body);
		}
		// A reply without a data array throws JSONException.
		return new JSONObject(body.toString("UTF-8")).getJSONArray("data");
	}

	/** A customer sends the adviser adv1 a text. */
	static void customerSays(String member, String text) throws Exception {
		im("/im/send", "from", member, "to", "adv1", "type", "txt", "text", text);
	}

	/** What the adviser sent the customer, as the customer's app fetches it. */
	static JSONArray customerReceives(String member) throws Exception {
		return im("/im/fetch", "user", member);
	}

	/** Opens the chat with a customer of adv1 as an inbox row does. */
	static ExclusiveButlerActivity openChat(String member, String name) {
		loginAs("adv1", 0);
		// The chat takes its customer id, name and avatar path from these static values, so they
		// are set before the activity is opened.
		ExclusiveButlerActivity.setValue(member, name, "/upload/avatar/" + member + ".png");
		ExclusiveButlerActivity chat = open(ExclusiveButlerActivity.class);
		settle(2000);
		return chat;
	}

	static List<String> bubbles(ExclusiveButlerActivity chat) {
		// The bubbles are the rows of the refreshable ListView inside the pull-to-refresh view.
		return rows(((PullToRefreshListView) chat.findViewById(R.id.listView)).getRefreshableView());
	}

	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives an empty string when there is no dialog or the latest one is dismissed, so
		// contains() checks fail with a message instead of throwing.
		return dialog != null && dialog.isShowing() ? shownText(dialog.getWindow().getDecorView()) : "";
	}

	static ListView inbox(boolean untreated) {
		// Reads the static instance of the untreated or treated tab fragment; if that tab has not
		// been created, this throws NullPointerException.
		View tab = untreated ? ChatForManagerUntreated.instance.getView() : ChatForManagerTreated.instance.getView();
		return ((PullToRefreshListView) tab.findViewById(R.id.my_listview)).getRefreshableView();
	}

	@Test
	public void backgroundMessageNotifiesFillsInboxAndOpensChat() throws Exception {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		settle(2000);
		customerSays("m101", "我的车什么时候能保养？");
		// The message arrives while the home screen is open, not a chat, so it becomes a
		// notification whose tap intent targets HomePageForManager.
		settle(3500);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("收到新消息", shown.get(0).tickerText.toString());
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(HomePageForManager.class.getName(), tap.getComponent().getClassName());

		assertEquals(1, new SqliteManager(home).getNoHandleNumber("m101"));
		List<String> rows = rows(inbox(true));
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("张伟") && rows.get(0).contains("我的车什么时候能保养？"));

		// Position 1 because the inbox list has one row ahead of the first customer.
		inbox(true).performItemClick(null, 1, 1);
		ExclusiveButlerActivity chat = (ExclusiveButlerActivity) follow(home);
		settle(1500);
		assertEquals("张伟", chat.tvTitle.getText().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_bottom).getVisibility());
		assertTrue(bubbles(chat).toString(), bubbles(chat).get(0).contains("我的车什么时候能保养？"));
		// The reminder hint stays hidden for m101, unlike m104 in the next test.
		assertEquals(View.GONE, chat.findViewById(R.id.ll_hint).getVisibility());
	}

	@Test
	public void openChatTakesLiveMessagesOfItsCustomerOnlyAndLeadsOn() throws Exception {
		ExclusiveButlerActivity chat = openChat("m104", "陈静");
		customerSays("m104", "到店了");
		// A message for another customer arrives at the same time as m104's.
		customerSays("m103", "在吗");
		settle(3500);
		List<String> shown = bubbles(chat);
		// Only m104's message becomes a bubble; m103's is stored as unhandled with no image path,
		// and no notification is shown while the chat is open.
		assertEquals(shown.toString(), 1, shown.size());
		assertTrue(shown.get(0), shown.get(0).contains("到店了"));
		SqliteManager sql = new SqliteManager(chat);
		assertEquals(1, sql.getNoHandleNumber("m104"));
		assertEquals(1, sql.getNoHandleNumber("m103"));
		assertEquals(null, sql.queryByUserId("m103").getImagePath());
		NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// m104 has a pending reminder: the hint bar opens TrafficTip and the title bar's right
		// button opens UserDetails, both with memberID m104.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_hint).getVisibility());
		assertEquals("该用户有未处理的车务提醒，点击处理", text(chat, R.id.tv_hint));
		chat.findViewById(R.id.tv_hint).performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(TrafficTip.class.getName(), next.getComponent().getClassName());
		assertEquals("m104", next.getStringExtra("memberID"));
		chat.btnRight.performClick();
		next = shadowOf(chat).getNextStartedActivity();
		assertEquals(UserDetails.class.getName(), next.getComponent().getClassName());
		assertEquals("m104", next.getStringExtra("memberID"));

		chat.findViewById(R.id.btnMore).performClick();
		settle(500);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_btn_container).getVisibility());
		// Back while the more-panel is open closes the panel and keeps the activity.
		chat.onBackPressed();
		assertEquals(View.GONE, chat.findViewById(R.id.ll_btn_container).getVisibility());
		assertFalse(chat.isFinishing());
	}

	@Test
	public void chatServerLossAndLoginElsewhere() throws Exception {
		// With the server stopped before openChat, the chat-server login fails, the input bar is
		// hidden and a retry is offered; the server restarts on a free port (0) and app.server is
		// updated before OK is clicked.
		server.StubServer.stop();
		ExclusiveButlerActivity chat = openChat("m101", "张伟");
		assertTrue(dialogText(), dialogText().contains("登录聊天服务器失败，是否重试？"));
		assertEquals(View.GONE, chat.findViewById(R.id.layout_bottom).getVisibility());
		System.setProperty("app.server", "http://127.0.0.1:" + server.StubServer.start(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		settle(2000);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_bottom).getVisibility());

		server.StubServer.stop();
		// Losing the server after connecting shows a waiting dialog; the bar comes back after the
		// restart without any click.
		settle(3500);
		assertTrue(dialogText(), dialogText().contains("等待网络连接..."));
		assertEquals(View.GONE, chat.findViewById(R.id.layout_bottom).getVisibility());
		System.setProperty("app.server", "http://127.0.0.1:" + server.StubServer.start(0));
		settle(3500);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_bottom).getVisibility());

		// Session end code -1014 gives the other-device dialog, whose OK clears the token and
		// starts LoginActivity; with -1023 below, the same message's button finishes the chat
		// instead.
		EMChatManager.getInstance().endSession(-1014);
		settle(300);
		assertTrue(dialogText(), dialogText().contains("账号在其他设备登录") && dialogText().contains("重新登录"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertEquals(null, ApplicationHelper.getToken());
		assertEquals(LoginActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		loginAs("adv1", 0);
		EMChatManager.getInstance().endSession(-1023);
		settle(300);
		assertTrue(dialogText(), dialogText().contains("账号在其他设备登录"));
		com.elvitor.MazdaClubForSale.views.ClspAlert.getInstance().btn_ok.performClick();
		assertTrue(chat.isFinishing());
	}

	@Test
	public void chatWatchesItsMessagesOnceUntilClosed() throws Exception {
		loginAs("adv1", 0);
		ExclusiveButlerActivity.setValue("m104", "陈静", "/upload/avatar/m104.png");
		// Built through a controller so the test can drive pause, stop and destroy itself.
		ActivityController<ExclusiveButlerActivity> controller = Robolectric.buildActivity(ExclusiveButlerActivity.class).setup();
		settle(2000);
		customerSays("m104", "到店了");
		customerSays("m104", "在吗");
		settle(3500);
		assertEquals(2, bubbles(controller.get()).size());
		// After two messages arrive, exactly one observer is registered on this URI, and destroy
		// removes it.
		Uri messages = Uri.parse("content://com.elvitor.MazdaClubForUser");
		assertEquals(1, shadowOf(controller.get().getContentResolver()).getContentObservers(messages).size());
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(controller.get().getContentResolver()).getContentObservers(messages).size());
	}
}
