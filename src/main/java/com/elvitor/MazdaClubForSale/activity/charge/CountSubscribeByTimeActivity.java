/*
 * Shows subscription counts for a chosen date range as a list fetched from the server. The
 * startTime and endTime fields are the shared state: initDate fills them with last week's range,
 * and either date picker replaces one of them after checking its order against the other. Each
 * accepted change, and each start of the screen, calls getInfo. getInfo posts the range and, on
 * success, swaps in the parsed rows and refreshes the adapter; on any failure it offers a dialog
 * whose button repeats the same request.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.CountNormalAdapter;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.CountNormalBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.TimeUtils;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.ClspDialog;
import com.elvitor.MazdaClubForSale.views.SelectDateSmall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CountSubscribeByTimeActivity extends BaseActivity {
	private final static String TAG = "CountSubscribeByTimeActivity";
	TextView selectDateStart;
	TextView selectDateEnd;

	TextView dateStart;
	TextView dateEnd;

	ListView listView;

	/**
	 * Replaced by a newly parsed list on each successful response, which is then passed to the
	 * adapter through refresh.
	 */
	List<CountNormalBean> list = new ArrayList<CountNormalBean>();
	CountNormalAdapter adapter;

	SelectDateSmall selectDateSmall;

	/**
	 * Set by initDate before the first request, then changed only by an accepted picker choice;
	 * both values are compared with TimeUtils.isBigger and sent unchanged as request parameters.
	 */
	private String startTime, endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_count_chat_by_time, getString(R.string.title_activity_count_subscribe_by_time), true);
		findViews();
		UserBehaviorCount.AccessPage(getApplicationContext(),
				DateUtils.getDateToString(System.currentTimeMillis()),
				getString(R.string.title_activity_count_subscribe_by_time));
	}

	private void findViews() {
		selectDateSmall = (SelectDateSmall) findViewById(R.id.selectDateSmall);
		selectDateStart = (TextView) findViewById(R.id.tv_time_select_start);
		selectDateEnd = (TextView) findViewById(R.id.tv_time_select_end);
		dateStart = (TextView) findViewById(R.id.tv_time_start);
		dateEnd = (TextView) findViewById(R.id.tv_time_end);
		listView = (ListView) findViewById(R.id.listView);
		// The adapter starts with the empty list and only shows rows after getInfo succeeds.
		adapter = new CountNormalAdapter(this, list,
				SubscribeCountChargeActivity.class);
		listView.setAdapter(adapter);
		selectDateStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectDateSmall.showTodayIsMax(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The picker's display string is parsed and reformatted into the compact
						// form, so it matches endTime for the comparison and for the request.
						String start = DateUtils
								.getDateToStringSmall(DateUtils
										.getStringToDateSmallChina(selectDateSmall
												.getDateForChinal()));
						// A start later than the current end is rejected with a toast and the
						// picker stays open; otherwise the field and label are updated, the picker
						// closes and the list reloads.
						if (TimeUtils.isBigger(start, endTime)) {
							ToastUtil.showToast(CountSubscribeByTimeActivity.this, "开始时间应该先于结束时间");
						} else {
							startTime = start;
							dateStart.setText(selectDateSmall.getDateForChinal());
							selectDateSmall.dismiss();
							getInfo(true);
						}
					}
				});

			}
		});
		selectDateEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectDateSmall.showTodayIsMax(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View arg0) {
						// Same conversion as for the start date, so both ends of the range share
						// one format.
						String end = DateUtils
								.getDateToStringSmall(DateUtils
										.getStringToDateSmallChina(selectDateSmall
												.getDateForChinal()));
						// The mirror check: an end earlier than startTime is refused, leaving
						// endTime and its label unchanged.
						if (TimeUtils.isBigger(startTime, end)) {
							ToastUtil.showToast(CountSubscribeByTimeActivity.this, "结束时间应该后于开始时间");
						} else {
							endTime = end;
							dateEnd.setText(selectDateSmall.getDateForChinal());
							selectDateSmall.dismiss();
							getInfo(true);
						}
					}
				});
			}

		});

		// Must run before getInfo and before any picker click, because startTime and endTime hold
		// no value until it sets them.
		initDate();

		getInfo(true);
	}

	// Default range is last week, Monday to Sunday
	private void initDate() {
		// The machine-format values go into the fields, and the matching display-format strings go
		// into the labels.
		startTime = TimeUtils.getMondayOfLastWeek();
		endTime = TimeUtils.getSundayOfLastWeek();
		dateStart.setText(TimeUtils.getMondayOfLastWeekChinese());
		dateEnd.setText(TimeUtils.getSundayOfLastWeekChinese());
	}

	private void getInfo(boolean needCircle) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The token is encoded with RSA.encoder on every call, including each retry.
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("type", "5");
		map.put("startTime", startTime);
		map.put("endTime", endTime);

		VolleyHelper.post(TAG,
				"http://203.0.113.10/app/manage/stat/reser", map, new VolleyListener(this) {

                    @Override
                    public void success(JSONObject result) {
                        // Two failure paths exist: a response that arrives but fails isSuccess
                        // shows the server's message, while transport errors come through error;
                        // both offer the same retry.
                        if (AnalyzeJson.isSuccess(result)) {
                            list = AnalyzeJson.analyzeCountNormals(result);
                            adapter.refresh(list);
                        } else {
                            // The retry button closes the shared dialog instance and calls getInfo
                            // again with whatever range the fields hold at that moment.
                            ClspDialog.getInstance().show(
                                    context,
                                    AnalyzeJson.getMessage(result) + "是否重试？",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            ClspDialog.getInstance().dismiss();
                                            getInfo(true);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void error(String error) {
                        // The error text is shown with the retry prompt; retrying sends a new
                        // request with the current range.
                        ClspDialog.getInstance().show(context,
                                error + "是否重试？", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        ClspDialog.getInstance().dismiss();
                                        getInfo(true);
                                    }
                                });
                    }
                });
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open date picker; only when none is showing does it finish the
		// activity.
		if (selectDateSmall.isShow()) {
			selectDateSmall.dismiss();
		} else {
			finish();
		}
	}
}
