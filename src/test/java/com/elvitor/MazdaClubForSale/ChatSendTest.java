/*
 * Covers each way the adviser sends a chat message: text, a reminder from the traffic tip list, a
 * picture, a location, a video and a voice clip. Each check compares what the customer's side
 * fetches from the carrier with the bubbles shown. The chat never runs the camera, gallery, map or
 * video picker itself: each test takes the intent the chat started, builds the target screen or
 * skips it, and passes a result back with receiveResult. The file helper writes files of a set
 * size where the app expects a photo, picked image, video or clip. VideoStore answers media
 * queries with one fixed row, and hold drives the talk button with raw touch events.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.util.VoiceRecorder;
import com.elvitor.MazdaClubForSale.activity.BaiduMapActivity;
import com.elvitor.MazdaClubForSale.activity.ExclusiveButlerActivity;
import com.elvitor.MazdaClubForSale.activity.ImageGridActivity;
import com.elvitor.MazdaClubForSale.activity.TrafficTip;
import com.elvitor.MazdaClubForSale.sql.SqliteManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static com.elvitor.MazdaClubForSale.ChatTest.bubbles;
import static com.elvitor.MazdaClubForSale.ChatTest.customerReceives;
import static com.elvitor.MazdaClubForSale.ChatTest.customerSays;
import static com.elvitor.MazdaClubForSale.ChatTest.openChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CH2–CH6: the adviser sends a text, a picture, a location, a video and a voice message. */
public class ChatSendTest extends AppTest {

	/**
	 * mkdirs runs first so the write works when the folder does not exist yet; an existing file of
	 * the same name is truncated and rewritten.
	 */
	private static File file(File dir, String name, int size) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	@Test
	public void textIsSentStoredHandledAndClearsTheField() throws Exception {
		customerSays("m101", "在吗");
		ExclusiveButlerActivity chat = openChat("m101", "张伟");
		SqliteManager sql = new SqliteManager(chat);
		// The customer's message starts unhandled; the reply sent below brings the count to 0.
		assertEquals(1, sql.getNoHandleNumber("m101"));
		// With the field empty, the send is refused with a toast.
		chat.findViewById(R.id.btnSend).performClick();
		assertEquals("不能发送空消息", lastToast());

		EditText field = (EditText) chat.findViewById(R.id.edMessage);
		field.setText("在的，请问有什么可以帮您？");
		chat.findViewById(R.id.btnSend).performClick();
		// The field is already empty before settle runs, so it is cleared on the click itself, not
		// when the send completes.
		assertEquals("", field.getText().toString());
		settle(2000);
		List<String> shown = bubbles(chat);
		assertEquals(shown.toString(), 2, shown.size());
		assertTrue(shown.get(1), shown.get(1).contains("在的，请问有什么可以帮您？"));
		assertEquals(0, sql.getNoHandleNumber("m101"));
		JSONObject got = customerReceives("m101").getJSONObject(0);
		assertEquals("adv1", got.getString("from"));
		assertEquals("在的，请问有什么可以帮您？", got.getString("text"));

		// With the server stopped, the send fails with a retry dialog and the bubble count stays
		// at 2, so the failed message does not appear in the list.
		server.StubServer.stop();
		field.setText("还在吗");
		chat.findViewById(R.id.btnSend).performClick();
		settle(500);
		assertEquals("网络错误，是否重试？", dialogMessage());
		assertEquals(2, bubbles(chat).size());
	}

	@Test
	public void reminderMessageIsSentOnceConnected() throws Exception {
		loginAs("adv1", 0);
		TrafficTip tip = open(TrafficTip.class, new Intent().putExtra("memberID", "m104"));
		ListView list = (ListView) tip.findViewById(R.id.my_listview);
		// The message icon on the first reminder row opens the chat; once connected, the chat
		// sends the reminder text, which addresses the customer by name.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_msg).performClick();
		settle();
		ExclusiveButlerActivity chat = (ExclusiveButlerActivity) follow(tip);
		settle(2500);
		JSONArray got = customerReceives("m104");
		assertEquals(1, got.length());
		assertTrue(got.toString(), got.getJSONObject(0).getString("text").startsWith("尊敬的陈静"));
		assertTrue(bubbles(chat).get(0).contains("尊敬的陈静"));
	}

