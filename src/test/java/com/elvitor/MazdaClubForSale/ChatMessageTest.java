/*
 * Checks how messages sent while the adviser is signed out reach the app after login, how they
 * show in the inbox and as chat bubbles, and how history is paged. The first test posts one
 * message of each of five types through the chat carrier before login, then reads the
 * notification, the unhandled count, the inbox row and each bubble, and toggles voice playback.
 * The second writes sixty handled messages straight into the local database and pulls the list
 * down to load the older ones.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.ExclusiveButlerActivity;
import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.bean.ButlerMessageBean;
import com.elvitor.MazdaClubForSale.sql.SqliteManager;
import com.elvitor.MazdaClubForSale.utils.VoiceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static com.elvitor.MazdaClubForSale.ChatTest.bubbles;
import static com.elvitor.MazdaClubForSale.ChatTest.im;
import static com.elvitor.MazdaClubForSale.ChatTest.inbox;
import static com.elvitor.MazdaClubForSale.ChatTest.openChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CH7 the bubbles of every message type and voice playing; P2 for messages waiting while signed out; history pages. */
public class ChatMessageTest extends AppTest {

	/**
	 * Base64 of a zero-filled array of the given length, used as the file field of media messages;
	 * NO_WRAP keeps line breaks out of the encoded text.
	 */
	private static String bytes(int size) {
		return Base64.encodeToString(new byte[size], Base64.NO_WRAP);
	}

	@Test
	public void waitingMessagesOfEveryTypeShowInInboxAndAsBubbles() throws Exception {
		im("/im/send", "from", "m105", "to", "adv1", "type", "txt", "text", "您好");
		im("/im/send", "from", "m105", "to", "adv1", "type", "image", "file", bytes(600), "fileName", "a.jpg");
		im("/im/send", "from", "m105", "to", "adv1", "type", "location", "lat", "23.1", "lng", "113.3", "address", "广州市天河路");
		im("/im/send", "from", "m105", "to", "adv1", "type", "video", "length", "5", "file", bytes(900), "fileName", "v.mp4", "thumb", bytes(300));
		im("/im/send", "from", "m105", "to", "adv1", "type", "voice", "length", "3", "file", bytes(400), "fileName", "s.amr");
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		settle(2500);

		List<Notification> shown = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Five waiting messages give a single notification, whose text names the last one sent,
		// the voice message.
		assertEquals(1, shown.size());
		assertEquals("你收到一条语音消息", shadowOf(shown.get(0)).getContentText().toString());
		// All five count as unhandled for m105, while the inbox merges them into one row showing
		// the sender's name and the latest message type.
		assertEquals(5, new SqliteManager(home).getNoHandleNumber("m105"));
		List<String> rows = rows(inbox(true));
		assertTrue(rows.toString(), rows.size() == 1 && rows.get(0).contains("刘洋") && rows.get(0).contains("[语音]"));

		// Position 1 rather than 0 because the list has one row ahead of the first entry; the same
		// offset is why the adapter is asked for row + 1 below, and for position 5 to reach bubble
		// 4.
		inbox(true).performItemClick(null, 1, 1);
		ExclusiveButlerActivity chat = (ExclusiveButlerActivity) follow(home);
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.listView)).getRefreshableView();
		List<String> bubbles = bubbles(chat);
		assertEquals(bubbles.toString(), 5, bubbles.size());
		assertTrue(bubbles.get(0).contains("您好"));
		assertTrue(bubbles.get(2).contains("[位置] 广州市天河路"));
		assertTrue(bubbles.get(4).contains("3\""));
		// Bubbles 1 and 3 are the image and the video, and both show the picture view.
		int[] pictures = { 1, 3 };
		for (int row : pictures) {
			assertEquals(View.VISIBLE, list.getAdapter().getView(row + 1, null, list).findViewById(R.id.item_picture).getVisibility());
		}

		View voice = list.getAdapter().getView(5, null, list);
		ButlerMessageBean clip = (ButlerMessageBean) list.getAdapter().getItem(5);
		// The shadow player must have media info registered for the clip's path before it can
		// play: a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getVoiceFilePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		voice.findViewById(R.id.item_voice).performClick();
		assertTrue(VoiceUtils.isPlaying);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.item_voice_anim1).getVisibility());
		// A second click on the same bubble stops playback and hides the animation.
		voice.findViewById(R.id.item_voice).performClick();
		assertFalse(VoiceUtils.isPlaying);
		assertEquals(View.GONE, voice.findViewById(R.id.item_voice_anim1).getVisibility());
	}

	@Test
	public void historyShowsTheNewestPageAndPullDownAddsAnOlderOne() throws Exception {
		loginAs("adv1", 0);
		SqliteManager sql = new SqliteManager(org.robolectric.RuntimeEnvironment.getApplication());
		// Even-numbered messages are outgoing and odd ones incoming; all are marked handled, so
		// none count as unread.
		for (int i = 1; i <= 60; i++) {
			ButlerMessageBean bean = new ButlerMessageBean();
			bean.setId("h" + i);
			bean.setUserId("m103");
			bean.setMessage("第" + i + "条");
			bean.setOut(i % 2 == 0);
			bean.setHandle(true);
			bean.setTime("2026-12-01 10:00");
			sql.add(bean);
		}
		ExclusiveButlerActivity chat = openChat("m103", "王强");
		List<String> bubbles = bubbles(chat);
		// Only the newest fifty are shown at first: 60 − 50 = 10 older ones are left out, so the
		// list starts at 第11条.
		assertEquals(50, bubbles.size());
		assertTrue(bubbles.get(0).contains("第11条"));
		assertTrue(bubbles.get(49).contains("第60条"));

		PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.listView);
		// Scrolling far upward puts the list at its top, where a downward drag counts as a pull.
		pull.getRefreshableView().scrollListBy(-100000);
		settle(300);
		long t = SystemClock.uptimeMillis();
		// Down at y 20, moves to 120 and then 400, and up there: a 380-pixel drag that starts the
		// refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 120, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 400, 0));
		settle(300);
		bubbles = bubbles(chat);
		// The ten older messages are added ahead of the fifty, so the first bubble becomes 第1条.
		assertEquals(60, bubbles.size());
		assertTrue(bubbles.get(0).contains("第1条"));
	}
}
