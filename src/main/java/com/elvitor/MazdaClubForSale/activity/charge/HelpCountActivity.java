/*
 * Shows one butler's rescue counts as a paged list, with the butler id taken from an intent extra,
 * and shows an average timely-handling rate above it. The day, week and month listeners each set
 * type, url and a starting date, then reload through getInfo(true). Pulling down asks the server
 * for newer rows from the day after the first row (way "3"). Pulling up asks for older rows before
 * the last row (way "1"). Before each request the isRefresh and isTop flags are set, and the
 * success callback reads them to replace, prepend to or append to the list, then recomputes the
 * largest total that scales the adapter's bars.
 */
package com.elvitor.MazdaClubForSale.activity.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.adapter.CountListAdapter;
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
import com.elvitor.MazdaClubForSale.views.CircleDialog;
import com.elvitor.MazdaClubForSale.views.SelectCountDate;
import com.elvitor.MazdaClubForSale.views.SelectCountDateListener;
import com.elvitor.MazdaClubForSale.views.SelectDateSmall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 【救援量】统计绩效基础信息界面
 */
public class HelpCountActivity extends BaseActivity {

	private static final String TAG = "SubscribeCountChargeActivity";
	private static final String TAG2 = "SubscribeCountChargeActivity2";

	/**
	 * Sent as the pageSize parameter, so it sets how many rows each list request asks for.
	 */
	private static final int pageSize = 20;
	/**
	 * Intent extra key for the butler id; the date-range button forwards the same key to
	 * HelpCountByTimeActivity.
	 */
	public static final String BUTLER_ID = "butlerId";

	/**
	 * Static, and read once in findViews to fill the header name and to build the avatar path
	 * after the server host.
	 */
	public static String butlerName;
	public static String imagePath;
	private String butlerId;

	/**
	 * Rows the adapter shows; getInfo replaces it on refresh, puts new rows in front on pull-down
	 * and adds them at the end on pull-up.
	 */
	List<CountListBean> list = new ArrayList<CountListBean>();

	// 工具对象
	SelectCountDate selectCountDate;
	SelectDateSmall selectDateSmall;
	// 基础View
	private ImageView image;
	private TextView name, percent;
	TextView tipMiddle, tipEnd, tvDate, tvSelectDate;
	PullToRefreshListView listView;
	CountListAdapter adapter;
	// 逻辑相关
	private String type = "day";
	private String way = "1";// 1：上拉加载更早数据，3：下拉加载更新数据
	/**
	 * Sent as the time parameter; it starts at yesterday to match the day mode that is shown
	 * first.
	 */
	private String date = TimeUtils.getYestoday(TimeUtils.getDate());// 时间
	/**
	 * True means the next response replaces the list instead of being merged with it.
	 */
	private boolean isRefresh = true;// 是否为刷新
	/**
	 * Only read when isRefresh is false: true puts the rows in front of the list, false adds them
	 * at the end.
	 */
	private boolean isTop = false;// 是否为顶部追加