	@Test
	public void pictureFromCameraOrGallery() throws Exception {
		ExclusiveButlerActivity chat = openChat("m103", "王强");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		chat.findViewById(R.id.btn_take_picture).performClick();
		assertEquals(chat.getString(R.string.sd_card_does_not_exist), lastToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chat.findViewById(R.id.btn_take_picture).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The chat chooses the photo path and passes it in EXTRA_OUTPUT, so the test writes a
		// 2048-byte file there before returning RESULT_OK.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		file(new File(photo.getPath()).getParentFile(), new File(photo.getPath()).getName(), 2048);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		settle(2000);

		chat.findViewById(R.id.btn_picture).performClick();
		Intent gallery = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The picked URI points at a file that does not exist, which gives the cant_find_pictures
		// toast.
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(chat.getCacheDir(), "gone.jpg"))));
		settle();
		assertEquals(chat.getString(R.string.cant_find_pictures), lastToast());
		File picked = file(chat.getCacheDir(), "car.jpg", 1024);
		chat.findViewById(R.id.btn_picture).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		settle(2000);

		JSONArray got = customerReceives("m103");
		// Two messages were sent, the camera photo and car.jpg; the missing gone.jpg added none,
		// and the second message has type image.
		assertEquals(2, got.length());
		assertEquals("image", got.getJSONObject(1).getString("type"));
		List<String> shown = bubbles(chat);
		assertEquals(2, shown.size());
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) chat.findViewById(R.id.listView)).getRefreshableView();
		View bubble = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.item_picture).getVisibility());
	}

	@Test
	public void locationFromTheMapScreen() throws Exception {
		ExclusiveButlerActivity chat = openChat("m105", "刘洋");
		chat.findViewById(R.id.btn_location).performClick();
		Intent toMap = shadowOf(chat).getNextStartedActivity();
		assertEquals(BaiduMapActivity.class.getName(), toMap.getComponent().getClassName());
		// A result carrying only a latitude gives the unable_to_get_loaction toast, and no
		// location is sent for it.
		shadowOf(chat).receiveResult(toMap, Activity.RESULT_OK, new Intent().putExtra("latitude", 39.9));
		assertEquals(chat.getString(R.string.unable_to_get_loaction), lastToast());

		// The map screen is built from the very intent the chat started, so its result can be fed
		// back against the same request.
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, toMap).setup().get();
		settle();
		assertEquals("北京市东城区东长安街", text(map, R.id.tv_address));
		map.findViewById(R.id.btn_send_location).performClick();
		assertTrue(map.isFinishing());
		// The map's own result code and intent go back to the chat, as the system would deliver
		// them after finish.
		shadowOf(chat).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		settle(2000);
		JSONObject got = customerReceives("m105").getJSONObject(0);
		assertEquals("location", got.getString("type"));
		assertEquals("北京市东城区东长安街", got.getString("address"));
		assertTrue(bubbles(chat).get(0).contains("[位置] 北京市东城区东长安街"));
	}

	/** The phone's media store, holding one video. */
	public static class VideoStore extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; query puts it in the DATA column of
		 * its row.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA });
			cursor.addRow(new Object[] { 1, "试驾", 8000, 4096, path });
			return cursor;
		}

		/**
		 * The type and write operations return null or 0 and store nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void videoFromTheVideoPicker() throws Exception {
		ExclusiveButlerActivity chat = openChat("m101", "张伟");
		chat.findViewById(R.id.btn_video).performClick();
		Intent toGrid = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), toGrid.getComponent().getClassName());
		// A path to a file that does not exist sends no video: the customer still has nothing to
		// fetch.
		shadowOf(chat).receiveResult(toGrid, Activity.RESULT_OK,
				new Intent().putExtra("path", new File(chat.getCacheDir(), "gone.mp4").getPath()).putExtra("dur", 3000));
		settle();
		assertEquals(0, customerReceives("m101").length());

		VideoStore.path = file(chat.getCacheDir(), "drive.mp4", 4096).getPath();
		// Registers VideoStore under the media authority, so queries on MediaStore URIs reach it.
		Robolectric.setupContentProvider(VideoStore.class, "media");
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, toGrid).setup().get();
		GridView videos = (GridView) grid.findViewById(R.id.grid_video);
		// The row shows the title, then the 8000 ms duration as 00:08.
		assertEquals("试驾|00:08|", shownText(videos.getAdapter().getView(0, null, videos)));
		videos.performItemClick(null, 0, 0);
		assertTrue(grid.isFinishing());
		shadowOf(chat).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		settle(2000);
		JSONObject got = customerReceives("m101").getJSONObject(0);
		assertEquals("video", got.getString("type"));
		// The length is sent in seconds: 8000 ms becomes 8.
		assertEquals(8, got.getInt("length"));
		assertTrue(got.has("thumbUrl"));
		assertEquals(1, bubbles(chat).size());
	}

	private static void touch(View button, int action, float y) {
		// Both event times are the current uptime and x stays at 10; only y varies, and a negative
		// y lies above the button's top edge.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		button.dispatchTouchEvent(event);
		// Returns the event to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}

	/** Holds the talk button; the recorder here writes nothing, so the test puts bytes in the clip when asked. */
	private static void hold(ExclusiveButlerActivity chat, View button, long millis, boolean speak, float releaseY) throws Exception {
		touch(button, MotionEvent.ACTION_DOWN, 10);
		if (speak) {
			// The recorder field is private, so reflection reads it to learn the path of the clip
			// being recorded.
			Field recorder = ExclusiveButlerActivity.class.getDeclaredField("voiceRecorder");
			recorder.setAccessible(true);
			File clip = new File(((VoiceRecorder) recorder.get(chat)).getVoiceFilePath());
			file(clip.getParentFile(), clip.getName(), 800);
		}
		// A negative y first moves the finger above the button, which changes the label to 松开取消,
		// and the release then happens there.
		if (releaseY < 0) {
			touch(button, MotionEvent.ACTION_MOVE, releaseY);
			assertEquals("松开取消", ((Button) button).getText().toString());
		}
		// Real time has to pass for the recorded length: 100 ms is too short, and 2100 ms gives a
		// length of 2.
		Thread.sleep(millis);
		touch(button, MotionEvent.ACTION_UP, releaseY);
	}

	@Test
	public void voiceHeldReleasedCancelledOrTooShort() throws Exception {
		ExclusiveButlerActivity chat = openChat("m104", "陈静");
		// Voice mode shows the talk button and hides the text field.
		chat.findViewById(R.id.btnVoice).performClick();
		View talk = chat.findViewById(R.id.btnSendVoice);
		assertEquals(View.VISIBLE, talk.getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.edMessage).getVisibility());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With no card mounted, pressing the talk button stops at a toast.
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		assertEquals(chat.getString(R.string.Send_voice_need_sdcard_support), lastToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		hold(chat, talk, 100, true, 10);
		assertEquals(chat.getString(R.string.The_recording_time_is_too_short), lastToast());
		// Held long enough but with nothing written to the clip file, it reports
		// Recording_without_permission.
		hold(chat, talk, 1200, false, 10);
		assertEquals(chat.getString(R.string.Recording_without_permission), lastToast());
		// Released above the button, the recording is cancelled and the label returns to 按住录音.
		hold(chat, talk, 1200, true, -50);
		assertEquals("按住录音", ((Button) talk).getText().toString());
		// A gesture taken over by the screen (cancel) ends the recording as a release does.
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		touch(talk, MotionEvent.ACTION_CANCEL, 10);
		// After the cancel event, the recording overlay is hidden and the wake lock released; none
		// of the attempts so far reached the customer.
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.recording_container).getVisibility());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		settle(1000);
		assertEquals(0, customerReceives("m104").length());

		hold(chat, talk, 2100, true, 10);
		settle(2000);
		JSONObject got = customerReceives("m104").getJSONObject(0);
		assertEquals("voice", got.getString("type"));
		// 2100 ms gives 2 both in the sent length and in the bubble's 2" label.
		assertEquals(2, got.getInt("length"));
		List<String> shown = bubbles(chat);
		assertEquals(1, shown.size());
		assertTrue(shown.get(0), shown.get(0).contains("2\""));
	}
}
