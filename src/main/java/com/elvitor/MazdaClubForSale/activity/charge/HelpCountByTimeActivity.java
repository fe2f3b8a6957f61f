/*
 * Shows one butler's rescue statistics for a chosen date range: the total count, the count overdue
 * and not handled, and a ring that animates up to the handled percentage, plus the average
 * timely-handling rate. The range starts as last week's Monday to Sunday. Choosing either end
 * sends a new request at once and keeps the other end as it was. A successful reply stores bean
 * and resets percent to zero, then displayPercent moves the ring forward on a 10 ms timer.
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
 * 【救援量】统计绩效之按照日期区间查询界面
 */
public class HelpCountByTimeActivity extends BaseActivity {
	private static final String TAG = "SubscribeCountChargeByTimeActivity";
	private static final String TAG2 = "SubscribeCountChargeByTimeActivity2";

	public static final String BUTLER_ID = "butlerId";
	/**
	 * Sent as startTime, in the form DateUtils.getDateToStringSmall produces; end is sent as
	 * endTime in the same form.
	 */
	private String start;// 开始日期
	private String end;// 结束日期
	// 实体类
	CountListBean bean;
	// 基本View
	private ImageView image;
	private TextView name, avg, total, untreated;
	RingView ringView;
	SelectDateSmall selectDateSmall;
	TextView selectDateStart;
	TextView selectDateEnd;
	TextView dateStart;
	TextView dateEnd;

	// 处理信息
	float percent = 0F;// 当前的角度百分比，因为有动画所以每次显示角度

	/** 管家头像路径与名称 */
	public static String imagePath;
	public static String butlerName;
	private String butlerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_help_count_by_time, getString(R.string.title_activity_help_count_by_time), true);

		findViews();

		// 统计，进入界面
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils
				.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_subscribe_count_charge_by_time));
	}

	/** 绘制基本布局 */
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
			public void onClick(View view) {
				selectDateSmall.showTodayIsMax(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Changes the picker's Chinese-format date into the request form, then
						// sends a new request with the current end date.
						start = DateUtils.getDateToStringSmall(DateUtils.getStringToDateSmallChina(selectDateSmall
								.getDateForChinal()));
						dateStart.setText(selectDateSmall.getDateForChinal());
						selectDateSmall.dismiss();
						getInfo();
					}
				});
			}
		});
		selectDateEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectDateSmall.showTodayIsMax(new View.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View view) {
						// Same conversion for the end date; the new request keeps the current
						// start date.
						end = DateUtils.getDateToStringSmall(DateUtils.getStringToDateSmallChina(selectDateSmall
								.getDateForChinal()));
						dateEnd.setText(selectDateSmall.getDateForChinal());
						selectDateSmall.dismiss();
						getInfo();
					}
				});
			}
		});

		// 管家相关
		initDate();
		getInfo();
		getAvg();
		mLoad.getInstance().imageLoader.displayImage("http://203.0.113.10" + imagePath, image, mLoad.getInstance().options);
		name.setText(butlerName);
	}

	/** 初始化时间 */
	private void initDate() {
		start = TimeUtils.getMondayOfLastWeek();
		end = TimeUtils.getSundayOfLastWeek();
		dateStart.setText(TimeUtils.getMondayOfLastWeekChinese());
		dateEnd.setText(TimeUtils.getSundayOfLastWeekChinese());
	}

	/** 显示动态百分比 */
	private void displayPercent() {
		// Each tick after 10 ms adds one to percent, redraws the ring with bean's percent label,
		// and posts itself again while percent is below getPercentSmall. Example: 42.5 stops after
		// the tick that reaches 43, about 43 ticks.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				percent += 1;
				ringView.setAngle(percent, bean.getPercent() + "%");
				if (percent < bean.getPercentSmall()) {
					displayPercent();
				}
			}
		}, 10);
	}

	/** 获取统计信息 */
	private void getInfo() {
		// Closes the screen when the intent has no butler id; otherwise it queries the chosen
		// range for that id.
		butlerId = getIntent().getStringExtra(BUTLER_ID);
		if (ApplicationHelper.isEmpty(butlerId)) {
			finish();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("adviserID", butlerId);
		map.put("startTime", start);
		map.put("endTime", end);
		VolleyHelper.postWithCircle(TAG, "http://203.0.113.10/app/manage/stat/rescue/detail/timeBucket", map, new VolleyListener(
				this) {

			@Override
			public void success(JSONObject result) {
				if (AnalyzeJson.isSuccess(result)) {
					bean = AnalyzeJson.analyzeSubscribeCountListByTime(result);
					// The reset makes the ring animate from zero again for each new range.
					percent = 0;
					// The totals are cast to int for display.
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

	/** 获取平均及时处理率 */
	private void getAvg() {
		butlerId = getIntent().getStringExtra(BUTLER_ID);
		if (ApplicationHelper.isEmpty(butlerId)) {
			finish();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("adviserID", butlerId);
		VolleyHelper.post(TAG2, "http://203.0.113.10/app/manage/stat/rescue/avg", map, new VolleyListener(this) {

			@Override
			public void success(JSONObject result) {
				if (AnalyzeJson.isSuccess(result)) {
					// Reads the first element of the data array; if it is missing, the label gets
					// no value after its text.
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