	/**
	 * Swapped by the mode listener among the day, week and month endpoints.
	 */
	private String url = "http://203.0.113.10/app/manage/stat/rescue/detail/day";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_help_count, getString(R.string.title_activity_help_count), true);
		// 绘制右上角
		btnRight2.setVisibility(View.VISIBLE);
		btnRight2.setText("指定日期区间");
		btnRight2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(HelpCountActivity.this, HelpCountByTimeActivity.class);
				// Forwards the same butler id, so the range screen queries the same person.
				intent.putExtra(BUTLER_ID, butlerId);
				startActivity(intent);
			}
		});
		findViews();

		// 统计，进入界面
		UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils
				.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_help_count));
	}

	/** 初始化布局内部View */
	private void findViews() {
		image = (ImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		percent = (TextView) findViewById(R.id.content);
		tipMiddle = (TextView) findViewById(R.id.tip_middle);
		tipEnd = (TextView) findViewById(R.id.tip_end);
		tvDate = (TextView) findViewById(R.id.tv_time_now);
		// Shows yesterday, matching the initial value of date.
		tvDate.setText(TimeUtils.getYestodayChina(TimeUtils.getDate()));
		tvSelectDate = (TextView) findViewById(R.id.tv_time_select);
		selectDateSmall = (SelectDateSmall) findViewById(R.id.selectDateSmall);
		tvSelectDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectDateSmall.showYesdayIsMax(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The picked date becomes the new anchor, and isRefresh makes the reply
						// replace the list instead of merging with it.
						date = selectDateSmall.getDate();
						tvDate.setText(selectDateSmall.getDateForChinal());
						selectDateSmall.dismiss();
						isRefresh = true;
						getInfo(true);
					}
				});
			}
		});
		selectCountDate = (SelectCountDate) findViewById(R.id.selectCountDate);
		selectCountDate.setSelectCountDateListener(listener);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Labels the bar scale: the end tip shows the maximum and the middle tip shows half of it.
		// The cast binds before the division, so the division is on integers: a maximum of 37.6
		// gives 37 and 18.
		adapter = new CountListAdapter(this, list) {

			@Override
			public void onMaxTotalChanged(double maxTotal) {
				tipEnd.setText(String.valueOf((int) maxTotal));
				tipMiddle.setText(String.valueOf((int) maxTotal / 2));
			}
		};

		/** 加载监听事件 */
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Starts from the day after the first row. If the list is empty, get(0) throws,
				// and date keeps its previous value.
				way = "3";
				try {
					date = TimeUtils.getTomorrow(list.get(0).getTime());
				} catch (Exception e) {
				}
				isRefresh = false;
				isTop = true;
				getInfo(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				way = "1";
				// 以列表最后一项为基准，向前取更早的数据
				switch (type) {
				case "day":
					try {
						// Steps back one day from the last row's time; if the list is empty, it
						// falls back to today.
						date = TimeUtils.getYestoday(list.get(list.size() - 1).getTime());
					} catch (Exception e) {
						date = TimeUtils.getDate();
					}
					isRefresh = false;
					isTop = false;
					getInfo(false);
					break;
				case "week":
					try {
						// Week rows hold "start~end", so only the part before "~" is used to find
						// a day in the week before.
						date = TimeUtils.getLastWeekAnyday(list.get(list.size() - 1).getTime().split("~")[0]);
					} catch (Exception e) {
						date = TimeUtils.getDate();
					}
					isRefresh = false;
					isTop = false;
					getInfo(false);
					break;
				case "month":
					try {
						// Month rows hold only year and month, so "-01" is added to make a full
						// date before stepping back a month.
						date = TimeUtils.getLastMonthAnyday(list.get(list.size() - 1).getTime() + "-01");
					} catch (Exception e) {
						date = TimeUtils.getDate();
					}
					isRefresh = false;
					isTop = false;
					getInfo(false);
					break;
				}

			}
		});
		// Day mode allows both directions, while the week and month listeners switch to pull-up
		// only.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		// A scale of 200 is used until the first response recomputes the real maximum.
		adapter.setMaxTotal(200);
		listView.setAdapter(adapter);

		// The first load shows the progress dialog, and the average request is sent alongside it
		// without waiting.
		getInfo(true);
		getAvg();
		// 管家相关
		// 绘制基础头像
		name.setText(butlerName);
		mLoad.getInstance().imageLoader.displayImage("http://203.0.113.10" + imagePath, image, mLoad.getInstance().options);
	}

	SelectCountDateListener listener = new SelectCountDateListener() {

		@Override
		public void onDaySelect(CompoundButton button, boolean isChecked) {
			// Restores the day defaults: yesterday's label, the date picker, yesterday's anchor
			// and the day endpoint.
			tvDate.setText(TimeUtils.getYestodayChina(TimeUtils.getDate()));
			tvSelectDate.setVisibility(View.VISIBLE);
			type = "day";
			// 恢复默认时间
			date = TimeUtils.getYestoday(TimeUtils.getDate());
			isRefresh = true;
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			way = "1";
			url = "http://203.0.113.10/app/manage/stat/rescue/detail/day";

			getInfo(true);
		}

		@Override
		public void onWeekSelect(CompoundButton button, boolean isChecked) {
			tvDate.setText(TimeUtils.getLastWeekChinese());
			tvSelectDate.setVisibility(View.GONE);
			type = "week";
			// 恢复默认时间
			date = TimeUtils.getYestoday(TimeUtils.getDate());
			isRefresh = true;
			// Week mode hides the date picker and allows only pull-up loading.
			listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			way = "1";
			url = "http://203.0.113.10/app/manage/stat/rescue/detail/week";

			getInfo(true);
		}

		@Override
		public void onMonthSelect(CompoundButton button, boolean isChecked) {
			tvDate.setText(TimeUtils.getThisMonthChinese());
			tvSelectDate.setVisibility(View.GONE);
			type = "month";
			// 恢复默认时间
			date = TimeUtils.getDate();
			isRefresh = true;
			listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			way = "1";
			url = "http://203.0.113.10/app/manage/stat/rescue/detail/month";

			getInfo(true);
		}
	};

	/** 发送网络获取信息 */
	private void getInfo(boolean needCircle) {
		// The butler id is read from the intent again on each call.
		butlerId = getIntent().getStringExtra(BUTLER_ID);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", RSA.encoder(ApplicationHelper.getToken()));
		map.put("adviserID", butlerId);
		map.put("pageSize", pageSize + "");
		map.put("time", date);
		map.put("way", way);
		// True for reloads the user starts by choosing a mode or date; the pull gestures pass
		// false.
		if (needCircle) {
			CircleDialog.getInstance().showDialog(this, "正在获取统计数据", true);
		}
		VolleyHelper.post(TAG, url, map, new VolleyListener(this) {

			@Override
			public void success(JSONObject result) {
				// The dialog and the pull indicator are both reset on success, and the error
				// branch does the same.
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				if (AnalyzeJson.isSuccess(result)) {
					List<CountListBean> newList = AnalyzeJson.analyzeSubscribeCount(result, type);
					// An empty page clears the shown rows only in refresh mode; the pull modes
					// keep the current rows. A toast appears either way.
					if (newList == null || newList.size() == 0) {
						if (isRefresh) {
							list = newList;
							adapter.refresh(list);
						}
						ToastUtil.showToast(context, "已无更多");
					} else {
						if (isRefresh) {
							list = newList;
							// 重新获取最大值
							double max = 0;
							for (CountListBean bean : list) {
								if (bean.getTotal() > max) {
									max = bean.getTotal();
								}
							}
							adapter.setMaxTotal(max);
							adapter.refresh(list);
						} else if (isTop) {
							// Newer rows go in front: the old rows are added after newList, and
							// the result becomes the list.
							newList.addAll(list);
							list = newList;
							// 重新获取最大值
							double max = 0;
							for (CountListBean bean : list) {
								if (bean.getTotal() > max) {
									max = bean.getTotal();
								}
							}
							adapter.setMaxTotal(max);
							adapter.refresh(list);
						} else {
							// Older rows from pull-up are added to the end of the existing list.
							list.addAll(newList);
							// 重新获取最大值
							double max = 0;
							for (CountListBean bean : list) {
								if (bean.getTotal() > max) {
									max = bean.getTotal();
								}
							}
							adapter.setMaxTotal(max);
							adapter.refresh(list);
						}
					}
				} else {
					ToastUtil.showToast(context, AnalyzeJson.getMessage(result));
				}
			}

			@Override
			public void error(String error) {
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				ToastUtil.showToast(context, error);
			}
		});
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
					JSONObject avg = AnalyzeJson.getData(result).optJSONObject(0);
					percent.setText("平均及时处理率" + (avg == null ? "" : avg.optString("timeRate")));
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
