package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.cmd.DataSave;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every job test shares: the server stand-in, started afresh from its data file on a free
 * loopback port for each test with app.server pointing at it, and the host's part of running
 * screens (letting time pass, following started activities).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		StubServer.stop();
		System.setProperty("app.server", "http://127.0.0.1:" + StubServer.start(0));
		// DataSave keeps the first test's context, so the stored login would pass on to the next test.
		DataSave.getInstance().clearData("loginInfo");
	}

	@After
	public void stopServer() throws Exception {
		EMChatManager.getInstance().logout();
		// The next test is a fresh start of the app: the chat SDK's singleton forgets the listeners
		// of this test's application and screens.
		for (String listeners : new String[] {"connectionListeners", "eventListeners"}) {
			java.lang.reflect.Field field = EMChatManager.class.getDeclaredField(listeners);
			field.setAccessible(true);
			((java.util.List<?>) field.get(EMChatManager.getInstance())).clear();
		}
		StubServer.stop();
	}

	/** Stores a login as LoginActivity does: token and local user type (0 adviser, 1 supervisor). */
	protected static void loginAs(String token, int userType) {
		ApplicationHelper.setToken(token);
		ApplicationHelper.setUserType(userType);
	}

	/** Lets the server answer and the main looper run what arrived, for about the given time. */
	protected static void settle(long millis) {
		for (long waited = 0; waited < millis; waited += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	protected static void settle() {
		settle(1500);
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent());
	}

	/** Starts a screen as Android would and waits for its first replies. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** The next screen the app started, started in its turn, or null. */
	protected static Activity follow(Activity from) {
		Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			Activity activity = controller.setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A user's pull on a pull-to-refresh list: down past its top, or up past its end. */
	protected static void pull(View pullList, boolean down) {
		ListView list = ((PullToRefreshListView) pullList).getRefreshableView();
		for (int i = 0; i < 30; i++) {
			list.scrollListBy(down ? -400 : 400);
		}
		settle(200);
		float y = pullList.getHeight() / 2f, dy = down ? 300 : -300;
		long t = SystemClock.uptimeMillis();
		pullList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		pullList.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + dy / 10, 0));
		pullList.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		pullList.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y + dy, 0));
		settle();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the retry dialog (ClspDialog) on screen, the latest one. */
	protected static String dialogMessage() {
		java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.dialog_ok) != null) {
				return ((TextView) shown.get(i).findViewById(R.id.dialog_message)).getText().toString();
			}
		}
		return null;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text shown in a list row or view tree, one string, to assert on what the user sees. */
	protected static String shownText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The rows a list shows, each as its shown text (header and footer rows left out). */
	protected static java.util.List<String> rows(ListView list) {
		java.util.List<String> rows = new java.util.ArrayList<>();
		android.widget.ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(shownText(adapter.getView(i, null, list)));
		}
		return rows;
	}
}
