/*
 * Tests push routing, the network-loss prompt, usage statistics posted to the stub server, and the
 * location fields from the map screen. push() feeds a payload to PushManager as if delivered,
 * settles 300 ms and returns what StartTest.started reports for the start screen. The message id
 * is "m" plus the payload length. The @After hook clears StartActivity.type, a static that typed
 * pushes set. Statistics are read from StubServer.stats, one string per request, starting with its
 * path.
 */
package com.elvitor.MazdaClubForSale;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.elvitor.MazdaClubForSale.activity.BaiduMapActivity;
import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.NeedTipUser;
import com.elvitor.MazdaClubForSale.activity.Notice;
import com.elvitor.MazdaClubForSale.activity.StartActivity;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.elvitor.MazdaClubForSale.servers.mService;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1 push routing, P3 network-loss prompt, P4 usage time, P5 usage statistics, P6 device location. */
public class PushTest extends AppTest {

	@After
	public void noPushedScreen() {
		// type is static, so it is reset to keep one test's pushed screen type from reaching the
		// next test.
		StartActivity.type = 0;
	}

	private static List<Intent> push(StartActivity running, String payload) {
		// For {"msgType":1} the length is 13, which gives message id m13, the id the feedback
		// check looks for.
		PushManager.getInstance().receive(running.getApplication(), "t1", "m" + payload.length(), payload.getBytes());
		settle(300);
		return StartTest.started(running);
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void pushWhileRunningOpensTheScreenOfItsType() {
		ApplicationHelper.setOpened();
		loginAs("adv1", 0);
		StartActivity start = StartTest.launch();
		StartTest.started(start);
		List<Intent> opened = push(start, "{\"msgType\":1}");
		// msgType 1 opens NeedTipUser and sets type to 1. Types 2 and 3 open Notice with where 0
		// and 1. A payload without msgType goes to the manager home and resets type to 0. Non-JSON
		// starts nothing.
		assertEquals(NeedTipUser.class.getName(), screen(opened.get(0)));
		assertEquals(1, StartActivity.type);
		assertTrue(PushManager.getInstance().getFeedback().contains("t1/m13/90001"));
		opened = push(start, "{\"msgType\":2}");
		assertEquals(Notice.class.getName(), screen(opened.get(0)));
		assertEquals(0, opened.get(0).getIntExtra("where", -1));
		assertEquals(1, push(start, "{\"msgType\":3}").get(0).getIntExtra("where", -1));
		opened = push(start, "{\"title\":\"hello\"}");
		assertEquals(HomePageForManager.class.getName(), screen(opened.get(0)));
		assertEquals(0, StartActivity.type);
		assertTrue(push(start, "not json").isEmpty());
	}

	@Test
	public void pushWithTheAppClosedStartsItThenTheScreen() throws Exception {
		ApplicationHelper.setOpened();
		loginAs("adv1", 0);
		// A fresh process: no start screen has been created yet.
		java.lang.reflect.Field instance = StartActivity.class.getDeclaredField("instance");
		// The static field is reached by reflection and set to null, so no start screen counts as
		// running when the push arrives.
		instance.setAccessible(true);
		instance.set(null, null);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		PushManager.getInstance().initialize(app);
		ApplicationHelper.getPush();
		PushManager.getInstance().receive(app, "t2", "m2", "{\"msgType\":2}".getBytes());
		settle(300);
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), screen(launch));
		// The start is made from the application context, so the intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Building the activity from that launch intent and waiting two seconds lets it open the
		// home first, then the pushed Notice screen with where 0.
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		settle(2000);
		List<Intent> opened = StartTest.started(start);
		assertEquals(HomePageForManager.class.getName(), screen(opened.get(0)));
		assertEquals(Notice.class.getName(), screen(opened.get(1)));
		assertEquals(0, opened.get(1).getIntExtra("where", -1));
	}

	@Test
	public void networkLossOffersTheSettings() {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network plus the connectivity broadcast makes the home show the disconnect
		// prompt, and its OK opens the system settings.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(300);
		android.app.Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// shownText joins text with pipes, which are stripped before comparing.
		assertEquals("网络已断开，是否去设置？", shownText(prompt.findViewById(R.id.dialog_message)).replace("|", ""));
		prompt.findViewById(R.id.dialog_ok).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(home.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void customerAppTimeIsPosted() {
		ApplicationHelper.setOpened();
		loginAs("adv1", 0);
		ApplicationHelper.saveLoginInfo("guanjia1", "123456");
		StartActivity start = StartTest.launch();
		// Launching starts mService, and creating it here runs it in the test.
		assertEquals(mService.class.getName(), shadowOf(start.getApplication()).getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(mService.class).create();
		ActivityManager am = (ActivityManager) start.getSystemService(Context.ACTIVITY_SERVICE);
		// The other app stays on top for 4.5 s, then this app returns for 6 s; that switch is what
		// yields a useTime post with both start and stop times.
		shadowOf(am).setTasks(Collections.singletonList(task("com.elvitor.MazdaClubForUser")));
		settle(4500);
		shadowOf(am).setTasks(Collections.singletonList(task(start.getPackageName())));
		settle(6000);
		String posted = null;
		for (String stat : StubServer.stats)
			if (stat.startsWith("/app/act/stat/useTime"))
				posted = stat;
		assertTrue(posted, posted.contains("name=guanjia1") && posted.contains("clientType=管家端"));
		assertTrue(posted, posted.matches(".*startTime=\\d{4}-.*stopTime=\\d{4}-.*"));
	}

	private static ActivityManager.RunningTaskInfo task(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(packageName, packageName + ".Main");
		return task;
	}

	@Test
	public void launchAndTabsArePosted() {
		ApplicationHelper.setOpened();
		loginAs("sup1", 1);
		StartActivity start = StartTest.launch();
		android.app.Activity home = follow(start);
		home.findViewById(R.id.rl_count).performClick();
		settle();
		String all = String.join("\n", StubServer.stats);
		// (?s) lets .* span the newline-joined requests.
		assertTrue(all, all.matches("(?s).*/app/act/stat/briskUser \\{clientType=管家端, startAppTime=\\d{4}-.*, trench=Android, versions=1.0\\}.*"));
		assertTrue(all, all.contains("pageName=启动界面"));
		assertTrue(all, all.matches("(?s).*/app/act/stat/evtNav \\{appbarDetails=统计, .*permissions=主管.*"));
	}

	@Test
	public void locationFillsTheBean() {
		System.setProperty("location.address", "广州市天河区天河路 88 号");
		System.setProperty("location.city", "广州市");
		// The location values come from system properties, cleared in finally so later tests do
		// not see them.
		System.setProperty("location.latitude", "23.1356");
		try {
			BaiduMapActivity map = open(BaiduMapActivity.class);
			assertEquals("广州市天河区天河路 88 号", text(map, R.id.tv_address));
			assertEquals("广州市天河区天河路 88 号", MyApplication.locationBean.getAddress());
			assertEquals(23.1356, MyApplication.locationBean.getLatitude(), 1e-9);
		} finally {
			System.clearProperty("location.address");
			System.clearProperty("location.city");
			System.clearProperty("location.latitude");
		}
	}
}
