/*
 * Shows one butler's reservation statistics for a chosen date range: a ring chart, total and
 * overdue-untreated counts, and an average timely-handling rate. onCreate lays out the screen,
 * then findViews wires two date pickers, seeds the range with last week and fires both requests.
 * Each date pick rewrites start or end and calls getInfo again, which on success stores the parsed
 * bean and restarts the ring animation from zero. getAvg runs once and fills only the average
 * text. The static imagePath and butlerName are read here but never assigned by this class.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.bean.CountListBean;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.TimeUtils;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.utils.mLoad;
import com.elvitor.MazdaClubForSale.views.RingView;
import com.elvitor.MazdaClubForSale.views.SelectDateSmall;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 按时间查看管家预约统计（逾期未处理-环状图）
 * 
 */
public class SubscribeCountChargeByTimeActivity extends BaseActivity {
	/**
	 * Intent extra key; getInfo and getAvg both read the butler id under it and close the screen
	 * when it is empty.
	 */
	public static final String BUTLER_ID = "butlerId";
	/**
	 * Passed as the request tag for the range request; the average request uses TAG2, so the two
	 * carry different tags.
	 */
	private static final String TAG = "SubscribeCountChargeByTimeActivity";
	private static final String TAG2 = "SubscribeCountChargeByTimeActivity2";
	private String butlerId;

	private ImageView image;
	private TextView name;
	private TextView avg;

	private TextView total;
	private TextView untreated;

	/**
	 * Current ring angle; reset to 0 on each successful getInfo and raised by one per animation
	 * step in displayPercent.
	 */
	float percent = 0;
	RingView ringView;
	/**
	 * Latest parsed range result; null until the first getInfo succeeds, and read by every
	 * animation step.
	 */
	CountListBean bean;
	TextView dateStart;
	TextView dateEnd;
	public static String imagePath;
	public static String butlerName;
	SelectDateSmall selectDateSmall;
	TextView selectDateStart;
	TextView selectDateEnd;
	/**
	 * Range sent as startTime and endTime; initDate seeds both with last week, and each picker
	 * overwrites one of them.
	 */
	private String start;
	private String end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_subscribe_count_charge_by_time,
				getString(R.string.title_activity_subscribe_count_charge_by_time), true);
		findViews();
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()),
				getString(R.string.title_activity_subscribe_count_charge_by_time));
	}

	private void findViews() {
		image = (ImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		avg = (TextView) findViewById(R.id.content);
		total = (TextView) findViewById(R.id.total);
		untreated = (TextView) findViewById(R.id.untreated);
		ringView = (RingView) findViewById(R.id.ringView);
		selectDateSmall = (SelectDateSmall) findViewById(R.id.selectDateSmall);
		selectDateStart = (TextView) findViewById(R.id.tv_time_select_start);
		selectDateEnd = (TextView) findViewById(R.id.tv_time_select_end);
		dateStart = (TextView) findViewById(R.id.tv_time_start);
		dateEnd = (TextView) findViewById(R.id.tv_time_end);
		selectDateStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectDateSmall.showTodayIsMax(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// The picker's Chinese-format date is parsed and reformatted into the
						// short request format, while the label below keeps the Chinese text.
						start = DateUtils.getDateToStringSmall(DateUtils.getStringToDateSmallChina(selectDateSmall
								.getDateForChinal()));

						dateStart.setText(selectDateSmall.getDateForChinal());
						selectDateSmall.dismiss();
						// Refetches at once with the new start and the unchanged end.
						getInfo();
					}
				});
			}
		});
		selectDateEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectDateSmall.showTodayIsMax(new View.OnClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(View arg0) {
						end = DateUtils.getDateToStringSmall(DateUtils.getStringToDateSmallChina(selectDateSmall
								.getDateForChinal()));
						dateEnd.setText(selectDateSmall.getDateForChinal());
						selectDateSmall.dismiss();
						getInfo();
					}
				});
			}
		});
		// initDate must run before getInfo so start and end are set when the first request is
		// built.
		initDate();
		getInfo();
		getAvg();
		// Avatar URL is the server host followed by the static imagePath.
		mLoad.getInstance().imageLoader.displayImage("http://203.0.113.10" + imagePath, image, mLoad.getInstance().options);
		name.setText(butlerName);
	}

	private void initDate() {
		start = TimeUtils.getMondayOfLastWeek();
		end = TimeUtils.getSundayOfLastWeek();
		dateStart.setText(TimeUtils.getMondayOfLastWeekChinese());
		dateEnd.setText(TimeUtils.getSundayOfLastWeekChinese());
	}

	/**
	 * Each step is posted 10 ms ahead; it adds 1 to percent, redraws the ring labelled with
	 * bean.getPercent() plus "%", and reposts itself while percent is below
	 * bean.getPercentSmall(). Example: if getPercentSmall() returns 25, the ring is redrawn 25
	 * times over about 250 ms and stops at 25.
	 */
	private void displayPercent() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				percent++;
				ringView.setAngle(percent, bean.getPercent() + "%");
				if (percent < bean.getPercentSmall()) {
					displayPercent();
				}
			}
		}, 10);
	}

	private void getInfo() {
		// The id is read again on each call; an empty id closes the activity before any request is
		// sent.
		butlerId = getIntent().getStringExtra(BUTLER_ID);
		if (ApplicationHelper.isEmpty(butlerId)) {
			finish();
			return;
		}
		HashMap<String, String> map = new HashMap<>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("adviserID", butlerId);
		map.put("startTime", start);
		map.put("endTime", end);
		VolleyHelper.postWithCircle(TAG, "http://203.0.113.10/app/manage/stat/reser/detail/timeBucket", map, new VolleyListener(
				this) {
			@Override
			public void success(JSONObject result) {
				if (AnalyzeJson.isSuccess(result)) {
					bean = AnalyzeJson.analyzeSubscribeCountListByTime(result);
					// Resets the angle so the animation for the new range starts from zero.
					percent = 0;

					// Counts are cast to int, so any fraction is dropped from the labels.
					total.setText("全部消息 " + (int) bean.getTotal());
					untreated.setText("逾期未处理 " + (int) bean.getUntreated());
					displayPercent();
				} else {
					ToastUtil.showToast(context, AnalyzeJson.getMessage(result));
				}
			}

			@Override
			public void error(String error) {
				ToastUtil.showToast(context, error);
			}
		}, true);
	}

	private void getAvg() {
		// No date range is sent, so the average does not follow the picked dates; it is fetched
		// only once, from findViews.
		butlerId = getIntent().getStringExtra(BUTLER_ID);
		if (ApplicationHelper.isEmpty(butlerId)) {
			finish();
			return;
		}
		HashMap<String, String> map = new HashMap<>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("adviserID", butlerId);
		VolleyHelper.post(TAG2, "http://203.0.113.10/app/manage/stat/reser/avg", map, new VolleyListener(this) {
			@Override
			public void success(JSONObject result) {
				if (AnalyzeJson.isSuccess(result)) {
					// Uses the first element of the data array; when there is none the label shows
					// only its prefix.
					JSONObject avgRate = AnalyzeJson.getData(result).optJSONObject(0);
					avg.setText("平均及时处理率" + (avgRate == null ? "" : avgRate.optString("timeRate")));
				} else {
					ToastUtil.showToast(context, "获取平均及时处理率失败：" + AnalyzeJson.getMessage(result));
				}
			}

			@Override
			public void error(String error) {
				ToastUtil.showToast(context, "获取平均及时处理率失败：" + error);
			}
		});
	}
}
