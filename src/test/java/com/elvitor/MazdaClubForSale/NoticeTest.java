/*
 * Checks the notices screen: its list, reading one notice, the where filter and the empty state,
 * plus the unread count in the personal centre. notices() turns each row into its first field,
 * with a star when the row holds the 未读 marker, so order and read state compare in one list. The
 * count test uses MaintainTest.maintainTab and hands the closed notice screen's result back to the
 * home so the centre recounts.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.activity.HomePageForManager;
import com.elvitor.MazdaClubForSale.activity.Notice;
import com.elvitor.MazdaClubForSale.views.ClspAlert;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B5 notices: the list (all, system or activity ones), reading one, and the unread count in the centre. */
public class NoticeTest extends AppTest {

	/** Each row as its title, with "*" when it is marked unread. */
	private static List<String> notices(Activity notice) {
		List<String> out = new ArrayList<>();
		for (String row : rows((ListView) notice.findViewById(R.id.my_listview))) {
			// split takes a regex, so the pipe is escaped; a row "A|未读|…" becomes "A*".
			out.add(row.split("\\|")[0] + (row.contains("|未读|") ? "*" : ""));
		}
		return out;
	}

	@Test
	public void adviserReadsANoticeAndTheUnreadCountFalls() {
		loginAs("adv1", 0);
		HomePageForManager home = open(HomePageForManager.class);
		View tab = MaintainTest.maintainTab(home);
		assertEquals("3", MaintainTest.shown(tab, R.id.tv_notice_tip));
		tab.findViewById(R.id.rl_notice).performClick();
		Activity notice = follow(home);
		assertEquals("通知", text(notice, R.id.text_title));
		assertEquals(Arrays.asList("客户预约提醒*", "系统维护通知*", "年终置换补贴*", "冬季免费检测活动开始", "账号安全提示"), notices(notice));

		ListView list = (ListView) notice.findViewById(R.id.my_listview);
		// Clicking position 1, the second notice, shows its content in the alert and clears only
		// that row's star.
		list.performItemClick(list.getChildAt(1), 1, 1);
		settle();
		assertEquals("本周日凌晨2:00-4:00系统维护，期间暂停服务。",
				((TextView) ClspAlert.getInstance().dlg.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals(Arrays.asList("客户预约提醒*", "系统维护通知", "年终置换补贴*", "冬季免费检测活动开始", "账号安全提示"), notices(notice));

		notice.findViewById(R.id.btn_left).performClick();
		// The result is passed as RESULT_CANCELED with no data, yet the centre still recounts and
		// shows 2.
		shadowOf(home).receiveResult(notice.getIntent(), Activity.RESULT_CANCELED, null);
		settle();
		assertEquals("2", MaintainTest.shown(tab, R.id.tv_notice_tip));
	}

	@Test
	public void wherePicksSystemOrActivityNoticesAndNoneShowsNoData() throws Exception {
		// adv2 has its own read state, so the stars differ from adv1's list.
		loginAs("adv2", 0);
		// where 0 selects system notices and where 1 activity notices, and the title changes to
		// match.
		Activity system = open(Notice.class, new Intent().putExtra("where", 0));
		assertEquals("系统通知", text(system, R.id.text_title));
		assertEquals(Arrays.asList("客户预约提醒*", "系统维护通知", "账号安全提示"), notices(system));
		Activity action = open(Notice.class, new Intent().putExtra("where", 1));
		assertEquals("活动通知", text(action, R.id.text_title));
		assertEquals(Arrays.asList("年终置换补贴*", "冬季免费检测活动开始*"), notices(action));
		assertEquals(View.GONE, action.findViewById(R.id.no_data).getVisibility());

		// The stub server now answers notices with an empty array, so the screen shows the no-data
		// view.
		ActionTest.serveWith("notices", new JSONArray());
		Activity none = open(Notice.class);
		assertEquals(0, notices(none).size());
		assertTrue(none.findViewById(R.id.no_data).isShown());
	}
}
