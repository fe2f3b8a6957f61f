package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.activity.UserDetails;
import com.elvitor.MazdaClubForSale.activity.UserList;
import com.elvitor.MazdaClubForSale.views.MyLetterListView;
import com.elvitor.MazdaClubForSale.views.SearchBox;
import com.elvitor.MazdaClubForSale.views.SearchHistory;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M11 the adviser's customers: A–Z list and side bar, server-side search, paging, details. */
public class CustomerListTest extends AppTest {

	private static final String[] ALL = {"C|陈静|粤AC444T 星悦 1.5L 舒适型|", "L|刘洋|粤AC564T 星悦 1.5L 舒适型|",
			"W|王强|粤AB931X 星悦 2.0L 豪华型|", "Z|张伟|粤AG970R 星途 SUV 2.0L 两驱|"};

	private static List<String> rows(Activity screen) {
		return rows(((PullToRefreshListView) screen.findViewById(R.id.my_listview)).getRefreshableView());
	}

	private static void search(UserList screen, String text) {
		SearchBox box = (SearchBox) screen.findViewById(R.id.searchBox);
		box.getSearchBox().requestFocus();
		box.setSearchString(text);
		box.getSearchBtn().performClick();
		settle();
	}

	@Test
	public void customersByLetterWithSideBarAndDetails() throws Exception {
		loginAs("adv1", 0);
		ActivityController<UserList> controller = Robolectric.buildActivity(UserList.class).setup();
		settle();
		UserList screen = controller.get();
		assertEquals(java.util.Arrays.asList(ALL), rows(screen));

		// A letter touched on the side bar shows that letter over the list until the finger lifts.
		MyLetterListView bar = (MyLetterListView) screen.findViewById(R.id.letterListView);
		assertEquals(View.VISIBLE, bar.getVisibility());
		Field field = UserList.class.getDeclaredField("overlay");
		field.setAccessible(true);
		TextView overlay = (TextView) field.get(screen);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 4, 0));
		assertEquals("W", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, bar.getHeight() * 2.5f / 4, 0));
		assertEquals(View.GONE, overlay.getVisibility());

		pull((PullToRefreshListView) screen.findViewById(R.id.my_listview), false);
		assertEquals("没有更多！", lastToast());
		assertEquals(4, rows(screen).size());

		((PullToRefreshListView) screen.findViewById(R.id.my_listview)).getRefreshableView().performItemClick(null, 3, 3);
		Activity details = follow(screen);
		assertTrue(details instanceof UserDetails);
		assertEquals("m103", details.getIntent().getStringExtra("memberID"));
		// Back from the details, the list reloads as it was.
		details.finish();
		controller.pause().resume();
		settle();
		assertEquals(java.util.Arrays.asList(ALL), rows(screen));
	}

	@Test
	public void searchAsksTheServerAndBlankCancels() {
		loginAs("adv1", 0);
		UserList screen = open(UserList.class);
		search(screen, "王");
		assertEquals("[" + ALL[2] + "]", rows(screen).toString());
		search(screen, "粤AZ");
		assertEquals(0, rows(screen).size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());

		SearchBox box = (SearchBox) screen.findViewById(R.id.searchBox);
		box.getSearchBox().requestFocus();
		assertEquals("粤AZ|王|", shownText(screen.findViewById(R.id.searchHistory)));
		box.setSearchString(" ");
		assertEquals("取消", box.getSearchBtn().getText().toString());
		box.getSearchBtn().performClick();
		settle();
		assertEquals(4, rows(screen).size());
		assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());

		// A history row puts its text back in the field, to search again.
		box.getSearchBox().requestFocus();
		((SearchHistory) screen.findViewById(R.id.searchHistory)).getChildAt(2).performClick();
		assertEquals("王", box.getSearchString());
		box.getSearchBtn().performClick();
		settle();
		assertEquals(1, rows(screen).size());
	}

	@Test
	public void pagingAfterAFailedLoadAndBackFromDetails() throws Exception {
		loginAs("adv1", 0);
		StubServer.stop();
		ActivityController<UserList> controller = Robolectric.buildActivity(UserList.class);
		Field size = UserList.class.getDeclaredField("pageSize");
		size.setAccessible(true);
		size.setInt(controller.get(), 1); // one customer a page, as twenty are in a longer list
		UserList screen = controller.setup().get();
		settle();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.my_listview);
		// The first load failed: pulling up, then down, loads the list.
		System.setProperty("app.server", "http://127.0.0.1:" + StubServer.start(0));
		pull(list, false);
		pull(list, true);
		pull(list, false);
		assertEquals("[" + ALL[0] + ", " + ALL[1] + "]", rows(screen).toString());

		// Back from the details, the list starts again at its first page, and paging goes on from there.
		controller.pause().resume();
		settle();
		pull(list, false);
		assertEquals("[" + ALL[0] + ", " + ALL[1] + "]", rows(screen).toString());

		// A page that fails to load: the retry loads it; after another failure a search shows only what it finds.
		StubServer.stop();
		pull(list, false);
		System.setProperty("app.server", "http://127.0.0.1:" + StubServer.start(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		settle();
		assertEquals(3, rows(screen).size());
		StubServer.stop();
		pull(list, false);
		System.setProperty("app.server", "http://127.0.0.1:" + StubServer.start(0));
		search(screen, "王");
		assertEquals("[" + ALL[2] + "]", rows(screen).toString());
	}
}
