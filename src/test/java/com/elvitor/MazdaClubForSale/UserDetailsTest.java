/*
 * Robolectric checks of the customer profile screen, reached by tapping a row in a customer list.
 * Signed in as adv1, the test checks the shown fields and that the call button starts a dial
 * intent with the mobile number. Signed in as sup1 and opening adv2's customer count list, it
 * checks that the profile opens with a name but the call button is gone.
 */
package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvitor.MazdaClubForSale.activity.UserDetails;
import com.elvitor.MazdaClubForSale.activity.UserList;
import com.elvitor.MazdaClubForSale.activity.charge.UserCountListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B6 a customer's profile: the adviser may call the customer, the supervisor only reads. */
public class UserDetailsTest extends AppTest {

	/**
	 * Clicks position 1 (id 1) of the inner ListView, passing child 1 as the clicked view. It
	 * returns what follow gives for the screen, which both tests treat as the newly opened
	 * activity.
	 */
	private static Activity tapFirstRow(Activity screen, int listId) {
		ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		list.performItemClick(list.getChildAt(1), 1, 1);
		return follow(screen);
	}

	@Test
	public void adviserOpensACustomerFromHisListAndCallsHim() {
		loginAs("adv1", 0);
		Activity details = tapFirstRow(open(UserList.class), R.id.my_listview);
		assertTrue(details instanceof UserDetails);
		assertEquals("客户资料", text(details, R.id.text_title));
		assertEquals("陈静", text(details, R.id.tv_user_name));
		assertEquals("车牌号：粤AC444T", text(details, R.id.tv_user_plate));
		assertEquals("车系：星悦 1.5L 舒适型", text(details, R.id.tv_user_series));
		assertEquals("电话：13712340004", text(details, R.id.tv_user_mobile));
		View call = details.findViewById(R.id.btn_call);
		assertEquals(View.VISIBLE, call.getVisibility());
		call.performClick();
		// ACTION_DIAL only opens the dialer with the number filled in; the number is the shown
		// mobile with a "tel:" prefix.
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13712340004", dial.getDataString());
	}

	@Test
	public void supervisorSeesTheCustomerWithoutTheCallAction() {
		loginAs("sup1", 1);
		Activity details = tapFirstRow(open(UserCountListActivity.class,
				new Intent().putExtra(UserCountListActivity.BUTLER_ID, "adv2")), R.id.listView);
		assertTrue(details instanceof UserDetails);
		// The "m2" prefix ties the opened customer to adviser adv2, whose id was passed as
		// BUTLER_ID.
		assertTrue(details.getIntent().getStringExtra("memberID").startsWith("m2"));
		assertTrue(text(details, R.id.tv_user_name).length() > 0);
		// The call button must be GONE for the supervisor, not merely invisible.
		assertEquals(View.GONE, details.findViewById(R.id.btn_call).getVisibility());
	}
}
