/*
 * Tests the start screen: the guide on first open, routing by the stored login and role, and the
 * extra screen a push type opens over the home. Each launch builds the start screen and advances
 * the clock 2000 ms before the screens it started are read. The push type is a static field on the
 * start screen, so it is reset after each test.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.LoginActivity;
import com.elvitor.MazdaClubForSale.activity.NeedTipUser;
import com.elvitor.MazdaClubForSale.activity.Notice;
import com.elvitor.MazdaClubForSale.activity.StartActivity;
import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1: the launch, the guide on first open, and the routing to login, a home, and a pushed screen. */
public class StartTest extends AppTest {

	@After
	public void noPushedScreen() {
		// Static state outlives the test. A type left set would make later launches open a pushed
		// screen.
		StartActivity.type = 0;
	}

	/**
	 * Also used by SettingTest, which launches the start screen the same way.
	 */
	static StartActivity launch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		settle(2000);
		return start;
	}

	@Test
	public void firstOpenShowsGuideThenLogin() {
		StartActivity start = launch();
		assertEquals(View.VISIBLE, start.findViewById(R.id.start).getVisibility());
		// On first open the guide waits for a tap: nothing has been started after the 2000 ms.
		assertNull(shadowOf(start.getApplication()).peekNextStartedActivity());
		start.findViewById(R.id.start).performClick();
		assertTrue(follow(start) instanceof LoginActivity);
		assertFalse(ApplicationHelper.isFirstOpen());
	}

	@Test
	public void laterOpenRoutesByStoredLogin() {
		// Once the app has been opened, the guide stays hidden and routing is automatic. No stored
		// login leads to login. The adviser goes to the adviser home with alias adv1 and the
		// adviser tag. The supervisor goes to the supervisor home with the charge tag.
		ApplicationHelper.setOpened();
		StartActivity start = launch();
		assertEquals(View.GONE, start.findViewById(R.id.start).getVisibility());
		assertTrue(follow(start) instanceof LoginActivity);

		loginAs("adv1", 0);
		start = launch();
		assertTrue(follow(start) instanceof HomePageForManager);
		assertEquals("adv1", PushManager.getInstance().getAlias());
		assertEquals(Arrays.asList("adviser"), PushManager.getInstance().getTags());

		loginAs("sup1", 1);
		start = launch();
		assertTrue(follow(start) instanceof HomePageForCharge);
		assertEquals(Arrays.asList("charge"), PushManager.getInstance().getTags());
	}

	/** The screens a launch started, in order (Robolectric hands back the latest first). */
	static List<Intent> started(Activity from) {
		List<Intent> started = new ArrayList<>();
		// Pops queued screens until none is left, inserting each at the front so the list ends in
		// launch order. The queue is empty afterwards.
		for (Intent next; (next = shadowOf(from.getApplication()).getNextStartedActivity()) != null; )
			started.add(0, next);
		return started;
	}

	@Test
	public void pushedTypeOpensItsScreenOverTheHome() {
		ApplicationHelper.setOpened();
		loginAs("adv1", 0);
		StartActivity.type = 1;
		// Type 1 starts the adviser home first and then the reminder customers over it.
		List<Intent> started = started(launch());
		assertEquals(HomePageForManager.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(NeedTipUser.class.getName(), started.get(1).getComponent().getClassName());

		StartActivity.type = 2;
		started = started(launch());
		// Type 2 opens the notices with where 0 for the adviser. Type 3 for the supervisor puts
		// where 1 on the second screen and sets the new-task flag.
		assertEquals(Notice.class.getName(), started.get(1).getComponent().getClassName());
		assertEquals(0, started.get(1).getIntExtra("where", -1));

		StartActivity.type = 3;
		loginAs("sup1", 1);
		started = started(launch());
		assertEquals(HomePageForCharge.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(1, started.get(1).getIntExtra("where", -1));
		assertTrue((started.get(1).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
