package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.charge.ChangeButlerActivity;
import com.elvitor.MazdaClubForSale.activity.charge.ChangeButlerListActivity;
import com.elvitor.MazdaClubForSale.activity.charge.DisagreeChangeButlerActivity;
import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.elvitor.MazdaClubForSale.fragment.ChangeButlerList;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C7–C8: the customers' requests for another adviser, and the supervisor's decision on them. */
public class ChangeButlerTest extends AppTest {

	/** The home's banner, as the supervisor taps it. */
	static ChangeButlerListActivity requests() {
		loginAs("sup1", 1);
		HomePageForCharge home = open(HomePageForCharge.class);
		home.findViewById(R.id.ll_hint).performClick();
		// follow starts what the banner tap launched; the cast fails if another screen was
		// started.
		return (ChangeButlerListActivity) follow(home);
	}

	static View listOf(ChangeButlerList page) {
		return page.getView().findViewById(R.id.listView);
	}

	static List<String> rowsOf(ChangeButlerList page) {
		return rows(((PullToRefreshListView) listOf(page)).getRefreshableView());
	}

	static ChangeButlerActivity tap(ChangeButlerListActivity list, ChangeButlerList page, int row) {
		SupervisorChatTest.tapRow(listOf(page), row);
		return (ChangeButlerActivity) follow(list);
	}

	@Test
	public void supervisorSeesPendingAndHandledRequests() {
		ChangeButlerListActivity list = requests();
		List<String> pending = rowsOf(list.noHandleView), handled = rowsOf(list.handledView);
		assertEquals(2, pending.size());
		// A pending row starts with the customer's name and ends with the current adviser and the
		// request's reason.
		assertTrue(pending.get(0), pending.get(0).startsWith("超哥|") && pending.get(0).endsWith("|当前管家：陈刚|申请原因：搬家了，想换到离新家近的服务顾问。|"));
		assertTrue(pending.get(1), pending.get(1).startsWith("强子|") && pending.get(1).contains("|当前管家：李明|"));
		assertEquals(2, handled.size());
		assertTrue(handled.get(0), handled.get(0).startsWith("敏敏|"));
		assertTrue(handled.get(1), handled.get(1).startsWith("娜娜|"));
		// tv_center_right selects the handled tab.
		list.findViewById(R.id.tv_center_right).performClick();
		assertTrue(list.findViewById(R.id.tv_center_right).isSelected());
		// Handled row 0 is a refusal: its detail shows the reason and status image and hides the
		// agree/refuse buttons.
		ChangeButlerActivity refused = tap(list, list.handledView, 0);
		assertTrue(text(refused, R.id.time).matches("\\d{4}年\\d{2}月\\d{2}日提交申请"));
		assertEquals("王芳", text(refused, R.id.name));
		assertEquals("已与管家沟通，会加快回复速度。", text(refused, R.id.disReason));
		assertEquals(View.VISIBLE, refused.findViewById(R.id.imageStatus).getVisibility());
		assertEquals(View.GONE, refused.findViewById(R.id.layout_nohandle).getVisibility());
	}

	@Test
	public void supervisorAgreesToARequest() {
		ChangeButlerListActivity list = requests();
		ChangeButlerActivity request = tap(list, list.noHandleView, 0);
		assertEquals("搬家了，想换到离新家近的服务顾问。", text(request, R.id.content));
		assertEquals(View.VISIBLE, request.findViewById(R.id.layout_nohandle).getVisibility());
		// Agreeing updates the open detail at once and both lists: pending 2 to 1, handled 2 to 3
		// with this request first.
		request.findViewById(R.id.btnAgree).performClick();
		settle();
		assertEquals("处理成功", lastToast());
		assertEquals(View.GONE, request.findViewById(R.id.layout_nohandle).getVisibility());
		assertEquals(View.VISIBLE, request.findViewById(R.id.imageStatus).getVisibility());
		assertEquals(1, rowsOf(list.noHandleView).size());
		List<String> handled = rowsOf(list.handledView);
		assertEquals(3, handled.size());
		assertTrue(handled.get(0), handled.get(0).startsWith("超哥|"));
	}

	@Test
	public void refusingNeedsAReasonThenShowsIt() {
		ChangeButlerListActivity list = requests();
		ChangeButlerActivity request = tap(list, list.noHandleView, 1);
		request.findViewById(R.id.btnDisagree).performClick();
		// Paused by hand as when the refusal screen covers it; after the resume below the detail
		// shows the new reason, so it refreshes on resume.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(request);
		Activity refuse = follow(request);
		assertTrue(refuse instanceof DisagreeChangeButlerActivity);
		// An empty reason only toasts, and the refusal screen stays open.
		refuse.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请先填写拒绝该申请的原因", lastToast());
		assertFalse(refuse.isFinishing());
		((EditText) refuse.findViewById(R.id.edReason)).setText("管家周末也可联系。");
		refuse.findViewById(R.id.btnSubmit).performClick();
		settle();
		assertEquals("处理成功", lastToast());
		assertTrue(refuse.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(request);
		assertEquals("管家周末也可联系。", text(request, R.id.disReason));
		assertEquals(View.GONE, request.findViewById(R.id.layout_nohandle).getVisibility());
		// the lists change only when pulled again
		assertEquals(2, rowsOf(list.noHandleView).size());
		// Pulling down refreshes the pending list, dropping the refused request.
		pull(listOf(list.noHandleView), true);
		assertEquals(1, rowsOf(list.noHandleView).size());
	}

	@Test
	public void noPendingRequestHidesTheBannersAndShowsNoData() throws Exception {
		for (String apply : new String[]{"a1", "a2"}) {
			// Both pending requests, a1 and a2, are audited on the server with the supervisor's
			// token RSA-encoded then URL-encoded; the test goes on only if each reply contains
			// 10000.
			String reply = SupervisorChatTest.post("/app/manage/adviser/applyAudit", "type=1&applyID=" + apply
					+ "&token=" + java.net.URLEncoder.encode(RSA.encoder("sup1"), "UTF-8"));
			assertTrue(reply, reply.contains("10000"));
		}
		loginAs("sup1", 1);
		HomePageForCharge home = open(HomePageForCharge.class);
		// With nothing pending the banner is hidden on the home and on the bookings tab, so the
		// list is opened directly.
		assertEquals(View.GONE, home.findViewById(R.id.ll_hint).getVisibility());
		home.findViewById(R.id.rl_subscribe).performClick();
		settle();
		assertEquals(View.GONE, home.subscribe.getView().findViewById(R.id.ll_hint).getVisibility());
		ChangeButlerListActivity list = open(ChangeButlerListActivity.class);
		assertEquals(0, rowsOf(list.noHandleView).size());
		assertEquals(View.VISIBLE, list.noHandleView.getView().findViewById(R.id.no_data).getVisibility());
		assertEquals(4, rowsOf(list.handledView).size());
	}
}
