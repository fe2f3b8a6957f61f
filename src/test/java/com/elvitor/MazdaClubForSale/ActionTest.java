/*
 * Drives the activities tab of both home screens under Robolectric against StubServer. It checks
 * the rows of the dealer page, the titles of the firm page, and what tapping a row opens: an
 * Intent for the adviser, a loaded WebView for the supervisor. It also checks paging. serveWith
 * copies stubs/server/data.json with one list replaced into a temporary file and starts the server
 * on it, so a test can empty the list or supply its own records.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.DetailWebView;
import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1 activities list (dealer / firm pages, paging) and B2 the activity's web page. */
public class ActionTest extends AppTest {

	/** Opens the activities tab of a home and returns the tab's fragment. */
	private static Fragment actionTab(Activity home) {
		// settle runs after the click so the tab has switched before fragments[2] is read.
		home.findViewById(R.id.rl_action).performClick();
		settle();
		// Both home classes keep the activities fragment at index 2 of their fragments array.
		return home instanceof HomePageForManager ? ((HomePageForManager) home).fragments[2]
				: ((HomePageForCharge) home).fragments[2];
	}

	/** The pull-to-refresh list of page 0 (dealer) or 1 (firm) of the activities tab. */
	private static PullToRefreshListView page(Fragment action, int position) {
		// FragmentPagerAdapter tags each page with "android:switcher:", the pager's id and the
		// page position, so page 0 is the dealer list and page 1 the firm list.
		Fragment page = action.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + position);
		return (PullToRefreshListView) page.getView().findViewById(R.id.my_listview);
	}

	private static View noData(PullToRefreshListView list) {
		// no_data is a sibling of the list inside its parent, not a child of the list.
		return ((View) list.getParent()).findViewById(R.id.no_data);
	}

	/** Restarts the server stand-in on data.json with one of its lists replaced. */
	static void serveWith(String key, JSONArray records) throws Exception {
		java.nio.file.Path data = java.nio.file.Paths.get("stubs/server/data.json");
		org.json.JSONObject json = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(data), "UTF-8"));
		json.put(key, records);
		java.io.File file = java.io.File.createTempFile("data", ".json");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
		// Port 0 lets start choose a free port, whose number it returns; app.server then points
		// the app at the new server.
		System.setProperty("app.server", "http://127.0.0.1:" + server.StubServer.start(0, file.getPath()));
	}

	private static String titles(PullToRefreshListView list) {
		StringBuilder out = new StringBuilder();
		for (String row : rows(list.getRefreshableView())) {
			// Keeps only the first '|'-separated field of each row, the title.
			out.append(row.split("\\|")[0]).append(';');
		}
		return out.toString();
	}

	@Test
	public void adviserSeesDealerAndFirmActivitiesAndOpensOne() {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		Fragment action = actionTab(home);
		PullToRefreshListView dealer = page(action, 0);
		// Newest start first, with the time span and the state the server gives.
		assertEquals(Arrays.asList(
				"周末试驾有礼|" + span(3, 17) + "|未开始|",
				"冬季免费检测活动|" + span(-5, 20) + "|进行中|",
				"老客户保养八折|" + span(-30, -2) + "|已结束|"), rows(dealer.getRefreshableView()));
		// tv_center_right switches the tab to its second page, the firm activities.
		action.getView().findViewById(R.id.tv_center_right).performClick();
		settle();
		assertEquals("年终置换补贴;新款 SUV 全国上市;", titles(page(action, 1)));

		ListView list = dealer.getRefreshableView();
		// Position 2 is the third row, the oldest activity, whose detail link carries
		// activityID=1.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailWebView.class.getName(), next.getComponent().getClassName());
		assertEquals("活动详情", next.getStringExtra("title"));
		assertEquals("http://203.0.113.10/app/activity/detail?activityID=1", next.getStringExtra("detail_url"));
	}

	private static String span(int from, int to) {
		// Builds "yyyy.MM.dd-yyyy.MM.dd" from day offsets around today; for example, span(3, 17)
		// runs from three days ahead to seventeen days ahead.
		java.time.format.DateTimeFormatter dots = java.time.format.DateTimeFormatter.ofPattern("yyyy.MM.dd");
		java.time.LocalDate today = java.time.LocalDate.now();
		return today.plusDays(from).format(dots) + "-" + today.plusDays(to).format(dots);
	}

	@Test
	public void supervisorOpensAnActivityPageFromTheServer() {
		loginAs("sup1", 1);
		HomePageForCharge home = open(HomePageForCharge.class);
		ListView list = page(actionTab(home), 0).getRefreshableView();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = follow(home);
		assertTrue(detail instanceof DetailWebView);
		assertEquals("活动详情", text(detail, R.id.text_title));
		WebView web = (WebView) detail.findViewById(R.id.web_detail);
		// The expected URL is built from app.server, because the page is loaded from whichever
		// server the app points at.
		assertEquals(System.getProperty("app.server") + "/app/activity/detail?activityID=3", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pagingStopsAtTheEndAndAnEmptyListShowsNoData() throws Exception {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		Fragment action = actionTab(home);
		PullToRefreshListView dealer = page(action, 0);
		// pull(list, false) asks for the next page; with only three activities nothing comes back
		// and the end toast shows.
		pull(dealer, false);
		assertEquals("已没有更多", lastToast());
		assertEquals(3, rows(dealer.getRefreshableView()).size());
		pull(dealer, true);
		assertEquals(3, rows(dealer.getRefreshableView()).size());
		assertEquals(View.GONE, noData(dealer).getVisibility());

		// Once the server returns an empty list, a refresh clears the rows and no_data becomes
		// visible.
		serveWith("activities", new JSONArray());
		pull(dealer, true);
		assertEquals(0, rows(dealer.getRefreshableView()).size());
		assertEquals(View.VISIBLE, noData(dealer).getVisibility());
	}

	@Test
	public void aFailedLoadMoreIsAskedAgainByTheNextPull() throws Exception {
		JSONArray activities = new JSONArray();
		// 25 records: the first load shows 20, which leaves 5 for the next page.
		for (int i = 0; i < 25; i++) {
			activities.put(new org.json.JSONObject().put("activityID", "a" + i).put("type", 1).put("title", "活动" + i)
					.put("picture", "/upload/activity/1.png").put("start", -1).put("end", 1).put("content", ""));
		}
		serveWith("activities", activities);
		loginAs("adv1", 0);
		PullToRefreshListView dealer = page(actionTab(open(HomePageForManager.class)), 0);
		assertEquals(20, rows(dealer.getRefreshableView()).size());
		// With the server down the load-more pull fails; after restarting, the next pull must
		// still bring the total to 25.
		server.StubServer.stop();
		pull(dealer, false);
		serveWith("activities", activities);
		pull(dealer, false);
		assertEquals(25, rows(dealer.getRefreshableView()).size());
	}
}
